/*
 * Shows approval results in a plain list: the local FriendAddEntity rows of type '3' for the
 * current uid, read once in onCreate with no paging and no network request. onCreate also marks
 * the conversation for fid as viewed under type "8" and sends the CenterActivity broadcast with
 * the same fid and type. Tapping a row that has a company id opens that company's info screen.
 */
package com.id10000.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.id10000.R;
import com.id10000.adapter.NoticeApprovalResultAdapter;
import com.id10000.db.entity.FriendAddEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeApprovalResultActivity extends BaseActivity {
    private FinalDb db;
    private String fid;
    private List<FriendAddEntity> list;

    private ListView main_approvalresult_list;
    private NoticeApprovalResultAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so they are in place when the base class's
        // onCreate runs.
        activity = this;
        layoutId = R.layout.activity_notice_approvalresult;
        super.onCreate(savedInstanceState);
        fid = getIntent().getStringExtra("fid");

        db = FinalDb.create(this);

        initView();
        initData();
        initListener();

        // Type "8" here matches the ftype sent in the broadcast below.
        SqlInfo sqlInfo1 = new SqlInfo();
        sqlInfo1.setSql(MsgViewSql.getInstance().updateHasView(StringUtils.getUid(), fid, "8"));
        db.exeSqlInfo(sqlInfo1);

        Intent intent1 = new Intent();
        intent1.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
        intent1.putExtra("type", "1");
        intent1.putExtra("uid", StringUtils.getUid());
        intent1.putExtra("fid", fid);
        intent1.putExtra("ftype", "8");
        sendBroadcast(intent1);
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(R.string.tab_msg);
        top_content.setText(R.string.new_colleague);

        main_approvalresult_list = (ListView) findViewById(R.id.main_approvalresult_list);
    }

    private void initData() {
        if (db != null) {
            // All matching rows are loaded at once; a null result becomes an empty list so the
            // adapter receives a list.
            list = db.findAllByWhere(FriendAddEntity.class, "uid='" + StringUtils.getUid() + "' and type ='3'");

            if (list == null) {
                list = new ArrayList<FriendAddEntity>();
            }

            adapter = new NoticeApprovalResultAdapter(list, this);
            main_approvalresult_list.setAdapter(adapter);
        }
    }

    private void initListener() {
        main_approvalresult_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendAddEntity fEntity = (FriendAddEntity) parent.getItemAtPosition(position);
                // Rows with a coid of 0 or less do nothing when tapped.
                if (fEntity.getCoid() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(activity, CompanyInfoActivity.class);
                    intent.putExtra("coid", fEntity.getCoid());
                    // A state of "1" adds noAdd = true to the CompanyInfoActivity intent; any
                    // other state leaves the extra out.
                    if (StringUtils.isNotEmpty(fEntity.getState()) && "1".equals(fEntity.getState()))
                        intent.putExtra("noAdd", true);
                    // Passes the string resource id, not the text.
                    intent.putExtra("leftText", R.string.new_colleague);
                    activity.startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // When one or fewer running activities are reported, CenterActivity is opened before
        // finishing so that the app keeps a screen.
        if (StringUtils.getRunningActivityNum(activity) <= 1) {
            Intent intent = new Intent();
            intent.setClass(NoticeApprovalResultActivity.this, CenterActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void leftClick() {
        // Same behaviour as Back.
        if (StringUtils.getRunningActivityNum(activity) <= 1) {
            Intent intent = new Intent();
            intent.setClass(NoticeApprovalResultActivity.this, CenterActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, and every event still reaches the normal dispatch.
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
        // Strict comparison against the view's window rectangle means a touch on its exact edge
        // counts as outside.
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
        // Skipped when nothing is focused or the focused view has no window token.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {

            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification with tag id10000_notice and id 3 each time the screen resumes.
        manager.cancel("id10000_notice", 3);
    }
}
