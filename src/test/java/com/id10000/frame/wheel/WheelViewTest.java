package com.id10000.frame.wheel;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.id10000.frame.wheel.adapters.AbstractWheelTextAdapter;

/**
 * 滚轮：当前项的改变（代码设置或拖动）通知监听，两端停住
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelViewTest {

	private WheelView wheel;
	private final List<String> changes = new ArrayList<String>();

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		wheel = new WheelView(context);
		wheel.setViewAdapter(new AbstractWheelTextAdapter(context) {
			@Override
			public int getItemsCount() {
				return 10;
			}

			@Override
			protected CharSequence getItemText(int index) {
				return "item" + index;
			}
		});
		wheel.setVisibleItems(5);
		wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 200, wheel.getMeasuredHeight());
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
	}

	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 20; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY
					+ (toY - fromY) * i / 20, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void setCurrentItemChangesItemAndTellsListener() {
		wheel.setCurrentItem(3);
		assertEquals(3, wheel.getCurrentItem());
		assertEquals("[0>3]", changes.toString());
	}

	@Test
	public void settingTheSameItemTellsNobody() {
		wheel.setCurrentItem(0);
		assertEquals(0, wheel.getCurrentItem());
		assertEquals(0, changes.size());
	}

	@Test
	public void outOfRangeStopsAtTheEnds() {
		wheel.setCurrentItem(25);
		assertEquals(9, wheel.getCurrentItem());
		wheel.setCurrentItem(-4);
		assertEquals(0, wheel.getCurrentItem());
	}

	@Test
	public void draggingUpTwoItemsMovesTwoItemsOnAndReportsScrolling() {
		final List<String> scroll = new ArrayList<String>();
		wheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView w) {
				scroll.add("start");
			}

			@Override
			public void onScrollingFinished(WheelView w) {
				scroll.add("finish");
			}
		});
		int h = wheel.getItemHeight();
		drag(3 * h, h);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("[0>1, 1>2]", changes.toString());
		assertEquals("[start, finish]", scroll.toString());
	}

	@Test
	public void draggingDownAtTheFirstItemStaysThere() {
		int h = wheel.getItemHeight();
		drag(h, 4 * h);
		assertEquals(0, wheel.getCurrentItem());
		assertEquals(0, changes.size());
	}
}
