/*
 * Callbacks for dismissing an item and moving an item between adapter positions.
 */
package com.selvalor.vpdp;

public interface VoiceMailEditItemTouchHelperAdapter {
    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);
}
