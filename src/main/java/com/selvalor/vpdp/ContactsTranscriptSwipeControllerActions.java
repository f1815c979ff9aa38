/*
 * No-op hooks that receive the adapter position of a tapped swipe button; subclasses override the
 * ones they need.
 */
package com.selvalor.vpdp;

public abstract class ContactsTranscriptSwipeControllerActions {

    public void onLeftClicked(int position) {
    }

    public void onLeftClicked2(int position) {
    }

    public void onRightClicked(int position) {
    }

    public void onRightClicked2(int position) {
    }
}
