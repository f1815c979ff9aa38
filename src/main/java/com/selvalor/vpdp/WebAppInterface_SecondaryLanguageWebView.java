/*
 * Connects script in the secondary-language settings page to native code. It exposes toast and
 * API-level helpers, a toolbar action, and secondaryLanguageCode, which passes the code chosen on
 * the page to the fragment. Each fragment call finds MainActivity, looks up the fragment tagged
 * title_settings_secondary_language_webview, and posts the work to the main thread, since bridge
 * calls arrive on a WebView background thread. If the activity or the fragment is missing, the
 * call returns without effect.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface_SecondaryLanguageWebView
{
    private static final String TAG = "WebAppInterface_TtsWebView";

    /**
     * Set by the constructor and used for toasts and for resolving the fragment tag string.
     */
    Context mContext;

    /** Instantiate the interface and set the context */
    WebAppInterface_SecondaryLanguageWebView(Context c)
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
     * Returns early unless MainActivity exists and the secondary-language fragment is registered
     * under its tag.
     */
    @JavascriptInterface
    public void scrollSettingsSecondaryLanguageWebview (String strYYYYMMDD)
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

        SettingsSecondaryLanguageWebviewFragment setting_fragment2 =
                (SettingsSecondaryLanguageWebviewFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.title_settings_secondary_language_webview));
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
     * Forwards the page's toolbar request to the fragment's clickToolBarButton1 on the main
     * thread.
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

        // The cast requires the fragment under this tag to be a
        // SettingsSecondaryLanguageWebviewFragment.
        SettingsSecondaryLanguageWebviewFragment Fragment =
                (SettingsSecondaryLanguageWebviewFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.title_settings_secondary_language_webview));
        if (null == Fragment)
        {
            return;
        }

        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                Fragment.clickToolBarButton1();
            }
        };
        mainActivity.runOnUiThread(myRunnable);
    }

    /**
     * code is final so the posted Runnable can capture it; it reaches the fragment unchanged, and
     * any check of its format is left to the fragment.
     */
    @JavascriptInterface
    public void secondaryLanguageCode (final String code)
    {
        MainActivity mainActivity;
        mainActivity = MainActivity.instance();
        if (null == mainActivity)
        {
            return;
        }

        SettingsSecondaryLanguageWebviewFragment Fragment =
                (SettingsSecondaryLanguageWebviewFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.title_settings_secondary_language_webview));
        if (null == Fragment)
        {
            return;
        }

        // Posted rather than called directly because the fragment must be used on the main thread,
        // while this method runs on a WebView thread.
        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                Fragment.secondaryLanguageCode(code);
            }
        };
        mainActivity.runOnUiThread(myRunnable);
    }
}
