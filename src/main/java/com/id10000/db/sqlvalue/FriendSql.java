/*
 * Builds SQLite statements over friendTB, the one table that holds all of a user's contacts, with
 * the type column separating the kinds of row. The queries here read types 1 and 3 as company
 * contacts, 2 and 3 as personal friends, and 4 as discussion groups, so a type 3 row appears in
 * both contact lists. The 3-to-2 and 3-to-1 updates take such a row out of one list, and
 * delFriend5 removes type 5 rows. Search methods mix a raw term with two prepared LIKE
 * expressions. Free text goes through escapeQuotes or SqlMakerUtil.filterSql, and each method only
 * returns the string.
 */
package com.id10000.db.sqlvalue;

import com.id10000.frame.common.SqlMakerUtil;
import com.id10000.frame.common.StringUtils;

public class FriendSql {
	private static FriendSql friendSql;

	/**
	 * Created on the first call and shared afterwards; the object has no state, so any instance
	 * builds identical strings.
	 */
	public static FriendSql getInstance() {
		if (null == friendSql) {
			friendSql = new FriendSql();
		}
		return friendSql;
	}

	/**
	 * 修改联系人的备注
	 * 
	 * @param uid
	 * @param fid
	 * @param markname
	 * @return
	 */
	public String updateMarkname(String uid, String fid, String markname) {
		StringBuffer sql = new StringBuffer();
		// markname is escaped, so a note such as Tom's keeps its quote.
		sql.append("update friendTB set markname = '").append(escapeQuotes(markname)).append("' ");
		sql.append("where uid='").append(uid).append("' and fid='").append(fid).append("'");
		return sql.toString();
	}

	/**
	 * 新朋友的头像下载成功后修改数据库头像的路径
	 * 
	 * @param uid
	 * @param fid
	 * @param hdurl
	 * @param type
	 * @return
	 */
	public String updateHead(String uid, String fid, String hdurl, String type) {
		StringBuffer sql = new StringBuffer();
		// Also matches type, so when the same fid has rows of several types only the row of the
		// given kind gets the new avatar path.
		sql.append("update friendTB set hdurl = '").append(hdurl).append("' ");
		sql.append("where uid='").append(uid).append("' and fid='");
		sql.append(fid).append("' and type='").append(type).append("'");
		return sql.toString();
	}

	/**
	 * 修改是否邀请该联系人到公司或群
	 * 
	 * @param uid
	 * @param fid
	 * @param is_invite
	 * @return
	 */
	public String updateIsInvite(String uid, String fid, String is_invite) {
		StringBuffer sql = new StringBuffer();
		sql.append("update friendTB set is_invite = '").append(is_invite).append("' ");
		sql.append("where uid='").append(uid).append("' and fid='").append(fid).append("'");
		return sql.toString();
	}

	public String updateCreateduid(String uid, String fid, String createduid) {
		StringBuffer sql = new StringBuffer();
		sql.append("update friendTB set createduid = '").append(createduid).append("' ");
		sql.append("where uid='").append(uid).append("' and fid='").append(fid).append("'");
		return sql.toString();
	}

	public String updateDescription(String uid, String fid, String description) {
		StringBuffer sql = new StringBuffer();
		sql.append("update friendTB set description = '").append(escapeQuotes(description)).append("' ");
		sql.append("where uid='").append(uid).append("' and fid='").append(fid).append("'");
		return sql.toString();
	}

	public String updateGid(String uid, String fid, String gid) {
		StringBuffer sql = new StringBuffer();
		sql.append("update friendTB set gid = '").append(gid).append("' ");
		sql.append("where uid='").append(uid).append("' and fid='").append(fid).append("'");
		return sql.toString();
	}

	/**
	 * 将公司变为离职状态，3->2
	 * 
	 * @param uid
	 * @return
	 */
	public String update3To2(String uid) {
		StringBuffer sql = new StringBuffer();
		// Every type 3 row becomes type 2, which drops it from the company list (types 1, 3) but
		// keeps it in the friend list (types 2, 3); gid is kept.
		sql.append("update friendTB set type='2' where ");
		sql.append("uid='").append(uid).append("' and type='3'");
		return sql.toString();
	}

	/**
	 * 将公司变为离职状态，3->1
	 * 
	 * @param uid
	 * @return
	 */
	public String update3To1(String uid) {
		StringBuffer sql = new StringBuffer();
		// Every type 3 row becomes type 1, so it stays in the company list but leaves the friend
		// list; unlike updateF3To1, gid is left as it was.
		sql.append("update friendTB set type='1' where ");
		sql.append("uid='").append(uid).append("' and type='3'");
		return sql.toString();
	}

