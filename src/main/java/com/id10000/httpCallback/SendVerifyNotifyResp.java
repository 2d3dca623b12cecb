/*
 * Handles the server reply to a friend-verification notice and reports the result as a short
 * string code. httpCallBack stores code and msg from the reply and decides at the closing xml tag.
 * On code "0" it may rewrite the friend's state through FriendAddSql for the constructor's uid and
 * fid, then picks the return value from the runtime type of the activity passed in. On any other
 * code it shows msg as a toast and keeps reading to the end of the document. The caller gets "1",
 * "2" or "3" on success and null otherwise.
 */
package com.id10000.httpCallback;

import android.app.Activity;
import android.widget.Toast;

import com.id10000.db.sqlvalue.FriendAddSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.NoticeFriendApprovalActivity;
import com.id10000.ui.findfriend.FaceAddFriendActivity;

import org.xmlpull.v1.XmlPullParser;

public class SendVerifyNotifyResp {
    private String code;
    private String msg;

    private FinalDb db;
    private String uid;
    /**
     * Compared against "102" and "103" to decide which friend state, if any, is written.
     */
    private String attc_type;
    private String fid;
    private String cause;
    private Activity activity;

    public SendVerifyNotifyResp(String uid, String fid, String attc_type, String cause, FinalDb db, Activity activity) {
        this.db = db;
        this.uid = uid;
        this.fid = fid;
        this.cause = cause;
        this.attc_type = attc_type;
        this.activity = activity;
    }

    /**
     * On code "0" this returns "1" for NoticeFriendApprovalActivity and "3" for
     * FaceAddFriendActivity. Any other activity, including null, gets "2". It returns null on any
     * other code, on a reply without a closing xml tag, or after an exception.
     */
    public String httpCallBack(XmlPullParser parser) {
        try {
            while (parser != null
                    && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = parser.getName();
                switch (parser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        if ("code".equals(tempName)) {
                            this.setCode(parser.nextText());
                        }
                        if ("msg".equals(tempName)) {
                            this.setMsg(parser.nextText());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("xml".equals(tempName)) {
                            // The code must equal "0" exactly, with no trimming, so " 0" counts as
                            // failure here.
                            if (StringUtils.isNotEmpty(getCode())
                                    && "0".equals(getCode())) {
                                // The "103" write to state "2" happens for every activity type and
                                // comes before the activity check.
                                if ("103".equals(attc_type)) {
                                    try {
                                        SqlInfo sqlInfo = new SqlInfo();
                                        // A failed write is only printed and does not change the
                                        // returned code.
                                        sqlInfo.setSql(FriendAddSql.getInstance().updateFriendState(uid, fid, "2", cause));
                                        this.db.exeSqlInfo(sqlInfo);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (activity instanceof NoticeFriendApprovalActivity) {
                                    // The "102" write to state "1" happens only for the two
                                    // activity types checked here. For any other activity the
                                    // success path writes nothing for "102".
                                    if ("102".equals(attc_type)) {
                                        try {
                                            SqlInfo sqlInfo = new SqlInfo();
                                            sqlInfo.setSql(FriendAddSql.getInstance().updateFriendState(uid, fid, "1", cause));
                                            this.db.exeSqlInfo(sqlInfo);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    return "1";
                                } else if (activity instanceof FaceAddFriendActivity) {
                                    if ("102".equals(attc_type)) {
                                        try {
                                            SqlInfo sqlInfo = new SqlInfo();
                                            sqlInfo.setSql(FriendAddSql.getInstance().updateFriendState(uid, fid, "1", cause));
                                            this.db.exeSqlInfo(sqlInfo);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return "3";
                                } else {
                                    return "2";
                                }
                            } else {
                                // There is no return here: the loop carries on to END_DOCUMENT and
                                // the method falls through to null.
                                if (StringUtils.isNotEmpty(getMsg())) {
                                    UIUtil.toastByText(getMsg(), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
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
