package com.selvalor.vpdp;

/**
 * Callbacks for drag and swipe gestures on speed dial rows. Positions are adapter positions.
 */
public interface SpeedDialListItemTouchHelperAdapter
{
    /**
     * Moves the row at fromPosition to toPosition.
     */
    void onItemMove(int fromPosition, int toPosition);
    /**
     * Removes the row at position after it is swiped away.
     */
    void onItemDismiss(int position);
}
