/*
 * Runs on a worker thread and switches captioning to inCallAsrType 2 with language "0". It stores
 * the mode in the shared app object and sends caption request "210" over TCP. It then locks the
 * caption mode button on the UI thread and schedules a 6000 ms timer to unlock it. Nothing is sent
 * if the activity is null or no connection exists.
 */
package com.selvalor.vpdp;

import java.io.IOException;
import java.util.Timer;

class CaptionModeCaSendRunnable implements Runnable
{
    final CaptionModeCaStartRunnable parent;

    CaptionModeCaSendRunnable(CaptionModeCaStartRunnable parent1)
    {
        parent = parent1;
    }

    public void run()
    {
        try
        {
            // This check runs before any field is written, so a null activity changes no app
            // state.
            if(parent.parent.parent.activity == null)
                return;
            
            parent.parent.parent.fragment.myApp.dataType = ParameterID.MIPX_DATA_TYPE_TRANSCRIPT;
            parent.parent.parent.fragment.myApp.action = ParameterID.MIPX_ACTION_NONE;
            parent.parent.parent.fragment.myApp.event = ParameterID.MIPX_EVENT_NONE;
            parent.parent.parent.fragment.myApp.inCallAsrType = 2;
            parent.parent.parent.fragment.myApp.captionModeSelectionLanguageStr = "0";

            // By this point the mode fields are already written, so a missing connection leaves
            // them changed with no request sent and no lock applied.
            if (parent.parent.parent.fragment.myApp.getTcpConnectionOpen() == null)
                return;

            parent.parent.parent.fragment.myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA("210", ParameterID.MIPX_DATA_TYPE_TRANSCRIPT, 0);
            Log.d("20201009", "Tx ready_TCP_CAPTION_DATA() : CA");
            // Views have to be touched on the UI thread, and this code runs on a worker thread.
            parent.parent.parent.activity.runOnUiThread(new CaptionModeCaLockRunnable(this));
            // Lock the caption mode button and re-enable it after a timeout
            parent.parent.parent.fragment.asrButtonTimer = new Timer();
            parent.parent.parent.fragment.asrButtonTimerTask = new CaptionModeCaTimeoutTask(this);
            // With the 50 ms click delay, the button is re-enabled about 6050 ms after the click,
            // plus the send time.
            parent.parent.parent.fragment.asrButtonTimer.schedule(parent.parent.parent.fragment.asrButtonTimerTask, 6000L);
        }
        catch (IOException e)
        {
            // An IOException from the send skips the lock and the timer, leaving the button
            // clickable.
            e.printStackTrace();
        }
    }
}
