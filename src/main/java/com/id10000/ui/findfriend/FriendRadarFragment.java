package com.id10000.ui.findfriend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.GsonUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.ui.FaceRadarView;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.ui.findfriend.entity.FaceToFaceInfo;
import com.id10000.ui.findfriend.entity.FaceToFriendEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class FriendRadarFragment extends Fragment {
	private FindFriendFacToFaceActivity context;
	private View rootView;
	/**
	 * Started in onCreateView and stopped only in backKey.
	 */
	public FaceRadarView fr_radar;
	private ImageView civ_item1, civ_item2, civ_item3, civ_item4, civ_item0, civ_item5, civ_item6, civ_item7, civ_item8, civ_item9, civ_item10;
	private RelativeLayout ll_item1, ll_item2, ll_item3, ll_item4, ll_item5, ll_item6, ll_item7, ll_item8, ll_item9, ll_item10;
	public int count = 2;
	/**
	 * Loaded in init and read by findView for the own avatar, so init must run first.
	 */
	private UserEntity userEntity;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private AddFriendBroadCastReceiver friendBroadCastReceiver;
	//百度地图
	private LocationClient mLocationClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private FinalDb db;

	/**
	 * Holds only the most recent poll request; earlier ones are replaced and are not cancelled by
	 * onDestroy.
	 */
	private HttpHandler<String> httphandler;
	/**
	 * Written by the location listener and read by the timer thread on each poll; both stay 0.0
	 * until the first fix arrives.
	 */
	private double lat;
	private double lon;
	/**
	 * Display size in pixels, used by scanBy to place each slot's fly-in start at a screen edge.
	 */
	private int widthPixels;
	private int heightPixels;
	private Timer timer;
	private String localUid;
	/**
	 * Set by backKey; the timer task checks it before each poll so ticks after exit send nothing.
	 */
	public boolean isExit;
	/**
	 * 用来存放请求回来的朋友   key 是uid
	 */
	private Map<String, FaceToFriendEntity> friendsCache = new HashMap<String, FaceToFriendEntity>();
	/**
	 * 存放布局，key是布局文件，value 是ImageView
	 */
	private Map<RelativeLayout, ImageView> layout_imageview = new LinkedHashMap<RelativeLayout, ImageView>();
	/**
	 * 为了过滤掉，删掉之前已经存在的，让新的加入进来
	 */
	private ConcurrentHashMap<String, FaceToFriendEntity> newRecomFriendMap = new ConcurrentHashMap<String, FaceToFriendEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init must precede findView because findView uses userEntity, options and imageLoader
		// prepared there.
		rootView = inflater.inflate(R.layout.fragment_facefriend_radar,
				container, false);
		init();
		findView();
		fr_radar.startAnimation();

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be FindFriendFacToFaceActivity, or this cast throws ClassCastException.
		// The receiver lives on the activity from attach until onDetach.
		context = (FindFriendFacToFaceActivity) activity;
		/**
		 * 注册广播
		 */
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.id10000.ui.findfriend.FindFriendFacToFaceActivity2.AddFriendBroadCastReceiver");
		friendBroadCastReceiver = new AddFriendBroadCastReceiver();
		context.registerReceiver(friendBroadCastReceiver, filter);

	}

	/**
	 * 初始化一些内容
	 */
	private void init() {
		// The default head image covers loading, empty URI and failure. RGB_565 uses two bytes per
		// pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_default)
				.showImageForEmptyUri(R.drawable.head_default)
				.showImageOnFail(R.drawable.head_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		db = FinalDb.create(getActivity());

		localUid = StringUtils.getUid();

		// Only the first matching row is used; with no row, userEntity stays null.
		List<UserEntity> ulist = db.findAllByWhere(UserEntity.class, "uid = '" + localUid + "'");

		if (ulist != null && ulist.size() > 0)
			userEntity = ulist.get(0);

		imageLoader = ImageLoader.getInstance();

		/**
		 * 获取屏幕 的宽和高
		 */
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;

		isExit = false;

		// Location starts before polling, but the first ticks can still see lat/lon at 0.0 because
		// the fix arrives asynchronously.
		getUserLocation();
		//每3秒去雷达一次
		startRequest();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		context.unregisterReceiver(friendBroadCastReceiver);
	}

	private void startRequest() {
		// Runs on the Timer's own thread: first after 1 s, then every 3 s. Each tick starts a new
		// request whether or not the previous one has finished.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (!isExit)
					initHttpGetAround();
			}
		}, 1000, 3000); // 延时1秒,每隔3秒执行一次 ms
	}

	private void getUserLocation() {
		// 声明LocationClient类
		mLocationClient = new LocationClient(context.getApplicationContext());
		// 注册监听函数
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		// After the first fix the listener refreshes about every 200 s, so polls in between reuse
		// the same coordinates.
		option.setScanSpan(200000);// 设置发起定位请求的间隔时间为200000ms
		option.setOpenGps(true);// 打开gps
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 请求雷达的方法
	 */
	private void initHttpGetAround() {
		LogUtils.d("请求雷达好友,lat=" + lat + "lon=" + lon);
		// Both coordinates negative, or both equal to Double.MIN_VALUE, counts as having no
		// position: no request is sent and the toast shows once. For example, lat -1 with lon 5
		// still passes.
		if ((lat < 0.0 && lon < 0.0) || (lat == Double.MIN_VALUE && lon == Double.MIN_VALUE)) {
			if (isFirst) {
				UIUtil.toastById(context, R.string.nopermission_address, 3000);
				isFirst = false;
			}
		} else {
			String url = URI.getRequestUrl(URI.Address.GETAROUND);
			RequestParams params = new RequestParams();

			ParamCommon.getInstance().setCommonParam2(params);
			params.addQueryStringParameter("uid", localUid);
			params.addQueryStringParameter("lat",
					String.valueOf(lat));
			params.addQueryStringParameter("lon",
					String.valueOf(lon));
			params.addQueryStringParameter("dataType", "json");

			HttpUtils http = new HttpUtils();
			// Failures are ignored; the next tick simply tries again.
			httphandler = http.send(HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.d("雷达加好友：" + responseInfo.result);
							processData(responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}
	}

	@SuppressLint("NewApi")
	protected void processData(final String result) {
		// Parsing runs in doInBackground, while onPostExecute runs on the main thread, so every
		// cache and view change below happens there.
		AsyncTask<Void, Void, FaceToFaceInfo> asyncTask = new AsyncTask<Void, Void, FaceToFaceInfo>() {
			@Override
			protected FaceToFaceInfo doInBackground(Void... params) {
				FaceToFaceInfo faceToFaceInfo = null;
				try {
					// A parse error leaves the result null, which onPostExecute treats as "clear
					// everything".
					faceToFaceInfo = GsonUtils.jsonTobean(result, FaceToFaceInfo.class);
				} catch (Exception e) {
				}
				return faceToFaceInfo;
			}

			@Override
			protected void onPostExecute(FaceToFaceInfo faceInfo) {
				// A non-zero code changes nothing; a null result empties the cache and frees every
				// slot.
				if (faceInfo == null) {
					friendsCache.clear();
					hideAllLayout();
				} else if (faceInfo.code == 0) {
					if (faceInfo.data != null && faceInfo.data.list != null && faceInfo.data.list.size() > 0) {
						// Rebuilt on each response and used only to test membership. With a
						// duplicate uid, the later entry wins.
						newRecomFriendMap.clear();

						List<FaceToFriendEntity> list = faceInfo.data.list;
						for (FaceToFriendEntity faceToFriendEntity : list) {
							newRecomFriendMap.put(faceToFriendEntity.uid, faceToFriendEntity);
						}

						//缓存中不在新结果里的，隐藏其布局并从缓存移除
						Set<String> keySet = friendsCache.keySet();
						// Pass 1 drops cached users missing from the new response and frees their
						// slots. iterator.remove avoids a ConcurrentModificationException while
						// iterating the key set.
						Iterator<String> iterator = keySet.iterator();
						while (iterator.hasNext()) {
							String uid = iterator.next();
							boolean containsKey = newRecomFriendMap.containsKey(uid);
							if (!containsKey) {
								//先找到uid 的控件，隐藏掉
								Iterator<RelativeLayout> iter = layout_imageview.keySet().iterator();
								while (iter.hasNext()) {
									RelativeLayout layout = iter.next();
									String fid = (String) layout.getTag();
									if (!TextUtils.isEmpty(fid)
											&& fid.equals(uid)) {
										setLayoutGone(layout);
									}
								}
								iterator.remove();
							}
						}

						// Pass 2 caches only uids not seen before. Users already cached keep their
						// cached entity, so any state set locally survives new responses.
						ArrayList<String> tempeNewKeys = new ArrayList<String>();
						tempeNewKeys.clear();
						Iterator<String> newIter = newRecomFriendMap.keySet().iterator();
						while (newIter.hasNext()) {
							String newUid = newIter.next();
							boolean containsKey = friendsCache.containsKey(newUid);
							if (!containsKey) {
								//如果不存在就加入集合
								friendsCache.put(newUid, newRecomFriendMap.get(newUid));

								tempeNewKeys.add(newUid);

								LogUtils.d("新加入的" + newUid);
							}
						}

						//遍历集合
						Collection<FaceToFriendEntity> values = friendsCache.values();
						// Pass 3 binds each cached user to a slot. Example: cache {A,B} shown,
						// response {B,C}. A's slot is freed, C is added, B keeps its tagged slot,
						// and C takes the first free slot in ll_item1..ll_item10 order.
						Iterator<FaceToFriendEntity> iterator2 = values.iterator();
						while (iterator2.hasNext()) {
							final FaceToFriendEntity faceToFriendEntity = iterator2.next();
							if (faceToFriendEntity == null) {
								continue;
							}

							final String fid = faceToFriendEntity.uid;
							//在之前集合中存在的就执行更新操作
							RelativeLayout useLayout = null;
							// Existing users reuse their tagged slot. Any that had no slot earlier
							// (all ten were taken) find none here and fall through to claim one.
							if (!tempeNewKeys.contains(fid)) {
								//遍历已经显示的layout集合，如果uid相等就把那个布局取出来
								Iterator<RelativeLayout> iter = layout_imageview.keySet().iterator();
								while (iter.hasNext()) {
									RelativeLayout layout = iter.next();
									String fid1 = (String) layout.getTag();
									if (fid.equals(fid1)) {
										useLayout = layout;
										break;
									}
								}
							}
							//是新增的或还没有布局的就去取出一个可用的布局来使用
							if (useLayout == null) {
								useLayout = getUseLayout();
								// 没有可用布局获取到就等下一次请求再判断一次
								if (useLayout == null) {
									// With more than ten users, the extras stay cached without a
									// slot and get another chance on the next response.
									continue;
								}

								// The fly-in animation plays only when a slot is newly claimed.
								// The tag is written afterwards and marks the slot as taken.
								setLayoutVisible(useLayout);
								useLayout.setTag(fid);
							}

							// Each slot's child 0 is the clickable avatar and child 1 is the state
							// badge.
							final ImageView iv_header = (ImageView) useLayout.getChildAt(0);
							final ImageView iv_type = (ImageView) useLayout.getChildAt(1);

							ImageView header_view = layout_imageview.get(useLayout);
							//最新的参数去加载一把
							StringUtils.getIsNotUrl(faceToFriendEntity.hdurl, faceToFriendEntity.header, header_view, options, imageLoader);

							//判断是否已经是好友了
							boolean isFriend = checkIsFriend(fid);
							int state = faceToFriendEntity.state;
							//对方请求加我为好友时，按请求状态显示
							if (isFriend && (state == 2)) {
								isFriend = false;
							}

							// Example: isFriend true with state 1 becomes state 3. Only the friend
							// badge and click handler apply, and the state 1 block below is
							// skipped.
							if (isFriend || (state == 3)) {
								if (isFriend && state != 3) {
									state = 3;
								}
								iv_type.setVisibility(View.VISIBLE);
								iv_type.setImageResource(R.drawable.face_ok);
								//去查看好友信息
								iv_header.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										LogUtils.d("已经是好友了");
										// The entity is read from the cache at click time, so
										// state changes made after binding reach the next screen.
										FaceToFriendEntity faceFriend = friendsCache.get(fid);

										final Intent intent = new Intent(context, FaceAddFriendActivity.class);
										intent.putExtra("type", 3);
										intent.putExtra("uid", fid);
										intent.putExtra("faceFriend", faceFriend);
										context.startActivityForResult(intent, 200);
									}
								});
							}

							//没有状态的显示
							if (state == 0) {
								//清除状态标识符
								iv_type.setVisibility(View.GONE);
								// No relation: the badge is hidden and the click opens the add
								// screen with type 0.
								iv_header.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										LogUtils.d("可以申请加好友");
										FaceToFriendEntity faceFriend = friendsCache.get(fid);
										final Intent intent = new Intent(context, FaceAddFriendActivity.class);
										intent.putExtra("type", 0);
										intent.putExtra("uid", fid);
										intent.putExtra("faceFriend", faceFriend);
										context.startActivityForResult(intent, 200);
									}
								});
							}

							//申请加好友未通过
							if (state == 1) {
								iv_type.setVisibility(View.VISIBLE);
								iv_type.setImageResource(R.drawable.face_wait);
								iv_header.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										LogUtils.d("已经申请加为好友");
										FaceToFriendEntity faceFriend = friendsCache.get(fid);
										final Intent intent = new Intent(context, FaceAddFriendActivity.class);
										intent.putExtra("type", 1);
										intent.putExtra("uid", fid);
										intent.putExtra("faceFriend", faceFriend);
										context.startActivityForResult(intent, 200);
									}
								});
							}

							//被人申请加好友未通过
							if (state == 2) {
								// A request to me is pending: hi badge, type 2.
								iv_type.setVisibility(View.VISIBLE);
								iv_type.setImageResource(R.drawable.face_hi);
								iv_header.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										LogUtils.d("请求加我为好友");
										FaceToFriendEntity faceFriend = friendsCache.get(fid);
										final Intent intent = new Intent(context, FaceAddFriendActivity.class);
										intent.putExtra("type", 2);
										intent.putExtra("uid", fid);
										intent.putExtra("faceFriend", faceFriend);
										context.startActivityForResult(intent, 200);
									}
								});
							}
						}
					} else if (faceInfo.data != null && faceInfo.data.list != null
							&& faceInfo.data.list.size() == 0) {
						// An empty list frees every slot and clears the cache. Code 0 with null
						// data changes nothing.
						hideAllLayout();
						friendsCache.clear();
					}
				}
			}
		};

		// On API 11 and above the task runs on the application's executor; older versions use the
		// default execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asyncTask.executeOnExecutor(PhoneApplication.executorMian);
		else
			asyncTask.execute();
	}

	//隐藏所有的布局
	private void hideAllLayout() {
		// Frees every slot by clearing its tag but leaves the cache alone; callers clear it
		// themselves.
		Iterator<RelativeLayout> iter = layout_imageview.keySet().iterator();
		while (iter.hasNext()) {
			RelativeLayout layout = iter.next();
			setLayoutGone(layout);
		}
	}

	/**
	 * 获取可用的布局
	 *
	 * @return
	 */
	private RelativeLayout getUseLayout() {
		// Returns the first slot with a null or empty tag, in insertion order of layout_imageview,
		// or null when all ten are taken.
		RelativeLayout useLayout = null;
		//遍历布局
		Iterator<RelativeLayout> iter = layout_imageview.keySet().iterator();
		while (iter.hasNext()) {
			RelativeLayout layout = iter.next();
			String fid = (String) layout.getTag();
			if (TextUtils.isEmpty(fid)) {
				useLayout = layout;
				break;
			}
		}
		return useLayout;
	}

	/**
	 * 判断此人是否为好友
	 *
	 * @param friend_uid
	 * @return true 为好友 false  非好友
	 */
	public boolean checkIsFriend(String friend_uid) {
		// 转义单引号，避免拼接进查询条件时被注入
		String safeFid = friend_uid == null ? null : friend_uid.replace("'", "''");
		// Any row for the current user with this fid, type 2 or 3, and gid outside -1 and -2
		// counts as a friend.
		List<FriendEntity> list = db.findAllByWhere(FriendEntity.class, "uid='" + StringUtils.getUid() + "' and fid='" + safeFid + "' and type in ('2','3') and gid not in('-1','-2')");
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 显示布局
	 */
	private void setLayoutVisible(ViewGroup layout) {
		// The layout must be a key of layout_imageview; otherwise imageView is null here.
		ImageView imageView = layout_imageview.get(layout);
		imageView.setVisibility(View.VISIBLE);
		layout.getChildAt(1).setVisibility(View.VISIBLE);
		scanBy(layout);
	}

	/**
	 * 隐藏布局
	 */
	private void setLayoutGone(ViewGroup layout) {
		// The empty tag is what getUseLayout looks for. Clearing the badge image keeps a reused
		// slot from showing the previous user's badge.
		layout.setTag("");
		ImageView imageView = layout_imageview.get(layout);
		ImageView iv_type = (ImageView) layout.getChildAt(1);
		iv_type.setVisibility(View.GONE);
		iv_type.setImageResource(0);
		imageView.setVisibility(View.GONE);
	}

	/**
	 * 雷达 找好友的布局
	 */
	private void findView() {
		fr_radar = (FaceRadarView) rootView.findViewById(R.id.radarView);

		ll_item1 = (RelativeLayout) rootView.findViewById(R.id.ll_item1);
		ll_item2 = (RelativeLayout) rootView.findViewById(R.id.ll_item2);
		ll_item3 = (RelativeLayout) rootView.findViewById(R.id.ll_item3);
		ll_item4 = (RelativeLayout) rootView.findViewById(R.id.ll_item4);
		ll_item5 = (RelativeLayout) rootView.findViewById(R.id.ll_item5);
		ll_item6 = (RelativeLayout) rootView.findViewById(R.id.ll_item6);
		ll_item7 = (RelativeLayout) rootView.findViewById(R.id.ll_item7);
		ll_item8 = (RelativeLayout) rootView.findViewById(R.id.ll_item8);
		ll_item9 = (RelativeLayout) rootView.findViewById(R.id.ll_item9);
		ll_item10 = (RelativeLayout) rootView.findViewById(R.id.ll_item10);

		civ_item0 = (ImageView) rootView.findViewById(R.id.civ_item0);
		// The own avatar sits in civ_item0, which is not put in layout_imageview, so it is never
		// handed out or hidden.
		StringUtils.getIsNotUrl(userEntity.getHdurl(), userEntity.getHeader(), civ_item0, options, imageLoader);
		civ_item1 = (ImageView) rootView.findViewById(R.id.civ_item1);
		civ_item2 = (ImageView) rootView.findViewById(R.id.civ_item2);
		civ_item3 = (ImageView) rootView.findViewById(R.id.civ_item3);
		civ_item4 = (ImageView) rootView.findViewById(R.id.civ_item4);
		civ_item5 = (ImageView) rootView.findViewById(R.id.civ_item5);
		civ_item6 = (ImageView) rootView.findViewById(R.id.civ_item6);
		civ_item7 = (ImageView) rootView.findViewById(R.id.civ_item7);
		civ_item8 = (ImageView) rootView.findViewById(R.id.civ_item8);
		civ_item9 = (ImageView) rootView.findViewById(R.id.civ_item9);
		civ_item10 = (ImageView) rootView.findViewById(R.id.civ_item10);

		// Insertion order fixes which slot getUseLayout offers first: ll_item1, then ll_item2, and
		// so on.
		layout_imageview.put(ll_item1, civ_item1);
		layout_imageview.put(ll_item2, civ_item2);
		layout_imageview.put(ll_item3, civ_item3);
		layout_imageview.put(ll_item4, civ_item4);
		layout_imageview.put(ll_item5, civ_item5);
		layout_imageview.put(ll_item6, civ_item6);
		layout_imageview.put(ll_item7, civ_item7);
		layout_imageview.put(ll_item8, civ_item8);
		layout_imageview.put(ll_item9, civ_item9);
		layout_imageview.put(ll_item10, civ_item10);
	}

	/**
	 * 返回键监听
	 */
	public void backKey() {
		// isExit is set before cancelling, so a tick already running skips its poll. A request
		// still in flight can still finish and redraw.
		isExit = true;

		if (timer != null)
			timer.cancel();

		fr_radar.stopAnimation();
		/**
		 * 退出定位
		 */
		mLocationClient.stop();
		friendsCache.clear();
		/**
		 * 退出页面通知后台
		 */
		backAround(localUid);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels only the last poll; backAround's request is not tracked here.
		if (httphandler != null)
			httphandler.cancel();
	}

	/**
	 * 请求本人退出雷达
	 *
	 * @param uid
	 */
	private void backAround(String uid) {
		// Fire-and-forget: the response is only logged and failures are ignored.
		String url = URI.getRequestUrl(URI.Address.BACKAROUND);
		RequestParams params = new RequestParams();

		ParamCommon.getInstance().setCommonParam2(params);

		params.addQueryStringParameter("uid", uid);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("退出雷达：" + responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 执行移动动画
	 *
	 * @param view
	 */
	private void scanBy(ViewGroup view) {
		// Starts a slot near the screen edge on its side and moves it to its laid-out position
		// while it grows from nothing. The offsets mix the view's bounds within its parent with
		// the full display size.
		int id = view.getId();
		int width = widthPixels;
		int height = heightPixels;

		float fromX = 0;
		float fromY = 0;

		int left = view.getLeft();
		int right = view.getRight();
		int top = view.getTop();
		int bottom = view.getBottom();

		switch (id) {
			case R.id.ll_item1:
				fromX = -left;
				fromY = -top;
				break;
			case R.id.ll_item2:
				// Example: right 600 on a 1080-pixel-wide display gives fromX 480, so the slot
				// starts 480 px right of its place and slides left.
				fromX = width - right;
				fromY = -top;
				break;
			case R.id.ll_item3:
				fromX = -left;
				fromY = 0;
				break;
			case R.id.ll_item4:
				fromX = width - right;
				fromY = 0;
				break;
			case R.id.ll_item5:
				fromX = -left;
				fromY = height - bottom;
				break;
			case R.id.ll_item6:
				fromX = width - right;
				fromY = height - bottom;
				break;
			case R.id.ll_item7:
				fromX = 0;
				fromY = -top;
				break;
			case R.id.ll_item8:
				fromX = 0;
				fromY = height - bottom;
				break;
			case R.id.ll_item9:
				fromX = -left;
				fromY = -top;
				break;
			case R.id.ll_item10:
				fromX = width - right;
				fromY = height - bottom;
				break;

			default:
				break;
		}
		LogUtils.d("width=" + width + "height=" + height + "移动的坐标 fromX=" + fromX
				+ "fromY=" + fromY);
		// ABSOLUTE pixel offsets ending at 0, which is the view's laid-out position.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, fromX, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, 0);
		// Scales from 0 to full size around the view's centre.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		AnimationSet animationSet = new AnimationSet(true);
		// fillAfter keeps the final frame. The set's 3000 ms duration and linear interpolator
		// apply to both child animations.
		animationSet.setFillAfter(true);
		animationSet.setDuration(3000);
		animationSet.setInterpolator(new LinearInterpolator());
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(translateAnimation);
		// setAnimation attaches the set so it plays when the view is next drawn, rather than
		// starting it at once.
		view.setAnimation(animationSet);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled. A missing state extra defaults to 100, which leaves the
		// cached state unchanged. The new state shows on the next response, because cached
		// entities are rebound each time.
		if (resultCode == 1) {
			String fid = data.getStringExtra("fid");
			int state = data.getIntExtra("state", 100);
			LogUtils.d("申请后的返回的状态" + state);
			FaceToFriendEntity faceToFriendEntity = friendsCache.get(fid);
			//把申请到的状态缓存起来
			if (faceToFriendEntity != null && (state != 100)) {
				faceToFriendEntity.state = state;
			}
		}
	}

	/**
	 * 广播接收
	 */
	public class AddFriendBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "101" sets state 2 and stores gid and markname; "105" sets state 3. Uids not in the
			// cache are ignored, and the badge updates on the next response.
			String attType = intent.getStringExtra("attc_type");
			String uid = intent.getStringExtra("uid");

			LogUtils.d("接收到的广播attType=" + attType + "uid=" + uid);

			FaceToFriendEntity faceToFriendEntity = friendsCache.get(uid);

			if ("101".equals(attType)) {
				long fgid = intent.getLongExtra("gid", 0);
				String fmarkName = intent.getStringExtra("markname");
				if (faceToFriendEntity != null) {
					faceToFriendEntity.state = 2;
					faceToFriendEntity.fgid = fgid;
					faceToFriendEntity.fmarkName = fmarkName;
				}
			}

			if ("105".equals(attType)) {
				if (faceToFriendEntity != null) {
					faceToFriendEntity.state = 3;
				}
			}
		}
	}

	/**
	 * Makes the no-position toast appear only once per fragment instance.
	 */
	private boolean isFirst = true;

	/**
	 * 定位监听，记录最新的经纬度
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location writes 0.0 to both coordinates.
			if (location == null) {
				lat = 0.00;
				lon = 0.00;
			} else {
				lat = location.getLatitude();
				lon = location.getLongitude();
			}
		}
	}
}
