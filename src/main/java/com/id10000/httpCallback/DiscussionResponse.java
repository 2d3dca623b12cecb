/*
 * Parses the full list of discussion groups for uid and syncs the local friend and message-view
 * tables. Each "element" becomes a FriendEntity of type "4", and every group id is also appended,
 * quoted, to fids. At the closing "xml" tag, a success code with a non-empty list triggers one
 * transaction that deletes the stored friend and message-view rows for those ids. The same
 * transaction re-saves groups not flagged as deleted and restores their conversation rows with
 * refreshed name, head and hdurl. The reply's time is then stored in preferences. The loop does
 * not break at "xml" and runs until the end of the document.
 */
package com.id10000.httpCallback;

import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.CharacterParser;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 讨论组，响应结果
 * 
 */
public class DiscussionResponse implements HttpConnectionCallback {
    private String uid;
    private FinalDb db;
    private String code;
    private String msg;
    private String time;
    /**
     * Groups parsed from the reply, in document order.
     */
    private List<FriendEntity> flist = new ArrayList<FriendEntity>();
    /**
     * Lock object owned by this instance, so only calls on the same instance are serialized by the
     * synchronized block.
     */
    private Object object = new Object();
    /**
     * Quoted, comma-separated group ids used in the IN clauses of both deletes.
     */
    private StringBuffer fids = new StringBuffer();
    /**
     * Counts ids seen so far; zero means the next id needs no leading comma.
     */
    private int uCount = 0;
    public DiscussionResponse(String uid,FinalDb db) {
        this.uid = uid;
        this.db = db;
    }

