/*
 * Callbacks for reporting that a row was moved or dismissed.
 */
package com.selvalor.vpdp;

public interface BlockListItemTouchHelperAdapter
{
    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
