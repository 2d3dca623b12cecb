/*
 * Abstract set-picker strip. The frame gives it the shared adapter and a listener that moves the
 * pager to whatever set is passed to onSelected. The frame calls setSelected to mark the set under
 * the current page, which may be null.
 */
package com.id10000.frame.xemoji.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.id10000.db.entity.XemojiSetEntity;

public abstract class XemojiToolbar extends LinearLayout {

	public interface XemojiToolbarSelectListener {
		void onSelected(XemojiSetEntity xemojiSet);
	}

	/**
	 * Null until setAdapter is called.
	 */
	public XemojiFrameAdapter adapter;

	public XemojiToolbarSelectListener listener;

	public XemojiToolbar(Context context) {
		this(context, null);
	}

	public XemojiToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(XemojiFrameAdapter adapter) {
		this.adapter = adapter;
	}

	public void setToolbarSelectListener(XemojiToolbarSelectListener listener) {
		this.listener = listener;
	}

	public abstract void setSelected(XemojiSetEntity xemojiSet);

}
