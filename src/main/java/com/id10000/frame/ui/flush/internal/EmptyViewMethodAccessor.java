/*
 * Declares a public setter and an internal setter for an empty view.
 */
package com.id10000.frame.ui.flush.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);

}
