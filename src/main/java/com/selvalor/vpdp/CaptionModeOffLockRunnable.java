/*
 * Locks the caption mode button by making its background transparent and turning off clicks, so it
 * has to run on the UI thread.
 */
package com.selvalor.vpdp;

import androidx.core.content.ContextCompat;

class CaptionModeOffLockRunnable implements Runnable
{
    final CaptionModeOffSendRunnable parent;

    CaptionModeOffLockRunnable(CaptionModeOffSendRunnable parent1)
    {
        parent = parent1;
    }

    public void run()
    {
        // Four parent links up from the send runnable reach the object that holds the fragment and
        // activity used here.
        parent.parent.parent.parent.fragment.imageViewCaptionMode.setBackgroundColor(ContextCompat.getColor(parent.parent.parent.parent.activity, android.R.color.transparent));
        parent.parent.parent.parent.fragment.linearLayoutButtonCaptionMode.setClickable(false);
    }
}
