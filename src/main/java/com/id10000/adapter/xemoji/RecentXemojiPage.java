/*
 * Lays out one page of an emoji grid from a set. The page is a fixed grid of 4 columns and 3 rows
 * of 35dp cells with 15dp of padding in two places, which it hands to the base page through
 * getCRWH and getPaddings. showData works out which slice of the set belongs to this page and
 * fills one cell per item. It clears any cells left over and sends clicks and long clicks to the
 * page's listener. The set and the item travel with each cell as view tags.
 */
package com.id10000.adapter.xemoji;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.id10000.R;
import com.id10000.db.entity.XemojiEntity;
import com.id10000.db.entity.XemojiSetEntity;
import com.id10000.frame.xemoji.utils.XemojiPage;
import com.id10000.frame.xemoji.utils.XemojiUtils;

public class RecentXemojiPage extends XemojiPage
{
    public static final int XEMOJI_WIDTH = 35;//xemoji宽度
    public static final int XEMOJI_HEIGHT = 35;//xemoji高度
    public static final int COLUMN = 4;//列数
    public static final int ROW = 3;//行数

    public RecentXemojiPage(Context context, XemojiSetEntity xemojiSet, int pageIndex)
    {
        super(context, xemojiSet, pageIndex);
    }

    @Override
    protected int[] getCRWH()
    {
        // The values are positional: columns, rows, then cell width and cell height, each
        // converted with XemojiUtils.dpToPx from the 35 above.
        return new int[]{
                COLUMN, ROW, XemojiUtils.dpToPx(getContext(), XEMOJI_WIDTH), XemojiUtils.dpToPx(getContext(), XEMOJI_HEIGHT)
        };
    }

    @Override
    protected int[] getPaddings()
    {
        // Only the second and fourth entries are non-zero, each 15 before conversion.
        return new int[]{
                0, XemojiUtils.dpToPx(getContext(), 15), 0, XemojiUtils.dpToPx(getContext(), 15)
        };
    }

    @Override
    protected int[] getRowPaddings()
    {
        return null;
    }

    @Override
    protected int[] getContainerPaddings()
    {
        return null;
    }

    @Override
    public void showData()
    {
        // One listener is shared by every cell. It reads the set and the item back from the tags
        // set in the loop below, so it needs no index of its own.
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onXemojiClick((XemojiSetEntity) v.getTag(R.id.key_xemojiset), (XemojiEntity) v.getTag(R.id.key_xemoji));
                }
            }
        };
        View.OnLongClickListener longClick = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v)
            {
                if (listener != null)
                {
                    listener.onXemojiLongClick((XemojiSetEntity) v.getTag(R.id.key_xemojiset), (XemojiEntity) v.getTag(R.id.key_xemoji));
                }
                // Returning true consumes the long press, so the ordinary click does not also fire
                // after it.
                return true;
            }
        };
        // This uses the base page's row and column fields, not the constants. Example: with
        // pageIndex 2 and a 3 by 4 grid, start is 24; with 30 items, end is min(36, 30) = 30, so
        // cells 0 to 5 are filled and cells 6 to 11 are cleared.
        int start = pageIndex * row * column;
        int end = Math.min((pageIndex + 1) * row * column, xemojiSet.xemojis.size());
        for (int i = 0; i < column * row; i++)
        {
            LinearLayout container = getContainer(i);
            if (start + i < end)
            {
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams xemojiLp = new LinearLayout.LayoutParams(xemojiWidth, xemojiHeight);
                XemojiUtils.displayXemoji(imageView, i, xemojiSet.xemojis.get(start + i));
                container.setTag(R.id.key_xemojiset, xemojiSet);
                container.setTag(R.id.key_xemoji, xemojiSet.xemojis.get(start + i));
                container.setBackgroundResource(R.drawable.iv_face);
                container.setOnClickListener(click);
                container.setOnLongClickListener(longClick);
                container.addView(imageView, xemojiLp);
            }
            else
            {
                // Cells past the end of the set are reset, so a container reused from an earlier
                // fill shows no stale image or background and ignores taps.
                container.removeAllViews();
                container.setBackgroundResource(0);
                container.setOnClickListener(null);
                container.setOnLongClickListener(null);
            }
        }
    }
}
