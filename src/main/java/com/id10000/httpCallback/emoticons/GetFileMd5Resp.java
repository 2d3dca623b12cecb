/*
 * Parses the XML reply that reports a stored file's id, md5, url and size, copying each tag's text
 * into the public string field of the same name. Tags are matched at any depth, so a repeated tag
 * keeps its last value.
 */
package com.id10000.httpCallback.emoticons;

import com.id10000.frame.common.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class GetFileMd5Resp {
    public String code;
    public String msg;
    public String id;
    public String md5;
    public String url;
    public  String size;

    /**
     * True only when the closing xml tag is seen with code "0". Fields read before a failure keep
     * their values, so only the result, not a non-null url, tells whether the reply succeeded.
     */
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
                    if ("id".equals(tempName)) {
                        id = parser.nextText();
                    }
                    if("md5".equals(tempName)){
                        md5 = parser.nextText();
                    }
                    if("url".equals(tempName)){
                        url = parser.nextText();
                    }
                    if("size".equals(tempName)){
                        size = parser.nextText();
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
