/*
 * Shows a full-width dialog for a four-digit room number and keeps a live list of other users in
 * that room. A timer polls the server every 3 seconds with the room number and the last location
 * fix, if any. Each JSON reply is parsed off the main thread, then merged into a uid-keyed cache
 * that feeds the displayed list. Broadcasts, activity results and observed entities update each
 * user's friend state and redraw the list. Leaving stops the timer, cancels the pending request,
 * sends a UDP leave request and stops location updates.
 */
package com.id10000.ui.findfriend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.findfriendorcompany.NumFindFriendAdapter;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.sqlvalue.RegionsSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.GsonUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.net.data.UDPCallback;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 面对面加朋友携带数字的fragment
 * 
 */
public class FaceNumAddDialogFragment extends DialogFragment implements Observer {
	private View dialogView;
	private FindFriendFacToFaceActivity context;
	private ListView listView;
	private NumFindFriendAdapter numFindFriendAdapter;
	private Timer timer;
	/**
	 * Set by backKey; the timer task reads it before each poll.
	 */
	private boolean isExit;
	private String roomNum;
	private FinalDb db;
	/**
	 * Keyed by uid and kept across polls, so a friend state set locally survives later refreshes
	 * of the same uid.
	 */
	private HashMap<String, FaceToFriendEntity> friendsCache = new HashMap<>();
	/**
	 * The adapter holds this same list, so it is only cleared and refilled in place, never
	 * replaced.
	 */
	private ArrayList<FaceToFriendEntity> faceToFriendEntities = new ArrayList<>();
	private ArrayList<String> newAddKeys;
	private AddFriendBroadCastReceiver friendBroadCastReceiver;
	public OnDialogClickListener dialogClickListener;
	private String localUid;
	private HttpHandler<String> httphandler;
	private com.nostra13.universalimageloader.core.DisplayImageOptions options;
	/**
	 * Both stay 0 until the first location fix, and 0 means the coordinates are not sent; the
	 * location callback writes them.
	 */
	private double lat;
	private double lon;
	private LocationClient mLocationClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int style = DialogFragment.STYLE_NO_TITLE;
		int theme = 0;
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dialogView = inflater.inflate(R.layout.fragment_face_num_add_friend, container, false);
		listView = (ListView) dialogView.findViewById(R.id.lv_num_friends);
		localUid = StringUtils.getUid();
		options =
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.head_default).showImageForEmptyUri(R.drawable.head_default)
						.showImageOnFail(R.drawable.head_default).cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		// Used on the main thread by checkIsFriend and queryCityMap while merging results.
		db = FinalDb.create(getActivity());
		return dialogView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs context, which onAttach has already set by this point.
		getUserLocation();
		// The arguments must be present, or the next lines throw.
		Bundle bundle = getArguments();
		String num1 = bundle.getString("number1");
		String num2 = bundle.getString("number2");
		String num3 = bundle.getString("number3");
		String num4 = bundle.getString("number4");
		TextView tv_num1 = (TextView) dialogView.findViewById(R.id.tv_num1);
		tv_num1.setText(num1);
		TextView tv_num2 = (TextView) dialogView.findViewById(R.id.tv_num2);
		tv_num2.setText(num2);
		TextView tv_num3 = (TextView) dialogView.findViewById(R.id.tv_num3);
		tv_num3.setText(num3);
		TextView tv_num4 = (TextView) dialogView.findViewById(R.id.tv_num4);
		tv_num4.setText(num4);
		dialogView.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backKey();
				dismiss();
			}
		});
		// A result passed in with the arguments is shown at once, before the first poll returns.
		String result = bundle.getString("result");
		if (!TextUtils.isEmpty(result)) {
			processData(result);
		}
		// Joins the four digits into the room number, e.g. "1","2","3","4" gives "1234".
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(num1).append(num2).append(num3).append(num4);
		roomNum = stringBuffer.toString();
		LogUtils.d("房间号码：" + roomNum);
		timer = new Timer();
		// The first poll runs 3000 ms after start, then every 3000 ms on the timer's thread; each
		// poll only starts an asynchronous request.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!isExit) {
					getNumAroundFriends(roomNum);
				}
			}
		}, 3000, 3000);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FindFriendFacToFaceActivity, or this cast throws.
		context = (FindFriendFacToFaceActivity) activity;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.id10000.ui.findfriend.FindFriendFacToFaceActivity2.AddFriendBroadCastReceiver");
		friendBroadCastReceiver = new AddFriendBroadCastReceiver();
		// Registered on the host activity and unregistered in onDetach.
		context.registerReceiver(friendBroadCastReceiver, filter);
	}

	/**
	 * Sends one GET for the users in room num; a successful reply goes to processData.
	 */
	private void getNumAroundFriends(String num) {
		LogUtils.d("数字加好友：=");
		String url = URI.getRequestUrl(URI.Address.GETNUMAROUND);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", localUid);
		params.addQueryStringParameter("num", num);
		// Location is only sent after a fix with non-zero coordinates.
		if (lat != 0 && lon != 0) {
			params.addQueryStringParameter("lat", String.valueOf(lat));
			params.addQueryStringParameter("lon", String.valueOf(lon));
		}
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		// Only the latest handler is kept, so backKey can cancel only the newest request.
		httphandler =
				http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("数字加好友：" + responseInfo.result);
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {}
				});
	}

	@SuppressLint("NewApi")
	protected void processData(final String result) {
		AsyncTask<Void, Void, FaceToFaceInfo> asyncTask =
				new AsyncTask<Void, Void, FaceToFaceInfo>() {
					@Override
					protected FaceToFaceInfo doInBackground(Void... params) {
						FaceToFaceInfo faceToFaceInfo = null;
						try {
							faceToFaceInfo = GsonUtils.jsonTobean(result, FaceToFaceInfo.class);
						} catch (Exception e) {
						}
						return faceToFaceInfo;
					}

					@Override
					protected void onPostExecute(FaceToFaceInfo faceInfo) {
						// An unparseable reply empties both the cache and the shown list.
						if (faceInfo == null) {
							friendsCache.clear();
							faceToFriendEntities.clear();
							notifyDataSetChanged();
						} else {
							// A reply with a non-zero code leaves the list and cache unchanged.
							if (faceInfo.code == 0) {
								// With code 0 the shown list is emptied first. It is refilled only
								// when the response holds at least one entry, and redrawn either way.
								faceToFriendEntities.clear();
								if (faceInfo.data != null && faceInfo.data.list != null
										&& faceInfo.data.list.size() > 0) {
									List<FaceToFriendEntity> newFriendEntities = faceInfo.data.list;
									// Records every uid in this reply so cached uids absent from
									// it can be pruned below.
									newAddKeys = new ArrayList<String>();
									newAddKeys.clear();
									List<Long> codes = new ArrayList<Long>();
									for (final FaceToFriendEntity faceToFriendEntity : newFriendEntities) {
										newAddKeys.add(faceToFriendEntity.uid);
										// The fragment observes each entity, so notifications from
										// it reach update and redraw the list.
										faceToFriendEntity.addObserver(FaceNumAddDialogFragment.this);
										codes.add(faceToFriendEntity.country);
										// Only uids not yet cached are checked and stored; a
										// cached uid keeps its older object and state, and that
										// object is the one shown.
										boolean containsKey = friendsCache.containsKey(faceToFriendEntity.uid);
										if (!containsKey) {
											boolean checkIsFriend = checkIsFriend(faceToFriendEntity.uid);
											// 3 when the local database has a matching friend row,
											// otherwise 0.
											faceToFriendEntity.setIsFriend(checkIsFriend ? 3 : 0);
											friendsCache.put(faceToFriendEntity.uid, faceToFriendEntity);
										}
									}
									// One database query covers every country code in the reply.
									HashMap<Long, String> cityMap = queryCityMap(codes);
									for (FaceToFriendEntity faceToFriendEntity : newFriendEntities) {
										faceToFriendEntity.countryStr = cityMap.get(faceToFriendEntity.country);
									}
									// Removing through the key set's iterator also removes the
									// entry from the map.
									Set<String> keySet = friendsCache.keySet();
									for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
										String key = iterator.next();
										boolean containsKey = newAddKeys.contains(key);
										if (!containsKey) {
											iterator.remove();
										}
									}
									// Entries in state 2 go to the front; the rest follow in the
									// map's unspecified order.
									Collection<FaceToFriendEntity> values = friendsCache.values();
									for (FaceToFriendEntity faceToFriendEntity : values) {
										if (faceToFriendEntity.getIsFriend() == 2) {
											faceToFriendEntities.add(0, faceToFriendEntity);
										} else {
											faceToFriendEntities.add(faceToFriendEntity);
										}
									}
									notifyDataSetChanged();
								} else {
									// An empty reply also empties the cache, so every uid is
									// checked again when it reappears.
									friendsCache.clear();
									notifyDataSetChanged();
								}

							}
						}
					}
				};
		// On API 11 and later the task runs on the shared application executor instead of the
		// default one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(PhoneApplication.executorMian);
		} else {
			asyncTask.execute();
		}
	}

	/**
	 * Builds the adapter lazily on the first result, handing it the shared list.
	 */
	private void notifyDataSetChanged() {
		if (numFindFriendAdapter == null) {
			numFindFriendAdapter = new NumFindFriendAdapter(context, faceToFriendEntities, options);
			listView.setAdapter(numFindFriendAdapter);
		} else {
			numFindFriendAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// The dialog is set to the screen's full width while its height is kept.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window = getDialog().getWindow();
		// 设置window背景，默认的背景会有Padding值，不能全屏。
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
		// 设置Window的布局，决定dialog的显示大小
		window.setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// setOnDialogClickListener must have been called before the dialog is dismissed.
		dialogClickListener.onDialogDone(true);
		backKey();
	}

	/**
	 * Sets isExit first so a timer task that is already due does not start another poll.
	 */
	public void backKey() {
		isExit = true;
		if (timer != null) {
			timer.cancel();
		}
		if (httphandler != null) {
			httphandler.cancel();
		}
		backAround();
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	/**
	 * Tells the server over UDP that this user left the room; the callback is registered under the
	 * same id passed to conversionAnd before the request is sent.
	 */
	private void backAround() {
		String url = URI.getUdpUrl(URI.Address.BACKNUMAROUND);
		RequestParams params = new RequestParams();
		ParamCommon paramCommon = ParamCommon.getInstance();
		paramCommon.setCommonParam2(params);
		params.addQueryStringParameter("uid", localUid);
		params.addQueryStringParameter("dataType", "json");
		Liblksjni.setBackMap(174, new UDPCallback() {
			@Override
			public void success(String strparam) {
				LogUtils.d("退出房间=" + strparam);
			}

			@Override
			public void fail() {}
		});
		Liblksjni.getInstance().lksudprequest(
				12000,
				ParamCommon.getInstance().conversionAnd(params, 174, 174,
						PhoneApplication.getInstance().getBase_host(), url, 0));
	}

	/**
	 * Requests high-accuracy fixes with GPS enabled, coordinates of type bd09ll and a scan span of
	 * 200000, delivered to myListener.
	 */
	private void getUserLocation() {
		mLocationClient = new LocationClient(context.getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(200000);
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/** 定位结果监听 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored, so the last coordinates stay in use.
			if (location != null) {
				lat = location.getLatitude();
				lon = location.getLongitude();
			}
		}
	}

	public interface OnDialogClickListener {
		void onDialogDone(boolean refresh);
	}

	public void setOnDialogClickListener(OnDialogClickListener dialogClickListener) {
		this.dialogClickListener = dialogClickListener;
	}

	/**
	 * Looks up the cached entity for the broadcast uid; type "101" moves it to the front and
	 * records group, remark and state 2, and type "105" sets state 3.
	 */
	public class AddFriendBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String attType = intent.getStringExtra("attc_type");
			String uid = intent.getStringExtra("uid");
			LogUtils.d("接收到的广播attType=" + attType + "uid=" + uid);
			FaceToFriendEntity faceToFriendEntity = friendsCache.get(uid);
			// The redraw happens before the state change below.
			notifyDataSetChanged();
			if ("101".equals(attType)) {
				long fgid = intent.getLongExtra("gid", 0);
				String fmarkName = intent.getStringExtra("markname");
				if (faceToFriendEntity != null) {
					// The entity is moved to the front only if it was in the shown list.
					boolean remove = faceToFriendEntities.remove(faceToFriendEntity);
					if (remove) {
						faceToFriendEntities.add(0, faceToFriendEntity);
					}
					faceToFriendEntity.fgid = fgid;
					faceToFriendEntity.fmarkName = fmarkName;
					faceToFriendEntity.setIsFriend(2);
				}
			}
			if ("105".equals(attType)) {
				if (faceToFriendEntity != null) {
					faceToFriendEntity.setIsFriend(3);
				}
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (numFindFriendAdapter != null) {
			numFindFriendAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled; a missing state extra defaults to 100, which is skipped.
		if (resultCode == 1) {
			String fid = data.getStringExtra("fid");
			int state = data.getIntExtra("state", 100);
			FaceToFriendEntity faceToFriendEntity = friendsCache.get(fid);
			if (faceToFriendEntity != null && state != 100) {
				faceToFriendEntity.setIsFriend(state);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		context.unregisterReceiver(friendBroadCastReceiver);
	}

	/**
	 * Maps each country code to a region text, e.g. codes [86, 1] are queried as "86,1".
	 */
	private HashMap<Long, String> queryCityMap(List<Long> countryCods) {
		StringBuffer sb = new StringBuffer();
		for (Long code : countryCods) {
			sb.append(code).append(",");
		}
		if (sb.length() > 0) {
			// Drops the trailing comma; an empty list yields an empty string.
			sb.delete(sb.length() - 1, sb.length());
		}
		HashMap<Long, String> citymap = new HashMap<Long, String>();
		List<DbModel> ll = db.findDbModelListBySQL(RegionsSql.getInstance().getCityinfos(sb.toString()));
		if (ll != null && ll.size() > 0) {
			for (int i = 0; i < ll.size(); i++) {
				StringBuffer llsb = new StringBuffer();
				DbModel dbmodel = ll.get(i);
				long code1 = dbmodel.getLong("code1");
				String result1 = dbmodel.getString("result1");
				String result2 = dbmodel.getString("result2");
				String result3 = dbmodel.getString("result3");
				// Parts that are empty or the literal "null" are skipped, so "A","null","B" gives
				// "A B " with a trailing space.
				if (StringUtils.isNotEmpty(result1) && !"null".equals(result1)) {
					llsb.append(result1).append(" ");
				}
				if (StringUtils.isNotEmpty(result2) && !"null".equals(result2)) {
					llsb.append(result2).append(" ");
				}
				if (StringUtils.isNotEmpty(result3) && !"null".equals(result3)) {
					llsb.append(result3).append(" ");
				}
				// Rows with no parts are left out, so those codes map to null in the caller.
				if (llsb.length() > 0) {
					citymap.put(code1, llsb.toString());
				}
			}
		}

		return citymap;
	}

	/**
	 * 
	 * @param friend_uid
	 *            对应的朋友的UID
	 * @return boolean
	 */
	public boolean checkIsFriend(String friend_uid) {
		// 转义单引号，防止拼接SQL时被注入
		String safeFriendUid = friend_uid == null ? null : friend_uid.replace("'", "''");
		// Counts rows of the current user for this fid with type 2 or 3 and a gid other than -1 or
		// -2.
		List<FriendEntity> list =
				db.findAllByWhere(FriendEntity.class, "uid='" + StringUtils.getUid() + "' and fid='"
						+ safeFriendUid + "' and type in ('2','3') and gid not in('-1','-2')");
		return (list.size() > 0);
	}
}
