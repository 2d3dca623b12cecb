/*
 * Syncs the user's followed public accounts from a server list. Each element in the XML reply
 * becomes a CompanyEntity; at the closing xml tag with code "0" the coids are joined into the
 * user's minepublic value, then inside one transaction each account is updated or inserted in the
 * company table, in the contact list as a type 20 friend, and in matching recent-chat rows. A
 * refresh broadcast follows and true is returned; other codes, a null parser or an exception in
 * parsing give false.
 */
package com.id10000.httpCallback.companyno;

import android.content.Intent;

import com.id10000.PhoneApplication;
import com.id10000.db.entity.CompanyEntity;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.sqlvalue.UserSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class MinePublicResp {

    // 状态码
    private String code;

    // 消息
    private String msg;

    /**
     * Database shared by the minepublic update, the three lookups and the transaction writes.
     */
    private FinalDb db;

    public MinePublicResp(FinalDb db) {
        this.db = db;
    }

    /**
     * Returns true on code "0" after the sync and broadcast. If the sync throws, the error is
     * printed, the transaction is ended without being marked successful and false is returned.
     */
    public boolean httpCallBack(XmlPullParser p) {
        // Accounts completed so far, in reply order; entity is the one currently being filled
        // between an element start and end tag.
        List<CompanyEntity> clist = new ArrayList<CompanyEntity>();
        CompanyEntity entity = null;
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
                    if ("element".equals(tempName)) {
                        // Created only at an element start; coid, logo, menu, coname and cosign
                        // tags are expected inside an element, since outside one entity is null
                        // and the resulting exception ends the parse with false.
                        if (entity == null) {
                            entity = new CompanyEntity();
                        }
                    }
                    if ("coid".equals(tempName)) {
                        String coid = p.nextText();
                        // Non-numeric coid text is ignored and the entity keeps whatever coid it
                        // was created with.
                        if (StringUtils.isNumeric(coid)) {
                            entity.setCoid(Long.parseLong(coid));
                        }
                    }
                    if ("logo".equals(tempName)) {
                        entity.setLogo(p.nextText());
                    }
                    if ("menu".equals(tempName)) {
                        entity.setMenu(p.nextText());
                    }
                    if ("coname".equals(tempName)) {
                        entity.setConame(p.nextText());
                    }
                    if ("cosign".equals(tempName)) {
                        entity.setCosign(p.nextText());
                    }
                }
                if (p.getEventType() == XmlPullParser.END_TAG) {
                    if ("element".equals(tempName)) {
                        if (entity != null) {
                            // Adding on the element end tag and clearing entity lets the next
                            // element start a fresh object.
                            clist.add(entity);
                            entity = null;
                        }
                    }
                    if ("xml".equals(tempName)) {
                        if (StringUtils.isNotEmpty(getCode()) && "0".equals(getCode())) {
                            try {
                                StringBuffer sb = new StringBuffer();
                                StringBuffer sb2 = new StringBuffer();
                                // Example: coids 4 and 9 give sb "4,9" for the numeric company
                                // query and minepublic, and sb2 "'4','9'" for the fid columns,
                                // which are compared as quoted text. An empty list leaves both
                                // strings empty.
                                for (int i = 0; i < clist.size(); i++) {
                                    CompanyEntity cEntity = clist.get(i);
                                    if (i == clist.size() - 1) {
                                        // The last coid is appended without a trailing comma,
                                        // giving a clean list without a trim step.
                                        sb.append(cEntity.getCoid());

                                        sb2.append("\'").append(cEntity.getCoid()).append("\'");
                                    } else {
                                        sb.append(cEntity.getCoid()).append(",");

                                        sb2.append("\'").append(cEntity.getCoid()).append("\'").append(",");
                                    }
                                }

                                SqlInfo sqlInfo = new SqlInfo();
                                sqlInfo.setSql(UserSql.getInstance().updateMinepublic(StringUtils.getUid(), sb.toString()));
                                // This write and the three lookups below run before
                                // beginTransaction, so they are not inside it.
                                db.exeSqlInfo(sqlInfo);

                                // 先从公众号表里查询出当前用户的所有的公众号
                                List<CompanyEntity> ll = db.findAllByWhere(CompanyEntity.class, "coid in (" + sb.toString() + ")");
                                // 通讯录
                                List<FriendEntity> ll2 = db.findAllByWhere(FriendEntity.class, "uid=\'" + StringUtils.getUid() + "\' and fid in (" + sb2.toString() + ") and type=\'20\'");
                                // Chat rows are fetched for the same uid, type and quoted fid list
                                // as the contacts above, before any writes in the transaction.
                                List<MsgViewEntity> ll3 = db.findAllByWhere(MsgViewEntity.class, "uid=\'" + StringUtils.getUid() + "\' and fid in ("
                                        + sb2.toString() + ") and type=\'20\'");

                                // endTransaction in the finally block runs on both paths;
                                // setTransactionSuccessful is called only when every write below
                                // finished without throwing.
                                db.beginTransaction();
                                if (clist.size() > 0) {
                                    for (CompanyEntity cc : clist) {
                                        boolean find = false;

                                        // 更新公众号表
                                        if (ll != null && ll.size() > 0) {
                                            for (CompanyEntity cc2 : ll) {
                                                // Companies are matched by coid; the first stored
                                                // match is updated with the reply's four display
                                                // fields and the search stops, otherwise cc itself
                                                // is saved as a new row.
                                                if (cc.getCoid() == cc2.getCoid()) {
                                                    find = true;
                                                    cc2.setLogo(cc.getLogo());
                                                    cc2.setMenu(cc.getMenu());
                                                    cc2.setConame(cc.getConame());
                                                    cc2.setCosign(cc.getCosign());
                                                    db.update(cc2);
                                                    break;
                                                }
                                            }
                                        }
                                        if (!find) {
                                            // Saving cc inserts the parsed object with only the
                                            // fields the reply supplied.
                                            db.save(cc);
                                        }

                                        // 更新通讯录
                                        boolean find2 = false;
                                        if (ll2 != null && ll2.size() > 0) {
                                            for (FriendEntity f : ll2) {
                                                // fid is kept as text, so only numeric ones are
                                                // compared; unlike the company loop this one does
                                                // not break, so every matching contact row gets the
                                                // new logo and name.
                                                if (StringUtils.isNumeric(f.getFid())) {
                                                    if (Long.parseLong(f.getFid()) == cc.getCoid()) {
                                                        find2 = true;
                                                        f.setHdurl(cc.getLogo());
                                                        f.setNickname(cc.getConame());
                                                        db.update(f);
                                                    }
                                                }
                                            }
                                        }
                                        // A coid with no contact row gets a new type 20 friend
                                        // entry for the current user, using the account logo as
                                        // hdurl and coname as nickname.
                                        if (!find2) {
                                            FriendEntity ff = new FriendEntity();
                                            ff.setUid(StringUtils.getUid());
                                            ff.setFid(cc.getCoid() + "");
                                            ff.setType("20");
                                            ff.setHdurl(cc.getLogo());
                                            ff.setNickname(cc.getConame());
                                            db.save(ff);
                                        }

                                        // 更新最近聊天
                                        if (ll3 != null && ll3.size() > 0) {
                                            // Recent-chat rows are only updated, never created: an
                                            // account without one stays out of that list.
                                            for (MsgViewEntity mv : ll3) {
                                                if (StringUtils.isNumeric(mv.getFid())) {
                                                    if (Long.parseLong(mv.getFid()) == cc.getCoid()) {
                                                        mv.setHdurl(cc.getLogo());
                                                        mv.setName(cc.getConame());
                                                        db.update(mv);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return false;
                            } finally {
                                db.endTransaction();
                            }

                            // Asks the center screen to refresh; sent only after the
                            // transaction was marked successful.
                            Intent i = new Intent();
                            i.setAction("com.id10000.ui.CenterActivity.CenterBroadcast");
                            i.putExtra("type", "1");
                            PhoneApplication.getInstance().sendBroadcast(i);

                            return true;
                        }
                    }
                }

                // After a non-"0" code at the xml end the loop continues here until END_DOCUMENT,
                // then falls through to false.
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
