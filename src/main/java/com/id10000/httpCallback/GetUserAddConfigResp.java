/*
 * Parses a server XML reply that carries a result code, a message and three add-contact settings,
 * and hands the three settings back as a map. One pull-parser loop reads each start tag and stores
 * the text of the known tags in fields through the setters. It builds the map when the closing xml
 * tag is reached, so each field keeps the last value seen for its tag.
 */
package com.id10000.httpCallback;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取用户添加配置信息(addpermit addquestion addanswer)
 */
public class GetUserAddConfigResp {

    private String code;
    private String msg;
    /**允许添加*/
    private String addpermit;
    /**问题*/
    private String addquestion;
    /**问题答案*/
    private String addanswer;

    /**
     * Walks events from the parser's current position. Returns a map keyed addpermit, addquestion
     * and addanswer once the end tag named xml appears. Returns null if the document ends first,
     * if the parser is null, or if any exception is thrown and printed. Any of the three tags that
     * never appeared maps to null.
     */
    public Map<String,String> httpCallBack(XmlPullParser xmlPullParser) {
        try {
            while (xmlPullParser != null && xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = xmlPullParser.getName();

                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    if ("code".equals(tempName)) {
                        // nextText leaves the parser on this element's end tag while tempName
                        // still holds code, so the xml end-tag check below does not match it.
                        setCode(xmlPullParser.nextText());

                    }

                    if ("msg".equals(tempName)) {
                        setMsg(xmlPullParser.nextText());
                    }

                    if ("addpermit".equals(tempName)) {
                        setAddpermit(xmlPullParser.nextText());

                    }

                    if ("addquestion".equals(tempName)) {
                        setAddquestion(xmlPullParser.nextText());

                    }

                    if ("addanswer".equals(tempName)) {
                        setAddanswer(xmlPullParser.nextText());

                    }

                }

                if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && "xml".equals(tempName)) {
                    Map<String, String> map=new HashMap<String, String>();
                    map.put("addpermit", getAddpermit());
                    map.put("addquestion", getAddquestion());
                    map.put("addanswer", getAddanswer());
                    return map;
                }
                xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }
    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;

    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAddpermit() {
        return addpermit;
    }

    public void setAddpermit(String addpermit) {
        this.addpermit = addpermit;
    }

    public String getAddquestion() {
        return addquestion;
    }

    public void setAddquestion(String addquestion) {
        this.addquestion = addquestion;
    }

    public String getAddanswer() {
        return addanswer;
    }

    public void setAddanswer(String addanswer) {
        this.addanswer = addanswer;
    }

}
