/*
 * Parses a reply and returns true if an element tag appears anywhere in it, and false otherwise.
 * It also returns false when parser is null or the parse fails before any element. code and msg
 * are read but never affect the result.
 */
package com.id10000.httpCallback.wallet;

import com.id10000.frame.common.StringUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * 判断是否投放过广告
 * */
public class WymallPromoUserResp {
	private String code;
	private String msg;
	
	public boolean httpCallBack(XmlPullParser parser){
		boolean show = false;
		try {
			while (parser!=null && parser.getEventType()!=XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				if(parser.getEventType() == XmlPullParser.START_TAG){
					if("code".equals(tempName)){
						code = parser.nextText();
					}
					if("msg".equals(tempName)){
						msg = parser.nextText();
					}
					if("element".equals(tempName)){
						// Once set, show is never reset, whatever code turns out to be.
						show = true;
					}
				}
				if(parser.getEventType() == XmlPullParser.END_TAG){
					if ("xml".equals(tempName)) {
						if(StringUtils.isNotEmpty(code)){
							if("0".equals(code)){
								
							}
						}						
					}
				}
				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An exception raised after an element was seen still returns true.
		return show;
	}
}
