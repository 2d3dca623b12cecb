/*
 * Holds the settings for one image load: the ImageViews to update, a failure resource id, the
 * requested decode size, cache and GIF flags, and a result callback.
 */
package com.id10000.frame.bitmap.entity;

import android.widget.ImageView;

import java.util.LinkedList;
import java.util.List;

public class BitmapInfo {
    public BitmapCallBack callback;
    public boolean originalSD = false;// 是否加载原始图
    public boolean original = false;// 是否加载原始图
    public boolean memocache = false;// 是否加入到缓存队列中去
    public List<ImageView> imageviews;// 当前需要动作的图片
    public int failId = 0;// 失败的问号
    /**
     * A width and height of 0 mean no target size; BitmapMemoCache uses a size-suffixed cache key
     * only when both are non-zero.
     */
    public int width = 0;// 宽度
    public int height = 0;// 高度
    public boolean showgif = false; // 默认不显示gif图片

    public BitmapInfo() {
        imageviews = new LinkedList<ImageView>();
    }
}
