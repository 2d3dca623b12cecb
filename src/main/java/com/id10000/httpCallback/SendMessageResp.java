/*
 * Records the server's verdict on a sent chat message in local storage and tells the UI about it.
 * httpCallBack walks the pull-parser events and saves code, msg, time and msgid as each START_TAG
 * appears. It acts only when the closing xml tag arrives: it finds the stored row that matches uid
 * plus msgEntity's srcid, dstid and createtime, sets its status, saves it and broadcasts an update
 * carrying the row id. The four-argument constructor also supplies a SendMsgActivity, which gets
 * msgRead when it is still open. Every exception is caught and printed, so the caller gets no
 * error signal.
 */
package com.id10000.httpCallback;

import android.content.Intent;
import android.database.DatabaseUtils;

import com.id10000.PhoneApplication;
import com.id10000.db.entity.MsgEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;
import com.id10000.ui.SendMsgActivity;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the server reply to a sent chat message. On the closing xml tag it stamps the local copy
 * of that message with the server time and message id, or marks it failed on a nonzero code, then
 * tells the chat screen to refresh that row.
 */
public class SendMessageResp implements HttpConnectionCallback {

    /**
     * Raw reply code. Null, empty, or any value that trims to "0" counts as success below.
     */
    private String code;
    private String msg;
    /**
     * Server send time in milliseconds, built by appending three zeros to the seconds text in the
     * reply. It stays 0 if the reply has no time tag.
     */
    private long time;
    private int msgid;
    private FinalDb db;
    private MsgEntity msgEntity;
    private String mSuccess;

    private String uid;
    /**
     * Stays null with the three-argument constructor, so that path never calls msgRead.
     */
    private SendMsgActivity activity = null;

    public SendMessageResp(String uid, FinalDb db, MsgEntity msgEntity) {
        this.db = db;
        this.msgEntity = msgEntity;
        this.uid = uid;
    }

    public SendMessageResp(String uid, FinalDb db, MsgEntity msgEntity, SendMsgActivity activity) {
        this.db = db;
        this.msgEntity = msgEntity;
        this.uid = uid;
        this.activity = activity;
    }

    @Override
    public void httpCallBack(XmlPullParser parser) {
        try {
            while (parser != null
                    && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events, so the equals checks below simply
                // fail on them.
                String tempName = parser.getName();
                switch (parser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        if ("code".equals(tempName)) {
                            // nextText leaves the parser on this element's END_TAG, so the
                            // parser.next at the bottom of the loop moves past it.
                            this.setCode(parser.nextText());
                        }
                        if ("msg".equals(tempName)) {
                            this.setMsg(parser.nextText());
                        }
                        if ("time".equals(tempName)) {
                            // Appending "000" multiplies the seconds value by 1000 as text, e.g.
                            // "12" becomes 12000. A non-numeric value throws, the outer catch
                            // takes it and the rest of the reply is abandoned.
                            this.setTime(Long.parseLong(parser.nextText() + "000"));
                        }
                        if ("msgid".equals(tempName)) {
                            this.setMsgid(Integer.parseInt(parser.nextText()));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("xml".equals(tempName)) {
                            // The row is matched on the same four values the message was stored
                            // with. Each goes through sqlEscapeString so it enters the WHERE
                            // clause as a quoted literal, and only the first match is used.
                            List<MsgEntity> mlist = this.db.findAllByWhere(MsgEntity.class,
                                    " uid=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.uid))
                                            + " and srcid=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.msgEntity.getSrcid()))
                                            + " and dstid=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.msgEntity.getDstid()))
                                            + " and createtime=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.msgEntity.getCreatetime())));
                            if (mlist != null && mlist.size() > 0) {
                                MsgEntity m = mlist.get(0);
                                // Only a non-empty code that does not trim to "0" counts as
                                // failure: " 0 " and a missing code both pass, while "5" fails.
                                boolean failed = StringUtils.isNotEmpty(this.code) && !"0".equals(this.code.trim());
                                // On failure, createtime and msgid keep their stored values. On
                                // success, if the reply lacked time or msgid tags, their zero
                                // defaults are written.
                                if (!failed) {
                                    m.setCreatetime(this.getTime());
                                    m.setMsgid(this.getMsgid());
                                }
                                // A nonzero reply code marks the message "false". Otherwise a status
                                // set through setmSuccess before the reply arrives takes priority,
                                // and failing that the message is marked "true".
                                if (failed) {
                                    m.setSuccess("false");
                                } else if (StringUtils.isNotEmpty(this.mSuccess)) {
                                    m.setSuccess(mSuccess);
                                } else {
                                    m.setSuccess("true");
                                }
                                try {
                                    // A failed update is only printed. The broadcast below still
                                    // goes out, so the list reloads whatever the row now holds.
                                    this.db.update(m);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent();
                                intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
                                intent.putExtra("type", "update");//消息发送状态，进行修改
                                intent.putExtra("id", m.getId());//更新Activity当中列表
                                PhoneApplication.getInstance().sendBroadcast(intent);
                                if (activity != null && !activity.isFinishing()) {
                                    activity.msgRead();
                                }
                            }
                            // Reading stops at the closing xml tag whether or not a matching row
                            // was found.
                            return;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public String getmSuccess() {
        return mSuccess;
    }

    public void setmSuccess(String mSuccess) {
        this.mSuccess = mSuccess;
    }
}
