package com.id10000.frame.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.ui.flush.PullToRefreshBase.Mode;

/**
 * 带下拉刷新头部和上拉加载底部的 ListView。
 * 在顶部下拉超过头部高度松手回调 onRefresh，在底部上拉超过 PULL_LOAD_MORE_DELTA 松手回调 onLoadMore；
 * 调用 stopRefresh()/stopLoadMore() 后收起。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 拉动距离与手指移动距离之比 */
	private final static float OFFSET_RADIO = 1.8f;
	/** 上拉超过这个距离（px）松手即加载更多 */
	private final static int PULL_LOAD_MORE_DELTA = 50;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private float mLastY = -1;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private View mHeaderViewContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHintView;
	private int mHeaderViewHeight;

	private LinearLayout mFooterView;
	private View mFooterViewContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgress;
	private int mFooterPull;

	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		super.setOnScrollListener(this);
		mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		addHeaderView(mHeaderView, null, false);
		setHeaderVisibleHeight(0);

		mFooterView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterViewContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterViewContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部在 setAdapter 之前加入，保证它在最后
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 设置可以下拉刷新、上拉加载还是都不可以 */
	public void setMode(Mode mode) {
		mMode = mode;
		if (!canPullEnd()) {
			mFooterViewContent.setVisibility(View.GONE);
		}
	}

	public Mode getMode() {
		return mMode;
	}

	private boolean canPullStart() {
		return mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH;
	}

	private boolean canPullEnd() {
		return mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH;
	}

	public boolean isRefreshing() {
		return mPullRefreshing;
	}

	public boolean isLoading() {
		return mPullLoading;
	}

	/** 刷新完成，收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeader();
		}
	}

	/** 刷新失败，提示后收起头部 */
	public void stopRefreshFail() {
		if (mPullRefreshing) {
			mHeaderHintView.setText(R.string.refresh_fail);
			mHeaderProgress.setVisibility(View.GONE);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					stopRefresh();
				}
			}, 800);
		}
	}

	/** 加载更多完成 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			resetFooter();
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/** 底部的显示与隐藏 */
	public void setFooterViewVisibility(int visibility) {
		mFooterView.setVisibility(visibility);
		if (visibility != View.VISIBLE) {
			mFooterViewContent.setVisibility(View.GONE);
		}
	}

	private void setHeaderVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderViewContent.getLayoutParams();
		lp.height = height;
		mHeaderViewContent.setLayoutParams(lp);
	}

	public int getHeaderVisibleHeight() {
		return mHeaderViewContent.getLayoutParams().height;
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			if (getHeaderVisibleHeight() > mHeaderViewHeight) {
				mHeaderHintView.setText(R.string.pull_to_refresh_release_label);
			} else {
				mHeaderHintView.setText(R.string.pull_to_refresh_pull_label);
			}
		}
		setSelection(0);
	}

	private void resetHeader() {
		setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
		if (!mPullRefreshing) {
			mHeaderHintView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHintView.setText(R.string.pull_to_refresh_refreshing_label);
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		setHeaderVisibleHeight(mHeaderViewHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void updateFooter(float delta) {
		mFooterPull += (int) delta;
		mFooterViewContent.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHintView.setText(mFooterPull > PULL_LOAD_MORE_DELTA ? R.string.pull_to_refresh_release_label2
				: R.string.pull_to_refresh_pull_label2);
	}

	private void resetFooter() {
		mFooterPull = 0;
		if (!mPullLoading) {
			mFooterViewContent.setVisibility(View.GONE);
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooterViewContent.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHintView.setText(R.string.pull_to_refresh_refreshing_label2);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (canPullStart() && !mPullLoading && getFirstVisiblePosition() == 0
						&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
					return true;
				} else if (canPullEnd() && !mPullRefreshing && !mPullLoading
						&& getLastVisiblePosition() == getCount() - 1 && (mFooterPull > 0 || deltaY < 0)) {
					updateFooter(-deltaY / OFFSET_RADIO);
				}
				break;
			default:
				mLastY = -1;
				if (getHeaderVisibleHeight() > 0) {
					if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
						startRefresh();
					}
					resetHeader();
				} else if (mFooterPull > 0) {
					if (mFooterPull > PULL_LOAD_MORE_DELTA) {
						startLoadMore();
					}
					resetFooter();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
