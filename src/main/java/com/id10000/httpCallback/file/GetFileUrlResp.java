/*
 * Parses the XML reply to a file url request and returns the url text directly instead of storing
 * fields.
 */
package com.id10000.httpCallback.file;

import com.id10000.frame.common.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class GetFileUrlResp {
    /**
     * Returns url only when the closing xml tag is reached with code "0". A non-zero code lets the
     * loop run on to the document end and return null, as do a null parser and any exception,
     * which is printed.
     */
    public String httpCallBack(XmlPullParser parser){
        String code = null;
        String url = null;
        try {
            while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG) {

                    if ("code".equals(tempName)) {
                        code = parser.nextText();
                    }
                    if ("url".equals(tempName)) {
                        url = parser.nextText();
                    }

                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {

                    if ("xml".equals(tempName)) {
                        if (StringUtils.isNotEmpty(code) && "0".equals(code)) {
                            return url;
                        }
                    }
                }

                parser.next();
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }
}
