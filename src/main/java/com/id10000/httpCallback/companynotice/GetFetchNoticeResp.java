/*
 * Parses an XML list of notice history entries into CompanyNoticeHistory objects and, for the
 * first page, replaces the current user's stored history with them. httpCallBack walks the pull
 * parser one event at a time: a start tag named element creates a new entity, the child tags after
 * it fill its fields, and the matching end tag appends it to the list. The code and msg values are
 * kept in fields through their setters, and the closing xml tag decides the result.
 */
package com.id10000.httpCallback.companynotice;

import com.id10000.db.entity.CompanyNoticeHistory;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 *  Http回调函数：解析公告历史列表
 *
 */
public class GetFetchNoticeResp {
	 private String code;
	 private String msg;
	 private FinalDb db;
	 /**
	  * Offset of the requested page; only a value of 0 makes the closing xml tag clear and rewrite
	  * the stored history.
	  */
	 private int start;
	 
	 public GetFetchNoticeResp(int start,FinalDb db){
		 this.start = start;
		 this.db = db;
	 }
	 /**
	  * Returns the list only when the xml end tag arrives with code "0" and at least one entry; an
	  * empty list, any other code, a null parser or a thrown exception all end in null.
	  */
	 public List<CompanyNoticeHistory> httpCallBack(XmlPullParser parser){
		 List<CompanyNoticeHistory> cnhlist = new ArrayList<CompanyNoticeHistory>();
		 CompanyNoticeHistory cnhEntity = null;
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
				
				if("element".equals(tempName)){
					cnhEntity = new CompanyNoticeHistory();
					// Tags each entry with the current user's uid, the same value the later delete
					// filters on.
					cnhEntity.setUid(StringUtils.getUid());
				}
				if("id".equals(tempName)){
					String p = parser.nextText();
					// Non-numeric text leaves the notice id unset instead of letting parseLong
					// throw.
					boolean f = StringUtils.isNumeric(p);
					if(f){
						cnhEntity.setNoticeid(Long.parseLong(p));
					}
				}
				if("title".equals(tempName)){
					cnhEntity.setTitle(parser.nextText());
				}
				if("summary".equals(tempName)){
					cnhEntity.setContent1(parser.nextText());
				}
				if("content".equals(tempName)){
					cnhEntity.setContent2(parser.nextText());
				}
				if("create_time".equals(tempName)){
					String p = parser.nextText();
					boolean f = StringUtils.isNumeric(p);
					if(f){
						// Appending "000" multiplies the value by 1000, e.g. "1500" becomes
						// 1500000.
						cnhEntity.setCreatetime(Long.parseLong(p+"000"));
					}
				}
				if("issend".equals(tempName)){
					String p = parser.nextText();
					boolean f = StringUtils.isNumeric(p);
					if(f){
						cnhEntity.setState(Integer.parseInt(p));
					}
				}
				if("end_time".equals(tempName)){
					String p = parser.nextText();
					boolean f = StringUtils.isNumeric(p);
					if(f){
						cnhEntity.setEndtime(Long.parseLong(p+"000"));
					}
				}
				if("branchid".equals(tempName)){
					cnhEntity.setBranchids(parser.nextText());
				}
				
			}  
			// After nextText the parser sits on that child's end tag, but tempName still holds the
			// child's name, which is never element or xml, so no entry is added twice.
			if(parser.getEventType() == XmlPullParser.END_TAG){
				if("element".equals(tempName)){
					if(cnhEntity!=null){
						cnhlist.add(cnhEntity);
						cnhEntity = null;
					}
				}
				if("xml".equals(tempName)){
					if(StringUtils.isNotEmpty(getCode())&&"0".equals(getCode())&&cnhlist!=null&&cnhlist.size()>0){
						/*删除之前的数据*/
						if(start==0){
							try{
								// The delete and every save run in one transaction that is marked
								// successful only after the last save.
								db.beginTransaction();
								db.deleteByWhere(CompanyNoticeHistory.class, "uid='"+StringUtils.getUid()+"'");
								for(CompanyNoticeHistory cnb:cnhlist){
									db.save(cnb);
								}
								db.setTransactionSuccessful();
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								db.endTransaction();
							}
						}
						// The list is returned even if the database write failed, because that
						// exception is only logged.
						return cnhlist;
					}
				}

			}
			// Advances to the next event; nextText calls above have already moved past their text.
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
