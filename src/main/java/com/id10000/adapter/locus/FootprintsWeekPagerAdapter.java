/*
 * Pages through weeks in a ViewPager, building a FootprintsWeekPagerFragment for each position
 * from the page index and the current cal_select.
 */
package com.id10000.adapter.locus;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Calendar;

public class FootprintsWeekPagerAdapter extends
        FragmentStatePagerAdapter {
    private Calendar cal_select = Calendar.getInstance();

    public FootprintsWeekPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        FootprintsWeekPagerFragment fragment = FootprintsWeekPagerFragment
                .create(position, cal_select);
        return fragment;
    }

    public Calendar getCal_select() {
        return cal_select;
    }

    public void setCal_select(Calendar cal_select) {
        // Pages that already exist keep the time they were built with; only pages built later see
        // the new value.
        this.cal_select = cal_select;
    }

    @Override
    public int getCount() {
        // The page count is fixed at 53 whatever cal_select holds.
        return 53;
    }

}
