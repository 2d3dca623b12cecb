/*
 * Callback that RightFinishRelativeLayout calls when a rightward swipe qualifies on release.
 */
package com.id10000.frame.ui.back;

public interface ScrollRightBackListener {
    void onBack();
}
