/*
 * Shows discussion search results handed over by the launching screen, ten at a time. initPage
 * copies the whole list from the intent into rclist and puts the first page into
 * recommendCompanies, which is the list the adapter shows. Each load-more pull appends the next
 * slice to that list. The footer is hidden when a page adds fewer than limit items.
 */
package com.id10000.ui.findfriend;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;

import com.id10000.R;
import com.id10000.adapter.findfriendorcompany.FindDiscussionResultAdapter;
import com.id10000.frame.ui.ptrlistview.PtrListView;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.discussion.DiscussionInfoActivity;
import com.id10000.ui.findfriend.entity.RecommendDiscussion;

import java.util.ArrayList;
import java.util.List;

public class FindDiscussionResultActivity extends BaseActivity {

    private float density;
    private PtrListView listview;
    private List<RecommendDiscussion> recommendCompanies = new ArrayList<RecommendDiscussion>();
    private FindDiscussionResultAdapter adapter;
    /**
     * rclist holds every result, while recommendCompanies holds only the pages revealed so far.
     */
    private List<RecommendDiscussion> rclist = new ArrayList<RecommendDiscussion>();
    /**
     * page counts from 1. Page p covers rclist indices from (p-1)*limit up to, but not including,
     * min(p*limit, size).
     */
    private int page = 1;
    private int limit = 10;
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BACK_STATE = true;
        activity = this;
        layoutId = R.layout.activity_discussion_result;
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
        top_content.setText(R.string.find_discussion);
        listview = (PtrListView) this.findViewById(R.id.listview);
        // Only pulling from the end calls onLoadMore; onRefresh does nothing.
        listview.setMode(listview.PULL_FROM_END);
        adapter = new FindDiscussionResultAdapter(recommendCompanies, options);
        listview.setAdapter(adapter);
    }

    private void initListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                RecommendDiscussion entity = (RecommendDiscussion) parent
                        .getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setClass(FindDiscussionResultActivity.this, DiscussionInfoActivity.class);
                intent.putExtra("entity", entity);
                FindDiscussionResultActivity.this.startActivity(intent);
            }
        });

        listview.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Example with 23 results and a limit of 10: initPage shows indices 0 to 9, page 2
                // adds 10 to 19 with j equal to 10, and page 3 adds 20 to 22 with j equal to 3, so
                // the footer is hidden.
                page++;
                int j = 0;
                for (int i = (page - 1) * limit; i < (page * limit > rclist.size() ? rclist.size() : page
                        * limit); i++) {
                    recommendCompanies.add(rclist.get(i));
                    j += 1;
                }
                listview.stopLoadMore();

                adapter.notifyDataSetChanged();
                // A short page means rclist has no more items, so the footer is hidden to stop
                // further load-more pulls.
                if (j < limit) {
                    listview.setFooterViewVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void leftClick() {
        finish();
    }

    private void initPage() {
        List<RecommendDiscussion> recommendDiscussions = this.getIntent().
                getParcelableArrayListExtra("recommendDiscussions2");
        // page is reset to 1 so that the first slice starts at index 0.
        page=1;
        rclist.clear();
        rclist.addAll(recommendDiscussions);
        recommendCompanies.clear();
        int j = 0;
        for (int i = (page - 1) * limit; i < (page * limit > rclist.size() ? rclist .size() : page
                * limit); i++) {
            recommendCompanies.add(rclist.get(i));
            j += 1;
        }
        adapter.notifyDataSetChanged();
        if (j < limit) {
            listview.setFooterViewVisibility(View.GONE);
        }
    }
}
