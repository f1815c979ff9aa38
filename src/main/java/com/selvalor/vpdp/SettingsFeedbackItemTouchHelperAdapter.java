/*
 * Callbacks for dismissing a list item or moving it between positions.
 */
package com.selvalor.vpdp;

public interface SettingsFeedbackItemTouchHelperAdapter {

    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);
}
