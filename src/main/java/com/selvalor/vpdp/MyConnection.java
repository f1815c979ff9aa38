package com.selvalor.vpdp;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telephony.PhoneNumberUtils;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.linphone.LinphoneService;

import java.util.Date;
import java.util.List;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCoreException;

public class MyConnection extends Connection {
    private static final String TAG = "Connection";

    public CameraManager cameraManager = null;
    public String cameraId = null;

    private int num;
    int flashCount;

    public Context mContext;
    public CountDownTimer flashTimer;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyConnection(Context context) {
        num = 0;
        flashCount = 0;

        mContext = context;
        // The connection is self-managed, so this app, not the system dialer, owns the call UI and
        // audio routing.
        setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
        setConnectionCapabilities(Connection.CAPABILITY_MUTE | Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_HOLD);
        setAudioModeIsVoip(true);
        MyApplication myApp = ((MyApplication) mContext.getApplicationContext());
        if (myApp == null) {
            return;
        }

        Log.cwd(TAG, "20230520 20230515 MyConnection : docNumber: " + myApp.docUserNumber);
        // A null or empty number, and the values "NN" and "NONE" in any case, all become an empty
        // string. The tel: address below therefore never holds those markers.
        if (myApp.docUserNumber == null) {
            myApp.docUserNumber = "";
        }
        if (myApp.docUserNumber.length() == 0) {
            myApp.docUserNumber = "";
        }
        if (myApp.docUserNumber.equalsIgnoreCase("NN")) {
            myApp.docUserNumber = "";
        }
        if (myApp.docUserNumber.equalsIgnoreCase("NONE")) {
            myApp.docUserNumber = "";
        }
        // The 1 is TelecomManager.PRESENTATION_ALLOWED.
        setAddress(Uri.fromParts(PhoneAccount.SCHEME_TEL, myApp.docUserNumber, null), 1);
        int sn = 1;
        if (myApp.docUserNumber != null) {
            sn = myApp.docUserNumber.length();
        }

        // Pick the first camera that has a flash unit for the torch
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            cameraId = null;
            try {
                cameraId = cameraManager.getCameraIdList()[0];
                boolean flashAvailable = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // When no camera reports a flash unit, cameraId ends up null, and the torch
                // methods then do nothing. If CameraAccessException is thrown after the first id
                // is read, cameraId keeps that first id.
                if (!flashAvailable) {
                    cameraId = null;
                    for (int i = 0, l = cameraManager.getCameraIdList().length; i < l; i++) {
                        cameraId = cameraManager.getCameraIdList()[i];
                        flashAvailable = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        if (flashAvailable) {
                            break;
                        }
                        cameraId = null;
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        // The connection starts in STATE_INITIALIZING. Whoever creates it must move it to ringing
        // or active.
        setInitializing();
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        Log.cwd(TAG, "20230520 20230517 onDisconnect");

        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            Log.cwd(TAG, "20230517 05 onDisconnect() : " + LinphoneManager.getLc().getCallsNb());
        } else {
            Log.cwd(TAG, "20230517 05 onDisconnect() : ");
        }

        MyApplication myApp = ((MyApplication) mContext.getApplicationContext());
        if (myApp == null) {
            return;
        }

        // The timer is cancelled before the torch is switched off, so a pending tick cannot turn
        // it back on afterwards.
        if (flashTimer != null) {
            try {
                flashTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        flashLightOff();

        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            if (LinphoneManager.getLc().getCurrentCall() != null) {
                LinphoneManager.getLc().terminateCall(LinphoneManager.getLc().getCurrentCall());
            }
        }
        // The connection must be disconnected before destroy. The shared reference is then cleared
        // so no later code uses the destroyed connection.
        setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
        destroy();
        myApp.voipConnection = null;
        Log.cwd(TAG, "20230524 l:276 myApp.voipConnection.destroy()");
    }

    @Override
    public void onAnswer() {
        super.onAnswer();
        Log.i(TAG, "20230909 20230520 20230314 onAnswer");

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            Log.cwd(TAG, "20230509 03 ma == null");
            Log.cwd(TAG, "20230909 09 l:320 MyConnection -> ma == null");

            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                LinphoneCall mCall = LinphoneManager.getLc().getCurrentCall();
                if (mCall != null) {
                    // While the SIP call is still ringing and MainActivity does not exist yet, the
                    // app's main screen is launched and onAnswer runs again after 300 ms. This
                    // repeats until the activity instance appears or the call leaves
                    // IncomingReceived.
                    if (mCall.getState() == LinphoneCall.State.IncomingReceived) {
                        // 새로운 액티비티를 불러온다.
                        Intent intent1 = new Intent();
                        intent1.setAction(Intent.ACTION_MAIN);
                        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent1.setFlags(intent1.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent1.setComponent(new ComponentName("com.selvalor.vpdp",
                                "com.selvalor.vpdp.MainActivity"));
                        mContext.startActivity(intent1);
                        Log.cwd(TAG, "20230909 09 l:359 mContext.startActivity(intent1)");

                        Handler disconnectTimeoutHandler = new Handler();
                        disconnectTimeoutHandler.postDelayed(new Runnable() {
                            public void run() {
                                onAnswer();
                            }
                        }, 300);
                        return;
                    } else {
                        Log.cwd(TAG, "20230911 - 1234567890");
                    }
                }
            }

            // Each pass here schedules one more onAnswer 3500 ms later and increments num. num
            // runs 0, 1, 2 and 3 through this branch, so there are four delayed retries, about 14
            // s, before the fifth entry disconnects with OTHER. The relaunch path above returns
            // without touching num, so it does not use up this budget.
            if (num <= 3) {
                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                    LinphoneManager.getLc().refreshRegisters();
                }
                Handler disconnectTimeoutHandler = new Handler();
                disconnectTimeoutHandler.postDelayed(new Runnable() {
                    public void run() {
                        onAnswer();
                    }
                }, 3500);
                num++;

            } else {
                setDisconnected(new DisconnectCause(DisconnectCause.OTHER));
                destroy();
                MyApplication myApp = ((MyApplication) mContext.getApplicationContext());
                if (myApp != null) {
                    myApp.voipConnection = null;
                }
                Log.cwd(TAG, "20230909 09 l:393 setDisconnected");
            }
            return;
        }

        final MyApplication myApp = ((MyApplication) mContext.getApplicationContext());
        if (myApp == null) {
            Log.cwd(TAG, "20230509 03 myApplication == null");
            return;
        }

        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            LinphoneCall mCall = LinphoneManager.getLc().getCurrentCall();
            // When MainActivity exists but the SIP call has not arrived, registration is refreshed
            // and onAnswer retries every 1000 ms. No counter limits these retries. They stop only
            // when a call appears or the Linphone core is gone, and in the second case the code
            // falls through to answering without one.
            if (mCall == null) {
                LinphoneManager.getLc().refreshRegisters();
                Handler disconnectTimeoutHandler = new Handler();
                disconnectTimeoutHandler.postDelayed(new Runnable() {
                    public void run() {
                        onAnswer();
                    }
                }, 1000);
                return;
            } else {
                // A call that is no longer ringing has already been accepted or ended. Returning
                // here stops a repeated onAnswer from accepting the same call twice.
                if (mCall.getState() != LinphoneCall.State.IncomingReceived) {
                    return;
                }
            }
        }

        if (flashTimer != null) {
            try {
                flashTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        flashLightOff();

        // The call is only accepted and set active on API 26 and later. On older versions this
        // method stops the flash and returns with the connection unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            answer();
            myApp.voipConnection.setActive();
            Log.cwd(TAG, "20230909 20230517 05 1234567890 state: " + Connection.stateToString(this.getState()));
            // setActive is called a second time when the first call has not moved the state to
            // STATE_ACTIVE.
            if (this.getState() != Connection.STATE_ACTIVE) {
                if (myApp.voipConnection != null) {
                    myApp.voipConnection.setActive();
                }
            }
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                if (LinphoneManager.getLc().getCurrentCall() != null) {
                    Log.cwd(TAG, "20230517 20230516 03 linphoneCall != null");

                    KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                    boolean locked = km.inKeyguardRestrictedInputMode();
                    boolean isAppIsInForeground = isAppIsInForeground(mContext);
                    Log.cwd(TAG, "20230909 20230517 l:515 isAppIsInForeground : " + isAppIsInForeground(mContext));
                    Log.cwd(TAG, "20230517 l:516 isAppIsInBackground : " + isAppIsInBackground(mContext));
                    // 새로운 액티비티를 불러온다.
                    if (isAppIsInForeground) {
                        Handler disconnectTimeoutHandler = new Handler();
                        disconnectTimeoutHandler.postDelayed(new Runnable() {
                            public void run() {
                                Intent intent1 = new Intent();
                                intent1.setAction(Intent.ACTION_MAIN);
                                intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent1.setFlags(intent1.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent1.setComponent(new ComponentName("com.selvalor.vpdp",
                                        "com.selvalor.vpdp.MainActivity"));
                                mContext.startActivity(intent1);
                            }
                        }, 1700);
                    } else {
                        Handler disconnectTimeoutHandler = new Handler();
                        disconnectTimeoutHandler.postDelayed(new Runnable() {
                            public void run() {
                                Intent intent1 = new Intent();
                                intent1.setAction(Intent.ACTION_MAIN);
                                intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent1.setFlags(intent1.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent1.setComponent(new ComponentName("com.selvalor.vpdp",
                                        "com.selvalor.vpdp.MainActivity"));
                                mContext.startActivity(intent1);
                            }
                        }, 1700);
                    }
                } else {
                    Log.cwd(TAG, "20230909 20230517 20230516 03 linphoneCall == null");

                    // With no SIP call at this point, registration is refreshed 500 ms later, and
                    // the main screen is still brought up below.
                    Handler disconnectTimeoutHandler = new Handler();
                    disconnectTimeoutHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                LinphoneManager.getLc().refreshRegisters();
                            }
                        }
                    }, 500);

                    boolean isAppIsInForeground = isAppIsInForeground(mContext);
                    Log.cwd(TAG, "20230517 l:614 isAppIsInForeground : " + isAppIsInForeground(mContext));
                    Log.cwd(TAG, "20230517 l:615 isAppIsInBackground : " + isAppIsInBackground(mContext));
                    // 새로운 액티비티를 불러온다.
                    if (isAppIsInForeground) {
                        Handler disconnectTimeoutHandler1 = new Handler();
                        disconnectTimeoutHandler1.postDelayed(new Runnable() {
                            public void run() { // 새로운 액티비티를 불러온다.
                                Intent intent1 = new Intent();
                                intent1.setAction(Intent.ACTION_MAIN);
                                intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                                // Unlike the other relaunch intents, this one carries only
                                // FLAG_ACTIVITY_SINGLE_TOP, without FLAG_ACTIVITY_NEW_TASK.
                                intent1.setFlags(intent1.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent1.setComponent(new ComponentName("com.selvalor.vpdp",
                                        "com.selvalor.vpdp.MainActivity"));
                                mContext.startActivity(intent1);
                            }
                        }, 1700);
                    } else {
                        Handler disconnectTimeoutHandler1 = new Handler();
                        disconnectTimeoutHandler1.postDelayed(new Runnable() {
                            public void run() { // 새로운 액티비티를 불러온다.
                                Intent intent1 = new Intent();
                                intent1.setAction(Intent.ACTION_MAIN);
                                intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent1.setFlags(intent1.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent1.setComponent(new ComponentName("com.selvalor.vpdp",
                                        "com.selvalor.vpdp.MainActivity"));
                                mContext.startActivity(intent1);
                            }
                        }, 1700);
                    }
                }
            }
            Log.cwd(TAG, "20230909 09 - onAnswer() END");
        }
    }

