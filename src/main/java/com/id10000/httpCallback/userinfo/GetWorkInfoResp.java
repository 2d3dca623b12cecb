/*
 * Parses a work-information XML reply into a WorkInfoEntity and stores it locally when the server
 * reports success. The single pass over the pull parser keeps code and msg on the instance. When a
 * data element opens, it starts an entity keyed by the constructor's uid, fid and coid, then fills
 * the work fields from the elements that follow. On the closing xml element with code "0", it
 * updates the row for the same uid and fid, or saves the parsed entity if that row is absent, and
 * returns it; otherwise the result is null.
 */
package com.id10000.httpCallback.userinfo;

import com.id10000.db.entity.WorkInfoEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 查看工作信息
 */
public class GetWorkInfoResp {

	private FinalDb db;
	private String uid;
	private String code;
	private String msg;
	private String fid;
	private long coid;
	public GetWorkInfoResp(String uid, String fid, long coid, FinalDb db) {
		this.uid = uid;
		this.fid = fid;
		this.coid = coid;
		this.db = db;
	}

	
	/**
	 * The stored row is chosen only by the constructor's uid and fid; no id from the reply is
	 * compared against them.
	 */
	public WorkInfoEntity httpCallBack(XmlPullParser parser) {
		WorkInfoEntity winfoEntity = null;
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
						winfoEntity = new WorkInfoEntity();
						winfoEntity.setUid(uid);
						winfoEntity.setFid(fid);
						winfoEntity.setCoid(coid);
					}
					if("branchid".equals(tempName)){
						String p = parser.nextText();
						// branchid is parsed as a long only when numeric, e.g. "12" gives 12; any
						// other text leaves the default.
						if(StringUtils.isNumeric(p)){
							winfoEntity.setBranchid(Long.parseLong(p));
						}
					}
					if("nickname".equals(tempName)){
						winfoEntity.setNickname(parser.nextText());
					}
					if("duty".equals(tempName)){
						winfoEntity.setDuty(parser.nextText());
					}
					if("subphone".equals(tempName)){
						winfoEntity.setSubphone(parser.nextText());
					}
					if("officeaddr".equals(tempName)){
						winfoEntity.setOfficeaddr(parser.nextText());
					}
					if("jointime".equals(tempName)){
						winfoEntity.setJointime(parser.nextText());
					}
					if("jobfunction".equals(tempName)){
						winfoEntity.setJobfunction(parser.nextText());
					}
				}
				if(parser.getEventType() == XmlPullParser.END_TAG && "xml".equals(tempName)) {
					// Storing waits for the closing root xml element, so code and every work field
					// are already parsed.
					if (StringUtils.isNotEmpty(code) && "0".equals(code)) {
						
						try {
							List<WorkInfoEntity> winfolist = db.findAllByWhere(WorkInfoEntity.class,
									"uid='" + sqlText(uid) + "' and fid='"+sqlText(fid)+"'");
							if (winfolist != null && winfolist.size() > 0) {
								WorkInfoEntity entity = winfolist.get(0);
								entity.setNickname(winfoEntity.getNickname());
								// coid comes from the constructor, since the parser reads none
								// from the reply, so an existing row takes the requested company
								// id.
								entity.setCoid(winfoEntity.getCoid());
								entity.setBranchid(winfoEntity.getBranchid());
								entity.setDuty(winfoEntity.getDuty());
								entity.setJobfunction(winfoEntity.getJobfunction());
								entity.setJointime(winfoEntity.getJointime());
								entity.setOfficeaddr(winfoEntity.getOfficeaddr());
								entity.setSubphone(winfoEntity.getSubphone());
								db.update(entity);
								return entity;
							}else{
								// No row for this uid and fid yet, so the parsed entity is
								// inserted as a new one.
								db.save(winfoEntity);
								return winfoEntity;
							}
						} catch (Exception e) {
							// Database failures are printed and parsing moves on, so the method
							// ends by returning null.
							e.printStackTrace();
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
