// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi), which no registry here
// serves. It only keeps the application context for the other map stand-ins.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static Context getContext() {
		return context;
	}
}
