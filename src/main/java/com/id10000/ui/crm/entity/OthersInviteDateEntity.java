package com.id10000.ui.crm.entity;

import java.io.Serializable;

/**
 * 下属的邀约或拜访汇总：某人（uid）某天（times，秒）的客户数 total；view 是查看范围。
 * branchid 不在 json 里，由列表按好友或本人资料补上。
 */
public class OthersInviteDateEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String coid;
	private long times;
	private int total;
	private int view;
	private long branchid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCoid() {
		return coid;
	}

	public void setCoid(String coid) {
		this.coid = coid;
	}

	public long getTimes() {
		return times;
	}

	public void setTimes(long times) {
		this.times = times;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getView() {
		return view;
	}

	public void setView(int view) {
		this.view = view;
	}

	public long getBranchid() {
		return branchid;
	}

	public void setBranchid(long branchid) {
		this.branchid = branchid;
	}
}
