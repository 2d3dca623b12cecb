/*
 * Tells the caller whether the server accepted a comment. httpCallBack stores code and msg and, at
 * the closing xml tag, returns true only when code is exactly "0". A reply with no closing tag, or
 * one that throws while parsing, gives false.
 */
package com.id10000.httpCallback;

import com.id10000.frame.common.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class WeiboCommentResp {
	private String code;
	private String msg;
	private String time;
	public boolean httpCallBack(XmlPullParser parser) {
		try {
			while (parser != null
					&& parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:
					if ("code".equals(tempName)) {
						this.setCode(parser.nextText());
					}
					if ("msg".equals(tempName)) {
						this.setMsg(parser.nextText());
					}
					
					break;

				case XmlPullParser.END_TAG:
					if ("xml".equals(tempName)) {
						// A missing, empty or padded code such as " 0" gives false.
						if(StringUtils.isNotEmpty(this.getCode())&&"0".equals(this.getCode())){
							return true;
						}else{
							return false;
						}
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
