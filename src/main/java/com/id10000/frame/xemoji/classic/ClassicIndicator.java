/*
 * Shows a row of page dots for the emoji panel. setCount builds or trims one ImageView per page,
 * and setSelected swaps the highlighted bitmap and animates the chosen dot growing from a quarter
 * size. Only one dot is tracked as selected, and setCount clears that choice, so setSelected has
 * to run again after the count changes.
 */
package com.id10000.frame.xemoji.classic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.id10000.R;
import com.id10000.frame.xemoji.utils.XemojiIndicator;
import com.id10000.frame.xemoji.utils.XemojiUtils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 表情指示器
 */
public class ClassicIndicator extends XemojiIndicator {
    public static final int DEFAULT_MARGIN_DP = 4;
    public static final int DEFAULT_HEIGHT_DP = 4;

    private Bitmap bmpSelected;
    private Bitmap bmpNomal;

    private ImageView selectedIndicator;

    /**
     * Width and height of each dot in pixels, DEFAULT_HEIGHT_DP converted for the screen density.
     */
    public final int indicatorSize;

    private AnimatorSet selectInAnimatorSet;
    private AnimatorSet selectOutAnimatorSet;

    public ClassicIndicator(Context context) {
        this(context, null);
    }

    public ClassicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorSize = XemojiUtils.dpToPx(context, DEFAULT_HEIGHT_DP);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        selectedIndicator = null;
        // Both bitmaps are decoded once here and shared by every dot.
        bmpSelected = BitmapFactory.decodeResource(getResources(), R.drawable.page_bg_click);
        bmpNomal = BitmapFactory.decodeResource(getResources(), R.drawable.page_bg);
    }

    @Override
    public void setCount(int count) {
        while (getChildCount() < count) {
            ImageView iv = new ImageView(getContext());
            iv.setImageBitmap(bmpNomal);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            lp.setMargins(XemojiUtils.dpToPx(getContext(), DEFAULT_MARGIN_DP), 0, XemojiUtils.dpToPx(getContext(), DEFAULT_MARGIN_DP), 0);
            addView(iv, lp);
        }
        // Extra dots are removed from the front of the row.
        while (getChildCount() > count) {
            removeViewAt(0);
        }
        // After this reset, the next setSelected has no previous dot to restore.
        if (selectedIndicator != null) {
            selectedIndicator.setImageBitmap(bmpNomal);
            selectedIndicator = null;
        }
    }

    @Override
    public void setSelected(int position) {
        // The previous dot gets its normal bitmap back before the new one is chosen.
        if (selectedIndicator != null) {
            selectedIndicator.setImageBitmap(bmpNomal);

            ObjectAnimator animOutX = ObjectAnimator.ofFloat(selectedIndicator, "scaleX", 1.0f, 0.25f);
            ObjectAnimator animOutY = ObjectAnimator.ofFloat(selectedIndicator, "scaleY", 1.0f, 0.25f);
            if (selectOutAnimatorSet != null && selectOutAnimatorSet.isRunning()) {
                selectOutAnimatorSet.cancel();
                selectOutAnimatorSet = null;
            }
            selectOutAnimatorSet = new AnimatorSet();
            selectOutAnimatorSet.play(animOutX).with(animOutY);
            selectOutAnimatorSet.setDuration(100);
        }
        // getChildAt returns null for a position outside 0 to getChildCount() - 1, which makes the
        // next line throw, so position must lie within the count last given to setCount.
        selectedIndicator = (ImageView) getChildAt(position);
        selectedIndicator.setImageBitmap(bmpSelected);

        // Both axes scale from 0.25 to 1.0 over 100 ms, so the chosen dot grows from a quarter of
        // its size to full size.
        ObjectAnimator animIntX = ObjectAnimator.ofFloat(selectedIndicator, "scaleX", 0.25f, 1.0f);
        ObjectAnimator animOutY = ObjectAnimator.ofFloat(selectedIndicator, "scaleY", 0.25f, 1.0f);
        // A grow animation still running from a selection made less than 100 ms earlier is
        // cancelled before the new set replaces it.
        if (selectInAnimatorSet != null && selectInAnimatorSet.isRunning()) {
            selectInAnimatorSet.cancel();
            selectInAnimatorSet = null;
        }
        selectInAnimatorSet = new AnimatorSet();
        selectInAnimatorSet.play(animIntX).with(animOutY);
        selectInAnimatorSet.setDuration(100);
        selectInAnimatorSet.start();
    }
}
