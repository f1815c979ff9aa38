/*
 * Swipe-button callbacks; each defaults to doing nothing, so subclasses override only what they
 * need.
 */
package com.selvalor.vpdp;

public abstract class ForwardCallAudioSwipeControllerActions
{
    public void onLeftClicked(int position) { }

    public void onLeftClicked2(int position) { }
    public void onRightClicked(int position) { }

    public void onRightClicked2(int position) { }
}
