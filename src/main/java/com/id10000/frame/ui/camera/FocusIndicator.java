/*
 * Callbacks that show focus start, success and failure, and clear the indicator.
 */
package com.id10000.frame.ui.camera;

public interface FocusIndicator {

    void showStart ();

    void showSuccess ();

    void showFail ();

    void clear ();
}
