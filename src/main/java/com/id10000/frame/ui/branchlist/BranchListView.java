/*
 * Builds a vertical layout with a pull-to-refresh header above a horizontal row of two ListViews
 * split by a thin line. Touch handling picks one of two gestures: a vertical pull that begins when
 * the list under the finger is at its top, or a horizontal drag that resizes the two lists between
 * a 1:2 and 2:1 ratio. A vertical pull moves the whole layout with negative scrollY. The header is
 * hidden above the top by negative top padding. mState then goes 0 (idle), 1 (pulling), 2 (release
 * to refresh), 3 (refreshing). Releasing in state 2 calls OnRefreshListener.onRefresh, and
 * completeRefresh or failRefresh brings the header back through SmoothScrollRunnable, which steps
 * one animation frame at a time.
 */
package com.id10000.frame.ui.branchlist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.flush.internal.ViewCompat;

public class BranchListView extends LinearLayout
{
	/**
	 * Callbacks for the refresh cycle. onRefresh runs when the finger is lifted in state 2, after
	 * the header has switched to its refreshing look. cancel runs when any non-DOWN touch event
	 * reaches onInterceptTouchEvent during state 3, after reset has started scrolling the header
	 * away.
	 */
	public interface OnRefreshListener
	{
		public void onRefresh();
		
		public void cancel();
	}
	
	public interface OnScaleListener
	{
		public void init();
	}
	
	/**
	 * Animates this view's scrollY from fromY to toY over the given duration, using the
	 * interpolator captured when it was built. The first run only records the start time, and each
	 * later run moves one step. Example: from 0 to -120 over 200 ms, at 100 ms progress is
	 * 500/1000. A DecelerateInterpolator gives 1-(1-0.5)^2 = 0.75, so deltaY = round(120*0.75) =
	 * 90 and mCurrentY = -90.
	 */
	final class SmoothScrollRunnable implements Runnable
	{
		private final Interpolator mInterpolator;
		
		private final int mScrollToY;
		
		private final int mScrollFromY;
		
		private final long mDuration;
		
		private OnSmoothScrollFinishedListener mListener;
		
		private boolean mContinueRunning = true;
		
		private long mStartTime = -1L;
		
		private int mCurrentY = -1;
		
		public SmoothScrollRunnable(int fromY, int toY, long duration,
			OnSmoothScrollFinishedListener listener)
		{
			mScrollFromY = fromY;
			mScrollToY = toY;
			// Reads the outer field at construction time. smoothScrollTo creates a
			// DecelerateInterpolator before building a runnable, so runnables made there never
			// hold null.
			mInterpolator = mScrollAnimationInterpolator;
			mDuration = duration;
			mListener = listener;
		}
		
		@Override
		public void run()
		{
			// Only set mStartTime if this is the first time we're starting,
			// else actually calculate the Y delta
			if (mStartTime == -1)
			{
				mStartTime = System.currentTimeMillis();
			}
			else
			{
				// Progress is computed in thousandths, clamped to [0, 1000]
				long oneSecond = 1000;
				// Elapsed time is scaled to thousandths of the duration and clamped. Once the
				// duration has passed, the interpolation input is exactly 1, so mCurrentY lands on
				// mScrollToY and the loop ends.
				long normalizedTime = (oneSecond * (System.currentTimeMillis() - mStartTime))
					/ mDuration;
				normalizedTime = Math.max(Math.min(normalizedTime, oneSecond),
					0);
				
				final int deltaY = Math
					.round((mScrollFromY - mScrollToY)
						* mInterpolator
							.getInterpolation(normalizedTime / (float)oneSecond));
				mCurrentY = mScrollFromY - deltaY;
				BranchListView.this.setHeaderScroll(mCurrentY);
			}
			
			// If we're not at the target Y, keep going...
			if (mContinueRunning && mScrollToY != mCurrentY)
			{
				// Reposts itself through ViewCompat.postOnAnimation until the target is reached or
				// stop() clears mContinueRunning.
				ViewCompat.postOnAnimation(BranchListView.this, this);
			}
			else
			{
				if (null != mListener)
				{
					// Notified only when the loop ends, either at the target or on a run that sees
					// mContinueRunning already false.
					mListener.onSmoothScrollFinished();
				}
			}
		}
		
		/**
		 * Clears the run flag and removes any pending post of this runnable. smoothScrollTo calls
		 * this so two animations never drive the scroll at once.
		 */
		public void stop()
		{
			mContinueRunning = false;
			removeCallbacks(this);
		}
	}
	
