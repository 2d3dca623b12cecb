/*
 * Fetches a user's post list from the GETUSERWEIBOLIST endpoint and hands the raw reply to the
 * caller's callback, printing it to standard output first.
 */
package com.id10000.http;

import android.app.Activity;

import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;

public class MyTrendHttp {
	public static MyTrendHttp http;

	/**
	 * Creates the shared instance on first use and reuses it afterwards.
	 */
	public static MyTrendHttp getInstance() {
		if (http == null) {
			http = new MyTrendHttp();
		}
		return http;
	}

	/**
	 * 获取个人动态列表
	 * @param uid 操作的uid
	 * @param about_id 作为weibo_id参数发送
	 * @param activity
	 */
	public HttpHandler<String> getMyTrendList(String uid, String about_id,
			final Activity activity,final RequestCallBack<String> callback) {
		String url = URI.getRequestUrl(URI.Address.GETUSERWEIBOLIST);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", uid);
		// Each request asks for 10 entries, and about_id is sent under the name weibo_id.
		params.addQueryStringParameter("limit", "10");
		params.addQueryStringParameter("weibo_id", about_id);
		params.addQueryStringParameter("dataType", "json");
		HttpUtils http = new HttpUtils();

		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET,
				url, params, new RequestCallBack<String>() {

					// Both outcomes pass straight through, so parsing and error display belong to
					// the given callback.
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);
						callback.onSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						callback.onFailure(error, msg);
					}
				});

		return handler;
	}
}
