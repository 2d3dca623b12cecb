package com.id10000.frame.common;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 按扩展名取文件的 MIME 类型，用来交给其他应用打开。
 */
public class OpenFile {

	// 不认识的扩展名为 */*
	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf(".");
		if (dot < 0) {
			return "*/*";
		}
		String ext = name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}
}
