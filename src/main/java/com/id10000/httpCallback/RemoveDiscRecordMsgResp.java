/*
 * Handles the reply to a discussion-record delete request by reading code and msg. At the closing
 * xml tag, when code is "0", it refreshes the roaming activity and shows a success toast;
 * otherwise it shows the server message. The type given to the constructor picks the refresh: 1
 * reloads the list, and any other value clears the shown records. It returns true only on success.
 */
package com.id10000.httpCallback;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.record.DiscussionRoamingActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 类描述：讨论组记录删除回调
 */
public class RemoveDiscRecordMsgResp {

    private String code;
    private String msg;
    private String uid;
    private int type;
    //记录列表
    private DiscussionRoamingActivity activity;

    public RemoveDiscRecordMsgResp(String uid, int type, DiscussionRoamingActivity activity) {
        this.uid = uid;
        this.activity = activity;
        this.type = type;
    }

    @SuppressWarnings("unused")
    public boolean httpCallBack(XmlPullParser xmlPullParser) {
        // Stays true; the success branch returns it, and every other exit returns false.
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
                            // Clears the records with an empty list, 0 and an empty JSON object.
                            activity.setList(new ArrayList<>(), 0, new JSONObject());
                        }
                        UIUtil.toastByText("删除成功", Toast.LENGTH_SHORT);
                        return flag;
                    } else {
                        // On failure the loop continues to the document end, and an empty or
                        // missing msg shows no toast.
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
