/*
 * Gives native encode and decode calls through one process-wide instance; building that instance
 * loads the iLBC_codec library, so the first use of the class loads it.
 */
package com.id10000.frame.record;

public class Codec {
    private static final String TAG = "Codec";

    private static final Codec INSTANCE = new Codec();

    /**
     * Private, so the library load runs once, when the static INSTANCE is initialized.
     */
    private Codec() {
        System.loadLibrary("iLBC_codec");
    }

    public static Codec instance() {
        return INSTANCE;
    }

    public native int resetEncoder();
    public native int encode(byte[] encoded, int encodedOffset, int encodedSize,
                             byte[] linearPcm, int mode);

    public native int resetDecoder();
    public native int decode(byte[] encoded, int encodedOffset, int encodedSize,
                             byte[] linearPcm);
}
