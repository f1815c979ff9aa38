/*
 * Collects four callbacks that take an int position, in two pairs of left and right. A callback
 * that is not overridden does nothing.
 */
package com.selvalor.vpdp;

/**
 * Empty defaults let subclasses override only the callbacks they need.
 */
public abstract class SettingsSwipeControllerActions {
    public void onLeftClicked(int position) {
    }

    public void onRightClicked(int position) {
    }

    public void onLeftClicked2(int position) {
    }

    public void onRightClicked2(int position) {
    }
}
