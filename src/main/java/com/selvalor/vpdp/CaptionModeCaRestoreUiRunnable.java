/*
 * Re-enables the caption mode button after the timeout and resets its background from the theme,
 * undoing the lock runnable.
 */
package com.selvalor.vpdp;

import android.content.res.Resources;
import android.util.TypedValue;

class CaptionModeCaRestoreUiRunnable implements Runnable
{
    final CaptionModeCaTimeoutUiRunnable parent;

    CaptionModeCaRestoreUiRunnable(CaptionModeCaTimeoutUiRunnable parent1)
    {
        parent = parent1;
    }


    public void run()
    {
        // Six parent links climb the timeout UI runnable, timeout task, send runnable, start
        // runnable and click listener to reach the select listener.
        parent.parent.parent.parent.parent.parent.fragment.linearLayoutButtonCaptionMode.setClickable(true);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = parent.parent.parent.parent.parent.parent.activity.getTheme();
        // With reference-following on, resourceId holds what the current theme assigns to the
        // attribute, and that id is applied as the background.
        theme.resolveAttribute(R.attr.live_caption_view_button_background, typedValue, true);
        parent.parent.parent.parent.parent.parent.fragment.imageViewCaptionMode.setBackgroundResource(typedValue.resourceId);
    }
}
