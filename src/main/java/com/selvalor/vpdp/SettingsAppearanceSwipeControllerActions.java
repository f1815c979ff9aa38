/*
 * Callbacks for the swipe controller's buttons; each does nothing unless overridden.
 */
package com.selvalor.vpdp;

public abstract class SettingsAppearanceSwipeControllerActions {

    public void onLeftClicked(int position) {
    }

    public void onRightClicked(int position) {
    }

    public void onLeftClicked2(int position) {
    }

    public void onRightClicked2(int position) {
    }

}
