/*
 * On each broadcast it receives, reads the active network and passes a single boolean to the
 * listener given at construction. Unlike Connectivity.hasInternetAccess, it counts a connecting
 * network as connected. A missing service or network reports false. Which broadcasts arrive
 * depends on how the receiver is registered.
 */
package com.selvalor.vpdp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener whether the phone is connected each time the connectivity changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    /**
     * Must not be null, because onReceive calls it without a check.
     */
    private final ConnectivityReceiverListener mListener;

    public ConnectivityReceiver(ConnectivityReceiverListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        mListener.onNetworkConnectionChanged(info != null && info.isConnectedOrConnecting());
    }
}
