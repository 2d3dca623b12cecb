/*
 * Handles the reply to leaving a discussion group. Only code and msg are read, and at the closing
 * "xml" tag a code of "0" removes the group from local storage for uid. That means deleting its
 * friend row of type "4", every member row for did, and its message-view row. Any other code
 * leaves local data untouched.
 */
package com.id10000.httpCallback;

import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 讨论组退出，响应结果
 * 
 */
public class DiscussionExitResponse implements HttpConnectionCallback {

    private FinalDb db;
    private String did;
    private String uid;
    private String code;
    private String msg;

    public DiscussionExitResponse(String uid, String did, FinalDb db) {
        this.did = did;
        this.uid = uid;
        this.db = db;
    }

    /**
     * Nothing is returned; callers read the outcome through getCode and getMsg.
     */
    @Override
    public void httpCallBack(XmlPullParser parser) {
        try {
            while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if ("code".equals(tempName)) {
                        setCode(parser.nextText());
                    }
                    if ("msg".equals(tempName)) {
                        setMsg(parser.nextText());
                    }
                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    if ("xml".equals(tempName)) {
                        if (StringUtils.isNotEmpty(code) && "0".equals(code)) {
                            try {
                                // The three deletes are separate statements, not one transaction;
                                // if a later one throws, earlier deletions stay and the error is
                                // only logged.
                                db.deleteByWhere(FriendEntity.class, "uid='" + uid + "' and fid='"
                                        + did + "' and type='4'");
                                // Member rows are removed by did alone, for every member of the
                                // group.
                                db.deleteByWhere(DiscussionUserEntity.class, "did='" + did + "'");
                                db.deleteByWhere(MsgViewEntity.class, "uid='" + uid + "' and fid='"
                                        + did + "' and type='4'");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Parsing ends at the closing "xml" tag regardless of the code.
                        break;
                    }
                }
                parser.next();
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
