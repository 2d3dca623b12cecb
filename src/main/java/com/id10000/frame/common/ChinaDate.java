package com.id10000.frame.common;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

/**
 * 公历日期转农历（用系统的 ChineseCalendar），如 2015-02-19 为 "正月初一"。
 */
public class ChinaDate {

	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六",
			"七", "八", "九", "十", "冬", "腊" };
	private static final String[] TENS = { "初", "十", "廿", "三" };
	private static final String[] NUMS = { "一", "二", "三", "四", "五", "六", "七",
			"八", "九", "十" };

	/** 公历 year 年 month 月（1-12）day 日的农历月日，闰月前加 "闰" */
	public static String oneDay(int year, int month, int day) {
		GregorianCalendar g = new GregorianCalendar(year, month - 1, day, 12, 0);
		ChineseCalendar c = new ChineseCalendar(g.getTime());
		int lunarMonth = c.get(ChineseCalendar.MONTH);
		int lunarDay = c.get(ChineseCalendar.DAY_OF_MONTH);
		boolean leap = c.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		return (leap ? "闰" : "") + MONTHS[lunarMonth] + "月" + dayName(lunarDay);
	}

	private static String dayName(int day) {
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		return TENS[day / 10] + NUMS[(day - 1) % 10];
	}

}
