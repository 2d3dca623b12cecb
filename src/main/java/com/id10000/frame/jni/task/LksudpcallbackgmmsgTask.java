/*
 * Decompresses a byte buffer to text, prefixes it with val and passes the result to
 * Liblksjni.lksudpcallback under the given command; any decoding error is printed and nothing is
 * forwarded.
 */
package com.id10000.frame.jni.task;

import com.id10000.frame.common.ByteUtil;
import com.id10000.frame.jni.Liblksjni;

/**
 *
 * Udp群主动发的消息
 */
public class LksudpcallbackgmmsgTask implements Runnable {
    private int cmd;
    private String val;
    private byte[] buf;

    public LksudpcallbackgmmsgTask(int cmd, String val, byte[] buf) {
        this.cmd = cmd;
        this.val = val;
        this.buf = buf;
    }

    @Override
    public void run() {
        try {
            String strParam = ByteUtil.getString(ByteUtil.decompress(buf));
            // val and the decoded text are joined with no separator, so any delimiter must already
            // end val.
            Liblksjni.lksudpcallback(cmd, val + strParam);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
