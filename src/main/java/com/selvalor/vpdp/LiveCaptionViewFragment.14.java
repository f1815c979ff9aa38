package com.selvalor.vpdp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.media.MediaRouter;
import com.selvalor.vpdp.linphone.LinphoneManager;

public class LiveCaptionViewFragment extends Fragment {

    static final String TAG;

    public AppCompatImageView tbSpeaker;
    public boolean tbSpeakerFlag = false;
    public SharedPreferences sharedPref;
    public LinearLayoutCompat linearLayoutButtonSpeaker;

    private SensorEventListener getSensorListener() {
        return new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {

                Log.cwd(TAG, "20230508 09 13 01 - onSensorChanged: " + event.toString());

            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

                Log.cwd(TAG, "20230508 09 13 01 - onAccuracyChanged: " + sensor.toString() + ", accuracy: " + accuracy);

            }
        };
    }

    private int getGSMSignalStrength(SignalStrength signalStrength) {
        Log.v(TAG, "getGSMSignalStrength " + signalStrength);
        MainActivity ma = MainActivity.instance();
        // Without a MainActivity the level is reported as 0, the same value as an unknown signal.
        if (ma == null) {
            return 0;
        }

        ConnectivityManager cm = (ConnectivityManager) ma.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) ma.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        int strengthAmplitude = signalStrength.getGsmSignalStrength();

        // Raw GSM values 3-4 map to 1, 5-7 to 2, 8-11 to 3 and 12 or more to 4. Values 0 or below,
        // 1, 2 and 99 all fall through to 0. Example: 10 gives 3.
        if (strengthAmplitude > 0) {
            // 99 = Unknown
            if (strengthAmplitude > 2 && strengthAmplitude != 99) {
                // Good signal.
                if (strengthAmplitude >= 12) {

                    // full signal
                    return 4;
                } else if (strengthAmplitude >= 8) {

                    // quite good signal
                    return 3;

                } else if (strengthAmplitude >= 5) {

                    // quite poor signal
                    return 2;

                } else {
                    // poor signal
                    return 1;
                }
            } else {
                // unknown signal level
            }
        } else {
            int sdkInt = Build.VERSION.SDK_INT;
        }

        return 0;

    }

    private int getGsmDbm(SignalStrength signalStrength) {
        return 0;
    }

    private int getCdmaAsuLevel(SignalStrength signalStrength) {
        final int cdmaDbm = signalStrength.getCdmaDbm();
        final int cdmaEcio = signalStrength.getCdmaEcio();
        int levelDbm;
        int levelEcio;
        int cdmaAsuLevel;

        // Maps dBm onto 16, 8, 4, 2 or 1. Anything below -100 gives 99 rather than 0.
        if (cdmaDbm >= -75) levelDbm = 16;
        else if (cdmaDbm >= -82) levelDbm = 8;
        else if (cdmaDbm >= -90) levelDbm = 4;
        else if (cdmaDbm >= -95) levelDbm = 2;
        else if (cdmaDbm >= -100) levelDbm = 1;
        else levelDbm = 99;

        // Ec/Io are in dB*10
        if (cdmaEcio >= -90) levelEcio = 16;
        else if (cdmaEcio >= -100) levelEcio = 8;
        else if (cdmaEcio >= -115) levelEcio = 4;
        else if (cdmaEcio >= -130) levelEcio = 2;
        else if (cdmaEcio >= -150) levelEcio = 1;
        else levelEcio = 99;

        // The combined level is the smaller of the two, so the weaker measure decides. Example:
        // cdmaDbm -85 gives 4 and cdmaEcio -95 gives 8, so the result is 4. The 99 returned below
        // the lowest threshold never wins unless both readings are below their lowest thresholds,
        // in which case the result is 99.
        cdmaAsuLevel = (levelDbm < levelEcio) ? levelDbm : levelEcio;

        Log.v(TAG, "getCdmaAsuLevel=" + cdmaAsuLevel);
        return cdmaAsuLevel;
    }

    private int getEvdoAsuLevel(SignalStrength signalStrength) {
        final int evdoDbm = signalStrength.getEvdoDbm();
        final int evdoSnr = signalStrength.getEvdoSnr();
        int levelEvdoDbm;
        int levelEvdoSnr;
        int evdoAsuLevel;

        if (evdoDbm >= -65) levelEvdoDbm = 16;
        else if (evdoDbm >= -75) levelEvdoDbm = 8;
        else if (evdoDbm >= -85) levelEvdoDbm = 4;
        else if (evdoDbm >= -95) levelEvdoDbm = 2;
        else if (evdoDbm >= -105) levelEvdoDbm = 1;
        else levelEvdoDbm = 99;

        // The SNR thresholds use the same 16/8/4/2/1 scale. An SNR of 0 or less gives 99.
        if (evdoSnr >= 7) levelEvdoSnr = 16;
        else if (evdoSnr >= 6) levelEvdoSnr = 8;
        else if (evdoSnr >= 5) levelEvdoSnr = 4;
        else if (evdoSnr >= 3) levelEvdoSnr = 2;
        else if (evdoSnr >= 1) levelEvdoSnr = 1;
        else levelEvdoSnr = 99;

        // Same rule as the CDMA level. Example: evdoDbm -80 gives 4 and evdoSnr 6 gives 8, so the
        // result is 4. Both readings below their lowest thresholds give 99.
        evdoAsuLevel = (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
        Log.v(TAG, "getEvdoAsuLevel=" + evdoAsuLevel);
        return evdoAsuLevel;
    }

    public int getLteRsrq(SignalStrength signalStrength) {
        return 0;
    }

    private int getLteDbm(SignalStrength signalStrength) {

        Log.v(TAG, "getLteDbm " + signalStrength);
        return 0;
    }

    private int getLteAsuLevel(SignalStrength signalStrength) {

        int lteDbm = getLteDbm(signalStrength);
        // Converts dBm to an ASU-style value by adding 140, so -100 dBm becomes 40.
        // Integer.MAX_VALUE maps to 255 instead of overflowing.
        int lteAsuLevel = (lteDbm == Integer.MAX_VALUE ? 255 : lteDbm + 140);
        Log.v(TAG, "Lte Asu level: " + lteAsuLevel);
        return lteAsuLevel;
    }

    private int getLteLevel(SignalStrength signalStrength) {

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return 0;
        }

        ConnectivityManager cm = (ConnectivityManager) ma.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) ma.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        Log.v(TAG, "getLteLevel " + signalStrength);

        return 0;
    }

    public int getAsuLevel(SignalStrength signalStrength) {

        final int cdmaAsuLevel;
        final int evdoAsuLevel;

        final int asuLevel;
        if (signalStrength.isGsm()) {

            int lteLevel = getLteLevel(signalStrength);

            // if lteLevel = 0, use GSM instead
            if (lteLevel == 0) {
                // The raw GSM reading is returned as the ASU level. Unlike the CDMA path, it is
                // not mapped to 16/8/4/2/1.
                asuLevel = signalStrength.getGsmSignalStrength();
            } else {
                asuLevel = getLteAsuLevel(signalStrength);
            }
        } else {
            cdmaAsuLevel = getCdmaAsuLevel(signalStrength);
            evdoAsuLevel = getEvdoAsuLevel(signalStrength);

            // A zero from one side means the other side is used on its own. Only when both are
            // non-zero does the smaller, weaker one win.
            if (evdoAsuLevel == 0) {
                asuLevel = cdmaAsuLevel;
            } else {
                if (cdmaAsuLevel == 0) {
                    asuLevel = evdoAsuLevel;
                } else {
                    asuLevel = cdmaAsuLevel < evdoAsuLevel ? cdmaAsuLevel : evdoAsuLevel;
                }
            }
        }

        Log.v(TAG, "getAsuLevel=" + asuLevel);
        return asuLevel;
    }

    /**
     * Updates the speaker button and audio route when a media route is selected. Route additions
     * and changes are only logged.
     */
    private final class MyCallback extends MediaRouter.Callback {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteAdded(router, route);
            Log.cwd(TAG, "20220902 20211229 - MediaRouter.Callback - onRouteAdded : " + route.getName());
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteChanged(router, route);
            Log.cwd(TAG, "20220902 20220209 20211229 - MediaRouter.Callback - onRouteChanged : " + route.getName());
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route, int type) {
            super.onRouteSelected(router, route, type);
            MainActivity ma = MainActivity.instance();
            if (ma == null) {
                return;
            }

            Log.cwd(TAG, "20220902 20220715 20220209 20211229 - MediaRouter.Callback - onRouteSelected : " + route.getName() + " , " + type);

            // Only type 3 changes the speaker button and audio route. All other types are ignored.
            switch (type) {
                case 3:

                    // Matched case-insensitively. Any other route name is handled as the Bluetooth
                    // branch.
                    if (route.getName().equalsIgnoreCase("Phone")) {

                        Log.cwd(TAG, "20230925 l:16216 linearLayoutButtonSpeaker.setBackgroundResource(0)");
                        linearLayoutButtonSpeaker.setBackgroundResource(0);
                        TypedValue value = new TypedValue();
                        // Restores the themed button background that the Bluetooth branch cleared.
                        ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, value, true);
                        linearLayoutButtonSpeaker.setBackgroundResource(value.resourceId);

                        // When the preference has never been saved, speaker mode counts as on.
                        tbSpeakerFlag = sharedPref.getBoolean(SettingsDefine.PREFS_SPEAKER_MODE, true);

                        if (tbSpeakerFlag) {

                            Log.cwd(TAG, "20220902 20220715 20210429 20220209 20211229 - MediaRouter.Callback - 2020 ic_speaker_on");

                            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_speaker_on));
                            setSpeakerButtonClickable(true);

                            audioRouteSpeaker();

                        } else {

                            Log.cwd(TAG, "20220902 20220715 20210429 20220209 20211229 - MediaRouter.Callback - 2020 ic_lock_silent_mode");

                            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_lock_silent_mode));
                            setSpeakerButtonClickable(true);

                            audioRouteEarSpeaker();
                        }
                    } else {

                        Log.cwd(TAG, "20220715 20210429 20220209 20211229 - MediaRouter.Callback - 2020 ic_bluetooth_speaker");
                        Log.cwd(TAG, "20230925 l:16241 linearLayoutButtonSpeaker.setBackgroundResource(0)");
                        linearLayoutButtonSpeaker.setBackgroundResource(0);

                        tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_bluetooth_speaker));

                        // The button is disabled while this route is selected. Only the Phone
                        // branch turns it back on.
                        setSpeakerButtonClickable(false);

                        audioRouteBluetooth();
                        audioRouteEarSpeaker();
                        audioRouteBluetooth();
                    }

                    break;

                default:
                    break;
            }
        }
    }

    public void routeSpeaker(int route) {
        MainActivity.instance();
    }

    public void reDisplayCaption(int VisibleFlag) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            LinphoneManager.getLc().getCallsNb();
        }

    }

    public void disableDtmfButton(int flag) {}

    public void doBackButton() {}

    class MusicIntentReceiver extends BroadcastReceiver {
        private MusicIntentReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Answers the incoming call off the main thread, then closes the incoming call screen. It
     * returns "Executed" on success and "Failure" when either activity is missing.
     */
    private class MyInComingCallAcceptTask extends AsyncTask<String, Integer, String> {

        MainActivity ma = MainActivity.instance();
        IncomingCallActivity incomingCallActivity = IncomingCallActivity.instance();

        private String strIncomingCallPhoneNumber;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The instances are read again here because the field initializers ran when the task
            // was constructed. Either activity may have appeared or gone since then.
            ma = MainActivity.instance();
            incomingCallActivity = IncomingCallActivity.instance();

            if (ma == null) {
                return;
            }

            if (incomingCallActivity == null) {
                return;
            }

            // Read in onPreExecute, which runs on the main thread, because the view must not be
            // touched from the background thread. If either activity is missing, the number stays
            // null.
            strIncomingCallPhoneNumber = incomingCallActivity.mTextView_PhoneNumber.getText().toString();
        }

        @Override
        protected String doInBackground(String... params) {

            // These checks repeat the onPreExecute conditions, because an early return there does
            // not stop doInBackground from running.
            if (ma == null) {
                return "Failure";
            }

            if (incomingCallActivity == null) {
                return "Failure";
            }

            if (incomingCallActivity != null) {

                Log.cwd(TAG, "20210222 - answer() : 1002");
                // Runs on the AsyncTask worker thread, not the main thread.
                incomingCallActivity.answer();

                // Finishing the activity is posted to its UI thread because this method runs on a
                // worker thread.
                incomingCallActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.finishAfterTransition(incomingCallActivity);
                    }
                });
            }
            return "Executed";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            org.linphone.mediastream.Log.d(TAG + " onProgressUpdate", "You are in progress update ... " + values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

}
