/*
 * Parses the reply to a verification code check. When code is "0" at the closing xml tag, it opens
 * PswEditActivity from GetCodeActivity, passing the caller's typee as extra "type" and codee as
 * extra "code". Otherwise it toasts msg. An exception is only logged.
 */
package com.id10000.httpCallback.wallet;

import android.content.Intent;
import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.setting.GetCodeActivity;
import com.id10000.ui.wallet.setting.PswEditActivity;

import org.xmlpull.v1.XmlPullParser;

/**
 * 校验验证码回调
 * */
public class VeriCodeResp {
	private String code;
	private String msg;
	private String codee;
	private int typee;
	private GetCodeActivity activity;
	
	public VeriCodeResp(String codee,int typee,GetCodeActivity activity){
		this.codee = codee;
		this.typee = typee;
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
							Intent intent = new Intent();
							intent.setClass(activity, PswEditActivity.class);
							// These values come from the constructor, not from the reply. Only
							// code and msg are read from the XML.
							intent.putExtra("type", typee);
							intent.putExtra("code", codee);
							// Request code 1 is what GetCodeActivity receives back with the result
							// of this launch.
							activity.startActivityForResult(intent, 1);
						}else{
							// msg is toasted without an emptiness check.
							UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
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
