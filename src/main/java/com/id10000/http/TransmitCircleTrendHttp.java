/*
 * Sends one POST with a post's fields, including weibo_pid, to the CREATEWEIBO address, and
 * reports the result to the calling TransmitCircleTrendActivity as a toast plus onSuccess or
 * onFailure.
 */
package com.id10000.http;

import android.widget.Toast;

import com.id10000.R;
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
import com.id10000.ui.privatecircle.TransmitCircleTrendActivity;

import org.json.JSONObject;

/**
 * 转发朋友圈动态
 *
 */
public class TransmitCircleTrendHttp {

    /**
     * Shared instance, created on the first getInstance call.
     */
    public static TransmitCircleTrendHttp http;

    public static TransmitCircleTrendHttp getInstance() {
        if (http == null) {
            http = new TransmitCircleTrendHttp();
        }
        return http;
    }

    /**
     * The content is passed through MsgHttp.doSendMsgInfo before sending, and dataType=json goes
     * in the query string. It returns the handler from HttpUtils.send.
     */
    public HttpHandler<String> createWeibo(String uid, String location, String equipment, String content, String range,
                                           String weibo_pid, final TransmitCircleTrendActivity activity) {
        String url = URI.getRequestUrl(URI.Address.CREATEWEIBO);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("location", location);
        params.addBodyParameter("equipment", equipment);
        params.addBodyParameter("content", MsgHttp.getInstance().doSendMsgInfo(content));
        params.addBodyParameter("range", range);
        params.addBodyParameter("weibo_pid", weibo_pid);
        params.addQueryStringParameter("dataType", "json");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // getInt and getString throw when the key is missing, which falls into the
                    // catch block: a publish_fail toast followed by onFailure.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        UIUtil.toastById(activity, R.string.publish_success, Toast.LENGTH_SHORT);
                        activity.onSuccess();
                    } else {
                        String msg = jsonObject.getString("msg");
                        UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
                        activity.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UIUtil.toastById(activity, R.string.publish_fail, Toast.LENGTH_SHORT);
                    activity.onFailure();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport errors show the library's message text and then call onFailure.
                UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
                activity.onFailure();
            }
        });
        return handler;
    }


}
