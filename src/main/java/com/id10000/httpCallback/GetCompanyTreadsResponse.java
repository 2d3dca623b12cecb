/*
 * Parses an XML response that holds a list of company trend items, one per element tag, into
 * CompanyTrendsEntity objects stamped with the uid and branchid given to the constructor, and
 * replaces the stored trends for that uid inside a single FinalDb transaction. httpCallBack is the
 * HttpConnectionCallback entry point: code and msg go to fields, each element start tag creates an
 * entity, its child tags fill it, and each element end tag appends it to ctlist. At the closing
 * xml tag, a code of "0" with a non-empty list deletes every row for the uid and saves the list.
 * ctlist keeps its entries between calls on the same instance.
 */
package com.id10000.httpCallback;

import com.id10000.db.entity.CompanyTrendsEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetCompanyTreadsResponse implements HttpConnectionCallback {

	private FinalDb db;
	private String code;
	private String msg;

	// element
	private List<CompanyTrendsEntity> ctlist = new ArrayList<CompanyTrendsEntity>();
	/**
	 * Stamped on each entity and used as the delete key, so all of this uid's trends are replaced
	 * together.
	 */
	private String uid;
	private long branchid;

	// 如果是在content标签之前有个title标签，则证明要解析节点content
	private boolean contentParse = false;

	public GetCompanyTreadsResponse(String uid, long branchid, FinalDb db) {
		this.uid = uid;
		this.branchid = branchid;
		this.db = db;
	}

	@Override
	public void httpCallBack(XmlPullParser pullParser) {

		// The item being built; it is null between elements.
		CompanyTrendsEntity ctEntity = null;

		try {
			while (pullParser != null
					&& pullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = pullParser.getName();
				if (pullParser.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName))// 编码
					{
						setCode(pullParser.nextText());
					}
					if ("msg".equals(tempName)) {
						setMsg(pullParser.nextText());
					}
					if ("element".equals(tempName)) {
						// Because of the null check, a second element start tag before the end tag
						// keeps filling the current entity instead of replacing it.
						if (null == ctEntity) {
							ctEntity = new CompanyTrendsEntity();
							ctEntity.setUid(uid);
							ctEntity.setBranchid(branchid);
						}
					}
					if ("coid".equals(tempName)) {
						String numStr = pullParser.nextText();
						if (StringUtils.isNumeric(numStr)) {
							ctEntity.setCoid(Long.parseLong(numStr));
						}
					}
					if ("trend_type".equals(tempName)) {
						ctEntity.setTrend_type(pullParser.nextText());
					}
					if ("create_time".equals(tempName)) {
						String numStr = pullParser.nextText();
						if (StringUtils.isNumeric(numStr)) {
							// Seconds become milliseconds by appending three zeros, so
							// "1500000000" gives 1500000000000; text longer than 16 digits fails
							// to parse and the outer catch ends parsing.
							long cTime = Long.parseLong(numStr + "000");
							ctEntity.setCreatetime(cTime);
						}
					}
					if ("title".equals(tempName)) {
						ctEntity.setTitle(pullParser.nextText());
						// Marks that a title was seen, so the next content tag in this element is
						// read.
						contentParse = true;
					}
					if ("summary".equals(tempName)) {
						ctEntity.setSummary(pullParser.nextText());
					}
					if ("url".equals(tempName)) {
						ctEntity.setUrl(pullParser.nextText());
					}
					// Content is read only after a title, and the flag is cleared afterwards, so a
					// second content tag in the same element is ignored.
					if ("content".equals(tempName) && contentParse) {
						ctEntity.setContent(pullParser.nextText());
						contentParse = false;
					}
					if ("nid".equals(tempName)) {
						String numStr = pullParser.nextText();
						if (StringUtils.isNumeric(numStr)) {
							ctEntity.setNoticeid(Long.parseLong(numStr));
						}
					}
				}
				if (pullParser.getEventType() == XmlPullParser.END_TAG) {
					if ("element".equals(tempName)) {
						// Reset on each element end, so a title in one element cannot let the
						// content of the next one through.
						contentParse = false;
						if (null != ctEntity) {
							ctlist.add(ctEntity);
							ctEntity = null;
						}
					}
					if ("xml".equals(tempName)) {
						// If the code is not "0" or no elements were collected, nothing is stored,
						// but the method still returns below.
						if (StringUtils.isNotEmpty(getCode())
								&& "0".equals(getCode()) && null != ctlist
								&& ctlist.size() > 0) {
							// Delete and saves share one transaction; a throw before
							// setTransactionSuccessful leaves it unmarked when endTransaction runs
							// in finally.
							try {
								// 开启事务
								db.beginTransaction();
								// 删除UID下数据的信息
								db.deleteByWhere(CompanyTrendsEntity.class,
										"uid='" + uid + "'");
								// 保存企业动态
								for (int i = 0; i < ctlist.size(); i++) {
									CompanyTrendsEntity cte = ctlist.get(i);
									db.save(cte);
								}
								// 设置事务标志为成功，当结束事务时就会提交事务
								db.setTransactionSuccessful();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								db.endTransaction(); // 处理完成
							}
						}
						// Parsing stops at the closing xml tag whatever the outcome.
						return;
					}
				}
				pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
