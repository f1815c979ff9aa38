/*
 * Connects script in the delete-account web page to native code: each @JavascriptInterface method
 * can be called from page script once an instance is added to a WebView. Such calls arrive on a
 * WebView background thread, so any work on a fragment is wrapped in a Runnable and posted with
 * runOnUiThread. The target fragment is found through MainActivity.instance() and the fragment
 * manager, using the tag string resource title_delete_your_account_webview. If the activity or the
 * fragment is missing, the call ends silently and the page gets no error back. The cancel and
 * success paths first try a fragment reference held on MyApplication and use the tag lookup only
 * when that reference is null.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

public class WebAppInterface_DeleteYourAccountWebView
{
    /**
     * Taken from the simple class name, so log lines keep matching the class if it is renamed.
     */
    private static final String TAG = WebAppInterface_DeleteYourAccountWebView.class.getSimpleName();

    /**
     * Set once by the constructor and used to show toasts and to resolve the fragment tag string,
     * so it must be non-null before any bridge call that uses it.
     */
    Context mContext;

    /** Instantiate the interface and set the context */
    WebAppInterface_DeleteYourAccountWebView(Context c)
    {
        mContext = c;
    }

    /**
     * Shows text supplied by the page as a short toast, with no changes to the text.
     */
    @JavascriptInterface
    public void showToast(String toast)
    {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the device API level as an int, which reaches the page as a number it can compare,
     * for example against 33.
     */
    @JavascriptInterface
    public int getAndroidVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Behaves exactly like showToast: the page must put the version into the text itself, for
     * example from getAndroidVersion.
     */
    @JavascriptInterface
    public void showAndroidVersion(String toast)
    {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing unless MainActivity is available and a fragment is registered under the
     * delete-account tag.
     */
    @JavascriptInterface
    public void scrollSettingsTtsWebview (String strYYYYMMDD)
    {
        MainActivity mainActivity;
        // A null result makes the method return at once; the bridge methods in this class that
        // find fragments all begin with this same check.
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

        // The cast depends on the fragment under this tag being of this type; a fragment of
        // another type here would throw ClassCastException.
        SettingsVerifiedDeleteYourAccountWebviewFragment settingsVerifiedDeleteYourAccountWebviewFragment =
                (SettingsVerifiedDeleteYourAccountWebviewFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.title_delete_your_account_webview));
        if (null == settingsVerifiedDeleteYourAccountWebviewFragment)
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
     * Lets the page trigger the fragment's first toolbar button action, run on the main thread.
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

        Log.cwd(TAG, "20221118 - clickToolBarButton1()");

        SettingsVerifiedDeleteYourAccountWebviewFragment settingsVerifiedDeleteYourAccountWebviewFragment =
                (SettingsVerifiedDeleteYourAccountWebviewFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.title_delete_your_account_webview));
        if (null == settingsVerifiedDeleteYourAccountWebviewFragment)
        {
            return;
        }

        // The Runnable captures the fragment found above, so the fragment is found on the calling
        // thread but used on the main thread.
        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                settingsVerifiedDeleteYourAccountWebviewFragment.clickToolBarButton1();
            }
        };
        mainActivity.runOnUiThread(myRunnable);
    }

    /**
     * Sends the page's delete request down the same path as clickToolBarButton1, so the page
     * action and the native toolbar button share one handler.
     */
    @JavascriptInterface
    public void fnDeleteMyAccountProcess ( )
    {
        MainActivity mainActivity;
        mainActivity = MainActivity.instance();
        if (null == mainActivity)
        {
            return;
        }

        Log.cwd(TAG, "20221118 - fnDeleteMyAccountProcess()");

        SettingsVerifiedDeleteYourAccountWebviewFragment settingsVerifiedDeleteYourAccountWebviewFragment =
                (SettingsVerifiedDeleteYourAccountWebviewFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.title_delete_your_account_webview));
        if (null == settingsVerifiedDeleteYourAccountWebviewFragment)
        {
            return;
        }

        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                settingsVerifiedDeleteYourAccountWebviewFragment.clickToolBarButton1();
            }
        };
        mainActivity.runOnUiThread(myRunnable);
    }


    /**
     * Asks the fragment to run its cancel action, preferring the MyApplication reference over the
     * fragment manager lookup.
     */
    @JavascriptInterface
    public void fnCancelMyAccountProcess ( )
    {
        MainActivity mainActivity;
        mainActivity = MainActivity.instance();
        if (null == mainActivity)
        {
            return;
        }

        // Assumes the application class is MyApplication; the cast would throw before the null
        // check if it were not.
        MyApplication app = ((MyApplication) mainActivity.getApplicationContext());
        if (null == app)
        {
            return;
        }

        // The field is read again inside run, so what counts is its value when the main thread
        // runs the task, not when the task is posted.
        if (app.settingsVerifiedDeleteYourAccountWebviewFragment != null)
        {
            Runnable myRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    app.settingsVerifiedDeleteYourAccountWebviewFragment.clickToolBarButtonCancel();
                }
            };
            mainActivity.runOnUiThread(myRunnable);
        }
        else
        {
            Log.cwd(TAG, "20221118 - fnCancelMyAccountProcess()");

            // Fallback path: the tag lookup and cast sit inside try, so any exception from them is
            // printed rather than passed back through the bridge call.
            FragmentManager fm = mainActivity.getSupportFragmentManager();
            try
            {
                SettingsVerifiedDeleteYourAccountWebviewFragment settingsVerifiedDeleteYourAccountWebviewFragment =
                        (SettingsVerifiedDeleteYourAccountWebviewFragment) fm.findFragmentByTag(mContext.getString(R.string.title_delete_your_account_webview));
                if (null == settingsVerifiedDeleteYourAccountWebviewFragment)
                {
                    return;
                }

                Runnable myRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        settingsVerifiedDeleteYourAccountWebviewFragment.clickToolBarButtonCancel();
                    }
                };
                mainActivity.runOnUiThread(myRunnable);
            }
            catch( Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same two-step lookup as fnCancelMyAccountProcess, but ends in clickToolBarButtonSuccess.
     */
    @JavascriptInterface
    public void fnSuccessMyAccountProcess ( )
    {
        MainActivity mainActivity;
        mainActivity = MainActivity.instance();
        if (null == mainActivity)
        {
            return;
        }

        MyApplication app = ((MyApplication) mainActivity.getApplicationContext());
        if (null == app)
        {
            return;
        }

        if (app.settingsVerifiedDeleteYourAccountWebviewFragment != null)
        {
            Runnable myRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    app.settingsVerifiedDeleteYourAccountWebviewFragment.clickToolBarButtonSuccess();
                }
            };
            mainActivity.runOnUiThread(myRunnable);
        }
        else
        {
            Log.cwd(TAG, "20221118 - fnSuccessMyAccountProcess()");

            FragmentManager fm = mainActivity.getSupportFragmentManager();
            try
            {
                SettingsVerifiedDeleteYourAccountWebviewFragment settingsVerifiedDeleteYourAccountWebviewFragment =
                        (SettingsVerifiedDeleteYourAccountWebviewFragment) fm.findFragmentByTag(mContext.getString(R.string.title_delete_your_account_webview));
                if (null == settingsVerifiedDeleteYourAccountWebviewFragment)
                {
                    return;
                }

                Runnable myRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        settingsVerifiedDeleteYourAccountWebviewFragment.clickToolBarButtonSuccess();
                    }
                };
                mainActivity.runOnUiThread(myRunnable);
            }
            catch( Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
