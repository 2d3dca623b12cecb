/*
 * Builds SQLite query strings for company_branchTB and hands them out through a shared instance
 * created on first use. findbranchs lists one company's branches, each with a member count taken
 * from friendTB. findCompanyBranchCount counts the branch rows of a company.
 */
package com.id10000.db.sqlvalue;

public class CompanyBranchsSql {
	private static CompanyBranchsSql cbSql;

	/**
	 * Creates the instance on the first call and returns that same object afterwards; it holds no
	 * state, so every call builds strings the same way.
	 */
	public static CompanyBranchsSql getInstance() {
		if (null == cbSql) {
			cbSql = new CompanyBranchsSql();
		}
		return cbSql;
	}

	public String findbranchs(long coid, String uid) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("company_branchTB.id,company_branchTB.branchid,company_branchTB.coid,company_branchTB.pid,company_branchTB.name,fd.count ");
		sql.append("FROM company_branchTB ");
		sql.append("left join (");
		// A branch's members are the friend rows of type 1 or 3 for this uid; a branch with no
		// such rows gets a null count from the left join, not 0.
		sql.append("select branchid,count(id) as count from friendTB where type in ('1','3') ");
		sql.append("and uid = '").append(uid).append("' group by branchid)fd ON company_branchTB.branchid = fd.branchid  ");
		sql.append("WHERE company_branchTB.coid = ").append(coid).append(" ");
		// Sorts by parent id first and then by orderr, so sibling branches stay together in their
		// configured order.
		sql.append("group by company_branchTB.branchid order by company_branchTB.pid,company_branchTB.orderr asc");
		return sql.toString();
	}

	public String findCompanyBranchCount(long coid) {
		StringBuffer sql = new StringBuffer();
		sql.append("select count(id) as count from company_branchTB where coid='");
		sql.append(coid).append("'");
		return sql.toString();
	}

}
