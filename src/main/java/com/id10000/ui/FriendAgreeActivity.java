/*
 * Completes a friend action from a notice: the caller supplies the friend's id, the attachment
 * type, the confirmation text, a remark name and a title resource. The user can pick a group
 * through FriendSelectActivity, whose result replaces gid, and can edit or clear the remark name.
 * On finish, attcType "101" sends a verify notification and "102" adds the user, both through
 * FriendHttp with the chosen gid and remark. A touch-down outside the focused remark field hides
 * the keyboard.
 */
package com.id10000.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.FriendHttp;

/**
 * 通过好友申请
 */
public class FriendAgreeActivity extends BaseActivity {

    private TextView findgroupET;
    private LinearLayout findgroupLine;
    private EditText marknameET;
    /**
     * Sent as "0" unless a group is picked in FriendSelectActivity.
     */
    private String gid = "0";
    private String nickname;
    private String markname;
    private String comfirmText;
    private String fid;
    private String attcType;
    private LinearLayout delAccountLy;
    private FinalDb db;
    /**
     * A string resource id, used as this screen's title and forwarded to the group picker.
     */
    private int leftText;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        nickname = getIntent().getStringExtra("nickname");
        markname = getIntent().getStringExtra("markname");
        comfirmText = getIntent().getStringExtra("comfirmText");
        fid = getIntent().getStringExtra("fid");
        attcType = getIntent().getStringExtra("attcType");
        leftText = getIntent().getIntExtra("leftText", 0);
        // activity and layoutId are assigned before super.onCreate, so they already hold these
        // values while the base onCreate runs.
        activity = this;
        layoutId = R.layout.activity_notice_agree;
        super.onCreate(savedInstanceState);
        db = FinalDb.create(this);
        initView();
        initListener();
    }

    private void initView() {

        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(R.string.back);

        top_rightLy.setVisibility(View.VISIBLE);
        top_rightButton.setVisibility(View.GONE);
        top_rightText.setText(R.string.finish);
        top_content.setText(leftText);

        findgroupET = (TextView) findViewById(R.id.findgroupET);
        marknameET = (EditText) findViewById(R.id.marknameET);

        delAccountLy = (LinearLayout) findViewById(R.id.delAccountLy);

        findgroupLine = (LinearLayout) findViewById(R.id.findgroupLine);
        // Routes taps on the group row to this activity's onClick.
        findgroupLine.setOnClickListener(this);
        // This setText runs before initListener adds the watcher, so the clear button's first
        // visibility comes from the layout.
        marknameET.setText(markname);

    }

    private void initListener() {

        marknameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button only while the remark field has text.
                if (TextUtils.isEmpty(s)) {
                    delAccountLy.setVisibility(View.INVISIBLE);
                } else {
                    delAccountLy.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        delAccountLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Emptying the field fires the watcher, which hides the clear button.
                marknameET.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.findgroupLine:
                intent = new Intent();
                intent.setClass(activity, FriendSelectActivity.class);
                intent.putExtra("gid", gid);
                intent.putExtra("leftText", leftText);
                // Request code 1 is the one onActivityResult handles.
                activity.startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void leftClick() {
        this.finish();
    }

    @Override
    protected void rightClick() {
        // Any attcType other than "101" or "102" sends nothing; "101" also passes the confirmation
        // text and an empty string.
        if (StringUtils.isNotEmpty(gid)) {
            if (attcType.equals("101")) {
                FriendHttp.getInstance().sendVerifyNotify(StringUtils.getUid(), fid, attcType, comfirmText, "", gid,
                        marknameET.getText().toString(), db, this);
            } else if (attcType.equals("102")) {
                FriendHttp.getInstance().addUser(StringUtils.getUid(), fid, gid, marknameET.getText().toString(), "", db, this);
            }
        }
    }

    /**
     * Lets other code read or replace attcType before rightClick uses it.
     */
    public String getAttcType() {
        return attcType;
    }

    public void setAttcType(String attcType) {
        this.attcType = attcType;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The focused view is passed in, so the bounds check applies only to the remark field.
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                hideSystemKeyBoard();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Bounds are checked only when marknameET holds focus. Any other focused view, or
        // none, hides the keyboard on every touch-down.
        if (v != null && (v.getId() == R.id.marknameET)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict bounds: with the field at left 20, top 100, width 300 and height 50, a touch
            // at x=20 counts as outside.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    public void hideSystemKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skips hiding when no view has focus or the focused view has no window token.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:// 请求群组
                // Only RESULT_OK updates the group. An exception, such as one from a null intent,
                // is swallowed and leaves gid and the label unchanged. A result without "gid" sets
                // gid to null, and rightClick then sends nothing.
                if (resultCode == RESULT_OK) {
                    try {
                        String name = data.getStringExtra("name");
                        gid = data.getStringExtra("gid");
                        findgroupET.setText(name);
                    } catch (Exception e) {

                    }
                }
                break;

        }
    }
}
