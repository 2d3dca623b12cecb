/*
 * Handles the reply to deleting a friend's roaming chat records by reading code and msg. At the
 * closing xml tag, code "0" makes it refresh the activity, broadcast a delete notice and show a
 * success toast; any other code shows the server message instead. With type 1 the activity list is
 * reloaded. With any other type the shown records are cleared and the local messages and
 * conversation rows for uid and fid are deleted from the database. It returns true only on
 * success.
 */
package com.id10000.httpCallback;

import android.content.Intent;
import android.widget.Toast;

import com.id10000.db.entity.MsgEntity;
import com.id10000.db.entity.MsgViewEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.record.FriendRoamingActivity;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 类描述：咨询删除回调
 */
public class RemoveRecordMsgResp {

    private String code;
    private String msg;
    private String uid;
    private String fid;
    private int type;
    //记录列表
    private FriendRoamingActivity activity;
    private FinalDb db;

    public RemoveRecordMsgResp(String uid, String fid, int type, FinalDb db, FriendRoamingActivity activity) {
        this.uid = uid;
        this.activity = activity;
        this.type = type;
        this.db = db;
        this.fid = fid;
    }

    @SuppressWarnings("unused")
    public boolean httpCallBack(XmlPullParser xmlPullParser) {
        // Stays true; only the success branch returns it.
        boolean flag = true;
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

                }

                if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && "xml".equals(tempName)) {
                    if (StringUtils.isNotEmpty(getCode()) && "0".equals(getCode())) {
                        //列表还是记录
                        if (type == 1) {
                            activity.updateList2();
                        } else {
                            activity.setList(new ArrayList<>(), 0);
                            // 删除与该好友的本地消息和会话记录
                            db.deleteByWhere(MsgEntity.class,
                                    "uid='" + uid + "' and ((dstid='" + uid + "' and srcid='" + fid + "') or (dstid='"
                                    + fid + "' and srcid='" + uid + "')) and code='203'");
                            // Removes the uid's conversation entries for fid whose type is 1, 2, 3
                            // or 5; entries of other types stay.
                            db.deleteByWhere(MsgViewEntity.class,
                                    "uid='" + uid + "' and fid='" + fid + "' and type in ('1','2','3','5')");
                        }
                        // Sent for both types, after the deletes above, with the extra type set to
                        // delete.
                        Intent intent = new Intent();
                        intent.setAction("com.id10000.ui.SendMsgActivity.SendMsgBroadReciever");
                        intent.putExtra("type", "delete");
                        activity.sendBroadcast(intent);
                        UIUtil.toastByText("删除成功", Toast.LENGTH_SHORT);
                        return flag;
                    } else {
                        // On failure the loop goes on to the document end and returns false, and
                        // an empty msg shows no toast.
                        if (StringUtils.isNotEmpty(getMsg())) {
                            UIUtil.toastByText(getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                }
                xmlPullParser.next();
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
        return this.code;

    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
