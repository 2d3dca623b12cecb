package com.id10000.frame.ui.swipelistview;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.id10000.R;

/**
 * 条目可侧滑的 ListView：每行有上面的 front 和下面的 back（swipeFrontView / swipeBackView 指定 id，
 * 不指定时行的最后一个子 View 是 front、第一个是 back）。横向拖动 front 露出 back，
 * 过半松手即打开；打开、关上、点击 front/back、删除都通过 SwipeListViewListener 通知。
 * 回调里的 position 是列表的位置（含 header）。
 */
public class SwipeListView extends ListView {

	public final static int SWIPE_MODE_DEFAULT = -1;
	public final static int SWIPE_MODE_NONE = 0;
	public final static int SWIPE_MODE_BOTH = 1;
	public final static int SWIPE_MODE_RIGHT = 2;
	public final static int SWIPE_MODE_LEFT = 3;

	private int swipeMode = SWIPE_MODE_BOTH;
	private float offsetLeft = 0;
	private float offsetRight = 0;
	private int frontViewId = 0;
	private int backViewId = 0;
	private int touchSlop;

	private SwipeListViewListener swipeListViewListener;
	/** 打开着的位置 -> 打开的方向是否向右 */
	private Set<Integer> opened = new HashSet<Integer>();
	private Set<Integer> openedRight = new HashSet<Integer>();

	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private View downFront;
	private boolean swiping;
	private float startTranslation;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
			swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
			offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
			offsetRight = a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
			frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
			backViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
			a.recycle();
		}
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	/** 向左打开后 front 留在屏幕上的宽度 */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/** 向右打开后 front 留在屏幕上的宽度 */
	public void setOffsetRight(float offsetRight) {
		this.offsetRight = offsetRight;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(new SwipeAdapter(adapter));
		opened.clear();
		openedRight.clear();
		if (swipeListViewListener != null) {
			swipeListViewListener.onListChanged();
		}
	}

	private View frontOf(View row) {
		if (frontViewId != 0) {
			return row.findViewById(frontViewId);
		}
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
		}
		return null;
	}

	private View backOf(View row) {
		if (backViewId != 0) {
			return row.findViewById(backViewId);
		}
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			return ((ViewGroup) row).getChildAt(0);
		}
		return null;
	}

	private int modeFor(int position) {
		if (swipeListViewListener != null) {
			int mode = swipeListViewListener.onChangeSwipeMode(position);
			if (mode != SWIPE_MODE_DEFAULT) {
				return mode;
			}
		}
		return swipeMode;
	}

	/** front 打开时的横向位移 */
	private float openTranslation(View front, boolean toRight) {
		return toRight ? front.getWidth() - offsetRight : -(front.getWidth() - offsetLeft);
	}

	private View rowAt(int position) {
		return getChildAt(position - getFirstVisiblePosition());
	}

	public void openAnimate(int position) {
		openAnimate(position, false);
	}

	private void openAnimate(int position, boolean toRight) {
		if (swipeListViewListener != null) {
			swipeListViewListener.onStartOpen(position, 0, toRight);
		}
		opened.add(position);
		if (toRight) {
			openedRight.add(position);
		} else {
			openedRight.remove(position);
		}
		View row = rowAt(position);
		View front = row == null ? null : frontOf(row);
		if (front != null) {
			front.setTranslationX(openTranslation(front, toRight));
		}
		if (swipeListViewListener != null) {
			swipeListViewListener.onOpened(position, toRight);
		}
	}

	public void closeAnimate(int position) {
		boolean wasOpen = opened.remove(position);
		boolean fromRight = openedRight.remove(position);
		View row = rowAt(position);
		View front = row == null ? null : frontOf(row);
		if (front != null) {
			front.setTranslationX(0);
		}
		if (wasOpen && swipeListViewListener != null) {
			swipeListViewListener.onStartClose(position, fromRight);
			swipeListViewListener.onClosed(position, fromRight);
		}
	}

	public void closeOpenedItems() {
		for (Integer position : new HashSet<Integer>(opened)) {
			closeAnimate(position);
		}
	}

	/** 删除一行：关上后通知 onDismiss，由调用者从数据里删去 */
	public void dismiss(int position) {
		closeAnimate(position);
		Set<Integer> shifted = new HashSet<Integer>();
		for (Integer p : opened) {
			shifted.add(p > position ? p - 1 : p);
		}
		opened = shifted;
		if (swipeListViewListener != null) {
			swipeListViewListener.onDismiss(new int[] { position });
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				downPosition = pointToPosition((int) downX, (int) downY);
				View row = downPosition == INVALID_POSITION ? null : rowAt(downPosition);
				downFront = row == null ? null : frontOf(row);
				startTranslation = downFront == null ? 0 : downFront.getTranslationX();
				break;
			case MotionEvent.ACTION_MOVE:
				if (checkSwipeStart(ev)) {
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean checkSwipeStart(MotionEvent ev) {
		if (swiping || downFront == null) {
			return swiping;
		}
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			int mode = modeFor(downPosition);
			boolean isOpen = opened.contains(downPosition);
			boolean allowed = mode == SWIPE_MODE_BOTH || isOpen || (mode == SWIPE_MODE_LEFT && dx < 0)
					|| (mode == SWIPE_MODE_RIGHT && dx > 0);
			if (allowed) {
				swiping = true;
				requestDisallowInterceptTouchEvent(true);
			}
		}
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			checkSwipeStart(ev);
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				float x = startTranslation + ev.getX() - downX;
				int mode = modeFor(downPosition);
				if (mode == SWIPE_MODE_LEFT) {
					x = Math.min(x, 0);
				} else if (mode == SWIPE_MODE_RIGHT) {
					x = Math.max(x, 0);
				}
				downFront.setTranslationX(x);
				if (swipeListViewListener != null) {
					swipeListViewListener.onMove(downPosition, x);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				swiping = false;
				float t = downFront.getTranslationX();
				boolean toRight = t > 0;
				if (Math.abs(t) * 2 > Math.abs(openTranslation(downFront, toRight))) {
					openAnimate(downPosition, toRight);
				} else {
					opened.add(downPosition);
					closeAnimate(downPosition);
				}
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
		}
		return true;
	}

	/** 包一层适配器：复用的行按打开状态摆好 front，并把 front/back 的点击转给监听 */
	private class SwipeAdapter extends android.widget.BaseAdapter {
		private final ListAdapter wrapped;

		SwipeAdapter(ListAdapter wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public int getCount() {
			return wrapped.getCount();
		}

		@Override
		public Object getItem(int position) {
			return wrapped.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return wrapped.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return wrapped.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return wrapped.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return wrapped.getViewTypeCount();
		}

		@Override
		public boolean isEnabled(int position) {
			return wrapped.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
			wrapped.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			wrapped.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = wrapped.getView(position, convertView, parent);
			final int listPosition = position + getHeaderViewsCount();
			final View front = frontOf(row);
			View back = backOf(row);
			if (front != null) {
				front.setTranslationX(opened.contains(listPosition) ? openTranslation(front,
						openedRight.contains(listPosition)) : 0);
				front.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (swipeListViewListener != null) {
							swipeListViewListener.onClickFrontView(listPosition);
						}
					}
				});
			}
			if (back != null) {
				back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (swipeListViewListener != null) {
							swipeListViewListener.onClickBackView(listPosition);
						}
					}
				});
			}
			return row;
		}
	}
}
