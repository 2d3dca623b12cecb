/*
 * Drives the phone-number branch of password recovery. The user enters a phone number, asks for a
 * code by SMS or by voice call, types the code or has it filled from an incoming SMS, and moves on
 * to the reset view. Every request goes through RegisterHttp.getPassword with the account id read
 * from the shared bundle under "id". init must run before setListener, because the listeners use
 * the views it finds. An SMS receiver is registered in onResume and unregistered in onPase, and
 * two Runnables re-post themselves each second to run the lock-out countdowns on the SMS button
 * and the voice link.
 */
package com.id10000.ui.findpw.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.http.RegisterHttp;
import com.id10000.ui.findpw.BaseView;
import com.id10000.ui.findpw.ContantValue;
import com.id10000.ui.findpw.FindPwActivity;
import com.id10000.ui.findpw.FindPwViewManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPwByPhoneView extends BaseView{

	private EditText et_verifyNum;
	private EditText et_phoneNum;
	private Button btn_getVerify;
	private Button btn_next_step;
	private BtnGetVerifyNum btnGetVerifyNum;
	private String verifyNum;
	/**
	 * Created again by registerSmsBroadCast on each resume; onPase unregisters it when it is not
	 * null.
	 */
	private SMSBroadcastReceiver smsBroadcastReceiver;
	/**
	 * Account id read from the bundle under "id" just before each request.
	 */
	private String input_uid;

	/**
	 * Three-part tip line under the form; tv_mid is also the clickable link that requests a voice
	 * code.
	 */
	private TextView tv_left;
	private TextView tv_mid;
	private TextView tv_right;
	private String verifyPhone;

	private TvPauseAccessRunable tvPauseAccessRunable;
	
	public FindPwByPhoneView(FindPwActivity context) {
		super(context);
	}
	@Override
	public void init() {
		// Inflates the layout with no parent; the lookups below search contentView, so these
		// fields are usable only after this runs.
		contentView = (ViewGroup) View.inflate(context,
				R.layout.findpw_by_phone, null);
		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		et_verifyNum = (EditText) findViewById(R.id.et_verifyNum);
		btn_getVerify = (Button) findViewById(R.id.bt_getVerify);
		btn_next_step = (Button) findViewById(R.id.btn_next_step);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_mid = (TextView) findViewById(R.id.tv_mid);
		tv_right = (TextView) findViewById(R.id.tv_right);
	}

	@Override
	public void setListener() {
		et_phoneNum.requestFocus();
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
				// Runs after every edit: a valid number enables both buttons and the voice link
				// and resets the SMS button text, and an invalid one disables them. Enabling
				// btn_getVerify here also ends a running countdown on its next tick, because
				// BtnGetVerifyNum stops once it sees the button enabled.
				boolean phoneNumber = StringUtils.isPhoneNumber(s.toString());
				if (phoneNumber) {
					btn_getVerify.setEnabled(true);
					btn_getVerify.setText(R.string.get_verify_number);
					btn_next_step.setEnabled(true);
					tv_mid.setEnabled(true);
					tv_mid.setTextColor(Color.parseColor("#5CC93F"));
				} else {
					btn_getVerify.setEnabled(false);
					btn_next_step.setEnabled(false);
					tv_mid.setEnabled(false);
					tv_mid.setTextColor(Color.GRAY);
				}
			}
		});
		// Starts disabled, because the watcher fires only after an edit.
		btn_getVerify.setEnabled(false);
		btn_next_step.setEnabled(false);
		tv_mid.setTextColor(Color.GRAY);
		tv_mid.setEnabled(false);
		btn_getVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String phoneNum = et_phoneNum.getText().toString();
					// Checks with this class's own pattern, not with the StringUtils.isPhoneNumber
					// call the watcher uses.
					boolean isPhoneNum = isPhoneNum(phoneNum);
					if(!isPhoneNum){
						UIUtil.toastByText("请输入正确的手机号", Toast.LENGTH_SHORT);
						return;
					}else{
						
						input_uid = bundle.getString("id");
						
						// The countdown starts before the request is sent, so the button stays
						// locked even if the request fails.
						btnGetVerifyNum = new BtnGetVerifyNum();
						btn_getVerify.post(btnGetVerifyNum);
						
						// Asks for the SMS code with the code argument null; the next-step click
						// sends the same call with the entered code in that place.
						RegisterHttp.getInstance().getPassword(new RegisterHttp.SendMessageListener() {
							
							@Override
							public void onSuccess() {
								UIUtil.toastById(R.string.getcode_success, Toast.LENGTH_SHORT);
								
							}
							
							@Override
							public void onNetworkErr() {
								UIUtil.toastById(R.string.netexc, Toast.LENGTH_SHORT);
							}
							
							@Override
							public void onFailed(String errMsg) {
								UIUtil.toastByText(errMsg,Toast.LENGTH_SHORT);
							}
						}, input_uid, "1", null, null, phoneNum, null);
					}
			}
		});
		btn_next_step.setOnClickListener(new View.OnClickListener() {
			private String phoneNum;

			@Override
			public void onClick(View v) {
				verifyNum = et_verifyNum.getText().toString().trim();
				phoneNum = et_phoneNum.getText().toString();
				input_uid = bundle.getString("id");
				// A code shorter than four characters is rejected without a request, so "12" shows
				// the verify-failed toast; the SMS reader always fills exactly four digits.
				if (TextUtils.isEmpty(verifyNum)) {
					UIUtil.toastById(context, R.string.input_verify_hint,
							Toast.LENGTH_SHORT);
				} else if (verifyNum.length() < 4) {
					UIUtil.toastById(context, R.string.verify_failed,
							Toast.LENGTH_SHORT);
				} else {
					RegisterHttp.getInstance().getPassword(new RegisterHttp.SendMessageListener() {
						
						@Override
						public void onSuccess() { 
								// The reset view reads phone, code and type "1" from this bundle,
								// so they must be written before changeUI.
								bundle.putString("phone", phoneNum);
								bundle.putString("verifynum",verifyNum);
								bundle.putString("type", "1");
								FindPwViewManager.getInstance().changeUI(FindPwResetView.class,bundle);
						}
						
						@Override
						public void onNetworkErr() {
							UIUtil.toastById(R.string.netexc, Toast.LENGTH_SHORT);
						}
						
						@Override
						public void onFailed(String errMsg) {
							UIUtil.toastByText(errMsg,Toast.LENGTH_SHORT);
						}
					}, input_uid, "1", null, verifyNum, phoneNum, null);
				}

			}
		});
		// Sets the initial voice-code tip and installs the tv_mid click handler.
		showVoiceVerifySendTip();
	}

	private void registerSmsBroadCast() {
		// 监听短信变化
		IntentFilter filter = new IntentFilter();
		filter.addAction(SMSBroadcastReceiver.SMS_RECEIVED_ACTION);
		// Highest priority, so this receiver is among the first to get the SMS broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		smsBroadcastReceiver = new SMSBroadcastReceiver(
				new MessageListener() {
					@Override
					public void onReceived(String message) {
						try {
							// Takes the first run of four digits: in "code 123456" the first match
							// is "1234".
							Pattern p = Pattern.compile("\\d{4}");
							Matcher m = p.matcher(message);
							while (m.find()) {
								String substring = message.substring(m.start() , m.end());
								et_verifyNum.setText(substring);
								// Returns after the first match, so later digit runs cannot
								// overwrite the filled code.
								hideSystemKeyBoard();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		context.registerReceiver(smsBroadcastReceiver, filter);
	}

	/**
	 * 隐藏系统键盘
	 * */
	public void hideSystemKeyBoard() {
		InputMethodManager m = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when a view has focus and a window token; otherwise it does
		// nothing.
		if (context.getCurrentFocus() != null
				&& context.getCurrentFocus().getWindowToken() != null) {
			m.hideSoftInputFromWindow(context.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public int getViewID() {
		return ContantValue.FDPW_BY_PHONE;
	}

	private String generateVerifyNum() {
		String verifyNum;
		do {
			verifyNum = String.valueOf((int) (10000.0 * Math.random()));
		} while (verifyNum.length() != 4);
		return verifyNum;
	}

	/**
	 * Countdown on the SMS button. Posted at once, the first run shows 59, each later run shows
	 * one less, and the run that brings the count to 0 unlocks the button, about 59 seconds after
	 * the click.
	 */
	class BtnGetVerifyNum implements Runnable {
		private int remainSeconds = 60; // 剩余的秒数

		public BtnGetVerifyNum() {
			btn_getVerify.setEnabled(false);
		}

		@Override
		public void run() {
			remainSeconds--;
			// Also stops early if the button was enabled elsewhere, for example by the phone
			// watcher, and restores the default text.
			if (remainSeconds <= 0
					|| btn_getVerify.isEnabled()) {
				btn_getVerify.setText(R.string.get_verify_number);
				btn_getVerify.setEnabled(true);
			} else {
				btn_getVerify.setText(remainSeconds + "秒后重发");
				btn_getVerify.postDelayed(this, 1000);
			}
		}
	}

	/**
	 * 短信监听回调接口
	 */
	public interface MessageListener {
		void onReceived(String message);
	}

	/**
	 * 获取短信广播
	 */
	class SMSBroadcastReceiver extends BroadcastReceiver {
		public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

		private MessageListener msgListener;

		public SMSBroadcastReceiver(MessageListener msgListener) {
			this.msgListener = msgListener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A message can arrive as several PDUs; each one is decoded and checked on its own.
			Object[] pdus = (Object[]) intent.getExtras().get("pdus"); // 获取短信内容
			for (Object pdu : pdus) {
				SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
				String sender = message.getDisplayOriginatingAddress();// 短信的来源地址
				String content = message.getDisplayMessageBody();
				// Only messages whose sender equals the sms_server string reach the listener.
				if (sender.equals(context.getResources().getString(R.string.sms_server))) {
					msgListener.onReceived(content);
				}
			}

		}

	}

	@Override
	public void onPase() {
		super.onPase();
		// 注销短信广播
		if (smsBroadcastReceiver != null)
			context.unregisterReceiver(smsBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		registerSmsBroadCast();
	}
	
	/**
	 * Resets the tip line to the grey voice-code prompt and installs the tv_mid click handler
	 * again; the pause countdown calls it when it ends.
	 */
	private void showVoiceVerifySendTip() {
		tv_left.setText(R.string.voiceVerifyHint);
		tv_mid.setText(R.string.voiceVerify);
		tv_right.setText("");
		tv_mid.setTextColor(Color.GRAY);
		
		tv_mid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyPhone = et_phoneNum.getText().toString();
				if(!isPhoneNum(verifyPhone)){
					UIUtil.toastByText("请输入正确的手机号码", Toast.LENGTH_SHORT);
				}else{
					final Dialog dialog = UIUtil.createProgressDialogById(context,R.string.getting_verify_number);
					dialog.setCanceledOnTouchOutside(false);
					// Locks tv_mid for up to 60 seconds while the call is requested.
					tvPauseAccessRunable = new TvPauseAccessRunable();
					tv_mid.post(tvPauseAccessRunable);
					
					input_uid = bundle.getString("id");
					// Same request as the SMS one except that the third argument is "1", which
					// asks for a voice call; on success the tip line switches to the call notice.
					RegisterHttp.getInstance().getPassword(new RegisterHttp.SendMessageListener() {
						
						@Override
						public void onSuccess() {
							dialog.dismiss();
							showVoiceVerifyGetTip();
						}
						
						@Override
						public void onNetworkErr() {
							dialog.dismiss();
							// A network error enables the link again, which also ends the pause on
							// its next tick.
							tv_mid.setEnabled(true);
							tv_mid.setTextColor(Color.parseColor("#5CC93F"));
							Toast.makeText(context, R.string.netexc, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onFailed(String errMsg) {
							dialog.dismiss();
							Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
						}
					}, input_uid, "1", "1", null, verifyPhone, null);
				}
				
			}
		});
		
	}
	
	/**
	 * Shows the incoming-call notice in red; TvPauseAccessRunable puts the prompt back when its
	 * pause ends.
	 */
	private void showVoiceVerifyGetTip() {
		tv_left.setText(R.string.you_will_be_called);
		tv_mid.setText(R.string.voice_server);
		tv_right.setText(R.string.answer_the_phone);
		tv_mid.setTextColor(Color.RED);
	}
	
	/**
	 * Accepts exactly 11 digits, a 1 followed by a second digit from 3 to 8: "15" followed by nine
	 * digits passes, while a number starting "12" or only ten digits long fails.
	 */
	public boolean isPhoneNum(String phone) {
		String num = "^[1][3-8]\\d{9}$";
		Pattern p = Pattern.compile(num);
		Matcher m = p.matcher(phone);
		return m.matches();
	}
	
	
	/**
	 * 设置TextView无法点击60秒
	 */
	class TvPauseAccessRunable implements Runnable{

		/**
		 * The constructor locks tv_mid; each run lowers the count and re-posts itself a second
		 * later until the count reaches 0 or tv_mid is enabled, then restores the prompt through
		 * showVoiceVerifySendTip.
		 */
		private int remainSeconds = 60;
		public TvPauseAccessRunable() {
			tv_mid.setEnabled(false);
			tv_mid.setVisibility(View.VISIBLE);
			tv_mid.setTextColor(Color.GRAY);
		}
		@Override
		public void run() {
			remainSeconds--;
			if (remainSeconds > 0 && !tv_mid.isEnabled()) {
				tv_mid.postDelayed(this, 1000);
			} else {
				tv_mid.setEnabled(true);
				showVoiceVerifySendTip();
			}
			
		}
		
	}
}
