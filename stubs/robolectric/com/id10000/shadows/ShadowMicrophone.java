// Stand-in for the device's microphone behind android.media.MediaRecorder (stubs/robolectric): a
// Robolectric shadow that, as a recorder does, writes what it heard to the output file when the
// recording stops: an AMR-NB file (12.2 kbit/s, one 32-byte frame each 20 ms) of the time it
// recorded (silence). Not part of the app.
package com.id10000.shadows;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    /** the AMR file header */
    static final byte[] AMR = { '#', '!', 'A', 'M', 'R', '\n' };
    /** bytes of one 20 ms frame */
    static final int FRAME = 32;

    private long started;

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (getOutputPath() == null) {
            return;
        }
        long frames = (System.currentTimeMillis() - started) / 20;
        byte[] frame = new byte[FRAME];
        frame[0] = 0x3c;
        try {
            FileOutputStream out = new FileOutputStream(getOutputPath());
            try {
                out.write(AMR);
                for (long i = 0; i < frames; i++) {
                    out.write(frame);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
