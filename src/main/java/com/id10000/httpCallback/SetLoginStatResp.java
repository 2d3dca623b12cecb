/*
 * Reads a login-status reply into code and msg and does nothing else with it. httpCallBack copies
 * the text of each code and msg tag as it meets them and returns at the closing xml tag. The
 * caller reads the result afterwards through getCode and getMsg. Parse errors are caught and
 * printed, leaving whatever was read so far.
 */
package com.id10000.httpCallback;

import com.id10000.frame.net.data.resp.HttpConnectionCallback;

import org.xmlpull.v1.XmlPullParser;

public class SetLoginStatResp implements HttpConnectionCallback {

    private String code;
    private String msg;


    @Override
    public void httpCallBack(XmlPullParser parser) {
        try {
            while (parser != null
                    && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = parser.getName();
                switch (parser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        if ("code".equals(tempName)) {
                            this.setCode(parser.nextText());
                        }
                        if ("msg".equals(tempName)) {
                            this.setMsg(parser.nextText());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("xml".equals(tempName)) {
                            // Stops at the closing xml tag. A reply without one is read until
                            // END_DOCUMENT.
                            return;
                        }
                        break;
                    default:
                        break;
                }
                parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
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
