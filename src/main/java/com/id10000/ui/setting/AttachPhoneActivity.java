/*
 * Runs the account's protection-phone screen as five panels, each driven by an inner state class
 * whose show() leaves only its own panel visible and wires that panel's buttons. The flow starts
 * in StateGetProtectPhone, which reads the number cached in default SharedPreferences under
 * "protectPhone" and asks the server only when nothing is cached; the answer leads to StateHasnt
 * or StateHas. From there the user either binds a number through StateAttach (SMS code, then
 * confirm) or unbinds through StateValidate, which then moves on to StateAttach. A successful bind
 * or unbind updates both the preference and the local user row through FinalDb. Each finish() in
 * this class is preceded by setResult(RESULT_OK).
 */
package com.id10000.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.sqlvalue.UserSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.ShortMsgHttp;
import com.id10000.http.ShortMsgHttp.OnGetProtectPhoneListener;
import com.id10000.http.ShortMsgHttp.OnGetValidateNumListener;
import com.id10000.http.ShortMsgHttp.OnOperateProtectPhoneListener;
import com.id10000.ui.BaseActivity;

public class AttachPhoneActivity extends BaseActivity {
	
	/**
	 * Created in onCreate and used only after a successful bind or unbind, to copy the new number
	 * (or "") into the local user table.
	 */
	FinalDb db;
	
	/**
	 * One container per state; each state's show() sets one of these to VISIBLE and the other four
	 * to GONE.
	 */
	private LinearLayout ll_stateGetProtectPhone;
	private LinearLayout ll_stateHasnt;
	private LinearLayout ll_stateHas;
	private LinearLayout ll_stateAttach;
	private LinearLayout ll_stateValidate;
	
	/**
	 * Created lazily on first entry and then reused, so each state looks up its views once;
	 * StateGetProtectPhone is not kept because only onCreate and its own retry button call it.
	 */
	private StateHasnt stateHasnt;
	private StateHas stateHas;
	private StateAttach stateAttach;
	private StateValidate stateValidate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_attachphone;
		super.onCreate(savedInstanceState);
		ll_stateGetProtectPhone = (LinearLayout) findViewById(R.id.ll_stateGetProtectPhone);
		ll_stateHasnt = (LinearLayout) findViewById(R.id.ll_stateHasnt);
		ll_stateHas = (LinearLayout) findViewById(R.id.ll_stateHas);
		ll_stateAttach = (LinearLayout) findViewById(R.id.ll_stateAttach);
		ll_stateValidate = (LinearLayout) findViewById(R.id.ll_stateValidate);
		
		top_leftLy.setVisibility(View.VISIBLE);
		top_rightLy.setVisibility(View.GONE);
		top_content.setText(R.string.protect_phone);
		top_leftText.setText(R.string.close);
		
		db = FinalDb.create(this);
		
