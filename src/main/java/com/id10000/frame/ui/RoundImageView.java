/*
 * Draws an ImageView's bitmap clipped to a closed curved outline, or falls back to the normal
 * ImageView drawing. When the drawable is a BitmapDrawable and isRound is true, onDraw builds a
 * new square bitmap through getCroppedBitmap on every draw and paints it at the origin.
 * getCroppedBitmap scales the source, fills a scaled path with an anti-aliased paint, then
 * composites the bitmap into that shape with SRC_IN. Any other case uses super.onDraw, optionally
 * with a grayscale color filter. The gray and round flags are read only inside onDraw, so they
 * take effect on the next draw.
 */
package com.id10000.frame.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.id10000.R;

public class RoundImageView extends ImageView {

	/**
	 * When true, both drawing paths apply the zero-saturation filter.
	 */
	private boolean isGray = false;
	private boolean isRound = true;
	private float density;
	private ColorMatrix cm;
	private ColorMatrixColorFilter cf;

	public RoundImageView(Context context) {
		super(context);
		initColorMatrixFilter();
		density = context.getResources().getDisplayMetrics().density;
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColorMatrixFilter();
		density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundImageView, 0, 0);
		int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
				case R.styleable.RoundImageView_frameColor:
					a.getColor(attr, 0xFF000000);
					break;

				default:
					break;
			}
		}
		// The TypedArray must be recycled after use so the framework can reuse it.
		a.recycle();
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initColorMatrixFilter();
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * A saturation of 0 turns the matrix into a grayscale conversion; one filter instance serves
	 * both drawing paths.
	 */
	private void initColorMatrixFilter() {
		cm = new ColorMatrix(); // 修改饱和度
		cm.setSaturation(0);
		cf = new ColorMatrixColorFilter(cm);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}

		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap b = null;
		if (drawable instanceof BitmapDrawable) {
			b = ((BitmapDrawable) drawable).getBitmap();
		}

		// Only the view width is passed as the size, so a 200×300 view gets a 200×200 image drawn
		// at its top-left corner.
		if (b != null && isRound) {
			int w = getWidth();
			int h = getHeight();
			Bitmap roundBitmap = getCroppedBitmap(b, w);
			canvas.drawBitmap(roundBitmap, 0, 0, null);
		} else {
			// mutate() keeps the color filter from spreading to other drawables that share this
			// drawable's constant state.
			drawable.mutate();
			if (isGray) {
				drawable.setColorFilter(cf);
			}
			super.onDraw(canvas);
		}
	}

	/**
	 * Returns a new ARGB_8888 bitmap of radius×radius pixels; a non-square source is stretched
	 * rather than cropped to fit.
	 */
	public Bitmap getCroppedBitmap(Bitmap bmp, int radius) {
		Bitmap sbmp;
		// The source is reused unscaled only when both sides already equal radius.
		if (bmp.getWidth() != radius || bmp.getHeight() != radius) {
			sbmp = Bitmap.createScaledBitmap(bmp, radius, radius, false);
		}
		else {
			sbmp = bmp;
		}
		Bitmap output = Bitmap.createBitmap(sbmp.getWidth(),
				sbmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());
		final RectF rectF = new RectF(0, 0, sbmp.getWidth(), sbmp.getHeight());
		if (isGray) {
			paint.setColorFilter(cf);
		}	
		paint.setAntiAlias(true);
		paint.setDither(true);

		// Clearing to fully transparent leaves everything outside the path see-through in the
		// result.
		canvas.drawARGB(0, 0, 0, 0);

		// Path coordinates lie in a 130-unit design square, spanning about 1 to 129 on each axis.
		Path path = new Path();
		path.moveTo(64.72f, 1.01f);
		path.cubicTo(122.6f, 1.27f, 129, 25.98f, 129, 57.3f);
		path.lineTo(129, 72.77f);
		path.cubicTo(128.16f, 124.92f, 100.61f, 129.53f, 64.72f, 128.95f);
		path.cubicTo(5.43f, 128.86f, 1.01f, 104.1f, 1.01f, 72.77f);
		path.lineTo(1.01f, 57.3f);
		path.cubicTo(1.01f, 25.98f, 6.06f, 0.33f, 64.72f, 1.01f);
		path.close();

		Matrix matrix = new Matrix();
		// The factor is width/130 for both axes, e.g. width 260 gives 2, so the outline spans
		// roughly 2 to 258 pixels.
		matrix.setScale(sbmp.getWidth() / 130.0f, sbmp.getWidth() / 130.0f);
		path.transform(matrix);


		canvas.drawPath(path, paint);
		// SRC_IN keeps bitmap pixels only where the path was painted, so the bitmap takes the
		// path's shape and its anti-aliased edge.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sbmp, rect, rectF, paint);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		return output;
	}


	public boolean isGray() {
		return isGray;
	}

	public void setGray(boolean isGray) {
		this.isGray = isGray;
	}

	/**
	 * With false, onDraw always takes the super.onDraw path, even for bitmaps.
	 */
	public void setRound(boolean isRound) {
		this.isRound = isRound;
	}

}
