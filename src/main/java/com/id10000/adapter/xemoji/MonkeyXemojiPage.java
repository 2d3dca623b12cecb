/*
 * Builds one page of an emoji set whose cells show a picture with a caption. getCRWH reports 4
 * columns and 2 rows. For each container that has an item, showData inflates item_monkeyxemoji
 * into it, sizes the image to the cell size and shows the entity's content as the caption. It also
 * stores the set and entity as view tags, which one shared click and long-click listener pair
 * forwards to the page listener. Pages hold row * column items with no reserved cells, which
 * matches EmojiAdapter's page count for the "万有候" set.
 */
package com.id10000.adapter.xemoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.db.entity.XemojiEntity;
import com.id10000.db.entity.XemojiSetEntity;
import com.id10000.frame.xemoji.utils.XemojiPage;
import com.id10000.frame.xemoji.utils.XemojiUtils;

public class MonkeyXemojiPage extends XemojiPage {

    public static final int COLUMN = 4;
    public static final int ROW = 2;

    public MonkeyXemojiPage(Context context, XemojiSetEntity xemojiSet, int pageIndex) {
        super(context, xemojiSet, pageIndex);
    }

    @Override
    protected int[] getCRWH() {
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int margin = XemojiUtils.dpToPx(getContext(), 32);
        // Images are square, one quarter of the screen width less a 32 dp margin. On a 1080 px
        // screen where 32 dp is 96 px, that is 270 - 96 = 174 px.
        return new int[]{
                COLUMN,
                ROW,
                width / 4 - margin,
                width / 4 - margin};
    }

    @Override
    protected int[] getPaddings() {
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
                // Consuming the long press keeps a click from following it.
                return true;
            }
        };

        LinearLayout llItem;

        // Every cell holds an item, so with 8 cells page 1 covers indexes 8 to 15, and end clips
        // the last page to the set size.
        int start = pageIndex * row * column;
        int end = Math.min((pageIndex + 1) * row * column, xemojiSet.xemojis.size());


        for (int i = 0; i < row * column; i++) {

            LinearLayout llXemoji = getContainer(i);

            if (start + i < end) {

                // With a non-null root, inflate attaches the layout to llXemoji and returns
                // llXemoji itself, so the lookups below search the container.
                llItem = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_monkeyxemoji, llXemoji);
                ImageView ivXemoji = (ImageView) llItem.findViewById(R.id.iv_xemoji);
                LinearLayout.LayoutParams ivXemojiLP = (LinearLayout.LayoutParams) ivXemoji.getLayoutParams();
                // The inflated layout's image size is overwritten in place with the page's cell
                // size.
                ivXemojiLP.width = xemojiWidth;
                ivXemojiLP.height = xemojiHeight;
                TextView tvXemoji = (TextView) llItem.findViewById(R.id.tv_xemoji);

                XemojiUtils.displayXemoji(ivXemoji, i, xemojiSet.xemojis.get(start + i));
                // The caption is the entity's content string.
                tvXemoji.setText(xemojiSet.xemojis.get(start + i).getContent());

                llXemoji.setTag(R.id.key_xemojiset, xemojiSet);
                llXemoji.setTag(R.id.key_xemoji, xemojiSet.xemojis.get(start + i));
                llXemoji.setBackgroundResource(R.drawable.iv_face);
                llXemoji.setOnClickListener(click);
                llXemoji.setOnLongClickListener(longClick);

            } else {
                // Empty cells lose children, background and listeners, so a reused container shows
                // nothing and fires no callbacks.
                llXemoji.removeAllViews();
                llXemoji.setBackgroundResource(0);
                llXemoji.setOnClickListener(null);
                llXemoji.setOnLongClickListener(null);
            }
        }
    }
}
