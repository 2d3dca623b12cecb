/*
 * Parses the reply to a prepayment request and reports it once, when the closing xml tag arrives.
 * onSuccess receives the caller's type and orderno, then the amount, pay_pwd, member_balance and
 * alipay_mobile texts, then the first order element's name, info and seller_name, in that order.
 * Otherwise onFailure receives msg. The top-level values are kept in locals, so only code and msg
 * persist on the object.
 */
package com.id10000.httpCallback.wallet;

import com.id10000.frame.common.StringUtils;
import com.id10000.ui.wallet.entity.OrderInfo;
import com.id10000.ui.wallet.listener.ReadyToPayListener;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 生成预付款回调
 * */
public class ReadyToPayResp {
	private String code;
	private String msg;
	private String type ,orderno;
	private ReadyToPayListener listener;
	
	public ReadyToPayResp(String type, String orderno,ReadyToPayListener listener){
		this.type = type;
		this.orderno = orderno;
		this.listener = listener;
	}
	
	/**
	 * Reports once on </xml>: onSuccess when code is "0", else onFailure with msg. An exception
	 * before that report is logged and reported through onFailure with msg.
	 */
	public void httpCallBack(XmlPullParser parser){
		// Set before either listener call, so an exception thrown inside a listener callback is
		// not followed by a second report through onFailure.
		boolean reported = false;
		try {
			// Each of these stays null when its tag is absent, and the listener then receives null
			// in that position.
			String paySum = null, quick_pwd = null, idwallet = null, notify_url = null;
			List<OrderInfo> ll = new ArrayList<OrderInfo>();

			OrderInfo entity = null;
			while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName)) {
						code = parser.nextText();
					}
					if ("msg".equals(tempName)) {
						msg = parser.nextText();
					}
					if ("amount".equals(tempName)) {					
						paySum = parser.nextText();
					}
					if ("pay_pwd".equals(tempName)) {
						quick_pwd = parser.nextText();
					}
					if ("member_balance".equals(tempName)) {
						idwallet = parser.nextText();
					}
					if ("alipay_mobile".equals(tempName)) {
						// This text is passed as the notify_url argument of onSuccess.
						notify_url = parser.nextText();
					}
					if("element".equals(tempName)){
						entity = new OrderInfo();
					}
					// seller is stored on the entity, but only name, info and seller_name reach
					// the listener.
					if (entity != null) {
						if("name".equals(tempName)){
							entity.name = parser.nextText();
						}
						if("info".equals(tempName)){
							entity.info = parser.nextText();
						}
						if("seller".equals(tempName)){
							entity.seller = parser.nextText();
						}
						if("seller_name".equals(tempName)){
							entity.seller_name = parser.nextText();
						}
					}
				} 
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					if("element".equals(tempName)){
						if(entity != null){
							ll.add(entity);
							entity = null;
						}
					}
					if ("xml".equals(tempName)) {
						reported = true;
						if(StringUtils.isNotEmpty(code) && "0".equals(code)){
							if(listener != null){
								// Only the first element is used. With no elements, all three
								// order values are null.
								OrderInfo order = ll.isEmpty() ? null : ll.get(0);
								String name = null,info = null,seller_name = null;
								if(order != null){
									name = order.name;
									info = order.info;
									seller_name = order.seller_name;
								}
								listener.onSuccess(type,orderno,paySum,quick_pwd, idwallet, notify_url, name, info, seller_name);
							}
						}else{
							if(listener != null){
								listener.onFailure(msg);
							}
						}
					}
				}
				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(!reported && listener != null){
				listener.onFailure(msg);
			}
		}
	}
}
