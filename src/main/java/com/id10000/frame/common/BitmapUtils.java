package com.id10000.frame.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片缩放与旋转。
 */
public class BitmapUtils {

	/** 缩放到 w x h 并旋转 rotate 度 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h, int rotate) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) w / width, (float) h / height);
		matrix.postRotate(rotate);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
}
