package com.id10000.frame.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达扫描：几圈同心圆和一条转动的扫描线，startAnimation() 开始转，stopAnimation() 停下。
 */
public class FaceRadarView extends View {

	/** 每帧转过的角度 */
	private static final int DEGREES_PER_FRAME = 3;
	private static final int FRAME_DELAY = 16;

	private final Paint circlePaint = new Paint();
	private final Paint linePaint = new Paint();
	private int degrees = 0;
	private boolean running = false;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			degrees = (degrees + DEGREES_PER_FRAME) % 360;
			invalidate();
			if (running) {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public FaceRadarView(Context context) {
		this(context, null);
	}

	public FaceRadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(0x553399FF);
		circlePaint.setStrokeWidth(2);
		linePaint.setAntiAlias(true);
		linePaint.setColor(0xAA3399FF);
		linePaint.setStrokeWidth(4);
	}

	public void startAnimation() {
		if (!running) {
			running = true;
			post(frame);
		}
	}

	public void stopAnimation() {
		running = false;
		removeCallbacks(frame);
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		for (int i = 1; i <= 4; i++) {
			canvas.drawCircle(cx, cy, radius * i / 4, circlePaint);
		}
		double rad = Math.toRadians(degrees);
		canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(rad)), cy + (float) (radius * Math.sin(rad)), linePaint);
	}
}
