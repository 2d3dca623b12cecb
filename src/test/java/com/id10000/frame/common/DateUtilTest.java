package com.id10000.frame.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 消息列表、记录列表、动态和通话记录用的时间格式化与解析（时间为毫秒，按本机时区）
 */
public class DateUtilTest {

	private TimeZone saved;

	@Before
	public void zone() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(saved);
	}

	private static long startOfToday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void messageTimeFormatsInLocalZone() {
		long t = new GregorianCalendar(2015, Calendar.MARCH, 5, 8, 9, 10).getTimeInMillis();
		assertEquals("08:09", DateUtil.longToString("HH:mm", t));
		assertEquals("今天 08:09", DateUtil.longToString("今天 HH:mm", t));
		assertEquals("2015-03-05", DateUtil.dateToString("yyyy-MM-dd", new Date(t)));
		assertEquals("2015-03-05 08:09", DateUtil.getDateToString(t));
	}

	@Test
	public void todayYesterdayAndWeekBoundaries() {
		long start = startOfToday();
		assertTrue(DateUtil.isToday(start));
		assertTrue(DateUtil.isToday(System.currentTimeMillis()));
		assertFalse(DateUtil.isToday(start - 1));
		assertTrue(DateUtil.isYesToday(start - 1));
		assertFalse(DateUtil.isYesToday(start));
		assertFalse(DateUtil.isYesToday(start - 24 * 3600 * 1000L - 1));
		// 最近七天：今天和之前六天
		assertTrue(DateUtil.isWeek(start - 6 * 24 * 3600 * 1000L));
		assertFalse(DateUtil.isWeek(start - 6 * 24 * 3600 * 1000L - 1));
	}

	@Test
	public void olderMessagesShowYesterdayDateOrYear() {
		long yesterday = startOfToday() - 2 * 3600 * 1000L;
		assertEquals("昨天 22:00", DateUtil.StringData(yesterday));
		long lastYears = new GregorianCalendar(2014, Calendar.MARCH, 5, 8, 9).getTimeInMillis();
		assertEquals("2014-03-05 08:09", DateUtil.StringData(lastYears));
		Calendar jan1 = Calendar.getInstance();
		jan1.set(Calendar.MONTH, Calendar.JANUARY);
		jan1.set(Calendar.DAY_OF_MONTH, 1);
		jan1.set(Calendar.HOUR_OF_DAY, 7);
		jan1.set(Calendar.MINUTE, 30);
		if (!DateUtil.isToday(jan1.getTimeInMillis()) && !DateUtil.isYesToday(jan1.getTimeInMillis())) {
			assertEquals("01-01 07:30", DateUtil.StringData(jan1.getTimeInMillis()));
		}
	}

	@Test
	public void postTimesAreRelative() {
		long now = System.currentTimeMillis();
		assertEquals("刚刚", DateUtil.getTime(now - 30 * 1000L));
		assertEquals("5分钟前", DateUtil.getTime(now - 5 * 60 * 1000L - 500));
		assertEquals("2014-03-05",
				DateUtil.getTime(new GregorianCalendar(2014, Calendar.MARCH, 5, 8, 9).getTimeInMillis()));
	}

	@Test
	public void parsesDatesAndRejectsOtherText() {
		Date d = DateUtil.stringToDate("yyyy-MM-dd", "2016-02-29");
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		assertEquals(2016, c.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
		assertEquals(29, c.get(Calendar.DAY_OF_MONTH));
		assertNull(DateUtil.stringToDate("yyyy-MM-dd", "昨天"));
	}

	@Test
	public void durationsAndCountdowns() {
		assertEquals("01:05", DateUtil.getTimeText(65));
		assertEquals("01:02:05", DateUtil.getTimeText(3725));
		assertEquals("1小时2分5秒", DateUtil.getTimeText2(3725));
		assertEquals("5秒", DateUtil.getTimeText2(5));
		// 考勤倒计时：毫秒，取绝对值，不足一分钟算 1 分钟
		assertEquals("1小时30分钟", DateUtil.getDistanceTime(90 * 60 * 1000L));
		assertEquals("1小时30分钟", DateUtil.getDistanceTime(-90 * 60 * 1000L));
		assertEquals("1分钟", DateUtil.getDistanceTime(20 * 1000L));
		// 红包抢光用时：秒
		assertEquals("1分5秒", DateUtil.getDistanceTime2(65));
		assertEquals("05", DateUtil.getTimeString(5));
	}

	@Test
	public void noDisturbOnlyWhenSwitchedOn() {
		assertTrue(DateUtil.isNodisturbTime(false));
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		assertEquals(hour >= 8 && hour < 22, DateUtil.isNodisturbTime(true));
	}
}
