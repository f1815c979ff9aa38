/*
 * Keeps one shared record of whether a Bluetooth headset is connected, and moves call audio onto
 * it over SCO. initBluetooth must run after LinphoneService exists. It takes the service's
 * application context and audio service, registers this object for headset-connection and SCO
 * broadcasts, and requests the headset profile proxy, which arrives later in onServiceConnected.
 * The proxy callbacks, the broadcasts and the routing calls all read and write the public
 * mBluetoothHeadset and isBluetoothConnected fields. A headset that disconnects ends SCO through
 * stopBluetooth, and destroy undoes the registration and hands the proxy back.
 */
package com.selvalor.vpdp.linphone;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.selvalor.vpdp.Log;

/**
 * Bluetooth headset handling for calls: follows the headset profile through
 * android.bluetooth and moves call audio to and from the headset over SCO.
 */
public class BluetoothManager extends BroadcastReceiver implements BluetoothProfile.ServiceListener {
    private static final String TAG = "BluetoothManager";

    /**
     * Created lazily by getInstance and not cleared by destroy, so the same object can later run
     * initBluetooth again.
     */
    private static BluetoothManager instance;

    /**
     * Set only by initBluetooth; while it is null, isBluetoothHeadsetAvailable answers false.
     */
    private Context mContext;
    private AudioManager mAudioManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Guards unregisterReceiver in destroy, because initBluetooth can return before registering
     * (no service, no adapter or no permission).
     */
    private boolean isReceiverRegistered;
    /**
     * Headset profile proxy: null until onServiceConnected, and null again after
     * onServiceDisconnected or destroy.
     */
    public BluetoothHeadset mBluetoothHeadset;
    /**
     * Set from the proxy's connected devices when the profile connects, then from each
     * connection-state broadcast.
     */
    public boolean isBluetoothConnected;

    /**
     * Synchronized so two threads asking at once cannot create two managers.
     */
    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    /** The manager when one has been created, without creating it. */
    public static BluetoothManager getInit() {
        return instance;
    }

    private boolean hasConnectPermission() {
        // Before Android 12 (S) no runtime permission gates headset calls; from then on
        // BLUETOOTH_CONNECT must be granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks the adapter for the headset profile and starts following headset and SCO changes. */
    public void initBluetooth() {
        // Without the service there is no context to register with, so nothing is set up, and a
        // later call can try again.
        if (LinphoneService.instance() == null) {
            return;
        }
        mContext = LinphoneService.instance().getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        android.bluetooth.BluetoothManager bm = (android.bluetooth.BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // A device with no Bluetooth gives a null adapter; the manager then stays inert, with
        // mAudioManager set but no proxy and no receiver.
        mBluetoothAdapter = bm == null ? null : bm.getAdapter();
        if (mBluetoothAdapter == null || !hasConnectPermission()) {
            Log.bt(TAG, "initBluetooth : no adapter or no permission");
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        // From Android 13 (TIRAMISU) a receiver registered at run time must say whether it is
        // exported; these are system broadcasts, which still reach a receiver that is not
        // exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(this, filter);
        }
        isReceiverRegistered = true;
        // Asynchronous: the proxy arrives in onServiceConnected, so isBluetoothConnected stays
        // false until then.
        mBluetoothAdapter.getProfileProxy(mContext, this, BluetoothProfile.HEADSET);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile != BluetoothProfile.HEADSET) {
            return;
        }
        mBluetoothHeadset = (BluetoothHeadset) proxy;
        // A headset that was already connected before this point produces no broadcast, so the
        // starting state is read from the proxy here.
        isBluetoothConnected = isBluetoothHeadsetAvailable();
        Log.bt(TAG, "headset profile connected, headset : " + isBluetoothConnected);
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            mBluetoothHeadset = null;
            isBluetoothConnected = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra counts as disconnected. Intermediate states such as connecting also
            // read as not connected, and they end SCO too.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            isBluetoothConnected = state == BluetoothProfile.STATE_CONNECTED;
            if (!isBluetoothConnected) {
                stopBluetooth();
            }
        }
        // SCO state updates change no field; they only reach this log line.
        Log.bt(TAG, intent.getAction() + " : connected " + isBluetoothConnected);
    }

    public boolean isBluetoothHeadsetAvailable() {
        if (mBluetoothHeadset == null || mContext == null || !hasConnectPermission()) {
            return false;
        }
        // Any connected headset device counts; which device carries the audio is left to the
        // system.
        return !mBluetoothHeadset.getConnectedDevices().isEmpty();
    }

    public boolean isUsingBluetoothAudioRoute() {
        // Reports whether SCO is on at all, not that it reaches this headset; false before the
        // proxy exists.
        return mBluetoothHeadset != null && mAudioManager != null && mAudioManager.isBluetoothScoOn();
    }

    /** Opens the SCO link to the headset when one is connected. */
    public void startBluetooth() {
        if (mAudioManager != null && isBluetoothHeadsetAvailable()) {
            // startBluetoothSco opens the link asynchronously; setBluetoothScoOn then routes
            // communication audio to it.
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
        }
    }

    public void stopBluetooth() {
        // Acts only while SCO is on, so the repeated calls from onReceive and destroy do nothing
        // the second time.
        if (mAudioManager != null && mAudioManager.isBluetoothScoOn()) {
            mAudioManager.stopBluetoothSco();
            mAudioManager.setBluetoothScoOn(false);
        }
    }

    /** Call audio goes to the headset: the speaker is turned off and SCO opened. */
    public void routeAudioToBluetooth() {
        if (mAudioManager == null || !isBluetoothHeadsetAvailable()) {
            return;
        }
        // The speaker is turned off both in the platform audio manager and in the SIP core, so
        // neither one keeps sound on the loudspeaker.
        mAudioManager.setSpeakerphoneOn(false);
        // The core may already be destroyed at the end of a call, and getLc then returns null.
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            LinphoneManager.getLc().enableSpeaker(false);
        }
        startBluetooth();
    }

    /** Stops following the headset and gives the profile proxy back. */
    public void destroy() {
        stopBluetooth();
        // The proxy is handed back only if onServiceConnected delivered one.
        if (mBluetoothAdapter != null && mBluetoothHeadset != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        }
        if (isReceiverRegistered) {
            mContext.unregisterReceiver(this);
            isReceiverRegistered = false;
        }
        // Cleared so that a later initBluetooth on this same instance starts from no headset.
        mBluetoothHeadset = null;
        isBluetoothConnected = false;
    }
}
