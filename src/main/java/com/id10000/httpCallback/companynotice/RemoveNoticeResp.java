/*
 * Handles the reply to a notice delete request. httpCallBack reads the code and msg tags, and at
 * the xml end tag a code of "0" removes the matching history row of the current user, shows the
 * delete-success toast and returns true. Any other code shows the server's msg as a toast when it
 * is not empty, and parsing then continues to the end of the document and returns false.
 */
package com.id10000.httpCallback.companynotice;

import android.widget.Toast;

import com.id10000.R;
import com.id10000.db.entity.CompanyNoticeHistory;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;

import org.xmlpull.v1.XmlPullParser;

/**
 *  Http回调函数：删除公告
 *
 */
public class RemoveNoticeResp {
	 private String code;
	 private String msg;
	 private FinalDb db;
	 /**
	  * Server id of the notice being deleted, used together with the current uid to find the local
	  * row.
	  */
	 private long noticeid;
	 
	 public RemoveNoticeResp(long noticeid,FinalDb db){
		 this.noticeid = noticeid;
		 this.db = db;
	 }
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
				}  
				if(parser.getEventType() == XmlPullParser.END_TAG){
					if("xml".equals(tempName)){
						if(StringUtils.isNotEmpty(getCode())&&"0".equals(getCode())){
							/*删除本地数据*/
							try{
								db.deleteByWhere(CompanyNoticeHistory.class, "uid='"+StringUtils.getUid()+"' and noticeid="+noticeid);
							}catch(Exception e){
								e.printStackTrace();
							}
							// The success toast is shown even when the local delete threw, since
							// that exception is only logged.
							UIUtil.toastById(R.string.delete_success, Toast.LENGTH_SHORT);
							return true;
						}else{
							if(StringUtils.isNotEmpty(getMsg())){
								UIUtil.toastByText(getMsg(), Toast.LENGTH_SHORT);
							}
						}
					}

				}
				parser.next();  
			}  
		   } catch (Exception e) {
					e.printStackTrace();
			}
			// Also reached for a null parser or a parse exception.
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
