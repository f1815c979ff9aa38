/*
 * Copies the app's current caption text into the caption view, then compares the shown length with
 * the caption's length to decide whether to set it again, ask the fragment to redisplay, or only
 * log.
 */
package com.selvalor.vpdp;

class CaptionRefreshRunnable implements Runnable
{
    final LiveCaptionViewFragment fragment;
    /**
     * This value is passed unchanged to reDisplayCaption when the caption is empty.
     */
    final int time;

    CaptionRefreshRunnable(LiveCaptionViewFragment fragment1, int time)
    {
        fragment = fragment1;
        this.time = time;

    }

    public void run()
    {
        fragment.textViewCaption.setText(fragment.myApp.caption);
        int len1 = 0;
        int len2 = 0;
        // Each length is read in its own try block, and a failure leaves that length at 0, so a
        // null caption gives len2 = 0 and takes the redisplay branch.
        try{len1 = fragment.textViewCaption.getText().toString().length();}catch(Exception e){e.printStackTrace();}
        try{len2 = fragment.myApp.caption.length();}catch(Exception e){e.printStackTrace();}

        // Example: a 12-character caption shown as 10 characters is set again, while one shown as
        // 12 characters is only logged.
        if(len2 > len1)
        {
            fragment.textViewCaption.setText(fragment.myApp.caption);
            Log.cwd(LiveCaptionViewFragment.TAG, "20230517 05 05 caption: "+fragment.myApp.caption.length());
        }
        else if(len2 == 0)
        {
            Log.cwd(LiveCaptionViewFragment.TAG, "20230517 05 05 len2 == 0 , reDisplayCaption("+time+")");
            fragment.reDisplayCaption(time);
        }
        else
        {
            Log.cwd(LiveCaptionViewFragment.TAG, "20230517 05 05  - normal "+fragment.myApp.caption.length());
        }
    }
}
