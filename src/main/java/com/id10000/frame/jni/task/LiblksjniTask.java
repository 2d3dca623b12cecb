/*
 * Wraps a command number and its parameter string so that LiblksjniCallBack.callBack runs on
 * whichever thread or executor runs this task.
 */
package com.id10000.frame.jni.task;

import com.id10000.frame.jni.callback.LiblksjniCallBack;

/**
 *
 *  解析请求结果的返回
 */
public class LiblksjniTask implements Runnable {

    private int cmd;
    private String strParam;

    public LiblksjniTask(int cmd, String strParam) {
        this.cmd = cmd;
        this.strParam = strParam;
    }

    @Override
    public void run() {
        LiblksjniCallBack.getInstance().callBack(cmd, strParam);
    }
}
