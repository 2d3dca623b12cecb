/*
 * ViewPager that maps between its flat page index and the emoji sets of a XemojiFrameAdapter,
 * which must be set as its adapter before these methods are called. Each method walks the sets in
 * order and sums their page counts to find where each set starts.
 */
package com.id10000.frame.xemoji.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.id10000.db.entity.XemojiSetEntity;

public class XemojiPager extends ViewPager {

	public XemojiPager(Context context) {
		this(context, null);
	}

	public XemojiPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Smooth-scrolls to the first page of the matching set. If no set equals the argument, the
	 * current page stays as it is.
	 */
	public void setCurrentXemojiSet(XemojiSetEntity xemojiSet) {
		int pageIndex = 0;
		XemojiFrameAdapter adapter = (XemojiFrameAdapter)getAdapter();
		for (int i = 0; i < adapter.getXemojiSetCount(); i ++) {
			XemojiSetEntity set = adapter.getXemojiSet(i);
			if (set.equals(xemojiSet)) {
				this.setCurrentItem(pageIndex, true);
			} else {
				pageIndex += adapter.getXemojiPageCount(set);
			}
		}
	}

	public XemojiSetEntity getCurrentXemojiSet() {
		int currentIndex = this.getCurrentItem();
		int pageIndex = 0;
		XemojiFrameAdapter adapter = (XemojiFrameAdapter)getAdapter();
		for (int i = 0; i < adapter.getXemojiSetCount(); i ++) {
			XemojiSetEntity xemojiSet = adapter.getXemojiSet(i);
			// With sets of 2 and 3 pages, item 3 misses the first range [0,2) and falls in [2,5),
			// so the second set is returned. Null means no set covers the item, as when there are
			// no sets.
			if (currentIndex >= pageIndex && currentIndex < pageIndex + adapter.getXemojiPageCount(xemojiSet)) {
				return xemojiSet;
			} else {
				pageIndex += adapter.getXemojiPageCount(xemojiSet);
			}
		}
		return null;
	}

	public int getCurrentXmojiSetIndex() {
		int currentIndex = this.getCurrentItem();
		int pageIndex = 0;
		XemojiFrameAdapter adapter = (XemojiFrameAdapter)getAdapter();
		for (int i = 0; i < adapter.getXemojiSetCount(); i ++) {
			XemojiSetEntity xemojiSet = adapter.getXemojiSet(i);
			if (currentIndex >= pageIndex && currentIndex < pageIndex + adapter.getXemojiPageCount(xemojiSet)) {
				// Position within the set: item 3 above gives 3 - 2 = 1. The method returns -1
				// when no set covers the item.
				return currentIndex - pageIndex;
			} else {
				pageIndex += adapter.getXemojiPageCount(xemojiSet);
			}
		}
		return -1;
	}

}
