/*
 * Parses the reply to a quick-password check. At the closing xml tag it passes the caller's
 * password back through veriPswSuccess when code is "0". Otherwise it calls veriPswFail and toasts
 * msg if present. An exception is only logged.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.setting.PswEditActivity;

import org.xmlpull.v1.XmlPullParser;

/**
 * 校验快捷密码
 * */
public class VeriQuickPwdResp {
	private String code;
	private String msg;
	private String psw;
	private PswEditActivity activity;
	
	public VeriQuickPwdResp(String psw,PswEditActivity activity){
		this.psw = psw;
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
						if(StringUtils.isNotEmpty(code) && "0".equals(code)){
							// psw is the value given to the constructor, not anything read from
							// the reply.
							activity.veriPswSuccess(psw);
						}else{
							activity.veriPswFail();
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
