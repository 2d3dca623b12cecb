/*
 * Parses a server reply from an XML pull parser, keeping the text of the code and msg elements,
 * and settles the result at the closing xml element: a code of "0" gives true, while any other
 * code shows msg as a short toast if it is non-empty and lets parsing run to the end of the
 * document, giving false.
 */
package com.id10000.httpCallback;

import android.app.Activity;
import android.widget.Toast;

import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;

import org.xmlpull.v1.XmlPullParser;

public class AddUserResp {
	
	private String code;
	
	private String msg;
	
	private FinalDb db;
	
	private String uid;
	
	private String fid;
	
	private Activity activity;
	
	public AddUserResp(FinalDb db, String uid, String fid, Activity activity) {
		super();
		this.db = db;
		this.uid = uid;
		this.fid = fid;
		this.activity = activity;
	}

	public boolean httpCallBack(XmlPullParser parser) {
		try {
			while (parser != null) {
				if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
					break;
				}
				// Read before nextText moves the parser onto the element's end tag, so the END_TAG
				// check below sees "code" or "msg" in that same pass, never "xml".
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
						if (StringUtils.isNotEmpty(getCode()) && "0".equals(getCode())) {
							return true;
						} else {
							if(StringUtils.isNotEmpty(getMsg())) {
								UIUtil.toastByText(getMsg(), Toast.LENGTH_SHORT);
							}
						}
					}
				}
				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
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
