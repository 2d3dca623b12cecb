/*
 * Handles the reply to deleting a contact and reports the outcome as a boolean to the caller. When
 * the code is "0", it adjusts the local friend row according to its type and returns true.
 * Otherwise it shows the server msg as a toast, if one is present, and returns false.
 */
package com.id10000.httpCallback;

import android.app.Activity;
import android.widget.Toast;

import com.id10000.db.entity.FriendEntity;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DelFriendResp {
	private String code;
	private String msg;
	private FinalDb db;
	private String uid;
	private String fid;
	private Activity activity;

	public DelFriendResp(FinalDb db, String uid, String fid, Activity activity) {
		this.db = db;
		this.uid = uid;
		this.fid = fid;
		this.activity = activity;
	}

	/**
	 * Returns true as soon as the closing xml tag arrives with code "0"; all other paths end at
	 * the final return false.
	 */
	public boolean httpCallBack(XmlPullParser parser) {
		try {
			while (parser != null
					&& parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				// 获取根节点名称
				String tempName = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {// 开始标签
					if ("code".equals(tempName)) {
						setCode(parser.nextText());
					}
					if ("msg".equals(tempName)) {
						setMsg(parser.nextText());
					}
				}
				// 关闭该标签
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					if ("xml".equals(tempName)) {
						if (StringUtils.isNotEmpty(this.getCode())
								&& "0".equals(this.getCode())) {
							// The lookup keys on StringUtils.getUid(), while the type 5 statement
							// below passes the uid field; only rows of type 2, 3 or 5 are
							// considered.
							List<FriendEntity> flist = db.findAllByWhere(
									FriendEntity.class, "uid='"
											+ StringUtils.getUid() + "' and fid='"
											+ fid + "' and type in ('2','3','5')");
							if (flist != null && flist.size() > 0) {
								FriendEntity fEntity = flist.get(0);
								// Type 3 runs the update3To1 statement, type 5 runs delFriend5,
								// and type 2 changes nothing locally; each statement has its own
								// catch, so a failure is only printed.
								if ("3".equals(fEntity.getType())) {
									try {
										SqlInfo sqlInfo = new SqlInfo();
										sqlInfo.setSql(FriendSql.getInstance()
												.update3To1(fid));
										db.exeSqlInfo(sqlInfo);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if ("5".equals(fEntity.getType())) {
									try {
										SqlInfo sqlInfo = new SqlInfo();
										sqlInfo.setSql(FriendSql.getInstance()
												.delFriend5(uid, fid));
										db.exeSqlInfo(sqlInfo);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							// Reached for code "0" whether or not a row was found or a statement
							// failed.
							return true;
						} else if(StringUtils.isNotEmpty(this.getMsg())){
							// For a non-zero code, the msg is shown and the loop runs on to
							// END_DOCUMENT.
							UIUtil.toastByText(this.getMsg(),Toast.LENGTH_SHORT);
						}
					}
				}
				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also the result for a null parser or any exception during parsing.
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
