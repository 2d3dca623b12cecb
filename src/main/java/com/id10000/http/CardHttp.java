package com.id10000.http;

import android.util.Log;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.urlconnection.UrlConnectionUtil;
import com.id10000.frame.urlconnection.listener.FileUploadListener;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.ui.card.CardActivity;

/**
 * 扫名片的网络请求
 */
public class CardHttp {

	public static CardHttp cardHttp;

	/**
	 * Created on the first call and reused after that.
	 */
	public static CardHttp getInstance() {
		if (cardHttp == null) {
			cardHttp = new CardHttp();
		}
		return cardHttp;
	}

	/**
	 * 上传名片照片，再请求识别名片，识别结果交给名片页显示
	 */
	public void uploadCard(String imageFile, final CardActivity activity) {
		UrlConnectionUtil.uploadFile(imageFile, new FileUploadListener() {

			@Override
			public void onSuccess(String rpath) {
				// 没有远程路径时不发识别请求
				if (rpath == null || rpath.equals("null")) {
					UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
					return;
				}
				identificateCard(rpath, activity);
			}

			@Override
			public void onLoading(long current, long total) {
			}

			@Override
			public void onFailure(String msg) {
				UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 名片识别请求
	 */
	private void identificateCard(String img_path, final CardActivity activity) {
		String url = URI.getRequestUrl(URI.Address.IDENTIFICATECARD);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParamPost(params);
		params.addBodyParameter("photo_url", img_path);
		params.addBodyParameter("dataType", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("card", responseInfo.result);
				activity.updateView(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
			}
		});
	}
}
