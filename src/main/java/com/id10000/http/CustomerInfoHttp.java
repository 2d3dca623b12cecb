/*
 * Sends the HTTP requests for the customer screens and applies each JSON reply to the calling
 * activity. Those requests cover editing, regrouping and removing a buyer, paging chat history,
 * managing quick replies and setting the mobile reception state; buyer changes are also written to
 * the local FinalDb. Each public method builds RequestParams from the shared common fields plus
 * dataType=json, sends them with a new HttpUtils, and returns the HttpHandler so the request can
 * be cancelled. Chat history is parsed by GetRecordCustomerMsgResp; every other reply is read for
 * a code field, where 0 means success and any other value toasts the server's msg. The two
 * quick-reply lists load as a chain: the common list is requested only after the user list has
 * been delivered.
 */
package com.id10000.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.entity.CustomerEntity;
import com.id10000.db.entity.CustomerMsgEntity;
import com.id10000.db.entity.QuickEntity;
import com.id10000.db.sqlvalue.CustomerSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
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
import com.id10000.httpCallback.GetRecordCustomerMsgResp;
import com.id10000.ui.customer.CustomerActivity;
import com.id10000.ui.customer.CustomerInfoActivity;
import com.id10000.ui.customer.CustomerQuickActivity;
import com.id10000.ui.customer.CustomerQuickUpdateActivity;
import com.id10000.ui.customer.CustomerRemarkActivity;
import com.id10000.ui.customer.CustomerRoamingActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances carry no per-request fields, so calls are independent; everything a callback needs is
 * captured from the final parameters of the method that sent the request.
 */
public class CustomerInfoHttp {

    /**
     * Holds the shared instance that getInstance creates on first use. It is public and non-final,
     * so other code can also read or reassign it directly.
     */
    public static CustomerInfoHttp customerInfoHttp;
    /**
     * Creates the instance on the first call and returns that same object on later calls; the null
     * check is not synchronized.
     */
    public static CustomerInfoHttp getInstance() {
        if (customerInfoHttp == null){
            customerInfoHttp = new CustomerInfoHttp();
        }
        return customerInfoHttp;
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles every single quote so the value can sit inside a quoted SQL literal in the where
        // clauses below. For example, O'Neil becomes O''Neil and the clause reads
        // unique_id='O''Neil'. A null input returns null, and string concatenation then writes it
        // as the text null, giving unique_id='null'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 更新买家信息
     */
    public HttpHandler<String> setBuyerInfo(final String uid, final String unique_id,
                                            final String name, final String tel,
                                            final String remark,final FinalDb db,final CustomerRemarkActivity activity) {
        // The progress dialog is created before sending, and whichever callback runs dismisses it;
        // cancelling the dialog aborts the request through the listener registered after send.
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.editcustomer);
        String url = URI.getRequestUrl(URI.Address.SETBUYERINFO);
        RequestParams params = new RequestParams();
        // POST requests in this class take their common fields from setCommonParamPost and send
        // their own fields as body parameters. The GET requests use setCommonParam2 and
        // query-string parameters instead.
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("unique_id", unique_id);
        params.addBodyParameter("name", name);
        params.addBodyParameter("tel", tel);
        params.addBodyParameter("remark", remark);
        params.addBodyParameter("dataType","json");
        HttpUtils http = new HttpUtils();
        // send starts the request and returns the handler at once; the callback below runs later
        // with the server's reply.
        HttpHandler<String> handler = http.send(
                HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            // getInt throws JSONException when code is missing or cannot be read
                            // as an int, and that exception lands in the outer catch, which shows
                            // update_fail.
                            int code = jsonObject.getInt("code");
                            if (code == 0){ //成功
                                try {
                                    // Looks the buyer up by unique_id alone to decide between
                                    // updating and inserting. The escape keeps a quote inside the
                                    // id from closing the SQL literal early.
                                    List<CustomerEntity> list = db.findAllByWhere(CustomerEntity.class,
                                            "unique_id='"+escapeSql(unique_id)+"'");
                                    // A buyer already cached locally returns at least one row, so
                                    // the five-argument updateInfo SQL rewrites it. An empty list
                                    // means no local row exists, so a new entity is saved with
                                    // uid, unique_id, name, tel and remark.
                                    if (list.size() > 0){
                                        SqlInfo sqlInfo = new SqlInfo();
                                        sqlInfo.setSql(CustomerSql.getInstance().updateInfo(uid, unique_id, name, tel, remark));
                                        db.exeSqlInfo(sqlInfo);
                                    }else{
                                        CustomerEntity entity = new CustomerEntity();
                                        entity.setUnique_id(unique_id);
                                        entity.setUid(uid);
                                        entity.setName(name);
                                        entity.setTel(tel);
                                        entity.setRemark(remark);
                                        db.save(entity);
                                    }
                                } catch (Exception e) {
                                    // A database error is only printed. The screen still reports
                                    // success and finishes, because the server has already
                                    // accepted the change.
                                    e.printStackTrace();
                                }
                                // RESULT_OK is returned to the screen that started this one.
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                                UIUtil.toastById(activity, R.string.update_success, Toast.LENGTH_SHORT);

                            }else{
                                // For a non-zero code, the server's msg is shown as it stands and
                                // the screen stays open. If msg is missing, getString throws
                                // JSONException, which leads to the update_fail toast.
                                String msg = jsonObject.getString("msg");
                                UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);

                            }
                        } catch (JSONException e) {
                            UIUtil.toastById(activity, R.string.update_fail, Toast.LENGTH_SHORT);
                        }



