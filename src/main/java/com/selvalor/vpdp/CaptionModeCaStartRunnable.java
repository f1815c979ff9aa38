/*
 * Runs on the activity handler and starts a new thread for the send, keeping the TCP write off the
 * handler's thread.
 */
package com.selvalor.vpdp;

class CaptionModeCaStartRunnable implements Runnable
{
    final CaptionModeCaClickListener parent;

    CaptionModeCaStartRunnable(CaptionModeCaClickListener parent1)
    {
        parent = parent1;
    }

    public void run()
    {
        (new Thread(new CaptionModeCaSendRunnable(this))).start();
    }
}
