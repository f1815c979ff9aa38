package com.selvalor.vpdp;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvalor.vpdp.linphone.BluetoothManager;
import com.selvalor.vpdp.linphone.LinphoneManager;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LiveCaptionViewFragment extends Fragment{
    static final String TAG = LiveCaptionViewFragment.class.getSimpleName();

    Context _context;

    public SharedPreferences sharedPref;
    public MyApplication myApp;

    private ScrollView scrollView;
    AppCompatTextView textViewCaption;
    public LinearLayoutCompat linearLayoutButtonCaptionMode;
    public AppCompatImageView imageViewCaptionMode;
    public AppCompatImageView tbSpeaker;

    public CountDownTimer callDurationTimer;

    AudioManager am;

    // caption 상태의 수신 통화중, SpeakerPhone 이용 여부
    public boolean tbSpeakerFlag = false;

    public boolean headsetPluggedFlag = false; // 이어폰이 연결(꼽혀)있는지 여부
    public boolean bluetoothDeviceConnectFlag = false;

    private int callType;

    /**
     * Finishes a captioned call. It stores the call index on row dialogueDB_index, reports usage
     * to AppsFlyer and Firebase, and resets the per-call state. It then broadcasts the finish,
     * schedules the delayed UI and audio steps, and tears down the TCP session.
     */
    public void viewFinish_next(ContentValues contentValues, int docLogUsage, final int finish_option) {

        Log.d(TAG, "20230520 20210108-01 - 20190404 - viewFinish_next");

        final MainActivity ma = MainActivity.instance();
        if (ma != null) ma.callingProgressDialogStop();

        // Usage 2 also blanks the stored caption, both in the database row and on the first
        // recents item.
        if(docLogUsage == 2) {
            DBAdapter db = new DBAdapter(ma, null, "call");
            db.open();

            contentValues = new ContentValues();
            contentValues.put("h_caption", "");
            contentValues.put("h_callIndex", String.valueOf(myApp.callIndex));
            db.updateTable(contentValues, "h_index", myApp.dialogueDB_index);
            db.close();

            // Guards against an empty recents list.
            if(myApp.recentsListItemsArrayList.size() >= 1) {
                myApp.recentsListItemsArrayList.get(0).setCaption("");
            }
        }
        else {
            DBAdapter db = new DBAdapter(ma, null, "call");
            db.open();

            contentValues = new ContentValues();
            contentValues.put("h_callIndex", String.valueOf(myApp.callIndex));
            db.updateTable(contentValues, "h_index", myApp.dialogueDB_index);
            db.close();
        }

        if(myApp.adapter_recents != null) myApp.adapter_recents.notifyDataSetChanged();

        // Whole seconds, despite the name. Timing starts at the call start, or at the caption
        // connect time when that came later, so time before the caption connection is not counted.
        long millis = (myApp.dateTimeEnd - myApp.dateTimeStart) / 1000;

        if(myApp.caConnectTimeStart > myApp.dateTimeStart) {
            millis = (myApp.dateTimeEnd - myApp.caConnectTimeStart) / 1000;
        }

        String String_secs = String.valueOf(millis);

        String String_callIndex = String.valueOf(myApp.callIndex);

        String String_type = String.valueOf(myApp.callType);

        // Whole seconds from the duration above. A negative span from unset timestamps is clamped
        // to 0, and 0 still falls into the first branch, so every finished call reports at least
        // 0.1.
        int tempInteger = (int) millis;
        if(tempInteger < 0) tempInteger = 0;

        // duration in minutes, counted in 6-second units (rounded), at least 0.1
        int temp;

        if (tempInteger < 6) {
            temp = 1;
        } else {
            // Worked example: 47 s gives 47 / 6 = 7 with remainder 5, which is 3 or more, so temp
            // becomes 8 and usage is 0.8. A call of 44 s has remainder 2 and stays at 7, giving
            // 0.7.
            temp = tempInteger / 6;
            if(tempInteger % 6 >= 3) temp += 1;
            else temp += 0;
        }

        final float caCalculateUsage = (float) (temp) / 10;

        // Only "Demo" and "Normal" are reported as the user type. A null value or any other value
        // is stored back as "Demo".
        if(myApp.userInfoType == null) myApp.userInfoType = "Demo";
        if(!(myApp.userInfoType.equalsIgnoreCase("Demo") || myApp.userInfoType.equalsIgnoreCase("Normal"))) {
            myApp.userInfoType = "Demo";
        }

        Log.cwd(TAG, "20230412 03 - " + myApp.userInfoType + " , " + caCalculateUsage);

        Date startDate = new Date(Long.valueOf(myApp.dateTimeStart));
        Date endDate = new Date(Long.valueOf(myApp.dateTimeEnd));
        Date connectDate = new Date(Long.valueOf(myApp.caConnectTimeStart));

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy     hh:mm:ss a", Locale.getDefault());

        Log.cwd(TAG, "20230412 01 - 01 - " + sdf.format(startDate));
        Log.cwd(TAG, "20230412 01 - 02 - " + sdf.format(connectDate));
        Log.cwd(TAG, "20230412 01 - 03 - " + sdf.format(endDate));

        //AppsFlyer {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("app_id", "com.selvalor.vpdp");
        eventValue.put("device_id", ma.getAppsFlyerDeviceId());
        eventValue.put("id_type", "GAID");
        eventValue.put("user_type", myApp.userInfoType);

        // Revenue is the usage value in tenths of a minute, sent with the currency fixed to USD.
        eventValue.put(AFInAppEventParameterName.REVENUE, caCalculateUsage);
        eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
        eventValue.put(AFInAppEventParameterName.QUANTITY, 1);
        eventValue.put(AFInAppEventParameterName.PARAM_1, String_type);

        Log.cwd(TAG, "20230520 99 0 AppsFlyer - ***** REVENUE : " + caCalculateUsage);

        AppsFlyerLib.getInstance().logEvent(ma.getApplicationContext(), AFInAppEventType.PURCHASE, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.cwd(TAG, "20220727 03 - AFInAppEventType.PURCHASE Event sent successfully" + ", callDuration: " + caCalculateUsage);
            }

            @Override
            public void onError(int i, @NonNull String s) {
                Log.cwd(TAG, "20220727 03 - AFInAppEventType.PURCHASE Event failed to be sent:\n" + "20220727 03 - AFInAppEventType.PURCHASE Error code: " + i + "\n"
                        + "20220727 03 - AFInAppEventType.PURCHASE Error description: " + s);
            }
        });
        //} AppsFlyer

        //Firebase
        if(myApp.firebaseAnalytics == null) {
            myApp.firebaseAnalytics = FirebaseAnalytics.getInstance(ma);
        }

        DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String strStartDate = format.format(Long.valueOf(myApp.dateTimeStart));
        String strEndDate = format.format(Long.valueOf(myApp.dateTimeEnd));

        String String_temp;
        try{
            // Locale.US keeps '.' as the decimal separator so parseDouble below can read it back.
            // This rounds the usage to one decimal place; any failure falls back to 0.0.
            String_temp = String.format(Locale.US, "%.1f", caCalculateUsage);
        } catch (Exception e) {
            e.printStackTrace();
            String_temp = "0.0";
        }

        double eventPrice = 0.0;

        try {
            eventPrice = Double.parseDouble(String_temp);
        } catch (Exception e){
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("app_id", "com.selvalor.vpdp");
        bundle.putString("device_id", ma.getAppsFlyerDeviceId());
        bundle.putString("id_type", "GAID");
        bundle.putString("user_type", myApp.userInfoType);
        bundle.putString("start_date", strStartDate);
        bundle.putString("end_date", strEndDate);
        bundle.putDouble("price", eventPrice);
        bundle.putDouble("value", eventPrice);
        bundle.putString("currency", "USD");
        bundle.putString("quantity", "1");
        bundle.putLong("index", myApp.callIndex);
        bundle.putString("content_type", String_type);

        myApp.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);

        Log.cwd(TAG, "20230203 15 02 - Tx FirebaseAnalytics.Event.PURCHASE");
        Log.cwd(TAG, "20230520 99 0 Firebase - ***** VALUE : " + eventPrice);

        // The per-call state is reset only after the database write and both analytics events,
        // because those read dateTimeStart, dateTimeEnd, callType and callIndex above.
        myApp.appStartFlag = false;

        myApp.callType = 0;

        myApp.appendCaptionData = "";
        myApp.caption = "";
        myApp.dateTimeEnd = 0;
        myApp.dateTimeStart = 0;

        myApp.name = "NONE";
        myApp.incomingNumber = "NONE";
        myApp.incomingNumber_orig = "NONE";

        myApp.recentDB_index = 0;
        myApp.dialogueDB_index = 0;

        myApp.callEndButton = true;
        myApp.originalPhoneNumberTxFlag = 0;

        myApp.callState = 0;
        myApp.docUserNumber = "NONE";

        Log.null_pointer(TAG, "20230512 03 20210108-01 - 20181215 - DB: Tx --- " + "com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH");

        Log.null_pointer(TAG, "20210108-01 - 20181215 - finsh:6751");
        // finish_option travels with the broadcast so receivers can tell how the call ended.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH");
                intent.putExtra("FINISH_OPTION", finish_option);
                ma.sendBroadcast(intent);
            }
        });

        // The persisted copies are reset as well, so a restart does not restore the finished
        // call's numbers.
        SharedPreferences.Editor editor = sharedPref.edit();
        myApp.incomingNumber = "NONE";
        myApp.incomingNumber_orig = "NONE";
        myApp.docUserNumber = "NONE";

        myApp.flag1 = 0;
        myApp.flag2 = 0;
        myApp.flag3 = "";

        editor.putString("myApp_incomingNumber", "NONE");
        editor.putString("myApp_incomingNumber_orig", "NONE");
        editor.putString("myApp_docUserNumber", "NONE");
        editor.apply();

        Log.cwd(TAG, "20210108-01 - 4910 - Caption Disconnect");

        // The speaker button stays visible only when this device's number matches the configured
        // voice path hotkey after separators are stripped. Otherwise the speakerphone is switched
        // off and the button hidden.
        if(PhoneNumberUtils.stripSeparators(myApp.originalMyPhoneNumber.trim()).equalsIgnoreCase(PhoneNumberUtils.stripSeparators(sharedPref.getString("Select_voice_path_hotkey_default", ma.getString(R.string.default_select_voice_path_hotkey)).trim()))) {
            tbSpeaker.setVisibility(View.VISIBLE);
        } else {
            Log.cwd(TAG, "20211211 90 - 034 - tbSpeakerFlag = false");
            tbSpeakerFlag = false;
            myApp.inCallActivitySpeakerPhoneFlag = false;
            if (am.isSpeakerphoneOn()) {
                am.setSpeakerphoneOn(false);
            }

            tbSpeaker.setVisibility(View.GONE);
        }

        // IncomingCallActivity finish
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.linphone(TAG, "20210108-01 - 20170928 - finsh:IncomingCallActivity.instance().finish() Start");

                IncomingCallActivity act = IncomingCallActivity.instance();
                if (act != null) {
                    Log.linphone(TAG, "20210108-01 - 20170928 - finsh:IncomingCallActivity.instance() != null");
                    ActivityCompat.finishAfterTransition(act);
                    Log.linphone(TAG, "20210108-01 - 20170928 - finsh:IncomingCallActivity.instance().finish()");
                }
            }
        }, 300);

        // caption rating dialog or finish
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.tcp(TAG, "20210108-01 - 20170928 - finsh:myActivity.finish()");

                boolean ca_rating_option_test = sharedPref.getBoolean("CAPTION_RATING_OPTION", true);
                Log.d("20230520 20210108-01 - 20210109 - 20201021", "CAPTION_RATING_OPTION : " + ca_rating_option_test);

                if(ca_rating_option_test) {
                    try {
                        ma.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAlertDialogRating();
                            }
                        });
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");
                    // Limits delivery to receivers in this package.
                    intent.setPackage("com.selvalor.vpdp");
                    ma.sendBroadcast(intent);
                    Log.cwd(TAG, "20230520 03 - No showAlertDialogRating() l:10828");
                }

            } // end run
        }, 2000);

        // Both branches do the same thing and differ only in logging. Bluetooth is restarted only
        // when audio is not already on the Bluetooth route.
        if (Build.VERSION.SDK_INT >= 26) {

            Log.d(TAG, "20210108-01 - 20190507 - finish() l:8439");

            if(BluetoothManager.getInit() != null) {
                Log.d(TAG, "20210108-01 - 20190507 - finish() l:8442");
                if(BluetoothManager.getInstance() != null) {
                    try {
                        if (!BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
                            Log.d(TAG, "20210108-01 - 20190507 - finish() l:8445");

                            Log.d(TAG, "20210108-01 - 20190507 - finish() l:8445 - 1");

                            Log.linphone("20210108-01 - 20200221 - 20200222 004", "[Bluetooth] Receiver started");
                            BluetoothManager.getInstance().startBluetooth();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        } else {

            Log.d(TAG, "20210108-01 - 20190507 - finish() l:8450");

            if(BluetoothManager.getInit() != null) {
                Log.d(TAG, "20210108-01 - 20190507 - finish() l:8453");
                if(BluetoothManager.getInstance() != null) {
                    try {
                        if (!BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
                            Log.d(TAG, "20210108-01 - 20190507 - finish() l:8455");

                            Log.d(TAG, "20210108-01 - 20190507 - finish() l:8455 - 1");

                            BluetoothManager.getInstance().startBluetooth();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        // For LinPhone
        LinphoneManager.getLcIfManagerNotDestroyedOrNull();

        // finish
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        if(myApp == null) return;

        try {
            Log.d("20210108-01 - 20210109 - 20201021", "CAPTION_RATING_OPTION : " + sharedPref.getBoolean("CAPTION_RATING_OPTION", true));
        } catch (Exception e){
            e.printStackTrace();
        }

        ma.jochoi1234();

        ma.callingProgressDialogStop();

        //Call
        String strTemp2 = "";
        String strTemp3 = "";
        try {
            // If the recents list is empty, get(0) throws before captionUserNumber is read. Both
            // strings then stay empty and compare equal, so the VM info request is still sent.
            strTemp2 = myApp.recentsListItemsArrayList.get(0).getPhoneNumber();
            strTemp3 = myApp.captionUserNumber;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (PhoneNumberUtils.stripSeparators(strTemp2).equalsIgnoreCase(PhoneNumberUtils.stripSeparators(strTemp3)) == true) {
            TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
            if(tcpGetVmInfo == null) {
                tcpGetVmInfo = new TcpGetVmInfo(ma);
                myApp.setTcpGetVmInfo(tcpGetVmInfo);
            }

            try {
                Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 016");
                tcpGetVmInfo.ready_TCP_GET_VM_INFO();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        myApp.appendCaptionData = "";
        myApp.caption = "";

        if (callDurationTimer != null) {
            callDurationTimer.cancel();
            callDurationTimer = null;
        }

        Log.cwd(TAG, "20211211 90 - 035 - tbSpeakerFlag = false");
        tbSpeakerFlag = false;
        this.myApp.inCallActivitySpeakerPhoneFlag = false;

        headsetPluggedFlag = false;
        bluetoothDeviceConnectFlag = false;

        // State 0 means nothing further is torn down. Only the fragment reference is cleared, and
        // the TCP timers, QoS report, audio reset and receiver unregistering below are skipped.
        if(myApp.innoCapState == 0) {
            myApp.liveCaptionViewFragment = null;
            return;
        }

        // State 9 is set before the reconnect and close timers are cancelled and the connection is
        // halted.
        myApp.innoCapState = 9;

        // Both timers are cancelled and cleared so neither can fire after the connection has been
        // halted.
        if (myApp.getTcpConnectionOpen().TCP_CONNECTION_CLOSE_Rx_timer != null) {
            myApp.getTcpConnectionOpen().TCP_CONNECTION_CLOSE_Rx_timer.cancel();
            myApp.getTcpConnectionOpen().TCP_CONNECTION_CLOSE_Rx_timer = null;
        }

        if (myApp.getTcpConnectionOpen().TCP_RE_CONNECTION_timer != null) {
            myApp.getTcpConnectionOpen().TCP_RE_CONNECTION_timer.cancel();
            myApp.getTcpConnectionOpen().TCP_RE_CONNECTION_timer = null;
        }

        if(myApp.getTcpConnectionOpen().tcpConn_CONNECTION_OPEN != null) myApp.getTcpConnectionOpen().tcpConn_CONNECTION_OPEN.halt();

        TcpUserQosReport tcpUserQosReport = myApp.getTcpUserQosReport();
        if(tcpUserQosReport == null) {
            tcpUserQosReport = new TcpUserQosReport(ma);
            myApp.setTcpUserQosReport(tcpUserQosReport);
        }

        try {
            tcpUserQosReport.ready_TCP_USER_QOS_REPORT();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs 100 ms later. SCO is stopped, and the mode is stepped through the communication and
        // call modes so that it ends in MODE_NORMAL.
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    am.stopBluetoothSco();
                    am.setBluetoothScoOn(false);

                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    am.setMode(AudioManager.MODE_IN_CALL);
                    am.setMode(AudioManager.MODE_NORMAL);

                    // Bluetooth
                    Log.cwd(TAG, "20230520 BT: destory/init l:11086");

                    // Checked again after the mode changes, in case SCO is still reported as on.
                    if (am.isBluetoothScoOn()) {
                        am.setBluetoothScoOn(false);
                        am.stopBluetoothSco();
                    }

                    if(BluetoothManager.getInit() != null) {
                        Log.cwd(TAG, "20230520 BT: destory/init l:11097");
                    }

                    // Bluetooth
                    Log.cwd(TAG, "20190507 : 90999 20210603 - bluetooth clear process - 20211209");
                } catch(Exception e) {
                    e.printStackTrace();
                }

            }
        }, 100);

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so a repeated finish does not fail here.
        try {
            _context.unregisterReceiver(incallcaptionViewReceiver);
        } catch (IllegalArgumentException ae) {
            // receiver was not registered
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(LinphoneManager.getInstance() != null) LinphoneManager.getInstance().routeAudioToReceiver();

        // Cleared last, after teardown, so the fragment stays reachable while the steps above run.
        myApp.liveCaptionViewFragment = null;

        } // end func

    private BroadcastReceiver incallcaptionViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity ma = MainActivity.instance();
            if(ma == null) return;

            String strIntentAction = intent.getAction();

            if (strIntentAction.equals("com.selvalor.vpdp.INCALL_CAPTION_VIEW_FINISH")) {
            }

        }
    };

    /**
     * The text is added to myApp.caption on the calling thread, while the view is updated on the
     * UI thread. Without a MainActivity the text is kept but not shown.
     */
    public void setStrCaption(final String strTemp) {
        myApp.caption += strTemp;

        final MainActivity ma = MainActivity.instance();
        if(ma != null) {
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scrolling to the bottom happens only while auto-scroll is enabled; the text
                    // is appended either way.
                    if(myApp.inCallActivityAutoScrollFlag) {
                        textViewCaption.append(strTemp);
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                    else {
                        textViewCaption.append(strTemp);
                    }

                }
            });
        }
    }

    // INCALL CAPTION ORIGINAL ASR CHANGING --- START ------------------------------------------------------------------------------------------
    public void asrButtonAvailable(final int number_pass_mode){
        final MainActivity ma = MainActivity.instance();
        if(ma == null) return;

        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myApp.inCallAsrChangingFlag == 0) {
                    linearLayoutButtonCaptionMode.setClickable(false);
                    imageViewCaptionMode.setBackgroundResource(android.R.color.transparent);
                } else {
                    linearLayoutButtonCaptionMode.setClickable(true);
                    TypedValue outValue = new TypedValue();
                    ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, outValue, true);
                    imageViewCaptionMode.setBackgroundResource(outValue.resourceId);
                }
            }
        });
    }
    // INCALL CAPTION ORIGINAL ASR CHANGING --- END ------------------------------------------------------------------------------------------

}
