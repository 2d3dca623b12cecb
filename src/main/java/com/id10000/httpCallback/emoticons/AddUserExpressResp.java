/*
 * Parses the XML reply to a request that adds emoticons to the user's favorites, building one
 * XemojiEntity per element and a matching EmoticonBean for each. httpCallBack walks the pull
 * parser event by event: start tags fill code, msg or the open entity, and the element end tag
 * completes the entity with the uri and sizes the caller passes in urls and whsizes, matched by
 * position. The caller reads the lists from the public fields once the call returns.
 */
package com.id10000.httpCallback.emoticons;

import com.id10000.db.entity.XemojiEntity;
import com.id10000.frame.Emoticons.bean.EmoticonBean;
import com.id10000.frame.common.StringUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AddUserExpressResp {

    public String code;
    public String msg;
    /**
     * Rebuilt empty at the start of each httpCallBack call and kept parallel to favoriteEmoticons,
     * one entry per element in document order.
     */
    public ArrayList<XemojiEntity> favoriteXemojis;
    /** 收藏成功的表情，EmoticonsHttp 存入表情库 */
    public ArrayList<EmoticonBean> favoriteEmoticons;

    /**
     * Returns true only when the closing xml tag is reached with code "0". Any exception, such as
     * a non-numeric id or width, or an id or md5 tag outside an element, is printed and gives
     * false, and the lists keep whatever was added before it.
     */
    public boolean httpCallBack(XmlPullParser parser, String[] urls, String[][] whsizes) {

        try {
            favoriteXemojis = new ArrayList<XemojiEntity>();
            favoriteEmoticons = new ArrayList<EmoticonBean>();
            XemojiEntity xemojis = null;
            // Counts finished elements. With 2 urls and 3 elements, elements 0 and 1 read rows 0
            // and 1, and the third is still added.
            int elementIndex = 0;
            while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG) {

                    if ("code".equals(tempName)) {
                        code = parser.nextText();
                    }
                    if ("msg".equals(tempName)) {
                        msg = parser.nextText();
                    }
                    if ("element".equals(tempName)) {
                        xemojis = new XemojiEntity();
                    }
                    if ("id".equals(tempName)) {
                        xemojis.setId(Long.valueOf(parser.nextText()));
                    }
                    if ("md5".equals(tempName)) {
                        xemojis.setMd5(parser.nextText());
                    }

                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {

                    if ("element".equals(tempName)) {
                        // whsizes[i] holds width, height and size as strings for urls[i], so
                        // whsizes needs at least urls.length rows. An empty urls array leaves uri
                        // and sizes unset. The n-th element takes urls[n].
                        if (elementIndex < urls.length) {
                            int i = elementIndex;
                            // A fresh uid is drawn per entity, but only when a url row is matched.
                            xemojis.setUid(StringUtils.getUid());
                            xemojis.setUri(urls[i]);
                            xemojis.setWidth(Integer.valueOf(whsizes[i][0]));
                            xemojis.setHeight(Integer.valueOf(whsizes[i][1]));
                            xemojis.setSize(whsizes[i][2]);

                        }
                        elementIndex++;

                        xemojis.setContent("收藏表情");
                        xemojis.setSetname("收藏");
                        favoriteXemojis.add(xemojis);
                        // The bean is built after every setter has run, so it carries the fixed
                        // content; uid and setname are not copied into it.
                        favoriteEmoticons.add(toEmoticonBean(xemojis));
                        xemojis = null;
                    }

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

    private static EmoticonBean toEmoticonBean(XemojiEntity xemoji) {
        EmoticonBean bean = new EmoticonBean();
        bean.setId(xemoji.getId());
        bean.setMd5(xemoji.getMd5());
        bean.setWidth(xemoji.getWidth());
        bean.setHeight(xemoji.getHeight());
        bean.setSize(xemoji.getSize());
        bean.setIconUri(xemoji.getUri());
        bean.setContent(xemoji.getContent());
        return bean;
    }
}
