/*
 * Edits or adds a short reply note for the customer given by uid. A non-empty id from the intent
 * means an existing note is updated, while an empty or absent id means a new one is added.
 * onCreate reads the extras and assigns activity and layoutId before super.onCreate. It then runs
 * initView, initData and initListener in that order, since initData writes into the et_remark that
 * initView looks up. rightClick sends the edited text through CustomerInfoHttp, and an ACTION_DOWN
 * outside the text box hides the soft keyboard.
 */
package com.id10000.ui.customer;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.CustomerInfoHttp;
import com.id10000.ui.BaseActivity;

/**
 * <p>
 * 快速备注界面
 * </p>
 */
public class CustomerQuickUpdateActivity extends BaseActivity {

	private String uid;
	private String id;
	private String remark;
	private FinalDb db;
	private EditText et_remark;
	private int leftText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		uid = getIntent().getStringExtra("uid");
		id = getIntent().getStringExtra("id");
		remark = getIntent().getStringExtra("remark");
		// String resource id for the left title text, given to setText(int); it is 0 when the
		// caller leaves the extra out.
		leftText = getIntent().getIntExtra("leftText", 0);

		activity = this;
		layoutId = R.layout.activity_customer_quick_update;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		initView();
		initData();
		initListener();
	}
	
	private void initView() {
		//1、标题栏设置
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.GONE);
		top_rightText.setText(R.string.finish);

		//2、界面控件
		et_remark = (EditText) findViewById(R.id.et_remark);
	}
	
	public void controlView(String addpermit, String addquestion,
			String addanswer) {

	}

	private void initData() {
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightText.setText(R.string.finish);
		top_rightButton.setVisibility(View.GONE);

		if(StringUtils.isNotEmpty(id)){
			//修改备注
			top_content.setText(R.string.quick_update);
		} else {
			//添加备注
			top_content.setText(R.string.quick_add);
		}
		et_remark.setText(remark);
		// Puts the cursor after the prefilled note, e.g. a 12-character remark leaves it at 12;
		// this is skipped when there is no text to measure.
		if(StringUtils.isNotEmpty(remark)){
			et_remark.setSelection(remark.length());
		}
	}

	private void initListener() {

	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	protected void rightClick() {
		// This is the same id test as initData, so the title shown and the request sent always
		// agree on update versus add.
		if(StringUtils.isNotEmpty(id)) {
			//修改备注
			CustomerInfoHttp.getInstance().setUserReplyUpdate(uid, id, et_remark.getText().toString(), this);
		} else {
			//添加备注
			CustomerInfoHttp.getInstance().setUserReply(uid, "", et_remark.getText().toString(), this);
		}
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and super is called either way, so the touch still reaches
		// its view after the keyboard is hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (isShouldHideInput(ev)) {
				hideSystemKeyBoard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * <p>
	 * 判定当前是否需要隐藏
	 * </p>
	 */
	private boolean isShouldHideInput(MotionEvent ev) {

		int[] leftTop = { 0, 0 };
		// 获取输入框当前的location位置
		et_remark.getLocationInWindow(leftTop);
		int left = leftTop[0];
		int top = leftTop[1];
		int bottom = top + et_remark.getHeight();
		int right = left + et_remark.getWidth();
		// The bounds are strict, so a touch exactly on the box's edge counts as outside and hides
		// the keyboard.
		if (ev.getX() > left && (ev.getX() < right)
				&& (ev.getY() > top && ev.getY() < bottom)) {
			// 点击的是输入框区域，保留点击EditText的事件
			return false;
		} else {
			return true;
		}
	}

	// 隐藏键盘的方法
	public void hideSystemKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// With no focused view, or one not yet attached to a window token, there is nothing to
		// hide from, so the call is skipped.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
}
