package com.id10000.frame.common;

import com.google.gson.Gson;

/**
 * JSON 与实体的互转（gson）。
 */
public class GsonUtils {

	private static Gson gson = new Gson();

	/** JSON 文本转为 clazz 的实例，文本不合法时为 null */
	public static <T> T jsonTobean(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
