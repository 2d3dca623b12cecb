/*
 * Drives a calendar with two pagers, a week pager shown at first and a month pager shown after
 * switching, plus year and month labels and previous/next month buttons. The constructor takes the
 * activity's FragmentManager. setCalenderView must run next, since it finds the views and builds
 * both adapters, and setDaysLists only works after that. cal_select is the shared selected date,
 * passed to both pager adapters and to the per-page selection adapters that other code puts in
 * mapWeek and mapMonth. week_of_month holds the mode: 0 for week view, 1 for month view.
 */
package com.id10000.frame.ui.calender;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.DateTimeUtils;
import com.id10000.frame.ui.calender.adapter.CrmFootprintsCalendarPagerAdapter;
import com.id10000.frame.ui.calender.adapter.CrmFootprintsCalendarPagerFragment;
import com.id10000.frame.ui.calender.adapter.CrmFootprintsCalendarSelectionAdapter;
import com.id10000.frame.ui.calender.adapter.CrmFootprintsWeekPagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class CalendarManager implements View.OnClickListener {
    /**
     * Handed to both pager adapters. It is still null when initState builds them unless it was set
     * earlier, and a null list makes the month adapter create pages without it.
     */
    private ArrayList<Integer> daysLists;
    private LinearLayout ll_month_left;
    private LinearLayout ll_month_right;
    private ImageView bt_switching;
    private TextView yearTv;
    private TextView monthTv;

    // 选中的日期
    private Calendar cal_select;
    private ViewPager viewpager_week;
    private ViewPager mViewPager;
    private CrmFootprintsCalendarPagerAdapter calendarPagerAdapter;
    private CrmFootprintsWeekPagerAdapter weekPagerAdapter;
    private FragmentActivity calendarActivity;
    private FragmentManager fragmentManager;

    public ArrayList<Integer> getDaysLists() {
        return daysLists;
    }

    /**
     * Must be called after setCalenderView, because both adapters are created there and would be
     * null before.
     */
    public void setDaysLists(ArrayList<Integer> daysLists) {
        this.daysLists = daysLists;
        calendarPagerAdapter.setDaysLists(daysLists);
        calendarPagerAdapter.notifyDataSetChanged();
        weekPagerAdapter.setDaysLists(daysLists);
        weekPagerAdapter.notifyDataSetChanged();
    }

    public Calendar getCal_select() {
        return cal_select;
    }

    public void setCal_select(Calendar cal_select) {
        this.cal_select = cal_select;
    }

    public CalendarManager(FragmentActivity calendarActivity) {
        this.calendarActivity = calendarActivity;
        // Shared by both pager adapters created in initState.
        fragmentManager = this.calendarActivity.getSupportFragmentManager();
    }

    public void setCalenderView(View view) {

        yearTv = (TextView) view.findViewById(R.id.tv_year);
        monthTv = (TextView) view.findViewById(R.id.tv_month);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewpager_week = (ViewPager) view.findViewById(R.id.viewpager_week);
        // 移动月份
        ll_month_left = (LinearLayout) view.findViewById(R.id.ll_month_left);
        ll_month_right = (LinearLayout) view.findViewById(R.id.ll_month_right);
        // 切换日历
        bt_switching = (ImageView) view.findViewById(R.id.bt_switching);
        ll_month_left.setOnClickListener(this);
        ll_month_right.setOnClickListener(this);
        bt_switching.setOnClickListener(this);
        // Runs last because it uses the pagers and arrow layouts found above.
        initState();
    }

    private void initState() {
        // Every call to setCalenderView resets the selection to the current moment.
        cal_select = Calendar.getInstance();
        // 初始化日历列表（即显示的表格）
        calendarPagerAdapter = new CrmFootprintsCalendarPagerAdapter(fragmentManager, daysLists);
        mViewPager.setAdapter(calendarPagerAdapter);
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        // The month index is decoded by updateShowDate as year getMinYear() + index/12 and month
        // index%12 + 1.
        mViewPager.setCurrentItem(DateTimeUtils.getTodayMonthIndex());
        updateShowDate(DateTimeUtils.getTodayMonthIndex());

        // 初始化当周数据
        weekPagerAdapter = new CrmFootprintsWeekPagerAdapter(fragmentManager, daysLists);
        viewpager_week.setAdapter(weekPagerAdapter);
        viewpager_week.setOnPageChangeListener(new WeekPageChangeListener());
        // The week pager index is treated as a week-of-year number here and in updateShowDate2.
        viewpager_week.setCurrentItem(DateTimeUtils.getTodayWeek());
        // The layout starts in week mode, matching the initial week_of_month of 0.
        mViewPager.setVisibility(View.GONE);
        ll_month_left.setVisibility(View.GONE);
        ll_month_right.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.ll_month_left:
                // 切换前一个月
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;
            case R.id.ll_month_right:
                // 切换后一个月
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
            case R.id.bt_switching:
                // 切换日历
                switchCalendar();
                break;
            default:
                break;
        }
    }

    /**
     * Moves by i pages relative to the current month page, not to an absolute index.
     */
    public void setCurrentItem(int i) {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + i);
    }

    /**
     * 0 means week view and 1 means month view. switchCalendar toggles it, and getWeek_of_month
     * exposes it.
     */
    private int week_of_month;

    /**
     * 切换日历
     */
    public void switchCalendar() {
        if (week_of_month == 0) {
            week_of_month = 1;
            bt_switching.setImageResource(R.drawable.calendar_switching_close);
            mViewPager.setVisibility(View.VISIBLE);
            viewpager_week.setVisibility(View.GONE);
            // 刷新日历所有数据
            int current_index = DateTimeUtils.getTodayMonthIndexByCalendar(cal_select);
            mViewPager.setCurrentItem(current_index);
            updateShowDate(current_index);
            calendarPagerAdapter.setCal_select(cal_select);
            calendarPagerAdapter.notifyDataSetChanged();
            // Set by isUpdate(). The current, previous and next month pages are refreshed once,
            // then the flag is cleared. The previous page is refreshed only when its index is
            // 0 or above.
            if (isUpdateMonth) {
                CrmFootprintsCalendarPagerFragment fragment_current = (CrmFootprintsCalendarPagerFragment) calendarPagerAdapter.instantiateItem(mViewPager, current_index);
                fragment_current.update();
                if ((current_index - 1) >= 0) {
                    CrmFootprintsCalendarPagerFragment fragment_prev = (CrmFootprintsCalendarPagerFragment) calendarPagerAdapter.instantiateItem(mViewPager, current_index - 1);
                    fragment_prev.update();
                }
                CrmFootprintsCalendarPagerFragment fragment_next = (CrmFootprintsCalendarPagerFragment) calendarPagerAdapter.instantiateItem(mViewPager, current_index + 1);
                fragment_next.update();
                isUpdateMonth = false;
            }
            // Only pages whose selection adapter was put into mapMonth under this pager position
            // get the new selection.
            if (getAdapterMonth(mViewPager.getCurrentItem()) != null) {
                getAdapterMonth(mViewPager.getCurrentItem()).setCal_select(cal_select);
                getAdapterMonth(mViewPager.getCurrentItem()).notifyDataSetChanged();
            }
            ll_month_left.setVisibility(View.VISIBLE);
            ll_month_right.setVisibility(View.VISIBLE);
        } else {
            bt_switching.setImageResource(R.drawable.calendar_switching_open);
            week_of_month = 0;
            mViewPager.setVisibility(View.GONE);
            viewpager_week.setVisibility(View.VISIBLE);
            // The week index comes from a copy of cal_select moved back one day. With the lenient
            // default Calendar, a selection on March 1 sets day 0, which becomes the last day of
            // February, so that day's week number is used.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(cal_select.getTimeInMillis());
            cal.set(Calendar.DAY_OF_MONTH, cal_select.get(Calendar.DAY_OF_MONTH) - 1);
            viewpager_week.setCurrentItem(cal.get(Calendar.WEEK_OF_YEAR));
            // The label uses the same shifted week number as the pager.
            updateShowDate2(cal.get(Calendar.WEEK_OF_YEAR));
            weekPagerAdapter.setCal_select(cal_select);
            if (getAdapterWeek(viewpager_week.getCurrentItem()) != null) {
                // The week adapter gets the unshifted cal_select, as the pager adapter did.
                getAdapterWeek(viewpager_week.getCurrentItem()).setCal_select(cal_select);
                getAdapterWeek(viewpager_week.getCurrentItem()).notifyDataSetChanged();
            }
            ll_month_left.setVisibility(View.GONE);
            ll_month_right.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes only the month page that holds cal_select.
     * FragmentStatePagerAdapter.instantiateItem returns that page's existing fragment or creates
     * one.
     */
    public void updateView() {
        CrmFootprintsCalendarPagerFragment fragment_current = (CrmFootprintsCalendarPagerFragment) calendarPagerAdapter.instantiateItem(mViewPager, DateTimeUtils.getTodayMonthIndexByCalendar(cal_select));
        fragment_current.update();
    }

    /**
     * Set by isUpdate and read by the next switch to month view, which clears it after refreshing
     * the pages.
     */
    public boolean isUpdateMonth = false;

    public void isUpdate() {
        isUpdateMonth = true;
    }

    /**
     * Example: if getMinYear() returned 2000, position 14 gives year 2000 + 1 = 2001 and month 14
     * % 12 + 1 = 3, shown as 2001年 and 3月.
     */
    private void updateShowDate(int position) {
        int year = DateTimeUtils.getMinYear() + (position / 12);
        yearTv.setText(year + "年");
        int month = (position % 12) + 1;
        monthTv.setText(month + "月");
    }

    /**
     * 更新显示日期
     *
     * @param position viewpage索引值
     */
    private void updateShowDate2(int position) {
        // Takes today's date moved to week number position and shows that week's month. The year
        // label is left unchanged.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.WEEK_OF_YEAR, position);
        // On the selected week, the selected date itself decides the month, so a week that spans
        // two months is labelled with the selected day's month.
        if (position == cal_select.get(Calendar.WEEK_OF_YEAR)) {
            cal.setTimeInMillis(cal_select.getTimeInMillis());
        }
        monthTv.setText(cal.get(Calendar.MONTH) + 1 + "月");
    }

    /**
     * Relabels the month whenever the week pager settles on a new page.
     */
    class WeekPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            updateShowDate2(position);
        }
    }

    class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            updateShowDate(position);
        }
    }

    /**
     * Both maps are keyed by pager position and filled from outside. The getters below return null
     * for pages that were never registered.
     */
    public Map<Integer, CrmFootprintsCalendarSelectionAdapter> mapWeek = new HashMap<>();

    public Map<Integer, CrmFootprintsCalendarSelectionAdapter> mapMonth = new HashMap<>();

    public CrmFootprintsCalendarSelectionAdapter getAdapterWeek(int i) {
        return mapWeek.get(i);
    }

    public CrmFootprintsCalendarSelectionAdapter getAdapterMonth(int i) {
        return mapMonth.get(i);
    }

    public int getWeek_of_month() {
        return week_of_month;
    }
}
