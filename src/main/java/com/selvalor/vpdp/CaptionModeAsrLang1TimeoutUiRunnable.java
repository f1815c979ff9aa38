/*
 * Runs from the activity handler and forwards the restore step through runOnUiThread, so the
 * button is re-enabled on the UI thread.
 */
package com.selvalor.vpdp;

class CaptionModeAsrLang1TimeoutUiRunnable implements Runnable
{
    final CaptionModeAsrLang1TimeoutTask parent;

    CaptionModeAsrLang1TimeoutUiRunnable(CaptionModeAsrLang1TimeoutTask parent1)
    {
        parent = parent1;
    }

    public void run()
    {
        parent.parent.parent.parent.parent.activity.runOnUiThread(new CaptionModeAsrLang1RestoreUiRunnable(this));
    }
}
