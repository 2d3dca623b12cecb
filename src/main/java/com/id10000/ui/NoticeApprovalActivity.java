/*
 * Shows pending colleague join requests in a pull-to-refresh list: the local FriendAddEntity rows
 * of type '1' for the current uid. onCreate fills the list from the local table, marks the notice
 * conversation for fid as viewed, broadcasts to CenterActivity and starts a CompanyHttp.getCoJoin
 * request. updateList and nopushUp are public and end a load; updateList reads the current page
 * back from the table. The page field is shared by the refresh, load-more and updateList paths and
 * by onActivityResult, which recomputes it after a reload. Tapping a row opens the chat for a
 * known contact and the profile screen otherwise.
 */
package com.id10000.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.id10000.R;
import com.id10000.adapter.NoticeApprovalAdapter;
import com.id10000.db.entity.FriendAddEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.ui.ptrlistview.PtrListView;
import com.id10000.http.CompanyHttp;

import java.util.ArrayList;
import java.util.List;

public class NoticeApprovalActivity extends BaseActivity {
    private FinalDb db;
    private String fid;
    private List<FriendAddEntity> list;
    /**
     * Next page for updateList to read, starting at 1; updateList increments it at its end on
     * every call, and onRefresh sets it back to 1.
     */
    private int page = 1;
    /**
     * pageCount sizes load-more requests and the local page reads in updateList, and maxCount
     * sizes the first request and the cached rows shown on create; both are 20.
     */
    private int pageCount = 20, maxCount = 20;

    private PtrListView main_approval_list;
    private ProgressBar fresh_progress;
    private NoticeApprovalAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate, so they are already set when
        // BaseActivity's onCreate runs.
        activity = this;
        layoutId = R.layout.activity_notice_approval;
        super.onCreate(savedInstanceState);
        fid = getIntent().getStringExtra("fid");

        db = FinalDb.create(this);

        initView();
        initData();
        initListener();

        // Marks the conversation for fid with type "6" as viewed for the current user; the
        // broadcast below carries the same fid and type.
        SqlInfo sqlInfo1 = new SqlInfo();
        sqlInfo1.setSql(MsgViewSql.getInstance().updateHasView(StringUtils.getUid(), fid, "6"));
        db.exeSqlInfo(sqlInfo1);

        Intent intent1 = new Intent();
        intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
        intent1.putExtra("type", "1");
        intent1.putExtra("uid", StringUtils.getUid());
        intent1.putExtra("fid", fid);
        intent1.putExtra("ftype", "6");
        sendBroadcast(intent1);

        // The cached rows from initData are already on screen; the first request starts at offset
        // 0 (page - 1) for maxCount rows and passes false as the second argument, where onRefresh
        // passes true.
        fresh_progress.setVisibility(View.VISIBLE);
        addHttpHandler(CompanyHttp.getInstance().getCoJoin(StringUtils.getUid(), false,
                StringUtils.getCoid(), page - 1, maxCount, db, fresh_progress, this));
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(R.string.tab_msg);
        top_content.setText(R.string.new_colleague);

