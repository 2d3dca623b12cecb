// Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): WeChat is never
// installed here, so the API registers nothing and sends nothing (false).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
