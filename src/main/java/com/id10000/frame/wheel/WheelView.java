package com.id10000.frame.wheel;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.id10000.frame.wheel.adapters.WheelViewAdapter;

/**
 * 滚轮选择器：竖直排列适配器的条目，当前项在正中。上下拖动逐项改变当前项，松手停在最近的一项；
 * 当前项改变时通知 OnWheelChangedListener，拖动开始/结束时通知 OnWheelScrollListener，
 * 点某一项时通知 OnWheelClickedListener。
 */
public class WheelView extends View {

	/** 默认可见的条目数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 条目没有高度时用的高度（dp） */
	private static final int DEF_ITEM_HEIGHT = 40;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight = 0;
	/** onMeasure 时的宽度，布局完成前量条目用 */
	private int measureWidth = 0;

	private boolean isScrollingPerformed;
	private float lastTouchedY;
	private float downY;
	private int scrollingOffset;
	private int touchSlop;

	private final Paint linePaint = new Paint();
	private final FrameLayout itemParent;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
				currentItem = Math.max(viewAdapter.getItemsCount() - 1, 0);
			}
			invalidate();
		}

		@Override
		public void onInvalidated() {
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		itemParent = new FrameLayout(context);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** 设置当前项（超出范围时取最近的一端），改变时通知监听 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	/** 第 index 项的 View（已按本控件宽度量好） */
	private View getItemView(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return null;
		}
		View view = viewAdapter.getItem(index, null, itemParent);
		if (view == null) {
			return null;
		}
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		int width = getWidth() > 0 ? getWidth() : measureWidth;
		view.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec
				.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	/** 一项的高度 */
	public int getItemHeight() {
		if (itemHeight == 0) {
			View view = getItemView(0);
			itemHeight = view != null ? view.getMeasuredHeight() : 0;
			if (itemHeight == 0) {
				itemHeight = (int) (DEF_ITEM_HEIGHT * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (width != measureWidth) {
			measureWidth = width;
			itemHeight = 0;
		}
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec
				.getSize(heightMeasureSpec) : getItemHeight() * visibleItems;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		itemHeight = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int h = getItemHeight();
		int centerTop = (getHeight() - h) / 2;
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View view = getItemView(i);
			if (view == null) {
				continue;
			}
			canvas.save();
			canvas.translate(0, centerTop + (i - currentItem) * h + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// 当前项上下的分隔线
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchedY = downY = event.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isScrollingPerformed && Math.abs(event.getY() - downY) > touchSlop) {
					isScrollingPerformed = true;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingStarted(this);
					}
				}
				if (isScrollingPerformed) {
					doScroll((int) (event.getY() - lastTouchedY));
					lastTouchedY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isScrollingPerformed) {
					isScrollingPerformed = false;
					scrollingOffset = 0;
					invalidate();
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingFinished(this);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					int distance = (int) event.getY() - getHeight() / 2;
					int items = (distance > 0 ? distance + getItemHeight() / 2 : distance - getItemHeight() / 2)
							/ getItemHeight();
					int index = currentItem + items;
					if (index >= 0 && index < viewAdapter.getItemsCount()) {
						for (OnWheelClickedListener listener : clickingListeners) {
							listener.onItemClicked(this, index);
						}
					}
				}
				break;
		}
		return true;
	}

	/** 拖动 delta 像素：每过半项就换一项当前项，两端停住 */
	private void doScroll(int delta) {
		int h = getItemHeight();
		scrollingOffset += delta;
		int count = viewAdapter.getItemsCount();
		while (scrollingOffset > h / 2 && currentItem > 0) {
			scrollingOffset -= h;
			setCurrentItem(currentItem - 1);
		}
		while (scrollingOffset < -h / 2 && currentItem < count - 1) {
			scrollingOffset += h;
			setCurrentItem(currentItem + 1);
		}
		if (currentItem == 0 && scrollingOffset > 0 || currentItem == count - 1 && scrollingOffset < 0) {
			scrollingOffset = 0;
		}
		invalidate();
	}
}
