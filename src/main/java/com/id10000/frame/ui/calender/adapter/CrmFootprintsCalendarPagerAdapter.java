/*
 * Supplies the month pager with one CrmFootprintsCalendarPagerFragment per month, built from its
 * position, the selected date and, when set, the days list.
 */
package com.id10000.frame.ui.calender.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.id10000.frame.common.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 日历表格的PagerAdapter
 */
public class CrmFootprintsCalendarPagerAdapter extends FragmentStatePagerAdapter {
    private Calendar cal_select = Calendar.getInstance(); // 选中的日期
    private ArrayList<Integer> daysLists;

    public CrmFootprintsCalendarPagerAdapter(FragmentManager fm, ArrayList<Integer> daysLists) {
        super(fm);
        this.daysLists = daysLists;
    }

    @Override
    public Fragment getItem(int position) {
        return daysLists != null ? CrmFootprintsCalendarPagerFragment
                .create(position, cal_select, daysLists) : CrmFootprintsCalendarPagerFragment
                .create(position, cal_select);
    }

    @Override
    public int getCount() {
        // Example: if getMinYear() were 2000 and getMaxYear() 2050, there are 50 × 12 = 600 pages,
        // at positions 0 to 599. The max year itself gets no pages.
        int count = DateTimeUtils.getMaxYear() - DateTimeUtils.getMinYear();// 总年数

        return count * 12;// 12个月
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
        // CalendarManager.setDaysLists calls notifyDataSetChanged again after this.
        notifyDataSetChanged();
    }
}
