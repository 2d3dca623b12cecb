/*
 * Turns page-number strings into ints, giving 1 for null, empty or non-digit input, and formats
 * dates as 17-digit timestamps that sort as text.
 */
package com.id10000.frame.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class Conversion {

	private static Pattern pattern = Pattern.compile("\\d*");

	public static int nullToFirst(String pageNo) {
		int i = pageNo == null ? 1 : getIntType(pageNo);
		return i;
	}

	/**
	 * 得到int型分页参数
	 * 
	 * @param str
	 * @return 为参数传递做准备，不能为字符串"NaN"
	 */
	public static int getIntType(String str) {
		int i = 1;
		if (str.length() != 0) {

			// The pattern accepts only digits: "12" gives 12, while "-3" and "abc" give 1; a digit
			// string beyond int range, such as "99999999999", makes parseInt throw
			// NumberFormatException.
			boolean bl = pattern.matcher(str).matches();

			if (bl) {
				i = Integer.parseInt(str);
			}
		}
		return i;
	}

	/**
	 * DATE转换成String方法(精确到毫秒，用于排序)
	 * 
	 * @param date
	 * @return
	 */
	public static String dateToString17(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return sdf.format(date);
	}

}
