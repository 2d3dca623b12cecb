package com.id10000.frame.ui.swipeitem.interfaces;

import com.id10000.frame.ui.swipeitem.SwipeLayout;

import java.util.List;

/**
 * Tracks open swipe items two ways: by adapter position (openItem, closeItem, isOpen,
 * getOpenItems) and by shown SwipeLayout views (closeAllExcept, removeShownLayouts,
 * getOpenLayouts).
 */
public interface SwipeItemMangerInterface {
    /**
     * open item by its position
     *
     * @param position open item position
     */
    public void openItem(int position);

    /**
     * close item by its position
     *
     * @param position close item position
     */
    public void closeItem(int position);

    /**
     * close all items except the one given.
     *
     * @param exclude layout that stays open
     */
    public void closeAllExcept(SwipeLayout exclude);

    /**
     * close all items
     */
    public void closeAllItems();

    /**
     * remove the layout from the shown layouts
     *
     * @param swipeLayout layout to remove
     */
    public void removeShownLayouts(SwipeLayout swipeLayout);

    /**
     * @return the layouts that are currently open.
     */
    public List<SwipeLayout> getOpenLayouts();

    /**
     * @return a list of item positions that are in status "Open".
     */
    public List<Integer> getOpenItems();

    /**
     * @param position  check item position
     * @return whether the item is open
     */
    public boolean isOpen(int position);

    /**
     * set Item Mode
     *
     * @param mode set the item open mode
     * @see Attributes.Mode
     */
    public void setMode(Attributes.Mode mode);

    /**
     * Counterpart of setMode.
     */
    public Attributes.Mode getMode();
}
