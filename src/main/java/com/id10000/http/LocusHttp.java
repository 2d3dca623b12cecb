/*
 * Sends the location-tracking requests and hands each reply to the screen or preference store that
 * asked for it. Some requests go through HttpUtils and answer through RequestCallBack objects. The
 * others first register a UDPCallback with Liblksjni.setBackMap under a number, then call
 * lksudprequest with params converted by ParamCommon.conversionAnd under that same number, so
 * registration must come before sending. getLocationAddress turns a coordinate into an address
 * and, when it gets a usable one, calls setUserTrackLog, which reads and then rewrites the per-uid
 * "locusconfTime" preference; GetNetworkType labels the connection for that upload.
 */
package com.id10000.http;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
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
import com.id10000.ui.locus.LocusBossActivity;
import com.id10000.ui.locus.LocusBranchActivity;
import com.id10000.ui.locus.LocusConfActivity;
import com.id10000.ui.locus.LocusUserActivity;
import com.id10000.ui.locus.entity.LocusTrackEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹模块http请求
 * （获取轨迹配置，获取下级员工经纬度，获取自己或下级员工（老板专用）轨迹日志）
 */
public class LocusHttp {
	
	/**
	 * Shared instance, created on the first getInstance call; it is the only field, so every
	 * caller shares one object with no per-request state.
	 */
	public static LocusHttp locusHttp;

	/**
	 * Returns the shared instance, creating it on the first call; every later call returns that
	 * same object.
	 */
	public static LocusHttp getInstance() {
		if (locusHttp == null){
			locusHttp = new LocusHttp();
		}
		return locusHttp;
	}
	
