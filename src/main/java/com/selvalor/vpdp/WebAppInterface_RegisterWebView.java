/*
 * Connects script in the registration web page to native code. moveLogin goes back through the
 * registration onboarding fragment on the main thread. completeRegDemo and completeRegNormal
 * report a finished registration to two analytics libraries, AppsFlyer and Firebase Analytics.
 * Both send the same app id, device id, id type and app version, and differ only in the user-type
 * value, "Demo" or "Normal". The Firebase instance is kept on MyApplication and created on first
 * use, so it is shared with the rest of the app.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class WebAppInterface_RegisterWebView
{
    private static final String TAG = WebAppInterface_RegisterWebView.class.getSimpleName();

    /**
     * Set by the constructor and used for toasts and for resolving the fragment tag string.
     */
    Context mContext;

    /** Instantiate the interface and set the context */
    WebAppInterface_RegisterWebView (Context c)
    {
        mContext = c;
    }

    @JavascriptInterface
    public void showToast (String toast)
    {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public int getAndroidVersion ()
    {
        return Build.VERSION.SDK_INT;
    }

    @JavascriptInterface
    public void showAndroidVersion (String toast)
    {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }


    /**
     * Posts doBackButton of the fragment tagged title_new_onboarding_page003_register to the main
     * thread; if the activity or the fragment is missing, nothing happens.
     */
    @JavascriptInterface
    public void moveLogin ()
    {
        MainActivity mainActivity;
        mainActivity = MainActivity.instance();
        if (null == mainActivity)
        {
            return;
        }

        NewOnboardingPage003RegisterWebviewFragment NewOnboardingPage003RegisterWebviewFragment =
                (NewOnboardingPage003RegisterWebviewFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.title_new_onboarding_page003_register));
        if (null == NewOnboardingPage003RegisterWebviewFragment)
        {
            return;
        }

        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                NewOnboardingPage003RegisterWebviewFragment.doBackButton();
            }
        };
        mainActivity.runOnUiThread(myRunnable);
    }

    /**
     * Writes the received session value to the log, and only when a MainActivity instance exists;
     * it changes no other state.
     */
    @JavascriptInterface
    public void registerSession (final String strSession)
    {
        MainActivity mainActivity
            = MainActivity.instance();

        if (null == mainActivity)
        {
            return;
        }

        Log.d(TAG, "registerSession( " + strSession + " )");
    }

    /**
     * Sends a completed-registration event with user type "Demo" to both analytics libraries; it
     * stops early only if the activity or the application is null.
     */
    @JavascriptInterface
    public void completeRegDemo ()
    {
        MainActivity activity = MainActivity.instance();
        if(null == activity)
        {
            return;
        }

        MyApplication app;
        app = (MyApplication) activity.getApplicationContext();
        if (null == app)
        {
            return;
        }

        // af_param_1 carries the app version and af_param_2 the user type; the Firebase bundle
        // below sends the same values under app_version and user_type.
        Map<String, Object> eventValuesComplete = new HashMap<String, Object>();
        eventValuesComplete.put("app_id", "com.selvalor.vpdp");
        eventValuesComplete.put("device_id", activity.getAppsFlyerDeviceId());
        eventValuesComplete.put("id_type", "GAID");
        eventValuesComplete.put("af_param_1", app.appVersion);
        eventValuesComplete.put("af_param_2", "Demo");
        // Sending is asynchronous: the listener only logs the outcome, and the Firebase event
        // below is sent whether or not this one succeeds.
        AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(), "af_complete_registration", eventValuesComplete, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.cwd(TAG, "20220727 03 - AFInAppEventType.COMPLETE_REGISTRATION" + " " + "Event sent successfully");
            }
            @Override
            public void onError(int i, String s) {
                Log.cwd(TAG, "20220727 03 - AFInAppEventType.COMPLETE_REGISTRATION" + " " + "Event failed to be sent:\n" +
                        "20220727 03 - AFInAppEventType.PURCHASE" + " " + "Error code: " + i + "\n" +
                        "20220727 03 - AFInAppEventType.PURCHASE" + " " + "Error description: " + s);
            }
        });


        // Creates the shared FirebaseAnalytics on first use and stores it on MyApplication, so
        // later calls from anywhere in the app reuse it.
        if (null == app.firebaseAnalytics)
            app.firebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        // Uses the event name RegistrationComplete rather than the AppsFlyer event name; keep the
        // keys in line with the map above when either one changes.
        Bundle bundle = new Bundle();
        bundle.putString("app_id", "com.selvalor.vpdp");
        bundle.putString("device_id", activity.getAppsFlyerDeviceId());
        bundle.putString("id_type", "GAID");
        bundle.putString("app_version", app.appVersion);
        bundle.putString("user_type", "Demo");
        app.firebaseAnalytics.logEvent("RegistrationComplete", bundle);

        Log.cwd(TAG, "20230203 15 01 - Tx RegistrationComplete : Demo");
    }


    /**
     * Same as completeRegDemo except that the user type is "Normal"; a change to the event's shape
     * needs to be made in both methods.
     */
    @JavascriptInterface
    public void completeRegNormal ()
    {
        MainActivity activity = MainActivity.instance();
        if(null == activity)
        {
            return;
        }

        MyApplication app;
        app = (MyApplication) activity.getApplicationContext();
        if (null == app)
        {
            return;
        }

        Map<String, Object> eventValuesComplete = new HashMap<String, Object>();
        eventValuesComplete.put("app_id", "com.selvalor.vpdp");
        eventValuesComplete.put("device_id", activity.getAppsFlyerDeviceId());
        eventValuesComplete.put("id_type", "GAID");
        eventValuesComplete.put("af_param_1", app.appVersion);
        eventValuesComplete.put("af_param_2", "Normal");
        AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(), "af_complete_registration", eventValuesComplete, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.cwd(TAG, "20220727 03 - AFInAppEventType.COMPLETE_REGISTRATION" + " " + "Event sent successfully");
            }
            @Override
            public void onError(int i, String s) {
                Log.cwd(TAG, "20220727 03 - AFInAppEventType.COMPLETE_REGISTRATION" + " " + "Event failed to be sent:\n" +
                        "20220727 03 - AFInAppEventType.PURCHASE" + " " + "Error code: " + i + "\n" +
                        "20220727 03 - AFInAppEventType.PURCHASE" + " " + "Error description: " + s);
            }
        });


        if (null == app.firebaseAnalytics)
            app.firebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        Bundle bundle = new Bundle();
        bundle.putString("app_id", "com.selvalor.vpdp");
        bundle.putString("device_id", activity.getAppsFlyerDeviceId());
        bundle.putString("id_type", "GAID");
        bundle.putString("app_version", app.appVersion);
        bundle.putString("user_type", "Normal");
        app.firebaseAnalytics.logEvent("RegistrationComplete", bundle);

        Log.cwd(TAG, "20230203 15 02 - Tx RegistrationComplete : Normal");

        Log.cwd(TAG, "20230203 15 12 - Tx RegistrationComplete : Normal");
    }
}
