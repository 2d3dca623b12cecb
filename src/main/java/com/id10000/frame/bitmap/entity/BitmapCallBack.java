package com.id10000.frame.bitmap.entity;

/**
 * Load callbacks for one image; each call carries the url that was requested.
 */
public interface BitmapCallBack {

    /**
     * 图片加载失败
     */
    public void onFail(String url);

    /**
     * 图片加载成功
     *
     * @param url
     */
    public void onSuccess(String url);

    /**
     * 图片加载进度
     *
     * @param total   The size of the download, expressed in bytes.
     * @param current The current progress, expressed in bytes.
     */
    public void onProgress(String url, long total, long current);
}
