/*
 * True only when ConnectivityManager reports an active network that is connected. A missing
 * service or a missing active network gives false. It checks the local link only and does not test
 * whether any server answers.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks used before a TCP request is sent.
 */
public class Connectivity {

    /** True when the active network is connected. */
    public static boolean hasInternetAccess(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null) && networkInfo.isConnected();
    }
}
