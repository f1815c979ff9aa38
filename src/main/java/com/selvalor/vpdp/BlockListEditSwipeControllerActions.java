/*
 * Abstract only so that it must be subclassed. BlockListEditSwipeController calls onRightClicked
 * from onSwiped, and only with a position that is not negative.
 */
package com.selvalor.vpdp;

/**
 * Override these methods to handle the actions of BlockListEditSwipeController.
 * Positions are binding adapter positions. Every default does nothing.
 */
public abstract class BlockListEditSwipeControllerActions {

    /**
     * The row at position was swiped away.
     */
    public void onRightClicked(int position) {
    }

    public void onRightClicked2(int position) {
    }

}
