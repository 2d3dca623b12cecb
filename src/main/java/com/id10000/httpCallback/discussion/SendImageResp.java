/*
 * Reads the image path from an upload response, returning img_path when the closing xml tag is
 * reached; otherwise, including on exceptions, it returns null.
 */
package com.id10000.httpCallback.discussion;

import org.xmlpull.v1.XmlPullParser;

/**
 * 发送图片响应的数据体
 */
public class SendImageResp {

	private String img_path;

	public String httpCallBack(XmlPullParser xpp){
		try {
			while (xpp != null && xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = xpp.getName();
				if (xpp.getEventType()==XmlPullParser.START_TAG) {
					if ("img_path".equals(tempName)) {
						// A later img_path tag overwrites an earlier one.
						this.setImg_path(xpp.nextText());
					}
				}
				if (xpp.getEventType()==XmlPullParser.END_TAG) {
					if ("xml".equals(tempName)) {
						return this.getImg_path();
					}
				}
				xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}

}
