/*
 * Callbacks for dismissing a row and moving one between positions.
 */
package com.selvalor.vpdp;

public interface ForwardCallAudioItemTouchHelpAdapter
{
    void onItemDismiss(int position);
    void onItemMove(int fromPosition, int toPosition);
}
