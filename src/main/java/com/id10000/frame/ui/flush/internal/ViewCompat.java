package com.id10000.frame.ui.flush.internal;

import android.view.View;

/**
 * 在下一帧动画时执行 Runnable。
 */
public class ViewCompat {

	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}

}
