package com.id10000.frame.ui.floatingactionbutton;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;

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
	public void clickingTheAddButtonToggles() {
		menu.getAddButton().performClick();
		assertTrue(menu.getExpanded());
		menu.getAddButton().performClick();
		assertFalse(menu.getExpanded());
	}
}
