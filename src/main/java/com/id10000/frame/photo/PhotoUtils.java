package com.id10000.frame.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

/**
 * 选图、裁剪头像、读图片宽高。
 * 选图结果回到请求码 0（data.getData() 为图片），裁剪结果回到请求码 2（extra "path" 为裁好的图）。
 */
public class PhotoUtils {

	public static final int REQUEST_SELECT = 0;
	public static final int REQUEST_CROP = 2;

	/** 打开相册选一张图片 */
	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		activity.startActivityForResult(intent, REQUEST_SELECT);
	}

	/** 把 path 的图片裁成正方形头像 */
	public static void cropPhoto(Context context, Activity activity, String path) {
		Intent intent = new Intent(context, CropPhotoActivity.class);
		intent.putExtra("path", path);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/** 只读图片的宽高（outWidth、outHeight），不解码像素 */
	public static BitmapFactory.Options getImageOptions(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}
}
