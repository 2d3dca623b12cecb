package com.id10000.frame.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * MD5.GetMD5Code：登录密码和消息 guid 用的摘要，32 位小写十六进制，按 UTF-8 取字节
 */
public class MD5Test {

	@Test
	public void knownDigests() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.GetMD5Code(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.GetMD5Code("abc"));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.GetMD5Code("123456"));
	}
}
