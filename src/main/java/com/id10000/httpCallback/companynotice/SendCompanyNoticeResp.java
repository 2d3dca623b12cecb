/*
 * Handles the reply to sending a notice and saves the sent notice locally. The CompanyNotice
 * passed to the constructor receives the server id from the nid tag; when the xml end tag carries
 * code "0", it is updated in place if a row with the same uid and notice id exists, or inserted
 * otherwise. code and msg are kept in fields through their setters.
 */
package com.id10000.httpCallback.companynotice;

import com.id10000.db.entity.CompanyNotice;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 *  Http回调函数：发送公告
 *
 */
public class SendCompanyNoticeResp {
	 private String code;
	 private String msg;
	 private FinalDb db;
	 private CompanyNotice conotice;
	 
	 public SendCompanyNoticeResp(CompanyNotice conotice,FinalDb db){
		 this.conotice = conotice;
		 this.db = db;
	 }
	 /**
	  * Returns true when code "0" arrives at the xml end tag, whether or not the database step
	  * succeeded; otherwise false.
	  */
	 public boolean httpCallBack(XmlPullParser parser){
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
					// The server's nid becomes the notice id that the later lookup uses;
					// non-numeric text leaves the previous id in place.
					if("nid".equals(tempName)){
						String p = parser.nextText();
						boolean f = StringUtils.isNumeric(p);
						if(f){
							conotice.setNoticeid(Long.parseLong(p));
						}
					}
				}  
				if(parser.getEventType() == XmlPullParser.END_TAG){
					if("xml".equals(tempName)){
						if(StringUtils.isNotEmpty(getCode())&&"0".equals(getCode())){
							/*已存在则更新，否则保存*/
							try {
								// With no notice supplied, nothing is stored but the method still
								// returns true.
								if(conotice!=null){
									List<CompanyNotice> cnlist = db.findAllByWhere(CompanyNotice.class, "uid='"+StringUtils.getUid()+"' and noticeid="+conotice.getNoticeid());
									if(cnlist!=null&&cnlist.size()>0){
										CompanyNotice entity = cnlist.get(0);
										// The stored id, read counts and viewbranchids replace the
										// values on the sent notice, so update keeps the row's
										// identity and the counts already recorded.
										conotice.setId(entity.getId());
										conotice.setReadcount(entity.getReadcount());
										conotice.setUnreadcount(entity.getUnreadcount());
										conotice.setViewbranchids(entity.getViewbranchids());
										db.update(conotice);
									}else{
										db.save(conotice);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Returned even when the lookup or write threw, since that exception
							// is only logged.
							return true;
						}
					}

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
