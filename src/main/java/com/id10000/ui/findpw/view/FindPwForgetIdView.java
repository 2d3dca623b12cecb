/*
 * Recovers a forgotten account id. The user enters a phone number or an email address, and
 * RegisterHttp.getId asks the server to send the id there, with a progress dialog shown until a
 * callback closes it. A separate link switches to FindPwAppealView.
 */
package com.id10000.ui.findpw.view;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.RegisterHttp;
import com.id10000.ui.findpw.BaseView;
import com.id10000.ui.findpw.ContantValue;
import com.id10000.ui.findpw.FindPwActivity;
import com.id10000.ui.findpw.FindPwViewManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPwForgetIdView extends BaseView {

	private EditText et_phoneNum;
	private View btn_getID;
	private View view;
	
	public FindPwForgetIdView(FindPwActivity context) {
		super(context);
		
	}

	@Override
	public void init() {
		contentView = (ViewGroup) View.inflate(context,
				R.layout.findpw_forget_id, null);
		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		btn_getID = findViewById(R.id.btn_getID);
		view = findViewById(R.id.btn_account_apply);
		
	}

	@Override
	public void setListener() {
		// Disabled until the field holds at least one character; the watcher keeps the button in
		// step with the text.
		btn_getID.setEnabled(false);
		et_phoneNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The text is not trimmed, so whitespace alone enables the button.
				String trim = s.toString();
				if(trim.length()>0){
					btn_getID.setEnabled(true);
				}else{
					btn_getID.setEnabled(false);
				}
			}
		});
		btn_getID.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone_email = et_phoneNum.getText().toString();
				// Any input containing a non-digit is checked as an email, so a number with a
				// leading plus sign fails the email check.
				if(TextUtils.isDigitsOnly(phone_email)){//判断是否是数字，即判断是否是手机号，是手机号的话进行手机号格式验证
					boolean phoneNum = isPhoneNum(phone_email);
					if(!phoneNum){
						UIUtil.toastByText("请输入正确的手机号", Toast.LENGTH_SHORT);
						return;
					}
				}else{
					boolean checkEmail = StringUtils.checkEmail(phone_email);
					if(!checkEmail){
						UIUtil.toastByText("请输入正确的邮箱地址", Toast.LENGTH_SHORT);
						return;
					}
				}
				LogUtils.d("手机或邮箱"+phone_email);
				if(!TextUtils.isEmpty(phone_email)){
					final AlertDialog alertDialog = UIUtil.createProgressDialogByText(context, "正在连接中");
					// Each of the three callbacks closes the dialog before showing its toast.
					RegisterHttp.getInstance().getId(phone_email, new RegisterHttp.RegistListener() {
						
						@Override
						public void onSuccess(String msg) {
							alertDialog.dismiss();
							UIUtil.toastByText("ID账号已经发送到您的手机或邮箱", Toast.LENGTH_SHORT);
						}
						
						@Override
						public void onFailed(String errMsg) {
							alertDialog.dismiss();
							UIUtil.toastByText(errMsg, Toast.LENGTH_SHORT);
						}
						
						@Override
						public void onNetworkErr() {
							alertDialog.dismiss();
							UIUtil.toastById(R.string.netexc, Toast.LENGTH_SHORT);
						}
					});
				}
			}
		});
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FindPwViewManager.getInstance().changeUI(FindPwAppealView.class);
			}
		});
		
	}

	@Override
	public int getViewID() {
		return ContantValue.FDPW_FORGET_ID;
	}
	
	
	/**
	 * Same pattern as in the phone view: 11 digits, a 1 followed by a digit from 3 to 8.
	 */
	public boolean isPhoneNum(String phone) {
		String num = "^[1][3-8]\\d{9}$";
		Pattern p = Pattern.compile(num);
		Matcher m = p.matcher(phone);
		return m.matches();
	}

}
