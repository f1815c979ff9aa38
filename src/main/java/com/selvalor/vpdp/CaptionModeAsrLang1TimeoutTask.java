/*
 * Fires on the Timer thread when the lock period ends. It shuts down the fragment's timer and then
 * passes control back toward the UI to restore the button.
 */
package com.selvalor.vpdp;

import java.util.TimerTask;

class CaptionModeAsrLang1TimeoutTask extends TimerTask
{
    final CaptionModeAsrLang1SendRunnable parent;

    CaptionModeAsrLang1TimeoutTask(CaptionModeAsrLang1SendRunnable parent1)
    {
        parent = parent1;
    }

    public void run()
    {
        // Cancelling from inside its own task lets the timer thread end once this run finishes,
        // and nulling the field marks that no timer is pending.
        if(parent.parent.parent.parent.fragment.asrButtonTimer != null)
        {
            parent.parent.parent.parent.fragment.asrButtonTimer.cancel();
            parent.parent.parent.parent.fragment.asrButtonTimer = null;
        }

        Log.linphone(LiveCaptionViewFragment.TAG, "20190910 - asrButtonTimerTask Start");
        parent.parent.parent.parent.activity.mHandler.post(new CaptionModeAsrLang1TimeoutUiRunnable(this));
    }
}
