/*
 * Wraps the private-circle (weibo) server calls: posting, deleting, liking, commenting, reporting,
 * polling notifications and uploading pictures. Interactive calls send through HttpUtils or the
 * Liblksjni UDP channel and report back through a toast plus a DynamicActivity, WeiboCallback or
 * WeiboCallback2. The queue-driven pair works with a QueueService and FinalDb. uploadFile walks
 * the stored picture rows one position at a time and saves each returned URL, and createWeibo then
 * posts the stored key/value rows and picture URLs. Each step calls queueService.Http() when it is
 * done, and progress goes out as broadcasts to the queue screen.
 */
package com.id10000.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.db.entity.QueueEntity;
import com.id10000.db.entity.QueueValueEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.net.data.UDPCallback;
import com.id10000.frame.photo.PhotoUtils;
import com.id10000.frame.service.QueueService;
import com.id10000.frame.urlconnection.UrlConnectionUtil;
import com.id10000.frame.urlconnection.listener.FileUploadListener;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.frame.xutils.util.LogUtils;
import com.id10000.httpCallback.WeiboCommentResp;
import com.id10000.ui.privatecircle.DynamicActivity;
import com.id10000.ui.privatecircle.entity.PicEntity;

import java.io.File;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PrivatecircleHttp {
    /**
     * Shared instance, created on the first getInstance call and returned on every later call;
     * nothing stops other code from replacing it.
     */
    public static PrivatecircleHttp http;

    public static PrivatecircleHttp getInstance() {
        if (http == null)
            http = new PrivatecircleHttp();
        return http;
    }

    /**
     * Posts a new weibo from the compose screen. The picture list must already hold server URLs,
     * which are set by the uploadFile overload that takes a DynamicActivity. A null picEntities
     * list sends no pic[] fields.
     */
    public HttpHandler<String> createWeibo(String uid,
                                           String location,
                                           String equipment,
                                           String content,
                                           String range,
                                           List<PicEntity> picEntities,
                                           String anon,
                                           final DynamicActivity activity) {

        String url = URI.getRequestUrl(URI.Address.CREATEWEIBO);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("location", location);
        params.addBodyParameter("equipment", equipment);
        // Content is not sent raw; it is first passed through MsgHttp.doSendMsgInfo.
        params.addBodyParameter("content", MsgHttp.getInstance().doSendMsgInfo(content));
        params.addBodyParameter("range", range);
        if (picEntities != null) {
            for (int i = 0; i < picEntities.size(); i++) {
                PicEntity picEntity = picEntities.get(i);
                // Each picture becomes one repeated pic[] field of the form width,height,netUrl,
                // so an 800 by 600 image gives "800,600," followed by its uploaded URL.
                params.addBodyParameter("pic[]", picEntity.getWidth() + "," + picEntity.getHeight() + "," + picEntity.getNetUrl());
            }
        }
        params.addBodyParameter("anon", anon);
        params.addBodyParameter("dataType", "json");
        HttpUtils httpUtils = new HttpUtils();
        // The returned handler lets the caller cancel the post. Both callbacks end in exactly one
        // of activity.onSuccess or activity.onFailure.
        HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                System.out.println(stringResponseInfo.result);
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    int code = obj.getInt("code");
                    // Only code 0 counts as success; any other code shows the server's msg text.
                    if (code == 0) {
                        UIUtil.toastById(activity, R.string.publish_success, Toast.LENGTH_SHORT);
                        activity.onSuccess();
                    } else {
                        String msg = obj.getString("msg");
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
            public void onFailure(HttpException e, String s) {
                UIUtil.toastById(activity, R.string.publish_fail, Toast.LENGTH_SHORT);
                activity.onFailure();
            }
        });
        return httpHandler;
    }

    /**
     * Uploads one picture for the compose screen and always returns null; the result arrives
     * through the listener. On success it hands the picture to activity.uploadFile with the same
     * position and count, so the activity decides what to upload next.
     */
    public HttpHandler uploadFile(String path,final int position,final int count,final DynamicActivity activity) {

        // Prefer the "_temp" variant of the image if one exists (not for gifs)
        File tempFile = null;
        File file;
        if (!path.endsWith(".gif")) {
            // The path must contain a dot, or substring is given -1 and throws. For example,
            // "/sd/a.jpg" is checked as "/sd/a_temp.jpg".
            tempFile = new File(path.substring(0,path.lastIndexOf(".")) + "_temp" + path.substring(path.lastIndexOf("."), path.length()));
            if (tempFile.isFile()) {
                file = tempFile;
            } else {
                file = new File(path);
            }
        } else {
            file = new File(path);
        }

        // tempPath is set whenever the path is not a gif, even if no temp file exists; the later
        // delete only acts if the file is there.
        String tempPath = null;
        if (tempFile != null) {
            tempPath = tempFile.getPath();
        }

        // 200 * 1024 * 1024 is 209,715,200 bytes. A larger file only gets a toast here: no upload
        // starts and the activity receives neither onSuccess nor onFailure.
        if (file.length() > 200 * 1024 * 1024) {
            UIUtil.toastById(R.string.file_size_xz, Toast.LENGTH_SHORT);
        } else {
            final PicEntity picEntity = new PicEntity();
            // Dimensions are read from the original path, not from the temp file that may actually
            // be uploaded.
            BitmapFactory.Options options = PhotoUtils.getImageOptions(path);
            picEntity.setWidth(options.outWidth);
            picEntity.setHeight(options.outHeight);
            picEntity.setLocalUrl(path);

            final String finalTempPath = tempPath;
            UrlConnectionUtil.uploadFile(file.getPath(), new FileUploadListener() {
                @Override
                public void onLoading(long progress, long size) {
                }
                @Override
                public void onSuccess(String json) {
                    try {
                        // A null reply, or the text "null", is reported as a failure, and the
                        // temp file is kept.
                        if (json != null && !json.equals("null")) {
                            // An empty reply is a failure. The temp file is still removed below,
                            // because the deletion sits outside this check.
                            if(StringUtils.isNotEmpty(json)){
                                picEntity.setNetUrl(json);
                                activity.uploadFile(picEntity, position, count);
                            }else{
                                UIUtil.toastById(activity, R.string.publish_fail,Toast.LENGTH_SHORT);
                                activity.onFailure();
                            }
                            if(StringUtils.isNotEmpty(finalTempPath)){
                                File oldFile = new File(finalTempPath);
                                if(oldFile.exists()){
                                    oldFile.delete();
                                }
                            }
                        } else {
                            UIUtil.toastById(activity, R.string.publish_fail,Toast.LENGTH_SHORT);
                            activity.onFailure();
                        }
                    } catch (Exception e) {
                        UIUtil.toastById(activity, R.string.publish_fail,Toast.LENGTH_SHORT);
                        activity.onFailure();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    UIUtil.toastById(activity, R.string.publish_fail,Toast.LENGTH_SHORT);
                    activity.onFailure();
                }
            });
        }
        return null;
    }


    /**
     * Deletes a weibo over the UDP channel. A progress dialog stays up until a reply, a failure or
     * a parse error arrives, and every path dismisses it.
     */
    public void removeWeibo(String uid, String weibo_id, final Activity activity,
                            final WeiboCallback weiboCallback) {
        String requestUrl = URI.getUdpUrl(URI.Address.REMOVEWEIBO);
        final AlertDialog progressDialog = UIUtil.createProgressDialogById(activity, R.string.submiting);

        RequestParams params = new RequestParams();
        // This call uses setCommonParam2 and query-string parameters, unlike the POST methods,
        // which use setCommonParamPost with body fields.
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("weibo_id", weibo_id);
        params.addQueryStringParameter("dataType", "json");

        // The callback must be registered under id 150 before the request is sent, and the same
        // 150 is passed to conversionAnd, so the reply can be routed back to it.
        Liblksjni.setBackMap(150, new UDPCallback() {
            @Override
            public void success(String strparam) {
                try {
                    JSONObject jb  = new JSONObject(strparam);
                    int code = jb.getInt("code");
                    if(code == 0){
                        UIUtil.toastByText(activity, "删除成功", Toast.LENGTH_SHORT);
                        // weiboFinish is called only on code 0, always with true; a server refusal
                        // shows its msg and does not call the callback.
                        weiboCallback.weiboFinish(true);
                    } else {
                        String msg = jb.getString("msg");
                        UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

            }

            @Override
            public void fail() {
                UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

        Liblksjni.getInstance()
                .lksudprequest(12000, ParamCommon.getInstance().conversionAnd(
                        params, 150, 150, PhoneApplication
                                .getInstance().getBase_host(), requestUrl, 0));
    }

    public interface WeiboCallback {
        public void weiboFinish(boolean isRefresh);
    }

    /**
     * Deletes a comment, or a child comment when child_comment_id is given, using the same UDP
     * pattern as removeWeibo under id 149.
     */
    public void removeWeiboComment(String uid,
                                   String weibo_id,
                                   String comment_id,
                                   String child_comment_id,
                                   final Activity activity,
                                   final WeiboCallback weiboCallback) {

        final AlertDialog progressDialog = UIUtil.createProgressDialogById(activity, R.string.submiting);
        String requestUrl = URI.getUdpUrl(URI.Address.REMOVEWEIBOCOMMET);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("weibo_id", weibo_id);
        params.addQueryStringParameter("comment_id", comment_id);
        // An empty or null child_comment_id leaves the field out entirely, rather than sending an
        // empty value.
        if (!TextUtils.isEmpty(child_comment_id)) {
            params.addQueryStringParameter("child_comment_id", child_comment_id);
        }
        params.addQueryStringParameter("dataType", "json");
        Liblksjni.setBackMap(149, new UDPCallback() {
            @Override
            public void success(String strparam) {
                try{
                    JSONObject jb  = new JSONObject(strparam);
                    int code = jb.getInt("code");
                    if(code == 0){
                        UIUtil.toastByText(activity, "删除成功", Toast.LENGTH_SHORT);
                        weiboCallback.weiboFinish(true);
                    } else {
                        String msg = jb.getString("msg");
                        UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void fail() {
                UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

        Liblksjni.getInstance()
                .lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                        149, 149, PhoneApplication
                                .getInstance().getBase_host(), requestUrl, 0));
    }

    /**
     * Toggles a like on a weibo over UDP under id 151. There is no progress dialog, and an empty
     * or null weibo_id returns before anything is registered or sent.
     */
    public void zambiaOne(String uid, String weibo_id, final Activity activity,
                          final WeiboCallback weiboCallback) {

        if (!StringUtils.isNotEmpty(weibo_id)) {
            return;
        }

        String requestUrl = URI.getUdpUrl(URI.Address.ZAMBIAONE);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("weibo_id", weibo_id);
        params.addQueryStringParameter("dataType", "json");
        Liblksjni.setBackMap(151, new UDPCallback() {
            @Override
            public void success(String strparam) {
                try {
                    JSONObject jb  = new JSONObject(strparam);
                    int code = jb.getInt("code");
                    if(code == 0){
                        JSONObject jbdata = jb.getJSONObject("data");
                        // The server reports the new state. data.zambia 0 means the like was
                        // removed and gives weiboFinish(false); any other value gives
                        // weiboFinish(true).
                        int zambia = jbdata.getInt("zambia");
                        String msg = "已赞";
                        if (zambia == 0) {
                            msg = "赞已取消";
                            weiboCallback.weiboFinish(false);

                        } else {
                            weiboCallback.weiboFinish(true);
                        }

                        UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
                    } else {
                        String msg = jb.getString("msg");
                        UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void fail() {
                UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
            }
        });

        Liblksjni.getInstance()
                .lksudprequest(12000,ParamCommon.getInstance().conversionAnd(params,
                        151, 151, PhoneApplication
                                .getInstance().getBase_host(), requestUrl, 0));
    }

    /**
     * Posts a comment whose reply is parsed as XML by WeiboCommentResp, since this request sends
     * no dataType field. Optional parent, fid and about_id fields are added only when non-empty.
     */
    public void sendWeiBoComment(String uid,
                                 String weibo_id,
                                 String p_comment_id,
                                 String fid,
                                 String content,
                                 String about_id,
                                 final Activity activity,
                                 final WeiboCallback weiboCallback) {
        final AlertDialog progressDlg = UIUtil.createProgressDialogById(activity, R.string.submiting);
        String url = URI.getRequestUrl(URI.Address.CREATECOMMENT);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("weibo_id", weibo_id);
        if (!TextUtils.isEmpty(p_comment_id)) {
            params.addBodyParameter("p_comment_id", p_comment_id);
        }
        if (!TextUtils.isEmpty(fid)) {
            params.addBodyParameter("fid", fid);
        }
        if (!TextUtils.isEmpty(about_id)) {
            params.addBodyParameter("about_id", about_id);
        }
        String c = MsgHttp.getInstance().doSendMsgInfo(content);
        // The single-argument encode uses the platform default charset; sendWeiBoComment2 names
        // UTF-8 instead.
        String encode = URLEncoder.encode(c);
        params.addBodyParameter("content", encode);
        HttpUtils httpUtils = new HttpUtils();
        final HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        LogUtils.d("评论成功=" + stringResponseInfo.result);

                        try {
                            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
                            xmlPullParser.setInput(new StringReader(stringResponseInfo.result));
                            WeiboCommentResp httpWeibouthstatus = new WeiboCommentResp();
                            // httpCallBack reads the XML and returns whether the comment was
                            // accepted. Both outcomes pass that flag to weiboFinish, so the
                            // callback sees false on a refusal, unlike the delete methods.
                            boolean backData = httpWeibouthstatus.httpCallBack(xmlPullParser);

                            if(backData){
                                UIUtil.toastByText("发表成功",Toast.LENGTH_SHORT);
                                weiboCallback.weiboFinish(backData);
                            }else{
                                UIUtil.toastByText(httpWeibouthstatus.getMsg(),Toast.LENGTH_SHORT);
                                weiboCallback.weiboFinish(backData);
                            }
                        } catch (XmlPullParserException e) {
                            UIUtil.toastById(activity,R.string.netexc,Toast.LENGTH_SHORT);
                            e.printStackTrace();
                        }

                        if (progressDlg != null) {
                            progressDlg.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
                        if (progressDlg != null) {
                            progressDlg.dismiss();
                        }
                    }
                });

        // The listener is attached after send so that httpHandler already holds the request;
        // cancelling the dialog aborts it.
        if (progressDlg != null) {
            progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    httpHandler.cancel();
                }
            });
        }
    }

    /**
     * Same request as sendWeiBoComment but asks for JSON, encodes content as UTF-8 and leaves
     * parsing to the caller. The raw body goes to weiboFinish and transport errors go to
     * weiboFail.
     */
    public void sendWeiBoComment2(String uid,
                                  String weibo_id,
                                  String p_comment_id,
                                  String fid,
                                  String content,
                                  String about_id,
                                  final Activity activity,
                                  final WeiboCallback2 weiboCallback) {
        final AlertDialog progressDlg = UIUtil.createProgressDialogById(activity, R.string.submiting);
        String url = URI.getRequestUrl(URI.Address.CREATECOMMENT);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("weibo_id", weibo_id);
        params.addBodyParameter("dataType", "json");
        if (!TextUtils.isEmpty(p_comment_id)) {
            params.addBodyParameter("p_comment_id", p_comment_id);
        }
        if (!TextUtils.isEmpty(fid)) {
            params.addBodyParameter("fid", fid);
        }
        if (!TextUtils.isEmpty(about_id)) {
            params.addBodyParameter("about_id", about_id);
        }
        // content is added only if encoding succeeds; if encode threw, the request would be sent
        // without a content field.
        try {
            String str = MsgHttp.getInstance().doSendMsgInfo(content);
            String encode = URLEncoder.encode(str, "utf-8");
            params.addBodyParameter("content", encode);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        final HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        LogUtils.d("评论成功=" + stringResponseInfo.result);
                        // No code check is made here, so a server-side refusal still arrives
                        // through weiboFinish as JSON.
                        weiboCallback.weiboFinish(stringResponseInfo.result);
                        if (progressDlg != null) {
                            progressDlg.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        weiboCallback.weiboFail();
                        UIUtil.toastById(activity, R.string.netexc, Toast.LENGTH_SHORT);
                        if (progressDlg != null) {
                            progressDlg.dismiss();
                        }
                    }
                });

        if (progressDlg != null) {
            progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    httpHandler.cancel();
                }
            });
        }
    }

    /**
     * Requests up to 6 comments of a weibo. The reply is only logged, and the returned handler
     * serves only to cancel the request.
     */
    public HttpHandler<String> getCommentList(String uid, String weibo_id, String
            commment_id, Activity activity) {
        String url = URI.getRequestUrl(URI.Address.GETCOMMENTLIST);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("weibo_id", weibo_id);
        // The key is sent spelled exactly as commment_id, matching the parameter name.
        params.addQueryStringParameter("commment_id", commment_id);
        params.addQueryStringParameter("limit", "6");
        params.addQueryStringParameter("dataType", "json");
        HttpUtils httpUtils = new HttpUtils();
        HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                LogUtils.d(stringResponseInfo.result);

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
        return httpHandler;
    }

    /**
     * Callback for sendWeiBoComment2. weiboFinish receives the unparsed response body, and
     * weiboFail is called only when the HTTP request itself fails.
     */
    public interface WeiboCallback2 {
        public void weiboFinish(String json);

        public void weiboFail();
    }

    /**
     * Listener stored by setSendWeiboListener. The methods in this class that take a weiboCallback
     * parameter use that parameter, which shadows this field.
     */
    public WeiboCallback weiboCallback;

    public void setSendWeiboListener(WeiboCallback weiboCallback) {
        this.weiboCallback = weiboCallback;
    }

    /**
     * Posts a queued weibo from the background QueueService. It is meant to run after the picture
     * rows have been uploaded by the queue overload of uploadFile. Every outcome ends with
     * queueService.Http(), which lets the service continue.
     */
    public HttpHandler<String> createWeibo(final QueueEntity queueEntity,List<QueueValueEntity> queueValueEntities,final FinalDb db,final QueueService queueService) {
        Intent intent = new Intent();
        intent.setAction("com.id10000.ui.privatecircle.QueueActivity.QueueBroadcastReciever");
        intent.putExtra("type",4);
        intent.putExtra("qid",queueEntity.getId());
        intent.putExtra("content", "正在上传");
        // Announces the start with type 4, the queue id and a status text before the request is
        // built.
        queueService.sendBroadcast(intent);

        String url = URI.getRequestUrl(URI.Address.CREATEWEIBO);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        for(QueueValueEntity queueValueEntity:queueValueEntities){
            // Type 0 rows become plain body fields. Type 1 rows become pic[] entries, but only
            // once they have both a network URL and a local file, so a picture that has not been
            // uploaded yet is silently left out of the post.
            if(queueValueEntity.getType() == 0){
                params.addBodyParameter(queueValueEntity.getKey(),queueValueEntity.getValue());
            }else if(queueValueEntity.getType() == 1){
                String netUrl = queueValueEntity.getNetFile();
                String localUrl = queueValueEntity.getLocalFile();
                if(StringUtils.isNotEmpty(netUrl)&&StringUtils.isNotEmpty(localUrl)){
                    // Width and height are read from the local file at send time, so the file must
                    // still exist for them to be valid.
                    BitmapFactory.Options options = PhotoUtils.getImageOptions(localUrl);
                    params.addBodyParameter("pic[]", options.outWidth + "," + options.outHeight + "," + netUrl);
                }
            }
        }
        HttpUtils httpUtils = new HttpUtils();
        HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                System.out.println(stringResponseInfo.result);
                try {
                    JSONObject obj = new JSONObject(stringResponseInfo.result);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        // On code 0 the queue entry and all its value rows, matched by qid, are
                        // removed. A non-zero code deletes nothing, so the entry stays in the
                        // database.
                        db.delete(queueEntity);
                        db.deleteByWhere(QueueValueEntity.class,"qid="+queueEntity.getId());

                        Intent intent = new Intent();
                        intent.setAction("com.id10000.ui.privatecircle.QueueActivity.QueueBroadcastReciever");
                        intent.putExtra("type",1);
                        intent.putExtra("qid",queueEntity.getId());
                        queueService.sendBroadcast(intent);

                        JSONObject jbdata = obj.getJSONObject("data");
                        JSONObject jbid = jbdata.getJSONObject("id");
                        // The new id is read from data.id.$id. If that lookup throws, the rows are
                        // already deleted and the type 1 broadcast already sent, but the home
                        // broadcast below is skipped.
                        String weibo_id = jbid.getString("$id");

                        intent = new Intent();
                        intent.setAction("com.id10000.ui.privatecircle.PrivateCircleHomeActivity.PrivateCircleBroadcastReciever");
                        intent.putExtra("type", 2);
                        intent.putExtra("weibo_id", weibo_id);
                        // createTime is divided by 1000, so a value of 1,500,000 ms is sent as
                        // 1500.
                        intent.putExtra("time", (queueEntity.getCreateTime()/1000L));
                        queueService.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                queueService.Http();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                queueService.Http();
            }
        });
        return httpHandler;
    }

    /**
     * Uploads the picture row at position, then moves on to position + 1 until count is reached,
     * and calls queueService.Http() after the last one or on any failure. The row is marked with
     * fileState 1 and its server URL so createWeibo can include it.
     */
    public HttpHandler uploadFile(final int position,final int count, final List<QueueValueEntity> queueValueEntities, final FinalDb db, final QueueService queueService) {

        final QueueValueEntity queueValueEntity = queueValueEntities.get(position);
        System.out.println("uploadFile="+queueValueEntity.getLocalFile());
        String path = queueValueEntity.getLocalFile();

        // Prefer the "_temp" variant of the image if one exists (not for gifs)
        File tempFile = null;
        File file;
        if (!path.endsWith(".gif")) {
            // Same temp-file choice as the compose-screen uploadFile: for a non-gif "/sd/a.jpg",
            // an existing "/sd/a_temp.jpg" is uploaded instead.
            tempFile = new File(path.substring(0,path.lastIndexOf(".")) + "_temp" + path.substring(path.lastIndexOf("."), path.length()));
            if (tempFile.isFile()) {
                file = tempFile;
            } else {
                file = new File(path);
            }
        } else {
            file = new File(path);
        }

        String tempPath = null;
        if (tempFile != null) {
            tempPath = tempFile.getPath();
        }

        // A missing or over-200-MiB file drops its row from the database and skips ahead
        // synchronously. With count 3 at position 2 there is no next picture, so Http() is called.
        if (file.length() > 200 * 1024 * 1024||!file.isFile()) {
            db.delete(queueValueEntity);
            if (position + 1 < count) {
                uploadFile(position + 1,count,queueValueEntities,db,queueService);
            } else {
                queueService.Http();
            }
        } else {
            Map<String, String> map = StringUtils.getFileUpPath();
            final String urlcdn = map.get("urlcdn");

            final String unitSize = FileUtils.formatFileSize(file.length());
            Intent intent = new Intent();
            intent.setAction("com.id10000.ui.privatecircle.QueueActivity.QueueBroadcastReciever");
            intent.putExtra("type",2);
            intent.putExtra("qid",queueValueEntity.getQid());
            intent.putExtra("imgFile", path);
            // The first progress broadcast uses type 2 with progressInt 1. imgCount is count -
            // position, so at position 1 of 3 it reports 2 pictures, this one included.
            intent.putExtra("content", "0k" + "/" + unitSize);
            intent.putExtra("progressInt",1);
            intent.putExtra("imgCount",count-position);
            queueService.sendBroadcast(intent);

            final String finalTempPath = tempPath;
            UrlConnectionUtil.uploadFile(file.getPath(), new FileUploadListener() {
                @Override
                public void onLoading(long current, long total) {
                    // Converts bytes into a whole percentage, for example 512 of 2048 gives 25.
                    // Values of 0, including the NaN from a zero total, are not broadcast.
                    int present = (int)(((float)current/(float)total)*100);
                    System.out.println(present);
                    if(present>0){
                        Intent intent = new Intent();
                        intent.setAction("com.id10000.ui.privatecircle.QueueActivity.QueueBroadcastReciever");
                        intent.putExtra("type", 3);
                        intent.putExtra("qid", queueValueEntity.getQid());
                        intent.putExtra("content", FileUtils.formatFileSize(current) + "/" + unitSize);
                        intent.putExtra("progressInt", present);
                        queueService.sendBroadcast(intent);
                    }

                }
                @Override
                public void onSuccess(String json) {
                    try {
                        if(StringUtils.isNotEmpty(json)&&!json.equals("null")){
                            queueValueEntity.setFileState(1);
                            queueValueEntity.setNetFile(json);
                            // The row is saved before the next upload starts, so an interrupted
                            // queue keeps its finished pictures.
                            db.update(queueValueEntity);

                            if(position+1<count){
                                // Starting the next picture happens inside this call, and its
                                // return value is handed to queueService.addHttpHandler.
                                queueService.addHttpHandler(PrivatecircleHttp.this.uploadFile(position+1,count,queueValueEntities,db,queueService));
                            }else{
                                queueService.Http();
                            }

                            if(StringUtils.isNotEmpty(finalTempPath)){
                                File oldFile = new File(finalTempPath);
                                if(oldFile.exists()){
                                    oldFile.delete();
                                }
                            }
                        }else{
                            queueService.Http();
                        }
                    } catch (Exception e) {
                        queueService.Http();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    queueService.Http();
                }
            });
        }
        return null;
    }

    /**
     * Saves each name/value pair as a queue value row for queue id, with the given type and empty
     * strings for the other text fields. createWeibo later reads type 0 rows as key/value fields.
     */
    public void setKeyValue(long id,int type, List<NameValuePair> paramList, FinalDb db){
        for(NameValuePair item:paramList){
            QueueValueEntity queueValueEntity = new QueueValueEntity();
            queueValueEntity.setQueueValueEntity(id,type,"","",0,item.getName(),item.getValue());
            db.save(queueValueEntity);
        }
    }

    /**
     * Saves each path as a queue value row for queue id. The path text goes in the third argument
     * of setQueueValueEntity, with empty key and value.
     */
    public void setImg(long id,int type, List<CharSequence> paramList, FinalDb db){
        for(CharSequence item:paramList){
            QueueValueEntity queueValueEntity = new QueueValueEntity();
            queueValueEntity.setQueueValueEntity(id,type,item.toString(),"",0,"","");
            db.save(queueValueEntity);
        }
    }

    /**
     * Sends a user report and shows a success or failure toast based on code. A malformed reply is
     * only logged, and a transport failure shows nothing.
     */
    public HttpHandler<String> userReport(String ruid, String euid,String sid,String type,String content) {
        String url = URI.getRequestUrl(URI.Address.USERREPORT);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        params.addBodyParameter("ruid", ruid);
        params.addBodyParameter("euid", euid);
        params.addBodyParameter("content", content);
        params.addBodyParameter("sid", sid);
        params.addBodyParameter("type", type);
        params.addBodyParameter("dataType", "json");
        System.out.println("ruid=="+ruid+",euid=="+euid+",sid=="+sid+",type==5,content=="+content);
        HttpUtils httpUtils = new HttpUtils();
        HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                LogUtils.d("举报====" + stringResponseInfo.result);
                try {
                    JSONObject jb = new JSONObject(stringResponseInfo.result);
                    int code = jb.getInt("code");
                    if (code == 0) {
                        UIUtil.toastByText("举报成功", Toast.LENGTH_SHORT);
                    }else{
                        UIUtil.toastByText("举报失败", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
        return httpHandler;
    }

    /**
     * Polls for unread private-circle items. When any of the three counts is above zero, it sets a
     * per-user preference flag and broadcasts type "19" to the center screen.
     */
    public HttpHandler<String> getWeiboAboutMe(String uid,int limit,int about_id,int only_red,String id1,String id2,String id3){
        String url = URI.getRequestUrl(URI.Address.GETWEIBOABOUTME);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("limit", ""+limit);
        params.addQueryStringParameter("about_id", ""+about_id);
        params.addQueryStringParameter("only_red", ""+only_red);
        params.addQueryStringParameter("id1", id1);
        params.addQueryStringParameter("id2", id2);
        params.addQueryStringParameter("id3", id3);
        params.addQueryStringParameter("dataType", "json");
        HttpUtils httpUtils = new HttpUtils();
        HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET,url,params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                try{
                    JSONObject jb  = new JSONObject(stringResponseInfo.result);
                    int code = jb.getInt("code");
                    if(code == 0){
                        JSONObject jbdata = jb.getJSONObject("data");
                        int world_cnt = jbdata.getInt("world_cnt");
                        int company_cnt = jbdata.getInt("company_cnt");
                        int person_cnt = jbdata.getInt("person_cnt");
                        // When all counts are zero nothing is written, so a flag set earlier stays
                        // true until something else clears it.
                        if (world_cnt > 0 || company_cnt > 0 ||
                                person_cnt > 0) {
                            // The preference key ends with the current uid, so each user has a
                            // separate flag.
                            StringUtils.setPrefsBoolean("iv_private_circle_count"+StringUtils.getUid(),true);
                            Intent intent = new Intent();
                            intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                            intent.putExtra("type", "19");
                            PhoneApplication.getInstance().sendBroadcast(intent);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
        return httpHandler;
    }
}
