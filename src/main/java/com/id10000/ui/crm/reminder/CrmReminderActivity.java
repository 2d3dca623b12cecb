/*
 * Shows a reminder screen where five tab headers select pages of an IndexViewPager, each page a
 * BasePager that is loaded the first time it is selected. Header clicks restyle the headers and
 * set the pager's item. The page-change listener then records the current pager in basePager and
 * loads it once. A calendar view handled by CalendarManager feeds picked dates back through
 * setCal_select, which reloads only the current page for that time. Pagers are given this activity
 * as their count listener, and updateCount turns counts into header badges that onActivityResult
 * decrements when an opened reminder returns with fresh set.
 */
package com.id10000.ui.crm.reminder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.ui.IndexViewPager;
import com.id10000.frame.ui.calender.CalendarInterface;
import com.id10000.frame.ui.calender.CalendarManager;
import com.id10000.frame.ui.calender.adapter.CrmFootprintsCalendarSelectionAdapter;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.base.BasePager;
import com.id10000.ui.crm.entity.ReminderInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves both as the count listener handed to each pager and as the CalendarInterface whose
 * methods delegate to calendarManager.
 */
public class CrmReminderActivity extends BaseActivity implements OnCountListener, CalendarInterface {
    private IndexViewPager viewPager;

    private RelativeLayout rl_all_reminder;
    private RelativeLayout rl_task_reminder;
    private RelativeLayout rl_crash_reminder;
    private RelativeLayout rl_visit_reminder;
    private RelativeLayout rl_bargin_reminder;

    private TextView tv_count_task;
    private TextView tv_count_bargin;
    private TextView tv_count_crash;
    private TextView tv_count_visit;

