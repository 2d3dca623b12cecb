/*
 * Draws an ImageView's bitmap with the login_pic_bg resource laid over it, both stretched to the
 * view's full size. Each constructor decodes that overlay once into bmp. For a BitmapDrawable,
 * onDraw calls montageBitmap on every draw, which stacks the two bitmaps in a LayerDrawable and
 * renders them into a new bitmap. Other drawables use super.onDraw, and only that path applies the
 * grayscale filter when isGray is set.
 */
package com.id10000.frame.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.id10000.R;

public class RoundLoginImageView extends ImageView {

	private Context context;
	private boolean isGray = false;
	private float density;
	/**
	 * Overlay bitmap decoded from resources at construction and drawn above the view's own image.
	 */
	private Bitmap bmp = null;
	private ColorMatrix cm;
	private ColorMatrixColorFilter cf;

	public RoundLoginImageView(Context context) {
		super(context);
		this.context = context;
		bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.login_pic_bg);
		initColorMatrixFilter();
		density = context.getResources().getDisplayMetrics().density;
	}

	public RoundLoginImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.login_pic_bg);
		initColorMatrixFilter();
		density = context.getResources().getDisplayMetrics().density;
	}

	public RoundLoginImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.login_pic_bg);
		initColorMatrixFilter();
		density = context.getResources().getDisplayMetrics().density;
	}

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

		// Any non-null bitmap takes the layered path; isGray has no effect on it.
		if (b != null) {
			int w = getWidth();
			int h = getHeight();
			Bitmap roundBitmap = montageBitmap(b, w ,h);
			canvas.drawBitmap(roundBitmap, 0, 0, null);
		} else {
			// mutate() keeps the color filter from reaching drawables that share the same constant
			// state.
			drawable.mutate();
			if (isGray) {
				drawable.setColorFilter(cf);
			}
			super.onDraw(canvas);
		}
	}

	public boolean isGray() {
		return isGray;
	}

	public void setGray(boolean isGray) {
		this.isGray = isGray;
	}


	/**
	 * Layer 0 (src) is drawn first and layer 1 (bmp) on top, so the overlay's transparent areas
	 * show the source through.
	 */
	public Bitmap montageBitmap(Bitmap src, int w, int h) {

		// Drawable is stored in a LayerDrawable according to its index
		Drawable[] array = new Drawable[2];
		array[0] = new BitmapDrawable(src);
		array[1] = new BitmapDrawable(bmp);

		LayerDrawable layer = new LayerDrawable(array);

		// Bitmap to return
		Bitmap b = Bitmap.createBitmap(w, h,
				layer.getOpacity() != PixelFormat.OPAQUE ?
						Bitmap.Config.ARGB_8888 :
						Bitmap.Config.RGB_565);

			/*
			 * Create a Canvas to be able to draw the Bitmap that is given in
			 * the first place
			 */

		Canvas canvas = new Canvas(b);
		// Bounds must be set before draw; LayerDrawable passes them to each layer, stretching both
		// bitmaps to w×h.
		layer.setBounds(0, 0, w, h);
		layer.draw(canvas);
		return b;


	}
}
