/*
 * Job service that watches connectivity while a job runs. onCreate builds one ConnectivityReceiver
 * with this service as its listener, onStartJob registers it for CONNECTIVITY_ACTION broadcasts,
 * and onStopJob unregisters it. When a change reports a connection and the Linphone manager still
 * has a live core, the core is marked unreachable and then reachable again.
 */
package com.selvalor.vpdp;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.selvalor.vpdp.linphone.LinphoneManager;

public class NetworkSchedulerService extends JobService implements
        ConnectivityReceiver.ConnectivityReceiverListener {

    private static final String TAG = NetworkSchedulerService.class.getSimpleName();

    private ConnectivityReceiver mConnectivityReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service created");
        // Built once per service instance, so onStopJob unregisters the same object that
        // onStartJob registered.
        mConnectivityReceiver = new ConnectivityReceiver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");

        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "onStartJob" + mConnectivityReceiver);
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Returning true tells the scheduler the job is still running, so the receiver stays
        // registered until onStopJob.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob");
        // Needs the registration from onStartJob on this instance; unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        unregisterReceiver(mConnectivityReceiver);
        // Returning true asks the scheduler to reschedule the job.
        return true;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        // Disconnects are ignored, and the null check skips the core calls once the manager has
        // been destroyed.
        if (isConnected
                && LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            // Setting reachability off and then on makes the core handle the change as a loss of
            // network followed by its return.
            LinphoneManager.getLc().setNetworkReachable(false);
            Log.linphone(TAG, "20190805 - setNetworkReachable(false)");
            LinphoneManager.getLc().setNetworkReachable(true);
            Log.linphone(TAG, "20190805 - setNetworkReachable(true)");
            Log.d(TAG, "20190805 - onNetworkConnectionChanged - enbaleICE: " + LinphoneManager.getLc().getNatPolicy().iceEnabled());

            Log.linphone(TAG, "20190805 - refreshRegisters()");
            Log.cwd(TAG, "20230406 107 refreshRegisters()");
        }
    }
}
