/*
 * Runs a three-page full-screen swipe introduction, then sends the user on. onCreate builds one
 * InitFragment per page and pages them through a ViewPager. A page-change listener moves the
 * highlighted dot among tip1, tip2 and tip3 and shows the two buttons only on the last page. Both
 * buttons go through onClick, which opens login, returns a result to the caller, or opens
 * registration, and this screen finishes in each of those cases.
 */
package com.id10000.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.id10000.R;
import com.id10000.adapter.MyFragmentPagerAdapter;
import com.id10000.listener.ButtonTouchListener;
import com.id10000.ui.LoginActivity;
import com.id10000.ui.register.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 进入页面
 */
public class InitActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager listContent;
	private ImageView tip1, tip2, tip3;
	private Button sureBT;
	private Button registerBT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		// The full-screen flag hides the status bar while the intro is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		listContent = (ViewPager) findViewById(R.id.listContent);
		sureBT = (Button) findViewById(R.id.sureBT);
		sureBT.setOnTouchListener(new ButtonTouchListener());
		registerBT = (Button) findViewById(R.id.registerBT);
		registerBT.setOnTouchListener(new ButtonTouchListener());
		tip1 = (ImageView) findViewById(R.id.tip1);
		tip2 = (ImageView) findViewById(R.id.tip2);
		tip3 = (ImageView) findViewById(R.id.tip3);
		List<Fragment> viewList = new ArrayList<Fragment>();
		// Each fragment gets its page index 0, 1 or 2, matching the positions handled in
		// onPageSelected.
		InitFragment init1 = InitFragment.newInstance(0);
		InitFragment init2 = InitFragment.newInstance(1);
		InitFragment init3 = InitFragment.newInstance(2);
		viewList.add(init1);
		viewList.add(init2);
		viewList.add(init3);
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), viewList);
		listContent.setAdapter(adapter);
		// With only three pages, a limit of 4 keeps every fragment alive, so swiping back never
		// rebuilds one.
		listContent.setOffscreenPageLimit(4);
		listContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each branch marks exactly one dot as selected. The buttons stay hidden on pages
				// 0 and 1, so the user must reach the last page to continue.
				if (0 == position) {
					tip1.setBackgroundResource(R.drawable.init_tip_select);
					tip2.setBackgroundResource(R.drawable.init_tip);
					tip3.setBackgroundResource(R.drawable.init_tip);
					sureBT.setVisibility(View.GONE);
					registerBT.setVisibility(View.GONE);
				} else if (1 == position) {
					tip1.setBackgroundResource(R.drawable.init_tip);
					tip2.setBackgroundResource(R.drawable.init_tip_select);
					tip3.setBackgroundResource(R.drawable.init_tip);
					sureBT.setVisibility(View.GONE);
					registerBT.setVisibility(View.GONE);
				} else if (2 == position) {
					tip1.setBackgroundResource(R.drawable.init_tip);
					tip2.setBackgroundResource(R.drawable.init_tip);
					tip3.setBackgroundResource(R.drawable.init_tip_select);
					sureBT.setVisibility(View.VISIBLE);
					registerBT.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		sureBT.setOnClickListener(this);
		registerBT.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sureBT:
			// A "type" of 1 in the launching intent opens login. Any other value, including a
			// missing extra (which reads as 0), returns RESULT_OK to whichever activity started
			// this one.
			int isGuide=getIntent().getIntExtra("type",0);
			if(isGuide==1){
				Intent intent4 = new Intent();
				intent4.setClass(this, LoginActivity.class);
				startActivity(intent4);
				finish();
			}else {
				setResult(RESULT_OK);
				finish();
			}


			break;
		case R.id.registerBT:
			Intent intent3 = new Intent();
			intent3.setClass(this, RegisterActivity.class);
			startActivity(intent3);
			// Finishing after the register screen starts keeps back navigation from returning to
			// the intro.
			finish();
			break;

		}
	}
}
