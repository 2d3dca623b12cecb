/*
 * Parses the member list of one discussion group and rewrites the local member table for it. Each
 * "element" block fills one DiscussionUserEntity, and finished entities collect in dlist. At the
 * closing "xml" tag, a success code with at least one member triggers a lookup of the current
 * user's matching friend rows to override display names. The code then computes a sort initial for
 * each member and replaces every member row for did in one transaction. In the same transaction it
 * updates the group's name and member count in the friend and message-view tables. After a
 * successful write dlist is set to null.
 */
package com.id10000.httpCallback;

import android.content.Context;

import com.id10000.db.entity.DiscussionUserEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 讨论组详情，响应结果
 * 
 */
public class DiscussionDetailResponse implements HttpConnectionCallback {
    private FinalDb db;
    private String did;
    private Context ctx;
    /**
     * Group name from the "name" tag; stays "" if the reply carries none.
     */
    private String dcname = "";
    /**
     * Members collected between each "element" start and end tag, then written out at the closing
     * "xml" tag.
     */
    private List<DiscussionUserEntity> dlist = new ArrayList<DiscussionUserEntity>();
    private String code;
    private String msg;

    public DiscussionDetailResponse(Context ctx, String did, FinalDb db) {
        this.did = did;
        this.db = db;
        this.ctx = ctx;
    }