	static final boolean DEBUG = false;
	
	static final String LOG_TAG = "PullToRefresh";
	
	/**
	 * Finger travel is divided by this in pullEvent, so a 300 px pull scrolls the layout by 150
	 * px.
	 */
	static final float FRICTION = 2.0f;
	
	/**
	 * Default duration passed by smoothScrollTo; smoothScrollToLonger passes
	 * SMOOTH_SCROLL_LONG_DURATION_MS instead.
	 */
	public static final int SMOOTH_SCROLL_DURATION_MS = 200;
	
	public static final int SMOOTH_SCROLL_LONG_DURATION_MS = 325;
	
	static final int DEMO_SCROLL_INTERVAL = 225;
	
	interface OnSmoothScrollFinishedListener
	{
		void onSmoothScrollFinished();
	}
	
	/**
	 * 0初始状态 1下拉状态 2释放立即刷新 3正在刷新中
	 */
	private int mState = 0;
	
	private OnRefreshListener mOnRefreshListener;
	
	/**
	 * The group list is added first, so it sits on the left of the wrapper row; the friend list
	 * sits to the right of the divider line.
	 */
	private ListView groupRefreshableView, friendRefreshableView;
	
	private ImageView line;
	
	/**
	 * Horizontal row holding the group list, the divider line and the friend list. Its height is
	 * forced to this view's height in refreshRefreshableViewSize.
	 */
	private LinearLayout mRefreshableViewWrapper;
	
	private View mEmptyView;
	
	private AbsListView.OnScrollListener mOnScrollListener;
	
	/**
	 * Header added at index 0 above the wrapper. It is found by tag ("jiantou", "progressbar",
	 * "desc") in every state method, so those tags must stay in step with createHeadlayout.
	 */
	private ViewGroup mHeaderLayout;
	
	private boolean mScrollEmptyView = true;
	
	/**
	 * Vertical pull in progress. It is set only in onInterceptTouchEvent and cleared on UP/CANCEL.
	 */
	private boolean mIsBeingDragged = false;
	
	/**
	 * Horizontal resize drag in progress. It is checked before the vertical test, so a move past
	 * the horizontal threshold never starts a pull in the same event.
	 */
	private boolean mIsBeingDraggedX = false;
	
	/**
	 * Set on DOWN only when the list under the finger is at its top; otherwise the previous
	 * gesture's values remain.
	 */
	private float mInitialMotionY, mLastMotionY;
	
	/**
	 * mInitialMotionX also decides which list isReadyForPullStart inspects.
	 */
	private float mInitialMotionX, mLastMotionX;
	
	private int mTouchSlop;
	
	private boolean mFilterTouchEvents = true;
	
	private Interpolator mScrollAnimationInterpolator;
	
	private Animation mResetRotateAnimation;
	
	private Animation mRotateAnimation;
	
	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;
	
	/**
	 * Density and width are read once from display metrics. widthPixels is the screen width, not
	 * this view's width, and drives both the list choice and the horizontal drag scale.
	 */
	private float density;
	
	private int widthPixels;
	
	/**
	 * 分居比例
	 */
	public float gscale = 1.0f, fscale = 1.0f;
	
	public BranchListView(Context context)
	{
		super(context);
		init(context, null);
	}
	
	public BranchListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * Forwards to the listener given to setOnScrollListener; does nothing when none is set.
	 */
	public void onScroll(final AbsListView view,
		final int firstVisibleItem, final int visibleItemCount,
		final int totalItemCount)
	{
		if (null != mOnScrollListener)
		{
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
		}
	}
	
	public void onScrollStateChanged(final AbsListView view,
		final int state)
	{
		if (null != mOnScrollListener)
		{
			mOnScrollListener.onScrollStateChanged(view, state);
		}
	}
	
	/**
	 * 设置ListView的Adapter
	 * 
	 * @param adapter
	 */
	public void setGroupAdapter(ListAdapter adapter)
	{
		groupRefreshableView.setAdapter(adapter);
	}
	
	/**
	 * 设置ListView的Adapter
	 * 
	 * @param adapter
	 */
	public void setFriendAdapter(ListAdapter adapter)
	{
		friendRefreshableView.setAdapter(adapter);
	}
	
	public final void setOnScrollListener(AbsListView.OnScrollListener listener)
	{
		mOnScrollListener = listener;
	}
	
