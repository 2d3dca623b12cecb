/*
 * Lets the user decline a friend request with an optional typed reason. The header's right button
 * sends a verify notice for the fid from the launching intent. Touches outside the reason box hide
 * the soft keyboard.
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
import com.id10000.http.FriendHttp;

public class NoticeFriendRejectActivity extends BaseActivity {
	private String fid;
	private EditText rejectreasonET;
	private FinalDb db;
	/**
	 * Header title string resource from the intent; 0 when it is absent.
	 */
	private int leftText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		fid = getIntent().getStringExtra("fid");
		leftText = getIntent().getIntExtra("leftText", 0);
		activity = this;
		layoutId = R.layout.activity_notice_reject;
		super.onCreate(savedInstanceState);
		
		// db is handed to sendVerifyNotify in rightClick.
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
		// Sends "103" with the typed reason as the fifth argument and a blank group and mark name.
		// Unlike the accept screen, there is no local friend lookup or add.
		FriendHttp.getInstance().sendVerifyNotify(StringUtils.getUid(), fid, "103", "", rejectreasonET.getText().toString(),"", "", db, this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// The keyboard hides on every ACTION_DOWN unless the focused view is rejectreasonET
			// and the touch is inside its bounds.
			if (isShouldHideInput(v, ev)) {
				hideSystemKeyBoard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns false only for a touch strictly inside a focused rejectreasonET. A touch on its
	 * exact edge counts as outside and hides the keyboard.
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
		// Nothing happens when no view has focus or the focused view has no window token.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
