/*
 * Handles the server reply to a sent customer message: it reads code, msg, time and msgid, and at
 * the closing xml tag finds the stored message with this uid, unique_id and the sent entity's
 * currenttime. It then marks that message as succeeded or failed, updates it, and broadcasts a
 * refresh intent. The constructor supplies the lookup keys and the sent entity.
 */
package com.id10000.httpCallback;

import android.content.Intent;

import com.id10000.PhoneApplication;
import com.id10000.db.entity.CustomerMsgEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.DateUtil;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CustomerMsgResp implements HttpConnectionCallback {
	private String code;
	private String msg;
	private int msgid;
	/**
	 * Server time with "000" appended, a millisecond string.
	 */
	private String time;
	/**
	 * Its currenttime is the lookup key, so it must equal the value the stored row still holds.
	 */
	private CustomerMsgEntity cMsgEntity;
	private FinalDb db;
	private String uid;
	private String unique_id;

	public CustomerMsgResp(String uid, String unique_id, FinalDb db,
			CustomerMsgEntity m) {
		this.db = db;
		this.cMsgEntity = m;
		this.uid = uid;
		this.unique_id = unique_id;
	}

	@Override
	public void httpCallBack(XmlPullParser parser) {
		try {
			while (parser != null
					&& parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				// 获取根节点名称
				String tempName = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {// 开始标签
					if ("code".equals(tempName)) {
						setCode(parser.nextText());
					}
					if ("msg".equals(tempName)) {
						setMsg(parser.nextText());
					}
					if ("time".equals(tempName)) {
						// Appending three zeros turns seconds into milliseconds, e.g. "1234"
						// becomes "1234000", used both as currenttime and for createtime.
						setTime(parser.nextText()+"000");
					}
					if ("msgid".equals(tempName)) {
						// A non-numeric msgid throws, which ends parsing at the catch with no
						// update and no broadcast.
						setMsgid(Integer.parseInt(parser.nextText()));
					}
				}
				// 关闭该标签
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					// 退出
					if ("xml".equals(tempName)) {
						List<CustomerMsgEntity> mlist = db
								.findAllByWhere(
										CustomerMsgEntity.class,
										" uid='" + uid + "' and unique_id='"
												+ unique_id + "' " +
												" and currenttime='"+cMsgEntity.getCurrenttime()+"'");
						if (mlist != null && mlist.size() > 0) {
							CustomerMsgEntity m = mlist.get(0);
							// Any code other than "0" after trimming marks failure; a missing code
							// takes the success branch, the same as "0".
							if (this.getCode() != null && !"0".equals(this.getCode().trim())) {
								m.setSuccess("false");
							} else {
								m.setCreatetime(DateUtil.longToString("yyyy-MM-dd HH:mm:ss", Long.valueOf(this.getTime())));
								// currenttime is replaced by the server time, so a later lookup
								// with the old local value no longer finds this row.
								m.setCurrenttime(this.getTime());
								m.setMsgid(this.getMsgid());
								m.setSuccess("true");
							}
							try {
								db.update(m);
							} catch (Exception e) {
								e.printStackTrace();
							}
							//调用客服消息界面刷新
							Intent intent = new Intent();
							// The refresh broadcast with type "10" goes out only when a row was
							// found, even if the update threw.
							intent.setAction("com.id10000.ui.customer.CustomerMsgActivity.CustomerMsgBroadReciever");
							intent.putExtra("type", "10");
							PhoneApplication.getInstance().sendBroadcast(intent);
						}
						
						// Stops at the first closing xml tag.
						return;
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

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}
}
