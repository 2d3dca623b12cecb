/*
 * A fragment where the user enters the new password to finish the reset. An eye icon toggles the
 * field between masked and plain text. The confirm button checks that the password has 6 to 18
 * characters, stores it in the fragment's arguments under "pw", and asks the activity to submit
 * those arguments with UPDATEPW. A progress dialog stays up until either callback runs. A JSON
 * reply with code "0" opens the activity's login confirm dialog; any other code shows the reply's
 * msg as a toast.
 */
package com.id10000.ui.findpw;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写新密码
 * 
 */
public class ResetPwFragment extends Fragment {
	private View rootView;
	/**
	 * Tracks whether the password is currently shown in plain text; it starts masked, matching the
	 * field's initial state.
	 */
	private boolean isVisible = false;
	private ImageView iv_preview_pw;
	private EditText et_pw;
	private Button btn_sure;
	private FindPwActivity activity;
	private Bundle arguments;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to a FindPwActivity; any other host
		// throws ClassCastException.
		this.activity = (FindPwActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_resetpw, container, false);
		initView();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so arguments is already set by the time any click
		// handler reads it.
		arguments = getArguments();
	}

	private void initView() {
		iv_preview_pw = (ImageView) rootView.findViewById(R.id.iv_preview_pw);
		et_pw = (EditText) rootView.findViewById(R.id.et_pw);
		et_pw.requestFocus();
		btn_sure = (Button) rootView.findViewById(R.id.btn_sure);
		iv_preview_pw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isVisible) {
					iv_preview_pw
							.setImageResource(R.drawable.preview_close_pw);
					// Shows the password as plain text and swaps the icon, which is the reverse of
					// the else branch.
					et_pw.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					iv_preview_pw.setImageResource(R.drawable.preview_open_pw);
					et_pw.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				isVisible = !isVisible;
				// Puts the cursor back at the end of the text after the input type changes.
				et_pw.setSelection(et_pw.getText().toString().length());
			}
		});
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String pw = et_pw.getText().toString();
				// 隐藏键盘
				activity.hideSystemKeyBoard();
				if (TextUtils.isEmpty(pw)) {
					UIUtil.toastByText("密码不能为空", Toast.LENGTH_SHORT);
				} else {
					// Any characters are allowed, from 6 to 18 inclusive; for example, "abc12" (5
					// characters) fails and "abcdef" passes. A line break never matches '.'.
					String regex = "^.{6,18}$";
					Pattern p = Pattern.compile(regex);
					Matcher m = p.matcher(pw);
					if (!m.matches()) {
						UIUtil.toastById(activity,
								R.string.register_pass_confirm_check,
								Toast.LENGTH_SHORT);
					} else {
						if (arguments != null) {
							// The password reaches the request only inside arguments, which is
							// changed in place.
							arguments.putString("pw", pw);
						}
						final Dialog dialog = UIUtil
								.createProgressDialogByText(activity,
										"正在修改密码");
						// Tapping outside does not close the dialog; only the success or failure
						// callback dismisses it.
						dialog.setCanceledOnTouchOutside(false);
						activity.getPassWordNew(FindPwActivity.UPDATEPW, arguments,
								new FindPwActivity.GetPassWordListener() {

									@Override
									public void getPassWordSuccessCallBack(
											String result) {
										dialog.dismiss();
										try {
											JSONObject jsonObject = new JSONObject(
													result);
											String code = jsonObject
													.getString("code");
											// The code is compared as a string, so the reply must
											// use the value "0" for success.
											if ("0".equals(code)) {
												activity.showConfirmDialog(
														"提示",
														"密码重置成功，请重新登录",
														"立即登录",
														1);
											} else {
												UIUtil.toastByText(
														jsonObject
																.getString("msg"),
														Toast.LENGTH_SHORT);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}

									@Override
									public void getPassWordFailureCallBack(
											String result) {
										dialog.dismiss();
										// The failure text is shown to the user unchanged.
										UIUtil.toastByText(result,
												Toast.LENGTH_SHORT);
									}
								});
					}
				}
			}
		});

	}
}
