package com.id10000.frame.wheel;

/**
 * Wheel clicked listener interface.
 * <p>
 * The onItemClicked() method is called when an item is clicked during
 * the Wheel scrolling 
 *
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when a item in this view has been clicked
     * @param wheel the wheel view
     * @param itemIndex the item index
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
