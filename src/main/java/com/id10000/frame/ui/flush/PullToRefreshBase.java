package com.id10000.frame.ui.flush;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.id10000.R;
import com.id10000.frame.ui.flush.internal.LoadingLayout;

/**
 * 下拉刷新/上拉加载的基类：上面是头部加载布局，中间是可刷新的 View，下面是底部加载布局。
 * 在顶部下拉（或在底部上拉）超过加载布局的高度后松手，进入刷新状态并回调监听，
 * 直到调用 onRefreshComplete() 才收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 拉动距离与手指移动距离之比 */
	static final float FRICTION = 2.0f;

	public static enum Mode {
		/** 禁止刷新 */
		DISABLED(0x0),
		/** 只能从顶部下拉 */
		PULL_FROM_START(0x1),
		/** 只能从底部上拉 */
		PULL_FROM_END(0x2),
		/** 上下都可以 */
		BOTH(0x3),
		/** 只能代码调用 setRefreshing */
		MANUAL_REFRESH_ONLY(0x4);

		private int mIntValue;

		Mode(int modeInt) {
			mIntValue = modeInt;
		}

		static Mode mapIntToValue(final int modeInt) {
			for (Mode value : Mode.values()) {
				if (modeInt == value.mIntValue) {
					return value;
				}
			}
			return PULL_FROM_START;
		}

		boolean permitsPullToRefresh() {
			return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
		}

		public boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		public boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
		}
	}

	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
	}

	/** 刷新回调（上下拉都调用 onRefresh） */
	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 刷新回调，区分下拉和上拉 */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 列表最后一项可见时回调 */
	public static interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}

	private int mTouchSlop;
	private float mLastMotionX, mLastMotionY;
	private float mInitialMotionX, mInitialMotionY;
	private boolean mIsBeingDragged = false;

	private State mState = State.RESET;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode;

	T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;

	private boolean mInited = false;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
				mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0));
			}
			a.recycle();
		}

		mRefreshableView = createRefreshableView(context, attrs);
		// 可刷新的 View 也读了布局里的属性，显隐只由外层控制
		mRefreshableView.setVisibility(View.VISIBLE);
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);

		addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		updateUIForMode();
		mInited = true;
	}

	/** 布局里写在本 View 下的子 View 都加到可刷新的 View 里（如 ScrollView 的内容） */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mInited && mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	/** 子类创建可刷新的 View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 是否已到顶部，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 是否已到底部，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final State getState() {
		return mState;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	public LoadingLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	public LoadingLayout getFooterLayout() {
		return mFooterLayout;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mHeaderLayout;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** 代码触发刷新（显示头部并回调监听） */
	public final void setRefreshing() {
		if (!isRefreshing()) {
			mCurrentMode = mMode.showHeaderLoadingLayout() || mMode == Mode.DISABLED ? Mode.PULL_FROM_START
					: Mode.PULL_FROM_END;
			setState(State.MANUAL_REFRESHING);
		}
	}

	/** 刷新完成，收起加载布局 */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	/** 刷新失败：提示失败并收起加载布局 */
	public final void onRefreshFail() {
		if (isRefreshing()) {
			(mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout).showFail();
			postDelayed(new Runnable() {
				@Override
				public void run() {
					onRefreshComplete();
				}
			}, 800);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = mInitialMotionX = event.getX();
					mIsBeingDragged = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isRefreshing()) {
					// 刷新中不再拉动，交给列表自己滚动
					return false;
				}
				if (isReadyForPull()) {
					final float y = event.getY(), x = event.getX();
					final float diff = y - mLastMotionY;
					final float oppositeDiff = x - mLastMotionX;
					if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
						if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
							mLastMotionY = y;
							mIsBeingDragged = true;
							mCurrentMode = Mode.PULL_FROM_START;
						} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
							mLastMotionY = y;
							mIsBeingDragged = true;
							mCurrentMode = Mode.PULL_FROM_END;
						}
					}
				}
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = mInitialMotionX = event.getX();
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					mLastMotionX = event.getX();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					if (mState == State.RELEASE_TO_REFRESH
							&& (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
						setState(State.REFRESHING);
						return true;
					}
					if (isRefreshing()) {
						return true;
					}
					setState(State.RESET);
					return true;
				}
				break;
		}
		return false;
	}

	private boolean isReadyForPull() {
		switch (mMode) {
			case PULL_FROM_START:
				return isReadyForPullStart();
			case PULL_FROM_END:
				return isReadyForPullEnd();
			case BOTH:
				return isReadyForPullEnd() || isReadyForPullStart();
			default:
				return false;
		}
	}

	/** 按手指移动的距离拉出加载布局，并切换“下拉刷新/松开刷新” */
	private void pullEvent() {
		final int newScrollValue;
		final LoadingLayout layout;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			layout = mFooterLayout;
		} else {
			newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			layout = mHeaderLayout;
		}
		layout.setPullHeight(Math.abs(newScrollValue));
		if (newScrollValue != 0 && !isRefreshing()) {
			if (Math.abs(newScrollValue) < layout.getContentSize()) {
				if (mState != State.PULL_TO_REFRESH) {
					setState(State.PULL_TO_REFRESH);
				}
			} else if (mState != State.RELEASE_TO_REFRESH) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	final void setState(State state) {
		mState = state;
		LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
		switch (state) {
			case RESET:
				mIsBeingDragged = false;
				mHeaderLayout.reset();
				mFooterLayout.reset();
				break;
			case PULL_TO_REFRESH:
				layout.pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				layout.releaseToRefresh();
				break;
			case REFRESHING:
			case MANUAL_REFRESHING:
				layout.refreshing();
				callRefreshListener();
				break;
		}
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	private void updateUIForMode() {
		if (!mMode.showHeaderLoadingLayout()) {
			mHeaderLayout.reset();
		}
		if (!mMode.showFooterLoadingLayout()) {
			mFooterLayout.reset();
		}
		mCurrentMode = mMode != Mode.BOTH ? mMode : Mode.PULL_FROM_START;
	}
}
