/*
 * Callback that receives the InputObject describing a clicked text range.
 */
package com.id10000.frame.ui.multiclicktextview;

public interface MultiActionTextviewClickListener {
    public void onTextClick(InputObject clickObject);
}
