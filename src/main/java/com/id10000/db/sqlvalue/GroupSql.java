/*
 * Builds SQLite statements for groupTB, the user's friend groups: a list of groups with member
 * counts taken from friendTB, plus deletion and renaming of one group, matched by uid and gid.
 */
package com.id10000.db.sqlvalue;

public class GroupSql {
	private static GroupSql groupSql;

	public static GroupSql getInstance() {
		if (null == groupSql) {
			groupSql = new GroupSql();
		}
		return groupSql;
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 返回群的信息列表
	 * 
	 * @param uid
	 * @return
	 */
	public String findGroups(String uid) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("groupTB.id,groupTB.uid,groupTB.gid,groupTB.name,fd.count ");
		sql.append("FROM groupTB ");
		sql.append("left join (");
		sql.append("select gid,count(id) as count from friendTB ");
		// Member counts cover friend rows of types 2 and 3 only; a group without such rows gets a
		// null count from the left join.
		sql.append("where type in ('2','3') and uid='").append(uid);
		sql.append("' group by gid)fd ON groupTB.gid = fd.gid  ");
		sql.append("WHERE groupTB.uid = '").append(uid);
		// Grouping by uid and gid gives each group a single row, with higher gids listed first.
		sql.append("' group by groupTB.uid,groupTB.gid ORDER BY groupTB.gid desc");
		return sql.toString();
	}

	/**
	 * 删除群组
	 * 
	 * @param uid
	 * @param gid
	 * @return
	 */
	public String delGroup(String uid, String gid) {
		// Removes only the group row; friendTB rows that still carry this gid are handled by
		// FriendSql.updateToGroup0 or delGroupF.
		StringBuffer sql = new StringBuffer();
		sql.append("delete from groupTB where ");
		sql.append("uid='").append(uid).append("' and gid='");
		sql.append(gid).append("'");
		return sql.toString();
	}

	/**
	 * 修改群组名称
	 * 
	 * @param uid
	 * @param gid
	 * @param name
	 * @return
	 */
	public String editName(String uid, String gid, String name) {
		StringBuffer sql = new StringBuffer();
		// The name is escaped, so a group called Tom's keeps its quote.
		sql.append("update groupTB set name='").append(escapeQuotes(name)).append("' where ");
		sql.append("uid='").append(uid).append("' and gid='");
		sql.append(gid).append("'");
		return sql.toString();
	}
}
