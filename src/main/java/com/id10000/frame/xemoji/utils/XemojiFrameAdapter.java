/*
 * Flattens every emoji set into one ViewPager page sequence: each set contributes
 * getXemojiPageCount pages, in set order. Subclasses supply the sets, their toolbar views and the
 * page views. The page list is built lazily on the first getCount and rebuilt on each
 * notifyDataSetChanged, reusing existing page views where it can. A second observable, separate
 * from the pager's, lets other views follow the same changes.
 */
package com.id10000.frame.xemoji.utils;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.id10000.db.entity.XemojiSetEntity;

import java.util.ArrayList;

public abstract class XemojiFrameAdapter extends PagerAdapter {

	private ArrayList<XemojiPage> xemojiPages = null;

	/**
	 * On rebuild, an old page is passed as cache only if the old list held a page of the same set
	 * and index at the same flat position. Example: sets A (2 pages) and B (1) give A0 A1 B0. If A
	 * grows to 3, positions 0 and 1 reuse A0 and A1. Position 2 held B0, so A2 gets null, and B0
	 * at position 3 is past the old list, so it gets null too.
	 */
	protected void generateXemojiPages(){
		if (xemojiPages == null) {
			xemojiPages = new ArrayList<XemojiPage>();
			for (int i = 0; i < getXemojiSetCount(); i ++) {
				XemojiSetEntity xemojiSet = getXemojiSet(i);
				for (int j = 0; j < getXemojiPageCount(xemojiSet); j ++) {
					xemojiPages.add(getXemojiPage(xemojiSet, j, null));
				}
			}
		} else {
			int index = 0;
			ArrayList<XemojiPage> pages = new ArrayList<XemojiPage>();
			for (int i = 0; i < getXemojiSetCount(); i ++) {
				XemojiSetEntity xemojiSet = getXemojiSet(i);
				for (int j = 0; j < getXemojiPageCount(xemojiSet); j ++) {
					XemojiPage cache = null;
					if (index < xemojiPages.size() && xemojiPages.get(index).xemojiSet.equals(xemojiSet) && xemojiPages.get(index).pageIndex == j) {
						cache = xemojiPages.get(index);
					}
					pages.add(getXemojiPage(xemojiSet, j, cache));
					index ++;
				}
			}
			xemojiPages = pages;
		}
	}

	@Override
	public int getCount() {
		// Lazy first build; instantiateItem and getItemPosition work on this list once it exists.
		if (xemojiPages == null) {
			generateXemojiPages();
		}
		return xemojiPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is its own view, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		XemojiPage xemojiPage = xemojiPages.get(position);
		// Pages fill their cells only while attached; destroyItem empties them again.
		xemojiPage.showData();
		container.addView(xemojiPage);
		return xemojiPage;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		XemojiPage xemojiPage = (XemojiPage)object;
		xemojiPage.hideData();
		container.removeView(xemojiPage);
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages kept in the rebuilt list report their new position. Any page no longer in it gets
		// POSITION_NONE, so the pager removes it.
		return xemojiPages != null && xemojiPages.indexOf(object) >= 0 ? xemojiPages.indexOf(object) : POSITION_NONE;
	}

	@Override
	public void notifyDataSetChanged() {
		// The list must be rebuilt before super notifies the pager, because the pager then
		// re-reads getCount and getItemPosition against it.
		generateXemojiPages();
		super.notifyDataSetChanged();
		observable.notifyChanged();
	}

	// support-v4 r7 keeps PagerAdapter's observer methods package-private, so the toolbar's observer
	// is kept here.
	private final DataSetObservable observable = new DataSetObservable();

	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	public abstract XemojiSetEntity getXemojiSet(int index);

	public abstract int getXemojiSetCount();

	public abstract int getXemojiSetToolWidth(XemojiSetEntity entity);

	public abstract View getXemojiSetToolView(XemojiSetEntity entity);

	public abstract int getXemojiPageCount(XemojiSetEntity entity);

	/**
	 * cache is null, or a page of this same set and index from the previous build that the
	 * subclass may return as it is.
	 */
	public abstract XemojiPage getXemojiPage(XemojiSetEntity xemojiSet, int index, XemojiPage cache);

}
