/*
 * Two callbacks an adapter implements: an item moved between positions, or an item dismissed.
 */
package com.selvalor.vpdp;

public interface SettingsVerifiedItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
