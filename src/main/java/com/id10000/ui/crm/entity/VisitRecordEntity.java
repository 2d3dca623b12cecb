package com.id10000.ui.crm.entity;

import java.io.Serializable;

/**
 * 一条拜访记录。字段都是字符串：visit_time 和 seconds 由调用方自己转成数字。
 * ccuid 是逗号分隔的抄送人，tid/tname 是联系人，photo、voices 是图片和语音地址。
 */
public class VisitRecordEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String uid;
	private String coid;
	private String cid;
	private String cname;
	private String tid;
	private String tname;
	private String ccuid;
	private String addr;
	private String record;
	private String photo;
	private String voices;
	private String seconds;
	private String visit_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getCcuid() {
		return ccuid;
	}

	public void setCcuid(String ccuid) {
		this.ccuid = ccuid;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getVoices() {
		return voices;
	}

	public void setVoices(String voices) {
		this.voices = voices;
	}

	public String getSeconds() {
		return seconds;
	}

	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}

	public String getVisit_time() {
		return visit_time;
	}

	public void setVisit_time(String visit_time) {
		this.visit_time = visit_time;
	}
}
