package com.id10000.frame.ui.circular;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.id10000.R;

/**
 * Circular progress view: a background arc plus a progress arc from 12 o'clock, with an optional
 * bitmap thumb at the end of the progress.
 */
public class HoloCircularProgressBar extends View {
    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Load the styled attributes and set their properties
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HoloCircularProgressBar, defStyle,
                0);

        // The progress and background colors are fixed here. Only progress, marker, stroke width,
        // thumb, markers and gravity come from attributes.
        if (attributes != null) {
            try {
                setProgressColor(Color.rgb(212, 240, 70));//设置当前动画的颜色
                setProgressBackgroundColor(Color.rgb(158, 165, 165));//设置进度条的背景颜色
                setProgress(attributes.getFloat(R.styleable.HoloCircularProgressBar_progress, 0.0f));//通过样式id得到动画进度
                setMarkerProgress(attributes.getFloat(R.styleable.HoloCircularProgressBar_marker_progress, 0.0f));
                setWheelSize((int) attributes.getDimension(R.styleable.HoloCircularProgressBar_stroke_width, 10));
                setThumbEnabled(attributes.getBoolean(R.styleable.HoloCircularProgressBar_thumb_visible, true));
                setMarkerEnabled(attributes.getBoolean(R.styleable.HoloCircularProgressBar_marker_visible, true));
                mGravity = attributes.getInt(R.styleable.HoloCircularProgressBar_android_gravity, Gravity.CENTER);
            } finally {
                attributes.recycle();
            }
        }

        // Uses the stroke width from the styled attribute, because setWheelSize ran above. Later
        // setWheelSize calls do not update it.
        mThumbRadius = mCircleStrokeWidth * 2;

        updateBackgroundColor();
        updateProgressColor();

        // Cleared last so setProgress calls made during construction skip invalidate().
        mIsInitializing = false;
    }

    /**
     * The classname of the instance
     */
    private static final String TAG = HoloCircularProgressBar.class.getSimpleName();

    /**
     * The instance state constants
     */
    private static final String INSTANCE_STATE_SAVEDSTATE = "saved_state";
    private static final String INSTANCE_STATE_PROGRESS = "progress";
    private static final String INSTANCE_STATE_MARKER_PROGRESS = "marker_progress";
    private static final String INSTANCE_STATE_PROGRESS_COLOR = "progress_color";
    private static final String INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR = "progress_background_color";
    private static final String INSTANCE_STATE_THUMB_VISIBLE = "thumb_visible";
    private static final String INSTANCE_STATE_MARKER_VISIBLE = "marker_visible";

    private final RectF mCircleBounds = new RectF();
    private final RectF mSquareRect = new RectF();

    /**
     * This is the {@link Paint} which is used to draw the background.
     */
    private Paint mBackgroundColorPaint = new Paint();

    /**
     * This is the {@link Paint} which is used to draw the foreground.
     */
    private Paint mProgressColorPaint;

    /**
     * The progress of the progress circle. This is a value between 0.0 and 1.0.
     */
    private float mProgress = 0.3f;

    /**
     * The progress of the marker.
     */
    private float mMarkerProgress = 0f;

    /**
     * Turns ons/off the marker on the progress circle.
     */
    private boolean mIsMarkerEnabled = false;

    /**
     * The Color of the background progress color
     */
    private int mProgressBackgroundColor;
    /**
     * The Color of the progress color
     */
    private int mProgressColor;
    /**
     * The stroke width of the wheel.
     */
    private int mCircleStrokeWidth = 10;

    /**
     * The radius of the thumb circle.
     */
    private int mThumbRadius = 20;

    /**
     * Whether the progress circle has overrun
     */
    private boolean mOverrdraw = false;

    /**
     * 是否绘制快.
     */
    private boolean mIsThumbEnabled = true;
    private int mHorizontalInset = 0;
    private int mVerticalInset = 0;

    private float mTranslationOffsetX;
    private float mTranslationOffsetY;

    /**
     * The Radius of the wheel (including the circle stroke with width).
     */
    private float mRadius;

    /**
     * The X position of the thumb on the rim of the wheel
     */
    private float mThumbPosX;

    /**
     * The Y position of the thumb on the rim of the wheel
     */
    private float mThumbPosY;

    /**
     * gravity
     */
    private int mGravity = Gravity.CENTER;

    /**
     * Field initializers, including this flag and the bitmap below, run before the constructor
     * body even though they are declared after it.
     */
    private boolean mIsInitializing = true;

    private Bitmap lb_dian = BitmapFactory.decodeResource(getResources(), R.drawable.boss_dian);//添加图片

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(mTranslationOffsetX, mTranslationOffsetY);
        float progressRotation = getCurrentRotation();//当前进度对应的角度
        // On overrun the progress arc covers the whole ring and no background is drawn. Otherwise
        // the background sweeps counter-clockwise from the top over the rest of the ring, e.g.
        // progress 0.25 gives a 90 progress sweep and a -270 background sweep.
        if (!mOverrdraw) {//确定进度状态
            canvas.drawArc(mCircleBounds, 270, -(360 - progressRotation), false, mBackgroundColorPaint); //起始的角度，不顺的数字是顺时针，顺的是逆时针（最后一个参数是确定是否与中心画线，如果是true是画扇形）
        }

        canvas.drawArc(mCircleBounds, 270, mOverrdraw ? 360 : progressRotation, false, mProgressColorPaint);
        if (isThumbEnabled()) {
            canvas.save();
            // The thumb sits at (mRadius, 0), the 3 o'clock point. Rotating by progressRotation -
            // 90 moves it to the end of the arc, e.g. progress 0.25 rotates by 0 and leaves it at
            // 3 o'clock, 90 degrees past the top.
            canvas.rotate(progressRotation - 90);
            canvas.rotate(45, mThumbPosX, mThumbPosY);
            // The rect extends one bitmap width and height on each side, so the bitmap is drawn at
            // twice its size, centered on the thumb.
            mSquareRect.left = mThumbPosX - lb_dian.getWidth();
            mSquareRect.right = mThumbPosX + lb_dian.getWidth();
            mSquareRect.top = mThumbPosY - lb_dian.getHeight();
            mSquareRect.bottom = mThumbPosY + lb_dian.getHeight();
            Paint photoPaint = new Paint();
            Rect baseRect = new Rect(0, 0, lb_dian.getWidth(), lb_dian.getHeight());
            canvas.drawBitmap(lb_dian, baseRect, mSquareRect, photoPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = getDefaultSize(getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        final int width = getDefaultSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);

        int min;
        // A measure spec of 0 is UNSPECIFIED with size 0, so that axis is ignored and the other
        // axis sets the side.
        if (0 == heightMeasureSpec) {
            min = width;
            computeInsets(0, 0);
        } else if (0 == widthMeasureSpec) {
            min = height;
            computeInsets(0, 0);
        } else {
            min = Math.min(width, height);
            computeInsets(width - min, height - min);
        }
        setMeasuredDimension(min, min);
        // Despite the name this is half the side, i.e. the outer radius.
        float circleDiameter = min * 0.5f;

        float additionalRadius;
        if (isThumbEnabled()) {
            additionalRadius = 5f / 6f * mThumbRadius;
        } else if (isMarkerEnabled()) {
            additionalRadius = 1.4f * mCircleStrokeWidth;
        } else {
            additionalRadius = mCircleStrokeWidth / 2f;
        }

        // Leaves room outside the ring for the thumb, the marker or half the stroke, e.g. side
        // 200, stroke 10, thumb radius 20: 100 - 16.67 - 0.5 = 82.83.
        mRadius = (circleDiameter) - (additionalRadius) - 0.5f;
        mCircleBounds.set(-mRadius, -mRadius, mRadius, mRadius);

        // The thumb is placed at angle 0. onDraw rotates the canvas to move it along the ring.
        float markerRotation = 0;
        mThumbPosX = (float) (mRadius * Math.cos(markerRotation));
        mThumbPosY = (float) (mRadius * Math.sin(markerRotation));

        // position the progress circle in the centre of the view
        mTranslationOffsetX = circleDiameter + mHorizontalInset;
        mTranslationOffsetY = circleDiameter + mVerticalInset;

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setProgress(bundle.getFloat(INSTANCE_STATE_PROGRESS));//传递进度条的进度
            setMarkerProgress(bundle.getFloat(INSTANCE_STATE_MARKER_PROGRESS));

            final int progressColor = bundle.getInt(INSTANCE_STATE_PROGRESS_COLOR);
            // Paints are rebuilt only when a restored color differs from the current one.
            if (progressColor != mProgressColor) {
                mProgressColor = progressColor;
                updateProgressColor();
            }

            final int progressBackgroundColor = bundle.getInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR);
            if (progressBackgroundColor != mProgressBackgroundColor) {
                mProgressBackgroundColor = progressBackgroundColor;
                updateBackgroundColor();
            }

            mIsThumbEnabled = bundle.getBoolean(INSTANCE_STATE_THUMB_VISIBLE);
            mIsMarkerEnabled = bundle.getBoolean(INSTANCE_STATE_MARKER_VISIBLE);
            // onSaveInstanceState nested the View's own state under INSTANCE_STATE_SAVEDSTATE, so
            // it is unwrapped before it goes to super.
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE_SAVEDSTATE));
            return;
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INSTANCE_STATE_SAVEDSTATE, super.onSaveInstanceState());
        bundle.putFloat(INSTANCE_STATE_PROGRESS, mProgress);
        bundle.putFloat(INSTANCE_STATE_MARKER_PROGRESS, mMarkerProgress);
        bundle.putInt(INSTANCE_STATE_PROGRESS_COLOR, mProgressColor);
        bundle.putInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR, mProgressBackgroundColor);
        bundle.putBoolean(INSTANCE_STATE_THUMB_VISIBLE, mIsThumbEnabled);
        bundle.putBoolean(INSTANCE_STATE_MARKER_VISIBLE, mIsMarkerEnabled);

        return bundle;
    }

    public int getCircleStrokeWidth() {
        return mCircleStrokeWidth;
    }

    public float getMarkerProgress() {
        return mMarkerProgress;
    }

    /**
     * Get the progress of the progress circle.
     *
     * @return a value between 0.0 and 1.0
     */
    public float getProgress() {
        return mProgress;
    }

    /**
     * Return the color of the progress circle.
     *
     * @return the color of the progress circle.
     */
    public int getProgressColor() {
        return mProgressColor;
    }

    /**
     * Check whether the makers are visible
     *
     * @return
     */
    public boolean isMarkerEnabled() {
        return mIsMarkerEnabled;
    }

    /**
     * Check whether the progress thumb is visible
     *
     * @return
     */
    public boolean isThumbEnabled() {
        return mIsThumbEnabled;
    }

    /**
     * Toggle marker visibility
     *
     * @param enabled
     */
    public void setMarkerEnabled(boolean enabled) {
        mIsMarkerEnabled = enabled;
    }

    /**
     * You can set a custom marker-progress
     *
     * @param progress the progress to mark
     */
    public void setMarkerProgress(float progress) {
        // Setting a marker progress also turns markers on.
        this.mIsMarkerEnabled = true;
        this.mMarkerProgress = progress;
    }

    /**
     * The progress of the progress circle. Values above 1.0 are wrapped
     * into the range 0.0 to 1.0 and mark the circle as overrun.
     *
     * @param progress the progress between 0.0 and 1.0
     */
    public void setProgress(float progress) {
        // An unchanged value returns early without invalidating.
        if (progress == mProgress) {
            return;
        }

        // Exactly 1 draws a full ring without overrun. Above 1 the value wraps and sets overrun,
        // e.g. 1.25 stores 0.25 and 2.0 stores 0, and onDraw then fills the whole ring.
        if (progress == 1) {
            mOverrdraw = false;
            mProgress = 1f;
        } else {
            mOverrdraw = progress >= 1;

            mProgress = progress % 1.0f;
        }

        if (!mIsInitializing) {
            invalidate();
        }
    }

    /**
     * Set the background color of the progress bar.
     *
     * @param color
     */
    public void setProgressBackgroundColor(int color) {
        mProgressBackgroundColor = color;
        updateBackgroundColor();
    }

    /**
     * Change the color of the progress color;
     *
     * @param color the new progress color.
     */
    public void setProgressColor(int color) {
        mProgressColor = color;
        updateProgressColor();
    }
    /**
     * Toggle the progress thumb
     *
     * @param enabled
     */
    public void setThumbEnabled(boolean enabled) {
        mIsThumbEnabled = enabled;
    }

    /**
     * Update the size of the wheel around the circle.
     *
     * @param size in pixels
     */
    public void setWheelSize(int size) {
        // Only the paints are rebuilt. mThumbRadius keeps the value set in the constructor.
        mCircleStrokeWidth = size;
        updateBackgroundColor();
        updateProgressColor();
    }

    /**
     * Splits the leftover space dx, dy by gravity: none for LEFT/TOP, all of it for RIGHT/BOTTOM,
     * half otherwise, e.g. dx 100 centered gives 50.
     */
    @SuppressLint("NewApi")
    private void computeInsets(int dx, int dy) {

        int absoluteGravity = mGravity;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // relative gravity adapts its meaning depending on the layout's
            // direction
            absoluteGravity = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection());
        }

        switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                mHorizontalInset = 0;
                break;
            case Gravity.RIGHT:
                mHorizontalInset = dx;
                break;
            default:
                mHorizontalInset = dx / 2;
        }
        switch (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                mVerticalInset = 0;
                break;
            case Gravity.BOTTOM:
                mVerticalInset = dy;
                break;
            default:
                mVerticalInset = dy / 2;
        }
    }

    private float getCurrentRotation() {
        return 360 * mProgress;
    }

    private float getMarkerRotation() {
        return 360 * mMarkerProgress;
    }

    /**
     * Reset the background color paint.
     */
    private void updateBackgroundColor() {
        // A new Paint is created on each call and the view is invalidated, so color or stroke
        // changes show on the next draw.
        mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundColorPaint.setColor(mProgressBackgroundColor);
        mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
        mBackgroundColorPaint.setStrokeWidth(mCircleStrokeWidth);
        invalidate();
    }

    /**
     * Reset the progress color paint.
     */
    private void updateProgressColor() {
        // Same as updateBackgroundColor, for the progress arc.
        mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressColorPaint.setColor(mProgressColor);
        mProgressColorPaint.setStyle(Paint.Style.STROKE);
        mProgressColorPaint.setStrokeWidth(mCircleStrokeWidth);
        invalidate();
    }
}
