/*
 * Handles the server's XML reply to a save-group request, creating or renaming a group in the
 * local database when the reply code is "0". The constructor fixes uid, target gid, order and
 * name. httpCallBack collects code, msg and groupId from the pulled events and decides at the
 * closing xml tag. A non-empty gid renames that group; an empty gid stores a new group under the
 * groupId from the reply. The method returns true whenever the code is "0", even if the database
 * step threw, and false otherwise.
 */
package com.id10000.httpCallback.group;

import android.widget.Toast;

import com.id10000.db.entity.GroupEntity;
import com.id10000.db.sqlvalue.GroupSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SetGroupResponse {

    private String code;
    private String groupId;
    private String msg;
    /**
     * The lock object belongs to each instance, so the synchronized block only orders database
     * work done through this same response object.
     */
    private Object object = new Object();
    private FinalDb db;
    private String uid;
    private String gid;
    private String orderr;
    private String name;

    public SetGroupResponse(FinalDb db, String uid, String gid, String orderr, String name) {
        this.db = db;
        this.uid = uid;
        this.gid = gid;
        this.orderr = orderr;
        this.name = name;
    }

    public boolean httpCallBack(XmlPullParser parser) {
        try {
            while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if ("code".equals(tempName)) {
                        this.setCode(parser.nextText());
                    }
                    if ("msg".equals(tempName)) {
                        this.setMsg(parser.nextText());
                    }
                    if ("groupId".equals(tempName)) {
                        // Used only on the new-group path; a rename uses the gid passed to the
                        // constructor instead.
                        groupId = parser.nextText();
                    }
                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    if ("xml".equals(tempName)) {
                        if ("0".equals(getCode())) {
                            synchronized (object) {
                                try {
                                    // Example: gid "12" runs editName(uid, "12", name), while a
                                    // gid of "" or null takes the groupId read from the reply.
                                    if (StringUtils.isNotEmpty(gid)) {
                                        SqlInfo sql = new SqlInfo();
                                        sql.setSql(GroupSql.getInstance().editName(uid, gid, name));
                                        db.exeSqlInfo(sql);
                                    } else {
                                        // Both values pass through sqlEscape before being joined
                                        // into the where clause, so a groupId of a'b is written as
                                        // a''b.
                                        List<GroupEntity> glist = db.findAllByWhere(GroupEntity.class, "uid='" + sqlEscape(uid) + "' and gid='" + sqlEscape(groupId) + "'");
                                        // A row is inserted only when none exists for this uid and
                                        // groupId, so a repeated success reply adds no duplicate
                                        // group.
                                        if (glist == null || glist.size() < 1) {
                                            GroupEntity gEntity = new GroupEntity();
                                            gEntity.setUid(uid);
                                            gEntity.setGid(groupId);
                                            gEntity.setOrderr(orderr);
                                            gEntity.setName(name);
                                            db.save(gEntity);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Database errors are printed and swallowed; the return below
                                    // still reports true.
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        } else {
                            UIUtil.toastByText(getMsg(), Toast.LENGTH_SHORT);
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

    // Doubles single quotes so the value is safe inside a quoted SQL literal
    private static String sqlEscape(String value) {
        // A null value is returned as null, and the caller's string concatenation then writes it
        // as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
