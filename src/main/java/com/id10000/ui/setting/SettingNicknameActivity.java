/*
 * Edits the user's nickname. The field is prefilled from the "nickname" extra, and the back label
 * comes from "leftText", defaulting to the info string. The top-right finish action sends the text
 * as the fifth argument of UserHttp.setUserInfo, with the other fields null. A touch down outside
 * the field hides the soft keyboard.
 */
package com.id10000.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.UserHttp;
import com.id10000.ui.BaseActivity;

public class SettingNicknameActivity extends BaseActivity {

    private FinalDb db;
    private int leftText;
    private String nickname;

    private EditText nicknameET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_settingnickname;
        super.onCreate(savedInstanceState);
        db = FinalDb.create(this);
        leftText = getIntent().getIntExtra("leftText", R.string.info);
        nickname = getIntent().getStringExtra("nickname");
        initView();
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_leftText.setText(leftText);

        top_rightLy.setVisibility(View.VISIBLE);
        top_rightButton.setVisibility(View.GONE);
        top_rightText.setText(R.string.finish);

        top_content.setText(R.string.nickname);

        nicknameET = (EditText) findViewById(R.id.nicknameET);
        nicknameET.setText(nickname);
        // Puts the cursor after the existing text; an empty or missing nickname leaves it where it
        // is.
        if (StringUtils.isNotEmpty(nickname)) {
            nicknameET.setSelection(nickname.length());
        }
    }

    @Override
    protected void leftClick() {
        finish();
    }

    @Override
    protected void rightClick() {
        UserHttp.getInstance().setUserInfo(StringUtils.getUid(), null, null, null, nicknameET.getText().toString(), db,
                this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, and the event is always passed on, so views still get the
        // touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(event)) {
                hideSystemKeyBoard();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Compares the touch point with the field's bounds in window coordinates. The inequalities are
     * strict, so a touch exactly on an edge counts as outside.
     */
    private boolean isShouldHideInput(MotionEvent event) {

        int[] l = {0, 0};
        nicknameET.getLocationInWindow(l);
        int left = l[0];
        int top = l[1];
        int bottom = top + nicknameET.getHeight();
        int right = left + nicknameET.getWidth();

        if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
            // 点击EditText的事件，忽略它。
            return false;
        } else {
            return true;
        }
    }

    public void hideSystemKeyBoard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a focused view with a window token; without one, nothing happens.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
