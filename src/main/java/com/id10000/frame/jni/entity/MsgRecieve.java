/*
 * Holds one UDP result: the command number and its raw parameter string.
 */
package com.id10000.frame.jni.entity;

/**
 * Udp请求结果参数
 */
public class MsgRecieve {
    public int cmd;
    public String strPram;

}
