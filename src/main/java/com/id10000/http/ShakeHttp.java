/*
 * Sends a location query over the native UDP channel instead of HTTP and hands the XML reply to
 * GetShakeResp, which is bound to the activity. The reply callback is registered under its key
 * before the request is sent. The method returns nothing, so results arrive only through that
 * callback.
 */
package com.id10000.http;

import android.widget.Toast;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.net.URI;
import com.id10000.frame.net.data.ParamCommon;
import com.id10000.frame.net.data.UDPCallback;
import com.id10000.frame.xutils.http.RequestParams;
import com.id10000.httpCallback.shake.GetShakeResp;
import com.id10000.ui.shake.CShakeActivity;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ShakeHttp {
    public  static ShakeHttp shakeHttp;

    /**
     * Lazily creates one shared instance on the first call and returns it afterwards.
     */
    public static ShakeHttp getInstance(){
        if (null == shakeHttp) {
            shakeHttp = new ShakeHttp();
        }
        return shakeHttp;
    }
    /**
     * 查询摇一摇用户
     */
    public void getShake(String lat, String lon, String type, final CShakeActivity activity) {
        String url = URI.getUdpUrl(URI.Address.GETSHAKE);
        RequestParams params = new RequestParams();
        ParamCommon.getInstance().setCommonParam2(params);
        params.addQueryStringParameter("uid", StringUtils.getUid());
        params.addQueryStringParameter("lat", lat);
        params.addQueryStringParameter("lon", lon);
        System.out.println(lat + "   " + lon);
        params.addQueryStringParameter("type", type);
        // The key 170 registered here is the same value passed twice to conversionAnd below, which
        // ties the reply to this callback.
        Liblksjni.setBackMap(170, new UDPCallback() {
            @Override
            public void success(String strparam) {
                try {
                    XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = xmlPullParserFactory.newPullParser();
                    parser.setInput(new StringReader(strparam));
                    GetShakeResp resp = new GetShakeResp(activity);
                    resp.httpCallBack(parser);
                } catch (XmlPullParserException e) {e.printStackTrace();}
            }

            @Override
            public void fail() {
                // activity is used without a null check, so callers must pass one.
                activity.getShakeFail();
                UIUtil.toastById(R.string.netexc2, Toast.LENGTH_SHORT);
            }
        });
        // conversionAnd combines the common and query parameters with the base host and the UDP
        // address into the request that lksudprequest sends.
        Liblksjni.getInstance().lksudprequest(12000, ParamCommon.getInstance().conversionAnd(params, 170, 170, PhoneApplication.getInstance().getBase_host(), url, 0));
    }
}
