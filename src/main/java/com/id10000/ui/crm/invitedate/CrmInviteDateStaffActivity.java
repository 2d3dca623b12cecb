/*
 * Lists one staff member's invitations for a selected day, above a calendar that CalendarManager
 * drives. Intent extras set the member, company, branch, view mode, starting time and optional
 * calendar. Each reload goes through initHttp: it cancels the pending request, empties the list,
 * shows the loading placeholder, and passes this activity to CrmHttp.getInviteList. Results come
 * back through the public setters: setOtherInviteList fills the list or shows the empty
 * placeholder, and setDaysList marks days on the calendar. Choosing a date calls setCal_select,
 * which turns the date into seconds in times and reloads; tapping a row opens the detail screen
 * with that entity.
 */
package com.id10000.ui.crm.invitedate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.crm.invitedate.CrmInviteDateListAdapter;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.calender.CalendarInterface;
import com.id10000.frame.ui.calender.CalendarManager;
import com.id10000.frame.ui.calender.adapter.CrmFootprintsCalendarSelectionAdapter;
import com.id10000.frame.ui.placeholder.PlaceHolder;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.frame.ui.popu.DefinePopu;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.http.CrmHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.entity.InviteDateEntity;
import com.id10000.ui.crm.reminder.CrmReminderActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 
 * 员工邀约界面
 *
 */
@SuppressLint("UseSparseArrays")
public class CrmInviteDateStaffActivity extends BaseActivity implements View.OnClickListener,CalendarInterface{

	/**
	 * Declared here and looked up again in initView, so clicks on the header reach this class's
	 * onClick.
	 */
	private LinearLayout top_leftLy;// 左侧控件
	private LinearLayout top_rightLy;// 右侧控件
	private String uid = "";
	private String coid = "";
	private String name = "";
	private ListView lv_invite_date_myself;
	private TextView tv_name;
	private TextView tv_branch;
	private View line;
	private CrmInviteDateListAdapter adapter;
	private List<InviteDateEntity> inviteDateList;
	private View view_lodding;
	private View view_nullcontent;
	private View view_failloading;
	/**
	 * Selected moment in whole seconds, sent with each request as a string; it starts from the
	 * intent and is replaced by each calendar selection.
	 */
	private long times;
	/**
	 * View mode taken from the intent and sent as a string with every request; this class never
	 * reads its meaning.
	 */
	private int view;
	private  Calendar cal_select;
	private boolean isFirst = true;
	private String branch;
	private List<Integer> daysList = new ArrayList<Integer>();
	private CalendarManager calendarManager;
	private long branchid;

