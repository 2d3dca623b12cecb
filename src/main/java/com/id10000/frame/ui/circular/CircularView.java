/*
 * Draws arcs that grow in both directions from the top and the bottom of a circle as pull is fed a
 * drag distance, closing into a full ring at the limit. pull turns the distance into a sweep of 0
 * to 90 degrees. isOpen makes the color change and the listener calls happen only when the ring
 * closes or opens again.
 */
package com.id10000.frame.ui.circular;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.id10000.R;

public class CircularView extends View {
    private int angle = 0;
    /**
     * Field initializers run before the constructor bodies, so strokewidth already has its value
     * when the constructors apply it to the paint.
     */
    private float density = getResources().getDisplayMetrics().density;
    private float strokewidth = 3 * density;
    private int width, height;
    private int size;
    Paint paint;
    private CircularListener listener;
    public boolean isOpen = false;

    /**
     * 圆弧绘制的区域
     */
    RectF rectF = new RectF();

    public CircularView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.circular));
        paint.setStrokeWidth(strokewidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    public CircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.circular));
        paint.setStrokeWidth(strokewidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    public CircularView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.circular));
        paint.setStrokeWidth(strokewidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The four arcs go both ways from -90 (top) and from 90 (bottom), so at an angle of 90
        // they cover all 360 degrees.
        canvas.drawArc(rectF, -90, angle, false, paint); //起始的角度，不顺的数字是顺时针，顺的是逆时针（最后一个参数是确定是否与中心画线，如果是true是画扇形）
        canvas.drawArc(rectF, -90, -angle, false, paint);
        canvas.drawArc(rectF, 90, angle, false, paint);
        canvas.drawArc(rectF, 90, -angle, false, paint);
        super.onDraw(canvas);
    }
    public void pull(int h) {
        // The bounds are computed on the first pull that finds a nonzero size; while the view
        // still measures 0, this is tried again on the next call.
        if (size == 0) {
            width = getWidth();
            height = getHeight();
            size = width > height ? height : width;
            // Insetting by the stroke width keeps the stroke inside the view's edges.
            rectF.set(
                    strokewidth,
                    strokewidth,
                    size - strokewidth,
                    size - strokewidth);
        }
        // 20 dp of pull gives 90 degrees, and anything larger is clamped. With density 2, h=20
        // gives 20/40*90 = 45, and h=40 or more gives 90.
        angle = (int) ((h / (density * 20)) * 90 > 90 ? 90 : (h / (density * 20)) * 90);
        // complete fires once when the ring closes and init fires once when it opens again;
        // repeated calls at the same state do nothing.
        if (angle == 90) {
            if (!isOpen) {
                paint.setColor(Color.WHITE);
                if (listener != null) {
                    listener.complete();//添加圆圈
                }
                isOpen=true;
            }
        } else {
            if (isOpen) {
                paint.setColor(getResources().getColor(R.color.circular));
                if (listener != null) {
                    listener.init();
                }
                isOpen=false;
            }
        }
        invalidate();
    }

    public CircularListener getListener() {
        return listener;
    }

    public void setListener(CircularListener listener) {
        this.listener = listener;
    }
}
