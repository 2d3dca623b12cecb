/*
 * Sends group-management requests to the server and reflects their outcome in a
 * GroupManagerActivity. Each method adds the shared common parameters to its request and shows a
 * progress dialog whose cancellation aborts the request. On a response, the XML body goes to a
 * response parser together with the local FinalDb. When the parser reports success and an activity
 * is present, the screen is updated and a broadcast with type "7" is sent. A transport failure
 * dismisses the dialog and shows a failure toast, and the returned HttpHandler lets callers cancel
 * the request themselves.
 */
package com.id10000.http;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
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
import com.id10000.httpCallback.group.RemoveGroupResponse;
import com.id10000.httpCallback.group.SetGroupResponse;
import com.id10000.ui.group.GroupManagerActivity;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GroupHttp {
    /**
     * Shared instance, created by getInstance on its first call; the class keeps no other state,
     * so each call works only from its arguments.
     */
    public static GroupHttp groupHttp;

    public static GroupHttp getInstance() {
        if (groupHttp == null) {
            groupHttp = new GroupHttp();
        }
        return groupHttp;
    }

    /**
     * Asks the server with a GET request to delete group gid of user uid; position is used only
     * after a successful reply, to tell the activity which list entry to drop.
     */
    public HttpHandler<String> removeGroup(final String uid, final String gid, final int position, final FinalDb db,
                                           final GroupManagerActivity activity) {
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
        String url = URI.getRequestUrl(URI.Address.REMOVEGROUP);
        RequestParams params = new RequestParams();
        // Common parameters go in first, then uid and gid are appended to the query string.
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("gid", gid);
        HttpUtils http = new HttpUtils();
        // handler is final so the cancel listener below can reach it, and that listener is
        // attached only after send has returned the handler.
        final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed before parsing, so a parse error leaves no dialog open;
                // such an error is only printed and no toast is shown.
                dialog.dismiss();
                try {
                    XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = xmlPullParserFactory.newPullParser();
                    parser.setInput(new StringReader(responseInfo.result));
                    RemoveGroupResponse res = new RemoveGroupResponse(db, uid, gid);
                    // The parser gets db, uid and gid, and its boolean result alone decides
                    // whether the activity is told and the broadcast is sent.
                    boolean isSuccess = res.httpCallBack(parser);
                    if (activity != null && isSuccess) {
                        activity.dismiss(position);
                        Intent intent = new Intent();
                        intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                        intent.putExtra("type", "7");
                        PhoneApplication.getInstance().sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                // Network or HTTP failure: the toast appears only when an activity was passed in.
                if (activity != null) {
                    UIUtil.toastById(activity, R.string.opera_fail, Toast.LENGTH_SHORT);
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                // Cancelling the progress dialog cancels the pending request through its handler.
                handler.cancel();
            }
        });
        return handler;
    }

    /**
     * Posts a group's name together with either its gid or an order value; unlike removeGroup,
     * every field travels in the request body rather than the query string.
     */
    public HttpHandler<String> setGroup(final String uid, final String gid, final String order, final String name, final FinalDb db
            , final GroupManagerActivity activity) {
        final AlertDialog dialog = UIUtil.createProgressDialogById(activity, R.string.operaing);
        String url = URI.getRequestUrl(URI.Address.SETGROUP);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addBodyParameter("uid", uid);
        // A non-empty gid is sent and order is left out; otherwise order is sent in its place. For
        // example gid "" with order "3" and name "Work" posts uid, order=3 and name=Work.
        if (StringUtils.isNotEmpty(gid)) {
            params.addBodyParameter("gid", gid);
        } else {
            params.addBodyParameter("order", order);
        }
        params.addBodyParameter("name", name);
        HttpUtils http = new HttpUtils();
        final HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                try {
                    XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = xmlPullParserFactory.newPullParser();
                    parser.setInput(new StringReader(responseInfo.result));
                    // All four values, including whichever of gid or order was not posted, are
                    // handed to the parser along with db.
                    SetGroupResponse res = new SetGroupResponse(db, uid, gid, order, name);
                    boolean isSuccess = res.httpCallBack(parser);
                    if (activity != null && isSuccess) {
                        // Success refreshes the whole list via flushList, whereas removeGroup
                        // removes a single row by its position.
                        activity.flushList();
                        Intent intent = new Intent();
                        intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                        intent.putExtra("type", "7");
                        PhoneApplication.getInstance().sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                if (activity != null) {
                    UIUtil.toastById(activity, R.string.opera_fail, Toast.LENGTH_SHORT);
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

}
