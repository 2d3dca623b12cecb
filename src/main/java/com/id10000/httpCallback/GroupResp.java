/*
 * Parses a friend-group list reply for one user and, when the reply code is "0", replaces that
 * user's stored groups in one database transaction. While the pull parser walks the XML, each
 * element block becomes a GroupEntity collected in a list, and every gid seen is appended, quoted,
 * to a comma-separated string. At the closing xml tag the stored rows for those gids and for three
 * fixed groups are deleted. The fixed groups are then written back and the received groups not
 * flagged as deleted are saved. Finally the reply time is stored in preferences under a key built
 * from the uid.
 */
package com.id10000.httpCallback;

import com.id10000.db.entity.GroupEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class GroupResp implements HttpConnectionCallback {
    private String code;
    private String msg;
    private String uid;
    /**
     * Groups finished so far. The field is set to null after the closing xml tag, so
     * getGroupEntityList returns null from then on.
     */
    private ArrayList<GroupEntity> groupEntityList = new ArrayList<GroupEntity>();
    private FinalDb db;
    /**
     * Comma-separated, quoted gid list used in the delete's in(...) clause. uCount tells whether a
     * leading comma is needed, e.g. gids A then B yield 'A' and then 'A','B'.
     */
    private StringBuffer gids = new StringBuffer();
    /**
     * Value of the time tag, saved to preferences once the writes are marked successful.
     */
    private String time;
    private int uCount = 0;

    public GroupResp(String uid, FinalDb db) {
        this.uid = uid;
        this.db = db;
    }

    @SuppressWarnings("unused")
    @Override
    public void httpCallBack(XmlPullParser xmlPullParser) {

        // Entity being filled. It is created at an element start tag and moved to the list at the
        // matching end tag.
        GroupEntity groupEntity = null;

        try {
            while (xmlPullParser != null && xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = xmlPullParser.getName();
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    if ("code".equals(tempName)) {
                        setCode(xmlPullParser.nextText());

                    }

                    if ("msg".equals(tempName)) {
                        setMsg(xmlPullParser.nextText());
                    }

                    if ("time".equals(tempName)) {
                        time = xmlPullParser.nextText();
                    }

                    // Creates the entity only when none is open, so a repeated element start keeps
                    // filling the same one.
                    if ("element".equals(tempName)) {
                        if (groupEntity == null) {
                            groupEntity = new GroupEntity();
                            groupEntity.setUid(uid);
                        }
                    }

                    if ("gid".equals(tempName)) {
                        groupEntity.setGid(xmlPullParser.nextText());

                        if (uCount == 0) {
                            gids.append(sqlLiteral(groupEntity.getGid()));
                        } else {
                            gids.append(",").append(sqlLiteral(groupEntity.getGid()));
                        }
                        uCount++;
                    }

                    if ("order".equals(tempName)) {
                        groupEntity.setOrderr(xmlPullParser.nextText());
                    }

                    if ("name".equals(tempName)) {
                        groupEntity.setName(xmlPullParser.nextText());
                    }

                    if ("right".equals(tempName)) {
                        groupEntity.setRight(xmlPullParser.nextText());
                    }

                    if ("total".equals(tempName)) {
                        groupEntity.setTotal(xmlPullParser.nextText());
                    }

                    if ("delete_group".equals(tempName)) {
                        String delete_user = xmlPullParser.nextText();

                        if (StringUtils.isNotEmpty(delete_user)) {
                            // An empty delete_group value leaves delete_user unset here. A value
                            // of 1 keeps the group out of the save loop below.
                            groupEntity.setDelete_user(Integer.parseInt(delete_user));
                        }
                    }
                }

                if (xmlPullParser.getEventType() == XmlPullParser.END_TAG) {

                    if ("element".equals(tempName)) {
                        if (groupEntity != null) {
                            groupEntityList.add(groupEntity);
                            groupEntity = null;
                        }
                    }
                    if ("xml".equals(tempName)) {
                        // Any code other than "0", including a missing one, skips all database
                        // work, but the list is still dropped below.
                        if (StringUtils.isNotEmpty(code) && "0".equals(code)) {
                            try {
                                db.beginTransaction();

                                // Adds the three fixed gids. With received gids 'A','B' the clause
                                // becomes gid in('A','B',0,-1,-2); with none it becomes
                                // in(0,-1,-2).
                                if (uCount == 0) {
                                    gids.append("0");
                                } else {
                                    gids.append(",0");
                                }

                                gids.append(",-1");
                                gids.append(",-2");

                                // Deletes only rows of this uid whose gid is listed, so rows for
                                // gids absent from the reply stay in the table.
                                db.deleteByWhere(GroupEntity.class, "uid = " + sqlLiteral(uid) + " and gid in(" + gids.toString() + ")");

                                // The fixed groups, friends, blacklist and strangers, are
                                // recreated with orders 99, 100 and 101.
                                GroupEntity groupEntity0 = new GroupEntity();
                                groupEntity0.setUid(uid);
                                groupEntity0.setGid("0");
                                groupEntity0.setName("我的好友");
                                groupEntity0.setOrderr("99");

                                GroupEntity groupEntity1 = new GroupEntity();
                                groupEntity1.setUid(uid);
                                groupEntity1.setGid("-1");
                                groupEntity1.setName("黑名单");
                                groupEntity1.setOrderr("100");

                                GroupEntity groupEntity2 = new GroupEntity();
                                groupEntity2.setUid(uid);
                                groupEntity2.setGid("-2");
                                groupEntity2.setName("陌生人");
                                groupEntity2.setOrderr("101");

                                db.save(groupEntity0);
                                db.save(groupEntity1);
                                db.save(groupEntity2);

                                // 已删除的分组不保存
                                if (groupEntityList != null && groupEntityList.size() > 0) {
                                    for (GroupEntity entity : groupEntityList) {
                                        // A group flagged with delete_user 1 still had its row
                                        // deleted above because its gid was listed, so it
                                        // disappears from storage.
                                        if (entity.getDelete_user() != 1) {
                                            db.save(entity);
                                        }
                                    }
                                }
                                // If any save throws, this line is skipped and endTransaction in
                                // finally ends the transaction without it being marked successful.
                                // The exception is printed and parsing goes on.
                                db.setTransactionSuccessful();
                                StringUtils.setPrefsString("getUserGroupList2" + uid, time);

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                db.endTransaction();
                            }
                        }
                        groupEntityList = null;
                    }
                }
                xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Quotes a value as an SQL string literal by doubling inner single quotes, e.g. ab'c becomes
     * 'ab''c'. A null value becomes the bare word null.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "null";
        }
        return "'" + value.replace("'", "''") + "'";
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

    public ArrayList<GroupEntity> getGroupEntityList() {
        return groupEntityList;
    }

    public void setGroupEntityList(ArrayList<GroupEntity> groupEntityList) {
        this.groupEntityList = groupEntityList;
    }
}
