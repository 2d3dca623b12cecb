/*
 * Shows recommended discussion groups in a list and lets the user search for groups by text.
 * onCreateView builds the view only when root is null, connects the adapter to recommendCompanies
 * and the static condition, and then calls lazyLoad. lazyLoad fetches recommendations through
 * initPage only once the view is prepared and visible and no load has yet succeeded. On the search
 * icon, empty text reloads the recommendations; other text goes through search(), which opens
 * FindDiscussionResultActivity with the matches. Rows 0 to 2 of the list start other screens, and
 * any later row opens the details of the discussion at that position.
 */
package com.id10000.ui.findfriend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.findfriendorcompany.FindCompanyCondition;
import com.id10000.adapter.findfriendorcompany.FindDiscussionNormalAdapter;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.FindFriendOrCompanyHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseFragment;
import com.id10000.ui.discussion.DiscussionInfoActivity;
import com.id10000.ui.findfriend.entity.RecommendDiscussion;
import com.id10000.ui.sweep.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class FindDiscussionFragment extends BaseFragment {

    public static final FindDiscussionFragment instance = new FindDiscussionFragment();
    /**
     * Calling notifyChanged on this refreshes the list through the observer registered in
     * onCreateView. The field stays null until the first inflate and gets a new object on each
     * fresh inflate.
     */
    public static DataSetObservable conditionObservers;
    /**
     * The adapter shares this object and search() sends it to the server. The search icon writes
     * the typed text into it before either request is made.
     */
    public static FindCompanyCondition condition;
    private ListView lvList;
    private LinearLayout llSearch;
    private ImageView icon_searchf;

    public FindDiscussionNormalAdapter adapter;
    private List<RecommendDiscussion> recommendCompanies = new ArrayList<RecommendDiscussion>();
    private FinalDb db;
    private AlertDialog dialog;
    /**
     * isPrepared becomes true once the views exist and false again in onDestroy. mHasLoadedOnce
     * becomes true only after a successful recommendation load, so a network error or failure lets
     * a later lazyLoad try again.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The database handle is created on every call, including calls that reuse an existing
        // root.
        db = FinalDb.create(getActivity());
        // root is kept between calls, so the views, adapter and loaded rows survive when the view
        // is torn down and rebuilt; it is null only on the first call and after onDestroy.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_finddiscussion, container, false);
            lvList = (ListView) root.findViewById(R.id.lv_list);
            llSearch = (LinearLayout) root.findViewById(R.id.ll_search);
            icon_searchf = (ImageView) root.findViewById(R.id.icon_searchf);
            icon_searchf.setOnTouchListener(new ButtonTouchListener());
            condition = new FindCompanyCondition();
            conditionObservers = new DataSetObservable();
            conditionObservers.registerObserver(new DataSetObserver() {

                @Override
                public void onChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
            // The adapter holds the recommendCompanies list object itself, so initPage fills that
            // same list in place rather than replacing it.
            adapter = new FindDiscussionNormalAdapter(recommendCompanies, condition);
            lvList.setAdapter(adapter);
            initListener();
            // isPrepared must be true before lazyLoad runs, or lazyLoad returns without loading
            // anything.
            isPrepared = true;
            lazyLoad();
        }
        // A reused root can still be attached to the previous container; Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }

        return root;
    }

    private void initPage() {
        // The dialog is kept in a field so that whichever callback arrives can dismiss it.
        dialog = UIUtil.createProgressDialogById(getActivity(), R.string.finding);

        FindFriendOrCompanyHttp.getInstance().recommendDiscussion(new FindFriendOrCompanyHttp.FindDiscussionListener() {

            @Override
            public void onSuccess(ArrayList<RecommendDiscussion> recommendCompanyList) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The list is cleared and refilled because the adapter keeps a reference to this
                // exact list object.
                recommendCompanies.clear();
                recommendCompanies.addAll(recommendCompanyList);
                adapter.notifyDataSetChanged();
                mHasLoadedOnce = true;
            }

            @Override
            public void onNetErr() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc, Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                UIUtil.toastByText("推荐群组获取失败", Toast.LENGTH_SHORT);
            }
        });

    }

    private void initListener() {
        lvList.setOnItemClickListener(new ListClickListener());
        llSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                llSearch.findViewById(R.id.ll_tip).setVisibility(View.GONE);
                llSearch.findViewById(R.id.et_search).setVisibility(
                        View.VISIBLE);
                ((EditText) llSearch.findViewById(R.id.et_search))
                        .setHint(R.string.search_discussion);
                llSearch.findViewById(R.id.et_search).requestFocus();
                UIUtil.openSoftKeyboard((EditText) llSearch
                        .findViewById(R.id.et_search));
            }
        });
        icon_searchf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String s = ((EditText) llSearch.findViewById(R.id.et_search))
                        .getText().toString();
                condition.setSearchString(s);
                // isNotEmpty is negated here, so empty text falls back to the recommendations, and
                // the condition still holds the empty search string.
                if (!StringUtils.isNotEmpty(s)) {
                    initPage();
                } else {
                    search();
                }
            }
        });
    }

    private void search() {
        dialog = UIUtil.createProgressDialogById(getActivity(), R.string.finding);
        FindFriendOrCompanyHttp.getInstance().findDiscussion(false, condition, new FindFriendOrCompanyHttp.FindDiscussionListener() {

            @Override
            public void onSuccess(ArrayList<RecommendDiscussion> recommendDiscussions) {
                // Results are handled only while dialog is non-null, and onDestroy sets it to
                // null, so a reply that arrives after the fragment is destroyed shows nothing.
                if (dialog != null) {
                    dialog.dismiss();
                    if (recommendDiscussions.size() == 0) {
                        UIUtil.toastByText("未找到符合条件的群组", Toast.LENGTH_SHORT);
                    } else {
                        Intent recommmentDiscussionsIntent = new Intent();
                        recommmentDiscussionsIntent.setClass(getActivity(), FindDiscussionResultActivity.class);
                        // The key "recommendDiscussions2" must match the key that
                        // FindDiscussionResultActivity passes to getParcelableArrayListExtra.
                        recommmentDiscussionsIntent.putExtra("recommendDiscussions2", recommendDiscussions);
                        startActivity(recommmentDiscussionsIntent);
                    }
                }
            }

            @Override
            public void onNetErr() {
                if (dialog != null) {
                    dialog.dismiss();
                    UIUtil.toastById(R.string.netexc, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure() {
                if (dialog != null) {
                    dialog.dismiss();
                    UIUtil.toastById(R.string.find_fail, Toast.LENGTH_SHORT);
                }
            }
        });


    }

    private class ListClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Positions 0, 1 and 2 are fixed action rows. From position 3 on, each row is a
            // RecommendDiscussion that is read back from the adapter.
            if (position <= 2) {
                switch (position) {
                    case 0:
                        UIUtil.closeSoftKeyboard(getActivity());
                        Intent findConditionFriendIntent = new Intent();
                        findConditionFriendIntent.setClass(getActivity(),
                                FindConditionDiscussionActivity.class);
                        // The extra is the resource id as an int, not the resolved text.
                        findConditionFriendIntent.putExtra("leftText",
                                R.string.tab_app);
                        startActivity(findConditionFriendIntent);
                        break;
                    case 1:
                        UIUtil.closeSoftKeyboard(getActivity());
                        Intent captureIntent = new Intent();
                        captureIntent.setClass(getActivity(), CaptureActivity.class);
                        captureIntent.putExtra("leftText", R.string.tab_app);
                        startActivity(captureIntent);
                        break;
                    case 2:
                        UIUtil.closeSoftKeyboard(getActivity());
                        Intent numCreatDisc = new Intent();
                        numCreatDisc.setClass(getActivity(),
                                FaceCreateDiscusActivity.class);
                        // Request code 200 is the one onActivityResult checks; only this screen is
                        // started for a result.
                        startActivityForResult(numCreatDisc, 200);
                        break;
                }
            } else {
                UIUtil.closeSoftKeyboard(getActivity());
                RecommendDiscussion entity = (RecommendDiscussion) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), DiscussionInfoActivity.class);
                intent.putExtra("entity", entity);
                startActivity(intent);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 200 closes the host activity and sends the broadcast with
        // type "21"; any other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 200) {
                getActivity().finish();
                Intent intent = new Intent();
                intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                intent.putExtra("type", "21");
                getActivity().sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The instance is static, so views tied to the finished activity are dropped here and
        // inflated again on the next onCreateView.
        isPrepared = false;
        root = null;
        lvList = null;
        llSearch = null;
        icon_searchf = null;
        dialog = null;
    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from BaseFragment. Because of this guard, the automatic load runs at
        // most until one load has succeeded; after that only the search icon reloads.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initPage();
    }
}
