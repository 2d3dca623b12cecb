package com.id10000.frame.ui.FloatingGroupExpandableListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 展开的分组滚过顶部时，分组头浮在列表顶部；点浮着的分组头收起该组。
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

	private WrapperExpandableListAdapter mAdapter;
	private View mFloatingGroupView;
	private int mFloatingGroupPosition = -1;
	private boolean mFloatingDown;

	public FloatingGroupExpandableListView(Context context) {
		super(context);
	}

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(WrapperExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		updateFloatingGroup();
		if (mFloatingGroupView != null && mFloatingGroupPosition >= 0) {
			drawChild(canvas, mFloatingGroupView, getDrawingTime());
		}
	}

	/** 找出第一个可见项所在的展开分组，生成并摆放浮着的分组头 */
	private void updateFloatingGroup() {
		mFloatingGroupPosition = -1;
		if (mAdapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		long packed = getExpandableListPosition(first);
		int group = getPackedPositionGroup(packed);
		if (group < 0 || !isGroupExpanded(group)) {
			return;
		}
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= 0) {
			return;
		}
		mFloatingGroupView = mAdapter.getGroupView(group, true, mFloatingGroupView, this);
		if (mFloatingGroupView.getLayoutParams() == null) {
			mFloatingGroupView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
				MeasureSpec.EXACTLY);
		mFloatingGroupView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mFloatingGroupView.getMeasuredHeight();
		// 下一组的头顶上来时把浮着的头推上去
		int y = getPaddingTop();
		int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
		if (group + 1 < mAdapter.getGroupCount() && nextGroupFlat - first < getChildCount()) {
			View next = getChildAt(nextGroupFlat - first);
			if (next != null && next.getTop() < y + height) {
				y = next.getTop() - height;
			}
		}
		mFloatingGroupView.layout(getPaddingLeft(), y, getPaddingLeft() + mFloatingGroupView.getMeasuredWidth(),
				y + height);
		mFloatingGroupPosition = group;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean inFloating = mFloatingGroupPosition >= 0 && mFloatingGroupView != null
				&& ev.getY() >= mFloatingGroupView.getTop() && ev.getY() <= mFloatingGroupView.getBottom();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mFloatingDown = inFloating;
		}
		if (mFloatingDown) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				mFloatingDown = false;
				if (inFloating) {
					int group = mFloatingGroupPosition;
					collapseGroup(group);
					setSelectedGroup(group);
				}
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
