/*
 * Shows a user's attendance records below a month calendar that pages one month at a time.
 * onCreate runs init, initView, initDate and initListener in that order, because initDate needs
 * the pager and list views that initView looks up. The pager position counts months from January
 * of DateTimeUtils.getMinYear(). updateShowDate turns that position into the year and month
 * labels, both at start-up and on each page change. updateList stamps a display date and time onto
 * the given entities and hands them to the list adapter. openComplete and freshComplete show and
 * hide the refresh progress bar.
 */
package com.id10000.ui.attendance;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.adapter.AttendanceRecordListAdapter;
import com.id10000.adapter.attendance.CalendarPagerAdapter;
import com.id10000.frame.common.DateTimeUtils;
import com.id10000.frame.common.DateUtil;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.attendance.entity.AttendanceRecordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤记录
 */
public class AttendanceRecordActivity extends BaseActivity {
	private TextView monthTv, yearTv;// 显示的月份
	private ViewPager mViewPager;// 自定义日历
	private CalendarPagerAdapter calendarPagerAdapter;
	private float density;// 屏幕密度
	private LinearLayout contentLayout;
	private String uid;
	private ListView lv_list;
	private List<AttendanceRecordEntity> list;
	private AttendanceRecordListAdapter adapter;
	private String oidDate = "";
	private boolean isFirst = true;
	private ProgressBar fresh_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both are assigned before super.onCreate, so they are already set while the base class's
		// onCreate runs.
		this.activity = this;
		this.layoutId = R.layout.activity_attendance_record;
		super.onCreate(savedInstanceState);
		init();
		initView();
		initDate();
		initListener();

	}

	private void init() {
		uid = getIntent().getStringExtra("uid");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
	}

	private void initView() {
		// 顶部标题设置
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.attendance_record);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.GONE);
		// 日历区
		monthTv = (TextView) findViewById(R.id.show_month_view);
		yearTv = (TextView) findViewById(R.id.show_year_view);
		contentLayout = (LinearLayout) findViewById(R.id.contentPager);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		fresh_progress = (ProgressBar) findViewById(R.id.fresh_progress);
		mViewPager.setId(R.id.attendancerecord_viewpager);
		lv_list = (ListView) findViewById(R.id.lv_list);
	}

	private void initDate() {
		calendarPagerAdapter = new CalendarPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(calendarPagerAdapter);
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		// The header is filled in directly here rather than left to PageChangeListener, so today's
		// month shows from the start.
		mViewPager.setCurrentItem(DateTimeUtils.getTodayMonthIndex());
		updateShowDate(DateTimeUtils.getTodayMonthIndex());

		list = new ArrayList<AttendanceRecordEntity>();
		adapter = new AttendanceRecordListAdapter(list, this);
		lv_list.setAdapter(adapter);
	}

	public void getDate(long times) {
	}

	private void initListener() {
	}

	/**
	 * 更新显示的日期
	 * 
	 * @param position
	 */
	private void updateShowDate(int position) {
		// Position counts months from January of the minimum year. For example, position 14 gives
		// year getMinYear() + 1 and month 14 % 12 + 1 = 3.
		yearTv.setText((DateTimeUtils.getMinYear() + position / 12) + "年");

		int month = position % 12 + 1;
		monthTv.setText(month + "月");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Entities are changed in place. Each record is compared only with the one before it, so the
	 * list must be grouped by day; if two runs of the same day are split by another day, that day
	 * gets a second header. Records that do not start a day keep whatever date they already held.
	 */
	public void updateList(List<AttendanceRecordEntity> list) {
		oidDate = "";
		for (AttendanceRecordEntity catReportEntity : list) {
			// create_time is in seconds, and appending three zeros turns it into milliseconds,
			// e.g. 1500000000 becomes 1500000000000. A non-numeric value makes Long.valueOf throw
			// NumberFormatException.
			long createTime = Long.valueOf(catReportEntity.getCreate_time() + "000");
			String date = DateUtil.longToString("yyyy-MM-dd", createTime);
			String time = DateUtil.longToString("HH:mm", createTime);
			// Only the first record of each new day gets a date, so the list can show one header
			// per day. oidDate is cleared at the start of each call, so the first record of a new
			// list always gets a header.
			if (!oidDate.equals(date)) {
				catReportEntity.setDate(date);
				oidDate = date;
			}
			catReportEntity.setTime(time);
		}
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void leftClick() {
		finish();
	}

	public void openComplete() {
		fresh_progress.setVisibility(View.VISIBLE);
	}

	public void freshComplete() {
		// INVISIBLE keeps the bar's space in the layout, so the views below do not shift when it
		// hides.
		fresh_progress.setVisibility(View.INVISIBLE);
	}

	class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			updateShowDate(position);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}
}
