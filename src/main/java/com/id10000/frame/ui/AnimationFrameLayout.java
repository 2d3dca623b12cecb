package com.id10000.frame.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 水波动画的容器：startAnimation() 后从中心不断扩散出渐隐的圆圈（画在子 View 下面），stopAnimation() 停下。
 */
public class AnimationFrameLayout extends FrameLayout {

	/** 一圈从出现到消失的时间（毫秒） */
	private static final long WAVE_DURATION = 2000;
	/** 同时存在的圈数 */
	private static final int WAVE_COUNT = 3;
	private static final int FRAME_DELAY = 16;

	private final Paint wavePaint = new Paint();
	private long startTime;
	private boolean running = false;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			invalidate();
			if (running) {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public AnimationFrameLayout(Context context) {
		this(context, null);
	}

	public AnimationFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		wavePaint.setAntiAlias(true);
		wavePaint.setStyle(Paint.Style.FILL);
		wavePaint.setColor(0xFFFFFFFF);
	}

	public void startAnimation() {
		if (!running) {
			running = true;
			startTime = System.currentTimeMillis();
			post(frame);
		}
	}

	public void stopAnimation() {
		running = false;
		removeCallbacks(frame);
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!running) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float maxRadius = Math.min(cx, cy);
		long elapsed = System.currentTimeMillis() - startTime;
		for (int i = 0; i < WAVE_COUNT; i++) {
			// 每圈相差 1/WAVE_COUNT 个周期
			float fraction = ((elapsed + i * WAVE_DURATION / WAVE_COUNT) % WAVE_DURATION) / (float) WAVE_DURATION;
			wavePaint.setAlpha((int) (120 * (1 - fraction)));
			canvas.drawCircle(cx, cy, maxRadius * fraction, wavePaint);
		}
	}
}
