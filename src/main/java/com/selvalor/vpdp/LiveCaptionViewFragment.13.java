package com.selvalor.vpdp;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Looper;
import android.telecom.CallAudioState;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.selvalor.vpdp.linphone.LinphoneManager;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Fragment holding the live-caption call controls. It switches audio between Bluetooth, speaker
 * and earpiece and gathers network and signal metrics.
 */
public class LiveCaptionViewFragment extends Fragment {

    static final String TAG;
    public MyApplication myApp;
    PointF start = new PointF();
    public LinearLayoutCompat linearLayoutButtonSpeaker;
    public AppCompatImageView tbSpeaker;
    /**
     * Set true only by the speaker route. Both other routes clear it.
     */
    public boolean tbSpeakerFlag = false;
    /**
     * Used by every routing method and by the delayed posts. It must be assigned before any of
     * them runs.
     */
    AudioManager am;
    private int callType;
    private String networkInfoStr;

    /**
     * Switches the call to Bluetooth. Nothing happens if there is no MainActivity instance. The
     * icon change is delayed by 100 ms, and the SCO setup is re-applied at 700 ms and 1500 ms.
     */
    public void audioRouteBluetooth() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        Log.cwd(TAG, "20230922 20220209 01 audioRouteBluetooth");

        tbSpeakerFlag = false;
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                linearLayoutButtonSpeaker.setClickable(false);

                Log.cwd(TAG, "20230925 l:16390 linearLayoutButtonSpeaker.setBackgroundResource(0)");
                linearLayoutButtonSpeaker.setBackgroundResource(0);

                linearLayoutButtonSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
            } }, 100);

        setSpeakerButtonClickable(false);
        setSpeakerButtonClickable(false);

        if (Build.VERSION.SDK_INT >= 26) {
            AudioManager audioManager = (AudioManager) ma.getSystemService(Context.AUDIO_SERVICE);

            if (Build.VERSION.SDK_INT >= 31) {
                List<AudioDeviceInfo> audioDevice = audioManager.getAvailableCommunicationDevices();

                Log.cwd(TAG, "20230922 l:6216 20230914 01 audioDevice size: " + audioDevice.size());

                for (int i = 0; i < audioDevice.size(); i++) {
                    AudioDeviceInfo audioDeviceInfo2 = audioDevice.get(i);

                    Log.cwd(TAG, "20230922 l:6220 20230914 01 audioDevice name: " + i + " - " + audioDeviceInfo2.getProductName() + " , " + audioDeviceInfo2.getType());
                } // for i

                if (audioDevice.size() >= 3) {
                    // The third entry (index 2) is chosen by position alone, so the result depends
                    // on the order the platform lists devices. The same rule is repeated in the
                    // speaker and earpiece paths, and all three should change together.
                    AudioDeviceInfo audioDeviceInfo = audioDevice.get(2);
                    Log.cwd(TAG, "20230922 l:6226 20230914 01 audioDeviceInfo.getProductName(): " + audioDeviceInfo.getProductName().toString() + "," + audioDeviceInfo.getType());

                    // The earlier selection is cleared first. If the set call below fails, no
                    // device stays requested, and the failure is only logged.
                    audioManager.clearCommunicationDevice();

                    if ( !audioManager.setCommunicationDevice(audioDeviceInfo) ) {
                        Log.cwd(TAG, "20230922 l:6234 audioManager.setCommunicationDevice(audioDeviceInfo) is error!!!");
                    }

                    // This early return skips the SCO calls, the 700 ms and 1500 ms retries and
                    // the connection-service routing below. The 100 ms icon update was already
                    // posted, so the button still shows Bluetooth.
                    return ;
                } // if audioDevice.size() >= 3
            } // if Build.VERSION.SDK_INT >= 31
        } // if Build.VERSION.SDK_INT >= 26

        // Only API 31 and later with fewer than three communication devices reach this.
        if (Build.VERSION.SDK_INT > 30) {
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            am.setSpeakerphoneOn(false);
            LinphoneManager.getInstance().routeAudioToReceiver();

            am.setBluetoothScoOn(true);    // 블루투스 연결시
            am.startBluetoothSco();  // 블루투스 연결시
        } // if

        // Runs on every API level. Below API 31 this and the 1500 ms post are the only places that
        // start Bluetooth SCO.
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                am.setSpeakerphoneOn(false);
                am.setBluetoothScoOn(true);    // 블루투스 연결시
                am.startBluetoothSco();  // 블루투스 연결시
            } }, 700);

        // The UI is updated through runOnUiThread. On API 31 and later the routing is applied a
        // third time at 1500 ms.
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ma.runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayoutButtonSpeaker.setClickable(false);
                        Log.cwd(TAG, "20230925 l:16523 linearLayoutButtonSpeaker.setBackgroundResource(0)"); linearLayoutButtonSpeaker.setBackgroundResource(0);

                        tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                    }
                });

                if (Build.VERSION.SDK_INT > 30) {
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    am.setSpeakerphoneOn(false);

                    LinphoneManager.getInstance().routeAudioToReceiver();

                    am.setBluetoothScoOn(true);    // 블루투스 연결시
                    am.startBluetoothSco();  // 블루투스 연결시
                } // if
            } }, 1500);

        // Rule: "9999" and "911" (any case) give false, any other number of 10 or more characters
        // gives true, and anything shorter gives false. For example, "5551234567" gives true and
        // "12345" gives false. docUserNumber must be non-null here.
        boolean bCSF = false;
        if (myApp.docUserNumber.equalsIgnoreCase("9999") || myApp.docUserNumber.equalsIgnoreCase("911"))
            bCSF = false;
        else if (myApp.docUserNumber.length() >= 10)
            bCSF = true;
        else
            bCSF = false;

        Log.linphone(TAG, "20230520 20230516 03 \u3163:802 - bCSF: " + bCSF + ", docUserNumber:" + myApp.docUserNumber);

        Log.cwd(TAG, "20230520 01 l:16092 connectionService: " + myApp.connectionService);

        // The connection service is told the route only when all of these hold: service flag 1,
        // the number rule above, one of four call types, a live voipConnection, and API 26 or
        // later.
        if (myApp.connectionService == 1 && bCSF &&
                (
                        myApp.callType == ParameterID.MIPX_CALL_TYPE_IB
                                || myApp.callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB
                                || myApp.callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB
                                || myApp.callType == ParameterID.MIPX_CALL_TYPE_OB
                ) &&
                (myApp.voipConnection != null) &&
                Build.VERSION.SDK_INT >= 26) {
            try {
                if (Build.VERSION.SDK_INT >= 28) {
                    Collection<BluetoothDevice> devices = myApp.voipConnection.getCallAudioState().getSupportedBluetoothDevices();
                    BluetoothDevice [] deviceArray = devices.toArray(new BluetoothDevice[devices.size()]);
                    // If no supported Bluetooth device is listed, indexing [0] throws. The catch
                    // below then falls back to the generic Bluetooth route.
                    myApp.voipConnection.requestBluetoothAudio(deviceArray[0]);
                }
                else {
                    myApp.voipConnection.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
                }
            } catch (Exception e) {
                e.printStackTrace();
                myApp.voipConnection.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
            } // try ~ catch
        } // if
    } // public void audioRouteBluetooth()

    /**
     * Switches the call to the loudspeaker, updates the button, tells the connection service when
     * the number rule allows it, and reports "SPK" to the server.
     */
    public void audioRouteSpeaker() {
        Log.cwd(TAG, "20230922 20220209 01 audioRouteSpeaker");

        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        if (Build.VERSION.SDK_INT >= 26) {
            AudioManager audioManager = (AudioManager) ma.getSystemService(Context.AUDIO_SERVICE);

            if (Build.VERSION.SDK_INT >= 31) {
                List<AudioDeviceInfo> audioDevice = audioManager.getAvailableCommunicationDevices();

                Log.cwd(TAG, "20230922 l:6216 20230914 01 audioDevice size: " + audioDevice.size());

                for (int i = 0; i < audioDevice.size(); i++) {
                    AudioDeviceInfo audioDeviceInfo2 = audioDevice.get(i);

                    Log.cwd(TAG, "20230922 l:6220 20230914 01 audioDevice name: " + i + " - " + audioDeviceInfo2.getProductName() + " , " + audioDeviceInfo2.getType());
                } // for i

                if (audioDevice.size() >= 3) {
                    AudioDeviceInfo audioDeviceInfo = audioDevice.get(2);
                    Log.cwd(TAG, "20230922 l:6226 20230914 01 audioDeviceInfo.getProductName(): " + audioDeviceInfo.getProductName().toString() + "," + audioDeviceInfo.getType());

                    audioManager.clearCommunicationDevice();

                    if ( !audioManager.setCommunicationDevice(audioDeviceInfo) ) {
                        Log.cwd(TAG, "20230922 l:6234 audioManager.setCommunicationDevice(audioDeviceInfo) is error!!!");
                    }

                    // With three or more devices, speaker selection ends in the Bluetooth routine
                    // and returns. None of the speaker flags, icon or server notice below are
                    // applied in that case.
                    audioRouteBluetooth();

                    return ;
                } // if audioDevice.size() >= 3
            } // if Build.VERSION.SDK_INT >= 31
        } // if Build.VERSION.SDK_INT >= 26

        Log.cwd(TAG, "20220209 01 audioRouteSpeaker");

        tbSpeakerFlag = true;
        myApp.inCallActivitySpeakerPhoneFlag = true;

        linearLayoutButtonSpeaker.setClickable(true);

        TypedValue typedValue = new TypedValue();
        ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, typedValue, true);

        Log.cwd(TAG, "20230925 l:16685 linearLayoutButtonSpeaker.setBackgroundResource(0)");
        linearLayoutButtonSpeaker.setBackgroundResource(0); // Clean previous background color
        linearLayoutButtonSpeaker.setBackgroundResource(typedValue.resourceId);

        tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_speaker_on));

        setSpeakerButtonClickable(true);

        if (am.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } // if
        // Any active Bluetooth SCO link is torn down before the speaker is turned on.
        if (am.isBluetoothScoOn()) {
            am.stopBluetoothSco();
            am.setBluetoothScoOn(false);
        } // if

        // Captured by the anonymous Runnable, so it must stay effectively final.
        boolean setSpeakerOn = true;
        // The speaker and Linphone are switched only when the speaker is currently off, and both
        // happen on the UI thread.
        if (!am.isSpeakerphoneOn()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    am.setSpeakerphoneOn(setSpeakerOn);
                    LinphoneManager.getInstance().routeAudioToSpeaker();
                } // public void run()
            });
        } // if

        boolean bCSF = false;
        if (myApp.docUserNumber.equalsIgnoreCase("9999") || myApp.docUserNumber.equalsIgnoreCase("911"))
            bCSF = false;
        else if (myApp.docUserNumber.length() >= 10)
            bCSF = true;
        else
            bCSF = false;

        Log.linphone(TAG, "20230520 20230516 03 \u3163:802 - bCSF: " + bCSF + ", docUserNumber:" + myApp.docUserNumber);

        Log.cwd(TAG, "20230520 01 l:16236 connectionService: " + myApp.connectionService);

        if (myApp.connectionService == 1 && bCSF &&
                (
                        myApp.callType == ParameterID.MIPX_CALL_TYPE_IB
                                || myApp.callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB
                                || myApp.callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB
                                || myApp.callType == ParameterID.MIPX_CALL_TYPE_OB
                ) &&
                (myApp.voipConnection != null) &&
                Build.VERSION.SDK_INT >= 26) {
            myApp.voipConnection.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
        } // if

        // A null connection skips the report. An IOException is only printed, and the route change
        // above stays in place.
        TcpConnectionOpen tcpConnectionOpen = myApp.getTcpConnectionOpen();

        String str = "SPK";

        Log.cwd(TAG, "20221226 01 - str: " + str);

        if (tcpConnectionOpen != null) {
            try {
                // These shared fields are set before sending so they match the BT_INFO packet.
                myApp.dataType = com.selvalor.vpdp.ParameterID.MIPX_DATA_TYPE_BT_INFO;
                myApp.action = com.selvalor.vpdp.ParameterID.MIPX_ACTION_NONE;
                myApp.event = ParameterID.MIPX_EVENT_NONE;
                tcpConnectionOpen.ready_TCP_CAPTION_DATA(str, ParameterID.MIPX_DATA_TYPE_BT_INFO, 0);

                Log.cwd(TAG, "20230308 03 - MIPX_DATA_TYPE_BT_INFO: " + str);
            } catch (IOException e) {
                e.printStackTrace();
            } // try ~ catch
        } // if
    } // public void audioRouteSpeaker()

    /**
     * Switches the call back to the earpiece, or on tablets only resets the speaker button.
     */
    public void audioRouteEarSpeaker() {
        Log.cwd(TAG, "20230925 l:16849 20230922 20220209 01 audioRouteEarSpeaker");

        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        Log.cwd(TAG, "20220209 01 audioRouteEarSpeaker");

        if (Build.VERSION.SDK_INT >= 26) {
            AudioManager audioManager = (AudioManager) ma.getSystemService(Context.AUDIO_SERVICE);

            if (Build.VERSION.SDK_INT >= 31) {
                List<AudioDeviceInfo> audioDevice = audioManager.getAvailableCommunicationDevices();

                Log.cwd(TAG, "20230922 l:6216 20230914 01 audioDevice size: " + audioDevice.size());

                for (int i = 0; i < audioDevice.size(); i++) {
                    AudioDeviceInfo audioDeviceInfo2 = audioDevice.get(i);

                    Log.cwd(TAG, "20230922 l:6220 20230914 01 audioDevice name: " + i + " - " + audioDeviceInfo2.getProductName() + " , " + audioDeviceInfo2.getType());
                } // for i

                if (audioDevice.size() >= 3) {
                    AudioDeviceInfo audioDeviceInfo = audioDevice.get(2);
                    Log.cwd(TAG, "20230922 l:6226 20230914 01 audioDeviceInfo.getProductName(): " + audioDeviceInfo.getProductName().toString() + "," + audioDeviceInfo.getType());

                    audioManager.clearCommunicationDevice();

                    if ( !audioManager.setCommunicationDevice(audioDeviceInfo) ) {
                        Log.cwd(TAG, "20230922 l:6234 audioManager.setCommunicationDevice(audioDeviceInfo) is error!!!");
                    }

                    // With three or more devices, earpiece selection also ends in the Bluetooth
                    // routine and returns, before any tablet or earpiece handling.
                    audioRouteBluetooth();

                    return ;
                } // if audioDevice.size() >= 3
            } // if Build.VERSION.SDK_INT >= 31
        } // if Build.VERSION.SDK_INT >= 26

        final Resources resources = ma.getResources();
        final boolean isTablet = resources.getBoolean(R.bool.isTablet);
        // A device counts as a tablet if either the resource flag or MainActivity.isTablet says
        // so.
        boolean finalIsSmallTablet = isTablet;

        if (MainActivity.isTablet(ma)) {
            finalIsSmallTablet = true;
        } // if

        // On tablets only the flags and button are reset. No audio route is changed.
        if (finalIsSmallTablet) {
            tbSpeakerFlag = false;
            myApp.inCallActivitySpeakerPhoneFlag = false;

            linearLayoutButtonSpeaker.setClickable(false);

            Log.cwd(TAG, "20230925 l:16909 linearLayoutButtonSpeaker.setBackgroundResource(0)");
            linearLayoutButtonSpeaker.setBackgroundResource(0);

            tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
        } else {
            tbSpeakerFlag = false;
            myApp.inCallActivitySpeakerPhoneFlag = false;

            linearLayoutButtonSpeaker.setClickable(true);

            TypedValue typedValue = new TypedValue();
            ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, typedValue, true);

            Log.cwd(TAG, "20230925 l:16924 linearLayoutButtonSpeaker.setBackgroundResource(0)");
            linearLayoutButtonSpeaker.setBackgroundResource(0); // Clean previous background color
            linearLayoutButtonSpeaker.setBackgroundResource(typedValue.resourceId);

            tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_lock_silent_mode));
            setSpeakerButtonClickable(true);
            Log.cwd(TAG, "20220209 20211211 910 - 721 - R.drawable.ic_lock_silent_mode");

            // A call held by the connection service keeps its current route
            if (myApp.connectionService == 1 &&
                    (
                            myApp.callType == ParameterID.MIPX_CALL_TYPE_IB
                                    || myApp.callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB
                                    || myApp.callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB
                                    || myApp.callType == ParameterID.MIPX_CALL_TYPE_OB
                    ) &&
                    (myApp.voipConnection != null)) {
                return;
            } // if
            else {
                setSpeakerButtonClickable(true);

                if (am.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                } // if
                if (am.isBluetoothScoOn()) {
                    am.setBluetoothScoOn(false);
                    am.stopBluetoothSco();
                } // if
                // Turned off directly first. If it still reports on, it is turned off again on the
                // UI thread together with the Linphone receiver route.
                am.setSpeakerphoneOn(false);

                if (am.isSpeakerphoneOn()) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            am.setSpeakerphoneOn(false);
                            LinphoneManager.getInstance().routeAudioToReceiver();
                        } // public void run()
                    });
                } // if
            } // if ~ else

            boolean bCSF = false;
            if (myApp.docUserNumber.equalsIgnoreCase("9999") || myApp.docUserNumber.equalsIgnoreCase("911"))
                bCSF = false;
            else if (myApp.docUserNumber.length() >= 10)
                bCSF = true;
            else
                bCSF = false;

            Log.linphone(TAG, "20230520 20230516 03 \u3163:802 - bCSF: " + bCSF + ", docUserNumber:" + myApp.docUserNumber);

            Log.cwd(TAG, "20230520 01 l:16444 connectionService: " + myApp.connectionService);

            if (myApp.connectionService == 1 && bCSF &&
                    (
                            myApp.callType == ParameterID.MIPX_CALL_TYPE_IB
                                    || myApp.callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB
                                    || myApp.callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB
                                    || myApp.callType == ParameterID.MIPX_CALL_TYPE_OB
                    ) &&
                    (myApp.voipConnection != null) &&
                    Build.VERSION.SDK_INT >= 26) {
                myApp.voipConnection.setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
            } // if
        } // if ~ else
    } // public void audioRouteEarSpeaker()

    /**
     * Logs the active network and its capabilities (API 23 and later), then starts a background
     * listener that logs signal level. Nothing happens without a MainActivity instance.
     */
    public void startGatherMetrics() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        final Context context = ma.getApplicationContext();
        ConnectivityManager pm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // Without an active network, networkInfoStr keeps whatever value it already had.
        if (pm.getActiveNetworkInfo() != null) {
            networkInfoStr = pm.getActiveNetworkInfo().toString();

            if (Build.VERSION.SDK_INT >= 23 /* Android 6 */) {
                Network network = pm.getActiveNetwork();
                networkInfoStr += "; " + pm.getNetworkCapabilities(network).toString();
            } // if
        } // if
        Log.d("A_NETWORK_INFO", networkInfoStr);

        // PhoneStateListener delivers callbacks on the Looper of the thread that creates it. This
        // worker therefore prepares its own Looper before creating the listener and then blocks in
        // loop().
        new Thread(new Runnable() {
            public void run() {
                // Reset before listening so the first callback does not quit at once. After stop()
                // the loop ends only on the next signal-strength callback, so the thread runs
                // until one arrives.
                quitLooper = false;

                Looper.prepare();
                tm.listen(new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        super.onSignalStrengthsChanged(signalStrength);

                        Log.d("", "20220504 - 01 - A_NETWORK_METRICS Signal Strength (0-4 / dBm):" + getLevel(signalStrength));
                        if(quitLooper) {
                            Looper.myLooper().quit();
                        } // if
                    } // onSignalStrengthsChanged

                }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

                Looper.loop();
            } // public void run()
        }).start();
    } // public void startGatherMetrics()

    /**
     * Starts true, so stop() before any start is harmless.
     */
    private boolean quitLooper = true;

    /**
     * Only sets the flag. The worker's Looper quits on its next signal callback, not at once.
     */
    public void stop() {
        quitLooper = true;
    }

    public int getLevel(SignalStrength signalStrength) {
        int level = 0;

        Log.v(TAG, "getLevel " + signalStrength);

        if (signalStrength.isGsm()) {
            level = getGSMSignalStrength(signalStrength);
        } else {
            level = getCDMASignalStrength(signalStrength);
        }
        return level;
    }

    /**
     * On GSM, LTE dBm is used unless the LTE level is 0. On CDMA, -120 marks a reading as unknown,
     * otherwise the weaker reading wins. For example, cdma -90 and evdo -100 give -100.
     */
    public int getDbm(SignalStrength signalStrength) {
        int lvl = 0;

        Log.v(TAG, "getDbm " + signalStrength);

        if (signalStrength.isGsm()) {
            if (getLteLevel(signalStrength) == 0) {
                lvl = getGsmDbm(signalStrength);
            } else {
                lvl = getLteDbm(signalStrength);
            }
        } else {
            int cdmaDbm = signalStrength.getCdmaDbm();
            int evdoDbm = signalStrength.getEvdoDbm();

            if (evdoDbm == -120) {
                lvl = cdmaDbm;
            } else if (cdmaDbm == -120) {
                lvl = evdoDbm;
            } else {
                lvl = cdmaDbm < evdoDbm ? cdmaDbm : evdoDbm;
            }
        }
        return lvl;
    }

    /**
     * A level of 0 is treated as unknown. When both are known, the weaker one wins: for example,
     * cdma 3 and evdo 2 give 2.
     */
    private int getCDMASignalStrength(SignalStrength signalStrength) {
        Log.v(TAG, "getCDMASignalStrength " + signalStrength);

        int cdmalevel = getCdmaLevel(signalStrength);
        int evdolevel = getEvdoLevel(signalStrength);
        int level = 0;

        if (evdolevel == 0) {
            /* We don't know evdo, use cdma */
            level = getCdmaLevel(signalStrength);
        } else if (cdmalevel == 0) {
            /* We don't know cdma, use evdo */
            level = getEvdoLevel(signalStrength);
        } else {
            /* We know both, use the lowest level */
            level = cdmalevel < evdolevel ? cdmalevel : evdolevel;
        }
        Log.v(TAG, "getLevel=" + level);
        return level;
    } // private int getCDMASignalStrength (SignalStrength signalStrength)

    /**
     * Get cdma as level 0..4
     */
    private int getCdmaLevel(SignalStrength signalStrength) {
        final int cdmaDbm = signalStrength.getCdmaDbm();
        final int cdmaEcio = signalStrength.getCdmaEcio();
        int levelDbm;
        int levelEcio;

        // Thresholds in dBm: -75 and above gives 4, -85 gives 3, -95 gives 2, -100 gives 1, lower
        // gives 0.
        if (cdmaDbm >= -75)
            levelDbm = 4;
        else if (cdmaDbm >= -85)
            levelDbm = 3;
        else if (cdmaDbm >= -95)
            levelDbm = 2;
        else if (cdmaDbm >= -100)
            levelDbm = 1;
        else
            levelDbm = 0;

        // Ec/Io are in dB*10
        if (cdmaEcio >= -90)
            levelEcio = 4;
        else if (cdmaEcio >= -110)
            levelEcio = 3;
        else if (cdmaEcio >= -130)
            levelEcio = 2;
        else if (cdmaEcio >= -150)
            levelEcio = 1;
        else
            levelEcio = 0;

        // The weaker of the two sub-levels. For example, -80 dBm (3) and Ec/Io -120, that is -12.0
        // dB (2), give 2.
        int level = (levelDbm < levelEcio) ? levelDbm : levelEcio;
        Log.v(TAG, "getCdmaLevel=" + level);
        return level;
    } // private int getCdmaLevel (SignalStrength signalStrength)

    /**
     * Get Evdo as level 0..4
     */
    private int getEvdoLevel(SignalStrength signalStrength) {
        int evdoDbm = signalStrength.getEvdoDbm();
        int evdoSnr = signalStrength.getEvdoSnr();
        int levelEvdoDbm;
        int levelEvdoSnr;

        // Thresholds in dBm: -65 and above gives 4, -75 gives 3, -90 gives 2, -105 gives 1, lower
        // gives 0.
        if (evdoDbm >= -65)
            levelEvdoDbm = 4;
        else if (evdoDbm >= -75)
            levelEvdoDbm = 3;
        else if (evdoDbm >= -90)
            levelEvdoDbm = 2;
        else if (evdoDbm >= -105)
            levelEvdoDbm = 1;
        else
            levelEvdoDbm = 0;

        // SNR thresholds: 7 and above gives 4, 5 gives 3, 3 gives 2, 1 gives 1, lower gives 0.
        if (evdoSnr >= 7)
            levelEvdoSnr = 4;
        else if (evdoSnr >= 5)
            levelEvdoSnr = 3;
        else if (evdoSnr >= 3)
            levelEvdoSnr = 2;
        else if (evdoSnr >= 1)
            levelEvdoSnr = 1;
        else
            levelEvdoSnr = 0;

        // The weaker of the two. For example, -70 dBm (3) and SNR 8 (4) give 3.
        int level = (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
        Log.v(TAG, "getEvdoLevel=" + level);
        return level;
    } // private int getEvdoLevel (SignalStrength signalStrength)
} // public class LiveCaptionViewFragment extends Fragment
