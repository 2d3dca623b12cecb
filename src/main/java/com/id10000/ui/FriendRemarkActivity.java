/*
 * Edits the remark for friend fid. The box is filled from the description extra with the cursor at
 * its end. Both the confirm button and the header's right "finish" text send the current text
 * through FriendHttp.setUserRemark, together with uid, fid and db. A touch down outside the edit
 * box hides the soft keyboard, and the touch still reaches its target.
 */
package com.id10000.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.FriendHttp;

public class FriendRemarkActivity extends BaseActivity {

    private FinalDb db;
    private EditText et_remark;
    private String uid, fid, description;
    private Button confirmBT;
    private int leftText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        uid = this.getIntent().getStringExtra("uid");
        fid = this.getIntent().getStringExtra("fid");
        // description is the current remark and may be null, which leaves the box empty.
        description = this.getIntent().getStringExtra("description");
        leftText = this.getIntent().getIntExtra("leftText", R.string.back);
        activity = this;
        layoutId = R.layout.activity_friend_remark;
        super.onCreate(savedInstanceState);
        db = FinalDb.create(this);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(leftText);
        top_content.setText(R.string.remark);
        top_rightLy.setVisibility(View.VISIBLE);
        top_rightButton.setVisibility(View.GONE);
        top_rightText.setText(R.string.finish);
        et_remark = (EditText) findViewById(R.id.et_remark);
        confirmBT = (Button) findViewById(R.id.confirmBT);
        // The activity itself handles this click; onClick first passes the view to the base
        // class's onClick.
        confirmBT.setOnClickListener(this);
    }

    public void controlView(String addpermit, String addquestion, String addanswer) {
    }

    private void initData() {
        et_remark.setText(description);
        if (StringUtils.isNotEmpty(description)) {
            // The cursor is moved only for non-empty text, so a null description never reaches
            // length().
            et_remark.setSelection(description.length());
        }
    }

    private void initListener() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.confirmBT:
            // This is the same request as rightClick; the text is sent as typed, even when it is
            // empty.
            FriendHttp.getInstance().setUserRemark(uid, fid, et_remark.getText().toString(), db, this);
            break;
        default:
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
        FriendHttp.getInstance().setUserRemark(uid, fid, et_remark.getText().toString(), db, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, and the event is always passed on afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(event)) {
                hideSystemKeyBoard();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // 判断event的坐标是否落在输入框中，落在，则为操作输入框，否则隐藏输入框
    private boolean isShouldHideInput(MotionEvent event) {
        int[] leftTop = { 0, 0 };
        // 获取输入框当前的location位置
        et_remark.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + et_remark.getHeight();
        int right = left + et_remark.getWidth();
        // Coordinates are compared in window space with strict bounds, so a touch exactly on the
        // edge counts as outside. Example: a box at left 40 and top 300, sized 1000 by 120 px, is
        // hit when 40 < x < 1040 and 300 < y < 420.
        if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
            return false;
        } else {
            return true;
        }
    }

    public void hideSystemKeyBoard() {
        InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard of whichever view has focus, and does nothing when no view is focused
        // or it has no window token.
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 2);
        }
    }

}
