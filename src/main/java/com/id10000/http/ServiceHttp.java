/*
 * Builds GET requests for a service's info and for service actions, sends them asynchronously, and
 * parses each XML reply with a response class from the callback package. getServiceInfo first
 * looks up a locally stored NetEntity for the current user and the request address and sends its
 * state as a timestamp. It then reports the parsed result to the activity and broadcasts an
 * update. serviceAction shows a progress dialog while its request runs, and cancelling the dialog
 * aborts the request. Both methods accept a null activity and skip the UI work in that case.
 */
package com.id10000.http;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.NetEntity;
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
import com.id10000.httpCallback.service.ServiceActionResponse;
import com.id10000.httpCallback.service.ServiceInfoResponse;
import com.id10000.ui.service.ServiceActivity;

import java.io.StringReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServiceHttp {
    public static ServiceHttp serviceHttp;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static ServiceHttp getInstance() {
        if (null == serviceHttp) {
            serviceHttp = new ServiceHttp();
        }
        return serviceHttp;
    }

    /**
     * 查询服务动态
     */
    public HttpHandler<String> getServiceInfo(final String sid, final ServiceActivity activity, final FinalDb db) {
        // The address is used twice: as the request target and as the key of the stored NetEntity,
        // so the lookup below only finds rows saved for this exact address.
        String url = URI.getRequestUrl(URI.Address.GETSERVICEINFO);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        List<NetEntity> netlist = db.findAllByWhere(NetEntity.class, "uid ='" +
                StringUtils.getUid() + "'" + " and url='" + url + "'");
        // With no matching row the timestamp parameter is left out; with several rows only the
        // first one's state is sent.
        if (netlist != null && netlist.size() > 0) {
            NetEntity net = netlist.get(0);
            params.addQueryStringParameter("timestamp", net.getState());
        }
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("sid", sid);
        HttpUtils http = new HttpUtils();
        // The request runs asynchronously; the returned handler is the caller's only way to cancel
        // it, and the callbacks below fire later.
        return http.send(HttpRequest.HttpMethod.GET, url,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Any exception from here on is printed and reported to the activity as a
                        // failure. When that happens, the broadcast below is not sent.
                        try {
                            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = xmlPullParserFactory.newPullParser();
                            parser.setInput(new StringReader(responseInfo.result));
                            // The response class is handed the same db that was used for the
                            // timestamp lookup above.
                            ServiceInfoResponse ServiceInfoResp = new ServiceInfoResponse(db);
                            boolean isSuccess = ServiceInfoResp.httpCallBack(parser);
                            if (null != activity) {
                                if (isSuccess) {
                                    activity.updateMenu();
                                } else {
                                    activity.getServiceInfoFail();
                                }
                            }

                            // The broadcast goes out after parsing whether isSuccess is true or
                            // false, and even when activity is null. The extras carry type "1",
                            // the current uid, the service id as fid and ftype "11".
                            Intent intent = new Intent();
                            intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                            intent.putExtra("type", "1");
                            intent.putExtra("uid", StringUtils.getUid());
                            intent.putExtra("fid", sid);
                            intent.putExtra("ftype", "11");
                            PhoneApplication.getInstance().sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != activity) { activity.getServiceInfoFail(); }
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A transport failure only notifies the activity; no broadcast is sent.
                        if (null != activity) { activity.getServiceInfoFail(); }
                    }

                });
    }


    /**
     * 服务动态操作
     */
    public HttpHandler<String> serviceAction(boolean cono, String sid, String event, String event_key, final ServiceActivity activity) {

        // With a null activity no dialog is created, so every later dialog step checks for null.
        final AlertDialog dialog = activity != null? UIUtil.createProgressDialogById(activity, R.string.operaing) :null;
        String url = URI.getRequestUrl(URI.Address.SERVICEACTION);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        // cono chooses which parameter carries the id: true sends it as coid and false as sid, and
        // the other name is not sent.
        if (cono) {
            params.addQueryStringParameter("coid", sid);
        } else {
            params.addQueryStringParameter("sid", sid);
        }
        params.addQueryStringParameter("event", event);
        params.addQueryStringParameter("event_key", event_key);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        HttpUtils http = new HttpUtils();
        final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The dialog is closed before parsing so it goes away even if parsing
                        // throws.
                        if (dialog != null) dialog.dismiss();
                        try {
                            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = xmlPullParserFactory.newPullParser();
                            parser.setInput(new StringReader(responseInfo.result));
                            ServiceActionResponse ServiceActionResp = new ServiceActionResponse();
                            // Nothing here passes the parsed outcome back to the activity; a parse
                            // exception is only printed.
                            ServiceActionResp.httpCallBack(parser);
                        } catch (Exception e) {e.printStackTrace();}
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (dialog != null) dialog.dismiss();
                        // The toast needs no activity, so it appears even when none was given.
                        UIUtil.toastById(R.string.opera_fail, Toast.LENGTH_SHORT);
                    }

                });
        // The listener is attached after send returns because it needs the handler; cancelling the
        // dialog then cancels the request.
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (handler != null) handler.cancel();
                }
            });
        }
        return handler;
    }
}
