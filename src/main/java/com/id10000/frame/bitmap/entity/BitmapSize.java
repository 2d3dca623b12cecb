package com.id10000.frame.bitmap.entity;

/**
 * 解码图片时的目标宽高（像素）。
 */
public class BitmapSize {

	private int width;
	private int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return "_" + width + "_" + height;
	}
}
