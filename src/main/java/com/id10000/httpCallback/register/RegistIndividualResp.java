/*
 * Reads an XML pull-parser response into the code, msg and number fields, copying each element's
 * text as its start tag is met. httpCallBack decides success at the closing xml tag, and callers
 * then read number and msg through the getters.
 */
package com.id10000.httpCallback.register;

import com.id10000.frame.common.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class RegistIndividualResp {
	private  String code ;
	private  String msg ;
	private  String number ;
	
	
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	/**
	 * Returns true only when the closing xml tag is reached with code exactly "0". A null parser,
	 * an exception, any other code, or a document that ends without that tag all give false.
	 */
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
					if("number".equals(tempName)){
						setNumber(parser.nextText());
						}

				}
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					if("xml".equals(tempName)){
						if (StringUtils.isNotEmpty(getCode()) && "0".equals(getCode())) {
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
