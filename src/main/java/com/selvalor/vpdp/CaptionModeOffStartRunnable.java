/*
 * Posted by CaptionModeOffClickListener. It only hands work to CaptionModeOffSendRunnable, passing
 * itself so that runnable can walk back through parent to the dialog's listener.
 */
package com.selvalor.vpdp;

class CaptionModeOffStartRunnable implements Runnable
{
    final CaptionModeOffClickListener parent;

    CaptionModeOffStartRunnable(CaptionModeOffClickListener parent1)
    {
        parent = parent1;
    }

    /**
     * A new thread keeps the TCP send off the handler's thread.
     */
    public void run()
    {
        (new Thread(new CaptionModeOffSendRunnable(this))).start();
    }
}
