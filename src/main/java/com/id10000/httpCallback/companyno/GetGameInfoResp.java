/*
 * Parses a game-info XML reply for game gid and hands the result to whichever of the two screens
 * was supplied. Scalar fields value, hz and state are read as they appear, and a limit element
 * switches on collection of following uid and name texts into comma-joined buffers. At the closing
 * xml tag with code "0" the buffers are trimmed, split into arrays and passed to
 * getGameInfoSuccess; otherwise nothing is called and the method gives no result.
 */
package com.id10000.httpCallback.companyno;

import com.id10000.frame.common.StringUtils;
import com.id10000.ui.service.ServiceActivity;
import com.id10000.ui.shake.ShakeActivity;

import org.xmlpull.v1.XmlPullParser;

public class GetGameInfoResp {

	// 状态码
    private String code;

    // 消息
    private String msg;
    
    private String gid;
    
    private long max; 
    
    private int hz; 
    
    private int state;
    
    /**
     * Null until a limit element is seen; null uids and names are passed on as null arrays.
     */
    private StringBuffer uids;
    
    private StringBuffer names;
    
    private ServiceActivity activity;
    
    private ShakeActivity activity2;

	public GetGameInfoResp(String gid, ServiceActivity activity, ShakeActivity activity2) {
		this.gid = gid;
		this.activity = activity;
		this.activity2 = activity2;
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
					if ("value".equals(tempName)) {
						String text = p.nextText();
						// Non-numeric text leaves max, and likewise hz and state below, at its
						// previous value, 0 by default.
						if (StringUtils.isNumeric(text)) {
							max = Long.parseLong(text);
						}
					}
					if ("hz".equals(tempName)) {
						String text = p.nextText();
						if (StringUtils.isNumeric(text)) {
							hz = Integer.parseInt(text);
						}
					}
					if ("state".equals(tempName)) {
						String text = p.nextText();
						if (StringUtils.isNumeric(text)) {
							state = Integer.parseInt(text);
						}
					}
					if ("limit".equals(tempName)) {
						// A second limit element would start fresh buffers, discarding uids and
						// names gathered so far.
						uids = new StringBuffer();
						names = new StringBuffer();
					}
					// uid and name elements before any limit element are ignored.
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
                        	// Example: uids 11 and 12 build "11,12,", trimmed to "11,12" and split
                        	// into {"11","12"}. An empty limit gives "", which split turns into a
                        	// one-element array holding an empty string.
                        	uids.delete(uids.length() - 1, uids.length());
                        }
                        if (names != null && names.length() > 0) {
                        	names.delete(names.length() - 1, names.length());
                        }
                    	if (activity != null) {
                    		if (uids != null && names != null) {
                    			activity.getGameInfoSuccess(gid, max, hz, state, uids.toString().split(","), names.toString().split(","));
                    		} else {
                    			activity.getGameInfoSuccess(gid, max, hz, state, null, null);
                    		}
                    	}
                    	if (activity2 != null) {
                    		if (uids != null && names != null) {
                    			activity2.getGameInfoSuccess(gid, max, hz, state, uids.toString().split(","), names.toString().split(","));
                    		} else {
                    			activity2.getGameInfoSuccess(gid, max, hz, state, null, null);
                    		}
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