	/**
	 * Week anchor that setDaysList moves to the time of the latest response and getCalendarWeek
	 * hands to the calendar code.
	 */
	public Calendar calendarWeek = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_crm_invite_date_staff;
		super.onCreate(savedInstanceState);
		init();
		initView();
		addListener();
		initData();
		initHttp();
	}
	
	private void init(){
		// getExtras() is called without a null check, so the launching intent must carry extras.
		// Missing keys give null strings and 0 for the long and int values.
		uid = getIntent().getExtras().getString("uid");
		coid = getIntent().getExtras().getString("coid");
		times = getIntent().getExtras().getLong("times");
		LogUtils.d("时间====="+times);
		view = getIntent().getExtras().getInt("view");
		cal_select =  (Calendar)getIntent().getExtras().getSerializable("calendar");
		name = getIntent().getExtras().getString("name");
		branch = getIntent().getExtras().getString("branch");
		branchid = getIntent().getExtras().getLong("branchid");
	}
	
	public String getUid(){
		return uid;
	}
	
	public String getCoid(){
		return coid;
	}
	

	private void initView() {
		top_leftLy = (LinearLayout) findViewById(R.id.top_leftLy);
		top_rightLy = (LinearLayout) findViewById(R.id.top_rightLy);
		lv_invite_date_myself= (ListView) findViewById(R.id.lv_invite_date_myself);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_branch = (TextView) findViewById(R.id.tv_branch);
		line = findViewById(R.id.line);
		line.setVisibility(View.GONE);
		
		//加载效果页面
		view_lodding = findViewById(R.id.view_lodding);
		view_nullcontent = findViewById(R.id.view_nullcontent);
		view_failloading = findViewById(R.id.view_failloading);
		//日历
		View calendarView = findViewById(R.id.layout_calender);
		calendarManager = new CalendarManager(this);
		calendarManager.setCalenderView(calendarView);
		
		inviteDateList = new ArrayList<InviteDateEntity>();
		adapter = new CrmInviteDateListAdapter(inviteDateList, this);
		lv_invite_date_myself.setAdapter(adapter);
	}
	
	private void addListener(){
		top_leftLy.setOnClickListener(this);
		top_rightLy.setOnClickListener(this);
		
		
		lv_invite_date_myself.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
				// pos indexes straight into inviteDateList, so the list must still match what the
				// adapter shows at the moment of the tap.
				InviteDateEntity dateEntity = inviteDateList.get(pos);				
				Intent intent = new Intent();
				intent.setClass(activity,CrmInviteDateDetailActivity.class);
				intent.putExtra("entity", dateEntity);
				activity.startActivity(intent);
			}
		});
	}
	
	/**
	 * 删除邀约信息
	 * @param position
	 */
	public void removeInviteDate(int position){
		// position must be a valid index, or remove throws. The list is rebuilt by initHttp at the
		// end anyway, so the local removal and the empty check only cover the time until the
		// reload answers.
		inviteDateList.remove(position);
		adapter.notifyDataSetChanged();
		UIUtil.toastByText("删除邀约成功",Toast.LENGTH_SHORT);
		if(inviteDateList.size()==0){
			line.setVisibility(View.GONE);
			nullContent();
		}
		calendarManager.updateView();
		initHttp();
		
	}
	
	
	private void initData(){
		/*
		* 获取最新日期
	    */ 
	    if(cal_select==null){
	    	// No calendar passed: start from now, but leave times as the intent gave it.
	    	// onCreate's initHttp then queries with that value.
	    	cal_select = Calendar.getInstance();
	    }else{
	    	// With a calendar passed, setCal_select already calls initHttp. onCreate's next
	    	// initHttp starts with stopHttpHandler and sends the same query again.
	    	calendarManager.switchCalendar();
			setCal_select(cal_select, true);
	    }
		tv_name.setText(name);
		tv_branch.setText(branch);
	}
	
	
	/**发起请求**/
	private void initHttp(){
		// The pending request is stopped before the list is cleared, so a slower earlier response
		// can't refill it after this reload begins.
		stopHttpHandler();
		inviteDateList.clear();
		adapter.notifyDataSetChanged();
		line.setVisibility(View.GONE);
		loaddingData();
		// Every request carries uid, coid, view, times and branchid as they stand at call time.
		// Changing any of them needs a new initHttp to take effect.
		addHttpHandler(CrmHttp.getInstance().getInviteList(uid,coid,view+"",times+"",branchid, this,true));
	}
	
	
	/**设置邀约信息**/
	public void setOtherInviteList(List<InviteDateEntity> list){
		// A non-empty list replaces the current rows and shows the divider; a null or empty list
		// clears the rows and switches to the empty placeholder.
		if(list!=null && list.size()>0){
			loadFinished();
			inviteDateList.clear();
			inviteDateList.addAll(list);
			adapter.notifyDataSetChanged();
			line.setVisibility(View.VISIBLE);
		}else{
			inviteDateList.clear();
			adapter.notifyDataSetChanged();
			line.setVisibility(View.GONE);
			nullContent();
		}
	}
	
	
	public void setDaysList(ArrayList<Integer> daysList,String times){
		// times is a string of seconds, so e.g. "1700000000" sets calendarWeek to 1700000000000
		// ms. A null daysList still moves calendarWeek but keeps the previous marked days.
		calendarWeek.setTimeInMillis(Long.parseLong(times)*1000);
		if(daysList!=null){
			this.daysList.clear();
			this.daysList.addAll(daysList);
			// The incoming list goes to the calendar manager, while this.daysList keeps a separate
			// copy of its values.
			calendarManager.setDaysLists(daysList); 
		}
	}
	
	public void  loaddingData(){
		PlaceHolder.loaddingData(view_lodding, view_nullcontent, view_failloading);
	}
	
	public void  nullContent(){
		// nullContent and loadFailed empty the backing list but don't notify the adapter; callers
		// such as setOtherInviteList do that themselves.
		inviteDateList.clear();
		PlaceHolder.nullContent(view_lodding, view_nullcontent, view_failloading);
	}
	
	public void  loadFailed(){
		inviteDateList.clear();
		PlaceHolder.loadFailed(view_lodding, view_nullcontent, view_failloading);
	}
	
	public void  loadFinished(){
		PlaceHolder.loadFinished(view_lodding, view_nullcontent, view_failloading);
	}
	
	@Override
	protected void onDestroy() {
		if(adapter!=null){
			// The adapter holds any playing voice note; releasing it here and before each
			// navigation stops playback leaking past this screen.
			adapter.releaseMediaPlay();
		}
		super.onDestroy();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_leftLy:
				if (adapter != null) {
					adapter.releaseMediaPlay();
				}
				finish();
				break;
			case R.id.top_rightLy:
				createDefinePop(v);
				break;
			default:break;
		}
	}
	
	private void createDefinePop(View v) {
		final DefinePopu definePopu = new DefinePopu(activity, R.layout.popu_contentview);
		ActionItem action1 = new ActionItem(activity, "首页",R.drawable.crm_home, 1);
		ActionItem action2 = new ActionItem(activity, "提醒",R.drawable.crm_reminder_colock, 2);
		definePopu.addAction(action1);
		definePopu.addAction(action2);
		definePopu.setMarginAddition(DensityUtil.dip2px(activity, 5));
		definePopu.setAnimationStyle(R.style.popupwindow_fade);
		definePopu.show(v);

		definePopu.setItemOnClickListener(new DefinePopu.OnPopuItemOnClickListener() {
				@Override
				public void onItemClick(ActionItem item, int position) {
					if(item != null){
						switch (item.getId()) {
							case 1:{// 首页
								if(adapter!=null){
									adapter.releaseMediaPlay();
								}
								Intent intent1 = new Intent(activity, CrmMainActivity.class);
								activity.startActivity(intent1);
								// Home finishes this screen after starting the CRM main screen,
								// whereas reminders leaves it on the back stack.
								finish();
								break;
							}
							case 2: {// 提醒
								if(adapter!=null){
									adapter.releaseMediaPlay();
								}
								startActivity(new Intent(activity,CrmReminderActivity.class));
								break;
							}
							default:break;
						}
						definePopu.dismiss();
					}
				}
			});
	}
	
	/**
	 * 设置日历时间
	 * @param cal_select
	 * @param isUpdateDate
	 */
	@Override
	public void setCal_select(Calendar cal_select,boolean isUpdateDate){
		// Milliseconds divided by 1000 drop the fraction, e.g. 1700000000123 ms becomes
		// 1700000000. The calendar is updated and the list reloaded before the week check.
		times = cal_select.getTimeInMillis()/1000;
		calendarManager.setCal_select(cal_select);
		this.cal_select = cal_select;
		initHttp();
		// When the manager reports week 1 of the month, the calendar display is switched once more
		// after the reload has started.
		if(calendarManager.getWeek_of_month()==1){
			calendarManager.switchCalendar();
		}
	}
	
	
	@Override
	public void setAdapterWeek(CrmFootprintsCalendarSelectionAdapter adapterWeek,int tag) {
		// Week and month adapters are stored under their tag in the manager's maps, so the
		// calendar code can look them up by the same tag.
		calendarManager.mapWeek.put(tag, adapterWeek);
	}
	
	@Override
	public void setAdapterMonth(CrmFootprintsCalendarSelectionAdapter adapterMonth,int tag) {
		calendarManager.mapMonth.put(tag, adapterMonth);
	}
	
	@Override
	public Calendar getCal_select() {
		// Reads the selection from the calendar manager rather than this class's cal_select field,
		// though setCal_select keeps the two in step.
		return calendarManager.getCal_select();
	}
	@Override
	public Calendar getCalendarWeek() {
		return calendarWeek;
	}

	public boolean isFirst() {
		return isFirst;
	}
	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public int getView(){
		return view;
	}

	public void setView(int view){
		this.view = view;
	}

	public long getBranchid() {
		return branchid;
	}

	public void setBranchid(long branchid) {
		this.branchid = branchid;
	}


}
