/*
 * Shows the CRM invitations for one selected day, either as the user's own list or, after a view
 * mode is picked from the top menu, as a list of other staff's invitations with a search box. Date
 * changes go through setCal_select, which stores the day as Unix seconds in times and calls
 * initHttp. initHttp passes this activity to CrmHttp's getInviteList, and the public methods
 * setInviteList, setOtherInviteList, setDaysList and loadFailed fill the lists or switch the
 * placeholders. The two list fields are shared with their adapters. The flag field decides whether
 * an invitation passed in the intent is merged into the first result.
 */
package com.id10000.ui.crm.invitedate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.crm.invitedate.CrmInviteDateListAdapter;
import com.id10000.adapter.crm.invitedate.CrmOthersInviteDateListAdapter;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.calender.CalendarInterface;
import com.id10000.frame.ui.calender.CalendarManager;
import com.id10000.frame.ui.calender.adapter.CrmFootprintsCalendarSelectionAdapter;
import com.id10000.frame.ui.placeholder.PlaceHolder;
import com.id10000.frame.ui.popu.ActionItem;
import com.id10000.frame.ui.popu.DefinePopu;
import com.id10000.frame.ui.popu.TopFullPopu;
import com.id10000.http.CrmHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.entity.InviteDateEntity;
import com.id10000.ui.crm.entity.OthersInviteDateEntity;
import com.id10000.ui.crm.reminder.CrmReminderActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * CRM邀约界面
 */
@SuppressLint("UseSparseArrays")
public class CrmInviteDateActivity extends BaseActivity implements View.OnClickListener,CalendarInterface {

	private LinearLayout top_leftLy;
	private LinearLayout top_rightLy;

	private LinearLayout ll_setting;
	private TextView tv_type;
	private ListView lv_invite_date_myself;
	private ImageView iv_show_setting;

	private RelativeLayout rl_top;
	private TextView line;
	private ListView lv_invite_date_others;
	private RelativeLayout rl_myself;
	private LinearLayout rl_others;
	private TextView tv_title_date_others;
	private LinearLayout ll_search;
	private ImageView icon_searchf;
	private RelativeLayout rl_search_container;
	private ScrollView  mScrollView;
	private View view_lodding;
	private View view_nullcontent;
	private View view_failloading;

	private CrmInviteDateListAdapter adapter;
	private CrmOthersInviteDateListAdapter othersAdapter;
	private ArrayList<ActionItem> listAccess;
	//视图类型，默认为1（我的视图）
	private int view = 1;
	private CalendarManager calendarManager;

	/**
	 * Launch mode read from the intent extra "flag". Values 0 and 1 make initData start from the
	 * passed entity's invite time and make setInviteList merge that entity into the first result.
	 * It is set to 2 after such a merge, and by changeUI and removeInviteDate, so that later loads
	 * replace the list instead.
	 */
	private int flag = 0;
	/**
	 * Day being requested, in Unix seconds. init sets it to now, and it is later overwritten from
	 * cal_select before each date-based request.
	 */
	public long times;
	private String uid;
	private String coid;

	/**
	 * Copy of the day numbers last passed to setDaysList; the same values are forwarded to
	 * calendarManager.
	 */
	private List<Integer> daysList = new ArrayList<Integer>();

	/**
	 * Invitation passed in the intent extra "entity". It supplies the start date and may be shown
	 * at the top of the own list.
	 */
	private InviteDateEntity entity;
	private List<InviteDateEntity> inviteDateList;
	private List<OthersInviteDateEntity> othersDateList;
	/**
	 * Read and written only through isFirst and setFirst here.
	 */
	private boolean isFirst = true;
	private FinalDb db;
	/**
	 * Branch id from the local UserEntity row for uid; it stays 0 when no row matches.
	 */
	private long branchid;
	/**
	 * When non-zero, every onResume reloads the list through initHttp(true).
	 */
	private int jumpBack = 0;

