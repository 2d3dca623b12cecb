/*
 * Runs a screen that registers an organization after a phone check. The user enters the
 * organization name, the leader name and a phone number, asks for a four-digit code by SMS or by
 * voice call, and then submits. The code is generated locally and stored in verifyNum, with the
 * number it was sent to in verifyPhone, and both are handed to RegisterHttp for delivery.
 * Submitting compares the typed code and the current number against those two fields before
 * calling sendCreateOrg. An SMS receiver fills in the code automatically, and two runnables block
 * new requests for a 60-second countdown.
 */
package com.id10000.ui.register;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.SIMCardInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.RegisterHttp;
import com.id10000.ui.BaseActivity;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterOrgActivity extends BaseActivity {

	private EditText et_org_name;
	private EditText et_org_leader_name;

	private EditText et_phoneNum;
	private EditText et_verifyNum;

	private Button bt_getVerify;
	private Button bt_registerOrg;

	/**
	 * Number the current code was sent to; registration goes ahead only if the phone field still
	 * holds exactly this text.
	 */
	private String verifyPhone;
	/**
	 * Shared by the SMS and voice paths and overwritten by each request, so only the most recent
	 * code matches.
	 */
	private String verifyNum;// 将要验证的验证码

	/**
	 * Each request creates and posts a fresh countdown; these fields hold the latest one.
	 */
	private BtPauseAccessRunable btPauseAccessRunable;
	private TvPauseAccessRunable tvPauseAccessRunable;

	private TextView tv_left;
	private TextView tv_mid;
	private TextView tv_right;

	private RelativeLayout rl_finish;
	private Button b_finish;
	private RelativeLayout rl_register;
	
	private SMSBroadcastReceiver smsBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.activity_register_org;
		activity = this;
		super.onCreate(savedInstanceState);
		// initView runs before initListener, so prefilling the phone number does not trigger the
		// TextWatcher.
		initView();
		initListener();
		registBroadCast();
	}

	private void registBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Ordered SMS broadcasts are delivered by priority, so the highest value lets this
		// receiver see the message early.
		filter.setPriority(Integer.MAX_VALUE); // 设置最高优先级
		// 实例化BroadcastReceiver子类 &注册BroadcastReceiver
		smsBroadcastReceiver = new SMSBroadcastReceiver(new SMSBroadcastReceiver.MessageListener() {
			@Override
			public void onReceived(String message) {
				try {
					// 短信验证码
					Pattern p = Pattern.compile("\\d{4}"); // 根据验证码短信规律编写
					Matcher m = p.matcher(message);
					if (m.find()) {
						et_verifyNum.setText(message.substring(m.start(),
								m.end()));
						hideSystemKeyBoard();// 自动收起键盘
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		registerReceiver(smsBroadcastReceiver, filter);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.back);
		top_content.setText(resources.getString(R.string.register_org));

		et_org_name = (EditText) findViewById(R.id.et_org_name);
		et_org_leader_name = (EditText) findViewById(R.id.et_org_leader_name);

		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		et_verifyNum = (EditText) findViewById(R.id.et_verifyNum);

		bt_getVerify = (Button) findViewById(R.id.bt_getVerify);
		bt_registerOrg = (Button) findViewById(R.id.bt_registerOrg);

		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_mid = (TextView) findViewById(R.id.tv_mid);
		tv_right = (TextView) findViewById(R.id.tv_right);

		rl_finish = (RelativeLayout) findViewById(R.id.rl_finish);
		b_finish = (Button) findViewById(R.id.b_finish);

		rl_register = (RelativeLayout) findViewById(R.id.rl_register);

		et_org_name.requestFocus();

		// This makes tv_mid green and clickable; the lines below then grey it out and disable it
		// until a valid number is present.
		showVoiceVerifySendTip();

		bt_getVerify.setEnabled(false);
		bt_registerOrg.setEnabled(false);
		tv_mid.setEnabled(false);
		tv_mid.setTextColor(Color.GRAY);

		SIMCardInfo sim = new SIMCardInfo(this);
		String phonenum = sim.getNativePhoneNumber();// 获取本机号码
		if (StringUtils.isNotEmpty(phonenum)) {
			et_phoneNum.setText(phonenum.replace("+86", ""));

			// The watcher is not attached yet, so a valid prefilled number has to enable the
			// controls here.
			if (StringUtils.isPhoneNumber(et_phoneNum.getText().toString())) {
				bt_getVerify.setEnabled(true);
				bt_getVerify.setText(R.string.get_verify_number);
				bt_registerOrg.setEnabled(true);
				tv_mid.setEnabled(true);
				tv_mid.setTextColor(Color.parseColor("#5CC93F"));
			}
		}
	}

	/**
	 * 事件实现
	 */
	private void initListener() {
		et_phoneNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit re-checks the number. A valid one re-enables bt_getVerify, which also
				// ends a running BtPauseAccessRunable on its next tick.
				if (StringUtils.isPhoneNumber(s.toString())) {
					bt_getVerify.setEnabled(true);
					bt_getVerify.setText(R.string.get_verify_number);
					bt_registerOrg.setEnabled(true);
					tv_mid.setEnabled(true);
					tv_mid.setTextColor(Color.parseColor("#5CC93F"));
				} else {
					bt_getVerify.setEnabled(false);
					bt_registerOrg.setEnabled(false);
					tv_mid.setEnabled(false);
					tv_mid.setTextColor(Color.GRAY);
				}

			}
		});

		bt_getVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyPhone = et_phoneNum.getText().toString();
				verifyNum = generateVerifyNum();

				// post() runs the first tick right away, so the label starts at 59 seconds and
				// then counts down once per second.
				bt_getVerify.post(btPauseAccessRunable = new BtPauseAccessRunable());

				RegisterHttp.getInstance().sendShortMessage(
						new RegisterHttp.SendMessageListener() {
							@Override
							public void onSuccess() {
								Toast.makeText(activity,
										R.string.getcode_success,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onNetworkErr() {
								// Re-enabling the button makes the countdown stop on its next
								// tick, so the user can retry at once.
								bt_getVerify.setEnabled(true);
								bt_getVerify.setText(R.string.get_verify_number);
								Toast.makeText(activity, R.string.netexc,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailed(String errMsg) {
								Toast.makeText(activity, errMsg,
										Toast.LENGTH_SHORT).show();
							}
						}, 1, verifyNum, verifyPhone);
			}
		});

		bt_registerOrg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String orgName = et_org_name.getText().toString();
				final String orgLeader = et_org_leader_name.getText()
						.toString();
				final String phoneNum = et_phoneNum.getText().toString();
				String InputVerifyNum = et_verifyNum.getText().toString();

				// Typing a different number after requesting a code fails this check even if the
				// code itself is right, because the number must equal verifyPhone.
				if (StringUtils.isNotEmpty(InputVerifyNum)
						&& InputVerifyNum.equals(verifyNum)
						&& phoneNum.equals(verifyPhone)) {
					if (!StringUtils.isNotEmpty(orgName)) {
						UIUtil.toastById(activity, R.string.input_org_name,
								Toast.LENGTH_SHORT);
					} else if (!StringUtils.isPhoneNumber(phoneNum)) {
						UIUtil.toastById(activity,
								R.string.input_phone_hint,
								Toast.LENGTH_SHORT);
					} else if (!StringUtils.isNotEmpty(orgLeader)) {
						UIUtil.toastById(activity,
								R.string.verify_failed,
								Toast.LENGTH_SHORT);
					} else {
						RegisterHttp.getInstance().sendCreateOrg(null, orgName,
								orgLeader, phoneNum, RegisterOrgActivity.this);
					}
				} else {
					UIUtil.toastById(activity, R.string.verify_failed,
							Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the empty catch ignores it.
			unregisterReceiver(smsBroadcastReceiver);// 卸载监听短信BroadcastReceiver广播
		} catch (Exception e) {

		}
	}
	
	@Override
	protected void leftClick() {
		hideSystemKeyBoard();// 自动收起键盘
		finish();
	}

	/**
	 * 产生4位数字验证码
	 */
	private String generateVerifyNum() {
		String verifyNum;
		// Keeps drawing until the result has exactly four digits.
		while (true) {
			// nextDouble is in [0,1), so the product truncates to 0..9999. For example, 0.0421
			// gives 421 (three digits, retried) and 0.73456 gives 7345 (kept), so the result is
			// always 1000..9999.
			double myVerifyNum = new SecureRandom().nextDouble();
			myVerifyNum *= 10000; // 将小数转变成4位数
			verifyNum = String.valueOf((int) myVerifyNum);
			if (verifyNum.length() == 4) { // 生成四位数
				break;
			}
		}
		return verifyNum;
	}

	/**
	 * 设置语音验证发送提示TV，绿色，可点击
	 */
	private void showVoiceVerifySendTip() {
		tv_left.setText(R.string.voiceVerifyHint);
		tv_mid.setText(R.string.voiceVerify);
		tv_right.setText("");

		tv_mid.setTextColor(Color.parseColor("#5CC93F"));
		tv_mid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same shared fields as the SMS path, so a voice request invalidates any
				// code sent earlier by SMS.
				verifyPhone = et_phoneNum.getText().toString();
				verifyNum = generateVerifyNum();

				final Dialog dialog = UIUtil.createProgressDialogById(
						activity, R.string.getting_verify_number);
				dialog.setCanceledOnTouchOutside(false);
				// Starts a 60-second lockout on tv_mid. The dialog cannot be dismissed by an
				// outside touch, so it stays up until a callback dismisses it.
				tv_mid.post(tvPauseAccessRunable = new TvPauseAccessRunable());
				RegisterHttp.getInstance().sendAudioMessage(
						new RegisterHttp.SendMessageListener() {

							@Override
							public void onSuccess() {
								dialog.dismiss();
								// Switches the tip to the red "you will be called" text; tv_mid
								// stays disabled until its countdown ends.
								showVoiceVerifyGetTip();
							}

							@Override
							public void onNetworkErr() {
								dialog.dismiss();
								// Re-enabling tv_mid lets TvPauseAccessRunable stop on its next
								// tick, so a retry is possible immediately.
								tv_mid.setEnabled(true);
								tv_mid.setTextColor(Color
										.parseColor("#5CC93F"));
								Toast.makeText(activity, R.string.netexc,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailed(String errMsg) {
								dialog.dismiss();
								Toast.makeText(activity, errMsg,
										Toast.LENGTH_SHORT).show();
							}
						}, verifyNum, et_phoneNum.getText().toString());
			}
		});
	}

	/**
	 * 设置语音验证成功提示TV，红色
	 */
	private void showVoiceVerifyGetTip() {
		tv_left.setText(R.string.you_will_be_called);
		tv_mid.setText(R.string.voice_server);
		tv_right.setText(R.string.answer_the_phone);
		tv_mid.setTextColor(Color.RED);
	}

	// 收起系统键盘
	public void hideSystemKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus returns null when no view has focus; the check avoids calling
		// getWindowToken on null.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void finishView() {
		bt_getVerify.setEnabled(true);
		bt_getVerify.setText(R.string.get_verify_number);

		// Hides the registration form and shows the completion panel, whose button closes the
		// activity.
		rl_finish.setVisibility(View.VISIBLE);
		rl_register.setVisibility(View.GONE);

		b_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	class BtPauseAccessRunable implements Runnable {

		/**
		 * Seconds left; it is decremented before each display, so the first label reads 59.
		 */
		private int remainSeconds;

		public BtPauseAccessRunable() {
			remainSeconds = 60;
			bt_getVerify.setEnabled(false);
		}

		@Override
		public void run() {
			remainSeconds--;
			// Stops when time runs out or when other code has already re-enabled the button, such
			// as a network error, a valid phone edit or finishView. Otherwise it shows the seconds
			// left and reschedules itself after one second.
			if (remainSeconds <= 0 || bt_getVerify.isEnabled()) {
				bt_getVerify.setText(R.string.get_verify_number);
				bt_getVerify.setEnabled(true);
			} else {
				bt_getVerify.setText(remainSeconds + "秒后重发");
				bt_getVerify.postDelayed(this, 1000);
			}
		}
	}

	class TvPauseAccessRunable implements Runnable {

		private int remainSeconds;

		public TvPauseAccessRunable() {
			remainSeconds = 60;
			tv_mid.setEnabled(false);
			tv_mid.setTextColor(Color.GRAY);
		}

		@Override
		public void run() {
			remainSeconds--;
			// Ends on the same two conditions as the button countdown but changes no text; it only
			// re-enables tv_mid.
			if (remainSeconds <= 0 || tv_mid.isEnabled()) {
				tv_mid.setEnabled(true);
			} else {
				tv_mid.postDelayed(this, 1000);
			}
		}
	}

}
