package com.id10000.frame.xutils.http;

import java.net.HttpURLConnection;

/**
 * 请求结果：result 为返回的字符串或下载的文件
 */
public final class ResponseInfo<T> {

    private final HttpURLConnection response;
    public T result;
    public final boolean resultFormCache;

    public int statusCode;
    public long contentLength;
    public String contentType;

    public ResponseInfo(HttpURLConnection response, T result, boolean resultFormCache) {
        this.response = response;
        this.result = result;
        this.resultFormCache = resultFormCache;
        if (response != null) {
            try {
                statusCode = response.getResponseCode();
            } catch (Exception e) {
                statusCode = 0;
            }
            contentLength = response.getContentLength();
            contentType = response.getContentType();
        } else {
            statusCode = 200;
        }
    }

    public HttpURLConnection getResponse() {
        return response;
    }

    public String getFirstHeader(String name) {
        return response == null ? null : response.getHeaderField(name);
    }
}
