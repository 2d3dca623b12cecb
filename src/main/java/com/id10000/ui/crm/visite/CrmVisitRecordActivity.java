/*
 * Shows visit records for a selected calendar day in three request modes: the user's own records,
 * employee records, and a search by typed text. The selected date is kept in cal_select and in
 * seconds in times. initHttp clears both lists, shows the loading placeholder and registers a
 * CrmHttp.getVisitList request, passing this activity and the current mode. The public setters
 * then refill the adapters' backing lists and switch the placeholder views. CalendarManager owns
 * the calendar view and reports the chosen day back through the CalendarInterface callbacks
 * setCal_select, setAdapterWeek and setAdapterMonth.
 */
package com.id10000.ui.crm.visite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.adapter.crm.visitrecord.CrmMyVisitRecordListAdapter;
import com.id10000.adapter.crm.visitrecord.CrmOthersVisitRecordListAdapter;
import com.id10000.frame.common.DensityUtil;
import com.id10000.frame.common.StringUtils;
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
import com.id10000.ui.crm.entity.OthersInviteDateEntity;
import com.id10000.ui.crm.entity.VisitRecordEntity;
import com.id10000.ui.crm.reminder.CrmReminderActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the CalendarInterface callback for its CalendarManager and as the click listener for the
 * header, tab and search views registered in addListener.
 */
@SuppressLint("UseSparseArrays")
public class CrmVisitRecordActivity extends BaseActivity implements CalendarInterface {

    private LinearLayout top_leftLy, top_rightLy;
    private LinearLayout ll_left, ll_rigth;
    private TextView tv_left, tv_rigth;
    private ListView lv_visit_record_myself, lv_visit_record_others;
    private RelativeLayout rl_myself;
    private ImageView icon_searchf;
    private LinearLayout ll_search;
    private LinearLayout rl_others;
    LinearLayout progress_layout;
    private ScrollView mScrollView;
    private TextView tv_visit_record_others;
    /**
     * Record passed in the intent under "visit". It is held until a cached result arrives, can
     * then be placed at the top of my list, and is set to null once used.
     */
    private VisitRecordEntity entity;
    /**
     * Sent with every request for my or employee records; coid is turned into a String in init.
     */
    private String uid, coid;
    private CrmMyVisitRecordListAdapter myRecordAdapter;
    private CrmOthersVisitRecordListAdapter othersRecordAdapter;
    /**
     * Both backing lists are shared with their adapters and are only cleared and refilled in
     * place, never reassigned, so notifyDataSetChanged is enough to refresh the rows.
     */
    private List<VisitRecordEntity> myVisitRecordList;
    private List<OthersInviteDateEntity> othersVisitRecordList;

    /**
     * Holds the calendar view, the selected day and the week and month adapter maps filled by the
     * CalendarInterface callbacks.
     */
    private CalendarManager calendarManager;

    /**
     * 当前页面：0 我的记录，1 员工记录，2 搜索
     */
    private int view = 0;
    /**
     * flag == 0 时从 intent 读取拜访记录
     */
    private int flag = 0;

    /**
     * Day the lists are shown for; times is derived from it.
     */
    private Calendar cal_select;
    /**
     * Only read and written through isFirst() and setFirst().
     */
    private boolean isFirst = true;
    /**
     * Set through setJumpBack; once it is nonzero, every later onResume reloads with cache.
     */
    private int jumpBack = 0;
    /**
     * Unix seconds of the selected time, for example 1700000000123 ms gives 1700000000.
     */
    private long times;

    /**
     * These three placeholder views are always passed together to PlaceHolder, which switches
     * between loading, empty and failed states.
     */
    private View view_lodding;
    private View view_nullcontent;
    private View view_failloading;

    /**
     * Local copy of the days last given to setDaysList.
     */
    private List<Integer> daysList = new ArrayList<>();

    public Calendar calendarWeek = Calendar.getInstance();

