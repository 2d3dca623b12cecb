/*
 * Declares per-position swipe layout ids plus a dataset-changed notification method.
 */
package com.id10000.frame.ui.swipeitem.interfaces;

@SuppressWarnings("unused")
public interface SwipeAdapterInterface {
    public int getSwipeLayoutResourceId(int position);

    public void notifyDatasetChanged();
}
