/*
 * Final step: reads a new password twice, checks that both entries are filled, equal and 6 to 18
 * characters long, and then submits it through RegisterHttp. The bundle's type picks the request:
 * 1 sends the phone number and verification code, and 3 sends the security-question data. On
 * success the activity is finished and the view manager clears its current view. A watcher on the
 * confirmation field clears the hint that the click handler writes when the two entries differ.
 */
package com.id10000.ui.findpw.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.RegisterHttp;
import com.id10000.ui.findpw.BaseView;
import com.id10000.ui.findpw.ContantValue;
import com.id10000.ui.findpw.FindPwActivity;
import com.id10000.ui.findpw.FindPwViewManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPwResetView extends BaseView{
    private EditText et_new_pw, et_confirm_pw;//输入两次密码
    private View btn_finish;//结束点击事件：退出
    private String input_uid;
    private String type;
    private TextView tv_suggest;
    private String verifyNum;
    private String phoneNum;
    public FindPwResetView(FindPwActivity context) {
        super(context);
    }

    @Override
    public void init() {
        contentView = (ViewGroup) View.inflate(context, R.layout.findpw_reset_pw, null);
        et_new_pw = (EditText) findViewById(R.id.et_new_pw);
        et_confirm_pw = (EditText) findViewById(R.id.et_confirm_pw);
        btn_finish =  findViewById(R.id.btn_finish);
        tv_suggest = (TextView) findViewById(R.id.tv_suggest);
    }

    @Override
    public void setListener() {
        et_confirm_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears any mismatch hint as soon as the confirmation text changes.
                tv_suggest.setText("");
            }
        });
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type and id are read from the bundle on each click rather than in init, so they
                // reflect whatever the bundle holds when finish is tapped.
                type = bundle.getString("type");
                input_uid = bundle.getString("id");
                // Both entries are trimmed before they are compared and measured, so outer spaces
                // do not count; for example, " abc123 " counts as 6 characters.
                String newPw = et_new_pw.getText().toString().trim();
                String confirmPw = et_confirm_pw.getText().toString().trim();
                if (TextUtils.isEmpty(newPw) || TextUtils.isEmpty(confirmPw)) {
                    UIUtil.toastByText("密码不能为空", Toast.LENGTH_SHORT);
                } else if (!newPw.equals(confirmPw)) {
                    tv_suggest.setText("两次密码不一致,请重新输入");
                    // Both fields are emptied, so the user has to retype both passwords rather
                    // than only the confirmation.
                    et_confirm_pw.getText().clear();
                    et_new_pw.getText().clear();
                    context.hideSystemKeyBoard();
                } else {
                    // Any characters except line breaks are accepted, 6 to 18 of them; for
                    // example, 12345 fails and abcdef passes. Checking confirmPw alone is enough
                    // because it already equals newPw.
                    Pattern p = Pattern.compile("^.{6,18}$"); // 匹配两次密码 6-18位密码
                    Matcher m = p.matcher(confirmPw);
                    if (!m.matches()) {
                        UIUtil.toastById(context, R.string.register_pass_confirm_check, Toast.LENGTH_SHORT);
                    } else {
                        if ("1".equals(type)) {
                            // The phone number and verification code are taken from the bundle at
                            // this point and sent with the id, type and new password.
                            phoneNum = bundle.getString("phone");
                            verifyNum = bundle.getString("verifynum");
                            final Dialog dialog = UIUtil.createProgressDialogByText(context, "正在修改密码");
                            // Touching outside does not close it, so it stays until a callback
                            // dismisses it.
                            dialog.setCanceledOnTouchOutside(false);
                            RegisterHttp.getInstance().getPassword(new RegisterHttp.SendMessageListener() {
                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                    UIUtil.toastByText("密码修改成功,请登录", Toast.LENGTH_SHORT);
                                    // Finishing the activity and clearing the manager's current
                                    // view ends the whole recovery flow.
                                    context.finish();
                                    FindPwViewManager.getInstance().clearCurrentView();
                                }

                                @Override
                                public void onNetworkErr() {
                                    dialog.dismiss();
                                    UIUtil.toastById(context, R.string.netexc, Toast.LENGTH_SHORT);
                                }

                                @Override
                                public void onFailed(String errMsg) {
                                    dialog.dismiss();
                                    UIUtil.toastByText(context, errMsg, Toast.LENGTH_SHORT);
                                }
                            }, input_uid, type,null , verifyNum, phoneNum, confirmPw);
                        }
                        // This is a separate if, not else-if. A type other than 1 or 3 sends no
                        // request, and the click then shows nothing.
                        if ("3".equals(type)) {
                            final Dialog dialog = UIUtil.createProgressDialogByText(context, "正在修改密码");
                            dialog.setCanceledOnTouchOutside(false);
                            // Passes the whole bundle, so the request can use every entry the
                            // earlier steps added, such as questions_bundle, together with the new
                            // password.
                            RegisterHttp.getInstance().getPasswordByQuestions(input_uid,
                                    type, bundle, confirmPw, new RegisterHttp.GetPwListener() {
                                        @Override
                                        public void onSuccess(Bundle bundle) {
                                            dialog.dismiss();
                                            UIUtil.toastByText("密码修改成功,请登录", Toast.LENGTH_SHORT);
                                            context.finish();
                                            FindPwViewManager.getInstance().clearCurrentView();
                                        }

                                        @Override
                                        public void onNetworkErr() {
                                            dialog.dismiss();
                                            UIUtil.toastById(context, R.string.netexc, Toast.LENGTH_SHORT);
                                        }

                                        @Override
                                        public void onFailed(String errMsg) {
                                            dialog.dismiss();
                                            UIUtil.toastByText(context, errMsg, Toast.LENGTH_SHORT);
                                        }
                                    });

                        }
                    }
                }
            }
        });
    }

    @Override
    public int getViewID() {
        return ContantValue.FDPW_RESET;
    }
}
