/*
 * Runs the app's user-facing server calls: update check, config fetch, phone-to-uid lookup, login,
 * profile and work-info reads and edits, login-state changes, feedback, password change and daily
 * skin download. Calls go out either over HTTP through HttpUtils with a RequestCallBack, or over
 * native UDP through Liblksjni, where a reply handler is registered first (setBackMap by id, or
 * callbacklist by request code) and lksudprequest then sends. Most replies are XML read with an
 * XmlPullParser and handed to a response class that parses them and writes to the database, while
 * resetPwd and getSkin read JSON. Heavier parsing runs in an AsyncTask, and UI follow-up such as
 * dialogs, toasts, screen changes and broadcasts happens in the callbacks. login2 is the longest
 * chain: it resolves a phone number to a uid, logs in, then starts the post-login work.
 */
package com.id10000.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.adapter.SendMsgHeadPopupWindow;
import com.id10000.db.entity.CmdReadEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.entity.WorkInfoEntity;
import com.id10000.db.sqlvalue.MsgSql;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.DbModel;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.jni.callback.LiblksjniCallBack;
import com.id10000.frame.jni.entity.MsgSend;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.net.data.UDPCallback;
import com.id10000.frame.service.IDService;
import com.id10000.frame.service.QueueService;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.httpCallback.ClientVersionResp;
import com.id10000.httpCallback.GetCfgResp;
import com.id10000.httpCallback.SetLoginStatResp;
import com.id10000.httpCallback.SetUserInfoResp;
import com.id10000.httpCallback.login.LoginFail;
import com.id10000.httpCallback.login.LoginResp;
import com.id10000.httpCallback.userinfo.GetUserInfoResp;
import com.id10000.httpCallback.userinfo.GetWorkInfoResp;
import com.id10000.ui.CenterActivity;
import com.id10000.ui.LoginActivity;
import com.id10000.ui.MyinfoActivity;
import com.id10000.ui.SendMsgActivity;
import com.id10000.ui.redirect.FriendRedirectActivity;
import com.id10000.ui.setting.FeedBackActivity;
import com.id10000.ui.setting.SettingActivity;
import com.id10000.ui.setting.SettingMyinfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no state apart from the shared instance; each method builds its own RequestParams and
 * HttpUtils, so calls do not affect one another through this object.
 */
public class UserHttp {


    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static UserHttp userHttp;

    /**
     * Creates the instance on first use and returns the same one afterwards; login2 also goes
     * through it to call phoneToUid.
     */
    public static UserHttp getInstance(){
        if(userHttp==null){
            userHttp=new UserHttp();
        }
        return userHttp;
    }


