package com.id10000.frame.net.data;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.xutils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求的公共参数：登录后得到的 channel 和 cookie
 */
public class ParamCommon {

    private static ParamCommon paramCommon;

    public static ParamCommon getInstance() {
        if (paramCommon == null) {
            paramCommon = new ParamCommon();
        }
        return paramCommon;
    }

    /**
     * 经 Udp 通道(12000)转发的请求：channel 放在查询参数中
     */
    public void setCommonParam(RequestParams params) {
        String channel = StringUtils.getPrefsString("channel");
        if (StringUtils.isNotEmpty(channel)) {
            params.addQueryStringParameter("channel", channel);
        }
    }

    /**
     * Http GET 请求：channel 放在查询参数中，并带上 cookie
     */
    public void setCommonParam2(RequestParams params) {
        setCommonParam(params);
        setCookie(params);
    }

    /**
     * Http POST 请求：channel 放在表单参数中，并带上 cookie
     */
    public void setCommonParamPost(RequestParams params) {
        String channel = StringUtils.getPrefsString("channel");
        if (StringUtils.isNotEmpty(channel)) {
            params.addBodyParameter("channel", channel);
        }
        setCookie(params);
    }

    private void setCookie(RequestParams params) {
        String cookie = StringUtils.getPrefsString("cookie");
        if (StringUtils.isNotEmpty(cookie)) {
            params.addHeader("Cookie", cookie);
        }
    }

    /**
     * 把请求转换成 12000 命令的参数：guid,udp类型,host,接口名,是否POST(0/1),参数。
     * 查询参数和表单参数编码后用 & 连接，逗号已被编码，因此整串可以按逗号拆开。
     * 回复为 状态,guid,udp类型,结果，由 UdpCallBack 交给 setBackMap 注册的回调。
     */
    public String conversionAnd(RequestParams params, int guid, int type, String host, String url, int post) {
        List<String[]> all = new ArrayList<String[]>();
        if (params != null) {
            all.addAll(params.getQueryStringParams());
            all.addAll(params.getBodyParams());
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] kv : all) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(kv[0], "UTF-8")).append("=");
                if (kv[1] != null) {
                    sb.append(URLEncoder.encode(kv[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder req = new StringBuilder();
        req.append(guid).append(",").append(type).append(",").append(host).append(",")
                .append(url).append(",").append(post).append(",").append(sb);
        return req.toString();
    }
}
