package com.id10000.frame.bitmap.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.id10000.frame.bitmap.entity.BitmapSize;
import com.id10000.frame.bitmap.entity.ExifInfo;

import java.io.FileDescriptor;

/**
 * 按目标大小缩小采样解码图片，并按照片的 EXIF 方向转正。
 */
public class BitmapDecoder {

	private BitmapDecoder() {
	}

	/**
	 * 从文件描述符解码，边长不小于 maxSize 的前提下尽量缩小；filePath 用来读 EXIF 方向。
	 */
	public static Bitmap decodeSampledBitmapFromDescriptor(String filePath,
			FileDescriptor fileDescriptor, BitmapSize maxSize,
			Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		options.inSampleSize = calculateInSampleSize(options,
				maxSize.getWidth(), maxSize.getHeight());
		options.inJustDecodeBounds = false;
		if (config != null) {
			options.inPreferredConfig = config;
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
					options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		return rotate(bitmap, defineExifOrientation(filePath));
	}

	/** 宽高都不小于目标的最大 2 的幂次采样率 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int maxWidth, int maxHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (maxWidth <= 0 || maxHeight <= 0) {
			return inSampleSize;
		}
		while (width / (inSampleSize * 2) >= maxWidth
				&& height / (inSampleSize * 2) >= maxHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private static ExifInfo defineExifOrientation(String filePath) {
		int rotation = 0;
		boolean flip = false;
		if (filePath == null) {
			return new ExifInfo();
		}
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				flip = true;
			case ExifInterface.ORIENTATION_NORMAL:
				rotation = 0;
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				flip = true;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				flip = true;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				flip = true;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			}
		} catch (Exception e) {
			// 不是 JPEG 或读不到 EXIF：不旋转
		}
		return new ExifInfo(rotation, flip);
	}

	private static Bitmap rotate(Bitmap bitmap, ExifInfo exif) {
		if (exif.rotation == 0 && !exif.flipHorizontal) {
			return bitmap;
		}
		Matrix m = new Matrix();
		if (exif.flipHorizontal) {
			m.postScale(-1, 1);
		}
		if (exif.rotation != 0) {
			m.postRotate(exif.rotation);
		}
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
