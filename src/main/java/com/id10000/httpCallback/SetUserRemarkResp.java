/*
 * Saves a friend's new remark name or group locally after the server accepts it. httpCallBack
 * reads code and msg. On code "0" at the closing xml tag, it runs one SQL update for the uid and
 * fid pair. It then reloads that friend row, runs StringUtils.setPinyin on it and saves it again.
 * On any other code it shows msg as a toast and the method ends up returning false.
 */
package com.id10000.httpCallback;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.widget.Toast;

import com.id10000.db.entity.FriendEntity;
import com.id10000.db.sqlvalue.FriendSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SetUserRemarkResp {
	private String code;
	private String msg;
	private FinalDb db;
	private String nickname;
	private String uid;
	private String fid;
	private String gid;
	private Activity activity;
	/**
	 * gid chooses the operation: non-empty means a group change; otherwise nickname is written as
	 * the description.
	 */
	public SetUserRemarkResp(FinalDb db,String uid,String fid,String nickname,String gid,Activity activity){
		this.db=db;
		this.uid=uid;
		this.fid=fid;
		this.nickname=nickname;
		this.gid = gid;
		this.activity=activity;
	}
	public boolean httpCallBack(XmlPullParser parser) {
		try {
			while (parser != null
					&& parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:
					if ("code".equals(tempName)) {
						this.setCode(parser.nextText());
					}
					if ("msg".equals(tempName)) {
						this.setMsg(parser.nextText());
					}
					break;

				case XmlPullParser.END_TAG:
					if ("xml".equals(tempName)) {
						if (StringUtils.isNotEmpty(getCode())
								&& "0".equals(getCode())) {
							try {
								SqlInfo sqlInfo = new SqlInfo();
								// Only one of the two columns changes per reply, and nickname is
								// ignored when gid is set.
								if(StringUtils.isNotEmpty(this.gid)){
									sqlInfo.setSql(FriendSql.getInstance().updateGid(this.uid, this.fid, gid));
								}else{
									sqlInfo.setSql(FriendSql.getInstance().updateDescription(this.uid,this.fid,this.nickname));
								}
                                this.db.exeSqlInfo(sqlInfo);
								// Reloaded after the SQL update so the row passed to setPinyin
								// holds the changed column. Only rows whose type is 1, 2, 3 or 5
								// are considered, and only the first is rewritten.
								List<FriendEntity> ll = db.findAllByWhere(FriendEntity.class, "uid="+DatabaseUtils.sqlEscapeString(String.valueOf(this.uid))+" and fid="+DatabaseUtils.sqlEscapeString(String.valueOf(this.fid))+" and type in ('1','2','3','5')");
								if(ll!=null&&ll.size()>0){
									FriendEntity f = ll.get(0);
                                    StringUtils.setPinyin(f);
                                    db.update(f);
                                }
								return true;
							} catch (Exception e) {
								e.printStackTrace();
								// Returning true here means a local write error still reports
								// success to the caller.
								return true;
							}
						} else {
							// There is no return on failure: the loop runs to END_DOCUMENT and
							// false is returned below.
							if (StringUtils.isNotEmpty(getMsg())) {
								UIUtil.toastByText(getMsg(), Toast.LENGTH_SHORT);
							}
						}
					}
					break;
				default:
					break;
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
