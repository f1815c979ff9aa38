/*
 * Runs on the activity handler and moves the send onto a new thread, so the TCP write stays off
 * the handler's thread.
 */
package com.selvalor.vpdp;

class CaptionModeAsrLang1StartRunnable implements Runnable
{
    final CaptionModeAsrLang1ClickListener parent;

    CaptionModeAsrLang1StartRunnable(CaptionModeAsrLang1ClickListener parent1)
    {
        parent = parent1;
    }

    public void run()
    {
        (new Thread(new CaptionModeAsrLang1SendRunnable(this))).start();
    }
}
