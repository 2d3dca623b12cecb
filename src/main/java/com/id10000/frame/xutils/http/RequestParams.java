package com.id10000.frame.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数：查询参数拼在地址后，表单参数和文件放在请求体中
 */
public class RequestParams {

    private String charset = "UTF-8";

    private final List<String[]> queryStringParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

    public RequestParams() {
    }

    public RequestParams(String charset) {
        if (charset != null && charset.length() > 0) {
            this.charset = charset;
        }
    }

    public String getCharset() {
        return charset;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String key, File file) {
        fileParams.put(key, file);
    }

    public List<String[]> getQueryStringParams() {
        return queryStringParams;
    }

    public List<String[]> getBodyParams() {
        return bodyParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 把查询参数编码成 a=1&b=2
     */
    public String getQueryString() {
        return encode(queryStringParams);
    }

    /**
     * 把表单参数编码成 a=1&b=2
     */
    public String getBodyString() {
        return encode(bodyParams);
    }

    private String encode(List<String[]> list) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] kv : list) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(kv[0], charset)).append("=");
                if (kv[1] != null) {
                    sb.append(URLEncoder.encode(kv[1], charset));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }
}
