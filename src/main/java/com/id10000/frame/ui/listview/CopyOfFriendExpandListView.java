package com.id10000.frame.ui.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.id10000.adapter.FriendHeaderAdapter;
import com.id10000.frame.ui.flush.PullToRefreshBase;

/**
 * 可下拉刷新的分组列表，分组头固定在顶部（setHeaderView2 设置固定的头，
 * 由 FriendHeaderAdapter 填内容；点固定的头收起该组）。
 */
public class CopyOfFriendExpandListView extends PullToRefreshBase<ExpandableListView> {

	public CopyOfFriendExpandListView(Context context) {
		super(context);
	}

	public CopyOfFriendExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		PinnedExpandableListView lv = new PinnedExpandableListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	public void setAdapter(ExpandableListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/** 设置固定在顶部的分组头 */
	public void setHeaderView2(View view) {
		((PinnedExpandableListView) getRefreshableView()).setHeaderView(view);
	}

	@Override
	protected boolean isReadyForPullStart() {
		if (getRefreshableView().getChildCount() == 0) {
			return true;
		}
		return getRefreshableView().getFirstVisiblePosition() == 0
				&& getRefreshableView().getChildAt(0).getTop() >= getRefreshableView().getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		int count = getRefreshableView().getChildCount();
		if (count == 0) {
			return true;
		}
		return getRefreshableView().getLastVisiblePosition() == getRefreshableView().getCount() - 1
				&& getRefreshableView().getChildAt(count - 1).getBottom() <= getRefreshableView().getHeight()
						- getRefreshableView().getPaddingBottom();
	}

	/** 分组头固定在顶部的 ExpandableListView */
	static class PinnedExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

		private View mHeaderView;
		private boolean mHeaderVisible;
		private int mHeaderGroup = -1;
		private boolean mHeaderDown;

		PinnedExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setOnScrollListener(this);
		}

		void setHeaderView(View view) {
			mHeaderView = view;
			if (mHeaderView.getLayoutParams() == null) {
				mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
			}
			requestLayout();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (mHeaderView != null) {
				measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			configureHeaderView();
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			if (mHeaderVisible) {
				drawChild(canvas, mHeaderView, getDrawingTime());
			}
		}

		/** 按第一个可见项摆放固定的头 */
		void configureHeaderView() {
			if (mHeaderView == null || !(getExpandableListAdapter() instanceof FriendHeaderAdapter)
					|| getChildCount() == 0) {
				mHeaderVisible = false;
				return;
			}
			FriendHeaderAdapter adapter = (FriendHeaderAdapter) getExpandableListAdapter();
			long packed = getExpandableListPosition(getFirstVisiblePosition());
			int group = ExpandableListView.getPackedPositionGroup(packed);
			int child = ExpandableListView.getPackedPositionChild(packed);
			if (group < 0) {
				mHeaderVisible = false;
				return;
			}
			int height = mHeaderView.getMeasuredHeight();
			int y = 0;
			switch (adapter.getFHeaderState(group, child)) {
				case FriendHeaderAdapter.PINNED_HEADER_GONE:
					mHeaderVisible = false;
					return;
				case FriendHeaderAdapter.PINNED_HEADER_PUSHED_UP:
					int bottom = getChildAt(0).getBottom();
					y = bottom < height ? bottom - height : 0;
					break;
				default:
					break;
			}
			mHeaderGroup = group;
			adapter.configureFHeader(mHeaderView, group, child, 255);
			// the texts just set are measured again, or they keep the width of the old ones
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), y + height);
			mHeaderVisible = true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// 点固定的头：收起这一组并回到组的位置
			boolean inHeader = mHeaderVisible && ev.getY() <= mHeaderView.getBottom() && mHeaderGroup >= 0;
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mHeaderDown = inHeader;
			}
			if (mHeaderDown && inHeader && ev.getAction() == MotionEvent.ACTION_UP) {
				mHeaderDown = false;
				collapseGroup(mHeaderGroup);
				((FriendHeaderAdapter) getExpandableListAdapter()).setGroupClickStatus(mHeaderGroup, 0);
				setSelectedGroup(mHeaderGroup);
				return true;
			}
			return super.onTouchEvent(ev);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			configureHeaderView();
		}
	}
}
