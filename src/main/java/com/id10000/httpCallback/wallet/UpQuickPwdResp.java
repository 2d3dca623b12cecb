/*
 * Parses the reply to a change-quick-password request. At the closing xml tag it calls
 * up_quick_pwdSuccess on PswEditActivity when code is "0". Otherwise it calls up_quick_pwdFail and
 * then toasts msg if present. An exception is only logged and produces no callback.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.setting.PswEditActivity;

import org.xmlpull.v1.XmlPullParser;

/**
 * 更换快捷密码
 * */
public class UpQuickPwdResp {
	private String code;
	private String msg;
	private PswEditActivity activity;
	
	public UpQuickPwdResp(PswEditActivity activity){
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
						// On failure the fail callback runs before the toast, and the toast is
						// skipped when msg is empty.
						if(StringUtils.isNotEmpty(code) && "0".equals(code)){
							activity.up_quick_pwdSuccess();
						}else{
							activity.up_quick_pwdFail();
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
