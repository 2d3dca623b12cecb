package com.id10000.frame.ui.popu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 弹出菜单的一项：标题、图标、id 和点击监听。
 */
public class ActionItem {

	private Drawable mDrawable;
	private CharSequence mTitle;
	private int id;
	private View.OnClickListener listener;

	public ActionItem(Context context, CharSequence title, int drawableId, int id) {
		this.mTitle = title;
		this.mDrawable = drawableId == 0 ? null : context.getResources().getDrawable(drawableId);
		this.id = id;
	}

	public ActionItem(CharSequence title, int id) {
		this.mTitle = title;
		this.id = id;
	}

	public Drawable getmDrawable() {
		return mDrawable;
	}

	public void setmDrawable(Drawable drawable) {
		this.mDrawable = drawable;
	}

	public CharSequence getmTitle() {
		return mTitle;
	}

	public CharSequence getTitle() {
		return mTitle;
	}

	public void setmTitle(CharSequence title) {
		this.mTitle = title;
	}

	public int getId() {
		return id;
	}

	public View.OnClickListener getListener() {
		return listener;
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
