/*
 * Shows a paged list of nearby users, driven by a location client. Each fix stores the
 * coordinates, resets pageInt to 0 and requests the first page; pull-down repeats that with the
 * stored coordinates, and pull-up asks for the next page at offset pagesize * pageInt. Replies
 * arrive in updateListView, which clears the shared list only for page 0, labels distances through
 * setListInfo, appends the rows and allows load-more only after a full page. Tapping a row opens
 * MyinfoActivity with a FriendEntity built from it.
 */
package com.id10000.ui.findfriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.id10000.R;
import com.id10000.adapter.friend.NearFriendAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.back.ScrollRightBackListener;
import com.id10000.frame.ui.ptrlistview.PtrListView;
import com.id10000.http.FriendHttp;
import com.id10000.ui.BaseActivity;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.findfriend.entity.NearFriendEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 附近好友
 */
public class NearFriendActivity extends BaseActivity {

	private ProgressBar fresh_progress; 
	
	/********************************************附近好友显示列表**************************************/
	private PtrListView lv_list;
	/**
	 * The adapter is given this same list instance, so it is only cleared or appended to, never
	 * replaced, and each change is followed by notifyDataSetChanged.
	 */
	List<NearFriendEntity> list = new ArrayList<NearFriendEntity>() ;
	private NearFriendAdapter adapter;
	
	/**
	 * The current user's id: sent with every nearby-user request and used by setListInfo to skip
	 * the user's own row.
	 */
	private String uid;
	
	
    /********************************************定位**************************************/
	public MyLocationListenner myListener = new MyLocationListenner();
	public LocationClient mLocationClient = null;
    
    /********************************************网络请求**************************************/
	private int pagesize = 10; // 每一页请求的条数
	/**
	 * Pages loaded since the last reset; the request offset is pagesize * pageInt, e.g. after two
	 * pages of 10 the next load-more asks for offset 20.
	 */
	private int pageInt = 0; // 当前页
	
