package com.id10000.frame.ui.ptrlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.id10000.frame.ui.back.ScrollRightBackListener;
import com.id10000.frame.ui.flush.PullToRefreshBase.Mode;
import com.id10000.frame.ui.listview.XListView;

/**
 * 下拉刷新、上拉加载的列表（见 XListView），模式用 int 常量设置；
 * setBackState(true) 后，向右滑动回调 ScrollRightBackListener（返回）。
 */
public class PtrListView extends XListView {

	public static final int DISABLED = 0;
	public static final int PULL_FROM_START = 1;
	public static final int PULL_FROM_END = 2;
	public static final int BOTH = 3;

	public interface OnPtrListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private boolean backState = false;
	private ScrollRightBackListener scrollRightBackListener;
	private float lastRawX, lastRawY;

	public PtrListView(Context context) {
		super(context);
	}

	public PtrListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PtrListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnPtrListViewListener(final OnPtrListViewListener listener) {
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
				listener.onLoadMore();
			}
		});
	}

	/** DISABLED、PULL_FROM_START、PULL_FROM_END 或 BOTH */
	public void setMode(int mode) {
		switch (mode) {
			case PULL_FROM_START:
				setMode(Mode.PULL_FROM_START);
				break;
			case PULL_FROM_END:
				setMode(Mode.PULL_FROM_END);
				break;
			case BOTH:
				setMode(Mode.BOTH);
				break;
			default:
				setMode(Mode.DISABLED);
				break;
		}
	}

	/** 是否允许向右滑动返回 */
	public void setBackState(boolean backState) {
		this.backState = backState;
	}

	public void setScrollRightBackListener(ScrollRightBackListener scrollRightBackListener) {
		this.scrollRightBackListener = scrollRightBackListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (backState && scrollRightBackListener != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastRawX = ev.getRawX();
					lastRawY = ev.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					float dx = ev.getRawX() - lastRawX;
					float dy = Math.abs(ev.getRawY() - lastRawY);
					// 向右超过 80px，且水平距离超过竖直距离的两倍，算作返回
					if (dx > 80f && dx / 2 > dy) {
						scrollRightBackListener.onBack();
						return false;
					}
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
