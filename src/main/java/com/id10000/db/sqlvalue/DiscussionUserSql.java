/*
 * Builds SQLite statements that keep discussionUserTB, the member rows of discussion groups, in
 * step with friend data. Adding a member copies that person's profile fields from the user's
 * friendTB row. The other methods update or remove a member row, matched by did and fid, or by fid
 * alone for profile changes.
 */
package com.id10000.db.sqlvalue;

public class DiscussionUserSql {
	private static DiscussionUserSql duSql;

	public static DiscussionUserSql getInstance() {
		if (null == duSql) {
			duSql = new DiscussionUserSql();
		}
		return duSql;
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public String addDiscussionUser(String uid, String did, String fid) {
		StringBuffer sql = new StringBuffer();
		// INSERT ... SELECT copies markname, nickname, hdurl, header and isonline from the
		// matching friend row and stores isonline in the state column. If the user has no friendTB
		// row for fid, nothing is inserted.
		sql.append(
				"insert into discussionUserTB(did,fid,markname,nickname,hdurl,header,state)  select '" + did + "','" + fid
						+ "', markname,nickname,hdurl,header,isonline  from friendTB where uid='").append(uid)
				.append("' and fid='").append(fid).append("'");

		return sql.toString();
	}

	/**
	 * Matches on fid alone, so the new nickname and avatar reach that person's rows in every
	 * discussion group.
	 */
	public String updateDiscussionUser(String fid, String nickname, String header, String hdurl) {
		StringBuffer sql = new StringBuffer();
		sql.append("update discussionUserTB set nickname='" + escapeQuotes(nickname) + "',header='" + header + "',hdurl='" + hdurl
				+ "' where fid='" + fid + "'");

		return sql.toString();
	}

	public String deleteDiscussionUser(String uid, String did, String fid) {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from discussionUserTB where  did ='" + did + "' and fid = '" + fid + "'");
		return sql.toString();
	}

	public String updateDiscussionUser(String did, String fid, String markname) {
		StringBuffer sql = new StringBuffer();
		sql.append("update discussionUserTB set markname='" + escapeQuotes(markname) + "' where did='" + did + "' and fid='" + fid
				+ "'");

		return sql.toString();
	}

	public String updateDiscussionRoleid(String did, String fid, String roleid) {
		StringBuffer sql = new StringBuffer();
		sql.append("update discussionUserTB set roleid='" + roleid + "' where did='" + did + "' and fid='" + fid
				+ "'");

		return sql.toString();
	}

	/**
	 * is_stop is an int and is written without quotes.
	 */
	public String updateDiscussionIsStop(String did, String fid, int is_stop) {
		StringBuffer sql = new StringBuffer();
		sql.append("update discussionUserTB set is_stop=" + is_stop + " where did='" + did + "' and fid='" + fid
				+ "'");

		return sql.toString();
	}

}
