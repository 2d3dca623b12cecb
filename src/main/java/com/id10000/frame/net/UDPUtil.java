package com.id10000.frame.net;

/**
 * 
 * Udp网络请求的方法类
 */
public class UDPUtil {
}
