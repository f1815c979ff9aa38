/*
 * Connects script in the text-to-speech settings page to native code: toast and API-level helpers,
 * plus a toolbar action that reaches the fragment tagged title_settings_tts_webview. Fragment
 * calls find MainActivity, look up the fragment by tag, and post the work to the main thread,
 * since bridge methods run on a WebView background thread. If the activity or the fragment is
 * missing, the call does nothing.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface_TtsWebView
{
    private static final String TAG = WebAppInterface_TtsWebView.class.getSimpleName();

    /**
     * Set by the constructor and used for toasts and for resolving the fragment tag string.
     */
    Context mContext;

    /** Instantiate the interface and set the context */
    WebAppInterface_TtsWebView(Context c)
    {
        mContext = c;
    }

    @JavascriptInterface
    public void showToast(String toast)
    {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public int getAndroidVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    @JavascriptInterface
    public void showAndroidVersion(String toast)
    {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns early unless MainActivity exists and the text-to-speech fragment is registered under
     * its tag.
     */
    @JavascriptInterface
    public void scrollSettingsTtsWebview (String strYYYYMMDD)
    {
        MainActivity mainActivity;
        mainActivity = MainActivity.instance();
        if (null == mainActivity)
        {
            return;
        }

        Log.d(TAG, "scrollOpenShift( " + strYYYYMMDD + " )");

        // The value is only parsed; the result is not used
        try
        {
            Integer.parseInt(strYYYYMMDD);
        }
        catch( NumberFormatException e )
        {
            e.printStackTrace();
        }

        SettingsTtsWebviewFragment setting_fragment2 =
                (SettingsTtsWebviewFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.title_settings_tts_webview));
        if (null == setting_fragment2)
        {
            return;
        }

        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
            }
        };
        mainActivity.runOnUiThread(myRunnable);
    }

    /**
     * Lets the page run the fragment's first toolbar button action on the main thread.
     */
    @JavascriptInterface
    public void clickToolBarButton1 ()
    {
        MainActivity mainActivity;
        mainActivity = MainActivity.instance();
        if (null == mainActivity)
        {
            return;
        }

        // The cast requires the fragment under this tag to be a SettingsTtsWebviewFragment; a null
        // result ends the call before anything is posted.
        SettingsTtsWebviewFragment ttsFragment =
                (SettingsTtsWebviewFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.title_settings_tts_webview));
        if (null == ttsFragment)
        {
            return;
        }

        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                ttsFragment.clickToolBarButton1();
            }
        };
        mainActivity.runOnUiThread(myRunnable);
    }
}
