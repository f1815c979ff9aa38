/*
 * Runs from the activity handler and hands the restore runnable to runOnUiThread, so the button is
 * re-enabled on the UI thread.
 */
package com.selvalor.vpdp;

class CaptionModeCaTimeoutUiRunnable implements Runnable
{
    final CaptionModeCaTimeoutTask parent;

    CaptionModeCaTimeoutUiRunnable(CaptionModeCaTimeoutTask parent1)
    {
        parent = parent1;
    }

    public void run()
    {
        parent.parent.parent.parent.parent.activity.runOnUiThread(new CaptionModeCaRestoreUiRunnable(this));
    }
}
