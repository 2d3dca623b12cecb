/*
 * Builds one page of the favorites set as a grid in which cell 0 of the first page is an add key.
 * getCRWH sizes each cell from the screen width. showData maps set indexes to cells with an offset
 * that accounts for the add key. Every filled cell stores the set and entity as view tags, which a
 * single click and long-click listener pair passes to the page listener. EmojiAdapter counts pages
 * for this set with the same one-extra-slot rule. getAddXemoji is public and static, so it is
 * callable without a page.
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

public class FavoriteXemojiPage extends XemojiPage {

    /**
     * 4 x 2 gives 8 cells per page, and EmojiAdapter reads these constants to count pages.
     */
    public static final int COLUMN = 4;
    public static final int ROW = 2;

    public FavoriteXemojiPage(Context context, XemojiSetEntity xemojiSet, int pageIndex) {
        super(context, xemojiSet, pageIndex);
    }

    @Override
    protected int[] getCRWH() {
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int margin = XemojiUtils.dpToPx(getContext(), 12);
        // Cells are square, one quarter of the screen width less a 12 dp margin. On a 1080 px
        // screen where 12 dp is 36 px, each side is 270 - 36 = 234 px.
        return new int[]{
                COLUMN,
                ROW,
                width / 4 - margin,
                width / 4 - margin};
    }

    @Override
    protected int[] getPaddings() {
        // Only the second and fourth entries are non-zero, each 10 dp converted to pixels.
        return new int[]{
                0,
                XemojiUtils.dpToPx(getContext(), 10),
                0,
                XemojiUtils.dpToPx(getContext(), 10)};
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
     * Returns a new add entry on each call, with id ID_XEMOJIADD and set name "收藏". The click
     * listener receives it like any other entity.
     */
    public static XemojiEntity getAddXemoji() {
        XemojiEntity addXemoji = new XemojiEntity();
        addXemoji.setId(ID_XEMOJIADD);
        addXemoji.setContent("添加");
        addXemoji.setCount(0);
        addXemoji.setSetname("收藏");
        addXemoji.setUid(StringUtils.getUid());
        addXemoji.setUri("drawable://favorite_add.png");
        return addXemoji;
    }

    @Override
    public void showData() {
        // One listener serves every cell by reading the set and entity from the tags set below.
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
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        };

        LinearLayout llXemoji;
        ImageView ivXemoji;
        LinearLayout.LayoutParams xemojiLp;

        int start;
        int end;

        // Page 0 gives one cell to the add key, so it holds row * column - 1 items, and later
        // pages are full but shifted by that cell. With 8 cells, page 0 covers items 0 to 6, page
        // 1 covers 7 to 14, and page 2 covers 15 to 22, each clipped by end to the set size.
        if (pageIndex == 0) {
            start = 0;
            end = Math.min(row * column - 1, xemojiSet.xemojis.size());
        } else {
            start = (pageIndex - 1) * row * column + row * column - 1;
            end = Math.min(pageIndex * row * column + row * column - 1, xemojiSet.xemojis.size());
        }

        if (pageIndex == 0) {
            // The add key occupies cell 0 of the first page even when the set is empty.
            LinearLayout llAdd = getContainer(0);
            ImageView ivAdd = new ImageView(getContext());
            LinearLayout.LayoutParams lpAdd = new LinearLayout.LayoutParams(xemojiWidth, xemojiHeight);

            XemojiUtils.displayXemoji(ivAdd, 0, getAddXemoji());

            llAdd.setTag(R.id.key_xemojiset, xemojiSet);
            llAdd.setTag(R.id.key_xemoji, getAddXemoji());
            llAdd.setBackgroundResource(R.drawable.iv_face);
            llAdd.setOnClickListener(click);
            llAdd.setOnLongClickListener(longClick);

            llAdd.addView(ivAdd, lpAdd);

            for (int i = 1; i < row * column; i++) {

                llXemoji = getContainer(i);

                // Cell i shows item start + i - 1 because cell 0 is taken by the add key, so cell
                // 1 shows item 0.
                if (start + i - 1 < end) {

                    ivXemoji = new ImageView(getContext());
                    xemojiLp = new LinearLayout.LayoutParams(xemojiWidth, xemojiHeight);

                    XemojiUtils.displayXemoji(ivXemoji, i, xemojiSet.xemojis.get(start + i - 1));

                    llXemoji.setTag(R.id.key_xemojiset, xemojiSet);
                    llXemoji.setTag(R.id.key_xemoji, xemojiSet.xemojis.get(start + i - 1));
                    llXemoji.setBackgroundResource(R.drawable.iv_face);
                    llXemoji.setOnClickListener(click);
                    llXemoji.setOnLongClickListener(longClick);

                    llXemoji.addView(ivXemoji, xemojiLp);

                } else {
                    // Unused cells lose their children, background and listeners, so a reused
                    // container shows nothing and fires no callbacks.
                    llXemoji.removeAllViews();
                    llXemoji.setBackgroundResource(0);
                    llXemoji.setOnClickListener(null);
                    llXemoji.setOnLongClickListener(null);
                }
            }
        } else {
            // Pages after the first map cell i directly to item start + i, with no reserved cell.
            for (int i = 0; i < row * column; i++) {

                llXemoji = getContainer(i);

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

                } else {
                    llXemoji.removeAllViews();
                    llXemoji.setBackgroundResource(0);
                    llXemoji.setOnClickListener(null);
                    llXemoji.setOnLongClickListener(null);
                }
            }
        }
    }
}
