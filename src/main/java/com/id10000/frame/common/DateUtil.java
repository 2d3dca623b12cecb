package com.id10000.frame.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 消息、记录列表用的时间格式化与解析。时间参数除特别说明外都是毫秒。
 */
public class DateUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	/** 按 format 格式化时间 */
	public static String longToString(String format, long time) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date(time));
	}

	public static String dateToString(String format, Date date) {
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	/** 按 format 解析，不合格式时为 null */
	public static Date stringToDate(String format, String s) {
		try {
			return new SimpleDateFormat(format, Locale.CHINA).parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 今天 0 点 */
	private static long startOfToday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static boolean isToday(long time) {
		long start = startOfToday();
		return time >= start && time < start + DAY;
	}

	public static boolean isYesToday(long time) {
		long start = startOfToday();
		return time >= start - DAY && time < start;
	}

	/** 在最近七天内（今天及之前六天） */
	public static boolean isWeek(long time) {
		long start = startOfToday();
		return time >= start - 6 * DAY && time < start + DAY;
	}

	/** 星期几 */
	public static String longToWeek(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 非今天的消息时间：昨天 HH:mm，今年内 MM-dd HH:mm，更早 yyyy-MM-dd HH:mm */
	public static String StringData(long time) {
		if (isYesToday(time)) {
			return longToString("昨天 HH:mm", time);
		}
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
			return longToString("MM-dd HH:mm", time);
		}
		return longToString("yyyy-MM-dd HH:mm", time);
	}

	/** 动态、评论的相对时间：刚刚、x分钟前、x小时前、昨天 HH:mm、MM-dd HH:mm、yyyy-MM-dd */
	public static String getTime(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		if (isToday(time)) {
			return diff / HOUR + "小时前";
		}
		if (isYesToday(time)) {
			return longToString("昨天 HH:mm", time);
		}
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
			return longToString("MM-dd HH:mm", time);
		}
		return longToString("yyyy-MM-dd", time);
	}

	/** 通话记录的日期分组：今天、昨天，或 yyyy-MM-dd */
	public static String getTime2(long time) {
		if (isToday(time)) {
			return "今天";
		}
		if (isYesToday(time)) {
			return "昨天";
		}
		return longToString("yyyy-MM-dd", time);
	}

	/** yyyy-MM-dd HH:mm */
	public static String getDateToString(long time) {
		return longToString("yyyy-MM-dd HH:mm", time);
	}

	/** 选择的时间显示为 yyyy-MM-dd HH:mm */
	public static String getTimeString(Calendar c) {
		return longToString("yyyy-MM-dd HH:mm", c.getTimeInMillis());
	}

	/** 时或分补足两位，如 5 为 "05" */
	public static String getTimeString(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	public static String getTimeString(Date date) {
		return dateToString("yyyy-MM-dd HH:mm", date);
	}

	/** 通话计时（秒）：mm:ss，满一小时为 HH:mm:ss */
	public static String getTimeText(int second) {
		int h = second / 3600;
		int m = second % 3600 / 60;
		int s = second % 60;
		if (h > 0) {
			return String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.CHINA, "%02d:%02d", m, s);
	}

	/** 通话时长（秒）：x小时x分x秒，省去前面为 0 的单位 */
	public static String getTimeText2(long second) {
		long h = second / 3600;
		long m = second % 3600 / 60;
		long s = second % 60;
		StringBuffer sb = new StringBuffer();
		if (h > 0) {
			sb.append(h).append("小时");
		}
		if (h > 0 || m > 0) {
			sb.append(m).append("分");
		}
		sb.append(s).append("秒");
		return sb.toString();
	}

	/** 时间差（毫秒，取绝对值）：x天x小时x分钟，不足一分钟为 1分钟 */
	public static String getDistanceTime(long diff) {
		diff = Math.abs(diff);
		long day = diff / DAY;
		long hour = diff % DAY / HOUR;
		long min = diff % HOUR / MINUTE;
		StringBuffer sb = new StringBuffer();
		if (day > 0) {
			sb.append(day).append("天");
		}
		if (hour > 0) {
			sb.append(hour).append("小时");
		}
		if (min > 0) {
			sb.append(min).append("分钟");
		}
		if (sb.length() == 0) {
			sb.append("1分钟");
		}
		return sb.toString();
	}

	/** 时间差（秒）：x天x小时x分x秒，省去前面为 0 的单位 */
	public static String getDistanceTime2(long second) {
		long day = second / 86400;
		long hour = second % 86400 / 3600;
		long min = second % 3600 / 60;
		long sec = second % 60;
		StringBuffer sb = new StringBuffer();
		if (day > 0) {
			sb.append(day).append("天");
		}
		if (day > 0 || hour > 0) {
			sb.append(hour).append("小时");
		}
		if (day > 0 || hour > 0 || min > 0) {
			sb.append(min).append("分");
		}
		sb.append(sec).append("秒");
		return sb.toString();
	}

	/**
	 * 当前能否浮动提醒：未开勿扰（isNodisturb 为 false）时总能；开了勿扰时，
	 * 在勿扰时段 22:00 至次日 08:00 内不能。
	 */
	public static boolean isNodisturbTime(boolean isNodisturb) {
		if (!isNodisturb) {
			return true;
		}
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return hour >= 8 && hour < 22;
	}
}