    /**
     * Pagers in tab order; a page's index here must match the setCurrentItem index its header uses
     * in ReminderOnClickListener.
     */
    private List<BasePager> lists = new ArrayList<>();
    /**
     * The pager on screen now, kept current by onPageSelected; setCal_select reloads only this
     * one.
     */
    private BasePager basePager;
    /**
     * Last counts given to updateCount, kept so onActivityResult can decrement one and redraw the
     * badges without a new request.
     */
    private ReminderInfo.Count mCount;
    private CalendarManager calendarManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_crm_reminder;
        super.onCreate(savedInstanceState);
        // Both run after super.onCreate because they look up views of the layout, and initData
        // needs viewPager and rl_all_reminder, which initView assigns.
        initView();
        initData();
    }

    private void initView() {
        top_leftLy.setVisibility(View.VISIBLE);
        top_content.setText(R.string.remind);
        top_rightLy.setVisibility(View.VISIBLE);
        top_rightButton.setBackgroundResource(R.drawable.crm_home);
        viewPager = (IndexViewPager) findViewById(R.id.index_viewpager);
        viewPager.setScanScroll(false);

        // One listener serves all five headers and tells them apart by view id.
        ReminderOnClickListener onClickListener = new ReminderOnClickListener();
        rl_all_reminder = (RelativeLayout) findViewById(R.id.rl_all_reminder);
        rl_all_reminder.setOnClickListener(onClickListener);
        rl_task_reminder = (RelativeLayout) findViewById(R.id.rl_task_reminder);
        rl_task_reminder.setOnClickListener(onClickListener);
        rl_crash_reminder = (RelativeLayout) findViewById(R.id.rl_crash_reminder);
        rl_crash_reminder.setOnClickListener(onClickListener);
        rl_visit_reminder = (RelativeLayout) findViewById(R.id.rl_visit_reminder);
        rl_visit_reminder.setOnClickListener(onClickListener);
        rl_bargin_reminder = (RelativeLayout) findViewById(R.id.rl_bargin_reminder);
        rl_bargin_reminder.setOnClickListener(onClickListener);
        tv_count_task = (TextView) findViewById(R.id.tv_count_task);
        tv_count_crash = (TextView) findViewById(R.id.tv_count_crash);
        tv_count_bargin = (TextView) findViewById(R.id.tv_count_bargin);
        tv_count_visit = (TextView) findViewById(R.id.tv_count_visit);

        View calendarView = findViewById(R.id.layout_calender);
        calendarManager = new CalendarManager(CrmReminderActivity.this);
        // Binds the included calendar layout to the manager; setCal_select and getCal_select later
        // go through it.
        calendarManager.setCalenderView(calendarView);
    }

    private void initData() {
        // Clearing first keeps the list at exactly five pages if initData runs again.
        lists.clear();
        // The all-reminders page is held in basePager so it can be loaded directly at the end of
        // this method.
        basePager = new CrmAllReminderPager(CrmReminderActivity.this,"0");
        lists.add(basePager);
        lists.add(new CrmTaskReminderPager(CrmReminderActivity.this,"1"));
        lists.add(new CrmCashReminderPager(CrmReminderActivity.this,"2"));
        lists.add(new CrmVisitReminderPager(CrmReminderActivity.this,"3"));
        lists.add(new CrmBarginReminderPager(CrmReminderActivity.this,"4"));

        ViewPagerAdapter adapter = new ViewPagerAdapter(lists);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                basePager = lists.get(position);
                // A page loads only once through this path; isSuccessLoad stays true afterwards,
                // so returning to a page does not call initData again.
                if (!basePager.isSuccessLoad){
                    basePager.setCountListener(CrmReminderActivity.this);
                    basePager.initData();
                    basePager.isSuccessLoad = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Styles the all header as selected and asks for item 0.
        rl_all_reminder.performClick();

        // Item 0 is already current, so setCurrentItem(0) above does not raise onPageSelected. The
        // first page is therefore wired and loaded here, then flagged so a later selection does
        // not load it twice.
        basePager.setCountListener(CrmReminderActivity.this);
        basePager.initData();
        basePager.isSuccessLoad = true;
    }

    private class ReminderOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Every header is reset before the clicked one is highlighted, so exactly one shows as
            // selected.
            changeReminderState(rl_all_reminder,false);
            changeReminderState(rl_bargin_reminder,false);
            changeReminderState(rl_crash_reminder,false);
            changeReminderState(rl_visit_reminder,false);
            changeReminderState(rl_task_reminder,false);
            // The cast holds because this listener is set only on the five RelativeLayout headers.
            RelativeLayout reminderlayout = (RelativeLayout) v;
            changeReminderState(reminderlayout, true);


            // Only the item changes here; loading happens in onPageSelected, and only when the
            // item differs from the current one.
            switch (v.getId()) {
                case R.id.rl_all_reminder:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.rl_task_reminder:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.rl_crash_reminder:
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.rl_visit_reminder:
                    viewPager.setCurrentItem(3);
                    break;
                case R.id.rl_bargin_reminder:
                    viewPager.setCurrentItem(4);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setCal_select(Calendar cal_select, boolean update) {
        // The manager stores the picked day first; then only the page on screen gets its time in
        // milliseconds and reloads, and other pages keep theirs.
        calendarManager.setCal_select(cal_select);
        if (basePager != null){
            basePager.setTimeInMillis(cal_select.getTimeInMillis());
            basePager.initData();
        }
    }

    //改变提醒框的状态
    private void changeReminderState(RelativeLayout reminderlayout,boolean isChecked) {
        // Relies on the header layout order: child 0 is the label TextView and child 1 the
        // indicator view; a different order fails the cast.
        TextView childAt = (TextView) reminderlayout.getChildAt(0);
        View flag = reminderlayout.getChildAt(1);
        if (isChecked){
            childAt.setTextColor(getResources().getColor(R.color.tab_selected_color));
            flag.setVisibility(View.VISIBLE);
        }else{
            childAt.setTextColor(getResources().getColor(R.color.GRAY));
            flag.setVisibility(View.GONE);
        }

    }

    @Override
    protected void leftClick() {
        super.leftClick();
        // Back closes only this screen.
        finish();
    }

    @Override
    protected void rightClick() {
        super.rightClick();
        // The home button opens CrmMainActivity and finishes this screen so it does not stay on
        // the back stack.
        startActivity(new Intent(activity, CrmMainActivity.class));
        finish();
    }

    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * Holds the activity's lists object itself, so adapter positions are the same indices that
         * onPageSelected reads from lists.
         */
        private List<BasePager> pages;

        public ViewPagerAdapter(List<BasePager> lists) {
            pages = lists;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the page's root view; the BasePager object stays in the list with its
            // fields intact.
            container.removeView(pages.get(position).getRootView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The root view is both added to the container and returned as the page key, which is
            // why isViewFromObject compares by identity.
            container.addView(pages.get(position).getRootView(), 0);
            return pages.get(position).getRootView();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    @Override
    public void updateCount(ReminderInfo.Count count) {
        // Stored even when null, which later makes onActivityResult skip its decrement.
        mCount = count;
        // A null count leaves the badges as they were.
        if (count != null) {
            int contract_count = count.contract_count;
            // A badge appears only for a non-zero count, e.g. contract_count 3 shows "3" on the
            // bargin header while 0 hides it. The all header has no badge.
            if (contract_count != 0) {
                tv_count_bargin.setVisibility(View.VISIBLE);
                tv_count_bargin.setText(contract_count + "");
            } else {
                tv_count_bargin.setVisibility(View.GONE);
            }
            // plan_count feeds the badge on the crash header, which selects the cash page at index
            // 2.
            int plan_count = count.plan_count;
            if (plan_count != 0) {
                tv_count_crash.setVisibility(View.VISIBLE);
                tv_count_crash.setText(plan_count + "");
            } else {
                tv_count_crash.setVisibility(View.GONE);
            }
            int task_count = count.task_count;
            if (task_count != 0) {
                tv_count_task.setVisibility(View.VISIBLE);
                tv_count_task.setText(task_count + "");
            } else {
                tv_count_task.setVisibility(View.GONE);
            }
            int visit_count = count.visit_count;
            if (visit_count != 0) {
                tv_count_visit.setVisibility(View.VISIBLE);
                tv_count_visit.setText(visit_count + "");
            } else {
                tv_count_visit.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 200 with RESULT_OK are expected to carry an Intent holding the
        // fresh, url and type extras.
        if (resultCode == RESULT_OK && requestCode == 200) {
            boolean isfresh = data.getBooleanExtra("fresh", false);
            if (isfresh) {

                String url = data.getStringExtra("url");
                // Every pager receives the url, not only the one on screen.
                for (BasePager page : lists) {
                    page.addHadReadMsg(url);
                }
                String type = data.getStringExtra("type");
                // Counts are adjusted locally instead of fetched again, each floored at zero. E.g.
                // type "plan" with plan_count 1 becomes 0, and updateCount then hides the crash
                // badge. An unknown type changes no count, but the badges are still redrawn.
                if (mCount != null) {
                    if ("task".equals(type) && mCount.task_count > 0) {
                        mCount.task_count--;
                    }
                    if ("plan".equals(type) && mCount.plan_count > 0) {
                        mCount.plan_count--;
                    }
                    if ("visit".equals(type) && mCount.visit_count > 0) {
                        mCount.visit_count--;
                    }
                    if ("contract".equals(type) && mCount.contract_count > 0) {
                        mCount.contract_count--;
                    }
                    updateCount(mCount);
                }
            }
        }
    }

    @Override
    public void setAdapterWeek(CrmFootprintsCalendarSelectionAdapter adapterWeek, int position) {
        // Week and month adapters are stored in the manager's maps, keyed by the page position
        // passed in.
        calendarManager.mapWeek.put(position, adapterWeek);
    }

    @Override
    public Calendar getCal_select() {
        return calendarManager.getCal_select();
    }

    @Override
    public Calendar getCalendarWeek() {
        return null;
    }

    @Override
    public void setAdapterMonth(CrmFootprintsCalendarSelectionAdapter adapterMonth, int position) {
        calendarManager.mapMonth.put(position, adapterMonth);
    }

}
