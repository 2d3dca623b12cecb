/*
 * Turns a login result code into a UDP callback command. Codes 0 and 1 decompress the buffer and
 * forward its text as 110001 and 110002, code 2 forwards an empty string as 110003, and any other
 * code does nothing. Decompression or callback errors are printed and swallowed.
 */
package com.id10000.frame.jni.task;

import com.id10000.frame.common.ByteUtil;
import com.id10000.frame.jni.Liblksjni;

/**
 *
 *  Udp登录回掉
 */
public class LksudpcallbackloginTask implements Runnable {


    private int loginReturn;
    private byte[] buf;

    public LksudpcallbackloginTask(int loginReturn, byte[] buf) {
        this.loginReturn=loginReturn;
        this.buf=buf;
    }

    @Override
    public void run() {
        try {

            // Only codes 0 and 1 read buf, so for code 2 or an unknown code its content is never
            // touched.
            switch (loginReturn) {
                case 0:{
                    String strParam = ByteUtil.getString(ByteUtil.decompress(buf));
                    Liblksjni.lksudpcallback(110001, strParam);
                    break;
                }
                case 1:{
                    String strParam = ByteUtil.getString(ByteUtil.decompress(buf));
                    Liblksjni.lksudpcallback(110002, strParam);
                    break;
                }
                case 2:{
                    Liblksjni.lksudpcallback(110003, "");
                    break;
                }
                default:{
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
