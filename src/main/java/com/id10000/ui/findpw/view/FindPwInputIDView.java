/*
 * First step of password recovery: takes a numeric account ID, enables the next-step button only
 * while the text passes StringUtils.isNumeric, validates the ID again on click, and then moves the
 * flow to the recovery-method view with the ID in a Bundle. A second button leads to the
 * forgotten-ID view instead. init has to run before setListener, because the listeners use the
 * widgets that init looks up.
 */
package com.id10000.ui.findpw.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.findpw.BaseView;
import com.id10000.ui.findpw.ContantValue;
import com.id10000.ui.findpw.FindPwActivity;
import com.id10000.ui.findpw.FindPwViewManager;

public class FindPwInputIDView extends BaseView {
    private Button btn_next_step, btn_forget_id;//找回密码第一步：输入id
    private EditText ed_ID;

    public FindPwInputIDView(FindPwActivity context) {
        super(context);
    }

    @Override
    public void init() {
        contentView = (ViewGroup) View.inflate(context, R.layout.findpw_input_id, null);
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        btn_forget_id = (Button) findViewById(R.id.btn_forget_id);
        ed_ID = (EditText) findViewById(R.id.et_ID);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setListener() {
        ed_ID.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the button follows the current text; for example,
                // typing a letter after some digits disables it again.
                if (StringUtils.isNumeric(s.toString())) {
                    btn_next_step.setEnabled(true);
                } else {
                    btn_next_step.setEnabled(false);
                }
            }
        });
        // Starts disabled because the watcher only fires on a change, and an untouched empty field
        // has not changed yet.
        btn_next_step.setEnabled(false);
        btn_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ed_id = FindPwInputIDView.this.ed_ID.getText().toString();
                // The checks run in order and the first failure shows its toast: empty, not only
                // digits, a leading 0, then fewer than 5 characters. For example, 01234 fails on
                // the leading 0, 1234 fails on length, and 12345 passes. The empty check must come
                // first, since substring(0, 1) on an empty string would throw.
                if (TextUtils.isEmpty(ed_id)) {
                    UIUtil.toastByText("请输入您的ID账号", Toast.LENGTH_SHORT);
                } else if (!TextUtils.isDigitsOnly(ed_id)) {
                    UIUtil.toastByText("请输入正确的ID账号", Toast.LENGTH_SHORT);
                } else if ("0".equals(ed_id.substring(0, 1))) {
                    UIUtil.toastByText("请输入正确的ID账号", Toast.LENGTH_SHORT);
                } else if (!StringUtils.isNumeric(ed_id) || ed_id.length() < 5) {
                    UIUtil.toastByText("请输入正确的ID账号", Toast.LENGTH_SHORT);
                } else {
                    Bundle bundle = new Bundle();
                    // Stored under key id, which is the key FindPwMethodsView and FindPwResetView
                    // later read from their bundle.
                    bundle.putString("id", FindPwInputIDView.this.ed_ID.getText().toString().trim());
                    FindPwViewManager.getInstance().changeUI(FindPwMethodsView.class, bundle);
                    // Hides the keyboard after the switch so it does not stay open over the next
                    // step.
                    hideSystemKeyBoard();
                }
            }
        });
        btn_forget_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPwViewManager.getInstance().changeUI(FindPwForgetIdView.class);
            }
        });
    }

    @Override
    public void onPase() {
        super.onPase();
    }

    @Override
    public int getViewID() {
        return ContantValue.FDPW_INPUT_ID;
    }

    /**
     * Uses the ID field's window token to choose which window's keyboard to close, and passes no
     * flags.
     */
    public void hideSystemKeyBoard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ed_ID.getWindowToken(), 0); //强制隐藏键盘
    }
}
