/*
 * Reads a phone-number lookup reply for code, msg, platform and area. At the closing xml tag, when
 * code is "0", it passes the number given at construction, plus platform and area, to
 * PhoneBillActivity. Any other code does nothing visible: msg is stored but never shown. Parse
 * errors are printed and swallowed.
 */
package com.id10000.httpCallback.phonebill;

import com.id10000.frame.common.StringUtils;
import com.id10000.ui.contacts.PhoneBillActivity;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取手机号归属地信息
 */
public class GetPhoneInfoResp {

    private String code;
    private String msg;
    private String telphone;
    private PhoneBillActivity activity;

    public GetPhoneInfoResp(String telphone, PhoneBillActivity activity) {
        this.telphone = telphone;
        this.activity = activity;
    }

    public void httpCallBack(XmlPullParser parser) {
        // Both stay null if the reply omits them, and the activity then receives null.
        String platform = null, area = null;
        try {
            while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if ("code".equals(tempName)) {
                        code = parser.nextText();
                    }
                    if ("msg".equals(tempName)) {
                        msg = parser.nextText();
                    }
                    if ("platform".equals(tempName)) {
                        platform = parser.nextText();
                    }
                    if ("area".equals(tempName)) {
                        area = parser.nextText();
                    }
                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    // The check runs only at the closing xml tag, so code, platform and area may
                    // arrive in any order before it.
                    if ("xml".equals(tempName) && StringUtils.isNotEmpty(code) && "0".equals(code)) {
                        activity.getPhoneInfoSuccess(telphone, platform, area);
                    }
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
