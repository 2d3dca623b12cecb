// Stand-in for the Sina Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso): sign-in through the
// Weibo app, which is never installed here, so every sign-in is reported to the listener as
// cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorizeClientSso(WeiboAuthListener listener) {
		if (listener != null) {
			listener.onCancel();
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
