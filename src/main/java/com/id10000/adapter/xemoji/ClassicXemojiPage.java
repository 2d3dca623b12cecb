/*
 * Builds one page of the classic emoji set as a grid whose last cell always holds a delete key.
 * getCRWH reports 7 columns, 3 rows and 35 dp square cells. showData then walks the inherited
 * containers in order and fills each with the next entity from xemojiSet.xemojis, the delete
 * entry, or nothing. Every filled cell carries the set and entity as view tags, and one shared
 * click and long-click listener pair reads them back to notify the page listener. EmojiAdapter
 * counts pages for this set using the same row * column - 1 items per page.
 */
package com.id10000.adapter.xemoji;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.id10000.R;
import com.id10000.db.entity.XemojiEntity;
import com.id10000.db.entity.XemojiSetEntity;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.xemoji.utils.XemojiPage;
import com.id10000.frame.xemoji.utils.XemojiUtils;

public class ClassicXemojiPage extends XemojiPage {

    /**
     * The grid constants are public so EmojiAdapter can compute the page count from the same size.
     */
    public static final int COLUMN = 7;
    public static final int ROW = 3;
    public static final int XEMOJI_WIDTH = 35;
    public static final int XEMOJI_HEIGHT = 35;

    public ClassicXemojiPage(Context context, XemojiSetEntity xemojiSet, int pageIndex) {
        super(context, xemojiSet, pageIndex);
    }

    @Override
    protected int[] getCRWH() {
        return new int[]{
                COLUMN,
                ROW,
                XemojiUtils.dpToPx(getContext(), XEMOJI_WIDTH),
                XemojiUtils.dpToPx(getContext(), XEMOJI_HEIGHT)};
    }

    @Override
    protected int[] getPaddings() {
        // Only the second and fourth entries are non-zero, each 15 dp converted to pixels.
        return new int[]{
                0,
                XemojiUtils.dpToPx(getContext(), 15),
                0,
                XemojiUtils.dpToPx(getContext(), 15)};
    }

    @Override
    protected int[] getRowPaddings() {
        return null;
    }

    @Override
    protected int[] getContainerPaddings() {
        return null;
    }

    /**
     * Builds a fresh delete entry on each call, with id ID_XEMOJIDEL and the set name "经典", so it
     * reports the same set as the classic cells.
     */
    private XemojiEntity getDelEntity() {
        XemojiEntity delXemoji = new XemojiEntity();
        delXemoji.setId(ID_XEMOJIDEL);
        delXemoji.setContent("删除");
        delXemoji.setCount(0);
        delXemoji.setSetname("经典");
        delXemoji.setUid(StringUtils.getUid());
        delXemoji.setUri("drawable://face_back.png");
        return delXemoji;
    }

    @Override
    public void showData() {
        // A single listener serves all cells by reading the set and entity back from the tags set
        // below, so it needs no per-cell state.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onXemojiClick(
                            (XemojiSetEntity) (v.getTag(R.id.key_xemojiset)),
                            (XemojiEntity) v.getTag(R.id.key_xemoji));
                }
            }
        };

        View.OnLongClickListener longClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onXemojiLongClick(
                            (XemojiSetEntity) (v.getTag(R.id.key_xemojiset)),
                            (XemojiEntity) v.getTag(R.id.key_xemoji));
                }
                // Returning true consumes the long press, so a click is not also delivered.
                return true;
            }
        };

        LinearLayout llXemoji;

        ImageView ivXemoji;
        LinearLayout.LayoutParams xemojiLp;

        // Each page holds row * column - 1 set items. With a 3 x 7 grid that is 20, so page 2
        // covers indexes 40 to 59, and end clips this range to the set size.
        int start = pageIndex * (row * column - 1);
        int end = Math.min((pageIndex + 1) * (row * column - 1), xemojiSet.xemojis.size());

        for (int i = 0; i < row * column; i++) {

            llXemoji = getContainer(i);

            // Because end - start is at most row * column - 1, this branch never reaches the last
            // cell, which is left to the delete branch.
            if (start + i < end) {

                ivXemoji = new ImageView(getContext());
                xemojiLp = new LinearLayout.LayoutParams(xemojiWidth, xemojiHeight);

                XemojiUtils.displayXemoji(ivXemoji, i, xemojiSet.xemojis.get(start + i));

                llXemoji.setTag(R.id.key_xemojiset, xemojiSet);
                llXemoji.setTag(R.id.key_xemoji, xemojiSet.xemojis.get(start + i));
                llXemoji.setBackgroundResource(R.drawable.iv_face);
                llXemoji.setOnClickListener(click);
                llXemoji.setOnLongClickListener(longClick);

                llXemoji.addView(ivXemoji, xemojiLp);

            } else if (i == row * column - 1) {
                ivXemoji = new ImageView(getContext());
                xemojiLp = new LinearLayout.LayoutParams(xemojiWidth, xemojiHeight);

                XemojiUtils.displayXemoji(ivXemoji, i, getDelEntity());

                llXemoji.setTag(R.id.key_xemojiset, xemojiSet);
                llXemoji.setTag(R.id.key_xemoji, getDelEntity());
                llXemoji.setBackgroundResource(R.drawable.iv_face);
                llXemoji.setOnClickListener(click);
                llXemoji.setOnLongClickListener(longClick);

                llXemoji.addView(ivXemoji, xemojiLp);
            } else {
                // Empty cells lose their children, background and listeners, so a reused container
                // shows nothing and fires no callbacks.
                llXemoji.removeAllViews();
                llXemoji.setBackgroundResource(0);
                llXemoji.setOnClickListener(null);
                llXemoji.setOnLongClickListener(null);
            }
        }
    }
}
