/*
 * Runs a radar-style friend finder: a background image rotates endlessly while ten avatar slots on
 * near, middle and far rings around the user's own head image are filled one at a time from a
 * BaseAdapter. setAdapter registers a DataSetObserver that splits the adapter's positions into
 * three consecutive bands (orginzeList) and empties every slot. startScan starts the rotation; its
 * start and each repeat post the single UpdateRunnable, which walks the slots in the fixed order
 * of `all`, binding each from its band's current page, and each repeat first moves every band to
 * its next page. Ring sizes and slot positions are computed only after the first layout pass.
 */
package com.id10000.frame.friendradar;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.id10000.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 雷达添加朋友界面。
 */
public class FriendRadar extends FrameLayout {

	/** 扫描一圈需要的时间 */
	public static final long SCAN_ONCE = 6000;

	/** 雷达背景的大小 */
	public static final int RADAR_BG_SIZE = 1000;

	/** 我的头像大小 */
	public static final int MY_HEAD_SIZE = 140;

	// 远中近头像中心点与圆心的距离占半径的比例
	/** 近处距离比例 */
	public static final float NEAR_DISTANCE_RATE = 0.35f;
	/** 中处距离比例 */
	public static final float MIDDLE_DISTANCE_RATE = 0.5f;
	/** 远处距离比例 */
	public static final float FAR_DISTANCE_RATE = 0.85f;
	// 远中近个数
	public static final int NEAR_NUM = 3;
	public static final int MIDDLE_NUM = 3;
	public static final int FAR_NUM = 4;
	/** 近处数据缩放比例 */
	public static final float NEAR_HEAD_SCALE = 0.80f;
	/** 中处数据缩放比例 */
	public static final float MIDDLE_HEAD_SCALE = 0.70f;
	/** 远处数据缩放比例 */
	public static final float FAR_HEAD_SCALE = 0.60f;

	/** 最远点距离 */
	private int farDistance;
	/** 中间点距离 */
	private int middleDistance;
	/** 近点距离 */
	private int nearDistance;

	/** 我的头像大小 */
	private int myHeadSize;
	

	/**
	 * The ring arrays hold the slot views themselves; the same objects are also reached through
	 * `all`, in refresh order.
	 */
	private LinearLayout[] near;
	/**
	 * First adapter position of the near band; orginzeList always sets it to 0, and the band ends
	 * just before middleStart.
	 */
	private int nearStart;
	/**
	 * Number of pages of NEAR_NUM positions in the near band; pageInc wraps nearPageIndex at this
	 * count.
	 */
	private int nearPageCount;
	
	private LinearLayout[] middle;
	/**
	 * First adapter position of the middle band and the exclusive end of the near band.
	 */
	private int middleStart;
	private int middlePageCount;

	private LinearLayout[] far;
	/**
	 * First adapter position of the far band; the far band runs up to adapter.getCount().
	 */
	private int farStart;
	private int farPageCount;
	
	/** 10个头像布局的数组，按照刷新顺序排好 */
	private LinearLayout[] all;
	
	/**
	 * Background that anim rotates; its measured height also scales the head sizes.
	 */
	private ImageView ivBg;
	private ImageView ivMine;
	
	private BaseAdapter adapter;
	/**
	 * May be null; the slot click handlers read it at click time, so it can be set before or after
	 * binding.
	 */
	private OnItemListener itemListener;
	
	private RotateAnimation anim;
	
	/**
	 * One instance reposts itself, so its index fields persist across rounds; isStop is checked at
	 * the top of each run.
	 */
	private UpdateRunnable updateRunnable;
	private boolean isStop;
	
	public FriendRadar(Context context) {
		this(context, null);
	}

