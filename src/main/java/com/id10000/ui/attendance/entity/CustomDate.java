package com.id10000.ui.attendance.entity;

import java.io.Serializable;

import com.id10000.frame.common.DateTimeUtils;

/**
 * 自定义的日期（年、月、日），月份从 1 开始
 */
public class CustomDate implements Serializable {

	private static final long serialVersionUID = 1L;

	public int year;
	public int month;
	public int day;

	/**
	 * 日历翻页的页号对应的月份（从 DateTimeUtils.getMinYear() 年 1 月起算），日为 1 号
	 */
	public CustomDate(int monthIndex) {
		this.year = DateTimeUtils.getMinYear() + monthIndex / 12;
		this.month = monthIndex % 12 + 1;
		this.day = 1;
	}

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * 同一年月的另一天
	 */
	public static CustomDate modifiDayForObject(CustomDate date, int day) {
		return new CustomDate(date.year, date.month, day);
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	@Override
	public String toString() {
		return year + "-" + month + "-" + day;
	}
}
