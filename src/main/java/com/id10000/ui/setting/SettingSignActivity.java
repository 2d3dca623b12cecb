/*
 * Lets the signed-in user edit their signature text. onCreate loads the stored user row for the
 * current uid through FinalDb, and initView pre-fills the edit box with that row's sign. The right
 * title-bar button sends the typed text through UserHttp.setUserInfo. After that button has been
 * pressed, both the left button and the back key finish with RESULT_OK, so the caller can tell an
 * update was sent; otherwise they finish with no result set. A down touch outside the edit box
 * hides the soft keyboard.
 */
package com.id10000.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.id10000.R;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.UserHttp;
import com.id10000.ui.BaseActivity;

import java.util.List;

public class SettingSignActivity extends BaseActivity {
	private EditText signET;
	
	private int leftText;// 导航标题
	private FinalDb db;
	private UserEntity userEntity;
	/**
	 * Set only by rightClick, and set as soon as the request is sent, before its outcome is known.
	 * leftClick and onBackPressed read it to decide whether to return RESULT_OK.
	 */
	private Boolean isUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_settingsign;
		super.onCreate(savedInstanceState);
		db = FinalDb.create(this);
		// Falls back to R.string.tab_setting when the caller passes no "leftText" extra.
		leftText = getIntent().getIntExtra("leftText", R.string.tab_setting);
		
		// Only the first matching row is kept; when no row matches, userEntity stays null.
		List<UserEntity> u = db.findAllByWhere(UserEntity.class,
				"uid = '" + StringUtils.getUid() + "'");
		if (u != null && u.size() > 0) {
			userEntity = u.get(0);
		}
		// The title-bar views used by initView are fields of BaseActivity, so initView runs only
		// after super.onCreate and the database lookup.
		initView();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);

		top_rightLy.setVisibility(View.VISIBLE);
		top_rightText.setText(R.string.sure);

		top_content.setText(R.string.sign);
		signET = (EditText) findViewById(R.id.signET);
		
		if (userEntity.getSign() != null) {
			signET.setText(userEntity.getSign());
			// Moves the cursor past the pre-filled text; an empty sign is skipped, leaving the
			// cursor at 0.
			if(StringUtils.isNotEmpty(userEntity.getSign())){
				signET.setSelection(userEntity.getSign().length());
			}
		}
		
	}

	@Override
	protected void rightClick() {
		isUpdate = true;
		// The current text goes in as the sign, and null is passed for the other three profile
		// fields.
		UserHttp.getInstance().setUserInfo(StringUtils.getUid(), signET.getText().toString(), null,null,null, db, SettingSignActivity.this);
	}
	
	@Override
	protected void leftClick() {
		if(isUpdate){
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		if(isUpdate){
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see its extras; leftText, read once in
		// onCreate, is not refreshed.
		setIntent(intent);
	}

	/**
	 * 触摸事件处理 - 隐藏虚拟键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is checked, so the test runs once per gesture; every event is still
		// passed to super so the touched view receives it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isShouldHideInput(event)) {
				hideSystemKeyBoard();
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 判断触摸点是否在输入框之外
	 */
	private boolean isShouldHideInput(MotionEvent event) {

		int[] leftTop = { 0, 0 };
		// Fills leftTop with signET's window coordinates, which are then compared against the
		// touch's window-relative X and Y. Example: a box at (20,100) sized 300x80 spans x 20–320
		// and y 100–180, so a tap at (50,150) is inside and the keyboard stays up. The comparisons
		// are strict, so a tap exactly on an edge counts as outside.
		signET.getLocationInWindow(leftTop);
		int left = leftTop[0];
		int top = leftTop[1];
		int bottom = top + signET.getHeight();
		int right = left + signET.getWidth();
		if (event.getX() > left && event.getX() < right && event.getY() > top
				&& event.getY() < bottom) {
			// 点击EditText的事件，忽略它。
			return false;
		} else {
			return true;
		}

	}

	/**
	 * 隐藏系统键盘
	 */
	public void hideSystemKeyBoard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only hides when a view has focus and that view has a window token to hide from.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
