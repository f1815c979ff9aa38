/*
 * Runs from the activity handler and passes the restore runnable to runOnUiThread, so the button
 * is re-enabled on the UI thread.
 */
package com.selvalor.vpdp;

class CaptionModeAsrType1TimeoutUiRunnable implements Runnable
{
    final CaptionModeAsrType1TimeoutTask parent;

    CaptionModeAsrType1TimeoutUiRunnable(CaptionModeAsrType1TimeoutTask parent1)
    {
        parent = parent1;
    }

    public void run()
    {
        parent.parent.parent.parent.parent.activity.runOnUiThread(new CaptionModeAsrType1RestoreUiRunnable(this));
    }
}
