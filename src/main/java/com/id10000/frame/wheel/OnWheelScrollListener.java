package com.id10000.frame.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when Wheel view is being
 * scrolled
 * <p>
 * The onScrollingFinished() method is called after Wheel view was
 * scrolled
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when Wheel view has been scrolled
     *
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when Wheel view has been scrolled
     *
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
}
