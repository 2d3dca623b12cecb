/*
 * Builds SQLite statements over friendaddTB. Two updates set a request's answer and refusal text:
 * one writes the state column of type 1 rows, the other the fstate column of type 2 rows.
 * findFriendAdd lists the user's type 2 rows with a link to any matching friend.
 */
package com.id10000.db.sqlvalue;

public class FriendAddSql {
	private static FriendAddSql faSql;

	public static FriendAddSql getInstance() {
		if (null == faSql) {
			faSql = new FriendAddSql();
		}
		return faSql;
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public String updateCompanyState(String uid, String fid, String state, String text) {
		StringBuffer sql = new StringBuffer();
		sql.append("update friendaddTB set state = '");
		// The refusal text is escaped because it is free text; a null text is written as the word
		// null.
		sql.append(state).append("', refusetext='").append(escapeQuotes(text)).append("' where uid='");
		sql.append(uid).append("' and fid='").append(fid).append("' and type='1'");
		return sql.toString();
	}

	public String updateFriendState(String uid, String fid, String fstate, String text) {
		StringBuffer sql = new StringBuffer();
		sql.append("update friendaddTB set fstate = '");
		sql.append(fstate).append("', refusetext='").append(escapeQuotes(text)).append("' where uid='");
		sql.append(uid).append("' and fid='").append(fid).append("' and type='2'");
		return sql.toString();
	}

	/*
	 * 查询所有个人添加列表
	 */
	public String findFriendAdd(String uid) {
		StringBuffer sql = new StringBuffer();
		// The left join fills friendId only when a type 2 or 3 friend row exists for the same uid
		// and fid; otherwise friendId is null.
		sql.append("select fd.*,f.id as friendId from friendaddTB fd LEFT JOIN friendTB f on fd.uid=f.uid ");
		sql.append("and fd.fid=f.fid and (f.type='2' or f.type='3' ) ");
		sql.append("where fd.uid='").append(uid).append("' and  fd.type ='2'  ORDER BY id desc");
		return sql.toString();
	}
}
