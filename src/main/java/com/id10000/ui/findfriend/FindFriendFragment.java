/*
 * Shows a friend-finding screen made of fixed entry rows, a list of recommended friends, and a
 * search box, all through one shared fragment instance. onCreateView inflates the root only once
 * and keeps it, builds the static search condition, its observable and the list adapter, then
 * calls lazyLoad. lazyLoad calls initPage, which fetches recommendations into the list that backs
 * the adapter. The search icon either reloads recommendations or, when text was typed, runs a
 * search and opens a result screen with the matches. Tapping one of the first rows opens a feature
 * screen; tapping any later row opens a profile. onDestroy drops the view references so the next
 * onCreateView inflates again.
 */
package com.id10000.ui.findfriend;

import android.annotation.SuppressLint;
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
import com.id10000.adapter.findfriendorcompany.FindFriendCondition;
import com.id10000.adapter.findfriendorcompany.FindFriendNormalAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.FindFriendOrCompanyHttp;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.BaseFragment;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.findfriend.entity.RecommendFriend;
import com.id10000.ui.sweep.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class FindFriendFragment extends BaseFragment {
    /**
     * 单例
     */
    public static final FindFriendFragment instance = new FindFriendFragment();

    private ListView lvList;

    private AlertDialog dialog;

    private LinearLayout llSearch;
    private FinalDb db;

    /**
     * Static so other code can reach the current search condition; it stays null until the first
     * onCreateView creates it, and the adapter is built with this same object.
     */
    public static FindFriendCondition condition;

    public static DataSetObservable conditionObservers;// 条件监听器

    /**
     * 适配器
     */
    public FindFriendNormalAdapter normalAdapter;

    private ImageView icon_searchf;

    View root;

    /**
     * Set only after a successful recommendation load and never cleared, so a failed load lets
     * lazyLoad try again, while a re-inflated view keeps the list already fetched.
     */
    private boolean mHasLoadedOnce;        //界面是否已被加载过
    private boolean isPrepared;            //界面View是否已跟界面绑定

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The database handle is fetched again on every call, even when the cached root is reused.
        db = FinalDb.create(getActivity());
        // The views, condition, observable and adapter are built only once per inflated root;
        // later calls return that same root.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_findfriend, container, false);
            lvList = (ListView) root.findViewById(R.id.lv_list);
            llSearch = (LinearLayout) root.findViewById(R.id.ll_search);
            icon_searchf = (ImageView) root.findViewById(R.id.icon_searchf);
            isPrepared = true;
            icon_searchf.setOnTouchListener(new ButtonTouchListener());
            // 初始化查询条件
            condition = new FindFriendCondition();

            // 初始化监听器
            conditionObservers = new DataSetObservable();
            // The only observer simply refreshes normalAdapter, so code that edits condition can
            // call notifyChanged on this observable to redraw the list.
            conditionObservers.registerObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // normalAdapter is assigned only a few lines below, after this observer is
                    // registered.
                    normalAdapter.notifyDataSetChanged();
                }
            });

            // 初始化普通适配器
            normalAdapter = new FindFriendNormalAdapter(recommendFriendList, condition);
            lvList.setAdapter(normalAdapter);// 设置适配器
            lvList.setOnItemClickListener(new ListClickListener());
            initListener();
            isPrepared = true;
            // lazyLoad returns early unless the fragment is visible, so this call fetches only
            // when the view is already showing at creation time.
            lazyLoad();
        }
        // A view can have only one parent, so the cached root is detached from the old container
        // before it is returned for a new one.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null)
            parent.removeView(root);
        return root;
    }

    /**
     * 单击监听器
     */
    private class ListClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions 0 to 3 open feature screens, position 4 falls to the default branch and
            // does nothing, and positions above 4 are treated as recommended friends.
            if (position <= 4) {
                switch (position) {
                    case 0:
                        // 隐藏键盘
                        UIUtil.closeSoftKeyboard(getActivity());
                        Intent findConditionFriendIntent = new Intent();
                        findConditionFriendIntent.setClass(getActivity(), FindConditionFriendActivity.class);
                        // leftText carries a string resource id, not the text itself.
                        findConditionFriendIntent.putExtra("leftText", R.string.tab_app);
                        startActivity(findConditionFriendIntent);
                        break;
                    case 1:
                        // 隐藏键盘
                        UIUtil.closeSoftKeyboard(getActivity());
                        Intent captureIntent = new Intent();
                        captureIntent.setClass(getActivity(), CaptureActivity.class);
                        captureIntent.putExtra("leftText", R.string.tab_app);
                        startActivity(captureIntent);
                        break;

                    case 2:// 面对面互换ID
                        // 隐藏键盘
                        UIUtil.closeSoftKeyboard(getActivity());
                        Intent facetofaceIntent = new Intent();
                        facetofaceIntent.setClass(getActivity(), FindFriendFacToFaceActivity.class);
                        facetofaceIntent.putExtra("leftText", R.string.tab_app);
                        startActivity(facetofaceIntent);
                        break;
                    case 3:// 附近好友
                        // 隐藏键盘
                        UIUtil.closeSoftKeyboard(getActivity());
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), NearFriendActivity.class);
                        intent.putExtra("leftText", R.string.tab_app);
                        startActivity(intent);
                        break;
                    default:

                        break;
                }
            } else {
                UIUtil.closeSoftKeyboard(getActivity());
                // The cast assumes each row above position 4 holds a RecommendFriend; any other
                // item type would throw a ClassCastException.
                RecommendFriend entity = (RecommendFriend) parent.getItemAtPosition(position);
                // Only fid, hdurl, header and nickname are copied from the row; uid is filled in
                // from StringUtils.getUid().
                FriendEntity fEntity = new FriendEntity();
                fEntity.setUid(StringUtils.getUid());
                fEntity.setFid(entity.fid);
                fEntity.setHdurl(entity.hdurl);
                fEntity.setHeader(entity.header);
                fEntity.setNickname(entity.nickname);

                Intent intent = new Intent();
                intent.setClass(getActivity(), MyinfoActivity.class);
                intent.putExtra("fEntity", fEntity);
                startActivity(intent);
            }
        }

    }

    private void initListener() {
        llSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the search bar hides the tip, shows and focuses the edit field, and
                // opens the keyboard.
                llSearch.findViewById(R.id.ll_tip).setVisibility(View.GONE);
                llSearch.findViewById(R.id.et_search).setVisibility(View.VISIBLE);
                ((EditText) llSearch.findViewById(R.id.et_search)).setHint(R.string.search_friend);
                llSearch.findViewById(R.id.et_search).requestFocus();
                UIUtil.openSoftKeyboard((EditText) llSearch.findViewById(R.id.et_search));
            }
        });
        icon_searchf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String s = ((EditText) llSearch.findViewById(R.id.et_search)).getText().toString();
                // The text is stored on the shared condition before branching; text that
                // StringUtils treats as empty reloads the recommendations instead of searching.
                condition.setSearchString(s);
                if (!StringUtils.isNotEmpty(s)) {
                    initPage();
                } else {
                    search();
                }
            }
        });
    }

    private List<RecommendFriend> recommendFriendList = new ArrayList<RecommendFriend>();

    private void initPage() {
        // Each request creates a new progress dialog, and every callback dismisses it.
        dialog = UIUtil.createProgressDialogById(getActivity(), R.string.finding);
        FindFriendOrCompanyHttp.getInstance().recommendFriends(db, new FindFriendOrCompanyHttp.FindFriendListener() {

            @Override
            public void onSuccess(ArrayList<RecommendFriend> list) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                try {
                    // The contents are replaced in place, not reassigned, because the adapter was
                    // built with this exact list object.
                    recommendFriendList.clear();
                    recommendFriendList.addAll(list);
                    normalAdapter.notifyDataSetChanged();
                    // Set only on success, so after a network error or failure the next lazyLoad
                    // fetches again.
                    mHasLoadedOnce = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
                UIUtil.toastById(R.string.find_fail, Toast.LENGTH_SHORT);
            }
        });
    }

    private void search() {
        dialog = UIUtil.createProgressDialogById(getActivity(), R.string.finding);
        FindFriendOrCompanyHttp.getInstance().findFriend(false, condition, db, new FindFriendOrCompanyHttp.FindFriendListener() {

            @Override
            public void onSuccess(ArrayList<RecommendFriend> list) {
                // Results are used only while dialog is non-null; onDestroy sets it to null, so a
                // reply that arrives after destruction is dropped.
                if (dialog != null) {
                    dialog.dismiss();
                    if (list.size() > 0) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), FindFriendResultActivity.class);
                        // The matches are passed as the "recommendFriends" extra, which
                        // FindFriendResultActivity reads back as a parcelable list and pages
                        // through.
                        intent.putExtra("recommendFriends", list);
                        startActivity(intent);
                    } else {
                        UIUtil.toastByText("未找到符合条件的好友", Toast.LENGTH_SHORT);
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
    public void onDestroy() {
        super.onDestroy();
        // The instance is static, so views tied to the finished activity are dropped here and
        // inflated again on the next onCreateView.
        isPrepared = false;
        // mHasLoadedOnce and recommendFriendList are left alone, so the rebuilt view shows the
        // earlier data without a new fetch.
        root = null;
        lvList = null;
        llSearch = null;
        icon_searchf = null;
        dialog = null;
    }

    @Override
    protected void lazyLoad() {
        // Fetches only when the view has been built, the base class's isVisible flag is set, and
        // no load has succeeded yet.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initPage();
    }
}
