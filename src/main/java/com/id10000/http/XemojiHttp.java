package com.id10000.http;

import com.id10000.db.entity.XemojiEntity;
import com.id10000.db.entity.XemojiSetEntity;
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
import com.id10000.httpCallback.emoticons.AddUserExpressResp;
import com.id10000.httpCallback.emoticons.DelUserExpressResp;
import com.id10000.httpCallback.emoticons.GetUserExpressResp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * 表情(万有候、收藏)的网络接口：获取用户的表情、增加收藏、删除收藏。结果通过监听返回，数据库由调用者(XemojiUtils)处理。
 */
public class XemojiHttp {

	/**
	 * 获取用户的表情集合
	 */
	@SuppressWarnings("unchecked")
	public static HttpHandler<String> getUserExpress(final GetUserExpressListener listener) {
		String url = URI.getRequestUrl(URI.Address.GETUSEREXPRESS);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("uid", StringUtils.getUid());

		HttpUtils http = new HttpUtils();
		return http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				try {
					XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
					parser.setInput(new StringReader((String) responseInfo.result));
					GetUserExpressResp resp = new GetUserExpressResp();
					if (resp.httpCallBack(parser) && resp.xemojiSets != null) {
						listener.onSuccess(resp.xemojiSets);
					} else {
						listener.onFailure(resp.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure("数据解析出错");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onNetErr();
			}
		});
	}

	/**
	 * 增加收藏的表情
	 *
	 * @param urls
	 *            已上传的图片地址
	 * @param whsizes
	 *            每张图片的宽,高,大小
	 */
	@SuppressWarnings("unchecked")
	public static HttpHandler<String> addUserExpressNet(final String[] urls, final String[][] whsizes,
			final AddDelUserExpressListener listener) {
		String url = URI.getRequestUrl(URI.Address.ADDUSEREXPRESS);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addBodyParameter("uid", StringUtils.getUid());
		StringBuilder urlstr = new StringBuilder();
		StringBuilder wstr = new StringBuilder();
		StringBuilder hstr = new StringBuilder();
		StringBuilder sizestr = new StringBuilder();
		for (int i = 0; i < urls.length; i++) {
			if (i > 0) {
				urlstr.append(",");
				wstr.append(",");
				hstr.append(",");
				sizestr.append(",");
			}
			urlstr.append(urls[i]);
			wstr.append(whsizes[i][0]);
			hstr.append(whsizes[i][1]);
			sizestr.append(whsizes[i][2]);
		}
		params.addBodyParameter("url", urlstr.toString());
		params.addBodyParameter("w", wstr.toString());
		params.addBodyParameter("h", hstr.toString());
		params.addBodyParameter("size", sizestr.toString());

		HttpUtils http = new HttpUtils();
		return http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				try {
					XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
					parser.setInput(new StringReader((String) responseInfo.result));
					AddUserExpressResp resp = new AddUserExpressResp();
					if (resp.httpCallBack(parser, urls, whsizes)) {
						listener.onSuccess(resp.favoriteXemojis);
					} else {
						listener.onFailure(StringUtils.isNotEmpty(resp.msg) ? resp.msg : "添加表情失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure("数据解析出错");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onNetErr();
			}
		});
	}

	/**
	 * 删除收藏的表情，按md5删除
	 */
	@SuppressWarnings("unchecked")
	public static HttpHandler<String> delUserExpress(final ArrayList<XemojiEntity> xemojis,
			final AddDelUserExpressListener listener) {
		String url = URI.getRequestUrl(URI.Address.DELUSEREXPRESS);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addBodyParameter("uid", StringUtils.getUid());
		StringBuilder md5str = new StringBuilder();
		for (int i = 0; i < xemojis.size(); i++) {
			if (i > 0) {
				md5str.append(",");
			}
			md5str.append(xemojis.get(i).getMd5());
		}
		params.addBodyParameter("md5", md5str.toString());

		HttpUtils http = new HttpUtils();
		return http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				try {
					XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
					parser.setInput(new StringReader((String) responseInfo.result));
					DelUserExpressResp resp = new DelUserExpressResp();
					if (resp.httpCallBack(parser)) {
						listener.onSuccess(xemojis);
					} else {
						listener.onFailure(StringUtils.isNotEmpty(resp.msg) ? resp.msg : "删除表情失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure("数据解析出错");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onNetErr();
			}
		});
	}

	public interface GetUserExpressListener {
		public void onSuccess(ArrayList<XemojiSetEntity> xemojiSetList);

		public void onFailure(String msg);

		public void onNetErr();
	}

	public interface AddDelUserExpressListener {
		public void onSuccess(ArrayList<XemojiEntity> xemojis);

		public void onFailure(String errMsg);

		public void onNetErr();
	}
}
