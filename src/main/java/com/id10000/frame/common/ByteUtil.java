package com.id10000.frame.common;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.Inflater;

/**
 * 消息通道回调里的字节处理：zlib 解压、按 UTF-8 转字符串。
 */
public class ByteUtil {

	/** zlib 解压，数据不是 zlib 格式时原样返回 */
	public static byte[] decompress(byte[] data) {
		if (data == null) {
			return new byte[0];
		}
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		try {
			byte[] buf = new byte[1024];
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return data;
		} finally {
			inflater.end();
		}
	}

	/** UTF-8 字符串，去掉末尾的 \0 */
	public static String getString(byte[] data) {
		if (data == null) {
			return "";
		}
		int len = data.length;
		while (len > 0 && data[len - 1] == 0) {
			len--;
		}
		try {
			return new String(data, 0, len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data, 0, len);
		}
	}
}
