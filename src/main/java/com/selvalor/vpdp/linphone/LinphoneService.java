/*
 * Foreground service whose lifetime bounds the SIP core and the Bluetooth manager. onCreate goes
 * to the foreground first, then publishes the static instance, because
 * BluetoothManager.initBluetooth reads its context through instance() and returns early without
 * it. Only then are the core and the Bluetooth manager set up. onDestroy releases them Bluetooth
 * first, then the core, and clears instance, so isReady turns false.
 */
package com.selvalor.vpdp.linphone;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.selvalor.vpdp.Log;
import com.selvalor.vpdp.R;

/**
 * Foreground service that keeps the SIP core alive. It creates and starts LinphoneManager and
 * the Bluetooth manager, and reports ready once both exist.
 */
public class LinphoneService extends Service {
    private static final String TAG = "LinphoneService";
    private static final String CHANNEL_ID = "LinphoneService";
    private static final int NOTIFICATION_ID = 1;

    private static LinphoneService instance;

    public BluetoothManager mBluetoothManager;

    /**
     * Both checks are needed, since the service can exist while the manager is still being built
     * or after it was destroyed.
     */
    public static boolean isReady() {
        return instance != null && LinphoneManager.getInstance() != null;
    }

    public static LinphoneService instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startInForeground();
        // Must be set before initBluetooth, which reads LinphoneService.instance().
        instance = this;
        LinphoneManager.createAndStart(this);
        mBluetoothManager = BluetoothManager.getInstance();
        mBluetoothManager.initBluetooth();
        Log.linphone(TAG, "onCreate : ready");
    }

    private void startInForeground() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8 (O); on older systems the channel id
        // given to the builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_outgoing_call)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .build();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 (Q) a foreground service type is passed, here the phone-call
                // type.
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (RuntimeException e) {
            // The system refuses the foreground start when the call permissions are missing;
            // the service then runs in the background.
            Log.linphone(TAG, "startForeground : " + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent,
        // which can then be null, is ignored here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Bluetooth is released first, so SCO stops and the proxy is returned while the core still
        // exists.
        if (mBluetoothManager != null) {
            mBluetoothManager.destroy();
        }
        LinphoneManager.destroy();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
