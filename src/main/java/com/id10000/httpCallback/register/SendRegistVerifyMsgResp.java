/*
 * Parses the XML reply to sending a registration verification message, keeping code and msg in
 * fields for the caller to read after httpCallBack reports whether code was "0".
 */
package com.id10000.httpCallback.register;

import org.xmlpull.v1.XmlPullParser;

/**
 * 发送注册验证消息的数据返回处理
 */
public class SendRegistVerifyMsgResp {
	private  String code;
	private  String msg ;
	public boolean httpCallBack(XmlPullParser parser) {
		try {
			while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName)) {
						setCode(parser.nextText());
					}
					if ("msg".equals(tempName)) {
						setMsg(parser.nextText());
					}
				}
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					if ("xml".equals(tempName)) {
						// A missing code stays null, and the null-safe equals turns that into
						// false rather than an exception.
						if ("0".equals(getCode())) {
							return true;
						} else {
							return false;
						}
					}
				}
				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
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
	
}
