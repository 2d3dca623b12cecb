package com.id10000.frame.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * 考勤和足迹日历的翻页计算：月份页号、每月天数、1 日的星期、按周的起始日和提醒时间
 */
public class DateTimeUtilsTest {

	@Test
	public void monthPagesCountFromJanuaryOfMinYear() {
		Calendar c = new GregorianCalendar(DateTimeUtils.getMinYear() + 1, Calendar.MARCH, 15);
		assertEquals(14, DateTimeUtils.getTodayMonthIndexByCalendar(c));
		assertTrue(DateTimeUtils.getMaxYear() > Calendar.getInstance().get(Calendar.YEAR));
	}

	@Test
	public void monthDaysWrapAcrossYears() {
		assertEquals(29, DateTimeUtils.getMonthDays(2016, 2));
		assertEquals(28, DateTimeUtils.getMonthDays(2015, 2));
		// 1 月的上个月是上一年 12 月
		assertEquals(31, DateTimeUtils.getMonthDays(2016, 0));
		assertEquals(30, DateTimeUtils.getMonthDays(2016, 4));
	}

	@Test
	public void firstWeekdayOfMonth() {
		// 2016-05-01 是星期日，2016-06-01 是星期三
		assertEquals(0, DateTimeUtils.getWeekDayFromDate(2016, 5));
		assertEquals(3, DateTimeUtils.getWeekDayFromDate(2016, 6));
	}

	@Test
	public void weeksStartOnMonday() {
		// 2016-01-01 是星期五，第 1 周（与日历的 WEEK_OF_YEAR 相同）从 2015-12-28（星期一）开始
		Calendar c = DateTimeUtils.getStartDayOfWeekNo(2016, 1);
		assertEquals(2015, c.get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));
		assertEquals(28, c.get(Calendar.DAY_OF_MONTH));
		c = DateTimeUtils.getStartDayOfWeekNo(2016, 3);
		assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
		assertEquals(11, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.MONDAY, c.get(Calendar.DAY_OF_WEEK));
	}

	@Test
	public void weeklyReminderIsTheNextSuchDayInTheFuture() {
		Calendar now = Calendar.getInstance();
		int today = now.get(Calendar.DAY_OF_WEEK);
		int target = today % 7 + 1; // 明天的星期
		long t = DateTimeUtils.getDateByWeek(today, target, 9, 30);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		assertEquals(target, c.get(Calendar.DAY_OF_WEEK));
		assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, c.get(Calendar.MINUTE));
		assertTrue(t > System.currentTimeMillis());
		assertTrue(t - System.currentTimeMillis() <= 2 * 24 * 3600 * 1000L);
		// 今天且时间已过：下周同一天
		long past = DateTimeUtils.getDateByWeek(today, today, 0, 0);
		assertTrue(past - System.currentTimeMillis() > 6 * 24 * 3600 * 1000L - 60 * 1000L);
	}
}
