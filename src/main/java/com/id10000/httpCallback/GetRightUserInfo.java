/*
 * Reads one friend's profile from an XML response and, when the response code is "0", writes it
 * onto the matching friend row in the local database and refreshes that friend's name and avatar
 * in the message view. httpCallBack gathers profile tags into a fresh FriendEntity and stores code
 * and msg in fields; only when the root xml element closes with code "0" does it query, update and
 * return true.
 */
package com.id10000.httpCallback;

import com.id10000.db.entity.FriendEntity;
import com.id10000.db.sqlvalue.MsgViewSql;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.afinal.db.sqlite.SqlInfo;
import com.id10000.frame.common.StringUtils;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 服务器返回好友信息处理
 */
public class GetRightUserInfo {

	private FinalDb db;

	private String uid;// 自己
	private String fid;

	/**
	 * Set from the code tag during parsing and checked at the closing xml tag; msg is only kept
	 * for getMsg.
	 */
	private String code;
	private String msg;

	public GetRightUserInfo(String uid, String fid, FinalDb db) {
		this.uid = uid;
		this.fid = fid;
		this.db = db;
	}

	public boolean httpCallBack(XmlPullParser parser) {
		FriendEntity fEntity = new FriendEntity();
		fEntity.setUid(uid);
		fEntity.setFid(fid);

		boolean bl = false;
		try {
			while (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName)) {
						setCode(parser.nextText());
					}
					if ("msg".equals(tempName)) {
						setMsg(parser.nextText());
					}
					if ("nickname".equals(tempName)) {
						fEntity.setNickname(parser.nextText());
					}
					if ("header".equals(tempName)) {
						fEntity.setHeader(parser.nextText());
					}
					if ("hdurl".equals(tempName)) {
						fEntity.setHdurl(parser.nextText());
					}
					if ("sign".equals(tempName)) {
						fEntity.setSign(parser.nextText());
					}
					if ("coname".equals(tempName)) {
						fEntity.setConame(parser.nextText());
					}
					if ("gender".equals(tempName)) {
						fEntity.setGender(parser.nextText());
					}
					if ("birthday".equals(tempName)) {
						fEntity.setBirthday(parser.nextText());
					}
					if ("bdtype".equals(tempName)) {
						fEntity.setBdtype(parser.nextText());
					}
					if ("age".equals(tempName)) {
						fEntity.setAge(parser.nextText());
					}
					if ("mobile".equals(tempName)) {
						fEntity.setMobile(parser.nextText());
					}
					if ("phone".equals(tempName)) {
						fEntity.setTel(parser.nextText());
					}
					if ("addr".equals(tempName)) {
						fEntity.setAddr(parser.nextText());
					}
					if ("coid".equals(tempName)) {// 公司ID
						String p = parser.nextText();
						// coid and branchid are set only when the text is numeric; otherwise they
						// keep the new entity's default.
						if (StringUtils.isNumeric(p)) {
							fEntity.setCoid(Long.parseLong(p));
						}
					}
					if ("branchid".equals(tempName)) {// 部门ID
						String p = parser.nextText();
						if (StringUtils.isNumeric(p)) {
							fEntity.setBranchid(Long.parseLong(p));
						}
					}
					if ("gid".equals(tempName)) {// 群ID
						fEntity.setGid(parser.nextText());
					}
				}

				// Because this runs at the root's end tag, the code tag must come earlier in the
				// document; with code missing or not "0" the loop runs on to END_DOCUMENT and
				// false is returned.
				if (parser.getEventType() == XmlPullParser.END_TAG && "xml".equals(tempName)
						&& StringUtils.isNotEmpty(getCode()) && "0".equals(getCode())) {
					List<FriendEntity> flist = db.findAllByWhere(FriendEntity.class,
							"uid='" + uid + "' and fid='" + fid + "' and type in ('1','2','3','5')");
					if (flist != null && flist.size() > 0) {
						FriendEntity f = flist.get(0);
						// Every profile field is copied, so a tag absent from the response
						// overwrites the stored value with the new entity's default.
						f.setNickname(fEntity.getNickname());
						f.setHeader(fEntity.getHeader());
						f.setHdurl(fEntity.getHdurl());
						f.setSign(fEntity.getSign());
						f.setConame(fEntity.getConame());
						f.setGender(fEntity.getGender());
						f.setBirthday(fEntity.getBirthday());
						f.setBdtype(fEntity.getBdtype());
						f.setAge(fEntity.getAge());
						f.setMobile(fEntity.getMobile());
						f.setTel(fEntity.getTel());
						f.setAddr(fEntity.getAddr());
						f.setCoid(fEntity.getCoid());
						f.setBranchid(fEntity.getBranchid());
						f.setGid(fEntity.getGid());
						
						// Pinyin is recomputed after the name fields change and before the row is
						// saved.
						StringUtils.setPinyin(f);
						db.update(f);

						// The message view is not touched when the profile is the user's own.
						if (!uid.equals(fid)) {
							SqlInfo sqlInfo2 = new SqlInfo();
							sqlInfo2.setSql(MsgViewSql.getInstance().updateNameOnline2(uid, fid, StringUtils.getUsername(f), fEntity.getHdurl(),
									fEntity.getHeader(), fEntity.getIsonline()));
							db.exeSqlInfo(sqlInfo2);
						}
					}
					// True even when no friend row matched and nothing was written.
					return true;
				}
				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bl;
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
