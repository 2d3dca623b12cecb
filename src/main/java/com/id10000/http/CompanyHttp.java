/*
 * Sends HTTP GET requests to the company endpoints and turns their XML replies into database
 * writes or screen callbacks. Each method builds RequestParams from ParamCommon's common
 * parameters plus its own query fields, sends them through a new HttpUtils, and returns the
 * HttpHandler so callers can cancel (applyCompanyResult returns nothing). Every reply is read with
 * an XmlPullParser and handed to one of the httpCallback response classes; several methods do that
 * parsing inside an AsyncTask and act on the result in onPostExecute. getCompanyList chains two
 * requests, branches then users, and starts the users request only after the branch parse has
 * finished. Most methods null-check the listeners they are given before calling them.
 */
package com.id10000.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.SendMsgHeadPopupWindow;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.httpCallback.ApplyCompanyResp;
import com.id10000.httpCallback.ApplyCompanyResultResp;
import com.id10000.httpCallback.CompanyBranchsResp;
import com.id10000.httpCallback.CompanyUsersResp;
import com.id10000.httpCallback.FindCompanyResp;
import com.id10000.httpCallback.GetCoJoinResp;
import com.id10000.httpCallback.GetCompanyInfoResp;
import com.id10000.httpCallback.GetNearCompanyResp;
import com.id10000.ui.CompanyConfirmActivity;
import com.id10000.ui.CompanyInfoActivity;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.NoticeApprovalActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.TrendsListActivity;
import com.id10000.ui.companyno.CompanyAddActivity;
import com.id10000.ui.companyno.CompanynoActivity;
import com.id10000.ui.companyno.CompanynoSearchActivity;
import com.id10000.ui.friendlist.CompanyFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The lint suppression covers executeOnExecutor, which the code guards itself with a
 * Build.VERSION.SDK_INT check before calling.
 */
@SuppressLint("NewApi")
public class CompanyHttp {
	/**
	 * Shared instance created lazily by getInstance; the class keeps no other state, so each call
	 * builds its own params and HttpUtils.
	 */
	public static CompanyHttp companyHttp = null;

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static CompanyHttp getInstance() {
		if (companyHttp == null)
			companyHttp = new CompanyHttp();
		return companyHttp;
	}

