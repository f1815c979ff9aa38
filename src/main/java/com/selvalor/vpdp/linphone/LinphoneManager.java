/*
 * Holds the single SIP core and its account, and turns the core's callbacks into ringing,
 * audio-mode changes and screen changes. createAndStart builds the manager, creates the core with
 * the manager as its listener, and registers the account from shared preferences; destroy stops
 * ringing and destroys the core. callState drives the call flow: an incoming call rings, every
 * later state stops the ringing, Connected switches to communication mode and asks for captions,
 * and the end of the last call goes through endOfCall. Caption progress is read from and written
 * to myApp.innoCapState.
 */
package com.selvalor.vpdp.linphone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;

import androidx.fragment.app.Fragment;

import com.selvalor.vpdp.IncomingCallActivity;
import com.selvalor.vpdp.KeypadFragment;
import com.selvalor.vpdp.LiveCaptionViewFragment;
import com.selvalor.vpdp.Log;
import com.selvalor.vpdp.MainActivity;
import com.selvalor.vpdp.MyApplication;
import com.selvalor.vpdp.R;
import com.selvalor.vpdp.TcpConnectionInfoGet;
import com.selvalor.vpdp.TcpConnectionOpen;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;

import java.io.IOException;

/**
 * Owns the SIP core for LinphoneService and moves the app on as calls change state:
 * an incoming call rings and shows IncomingCallActivity (the Telecom connection raised by the
 * push flow shows it in connection-service mode), a connected call asks the server for the
 * caption connection (CONNECTION_INFO_GET, which leads to the caption screen), and an ended
 * call closes the caption connection or the screen and dismisses the calling dialog.
 */
public class LinphoneManager implements LinphoneCoreListener {
    private static final String TAG = "LinphoneManager";

    /**
     * Set only by createAndStart and cleared by destroy; between those, the static accessors
     * return null.
     */
    private static LinphoneManager instance;

    /**
     * The service's context, used for preferences, the ringtone and starting the ringing screen
     * from outside an activity.
     */
    private final Context mServiceContext;
    private final AudioManager mAudioManager;
    private LinphoneCore mLc;
    /**
     * Host of the registered account. It is null until start_initLiblinphone completes; after
     * that, outgoing numbers become SIP URIs on this host.
     */
    private String mSipHost;
    public MyApplication myApp;
    /**
     * The looping ringtone; it is replaced on each ring and released by stopRinging.
     */
    public MediaPlayer mRingtonePlayerNew;
    public Vibrator mVibrator;

    private LinphoneManager(Context context) {
        mServiceContext = context;
        myApp = (MyApplication) context.getApplicationContext();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Synchronized with destroy so a live instance gets exactly one core. A second call returns
     * the existing manager without reading the account again.
     */
    public static synchronized LinphoneManager createAndStart(Context context) {
        if (instance == null) {
            instance = new LinphoneManager(context);
            // The manager is the core's listener, so callState and registrationState arrive on
            // this object.
            instance.mLc = LinphoneCoreFactory.instance().createLinphoneCore(instance, context);
            instance.start_initLiblinphone();
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance == null) {
            return;
        }
        // Ringing is stopped first so that no ringtone or vibration outlives the core.
        instance.stopRinging();
        instance.mLc.destroy();
        // After this, getLc returns null, which callers such as BluetoothManager check for.
        instance = null;
    }

    public static synchronized LinphoneManager getInstance() {
        return instance;
    }

    public static synchronized LinphoneCore getLc() {
        return instance == null ? null : instance.mLc;
    }

    /**
     * Returns exactly what getLc returns.
     */
    public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return getLc();
    }

