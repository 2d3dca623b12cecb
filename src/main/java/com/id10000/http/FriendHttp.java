/*
 * Client for the friend and contact server calls made from the app's screens. It covers syncing
 * groups and friends, searching users, add-friend requests and settings, adding, deleting,
 * renaming and regrouping friends, stored chat records for single chats and discussions, the
 * friend-apply list, discussion reminders, user info and nearby users. Most methods fill
 * RequestParams with common values from ParamCommon and send them through a new HttpUtils. On
 * success they hand the body to a *Resp parser, using an XmlPullParser or a JSON string, and then
 * update the calling screen and dismiss its progress dialog. Cancelling that dialog cancels the
 * HttpHandler. The UDP methods first register a callback with Liblksjni.setBackMap under a numeric
 * id, then send params converted by conversionAnd with the same id.
 */
package com.id10000.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.FriendAddEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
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
import com.id10000.httpCallback.AddUserResp;
import com.id10000.httpCallback.DelFriendResp;
import com.id10000.httpCallback.FindUserResp;
import com.id10000.httpCallback.FriendResp;
import com.id10000.httpCallback.GetDiscRecordMsgResp;
import com.id10000.httpCallback.GetRecordMsgResp;
import com.id10000.httpCallback.GetRightUserInfo;
import com.id10000.httpCallback.GetUserAddConfigResp;
import com.id10000.httpCallback.GroupResp;
import com.id10000.httpCallback.RemoveDiscRecordMsgResp;
import com.id10000.httpCallback.RemoveRecordMsgResp;
import com.id10000.httpCallback.SendVerifyNotifyResp;
import com.id10000.httpCallback.SetUserRemarkResp;
import com.id10000.ui.FriendConfirmActivity;
import com.id10000.ui.FriendFindActivity;
import com.id10000.ui.FriendGroupSelectActivity;
import com.id10000.ui.FriendRemarkActivity;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.NoticeFriendAgreeActivity;
import com.id10000.ui.NoticeFriendApprovalActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.findfriend.FaceAddFriendActivity;
import com.id10000.ui.findfriend.NearFriendActivity;
import com.id10000.ui.findfriend.entity.NearFriendEntity;
import com.id10000.ui.friendlist.GroupFragment;
import com.id10000.ui.record.DiscussionRoamingActivity;
import com.id10000.ui.record.FriendRoamingActivity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 用户相关接口
 * 
 */
public class FriendHttp {
	/**
	 * Instance handed out by getInstance; it is public and not final, so any code can replace or
	 * clear it.
	 */
	public static FriendHttp friendHttp;

	/**
	 * Creates the object on the first call, when the field is still null, and returns that same
	 * object on later calls until the field is reassigned.
	 */
	public static FriendHttp getInstance() {
		if (friendHttp == null) {
			friendHttp = new FriendHttp();
		}
		return friendHttp;
	}

