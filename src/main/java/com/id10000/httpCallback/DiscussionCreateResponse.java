/*
 * Parses the server's XML reply to a discussion-group create or edit request and applies the
 * outcome locally. When no did is given, it builds one FriendEntity of type "4" from the topic,
 * hdurl and member count, takes its fid from the "id" tag, and on success replaces any stale
 * friend and message rows for that fid in one transaction. It then broadcasts a refresh and
 * requests the group detail. When did is given, success returns "2" for an invite, or renames the
 * group in the friend and message-view tables, broadcasts, and returns "3". Parsing stops at the
 * closing "xml" tag, and a failed code or parse error yields null.
 */
package com.id10000.httpCallback;

import android.content.Intent;

import com.id10000.PhoneApplication;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgEntity;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.http.DiscussionHttp;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 创建讨论组，响应结果
 * 
 */
public class DiscussionCreateResponse {
    private FinalDb db;
    /**
     * Empty did selects create mode; a non-empty did selects edit mode for that existing group.
     */
    private String did;
    private String topic;
    /**
     * Comma-separated member ids; on create their count becomes the sign field, and on edit a
     * non-empty value means an invite.
     */
    private String uids;
    private String hdurl;
    private String code;
    private String msg;
    private String time;

    public DiscussionCreateResponse(String did, String uids, String topic, String hdurl,FinalDb db) {
        this.did = did;
        this.uids = uids;
        this.topic = topic;
        this.db = db;
        this.hdurl=hdurl;
    }

    /**
     * Returns "2" (invite done), "3" (rename done), "create_" plus the new fid (create done), or
     * null for a non-zero code, a missing group entity, or any exception.
     */
    public String httpCallBack(XmlPullParser parser) {
        FriendEntity fEntity = null;
        try {
            // A null parser skips the loop and returns null; otherwise each pull event is examined
            // until the document ends or the closing "xml" tag breaks out.
            while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if ("code".equals(tempName)) {
                        // nextText moves the parser onto this element's END_TAG, but tempName
                        // still holds "code", so the END_TAG branch below does not match it.
                        setCode(parser.nextText());
                    }
                    if ("msg".equals(tempName)) {
                        setMsg(parser.nextText());
                    }
                    if ("time".equals(tempName)) {
                        setTime(parser.nextText());
                    }
                    // The "data" and "id" tags are read only in create mode, because edit mode
                    // already knows its group id.
                    if (!StringUtils.isNotEmpty(did)) {
                        if ("data".equals(tempName)) {
                            // Only one entity is built even if several "data" tags arrive.
                            if (fEntity == null) {
                                fEntity = new FriendEntity();
                                fEntity.setUid(StringUtils.getUid());
                                fEntity.setCreateduid(StringUtils.getUid());
                                fEntity.setHeader("_discussion");
                                fEntity.setIsonline(1);
                                fEntity.setShownotice("false");
                                fEntity.setType("4");
                                fEntity.setMarkname(topic);
                                fEntity.setHdurl(hdurl);
                                // For example, uids "u1,u2,u3" splits into three parts, so sign
                                // becomes "3".
                                fEntity.setSign(uids.split(",").length + "");
                            }
                        }
                        // If an "id" tag came before any "data" tag, fEntity would still be null
                        // and the resulting exception would end parsing with a null result.
                        if ("id".equals(tempName)) {
                            fEntity.setFid(parser.nextText());
                        }
                    }
                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    if ("xml".equals(tempName)) {
                        // Only code "0" counts as success; any other code falls through to the
                        // break and returns null.
                        if (StringUtils.isNotEmpty(code) && "0".equals(code)) {
                            // 编辑讨论组成功
                            if (StringUtils.isNotEmpty(did)) {
                                //邀请讨论组人员成功
                                if(StringUtils.isNotEmpty(uids)){
                                    // Invites return straight away with no local database change
                                    // or broadcast.
                                    return "2";
                                }
                                // Rename failures are only logged, so the broadcasts below are
                                // sent even if the local rows were not updated.
                                try {
                                    //修改讨论组名称成功
                                    SqlInfo sqlInfo = new SqlInfo();
                                    sqlInfo.setSql(FriendSql.getInstance()
                                            .updateMarkname(StringUtils.getUid(), did, topic));
                                    db.exeSqlInfo(sqlInfo);
                                    SqlInfo sqlInfo1 = new SqlInfo();
                                    sqlInfo1.setSql(MsgViewSql.getInstance().updateName(
                                            StringUtils.getUid(), did, "4", topic));
                                    db.exeSqlInfo(sqlInfo1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Tells the chat screen, through a MsgEntity whose dstid is the
                                // group, to refresh that discussion.
                                Intent intent = new Intent();
                                intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
                                MsgEntity m = new MsgEntity();
                                m.setDstid(did);
                                intent.putExtra("msgEntity", m);
                                intent.putExtra("type", "updateDiscussion");
                                PhoneApplication.getInstance().sendBroadcast(intent);

                                // Notifies the centre screen with type "1" so it can refresh the
                                // entry for this group (fid = did, ftype "4").
                                Intent discussionIntent = new Intent();
                                discussionIntent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                                discussionIntent.putExtra("type", "1");
                                discussionIntent.putExtra("uid", StringUtils.getUid());
                                discussionIntent.putExtra("fid", did);
                                discussionIntent.putExtra("ftype", "4");
                                PhoneApplication.getInstance().sendBroadcast(discussionIntent);
                                return "3";
                            }
                            // fEntity stays null when no "data" tag was seen; the method then
                            // breaks and returns null.
                            if (fEntity != null) {
                                try {
                                    // 新建讨论组成功
                                    db.beginTransaction();
                                    db.deleteByWhere(
                                            FriendEntity.class,
                                            "uid=" + quoteSql(fEntity.getUid()) + " and fid="
                                                    + quoteSql(fEntity.getFid()) + " and type='4'");
                                    // Clears the current user's messages sent to or from the new
                                    // group id, so no stale history is attached to it.
                                    db.deleteByWhere(MsgEntity.class, " uid="
                                            + quoteSql(StringUtils.getUid()) + " and (srcid="
                                            + quoteSql(fEntity.getFid()) + " or dstid="
                                            + quoteSql(fEntity.getFid()) + ")");
                                    db.save(fEntity);
                                    db.setTransactionSuccessful();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    db.endTransaction();
                                }

                                Intent intent = new Intent();
                                intent.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                                intent.putExtra("type", "9");
                                PhoneApplication.getInstance().sendBroadcast(intent);
                                // Fetches the member list for the new group;
                                // DiscussionDetailResponse then fills the member table and updates
                                // the name and count.
                                DiscussionHttp.getInstance().getDiscussionDetail(StringUtils.getUid() , fEntity.getFid(), db,PhoneApplication.getInstance());
                                // For example, fid "123" yields "create_123".
                                return "create_" + fEntity.getFid();
                            }
                        }
                        // Reached on a non-success code, or on create success without an entity,
                        // and ends with a null result.
                        break;
                    }
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Wraps the value in single quotes and doubles any inner quote, e.g. O'Neil becomes 'O''Neil';
     * a null value becomes 'null' through String.valueOf.
     */
    private static String quoteSql(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
}
