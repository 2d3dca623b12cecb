/*
 * Parses the reply to a send-red-packet request. When code is "0" at the closing xml tag, it
 * passes the returned hbid, hborder, idwallet and quick_pwd to SendWalletActivity along with the
 * nob and title the caller supplied. Otherwise it toasts msg if present. An exception is only
 * logged, so in the failure and exception cases the activity gets no callback.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.SendWalletActivity;

import org.xmlpull.v1.XmlPullParser;

/**
 * 发红包回调
 * */
public class SetHongBaoResp {
	private String code;
	private String msg;
	private String nob,title;
	private SendWalletActivity activity;
	
	public SetHongBaoResp(String nob,String title,SendWalletActivity activity){
		this.activity = activity;
		this.nob = nob;
		this.title = title;
	}
	
	public void httpCallBack(XmlPullParser parser){
		try {
			int hbid = 0;
			// These are the values used when a tag is missing: hbid 0, an empty hborder, and "0"
			// for idwallet and quick_pwd.
			String hborder = "",idwallet = "0",quick_pwd = "0";
			while (parser!=null && parser.getEventType()!=XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				if(parser.getEventType() == XmlPullParser.START_TAG){
					if("code".equals(tempName)){
						code = parser.nextText();
					}
					if("msg".equals(tempName)){
						msg = parser.nextText();
					}
					if("hbid".equals(tempName)){
						String p = parser.nextText();
						// A non-numeric hbid leaves the value at 0.
						if(StringUtils.isNumeric(p)){
							hbid = Integer.parseInt(p);
						}
					}
					if("hborder".equals(tempName)){
						hborder = parser.nextText();
					}
					if("idwallet".equals(tempName)){
						idwallet = parser.nextText();
					}
					if("quick_pwd".equals(tempName)){
						quick_pwd = parser.nextText();
					}
				}
				if(parser.getEventType() == XmlPullParser.END_TAG){
					if ("xml".equals(tempName)) {
						if(StringUtils.isNotEmpty(code) && "0".equals(code)){
							activity.setHongBaoSuccess(hbid,hborder,nob,title, idwallet, quick_pwd);
						}else{
							if(StringUtils.isNotEmpty(msg)){
								UIUtil.toastByText(msg, Toast.LENGTH_SHORT);
							}
						}
					}
				}
				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
