// Stand-in for the device's audio player behind android.media.MediaPlayer (stubs/robolectric): a
// Robolectric shadow that knows how long a sound file on the device plays, as the player reads it
// from the file: an AMR-NB file (what the microphone stand-in, ShadowMicrophone, records) lasts
// 20 ms a 32-byte frame; a WAV of the app's raw resources (android.resource://..., its tones) its
// data size over its byte rate. Other sources play as Robolectric's ShadowMediaPlayer has them.
// Not part of the app.
package com.id10000.shadows;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowSpeaker extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        DataSource source = DataSource.toDataSource(path);
        if (getMediaInfo(source) == null && path.startsWith("android.resource://")) {
            int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id);
            try {
                byte[] head = new byte[44];
                if (in.read(head) == head.length) {
                    ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                    int byteRate = Math.max(1, b.getInt(28));
                    addMediaInfo(source, new MediaInfo((int) (b.getInt(40) * 1000L / byteRate), 0));
                }
            } finally {
                in.close();
            }
        }
        File file = new File(path);
        if (getMediaInfo(source) == null && file.isFile()) {
            byte[] head = new byte[ShadowMicrophone.AMR.length];
            FileInputStream in = new FileInputStream(file);
            try {
                if (in.read(head) == head.length && Arrays.equals(head, ShadowMicrophone.AMR)) {
                    long frames = (file.length() - head.length) / ShadowMicrophone.FRAME;
                    addMediaInfo(source, new MediaInfo((int) (frames * 20), 0));
                }
            } finally {
                in.close();
            }
        }
        super.setDataSource(path);
    }
}
