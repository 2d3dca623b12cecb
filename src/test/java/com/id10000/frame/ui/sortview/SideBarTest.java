package com.id10000.frame.ui.sortview;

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
import android.widget.TextView;

import com.id10000.frame.ui.MyLetterListView;

/**
 * 字母索引条：报告手指下的字母（27 个字母平分高度）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SideBarTest {

	private Context context;
	private final List<String> letters = new ArrayList<String>();
	private long t;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		t = SystemClock.uptimeMillis();
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 30, 270);
	}

	private MotionEvent event(int action, float y) {
		return MotionEvent.obtain(t, t, action, 15, y, 0);
	}

	@Test
	public void sideBarReportsTheLetterUnderTheFingerAndShowsIt() {
		SideBar sideBar = new SideBar(context);
		TextView dialog = new TextView(context);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		layout(sideBar);

		sideBar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5));
		assertEquals("A", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		// 同一个字母里移动不再报告
		sideBar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 8));
		sideBar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 25));
		sideBar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 265));
		sideBar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 265));

		assertEquals("[A, C, #]", letters.toString());
		assertEquals(View.INVISIBLE, dialog.getVisibility());
	}

	@Test
	public void letterListReportsDownMoveAndUp() {
		MyLetterListView view = new MyLetterListView(context);
		view.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s, int actionUp) {
				letters.add(s + actionUp);
			}
		});
		layout(view);

		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 15));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 265));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 265));

		assertEquals("[#0, A2, Z2, Z1]", letters.toString());
	}
}
