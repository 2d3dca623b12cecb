package com.id10000.frame.ui.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.id10000.R;

/**
 * 圆形的悬浮按钮：圆形底色（普通、按下、不可用三种颜色）上显示图标，有普通和小两种尺寸。
 */
public class FloatingActionButton extends ImageButton {

	public static final int SIZE_NORMAL = 0;
	public static final int SIZE_MINI = 1;

	int mColorNormal;
	int mColorPressed;
	int mColorDisabled;
	String mTitle;
	private int mIcon;
	private Drawable mIconDrawable;
	private int mSize;

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	void init(Context context, AttributeSet attributeSet) {
		mColorNormal = 0xFF3399FF;
		mColorPressed = 0xFF2277DD;
		mColorDisabled = Color.LTGRAY;
		mSize = SIZE_NORMAL;
		if (attributeSet != null) {
			TypedArray attr = context.obtainStyledAttributes(attributeSet, R.styleable.FloatingActionButton, 0, 0);
			mColorNormal = attr.getColor(R.styleable.FloatingActionButton_fab_colorNormal, mColorNormal);
			mColorPressed = attr.getColor(R.styleable.FloatingActionButton_fab_colorPressed, mColorPressed);
			mColorDisabled = attr.getColor(R.styleable.FloatingActionButton_fab_colorDisabled, mColorDisabled);
			mSize = attr.getInt(R.styleable.FloatingActionButton_fab_size, SIZE_NORMAL);
			mIcon = attr.getResourceId(R.styleable.FloatingActionButton_fab_icon, 0);
			mTitle = attr.getString(R.styleable.FloatingActionButton_fab_title);
			attr.recycle();
		}
		updateBackground();
		if (mIcon != 0) {
			setImageResource(mIcon);
		}
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	/** 直径（px）：普通 56dp，小 40dp */
	public int getDiameter() {
		return (int) ((mSize == SIZE_MINI ? 40 : 56) * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = getDiameter();
		setMeasuredDimension(size, size);
	}

	public void setSize(int size) {
		if (mSize != size) {
			mSize = size;
			requestLayout();
		}
	}

	public int getSize() {
		return mSize;
	}

	public void setIcon(int icon) {
		if (mIcon != icon) {
			mIcon = icon;
			mIconDrawable = null;
			setImageResource(icon);
		}
	}

	public void setIconDrawable(Drawable iconDrawable) {
		if (mIconDrawable != iconDrawable) {
			mIcon = 0;
			mIconDrawable = iconDrawable;
			setImageDrawable(iconDrawable);
		}
	}

	public void setTitle(String title) {
		mTitle = title;
		setContentDescription(title);
	}

	public String getTitle() {
		return mTitle;
	}

	public void setColorNormal(int color) {
		mColorNormal = color;
		updateBackground();
	}

	public void setColorPressed(int color) {
		mColorPressed = color;
		updateBackground();
	}

	private void updateBackground() {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { -android.R.attr.state_enabled }, circle(mColorDisabled));
		drawable.addState(new int[] { android.R.attr.state_pressed }, circle(mColorPressed));
		drawable.addState(new int[] {}, circle(mColorNormal));
		setBackgroundDrawable(drawable);
	}

	private Drawable circle(int color) {
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		drawable.getPaint().setColor(color);
		return drawable;
	}
}
