package com.selvalor.vpdp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.linphone.LinphoneService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.Reason;

/**
 * Receives FCM pushes for incoming and missed calls, voicemail and calling mode changes.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final static String TAG = "MyFirebaseMsgService";

    /**
     * Formatted number and contact name of the latest missed call. They are set just before the
     * delayed history write is posted, read inside that runnable and cleared there once the row is
     * written; sendNotificationCallforAndroidQ also overwrites them when it posts its
     * notification.
     */
    private String strMissedCallNumber = "";
    private String strMissedCallName = "";
    /**
     * call-id of the last incoming or missed call push this instance handled. A new incoming-call
     * push whose non-empty call-id matches it, ignoring case, is dropped as a repeat. The value
     * lives only as long as this service instance, so a fresh instance starts with "" and accepts
     * any call-id.
     */
    private String strCallIndex = "";
    /**
     * Push timestamp as text. It first holds the payload's seconds value and is rewritten to
     * milliseconds once parsed on API 26+; the missed-call runnable reads it as milliseconds. A
     * missing or empty value becomes "0".
     */
    private String strRecvTimeStamp = "";
    /**
     * Parsed form of strRecvTimeStamp for the latest incoming or missed call. It is 0 when that
     * text does not parse, for example while strRecvTimeStamp is still the initial empty string on
     * a device below API 26, where the timestamp block never runs.
     */
    private Long recvTimeStamp = (long) 0;

    /**
     * Broadcast action strings placed on the notification action intents built by
     * getCallAnswerAction and getCallDeclineAction; NotificationBroadcastReceiver is the explicit
     * target of those intents.
     */
    public static final String INTENT_ANSWER_CALL_NOTIF_ACTION="com.selvalor.vpdp.ANSWER_CALL_ACTION";
    public static final String INTENT_HANGUP_CALL_NOTIF_ACTION="com.selvalor.vpdp.HANGUP_CALL_ACTION";
    public static final String INTENT_ANSWER_CALL_NOTIF_ACTION1="com.selvalor.vpdp.ANSWER_CALL_ACTION1";
    public static final String INTENT_HANGUP_CALL_NOTIF_ACTION1="com.selvalor.vpdp.HANGUP_CALL_ACTION1";

    /**
     * Extra keys for the broadcast intents: the notification id, the caller number, and the
     * spam-filter description, city and type copied from MyApplication at the time the action is
     * built.
     */
    public static final String INTENT_NOTIF_ID="NOTIFICATION_ID";
    public static final String INTENT_CALLER_ID="CALLER_ID";
    public static final String INTENT_SPAM_CALL_FILTERING_DESC ="SpamCallFilteringDesc";
    public static final String INTENT_SPAM_CALL_FILTERING_CITY ="SpamCallFilteringCity";
    public static final String INTENT_SPAM_CALL_FILTERING_A_TYPE ="SpamCallFilteringAType";

    /**
     * Spam-filter description, city and type from the latest incoming-call payload (keys desc,
     * city and a_type). They are copied to MyApplication, put on every notification PendingIntent
     * as SPAM_* extras, and a_type picks the fallback picture in openPhoto. They start as null,
     * and a key missing from the payload also leaves null, because Map.get returns null rather
     * than throwing.
     */
    private String spamCallFiltering_desc;
    private String spamCallFiltering_city;
    private String spamCallFiltering_a_type;

    /**
     * Called when FCM issues a new registration token.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        Log.cwd("MyFirebaseMsgService","20220910 01 - 20210812 04 Refreshed token1: " + token);

        // The token is saved only while a MainActivity instance exists; when it is null the method
        // returns before any write, so KEY_VOIP_TOKEN keeps its previous value and no registration
        // is attempted.
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;
        MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();

        // The token is kept in three places, MainActivity, MyApplication and the KEY_VOIP_TOKEN
        // preference, so code reading any one of them sees the new value.
        mainActivity.regid = token;
        myApp.regid = token;

        // apply() writes the preference asynchronously; the server send below does not wait for
        // it, so anything that reads the file on disk in that window may still see the old token.
        SharedPreferences prefs = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_VOIP_TOKEN", token);
        editor.apply();

        sendRegistrationToServer(token);
    }

    /**
     * Sends registration info over the app's TCP channel, but only after the app has registered
     * (APP_ACTION_REGISTER true); before that, onNewToken has only stored the token. Nothing is
     * sent without a live MainActivity, since TcpPushInfo is built from it. IOExceptions from the
     * send are printed and swallowed, so a failed send leaves no trace in app state.
     */
    private void sendRegistrationToServer(@Nullable String regId) {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();

        // getSharedPreferences with the same file name returns the same store app-wide, so this
        // reads the flag MainActivity and the rest of the app write.
        SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);

        boolean bRegistered = prefs.getBoolean("APP_ACTION_REGISTER", false);
        if (bRegistered == true) {
            // TcpPushInfo is created once with the current MainActivity and cached on
            // MyApplication; later calls reuse that cached instance instead of creating another.
            TcpPushInfo tcpPushInfo = myApp.getTcpPushInfo();
            if (tcpPushInfo == null) {
                tcpPushInfo = new TcpPushInfo(mainActivity);
                myApp.setTcpPushInfo(tcpPushInfo);
                Log.cwd(TAG,"20210812 04 Tx PUSH_INFO");
            }
            try {
                tcpPushInfo.ready_TCP_PUSH_INFO();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for every FCM message, run by Firebase on a background thread. Early exits
     * happen, in order, when notifications are blocked, when the app is not registered, on a
     * repeated incoming call-id, on a missing or empty caller-id, and on several call-state
     * checks. The delayed CPU-lock release at the end is scheduled only by paths that reach the
     * end of the method.
     */
    @SuppressLint("WrongThread")
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // areNotificationsEnabled returns false under the priority-only Do Not Disturb filter,
        // with the app's notifications turned off, or when any app channel has importance NONE;
        // the whole push is then dropped before anything is stored.
        if (areNotificationsEnabled() == false) {
            Log.cwd(TAG,"20230609 01 - areNotificationsEnabled() : Disabled");
            return;
        }

        remoteMessage.getData().size();
        MyApplication myApp = (MyApplication) getApplicationContext();
        // Stores this instance on MyApplication so other components can reach the service object
        // that handled the latest push.
        myApp.myFirebaseMessagingService = this;
        SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Pushes arriving before registration is complete are reported through TcpErrorReport and
        // dropped. The reporter is created lazily and cached on MyApplication; because it is built
        // from the activity, the report is sent only while a MainActivity exists, and without one
        // the push is dropped silently.
        boolean bRegistered = prefs.getBoolean("APP_ACTION_REGISTER", false);
        if (bRegistered == false) {
            MainActivity mainActivity = MainActivity.instance();
            if (mainActivity != null) {
                myApp.errorReportBlock = 0x51;
                myApp.errorReportCode = 0x0B;
                myApp.errorReportErrorMessage = "MyFirebaseMessagingService l:284 APP_ACTION_REGISTER : false";

                TcpErrorReport tcpErrorReport = myApp.getTcpErrorReport();
                if (tcpErrorReport == null) {
                    tcpErrorReport = new TcpErrorReport(mainActivity);
                    myApp.setTcpErrorReport(tcpErrorReport);
                }
                try {
                    tcpErrorReport.ready_TCP_ERROR_REPORT();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return;
        }

        SharedPreferences prefs1 = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // connectionService selects how incoming calls are surfaced: 1 routes inbound calls to
        // Telecom in sendNotificationCallforAndroidQ1 and the cancellation path, 0 posts app
        // notifications. Below API 26 the value is forced to 0 and written back, so the preference
        // and the field agree on those devices.
        if (Build.VERSION.SDK_INT >= 26) {
            myApp.connectionService = prefs1.getInt("PREF_CONNECTION_SERVICE", 0);
            Log.cwd("MyFirebaseMsgService","20230909 20230508 03 011 - myApp.connectionService : " + myApp.connectionService);
        } else {
            myApp.connectionService = 0;
            SharedPreferences.Editor editor = prefs1.edit();
            editor.putInt("PREF_CONNECTION_SERVICE", myApp.connectionService);
            editor.apply();
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "20230909 20191031 - Message Notification getBody: " + remoteMessage.getNotification().getBody());

            if (remoteMessage.getData() != null) {
                String strRemainingTime = null;
                try {
                    strRemainingTime = remoteMessage.getData().get("number");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (strRemainingTime != null) {
                    try {
                        int remainingTime = Integer.valueOf(strRemainingTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null) {
            // Wakes the screen and keeps the CPU running while the push is handled. Both locks use
            // acquire with a 10000 ms timeout, so they end on their own without an explicit
            // release; ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it
            // lit briefly after the lock ends.
            if (Build.VERSION.SDK_INT >= 20) {
                PowerManager pMgr = (PowerManager) getSystemService(POWER_SERVICE);
                PowerManager.WakeLock wakeLock =
                        pMgr.newWakeLock(
                                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                        | PowerManager.ON_AFTER_RELEASE,
                                "SelvaLor:WakelockTag");
                wakeLock.acquire(10000); // timeout is in milliseconds (10 seconds)

                // A second, partial lock keeps only the CPU awake, with the same 10-second timeout
                // as the full lock above.
                @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wakeLock2 = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SelvaLor:notificationLock");
                wakeLock2.acquire(10000);
            }

            // PushWakeLock holds its own CPU lock, owned by that class; the runnable posted at the
            // end of this method releases it 20 seconds later.
            PushWakeLock.acquireCpuWakeLock(getApplicationContext());

            // The callType key decides the branch: present means a call push (incoming-call,
            // missed-call or outgoing-call); absent means a voicemail push (push_type "vm") or a
            // calling-mode change (mode).
            String strCallType = remoteMessage.getData().get("callType");
            if (strCallType != null) {
                strCallType = remoteMessage.getData().get("callType");
                if (strCallType == null) {
                    MainActivity mainActivity = MainActivity.instance();
                    if (mainActivity != null) {
                        myApp.errorReportBlock = 0x51;
                        myApp.errorReportCode = 0x0B;
                        myApp.errorReportErrorMessage = "MyFirebaseMessagingService l:401 strCallType == null";

                        TcpErrorReport tcpErrorReport = myApp.getTcpErrorReport();
                        if (tcpErrorReport == null) {
                            tcpErrorReport = new TcpErrorReport(mainActivity);
                            myApp.setTcpErrorReport(tcpErrorReport);
                        }
                        try {
                            tcpErrorReport.ready_TCP_ERROR_REPORT();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    return;
                }

                // caller-id is read here but validated only after the timestamp handling, so a
                // push without it still updates strCallIndex, strRecvTimeStamp and the
                // MyApplication timestamp before it is rejected.
                String strCallerId = remoteMessage.getData().get("caller-id");

                // Duplicate detection and timestamp handling run only on API 26+. On older devices
                // strCallIndex is set later by the incoming-call and missed-call branches, and
                // strRecvTimeStamp keeps whatever an earlier push left in it.
                if (Build.VERSION.SDK_INT >= 26) {
                    if ((strCallType.equalsIgnoreCase("incoming-call")) || (strCallType.equalsIgnoreCase("missed-call"))) {
                        if (strCallType.equalsIgnoreCase("incoming-call")) {
                            // A repeated delivery of the same incoming call is found by comparing
                            // its call-id with strCallIndex. Both must be non-empty, so a push
                            // without call-id, or the first push this instance sees, is never
                            // treated as a repeat. Example: previous call-id "ab12", new call-id
                            // "AB12" gives a match and the push ends here.
                            String strTempCallIndex = "";
                            try {
                                strTempCallIndex = remoteMessage.getData().get("call-id");
                                if (strTempCallIndex == null) strTempCallIndex = "";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (strCallIndex == null) strCallIndex = "";

                            if ((strTempCallIndex.length() >= 1) && (strCallIndex.length() >= 1)) {
                                if (strTempCallIndex.equalsIgnoreCase(strCallIndex)) {
                                    // The same call-id was already handled.
                                    Log.cwd(TAG, "20230909 20230510 03 - VOIP Push Ignore!!!");
                                    return;
                                } else {
                                    Log.cwd(TAG, "20230909 02 20230510 05 - VOIP Push Mismatch : " + strTempCallIndex + ", " + strCallIndex);
                                }
                            } else {
                                Log.cwd(TAG, "20230909 03 20230510 05 - VOIP Push Mismatch : " + strTempCallIndex + ", " + strCallIndex);
                            }

                            // When an incoming call arrives while the keyguard is up or every
                            // display is off, MainActivity's splashHandler gets message 505; this
                            // happens only when a MainActivity instance and an application context
                            // exist.
                            MainActivity mainActivity = MainActivity.instance();
                            if (mainActivity != null) {
                                if (getApplicationContext() != null) {
                                    if (((KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
                                        mainActivity.splashHandler.sendEmptyMessage(505);
                                    } else {
                                        boolean isScreenOn = false;
                                        isScreenOn = isScreenOn(getApplicationContext());
                                        if (isScreenOn == false)
                                            mainActivity.splashHandler.sendEmptyMessage(505);
                                    }
                                }
                            }
                        }

                        // Both incoming and missed calls store the push's call-id and timestamp
                        // here. A missing call-id leaves null in the field; each later branch, and
                        // the repeat check on the next push, turns that null into "".
                        try {
                            strCallIndex = remoteMessage.getData().get("call-id");
                            strRecvTimeStamp = remoteMessage.getData().get("timestamp");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            strCallIndex = "";
                            strRecvTimeStamp = "0";
                        }

                        // A missing or empty timestamp becomes "0". It parses to the epoch below,
                        // so the age check then marks the push as stale.
                        if (strRecvTimeStamp == null) strRecvTimeStamp = "0";
                        if (strRecvTimeStamp.length() == 0) strRecvTimeStamp = "0";

                        Log.cwd(TAG,"20230517 20230414 01 - 01 - strCallIndex : " + strCallIndex);
                        Log.cwd(TAG,"20230517 20230414 01 - 02 - strRecvTimeStamp : " + strRecvTimeStamp);

                        TimeZone currTimeZone = TimeZone.getTimeZone("America/Chicago");
                        Log.cwd(TAG,"20230414 01 - America/Chicago offset : " + currTimeZone.getOffset(new Date().getTime()));
                        TimeZone timezone = TimeZone.getDefault();
                        Log.cwd(TAG,"20230414 01 - Default offset : " + timezone.getOffset(new Date().getTime()));

                        int timeOffset = 0;

                        if (timezone.getOffset(new Date().getTime()) > currTimeZone.getOffset(new Date().getTime())) {
                            timeOffset = (timezone.getOffset(new Date().getTime())) - (currTimeZone.getOffset(new Date().getTime()));
                        } else if (currTimeZone.getOffset(new Date().getTime()) > timezone.getOffset(new Date().getTime())) {
                            timeOffset = (currTimeZone.getOffset(new Date().getTime())) - (timezone.getOffset(new Date().getTime()));
                        }

                        // The timezone offset is not applied to the received timestamp.
                        timeOffset = 0;

                        // The payload timestamp is in seconds; multiplying by 1000 gives the
                        // milliseconds Date expects. Example: "1700000000" becomes 1700000000000
                        // ms. Long.valueOf throws NumberFormatException for non-numeric text, and
                        // nothing here catches it, so it propagates out of onMessageReceived.
                        Date timeStamp = new Date(Long.valueOf(strRecvTimeStamp) * 1000);
                        Date timeStampOffset = new Date(Long.valueOf(strRecvTimeStamp) * 1000 + timeOffset);
                        Date currTime = new Date();

                        // This formatter is used only for the log lines and the stale-push report
                        // text below, so its pattern and locale do not affect stored values.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.getDefault());

                        Log.cwd(TAG, "20230424 01 - 01 - callType    : " + strCallType);
                        Log.cwd(TAG, "20230424 01 - 01 - caller-id   : " + strCallerId);
                        Log.cwd(TAG, "20230424 01 - 01 - call-Index  : " + strCallIndex);
                        Log.cwd(TAG, "20230424 01 - 01 - timestamp   : " + strRecvTimeStamp);
                        Log.cwd(TAG, "20230424 01 - 01 - ts offset   : " + timeOffset);
                        Log.cwd(TAG, "20230424 01 - 01 - recvTimeStamp(Orig)   : " + simpleDateFormat.format(timeStamp) + ", " + timeStamp.getTime());
                        Log.cwd(TAG, "20230424 01 - 01 - recvTimeStamp(offset) : " + simpleDateFormat.format(timeStampOffset) + ", " + timeStampOffset.getTime());
                        Log.cwd(TAG, "20230424 01 - 02 - currTimeStamp         : " + simpleDateFormat.format(currTime) + ", " + currTime.getTime());

                        // From here on, strRecvTimeStamp and MyApplication.strRecvTimeStamp hold
                        // milliseconds, not the seconds the push carried; the recvTimeStamp
                        // parsing and the missed-call history write below rely on that.
                        try {
                            strRecvTimeStamp = String.valueOf(timeStampOffset.getTime());
                            myApp.strRecvTimeStamp = strRecvTimeStamp;
                        } catch (Exception e) {
                            e.printStackTrace();
                            strRecvTimeStamp = "0";
                            myApp.strRecvTimeStamp = "0";
                        }

                        // Age check in seconds: a push older than 600 seconds (10 minutes) is
                        // stale. ofLongTime starts true and is recomputed only when the push time
                        // is not in the future, so a timestamp ahead of the device clock is stale
                        // with diff 0. Example: push at 1000 s, device at 1700 s gives diff 700,
                        // which is stale; device at 1300 s gives diff 300, which is not.
                        long one = 1;
                        boolean ofLongTime = true;
                        long diff = one-one;
                        // This recvTimeStamp is a local in seconds and shadows the field of the
                        // same name, which is set from strRecvTimeStamp in the call-type branches
                        // instead.
                        long recvTimeStamp = timeStampOffset.getTime() / 1000;
                        long currTimeStamp = currTime.getTime() / 1000;
                        if(currTimeStamp >= recvTimeStamp){
                            diff = currTimeStamp - recvTimeStamp;
                            ofLongTime = (diff >= 60 * 10);
                        }

                        Log.cwd(TAG,"20230418 diff: " + diff);
                        // A stale push is still handled normally; it only fills the MyApplication
                        // error-report fields with block and code 65 and a text holding call type,
                        // call-id, push time and diff. If a later check in this method sends an
                        // error report, it overwrites these fields first.
                        if(ofLongTime){
                            myApp.errorReportBlock = 65;
                            myApp.errorReportCode = 65;
                            myApp.errorReportErrorMessage = "CallType:"+strCallType +",Call-Index:" + strCallIndex + ",offset:"+simpleDateFormat.format(timeStampOffset)+", diff:"+ diff;
                            Log.cwd(TAG,"20230418 myApp.errorReportErrorMessage: " + myApp.errorReportErrorMessage);
                        }
                    }
                }

                // A call push without a caller-id, or with an empty one, is reported through
                // TcpErrorReport when a MainActivity exists and is then dropped in both cases.
                if (strCallerId == null) {
                    MainActivity mainActivity = MainActivity.instance();
                    if (mainActivity != null) {
                        myApp.errorReportBlock = 0x51;
                        myApp.errorReportCode = 0x0B;
                        myApp.errorReportErrorMessage = "MyFirebaseMessagingService l:622 strCallerId == null";

                        TcpErrorReport tcpErrorReport = myApp.getTcpErrorReport();
                        if (tcpErrorReport == null) {
                            tcpErrorReport = new TcpErrorReport(mainActivity);
                            myApp.setTcpErrorReport(tcpErrorReport);
                        }
                        try {
                            tcpErrorReport.ready_TCP_ERROR_REPORT();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    return;
                }

                if (strCallerId.length() == 0) {
                    MainActivity mainActivity = MainActivity.instance();
                    if (mainActivity != null) {
                        myApp.errorReportBlock = 0x51;
                        myApp.errorReportCode = 0x0B;
                        myApp.errorReportErrorMessage = "MyFirebaseMessagingService l:644 strCallerId.length() == 0";

                        TcpErrorReport tcpErrorReport = myApp.getTcpErrorReport();
                        if (tcpErrorReport == null) {
                            tcpErrorReport = new TcpErrorReport(mainActivity);
                            myApp.setTcpErrorReport(tcpErrorReport);
                        }
                        try {
                            tcpErrorReport.ready_TCP_ERROR_REPORT();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    return;
                }


                // Normalises the caller to a national number: separators are stripped, then a
                // leading 1 is dropped from 11-character numbers and a leading +1 from
                // 12-character ones. Example: "+1 (555) 010-0199" strips to "+15550100199" and
                // becomes "5550100199"; "15550100199" gives the same result. Numbers of any other
                // length pass through unchanged.
                String strPhoneNumber = PhoneNumberUtils.stripSeparators(strCallerId);
                if (strPhoneNumber.length() == 11) {
                    if (strPhoneNumber.startsWith("1")) {
                        strPhoneNumber = strPhoneNumber.substring(1);
                    }
                } else if (strPhoneNumber.length() == 12) {
                    if (strPhoneNumber.startsWith("+1")) {
                        strPhoneNumber = strPhoneNumber.substring(2);
                    }
                }


                // An all-zero number, or the literal caller-id "Call Cancelled" in any case, is
                // handled as a cancellation of the ringing call. The incoming-call notification
                // 1225 and notification 122791 are removed first.
                if ((strPhoneNumber.equalsIgnoreCase("0000000000")) ||
                        (strCallerId.equalsIgnoreCase("Call Cancelled"))) {

                    Log.cwd(TAG, "20230213 01 20230210 02 - callType: " + myApp.callType);

                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotificationManager != null) {
                        mNotificationManager.cancel(1225);
                        mNotificationManager.cancel(122791);

                        Log.cwd(TAG,"20230520 01 l:642 connectionService: " + myApp.connectionService);

                        // In Telecom mode with an inbound, robo, spam or unset (0) call type on
                        // API 26+, the cancellation ends here: a live Telecom connection is ended,
                        // and on Q+ LinphoneService is started when it is not ready and its
                        // registrations are refreshed.
                        if(myApp.connectionService == 1) {
                            // Check the call type
                            Log.cwd(TAG, "20230213 01 20230210 02 - callType: " + myApp.callType);
                            if ((myApp.callType == ParameterID.MIPX_CALL_TYPE_IB) || (myApp.callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB) || (myApp.callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB) || (myApp.callType == 0)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (myApp.voipConnection != null) {
                                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                        int SDK_INT = Build.VERSION.SDK_INT;

                                        if (SDK_INT >= Build.VERSION_CODES.O) {
                                            if (myApp.voipConnection.getState() != Connection.STATE_DISCONNECTED) {
                                                // The connection is first marked disconnected with
                                                // cause MISSED and only then destroyed. Clearing the
                                                // MyApplication reference means
                                                // sendNotificationCallforAndroidQ1 sees no live
                                                // connection and will not skip the next call.
                                                myApp.voipConnection.setDisconnected(new DisconnectCause(DisconnectCause.MISSED));
                                                myApp.voipConnection.destroy();
                                                myApp.voipConnection = null;
                                                Log.cwd(TAG, "20230524 l:660 myApp.voipConnection.destroy()");
                                            }
                                        }
                                    }

                                    if (LinphoneService.isReady() == false) {
                                        Log.cwd(TAG, "20230517 line:178");

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            Log.cwd(TAG,"20230909 20230427 20230314 20230109 04 20210110 - 20200219 0111- sendNotificationCallforAndroidQ1 - 123");

                                            Intent lintent = new Intent(getApplicationContext(),
                                                    LinphoneService.class);
                                            lintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            lintent.setAction(Intent.ACTION_MAIN);

                                            // Starting LinphoneService depends on the API level:
                                            // on 33+ it is started in the foreground only when
                                            // POST_NOTIFICATIONS is granted, and otherwise not
                                            // started; on 31 and 32 a BackupWorker job is enqueued
                                            // through WorkManager instead of a direct start; on 29
                                            // and 30 it is started with startForegroundService.
                                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                                if(ContextCompat.checkSelfPermission(getApplicationContext(),
                                                        Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED ){
                                                    getApplicationContext().startForegroundService(lintent);
                                                }
                                            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                                Log.cwd("20200218", "20230904 20230517 20230414 859 20230109 01 BootCompletedReceiver : WorkManager");
                                                @SuppressLint({"NewApi", "LocalSuppress"}) OneTimeWorkRequest notificationWork = new OneTimeWorkRequest.Builder(BackupWorker.class)
                                                        .addTag("BACKUP_WORKER_TAG")
                                                        .build();
                                                WorkManager.getInstance(getApplicationContext()).enqueue(notificationWork);
                                            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                Log.cwd("20200218","20230517 20230414 864 startForegroundService");
                                                getApplicationContext().startForegroundService(lintent);
                                            }else{
                                                Log.cwd("20200218","20230517 20230414 873 startService");
                                                getApplicationContext().startService(lintent);
                                            }

                                            Log.cwd(TAG, "20230427 20210110 - 20201027 LF-000005");

                                            // The core may not exist yet, because the service was
                                            // only just asked to start; when it does, marking the
                                            // network reachable and refreshing the account
                                            // registrations lets the core register again without
                                            // waiting for its own refresh.
                                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                                LinphoneManager.getLc().setNetworkReachable(true);
                                                LinphoneManager.getLc().refreshRegisters();
                                                Log.cwd(TAG, "20230406 713 refreshRegisters()");
                                            }

                                            Log.cwd(TAG,"20230909 0112 20230427 20230314 20210304 - sendNotificationCallforAndroidQ1 : 002");
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                    }

                    // Outside the Telecom return above, a cancellation declines any call Linphone
                    // already has with Reason.Unknown, reports that through TcpErrorReport when a
                    // MainActivity exists, and stops. When Linphone has no current call, control
                    // falls through to the call-type branches below with the all-zero or cancelled
                    // caller number.
                    if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                        LinphoneCall currentCall = LinphoneManager.getLc().getCurrentCall();

                        if(currentCall != null) {
                            LinphoneManager.getLc().declineCall(currentCall, Reason.Unknown);
                            MainActivity mainActivity = MainActivity.instance();
                            if (mainActivity != null) {
                                myApp.errorReportBlock = 0x51;
                                myApp.errorReportCode = 0x0B;
                                myApp.errorReportErrorMessage = "MyFirebaseMessagingService l:725 LinphoneManager.getLc().declineCall";

                                TcpErrorReport tcpErrorReport = myApp.getTcpErrorReport();
                                if (tcpErrorReport == null) {
                                    tcpErrorReport = new TcpErrorReport(mainActivity);
                                    myApp.setTcpErrorReport(tcpErrorReport);
                                }
                                try {
                                    tcpErrorReport.ready_TCP_ERROR_REPORT();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                            return;
                        }
                    }

                    Log.cwd(TAG, "20230314 20210110 - 20191101 - strCallerId: " + strPhoneNumber + ", strCallType: " + strCallType);

                }

                // Incoming-call branch: resets per-call state, records spam-filter data, then
                // surfaces the call. The path depends on whether LinphoneService is ready, whether
                // a Linphone core exists, whether a MainActivity exists, the API level (Q+ posts a
                // notification, older versions launch MainActivity directly) and
                // connectionService.
                if (strCallType.equalsIgnoreCase("incoming-call")) {
                    // recvTimeStamp is parsed from strRecvTimeStamp, which holds milliseconds on
                    // API 26+; unparseable text, such as the initial empty string on older
                    // devices, gives 0.
                    strCallIndex = remoteMessage.getData().get("call-id");
                    try {
                        recvTimeStamp = Long.valueOf(strRecvTimeStamp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        recvTimeStamp = (long) 0;
                    }

                    Log.cwd(TAG, "20230911 l:876 20230314 20210110 - line:158");
                    Log.cwd(TAG, "20230314 20210110 - 20191101 - strCallerId: " + strPhoneNumber);

                    // A missing call-id becomes "" before it is shared through
                    // MyApplication.strCallIndex, which the missed-call history caption and row
                    // read later.
                    if (strCallIndex == null) strCallIndex = "";
                    if (strCallIndex.length() == 0) strCallIndex = "";
                    myApp.strCallIndex = strCallIndex;

                    // A rating prompt left from a previous call is dismissed and its auto-dismiss
                    // timer cancelled so it does not stay over the new call; the reference is
                    // cleared even when dismiss throws.
                    if (myApp.ratingAlertDialog != null) {
                        try {
                            // dismiss() may throw
                            myApp.ratingAlertDialog.dismiss();
                            myApp.ratingAlertDialog = null;
                        } catch (Exception e) {
                            myApp.ratingAlertDialog = null;
                        }
                    }
                    if (myApp.ratingAlertDialogDismissTimer != null) {
                        myApp.ratingAlertDialogDismissTimer.cancel();
                        myApp.ratingAlertDialogDismissTimer = null;
                    }

                    // Remove the live caption view
                    {
                        // The live caption fragment is removed in two passes: first the instance
                        // MyApplication holds, committed synchronously, when a fragment is found
                        // under the caption title tag; then whatever fragment that tag still
                        // finds, committed asynchronously. Both commits allow state loss because a
                        // push can arrive after the activity has saved its state.
                        if (myApp.liveCaptionViewFragment != null) {
                            MainActivity mainActivity = MainActivity.instance();
                            if (mainActivity != null) {
                                Fragment liveCaptionViewFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                                if (liveCaptionViewFragment != null) {
                                    try {
                                        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                                        transaction.remove(myApp.liveCaptionViewFragment);
                                        transaction.commitNowAllowingStateLoss();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }

                        MainActivity mainActivity = MainActivity.instance();
                        if (mainActivity != null) {
                            Fragment liveCaptionViewFragment1 = null;

                            liveCaptionViewFragment1 = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));

                            if (liveCaptionViewFragment1 != null) {
                                try {
                                    FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                                    transaction.remove(liveCaptionViewFragment1);
                                    transaction.commitAllowingStateLoss();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }



                    // Resets the per-call fields on MyApplication for the new call: the flags, the
                    // three number fields (all set to the normalised number), the caption, the
                    // heads-up and answer/decline state, and the spam-filter fields, which are
                    // refilled from the payload a few steps below.
                    Log.cwd(TAG, "20230911 l:973 20220711 04 20220622 - 04 - 00001 : incoming-call : " + strPhoneNumber);

                    // Data payload keys: caller-id, callType, call-id, city, desc, a_type, timestamp

                    myApp.flag1 = 0;
                    myApp.flag2 = 0;
                    myApp.flag3 = "";
                    myApp.tmpFlag4 = "";
                    myApp.incomingNumber = strPhoneNumber;
                    myApp.docUserNumber = strPhoneNumber;
                    myApp.incomingNumber_orig = strPhoneNumber;
                    myApp.caption = "";
                    myApp.caption = "";
                    Log.cwd(TAG, "20230521 l:808 myApp.caption is clear");
                    myApp.incomingCallDisplayFlag = true;
                    myApp.notificationHeadsUpFlag = false;
                    myApp.incomingActivityHideButtonFlag = 0;
                    myApp.notificationHeadsUpButtonAnswer = false;
                    myApp.notificationHeadsUpButtonDecline = false;
                    myApp.incomingActivityAnswerDecline = "";
                    // Spam call filtering info
                    myApp.spamCallFiltering_desc = "";
                    myApp.spamCallFiltering_city = "";
                    myApp.spamCallFiltering_a_type = "";


                    Log.cwd(TAG, "20230427 05 -- l:707");

                    // Spam call filtering info
                    spamCallFiltering_desc = "";
                    spamCallFiltering_city = "";
                    spamCallFiltering_a_type = "";

                    // Each payload key is read on its own; Map.get returns null for a missing key
                    // instead of throwing, so an absent key replaces the "" assigned above with
                    // null here and in MyApplication.
                    try {
                        spamCallFiltering_desc = remoteMessage.getData().get("desc");
                    } catch (Exception e) {
                        e.printStackTrace();
                        spamCallFiltering_desc = "";
                    }

                    try {
                        spamCallFiltering_city = remoteMessage.getData().get("city");
                    } catch (Exception e) {
                        e.printStackTrace();
                        spamCallFiltering_city = "";
                    }

                    try {
                        spamCallFiltering_a_type = remoteMessage.getData().get("a_type");
                    } catch (Exception e) {
                        e.printStackTrace();
                        spamCallFiltering_a_type = "";
                    }

                    // Makes the Linphone core give up on an unanswered incoming call after 30
                    // seconds; this applies only when the core already exists.
                    if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                        LinphoneManager.getLc().setIncomingTimeout(30);
                    }
                    Log.cwd("20210602 20210110 - 20201126", "MyFirebaseMsgService spamCallFiltering_desc : " + spamCallFiltering_desc);
                    Log.cwd("20210602 20210110 - 20201126", "MyFirebaseMsgService spamCallFiltering_city : " + spamCallFiltering_city);
                    Log.cwd("20210602 20210110 - 20201126", "MyFirebaseMsgService spamCallFiltering_a_type : " + spamCallFiltering_a_type);

                    if (myApp != null) {
                        myApp.spamCallFiltering_desc = spamCallFiltering_desc;
                        myApp.spamCallFiltering_city = spamCallFiltering_city;
                        myApp.spamCallFiltering_a_type = spamCallFiltering_a_type;
                    }


                    // When LinphoneService is not ready, it is started and the call is surfaced
                    // without waiting for it: on Q+ through the notification from
                    // sendNotificationCallforAndroidQ1, before Q by launching MainActivity with no
                    // call extras. The push ends here in either case.
                    if (LinphoneService.isReady() == false) {

                        Log.cwd(TAG,"20230911 l:1159 20230517 line:178");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                            Log.cwd(TAG,"20230909 0101 20230427 20230314 20230109 04 20210110 - 20200219 0113 - sendNotificationCallforAndroidQ1 - 123");

                            Intent lintent = new Intent(getApplicationContext(),
                                    LinphoneService.class);
                            lintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            lintent.setAction(Intent.ACTION_MAIN);
                            // Same API-level ladder as in the cancellation path: foreground start
                            // only with POST_NOTIFICATIONS on 33+, WorkManager on 31 and 32,
                            // startForegroundService on 29 and 30.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if(ContextCompat.checkSelfPermission(getApplicationContext(),
                                        Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED ){
                                    getApplicationContext().startForegroundService(lintent);
                                }
                            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                Log.cwd("20200218", "20230904 20230517 20230414 859 20230109 01 BootCompletedReceiver : WorkManager");
                                @SuppressLint({"NewApi", "LocalSuppress"}) OneTimeWorkRequest notificationWork = new OneTimeWorkRequest.Builder(BackupWorker.class)
                                        .addTag("BACKUP_WORKER_TAG")
                                        .build();
                                WorkManager.getInstance(getApplicationContext()).enqueue(notificationWork);
                            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Log.cwd("20200218","20230517 20230414 864 startForegroundService");
                                getApplicationContext().startForegroundService(lintent);
                            }else{
                                Log.cwd("20200218","20230517 20230414 873 startService");
                                getApplicationContext().startService(lintent);
                            }

                            Log.cwd(TAG, "20230427 20210110 - 20201027 LF-000005");

                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                LinphoneManager.getLc().setNetworkReachable(true);
                                LinphoneManager.getLc().refreshRegisters();
                                Log.cwd(TAG, "20230406 713 refreshRegisters()");
                            }

                            Log.cwd(TAG,"20230909 0102 20230427 20230314 20210304 - sendNotificationCallforAndroidQ1 : 002");
                            sendNotificationCallforAndroidQ1(strPhoneNumber);

                        } else {
                            Log.d("20210110 - 20201027", "LF-000006");

                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                LinphoneManager.getLc().setNetworkReachable(true);
                                LinphoneManager.getLc().refreshRegisters();
                                Log.cwd(TAG, "20230406 724 refreshRegisters()");
                            }

                            // Before Q the app is brought forward with an explicit launcher intent
                            // for MainActivity; NEW_TASK is required when starting an activity
                            // from a service, and SINGLE_TOP reuses MainActivity when it is
                            // already on top instead of stacking another copy.
                            Intent lintent = new Intent();
                            lintent.setAction(Intent.ACTION_MAIN);
                            lintent.addCategory(Intent.CATEGORY_LAUNCHER);
                            lintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            lintent.setComponent(new ComponentName("com.selvalor.vpdp",
                                    "com.selvalor.vpdp.MainActivity"));

                            startActivity(lintent);
                            Log.cwd("20210110 - 20201027", "line:209");
                        }

                        return;
                    }

                    // With a Linphone core present, a push that arrives while Linphone already has
                    // any call (getCallsNb() of 1 or more) is ignored here, so a second call does
                    // not replace the one in progress.
                    if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                        if (LinphoneManager.getLc().getCallsNb() >= 1) {

                            Log.cwd(TAG,"20230909 20230911 l:1247 20230517 20230517 09 20210110 - line:185");

                            return;
                        }


                        // When innocapActivityResumePause is 0, the answer/decline state is set to
                        // "Unknown", the same value the full-screen intents carry as CALL_ACTION.
                        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                            if (LinphoneManager.getInstance() != null) {
                                if (myApp != null) {
                                    Log.cwd("20210110 - 20200219", "20230909 20230427 05 01  LinphoneManager.getInstance().myApp.incomingActivityAnswerDecline : " + myApp.incomingActivityAnswerDecline);

                                    if (myApp.innocapActivityResumePause == 0) {
                                        myApp.incomingActivityAnswerDecline = "Unknown";
                                        Log.cwd(TAG, "20230427 05 Unknown - l:952");
                                    }

                                    Log.cwd("20210110 - 20200219", "20230909 20230427 05 02 LinphoneManager.getInstance().myApp.incomingActivityAnswerDecline : " + myApp.incomingActivityAnswerDecline);
                                }
                            }
                        }

                        // Without a MainActivity: on Q+ registrations are refreshed and, only in
                        // notification mode (connectionService 0), the heads-up notification is
                        // posted, so Telecom mode shows nothing from here. Before Q MainActivity
                        // is launched with the call extras.
                        if (MainActivity.instance() == null) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Log.d("20210110 - 20201027", "LF-000001");

                                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                    LinphoneManager.getLc().setNetworkReachable(true);
                                    LinphoneManager.getLc().refreshRegisters();
                                    Log.cwd(TAG, "20230909 20230406 778 refreshRegisters()");
                                }

                                Log.cwd(TAG,"20230909 0103 20230427 01 20230314 20210304 - sendNotificationCallforAndroidQ1 : 003");

                                Log.cwd(TAG,"20230909 0103 20230427 01 20230314 20210304 -  - From: " + remoteMessage.getFrom());

                                Log.cwd(TAG,"20230909 0103 20230427 01 20230314 20210304 -  - Message data payload: " + remoteMessage.getData());

                                if(myApp.connectionService == 0){

                                    Log.cwd(TAG,"20230916 20230909 0103 20230427 01 20230314 20210304 - sendNotificationCallforAndroidQ1 : 003");
                                    sendNotificationCallforAndroidQ1(strPhoneNumber);
                                }

                            } else {
                                Log.d("20210110 - 20201027", "LF-000002");

                                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                    LinphoneManager.getLc().setNetworkReachable(true);
                                    LinphoneManager.getLc().refreshRegisters();
                                    Log.cwd(TAG, "20230406 790 refreshRegisters()");
                                }

                                Intent lintent = new Intent();
                                lintent.setAction(Intent.ACTION_MAIN);
                                lintent.addCategory(Intent.CATEGORY_LAUNCHER);
                                lintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                lintent.setComponent(new ComponentName("com.selvalor.vpdp",
                                        "com.selvalor.vpdp.MainActivity"));

                                // Extras read by MainActivity: CALL_TYPE inbound, CALL_ACTION
                                // "Unknown" and CALL_NUMBER with the normalised number, matching
                                // what the notification's full-screen intent carries on newer
                                // versions.
                                lintent.putExtra("CALL_TYPE", ParameterID.MIPX_CALL_TYPE_IB);
                                lintent.putExtra("CALL_ACTION", "Unknown");
                                lintent.putExtra("CALL_NUMBER", strPhoneNumber);

                                startActivity(lintent);
                            }
                        } else {
                            Log.d("20230911 l:1335 20230109 05 20210110 - 20201027", "LF-000003");

                            // With a MainActivity and innocapActivityResumePause 0, Q+ marks both
                            // signalling and media networks reachable before posting the
                            // notification, and older versions relaunch MainActivity with the call
                            // extras; any other value of that field only refreshes registrations
                            // and shows nothing new.
                            if (myApp.innocapActivityResumePause == 0) {
                                Log.cwd(TAG, "20230912 01 20230427 05 l:1007 - myApp.innocapActivityResumePause:0");
                                Log.d("20210110 - 20201027", "LF-000003 - 01");

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    Log.d("20210110 - 20201027", "LF-000003 - 02 - 001");

                                    if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {

                                        LinphoneManager.getLc().setNetworkReachable(true);
                                        LinphoneManager.getLc().setMediaNetworkReachable(true);
                                        LinphoneManager.getLc().refreshRegisters();
                                        Log.cwd(TAG, "20230911 20230406 838 refreshRegisters()");
                                    }

                                    sendNotificationCallforAndroidQ1(strPhoneNumber);
                                } else {
                                    Log.d("20210110 - 20201027", "LF-000003 - 03");

                                    LinphoneManager.getLc().setNetworkReachable(true);
                                    LinphoneManager.getLc().refreshRegisters();
                                    Log.cwd(TAG, "20230406 846 refreshRegisters()");

                                    Intent lintent = new Intent();
                                    lintent.setAction(Intent.ACTION_MAIN);
                                    lintent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    lintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    lintent.setComponent(new ComponentName("com.selvalor.vpdp",
                                            "com.selvalor.vpdp.MainActivity"));

                                    lintent.putExtra("CALL_TYPE", ParameterID.MIPX_CALL_TYPE_IB);
                                    lintent.putExtra("CALL_ACTION", "Unknown");
                                    lintent.putExtra("CALL_NUMBER", strPhoneNumber);

                                    startActivity(lintent);
                                }
                            } else {
                                Log.d("20210110 - 20201027","LF-000003 - 02 -- 02");

                                LinphoneManager.getLc().setNetworkReachable(true);
                                LinphoneManager.getLc().refreshRegisters();
                                Log.cwd(TAG, "20230911 l:1400 20230406 867 refreshRegisters()");
                            }
                        }

                        Log.cwd("20210110 - 20201027", "line:200");
                    } else {
                        Log.cwd(TAG, "20230905 - 01 - LinphoneService is NULL");

                        if(!LinphoneService.isReady()) {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if(ContextCompat.checkSelfPermission(getApplicationContext(),
                                        Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED ){
                                    Intent lintent = new Intent(getApplicationContext(), LinphoneService.class);
                                    lintent.setAction(Intent.ACTION_MAIN);
                                    getApplicationContext().startForegroundService(lintent);
                                }
                            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                Log.cwd("20200218","20230414 1044 20230109 01 BootCompletedReceiver : WorkManager");
                                @SuppressLint({"NewApi", "LocalSuppress"}) OneTimeWorkRequest notificationWork = new OneTimeWorkRequest.Builder(BackupWorker.class)
                                        .addTag("BACKUP_WORKER_TAG")
                                        .build();
                                WorkManager.getInstance(getApplicationContext()).enqueue(notificationWork);
                            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Log.cwd("20200218","20230414 1049 startForegroundService");
                                Intent lintent = new Intent(getApplicationContext(), LinphoneService.class);
                                lintent.setAction(Intent.ACTION_MAIN);
                                getApplicationContext().startForegroundService(lintent);
                            }else{
                                Log.cwd("20200218","20230414 1055 startService");

                                Intent lintent = new Intent(getApplicationContext(), LinphoneService.class);
                                lintent.setAction(Intent.ACTION_MAIN);
                                getApplicationContext().startService(lintent);
                            }
                        }

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                LinphoneManager.getLc().setNetworkReachable(true);
                                LinphoneManager.getLc().refreshRegisters();
                                Log.cwd(TAG, "20230406 890 refreshRegisters()");
                            }

                            Log.cwd(TAG,"20230909 0105 20230427 20230314 20210304 - sendNotificationCallforAndroidQ1 : 006");
                            sendNotificationCallforAndroidQ1(strPhoneNumber);

                        } else {
                            Intent lintent = new Intent();
                            lintent.setAction(Intent.ACTION_MAIN);
                            lintent.addCategory(Intent.CATEGORY_LAUNCHER);
                            lintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            lintent.setComponent(new ComponentName("com.selvalor.vpdp",
                                    "com.selvalor.vpdp.MainActivity"));

                            lintent.putExtra("CALL_TYPE", ParameterID.MIPX_CALL_TYPE_IB);
                            lintent.putExtra("CALL_ACTION", "Unknown");
                            lintent.putExtra("CALL_NUMBER", strPhoneNumber);

                            startActivity(lintent);
                        }
                        Log.cwd("20210110 - 20201027", "line:209");
                    }
                } else if (strCallType.equalsIgnoreCase("missed-call")) {
                    Log.cwd(TAG, "20220329 001 line:569 : strCallerId : " + strPhoneNumber);

                    strCallIndex = remoteMessage.getData().get("call-id");
                    try {
                        recvTimeStamp = Long.valueOf(strRecvTimeStamp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        recvTimeStamp = (long) 0;
                    }

                    if (strCallIndex == null) strCallIndex = "";
                    if (strCallIndex.length() == 0) strCallIndex = "";

                    if (strPhoneNumber == null) return;
                    if (strPhoneNumber.length() == 0) return;


                    // Looks the number up with PhoneLookup, and only when READ_CONTACTS is
                    // granted. Rows are scanned until one gives a non-empty name; the
                    // KEY_CONTACT_NAME_FORMAT preference picks DISPLAY_NAME or
                    // DISPLAY_NAME_ALTERNATIVE, and an unrecognised stored value is reset to first
                    // name first. Any exception ends the lookup and keeps the name read so far.
                    String name = "";
                    String contactDisplayName = "";
                    try {

                        Cursor cursor;
                        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                Uri.encode(strPhoneNumber));
                        String[] projection = new String[]{
                                ContactsContract.PhoneLookup.DISPLAY_NAME,
                                ContactsContract.PhoneLookup._ID};


                        Long contactId = null;

                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                            cursor = getContentResolver().query(uri, projection, null, null, null);
                            if (cursor != null) {

                                String contactId1 = null;
                                if (cursor.moveToFirst()) {
                                    do {
                                        contactId1 = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                                        contactDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));


                                        boolean bContactFormat = true;
                                        try {
                                            String strContactFormat = prefs.getString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                                            if (strContactFormat.equalsIgnoreCase(getString(R.string.first_name_first))) {
                                                bContactFormat = true;
                                            } else if (strContactFormat.equalsIgnoreCase(getString(R.string.last_name_first))) {
                                                bContactFormat = false;
                                            } else {
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                                                editor.apply();
                                            }
                                        } catch (Exception ee) {
                                            ee.printStackTrace();

                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                                            editor.apply();
                                        }

                                        if (bContactFormat == true) {
                                            contactDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                                        } else {
                                            contactDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME_ALTERNATIVE));
                                        }

                                        if ((contactDisplayName != null) && (contactDisplayName.length() >= 1)) {
                                            Log.cwd(TAG, "20221208 contactDisplayName: " + contactDisplayName);
                                            break;
                                        }
                                    } while (cursor.moveToNext());
                                }

                                cursor.close();
                                cursor = null;

                                if (contactId1 != null) {
                                    contactId = Long.valueOf(contactId1);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // A null name, for example when no row was read, becomes "" so the history row
                    // and recents item store an empty name rather than null.
                    name = contactDisplayName;

                    if(name == null) {
                        name = "";
                    }

                    // The formatted number and name are parked in instance fields because the
                    // runnable below runs after this method returns and reads them from there.
                    strMissedCallNumber = Lf_PhoneFormat.number(strPhoneNumber);
                    strMissedCallName = name;

                    // The history write runs on the main looper after 10 ms, so it executes after
                    // onMessageReceived has returned; it reads the instance fields and
                    // MyApplication rather than this call's local variables.
                    Handler delayHandler = new Handler(Looper.getMainLooper());
                    delayHandler.postDelayed(new Runnable() {
                        @SuppressLint("InvalidWakeLockTag")
                        @Override
                        public void run() {
                            // Action after 10 milliseconds
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                            if (mNotificationManager == null) return;

                            // Removes the incoming-call notification 1225 and notification 122791
                            // left from the call that was missed, before the history row is
                            // written.
                            mNotificationManager.cancel(1225);
                            mNotificationManager.cancel(122791);

                            // Inserts one missed-call row into the "call" table: start and end
                            // time are equal, the call type is MIPX_CALL_TYPE_MISSED, and the
                            // number is stored without separators. The row id returned by
                            // insertTable becomes the id of the recents list item built below.
                            DBAdapter dbAdapter = new DBAdapter(getApplicationContext(),
                                    null, "call");
                            dbAdapter.open();
                            String strPhoneNumber = strMissedCallNumber;
                            String strPhoneName = strMissedCallName;
                            ContentValues updateValues = new ContentValues();

                            // Start time defaults to now; the push time in milliseconds from
                            // strRecvTimeStamp replaces it only when it is positive and earlier
                            // than now. Example: a push stamped 1700000000000 ms handled at
                            // 1700000005000 ms records 1700000000000; a timestamp of "0" keeps the
                            // current time.
                            Long beginTime = (new Date()).getTime();
                            Long endTime = (new Date()).getTime();

                            if (strRecvTimeStamp == null) strRecvTimeStamp = "0";
                            if (strRecvTimeStamp.length() == 0) strRecvTimeStamp = "0";

                            if (strRecvTimeStamp != null) {
                                if ((Long.parseLong(strRecvTimeStamp) > 0) &&
                                        (beginTime > Long.parseLong(strRecvTimeStamp))) {
                                    beginTime = Long.valueOf(strRecvTimeStamp);
                                    endTime = beginTime;
                                }
                            } else {
                                strRecvTimeStamp = "0";
                                myApp.strRecvTimeStamp = strRecvTimeStamp;
                            }

                            if (strPhoneName.length() == 0) {
                                if (!strPhoneName.equalsIgnoreCase(Lf_PhoneFormat.number(strPhoneNumber))) {
                                    Lf_PhoneFormat.number(strPhoneNumber);
                                }
                            }

                            // The caption and h_callIndex use MyApplication.strCallIndex, which
                            // only the incoming-call branch sets; this branch keeps its own
                            // call-id in the instance field strCallIndex.
                            if (myApp.strCallIndex == null)
                                myApp.strCallIndex = "";

                            // The caption embeds the call-id so a user asking support about this
                            // call can quote it; a missing id leaves the brackets with nothing
                            // after the colon.
                            String strCaption = "[Missed Call...]\n[For customer support regarding this call, please reference call ID:" + myApp.strCallIndex + "]";
                            updateValues.put("h_caption", strCaption);
                            updateValues.put("h_callStartTime", beginTime);
                            updateValues.put("h_callEndTime", endTime);
                            updateValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_MISSED);
                            updateValues.put("h_callPhoneName", strPhoneName);
                            updateValues.put("h_callPhoneNumber", PhoneNumberUtils.stripSeparators(strPhoneNumber));
                            updateValues.put("h_callIndex", myApp.strCallIndex);

                            updateValues.put("h_flag1", 0);
                            updateValues.put("h_flag2", 0L);
                            updateValues.put("h_flag3", "");
                            Log.cwd(TAG, "20191031 - 202021");

                            long id = dbAdapter.insertTable(updateValues);
                            dbAdapter.close();

                            // The Recents tab red dot is shown directly when MainActivity exists;
                            // otherwise RECENTS_MISSED_CALL_FLAG is saved as true in preferences
                            // instead.
                            MainActivity mainActivity = MainActivity.instance();
                            if (mainActivity != null) {
                                mainActivity.displayRecentsTabRedDot(true);
                                Log.cwd(TAG, "20220210 01 0104 displayRecentsTabRedDot(true)");
                                Log.cwd(TAG, "20220616 099 004 - bRecentsMissedCallFlag : true");
                            } else {
                                Log.cwd(TAG, "20220210 01 0105 MainActivity.instance() == null , displayRecentsTabRedDot(true)");

                                SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("RECENTS_MISSED_CALL_FLAG", true);
                                editor.apply();
                            }

                            // The new item goes to index 0, so the newest call is first; the
                            // adapter is notified through runOnUiThread because list adapters must
                            // be changed and refreshed on the UI thread.
                            if (myApp.recentsListItemsArrayList != null) {
                                RecentsListItems item = new RecentsListItems(id, strPhoneName,
                                        PhoneNumberUtils.stripSeparators(strPhoneNumber),
                                        beginTime, endTime, ParameterID.MIPX_CALL_TYPE_MISSED,
                                        strCaption, 0, 0, myApp.strCallIndex, 0, 0L, "");
                                myApp.recentsListItemsArrayList.add(0, item);

                                if (myApp != null) {
                                    if (myApp.adapter_recents != null && mainActivity != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                myApp.adapter_recents.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            }

                            // Clears the answer/decline and spam-filter state so the next call
                            // starts from empty values, then empties the parked missed-call
                            // fields.
                            myApp.incomingActivityHideButtonFlag = 0;
                            myApp.notificationHeadsUpButtonAnswer = false;
                            myApp.notificationHeadsUpButtonDecline = false;
                            myApp.incomingActivityAnswerDecline = "";
                            myApp.spamCallFiltering_desc = "";
                            myApp.spamCallFiltering_city = "";
                            myApp.spamCallFiltering_a_type = "";

                            Log.cwd(TAG, "20230427 05 -- l:1361");

                            strMissedCallNumber = "";
                            strMissedCallName = "";

                            Log.cwd(TAG, "20191101 - mNotificationManager.cancel(1225)");
                        }

                    }, 10);

                    return;

                } else if (strCallType.equalsIgnoreCase("outgoing-call")) {
                    Log.cwd(TAG, "20210520 - strCallType : outgoing-call");
                    return;
                }
            } else {
                // Voicemail push: "number" carries the unread count and the caption comes from the
                // "Open" key, or else from "123"; a push with neither caption key is ignored. A
                // count that is missing or not numeric is treated as 0.
                if (remoteMessage.getData().get("push_type") != null) {
                    String strPushTypeCaption = remoteMessage.getData().get("push_type");
                    if (strPushTypeCaption.equalsIgnoreCase("vm")) {

                        String strNumber = remoteMessage.getData().get("number");

                        String strMessageVMCaption = null;
                        if (remoteMessage.getData().get("Open") != null) {
                            strMessageVMCaption = remoteMessage.getData().get("Open");
                        } else if (remoteMessage.getData().get("123") != null) {
                            strMessageVMCaption = remoteMessage.getData().get("123");
                        } else {
                            return;
                        }
                        int voiceMailCount;

                        if (strNumber != null) {
                            try {
                                voiceMailCount = Integer.valueOf(strNumber);
                            } catch (Exception e) {
                                e.printStackTrace();
                                voiceMailCount = 0;
                            }
                        } else {
                            voiceMailCount = 0;
                        }
                        final int p_VoiceMailCount = voiceMailCount;

                        // Badge updates run on the UI thread and only while MainActivity exists.
                        // The count is saved as VOICE_MAIL_COUNT text; the launcher badge and
                        // voicemail tab badge are set for a count above 0 and cleared otherwise.
                        MainActivity mainActivity = MainActivity.instance();
                        if (mainActivity != null) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity mainActivity = MainActivity.instance();
                                    if (mainActivity == null) return;

                                    MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();
                                    myApp.voiceMailCnt = p_VoiceMailCount;

                                    SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("VOICE_MAIL_COUNT", String.valueOf(myApp.voiceMailCnt));
                                    editor.apply();

                                    // This code already runs on the UI thread, so runOnUiThread
                                    // executes this block at once, before the statements after it.
                                    mainActivity.runOnUiThread((new Runnable() {
                                        public void run() {
                                            if (myApp.voiceMailCnt > 0) {
                                                BadgeUtils.setBadge(mainActivity, myApp.voiceMailCnt);
                                                BottomNavigationView navigation = mainActivity.findViewById(R.id.nav_view);
                                                mainActivity.showBadge(mainActivity, navigation, R.id.navigation_voicemail, String.valueOf(myApp.voiceMailCnt));
                                            } else {
                                                BadgeUtils.clearBadge(mainActivity);
                                                BottomNavigationView navigation = mainActivity.findViewById(R.id.nav_view);
                                                mainActivity.removeBadge(navigation, R.id.navigation_voicemail);
                                            }
                                        }
                                    }));


                                    // For a count of at least 1 the tab badge is shown once more
                                    // 1350 ms later; the Handler is created on the UI thread and
                                    // binds to its looper. If posting throws, an empty badge is
                                    // shown instead.
                                    final BottomNavigationView navigation = mainActivity.findViewById(R.id.nav_view);

                                    if (myApp.voiceMailCnt >= 1) {
                                        try {
                                            Log.cwd(TAG, "20210602 20200304 - showBadge l:784");
                                            Handler delayHandler = new Handler();
                                            delayHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mainActivity.showBadge(mainActivity, navigation, R.id.navigation_voicemail, String.valueOf(myApp.voiceMailCnt));
                                                }
                                            }, 1350);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            mainActivity.showBadge(mainActivity, navigation, R.id.navigation_voicemail, "");
                                        }
                                    } else {
                                        Log.cwd(TAG, "20210602 20200304 - removeBadge l:792");
                                        mainActivity.removeBadge(navigation, R.id.navigation_voicemail);
                                    }

                                    Log.cwd(TAG, "20210602 20200304 - vmCnt: " + p_VoiceMailCount);
                                }
                            });
                        }

                        // The caller number is taken from the caption's second line, split on the
                        // platform line separator; a caption without a second line throws on index
                        // 1 and falls back to the whole caption with separators stripped. Example:
                        // "Voicemail" then "555-010-0199" on the next line gives "5550100199".
                        String[] listArray1 = strMessageVMCaption.split(System.getProperty("line.separator"));
                        String strPhoneNumber;
                        try {
                            strPhoneNumber = PhoneNumberUtils.stripSeparators(listArray1[1].trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                            strPhoneNumber = PhoneNumberUtils.stripSeparators(PhoneNumberUtils.stripSeparators(strMessageVMCaption).trim());
                        }

                        Log.d(TAG, "Message Notification : strPhoneNumber : " + strPhoneNumber);

                        // Same contact name lookup and name-format preference handling as in the
                        // missed-call branch, keyed by the number parsed from the caption.
                        boolean bContactFormat = true;
                        String name = "";
                        String contactDisplayName = "";
                        try {

                            Cursor cursor;
                            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                    Uri.encode(strPhoneNumber));
                            String[] projection = new String[]{
                                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                                    ContactsContract.PhoneLookup._ID};


                            Long contactId = null;

                            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                                cursor = getContentResolver().query(uri, projection, null, null, null);
                                if (cursor != null) {

                                    String contactId1 = null;
                                    cursor.moveToFirst();
                                    do {
                                        contactId1 = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                                        contactDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));


                                        try {
                                            String strContactFormat = prefs.getString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                                            if (strContactFormat.equalsIgnoreCase(getString(R.string.first_name_first))) {
                                                bContactFormat = true;
                                            } else if (strContactFormat.equalsIgnoreCase(getString(R.string.last_name_first))) {
                                                bContactFormat = false;
                                            } else {
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                                                editor.apply();
                                            }
                                        } catch (Exception ee) {
                                            ee.printStackTrace();

                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                                            editor.apply();
                                        }

                                        if (bContactFormat == true) {
                                            contactDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                                        } else {
                                            contactDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME_ALTERNATIVE));
                                        }

                                        Log.cwd(TAG, "20210719 - 001 - name: " + contactDisplayName);
                                        if ((contactDisplayName != null) && (contactDisplayName.length() >= 1)) {
                                            break;
                                        }
                                    } while (cursor.moveToNext());

                                    cursor.close();
                                    cursor = null;

                                    if (contactId1 != null) {
                                        contactId = Long.valueOf(contactId1);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The name shown ends up as the contact name when one is found and differs
                        // from the number, otherwise as the formatted number. Comparing both with
                        // separators stripped also catches a contact whose name is just the number
                        // written with dashes.
                        name = contactDisplayName;

                        if(name == null) {
                            name = "";
                        }

                        if (name.length() < 1) {
                            name = PhoneNumberUtils.stripSeparators(strPhoneNumber);
                        }

                        if (strPhoneNumber == null) {
                            strPhoneNumber = "";
                        } else {
                            if (strPhoneNumber.length() == 0) {
                                strPhoneNumber = "";
                            }
                        }

                        if (name == null) {
                            name = "";
                        } else {
                            if (name.length() == 0) {
                                name = "";
                            }
                        }

                        String strNumber1 = PhoneNumberUtils.stripSeparators(strPhoneNumber);
                        String strName1 = PhoneNumberUtils.stripSeparators(name);
                        if (strName1.equalsIgnoreCase(strNumber1)) {
                            name = "";
                        }

                        if (name == null) {
                            name = Lf_PhoneFormat.number(strNumber1);
                        } else {
                            if (name.length() == 0) {
                                name = Lf_PhoneFormat.number(strNumber1);
                            }
                        }

                        strMessageVMCaption = name;

                        // sendNotification1 cuts the "Voice Mail from" prefix off again and uses
                        // the rest as the notification title and as its own lookup key.
                        sendNotification1("Voice Mail from " + strMessageVMCaption, p_VoiceMailCount);
                    }
                } else {
                    // Calling-mode change: only below Android Q, a CellularCallingMode value sets
                    // innoCapState to 1 and relaunches MainActivity with a mode extra; on Q and
                    // later a mode push does nothing.
                    if (remoteMessage.getData().get("mode") != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            String strMode = remoteMessage.getData().get("mode");
                            if (strMode.equalsIgnoreCase("CellularCallingMode")) {
                                Log.d(TAG, "20210603 : FCM : mode : CellularCallingMode");
                                myApp.innoCapState = 1;
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                intent.setComponent(new ComponentName("com.selvalor.vpdp",
                                        "com.selvalor.vpdp.MainActivity"));

                                intent.putExtra("mode", "CellularCallingMode");
                                intent.putExtra("CALL_ACTION", "Unknown");

                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        }

        // Releases PushWakeLock's CPU lock 20 seconds after the push, on the main looper; only
        // paths that reach the end of onMessageReceived schedule this release.
        Handler delayHandler = new Handler(Looper.getMainLooper());
        delayHandler.postDelayed(new Runnable() {
            // Action after 20 seconds.
            public void run() {
                PushWakeLock.releaseCpuLock();
            }
        }, 20000);

        Log.d(TAG,"20190404 - PushWakeLock.releaseCpuLock();");
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String messageBody) {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        int mNotificationId = 1123;
        Intent intent = new Intent(mainActivity.getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // Request code 1123 with FLAG_ONE_SHOT lets the PendingIntent fire once; from API 31 a
        // mutability flag is required, so FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getActivity(mainActivity.getApplicationContext(),
                    mNotificationId /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(mainActivity.getApplicationContext(),
                    mNotificationId /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mainActivity.getApplicationContext())
                        .setSmallIcon(R.drawable.ic_icon_small)
                        .setContentTitle("FCM Message")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.notify(mNotificationId /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Posts the voicemail notifications. The leading "Voice Mail from" is cut from strName,
     * leaving the name or formatted number with a leading space, which serves as lookup key after
     * stripping separators and as the title. On O+ a count of at least 1 also posts the unread
     * summary 1226; id 1224 is reposted for each voicemail, so only the latest stays.
     */
    private void sendNotification1(String strName, int vmCnt) {

        String strPhoneNumber = "";
        long requestId = 0;
        String contactDisplayName = "";

        // Without a NotificationManager nothing is posted and the voicemail tab is not refreshed
        // either.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) return;

        boolean bContactFormat = true;
        try {
            strName = strName.replace("Voice Mail from", "");
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        if (strName.length() == 0) return;

        String strNumber1 = PhoneNumberUtils.stripSeparators(strName);
        strPhoneNumber = strNumber1;


        String name = "";
        try {

            Cursor cursor;
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(strPhoneNumber));
            String[] projection = new String[]{
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup._ID};

            contactDisplayName = "";


            // Same contact lookup and name-format handling as onMessageReceived; the matched
            // contact's _ID also becomes requestId for openPhoto.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                cursor = getContentResolver().query(uri, projection, null, null, null);
                SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
                if (cursor != null) {

                    String contactId1 = null;
                    cursor.moveToFirst();
                    do {
                        contactId1 = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                        contactDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));


                        try {
                            String strContactFormat = prefs.getString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                            if (strContactFormat.equalsIgnoreCase(getString(R.string.first_name_first))) {
                                bContactFormat = true;
                            } else if (strContactFormat.equalsIgnoreCase(getString(R.string.last_name_first))) {
                                bContactFormat = false;
                            } else {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                                editor.apply();
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                            editor.apply();
                        }

                        if (bContactFormat == true) {
                            contactDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        } else {
                            contactDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME_ALTERNATIVE));
                        }

                        if ((contactDisplayName != null) && (contactDisplayName.length() >= 1)) {
                            break;
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    cursor = null;

                    if (contactId1 != null) {
                        // requestId stays 0 when no contact matched, so openPhoto queries contact
                        // id 0 and otherwise falls back to the spam-filter picture.
                        requestId = Long.valueOf(contactId1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        name = contactDisplayName;

        if (name.length() >= 1) {
            contactDisplayName = name;
        } else {
            contactDisplayName = "";
        }

        String localContent = strPhoneNumber;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The per-message notification uses the default channel, while the unread summary below
        // uses the separate vm1 channel.
        String CHANNEL_ID = getString(R.string.default_notification_channel_id);

        String contactDisplayName_ = contactDisplayName;

        Log.cwd("20201027", "call_incoming_notification_heads_up - 002");

        RemoteViews lContentView = new RemoteViews(getPackageName(), R.layout.call_incoming_notification_heads_up);
        lContentView.setTextViewText(R.id.caller, Lf_PhoneFormat.number(strName));
        lContentView.setTextViewText(R.id.sip_uri, contactDisplayName_);
        lContentView.setTextViewText(R.id.incoming_call_info, getString(R.string.voice_mail));

        Bitmap picture = openPhoto(requestId);

        if (picture != null) {
            lContentView.setImageViewBitmap(R.id.caller_picture, picture);
        }

        // Tapping either notification opens MainActivity once (FLAG_ONE_SHOT) with request code 0;
        // API 31+ adds FLAG_IMMUTABLE.
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent =
                    PendingIntent.getActivity(
                            getApplicationContext(),
                            0,
                            new Intent(getApplicationContext(), MainActivity.class),
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
                    );
        } else {
            pendingIntent =
                    PendingIntent.getActivity(
                            getApplicationContext(),
                            0,
                            new Intent(getApplicationContext(), MainActivity.class),
                            PendingIntent.FLAG_ONE_SHOT
                    );
        }

        // The large icon is the small app icon decoded into a bitmap from resources.
        Bitmap iconBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_icon_small);


        // Show voicemail count
        Log.cwd(TAG, "20210602 unread voicemail: " + vmCnt);
        // Unread summary for O+: a count of at least 1 posts notification 1226 on the vm1 channel,
        // titled with the count and with setNumber for launcher badges.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (vmCnt >= 1) {
                NotificationCompat.Builder notification1 =
                        new NotificationCompat.Builder(getApplicationContext(), getString(R.string.default_notification_channel_id_vm1))
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setLargeIcon(iconBitmap)
                                .setSmallIcon(R.drawable.ic_icon_small)
                                .setNumber(vmCnt)
                                .setContentTitle("Unread VoiceMail : " + vmCnt);

                // setDefaults(0) gives the summary no default sound or vibration, so only the
                // per-message notification alerts the user.
                notification1.setDefaults(0);

                notification1.setContentIntent(pendingIntent);
                notification1.setChannelId(getString(R.string.default_notification_channel_id_vm1));
                notificationManager.notify(1226, notification1.build());
            } else {
                // A count of 0 cancels every notification this app has posted, which includes any
                // incoming-call notification 1225.
                notificationManager.cancelAll();
            }
        }

        if (contactDisplayName == null) {
            contactDisplayName = "";
        }
        if (contactDisplayName.length() >= 1) {
            localContent = Lf_PhoneFormat.number((localContent));
        }

        // The later setContentTitle(strName) overrides the app-name title, and the null content
        // intent is replaced by pendingIntent right after the builder.
        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setLargeIcon(iconBitmap)
                        .setSmallIcon(R.drawable.ic_icon_small)
                        .setContentTitle(getString(R.string.app_name))
                        .setNumber(vmCnt)
                        .setContentIntent(null)
                        .setContentTitle(strName);

        // DEFAULT_ALL requests default sound, vibration and lights on versions before O; from O
        // the channel settings decide, so the alert is produced directly below.
        notification.setDefaults(Notification.DEFAULT_ALL);
        notification.setContentIntent(pendingIntent);

        // On O+ the device vibrates for 1000 ms at amplitude 50 in vibrate and normal ringer modes
        // and stays quiet in silent mode; on Q+ in normal mode the default notification ringtone
        // is also played directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

            Vibrator vib = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

            if (audioManager != null) {

                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        Log.linphone("20200305", "Silent mode");
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        Log.linphone("20200305", "Vibrate mode");
                        if (vib != null) {
                            vib.vibrate(VibrationEffect.createOneShot(1000, 50));
                        }
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        Log.linphone("20200305", "Normal mode");
                        if (vib != null) {
                            vib.vibrate(VibrationEffect.createOneShot(1000, 50));
                        }
                        break;
                }
            }

            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notification.setSound(notificationSound);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) { // for Android Q
                if (audioManager != null) {
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            Log.linphone("20200305", "Silent mode");
                            break;

                        case AudioManager.RINGER_MODE_VIBRATE:
                            Log.linphone("20200305", "Vibrate mode");
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            Log.linphone("20200305", "Normal mode");

                            try {
                                Uri notificationSound1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationSound1);
                                r.play();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }
        }

        // Posted under id 1224 on the default channel, replacing the previous voicemail
        // notification.
        notification.setChannelId(getString(R.string.default_notification_channel_id));
        notificationManager.notify(1224, notification.build());


        // When the voicemail tab is the selected tab and its fragment exists, its list is
        // refreshed: the progress bar is shown on the UI thread, and TcpVmItemGet, created lazily
        // and cached on MyApplication, fetches the items on a new background thread.
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity != null) {
            VoiceMailFragment vmFragment = (VoiceMailFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_voicemail));
            if (vmFragment != null) {
                BottomNavigationView navigation = mainActivity.findViewById(R.id.nav_view);
                int id = navigation.getSelectedItemId();
                if (id == R.id.navigation_voicemail) {

                    final VoiceMailFragment vmFragment_ = vmFragment;
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vmFragment_.showProgressBar();
                        }
                    });

                    final MainActivity mainActivity_ = mainActivity;
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            MyApplication myApp = (MyApplication) mainActivity_.getApplicationContext();
                            if (myApp != null) {
                                TcpVmItemGet tcpVmItemGet = myApp.getTcpVmItemGet();
                                if (tcpVmItemGet == null) {
                                    tcpVmItemGet = new TcpVmItemGet(mainActivity_);
                                    myApp.setTcpVmItemGet(tcpVmItemGet);
                                }

                                try {
                                    Log.cwd(TAG, "20210602 20210521 - ready_TCP_VM_ITEM_GET() 009");
                                    tcpVmItemGet.ready_TCP_VM_ITEM_GET();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    thread.start();
                }
            }
        }
    }

    /**
     * Decides in two steps: a missing TelephonyManager returns true at once, and phone type NONE
     * forces XLARGE; otherwise the screen layout size is read, and only XLARGE counts, so LARGE
     * screens are phones here.
     */
    public static boolean isTablet(Context context) {

        boolean telephonyService = false;
        int deviceType = -1;

        // A device without a telephony service is treated as a tablet
        TelephonyManager mTelephony = null;
        try {
            // A null context throws here; the catch leaves mTelephony null, which then returns
            // true.
            mTelephony = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        if (mTelephony == null) {
            deviceType = Configuration.SCREENLAYOUT_SIZE_XLARGE;
            return true;
        }
        if (mTelephony != null) {
            if (mTelephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                deviceType = Configuration.SCREENLAYOUT_SIZE_XLARGE;
                telephonyService = true;
            }
        }

        //second, check the screen size
        if (telephonyService == false) {
            Configuration config = context.getResources().getConfiguration();
            deviceType = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        }

        if (deviceType == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isTabletDevice(Context activityContext) {
        // An XLARGE screen layout with one of the listed densities is a tablet
        boolean device_large;
        device_large = ((activityContext.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE);

        if (device_large) {
            DisplayMetrics metrics = new DisplayMetrics();
            // For an XLARGE screen, activityContext must be an Activity, because it is cast to
            // read the default display's metrics; any other context throws ClassCastException
            // here.
            Activity activity = (Activity) activityContext;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT // means MDPI
                    || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH // means HDPI
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
            {
                return true;
            }
        }

        // Otherwise fall back to the resource qualifiers
        MainActivity mainActivity = MainActivity.instance();
        // Without a MainActivity the answer is false, including XLARGE screens that failed only
        // the density test.
        if (mainActivity == null) return false;

        // R.bool.isTablet is read from MainActivity's resources, not from activityContext, so the
        // resource qualifiers of the running activity decide.
        boolean isTablet = mainActivity.getResources().getBoolean(R.bool.isTablet);
        mainActivity.getResources().getBoolean(R.bool.isTablet600dp);
        mainActivity.getResources().getBoolean(R.bool.isTablet720dp);
        return isTablet;
    }

    /**
     * Older incoming-call notification: switches MainActivity to the keypad tab, resolves a
     * display name and posts notification 1225, whose full-screen intent opens MainActivity with
     * an inbound CALL_TYPE. It also sets strMissedCallNumber and strMissedCallName, the fields the
     * missed-call history write reads.
     */
    public void sendNotificationCallforAndroidQ(String strPhoneNumber) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) return;

        String strPhoneNumberOrig = strPhoneNumber;
        strPhoneNumber = PhoneNumberUtils.stripSeparators(strPhoneNumber);
        boolean bContactFormat = true;

        MainActivity mainActivity = MainActivity.instance();

        if (mainActivity != null) {
            // The tab change runs on the UI thread because it touches MainActivity's views, and it
            // is skipped when the keypad tab is already selected.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BottomNavigationView navigation = mainActivity.findViewById(R.id.nav_view);
                    if (navigation.getSelectedItemId() != R.id.navigation_keypad) {
                        navigation.setSelectedItemId(R.id.navigation_keypad);
                    }
                }
            });
        }

        SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String strContactDisplayName = "";
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(strPhoneNumber));

            // The permission check uses the MainActivity instance as context, and the lookup runs
            // only with READ_CONTACTS; the scan uses the same name-format preference rules as the
            // other lookups.
            if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                String[] projection = new String[]{
                        ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup._ID};
                Cursor cursor;
                cursor = getContentResolver().query(uri, projection, null, null, null);


                if (cursor != null) {
                    Long contactId = null;
                    String contactId1 = null;
                    cursor.moveToFirst();
                    do {
                        contactId1 = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                        strContactDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));

                        try {
                            String strContactFormat = prefs.getString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                            if (strContactFormat.equalsIgnoreCase(getString(R.string.first_name_first))) {
                                bContactFormat = true;
                            } else if (strContactFormat.equalsIgnoreCase(getString(R.string.last_name_first))) {
                                bContactFormat = false;
                            } else {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                                editor.apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("KEY_CONTACT_NAME_FORMAT", getString(R.string.first_name_first));
                            editor.apply();
                        }

                        if (bContactFormat == true) {
                            strContactDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        } else {
                            strContactDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME_ALTERNATIVE));
                        }

                        if ((strContactDisplayName != null) && (strContactDisplayName.length() >= 1)) {
                            break;
                        }
                    } while (cursor.moveToNext());

                    cursor.close();
                    cursor = null;

                    if (contactId1 != null) {
                        contactId = Long.valueOf(contactId1);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (strContactDisplayName.length() < 1) {
            strContactDisplayName = Lf_PhoneFormat.number(strPhoneNumberOrig);
        }

        if (strPhoneNumber == null) {
            strPhoneNumber = "";
        } else {
            if (strPhoneNumber.length() == 0) {
                strPhoneNumber = "";
            }
        }

        // A name of "Unknown" in any case is treated the same as no name at all.
        if (strContactDisplayName == null) {
            strContactDisplayName = "";
        } else if (strContactDisplayName.length() == 0) {
            strContactDisplayName = "";
        } else if (strContactDisplayName.equalsIgnoreCase("Unknown")) {
            strContactDisplayName = "";
        }

        // Notification text: the name, two spaces and the formatted number, or only the formatted
        // number when the name is empty.
        String strPhoneName = "";
        if (strContactDisplayName.length() == 0) {
            strPhoneName = Lf_PhoneFormat.number(strPhoneNumber);
        } else if (strContactDisplayName.equalsIgnoreCase("Unknown")) {
            strPhoneName = Lf_PhoneFormat.number(strPhoneNumber);
        } else {
            strPhoneName = strContactDisplayName + "  " + Lf_PhoneFormat.number(strPhoneNumber);
        }
        Log.cwd(TAG, "20220711 04 092 - strPhoneName : " + strPhoneName);

        strMissedCallNumber = Lf_PhoneFormat.number(strPhoneNumber);
        strMissedCallName = strContactDisplayName;


        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("CALL_TYPE", ParameterID.MIPX_CALL_TYPE_IB);
        PendingIntent pendingMainIntent;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingMainIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingMainIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String CHANNEL_ID = getString(R.string.default_notification_channel_id);

        // Full-screen intent with high priority and CATEGORY_CALL, public on the lock screen;
        // notify id 1225 replaces any earlier call notification from this class.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_icon_small)
                        .setContentTitle("Incoming call")
                        .setContentText(strPhoneName)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .setFullScreenIntent(pendingMainIntent, true);
        mNotificationManager.notify(1225, builder.build());

        Log.cwd(TAG,"20220711 04 093 20191101 - mNotificationManager.notify(1225, incomingCallNotification)");
    }

    /**
     * Surfaces an incoming call. In Telecom mode (connectionService 1, API 26+, inbound call
     * type), it registers the phone account and hands the call to Telecom on a background
     * thread, and posts no notification. Otherwise it posts the heads-up notification under id 1225
     * with answer and decline actions. Nothing is shown while IncomingCallActivity exists or while
     * an existing Telecom connection is still setting up or ringing.
     */
    public void sendNotificationCallforAndroidQ1(String strPhoneNumber) {

        MyApplication myApp = (MyApplication) getApplicationContext();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) return;

        // connectionService is read again from preferences rather than taken from MyApplication,
        // with the same API 26 rule as onMessageReceived.
        SharedPreferences prefs1 = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= 26) {
            myApp.connectionService = prefs1.getInt("PREF_CONNECTION_SERVICE", 0);
            Log.cwd(TAG,"20230909 20230508 03 011 - myApp.connectionService : " + myApp.connectionService);
        } else {
            myApp.connectionService = 0;
            SharedPreferences.Editor editor = prefs1.edit();
            editor.putInt("PREF_CONNECTION_SERVICE", myApp.connectionService);
            editor.apply();
        }

        final MyApplication myApp1 = (MyApplication) getApplicationContext();

        Log.cwd(TAG, "20230911 20230526 20230520 01 l:2697 connectionService: " + myApp1.connectionService);

        // In Telecom mode, an existing connection still initializing, new, ringing or dialing
        // means a call is already being set up, so nothing is added or shown. Any other state,
        // such as active, holding or disconnected, falls through and a new call may be added.
        if (myApp1.connectionService == 1) {

            if (myApp1.voipConnection != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 23
                    final int oldState = myApp1.voipConnection_State;
                    final int newState = myApp1.voipConnection.getState();

                    Log.cwd(TAG, "20230912 l:2967 20230911 20230526 20230520 20230314 20230210 onStateChanged state=" +
                            Connection.stateToString(newState));

                    switch (newState) {
                        case Connection.STATE_INITIALIZING:
                        case Connection.STATE_NEW:
                        case Connection.STATE_RINGING:
                        case Connection.STATE_DIALING:
                            return;
                        default:
                            Log.cwd(TAG, "20230316 20230314 20230210 onStateChanged state=" +
                                    Connection.stateToString(newState));
                    }
                }
            } else {
                Log.cwd(TAG, "20230912 l:2994 20230911 20230520 01 l:2723 myApp.voipConnection == null");
            }
        }

        try {
            IncomingCallActivity incomingCallActivity = null;
            incomingCallActivity = IncomingCallActivity.instance();
            if (incomingCallActivity != null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String strPhoneNumberOrig = strPhoneNumber;
        strPhoneNumber = PhoneNumberUtils.stripSeparators(strPhoneNumber);

        Log.cwd(TAG,"20230912 l:3016 20230911 l:3010 20230427 01 20230314 099 20230314 04 01 - callerId : " + strPhoneNumberOrig);
        // callerNumber keeps the original text unless a leading 1 or +1 was removed, in which case
        // it becomes the shorter callerId; it is the number the notification and intents show.
        // Example: "(555) 010-0199" stays as given, while "15550100199" becomes "5550100199".
        String callerId = PhoneNumberUtils.stripSeparators(strPhoneNumberOrig);
        String callerNumber = strPhoneNumberOrig;

        callerId = PhoneNumberUtils.stripSeparators(callerId);
        if (callerId.length() == 11) {
            if (callerId.startsWith("1")) {
                callerId = callerId.substring(1);
                callerNumber = callerId;
            }
        } else if (callerId.length() == 12) {
            if (callerId.startsWith("+1")) {
                callerId = callerId.substring(2);
                callerNumber = callerId;
            }
        }

        try {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                Uri personsByPhoneEmailAddressUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?";
                String number1 = "%" + callerId + "%";
                String[] arguments = new String[]{number1};
                Cursor cursor = getContentResolver().query(personsByPhoneEmailAddressUri, null, selection, arguments, null);
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The caller name comes only from MainActivity.retrieveContactName, so it stays empty when
        // no MainActivity exists.
        MainActivity mainActivity = null;
        String contactDisplayName1 = "";
        if (contactDisplayName1.length() == 0) {
            mainActivity = MainActivity.instance();
            if (mainActivity != null) {
                contactDisplayName1 = mainActivity.retrieveContactName(callerId);
            }
        }

        if (contactDisplayName1 != null) {
            if (contactDisplayName1.length() < 1) {
                contactDisplayName1 = "";
            }
        }

        // With no contact name, spam-filter data stands in: types S and R show the description;
        // type N shows the description, or a space followed by the city when a city is present.
        // Example: type N, desc "Wireless", city "Dallas" gives " Dallas". Other types leave the
        // name empty, and an exception keeps what was set so far.
        if (contactDisplayName1 != null) {
            if (contactDisplayName1.length() == 0) {
                if (myApp != null) {
                    if (myApp.spamCallFiltering_a_type != null) {
                        try {
                            if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                                contactDisplayName1 = myApp.spamCallFiltering_desc;
                            } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                                contactDisplayName1 = myApp.spamCallFiltering_desc;
                            } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("N")) {
                                contactDisplayName1 = myApp.spamCallFiltering_desc;
                                if (myApp.spamCallFiltering_city.length() >= 1) {
                                    contactDisplayName1 = " " + myApp.spamCallFiltering_city;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        if (spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                            contactDisplayName1 = spamCallFiltering_desc;
                        } else if (spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                            contactDisplayName1 = spamCallFiltering_desc;
                        } else if (spamCallFiltering_a_type.equalsIgnoreCase("N")) {
                            contactDisplayName1 = spamCallFiltering_desc;
                            if (spamCallFiltering_city.length() >= 1) {
                                contactDisplayName1 = " " + spamCallFiltering_city;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        Log.cwd(TAG,"20230314 04 01 02 - callerId : " + callerNumber);

        Log.cwd(TAG, "20230911 20230526 20230520 01 l:2950 connectionService: " + myApp1.connectionService);
        // Telecom path, for API 26+ with an inbound, robo, spam or unset (0) call type: account
        // registration and addNewIncomingCall run on a new thread, and the method returns at once
        // without posting a notification.
        if (myApp1.connectionService == 1) {
            // Check the call type
            Log.cwd(TAG, "20230912 l:3242 20230314 20230210 02 - callType: " + myApp1.callType);
            if ((myApp.callType == ParameterID.MIPX_CALL_TYPE_IB) || (myApp.callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB) || (myApp1.callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB) || (myApp1.callType == 0)) {

                final String callerId1 = callerNumber;
                final String callerId2 = strPhoneNumber;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Thread thread =new Thread(new Runnable() {
                        public void run() {

                            TelecomManager tm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);

                            PhoneAccountHandle phoneAccountHandle;

                            // The phone account handle names MyConnectionService, so Telecom asks
                            // that service for the incoming connection; registerPhoneAccount
                            // updates an existing account with the same handle instead of adding
                            // another.
                            phoneAccountHandle = new PhoneAccountHandle(new ComponentName(getApplicationContext(), MyConnectionService.class), "SelvaLor");

                            tm.registerPhoneAccount(PhoneAccount.builder(phoneAccountHandle, "SelvaLor")
                                    .setCapabilities(PhoneAccount.CAPABILITY_CONNECTION_MANAGER | PhoneAccount.CAPABILITY_CALL_PROVIDER)
                                    .build());

                            Bundle extras = new Bundle();
                            String tempCallerId = callerId2;

                            Log.cwd("MyFirebaseMsgService","20230909 20230525 20230314 04 01 03 - callerId : " + callerId1);

                            Log.cwd(TAG,"20230909 20230525 20230314 03 01 - strCallerId: " + tempCallerId);
                            // The tel: address is the stripped number with "0002" appended; the
                            // same Uri goes in as the incoming address and inside the
                            // incoming-call extras.
                            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, tempCallerId + "0002", null);

                            // docUserNumber gets the number with separators stripped but with any
                            // leading 1 or +1 kept, unlike callerNumber.
                            myApp.docUserNumber = callerId2;

                            extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, uri);
                            extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS, uri);
                            extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);

                            MainActivity mainActivity = MainActivity.instance();
                            if (mainActivity != null) {
                                SharedPreferences pref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                                // Speakerphone start follows the SPEAKER_PHONE_MODE preference,
                                // default true; the extra is added only when a MainActivity
                                // exists, otherwise Telecom's default applies.
                                boolean key_speaker_phone_mode = pref.getBoolean("SPEAKER_PHONE_MODE", true);
                                if (key_speaker_phone_mode == true) {
                                    extras.putBoolean(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE,
                                            true);
                                } else {
                                    extras.putBoolean(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE,
                                            false);
                                }
                            }
                            // A value of 100 in innocapActivityResumePause is reset to 0 before
                            // the call is handed to Telecom.
                            if (myApp.innocapActivityResumePause == 100) {
                                myApp.innocapActivityResumePause = 0;
                            }

                            Log.cwd(TAG, "20230909 20230526 20230524 02 20230520 20230314 09 01 - tm.addNewIncomingCall(phoneAccountHandle, extras)");
                            tm.addNewIncomingCall(phoneAccountHandle, extras);

                            if (myApp != null) {
                                if (myApp.voipConnection == null) {
                                    Log.cwd(TAG, "20230909 09 myApp.voipConnection == null");
                                } else {
                                    Log.cwd(TAG, "20230909 09 myApp.voipConnection != null");
                                }
                            }
                        }
                    });
                    thread.start();
                    return;
                }
            }
        }

        Log.cwd("MyFirebaseMsgService","20230427 07 20230314 04 01 02 - callerId : " + callerNumber);

        Log.cwd("20201027", "call_incoming_notification_heads_up - 003" );

        // Notification path: the custom heads-up view shows the formatted caller, the resolved
        // name and the incoming-call label, plus the picture openPhoto returns for contact id 0.
        RemoteViews lContentView = new RemoteViews(getPackageName(), R.layout.call_incoming_notification_heads_up);
        lContentView.setTextViewText(R.id.caller, Lf_PhoneFormat.number(callerNumber));
        lContentView.setTextViewText(R.id.sip_uri, contactDisplayName1);
        lContentView.setTextViewText(R.id.incoming_call_info, "" + getString(R.string.incoming_call));

        Long requestId = Long.valueOf(0);
        Bitmap picture = openPhoto(requestId);

        if (picture != null) {
            lContentView.setImageViewBitmap(R.id.caller_picture, picture);
        }

        // Three PendingIntents target MainActivity with CALL_ACTION Answer34, Decline12 and
        // Unknown. Request codes 0, 1 and 2 keep them distinct: PendingIntent matching ignores
        // extras, so with one shared code FLAG_UPDATE_CURRENT would leave all three carrying the
        // last set of extras.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("CALL_TYPE", ParameterID.MIPX_CALL_TYPE_IB);
        intent.putExtra("CALL_ACTION", "Answer34");
        intent.putExtra("CALL_NUMBER", callerNumber);
        // Spam call filtering info
        intent.putExtra("SPAM_DESC", spamCallFiltering_desc);
        intent.putExtra("SPAM_CITY", spamCallFiltering_city);
        intent.putExtra("SPAM_A_TYPE", spamCallFiltering_a_type);
        PendingIntent pendingIntentAnswer;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntentAnswer =
                    PendingIntent.getActivity(
                            getBaseContext(),
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentAnswer =
                    PendingIntent.getActivity(
                            getBaseContext(),
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent intentDecline = new Intent(getApplicationContext(), MainActivity.class);
        intentDecline.putExtra("CALL_TYPE", ParameterID.MIPX_CALL_TYPE_IB);
        intentDecline.putExtra("CALL_ACTION", "Decline12");
        intentDecline.putExtra("CALL_NUMBER", callerNumber);
        // Spam call filtering info
        intentDecline.putExtra("SPAM_DESC", spamCallFiltering_desc);
        intentDecline.putExtra("SPAM_CITY", spamCallFiltering_city);
        intentDecline.putExtra("SPAM_A_TYPE", spamCallFiltering_a_type);
        PendingIntent pendingIntentDecline;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntentDecline =
                    PendingIntent.getActivity(
                            getBaseContext(),
                            1,
                            intentDecline,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentDecline =
                    PendingIntent.getActivity(
                            getBaseContext(),
                            1,
                            intentDecline,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent fullScreenIntent = new Intent(getApplicationContext(), MainActivity.class);
        fullScreenIntent.putExtra("CALL_TYPE", ParameterID.MIPX_CALL_TYPE_IB);
        fullScreenIntent.putExtra("CALL_ACTION", "Unknown");
        fullScreenIntent.putExtra("CALL_NUMBER", callerNumber);
        // Spam call filtering info
        fullScreenIntent.putExtra("SPAM_DESC", spamCallFiltering_desc);
        fullScreenIntent.putExtra("SPAM_CITY", spamCallFiltering_city);
        fullScreenIntent.putExtra("SPAM_A_TYPE", spamCallFiltering_a_type);
        PendingIntent pendingIntentFullScreen;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntentFullScreen =
                    PendingIntent.getActivity(
                            getBaseContext(),
                            2,
                            fullScreenIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentFullScreen =
                    PendingIntent.getActivity(
                            getBaseContext(),
                            2,
                            fullScreenIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // With a Linphone core present, the answer/decline state is reset to "Unknown" before the
        // notification appears.
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            if (LinphoneManager.getInstance() != null) {
                if (myApp != null) {
                    myApp.incomingActivityAnswerDecline = "Unknown";
                }
            }
        }

        // API 24+ gets answer and decline buttons, colored through HTML font tags, and a separate
        // full-screen intent; older versions have no buttons and use the answer intent both for a
        // tap and for the full-screen launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
            String CHANNEL_ID = getString(R.string.default_notification_channel_id);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .setSmallIcon(R.drawable.ic_icon_small)
                            .setContentText(getString(R.string.incoming_call))
                            .setCategory(NotificationCompat.CATEGORY_CALL)
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(false)
                            .setShowWhen(true)
                            .setColor(getColor(R.color.Lime2))
                            .setFullScreenIntent(pendingIntentFullScreen, true)
                            .addAction(new NotificationCompat.Action.Builder(
                                    R.drawable.call_audio_start,
                                    HtmlCompat.fromHtml("<font color=\"" +
                                            ContextCompat.getColor(getApplicationContext(), R.color.Lime2) +
                                            "\">" + getApplicationContext().getString(R.string.notification_call_answer_label) + "</font>",
                                            HtmlCompat.FROM_HTML_MODE_LEGACY),
                                    pendingIntentAnswer).build())
                            .addAction(new NotificationCompat.Action.Builder(
                                    R.drawable.call_hangup,
                                    HtmlCompat.fromHtml("<font color=\"" +
                                            ContextCompat.getColor(getApplicationContext(), R.color.Red) +
                                            "\">" + getApplicationContext().getString(R.string.notification_call_hangup_label) + "</font>",
                                            HtmlCompat.FROM_HTML_MODE_LEGACY),
                                    pendingIntentDecline).build())
                            .setCustomHeadsUpContentView(lContentView);

            // Auto-cancel is off, so tapping does not remove the call notification; it is removed
            // by id 1225, as in the cancellation and missed-call paths of onMessageReceived.
            Notification incomingCallNotification = notificationBuilder.build();
            mNotificationManager.notify(1225, incomingCallNotification);

            Log.cwd(TAG,"20230427 07 001 20220711 04 096 20191101 - mNotificationManager.notify(1225, incomingCallNotification)");

        } else {
            String CHANNEL_ID = getString(R.string.default_notification_channel_id);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setSmallIcon(R.drawable.ic_icon_small)
                    .setContentText(getString(R.string.incoming_call))
                    .setContentIntent(pendingIntentAnswer)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false)
                    .setShowWhen(true)
                    .setFullScreenIntent(pendingIntentAnswer, true)
                    .setCustomHeadsUpContentView(lContentView);

            Notification incomingCallNotification = builder.build();
            mNotificationManager.notify(1225, incomingCallNotification);

            Log.cwd(TAG,"20230427 07 002 20220711 04 097 20191101 - mNotificationManager.notify(1225, incomingCallNotification)");
        }
    }

    /**
     * Variant of sendNotificationCallforAndroidQ1 that never hands calls to Telecom and does not
     * check an existing connection's state. It applies the same IncomingCallActivity check, number
     * normalisation, name and spam fallback, and when it gets that far posts notification 1225;
     * its answer intent carries CALL_ACTION "Answer34123" instead of "Answer34".
     */
    public void sendNotificationCallforAndroidQ2(String strPhoneNumber) {
        Log.cwd(TAG, "20230912 l:3506 sendNotificationCallforAndroidQ2: " +  strPhoneNumber);
        MyApplication myApp = (MyApplication) getApplicationContext();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) return;

        SharedPreferences prefs1 = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= 26) {
            myApp.connectionService = prefs1.getInt("PREF_CONNECTION_SERVICE", 0);
            Log.cwd(TAG,"20230909 20230508 03 011 - myApp.connectionService : " + myApp.connectionService);
        } else {
            myApp.connectionService = 0;
            SharedPreferences.Editor editor = prefs1.edit();
            editor.putInt("PREF_CONNECTION_SERVICE", myApp.connectionService);
            editor.apply();
        }

        Log.cwd(TAG, "20230911 20230526 20230520 01 l:2697 connectionService: " + myApp.connectionService);

        try {
            IncomingCallActivity incomingCallActivity = null;
            incomingCallActivity = IncomingCallActivity.instance();
            if (incomingCallActivity != null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String strPhoneNumberOrig = strPhoneNumber;
        strPhoneNumber = PhoneNumberUtils.stripSeparators(strPhoneNumber);
        Log.cwd(TAG,"20230911 l:3010 20230427 01 20230314 099 20230314 04 01 - callerId : " + strPhoneNumberOrig);
        // Same normalisation as sendNotificationCallforAndroidQ1: separators stripped, then a
        // leading 1 or +1 removed from 11- or 12-character numbers, and callerNumber follows only
        // when that happens.
        String callerId = PhoneNumberUtils.stripSeparators(strPhoneNumber);
        String callerNumber = strPhoneNumberOrig;

        callerId = PhoneNumberUtils.stripSeparators(callerId);
        if (callerId.length() == 11) {
            if (callerId.startsWith("1")) {
                callerId = callerId.substring(1);
                callerNumber = callerId;
            }
        } else if (callerId.length() == 12) {
            if (callerId.startsWith("+1")) {
                callerId = callerId.substring(2);
                callerNumber = callerId;
            }
        }

        try {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                Uri personsByPhoneEmailAddressUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?";
                String number1 = "%" + callerId + "%";
                String[] arguments = new String[]{number1};
                Cursor cursor = getContentResolver().query(personsByPhoneEmailAddressUri, null, selection, arguments, null);
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        MainActivity mainActivity = null;
        String contactDisplayName1 = "";
        if (contactDisplayName1.length() == 0) {
            mainActivity = MainActivity.instance();
            if (mainActivity != null) {
                contactDisplayName1 = mainActivity.retrieveContactName(callerId);
            }
        }

        if (contactDisplayName1 != null) {
            if (contactDisplayName1.length() < 1) {
                contactDisplayName1 = "";
            }
        }

        // Same spam-filter fallback for the name as in sendNotificationCallforAndroidQ1, with S
        // and R showing the description and N the description or the city.
        if (contactDisplayName1 != null) {
            if (contactDisplayName1.length() == 0) {
                if (myApp != null) {
                    if (myApp.spamCallFiltering_a_type != null) {
                        try {
                            if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                                contactDisplayName1 = myApp.spamCallFiltering_desc;
                            } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                                contactDisplayName1 = myApp.spamCallFiltering_desc;
                            } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("N")) {
                                contactDisplayName1 = myApp.spamCallFiltering_desc;
                                if (myApp.spamCallFiltering_city.length() >= 1) {
                                    contactDisplayName1 = " " + myApp.spamCallFiltering_city;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        if (spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                            contactDisplayName1 = spamCallFiltering_desc;
                        } else if (spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                            contactDisplayName1 = spamCallFiltering_desc;
                        } else if (spamCallFiltering_a_type.equalsIgnoreCase("N")) {
                            contactDisplayName1 = spamCallFiltering_desc;
                            if (spamCallFiltering_city.length() >= 1) {
                                contactDisplayName1 = " " + spamCallFiltering_city;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        Log.cwd(TAG,"20230314 04 01 02 - callerId : " + callerNumber);

        Log.cwd(TAG, "20230911 20230526 20230520 01 l:2950 connectionService: " + myApp.connectionService);

        Log.cwd("MyFirebaseMsgService","20230427 07 20230314 04 01 02 - callerId : " + callerNumber);

        Log.cwd("20201027", "call_incoming_notification_heads_up - 003" );

        RemoteViews lContentView = new RemoteViews(getPackageName(), R.layout.call_incoming_notification_heads_up);
        lContentView.setTextViewText(R.id.caller, Lf_PhoneFormat.number(callerNumber));
        lContentView.setTextViewText(R.id.sip_uri, contactDisplayName1);
        lContentView.setTextViewText(R.id.incoming_call_info, "" + getString(R.string.incoming_call));

        Long requestId = Long.valueOf(0);
        Bitmap picture = openPhoto(requestId);

        if (picture != null) {
            lContentView.setImageViewBitmap(R.id.caller_picture, picture);
        }

        // Request codes 0, 1 and 2 again keep the answer, decline and full-screen PendingIntents
        // distinct while each carries its own CALL_ACTION and spam extras.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("CALL_TYPE", ParameterID.MIPX_CALL_TYPE_IB);
        intent.putExtra("CALL_ACTION", "Answer34123");
        intent.putExtra("CALL_NUMBER", callerNumber);
        // Spam call filtering info
        intent.putExtra("SPAM_DESC", spamCallFiltering_desc);
        intent.putExtra("SPAM_CITY", spamCallFiltering_city);
        intent.putExtra("SPAM_A_TYPE", spamCallFiltering_a_type);
        PendingIntent pendingIntentAnswer;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntentAnswer =
                    PendingIntent.getActivity(
                            getBaseContext(),
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentAnswer =
                    PendingIntent.getActivity(
                            getBaseContext(),
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent intentDecline = new Intent(getApplicationContext(), MainActivity.class);
        intentDecline.putExtra("CALL_TYPE", ParameterID.MIPX_CALL_TYPE_IB);
        intentDecline.putExtra("CALL_ACTION", "Decline12");
        intentDecline.putExtra("CALL_NUMBER", callerNumber);
        // Spam call filtering info
        intentDecline.putExtra("SPAM_DESC", spamCallFiltering_desc);
        intentDecline.putExtra("SPAM_CITY", spamCallFiltering_city);
        intentDecline.putExtra("SPAM_A_TYPE", spamCallFiltering_a_type);
        PendingIntent pendingIntentDecline;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntentDecline =
                    PendingIntent.getActivity(
                            getBaseContext(),
                            1,
                            intentDecline,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentDecline =
                    PendingIntent.getActivity(
                            getBaseContext(),
                            1,
                            intentDecline,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent fullScreenIntent = new Intent(getApplicationContext(), MainActivity.class);
        fullScreenIntent.putExtra("CALL_TYPE", ParameterID.MIPX_CALL_TYPE_IB);
        fullScreenIntent.putExtra("CALL_ACTION", "Unknown");
        fullScreenIntent.putExtra("CALL_NUMBER", callerNumber);
        // Spam call filtering info
        fullScreenIntent.putExtra("SPAM_DESC", spamCallFiltering_desc);
        fullScreenIntent.putExtra("SPAM_CITY", spamCallFiltering_city);
        fullScreenIntent.putExtra("SPAM_A_TYPE", spamCallFiltering_a_type);
        PendingIntent pendingIntentFullScreen;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntentFullScreen =
                    PendingIntent.getActivity(
                            getBaseContext(),
                            2,
                            fullScreenIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentFullScreen =
                    PendingIntent.getActivity(
                            getBaseContext(),
                            2,
                            fullScreenIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            if (LinphoneManager.getInstance() != null) {
                if (myApp != null) {
                    myApp.incomingActivityAnswerDecline = "Unknown";
                }
            }
        }

        // Same layout as sendNotificationCallforAndroidQ1: buttons and a separate full-screen
        // intent from API 24, and the answer intent for both tap and full screen below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
            String CHANNEL_ID = getString(R.string.default_notification_channel_id);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .setSmallIcon(R.drawable.ic_icon_small)
                            .setContentText(getString(R.string.incoming_call))
                            .setCategory(NotificationCompat.CATEGORY_CALL)
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(false)
                            .setShowWhen(true)
                            .setColor(getColor(R.color.Lime2))
                            .setFullScreenIntent(pendingIntentFullScreen, true)
                            .addAction(new NotificationCompat.Action.Builder(
                                    R.drawable.call_audio_start,
                                    HtmlCompat.fromHtml("<font color=\"" +
                                            ContextCompat.getColor(getApplicationContext(), R.color.Lime2) +
                                            "\">" + getApplicationContext().getString(R.string.notification_call_answer_label) + "</font>",
                                            HtmlCompat.FROM_HTML_MODE_LEGACY),
                                    pendingIntentAnswer).build())
                            .addAction(new NotificationCompat.Action.Builder(
                                    R.drawable.call_hangup,
                                    HtmlCompat.fromHtml("<font color=\"" +
                                            ContextCompat.getColor(getApplicationContext(), R.color.Red) +
                                            "\">" + getApplicationContext().getString(R.string.notification_call_hangup_label) + "</font>",
                                            HtmlCompat.FROM_HTML_MODE_LEGACY),
                                    pendingIntentDecline).build())
                            .setCustomHeadsUpContentView(lContentView);

            Notification incomingCallNotification = notificationBuilder.build();
            mNotificationManager.notify(1225, incomingCallNotification);

            Log.cwd(TAG,"20230427 07 001 20220711 04 096 20191101 - mNotificationManager.notify(1225, incomingCallNotification)");

        } else {
            String CHANNEL_ID = getString(R.string.default_notification_channel_id);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setSmallIcon(R.drawable.ic_icon_small)
                    .setContentText(getString(R.string.incoming_call))
                    .setContentIntent(pendingIntentAnswer)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false)
                    .setShowWhen(true)
                    .setFullScreenIntent(pendingIntentAnswer, true)
                    .setCustomHeadsUpContentView(lContentView);

            Notification incomingCallNotification = builder.build();
            mNotificationManager.notify(1225, incomingCallNotification);

            Log.cwd(TAG,"20230427 07 002 20220711 04 097 20191101 - mNotificationManager.notify(1225, incomingCallNotification)");
        }
    }

    /**
     * Builds an answer action that broadcasts INTENT_ANSWER_CALL_NOTIF_ACTION to
     * NotificationBroadcastReceiver with the notification id, caller number, call type and the
     * spam-filter values from MyApplication. The notification id doubles as the request code; the
     * action string keeps this PendingIntent apart from a decline one with the same id, since
     * intent matching compares actions.
     */
    public NotificationCompat.Action getCallAnswerAction(Context context, int notificationId, String strCallerId) {

        MyApplication myApp = (MyApplication) getApplicationContext();

        Intent intentNotificationAction = new Intent(context, NotificationBroadcastReceiver.class);
        intentNotificationAction.setAction(INTENT_ANSWER_CALL_NOTIF_ACTION);
        intentNotificationAction.putExtra(INTENT_NOTIF_ID, notificationId);
        intentNotificationAction.putExtra(INTENT_CALLER_ID, strCallerId);
        intentNotificationAction.putExtra("CALL_TYPE", ParameterID.MIPX_CALL_TYPE_IB);

        intentNotificationAction.putExtra("CALL_ACTION", "Answer34");
        intentNotificationAction.putExtra("CALL_NUMBER", strCallerId);
        intentNotificationAction.putExtra(INTENT_SPAM_CALL_FILTERING_DESC, myApp.spamCallFiltering_desc);
        intentNotificationAction.putExtra(INTENT_SPAM_CALL_FILTERING_CITY, myApp.spamCallFiltering_city);
        intentNotificationAction.putExtra(INTENT_SPAM_CALL_FILTERING_A_TYPE, myApp.spamCallFiltering_a_type);

        Log.cwd("20210110 - 20210107", "Answer34 : MyFirebaseMessagingService(l:1711)");

        PendingIntent pendingIntentAnswerCall;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntentAnswerCall = PendingIntent.getBroadcast(context,
                    notificationId,
                    intentNotificationAction,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentAnswerCall = PendingIntent.getBroadcast(context,
                    notificationId,
                    intentNotificationAction,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The label is tinted GreenYellow through an HTML font tag, whose color attribute receives
        // the color int as text.
        int color = ContextCompat.getColor(context, R.color.GreenYellow);

        Spanned actionText = HtmlCompat.fromHtml("<font color=\"" + color + "\">" +
                context.getString(R.string.notification_call_answer_label) + "</font>",
                HtmlCompat.FROM_HTML_MODE_LEGACY);

        NotificationCompat.Action ca = new NotificationCompat.Action.Builder(
                R.drawable.call_audio_start,
                actionText,
                pendingIntentAnswerCall).build();

        return ca;
    }

    /**
     * Decline counterpart of getCallAnswerAction: the same extras, but the hang-up action string,
     * a red label, the hang-up icon, and the application context for both the PendingIntent and
     * the color.
     */
    public NotificationCompat.Action getCallDeclineAction(Context context, int notificationId,
                                                          String strCallerId) {

        MyApplication myApp = (MyApplication) getApplicationContext();

        Intent intentNotificationAction = new Intent(context, NotificationBroadcastReceiver.class);
        intentNotificationAction.setAction(INTENT_HANGUP_CALL_NOTIF_ACTION);
        intentNotificationAction.putExtra(INTENT_NOTIF_ID, notificationId);
        intentNotificationAction.putExtra(INTENT_CALLER_ID, strCallerId);
        intentNotificationAction.putExtra("CALL_TYPE", ParameterID.MIPX_CALL_TYPE_IB);

        intentNotificationAction.putExtra("CALL_ACTION", "Answer34");
        intentNotificationAction.putExtra("CALL_NUMBER", strCallerId);
        intentNotificationAction.putExtra(INTENT_SPAM_CALL_FILTERING_DESC, myApp.spamCallFiltering_desc);
        intentNotificationAction.putExtra(INTENT_SPAM_CALL_FILTERING_CITY, myApp.spamCallFiltering_city);
        intentNotificationAction.putExtra(INTENT_SPAM_CALL_FILTERING_A_TYPE, myApp.spamCallFiltering_a_type);


        PendingIntent pendingIntentAnswerCall;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntentAnswerCall = PendingIntent.getBroadcast(context.getApplicationContext(),
                    notificationId,
                    intentNotificationAction,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentAnswerCall = PendingIntent.getBroadcast(context.getApplicationContext(),
                    notificationId,
                    intentNotificationAction,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        int color = ContextCompat.getColor(context.getApplicationContext(), R.color.Red);

        Spanned actionText = HtmlCompat.fromHtml("<font color=\"" + color + "\">" +
                        context.getString(R.string.notification_call_hangup_label) + "</font>",
                HtmlCompat.FROM_HTML_MODE_LEGACY);

        NotificationCompat.Action ca = new NotificationCompat.Action.Builder(
                R.drawable.call_hangup,
                actionText,
                pendingIntentAnswerCall).build();

        return ca;
    }

    /**
     * Returns the contact's photo, or a fallback chosen by spamCallFiltering_a_type: S gives
     * spam_004_1, R gives robo_004_1, and anything else, including null, gives null. The fallback
     * applies without READ_CONTACTS, when the photo query returns no cursor, and when there is no
     * photo row or its blob is null.
     */
    public Bitmap openPhoto(long contactId) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            try {
                if (spamCallFiltering_a_type != null) {
                    if (spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                        return BitmapFactory.decodeResource(getResources(), R.drawable.spam_004_1);
                    } else if (spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                        return BitmapFactory.decodeResource(getResources(), R.drawable.robo_004_1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        // The Photo directory under the contact URI returns the picture as a blob in the PHOTO
        // column; the first row's blob is decoded.
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return null;
        Cursor cursor = this.getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);

        if (cursor == null) {
            if (spamCallFiltering_a_type != null) {
                if (spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                    return BitmapFactory.decodeResource(getResources(), R.drawable.spam_004_1);
                } else if (spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                    return BitmapFactory.decodeResource(getResources(), R.drawable.robo_004_1);
                }
            }
            return null;
        }
        // The cursor is closed in finally, so it is released even on the early return with a
        // decoded bitmap.
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                }
            }
        } finally {
            cursor.close();
        }
        if (spamCallFiltering_a_type != null) {
            if (spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.spam_004_1);
            } else if (spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.robo_004_1);
            }
        }

        return null;
    }

    /**
     * On API 20+ the screen counts as on when any display is in a state other than STATE_OFF, so
     * doze and dim states also count as on; older versions ask PowerManager.isScreenOn.
     */
    public boolean isScreenOn(Context context) {
        if (Build.VERSION.SDK_INT >= 20) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            boolean screenOn = false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }
            return screenOn;
        } else {
            //noinspection deprecation
            return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        }
    }

    /**
     * Returns false under the priority-only Do Not Disturb filter on API 23+, when the app's
     * notifications are turned off, or on API 26+ when any one of the app's channels has
     * importance NONE, even one unrelated to calls. The alarms-only and none filters are only
     * logged and do not block.
     */
    public boolean areNotificationsEnabled() {
        // Check if notifications are enabled for the app
        Context context = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 23
            int interruptionFilter = notificationManager.getCurrentInterruptionFilter();
            if (interruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALARMS) {
                Log.cwd(TAG, "20230620 01 - NotificationManager.INTERRUPTION_FILTER_ALARMS");
            } else if (interruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE) {
                Log.cwd(TAG, "20230620 01 - NotificationManager.INTERRUPTION_FILTER_NONE");
            } else if (interruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALL) {
                Log.cwd(TAG, "20230620 01 - NotificationManager.INTERRUPTION_FILTER_ALL");
            } else if (interruptionFilter == NotificationManager.INTERRUPTION_FILTER_PRIORITY) {
                Log.cwd(TAG, "20230620 01 - NotificationManager.INTERRUPTION_FILTER_PRIORITY");
                return false;
            } else if (interruptionFilter == NotificationManager.INTERRUPTION_FILTER_UNKNOWN) {
                Log.cwd(TAG, "20230620 01 - NotificationManager.INTERRUPTION_FILTER_UNKNOWN");
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager_ = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager_.areNotificationsEnabled()) {
                return false;
            }
            List<NotificationChannel> channels = notificationManager_.getNotificationChannels();

            // A single blocked channel is enough to return false; with no channels at all the loop
            // does nothing and the result is true.
            for (NotificationChannel channel : channels) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }
            return true;
        } else {
            // Below API 26 only the app-wide notification switch is checked, through
            // NotificationManagerCompat.
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }
}
