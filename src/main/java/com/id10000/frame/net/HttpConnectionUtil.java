package com.id10000.frame.net;

/**
 * 
 * 网络通讯工具类
 */
public class HttpConnectionUtil {

}
