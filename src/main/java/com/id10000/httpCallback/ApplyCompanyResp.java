/*
 * Pulls the code and msg text out of an XML reply stream and returns true at the closing xml
 * element when code is "0"; otherwise it toasts a non-empty msg and keeps reading until the
 * document ends.
 */
package com.id10000.httpCallback;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;

import org.xmlpull.v1.XmlPullParser;

public class ApplyCompanyResp {
	
	private String code;
	
	private String msg;
	
	/**
	 * False also covers a null parser, a thrown parse error, or a stream that ends without a
	 * closing xml element; errors are only printed, never rethrown.
	 */
	public boolean httpCallBack(XmlPullParser parser) {
		try {
			while (parser != null) {
				if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
					break;
				}
				String tempName = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName)) {
						setCode(parser.nextText());
					} if ("msg".equals(tempName)) {
						setMsg(parser.nextText());
					}
				}
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					if ("xml".equals(tempName)) {
						if (StringUtils.isNotEmpty(getCode()) && "0".equals(getCode())) {
							return true;
						} else {
							if(StringUtils.isNotEmpty(getMsg())) {
								UIUtil.toastByText(getMsg(), Toast.LENGTH_SHORT);
							}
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
