package com.id10000.ui.locus.entity;

import java.io.Serializable;

/**
 * 轨迹上报时间设置的一行：星期标题或一个时间段
 */
public class LocusConfEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String week;// 星期（标题行）
	private int type;// 1 按星期设置，2 每天相同
	private int sort;// 序号
	private String beginTime;// 开始时间
	private String endTime;// 结束时间

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
