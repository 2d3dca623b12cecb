/*
 * Lists one employee's visit records for a selected day, under a week and month calendar run by
 * CalendarManager. The employee id, company id, time in seconds, view value and an optional
 * Calendar come from intent extras. Every date change from the calendar goes through
 * setCal_select, which updates times and calls initHttp. initHttp clears the list, shows the
 * loading placeholder and starts CrmHttp.getVisitList with this activity. The public
 * setVisitRecordList and setDaysList replace the shown records and the marked calendar days, and
 * the placeholder views switch between loading, empty, failed and finished.
 */
package com.id10000.ui.crm.visite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.crm.visitrecord.CrmMyVisitRecordListAdapter;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.calender.CalendarInterface;
import com.id10000.frame.ui.calender.CalendarManager;
import com.id10000.frame.ui.calender.adapter.CrmFootprintsCalendarSelectionAdapter;
import com.id10000.frame.ui.placeholder.PlaceHolder;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.frame.ui.popu.DefinePopu;
import com.id10000.http.CrmHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.entity.VisitRecordEntity;
import com.id10000.ui.crm.reminder.CrmReminderActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 员工拜访记录列表
 */
@SuppressLint("UseSparseArrays")
public class CrmVisitRecordStaffActivity extends BaseActivity implements View.OnClickListener, CalendarInterface {
	private LinearLayout top_leftLy;
	private LinearLayout top_rightLy;
	private ListView lv_visit_record_myself;
	private TextView tv_name;
	private TextView tv_branch;

	private View view_lodding;// loadding界面
	private View view_nullcontent;// nullcontent界面
	private View view_failloading;// failloading界面

	// 我的拜访记录集合
	private List<VisitRecordEntity> myVisitRecordList;
	private CrmMyVisitRecordListAdapter myRecordAdapter;

	/**
	 * uid, coid, times and view are sent unchanged with every getVisitList request.
	 */
	private String uid = "";
	private String coid = "";

	/**
	 * Selected date in seconds since the epoch; setCal_select overwrites it on each calendar
	 * change.
	 */
	private long times;
	private int view;
	private String name = "";
	private String branch;
	// 日历管理类
	private CalendarManager calendarManager;
	// 日历对象
	private Calendar cal_select;
	private boolean isFirst = true;
	// 有记录的集合
	private List<Integer> daysList = new ArrayList<Integer>();
	/**
	 * Set from the times argument of setDaysList and returned to the calendar through
	 * getCalendarWeek.
	 */
	public Calendar calendarWeek = Calendar.getInstance();

