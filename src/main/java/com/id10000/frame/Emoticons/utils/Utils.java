package com.id10000.frame.Emoticons.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 表情库是否已写入数据库的标记（存在偏好设置里）。
 */
public class Utils {

	private static final String PREFS = "emoticons";
	private static final String KEY_INIT_DB = "isInitDb";

	public static boolean isInitDb(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getBoolean(KEY_INIT_DB, false);
	}

	public static void setIsInitDb(Context context, boolean b) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_INIT_DB, b);
		editor.commit();
	}
}
