package com.selvalor.vpdp;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.widget.ImageButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.net.IpAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class KeypadFragment extends Fragment  {
    private static final String TAG;
    private AppCompatTextView textViewPhoneName;
    private AppCompatEditText textViewPhoneNumber;
    private AppCompatTextView textViewServerStatus;
    private AppCompatTextView textViewServerType;


    private ImageButton imageButtonCall;

    private SharedPreferences sharedPref;

    private MyApplication myApp;

    public void setTitle1(String sTitle){
        Log.d("20200816", "setTitle1: "+ sTitle);
    }

    /**
     * A null value or an unbound view leaves the label unchanged.
     */
    public void setTextView_voipServerType(String sVoipServerStatus) {
        Log.d("20201015", "setTextView_voipServerStatus: " + sVoipServerStatus);
        if (sVoipServerStatus == null) return;
        try {
            if(textViewServerType != null ) {
                textViewServerType.setText(sVoipServerStatus);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any failure here, including an unbound view, is caught and printed, so callers never see an
     * exception.
     */
    public void setTextView_voipServerStatus(String sVoipServerStatus){
        Log.d("20200816", "setTextView_voipServerStatus: "+ sVoipServerStatus);
        try{
            textViewServerStatus.setText(sVoipServerStatus);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setOptionFlagDisplay001(){
        Log.d("20200816", "setOptionFlagDisplay001");
    }

    /**
     * Returns "" when the view is not bound or holds no text. An exception also yields "".
     */
    public String getTextView_phoneNumber(){
        String sPhoneNumber = "";
        try {
            if(textViewPhoneNumber != null ) {
                if (textViewPhoneNumber.getText() == null) return "";
                sPhoneNumber = textViewPhoneNumber.getText().toString();
            }
        }catch (Exception e){

        }
        return sPhoneNumber;
    }

    /**
     * A null number or an unbound view leaves the field unchanged.
     */
    public void setTextView_phoneNumber(String sPhoneNumber){
        Log.d(TAG, "20230921 l:8346 setTextView_phoneNumber: " + sPhoneNumber);
        if (sPhoneNumber == null) {
            return;
        }

        if (textViewPhoneNumber == null)  return;
        Log.d(TAG, "20230921 l:8358 textViewPhoneNumber != null");
        // Separators are stripped before the match, so "+1 555-555-0100" becomes "+15555550100"
        // and shows the label instead of digits. The label is set on the calling thread, while a
        // formatted number is posted to the UI thread.
        if(PhoneNumberUtils.stripSeparators(sPhoneNumber).endsWith("5555550100")){
            textViewPhoneNumber.setText("VoiceRelay Test Call");
        }else {
            String str123 = Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(sPhoneNumber));
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                textViewPhoneNumber.setText(str123);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Returns "" when the view is not bound or holds no text.
     */
    public String getTextView_phoneName(){
        if(textViewPhoneName == null) return "";
        if(textViewPhoneName.getText() == null) return "";
        return textViewPhoneName.getText().toString();
    }

    /**
     * A null name or an unbound view leaves the current name shown.
     */
    public void setTextView_phoneName(String sPhoneName){
        Log.d("20200816", "setTextView_phoneName: "+ sPhoneName);
        if(sPhoneName == null) return;
                    if(textViewPhoneName == null)  return;
                    try {
                        textViewPhoneName.setText(sPhoneName);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
    }


    /**
     * The lookups run on a new thread. An UnknownHostException ends the whole task, so neither UI
     * post is made. With no data network the lookups are skipped, but both posts still run.
     */
    public void serverTypePositionDisplay()
    {
        new Thread()
        {
            public void run()
            {
                final MainActivity a = MainActivity.instance();
                if (a == null) return;

                if (a.checkDataNetworkAvailable() == true) {
                    IpAddress serverIp ;
                    IpAddress serverIp_reg, serverIp_regtb;
                    try{
                        serverIp = IpAddress.getByName(myApp.TCP_REGISTRATION_SERVER_DNS);
                        IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                        serverIp_reg = IpAddress.getByName("reg.provider.example");
                        serverIp_regtb = IpAddress.getByName("regtb.provider.example");
                    }catch (UnknownHostException e) {
                        e.printStackTrace();
                        return;
                    }
                    Log.linphone(TAG, "20170921 - locale: "+ Locale.getDefault().toString());

                    if (Locale.getDefault().toString().endsWith("_US") == true) {
                        if (!serverIp.toString().equalsIgnoreCase(serverIp_reg.toString())){
                            serverIp.toString().equalsIgnoreCase(serverIp_regtb.toString());
                        }
                    }
                    else {
                        if (!serverIp.toString().equalsIgnoreCase(serverIp_reg.toString())){
                            serverIp.toString().equalsIgnoreCase(serverIp_regtb.toString());
                        }
                    }

                }

                a.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });


                a.runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked again because the activity may be gone by the time the UI thread
                        // runs this.
                        MainActivity a = MainActivity.instance();
                        if (a == null) return;
                    setOptionFlagDisplay001();
                    }
                });

            }
        }.start();
    }

    public void clickCallButton(){
        // Runs the call button's click listener as if the user had tapped it; the button must
        // already be bound.
        imageButtonCall.performClick();
    }



    private ToneGenerator toneGenerator;
    /**
     * keyIndex 0 to 9 plays that digit's DTMF tone, 10 plays star and 11 plays pound. Other values
     * play no tone but may still vibrate.
     */
    private void doVibrationAndTone(int keyIndex)
    {

        MainActivity a = MainActivity.instance();
        if(a == null) return;
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);

        // Taken in every ringer mode except silent; the third test already covers the first two.
        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL  ||  am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE  ||  am.getRingerMode() != AudioManager.RINGER_MODE_SILENT)
        {

            // Haptics default to on when the preference has never been set.
            if (sharedPref.getBoolean("dial_enable_haptic", true))
            {
                Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
                if(vibrator != null) {
                    // VibrationEffect needs API 26; older devices use the plain duration call.
                    // Both vibrate for 50 ms.
                    if (Build.VERSION.SDK_INT >= 26) {
                        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    else {
                        vibrator.vibrate(50);
                    }
                }
                // with haptics on, the tone is only played in normal ringer mode
                if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                    if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)  return ;
                    if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT)  return ;
                }

            }

            // With haptics on, the tone plays only in normal mode. With haptics off, it also plays
            // in vibrate mode.
            if (sharedPref.getBoolean("dial_enable_dial_tone", true))
            {
                AudioManager mgr = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
                if (mgr != null) {
                    mgr.getStreamVolume(AudioManager.STREAM_DTMF);
                    mgr.getStreamMaxVolume(AudioManager.STREAM_DTMF);
                    try {
                        if (toneGenerator == null) {
                            // Created once and reused for every key press. The volume is 80 on
                            // ToneGenerator's 0 to 100 scale, and each tone lasts 150 ms.
                            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                        }
                        if (keyIndex == 0) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_0, 150);
                        }else if (keyIndex == 1) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 150);
                        }else if (keyIndex == 2) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_2, 150);
                        }else if (keyIndex == 3) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_3, 150);
                        }else if (keyIndex == 4) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_4, 150);
                        }else if (keyIndex == 5) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_5, 150);
                        }else if (keyIndex == 6) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_6, 150);
                        }else if (keyIndex == 7) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_7, 150);
                        }else if (keyIndex == 8) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_8, 150);
                        }else if (keyIndex == 9) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_9, 150);
                        }else if (keyIndex == 10) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 150);
                        }else if (keyIndex == 11) {
                            toneGenerator.startTone(ToneGenerator.TONE_DTMF_P, 150);
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("dial_enable_dial_tone", false);
                        editor.apply();
                    }
                }
            }
        }
        return ;
    }


    /**
     * Before KitKat, the allowed-providers string is searched for gps or network. From KitKat on,
     * every location mode other than off counts as enabled, including battery saving. A missing
     * setting or an unknown mode gives false.
     */
    public static boolean isGpsEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return (provider.matches(".*gps.*") || provider.matches(".*network.*"));
        } else {
            Log.d5(TAG,"isGpsEnable(this)");
            int status = 0;
            try {
                status = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            switch (status) {
                case Settings.Secure.LOCATION_MODE_OFF:
                    Log.d5(TAG,"isGpsEnable(this) : LOCATION_MODE_OFF");
                    return false;
                case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                    return true;
                default:
                    Log.d5(TAG,"isGpsEnable(this) : Error");
                    return false;
            }

        }
    }


    /**
     * Uses the allowed-providers string on every API level. It returns false whenever neither gps
     * nor network is listed, whether or not the dialog could be shown. The dialog is not stored in
     * myApp.
     */
    public boolean chkGpsService() {

        MainActivity a = MainActivity.instance();
        if (a == null) return false;

        String gps = android.provider.Settings.Secure.getString(a.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (!(gps.matches(".*gps.*") || gps.matches(".*network.*"))) {
            try {
                AlertDialog.Builder builder = null;
                // API 21 uses the platform Material alert theme, 22 and later use the app's
                // AlertDialogStyle1, and anything older uses the default theme.
                if (Build.VERSION.SDK_INT == 21) {
                    builder = new AlertDialog.Builder(a, android.R.style.Theme_Material_Dialog_Alert);
                } else if (Build.VERSION.SDK_INT >= 22) {
                    builder = new AlertDialog.Builder(a, R.style.AlertDialogStyle1);
                } else {
                    builder = new AlertDialog.Builder(a);
                }

                builder.setTitle("Location service is disabled");
                builder.setMessage("VoiceRelay needs access to your location for E911-call");

                builder.setPositiveButton("Enable",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                startActivity(intent);

                            }
                        });

                builder.setNeutralButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                builder.create().show();
            } catch(Exception e){
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }
    public void gpsServiceEnableDialogue() {

        MainActivity a = MainActivity.instance();
        if (a == null) return;

        if (textViewPhoneNumber.getText() == null) return;
    }

    /**
     * Shows the location prompt unless it was answered within the last day, a test call is
     * flagged, or a call is in progress.
     */
    public void gpsServiceEnableDialogueV2() {

        MainActivity a = MainActivity.instance();
        if (a == null) return;

        if(textViewPhoneNumber != null) {
            if(textViewPhoneNumber.getText() == null){
                Log.cwd(TAG, "20220711 03 - textViewPhoneNumber.getText() == null");
                return;
            }
        }

        // An open location dialog is dismissed and the stored time reset to 0, so the one-day
        // check below passes and a fresh dialog replaces it. If a later check returns early, the
        // old dialog stays dismissed and the time stays 0.
        if (myApp.gsAlertDialog101 != null && myApp.gsAlertDialog101.isShowing() == true) {

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("KEY_GPS_ENABLE_NOTI_TIME", 0);
            editor.apply();
            try {
                myApp.gsAlertDialog101.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This time is captured when the dialog is built and is also what the buttons store, so
        // the day counts from when it was shown, not from when it was answered.
        Date currentTime = Calendar.getInstance().getTime();
        long oldTime = sharedPref.getLong("KEY_GPS_ENABLE_NOTI_TIME", 0);
        Log.cwd(TAG, "20220711 03 - currentTime: " + currentTime.getTime());
        Log.cwd(TAG, "20220711 03 - oldTime: " + oldTime);

        // The prompt is skipped for one day (86,400,000 ms) after a button press. For example,
        // Cancel at 10:00 blocks it until 10:00 the next day. Only the two buttons store the time,
        // so closing the dialog another way leaves the stored time unchanged.
        if (currentTime.getTime()-oldTime < 86400000) { // 86,400,000 (1DAY)
            Log.cwd(TAG, "20220711 03 - 20220608 - diff currentTime: " + (currentTime.getTime()-oldTime));
            return;
        }

        String str = sharedPref.getString("SELVALOR_TEST_CALL", "NONE");
        // A stored "YES" in any letter case suppresses the prompt.
        if (str.equalsIgnoreCase("YES") == true) {
            Log.cwd(TAG, "20220711 03 - SELVALOR_TEST_CALL : YES");
            return;
        }

        // getLc() is only called once the manager is known to exist. Any call in progress
        // suppresses the prompt.
        if ((LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null && LinphoneManager.getLc().getCallsNb() >= 1)) {
            return;
        }

        try {
            AlertDialog.Builder builder = null;
            if (Build.VERSION.SDK_INT == 21) {
                builder = new AlertDialog.Builder(a, android.R.style.Theme_Material_Dialog_Alert);
            } else if (Build.VERSION.SDK_INT >= 22) {
                builder = new AlertDialog.Builder(a, R.style.AlertDialogStyle1);
            } else {
                builder = new AlertDialog.Builder(a);
            }

            builder.setTitle("Location service is disabled");
            builder.setMessage("VoiceRelay needs access to your location for E911-call");

            builder.setPositiveButton("Enable",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putLong("KEY_GPS_ENABLE_NOTI_TIME", currentTime.getTime());
                            editor.apply();
                            Log.cwd(TAG, "20220711 03 - 01 - 20220608 - currentTime: " + currentTime.getTime());

                            myApp.gsAlertDialog101 = null;

                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivity(intent);
                        }
                    });

            builder.setNeutralButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putLong("KEY_GPS_ENABLE_NOTI_TIME", currentTime.getTime());
                            editor.apply();
                            Log.cwd(TAG, "20220711 03 - 02 - 20220608 - currentTime: " + currentTime.getTime());

                            myApp.gsAlertDialog101 = null;
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();

            // Keeps at most one location dialog showing and referenced by gsAlertDialog101.
            if ( myApp.gsAlertDialog101 != null && myApp.gsAlertDialog101.isShowing() == true) {

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("KEY_GPS_ENABLE_NOTI_TIME", 0);
                editor.apply();
                try {
                    myApp.gsAlertDialog101.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Stored before show() so the buttons and later calls can find and dismiss it.
            myApp.gsAlertDialog101 = alert;
            alert.show();
            Log.cwd(TAG, "20220711 03 - alert.show()");

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the notification-permission prompt under the same test-call and active-call checks,
     * rate-limited by an in-memory timestamp rather than a preference.
     */
    public void postNotificationEnableDialogueV2() {
        MainActivity a = MainActivity.instance();
        if (a == null) return;

        // the dialog is shown at most once an hour
        if(myApp.postNotificationAlertDialogueTime > 0)
        {
            long diffTime = System.currentTimeMillis() - myApp.postNotificationAlertDialogueTime;
            Log.cwd(TAG, "20230820 postNotificationEnableDialogueV2 diffTime: " + diffTime);
            // A difference of zero or less, such as after the clock moves back, also suppresses
            // the dialog. 3,600,000 ms is one hour.
            if( diffTime <= 0 || diffTime < 3600000 ) {
                return;
            }
        }


        if(textViewPhoneNumber.getText() == null){
            Log.cwd(TAG, "20220711 03 - textViewPhoneNumber.getText() == null");
            return;
        }

        // A location dialog tracked in gsAlertDialog101 is dismissed first, so it does not stay
        // open behind this prompt.
        if (myApp.gsAlertDialog101 != null && myApp.gsAlertDialog101.isShowing() == true) {

            try {
                myApp.gsAlertDialog101.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String str = sharedPref.getString("SELVALOR_TEST_CALL", "NONE");
        if (str.equalsIgnoreCase("YES") == true) {
            Log.cwd(TAG, "20220711 03 - SELVALOR_TEST_CALL : YES");
            return;
        }

        if ((LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null && LinphoneManager.getLc().getCallsNb() >= 1)) {
            return;
        }

        try {
            AlertDialog.Builder builder = null;
            if (Build.VERSION.SDK_INT == 21) {
                builder = new AlertDialog.Builder(a, android.R.style.Theme_Material_Dialog_Alert);
            } else if (Build.VERSION.SDK_INT >= 22) {
                builder = new AlertDialog.Builder(a, R.style.AlertDialogStyle1);
            } else {
                builder = new AlertDialog.Builder(a);
            }

            builder.setTitle("Notification permission is not enabled");

            // The message starts with a bold "Enable notifications" followed by plain text.
            SpannableStringBuilder md = new SpannableStringBuilder();

            SpannableString so = new SpannableString("Enable notifications");
            so.setSpan(new StyleSpan(Typeface.BOLD), 0, so.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString sa = new SpannableString(" so we can inform you of incoming calls and voicemail messages.");

            md.append(so);
            md.append(sa);

            builder.setMessage(md);

            builder.setPositiveButton("Enable",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            myApp.rmAlertDialog101 = null;
                            try {
                                // Opens this app's details page. The package name is written out
                                // and must match the app's own id. If the intent cannot be
                                // started, the general app list opens instead.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:com.selvalor.vpdp"));
                                startActivity(intent);
                            } catch (Exception e) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                startActivity(intent);
                            }
                        }
                    });

            builder.setNeutralButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            myApp.rmAlertDialog101 = null;
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();

            // rmAlertDialog101 is shared with the microphone prompt, so showing either one
            // dismisses the other.
            if ( myApp.rmAlertDialog101 != null && myApp.rmAlertDialog101.isShowing() == true) {

                try {
                    myApp.rmAlertDialog101.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            myApp.rmAlertDialog101 = alert;
            alert.show();
            Log.cwd(TAG, "20220711 03 - alert.show()");

        }catch(Exception e){
            e.printStackTrace();
        }
        // Reached after the try block, so the hour starts even if building or showing the dialog
        // threw. The early returns above do not record a time.
        myApp.postNotificationAlertDialogueTime = System.currentTimeMillis();

    }

    /**
     * Has no rate limit; each call replaces any notification or microphone prompt still showing.
     */
    public void recordAudioEnableDialogueV2() {
        MainActivity a = MainActivity.instance();
        if (a == null) return;

        if(textViewPhoneNumber.getText() == null){
            Log.cwd(TAG, "20220711 03 - textViewPhoneNumber.getText() == null");
            return;
        }

        if (myApp.gsAlertDialog101 != null && myApp.gsAlertDialog101.isShowing() == true) {

            try {
                myApp.gsAlertDialog101.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String str = sharedPref.getString("SELVALOR_TEST_CALL", "NONE");
        if (str.equalsIgnoreCase("YES") == true) {
            Log.cwd(TAG, "20220711 03 - SELVALOR_TEST_CALL : YES");
            return;
        }

        if ((LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null && LinphoneManager.getLc().getCallsNb() >= 1)) {
            return;
        }

        try {
            AlertDialog.Builder builder = null;
            if (Build.VERSION.SDK_INT == 21) {
                builder = new AlertDialog.Builder(a, android.R.style.Theme_Material_Dialog_Alert);
            } else if (Build.VERSION.SDK_INT >= 22) {
                builder = new AlertDialog.Builder(a, R.style.AlertDialogStyle1);
            } else {
                builder = new AlertDialog.Builder(a);
            }

            builder.setTitle("Micophone is not allowed!");
            builder.setMessage("VoiceRelay needs access to microphone");

            builder.setPositiveButton("Enable",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            myApp.rmAlertDialog101 = null;
                            try {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:com.selvalor.vpdp"));
                                startActivity(intent);
                            } catch (Exception e) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                startActivity(intent);
                            }
                        }
                    });

            builder.setNeutralButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            myApp.rmAlertDialog101 = null;
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();

            if ( myApp.rmAlertDialog101 != null && myApp.rmAlertDialog101.isShowing() == true) {

                try {
                    myApp.rmAlertDialog101.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            myApp.rmAlertDialog101 = alert;
            alert.show();
            Log.cwd(TAG, "20220711 03 - alert.show()");

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