        main_approval_list = (PtrListView) findViewById(R.id.main_approval_list);
        fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
    }

    private void initData() {
        // Shows at most maxCount cached rows before any network reply arrives.
        list = db.findAllByWhere(FriendAddEntity.class, "uid='" + StringUtils.getUid()
                + "' and type ='1' limit 0," + maxCount);

        // A null result becomes an empty list so the adapter gets a list; with no rows the
        // adapter's isNullView flag is set to 1.
        if (list == null) {
            list = new ArrayList<FriendAddEntity>();
        }

        adapter = new NoticeApprovalAdapter(list, this, options, db);
        if (list.size() < 1)
            adapter.isNullView = 1;
        main_approval_list.setAdapter(adapter);
    }

    private void initListener() {
        main_approval_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                FriendAddEntity faddEntity = (FriendAddEntity) parent.getItemAtPosition(position);
                if (faddEntity != null && StringUtils.isNotEmpty(faddEntity.getFid())) {
                    // sqlEscapeString quotes the request's fid; only friend rows of type 1, 2 or 3
                    // count as an existing contact, and rows without a fid are ignored.
                    List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class,
                            "uid='" + StringUtils.getUid() + "' and fid=" + DatabaseUtils.sqlEscapeString(faddEntity.getFid()) + " and type in ('1','2','3')");
                    // A known contact opens SendMsgActivity with the first matching row, and this
                    // screen finishes so Back does not return here.
                    if (flist != null && flist.size() > 0) {
                        FriendEntity f = flist.get(0);

                        Intent intent = new Intent();
                        intent.setClass(NoticeApprovalActivity.this, SendMsgActivity.class);
                        intent.putExtra("uid", f.getUid());
                        intent.putExtra("fid", f.getFid());
                        intent.putExtra("ftype", f.getType());
                        intent.putExtra("fname", StringUtils.getUsername(f));
                        intent.putExtra("leftText", R.string.notice);
                        startActivity(intent);
                        finish();
                    } else {
                        // Otherwise a FriendEntity is built from the request's own fields and
                        // passed to MyinfoActivity, and this screen stays open underneath.
                        FriendEntity fEntity = new FriendEntity();
                        fEntity.setUid(StringUtils.getUid());
                        fEntity.setFid(faddEntity.getFid());
                        fEntity.setMarkname(faddEntity.getMarkname());
                        fEntity.setNickname(faddEntity.getNickname());
                        fEntity.setHdurl(faddEntity.getHdurl());
                        fEntity.setHeader(faddEntity.getHeader());

                        Intent intent = new Intent();
                        intent.setClass(NoticeApprovalActivity.this, MyinfoActivity.class);
                        intent.putExtra("fEntity", fEntity);
                        startActivity(intent);
                    }
                }
            }
        });

        main_approval_list.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {
            @Override
            public void onRefresh() {
                // Requests already added are stopped before paging restarts at offset 0 with the
                // refresh flag set to true.
                stopHttpHandler();
                page = 1;
                addHttpHandler(CompanyHttp.getInstance().getCoJoin(StringUtils.getUid(), true,
                        StringUtils.getCoid(), page - 1, maxCount, db, fresh_progress, NoticeApprovalActivity.this));
            }

            @Override
            public void onLoadMore() {
                // The offset is (page - 1) * pageCount: after the first updateList, page is 2, so
                // this asks for rows 20 to 39.
                addHttpHandler(CompanyHttp.getInstance().getCoJoin(StringUtils.getUid(), false,
                        StringUtils.getCoid(), (page - 1) * pageCount, pageCount, db, fresh_progress, NoticeApprovalActivity.this));
            }
        });

    }

    /**
     * Ends both list animations and hides the progress bar, then reads the current page back from
     * the local table rather than from any response data.
     */
    public void updateList() {
        main_approval_list.stopRefresh();
        main_approval_list.stopLoadMore();
        fresh_progress.setVisibility(View.GONE);

        // With page 1 this reads limit 0,20; with page 3 it reads limit 40,20.
        List<FriendAddEntity> ll = db.findAllByWhere(FriendAddEntity.class,
                "uid='" + StringUtils.getUid() + "' and type='1' limit " + ((page - 1) * pageCount) + "," + pageCount);
        if (ll != null && ll.size() > 0) {
            // Page 1 replaces the adapter's list, and later pages append to the list the adapter
            // already holds.
            if (page == 1) {
                adapter.setList(ll);
            } else {
                List<FriendAddEntity> al = adapter.getList();
                al.addAll(ll);
            }
            adapter.notifyDataSetChanged();
        } else {
            // An empty first page clears the list and sets isNullView to 1; an empty page at any
            // position puts the list in PULL_FROM_START mode.
            if (page == 1) {
                adapter.setList(new ArrayList<FriendAddEntity>());
                adapter.isNullView = 1;
                adapter.notifyDataSetChanged();
            }
            main_approval_list.setMode(main_approval_list.PULL_FROM_START);
        }
        page++;
    }

    /**
     * Ends a refresh as failed, stops load-more and hides the progress bar, then sets
     * PULL_FROM_START, the same mode updateList sets after an empty page.
     */
    public void nopushUp() {
        main_approval_list.stopRefreshFail();
        main_approval_list.stopLoadMore();
        fresh_progress.setVisibility(View.GONE);

        main_approval_list.setMode(main_approval_list.PULL_FROM_START);
    }

    @Override
    public void onBackPressed() {
        // When the helper reports one or fewer running activities, CenterActivity is started first
        // so that finishing still leaves the app with a screen.
        if (StringUtils.getRunningActivityNum(this) <= 1) {
            Intent intent = new Intent();
            intent.setClass(NoticeApprovalActivity.this, CenterActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void leftClick() {
        // The top-left button behaves exactly like Back.
        if (StringUtils.getRunningActivityNum(this) <= 1) {
            Intent intent = new Intent();
            intent.setClass(NoticeApprovalActivity.this, CenterActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the start of a touch is checked, and the event always goes on to the normal
        // dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                hideSystemKeyBoard();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // True unless the touch lands inside the focused search bar
    private boolean isShouldHideInput(View v, MotionEvent event) {
        boolean ret = false;
        // The bounds come from getLocationInWindow plus the view's size, and the test is strict,
        // so a touch exactly on the edge counts as outside.
        if (v != null && v.getId() == R.id.searchbarHeadLy) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {

            } else {
                ret = true;
            }
        } else {
            ret = true;
        }
        return ret;
    }

    public void hideSystemKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Nothing happens when no view has focus or the focused view has no window token.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {

            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK reloads every type '1' row, without the limit initData
        // uses, and recomputes paging from the loaded rows; an exception leaves the list as it
        // was.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    try {
                        list = db.findAllByWhere(FriendAddEntity.class, "uid='" + StringUtils.getUid() + "' and type ='1'");

                        if (list == null) {
                            list = new ArrayList<FriendAddEntity>();
                        }

                        if (list.size() < 1)
                            adapter.isNullView = 1;
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                        // Rounds up to whole pages and adds one: 45 rows give (45 + 19) / 20 = 3,
                        // so page becomes 4 and the next updateList reads from offset 60; 0 rows
                        // give page 1.
                        page = (list.size() + pageCount - 1) / pageCount + 1;
                    } catch (Exception e) {

                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification posted with tag id10000_notice and id 3 each time the screen
        // comes to the front.
        manager.cancel("id10000_notice", 3);
    }
}
