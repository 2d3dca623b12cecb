package com.id10000.frame.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * 下拉弹出框：显示时把箭头图片换成 upResId，关闭时换回 downResId。
 */
public class MyPopupWindow extends PopupWindow {

	private ImageView arrowImage;
	private int upResId;
	private int downResId;

	public MyPopupWindow(View contentView, int width, int height, boolean focusable, ImageView arrowImage,
			int upResId, int downResId) {
		super(contentView, width, height, focusable);
		this.arrowImage = arrowImage;
		this.upResId = upResId;
		this.downResId = downResId;
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		if (arrowImage != null) {
			arrowImage.setImageResource(upResId);
		}
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		if (arrowImage != null) {
			arrowImage.setImageResource(upResId);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (arrowImage != null) {
			arrowImage.setImageResource(downResId);
		}
	}
}
