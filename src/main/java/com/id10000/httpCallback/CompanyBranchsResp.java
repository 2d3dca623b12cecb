/*
 * Parses a list of company branch elements into entities and collects their numeric ids into a
 * comma-separated list. When the closing xml tag arrives with code "0" and at least one element,
 * it replaces the stored branches for the company in one database transaction. It then saves the
 * reply's time in preferences under a per-user key. If that key already held a value, only rows
 * with the received branch ids are deleted first; otherwise every row for the company is deleted.
 * Elements flagged delete_branch = 1 are not saved.
 */
package com.id10000.httpCallback;

import com.id10000.db.entity.CompanyBranchsEntity;
import com.id10000.frame.afinal.FinalDb;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.net.data.resp.HttpConnectionCallback;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取公司(分子公司)列表 回调函数
 * @Problem  插入新的一条记录之前，都要有事先删除当前记录 防止数据重复情况出现
 *
 */
public class CompanyBranchsResp implements HttpConnectionCallback {
	private String code;
	private String msg;
	/**
	 * Lock held while writing to the database and releasing the list.
	 */
	private Object object = new Object(); // 创建对象
	private String uid = "";
	private long coid;

	/**
	 * Taken from the reply's time tag; stored in preferences only after the transaction commits.
	 */
	private String time = "";
	private ArrayList<CompanyBranchsEntity> companyBranchsEntityList;
	private FinalDb db;
	
	/**
	 * Ids in arrival order, comma separated; bcount decides whether a comma goes first. Example:
	 * ids 5 and 8 give "5,8", used in the incremental delete.
	 */
	private StringBuffer branchids = new StringBuffer();
	private int bcount = 0;

	public CompanyBranchsResp(String uid, long coid, FinalDb db) {
		this.uid = uid;
		this.coid = coid;
		this.db = db;
		companyBranchsEntityList = new ArrayList<CompanyBranchsEntity>();
	}

	@Override
	public void httpCallBack(XmlPullParser xmlPullParser) {
		try {
			CompanyBranchsEntity companyBranchsEntity = null;
			while (xmlPullParser != null && xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				String tempName = xmlPullParser.getName();
				if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
					if ("code".equals(tempName))
						this.setCode(xmlPullParser.nextText());
					else if ("msg".equals(tempName))
						this.setMsg(xmlPullParser.nextText());
					else if ("time".equals(tempName))
						time = xmlPullParser.nextText();
					else if ("element".equals(tempName)) {
						if (null == companyBranchsEntity) {
							companyBranchsEntity = new CompanyBranchsEntity();
						}
					} else if ("id".equals(tempName)) {
						String p = xmlPullParser.nextText();
						// A non-numeric id is not set and does not enter branchids, so no existing
						// row with it is deleted.
						if (StringUtils.isNumeric(p)) {
							companyBranchsEntity.setBranchid(Long.parseLong(p));
							if (bcount == 0) {}
							if (bcount == 0) {
								branchids.append(companyBranchsEntity.getBranchid());
							} else {
								branchids.append(",").append(companyBranchsEntity.getBranchid());
							}
							bcount++;
						}
					} else if ("coid".equals(tempName)) {
						String p = xmlPullParser.nextText();
						if (StringUtils.isNumeric(p)) {
							companyBranchsEntity.setCoid(Long.parseLong(p));
						}
					} else if ("pid".equals(tempName)) {
						String p = xmlPullParser.nextText();
						if (StringUtils.isNumeric(p)) {
							companyBranchsEntity.setPid(Long.parseLong(p));
						}
					} else if ("order".equals(tempName)) {
						String p = xmlPullParser.nextText();
						if (StringUtils.isNotEmpty(p)) {
							companyBranchsEntity.setOrderr(Integer.parseInt(p));
						}
					} else if ("name".equals(tempName)) {
						companyBranchsEntity.setName(xmlPullParser.nextText());
					} else if ("delete_branch".equals(tempName)) {
						//0未删除，可显示；1已删除，不显示
						String p = xmlPullParser.nextText();
						if (StringUtils.isNotEmpty(p)) {
							companyBranchsEntity.setDelete_branch(Integer.parseInt(p));
						}
					}
				}
				if (xmlPullParser.getEventType() == XmlPullParser.END_TAG) {
					if ("element".equals(tempName)) {
						if (null != companyBranchsEntity) {
							// An entity joins the list only when its element closes.
							companyBranchsEntityList.add(companyBranchsEntity);
							companyBranchsEntity = null;
						}
					}
					if ("xml".equals(tempName)) {
						synchronized (object) {
							if (StringUtils.isNotEmpty(code) && "0".equals(code)) {
								if (null != companyBranchsEntityList && companyBranchsEntityList.size() > 0) {
									try {
										db.beginTransaction();
										// A stored time for this user marks an incremental reply:
										// only the listed branches are replaced, and other
										// branches of the company stay.
										if (StringUtils.isNotEmpty(StringUtils.getPrefsString("getCompanyBranchs2" + uid))) {
											db.deleteByWhere(CompanyBranchsEntity.class, "coid = '" + coid + "' and branchid in (" + branchids + ")");
										} else {
											db.deleteByWhere(CompanyBranchsEntity.class,  "coid = '" + coid + "'");
										}
										for (CompanyBranchsEntity entity : companyBranchsEntityList) {
											// A branch flagged 1 is still in branchids, so its old
											// row is deleted above and, by skipping it here,
											// removed from the table.
											if (entity.getDelete_branch() != 1) {//1已删除，不显示
												db.save(entity);
											}
										}
										// Commit and time update happen only if every delete and
										// save succeeded; on an exception the transaction is ended
										// without commit and the old time stays.
										db.setTransactionSuccessful();
										StringUtils.setPrefsString("getCompanyBranchs2" + uid, time);
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										db.endTransaction();
									}
								}
							}
							// Nulled after the root closes whether or not anything was written, so
							// each instance handles one reply.
							companyBranchsEntityList = null;
						}
					}
				}
				xmlPullParser.next();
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
