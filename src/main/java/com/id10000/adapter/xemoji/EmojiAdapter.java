/*
 * Supplies the emoji panel with four fixed sets and builds the page view for each one. The set at
 * each position comes from XemojiUtils. Both the page count and the page class are chosen by
 * comparing the set's name to four literal names, so these literals must match the names the sets
 * carry. Page counts mirror the layout each page class uses. getXemojiPage reuses a cached page
 * for the same set instance, then attaches the listener.
 */
package com.id10000.adapter.xemoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.id10000.R;
import com.id10000.db.entity.XemojiSetEntity;
import com.id10000.frame.xemoji.utils.XemojiFrameAdapter;
import com.id10000.frame.xemoji.utils.XemojiPage;
import com.id10000.frame.xemoji.utils.XemojiUtils;

public class EmojiAdapter extends XemojiFrameAdapter {

    private Context context;
    private XemojiPage.XemojiListener listener;

    public EmojiAdapter(Context context, XemojiPage.XemojiListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getXemojiSetCount() {
        // Must stay in step with the four branches in getXemojiSet.
        return 4;
    }

    @Override
    public XemojiSetEntity getXemojiSet(int position) {
        // Positions 0 to 3 map to the sets from getRecentSet, getClassicSet, getMonkeySet and
        // getFavoriteSet, and any other position yields null.
        return position == 0
                ? XemojiUtils.getRecentSet()
                : position == 1
                ? XemojiUtils.getClassicSet()
                : position == 2
                ? XemojiUtils.getMonkeySet()
                : position == 3
                ? XemojiUtils.getFavoriteSet()
                : null;
    }

    @Override
    public int getXemojiPageCount(XemojiSetEntity xemojiSet) {
        // The "最近" set is one page. "经典" pages hold one item fewer than the grid because of the
        // delete key, so 45 items over 20 per page gives ceil(2.25) = 3. "收藏" counts one extra
        // slot for the add key, so 7 items give ceil(8 / 8) = 1 and 8 items give 2. Unmatched
        // names return -1. The float cast keeps the division from truncating before ceil.
        return xemojiSet.getSetname().equals("最近")
                ? 1
                : xemojiSet.getSetname().equals("经典")
                ? (int) Math.ceil(xemojiSet.xemojis.size() / (float)(ClassicXemojiPage.ROW * ClassicXemojiPage.COLUMN - 1))
                : xemojiSet.getSetname().equals("万有候")
                ? (int) Math.ceil(xemojiSet.xemojis.size() / (float)(MonkeyXemojiPage.ROW * MonkeyXemojiPage.COLUMN))
                : xemojiSet.getSetname().equals("收藏")
                ? (int) Math.ceil((xemojiSet.xemojis.size() + 1) / (float)(FavoriteXemojiPage.ROW * FavoriteXemojiPage.COLUMN))
                : -1;
    }

    @Override
    public int getXemojiSetToolWidth(XemojiSetEntity xemojiSet) {
        // Each tool button gets a quarter of the screen width, e.g. 270 px on a 1080 px screen, so
        // four buttons fill the row.
        return context.getResources().getDisplayMetrics().widthPixels / 4;
    }

    @Override
    public View getXemojiSetToolView(XemojiSetEntity xemojiSet) {
        LinearLayout toolView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_toolbtn,null);
        ImageView ivIcon = (ImageView)toolView.findViewById(R.id.iv_icon);
        // The icon is the drawable id that XemojiUtils.getDrawableId resolves from the set's uri.
        ivIcon.setImageResource(XemojiUtils.getDrawableId(context, xemojiSet.getUri()));
        return toolView;
    }

    @Override
    public XemojiPage getXemojiPage(XemojiSetEntity xemojiSet, int pageIndex, XemojiPage cache) {
        if (xemojiSet.getSetname().equals("最近")) {
            // This is an identity comparison: a cached page is reused only when it was built for
            // this very set object.
            if (cache == null || cache.xemojiSet != xemojiSet) {
                cache = new RecentXemojiPage(context, xemojiSet, pageIndex);
            }
        } else if (xemojiSet.getSetname().equals("经典")) {
            if (cache == null || cache.xemojiSet != xemojiSet) {
                cache = new ClassicXemojiPage(context, xemojiSet, pageIndex);
            }
        } else if (xemojiSet.getSetname().equals("万有候")) {
            if (cache == null || cache.xemojiSet != xemojiSet) {
                cache = new MonkeyXemojiPage(context, xemojiSet, pageIndex);
            }
        } else if (xemojiSet.getSetname().equals("收藏")) {
            // the favorite page is always rebuilt, never taken from the cache
            cache = new FavoriteXemojiPage(context, xemojiSet, pageIndex);
        }
        // The listener is set on reused and newly built pages alike, so every returned page
        // reports to this adapter's listener.
        cache.setXemojiListener(listener);
        return cache;
    }

}
