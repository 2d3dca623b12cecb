/*
 * Parses a friend-profile XML reply into a FriendEntity and, on success, merges it into the
 * locally stored friend row. The single method walks the pull parser event by event. It keeps code
 * and msg on the instance for getCode and getMsg, and starts a fresh entity when a data element
 * opens. When the closing xml element arrives with code "0" and the reply's uid matching the
 * requested fid, it updates the stored row, refreshes the message view and the application-wide
 * online-status map, and returns the merged row.
 */
package com.id10000.httpCallback.userinfo;

import com.id10000.PhoneApplication;
import com.id10000.db.entity.FriendEntity;
import com.id10000.db.entity.UserEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;
import com.id10000.ui.friendlist.entity.FriendIsonlineEntity;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 查看好友的资料
 */
public class GetUserInfoResp{

	private FinalDb db;
	/**
	 * Owner account; written into the parsed entity's uid and used with fid to select the stored
	 * friend row.
	 */
	private String uid;
	private String code;
	private String msg;
	/**
	 * Friend being looked up; the reply is applied only when its uid element equals this value,
	 * and uid equal to fid marks a lookup of one's own profile.
	 */
	private String fid;

	public GetUserInfoResp(String uid,String fid, FinalDb db) {
		this.uid = uid;
		this.fid = fid;
		this.db = db;
	}

	
	/**
	 * Returns the merged stored row when one exists, or the unsaved parsed entity when no matching
	 * friend row exists. Returns null when code isn't "0", when the ids differ, when no closing
	 * xml element is reached, or when any exception is caught; reading starts from the parser's
	 * current event.
	 */
	public FriendEntity httpCallBack(XmlPullParser parser) {
		FriendEntity fEntity = null;
		List<String> pics = null;
		try {
			while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName)) {
						this.setCode(parser.nextText());
					}
					if ("msg".equals(tempName)) {
						this.setMsg(parser.nextText());
					}
					
