package com.id10000.frame.ui.flush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.id10000.frame.ui.ptrlistview.PtrListView;

/**
 * 下拉刷新：拉过加载布局的高度松手回调监听并保持刷新状态，onRefreshComplete/stopRefresh 后收起
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshTest {

	private Activity context;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		context = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** 放进窗口并排好版（列表要在窗口里才接收触摸） */
	private void layout(View view) {
		context.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 手指从 fromY 移到 toY 再抬起 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, fromY, 0);
		view.dispatchTouchEvent(down);
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 240, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 240, toY, 0));
	}

	private PullToRefreshListView listView(PullToRefreshBase.Mode mode) {
		PullToRefreshListView view = new PullToRefreshListView(context);
		view.setMode(mode);
		layout(view);
		return view;
	}

	@Test
	public void pullDownCallsListenerAndStaysRefreshingUntilComplete() {
		PullToRefreshListView view = listView(PullToRefreshBase.Mode.PULL_FROM_START);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("refresh");
			}
		});
		drag(view, 10, 400);
		assertEquals(1, calls.size());
		assertTrue(view.isRefreshing());
		assertEquals(View.VISIBLE, view.getHeaderLayout().getVisibility());

		view.onRefreshComplete();
		assertFalse(view.isRefreshing());
		assertEquals(View.GONE, view.getHeaderLayout().getVisibility());
	}

	@Test
	public void shortPullDoesNotRefresh() {
		PullToRefreshListView view = listView(PullToRefreshBase.Mode.PULL_FROM_START);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("refresh");
			}
		});
		// 拉动距离的一半不到加载布局的高度（60dp）
		drag(view, 10, 80);
		assertTrue(calls.isEmpty());
		assertFalse(view.isRefreshing());
	}

	@Test
	public void listener2TellsPullDownFromPullUp() {
		PullToRefreshListView view = listView(PullToRefreshBase.Mode.BOTH);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("up");
			}
		});
		drag(view, 400, 20);
		view.onRefreshComplete();
		drag(view, 10, 400);
		assertEquals("[up, down]", calls.toString());
	}

	@Test
	public void disabledModeIgnoresPull() {
		PullToRefreshListView view = listView(PullToRefreshBase.Mode.DISABLED);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("refresh");
			}
		});
		drag(view, 10, 400);
		assertTrue(calls.isEmpty());
		assertFalse(view.isRefreshing());
	}

	@Test
	public void ptrListViewRefreshesOnPullDownAndStopsOnStopRefresh() {
		PtrListView view = new PtrListView(context);
		view.setAdapter(new android.widget.ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		view.setMode(PtrListView.PULL_FROM_START);
		view.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		layout(view);
		drag(view, 10, 400);
		assertEquals("[refresh]", calls.toString());
		assertTrue(view.isRefreshing());

		view.stopRefresh();
		assertFalse(view.isRefreshing());
		assertEquals(0, view.getHeaderVisibleHeight());
	}

	@Test
	public void ptrListViewDisabledDoesNotRefresh() {
		PtrListView view = new PtrListView(context);
		view.setAdapter(new android.widget.ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new String[] { "a" }));
		view.setMode(PtrListView.DISABLED);
		view.setOnPtrListViewListener(new PtrListView.OnPtrListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		layout(view);
		drag(view, 10, 400);
		assertTrue(calls.isEmpty());
	}
}
