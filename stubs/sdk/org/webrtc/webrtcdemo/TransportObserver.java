// Stand-in for WebRTC's TransportObserver (org.webrtc.webrtcdemo): a voice session's events.
package org.webrtc.webrtcdemo;

public interface TransportObserver {
	void OnSessionConnect(boolean bOk);

	void OnRecvTimeout(int escapeTime);
}
