/*
 * Parses a company-colleague XML reply into FriendEntity records and, once the closing xml tag
 * arrives with code "0", merges them into the local friend and message-view tables. While reading,
 * httpCallBack builds friendEntityList and a comma-separated list of numeric fids in fids. The
 * merge step then works in this order: it snapshots the matching friend rows and message views,
 * deletes those friend rows, saves updated or new rows, deletes views of users flagged as deleted,
 * and refreshes the remaining views. It also fills the application-wide online map, and stores the
 * reply time in preferences only after the transaction is marked successful.
 */
package com.id10000.httpCallback;

import com.id10000.PhoneApplication;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.UserSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;
import com.id10000.ui.friendlist.entity.FriendIsonlineEntity;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取公司同事信息
 */
public class CompanyUsersResp implements HttpConnectionCallback {
    /**
     * Read by getCode during parsing to choose which fields of each element are read, so the code
     * tag must come before the element records.
     */
    private String code;//返回码
    private String msg;//返回信息
    private String uid;
    /**
     * Lock for the merge step; being per instance, it only serializes merges that run on this same
     * object.
     */
    private Object object = new Object();
    /**
     * Records collected at each closing element tag; emptied after a merge.
     */
    private ArrayList<FriendEntity> friendEntityList;
    /**
     * Numeric fids joined by commas, e.g. "101" then "101,205", placed directly in the SQL in(...)
     * clauses of the merge.
     */
    private StringBuffer fids = new StringBuffer();
    /**
     * Counts ids already appended so the first one gets no leading comma; reset and reused for the
     * deleted-user list during the merge.
     */
    private int uCount = 0;
    /**
     * Raw time text from the reply, written to preferences under "getCompanyUsers2" plus uid once
     * the merge succeeds.
     */
    private String time = "";
    private FinalDb db;

    /**
     * uid is the owning user; it becomes the uid of every parsed entity and the key of every
     * query.
     */
    public CompanyUsersResp(String uid, FinalDb db) {
        this.uid = uid;
        this.db = db;
        friendEntityList = new ArrayList<FriendEntity>();
    }

