// Stand-in for Tencent's QQ open SDK Tencent (com.tencent.tauth): QQ and QZone are never installed
// here, so every share is reported to its listener as cancelled and no result ever comes back.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (listener != null) {
			listener.onCancel();
		}
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		if (listener != null) {
			listener.onCancel();
		}
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}

	public void releaseResource() {
	}
}
