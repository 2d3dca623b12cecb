/*
 * Checks a server reply carried as XML and, on success, writes the outcome into the local
 * database. The code and msg text is stored as it is parsed. At the closing xml element, code "0"
 * stores the constructor's apply and text values for the uid and fid pair through FriendAddSql,
 * and code "3004" stores state "4" with empty text. Any other code toasts msg and leads to false.
 */
package com.id10000.httpCallback;

import android.widget.Toast;

import com.id10000.db.sqlvalue.FriendAddSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;

import org.xmlpull.v1.XmlPullParser;

public class ApplyCompanyResultResp {
	
	private String code;
	
	private String msg;
	
	private String uid;
	
	private String fid;
	
	private String apply;
	
	private String text;
	
	private FinalDb db;
	
	public ApplyCompanyResultResp(String uid, String fid, String apply, String text, FinalDb db) {
		super();
		this.uid = uid;
		this.fid = fid;
		this.apply = apply;
		this.text = text;
		this.db = db;
	}

	public boolean httpCallBack(XmlPullParser parser) {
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
						if (StringUtils.isNotEmpty(getCode()) && "0".equals(getCode())) {
							// A failed database write is printed and ignored, so the method still
							// returns true for this code.
							try {
								SqlInfo sqlInfo = new SqlInfo();
								sqlInfo.setSql(FriendAddSql.getInstance().updateCompanyState(uid, fid, apply, text));
								db.exeSqlInfo(sqlInfo);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						} else if(StringUtils.isNotEmpty(getCode()) && "3004".equals(getCode())) {
							try {
								SqlInfo sqlInfo = new SqlInfo();
								sqlInfo.setSql(FriendAddSql.getInstance().updateCompanyState(uid, fid, "4", ""));
								db.exeSqlInfo(sqlInfo);
							} catch (Exception e) {
								e.printStackTrace();
							}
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
