/*
 * Contract for reacting to a row moved between positions or dismissed.
 */
package com.selvalor.vpdp;

public interface VoiceMailItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
