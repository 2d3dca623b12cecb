/*
 * Draws a bar chart where each x title gets two overlapping bars: a light grey one from data[0]
 * and a yellow one from data[1]. Both are percentages of the plot height, and nonzero yellow bars
 * are labeled with their value. setData supplies both rows and the titles, and onDraw draws the
 * labels first, then the bars.
 */
package com.id10000.ui.crm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.id10000.frame.common.DensityUtil;

public class RectChartView extends View {

    /**
     * Row 0 holds the grey bars and row 1 the yellow ones, as percentages of the plot height. The
     * default is two rows of seven zeros.
     */
    private int[][] data;

    private TextPaint titlePaint = new TextPaint();

    private Paint dashLinePaint = new Paint();

    private Paint rectPaint = new Paint();

    private String[] xTitles = new String[7];

    /**
     * bottomSpacing reserves room above the x labels. offset shortens each grey bar by three times
     * its value.
     */
    int bottomSpacing, offset;


    public RectChartView(Context context) {
        this(context, null);
    }

    public RectChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public RectChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        data = new int[2][7];
        bottomSpacing = DensityUtil.sp2px(getContext(), 10);
        offset = DensityUtil.sp2px(getContext(), 6);
    }

    public void init(Context context, AttributeSet attrs) {
        titlePaint.setColor(Color.GRAY);
        titlePaint.setTextAlign(Paint.Align.RIGHT);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(DensityUtil.sp2px(getContext(), 12));

        dashLinePaint.setColor(Color.GRAY);
        DashPathEffect effect = new DashPathEffect(new float[]{5, 2}, 0);
        dashLinePaint.setPathEffect(effect);
        dashLinePaint.setAntiAlias(true);

        rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        rectPaint.setAntiAlias(true);
    }

    /**
     * 刷新的数据
     */
    public void setData(int[][] data, String[] xTitles) {
        this.data = data;
        // Titles are replaced even when data is null, but only non-null data triggers a redraw.
        this.xTitles = xTitles;
        if (data == null) {
            return;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        int i, len;
        float textSize = titlePaint.getTextSize();
        float widths[] = new float[5];
        float sum = 0;
        len = widths.length;
        for (i = 0; i < len; i++) {
            sum += widths[i];
        }

        Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
        // Example: height 350, text 36, bottomSpacing 30 gives 284.
        int yHeight = (int) (getHeight() - textSize - bottomSpacing);

        int xWidth = getWidth();

        // Example: width 800 and 7 titles give 100, so the bars are centered at 100, 200, … 700.
        final int xSpacing = xWidth / (xTitles.length + 1);

        // From the first draw on, this replaces the RIGHT alignment set in init, and it also
        // applies to the value labels.
        titlePaint.setTextAlign(Paint.Align.CENTER);
        len = xTitles.length;
        for (i = 0; i < len; i++) {
            String title = xTitles[i];
            float x = sum + (i + 1) * xSpacing;
            float y = getHeight() - fontMetrics.descent;
            canvas.drawText(title == null ? "" : title, x, y, titlePaint);
        }

        int barWidth = DensityUtil.sp2px(getContext(), 10);

        if (data != null) {

            int[] bacColor = data[0], visit = data[1];

            // Both loops run visit.length times, so bacColor must be at least that long.
            len = visit.length;

            if (bacColor != null) {
                rectPaint.setColor(Color.parseColor("#F6F6F6"));
                for (i = 0; i < len; i++) {
                    float x = sum + (i + 1) * xSpacing;
                    int value = bacColor[i];
                    // Example: yHeight 300, value 100, offset 6 gives 300 - 18 = 282. Integer
                    // division truncates.
                    int barHeight = (yHeight * value / 100) - offset * 3;
                    int topEdge = yHeight - barHeight;
                    canvas.drawRect(x - barWidth, (yHeight - barHeight), x + barWidth, (yHeight), rectPaint);
                }
            }
            if (visit != null) {
                rectPaint.setColor(Color.parseColor("#F6BE1A"));
                for (i = 0; i < len; i++) {
                    float x = sum + (i + 1) * xSpacing;
                    int value = visit[i];
                    // Example: yHeight 300 and value 40 give 120 px, so the top edge is at 180.
                    int barHeight = yHeight * value / 100;
                    int topEdge = yHeight - barHeight;
                    canvas.drawRect(x - barWidth, (yHeight - barHeight), x + barWidth, (yHeight), rectPaint);
                    // The baseline sits just above the bar's top, clamped to -ascent so tall bars
                    // keep their label inside the view.
                    if (value != 0)
                        canvas.drawText("" + value, x, Math.max((yHeight - barHeight) - fontMetrics.descent, -fontMetrics.ascent), titlePaint);
                }
            }

        }
    }

}
