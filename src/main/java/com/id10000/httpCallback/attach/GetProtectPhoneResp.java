/*
 * Parses the XML reply to a protect-phone query into code, msg and phoneNum, returning true only
 * when the closing xml tag is met with code "0". On any other code the loop runs on to the end of
 * the document and returns false; a null parser or a thrown exception also gives false, with
 * fields keeping whatever was read before.
 */
package com.id10000.httpCallback.attach;

import com.id10000.frame.common.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class GetProtectPhoneResp {

    /**
     * 请求是否成功的代码 code: 0代表成功
     */
    private String code;
    /**
     * 请求失败的详细信息
     */
    private String msg;

    /**
     * 保护手机号码
     */
    private String phoneNum;

    public boolean httpCallBack(XmlPullParser p) {
        try {
            while (p != null && p.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = p.getName();
                if (p.getEventType() == XmlPullParser.START_TAG) {
                    if ("code".equals(tempName)) {
                        setCode(p.nextText());
                    }
                    if ("msg".equals(tempName)) {
                        // Only the first non-empty msg is kept; when one is already stored the
                        // element is not read here and next() steps into its content instead.
                        if (StringUtils.isNotEmpty(getmsg())) {
                        } else {
                            setMsg(p.nextText());
                        }
                    }
                    if ("protect_phone".equals(tempName)) {
                        // phoneNum is set even when the reply reports failure; only a true result
                        // means code was "0".
                        setPhoneNum(p.nextText());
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

    public String getmsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

}