	public FriendRadar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initData();
	}

	private void initView() {
		// 背景图
		ivBg = new ImageView(getContext());
		ivBg.setImageResource(R.drawable.radar_bg);
		ivBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Added first so it is drawn beneath the head image and all avatar slots.
		addView(ivBg, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// 我的头像
		ivMine = new ImageView(getContext());
		LinearLayout llMine = new LinearLayout(getContext());
		llMine.setGravity(Gravity.CENTER);
		llMine.addView(ivMine);
		// The full-size wrapper with centered gravity keeps the user's head at the view's center,
		// the same center the rings use.
		addView(llMine, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// 创建10个头像View
		near = new LinearLayout[NEAR_NUM];
		for (int i=0; i<NEAR_NUM; i++) {
			near[i] = new LinearLayout(getContext());
		}
		middle = new LinearLayout[MIDDLE_NUM];
		for (int i=0; i<MIDDLE_NUM; i++) {
			middle[i] = new LinearLayout(getContext());
		}
		far = new LinearLayout[FAR_NUM];
		for (int i=0; i<FAR_NUM; i++) {
			far[i] = new LinearLayout(getContext());
		}
		
		// 按刷新顺序排列，并标记远中近位置
		all = new LinearLayout[NEAR_NUM + MIDDLE_NUM + FAR_NUM];
		// Refresh order interleaves the rings (middle, far, near, ...) so consecutive updates land
		// on different rings; each tag records the ring, the slot's index within a page, and -1 as
		// the bound position, meaning nothing bound yet.
		all[0] = middle[0];
		all[0].setTag(new LocationInfo(LocationInfo.MIDDLE, 0, -1));
		all[1] = far[0];
		all[1].setTag(new LocationInfo(LocationInfo.FAR, 0, -1));
		all[2] = near[0];
		all[2].setTag(new LocationInfo(LocationInfo.NEAR, 0, -1));
		all[3] = middle[1];
		all[3].setTag(new LocationInfo(LocationInfo.MIDDLE, 1, -1));
		all[4] = far[1];
		all[4].setTag(new LocationInfo(LocationInfo.FAR, 1, -1));
		all[5] = near[1];
		all[5].setTag(new LocationInfo(LocationInfo.NEAR, 1, -1));
		all[6] = far[2];
		all[6].setTag(new LocationInfo(LocationInfo.FAR, 2, -1));
		all[7] = middle[2];
		all[7].setTag(new LocationInfo(LocationInfo.MIDDLE, 2, -1));
		all[8] = near[2];
		all[8].setTag(new LocationInfo(LocationInfo.NEAR, 2, -1));
		all[9] = far[3];
		all[9].setTag(new LocationInfo(LocationInfo.FAR, 3, -1));
		
		// Deferred with post because sizes are 0 in the constructor; by the time this runs,
		// getHeight() and ivBg.getHeight() hold measured values.
		post(new Runnable() {
			@Override
			public void run() {
				// Example: a 1000 px tall view with the background filling it gives rate 1.0,
				// myHeadSize 140, then near 500*0.35=175, middle 250, far 425.
				float rate = ivBg.getHeight() / (float) RADAR_BG_SIZE;
				myHeadSize = (int) (MY_HEAD_SIZE * rate);
				nearDistance = (int) (getHeight()/2 * NEAR_DISTANCE_RATE);
				// Each ring radius is raised to at least myHeadSize so no ring is smaller than the
				// user's head.
				if (nearDistance < myHeadSize) {
					nearDistance = myHeadSize;
				}
				middleDistance = (int) (getHeight()/2 * MIDDLE_DISTANCE_RATE);
				if (middleDistance < myHeadSize) {
					middleDistance = myHeadSize;
				}
				farDistance = (int) (getHeight()/2 * FAR_DISTANCE_RATE);
				if (farDistance < myHeadSize) {
					farDistance = myHeadSize;
				}
				
				// ivMine sits inside a LinearLayout, so its layout params are
				// LinearLayout.LayoutParams.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivMine.getLayoutParams();
				lp.width = myHeadSize;
				lp.height = myHeadSize;
				ivMine.requestLayout();
				
				// Slots are placed only here, after the ring radii and head size are known.
				init10Item();
			}
		});
		
	}

	/**
	 * Each slot goes inside its own full-size wrapper, so its left and top margins act as absolute
	 * offsets from the view's top-left corner. A slot's margin is its ring point minus half its
	 * size, which centers the slot on that point. Example with center (500,500), myHeadSize 140
	 * and nearDistance 175: near[1] is 112 px wide, leftMargin 500-56=444, topMargin
	 * 500-175-56=269.
	 */
	private void init10Item() {
		// 按照10个数据的位置，布局10个item
		int[] center = { getWidth() / 2, getHeight() / 2 };

		LinearLayout near0 = new LinearLayout(getContext());
		addView(near0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lp_near0 = new LinearLayout.LayoutParams((int) (myHeadSize * NEAR_HEAD_SCALE),
				(int) (myHeadSize * NEAR_HEAD_SCALE));
		// Lower-left of center, 30 degrees below horizontal; cos(π/3) equals sin(π/6), giving the
		// vertical offset.
		lp_near0.leftMargin = (int) (center[0] - nearDistance * Math.cos(Math.PI / 6) - myHeadSize * NEAR_HEAD_SCALE / 2);
		lp_near0.topMargin = (int) (center[1] + nearDistance * Math.cos(Math.PI / 3) - myHeadSize * NEAR_HEAD_SCALE / 2);
		near0.addView(near[0], lp_near0);
		near[0].requestLayout();

		LinearLayout near1 = new LinearLayout(getContext());
		addView(near1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lp_near1 = new LinearLayout.LayoutParams((int) (myHeadSize * NEAR_HEAD_SCALE),
				(int) (myHeadSize * NEAR_HEAD_SCALE));
		// Directly above center.
		lp_near1.leftMargin = (int) (center[0] - myHeadSize * NEAR_HEAD_SCALE / 2);
		lp_near1.topMargin = (int) (center[1] - nearDistance - myHeadSize * NEAR_HEAD_SCALE / 2);
		near1.addView(near[1], lp_near1);
		near[1].requestLayout();

		LinearLayout near2 = new LinearLayout(getContext());
		addView(near2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lp_near2 = new LinearLayout.LayoutParams((int) (myHeadSize * NEAR_HEAD_SCALE),
				(int) (myHeadSize * NEAR_HEAD_SCALE));
		// Mirror of near[0]: lower-right, 30 degrees below horizontal.
		lp_near2.leftMargin = (int) (center[0] + nearDistance * Math.cos(Math.PI / 6) - myHeadSize * NEAR_HEAD_SCALE / 2);
		lp_near2.topMargin = (int) (center[1] + nearDistance * Math.cos(Math.PI / 3) - myHeadSize * NEAR_HEAD_SCALE / 2);
		near2.addView(near[2], lp_near2);
		near[2].requestLayout();

		LinearLayout middle0 = new LinearLayout(getContext());
		addView(middle0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lp_middle0 = new LinearLayout.LayoutParams((int) (myHeadSize * MIDDLE_HEAD_SCALE),
				(int) (myHeadSize * MIDDLE_HEAD_SCALE));
		// Directly below center.
		lp_middle0.leftMargin = (int) (center[0] - myHeadSize * MIDDLE_HEAD_SCALE / 2);
		lp_middle0.topMargin = (int) (center[1] + middleDistance - myHeadSize * MIDDLE_HEAD_SCALE / 2);
		middle0.addView(middle[0], lp_middle0);
		middle[0].requestLayout();

		LinearLayout middle1 = new LinearLayout(getContext());
		addView(middle1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lp_middle1 = new LinearLayout.LayoutParams((int) (myHeadSize * MIDDLE_HEAD_SCALE),
				(int) (myHeadSize * MIDDLE_HEAD_SCALE));
		// Upper-left, 30 degrees above horizontal.
		lp_middle1.leftMargin = (int) (center[0] - middleDistance * Math.cos(Math.PI / 6) - myHeadSize * MIDDLE_HEAD_SCALE / 2);
		lp_middle1.topMargin = (int) (center[1] - middleDistance * Math.cos(Math.PI / 3) - myHeadSize * MIDDLE_HEAD_SCALE / 2);
		middle1.addView(middle[1], lp_middle1);
		middle[1].requestLayout();

		LinearLayout middle2 = new LinearLayout(getContext());
		addView(middle2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lp_middle2 = new LinearLayout.LayoutParams((int) (myHeadSize * MIDDLE_HEAD_SCALE),
				(int) (myHeadSize * MIDDLE_HEAD_SCALE));
		// Upper-right, 30 degrees above horizontal.
		lp_middle2.leftMargin = (int) (center[0] + middleDistance * Math.cos(Math.PI / 6) - myHeadSize * MIDDLE_HEAD_SCALE / 2);
		lp_middle2.topMargin = (int) (center[1] - middleDistance * Math.cos(Math.PI / 3) - myHeadSize * MIDDLE_HEAD_SCALE / 2);
		middle2.addView(middle[2], lp_middle2);
		middle[2].requestLayout();

		LinearLayout far0 = new LinearLayout(getContext());
		addView(far0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lp_far0 = new LinearLayout.LayoutParams((int) (myHeadSize * FAR_HEAD_SCALE),
				(int) (myHeadSize * FAR_HEAD_SCALE));
		// Far ring uses 60 degrees from horizontal: lower-left here.
		lp_far0.leftMargin = (int) (center[0] - farDistance * Math.cos(Math.PI / 3) - myHeadSize * FAR_HEAD_SCALE / 2);
		lp_far0.topMargin = (int) (center[1] + farDistance * Math.cos(Math.PI / 6) - myHeadSize * FAR_HEAD_SCALE / 2);
		far0.addView(far[0], lp_far0);
		far[0].requestLayout();

		LinearLayout far1 = new LinearLayout(getContext());
		addView(far1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lp_far1 = new LinearLayout.LayoutParams((int) (myHeadSize * FAR_HEAD_SCALE),
				(int) (myHeadSize * FAR_HEAD_SCALE));
		// Upper-left, 60 degrees above horizontal.
		lp_far1.leftMargin = (int) (center[0] - farDistance * Math.cos(Math.PI / 3) - myHeadSize * FAR_HEAD_SCALE / 2);
		lp_far1.topMargin = (int) (center[1] - farDistance * Math.cos(Math.PI / 6) - myHeadSize * FAR_HEAD_SCALE / 2);
		far1.addView(far[1], lp_far1);
		far[1].requestLayout();

		LinearLayout far2 = new LinearLayout(getContext());
		addView(far2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lp_far2 = new LinearLayout.LayoutParams((int) (myHeadSize * FAR_HEAD_SCALE),
				(int) (myHeadSize * FAR_HEAD_SCALE));
		// Upper-right, 60 degrees above horizontal.
		lp_far2.leftMargin = (int) (center[0] + farDistance * Math.cos(Math.PI / 3) - myHeadSize * FAR_HEAD_SCALE / 2);
		lp_far2.topMargin = (int) (center[1] - farDistance * Math.cos(Math.PI / 6) - myHeadSize * FAR_HEAD_SCALE / 2);
		far2.addView(far[2], lp_far2);
		far[2].requestLayout();

		LinearLayout far3 = new LinearLayout(getContext());
		addView(far3, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lp_far3 = new LinearLayout.LayoutParams((int) (myHeadSize * FAR_HEAD_SCALE),
				(int) (myHeadSize * FAR_HEAD_SCALE));
		// Lower-right, 60 degrees below horizontal.
		lp_far3.leftMargin = (int) (center[0] + farDistance * Math.cos(Math.PI / 3) - myHeadSize * FAR_HEAD_SCALE / 2);
		lp_far3.topMargin = (int) (center[1] + farDistance * Math.cos(Math.PI / 6) - myHeadSize * FAR_HEAD_SCALE / 2);
		far3.addView(far[3], lp_far3);
		far[3].requestLayout();

	}

	private void initData() {
		// Rotates around its own center at constant speed, one turn per SCAN_ONCE ms, repeating
		// forever; each repeat marks one scan round.
		anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(SCAN_ONCE);
		anim.setInterpolator(new LinearInterpolator());
		anim.setStartOffset(0);
		anim.setFillAfter(true);
		anim.setRepeatCount(Animation.INFINITE);
		
		// 观察BaseAdapter的更新
		observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				// Bands are recomputed from the new count before the slots are cleared.
				orginzeList();
				// The slots are emptied and refilled from the new data by the next rounds, so none
				// keeps an item or a click position that the adapter may no longer have.
				for (LinearLayout slot : all) {
					((LocationInfo) slot.getTag()).position = -1;
					slot.removeAllViews();
					slot.setOnClickListener(null);
					slot.setOnLongClickListener(null);
				}
			}
		};
		
		// 逐个刷新各位置的头像
		updateRunnable = new UpdateRunnable();
	}

	/**
	 * One step fills the slot at all[updateIndex], then schedules the next step; after slot 9 the
	 * chain stops until the animation's next repeat posts it again.
	 */
	private class UpdateRunnable implements Runnable {
		/**
		 * Index into `all`, 0 to 9, of the slot to fill on the next run.
		 */
		public int updateIndex;
		/**
		 * Current page within each band, advanced only by pageInc.
		 */
		public int nearPageIndex;
		public int middlePageIndex;
		public int farPageIndex;
		public void run() {
			// After stopScan, a pending step returns without binding or reposting, which ends the
			// chain.
			if (isStop) 
				return;
			
			try {
				// With no adapter nothing is bound, but the scheduling below still runs.
				if (adapter != null) {

					//根据updateIndex更新每个位置对应的数据
					final LinearLayout parent = all[updateIndex];
					LocationInfo info = (LocationInfo) parent.getTag();
					if (info.distance == LocationInfo.NEAR) {
						// Example with 25 items (near band 0..7): page 2, index 1 gives 0+6+1=7,
						// which is bound; index 2 gives 8, which is not below middleStart, so that
						// slot keeps its current content.
						final int position = nearStart + nearPageIndex * FriendRadar.NEAR_NUM + info.index;
						// Skipping an unchanged position means a band with one page is bound and
						// animated only once, not every round.
						if (position < middleStart 
								&& position != info.position) {
							info.position = position;
							Log.d("xxx", "刷新近处、第" + nearPageIndex + "页、第" + info.index + "个,position="+position);
							View convertView = parent.getChildAt(0);
							parent.removeAllViews();
							// Width and height -1 are MATCH_PARENT, so the adapter view fills the
							// slot; passing the previous child as convertView lets the adapter
							// reuse it.
							parent.addView(adapter.getView(position, convertView, parent), -1, -1);
							scanBy(parent);
							// The listener captures this round's position, while the view passed
							// on is whatever child the slot holds at click time.
							parent.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (itemListener != null) {
										itemListener.onItemClick(FriendRadar.this, parent.getChildAt(0), position);
										Log.d("xxx", "点击了near,position="+position);
									}
								}
							});
							parent.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									if (itemListener != null) {
										itemListener.onItemLongClick(FriendRadar.this, parent.getChildAt(0), position);
										Log.d("xxx", "长按了near,position="+position);
									}
									return true;
								}
							});
						}
						
					} else if (info.distance == LocationInfo.MIDDLE) {
						// Same binding as the near case, with the middle band ending at farStart.
						final int position = middleStart + middlePageIndex * FriendRadar.MIDDLE_NUM + info.index;
						if (position < farStart 
								&& position != info.position) {
							info.position = position;
							Log.d("xxx", "刷新中处、第" + middlePageIndex + "页、第" + info.index + "个,position="+position);
							View convertView = parent.getChildAt(0);
							parent.removeAllViews();
							parent.addView(adapter.getView(position, convertView, parent), -1, -1);
							scanBy(parent);
							parent.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (itemListener != null) {
										itemListener.onItemClick(FriendRadar.this, parent.getChildAt(0), position);
										Log.d("xxx", "点击了middle,position="+position);
									}
								}
							});
							parent.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									if (itemListener != null) {
										itemListener.onItemLongClick(FriendRadar.this, parent.getChildAt(0), position);
										Log.d("xxx", "长按了middle,position="+position);
									}
									return true;
								}
							});
						}
					} else if (info.distance == LocationInfo.FAR) {
						final int position = farStart + farPageIndex * FriendRadar.FAR_NUM + info.index;
						// The far band's end is read from the adapter's live count.
						if (position < adapter.getCount() 
								&& position != info.position) {
							info.position = position;
							Log.d("xxx", "刷新远处、第" + farPageIndex + "页、第" + info.index + "个,position="+position);
							View convertView = parent.getChildAt(0);
							parent.removeAllViews();
							parent.addView(adapter.getView(position, convertView, parent), -1, -1);
							scanBy(parent);
							parent.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (itemListener != null) {
										itemListener.onItemClick(FriendRadar.this, parent.getChildAt(0), position);
										Log.d("xxx", "点击了far,position="+position);
									}
								}
							});
							parent.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									if (itemListener != null) {
										itemListener.onItemLongClick(FriendRadar.this, parent.getChildAt(0), position);
										Log.d("xxx", "长按了far,position="+position);
									}
									return true;
								}
							});
						}
					}
					
				}
				// Delays between steps are 500 ms, except after slots 2 and 7, which wait
				// SCAN_ONCE/7 = 857 ms; one round of 10 therefore takes 7*500+2*857 = 5214 ms,
				// inside one 6000 ms turn.
				if (updateIndex < 9) {
					if (updateIndex == 2 || updateIndex == 7) {
						FriendRadar.this.postDelayed(this, SCAN_ONCE/7);
					}
					else {
						FriendRadar.this.postDelayed(this, 500);
					}
					updateIndex++;
				}
				else {
					// No repost here: the next round starts from onAnimationRepeat.
					updateIndex = 0;
				}
			} catch (Exception e) {
			}
		}
		/**
		 * Each band's page wraps to 0 after its last page; with a page count of 0, (0+1)>=0 holds,
		 * so the index stays 0.
		 */
		private void pageInc() {
			if ((nearPageIndex+1)>=nearPageCount) {
				nearPageIndex = 0;
			}
			else {
				nearPageIndex++;
			}
			if ((middlePageIndex+1)>=middlePageCount) {
				middlePageIndex = 0;
			}
			else {
				middlePageIndex++;
			}
			if ((farPageIndex+1)>=farPageCount) {
				farPageIndex = 0;
			}
			else {
				farPageIndex++;
			}
		}
		/**
		 * Briefly shrinks the freshly bound slot to 75% and back over 200 ms, in both axes
		 * together.
		 */
		private void scanBy(final View view) {
			ObjectAnimator scanAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 1, 0.75f, 1);
			ObjectAnimator scanAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 1, 0.75f, 1);
			AnimatorSet scanByAnim = new AnimatorSet();
			scanByAnim.play(scanAnimatorX).with(scanAnimatorY);
			scanByAnim.setDuration(200);
			scanByAnim.start();
		}
	}
	
	/**
	 * Clears isStop so runs posted from the animation callbacks do work again.
	 */
	public void startScan() {
		isStop = false;
		ivBg.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The first round starts with the rotation.
				FriendRadar.this.post(updateRunnable);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				// Pages advance before the repost, so each new turn shows the next page of every
				// band.
				updateRunnable.pageInc();
				FriendRadar.this.post(updateRunnable);
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	public void stopScan() {
		try {
			isStop = true;
			// Cancelling the rotation stops further repeat callbacks; isStop covers a step already
			// posted.
			anim.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void setMyHead(Bitmap head) {
    	ivMine.setImageBitmap(head);
    }
	
	/**
	 * The adapter must not be null; calling onChanged directly computes the bands and empties the
	 * slots without waiting for a data change.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);			//观察BaseAdapter的更新
		observer.onChanged();
	}
	
	public BaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Created in initData and reused for every adapter passed to setAdapter.
	 */
	private DataSetObserver observer;

	public void setOnItemListener(OnItemListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * 记录位置信息
	 */
	private class LocationInfo {
		public static final int NEAR = 1;
		public static final int MIDDLE = 2;
		public static final int FAR = 3;
		/**
		 * Ring of the slot: NEAR, MIDDLE or FAR.
		 */
		public int distance;
		/**
		 * Slot's index within one page of its ring.
		 */
		public int index;
		/**
		 * Adapter position currently bound to the slot, or -1 when the slot is empty.
		 */
		public int position;
		public LocationInfo(int distance, int index, int position) {
			this.distance = distance;
			this.index = index;
			this.position = position;
		}
	}

	/**
	 * Example with 25 items: middleStart = ceil(7.5)=8, farStart = ceil(17*0.42857143)+8 = 8+8 =
	 * 16, so near 0..7, middle 8..15, far 16..24.
	 */
	private void orginzeList() {
		// 按比例把数据分到近、中、远三组
		nearStart = 0;
		float nearDistanceRate = 0.3f;
		middleStart = (int) Math.ceil(adapter.getCount() * nearDistanceRate);
		float middleDistanceRate = 0.42857143f;
		farStart = (int) Math.ceil((adapter.getCount() - middleStart) * middleDistanceRate) + middleStart;
		Log.d("xxx", "nearStart="+nearStart+",middleStart="+middleStart+",farStart="+farStart);
		// For the 25-item example each band has 3 pages: ceil(8/3), ceil(8/3) and ceil(9/4); an
		// empty adapter gives 0 for all three.
		nearPageCount = (int) Math.ceil(middleStart/(float)NEAR_NUM);
		middlePageCount = (int) Math.ceil((farStart-middleStart)/(float)MIDDLE_NUM);
		farPageCount = (int) Math.ceil((adapter.getCount()-farStart)/(float)FAR_NUM);
		Log.d("xxx", "nearPageCount="+nearPageCount+",middlePageCount="+middlePageCount+",farPageCount="+farPageCount);
	}

	/**
	 * 头像点击、长按监听器。
	 */
	public interface OnItemListener {
		/**
		 * Position is the adapter position bound to the slot; the view is the slot's current
		 * child.
		 */
		void onItemClick(FriendRadar friendRadar, View clickItemView, int position);
		void onItemLongClick(FriendRadar friendRadar, View longClickItemView, int position);
	}
}
