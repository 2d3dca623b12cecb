package com.id10000.frame.ui.floatingactionbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;
import android.view.View;

/**
 * 悬浮按钮菜单：收起时只显示加号，展开时显示菜单里的按钮；点加号切换
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FloatingActionsMenuTest {

	private FloatingActionsMenu menu;
	private FloatingActionButton a, b;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		menu = new FloatingActionsMenu(context);
		a = new FloatingActionButton(context);
		b = new FloatingActionButton(context);
		menu.addButton(a);
		menu.addButton(b);
	}

	@Test
	public void startsCollapsedWithOnlyTheAddButton() {
		assertFalse(menu.getExpanded());
		assertEquals(View.GONE, a.getVisibility());
		assertEquals(View.GONE, b.getVisibility());
		assertEquals(View.VISIBLE, menu.getAddButton().getVisibility());
	}

	@Test
	public void toggleExpandsAndCollapses() {
		menu.toggle();
		assertTrue(menu.getExpanded());
		assertEquals(View.VISIBLE, a.getVisibility());
		assertEquals(View.VISIBLE, b.getVisibility());

		menu.toggle();
		assertFalse(menu.getExpanded());
		assertEquals(View.GONE, a.getVisibility());
		assertEquals(View.GONE, b.getVisibility());
	}

	@Test
	public void clickingTheAddButtonToggles() {
		menu.getAddButton().performClick();
		assertTrue(menu.getExpanded());
		menu.getAddButton().performClick();
		assertFalse(menu.getExpanded());
	}

	@Test
	public void expandingUpKeepsTheAddButtonLast() {
		assertEquals(menu.getAddButton(), menu.getChildAt(menu.getChildCount() - 1));
	}
}
