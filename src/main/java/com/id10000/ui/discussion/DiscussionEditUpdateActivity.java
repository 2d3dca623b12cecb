/*
 * Edits one text field of a group: type 0 edits the label, limited to 30 characters, and type 4
 * edits the introduction, limited to 300. The screen is filled from the "uid", "did", "content"
 * and "type" extras, and a counter shows the current length against the limit. The confirm button
 * sends did, uid, type and the text through DiscussionHttp.setDiscussion_new.
 * setDiscussionUserSuccess returns "uid" and "markname" to the caller with RESULT_OK. A touch that
 * begins outside the text field hides the soft keyboard.
 */
package com.id10000.ui.discussion;

import android.app.Activity;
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

import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.http.DiscussionHttp;
import com.id10000.ui.BaseActivity;

/**
 * Title：编辑群组标签或介绍
 */
public class DiscussionEditUpdateActivity extends BaseActivity {

    private FinalDb db;

    private TextView topicnum;
    private EditText topicET;

    private String uid, did, content;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_editdiscussiontopic;
        super.onCreate(savedInstanceState);
        db = FinalDb.create(this);
        // type defaults to 0 (label) when the extra is absent.
        uid = getIntent().getStringExtra("uid");
        did = getIntent().getStringExtra("did");
        content = getIntent().getStringExtra("content");
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    private void initView() {

        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(R.string.viewdicussioninfo);
        top_rightLy.setVisibility(View.VISIBLE);
        top_rightButton.setVisibility(View.GONE);
        top_rightText.setText(R.string.sure);
        topicET = (EditText) findViewById(R.id.topicET);
        topicnum = (TextView) findViewById(R.id.topicnum);

        // Any type other than 0 or 4 sets no title, length limit, text or counter here.
        if (type == 0) {
            top_content.setText("修改群组标签");
            topicET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            topicET.setText(content);
            topicnum.setText(topicET.getText().length() + "/30");
        } else if (type == 4) {
            top_content.setText("修改群组介绍");
            topicET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
            topicET.setText(content);
            topicnum.setText(topicET.getText().length() + "/300");
        }
        // 让光标到最后
        topicET.setSelection(topicET.getText().length());
        // 动态监听edittext的值
        topicET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter limit depends only on type: 30 for type 0, 300 for everything else.
                // For example, 12 characters with type 4 shows "12/300".
                if (type == 0)
                    topicnum.setText(s.length() + "/30");
                else
                    topicnum.setText(s.length() + "/300");
            }
        });
    }

    @Override
    protected void leftClick() {
        finish();
    }

    @Override
    protected void rightClick() {
        // Sends whatever text is in the field at the moment of the tap, with the same type that
        // chose the title and limit.
        addHttpHandler(DiscussionHttp.getInstance().setDiscussion_new(did, uid, type, topicET.getText().toString(), activity, db, null));
    }

    /**
     * Passes uid and markname back to the caller with RESULT_OK and then closes.
     */
    public void setDiscussionUserSuccess(String uid, String markname) {
        Intent intent = new Intent();
        intent.putExtra("uid", uid);
        intent.putExtra("markname", markname);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked. The event is always passed on to super, so views
        // still receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(ev)) {
                hideSystemKeyBoard();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when the touch is outside the field's bounds in the window. The comparisons are
     * strict, so a field at left 20 and width 300 treats x = 20 or x = 320 as outside.
     */
    private boolean isShouldHideInput(MotionEvent event) {
        int[] leftTop = {0, 0};
        //获取输入框当前的location位置
        topicET.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + topicET.getHeight();
        int right = left + topicET.getWidth();
        if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
            // 点击的是输入框区域，保留点击EditText的事件
            return false;
        } else {
            return true;
        }
    }

    public void hideSystemKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view or no window token there is nothing to hide, and the call is
        // skipped.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
