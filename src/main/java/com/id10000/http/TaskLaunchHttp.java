/*
 * Uploads queued files and posts "launch" requests, reporting progress and results either as
 * broadcast intents to a QueueService or as callbacks to UI listeners. uploadFile walks a list of
 * QueueValueEntity by index, one file at a time, each next upload starting from the previous one's
 * success callback. It stores the returned server path in FinalDb and hands control back to the
 * service through service.Http() when the chain ends or stops. mlaunch builds a POST from the
 * stored values and packs file entries into two JSON array strings. uploadFilePre uploads files
 * over HttpURLConnection on a background task and delivers results through a main-looper Handler,
 * and mlaunchPre posts a plain map and reports the reply to a dialog and LaunchReleaseListener.
 */
package com.id10000.http;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.entity.QueueEntity;
import com.id10000.db.entity.QueueValueEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.FileUtils;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.service.QueueService;
import com.id10000.frame.urlconnection.UrlConnectionUtil;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.frame.xutils.task.PriorityAsyncTask;
import com.id10000.httpCallback.discussion.SendImageResp;
import com.id10000.ui.tasklaunch.entity.TaskContent;
import com.id10000.ui.tasklaunch.listener.FileUploadListener;
import com.id10000.ui.tasklaunch.listener.LaunchReleaseListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TaskLaunchHttp {
    /**
     * Shared instance, created by the first getInstance call and returned unchanged afterwards.
     */
    public static TaskLaunchHttp taskLaunchHttp;

    public static TaskLaunchHttp getInstance() {
        if (taskLaunchHttp == null)
            taskLaunchHttp = new TaskLaunchHttp();
        return taskLaunchHttp;
    }

    @SuppressWarnings("unchecked")
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        Pair<FileUploadListener, String> pair = (Pair<FileUploadListener, String>) msg.obj;
                        // Example: "2048,10240,0" becomes onLoading(2048, 10240, 0).
                        String[] results = pair.second.split(",");
                        pair.first.onLoading(
                                Integer.parseInt(results[0]), Integer.parseInt(results[1]), Integer.parseInt(results[2]));
                        break;
                    case 2:
                        Pair<FileUploadListener, String> pair2 = (Pair<FileUploadListener, String>) msg.obj;
                        String[] results2 = pair2.second.split(",");
                        pair2.first.onSuccess(results2[0], Integer.parseInt(results2[1]));
                        break;
                    case 3:
                        Pair<FileUploadListener, String> pair3 = (Pair<FileUploadListener, String>) msg.obj;
                        String[] results3 = pair3.second.split(",");
                        pair3.first.onFailure(results3[0], Integer.parseInt(results3[1]));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Uploads list[imgCount] and, on success, recurses to imgCount + 1 until count is reached,
     * then calls service.Http(). It always returns null; the work completes inside the
     * UrlConnectionUtil callbacks. imgCount must be a valid index into list.
     */
    public HttpHandler<String> uploadFile(final int imgCount, final int count, final List<QueueValueEntity> list, final FinalDb db, final QueueService service) {
        final QueueValueEntity queueValueEntity = list.get(imgCount);
        String data = queueValueEntity.getLocalFile();
        final File tempFile;
        File uploadFile = null;
        // Type 1 non-GIF entries prefer a sibling "_temp" file when it exists, e.g. /sd/a.jpg
        // checks /sd/a_temp.jpg. The path must contain a '.', or substring(0, -1) throws.
        if (queueValueEntity.getType() == 1) {
            if (!data.endsWith(".gif")) {
                tempFile = new File(data.substring(0, data.lastIndexOf(".")) + "_temp" + data.substring(data.lastIndexOf("."), data.length()));
                if (tempFile.isFile()) {
                    uploadFile = tempFile;
                } else {
                    uploadFile = new File(data);
                }
            } else {
                tempFile = null;
                uploadFile = new File(data);
            }
        } else {
            tempFile = null;
            uploadFile = new File(data);
        }
        // Kept in a final local so the success callback can delete the temp file after the upload
        // finishes.
        final String tempPath;
        if (tempFile != null) {
            tempPath = tempFile.getPath();
        } else {
            tempPath = null;
        }
        // files over 6 MB or missing files are dropped from the queue
        if (uploadFile.length() > 6291456 || !uploadFile.isFile()) {
            // A dropped entry is deleted, and the chain continues directly with the next index, or
            // ends with service.Http() if this was the last one.
            db.delete(queueValueEntity);
            if (imgCount + 1 < count) {
                uploadFile(imgCount + 1, count, list, db, service);
            } else {
                service.Http();
            }
        } else {
            // Computed once and reused as the "/total" half of every progress text.
            final String filesize = FileUtils.formatFileSize(uploadFile.length());
            Intent intent = new Intent();
            // Type 2 broadcast marks the start with "0k/size", progress 1, and the number of files
            // still to go, e.g. count 5 and imgCount 2 give 3.
            intent.setAction("com.id10000.ui.privatecircle.QueueActivity.QueueBroadcastReciever");
            intent.putExtra("type", 2);
            intent.putExtra("qid", queueValueEntity.getQid());
            intent.putExtra("imgFile", data);
            intent.putExtra("content", "0k/" + filesize);
            intent.putExtra("progressInt", 1);
            intent.putExtra("imgCount", count - imgCount);
            service.sendBroadcast(intent);
            UrlConnectionUtil.uploadFile(uploadFile.getPath(), new com.id10000.frame.urlconnection.listener.FileUploadListener() {

                @Override
                public void onSuccess(String rpath) {
                    try {
                        // An empty path or the literal text "null" leaves the entity unchanged and
                        // stops the chain with service.Http().
                        if (StringUtils.isNotEmpty(rpath) && !rpath.equals("null")) {
                            // Persists state 1 and the server path before moving on; mlaunch later
                            // reads getNetFile to build its file arrays.
                            queueValueEntity.setFileState(1);
                            queueValueEntity.setNetFile(rpath);
                            db.update(queueValueEntity);
                            if (imgCount + 1 < count) {
                                // The next upload starts from inside this callback, so files are
                                // never sent in parallel.
                                service.addHttpHandler(TaskLaunchHttp.this.uploadFile(imgCount + 1, count, list, db, service));
                            } else {
                                service.Http();
                            }
                            // The temp copy is removed only after a successful upload; the
                            // original file is kept.
                            if (StringUtils.isNotEmpty(tempPath)) {
                                File file = new File(tempPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        } else {
                            service.Http();
                        }

                    } catch (Exception e) {
                        service.Http();
                    }
                }

                @Override
                public void onLoading(long current, long total) {
                    // Float division avoids integer truncation, e.g. current 512 and total 2048
                    // give 25. No broadcast is sent while the rounded value is 0.
                    int uploadprocess = (int) (((float) current / total) * 100);
                    if (uploadprocess > 0) {
                        Intent intent = new Intent();
                        intent.setAction("com.id10000.ui.privatecircle.QueueActivity.QueueBroadcastReciever");
                        intent.putExtra("type", 3);
                        intent.putExtra("qid", queueValueEntity.getQid());
                        intent.putExtra("content", FileUtils.formatFileSize(current) + "/" + filesize);
                        intent.putExtra("progressInt", uploadprocess);
                        service.sendBroadcast(intent);
                    }
                }

                @Override
                public void onFailure(String path) {
                    // The count is bumped and saved while it is 3 or less, so the entity survives
                    // failures until its count is 4; the next failure deletes it. In both cases
                    // control returns to the service.
                    if (queueValueEntity.getFailCount() <= 3) {
                        queueValueEntity.setFailCount(queueValueEntity.getFailCount() + 1);
                        db.update(queueValueEntity);
                    } else {
                        db.delete(queueValueEntity);
                    }
                    service.Http();
                }
            });
        }
        return null;

    }

    /**
     * Broadcasts a type 4 start, then builds the POST. Type 0 values become plain body fields.
     * Type 1–3 values that have a net path, a local path, a key and a value become JSON entries
     * under cause_uploadfiles or applyuploadfiles. It returns the HttpUtils handler.
     */
    public HttpHandler<String> mlaunch(final QueueEntity entity, final List<QueueValueEntity> list, final FinalDb db, final QueueService service) {
        Intent startIntent = new Intent();
        startIntent.setAction("com.id10000.ui.privatecircle.QueueActivity.QueueBroadcastReciever");
        startIntent.putExtra("type", 4);
        startIntent.putExtra("qid", entity.getId());
        startIntent.putExtra("content", "正在上传");
        service.sendBroadcast(startIntent);
        final String url = URI.getRequestUrl(URI.Address.MLAUNCH);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        // Each array starts with "[" and every entry appends a trailing comma, which is trimmed
        // after the loop.
        StringBuffer causebuilder = new StringBuffer();
        StringBuffer applybuilder = new StringBuffer();
        causebuilder.append("[");
        applybuilder.append("[");
        boolean hasCause = false;
        boolean hasApply = false;
        for (QueueValueEntity value : list) {
            if (value.getType() == 0) {
                params.addBodyParameter(value.getKey(), value.getValue());
            } else if (value.getType() == 1 || value.getType() == 2 || value.getType() == 3) {
                String url2 = value.getNetFile();
                String local = value.getLocalFile();
                if (StringUtils.isNotEmpty(url2) && StringUtils.isNotEmpty(local)) {
                    try {
                        String key = value.getKey();
                        String valuecontent = value.getValue();

                        if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(valuecontent)) {
                            // The name is the text after the last '/', or empty when the path has
                            // no slash.
                            String localName = "";
                            if (local.indexOf("/") != -1)
                                localName = local.substring(local.lastIndexOf("/") + 1);
                            // The value holds "size" or "size,time". For example, "2048,15" yields
                            // ,"size":2048,"time":15 with both numbers unquoted. Any other count
                            // of parts adds only url and name.
                            String[] pro = valuecontent.split(",");
                            if ("cause_uploadfiles".equals(key)) {
                                // Example entry: {"url":"u","name":"a.jpg","size":2048},
                                causebuilder.append("{").append("\"url\":\"").append(url2).append("\"").append(",").append("\"name\":\"").append(localName).append("\"");
                                if (pro.length == 1) {
                                    causebuilder.append(",").append("\"size\":").append(pro[0]);
                                } else if (pro.length == 2) {
                                    causebuilder.append(",").append("\"size\":").append(pro[0]);
                                    causebuilder.append(",").append("\"time\":").append(pro[1]);
                                }
                                causebuilder.append("}").append(",");
                                hasCause = true;
                            } else if ("applyuploadfiles".equals(key)) {
                                applybuilder.append("{").append("\"url\":\"").append(url2).append("\"").append(",").append("\"name\":\"").append(localName).append("\"");
                                if (pro.length == 1) {
                                    applybuilder.append(",").append("\"size\":").append(pro[0]);
                                } else if (pro.length == 2) {
                                    applybuilder.append(",").append("\"size\":").append(pro[0]);
                                    applybuilder.append(",").append("\"time\":").append(pro[1]);
                                }
                                applybuilder.append("}").append(",");
                                hasApply = true;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // drop the trailing comma
        if (hasCause) {
            causebuilder.delete(causebuilder.length() - 1, causebuilder.length());
        }
        if (hasApply) {
            applybuilder.delete(applybuilder.length() - 1, applybuilder.length());
        }
        causebuilder.append("]");
        applybuilder.append("]");

        // Both arrays are always sent, even when empty.
        params.addBodyParameter("cause_uploadfiles", causebuilder.toString());
        params.addBodyParameter("applyuploadfiles", applybuilder.toString());
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Any HTTP success clears the queue entry and its values and sends the type 1
                    // broadcast before the body is parsed, so a malformed reply still leaves the
                    // queue cleared.
                    db.delete(entity);
                    db.deleteByWhere(QueueValueEntity.class, "qid=" + entity.getId());
                    Intent intent = new Intent();
                    intent.setAction("com.id10000.ui.privatecircle.QueueActivity.QueueBroadcastReciever");
                    intent.putExtra("type", 1);
                    intent.putExtra("qid", entity.getId());
                    service.sendBroadcast(intent);
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // Code 0 sends a type 2 broadcast; any other code sends type 3 with the
                    // server's msg.
                    if (code == 0) {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.id10000.ui.TrendsDetailActivity.WebBroadCastReceiver");
                        intent2.putExtra("type", 2);
                        service.sendBroadcast(intent2);
                    } else {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.id10000.ui.TrendsDetailActivity.WebBroadCastReceiver");
                        intent2.putExtra("type", 3);
                        intent2.putExtra("msg", msg);
                        service.sendBroadcast(intent2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed outside the try block so that control returns to the service even if
                // parsing throws.
                service.Http();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Only 404 and 500 discard the queued launch and report failure; other errors
                // leave the entity and its values stored.
                if (error.getExceptionCode() == 404 || error.getExceptionCode() == 500) {
                    db.delete(entity);
                    db.deleteByWhere(QueueValueEntity.class, "qid=" + entity.getId());
                    Intent intent = new Intent();
                    intent.setAction("com.id10000.ui.privatecircle.QueueActivity.QueueBroadcastReciever");
                    intent.putExtra("type", 1);
                    intent.putExtra("qid", entity.getId());
                    service.sendBroadcast(intent);
                    Intent intent2 = new Intent();
                    intent2.setAction("com.id10000.ui.TrendsDetailActivity.WebBroadCastReceiver");
                    intent2.putExtra("type", 3);
                    intent2.putExtra("msg", "发布失败");
                    service.sendBroadcast(intent2);
                }
                service.Http();

            }
        });
        return handler;
    }

    /**
     * Uploads each file in turn on a single PriorityAsyncTask. Each file gets its own connection,
     * and a failure or cancel on one file does not stop the later ones. Every outcome is posted to
     * the handler with the file's index i.
     */
    public void uploadFilePre(final List<TaskContent> filelist, final FileUploadListener listener) {
        PriorityAsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < filelist.size(); i++) {
                    String end = "\r\n";
                    String twoHyphens = "--";
                    // A fresh boundary per file, built from the current time plus a random UUID.
                    String boundary = System.currentTimeMillis() + UUID.randomUUID().toString();
                    File tempFile = null;
                    File uploadFile = null;
                    HttpURLConnection con = null;
                    OutputStream output = null;
                    FileInputStream input = null;
                    InputStream is = null;
                    try {
                        TaskContent entity = filelist.get(i);
                        if (entity.type == 1) {
                            if (!entity.content.endsWith(".gif")) {
                                tempFile = new File(entity.content.substring(0, entity.content.lastIndexOf(".")) + "_temp" + entity.content.substring(entity.content.lastIndexOf("."), entity.content.length()));
                                // Unlike uploadFile, the temp file must also be non-empty to be
                                // chosen.
                                if (tempFile.exists() && tempFile.isFile() && tempFile.length() > 0) {
                                    uploadFile = tempFile;
                                } else {
                                    uploadFile = new File(entity.content);
                                }
                            } else {
                                tempFile = null;
                                uploadFile = new File(entity.content);
                            }
                        } else {
                            tempFile = null;
                            uploadFile = new File(entity.content);
                        }
                        // The map supplies "url" as the upload host and "urlcdn" as the prefix for
                        // the returned file address.
                        Map<String, String> map = StringUtils.getFileUpPath();
                        URL url = new URL(map.get("url") + "/api?c=file&m=upFile&access=0&uid=" + StringUtils.getUid());
                        con = (HttpURLConnection) url.openConnection();
                        con.setDoInput(true);
                        con.setDoOutput(true);
                        con.setUseCaches(false);
                        con.setRequestMethod("POST");
                        con.setReadTimeout(10 * 1000);
                        con.setConnectTimeout(10 * 1000);
                        con.setRequestProperty("Charset", "UTF-8");
                        con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                        // multipart body with a single file part
                        output = con.getOutputStream();
                        // Body layout: --boundary CRLF, a Content-Disposition line for field
                        // "filename", a blank line, the file bytes, CRLF, then --boundary-- CRLF.
                        output.write((twoHyphens + boundary + end).getBytes());
                        output.write(("Content-Disposition:form-data;name=\"filename\";filename=\""
                                + uploadFile.getName() + "\"" + end).getBytes());
                        output.write(end.getBytes());
                        int size;
                        byte[] buffer = new byte[1024];
                        input = new FileInputStream(uploadFile);
                        long contentSize = uploadFile.length();
                        long currentSize = 0;
                        long preTime = System.currentTimeMillis();
                        boolean isCancel = false;
                        while ((size = input.read(buffer)) != -1) {
                            // The listener's isupload flag is checked before each 1024-byte chunk.
                            // A false value stops writing, but the closing boundary is still sent
                            // below.
                            if (!listener.isupload) {
                                isCancel = true;
                                break;
                            } else {
                                currentSize += size;
                                output.write(buffer, 0, size);
                                // Progress is throttled to at most one message per second, so a
                                // file sent in under a second reports no progress.
                                if (System.currentTimeMillis() - preTime >= 1000) {
                                    Pair<FileUploadListener, String> pair = new Pair<FileUploadListener, String>(listener, currentSize + "," + contentSize + "," + i);
                                    handler.obtainMessage(1, pair).sendToTarget();
                                    preTime = System.currentTimeMillis();
                                }
                            }
                        }
                        output.write(end.getBytes());
                        output.write((twoHyphens + boundary + twoHyphens + end).getBytes());
                        output.flush();
                        input.close();
                        if (!isCancel) {
                            int len;
                            is = con.getInputStream();
                            StringBuffer sb = new StringBuffer();
                            while ((len = is.read()) != -1) {
                                sb.append((char) len);
                            }
                            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
                            xmlPullParser.setInput(new StringReader(sb.toString()));
                            SendImageResp sendImageResp = new SendImageResp();
                            String img_path = sendImageResp.httpCallBack(xmlPullParser);
                            Pair<FileUploadListener, String> pair = new Pair<FileUploadListener, String>(listener, map.get("urlcdn") + "/" + img_path + "," + i);
                            handler.obtainMessage(2, pair).sendToTarget();
                            // On this path the temp file is deleted only after success; a
                            // cancelled upload keeps it.
                            if (tempFile != null) {
                                tempFile.delete();
                            }
                            is.close();

                        } else {
                            // A cancel is reported through the failure channel (what 3) with the
                            // file's index.
                            Pair<FileUploadListener, String> pair = new Pair<FileUploadListener, String>(listener, "取消了第" + (i + 1) + "个文件上传" + "," + i);
                            handler.obtainMessage(3, pair).sendToTarget();
                        }
                        output.close();

                    } catch (Exception e) {
                        // Any exception reports a failure for this index, deletes the temp file,
                        // and lets the loop continue with the next file.
                        e.printStackTrace();
                        if (tempFile != null) {
                            tempFile.delete();
                        }
                        Pair<FileUploadListener, String> pair = new Pair<FileUploadListener, String>(listener, "上传第" + (i + 1) + "个文件失败" + "," + i);
                        handler.obtainMessage(3, pair).sendToTarget();
                    } finally {
                        // Streams may already be closed above; closeQuietly tolerates that and
                        // also skips nulls.
                        closeQuietly(input);
                        closeQuietly(output);
                        closeQuietly(is);
                        if (con != null) {
                            con.disconnect();
                        }
                    }

                }
            }
        });
    }


    /**
     * Posts every map entry plus the common fields to the launch address. An err_code of "0"
     * counts as success: pay_order "0" calls onSuccess2, otherwise onSuccess receives the payment
     * fields. Other replies toast the server msg. The dialog is dismissed in both callbacks.
     */
    public HttpHandler<String> mlaunchPre(final Map<String, String> data, final AlertDialog dialog, final LaunchReleaseListener listener) {
        final String url = URI.getRequestUrl(URI.Address.MLAUNCH);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParamPost(params);
        if (data != null && data.size() > 0) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                params.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String err_code = jsonObject.optString("err_code");
                    if (StringUtils.isNotEmpty(err_code) && "0".equals(err_code)) {
                        String pay_order = jsonObject.optString("pay_order");
                        String money = jsonObject.optString("money");
                        String title = jsonObject.optString("title");
                        String desc = jsonObject.optString("desc");
                        if ("0".equals(pay_order)) {
                            if (listener != null)
                                listener.onSuccess2();
                        } else {
                            if (listener != null)
                                listener.onSuccess(pay_order, money, title, desc);
                        }
                    } else {
                        UIUtil.toastByText(jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UIUtil.toastById(R.string.netexc2, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                UIUtil.toastById(R.string.netexc2, Toast.LENGTH_SHORT);
            }
        });
        return handler;
    }

    /**
     * Closes a stream if it is non-null, printing instead of throwing on error, so that cleanup in
     * finally continues past a failing close.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
