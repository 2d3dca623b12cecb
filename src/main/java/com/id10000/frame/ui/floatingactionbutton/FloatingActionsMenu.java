package com.id10000.frame.ui.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.id10000.R;

/**
 * 悬浮按钮菜单：一个“加号”按钮，点它展开/收起布局里放在菜单中的其他按钮。
 * fab_expandDirection 决定按钮向上（默认）、向下、向左还是向右展开。
 */
public class FloatingActionsMenu extends LinearLayout {

	public static final int EXPAND_UP = 0;
	public static final int EXPAND_DOWN = 1;
	public static final int EXPAND_LEFT = 2;
	public static final int EXPAND_RIGHT = 3;

	private int mExpandDirection = EXPAND_UP;
	private boolean mExpanded;
	private FloatingActionButton mAddButton;
	private OnFloatingActionsMenuUpdateListener mListener;

	public interface OnFloatingActionsMenuUpdateListener {
		void onMenuExpanded();

		void onMenuCollapsed();
	}

	public FloatingActionsMenu(Context context) {
		this(context, null);
	}

	public FloatingActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		int colorNormal = 0xFF3399FF, colorPressed = 0xFF2277DD;
		if (attrs != null) {
			TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionsMenu, 0, 0);
			colorNormal = attr.getColor(R.styleable.FloatingActionsMenu_fab_addButtonColorNormal, colorNormal);
			colorPressed = attr.getColor(R.styleable.FloatingActionsMenu_fab_addButtonColorPressed, colorPressed);
			mExpandDirection = attr.getInt(R.styleable.FloatingActionsMenu_fab_expandDirection, EXPAND_UP);
			attr.recycle();
		}
		boolean vertical = mExpandDirection == EXPAND_UP || mExpandDirection == EXPAND_DOWN;
		setOrientation(vertical ? VERTICAL : HORIZONTAL);
		setGravity(vertical ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);

		mAddButton = new FloatingActionButton(context);
		mAddButton.setColorNormal(colorNormal);
		mAddButton.setColorPressed(colorPressed);
		mAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		// 向上、向左展开时加号在最后，向下、向右展开时在最前
		if (mExpandDirection == EXPAND_UP || mExpandDirection == EXPAND_LEFT) {
			addView(mAddButton);
		} else {
			addView(mAddButton, 0);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 布局里的按钮加在加号后面了，向上、向左展开时把加号挪到最后
		if (mExpandDirection == EXPAND_UP || mExpandDirection == EXPAND_LEFT) {
			removeView(mAddButton);
			addView(mAddButton);
		}
		updateButtons();
	}

	public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
		mListener = listener;
	}

	public FloatingActionButton getAddButton() {
		return mAddButton;
	}

	public boolean getExpanded() {
		return mExpanded;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public void addButton(FloatingActionButton button) {
		addView(button, mExpandDirection == EXPAND_UP || mExpandDirection == EXPAND_LEFT ? getChildCount() - 1
				: getChildCount());
		updateButtons();
	}

	public void removeButton(FloatingActionButton button) {
		removeView(button);
	}

	public void collapse() {
		if (mExpanded) {
			mExpanded = false;
			updateButtons();
			if (mListener != null) {
				mListener.onMenuCollapsed();
			}
		}
	}

	public void expand() {
		if (!mExpanded) {
			mExpanded = true;
			updateButtons();
			if (mListener != null) {
				mListener.onMenuExpanded();
			}
		}
	}

	public void toggle() {
		if (mExpanded) {
			collapse();
		} else {
			expand();
		}
	}

	/** 展开时显示菜单里的按钮，收起时隐藏，加号一直显示 */
	private void updateButtons() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mAddButton) {
				child.setVisibility(mExpanded ? View.VISIBLE : View.GONE);
			}
		}
	}
}
