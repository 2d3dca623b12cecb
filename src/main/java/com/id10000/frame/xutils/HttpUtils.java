package com.id10000.frame.xutils;

import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

/**
 * 发起 HTTP 请求和下载，每次调用返回可取消的 HttpHandler
 */
public class HttpUtils {

    public final static int DEFAULT_CONN_TIMEOUT = 1000 * 15;

    private int connectTimeout = DEFAULT_CONN_TIMEOUT;
    private int readTimeout = DEFAULT_CONN_TIMEOUT;
    private String userAgent;
    /** GET 结果的缓存时间，0 为不缓存 */
    private long currentHttpCacheExpiry = 0;

    public HttpUtils() {
    }

    public HttpUtils(int connTimeout) {
        this.connectTimeout = connTimeout;
        this.readTimeout = connTimeout;
    }

    public HttpUtils(int connTimeout, String userAgent) {
        this(connTimeout);
        this.userAgent = userAgent;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        this.currentHttpCacheExpiry = currRequestExpiry;
        return this;
    }

    public HttpUtils configTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        this.readTimeout = timeout;
        return this;
    }

    public HttpUtils configUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        if (url == null) {
            throw new IllegalArgumentException("url may not be null");
        }
        HttpHandler<T> handler = new HttpHandler<T>(method.toString(), url, params, callBack, connectTimeout, readTimeout, userAgent);
        if (method == HttpMethod.GET) {
            handler.setExpiry(currentHttpCacheExpiry);
        }
        handler.start();
        return handler;
    }

    /**
     * 发往其它服务器（如百度地图）的请求，与 send 相同
     */
    public <T> HttpHandler<T> send2(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        return send(method, url, params, callBack);
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, null, false, false, callback);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, null, autoResume, false, callback);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, null, autoResume, autoRename, callback);
    }

    public HttpHandler<File> download(String url, String target, RequestParams params, RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, params, false, false, callback);
    }

    public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
                                              boolean autoResume, boolean autoRename, RequestCallBack<File> callback) {
        if (url == null) {
            throw new IllegalArgumentException("url may not be null");
        }
        if (target == null) {
            throw new IllegalArgumentException("target may not be null");
        }
        HttpHandler<File> handler = new HttpHandler<File>(method.toString(), url, params, callback, connectTimeout, readTimeout, userAgent);
        handler.setDownload(target, autoResume, autoRename);
        handler.start();
        return handler;
    }
}
