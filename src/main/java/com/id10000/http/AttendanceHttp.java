/*
 * Sends the attendance requests of the app and feeds each reply back into the attendance screen
 * that asked for it. Reading the current punch state goes over the native UDP channel of
 * Liblksjni, reverse geocoding is an HTTP GET, and the logs and record lists are HTTP requests
 * made through HttpUtils. A photo check-in is a chain: the image is uploaded first, the returned
 * path is posted over HTTP, and if that post fails at the transport or parse level the same body
 * is sent again over UDP. The class holds no per-call state besides its lazily created singleton.
 * The three methods that create their own progress dialog cancel their request when that dialog is
 * cancelled.
 */
package com.id10000.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.AttendanceRecordListAdapter;
import com.id10000.db.entity.SetKeyEntity;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.net.data.UDPCallback;
import com.id10000.frame.urlconnection.UrlConnectionUtil;
import com.id10000.frame.urlconnection.listener.FileUploadListener;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.ui.attendance.AttendanceRecordActivity;
import com.id10000.ui.attendance.AttendanceResultActivity;
import com.id10000.ui.attendance.AttendanceSubmitActivity;
import com.id10000.ui.attendance.AttendanceTimeActivity;
import com.id10000.ui.attendance.entity.AttendanceRecordEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceHttp {

	/**
	 * Singleton holder. It is public, so besides getInstance any code can read or overwrite it.
	 * The class has no instance fields, so any instance behaves the same.
	 */
	public static AttendanceHttp attendanceHttp;
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static AttendanceHttp getInstance() {
		if (attendanceHttp == null) {
			attendanceHttp = new AttendanceHttp();
		}
		return attendanceHttp;
	}
	
	/**
	 * 获取考勤信息
	 */
	public void getUserAttendanceInfo(String uid, String coid, String addr_point, String att_id,
			 final AttendanceTimeActivity activity, final AlertDialog dialog) {
		// Asks the server for the user's current punch state at the given point and attendance
		// rule, using the UDP address form of the endpoint. On success the activity gets initTime,
		// then getTimeOn. On a nonzero code, a parse error or a transport failure it gets
		// getTimeOff and a toast. The data-level error flag is the exception: it only shows
		// error_msg.
		String url = URI.getUdpUrl(URI.Address.GETUSERATTENDANCEINFO);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", coid);
		params.addQueryStringParameter("dataType", "json");
		params.addQueryStringParameter("addr_point", addr_point);
		params.addQueryStringParameter("att_id", att_id);
		
		// The callback is registered before the request is sent, under the same 63 that
		// conversionAnd receives below. The two numbers must be changed together.
		Liblksjni.setBackMap(63, new UDPCallback() {
			
			@Override
			public void success(String strparam) {
				try {
					JSONObject jsonObject = new JSONObject(strparam);
					int code = jsonObject.getInt("code");
					
					if (code == 0) {
						JSONObject dataJs=jsonObject.getJSONObject("data");
                        
                        String error = "";
                        // A missing error field leaves error as the empty string, which counts as
                        // no error. Only the exact text "true" selects the error branch.
                        try {
                            error=dataJs.getString("error");
                        }catch (Exception e){

                        }
                        if (error.equals("true")){
                            String msg = dataJs.getString("error_msg");
                            UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
                        }else {
                            long dk_time=dataJs.getLong("dk_time");
                            long system_time=dataJs.getLong("system_time");
                            int dk_type=dataJs.getInt("dk_type");
                            int addr_valid=dataJs.getInt("addr_valid");
                            String cd_num=dataJs.getString("cd_num");
                            String addr_error_num=dataJs.getString("addr_error_num");
                            long last_time=dataJs.getLong("last_time");
                            int last_state=dataJs.getInt("last_state");
                            // set_photo defaults to 1 when the field is absent or JSON null,
                            // because isNull is true in both cases.
                            int set_photo=1;
                            if (!dataJs.isNull("set_photo")){
                                set_photo= dataJs.getInt("set_photo");
                            }

                            List<SetKeyEntity> list = new ArrayList<>();
                            String attendance_id = "";
                            // attendance_id and dk_type_info share one guarded block. If
                            // attendance_id is missing, nothing is parsed and initTime gets ""
                            // with an empty list. If an element of dk_type_info fails, the
                            // entities parsed before it are kept. Each entry maps id to the key
                            // and name to the value of a SetKeyEntity.
                            try {
                                attendance_id = dataJs.getString("attendance_id");
                                JSONArray infoJa = dataJs.getJSONArray("dk_type_info");
                                for (int i = 0; i < infoJa.length(); i++) {
                                    SetKeyEntity entity = new SetKeyEntity();
                                    JSONObject jb = infoJa.getJSONObject(i);
                                    String id = jb.getString("id");
                                    String name = jb.getString("name");
                                    entity.setSetKey(id);
                                    entity.setSetValue(name);
                                    list.add(entity);
                                }
                            }catch (Exception e)
                            {

                            }

                            // initTime is called before getTimeOn, with every value parsed above.
                            // If any required field above is missing, getLong, getInt or getString
                            // throws into the outer catch, so neither method is called.
                            activity.initTime(dk_time,system_time,dk_type,cd_num,
                                    addr_error_num,last_time,last_state,attendance_id,set_photo, list);
                            activity.getTimeOn(addr_valid);
                        }
					}
					else {
						// On a nonzero code the server's msg is shown. If msg itself is missing,
						// the outer catch shows the generic network toast instead.
						activity.getTimeOff();
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					activity.getTimeOff();
					UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
				}
				// This sits outside the try, so the dialog is dismissed after every reply, whether
				// it parsed or not.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			
			@Override
			public void fail() {
				activity.getTimeOff();
				if (dialog != null) {
					dialog.dismiss();
				}
				UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
			}
		});
		Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, 63, 63, PhoneApplication.getInstance().getBase_host(), url, 0));
	}
	
	/**
	 * 获取地址信息
	 */
	public void getLocationAddress(double latitude, double longitude, final AttendanceTimeActivity activity) {
		// Reverse-geocodes the coordinates with the Baidu map geocoder, a public HTTP GET service,
		// keyed by the app's baidu_lbs_key string resource.
		String url = "http://api.map.baidu.com/geocoder";
		RequestParams params = new RequestParams();
		// The location value is latitude first, then longitude, joined by a comma. For example,
		// 39.9 and 116.4 become "39.9,116.4".
		params.addQueryStringParameter("location", latitude + "," +longitude);
		params.addQueryStringParameter("output", "json");
		params.addQueryStringParameter("key", activity.getResources().getString(R.string.baidu_lbs_key));
		HttpUtils http = new HttpUtils();
		// Identical GETs within 60000 ms may be answered from the HttpUtils cache.
		http.configCurrentHttpCacheExpiry(60000L);
		// The handler goes to activity.addHttpHandler instead of being returned to the caller.
		activity.addHttpHandler(http.send2(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException error, String msg) {
						activity.getTimeOff();
						Log.i("api.map.baidu.com", msg);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Log.i("locresult", responseInfo.result);
							JSONObject obj = new JSONObject(responseInfo.result);
							String status = obj.optString("status");
							// Only status "OK" with a result object passes formatted_address on to
							// activity.getUserAttendanceInfo. Any other status, or a missing
							// result, ends here with no further call to the activity. An absent
							// formatted_address becomes the empty string through optString.
							if (StringUtils.isNotEmpty(status) && "OK".equals(status)) {
								JSONObject result = obj.optJSONObject("result");
								if (result != null) {
									String addrStr = result.optString("formatted_address");
									activity.getUserAttendanceInfo(addrStr);
								}
							}
						}
						catch (Exception e) {
							// A parse failure ends the location step the same way a transport
							// failure does.
							activity.getTimeOff();
						}
					}
				}));
	}

	/**
	 * 上传考勤结果
	 */
	public void setUserAttendanceLogs(final String uid, final String coid, final String addr_name,
			final String addr_point, final String imageFile, String attendance_id, final AttendanceSubmitActivity activity) {
		// First step of a photo check-in: the image file is uploaded, and only the path the upload
		// returns is posted with the check-in. Progress runs from 0 to 98 during the upload and
		// stays at 98 while the post is in flight. It is set to 100 once the server accepts the
		// post.
		UrlConnectionUtil.uploadFile(imageFile, new FileUploadListener() {
			
			@Override
			public void onSuccess(String rpath) {
				if (activity != null) {
					activity.updateProgress(98);
				}

				// A null path, or the literal text "null", counts as a failed upload, and the
				// check-in is not posted.
				if (rpath == null  || rpath.equals("null")) {
					if (activity != null) {
						activity.closeProgress();
						UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
					}
					return;
				}

				// This posts over HTTP first; that method falls back to UDP by itself when it
				// fails.
				setUserAttendanceLogsTcp(uid, coid, addr_name,
						addr_point, imageFile,rpath, attendance_id, activity);
			}
			
			@Override
			public void onLoading(long current, long total) {
				// upload takes up to 98%, the last part is left for the submit request
				int uploadprocess = (int) ( ((float)current/(float)total) * 98.0f);
				if (activity != null) {
					activity.updateProgress(uploadprocess);
				}
			}
			
			@Override
			public void onFailure(String msg) {
				// An upload failure closes the progress and shows the network toast; nothing is
				// posted.
				if (activity != null) {
					activity.closeProgress();
					UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * 签到请求
	 */
	private void setUserAttendanceLogsUdp(final String uid, final String coid, final String addr_name,
			final String addr_point, final String imageFile, final String img_path,
			String attendance_id, final AttendanceSubmitActivity activity) {
		System.out.println("tcp转udp考勤");
		// UDP fallback for the check-in post. It sends the same body fields as the HTTP version,
		// to the UDP address form of the endpoint. Its handling of success and of server errors
		// matches the HTTP version, but it has no further fallback: a failure only closes the
		// progress and shows a toast.
		String url = URI.getUdpUrl(URI.Address.SETUSERATTENDANCELOGS);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParamPost(params);
		params.addBodyParameter("coid", coid);
		params.addBodyParameter("uid", uid);
		// name is always sent empty, both here and in the HTTP versions.
		params.addBodyParameter("name", "");
		params.addBodyParameter("addr_name", addr_name);
		params.addBodyParameter("addr_point", addr_point);
		params.addBodyParameter("photo_url", img_path);
		params.addBodyParameter("att_id", attendance_id);
		params.addBodyParameter("dataType", "json");
		
		// The callback is registered under 65 before sending, the same 65 that is given to
		// conversionAnd below.
		Liblksjni.setBackMap(65, new UDPCallback() {
			
			@Override
			public void success(String strparam) {
				try {
					JSONObject jsonObject = new JSONObject(strparam);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						activity.updateProgress(100);
						JSONObject dataJs=jsonObject.getJSONObject("data");

						int dk_sort=dataJs.getInt("dk_sort");
		                int dk_type=dataJs.getInt("dk_type");
		                long next_dk_time=dataJs.getLong("next_dk_time");
		                int dk_state=dataJs.getInt("dk_state");
		                long dk_time=dataJs.getLong("dk_time");

		                // The local image is deleted only after the server accepted the check-in
		                // and every result field parsed, so a failed attempt keeps the file for a
		                // retry.
		                FileUtils.delFile(imageFile);
						Intent intent = new Intent(activity, AttendanceResultActivity.class);
						intent.putExtra("dk_sort", dk_sort);
						intent.putExtra("dk_type", dk_type);
						intent.putExtra("next_dk_time", next_dk_time);
						intent.putExtra("dk_state", dk_state);
						intent.putExtra("dk_time", dk_time);
						activity.startActivity(intent);
						// Finishing after startActivity removes the submit screen from the back
						// stack, so going back from the result screen skips it.
						activity.finish();
				}
					else {
						activity.closeProgress();
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					activity.closeProgress();
					UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void fail() {
				activity.closeProgress();
				UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
			}
		});
		Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, 65, 65, PhoneApplication.getInstance().getBase_host(), url, 1));
	}
	
	/**
	 * 签到请求
	 */
	private void setUserAttendanceLogsTcp(final String uid, final String coid, final String addr_name,
			final String addr_point, final String imageFile, final String img_path,
			String attendance_id, final AttendanceSubmitActivity activity) {
		System.out.println("tcp考勤");
		// HTTP post of the check-in with the uploaded image path. A transport failure, or any
		// exception while reading the reply (a missing msg included), sends the same fields again
		// through setUserAttendanceLogsUdp. A well-formed reply with a nonzero code does not fall
		// back; its msg is shown instead.
		String url = URI.getRequestUrl(URI.Address.SETUSERATTENDANCELOGS);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParamPost(params);
		params.addBodyParameter("coid", coid);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("name", "");
		params.addBodyParameter("addr_name", addr_name);
		params.addBodyParameter("addr_point", addr_point);
		params.addBodyParameter("photo_url", img_path);
		params.addBodyParameter("att_id", attendance_id);
		params.addBodyParameter("dataType", "json");
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// fall back to the UDP channel
						setUserAttendanceLogsUdp(uid, coid, addr_name, addr_point, imageFile, img_path, attendance_id, activity);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								// Progress is set to 100 before the data fields are read, so a
								// parse failure after this point still falls back to UDP with the
								// bar at 100.
								activity.updateProgress(100);
								JSONObject dataJs=jsonObject.getJSONObject("data");

								int dk_sort=dataJs.getInt("dk_sort");
								int dk_type=dataJs.getInt("dk_type");
								long next_dk_time=dataJs.getLong("next_dk_time");
								int dk_state=dataJs.getInt("dk_state");
								long dk_time=dataJs.getLong("dk_time");

								// As in the UDP path, the image is removed only on a fully parsed
								// success.
								FileUtils.delFile(imageFile);
								Intent intent = new Intent(activity, AttendanceResultActivity.class);
								intent.putExtra("dk_sort", dk_sort);
								intent.putExtra("dk_type", dk_type);
								intent.putExtra("next_dk_time", next_dk_time);
								intent.putExtra("dk_state", dk_state);
								intent.putExtra("dk_time", dk_time);
								activity.startActivity(intent);
								activity.finish();

							}
							else {
								activity.closeProgress();
								String msg = jsonObject.getString("msg");
								UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							setUserAttendanceLogsUdp(uid, coid, addr_name, addr_point, imageFile, img_path, attendance_id, activity);
						}
					}
				});
	}
	
	/**
	 * 考勤请求
	 */
	public HttpHandler<String> setUserAttendanceLogsTcp(String uid, String coid, String addr_name, String addr_point,
			String attendance_id, final Activity activity) {
		// Check-in without a photo: there is no upload step and no photo_url field. The result
		// screen is started without finishing the calling activity. The progress dialog created
		// here is dismissed on every reply, and the returned handler can be cancelled through it.
		System.out.println("tcp考勤");
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.submiting);
		String url = URI.getRequestUrl(URI.Address.SETUSERATTENDANCELOGS);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParamPost(params);
		params.addBodyParameter("coid", coid);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("name", "");
		params.addBodyParameter("addr_name", addr_name);
		params.addBodyParameter("addr_point", addr_point);
		params.addBodyParameter("att_id", attendance_id);
		params.addBodyParameter("dataType", "json");
		
		HttpUtils http = new HttpUtils();
		// handler is assigned once, which lets the cancel listener below capture it. The listener
		// is attached only after send has returned.
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject dataJs=jsonObject.getJSONObject("data");

								int dk_sort=dataJs.getInt("dk_sort");
				                int dk_type=dataJs.getInt("dk_type");
				                long next_dk_time=dataJs.getLong("next_dk_time");
				                int dk_state=dataJs.getInt("dk_state");
				                long dk_time=dataJs.getLong("dk_time");

								Intent intent = new Intent(activity, AttendanceResultActivity.class);
								intent.putExtra("dk_sort", dk_sort);
								intent.putExtra("dk_type", dk_type);
								intent.putExtra("next_dk_time", next_dk_time);
								intent.putExtra("dk_state", dk_state);
								intent.putExtra("dk_time", dk_time);
								activity.startActivity(intent);
							}
							else {
								String msg = jsonObject.getString("msg");
								UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							// Any parse failure, a missing msg included, ends in the generic
							// network toast.
							UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
						}
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				handler.cancel();
			}
		});
		return handler;
	}
	
	/**
	 * Loads one page of the user's attendance log, with page and num sent as decimal strings in
	 * the POST body. Each element of data.dk_log_data is converted to an AttendanceRecordEntity by
	 * StringUtils.fromJsonToJava, and the whole page goes to activity.updateList. No dialog is
	 * made; the handler is returned so the caller can cancel it.
	 */
	public HttpHandler<String> getUserAttendanceLog(String uid, String coid, int page, int num, final AttendanceRecordActivity activity) {
		String url = URI.getRequestUrl(URI.Address.GETUSERATTENDANCELOG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParamPost(params);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("coid", coid);
		params.addBodyParameter("num", "" + num);
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("dataType", "json");
		
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(60000L);
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException error, String msg) {
						activity.freshComplete();
						UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								List<AttendanceRecordEntity> list  = new ArrayList<>();

								// Errors inside the list, such as missing data or an element that
								// is not an object, only call freshComplete, with no toast. Errors
								// in the outer envelope also show the network toast.
								try {
									JSONArray dk_log_data = jsonObject.getJSONObject("data").getJSONArray("dk_log_data");
									for (int i = 0; i < dk_log_data.length(); i++) {
										JSONObject jo2 = (JSONObject) dk_log_data.get(i);
										AttendanceRecordEntity entity = new AttendanceRecordEntity();
										// The fresh entity only supplies its class; the object
										// returned by fromJsonToJava is what gets added.
										AttendanceRecordEntity entity1 = (AttendanceRecordEntity) StringUtils.fromJsonToJava(jo2, entity.getClass());
										list.add(entity1);
									}
									activity.updateList(list);
								} catch (Exception e) {
									activity.freshComplete();
								}
							}
							else {
								String msg = jsonObject.getString("msg");
								activity.freshComplete();
								UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							activity.freshComplete();
							UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
						}
					}
				});
		return handler;
	}
	
	/**
	 * 考勤月日志
	 */
	public HttpHandler<String> getUserDkLog(String uid, String coid, long times, int type, final AttendanceRecordActivity activity) {
		// Loads the month view for the given times and type, sent as query parameters after
		// setCommonParam2. The day_log list is parsed and handed to activity.updateList. The
		// progress dialog closes on every outcome, and cancelling it cancels the returned handler.
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.requesting);
		String url = URI.getRequestUrl(URI.Address.GETUSERDKLOG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", coid);
		params.addQueryStringParameter("times", "" + times);
		params.addQueryStringParameter("type", "" + type);
		params.addQueryStringParameter("dataType", "json");
		
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(60000L);
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						activity.freshComplete();
						UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject dataJs=jsonObject.getJSONObject("data");
								String monthDataJs = dataJs.getString("month_data");
                                Map<String, Integer> map = new HashMap<>();
                                String[] months = monthDataJs.replace("{","").replace("}","").split(",");
                                for (String month : months) {
                                    if (month.trim().isEmpty()) {
                                        continue;
                                    }
                                    String[] days = month.split(":");
                                    map.put(days[0], Integer.parseInt(days[1]));
                                }
                                // A missing field, or an element that is not an object, throws
                                // into the outer catch. Either the whole list reaches updateList
                                // or none of it does.
                                JSONObject day_log = dataJs.getJSONObject("day_log");
                                List<AttendanceRecordEntity> list = new ArrayList<>();
                                JSONArray dk_log_data = day_log.getJSONArray("dk_log_data");
                                for (int i = 0; i < dk_log_data.length(); i++) {
                                    JSONObject jo2 = (JSONObject) dk_log_data.get(i);
                                    AttendanceRecordEntity entity = new AttendanceRecordEntity();
                                    AttendanceRecordEntity entity1 = (AttendanceRecordEntity) StringUtils.fromJsonToJava(jo2, entity.getClass());
                                    list.add(entity1);
                                }
                                activity.updateList(list);
							}
							else {
								String msg = jsonObject.getString("msg");
								activity.freshComplete();
								UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
							activity.freshComplete();
							UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
						}
						// The dialog is dismissed after the try, so success, server error and
						// parse failure all close it.
						dialog.dismiss();
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				handler.cancel();
			}
		});
		return handler;
	}
	
	/**
	 * 考勤日志列表
	 */
	public HttpHandler<String> GETDAYLOGLIST(String uid, String coid, long times, final AttendanceRecordActivity activity, final AttendanceRecordListAdapter adapter2) {
		// Loads the records of the single day given by times straight into adapter2, not through
		// the activity. On success the activity gets no call; it only gets freshComplete on
		// errors.
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.requesting);
		String url = URI.getRequestUrl(URI.Address.GETDAYLOGLIST);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", coid);
		params.addQueryStringParameter("times", "" + times);
		params.addQueryStringParameter("dataType", "json");
		
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(60000L);
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						activity.freshComplete();
						UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							int code = jsonObject.getInt("code");
							if (code == 0) {

								JSONObject dataJs=jsonObject.getJSONObject("data");
								List<AttendanceRecordEntity> list = new ArrayList<>();
								JSONArray dk_log_data = dataJs.getJSONArray("dk_log_data");
								for (int i = 0; i < dk_log_data.length(); i++) {
									JSONObject jo2 = (JSONObject) dk_log_data.get(i);
									AttendanceRecordEntity entity = new AttendanceRecordEntity();
									AttendanceRecordEntity entity1 = (AttendanceRecordEntity) StringUtils.fromJsonToJava(jo2, entity.getClass());
									list.add(entity1);
								}
								// placeholder entry marks an empty day
								if (list.size() == 0) {
									// An empty day yields exactly one entity whose id is "-2", so
									// on success the adapter never receives an empty list.
									AttendanceRecordEntity entity = new AttendanceRecordEntity();
									entity.setId("-2");
									list.add(entity);
								}
								// setList must come before notifyDataSetChanged, so the redraw it
								// triggers uses the new list.
								adapter2.setList(list);
								adapter2.notifyDataSetChanged();
							}
							else {
								String msg = jsonObject.getString("msg");
								activity.freshComplete();
								UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
							activity.freshComplete();
							UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
						}
						dialog.dismiss();
					}
				});
		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					handler.cancel();
				}
			});
		}
		return handler;
	}
}
