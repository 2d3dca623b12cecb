/*
 * Contract for a detector that is fed touch events and reports gestures to a listener.
 */
package com.id10000.frame.ui.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();

	public void setOnGestureListener(OnGestureListener listener);

}
