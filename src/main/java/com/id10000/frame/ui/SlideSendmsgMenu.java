package com.id10000.frame.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.id10000.R;

/**
 * 聊天页的侧滑菜单：唯一的子 View 是横向的 LinearLayout，里面第一个是菜单、第二个是内容。
 * 菜单宽度为本 View 宽度减去 rightpadding；openMenu() 滑出菜单，closeMenu() 收起，手指横滑松开时过半即打开。
 */
public class SlideSendmsgMenu extends HorizontalScrollView {

	private int mMenuRightPadding;
	private int mMenuWidth;
	private boolean once = false;
	private boolean isOpen = false;

	public SlideSendmsgMenu(Context context) {
		this(context, null);
	}

	public SlideSendmsgMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMenuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources()
				.getDisplayMetrics());
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidMenu);
			mMenuRightPadding = a.getDimensionPixelSize(R.styleable.SlidMenu_rightpadding, mMenuRightPadding);
			a.recycle();
		}
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!once && getChildCount() > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			if (wrapper.getChildCount() >= 2) {
				View menu = wrapper.getChildAt(0);
				View content = wrapper.getChildAt(1);
				mMenuWidth = width - mMenuRightPadding;
				menu.getLayoutParams().width = mMenuWidth;
				content.getLayoutParams().width = width;
				once = true;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// 按当前状态摆好：打开时露出菜单
			scrollTo(isOpen ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (getScrollX() >= mMenuWidth / 2) {
				closeMenu();
			} else {
				openMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void openMenu() {
		isOpen = true;
		smoothScrollTo(0, 0);
	}

	public void closeMenu() {
		isOpen = false;
		smoothScrollTo(mMenuWidth, 0);
	}

	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public boolean isOpen() {
		return isOpen;
	}
}
