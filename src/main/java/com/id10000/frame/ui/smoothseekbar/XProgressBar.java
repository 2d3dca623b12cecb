/*
 * Draws an indeterminate loading bar that holds no progress value. A stretched background image
 * fills the FrameLayout, and a foreground glow image sits on top of it. progressiveStart shows the
 * glow and slides it repeatedly from left to right, and progressiveStop hides it and clears the
 * animation.
 */
package com.id10000.frame.ui.smoothseekbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.id10000.R;

/**
 * progressbar类型的自定义进度条，内部数据无意义
 * 需要background图片作为底图，foreground图片作为移动的发光部分。
 * 模拟一个设备从图片的左侧加载到右侧的进度条
 */
public class XProgressBar extends FrameLayout {
	private ImageView bg;
	private ImageView fg;
	TranslateAnimation anim;

	public XProgressBar(Context context) {
		super(context);
		init();
	}

	public XProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化进度条，背景图片与发光图片
	 */
	private void init() {
		setBackgroundResource(R.color.seekbar_right);
		FrameLayout.LayoutParams bgl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams fgl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		bg = new ImageView(getContext());
		fg = new ImageView(getContext());
		bg.setLayoutParams(bgl);
		fg.setLayoutParams(fgl);
		bg.setBackgroundColor(Color.TRANSPARENT);
		fg.setBackgroundColor(Color.TRANSPARENT);
		bg.setImageResource(R.drawable.xprogressbar_bg);
		fg.setImageResource(R.drawable.xprogressbar_fg);
		bg.setScaleType(ScaleType.FIT_XY);
		fg.setScaleType(ScaleType.FIT_XY);
		addView(bg);
		// The glow is added after the background, so it draws on top.
		addView(fg);

		// 进度条渐变图片的动画
		anim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_PARENT, 0.85f, TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0);
		// The glow starts one of its own widths to the left, fully off its starting place, and
		// moves to 85 percent of the parent width with no vertical motion. Each pass takes 2000
		// ms, and the animation repeats indefinitely.
		anim.setDuration(2000);
		anim.setStartOffset(-200);
		anim.setRepeatCount(Animation.INFINITE);
	}

	/**
	 * 启动进度
	 */
	public void progressiveStart() {
		fg.setVisibility(View.VISIBLE);
		fg.setAnimation(anim);
		fg.startAnimation(anim);
	}

	/**
	 * 停止进度
	 */
	public void progressiveStop() {
		// INVISIBLE keeps the glow's layout space. clearAnimation stops the repeating slide until
		// progressiveStart attaches the animation again.
		fg.setVisibility(View.INVISIBLE);
		fg.clearAnimation();
	}
}
