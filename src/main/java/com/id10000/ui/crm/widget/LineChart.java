/*
 * Draws a line chart of integer values with dashed horizontal grid lines, y labels on the left, x
 * labels along the bottom and value popups, and lets the user pick a point by touch. Callers pass
 * yTitles, xTitles, nums, maxNum and data through the setters. onDraw lays out the grid with
 * drawBac, plots the points, rebuilds drawDotLists through initPoint, then draws popups with
 * drawPopup. onTouchEvent hit-tests drawDotLists through findPointAt and stores the hit in
 * selectedPoint, which the next onDraw turns into a detail popup with a vertical marker line.
 * yTitles and maxNum must be set before the first draw, since onDraw divides by both.
 */
package com.id10000.ui.crm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.id10000.R;
import com.id10000.frame.common.DensityUtil;

import java.text.NumberFormat;
import java.util.ArrayList;

public class LineChart extends View {

    private Paint popupTextPaint;
    /**
     * Plotted values: index i is drawn at x = (i + 1) * xSpacing and is found again by its
     * position in drawDotLists.
     */
    private int[] data;
    /**
     * Per-point counts shown after the amount in the selected-point popup, indexed like data.
     */
    private int[] nums;

    private TextPaint xtitlePaint = new TextPaint();

    private TextPaint yTitlePaint = new TextPaint();

    private Paint xPaint = new Paint();

    private Paint linePaint = new Paint();

    private Paint dashLinePaint = new Paint();

    /**
     * Labels under the points. Its length, not data's, sets xSpacing, and drawPopup reads the
     * entry at the selected point's index.
     */
    private String[] xTitles = new String[7];
    /**
     * Grid labels from top to bottom. Entry 0 is never drawn, and the count sets ySpacing.
     */
    private String[] yTitles;
    //触摸时命中的点
    private Point pointToSelect;
    //选中点的坐标数据
    private Point selectedPoint;
    private Path path;
    private Paint.FontMetrics fontMetrics;

    private Paint bigCirPaint;

    private Paint smallCirPaint;

    // 画内部小圆的半径
    private final int DOT_INNER_CIR_RADIUS = DensityUtil.dip2px(getContext(), 1);
    // 画外部大圆的半径
    private final int DOT_OUTER_CIR_RADIUS = DensityUtil.dip2px(getContext(), 4);
    // 原始分布坐标数据绘画点数据
    private ArrayList<Point> drawDotLists = new ArrayList<Point>();
    /**
     * maxNum is the value mapped to the top of the plot area. sum is the measured width of
     * maxLengthStr and is recomputed each draw.
     */
    private float maxNum, sum;
    private String lineColor = "#18b4ED";
    /**
     * Sample of the widest y label. Its measured width is subtracted from the width available to
     * the points.
     */
    private String maxLengthStr;
    //点的触摸命中区域宽度
    private int backgroundGridWidth = DensityUtil.sp2px(getContext(), 12);
    int bottomSpacing = DensityUtil.sp2px(getContext(), 10);
    /**
     * Small gap that lifts plotted points and pads the grid layout.
     */
    int offset = DensityUtil.sp2px(getContext(), 2);
    int barWidth = DensityUtil.sp2px(getContext(), 10);
    /**
     * Drawable resource for the popup background. drawPopup casts it to NinePatchDrawable, so it
     * must be a nine-patch.
     */
    private int popupColor = R.drawable.crm_chart_text;

    private final int topMargin = DensityUtil.dip2px(getContext(), 5);
    private float textSize;
    //Y坐标间距
    private int ySpacing;
    private Paint verticalLinePaint;


    public LineChart(Context context) {
        this(context, null);
    }

