/*
 * Turns a memo body string into a list of message parts. The string is parsed as XML with a fresh
 * pull parser, and each Data element inside becomes a MemoMsgEntity typed by its type attribute:
 * plain text, image, voice or file. If parsing yields no parts, including when the string is not
 * XML at all, the whole string becomes one text part, so the returned list is never empty.
 */
package com.id10000.httpCallback;

import com.id10000.frame.net.data.resp.HttpConnectionCallback;
import com.id10000.ui.notice.entity.MemoMsgEntity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MemoResp implements HttpConnectionCallback {

    /**
     * Shared across calls on the same instance, so a second httpCallBack appends to the parts from
     * the first.
     */
    ArrayList<MemoMsgEntity> list = new ArrayList<MemoMsgEntity>();

    @SuppressWarnings("unused")
    public ArrayList<MemoMsgEntity> httpCallBack(String str) {

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(str));
            callBack207(parser);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // 无法解析时按纯文本处理
        if (list.size() == 0) {
            MemoMsgEntity msgEntity = new MemoMsgEntity();
            msgEntity.setContent(str);
            msgEntity.setType(0);
            list.add(msgEntity);
        }

        return list;
    }

    /**
     * Reads from the parser's current position until the end tag named MsgData or the document
     * end. An exception stops it but keeps the parts already added.
     */
    public void callBack207(XmlPullParser xmlPullParser) {
        try {
            while (xmlPullParser != null && xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = xmlPullParser.getName();

                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    if ("Data".equals(tempName)) {
                        // Types other than 0, 3, 5 and 6 add nothing, and their content is left
                        // for the loop to step over.
                        String type = xmlPullParser.getAttributeValue(null, "type");

                        if (type.equals("0")) {
                            // nextText leaves the parser on this Data end tag, which the next call
                            // to next steps past.
                            String content = xmlPullParser.nextText();
                            MemoMsgEntity msgEntity = new MemoMsgEntity();
                            msgEntity.setContent(content);
                            msgEntity.setType(0);
                            list.add(msgEntity);
                        } else if (type.equals("3")) {
                            String w = xmlPullParser.getAttributeValue(null, "w");
                            String h = xmlPullParser.getAttributeValue(null, "h");
                            String url = xmlPullParser.getAttributeValue(null, "url");
                            String size = xmlPullParser.getAttributeValue(null, "size");

                            MemoMsgEntity msgEntity = new MemoMsgEntity();
                            msgEntity.setType(3);
                            // w, h and size must be decimal integers. A missing or non-numeric one
                            // throws before the part is added and stops parsing.
                            msgEntity.setW(Integer.parseInt(w));
                            msgEntity.setH(Integer.parseInt(h));
                            msgEntity.setUrl(url);
                            msgEntity.setSize(Integer.parseInt(size));
                            // Image, voice and file parts carry a bracketed label as their
                            // content: 图片 for image, 语音 for voice, 文件 for file.
                            msgEntity.setContent("[图片]");
                            list.add(msgEntity);
                            // Skips the element's text so the parser sits on the Data end tag, as
                            // in the text case.
                            xmlPullParser.nextText();
                        } else if (type.equals("5")) {
                            String time = xmlPullParser.getAttributeValue(null, "time");
                            String filepath = xmlPullParser.getAttributeValue(null, "filepath");
                            String url = xmlPullParser.getAttributeValue(null, "url");

                            MemoMsgEntity msgEntity = new MemoMsgEntity();
                            msgEntity.setType(5);
                            // time is read as an integer here, while filepath and url are stored
                            // as given.
                            msgEntity.setTime(Integer.parseInt(time));
                            msgEntity.setFilepath(filepath);
                            msgEntity.setUrl(url);
                            msgEntity.setContent("[语音]");
                            list.add(msgEntity);
                            xmlPullParser.nextText();
                        } else if (type.equals("6")) {
                            String url = xmlPullParser.getAttributeValue(null, "url");
                            String name = xmlPullParser.getAttributeValue(null, "name");
                            String size = xmlPullParser.getAttributeValue(null, "size");

                            MemoMsgEntity msgEntity = new MemoMsgEntity();
                            msgEntity.setType(6);
                            msgEntity.setUrl(url);
                            msgEntity.setName(name);
                            msgEntity.setSize(Integer.parseInt(size));
                            msgEntity.setContent("[文件]");
                            list.add(msgEntity);
                            xmlPullParser.nextText();
                        }
                    }
                }

                // A closing MsgData tag ends parsing without reading further events.
                if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && "MsgData".equals(tempName)) {
                    return;
                }
                xmlPullParser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void httpCallBack(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {

    }
}
