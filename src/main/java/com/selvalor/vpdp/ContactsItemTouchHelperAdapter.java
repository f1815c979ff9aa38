/*
 * Declares callbacks to dismiss the item at one position and to move an item between two
 * positions.
 */
package com.selvalor.vpdp;

public interface ContactsItemTouchHelperAdapter {
    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);
}
