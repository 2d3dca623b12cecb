/*
 * Edits the contact name, mobile number and remark kept for one customer and sends all three in a
 * single request. onCreate reads uid, uniqueid, the three current values and leftText from the
 * intent, and assigns activity and layoutId before super.onCreate. It then finds the fields and
 * prefills them. rightClick passes the current text of every field, with the FinalDb created in
 * onCreate, to CustomerInfoHttp.setBuyerInfo. A touch outside all three fields hides the soft
 * keyboard.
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
 * 备注界面
 * </p>
 */
public class CustomerRemarkActivity extends BaseActivity {

	private String uid;
	private String uniqueid;
	private String name;
	private String mobile;
	private String remark;
	private FinalDb db;
	private EditText et_name;
	private EditText et_mobile;
	private EditText et_remark;
	private int leftText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		uid = getIntent().getStringExtra("uid");
		name = getIntent().getStringExtra("name");
		mobile = getIntent().getStringExtra("mobile");
		remark = getIntent().getStringExtra("remark");
		uniqueid = getIntent().getStringExtra("uniqueid");
		// String resource id for the left title text; it is 0 when the extra is absent.
		leftText = getIntent().getIntExtra("leftText", 0);


		activity = this;
		layoutId = R.layout.activity_custmer_remark;
		super.onCreate(savedInstanceState);
		// Created after super.onCreate and handed on to setBuyerInfo in rightClick.
		db = FinalDb.create(this);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		//1、标题栏设置
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_content.setText(R.string.remark);

		//2、界面控件
		et_name = (EditText) findViewById(R.id.et_name);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_remark = (EditText) findViewById(R.id.et_remark);
	}

	public void controlView(String addpermit, String addquestion,
							String addanswer) {

	}

	private void initData() {
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightText.setText(R.string.finish);
		top_rightButton.setVisibility(View.GONE);

		// setText comes before the setSelection calls below, because the cursor positions are
		// measured against the text just set.
		et_name.setText(name);
		et_mobile.setText(mobile);
		et_remark.setText(remark);

		// The cursor moves to the end only for values under each limit. A 15-character name puts
		// it at 15, while a 16-character name leaves it unmoved. The mobile field uses the same
		// limit of 16 and the remark uses 500.
		if(StringUtils.isNotEmpty(name) && name.length() < 16) {
			et_name.setSelection(name.length());
		}
		if(StringUtils.isNotEmpty(mobile) && mobile.length() < 16) {
			et_mobile.setSelection(mobile.length());
		}
		if(StringUtils.isNotEmpty(remark) && remark.length() < 500) {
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
		// uniqueid is forwarded unchanged from the intent; only the three text fields carry the
		// user's edits.
		CustomerInfoHttp.getInstance().setBuyerInfo(uid, uniqueid,
				et_name.getText().toString(), et_mobile.getText().toString(),
				et_remark.getText().toString(), db, this);

	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs on every ACTION_DOWN before any child view sees it, and the event is still passed
		// on through super.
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
		// et_remark's bounds are tested here; et_name and et_mobile are tested in the else branch.
		int bottom = top + et_remark.getHeight();
		int right = left + et_remark.getWidth();
		if (ev.getX() > left && (ev.getX() < right)
				&& (ev.getY() > top && ev.getY() < bottom)) {
			// 点击的是输入框区域，保留点击EditText的事件
			return false;
		} else {
			// Returns true, and so hides the keyboard, only if the touch also missed et_name and
			// et_mobile. For a touch inside et_name the first isTouchInView is true, the negation
			// makes the result false, and the keyboard stays.
			return !isTouchInView(et_name, ev) && !isTouchInView(et_mobile, ev);
		}
	}

	/**
	 * Tests whether the event's coordinates fall strictly inside v's rectangle in window
	 * coordinates; a point on any edge counts as outside.
	 */
	private boolean isTouchInView(View v, MotionEvent ev) {
		int[] leftTop = { 0, 0 };
		v.getLocationInWindow(leftTop);
		return ev.getX() > leftTop[0] && ev.getX() < leftTop[0] + v.getWidth()
				&& ev.getY() > leftTop[1] && ev.getY() < leftTop[1] + v.getHeight();
	}

	// 隐藏键盘的方法
	public void hideSystemKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Skipped when nothing is focused or the focused view has no window token.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
}