    /**
     * udp获取客户端最新版本信息
     * @param uid
     * @param activity
     * @param showlastest 是否需要提示此时版本已经是最新版本
     */
    public void getClientVersion(String uid, final CenterActivity activity,final boolean showlastest){
        // A progress dialog exists only for a check the user started (showlastest true); a silent
        // check leaves it null, so both callbacks skip dismissal and a failure shows no toast.
        final AlertDialog dialog;
        if(showlastest){
             dialog=UIUtil.createProgressDialogById(activity,R.string.progresscheckupdate);
        }else{
            dialog=null;
        }
        // The URL comes from getUdpUrl because this request is not sent with HttpUtils;
        // conversionAnd wraps the params and URL into a string for the native UDP request below.
        String url=URI.getUdpUrl(URI.Address.GETCLIENTVERSION);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("v", PhoneApplication.getInstance().getVersionName());
        // The handler is registered under id 14 before sending, and 14 is also passed twice to
        // conversionAnd, so the reply is routed back to this handler; registering after the send
        // could leave an early reply with no handler.
        Liblksjni.setBackMap(14, new UDPCallback() {
            @Override
            public void success(String strparam) {
                Log.i("finalhttp",strparam);
                try {
                    XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = xmlPullParserFactory.newPullParser();
                    parser.setInput(new StringReader(strparam));
                    // ClientVersionResp is a shared instance, so it is re-initialised with this
                    // activity and flag before each parse rather than keeping values from an
                    // earlier check.
                    ClientVersionResp clientVersionResp=ClientVersionResp.getInstance();
                    clientVersionResp.init(activity,showlastest);
                    clientVersionResp.httpCallBack(parser);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(dialog!=null)
                        dialog.dismiss();
                }
            }

            @Override
            public void fail() {
                // The failure toast is tied to the dialog, so only user-started checks report a
                // failure; background checks fail without any message.
                if(dialog!=null){
                    dialog.dismiss();
                    UIUtil.toastById(R.string.selectfail,Toast.LENGTH_SHORT);
                }
            }
        });
        // 12000 is the request code used for UDP-wrapped HTTP calls, which resetPwd also uses; the
        // last conversionAnd argument is 0 here and 1 in resetPwd.
        Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, 14, 14,
                PhoneApplication.getInstance().getBase_host(),url, 0));

    }


    /**
     * 获取配置信息
     * @param uid
     * @param db
     * @return
     */
    @SuppressLint("NewApi")
	public HttpHandler<String> getCfg(final String uid,final FinalDb db) {
        // Builds a GET with the setCommonParam2 common fields plus uid and app version; the
        // handler is returned so the caller can cancel it.
        String url = URI.getRequestUrl(URI.Address.GETCFG);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid",uid);
        params.addQueryStringParameter("ver", PhoneApplication.getInstance().getVersionName());
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params,new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Parsing and the database writes inside GetCfgResp run off the UI thread; the
                // task always returns null and has no onPostExecute, so nothing is reported back.
                AsyncTask<Void, Void, UserEntity> mAsyncTask = new AsyncTask<Void, Void, UserEntity>() {
                    @Override
                    protected UserEntity doInBackground(Void... arg0) {
                        try {
                            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = xmlPullParserFactory.newPullParser();
                            parser.setInput(new StringReader(responseInfo.result));
                            // A new GetCfgResp is built for each reply, carrying uid and db so
                            // that it can save what it parses.
                            GetCfgResp getCfgResp=new GetCfgResp(uid,db);
                            getCfgResp.httpCallBack(parser);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                };
                // From API 11 on, executeOnExecutor sends the task to the app's shared executor
                // instead of the default serial queue; older versions only have execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mAsyncTask.executeOnExecutor(PhoneApplication.executorMian, new Void[0]);
                } else {
                    mAsyncTask.execute(new Void[0]);
                }

            }

            // Network failures are ignored; the config is simply not refreshed this time.
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
        return handler;
    }



    /**
     * 手机号转uid
     * @param phoneToUidListener
     */
    public void phoneToUid(final PhoneToUidListener phoneToUidListener,String registPhone) {
        // The result only reaches the caller through the listener, whose methods are each guarded,
        // so a null listener just discards the answer.
        String url = URI.getRequestUrl(URI.Address.PHONETOUID);
        RequestParams params = new RequestParams();
        // The common fields come from setCommonParamPost even though this request is sent as a GET
        // with query parameters.
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addQueryStringParameter("phone", registPhone);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = xmlPullParserFactory.newPullParser();
                    parser.setInput(new StringReader(responseInfo.result));
                    String tempName = "";
                    String code=null;
                    String msg=null;
                    String uid=null;
                    // Walks the pull events until END_DOCUMENT, collecting code, msg and uid
                    // wherever they appear, and decides only at the closing root tag, so the order
                    // of the child elements does not matter.
                    while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                        // getName is null for text events; comparing with the literal on the left
                        // keeps those events from throwing.
                        tempName = parser.getName();
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            if ("code".equals(tempName)) {
                                // nextText leaves the parser on this element's END_TAG, so the
                                // END_TAG check below sees "code" rather than "xml" and
                                // parser.next() carries on.
                                code = parser.nextText();
                            }
                            if ("msg".equals(tempName)) {
                                msg = parser.nextText();
                            }
                            if ("uid".equals(tempName)) {
                                uid = parser.nextText();
                            }
                        }

                        if (parser.getEventType() == XmlPullParser.END_TAG) {
                            if ("xml".equals(tempName)) {
                                // Example: <xml><code>0</code><uid>555</uid></xml> gives code "0"
                                // and uid "555", so at </xml> onSuccess("555") is called; a code
                                // of "1008" gets a fixed not-registered message, and any other
                                // code passes on the server's msg, which may be null.
                                if("0".equals(code)){//通过手机号成功获取到uid
                                    if(phoneToUidListener!=null)
                                        phoneToUidListener.onSuccess(uid);
                                }else if("1008".equals(code)){
                                    if(phoneToUidListener!=null)
                                        phoneToUidListener.onFailed("该手机号没有注册，请先注册");
                                }else{
                                    if(phoneToUidListener!=null)
                                        phoneToUidListener.onFailed(msg);
                                }
                            }
                        }
                        parser.next();
                    }
                } catch (Exception e) {
                    if(phoneToUidListener!=null)
                        phoneToUidListener.onFailed(PhoneApplication.getInstance().getResources().getString(R.string.data_format_error));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport failures go to onNetErr, separate from server-side error codes, which
                // arrive through onFailed.
                if(phoneToUidListener!=null)
                    phoneToUidListener.onNetErr();
            }
        });

    }

    /**
     * Callbacks for phoneToUid; onFailed receives text meant for display, which may be null or
     * empty, and login2 falls back to a fixed string in that case.
     */
    public interface PhoneToUidListener{
        public void onFailed(String errMsg);
        public void onNetErr();
        public void onSuccess(String uid);
    }

    /**
     * 登陆udp
     * @param account           帐号
     * @param password          密码
     * @param login_state       登陆状态
     * @param mac
     * @param useragent
     * @param fields
     * @param db
     * @param activity
     * @param dialog
     * @param relogin           是否重连接
     * @param startService
     */
    @SuppressLint("NewApi")
    public void login2(final String account, final String password, final int login_state, final String mac, final String useragent, final int fields, final FinalDb db, final LoginActivity activity, final AlertDialog dialog, final int relogin,final boolean startService) {
        // Only all-digit accounts of 5 to 11 characters continue; anything else returns at once
        // with no dialog, toast or callback. Example: an 8-digit uid goes straight to login, an
        // 11-digit phone number is resolved first, and a 12-digit value is dropped.
        if (!StringUtils.isNumeric(account) || account.length() <= 4 || account.length() >= 12) {
            return;
        }
        // The caller's dialog is reused if given; otherwise one is created when an activity is
        // present, and a background relogin with neither runs without a dialog.
        final AlertDialog dialog2;
        if (dialog != null) {
            dialog2 = dialog;
        } else if (activity != null) {
            dialog2 = UIUtil.createProgressDialogById(activity, R.string.dologin);
        }else{
            dialog2=null;
        }
        // Eleven characters are treated as a phone number; the resolved uid re-enters login2 with
        // dialog2, so the same dialog stays up and no second one is created.
        if(account.length()==11){//如果为手机号登陆则需要先转换为uid
            getInstance().phoneToUid(new PhoneToUidListener() {
                @Override
                public void onSuccess(String uid) {
                    login2(uid,password, login_state,mac,useragent,fields,db,activity,dialog2,relogin,startService);
                }

                @Override
                public void onNetErr() {
                    UIUtil.toastById(R.string.netexc, Toast.LENGTH_SHORT);
                    if(dialog2!=null)
                        dialog2.dismiss();
                }

                @Override
                public void onFailed(String errMsg) {
                    if(StringUtils.isNotEmpty(errMsg))
                        UIUtil.toastByText(errMsg,Toast.LENGTH_SHORT);
                    else
                        UIUtil.toastById(R.string.getuserinfofailed, Toast.LENGTH_SHORT);
                    if(dialog2!=null)
                        dialog2.dismiss();
                }


            },account);
        }else{
            // The login string is positional and comma-separated: relogin, account, 2,
            // login_state, 0, fields, password, mac, an empty field, useragent; inserting or
            // moving a field shifts every later position.
            StringBuffer sb = new StringBuffer();
            sb.append(relogin).append(",").append(account).append(",").append(2).append(",").append(login_state).append(",").append(0).append(",")
                    .append(fields).append(",").append(password).append(",").append(mac).append(",").append("").append(",").append(useragent);
            // Locks the callback singleton's shared object, so registering the 11000 handler and
            // sending the three requests happen as one unit with respect to other code that locks
            // the same object.
            synchronized (LiblksjniCallBack.getInstance().object) {
                final MsgSend entity = new MsgSend();
                // callback2 receives the outcome of the 11000 login request through the
                // callbacklist entry registered below.
                entity.callback2 = new UDPCallback() {
                    @Override
                    public void success(final String strParam) {

                        // The reply is parsed in the background; LoginResp returns a UserEntity on
                        // success, and a null from it or from a parse exception selects the
                        // failure branch in onPostExecute.
                        AsyncTask<Void, Void, UserEntity> mAsyncTask = new AsyncTask<Void, Void, UserEntity>() {
                            @Override
                            protected UserEntity doInBackground(Void... arg0) {
                                UserEntity entity = null;
                                try {
                                    XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                                    XmlPullParser parser = xmlPullParserFactory.newPullParser();
                                    parser.setInput(new StringReader(strParam));
                                    LoginResp longinResp = new LoginResp(account, password, login_state, db, activity);
                                    entity = longinResp.httpCallBack(parser);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return entity;
                            }


                            @Override
                            protected void onPostExecute(UserEntity result) {
                                if (result != null) {
                                    if (dialog2 != null) {
                                        dialog2.dismiss();
                                    }

                                    // Only when startService is set is IDService started and are
                                    // this user's own messages still marked success='load'
                                    // switched to failed, in both the message table and the
                                    // message-view table; the same list goes to addMsgFail so
                                    // those messages show as failed rather than pending.
                                    if(startService){
                                        PhoneApplication.getInstance().startService(new Intent(PhoneApplication.getInstance(), IDService.class));
                                        List<MsgEntity> list=db.findAllByWhere(MsgEntity.class,"uid='"+StringUtils.getUid()+"' and srcid ='"+StringUtils.getUid()+"' and success='load'");
                                        if(list.size()>0){//如果有未发送出去的消息
                                            SqlInfo sqlInfo = new SqlInfo();
                                            sqlInfo.setSql(MsgSql.getInstance().updateSendloadToFail(StringUtils.getUid()));
                                            db.exeSqlInfo(sqlInfo);
                                            SqlInfo sqlInfo2 = new SqlInfo();
                                            sqlInfo2.setSql(MsgViewSql.getInstance().updateSendloadToFail(StringUtils.getUid()));
                                            db.exeSqlInfo(sqlInfo2);
                                            LiblksjniCallBack.getInstance().addMsgFail(list);
                                        }

                                    }

                                    // A present activity means an interactive login: pushout is
                                    // cleared and the login screen is replaced, either by the
                                    // share-redirect screen carrying the pending text, image or
                                    // file, or by CenterActivity.
                                    if (activity != null) {
                                        PhoneApplication.getInstance().pushout = false;
                                        if (activity.isRedirect()) {//如果启动了转发逻辑
                                            Intent intent = new Intent();
                                            intent.setClass(activity, FriendRedirectActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("redirect", true);
                                            intent.putExtra("text", activity.getText());
                                            intent.putExtra("imagepath", activity.getImagepath());
                                            intent.putExtra("filepath", activity.getFilepath());
                                            intent.putExtra("filename", activity.getFilename());
                                            intent.putExtra("filesize", activity.getFilesize());
                                            activity.startActivity(intent);
                                            activity.finish();
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setClass(activity, CenterActivity.class);
                                            intent.putExtra("noflush", false);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        }
                                    } else {
                                        // A background relogin stays on the current screen and
                                        // notifies CenterActivity by broadcast: type "15" only
                                        // when the result asks for a refresh, then type "14" every
                                        // time.
                                        if (result.isNeedflush()) {
                                            Intent intent2 = new Intent();
                                            intent2.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                                            intent2.putExtra("type", "15");
                                            PhoneApplication.getInstance().sendBroadcast(intent2);
                                        }
                                        Intent intent = new Intent();
                                        intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                                        intent.putExtra("type", "14");
                                        PhoneApplication.getInstance().sendBroadcast(intent);
                                    }

                                    //登陆成功后发送已阅reply命令。 然后再发送msglist
                                    List<CmdReadEntity> list = db.findAllByWhere(CmdReadEntity.class,"uid='"+account+"'");
                                    // Each read receipt stored for this account is sent as request
                                    // 11012 with the text "fid,type,msgid," on sendExecutor; the
                                    // rows are not removed here.
                                    if (list.size() > 0) {
                                        int size = list.size();
                                        for (int i = 0; i < size; i++) {
                                            CmdReadEntity entity = list.get(i);
                                            StringBuffer sb = new StringBuffer();
                                            sb.append(entity.getFid()).append(",");
                                            sb.append(entity.getType()).append(",");
                                            sb.append(entity.getMsgid()).append(",");
                                            // Each Runnable captures the buffer built in its own
                                            // loop pass, so every receipt sends its own values.
                                            Liblksjni.sendExecutor.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Liblksjni.getInstance().lksudprequest(11012, sb.toString());
                                                }
                                            });
                                        }
                                    }

                                    // Both ids default to 0 when no row is found. Example: a
                                    // highest msgid of 120 and no disc row give "120,0," for
                                    // request 7000.
                                    int msgId = 0;
                                    DbModel dbmodel = db.findDbModelBySQL(MsgSql.getInstance().getMaxMsgId(account));
                                    if (dbmodel != null) {
                                        msgId = dbmodel.getInt("msgid");
                                    }
                                    int tmsgId = 0;
                                    DbModel dbmodel2 = db.findDbModelBySQL(MsgSql.getInstance().getDiscMsgid(account));
                                    if (dbmodel2 != null) {
                                        tmsgId = dbmodel2.getInt("msgid");
                                    }
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(msgId).append(",").append(tmsgId).append(",");
                                    Liblksjni.getInstance().lksudprequest(7000, sb.toString());

                                    // The company list is fetched only when the user has a company
                                    // id above 0; the friend list is fetched every time.
                                    if (StringUtils.getCoid() > 0) {
                                        CompanyHttp.getInstance().getCompanyList(StringUtils.getCoid(), null, db, true, 0);
                                    }
                                    FriendHttp.getInstance().getFriendList(null, db, true);

                                    // QueueService is started after every successful login,
                                    // whatever startService says; only IDService depends on that
                                    // flag.
                                    Intent intent = new Intent(PhoneApplication.getInstance(), QueueService.class);
                                    PhoneApplication.getInstance().startService(intent);

                                    //再取weibo
                                    PrivatecircleHttp.getInstance().getWeiboAboutMe(StringUtils.getUid(), 0, 0, 1,
                                            StringUtils.getPrefsString("0id" + StringUtils.getUid()),
                                            StringUtils.getPrefsString("2id" + StringUtils.getUid()),
                                            StringUtils.getPrefsString("1id" + StringUtils.getUid()));
                                } else {
                                    // On a failed parse the dialog is closed, and only an
                                    // interactive login shows the error toast.
                                    if (dialog2 != null) {
                                        dialog2.dismiss();
                                    }
                                    if (activity != null)
                                        UIUtil.toastById(R.string.loginexception, Toast.LENGTH_SHORT);
                                }
                            }
                        };
                        // Same executor choice as in getCfg.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mAsyncTask.executeOnExecutor(PhoneApplication.executorMian, new Void[0]);
                        } else {
                            mAsyncTask.execute(new Void[0]);
                        }
                    }

                    @Override
                    public void fail(int status, String strParam) {
                        // The dialog is closed first so that it goes away on every failure path,
                        // including a parse exception.
                        if (dialog2 != null) {
                            dialog2.dismiss();
                        }
                        LoginFail resp = new LoginFail(account, db, activity);


                        switch (status) {
                            case 110002:
                                try {
                                    XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                                    XmlPullParser parser = xmlPullParserFactory.newPullParser();
                                    parser.setInput(new StringReader(strParam));
                                    resp.httpCallBack(parser);
                                } catch (Exception e) {

                                    if (activity != null)
                                        UIUtil.toastById(R.string.loginexception, Toast.LENGTH_SHORT);
                                }
                                break;
                            default:
                                if (activity != null)
                                    UIUtil.toastById(R.string.logintimeout, Toast.LENGTH_SHORT);
                                resp.getCofig();
                                PhoneApplication.getInstance().errorLogUdp(1, 1, 1, 0, "", 0, 0,account);
                                break;
                        }
                    }
                };
                // The key "11000" matches the login request code sent below, and it must be
                // registered before the send so the reply finds callback2.
                Liblksjni.callbacklist.put("11000", entity);
                // The network mask is sent as request 8010 and the init server is updated before
                // the login request; all three run in this order inside the lock.
                int sendmask = UIUtil.setnet();
                Liblksjni.getInstance().lksudprequest(8010, sendmask + ",");
                PhoneApplication.getInstance().updateinitserver();
                //登录
                Liblksjni.getInstance().lksudprequest(11000, sb.toString());

            }
        }
    }



    /**
     * 更新个人信息
     *
     * @param uid
     * @param db
     * @param activity
     */
    public void setUserInfo(final String uid,final String sign, final String gender, final String birthday, final String nickname,final FinalDb db, final Activity activity) {

        // Null arguments are left out of the POST body, so callers pass only the fields they
        // change; uid is always sent.
        final AlertDialog dialog= UIUtil.createProgressDialogById(activity,R.string.editmyinfo);
        String url = URI.getRequestUrl(URI.Address.SETUSERINFO);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addBodyParameter("uid", uid);
        if(sign!=null)
            params.addBodyParameter("sign", sign);
        if(gender!=null)
            params.addBodyParameter("gender", gender);
        if(birthday!=null)
            params.addBodyParameter("birthday", birthday);
        if(nickname!=null)
            params.addBodyParameter("nickname", nickname);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // This task uses plain execute rather than the shared executor used by getCfg and
                // login2.
                new AsyncTask<Void, Void, Boolean>() {
                    protected Boolean doInBackground(Void... params) {
                        Boolean b = null;
                        try {
                            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = xmlPullParserFactory.newPullParser();
                            parser.setInput(new StringReader(responseInfo.result));
                            // SetUserInfoResp gets the same values that were sent, so after a
                            // successful reply it can store them through db.
                            SetUserInfoResp setUserInfoResp=new SetUserInfoResp(uid,sign, gender, birthday, nickname,
                                    null, db);
                            b=setUserInfoResp.httpCallBack(parser);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return b;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // result is null when parsing threw, so only an explicit true counts as
                        // success. The settings screen refreshes in place; any other activity
                        // returns RESULT_OK and closes. The dialog is dismissed either way.
                        if (activity!=null&&result!=null&&result) {
                            if(activity instanceof SettingMyinfoActivity){
                                SettingMyinfoActivity settingMyinfoActivity=(SettingMyinfoActivity)activity;
                                settingMyinfoActivity.updateUi();
                            }else{
                                Intent intent = new Intent();
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                }.execute(new Void[0]);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On network failure the dialog closes and a save-failed toast is shown.
                if (dialog != null) {
                    dialog.dismiss();
                    UIUtil.toastById(R.string.savefail,Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 获取用户个人基本信息
     * @param uid
     * @param fid
     * @param db
     */
    public HttpHandler<String> getUserInfo(final String uid,final String fid,final FinalDb db,final MyinfoActivity activity,
                                           final SendMsgHeadPopupWindow sendPopWin,final SendMsgActivity activity2,final DisplayImageOptions options){
        // The query's "uid" carries fid and its "fid" carries uid, while GetUserInfoResp receives
        // them in parameter order.
        String url= URI.getRequestUrl(URI.Address.USERINFO);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid",fid);
        params.addQueryStringParameter("fid",uid);
        HttpUtils http = new HttpUtils();
        // Sets a 60000 ms (one minute) cache expiry for this GET, so a repeat call within a minute
        // can be answered from the HttpUtils cache.
        http.configCurrentHttpCacheExpiry(1000 * 60);
        // startHttp is paired with stopHttp in both onSuccess and onFailure, so each loading
        // indicator that was started is also stopped.
        if(activity!=null)
            activity.startHttp();
        if(activity2!=null)
            activity2.startHttp();
        HttpHandler<String> handler=http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(activity!=null)
                    activity.stopHttp();
                if(activity2!=null)
                    activity2.stopHttp();
                // Parsing runs in the callback itself, not in an AsyncTask; only
                // XmlPullParserException is caught here.
                try {
                    XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = xmlPullParserFactory.newPullParser();
                    parser.setInput(new StringReader(responseInfo.result));
                    GetUserInfoResp getUserInfoResp=new GetUserInfoResp(uid,fid,db);
                    FriendEntity fEntity=getUserInfoResp.httpCallBack(parser);
                    // The profile screen and the popup are refreshed only when a FriendEntity came
                    // back; the popup also gets db, the chat activity and the image options.
                    if(activity!=null&&fEntity!=null){
                        activity.flushbaseinfo(true, fEntity);
                    }
                    if(sendPopWin!=null&&fEntity!=null){
                        sendPopWin.flushbaseinfo(true,fEntity,db,activity2,options);
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if(activity!=null)
                    activity.stopHttp();
                if(activity2!=null)
                    activity2.stopHttp();
            }
        });
        return handler;
    }

    /**
     * 退出登录
     * @param activity
     */
    public HttpHandler<String> logout(final SettingActivity activity){
        // Sends login_type "2" and login_state "7" to the login-state endpoint for the current
        // uid; the reply is parsed in the callback and a failure is ignored.
        String url=URI.getRequestUrl(URI.Address.SETLOGINSTAT);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("login_type", "2");
        params.addQueryStringParameter("login_state", "7");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler=http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = xmlPullParserFactory.newPullParser();
                    parser.setInput(new StringReader(responseInfo.result));
                    SetLoginStatResp setLoginStatResp=new SetLoginStatResp();
                    setLoginStatResp.httpCallBack(parser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
        return handler;
    }

    /**
     * 设置登录状态
     * @param login_state
     * @return
     */
    public HttpHandler<String> setloginstat(String login_state) {
        // The same endpoint as logout, with a caller-chosen state; here the reply is parsed in an
        // AsyncTask.
        String url = URI.getRequestUrl(URI.Address.SETLOGINSTAT);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("login_type", "2");
        params.addQueryStringParameter("login_state", login_state);
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                new AsyncTask<Void,Void,Void>(){
                    @Override
                    protected Void doInBackground(Void... arg0) {
                        try {
                            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = xmlPullParserFactory.newPullParser();
                            parser.setInput(new StringReader(responseInfo.result));
                            SetLoginStatResp setLoginStatResp=new SetLoginStatResp();
                            setLoginStatResp.httpCallBack(parser);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.execute(new Void[0]);
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
        return handler;
    }

    /**
     * 发布反馈
     * @param activity
     * @param content
     * @return
     */
    public HttpHandler<String> setOpinion(final FeedBackActivity activity, final String content) {
        // The dialog is created before the request and dismissed in both callbacks; its dismiss
        // listener, set after send, cancels the handler, so closing the dialog early stops the
        // upload.
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
        String url = URI.getRequestUrl(URI.Address.SETOPINION);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("device", "2");
        // Example: a device running release "4.4" sends op_version "android4.4".
        params.addQueryStringParameter("op_version", "android" + Build.VERSION.RELEASE);
        params.addQueryStringParameter("soft_version", PhoneApplication.getInstance().getResources().getString(R.string.aboutid_version));
        params.addQueryStringParameter("platform", "setting");
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("title", "");
        params.addQueryStringParameter("content", content);
        params.addQueryStringParameter("dataType", "xml");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                // success() is called on the activity before the success toast is shown.
                activity.success();
                UIUtil.toastById(activity, R.string.opera_success, Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                UIUtil.toastById(activity, R.string.opera_fail, Toast.LENGTH_SHORT);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                handler.cancel();
            }
        });
        return handler;
    }

    /**
     * 根据id获取用户工作信息
     * @param uid
     * @param fid
     * @param coid
     * @return
     */
    public HttpHandler<String> getWorkInfo(String uid,String fid, long coid,final FinalDb db, final SendMsgHeadPopupWindow sendPopWin,
                                           final SendMsgActivity activity,final MyinfoActivity activity2,final BaseAdapter adapter) {
        // The query's "uid" carries fid, and coid is sent as a decimal string; GetWorkInfoResp
        // receives uid, fid, coid and db.
        String url = URI.getRequestUrl(URI.Address.GETWORKINFO);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid",fid);
        params.addQueryStringParameter("coid", coid + "");
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000 * 60);
        // Here activity is the chat screen and activity2 is the profile screen, the opposite of
        // getUserInfo's order; both are stopped on success and on failure.
        if(activity!=null)
            activity.startHttp();
        if(activity2!=null)
            activity2.startHttp();
        HttpHandler<String> handler=http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(activity!=null)
                    activity.stopHttp();
                if(activity2!=null)
                    activity2.stopHttp();
                try {
                    XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = xmlPullParserFactory.newPullParser();
                    parser.setInput(new StringReader(responseInfo.result));
                    GetWorkInfoResp getWorkInfoResp=new GetWorkInfoResp(uid,fid,coid,db);
                    WorkInfoEntity wEntity=getWorkInfoResp.httpCallBack(parser);
                    // The profile screen and the popup refresh only when a WorkInfoEntity came
                    // back.
                    if(activity2!=null&&wEntity!=null){
                        activity2.flushWorkinfo(true, wEntity);
                    }
                    if(sendPopWin!=null&&wEntity!=null){//更新popwindow工作信息
                        sendPopWin.flushWorkinfo(true,wEntity,db,activity);
                    }
                    // The adapter is refreshed on success and on failure, even when no entity was
                    // parsed.
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if(activity!=null)
                    activity.stopHttp();
                if(activity2!=null)
                    activity2.stopHttp();
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return handler;
    }

    /**
     * udp修改密码
     * @param uid
     * @param old_pwd
     * @param new_pwd
     * @param activity
     */
    public void resetPwd(final String uid, final String old_pwd, final String new_pwd,final Activity activity){
        // Sent through native UDP like getClientVersion, but with reply id 98, the
        // setCommonParamPost fields and a final conversionAnd argument of 1.
        String url= URI.getUdpUrl(URI.Address.RESETPWD);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("old_pwd", old_pwd);
        // Only the new password is URL-encoded here. Example: "a b&c" becomes "a+b%26c".
        params.addBodyParameter("new_pwd", URLEncoder.encode(new_pwd));
        params.addBodyParameter("dataType", "json");
        // The handler is registered under id 98 before the send, matching the ids passed to
        // conversionAnd below.
        Liblksjni.setBackMap(98, new UDPCallback() {
            @Override
            public void success(String strparam) {
                Log.i("finalhttp",strparam);
                try {
                    JSONObject jsonObject = new JSONObject(strparam);
                    int code = jsonObject.getInt("code");
                    // Code 0 closes the screen and shows success; any other code shows the
                    // server's msg, and a JSON error shows the fixed failure text.
                    if (code == 0) {
                        activity.finish();
                        UIUtil.toastById(activity, R.string.update_success, Toast.LENGTH_SHORT);
                    } else {
                        String msg=jsonObject.getString("msg");
                        UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UIUtil.toastById(activity, R.string.update_fail, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void fail() {
                UIUtil.toastById(activity, R.string.update_fail, Toast.LENGTH_SHORT);
            }
        });
        Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, 98, 98,
                PhoneApplication.getInstance().getBase_host(),url, 1));
    }

    public void getUserOnline(FinalDb db){
        // group_concat returns one comma-separated string of the current user's friend ids of
        // types 1, 2, 3 and 5, for example "101,102".
        String fids=db.findDbModelBySQL(" select group_concat(fid) as fids  from friendTB where uid='"+StringUtils.getUid()+"' and type in ('1','2','3','5')").getString("fids");
        if(StringUtils.isNotEmpty(fids)){

        }


    }

    /**
     * 获取皮肤
     */
    public void getSkin() {
        // Runs at most once per calendar day: the stored skinFtime is compared with today's date
        // as yyyy-MM-dd.
        String skinFtime=StringUtils.getPrefsString("skinFtime");
        String time= DateUtil.longToString("yyyy-MM-dd",System.currentTimeMillis());
        if(!skinFtime.equals(time)){
            String url = URI.getRequestUrl(URI.Address.GETSKIN);
            RequestParams params = new RequestParams();
            ParamCommon.getInstance().setCommonParam2(params);
            // Sends the skinId currently in preferences, so the server can answer relative to the
            // skin already installed.
            params.addQueryStringParameter("skinid", ""+StringUtils.getPrefsInt("skinId"));
            params.addQueryStringParameter("type", "3");
            params.addQueryStringParameter("dataType", "json");
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i("finalhttp", responseInfo.result);
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // A non-empty data field means a skin is offered; an empty one stamps
                            // today's date so the check waits until tomorrow, while a non-zero
                            // code stamps nothing and leaves the check open for the next call.
                            if(StringUtils.isNotEmpty(jsonObject.getString("data"))){
                                JSONObject dataJs=jsonObject.getJSONObject("data");
                                JSONObject rtJs=dataJs.getJSONObject("rt");
                                final int skinid=rtJs.getInt("skinid");
                                final String url=rtJs.getString("url");
                                // The server times are multiplied by 1000 to turn seconds into
                                // milliseconds. Example: 1500 becomes 1500000.
                                final long stime=rtJs.getLong("stime")*1000;
                                final long etime=rtJs.getLong("etime")*1000;
                                HttpUtils http=new HttpUtils();
                                // The file keeps the URL's last path segment. Example:
                                // ".../skins/a.png" is saved as IMAGE_PATH + "a.png".
                                final String filePath= ContentValue.IMAGE_PATH+url.substring(url.lastIndexOf("/")+1,url.length());
                                System.out.println(filePath);
                                http.download(url,filePath, false, false, new RequestCallBack<File>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<File> responseInfo) {
                                        try {
                                            File file=new File(filePath);
                                            // Preferences, including today's skinFtime, are
                                            // written only when the downloaded file exists;
                                            // otherwise the date stays unchanged and a later call
                                            // the same day tries again.
                                            if(file.exists()){
                                                System.out.println("下载完成");
                                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PhoneApplication.getInstance());
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putInt("skinId",skinid);
                                                String time = DateUtil.longToString("yyyy-MM-dd",System.currentTimeMillis());
                                                editor.putString("skinFtime", time);
                                                editor.putLong("skinStime",stime);
                                                editor.putLong("skinEtime",etime);
                                                editor.putString("skinFile", filePath);
                                                // commit writes every skin key in one step, so
                                                // skinId, the time window and skinFile are stored
                                                // together.
                                                editor.commit();
                                            }
                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        System.out.println(msg);
                                    }
                                });
                            }else{
                                String time = DateUtil.longToString("yyyy-MM-dd",System.currentTimeMillis());
                                StringUtils.setPrefsString("skinFtime", time);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    System.out.println(msg);
                }
            });
        }

    }

}
