/*
 * Implemented by an adapter to apply a row removal or move from a touch gesture, with adapter
 * positions as arguments.
 */
package com.selvalor.vpdp;

/**
 * Callbacks for a swipe-dismiss at one position and a drag between two positions.
 */
public interface SettingsAdvancedFeaturesItemTouchHelperAdapter {

    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);
}
