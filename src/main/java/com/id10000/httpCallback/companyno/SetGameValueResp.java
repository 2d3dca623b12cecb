/*
 * Parses the reply to setting a game value and reports it to the shake screen. state is read from
 * the reply, and a limit element starts comma-joined uid and name buffers; on the closing xml tag
 * with code "0" the buffers are trimmed and split, then activity.success receives state, the value
 * given to the constructor and the two arrays, or nulls when no limit element came. Nothing is
 * reported on other codes.
 */
package com.id10000.httpCallback.companyno;

import com.id10000.frame.common.StringUtils;
import com.id10000.ui.shake.ShakeActivity;

import org.xmlpull.v1.XmlPullParser;

public class SetGameValueResp {

	// 状态码
    private String code;

    // 消息
    private String msg;
    
    private int value;
    
    private int state;
    
    private StringBuffer uids;
    
    private StringBuffer names;
    
    private ShakeActivity activity;

	/**
	 * value is not read from the reply; it is passed back unchanged in the success call.
	 */
	public SetGameValueResp(int value, ShakeActivity activity) {
		this.value = value;
		this.activity = activity;
	}
	
	public void httpCallBack(XmlPullParser p) {
		try {
			while (p != null && p.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = p.getName();
				if (p.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName)) {
						setCode(p.nextText());
					}
					if ("msg".equals(tempName)) {
						setMsg(p.nextText());
					}
					if ("state".equals(tempName)) {
						String text = p.nextText();
						if (StringUtils.isNumeric(text)) {
							state = Integer.parseInt(text);
						}
					}
					if ("limit".equals(tempName)) {
						uids = new StringBuffer();
						names = new StringBuffer();
					}
					// uid and name texts count only after a limit start; each is appended with a
					// trailing comma.
					if (uids != null && names != null) {
						if ("uid".equals(tempName)) {
							uids.append(p.nextText()).append(",");
						}
						if ("name".equals(tempName)) {
							names.append(p.nextText()).append(",");
						}
					}
				}
				if (p.getEventType() == XmlPullParser.END_TAG && "xml".equals(tempName)) {
                    if (StringUtils.isNotEmpty(getCode()) && "0".equals(getCode())) {
                    	if (uids != null && uids.length() > 0) {
                        	uids.delete(uids.length() - 1, uids.length());
                        }
                        if (names != null && names.length() > 0) {
                        	names.delete(names.length() - 1, names.length());
                        }
                        if (uids != null && names != null) {
                        	// activity must be non-null here; otherwise the resulting exception is
                        	// caught and printed below and no callback happens.
                        	activity.success(state, value, uids.toString().split(","), names.toString().split(","));
                        } else {
                        	activity.success(state, value, null, null);
                        }
                    }
                }
				p.next();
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