	/**
	 * 公司员工离职时转换
	 * 
	 * @param uid
	 * @param fid
	 * @return
	 */
	public String updateF3To2(String uid, String fid) {
		StringBuffer sql = new StringBuffer();
		sql.append("update friendTB set type='2' where ");
		// Same change as update3To2 but limited to a single contact.
		sql.append("uid='").append(uid).append("' and fid='").append(fid).append("' and type='3'");
		return sql.toString();
	}

	/**
	 * 公司员工离职时转换
	 * 
	 * @param uid
	 * @param fid
	 * @return
	 */
	public String updateF3To1(String uid, String fid) {
		StringBuffer sql = new StringBuffer();
		// Besides becoming type 1, the row's gid is reset to 0, the ungrouped value that
		// updateToGroup0 also uses.
		sql.append("update friendTB set type='1',gid='0' where ");
		sql.append("uid='").append(uid).append("' and fid='").append(fid).append("' and type='3'");
		return sql.toString();
	}

	public String updateDisNameCount(String uid, String fid, String name, int personCount) {
		StringBuffer sql = new StringBuffer();
		sql.append("update friendTB set markname='");
		// The name is cleaned by SqlMakerUtil.filterSql, and the member count is stored as text in
		// sign, so 5 members give sign '5'; only the type 4 row is touched.
		sql.append(SqlMakerUtil.filterSql(name)).append("', sign='").append(personCount).append("' ");
		sql.append("where uid='").append(uid).append("' and fid='").append(fid).append("' and type='4'");
		return sql.toString();
	}

	/**
	 * 删除分组内的全部成员
	 * 
	 * @param uid
	 * @param gid
	 * @return
	 */
	public String delGroupF(String uid, String gid) {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from friendTB where ");
		// Deletes only the type 2 rows of the group; type 3 rows in the same group remain.
		sql.append("uid='").append(uid).append("' and gid='").append(gid).append("' and type='2'");
		return sql.toString();
	}

	/**
	 * 删除公司员工查看权限
	 * 
	 * @param uid
	 * @param fid
	 * @return
	 */
	public String delFriend5(String uid, String fid) {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from friendTB where ");
		// Removes only the type 5 row for this fid; the person's rows of other types stay.
		sql.append("uid='").append(uid).append("' and fid='").append(fid).append("' and type=5");
		return sql.toString();
	}

	/**
	 * Overload limited to one group: its type 3 rows become type 1 and keep their gid.
	 */
	public String update3To1(String uid, String gid) {
		StringBuffer sql = new StringBuffer();
		sql.append("update friendTB set type='1' where ");
		sql.append("uid='").append(uid).append("' and gid='").append(gid).append("' and type='3'");
		return sql.toString();
	}

	/**
	 * 修改分组或备注
	 * 
	 * @param uid
	 * @param fid
	 * @param gid
	 * @return
	 */
	public String updateFGidDesc(String uid, String fid, String gid, String description) {
		StringBuffer sql = new StringBuffer();
		// When StringUtils.isNotEmpty rejects gid, only the description is written and the contact
		// stays in its current group.
		if (StringUtils.isNotEmpty(gid)) {// 分组id不为空
			sql.append("update friendTB set gid='").append(gid).append("', description='").append(escapeQuotes(description))
					.append("' ");
		} else {
			sql.append("update friendTB set description='").append(escapeQuotes(description)).append("' ");
		}
		// Limited to types 2 and 3, the rows that appear in the friend list.
		sql.append("where uid='").append(uid).append("' and fid='").append(fid).append("' and type in ('2','3')");
		return sql.toString();
	}

	/**
	 * 修改群人数
	 * 
	 * @param uid
	 * @param fid
	 * @param sign
	 * @return
	 */
	public String updateDiscount(String uid, String fid, String sign) {
		StringBuffer sql = new StringBuffer();
		// For type 4 rows sign holds the member count as text, the same use updateDisNameCount
		// makes of it.
		sql.append("update friendTB set sign='").append(sign).append("' ");
		sql.append("where uid='").append(uid).append("' and fid='").append(fid).append("' and type='4'");
		return sql.toString();
	}

	/**
	 * 将成员移动到未分组
	 * 
	 * @param uid
	 * @param gid
	 * @return
	 */
	public String updateToGroup0(String uid, String gid) {
		StringBuffer sql = new StringBuffer();
		// Moves a group's friend rows (types 2, 3) to gid 0 instead of deleting them, which is the
		// alternative to delGroupF.
		sql.append("update friendTB set gid='0' where ");
		sql.append("uid='").append(uid).append("' and gid='").append(gid).append("' and type in ('2','3')");
		return sql.toString();
	}

