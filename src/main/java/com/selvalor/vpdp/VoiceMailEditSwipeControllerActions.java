/*
 * No-op callbacks for button taps; override only those needed, each getting an adapter position.
 */
package com.selvalor.vpdp;

public abstract class VoiceMailEditSwipeControllerActions {

    public void onLeftClicked(int position) {
    }

    public void onRightClicked(int position) {
    }

    public void onLeftClicked2(int position) {
    }

    public void onRightClicked2(int position) {
    }

}
