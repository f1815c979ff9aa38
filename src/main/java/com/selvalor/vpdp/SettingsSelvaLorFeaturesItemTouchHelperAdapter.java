/*
 * Callback contract for dismissing a list row or moving it between positions.
 */
package com.selvalor.vpdp;

public interface SettingsSelvaLorFeaturesItemTouchHelperAdapter {
    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);
}
