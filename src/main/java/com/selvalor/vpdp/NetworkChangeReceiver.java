/*
 * Turns any broadcast it receives into the app-local EVENT_NETWORK_CHAGED broadcast and sends it
 * through the main activity. When no main activity instance exists, the event is dropped.
 */
package com.selvalor.vpdp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkChangeReceiver.class.getCanonicalName();

    public static final String EVENT_NETWORK_CHAGED = "com.selvalor.vpdp.NETWORK_CHANGED";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        MainActivity homeActivity = MainActivity.instance();
        if (homeActivity == null) {
            return;
        }

        Intent i = new Intent(EVENT_NETWORK_CHAGED);
        // Setting the package keeps the relayed event inside this app.
        i.setPackage("com.selvalor.vpdp");
        homeActivity.sendBroadcast(i);
        Log.networkChanged(TAG, "Tx " + EVENT_NETWORK_CHAGED);

    }
}
