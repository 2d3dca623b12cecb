/*
 * Wraps the requests that manage a protected phone number: asking for an SMS code, binding a
 * number with a code, reading the bound number and removing it. The code, bind and remove calls go
 * out as asynchronous HTTP GET requests and return a handler for cancelling. The read call goes
 * over the native UDP channel with a callback registered under a key, and it returns nothing.
 * Every reply is parsed as XML by its own response class. The outcome reaches a caller-supplied
 * listener as success, failure with the server's code, or network error. Listeners may be null, in
 * which case the result is dropped.
 */
package com.id10000.http;

import com.id10000.PhoneApplication;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.net.data.UDPCallback;
import com.id10000.frame.xutils.HttpUtils;
import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.HttpHandler;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.frame.xutils.http.ResponseInfo;
import com.id10000.frame.xutils.http.callback.RequestCallBack;
import com.id10000.frame.xutils.http.client.HttpRequest;
import com.id10000.httpCallback.attach.DelProtectPhoneResp;
import com.id10000.httpCallback.attach.GetProtectPhoneResp;
import com.id10000.httpCallback.attach.GetValidateNumResp;
import com.id10000.httpCallback.attach.SetProtectPhoneResp;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ShortMsgHttp {
    public static ShortMsgHttp shortMsgHttp;

    /**
     * Lazily creates one shared instance on the first call and returns it on every later call.
     */
    public static ShortMsgHttp getInstance() {
        if (null == shortMsgHttp) {
            shortMsgHttp = new ShortMsgHttp();
        }
        return shortMsgHttp;
    }

    /**
     * 获取短信验证码
     */
    public HttpHandler<String> getValidateNumber(final OnGetValidateNumListener onGetValidateNumListener, String phone, String state) {
        String url = URI.getRequestUrl(URI.Address.SETPROTECTCODE);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("state", state);
        // The phone number is sent only when state is "1". For example, state "1" adds
        // number=phone, while any other state, including null, leaves phone unused.
        if ("1".equals(state)) {
            params.addQueryStringParameter("number", phone);
        }
        HttpUtils http = new HttpUtils();
        // send returns at once; the handler lets the caller cancel before one of the callbacks
        // below runs.
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = xmlPullParserFactory.newPullParser();
                            parser.setInput(new StringReader(responseInfo.result));
                            GetValidateNumResp response = new GetValidateNumResp();
                            boolean isSuccess = response.httpCallBack(parser);
                            // A parsed reply marked unsuccessful is reported with the code and
                            // message the response object read, not as a network error.
                            if (isSuccess) {
                                if (onGetValidateNumListener != null) {
                                    onGetValidateNumListener.onSuccess();
                                }
                            } else {
                                if (onGetValidateNumListener != null) {
                                    onGetValidateNumListener.onFailure(response.getCode(), response.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (onGetValidateNumListener != null) {
                                onGetValidateNumListener.onNetError();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (onGetValidateNumListener != null) {
                            onGetValidateNumListener.onNetError();
                        }
                    }

                });
        return handler;
    }

    /**
     * 设置保护手机
     */
    public HttpHandler<String> setProtectPhone(final OnOperateProtectPhoneListener onSetProtectPhoneListener, String phone, String code) {
        String url = URI.getRequestUrl(URI.Address.SETPROTECTPHONE);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        // Unlike getProtectPhone, the user id comes from StringUtils.getUid rather than from the
        // caller.
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("number", phone);
        params.addQueryStringParameter("code", code);
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = xmlPullParserFactory.newPullParser();
                            parser.setInput(new StringReader(responseInfo.result));
                            SetProtectPhoneResp response = new SetProtectPhoneResp();
                            // The listener gets the same three outcomes as in getValidateNumber,
                            // through the shared OnOperateProtectPhoneListener type.
                            boolean isSuccess = response.httpCallBack(parser);
                            if (isSuccess) {
                                if (onSetProtectPhoneListener != null) {
                                    onSetProtectPhoneListener.onSuccess();
                                }
                            } else {
                                if (onSetProtectPhoneListener != null) {
                                    onSetProtectPhoneListener.onFailure(response.getCode(), response.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (onSetProtectPhoneListener != null) {
                                onSetProtectPhoneListener.onNetError();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (onSetProtectPhoneListener != null) {
                            onSetProtectPhoneListener.onNetError();
                        }
                    }

                });
        return handler;
    }

    /**
     * 查询保护手机
     */
    public void getProtectPhone(String uid, final OnGetProtectPhoneListener onGetProtectPhoneListener) {
        String url = URI.getUdpUrl(URI.Address.GETPROTECTPHONE);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        // The caller's uid, not StringUtils.getUid, is sent as both uid and fid.
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("fid", uid);
        // Key 101 must match the value passed to conversionAnd below. The callback is registered
        // before the request is sent so that a reply has a receiver.
        Liblksjni.setBackMap(101, new UDPCallback() {

            @Override
            public void success(String strparam) {
                try {
                    XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = xmlPullParserFactory.newPullParser();
                    parser.setInput(new StringReader(strparam));
                    GetProtectPhoneResp response = new GetProtectPhoneResp();
                    boolean isSuccess = response.httpCallBack(parser);
                    if (isSuccess) {
                        if (onGetProtectPhoneListener != null) {
                            // On success only the phone number read by the response is passed on.
                            onGetProtectPhoneListener.onSuccess(response.getPhoneNum());
                        }
                    } else {
                        if (onGetProtectPhoneListener != null) {
                            // Failures here carry only a code, matching OnGetProtectPhoneListener,
                            // which has no message argument.
                            onGetProtectPhoneListener.onFailure(response.getCode());
                        }
                    }
                } catch (Exception e) {
                    // As with the HTTP calls, a parse or listener exception ends in onNetError.
                    e.printStackTrace();
                    if (onGetProtectPhoneListener != null) {
                        onGetProtectPhoneListener.onNetError();
                    }
                }
            }

            @Override
            public void fail() {
                // fail is the UDP counterpart of onFailure and maps to onNetError.
                if (onGetProtectPhoneListener != null) {
                    onGetProtectPhoneListener.onNetError();
                }
            }
        });
        // The request is fired with no handle returned, so it cannot be cancelled from here; the
        // outcome comes only through the callback above.
        Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, 101, 101, PhoneApplication.getInstance().getBase_host(), url, 0));
    }

    /**
     * 删除保护手机
     */
    public HttpHandler<String> delProtectPhone(final OnOperateProtectPhoneListener onDelProtectPhoneListener, String code) {
        String url = URI.getRequestUrl(URI.Address.DELPROTECTPHONE);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        // Removal sends just the user id and the code; no phone number is included.
        params.addQueryStringParameter("code", code);
        HttpUtils http = new HttpUtils();
        HttpHandler<String> handler = http.send(HttpRequest.HttpMethod.GET, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = xmlPullParserFactory.newPullParser();
                            parser.setInput(new StringReader(responseInfo.result));
                            DelProtectPhoneResp response = new DelProtectPhoneResp();
                            // Same outcome mapping as setProtectPhone, sharing its listener type.
                            boolean isSuccess = response.httpCallBack(parser);
                            if (isSuccess) {
                                if (onDelProtectPhoneListener != null) {
                                    onDelProtectPhoneListener.onSuccess();
                                }
                            } else {
                                if (onDelProtectPhoneListener != null) {
                                    onDelProtectPhoneListener.onFailure(response.getCode(), response.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (onDelProtectPhoneListener != null) {
                                onDelProtectPhoneListener.onNetError();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (onDelProtectPhoneListener != null) {
                            onDelProtectPhoneListener.onNetError();
                        }
                    }

                });
        return handler;
    }

    /**
     * Callbacks for getValidateNumber: onFailure gets the server's code and message, and
     * onNetError covers both transport and parse failures.
     */
    public interface OnGetValidateNumListener {
        void onSuccess();
        void onFailure(String code, String msg);
        void onNetError();
    }
    /**
     * Used by both setProtectPhone and delProtectPhone with the same three outcomes.
     */
    public interface OnOperateProtectPhoneListener {
        void onSuccess();
        void onFailure(String code, String msg);
        void onNetError();
    }
    /**
     * Callbacks for getProtectPhone; success carries the bound number and failure carries only a
     * code.
     */
    public interface OnGetProtectPhoneListener {
        void onSuccess(String phoneNum);
        void onFailure(String code);
        void onNetError();
    }
}
