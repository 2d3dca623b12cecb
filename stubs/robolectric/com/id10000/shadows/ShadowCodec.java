// Stand-in for the native iLBC library "iLBC_codec" behind com.id10000.frame.record.Codec
// (stubs/robolectric): a Robolectric shadow playing a device's codec. It does no compression: encode
// copies the PCM bytes into the encoded buffer and decode copies them back. Not part of the app.
package com.id10000.shadows;

import com.id10000.frame.record.Codec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Codec.class)
public class ShadowCodec {

    @Implementation
    protected void __constructor__() {
        // the native library is this shadow: nothing to load
    }

    @Implementation
    protected int resetEncoder() {
        return 0;
    }

    @Implementation
    protected int encode(byte[] encoded, int encodedOffset, int encodedSize, byte[] linearPcm, int mode) {
        int n = Math.min(Math.min(encodedSize, linearPcm.length), encoded.length - encodedOffset);
        System.arraycopy(linearPcm, 0, encoded, encodedOffset, n);
        return n;
    }

    @Implementation
    protected int resetDecoder() {
        return 0;
    }

    @Implementation
    protected int decode(byte[] encoded, int encodedOffset, int encodedSize, byte[] linearPcm) {
        int n = Math.min(Math.min(encodedSize, linearPcm.length), encoded.length - encodedOffset);
        System.arraycopy(encoded, encodedOffset, linearPcm, 0, n);
        return n;
    }
}