					if("data".equals(tempName)){
						fEntity = new FriendEntity();
						fEntity.setUid(uid);
					}
					if("uid".equals(tempName)){
						// The reply's uid element names the profile owner, so it lands in fid, and
						// the later match against the requested fid depends on it.
						fEntity.setFid(parser.nextText());
					}
					if("nickname".equals(tempName)){
						fEntity.setNickname(parser.nextText());
					}
					if("header".equals(tempName)){
						fEntity.setHeader(parser.nextText());
					}
					if("hdurl".equals(tempName)){
						fEntity.setHdurl(parser.nextText());
					}
					if("sign".equals(tempName)){
						fEntity.setSign(parser.nextText());
					}
					if("mobile".equals(tempName)){
						fEntity.setMobile(parser.nextText());
					}
					if("phone".equals(tempName)){
						fEntity.setTel(parser.nextText());
					}
					if("gender".equals(tempName)){
						fEntity.setGender(parser.nextText());
					}
					if("birthday".equals(tempName)){
						fEntity.setBirthday(parser.nextText());
					}
					if("bdtype".equals(tempName)){
						fEntity.setBdtype(parser.nextText());
					}
					if("age".equals(tempName)){
						fEntity.setAge(parser.nextText());
					}
					if("coname".equals(tempName)){
						fEntity.setConame(parser.nextText());
					}
					if("zodiac".equals(tempName)){
						String p = parser.nextText();
						// Numeric fields are set only when the text is numeric; e.g. text "3" sets
						// zodiac to 3, while text such as "x" leaves the field at its default.
						if(StringUtils.isNumeric(p)){
							fEntity.setZodiac(Integer.parseInt(p));
						}
					}
					if("horoscope".equals(tempName)){
						String p = parser.nextText();
						if(StringUtils.isNumeric(p)){
							fEntity.setHoroscope(Integer.parseInt(p));
						}
					}
					if("bloodtype".equals(tempName)){
						String p = parser.nextText();
						if(StringUtils.isNumeric(p)){
							fEntity.setBloodtype(Integer.parseInt(p));
						}
					}
					if("oldcountry".equals(tempName)){
						String p = parser.nextText();
						if(StringUtils.isNumeric(p)){
							fEntity.setOldcountry(Integer.parseInt(p));
						}
					}
					if("country".equals(tempName)){
						String p = parser.nextText();
						if(StringUtils.isNumeric(p)){
							fEntity.setCountry(Integer.parseInt(p));
						}
					}
					if("email".equals(tempName)){
						fEntity.setEmail(parser.nextText());
					}
					if("homepage".equals(tempName)){
						fEntity.setHomepage(parser.nextText());
					}
					if("occupation".equals(tempName)){
						fEntity.setOccupation(parser.nextText());
					}
					if("addr".equals(tempName)){
						fEntity.setAddr(parser.nextText());
					}
					if("schooled".equals(tempName)){
						String p = parser.nextText();
						if(StringUtils.isNumeric(p)){
							fEntity.setSchooled(Integer.parseInt(p));
						}
					}
					if("school".equals(tempName)){
						fEntity.setSchool(parser.nextText());
					}
					if("description".equals(tempName)){
						fEntity.setInterest(parser.nextText());
					}
					if("growth_cnt".equals(tempName)){
						String p = parser.nextText();
						if(StringUtils.isNumeric(p)){
							fEntity.setGrowth_cnt(Integer.parseInt(p));
						}
					}
					if("coid".equals(tempName)){
						String p = parser.nextText();
						if(StringUtils.isNumeric(p)){
							fEntity.setCoid(Integer.parseInt(p));
						}
					}
					if("isonline".equals(tempName)){
						String p = parser.nextText();
						if(StringUtils.isNumeric(p)){
							fEntity.setIsonline(Integer.parseInt(p));
						}
					}
					if("platform".equals(tempName)){
						fEntity.setPlatform(parser.nextText());
					}
					if("weibo".equals(tempName)){
						// Each weibo element starts a new list attached to the entity and the
						// following url elements append to it, so a second weibo block replaces
						// the first list.
						pics = new ArrayList<String>();
						fEntity.setPics(pics);
					}
					if("url".equals(tempName)){
						pics.add(parser.nextText());
					}
				}
				// All storing happens on the closing root xml element, after code, msg and every
				// profile field have been read.
				if(parser.getEventType() == XmlPullParser.END_TAG && "xml".equals(tempName)) {
					if (StringUtils.isNotEmpty(code) && "0".equals(code)) {
						if(fEntity != null && fid.equals(fEntity.getFid())){
						
							try {
								// Only friend rows of type 1, 2, 3 or 5 qualify, and the first
								// match is the one updated.
								List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class,
										"uid='" + sqlText(uid) + "' and fid='"+sqlText(fid)+"' and type in ('1','2','3','5')");
								if (flist != null && flist.size() > 0) {
									FriendEntity entity = flist.get(0);
									// An empty nickname in the reply keeps the stored one, while
									// the fields below are overwritten exactly as received,
									// including empty or null values.
									if(StringUtils.isNotEmpty(fEntity.getNickname())){
										entity.setNickname(fEntity.getNickname());
									}
									entity.setHeader(fEntity.getHeader());
									entity.setHdurl(fEntity.getHdurl());
									entity.setSign(fEntity.getSign());
									entity.setMobile(fEntity.getMobile());
									entity.setTel(fEntity.getTel());
									entity.setGender(fEntity.getGender());
									entity.setBirthday(fEntity.getBirthday());
									entity.setBdtype(fEntity.getBdtype());
									entity.setAge(fEntity.getAge());
									entity.setConame(fEntity.getConame());
									entity.setZodiac(fEntity.getZodiac());
									entity.setHoroscope(fEntity.getHoroscope());
									entity.setBloodtype(fEntity.getBloodtype());
									entity.setOldcountry(fEntity.getOldcountry());
									entity.setCountry(fEntity.getCountry());
									entity.setEmail(fEntity.getEmail());
									entity.setHomepage(fEntity.getHomepage());
									entity.setOccupation(fEntity.getOccupation());
									entity.setAddr(fEntity.getAddr());
									entity.setSchooled(fEntity.getSchooled());
									entity.setSchool(fEntity.getSchool());
									entity.setInterest(fEntity.getInterest());
									entity.setGrowth_cnt(fEntity.getGrowth_cnt());
									entity.setCoid(fEntity.getCoid());
									entity.setPics(fEntity.getPics());
									System.out.println("fEntity,Pics==="+fEntity.getPics());
									db.update(entity);
									// For another user's profile, the display name, avatars and
									// online status go to the message view and the shared online
									// map; isonline and platform are not copied onto the stored
									// row.
									if(!uid.equals(fid)){
										SqlInfo sqlInfo2 = new SqlInfo();
										sqlInfo2.setSql(MsgViewSql.getInstance().updateNameOnline2(
												uid,fid,StringUtils.getUsername(entity),fEntity.getHdurl(),fEntity.getHeader(),fEntity.getIsonline()));
										db.exeSqlInfo(sqlInfo2);
										FriendIsonlineEntity friendIsonlineEntity = new FriendIsonlineEntity();
										friendIsonlineEntity.setFid(fid);
										friendIsonlineEntity.setIsonline(fEntity.getIsonline());
										friendIsonlineEntity.setPlatform(fEntity.getPlatform());
										PhoneApplication.getInstance().getFriendIsonlineMap().put(fid, friendIsonlineEntity);
										return entity;
									}else{
										// For one's own profile, the map's online status comes
										// from the local UserEntity's mst value rather than from
										// the reply.
										List<UserEntity> ulist = db.findAllByWhere(UserEntity.class, "uid='" + sqlText(uid) + "'");
										if (ulist != null && ulist.size() > 0) {
											UserEntity uEntity = ulist.get(0);
											PhoneApplication.getInstance().getFriendIsonlineMap().get(fid).setIsonline(uEntity.getMst());
										}
										return entity;
									}
								}else{
									// No stored friend row matched, so the parsed entity is
									// returned without being saved.
									return fEntity;
								}

							} catch (Exception e) {
								// A database failure is printed and parsing continues, which
								// normally runs to the document end and returns null.
								e.printStackTrace();
							}
						}
					}
				} 
						
				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String sqlText(String value) {
		// Doubles single quotes for use inside a SQL string literal, e.g. O'Neil becomes O''Neil;
		// a null value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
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
