/*
 * Parses the server's XML reply to a group-removal request. When the reply code is "0", it deletes
 * the group locally and updates friend rows for the uid and gid given at construction.
 * httpCallBack walks the pull parser one event at a time, stores code and msg as they appear, and
 * acts only at the closing xml tag. It returns true on a "0" code and false otherwise.
 */
package com.id10000.httpCallback.group;

import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.db.sqlvalue.GroupSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.UIUtil;

import org.xmlpull.v1.XmlPullParser;

public class RemoveGroupResponse {

    private String code;
    private String msg;
    private FinalDb db;
    private String uid;
    private String gid;

    public RemoveGroupResponse(FinalDb db, String uid, String gid) {
        this.db = db;
        this.uid = uid;
        this.gid = gid;
    }

    public boolean httpCallBack(XmlPullParser parser) {
        try {
            // A null parser skips the loop and the method returns false.
            while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                // tempName is read before nextText moves the parser onto the matching end tag, so
                // the END_TAG check below sees the old name (for example "code") and cannot match
                // "xml" by accident.
                String tempName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if ("code".equals(tempName)) {
                        this.setCode(parser.nextText());
                    }
                    if ("msg".equals(tempName)) {
                        this.setMsg(parser.nextText());
                    }
                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    if ("xml".equals(tempName)) {
                        // Any code other than "0", including a missing one, counts as failure and
                        // toasts the server msg.
                        if ("0".equals(getCode())) {
                            try {
                                SqlInfo sql = new SqlInfo();
                                SqlInfo sql1 = new SqlInfo();
                                SqlInfo sql2 = new SqlInfo();
                                // The three statements run in order, each on its own: remove the
                                // group row, then delGroupF, then update3To1 on friend rows for
                                // the same uid and gid.
                                sql.setSql(GroupSql.getInstance().delGroup(uid, gid));
                                sql1.setSql(FriendSql.getInstance().delGroupF(uid, gid));
                                sql2.setSql(FriendSql.getInstance().update3To1(uid, gid));
                                db.exeSqlInfo(sql);
                                db.exeSqlInfo(sql1);
                                db.exeSqlInfo(sql2);
                                UIUtil.toastById(R.string.delete_success, Toast.LENGTH_SHORT);
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return true;
                            }
                        } else {
                            // After the failure toast, the loop reads on to the document end and
                            // the method returns false.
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
