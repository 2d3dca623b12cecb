/*
 * Serializable record of one invitation whose ids, names and times are all strings, plus a nested
 * CrmContent. Each field has a plain getter and setter that store and return the same reference.
 */
package com.id10000.ui.crm.entity;

import java.io.Serializable;

public class InviteDateEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String aim;
	private String cid;
	private String cname;
	private String id;
	private String invite_time;
	private String mid;
	private String remind_time;
	/**
	 * Seconds and voices are strings as well, so they must be parsed before any numeric use.
	 */
	private String seconds;

	private String voices;

	private String uid;

	/**
	 * CrmContent is also Serializable, so the nested content travels with the invitation.
	 */
	private CrmContent crmContent;

	public String getAim() {
		return aim;
	}

	public void setAim(String aim) {
		this.aim = aim;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInvite_time() {
		return invite_time;
	}

	public void setInvite_time(String invite_time) {
		this.invite_time = invite_time;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getRemind_time() {
		return remind_time;
	}

	public void setRemind_time(String remind_time) {
		this.remind_time = remind_time;
	}

	public String getSeconds() {
		return seconds;
	}

	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}

	public String getVoices() {
		return voices;
	}

	public void setVoices(String voices) {
		this.voices = voices;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public CrmContent getCrmContent() {
		return crmContent;
	}

	public void setCrmContent(CrmContent crmContent) {
		this.crmContent = crmContent;
	}
}
