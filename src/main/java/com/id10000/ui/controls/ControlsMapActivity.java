/*
 * A place-picker screen: a Baidu map above a list of places near the map centre, returning the
 * chosen place as the activity result. A location client sends a fix every 1000 ms; the first fix
 * centres the map and asks the geocoder for the address there, and later fixes only move the
 * my-location dot. When a map touch ends with the centre moved, that centre is reverse-geocoded.
 * Each result refills the shared list with a "[位置]" entry at index 0, then nearby places. Picking
 * a row marks it on the map, and the top-right button returns its coordinates and address.
 */
package com.id10000.ui.controls;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.controls.ControlsMapAdapter;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ControlsMapActivity extends BaseActivity {

	/**
	 * String resource id for the top-right label, read from the "top_right" intent extra;
	 * R.string.send when the extra is absent.
	 */
	private int top_right;
	
	// 定位相关
	private LocationClient mLocationClient = null;
	private MyBDLocationListner mListner = null;
	private BitmapDescriptor mCurrentMarker = null;
	private double mLantitude;
	private double mLongtitude;
	/**
	 * Only the first fix recentres the map and starts a lookup; it is cleared on that fix and
	 * never set again.
	 */
	private boolean isFirstLoc = true;
	private ProgressBar mLoadBar;
	/**
	 * Screen point of the map target, set in initView; the touch handler does nothing while it is
	 * null.
	 */
	private Point mCenterPoint = null;
	/**
	 * Starts as the map's initial target and is replaced by every fix; turnBack recentres here.
	 */
	private LatLng mLoactionLatLng;

	// 地图相关
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * This same list is handed to the adapter, so clearing and refilling it and then calling
	 * notifyDataSetChanged redraws the rows.
	 */
	private List<PoiInfo> mInfoList;
	private PoiInfo mCurentInfo;
	private ListView mListView;
	private ControlsMapAdapter mAdapter;
	private GeoCoder mGeoCoder = null;
	/**
	 * Centre of the last lookup (0,0 at first), compared on each touch so an unchanged centre
	 * sends no new request.
	 */
	private double latitude = 0;
	private double longitude = 0;
	
	private FinalDb db;

	/**
	 * Runs on touch release: projects the map's target screen point to a LatLng, and if it differs
	 * from the stored centre, stores it, starts a reverse geocode and shows the progress bar that
	 * a successful result hides. A tap with no drag gives the same point and does nothing.
	 */
	BaiduMap.OnMapTouchListener touchListener = new BaiduMap.OnMapTouchListener() {

		@Override
		public void onTouch(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (mCenterPoint!=null&&mBaiduMap!=null) {
					mCenterPoint = mBaiduMap.getMapStatus().targetScreen;
					LatLng point = mBaiduMap.getProjection().fromScreenLocation(mCenterPoint);
					System.out.println("----"+mCenterPoint.x);
					System.out.println("----"+point.longitude);
					if (latitude != point.latitude || longitude != point.longitude) {
						latitude = point.latitude;
						longitude = point.longitude;
						mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
						mLoadBar.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	/**
	 * Marks the tapped row as selected, replaces any earlier marker with one centred (anchor 0.5,
	 * 0.5) on that place, and animates the map to it.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mAdapter.setNotifyTip(position);
			mAdapter.notifyDataSetChanged();
			
			BitmapDescriptor mSelectIco = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_geo3);
			mBaiduMap.clear();
			PoiInfo info = (PoiInfo) mAdapter.getItem(position);
			LatLng la = info.location;
			// The map is recentred on the place, so a tap that leaves it there looks nothing up.
			latitude = la.latitude;
			longitude = la.longitude;
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(la);
			mBaiduMap.animateMapStatus(u);
			OverlayOptions ooA = new MarkerOptions().position(la)
					.icon(mSelectIco)
					.anchor(0.5f, 0.5f);
			mBaiduMap.addOverlay(ooA);
		}
	};

	/**
	 * Forward geocoding results are ignored; only reverse results change the list.
	 */
	OnGetGeoCoderResultListener GeoListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// On a failed or null result the list is left as it was and the progress bar stays
			// visible.
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				mCurentInfo = new PoiInfo();
				mCurentInfo.address = result.getAddress();
				mCurentInfo.location = result.getLocation();
				// Index 0 always holds the looked-up point itself; rightClick relies on this to
				// send the address without a name.
				mCurentInfo.name = "[位置]";
				mInfoList.clear();
				mInfoList.add(mCurentInfo);
				if (result.getPoiList() != null) {
					mInfoList.addAll(result.getPoiList());
				}
				// Each new result moves the selection back to the first row.
				mAdapter.setNotifyTip(0);
				mAdapter.notifyDataSetChanged();
				mLoadBar.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		layoutId = R.layout.activity_controls_map;
		super.onCreate(savedInstanceState);
		System.out.println("进入地图");
		// init must run first, because initView sets the top-right text from top_right.
		init();
		initView();
		initDate();
		initListener();
	}

	private void init() {
		db = FinalDb.create(this);
		top_right = getIntent().getIntExtra("top_right", R.string.send);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		top_leftLy.setVisibility(View.VISIBLE);
		top_content.setText(R.string.location);
		top_rightLy.setVisibility(View.VISIBLE);
		top_rightButton.setVisibility(View.GONE);
		top_rightText.setText(top_right);

		mMapView = (MapView) findViewById(R.id.chooseplace_bmapView);
		// 不显示缩放按钮
		mMapView.showZoomControls(false);

		mBaiduMap = mMapView.getMap();
		// Zoom level 17 is applied before the target point and screen centre are read.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
		mBaiduMap.setMapStatus(msu);
		mInfoList = new ArrayList<PoiInfo>();
		
		mCenterPoint = mBaiduMap.getMapStatus().targetScreen;
		mLoactionLatLng = mBaiduMap.getMapStatus().target;
		
		mBaiduMap.setMyLocationEnabled(true);
		mLocationClient = new LocationClient(this);
		mListner = new MyBDLocationListner();
		mLocationClient.registerLocationListener(mListner);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes are asked for in bd09ll, the Baidu latitude/longitude system the map itself uses,
		// so they can be drawn without converting.
		option.setCoorType("bd09ll");
		// A scan span of 1000 ms makes the client deliver repeated fixes rather than one.
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(GeoListener);

		mListView = (ListView) findViewById(R.id.place_list);
		mLoadBar = (ProgressBar) findViewById(R.id.place_progressBar);
		mListView.setOnItemClickListener(itemClickListener);
		mAdapter = new ControlsMapAdapter(getLayoutInflater(), mInfoList);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Touch lookups are enabled only 1000 ms after creation, so touches before then start no
	 * geocode.
	 */
	private void initDate() {
		PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {
			
			@Override
			public void run() {
				mBaiduMap.setOnMapTouchListener(touchListener);
			}
		}, 1000);
	}

	private void initListener() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		}
	}
	
	/**
	 * Returns to the last fix, clears markers and looks up that point. The stored centre is not
	 * updated, so a later touch ending at this same point still starts a lookup.
	 */
	public void turnBack(View view){
		MapStatusUpdate u = MapStatusUpdateFactory
				.newLatLng(mLoactionLatLng);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.clear();
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
				.location(mLoactionLatLng));
	}
	
	@Override
	protected void leftClick() {
		finish();
	}
	
	/**
	 * Closes without setting a result, the same as the left button.
	 */
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void rightClick() {
		// With an empty list, the button does nothing and the screen stays open.
		if(mInfoList.size()>0){
			PoiInfo poiInfo = mInfoList.get(mAdapter.getNotifyTip());
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putDouble("latitude", poiInfo.location.latitude);
			bundle.putDouble("longitude", poiInfo.location.longitude);
			// The point entry sends its address alone; a place sends address plus name, for
			// example "A" and "B" give "AB".
			if (mAdapter.getNotifyTip()==0) {
				bundle.putString("address", poiInfo.address);
			}else{
				bundle.putString("address", poiInfo.address+poiInfo.name);
			}
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		super.onDestroy();
		// Stops periodic fixes and releases the geocoder and map when the screen closes.
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(mListner);
		mGeoCoder.destroy();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
	}

	/**
	 * Receives each fix: it feeds the accuracy radius and coordinates to the my-location layer,
	 * resets the layer configuration (normal mode, direction on, default icon), and records the
	 * fix as mLoactionLatLng.
	 */
	private class MyBDLocationListner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);

			// 设置定位图层的配置(定位模式，是否允许方向信息，用户自定义定位图标)
			MyLocationConfiguration config = new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, null);
			mBaiduMap.setMyLocationConfigeration(config);
			mLantitude = location.getLatitude();
			mLongtitude = location.getLongitude();
			LatLng latLng = new LatLng(mLantitude, mLongtitude);
			
			mLoactionLatLng = new LatLng(mLantitude, mLongtitude);
			
			try {
				// Only the first fix centres the map and starts the initial lookup.
				if (isFirstLoc) {
					isFirstLoc = false;
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(latLng);
					mBaiduMap.animateMapStatus(u);
					mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
							.location(latLng));
				}
			} catch (Exception e) {
			}
		}
	}
}
