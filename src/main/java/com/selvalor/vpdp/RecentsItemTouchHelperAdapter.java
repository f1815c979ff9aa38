/*
 * Adapter hooks for moving an item between positions or dismissing one.
 */
package com.selvalor.vpdp;

public interface RecentsItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
