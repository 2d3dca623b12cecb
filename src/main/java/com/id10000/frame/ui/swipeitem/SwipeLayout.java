package com.id10000.frame.ui.swipeitem;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.id10000.R;

/**
 * 侧滑条目：第一个子 View 是藏在下面的操作区，最后一个子 View 是上面的内容（surface）。
 * 横向拖动 surface 露出操作区，松手时过半就打开，否则关上；打开时点 surface 关上。
 * drag_edge 指定操作区在左边还是右边（默认右边），show_mode 指定操作区不动（lay_down）还是跟着拉出（pull_out）。
 */
public class SwipeLayout extends FrameLayout {

	public static enum DragEdge {
		Left, Right
	}

	public static enum ShowMode {
		LayDown, PullOut
	}

	public static enum Status {
		Middle, Open, Close
	}

	public interface SwipeListener {
		public void onOpen(SwipeLayout layout);

		public void onClose(SwipeLayout layout);
	}

	private DragEdge mDragEdge = DragEdge.Right;
	private ShowMode mShowMode = ShowMode.PullOut;
	private boolean mSwipeEnabled = true;
	private boolean mClickToClose = true;
	private int mTouchSlop;

	/** surface 当前横向偏移（px），右边操作区时为 0 到 -宽度 */
	private int mOffset = 0;
	private int mStartOffset;
	private float mDownX, mDownY;
	private boolean mIsBeingDragged;
	private List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeLayout);
			mDragEdge = a.getInt(R.styleable.SwipeLayout_drag_edge, 1) == 0 ? DragEdge.Left : DragEdge.Right;
			mShowMode = a.getInt(R.styleable.SwipeLayout_show_mode, 1) == 0 ? ShowMode.LayDown : ShowMode.PullOut;
			mClickToClose = a.getBoolean(R.styleable.SwipeLayout_clickToClose, true);
			a.recycle();
		}
	}

	public void addSwipeListener(SwipeListener l) {
		mSwipeListeners.add(l);
	}

	public void removeSwipeListener(SwipeListener l) {
		mSwipeListeners.remove(l);
	}

	public void setSwipeEnabled(boolean enabled) {
		mSwipeEnabled = enabled;
	}

	public boolean isSwipeEnabled() {
		return mSwipeEnabled;
	}

	public void setDragEdge(DragEdge dragEdge) {
		mDragEdge = dragEdge;
		close();
	}

	public DragEdge getDragEdge() {
		return mDragEdge;
	}

	public void setShowMode(ShowMode mode) {
		mShowMode = mode;
		layoutChildren();
	}

	public View getSurfaceView() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	public View getBottomView() {
		return getChildCount() < 2 ? null : getChildAt(0);
	}

	/** 打开时 surface 的偏移 */
	private int openOffset() {
		View bottom = getBottomView();
		int width = bottom == null ? 0 : bottom.getMeasuredWidth();
		return mDragEdge == DragEdge.Right ? -width : width;
	}

	public Status getOpenStatus() {
		if (mOffset == 0) {
			return Status.Close;
		}
		return mOffset == openOffset() ? Status.Open : Status.Middle;
	}

	public void open() {
		setOffset(openOffset());
		for (SwipeListener l : mSwipeListeners) {
			l.onOpen(this);
		}
	}

	public void close() {
		setOffset(0);
		for (SwipeListener l : mSwipeListeners) {
			l.onClose(this);
		}
	}

	public void toggle() {
		if (getOpenStatus() == Status.Open) {
			close();
		} else {
			open();
		}
	}

	private void setOffset(int offset) {
		mOffset = offset;
		layoutChildren();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutChildren();
	}

	/** 按偏移摆放 surface 和操作区 */
	private void layoutChildren() {
		View surface = getSurfaceView();
		View bottom = getBottomView();
		if (surface == null) {
			return;
		}
		int width = getWidth(), height = getHeight();
		surface.layout(mOffset, 0, mOffset + width, height);
		if (bottom != null) {
			int bw = bottom.getMeasuredWidth();
			int bl;
			if (mDragEdge == DragEdge.Right) {
				bl = mShowMode == ShowMode.PullOut ? width + mOffset : width - bw;
			} else {
				bl = mShowMode == ShowMode.PullOut ? mOffset - bw : 0;
			}
			bottom.layout(bl, 0, bl + bw, height);
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSwipeEnabled || getBottomView() == null) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mStartOffset = mOffset;
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					mIsBeingDragged = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				// 打开时点 surface 关上
				if (mClickToClose && getOpenStatus() == Status.Open && !mIsBeingDragged
						&& isInSurface(ev.getX(), ev.getY())) {
					close();
					return true;
				}
				break;
		}
		return mIsBeingDragged;
	}

	private boolean isInSurface(float x, float y) {
		View surface = getSurfaceView();
		return x >= surface.getLeft() && x < surface.getRight() && y >= surface.getTop() && y < surface.getBottom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwipeEnabled || getBottomView() == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mStartOffset = mOffset;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mIsBeingDragged = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (mIsBeingDragged) {
					int offset = mStartOffset + (int) (ev.getX() - mDownX);
					int open = openOffset();
					setOffset(open < 0 ? Math.max(open, Math.min(0, offset)) : Math.min(open, Math.max(0, offset)));
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// 拉过一半就打开
					if (Math.abs(mOffset) * 2 > Math.abs(openOffset())) {
						open();
					} else {
						close();
					}
				}
				return true;
		}
		return super.onTouchEvent(ev);
	}
}
