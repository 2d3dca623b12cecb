package com.id10000.frame.ui.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * 给 ImageView 加上缩放和拖动：双指缩放，双击在 1 倍和 MID_SCALE 倍之间切换，放大后可拖动，
 * 单击回调 OnViewTapListener。图片先按 scaleType 摆好（默认 FIT_CENTER），用户的缩放叠加在上面。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public static final float MIN_SCALE = 1.0f;
	public static final float MID_SCALE = 2.0f;
	public static final float MAX_SCALE = 3.0f;

	/** 单击图片所在的 View 时回调，x、y 为 View 里的坐标 */
	public static interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	private ScaleType mScaleType = ScaleType.FIT_CENTER;
	private OnViewTapListener mViewTapListener;
	private View.OnLongClickListener mLongClickListener;

	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = getScale();
						if (scale * factor > MAX_SCALE) {
							factor = MAX_SCALE / scale;
						} else if (scale * factor < MIN_SCALE) {
							factor = MIN_SCALE / scale;
						}
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkAndDisplayMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				// 放大后拖动时不让 ViewPager 之类的父 View 抢走事件
				if (getScale() > MIN_SCALE && mImageView.getParent() != null) {
					mImageView.getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				setScale(scale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mLongClickListener != null) {
					mLongClickListener.onLongClick(mImageView);
				}
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mLongClickListener = listener;
	}

	public ScaleType getScaleType() {
		return mScaleType;
	}

	public void setScaleType(ScaleType scaleType) {
		if (scaleType != ScaleType.MATRIX && scaleType != mScaleType) {
			mScaleType = scaleType;
			update();
		}
	}

	/** 当前的缩放倍数（相对于摆好的图片） */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public void setScale(float scale, float focalX, float focalY) {
		scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, focalX, focalY);
		checkAndDisplayMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		return true;
	}

	/** 图片或 View 的大小变了：重新摆好图片，清除用户的缩放 */
	public void update() {
		mSuppMatrix.reset();
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			float widthScale = viewWidth / dw, heightScale = viewHeight / dh;
			float scale;
			switch (mScaleType) {
				case CENTER:
					scale = 1f;
					break;
				case CENTER_CROP:
					scale = Math.max(widthScale, heightScale);
					break;
				case CENTER_INSIDE:
					scale = Math.min(1.0f, Math.min(widthScale, heightScale));
					break;
				default:
					scale = Math.min(widthScale, heightScale);
					break;
			}
			if (mScaleType == ScaleType.FIT_XY) {
				mBaseMatrix.setScale(widthScale, heightScale);
			} else {
				mBaseMatrix.setScale(scale, scale);
				float dx = (viewWidth - dw * scale) / 2, dy = (viewHeight - dh * scale) / 2;
				if (mScaleType == ScaleType.FIT_START) {
					dx = dy = 0;
				} else if (mScaleType == ScaleType.FIT_END) {
					dx = viewWidth - dw * scale;
					dy = viewHeight - dh * scale;
				}
				mBaseMatrix.postTranslate(dx, dy);
			}
		}
		checkAndDisplayMatrix();
	}

	/** 不让图片边缘拖进 View 里（图片比 View 小时居中），然后显示 */
	private void checkAndDisplayMatrix() {
		Drawable d = mImageView.getDrawable();
		if (d != null) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			int viewWidth = mImageView.getWidth(), viewHeight = mImageView.getHeight();
			float deltaX = 0, deltaY = 0;
			if (rect.height() <= viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
			if (rect.width() <= viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
			if (viewWidth > 0 && viewHeight > 0) {
				mSuppMatrix.postTranslate(deltaX, deltaY);
			}
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}
}
