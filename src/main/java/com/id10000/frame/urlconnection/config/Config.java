/*
 * Shared constants for the HTTP helpers: request method names, the charset, the timeouts, and the
 * message codes that FileHttp posts to mHandler for upload progress, success and failure.
 */
package com.id10000.frame.urlconnection.config;

public class Config {
	/**
	 * 0x2710 is 10000, which FileHttp passes to HttpURLConnection as milliseconds.
	 */
	public static final int CONNECTTIMEOUT = 0x2710;
	public static final String CHAR_SET = "UTF-8";
	public static final int READTIMEOUT = 0x2710;
	public static final String POST = "POST";
	public static final String GET = "GET";
	public static final String HEAD = "HEAD";

	public static final int HTTP_SUCCESS = 0x0001;    //request网络请求成功
	public static final int HTTP_FAIL = 0x0002;    //request网络请求失败

	public static final int HTTP_FILE_LOADING = 0x0003;    //文件上传中
	public static final int HTTP_FILE_SUCCESS = 0x0004;    //文件上传成功
	public static final int HTTP_FILE_FAIL = 0x0005;    //文件上传失败
	
}
