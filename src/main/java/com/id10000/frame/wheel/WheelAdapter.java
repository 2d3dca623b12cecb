package com.id10000.frame.wheel;

/**
 * Wheel adapter.
 * <p>
 *         类说明：adapter，Wheel item要显示的文本数据
 */
public interface WheelAdapter {
    /**
     * 根据POSITION 得到数据
     * @param index the item index
     * @return string
     */
    String getItem(int index);

    /**
     * 获取数量
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 获取最大显示位数
     * @return the maximum length of text in this adapter (zero means unknown length)
     */
    int getMaximumLength();
}
