/*
 * Shows recommended companies fetched over HTTP and lets the user search for companies by text.
 * onCreateView inflates the view tree once and keeps it in root, creating the static search
 * condition, its observable and the adapter; lazyLoad then fetches recommendations the first time
 * the fragment is prepared and visible. Tapping the search icon stores the typed text in the
 * static condition and either reloads the recommendations, for empty text, or runs a search whose
 * non-empty result opens FindCompanyResultActivity. Taps on list rows 0 and 1 open fixed screens,
 * and taps on later rows open a company's detail screen.
 */
package com.id10000.ui.findfriend;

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
import com.id10000.adapter.findfriendorcompany.FindCompanyNormalAdapter;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.FindFriendOrCompanyHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseFragment;
import com.id10000.ui.companyno.CompanynoInfoActivity;
import com.id10000.ui.findfriend.entity.RecommendCompany;
import com.id10000.ui.sweep.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class FindCompanyFragment extends BaseFragment {
    public FindCompanyNormalAdapter adapter;
    /**
     * One static instance is shared, so its fields, including the inflated root, outlive any
     * single activity until onDestroy clears them.
     */
    public final static FindCompanyFragment instance = new FindCompanyFragment();
    /**
     * Public and static so other classes can reach them; both are replaced each time root is
     * inflated, so earlier references go stale.
     */
    public static FindCompanyCondition condition;
    public static DataSetObservable conditionObservers;
    View root;
    private ListView lvList;
    private LinearLayout llSearch;
    private ImageView icon_searchf;
    private FinalDb db;
    /**
     * The adapter holds this exact list object, so it is always refilled in place and never
     * reassigned.
     */
    private List<RecommendCompany> recommendCompanies = new ArrayList<RecommendCompany>();
    private AlertDialog dialog;
    /**
     * isPrepared is true only while the views exist; mHasLoadedOnce becomes true only after a
     * successful recommendation fetch.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The database handle is created on every call, even when the existing root is reused.
        db = FinalDb.create(getActivity());
        // Setup runs only while root is null, which means the first call or the first call after
        // onDestroy.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_findcompany, container, false);
            lvList = (ListView) root.findViewById(R.id.lv_list);
            llSearch = (LinearLayout) root.findViewById(R.id.ll_search);
            icon_searchf = (ImageView) root.findViewById(R.id.icon_searchf);
            icon_searchf.setOnTouchListener(new ButtonTouchListener());
            condition = new FindCompanyCondition();
            conditionObservers = new DataSetObservable();
            // Any call to conditionObservers.notifyChanged() redraws the list, so changes to the
            // shared condition show up without refetching.
            conditionObservers.registerObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
            adapter = new FindCompanyNormalAdapter(recommendCompanies, condition);
            lvList.setAdapter(adapter);
            initListener();

            // Must be set before lazyLoad, otherwise its guard returns without loading.
            isPrepared = true;
            lazyLoad();
        }
        // A reused root can still be attached to the container of an earlier view creation, and a
        // View that already has a parent cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }

        return root;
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

    private void initPage() {
        // Overwrites the dialog field; the callbacks dismiss whatever dialog the field holds when
        // they run.
        dialog = UIUtil.createProgressDialogById(getActivity(),
                R.string.finding);
        FindFriendOrCompanyHttp.getInstance().recommendCompanies(db, new FindFriendOrCompanyHttp.FindCompanyListener() {

            @Override
            public void onSuccess(ArrayList<RecommendCompany> recommendCompanies) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Clearing and refilling keeps the list object the adapter was built with, so
                // notifyDataSetChanged shows the new rows.
                FindCompanyFragment.this.recommendCompanies.clear();
                FindCompanyFragment.this.recommendCompanies.addAll(recommendCompanies);
                adapter.notifyDataSetChanged();
                // Network errors and failures leave this false, so a later lazyLoad call fetches
                // again.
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
                UIUtil.toastByText("推荐企业获取失败", Toast.LENGTH_SHORT);
            }
        });
    }

    private void initListener() {
        lvList.setOnItemClickListener(new ListClickListener());
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the tip view for the edit field and focuses it with the keyboard open, so
                // the user can type immediately.
                llSearch.findViewById(R.id.ll_tip).setVisibility(View.GONE);
                llSearch.findViewById(R.id.et_search).setVisibility(View.VISIBLE);
                ((EditText) llSearch.findViewById(R.id.et_search)).setHint(R.string.search_company);
                llSearch.findViewById(R.id.et_search).requestFocus();
                UIUtil.openSoftKeyboard((EditText) llSearch.findViewById(R.id.et_search));
            }
        });
        icon_searchf.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Reads the edit field even if it is still hidden, in which case the text is
                // whatever it held before.
                String s = ((EditText) llSearch.findViewById(R.id.et_search)).getText().toString();
                condition.setSearchString(s);
                // An empty search term reloads the recommendations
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
        // The shared condition already carries the search string set just before this call.
        FindFriendOrCompanyHttp.getInstance().findCompany(false, condition, new FindFriendOrCompanyHttp.FindCompanyListener() {
            @Override
            public void onSuccess(ArrayList<RecommendCompany> recommendCompanies) {
                // The dialog field is null after onDestroy, so results arriving after the fragment
                // is destroyed start no toast or activity.
                if (dialog != null) {
                    dialog.dismiss();
                    if (recommendCompanies.size() == 0) {
                        UIUtil.toastByText("未找到符合条件的企业", Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), FindCompanyResultActivity.class);
                        // This key must match the one FindCompanyResultActivity reads in initPage.
                        intent.putExtra("recommendCompanies2", recommendCompanies);
                        startActivity(intent);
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

    @Override
    protected void lazyLoad() {
        // Loads only when the views exist, the inherited isVisible flag is set, and no fetch has
        // yet succeeded.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initPage();
    }

    private class ListClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 opens the condition search and position 1 the scanner; position 2 has no
            // case, so tapping it does nothing; from position 3 on, the row's item is a
            // RecommendCompany.
            if (position <= 2) {
                switch (position) {
                    case 0:
                        UIUtil.closeSoftKeyboard(getActivity());
                        Intent findConditionFriendIntent = new Intent();
                        findConditionFriendIntent.setClass(getActivity(),
                                FindConditionCompanyActivity.class);
                        // The extra carries a string resource id (an int), not the text itself.
                        findConditionFriendIntent.putExtra("leftText", R.string.tab_app);
                        startActivity(findConditionFriendIntent);
                        break;
                    case 1:
                        UIUtil.closeSoftKeyboard(getActivity());
                        Intent captureIntent = new Intent();
                        captureIntent.setClass(getActivity(), CaptureActivity.class);
                        captureIntent.putExtra("leftText", R.string.tab_app);
                        startActivity(captureIntent);
                        break;
                }
            } else {
                UIUtil.closeSoftKeyboard(getActivity());
                RecommendCompany entity = (RecommendCompany) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), CompanynoInfoActivity.class);
                // These three extras are the company's id, logo and name, passed to the detail
                // screen.
                intent.putExtra("coid", entity.coid);
                intent.putExtra("logo", entity.logo);
                intent.putExtra("coname", entity.coname);
                startActivity(intent);
            }
        }

    }

}
