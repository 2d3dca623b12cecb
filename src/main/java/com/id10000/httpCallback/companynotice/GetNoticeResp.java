/*
 * Parses the XML response for a single notice into a CompanyNotice and stores it for the current
 * user, updating an existing row or inserting a new one. httpCallBack walks the pull parser event
 * by event: the data start tag creates the notice, the child tags after it fill title, content,
 * times, state, branch ids and read counts, and the closing xml tag decides the outcome. The code
 * and msg values are kept in fields through their setters.
 */
package com.id10000.httpCallback.companynotice;

import com.id10000.db.entity.CompanyNotice;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 *  Http回调函数：解析单条公告
 *
 */
public class GetNoticeResp {
	 private String code;
	 private String msg;
	 private FinalDb db;
	 
	 public GetNoticeResp(FinalDb db){
		 this.db = db;
	 }
	 /**
	  * Returns the parsed notice when the xml end tag arrives with code "0"; any other code, a
	  * null parser or a thrown exception gives null.
	  */
	 public CompanyNotice httpCallBack(XmlPullParser parser){
		 CompanyNotice cnEntity = null;
	   try {
		while(parser!=null&&parser.getEventType()!= XmlPullParser.END_DOCUMENT) {  
			String tempName = parser.getName();  
			if(parser.getEventType() == XmlPullParser.START_TAG){				
				if("code".equals(tempName)){
					setCode(parser.nextText());		
				}	
				if("msg".equals(tempName)){
					setMsg(parser.nextText());	
				}	
				
				if("data".equals(tempName)){
					cnEntity = new CompanyNotice();
					// Tags the notice with the current user's uid, which the lookup at the end
					// also filters on.
					cnEntity.setUid(StringUtils.getUid());	
				}
				
				if("id".equals(tempName)){
					String p = parser.nextText();
					boolean f = StringUtils.isNumeric(p);
					if(f){
						cnEntity.setNoticeid(Long.parseLong(p));
					}
				}
				if("title".equals(tempName)){
					cnEntity.setTitle(parser.nextText());
				}
				if("summary".equals(tempName)){
					cnEntity.setContent1(parser.nextText());
				}
				if("content".equals(tempName)){
					cnEntity.setContent2(parser.nextText());
				}
				if("create_time".equals(tempName)){
					String p = parser.nextText();
					boolean f = StringUtils.isNumeric(p);
					if(f){
						// Appending "000" multiplies the value by 1000, e.g. "1500" becomes
						// 1500000.
						cnEntity.setCreatetime(Long.parseLong(p+"000"));
					}
				}
				if("issend".equals(tempName)){
					String p = parser.nextText();
					boolean f = StringUtils.isNumeric(p);
					if(f){
						cnEntity.setState(Integer.parseInt(p));
					}
				}
				if("end_time".equals(tempName)){
					String p = parser.nextText();
					boolean f = StringUtils.isNumeric(p);
					if(f){
						cnEntity.setEndtime(Long.parseLong(p+"000"));
					}
				}
				if("branchid".equals(tempName)){
					cnEntity.setBranchids(parser.nextText());
				}
				// The read and unread counts are only set when their text is numeric, so a
				// non-numeric value keeps the entity's default.
				if("read_num".equals(tempName)){
					String p = parser.nextText();
					boolean f = StringUtils.isNumeric(p);
					if(f){
						cnEntity.setReadcount(Integer.parseInt(p));
					}
				}
				if("noread_num".equals(tempName)){
					String p = parser.nextText();
					boolean f = StringUtils.isNumeric(p);
					if(f){
						cnEntity.setUnreadcount(Integer.parseInt(p));
					}
				}
				
			}  
			if(parser.getEventType() == XmlPullParser.END_TAG){
				if("xml".equals(tempName)){
					// Only code "0" counts as success; the notice is stored and returned without
					// looking at msg.
					if(StringUtils.isNotEmpty(getCode())&&"0".equals(getCode())){
						/*已存在则更新，否则保存*/
						try {
							// Looks for a stored row with the same uid and notice id, so fetching
							// a notice again updates it instead of duplicating it.
							List<CompanyNotice> cnlist = db.findAllByWhere(CompanyNotice.class, "uid='"+StringUtils.getUid()+"' and noticeid="+cnEntity.getNoticeid());
							if(cnlist!=null&&cnlist.size()>0){
								CompanyNotice entity = cnlist.get(0);
								// Copying the stored primary key makes update target that row;
								// viewbranchids is never parsed from the response, so the stored
								// value is carried over.
								cnEntity.setId(entity.getId());
								cnEntity.setViewbranchids(entity.getViewbranchids());
								db.update(cnEntity);
							}else{
								db.save(cnEntity);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Returned even when the database step threw, since that exception is only
						// logged.
						return cnEntity;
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
