// Stand-in for WebRTC's VoiceEngine (org.webrtc.webrtcdemo): a voice device (microphone and
// speaker behind native code), so it keeps only which channels exist and whether each listens,
// plays, sends and is muted. Calls answer 0 for done and -1 for an unknown channel, as the native
// engine does.
package org.webrtc.webrtcdemo;

import java.util.HashMap;
import java.util.Map;

public class VoiceEngine {

	private static class Channel {
		boolean listening;
		boolean playing;
		boolean sending;
		boolean micMuted;
	}

	private final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();
	private int nextChannel;
	private boolean initialized;

	public int init() {
		initialized = true;
		return 0;
	}

	public void dispose() {
		channels.clear();
		initialized = false;
	}

	public int createChannel() {
		if (!initialized) {
			return -1;
		}
		int channel = nextChannel++;
		channels.put(channel, new Channel());
		return channel;
	}

	public int deleteChannel(int channel) {
		return channels.remove(channel) == null ? -1 : 0;
	}

	public int startListen(int channel) {
		Channel c = channels.get(channel);
		if (c == null) {
			return -1;
		}
		c.listening = true;
		return 0;
	}

	public int stopListen(int channel) {
		Channel c = channels.get(channel);
		if (c == null) {
			return -1;
		}
		c.listening = false;
		return 0;
	}

	public int startPlayout(int channel) {
		Channel c = channels.get(channel);
		if (c == null) {
			return -1;
		}
		c.playing = true;
		return 0;
	}

	public int stopPlayout(int channel) {
		Channel c = channels.get(channel);
		if (c == null) {
			return -1;
		}
		c.playing = false;
		return 0;
	}

	public int startSend(int channel) {
		Channel c = channels.get(channel);
		if (c == null) {
			return -1;
		}
		c.sending = true;
		return 0;
	}

	public int stopSend(int channel) {
		Channel c = channels.get(channel);
		if (c == null) {
			return -1;
		}
		c.sending = false;
		return 0;
	}

	public int setMicMute(int channel, boolean mute) {
		Channel c = channels.get(channel);
		if (c == null) {
			return -1;
		}
		c.micMuted = mute;
		return 0;
	}
}
