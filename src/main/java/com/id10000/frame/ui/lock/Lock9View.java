package com.id10000.frame.ui.lock;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.id10000.R;

/**
 * 九宫格图案锁：3×3 个点，编号 1～9（从左到右、从上到下）。手指划过的点被点亮并连线，
 * 抬起时把依次点亮的编号组成的字符串交给 CallBack.onFinish，然后复位。
 */
public class Lock9View extends View {

	public interface CallBack {
		public void onFinish(String password);
	}

	private Drawable nodeSrc;
	private Drawable nodeOnSrc;
	private Paint paint = new Paint();
	private CallBack callBack;

	/** 依次点亮的点（0～8） */
	private List<Integer> lighted = new ArrayList<Integer>();
	private float x, y;

	public Lock9View(Context context) {
		this(context, null);
	}

	public Lock9View(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Lock9View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int lineColor = 0xFF3399FF;
		float lineWidth = 4 * getResources().getDisplayMetrics().density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Lock9View, defStyle, 0);
			nodeSrc = a.getDrawable(R.styleable.Lock9View_nodeSrc);
			nodeOnSrc = a.getDrawable(R.styleable.Lock9View_nodeOnSrc);
			lineColor = a.getColor(R.styleable.Lock9View_lineColor, lineColor);
			lineWidth = a.getDimension(R.styleable.Lock9View_lineWidth, lineWidth);
			a.recycle();
		}
		paint.setAntiAlias(true);
		paint.setColor(lineColor);
		paint.setStrokeWidth(lineWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 正方形
		int size = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(size, size);
	}

	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int node) {
		return cellSize() * (node % 3 + 0.5f);
	}

	private float centerY(int node) {
		return cellSize() * (node / 3 + 0.5f);
	}

	/** 点 (x,y) 落在哪个点上（点的半径为格子的 1/3），不在任何点上返回 -1 */
	private int nodeAt(float x, float y) {
		float radius = cellSize() / 3;
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i), dy = y - centerY(i);
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 连线
		for (int i = 1; i < lighted.size(); i++) {
			int a = lighted.get(i - 1), b = lighted.get(i);
			canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
		}
		if (!lighted.isEmpty()) {
			int last = lighted.get(lighted.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), x, y, paint);
		}
		// 点
		int radius = (int) (cellSize() / 3);
		for (int i = 0; i < 9; i++) {
			boolean on = lighted.contains(i);
			Drawable d = on ? nodeOnSrc : nodeSrc;
			int cx = (int) centerX(i), cy = (int) centerY(i);
			if (d != null) {
				d.setBounds(cx - radius, cy - radius, cx + radius, cy + radius);
				d.draw(canvas);
			} else {
				paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
				canvas.drawCircle(cx, cy, radius / 2f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lighted.clear();
			case MotionEvent.ACTION_MOVE:
				int node = nodeAt(x, y);
				if (node >= 0 && !lighted.contains(node)) {
					lighted.add(node);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!lighted.isEmpty() && callBack != null) {
					StringBuilder password = new StringBuilder();
					for (int n : lighted) {
						password.append(n + 1);
					}
					lighted.clear();
					callBack.onFinish(password.toString());
				}
				lighted.clear();
				break;
		}
		invalidate();
		return true;
	}
}
