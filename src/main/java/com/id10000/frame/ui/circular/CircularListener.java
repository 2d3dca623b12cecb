package com.id10000.frame.ui.circular;

/**
 * 描述：可以继续添加圆圈的回调
 */
public interface CircularListener {
    /**
     * 下拉到能添加内容时候触发
     */
    void complete();

    /**
     * 下拉中返回的状态
     */
    void init();
}