	/**
	 * These stay 0 until the first fix, so a pull before then sends "0.0" for both coordinates.
	 */
	double latitude = 0;
	double longitude = 0;
    long time = System.currentTimeMillis();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_near_friend;
		super.onCreate(savedInstanceState);
		init();
		initView();
		initDate();
		initListener();
	}
	
	private void init(){
		uid = StringUtils.getUid();
	}
	
	private void initView(){
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.near);
		
		fresh_progress = (ProgressBar)findViewById(R.id.fresh_progress);
		lv_list = (PtrListView) findViewById(R.id.lv_list);
		lv_list.setBackState(true);
	}
	
	private void initDate(){
		
		/********************************************附近好友**************************************/
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 定位模式 高精度
		option.setCoorType("bd09ll"); // 设置返回定位结果是百度经纬度坐标系
		// Each periodic fix reaches onReceiveLocation, which reloads page 0, so the list is
		// refreshed about every 200 seconds while the client runs.
		option.setScanSpan(200000);// 设置发起定位请求的间隔时间为200000ms
		option.setOpenGps(true); // 打开gps定位
		option.setIsNeedAddress(true);// 需要地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		
		adapter = new NearFriendAdapter(list, options, activity);
		lv_list.setAdapter(adapter);
	}
	
	private void initListener(){
		lv_list.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {

					@Override
					public void onRefresh() {
						pullDownToRefresh();// 下拉刷新
					}

					@Override
					public void onLoadMore() {
						pullUpToRefresh();// 上拉加载更多
					}
				});
		
		// A right swipe on the list closes the screen through leftClick, which calls finish.
		lv_list.setScrollRightBackListener(new ScrollRightBackListener() {
			
			@Override
			public void onBack() {
				leftClick();
			}
		});
		
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				NearFriendEntity entity = (NearFriendEntity)parent.getItemAtPosition(position);
				// Positions without an item are ignored; a real row becomes a FriendEntity whose
				// uid is the current user and whose fid is the tapped user, passed under the key
				// "fEntity".
				if (entity != null) {
					FriendEntity fEntity = new FriendEntity();
					fEntity.setUid(uid);
					fEntity.setFid(entity.getUid());
					fEntity.setHdurl(entity.getHdurl());
					fEntity.setHeader(entity.getHeader());
					fEntity.setNickname(entity.getNickname());
					Intent intent = new Intent();
					intent.setClass(activity, MyinfoActivity.class);
					intent.putExtra("fEntity", fEntity);
					activity.startActivity(intent);
				}
			}
		});
	}
	
	public void freshComplete() {
		lv_list.stopRefresh();
		lv_list.stopLoadMore();
		fresh_progress.setVisibility(View.GONE);
	}
	
	public void failComplete() {
		// Only an empty list switches the adapter to null-view state 2; rows already shown stay
		// visible after a failed load.
		if (list.size() == 0) {
			adapter.setIsNullView(2);
			adapter.notifyDataSetChanged();
		}
		lv_list.stopLoadMore();
		lv_list.stopRefreshFail();
		fresh_progress.setVisibility(View.GONE);
	}
	
	/**
	 * 下拉刷新的处理
	 */
	public void pullDownToRefresh() {
		stopHttpHandler();
		// Resetting to 0 gives offset 0 and makes updateListView clear the old rows when the reply
		// arrives.
		pageInt = 0;
		FriendHttp.getInstance().geoNearUser(uid, longitude + "", latitude + "", pagesize, pagesize * pageInt, this);
	}

	/**
	 * 上拉加载更多的处理
	 */
	public void pullUpToRefresh() {
		stopHttpHandler();
		// pageInt advances only in updateListView, so a failed load-more retries the same offset.
		FriendHttp.getInstance().geoNearUser(uid, longitude + "", latitude + "", pagesize, pagesize * pageInt, this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		}
	}
	
	/**
	 * 用请求结果刷新列表
	 * @param friendEntities
	 */
	public void updateListView(List<NearFriendEntity> friendEntities) {
		// pageInt is 0 only after a refresh or a location fix, so those replies replace the rows
		// and later pages are appended.
		if (pageInt == 0) {
			list.clear();
		}
		pageInt++;
		setListInfo(friendEntities);
		list.addAll(friendEntities);
		// The list has loaded: an empty one now shows the empty-content placeholder.
		adapter.setIsNullView(1);
		adapter.notifyDataSetChanged();
		fresh_progress.setVisibility(View.GONE);
		
		// A full page of 10 or more rows may have a successor, so both pull directions are
		// enabled; a shorter page, including an empty one, leaves only pull-to-refresh.
		if(friendEntities.size() >= pagesize){
			lv_list.setMode(lv_list.BOTH);
		}else{
			lv_list.setMode(lv_list.PULL_FROM_START);
		}
	}
	
	/**
	 * Writes each row's distance into its address text: 1 or more is rounded half-up to two
	 * decimals, e.g. 3.456 gives "3.46km"; below 1 it is truncated to whole metres, e.g. 0.4567
	 * gives "456m", and 0 or less shows as "1m". The parameter shadows the list field, and the
	 * user's own row gets no label.
	 */
	public void setListInfo(List<NearFriendEntity> list){
		for(NearFriendEntity entity :list){
			if (!entity.getUid().equals(uid)) {
				if (entity.getDis() >= 1) {
					double f1 = new BigDecimal(entity.getDis()).setScale(2,
							BigDecimal.ROUND_HALF_UP).doubleValue();
					entity.setAddress(f1 + "km");
				} else {
					int f1 = (int) (entity.getDis() * 1000);
					if (f1 <= 0) {
						f1 = 1;
					}
					entity.setAddress(f1 + "m");
				}
			}
		}
	}
	
	@Override
	protected void leftClick() {
		finish();
	}

	@Override
	protected void rightClick() {
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Location updates stop while the screen is stopped; onRestart starts them again, and the next
	 * fix reloads page 0.
	 */
	@Override
	protected void onStop() {
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mLocationClient.start();
	}
	
	/**
	 * 定位监听，拿到位置后请求附近的用户
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// Both coordinates equal to Double.MIN_VALUE are taken as no usable location: a
				// toast is shown, pulling is disabled and no request is sent.
				if(latitude == Double.MIN_VALUE && longitude == Double.MIN_VALUE){
					UIUtil.toastById(activity, R.string.nopermission_address, 3000);
					lv_list.setMode(lv_list.DISABLED);
				} else {
					lv_list.setMode(lv_list.PULL_FROM_START);
					// The request restarts at page 0, so the rows are replaced.
					pageInt = 0;
					FriendHttp.getInstance().geoNearUser(uid, longitude + "", latitude + "", pagesize, pagesize * pageInt, NearFriendActivity.this);
				}
				
			}
		}
	}
}
