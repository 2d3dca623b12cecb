/*
 * Shows the current user's company notice history in a pull-to-refresh list, first filled from
 * locally stored rows and then from pages fetched through AppHttp. onCreate reads the stored rows
 * on a background task and requests the first page at the same time. The public addData,
 * removeNotice and completeRefresh methods apply fetched pages and deletions to the list and end
 * the loading indicators. The serverRowsShown flag keeps late-arriving stored rows from replacing
 * fetched ones. A tap opens a detail or an edit screen depending on the row's state, and a long
 * press offers removal.
 */
package com.id10000.ui.companynotice;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.companynotice.CompanyNoticeHistoryAdapter;
import com.id10000.db.entity.CompanyNotice;
import com.id10000.db.entity.CompanyNoticeHistory;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.ptrlistview.PtrListView;
import com.id10000.http.AppHttp;
import com.id10000.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CompanyNoticeHistoryActivity extends BaseActivity {
    private ProgressBar fresh_progress;
    private PtrListView cnhislistview;

    /**
     * Backing list shared with the adapter; every change to it is followed by notifyDataSetChanged
     * so the list view stays in step.
     */
    private List<CompanyNoticeHistory> cnhlist = new ArrayList<CompanyNoticeHistory>();
    private CompanyNoticeHistoryAdapter adapter;

    /**
     * Filled on the background thread by initData and read on the UI thread by initPage, which
     * runs only after the query has finished.
     */
    private List<CompanyNoticeHistory> cnhlist_toadd;

    /**
     * Set once addData receives a non-empty page; if the database read finishes later, initPage
     * sees this flag and does not overwrite the fetched rows with stored ones.
     */
    private boolean serverRowsShown = false;

    /**
     * Page size for every fetch; load-more uses the current row count as the offset, so with 20
     * rows shown the next request asks for 10 rows starting at 20.
     */
    private final int pageCount = 10;

    /**
     * Request code for the edit screen, checked in onActivityResult.
     */
    private final int FLUSH_REQUESTCODE = RESULT_FIRST_USER;

    private FinalDb db;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_companynoticehistory;
        super.onCreate(savedInstanceState);

        db = FinalDb.create(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        density = dm.density;

        initView();
        initListener();

        // The database query runs off the main thread, and onPostExecute then calls initPage on
        // the UI thread where the adapter may be touched.
        AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                initData();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                initPage();
            }
        };
        // On API 11 and later the task runs on the application's shared executor; older versions
        // use the default execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAsyncTask.executeOnExecutor(PhoneApplication.executorMian);
        } else {
            mAsyncTask.execute();
        }

        // The first page (offset 0) is requested in parallel with the database read, and the
        // spinner stays visible until completeRefresh hides it.
        fresh_progress.setVisibility(View.VISIBLE);
        addHttpHandler(AppHttp.getInstance().getFetchNotice(0, pageCount, db, this));
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(R.string.tab_msg);
        top_content.setText(R.string.conoticehistory);
        fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
        cnhislistview = (PtrListView) findViewById(R.id.cnhislistview);
        adapter = new CompanyNoticeHistoryAdapter(cnhlist, this);
        cnhislistview.setAdapter(adapter);
    }

    private void initData() {
        // Loads every stored history row whose uid column matches the current user's id, which is
        // inserted into the where clause as a quoted string.
        cnhlist_toadd = db.findAllByWhere(CompanyNoticeHistory.class, "uid='" + StringUtils.getUid() + "'");
    }

    private void initPage() {
        if (serverRowsShown) {
            return;
        }
        // With no stored rows the list is hidden; addData makes it visible again when fetched rows
        // arrive.
        if (cnhlist_toadd != null && cnhlist_toadd.size() > 0) {
            cnhlist.clear();
            for (CompanyNoticeHistory entity : cnhlist_toadd) {
                // Rows created today are labelled "今天 HH:mm" and older rows "MM-dd HH:mm", the
                // same rule addData applies.
                if (DateUtil.isToday(entity.getCreatetime())) {
                    entity.setCreatetimedesc(DateUtil.longToString("今天 HH:mm", entity.getCreatetime()));
                } else {
                    entity.setCreatetimedesc(DateUtil.longToString("MM-dd HH:mm", entity.getCreatetime()));
                }

                cnhlist.add(entity);
            }

            adapter.notifyDataSetChanged();
        } else {
            cnhislistview.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        cnhislistview.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {
            @Override
            public void onRefresh() {
                // The pull gesture shows its own indicator, so the spinner is hidden; any running
                // request is stopped before the first page is fetched again.
                fresh_progress.setVisibility(View.GONE);
                stopHttpHandler();
                addHttpHandler(AppHttp.getInstance().getFetchNotice(0, pageCount, db, CompanyNoticeHistoryActivity.this));
            }

            @Override
            public void onLoadMore() {
                fresh_progress.setVisibility(View.GONE);
                stopHttpHandler();
                // The offset is the number of rows already shown, so each new page is appended
                // after them.
                addHttpHandler(AppHttp.getInstance().getFetchNotice(cnhlist.size(),
                        pageCount, db, CompanyNoticeHistoryActivity.this));
            }
        });

        cnhislistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                CompanyNoticeHistory entity = (CompanyNoticeHistory) parent
                        .getItemAtPosition(position);

                if (entity != null) {
                    // Rows with state 1 are copied into a CompanyNotice and opened read-only; any
                    // other state opens the edit screen with the history entity itself and waits
                    // for a result.
                    if (entity.getState() == 1) {
                        CompanyNotice cnEntity = new CompanyNotice();
                        cnEntity.setUid(StringUtils.getUid());
                        cnEntity.setNoticeid(entity.getNoticeid());
                        cnEntity.setTitle(entity.getTitle());
                        cnEntity.setContent1(entity.getContent1());
                        cnEntity.setContent2(entity.getContent2());
                        cnEntity.setCreatetime(entity.getCreatetime());
                        cnEntity.setEndtime(entity.getEndtime());
                        cnEntity.setBranchids(entity.getBranchids());

                        Intent intent = new Intent();
                        intent.setClass(CompanyNoticeHistoryActivity.this, CompanyNoticeDetailActivity.class);
                        intent.putExtra("cnEntity", cnEntity);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(CompanyNoticeHistoryActivity.this, CompanyNoticeAddActivity.class);
                        intent.putExtra("cnbEntity", entity);
                        startActivityForResult(intent, FLUSH_REQUESTCODE);
                    }
                }
            }
        });

        cnhislistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int position, long id) {
                final CompanyNoticeHistory entity = (CompanyNoticeHistory) parent.getItemAtPosition(position);

                if (entity != null) {
                    // The popup's item tagged l_content3 is the remove action.
                    final PopupWindow popWindow = UIUtil.createLongPop(activity, v, 3, 2);
                    LinearLayout l_content3 = (LinearLayout) popWindow.getContentView().findViewWithTag("l_content3");
                    l_content3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popWindow.dismiss();

                            // Sends the removal request; the row itself is taken out of the list
                            // by removeNotice.
                            addHttpHandler(AppHttp.getInstance().removeNotice(entity.getNoticeid(), db, CompanyNoticeHistoryActivity.this));
                        }
                    });

                    // Sends a synthetic ACTION_UP so the long press ends once the popup is shown
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Instrumentation inst = new Instrumentation();
                            inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                        }
                    }).start();
                }

                // Returning true consumes the long press so a tap is not also delivered.
                return true;
            }
        });
    }

    /**
     * Applies a fetched page: isDown true replaces the list (refresh), false appends (load-more);
     * e.g. 10 rows shown plus 10 more give 20.
     */
    public void addData(boolean isDown, List<CompanyNoticeHistory> cnhlist_toadd) {
        if (cnhlist_toadd != null && cnhlist_toadd.size() > 0) {
            serverRowsShown = true;
            if (cnhislistview.getVisibility() != View.VISIBLE) {
                cnhislistview.setVisibility(View.VISIBLE);
            }

            if (isDown) {
                // A non-empty refresh re-enables load-more by setting the mode back to BOTH.
                cnhislistview.setMode(cnhislistview.BOTH);
                cnhlist.clear();
            }

            for (CompanyNoticeHistory entity : cnhlist_toadd) {
                if (DateUtil.isToday(entity.getCreatetime())) {
                    entity.setCreatetimedesc(DateUtil.longToString("今天 HH:mm", entity.getCreatetime()));
                } else {
                    entity.setCreatetimedesc(DateUtil.longToString("MM-dd HH:mm", entity.getCreatetime()));
                }

                cnhlist.add(entity);
            }

            adapter.notifyDataSetChanged();
        } else {
            // An empty page switches the list to pull-from-start only, so load-more stops once no
            // more rows come back.
            cnhislistview.setMode(cnhislistview.PULL_FROM_START);
        }
    }

    /**
     * Drops only the first row whose notice id matches; ids of zero or below are ignored and the
     * adapter is not notified.
     */
    public void removeNotice(long noticeid) {
        if (noticeid > 0) {
            for (Iterator<CompanyNoticeHistory> iterator = cnhlist.iterator(); iterator.hasNext(); ) {
                CompanyNoticeHistory entity = iterator.next();
                if (entity.getNoticeid() == noticeid) {
                    iterator.remove();
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        switch (request) {
            case FLUSH_REQUESTCODE:
                // Only an OK result from the edit screen triggers a reload of the first page,
                // which replaces the list through addData with isDown true.
                if (response == RESULT_OK) {
                    fresh_progress.setVisibility(View.VISIBLE);
                    stopHttpHandler();
                    addHttpHandler(AppHttp.getInstance().getFetchNotice(0, pageCount, db, this));
                }
                break;
        }
    }

    @Override
    protected void leftClick() {
        finish();
    }

    /**
     * Ends both refresh and load-more states at once, whichever one was in progress, and hides the
     * initial spinner.
     */
    public void completeRefresh() {
        fresh_progress.setVisibility(View.GONE);
        cnhislistview.stopRefresh();
        cnhislistview.stopLoadMore();
    }

}
