package com.id10000.frame.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：按下时回调 (字母, 0)，滑到别的字母时回调 (字母, 2)，抬起时回调 (字母, 1)。
 */
public class MyLetterListView extends View {

	/** 按下 */
	public static final int ACTION_DOWN = 0;
	/** 抬起 */
	public static final int ACTION_UP = 1;
	/** 滑动到别的字母 */
	public static final int ACTION_MOVE = 2;

	private String[] b = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s, int actionUp);
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;
	private Paint paint = new Paint();

	public MyLetterListView(Context context) {
		super(context);
		init();
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 半透明背景由调用者调 alpha，布局没给背景时给一个
		if (getBackground() == null) {
			setBackgroundColor(Color.parseColor("#40000000"));
		}
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		int singleHeight = height / b.length;
		paint.setAntiAlias(true);
		paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			float xPos = width / 2 - paint.measureText(b[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(b[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int c = (int) (event.getY() / getHeight() * b.length);
		c = Math.max(0, Math.min(c, b.length - 1));
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				choose = c;
				notifyLetter(b[c], ACTION_DOWN);
				break;
			case MotionEvent.ACTION_MOVE:
				if (choose != c) {
					choose = c;
					notifyLetter(b[c], ACTION_MOVE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				choose = -1;
				notifyLetter(b[c], ACTION_UP);
				break;
		}
		invalidate();
		return true;
	}

	private void notifyLetter(String s, int action) {
		if (onTouchingLetterChangedListener != null) {
			onTouchingLetterChangedListener.onTouchingLetterChanged(s, action);
		}
	}
}
