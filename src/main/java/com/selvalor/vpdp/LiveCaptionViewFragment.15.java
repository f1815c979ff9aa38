package com.selvalor.vpdp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.selvalor.vpdp.linphone.BluetoothManager;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.linphone.LinphoneService;

/**
 * Holds the speaker button and the route flags for the in-call caption screen. tbSpeakerFlag set
 * to true means the speaker route is selected.
 */
public class LiveCaptionViewFragment extends Fragment {

    static final String TAG;

    public MyApplication myApp;
    AudioManager am;
    public SharedPreferences sharedPref;
    public AppCompatImageView tbSpeaker;
    public boolean tbSpeakerFlag = false;
    /**
     * True between a plug broadcast and the next unplug broadcast that follows it.
     */
    public boolean headsetPluggedFlag = false;

    public boolean bluetoothDeviceConnectFlag = false;


    /**
     * Reacts to headset plug and Bluetooth connection changes by switching the
     * call audio route and the speaker button image.
     */
    class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            // With no MainActivity the whole broadcast is dropped, including the flag updates. A
            // plug received then is never recorded in headsetPluggedFlag.
            final MainActivity mainActivity = MainActivity.instance();
            if (mainActivity == null)
                return;

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Zero means unplugged and 1 means plugged. A missing extra gives -1 and reaches
                // the default branch, which only logs.
                int state = intent.getIntExtra("state", -1);