                        // Both the success path and the JSON-error path reach this line, so the
                        // dialog closes either way. Only JSONException is caught above, so any
                        // other runtime exception skips this dismiss.
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The failure toast sits inside the null check, so it is shown only when
                        // the dialog is dismissed.
                        if (dialog != null){
                            dialog.dismiss();
                            UIUtil.toastById(activity, R.string.update_fail, Toast.LENGTH_SHORT);
                        }
                    }
                });
        // Registered after send because the listener needs the handler that send returns;
        // cancelling the dialog then cancels the request still in flight.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.cancel();
            }
        });
        // Returning the handler lets the caller cancel the request as well as the dialog.
        return handler;
    }

    /**
     * 更新买家分组
     */
    public HttpHandler<String> setBuyerInfoGroup(final String uid,
                                            final String unique_id,final String groupId,final FinalDb db,final CustomerInfoActivity activity) {
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.editcustomer);
        // Unlike setBuyerInfo, this request also sends uid, and the group id goes in the parameter
        // gid.
        String url = URI.getRequestUrl(URI.Address.SETBUYER);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("unique_id", unique_id);
        params.addBodyParameter("gid", groupId);
        params.addBodyParameter("dataType","json");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(
                HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            if (code == 0){ //成功
                                try {
                                    SqlInfo sqlInfo = new SqlInfo();
                                    // Runs the three-argument updateInfo statement directly,
                                    // without the lookup that setBuyerInfo makes first. A database
                                    // error is printed and the success toast still appears.
                                    sqlInfo.setSql(CustomerSql.getInstance().updateInfo(uid,unique_id,groupId));
                                    db.exeSqlInfo(sqlInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The activity stays open after a group change, whereas the edit
                                // and delete flows finish with RESULT_OK.
                                UIUtil.toastById(activity, R.string.update_success, Toast.LENGTH_SHORT);

                            }else{
                                String msg = jsonObject.getString("msg");
                                UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);

                            }
                        } catch (JSONException e) {
                            UIUtil.toastById(activity, R.string.update_fail, Toast.LENGTH_SHORT);
                        }



                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog != null){
                            dialog.dismiss();
                            UIUtil.toastById(activity, R.string.update_fail, Toast.LENGTH_SHORT);
                        }
                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.cancel();
            }
        });
        return handler;
    }

    /**
     * 删除买家信息
     */
    public HttpHandler<String> removeBuyer(final String uid,
                                                final String unique_id,final FinalDb db,final CustomerInfoActivity activity) {
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.deleteing);
        String url = URI.getRequestUrl(URI.Address.REMOVEBUYER);
        RequestParams params = new RequestParams();
        // Removal is sent as a GET, so the common fields come from setCommonParam2 and uid and
        // unique_id go on the query string.
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("unique_id", unique_id);
        params.addQueryStringParameter("dataType","json");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(
                HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            if (code == 0){ //成功
                                try {

                                    // Deletes cached buyer rows that match both uid and unique_id.
                                    // Both values are quote-escaped, so an id such as a'b is
                                    // matched as the SQL literal 'a''b'.
                                    db.deleteByWhere(CustomerEntity.class,"uid='"+escapeSql(uid)+"' and unique_id='"+escapeSql(unique_id)+"'");

                                    // Also deletes the stored messages for the same uid and
                                    // unique_id pair, so the local chat rows go with the buyer.
                                    db.deleteByWhere(CustomerMsgEntity.class,"uid='"+escapeSql(uid)+"' and unique_id='"+escapeSql(unique_id)+"'");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                UIUtil.toastById(activity, R.string.delete_success, Toast.LENGTH_SHORT);
                                // RESULT_OK tells the screen that started this one that the buyer
                                // was removed. It is set even if the local deletes above threw and
                                // were only printed.
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();

                            }else{
                                String msg = jsonObject.getString("msg");
                                UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);

                            }
                        } catch (JSONException e) {
                            UIUtil.toastById(activity, R.string.delete_fail, Toast.LENGTH_SHORT);
                        }



                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog != null){
                            dialog.dismiss();
                            UIUtil.toastById(activity, R.string.delete_fail, Toast.LENGTH_SHORT);
                        }
                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.cancel();
            }
        });
        return handler;
    }

    /**
     * 获取和客户聊天记录
     */
    public HttpHandler<String> getRecordMsg(final String uid,final String uniqueid,final int pageInt,
                                            final int numCount,
                                           String key,
                                           final FinalDb db,
                                           final CustomerRoamingActivity activity) {
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.progresscheckupdate);
        String url = URI.getRequestUrl(URI.Address.GETRECORDMSG);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("unique_id", uniqueid);
        // pageInt is sent as numBegin and numCount under its own name, both turned into text by
        // concatenation. For example, pageInt 20 with numCount 10 gives numBegin=20&numCount=10.
        // The same pageInt is also handed to the response parser.
        params.addQueryStringParameter("numBegin", pageInt+"");
        params.addQueryStringParameter("numCount", numCount+"");
        params.addQueryStringParameter("dataType","json");
        // When key is empty, the parameter is left off entirely rather than sent with an empty
        // value.
        if (StringUtils.isNotEmpty(key)){
            params.addQueryStringParameter("key", key);
        }
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(
                HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A new GetRecordCustomerMsgResp is built for each reply, with the
                        // activity and the requested pageInt, and it parses the result and updates
                        // the screen. A false return from httpCallBack produces the selectfail
                        // toast.
                        GetRecordCustomerMsgResp getRecordCustomerMsgResp = new GetRecordCustomerMsgResp(activity,pageInt);
                        if (!getRecordCustomerMsgResp.httpCallBack(responseInfo.result)){
                            UIUtil.toastById(activity, R.string.selectfail, Toast.LENGTH_SHORT);
                        }


                        // The dialog is dismissed after parsing, whether the parser reported
                        // success or not.
                        if (dialog != null){
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog != null){
                            dialog.dismiss();
                            UIUtil.toastById(activity, R.string.selectfail, Toast.LENGTH_SHORT);
                        }
                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.cancel();
            }
        });
        return handler;
    }

    /**
     * 获取所有快捷回复语
     */
    public HttpHandler<String> getAllUserReply(final String uid, final String coid, final CustomerQuickActivity activity) {
        // No progress dialog is shown for this request. On failure the activity's cancel() is
        // called and refresh_fail is toasted, and the returned handler is the only way to abort
        // the request.
        String url = URI.getRequestUrl(URI.Address.GETALLUSERREPLY);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("dataType","json");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(
                HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            if (code == 0){ //成功
                                List<QuickEntity> list = new ArrayList<QuickEntity>();
                                // An item that fails to parse, or a missing data field, ends the
                                // loop and is reported as a refresh failure; no partial list is
                                // delivered.
                                try {
                                    JSONArray dataJs = jsonObject.getJSONArray("data");
                                    JSONObject jo2;
                                    for (int i = 0; i < dataJs.length(); i++) {
                                        jo2 = (JSONObject) dataJs.get(i);
                                        QuickEntity quickEntityHttp = new QuickEntity();
                                        // fromJsonToJava maps each data object onto a QuickEntity.
                                        // The new instance passed in is used only to supply its
                                        // class.
                                        QuickEntity quickEntity = (QuickEntity) StringUtils.fromJsonToJava(jo2, quickEntityHttp
                                                .getClass());
                                        // Type 0 tags entries from this list, and kid copies the
                                        // numeric id as text, so id 42 gives kid "42". The common
                                        // list below gets type 1 and leaves kid as parsed.
                                        quickEntity.setType(0);
                                        quickEntity.setKid(quickEntity.getId() + "");
                                        list.add(quickEntity);
                                    }
                                } catch (Exception e) {
                                    throw e;
                                }
                                // The user list is delivered first under tag 0, and only then is
                                // the common list requested. In this chain, setList(...,1)
                                // therefore always follows setList(...,0), and it never runs when
                                // this step fails.
                                activity.setList(list,0);
                                getAllCommonReply(coid,activity);

                            }else{
                                String msg = jsonObject.getString("msg");
                                // A non-zero code only toasts msg; cancel() is not called on this
                                // branch, so the activity's loading state is left as it was.
                                UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            // Catches any exception, including the rethrown parse errors and
                            // non-JSON failures, then ends the loading state through cancel() and
                            // shows refresh_fail.
                            activity.cancel();
                            UIUtil.toastById(activity, R.string.refresh_fail, Toast.LENGTH_SHORT);
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        activity.cancel();
                        UIUtil.toastById(activity, R.string.refresh_fail, Toast.LENGTH_SHORT);

                    }
                });
        return handler;
    }

    /**
     * 获取所有快捷回复语
     */
    public HttpHandler<String> getAllCommonReply(final String coid, final CustomerQuickActivity activity) {
        String url = URI.getRequestUrl(URI.Address.GETALLCOMMONREPLY);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("coid", coid);
        params.addQueryStringParameter("dataType","json");
        HttpUtils http = new HttpUtils();
        // 1000*60 is 60,000 ms. This HttpUtils is set to keep a cached response to this GET for
        // one minute, so a repeat load of the same address within that time may be answered from
        // the cache.
        http.configCurrentHttpCacheExpiry(1000*60);
        HttpHandler<String> handler = http.send(
                HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            if (code == 0){ //成功
                                List<QuickEntity> list = new ArrayList<QuickEntity>();
                                try {
                                    JSONArray dataJs = jsonObject.getJSONArray("data");
                                    JSONObject jo2;
                                    for (int i = 0; i < dataJs.length(); i++) {
                                        jo2 = (JSONObject) dataJs.get(i);
                                        QuickEntity quickEntityHttp = new QuickEntity();
                                        QuickEntity quickEntity = (QuickEntity) StringUtils.fromJsonToJava(jo2, quickEntityHttp
                                                .getClass());
                                        // Type 1 tags the common entries so the activity can tell
                                        // them apart from the type 0 list.
                                        quickEntity.setType(1);
                                        list.add(quickEntity);
                                    }
                                } catch (Exception e) {
                                    throw e;
                                }
                                // This completes the chain started in getAllUserReply: the
                                // activity receives the common list under tag 1. The code-0 branch
                                // here does not call cancel().
                                activity.setList(list,1);

                            }else{
                                String msg = jsonObject.getString("msg");
                                UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            // Parse failures and failed requests both call cancel() and toast
                            // refresh_fail, the same handling as the user-reply request.
                            activity.cancel();
                            UIUtil.toastById(activity, R.string.refresh_fail, Toast.LENGTH_SHORT);
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        activity.cancel();
                        UIUtil.toastById(activity, R.string.refresh_fail, Toast.LENGTH_SHORT);

                    }
                });
        return handler;
    }

    /**
     * 添加快捷回复
     */
    public HttpHandler<String> setUserReply(final String uid
            ,final String id, final String words
                                            ,final CustomerQuickUpdateActivity activity) {
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.quick_addting);
        String url = URI.getRequestUrl(URI.Address.SETUSERREPLY);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", uid);
        // Adding and editing post the same uid, id and words fields to the same SETUSERREPLY
        // address. The caller's id value is what separates the two cases on the server.
        params.addBodyParameter("id", id);
        params.addBodyParameter("words", words);
        params.addBodyParameter("dataType","json");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(
                HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            if (code == 0){ //成功
                                // On success the editor sets RESULT_OK and finishes before the
                                // toast, which still uses that activity as its context.
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                                UIUtil.toastById(activity, R.string.add_success, Toast.LENGTH_SHORT);

                            }else{
                                String msg = jsonObject.getString("msg");
                                UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);

                            }
                        } catch (Exception e) {
                            // Any exception, not only a JSON error, shows addfail; the dialog is
                            // still dismissed below.
                            UIUtil.toastById(activity, R.string.addfail, Toast.LENGTH_SHORT);
                        }


                        if (dialog != null){
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog != null){
                            dialog.dismiss();
                            UIUtil.toastById(activity, R.string.addfail, Toast.LENGTH_SHORT);
                        }
                    }
                });
        return handler;
    }

    /**
     * 修改快捷回复
     */
    public HttpHandler<String> setUserReplyUpdate(final String uid
            ,final String id, final String words
                                                  ,final CustomerQuickUpdateActivity activity) {
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.quick_updateting);
        // Same address and fields as setUserReply. This variant changes only the progress text and
        // uses the update_success and update_fail toasts.
        String url = URI.getRequestUrl(URI.Address.SETUSERREPLY);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("id", id);
        params.addBodyParameter("words", words);
        params.addBodyParameter("dataType","json");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(
                HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            if (code == 0){ //成功
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                                UIUtil.toastById(activity, R.string.update_success, Toast.LENGTH_SHORT);

                            }else{
                                String msg = jsonObject.getString("msg");
                                UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);

                            }
                        } catch (Exception e) {
                            UIUtil.toastById(activity, R.string.update_fail, Toast.LENGTH_SHORT);
                        }


                        if (dialog != null){
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog != null){
                            dialog.dismiss();
                            UIUtil.toastById(activity, R.string.update_fail, Toast.LENGTH_SHORT);
                        }
                    }
                });
        return handler;
    }

    /**
     * 删除快捷回复
     */
    public HttpHandler<String> removeUserReply(final String uid
            ,final String id, final CustomerQuickActivity activity) {
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.quick_deleteting);
        String url = URI.getRequestUrl(URI.Address.REMOVEUSERREPLY);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        // The single id is sent under the parameter name ids.
        params.addQueryStringParameter("ids", id);
        params.addQueryStringParameter("dataType","json");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(
                HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            if (code == 0){ //成功
                                UIUtil.toastById(activity, R.string.delete_success, Toast.LENGTH_SHORT);
                                // On success the list screen refreshes itself through updateView
                                // instead of finishing. No cancel listener is attached to this
                                // dialog, so only the returned handler can abort the request.
                                activity.updateView();
                            }else{
                                String msg = jsonObject.getString("msg");
                                UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            UIUtil.toastById(activity, R.string.delete_fail, Toast.LENGTH_SHORT);
                        }


                        if (dialog != null){
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog != null){
                            dialog.dismiss();
                            UIUtil.toastById(activity, R.string.delete_fail, Toast.LENGTH_SHORT);
                        }
                    }
                });
        return handler;
    }

    /**
     * 设置客服手机接待状态
     */
    public HttpHandler<String> setCustomerMobileState(final String uid,final String state
            ,final String sync, final CustomerActivity activity) {
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.reception_loading);
        String url = URI.getRequestUrl(URI.Address.SETCUSTOMERMOBILESATATE);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        // state and sync are sent as given on the query string; state is compared below as text.
        params.addQueryStringParameter("state", state);
        params.addQueryStringParameter("sync", sync);
        params.addQueryStringParameter("dataType","json");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(
                HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            if (code == 0){ //成功
                                // Only the exact text "7" selects customer_state_7; any other
                                // value, such as "1", shows customer_state_1. A null state throws
                                // here and ends in the update_fail toast.
                                if (state.equals("7")){
                                    UIUtil.toastById(activity, R.string.customer_state_7, Toast.LENGTH_SHORT);
                                }else{
                                    UIUtil.toastById(activity, R.string.customer_state_1, Toast.LENGTH_SHORT);
                                }
                            }else{
                                String msg = jsonObject.getString("msg");
                                UIUtil.toastByText(activity,msg,Toast.LENGTH_SHORT);
                            }
                            // hideView receives the requested state after both a zero and a
                            // non-zero code, so the view follows the request either way. Only an
                            // exception thrown above it, such as a parse error, skips this call.
                            activity.hideView(state);
                        } catch (Exception e) {
                            UIUtil.toastById(activity, R.string.update_fail, Toast.LENGTH_SHORT);
                        }


                        if (dialog != null){
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure leaves the view untouched: the dialog is dismissed,
                        // update_fail is shown, and hideView is not called.
                        if (dialog != null){
                            dialog.dismiss();
                            UIUtil.toastById(activity, R.string.update_fail, Toast.LENGTH_SHORT);
                        }
                    }
                });
        return handler;
    }
}
