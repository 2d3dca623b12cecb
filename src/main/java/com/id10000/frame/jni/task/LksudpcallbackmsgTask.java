/*
 * Decompresses a pushed UDP buffer and forwards the text as command 10101 to
 * Liblksjni.lksudpcallback; a decoding failure is printed and nothing is forwarded.
 */
package com.id10000.frame.jni.task;

import com.id10000.frame.common.ByteUtil;
import com.id10000.frame.jni.Liblksjni;

/**
 *
 * Udp主动发的消息
 */
public class LksudpcallbackmsgTask implements Runnable {

    private byte[] buf;

    public LksudpcallbackmsgTask(byte[] buf) {
        this.buf=buf;
    }

    @Override
    public void run() {
        try {
            String strParam = ByteUtil.getString(ByteUtil.decompress(buf));
            Liblksjni.lksudpcallback(10101, strParam);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