    /**
     * activity and layoutId are assigned before super.onCreate. The order of the calls that follow
     * matters: initView builds the lists and adapters that initData's first request clears.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        layoutId = R.layout.activity_crm_visit_record;
        super.onCreate(savedInstanceState);
        init();
        initView();
        initData();
        addListener();
    }

    /**
     * onCreate already loads once, so a reload happens here only after setJumpBack gave a nonzero
     * value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (jumpBack != 0) {
            initHttp(true);
        }
    }

    /**
     * The launching intent must carry extras with "flag". Only flag 0 reads the passed record.
     * times starts at the current time in seconds.
     */
    private void init() {
        uid = StringUtils.getUid();
        coid = "" + StringUtils.getCoid();
        times = System.currentTimeMillis() / 1000;
        flag = getIntent().getExtras().getInt("flag");
        if (flag == 0) {
            entity = (VisitRecordEntity) getIntent().getSerializableExtra("visit");
        }
    }

    /**
     * Starts on the my-records tab, with the employee list, the progress layout and the search bar
     * hidden.
     */
    private void initView() {
        top_leftLy = (LinearLayout) findViewById(R.id.top_leftLy);
        top_rightLy = (LinearLayout) findViewById(R.id.top_rightLy);
        ll_left = (LinearLayout) findViewById(R.id.ll_left);
        ll_rigth = (LinearLayout) findViewById(R.id.ll_rigth);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_rigth = (TextView) findViewById(R.id.tv_rigth);
        lv_visit_record_myself = (ListView) findViewById(R.id.lv_visit_record_myself);
        lv_visit_record_others = (ListView) findViewById(R.id.lv_visit_record_others);
        rl_myself = (RelativeLayout) findViewById(R.id.rl_myself);
        rl_others = (LinearLayout) findViewById(R.id.ll_others);

        tv_visit_record_others = (TextView) findViewById(R.id.tv_visit_record_others);

        rl_myself.setVisibility(View.VISIBLE);
        rl_others.setVisibility(View.GONE);
        progress_layout = (LinearLayout) findViewById(R.id.progress_layout);
        progress_layout.setVisibility(View.GONE);

        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        icon_searchf = (ImageView) findViewById(R.id.icon_searchf);

        rl_search_container = (RelativeLayout) findViewById(R.id.search);
        rl_search_container.setVisibility(View.GONE);
        mScrollView = (ScrollView)findViewById(R.id.mScrollView);

        view_lodding = findViewById(R.id.view_lodding);
        view_nullcontent = findViewById(R.id.view_nullcontent);
        view_failloading = findViewById(R.id.view_failloading);

        View calendarView = findViewById(R.id.layout_calender);
        calendarManager = new CalendarManager(this);
        calendarManager.setCalenderView(calendarView);

        // Each adapter receives the same list object that the setters later clear and fill.
        myVisitRecordList = new ArrayList<>();
        myRecordAdapter = new CrmMyVisitRecordListAdapter(myVisitRecordList, this);
        lv_visit_record_myself.setAdapter(myRecordAdapter);

        othersVisitRecordList = new ArrayList<>();
        othersRecordAdapter = new CrmOthersVisitRecordListAdapter(othersVisitRecordList, this);
        lv_visit_record_others.setAdapter(othersRecordAdapter);
    }

    /**
     * With a passed record, the calendar jumps to its visit_time, which is in seconds (for example
     * "1700000000" becomes 1700000000000 ms). The load then runs through setCal_select with cache.
     * Without a record, it loads the current time with cache.
     */
    private void initData() {
        tv_left.setText("我的记录");
        tv_rigth.setText("员工记录");
        cal_select = Calendar.getInstance();
        if (entity != null) {
            cal_select.setTimeInMillis(Long.valueOf(entity.getVisit_time()) * 1000);
            setCal_select(cal_select, true);
        } else {
            initHttp(true);
        }
    }