	/**
	 * 查询某个群的人数
	 * 
	 * @param uid
	 * @param gid
	 * @return
	 */
	public String findGroupFCount(String uid, String gid) {
		StringBuffer sql = new StringBuffer();
		// Counts the same rows, types 2 and 3 with this gid, that GroupSql.findGroups counts per
		// group.
		sql.append("select count(id) as count from friendTB where uid='").append(uid).append("' ");
		sql.append("and gid='").append(gid).append("' and type in ('2','3')");
		return sql.toString();
	}

	/**
	 * 用户修改个人信息
	 * 
	 * @param uid
	 * @param hdurl
	 * @param header
	 * @param sign
	 * @return
	 */
	public String updateFselfinfo(String uid, String hdurl, String header, String sign) {
		StringBuffer sql = new StringBuffer();
		sql.append("update friendTB set hdurl='").append(hdurl).append("', header='").append(header);
		sql.append("',sign='").append(escapeQuotes(sign)).append("' where ");
		// fid equal to uid selects the user's own rows, so the new avatar and signature show in
		// the company and friend lists alike.
		sql.append("uid='").append(uid).append("' and fid='").append(uid).append("' and type in ('1', '2','3')");
		return sql.toString();
	}

	public String updateAllF3To2(String uid, String notinFid) {
		StringBuffer sql = new StringBuffer();
		sql.append("update friendTB set type='2' where ");
		sql.append("uid='").append(uid).append("' and type='3' and fid not in (");
		// notinFid is placed inside NOT IN as given, so the caller passes a ready, comma-separated
		// list with its own quotes, such as '10','11'; the contacts listed stay type 3.
		sql.append(notinFid).append(")");
		return sql.toString();
	}

	public String updateAllF3To1(String uid, String notinFid) {
		StringBuffer sql = new StringBuffer();
		// Same selection as updateAllF3To2, but the rows become type 1 and their gid is reset to
		// 0.
		sql.append("update friendTB set type='1',gid='0' where ");
		sql.append("uid='").append(uid).append("' and type='3' and fid not in (");
		sql.append(notinFid).append(")");
		return sql.toString();
	}

	/**
	 * 更新公司名字
	 * 
	 * @param uid
	 * @param fid
	 * @param name
	 * @return
	 */
	public String updateComMarkname(String uid, String fid, String name) {
		StringBuffer sql = new StringBuffer();
		// The company name is cleaned by SqlMakerUtil.filterSql rather than escapeQuotes; only
		// type 1 and 3 rows of this fid change.
		sql.append("update friendTB set markname='").append(SqlMakerUtil.filterSql(name)).append("' ");
		sql.append(" where uid='").append(uid).append("' and fid='").append(fid).append("'");
		sql.append(" and type in ('1','3')");
		return sql.toString();
	}

	/**
	 * 更新用户所属部门
	 * 
	 * @param uid
	 * @param fid
	 * @param branchid
	 * @return
	 */
	public String updateComBranchid(String uid, String fid, String branchid) {
		StringBuffer sql = new StringBuffer();
		// branchid is also passed through SqlMakerUtil.filterSql and is written as a quoted
		// string.
		sql.append("update friendTB set branchid='").append(SqlMakerUtil.filterSql(branchid)).append("' ");
		sql.append(" where uid='").append(uid).append("' and fid='").append(fid).append("'");
		sql.append(" and type in ('1','3')");
		return sql.toString();
	}

	/**
	 * 获取企业联系人列表
	 * 
	 * @param uid
	 * @return
	 */
	public String findCompanyList(String uid) {
		StringBuffer sql = new StringBuffer();
		sql.append("select id,uid,fid,type,markname,nickname,header,hdurl,coid,branchid,fpinyin,spelling,admin,sign from friendTB where uid='");
		// Ordered by isonline first and spelling second, so contacts are grouped by online status
		// and alphabetical within each group.
		sql.append(uid).append("' and type in ('1','3') order by isonline,spelling asc");
		return sql.toString();
	}

	/**
	 * 获取好友列表
	 * 
	 * @param uid
	 * @return
	 */
	public String findGroupList(String uid) {
		StringBuffer sql = new StringBuffer();
		sql.append(
				"select id,uid,fid,type,description,nickname,header,hdurl,coid,branchid,gid,fpinyin,spelling,admin,sign from friendTB where uid='");
		sql.append(uid).append("' and type in ('2','3') order by spelling asc");
		return sql.toString();
	}

