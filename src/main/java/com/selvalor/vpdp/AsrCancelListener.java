/*
 * Handles the cancel button of the caption mode dialog by clearing the in-call ASR changing flag
 * and closing the dialog.
 */
package com.selvalor.vpdp;

import android.content.DialogInterface;

class AsrCancelListener implements DialogInterface.OnClickListener
{
    final CaptionModeSelectListener parent;

    AsrCancelListener(CaptionModeSelectListener parent)
    {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        parent.fragment.myApp.inCallAsrChangingFlag = 0;
        dialog.dismiss();
    }
}
