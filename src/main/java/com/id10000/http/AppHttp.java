/*
 * Sends the app's company-trend, company-notice, public-account, game and mall requests, then
 * passes their XML replies to the matching response classes and updates the calling screen. Each
 * method starts from the common parameters that ParamCommon adds and then adds its own. Most
 * methods send through HttpUtils and return the HttpHandler so the caller can cancel. The game and
 * mall methods instead register a UDPCallback with Liblksjni under a number and send a UDP request
 * that carries the same number. List-style replies are parsed in an AsyncTask on
 * PhoneApplication.executorMian, and the screen is updated in onPostExecute; the other replies are
 * parsed directly in the callback.
 */
package com.id10000.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.db.entity.CompanyNotice;
import com.id10000.db.entity.CompanyNoticeHistory;
import com.id10000.frame.afinal.FinalDb;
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
import com.id10000.httpCallback.GetCompanyTreadsResponse;
import com.id10000.httpCallback.companyno.FollowPublicResp;
import com.id10000.httpCallback.companyno.GetGameInfoResp;
import com.id10000.httpCallback.companyno.GetPublicInfoResp;
import com.id10000.httpCallback.companyno.MinePublicResp;
import com.id10000.httpCallback.companyno.SetGameValueResp;
import com.id10000.httpCallback.companynotice.GetFetchNoticeResp;
import com.id10000.httpCallback.companynotice.GetNoticeResp;
import com.id10000.httpCallback.companynotice.GetNoticeStateResp;
import com.id10000.httpCallback.companynotice.RemoveNoticeResp;
import com.id10000.httpCallback.companynotice.SendCompanyNoticeResp;
import com.id10000.httpCallback.wallet.WymallPromoUserResp;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.TrendsListActivity;
import com.id10000.ui.companyno.CompanynoActivity;
import com.id10000.ui.companyno.CompanynoInfoActivity;
import com.id10000.ui.companynotice.CompanyNoticeAddActivity;
import com.id10000.ui.companynotice.CompanyNoticeDetailActivity;
import com.id10000.ui.companynotice.CompanyNoticeHistoryActivity;
import com.id10000.ui.companynotice.CompanyNoticeReadActivity;
import com.id10000.ui.service.ServiceActivity;
import com.id10000.ui.shake.ShakeActivity;

import java.io.StringReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Has no instance fields, so everything a request needs lives in that call's final parameters and
 * locals, which the anonymous callbacks capture.
 */
public class AppHttp {
	
	/**
	 * The shared instance. It stays null until getInstance first runs.
	 */
	public static AppHttp appHttp;
	
	/**
	 * Creates the instance on the first call when the field is null, and returns the same object
	 * on every later call.
	 */
	public static AppHttp getInstance() {
		if (appHttp == null) {
			appHttp = new AppHttp();
		}
		return appHttp;
	}

