package com.selvalor.vpdp;

/**
 * Override these methods to handle clicks on the swipe buttons.
 */
public abstract class ContactsSwipeControllerActions {

    /**
     * Positions are binding adapter positions read at tap time. Every default does nothing.
     */
    public void onLeftClicked(int position) {
    }

    public void onRightClicked(int position) {
    }

    public void onLeftClicked2(int position) {
    }

    public void onRightClicked2(int position) {
    }

    public void onLeftClicked3(int position) {
    }

    public void onRightClicked3(int position) {
    }

}
