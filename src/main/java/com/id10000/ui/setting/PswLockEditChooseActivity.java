/*
 * Lets the user pick between a pattern lock and a numeric lock, and opens PswLockEditActivity with
 * lock_type 1 or 2 under request code 1. When that screen reports RESULT_OK, this one also
 * finishes with RESULT_OK, passing success up to whoever started it.
 */
package com.id10000.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.id10000.R;
import com.id10000.ui.BaseActivity;

public class PswLockEditChooseActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_psw_lock_edit_choose;
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.psw_lock);
		
		RelativeLayout password_hand = (RelativeLayout) findViewById(R.id.password_hand);
		RelativeLayout password_num = (RelativeLayout) findViewById(R.id.password_num);
		// 设置点击监听
		password_hand.setOnClickListener(this);
		password_num.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.password_hand:
				Intent intent = new Intent();
				intent.setClass(this, PswLockEditActivity.class);
				intent.putExtra("lock_type", 1);
				startActivityForResult(intent, 1);
				break;
			case R.id.password_num:
				Intent intent2 = new Intent();
				intent2.setClass(this, PswLockEditActivity.class);
				intent2.putExtra("lock_type", 2);
				startActivityForResult(intent2, 1);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled edits return without RESULT_OK, so the chooser stays open for another choice.
		if(resultCode==RESULT_OK && requestCode==1){
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void leftClick() {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back also reports RESULT_OK, the same as a completed edit, so the caller cannot tell the
		// two apart by result code.
		setResult(RESULT_OK);
		finish();
	}
}
