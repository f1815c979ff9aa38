/*
 * Callbacks telling a list row it was picked up or released.
 */
package com.selvalor.vpdp;

public interface SpeedDialListEditModeItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
