/*
 * Parses the workbench response into one WorkEntity, which holds score, result and soulsoup, plus
 * one WorkDetailEntity per element tag. On the closing xml tag it deletes the user's stored work
 * and detail rows and saves the parsed ones in a single transaction. Parsing then continues to the
 * end of the document. The WorkEntity is returned even when parsing fails partway, holding
 * whatever fields were set before the failure.
 */
package com.id10000.httpCallback.work;

import com.id10000.db.entity.WorkDetailEntity;
import com.id10000.db.entity.WorkEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class WorkbenchResponse {
	
	private String code;
	private String msg;
	private FinalDb db;
	public WorkbenchResponse(FinalDb db){
		this.db = db;
	}
	public WorkEntity httpCallBack(XmlPullParser parser){
		// Created up front so a non-null entity is always returned; uid and updatetime are set
		// only when a data tag appears.
		WorkEntity wEntity = new WorkEntity();
		List<WorkDetailEntity> wdList = new ArrayList<WorkDetailEntity>();
		WorkDetailEntity wdEntity = null;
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
					if("data".equals(tempName)){
						wEntity.setUid(StringUtils.getUid());
						// updatetime is the local parse time in milliseconds, not a value taken
						// from the response.
						wEntity.setUpdatetime(System.currentTimeMillis());
					}
					if("element".equals(tempName)){//接收element
						wdEntity = new WorkDetailEntity();
						wdEntity.setUid(StringUtils.getUid());
					}
					// A non-numeric score leaves the entity's existing score unchanged.
					if("score".equals(tempName)){
						String p = parser.nextText();
						if(StringUtils.isNumeric(p)){
							wEntity.setScore(Integer.parseInt(p));
						}
					}
					if("result".equals(tempName)){
						wEntity.setResult(parser.nextText());
					}
					if("soulsoup".equals(tempName)){
						wEntity.setSoulsoup(parser.nextText());
					}
					// The detail tags from key to img2 write into wdEntity, so they must sit
					// inside an element; outside one the null entity throws and ends parsing.
					if("key".equals(tempName)){
						wdEntity.setKey(parser.nextText());
					}
					if("name".equals(tempName)){
						wdEntity.setName(parser.nextText());
					}
					if("img".equals(tempName)){
						wdEntity.setImg(parser.nextText());
					}
					if("text".equals(tempName)){
						wdEntity.setText(parser.nextText());
					}
					if("warning".equals(tempName)){
						wdEntity.setWarning(parser.nextText());
					}
					if("mark".equals(tempName)){
						String p = parser.nextText();
						if(StringUtils.isNumeric(p)){
							wdEntity.setMark(Integer.parseInt(p));
						}
					}
					if("type".equals(tempName)){
						wdEntity.setType(parser.nextText());
					}
					if("use".equals(tempName)){
						String p = parser.nextText();
						if(StringUtils.isNumeric(p)){
							wdEntity.setUse(Integer.parseInt(p));
						}
					}
					if("more".equals(tempName)){
						wdEntity.setMore(parser.nextText());
					}
					if("img1".equals(tempName)){
						wdEntity.setImg1(parser.nextText());
					}
					if("img2".equals(tempName)){
						wdEntity.setImg2(parser.nextText());
					}
				}
				if(parser.getEventType()==XmlPullParser.END_TAG){
					// Each detail is added to the list when its element closes, then cleared so
					// later stray tags cannot reuse it.
					if("element".equals(tempName)&&wdEntity!=null){
						wdList.add(wdEntity);
						wdEntity = null;
					}
					// Unlike the apply-type parser, this saves even when wdList is empty, so a
					// response with no elements still clears the stored details.
					if("xml".equals(tempName)&&db!=null){
						try {
							db.beginTransaction();
							// Both deletes match uid only, so after a successful save only the
							// newly parsed work row and details remain for this user.
							db.deleteByWhere(WorkDetailEntity.class, "uid='"+StringUtils.getUid()+"'");
							db.deleteByWhere(WorkEntity.class, "uid='"+StringUtils.getUid()+"'");
							db.save(wEntity);
							for(WorkDetailEntity wd:wdList){
								db.save(wd);
							}
							db.setTransactionSuccessful();
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							db.endTransaction();
						}
					}
				}
				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wEntity;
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
