/*
 * Binds a list of local image file paths to grid cells and appends one extra cell that shows an
 * add-image drawable. The activity is held only to get an inflater and the screen density.
 * setIsDelete switches every cell into or out of delete mode. In delete mode each image cell shows
 * a delete button and gets a rotate shake animation, and the add cell stays still. Tapping a
 * delete button removes that path from the list passed to the constructor and redraws the grid.
 */
package com.id10000.adapter.privatecircle;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.id10000.R;
import com.id10000.ui.privatecircle.DynamicActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class DynamicGridAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private DynamicActivity activity;
	private ArrayList<CharSequence> imgsPathList;
	private boolean isDelete;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	public DynamicGridAdapter(DynamicActivity activity,
			ArrayList<CharSequence> imgsPathList) {
		this.activity = activity;
		this.imgsPathList = imgsPathList;
		this.inflater = LayoutInflater.from(activity);
		// Shows placeholders while loading and on failure and caches in memory and on disk;
		// RGB_565 uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo_load)
				.showImageForEmptyUri(R.drawable.img_fail)
				.showImageOnFail(R.drawable.img_fail)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		
		// Density converts the dp icon size into the pixel pivot used by shakeAnimation.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm != null)
			this.mDensity = dm.density;
	}
	
	/**
	 * Redraws every cell so that delete buttons and shaking follow the new mode at once.
	 */
	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
		notifyDataSetChanged();
	}

	public boolean getIsDelete() {
		return isDelete;
	}

	@Override
	public int getCount() {
		// The extra slot at index size() is the add-image cell.
		return imgsPathList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		Object ret = null;
		if(this.imgsPathList != null ){
			ret = imgsPathList.get(position);
		}
		return ret;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_dynamic_gridview, parent, false);
			holder = new ViewHolder();
			holder.item_gridView = (ImageView) convertView.findViewById(R.id.item_gridView);
			holder.item_delete = (ImageButton)  convertView.findViewById(R.id.item_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The last position is the add cell; a recycled view may still be shaking from an image
		// cell, so its animation is cleared.
		if (imgsPathList.size() == position) {
			holder.item_gridView.setImageResource(R.drawable.addimgs);
			holder.item_delete.setVisibility(View.GONE);
			stopShake(convertView);
		} else {
			
			imageLoader.displayImage("file://" + imgsPathList.get(position), holder.item_gridView, options);
			
			// Final copies are captured by the click listener below.
			final int item_position = position;
			final ImageButton btn_delete = holder.item_delete;
			if (isDelete) {
				holder.item_delete.setVisibility(View.VISIBLE);
				holder.item_delete.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// This mutates the list the caller passed in, and the redraw shifts every
						// later image down one position.
						imgsPathList.remove(item_position);
						btn_delete.setVisibility(View.GONE);
						notifyDataSetChanged();
					};
				});
				if(imgsPathList.size() != position){
					shakeAnimation(convertView);
				}
			} else {
				// A recycled cell may have come from delete mode, so the button is hidden and the
				// shake cleared.
				holder.item_delete.setVisibility(View.GONE);
				stopShake(convertView);
			}
		}
		return convertView;
	}

	private static final float SHAKE_ANGLE_0 = 0.8F;
	private static final float SHAKE_ANGLE_1 = -1.0F;
	private static final float SHAKE_ANGLE_2 = 1.0F;
	private static final float SHAKE_ANGLE_3 = -0.5F;
	private static final float SHAKE_ANGLE_4 = 0.5F;
	private static final int ICON_HEIGHT = 94;
	private static final int ICON_WIDTH = 80;
	private static final int ANIMATION_DURATION = 80;
	private boolean mNeedShake = false;
	private int mCount = 0;
	float mDensity;
	/**
	 * 晃动处理
	 * 
	 * @param v
	 */
	private void shakeAnimation(final View v) {
		// Cycles through five angles so neighbouring cells start at different tilts; for example,
		// the 6th shaken cell (mCount 5) wraps back to 0.8 degrees.
		int index = mCount++ % 5;
		float rotate;
		if (index == 0) {
			rotate = SHAKE_ANGLE_0;
		} else if (index == 1) {
			rotate = SHAKE_ANGLE_1;
		} else if (index == 2) {
			rotate = SHAKE_ANGLE_2;
		} else if (index == 3) {
			rotate = SHAKE_ANGLE_3;
		} else {
			rotate = SHAKE_ANGLE_4;
		}
		// The pivot is the centre of an 80x94 dp icon; at density 2.0 that is (80, 94) px. mra
		// swings from +rotate to -rotate, and mrb swings the other way.
		RotateAnimation mra = new RotateAnimation(rotate, -rotate,
				(mDensity * ICON_WIDTH) / 2, (mDensity * ICON_HEIGHT) / 2);
		RotateAnimation mrb = new RotateAnimation(-rotate, rotate,
				(mDensity * ICON_WIDTH) / 2, (mDensity * ICON_HEIGHT) / 2);
		mra.setDuration(ANIMATION_DURATION);
		mrb.setDuration(ANIMATION_DURATION);
		mra.setRepeatMode(Animation.REVERSE);
		mrb.setRepeatMode(Animation.REVERSE);
		// -1 is Animation.INFINITE, so together with REVERSE each 80 ms swing goes back and forth
		// until cleared.
		mra.setRepeatCount(-1);
		mrb.setRepeatCount(-1);
		mra.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only while mNeedShake is set does the end of one animation start the other one.
				if (mNeedShake) {
					mra.reset();
					v.startAnimation(mrb);
				}
			}
		});
		mrb.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mNeedShake) {
					mrb.reset();
					v.startAnimation(mra);
				}
			}
		});
		v.startAnimation(mra);
	}
	/**
	 * Resetting mCount makes the next shake cycle start again at SHAKE_ANGLE_0.
	 */
	private void stopShake(View v) {
		mNeedShake = false;
		mCount = 0;
		v.clearAnimation();
	}
	/**
	 * Cached in each cell's tag so recycled views skip findViewById.
	 */
	public class ViewHolder {
		ImageView item_gridView;
		ImageButton item_delete;
	}
}
