/*
 * Reads an XML response carrying a code and a state and, on success, writes that state as the
 * online status of the locally stored user matching the uid given to the constructor. httpCallBack
 * is the HttpConnectionCallback entry point: code, msg and state are kept in fields, and the
 * closing xml tag triggers the update and ends the call. Only the first user row found for the uid
 * is updated.
 */
package com.id10000.httpCallback;

import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 查询用户好友或者员工在线状态
 * 
 */
public class GetOnlineStatsResp implements HttpConnectionCallback {

	private FinalDb db;
	private String code;
	private String msg;

	/**
	 * Stays 0 when no state tag arrives, and 0 is then written on success.
	 */
	private int status;
	private String uid;

	public GetOnlineStatsResp(String uid, FinalDb db) {
		this.uid = uid;
		this.db = db;
	}

	@Override
	public void httpCallBack(XmlPullParser pullParser) {

		try {
			while (pullParser != null
					&& pullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = pullParser.getName();
				if (pullParser.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName))// 编码
					{
						setCode(pullParser.nextText());
					}
					if ("msg".equals(tempName)) {
						setMsg(pullParser.nextText());
					}
					if ("state".equals(tempName)) {
						// Non-numeric state text throws, and the outer catch ends parsing with no
						// update.
						setStatus(Integer.parseInt(pullParser.nextText()));
					}
				}
				if (pullParser.getEventType() == XmlPullParser.END_TAG) {
					if ("xml".equals(tempName)) {
						if (StringUtils.isNotEmpty(getCode())
								&& "0".equals(getCode())) {
														if(7!=status){//状态为7时不更新
															try {
																// 更新当前uid用户的在线状态
																List<UserEntity> list = db
																		.findAllByWhere(
																				UserEntity.class,
																				"uid = '"
																						+ uid + "'");
																// If no row matches the uid, nothing is updated.
																if (null != list
																		&& list.size() > 0) {
																	UserEntity userEntity = list.get(0);																
																	userEntity.setOnlinestatus(status);
																	db.update(userEntity);
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
						}
						// The call ends at the closing xml tag whether or not the update ran.
						return;
					}
				}
				pullParser.next();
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
