package com.id10000.frame.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 资料页的圆形头像，画法同 RoundImageView。
 */
public class RoundMyinfoImageView extends RoundImageView {

	public RoundMyinfoImageView(Context context) {
		super(context);
	}

	public RoundMyinfoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundMyinfoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
