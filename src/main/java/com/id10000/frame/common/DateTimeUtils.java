package com.id10000.frame.common;

import java.util.Calendar;

/**
 * 日历翻页用的日期计算。月份页从 getMinYear() 年 1 月起算（页号 = 年差 * 12 + 月 - 1），
 * 一周从星期一开始，周的页号与前一天的 Calendar.WEEK_OF_YEAR 相同（日历按它翻到选中的周）。
 */
public class DateTimeUtils {

	private static final int MIN_YEAR = 1970;
	private static final int MAX_YEAR = 2100;

	public static int getMinYear() {
		return MIN_YEAR;
	}

	public static int getMaxYear() {
		return MAX_YEAR;
	}

	/** 某月天数，month 为 1-12；0 为上一年 12 月，13 为下一年 1 月 */
	public static int getMonthDays(int year, int month) {
		if (month < 1) {
			year--;
			month += 12;
		} else if (month > 12) {
			year++;
			month -= 12;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 某月 1 日是星期几：0 为星期日，1-6 为星期一至星期六 */
	public static int getWeekDayFromDate(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public static int getTodayMonthIndex() {
		return getTodayMonthIndexByCalendar(Calendar.getInstance());
	}

	/** 日期所在月份的页号 */
	public static int getTodayMonthIndexByCalendar(Calendar cal) {
		return (cal.get(Calendar.YEAR) - MIN_YEAR) * 12 + cal.get(Calendar.MONTH);
	}

	/** 第 weekNo 周（从 1 起）的星期一 */
	public static Calendar getStartDayOfWeekNo(int year, int weekNo) {
		Calendar c = getFirstMonday(year);
		c.add(Calendar.DATE, (weekNo - 1) * 7);
		return c;
	}

	/** 今天在今年的周序号（从 1 起） */
	public static int getTodayWeek() {
		Calendar today = Calendar.getInstance();
		Calendar first = getFirstMonday(today.get(Calendar.YEAR));
		Calendar t = Calendar.getInstance();
		t.clear();
		t.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));
		long days = (t.getTimeInMillis() - first.getTimeInMillis() + 12 * 3600 * 1000L)
				/ (24 * 3600 * 1000L);
		return (int) (days / 7) + 1;
	}

	/**
	 * 下一个星期 week（与 Calendar.DAY_OF_WEEK 同编号，1 为星期日）的 hour:minute，毫秒。
	 * todayWeek 为今天的星期；若就是今天且时间已过，取下周。
	 */
	public static long getDateByWeek(int todayWeek, int week, int hour, int minute) {
		int days = (week - todayWeek + 7) % 7;
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, days);
		if (c.getTimeInMillis() <= System.currentTimeMillis()) {
			c.add(Calendar.DATE, 7);
		}
		return c.getTimeInMillis();
	}

	private static Calendar getFirstMonday(int year) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, Calendar.JANUARY, 1);
		// 1 月 1 日所在的 WEEK_OF_YEAR 第 1 周（从星期日起）的第二天
		c.add(Calendar.DATE, 2 - c.get(Calendar.DAY_OF_WEEK));
		return c;
	}
}
