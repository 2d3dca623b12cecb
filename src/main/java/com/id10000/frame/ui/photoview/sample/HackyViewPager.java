package com.id10000.frame.ui.photoview.sample;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager：多指缩放时 ViewPager 的拦截可能抛 IllegalArgumentException，这里吞掉；
 * 另可用 addOnPageChangeListener 挂多个翻页监听。
 */
public class HackyViewPager extends ViewPager {

	private List<OnPageChangeListener> mListeners;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		if (mListeners == null) {
			mListeners = new ArrayList<OnPageChangeListener>();
			setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					for (OnPageChangeListener l : mListeners) {
						l.onPageScrolled(position, positionOffset, positionOffsetPixels);
					}
				}

				@Override
				public void onPageSelected(int position) {
					for (OnPageChangeListener l : mListeners) {
						l.onPageSelected(position);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					for (OnPageChangeListener l : mListeners) {
						l.onPageScrollStateChanged(state);
					}
				}
			});
		}
		mListeners.add(listener);
	}
}
