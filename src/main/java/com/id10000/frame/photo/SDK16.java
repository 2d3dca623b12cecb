/*
 * Wraps View.postOnAnimation, added in API 16; callers must check the platform version first.
 */
package com.id10000.frame.photo;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(View v, Runnable invalidate){
		v.postOnAnimation(invalidate);
	}

}
