/*
 * BlockListSwipeController calls onRightClicked from onSwiped, only with a position that is not
 * negative, and after it has stopped painting that row's button.
 */
package com.selvalor.vpdp;

/**
 * Override these methods to handle the actions of BlockListSwipeController.
 * Positions are binding adapter positions. Every default does nothing.
 */
public abstract class BlockListSwipeControllerActions {

    /**
     * The row at position was swiped to the start edge, which uncovers its delete button.
     */
    public void onRightClicked(int position) {
    }

    public void onRightClicked2(int position) {
    }

}