	/**
	 * 设置用户当前位置经纬度
	 */
	public HttpHandler<String> setUserGeo(final double longitude,final double latitude) {
		// Reports the given coordinate for the current uid with a GET; the reply, success or
		// failure, is only logged, and the handler from send is returned to the caller.
		String url = URI.getRequestUrl(URI.Address.SETUSERGEO);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", StringUtils.getUid());
		// 经纬度
		params.addQueryStringParameter("longitude", longitude+"");
		params.addQueryStringParameter("latitude",latitude+"");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> s = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("setUserGeo", responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("setUserGeo",msg);
					}
				});
		return s;
	}
	
	
	/**
	 * 获取用户轨迹配置(version=112)
	 * @param uid 用户id
	 */
	public void getUserTrackConf(String uid,final FinalDb db,final LocusConfActivity activity) {
		// The reply does not come back through HttpUtils but through the UDPCallback registered
		// below under 112.
		String url = URI.getUdpUrl(URI.Address.GETUSERTRACKCONF);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", ""+StringUtils.getCoid());
		params.addQueryStringParameter("dataType", "json");
		// Looks up the user's branch in the local database; when no row is found the request is
		// sent without a branchid parameter.
		DbModel dbmodel = db.findDbModelBySQL(FriendSql.getInstance().
				findMyBranchid(uid));
		if (dbmodel != null) {
			long branchid = dbmodel.getLong("branchid");
			params.addQueryStringParameter("branchid", ""+branchid);
		}
		// Registered under the same number, 112, that conversionAnd is given below, which is how
		// the reply is routed back to this callback.
		Liblksjni.setBackMap(112, new UDPCallback() {
			@Override
			public void success(String strparam) {
				try {
					JSONObject jsonObject = new JSONObject(strparam);
					int code = jsonObject.getInt("code");
					// On code 0 the data object is saved first and then passed to updateView, both
					// as the same JSON text; any other code shows the server's msg. A missing
					// code, data or msg field throws JSONException and shows find_fail instead.
					if (code == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						activity.save(data.toString());
						activity.updateView(data.toString());	//更新界面
					} else {
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					UIUtil.toastById(activity, R.string.find_fail, Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void fail() {
				UIUtil.toastById(activity, R.string.find_fail, Toast.LENGTH_SHORT);
			}
		});
		// Sent only after the callback above is in place; the reply or a failure comes back
		// through it.
		Liblksjni
				.getInstance()
				.lksudprequest(
						12000,
						ParamCommon.getInstance().conversionAnd(params, 112, 112, PhoneApplication.getInstance().getBase_host(), url, 0));
	}



	/**
	 * 根据经纬度获取地址信息，并设置用户位置日志
	 * @param latitude
	 * @param longitude
	 */
	public void getLocationAddress(final double latitude, final double longitude, final Context context ,
								   final double altitudeHeight,final FinalDb db) {
		String url = "http://api.map.baidu.com/geocoder";

		// The location parameter is latitude first, then longitude, for example "39.9,116.4", the
		// reverse of the argument order used in setUserTrackLog.
		RequestParams params = new RequestParams();
		// 经纬度
		params.addQueryStringParameter("location", latitude+","+longitude);
		params.addQueryStringParameter("output", "json");
		params.addQueryStringParameter("key", context.getResources().getString(R.string.baidu_lbs_key));
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(60*1000L);		//缓存时间为1分钟
		http.send2(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Log.i("locresult", responseInfo.result);	//轨迹地址
							JSONObject obj=new JSONObject(responseInfo.result);
							String status = obj.optString("status");
							// Uploading happens only when status is exactly "OK", a result object
							// exists and formatted_address is non-empty. In every other case, and
							// on any parse exception, which is swallowed, no track log is sent for
							// this fix.
							if(StringUtils.isNotEmpty(status) && "OK".equals(status)){
								JSONObject result = obj.optJSONObject("result");
								if (result != null) {
									String addrStr = result.optString("formatted_address");
									if (StringUtils.isNotEmpty(addrStr)) {
										//成功获取到地址信息,开始上传日志
										setUserTrackLog(addrStr,longitude,latitude,context,altitudeHeight,db);
									}
								}
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed lookup is only logged, so that coordinate produces no track log
						// entry.
						Log.i("api.map.baidu.com",msg);
					}

				});
	}

	/**
	 * 设置用户轨迹日志
	 */
	public void setUserTrackLog(String addr, double longitude, double latitude, final Context context,
								double altitudeHeight, final FinalDb db) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String uid = StringUtils.getUid();
		// Time saved from the previous successful upload's reply for this uid, or 0 on the first
		// upload; the key joins the prefix and the uid, e.g. uid "42" gives "locusconfTime42". It
		// is sent as set_time.
		long next_time = prefs.getLong("locusconfTime"+uid,0L);	//获取用户记录下的时间
		String url = URI.getUdpUrl(URI.Address.SETUSERTRACKLOG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParamPost(params);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("coid", ""+StringUtils.getCoid());
		params.addBodyParameter("set_time", ""+next_time);
		params.addBodyParameter("addr", addr); // 地址信息
		params.addBodyParameter("latitude", ""+latitude);
		params.addBodyParameter("longitude", ""+longitude);
		// Network label from GetNetworkType, such as "WIFI", "4G" or "未知".
		params.addBodyParameter("netstat", GetNetworkType(context));	// 网络状态
		params.addBodyParameter("elevation", ""+altitudeHeight); // 海拔
		params.addBodyParameter("dataType", "json");
		// Same branch lookup as in getUserTrackConf; with no local row, branchid is left out of
		// the body.
		DbModel dbmodel = db.findDbModelBySQL(FriendSql.getInstance().
				findMyBranchid(uid));
		if (dbmodel != null) {
			long branchid = dbmodel.getLong("branchid");
			params.addBodyParameter("branchid", ""+branchid);
		}
		// On code 0 the reply's data.next_time replaces the stored time, so the next upload sends
		// it as set_time. A non-zero code, a JSON error or fail() leaves the stored value
		// unchanged.
		Liblksjni.setBackMap(113, new UDPCallback() {

			@Override
			public void success(String strparam) {
				try {
					JSONObject jsonObject = new JSONObject(strparam);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong("locusconfTime"+uid, data
								.getLong("next_time"));
						// commit writes the preference synchronously before returning.
						editor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail() {
			}
		});
		// Sent only after the callback above is registered under the same number, 113.
		Liblksjni
				.getInstance()
				.lksudprequest(
						12000,
						ParamCommon.getInstance().conversionAnd(params, 113, 113, PhoneApplication.getInstance().getBase_host(), url, 1));
	}

	
	/**
	 * 获取用户轨迹日志（员工端）
	 * @param uid 用户id
	 * @param time 查询时间
	 * 注：返回数据包含总距离total_km,当日总距离today_km,轨迹信息数据log_data
	 */
	public HttpHandler<String> getUserTrackLog(final String uid,final long coid ,final String time, final LocusUserActivity activity) {
		// The progress dialog is dismissed on every path: after the success handling, including
		// its catch, and in onFailure.
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity,R.string.finding);//打开进度条
		String url = URI.getRequestUrl(URI.Address.GETUSERTRACKLOG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", ""+coid);
		// time is already a String, so it passes through unchanged; a null time would be sent as
		// "null".
		params.addQueryStringParameter("time", ""+time);
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> s = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject data = jsonObject.getJSONObject("data");
								double today_km = data.getDouble("today_km");	//当日距离
								double total_km = data.getDouble("total_km");	//总距离
								JSONArray log_dataJA = data.getJSONArray("log_data");	//轨迹信息
								LocusTrackEntity entity = new LocusTrackEntity();
								List<LocusTrackEntity> list = new ArrayList<>();
								// Each log_data element becomes a LocusTrackEntity in array order.
								// An empty array gives an empty list, and updateView still runs
								// with the two distances.
								for (int i = 0; i < log_dataJA.length(); i++) {
									entity = (LocusTrackEntity) StringUtils.fromJsonToJava(log_dataJA.
											getJSONObject(i), entity.getClass());
									list.add(entity);
								}
								activity.updateView(today_km,total_km,list);
							} else {
								String msg = jsonObject.getString("msg");
								UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
							UIUtil.toastById(activity, R.string.find_fail, Toast.LENGTH_SHORT);
						}
						// Placed after the try/catch so the dialog closes whether parsing
						// succeeded or failed.
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("setUserGeo",msg);
						dialog.dismiss();
						UIUtil.toastById(activity, R.string.find_fail, Toast.LENGTH_SHORT);
					}
				});
		return s;
	}
	
	
	
	/** 
	* 功能：获取最新的员工路由(老板专用)
	*/ 
	public HttpHandler<String> getLastTrackLog(final  String uid,final  String branchid,final long coid, 
			final LocusBossActivity activity) {	
		// Progress dialog, dismissed after onSuccess handling or in onFailure.
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity,R.string.finding);//打开进度条
		String url = URI.getRequestUrl(URI.Address.GETLASTTRACKLOG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("branchid", branchid);
		params.addQueryStringParameter("coid", ""+coid);
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> s = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject data = jsonObject.getJSONObject("data");
								String user_type = data.getString("user_type");		//1为老板
								JSONArray track_logJA = data.getJSONArray("track_log");
								LocusTrackEntity entity = new LocusTrackEntity();
								// Only when user_type is "1" are the user_branchid values joined
								// with commas, e.g. ["3","7","9"] becomes "3,7,9", and passed to
								// setBranchidArray.
								if(user_type.equals("1")){
									//当前登录员工为老板时候，获取其下辖所有部门编号，传到下个界面
									JSONArray user_branchidJA = data.getJSONArray("user_branchid");
									StringBuffer branchidArray=new StringBuffer();
									for (int i = 0; i < user_branchidJA.length(); i++) {
										if(i!=0){
											branchidArray.append(",");
										}
										branchidArray.append(user_branchidJA.getString(i));
									}
									activity.setBranchidArray(branchidArray.toString());
								}
								StringBuffer uidArray=new StringBuffer();
								Map<String, LocusTrackEntity> map = new HashMap<>();
								// Builds a uid-to-entity map and a comma-joined uid list together.
								// If a uid repeats, the map keeps only the later entity, while the
								// list contains that uid twice.
								for (int i = 0; i < track_logJA.length(); i++) {
									entity = (LocusTrackEntity) StringUtils.fromJsonToJava(track_logJA.
											getJSONObject(i), entity.getClass());
									map.put(entity.getUid(), entity);
									if(i!=0){
										uidArray.append(",");
									}
									uidArray.append(entity.getUid());
								}
								// The map, user type and uid list are all handed to the activity
								// before updateView is called with the same uid list.
								activity.setMap(map);
								activity.setUser_type(user_type);
								activity.setUidArray(uidArray.toString());
								activity.updateView(uidArray.toString());
							} else {
								String msg = jsonObject.getString("msg");
								UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
							UIUtil.toastById(activity, R.string.find_fail, Toast.LENGTH_SHORT);
						}
						dialog.dismiss();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("setUserGeo",msg);
						dialog.dismiss();
						UIUtil.toastById(activity, R.string.find_fail, Toast.LENGTH_SHORT);
					}
				});
		return s;
	}

	/**
	* 获取最新的员工路由(部门点击查看)
	*/
	public HttpHandler<String> getLastTrackLog(final  String uid,final  String branchid,final long coid,
			final LocusBranchActivity activity) {	
		// Same request as the boss overload, but the reply only yields a comma-joined uid list,
		// passed through setUidArray; no updateView call is made here.
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity,R.string.finding);//打开进度条
		String url = URI.getRequestUrl(URI.Address.GETLASTTRACKLOG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("branchid", branchid);
		params.addQueryStringParameter("coid", ""+coid);
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> s = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
	
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject data = jsonObject.getJSONObject("data");
								String user_type = data.getString("user_type");		//1为老板
								JSONArray track_logJA = data.getJSONArray("track_log");
								LocusTrackEntity entity = new LocusTrackEntity();
								StringBuffer uidArray=new StringBuffer();
								Map<String, LocusTrackEntity> map = new HashMap<>();
								// The uids are joined in reply order, e.g. "12,15"; an empty
								// track_log gives an empty string.
								for (int i = 0; i < track_logJA.length(); i++) {
									entity = (LocusTrackEntity) StringUtils.fromJsonToJava(track_logJA.
											getJSONObject(i), entity.getClass());
									if(i!=0){
										uidArray.append(",");
									}
									uidArray.append(entity.getUid());
								}
								activity.setUidArray(uidArray.toString());
							} else {
								String msg = jsonObject.getString("msg");
								UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
							UIUtil.toastById(activity, R.string.find_fail, Toast.LENGTH_SHORT);
						}
						dialog.dismiss();
					}
	
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("setUserGeo",msg);
						dialog.dismiss();
						UIUtil.toastById(activity, R.string.find_fail, Toast.LENGTH_SHORT);
					}
				});
		return s;
	}
	
	
	
	

	
	
	/**
	 * 设置轨迹设置状态
	 * @param state:轨迹设置状态(0 关闭 1开启)  
	 */
	public void setTrackState(final int state,final LocusConfActivity activity,final FinalDb db) {
		// Dismissed first thing in both success() and fail(), before any activity callback.
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity,R.string.operaing);//打开进度条
		String url = URI.getUdpUrl(URI.Address.SETTRACKSTATE);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", StringUtils.getUid());
		params.addQueryStringParameter("coid", ""+StringUtils.getCoid());
		params.addQueryStringParameter("state", ""+state);
		params.addQueryStringParameter("dataType", "json");
		// Branch of the current uid from the local database; it is added only when a row exists.
		DbModel dbmodel = db.findDbModelBySQL(FriendSql.getInstance().
				findMyBranchid(StringUtils.getUid()));
		if (dbmodel != null) {
			long branchid = dbmodel.getLong("branchid");
			params.addQueryStringParameter("branchid", ""+branchid);
		}
		// Only a reply with code 0 is reported as success; any other code is reported as failure.
		Liblksjni.setBackMap(121, new UDPCallback() {
			@Override
			public void success(String strparam) {
				if (dialog != null)
					dialog.dismiss();
				try {
					JSONObject json=new JSONObject(strparam);
					if (json.optInt("code") != 0) {
						if(activity!=null)activity.setStateFail(state);
						return;
					}
					// data is null when the reply has no "data" object. With state 1 the next line
					// then throws into the catch, which reports failure.
					JSONObject data=json.optJSONObject("data");
					// For state 1 the reply's next_time is passed on, and optLong gives 0 if that
					// field is absent; any other state passes 0L.
					if (state==1){
						long next_time=data.optLong("next_time");		//开启后返回下一次上传日志时间
						if(activity!=null)activity.setStateSuccess(state,next_time);
					}else{
						if(activity!=null)activity.setStateSuccess(state, 0L);
					}
				}catch (Exception e) {
					e.printStackTrace();
					if(activity!=null)activity.setStateFail(state);
				}
			}
			
			@Override
			public void fail() {
				if (dialog != null)
					dialog.dismiss();
				if(activity!=null)activity.setStateFail(state);
			}
		});
		// Sent only after the callback above is registered under the same number, 121.
		Liblksjni
				.getInstance()
				.lksudprequest(
						12000,
						ParamCommon.getInstance().conversionAnd(params, 121, 121, PhoneApplication.getInstance().getBase_host(), url, 0));
	}
	
	
	/**
	 * 获取网络类型
	 * @return
	 */ 
	public static String GetNetworkType(Context context) {
	    // Stays "未知" when there is no active network, when it is not connected, or when its type
	    // is neither Wi-Fi nor mobile.
	    String strNetworkType = "未知";
	 
	    
	    // getActiveNetworkInfo needs the network-state permission; a null result is handled below
	    // by keeping the default label.
	    ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if(networkInfo !=null && networkInfo.isConnected()) {
			if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				strNetworkType = "WIFI";
			}
			else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String _strSubTypeName = networkInfo.getSubtypeName();

				// TD-SCDMA   networkType is 17
				int networkType = networkInfo.getSubtype();
				// Maps the mobile subtype to a generation: GPRS, EDGE, CDMA, 1xRTT and iDEN give
				// "2G"; UMTS, EVDO 0/A/B, HSDPA, HSUPA, HSPA, eHRPD and HSPA+ give "3G"; LTE gives
				// "4G".
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN: //api<8 : replace by 11
					strNetworkType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B: //api<9 : replace by 12
				case TelephonyManager.NETWORK_TYPE_EHRPD:  //api<11 : replace by 14
				case TelephonyManager.NETWORK_TYPE_HSPAP:  //api<13 : replace by 15
					strNetworkType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:    //api<11 : replace by 13
					strNetworkType = "4G";
					break;
				default:
					// 中国移动 联通 电信 三种3G制式
					if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA") || _strSubTypeName.equalsIgnoreCase("WCDMA") || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
						strNetworkType = "3G";
					}
					else {
						strNetworkType = "未知";
					}
					break;
				}
			}
		}

	    // Logged at error level with a fixed tag on every call.
	    Log.e("cocos2d-x", "Network Type : " + strNetworkType);

	    return strNetworkType;
	}
	
	
}