	/**
	 * 获取讨论组列表
	 * 
	 * @param uid
	 * @return
	 */
	public String findDiscussionList(String uid) {
		StringBuffer sql = new StringBuffer();
		sql.append(
				"select id,uid,fid,type,markname,nickname,sign,createduid,header,hdurl from friendTB where uid ='");
		// Discussion groups come newest first, by local id.
		sql.append(uid).append("' and type='4' order by id desc");
		return sql.toString();
	}

	/**
	 * s is escaped and matched as a substring of fid, markname and nickname. ss1 and ss2 are
	 * inserted as complete SQL expressions, so callers pass them already quoted with their
	 * wildcards, such as '%zs%'. ss1 is tried against fpinyin and fpinyinall, and ss2 against
	 * spelling and spellingall.
	 */
	public String searchCo(String s, String ss1, String ss2, String uid) {
		StringBuffer sql = new StringBuffer();
		sql.append(
				"select id,uid,fid,type,description,markname,nickname,header,hdurl,fpinyin,platform,isonline,spelling from friendTB where ");
		sql.append("uid = '").append(uid).append("' and type in ('1','3') and ");
		sql.append("(");
		sql.append("fid like '%").append(escapeQuotes(s)).append("%' or ");
		sql.append("markname like '%").append(escapeQuotes(s)).append("%' or ");
		sql.append("nickname like '%").append(escapeQuotes(s)).append("%'  or ");
		sql.append("fpinyin like ").append(ss1).append(" or fpinyinall like ").append(ss1).append(" or ");
		sql.append("spelling like ").append(ss2).append(" or spellingall like ").append(ss2);
		sql.append(") order by isonline asc,spelling asc");
		return sql.toString();
	}

	/**
	 * Like searchCo, but over types 2 and 3, leaving out the user's own row (fid equal to uid) and
	 * matching description instead of markname.
	 */
	public String searchFr(String s, String ss1, String ss2, String uid) {
		StringBuffer sql = new StringBuffer();
		sql.append(
				"select id,uid,fid,type,description,markname,nickname,header,hdurl,fpinyin,platform,isonline,spelling from friendTB where ");
		sql.append("uid = '").append(uid).append("' and ");
		sql.append("fid !='").append(uid).append("' and ");
		sql.append("type in ('2','3') and ");
		sql.append("(");
		sql.append("fid like '%").append(escapeQuotes(s)).append("%' or ");
		sql.append("description like '%").append(escapeQuotes(s)).append("%' or ");
		sql.append("nickname like '%").append(escapeQuotes(s)).append("%'  or ");
		sql.append("fpinyin like ").append(ss1).append(" or fpinyinall like ").append(ss1).append(" or ");
		sql.append("spelling like ").append(ss2).append(" or spellingall like ").append(ss2);
		sql.append(") order by isonline asc,spelling asc");
		return sql.toString();
	}

	/**
	 * Discussion groups are searched only on markname, fpinyin and spelling, and results are
	 * sorted by spelling alone.
	 */
	public String searchDc(String s, String ss1, String ss2, String uid) {

		StringBuffer sql = new StringBuffer();
		sql.append(
				"select id,uid,fid,type,description,markname,nickname,header,hdurl,fpinyin,platform,isonline,spelling from friendTB where ");
		sql.append("uid = '").append(uid).append("' and type ='4' ");
		sql.append("and (");
		sql.append("markname like '%").append(escapeQuotes(s)).append("%' or ");
		sql.append("fpinyin like ").append(ss1).append(" or ");
		sql.append("spelling like ").append(ss2);
		sql.append(") order by spelling asc");
		return sql.toString();
	}

	/**
	 * Reads the user's own row (fid equal to uid) among company contacts.
	 */
	public String findMycoName(String uid) {
		StringBuffer sql = new StringBuffer();
		sql.append(
				"select uid, fid,type,description,markname,nickname,header,hdurl from friendTB where uid='");
		sql.append(uid);
		sql.append("' and fid='");
		sql.append(uid);
		sql.append("' and type in ('1','3')");
		return sql.toString();
	}

	/**
	 * Doubles single quotes, so a value such as it's stays inside its literal; null stays null and
	 * is appended as the word null.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Reads only branchid from the same self row that findMycoName returns.
	 */
	public String findMyBranchid(String uid) {
		StringBuffer sql = new StringBuffer();
		sql.append("select branchid from friendTB where uid='");
		sql.append(uid);
		sql.append("' and fid='");
		sql.append(uid);
		sql.append("' and type in ('1','3')");
		return sql.toString();
	}
}