		StateGetProtectPhone stateGetProtectPhone = new StateGetProtectPhone();
		stateGetProtectPhone.show();
	}

	@Override
	protected void leftClick() {
		// Unlike onBackPressed, the close button hides the keyboard before finishing.
		hideSystemKeyBoard();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	
	public void hideSystemKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		if (AttachPhoneActivity.this.getCurrentFocus() != null && AttachPhoneActivity.this.getCurrentFocus().getWindowToken()!=null) {
			imm.hideSoftInputFromWindow(AttachPhoneActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Any touch-down hides the keyboard, including taps inside the input fields; the event is
	 * still dispatched normally afterwards.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {			
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			hideSystemKeyBoard();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Loading state: shows a cached binding straight away, or fetches it from the server with a
	 * progress dialog and offers a retry on failure.
	 */
	private class StateGetProtectPhone {

		private TextView tv_state;
		private Button bt_retry;
		
		public StateGetProtectPhone() {
			super();
			tv_state = (TextView) findViewById(R.id.tv_state);
			bt_retry = (Button) findViewById(R.id.bt_retry);
		}

		public void show(){
			// The cached value has three cases: null means it was never fetched, empty means no
			// bound number (stored after an empty server reply or an unbind), and anything else is
			// the bound number.
			SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance());
			String protectPhone = mySharedPreferences.getString("protectPhone",  
					null);
			if(protectPhone == null){
				ll_stateGetProtectPhone.setVisibility(View.VISIBLE);
				ll_stateHasnt.setVisibility(View.GONE);
				ll_stateHas.setVisibility(View.GONE);
				ll_stateAttach.setVisibility(View.GONE);
				ll_stateValidate.setVisibility(View.GONE);
				// Clears the status line and hides retry, so a retry after a failure starts again
				// from a plain loading panel.
				tv_state.setText("");
				tv_state.setTextColor(Color.BLACK);
				bt_retry.setVisibility(View.GONE);
				
				final Dialog dialog = UIUtil.createProgressDialogById(activity, R.string.getting_protect_phone);
				dialog.setCanceledOnTouchOutside(false);
				ShortMsgHttp.getInstance().getProtectPhone(StringUtils.getUid(),new OnGetProtectPhoneListener() {
					
					@Override
					public void onSuccess(String number) {
						SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance());
						// Caches the reply, an empty one included, so later visits take the cached
						// branch below and skip the network.
						mySharedPreferences.edit().putString("protectPhone", number).commit();
						dialog.dismiss();
						if(TextUtils.isEmpty(number)){
							if(stateHasnt == null){
								stateHasnt = new StateHasnt();
							}
							stateHasnt.show();
						}else{
							if(stateHas == null){
								stateHas = new StateHas(number);
							}
							stateHas.show();
						}
					}
					
					@Override
					public void onNetError() {
						// Leaves the loading panel up as an error state; retry calls show() again,
						// which fetches once more because the preference is still null.
						tv_state.setText(R.string.get_protect_phone_failed);
						tv_state.setTextColor(Color.RED);
						bt_retry.setVisibility(View.VISIBLE);
						bt_retry.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								show();
							}
						});
						dialog.dismiss();
					}
					
					@Override
					public void onFailure(String errCode) {
						// On failure the loading panel shows the error and a retry button.
						onNetError();
					}
				});
			}else{
				// Cached branch: no network call, and the loading panel is never shown.
				if(TextUtils.isEmpty(protectPhone)){
					if(stateHasnt == null){
						stateHasnt = new StateHasnt();
					}
					stateHasnt.show();
				}else{
					if(stateHas == null){
						stateHas = new StateHas(protectPhone);
					}
					stateHas.show();
				}
			}
		}
	}
	
	/**
	 * No-binding state: its only action leads to the bind form.
	 */
	private class StateHasnt{
		
		private Button bt_attachNow;
		
		public StateHasnt() {
			super();
			bt_attachNow = (Button) findViewById(R.id.bt_attachNow);
		}

		public void show(){
			ll_stateGetProtectPhone.setVisibility(View.GONE);
			ll_stateHasnt.setVisibility(View.VISIBLE);
			ll_stateHas.setVisibility(View.GONE);
			ll_stateAttach.setVisibility(View.GONE);
			ll_stateValidate.setVisibility(View.GONE);
			bt_attachNow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(stateAttach == null){
						stateAttach = new StateAttach();
					}
					stateAttach.show();
				}
			});
		}
	}

	/**
	 * Bound state: displays the number passed at construction, and because the instance is kept,
	 * later show() calls display that same number.
	 */
	private class StateHas{
		
		private String showNum;
		
		private TextView tv_currentAttach;
		private Button bt_chageAttach;
		
		public StateHas(String showNum) {
			super();
			this.showNum = showNum;
			bt_chageAttach = (Button) findViewById(R.id.bt_changeAttach);
			tv_currentAttach = (TextView) findViewById(R.id.tv_currentAttach);
		}

		public void show(){
			ll_stateGetProtectPhone.setVisibility(View.GONE);
			ll_stateHasnt.setVisibility(View.GONE);
			ll_stateHas.setVisibility(View.VISIBLE);
			ll_stateAttach.setVisibility(View.GONE);
			ll_stateValidate.setVisibility(View.GONE);
			bt_chageAttach.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The unbind state gets the current number only for its tip text.
					if(stateValidate == null){
						stateValidate = new StateValidate(showNum);
					}
					stateValidate.show();
				}
			});
			tv_currentAttach.setText("当前的绑定手机为："+showNum);
		}
	}
	
	/**
	 * Bind form: phone number, SMS code request and confirm.
	 */
	private class StateAttach{
		
		private EditText et_phone;
		private Button bt_getVerify;
		
		private EditText et_verify;
		private Button bt_comfirmAttach;
		
		

		public StateAttach() {
			super();
			et_phone = (EditText) findViewById(R.id.et_phone);
			et_verify = (EditText) findViewById(R.id.etVerify);
			bt_getVerify = (Button) findViewById(R.id.bt_getVerify);
			bt_comfirmAttach = (Button) findViewById(R.id.bt_comfirmAttach);
		}

		public void show(){
			ll_stateGetProtectPhone.setVisibility(View.GONE);
			ll_stateHasnt.setVisibility(View.GONE);
			ll_stateHas.setVisibility(View.GONE);
			ll_stateAttach.setVisibility(View.VISIBLE);
			ll_stateValidate.setVisibility(View.GONE);
			// Both buttons start disabled and are enabled together only while the phone field
			// passes StringUtils.isPhoneNumber; the code field is never checked.
			bt_getVerify.setEnabled(false);
			bt_comfirmAttach.setEnabled(false);
			et_phone.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if(StringUtils.isPhoneNumber(s.toString())){
						bt_getVerify.setEnabled(true);
						bt_comfirmAttach.setEnabled(true);
					}else{
						bt_getVerify.setEnabled(false);
						bt_comfirmAttach.setEnabled(false);
					}
				}
			});
			bt_getVerify.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The constructor disables the button at once; the posted runnable then counts
					// down from 60 seconds.
					bt_getVerify.post(new PauseAccessRunable(bt_getVerify));
					final Dialog dialog = UIUtil.createProgressDialogById(activity, R.string.getting_verify_number);
					dialog.setCanceledOnTouchOutside(false);
					ShortMsgHttp.getInstance().getValidateNumber(new OnGetValidateNumListener() {
						
						@Override
						public void onSuccess() {
							dialog.dismiss();
							Toast.makeText(activity, R.string.getcode_success, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onNetError() {
							dialog.dismiss();
							// Re-enabling the button also stops the countdown, because
							// PauseAccessRunable keeps ticking only while the button is disabled;
							// onFailure does not re-enable it, so there the countdown runs on.
							bt_getVerify.setEnabled(true);
							bt_getVerify.setText("获取验证码");
							Toast.makeText(activity, R.string.netexc, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onFailure(String errCode, String errMsg) {
							dialog.dismiss();
							Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
						}
						
					}, et_phone.getText().toString(),"1");
				}
			});
			bt_comfirmAttach.setOnClickListener(new OnClickListener() {
				
				// Captured at click time so the success handler stores the number that was sent,
				// even if the field is edited while the request is running.
				private String phoneNum;
				
				@Override
				public void onClick(View v) {
					phoneNum = et_phone.getText().toString();
					final Dialog dialog = UIUtil.createProgressDialogById(activity, R.string.attaching_phone);
					dialog.setCancelable(false);
					ShortMsgHttp.getInstance().setProtectPhone(new OnOperateProtectPhoneListener() {
						
						@Override
						public void onSuccess() {
							SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance());
							// Cache and user row are both updated before finishing, so reopening
							// the screen shows the bound state without a fetch.
							mySharedPreferences.edit().putString("protectPhone", phoneNum).commit();
							
							SqlInfo info = new SqlInfo();
							info.setSql(UserSql.getInstance().updateTel(StringUtils.getUid(), phoneNum));
							db.exeSqlInfo(info);

							dialog.dismiss();
							Toast.makeText(activity, R.string.bind_success, Toast.LENGTH_SHORT).show();
							
							setResult(RESULT_OK);
							finish();
						}
						
						@Override
						public void onNetError() {
							dialog.dismiss();
							Toast.makeText(activity, R.string.netexc, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onFailure(String errCode, String errMsg) {
							// Error code "200002" keeps the user on the form with the server's
							// message; any other failure reports the bind as failed and closes the
							// screen.
							if("200002".equals(errCode)){
								dialog.dismiss();
								Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
							}else{
								dialog.dismiss();
								Toast.makeText(activity, R.string.bind_failed, Toast.LENGTH_SHORT).show();
								
								setResult(RESULT_OK);
								finish();
							}
						}
					}, phoneNum, et_verify.getText().toString());
				}
			});
		}
	}
	
	/**
	 * Unbind state: requests an SMS code and sends it to remove the current binding.
	 */
	private class StateValidate{
		
		private String showNum;
		
		private TextView	tv_validateTip;
		private EditText	et_validate;
		private Button		bt_getValidate;
		private Button		bt_confirmValidate;
		
		public StateValidate(String showNum) {
			super();
			this.showNum = showNum;
			tv_validateTip 		= (TextView) 	findViewById(R.id.tv_validateTip);
			et_validate 		= (EditText) 	findViewById(R.id.etValidate);
			bt_getValidate 		= (Button) 		findViewById(R.id.btGetValidate);
			bt_confirmValidate 	= (Button) 		findViewById(R.id.bt_comfirmValidate);
		}

		public void show(){
			ll_stateGetProtectPhone.setVisibility(View.GONE);
			ll_stateHasnt.setVisibility(View.GONE);
			ll_stateHas.setVisibility(View.GONE);
			ll_stateAttach.setVisibility(View.GONE);
			ll_stateValidate.setVisibility(View.VISIBLE);
			tv_validateTip.setText("您的绑定手机号是" + showNum + ",请点击获取验证码");
			bt_getValidate.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same countdown as the bind form; onNetError re-enables the button, which
					// ends it early.
					bt_getValidate.post(new PauseAccessRunable(bt_getValidate));
					final Dialog dialog = UIUtil.createProgressDialogById(activity, R.string.getting_verify_number);
					dialog.setCancelable(false);
					ShortMsgHttp.getInstance().getValidateNumber(new OnGetValidateNumListener() {
						
						@Override
						public void onSuccess() {
							dialog.dismiss();
							Toast.makeText(activity, R.string.getcode_success, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onNetError() {
							dialog.dismiss();
							bt_getValidate.setEnabled(true);
							bt_getValidate.setText(R.string.get_verify_number);
							Toast.makeText(activity, R.string.netexc, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onFailure(String errCode, String errMsg) {
							// For "200002" this shows the fixed getcode_too_much string, not the
							// server text; neither failure branch re-enables the button, so the
							// countdown continues.
							if("200002".equals(errCode)){
								dialog.dismiss();
								Toast.makeText(activity, R.string.getcode_too_much, Toast.LENGTH_SHORT).show();
							}else{
								dialog.dismiss();
								Toast.makeText(activity, R.string.getcode_fail, Toast.LENGTH_SHORT).show();
							}
						}
					}, null,"2");
				}
			});
			bt_confirmValidate.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Dialog dialog = UIUtil.createProgressDialogById(activity, R.string.unattaching_phone);
					dialog.setCancelable(false);
					// The request sends only the typed code; the bound number is not passed.
					ShortMsgHttp.getInstance().delProtectPhone(new OnOperateProtectPhoneListener() {
						
						@Override
						public void onSuccess() {
							SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance());
							// Stores "" instead of removing the key, so the cache records that no
							// number is bound and the next visit goes straight to StateHasnt
							// without a fetch.
							mySharedPreferences.edit().putString("protectPhone", "").commit();
							
							SqlInfo info = new SqlInfo();
							info.setSql(UserSql.getInstance().updateTel(StringUtils.getUid(), ""));
							db.exeSqlInfo(info);

							dialog.dismiss();
							Toast.makeText(activity, R.string.unattach_success, Toast.LENGTH_SHORT).show();
							// After unbinding, the user lands directly on the bind form.
							if(stateAttach == null){
								stateAttach = new StateAttach();
							}
							stateAttach.show();
						}
						
						@Override
						public void onNetError() {
							dialog.dismiss();
							Toast.makeText(activity, R.string.netexc, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onFailure(String errCode, String errMsg) {
							// Same split as binding: "200002" keeps the user here with the server
							// message, and any other failure closes the screen.
							if("200002".equals(errCode)){
								dialog.dismiss();
								Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
							}else{
								dialog.dismiss();
								Toast.makeText(activity, R.string.unattach_failed, Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								finish();
							}
						}
					}, et_validate.getText().toString());
				}
			});
		}
	}
}
