/*
 * Shows the company search results received through the intent, revealing them ten rows at a time
 * as the user scrolls. The full list is copied once into rclist, and the rows shown so far are
 * kept in recommendCompanies, the list bound to the adapter; page counts how many pages have been
 * copied over. A footer with a spinner and a label marks that more rows may follow: the scroll
 * listener calls loadData when scrolling stops near the end, and loadData appends the next page
 * after a delay, hiding the footer once a page adds nothing. Tapping a row opens the company
 * detail screen.
 */
package com.id10000.ui.findfriend;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.findfriendorcompany.FindCompanyResultAdapter;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.companyno.CompanynoInfoActivity;
import com.id10000.ui.findfriend.entity.RecommendCompany;

import java.util.ArrayList;
import java.util.List;

public class FindCompanyResultActivity extends BaseActivity {
    private FindCompanyResultAdapter adapter;
    private List<RecommendCompany> recommendCompanies = new ArrayList<RecommendCompany>();
    /**
     * Holds every result from the intent; recommendCompanies gets only pages 1..page of it.
     */
    private List<RecommendCompany> rclist = new ArrayList<RecommendCompany>();
    private int page = 1;
    private int limit = 10;
    private boolean loading;
    private float density;
    private ListView listview;
    private LinearLayout footer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = FindCompanyResultActivity.this;
        layoutId = R.layout.activity_findcompany_result;
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Converts dp sizes to pixels for the footer; with density 2.0, the 10 dp padding becomes
        // 20 px and the 12 dp spinner 24 px.
        density = dm.density;
        initView();
        initListener();
        initPage();
    }

    private void initView() {
        // top_leftLy, top_content and options are inherited from BaseActivity.
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.findCompany);

        listview = (ListView) findViewById(R.id.listview);
        footer = new LinearLayout(this);
        footer.setGravity(Gravity.CENTER);
        footer.setBackgroundColor(Color.WHITE);
        footer.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
        ProgressBar progressbar1 = new ProgressBar(this);
        // Tags let loadData find these two views inside the footer later without keeping fields
        // for them.
        progressbar1.setTag("progressbar1");
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int) (12 * density), (int) (12 * density));
        progressbar1.setLayoutParams(lp1);
        progressbar1.setIndeterminate(true);
        progressbar1.setIndeterminateDrawable(getResources()
                .getDrawable(R.anim.progress_round7));
        progressbar1.setVisibility(View.GONE);
        TextView tv1 = new TextView(this);
        tv1.setTag("tv1");
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv1.setTextColor(getResources().getColor(R.color.dack_gray));
        tv1.setPadding((int) (10 * density), 0, 0, 0);
        tv1.setText("上拉加载");
        footer.addView(progressbar1);
        footer.addView(tv1);
        // The footer starts hidden; initPage shows it only when a full first page exists.
        footer.setVisibility(View.GONE);
        // Added before setAdapter, which older Android versions require for footer views.
        listview.addFooterView(footer);
        adapter = new FindCompanyResultAdapter(recommendCompanies, options);
        listview.setAdapter(adapter);
    }

    private void initListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // A footer added with addFooterView(view) has a null data item, so this check
                // ignores taps on the footer.
                RecommendCompany entity = (RecommendCompany) parent.getItemAtPosition(position);
                if (entity == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(FindCompanyResultActivity.this, CompanynoInfoActivity.class);
                intent.putExtra("coid", entity.coid);
                intent.putExtra("logo", entity.logo);
                intent.putExtra("coname", entity.coname);
                startActivity(intent);
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible = false;// 是否是最后一项出现

            @Override
            public void onScrollStateChanged(AbsListView arg0, int state) {
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (mLastItemVisible) {
                        // Reset before loading so a single scroll stop triggers a single load.
                        mLastItemVisible = false;
                        loadData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // totalItemCount includes the footer, so this is true once the last data row or
                // the footer is on screen; with 10 rows plus footer (11), first 5 and 6 visible
                // gives 11 >= 10.
                mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
    }

    private void initPage() {
        List<RecommendCompany> recommendCompanies2 = getIntent().getParcelableArrayListExtra("recommendCompanies2");
        page = 1;
        rclist.clear();
        // The intent extra is read once here; the key matches the one FindCompanyFragment puts.
        rclist.addAll(recommendCompanies2);
        recommendCompanies.clear();
        int j = 0;
        // Copies indices from (page-1)*limit up to min(page*limit, size); with 23 results and page
        // 1 this is 0..9, j = 10, and the footer is shown; with 7 results j = 7 and it stays
        // hidden.
        for (int i = (page - 1) * limit; i < (page * limit > rclist.size() ? rclist.size() : page * limit); i++) {
            recommendCompanies.add(rclist.get(i));
            j++;
        }
        adapter.notifyDataSetChanged();
        if (j >= limit) {
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        if (!loading) {
            // The loading flag blocks overlapping requests, and a hidden footer means there is no
            // more data to load.
            if (footer.getVisibility() == View.VISIBLE) {
                loading = true;
                ProgressBar progressbar = (ProgressBar) footer.findViewWithTag("progressbar1");
                TextView tv = (TextView) footer.findViewWithTag("tv1");
                progressbar.setVisibility(View.VISIBLE);
                tv.setText("正在加载...");
                // Rows are appended after a delay of 1000 via the application's
                // runOnUiThreadDelay; loading stays true until the block runs.
                PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {

                    @Override
                    public void run() {
                        loading = false;
                        page++;
                        int j = 0;
                        // Same bounds as initPage for the next page; with 23 results, page 2 adds
                        // 10..19, page 3 adds 20..22, and page 4 starts at 30, adds nothing, and
                        // hides the footer.
                        for (int i = (page - 1) * limit; i < (page * limit > rclist.size() ? rclist
                                .size()
                                : page * limit); i++) {
                            recommendCompanies.add(rclist.get(i));
                            j++;
                        }
                        adapter.notifyDataSetChanged();
                        // A short last page still keeps the footer, so the footer only disappears
                        // after one more load that adds no rows.
                        if (j > 0) {
                            footer.setVisibility(View.VISIBLE);
                            ProgressBar progressbar = (ProgressBar) footer.findViewWithTag("progressbar1");
                            TextView tv = (TextView) footer.findViewWithTag("tv1");
                            progressbar.setVisibility(View.GONE);
                            tv.setText("上拉加载");
                        } else {
                            footer.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void leftClick() {
        finish();
    }
}
