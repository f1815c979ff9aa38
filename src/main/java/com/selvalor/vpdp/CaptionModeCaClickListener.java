/*
 * Handles one dialog option: it closes the dialog, sets the ASR changing flag to 1, and posts the
 * start runnable to the activity handler.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.view.View;

class CaptionModeCaClickListener implements View.OnClickListener
{
    final AlertDialog dialog;
    final CaptionModeSelectListener parent;

    CaptionModeCaClickListener(CaptionModeSelectListener parent, AlertDialog dialog)
    {
        this.parent = parent;
        this.dialog = dialog;
    }


    public void onClick(View v)
    {
        dialog.dismiss();
        parent.fragment.myApp.inCallAsrChangingFlag = 1;
        // The start runnable is posted after a 50 ms delay, and it reaches fragment and activity
        // back through this listener.
        parent.activity.mHandler.postDelayed(new CaptionModeCaStartRunnable(this), 50L);
    }
}
