package com.id10000.ui.notice.entity;

import java.io.Serializable;

/**
 * 星期选择的一项
 */
public class WeekEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String week;// 显示的星期
	private boolean state;// 是否选中

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
