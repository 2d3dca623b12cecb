/*
 * Builds SQLite statements for a user's notices: paged reads of company notices and of system
 * notices, both newest first, and an update of the branch list that can see a notice. Each method
 * only returns the finished string, and the caller runs it.
 */
package com.id10000.db.sqlvalue;

public class CompanyNoticeSql {
	private static CompanyNoticeSql companyNoticeSql;

	public static CompanyNoticeSql getInstance() {
		if (null == companyNoticeSql) {
			companyNoticeSql = new CompanyNoticeSql();
		}
		return companyNoticeSql;
	}

	/**
	 * 返回公司公告的分页查询
	 * 
	 * @param uid
	 * @param start
	 *            0开始
	 * @param pageCount
	 * @return
	 */
	public String findCompanyNoticePage(String uid, int start, int pageCount) {
		StringBuffer sql = new StringBuffer();
		sql.append("select * from company_noticeTB where uid='");
		sql.append(uid);
		// Only notices with state 1 are returned. SQLite's LIMIT a,b takes an offset and then a
		// count, so start 20 with pageCount 10 yields the 21st to 30th newest rows.
		sql.append("' and state=1 order by createtime desc limit ").append(start).append(",").append(pageCount);
		return sql.toString();
	}

	/**
	 * 返回系统消息的分页查询
	 * 
	 * @param uid
	 * @param start
	 *            0开始
	 * @param pageCount
	 * @return
	 */
	public String findSystemNoticePage(String uid, int start, int pageCount) {
		StringBuffer sql = new StringBuffer();
		sql.append("select * from SystemNoticeTB where uid='");
		sql.append(uid);
		// Unlike the company query, no state filter applies here, so every system notice of the
		// user is paged.
		sql.append("'  order by createtime desc limit ").append(start).append(",").append(pageCount);
		return sql.toString();
	}

	/**
	 * 更新新的可见范围
	 * 
	 * @param uid
	 *            用户id
	 * @param noticeid
	 *            公告id
	 * @param viewbranchids
	 *            新的branchids
	 * @return
	 */
	public String updateViewbranchids(String uid, long noticeid, String viewbranchids) {
		StringBuffer sql = new StringBuffer();
		sql.append("update company_noticeTB set viewbranchids='");
		sql.append(viewbranchids);
		// noticeid is a long and goes in unquoted, while uid is compared as a quoted string.
		sql.append("' where uid='").append(uid).append("' and noticeid=");
		sql.append(noticeid);
		return sql.toString();
	}

}
