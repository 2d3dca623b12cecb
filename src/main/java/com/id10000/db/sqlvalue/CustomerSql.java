/*
 * Builds SQLite statements over CustomerMsgTB and customerTB for one user's customer
 * conversations. The paged reads return one row per customer, that is per unique_id, from the last
 * seven days, joined with its unread count and customer details. The update methods mark messages
 * read or change customer fields and states. Free-text values such as name, tel and remark go
 * through escapeQuotes before they are placed inside quotes.
 */
package com.id10000.db.sqlvalue;

public class CustomerSql {
	private static CustomerSql customerSql;

	public static CustomerSql getInstance() {
		if (null == customerSql) {
			customerSql = new CustomerSql();
		}
		return customerSql;
	}

	/**
	 * Doubles each single quote, so O'Neil becomes O''Neil and stays inside the SQL literal. A
	 * null stays null, and StringBuffer.append then writes the word null between the quotes.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public String findCustomerTBPage(String uid, String endday) {
		StringBuffer sql = new StringBuffer();
		sql.append(
				"select cmsg.*,cmsg2.unviewmsgcount,c.site_id,c.name,c.state,c.platform as platform2,c.id as cid from CustomerMsgTB cmsg ");
		sql.append(
				"left join (select count(cmsg2.hasView) as unviewmsgcount,cmsg2.unique_id,cmsg2.createtime from CustomerMsgTB cmsg2 where  cmsg2.uid='");
		// The subquery counts unread messages (hasView '0') per unique_id; a customer with no
		// unread messages gets a null unviewmsgcount from the left join.
		sql.append(uid).append("' and cmsg2.hasView='0' ");
		sql.append("group by cmsg2.unique_id order by cmsg2.createtime) cmsg2 on  cmsg.unique_id=cmsg2.unique_id ");
		sql.append("LEFT JOIN customerTB c on cmsg.unique_id=c.unique_id ");
		sql.append("where  cmsg.uid='").append(uid);
		// date('now','-7 day') yields the date seven days before today, UTC, so only messages
		// created after it qualify. They are grouped to one row per unique_id, and the latest
		// conversations come first.
		sql.append("' and cmsg.createtime>date('now','-7 day')  group by cmsg.unique_id order by cmsg.createtime desc ");
		return sql.toString();
	}

	/**
	 * 查询需下拉刷新的集合
	 * 
	 * @param uid
	 * @param endday
	 * @param uniqueid
	 * @param pageSize
	 * @param pageInt
	 * @return
	 */
	public String findCustomerTBPage(String uid, String endday, String uniqueid, int pageSize, int pageInt) {
		StringBuffer sql = new StringBuffer();
		sql.append(
				"select cmsg.*,cmsg2.unviewmsgcount,c.site_id,c.name,c.state,c.platform as platform2 from CustomerMsgTB cmsg ");
		sql.append(
				"left join (select count(cmsg2.hasView) as unviewmsgcount,cmsg2.unique_id,cmsg2.createtime from CustomerMsgTB cmsg2 where  cmsg2.uid='");
		sql.append(uid).append("' and cmsg2.hasView='0' ");
		sql.append("group by cmsg2.unique_id order by cmsg2.createtime) cmsg2 on  cmsg.unique_id=cmsg2.unique_id ");
		sql.append("LEFT JOIN customerTB c on cmsg.unique_id=c.unique_id ");
		// Leaves out the conversation given by uniqueid, so a page does not repeat the one already
		// shown.
		sql.append("where cmsg.unique_id!='").append(uniqueid);
		sql.append("' and cmsg.uid='").append(uid);
		sql.append("' and cmsg.createtime>date('now','-7 day')  ");
		sql.append("group by cmsg.unique_id order by cmsg.createtime desc Limit ");
		// The offset is pageInt times pageSize, so pageInt 0 with pageSize 20 returns the first 20
		// rows and pageInt 2 starts at row 41.
		sql.append(pageSize).append(" Offset ").append(String.valueOf(pageInt * pageSize));
		return sql.toString();
	}

	/**
	 * Uses the same seven-day window as the paged lists, so the count covers the same messages
	 * those lists draw from.
	 */
	public String findUnviewCount(String uid) {
		StringBuffer sql = new StringBuffer();
		sql.append("select count(id) as unviewCount from CustomerMsgTB where uid= '");
		sql.append(uid).append("' and hasview='0' and createtime>date('now','-7 day')");
		return sql.toString();
	}

	/**
	 * Marks every message of the user as read, with no date limit.
	 */
	public String updateHasView(String uid) {
		StringBuffer sql = new StringBuffer();
		sql.append("update CustomerMsgTB set hasView='1' where  uid= '").append(uid).append("'");
		return sql.toString();
	}

	public String updateState(String uid) {
		StringBuffer sql = new StringBuffer();
		sql.append("update CustomerTB set state='0' where uid= '").append(uid).append("'");
		return sql.toString();
	}

	public String updateInfo(String uid, String unique_id, String name, String tel, String remark) {
		StringBuffer sql = new StringBuffer();
		sql.append("update customerTB set name='").append(escapeQuotes(name)).append("',tel='").append(escapeQuotes(tel)).append("',remark='");
		sql.append(escapeQuotes(remark)).append("' where uid= '").append(uid);
		sql.append("' and unique_id='").append(unique_id).append("'");
		return sql.toString();
	}

	public String updateInfo(String uid, String unique_id, String name, String tel, String gid, String state) {
		StringBuffer sql = new StringBuffer();
		sql.append("update customerTB set name='").append(escapeQuotes(name)).append("',tel='").append(escapeQuotes(tel));
		sql.append("',gid='").append(gid).append("',state='").append(state).append("'");
		sql.append(" where uid= '").append(uid).append("' and unique_id='").append(unique_id).append("'");
		return sql.toString();
	}

	/**
	 * Changes only the customer's group id; the three updateInfo overloads differ only in which
	 * columns they set.
	 */
	public String updateInfo(String uid, String unique_id, String gid) {
		StringBuffer sql = new StringBuffer();
		sql.append("update customerTB set gid='").append(gid).append("' where uid= '").append(uid);
		sql.append("' and unique_id='").append(unique_id).append("'");
		return sql.toString();
	}

	/**
	 * The subquery picks each unique_id that has a message of this user older than createtime. The
	 * outer update then sets state on all messages with that unique_id, newer ones included, and
	 * has no uid condition of its own.
	 */
	public String updateState(String uid, String state, String createtime) {
		StringBuffer sql = new StringBuffer();
		sql.append("update CustomerMsgTB set state='").append(state);
		sql.append("' where  unique_id in(SELECT unique_id FROM customerMsgTB where uid='").append(uid);
		sql.append("' and createtime<'").append(createtime).append("'").append(")");
		return sql.toString();
	}
}
