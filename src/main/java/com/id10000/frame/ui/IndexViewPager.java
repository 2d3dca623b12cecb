package com.id10000.frame.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关掉手指滑动翻页的 ViewPager（setScanScroll(false) 后只能用 setCurrentItem 翻页）。
 */
public class IndexViewPager extends ViewPager {

	private boolean isCanScroll = true;

	public IndexViewPager(Context context) {
		super(context);
	}

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		return isCanScroll && super.onInterceptTouchEvent(arg0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return isCanScroll && super.onTouchEvent(arg0);
	}
}
