/*
 * Connects script in the forgot-password web page to native code. moveLogin lets the page ask for
 * the back action of the onboarding fragment tagged title_new_onboarding_page003_forgot_password,
 * which is posted to the main thread, and the other methods show toasts or report the API level.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface_ForgotPasswordWebView
{
    private static final String TAG = WebAppInterface_ForgotPasswordWebView.class.getSimpleName();

    /**
     * Set by the constructor and used for toasts and for resolving the fragment tag string.
     */
    Context mContext;

    /** Instantiate the interface and set the context */
    WebAppInterface_ForgotPasswordWebView(Context c)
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
     * Returns to the page before the back action runs, because doBackButton is only queued on the
     * main thread; if the activity or the fragment is missing, nothing happens.
     */
    @JavascriptInterface
    public void moveLogin()
    {
        MainActivity mainActivity;
        mainActivity = MainActivity.instance();
        if (null == mainActivity)
        {
            return;
        }

        NewOnboardingPage003ForgotPasswordWebviewFragment NewOnboardingPage003ForgotPasswordWebviewFragment =
                (NewOnboardingPage003ForgotPasswordWebviewFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.title_new_onboarding_page003_forgot_password));
        if (null == NewOnboardingPage003ForgotPasswordWebviewFragment)
        {
            return;
        }

        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                NewOnboardingPage003ForgotPasswordWebviewFragment.doBackButton();
            }
        };
        mainActivity.runOnUiThread(myRunnable);
    }
}
