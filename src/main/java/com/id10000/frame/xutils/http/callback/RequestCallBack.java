package com.id10000.frame.xutils.http.callback;

import com.id10000.frame.xutils.exception.HttpException;
import com.id10000.frame.xutils.http.ResponseInfo;

/**
 * 请求回调，全部在主线程调用
 */
public abstract class RequestCallBack<T> {

    private Object userTag;

    public RequestCallBack() {
    }

    public RequestCallBack(Object userTag) {
        this.userTag = userTag;
    }

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    /**
     * 上传或下载进度
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /**
     * 带速度(字节/秒)的进度，通道上传时由 LiblksjniCallBack 调用
     */
    public void onLoading(long total, long current, long speed, boolean isUploading) {
        onLoading(total, current, isUploading);
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
