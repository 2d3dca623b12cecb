// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): a device, so it
// reports the fix that FixSetting reads from stubs/sdk/baidu-location.properties (or system
// properties) to its listeners on the main thread, once on start() and on each requestLocation(),
// and every scanSpan milliseconds while started when the span is 1000 or more.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = FixSetting.fix(option.isNeedAddress());
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (started && option.getScanSpan() >= 1000) {
				report.run();
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
		if (option.getScanSpan() >= 1000) {
			handler.postDelayed(scan, option.getScanSpan());
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
		handler.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}

	/** 0 when a fix is on its way; 1 when the client is not started, as the real SDK answers. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(report);
		return 0;
	}
}