    @Override
    public void onReject() {
        super.onReject();
        Log.cwd(TAG, "20230520 20230517 20230314 onReject");
        MyApplication myApp = ((MyApplication) mContext.getApplicationContext());
        if (myApp == null) {
            return;
        }

        if (flashTimer != null) {
            try {
                flashTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        flashLightOff();

        LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // decline records the call in recents and terminates the SIP calls before the Telecom
        // connection is marked REJECTED and destroyed.
        decline();
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        setDisconnected(new DisconnectCause(DisconnectCause.REJECTED));
        destroy();
        myApp.voipConnection = null;
        Log.cwd(TAG, "20230524 l:813 myApp.voipConnection.destroy()");
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState state) {
        super.onCallAudioStateChanged(state);

        Log.i(TAG, "20230520 20230210 onCallAudioStateChanged state=" +
                CallAudioState.audioRouteToString(state.getRoute()));

        // Route changes are only mirrored in the UI when MainActivity and the live caption
        // fragment both exist. Otherwise the system route changes without any UI update.
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        MyApplication myApp = ((MyApplication) mContext.getApplicationContext());
        if (myApp == null) {
            return;
        }
        Fragment fragment = ma.getSupportFragmentManager().findFragmentByTag(
                ma.getString(R.string.title_live_caption_view));
        if (fragment == null) {
            return;
        }

        if (state.getRoute() == CallAudioState.ROUTE_BLUETOOTH) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // On API 31 and later, the first entry of the available communication devices is
            // chosen, whatever its type. Older versions start Bluetooth SCO instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                List<AudioDeviceInfo> audioDevice = audioManager.getAvailableCommunicationDevices();
                Log.cwd(TAG, "20230914 01 audioDevice size: " + audioDevice.size());
                for (int i = 0; i < audioDevice.size(); i++) {
                    AudioDeviceInfo audioDevice2 = audioDevice.get(i);
                    Log.cwd(TAG, "20230914 01 audioDevice name: " + i + " - " +
                            audioDevice2.getProductName() + " , " + audioDevice2.getType());
                }
                if (audioDevice.size() >= 1) {
                    audioManager.setCommunicationDevice(audioDevice.get(0));
                }
            } else {
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
            }
            ((LiveCaptionViewFragment) fragment).audioRouteBluetooth();
        }
        else if (state.getRoute() == CallAudioState.ROUTE_SPEAKER) {
            ((LiveCaptionViewFragment) fragment).audioRouteSpeaker();
        }
        else if (state.getRoute() == CallAudioState.ROUTE_EARPIECE) {
            ((LiveCaptionViewFragment) fragment).audioRouteEarSpeaker();
        }
        else if (state.getRoute() == CallAudioState.ROUTE_WIRED_HEADSET) {
            ((LiveCaptionViewFragment) fragment).audioRouteEarSpeaker();
        }
    }

