/*
 * Callbacks that report an item moved from one list position to another, or dismissed at one
 * position.
 */
package com.selvalor.vpdp;

public interface RecentsEditItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
