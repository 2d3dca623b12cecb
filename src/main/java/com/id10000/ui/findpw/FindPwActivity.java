/*
 * Hosts the password-recovery screen: on a fresh start onCreate installs a FindPwFragment, and
 * changFragment swaps in a ResetPwFragment on the back stack after a code is verified.
 * getPassWordNew is the network call the fragments use: it builds a POST whose extra fields depend
 * on the step code, then passes the raw response or the error text to a GetPassWordListener. The
 * title view's tag (0 or 1) records which fragment is showing, so onBackPressed can restore the
 * title.
 */
package com.id10000.ui.findpw;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.findpw.view.FindPwByPhoneView;

public class FindPwActivity extends BaseActivity {

	/**
	 * Step codes for getPassWordNew: 0 asks for a code, 1 checks a code, and 2 sends a new
	 * password; each code adds different body fields.
	 */
	public static final int GETVERIFYNUM = 0;
	public static final int SUREVERIFYNUM = 1;
	public static final int UPDATEPW = 2;

	private long logintime;
	private RelativeLayout rl_findpw_content;

	private FindPwFragment findPwFragment;
	public InputMethodManager imm;

	/**
	 * Success receives the raw response body, which the callers parse as JSON with a code field;
	 * failure receives the HTTP error message.
	 */
	public interface GetPassWordListener {
		void getPassWordSuccessCallBack(String result);

		void getPassWordFailureCallBack(String result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so they are already set when the superclass's onCreate
		// runs.
		layoutId = R.layout.activity_findpw;
		activity = this;
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setVisibility(View.VISIBLE);
		// After recreation the FragmentManager restores the fragment itself, so adding it again
		// would stack a duplicate; findPwFragment stays null in that case, which changFragment
		// checks.
		if (savedInstanceState == null) {
			top_content.setText("找回密码");
			// Tag 0 marks the find-password fragment; changFragment sets it to 1, and
			// onBackPressed reads it.
			top_content.setTag(0);
			findPwFragment = new FindPwFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction beginTransaction = fragmentManager
					.beginTransaction();
			beginTransaction.replace(R.id.fl_content, findPwFragment);
			beginTransaction.commit();
		}
	}

	/**
	 * The bundle (number and code) becomes the ResetPwFragment's arguments; because of
	 * addToBackStack, back pops to the hidden FindPwFragment instead of closing the activity.
	 */
	public void changFragment(Bundle bundle) {
		top_content.setText("密码重置");
		top_content.setTag(1);
		ResetPwFragment resetPwFragment = new ResetPwFragment();
		resetPwFragment.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction beginTransaction = fragmentManager
				.beginTransaction();
		if (findPwFragment != null) {
			beginTransaction.hide(findPwFragment);
		}
		beginTransaction.replace(R.id.fl_content, resetPwFragment);
		beginTransaction.addToBackStack(null);
		beginTransaction.commit();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);

		rl_findpw_content = (RelativeLayout) findViewById(R.id.rl_findpw_content);
		top_content.setVisibility(View.VISIBLE);

		FindPwViewManager.getInstance().setContentView(this, rl_findpw_content,
				top_content);
		FindPwViewManager.getInstance().changeUI(FindPwByPhoneView.class, null);
	}

	public void getPassWordNew(int type, Bundle bundle,
			final GetPassWordListener passWordListener) {
		// With a null bundle no request is sent and neither listener method is called.
		if (bundle != null) {
			String url = URI.getRequestUrl(URI.Address.GETPASSWORDNEW);
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			ParamCommon.getInstance().setCommonParamPost(params);
			// number goes with every step, and the switch adds the fields for that step; for
			// example UPDATEPW sends number, code, pw, dataType=json and the common params. An
			// unknown type sends only number plus these.
			String number = bundle.getString("number");
			params.addBodyParameter("number", number);
			switch (type) {
			case GETVERIFYNUM: {
				String code_type = bundle.getString("code_type");
				params.addBodyParameter("code_type", code_type);
				break;
			}
			case SUREVERIFYNUM: {
				String code = bundle.getString("code");
				params.addBodyParameter("code", code);
				break;
			}
			case UPDATEPW: {
				String code = bundle.getString("code");
				params.addBodyParameter("code", code);
				String pw = bundle.getString("pw");
				params.addBodyParameter("pw", pw);
				break;
			}
			default:
				break;
			}
			params.addBodyParameter("dataType", "json");
			HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.d("找回密码:" + responseInfo.result);
							passWordListener
									.getPassWordSuccessCallBack(responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							passWordListener.getPassWordFailureCallBack(msg);
						}
					});
			addHttpHandler(httpHandler);
		}
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param title
	 * @param message
	 * @param btnStr
	 * @param type
	 *            为1时点击按钮后关闭当前页面
	 */
	public void showConfirmDialog(String title, String message, String btnStr,
			final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_confirm_reminder, null);
		TextView tv_title = (TextView) view.findViewById(R.id.title);
		tv_title.setText(title);
		TextView tv_message = (TextView) view.findViewById(R.id.message);
		tv_message.setText(message);
		Button sureBT = (Button) view.findViewById(R.id.sureBT);
		sureBT.setText(btnStr);
		sureBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (type == 1) {
					finish();
				}
			}
		});

		// Outside touches cannot dismiss it, but the back key can, and in that case type 1 does
		// not finish the activity.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		// Must follow show(): AlertDialog installs its own layout when it is first shown, and that
		// layout would replace a view set earlier.
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void leftClick() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// An unset tag counts as 0; tag 1 means the reset fragment is showing, so the title text
		// is restored before the back stack pops.
		Object tag = top_content.getTag();
		int mTag = tag != null ? (Integer) tag : 0;
		if (mTag == 1) {
			top_content.setText("找回密码");
		}
		UIUtil.closeSoftKeyboard(FindPwActivity.this);
		super.onBackPressed();
	}

	public void onBackListener() {
		hideSystemKeyBoard();
		boolean goBack = FindPwViewManager.getInstance().goBack();
		if (!goBack) {
			finish();
			FindPwViewManager.getInstance().clearCurrentView();
		}
	}

	/*
	 * 隐藏键盘
	 */
	public void hideSystemKeyBoard() {
		// Both checks are needed because with no focused view, or a view without a window, there
		// is no token to hide the keyboard by.
		if (activity.getCurrentFocus() != null
				&& activity.getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 点击非键盘区域时隐藏键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed arrive here; they hide the keyboard and still
		// go to the superclass.
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
