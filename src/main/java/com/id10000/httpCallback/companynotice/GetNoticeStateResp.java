/*
 * Parses the read-state list for one notice and replaces all stored CompanyNoticeDetail rows of
 * that notice with it. Each element tag opens an entity bound to the constructor's notice id, its
 * u, t and s children fill the reader id, read time and state, and the element end tag adds it to
 * the list. When the closing xml tag carries code "0", the old rows are deleted and the new ones
 * saved in one transaction.
 */
package com.id10000.httpCallback.companynotice;

import com.id10000.db.entity.CompanyNoticeDetail;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Http回调函数：解析公告阅读状态
 * 
 */
public class GetNoticeStateResp {
	private String code;
	private String msg;
	private FinalDb db;
	private long noticeid;

	public GetNoticeStateResp(long noticeid, FinalDb db) {
		this.noticeid = noticeid;
		this.db = db;
	}

	/**
	 * Returns true once code "0" is seen at the xml end tag, even if the list is empty, which
	 * clears every stored row for the notice; otherwise false.
	 */
	public boolean httpCallBack(XmlPullParser parser) {
		List<CompanyNoticeDetail> cndlist = new ArrayList<CompanyNoticeDetail>();
		CompanyNoticeDetail entity = null;
		try {
			while (parser != null
					&& parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName)) {
						setCode(parser.nextText());
					}
					if ("msg".equals(tempName)) {
						setMsg(parser.nextText());
					}

					if ("element".equals(tempName)) {
						// A second element start before the previous end tag keeps filling the
						// current entity instead of replacing it.
						if(entity==null){
						entity = new CompanyNoticeDetail();
						entity.setNoticeid(noticeid);
						}
					}
					if ("u".equals(tempName)) {
						entity.setFid(parser.nextText());
					}
					if ("t".equals(tempName)) {
						String p = parser.nextText();
						boolean f = StringUtils.isNumeric(p);
						if (f) {
							// Appending "000" multiplies the value by 1000, e.g. "1500" becomes
							// 1500000.
							entity.setReadtime(Long.parseLong(p + "000"));
						}
					}
					if ("s".equals(tempName)) {
						String p = parser.nextText();
						boolean f = StringUtils.isNumeric(p);
						if (f) {
							entity.setState(Integer.parseInt(p));
						}
					}

				}
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					if ("element".equals(tempName)) {
						if (entity != null) {
							cndlist.add(entity);
							entity = null;
						}
					}
					if ("xml".equals(tempName)) {
						if (StringUtils.isNotEmpty(getCode())
								&& "0".equals(getCode())) {
							/* 删除之前的数据 */
							try {
								db.beginTransaction();
								// Deletes by notice id alone, so rows for that notice are removed
								// whatever their reader.
								db.deleteByWhere(CompanyNoticeDetail.class,
										"noticeid=" + noticeid);
								for (CompanyNoticeDetail cnd : cndlist) {
									db.save(cnd);
								}
								db.setTransactionSuccessful();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								db.endTransaction();
							}
							// True is returned even if the transaction failed, because that
							// exception is only logged.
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
