/*
 * Handles the Caption Off button of the caption mode dialog. It closes the dialog, sets
 * inCallAsrChangingFlag to 1 and posts CaptionModeOffStartRunnable. That runnable starts the
 * thread in which CaptionModeOffSendRunnable sends the off request.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.view.View;

class CaptionModeOffClickListener implements android.view.View.OnClickListener
{
    /**
     * Kept so the later runnables can reach it, together with parent's fragment and activity,
     * through their parent chain.
     */
    final AlertDialog dialog;
    final CaptionModeSelectListener parent;

    CaptionModeOffClickListener(CaptionModeSelectListener parent1, AlertDialog dialog1){
        parent = parent1;
        dialog = dialog1;
    }

    public void onClick(View v)
    {
        dialog.dismiss();
        parent.fragment.myApp.inCallAsrChangingFlag = 1;
        // The dialog is dismissed first; the send starts 50 ms later on the handler.
        parent.activity.mHandler.postDelayed(new CaptionModeOffStartRunnable(this), 50L);
    }
}
