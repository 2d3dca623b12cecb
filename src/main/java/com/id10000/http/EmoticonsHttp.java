/*
 * Sends the user's favourite-emoticon requests to the server and mirrors the results into the
 * local emoticon database under the "favorite" set. Each request method adds the common parameters
 * to a RequestParams, sends it asynchronously, reads the XML reply with a pull parser handed to a
 * response class, and reports through one of the nested listener interfaces. addUserExpressLocal
 * uploads a file through MsgHttp and then chains into addUserExpressNet with the image's width,
 * height and byte size. The request methods return the library handler, or null when they stop
 * before sending, and every listener call is guarded against a null listener.
 */
package com.id10000.http;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.Emoticons.bean.EmoticonBean;
import com.id10000.frame.Emoticons.db.DBHelper;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.jni.Liblksjni;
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
import com.id10000.httpCallback.emoticons.GetFileMd5Resp;
import com.id10000.httpCallback.emoticons.GetUserExpressResp;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EmoticonsHttp {
	/**
	 * Single shared instance handed out by getInstance; the class holds no other state, so all
	 * calls share nothing but this object.
	 */
	public static EmoticonsHttp instance = new EmoticonsHttp();

	public static EmoticonsHttp getInstance() {
		return instance;
	}

	/**
	 * 获取用户收藏
	 */
	@SuppressWarnings("unchecked")
	public HttpHandler<String> getUserExpress() {
		String url = URI.getRequestUrl(URI.Address.GETUSEREXPRESS);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		// The uid goes in the query string because this request is a GET, while the add and delete
		// requests send it in a POST body.
		params.addQueryStringParameter("uid", StringUtils.getUid());

		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				try {
					XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = xmlPullParserFactory.newPullParser();
					parser.setInput(new StringReader((String) responseInfo.result));
					GetUserExpressResp resp = new GetUserExpressResp();
					// Local data changes only when the response class reports success; on false
					// the stored favourites are left as they were.
					boolean state = resp.httpCallBack(parser);

					if (state) {
						DBHelper dbHelper = new DBHelper(PhoneApplication.getInstance());
						// The whole favourite set is cleared before inserting, so the local set
						// becomes a copy of the server list, and an empty server list leaves it
						// empty.
						dbHelper.clearEmoticonSet("favorite");

						ArrayList<EmoticonBean> emojis = resp.favoriteEmoticons;
						ContentValues[] values = new ContentValues[emojis.size()];
						for (int i = 0; i < emojis.size(); i++) {
							values[i] = dbHelper.createEmoticonSetContentValues(emojis.get(i), "favorite");
						}
						dbHelper.insertEmoticonBeans(values);
					}
				} catch (Exception e) {
					// Parse errors are only printed, and the failure callback below is empty, so
					// callers of this method get no error signal.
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
	 * 先上传图片， 在调用网络接口添加收藏
	 */
	@SuppressWarnings("unchecked")
	public HttpHandler<String> addUserExpressLocal(final Context context,final String filePath,final AddUserExpressListener listener) {
		// File.length returns 0 for a missing file, so a missing path passes this check; the limit
		// is 1,048,576 bytes, so exactly 1 MiB is accepted and one byte more is rejected.
		final long size = new File(filePath).length();
		if (size > 1024 * 1024) {
			if (null != listener) {
				listener.onFailure(PhoneApplication.getInstance().getString(R.string.image_too_large));
			}
			return null;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds only the dimensions are read and no pixels are allocated; if
		// decoding fails, outWidth and outHeight come back as -1.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		final int width = opts.outWidth;
		final int height = opts.outHeight;
		Liblksjni.getInstance().lksgetfilemd5(filePath);
		Map<String, String> map = StringUtils.getFileUpPath();
		// The CDN prefix is joined to the uploaded path later; for example prefix "P" and img_path
		// "a/b.png" give "P/a/b.png".
		final String image_pathUrl = map.get("urlcdn");
		HttpHandler<String> handler = MsgHttp.getInstance().fileupload(map.get("url"), new File(filePath), new RequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				try {
					XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = xmlPullParserFactory.newPullParser();
					parser.setInput(new StringReader((String) responseInfo.result));
					String tempName = "";
					String imgPath = null;
					// Every event is visited; nextText moves the parser to the img_path end tag,
					// and the decision is made only at the closing xml tag, so a reply without
					// that tag triggers no listener call.
					while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
						tempName = parser.getName();
						if (parser.getEventType() == XmlPullParser.START_TAG && "img_path".equals(tempName)) {// 开始标签
							imgPath = image_pathUrl + "/" + parser.nextText();
						}
						if (parser.getEventType() == XmlPullParser.END_TAG && "xml".equals(tempName)) {
							if(TextUtils.isEmpty(imgPath)){
								if(null != listener){
									listener.onFailure("图片路径为空");
								}
							}else{
								// One image is wrapped as one-element arrays whose row is width,
								// height, size in that order; a 200x150 image of 40960 bytes
								// becomes {"200","150","40960"}.
								EmoticonsHttp.this.addUserExpressNet(context, new String[] { imgPath }, new String[][] { new String[] { width + "", height + "", size + "" } }, listener);
							}
						}
						parser.next();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (null != listener) {
						listener.onFailure("数据解析出错");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (null != listener) {
					listener.onNetErr();
				}
			}
		});
		return handler;
	}
	
	/**
	 * 添加用户收藏
	 * 
	 * @param urls
	 * @param whsizes
	 *            宽,高,大小
	 * @param listener
	 */
	@SuppressWarnings("unchecked")
	public HttpHandler<String> addUserExpressNet(Context context, final String[] urls, final String[][] whsizes, final AddUserExpressListener listener) {
		// This helper is used only for the duplicate checks before sending; the reply handler
		// opens its own.
		final DBHelper helper = new DBHelper(context);
		String url = URI.getRequestUrl(URI.Address.ADDUSEREXPRESS);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addBodyParameter("uid", StringUtils.getUid());
		// urls and whsizes must be non-empty and parallel, because index 0 is read without a
		// check.
		String urlstr = urls[0];
		String wstr = whsizes[0][0];
		String hstr = whsizes[0][1];
		String sizestr = whsizes[0][2];

		// Only a single-image call is refused as already saved; in a batch the first URL is always
		// sent and only the later ones are filtered.
		if (urls.length <= 1 && helper.hasFavoriteEmoticon(urlstr)) {
			if (null != listener) {
				listener.onFailure("已收藏该表情");
			}
			return null;
		}

		// Builds four comma-joined parallel lists; with urls {a,b,c} where b is already saved, url
		// becomes "a,c" and w becomes "w0,w2".
		for (int i = 1; i < urls.length; i++) {
			if (!helper.hasFavoriteEmoticon(urls[i])) {
				urlstr += "," + urls[i];
				wstr += "," + whsizes[i][0];
				hstr += "," + whsizes[i][1];
				sizestr += "," + whsizes[i][2];
			}
		}

		params.addBodyParameter("url", urlstr);
		params.addBodyParameter("w", wstr);
		params.addBodyParameter("h", hstr);
		params.addBodyParameter("size", sizestr);

		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				try {
					XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = xmlPullParserFactory.newPullParser();
					parser.setInput(new StringReader((String) responseInfo.result));

					AddUserExpressResp resp = new AddUserExpressResp();
					// The response class gets the full input arrays along with the parser, not
					// only the filtered lists that were sent.
					boolean state = resp.httpCallBack(parser, urls, whsizes);

					if (state) {
						DBHelper dbHelper = new DBHelper(PhoneApplication.getInstance());
						ArrayList<EmoticonBean> emojis = resp.favoriteEmoticons;

						// An empty result is reported as already saved, but execution continues,
						// inserting no rows and calling no onSuccess.
						if (emojis.size() <= 0) {
							if (null != listener) {
								listener.onFailure("已收藏该表情");
							}
						}

						ContentValues[] values = new ContentValues[emojis.size()];
						for (int i = 0; i < emojis.size(); i++) {
							values[i] = dbHelper.createEmoticonSetContentValues(emojis.get(i), "favorite");
						}
						// Unlike getUserExpress, the set is not cleared first, so new favourites
						// are appended to the stored ones.
						dbHelper.insertEmoticonBeans(values);

						if (null != listener) {
							// onSuccess fires once per added emoticon, so a listener may be called
							// several times for one request.
							for (int i = 0; i < emojis.size(); i++) {
								listener.onSuccess(emojis.get(i));
							}
						}
					} else {
						if (null != listener) {
							// A false state is reported with the same message as a parse
							// exception, so callers cannot tell the two apart.
							listener.onFailure("数据解析出错");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (null != listener) {
						listener.onFailure("数据解析出错");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (null != listener) {
					listener.onNetErr();
				}
			}
		});
		return handler;
	}

	/**
	 * 删除收藏的表情列表
	 */
	@SuppressWarnings("unchecked")
	public HttpHandler<String> delUserExpress(final String[] md5s, final DelUserExpressListener listener) {
		String url = URI.getRequestUrl(URI.Address.DELUSEREXPRESS);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addBodyParameter("uid", StringUtils.getUid());
		// md5s must be non-empty; {"x","y"} joins to "x,y". This method does not change the local
		// database.
		String md5str = md5s[0];

		for (int i = 1; i < md5s.length; i++) {
			md5str += "," + md5s[i];
		}
		params.addBodyParameter("md5", md5str);

		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				try {
					XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = xmlPullParserFactory.newPullParser();
					parser.setInput(new StringReader((String) responseInfo.result));
					DelUserExpressResp resp = new DelUserExpressResp();
					boolean state = resp.httpCallBack(parser);
					if (state) {
						if (null != listener) {
							listener.onSuccess();
						}
					} else {
						if (null != listener) {
							// A server-side failure reports an empty message, distinct from the
							// parse-error text used below.
							listener.onFailure("");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (null != listener) {
						listener.onFailure("数据解析出错");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (null != listener) {
					listener.onNetErr();
				}
			}
		});
		return handler;
	}

	/**
	 * 获取文件的md5
	 */
	public HttpHandler<String> getFileMD5(final String fileUrl, final GetFileMd5Listener listener) {
		String url = URI.getRequestUrl(URI.Address.GETFILEMD5);
		RequestParams params = new RequestParams();
		ParamCommon.getInstance().setCommonParam2(params);
		params.addQueryStringParameter("url", fileUrl);

		HttpUtils http = new HttpUtils();
		HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				try {
					XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = xmlPullParserFactory.newPullParser();
					parser.setInput(new StringReader((String) responseInfo.result));
					GetFileMd5Resp resp = new GetFileMd5Resp();
					boolean state = resp.httpCallBack(parser);
					if (state) {
						if (null != listener) {
							// The requested fileUrl is passed back with the result so a listener
							// shared by several calls can match each md5 to its file.
							listener.onSuccess(fileUrl, resp.md5);
						}
					} else {
						if (null != listener) {
							// The server's message is forwarded as the response class parsed it.
							listener.onFailure(resp.msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (null != listener) {
						listener.onFailure("数据解析出错");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (null != listener) {
					// This listener's network callback is named onNetError, unlike onNetErr in the
					// other two listeners.
					listener.onNetError();
				}
			}
		});
		return handler;
	}

	/**
	 * 普通监听错误，成功
	 */
	public interface AddUserExpressListener {
		/**
		 * Receives one bean per emoticon the server confirms as added.
		 */
		public void onSuccess(EmoticonBean emoticon);

		public void onFailure(String msg);

		public void onNetErr();
	}

	/**
	 * 普通监听错误，成功
	 */
	public interface DelUserExpressListener {
		public void onSuccess();

		public void onFailure(String msg);

		public void onNetErr();
	}

	/**
	 * 获取文件md5回调监听
	 */
	public interface GetFileMd5Listener {
		public void onSuccess(String url, String md5);

		public void onFailure(String msg);

		public void onNetError();
	}
}