	/**
	 * Read in onScrollChanged; false makes the empty view counter-scroll so it stays in place.
	 */
	public final void setScrollEmptyView(boolean doScroll)
	{
		mScrollEmptyView = doScroll;
	}
	
	/**
	 * Chooses a list by where the gesture began, splitting the screen by the current weights. With
	 * gscale = fscale = 1 and widthPixels 1080, the split is at 540, so a DOWN at x = 300 checks
	 * the group list. When the group list is not VISIBLE, the friend list is always checked.
	 */
	protected boolean isReadyForPullStart()
	{
		if (mInitialMotionX <= gscale / (gscale + fscale) * widthPixels
			&& groupRefreshableView.getVisibility() == View.VISIBLE)
		{
			return isFirstItemVisible1();
		}
		else
		{
			return isFirstItemVisible2();
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		
		// Scrolls the empty view by the opposite amount, cancelling the layout's own scroll during
		// a pull.
		if (null != mEmptyView)
		{
			if (!mScrollEmptyView)
			{
				mEmptyView.scrollTo(-l, -t);
			}
		}
	}
	
	/**
	 * True when the group list has no adapter or an empty one. Otherwise it is true when the first
	 * visible position is 0 or 1 and child 0's top is not above the list's own top. It is false
	 * when no child is laid out yet.
	 */
	private boolean isFirstItemVisible1()
	{
		final Adapter adapter = groupRefreshableView.getAdapter();
		
		if (null == adapter || adapter.isEmpty())
		{
			return true;
		}
		else
		{
			if (groupRefreshableView.getFirstVisiblePosition() <= 1)
			{
				final View firstVisibleChild = groupRefreshableView.getChildAt(0);
				if (firstVisibleChild != null)
				{
					return firstVisibleChild.getTop() >= groupRefreshableView.getTop();
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Same test as isFirstItemVisible1, applied to the friend list.
	 */
	private boolean isFirstItemVisible2()
	{
		final Adapter adapter = friendRefreshableView.getAdapter();
		
		if (null == adapter || adapter.isEmpty())
		{
			return true;
		}
		else
		{
			if (friendRefreshableView.getFirstVisiblePosition() <= 1)
			{
				final View firstVisibleChild = friendRefreshableView.getChildAt(0);
				if (firstVisibleChild != null)
				{
					return firstVisibleChild.getTop() >= friendRefreshableView.getTop();
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 是否过滤触摸事件
	 * 
	 * @return
	 */
	public final boolean getFilterTouchEvents()
	{
		return mFilterTouchEvents;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		final int action = event.getAction();
		
		// During a refresh (state 3), any event other than DOWN aborts it. The header scrolls
		// back, the listener's cancel runs, both drag flags clear, and the event is intercepted.
		if (action != MotionEvent.ACTION_DOWN && mState == 3)
		{
			reset();
			if (null != mOnRefreshListener)
			{
				mOnRefreshListener.cancel();
			}
			mIsBeingDragged = false;
			mIsBeingDraggedX = false;
			return true;
		}
		
		// 非按下状态，已在拖拽中则继续拦截
		if (action != MotionEvent.ACTION_DOWN && (mIsBeingDragged
			|| mIsBeingDraggedX))
		{
			// Once a drag has started, later events keep going to onTouchEvent without re-running
			// the tests below.
			return true;
		}
		
		switch (action)
		{
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 释放按键
				mIsBeingDragged = false;
				mIsBeingDraggedX = false;
				return false;
			// The DOWN position is always recorded for X. Y is recorded only when a pull could
			// start, and mIsBeingDragged is cleared only on that path.
			case MotionEvent.ACTION_DOWN:
				
				mInitialMotionX = event.getX();
				mLastMotionX = event.getX();
				mIsBeingDraggedX = false;
				
				// 按下状态，判断是否正在刷新
				if (isReadyForPullStart())
				{
					mInitialMotionY = mLastMotionY = event.getY();
					mIsBeingDragged = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// 移动状态
				final float x = event.getX();
				final float diffx = x - mLastMotionX;
				final float absDiffx = Math.abs(diffx);
				
				final float y = event.getY();
				final float diff = y - mLastMotionY;
				final float absDiff = Math.abs(diff);
				
				// Horizontal threshold of 30 dp, for example 90 px at density 3. mLastMotionX is
				// not moved until the threshold is passed, so the distance counts from the DOWN
				// point.
				if (absDiffx > 30 * density)
				{
					mLastMotionX = x;
					mIsBeingDraggedX = true;
				}
				
				if (!mIsBeingDraggedX && isReadyForPullStart())
				{
					// 如果允许下拉
					if (absDiff > mTouchSlop && diff >= 1f)
					{
						mLastMotionY = y;
						mIsBeingDragged = true;
					}
				}
				
				break;
		}
		
		// Returning true takes the gesture from the child lists, and later events arrive in
		// onTouchEvent.
		return mIsBeingDragged || mIsBeingDraggedX;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// DOWN events that touch a screen edge are declined.
		if (event.getAction() == MotionEvent.ACTION_DOWN
			&& event.getEdgeFlags() != 0)
		{
			return false;
		}
		
		switch (event.getAction())
		{
			// A DOWN is consumed only when a drag flag is still set, which re-bases the start
			// position for that drag.
			case MotionEvent.ACTION_DOWN:
				
				if (mIsBeingDraggedX)
				{
					mInitialMotionX = event.getX();
					mLastMotionX = event.getX();
					return true;
				}
				else if (mIsBeingDragged)
				{
					if (isReadyForPullStart())
					{
						mInitialMotionY = mLastMotionY = event.getY();
						return true;
					}
				}
				break;
			
			case MotionEvent.ACTION_MOVE:
				
				// Each move updates the last position, then recomputes either the list weights
				// (moveEvent) or the header scroll (pullEvent).
				if (mIsBeingDraggedX)
				{
					mLastMotionX = event.getX();
					moveEvent();
					return true;
				}
				else if (mIsBeingDragged)
				{
					mLastMotionY = event.getY();
					pullEvent();
					return true;
				}
				break;
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDraggedX)
				{
					mIsBeingDraggedX = false;
					// Commits the weights reached during the drag. The next horizontal drag, and
					// the split used by isReadyForPullStart, then start from them.
					gscale = ((LayoutParams)groupRefreshableView.getLayoutParams()).weight;
					fscale = ((LayoutParams)friendRefreshableView.getLayoutParams()).weight;
				}
				if (mIsBeingDragged)
				{
					mIsBeingDragged = false;
					// 如果处于释放立即刷新状态，则触发刷新操作
					if (mState == 2 && null != mOnRefreshListener)
					{
						freshing();
						mOnRefreshListener.onRefresh();
						return true;
					}
					
					// 取消刷新操作
					reset();
					return true;
				}
				break;
		}
		
		return false;
	}
	
	/**
	 * 设置大小后改变对应显示偏移
	 */
	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Header size and wrapper height both depend on this view's height, so both are recomputed
		// when it changes. The posted requestLayout runs after the current layout pass finishes.
		refreshLoadingViewsSize();
		refreshRefreshableViewSize(w, h);
		
		post(new Runnable()
		{
			@Override
			public void run()
			{
				requestLayout();
			}
		});
	}
	
	/**
	 * Makes the header 1.2 times the maximum pull and hides it above the top with equal negative
	 * top padding. Example: height 1000 gives a maximum of 500, a header height of 600 and top
	 * padding of -600. The 60 dp height set in createHeadlayout is replaced here.
	 */
	protected final void refreshLoadingViewsSize()
	{
		final int maximumPullScroll = (int)(getMaximumPullScroll() * 1.2f);
		
		int pLeft = getPaddingLeft();
		int pTop = getPaddingTop();
		int pRight = getPaddingRight();
		int pBottom = getPaddingBottom();
		
		mHeaderLayout.getLayoutParams().height = maximumPullScroll;
		mHeaderLayout.requestLayout();
		pTop = -maximumPullScroll;
		
		setPadding(pLeft, pTop, pRight, pBottom);
	}
	
	protected final void refreshRefreshableViewSize(int width, int height)
	{
		// The wrapper takes up the full given height
		LayoutParams lp = (LayoutParams)mRefreshableViewWrapper.getLayoutParams();
		
		// Requests layout only when the height actually differs, avoiding a layout loop from
		// onSizeChanged.
		if (lp.height != height)
		{
			lp.height = height;
			mRefreshableViewWrapper.requestLayout();
		}
		
	}
	
	/**
	 * Clamps to plus or minus half the view height. Example: with a maximum of 500, a value of
	 * -700 becomes -500. Negative values mean pulled down and show the header; 0 or more hides it.
	 */
	protected final void setHeaderScroll(int value)
	{
		final int maximumPullScroll = getMaximumPullScroll();
		
		final int finalValue = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
		
		if (finalValue < 0)
		{
			mHeaderLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mHeaderLayout.setVisibility(View.INVISIBLE);
		}
		
		scrollTo(0, finalValue);
	}
	
	protected final void smoothScrollTo(final int scrollValue)
	{
		smoothScrollTo(scrollValue, SMOOTH_SCROLL_DURATION_MS);
	}
	
	/**
	 * Same as smoothScrollTo(int) but notifies the listener when the animation reaches its target.
	 */
	protected final void smoothScrollTo(final int scrollValue,
		final OnSmoothScrollFinishedListener listener)
	{
		smoothScrollTo(scrollValue, SMOOTH_SCROLL_DURATION_MS, 0, listener);
	}
	
	protected final void smoothScrollToLonger(int scrollValue)
	{
		smoothScrollTo(scrollValue, SMOOTH_SCROLL_LONG_DURATION_MS);
	}
	
	/**
	 * Both lists get zero width and take their share of the row from the weights gscale and
	 * fscale. The divider width is (int)density / 2, for example 1 px at density 3. The wrapper is
	 * appended after any existing children, below the header.
	 */
	private void addRefreshableView(Context context,
		ListView refreshableView1, ListView refreshableView2)
	{
		LayoutParams lp1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, gscale);
		
		LayoutParams lp2 = new LinearLayout.LayoutParams(0,
			LayoutParams.MATCH_PARENT, fscale);
		
		LayoutParams lp3 = new LinearLayout.LayoutParams(
			(int)(1 * density) / 2, LayoutParams.MATCH_PARENT);
		
		line = new ImageView(context);
		line.setBackgroundResource(R.color.list_divider);
		
		mRefreshableViewWrapper = new LinearLayout(context);
		mRefreshableViewWrapper.addView(refreshableView1, lp1);
		mRefreshableViewWrapper.addView(line, lp3);
		mRefreshableViewWrapper.addView(refreshableView2, lp2);
		
		super.addView(mRefreshableViewWrapper, -1, new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Order matters here. density and widthPixels must be read before any dp-based sizes. The
	 * header is built after the wrapper but inserted at index 0. refreshLoadingViewsSize comes
	 * last because it needs mHeaderLayout.
	 */
	private void init(Context context, AttributeSet attrs)
	{
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		
		// 获得屏幕宽度和密度
		widthPixels = getResources().getDisplayMetrics().widthPixels;
		density = getResources().getDisplayMetrics().density;
		
		// The arrow turns to -180 degrees when release-to-refresh is reached and turns back when
		// the pull drops below the threshold. fillAfter keeps the final angle.
		mRotateAnimation = new RotateAnimation(0, -180,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(150);
		mRotateAnimation.setFillAfter(true);
		
		mResetRotateAnimation = new RotateAnimation(-180, 0,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mResetRotateAnimation.setInterpolator(new LinearInterpolator());
		mResetRotateAnimation.setDuration(150);
		mResetRotateAnimation.setFillAfter(true);
		
		final ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		groupRefreshableView = new ListView(context);
		friendRefreshableView = new ListView(context);
		
		groupRefreshableView.setLayoutParams(lp);
		groupRefreshableView.setDividerHeight(0);
		groupRefreshableView.setId(R.id.glist);
		groupRefreshableView.setBackgroundResource(R.drawable.list_bg);
		groupRefreshableView.setVerticalScrollBarEnabled(false);
		groupRefreshableView.setCacheColorHint(Color.TRANSPARENT);
		groupRefreshableView.setSelector(R.color.black0);
		
		friendRefreshableView.setLayoutParams(lp);
		friendRefreshableView.setDividerHeight(0);
		friendRefreshableView.setId(R.id.glist);
		friendRefreshableView.setSaveEnabled(false);
		friendRefreshableView.setBackgroundResource(R.drawable.list_bg);
		friendRefreshableView.setCacheColorHint(Color.TRANSPARENT);
		friendRefreshableView.setSelector(R.color.black0);
		
		addRefreshableView(context, groupRefreshableView, friendRefreshableView);
		
		createHeadlayout(context);
		refreshLoadingViewsSize();
	}
	
	/**
	 * Header tree: mHeaderLayout holds a FrameLayout that contains a RelativeLayout, with the
	 * hidden progress bar and the arrow, plus a centred label. The tags set here are how pullto,
	 * releasefresh, freshing, reset and completeRefresh find these views.
	 */
	private void createHeadlayout(Context context)
	{
		final LayoutParams lp = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, (int)(60 * density));
		
		final LayoutParams lp1 = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, (int)(60 * density));
		lp1.gravity = Gravity.BOTTOM | Gravity.CENTER;
		
		final LayoutParams lp2 = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		
		final RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
			(int)(18 * density), (int)(18 * density));
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);
		
		final FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lp4.gravity = Gravity.CENTER;
		
		mHeaderLayout = new LinearLayout(context);
		mHeaderLayout.setLayoutParams(lp);
		mHeaderLayout.setBackgroundResource(R.color.pull_refre_bg);
		
		final FrameLayout content = new FrameLayout(context);
		content.setLayoutParams(lp1);
		content.setPadding((int)(25 * density), (int)(12 * density), (int)(25 * density),
			(int)(12 * density));
		
		final RelativeLayout iconFy = new RelativeLayout(context);
		iconFy.setLayoutParams(lp2);
		iconFy.setPadding((int)(50 * density), 0, 0, 0);
		
		final ImageView jiantou = new ImageView(context);
		jiantou.setImageResource(R.drawable.xlistview_arrow);
		jiantou.setTag("jiantou");
		
		final ProgressBar progressbar = new ProgressBar(context);
		progressbar.setLayoutParams(lp3);
		progressbar.setIndeterminate(false);
		progressbar.setIndeterminateDrawable(getResources().getDrawable(
			R.anim.progress_round_white));
		progressbar.setTag("progressbar");
		progressbar.setVisibility(View.INVISIBLE);
		
		iconFy.addView(progressbar);
		iconFy.addView(jiantou);
		
		final TextView desc = new TextView(context);
		desc.setLayoutParams(lp4);
		desc.setGravity(Gravity.CENTER);
		desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		desc.setTextColor(Color.WHITE);
		desc.setText(R.string.pull_to_refresh_pull_label);
		desc.setTag("desc");
		desc.setCompoundDrawablePadding((int)(5 * density));
		
		content.addView(iconFy);
		content.addView(desc);
		
		mHeaderLayout.addView(content);
		
		// Index 0 keeps the header above the wrapper in this vertical layout.
		super.addView(mHeaderLayout, 0, new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, (int)(60 * density)));
	}
	
	private void pullEvent()
	{
		final float initialMotionValue, lastMotionValue;
		
		initialMotionValue = mInitialMotionY;
		lastMotionValue = mLastMotionY;
		
		// Only downward travel counts; upward travel gives min(positive, 0) = 0. Example: DOWN at
		// y = 100 and now y = 400 gives round(-300 / 2) = -150.
		final int newScrollValue = Math.round(Math.min(initialMotionValue - lastMotionValue, 0)
			/ FRICTION);
		
		setHeaderScroll(newScrollValue);
		
		int itemDimension = getHeaderSize();
		
		// Compares the pull with the header content height. Example: a 180 px header (60 dp at
		// density 3) and a scroll of -150 gives state 1. At -200 it moves to state 2, and going
		// back below 180 returns to state 1 with the arrow turning back.
		if (mState != 1 && Math.abs(newScrollValue) <= itemDimension)
		{
			pullto();
		}
		else if (mState == 1 && Math.abs(newScrollValue) > itemDimension)
		{
			releasefresh();
		}
	}
	
	/**
	 * Sets the stored and the layout weights together with no ratio clamp, unlike moveEvent, which
	 * limits the split to between 1:2 and 2:1.
	 */
	public void flushScale(float gscale, float fscale)
	{
		this.gscale = gscale;
		this.fscale = fscale;
		
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)groupRefreshableView.getLayoutParams();
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)friendRefreshableView.getLayoutParams();
		lp1.weight = gscale;
		lp2.weight = fscale;
		mRefreshableViewWrapper.requestLayout();
	}
	
	private void moveEvent()
	{
		final float initialMotionValue, lastMotionValue;
		
		initialMotionValue = mInitialMotionX;
		lastMotionValue = mLastMotionX;
		
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)groupRefreshableView.getLayoutParams();
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)friendRefreshableView.getLayoutParams();
		
		// "left" means the finger is now left of where the horizontal drag began.
		boolean left = lastMotionValue - initialMotionValue < 0 ? true : false;
		// Stops changing weights once the ratio is already past a limit and the finger keeps
		// moving that way.
		if (lp1.weight / lp2.weight < 0.5 && left || lp1.weight / lp2.weight > 2 && !left)
		{
			return;
		}
		
		// Weight shift is half the drag distance as a fraction of screen width. Example:
		// widthPixels 1080, weights 1:1, a 540 px drag right gives 0.25, so the weights become
		// 1.25:0.75.
		float scale = (lastMotionValue - initialMotionValue) / widthPixels / 2;
		
		// Clamps to exact limits. A 1080 px drag right gives 0.5 and a ratio of 1.5/0.5 = 3, so
		// scale becomes (2*1-1)/3 = 1/3 and the weights 4/3:2/3, exactly 2:1. The left case solves
		// (g+s)/(f-s) = 0.5 instead.
		if ((gscale + scale) / (fscale - scale) < 0.5 && left)
		{
			// 1/2
			scale = (fscale - 2 * gscale) / 3;
		}
		else if ((gscale + scale) / (fscale - scale) > 2 && !left)
		{
			// 2/1
			scale = (2 * fscale - gscale) / 3;
		}
		
		// Weights are set from the committed gscale/fscale rather than the current weights, so
		// each move places the divider absolutely from the drag start.
		lp1.weight = gscale + scale;
		lp2.weight = fscale - scale;
		mRefreshableViewWrapper.requestLayout();
	}
	
	/**
	 * 下拉操作
	 */
	private void pullto()
	{
		// The arrow turns back only when coming from state 2 or 3. Entering from state 0 shows it
		// without animation.
		boolean animation = false;
		
		if (mState > 1)
		{
			animation = true;
		}
		
		mState = 1;
		
		ImageView jiantou = ((ImageView)mHeaderLayout.findViewWithTag("jiantou"));
		jiantou.setVisibility(View.VISIBLE);
		if (animation && mResetRotateAnimation != null)
		{
			jiantou.startAnimation(mResetRotateAnimation);
		}
		
		((ProgressBar)mHeaderLayout.findViewWithTag("progressbar")).setVisibility(View.INVISIBLE);
		
		TextView desc = ((TextView)mHeaderLayout.findViewWithTag("desc"));
		desc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		desc.setText(R.string.pull_to_refresh_pull_label);
	}
	
	/**
	 * 释放刷新操作
	 */
	private void releasefresh()
	{
		mState = 2;
		
		ImageView jiantou = ((ImageView)mHeaderLayout.findViewWithTag("jiantou"));
		jiantou.setVisibility(View.VISIBLE);
		if (mRotateAnimation != null)
		{
			jiantou.startAnimation(mRotateAnimation);
		}
		
		((ProgressBar)mHeaderLayout.findViewWithTag("progressbar")).setVisibility(View.INVISIBLE);
		
		TextView desc = ((TextView)mHeaderLayout.findViewWithTag("desc"));
		desc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		desc.setText(R.string.pull_to_refresh_release_label);
	}
	
	/**
	 * 正在刷新操作
	 */
	private void freshing()
	{
		
		mState = 3;
		
		ImageView jiantou = ((ImageView)mHeaderLayout.findViewWithTag("jiantou"));
		jiantou.setVisibility(View.INVISIBLE);
		if (jiantou.getAnimation() != null)
		{
			jiantou.clearAnimation();
		}
		
		((ProgressBar)mHeaderLayout.findViewWithTag("progressbar")).setVisibility(View.VISIBLE);
		
		TextView desc = ((TextView)mHeaderLayout.findViewWithTag("desc"));
		desc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		desc.setText(R.string.pull_to_refresh_refreshing_label);
		
		// Settles the scroll at minus the header content height so the spinner and label stay in
		// view while refreshing.
		smoothScrollTo(-getHeaderSize());
		
	}
	
	/**
	 * 重置动画
	 */
	private void reset()
	{
		
		// Scrolls back to 0 and restores the idle header: arrow visible with no rotation, spinner
		// hidden, pull label.
		smoothScrollTo(0);
		
		mState = 0;
		
		ImageView jiantou = ((ImageView)mHeaderLayout.findViewWithTag("jiantou"));
		jiantou.setVisibility(View.VISIBLE);
		if (jiantou.getAnimation() != null)
		{
			jiantou.clearAnimation();
		}
		((ProgressBar)mHeaderLayout.findViewWithTag("progressbar")).setVisibility(View.INVISIBLE);
		TextView desc = ((TextView)mHeaderLayout.findViewWithTag("desc"));
		desc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		desc.setText(R.string.pull_to_refresh_pull_label);
	}
	
	private int getMaximumPullScroll()
	{
		// Before the first layout the height is 0, so the view is measured through UIUtil.measure
		// first.
		if (this.getHeight() == 0)
		{
			UIUtil.measure(this);
		}
		
		// Half the height, rounded. Example: 1001 px gives round(500.5) = 501.
		return Math.round(this.getHeight() / 2.0f);
	}
	
	/**
	 * Returns the height of the header's first child (the 60 dp content frame), falling back to
	 * the header itself. Either is measured first when its height is still 0. pullEvent uses this
	 * as the release threshold and freshing as the resting scroll.
	 */
	private int getHeaderSize()
	{
		int itemDimension;
		if (mHeaderLayout.getChildAt(0) != null)
		{
			if (mHeaderLayout.getChildAt(0).getHeight() == 0)
			{
				UIUtil.measure(mHeaderLayout.getChildAt(0));
			}
			
			itemDimension = mHeaderLayout.getChildAt(0).getHeight();
		}
		else
		{
			if (mHeaderLayout.getHeight() == 0)
			{
				UIUtil.measure(mHeaderLayout);
			}
			
			itemDimension = mHeaderLayout.getHeight();
		}
		
		return itemDimension;
	}
	
	/**
	 * 刷新完成操作
	 */
	public void completeRefresh()
	{
		// The success icon and label appear only while refreshing. The reset below is scheduled in
		// every state, 1000 ms later.
		if (mState == 3)
		{
			ImageView jiantou = ((ImageView)mHeaderLayout.findViewWithTag("jiantou"));
			jiantou.setVisibility(View.INVISIBLE);
			if (jiantou.getAnimation() != null)
			{
				jiantou.clearAnimation();
			}
			((ProgressBar)mHeaderLayout.findViewWithTag("progressbar")).setVisibility(View.INVISIBLE);
			TextView desc = ((TextView)mHeaderLayout.findViewWithTag("desc"));
			desc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xlistview_ok, 0, 0, 0);
			desc.setText(R.string.pull_to_success_label);
		}
		postDelayed(new Runnable()
		{
			
			@Override
			public void run()
			{
				reset();
				
			}
		}, 1000);
	}
	
	/**
	 * Resets at once, with no success message and no delay.
	 */
	public void failRefresh()
	{
		reset();
	}
	
	private final void smoothScrollTo(int scrollValue, long duration)
	{
		smoothScrollTo(scrollValue, duration, 0, null);
	}
	
	/**
	 * Stops any running animation first, so two animations never drive the scroll together. When
	 * already at the target, no new animation starts and the listener is never called. Shown
	 * callers always pass a delay of 0.
	 */
	private final void smoothScrollTo(int newScrollValue, long duration, long delayMillis,
		OnSmoothScrollFinishedListener listener)
	{
		if (null != mCurrentSmoothScrollRunnable)
		{
			mCurrentSmoothScrollRunnable.stop();
		}
		
		final int oldScrollValue = getScrollY();
		
		if (oldScrollValue != newScrollValue)
		{
			if (null == mScrollAnimationInterpolator)
			{
				// Default interpolator is a Decelerate Interpolator
				mScrollAnimationInterpolator = new DecelerateInterpolator();
			}
			
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue,
				newScrollValue, duration, listener);
			
			if (delayMillis > 0)
			{
				postDelayed(mCurrentSmoothScrollRunnable, delayMillis);
			}
			else
			{
				post(mCurrentSmoothScrollRunnable);
			}
		}
	}
	
	public final ListView getGroupRefreshableView()
	{
		return groupRefreshableView;
	}
	
	public final ListView getFriendRefreshableView()
	{
		return friendRefreshableView;
	}
	
	public final ImageView getLine()
	{
		return line;
	}
	
	public void setOnRefreshListener(OnRefreshListener mOnRefreshListener)
	{
		this.mOnRefreshListener = mOnRefreshListener;
	}
	
	/**
	 * Toggles the group list between VISIBLE and GONE and returns whether it is now visible. While
	 * it is GONE the friend list takes the row's remaining width, and isReadyForPullStart checks
	 * only the friend list.
	 */
	public boolean switchGroup()
	{
		if (groupRefreshableView != null
			&& groupRefreshableView.getVisibility() == View.VISIBLE)
		{
			groupRefreshableView.setVisibility(View.GONE);
		}
		else if (groupRefreshableView != null
			&& groupRefreshableView.getVisibility() != View.VISIBLE)
		{
			groupRefreshableView.setVisibility(View.VISIBLE);
		}
		
		return groupRefreshableView.getVisibility() == View.VISIBLE;
	}
}
