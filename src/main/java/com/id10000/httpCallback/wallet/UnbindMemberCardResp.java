/*
 * Parses the reply to an unbind-member-card request. At the closing xml tag it calls
 * unbindMemberCardSuccess on PswEditActivity when code is "0". Otherwise it calls
 * unbindMemberCardFail and then toasts msg if present. An exception is only logged, so the
 * activity gets no callback in that case.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.setting.PswEditActivity;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解除绑定会员卡
 * */
public class UnbindMemberCardResp {
	private String code;
	private String msg;
	private PswEditActivity activity;
	
	public UnbindMemberCardResp(PswEditActivity activity){
		this.activity = activity;
	}
	
	public void httpCallBack(XmlPullParser parser){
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
				}
				if(parser.getEventType() == XmlPullParser.END_TAG){
					if ("xml".equals(tempName)) {
						// code and msg keep the last value read, so a repeated tag overrides an
						// earlier one.
						if(StringUtils.isNotEmpty(code) && "0".equals(code)){
							activity.unbindMemberCardSuccess();
						}else{
							activity.unbindMemberCardFail();
							if(StringUtils.isNotEmpty(msg)){
								UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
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
