package com.id10000.frame.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.id10000.R;
import com.id10000.frame.bitmap.decode.BitmapDecoder;
import com.id10000.frame.bitmap.entity.BitmapSize;
import com.id10000.frame.common.ContentValue;
import com.id10000.frame.common.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 头像裁剪：取图片中间的正方形，缩成 HEAD_SIZE 像素见方存为 JPEG，
 * 确定后以 extra "path" 返回新文件路径。
 */
public class CropPhotoActivity extends Activity {

	private static final int HEAD_SIZE = 320;

	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("path");
		cropped = crop(path);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView imageView = new ImageView(this);
		imageView.setAdjustViewBounds(true);
		if (cropped != null) {
			imageView.setImageBitmap(cropped);
		}
		root.addView(imageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(this);
		cancel.setText(R.string.cancel);
		Button sure = new Button(this);
		sure.setText(R.string.confirm);
		buttons.addView(cancel, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(sure, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String out = save(cropped);
				if (out != null) {
					Intent data = new Intent();
					data.putExtra("path", out);
					setResult(RESULT_OK, data);
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
	}

	/** 中间的正方形，缩成 HEAD_SIZE 见方 */
	static Bitmap crop(String path) {
		if (path == null) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromDescriptor(
					path, in.getFD(), new BitmapSize(HEAD_SIZE, HEAD_SIZE),
					Bitmap.Config.ARGB_8888);
			if (bitmap == null) {
				return null;
			}
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap square = Bitmap.createBitmap(bitmap,
					(bitmap.getWidth() - side) / 2,
					(bitmap.getHeight() - side) / 2, side, side);
			return Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	private String save(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		FileOutputStream fos = null;
		try {
			File dir = FileUtils.createDirFile(ContentValue.IMAGE_PATH);
			File file = new File(dir, "head_" + System.currentTimeMillis() + ".jpg");
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
}
