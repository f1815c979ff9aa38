/*
 * Callbacks for moving a row or dismissing one.
 */
package com.selvalor.vpdp;

public interface SettingsDialerSettingsItemTouchHelperAdapter {

  void onItemMove(int fromPosition, int toPosition);

  void onItemDismiss(int position);
}