    /**
     * (Re)builds the SIP account from the registration the server handed out (caption user
     * number, PSWS host, port and password) and registers it.
     */
    public void start_initLiblinphone() {
        // Reads the same preferences file the app writes; the port falls back to 5060 when none
        // was stored.
        SharedPreferences sharedPref = mServiceContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String user = sharedPref.getString("CaptionUserNumber", "");
        String host = sharedPref.getString("KEY_PSWS_HOST_ADDR", "");
        String port = sharedPref.getString("KEY_PSWS_HOST_PORT", "5060");
        String password = sharedPref.getString("KEY_PSWS_HOST_PASSWORD", "");
        // An empty user, the text NONE in any letter case, or no host means there is no account
        // yet, and the core keeps whatever it had.
        if (user.length() == 0 || user.equalsIgnoreCase("NONE") || host.length() == 0) {
            Log.linphone(TAG, "start_initLiblinphone : no account");
            return;
        }
        // Old accounts and credentials are dropped first so a repeated call does not stack
        // duplicates. Example: user 5551234567 with host H and port 5060 gives the identity
        // sip:5551234567@H and the proxy sip:H:5060.
        mLc.clearProxyConfigs();
        mLc.clearAuthInfos();
        mLc.addAuthInfo(user, password, host);
        LinphoneProxyConfig cfg = new LinphoneProxyConfig("sip:" + user + "@" + host, "sip:" + host + ":" + port);
        mLc.addProxyConfig(cfg);
        mLc.setDefaultProxyConfig(cfg);
        // Set last, so outgoing calls switch to SIP URIs only once a complete account is in place.
        mSipHost = host;
    }

    /** Calls the number through the registered account. */
    public void newOutgoingCall(String number, String displayName) {
        // Separators are removed first: "(555) 333-4444" becomes 5553334444, then
        // sip:5553334444@host when a host is set. Without a host, the bare digits go to invite.
        String to = PhoneNumberUtils.stripSeparators(number);
        if (mSipHost != null) {
            to = "sip:" + to + "@" + mSipHost;
        }
        Log.linphone(TAG, "newOutgoingCall : " + to + " (" + displayName + ")");
        try {
            mLc.invite(to);
        } catch (LinphoneCoreException e) {
            Log.linphone(TAG, "newOutgoingCall : " + e);
            // A failed invite runs the same cleanup as an ended call, so a waiting dialog or
            // ringing screen is closed.
            endOfCall();
        }
    }

    public void routeAudioToSpeaker() {
        // Both the platform and the core are switched so that they agree on the output.
        mAudioManager.setSpeakerphoneOn(true);
        mLc.enableSpeaker(true);
    }

    public void routeAudioToReceiver() {
        mAudioManager.setSpeakerphoneOn(false);
        mLc.enableSpeaker(false);
    }

    private void startRinging() {
        // Silent mode skips both vibration and sound.
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (mVibrator != null && mVibrator.hasVibrator()) {
            // Off 0 ms, on 1000 ms, off 1000 ms, repeating from index 1. The result is one second
            // of vibration and one second of pause until cancel.
            long[] pattern = {0, 1000, 1000};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mVibrator.vibrate(VibrationEffect.createWaveform(pattern, 1));
            } else {
                mVibrator.vibrate(pattern, 1);
            }
        }
        // Vibrate mode stops here, so only normal mode also plays the ringtone.
        if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        try {
            MediaPlayer player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            player.setDataSource(mServiceContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            player.setLooping(true);
            player.prepare();
            player.start();
            // A previous player, from an earlier ring, is released and replaced only after the new
            // one has started.
            if (mRingtonePlayerNew != null) {
                mRingtonePlayerNew.release();
            }
            mRingtonePlayerNew = player;
        } catch (IOException | RuntimeException e) {
            // A failure to load or play the ringtone is only logged; any vibration already started
            // goes on.
            Log.linphone(TAG, "ringtone : " + e);
        }
    }

