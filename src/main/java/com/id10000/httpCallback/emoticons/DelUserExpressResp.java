/*
 * Parses the XML reply to a request that deletes favorited emoticons, keeping only code and msg in
 * public fields. httpCallBack steps through parser events and, at the closing xml tag, returns
 * true only when code is "0". A missing closing tag, a null parser or any exception, which is
 * printed, gives false.
 */
package com.id10000.httpCallback.emoticons;

import com.id10000.frame.common.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class DelUserExpressResp {
    public String code;
    public String msg;

    public boolean httpCallBack(XmlPullParser parser) {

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

                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {

                    if ("xml".equals(tempName)) {
                        if (StringUtils.isNotEmpty(code) && "0".equals(code)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }

                parser.next();
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }

}