    @Override
    public void onHold() {
        super.onHold();
        Log.i(TAG, "onHold");
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onStateChanged(int VoipConnection_State) {
        super.onStateChanged(VoipConnection_State);
        Log.cwd(TAG, "20230909 20230520 20230517 20230314 20230210 onStateChanged state=" +
                Connection.stateToString(VoipConnection_State));
        // The state is recorded in myApp.voipConnection_State only while MainActivity exists.
        // Other code reading that field can otherwise see a stale value.
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            Log.i(TAG, "20210110 onStateChanged() 01");
            return;
        }
        MyApplication myApp = ((MyApplication) ma.getApplicationContext());
        if (myApp == null) {
            Log.i(TAG, "20210110 onStateChanged() 02");
            return;
        }

        myApp.voipConnection_State = VoipConnection_State;

        // Flashing only signals ringing, so it stops once the call is active or disconnected.
        if (VoipConnection_State == STATE_ACTIVE) {
            if (flashTimer != null) {
                try {
                    flashTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            flashLightOff();
        }

        if (VoipConnection_State == STATE_DISCONNECTED) {
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                Log.cwd(TAG, "20230517 getCallsNb()=" + LinphoneManager.getLc().getCallsNb());
                LinphoneManager.getLc().getCallsNb();
            }
            if (flashTimer != null) {
                try {
                    flashTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            flashLightOff();
        }
    }

    public void answer() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            Log.i(TAG, "20230909 20210110 answer() 01");

            // Without a MainActivity instance, answer retries itself every 3000 ms with no limit
            // and does nothing else until the activity exists.
            Handler disconnectTimeoutHandler = new Handler();
            disconnectTimeoutHandler.postDelayed(new Runnable() {
                public void run() {
                    Log.cwd(TAG, "20230909 09 l:1022 Retry answer()");
                    answer();
                }
            }, 3000);

            Log.cwd(TAG, "20230909 09 l:1029 MyConnection -> ma == null");
            return;
        }
        final MyApplication myApp = ((MyApplication) mContext.getApplicationContext());
        if (myApp == null) {
            Log.i(TAG, "20210110 answer() 02");
            return;
        }
        myApp.incomingCallDisplayFlag = false;

        final String strPhoneName12345 = ma.retrieveContactName(myApp.docUserNumber);
        final String strPhoneNumber12345 = myApp.docUserNumber;
        LinphoneCall mCall = null;
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            mCall = LinphoneManager.getLc().getCurrentCall();
            // If the Linphone core exists but has no current call, registration is refreshed and
            // answer returns without scheduling a retry. If the core is null, mCall stays null and
            // execution continues.
            if (mCall == null) {
                Log.i(TAG, "20210110 answer() 03");
                LinphoneManager.getLc().refreshRegisters();
                return;
            }
        }
        Log.cwd("20210110", "strPhoneName12345 : " + strPhoneName12345);
        Log.cwd("20210110", "strPhoneNumber12345 : " + strPhoneNumber12345);
        Log.cwd("20210110", "myApp.docUserNumber : " + myApp.docUserNumber);
        Log.cwd("20210110", "myApp.incomingNumber : " + myApp.incomingNumber);
        // The stripped number replaces incomingNumber and docUserNumber only when it has at least
        // 10 characters. For example, "(555) 123-4567" becomes "5551234567", which has length 10
        // and is stored. Shorter results leave both fields unchanged.
        final String strTmpPhoneNumber99 = PhoneNumberUtils.stripSeparators(strPhoneNumber12345);
        if (strTmpPhoneNumber99.length() == 10) {
            myApp.incomingNumber = strTmpPhoneNumber99;
            myApp.docUserNumber = strTmpPhoneNumber99;
        }
        else if (strTmpPhoneNumber99.length() >= 11) {
            myApp.incomingNumber = strTmpPhoneNumber99;
            myApp.docUserNumber = strTmpPhoneNumber99;
        }

        if (ma != null) {
            // The SIP call is accepted only when the Linphone service is ready. The UI update
            // below runs either way.
            if (LinphoneService.isReady()) {
                if (mCall != null) {
                    Log.d(TAG, "20230517 20210110 - 20190707-08 : mCall != null");
                    // Call parameters are derived from the incoming call, then video and
                    // low-bandwidth mode are switched off before accepting.
                    LinphoneCallParams params = LinphoneManager.getLc().createCallParams(mCall);
                    params.setVideoEnabled(false);
                    params.enableLowBandwidth(false);
                    params.setAudioBandwidth(100);
                    try {
                        LinphoneManager.getLc().acceptCallWithParams(mCall, params);
                        Log.d(TAG, "20230909 20210110 - 20190707-08 : LinphoneManager.getLc().acceptCallWithParams(mCall, params)");
                    } catch (LinphoneCoreException e) {
                        Log.linphone(TAG, "LinphoneCoreException : " + e + "l:605");
                    }
                } else {
                    Log.d(TAG, "20230517 20210110 - 20190707-08 : mCall == null l:626");

                    if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                        try {
                            LinphoneManager.getLc().refreshRegisters();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // View work must run on the main thread. The keypad tab is selected, or, if it is
            // already selected, the visible KeypadFragment gets the number and name directly.
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ma == null) {
                        return;
                    }
                    final String strIncomingCallPhoneNumber = PhoneNumberUtils.stripSeparators(strTmpPhoneNumber99);
                    Log.cwd("20210109", "strIncomingCallPhoneNumber : " + strIncomingCallPhoneNumber);
                    BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                    if (navView != null) {
                        myApp.keypadTextViewPhoneNumber = PhoneNumberUtils.stripSeparators(strIncomingCallPhoneNumber);
                        myApp.keypadTextViewPhoneName = ma.retrieveContactName(myApp.keypadTextViewPhoneNumber);

                        if (navView.getSelectedItemId() != R.id.navigation_keypad) {
                            navView.setSelectedItemId(R.id.navigation_keypad);
                            Log.cwd("OnBoarding", "20210602 20210517 - 022");
                        } else {
                            Fragment fragment = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_keypad));
                            if (fragment != null) {
                                ((KeypadFragment) fragment).setTextView_phoneNumber(Lf_PhoneFormat.number(myApp.keypadTextViewPhoneNumber));
                                ((KeypadFragment) fragment).setTextView_phoneName(myApp.keypadTextViewPhoneName);
                            }
                        }

                        try {
                            ma.callingProgressDialogStart();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Log.d(TAG, "20230517 20210110 - 20190707-08 : ma == null");
        }
    }

    public void decline() {
        final MainActivity ma = MainActivity.instance();
        // Without MainActivity nothing is recorded and the SIP call is not terminated. onReject
        // still disconnects and destroys the Telecom connection.
        if (ma == null) {
            Log.i(TAG, "20210110 answer() 01");
            Log.cwd(TAG, "20230909 09 l:1183 MyConnection -> ma == null");
            return;
        }
        final MyApplication myApp = ((MyApplication) mContext.getApplicationContext());
        if (myApp == null) {
            Log.i(TAG, "20210110 answer() 02");
            return;
        }
        myApp.incomingCallDisplayFlag = false;
        final Context mContext2 = mContext;
        String strPhoneName12345 = ma.retrieveContactName(myApp.docUserNumber);
        String strPhoneNumber12345 = myApp.docUserNumber;

        long db_dialogue_index = 0;
        // Start and end time are taken at the same moment, so a declined call is stored with a
        // duration of about 0 ms.
        long currentTimeInMilli = (new Date()).getTime();
        long currentTimeInMilli2 = (new Date()).getTime();

        DBAdapter mRecentsListDB = new DBAdapter(MainActivity.instance(), null, ParameterID.DB_TABLE_NAME_RECENTS);
        mRecentsListDB.open();
        String strPhoneNumber = PhoneNumberUtils.stripSeparators(strPhoneNumber12345);
        String strPhoneName = strPhoneName12345;
        if (strPhoneName.length() <= 0) {
            strPhoneName = "";
        }
        if (strPhoneName.equalsIgnoreCase("Unknown")) {
            strPhoneName = "";
        }
        if (strPhoneName.equalsIgnoreCase(" Unknown")) {
            strPhoneName = "";
        }
        if (strPhoneName.equalsIgnoreCase(" Unknown ")) {
            strPhoneName = "";
        }
        Log.log_20190317(TAG, "decline: strPhoneNumber: " + strPhoneNumber);
        Log.log_20190317(TAG, "decline: strPhoneName: " + strPhoneName);
        ContentValues items = new ContentValues();
        long starttime = currentTimeInMilli;
        long endtime = currentTimeInMilli2;
        String title = Lf_PhoneFormat.number(strPhoneNumber);
        if (strPhoneName.length() != 0) {
            title = strPhoneName;
        }
        if (strPhoneName.equalsIgnoreCase(Lf_PhoneFormat.number(strPhoneNumber))) {
            title = Lf_PhoneFormat.number(strPhoneNumber);
        }
        String strCaption = "[Call declined by user]\n[For customer support regarding this call, please reference call ID:";
        strCaption += myApp.strCallIndex + "]";

        // A filter type of "S" or "R" stores the call as spam or robocall, and an empty name is
        // replaced with the matching label. Any other value, or null, stores it as a declined
        // incoming call.
        if (myApp.spamCallFiltering_a_type != null) {
            if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                items.put("h_callType", ParameterID.MIPX_CALL_TYPE_SPAM_IB);
                if (strPhoneName.length() == 0) {
                    items.put("h_callPhoneName", mContext.getString(R.string.potential_spam));
                } else {
                    items.put("h_callPhoneName", strPhoneName);
                }
            } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                items.put("h_callType", ParameterID.MIPX_CALL_TYPE_ROBO_IB);
                if (strPhoneName.length() == 0) {
                    items.put("h_callPhoneName", mContext.getString(R.string.robo_call));
                } else {
                    items.put("h_callPhoneName", strPhoneName);
                }
            } else {
                items.put("h_callType", ParameterID.MIPX_CALL_TYPE_DECLINE_IB);
                items.put("h_callPhoneName", strPhoneName);
            }
        } else {
            items.put("h_callType", ParameterID.MIPX_CALL_TYPE_DECLINE_IB);
            items.put("h_callPhoneName", strPhoneName);
        }

        // The database row keeps the number as received, while the in-memory list entries below
        // mostly use the separator-stripped form.
        items.put("h_callPhoneNumber", strPhoneNumber12345);
        items.put("h_callStartTime", starttime);
        items.put("h_callEndTime", endtime);
        items.put("h_caption", strCaption);
        items.put("h_keep_flag", 0);
        items.put("h_callIndex", "");
        items.put("h_flag1", 0);
        items.put("h_flag2", 0);
        items.put("h_flag3", "");

        db_dialogue_index = mRecentsListDB.insertTable(items);

        Log.log_20190317(TAG, "db_dialogue_index : " + db_dialogue_index);

        mRecentsListDB.close();
        myApp.dialogueDB_index = db_dialogue_index;
        // The in-memory list is only updated when the insert returned a non-negative index.
        // Entries go in at position 0, so the newest call comes first.
        if (myApp.recentsListItemsArrayList != null && myApp.dialogueDB_index >= 0) {
            if (myApp.spamCallFiltering_a_type != null) {
                if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                    if (strPhoneName.length() == 0) {
                        strPhoneName = mContext.getString(R.string.potential_spam);
                    }
                    myApp.recentsListItemsArrayList.add(0,
                            new RecentsListItems(db_dialogue_index,
                                    strPhoneName, PhoneNumberUtils.stripSeparators(strPhoneNumber12345),
                                    starttime, endtime,
                                    ParameterID.MIPX_CALL_TYPE_SPAM_IB, strCaption,
                                    0,
                                    0,
                                    "",
                                    0,
                                    (long) 0, ""));
                }
                else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                    if (strPhoneName.length() == 0) {
                        strPhoneName = mContext.getString(R.string.robo_call);
                    }
                    myApp.recentsListItemsArrayList.add(0,
                            new RecentsListItems(db_dialogue_index,
                                    strPhoneName, PhoneNumberUtils.stripSeparators(strPhoneNumber12345),
                                    starttime, endtime,
                                    ParameterID.MIPX_CALL_TYPE_ROBO_IB, strCaption,
                                    0,
                                    0,
                                    "",
                                    0,
                                    (long) 0, ""));
                }
                else {
                    myApp.recentsListItemsArrayList.add(0,
                            new RecentsListItems(db_dialogue_index,
                                    strPhoneName, strPhoneNumber,
                                    starttime, endtime,
                                    ParameterID.MIPX_CALL_TYPE_IB, strCaption,
                                    0,
                                    0,
                                    "",
                                    0,
                                    (long) 0, ""));
                }
            } else {
                myApp.recentsListItemsArrayList.add(0,
                        new RecentsListItems(db_dialogue_index,
                                strPhoneName, PhoneNumberUtils.stripSeparators(strPhoneNumber12345),
                                starttime, endtime,
                                ParameterID.MIPX_CALL_TYPE_IB, strCaption,
                                0,
                                0,
                                "",
                                0,
                                (long) 0, ""));
            }
        }

        // The recents list adapter listens for this action to refresh after the new entry is
        // added.
        Intent broadcastIntent1 = new Intent("selvalor.com.test.vpdpv2.myApp.m_adapter_recents.notifyDataSetChanged");
        mContext2.sendBroadcast(broadcastIntent1);

        // Ending all SIP calls is what actually rejects the call on the SIP side. The Telecom side
        // is ended by the caller, onReject.
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            LinphoneManager.getLc().terminateAllCalls();
        }
        myApp.incomingActivityHideButtonFlag = 0;
        myApp.notificationHeadsUpButtonAnswer = false;
        myApp.notificationHeadsUpButtonDecline = false;
        Log.cwd(TAG, "20230428 07 20230427 05 -- l:764");
    }

    /**
     * On API 21 and later, getRunningAppProcesses lists only this app's own processes, so the
     * check is whether any of them has foreground importance. Older versions compare the package
     * of the top task instead.
     */
    private boolean isAppIsInForeground(Context context) {
        boolean isInForeground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > 20) {
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInForeground = true;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInForeground = true;
            }
        }

        return isInForeground;
    }

    /**
     * This result is only logged. It is always false on API 20 and below.
     */
    private boolean isAppIsInBackground(Context context) {
        boolean isInBackground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > 20) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcess : am.getRunningAppProcesses()) {
                if (runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    for (String activeProcess : runningAppProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = true;
                        }
                    }
                }
            }
        }

        return isInBackground;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void flashLightOnOff() {
        // The flash runs only when the KEY_FLASH_LIGHT preference is on, and that preference
        // defaults to off.
        MyApplication myApp = (MyApplication) mContext.getApplicationContext();
        if (myApp == null) {
            return;
        }

        SharedPreferences prefs = mContext.getSharedPreferences("preferences", 0);
        boolean flashLight = prefs.getBoolean("KEY_FLASH_LIGHT", false);
        if (!flashLight) {
            return;
        }

        flashCount = 0;
        flashTimer = new CountDownTimer(300000, 300) {
            // 300000 -> 300초(밀리초 -> 초 변환), 300 -> 0.3초 간격

            @Override
            public void onTick(long l) {
                Log.cwd(TAG, "20230523 20190404 - millisUntilFinished : " + l);
                flashCount++;
                Log.cwd(TAG, "20230523 20190404 - flashCount : " + flashCount + " : " + flashCount % 2);
                // onTick fires about every 300 ms over 300000 ms, which gives up to 1000 ticks.
                // Odd ticks turn the torch on and even ticks turn it off, so that is about 500
                // on/off cycles. onFinish guarantees it ends off.
                if (flashCount % 2 == 1) {
                    flashLightOn();
                } else {
                    flashLightOff();
                }
            }

            @Override
            public void onFinish() {
                flashLightOff();
            }
        };
        flashTimer.start();
    }

    /**
     * The torch only turns on when the preference is enabled and a camera with a flash was found
     * in the constructor.
     */
    public void flashLightOn() {
        MyApplication myApp = (MyApplication) mContext.getApplicationContext();
        if (myApp == null) {
            return;
        }

        SharedPreferences prefs = mContext.getSharedPreferences("preferences", 0);
        boolean flashLight = prefs.getBoolean("KEY_FLASH_LIGHT", false);
        if (!flashLight) {
            return;
        }

        Log.cwd(TAG, "20230523 flashLightOn");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Log.cwd(TAG, "20230523 cameraId : " + cameraId);
                if (cameraId != null) {
                    Log.cwd(TAG, "20230523 cameraId.length() : " + cameraId.length());
                    if (cameraId.length() >= 1) {
                        if (cameraId.equalsIgnoreCase("0")) {
                            cameraManager.setTorchMode(cameraId, true);
                        } else {
                            cameraManager.setTorchMode(cameraId, true);
                        }
                    }
                }
            } catch (CameraAccessException e) { e.printStackTrace(); }
        }
    }

    /**
     * This method returns early when the preference is off, and it needs a non-null cameraId.
     * cameraId and cameraManager are only set on API 23 and later.
     */
    public void flashLightOff() {
        MyApplication myApp = (MyApplication) mContext.getApplicationContext();
        if (myApp == null) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("preferences", 0);
        boolean flashLight = prefs.getBoolean("KEY_FLASH_LIGHT", false);
        if (!flashLight) {
            return;
        }


        Log.cwd(TAG, "20230523 flashLightOff()");

        if (cameraId == null) {
            Log.cwd(TAG, "20230523 cameraId == null");
            return;
        }
        Log.cwd(TAG, "20230523 cameraId != null");
        if (cameraId.equalsIgnoreCase("0")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    cameraManager.setTorchMode(cameraId, false);
                } catch (CameraAccessException e) {e.printStackTrace();}
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    cameraManager.setTorchMode(cameraId, false);
                } catch (CameraAccessException e) {e.printStackTrace();}
            }
        }
    }

}
