package com.id10000.frame.ui.lock;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图案锁：按划过的顺序报告点的编号（1～9），同一点只算一次，抬起后重新开始
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Lock9ViewTest {

	private Lock9View view;
	private final List<String> patterns = new ArrayList<String>();

	@Before
	public void setUp() {
		view = new Lock9View(RuntimeEnvironment.getApplication());
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 300);
		view.setCallBack(new Lock9View.CallBack() {
			@Override
			public void onFinish(String password) {
				patterns.add(password);
			}
		});
	}

	/** 依次经过的点（格子 100px，点的中心在 50、150、250） */
	private void draw(float[][] points) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
		for (int i = 1; i < points.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, points[i][0],
					points[i][1], 0));
		}
		float[] last = points[points.length - 1];
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, last[0], last[1], 0));
	}

	@Test
	public void reportsTheNodesInTheOrderDrawn() {
		draw(new float[][] { { 50, 50 }, { 100, 50 }, { 150, 50 }, { 250, 50 }, { 250, 150 }, { 150, 150 } });
		assertEquals("[12365]", patterns.toString());
	}

	@Test
	public void aNodeCrossedTwiceCountsOnceAndGapsCountNothing() {
		// 从 7 经 5 到 3，再回到 5（已点亮），中间的空白处不算点
		draw(new float[][] { { 50, 250 }, { 100, 200 }, { 150, 150 }, { 200, 100 }, { 250, 50 }, { 150, 150 } });
		assertEquals("[753]", patterns.toString());
	}

	@Test
	public void eachDrawingStartsAfresh() {
		draw(new float[][] { { 50, 50 }, { 150, 50 } });
		draw(new float[][] { { 250, 250 }, { 150, 250 } });
		assertEquals("[12, 98]", patterns.toString());
	}
}
