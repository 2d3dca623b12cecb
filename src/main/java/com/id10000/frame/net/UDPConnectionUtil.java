package com.id10000.frame.net;

/**
 *
 * UDP网络获取数据类
 */
public class UDPConnectionUtil {
}
