/*
 * Disables the caption mode button while a mode change is pending by making its background
 * transparent and turning off clicks, so it has to run on the UI thread.
 */
package com.selvalor.vpdp;

import androidx.core.content.ContextCompat;

class CaptionModeAsrLang1LockRunnable implements Runnable
{
    final CaptionModeAsrLang1SendRunnable parent;

    CaptionModeAsrLang1LockRunnable(CaptionModeAsrLang1SendRunnable parent1)
    {
        parent = parent1;
    }

    public void run()
    {
        // Four parent links go from the send runnable through the start runnable and click
        // listener to the select listener that holds fragment and activity.
        parent.parent.parent.parent.fragment.imageViewCaptionMode.setBackgroundColor(ContextCompat.getColor(parent.parent.parent.parent.activity, android.R.color.transparent));
        parent.parent.parent.parent.fragment.linearLayoutButtonCaptionMode.setClickable(false);
    }
}
