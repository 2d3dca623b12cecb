/*
 * Walks an XML pull-parser stream and turns each element block into a QuestionInfo holding id,
 * uid, question and answer, while code and msg are kept on the object for the caller. The list is
 * returned only when the closing xml tag is reached. Reaching the end of the document first, or
 * any exception, yields null.
 */
package com.id10000.httpCallback;

import com.id10000.frame.common.StringUtils;
import com.id10000.ui.findpw.entity.QuestionInfo;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class FindPwByQuestionsResp {

	private String code;
	private String msg;
	/**
	 * Kept as a field rather than a local, so calling httpCallBack twice on one instance appends
	 * the second response after the first.
	 */
	private ArrayList<QuestionInfo> list = new ArrayList<QuestionInfo>();
	
	public ArrayList<QuestionInfo> httpCallBack(XmlPullParser parser) {
		 QuestionInfo entity = null;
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
							entity=new QuestionInfo();
						}
					}
					if ("id".equals(tempName)) {
						String p=parser.nextText();
						// Non-numeric text, such as an empty string, leaves the id unset instead
						// of throwing.
						if(StringUtils.isNumeric(p)){
							entity.setId(Long.parseLong(p));
						}
					}
				
					if("uid".equals(tempName)){
						String u=parser.nextText();
						try{
							entity.setUid(Long.parseLong(u));
						}catch(NumberFormatException ignored){
							// Empty or non-numeric text leaves the uid unset.
						}
					}
					
					if("question".equals(tempName)){
						entity.setQuestion(parser.nextText());
					}
					
					if("answer".equals(tempName)){
						entity.setAnswer(parser.nextText());
					}
				}
				
				if (parser.getEventType()==XmlPullParser.END_TAG) {
					
					// An element start tag never calls nextText, so its end tag arrives on a later
					// pass of the loop. Each closed block is added once, and the slot is cleared
					// for the next one.
					if("element".equals(tempName)){
						if(entity!=null){
							list.add(entity);
							entity=null;
						}											
					}
					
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
