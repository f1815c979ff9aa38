/*
 * Runs on its own thread and reaches the fragment and the activity by walking parent three times:
 * start runnable, click listener, select listener. It first records caption off in myApp, then
 * sends the caption request with code "010". After that it has the UI thread run
 * CaptionModeOffLockRunnable and starts a 6 second timer whose task calls asrButtonTimerClear.
 */
package com.selvalor.vpdp;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

class CaptionModeOffSendRunnable implements Runnable
{
    final CaptionModeOffStartRunnable parent;

    CaptionModeOffSendRunnable(CaptionModeOffStartRunnable parent1)
    {
        parent = parent1;
    }

    public void run()
    {
        try
        {
            // With no activity, nothing is stored or sent.
            if(parent.parent.parent.activity == null)
                return;

            final LiveCaptionViewFragment fragment = parent.parent.parent.fragment;
            fragment.myApp.dataType = ParameterID.MIPX_DATA_TYPE_TRANSCRIPT;
            fragment.myApp.action = ParameterID.MIPX_ACTION_NONE;
            fragment.myApp.event = ParameterID.MIPX_EVENT_NONE;
            // Caption off sets type 0 with language "0".
            fragment.myApp.inCallAsrType = 0;
            fragment.myApp.captionModeSelectionLanguageStr = "0";

            // With no TCP connection, myApp already holds the off state, but nothing is sent and
            // neither the lock nor the timer starts.
            if (fragment.myApp.getTcpConnectionOpen() == null)
                return;

            // Throws IOException when the send fails. The catch then skips the lock and the timer,
            // while myApp stays set to off.
            fragment.myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA("010", ParameterID.MIPX_DATA_TYPE_TRANSCRIPT, 0);
            Log.d("20201009", "Tx ready_TCP_CAPTION_DATA() : caption off");
            parent.parent.parent.activity.runOnUiThread(new CaptionModeOffLockRunnable(this));
            // Lock the caption mode button; asrButtonTimerClear re-enables it after the timeout
            fragment.asrButtonTimer = new Timer();
            fragment.asrButtonTimerTask = new TimerTask() {
                public void run() {
                    fragment.asrButtonTimerClear();
                }
            };
            // 6000 ms. Each run makes a new Timer and task and stores them in the fragment's
            // fields in place of any earlier ones.
            fragment.asrButtonTimer.schedule(fragment.asrButtonTimerTask, 6000L);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
