package com.id10000.frame.afinal.core;

import java.util.Collection;

/**
 * Queue contract declared in this package instead of java.util; it extends Collection, so size,
 * iteration and bulk removal come from there.
 */
public interface Queue<E> extends Collection<E> {

    /*** 向队列中添加元素
     *
     * @param object
     * @return
     */
    @Override
    boolean add(E object);

    /**
     * 得到但不移除该队列的头元素
     *
     * @return
     */
    E element();

    /********
     * 尽可能快的插入该对象，不同于add()，该方法满足队列规范会立即返回
     *
     * @param object
     * @return
     */
    boolean offer(E object);

    /******
     * 得到但不移除该队列的头结点，如果为空返回null
     *
     * @return
     */
    E peek();

    /*****
     * 移除并且返回该队列的头结点
     *
     * @return
     */
    E poll();

    /*****
     * 移除并且返回该队列的头结点,若为null时候，抛出一个NoSuchElementException异常
     *
     * @return
     */
    E remove();
}
