/*
 * Applies a profile edit to the stored user row once the server accepts it. The constructor takes
 * the new sign, gender, birthday, nickname and head url and looks up the user row by uid right
 * away. httpCallBack then parses code and msg. If code is exactly "0", it copies each non-null new
 * value onto that row and saves it. It returns true on acceptance and false otherwise.
 */
package com.id10000.httpCallback;

import android.database.DatabaseUtils;

import com.id10000.db.entity.UserEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SetUserInfoResp{
	private String code;
	private String msg;
	private String sign;
	private String gender;
	private String nickname;
	private String birthday;
	private String hdurl;
	
	private FinalDb db;
	private UserEntity userEntity;
	/**
	 * A null argument leaves that field unchanged on save. Only the first row matching uid is
	 * kept; with no match, userEntity stays null.
	 */
	public SetUserInfoResp(String uid,String sign,String gender,String birthday,String nickname,String hdurl,FinalDb db){
		this.sign = sign;
		this.gender = gender;
		this.birthday = birthday;
		this.nickname = nickname;
		this.db = db;
		this.hdurl = hdurl;
		List<UserEntity> list = db.findAllByWhere(UserEntity.class, "uid = "+DatabaseUtils.sqlEscapeString(String.valueOf(uid)));
        if(list != null && list.size() > 0){
            this.userEntity = list.get(0);
        }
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
							if (StringUtils.isNotEmpty(code)
									&& "0".equals(code)) {
								try {
									if(sign != null){
										userEntity.setSign(sign);
									}
									if(gender != null){
										userEntity.setGender(gender);
									}
									if(birthday != null){
										userEntity.setBirthday(birthday);
									}
									if(nickname != null){
										userEntity.setNickname(nickname);
									}
									if(hdurl != null){
										userEntity.setHdurl(hdurl);
									}
									db.update(userEntity);
									return true;
								} catch (Exception e) {
									e.printStackTrace();
									// Returning true here means a local save error still reports
									// success to the caller.
									return true;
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
		// Reached for any code other than "0" (msg is not shown) and after a parse exception.
		return false;
	}
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	

}
