/*
 * Second step: offers recovery by phone, by security questions or by account appeal, and switches
 * the flow to the matching view. The phone route forwards this view's bundle unchanged. The
 * question route first asks RegisterHttp for the questions with the id from that bundle and shows
 * a progress dialog until a callback arrives. On success it nests the reply in the same bundle and
 * passes it on.
 */
package com.id10000.ui.findpw.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.RegisterHttp;
import com.id10000.ui.findpw.BaseView;
import com.id10000.ui.findpw.ContantValue;
import com.id10000.ui.findpw.FindPwActivity;
import com.id10000.ui.findpw.FindPwViewManager;

public class FindPwMethodsView extends BaseView {
    private Button btn_fpw_by_phone;//用来进行手机找回密码
    private Button btn_fpw_by_question;//用来进行密保问题找回密码
    private View tv_account_appeal;//用来进行账号申诉
    public FindPwMethodsView(FindPwActivity context) {
        super(context);

    }

    @Override
    public void init() {
        contentView = (ViewGroup) View.inflate(context, R.layout.findpw_select_methods, null);
        btn_fpw_by_phone = (Button) findViewById(R.id.btn_fpw_by_phone);
        btn_fpw_by_question = (Button) findViewById(R.id.btn_fpw_by_question);
        tv_account_appeal = findViewById(R.id.tv_account_appeal);
    }

    @Override
    public void setListener() {
        btn_fpw_by_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the bundle this view holds, so the id entered in the first step travels
                // on to the phone view.
                FindPwViewManager.getInstance().changeUI(FindPwByPhoneView.class, bundle);
            }
        });

        btn_fpw_by_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created before the request, and each of the three callbacks below dismisses it,
                // whether the request succeeds or fails.
                final AlertDialog dialog = UIUtil.createProgressDialogByText(context, "正在连接中");

                // Type 3 is the value FindPwResetView checks to choose the question-based reset.
                // The two nulls fill the places where FindPwResetView later passes its bundle and
                // the new password.
                RegisterHttp.getInstance().getPasswordByQuestions(bundle.getString("id"), "3" ,null,null,new RegisterHttp.GetPwListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        dialog.dismiss();
                        // The reply is nested under questions_bundle rather than merged, so the id
                        // stays at the top level. The FindPwMethodsView.this prefix is needed
                        // because the callback parameter, also named bundle, shadows the field.
                        FindPwMethodsView.this.bundle.putBundle("questions_bundle", bundle);
                        FindPwViewManager.getInstance().changeUI(FindPwByQuestionView.class,
                                FindPwMethodsView.this.bundle);
                    }

                    @Override
                    public void onNetworkErr() {
                        dialog.dismiss();
                        UIUtil.toastById(context, R.string.netexc, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        dialog.dismiss();
                        UIUtil.toastByText(errMsg, Toast.LENGTH_SHORT);
                    }
                });


            }
        });
        tv_account_appeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The appeal view is opened without a bundle, so the entered id is not passed to
                // it.
                FindPwViewManager.getInstance().changeUI(FindPwAppealView.class);
            }
        });
    }

    @Override
    public int getViewID() {
        return ContantValue.FDPW_INPUT_METHODS;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPase() {
        super.onPase();
    }

    /**
     * Acts only while the input method reports itself active. It toggles the keyboard instead of
     * hiding it by window token as FindPwInputIDView does.
     */
    public void hideSystemKeyBoard(){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()){
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
