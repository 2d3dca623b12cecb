/*
 * Parses the reply to a request to send a verification code and reports to GetCodeActivity at the
 * closing xml tag. When code is "0", yuyinsuccess is called only if cc is "1". Any other code
 * toasts msg and calls nosending.
 */
package com.id10000.httpCallback.wallet;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.wallet.setting.GetCodeActivity;

import org.xmlpull.v1.XmlPullParser;

/**
 * 发送验证码回调
 * */
public class SendMsgCodeResp {
	private String code;
	private String msg;
	private String cc;
	private GetCodeActivity activity;
	
	public SendMsgCodeResp(String cc,GetCodeActivity activity){
		this.cc = cc;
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
					if("xml".equals(tempName)){
						if(StringUtils.isNotEmpty(code) && "0".equals(code)){
							// When code is "0" and cc is anything other than "1", no activity
							// method is called.
							if("1".equals(cc)){
								activity.yuyinsuccess();
							}
						}else{
							// Unlike most replies here, msg is not checked for emptiness before
							// the toast.
							UIUtil.toastByText(activity, msg, Toast.LENGTH_SHORT);
							activity.nosending();
						}
					}
				}
				parser.next();
			}
		} catch (Exception e) {
			// An exception is logged and the activity leaves its sending state.
			e.printStackTrace();
			activity.nosending();
		}
	}
}
