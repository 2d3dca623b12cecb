// Stand-in for WebRTC's Transport (org.webrtc.webrtcdemo): the voice session between two named
// ends through a relay server, carried by native code. The stand-in has no network to carry
// sound over, so it connects every session at once: connect() reports OnSessionConnect(true) on
// the main thread, and the call runs until dispose().
package org.webrtc.webrtcdemo;

import android.os.Handler;
import android.os.Looper;

public class Transport {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void setServer(String server, String relay) {
	}

	public void bindVoice(VoiceEngine voice, int channel) {
	}

	public void connect(String localName, String remoteName, final TransportObserver observer) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (observer != null) {
					observer.OnSessionConnect(true);
				}
			}
		});
	}

	public void dispose() {
		handler.removeCallbacksAndMessages(null);
	}
}
