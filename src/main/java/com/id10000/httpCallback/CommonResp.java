/*
 * Parses a plain code/msg XML reply and reports success: true only when the closing xml tag is
 * reached with code exactly "0". It returns false for a null parser, for a parse error, or for any
 * other code.
 */
package com.id10000.httpCallback;

import com.id10000.frame.common.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class CommonResp {
	private String code;
	private String msg;

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public boolean httpCallBack(XmlPullParser xmlPullParser) {
		try {
			while (xmlPullParser != null
					&& xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = xmlPullParser.getName();
				if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName))
						this.setCode(xmlPullParser.nextText());
					if ("msg".equals(tempName))
						this.setMsg(xmlPullParser.nextText());
				}
				// A non-zero code at the root's end does not return here; parsing runs on to
				// END_DOCUMENT and the method then returns false.
				if (xmlPullParser.getEventType() == XmlPullParser.END_TAG) {
					if ("xml".equals(tempName)) {
						if (StringUtils.isNotEmpty(this.getCode())
								&& "0".equals(this.getCode())) {
							return true;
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

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
