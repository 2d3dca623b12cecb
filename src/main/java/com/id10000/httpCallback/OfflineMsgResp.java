/*
 * Reads the code and msg values from a server XML reply into fields that the caller checks through
 * the getters. Parsing starts at the parser's current event and stops at the closing xml tag or
 * the document end. An exception is printed and leaves the fields filled only as far as parsing
 * got.
 */
package com.id10000.httpCallback;

import com.id10000.frame.net.data.resp.HttpConnectionCallback;

import org.xmlpull.v1.XmlPullParser;

public class OfflineMsgResp implements HttpConnectionCallback {
    private String code;
    private String msg;

    @SuppressWarnings("unused")
    @Override
    public void httpCallBack(XmlPullParser xmlPullParser) {

        try {
            while (xmlPullParser != null && xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = xmlPullParser.getName();
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    if ("code".equals(tempName)) {
                        // nextText leaves the parser on the code end tag while tempName still
                        // holds code, so the xml end check below does not match it.
                        setCode(xmlPullParser.nextText());
                    }

                    if ("msg".equals(tempName)) {
                        setMsg(xmlPullParser.nextText());
                    }
                }

                if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && "xml".equals(tempName)) {
                    return;
                }
                xmlPullParser.next();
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
