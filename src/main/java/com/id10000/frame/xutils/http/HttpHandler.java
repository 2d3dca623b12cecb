package com.id10000.frame.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.task.PriorityAsyncTask;
import com.id10000.frame.xutils.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 一次请求：在后台线程执行，回调在主线程。cancel() 断开连接并回调 onCancelled
 */
public class HttpHandler<T> implements Runnable {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final int RATE = 300;

    private final String method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callback;
    private final int connectTimeout;
    private final int readTimeout;
    private final String userAgent;

    /** 下载的目标文件，为 null 时结果为字符串 */
    private String fileSavePath;
    private boolean autoResume;
    private boolean autoRename;
    /** GET 缓存时间（毫秒） */
    private long expiry;

    private volatile boolean cancelled = false;
    private volatile HttpURLConnection connection;
    private long lastUpdateTime;

    public HttpHandler(String method, String url, RequestParams params, RequestCallBack<T> callback,
                int connectTimeout, int readTimeout, String userAgent) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.userAgent = userAgent;
    }

    public void setDownload(String fileSavePath, boolean autoResume, boolean autoRename) {
        this.fileSavePath = fileSavePath;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void start() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && callback != null) {
                    callback.onStart();
                }
            }
        });
        PriorityAsyncTask.execute(this);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * 取消请求，已完成的请求取消后不再回调
     */
    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Throwable e) {
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        });
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callback;
    }

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private String fullUrl() {
        String query = params == null ? "" : params.getQueryString();
        if (query.length() == 0) {
            return url;
        }
        return url + (url.indexOf("?") == -1 ? "?" : "&") + query;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (cancelled) {
            return;
        }
        final String requestUrl = fullUrl();
        try {
            if (fileSavePath == null && "GET".equals(method) && expiry > 0) {
                String cached = HttpCache.get(requestUrl);
                if (cached != null) {
                    deliverSuccess(new ResponseInfo<T>(null, (T) cached, true));
                    return;
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection = conn;
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (params != null) {
                for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            File target = null;
            long resumeFrom = 0;
            if (fileSavePath != null) {
                target = new File(fileSavePath);
                if (autoResume && target.isFile() && target.length() > 0) {
                    resumeFrom = target.length();
                    conn.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
                }
            }
            if (!"GET".equals(method) && !"HEAD".equals(method) && params != null
                    && (params.getBodyParams().size() > 0 || params.getFileParams().size() > 0)) {
                writeBody(conn);
            }
            if (cancelled) {
                return;
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                String msg = conn.getResponseMessage();
                deliverFailure(new HttpException(code, msg), msg);
                return;
            }
            if (target == null) {
                String charset = params == null ? "UTF-8" : params.getCharset();
                String result = new String(readAll(conn.getInputStream(), conn.getContentLength()), charset);
                if ("GET".equals(method) && expiry > 0) {
                    HttpCache.put(requestUrl, result, expiry);
                }
                deliverSuccess(new ResponseInfo<T>(conn, (T) result, false));
            } else {
                File file = saveTo(conn, target, code == 206 ? resumeFrom : 0);
                if (file != null) {
                    deliverSuccess(new ResponseInfo<T>(conn, (T) file, false));
                }
            }
        } catch (final Exception e) {
            if (!cancelled) {
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                deliverFailure(error, e.getMessage());
            }
        } finally {
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void writeBody(HttpURLConnection conn) throws Exception {
        conn.setDoOutput(true);
        String charset = params.getCharset();
        if (params.getFileParams().isEmpty()) {
            byte[] body = params.getBodyString().getBytes(charset);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                IOUtils.closeQuietly(out);
            }
            return;
        }
        // 有文件时用 multipart/form-data
        String boundary = "----id10000" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setChunkedStreamingMode(8192);
        long total = 0;
        for (File f : params.getFileParams().values()) {
            total += f.length();
        }
        OutputStream out = conn.getOutputStream();
        try {
            for (String[] kv : params.getBodyParams()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + kv[0]
                        + "\"\r\n\r\n").getBytes(charset));
                out.write((kv[1] == null ? "" : kv[1]).getBytes(charset));
                out.write("\r\n".getBytes(charset));
            }
            long current = 0;
            byte[] buf = new byte[8192];
            for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
                File f = entry.getValue();
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(charset));
                InputStream in = new FileInputStream(f);
                try {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        if (cancelled) {
                            return;
                        }
                        out.write(buf, 0, len);
                        current += len;
                        progress(total, current, true, false);
                    }
                } finally {
                    IOUtils.closeQuietly(in);
                }
                out.write("\r\n".getBytes(charset));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(charset));
            progress(total, current, true, true);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    private byte[] readAll(InputStream in, int length) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(length > 0 ? length : 1024);
        try {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                if (cancelled) {
                    break;
                }
                bos.write(buf, 0, len);
            }
        } finally {
            IOUtils.closeQuietly(in);
        }
        return bos.toByteArray();
    }

    private File saveTo(HttpURLConnection conn, File target, long resumeFrom) throws Exception {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long total = conn.getContentLength() < 0 ? -1 : resumeFrom + conn.getContentLength();
        long current = resumeFrom;
        InputStream in = new BufferedInputStream(conn.getInputStream());
        OutputStream out = new FileOutputStream(target, resumeFrom > 0);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                if (cancelled) {
                    return null;
                }
                out.write(buf, 0, len);
                current += len;
                progress(total, current, false, false);
            }
            progress(total, current, false, true);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        if (autoRename) {
            String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
            if (name != null) {
                File renamed = new File(target.getParentFile(), name);
                if (!renamed.exists() && target.renameTo(renamed)) {
                    return renamed;
                }
            }
        }
        return target;
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        int i = disposition.indexOf("filename=");
        if (i == -1) {
            return null;
        }
        String name = disposition.substring(i + 9).trim();
        int end = name.indexOf(";");
        if (end != -1) {
            name = name.substring(0, end);
        }
        if (name.startsWith("\"") && name.endsWith("\"") && name.length() > 1) {
            name = name.substring(1, name.length() - 1);
        }
        return name.length() == 0 ? null : name;
    }

    private void progress(final long total, final long current, final boolean isUploading, boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - lastUpdateTime < RATE) {
            return;
        }
        lastUpdateTime = now;
        post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && callback != null) {
                    callback.onLoading(total, current, isUploading);
                }
            }
        });
    }

    private void deliverSuccess(final ResponseInfo<T> info) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && callback != null) {
                    callback.onSuccess(info);
                }
            }
        });
    }

    private void deliverFailure(final HttpException error, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        });
    }
}