    /**
     * Nothing is returned; results go straight to the database, and code and msg remain readable
     * through the getters.
     */
    @Override
    public void httpCallBack(XmlPullParser parser) {
        DiscussionUserEntity dEntity = null;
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
                    if ("name".equals(tempName)) {
                        dcname = parser.nextText();
                    }
                    if ("element".equals(tempName)) {
                        // Starts a member at the "element" tag and tags it with this group's did;
                        // only one entity is open at a time.
                        if (dEntity == null) {
                            dEntity = new DiscussionUserEntity();
                            dEntity.setDid(did);
                        }
                    }
                    if ("uid".equals(tempName)) {
                        // A failure reading the uid is swallowed, so that member is kept with no
                        // fid.
                        try {
                            dEntity.setFid(parser.nextText());
                        } catch (Exception e) {
                        }
                    }
                    if ("markname".equals(tempName)) {
                        dEntity.setMarkname(parser.nextText());
                    }
                    if ("state".equals(tempName)) {
                        // Non-numeric state text throws, and the outer catch then ends the whole
                        // parse before anything is saved.
                        dEntity.setState(Integer.parseInt(parser.nextText()));
                    }
                    if ("nickname".equals(tempName)) {
                        dEntity.setNickname(parser.nextText());
                    }
                    if ("header".equals(tempName)) {
                        dEntity.setHeader(parser.nextText());
                    }
                    if ("hdurl".equals(tempName)) {
                        dEntity.setHdurl(parser.nextText());
                    }
                    if ("roleid".equals(tempName)) {
                        dEntity.setRoleid(parser.nextText());
                    }
                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    if ("element".equals(tempName)) {
                        if (dEntity != null) {
                            // Closing the element hands the member to dlist and resets dEntity, so
                            // the next "element" starts fresh.
                            dlist.add(dEntity);
                            dEntity = null;
                        }
                    }
                    if ("xml".equals(tempName)) {
                        // A failed code or an empty member list leaves the local tables untouched.
                        if (StringUtils.isNotEmpty(code) && "0".equals(code) && dlist.size() > 0) {
                            try {
                                // Builds a quoted id list for the IN clause, e.g. members a and b
                                // give 'a','b'.
                                StringBuffer uidsb = new StringBuffer();
                                for (int i = 0; i < dlist.size(); i++) {
                                    if (i != 0) {
                                        uidsb.append(",");
                                    }
                                    uidsb.append(quoteSql(dlist.get(i).getFid()));
                                }
                                // Reads the current user's own friend rows for these members, so
                                // locally set names can replace the server nickname.
                                List<FriendEntity> fl = db.findAllBySql(FriendEntity.class,
                                        " select fid,nickname,description,markname from friendTB where uid='"
                                                + StringUtils.getUid() + "' and fid in(" + uidsb
                                                + ")");
                                // Indexes those friends by fid so each member is matched in
                                // constant time.
                                HashMap<String, FriendEntity> tmpMap = new HashMap<String, FriendEntity>();
                                if (fl != null && fl.size() > 0) {
                                    for (FriendEntity f : fl) {
                                        tmpMap.put(f.getFid(), f);
                                    }
                                }
                                // Deleting all rows for did inside the transaction makes the saves
                                // below a full replacement, so departed members disappear.
                                db.beginTransaction();
                                db.deleteByWhere(DiscussionUserEntity.class, "did = '" + did + "'");
                                Iterator<DiscussionUserEntity> it = dlist.iterator();
                                while (it.hasNext()) {
                                    DiscussionUserEntity entity = it.next();
                                    FriendEntity f = tmpMap.get(entity.getFid());
                                    if (f != null) {
                                        // For a known friend the name source is chosen in order:
                                        // description, then markname, then nickname, overriding
                                        // what the server sent.
                                        if (StringUtils.isNotEmpty(f.getDescription())) {
                                            entity.setNickname(f.getDescription());
                                        } else if (StringUtils.isNotEmpty(f.getMarkname())) {
                                            entity.setNickname(f.getMarkname());
                                        } else if (StringUtils.isNotEmpty(f.getNickname())) {
                                            entity.setNickname(f.getNickname());
                                        }
                                    }
                                    // The sort name is markname, else nickname, else the member's
                                    // fid.
                                    String name;
                                    if (StringUtils.isNotEmpty(entity.getMarkname())) {
                                        name = entity.getMarkname();
                                    } else {
                                        if (StringUtils.isNotEmpty(entity.getNickname())) {
                                            name = entity.getNickname();
                                        } else {
                                            name = entity.getFid();
                                        }
                                    }
                                    // 首字母拼音作为排序字母，取不到时用 "#"
                                    String t = "#";
                                    // The first character is converted by StringUtils.getSpells
                                    // and its first letter is upper-cased; an empty name or empty
                                    // result keeps "#".
                                    if (name.length() > 0) {
                                        String pinyin = name.substring(0, 1);
                                        if (StringUtils.isNotEmpty(pinyin)) {
                                            String initial = StringUtils.getSpells(pinyin);
                                            if (initial != null && initial.length() > 0) {
                                                t = initial.substring(0, 1).toUpperCase();
                                            }
                                        }
                                    }
                                    entity.setSpelling(t);
                                    db.save(entity);
                                }
                                // Writes the group name and member count, e.g. three members give
                                // a count of 3, into the friend table.
                                SqlInfo sqlInfo = new SqlInfo();
                                sqlInfo.setSql(FriendSql.getInstance().updateDisNameCount(
                                        StringUtils.getUid(), did, dcname, dlist.size()));
                                db.exeSqlInfo(sqlInfo);
                                SqlInfo sqlInfo1 = new SqlInfo();
                                // Keeps the conversation list's title in step with the new group
                                // name.
                                sqlInfo1.setSql(MsgViewSql.getInstance().updateName(
                                        StringUtils.getUid(), did, "4", dcname));
                                db.exeSqlInfo(sqlInfo1);
                                // Reached only if every statement above succeeded; otherwise
                                // endTransaction in finally rolls back the delete and saves.
                                db.setTransactionSuccessful();
                                if (fl != null) {
                                    fl.clear();
                                }
                                dlist.clear();
                                dlist = null;

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                db.endTransaction();
                            }
                        }
                        // Stops at the closing "xml" tag whether or not anything was saved.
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

    /**
     * Quotes a value for SQL by wrapping it in single quotes and doubling inner quotes; null
     * becomes 'null'.
     */
    private static String quoteSql(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

}