    /**
     * setIntent replaces the stored intent so getIntent reads the new extras. When "newIntent" is
     * false, it reloads the current day without cache. When it is true, it shows the passed
     * record's day with cache, as initData does. This relies on cal_select already being set by
     * initData.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        boolean tag = getIntent().getExtras().getBoolean("newIntent");
        if (!tag) {
            initHttp(false);
        } else {
            entity = (VisitRecordEntity) getIntent().getSerializableExtra("visit");
            cal_select.setTimeInMillis(Long.valueOf(entity.getVisit_time()) * 1000);
            setCal_select(cal_select, true);
        }

    }

    /**
     * Clicks on my-record rows open the detail screen. The click position indexes
     * myVisitRecordList directly, because the adapter shows that same list.
     */
    private void addListener() {
        top_leftLy.setOnClickListener(this);
        top_rightLy.setOnClickListener(this);
        ll_left.setOnClickListener(this);
        ll_rigth.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        icon_searchf.setOnClickListener(this);
        lv_visit_record_myself.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VisitRecordEntity entity = myVisitRecordList.get(position);

                Intent intent = new Intent(activity, CrmVisitRecordDetailActivity.class);
                intent.putExtra("visit", entity);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Removes the row at position and refreshes. When the last row is removed, it shows the empty
     * placeholder, reloads without cache for the current mode and redraws the calendar.
     */
    public void removeRecord(int position) {
        myVisitRecordList.remove(position);
        myRecordAdapter.notifyDataSetChanged();
        UIUtil.toastByText("删除记录成功！", Toast.LENGTH_SHORT);
        if (myVisitRecordList.size() == 0) {
            nullContent();
            flag = 1;
            initHttp(false);
            calendarManager.updateView();
        }
    }

    /**
     * Search bar container, shown only while the employee tab is selected.
     */
    private RelativeLayout rl_search_container;

    /**
     * 初始化网络请求
     */
    private void initHttp(boolean isCache) {
        stopHttpHandler();
        myVisitRecordList.clear();
        othersVisitRecordList.clear();
        myRecordAdapter.notifyDataSetChanged();
        othersRecordAdapter.notifyDataSetChanged();
        tv_visit_record_others.setVisibility(View.GONE);
        loaddingData();
        addHttpHandler(CrmHttp.getInstance().getVisitList(uid, coid, times, view, this, isCache));
    }

    /**
     * Converts the chosen day to seconds and stores it both here and in CalendarManager before
     * reloading. update is passed on as the cache flag. switchCalendar is called only when the
     * manager reports week_of_month 1, after the request has started.
     */
    @Override
    public void setCal_select(Calendar cal_select, boolean update) {
        times = cal_select.getTimeInMillis() / 1000;

        this.cal_select = cal_select;
        calendarManager.setCal_select(cal_select);
        flag = 1;

        initHttp(update);

        if (calendarManager.getWeek_of_month() == 1) {
            calendarManager.switchCalendar();
        }

    }

    /**
     * For a non-empty list, the rows are replaced. If a passed record is still pending and the
     * data is cached, the record goes first only when it has a photo or voices, and only then is
     * it cleared; otherwise it waits. For example, 3 cached rows plus a record with a photo give 4
     * rows with the record at index 0. For a null or empty list, a pending record with cached data
     * becomes the only row; otherwise the empty placeholder shows.
     */
    public void setMyVisitRecordList(List<VisitRecordEntity> list, boolean isCache) {
        if (list != null && list.size() > 0) {
            loadFinished();
            myVisitRecordList.clear();
            if (entity != null && isCache) {
                myVisitRecordList.addAll(list);
                if (StringUtils.isNotEmpty(entity.getPhoto()) || StringUtils.isNotEmpty(entity.getVoices())) {
                    myVisitRecordList.add(0, entity);
                    entity = null;
                }
                myRecordAdapter.notifyDataSetChanged();
            } else {
                myVisitRecordList.clear();
                myVisitRecordList.addAll(list);
            }

            myRecordAdapter.notifyDataSetChanged();
        } else {
            loadFinished();
            if (entity != null && isCache) {
                myVisitRecordList.add(0, entity);
                myRecordAdapter.notifyDataSetChanged();
                entity = null;
            } else {
                myVisitRecordList.clear();
                nullContent();
            }
            myRecordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A non-empty list replaces the rows and shows the count, for example 3 entries give
     * "3位员工添加拜访记录". A null or empty list hides the count and shows the empty placeholder.
     */
    public void setOthersVisitRecordList(List<OthersInviteDateEntity> list) {
        if (list != null && list.size() > 0) {
            loadFinished();
            othersVisitRecordList.clear();
            othersVisitRecordList.addAll(list);
            othersRecordAdapter.notifyDataSetChanged();
            tv_visit_record_others.setVisibility(View.VISIBLE);
            tv_visit_record_others.setText(othersVisitRecordList.size() + "位员工添加拜访记录");
        } else {
            othersVisitRecordList.clear();
            othersRecordAdapter.notifyDataSetChanged();
            tv_visit_record_others.setVisibility(View.GONE);
            nullContent();
        }
    }

    /**
     * times is in seconds and is multiplied by 1000 for calendarWeek. A null daysList still moves
     * calendarWeek but leaves the stored days and the manager's days unchanged.
     */
    public void setDaysList(ArrayList<Integer> daysList, long times) {
        calendarWeek.setTimeInMillis(times * 1000);
        if (daysList != null) {
            this.daysList.clear();
            this.daysList.addAll(daysList);
            calendarManager.setDaysLists(daysList);
        }
    }

    /**
     * mScrollView is visible in the loading, empty and failed states and hidden only by
     * loadFinished.
     */
    public void loaddingData() {
        mScrollView.setVisibility(View.VISIBLE);
        PlaceHolder.loaddingData(view_lodding, view_nullcontent, view_failloading);
    }

    /**
     * Also empties both backing lists.
     */
    public void nullContent() {
        mScrollView.setVisibility(View.VISIBLE);
        myVisitRecordList.clear();
        othersVisitRecordList.clear();
        PlaceHolder.nullContent(view_lodding, view_nullcontent, view_failloading);
    }

    /**
     * Also empties both backing lists before showing the failed state.
     */
    public void loadFailed() {
        mScrollView.setVisibility(View.VISIBLE);
        myVisitRecordList.clear();
        othersVisitRecordList.clear();
        PlaceHolder.loadFailed(view_lodding, view_nullcontent, view_failloading);
    }

    public void loadFinished() {
        mScrollView.setVisibility(View.GONE);
        PlaceHolder.loadFinished(view_lodding, view_nullcontent, view_failloading);
    }

    /**
     * Both tab clicks restart the load for the selected day without cache, after setting view to 0
     * or 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                // Called on each tab switch before the calendar layout check below.
                calendarManager.isUpdate();
                /**
                 * 切换页面后，进入时，重新布局日历
                 */
                if (calendarManager.getWeek_of_month() == 1) {
                    calendarManager.switchCalendar();
                }
                ll_left.setBackgroundResource(R.drawable.crm_performance_left_selected);
                ll_rigth.setBackgroundResource(R.drawable.crm_performance_right_nomal);
                tv_left.setTextColor(getResources().getColor(R.color.tab_selected_color));
                tv_rigth.setTextColor(getResources().getColor(R.color.WHITE));
                rl_search_container.setVisibility(View.GONE);
                rl_myself.setVisibility(View.VISIBLE);
                rl_others.setVisibility(View.GONE);
                view = 0;
                times = cal_select.getTimeInMillis() / 1000;

                flag = 1;
                initHttp(false);
                break;

            case R.id.ll_rigth:
                calendarManager.isUpdate();
                /**
                 * 切换页面后，进入时，重新布局日历
                 */
                if (calendarManager.getWeek_of_month() == 1) {
                    calendarManager.switchCalendar();
                }
                ll_left.setBackgroundResource(R.drawable.crm_performance_left_nomal);
                ll_rigth.setBackgroundResource(R.drawable.crm_performance_right_selected);
                tv_left.setTextColor(getResources().getColor(R.color.WHITE));
                tv_rigth.setTextColor(getResources().getColor(R.color.tab_selected_color));
                rl_search_container.setVisibility(View.VISIBLE);
                rl_myself.setVisibility(View.GONE);
                rl_others.setVisibility(View.VISIBLE);
                view = 1;
                times = cal_select.getTimeInMillis() / 1000;

                // The employee adapter receives the selected day before its rows are reloaded.
                othersRecordAdapter.setCal_select(cal_select);

                flag = 1;
                initHttp(false);

                break;
            // Hides the tip, shows the input with its hint and opens the keyboard; the search
            // itself runs only from icon_searchf.
            case R.id.ll_search:
                ll_search.findViewById(R.id.ll_tip).setVisibility(View.GONE);
                ll_search.findViewById(R.id.et_search).setVisibility(View.VISIBLE);
                ((EditText) ll_search.findViewById(R.id.et_search)).setHint(R.string.idnum);
                ll_search.findViewById(R.id.et_search).requestFocus();
                StringUtils.showSystemKeyBoard(this);
                break;
            // Releases media playback held by my-record rows before the screen closes.
            case R.id.top_leftLy:
                if (myRecordAdapter != null) {
                    myRecordAdapter.releaseMediaPlay();
                }
                StringUtils.hideSystemKeyBoard(this);

                finish();
                break;
            case R.id.top_rightLy:
                createDefinePop(v);
                break;
            case R.id.icon_searchf:
                StringUtils.hideSystemKeyBoard(this);
                String str = ((EditText) ll_search.findViewById(R.id.et_search)).getText().toString();
                searchInviteDate(str);
                break;
        }

    }

    /**
     * Sends the typed text in place of uid, with mode 2 and no cache, for the selected day. Unlike
     * initHttp, it leaves my list and view unchanged. Empty text only shows a toast and sends
     * nothing.
     */
    private void searchInviteDate(String str) {
        times = cal_select.getTimeInMillis() / 1000;
        if (StringUtils.isNotEmpty(str)) {
            stopHttpHandler();
            othersVisitRecordList.clear();
            othersRecordAdapter.notifyDataSetChanged();
            tv_visit_record_others.setVisibility(View.GONE);
            loaddingData();
            addHttpHandler(CrmHttp.getInstance().getVisitList(str, coid, times, 2, this, false));
        } else {
            UIUtil.toastByText("请输入内容再搜索", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Action ids 1 and 2 open the main and reminder screens. The popup is dismissed only when a
     * non-null item is clicked.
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
                            startActivity(new Intent(activity, CrmMainActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(activity, CrmReminderActivity.class));
                            break;
                    }
                    definePopu.dismiss();
                }
            }
        });

    }

    /**
     * Stores the week adapter in CalendarManager's map, keyed by preoid.
     */
    @Override
    public void setAdapterWeek(CrmFootprintsCalendarSelectionAdapter adapterWeek, int preoid) {
        calendarManager.mapWeek.put(preoid, adapterWeek);
    }

    /**
     * Stores the month adapter in CalendarManager's month map, keyed by preoid.
     */
    @Override
    public void setAdapterMonth(CrmFootprintsCalendarSelectionAdapter adapterMonth, int preoid) {
        calendarManager.mapMonth.put(preoid, adapterMonth);

    }

    /**
     * Returns CalendarManager's selection rather than the cal_select field. The two match after
     * setCal_select, but initData assigns the field without passing it to the manager when no
     * record was passed.
     */
    @Override
    public Calendar getCal_select() {

        return calendarManager.getCal_select();
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public String getCoid() {
        return coid;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns 0 or 1. A search sends mode 2 without changing this field.
     */
    public int getView() {
        return view;
    }

    /**
     * Returns the week calendar last positioned by setDaysList.
     */
    @Override
    public Calendar getCalendarWeek() {
        return calendarWeek;
    }

    /**
     * 从别的写操作跳转回来再刷新数据
     */
    public void setJumpBack(int jumpBack) {
        // Any nonzero value makes each later onResume call initHttp with cache.
        this.jumpBack = jumpBack;
    }
}
