/*
 * Parses the XML reply to a service action, storing code and msg and reporting success as a
 * boolean; msg is kept either way for the caller to read.
 */
package com.id10000.httpCallback.service;

import org.xmlpull.v1.XmlPullParser;

/**
 * 服务操作回调处理
 *
 */
public class ServiceActionResponse {
	private String code;
	private String msg;

	public boolean httpCallBack(XmlPullParser parser) {
		try {

			while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if("code".equals(tempName)){
						setCode(parser.nextText());
					}
					if("msg".equals(tempName)){
						setMsg(parser.nextText());
					}
				}
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					// true when the response code is "0"
					if("xml".equals(tempName)){
						// With any other code the loop runs on past the closing xml tag to
						// END_DOCUMENT and falls through to false.
						if("0".equals(getCode())){
							return true;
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
