/*
 * Lets the user reject an application tied to a company. It reads fid and coid from the launching
 * intent, and the header's right button sends the typed reason through
 * CompanyHttp.applyCompanyResult. Touches outside the reason box hide the soft keyboard.
 */
package com.id10000.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.id10000.R;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.CompanyHttp;

public class NoticeRejectActivity extends BaseActivity {
	private long id;
	private String fid;
	/**
	 * Read as a long extra that defaults to 0 when absent, and passed unchanged to
	 * applyCompanyResult.
	 */
	private long coid;
	private EditText rejectreasonET;
	private FinalDb db;
	private int leftText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		id = getIntent().getLongExtra("id", 0);
		fid = getIntent().getStringExtra("fid");
		coid = getIntent().getLongExtra("coid", 0);
		leftText = getIntent().getIntExtra("leftText", 0);
		activity = this;
		// Uses the same layout as the friend reject screen, so the reason box has the same
		// rejectreasonET id.
		layoutId = R.layout.activity_notice_reject;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.back);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.GONE);
		top_rightText.setText(R.string.finish);
		top_content.setText(leftText);
		rejectreasonET = (EditText) findViewById(R.id.rejectreasonET);
	}

	private void initData() {
		
	}

	private void initListener() {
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
		// Passes the typed reason with the fixed values "2", 0L and an empty string. db is handed
		// on, and this method does no local lookup itself.
		CompanyHttp.getInstance().applyCompanyResult(StringUtils.getUid(), fid, coid, rejectreasonET.getText().toString(), "2", 0L, "", db, this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// Hides the keyboard on each ACTION_DOWN outside a focused rejectreasonET. The touch
			// is still dispatched.
			if (isShouldHideInput(v, ev)) {
				hideSystemKeyBoard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Example: a box at window position (20, 300) sized 600×100 covers x 20–620 and y 300–400. A
	 * touch at (300, 350) returns false and keeps the keyboard, while (300, 400) lies on the
	 * bottom edge and hides it.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean flag = false;
		if (v != null && (v.getId() == R.id.rejectreasonET)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				flag = false;
			} else {
				flag = true;
			}
		} else {
			flag = true;
		}
		return flag;
	}

	public void hideSystemKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