                switch (state) {
                    case 0:
                        Log.d(TAG, "20210210 20190905 : 90999 : Headset is unplugged");
                        Log.bt(TAG, "20210210 20190905 : 90999 : Headset is unplugged");

                        // Acts only after a plug has been recorded. An unplug with no plug before
                        // it, such as the sticky broadcast delivered when the receiver is
                        // registered, changes no route.
                        if (headsetPluggedFlag) {
                            Log.bt("20210203", "l:5144");
                            if (mainActivity != null)
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            Log.bt(TAG, "20210210  20210204 tbSpeakerFlag = true : 0004");
                            if (BluetoothManager.getInstance().isBluetoothConnected) {
                                {
                                    Log.cwd(TAG, "20230520 BT: destory/init l:12317");
                                    // The service's manager is destroyed before the singleton is
                                    // fetched, stored back into the service and initialised again.
                                    LinphoneService.instance().mBluetoothManager.destroy();

                                    BluetoothManager bluetoothManager = BluetoothManager.getInstance();
                                    LinphoneService.instance().mBluetoothManager = bluetoothManager;
                                    bluetoothManager.initBluetooth();

                                    // The speaker route is requested first and the Bluetooth route
                                    // at 75 right after it. Keep that order so Bluetooth is the
                                    // last route asked for.
                                    LinphoneManager.getInstance().routeAudioToSpeaker();
                                }
                                Log.cwd(TAG, "20211229 0090 009 routeAudioToBluetooth()");
                                BluetoothManager.getInstance().routeAudioToBluetooth();
                                if (mainActivity != null)
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                                            // Rule kept throughout: while the Bluetooth icon
                                            // shows, the speaker button cannot be clicked. Every
                                            // other icon makes it clickable again.
                                            setSpeakerButtonClickable(false);
                                        }
                                    });
                                // Every change to tbSpeakerFlag is copied into
                                // myApp.inCallActivitySpeakerPhoneFlag so that both hold the same
                                // value.
                                tbSpeakerFlag = false;
                                Log.cwd(TAG, "20211211 90 - 036 - tbSpeakerFlag = false");
                                myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                            }else {
                                if (mainActivity != null) {
                                    Log.bt(TAG, "20210210 20190429 : l:5434 am.setSpeakerphoneOn(true)");
                                    am.setSpeakerphoneOn(true);
                                    LinphoneManager.getInstance().routeAudioToSpeaker();
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.cwd(TAG, "20210607 - 011002 002 - ic_speaker_on");
                                            Log.cwd(TAG, "20211229 008 20210607 - 011005 - ic_speaker_on");
                                            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(), R.drawable.ic_speaker_on));
                                            setSpeakerButtonClickable(true);
                                        }
                                    });
                                    tbSpeakerFlag = true;
                                    Log.cwd(TAG, "20211211 90 - 060 tbSpeakerFlag = true");
                                    myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                                }
                            }

                            // headsetPluggedFlag and myApp.headsetPlugState change together: false
                            // with 0 on unplug, true with 1 on plug.
                            headsetPluggedFlag = false;
                            myApp.headsetPlugState = 0;
                        }

                        break;
                    case 1:
                        Log.d(TAG, "20210210 20190905 : 90999 : Headset is plugged");
                        Log.bt(TAG, "20210210 20190905 : 90999 : 20190423: Headset is plugged");

                        if (mainActivity != null)
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(), R.drawable.ic_lock_silent_mode));
                                    setSpeakerButtonClickable(true);
                                    Log.cwd(TAG, "20211211 910 - 020 - R.drawable.ic_lock_silent_mode");
                                }
                            });
                        Log.cwd(TAG, "20211211 90 - 037 - tbSpeakerFlag = false");
                        // A wired headset takes the call audio: the speaker is turned off and
                        // audio is routed to the receiver.
                        tbSpeakerFlag = false;
                        myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                        am.setSpeakerphoneOn(tbSpeakerFlag);
                        LinphoneManager.getInstance().routeAudioToReceiver();
                        headsetPluggedFlag = true;
                        myApp.headsetPlugState = 1;
                        break;
                    default:
                        Log.bt(TAG, "20210210 20190905 : 90999 : I have no idea what the headset state is");
                        break;
                }
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Log.bt(TAG, "20210210 20190905 : 90999 : BluetoothDevice.ACTION_ACL_CONNECTED");
                Log.bt(TAG, "20210210 20190905 : 90999 : bluetoothDeviceConnectFlag = true;");
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Log.bt(TAG, "20210210 20190905 : 90999 : BluetoothDevice.ACTION_ACL_DISCONNECTED");
                Log.bt(TAG, "20210210 20190905 : 90999 : bluetoothDeviceConnectFlag : " + bluetoothDeviceConnectFlag);
                // SCO is stopped and cleared only when it is on. The same guard is used at 208.
                if (am.isBluetoothScoOn()) {
                    am.stopBluetoothSco();
                    am.setBluetoothScoOn(false);
                }
                bluetoothDeviceConnectFlag = false;
                BluetoothManager.getInstance().stopBluetooth();

                // MODE_IN_COMMUNICATION is set before any route is chosen below.
                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                Log.bt(TAG, "20210210 20190429 : l:5510 am.setSpeakerphoneOn(true)");

                // A preference that was never saved reads as true, so with no stored choice the
                // speaker route is used.
                tbSpeakerFlag = sharedPref.getBoolean("SPEAKER_PHONE_MODE", true);
                if (tbSpeakerFlag == true) {
                    LinphoneManager.getInstance().routeAudioToSpeaker();
                    Log.bt(TAG, "20210210 20210203 l:5244");
                    if (mainActivity != null) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.cwd(TAG, "20210607 - 011003 - ic_speaker_on");
                                Log.cwd(TAG, "20211229 005 20210607 - 011009 - ic_speaker_on");
                                // SCO is checked again when the runnable runs rather than when it
                                // is posted. If SCO is on by then, the Bluetooth route is used
                                // instead of the speaker.
                                if (am.isBluetoothScoOn()) {
                                    audioRouteBluetooth();
                                    Log.cwd(TAG, "20210210 20190905 : 90999 : 09091 audioRouteBluetooth()");
                                } else {
                                    audioRouteSpeaker();
                                    Log.cwd(TAG, "20210210 20190905 : 90999 : 09091 audioRouteSpeaker()");
                                }
                            }
                        });
                    }
                    Log.bt(TAG, "20210210 20190905 : 90999 : R.drawable.ic_incall_speaker_on");
                } else {
                    Log.bt(TAG, "20210603 20210210 20190905 : 90999 : R.drawable.ic_incall_speaker_off");
                    am.setSpeakerphoneOn(false);
                    if (mainActivity != null) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (am.isBluetoothScoOn()) {
                                    audioRouteBluetooth();
                                } else {
                                    audioRouteEarSpeaker();
                                }
                            }
                        });
                    }
                    getResources().getBoolean(R.bool.isTablet);
                    // This is posted after the block at 178. On a tablet the speaker route is
                    // therefore applied last and overrides the earpiece route.
                    if (MainActivity.isTablet(mainActivity)) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                audioRouteSpeaker();
                            }
                        });
                    }
                    Log.cwd(TAG, "20211211 910 - 021 - R.drawable.ic_lock_silent_mode");
                    Log.cwd(TAG, "20210210 20190905 : 90999 : android.R.drawable.ic_lock_silent_mode");
                }
            } else if (intent.getAction().equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                Log.bt(TAG, "20210210 20190905 : 90999 : BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED");
            } else if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                Log.bt(TAG, "20220108 002 20200223 : 20190507 : 90999 20210210 200190905 : 90999 : BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED");
                // Integer.MIN_VALUE is the value when the extra is missing. It matches no known
                // state, so such a broadcast lands in the reset branch at 289.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, Integer.MIN_VALUE);
                if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                    Log.bt(TAG, "20200223 : 20190507 : 90999 20210210 20190905 : 90999 : BluetoothHeadset.STATE_DISCONNECTED");
                    if (am.isBluetoothScoOn()) {
                        am.stopBluetoothSco();
                        am.setBluetoothScoOn(false);
                    }
                    BluetoothManager.getInstance().isBluetoothHeadsetAvailable();

                    // A preference that was never saved reads as true, which selects the speaker
                    // branch.
                    tbSpeakerFlag = sharedPref.getBoolean(SettingsDefine.PREFS_SPEAKER_MODE, true);
                    if (tbSpeakerFlag == true) {
                        if (mainActivity != null) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.cwd(TAG, "20210607 - 011004 - ic_speaker_on");
                                    Log.cwd(TAG, "20211229 010 20210607 - 011005 - ic_speaker_on");
                                    // The icon changes only while SCO is off, so a Bluetooth route
                                    // that is still active keeps its icon.
                                    if (!am.isBluetoothScoOn()) {
                                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(),
                                            R.drawable.ic_speaker_on));
                                        setSpeakerButtonClickable(true);
                                    }
                                }
                            });

                            // repeat once the audio route has settled
                            mainActivity.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.cwd(TAG, "20211229 011 20210607 - 011005 - ic_speaker_on");
                                    if (!am.isBluetoothScoOn()) {
                                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(),
                                        R.drawable.ic_speaker_on));
                                        setSpeakerButtonClickable(true);
                                        audioRouteSpeaker();
                                    }
                                }
                            }, 500);

                            // The mode and speakerphone setting are applied at once on this
                            // thread. The icon and route changes are posted to the UI thread and
                            // run later.
                            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            Log.bt(TAG, "20210210 20190429 : l:5567 am.setSpeakerphoneOn(false)");
                            am.setSpeakerphoneOn(false);
                            Log.cwd(TAG, "20211211 90 - 061 tbSpeakerFlag = false");
                            tbSpeakerFlag = true;
                            myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                        }
                    } else {
                        if (mainActivity != null) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.cwd(TAG, "20210607 - 011004 - ic_lock_silent_mode");
                                    if (!am.isBluetoothScoOn()) {
                                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(),
                                            R.drawable.ic_lock_silent_mode));
                                        setSpeakerButtonClickable(true);
                                    }
                                }
                            });
                            // repeat once the audio route has settled
                            mainActivity.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.cwd(TAG, "20210607 - 011004 001 - ic_lock_silent_mode");
                                    if (!am.isBluetoothScoOn()) {
                                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(),
                                            R.drawable.ic_lock_silent_mode));
                                        setSpeakerButtonClickable(true);

                                        audioRouteEarSpeaker();
                                    }
                                }
                            }, 500);

                            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            Log.bt(TAG, "20210210 20190429 : l:5567 am.setSpeakerphoneOn(true)");
                            am.setSpeakerphoneOn(true);
                            tbSpeakerFlag = true;
                            Log.cwd(TAG, "20211211 90 - 061 tbSpeakerFlag = true");
                            myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                        }
                    }
                } else if (state == BluetoothHeadset.STATE_CONNECTING) {
                    Log.bt(TAG, "20210210 20190905 : 90999 : BluetoothHeadset.STATE_CONNECTING");
                } else {
                    Log.bt(TAG, "20210210 0190905 : 90999 : BluetoothHeadset.STATE_??? state : " + state);
                    {
                        Log.cwd(TAG, "20230520 BT: destory/init/start l:12823");
                        BluetoothManager.getInstance().destroy();
                        BluetoothManager.getInstance().initBluetooth();
                        BluetoothManager.getInstance().startBluetooth();
                    }
                }

                // Runs after the reset above, since STATE_CONNECTED also takes the else branch at
                // 289. Counted from the broadcast, the Bluetooth icon is set at about 1500 ms and
                // again at about 1700 ms. Routing starts at about 1500 ms, is repeated at about
                // 2500 ms, and SCO is retried at about 3500 ms if still off. The later delays are
                // posted from inside the 1500 ms runnable, so they add to it.
                if (state == BluetoothHeadset.STATE_CONNECTED) {
                    Log.bt(TAG, "20210210 20190905 : 90999 : 002 - BluetoothHeadset.STATE_CONNECTED ");
                    // when BT is enabled , not connect , some spare time for connection
                    if (mainActivity != null) {
                        Log.bt(TAG, "20210210 20190905 : 90999 : 002 -    am.isBluetoothScoAvailableOffCall(): " + am.isBluetoothScoAvailableOffCall());
                        mainActivity.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.bt(TAG, "20210210 20190905 : 90999 : 002 -    11111-11111-11111 03");
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                                        setSpeakerButtonClickable(false);
                                    }
                                });
                                // The Bluetooth icon is set again 200 ms after the first time.
                                mainActivity.mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                                                setSpeakerButtonClickable(false);
                                            }
                                        });
                                    }
                                }, 200);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.cwd(TAG, "20211229 0090 013 routeAudioToBluetooth()");
                                        // SCO is started only when it is off, so a link that is
                                        // already up is not restarted. The manager is stopped
                                        // before it is started again.
                                        if (!am.isBluetoothScoOn()) {
                                            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                            am.setBluetoothScoOn(true);
                                            am.startBluetoothSco();
                                            BluetoothManager.getInstance().stopBluetooth();
                                            BluetoothManager.getInstance().startBluetooth();

                                            Log.bt(TAG, "20210210 20190905 : 90999: - tablet : 2 am.isBluetoothScoOn() : false");
                                        } else {
                                            Log.bt(TAG, "20210210 20190905 : 90999: - tablet : 2 am.isBluetoothScoOn() : true");
                                        }

                                        BluetoothManager.getInstance().routeAudioToBluetooth();
                                        Log.bt(TAG, "20210210 20190905 : 90999: - tablet : 2 am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL): " + am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
                                        tbSpeakerFlag = false;
                                        Log.cwd(TAG, "20211211 90 - 038 - tbSpeakerFlag = false");
                                        myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;

                                        // The Bluetooth route is asked for again 1000 ms after the
                                        // first request at 343.
                                        mainActivity.mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.bt(TAG, "20210210 20190905 : 90999: - tablet : 2 BluetoothManager.getInstance().routeAudioToBluetooth()");
                                                BluetoothManager.getInstance().routeAudioToBluetooth();
                                            }
                                        }, 1000);
                                        // retry starting SCO if it is still off
                                        mainActivity.mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The second SCO attempt happens only if the first,
                                                // made about 2000 ms earlier, has not turned SCO on.
                                                if (!am.isBluetoothScoOn()) {
                                                    // Passing through MODE_NORMAL means the next setMode
                                                    // is a change from a different mode rather than a
                                                    // repeat of the current one.
                                                    am.setMode(AudioManager.MODE_NORMAL);
                                                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                                    am.setBluetoothScoOn(true);
                                                    am.startBluetoothSco();
                                                    BluetoothManager.getInstance().stopBluetooth();
                                                    BluetoothManager.getInstance().startBluetooth();
                                                    Log.bt(TAG, "20210210 20190905 : 90999: - tablet : 21 am.isBluetoothScoOn() : false");
                                                } else {
                                                    Log.bt(TAG, "20210210 20190905 : 90999: - tablet : 21 am.isBluetoothScoOn() : true");
                                                }
                                                BluetoothManager.getInstance().routeAudioToBluetooth();
                                                Log.bt(TAG, "20210210 20190905 : 90999: - tablet : 21 BluetoothManager.getInstance().routeAudioToBluetooth()");
                                            }
                                        }, 2000);
                                    }
                                });
                            }
                        }, 1500);
                    }
                }
            }
        }

    }

    /**
     * Callback the host activity can implement to receive a Uri from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
