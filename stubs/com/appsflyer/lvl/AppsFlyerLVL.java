/*
 * Stand-in for com.appsflyer.lvl (AppsFlyer's optional Play licence-verification add-on), which no
 * registry serves. The AppsFlyer SDK refers to it when it logs an event; the JVM, unlike a phone,
 * refuses to load the SDK while the type is missing. No licensing service answers here, so every
 * check is reported to the listener as failed.
 */
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String response, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("no licensing service"));
    }
}
