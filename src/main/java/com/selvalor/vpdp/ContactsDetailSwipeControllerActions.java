/*
 * Receives button taps from ContactsDetailSwipeController; each method is an empty default, so
 * subclasses override only the ones they need.
 */
package com.selvalor.vpdp;

public abstract class ContactsDetailSwipeControllerActions {
    public void onLeftClicked(int position) {}
    public void onRightClicked(int position) {}
    public void onLeftClicked2(int position) {}
    public void onRightClicked2(int position) {}
}
