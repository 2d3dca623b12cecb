package com.id10000.frame.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.id10000.R;

/**
 * 圆形进度条：灰色圆底上按进度（0～100）画一段扇形，用于上传进度。
 * cpb_progress_background、cpb_progress_color 为颜色，cpb_radius 为半径。
 */
public class CircleProgressBar extends View {

	private static final int MAX = 100;

	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float radius;
	private int progress = 0;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		int backgroundColor = 0x66000000;
		int progressColor = 0xCCFFFFFF;
		radius = 20 * getResources().getDisplayMetrics().density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.cpb);
			backgroundColor = a.getColor(R.styleable.cpb_cpb_progress_background, backgroundColor);
			progressColor = a.getColor(R.styleable.cpb_cpb_progress_color, progressColor);
			radius = a.getDimension(R.styleable.cpb_cpb_radius, radius);
			a.recycle();
		}
		backgroundPaint.setColor(backgroundColor);
		progressPaint.setColor(progressColor);
	}

	public int getProgress() {
		return progress;
	}

	/** 进度 0～100 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (radius * 2);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(Math.min(cx, cy), radius);
		canvas.drawCircle(cx, cy, r, backgroundPaint);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, -90, 360f * progress / MAX, true, progressPaint);
	}
}