	// 记录跟随框
	private PopupWindow popWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_crm_visit_record_staff;
		super.onCreate(savedInstanceState);
		init();
		initView();
		addListener();
		initData();
		initHttp();
	}

	private void init() {
		// The intent must carry an extras bundle, because getExtras() is dereferenced directly.
		uid = getIntent().getExtras().getString("uid");
		coid = getIntent().getExtras().getString("coid");
		times = getIntent().getExtras().getLong("times");
		view = getIntent().getExtras().getInt("view");
		// Optional; initData falls back to the current date when it is absent.
		cal_select = (Calendar) getIntent().getExtras().getSerializable("calendar");
		name = getIntent().getExtras().getString("name");
		branch = getIntent().getExtras().getString("branch");

	}

	private void initView() {
		top_leftLy = (LinearLayout) findViewById(R.id.top_leftLy);
		top_rightLy = (LinearLayout) findViewById(R.id.top_rightLy);
		lv_visit_record_myself = (ListView) findViewById(R.id.lv_visit_record_myself);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_branch = (TextView) findViewById(R.id.tv_branch);
		view_lodding = findViewById(R.id.view_lodding);
		view_nullcontent = findViewById(R.id.view_nullcontent);
		view_failloading = findViewById(R.id.view_failloading);

		View calendarView = findViewById(R.id.layout_calender);

		// The manager gets this activity as its CalendarInterface. It must exist before initData,
		// which calls switchCalendar and setCal_select.
		calendarManager = new CalendarManager(this);
		calendarManager.setCalenderView(calendarView);

		// The adapter shares this list object, so every change below mutates it in place and then
		// notifies.
		myVisitRecordList = new ArrayList<VisitRecordEntity>();
		myRecordAdapter = new CrmMyVisitRecordListAdapter(myVisitRecordList, this);
		lv_visit_record_myself.setAdapter(myRecordAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void addListener() {
		top_leftLy.setOnClickListener(this);
		top_rightLy.setOnClickListener(this);
	}

	/**
	 * 删除某条拜访记录
	 * 
	 * @param position 索引位置
	 */
	public void removeRecord(int position) {

		// position must be a valid index, or remove throws IndexOutOfBoundsException.
		myVisitRecordList.remove(position);
		myRecordAdapter.notifyDataSetChanged();
		UIUtil.toastByText("删除记录成功！", Toast.LENGTH_SHORT);

		// The empty placeholder is shown right away, but initHttp below switches to loading and
		// refetches both the list and the calendar data.
		if (myVisitRecordList.size() == 0) {
			nullContent();
		}

		calendarManager.updateView();
		initHttp();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (cal_select == null) {
			cal_select = Calendar.getInstance();
		} else {
			// The times extra overrides the time carried by the Calendar extra: 1500000000 s
			// becomes 1500000000000 ms, and setCal_select then reads back the same seconds.
			cal_select.setTimeInMillis(Long.valueOf(times) * 1000);
			calendarManager.switchCalendar();
			setCal_select(cal_select, true);
		}

		tv_name.setText(name);
		tv_branch.setText("" + branch);
	}

	/**
	 * 网络数据请求
	 */
	private void initHttp() {
		// The order is stop, clear, notify, then loading, so rows from the previous date never
		// show while the new request runs.
		stopHttpHandler();
		myVisitRecordList.clear();
		myRecordAdapter.notifyDataSetChanged();
		loaddingData();
		addHttpHandler(CrmHttp.getInstance().getVisitList(uid, coid, times, view, this));
	}

	/**
	 * 结果返回
	 * 
	 * @param list
	 */
	public void setVisitRecordList(List<VisitRecordEntity> list) {
		// A null list and an empty list are treated the same and show the null-content view.
		if (list != null && list.size() > 0) {
			myVisitRecordList.clear();
			myVisitRecordList.addAll(list);
			myRecordAdapter.notifyDataSetChanged();
			loadFinished();
		} else {
			myVisitRecordList.clear();
			myRecordAdapter.notifyDataSetChanged();
			nullContent();
		}
	}

	/**
	 * 设置有拜访记录的日子
	 * 
	 * @param daysList
	 */
	public void setDaysList(ArrayList<Integer> daysList, long times) {
		// times is in seconds; multiplying by 1000 gives the milliseconds Calendar expects.
		calendarWeek.setTimeInMillis(times * 1000);

		// A null list keeps the previously marked days, while calendarWeek is still updated.
		if (daysList != null) {
			this.daysList.clear();
			this.daysList.addAll(daysList);
			calendarManager.setDaysLists(daysList);
		}
	}

	public void loaddingData() {
		PlaceHolder.loaddingData(view_lodding, view_nullcontent, view_failloading);
	}

	public void nullContent() {
		// The backing list is cleared without notifying the adapter; the placeholder covers the
		// list view.
		myVisitRecordList.clear();
		PlaceHolder.nullContent(view_lodding, view_nullcontent, view_failloading);
	}

	public void loadFailed() {
		myVisitRecordList.clear();
		PlaceHolder.loadFailed(view_lodding, view_nullcontent, view_failloading);
	}

	public void loadFinished() {
		PlaceHolder.loadFinished(view_lodding, view_nullcontent, view_failloading);
	}

	/**
	 * 给日历回调的接口，日历每次发生变化更新数据
	 */
	@Override
	public void setCal_select(Calendar cal_select, boolean update) {
		// Integer division drops milliseconds: 1500000000123 ms gives 1500000000 s.
		times = cal_select.getTimeInMillis() / 1000;
		this.cal_select = cal_select;
		calendarManager.setCal_select(cal_select);
		initHttp();

		// switchCalendar is called only when the manager reports week-of-month 1 after the new
		// date was set.
		if (calendarManager.getWeek_of_month() == 1) {
			calendarManager.switchCalendar();
		}
	}

	@Override
	protected void onDestroy() {
		if (myRecordAdapter != null) {
			// Stops any voice playback started from the list before the activity goes away.
			myRecordAdapter.releaseMediaPlay();
		}
		if (myVisitRecordList != null) {
			myVisitRecordList.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_leftLy:
				// Back releases playback before finishing, just like the home action in the popup
				// menu.
				if (myRecordAdapter != null) {
					myRecordAdapter.releaseMediaPlay();
				}
				finish();
				break;
			case R.id.top_rightLy:
				createDefinePop(v);
				break;
			default:
				break;
		}
	}

	/**
	 * 创建自定义 拜访提醒框
	 * 
	 */
	private void createDefinePop(View v) {
		final DefinePopu definePopu = new DefinePopu(activity, R.layout.popu_contentview);
		ActionItem action1 = new ActionItem(activity, "首页", R.drawable.crm_home, 1);
		ActionItem action2 = new ActionItem(activity, "提醒", R.drawable.crm_reminder_colock, 2);
		definePopu.addAction(action1);
		definePopu.addAction(action2);
		definePopu.setMarginAddition(DensityUtil.dip2px(activity, 5));
		definePopu.setAnimationStyle(R.style.popupwindow_fade);
		definePopu.show(v);

		definePopu.setItemOnClickListener(new DefinePopu.OnPopuItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				if (item != null) {
					switch (item.getId()) {
						case 1:
							if (myRecordAdapter != null) {
								myRecordAdapter.releaseMediaPlay();
							}
							Intent intent1 = new Intent(activity, CrmMainActivity.class);
							activity.startActivity(intent1);
							finish();
							break;
						case 2:
							startActivity(new Intent(activity, CrmReminderActivity.class));
							break;

						default:
							break;
					}

					definePopu.dismiss();
				}
			}
		});
	}

	@Override
	public void setAdapterWeek(CrmFootprintsCalendarSelectionAdapter adapterWeek, int i) {
		// Adapters are stored in the manager's maps by index, so registering the same index again
		// replaces the earlier adapter.
		calendarManager.mapWeek.put(i, adapterWeek);
	}

	@Override
	public void setAdapterMonth(CrmFootprintsCalendarSelectionAdapter adapterMonth, int i) {
		calendarManager.mapMonth.put(i, adapterMonth);
	}

	@Override
	public Calendar getCal_select() {
		// Returns the manager's calendar rather than the cal_select field; setCal_select keeps the
		// two in step.
		return calendarManager.getCal_select();
	}

	public String getUid() {
		return uid;
	}

	public String getCoid() {
		return coid;
	}

	public int getView() {
		return view;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	@Override
	public Calendar getCalendarWeek() {
		return this.calendarWeek;
	}
}
