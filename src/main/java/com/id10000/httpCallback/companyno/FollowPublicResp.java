/*
 * Handles the reply to following or unfollowing a public account identified by coid. When the
 * reply's code is "0" it rewrites the current user's comma-separated minepublic list in the
 * database to add or drop that coid, removes the account's recent-chat rows (type 20) on unfollow,
 * and returns true. Code "3005" shows a duplicate-follow toast; that and every other outcome
 * return false.
 */
package com.id10000.httpCallback.companyno;

import android.widget.Toast;

import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.UserSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FollowPublicResp {

    // 状态码
    private String code;

    // 消息
    private String msg;

    private int state; // 0: 取消关注 1：关注

    private long coid; // 公众号coid

    private FinalDb db;

    public FollowPublicResp(int state, long coid, FinalDb db) {
        this.state = state;
        this.coid = coid;
        this.db = db;
    }

    public boolean httpCallBack(XmlPullParser p) {

        try {
            while (p != null && p.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = p.getName();
                if (p.getEventType() == XmlPullParser.START_TAG) {
                    if ("code".equals(tempName)) {
                        setCode(p.nextText());
                    }
                    if ("msg".equals(tempName)) {
                        setMsg(p.nextText());
                    }
                }
                if (p.getEventType() == XmlPullParser.END_TAG && "xml".equals(tempName)) {
                    // Database errors in the block below are printed and swallowed, so true is
                    // returned once the server says "0" even if the local list was not updated.
                    if (StringUtils.isNotEmpty(getCode()) && "0".equals(getCode())) {
                        try {
                            StringBuffer sb = new StringBuffer();
                            String minepublic = "";
                            // Only the first matching user row supplies minepublic; with no row it
                            // stays empty and the rebuilt list holds just coid on follow, or
                            // nothing on unfollow.
                            List<UserEntity> ulist = db.findAllByWhere(UserEntity.class, "uid=\'" + StringUtils.getUid() + "\'");
                            if (ulist != null && ulist.size() > 0) {
                                UserEntity u = ulist.get(0);
                                minepublic = u.getMinepublic();
                            }

                            boolean hasAdd = false; // 是否已经添加了
                            if (StringUtils.isNotEmpty(minepublic)) {
                                // Example: minepublic "5,7,9" and coid 7 becomes "5,9" when state
                                // is 0 and stays "5,7,9" when state is 1; with coid 3 and state 1
                                // it becomes "5,7,9,3". Entries failing isNumeric are dropped from
                                // the rewritten list.
                                String[] ss = minepublic.split(",");
                                for (int i = 0; i < ss.length; i++) {
                                    if (StringUtils.isNumeric(ss[i])) {
                                        if (coid == Long.parseLong(ss[i])) {
                                            if (state == 1) {
                                                hasAdd = true;
                                                sb.append(Long.parseLong(ss[i])).append(",");
                                            }
                                        } else {
                                            sb.append(Long.parseLong(ss[i])).append(",");
                                        }
                                    }
                                }
                            }
                            if (state == 1 && !hasAdd) {
                                sb.append(coid).append(",");
                            }
                            // Every appended id ends with a comma, so the last character is
                            // removed; an empty buffer is left as is and stored as an empty list.
                            if (sb.length() > 0) {
                                sb.delete(sb.length() - 1, sb.length());
                            }
                            SqlInfo sqlInfo = new SqlInfo();
                            sqlInfo.setSql(UserSql.getInstance().updateMinepublic(StringUtils.getUid(), sb.toString()));
                            db.exeSqlInfo(sqlInfo);

                            if (state == 0) {
                                // Only on unfollow are the account's chat-list rows for this user
                                // removed; following leaves them untouched.
                                db.deleteByWhere(MsgViewEntity.class, "uid=\'" + StringUtils.getUid() + "\' and fid=\'" + coid + "\' and type=\'20\'");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else if (StringUtils.isNotEmpty(getCode()) && "3005".equals(getCode())) { // 不能重复关注
                        UIUtil.toastByText("不能重复关注", Toast.LENGTH_SHORT);
                    }
                }
                p.next();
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
