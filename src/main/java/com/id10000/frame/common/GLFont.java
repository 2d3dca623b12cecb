package com.id10000.frame.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.id10000.ui.notice.entity.MemoMsgEntity;

/**
 * 把文字、图片、文件画成位图，供编辑框里的 ImageSpan 显示。
 */
public class GLFont {

	/** w x h 的透明位图，文字居左、垂直居中 */
	public static Bitmap getImage(int width, int height, String text,
			int textSize, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = (height - fm.bottom - fm.top) / 2;
		canvas.drawText(text, 0, baseline, paint);
		return bitmap;
	}

	/** 背景图 bgRes 上写文字（录音条：时长），宽为 width 的一半 */
	public static Bitmap drawTextToBitmap(Context context, int bgRes,
			String text, int width, float density) {
		int w = width / 2;
		int h = (int) (40 * density);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Bitmap bg = BitmapFactory.decodeResource(context.getResources(), bgRes);
		if (bg != null) {
			canvas.drawBitmap(bg, null, new Rect(0, 0, w, h), null);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(14 * density);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = (h - fm.bottom - fm.top) / 2;
		canvas.drawText(text, w - paint.measureText(text) - 10 * density,
				baseline, paint);
		return bitmap;
	}

	/** 图片占一整行：宽为 width，图片居左，上下留白 */
	public static Bitmap drawBitmapImage(Context context, Bitmap bm, int width,
			float density) {
		int pad = (int) (5 * density);
		int h = bm.getHeight() + pad * 2;
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, bm.getWidth()), h,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bm, 0, pad, null);
		return bitmap;
	}

	/** 文件条：图标 iconRes 加文件名，宽为 width */
	public static Bitmap drawBitmapFile(Context context, int iconRes,
			MemoMsgEntity entity, int width, float density) {
		int h = (int) (50 * density);
		int pad = (int) (5 * density);
		Bitmap bitmap = Bitmap.createBitmap(width, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setColor(0xFFF2F2F2);
		canvas.drawRoundRect(new RectF(0, pad, width, h - pad), 4 * density,
				4 * density, bgPaint);
		int icon = h - pad * 4;
		Bitmap ic = BitmapFactory.decodeResource(context.getResources(), iconRes);
		if (ic != null) {
			canvas.drawBitmap(ic, null, new Rect(pad * 2, pad * 2, pad * 2
					+ icon, pad * 2 + icon), null);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(14 * density);
		String name = entity.getName() == null ? "" : entity.getName();
		float x = pad * 3 + icon;
		float max = width - x - pad;
		int n = paint.breakText(name, true, max, null);
		if (n < name.length() && n > 1) {
			name = name.substring(0, n - 1) + "…";
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = (h - fm.bottom - fm.top) / 2;
		canvas.drawText(name, x, baseline, paint);
		return bitmap;
	}
}
