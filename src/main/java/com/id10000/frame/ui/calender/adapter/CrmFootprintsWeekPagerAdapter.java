/*
 * Supplies a ViewPager with 53 pages, each a CrmFootprintsWeekPagerFragment created from its
 * position, the adapter's cal_select and, when present, daysLists. Returning POSITION_NONE makes
 * the pager recreate its pages on notifyDataSetChanged, so values passed to the setters reach
 * pages only after that call.
 */
package com.id10000.frame.ui.calender.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 足迹日历的ViewPager适配器，每页返回一个CrmFootprintsWeekPagerFragment
 */
public class CrmFootprintsWeekPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Starts at the current time and is handed to every page created.
	 */
	private Calendar cal_select = Calendar.getInstance();
	/**
	 * May be null, in which case pages are created through the factory without a day list.
	 */
	private ArrayList<Integer> daysLists;
	public CrmFootprintsWeekPagerAdapter(FragmentManager fm,ArrayList<Integer> daysLists) {
		super(fm);
		this.daysLists = daysLists;
	}

	@Override
	public int getCount() {
		// Fixed page count; positions run from 0 to 52.
		return 53;
	}

	@Override
	public Fragment getItem(int position) {
		if (this.daysLists != null) {
			return CrmFootprintsWeekPagerFragment.create(position, cal_select,this.daysLists);
		} else {
			return CrmFootprintsWeekPagerFragment.create(position, cal_select);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every existing page as stale so the pager recreates it with the current values.
		return POSITION_NONE;
	}

	public Calendar getCal_select() {
		return cal_select;
	}

	public void setCal_select(Calendar cal_select) {
		this.cal_select = cal_select;
	}

	public ArrayList<Integer> getDaysLists() {
		return daysLists;
	}

	public void setDaysLists(ArrayList<Integer> daysLists) {
		this.daysLists = daysLists;
	}

}
