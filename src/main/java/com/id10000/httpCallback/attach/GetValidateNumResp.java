/*
 * Interprets the XML reply to a validation-number request: it keeps code and the first non-empty
 * msg and returns true only when the closing xml tag arrives with code "0". Any other code, a null
 * parser or an exception during parsing produces false.
 */
package com.id10000.httpCallback.attach;

import com.id10000.frame.common.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class GetValidateNumResp {

    /** 请求是否成功的代码 code: 0代表成功 */
    private String code;

    /** 请求失败的详细信息 */
    private String msg;

    public boolean httpCallBack(XmlPullParser p) {
        try {
            // The loop ends either by returning true at the success check or by reaching
            // END_DOCUMENT; a failure code does not stop it early.
            while (p != null && p.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = p.getName();
                if (p.getEventType() == XmlPullParser.START_TAG) {

                    if ("code".equals(tempName)) {
                        setCode(p.nextText());
                    }
                    if ("msg".equals(tempName)) {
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

                // After a nextText() call the parser is on the element's end tag, so this step
                // moves past it.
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
