/*
 * Pages through months in a ViewPager, building a FootprintsCalendarPagerFragment for each
 * position from the page index and the current cal_select.
 */
package com.id10000.adapter.locus;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.id10000.frame.common.DateTimeUtils;

import java.util.Calendar;

public class FootprintsCalendarPagerAdapter extends FragmentStatePagerAdapter {
    private Calendar cal_select = Calendar.getInstance();

    public FootprintsCalendarPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        FootprintsCalendarPagerFragment fragment = FootprintsCalendarPagerFragment
                .create(position, cal_select);
        return fragment;
    }

    public Calendar getCal_select() {
        return cal_select;
    }

    public void setCal_select(Calendar cal_select) {
        // create copies the time into each fragment's arguments, so a new value reaches only pages
        // built after this call.
        this.cal_select = cal_select;
    }

    @Override
    public int getCount() {
        // One page per month across the year span; for example, a max year 2 above the min year
        // gives 24 pages.
        int year = DateTimeUtils.getMaxYear() - DateTimeUtils.getMinYear();
        return year * 12;
    }

}