    /**
     * Only the one- and two-argument constructors reach init, and they reach it after the
     * three-argument constructor has run.
     */
    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // An empty string makes onDraw fall back to a five-digit sample.
        maxLengthStr = "";
    }

    public void init(Context context, AttributeSet attrs) {
        xtitlePaint.setColor(Color.BLACK);
        xtitlePaint.setTextAlign(Paint.Align.CENTER);
        xtitlePaint.setAntiAlias(true);
        xtitlePaint.setTextSize(DensityUtil.sp2px(getContext(), 12));
        yTitlePaint.setColor(Color.BLACK);
        yTitlePaint.setTextAlign(Paint.Align.LEFT);
        yTitlePaint.setAntiAlias(true);
        yTitlePaint.setTextSize(DensityUtil.sp2px(getContext(), 12));
        xPaint.setColor(Color.GRAY);
        xPaint.setAntiAlias(true);
        dashLinePaint.setStyle(Paint.Style.STROKE);
        dashLinePaint.setColor(Color.parseColor("#dddddd"));
        dashLinePaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1));
        dashLinePaint.setAntiAlias(true);
        path = new Path();
        // Dashes are 10 px drawn, 5 px gap, repeated, with a phase of 1.
        PathEffect effects = new DashPathEffect(new float[]{10, 5, 10, 5}, 1);
        dashLinePaint.setPathEffect(effects);
        //点的开始的大圆圈
        bigCirPaint = new Paint();
        bigCirPaint.setAntiAlias(true);
        //画笔的颜色
        bigCirPaint.setColor(Color.parseColor(lineColor));
        //点的开始的大圆圈下的小的白色圆圈画笔
        smallCirPaint = new Paint(bigCirPaint);
        smallCirPaint.setAntiAlias(true);
        smallCirPaint.setColor(Color.parseColor("#FFFFFF"));

        // 点击后提示信息的画笔
        popupTextPaint = new Paint();
        popupTextPaint.setAntiAlias(true);
        popupTextPaint.setColor(Color.WHITE);
        popupTextPaint.setTextSize(DensityUtil.sp2px(getContext(), 13));
        popupTextPaint.setStrokeWidth(5);
        popupTextPaint.setTextAlign(Paint.Align.CENTER);

        verticalLinePaint = new Paint();
        verticalLinePaint.setAntiAlias(true);
        verticalLinePaint.setColor(Color.parseColor("#BFE9FE"));
        verticalLinePaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 2));

        linePaint.setColor(Color.parseColor(lineColor));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1));
    }

    /**
     * 刷新的数据
     */

    public void setData(int[] data) {
        // A null array is stored too, which stops onDraw from plotting, but it does not request a
        // redraw.
        this.data = data;
        if (data == null) {
            return;
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i, len;
        textSize = yTitlePaint.getTextSize();
        if (maxLengthStr.length() == 0) {
            maxLengthStr = "00000";
        }
        float widths[] = new float[maxLengthStr.length()];
        yTitlePaint.getTextWidths(maxLengthStr, widths);
        sum = 0;
        len = widths.length;
        for (i = 0; i < len; i++) {
            sum += widths[i];
        }

        fontMetrics = yTitlePaint.getFontMetrics();
        // Plot height above the x labels. Example: height 500, text 36, bottomSpacing 30 gives
        // 434.
        float yHeight = getHeight() - textSize - bottomSpacing;

        // Example: yHeight 434, offset 6 and five y labels give (434 - 18) / 4 = 104 px between
        // grid lines.
        ySpacing = (int) ((yHeight - offset * 3) / (yTitles.length - 1));

        // Example: width 800, sum 100, offset 6 gives xWidth 706. With 7 x titles, xSpacing is 100
        // and the points sit at 100, 200, … 700.
        int xWidth = (int) (getWidth() - (sum - offset));

        final int xSpacing = xWidth / (xTitles.length + 1);

        drawBac(canvas, (int) yHeight, xSpacing);

        if (data != null) {
            float fromX = xSpacing;
            // Value v maps to yHeight * (1 - v / maxNum) - offset, so maxNum lands at -offset and
            // 0 lands at yHeight - offset. Example: yHeight 400, maxNum 1000, value 250, offset 4
            // gives 296.
            float fromY = (float) (yHeight
                    * (1 - (data[0] * 1.0 / maxNum)) - offset);
            int[] pointsX = new int[data.length];
            int[] pointsY = new int[data.length];
            pointsX[0] = (int) fromX;
            pointsY[0] = (int) fromY;
            //开始点的大圆
            canvas.drawCircle(fromX, fromY, DOT_OUTER_CIR_RADIUS, bigCirPaint);
            // 开始点的大圆中小一点的白色圆点
            canvas.drawCircle(fromX, fromY, DOT_INNER_CIR_RADIUS, smallCirPaint);
            len = data.length;
            for (i = 1; i < len; i++) {
                float x = (i + 1) * xSpacing;
                int value = data[i];
                float yy = (float) (yHeight
                        * (1 - value * 1.0 / maxNum) - offset);
                int y = (int) yy;
                canvas.drawLine(fromX, fromY, x, y, linePaint);
                fromX = x;
                // The next segment starts from the unrounded yy, while this segment ended at the
                // truncated y.
                fromY = yy;
                canvas.drawCircle(x, y, DOT_OUTER_CIR_RADIUS, bigCirPaint);
                canvas.drawCircle(x, y, DOT_INNER_CIR_RADIUS, smallCirPaint);
                pointsX[i] = (int) x;
                pointsY[i] = y;
            }
            // 初始化每个点的点击坐标范围
            initPoint(pointsX, pointsY);

            // The last point always gets an amount-only popup, which needs data to be non-empty.
            drawPopup(canvas, data[len - 1], drawDotLists.get(len - 1), popupColor, 1);

            if (selectedPoint != null) {
                // indexOf matches by coordinates, so the stored selectedPoint finds its index in
                // the rebuilt list as long as the layout has not moved.
                drawPopup(canvas, data[drawDotLists.indexOf(selectedPoint)], selectedPoint, popupColor, 0);
            }
        }
    }

    private void drawBac(Canvas canvas, int yHeight, int xSpacing) {
        int i, len;

        // The axis line sits six grid spacings plus topMargin down, whatever the length of
        // yTitles.
        float bottomLine = ySpacing * 6 + topMargin;
        len = yTitles.length;

        // Starting at 1 skips yTitles[0]. Every later label except the last gets a dashed line,
        // with its baseline topMargin above that line.
        for (i = 1; i < len; i++) {
            String title = yTitles[i];
            if (i < len - 1) {
                if (i == 1) {
                    path.moveTo(0, ySpacing * i);
                    path.lineTo(getWidth(), ySpacing * i);
                    canvas.drawText(title, 0, ySpacing * i - topMargin, yTitlePaint);
                } else {
                    path.moveTo(0, ySpacing * i + topMargin);
                    path.lineTo(getWidth(), ySpacing * i + topMargin);
                    canvas.drawText(title, 0, ySpacing * i, yTitlePaint);
                }
                canvas.drawPath(path, dashLinePaint);
            } else {
                canvas.drawText(title, 0, ySpacing * i, yTitlePaint);
            }
        }
        canvas.drawLine(0, bottomLine, getWidth(), bottomLine, xPaint);

        len = xTitles.length;
        for (i = 0; i < len; i++) {
            // With 7 or more titles only every sixth is drawn. Example: 30 titles draw indices 0,
            // 6, 12, 18 and 24.
            if (len < 7) {
                String title = xTitles[i];
                float x = (i + 1) * xSpacing;
                // The baseline is raised by the descent so descenders stay inside the view.
                float y = getHeight() - fontMetrics.descent;
                canvas.drawText(title, x, y, xtitlePaint);
            } else {
                if (i % 6 == 0) {
                    String title = xTitles[i];
                    float x = (i + 1) * xSpacing;
                    float y = getHeight() - fontMetrics.descent;
                    canvas.drawText(title, x, y, xtitlePaint);
                }
            }
        }
    }


    /**
     * Pairs the parallel x and y arrays into Points. Both arrays are filled in the same onDraw
     * loop, so their lengths match.
     */
    private void initPoint(int[] pointsX, int[] pointsY) {

        drawDotLists.clear();
        int len = pointsY.length;
        for (int i = 0; i < len; i++) {
            drawDotLists.add(new Point(pointsX[i], pointsY[i]));
        }
    }

    /**
     * 画上弹出框里面的文字和boundText
     *
     * @param money    显示的金额
     * @param point    顶点坐标
     * @param lastFlag 1,直接画出最后一个点上的提示文本框
     */
    private void drawPopup(Canvas canvas, int money, Point point, int color, int lastFlag) {

        // Formats with the default locale's grouping. For example, 12345 may become "12,345".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(0);
        String m = nf.format(money).toString().trim();


        // Only a one-character value such as "7" gets the wider padding; "-5" has two characters.
        boolean singularNum = String.valueOf(money).length() == 1 ? true : false;
        //向左和右偏移量
        int sidePadding = DensityUtil.dip2px(getContext(), singularNum ? 8 : 5);

        int x = point.x, y = point.y;

        Rect popupTextRect = new Rect();

        if (lastFlag == 0) {
            // The detail text joins the x label, the amount with 元 and the count with 笔, read from
            // xTitles and nums at the point's index.
            String s_y = xTitles[drawDotLists.indexOf(point)] + ": " + m + "元" + "  " + nums[drawDotLists.indexOf(point)] + "笔";
            popupTextPaint.getTextBounds(s_y, 0, s_y.length(), popupTextRect);

            int bgLineFirst = ySpacing;
            Rect r;
            // There are three placements. If a centered box would cross the left edge, it is
            // pinned at 0. If x + text width + padding exceeds the width, it is shifted left.
            // Otherwise it is centered on x. It always spans from topMargin to the first grid
            // line.
            if (x - popupTextRect.width() / 2 - sidePadding <= 0) {
                r = new Rect(0, topMargin, (int) (popupTextRect.width() + sum - sidePadding), bgLineFirst);
            } else if (popupTextRect.width() / 2 + x + sidePadding > getWidth() - popupTextRect.width() / 2) {
                r = new Rect((int) (x - popupTextRect.width() + sum - sidePadding), topMargin, (int) (popupTextRect.width() + x + sum - sidePadding), bgLineFirst);
            } else {
                r = new Rect(x - popupTextRect.width() / 2 - sidePadding, topMargin, popupTextRect.width() / 2 + x +
                        sidePadding, bgLineFirst);
            }
            NinePatchDrawable popup = (NinePatchDrawable) getResources().getDrawable(color);
            popup.setBounds(r);
            popup.draw(canvas);
            // The text reuses the same three tests so it lands in the chosen box.
            if (x - popupTextRect.width() / 2 - sidePadding <= 0) {
                canvas.drawText(s_y, x + sum - offset - sidePadding, ySpacing - topMargin - offset, popupTextPaint);
            } else if (popupTextRect.width() / 2 + x + sidePadding > getWidth() - popupTextRect.width() / 2) {
                canvas.drawText(s_y, x - popupTextRect.width() / 2 + sum, ySpacing - topMargin - offset, popupTextPaint);
            } else {
                canvas.drawText(s_y, x, ySpacing - topMargin - offset, popupTextPaint);
            }

            // The marker runs from the first grid line down to the last label's line plus the text
            // size, less topMargin.
            float bgLineLast = ySpacing * (yTitles.length - 1) + popupTextPaint.getTextSize() - topMargin;
            canvas.drawLine(x, bgLineFirst, x, bgLineLast, verticalLinePaint);
        } else {
            String s = m + "元".trim();
            popupTextPaint.getTextBounds(s, 0, s.length(), popupTextRect);
            // The box sits above and left of the point. Example: x 600, y 200, text width 80,
            // padding 15, text size 39 gives the rect (505, 116, 615, 185), with the text at (560,
            // 170).
            Rect r = new Rect(x - popupTextRect.width() - sidePadding, (int) (y - popupTextPaint.getTextSize() -
                    sidePadding * 3), x + sidePadding, y - sidePadding);
            NinePatchDrawable popup = (NinePatchDrawable) getResources().getDrawable(color);
            popup.setBounds(r);
            popup.draw(canvas);

            canvas.drawText(s, x - popupTextRect.width() / 2, y - sidePadding * 2, popupTextPaint);
        }
    }

    /**
     * X of the last hit-test. MOVE only re-tests after more than 10 px of horizontal travel from
     * it.
     */
    float evX = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            evX = event.getX();
            // A miss leaves selectedPoint as it was.
            pointToSelect = findPointAt((int) event.getX(), (int) event.getY());
            if (pointToSelect != null) {
                selectedPoint = pointToSelect;
                pointToSelect = null;
            }
            invalidate();

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Releasing clears the selection, so only the last-point popup remains after the
            // redraw.
            selectedPoint = null;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            float deX = event.getX() - evX;
            if (deX < 0) deX = -deX;
            // Example: with evX at 100, a move to 108 is ignored, while a move to 112 hit-tests
            // and sets evX to 112.
            if (deX > 10) {

                evX = event.getX();
                pointToSelect = findPointAt((int) event.getX(), (int) event.getY());
                if (pointToSelect != null) {
                    selectedPoint = pointToSelect;
                    pointToSelect = null;
                    invalidate();
                }
            }

        }

        // This is requested on every event so a scrolling parent does not take over the gesture.
        // Returning true keeps the later events coming here.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;

    }

    /**
     * 循环遍历每个点并进行区域划分
     *
     * @return 匹配的点
     */
    private Point findPointAt(final int x, final int y) {
        // Each point owns a vertical strip backgroundGridWidth wide that spans the full height, so
        // only x decides a hit, and the first point in data order wins. Example: with half-width
        // 18 and a point at x 176, touches from about 158 to 194 match it.
        if (!drawDotLists.isEmpty()) {
            int width = backgroundGridWidth / 2;
            Region r = new Region();
            for (int i = 0; i < drawDotLists.size(); i++) {
                Point point = drawDotLists.get(i);
                int pointX = point.x;
                r.set(pointX - width, 0, pointX + width, getHeight());
                if (r.contains(x, y)) {
                    return point;
                }

            }
            return null;
        }
        return null;
    }

    public void setyTitles(String[] yTitles) {
        this.yTitles = yTitles;
    }

    public void setxTitles(String[] xTitles) {
        this.xTitles = xTitles;
    }

    public void setMaxLengthStr(String maxLengthStr) {
        this.maxLengthStr = maxLengthStr;
    }

    public void setNums(int[] nums) {
        this.nums = nums;
    }

    /**
     * This is the value plotted at the top of the plot area. onDraw divides by it.
     */
    public void setMaxNum(float maxNum) {
        this.maxNum = maxNum;
    }
}
