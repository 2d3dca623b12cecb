/*
 * Scans a backup reply from an XML pull parser, storing the code and msg text through the setters,
 * and at the closing xml element posts a Runnable to the UI thread through the application
 * instance. No result is returned, so callers read the outcome through getCode and getMsg after
 * the call.
 */
package com.id10000.httpCallback;

import com.id10000.PhoneApplication;
import com.id10000.ui.backup.BackupAndRecoveryActivity;

import org.xmlpull.v1.XmlPullParser;

public class BackupResp {
	
	private String code;
	
	private String msg;
	
	private BackupAndRecoveryActivity activity;
	
	public BackupResp(BackupAndRecoveryActivity activity) {
		super();
		this.activity = activity;
	}

	public void httpCallBack(XmlPullParser parser) {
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
							// The posted task runs later on the UI thread, so the parsing loop
							// continues without waiting for it.
							PhoneApplication.getInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(activity != null) {
										//TODO:备份信息返回后事件处理
									}
								}
							});
					}
				}
				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
