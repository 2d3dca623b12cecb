// Stand-in for the Sina Weibo SDK's ImageObject (com.sina.weibo.sdk.api): the picture of a share,
// as a file path or as the bytes of a bitmap.
package com.sina.weibo.sdk.api;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

public class ImageObject {
	public String imagePath;
	public byte[] imageData;

	public final void setImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		imageData = out.toByteArray();
	}
}
