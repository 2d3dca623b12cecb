/*
 * Flattens the Data elements of a message XML into one display string. Text elements are appended
 * as they are, and face elements as an ampersand followed by an entry from the expression list.
 * Parsing stops at the closing MsgData tag or the document end.
 */
package com.id10000.httpCallback;

import com.id10000.frame.ui.text.ExpressionUtil;

import org.xmlpull.v1.XmlPullParser;

public class MsgContentResp {

    /**
     * Accumulates across calls on the same instance.
     */
    private StringBuffer sb;
    private String code;
    private String msg;

    public MsgContentResp() {
        sb = new StringBuffer("");
    }

    @SuppressWarnings("unused")
    public String httpCallBack(XmlPullParser xmlPullParser) {
        try {
            while (xmlPullParser != null && xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = xmlPullParser.getName();

                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    if ("Data".equals(tempName)) {
                        String type = xmlPullParser.getAttributeValue(null, "type");

                        if (type.equals("0")) {
                            sb.append(xmlPullParser.nextText());
                        } else if (type.equals("2")) {
                            // 表情编号从1开始
                            int face = Integer.parseInt(xmlPullParser.getAttributeValue(1));

                            // Numbers above the list length are dropped without output.
                            if (face <= ExpressionUtil.faceList.length) {
                                sb.append("&" + ExpressionUtil.faceList[face - 1]);
                            }
                        }
                    }
                }

                if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && "MsgData".equals(tempName)) {
                    return sb.toString();
                }
                xmlPullParser.next();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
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
}
