/*
 * Plain data holder with one public int field, showonline, accessed directly.
 */
package com.id10000.httpCallback.login;

public class Cocfg {

    // 是否在线显示
    public int showonline;
}
