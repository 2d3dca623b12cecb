/*
 * Wraps the CRM server endpoints as methods that build a GET query or POST form, send it
 * asynchronously through HttpUtils and route the reply to the calling activity, fragment or
 * callback interface. Each request method gets its URL from URI.getRequestUrl, lets ParamCommon
 * add the shared parameters, adds its own fields plus dataType=json (setVisit's form has no
 * dataType), and returns the HttpHandler to the caller. Parsed replies carry an int "code" where 0
 * means success; several methods toast "msg" otherwise. uploadFile, setInvite and setVisit form a
 * queue pipeline over FinalDb rows, and every chain they start ends in QueueService.Http(). The
 * lazily created instance and the shared dialog field are the only state kept between calls.
 */
package com.id10000.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.entity.QueueEntity;
import com.id10000.db.entity.QueueValueEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.GsonUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.service.QueueService;
import com.id10000.frame.urlconnection.UrlConnectionUtil;
import com.id10000.frame.urlconnection.listener.FileUploadListener;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.ui.crm.CrmBirthdayStewardActivity;
import com.id10000.ui.crm.CrmMainActivity;
import com.id10000.ui.crm.base.CrmBaseFragment;
import com.id10000.ui.crm.entity.CrmAccessInfo;
import com.id10000.ui.crm.entity.CrmCustomerEntity;
import com.id10000.ui.crm.entity.InviteDateEntity;
import com.id10000.ui.crm.entity.LevelEntity;
import com.id10000.ui.crm.entity.OthersInviteDateEntity;
import com.id10000.ui.crm.entity.VisitRecordEntity;
import com.id10000.ui.crm.invitedate.CrmInviteDateActivity;
import com.id10000.ui.crm.invitedate.CrmInviteDateStaffActivity;
import com.id10000.ui.crm.visite.CrmVisitRecordActivity;
import com.id10000.ui.crm.visite.CrmVisitRecordStaffActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrmHttp {
	/**
	 * Holds the instance handed out by getInstance; it is public and non-final, so other code can
	 * read or replace it directly.
	 */
	public static CrmHttp http;
	/**
	 * Progress dialog for getInviteList with view "5" and for getVisitList with view 2. It is kept
	 * on the field so their async callbacks can dismiss it, and each such call overwrites it with
	 * the newest dialog.
	 */
	private AlertDialog dialog;
	/**
	 * Creates the instance on the first call and returns that same object on every later call,
	 * with no locking around the null check.
	 */
	public static CrmHttp getInstance() {
		if (http == null) {
			http = new CrmHttp();
		}
		return http;
	}

	/**
	 * Loads the CRM home data for a user in a company and maps the whole reply with Gson onto
	 * CrmAccessInfo instead of walking the JSON by hand.
	 */
	public HttpHandler<String> getCrmIndexData(String uid, long coid, final CrmMainActivity activity) {
		String url = URI.getRequestUrl(URI.Address.GETCRMINDEXDATA);
		RequestParams params = new RequestParams();
		// ParamCommon adds its common query parameters before the method's own fields.
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid",uid);
		// The long company id is turned into text by string concatenation, e.g. 42 becomes "42".
		params.addQueryStringParameter("coid", coid+"");
		params.addQueryStringParameter("dataType", "json");
		// A fresh HttpUtils is created for each request rather than shared.
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					CrmAccessInfo crmAccessInfo = GsonUtils.jsonTobean(responseInfo.result,CrmAccessInfo.class);
					// Code 0 hands the bean to getInitData. A non-zero code only toasts the server
					// msg and does not call loadFailed. If the parse gives null, neither branch
					// runs and the activity is not told anything.
					if (crmAccessInfo!=null && crmAccessInfo.code==0){
						activity.getInitData(crmAccessInfo);
					}else if(crmAccessInfo!=null){
						UIUtil.toastByText(crmAccessInfo.msg, Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Both a parse exception and a network failure end in loadFailed, so the
					// activity sees the same signal for either.
					activity.loadFailed();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg){
				activity.loadFailed();
			}
		});
		return handler;
	}
	/**
	 * Sends the new level for the record with the given id. The raw reply goes to callBack
	 * unparsed, so the callback must read code itself. On a network failure only a toast is shown
	 * and callBack is never invoked.
	 */
	public HttpHandler<String> setCustomLevel(String uid, long coid, int level, int id, final CrmRequestCallBack callBack) {
		String url = URI.getRequestUrl(URI.Address.SETCUSTOMLEVEL);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", String.valueOf(coid));
		params.addQueryStringParameter("level", level+"");
		params.addQueryStringParameter("id", id+"");
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The reply is logged before it is handed on.
				LogUtils.d(responseInfo.result);
				callBack.requestResult(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtil.toastById(R.string.loadfail, Toast.LENGTH_SHORT);
			}
		});
		return handler;
	}

	/**
	 * 获取通讯录关怀（生日）信息
	 */

	public HttpHandler<String> getTouchBirthDay(String coid, String uid, final long time
			, int page, int num, final CrmBirthdayStewardActivity activity, final boolean fresh) {
		// Requests one page of birthday contacts. page and num pick the slice and time is sent as
		// given. Every list item needs name, mobile and birthday, or getString throws and the
		// whole page is treated as failed.
		LogUtils.d("coid="+coid+",uid="+uid+",time="+time+",page="+page+",num="+num);
		String url = URI.getRequestUrl(URI.Address.GETTOUCHBIRTHDAY);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("coid", coid);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("time", time+"");
		params.addQueryStringParameter("page", page+"");
		params.addQueryStringParameter("num", num+"");
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.d("result==========" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code==0){
						// data.list is required; if either key is missing, getJSONObject or
						// getJSONArray throws and the catch calls failComplete.
						JSONArray listJa = jsonObject.getJSONObject("data").getJSONArray("list");
						List<CrmCustomerEntity> list = new ArrayList<CrmCustomerEntity>();
						// Only name, mobile and birthday are copied; any other fields in the item
						// are ignored.
						for (int i=0;i<listJa.length();i++){
							JSONObject obj = listJa.getJSONObject(i);
							CrmCustomerEntity entity = new CrmCustomerEntity();
							String name = obj.getString("name");
							String mobile = obj.getString("mobile");
							String birthday = obj.getString("birthday");
							entity.setCname(name);
							entity.setMobile(mobile);
							entity.setBirthday(birthday);
							list.add(entity);
						}
						// initEntity runs before freshFinished, and fresh is passed through
						// unchanged from the caller.
						activity.initEntity(list, fresh);
						activity.freshFinished();
					}else{
						// If msg is missing, getString throws before the toast and the catch still
						// calls failComplete exactly once.
						UIUtil.toastByText(jsonObject.getString("msg"),Toast.LENGTH_SHORT);
						activity.failComplete();
					}
				} catch (Exception e) {
					e.printStackTrace();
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
	 * 客户列表
	 */
	public HttpHandler<String> getCustomList(String uid, String coid, String view,String search,String invite, String select_flg, String level, String time_type
			, String start, String end, int page, String num, String name, final CrmBaseFragment fragment, final CrmRequestResultCallBack callBack) {
		// Loads a filtered page of customers. Every filter is passed as text exactly as given;
		// page is the only int. fragment and callBack are both optional and null-checked at each
		// use. On success the fragment receives level choices, the search flag and the page list.
		// callBack gets the raw body plus data.list, the body with a null array on a server or
		// parse error, or null for both when the request itself failed.
		String url = URI.getRequestUrl(URI.Address.GETCUSTOMLIST);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", coid);
		params.addQueryStringParameter("view", view);
		params.addQueryStringParameter("search", search);
		params.addQueryStringParameter("invite", invite);
		params.addQueryStringParameter("select_flg", select_flg);
		params.addQueryStringParameter("level", level);
		params.addQueryStringParameter("time_type", time_type);
		params.addQueryStringParameter("start", start);
		params.addQueryStringParameter("end", end);
		// page is turned into text here; num is already a string.
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("num", num);
		params.addQueryStringParameter("name", name);
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("客户："+responseInfo.result);
				// freshComplete is called before any parsing, so it runs for every HTTP success,
				// including replies with a non-zero code or broken JSON.
				if (fragment != null) {
					fragment.freshComplete();
				}
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject dataJs = jsonObject.getJSONObject("data");
						List<CrmCustomerEntity> list = new ArrayList<CrmCustomerEntity>();
						JSONArray listJa = dataJs.getJSONArray("list");
						// search_flg is mandatory in data; without it getInt throws and the reply
						// becomes a load failure even though list parsed.
						int search_flag =dataJs.getInt("search_flg");
						for (int i=0;i<listJa.length();i++){
							JSONObject customerJs = listJa.getJSONObject(i);
							// Each item is turned back into a string so Gson can map it onto
							// CrmCustomerEntity.
							CrmCustomerEntity entity = GsonUtils.jsonTobean(customerJs.toString(),CrmCustomerEntity.class);
							list.add(entity);
						}
						// Level options are applied only when data.level.level exists; in every
						// other case setAccessLookLevel(false) is set. The search flag reaches the
						// fragment only in the branch where levels are present.
						if (dataJs.has("level")){
							JSONObject levelJa= dataJs.getJSONObject("level");
							if(levelJa.has("level")){
								JSONArray levelJs = levelJa.getJSONArray("level");
								ArrayList<LevelEntity> arrayList = new ArrayList<LevelEntity>();
								for (int i=0;i<levelJs.length();i++){
									JSONObject js = levelJs.getJSONObject(i);
									LevelEntity levelEntity = new LevelEntity();
									levelEntity.setId(js.getInt("id"));
									levelEntity.setTitle(js.getString("title"));
									arrayList.add(levelEntity);
								}
								if (fragment!=null){
									fragment.setLevelEntities(arrayList);
									fragment.setSearchFlag(search_flag);
									fragment.setAccessLookLevel(true);
								}
							}else if (fragment!=null){
								fragment.setAccessLookLevel(false);
							}
						}else if (fragment!=null){
							fragment.setAccessLookLevel(false);
						}
						if (fragment!=null){
							// Here updateList runs before callBack; getBusinessList calls them in
							// the opposite order.
							fragment.updateList(list, page);
						}
						if (callBack!=null) callBack.requestResult(responseInfo.result,listJa);
					}else {
						String msg = jsonObject.getString("msg");
						UIUtil.toastByText(msg,Toast.LENGTH_SHORT);
						// A non-zero code toasts msg and gives callBack the raw text with a null
						// array. A missing msg throws into the catch, which gives callBack the
						// same values.
						if (callBack!=null) callBack.requestResult(responseInfo.result,null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callBack!=null) callBack.requestResult(responseInfo.result,null);
					// Any JSON error, including a missing code, ends here. The callback gets the
					// raw text with a null array before the generic failure toast.
					UIUtil.toastById(R.string.loadfail,Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure passes null for both arguments, which lets a callback tell
				// it apart from a server-side error (raw text, null array).
				if (callBack!=null) callBack.requestResult(null,null);
				if (fragment != null) {
					fragment.freshComplete();
				}
				UIUtil.toastById(R.string.loadfail,Toast.LENGTH_SHORT);
			}
		});
		return handler;
	}

	/**
	 * 机会
	 */
	public HttpHandler<String> getBusinessList(String uid, String coid, String view, String select_flg, String tageid, String time_type
			, String start, String end, int page, String num, String name, final CrmBaseFragment fragment, final CrmRequestResultCallBack callBack) {
		// Same flow as getCustomList but for opportunities. The filter is a stage id (tageid)
		// instead of search, invite and level, and the option list comes from data.stage.tageid.
		// Stage entries are still stored as LevelEntity with id and title.
		String url = URI.getRequestUrl(URI.Address.GETSELLLIST);
		RequestParams params = new RequestParams();
		LogUtils.d("机会请求参数uid="+uid+"coid="+coid+"view="+view+"select_flg="+select_flg+"tageid="+tageid+"time_type="+time_type+"start="+start+"end="+end+"page="+ page + ""+"num="+num+"name="+name );
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", coid);
		params.addQueryStringParameter("view", view);
		params.addQueryStringParameter("select_flg", select_flg);
		params.addQueryStringParameter("tageid", tageid);
		params.addQueryStringParameter("time_type", time_type);
		params.addQueryStringParameter("start", start);
		params.addQueryStringParameter("end", end);
		// page becomes text here, the same as in getCustomList.
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("num", num);
		params.addQueryStringParameter("name", name);
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("机会=="+responseInfo.result);
				if (fragment != null) {
					fragment.freshComplete();
				}
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject dataJs = jsonObject.getJSONObject("data");
						List<CrmCustomerEntity> list = new ArrayList<CrmCustomerEntity>();
						JSONArray listJa = dataJs.getJSONArray("list");
						int search_flag =dataJs.getInt("search_flg");
						for (int i=0;i<listJa.length();i++){
							JSONObject customerJs = listJa.getJSONObject(i);
							CrmCustomerEntity entity = GsonUtils.jsonTobean(customerJs.toString(),CrmCustomerEntity.class);
							list.add(entity);
						}
						// data.stage.tageid plays the role that data.level.level plays for
						// customers; if either key is absent the fragment gets
						// setAccessLookLevel(false).
						if (dataJs.has("stage")){
							JSONObject levelJa= dataJs.getJSONObject("stage");
							if(levelJa.has("tageid")){
								JSONArray levelJs = levelJa.getJSONArray("tageid");
								ArrayList<LevelEntity> arrayList = new ArrayList<LevelEntity>();
								for (int i=0;i<levelJs.length();i++){
									JSONObject js = levelJs.getJSONObject(i);
									LevelEntity levelEntity = new LevelEntity();
									levelEntity.setId(js.getInt("id"));
									levelEntity.setTitle(js.getString("title"));
									arrayList.add(levelEntity);
								}
								if (fragment!=null){
									fragment.setLevelEntities(arrayList);
									fragment.setSearchFlag(search_flag);
									fragment.setAccessLookLevel(true);
								}
							}else if (fragment!=null){
								fragment.setAccessLookLevel(false);
							}
						}else if (fragment!=null){
							fragment.setAccessLookLevel(false);
						}
						// callBack is told before the fragment's list is updated, the reverse of
						// getCustomList.
						if (callBack!=null) callBack.requestResult(responseInfo.result, listJa);
						if (fragment!=null){
							fragment.updateList(list, page);
						}
					}else {
						String msg = jsonObject.getString("msg");
						// On a non-zero code callBack is called before the toast, so it still runs
						// even if msg is missing and the catch calls it a second time.
						if (callBack!=null) callBack.requestResult(responseInfo.result,null);
						UIUtil.toastByText(msg,Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callBack!=null) callBack.requestResult(responseInfo.result,null);
					UIUtil.toastById(R.string.loadfail, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (fragment != null) {
					fragment.freshComplete();
				}
				if (callBack!=null) callBack.requestResult(null,null);
				UIUtil.toastById(R.string.loadfail, Toast.LENGTH_SHORT);
			}
		});
		return handler;
	}

	/**
	 * 合同
	 */
	public HttpHandler<String> getContractList(String uid, String coid, String view, String time_type
			, String start, String end, int page, String num, String name, final CrmBaseFragment fragment, final CrmRequestResultCallBack callBack) {
		// Loads a page of contracts. There is no search_flg handling, and setAccessLookLevel is
		// never called here.
		String url = URI.getRequestUrl(URI.Address.GETCONTRACTLIST);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", coid);
		params.addQueryStringParameter("view", view);
		params.addQueryStringParameter("time_type", time_type);
		// select_flg is fixed to "1" instead of being taken from the caller.
		params.addQueryStringParameter("select_flg", "1");
		params.addQueryStringParameter("start", start);
		params.addQueryStringParameter("end", end);
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("num", num);
		params.addQueryStringParameter("name", name);
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("合同=="+responseInfo.result);
				if (fragment != null) {
					fragment.freshComplete();
				}
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject dataJs = jsonObject.getJSONObject("data");
						List<CrmCustomerEntity> list = new ArrayList<CrmCustomerEntity>();
						JSONArray listJa = dataJs.getJSONArray("list");
						for (int i=0;i<listJa.length();i++){
							JSONObject customerJs = listJa.getJSONObject(i);
							CrmCustomerEntity entity = GsonUtils.jsonTobean(customerJs.toString(),CrmCustomerEntity.class);
							list.add(entity);
						}
						// Levels are read whenever data.level exists and is not JSON null.
						// data.level.level must then exist, or getJSONArray throws and the whole
						// reply becomes a load failure.
						if (!dataJs.isNull("level")){
							JSONObject levelJa= dataJs.getJSONObject("level");
							JSONArray levelJs = levelJa.getJSONArray("level");
							ArrayList<LevelEntity> arrayList = new ArrayList<LevelEntity>();
							for (int i=0;i<levelJs.length();i++){
								JSONObject js = levelJs.getJSONObject(i);
								LevelEntity levelEntity = new LevelEntity();
								levelEntity.setId(js.getInt("id"));
								levelEntity.setTitle(js.getString("title"));
								arrayList.add(levelEntity);
							}
							if (fragment!=null){
								fragment.setLevelEntities(arrayList);
							}
						}
						if (fragment!=null){
							fragment.updateList(list, page);
						}
						// The callback runs after the fragment update and, on success, receives
						// the same list array the fragment was built from.
						if (callBack!=null) callBack.requestResult(responseInfo.result,listJa);
					}else {
						UIUtil.toastByText(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
						if (callBack!=null) callBack.requestResult(responseInfo.result, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastById(R.string.loadfail, Toast.LENGTH_SHORT);
					if (callBack!=null) callBack.requestResult(responseInfo.result, null);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (fragment != null) {
					fragment.freshComplete();
				}
				if (callBack!=null) callBack.requestResult(null,null);
				UIUtil.toastById(R.string.loadfail, Toast.LENGTH_SHORT);
			}
		});
		return handler;
	}

	/**
	 * 设置机会阶段
	 */
	public HttpHandler<String> setSellStage(String uid, long coid, int tageid, int id, final CrmRequestCallBack callBack) {
		// Sets stage tageid on the opportunity id. As in setCustomLevel, the raw reply goes to
		// callBack and a network failure only toasts without calling it.
		String url = URI.getRequestUrl(URI.Address.SETSELLSTAGE);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", String.valueOf(coid));
		params.addQueryStringParameter("tageid", String.valueOf(tageid));
		params.addQueryStringParameter("id", String.valueOf(id));
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				callBack.requestResult(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtil.toastById(R.string.loadfail, Toast.LENGTH_SHORT);
			}
		});
		return handler;
	}
	/**
	 * 获取邀约列表，view为5时显示查询进度框
	 */
	public HttpHandler<String> getInviteList(String uid, String coid, final String view, String times,long branchid, final CrmInviteDateActivity activity, final boolean first){
		// Loads invitations for a period. view must be non-null because equals is called on it.
		// "5" opens the shared progress dialog, which both callbacks dismiss. "1" parses
		// InviteDateEntity items for setInviteList with first; any other view parses
		// OthersInviteDateEntity items for setOtherInviteList without first. Both branches need
		// data.days_list, an array of ints passed to setDaysList with the requested times.
		if (view.equals("5")){
			dialog = UIUtil.createProgressDialogByText(activity,"正在查询");
		}
		String url = URI.getRequestUrl(URI.Address.GETINVITELIST);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid",uid);
		params.addQueryStringParameter("coid",coid);
		params.addQueryStringParameter("view",view);
		params.addQueryStringParameter("times",times);
		// branchid is a long written into the query as text, e.g. 7 becomes "7".
		params.addQueryStringParameter("branchid",""+branchid);
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (view.equals("5")){
					// dismiss goes through the shared field, so it closes whichever dialog was
					// stored last.
					dialog.dismiss();
				}
				LogUtils.d("GETCONTRACTLIST===="+responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					if (code==0){
						JSONObject dataJs = jsonObject.getJSONObject("data");
						// Only the exact string "1" takes this branch; "5" and every other value
						// use the others branch.
						if (view.equals("1")){
							List<InviteDateEntity> list = new ArrayList<InviteDateEntity>();
							JSONArray listJa = dataJs.getJSONArray("list");
							for (int i=0;i<listJa.length();i++){
								InviteDateEntity entity = new InviteDateEntity();
								// The new instance only supplies its class to fromJsonToJava; the
								// returned object replaces it.
								entity = (InviteDateEntity) StringUtils.fromJsonToJava(listJa.getJSONObject(i),entity.getClass());
								list.add(entity);
							}
							// days_list must exist even when list is empty; a missing key or a
							// non-int element throws into the catch and calls loadFailed.
							JSONArray daysJa = dataJs.getJSONArray("days_list");
							int len = daysJa.length();
							ArrayList<Integer> daysList = new ArrayList<Integer>();
							for (int i=0;i<len;i++){
								int day = daysJa.getInt(i);
								daysList.add(day);
							}
							activity.setInviteList(list,first);
							activity.setDaysList(daysList,times);
						}else {
							// view "5" lands here as well, so the dialog-backed query fills the
							// others list.
							List<OthersInviteDateEntity> list = new ArrayList<OthersInviteDateEntity>();
							JSONArray listJa = dataJs.getJSONArray("list");
							for (int i=0;i<listJa.length();i++){
								OthersInviteDateEntity entity = new OthersInviteDateEntity();
								entity = (OthersInviteDateEntity) StringUtils.fromJsonToJava(listJa.getJSONObject(i),entity.getClass());
								list.add(entity);
							}
							JSONArray daysJa = dataJs.getJSONArray("days_list");
							int len = daysJa.length();
							ArrayList<Integer> daysList = new ArrayList<Integer>();
							for (int i=0;i<len;i++){
								int day = daysJa.getInt(i);
								daysList.add(day);
							}
							activity.setOtherInviteList(list);
							activity.setDaysList(daysList, times);
						}
					}else {
						// A non-zero code calls loadFailed without showing the server msg.
						activity.loadFailed();
					}
				} catch (Exception e) {
					e.printStackTrace();
					activity.loadFailed();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (view.equals("5")){
					dialog.dismiss();
				}
				activity.loadFailed();
			}
		});
		return handler;
	}
	/**
	 * 获取员工的邀约列表
	 */
	public HttpHandler<String> getInviteList(String uid, String coid, final String view, String times,long branchid, final CrmInviteDateStaffActivity activity, final boolean first){
		// Overload for the staff screen. It opens no progress dialog and parses the items as
		// InviteDateEntity whatever view is.
		String url = URI.getRequestUrl(URI.Address.GETINVITELIST);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid",uid);
		params.addQueryStringParameter("coid",coid);
		params.addQueryStringParameter("view",view);
		params.addQueryStringParameter("times",times);
		params.addQueryStringParameter("branchid",""+branchid);
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("GETCONTRACTLIST===="+responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					if (code==0){
						JSONObject dataJs = jsonObject.getJSONObject("data");
							List<InviteDateEntity> list = new ArrayList<InviteDateEntity>();
							JSONArray listJa = dataJs.getJSONArray("list");
							for (int i=0;i<listJa.length();i++){
								InviteDateEntity entity = new InviteDateEntity();
								entity = (InviteDateEntity) StringUtils.fromJsonToJava(listJa.getJSONObject(i),entity.getClass());
								list.add(entity);
							}
							JSONArray daysJa = dataJs.getJSONArray("days_list");
							int len = daysJa.length();
							ArrayList<Integer> daysList = new ArrayList<Integer>();
							for (int i=0;i<len;i++){
								int day = daysJa.getInt(i);
								daysList.add(day);
							}
							// The staff screen takes InviteDateEntity items through
							// setOtherInviteList, followed by the day numbers for times.
							activity.setOtherInviteList(list);
							activity.setDaysList(daysList, times);
					}else {
						activity.loadFailed();
					}
				} catch (Exception e) {
					e.printStackTrace();
					activity.loadFailed();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				activity.loadFailed();
			}
		});
		return handler;
	}

	/**
	 * 上传图片、视频、录音
	 */
	public void uploadFile(final int position, final int count, final List<QueueValueEntity> queueValueEntities, final FinalDb db, final QueueService service) {
		// Uploads the queue entry at position, then recurses with position + 1 until count is
		// reached, after which service.Http() resumes the queue. count must not exceed the list
		// size, or get throws on the last step.
		final QueueValueEntity queueValueEntity = queueValueEntities.get(position);
		String data = queueValueEntity.getLocalFile();
		File tempFile = null;
		String deletePath = null;
		File uploadFile=null;
		// Only type 1 entries look for a compressed sibling; other types and GIFs upload the
		// original path.
		if (queueValueEntity.getType() == 1) {
			// For data = "/sdcard/a/pic.jpg" the candidate is "/sdcard/a/pic_temp.jpg". A path
			// with no dot makes lastIndexOf return -1 and substring throw.
			if (!data.endsWith(".gif")) {
				// 存在压缩后的临时文件时优先上传临时文件
				tempFile = new File(data.substring(0, data.lastIndexOf(".")) + "_temp" + data.substring(data.lastIndexOf("."), data.length()));
				if(tempFile.isFile()){
					uploadFile=tempFile;
				}else{
					// Without the temp file the original is uploaded.
					uploadFile = new File(data);
				}
			} else{
				uploadFile = new File(data);
			}
		}else{
			uploadFile = new File(data);
		}
		// deletePath is set whenever a temp name was built, even if that file does not exist and
		// the original was sent; the later delete checks exists() first.
		if (tempFile != null) {
			deletePath = tempFile.getPath();
		}
		// 如果文件大于6M或不是文件 则跳过
		if (uploadFile.length() > 6 * 1024 * 1024 || !uploadFile.isFile()) {
			// The skipped entry's row is deleted and the chain goes on, so one oversized or
			// missing file does not stop the rest. The limit is 6 * 1024 * 1024 = 6291456 bytes,
			// and a missing file (length 0) fails the isFile test.
			db.delete(queueValueEntity);
			if (position + 1 < count) {
				uploadFile(position + 1, count, queueValueEntities, db, service);
			} else {
				// Reaching the end of the list after a skip still hands control back to the queue.
				service.Http();
			}
			return;
		}
		// The delete path is copied into a final local so the listener can read it.
		final String s = deletePath;
		UrlConnectionUtil.uploadFile(uploadFile.getPath(), new FileUploadListener() {
			@Override
			public void onLoading(long current, long total) {
			}

			@Override
			public void onSuccess(String rpath) {
				try {

					// An empty rpath or the literal text "null" counts as no server path: the
					// entry is left unchanged and the queue resumes without uploading the
					// remaining entries in this pass.
					if (StringUtils.isNotEmpty(rpath)&&!rpath.equals("null")) {
						// State 1 together with netFile marks the entry as uploaded; setInvite and
						// setVisit only use entries whose netFile is set.
						queueValueEntity.setFileState(1);
						queueValueEntity.setNetFile(rpath);
						db.update(queueValueEntity);
						// The next upload starts before the temp file is removed. The temp copy is
						// deleted only after a confirmed upload, so a failed upload keeps it for
						// the next attempt.
						if (position + 1 < count) {
							uploadFile(position + 1, count, queueValueEntities, db, service);
						} else {
							service.Http();
						}
						if (StringUtils.isNotEmpty(s)) {
							File file = new File(s);
							if (file.exists()) {
								file.delete();
							}
						}
					}else{
						service.Http();
					}

				} catch (Exception e) {
					// Any exception while recording the result stops the chain and returns control
					// to the queue.
					service.Http();
				}
			}

			@Override
			public void onFailure(String error) {
				// With failCount 0 to 3 the count is raised and saved. An entry therefore fails up
				// to five times, and its row is deleted on the fifth failure, when the count is
				// already 4. Either way the remaining entries wait for the queue.
				if(queueValueEntity.getFailCount()<=3){
					queueValueEntity.setFailCount(queueValueEntity.getFailCount()+1);
					db.update(queueValueEntity);
				}else{
					db.delete(queueValueEntity);
				}
				service.Http();
			}
		});
	}

	/**
	 * 添加邀约
	 */
	public HttpHandler<String> setInvite(final QueueEntity entity, final List<QueueValueEntity> list, final FinalDb db, final QueueService service) {
		// Builds a POST form from a queued invitation. Type 0 rows become plain fields under their
		// key. File rows of type 1 to 3 that have both a net and a local path contribute only when
		// their key is "voices". On any HTTP success the queue entry and its value rows are
		// deleted, whatever code the server returns. On HTTP failure they are kept and the queue
		// moves on.
		String url = URI.getRequestUrl(URI.Address.SETINVITE);
		RequestParams params = new RequestParams();
		// The POST variant of the common parameters is used so the shared fields go into the form
		// body.
		ParamCommon.getInstance().setCommonParamPost(params);
		StringBuffer sb = new StringBuffer();
		for (QueueValueEntity queueValueEntity : list) {
			if (queueValueEntity.getType() == 0) {
				params.addBodyParameter(queueValueEntity.getKey(), queueValueEntity.getValue());
			} else if (queueValueEntity.getType() == 1 || queueValueEntity.getType() == 2 || queueValueEntity.getType() == 3) {
				String netFile = queueValueEntity.getNetFile();
				String localFile = queueValueEntity.getLocalFile();
				if (StringUtils.isNotEmpty(netFile) && StringUtils.isNotEmpty(localFile)) {
					try {
						String key = queueValueEntity.getKey();
						if ("voices".equals(key)) {
							// Each voices row appends its server path to sb and then adds the
							// voices field with the buffer's current contents.
							sb.append(netFile);
							params.addBodyParameter("voices", sb.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		LogUtils.d("voices---------"+sb.toString());
		// dataType goes in the body here, matching the POST method, where the GET methods put it
		// in the query.
		params.addBodyParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					// Rows are deleted before the reply is parsed, so a malformed body still
					// removes the entry from the queue.
					db.delete(entity);
					// Value rows are linked to their entry by qid equal to the entry id.
					db.deleteByWhere(QueueValueEntity.class, "qid=" + entity.getId());
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// optInt and optString give 0 and "" instead of throwing when the keys are
					// missing; a non-zero code is only logged.
					int code =jsonObject.optInt("code");
					String msg=jsonObject.optString("msg");
					if(code!=0) {
						LogUtils.d("msg======>>"+code+":"+msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				service.Http();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 404 and 500 are only logged. Every failure, those included, leaves the rows in
				// the database and calls service.Http().
				if (error.getExceptionCode() == 404 || error.getExceptionCode() == 500) {
					LogUtils.d("setInvite:msg=--------->>" + error.getExceptionCode() + ":" + msg);
				}
				service.Http();
			}
		});
		return handler;

	}

	/**
	 * Looks up a contact by cid. The raw reply goes to callBack, and a network failure only shows
	 * a toast.
	 */
	public HttpHandler<String> getTouchIdName(String uid, long coid, String cid, String customerName, final CrmRequestCallBack callBack) {
		String url = URI.getRequestUrl(URI.Address.GETTOUCHIDNAME);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", String.valueOf(coid));
		params.addQueryStringParameter("cid", cid);
		params.addQueryStringParameter("name", null);
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				callBack.requestResult(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtil.toastById(R.string.loadfail, Toast.LENGTH_SHORT);
			}
		});
		return handler;
	}

	/**
	 * 获取本企业团队的uid
	 */
	public HttpHandler<String> getTeamUid(long coid, final CrmRequestCallBack callBack){
		// Unlike setCustomLevel, a failure here also calls callBack, with null, so callers must
		// handle a null result.
		String url = URI.getRequestUrl(URI.Address.GETTEAMUID);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("coid", String.valueOf(coid));
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				callBack.requestResult(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.requestResult(null);
				UIUtil.toastById(R.string.loadfail, Toast.LENGTH_SHORT);
			}
		});
		return handler;
	}

	/**
	 * 添加拜访记录
	 */
	public HttpHandler<String> setVisit(final QueueEntity entity, final List<QueueValueEntity> list, final FinalDb db, final QueueService service) {
		// Same queue submission as setInvite but for visit records. Photo rows are collected in
		// their own buffer besides voices, and no dataType field is added. Deletion on success and
		// the resume of the queue on failure match setInvite.
		String url = URI.getRequestUrl(URI.Address.SETVISIT);
		final RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParamPost(params);
		StringBuffer sb = new StringBuffer();
		StringBuffer sbPic = new StringBuffer();
		for (QueueValueEntity queueValueEntity : list) {
			if (queueValueEntity.getType() == 0) {
				params.addBodyParameter(queueValueEntity.getKey(), queueValueEntity.getValue());
			} else if (queueValueEntity.getType() == 1 || queueValueEntity.getType() == 2 || queueValueEntity.getType() == 3) {
				String netFile = queueValueEntity.getNetFile();
				String localFile = queueValueEntity.getLocalFile();
				if (StringUtils.isNotEmpty(netFile) && StringUtils.isNotEmpty(localFile)) {
					try {
						String key = queueValueEntity.getKey();
						if ("voices".equals(key)) {
							sb.append(netFile);
							LogUtils.d("拜访语音===="+sb.toString());
							params.addBodyParameter("voices", sb.toString());
						}
						if ("photo".equals(key)) {
							sbPic.append(netFile);
							LogUtils.d("拜访图片==="+sbPic.toString());
							// The photo field is added again with the buffer's current contents
							// after each photo row, the same way as voices.
							params.addBodyParameter("photo", sbPic.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					db.delete(entity);
					db.deleteByWhere(QueueValueEntity.class, "qid=" + entity.getId());
					// Parsing only checks that the body is JSON; the code it reads does not change
					// what happens next.
					new JSONObject(responseInfo.result).optInt("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The queue resumes whether the parse succeeded or not.
				service.Http();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (error.getExceptionCode() == 404 || error.getExceptionCode() == 500) {
					LogUtils.d("setVisit:msg=--------->>" + error.getExceptionCode() + ":" + msg);
				}
				service.Http();
			}
		});
		return handler;
	}

	/**
	 * Fetches messages for a view and time. The raw reply goes to callBack, and a failure passes
	 * an empty string rather than null before the toast.
	 */
	public HttpHandler<String> getMsgList(String uid, long coid, String view,String times, final CrmRequestCallBack callBack){
		String url = URI.getRequestUrl(URI.Address.GETMSGLIST);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid",uid);
		params.addQueryStringParameter("coid",String.valueOf(coid));
		params.addQueryStringParameter("view",view);
		params.addQueryStringParameter("times",times);
		params.addQueryStringParameter("dataType","json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				callBack.requestResult(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.requestResult("");
				UIUtil.toastById(R.string.loadfail, Toast.LENGTH_SHORT);
			}
		});
		return handler;
	}
	/**
	 * 获取拜访记录列表
	 */
	public HttpHandler<String> getVisitList(String uid, String coid, final long times, final int view, final CrmVisitRecordActivity activity, final boolean first){
		// view 2 opens the shared progress dialog, which both callbacks dismiss. view 0 parses
		// VisitRecordEntity items for setMyVisitRecordList with first; any other view, 2 included,
		// parses OthersInviteDateEntity items for setOthersVisitRecordList. times is a long sent
		// as text and handed back to setDaysList.
		if (view==2){
			dialog = UIUtil.createProgressDialogByText(activity,"正在查询");
		}
		String url = URI.getRequestUrl(URI.Address.GETVISITLIST);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", coid);
		params.addQueryStringParameter("times", times+"");
		params.addQueryStringParameter("view", view+"");
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (view==2){
					dialog.dismiss();
				}
				LogUtils.d("getVisitList===="+responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					int code = obj.getInt("code");
					if (code==0){
						JSONObject dataJo = obj.getJSONObject("data");
						// list and days_list are both required in data; if either is missing, the
						// reply becomes a load failure.
						JSONArray listJa = dataJo.getJSONArray("list");
						if (view==0){
							List<VisitRecordEntity> list = new ArrayList<VisitRecordEntity>();
							for (int i=0;i<listJa.length();i++){
								JSONObject visitJo = listJa.getJSONObject(i);
								VisitRecordEntity entity = new VisitRecordEntity();
								entity = (VisitRecordEntity) StringUtils.fromJsonToJava(visitJo,entity.getClass());
								list.add(entity);
							}
							JSONArray daysJa = dataJo.getJSONArray("days_list");
							int len = daysJa.length();
							ArrayList<Integer> daysList = new ArrayList<Integer>();
							for (int i=0;i<len;i++){
								int day = daysJa.getInt(i);
								daysList.add(day);
							}
							activity.setMyVisitRecordList(list, first);
							// The requested times is passed back with the day numbers.
							activity.setDaysList(daysList, times);
						}else {
							List<OthersInviteDateEntity> list = new ArrayList<OthersInviteDateEntity>();
							for (int i=0;i<listJa.length();i++){
								OthersInviteDateEntity entity = new OthersInviteDateEntity();
								entity = (OthersInviteDateEntity) StringUtils.fromJsonToJava(listJa.getJSONObject(i),entity.getClass());
								list.add(entity);
							}
							JSONArray daysJa = dataJo.getJSONArray("days_list");
							int len = daysJa.length();
							ArrayList<Integer> daysList = new ArrayList<Integer>();
							for (int i=0;i<len;i++){
								int day = daysJa.getInt(i);
								daysList.add(day);
							}
							activity.setOthersVisitRecordList(list);
							activity.setDaysList(daysList, times);
						}
					}else{
						activity.loadFailed();
					}
				} catch (Exception e) {
					e.printStackTrace();
					activity.loadFailed();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (view==2){
					dialog.dismiss();
				}
				activity.loadFailed();
			}
		});
		return handler;
	}
	/**
	 * 获取拜访记录列表
	 */
	public HttpHandler<String> getVisitList(String uid, String coid, final long times, final int view, final CrmVisitRecordStaffActivity activity){
		// Staff overload: it opens no dialog and parses every view as VisitRecordEntity for
		// setVisitRecordList.
		String url = URI.getRequestUrl(URI.Address.GETVISITLIST);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("coid", coid);
		params.addQueryStringParameter("times", times+"");
		params.addQueryStringParameter("view", view+"");
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("getVisitList===="+responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					int code = obj.getInt("code");
					if (code==0){
						JSONObject dataJo = obj.getJSONObject("data");
						JSONArray listJa = dataJo.getJSONArray("list");

							List<VisitRecordEntity> list = new ArrayList<VisitRecordEntity>();
							for (int i=0;i<listJa.length();i++){
								JSONObject visitJo = listJa.getJSONObject(i);
								VisitRecordEntity entity = new VisitRecordEntity();
								entity = (VisitRecordEntity) StringUtils.fromJsonToJava(visitJo,entity.getClass());
								list.add(entity);
							}
							JSONArray daysJa = dataJo.getJSONArray("days_list");
							int len = daysJa.length();
							ArrayList<Integer> daysList = new ArrayList<Integer>();
							for (int i=0;i<len;i++){
								int day = daysJa.getInt(i);
								daysList.add(day);
							}
							activity.setVisitRecordList(list);
							activity.setDaysList(daysList, times);
					}else{
						activity.loadFailed();
					}
				} catch (Exception e) {
					e.printStackTrace();
					activity.loadFailed();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				activity.loadFailed();
			}
		});
		return handler;
	}

	public HttpHandler<String> delVisit(String uid, String coid,String id,final int position, final Activity activity){
		// The dialog is a local variable, not the shared field, so concurrent list queries cannot
		// replace it.
		final AlertDialog dialog = UIUtil.createProgressDialogByText(activity,"正在删除");
		String url = URI.getRequestUrl(URI.Address.DELVISIT);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid",uid);
		params.addQueryStringParameter("coid",coid);
		params.addQueryStringParameter("id",id+"");
		params.addQueryStringParameter("dataType","json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("delVisit===="+responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					int code = obj.getInt("code");
					if (code==0){
						// On code 0 the row at position is removed from whichever visit screen
						// made the call; an activity of any other type gets no update. position is
						// the list index the caller had when it sent the request.
						if (activity instanceof CrmVisitRecordActivity){
							((CrmVisitRecordActivity)activity).removeRecord(position);
						}else if(activity instanceof CrmVisitRecordStaffActivity){
							((CrmVisitRecordStaffActivity)activity).removeRecord(position);
						}
					}else{
						UIUtil.toastByText("删除记录失败",Toast.LENGTH_SHORT);
					}
					// The dialog is closed on every path. If removeRecord throws, the catch shows
					// the failure toast and still dismisses it.
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastByText("删除记录失败",Toast.LENGTH_SHORT);
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure shows a network-error toast instead of the delete-failed
				// message.
				UIUtil.toastByText("网络异常，请稍后尝试",Toast.LENGTH_SHORT);
				dialog.dismiss();
			}
		});
		return handler;
	}
	/**
	 * Same as delVisit but for invitations, with its own local progress dialog.
	 */
	public HttpHandler<String> delInvite(String uid, String coid,String id,final int position, final Activity activity){
		final AlertDialog dialog = UIUtil.createProgressDialogByText(activity,"正在删除");
		String url = URI.getRequestUrl(URI.Address.DELINVITE);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid",uid);
		params.addQueryStringParameter("coid",coid);
		params.addQueryStringParameter("id",id+"");
		params.addQueryStringParameter("dataType","json");
		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("delInvite===="+responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					int code = obj.getInt("code");
					if (code==0){
						// Only the two invitation screens are updated; any other activity only
						// sees the dialog close.
						if (activity instanceof CrmInviteDateActivity){
							((CrmInviteDateActivity)activity).removeInviteDate(position);
						}else if(activity instanceof CrmInviteDateStaffActivity){
							((CrmInviteDateStaffActivity)activity).removeInviteDate(position);
						}
					}else{
						UIUtil.toastByText("删除邀约失败",Toast.LENGTH_SHORT);
					}
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastByText("删除邀约失败",Toast.LENGTH_SHORT);
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtil.toastByText("网络异常，请稍后尝试",Toast.LENGTH_SHORT);
				dialog.dismiss();
			}
		});
		return handler;
	}
	/**
	 * Callback for list requests. result is the raw body, or null when the request itself failed.
	 * list is data.list on success and null otherwise.
	 */
	public interface CrmRequestResultCallBack {
		void requestResult(String result, JSONArray list);
	}
	/**
	 * Callback for requests that hand back the raw body. What failures send differs per method:
	 * getTeamUid passes null, getMsgList passes an empty string, and setCustomLevel, setSellStage
	 * and getTouchIdName never call it on failure.
	 */
	public interface CrmRequestCallBack{
		void requestResult(String result);
	}
}
