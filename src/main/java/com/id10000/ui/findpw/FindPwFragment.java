/*
 * Phone-number step of password recovery: the user types a mobile number, asks for an SMS or voice
 * code, then submits the code. Buttons stay enabled only while isPhoneNum accepts the text. Each
 * request goes through FindPwActivity.getPassWordNew, with code_type 0 for the button and 1 for
 * the voice link, and a successful check passes the number and code to changFragment. Two
 * Runnables run 60-second countdowns, one for each control, by reposting themselves every second
 * on that view; each countdown stops early once its control is enabled again.
 */
package com.id10000.ui.findpw;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwFragment extends Fragment {

	private EditText et_phoneNum;
	private EditText et_verifyNum;
	private Button btn_getVerify;
	/**
	 * Set in onAttach by a cast, so the host activity must be a FindPwActivity or the cast throws.
	 */
	private FindPwActivity activity;
	/**
	 * Kept as fields so the failure callbacks can remove these countdowns from the views' queues.
	 */
	private BtnGetVerifyNum btnGetVerifyNum;
	private Button btn_next_step;
	private TextView tv_left;
	private TextView tv_mid;
	private TextView tv_reminder_phone;
	private TvPauseAccessRunable tvPauseAccessRunable;
	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FindPwActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.findpw_by_phone, container, false);
		initView();
		setListener();
		showVoiceVerifySendTip();
		return rootView;
	}

	private void initView() {
		et_phoneNum = (EditText) rootView.findViewById(R.id.et_phoneNum);
		et_verifyNum = (EditText) rootView.findViewById(R.id.et_verifyNum);
		btn_getVerify = (Button) rootView.findViewById(R.id.bt_getVerify);
		btn_next_step = (Button) rootView.findViewById(R.id.btn_next_step);
		tv_left = (TextView) rootView.findViewById(R.id.tv_left);
		tv_mid = (TextView) rootView.findViewById(R.id.tv_mid);
		tv_reminder_phone = (TextView) rootView
				.findViewById(R.id.tv_reminder_phone);
		// Both stay disabled until the phone text is valid; afterTextChanged toggles them.
		btn_getVerify.setEnabled(false);
		btn_next_step.setEnabled(false);

		tv_mid.setTextColor(Color.GRAY);
		tv_mid.setEnabled(false);
		et_phoneNum.requestFocus();
	}

	private void setListener() {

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
				// Runs after every edit. Deleting one digit of a valid number disables both
				// buttons and the voice link. Making the number valid again during a countdown
				// enables the button, so on the next BtnGetVerifyNum tick the countdown sees it
				// enabled and stops.
				if (isPhoneNum(s.toString())) {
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

		btn_getVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The constructor disables the button, and post runs the first tick at once: 60 is
				// decremented to 59, which becomes the first label shown.
				btnGetVerifyNum = new BtnGetVerifyNum();
				btn_getVerify.post(btnGetVerifyNum);
				
				String phoneNum = et_phoneNum.getText().toString();
				Bundle bundle = new Bundle();
				bundle.putString("number", phoneNum);
				bundle.putString("code_type", "0");
				activity.getPassWordNew(FindPwActivity.GETVERIFYNUM, bundle,
						new FindPwActivity.GetPassWordListener() {
							@Override
							public void getPassWordSuccessCallBack(String result) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(result);
									String code = jsonObject.getString("code");
									// A code of "0" means the server sent the code; otherwise its
									// msg is shown. In both cases, and when the JSON fails to
									// parse, the countdown keeps running.
									if ("0".equals(code)) {
										UIUtil.toastById(
												R.string.getcode_success, Toast.LENGTH_SHORT);
									} else {
										UIUtil.toastByText(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void getPassWordFailureCallBack(String result) {
								// On HTTP failure the button label is restored and the pending
								// countdown ticks are removed, so the user can ask again at once.
								btn_getVerify.setEnabled(true);
								btn_getVerify.setText(R.string.get_verify_number);
								btn_getVerify.removeCallbacks(btnGetVerifyNum);
								tv_mid.removeCallbacks(tvPauseAccessRunable);
								UIUtil.toastByText(result, Toast.LENGTH_SHORT);
							}

						});
			}
		});

		btn_next_step.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String phoneNum = et_phoneNum.getText().toString();
				final String verifyNum = et_verifyNum.getText().toString();
				if (!isPhoneNum(phoneNum)) {
					activity.showConfirmDialog("提示", "请输入正确的手机号码",
							"确定", 0);
				} else {
					if (TextUtils.isEmpty(verifyNum)) {
						UIUtil.toastByText("请输入验证码", Toast.LENGTH_SHORT);
					} else if (!TextUtils.isEmpty(verifyNum)
							&& isPhoneNum(phoneNum)) {
						final Bundle bundle = new Bundle();
						bundle.putString("number", phoneNum);
						bundle.putString("code", verifyNum);
						// Dismissed first in both callbacks, so a JSON parse error still closes
						// it.
						final Dialog dialog = UIUtil
								.createProgressDialogByText(activity, "正在验证...");
						dialog.setCanceledOnTouchOutside(false);
						activity.getPassWordNew(FindPwActivity.SUREVERIFYNUM, bundle,
								new FindPwActivity.GetPassWordListener() {

									@Override
									public void getPassWordSuccessCallBack(
											String result) {
										dialog.dismiss();

										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(result);
											String code = jsonObject
													.getString("code");
											if ("0".equals(code)) {
												// The same bundle (number and code) becomes the
												// reset fragment's arguments.
												activity.changFragment(bundle);

												UIUtil.toastByText("验证成功，请设置新密码",Toast.LENGTH_SHORT);
											} else {
												UIUtil.toastByText(jsonObject.getString("msg"),Toast.LENGTH_SHORT);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void getPassWordFailureCallBack(
											String result) {
										dialog.dismiss();
										UIUtil.toastByText(result,Toast.LENGTH_SHORT);
									}
								});

					}
				}
			}

		});
	}

	/**
	 * Puts the voice link back in its request state; TvPauseAccessRunable also calls this when its
	 * countdown ends. Each call installs a new click listener that replaces the previous one.
	 */
	private void showVoiceVerifySendTip() {
		tv_left.setText(R.string.voiceVerifyHint);
		tv_mid.setVisibility(View.VISIBLE);
		tv_mid.setText(R.string.voiceVerify);
		tv_reminder_phone.setVisibility(View.GONE);
		tv_mid.setTextColor(Color.GRAY);

		tv_mid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String verifyPhone = et_phoneNum.getText().toString();
				if (!isPhoneNum(verifyPhone)) {
					UIUtil.toastByText("请输入正确的手机号码",Toast.LENGTH_SHORT);
					return;
				} else {
					final Dialog dialog = UIUtil.createProgressDialogById(
							getActivity(), R.string.getting_verify_number);
					dialog.setCanceledOnTouchOutside(false);
					// The constructor shows, disables and greys the link; post runs the first tick
					// at once.
					tvPauseAccessRunable = new TvPauseAccessRunable();
					tv_mid.post(tvPauseAccessRunable);
					String phoneNum = et_phoneNum.getText().toString();
					Bundle bundle = new Bundle();
					bundle.putString("number", phoneNum);
					bundle.putString("code_type", "1");
					activity.getPassWordNew(FindPwActivity.GETVERIFYNUM, bundle,
							new FindPwActivity.GetPassWordListener() {
								@Override
								public void getPassWordSuccessCallBack(
										String result) {
									dialog.dismiss();
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(result);
										String code = jsonObject.getString("code");
										if ("0".equals(code)) {
											// The link is swapped for the answer hint while
											// TvPauseAccessRunable keeps ticking; when it ends,
											// showVoiceVerifySendTip brings the link back.
											showVoiceVerifyGetTip();
										} else {
											UIUtil.toastByText(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

								@Override
								public void getPassWordFailureCallBack(
										String result) {
									dialog.dismiss();
									// On failure both controls are restored and both countdowns
									// cancelled.
									btn_getVerify.setEnabled(true);
									btn_getVerify
											.setText(R.string.get_verify_number);
									btn_getVerify
											.removeCallbacks(btnGetVerifyNum);
									tv_mid.removeCallbacks(tvPauseAccessRunable);
									tv_mid.setEnabled(true);
									tv_mid.setTextColor(Color.parseColor("#5CC93F"));
									UIUtil.toastByText(result,Toast.LENGTH_SHORT);
								}
							});
				}
			}
		});
	}

	/**
	 * Hides the voice link and shows the reminder number in green instead.
	 */
	private void showVoiceVerifyGetTip() {
		tv_left.setText(R.string.answer_the_phone);
		tv_mid.setVisibility(View.GONE);
		tv_reminder_phone.setVisibility(View.VISIBLE);
		tv_reminder_phone.setText("400-000-0000");
		tv_reminder_phone.setTextColor(Color.parseColor("#5CC93F"));
	}

	public boolean isPhoneNum(String phone) {
		// Matches exactly eleven digits: a 1, then a digit from 3 to 8, then nine more. For
		// example 13800000000 matches, but 12000000000 (second digit 2) and any ten-digit input do
		// not.
		Pattern p = Pattern.compile("^[1][3-8]\\d{9}$"); 
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	/**
	 * Each run decrements before testing, so the label counts 59 down to 1; the run that reaches
	 * 0, or any run that finds the button enabled, restores the label and enables the button
	 * without reposting.
	 */
	class BtnGetVerifyNum implements Runnable {
		private int remainSeconds = 60;

		public BtnGetVerifyNum() {
			btn_getVerify.setEnabled(false);
		}

		@Override
		public void run() {
			if (--remainSeconds > 0 && !btn_getVerify.isEnabled()) {
				btn_getVerify.setText(remainSeconds + "秒后重发");
				btn_getVerify.postDelayed(this, 1000);
			} else {
				btn_getVerify.setText(R.string.get_verify_number);
				btn_getVerify.setEnabled(true);
			}
		}
	}

	/**
	 * Same countdown for the voice link, except that no time is shown; when it ends, the link is
	 * enabled and its request state is restored by showVoiceVerifySendTip.
	 */
	class TvPauseAccessRunable implements Runnable {
		private int remainSeconds = 60;

		public TvPauseAccessRunable() {
			tv_mid.setVisibility(View.VISIBLE);
			tv_mid.setEnabled(false);
			tv_mid.setTextColor(Color.GRAY);
		}

		@Override
		public void run() {
			if (--remainSeconds > 0 && !tv_mid.isEnabled()) {
				tv_mid.postDelayed(this, 1000);
			} else {
				tv_mid.setEnabled(true);
				showVoiceVerifySendTip();
			}
		}
	}

}
