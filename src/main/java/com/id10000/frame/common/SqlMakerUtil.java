package com.id10000.frame.common;

/**
 * 拼 SQL 字面量时过滤文字：单引号写成两个单引号。
 */
public class SqlMakerUtil {

	public static String filterSql(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("'", "''");
	}
}
