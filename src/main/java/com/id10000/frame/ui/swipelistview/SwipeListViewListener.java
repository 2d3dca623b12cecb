package com.id10000.frame.ui.swipelistview;

/**
 * Listener class for get notifications from SwipeListView
 */
@SuppressWarnings("WeakerAccess")
public interface SwipeListViewListener {

    /**
     * Called when open animation finishes
     *
     * @param position Position of opened item in list adapter
     */
    void onOpened(int position, boolean toRight);

    /**
     * Called when close animation finishes
     *
     * @param position Position of closed item in list adapter
     */
    void onClosed(int position, boolean fromRight);

    /**
     * Called when swipe is in motion
     *
     * @param position Position of opened item in list adapter
     * @param x        Current position X
     */
    void onMove(int position, float x);

    /**
     * Called when open animation starts
     *
     * @param position Position of opening item in list adapter
     * @param action   Current action
     * @param right    swiping to the right
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * Called when close animation starts
     *
     * @param position Position of closing item in list adapter
     * @param right    swiping to the right
     */
    void onStartClose(int position, boolean right);

    /**
     * Called when user clicks on back
     *
     * @param position position of clicked item
     */
    void onClickBackView(int position);

    /**
     * Called when user clicks on front
     *
     * @param position position of clicked item
     */
    void onClickFrontView(int position);

    /**
     * Called when list changed (ListView.notifyDataSetChanged or set list adapter)
     */
    void onListChanged();

    /**
     * Called when user picked some swipe mode
     *
     * @param position    Position in list
     * @return swipe mode, {@see SwipeListView#SWIPE_MODE_*}
     */
    @SuppressWarnings("EmptyMethod")
    int onChangeSwipeMode(int position);

    /**
     * Called when user dismisses items
     *
     * @param reverseSortedPositions Dismissed positions
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when the first item of the list is reached
     *
     */
    void onFirstListItem();

    /**
     * Called when the last item of the list is reached
     *
     */
    void onLastListItem();

    /**
     * Called when ChoiceMode set to MODE_MULTIPLE, MODE_MULTIPLE_MODAL, MODE_SINGLE or MODE_MULTIPLE
     * or when you operate choice directly.
     *
     * @param position Position in list
     * @param selected If item is selected or not
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * Called when user choice an item with choiceMode = CHOICEMODE_NONE
     */
    void onChoiceStarted();

    /**
     * Called when user finish choice an item with choiceMode = CHOICEMODE_NONE
     * or press backButton.
     */
    void onChoiceEnded();
}