	/**
	 * 获得企业成员列表数据
	 * @param coid
	 * @param db
	 */
	public HttpHandler<String> getCompanyList(final long coid, final CompanyFragment companyF, final FinalDb db, final boolean backgroud,
											  final int max_sync_id) {
		// Step one loads branches; the "time" parameter is read from preferences under a key made
		// of a fixed prefix plus the current uid, so each signed-in user sends their own stored
		// value.
		String url1 = URI.getRequestUrl(URI.Address.GETCOMPANYBRANCHS);
		RequestParams params1 = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params1);
		params1.addQueryStringParameter("coid", "" + coid);
		params1.addQueryStringParameter("time", StringUtils.getPrefsString("getCompanyBranchs2" + StringUtils.getUid()));
		HttpUtils http1 = new HttpUtils();
		// The returned handler only covers this branch request; the later users request is handed
		// to companyF through addHttpHandler instead.
		return http1.send(HttpRequest.HttpMethod.GET, url1, params1, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Parsing and the CompanyBranchsResp work run in the background, and the users
				// request is built in onPostExecute so it starts only after branch parsing is
				// done.
				AsyncTask<Void, Void, Void> mAsyncTask1 = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... voids) {
						// A parse exception is only logged; onPostExecute still runs, so the users
						// request is sent even when the branch reply could not be read.
						try {
							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							XmlPullParser parser = factory.newPullParser();
							parser.setInput(new StringReader(
									responseInfo.result));
							// CompanyBranchsResp is given the current uid, the company id and the
							// database to work with.
							CompanyBranchsResp resp = new CompanyBranchsResp(
									StringUtils.getUid(), coid, db);
							resp.httpCallBack(parser);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Step two loads the company's users with a fixed field list and access=1;
						// its "time" value comes from a separate preferences key, so branches and
						// users keep independent stored values.
						String url2 = URI.getRequestUrl(URI.Address.GETCOMPANYUSERS);
						RequestParams params2 = new RequestParams();
						ParamCommon.getInstance().setCommonParam2(params2);
						params2.addQueryStringParameter("coid", "" + coid);
						params2.addQueryStringParameter("access","1");
						params2.addQueryStringParameter("fields", "uid,isonline,platform,fview,header,hdurl,tel," +
										"nickname,markname,sign,branchid,coid,growth_cnt,admin,gender,delete_user");
						params2.addQueryStringParameter("time", StringUtils.getPrefsString("getCompanyUsers2" + StringUtils.getUid()));
						HttpUtils http2 = new HttpUtils();
						HttpHandler<String> httpHandler = http2.send(
								HttpRequest.HttpMethod.GET, url2, params2,
								new RequestCallBack<String>() {

									// A failed users request ends the fragment's refresh; the
									// toast appears only when backgroud is false, and with a null
									// companyF nothing is reported at all.
									@Override
									public void onFailure(HttpException error,
											String msg) {
										if (companyF != null) {
											companyF.onRefreshFail();
											if (backgroud == false) {
												UIUtil.toastById(
														R.string.refresh_fail, Toast.LENGTH_SHORT);
											}
										}
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										// Second background task parses the user list through
										// CompanyUsersResp with the current uid and the database.
										AsyncTask<Void, Void, Void> mAsyncTask2 = new AsyncTask<Void, Void, Void>() {
											@Override
											protected Void doInBackground(
													Void... voids) {
												try {
													XmlPullParserFactory factory = XmlPullParserFactory
															.newInstance();
													XmlPullParser parser = factory
															.newPullParser();
													parser.setInput(new StringReader(responseInfo.result));
													CompanyUsersResp resp = new CompanyUsersResp(StringUtils.getUid(), db);
													resp.httpCallBack(parser);
												} catch (Exception e) {
													e.printStackTrace();
												}
												return null;
											}

											@Override
											protected void onPostExecute(
													Void result) {
												// Runs after the users parse whether or not it
												// threw, so the fragment leaves its refreshing state
												// and the type 12 broadcast is sent in both cases.
												if (companyF != null) {
													companyF
															.onRefreshComplete();
												}
												// The broadcast goes out through the application
												// context on this action; receivers tell events
												// apart by the "type" extra.
												Intent intent = new Intent();
												intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
												intent.putExtra("type", "12");
												PhoneApplication.getInstance()
														.sendBroadcast(intent);
											}
										};
										// Honeycomb and later run the task on the application's
										// shared executor; older releases fall back to plain
										// execute().
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
											mAsyncTask2
													.executeOnExecutor(PhoneApplication.executorMian);
										} else {
											mAsyncTask2.execute();
										}
									}
								});
						// Registering the users handler lets the fragment cancel that request;
						// this runs inside the first task's onPostExecute, after the send has been
						// issued.
						if (companyF != null) {
							companyF.addHttpHandler(httpHandler);
						}
					}
				};
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mAsyncTask1.executeOnExecutor(PhoneApplication.executorMian);
				} else {
					mAsyncTask1.execute();
				}
			}

			// If the branch request fails, the users request is never sent.
			@Override
			public void onFailure(HttpException error, String msg) {
				if (companyF != null) {
					companyF.onRefreshFail();
					if (backgroud == false) {
						UIUtil.toastById(R.string.refresh_fail, Toast.LENGTH_SHORT);
					}
				}

			}

		});
	}
	
	/**
	 * 获取企业组织结构数据
	 * @param coid
	 * @param db
	 */
	public HttpHandler<String> getCompanyGroupList(final long coid,
			final FinalDb db) {
		// Same branch request as getCompanyList, but with no users step and the parsing done
		// directly in onSuccess rather than in an AsyncTask.
		String url1 = URI.getRequestUrl(URI.Address.GETCOMPANYBRANCHS);
		RequestParams params1 = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params1);
		params1.addQueryStringParameter("coid", "" + coid);
		params1.addQueryStringParameter("time", StringUtils.getPrefsString("getCompanyBranchs2" + StringUtils.getUid()));
		HttpUtils http1 = new HttpUtils();
		return http1.send(HttpRequest.HttpMethod.GET, url1, params1,
				new RequestCallBack<String>() {

					// Failures are silent: no broadcast, no toast and no callback.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							XmlPullParser parser = factory.newPullParser();
							parser.setInput(new StringReader(
									responseInfo.result));
							CompanyBranchsResp resp = new CompanyBranchsResp(
									StringUtils.getUid(), coid, db);
							resp.httpCallBack(parser);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The type 8 broadcast sits after the catch, so it is sent even when
						// parsing threw.
						Intent intent = new Intent();
						intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
						intent.putExtra("type", "8");
						PhoneApplication.getInstance().sendBroadcast(intent);
					}
				});
	}
	
	
	/**
	 * 获取企业详情数据
	 * @param coid
	 * @param db 数据库操作
	 * @param activity
	 */
	public HttpHandler<String> getCompanyInfo(final long coid, final FinalDb db,
			final Activity activity, final DisplayImageOptions options,
			final SendMsgHeadPopupWindow sendPopWin,
			final SendMsgActivity activity2) {
		// Company details request for one coid.
		String url = URI.getRequestUrl(URI.Address.GETCOMPANYINFO);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("coid", "" + coid);
		HttpUtils http = new HttpUtils();
		// The cache expiry is 1000 × 60 ms, so a repeat of the same GET within 60 seconds may be
		// answered from the HTTP cache.
		http.configCurrentHttpCacheExpiry(1000 * 60);// 缓存
		// startHttp on MyinfoActivity and on activity2 is matched by stopHttp in both the failure
		// and success callbacks.
		if(activity!=null && activity instanceof MyinfoActivity){
			MyinfoActivity activity1 = (MyinfoActivity) activity;
			activity1.startHttp();
		}
		if (activity2 != null) {
			activity2.startHttp();
		}
		return http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					// On failure CompanyInfoActivity and TrendsListActivity get the same fallback
					// calls they get after a parse error, so neither waits on a reply that will
					// not arrive.
					@Override
					public void onFailure(HttpException error, String msg) {
						if (activity != null) {
							if (activity instanceof CompanyInfoActivity) {
								CompanyInfoActivity activity1 = (CompanyInfoActivity) activity;
								activity1.updateUi();
							}
							if (activity instanceof TrendsListActivity) {
								TrendsListActivity activity1 = (TrendsListActivity) activity;
								activity1.doHttp(2);
							}
							if(activity instanceof MyinfoActivity){
								MyinfoActivity activity1 = (MyinfoActivity) activity;
								activity1.stopHttp();
							}
						}
						if (activity2 != null) {
							activity2.stopHttp();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// stopHttp is called before parsing, so the in-progress state ends even if
						// parsing later throws.
						if(activity!=null && activity instanceof MyinfoActivity){
							MyinfoActivity activity1 = (MyinfoActivity) activity;
							activity1.stopHttp();
						}
						if (activity2 != null) {
							activity2.stopHttp();
						}
						try {
							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							XmlPullParser parser = factory.newPullParser();
							parser.setInput(new StringReader(responseInfo.result));
							// GetCompanyInfoResp gets the coid and the database and returns the
							// parsed entity, which may be null; the MyinfoActivity and popup
							// refreshes are skipped when it is.
							GetCompanyInfoResp resp = new GetCompanyInfoResp(
									coid, db);
							CompanyEntity companyEntity = resp
									.httpCallBack(parser);
							if (activity != null) {
								// CompanyInfoActivity reloads with initData before updateUi;
								// TrendsListActivity refreshes its company info before doHttp(2).
								if (activity instanceof CompanyInfoActivity) {
									CompanyInfoActivity activity1 = (CompanyInfoActivity) activity;
									activity1.initData();
									activity1.updateUi();
								}
								if (activity instanceof TrendsListActivity) {
									TrendsListActivity activity1 = (TrendsListActivity) activity;
									activity1.updateCompanyInfo();
									activity1.doHttp(2);
								}
								if(activity instanceof MyinfoActivity){
									MyinfoActivity activity1 = (MyinfoActivity) activity;
									if (companyEntity != null) {
										activity1.flushHisCompany(true, companyEntity, options);
									}
								}
							}
							// The popup refresh does not depend on activity; it needs both a popup
							// and a parsed entity, and activity2 is passed along to it.
							if (sendPopWin != null && companyEntity != null) {
								sendPopWin.flushHisCompany(true, companyEntity,
										db, options, activity2);
							}
						} catch (Exception e) {
							// After a parse error only CompanyInfoActivity and TrendsListActivity
							// get fallback calls; MyinfoActivity and activity2 were already given
							// stopHttp above.
							e.printStackTrace();
							if (activity instanceof CompanyInfoActivity) {
								((CompanyInfoActivity) activity).updateUi();
							}
							if (activity instanceof TrendsListActivity) {
								((TrendsListActivity) activity).doHttp(2);
							}
						}
					}

				});

	}

	/**
	 * 根据coid 或者名称获取公司
	 * @param id_or_name
	 * @param numBegin
	 * @param numCount
	 * @param co_fragment
	 * @param activity
	 * @return
	 */
	public HttpHandler<String> findCompany(final String id_or_name, int numBegin, int numCount,
			final CompanyAddActivity co_fragment,
			final CompanynoSearchActivity activity, final CompanynoActivity activity2) {
		// Search by number or by name: all-numeric input goes as id_or_name, anything else as
		// coname, e.g. "12345" sends id_or_name=12345 while "abc" sends coname=abc; numBegin and
		// numCount page the results.
		String url = URI.getRequestUrl(URI.Address.FINDCOMPANY);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		if(StringUtils.isNumeric(id_or_name)){
			params.addQueryStringParameter("id_or_name", id_or_name);
		}else{
			params.addQueryStringParameter("coname", id_or_name);
		}
		params.addQueryStringParameter("numBegin", "" + numBegin);
		params.addQueryStringParameter("numCount", "" + numCount);
		HttpUtils http = new HttpUtils();
		HttpHandler<String> httpHandler = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					// Every non-null listener is told of the failure; the three are checked
					// independently, so several may be passed at once.
					@Override
					public void onFailure(HttpException error, String msg) {
						if (co_fragment != null) {
							co_fragment.searchCoFail();
						}
						if (activity != null) {
							activity.searchCoFail();
						}
						if (activity2 != null) {
							activity2.searchCoFail();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// If parsing throws, each listener present is told the search failed.
						List<CompanyEntity> list = null;
						try {
							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							XmlPullParser parser = factory.newPullParser();
							parser.setInput(new StringReader(responseInfo.result));
							FindCompanyResp resp = new FindCompanyResp();
							// The same list from FindCompanyResp goes to every non-null listener;
							// activity2 also receives the query string.
							list = resp.httpCallBack(parser);
							if (co_fragment != null) {
								co_fragment.searchCoSuccess(list);
							}
							if (activity != null) {
								activity.searchCoSuccess(list);
							}
							if (activity2 != null) {
								activity2.searchCoSuccess(id_or_name, list);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// onFailure does not read its error argument, which matters here
							// because null is passed for it.
							onFailure(null, e.getMessage());
						}
					}
				});
		return httpHandler;
	}
	
	/**
	 * 申请接入企业
	 * @param uid 申请人id
	 * @param coid 被申请企业id
	 * @param text 验证信息
	 * @param activity
	 * @return
	 */
	public HttpHandler<String> applyCompany(final String uid, final long coid,
			String text, final CompanyConfirmActivity activity) {
		// The progress dialog is created before sending; cancelling it cancels the request through
		// the listener set at the end.
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity,
				R.string.apply_add);
		String url = URI.getRequestUrl(URI.Address.APPLYCOMPANY);
		RequestParams params = new RequestParams();		
		ParamCommon.getInstance().setCommonParam2(params);
		// Applicant uid, target coid and the free-text verification message are sent as query
		// parameters.
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", "" + coid);
		params.addQueryStringParameter("text", text);
		HttpUtils http = new HttpUtils();
		final HttpHandler<String> httpHandler = http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					// A failed send closes the dialog and shows a send-failure toast using
					// activity as context.
					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (activity != null) {
							UIUtil.toastById(activity, R.string.send_fail, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onSuccess(
							final ResponseInfo<String> responseInfo) {

						// The reply is parsed in an AsyncTask started with plain execute(); any
						// exception counts as a failed application.
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... voids) {
								Boolean isSuccess = false;
								try {
									XmlPullParserFactory factory = XmlPullParserFactory
											.newInstance();
									XmlPullParser parser = factory.newPullParser();
									parser.setInput(new StringReader(
											responseInfo.result));
									ApplyCompanyResp resp = new ApplyCompanyResp();
									isSuccess = resp.httpCallBack(parser);
								} catch (Exception e) {
									e.printStackTrace();
									isSuccess = false;
								}
								return isSuccess;
							}

							@Override
							protected void onPostExecute(Boolean isSuccess) {
								// Only a true result sets RESULT_OK before finish, so the calling
								// screen receives it, and shows the success toast; on false the
								// dialog closes and the screen stays open with no message.
								if (activity != null && isSuccess) {
									activity.setResult(Activity.RESULT_OK);
									activity.finish();
									UIUtil.toastById(R.string.send_success, Toast.LENGTH_SHORT);
								}
								if (dialog != null) {
									dialog.dismiss();
								}
							}

						}.execute();
					}

				});
		// Set after send because httpHandler only exists once send returns; the listener uses the
		// final local.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				httpHandler.cancel();
			}
		});
		return httpHandler;
	}
	
	/**
	 * 申请加入企业反馈结果
	 * @param uid 企业管理员id
	 * @param fid 否决或同意接入的用户id
	 * @param coid 接入的企业id
	 * @param text 原因
	 * @param apply 是否同意
	 * @param branchid
	 * @param markname
	 * @param db
	 * @param activity  
	 */
	public void applyCompanyResult(final String uid, final String fid, long coid,
			final String text, final String apply, long branchid,
			final String markname, final FinalDb db, final Activity activity) {
		final AlertDialog dialog = UIUtil.createProgressDialogById(activity,
				R.string.operaing);
		// Parameter names differ from the argument names: fid, the user being approved or
		// rejected, is sent as "uid", the admin uid as "adminId", and markname as "name".
		String url = URI.getRequestUrl(URI.Address.APPLYCOMPANYRESULT);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", fid);
		params.addQueryStringParameter("coid", "" + coid);
		params.addQueryStringParameter("adminId", uid);
		params.addQueryStringParameter("text", text);
		params.addQueryStringParameter("apply", apply);
		params.addQueryStringParameter("branchid", "" + branchid);
		params.addQueryStringParameter("name", markname);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (activity != null) {
							UIUtil.toastById(R.string.send_fail, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onSuccess(
							final ResponseInfo<String> responseInfo) {
						// The raw reply is logged at info level under the tag finalhttp before it
						// is parsed.
						Log.i("finalhttp", responseInfo.result);
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... voids) {
								Boolean isSuccess = false;
								try {
									XmlPullParserFactory factory = XmlPullParserFactory
											.newInstance();
									XmlPullParser parser = factory.newPullParser();
									parser.setInput(new StringReader(
											responseInfo.result));
									// ApplyCompanyResultResp receives the admin uid, the applicant
									// fid, the decision, the reason text and the database, and
									// returns whether the operation succeeded.
									ApplyCompanyResultResp resp = new ApplyCompanyResultResp(
											uid, fid, apply, text, db);
									isSuccess = resp.httpCallBack(parser);
								} catch (Exception e) {
									e.printStackTrace();
									isSuccess = false;
								}
								return isSuccess;
							}

							@Override
							protected void onPostExecute(Boolean isSuccess) {
								// On success the screen closes with RESULT_OK; unlike
								// applyCompany, no success toast is shown, and on failure the
								// dialog simply closes.
								if (activity != null && isSuccess) {
									activity.setResult(Activity.RESULT_OK);
									activity.finish();
								}
								if (dialog != null) {
									dialog.dismiss();
								}
							}

						}.execute();
					}

				});
	}
	
	/**
	 * 获取申请接入列表
	 * @param uid 当前用户id
	 * @param down 是否下拉刷新
	 * @param coid 企业id
	 * @param numBegin 
	 * @param numCount
	 * @param db
	 * @param fresh_progress
	 * @param activity
	 * @return
	 */
	public HttpHandler getCoJoin(final String uid, final boolean down,
			final long coid, int numBegin, int numCount, final FinalDb db,
			ProgressBar fresh_progress, final NoticeApprovalActivity activity) {
		// Join requests for coid, paged by numBegin and numCount.
		String url = URI.getRequestUrl(URI.Address.GETCOJOIN);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", "" + coid);
		params.addQueryStringParameter("numBegin", "" + numBegin);
		params.addQueryStringParameter("numCount", "" + numCount);
		HttpUtils http = new HttpUtils();
		// Cache expiry 0 keeps this list from being answered by the HTTP cache, so each call
		// reaches the server.
		http.configCurrentHttpCacheExpiry(0);
		return http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (down)// 点击刷新弹出msg
							UIUtil.toastById(R.string.refresh_fail, Toast.LENGTH_SHORT);
						// The activity is told of the failure whether or not the refresh toast was
						// shown.
						if(activity!=null){
							activity.nopushUp();
						}
					}

					@Override
					public void onSuccess(
							final ResponseInfo<String> responseInfo) {

						new AsyncTask<Void, Void, String>() {
							@Override
							protected String doInBackground(Void... params) {
								String err = null;
								try {
									XmlPullParserFactory factory = XmlPullParserFactory
											.newInstance();
									XmlPullParser parser = factory.newPullParser();
									parser.setInput(new StringReader(
											responseInfo.result));
									// GetCoJoinResp gets the uid, the down flag and the database;
									// its returned string only reaches onPostExecute.
									GetCoJoinResp resp = new GetCoJoinResp(uid, down,
											db);
									err = resp.httpCallBack(parser);
								} catch (Exception e) {
									e.printStackTrace();
									err = null;
								}
								return err;
							}

							@Override
							protected void onPostExecute(String err) {
								// updateList runs after every successful reply whatever the parse
								// returned, including after an exception.
								if (activity != null ) {
									activity.updateList();
								}
							}

						}.execute();

					}

				});
	}

	/**
	 * 获取附近企业列表
	 * @param activity
	 */
	public HttpHandler<String> getNearCompany(final CompanyAddActivity activity) {
		// Request carries only the common parameters; every outcome is delivered through
		// activity.searchCoSuccess.
		String url = URI.getRequestUrl(URI.Address.GETNEARCOMPANY);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		HttpUtils http = new HttpUtils();
		return http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request is reported as an empty list, so the activity handles
						// it like a search that found nothing.
						activity.searchCoSuccess(new ArrayList<CompanyEntity>());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The parsed list from GetNearCompanyResp is passed on unchanged.
						try {
							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							XmlPullParser parser = factory.newPullParser();
							parser.setInput(new StringReader(
									responseInfo.result));
							GetNearCompanyResp resp = new GetNearCompanyResp();
							List<CompanyEntity> list = resp
									.httpCallBack(parser);
							activity.searchCoSuccess(list);
						} catch (Exception e) {
							// A parse error is logged and reported as an empty result list.
							e.printStackTrace();
							activity.searchCoSuccess(new ArrayList<CompanyEntity>());
						}
					}
				});
	}
	
}
