/*
 * Shows one user's track for a single day on a Baidu map, as a list and as a timed playback, with
 * week and month calendars for picking the day. The chosen day is formatted as yyyyMMdd and sent
 * through LocusHttp with this activity passed along. updateView takes the day's mileage and points
 * and keeps the points with state 1 or 5 in list. It draws a marker for each kept point and asks
 * RoutePlanSearch for a driving route, whose line onGetDrivingRouteResult draws. Playback is a
 * Timer that posts to handler every five seconds, and handler walks nodeIndex through the kept
 * points.
 */
package com.id10000.ui.locus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.id10000.R;
import com.id10000.adapter.locus.FootprintsCalendarPagerAdapter;
import com.id10000.adapter.locus.FootprintsCalendarSelectionAdapter;
import com.id10000.adapter.locus.FootprintsWeekPagerAdapter;
import com.id10000.adapter.locus.LocusUserAdapter;
import com.id10000.frame.common.DateTimeUtils;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.LocusHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.locus.entity.LocusTrackEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 查看某一用户一天轨迹的页面：地图上的轨迹点和路线、轨迹列表、轨迹播放、周历/月历选择日期
 */
public class LocusUserActivity extends BaseActivity implements
		BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {
	private ImageView iv_locus_msg, iv_locus_tel, iv_locus_conf, iv_locus_list,iv_play;
	private TextView tv_km, tv_no, tv_from_time, tv_to_time,tv_content;
	// 地图相关
	MapView mMapView = null;
	BaiduMap mBaidumap = null;
	RoutePlanSearch mSearch = null;
	// 弹出泡泡图层
	private ImageView popupText = null;// 泡泡view
	private ListView lv_list;
	private LinearLayout ll_list, ll_paly,ll_month_left,ll_month_right;
	private RelativeLayout rl_map;
	private ProgressBar pb_locus;
	private LocusUserAdapter adapter;
	/**
	 * -1 means playback has shown no point yet; handler increments it before use, so the first
	 * tick shows index 0.
	 */
	int nodeIndex = -1;//节点索引,为了时间动画的播放
	/**
	 * Keyed by latitude, "*" and longitude; two kept points at the same coordinates share a key,
	 * and the later one replaces the earlier.
	 */
	Map<String, LocusTrackEntity> map = new HashMap<String, LocusTrackEntity>();
	/**
	 * One route node per kept point, in list order; the first and last become the ends of the
	 * driving route.
	 */
	List<PlanNode> listPlanNodes = new ArrayList<PlanNode>();
	private int map_of_list = 1;// 地图 1   个人列表  0
	private boolean isPlay = true;//如果是true则可以播放，false就停止播放
	private String uid,name,tel;
	 /**
	  * Holds the same entries in the same order as list once updateView has run, because every
	  * kept point goes into both; handler reads both with the same index.
	  */
	 private List<LocusTrackEntity> trackEntities=new ArrayList<LocusTrackEntity>();//轨迹播放用的点
	 private List<LocusTrackEntity> list=new ArrayList<LocusTrackEntity>();//只放状态为1,5的点
	//日历查询的相关变量
	private float density;//缩放倍数

	 private TextView yearTv,monthTv;
	 private Calendar cal_select;//选中的时间
	 private ViewPager mViewPager,viewpager_week;//月、周
		private FootprintsCalendarPagerAdapter calendarPagerAdapter;
		private ImageView bt_switching;//周历月历转换的按钮
		private int week_of_month=0;//0显示周历，1显示月历
		private FootprintsWeekPagerAdapter weekPagerAdapter;
	    /**
	     * Selection adapters of week pages, keyed by pager position and filled through
	     * setAdapterWeek; positions never registered give null.
	     */
	    private Map<Integer,FootprintsCalendarSelectionAdapter>mapWeek=new HashMap<>();
	    private Map<Integer,FootprintsCalendarSelectionAdapter>mapMonth=new HashMap<>();
	    /**
	     * false when viewing another user: the title shows their name, the settings button is
	     * hidden and the message and call buttons appear.
	     */
	    private boolean isMy=true;
	/**
	 * The four calls depend on their order: init reads the extras that initView checks (isMy,
	 * name, tel), and initView looks up the views and mBaidumap that initDate and initListener
	 * use.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_locus_user;
		super.onCreate(savedInstanceState);
		init();
		initView();
		initDate();
		initListener();
	}

	/**
	 * Reads the screen density used to turn 5 and -30 density units into pixels for info windows,
	 * plus the intent extras; isMy is true when the extra is absent, and the selected day starts
	 * as now.
	 */
	private void init(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		uid=getIntent().getStringExtra("uid");
		name=getIntent().getStringExtra("name");
		isMy=getIntent().getBooleanExtra("isMy",true);
		tel=getIntent().getStringExtra("tel");
		cal_select=Calendar.getInstance();
	}
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.locus_user);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setBackgroundResource(R.drawable.fresh_btn);
		iv_locus_conf = (ImageView) findViewById(R.id.iv_locus_conf);
		iv_locus_list = (ImageView) findViewById(R.id.iv_locus_list);
		iv_locus_msg = (ImageView) findViewById(R.id.iv_locus_msg);
		iv_locus_tel = (ImageView) findViewById(R.id.iv_locus_tel);
		tv_km = (TextView) findViewById(R.id.tv_km);
		lv_list = (ListView) findViewById(R.id.lv_list);
		ll_list = (LinearLayout) findViewById(R.id.ll_list);
		rl_map = (RelativeLayout) findViewById(R.id.rl_map);
		ll_paly = (LinearLayout) findViewById(R.id.ll_paly);
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		pb_locus = (ProgressBar) findViewById(R.id.pb_locus);
		tv_from_time = (TextView) findViewById(R.id.tv_from_time);
		tv_to_time = (TextView) findViewById(R.id.tv_to_time);
		tv_no = (TextView) findViewById(R.id.tv_no);
		mMapView = (MapView) findViewById(R.id.map);
		// 去掉地图缩放控件
		mMapView.showZoomControls(false);

		mBaidumap = mMapView.getMap();
		yearTv = (TextView)findViewById(R.id.tv_year);
		monthTv = (TextView)findViewById(R.id.tv_month);
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		viewpager_week = (ViewPager)findViewById(R.id.viewpager_week);
		mViewPager.setId(R.id.attendancerecord_viewpager);

		ll_month_left=(LinearLayout) findViewById(R.id.ll_month_left);
		ll_month_right=(LinearLayout) findViewById(R.id.ll_month_right);
		bt_switching=(ImageView)findViewById(R.id.bt_switching);
		// iv_locus_msg and iv_locus_tel get click listeners only on this branch, and the call
		// button also needs a non-empty tel.
		if(!isMy){
			top_content.setText(name);
			iv_locus_conf.setVisibility(View.GONE);
			if(StringUtils.isNotEmpty(tel)){
				iv_locus_tel.setVisibility(View.VISIBLE);
				iv_locus_tel.setOnClickListener(this);
			}
			iv_locus_msg.setVisibility(View.VISIBLE);
			iv_locus_msg.setOnClickListener(this);
		}
	}

	/**
	 * Starts the list empty and requests today's track as a yyyyMMdd date. It then builds both
	 * calendar pagers, showing the week pager and hiding the month pager and its arrows, which
	 * matches week_of_month 0.
	 */
	private void initDate() {
		List<LocusTrackEntity> list = new ArrayList<LocusTrackEntity>();
		adapter = new LocusUserAdapter(list, LocusUserActivity.this);
		lv_list.setAdapter(adapter);
		addHttpHandler(LocusHttp.getInstance()
				.getUserTrackLog(uid, StringUtils.getCoid(),
						DateUtil.longToString("yyyyMMdd", System.currentTimeMillis()), this));
		mBaidumap.setOnMapClickListener(this);
		// 初始化搜索模块，注册搜索事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		//日历组件初始化

		calendarPagerAdapter = new FootprintsCalendarPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(calendarPagerAdapter);
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		// The month pager and the year/month header both start at today's month index.
		mViewPager.setCurrentItem(DateTimeUtils.getTodayMonthIndex());
		updateShowDate(DateTimeUtils.getTodayMonthIndex());

		weekPagerAdapter = new FootprintsWeekPagerAdapter(getSupportFragmentManager());
		viewpager_week.setAdapter(weekPagerAdapter);
		viewpager_week.setOnPageChangeListener(new WeekPageChangeListener());
		// A week pager position is a WEEK_OF_YEAR value, as updateShowDate2 and the switch button
		// treat it.
		viewpager_week.setCurrentItem(DateTimeUtils.getTodayWeek());

		mViewPager.setVisibility(View.GONE);
		ll_month_left.setVisibility(View.GONE);
		ll_month_right.setVisibility(View.GONE);
	}

	private void initListener() {
		iv_locus_conf.setOnClickListener(this);
		iv_locus_list.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		ll_month_left.setOnClickListener(this);
		ll_month_right.setOnClickListener(this);
		bt_switching.setOnClickListener(this);

		mBaidumap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			/**
			 * 地图 Marker 覆盖物点击事件监听函数
			 * @param marker 被点击的 marker
			 */
			public boolean onMarkerClick(Marker marker) {
				// updateView gives each marker a zIndex equal to the point's index in list, so the
				// z-index leads back to the point. A state-1 point shows its time; any other state
				// shows its remark.
				LocusTrackEntity markerLocus=list.get(marker.getZIndex());
				LinearLayout markerLinearLayout=new LinearLayout(activity);
				markerLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				TextView tvContent=new TextView(activity);
				if(markerLocus.getState().equals("1")){
					tvContent.setText("时间："+ markerLocus.getTime() +"\n地址："+ markerLocus.getAddr());
				}else{
					tvContent.setText("时间："+ markerLocus.getRemark() +"\n地址："+ markerLocus.getAddr());
				}
				LinearLayout.LayoutParams markerParams3 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Five density units of margin on each side; at density 2.0 that is 10 px.
				markerParams3.setMargins((int)(5*density),(int)(5*density),(int)(5*density),(int)(5*density));
				tvContent.setLayoutParams(markerParams3);
				markerLinearLayout.setBackgroundResource(R.drawable.popup2);
				markerLinearLayout.addView(tvContent);
				// The negative y offset places the window 30 density units above the marker
				// position.
				InfoWindow mInfoWindow = new InfoWindow(markerLinearLayout, marker.getPosition(), (int)(-30*density));
				//显示信息窗口
				mBaidumap.showInfoWindow(mInfoWindow);
				// Returning false leaves the click unconsumed, so the map's default marker
				// handling still runs.
				return false;
			}
		});
	}

	/**
	 * Position counts months, twelve per year, from DateTimeUtils.getMinYear(). For position 14
	 * the year offset is 14 / 12 = 1 and the month is 14 % 12 + 1 = 3.
	 */
	private void updateShowDate(int position){
		yearTv.setText(DateTimeUtils.getMinYear() + position/12+"年");
		int month = position % 12 + 1;
		monthTv.setText( month+"月");
	}


	/**
	 * Sets only the month label for a week page. It moves today's calendar to week number
	 * position, keeping today's weekday. For the week holding cal_select it uses cal_select
	 * itself, so a week spanning two months shows the selected day's month.
	 */
	private void updateShowDate2(int position){
		Calendar calendar=Calendar.getInstance();
		calendar.set(Calendar.WEEK_OF_YEAR,position);
		if(position==cal_select.get(Calendar.WEEK_OF_YEAR)){
			calendar.setTimeInMillis(cal_select.getTimeInMillis());
		}
		monthTv.setText( (calendar.get(Calendar.MONTH)+1)+"月");
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_play:
				// The TimerTask runs on the timer's own thread, so it only posts an empty message
				// and handler changes the views on the main thread. The first tick comes at once
				// and later ones every 5000 ms.
				if (isPlay) {
					isPlay=false;
					iv_play.setBackgroundResource(R.drawable.locus_stop_icon);
					// Timer(true) runs on a daemon thread, so it does not keep the process alive.
					timer = new Timer(true);
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							android.os.Message message = new android.os.Message();
							handler.sendMessage(message);
						}
					}, 0, 5000);
				} else {
					// Stopping keeps nodeIndex, so pressing play again continues from the next
					// point.
					isPlay=true;
					iv_play.setBackgroundResource(R.drawable.locus_play_icon);
					if (timer != null) {
						timer.cancel();
						timer = null;
 					}
				}
				break;
			case R.id.ll_month_left:
				// No bounds check is needed here because ViewPager clamps the item to its page
				// range.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
				break;
			case R.id.ll_month_right:
				mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
				break;
			case R.id.bt_switching:
				if(week_of_month==0){
					week_of_month=1;
					bt_switching.setImageResource(R.drawable.calendar_switching_close);
					mViewPager.setVisibility(View.VISIBLE);
					viewpager_week.setVisibility(View.GONE);
					// Month view opens on the month holding cal_select and pushes the selection to
					// the pager adapter, and also to that page's adapter when one is cached.
					mViewPager.setCurrentItem(DateTimeUtils.getTodayMonthIndexByCalendar(cal_select));
					updateShowDate(DateTimeUtils.getTodayMonthIndexByCalendar(cal_select));
					calendarPagerAdapter.setCal_select(cal_select);
					calendarPagerAdapter.notifyDataSetChanged();
					if(getAdapterMonth(mViewPager.getCurrentItem())!=null){
						getAdapterMonth(mViewPager.getCurrentItem()).setCal_select(cal_select);
						getAdapterMonth(mViewPager.getCurrentItem()).notifyDataSetChanged();
					}
					ll_month_left.setVisibility(View.VISIBLE);
					ll_month_right.setVisibility(View.VISIBLE);
				}else{
					bt_switching.setImageResource(R.drawable.calendar_switching_open);
					week_of_month=0;
					mViewPager.setVisibility(View.GONE);
					viewpager_week.setVisibility(View.VISIBLE);
					// The week page comes from the day before cal_select: a copy is moved back one
					// day and its WEEK_OF_YEAR is used. Calendar is lenient by default, so on the
					// 1st, day 0 rolls to the last day of the previous month.
					Calendar calendar=Calendar.getInstance();
					calendar.setTimeInMillis(cal_select.getTimeInMillis());
					calendar.set(Calendar.DAY_OF_MONTH,cal_select.get(Calendar.DAY_OF_MONTH)-1);
					viewpager_week.setCurrentItem(calendar.get(Calendar.WEEK_OF_YEAR));
					updateShowDate2(calendar.get(Calendar.WEEK_OF_YEAR));
					// The week pager adapter gets the shifted copy, while the cached page adapter
					// gets cal_select itself.
					weekPagerAdapter.setCal_select(calendar);
					if(getAdapterWeek(viewpager_week.getCurrentItem())!=null){
						getAdapterWeek(viewpager_week.getCurrentItem()).setCal_select(cal_select);
						getAdapterWeek(viewpager_week.getCurrentItem()).notifyDataSetChanged();
					}
					ll_month_left.setVisibility(View.GONE);
					ll_month_right.setVisibility(View.GONE);
				}

				break;
			case R.id.iv_locus_msg:
				Intent msgIntent = new Intent();
				msgIntent.setClass(this, SendMsgActivity.class);
				// The own uid goes in as uid, and the viewed user as fid and fname.
				msgIntent.putExtra("uid", StringUtils.getUid());
				msgIntent.putExtra("fid", uid);
				msgIntent.putExtra("fname", name);
				startActivity(msgIntent);
				break;
			case R.id.iv_locus_tel:
				// ACTION_CALL dials at once rather than opening the dialer, which on Android needs
				// the CALL_PHONE permission.
				Intent telIntent = new Intent(android.content.Intent.ACTION_CALL,
						Uri.parse("tel:" + tel));
				startActivity(telIntent);
				break;
			case R.id.iv_locus_conf:
				Intent intent = new Intent(this, LocusConfActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
				break;
			case R.id.iv_locus_list:
				// 1 shows the map and offers the list button; 0 shows the list and offers the map
				// button.
				if (map_of_list == 1) {
					map_of_list = 0;
					iv_locus_list.setBackgroundResource(R.drawable.locus_map_btn);
					ll_list.setVisibility(View.VISIBLE);
					rl_map.setVisibility(View.GONE);
				} else {
					map_of_list = 1;
					iv_locus_list.setBackgroundResource(R.drawable.locus_list_btn);
					ll_list.setVisibility(View.GONE);
					rl_map.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	/**
	 * Marker icons for inner points, the last point and the first point. All markers share them,
	 * and onDestroy recycles them.
	 */
	BitmapDescriptor bdGround = BitmapDescriptorFactory
			.fromResource(R.drawable.locus_dian_icon);
	BitmapDescriptor fromGround = BitmapDescriptorFactory
			.fromResource(R.drawable.locus_from_icon);
	BitmapDescriptor toGround = BitmapDescriptorFactory
			.fromResource(R.drawable.locus_to_icon);
	private Timer timer;//定时器控制泡泡自动弹出，模拟轨迹
	/**
	 * Redraws the whole day: it stops and resets any playback, clears the overlays, marks the kept
	 * points and requests the route. The list adapter receives all of trackList, while the
	 * markers, route and playback use only the state 1 and 5 points in list.
	 */
	public void updateView(double today_km, double total_km,
			List<LocusTrackEntity> trackList) {
		mBaidumap.clear();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Drops ticks the old timer already posted, so they cannot advance the new playback.
		handler.removeCallbacksAndMessages(null);
		nodeIndex = -1;
		isPlay = true;
		iv_play.setBackgroundResource(R.drawable.locus_play_icon);
		pb_locus.setProgress(0);
		//刷新时，把下面三个List的集合都清一下。
		tv_km.setText("今日里程：" + today_km + "km   " + "总里程" + total_km + "km");

		// A non-empty trackList with no state 1 or 5 points leaves list empty. There are then no
		// markers and no playback bar, and tv_no stays hidden.
		if (trackList.size() > 0) {//就是有效轨迹了
			list.clear();
			for(int i=0;i<trackList.size();i++){
				LocusTrackEntity trackEntity=trackList.get(i);
				//只保留状态为1或5的轨迹点
				if(trackEntity.getState().equals("1") || trackEntity.getState().equals("5")){
					list.add(trackEntity);
				}
			}
			adapter.setList(trackList);
			adapter.notifyDataSetChanged();
			listPlanNodes.clear();
			map.clear();
			trackEntities.clear();
			// i is the point's index in list and becomes its marker's zIndex, which the marker
			// click listener uses to find the point again.
			int i =0;
			LatLngBounds.Builder bounds=new LatLngBounds.Builder();
			for (LocusTrackEntity entity : list) {
				if(entity.getState().equals("1")){
					map.put(entity.getLatitude() + "*"
							+ entity.getLongitude(), entity);
					LatLng latLng = new LatLng(Double.parseDouble(entity.getLatitude()),
							Double.parseDouble(entity.getLongitude()));
					PlanNode pn = PlanNode.withLocation(latLng);
					listPlanNodes.add(pn);
					// State-1 points copy their time into remark, so tv_content and playback show
					// a time for them.
					entity.setRemark(entity.getTime());
					trackEntities.add(entity);
					// Inner points get bdGround, and the last index gets fromGround. Index 0 gets
					// toGround and the map is centred on it; with a single point, index 0 wins and
					// only toGround is used.
					if (i!=0&&i!=list.size()-1) {
						OverlayOptions ooA = new MarkerOptions()
								.position(latLng).icon(bdGround).zIndex(i);
						mBaidumap.addOverlay(ooA);
					}else if(i == 0){
						OverlayOptions ooA = new MarkerOptions()
								.position(latLng).icon(toGround).zIndex(i);
						mBaidumap.addOverlay(ooA);
						mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));//显示第一个点
					}else if(i == list.size() - 1){
						OverlayOptions ooA = new MarkerOptions()
								.position(latLng).icon(fromGround).zIndex(i);
						mBaidumap.addOverlay(ooA);
					}
					bounds.include(latLng);
				}else if(entity.getState().equals("5")){
					map.put(entity.getLatitude() + "*"
							+ entity.getLongitude(), entity);
					LatLng latLng = new LatLng(Double.parseDouble(entity.getLatitude()),
							Double.parseDouble(entity.getLongitude()));
					PlanNode pn = PlanNode.withLocation(latLng);
					listPlanNodes.add(pn);
					trackEntities.add(entity);
					if(i != 0 && i != list.size() - 1){
						OverlayOptions ooA = new MarkerOptions()
								.position(latLng).icon(bdGround).zIndex(i);
						mBaidumap.addOverlay(ooA);
					}else if (i == 0) {
						OverlayOptions ooA = new MarkerOptions()
								.position(latLng).icon(toGround).zIndex(i);
						mBaidumap.addOverlay(ooA);
						mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
						bounds.include(latLng);
					}else if(i == list.size() - 1){
						OverlayOptions ooA = new MarkerOptions()
								.position(latLng).icon(fromGround).zIndex(i);
						mBaidumap.addOverlay(ooA);
					}
					bounds.include(latLng);
				}
				i++;
			}


			// Route and playback need at least two points. The first and last nodes are the ends
			// and the rest are pass-by points: for 5 points the route runs from p0 to p4 through
			// p1, p2 and p3, and with 2 points the pass-by list is empty.
			if (listPlanNodes.size() > 1) {
				mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds.build())); //显示所有轨迹点
				List<PlanNode> planNodes = new ArrayList<>();
				planNodes.addAll(listPlanNodes);
				planNodes.remove(0);
				planNodes.remove(planNodes.size()-1);
				mSearch.drivingSearch((new DrivingRoutePlanOption())
						.from(listPlanNodes.get(0))
						.to(listPlanNodes.get(listPlanNodes.size() - 1))
						.passBy(planNodes).trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH));
				tv_from_time.setText(trackEntities.get(0).getTime());
				tv_to_time.setText(trackEntities.get(trackEntities.size() - 1).getTime());
				tv_content.setText(trackEntities.get(0).getRemark() + " "+trackEntities.get(0).getAddr()+" ");
				// The max is size-1 because progress is set to nodeIndex; with 4 points the bar
				// goes 0, 1, 2, 3 and is full at the last one.
				pb_locus.setMax(trackEntities.size()-1);
				ll_paly.setVisibility(View.VISIBLE);
			}else{
				ll_paly.setVisibility(View.GONE);
			}

			tv_no.setVisibility(View.GONE);
		} else {
			adapter.setList(trackList);
			adapter.notifyDataSetChanged();
			ll_paly.setVisibility(View.GONE);
			tv_no.setVisibility(View.VISIBLE);
		}
	}


	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void rightClick() {
		// Refresh reloads the track for the selected day, not for today.
		addHttpHandler(LocusHttp.getInstance().getUserTrackLog(uid, StringUtils.getCoid(), DateUtil.longToString("yyyyMMdd", cal_select.getTimeInMillis()), this));
	}


	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// On failure only a toast appears, and the markers stay without a connecting line.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			try {
				// Only the first route line is drawn, as one polyline made of every step's way
				// points in order. Any exception, such as an empty route list, is swallowed and
				// leaves no line.
				DrivingRouteLine route_driving = result.getRouteLines().get(0);
				List<DrivingRouteLine.DrivingStep> drivingSteps = route_driving.getAllStep();
				List<LatLng> pts = new ArrayList<>();
				for (DrivingRouteLine.DrivingStep drivingStep : drivingSteps) {
					pts.addAll(drivingStep.getWayPoints());
				}
				OverlayOptions polygonOption = new PolylineOptions().points(pts)
						.width(9).color(getResources().getColor(R.color.map_line));
				mBaidumap.addOverlay(polygonOption);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitResult) {
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingResult) {
	}

	@Override
	public void onMapClick(LatLng point) {
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}


	public Calendar getCal_select() {
        return cal_select;
    }

    /**
     * Requests the track for the new day, then stores the object as given rather than a copy and
     * updates the month label from its week. Later changes to the caller's Calendar therefore
     * change the selection.
     */
    public void setCal_select(Calendar cal_select,boolean update) {
        addHttpHandler(LocusHttp.getInstance().getUserTrackLog(uid, StringUtils.getCoid(), DateUtil.longToString("yyyyMMdd", cal_select.getTimeInMillis()), this));
        this.cal_select=cal_select;
        updateShowDate2(cal_select.get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * Returns null for a page whose adapter has not been registered.
     */
    public FootprintsCalendarSelectionAdapter getAdapterWeek(int position) {
    	return mapWeek.get(position);
    }
    public void setAdapterWeek(FootprintsCalendarSelectionAdapter adapterWeek,int position) {
        mapWeek.put(position,adapterWeek);
    }
    public FootprintsCalendarSelectionAdapter getAdapterMonth(int position) {
		return mapMonth.get(position);
	}
	public void setAdapterMonth(FootprintsCalendarSelectionAdapter adapterMonth,int position) {
		mapMonth.put(position,adapterMonth);
	}

	@Override
	protected void onPause() {
		// Baidu's MapView must receive the activity's pause, resume and destroy calls so it can
		// manage its rendering.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops further ticks; the search and map are then destroyed and the
		// shared marker icons recycled.
		if(timer!=null){
			timer.cancel();
		}
		mSearch.destroy();
		mMapView.onDestroy();
		bdGround.recycle();
		fromGround.recycle();
		toGround.recycle();
		super.onDestroy();
	}

	//导航时间轴的
	final Handler  handler = new Handler(){
		// The Handler is created with the activity on the main thread, so ticks touch views
		// safely. Each tick shows the next kept point: it centres the map, opens the same info
		// window a marker click builds, and moves the text, start time and progress to that point.
		@Override
		public void handleMessage(android.os.Message msg) {
			nodeIndex++;
			if(nodeIndex<trackEntities.size()){
				LocusTrackEntity locusTrackEntity = list.get(nodeIndex);
				LatLng latLng = new LatLng(Double.parseDouble(locusTrackEntity.getLatitude()), Double.parseDouble(locusTrackEntity.getLongitude()));
				mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
				LinearLayout markerLinearLayout=new LinearLayout(activity);
				markerLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				TextView tvContent=new TextView(activity);
				if(locusTrackEntity.getState().equals("1")){
					tvContent.setText("时间："+ locusTrackEntity.getTime() +"\n地址："+ locusTrackEntity.getAddr());
				}else{
					tvContent.setText("时间："+ locusTrackEntity.getRemark() +"\n地址："+ locusTrackEntity.getAddr());
				}
				LinearLayout.LayoutParams markerParams3 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				markerParams3.setMargins((int)(5*density),(int)(5*density),(int)(5*density),(int)(5*density));
				tvContent.setLayoutParams(markerParams3);
				markerLinearLayout.setBackgroundResource(R.drawable.popup2);
				markerLinearLayout.addView(tvContent);
				InfoWindow mInfoWindow = new InfoWindow(markerLinearLayout, latLng, (int)(-30*density));
				//显示信息窗口
				mBaidumap.showInfoWindow(mInfoWindow);
				tv_content.setText(trackEntities.get(nodeIndex).getRemark() + " "+trackEntities.get(nodeIndex).getAddr()+" ");
				tv_from_time.setText(trackEntities.get(nodeIndex).getTime());
				pb_locus.setProgress(nodeIndex);
			}else{
				// Past the last point, playback stops and resets to the first point. With 3
				// points, the ticks at 0, 5 and 10 s show points 0 to 2, and the tick at 15 s
				// resets.
				if(timer!=null){
					timer.cancel();
					timer=null;
				}
				nodeIndex=-1;
				isPlay=true;
				pb_locus.setProgress(0);
				tv_content.setText(trackEntities.get(0).getRemark() + " "+trackEntities.get(0).getAddr()+" ");
				iv_play.setBackgroundResource(R.drawable.locus_play_icon);
				tv_from_time.setText(trackEntities.get(0).getTime());
				mBaidumap.hideInfoWindow();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Week pages are indexed by WEEK_OF_YEAR, so selecting one updates only the month label.
	 */
	class WeekPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			updateShowDate2(position);
		}

	}
	/**
	 * Month pages are indexed by a running month count, which updateShowDate turns into year and
	 * month.
	 */
	class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			updateShowDate(position);
		}

	}
}
