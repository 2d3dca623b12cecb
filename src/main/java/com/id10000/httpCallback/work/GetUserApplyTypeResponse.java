/*
 * Parses a response that lists apply types into ApplyTypeEntity objects. The all, off and fee tags
 * set a category that every later element inherits, so a category tag must come before its
 * elements. When the closing xml tag is reached with at least one entity and a non-null db, the
 * current user's stored apply types are replaced with the parsed ones in one transaction. The
 * parsed list is returned either way.
 */
package com.id10000.httpCallback.work;

import com.id10000.db.entity.ApplyTypeEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.IdApp;
import com.id10000.frame.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetUserApplyTypeResponse {
	
	private String code;
	private String msg;
	private FinalDb db;
	/**
	 * Category carried from the last all, off or fee tag to each following element; it is 0 until
	 * one of those tags is seen.
	 */
	private int mid;
	public GetUserApplyTypeResponse(FinalDb db){
		this.db = db;
	}
	public List<ApplyTypeEntity> httpCallBack(XmlPullParser parser){
		List<ApplyTypeEntity> atlist = new ArrayList<ApplyTypeEntity>();
		ApplyTypeEntity atEntity = null;
		try {
			while(parser!=null&&parser.getEventType()!=XmlPullParser.END_DOCUMENT){

				String tempName=parser.getName();
				if(parser.getEventType()==XmlPullParser.START_TAG){
					if("code".equals(tempName)){//接收code
						setCode(parser.nextText());
					}
					if("msg".equals(tempName)){//接收msg
						setMsg(parser.nextText());
					}
					if("all".equals(tempName)){
						mid = IdApp.APPLYTYPE_APPLY;
					}
					if("off".equals(tempName)){
						mid = IdApp.APPLYTYPE_DAYOFF;
					}
					if("fee".equals(tempName)){
						mid = IdApp.APPLYTYPE_REIMBURSEMENT;
					}
					if("element".equals(tempName)){//接收element
						atEntity = new ApplyTypeEntity();
						atEntity.setUid(StringUtils.getUid());
						atEntity.setCoid(StringUtils.getCoid());
						atEntity.setMid(mid);
					}
					// name and url assume an enclosing element; outside one atEntity is null, and
					// the resulting exception ends parsing.
					if("name".equals(tempName)){
						atEntity.setName(parser.nextText());
					}
					if("url".equals(tempName)){
						atEntity.setUrl(parser.nextText());
					}
				}
				if(parser.getEventType()==XmlPullParser.END_TAG){
					// Adding on the element end tag and then clearing the reference adds each
					// element exactly once.
					if("element".equals(tempName)&&atEntity!=null){
						atlist.add(atEntity);
						atEntity = null;
					}
					if("xml".equals(tempName)){//接收xml
						// An empty list leaves stored rows untouched, so a response with no
						// elements does not wipe the existing types.
						if(atlist!=null&&atlist.size()>0&&db!=null){
							try {
								db.beginTransaction();
								// Deleting by uid and coid before saving leaves only the newly
								// parsed set for this user and company.
								db.deleteByWhere(ApplyTypeEntity.class, "uid='"+StringUtils.getUid()+"' and coid="+StringUtils.getCoid());
								for(ApplyTypeEntity at:atlist){
									db.save(at);
								}
								db.setTransactionSuccessful();
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								// endTransaction is paired with beginTransaction on every path,
								// including when a delete or save throws.
								db.endTransaction();
							}
						}
					}
				}
				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return atlist;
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
