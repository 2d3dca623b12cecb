package com.id10000.ui.crm.entity;

import java.io.Serializable;

/**
 * 一条 CRM 提醒：type 是提醒类型，times 是秒数，read 为 0 表示未读，url 是详情页地址。
 */
public class ReminderEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type;
	private String title;
	private long times;
	private int read;
	private String url;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTimes() {
		return times;
	}

	public void setTimes(long times) {
		this.times = times;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
