// Stand-in for WebRTC's NativeWebRtcContextRegistry (org.webrtc.webrtcdemo), which hands the
// context to the native voice engine; the stand-in VoiceEngine needs none.
package org.webrtc.webrtcdemo;

import android.content.Context;

public class NativeWebRtcContextRegistry {

	public void register(Context context) {
	}
}
