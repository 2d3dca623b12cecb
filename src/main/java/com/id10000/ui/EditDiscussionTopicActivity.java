/*
 * Lets the user edit either a discussion group's name or one member's remark name, chosen by the
 * "type" extra, where 1 means remark and anything else means group name. onCreate reads the uid,
 * did, topic and type extras before initView builds the matching title, the length cap and a live
 * length counter. The finish button sends the text through DiscussionHttp.
 * setDiscussionUserSuccess hands the saved remark back to the caller as a RESULT_OK result. A
 * touch-down anywhere outside the input field hides the soft keyboard.
 */
package com.id10000.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.DiscussionHttp;

/**
 * 修改群名 昵称
 */
public class EditDiscussionTopicActivity extends BaseActivity {

    private EditText topicET;
    private String did;
    /**
     * Any value other than 1 gets the group-name layout in initView, but rightClick acts only on 0
     * and 1.
     */
    private int type;// 0编辑群名称 1编辑备注
    private String topic;
    private FinalDb db;
    private String uid;
    private TextView topicnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity and layoutId are assigned before super.onCreate, so they already hold these
        // values while the base onCreate runs.
        activity = this;
        layoutId = R.layout.activity_editdiscussiontopic;
        super.onCreate(savedInstanceState);
        db = FinalDb.create(this);
        uid = getIntent().getStringExtra("uid");
        did = getIntent().getStringExtra("did");
        topic = getIntent().getStringExtra("topic");
        // Defaults to 0, so an intent without "type" opens group-name editing.
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    private void initView() {

        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(R.string.viewdicussioninfo);

        top_rightLy.setVisibility(View.VISIBLE);
        top_rightButton.setVisibility(View.GONE);
        top_rightText.setText(R.string.finish);
        topicET = (EditText) findViewById(R.id.topicET);
        topicnum = (TextView) findViewById(R.id.topicnum);

        if (type == 1) {
            // The title differs depending on whether the uid being edited is the logged-in user's
            // own uid.
            if (StringUtils.getUid().equals(uid)) {
                top_content.setText("我的备注名");
            } else {
                top_content.setText("修改备注名");
            }

            // The filter is set before setText, so an incoming topic longer than 16 characters is
            // cut to 16, and the counter reads the cut text, e.g. a 20-character topic shows
            // "16/16".
            topicET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            topicET.setText(topic);
            topicnum.setText(topicET.getText().length() + "/16");

        } else {
            top_content.setText("修改群组名称");

            topicET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            topicET.setText(topic);
            topicnum.setText(topicET.getText().length() + "/15");
        }
        // Puts the cursor after the prefilled text.
        topicET.setSelection(topicET.getText().length());

        topicET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redraws the counter after each edit against the same cap as initView, e.g. 3
                // characters in remark mode shows "3/16".
                if (type == 1)
                    topicnum.setText(s.length() + "/16");
                else
                    topicnum.setText(s.length() + "/15");
            }
        });
    }

    @Override
    protected void leftClick() {
        finish();
    }

    @Override
    protected void rightClick() {

        // Case 0 refuses an empty group name with a toast, while case 1 sends the text as it is,
        // empty included.
        switch (type) {
            case 0:
                if (StringUtils.isNotEmpty(topicET.getText().toString()))
                    addHttpHandler(DiscussionHttp.getInstance().setDiscussion(did, uid,
                            topicET.getText().toString(), null, null, null, activity, db));
                else
                    UIUtil.toastById(R.string.content_null, Toast.LENGTH_SHORT);
                break;
            case 1:
                addHttpHandler(DiscussionHttp.getInstance().setDiscussionUser(did, uid, topicET.getText().toString(), this,
                        db));
                break;
        }
    }

    /**
     * Returns the saved uid and remark name to the starting activity as a RESULT_OK intent and
     * closes this screen.
     */
    public void setDiscussionUserSuccess(String uid, String markname) {
        Intent intent = new Intent();
        intent.putExtra("uid", uid);
        intent.putExtra("markname", markname);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is checked, so the keyboard is hidden once per gesture, and the event
        // is always passed on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(event)) {
                hideSystemKeyBoard();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Compares the touch point with topicET's window rectangle using strict bounds: with the field
     * at left 20, top 100, width 300 and height 50, only 20<x<320 and 100<y<150 count as inside,
     * so a touch at y=150 hides the keyboard.
     */
    private boolean isShouldHideInput(MotionEvent event) {
        int[] leftTop = {0, 0};
        // 获取输入框当前的location位置
        topicET.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + topicET.getHeight();
        int right = left + topicET.getWidth();
        if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
            return false;
        } else {
            return true;
        }
    }

    public void hideSystemKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skips hiding when no view has focus or the focused view has no window token.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
