/*
 * Reads the XML reply to a protect-phone deletion, collecting code and the first non-empty msg,
 * and reports success only when code is "0" by the time the closing xml tag is reached. A null
 * parser, a parse exception or any other code yields false.
 */
package com.id10000.httpCallback.attach;

import com.id10000.frame.common.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class DelProtectPhoneResp {

    /** 请求是否成功的代码 code: 0代表成功 */
    private String code;
    /** 请求失败的详细信息 */
    private String msg;


    public boolean httpCallBack(XmlPullParser p) {
        try {
            while (p != null && p.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = p.getName();
                if (p.getEventType() == XmlPullParser.START_TAG)
                {
                    if ("code".equals(tempName)) {
                        setCode(p.nextText());
                    }
                    if ("msg".equals(tempName)) {
                        // When msg already holds text this tag is not read, leaving next() to step
                        // through its content, so the first non-empty msg is the one kept.
                        if (StringUtils.isNotEmpty(getMsg())) {
                        } else {
                            setMsg(p.nextText());
                        }
                    }
                }
                if (p.getEventType() == XmlPullParser.END_TAG
                        && "xml".equals(tempName)) {
                    if ("0".equals(getCode())) // 请求成功 code等于0则为成功 否则其他的为失败
                    {
                        return true;
                    }
                }
                p.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    
}
