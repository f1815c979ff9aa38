/*
 * Callbacks reporting that a list item was removed or moved between positions.
 */
package com.selvalor.vpdp;

public interface SpeedDialListEditModeItemTouchHelperAdapter {

    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);

}
