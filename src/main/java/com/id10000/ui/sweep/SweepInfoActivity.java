/*
 * Displays the raw scanned text passed in the starting Intent, with the header's back label taken
 * from the "leftText" extra as a string resource id, defaulting to R.string.back. The text view is
 * made selectable where the platform allows. Back and the header's left button both finish the
 * screen.
 */
package com.id10000.ui.sweep;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.ui.BaseActivity;

public class SweepInfoActivity extends BaseActivity{
	private TextView tv_ysxx;
	private int leftText;
	private String rawResult;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		leftText=getIntent().getIntExtra("leftText", R.string.back);
		rawResult=getIntent().getStringExtra("rawResult");
		activity=SweepInfoActivity.this;
		layoutId=R.layout.activity_sweep_info;
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initListener();
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(leftText);
		top_content.setText(R.string.sweep);
		tv_ysxx = (TextView) findViewById(R.id.tv_ysxx);
		// setTextIsSelectable exists only from API 11, so older devices show the text without
		// selection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			tv_ysxx.setTextIsSelectable(true);
        }
	}
	
	private void initData() {
		tv_ysxx.setText(rawResult);
	}
	
	private void initListener(){
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		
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
		
	}
}
