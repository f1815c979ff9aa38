/*
 * Fails before returning; the library answers later, from Play licensing.
 */
package com.appsflyer.lvl;

import android.content.Context;

/**
 * Stand-in for AppsFlyer's optional licence-verification add-on (com.appsflyer:lvl), which Maven
 * Central does not serve for the SDK version in use. The SDK asks it for a check when it logs an
 * event; with no licensing service on hand, the check fails and the listener is told so.
 */
public final class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("no licensing service"));
    }
}
