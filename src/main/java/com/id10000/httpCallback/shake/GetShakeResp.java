/*
 * Parses the reply to a shake request into a CShakeResult and hands the outcome to the owning
 * CShakeActivity. A tag counter tracks nesting: the first data element moves from the top-level
 * code and msg to the result's type, and a second data element moves to the detail fields. Code
 * "0" at the closing xml tag calls getShakeSuccess; every other path ends in getShakeFail.
 */
package com.id10000.httpCallback.shake;

import android.widget.Toast;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.ui.shake.CShakeActivity;
import com.id10000.ui.shake.entity.CShakeResult;

import org.xmlpull.v1.XmlPullParser;

public class GetShakeResp {
	private String code;
	private String msg;

	private CShakeActivity activity;


	public GetShakeResp(CShakeActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * The counter only rises, so a code or msg after the first data element is read as a result
	 * field or ignored, never as the top-level status.
	 */
	public void httpCallBack(XmlPullParser parser) {
		int tag = 0;
		CShakeResult entity = new CShakeResult();
		try {
			while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					// tag: 0 = top level, 1 = outer <data>, 2 = inner <data>
					if (tag == 0) {
						if ("code".equals(tempName)) {
							code = parser.nextText();
						}
						if ("msg".equals(tempName)) {
							msg = parser.nextText();
						}
						if ("data".equals(tempName)) {
							tag = 1;
						}
					} else if (tag == 1) {
						if ("type".equals(tempName)) {
							entity.type = parser.nextText();
						}
						if ("data".equals(tempName)) {
							tag = 2;
						}
					} else if (tag == 2) {
						if ("state".equals(tempName)) {
							entity.state = parser.nextText();
						}
						if ("msg".equals(tempName)) {
							entity.msgg = parser.nextText();
						}
						// Numeric fields are parsed only when isDecimal accepts the text;
						// otherwise money, lat and lon keep the entity's defaults.
						if ("money".equals(tempName)) {
							String p = parser.nextText();
							if (StringUtils.isDecimal(p)) {
								entity.money = Float.parseFloat(p);
							}
						}
						if ("title".equals(tempName)) {
							entity.title = parser.nextText();
						}
						if ("uid".equals(tempName)) {
							entity.uid = parser.nextText();
						}
						if ("nickname".equals(tempName)) {
							entity.nickname = parser.nextText();
						}
						if ("header".equals(tempName)) {
							entity.header = parser.nextText();
						}
						if ("hdurl".equals(tempName)) {
							entity.hdurl = parser.nextText();
						}
						if ("gender".equals(tempName)) {
							entity.gender = parser.nextText();
						}
						if ("country".equals(tempName)) {
							entity.country = parser.nextText();
						}
						if ("age".equals(tempName)) {
							entity.age = parser.nextText();
						}
						if ("lat".equals(tempName)) {
							String p = parser.nextText();
							if (StringUtils.isDecimal(p)) {
								entity.lat = Double.parseDouble(p);
							}
						}
						if ("lon".equals(tempName)) {
							String p = parser.nextText();
							if (StringUtils.isDecimal(p)) {
								entity.lon = Double.parseDouble(p);
							}
						}
					}
				}
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					if ("xml".equals(tempName)) {
						if (StringUtils.isNotEmpty(code) && "0".equals(code)) {
							activity.getShakeSuccess(entity);
							return;
						} else {
							// A failure shows msg as a short toast when present, then parsing
							// continues to END_DOCUMENT and getShakeFail still runs.
							if (StringUtils.isNotEmpty(msg)) {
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
		activity.getShakeFail();
	}
}