    @Override
    public void httpCallBack(XmlPullParser parser) {
        FriendEntity fEntity = null;
        try {
            while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tempName = parser.getName();
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if ("code".equals(tempName)) {
                        setCode(parser.nextText());
                    } else if ("time".equals(tempName)) {
                        setTime(parser.nextText());
                    }
                    if ("msg".equals(tempName)) {
                        setMsg(parser.nextText());
                    }
                    if ("element".equals(tempName)) {
                        if (fEntity == null) {
                            fEntity = new FriendEntity();
                            fEntity.setUid(uid);
                            fEntity.setHeader("_discussion");
                            fEntity.setIsonline(1);
                            fEntity.setShownotice("false");
                            fEntity.setType("4");
                        }
                    }
                    // For example, ids 7 and 9 build fids as '7','9'.
                    if ("id".equals(tempName)) {
                        fEntity.setFid(parser.nextText());
                        if(uCount==0){
                        	fids.append(quoteSql(fEntity.getFid()));
                        }else{
                        	fids.append(",").append(quoteSql(fEntity.getFid()));
                        }
                        uCount++;
                    }
                    if ("topic".equals(tempName)) {
                        fEntity.setMarkname(parser.nextText());
                    }
                    if ("uid".equals(tempName)) {
                        fEntity.setCreateduid(parser.nextText());
                    }
                    if ("size".equals(tempName)) {
                        fEntity.setSign(parser.nextText());
                    }
                    // An empty value is stored as "0"; is_invite below follows the same rule.
                    if ("read_record_type".equals(tempName)) {
                        String read_record_type = parser.nextText();
                        if (StringUtils.isNotEmpty(read_record_type)) {
                            fEntity.setRead_record_type(read_record_type);
                        } else {
                            fEntity.setRead_record_type("0");
                        }
                    }
                    if ("is_invite".equals(tempName)) {
                        String is_invite = parser.nextText();
                        if (StringUtils.isNotEmpty(is_invite)) {
                            fEntity.setIs_invite(is_invite);
                        } else {
                            fEntity.setIs_invite("0");
                        }
                    }
                    // Empty text becomes 0; non-numeric text throws and ends the whole parse
                    // without syncing.
                    if ("send_type".equals(tempName)) {
                        String send_type = parser.nextText();
                        if (StringUtils.isNotEmpty(send_type)) {
                            fEntity.setSend_type(Integer.parseInt(send_type));
                        } else {
                            fEntity.setSend_type(0);
                        }
                    }
                    if ("hdurl".equals(tempName)) {
                        String hdurl = parser.nextText();
                        if (StringUtils.isNotEmpty(hdurl)) {
                            fEntity.setHdurl(hdurl);
                        }
                    }
                    // Empty text leaves the delete flag as the entity had it; the same holds for
                    // delete_user.
                    if ("delete".equals(tempName)) {
                        String delete = parser.nextText();
                        if (StringUtils.isNotEmpty(delete)) {
                            fEntity.setDelete(Integer.parseInt(delete));
                        }
                    }
                    if ("delete_user".equals(tempName)) {
                        String delete_user = parser.nextText();
                        if (StringUtils.isNotEmpty(delete_user)) {
                            fEntity.setDelete_user(Integer.parseInt(delete_user));
                        }
                    }

                }
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    // Closing the element hands the group to flist and resets fEntity for the next
                    // one.
                    if ("element".equals(tempName)) {
                        if (fEntity != null) {
                            flist.add(fEntity);
                            fEntity = null;
                        }
                    }
                    // There is no break here, so the parser keeps reading until END_DOCUMENT after
                    // the sync.
                    if ("xml".equals(tempName)) {
                        synchronized (object) {
                            try {
                                if (StringUtils.isNotEmpty(code) && "0".equals(code)
                                        && flist.size() > 0) {
                                    // Snapshot of the conversation rows taken before the delete,
                                    // so matching rows can be written back afterwards.
                                    List<MsgViewEntity> mvlist = db.findAllByWhere(
                                            MsgViewEntity.class, "uid='"
                                                    + uid + "' and type='4'");
                                    try {
                                        db.beginTransaction();
                                        // Removes the stored rows for every listed id, including
                                        // ones the server flags as deleted.
                                        db.deleteByWhere(FriendEntity.class, "uid = '"
                                                + uid + "' and fid in ("
                                                + fids.toString() + ") and type='4'");
                                        db.deleteByWhere(MsgViewEntity.class, "uid='"
                                                + uid + "'"
                                                + " and fid in (" + fids.toString() + ") and type='4'");
                                        Iterator<FriendEntity> it = flist.iterator();
                                        while (it.hasNext()) {
                                            FriendEntity entity = it.next();
                                            // Groups with delete or delete_user set to 1 are not
                                            // re-saved, so the earlier delete removes them and
                                            // their conversation row locally.
                                            if (entity.getDelete() != 1
                                                    && entity.getDelete_user() != 1) {
                                                // Sets the pinyin sort fields from the group's
                                                // display name before saving.
                                                CharacterParser.getInstance().setPinyin(entity,
                                                        StringUtils.getUsername(entity));
                                                db.save(entity);
                                                if(mvlist!=null&&mvlist.size()>0){
                                                	Iterator<MsgViewEntity> mvit = mvlist.iterator();
                                                    while (mvit.hasNext()) {
                                                        MsgViewEntity mv = mvit.next();
                                                        // Each snapshot row is re-saved at most once: it is
                                                        // removed from mvlist after its first match, and the
                                                        // inner loop stops there.
                                                        if (entity.getFid().equals(mv.getFid())) {
                                                            mv.setName(entity.getMarkname());
                                                            mv.setHead("_discussion");
                                                            mv.setIsonline(1);
                                                            mv.setHdurl(entity.getHdurl());
                                                            db.save(mv);
                                                            mvit.remove();
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        db.setTransactionSuccessful();
                                        // The reply time is stored under "getDiscusstion2" plus
                                        // uid only when no exception occurred before this point.
                                        StringUtils.setPrefsString("getDiscusstion2" + uid, time);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        db.endTransaction();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Wraps a value in single quotes and doubles inner quotes; null becomes 'null'.
     */
    private static String quoteSql(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

}
