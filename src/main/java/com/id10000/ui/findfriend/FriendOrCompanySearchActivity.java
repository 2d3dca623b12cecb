/*
 * Shows a two-tab screen for finding friends or companies. A ViewPager holds the shared
 * FindFriendFragment and FindCompanyFragment instances, and tapping a tab title jumps to its page
 * without animation. setSelectStyle sets the starting colours and builds the indicator's layout
 * params. The page listener then slides that indicator as the pages scroll and recolours the
 * titles on selection.
 */
package com.id10000.ui.findfriend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.BaseActivity;

/**
 * 添加朋友和公司
 */
public class FriendOrCompanySearchActivity extends BaseActivity{
	private TextView tvFindFriend, tvFindCompany;
	private TextView vIndicator;
	private ViewPager vpPage;
	
	private int widthPixels;//屏幕的宽度
	private float density;
	private LinearLayout.LayoutParams lp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_friendorcompanysearch;
		super.onCreate(savedInstanceState);
		
		// Screen width and density must be read before initView, because setSelectStyle(0) there
		// uses them to place the indicator.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		// 屏幕宽度
		widthPixels = dm.widthPixels;
		initView();
		initListener();
	}
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.add_friend);
		tvFindFriend = (TextView) findViewById(R.id.tv_findFriend);
		tvFindCompany = (TextView) findViewById(R.id.tv_findCompany);
		
		vIndicator = (TextView) findViewById(R.id.v_indicator);
		vpPage = (ViewPager) findViewById(R.id.vp_page);
		vpPage.setAdapter(new VPAdapter(getSupportFragmentManager()));
		vpPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The selected tab gets findfriend_text2 and the other gets findfriend_text1, the
				// same mapping as setSelectStyle.
				if(position == 1){
					tvFindFriend.setTextColor(getResources().getColor(R.color.findfriend_text1));
					tvFindCompany.setTextColor(getResources().getColor(R.color.findfriend_text2));
				}else{
					tvFindFriend.setTextColor(getResources().getColor(R.color.findfriend_text2));
					tvFindCompany.setTextColor(getResources().getColor(R.color.findfriend_text1));
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Centres the 48dp bar under the tab being swiped and moves it half as far as the
				// page, since each tab is half the screen wide. For example, widthPixels 1080 and
				// density 3 give 198 on page 0, 468 halfway across and 738 on page 1.
				lp.leftMargin = (int) (widthPixels / 2 * position + positionOffsetPixels / 2 + (widthPixels / 2 - (48 * density)) / 2);
				vIndicator.setLayoutParams(lp);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		setSelectStyle(0);
	}
	
    private void setSelectStyle(int selected) {
    	if(selected == 1){
			tvFindFriend.setTextColor(getResources().getColor(R.color.findfriend_text1));
			tvFindCompany.setTextColor(getResources().getColor(R.color.findfriend_text2));
		}else{
			tvFindFriend.setTextColor(getResources().getColor(R.color.findfriend_text2));
			tvFindCompany.setTextColor(getResources().getColor(R.color.findfriend_text1));
		}
        // The indicator is 48dp wide and 3dp tall. lp is kept in a field because onPageScrolled
        // edits its leftMargin later.
        lp = new LinearLayout.LayoutParams((int) (density * 48), (int) (3 * density));
        lp.leftMargin = (int) (widthPixels / 2 * selected + (widthPixels / 2 - (density * 48)) / 2);
        vIndicator.setLayoutParams(lp);
    }

	private void initListener() {
		tvFindFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPage.setCurrentItem(0, false);
			}
		});
		tvFindCompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPage.setCurrentItem(1, false);
			}
		});
	}

	private class VPAdapter extends FragmentPagerAdapter {

		public VPAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// Both pages are shared static instances, not newly created fragments.
			return position == 0 ? FindFriendFragment.instance : FindCompanyFragment.instance;
		}
	}
	@Override
	protected void leftClick() {
		// Hides the soft keyboard before finishing the activity.
		UIUtil.closeSoftKeyboard(this);
		finish();
	}
}
