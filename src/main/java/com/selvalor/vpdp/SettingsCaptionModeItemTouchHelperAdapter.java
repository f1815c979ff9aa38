/*
 * Callbacks for moving a row between positions and dismissing one.
 */
package com.selvalor.vpdp;

public interface SettingsCaptionModeItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
