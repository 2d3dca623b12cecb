/*
 * Reports a longitude and latitude for the current user to the server with a GET request, and only
 * logs the reply body or failure message. Callers get nothing back but the HttpHandler.
 */
package com.id10000.http;

import android.util.Log;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;

/**
 * 地理位置上传
 */
public class LocationHttp {
    public static LocationHttp locationHttp;

    public static LocationHttp getInstance() {
        if (locationHttp == null) {
            locationHttp = new LocationHttp();
        }
        return locationHttp;
    }

    /**
     * No dialog or activity is involved here. The uid comes from StringUtils.getUid rather than
     * from an argument, and the shared instance from getInstance holds no state.
     */
    public HttpHandler<String> setUserGeo( double longitude, double latitude) {
        String url = URI.getRequestUrl(URI.Address.SETUSERGEO);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        // Concatenation with "" uses Java's double-to-string form, e.g. 116.397 becomes "116.397",
        // while magnitudes below 0.001 come out in E notation such as "1.0E-4".
        params.addQueryStringParameter("longitude", longitude + "");
        params.addQueryStringParameter("latitude", latitude + "");
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("setUserGeo", responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                Log.i("setUserGeo", msg);
            }
        });
        return handler;
    }
}
