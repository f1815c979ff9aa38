/*
 * Declares four optional per-position callbacks, each with an empty default body, for subclasses
 * to override.
 */
package com.selvalor.vpdp;

public abstract class SettingsCaptionModeSwipeControllerActions {
    public void onLeftClicked(int position) {
    }
    public void onRightClicked(int position) {
    }
    public void onLeftClicked2(int position) {
    }
    public void onRightClicked2(int position) {
    }
}
