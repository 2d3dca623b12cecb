/*
 * Abstract indicator for the pages within one emoji set; the frame sets the count to the current
 * set's page total and selects the page's index inside that set.
 */
package com.id10000.frame.xemoji.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class XemojiIndicator extends LinearLayout {

	public XemojiIndicator(Context context) {
		this(context, null);
	}

	public XemojiIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setCount(int count);

	public abstract void setSelected(int index);

}
