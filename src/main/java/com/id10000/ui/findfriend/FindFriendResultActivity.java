/*
 * Shows the matches passed in the launching intent, revealing them ten at a time on the client
 * with no further network calls. initPage keeps the full set in recommendFriends and copies the
 * first page into recommendFriendList, which backs the adapter. Each load-more pull appends the
 * next slice. The footer is hidden once a slice comes back shorter than limit. Tapping a row opens
 * that friend's profile.
 */
package com.id10000.ui.findfriend;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;

import com.id10000.R;
import com.id10000.adapter.findfriendorcompany.FindFriendResultAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.ptrlistview.PtrListView;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.findfriend.entity.RecommendFriend;

import java.util.ArrayList;
import java.util.List;

public class FindFriendResultActivity extends BaseActivity {
    private PtrListView listview;
    private float density;
    private FindFriendResultAdapter adapter;
    private List<RecommendFriend> recommendFriendList = new ArrayList<RecommendFriend>();
    private List<RecommendFriend> recommendFriends = new ArrayList<RecommendFriend>();
    /**
     * page counts from 1; page N covers indices (N-1)*limit up to but not including N*limit, cut
     * off at the size of the full list.
     */
    private int page = 1;
    private int limit = 10;
    private boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BACK_STATE = true;
        activity = this;
        layoutId = R.layout.activity_findfriend_result;
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        initView();
        initListener();
        initPage();
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.findFriend);
        listview = (PtrListView) findViewById(R.id.listview);
        listview.setMode(listview.PULL_FROM_END);
        adapter = new FindFriendResultAdapter(recommendFriendList, options);
        listview.setAdapter(adapter);
        listview.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                page++;
                int size = 0;
                // Example with 23 results: initPage shows indices 0 to 9; the first pull makes
                // page 2 and adds 10 to 19; the next makes page 3 and adds 20 to 22, so size is 3.
                for (int i = (page - 1) * limit; i < (page * limit > recommendFriends.size() ? recommendFriends.size() : page * limit); i++) {
                    recommendFriendList.add(recommendFriends.get(i));
                    size++;
                }
                adapter.notifyDataSetChanged();
                listview.stopLoadMore();
                // A short slice marks the end; with an exact multiple such as 20 results, one
                // extra pull adds zero items before the footer hides.
                if (size < limit) {
                    listview.setFooterViewVisibility(View.GONE);
                }
            }
        });
    }

    private void initListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

                RecommendFriend entity = (RecommendFriend) parent.getItemAtPosition(position);
                // Same profile hand-off as in the fragment: a FriendEntity built from the tapped
                // row is passed as "fEntity".
                FriendEntity fEntity = new FriendEntity();
                fEntity.setUid(StringUtils.getUid());
                fEntity.setFid(entity.fid);
                fEntity.setHdurl(entity.hdurl);
                fEntity.setHeader(entity.header);
                fEntity.setNickname(entity.nickname);

                Intent intent = new Intent();
                intent.setClass(FindFriendResultActivity.this, MyinfoActivity.class);
                intent.putExtra("fEntity", fEntity);
                startActivity(intent);
            }
        });
    }

    private void initPage() {
        // Requires the "recommendFriends" extra; FindFriendFragment starts this screen only with a
        // non-empty result list.
        List<RecommendFriend> list = getIntent().getParcelableArrayListExtra("recommendFriends");

        page = 1;
        // The full result set goes to recommendFriends, while the adapter's list receives only the
        // first page.
        recommendFriends.clear();
        recommendFriends.addAll(list);
        recommendFriendList.clear();
        int size = 0;
        for (int i = (page - 1) * limit; i < (page * limit > list.size() ? list.size() : page * limit); i++) {
            recommendFriendList.add(list.get(i));
            size++;
        }
        adapter.notifyDataSetChanged();
        if (size < limit) {
            listview.setFooterViewVisibility(View.GONE);
        }
    }

    @Override
    protected void leftClick() {
        finish();
    }
}