	// 获取公司动态列表
	@SuppressLint("NewApi")
	public HttpHandler<String> getCompanyTrends(final String uid, final long coid, final long branchid, final int numStart, final int numCount, String trend_type, final FinalDb db, final TrendsListActivity activity){
		// Paged GET: numStart and numCount set the window, and coid, branchid and trend_type
		// filter it. The uid and db are not sent; they go to the response parser.
		String url = URI.getRequestUrl(URI.Address.GETCOMPANYTRENDS);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("coid", ""+coid);
		params.addQueryStringParameter("branchid", ""+branchid);
		params.addQueryStringParameter("numStart", ""+numStart);
		params.addQueryStringParameter("numCount", ""+numCount);
		params.addQueryStringParameter("trend_type", trend_type);
		HttpUtils http = new HttpUtils();
		// Sets a 60000 ms (one minute) cache expiry on this HttpUtils. It is the only request in
		// this class that sets one.
		http.configCurrentHttpCacheExpiry(60000);
		HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.GET, 
				url, 
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						// The parse runs in doInBackground, and GetCompanyTreadsResponse is handed
						// the db there. Only onPostExecute touches the screen, after the parse has
						// finished.
						AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>(){  
							@Override
							protected Void doInBackground(Void... arg0) {
								try {
									XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
											.newInstance();
									XmlPullParser parser = xmlPullParserFactory.newPullParser();
									parser.setInput(new StringReader(responseInfo.result));
									GetCompanyTreadsResponse getCompanyTreadsResponse = new GetCompanyTreadsResponse(uid, branchid, db);
									getCompanyTreadsResponse.httpCallBack(parser);
								} catch (Exception e){
									e.printStackTrace();
								}
								return null;
							}
				
							@Override
							protected void onPostExecute(Void result) {
								// A null activity is allowed: the reply is still parsed, but no
								// screen is told.
								if(activity!=null) {
									activity.freshComplete();
									activity.updateTrendsList();
								}
							}
						};
						// On API level 11 and above the task goes to the app's executorMian. Below
						// that, plain execute() is used.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							mAsyncTask.executeOnExecutor(PhoneApplication.executorMian, new Void[]{});
						} else {
							mAsyncTask.execute();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (activity != null) {
							activity.freshFail();
							UIUtil.toastById(activity, R.string.refresh_fail, Toast.LENGTH_SHORT);
						}
					}
				});
		return handler;
	}
	
	// 获取公告详情
	@SuppressLint("NewApi")
	public HttpHandler<String> getNotice(final long noticeid, int read, final FinalDb db, final CompanyNoticeDetailActivity activity) {
		// GET by notice id. The read argument is sent as its decimal string, for example 1 becomes
		// "1".
		String url = URI.getRequestUrl(URI.Address.GETNOTICE);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("id", ""+noticeid);
		params.addQueryStringParameter("read", ""+read);
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.GET, 
				url, 
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						AsyncTask<Void, Void, CompanyNotice> mAsyncTask = new AsyncTask<Void, Void, CompanyNotice>() {
				
							@Override
							protected CompanyNotice doInBackground(Void... arg0) {
								CompanyNotice notice = null;
								try {
									XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
											.newInstance();
									XmlPullParser parser = xmlPullParserFactory.newPullParser();
									parser.setInput(new StringReader(responseInfo.result));
									GetNoticeResp getNoticeResp = new GetNoticeResp(db);
									notice = getNoticeResp.httpCallBack(parser);
									// setData receives the parsed notice here, on the worker
									// thread, before onPostExecute passes the same notice to
									// updateData.
									if(activity!=null)
										activity.setData(notice);
								} catch (Exception e) {
									e.printStackTrace();
									// On any exception the result is null, so updateData is then
									// called with null.
									notice = null;
								}
								return notice;
							}
				
							@Override
							protected void onPostExecute(CompanyNotice result) {
								if(activity!=null) {
									activity.completeRefresh();
									activity.updateData(result);
								}
							}
						};
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							mAsyncTask.executeOnExecutor(PhoneApplication.executorMian, new Void[]{});
						} else {
							mAsyncTask.execute();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure only ends the refresh. No toast is shown.
						if(activity!=null)
							activity.completeRefresh();
					}
				});
		return handler;
	}
	
	
	// 获取阅读详情
	@SuppressLint("NewApi")
	public HttpHandler<String> getNoticeState(final long noticeid, final String branchids, final FinalDb db, final CompanyNoticeReadActivity activity) {
		// flag is always "0", and coid comes from StringUtils rather than from a parameter.
		String url = URI.getRequestUrl(URI.Address.GETNOTICESTATE);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("coid", ""+StringUtils.getCoid());
		params.addQueryStringParameter("flag", "0");
		params.addQueryStringParameter("notice_id", ""+noticeid);
		// When isNotEmpty rejects branchids, the literal "0" is sent instead, so the branchids
		// parameter is present on every request.
		if (StringUtils.isNotEmpty(branchids)) {
			params.addQueryStringParameter("branchids", branchids);
		} else {
			params.addQueryStringParameter("branchids", "0");
		}
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.GET, 
				url, 
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						AsyncTask<Void, Void, CompanyNotice> mAsyncTask = new AsyncTask<Void, Void, CompanyNotice>() {
							@Override
							protected CompanyNotice doInBackground(Void... arg0) {
								try {
									XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
											.newInstance();
									XmlPullParser parser = xmlPullParserFactory.newPullParser();
									parser.setInput(new StringReader(responseInfo.result));
									// The parser is keyed by noticeid. The screen is then flagged
									// and re-initialised on the worker thread, and initPage runs
									// afterwards on the main thread.
									GetNoticeStateResp getNoticeStateResp = new GetNoticeStateResp(noticeid, db);
									getNoticeStateResp.httpCallBack(parser);
									if(activity!=null) {
										activity.setShouldflush(true);
										activity.initData();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}
				
							@Override
							protected void onPostExecute(CompanyNotice result) {
								if(activity!=null) {
									activity.completeRefresh();
									activity.initPage();
								}
							}
						};
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							mAsyncTask.executeOnExecutor(PhoneApplication.executorMian, new Void[]{});
						} else {
							mAsyncTask.execute();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if(activity!=null)
							activity.completeRefresh();
					}
				});
		return handler;
	}
	
	
	// 发送公司公告
	public HttpHandler<String> sendCompanyNotice(final CompanyNotice cnEntity, final FinalDb db, final CompanyNoticeAddActivity activity){
		// A state of 0 selects the saving dialog and the save toasts. Any other state selects the
		// release ones. The same state is sent as issend.
		AlertDialog dialog = null;
		if(cnEntity.getState()==0)
			dialog = UIUtil.createProgressDialogById(activity, R.string.saveing);
		else
			dialog = UIUtil.createProgressDialogById(activity, R.string.releaseing);
		// dialog is assigned on two branches, so it can't be final. This final copy is what the
		// anonymous callback captures.
		final AlertDialog dialog1 = dialog;
		String url = URI.getRequestUrl(URI.Address.SENDCOMPANYNOTICE);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		
		// This is the only HTTP request in the class whose fields go in a POST body rather than
		// the query string.
		params.addBodyParameter("id", ""+cnEntity.getNoticeid());
		params.addBodyParameter("coid", ""+StringUtils.getCoid());
		params.addBodyParameter("title", cnEntity.getTitle());
		params.addBodyParameter("content", cnEntity.getContent2());
		// Times are stored in milliseconds and sent in whole seconds. For example, a createtime of
		// 90500 gives start_time "90" because integer division drops the remainder.
		params.addBodyParameter("start_time", ""+cnEntity.getCreatetime()/1000);
		params.addBodyParameter("end_time", ""+cnEntity.getEndtime()/1000);
		params.addBodyParameter("branchid", cnEntity.getBranchids());
		params.addBodyParameter("issend", ""+cnEntity.getState());
		params.addBodyParameter("summary", cnEntity.getContent1());
		HttpUtils http = new HttpUtils();
		// handler is final so the cancel listener added below can capture it.
		final HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.POST, 
				url, 
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is closed before parsing, so it goes away even when the parse
						// throws.
						if(dialog1!=null)
							dialog1.dismiss();
						try {
							XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
									.newInstance();
							XmlPullParser parser = xmlPullParserFactory.newPullParser();
							parser.setInput(new StringReader(responseInfo.result));
							SendCompanyNoticeResp sendCompanyNoticeResp = new SendCompanyNoticeResp(cnEntity, db);
							// Only a true result shows the success toast, sets RESULT_OK and
							// finishes the screen. A false result leaves the screen open with no
							// message.
							boolean success = sendCompanyNoticeResp.httpCallBack(parser);
							if(success && activity!=null) {
								if(cnEntity.getState()==0) {
									UIUtil.toastById(R.string.savesuccess, Toast.LENGTH_SHORT);
								} else {
									UIUtil.toastById(R.string.releasesuccess, Toast.LENGTH_SHORT);
								}
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
							}
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failure toast follows the same state-0 rule as the dialog text.
						if(dialog1!=null)
							dialog1.dismiss();
						if(activity!=null) {
							if(cnEntity.getState()==0) {
								UIUtil.toastById(R.string.savefail, Toast.LENGTH_SHORT);
							} else {
								UIUtil.toastById(R.string.releasefail, Toast.LENGTH_SHORT);
							}
						}
					}
				});
		// The listener can only be attached after send returns the handler. Cancelling the dialog
		// then cancels the HTTP request.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				handler.cancel();
			}
		});
		return handler;
	}
	
	// 更新公告状态
	public HttpHandler<String> updateNoticeState(final long noticeid) {
		// Fire-and-forget: state is always "2", and both callbacks are empty, so the reply and any
		// error are ignored.
		String url = URI.getRequestUrl(URI.Address.UPDATENOTICESTATE);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("notice_id", ""+noticeid);
		params.addQueryStringParameter("state", "2");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.GET, 
				url, 
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
		return handler;
	}
	
	// 已发布列表
	@SuppressLint("NewApi")
	public HttpHandler<String> getFetchNotice(final int numStart, final int numCount, final FinalDb db, final CompanyNoticeHistoryActivity activity) {
		// Paged GET for this company's published notices.
		String url = URI.getRequestUrl(URI.Address.GETFETCHNOTICE);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("coid", ""+StringUtils.getCoid());
		params.addQueryStringParameter("numStart", ""+numStart);
		params.addQueryStringParameter("numCount", ""+numCount);
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.GET, 
				url, 
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						AsyncTask<Void, Void, List<CompanyNoticeHistory>> mAsyncTask = new AsyncTask<Void, Void, List<CompanyNoticeHistory>>() {
				
							@Override
							protected List<CompanyNoticeHistory> doInBackground(Void... arg0) {
								List<CompanyNoticeHistory> list = null;
								try {
								    // Each successful reply waits 300 ms on the worker before
								    // parsing. If the sleep is interrupted, the catch leaves the
								    // list null.
								    Thread.sleep(300);
									XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
											.newInstance();
									XmlPullParser parser = xmlPullParserFactory.newPullParser();
									parser.setInput(new StringReader(responseInfo.result));
									// numStart is passed to the parser as well as to the server.
									GetFetchNoticeResp getNoticeStateResp = new GetFetchNoticeResp(numStart, db);
									list = getNoticeStateResp.httpCallBack(parser);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return list;
							}
				
							@Override
							protected void onPostExecute(List<CompanyNoticeHistory> result) {
								if(activity!=null) {
									activity.completeRefresh();
									// An offset of 0 passes true to addData; any later offset
									// passes false. For example, numStart 20 calls addData(false,
									// list). The list is null if parsing failed.
									if(numStart==0) {
										activity.addData(true, result);
									} else {
										activity.addData(false, result);
									}
								}
							}
						};
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							mAsyncTask.executeOnExecutor(PhoneApplication.executorMian, new Void[]{});
						} else {
							mAsyncTask.execute();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if(activity!=null)
							activity.completeRefresh();
					}
				});
		return handler;
	}
	
	// 删除公告
	@SuppressLint("NewApi")
	public HttpHandler<String> removeNotice(final long noticeid, final FinalDb db, final CompanyNoticeHistoryActivity activity) {
		// The progress dialog is created from the activity before the request is built.
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.deleteing);
		String url = URI.getRequestUrl(URI.Address.REMOVENOTICE);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("coid", ""+StringUtils.getCoid());
		params.addQueryStringParameter("id", ""+noticeid);
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.GET, 
				url, 
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(dialog!=null)
							dialog.dismiss();
						try {
							XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
									.newInstance();
							XmlPullParser parser = xmlPullParserFactory.newPullParser();
							parser.setInput(new StringReader(responseInfo.result));
							RemoveNoticeResp removeNoticeResp = new RemoveNoticeResp(noticeid, db);
							// The notice leaves the on-screen list only when the parser reports
							// success. A false result dismisses the dialog and shows nothing.
							boolean issuccess = removeNoticeResp.httpCallBack(parser);
							if(issuccess && activity!=null) {
								activity.removeNotice(noticeid);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if(dialog!=null)
							dialog.dismiss();
						// This toast uses the overload without an activity, so it is shown even
						// when no screen was given.
						UIUtil.toastById(R.string.delete_fail, Toast.LENGTH_SHORT);
					}
				});
		return handler;
	}
	
	// 关注或取消关注公共号
	public HttpHandler<String> followPublic(final int state, final long coid, final FinalDb db, final CompanynoInfoActivity activity, final FollowListener listener) {
		// state is sent unchanged, and the same state and coid go to the parser after the reply.
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
		String url = URI.getRequestUrl(URI.Address.FOLLOWPUBLIC);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", StringUtils.getUid());
		params.addQueryStringParameter("coid", ""+coid);
		params.addQueryStringParameter("state", ""+state);
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.GET, 
				url, 
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (dialog != null) 
							dialog.dismiss();
						try {
							XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
									.newInstance();
							XmlPullParser parser = xmlPullParserFactory.newPullParser();
							parser.setInput(new StringReader(responseInfo.result));
							FollowPublicResp followPublicResp = new FollowPublicResp(state, coid, db);
							boolean issuccess = followPublicResp.httpCallBack(parser);
							// On success the attention button is refreshed and the listener's
							// onSuccess is called. State 1 also opens the service screen. A false
							// result tells neither the screen nor the listener.
							if (issuccess) {
								if(activity!=null) {
									activity.updateAddattention(); // 刷新关注按钮状态
									if (state == 1) {
										activity.gotoService();// 跳转到服务
									}
								}
								if(listener!=null)
									listener.onSuccess();
							}
						} catch(Exception e) {
							e.printStackTrace();
							// A parse exception is reported as onFailure, which keeps it separate
							// from oNetErr used for network failures.
							if(listener!=null)
								listener.onFailure();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The opera_fail toast and oNetErr run only inside the dialog check.
						if(dialog!=null) {
							dialog.dismiss();
							if(activity!=null)
								UIUtil.toastById(activity, R.string.opera_fail, Toast.LENGTH_SHORT);
							if(listener!=null)
								listener.oNetErr();
						}
					}
				});
		return handler;
	}
	
	// 公共号列表
	public HttpHandler<String> getMinePublic(final FinalDb db, final CompanynoActivity activity) {
		String url = URI.getRequestUrl(URI.Address.GETMINEPUBLIC);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		// Only the common parameters and uid are sent. The reply is parsed against db, and the
		// screen is then told only whether that worked.
		params.addQueryStringParameter("uid", StringUtils.getUid());
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.GET, 
				url, 
				params,
				new RequestCallBack<String>() {

					@SuppressLint("NewApi")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Unlike the list requests, this parse runs directly in the HTTP callback,
						// not in an AsyncTask. A parse exception calls fail, as a network failure
						// does.
						try {
							XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
									.newInstance();
							XmlPullParser parser = xmlPullParserFactory.newPullParser();
							parser.setInput(new StringReader(responseInfo.result));
							MinePublicResp minePublicResp = new MinePublicResp(db);
							boolean success = minePublicResp.httpCallBack(parser);
							// A true result calls updateData. A false result calls fail, just as
							// an exception or a network error does.
							if (success) {
								if(activity!=null)
									activity.updateData();
							} else {
								if(activity!=null)
									activity.fail();
							}
						} catch (Exception e) {
							e.printStackTrace();
							if(activity!=null)
								activity.fail();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if(activity!=null)
							activity.fail();
					}
				});
		return handler;
	}
	
	// 更新公共号详情
	public HttpHandler<String> getPublicInfo(final long coid, final FinalDb db, final CompanynoInfoActivity activity, final ServiceActivity activity2) {
		// Serves two screens at once. Either may be null, and each non-null one receives the same
		// parsed CompanyEntity.
		String url = URI.getRequestUrl(URI.Address.GETPUBLICINFO);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("coid", ""+coid);
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(
				HttpRequest.HttpMethod.GET, 
				url, 
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
									.newInstance();
							XmlPullParser parser = xmlPullParserFactory.newPullParser();
							parser.setInput(new StringReader(responseInfo.result));
							GetPublicInfoResp getPublicInfoResp = new GetPublicInfoResp(db);
							CompanyEntity ce = getPublicInfoResp.httpCallBack(parser);
							if(activity!=null)
								activity.updatePage(ce);
							if(activity2!=null)
								activity2.getCoMenuSuccess(ce);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Network failure is ignored, so neither screen is told.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
		return handler;
	}
	
	// 获取游戏信息
	public void getGameInfo(final String gid, final ServiceActivity activity, final ShakeActivity activity2) {
		// The dialog is built from activity when it is given, otherwise from activity2. When both
		// are null there is no dialog.
		AlertDialog dialog = null;
		if(activity!=null)
			dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
		else if(activity2!=null)
			dialog = UIUtil.createProgressDialogById(activity2, R.string.operaing);
		final AlertDialog dialog1 = dialog;
		// Goes through the native UDP layer rather than HttpUtils, so the method returns nothing
		// the caller could cancel.
		String url = URI.getUdpUrl(URI.Address.GETGAMEINFO);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("gid", gid);
		// The callback is registered under 115 before the packet is sent. The send at the end
		// passes the same 115 twice to conversionAnd, so these numbers must change together.
		Liblksjni.setBackMap(115, new UDPCallback() {
			
			@SuppressLint("NewApi")
			@Override
			public void success(String strparam) {
				if(dialog1!=null)
					dialog1.dismiss();
				try {
					XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
							.newInstance();
					XmlPullParser parser = xmlPullParserFactory.newPullParser();
					parser.setInput(new StringReader(strparam));
					// The response class receives gid and both screens directly, so any result it
					// has is delivered by that class rather than by this callback.
					GetGameInfoResp getGameInfoResp = new GetGameInfoResp(gid, activity, activity2);
					getGameInfoResp.httpCallBack(parser);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void fail() {
				if(dialog1!=null)
					dialog1.dismiss();
				if(activity!=null)
					activity.getGameInfoFail();
				if(activity2!=null)
					activity2.getGameInfoFail();
			}
		});

		// 发送udp包
		Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, 115, 115, PhoneApplication.getInstance().getBase_host(), url, 0));
	}
	
	// 上报游戏结果值
	public void setGameValue(final String gid, final int value, final ShakeActivity activity) {
		// Reports the game value over UDP with uid, gid and value. The value is also handed to the
		// response parser.
		String url = URI.getUdpUrl(URI.Address.SETGAMEVALUE);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", StringUtils.getUid());
		params.addQueryStringParameter("gid", gid);
		params.addQueryStringParameter("value", ""+value);
		// Registered under 116, the same number the send below passes to conversionAnd.
		Liblksjni.setBackMap(116, new UDPCallback() {
			
			@SuppressLint("NewApi")
			@Override
			public void success(String strparam) {
				try {
					XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
							.newInstance();
					XmlPullParser parser = xmlPullParserFactory.newPullParser();
					parser.setInput(new StringReader(strparam));
					SetGameValueResp setGameValueResp = new SetGameValueResp(value, activity);
					setGameValueResp.httpCallBack(parser);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail() {
				if(activity!=null)
					activity.fail();
			}
		});
		
		// 发送udp包
		Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, 116, 116, PhoneApplication.getInstance().getBase_host(), url, 0));
	}
	
	// 查询是否显示商城入口
	public void wymallPromoUser(final CenterActivity activity) {
		// Uses the POST variant of the common parameters and puts uid in the body. The send below
		// passes 1 as the last conversionAnd argument, where the two game requests pass 0.
		String url = URI.getUdpUrl(URI.Address.WYMALLPROMOUSER);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParamPost(params);
		params.addBodyParameter("uid", StringUtils.getUid());
		// Registered under 162, the same number the send passes to conversionAnd.
		Liblksjni.setBackMap(162, new UDPCallback() {
			@Override
			public void success(String strparam) {
				try {
					XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = xmlPullParserFactory.newPullParser();
					parser.setInput(new StringReader(strparam));
					WymallPromoUserResp wymallPromoUserResp = new WymallPromoUserResp();
					// The parsed boolean goes straight to showwymall. If parsing throws,
					// showwymall is never called.
					boolean show = wymallPromoUserResp.httpCallBack(parser);
					activity.showwymall(show);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail() {
			}
		});
		Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, 162, 162, PhoneApplication.getInstance().getBase_host(), url, 1));
	}
	
	/**
	 * Outcomes from followPublic: onSuccess after a successful parse, onFailure when the parse
	 * throws, and oNetErr on a network failure when a dialog exists.
	 */
	public interface FollowListener {
		void onSuccess();
		void onFailure();
		void oNetErr();
	}
	
}
