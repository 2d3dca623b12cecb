/*
 * A RelativeLayout that watches every touch on its way to the children and reports a rightward
 * swipe to a ScrollRightBackListener. On down it records the raw screen position. On move, a drag
 * to the right whose horizontal travel is more than twice the vertical travel is kept from the
 * children. On release, such a drag longer than 80 pixels calls onBack and the children get a
 * cancel instead of the release. onTouchEvent claims every gesture so that the rest of it keeps
 * arriving here.
 */
package com.id10000.frame.ui.back;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RightFinishRelativeLayout extends RelativeLayout {
    private static final String TAG = "HFFinishRelativeLayout";
    /**
     * Screen position of the last ACTION_DOWN. Both move and up measure their travel from this
     * point, not from the previous move.
     */
    float   lastRawX       = 0;
    float   lastRawY       = 0;
    private float                 xLast;
    private float                 yLast;
    FragmentActivity activity;

    private float xDistance, yDistance;
    private ScrollRightBackListener scrollRightFinishListener;

    public void setScrollRightFinishListener(ScrollRightBackListener scrollRightFinishListener) {
        this.scrollRightFinishListener = scrollRightFinishListener;
    }

    public RightFinishRelativeLayout(Context context) {
        super(context);
    }

    public RightFinishRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = ev.getRawX();
                lastRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Example: down at (100, 200) and up at (300, 250) give dx = 200 and |dy| = 50.
                // Since 200 > 80 and 200/2 - 50 = 50 > 0, the swipe counts. An up at (150, 250)
                // gives dx = 50, which fails the 80 check, so the release goes to super.
                float currRawX = ev.getRawX() - lastRawX;
                float currRawY = ev.getRawY() - lastRawY;
                // Only the vertical travel is made absolute. A leftward swipe keeps a negative dx
                // and never passes.
                if (currRawY < 0) {
                    currRawY = -currRawY;
                }
                if (currRawX > 80f) {
                    if (currRawX / 2 - currRawY > 0) {
                        if (scrollRightFinishListener != null) {
                            scrollRightFinishListener.onBack();
                            // The children get this release as a cancel, so no click fires under
                            // the swipe and their pressed state is cleared. With no
                            // listener set, the release goes to super as usual.
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                            // The real release is not passed to super, so no child sees it.
                            return false;
                        }
                        break;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                currRawX = ev.getRawX() - lastRawX;
                currRawY = ev.getRawY() - lastRawY;
                if (currRawY < 0) {
                    currRawY = -currRawY;
                }
                // Unlike the release, a move has no distance threshold. Any mostly-horizontal
                // rightward drag is swallowed, and once the drag turns more vertical, moves reach
                // the children again.
                if (currRawX > 0) {
                    if (currRawX / 2 - currRawY > 0) {

                        return true;
                    }

                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                break;
            }
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true for every action means the down is consumed even over empty space. The
        // parent then keeps sending the rest of the gesture to this layout's dispatchTouchEvent.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

}
