package com.id10000.ui.attendance.entity;

/**
 * 日历单元格
 */
public class Cell {

	private CustomDate date;// 日期，本月之外的格子为 null
	private int state;// 状态：0 未考勤，1 正常，2 异常，3 无数据，4 非本月，5 今天
	private int day;// 显示的日
	private boolean select;// 是否选中
	private boolean hasData;// 当天是否有记录

	public Cell(CustomDate date, int state, int day, boolean select) {
		this.date = date;
		this.state = state;
		this.day = day;
		this.select = select;
	}

	public CustomDate getDate() {
		return date;
	}

	public void setDate(CustomDate date) {
		this.date = date;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}
}