	/**
	 * Selected calendar day; created in initData and replaced by each setCal_select call.
	 */
	private Calendar cal_select;
	/**
	 * Week reference set by setDaysList from a seconds string and handed out by getCalendarWeek.
	 */
	public Calendar calendarWeek = Calendar.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_crm_invite_date;
		super.onCreate(savedInstanceState);
		// The order matters: initView creates the adapters and the list instances that initData's
		// request path clears and fills, so initData must run last.
		init();
		initView();
		addListener();
		initData();
	}

	public void setJumpBack(int jumpBack) {
		this.jumpBack = jumpBack;
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (jumpBack != 0 ) {
			initHttp(true);
		}
	}
	/**
	 * 初始化一些值
	 */
	private void init(){
		db = FinalDb.create(activity);
		uid = StringUtils.getUid();
		coid = StringUtils.getCoid()+"";
		times = System.currentTimeMillis()/1000;
		// Both extras are read without a null check, so the launching intent must carry extras.
		// listAccess holds the menu entries that createAddPop makes visible.
		listAccess =(ArrayList<ActionItem>) getIntent().getExtras().getSerializable("listAccess");
		flag = getIntent().getExtras().getInt("flag");
		List<UserEntity> userEntitys = db.findAllByWhere(UserEntity.class, "uid = '"+uid+"'");
		if (userEntitys!=null&&userEntitys.size()>0){
			UserEntity entity = userEntitys.get(0);
			branchid = entity.getBranchid();
		}
	}

	@SuppressLint("InflateParams")
    private void initView() {
		top_leftLy = (LinearLayout) findViewById(R.id.top_leftLy);
		top_rightLy = (LinearLayout) findViewById(R.id.top_rightLy);

		ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
		tv_type = (TextView) findViewById(R.id.tv_type);
		lv_invite_date_myself = (ListView) findViewById(R.id.lv_invite_date_myself);
		iv_show_setting = (ImageView) findViewById(R.id.iv_show_setting);

		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		line = (TextView) findViewById(R.id.line);
		lv_invite_date_others = (ListView) findViewById(R.id.lv_invite_date_others);
		rl_myself = (RelativeLayout) findViewById(R.id.rl_myself);
		rl_others = (LinearLayout) findViewById(R.id.ll_others);
		tv_title_date_others = (TextView) findViewById(R.id.tv_title_date_others);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		icon_searchf = (ImageView) findViewById(R.id.icon_searchf);
		rl_search_container = (RelativeLayout) findViewById(R.id.search);
		rl_search_container.setVisibility(View.GONE);
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		view_lodding = findViewById(R.id.view_lodding);
		view_nullcontent = findViewById(R.id.view_nullcontent);
		view_failloading = findViewById(R.id.view_failloading);

		View calendarView = findViewById(R.id.layout_calender);
		calendarManager = new CalendarManager(this);
		calendarManager.setCalenderView(calendarView);

		// Each adapter keeps this same list instance. Later code therefore changes the lists in
		// place (clear, addAll, add) and calls notifyDataSetChanged rather than assigning new
		// lists.
		inviteDateList = new ArrayList<InviteDateEntity>();
		adapter = new CrmInviteDateListAdapter(inviteDateList,this);
		lv_invite_date_myself.setAdapter(adapter);

		othersDateList = new ArrayList<OthersInviteDateEntity>();
		othersAdapter = new CrmOthersInviteDateListAdapter(othersDateList,this);
		lv_invite_date_others.setAdapter(othersAdapter);
	}


	/**
     * 添加监听器
     */
    private void addListener() {
		top_leftLy.setOnClickListener(this);
		top_rightLy.setOnClickListener(this);
		ll_setting.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		icon_searchf.setOnClickListener(this);


	// Only the own list opens a detail screen, and it passes the entity at the tapped position.
	lv_invite_date_myself.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		InviteDateEntity dateEntity = inviteDateList.get(position);
		Intent intent = new Intent();
		intent.setClass(activity, CrmInviteDateDetailActivity.class);
		intent.putExtra("entity",dateEntity);
		activity.startActivity(intent);
	    }
	});
	}

	/**
	 * 初始化数据
	 */
	private void initData () {
		rl_myself.setVisibility(View.VISIBLE);
		rl_others.setVisibility(View.GONE);
		cal_select = Calendar.getInstance();
		// For flags 0 and 1 the intent must hold "entity" with a numeric invite_time in seconds.
		// For example, "1700000000" becomes 1700000000000 ms on cal_select, and setCal_select(...,
		// true) then issues the first request. Other flags request the current time set in init.
		if(flag == 1||flag == 0){
			entity = (InviteDateEntity) getIntent().getSerializableExtra("entity");
			times = Long.valueOf(entity.getInvite_time());
			cal_select.setTimeInMillis(times*1000);
			setCal_select(cal_select ,true);
		}else {
			initHttp(true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Each new intent is expected to carry extras. Without "newIntent" the current day is
		// reloaded with first=false, so no merge happens. Otherwise the view jumps to the new
		// entity's date.
		if(!getIntent().getExtras().getBoolean("newIntent")){
			initHttp(false);
		}else{
			entity = (InviteDateEntity) getIntent().getSerializableExtra("entity");
			cal_select.setTimeInMillis(Long.valueOf(entity.getInvite_time())*1000);
			setCal_select(cal_select, true);
		}
	};


	@Override
	protected void onDestroy() {
		// Releases the own adapter's media playback and nulls both lists. loadFailed checks for
		// null because of this.
		if(adapter!= null) adapter.releaseMediaPlay();
		if(inviteDateList != null){
			inviteDateList.clear();
			inviteDateList = null;
		}
		if(othersDateList != null){
			othersDateList.clear();
			othersDateList = null;
		}
		super.onDestroy();
	}

	/**
	 * Stops any pending request, hides the divider and the others header, and empties both lists
	 * before showing the loading placeholder. The adapters are not notified until a result or
	 * placeholder method runs. The first argument is forwarded so setInviteList can recognise an
	 * initial load.
	 */
	public void initHttp (boolean first) {
		stopHttpHandler();
		line.setVisibility(View.GONE);
		tv_title_date_others.setVisibility(View.GONE);
		inviteDateList.clear();
		othersDateList.clear();
		loaddingData();
		addHttpHandler(CrmHttp.getInstance().getInviteList(uid, coid, view + "", times+"",
				branchid, CrmInviteDateActivity.this, first));
	}

	/**
	 * 设置日历传过来的集合
	 * @param daysList
	 */
	public void setDaysList (ArrayList<Integer> daysList,String times) {
		// The seconds string is parsed without a guard, so a non-numeric value throws
		// NumberFormatException. A null list leaves the days untouched but still updates
		// calendarWeek.
		calendarWeek.setTimeInMillis(Long.parseLong(times)*1000);
		if (daysList != null) {
			this.daysList.clear();
			this.daysList.addAll(daysList);
			calendarManager.setDaysLists(daysList);
		}
	}

	/**
	 * 设置邀约列表
	 * @param list
	 */
	public void setInviteList (List<InviteDateEntity> list,boolean first) {
		// The list must be non-null, because size() is called directly. In merge mode the results
		// are appended, and the launch entity goes to index 0 only if it has voices; only then
		// does flag become 2. Example: flag 0, first true, 3 results and an entity with voices
		// gives 4 rows with the entity first.
		if (list.size()>0 ) {
			loadFinished();
			line.setVisibility(View.VISIBLE);
			if(flag == 1||(flag == 0 && first)){
				inviteDateList.addAll(list);
				if(StringUtils.isNotEmpty(entity.getVoices())){
					inviteDateList.add(0,entity);
					flag = 2;
				}
			}else{
				inviteDateList.clear();
				inviteDateList.addAll(list);
			}
			adapter.notifyDataSetChanged();
		} else {
			loadFinished();
			// An empty result in merge mode still shows the launch entity, re-read from the
			// intent, as the only row. Otherwise the empty placeholder is shown.
			if(flag == 1||(flag == 0 && first)){
				entity = (InviteDateEntity) getIntent().getSerializableExtra("entity");
				inviteDateList.add(0,entity);
				line.setVisibility(View.VISIBLE);
				flag = 2;
			}else {
				inviteDateList.clear();
				line.setVisibility(View.GONE);
				nullContent();
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置他人的邀约
	 * @param list
	 */
	public void setOtherInviteList (List<OthersInviteDateEntity> list) {
		// Unlike setInviteList, null is accepted and treated as empty. With 3 entries the header
		// reads "3位员工创建了邀约".
		if (list != null&& list.size() > 0 ) {
			loadFinished();
			othersDateList.clear();
			othersDateList.addAll(list);
			othersAdapter.notifyDataSetChanged();
			tv_title_date_others.setVisibility(View.VISIBLE);
			tv_title_date_others.setText(othersDateList.size() + "位员工" + "创建了邀约");
		} else {
			othersDateList.clear();
			othersAdapter.notifyDataSetChanged();
			tv_title_date_others.setVisibility(View.GONE);
			nullContent();
		}
	}


	/**
	 * 加载数据
	 */
	public void loaddingData () {
		// The scroll view hosts the placeholder views. It is shown for loading, empty and failed
		// states and hidden by loadFinished.
		mScrollView.setVisibility(View.VISIBLE);
		PlaceHolder.loaddingData(view_lodding,view_nullcontent,view_failloading);
	}

	/**
	 * 数据为空
	 */
	public void nullContent () {
		mScrollView.setVisibility(View.VISIBLE);
		// Clears both lists without notifying the adapters; callers such as setInviteList notify
		// afterwards.
		inviteDateList.clear();
		othersDateList.clear();
		PlaceHolder.nullContent(view_lodding,view_nullcontent,view_failloading);
	}

	/**
	 * 请求失败
	 */
	public void loadFailed () {
		mScrollView.setVisibility(View.VISIBLE);
		if (inviteDateList != null) {
			inviteDateList.clear();
		}
		if (othersDateList != null) {
			othersDateList.clear();
		}
		PlaceHolder.loadFailed(view_lodding,view_nullcontent,view_failloading);
	}


	/**
	 * 加载结束
	 */
	public void loadFinished() {
		mScrollView.setVisibility(View.GONE);
		PlaceHolder.loadFinished(view_lodding,view_nullcontent,view_failloading);
	}

	/**
	 * 删除邀约
	 * @param position
	 */
	public void removeInviteDate(int position) {
		// The position must be a valid index. flag is set to 2 before the reload with first=false,
		// so the fresh result replaces the list instead of merging the launch entity again.
		inviteDateList.remove(position);
		adapter.notifyDataSetChanged();
		UIUtil.toastByText("删除邀约成功", Toast.LENGTH_SHORT);
		if (inviteDateList.size() == 0) {
			line.setVisibility(View.GONE);
			nullContent();
		}
		calendarManager.updateView();
		flag = 2;
		initHttp(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Stops playback and hides the keyboard before closing the screen.
		case R.id.top_leftLy:
			if(adapter!= null) adapter.releaseMediaPlay();
			StringUtils.hideSystemKeyBoard(activity);
			finish();
			break;
		case R.id.top_rightLy:
			createDefinePop(v);
			break;
		case R.id.ll_setting:
			iv_show_setting.setBackgroundResource(R.drawable.msg_show_setting);
			createAddPop(rl_top);
			break;
		case R.id.ll_search:
			// Swaps the tip for the edit field and focuses it so the keyboard opens on it.
			ll_search.findViewById(R.id.ll_tip).setVisibility(View.GONE);
			ll_search.findViewById(R.id.et_search).setVisibility(View.VISIBLE);
			((EditText)ll_search.findViewById(R.id.et_search)).setHint(R.string.idnum);
			ll_search.findViewById(R.id.et_search).requestFocus();
			StringUtils.showSystemKeyBoard(activity);
			break;
		case R.id.icon_searchf:
			StringUtils.hideSystemKeyBoard(activity);
			String str = ((EditText)ll_search.findViewById(R.id.et_search)).getText().toString();
			searchInviteDate(str);
			break;
		default:
			break;
		}
	}


	/**
	 * 搜索邀约内容
	 * @param search
	 */
	private void searchInviteDate(String search) {
		// Searches the selected day, with view code 5 and the search text placed in the uid
		// argument of getInviteList. Empty text only shows a toast and sends no request.
		times = Long.valueOf(cal_select.getTimeInMillis()/1000);
		if(StringUtils.isNotEmpty(search)){
			stopHttpHandler();
			line.setVisibility(View.GONE);
			inviteDateList.clear();
			othersDateList.clear();
			loaddingData();
			addHttpHandler(CrmHttp.getInstance().getInviteList(search, coid,5+"", times + "",
					branchid, CrmInviteDateActivity.this, false));
		}else{
			UIUtil.toastByText("请输入内容再搜索",Toast.LENGTH_SHORT);
		}
	}

	private void createDefinePop(View v) {
		final DefinePopu definePopu = new DefinePopu(activity,R.layout.popu_contentview);
		ActionItem action1=new ActionItem(activity, "首页", R.drawable.crm_home,1);
		ActionItem action2=new ActionItem(activity, "提醒", R.drawable.crm_reminder_colock,2);
		definePopu.addAction(action1);
		definePopu.addAction(action2);
		definePopu.setMarginAddition(DensityUtil.dip2px(activity,5));
		definePopu.setAnimationStyle(R.style.popupwindow_fade);
		definePopu.show(v);
		// Ids 1 and 2 come from the two actions built above. The popup is dismissed only when a
		// non-null item is delivered.
		definePopu.setItemOnClickListener(new DefinePopu.OnPopuItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem actionItem, int index) {
				if(actionItem!=null){
					switch (actionItem.getId()) {
					case 1://首页
						if(adapter!= null) adapter.releaseMediaPlay();
						Intent intent1 = new Intent(activity,CrmMainActivity.class); 
						activity.startActivity(intent1);
						break;
					case 2://提醒
						if(adapter!= null) adapter.releaseMediaPlay();
						Intent intent2 = new Intent(activity,CrmReminderActivity.class); 
						startActivity(intent2);
						break;
				
					default:
						break;
					}
					definePopu.dismiss();
				}
			}
		});
		
	}

	/**
	 * 创建顶部菜单
	 */
	private void createAddPop(View v) {
		TopFullPopu topFullPopu = TopFullPopu.getTopFullPopuFactor();
		topFullPopu.setAttachActivity(activity);
		// The menu appears only when listAccess has entries, and each entry's id and title make
		// one option visible.
		if (listAccess != null && listAccess.size() != 0) {
			for (ActionItem actionItem : listAccess) {
				topFullPopu.setVisble(actionItem.getId(),actionItem.getmTitle(), View.VISIBLE);
			}
			topFullPopu.showAsDropDown(rl_top);
			topFullPopu.setOnPopuItemClickListener(new TopFullPopu.OnPopuItemClickListener() {
				@Override
				public void OnItemClick(View v) {
					// Menu ids map to view codes 1 to 4. An unmatched id keeps the current view
					// but still relabels tv_type and reloads.
					TextView textView = (TextView) v;
					switch (v.getId()) {
					case R.id.tv_screen_me://我的视图
						view = 1;
						break;
					case R.id.tv_screen_department://部门视图
						view = 2;
						break;
					case R.id.tv_screen_depart_below://部门以下视图
						view = 3;
						break;
					case R.id.tv_screen_all://所有视图
						view = 4;
						break;
					default:
						break;
					}
					tv_type.setText("(" + textView.getText().toString() + ")");
					changeUI(view);
				}
			});
			topFullPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					iv_show_setting.setBackgroundResource(R.drawable.msg_hide_setting);
				}
			});

		}
	}

	/**
	 * 更改邀约视图
	 * @param view
	 */
	private void changeUI(int view) {
		// The calendar is reset to the selected day and reloaded with flag 2, so the first=true
		// request does not merge the launch entity. Non-personal views show the others panel and
		// search bar, stop own-list playback and give the day to othersAdapter.
		calendarManager.isUpdate();
		if (calendarManager.getWeek_of_month() == 1){
			calendarManager.switchCalendar();
		}

		times = Long.valueOf(cal_select.getTimeInMillis()/1000);
		flag = 2;
		initHttp(true);
		if (view == 1) {
			rl_myself.setVisibility(View.VISIBLE);
			rl_others.setVisibility(View.GONE);
			rl_search_container.setVisibility(View.GONE);
		} else {
			rl_search_container.setVisibility(View.VISIBLE);
			rl_myself.setVisibility(View.GONE);
			rl_others.setVisibility(View.VISIBLE);
			if(adapter!= null) adapter.releaseMediaPlay();
			othersAdapter.setCal_select(cal_select);
		}
	}

	@Override
	public void setAdapterWeek(CrmFootprintsCalendarSelectionAdapter adapter, int i) {
		// Registers the week-page adapter at index i in calendarManager's map; setAdapterMonth
		// does the same for month pages.
		calendarManager.mapWeek.put(i, adapter);
	}

	@Override
	public void setAdapterMonth(CrmFootprintsCalendarSelectionAdapter adapter, int i) {
		calendarManager.mapMonth.put(i, adapter);
	}

	@Override
	public void setCal_select(Calendar cal_select, boolean update) {
		// The central date change. The milliseconds are converted to seconds, the day is shared
		// with othersAdapter and calendarManager, and the list is reloaded with update as the
		// first flag. The calendar is switched when week_of_month is 1.
		times = cal_select.getTimeInMillis()/1000;
		othersAdapter.setCal_select(cal_select);
		this.cal_select = cal_select;
		calendarManager.setCal_select(cal_select);
		initHttp(update);
		if (calendarManager.getWeek_of_month() == 1){
			calendarManager.switchCalendar();
		}
	}

	@Override
	public Calendar getCal_select() {
		// Read from calendarManager, which holds the same Calendar instance passed in by
		// setCal_select.
		return calendarManager.getCal_select();
	}

	public int getView() {
		return view;
	}

	/**
	 * Exposes the branch id loaded in init, or 0 when no user row was found.
	 */
	public long getBranchid() {
		return branchid;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	@Override
	public Calendar getCalendarWeek() {
		return calendarWeek;
	}
}
