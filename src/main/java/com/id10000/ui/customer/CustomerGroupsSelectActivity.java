/*
 * Lists the customer groups of the current user's company and, when one is tapped, opens
 * CustomerByGidsSelectActivity for that group, forwarding the session data this screen was
 * launched with. The company id comes from userTB for the current uid, with the intent value as
 * fallback. CustomerMsgHttp fetches the groups and returns them through setList, whose message
 * makes the main-thread handler build the adapter. When the group screen reports RESULT_OK, this
 * one reports RESULT_OK to its own caller and closes, so a successful choice leaves both screens.
 */
package com.id10000.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.id10000.R;
import com.id10000.adapter.CustomerGroupsSelectAdapter;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.CustomerMsgHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.customer.entity.CustomerGroupEntity;

import java.util.ArrayList;
import java.util.List;

public class CustomerGroupsSelectActivity extends BaseActivity {
    List<CustomerGroupEntity> list = new ArrayList<CustomerGroupEntity>();

    private Long coid;
    private FinalDb db;
    private String uniqueid;
    private String uid;
    private String site_id;
    private int leftText;
    /**
     * Start time from the caller, forwarded unchanged so the next screen measures its three-minute
     * limit from the same moment.
     */
    private long time;

    private ListView main_list;
    private CustomerGroupsSelectAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        coid = getIntent().getLongExtra("coid", 0);
        uniqueid = getIntent().getStringExtra("uniqueid");
        uid = getIntent().getStringExtra("uid");
        site_id = getIntent().getStringExtra("site_id");
        time = getIntent().getLongExtra("time", 0);
        leftText = getIntent().getIntExtra("leftText", 0);
        activity = this;
        layoutId = R.layout.activity_select_list;
        super.onCreate(savedInstanceState);
        db = FinalDb.create(this);
        initView();
        initData();
        initListener();
    }

    private void initView() {

        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(leftText);
        top_content.setText(R.string.selectgroup);
        main_list = (ListView) findViewById(R.id.main_list);
    }

    private void initData() {
        // A matching row overrides the intent's coid; with no row the intent value, default 0,
        // stays.
        DbModel dbmodel = db.findDbModelBySQL("select coid from userTB where uid='" + StringUtils.getUid() + "'");
        if (dbmodel != null)
            coid = dbmodel.getLong("coid");
        // At 0 no request is sent and the list stays empty.
        if (coid > 0) {
            CustomerMsgHttp.getInstance().getCustomerGroups(StringUtils.getUid(), coid + "", CustomerGroupsSelectActivity.this);

        }
    }

    private void initListener() {
        main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                    long id) {
                CustomerGroupEntity customerGids = (CustomerGroupEntity) arg0.getItemAtPosition(arg2);

                // leftText is not forwarded, so the next screen's back label falls back to its own
                // default R.string.back.
                Intent intent = new Intent(CustomerGroupsSelectActivity.this, CustomerByGidsSelectActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("uniqueid", uniqueid);
                // Sends the coid as resolved in initData, which may differ from the one this
                // screen received.
                intent.putExtra("coid", coid);
                intent.putExtra("site_id", site_id);
                intent.putExtra("time", time);
                intent.putExtra("gids", customerGids.getId());

                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * May be called from a non-UI thread; the handler rebuilds the adapter on the main thread
     * using the latest list.
     */
    public void setList(List<CustomerGroupEntity> list) {
        this.list = list;
        handler.sendEmptyMessage(0);
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            adapter = new CustomerGroupsSelectAdapter(list, CustomerGroupsSelectActivity.this);
            main_list.setAdapter(adapter);
        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void leftClick() {
        finish();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSystemKeyBoard();
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Returns false only when the focused view has id searchbarHeadLy and the touch is strictly
     * inside it. For a bar at top 100 with height 50, y 120 keeps the keyboard, while y 150 hides
     * it because the bottom edge counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        boolean b = false;
        if (v != null && (v.getId() == R.id.searchbarHeadLy)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                b = false;
            } else {
                b = true;
            }
        } else {
            b = true;
        }
        return b;
    }


    public void hideSystemKeyBoard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    try {
                        // Passing RESULT_OK upward lets a caller that started this screen for a
                        // result close too; any other result keeps the list open for another pick.
                        activity.setResult(RESULT_OK);
                        finish();
                    } catch (Exception e) {
                    }

                }
                break;
            default:
                break;
        }
    }
}
