package com.id10000.frame.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.ui.back.ScrollRightBackListener;

/**
 * 头部是一张图片的列表：在顶部下拉时图片跟着拉高（放大），松手弹回，拉过 1/4 头部高度时回调
 * onPullDownToRefresh；滚到底部且还有下一页（setLoadFinish(false)）时显示底部并回调 onPullUpToRefresh。
 * 向右滑动回调 ScrollRightBackListener。
 */
public class PullToZoomListView extends ListView implements AbsListView.OnScrollListener {

	public interface PullToZoomListViewListener {
		public void onPullDownToRefresh();

		public void onPullUpToRefresh();
	}

	private FrameLayout mHeaderContainer;
	private ImageView mHeaderImage;
	private int mHeaderHeight;
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;

	private PullToZoomListViewListener mListener;
	private ScrollRightBackListener mBackListener;
	private OnScrollListener mOnScrollListener;

	private float mLastY = -1;
	private float mDownRawX, mDownRawY;
	private boolean mIsClick = true;
	private boolean mLoadFinish = true;
	private boolean mLoading = false;

	public PullToZoomListView(Context context) {
		super(context);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderContainer = new FrameLayout(context);
		mHeaderImage = new ImageView(context);
		mHeaderContainer.addView(mHeaderImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mHeaderHeight = (int) (200 * context.getResources().getDisplayMetrics().density);
		mFooterView = LayoutInflater.from(context).inflate(R.layout.zoomlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.zoomlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.zoomlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.zoomlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);
		super.setOnScrollListener(this);
	}

	public ImageView getHeaderView() {
		return mHeaderImage;
	}

	public FrameLayout getHeaderContainer() {
		return mHeaderContainer;
	}

	public void setmHeaderHeight(int height) {
		mHeaderHeight = height;
	}

	/** 把头部加到列表上（先 setmHeaderHeight、往 getHeaderContainer 里放好内容） */
	public void setHeaderView() {
		mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				mHeaderHeight));
		addHeaderView(mHeaderContainer);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (getFooterViewsCount() == 0) {
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullToZoomListViewListener(PullToZoomListViewListener listener) {
		mListener = listener;
	}

	/** 设置向右滑动返回的监听 */
	public void ScrollRightBackListener(ScrollRightBackListener listener) {
		mBackListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	/** 没有下一页了（true）或者还有（false）；同时结束正在进行的加载 */
	public void setLoadFinish(boolean loadFinish) {
		mLoadFinish = loadFinish;
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.setVisibility(loadFinish ? View.GONE : View.VISIBLE);
		mFooterHint.setText(R.string.pull_to_refresh_pull_label2);
	}

	/** 当前的手势是点击（没有拉动头部、没有横滑） */
	public boolean isIscilck() {
		return mIsClick;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		if (lp != null) {
			lp.height = height;
			mHeaderContainer.setLayoutParams(lp);
		}
	}

	private int getCurrentHeaderHeight() {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		return lp == null ? mHeaderHeight : lp.height;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownRawX = ev.getRawX();
				mDownRawY = ev.getRawY();
				mIsClick = true;
				break;
			case MotionEvent.ACTION_UP:
				float dx = ev.getRawX() - mDownRawX;
				float dy = Math.abs(ev.getRawY() - mDownRawY);
				// 向右超过 80px，且水平距离超过竖直距离的两倍，算作返回
				if (mBackListener != null && dx > 80f && dx / 2 > dy) {
					mIsClick = false;
					mBackListener.onBack();
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				int current = getCurrentHeaderHeight();
				if (getFirstVisiblePosition() == 0 && mHeaderContainer.getParent() != null
						&& (deltaY > 0 && mHeaderContainer.getTop() >= 0 || current > mHeaderHeight)) {
					setHeaderHeight(Math.max(mHeaderHeight, current + (int) (deltaY / 2)));
					mIsClick = false;
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				int pulled = getCurrentHeaderHeight() - mHeaderHeight;
				if (pulled > 0) {
					setHeaderHeight(mHeaderHeight);
					if (pulled > mHeaderHeight / 4 && mListener != null) {
						mListener.onPullDownToRefresh();
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !mLoadFinish && !mLoading
				&& getLastVisiblePosition() >= getCount() - 1 && mListener != null) {
			mLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.pull_to_refresh_refreshing_label2);
			mListener.onPullUpToRefresh();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
