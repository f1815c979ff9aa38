/*
 * Adapter callbacks for dismissing a swiped row or moving a dragged row.
 */
package com.selvalor.vpdp;

public interface SettingsSupportItemTouchHelperAdapter {

    public void onItemDismiss(int position);

    /**
     * Takes the destination position first, then the source.
     */
    public void onItemMove(int toPosition, int fromPosition);
}
