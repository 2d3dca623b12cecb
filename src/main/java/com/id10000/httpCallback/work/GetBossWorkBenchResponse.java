/*
 * Walks an XML pull parser from its current event to the end of the document, storing the code and
 * msg texts in fields and returning the apply and task counts. Callers should read getCode and
 * getMsg only after httpCallBack returns.
 */
package com.id10000.httpCallback.work;

import com.id10000.frame.common.StringUtils;

import org.xmlpull.v1.XmlPullParser;

public class GetBossWorkBenchResponse {
	
	private String code;
	private String msg;
	public int[] httpCallBack(XmlPullParser parser){
		// ret[0] holds apply and ret[1] holds task; either stays 0 when its tag is absent or its
		// text fails StringUtils.isNumeric.
		int[] ret=new int[2];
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
					if("apply".equals(tempName)){//接收apply
						String p = parser.nextText();
						if(StringUtils.isNumeric(p)){
							ret[0] = Integer.parseInt(p);
						}
					}
					if("task".equals(tempName)){//接收task
						String p = parser.nextText();
						if(StringUtils.isNumeric(p)){
							ret[1] = Integer.parseInt(p);
						}
					}
				}
				if(parser.getEventType()==XmlPullParser.END_TAG){
					if("xml".equals(tempName)){

					}
				}
				parser.next();
			}
		} catch (Exception e) {
			// An exception stops the loop early, but counts already read are still returned.
			e.printStackTrace();
		}
		return ret;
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
