package com.id10000.ui.controls.entity;

import java.io.Serializable;

/**
 * 手机通话记录的一条
 */
public class CallLogBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;// 联系人名
	private String number;// 号码
	private String date;// 通话日期
	private int duration;// 通话时长（秒）
	private int type;// 1 呼出，2 呼入，3 未接
	private String content;// 说明

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
