/*
 * Collects free-text feedback and submits it through UserHttp, showing device model, Android
 * release and the client version string above the input. The top-right button submits; empty input
 * is rejected with a toast, and otherwise the request handle is registered with the base activity
 * while success() finishes the screen. A touch-down outside the edit box hides the keyboard.
 */
package com.id10000.ui.setting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.edittext.CountEditText;
import com.id10000.http.UserHttp;
import com.id10000.ui.BaseActivity;

public class FeedBackActivity extends BaseActivity {

	private int leftText;
	private TextView infoTV;
	private EditText editText;
	
	private CountEditText countEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_settingfeedback;
		super.onCreate(savedInstanceState);
		// Label resource for the back button, chosen by the caller; it defaults to the settings
		// tab label.
		leftText = getIntent().getIntExtra("leftText", R.string.tab_setting);
		initView();
		StringBuffer sb = new StringBuffer();
		sb.append("设备: ");
		sb.append(android.os.Build.MODEL);
		sb.append(" 系统: 安卓");
		sb.append(Build.VERSION.RELEASE+" \n");
		sb.append("客户端版本: ");
		sb.append(getResources().getString(R.string.aboutid_version));
		infoTV.setText(sb.toString());
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.GONE);
		top_leftText.setText(leftText);
		top_rightText.setText("完成");
		top_content.setText(R.string.feedback);
		infoTV = (TextView) findViewById(R.id.infoTV);
		countEditText = (CountEditText) findViewById(R.id.edit_count);
		// The actual input is the EditText inside CountEditText; submission and the touch hit-test
		// both use it.
		editText = countEditText.getmEditText();
	}

	/**
	 * 提交反馈
	 */
	@Override
	protected void rightClick() {
		// Whatever StringUtils.isNotEmpty rejects is blocked here, before any request is made.
		if (!StringUtils.isNotEmpty(editText.getText().toString())) {
			UIUtil.toastByText(this, "请输入您的反馈", Toast.LENGTH_SHORT);
			return;
		} else {
			addHttpHandler(UserHttp.getInstance().setOpinion(this, editText.getText().toString()));
		}
	}

	public void success() {
		finish();
	}

	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (isShouldHideInput(ev)) {
				hideSystemKeyBoard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Hit-test in window coordinates with strict bounds, so a touch exactly on the edge counts as
	 * outside; for example, a box at (20,100) sized 300x80 keeps the keyboard only for 20<x<320
	 * and 100<y<180.
	 */
	private boolean isShouldHideInput(MotionEvent event) {
		int[] leftTop = { 0, 0 };
		//获取输入框当前的location位置
		editText.getLocationInWindow(leftTop);
		int left = leftTop[0];
		int top = leftTop[1];
		int bottom = top + editText.getHeight();
		int right = left + editText.getWidth();
		if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
			return false; // keep showing
		} else {
			return true;
		}
	}
	
	public void hideSystemKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		if (FeedBackActivity.this.getCurrentFocus() != null && FeedBackActivity.this.getCurrentFocus().getWindowToken()!=null) {
			imm.hideSoftInputFromWindow(FeedBackActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
