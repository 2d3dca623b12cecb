/*
 * Parses a user-search response into FriendEntity objects, one per element block. The uid tag
 * becomes the friend id, and name, gender, birthday, avatar fields and coname are copied as text.
 * Code and msg are stored on the object. The list comes back only once the closing xml tag is
 * seen; otherwise the result is null.
 */
package com.id10000.httpCallback;

import com.id10000.db.entity.FriendEntity;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FindUserResp {

	private String code;
	private String msg;
	/**
	 * Kept across calls, so reusing one instance accumulates results from several responses.
	 */
	private List<FriendEntity> list = new ArrayList<FriendEntity>();
	
	public List<FriendEntity> httpCallBack(XmlPullParser parser) {
		 FriendEntity entity = null;
		try {
			while (parser!=null&&parser.getEventType()!=XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				if (parser.getEventType()==XmlPullParser.START_TAG) {
					if ("code".equals(tempName)) {
						setCode(parser.nextText());
					}
					if ("msg".equals(tempName)) {
						setMsg(parser.nextText());
					}
					if("element".equals(tempName)){
						if(entity==null){
							entity=new FriendEntity();
						}
					}
					
					// The found user's uid goes into fid; the entity's own uid field is left unset
					// here.
					if("uid".equals(tempName)){
						entity.setFid(parser.nextText());
					}
					if("nickname".equals(tempName)){
						entity.setNickname(parser.nextText());
					}
					
					if("gender".equals(tempName)){
						entity.setGender(parser.nextText());
					}
					
					if("birthday".equals(tempName)){
						entity.setBirthday(parser.nextText());
					}
					
					if("header".equals(tempName)){
						entity.setHeader(parser.nextText());
					}
					
					if("hdurl".equals(tempName)){
						entity.setHdurl(parser.nextText());
					}
					
					if("coname".equals(tempName)){
						entity.setConame(parser.nextText());
					}
				}
				
				if (parser.getEventType()==XmlPullParser.END_TAG) {
					
					if("element".equals(tempName)){
						if(entity!=null){
							list.add(entity);
							entity=null;
						}											
					}
					
					// Returning here stops the walk, so nothing after the closing xml tag is read.
					if ("xml".equals(tempName)) {
						return list;
					}
				}

				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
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
