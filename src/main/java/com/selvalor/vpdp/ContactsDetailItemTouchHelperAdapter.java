/*
 * Lets a touch helper callback report a swipe dismiss or a drag move to an adapter without
 * depending on the adapter's class.
 */
package com.selvalor.vpdp;

/**
 * Contract for the contact detail adapter: dismiss and move events, given as adapter positions.
 */
public interface ContactsDetailItemTouchHelperAdapter {
    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);
}
