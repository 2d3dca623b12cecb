package com.id10000.adapter.attendance;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.id10000.frame.common.DateTimeUtils;

/**
 * 考勤日历，每页一个月，从 DateTimeUtils 的最小年份 1 月起算
 */
public class CalendarPagerAdapter extends FragmentStatePagerAdapter {

	public CalendarPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return CalendarPagerFragment.create(position);
	}

	@Override
	public int getCount() {
		int year = DateTimeUtils.getMaxYear() - DateTimeUtils.getMinYear();
		return year * 12;
	}
}