    private void stopRinging() {
        if (mRingtonePlayerNew != null) {
            mRingtonePlayerNew.release();
            mRingtonePlayerNew = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        Log.linphone(TAG, "callState : " + state + " : " + message);
        if (state == LinphoneCall.State.IncomingReceived) {
            startRinging();
            // In connection-service mode the push flow has already handed the call to Telecom,
            // whose connection shows and answers it.
            if (myApp.connectionService == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return;
            }
            // Only one ringing screen is started; while it is open, a second incoming call does
            // not start another.
            if (IncomingCallActivity.instance() == null) {
                Intent intent = new Intent(mServiceContext, IncomingCallActivity.class);
                // Needed because the service context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mServiceContext.startActivity(intent);
            }
            return;
        }
        // Every state other than IncomingReceived stops the ringing, whether the call was
        // answered, refused or ended.
        stopRinging();
        if (state == LinphoneCall.State.Connected) {
            // MODE_IN_COMMUNICATION is the platform's audio mode for VoIP calls.
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            requestCaptionConnection();
        } else if ((state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) && lc.getCallsNb() == 0) {
            // Reached only when no call is left, so one call ending among several neither resets
            // the audio mode nor closes captions.
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            endOfCall();
        }
    }

    /**
     * The voice path is up: the server is asked for the caption connection, unless one is being
     * set up or running (innoCapState 0 is idle, 9 a closed connection).
     */
    private void requestCaptionConnection() {
        MainActivity ma = MainActivity.instance();
        // Without MainActivity there is nothing to show captions on. Example: a state of 0 or 9
        // goes on to the request, while a state such as 5 returns here.
        if (ma == null || (myApp.innoCapState != 0 && myApp.innoCapState != 9)) {
            return;
        }
        // The TcpConnectionInfoGet is created once, with the main activity, and kept in
        // MyApplication for reuse.
        TcpConnectionInfoGet tcpConnectionInfoGet = myApp.getTcpConnectionInfoGet();
        if (tcpConnectionInfoGet == null) {
            myApp.setTcpConnectionInfoGet(new TcpConnectionInfoGet(ma));
            tcpConnectionInfoGet = myApp.getTcpConnectionInfoGet();
        }
        try {
            // An IOException only goes to the stack trace, and no retry is made.
            tcpConnectionInfoGet.ready_TCP_CONNECTION_INFO_GET();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The last call is gone. A ringing screen is closed. While captions run, the server is asked
     * to close the caption connection (its close result ends the caption screen); a caption
     * screen still being set up is finished; otherwise the calling dialog is dismissed.
     */
    private void endOfCall() {
        // The ringing screen is finished first, so a call that ends while still ringing closes it
        // even when MainActivity is gone.
        IncomingCallActivity incomingCallActivity = IncomingCallActivity.instance();
        if (incomingCallActivity != null) {
            incomingCallActivity.finish();
        }
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        TcpConnectionOpen tcpConnectionOpen = myApp.getTcpConnectionOpen();
        Fragment fragment = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_live_caption_view));
        // Example: state 5 with a TcpConnectionOpen present becomes 9, and the close is sent.
        // State 9 skips this branch: with the caption fragment present it takes the disconnect
        // dialog, and state 0 dismisses the calling dialog.
        if (myApp.innoCapState >= 5 && myApp.innoCapState != 9 && tcpConnectionOpen != null) {
            // Set before sending, so a second end-of-call does not send another close.
            myApp.innoCapState = 9;
            myApp.connectionCloseCause = 0;
            try {
                tcpConnectionOpen.ready_TCP_CONNECTION_CLOSE();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (myApp.innoCapState != 0 && fragment instanceof LiveCaptionViewFragment) {
            ((LiveCaptionViewFragment) fragment).txSocketDisconnectDialog();
        } else {
            ma.callingProgressDialogStop();
        }
    }

    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
        Log.linphone(TAG, "registrationState : " + state);
        // Every registration change refreshes the keypad status line; showServerStatus returns
        // quietly when there is no MainActivity.
        showServerStatus(MainActivity.instance());
    }

    /** The keypad's status line: whether the SIP account is registered, and the server type TcpAppControl stored. */
    public static void showServerStatus(MainActivity ma) {
        // A null activity, or a keypad fragment not yet added, leaves no status line to update.
        Fragment keypad = ma == null ? null : ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_keypad));
        if (!(keypad instanceof KeypadFragment)) {
            return;
        }
        LinphoneProxyConfig cfg = getLc() == null ? null : getLc().getDefaultProxyConfig();
        // Any state other than RegistrationOk, including in-progress and no account at all, shows
        // offline.
        boolean registered = cfg != null && cfg.getState() == LinphoneCore.RegistrationState.RegistrationOk;
        ((KeypadFragment) keypad).setTextView_voipServerStatus(ma.getString(registered ? R.string.label_online : R.string.label_offline));
        ((KeypadFragment) keypad).setTextView_voipServerType(((MyApplication) ma.getApplicationContext()).getServerType());
    }
}
