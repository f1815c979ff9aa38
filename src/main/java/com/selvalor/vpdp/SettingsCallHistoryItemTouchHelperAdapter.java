package com.selvalor.vpdp;

/**
 * An interface to notify an item has been moved or dismissed
 */
public interface SettingsCallHistoryItemTouchHelperAdapter
{
    /**
     * Called when an item has been dismissed by a swipe.
     * @param position The position of the item dismissed.
     */
    void onItemDismiss(int position);

    /**
     * Called when an item has been moved, due to drag-and-drop.
     * @param fromPosition The start position of the moved item.
     * @param toPosition   The resolved position of the moved item.
     */
    void onItemMove(int fromPosition, int toPosition);
}