    @Override
    public void httpCallBack(XmlPullParser parser) {
        // Each pass reads the current tag name, handles a start tag, then an end tag, then
        // advances; nextText leaves the parser on the matching END_TAG, so the end-tag check in
        // the same pass sees that element's name.
        try {
            // The record being filled; null between element tags.
            FriendEntity friendEntity = null;
            while (parser != null
                    && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG) {// 开始标签
                    if ("code".equals(tempName)) {
                        setCode(parser.nextText());
                    }
                    if ("msg".equals(tempName)) {
                        setMsg(parser.nextText());
                    }
                    if ("time".equals(tempName)) {
                        time = parser.nextText();
                    }
                    // 新建对象
                    if ("element".equals(tempName)) {
                        // A record is only created when none is open, so a repeated element start
                        // does not drop fields already read.
                        if (friendEntity == null) {
                            friendEntity = new FriendEntity();
                            friendEntity.setUid(uid);
                        }
                    } else if ("3".equals(getCode())) {
                        if ("uid".equals(tempName)) {
                            friendEntity.setFid(parser.nextText());
                        }
                        if ("branchid".equals(tempName)) {
                            String strGid = parser.nextText();
                            // A non-numeric branchid leaves the entity's default branch id.
                            if (StringUtils.isNumeric(strGid))
                                friendEntity.setBranchid(Long.parseLong(strGid));
                        }
                        if ("isonline".equals(tempName)) {
                            // A non-numeric isonline throws NumberFormatException, which ends the
                            // whole parse at the outer catch.
                            friendEntity.setIsonline(Integer.parseInt(parser.nextText()));
                        }
                        if ("platform".equals(tempName)) {
                            friendEntity.setPlatform(parser.nextText());
                        }
                    } else if ("0".equals(getCode())) {
                        if ("uid".equals(tempName)) {
                            friendEntity.setFid(parser.nextText());
                            // Only numeric fids are added to fids, keeping the in(...) lists
                            // numeric; a non-numeric uid still produces a record, but the merge
                            // skips it.
                            if (StringUtils.isNumeric(friendEntity.getFid())) {
                                if (uCount == 0) {
                                    fids.append(friendEntity.getFid());
                                } else {
                                    fids.append(",").append(friendEntity.getFid());
                                }
                                uCount++;
                            }
                        } else if ("coid".equals(tempName)) {// 联系人公司id
                            String strCoid = parser.nextText();
                            if (StringUtils.isNumeric(strCoid))
                                friendEntity.setCoid(Long.parseLong(strCoid));
                        } else if ("tel".equals(tempName)) {// 联系人电话
                            friendEntity.setTel(parser.nextText());
                        } else if ("branchid".equals(tempName)) {// 分组id
                            String strGid = parser.nextText();
                            if (StringUtils.isNumeric(strGid))
                                friendEntity.setBranchid(Long.parseLong(strGid));
                        } else if ("nickname".equals(tempName)) {// 联系人称呼
                            friendEntity.setNickname(parser.nextText());
                        } else if ("markname".equals(tempName)) {// 联系人备注姓名
                            friendEntity.setMarkname(parser.nextText());
                        } else if ("sign".equals(tempName)) {// 联系人签名
                            friendEntity.setSign(parser.nextText());
                        } else if ("header".equals(tempName)) {// 联系人头像
                            friendEntity.setHeader(parser.nextText());
                        } else if ("hdurl".equals(tempName)) {// 联系人头像 原图
                            friendEntity.setHdurl(parser.nextText());
                        } else if ("isonline".equals(tempName)) {// 是否在线
                            friendEntity.setIsonline(Integer.parseInt(parser.nextText()));
                        } else if ("platform".equals(tempName)) {// 来自平台
                            friendEntity.setPlatform(parser.nextText());
                        } else if ("admin".equals(tempName)) {//是否是管理员
                            String admin = parser.nextText();
                            if (StringUtils.isNumeric(admin))
                                friendEntity.setAdmin(Integer.parseInt(admin));
                        } else if ("growth_cnt".equals(tempName)) {
                            String growth_cnt = parser.nextText();
                            if (StringUtils.isNumeric(growth_cnt))
                                friendEntity.setGrowth_cnt(Integer.parseInt(growth_cnt));
                        } else if ("gender".equals(tempName)) {//性别
                            friendEntity.setGender(parser.nextText());
                        } else if ("delete_user".equals(tempName)) {//是否删除的用户
                            String delete_user = parser.nextText();
                            if (StringUtils.isNumeric(delete_user))
                                friendEntity.setDelete_user(Integer.parseInt(delete_user));
                        }
                    }
                }
                // 关闭该标签
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    // Closing element tag: the open record joins the list and the slot is cleared
                    // for the next one.
                    if ("element".equals(tempName)) {
                        if (friendEntity != null) {
                            friendEntityList.add(friendEntity);
                            friendEntity = null;
                        }
                    }
                    // The closing xml tag starts the merge with everything parsed so far.
                    if ("xml".equals(tempName)) {
                        synchronized (object) {
                            try {
                                UserEntity uEntity = null;
                                // The current user's row, if any, is used later only for the
                                // online state of the user's own message view.
                                List<UserEntity> ulist = db.findAllByWhere(UserEntity.class, "uid='" + uid + "'");
                                if (ulist != null && ulist.size() > 0)
                                    uEntity = ulist.get(0);
                                // The merge needs code "0", at least one numeric fid and at least
                                // one parsed record.
                                if (StringUtils.isNotEmpty(code) && "0".equals(code) && StringUtils.isNotEmpty(fids.toString())
                                        && friendEntityList != null && friendEntityList.size() > 0) {
                                    // mcoid and mbranchid take the user's own company and branch
                                    // if the list contains uid; otherwise noCompany stays true and
                                    // the user row is left alone.
                                    long mcoid = 0, mbranchid = 0;
                                    boolean noCompany = true;
                                    try {
                                        db.beginTransaction();
                                        // Snapshot of the existing rows for these fids, taken
                                        // before the delete below so they can be edited and saved
                                        // back.
                                        List<FriendEntity> friends = db.findAllByWhere(FriendEntity.class, "uid = '" + uid
                                                + "' and type in ('1','2','3','5') and fid in(" + fids.toString() + ")");
                                        // All message views of types 1, 2, 3 and 5 are loaded
                                        // before any change, then matched against the snapshot.
                                        List<MsgViewEntity> mvlist = db.findAllByWhere(MsgViewEntity.class,
                                                "uid = '" + uid + "' and type in ('1','2','3','5')");
                                        // Matching rows are removed; each one only returns if the
                                        // loop below saves it again.
                                        db.deleteByWhere(FriendEntity.class, "uid='" + uid + "' and type in ('1','2','3','5') and fid in("
                                                + fids.toString() + ")");
                                        // Collects the fids of deleted users that had a stored
                                        // row; used to remove their message views.
                                        StringBuffer sb = new StringBuffer();
                                        // Reset so uCount again controls the leading comma, now
                                        // for sb.
                                        uCount = 0;
                                        for (FriendEntity t : friendEntityList) {
                                            FriendIsonlineEntity friendIsonlineEntity;
                                            // Records with a non-numeric fid are skipped entirely,
                                            // matching the fids filter.
                                            if (StringUtils.isNumeric(t.getFid())) {
                                                friendIsonlineEntity = new FriendIsonlineEntity();
                                                friendIsonlineEntity.setFid(t.getFid());
                                                friendIsonlineEntity.setIsonline(t.getIsonline());
                                                friendIsonlineEntity.setPlatform(t.getPlatform());
                                                // The online map is refreshed for every numeric fid,
                                                // including users flagged as deleted.
                                                PhoneApplication.getInstance().getFriendIsonlineMap().put(t.getFid(), friendIsonlineEntity);
                                                // The user's own entry supplies the company and
                                                // branch applied to the user row after the
                                                // transaction.
                                                if (t.getFid().equals(uid)) {
                                                    mcoid = t.getCoid();
                                                    mbranchid = t.getBranchid();
                                                    noCompany = false;
                                                }
                                                boolean hasThisF = false;
                                                //数据库是否存在
                                                if (friends != null && friends.size() > 0) {
                                                    for (FriendEntity friend : friends) {
                                                        if (t.getFid().equals(friend.getFid())) {
                                                            //是否离职，type 1 普通好友，2 公司同事，3普通好友又能够看到公司同事，4黑名单，5群成员, 0其他
                                                            hasThisF = true;
                                                            // For a deleted user, a type 2 or 3 row is saved
                                                            // back as type 2 with its old fields; any other type
                                                            // is not saved, so the delete at the start of the
                                                            // merge removes it for good. Example: a stored type
                                                            // 5 row with delete_user 1 disappears.
                                                            if (t.getDelete_user() == 1) {
                                                                if (uCount == 0)
                                                                    sb.append(t.getFid());
                                                                else
                                                                    sb.append(",").append(t.getFid());

                                                                //type 1 普通好友，2 公司同事，3普通好友又能够看到公司同事，4黑名单，5群成员
                                                                if ("2".equals(friend.getType()) || "3".equals(friend.getType())) {
                                                                    friend.setType("2");
                                                                    db.save(friend);
                                                                }
                                                                uCount++;
                                                            } else {
                                                                //type 1 普通好友，2 公司同事，3普通好友又能够看到公司同事，4黑名单，5群成员
                                                                if ("2".equals(friend.getType()) || "3".equals(friend.getType())) {
                                                                    friend.setType("3");
                                                                } else {
                                                                    friend.setType("1");
                                                                    friend.setGid("0");
                                                                }
                                                                friend.setCoid(t.getCoid());
                                                                friend.setBranchid(t.getBranchid());
                                                                friend.setNickname(t.getNickname());
                                                                friend.setMarkname(t.getMarkname());
                                                                friend.setSign(t.getSign());
                                                                friend.setHeader(t.getHeader());
                                                                friend.setHdurl(t.getHdurl());
                                                                friend.setIsonline(t.getIsonline());
                                                                friend.setPlatform(t.getPlatform());
                                                                friend.setAdmin(t.getAdmin());
                                                                friend.setGrowth_cnt(t.getGrowth_cnt());
                                                                friend.setGender(t.getGender());
                                                                // Runs after the name fields are copied, so it works
                                                                // on the new nickname and markname.
                                                                StringUtils.setPinyin(friend);
                                                                db.save(friend);
                                                            }
                                                            // Only the first stored row with this fid is
                                                            // handled.
                                                            break;
                                                        }
                                                    }
                                                }
                                                //不存在，且需要的时候做添加
                                                if (!hasThisF && t.getDelete_user() != 1) {
                                                    //type 1 普通好友，2 公司同事，3普通好友又能够看到公司同事，4黑名单，5群成员
                                                    t.setType("1");
                                                    // A colleague with no stored row is saved as type 1,
                                                    // the type set on the line above; a deleted user
                                                    // with no stored row is not stored.
                                                    StringUtils.setPinyin(t);
                                                    db.save(t);
                                                }
                                            }

                                        }
                                        // Removes the message views of deleted users collected in
                                        // sb.
                                        db.deleteByWhere(MsgViewEntity.class,
                                                "uid='" + uid + "'  and type in('1','2','3','5') and fid in ("
                                                        + sb.toString() + ")");

                                        // Loops over the snapshot rows, which the loop above
                                        // edited in place, so views take the new type, name,
                                        // avatar and online state; views of newly added colleagues
                                        // are not touched here.
                                        for (FriendEntity friend : friends) {
                                            if (mvlist != null && mvlist.size() > 0) {
                                                for (MsgViewEntity mv : mvlist) {
                                                    if (mv.getFid().equals(
                                                            friend.getFid())) {
                                                        // A view whose fid equals its own uid is the user's
                                                        // own conversation; only its online state is set,
                                                        // from the user row's mst.
                                                        if (!mv.getUid().equals(mv.getFid())) {
                                                            mv.setType(friend.getType());
                                                            mv.setName(StringUtils.getUsername(friend));
                                                            mv.setHdurl(friend.getHdurl());
                                                            mv.setHead(friend.getHeader());
                                                            mv.setIsonline(friend.getIsonline());
                                                        } else {
                                                            mv.setIsonline(uEntity.getMst());
                                                        }
                                                        db.update(mv);
                                                        // Only the first view with this fid is updated.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // Empties the snapshots and the parsed records; fids is
                                        // not reset.
                                        friends.clear();
                                        mvlist.clear();
                                        friendEntityList.clear();
                                        // Marked successful only after every step above; the
                                        // preference write after it is reached only without an
                                        // exception.
                                        db.setTransactionSuccessful();
                                        StringUtils.setPrefsString("getCompanyUsers2" + uid, time);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Ends the transaction on both success and failure.
                                        db.endTransaction();
                                    }
                                    // Runs after the transaction ends, whether or not it
                                    // succeeded, whenever the list contained the user's own uid.
                                    if (!noCompany) {
                                        SqlInfo sqlInfo = new SqlInfo();
                                        sqlInfo.setSql(UserSql.getInstance().updateCoid(uid, mcoid, mbranchid));
                                        db.exeSqlInfo(sqlInfo);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Advances to the next event; reaching END_DOCUMENT ends the loop.
                parser.next();
            }
        } catch (Exception e) {
            // Any exception stops parsing; fields already set keep their values.
            e.printStackTrace();
        }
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
