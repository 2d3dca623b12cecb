/*
 * Performs HTTP requests over HttpURLConnection and delivers results to listeners on the main
 * thread. http and uploadFile move work onto PriorityAsyncTask when called from the main thread
 * and otherwise run it on the calling thread. httpSyn opens the request through getConnection,
 * reads the reply and posts a Message to mHandler. mHandler turns codes 1 and 2 into HttpListener
 * calls and codes 3 to 5 into FileUploadListener calls, printing any exception they throw.
 */
package com.id10000.frame.urlconnection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.urlconnection.http.FileHttp;
import com.id10000.frame.urlconnection.listener.FileUploadListener;
import com.id10000.frame.urlconnection.listener.HttpListener;
import com.id10000.frame.xutils.task.PriorityAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class UrlConnectionUtil {

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread whichever thread
     * sent the message.
     */
    public static final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            try {
                // Codes: 1 is a success body, 2 a failure with arg1 as status (0 after an
                // exception), 3 upload progress, 4 upload success, 5 upload failure.
                switch (msg.what) {
                    case 1: {
                        Pair<HttpListener, String> pair = (Pair<HttpListener, String>) msg.obj;
                        if (pair != null && pair.first != null)
                            pair.first.sucess(pair.second);
                        break;
                    }
                    case 2: {
                        Pair<HttpListener, String> pair = (Pair<HttpListener, String>) msg.obj;
                        if (pair != null && pair.first != null)
                            pair.first.fail(msg.arg1, pair.second);
                        break;
                    }
                    case 3: {
                        Pair<FileUploadListener, String> pair = (Pair<FileUploadListener, String>) msg.obj;
                        // Progress arrives as the text "a,b", so "40,100" gives onLoading(40,
                        // 100). A malformed string throws here and is printed by the catch.
                        String[] param = pair.second.split(",");
                        if (pair != null && pair.first != null)
                            pair.first.onLoading(Integer.parseInt(param[0]), Integer.parseInt(param[1]));
                        break;
                    }
                    case 4: {
                        Pair<FileUploadListener, String> pair = (Pair<FileUploadListener, String>) msg.obj;
                        if (pair != null && pair.first != null)
                            pair.first.onSuccess(pair.second);
                        break;
                    }
                    case 5: {
                        Pair<FileUploadListener, String> pair = (Pair<FileUploadListener, String>) msg.obj;
                        if (pair != null && pair.first != null)
                            pair.first.onFailure(pair.second);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Off the main thread the request runs synchronously, yet callbacks still arrive later on the
     * main thread.
     */
    public static void http(final String method, final String urlpath, final Map<String, String> param, final HttpListener listener) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            PriorityAsyncTask.execute(new HttpRunnable(method, urlpath, param, listener));
        } else {
            httpSyn(method, urlpath, param, listener);
        }
    }

    public static void uploadFile(final String filepath, final FileUploadListener listener) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            PriorityAsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    FileHttp.preUploadFile(filepath, listener);
                }
            });
        } else {
            FileHttp.preUploadFile(filepath, listener);
        }
    }

    /**
     * Blocks until done and posts exactly one message, success or failure, per call.
     */
    public static void httpSyn(String method, String urlpath, Map<String, String> param, HttpListener listener) {
        HttpURLConnection urlConnection;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            // A null from getConnection makes getResponseCode throw, which lands in the catch and
            // reports status 0.
            urlConnection = getConnection(method, urlpath, param);
            if (urlConnection.getResponseCode() == 200) {
                is = urlConnection.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                // The body is decoded with the platform default charset.
                Pair<HttpListener, String> pair = new Pair<>(listener, new String(baos.toByteArray()));
                Message msg = mHandler.obtainMessage(1, pair);
                msg.sendToTarget();
                baos.flush();
            } else {
                Pair<HttpListener, String> pair = new Pair<>(listener, urlConnection.getResponseMessage());
                Message msg = mHandler.obtainMessage(2, urlConnection.getResponseCode(), 0, pair);
                msg.sendToTarget();
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Pair<HttpListener, String> pair = new Pair<>(listener, "网络异常");
            Message msg = mHandler.obtainMessage(2, 0, 0, pair);
            msg.sendToTarget();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (baos != null)
                    baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a connection with any POST body already written, or null on any exception, including
     * a null key or value passed to URLEncoder.
     */
    public static HttpURLConnection getConnection(String method, String urlpath, Map<String, String> param) {
        HttpURLConnection urlConnection;
        try {
            StringBuffer sb = new StringBuffer();
            // Pairs are joined by '&' with each part URL-encoded as UTF-8; {q: "a b"} becomes
            // "q=a+b".
            if (param != null && param.size() > 0) {
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
                }
                // Drops the trailing '&' left by the loop.
                sb.delete(sb.length() - 1, sb.length());

                // For methods other than GET and POST, the built parameters are not sent at all.
                if ("GET".equals(method)) {
                    urlpath += "?" + sb.toString();
                }
            }
            URL url = new URL(urlpath);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setRequestProperty("Connection", "keep-alive");
            String uid = StringUtils.getUid();
            String password = StringUtils.getPassword();
            if (StringUtils.isNotEmpty(uid) && StringUtils.isNotEmpty(password)) {
                // The header value comes from Liblksjni.lkslauthbase applied to "uid:password".
                urlConnection.setRequestProperty("Authorization", "Basic " + Liblksjni.getInstance().lkslauthbase(uid + ":" + password));
            }
            // A POST without parameters writes no body. With parameters, the body is written here,
            // so callers only read the response.
            if ("POST".equals(method)) {
                urlConnection.setDoOutput(true);
                if (param != null && param.size() > 0) {
                    urlConnection.setRequestMethod("POST");
                    OutputStream os = urlConnection.getOutputStream();
                    os.write(sb.toString().getBytes());
                    os.flush();
                    os.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return urlConnection;
    }

    /**
     * Carries the request arguments so httpSyn can run on a background executor.
     */
    public static class HttpRunnable implements Runnable {
        String method;
        String urlpath;
        Map<String, String> param;
        HttpListener listener;

        public HttpRunnable(String method, String urlpath, Map<String, String> param, HttpListener listener) {
            this.method = method;
            this.urlpath = urlpath;
            this.param = param;
            this.listener = listener;
        }

        @Override
        public void run() {
            httpSyn(method, urlpath, param, listener);
        }
    }
}
