/*
 * Declares callbacks for dismissing a row at a position and moving a row between two positions.
 */
package com.selvalor.vpdp;

public interface ContactsTranscriptItemTouchHelperAdapter{
    void onItemDismiss(int position);
    void onItemMove(int fromPosition, int toPosition);
}
