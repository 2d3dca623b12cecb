/*
 * Changes the account password. onCreate runs init, initView, initDate and initListener in that
 * order: it reads the uid extra and opens the database helper, binds the title bar and the three
 * password fields, then shows the uid. The finish button, handled in rightClick, first checks the
 * network. It then validates the input in a fixed order: old password, new password present,
 * confirmation present, the two matching, and length. The first check that fails shows its own
 * toast and stops. Only when every check passes is UserHttp.resetPwd called.
 */
package com.id10000.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.MD5;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.UserHttp;
import com.id10000.ui.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingUpdatePwdActivity extends BaseActivity {

	/** 原密码 */
	private EditText et_old_pwd;
	/** 新密码 */
	private EditText et_new_pwd;
	/** 确认密码 */
	private EditText et_confirm_pwd;
	
	private String uid;
	
	private TextView idnumTV;
	/** 打开数据库帮助类 */
	private FinalDb db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_setting_update_pwd;

		super.onCreate(savedInstanceState);

		init();

		initView();
		initDate();
		initListener();
	}

	private void init() {
		db = FinalDb.create(this);
		// Null when the caller passes no "uid" extra; it is shown in idnumTV and sent with the
		// reset request.
		uid = getIntent().getStringExtra("uid");
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.setting_pwd);
		top_rightLy.setVisibility(View.VISIBLE);
		// The right slot shows only the finish text, not the right-hand button.
		top_rightButton.setVisibility(View.GONE);
		top_rightText.setText(R.string.finish);
		
		idnumTV = (TextView) findViewById(R.id.idnumTV);
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
	}

	/**
	 * 设置数据
	 */
	private void initDate() {
		idnumTV.setText(uid);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// The switch has only a default branch, so clicks are handled solely by the base class.
		super.onClick(v);
		switch (v.getId()) {

			default:
				break;
		}
	}

	@Override
	protected void leftClick() {
		hideSystemKeyBoard();
		// Hides the keyboard before finishing here, while onBackPressed finishes without doing so.
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void rightClick() {
		// Without a network only a toast is shown, and the fields are not read.
		if (!UIUtil.checkNet()) {
			UIUtil.toastById(R.string.NET_EXCEPTION, Toast.LENGTH_SHORT);
		} else {
			// The old password passes only when it is non-empty and its MD5 digest equals the
			// stored value from StringUtils.getPassword(); otherwise the old_pwd_fail toast is
			// shown and no other field is checked.
			String old_pwd = et_old_pwd.getText().toString();
			String new_pwd = et_new_pwd.getText().toString();
			String confirm_pwd = et_confirm_pwd.getText().toString();
			
			// 原密码
			if(StringUtils.isNotEmpty(old_pwd)&&MD5.GetMD5Code(old_pwd).equals(StringUtils.getPassword())){
				
				// 新密码
				if (StringUtils.isNotEmpty(new_pwd)) {
				
					// 确认密码
					if (StringUtils.isNotEmpty(confirm_pwd)) {
						if (new_pwd.equals(confirm_pwd)) {
							// Requires 6 to 18 characters of any kind except line terminators. For
							// example, "abc12" (5) fails and "abc123" (6) passes; matches() tests
							// the whole string.
							Pattern p = Pattern.compile("^.{6,18}$");
							Matcher m = p.matcher(new_pwd);
							if (m.matches()) {
								// The old password is sent as its MD5 digest, while the new
								// password is sent as typed.
								UserHttp.getInstance().resetPwd(uid, MD5.GetMD5Code(old_pwd), new_pwd,
										activity);
							} else {
								// A length failure shows register_pass_confirm_check, while a
								// mismatch between the two new fields shows register_pass_check.
								UIUtil.toastById(activity,
										R.string.register_pass_confirm_check,
										Toast.LENGTH_SHORT);
							}
						} else {
							UIUtil.toastById(activity, R.string.register_pass_check,
									Toast.LENGTH_SHORT);
						}
					} else {
						UIUtil.toastById(activity,
								R.string.register_pass_confirm_no,
								Toast.LENGTH_SHORT);
					}
					
				} else {
					UIUtil.toastById(activity, R.string.new_pwd_no,
							Toast.LENGTH_SHORT);
				}
				
			}else{
				UIUtil.toastById(activity, R.string.old_pwd_fail,
						Toast.LENGTH_SHORT);
			}
			

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 隐藏系统键盘
	 */
	public void hideSystemKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
