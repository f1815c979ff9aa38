package com.selvalor.vpdp;

/**
 * Receives item moves and dismissals by list position. The implementer updates its own data to
 * match.
 */
public interface BlockListEditItemTouchHelperAdapter {

    /**
     * Called when an item has been moved.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition   The new position of the moved item.
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * Called when an item has been dismissed.
     *
     * @param position The position of the item dismissed.
     */
    void onItemDismiss(int position);
}
