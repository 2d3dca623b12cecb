/*
 * Uploads one stored crash log in two chained requests. First the log file is sent with
 * MsgHttp.fileupload; then the path returned by that upload is posted as the description, together
 * with the entity's device and count fields. Only when this second reply has code 0 are the local
 * file and the database row removed. Any earlier failure, bad path or parse error leaves both in
 * place.
 */
package com.id10000.http;

import android.util.Log;

import com.id10000.db.entity.LogEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONObject;

/**
 * 异常模块的http请求
 */
public class LogHttp {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	public static LogHttp logHttp;

	public static LogHttp getInstance() {
		if (logHttp == null) {
			logHttp = new LogHttp();
		}
		return logHttp;
	}

	/**
	 * 添加异常日志信息
	 */
	public void addPhoneAnalysisLog(final LogEntity logEntity, final FinalDb db) {
		// The file path is the exception directory constant plus the entity's file name, and it
		// must match the path deleted after a successful post.
		File file=new File(ContentValue.EXCEPTION_DIE_PATH+logEntity.getFileName());
		MsgHttp.getInstance().fileupload(file,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String img_path = responseInfo.result;	//文本路径
				// The upload's raw result is used as the stored path; null or the literal text
				// "null" stops the chain, so nothing is posted or deleted.
				if (img_path!=null && !img_path.equals("null")){
					String url = URI.getRequestUrl(URI.Address.ADDDPHONEANALYSISLOG);
					RequestParams params = new RequestParams();
					ParamCommon.getInstance().setCommonParamPost(params);
					params.addBodyParameter("uid", logEntity.getUid());
					params.addBodyParameter("description", img_path);
					params.addBodyParameter("phone_type", logEntity.getPhone_type());
					params.addBodyParameter("versions", logEntity.getVersions());
					params.addBodyParameter("network_sp", ""+logEntity.getNetwork_sp());
					params.addBodyParameter("log_type", logEntity.getLog_type());
					params.addBodyParameter("die_count", ""+logEntity.getDie_count());
					params.addBodyParameter("terminal_type", "2");//手机端（2 android）
					params.addBodyParameter("phone_time", ""+logEntity.getTime());
					params.addBodyParameter("dataType", "json");
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST, url, params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									try {
										JSONObject jsonObject=new JSONObject(responseInfo.result);
										int code = jsonObject.getInt("code");
										if (code==0){
											//上传成功
											FileUtils.delFile(ContentValue.EXCEPTION_DIE_PATH + logEntity.getFileName());
											db.delete(logEntity);
										}
									}catch (Exception e){
									}
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									Log.i("finalhttp",msg);
								}

							});
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("finalhttp",msg);
			}
		});
	}


}
