/*
 * Extends SeekBar with two timed animations on a 0 to 200 scale. smoothProgressTo and
 * smoothProgressFromTo first cancel any earlier step task, then post an UpdateProgressRunabele
 * that moves the progress by a fixed step every 20 ms until it reaches a target.
 * smoothProgressStart posts a SmoothProgressRunable that keeps pushing the progress toward the
 * maximum along an arctangent curve until smoothProgressStop removes it. The two kinds of task are
 * kept in separate fields.
 */
package com.id10000.frame.ui.smoothseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.id10000.R;

/**
 * 可以平滑变化进度的seekbar。
 */
public class SmoothSeekBar extends SeekBar {
	/**
	 * progress的最大值为200
	 */
	public static final int MAX = 200;
	/**
	 * seekbar的每个位置的停留时间
	 */
	public static final int DELAY = 20;
	/**
	 * 平滑跳动的任务
	 */
	private SmoothProgressRunable currentSmoothTask;
	/**
	 * 缓慢地跳至下一个节点工作
	 */
	private UpdateProgressRunabele currentUpdateTask;

	public SmoothSeekBar(Context context) {
		super(context);
		init();
	}

	public SmoothSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SmoothSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化seekbar的值
	 */
	private void init() {
		setMax(MAX);
		setPadding(-1, -1, -1, -1);
		setProgressDrawable(getResources().getDrawable(R.drawable.smoothseekbar_layers));
		setThumb(getResources().getDrawable(R.drawable.seekbar_thumb));
	}

	/**
	 * 按时间慢慢的跳跃到toProgress的位置
	 */
	public void smoothProgressTo(int toProgress, long duration) {
		// Durations shorter than one 20 ms tick jump straight to the target.
		if (duration < DELAY)
			setProgress(toProgress);
		else {
			try {
				// stop the current task if it is running.
				removeCallbacks(currentUpdateTask);
			} catch (Exception e) {
				// nothing
			}
			currentUpdateTask = new UpdateProgressRunabele(getProgress(), toProgress, duration);
			post(currentUpdateTask);
		}
	}

	/**
	 * 按照时间慢慢的从fromProgress跳到toProgress的位置
	 */
	public void smoothProgressFromTo(int fromProgress, int toProgress, long duration) {
		if (duration < DELAY)
			setProgress(toProgress);
		else {
			try {
				// stop the current task if it is running.
				removeCallbacks(currentUpdateTask);
			} catch (Exception e) {
				// nothing
			}
			// The bar is set to fromProgress first, so the steps start from there.
			setProgress(fromProgress);
			currentUpdateTask = new UpdateProgressRunabele(fromProgress, toProgress, duration);
			post(currentUpdateTask);
		}
	}

	/**
	 * 让seekbar平滑的滚动起来
	 */
	public void smoothProgressStart() {
		try {
			// stop the currentSmoothTask if it is running
			removeCallbacks(currentSmoothTask);
		} catch (Exception e) {
			// nothing
		}
		currentSmoothTask = new SmoothProgressRunable(0.03);

		post(currentSmoothTask);
	}

	/**
	 * 停止平滑滚动
	 */
	public void smoothProgressStop() {
		try {
			// stop the currentSmoothTask if it is running
			removeCallbacks(currentSmoothTask);
		} catch (Exception e) {
			// nothing
		}
	}

	private class UpdateProgressRunabele implements Runnable {
		// 每次更新的进度步长，至少为1
		private int step;
		public static final int MIN_TIME = DELAY; // 每步之间的间隔
		private int toProgress;

		public UpdateProgressRunabele(int fromProgress, int toProgress, long delay) {
			this.toProgress = toProgress;
			// The step is the distance divided by the number of ticks. From 0 to 200 over 1000 ms
			// gives 1000 / 20 = 50 ticks and a step of 4. From 0 to 10 over the same time gives
			// 0.2, which truncates to 0 and is then forced to 1.
			step = (int) ((toProgress - fromProgress) / (delay / (float) DELAY));
			if (step == 0)
				if (toProgress - fromProgress > 0)
					step = 1;
				else
					step = -1;
		}

		public void run() {
			// The task keeps stepping while more than one step remains in the step's direction,
			// then snaps exactly to toProgress. A truncated step therefore never overshoots or
			// stops short.
			if (step >= 0 && toProgress - getProgress() > step || step < 0 && toProgress - getProgress() < step) {
				setProgress(getProgress() + step);
				// the interval between each step is MIN_TIME.
				postDelayed(this, MIN_TIME);
			} else {
				setProgress(toProgress);
			}
		}
	}

	private class SmoothProgressRunable implements Runnable {
		public static final long MIN_DELAY = DELAY + 5;
		public static final double MIN_TIMESTEP = 0.01;
		private double time = 0;
		private double timeStep;

		public SmoothProgressRunable(double timeStep) {
			if (timeStep < MIN_TIMESTEP) {
				this.timeStep = MIN_TIMESTEP;
			} else {
				this.timeStep = timeStep;
			}
		}

		public void run() {
			time += timeStep;
			// 2 / pi * atan(time) rises from 0 toward 1 without reaching it, so progress
			// approaches 200 ever more slowly. After 40 ticks of 0.03, time is 1.2 and progress is
			// about 111.
			int progress = (int) (2 * Math.atan(time) / Math.PI * MAX);
			setProgress(progress);
			// The task reposts itself every 25 ms with no end condition. Only the removeCallbacks
			// in smoothProgressStart or smoothProgressStop stops it.
			postDelayed(this, MIN_DELAY);
		}
	}
}
