/*
 * Map screen with two modes, chosen by the viewData intent extra. Without viewData, the location
 * client is started and the first fix centres the map and fills the address popup, falling back to
 * an HTTP geocoder lookup. That fix also enables the send area, which returns latitude, longitude
 * and address to the caller through setResult. With viewData, a saved longitude,latitude pair is
 * drawn as a marker with the address popup one second after creation, and the locate button and
 * send area are hidden. The map view and location client follow the activity lifecycle, and the
 * geocoder request is registered with the base class so that onDestroy cancels it.
 */
package com.id10000.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class BaseMapActivtiy extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

	BitmapDescriptor mCurrentMarker;
	MapView mMapView;
	BaiduMap mBaiduMap;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	/**
	 * These hide the base-class fields of the same names. initView fills these copies, while
	 * top_rightButton is still the base field set in super.onCreate.
	 */
	protected LinearLayout top_leftLy;
	protected LinearLayout top_rightLy;
	protected ImageButton top_leftButton;
	protected TextView top_leftText;
	protected TextView top_rightText;
	protected TextView top_content;
	private Button button1;
	/**
	 * Last fix from the location listener; the send action reads it, so it is used only after
	 * isFirstLoc has turned false.
	 */
	private BDLocation locationMian;

	/**
	 * Inflated popup view reused for every InfoWindow; popupText inside it holds the address.
	 */
	private View viewCache = null;
	private TextView popupText = null; 
	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * True until a fix arrives. The locate button sets it back to true, which both recentres the
	 * map on the next fix and blocks sending until then.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Starts as the intent extra, then is overwritten by the fix's address or by the geocoder
	 * result; it is sent back in the result bundle.
	 */
	String address;

	// 历史记录位置数据
	String viewData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which inflates layoutId and looks up views through activity.
		activity = this;
		layoutId = R.layout.activity_baidumap;
		super.onCreate(savedInstanceState);

		viewData = getIntent().getStringExtra("viewData");
		address = getIntent().getStringExtra("address");

		
		
		// initView runs before the mode branch below, which relies on button1 already being found.
		initView();
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null); 
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		// Popup width is the screen width minus 70 density units. For example, 1080 px at density
		// 3 gives 1080 - 210 = 870 px.
		popupText.setMaxWidth((int) (getResources().getDisplayMetrics().widthPixels-70*getResources().getDisplayMetrics().density ));

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);// 设置是否显示地图放大缩小按钮
		mBaiduMap = mMapView.getMap();
		// 设置地图缩放比率
		MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus()).zoom(19.0f).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		mBaiduMap.animateMapStatus(u);

		// Empty viewData means pick-a-location mode. It shows the live location layer and starts a
		// high-accuracy GPS client in bd09ll coordinates with address lookup, which delivers fixes
		// to myListener.
		if (!StringUtils.isNotEmpty(viewData)) {
			mBaiduMap.setMyLocationEnabled(true);
			// 定位初始化
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setIsNeedAddress(true);
			mLocClient.setLocOption(option);
			mLocClient.start();
		} else {
			button1.setVisibility(View.GONE);
			// The marker and popup are placed on the UI thread after a 1000 ms delay rather than
			// immediately.
			PhoneApplication.getInstance().runOnUiThreadDelay(new Runnable() {

				@Override
				public void run() {
					String[] location = viewData.split(",");
					// viewData is read as longitude then latitude, so "116.4,39.9" becomes
					// LatLng(39.9, 116.4). Input without exactly two parts, or with an empty first
					// part, is ignored, and a number that cannot be parsed is caught and logged.
					if (location.length == 2 && StringUtils.isNotEmpty(location[0])) {
						try {

							popupText.setText(address);
							LatLng ll = new LatLng(Double.parseDouble(location[1]), Double.parseDouble(location[0]));
							mBaiduMap.addOverlay(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_geo)));
							mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));

							InfoWindow infoWindow = new InfoWindow(viewCache, ll, -60);
							mBaiduMap.showInfoWindow(infoWindow);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}, 1000L);
		}

	}

	private void initView() {

		top_leftLy = (LinearLayout) findViewById(R.id.top_leftLy);
		top_rightLy = (LinearLayout) findViewById(R.id.top_rightLy);
		top_leftButton = (ImageButton) findViewById(R.id.top_leftButton);
		top_leftText = (TextView) findViewById(R.id.top_leftText);
		top_rightText = (TextView) findViewById(R.id.top_rightText);
		top_content = (TextView) findViewById(R.id.top_content);

		// In pick mode the right area becomes a send button with its image hidden; in view mode
		// the whole right area is gone.
		if(!StringUtils.isNotEmpty(viewData)){
			top_rightLy.setVisibility(View.VISIBLE);
			top_rightText.setText(R.string.send);

			top_rightButton.setVisibility(View.GONE);
		}else{
			top_rightLy.setVisibility(View.GONE);
		}

		top_leftLy.setVisibility(View.VISIBLE);
		top_leftText.setText(R.string.talk);
		top_content.setText(R.string.location);

		button1 = (Button) findViewById(R.id.button1);

		// These clicks go to this class's onClick override, which handles all three ids itself.
		top_leftLy.setOnClickListener(this);
		top_rightLy.setOnClickListener(this);
		button1.setOnClickListener(this);

	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		// Restarts the client that onStop stopped; the null check matters because view mode never
		// creates a client.
		if (mLocClient != null && !mLocClient.isStarted())
			mLocClient.start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// mMapView is set to null after onDestroy, so a late fix reaching the listener is dropped
		// by its null check. super.onDestroy then cancels the geocoder request.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:// 定位
			// Works only in pick mode. Resetting isFirstLoc makes the next fix recentre the map
			// and refresh the address and popup.
			if (mLocClient != null) {
				isFirstLoc = true;
				mLocClient.requestLocation();
				UIUtil.toastByText("正在定位...", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.top_leftLy:
			this.finish();
			break;
		case R.id.top_rightLy:
			// Send does nothing until a fix has arrived, so locationMian is always set when it is
			// read here.
			if (!isFirstLoc) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putDouble("latitude", locationMian.getLatitude());
				bundle.putDouble("longitude", locationMian.getLongitude());
				bundle.putString("address", address);
				intent.putExtras(bundle);
				this.setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;

		}

	}

	@Override
	protected void onStop() {
		if (mLocClient != null)
			mLocClient.stop();
		super.onStop();
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Every fix updates the location dot. The recentring, address and popup steps run only
			// for the first fix after start or after a locate tap.
			locationMian = location;
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);

				address = location.getAddrStr();
				// If the fix has no address, the HTTP geocoder is used instead; it fills address
				// and popupText when its reply arrives.
				if(StringUtils.isNotEmpty(address)){
					popupText.setText(address);
				}else{
					getLocationAddress(locData.latitude, locData.longitude);
				}
				
				try {
					// Exceptions from showing the popup are swallowed, so handling of the fix
					// still completes.
					InfoWindow infoWindow = new InfoWindow(viewCache, ll, -5);
					mBaiduMap.showInfoWindow(infoWindow);
				} catch (Exception e) {
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onBackPressed() {
		// The back key and the left area both finish without setting a result, so the caller
		// receives a cancelled result.
		this.finish();
	}

	@Override
	protected void leftClick() {
		this.finish();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

	}

	/**
	 * Sends a GET with location "latitude,longitude", JSON output and the key string resource, but
	 * only when checkNet reports a connection. The returned handler is registered so that
	 * BaseActivity.onDestroy cancels it.
	 */
	private void getLocationAddress(final double latitude, final double longitude) {
		try {
			if (checkNet(BaseMapActivtiy.this)) {
				String url = "http://api.map.baidu.com/geocoder"; 
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("location", latitude + "," + longitude);
				params.addQueryStringParameter("output", "json");
				params.addQueryStringParameter("key", getResources().getString(R.string.baidu_lbs_key));
				HttpUtils http = new HttpUtils();
				addHttpHandler(http.send2(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Log.i("locresult", responseInfo.result);
							JSONObject obj = new JSONObject(responseInfo.result);
							String status = obj.optString("status");
							// Only a status of exactly "OK" with a result object updates the
							// address. Other replies leave the previous text, and failures are
							// only logged.
							if (StringUtils.isNotEmpty(status) && "OK".equals(status)) {
								obj = obj.optJSONObject("result");
								if (obj != null) {
									address = obj.optString("formatted_address");
									popupText.setText(address);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("api.map.baidu.com", msg);
					}
				}));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only for an active network that is available and connected, and false when
	 * there is none or on any exception. It also returns true when the connectivity service itself
	 * is unavailable.
	 */
	public boolean checkNet(Context con) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					if (info.isConnected()) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				// 无法获取网络服务时按可用处理
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

}
