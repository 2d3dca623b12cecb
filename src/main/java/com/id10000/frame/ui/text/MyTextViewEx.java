package com.id10000.frame.ui.text;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Redraws itself every SPEED ms while its window has focus. Once focus is lost, the loop ends
 * until start() is called again or the window gains focus.
 */
public class MyTextViewEx extends TextView implements Runnable {

    private final int SPEED = 400;
    private Handler handler = new Handler();

    public MyTextViewEx(Context context) {
        super(context);
        this.start();
    }

    public MyTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.start();
    }

    public void run() {
        if (super.hasWindowFocus()) {
            super.postInvalidate();
            handler.postDelayed(this, SPEED);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            this.stop();
            this.start();
        }
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    public void start() {
        handler.post(this);
    }

}
