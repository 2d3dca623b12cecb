/*
 * Base class for UDP result handlers; all four hooks do nothing, so subclasses override only the
 * ones they use.
 */
package com.id10000.frame.net.data;

/**
 * udp 网络请求相应的方法类
 */
public abstract class UDPCallback {
    public void success(String strparam) {

    }

    public void fail(int flt, String strparam) {

    }
    public void success() {

    }

    public void fail() {

    }
}
