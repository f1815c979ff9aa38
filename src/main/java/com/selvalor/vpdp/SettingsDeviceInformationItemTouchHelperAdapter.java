/*
 * Receives drag-move and swipe-dismiss events for list items by position.
 */
package com.selvalor.vpdp;

public interface SettingsDeviceInformationItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
