/*
 * Switches among three caller-supplied views for the loading, empty and failed states so that at
 * most one is VISIBLE at a time; each static method takes the same three views in the same order
 * and sets all of them, so the calls can come in any order.
 */
package com.id10000.frame.ui.placeholder;

import android.view.View;

/**
 * 不含任何加载数据，只是封装页面占位控制。
 */
public class PlaceHolder  {

	/**
	 * 加载数据的界面
	 */
	public static void loaddingData(View view_lodding, View view_nullcontent,
			View view_failloading) {
		view_lodding.setVisibility(View.VISIBLE);
		view_nullcontent.setVisibility(View.GONE);
		view_failloading.setVisibility(View.GONE);
	}

	/**
	 * 内容为空的界面
	 */
	public static void nullContent(View view_lodding, View view_nullcontent,
			View view_failloading) {
		view_lodding.setVisibility(View.GONE);
		view_nullcontent.setVisibility(View.VISIBLE);// 无内容
		view_failloading.setVisibility(View.GONE);
	}

	/**
	 * 加载失败的界面
	 */
	public static void loadFailed(View view_lodding, View view_nullcontent,
			View view_failloading) {
		view_lodding.setVisibility(View.GONE);
		view_nullcontent.setVisibility(View.GONE);
		view_failloading.setVisibility(View.VISIBLE);// 请求失败
	}

	/**
	 * 加载成功的界面
	 */
	public static void loadFinished(View view_lodding, View view_nullcontent,
			View view_failloading) {
		// All three views are hidden on success, and the caller shows the content itself.
		view_lodding.setVisibility(View.GONE);
		view_nullcontent.setVisibility(View.GONE);
		view_failloading.setVisibility(View.GONE);
	}
}
