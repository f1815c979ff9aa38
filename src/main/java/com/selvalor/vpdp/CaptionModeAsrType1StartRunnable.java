/*
 * Runs on the activity handler and starts a new thread for the send, keeping the TCP write off the
 * handler's thread.
 */
package com.selvalor.vpdp;

class CaptionModeAsrType1StartRunnable implements Runnable
{
    final CaptionModeAsrType1ClickListener parent;

    CaptionModeAsrType1StartRunnable(CaptionModeAsrType1ClickListener parent1)
    {
        parent = parent1;
    }

    public void run()
    {
        (new Thread(new CaptionModeAsrType1SendRunnable(this))).start();
    }
}
