/*
 * Parses the XML reply listing the user's emoticon sets into XemojiSetEntity objects: one for a
 * monkey tag and one for a shoucang tag, each holding XemojiEntity items from its element
 * children. httpCallBack keeps the open set in monkeyXemojiSet or favoriteXemojiSet and the item
 * being built in xemoji. Closing a set tag appends that set to xemojiSets and clears the field.
 * Favorite items are also copied into favoriteEmoticons.
 */
package com.id10000.httpCallback.emoticons;

import com.id10000.db.entity.XemojiEntity;
import com.id10000.db.entity.XemojiSetEntity;
import com.id10000.frame.Emoticons.bean.EmoticonBean;
import com.id10000.frame.common.StringUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class GetUserExpressResp {

    public String code;
    public String msg;
    /**
     * Created at the data start tag, so data must open before a monkey or shoucang tag closes;
     * otherwise the add throws and the call returns false.
     */
    public ArrayList<XemojiSetEntity> xemojiSets;
    private XemojiSetEntity monkeyXemojiSet;
    private XemojiSetEntity favoriteXemojiSet;
    /** 收藏的表情，EmoticonsHttp 存入表情库 */
    public ArrayList<EmoticonBean> favoriteEmoticons = new ArrayList<EmoticonBean>();

    public boolean httpCallBack(XmlPullParser parser) {
        XemojiEntity xemoji = null;
        try {

            while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = parser.getName();
                // Captured before any nextText call, because nextText leaves the parser on the
                // matching end tag and the end-tag block below runs in the same pass. startTag
                // tells that forced end apart from a real one.
                boolean startTag = parser.getEventType() == XmlPullParser.START_TAG;
                if (parser.getEventType() == XmlPullParser.START_TAG) {

                    if ("code".equals(tempName)) {
                        code = parser.nextText();
                    }
                    if ("msg".equals(tempName)) {
                        msg = parser.nextText();
                    }
                    if ("data".equals(tempName)) {
                        xemojiSets = new ArrayList<XemojiSetEntity>();

                    }
                    if ("monkey".equals(tempName)) {
                        monkeyXemojiSet = new XemojiSetEntity();
                        monkeyXemojiSet.setId("2");
                        monkeyXemojiSet.setSetname("万有候");
                        monkeyXemojiSet.setUri("drawable://xemoji_monkey");

                    }

                    if ("shoucang".equals(tempName)) {
                        favoriteXemojiSet = new XemojiSetEntity();
                        favoriteXemojiSet.setId("3");
                        favoriteXemojiSet.setSetname("收藏");
                        favoriteXemojiSet.setUri("drawable://xemoji_favorite");

                    }
                    if ("element".equals(tempName)) {
                        // An element start opens a new item only when no item is open and a set is
                        // open; elements outside both sets are skipped.
                        if (xemoji == null) {
                            if (monkeyXemojiSet == null && favoriteXemojiSet == null) {
                                xemoji = null;
                            }else {
                                xemoji = new XemojiEntity();
                            }
                        }else {
                            // Inside the monkey set, an element starting while an item is open is
                            // read as text. The first becomes content, and a later one becomes the
                            // uri only if it ends in .png.
                            if(monkeyXemojiSet!=null){
                                if (xemoji.getContent() == null) {
                                    xemoji.setContent(parser.nextText());
                                } else {
                                    String url = parser.nextText();
                                    if (url.endsWith(".png"))
                                        xemoji.setUri(url);
                                }
                            }
                        }
                    }
                    if ("url".equals(tempName) && xemoji!=null) {
                        xemoji.setUri(parser.nextText());
                    }
                    // The id, md5, w, h and size tags assume an open item, and outside one the
                    // null item throws. A non-numeric id is skipped, while a non-numeric w or h
                    // throws.
                    if ("id".equals(tempName)) {
                        String id = parser.nextText();
                        if (StringUtils.isNumeric(id)) {
                            xemoji.setId(Long.valueOf(id));
                        }
                    }
                    if ("md5".equals(tempName)) {
                        xemoji.setMd5(parser.nextText());
                    }
                    if("w".equals(tempName)){
                        xemoji.setWidth(Integer.valueOf(parser.nextText()));
                    }
                    if("h".equals(tempName)){
                        xemoji.setHeight(Integer.valueOf(parser.nextText()));
                    }
                    if("size".equals(tempName)){
                        xemoji.setSize(parser.nextText());
                    }


                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    if ("monkey".equals(tempName)) {
                        xemojiSets.add(monkeyXemojiSet);
                        monkeyXemojiSet = null;
                    }
                    if ("shoucang".equals(tempName)) {
                        xemojiSets.add(favoriteXemojiSet);
                        favoriteXemojiSet = null;
                    }

                    if ("element".equals(tempName)) {
                        // Example for a monkey item: the item opens, and a nested element gives
                        // content. That element's forced end fails the uri check, and startTag is
                        // true, so the item stays open. A second nested element gives a .png uri,
                        // and its forced end saves the item, with width and height fixed at 150.
                        if (monkeyXemojiSet!=null && xemoji!=null && xemoji.getContent() != null && xemoji.getUri() != null) {
                            xemoji.setUid(StringUtils.getUid());
                            xemoji.setSetname("万有候");
                            xemoji.setWidth(150);
                            xemoji.setHeight(150);
                            monkeyXemojiSet.xemojis.add(xemoji);
                            xemoji = null;
                        } else if (favoriteXemojiSet !=null && xemoji!=null) {
                            xemoji.setUid(StringUtils.getUid());
                            xemoji.setSetname("收藏");
                            favoriteXemojiSet.xemojis.add(xemoji);
                            favoriteEmoticons.add(toEmoticonBean(xemoji));
                            xemoji = null;
                        } else if (monkeyXemojiSet != null && !startTag) {
                            xemoji = null;
                        }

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
