/*
 * Connects script in the email web page to native code: toast and API-level helpers, plus fnDone,
 * which passes the email the page collected to the verified-email settings fragment. Each fragment
 * call looks up MainActivity, finds the fragment by a tag string resource, and posts the call to
 * the main thread because bridge methods run on a WebView background thread. When the activity or
 * the fragment is missing, the call has no effect.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface_EmailWebView
{
    private static final String TAG = "WebAppInterface_TtsWebView";

    /**
     * Set by the constructor and used for toasts and for resolving fragment tag strings.
     */
    Context mContext;

    /** Instantiate the interface and set the context */
    WebAppInterface_EmailWebView(Context c)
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
     * Looks up the fragment tagged title_settings_tts_webview rather than the email fragment, and
     * returns early if that fragment is absent.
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
     * strEmail is final so the Runnable can capture it; it is forwarded unchanged, with no check
     * here, so an empty string reaches clickCommit as-is.
     */
    @JavascriptInterface
    public void fnDone (final String strEmail)
    {
        MainActivity mainActivity;
        mainActivity = MainActivity.instance();
        if (null == mainActivity)
        {
            return;
        }

        // Found by the title_email_webview tag; the cast requires the fragment under that tag to
        // be a SettingsVerifiedEmailWebviewFragment.
        SettingsVerifiedEmailWebviewFragment Fragment =
                (SettingsVerifiedEmailWebviewFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.title_email_webview));
        if (null == Fragment)
        {
            return;
        }

        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                Fragment.clickCommit(strEmail);
            }
        };
        mainActivity.runOnUiThread(myRunnable);
    }
}