	/**
	 * 先获取分组列表，再获取好友列表
	 */
	@SuppressLint("NewApi")
	public HttpHandler<String> getFriendList(final GroupFragment groupF,final FinalDb db,final boolean backgroud) {
		// First of two chained requests: groups are fetched and stored before the friend list is
		// asked for, as the Javadoc says.
		String url1 = URI.getRequestUrl(URI.Address.GROUPLIST);
		RequestParams params1 = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params1);
		params1.addQueryStringParameter("uid", StringUtils.getUid());
		// The time value is read from the string preference keyed by "getUserGroupList2" plus the
		// current uid, so each account keeps its own stored value.
		params1.addQueryStringParameter("time",
				StringUtils.getPrefsString("getUserGroupList2"
						+ StringUtils.getUid()));
		HttpUtils http = new HttpUtils();
		// The returned handler belongs to this group request only; the friend request started
		// later is handed to groupF instead, so cancelling the returned handler cannot stop a
		// friend request already sent.
		return http.send(HttpRequest.HttpMethod.GET, url1, params1,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Parsing runs in doInBackground so the XML walk and GroupResp's use of db
						// stay off the main thread. onPostExecute then sends the friend request,
						// and this happens even if parsing threw, because the exception is caught
						// and printed.
						AsyncTask<Void, Void, Void> mAsyncTask1 = new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... voids) {
								try {
									// 获取解析工厂对象
									XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
											.newInstance();
									// 获取解析对象
									XmlPullParser parser = xmlPullParserFactory
											.newPullParser();
									// 设置需要解析的数据
									parser.setInput(new StringReader(
											responseInfo.result));
									// GroupResp is built with the current uid and the db and
									// consumes the parser; nothing it returns is used here.
									GroupResp groupResp = new GroupResp(
											StringUtils.getUid(), db);
									groupResp.httpCallBack(parser);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void res) {
								// Second request, built in onPostExecute on the main thread after
								// the group parse has finished.
								String url1 = URI
										.getRequestUrl(URI.Address.FIRENDLIST);
								RequestParams params1 = new RequestParams();
								ParamCommon.getInstance()
										.setCommonParam2(params1);
								params1.addQueryStringParameter("uid",
										StringUtils.getUid());
								// Same pattern as the group request, but the stored time comes
								// from the key "getUserFirendList2" plus uid.
								params1.addQueryStringParameter("time",
										StringUtils
												.getPrefsString("getUserFirendList2"
														+ StringUtils.getUid()));
								// Comma-separated list of the friend columns the request asks the
								// server to include in its reply.
								params1.addQueryStringParameter("fields",
										"fid,markname,nickname,gid,tel,tel1,fview,sign,header,hdurl,coid,isonline,platform,growth_cnt,delete_firend");
								System.out.println("time:"
										+ StringUtils
												.getPrefsString("getUserFirendList2"
														+ StringUtils.getUid()));
								HttpUtils http = new HttpUtils();
								// This handler is kept by the fragment through addHttpHandler
								// below rather than returned to the caller.
								HttpHandler<String> httpHandler = http
										.send(HttpRequest.HttpMethod.GET, url1,
												params1,
												new RequestCallBack<String>() {
													@Override
													public void onSuccess(
															ResponseInfo<String> responseInfo) {

														// Second AsyncTask, so FriendResp's parsing and db
														// work also run in the background; onPostExecute
														// afterwards notifies the fragment and the rest of
														// the app.
														AsyncTask<Void, Void, Void> mAsyncTask2 = new AsyncTask<Void, Void, Void>() {
															@Override
															protected Void doInBackground(
																	Void... voids) {
																try {
																	System.out
																			.println(responseInfo.result);
																	// 获取解析工厂对象
																	XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
																			.newInstance();
																	// 获取解析对象
																	XmlPullParser parser = xmlPullParserFactory
																			.newPullParser();
																	// 设置需要解析的数据
																	parser.setInput(new StringReader(
																			responseInfo.result));
																	// FriendResp gets the current uid and the db; its
																	// result is not read, and errors are only printed.
																	FriendResp friendResp = new FriendResp(
																			StringUtils
																					.getUid(),
																			db);
																	friendResp
																			.httpCallBack(parser);
																} catch (Exception e) {
																	e.printStackTrace();
																}
																return null;
															}

															@Override
															protected void onPostExecute(
																	Void res) {
																// groupF is null when addUser, delFriend or
																// delFriendPop trigger a refresh after a change
																// (they call getFriendList(null, db, true)), so only
																// the broadcast below runs then.
																if (groupF != null) {
																	// 加载完成调用
																	groupF.onRefreshComplete();
																}

																// 刷新群列表
																Intent intent = new Intent();
																// The broadcast is sent through the application
																// object, not an activity, so it goes out even when
																// no screen passed a fragment.
																intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
																intent.putExtra(
																		"type",
																		"12");
																PhoneApplication
																		.getInstance()
																		.sendBroadcast(
																				intent);
															}
														};
														// From HONEYCOMB on, the task runs on
														// PhoneApplication.executorMian; older versions fall
														// back to execute(). Both tasks in this method
														// choose the executor the same way.
														if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
															mAsyncTask2.executeOnExecutor(
																	PhoneApplication.executorMian,
																	new Void[0]);
														} else {
															mAsyncTask2
																	.execute(new Void[0]);
														}
													}

													@Override
													public void onFailure(
															HttpException error,
															String msg) {
														// Friend-list failure: the fragment is told, and the
														// toast appears only for a foreground refresh
														// (backgroud false). With a null groupF nothing is
														// reported.
														if (groupF != null) {
															// 刷新失败
															groupF.onRefreshFail();
															if (!backgroud) {
																UIUtil.toastById(
																		R.string.refresh_fail,
																		Toast.LENGTH_SHORT);
															}
														}
													}
												});
								// Registered so the fragment can manage this request; with no
								// fragment the handler is simply not kept.
								if (groupF != null) {
									groupF.addHttpHandler(httpHandler);
								}
								super.onPostExecute(res);
							}
						};
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							mAsyncTask1.executeOnExecutor(
									PhoneApplication.executorMian,
									new Void[0]);
						} else {
							mAsyncTask1.execute(new Void[0]);

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Group-list failure is handled the same way, and in this case the friend
						// list is never requested.
						if (groupF != null) {
							// 刷新失败
							groupF.onRefreshFail();
							if (!backgroud) {
								UIUtil.toastById(R.string.refresh_fail,
										Toast.LENGTH_SHORT);
							}
						}
					}
				});
	}


	/**
	 * 查找联系人，findType 为 6，每页 20 条
	 */
	public HttpHandler<String> findFriend(final String id_or_name,
			final int page, final FriendFindActivity activity) {
		// A progress dialog is shown only for the first page (page 0 or less). Later pages load
		// behind the list, so dialog stays null and no cancel listener is attached.
		final AlertDialog dialog;
			if (page > 0) {
				dialog = null;
			}else{
				dialog = UIUtil.createProgressDialogById(activity, R.string.finding);
			}
		String url = URI.getRequestUrl(URI.Address.FINDUSER);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("account", id_or_name);
		// Offset is page times the page size of 20. For example, page 2 sends numBegin "40" with
		// numCount "20", asking for items 40 to 59.
		params.addQueryStringParameter("numBegin", page * 20 + "");
		params.addQueryStringParameter("numCount", "20");
		params.addQueryStringParameter("findType", "6");
		HttpUtils http = new HttpUtils();
		// 缓存一分钟
		http.configCurrentHttpCacheExpiry(1000 * 60);
		final HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// This AsyncTask uses plain execute(), not executorMian as getFriendList
						// does.
						new AsyncTask<Void, Void, List<FriendEntity>>() {

							@Override
							protected List<FriendEntity> doInBackground(
									Void... params) {
								// data stays null when parsing throws, and updateList then
								// receives null.
								List<FriendEntity> data = null;
								try {
									// 获取解析工厂对象
									XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
											.newInstance();
									// 获取解析对象
									XmlPullParser parser = xmlPullParserFactory
											.newPullParser();
									// 设置需要解析的数据
									parser.setInput(new StringReader(
											responseInfo.result));
									FindUserResp findCompanyResp = new FindUserResp();
									data = findCompanyResp.httpCallBack(parser);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return data;
							}

							protected void onPostExecute(
									List<FriendEntity> result) {
								// freshComplete runs before updateList, and both are skipped when
								// activity is null; the dialog is dismissed either way.
								if (activity != null) {
									activity.freshComplete();
									activity.updateList(result);
								}
								if (dialog != null) {
									dialog.dismiss();
								}
							}

						}.execute();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (activity != null) {
							activity.freshComplete();
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						// The message depends on the page: later pages show loadfail, while the
						// first page shows finding_fail.
						if (page > 0) {
							UIUtil.toastById(activity, R.string.loadfail,
									Toast.LENGTH_SHORT);
						}else{
							UIUtil.toastById(activity, R.string.finding_fail,
									Toast.LENGTH_SHORT);
						}
					}
				});
		// handler is a final local set from send above, so the listener can cancel the running
		// request when the user dismisses the dialog.
		if (dialog != null) {
			dialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					handler.cancel();
				}
			});
		}
		return handler;
	}

	/**
	 * 发送验证信息
	 */
	public void sendVerifyNotify(final String uid, final String fid,
			final String attc_type, final String answer, final String cause,
			final String gid, final String markname, final FinalDb db,
			final Activity activity) {
		// Captured by the anonymous callback below; it is effectively final, although not declared
		// final.
		AlertDialog dialog = UIUtil.createProgressDialogById(activity,
				R.string.apply_add);
		String url = URI.getRequestUrl(URI.Address.SENDVERIFYNOTIFY);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("srcid", uid);
		params.addQueryStringParameter("dstid", fid);
		params.addQueryStringParameter("code", "403");
		params.addQueryStringParameter("attc_type", attc_type);
		params.addQueryStringParameter("answer", answer);
		params.addQueryStringParameter("cause", cause);
		// gid and markname are added only when non-empty, so the request omits them rather than
		// sending empty values.
		if (StringUtils.isNotEmpty(gid)) {
			params.addQueryStringParameter("gid", gid);
		}
		if (StringUtils.isNotEmpty(markname)) {
			params.addQueryStringParameter("markname", markname);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Unlike most methods here, parsing and screen updates run directly in
						// onSuccess, with no AsyncTask.
						Log.i("finalhttp", responseInfo.result);
						try {
							// 获取解析工厂对象
							XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
									.newInstance();
							// 获取解析对象
							XmlPullParser parser = xmlPullParserFactory
									.newPullParser();
							// 设置需要解析的数据
							parser.setInput(new StringReader(responseInfo.result));
							// SendVerifyNotifyResp receives the request values plus db and
							// activity and returns a result string that selects the screen update
							// below.
							SendVerifyNotifyResp sbv = new SendVerifyNotifyResp(
									uid, fid, attc_type, cause, db, activity);
							String result = sbv.httpCallBack(parser);
							if (activity != null
									&& StringUtils.isNotEmpty(result)) {
								// Each result is checked separately. "1" refreshes a
								// NoticeFriendApprovalActivity, "2" finishes any activity with
								// RESULT_OK, and "3" updates a FaceAddFriendActivity.
								if ("1".equals(result)
										&& activity instanceof NoticeFriendApprovalActivity) {
									((NoticeFriendApprovalActivity) activity)
											.initData();
								}
								if ("2".equals(result)) {
									activity.setResult(Activity.RESULT_OK);
									activity.finish();
								}
								if ("3".equals(result)
										&& activity instanceof FaceAddFriendActivity) {
									// With result "3", attc_type picks the update: "101" calls
									// updateVerifyState and "102" calls updateAgreeState. Any
									// other attc_type changes nothing, yet the success toast still
									// shows.
									if ("101".equals(attc_type)) {
										((FaceAddFriendActivity) activity)
												.updateVerifyState();
									}
									if ("102".equals(attc_type)) {
										((FaceAddFriendActivity) activity)
												.updateAgreeState();
									}
								}
								// Shown for every non-empty result with a non-null activity,
								// including values that match none of the branches above.
								UIUtil.toastById(activity, R.string.add_success,
										Toast.LENGTH_SHORT);
							} else {
								// An empty or null result, or a null activity, shows add_failed,
								// but only when there is a dialog to dismiss.
								if (dialog != null) {
									dialog.dismiss();
									UIUtil.toastById(activity,
											R.string.add_failed,
											Toast.LENGTH_SHORT);
								}
							}
							// Reached on both branches; on the failure branch the dialog has
							// already been dismissed once above.
							if (dialog != null) {
								dialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The savefail toast is tied to the dialog being non-null, as in the
						// success path.
						if (dialog != null) {
							dialog.dismiss();
							UIUtil.toastById(activity, R.string.savefail,
									Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**
	 * 函数功能: 获取添加配置信息
	 * 
	 */
	public void getUserAddConfig(String fid,
			final FriendConfirmActivity activity) {
		AlertDialog dialog = UIUtil.createProgressDialogById(activity,
				R.string.getuser_addconfig);
		String url = URI.getRequestUrl(URI.Address.GETUSERADDCONFIG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		// The uid parameter carries fid, so the settings read back are the target user's, not the
		// current user's.
		params.addQueryStringParameter("uid", fid);
		HttpUtils http = new HttpUtils();
		// Same one-minute cache as findFriend.
		http.configCurrentHttpCacheExpiry(1000 * 60);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						new AsyncTask<Void, Void, Map<String, String>>() {

							@Override
							protected Map<String, String> doInBackground(
									Void... params) {
								Map<String, String> map = null;
								try {
									// 获取解析工厂对象
									XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
											.newInstance();
									// 获取解析对象
									XmlPullParser parser = xmlPullParserFactory
											.newPullParser();
									// 设置需要解析的数据
									parser.setInput(new StringReader(
											responseInfo.result));
									GetUserAddConfigResp getUserAddConfigResp = new GetUserAddConfigResp();
									map = getUserAddConfigResp
											.httpCallBack(parser);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return map;
							}

							// The parsed map supplies addpermit, addquestion and addanswer to
							// controlView. If parsing failed, map is null and the view is left as
							// it is, but the dialog is still dismissed.
							protected void onPostExecute(Map<String, String> map) {
								if (activity != null && map != null) {
									activity.controlView(map.get("addpermit"),
											map.get("addquestion"),
											map.get("addanswer"));
								}
								if (dialog != null) {
									dialog.dismiss();
								}
							}

						}.execute();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On network failure the confirm screen is closed before the finding_fail
						// toast, and only when a dialog exists.
						if (dialog != null) {
							dialog.dismiss();
							activity.finish();
							UIUtil.toastById(activity, R.string.finding_fail,
									Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**
	 * 函数功能: 添加好友/加群
	 */
	public void addUser(final String uid, final String fid, final String gid,
			String nickname, String description, final FinalDb db,
			final Activity activity) {
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity,
				R.string.operaing);
		String url = URI.getRequestUrl(URI.Address.ADDUSER);
		RequestParams params = new RequestParams();
		// POST request: the common values come from setCommonParamPost and the fields travel as
		// body parameters instead of query strings.
		ParamCommon.getInstance().setCommonParamPost(params);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("fid", fid);
		params.addBodyParameter("gid", gid);
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("description", nickname);
		HttpUtils http = new HttpUtils();
		final HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// 获取解析工厂对象
							XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
									.newInstance();
							// 获取解析对象
							XmlPullParser parser = xmlPullParserFactory
									.newPullParser();
							// 设置需要解析的数据
							parser.setInput(new StringReader(responseInfo.result));
							// Parsing runs inline on the callback, and AddUserResp gets db, uid,
							// fid and activity.
							AddUserResp addUserResp = new AddUserResp(db, uid,
									fid, activity);
							boolean result = addUserResp.httpCallBack(parser);
							if (activity != null) {
								// On true the screen returns RESULT_OK and closes, and the friend
								// list is pulled again in the background with no fragment and no
								// toasts. NoticeFriendAgreeActivity gets no success toast.
								if (result) {
									activity.setResult(Activity.RESULT_OK);
									activity.finish();
									if (!(activity instanceof NoticeFriendAgreeActivity)) {
										UIUtil.toastById(R.string.add_success,
												Toast.LENGTH_SHORT);
									}
									// 重新拉取好友
									getFriendList(null, db, true);

								}
							}
						} catch (Exception e) {
							// Any exception while parsing or updating shows add_failed, again
							// except on NoticeFriendAgreeActivity. A plain false result with no
							// exception shows nothing.
							if (!(activity instanceof NoticeFriendAgreeActivity)) {
								UIUtil.toastById(R.string.add_failed,
										Toast.LENGTH_SHORT);
							}
						}
						// Dismissed after either outcome of the try block.
						if (dialog != null) {
							dialog.dismiss();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog != null) {
							dialog.dismiss();
							UIUtil.toastById(activity, R.string.opera_fail,
									Toast.LENGTH_SHORT);
						}
					}
				});
		// Called with no null check, so this relies on createProgressDialogById returning a
		// dialog.
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.cancel();
			}
		});
	}

	/**
	 * 删除好友
	 */
	public void delFriend(final String uid, final String fid,
			final String type, final String alldel, final FinalDb db,
			final MyinfoActivity activity) {
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity,
				R.string.dodelfriend);
		// Built with getUdpUrl and setCommonParam because this request goes over UDP through
		// Liblksjni rather than HttpUtils.
		String url = URI.getUdpUrl(URI.Address.DELFRIEND);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("fid", fid);
		params.addQueryStringParameter("alldel", alldel);
		// The reply callback is registered under id 79 before the request is sent. The same id is
		// passed twice to conversionAnd below, which ties the reply to this callback. delFriendPop
		// registers under the same id.
		Liblksjni.setBackMap(79, new UDPCallback() {
			@Override
			public void success(final String strparam) {// 请求成功
				// The XML reply is parsed in the background; onPostExecute then updates the
				// screen.
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						// b stays null if parsing throws, and onPostExecute treats null like
						// false.
						Boolean b = null;
						try {
							// 获取解析工厂对象
							XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
									.newInstance();
							// 获取解析对象
							XmlPullParser parser = xmlPullParserFactory
									.newPullParser();
							// 设置需要解析的数据
							parser.setInput(new StringReader(strparam));
							DelFriendResp delFriendResp = new DelFriendResp(db,uid,fid,activity);
							b = delFriendResp.httpCallBack(parser);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return b;
					}

					protected void onPostExecute(Boolean result) {
						if (activity != null) {
							// The null check comes before unboxing, so a failed parse shows
							// delfriendfailed instead of throwing.
							if (result != null && result){
								// delFriendSuccess gets the caller's type unchanged; a background
								// friend-list refresh follows the toast.
								activity.delFriendSuccess(type);
								UIUtil.toastByText(activity, activity.getResources().getString(R.string.delfriendsuccess), Toast.LENGTH_SHORT);	
											
								//重新拉取好友
								getFriendList(null, db, true);	
							}else{
								UIUtil.toastByText(activity, activity.getResources().getString(R.string.delfriendfailed), Toast.LENGTH_SHORT);
							}								
						}
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}.execute();
			}

			@Override
			public void fail() {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Network failure always shows netexc, and activity.getResources() here requires a
				// non-null activity.
				UIUtil.toastByText(activity, activity.getResources().getString(R.string.netexc), Toast.LENGTH_SHORT);
			}
		});
		// Sent only after setBackMap above, so the callback is already in place when the reply
		// arrives.
		Liblksjni
				.getInstance()
				.lksudprequest(
						12000,
						ParamCommon.getInstance().conversionAnd(params, 79,
								79, PhoneApplication.getInstance().getBase_host(),
								url, 0));
	}
	
	/**
	 * 删除好友，提供给sendmsgactivity
	 */
	public void delFriendPop(final String uid, final String fid,
			final String type, final String alldel, final FinalDb db,
			final SendMsgActivity activity, final PopupWindow pop) {
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity,
				R.string.dodelfriend);
		String url = URI.getUdpUrl(URI.Address.DELFRIEND);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("fid", fid);
		params.addQueryStringParameter("alldel", alldel);
		// Same UDP flow and id 79 as delFriend, but the success path also updates the chat
		// screen's popup.
		Liblksjni.setBackMap(79, new UDPCallback() {
			@Override
			public void success(final String strparam) {// 请求成功
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						Boolean b = null;
						try {
							// 获取解析工厂对象
							XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
									.newInstance();
							// 获取解析对象
							XmlPullParser parser = xmlPullParserFactory
									.newPullParser();
							// 设置需要解析的数据
							parser.setInput(new StringReader(strparam));
							DelFriendResp delFriendResp = new DelFriendResp(db,uid,fid,activity);
							b = delFriendResp.httpCallBack(parser);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return b;
					}

					protected void onPostExecute(Boolean result) {
						if (result != null && result){
							// type "2" closes the popup and the chat screen. type "3" keeps the
							// screen open, reloads the friend info and swaps the popup's buttons.
							// Any other type leaves both as they are.
							if ("2".equals(type)){
								if (pop!=null){
									pop.dismiss();
								}
								
								if (activity!=null){
									activity.finish();
								}
							}else if ("3".equals(type)){
								// In the "3" branch pop and activity are used without null checks,
								// so the caller must supply both.
								View v = pop.getContentView();
								activity.getFriendInfo();
								// After deletion, the adduser item is shown and delFriend is
								// hidden, so the popup offers adding the user again.
								v.findViewById(R.id.adduser).setVisibility(View.VISIBLE);
								v.findViewById(R.id.delFriend).setVisibility(View.GONE);
								pop.dismiss();
							}
							
							// The toast and the background friend-list refresh run for every
							// successful type.
							UIUtil.toastByText(activity, activity.getResources().getString(R.string.delfriendsuccess), Toast.LENGTH_SHORT);
							//重新拉取好友
							getFriendList(null, db, true);
						}else{
							UIUtil.toastByText(activity,  activity.getResources().getString(R.string.delfriendfailed), Toast.LENGTH_SHORT);
						}
						
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}.execute();
			}

			@Override
			public void fail() {
				if (dialog != null) {
					dialog.dismiss();
				}
				UIUtil.toastByText(activity, activity.getResources().getString(R.string.netexc), Toast.LENGTH_SHORT);
			}
		});
		Liblksjni
				.getInstance()
				.lksudprequest(
						12000,
						ParamCommon.getInstance().conversionAnd(params, 79,
								79, PhoneApplication.getInstance().getBase_host(),
								url, 0));
	}

	/**
	 * 更改备注信息
	 */
	public HttpHandler<String> setUserRemark(final String uid, final String fid,
			final String nickname, final FinalDb db, final FriendRemarkActivity activity) {
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity,
				R.string.editfriend);
		String url = URI.getRequestUrl(URI.Address.SETUSERREMARK);
		RequestParams params = new RequestParams();
		// POST body with the new nickname. setUserRemarkByGid uses the same SETUSERREMARK endpoint
		// but sends gid instead.
		ParamCommon.getInstance().setCommonParamPost(params);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("fid", fid);
		params.addBodyParameter("nickname", nickname);
		HttpUtils http = new HttpUtils();
		final HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						new AsyncTask<Void, Void, Boolean>() {

							@Override
							protected Boolean doInBackground(Void... params) {
								Boolean b =null;
								try {
									// 获取解析工厂对象
									XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
											.newInstance();
									// 获取解析对象
									XmlPullParser parser = xmlPullParserFactory
											.newPullParser();
									// 设置需要解析的数据
									parser.setInput(new StringReader(
											responseInfo.result));
									// The parser gets the nickname and a null gid;
									// setUserRemarkByGid passes them the other way round.
									SetUserRemarkResp userResp = new SetUserRemarkResp(db, uid, fid, nickname, null, activity);
									b = userResp.httpCallBack(parser);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return b;
							}
	
							protected void onPostExecute(Boolean result) {
								if (activity != null) {
										// On success the code broadcasts type "7", renames the
										// fid's entries in the message view through
										// MsgViewSql.updateNameByFid2, and returns the nickname. A
										// false or null result gives no toast, and only the dialog
										// is dismissed.
										if (result != null && result){
										Intent intent = new Intent();
										intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
										intent.putExtra("type", "7");
										activity.sendBroadcast(intent);
										SqlInfo sqlInfo = new SqlInfo();
										sqlInfo.setSql(MsgViewSql
												.getInstance()
												.updateNameByFid2(uid, fid,
														nickname));
										// Runs in onPostExecute, so this SQL update executes on
										// the main thread.
										db.exeSqlInfo(sqlInfo);
										
										Intent intent3 = new Intent();
										// The new nickname goes back to the caller in the
										// "description" extra of the RESULT_OK intent.
										intent3.putExtra("description", nickname);
										activity.setResult(Activity.RESULT_OK, intent3);
										activity.finish();
										UIUtil.toastById(R.string.update_success,
												Toast.LENGTH_SHORT);	
										}					
								}
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}.execute();
					}
		
					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog != null) {
							dialog.dismiss();
							UIUtil.toastById(activity, R.string.savefail,
									Toast.LENGTH_SHORT);
						}
					}
				});
		// No null check here, unlike setUserRemarkByGid, so a dialog must have been created.
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				handler.cancel();
			}
		});
		return handler;
	}

	/**
	 * 更改分组信息
	 */
	public HttpHandler<String> setUserRemarkByGid(final String uid, final String fid,
			final String gid, final FinalDb db, final FriendGroupSelectActivity activity) {
		// Same endpoint as setUserRemark, but the body carries gid, moving the friend to another
		// group instead of renaming it.
		AlertDialog dialog = UIUtil.createProgressDialogById(activity,
				R.string.editgroup);
		String url = URI.getRequestUrl(URI.Address.SETUSERREMARK);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParamPost(params);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("fid", fid);
		params.addBodyParameter("gid", gid);
		HttpUtils http = new HttpUtils();
		final HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// 获取解析工厂对象
							XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
									.newInstance();
							// 获取解析对象
							XmlPullParser parser = xmlPullParserFactory
									.newPullParser();
							// 设置需要解析的数据
							parser.setInput(new StringReader(
									responseInfo.result));
							// The parser gets a null nickname and the gid. Parsing runs inline in
							// onSuccess, and exceptions are only printed before the dialog is
							// dismissed.
							SetUserRemarkResp userResp = new SetUserRemarkResp(db, uid, fid, null, gid, activity);
							if (userResp.httpCallBack(parser)){
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
							// The broadcast and the update_success toast, like finishing with
							// RESULT_OK, run only when httpCallBack returned true.
							Intent intent = new Intent();
							intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
							intent.putExtra("type", "7");
							activity.sendBroadcast(intent);
							
								UIUtil.toastById(R.string.update_success, Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (dialog != null) {
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog != null) {
							dialog.dismiss();
							UIUtil.toastById(activity, R.string.savefail,
									Toast.LENGTH_SHORT);
						}
					}
				});
		if (dialog != null) {
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					handler.cancel();
				}
			});
		}
		return handler;
	}

	/**
	 * 单聊漫游信息
	 */
	public HttpHandler<String> getRecordMsg(String uid, String fid, final int pageInt,
			int numCount, String key,final FinalDb db, final FriendRoamingActivity activity) {
		AlertDialog dialog = UIUtil.createProgressDialogById(activity,R.string.progresscheckupdate);
		String url = URI.getRequestUrl(URI.Address.GETRECORDMSG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("fid", fid);
		// pageInt is sent unchanged, without the multiplication findFriend uses, and the same
		// value goes to GetRecordMsgResp.
		params.addQueryStringParameter("numBegin", pageInt+"");//开始值
		params.addQueryStringParameter("numCount", numCount+"");//每次获取的条数
		// dataType "json" asks for a JSON body, which GetRecordMsgResp.httpCallBack reads as a
		// String instead of through a pull parser.
		params.addQueryStringParameter("dataType", "json");
		if (StringUtils.isNotEmpty(key)) {
			params.addQueryStringParameter("key", key);//搜索关键字
		}
		HttpUtils http = new HttpUtils();
		final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Parsed inline; GetRecordMsgResp holds the activity and pageInt, and
							// nothing comes back to this method.
							GetRecordMsgResp recordMsg = new GetRecordMsgResp(activity, pageInt);
							recordMsg.httpCallBack(responseInfo.result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The dialog is dismissed whether or not parsing threw.
						if (dialog!=null){
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog!=null){
							dialog.dismiss();
							UIUtil.toastById(activity, R.string.selectfail, Toast.LENGTH_SHORT);
						}
					}
				});
		// Cancelling the dialog cancels the request; there is no null check on dialog.
		dialog.setOnCancelListener(new OnCancelListener() {	
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.cancel();	
			}
		});
		return handler;
	}
	
	/**
	 * 单聊漫游信息
	 */
	public HttpHandler<String> getRecordMsg2(String uid, String fid, final int pageInt,
			int numCount, String key, final FinalDb db, final FriendRoamingActivity activity) {
		
		// Same request and parsing as getRecordMsg but with no progress dialog. Nothing on screen
		// can cancel it, and the failure toast is shown without any condition.
		String url = URI.getRequestUrl(URI.Address.GETRECORDMSG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("fid", fid);
		params.addQueryStringParameter("numBegin", pageInt+"");//开始值
		params.addQueryStringParameter("numCount", numCount+"");//每次获取的条数
		params.addQueryStringParameter("dataType", "json");
		if (StringUtils.isNotEmpty(key)) {
			params.addQueryStringParameter("key", key);//搜索关键字
		}
		HttpUtils http = new HttpUtils();
		final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							GetRecordMsgResp recordMsg = new GetRecordMsgResp(activity, pageInt);
							recordMsg.httpCallBack(responseInfo.result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
							UIUtil.toastById(activity, R.string.selectfail, Toast.LENGTH_SHORT);
					}
				});
		return handler;
	}

	/**
	 * 根据idolf来删除单条漫游信息，提供给单聊漫游
	 */
	public HttpHandler<String> removeRecordMsg(String uid, final String idolf, final FinalDb db, final FriendRoamingActivity activity) {
		AlertDialog dialog = UIUtil.createProgressDialogById(activity,R.string.deleteing);
		String url = URI.getRequestUrl(URI.Address.REMOVERECORD);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		// idolf names the single record to remove for this uid.
		params.addQueryStringParameter("idolf", idolf);
		HttpUtils http = new HttpUtils();
		final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						new AsyncTask<Void, Void, Boolean>() {

							@Override
							protected Boolean doInBackground(Void... params) {
								Boolean b = null;
								try {
									// 获取解析工厂对象
									XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
											.newInstance();
									// 获取解析对象
									XmlPullParser parser = xmlPullParserFactory
											.newPullParser();
									// 设置需要解析的数据
									parser.setInput(new StringReader(
											responseInfo.result));
									// Mode 1 selects single-record removal with idolf.
									// clearRecordMsg passes 2 with a fid in the same position.
									RemoveRecordMsgResp removeRecordMsgResp = new RemoveRecordMsgResp(uid, idolf, 1, db, activity);
									b = removeRecordMsgResp.httpCallBack(parser);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return b;
							}

							protected void onPostExecute(Boolean result) {
								// Null or false shows delete_fail; a successful delete shows no
								// toast here.
								if (result == null || !result){
									UIUtil.toastById(activity, R.string.delete_fail, Toast.LENGTH_SHORT);
								}
								if (dialog!=null){
									dialog.dismiss();
								}
							}
						}.execute();
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog!=null){
							dialog.dismiss();
							UIUtil.toastById(activity, R.string.delete_fail, Toast.LENGTH_SHORT);
						}
					}
				});
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				handler.cancel();
			}
		});
		return handler;
	}
	/**
	 * 根据idolf来删除单条漫游信息，提供给sendmsgactivity
	 */
	public void removeRecordMsg(String uid, String idolf, final MsgEntity msgEntity, final FinalDb db, final SendMsgActivity activity) {
		AlertDialog dialog = UIUtil.createProgressDialogById(activity,R.string.deleteing);
		// UDP version used by the chat screen: the reply is JSON, and the local message row is
		// removed too.
		String url = URI.getUdpUrl(URI.Address.REMOVERECORD);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("idolf", idolf);
		params.addQueryStringParameter("dataType", "json");
		// Final copy of the dialog so the anonymous UDPCallback can reach it.
		final AlertDialog finalDialog = dialog;
		// Reply handler registered under id 40, which conversionAnd repeats below so the reply
		// reaches this callback.
		Liblksjni.setBackMap(40, new UDPCallback() {
			@Override
			public void success(final String strparam) {// 请求成功
				try {
					JSONObject jsonObject = new JSONObject(strparam);
					int code = jsonObject.getInt("code");
					// Code 0 means deleted: the local MsgEntity row is removed first, then the
					// chat view drops it by the same id. Any other code shows the server's msg
					// text.
					if (code==0){
						db.deleteById(MsgEntity.class, msgEntity.getId());
						activity.deleteMsg(msgEntity.getId());
						UIUtil.toastByText("删除成功", Toast.LENGTH_SHORT);
					}else{
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// Invalid JSON or a missing code or msg key ends here with delete_fail.
					UIUtil.toastById(activity, R.string.delete_fail, Toast.LENGTH_SHORT);
				}
				if (finalDialog!=null){
					finalDialog.dismiss();
				}
			
			}

			@Override
			public void fail() {
				// The delete_fail toast on network failure depends on the dialog being non-null.
				if (finalDialog!=null){
					finalDialog.dismiss();
					UIUtil.toastById(activity, R.string.delete_fail, Toast.LENGTH_SHORT);
				}
			}
		});
		Liblksjni
				.getInstance()
				.lksudprequest(
						12000,
						ParamCommon.getInstance().conversionAnd(params, 40,
								40, PhoneApplication.getInstance().getBase_host(),
								url, 0));
	}

	/**
	 * 根据fid清空单聊漫游信息
	 */
	public HttpHandler<String> clearRecordMsg(String uid, final String fid, final FinalDb db, final FriendRoamingActivity activity) {
		AlertDialog dialog = UIUtil.createProgressDialogById(activity,R.string.deleteing);
		String url = URI.getRequestUrl(URI.Address.CLEARRECORDMSG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("fid", fid);
		HttpUtils http = new HttpUtils();
		final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// 获取解析工厂对象
							XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
									.newInstance();
							// 获取解析对象
							XmlPullParser parser = xmlPullParserFactory
									.newPullParser();
							// 设置需要解析的数据
							parser.setInput(new StringReader(
									responseInfo.result));
							// Mode 2 with fid clears the whole conversation. The result is
							// ignored, and the dialog is dismissed afterwards.
							RemoveRecordMsgResp removeRecordMsgResp = new RemoveRecordMsgResp(uid, fid, 2, db, activity);
							removeRecordMsgResp.httpCallBack(parser);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (dialog!=null){
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog!=null){
							dialog.dismiss();
							UIUtil.toastById(activity, R.string.delete_fail, Toast.LENGTH_SHORT);
						}
					}
				});
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				handler.cancel();
			}
		});
		return handler;
	}
	
	/**
	 * 讨论组漫游信息
	 */
	public HttpHandler<String> getDiscRecordMsg(String uid, String did, final int pageInt, int numCount, String key, final FinalDb db, final DiscussionRoamingActivity activity) {
		AlertDialog	dialog = UIUtil.createProgressDialogById(activity,R.string.progresscheckupdate);
		String url = URI.getRequestUrl(URI.Address.GETDISCRECORDMSG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		// The discussion id travels as the parameter "id".
		params.addQueryStringParameter("id", did);
		params.addQueryStringParameter("numBegin", pageInt+"");//开始值
		params.addQueryStringParameter("numCount", numCount+"");//每次获取的条数
		params.addQueryStringParameter("dataType", "json");
		if (StringUtils.isNotEmpty(key)) {
			params.addQueryStringParameter("key", key);
		}
		HttpUtils http = new HttpUtils();
		final HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Parsed inline; GetDiscRecordMsgResp holds the activity and pageInt,
							// as in the single-chat version.
							GetDiscRecordMsgResp getDiscRecordMsgResp = new GetDiscRecordMsgResp(activity, pageInt);
							getDiscRecordMsgResp.httpCallBack(responseInfo.result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (dialog!=null){
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog!=null){
							dialog.dismiss();
							UIUtil.toastById(activity, R.string.selectfail, Toast.LENGTH_SHORT);
						}
					}
				});
		// No null check before attaching the cancel listener.
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				handler.cancel();
			}
		});
		return handler;
	}
	/**
	 * 讨论组漫游信息
	 */
	public HttpHandler<String> getDiscRecordMsg2(String uid, String did, final int pageInt, int numCount, String key, final FinalDb db, final DiscussionRoamingActivity activity) {
		// Same as getDiscRecordMsg without a progress dialog; the failure toast has no condition.
		String url = URI.getRequestUrl(URI.Address.GETDISCRECORDMSG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("id", did);
		params.addQueryStringParameter("numBegin", pageInt+"");//开始值
		params.addQueryStringParameter("numCount", numCount+"");//每次获取的条数
		params.addQueryStringParameter("dataType", "json");
		if (StringUtils.isNotEmpty(key)) {
			params.addQueryStringParameter("key", key);
		}
		HttpUtils http = new HttpUtils();
		final HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							GetDiscRecordMsgResp getDiscRecordMsgResp = new GetDiscRecordMsgResp(activity, pageInt);
							getDiscRecordMsgResp.httpCallBack(responseInfo.result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
							UIUtil.toastById(activity, R.string.selectfail, Toast.LENGTH_SHORT);
					}
				});
		return handler;
	}

	/**
	 * 根据id来删除单条讨论组漫游信息，提供给discussionroamingactivity
	 */
	public HttpHandler<String> removeDiscRecordMsg(String uid, final String disc_id, String id, final DiscussionRoamingActivity activity) {
		AlertDialog dialog = UIUtil.createProgressDialogById(activity,R.string.deleteing);
		String url = URI.getRequestUrl(URI.Address.REMOVEDISCRECORDMSG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("disc_id", disc_id);
		// disc_id names the discussion and id the single record; the parser below receives
		// neither.
		params.addQueryStringParameter("id", id);
		
		HttpUtils http = new HttpUtils();
		final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						new AsyncTask<Void, Void, Boolean>() {

							@Override
							protected Boolean doInBackground(Void... params) {
								Boolean b = null;
								try {
									// 获取解析工厂对象
									XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
											.newInstance();
									// 获取解析对象
									XmlPullParser parser = xmlPullParserFactory
											.newPullParser();
									// 设置需要解析的数据
									parser.setInput(new StringReader(
											responseInfo.result));
									// The parser gets uid, mode 1 and the activity.
									RemoveDiscRecordMsgResp removeRecordMsgResp = new RemoveDiscRecordMsgResp(uid, 1, activity);
									b = removeRecordMsgResp.httpCallBack(parser);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return b;
							}

							protected void onPostExecute(Boolean result) {
								// Null or false shows delete_fail; success shows no toast here.
								if (result == null || !result){
									UIUtil.toastById(activity, R.string.delete_fail, Toast.LENGTH_SHORT);
								}
								if (dialog!=null){
									dialog.dismiss();
								}
							}
						}.execute();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog!=null){
							dialog.dismiss();
							UIUtil.toastById(activity, R.string.delete_fail, Toast.LENGTH_SHORT);
						}
					}
				});
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.cancel();
			}
		});
		return handler;
	}
	
	/**
	 * 根据id来删除单条讨论组漫游信息，提供给sendmsgactivity
	 */
	public void removeDiscRecordMsg(String uid, final String disc_id, String id, final MsgEntity msgEntity, final FinalDb db, final SendMsgActivity activity) {
		AlertDialog dialog = UIUtil.createProgressDialogById(activity,R.string.deleteing);
		// UDP version for the chat screen, registered and sent under id 43, with a JSON reply as
		// in the single-chat removeRecordMsg.
		String url = URI.getUdpUrl(URI.Address.REMOVEDISCRECORDMSG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("disc_id", disc_id);
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("dataType", "json");
		final AlertDialog finalDialog = dialog;
		Liblksjni.setBackMap(43, new UDPCallback() {
			@Override
			public void success(final String strparam) {// 请求成功
				try {
					JSONObject jsonObject= new JSONObject(strparam);
					int code = jsonObject.getInt("code");
					// Code 0 removes the local MsgEntity row and then the chat view entry; other
					// codes show the server's msg.
					if (code==0){
						db.deleteById(MsgEntity.class, msgEntity.getId());
						activity.deleteMsg(msgEntity.getId());
						UIUtil.toastByText("删除成功", Toast.LENGTH_SHORT);
					}else{
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);	
					}
					
				} catch (Exception e) {
					// Bad JSON or a missing key shows delete_fail.
					UIUtil.toastById(activity, R.string.delete_fail, Toast.LENGTH_SHORT);
				}
				if (finalDialog!=null){
					finalDialog.dismiss();
				}
			
			}

			@Override
			public void fail() {
				if (finalDialog!=null){
					finalDialog.dismiss();
					UIUtil.toastById(activity, R.string.delete_fail, Toast.LENGTH_SHORT);
				}
			}
		});
		Liblksjni
				.getInstance()
				.lksudprequest(
						12000,
						ParamCommon.getInstance().conversionAnd(params, 43,
								43, PhoneApplication.getInstance().getBase_host(),
								url, 0));
	}
	
	/**
	 * 获取用户好友申请列表
	 */
	public HttpHandler<String> getUserApply(String uid, final NoticeFriendApprovalActivity activity) {
		String url = URI.getRequestUrl(URI.Address.GETUSERAPPLY);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A new list is built each time and filled in the order of the "data"
						// array. If any element fails to convert, the whole list is dropped and
						// failComplete runs instead.
						List<FriendAddEntity> list = new ArrayList<FriendAddEntity>();
						try {	
							JSONObject json = new JSONObject(responseInfo.result);
							JSONArray jsonArray = json.getJSONArray("data");
							for (int i = 0 ; i<jsonArray.length() ; i++){
								JSONObject jo2 = jsonArray.getJSONObject(i);
								FriendAddEntity addEntity = new FriendAddEntity();
								// The first FriendAddEntity only supplies its class for the
								// JSON-to-object conversion; the converted object replaces it.
								addEntity = (FriendAddEntity) StringUtils.fromJsonToJava(jo2, addEntity.getClass());
								list.add(addEntity);
							}
							// setList runs before freshComplete, and both run on the callback with
							// no null check on activity.
							activity.setList(list);
							activity.freshComplete();
						} catch (Exception e) {
							activity.failComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						activity.failComplete();
					}
				});
		return handler;
	}
	
	/**
	 * 设置讨论组消息提醒方式
	 */
	public HttpHandler<String> setDiscussionMsg(String uid, final String did, final int send_type, final FriendEntity entity, final FinalDb db, final SendMsgActivity activity) {
		AlertDialog dialog = UIUtil.createProgressDialogById(activity,R.string.editdiscussion);
		String url = URI.getRequestUrl(URI.Address.SETDISCUSSIONMSG);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("send_type", send_type+"");
		params.addQueryStringParameter("disc_id", did);
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {	
							JSONObject json = new JSONObject(responseInfo.result);
							// Only code 0 changes local state: entity's send_type is set and saved
							// with db.update, then the screen shows the new reminder mode. Other
							// codes show the server's msg.
							int code = json.getInt("code");
							if (code==0){
								entity.setSend_type(send_type);
								db.update(entity);
								activity.setRemind(send_type);
							}else{
								String msg = json.getString("msg");
								UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);	
							}
						} catch (Exception e) {
							// Bad JSON or a missing key shows editdiscussionnamefail.
							UIUtil.toastById(activity, R.string.editdiscussionnamefail, Toast.LENGTH_SHORT);	
						}
						if (dialog!=null){
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The toast is shown even when no dialog exists, unlike most failure
						// handlers here.
						UIUtil.toastById(activity, R.string.editdiscussionnamefail, Toast.LENGTH_SHORT);
						if (dialog!=null){
							dialog.dismiss();
						}
					}
				});
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.cancel();
			}
		});
		return handler;
	}
	
	/**
	 * 获取选中联系人信息或企业信息
	 */
	public HttpHandler<String> getRightUserInfo(final String fid, final FinalDb db) {
		String url = URI.getRequestUrl(URI.Address.GETRIGHTUSERINFO);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("fid", fid);
		HttpUtils http = new HttpUtils();
		final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// 获取解析工厂对象
							XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
									.newInstance();
							// 获取解析对象
							XmlPullParser parser = xmlPullParserFactory
									.newPullParser();
							// 设置需要解析的数据
							parser.setInput(new StringReader(
									responseInfo.result));
							// GetRightUserInfo gets the current uid from StringUtils rather than a
							// parameter, along with fid and db.
							GetRightUserInfo getRightUserInfo = new GetRightUserInfo(StringUtils.getUid(), fid, db);
							
								// Parsed inline on the callback; an exception is printed and the
								// broadcast below still goes out.
								getRightUserInfo.httpCallBack(parser);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 刷新群列表
						Intent intent = new Intent();
						intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
						intent.putExtra("type", "12");
						PhoneApplication.getInstance().sendBroadcast(intent);
					}

					// Network failures are ignored: no toast and no broadcast.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
		return handler;
	}
	
	/**
	 * 根据当前坐标获取附近的人
	 */
	public HttpHandler<String> geoNearUser(String uid, String longitude, String latitude, int pagesize, final int numBegin, final NearFriendActivity activity) {
		String url = URI.getRequestUrl(URI.Address.GEONEARUSER);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);//当前用户id
		params.addQueryStringParameter("longitude", longitude);//经度
		params.addQueryStringParameter("latitude", latitude);//纬度
		params.addQueryStringParameter("pagesize", pagesize+"");//每页数量
		// numBegin is sent unchanged, so the caller computes the offset from pagesize.
		params.addQueryStringParameter("numBegin", numBegin+"");//请求数据起始位置（与pagesize结合）
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("finalhttp", responseInfo.result);
						try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						int code = jsonObject.getInt("code");
						// Code 0 builds the list. Any other code ends the refresh as failed and
						// shows the server's msg.
						if (code==0){
							List<NearFriendEntity> entities = new ArrayList<NearFriendEntity>();
							// A bad element stops the loop, but the entities collected before it
							// are still shown. For example, if the third element fails, two are
							// shown.
							try {
								JSONArray dataJs = jsonObject.getJSONArray("data");
								for (int i=0;i<dataJs.length();i++){
									NearFriendEntity entity = new NearFriendEntity();
									entity = (NearFriendEntity) StringUtils.fromJsonToJava(dataJs.getJSONObject(i), entity.getClass());
									entities.add(entity);
								}
								
							} catch (Exception e) {
							}
							// freshComplete runs before updateListView, and even an empty list is
							// passed on.
							activity.freshComplete();
							activity.updateListView(entities);
						}else{
							// failComplete runs before msg is read. If msg is missing, the outer
							// catch calls failComplete again and shows netexc.
							activity.failComplete();
							String msg = jsonObject.getString("msg");
							UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
						}
						}catch (Exception e) {
							// Reached on bad JSON or a missing code key; the refresh ends as
							// failed and netexc is shown.
							e.printStackTrace();
							activity.failComplete();
							UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failure ends the refresh and shows netexc, the same as a bad
						// response.
						activity.failComplete();
						UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
					}
				});
		return handler;
	}
	
}
