/*
 * Row-button callbacks for the call history swipe controller, each given the adapter position of
 * the row.
 */
package com.selvalor.vpdp;

/**
 * Bodies are empty defaults, so a subclass overrides only the taps it handles.
 */
public abstract class SettingsCallHistorySwipeControllerActions {

    public void onLeftClicked(int position) {
    }

    public void onRightClicked(int position) {
    }

    public void onLeftClicked2(int position) {
    }

    public void onRightClicked2(int position) {
    }

}
