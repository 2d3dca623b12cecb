/*
 * Shows a three-tab search screen over a ViewPager. Page 0 is FindFriendFragment, page 1
 * FindDiscussionFragment and page 2 FindCompanyFragment, all shared static instances. Tapping a
 * tab title moves the pager through this activity's onClick. Each page selection recolours the
 * titles and moves the indicator through setSelectStyle. The indicator jumps on selection instead
 * of following the swipe, because onPageScrolled is empty.
 */
package com.id10000.ui.findfriend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.ListFragmentPagerAdapter;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加朋友和公司
 */
public class FriendSearchActivity extends BaseActivity{
	private TextView tvFindFriend, tvFindCompany;
	private TextView tv_discussion;// 搜索群
	private TextView vIndicator;
	private ViewPager vpPage;
	private ViewPager mViewPager;
	private LinearLayout.LayoutParams lp;
	private ListFragmentPagerAdapter mPagerAdapter;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_friendorcompanysearch;
		super.onCreate(savedInstanceState);
		initView();
		initViewPager();
	}
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.add);
		tvFindFriend = (TextView) findViewById(R.id.tv_findFriend);
		tvFindCompany = (TextView) findViewById(R.id.tv_findCompany);
		tv_discussion = (TextView) findViewById(R.id.tv_discussion);

		vIndicator = (TextView) findViewById(R.id.v_indicator);
		mViewPager = (ViewPager) findViewById(R.id.vp_page);

		// The activity itself is the click listener; its onClick maps each title to its page
		// index.
		tvFindFriend.setOnClickListener(this);
		tvFindCompany.setOnClickListener(this);
		tv_discussion.setOnClickListener(this);
	}
	
	private void initViewPager() {
		// Styles page 0 before the adapter is set, matching the pager's first item.
		setSelectStyle(0);
		// With three pages, a limit of 1 keeps the neighbours of the current page alive, so on the
		// middle page all three stay in memory.
		mViewPager.setOffscreenPageLimit(1);
		// Adding them in this order fixes the page indices that onClick and setSelectStyle rely
		// on.
		mFragments.add(FindFriendFragment.instance);
		mFragments.add(FindDiscussionFragment.instance);
		mFragments.add(FindCompanyFragment.instance);

		mPagerAdapter = new ListFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mPagerAdapter);

		mViewPager.setOnPageChangeListener(onPageChangeListener);
	}
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			setSelectStyle(position);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
    private void setSelectStyle(int selected) {
    	// The selected title gets findfriend_text2 and the others get findfriend_text1. Any index
    	// other than 1 or 2 styles page 0.
    	if(selected == 1){
			tvFindFriend.setTextColor(getResources().getColor(R.color.findfriend_text1));
			tvFindCompany.setTextColor(getResources().getColor(R.color.findfriend_text1));
			tv_discussion.setTextColor(getResources().getColor(R.color.findfriend_text2));
		} else if(selected == 2){
			tvFindFriend.setTextColor(getResources().getColor(R.color.findfriend_text1));
			tvFindCompany.setTextColor(getResources().getColor(R.color.findfriend_text2));
			tv_discussion.setTextColor(getResources().getColor(R.color.findfriend_text1));
		} else{
			
			tvFindFriend.setTextColor(getResources().getColor(R.color.findfriend_text2));
			tvFindCompany.setTextColor(getResources().getColor(R.color.findfriend_text1));
			tv_discussion.setTextColor(getResources().getColor(R.color.findfriend_text1));
		}
    	
        lp = new LinearLayout.LayoutParams((int) (density * 48), (int) (2 * density));
        // Centres a bar 48dp wide and 2dp tall in the selected third of the screen. For example,
        // widthPixels 1080 and density 3 give 108 for page 0, 468 for page 1 and 828 for page 2.
        lp.leftMargin = (int) (widthPixels / 3 * selected + (widthPixels / 3 - (density * 48)) / 2);
        vIndicator.setLayoutParams(lp);
    }
	@Override
	public void onClick(View view) {
		// The base class sees the click first; the three tab ids then pick the pager page, which
		// scrolls with the default animation.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tv_findFriend:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_discussion:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.tv_findCompany:
			mViewPager.setCurrentItem(2);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void leftClick() {
		UIUtil.closeSoftKeyboard(this);
		finish();
	}
	@Override
	public void onBackPressed() {
		// Back finishes the screen without the keyboard step that leftClick performs.
		finish();
	}
}
