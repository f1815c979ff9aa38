/*
 * Runs the registration ("app control") exchange with the registration server, then applies the
 * server's reply to preferences, the application object and the UI. ready_TCP_APP_CONTROL checks
 * the network and then, on a worker thread, opens a fresh socket and connection, builds a
 * length-prefixed, checksummed and scrambled request, arms a reply timer and sends the request.
 * DeAppControlResult is a static entry that takes the reply's fields as arguments. It cancels that
 * timer, shows a dialog or toast for each failure code, or on success stores the server details
 * and starts the follow-up requests, Linphone and the built-in contacts. The timer field is the
 * shared busy flag: while it is non-null, a request is waiting for its reply.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.linphone.LinphoneService;
import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.linphone.core.LinphoneCore;

/**
 * The application object keeps one instance of this class, fetched through getTcpAppControl(). Its
 * socket, connection, listener and timer fields therefore act as process-wide state for this
 * exchange. ready_TCP_APP_CONTROL checks the instance held by the application, while the worker
 * thread it starts writes through TcpAppControl.this. The contact helpers at the end read the same
 * private preferences file that the reply handler writes, so they must run after a successful
 * reply to see its numbers.
 */
public class TcpAppControl {

    private static final String TAG = "TcpAppControl";

    /**
     * This is the activity passed to the constructor. Besides the constructor, it is only read for
     * the READ_PHONE_STATE check in the request builder. Every other path asks
     * MainActivity.instance() for the current activity, which can be null once that activity is
     * gone, and every such path checks for null before going on.
     */
    private MainActivity mainActivity = null;

    /**
     * This is the application object, cast from the activity's application context. It carries the
     * registration state that the request reads and the reply writes: the own and MVNO numbers,
     * versions, provider, mcc and mnc, uuid, password and the four query flags.
     */
    private MyApplication myApp = null;
    /**
     * This is the private file named "preferences". DeAppControlResult opens the same file through
     * ma.getSharedPreferences, so values written on either side share one store, and a later read
     * sees the other side's apply() at once.
     */
    private SharedPreferences sharedPref = null;

    public Handler handler = null;

    /**
     * These are the receive length and buffer for this exchange. The constructor allocates the
     * 1024-byte buffer once. Each new request sets the length back to 0 and zero-fills the buffer
     * right after it creates the new connection.
     */
    public int tcpSocket_APP_CONTROL_rxDataLen = 0;
    public byte[] tcpSocket_APP_CONTROL_rxData = null;

    /**
     * This address is resolved from TCP_REGISTRATION_SERVER_DNS at the start of every request. It
     * is assigned before the socket is created, so the log lines and the TcpSocket constructor
     * read the new address and not the previous one.
     */
    public IpAddress ipAddr_APP_CONTROL = null;
    /**
     * The socket and the connection are replaced as a pair on every request. Before the new socket
     * is created, the old connection is halted and the old socket closed, so at most one socket of
     * this exchange is left open at any time.
     */
    public TcpSocket tcpSocket_APP_CONTROL = null;
    public TcpConnection tcpConn_APP_CONTROL = null;
    /**
     * The listener is created on the first request with the activity current at that moment. It is
     * then reused for every later connection, so it may hold on to an older activity than the one
     * currently shown.
     */
    public TcpConnectionListener_APP_CONTROL tcpConnLis_APP_CONTROL = null;
    /**
     * This field is the reply timeout and the busy flag. ready_TCP_APP_CONTROL returns -2 while it
     * is non-null. The worker sets it just before sending. It returns to null when the timeout
     * task runs or when DeAppControlResult cancels it, whichever comes first.
     */
    public Timer TCP_APP_CONTROL_Rx_timer = null;

    /**
     * This is the second scrambling offset of the last request. It is always a value in 0..255,
     * because it is masked with 0xFF when computed. It is also copied to
     * myApp.kn_tcp_APP_CONTROL_kn, where code outside this class can read it.
     */
    public int tcp_APP_CONTROL_kn = 0;

    /**
     * The constructor needs a MainActivity whose application context is a MyApplication, because
     * the cast throws ClassCastException otherwise. It does no network work and allocates the
     * receive buffer once; nothing in this class reallocates that buffer later.
     */
    public TcpAppControl(final MainActivity context) {
        this.mainActivity = context;
        this.myApp = (MyApplication) this.mainActivity.getApplicationContext();
        this.sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        this.tcpSocket_APP_CONTROL_rxData = new byte[1024];
    }

    /**
     * The preconditions are checked on the caller's thread and all network work runs on a new
     * thread, so a return of 0 only means that thread was started. Failures inside the thread are
     * logged and never reported back. Codes: -1 no current activity, -11 no application object,
     * -13 reading the active network threw, -12 network not connected, -21 no TcpAppControl on the
     * application, -2 a request still waiting for its reply. The shown body throws no IOException
     * itself.
     */
    public int ready_TCP_APP_CONTROL() throws IOException {
        MainActivity ma = MainActivity.instance();
        // The activity check comes first because every later step, including the connectivity
        // lookup, goes through this activity.
        if (ma == null) {
            Log.cwd(TAG, "ready_TCP_APP_CONTROL(): InnoCapActivity.instance() == null");
            return -1;
        }

        // myApp was set in the constructor from the activity's application context. This branch
        // covers it being null.
        if (this.myApp == null) {
            return -11;
        } else {
            // If an exception is thrown, the flag stays false. The flag is only set from
            // isConnected() of the active network.
            boolean networkAvailable = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) ma.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                // getActiveNetworkInfo() returns null when no network is active. The resulting
                // NullPointerException is caught just below, so having no network at all reports
                // -13, while a known but disconnected network reports -12.
                networkAvailable = connectivityManager.getActiveNetworkInfo().isConnected();
            } catch (Exception e) {
                return -13;
            }

            if (!networkAvailable) {
                return -12;
            } else {
                // The busy check uses the instance held by the application, which is the one whose
                // timer DeAppControlResult cancels. The thread below writes its fields through
                // TcpAppControl.this.
                TcpAppControl tcpAppControl = this.myApp.getTcpAppControl();
                if (tcpAppControl == null) {
                    Log.cwd(TAG, "20210714 20210311 tcpAppControl == null");
                    return -21;
                } else {
                    // A non-null timer means an earlier request has been sent and neither its
                    // reply nor its timeout has arrived. Starting a second request would replace
                    // the socket and connection under the first one, so -2 is returned and nothing
                    // is sent.
                    if (tcpAppControl.TCP_APP_CONTROL_Rx_timer == null) {
                        // The DNS lookup, socket creation and send all block, so they run here,
                        // off the caller's thread. The thread reads MainActivity.instance() again
                        // because the activity may be gone by the time the thread is scheduled.
                        new Thread() {
                            public void run() {
                                // appVersion starts as "0" and is rebuilt from the package info
                                // before it is used, so this starting value is never sent.
                                IpAddress serverAddr = null;
                                String appVersion = "0";

                                MainActivity maB = MainActivity.instance();
                                // Without an activity the thread ends before any socket or
                                // preference is touched, and the timer stays null, so a later call
                                // can retry.
                                if (maB == null) {
                                    return;
                                }

                                try {
                                    // The name is resolved on every request. An unknown host ends
                                    // the thread before the old socket is closed, so a previous
                                    // connection, if any, is left exactly as it was and the timer
                                    // stays null.
                                    serverAddr = IpAddress.getByName(TcpAppControl.this.myApp.TCP_REGISTRATION_SERVER_DNS);
                                } catch (UnknownHostException e1) {
                                    e1.printStackTrace();
                                    Log.tcp(TAG, "IpAddress Error : APP_CONTROL");
                                    return;
                                }

                                // The old connection is halted before its socket is closed, and
                                // both happen before the new socket is created. A failure to close
                                // is only printed, and the new socket is still created.
                                if (TcpAppControl.this.tcpConn_APP_CONTROL != null) {
                                    TcpAppControl.this.tcpConn_APP_CONTROL.halt();
                                }

                                if (TcpAppControl.this.tcpSocket_APP_CONTROL != null) {
                                    try {
                                        TcpAppControl.this.tcpSocket_APP_CONTROL.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                // The resolved address is stored on the field first, because the
                                // TcpSocket constructor below reads it from the field, not from
                                // the local variable.
                                TcpAppControl.this.ipAddr_APP_CONTROL = serverAddr;

                                // The listener is created only once. Reusing it means that state
                                // kept inside it carries over from one connection to the next.
                                if (TcpAppControl.this.tcpConnLis_APP_CONTROL == null) {
                                    TcpAppControl.this.tcpConnLis_APP_CONTROL = new TcpConnectionListener_APP_CONTROL(maB);
                                }

                                Log.tcp(TAG, "TcpSocket - APP_CONTROL : start");
                                Log.null_pointer(TAG, "ica.ipAddr_APP_CONTROL: " + TcpAppControl.this.ipAddr_APP_CONTROL);
                                Log.null_pointer(TAG, "ica.TCP_REGISTRATION_SERVER_PORT: " + TcpAppControl.this.myApp.TCP_REGISTRATION_SERVER_PORT);
                                try {
                                    // A null third argument is passed to the TcpSocket
                                    // constructor. If the connect throws, the catch halts and
                                    // closes whatever the fields still refer to and then ends the
                                    // thread. The timer was never armed, so the next call to
                                    // ready_TCP_APP_CONTROL is not blocked with -2.
                                    TcpAppControl.this.tcpSocket_APP_CONTROL = new TcpSocket(TcpAppControl.this.ipAddr_APP_CONTROL, TcpAppControl.this.myApp.TCP_REGISTRATION_SERVER_PORT, null);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                    Log.tcp(TAG, "TcpSocket Error : APP_CONTROL");

                                    if (TcpAppControl.this.tcpConn_APP_CONTROL != null) {
                                        TcpAppControl.this.tcpConn_APP_CONTROL.halt();
                                    }

                                    if (TcpAppControl.this.tcpSocket_APP_CONTROL != null) {
                                        try {
                                            TcpAppControl.this.tcpSocket_APP_CONTROL.close();
                                        } catch (IOException e2) {
                                            e2.printStackTrace();
                                        }
                                    }

                                    return;
                                }

                                Log.txAppControl(TAG, "TcpConnection - APP_CONTROL : start");
                                // The four query flags are cleared in memory and in preferences
                                // while the request is in flight. Only the success path of
                                // DeAppControlResult sets all four back to true, so a failed or
                                // timed-out request leaves them false.
                                TcpAppControl.this.myApp.querySpamCallFilter = false;
                                TcpAppControl.this.myApp.queryRemoteVoicemailAccess = false;
                                TcpAppControl.this.myApp.queryCellularCallingMode = false;
                                TcpAppControl.this.myApp.queryDND = false;

                                // apply() updates the in-memory preference values at once and
                                // writes them to disk in the background, so any reader in this
                                // process sees false straight away.
                                SharedPreferences.Editor sharedReset = TcpAppControl.this.sharedPref.edit();
                                sharedReset.putBoolean("KEY_QUERY_SCF", false);
                                sharedReset.putBoolean("KEY_QUERY_RVA", false);
                                sharedReset.putBoolean("KEY_QUERY_CCM", false);
                                sharedReset.putBoolean("KEY_QUERY_DND", false);
                                sharedReset.apply();

                                // The connection is created from the new socket and the shared
                                // listener before the request bytes are built. It is the same
                                // object that send() uses at the end, and that the timeout task
                                // and the send-failure path halt.
                                TcpAppControl.this.tcpConn_APP_CONTROL = new TcpConnection(TcpAppControl.this.tcpSocket_APP_CONTROL, TcpAppControl.this.tcpConnLis_APP_CONTROL);

                                // The receive state is reset after the new connection exists, so
                                // bytes left from an earlier exchange are not mistaken for part of
                                // this reply.
                                TcpAppControl.this.tcpSocket_APP_CONTROL_rxDataLen = 0;
                                Arrays.fill(TcpAppControl.this.tcpSocket_APP_CONTROL_rxData, (byte) 0);

                                Log.txAppControl(TAG, "oldVersion:newVersion - APP_CONTROL : start");
                                // The request buffer is a fixed 1024 bytes. Every variable-length
                                // field has a one-byte length prefix, so each field is expected to
                                // stay within 255 bytes. The cast to byte keeps only the low eight
                                // bits of a longer length.
                                byte[] txData = new byte[1024];
                                Arrays.fill(txData, (byte) 0);

                                // The wire layout is: bytes 0-1 body length, big-endian; then
                                // msgId; phone number (length byte + bytes); action; app version;
                                // HW version; OS version; provider id; network type; OS type; app
                                // type; uuid; password; mcc (2 bytes); mnc (2 bytes); checksum (1
                                // byte).
                                int packetLen = 0;

                                // loc is the next write position. After the checksum byte is
                                // appended, it equals the total packet length.
                                int loc = 0;

                                int checksum = 0;
                                // i is shared by all the copy loops. After each loop it equals the
                                // number of bytes copied, which is why every loop is followed by
                                // loc += i.
                                int i = 0;

                                // ------------------------------------------------------------------------------------
                                // Length
                                // ------------------------------------------------------------------------------------
                                txData[loc++] = (byte) ((packetLen >> 8) & 0xFF);
                                // Both length bytes are written as zero here because the size is
                                // not known yet. They are overwritten only after the checksum, so
                                // the checksum is summed while they still hold zero and the length
                                // never enters it.
                                txData[loc++] = (byte) ((packetLen >> 0) & 0xFF);

                                // ------------------------------------------------------------------------------------
                                // Msg ID
                                // ------------------------------------------------------------------------------------
                                TcpAppControl.this.myApp.msgId = MsgID.MIPX_MSG_APP_CONTROL_V5;
                                // The message ID is also kept on myApp.msgId, so the application
                                // object records which message was sent last. Only the low eight
                                // bits of the constant go on the wire.
                                txData[loc++] = (byte) TcpAppControl.this.myApp.msgId;
                                Log.txAppControl(TAG, "Msg-ID: " + String.format("0x%02X", TcpAppControl.this.myApp.msgId));

                                // ------------------------------------------------------------------------------------
                                // Mobile Number
                                // ------------------------------------------------------------------------------------
                                String originalPhoneNumber = TcpAppControl.this.myApp.originalMyPhoneNumber;

                                // When the plain number and the MVNO number differ (compared
                                // ignoring case), the MVNO number replaces the plain one on myApp,
                                // and it becomes the candidate that is sent.
                                if (!TcpAppControl.this.myApp.originalMyPhoneNumber.equalsIgnoreCase(TcpAppControl.this.myApp.originalMyPhoneNumber_MVNO)) {
                                    TcpAppControl.this.myApp.originalMyPhoneNumber = TcpAppControl.this.myApp.originalMyPhoneNumber_MVNO;
                                    originalPhoneNumber = TcpAppControl.this.myApp.originalMyPhoneNumber;
                                }

                                // The null, empty and zero-length checks all map to the
                                // default-number resource string. That string means "no number
                                // yet": it triggers the SIM lookup below and is never sent as a
                                // real number unless every lookup fails.
                                if (originalPhoneNumber == null) {
                                    originalPhoneNumber = maB.getString(R.string.default_original_phoneNumber);
                                }

                                if (originalPhoneNumber.equalsIgnoreCase("")) {
                                    originalPhoneNumber = maB.getString(R.string.default_original_phoneNumber);
                                }

                                if (originalPhoneNumber.length() == 0) {
                                    originalPhoneNumber = maB.getString(R.string.default_original_phoneNumber);
                                }

                                // Either branch reloads both numbers on myApp from the
                                // Original_PhoneNumber and Original_PhoneNumber_MVNO preferences.
                                // The local originalPhoneNumber keeps the value chosen above, and
                                // that local is what gets sent.
                                if (originalPhoneNumber.equalsIgnoreCase(maB.getString(R.string.default_original_phoneNumber))) {
                                    TcpAppControl.this.myApp.originalMyPhoneNumber = TcpAppControl.this.sharedPref.getString("Original_PhoneNumber", maB.getString(R.string.default_original_phoneNumber));
                                    TcpAppControl.this.myApp.originalMyPhoneNumber_MVNO = TcpAppControl.this.sharedPref.getString("Original_PhoneNumber_MVNO", maB.getString(R.string.default_original_phoneNumber));
                                } else {
                                    TcpAppControl.this.myApp.originalMyPhoneNumber = TcpAppControl.this.sharedPref.getString("Original_PhoneNumber", maB.getString(R.string.default_original_phoneNumber));
                                    TcpAppControl.this.myApp.originalMyPhoneNumber_MVNO = TcpAppControl.this.sharedPref.getString("Original_PhoneNumber_MVNO", maB.getString(R.string.default_original_phoneNumber));
                                }

                                Log.d(TAG, "20190706 - myApp.originalMyPhoneNumber: " + TcpAppControl.this.myApp.originalMyPhoneNumber);
                                Log.d(TAG, "20190706 - myApp.originalMyPhoneNumber_MVNO: " + TcpAppControl.this.myApp.originalMyPhoneNumber_MVNO);

                                // The device is asked for its own number only when no usable
                                // number is known yet. Tablets keep the default. Phones need
                                // READ_PHONE_STATE granted to read their subscriptions.
                                if (originalPhoneNumber.equalsIgnoreCase(maB.getString(R.string.default_original_phoneNumber))) {
                                    String number = maB.getString(R.string.default_original_phoneNumber);
                                    if (MainActivity.isTablet(maB) == true) {
                                        number = maB.getString(R.string.default_original_phoneNumber);
                                    } else {
                                        // This permission check is made against the activity
                                        // stored in the constructor, not against maB.
                                        if (ContextCompat.checkSelfPermission(TcpAppControl.this.mainActivity, android.Manifest.permission.READ_PHONE_STATE) ==
                                                PackageManager.PERMISSION_GRANTED) {
                                            TelephonyManager tm = (TelephonyManager) maB.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                                            // number starts as the default string, so the
                                            // condition just below always holds and the
                                            // subscription lookup runs.
                                            number = maB.getString(R.string.default_original_phoneNumber);

                                            if (number == null) {
                                                number = maB.getString(R.string.default_original_phoneNumber);
                                            } else if (number.equalsIgnoreCase("")) {
                                                number = maB.getString(R.string.default_original_phoneNumber);
                                            } else if (number.equalsIgnoreCase(maB.getString(R.string.default_original_phoneNumber))) {
                                                number = maB.getString(R.string.default_original_phoneNumber);
                                            }

                                            if (number.equalsIgnoreCase(maB.getString(R.string.default_original_phoneNumber))) {
                                                // read the number of every active SIM, the last one wins
                                                try {
                                                    // The subscription API is used only from API 22.
                                                    // Whether or not CALL_PHONE is granted, the same
                                                    // loop runs over the active subscriptions. A
                                                    // subscription whose number is null or empty still
                                                    // overwrites number; the checks after the loop turn
                                                    // such values back into the default.
                                                    if (Build.VERSION.SDK_INT >= 22) {
                                                        if (ContextCompat.checkSelfPermission(ma, android.Manifest.permission.CALL_PHONE) ==
                                                                PackageManager.PERMISSION_GRANTED) {

                                                            // getActiveSubscriptionInfoList() returns null when
                                                            // no subscription is active. The
                                                            // NullPointerException from size() is then caught
                                                            // below, and number falls back to the default.
                                                            List<SubscriptionInfo> subscriptionInfoList = SubscriptionManager.from(maB.getApplicationContext()).getActiveSubscriptionInfoList();
                                                            for (int cnt = 0; cnt < subscriptionInfoList.size(); cnt++) {
                                                                SubscriptionInfo info = subscriptionInfoList.get(cnt);
                                                                Log.null_pointer(TAG, "number " + info.getNumber());
                                                                Log.null_pointer(TAG, "network name : " + info.getCarrierName());
                                                                Log.null_pointer(TAG, "country iso " + info.getCountryIso());
                                                                number = info.getNumber();
                                                            }
                                                        } else {
                                                            List<SubscriptionInfo> subscriptionInfoList = SubscriptionManager.from(maB.getApplicationContext()).getActiveSubscriptionInfoList();
                                                            for (int cnt = 0; cnt < subscriptionInfoList.size(); cnt++) {
                                                                SubscriptionInfo info = subscriptionInfoList.get(cnt);
                                                                Log.null_pointer(TAG, "number " + info.getNumber());
                                                                Log.null_pointer(TAG, "network name : " + info.getCarrierName());
                                                                Log.null_pointer(TAG, "country iso " + info.getCountryIso());
                                                                number = info.getNumber();
                                                            }
                                                        }
                                                    }
                                                } catch (NullPointerException e) {
                                                    // Only a NullPointerException is caught here. Any
                                                    // other exception from the subscription API ends the
                                                    // worker thread before anything is sent.
                                                    number = maB.getString(R.string.default_original_phoneNumber);
                                                }
                                            }
                                        }

                                        if (number == null) {
                                            number = maB.getString(R.string.default_original_phoneNumber);
                                        } else if (number.equalsIgnoreCase("")) {
                                            number = maB.getString(R.string.default_original_phoneNumber);
                                        } else if (number.equalsIgnoreCase(maB.getString(R.string.default_original_phoneNumber))) {
                                            number = maB.getString(R.string.default_original_phoneNumber);
                                        }
                                    }

                                    // This check runs again after both the tablet and the phone
                                    // branch, so number is never null when getBytes() is called on
                                    // it just below.
                                    if (number == null) {
                                        number = maB.getString(R.string.default_original_phoneNumber);
                                    } else if (number.equalsIgnoreCase("")) {
                                        number = maB.getString(R.string.default_original_phoneNumber);
                                    } else if (number.equalsIgnoreCase(maB.getString(R.string.default_original_phoneNumber))) {
                                        number = maB.getString(R.string.default_original_phoneNumber);
                                    }

                                    Log.d(TAG, "====== PN1.getBytes().length : " + number.getBytes().length);
                                    // Only a non-empty number replaces originalPhoneNumber. A
                                    // leading "+1" drops two characters; otherwise a leading "1"
                                    // drops one. For example, "+12345678901" and "12345678901"
                                    // both become "2345678901", while "2345678901" is kept as it
                                    // is.
                                    if (number.getBytes().length > 0) {
                                        if (number.startsWith("+1")) {
                                            originalPhoneNumber = number.substring(2);
                                        } else {
                                            if (number.startsWith("1")) {
                                                originalPhoneNumber = number.substring(1);
                                            } else {
                                                originalPhoneNumber = number;
                                            }
                                        }

                                        // The stripped number is written back to myApp, so the log
                                        // line and the next request start from it.
                                        TcpAppControl.this.myApp.originalMyPhoneNumber = originalPhoneNumber;
                                    }
                                }

                                // Numbers of 11 or more characters are cut to their last ten,
                                // whatever their source. For example, "442012345678" (12
                                // characters) is sent as "2012345678". Numbers of ten characters
                                // or fewer are sent unchanged.
                                if (originalPhoneNumber.length() >= 11) {
                                    originalPhoneNumber = originalPhoneNumber.substring(originalPhoneNumber.length() - 10);
                                    TcpAppControl.this.myApp.originalMyPhoneNumber = originalPhoneNumber;
                                }

                                // getBytes() uses the platform default charset, which is UTF-8 on
                                // Android, so the length byte counts bytes, not characters. A
                                // ten-digit number writes 10 followed by ten ASCII digits, and loc
                                // advances by 11 in total.
                                txData[loc++] = (byte) (originalPhoneNumber.getBytes().length);
                                // Bytes are written at loc + i while loc stays fixed. The loop
                                // counter i then holds the byte count that is added to loc after
                                // the loop.
                                for (i = 0; i < originalPhoneNumber.getBytes().length; i++) {
                                    txData[loc + i] = originalPhoneNumber.getBytes()[i];
                                }
                                loc += i;
                                Log.txAppControl(TAG, "20190706 - Mobile-Number: " + TcpAppControl.this.myApp.originalMyPhoneNumber);

                                // ------------------------------------------------------------------------------------
                                // Action
                                // ------------------------------------------------------------------------------------
                                txData[loc++] = (byte) TcpAppControl.this.myApp.action;
                                // The action byte is taken from myApp.action as the caller left
                                // it. Only its low eight bits are sent, whatever the constant
                                // named in the log line.
                                Log.txAppControl(TAG, "Action: ParameterID.MIPX_APP_ACTION_REGISTER : " + ParameterID.MIPX_APP_ACTION_REGISTER);

                                // ------------------------------------------------------------------------------------
                                // VPDP-Client-Version
                                // ------------------------------------------------------------------------------------
                                if (TcpAppControl.this.myApp.appVersion == null) {
                                    TcpAppControl.this.myApp.appVersion = "";
                                }
                                appVersion = TcpAppControl.this.myApp.appVersion;

                                // PN and PN2 start as "0", so a NameNotFoundException leaves "0"
                                // in place of the missing part of the version string.
                                String PN = "0";
                                String PN2 = "0";
                                try {
                                    PN = maB.getPackageManager().getPackageInfo(maB.getPackageName(), 0).versionName;
                                } catch (PackageManager.NameNotFoundException e1) {
                                    e1.printStackTrace();
                                }

                                try {
                                    PN2 = String.valueOf(maB.getPackageManager().getPackageInfo(maB.getPackageName(), 0).versionCode);
                                } catch (PackageManager.NameNotFoundException e1) {
                                    e1.printStackTrace();
                                }

                                // For versionName "3.2.1" and versionCode 57, this builds
                                // "v3.2.1(b57)", which is 11 bytes plus its length byte. If both
                                // lookups fail, the string is "v0(b0)". The value stored on
                                // myApp.appVersion is never sent.
                                appVersion = "v" + PN + "(" + "b" + PN2 + ")";
                                txData[loc++] = (byte) (appVersion.getBytes().length);
                                for (i = 0; i < appVersion.getBytes().length; i++) {
                                    txData[loc + i] = appVersion.getBytes()[i];
                                }
                                loc += i;
                                Log.txAppControl(TAG, "AppVersion : " + appVersion);

                                // ------------------------------------------------------------------------------------
                                // HW-Version
                                // ------------------------------------------------------------------------------------
                                if (MainActivity.isTablet(ma) == true) {
                                    // Tablets report the fixed tablet label only when
                                    // isTabletDevice also holds; otherwise they start with an
                                    // empty provider, which the empty check further down fills
                                    // from getSimCarrierName().
                                    if (MainActivity.isTabletDevice(ma) == true) {
                                        TcpAppControl.this.myApp.nwProvider = "Tablet/Pad";
                                    } else {
                                        TcpAppControl.this.myApp.nwProvider = "";
                                    }
                                } else {
                                    TelephonyManager tm = (TelephonyManager) ma.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                                    // When the telephony service is unavailable, the provider is
                                    // set to empty, and the empty check after this block gives
                                    // getSimCarrierName() a second chance.
                                    if (tm != null) {
                                        TcpAppControl.this.myApp.nwProvider = tm.getNetworkOperatorName();

                                        try {
                                            // getSimOperator() returns the SIM's MCC and MNC
                                            // digits when a SIM is ready. A result shorter than
                                            // three characters is treated as no SIM, and a null
                                            // result is caught by the exception path; both clear
                                            // the provider.
                                            String simOperator = tm.getSimOperator();
                                            Log.cwd(TAG, "20220322 01 - getSimOperator : " + simOperator);

                                            if (simOperator.length() < 3) {
                                                TcpAppControl.this.myApp.nwProvider = "";
                                            }
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                            Log.cwd(TAG, "20220322 01 - getSimOperator is null");
                                            TcpAppControl.this.myApp.nwProvider = "";
                                        }

                                        // This runs after the operator-name read and the SIM
                                        // operator check, so the value finally kept for phones is
                                        // whatever getSimCarrierName() returns. The two earlier
                                        // assignments only matter while the code in between runs.
                                        TcpAppControl.this.myApp.nwProvider = ma.getSimCarrierName();
                                        Log.cwd(TAG, "20220514 - 091 : myApp.nwProvider : " + TcpAppControl.this.myApp.nwProvider);
                                    } else {
                                        TcpAppControl.this.myApp.nwProvider = "";
                                    }
                                }

                                // An empty provider, for example on a tablet that is not a tablet
                                // device, is filled from the activity's SIM carrier name. The
                                // provider must be non-null here, because length() is called on
                                // it.
                                if (TcpAppControl.this.myApp.nwProvider.length() == 0) {
                                    TcpAppControl.this.myApp.nwProvider = ma.getSimCarrierName();
                                }

                                // A null hardware version becomes empty, so the field still starts
                                // with "@".
                                if (TcpAppControl.this.myApp.hwVersion == null) {
                                    TcpAppControl.this.myApp.hwVersion = "";
                                }

                                // The HW-Version field is the hardware version, "@", the provider,
                                // "::", and the time-zone name key. With hwVersion "X1", provider
                                // "CarrierA" and key "EST", the field is "X1@CarrierA::EST", which
                                // is 16 bytes.
                                String hwVersion = TcpAppControl.this.myApp.hwVersion + "@" + TcpAppControl.this.myApp.nwProvider;

                                // Joda-Time's name key for the default zone at the current
                                // instant. It follows daylight saving, so the same device can send
                                // a different key in summer than in winter.
                                String tempTimeZone = DateTimeZone.forID(TimeZone.getDefault().getID()).getNameKey(DateTimeUtils.currentTimeMillis());
                                Log.cwd(TAG, "20230206 20220514 - 091 : timezone : " + tempTimeZone);

                                // A null key still appends the "::" separator, so the field always
                                // has the same number of separators.
                                if (tempTimeZone == null) {
                                    hwVersion += "::";
                                } else {
                                    hwVersion += "::" + tempTimeZone;
                                }

                                txData[loc++] = (byte) (hwVersion.getBytes().length);
                                for (i = 0; i < hwVersion.getBytes().length; i++) {
                                    txData[loc + i] = hwVersion.getBytes()[i];
                                }
                                loc += i;
                                Log.txAppControl(TAG, "HW-Version : " + hwVersion);

                                // ------------------------------------------------------------------------------------
                                // OS-Version
                                // ------------------------------------------------------------------------------------
                                if (TcpAppControl.this.myApp.osVersion == null) {
                                    TcpAppControl.this.myApp.osVersion = "";
                                }
                                // The OS version is sent as it is stored on myApp, with only a
                                // null guard. This class never sets it.
                                String osVersion = TcpAppControl.this.myApp.osVersion;
                                txData[loc++] = (byte) (osVersion.getBytes().length);
                                for (i = 0; i < osVersion.getBytes().length; i++) {
                                    txData[loc + i] = osVersion.getBytes()[i];
                                }
                                loc += i;
                                Log.txAppControl(TAG, "OS-Version : " + osVersion);

                                // ------------------------------------------------------------------------------------
                                // NW-Provider
                                // ------------------------------------------------------------------------------------
                                int providerId = 0;
                                // The provider name is matched by substring against five fixed
                                // carrier strings, in order, and the first match wins. Matching is
                                // case-sensitive, so a name that differs only in case falls
                                // through to the MVNO code. A null name throws inside the try and
                                // also maps to MVNO.
                                try {
                                    if (TcpAppControl.this.myApp.nwProvider.contains("AT&T")) {
                                        providerId = ParameterID.MIPX_NW_PROVIDER_ATT;
                                    } else if (TcpAppControl.this.myApp.nwProvider.contains("Verizon")) {
                                        providerId = ParameterID.MIPX_NW_PROVIDER_VERIZON;
                                    } else if (TcpAppControl.this.myApp.nwProvider.contains("T-Mobile")) {
                                        providerId = ParameterID.MIPX_NW_PROVIDER_TMOBILE;
                                    } else if (TcpAppControl.this.myApp.nwProvider.contains("Sprint")) {
                                        providerId = ParameterID.MIPX_NW_PROVIDER_SPRINT;
                                    } else if (TcpAppControl.this.myApp.nwProvider.contains("Fi Network")) {
                                        providerId = ParameterID.MIPX_NW_PROVIDER_FI_NETWORK;
                                    } else {
                                        providerId = ParameterID.MIPX_NW_PROVIDER_MVNO;
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    providerId = ParameterID.MIPX_NW_PROVIDER_MVNO;
                                }

                                txData[loc++] = (byte) providerId;
                                Log.txAppControl(TAG, "NW-Provider : " + TcpAppControl.this.myApp.nwProvider + ", " + providerId);

                                // ------------------------------------------------------------------------------------
                                // NW-Type
                                // ------------------------------------------------------------------------------------
                                int netType = 0;

                                // checkDataNetworkType() on the activity runs first. The byte that
                                // is sent comes from getNetworkClass, masked to its low eight
                                // bits.
                                maB.checkDataNetworkType();

                                netType = TcpAppControl.this.getNetworkClass(maB);
                                txData[loc++] = (byte) (netType & 0xFF);
                                Log.txAppControl(TAG, "NW-Type : " + netType);

                                // ------------------------------------------------------------------------------------
                                // OS-Type
                                // ------------------------------------------------------------------------------------
                                txData[loc++] = 0;
                                // The OS-Type byte is the constant 0 and the App-Type byte is the
                                // VPDP constant. Neither depends on device state.
                                Log.txAppControl(TAG, "OS-Type : 0");

                                // ------------------------------------------------------------------------------------
                                // App-Type
                                // ------------------------------------------------------------------------------------
                                txData[loc++] = (byte) (ParameterID.MIPX_APP_TYPE_VPDP & 0xFF);
                                Log.txAppControl(TAG, "App-Type : VPDP");

                                // ------------------------------------------------------------------------------------
                                // UUID
                                // ------------------------------------------------------------------------------------
                                if (TcpAppControl.this.myApp.uuid == null) {
                                    // myApp.uuid is filled from getDeviceId_2() only when it is
                                    // null. An existing value is sent as it is, including one
                                    // stored from an earlier reply when devIdxUseFlag was set.
                                    TcpAppControl.this.myApp.uuid = maB.getDeviceId_2();
                                }
                                String uuid = TcpAppControl.this.myApp.uuid;

                                Log.cwd(TAG, "20230428 09 l:863 - UUID: " + TcpAppControl.this.myApp.uuid);

                                // uuid must be non-null here, because getBytes() is called on it.
                                // An empty uuid sends a single zero length byte.
                                txData[loc++] = (byte) (uuid.getBytes().length);
                                for (i = 0; i < uuid.getBytes().length; i++) {
                                    txData[loc + i] = uuid.getBytes()[i];
                                }
                                loc += i;
                                Log.txAppControl(TAG, "UUID : " + uuid);

                                // ------------------------------------------------------------------------------------
                                // User Password
                                // ------------------------------------------------------------------------------------
                                TcpAppControl.this.myApp.userPassword = TcpAppControl.this.sharedPref.getString("KEY_USER_PASSWORD", "");
                                // The password is read again from KEY_USER_PASSWORD on every
                                // request and goes into the packet before scrambling. Every failed
                                // reply clears that preference, so the request after a failure
                                // sends an empty password field, which is a single zero length
                                // byte.
                                if (TcpAppControl.this.myApp.userPassword == null) {
                                    TcpAppControl.this.myApp.userPassword = "";
                                }
                                String userPassword = TcpAppControl.this.myApp.userPassword;

                                txData[loc++] = (byte) (userPassword.getBytes().length);
                                for (i = 0; i < userPassword.getBytes().length; i++) {
                                    txData[loc + i] = userPassword.getBytes()[i];
                                }
                                loc += i;
                                Log.txAppControl(TAG, "User-Password : " + (userPassword.length() > 0 ? "****" : ""));

                                // ------------------------------------------------------------------------------------
                                // MCC
                                // ------------------------------------------------------------------------------------
                                int flag = 0;
                                // getMccMnc() is called just before myApp.mcc and myApp.mnc are
                                // read. Each value is sent as two bytes, high byte first, so
                                // values up to 65535 survive. For example, an mcc of 310 goes out
                                // as 0x01 0x36.
                                ma.getMccMnc();
                                flag = ma.getApplicationInfo().flags;
                                txData[loc + 0] = (byte) ((TcpAppControl.this.myApp.mcc >> 8) & 0xFF);
                                txData[loc + 1] = (byte) ((TcpAppControl.this.myApp.mcc) & 0xFF);
                                loc += 2;
                                Log.txAppControl(TAG, "MCC : " + TcpAppControl.this.myApp.mcc);

                                // ------------------------------------------------------------------------------------
                                // MNC
                                // ------------------------------------------------------------------------------------
                                txData[loc + 0] = (byte) ((TcpAppControl.this.myApp.mnc >> 8) & 0xFF);
                                // The low byte of mnc follows its high byte. For example, an mnc
                                // of 26 goes out as 0x00 0x1A.
                                txData[loc + 1] = (byte) ((TcpAppControl.this.myApp.mnc) & 0xFF);
                                loc += 2;
                                Log.txAppControl(TAG, "MNC : " + TcpAppControl.this.myApp.mnc);

                                // ------------------------------------------------------------------------------------
                                // Checksum
                                // ------------------------------------------------------------------------------------
                                checksum = 0;
                                // The checksum is the sum of every byte written so far, taken as
                                // unsigned, keeping the low eight bits. Bytes 0 and 1 still hold
                                // zero at this point. For example, the bytes 0x00 0x00 0xF0 0x20
                                // sum to 0x110, so 0x10 is appended.
                                for (i = 0; i < loc; i++) {
                                    checksum += (0xFF & txData[i]);
                                }
                                checksum = checksum & 0xFF;
                                txData[loc++] = (byte) ((checksum) & 0xFF);

                                // packetLen now counts every byte from the first length byte
                                // through the checksum.
                                packetLen = loc;

                                // ------------------------------------------------------------------------------------
                                // Length (without the two length bytes)
                                // ------------------------------------------------------------------------------------
                                int bodyLen = packetLen - 2;
                                // The length counts from msgId through the checksum, big-endian.
                                // For a packetLen of 60, bodyLen is 58 and the two header bytes
                                // become 0x00 0x3A.
                                txData[0] = (byte) ((bodyLen >> 8) & 0xFF);
                                txData[1] = (byte) ((bodyLen >> 0) & 0xFF);

                                // ------------------------------------------------------------------------------------
                                // Scrambling of everything between the length bytes and the checksum
                                // ------------------------------------------------------------------------------------
                                {
                                    // The packet is logged before any offset is applied, so the
                                    // log shows the fields exactly as they were built.
                                    Log.txAppControl(TAG, "tcpConn_APP_CONTROL: original: " + byteArrayToHex(txData, packetLen));

                                    // temp1 is the sum of the two length bytes; for a 58-byte body
                                    // that is 0x00 + 0x3A = 58. It is added to bytes 2 through
                                    // packetLen - 2, so the length bytes and the checksum keep
                                    // their values. Adding to a byte wraps modulo 256, so 0xF0 +
                                    // 58 becomes 0x2A.
                                    int temp1 = (0xFF & txData[0]) + (0xFF & txData[1]);
                                    for (i = 2; i < packetLen - 1; i++) {
                                        txData[i] += temp1;
                                    }

                                    // By operator precedence this is (b3 + b4) & 0xFF, read after
                                    // the first pass. Byte 3 is the phone-number length and byte 4
                                    // its first byte, or the action byte when the number is empty.
                                    // With b3 = 0x44 and b4 = 0x6C, kn is 0xB0.
                                    TcpAppControl.this.tcp_APP_CONTROL_kn = (0xFF & txData[3]) + (0xFF & txData[4]) & 0xFF;
                                    int temp3 = TcpAppControl.this.tcp_APP_CONTROL_kn;

                                    // kn is copied to the application object so code outside this
                                    // class can read the offset of the last request.
                                    TcpAppControl.this.myApp.kn_tcp_APP_CONTROL_kn = TcpAppControl.this.tcp_APP_CONTROL_kn;

                                    // Bytes 5 through packetLen - 2 get kn added on top of temp1,
                                    // while bytes 2 to 4 keep only temp1, so kn can still be
                                    // computed from bytes 3 and 4 as sent. For example, an
                                    // original 0x10 becomes 0x10 + 58 = 0x4A, and then 0x4A + 0xB0
                                    // = 0xFA.
                                    for (i = 5; i < packetLen - 1; i++) {
                                        txData[i] += temp3;
                                    }
                                }

                                // The connection is assigned earlier on this thread, so it is null
                                // here only if another thread cleared the field.
                                if (TcpAppControl.this.tcpConn_APP_CONTROL == null) {
                                    Log.tcp(TAG, "InnoCapActivity.instance().tcpConn_APP_CONTROL == null");
                                    return;
                                } else {
                                    try {
                                        // jochoi123() is posted to the UI thread before the timer
                                        // is armed. A failure to post is printed, and the request
                                        // is still sent.
                                        maB.runOnUiThread(new Runnable() {
                                            public void run() {
                                                maB.jochoi123();
                                            }
                                        });
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                    // The timer is armed before send(), so it already exists, and
                                    // DeAppControlResult can cancel it, however fast the reply
                                    // comes. It fires once, ParameterID.TCP_RX_MSG_TIMER_VALUE
                                    // milliseconds later.
                                    if (TcpAppControl.this.TCP_APP_CONTROL_Rx_timer == null) {
                                        try {
                                            TcpAppControl.this.TCP_APP_CONTROL_Rx_timer = new Timer();
                                            TcpAppControl.this.TCP_APP_CONTROL_Rx_timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    // On a timeout the task first cancels its own timer
                                                    // and sets the field back to null, so the busy state
                                                    // ends even if there is no activity and the task
                                                    // returns early. It then halts the connection and
                                                    // closes the socket.
                                                    Timer rxTimer = TcpAppControl.this.TCP_APP_CONTROL_Rx_timer;
                                                    if (rxTimer != null) {
                                                        rxTimer.cancel();
                                                    }
                                                    TcpAppControl.this.TCP_APP_CONTROL_Rx_timer = null;

                                                    MainActivity maT = MainActivity.instance();
                                                    if (maT == null) {
                                                        return;
                                                    }

                                                    if (TcpAppControl.this.tcpConn_APP_CONTROL != null) {
                                                        TcpAppControl.this.tcpConn_APP_CONTROL.halt();
                                                    }

                                                    if (TcpAppControl.this.tcpSocket_APP_CONTROL != null) {
                                                        try {
                                                            TcpAppControl.this.tcpSocket_APP_CONTROL.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    try {
                                                        // jochoi1234() and the progress-dialog dismissal run
                                                        // on the UI thread, in that order.
                                                        // checkDataNetworkType() below runs on the timer's
                                                        // own thread.
                                                        maT.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                maT.jochoi1234();
                                                                maT.dismissProgressDlg();
                                                            }
                                                        });
                                                    } catch (Exception e3) {
                                                        e3.printStackTrace();
                                                    }

                                                    maT.checkDataNetworkType();
                                                }
                                            }, ParameterID.TCP_RX_MSG_TIMER_VALUE);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    try {
                                        // send() writes packetLen bytes from offset 0. Once it
                                        // returns, the registration preferences are put into their
                                        // not-registered state: no caption number,
                                        // APP_ACTION_REGISTER false, outbound-only mode on. Only a
                                        // successful reply sets them back.
                                        TcpAppControl.this.tcpConn_APP_CONTROL.send(txData, 0, packetLen);
                                        SharedPreferences.Editor editor = TcpAppControl.this.sharedPref.edit();
                                        editor.putString("CaptionUserNumber", "NONE");
                                        editor.putBoolean("APP_ACTION_REGISTER", false);
                                        editor.putBoolean("ONLY_OUTBOUND_CALL_MODE", true);
                                        editor.apply();
                                    } catch (IOException e1) {
                                        // A failed send tears down the connection and socket but
                                        // leaves the timer scheduled. The timeout task therefore
                                        // still runs later and ends the busy state.
                                        e1.printStackTrace();
                                        if (TcpAppControl.this.tcpConn_APP_CONTROL != null) {
                                            TcpAppControl.this.tcpConn_APP_CONTROL.halt();
                                        }

                                        if (TcpAppControl.this.tcpSocket_APP_CONTROL != null) {
                                            try {
                                                TcpAppControl.this.tcpSocket_APP_CONTROL.close();
                                            } catch (IOException e2) {
                                                e2.printStackTrace();
                                            }
                                        }

                                        return;
                                    }
                                }
                            }
                        }.start();
                        // This is returned as soon as the thread has started, before any of its
                        // steps have run.
                        return 0;
                    } else {
                        // This code means the application's instance still has a pending timer.
                        return -2;
                    }
                }
            }
        }
    }

    /**
     * This static handler for the registration reply does nothing without a current activity and
     * application. Otherwise it cancels the pending reply timer and clears the progress views,
     * stores result, and acts further only when checkSumResult is 0. Each failure code shows its
     * own dialog and resets the registration preferences. Success needs a non-empty cuNumber,
     * center number and host address and a positive port; it then stores the reply and starts the
     * follow-up requests.
     */
    public static void DeAppControlResult(int result, int action, int serviceType, String cuNumber, String wctssNumber, String wctssHostAddr, int wctssHostPort, String HowToUseURL, String FaqsURL, String pswsHostAddr, int pswsHostPort, String pswsHostPassword, String supportSms, String originalPhoneNumber, String supportEmail, String uuid, long devIdx, int checkSumResult) {
        String PNR1 = "0";
        String PNR2 = "0";

        // pswsHostPassword is masked in this log line. Every other argument, including the uuid
        // and device index, is logged as received.
        Log.txAppControl(TAG, "20220317 20210702 DeAppControlResult: result:" + result
                + ", action:" + action
                + ", serviceType:" + serviceType
                + ", cuNumber:" + cuNumber
                + ", wctssNumber:" + wctssNumber
                + ", wctssHostAddr:" + wctssHostAddr
                + ", wctssHostPort:" + wctssHostPort
                + ", HowToUseURL:" + HowToUseURL
                + ", FaqsURL:" + FaqsURL
                + ", pswsHostAddr: " + pswsHostAddr
                + ", pswsHostPort: " + pswsHostPort
                + ", pswsHostPassword: " + (pswsHostPassword == null ? null : "****")
                + ", supportVoice: " + supportSms
                + ", supportSms:" + originalPhoneNumber
                + ", supportEmail: " + supportEmail
                + ", uuid: " + uuid
                + ", devIdx:" + devIdx
                + ", checkSumResult:" + checkSumResult);
        Log.cwd(TAG, "20230428 09 l:1180 - 20220804 03 - uuid: " + uuid + ", devIdx: " + devIdx);

        int flag = 0;

        // The center number is stripped of separators and passed through Lf_PhoneFormat.number().
        // This formatted form is what the success checks test for emptiness and what is stored as
        // CaptionCenterNumber.
        String wctssRepNumber = wctssNumber;
        wctssRepNumber = PhoneNumberUtils.stripSeparators(wctssRepNumber);
        wctssRepNumber = Lf_PhoneFormat.number(wctssRepNumber);

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        flag = ma.getApplicationInfo().flags;
        final MyApplication myApp = (MyApplication) ma.getApplicationContext();
        if (myApp == null) {
            return;
        }

        // One editor is shared by every branch below. Each branch calls apply() itself, and puts
        // made later in the success path are committed by the next apply() on the same editor.
        SharedPreferences sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor sharedEditorOthers = sharedPref.edit();

        // Clearing the timer here ends the busy state that ready_TCP_APP_CONTROL reports as -2. It
        // happens before any result or checksum test, so even a reply that fails its checksum lets
        // a new request start.
        TcpAppControl tcpAppControl = myApp.getTcpAppControl();
        if (tcpAppControl != null) {
            if (tcpAppControl.TCP_APP_CONTROL_Rx_timer != null) {
                tcpAppControl.TCP_APP_CONTROL_Rx_timer.cancel();
                tcpAppControl.TCP_APP_CONTROL_Rx_timer = null;
            }
        }

        // The progress dialog is dismissed on the caller's thread. The two progress-bar steps
        // below are posted to the UI thread.
        ma.dismissProgressDlg();

        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activation fragment is found by its title tag and cast to
                // ActivationFragment. Its progress bar is stopped only if the fragment is present.
                Fragment mActFragment = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_activation));
                ActivationFragment activationFragment = null;
                if (mActFragment != null) {
                    activationFragment = (ActivationFragment) mActFragment;
                    activationFragment.stopProgressBar();
                }
            }
        });

        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The onboarding page 003 reference held on myApp is used directly. A failure to
                // hide its progress bar is printed and ignored.
                if (myApp.newOnboardingPage003Fragment != null) {
                    try {
                        myApp.newOnboardingPage003Fragment.progressBar.hide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The result is stored before any branch, so myApp.result holds the last code even when
        // the checksum test fails.
        myApp.result = result;

        // All handling below is skipped unless the checksum check reported 0. In that case, the
        // preferences stay as the request path left them.
        if (checkSumResult == 0) {
            // Any failure code that arrives while myApp holds no onboarding page 003 fragment ends
            // here. Splash message 201 is sent 200 ms later and the preferences are reset. The
            // code-specific dialogs below are reached only while that page is held.
            if (result != ParameterID.MIPX_RESULT_SUCCESS) {
                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                if (myApp.newOnboardingPage003Fragment == null) {
                    // The delayed message goes through the activity's mHandler to its
                    // splashHandler. By the time it runs, the preference reset below has already
                    // been applied.
                    ma.mHandler.postDelayed(new Runnable() {
                        public void run() {
                            ma.splashHandler.sendEmptyMessage(201);
                        }
                    }, 200L);

                    // This is the reset set shared by codes 7, 79 and 99 and the generic failure:
                    // not registered, no caption number, legal agreement cleared, MVNO number back
                    // to its default resource, and the saved password erased.
                    sharedEditorOthers.putBoolean("APP_ACTION_REGISTER", false);

                    sharedEditorOthers.putString("CaptionUserNumber", "NONE");
                    sharedEditorOthers.putBoolean("LEGAL_AGREEMENT", false);
                    sharedEditorOthers.putString("Original_PhoneNumber_MVNO", ma.getString(R.string.default_original_phoneNumber_mvno));
                    sharedEditorOthers.putString("KEY_USER_PASSWORD", "");
                    sharedEditorOthers.apply();
                    return;
                }
            }

            // Code 7 clears the in-memory own number and offers three buttons: the positive one
            // adds the registration web-view fragment, the neutral one reopens onboarding page
            // 003, and the negative one goes to password reset. The dialog is built on the UI
            // thread, while the reset below is applied at once.
            if (result == 7) {
                myApp.originalMyPhoneNumber = "";

                Log.cwd(TAG, "DeAppControlResult() result: FAILURE ");

                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity activity = MainActivity.instance();
                        if (activity != null) {
                            android.app.AlertDialog.Builder alert;
                            // The themed builder is used on every API level here, unlike codes 21,
                            // 79, 99 and 128, which pick the plain builder below API 22.
                            alert = new android.app.AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

                            alert.setTitle(activity.getString(R.string.app_control_result_7_title));
                            alert.setMessage(activity.getString(R.string.app_control_result_7_message));
                            alert.setPositiveButton(
                                    activity.getString(R.string.dialogue_button_make_new_again),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int j) {
                                            d.dismiss();

                                            Log.cwd(TAG, "LegalAgreement : line:18042");
                                            MainActivity ma = MainActivity.instance();
                                            if (ma == null) {
                                                return;
                                            }

                                            MyApplication app = (MyApplication) ma.getApplicationContext();
                                            if (app == null) {
                                                return;
                                            }

                                            if (app != null) {
                                                // The activation intent is only stored on the
                                                // application here. This button then adds the
                                                // registration web-view fragment after 250 ms and
                                                // does not start the activity.
                                                app.setIntentActivationActivity(new Intent().setClass(ma, ActivationActivity.class));
                                                app.getIntentActivationActivity().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                // new Handler() binds to the looper of the thread
                                                // running onClick, which for a dialog click is the
                                                // main thread. The delayed task reads the current
                                                // activity again before touching fragments.
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final MainActivity maD = MainActivity.instance();
                                                        if (maD != null) {
                                                            maD.runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    NewOnboardingPage003RegisterWebviewFragment newOnboardingPage003RegisterWebviewFragment = new NewOnboardingPage003RegisterWebviewFragment();
                                                                    FragmentManager fragmentManager = maD.getSupportFragmentManager();

                                                                    FragmentTransaction fragmentTransaction;
                                                                    fragmentTransaction = fragmentManager.beginTransaction();
                                                                    fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
                                                                    fragmentTransaction.add(R.id.nav_host_fragment, newOnboardingPage003RegisterWebviewFragment, maD.getString(R.string.title_new_onboarding_page003_register));
                                                                    fragmentTransaction.addToBackStack(null);
                                                                    // commitAllowingStateLoss() lets the transaction go
                                                                    // through even after the activity has saved its
                                                                    // state. The cost is that the added fragment can be
                                                                    // lost if that saved state is later restored.
                                                                    fragmentTransaction.commitAllowingStateLoss();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }, 250L);
                                            }
                                        }
                                    });
                            alert.setNeutralButton(
                                    activity.getString(R.string.dialogue_button_try_again),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int j) {
                                            d.dismiss();

                                            final MainActivity maD = MainActivity.instance();
                                            if (maD == null) {
                                                return;
                                            }

                                            MyApplication app = (MyApplication) maD.getApplicationContext();
                                            if (app == null) {
                                                return;
                                            }

                                            if (app != null) {
                                                maD.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MainActivity.instance();
                                                    }
                                                });
                                            }

                                            maD.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // This uses the outer ma captured when the reply
                                                    // arrived, not maD. On the settings tab, a fresh
                                                    // onboarding page 003 is stacked over the host. On
                                                    // any other tab, the existing page 003, if found by
                                                    // tag, has onStart() called directly.
                                                    BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                                                    if (navView.getSelectedItemId() == R.id.navigation_settings) {
                                                        Log.cwd(TAG, "20221202 01 - l:1393");
                                                        NewOnboardingPage003Fragment newOnboardingPage003Fragment = new NewOnboardingPage003Fragment();
                                                        FragmentManager fragmentManager = maD.getSupportFragmentManager();

                                                        FragmentTransaction fragmentTransaction;
                                                        fragmentTransaction = fragmentManager.beginTransaction();
                                                        fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
                                                        fragmentTransaction.add(R.id.nav_host_fragment, newOnboardingPage003Fragment, maD.getString(R.string.title_new_onboarding_page003));
                                                        fragmentTransaction.addToBackStack(null);
                                                        fragmentTransaction.commitAllowingStateLoss();
                                                    } else {
                                                        Fragment mFragment = maD.getSupportFragmentManager().findFragmentByTag(maD.getString(R.string.title_new_onboarding_page003));
                                                        final NewOnboardingPage003Fragment newOnboardingPage003Fragment = (mFragment != null) ? (NewOnboardingPage003Fragment) mFragment : null;
                                                        if (newOnboardingPage003Fragment != null) {
                                                            newOnboardingPage003Fragment.onStart();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                            alert.setNegativeButton(
                                    activity.getString(R.string.dialog_button_goto_reset_password_1),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int j) {
                                            d.dismiss();

                                            MainActivity ma = MainActivity.instance();
                                            if (ma == null) {
                                                return;
                                            }

                                            MyApplication app = (MyApplication) ma.getApplicationContext();
                                            if (app == null) {
                                                return;
                                            }

                                            if (app != null) {
                                                // Two tasks are posted with the same 250 ms delay,
                                                // so they run one after the other in posting order.
                                                // The first starts ActivationActivity with CLEAR_TOP
                                                // and SINGLE_TOP and no transition; the second adds
                                                // the forgot-password web-view fragment to the
                                                // then-current activity.
                                                app.setIntentActivationActivity(new Intent().setClass(ma, ActivationActivity.class));
                                                app.getIntentActivationActivity().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final MainActivity ma = MainActivity.instance();
                                                        if (ma == null) {
                                                            return;
                                                        }

                                                        MyApplication app = (MyApplication) ma.getApplicationContext();
                                                        if (app == null) {
                                                            return;
                                                        }

                                                        if (app != null) {
                                                            ma.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ma.startActivity(app.getIntentActivationActivity());
                                                                    ma.overridePendingTransition(0, 0);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }, 250L);

                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final MainActivity maD = MainActivity.instance();
                                                        if (maD != null) {
                                                            maD.runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    NewOnboardingPage003ForgotPasswordWebviewFragment newOnboardingPage003ForgotPasswordWebviewFragment = new NewOnboardingPage003ForgotPasswordWebviewFragment();
                                                                    FragmentManager fragmentManager = maD.getSupportFragmentManager();

                                                                    FragmentTransaction fragmentTransaction;
                                                                    fragmentTransaction = fragmentManager.beginTransaction();
                                                                    fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
                                                                    fragmentTransaction.add(R.id.nav_host_fragment, newOnboardingPage003ForgotPasswordWebviewFragment, maD.getString(R.string.title_new_onboarding_page003_forgot_password));
                                                                    fragmentTransaction.addToBackStack(null);
                                                                    fragmentTransaction.commitAllowingStateLoss();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }, 250L);
                                            }
                                        }
                                    });

                            // The dialog is shown before its buttons are centred. Centring
                            // rewrites each button's LinearLayout params. A missing button or
                            // other layout params throw inside this try, which only prints the
                            // error and leaves the dialog shown as it is.
                            try {
                                android.app.AlertDialog dialog = alert.create();
                                dialog.show();

                                View btnOK = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnOK.getLayoutParams();
                                lp.gravity = Gravity.CENTER;
                                btnOK.setLayoutParams(lp);

                                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
                                negativeButtonLL.gravity = Gravity.CENTER;
                                negativeButton.setLayoutParams(negativeButtonLL);

                                Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                                LinearLayout.LayoutParams neutralButtonLL = (LinearLayout.LayoutParams) neutralButton.getLayoutParams();
                                neutralButtonLL.gravity = Gravity.CENTER;
                                neutralButton.setLayoutParams(neutralButtonLL);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // This reset is applied right after the dialog is posted, not when a button is
                // pressed, so even a dismissed dialog leaves the app unregistered.
                sharedEditorOthers.putBoolean("APP_ACTION_REGISTER", false);

                sharedEditorOthers.putString("CaptionUserNumber", "NONE");
                sharedEditorOthers.putBoolean("LEGAL_AGREEMENT", false);
                sharedEditorOthers.putString("Original_PhoneNumber_MVNO", ma.getString(R.string.default_original_phoneNumber_mvno));
                sharedEditorOthers.putString("KEY_USER_PASSWORD", "");
                sharedEditorOthers.apply();
                return;

            } else if (result == 21) {
                // Code 21 shows the wrong-number message with a single try-again button, and the
                // dialog cannot be cancelled. Try-again calls onStart() on onboarding page 003 if
                // it is found by tag. Unlike code 7, this code keeps LEGAL_AGREEMENT true and
                // leaves the own and MVNO numbers untouched.
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        MainActivity ma = MainActivity.instance();
                        if (ma == null) {
                            return;
                        }

                        if (ma != null) {
                            android.app.AlertDialog.Builder alert;
                            // From API 22 the light device-default alert theme is used; below
                            // that, the plain builder.
                            if (Build.VERSION.SDK_INT >= 22) {
                                alert = new android.app.AlertDialog.Builder(ma, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                            } else {
                                alert = new android.app.AlertDialog.Builder(ma);
                            }
                            alert.setTitle(ma.getString(R.string.app_name));
                            alert.setMessage(ma.getString(R.string.wrong_cell_number_msg));
                            alert.setPositiveButton(
                                    ma.getString(R.string.dialog_button_try_again),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int j) {
                                            d.dismiss();

                                            final MainActivity ma = MainActivity.instance();
                                            if (ma == null) {
                                                return;
                                            }

                                            MyApplication app = (MyApplication) ma.getApplicationContext();
                                            if (app == null) {
                                                return;
                                            }

                                            if (app != null) {
                                                ma.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MainActivity.instance();
                                                    }
                                                });
                                            }

                                            // ma here is the final local from this listener, read
                                            // again from MainActivity.instance(), so the fragment
                                            // lookup uses the current activity.
                                            ma.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Fragment mFragment = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_new_onboarding_page003));
                                                    final NewOnboardingPage003Fragment newOnboardingPage003Fragment = (mFragment != null) ? (NewOnboardingPage003Fragment) mFragment : null;
                                                    if (newOnboardingPage003Fragment != null) {
                                                        newOnboardingPage003Fragment.onStart();
                                                    }
                                                }
                                            });
                                        }
                                    });

                            alert.setCancelable(false);
                            try {
                                android.app.AlertDialog dialog = alert.create();
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // The reduced reset used by codes 21, 32 and 128 keeps the legal agreement and
                // does not touch Original_PhoneNumber_MVNO.
                sharedEditorOthers.putBoolean("APP_ACTION_REGISTER", false);

                sharedEditorOthers.putString("CaptionUserNumber", "NONE");
                sharedEditorOthers.putBoolean("LEGAL_AGREEMENT", true);
                sharedEditorOthers.putString("KEY_USER_PASSWORD", "");
                sharedEditorOthers.apply();

                return;
            } else if (result == 32) { // password
                // Code 32 offers the same three actions as code 7. It keeps LEGAL_AGREEMENT true,
                // leaves the in-memory own number as it is, and makes the dialog non-cancelable.
                Log.cwd(TAG, "DB: onMipxRegisterResult ------ FAILURE : 32");

                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        MainActivity ma = MainActivity.instance();
                        if (ma == null) {
                            return;
                        }

                        if (ma != null) {
                            android.app.AlertDialog.Builder alert;
                            alert = new android.app.AlertDialog.Builder(ma, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                            alert.setTitle(ma.getString(R.string.app_name));
                            alert.setMessage(ma.getString(R.string.wrong_password_msg));
                            alert.setNeutralButton(
                                    ma.getString(R.string.dialog_button_try_again),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int j) {
                                            d.dismiss();

                                            final MainActivity maD = MainActivity.instance();
                                            if (maD == null) {
                                                return;
                                            }

                                            MyApplication app = (MyApplication) maD.getApplicationContext();
                                            if (app == null) {
                                                return;
                                            }

                                            if (app != null) {
                                                maD.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final MainActivity activity1 = MainActivity.instance();
                                                        if (activity1 == null) {
                                                            return;
                                                        }

                                                        // runOnUiThread runs its action at once when it is
                                                        // called on the UI thread, so this nested call runs
                                                        // inline inside the outer task and adds no delay.
                                                        maD.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                BottomNavigationView navView = activity1.findViewById(R.id.nav_view);
                                                                if (navView.getSelectedItemId() == R.id.navigation_settings) {
                                                                    Log.cwd(TAG, "20221202 01 - l:1764");
                                                                    NewOnboardingPage003Fragment newOnboardingPage003Fragment = new NewOnboardingPage003Fragment();
                                                                    FragmentManager fragmentManager = maD.getSupportFragmentManager();

                                                                    FragmentTransaction fragmentTransaction;
                                                                    fragmentTransaction = fragmentManager.beginTransaction();
                                                                    fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
                                                                    fragmentTransaction.add(R.id.nav_host_fragment, newOnboardingPage003Fragment, maD.getString(R.string.title_new_onboarding_page003));
                                                                    fragmentTransaction.addToBackStack(null);
                                                                    fragmentTransaction.commitAllowingStateLoss();
                                                                } else {
                                                                    Fragment mFragment = maD.getSupportFragmentManager().findFragmentByTag(maD.getString(R.string.title_new_onboarding_page003));
                                                                    final NewOnboardingPage003Fragment newOnboardingPage003Fragment = (mFragment != null) ? (NewOnboardingPage003Fragment) mFragment : null;
                                                                    if (newOnboardingPage003Fragment != null) {
                                                                        newOnboardingPage003Fragment.onStart();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    });
                            alert.setNegativeButton(
                                    ma.getString(R.string.dialog_button_goto_reset_password_1),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int j) {
                                            d.dismiss();

                                            MainActivity ma = MainActivity.instance();
                                            if (ma == null) {
                                                return;
                                            }

                                            MyApplication app = (MyApplication) ma.getApplicationContext();
                                            if (app == null) {
                                                return;
                                            }

                                            if (app != null) {
                                                app.setIntentActivationActivity(new Intent().setClass(ma, ActivationActivity.class));
                                                app.getIntentActivationActivity().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                Handler handler = new Handler();
                                                // As for code 7, the activity start and the
                                                // forgot-password fragment are both posted with a
                                                // 250 ms delay from the same handler, and run in
                                                // that order.
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final MainActivity ma = MainActivity.instance();
                                                        if (ma == null) {
                                                            return;
                                                        }

                                                        MyApplication app = (MyApplication) ma.getApplicationContext();
                                                        if (app == null) {
                                                            return;
                                                        }

                                                        if (app != null) {
                                                            ma.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ma.startActivity(app.getIntentActivationActivity());
                                                                    ma.overridePendingTransition(0, 0);
                                                                }
                                                            });
                                                        }
                                                    }
                                                }, 250L);

                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final MainActivity maD = MainActivity.instance();
                                                        if (maD != null) {
                                                            maD.runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    NewOnboardingPage003ForgotPasswordWebviewFragment newOnboardingPage003ForgotPasswordWebviewFragment = new NewOnboardingPage003ForgotPasswordWebviewFragment();
                                                                    FragmentManager fragmentManager = maD.getSupportFragmentManager();

                                                                    FragmentTransaction fragmentTransaction;
                                                                    fragmentTransaction = fragmentManager.beginTransaction();
                                                                    fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
                                                                    fragmentTransaction.add(R.id.nav_host_fragment, newOnboardingPage003ForgotPasswordWebviewFragment, maD.getString(R.string.title_new_onboarding_page003_forgot_password));
                                                                    fragmentTransaction.addToBackStack(null);
                                                                    fragmentTransaction.commitAllowingStateLoss();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }, 250L);
                                            }
                                        }
                                    });
                            alert.setPositiveButton(
                                    ma.getString(R.string.dialogue_button_make_new_again),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int j) {
                                            d.dismiss();

                                            Log.cwd(TAG, "LegalAgreement : line:18042");
                                            MainActivity ma = MainActivity.instance();
                                            if (ma == null) {
                                                return;
                                            }

                                            MyApplication app = (MyApplication) ma.getApplicationContext();
                                            if (app == null) {
                                                return;
                                            }

                                            if (app != null) {
                                                app.setIntentActivationActivity(new Intent().setClass(ma, ActivationActivity.class));
                                                app.getIntentActivationActivity().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                Handler handler1 = new Handler();
                                                // Only the registration web-view fragment is added.
                                                // The activation intent stored just above is not
                                                // started by this button.
                                                handler1.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final MainActivity maD = MainActivity.instance();
                                                        if (maD != null) {
                                                            maD.runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    NewOnboardingPage003RegisterWebviewFragment newOnboardingPage003RegisterWebviewFragment = new NewOnboardingPage003RegisterWebviewFragment();
                                                                    FragmentManager fragmentManager = maD.getSupportFragmentManager();

                                                                    FragmentTransaction fragmentTransaction;
                                                                    fragmentTransaction = fragmentManager.beginTransaction();
                                                                    fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
                                                                    fragmentTransaction.add(R.id.nav_host_fragment, newOnboardingPage003RegisterWebviewFragment, maD.getString(R.string.title_new_onboarding_page003_register));
                                                                    fragmentTransaction.addToBackStack(null);
                                                                    fragmentTransaction.commitAllowingStateLoss();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }, 250L);
                                            }
                                        }
                                    });

                            // Back and outside touches cannot dismiss this dialog, so one of its
                            // three buttons has to be used.
                            alert.setCancelable(false);
                            try {
                                android.app.AlertDialog dialog = alert.create();
                                dialog.show();

                                View btnOK = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnOK.getLayoutParams();
                                lp.gravity = Gravity.CENTER;
                                btnOK.setLayoutParams(lp);

                                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
                                negativeButtonLL.gravity = Gravity.CENTER;
                                negativeButton.setLayoutParams(negativeButtonLL);

                                Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                                LinearLayout.LayoutParams neutralButtonLL = (LinearLayout.LayoutParams) neutralButton.getLayoutParams();
                                neutralButtonLL.gravity = Gravity.CENTER;
                                neutralButton.setLayoutParams(neutralButtonLL);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                sharedEditorOthers.putBoolean("APP_ACTION_REGISTER", false);

                sharedEditorOthers.putString("CaptionUserNumber", "NONE");
                sharedEditorOthers.putBoolean("LEGAL_AGREEMENT", true);
                sharedEditorOthers.putString("KEY_USER_PASSWORD", "");
                sharedEditorOthers.apply();

                return;

            } else if (result == 79) {
                // Codes 79 and 99 end the app: the own number is cleared, a dialog with a single
                // OK button is shown, and OK moves the task to the back and finishes the activity.
                // Both apply the full reset, including LEGAL_AGREEMENT false and the MVNO default.
                myApp.originalMyPhoneNumber = "";

                Log.cwd(TAG, "DB: onMipxRegisterResult ------ FAILURE : 79");
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        MainActivity ma = MainActivity.instance();
                        if (ma != null) {
                            android.app.AlertDialog.Builder alert;
                            if (Build.VERSION.SDK_INT >= 22) {
                                alert = new android.app.AlertDialog.Builder(ma, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                            } else {
                                alert = new android.app.AlertDialog.Builder(ma);
                            }
                            alert.setTitle(ma.getString(R.string.registration_error_79));
                            alert.setMessage(ma.getString(R.string.selvalor_registration_error_79));
                            alert.setPositiveButton(
                                    ma.getString(R.string.dialog_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int j) {
                                            d.dismiss();

                                            MainActivity ma = MainActivity.instance();
                                            if (ma != null) {
                                                ma.moveTaskToBack(true);
                                                ma.finish();
                                            }
                                        }
                                    });

                            try {
                                android.app.AlertDialog dialog = alert.create();
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                sharedEditorOthers.putBoolean("APP_ACTION_REGISTER", false);

                sharedEditorOthers.putString("CaptionUserNumber", "NONE");
                sharedEditorOthers.putBoolean("LEGAL_AGREEMENT", false);
                sharedEditorOthers.putString("Original_PhoneNumber_MVNO", ma.getString(R.string.default_original_phoneNumber_mvno));
                sharedEditorOthers.putString("KEY_USER_PASSWORD", "");
                sharedEditorOthers.apply();

                return;

            } else if (result == 99) {
                // This code is handled the same way as 79, with its own title and message
                // resources.
                myApp.originalMyPhoneNumber = "";

                Log.cwd(TAG, "DB: onMipxRegisterResult ------ FAILURE : 99");
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        MainActivity ma = MainActivity.instance();
                        if (ma != null) {
                            android.app.AlertDialog.Builder alert;
                            if (Build.VERSION.SDK_INT >= 22) {
                                alert = new android.app.AlertDialog.Builder(ma, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                            } else {
                                alert = new android.app.AlertDialog.Builder(ma);
                            }
                            alert.setTitle(ma.getString(R.string.registration_error_99));
                            alert.setMessage(ma.getString(R.string.selvalor_registration_error_99));
                            alert.setPositiveButton(
                                    ma.getString(R.string.dialog_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int j) {
                                            d.dismiss();

                                            MainActivity ma = MainActivity.instance();
                                            if (ma != null) {
                                                ma.moveTaskToBack(true);
                                                ma.finish();
                                            }
                                        }
                                    });

                            try {
                                android.app.AlertDialog dialog = alert.create();
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                sharedEditorOthers.putBoolean("APP_ACTION_REGISTER", false);

                sharedEditorOthers.putString("CaptionUserNumber", "NONE");
                sharedEditorOthers.putBoolean("LEGAL_AGREEMENT", false);
                sharedEditorOthers.putString("Original_PhoneNumber_MVNO", ma.getString(R.string.default_original_phoneNumber_mvno));
                sharedEditorOthers.putString("KEY_USER_PASSWORD", "");
                sharedEditorOthers.apply();

                return;

            } else if (result == 128) {
                // Code 128 shows a single non-cancelable OK dialog. It keeps the own number on
                // myApp and keeps LEGAL_AGREEMENT true.
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        MainActivity ma = MainActivity.instance();
                        if (ma == null) {
                            return;
                        }

                        if (ma != null) {
                            android.app.AlertDialog.Builder alert;
                            if (Build.VERSION.SDK_INT >= 22) {
                                alert = new android.app.AlertDialog.Builder(ma, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                            } else {
                                alert = new android.app.AlertDialog.Builder(ma);
                            }
                            alert.setTitle(ma.getString(R.string.app_name));
                            alert.setMessage(ma.getString(R.string.activation_is_pending_msg));
                            alert.setPositiveButton(
                                    ma.getString(R.string.dialog_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int j) {
                                            d.dismiss();

                                            MainActivity ma = MainActivity.instance();
                                            if (ma == null) {
                                                return;
                                            }

                                            MyApplication app = (MyApplication) ma.getApplicationContext();
                                            if (app == null) {
                                                return;
                                            }

                                            if (app != null) {
                                                ma.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        MainActivity ma = MainActivity.instance();
                                                        if (ma == null) {
                                                            ma.finish();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });

                            alert.setCancelable(false);
                            try {
                                android.app.AlertDialog dialog = alert.create();
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // The pending state uses the reduced reset, so the legal agreement is not shown
                // again on the next attempt.
                sharedEditorOthers.putBoolean("APP_ACTION_REGISTER", false);

                sharedEditorOthers.putString("CaptionUserNumber", "NONE");
                sharedEditorOthers.putBoolean("LEGAL_AGREEMENT", true);
                sharedEditorOthers.putString("KEY_USER_PASSWORD", "");
                sharedEditorOthers.apply();

                return;
            }

            if (result != ParameterID.MIPX_RESULT_SUCCESS) {
                // Any other failure code clears the own number and shows a yes/no dialog. Yes adds
                // the registration web-view fragment after 250 ms. No sets icaActivationViewFlag
                // to 0, moves the task to the back and finishes. The full reset is applied.
                myApp.originalMyPhoneNumber = "";

                Log.cwd(TAG, "DeAppControlResult() result: FAILURE ");

                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        MainActivity ma = MainActivity.instance();
                        if (ma != null) {
                            android.app.AlertDialog.Builder alert;
                            alert = new android.app.AlertDialog.Builder(ma, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

                            alert.setTitle(ma.getString(R.string.registation_failure1));
                            alert.setMessage(ma.getString(R.string.selvalor_registration_url));
                            alert.setPositiveButton(
                                    ma.getString(R.string.dialog_yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int j) {
                                            d.dismiss();

                                            Log.cwd(TAG, "LegalAgreement : line:18042");
                                            MainActivity ma = MainActivity.instance();
                                            if (ma == null) {
                                                return;
                                            }

                                            MyApplication app = (MyApplication) ma.getApplicationContext();
                                            if (app == null) {
                                                return;
                                            }

                                            if (app != null) {
                                                app.setIntentActivationActivity(new Intent().setClass(ma, ActivationActivity.class));
                                                app.getIntentActivationActivity().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final MainActivity maD = MainActivity.instance();
                                                        if (maD != null) {
                                                            maD.runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    NewOnboardingPage003RegisterWebviewFragment newOnboardingPage003RegisterWebviewFragment = new NewOnboardingPage003RegisterWebviewFragment();
                                                                    FragmentManager fragmentManager = maD.getSupportFragmentManager();

                                                                    FragmentTransaction fragmentTransaction;
                                                                    fragmentTransaction = fragmentManager.beginTransaction();
                                                                    fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
                                                                    fragmentTransaction.add(R.id.nav_host_fragment, newOnboardingPage003RegisterWebviewFragment, maD.getString(R.string.title_new_onboarding_page003_register));
                                                                    fragmentTransaction.addToBackStack(null);
                                                                    fragmentTransaction.commitAllowingStateLoss();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }, 250L);
                                            }
                                        }
                                    });

                            alert.setNeutralButton(
                                    ma.getString(R.string.dialog_no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int j) {
                                            d.dismiss();

                                            // myApp here is the enclosing method's final local,
                                            // captured by the listener, not a fresh lookup.
                                            myApp.icaActivationViewFlag = 0;

                                            MainActivity ma = MainActivity.instance();
                                            if (ma != null) {
                                                ma.moveTaskToBack(true);
                                                ma.finish();
                                            }
                                        }
                                    });

                            try {
                                android.app.AlertDialog dialog = alert.create();
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                sharedEditorOthers.putBoolean("APP_ACTION_REGISTER", false);

                sharedEditorOthers.putString("CaptionUserNumber", "NONE");
                sharedEditorOthers.putBoolean("LEGAL_AGREEMENT", false);
                sharedEditorOthers.putString("Original_PhoneNumber_MVNO", ma.getString(R.string.default_original_phoneNumber_mvno));
                sharedEditorOthers.putString("KEY_USER_PASSWORD", "");
                sharedEditorOthers.apply();
                return;
            }
            // From here on the result is success. Each of these four checks guards one field the
            // stored configuration depends on. A failing check shows the generic failure toast and
            // resets only APP_ACTION_REGISTER, the caption number and the password. cuNumber and
            // wctssHostAddr are expected non-null, because length() is called on them.
            if (cuNumber.length() == 0) {
                Log.d(TAG, "DB: onMipxRegisterResult ------ FAILURE myCapPhoneNumber.length() == 0");
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity ma = MainActivity.instance();
                        if (ma != null) {
                            Toast.makeText(ma, MainActivity.instance().getString(R.string.registation_failure), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                sharedEditorOthers.putBoolean("APP_ACTION_REGISTER", false);

                sharedEditorOthers.putString("CaptionUserNumber", "NONE");
                sharedEditorOthers.putString("KEY_USER_PASSWORD", "");
                sharedEditorOthers.apply();
                return;
            }

            // The number tested is the stripped and formatted form built at the top of the method,
            // not the raw wctssNumber.
            if (wctssRepNumber.length() == 0) {
                Log.d(TAG, "DB: onMipxRegisterResult ------ FAILURE wctssRepNumber.length() == 0");
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity ma = MainActivity.instance();
                        if (ma != null) {
                            Toast.makeText(ma, MainActivity.instance().getString(R.string.registation_failure), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                sharedEditorOthers.putBoolean("APP_ACTION_REGISTER", false);

                sharedEditorOthers.putString("CaptionUserNumber", "NONE");
                sharedEditorOthers.putString("KEY_USER_PASSWORD", "");
                sharedEditorOthers.apply();
                return;
            }

            if (wctssHostAddr.length() == 0) {
                Log.d(TAG, "DB: onMipxRegisterResult ------ FAILURE serverIP.length() == 0");
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity ma = MainActivity.instance();
                        if (ma != null) {
                            Toast.makeText(ma, MainActivity.instance().getString(R.string.registation_failure), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                sharedEditorOthers.putBoolean("APP_ACTION_REGISTER", false);

                sharedEditorOthers.putString("CaptionUserNumber", "NONE");
                sharedEditorOthers.putString("KEY_USER_PASSWORD", "");
                sharedEditorOthers.apply();
                return;
            }

            // A port of 0 or below fails. No upper bound is checked here, so the value is stored
            // as received.
            if (wctssHostPort <= 0) {
                Log.d(TAG, "DB: onMipxRegisterResult ------ FAILURE serverPort == " + wctssHostPort);
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity ma = MainActivity.instance();
                        if (ma != null) {
                            Toast.makeText(ma, MainActivity.instance().getString(R.string.registation_failure), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                sharedEditorOthers.putBoolean("APP_ACTION_REGISTER", false);

                sharedEditorOthers.putString("CaptionUserNumber", "NONE");
                sharedEditorOthers.putString("KEY_USER_PASSWORD", "");
                sharedEditorOthers.apply();
                return;
            }

            // All checks have passed. The UI routing is posted first, and the preferences and
            // follow-up requests below run on the caller's thread without waiting for it.
            Log.tcp(TAG, "20201017 - DeAppControlResult ----------- SUCCESS ");

            ma.runOnUiThread(new Runnable() {
                public void run() {
                    MainActivity activity = MainActivity.instance();
                    if (activity == null) {
                        return;
                    }

                    Log.tcp(TAG, "20201017 - 101010101 - 100 ");

                    // The fragment in R.id.content is looked up only for the log line; nothing
                    // else depends on it.
                    Fragment homeFragment = ma.getSupportFragmentManager().findFragmentById(R.id.content);
                    if (null != homeFragment) {
                        String tag = homeFragment.getTag();
                        Log.tcp(TAG, "20201017 - mFragment.getTag() : " + tag);
                    }

                    int flag = 0;   // missing permissions : AUDIO, PHONE, CONTACTS, LOCATION
                    // Each term adds 1 when its permission is not granted, so flag runs from 0 to
                    // 4. For example, with only audio and location missing, flag is 2.
                    flag += (ContextCompat.checkSelfPermission(ma, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) ? 1 : 0;
                    flag += (ContextCompat.checkSelfPermission(ma, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) ? 1 : 0;
                    flag += (ContextCompat.checkSelfPermission(ma, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) ? 1 : 0;
                    flag += (ContextCompat.checkSelfPermission(ma, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ? 1 : 0;
                    // With all four permissions granted, a success toast is shown. If onboarding
                    // was already done, pages 003 and 002 are removed and the keypad tab is
                    // selected. Otherwise onboarding is marked done now and pages 002 to 019 are
                    // removed.
                    if (flag == 0) {
                        Toast.makeText(activity, activity.getString(R.string.registation_success), Toast.LENGTH_LONG).show();
                        if (sharedPref.getBoolean("ON_BOARDING_DONE", false)) {
                            ma.runOnUiThread(new Runnable() {
                                public void run() {
                                    // FLAG_LAYOUT_NO_LIMITS is cleared so the window stops drawing
                                    // under the system bars before the regular tabs are shown.
                                    ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                                    FragmentManager fragmentManager = ma.getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                    try {
                                        if (myApp.newOnboardingPage003Fragment != null) {
                                            fragmentTransaction.remove(myApp.newOnboardingPage003Fragment).commitNowAllowingStateLoss();
                                        }
                                        if (myApp.newOnboardingPage002Fragment != null) {
                                            fragmentTransaction.remove(myApp.newOnboardingPage002Fragment).commitNowAllowingStateLoss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Selecting the keypad tab goes through the bottom navigation
                                    // view. A missing view is caught and only printed.
                                    try {
                                        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                                        navView.setSelectedItemId(R.id.navigation_keypad);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // No permission left to ask for: the first run is done, as page 019 marks it
                            // (the keypad then shows the tabs, and page 019's notice while it is not read).
                            sharedEditorOthers.putBoolean("ON_BOARDING_DONE", true);
                            // This is applied before the fragment removal is posted, so the
                            // recreated activity already reads ON_BOARDING_DONE as true.
                            sharedEditorOthers.apply();

                            // The removal runs only when the nav host already holds a fragment. It
                            // ends by selecting the keypad tab and recreating the activity, so
                            // every view is rebuilt with onboarding marked done.
                            if (ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null) {
                                ma.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (ma == null) {
                                            return;
                                        }

                                        ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                                        FragmentManager fragmentManager = ma.getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                        try {
                                            if (myApp.newOnboardingPage019Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage019Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage018Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage018Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage017Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage017Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage016Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage016Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage015Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage015Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage014Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage014Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage013Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage013Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage012Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage012Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage011Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage011Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage010Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage010Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage009Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage009Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage008Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage008Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage007Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage007Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage006Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage006Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage005Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage005Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage004Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage004Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage003Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage003Fragment).commitNowAllowingStateLoss();
                                            }
                                            if (myApp.newOnboardingPage002Fragment != null) {
                                                fragmentTransaction.remove(myApp.newOnboardingPage002Fragment).commitNowAllowingStateLoss();
                                            }
                                        } catch (Exception e) {
                                            try {
                                                if (myApp.newOnboardingPage003Fragment != null) {
                                                    fragmentTransaction.remove(myApp.newOnboardingPage003Fragment).commitNowAllowingStateLoss();
                                                }
                                                if (myApp.newOnboardingPage002Fragment != null) {
                                                    fragmentTransaction.remove(myApp.newOnboardingPage002Fragment).commitNowAllowingStateLoss();
                                                }
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }

                                            e.printStackTrace();
                                        }

                                        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                                        navView.setSelectedItemId(R.id.navigation_keypad);

                                        // recreate() rebuilds the activity, so fragments left in
                                        // the host are recreated from its saved state rather than
                                        // kept as live objects.
                                        ma.recreate();
                                    }
                                });
                            }

                            try {
                                // When the Linphone service is up, its Bluetooth manager is
                                // destroyed, initialised again and then stopped, in that order.
                                // Any exception is printed and ignored, and registration goes on.
                                if (LinphoneService.isReady()) {
                                    LinphoneService.instance().mBluetoothManager.destroy();
                                    LinphoneService.instance().mBluetoothManager.initBluetooth();

                                    Log.cwd(TAG, "20230418 l:2893 stopBluetooth()");
                                    LinphoneService.instance().mBluetoothManager.stopBluetooth();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Some permission is still missing. If onboarding was done, only the
                        // keypad tab is selected. Otherwise ON_BOARDING_DONE stays false, the
                        // update introduction is marked done and hidden, and onboarding page 004
                        // slides in after 200 ms.
                        if (sharedPref.getBoolean("ON_BOARDING_DONE", false)) {
                            ma.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                                        navView.setSelectedItemId(R.id.navigation_keypad);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            sharedEditorOthers.putBoolean("ON_BOARDING_DONE", false);
                            sharedEditorOthers.putBoolean("UPDATE_INTRODUCTION_DONE", true);
                            sharedEditorOthers.putBoolean("UPDATE_INTRODUCTION_DISPLAY", false);
                            sharedEditorOthers.apply();

                            activity.mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    NewOnboardingPage004Fragment newOnboardingPage004Fragment = new NewOnboardingPage004Fragment();

                                    FragmentManager fragmentManager = ma.getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction;

                                    fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                                    fragmentTransaction.add(R.id.nav_host_fragment, newOnboardingPage004Fragment, ma.getString(R.string.title_new_onboarding_page004));
                                    // The back-stack entry is named after page 004's title, so it
                                    // can be popped by that name later.
                                    fragmentTransaction.addToBackStack(ma.getString(R.string.title_new_onboarding_page004));
                                    fragmentTransaction.commitAllowingStateLoss();
                                }
                            }, 200L);
                        }
                    }
                }
            });

            // The stored version uses the same "v<name>(b<code>)" pattern as the request. A failed
            // lookup leaves "0" for that part.
            try {
                PNR1 = ma.getPackageManager().getPackageInfo(ma.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }

            try {
                PNR2 = String.valueOf(ma.getPackageManager().getPackageInfo(ma.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            sharedEditorOthers.putString("Preference_version", "v" + PNR1 + "(" + "b" + PNR2 + ")");

            // The success state is saved: registered, the caption and center numbers, and the
            // password that was sent. The request path reads or resets these same keys the next
            // time it runs.
            sharedEditorOthers.putBoolean("APP_ACTION_REGISTER", true);

            sharedEditorOthers.putString("CaptionUserNumber", cuNumber);
            sharedEditorOthers.putString("CaptionCenterNumber", wctssRepNumber);
            sharedEditorOthers.putString("KEY_USER_PASSWORD", myApp.userPassword);

            // Both center-number fields on myApp receive the formatted number. They are set again
            // further down with the same value.
            myApp.innoCapCenterPhoneNunmber = wctssRepNumber;
            myApp.InnoCapCenterPhoneNunmber = wctssRepNumber;

            // Language, caption language, speaker mode and font size are reset to their defaults
            // on every successful registration, replacing earlier user choices.
            sharedEditorOthers.putString("use_language", ma.getString(R.string.english));
            sharedEditorOthers.putString("prefs_caption_language", ma.getString(R.string.english));
            sharedEditorOthers.putBoolean("prefs_speaker_mode", true);
            sharedEditorOthers.putString("prefs_font_size", ma.getString(R.string.default_font_size));

            // This clears the outbound-only mode that the request path switched on when it sent.
            sharedEditorOthers.putBoolean("ONLY_OUTBOUND_CALL_MODE", false);

            sharedEditorOthers.putString("WCTSS_distribution_IP", wctssHostAddr);
            // The host address feeds three places: the distribution-IP preference, the TCP proxy
            // IP and the UDP distribution address on myApp. The port is handled the same way
            // further down.
            myApp.TCP_PROXY_SERVER_IP = wctssHostAddr;
            myApp.UdpIPAddress_WCTSS_distribution = wctssHostAddr;
            Log.cwd(TAG, "20210805 - myApp.TCP_PROXY_SERVER_IP : " + myApp.TCP_PROXY_SERVER_IP);
            Log.cwd(TAG, "20210805 - myApp.UdpIPAddress_WCTSS_distribution : " + myApp.UdpIPAddress_WCTSS_distribution);

            // WCTSS_distribution_PORT is stored as an int, while KEY_PSWS_HOST_PORT below is
            // stored as a string. Each has to be read back with the matching getter.
            sharedEditorOthers.putInt("WCTSS_distribution_PORT", wctssHostPort);

            // Both URLs are stored as received, including null.
            sharedEditorOthers.putString("USER_MANUAL", HowToUseURL);
            sharedEditorOthers.putString("USER_FAQS", FaqsURL);

            sharedEditorOthers.putString("KEY_PSWS_HOST_ADDR", pswsHostAddr);
            sharedEditorOthers.putString("KEY_PSWS_HOST_PORT", String.valueOf(pswsHostPort));
            sharedEditorOthers.putString("KEY_PSWS_HOST_PASSWORD", pswsHostPassword);

            // These are optional fields. A null or empty support number or email leaves the
            // previously stored value in place.
            if (supportSms != null) {
                if (supportSms.length() >= 1) {
                    sharedEditorOthers.putString("KEY_SUPPORT_SMS", supportSms);
                }
            }

            // The reply's own number is adopted only when it has exactly 10 characters. It then
            // becomes both the plain and the MVNO number, in memory and in preferences. Any other
            // length keeps the numbers from the request path.
            if (originalPhoneNumber != null) {
                if (originalPhoneNumber.length() == 10) {
                    myApp.originalMyPhoneNumber = originalPhoneNumber;
                    myApp.originalMyPhoneNumber_MVNO = originalPhoneNumber;
                    sharedEditorOthers.putString("Original_PhoneNumber", myApp.originalMyPhoneNumber);
                    sharedEditorOthers.putString("Original_PhoneNumber_MVNO", myApp.originalMyPhoneNumber_MVNO);
                }
            }

            if (supportEmail != null) {
                if (supportEmail.length() >= 1) {
                    sharedEditorOthers.putString("KEY_SUPPORT_EMAIL", supportEmail);
                }
            }

            // serviceType 0 and 1 turn the do-not-disturb preference off and on. Any other value
            // leaves both myApp.doNotDisturbFlag and the preference untouched.
            if (serviceType == 0) {
                myApp.doNotDisturbFlag = serviceType;
                sharedEditorOthers.putBoolean("prefs_do_not_disturb", false);
            } else if (serviceType == 1) {
                myApp.doNotDisturbFlag = serviceType;
                sharedEditorOthers.putBoolean("prefs_do_not_disturb", true);
            }

            // The reply's uuid and device index are taken over only when the activity's
            // devIdxUseFlag is set. myApp.uuid is overwritten even with null, which makes the next
            // request call getDeviceId_2() again. The preferences are written only for a non-empty
            // uuid and an index of at least 1.
            if (ma.devIdxUseFlag) {
                myApp.uuid = uuid;
                if (uuid != null) {
                    if (uuid.length() >= 1) {
                        sharedEditorOthers.putString("KEY_UUID", uuid);
                    }
                }

                myApp.devIdx = devIdx;
                if (devIdx >= 1) {
                    sharedEditorOthers.putLong("KEY_DEV_IDX", devIdx);
                }
            }

            // Everything put on the shared editor since the last apply() is committed here,
            // including the numbers and the server details.
            sharedEditorOthers.apply();

            // detect whether the registration server is the test bed
            new Thread() {
                // The server-type check runs on its own thread because IpAddress.getByName may do
                // blocking DNS lookups. All four names must resolve, or the thread ends without
                // setting a server type. server_name is "TB" only when the registration name
                // resolves to the second fixed host's address; it is "" in every other case.
                public void run() {
                    final MainActivity ma = MainActivity.instance();
                    if (ma == null) {
                        return;
                    }

                    final MyApplication myApp = (MyApplication) ma.getApplicationContext();
                    if (myApp == null) {
                        return;
                    }

                    String server_name = "";

                    // Without a data network, no lookup is made and the server type is set to "".
                    if (ma.checkDataNetworkAvailable()) {
                        IpAddress serverAddr;
                        IpAddress inetAddress;
                        IpAddress reg;
                        IpAddress tb;
                        try {
                            serverAddr = IpAddress.getByName(myApp.TCP_REGISTRATION_SERVER_DNS);
                            inetAddress = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                            reg = IpAddress.getByName("reg.vendor.example");
                            tb = IpAddress.getByName("regtb.vendor.example");
                        } catch (UnknownHostException e2) {
                            e2.printStackTrace();
                            return;
                        }

                        Log.linphone(TAG, "20170921 - TCP_REGISTRATION_SERVER_DNS: " + myApp.TCP_REGISTRATION_SERVER_DNS);
                        Log.linphone(TAG, "20170921 - serverAddr: " + serverAddr.toString());
                        Log.linphone(TAG, "20170921 - TCP_PROXY_SERVER_IP: " + myApp.TCP_PROXY_SERVER_IP);
                        Log.linphone(TAG, "20170921 - TCP_PROXY_SERVER_IP: " + inetAddress.toString());
                        Log.linphone(TAG, "20170921 - reg.vendor.example: " + reg.toString());
                        Log.linphone(TAG, "20170921 - tb.vendor.example: " + tb.toString());

                        // Addresses are compared through their toString() forms, ignoring case, so
                        // two different names resolving to the same address count as a match.
                        if (serverAddr.toString().equalsIgnoreCase(reg.toString())) {
                            server_name = "";
                        } else if (serverAddr.toString().equalsIgnoreCase(tb.toString())) {
                            server_name = "TB";
                        }
                    }

                    // setServerType runs on this worker thread. The status display is posted to
                    // the UI thread.
                    myApp.setServerType(server_name);
                    ma.runOnUiThread(() -> LinphoneManager.showServerStatus(ma));

                    if (myApp.getTcpAppControl().sharedPref.getBoolean("ON_BOARDING_DONE", false)) {
                        Log.cwd(TAG, "20210517 - ON_BOARDING_DONE:true 003");
                    }
                    if (myApp.getTcpAppControl().sharedPref.getBoolean("UPDATE_INTRODUCTION_DONE", false)) {
                        Log.cwd(TAG, "20210517 - UPDATE_INTRODUCTION_DONE: true 003");
                    }
                }
            }.start();

            Log.linphone(TAG, "LinphoneService.isReady() : " + LinphoneService.isReady());
            // If the Linphone service is not running, it is started, and if a core already exists,
            // start_initLiblinphone() is tried once after 1 s. If the service is running, the same
            // check runs after 100 ms. In both cases nothing is retried when the state is not
            // GlobalOn at that moment.
            if (!LinphoneService.isReady()) {
                Log.d(TAG, "LinphoneService.isReady() : false");
                ma.startService(new Intent(Intent.ACTION_MAIN).setClass(ma, LinphoneService.class));

                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                    Log.d(TAG, "start_initLiblinphone globalState-ON : " + LinphoneManager.getLc().getGlobalState());
                    ma.mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (LinphoneManager.getLc().getGlobalState() == LinphoneCore.GlobalState.GlobalOn) {
                                Log.linphone(TAG, "start_initLiblinphone globalState-ON : Reg-OK");
                                LinphoneManager.getInstance().start_initLiblinphone();
                            }
                        }
                    }, 1000L);
                }
            } else {
                Log.d(TAG, "LinphoneService.isReady() : true");
                ma.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                            if (LinphoneManager.getLc().getGlobalState() == LinphoneCore.GlobalState.GlobalOn) {
                                Log.linphone(TAG, "start_initLiblinphone globalState-ON : Reg-OK");
                                LinphoneManager.getInstance().start_initLiblinphone();
                            }
                        }
                    }
                }, 100L);
            }

            // This depends on the tcpAppControl fetched at the top of the method being non-null.
            // Its myApp is the same application object as the local myApp.
            tcpAppControl.myApp.TCP_PROXY_SERVER_PORT = wctssHostPort;
            myApp.UdpPORT_WCTSS_distribution = wctssHostPort;
            myApp.innoCapCenterPhoneNunmber = wctssRepNumber;
            myApp.InnoCapCenterPhoneNunmber = wctssRepNumber;

            // Both hotkey preferences take the own number as it stands now: the 10-character reply
            // number if it was adopted above, otherwise the number from the request path.
            sharedEditorOthers.putString("Select_voice_path_hotkey_default", myApp.originalMyPhoneNumber);
            sharedEditorOthers.putString("Select_voice_path_hotkey_01", myApp.originalMyPhoneNumber);
            sharedEditorOthers.apply();

            // Both locale branches apply the same mapping. A caption_language containing the
            // English string selects English, one containing the Spanish string selects Spanish,
            // and anything else, including the "NONE" default, selects English and writes English
            // back. English is tested first, so a value containing both strings selects English.
            if (Locale.getDefault().toString().endsWith("_US")) {
                if (tcpAppControl.sharedPref.getString("caption_language", "NONE").contains(ma.getString(R.string.english))) {
                    myApp.language = ParameterID.MIPX_LANG_ENG;
                } else if (tcpAppControl.sharedPref.getString("caption_language", "NONE").contains(ma.getString(R.string.spanish))) {
                    myApp.language = ParameterID.MIPX_LANG_SPN;
                } else {
                    myApp.language = ParameterID.MIPX_LANG_ENG;
                    SharedPreferences.Editor sharedEditor = tcpAppControl.sharedPref.edit();
                    sharedEditor.putString("caption_language", ma.getString(R.string.english));
                    sharedEditor.apply();
                }
            } else {
                if (tcpAppControl.sharedPref.getString("caption_language", "NONE").contains(ma.getString(R.string.english))) {
                    myApp.language = ParameterID.MIPX_LANG_ENG;
                } else if (tcpAppControl.sharedPref.getString("caption_language", "NONE").contains(ma.getString(R.string.spanish))) {
                    myApp.language = ParameterID.MIPX_LANG_SPN;
                } else {
                    myApp.language = ParameterID.MIPX_LANG_ENG;
                    SharedPreferences.Editor sharedEditor = tcpAppControl.sharedPref.edit();
                    sharedEditor.putString("caption_language", ma.getString(R.string.english));
                    sharedEditor.apply();
                }
            }

            // captionUserNumber is set after the contacts are refreshed further up, so the
            // voice-mail contact code reads the number from preferences rather than from this
            // field.
            myApp.captionUserNumber = cuNumber;

            Log.d(TAG, "DB: DeAppControlResult ----------- SUCCESS1 ");
            Log.d(TAG, "DB: DeAppControlResult ----------- SUCCESS1 prefs_automatic_captions: " + myApp.getTcpAppControl().sharedPref.getBoolean("prefs_automatic_captions", false));

            // Each follow-up client is created on first use, stored on myApp and reused. An
            // IOException from the voice-mail requests is only logged, and the remaining steps
            // still run.
            TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
            if (tcpGetVmInfo == null) {
                tcpGetVmInfo = new TcpGetVmInfo(ma);
                myApp.setTcpGetVmInfo(tcpGetVmInfo);
            }
            try {
                Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 015");
                tcpGetVmInfo.ready_TCP_GET_VM_INFO();
            } catch (IOException e) {
                Log.d(TAG, "ready_TCP_GET_VM_INFO() -> IOExceptin : " + e);
            }

            TcpVmStatusGet tcpVmStatusGet = myApp.getTcpVmStatusGet();
            if (tcpVmStatusGet == null) {
                tcpVmStatusGet = new TcpVmStatusGet(ma);
                myApp.setTcpVmStatusGet(tcpVmStatusGet);
            }
            try {
                Log.cwd(TAG, "20210528 - ready_TCP_VM_STATUS_GET() : 015");
                tcpVmStatusGet.ready_TCP_VM_STATUS_GET();
            } catch (IOException e) {
                Log.d(TAG, "ready_TCP_VM_STATUS_GET() -> IOExceptin : " + e);
            }

            // prefs_automatic_captions is set to true on every successful registration.
            sharedEditorOthers.putBoolean("prefs_automatic_captions", true);
            sharedEditorOthers.apply();

            if (sharedPref.getBoolean("prefs_automatic_captions", false)) {
                Log.d(TAG, "DB: DeAppControlResult ----------- SUCCESS1 prefs_automatic_captions: " + sharedPref.getBoolean("prefs_automatic_captions", false));
            } else {
                Log.d(TAG, "DB: prefs_automatic_captions ----------- " + sharedPref.getBoolean("prefs_automatic_captions", false));
                ma.runOnUiThread(new Runnable() {
                    public void run() {
                        MainActivity activity = MainActivity.instance();
                        if (activity == null) {
                            return;
                        }

                        activity.mHandler.postDelayed(new Runnable() {
                            public void run() {
                                MainActivity maD = MainActivity.instance();
                                if (maD == null) {
                                    return;
                                }

                                if ((MyApplication) maD.getApplicationContext() == null) {
                                    return;
                                }

                                // Yes stores true and No stores false in prefs_automatic_captions.
                                // The dialog is shown 500 ms after being posted, and a show
                                // failure is printed.
                                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(maD, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                                alert.setTitle(maD.getString(R.string.dialog_title_automatic_captions_option));
                                alert.setMessage(maD.getString(R.string.dialog_body_automatic_captions_option));
                                alert.setPositiveButton(
                                        maD.getString(R.string.dialog_yes),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface d, int j) {
                                                MainActivity ma = MainActivity.instance();
                                                if (ma == null) {
                                                    return;
                                                }

                                                MyApplication app = (MyApplication) ma.getApplicationContext();
                                                if (app == null) {
                                                    return;
                                                }

                                                SharedPreferences.Editor sharedEditor = app.getTcpAppControl().sharedPref.edit();
                                                sharedEditor.putBoolean("prefs_automatic_captions", true);
                                                sharedEditor.apply();
                                            }
                                        });
                                alert.setNeutralButton(
                                        maD.getString(R.string.dialog_no),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface d, int j) {
                                                d.dismiss();

                                                MainActivity ma = MainActivity.instance();
                                                if (ma == null) {
                                                    return;
                                                }

                                                MyApplication app = (MyApplication) ma.getApplicationContext();
                                                if (app == null) {
                                                    return;
                                                }

                                                SharedPreferences.Editor sharedEditor = app.getTcpAppControl().sharedPref.edit();
                                                sharedEditor.putBoolean("prefs_automatic_captions", false);
                                                sharedEditor.apply();
                                            }
                                        });

                                try {
                                    alert.create().show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500L);
                    }
                });
            }

            Log.d(TAG, "20210702 DB: DeAppControlResult ----------- SUCCESS2 ");
            Log.cwd(TAG, "20210702 - myApp.querySpamCallFilter : " + myApp.querySpamCallFilter);
            Log.cwd(TAG, "20210702 - myApp.queryRemoteVoicemailAccess : " + myApp.queryRemoteVoicemailAccess);
            Log.cwd(TAG, "20210702 - myApp.queryCellularCallingMode : " + myApp.queryCellularCallingMode);
            Log.cwd(TAG, "20210702 - myApp.queryDND : " + myApp.queryDND);
            // The four query flags cleared by the request path are restored together, in memory
            // and in preferences. This happens only on this success path.
            myApp.querySpamCallFilter = true;
            sharedEditorOthers.putBoolean("KEY_QUERY_SCF", true);
            myApp.queryRemoteVoicemailAccess = true;
            sharedEditorOthers.putBoolean("KEY_QUERY_RVA", true);
            myApp.queryCellularCallingMode = true;
            sharedEditorOthers.putBoolean("KEY_QUERY_CCM", true);
            myApp.queryDND = true;
            sharedEditorOthers.putBoolean("KEY_QUERY_DND", true);
            sharedEditorOthers.apply();

            ma.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // featureType and featureValue are left on myApp as well as being passed
                        // in, so the application keeps the last feature request. The value string
                        // is passed exactly as written.
                        myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_QUERYS;
                        myApp.featureValue = "QUERY;1;2;3;4;6;7;8;10;13";

                        TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
                        if (tcpFeatureCtrl == null) {
                            tcpFeatureCtrl = new TcpFeatureCtrl(ma);
                            myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
                        }

                        try {
                            // Any exception from the feature request is printed here, so the
                            // subscription and push requests posted after it still run.
                            tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(myApp.featureType, myApp.featureValue);
                        } catch (java.lang.Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ma.runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG, "MIPX_MSG_SUBS_INFO_");

                    // The subscription-info client follows the same pattern: it is created if
                    // missing, stored on myApp, and its request is started on the UI thread.
                    TcpSubsInfoGet tcpSubsInfoGet = myApp.getTcpSubsInfoGet();
                    if (tcpSubsInfoGet == null) {
                        tcpSubsInfoGet = new TcpSubsInfoGet(ma);
                        myApp.setTcpSubsInfoGet(tcpSubsInfoGet);
                    }
                    try {
                        tcpSubsInfoGet.ready_TCP_SUBS_INFO_GET();
                    } catch (java.lang.Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ma.runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(TAG, "MIPX_REG SUCCESS --> PUSH_SERVICE_INFO TX");
                    // The push-service info is sent only after a successful registration. An
                    // IOException is printed and not retried.
                    TcpPushInfo tcpPushInfo = myApp.getTcpPushInfo();
                    if (tcpPushInfo == null) {
                        tcpPushInfo = new TcpPushInfo(ma);
                        myApp.setTcpPushInfo(tcpPushInfo);
                    }
                    try {
                        tcpPushInfo.ready_TCP_PUSH_INFO();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The three built-in contacts are refreshed on the caller's thread. Each method
            // returns early without a current activity and handles its own provider errors.
            myApp.getTcpAppControl().addContactCenter();
            myApp.getTcpAppControl().addContactSelvaLorSupportText();
            myApp.getTcpAppControl().addContactSelvaLorTextCall();

            Log.d(TAG, "20210714 20181127 - DeAppControlReslut() -> ready_TCP_GET_VM_INFO()");
            // Voice-mail info is requested a second time, through the same instance stored on
            // myApp.
            TcpGetVmInfo tcpGetVmInfo1 = myApp.getTcpGetVmInfo();
            if (tcpGetVmInfo1 == null) {
                tcpGetVmInfo1 = new TcpGetVmInfo(ma);
                myApp.setTcpGetVmInfo(tcpGetVmInfo1);
            }
            try {
                Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 014");
                tcpGetVmInfo1.ready_TCP_GET_VM_INFO();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "DB: DeAppControlResult ----------- SUCCESS3 ");
            if (myApp.getTcpAppControl().sharedPref.getBoolean("ON_BOARDING_DONE", false)) {
                if (ma != null) {
                    // From API 23, once onboarding is done, the status bar follows the night mode:
                    // black for MODE_NIGHT_YES, white for MODE_NIGHT_NO, and for any other mode
                    // white with the light-status-bar flag removed again.
                    if (Build.VERSION.SDK_INT >= 23) {
                        Log.d(TAG, "DB: DeAppControlResult - 20210331 ");
                        ma.runOnUiThread(new Runnable() {
                            public void run() {
                                final View decorView = ma.getWindow().getDecorView();
                                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                                    ma.getWindow().setStatusBarColor(ContextCompat.getColor(ma, R.color.black));
                                    Log.d(TAG, "DB: DeAppControlResult ----------- 20210331 MODE_NIGHT_YES");
                                } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                                    ma.getWindow().setStatusBarColor(ContextCompat.getColor(ma, R.color.white));
                                    Log.d(TAG, "DB: DeAppControlResult ----------- 20210331 MODE_NIGHT_NO");
                                } else {
                                    ma.getWindow().setStatusBarColor(ContextCompat.getColor(ma, R.color.white));
                                    final View decorView2 = ma.getWindow().getDecorView();
                                    decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                                    Log.d(TAG, "DB: DeAppControlResult ----------- 20210331 ");
                                }
                            }
                        });
                    }
                }
            }

            // The view is looked up on the caller's thread. navView must exist, because
            // getSelectedItemId() is called on it without a check.
            BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
            if (navView.getSelectedItemId() == R.id.navigation_keypad) {
                ma.runOnUiThread(new Runnable() {
                    public void run() {
                        MainActivity ma = MainActivity.instance();
                        if (ma == null) {
                            return;
                        }

                        // Only a KeypadFragment found in R.id.content refreshes its server-type
                        // display. Any other fragment, or none, is left as it is.
                        Fragment homeFragment = ma.getSupportFragmentManager().findFragmentById(R.id.content);
                        if (homeFragment == null) {
                            return;
                        }

                        if (homeFragment instanceof KeypadFragment) {
                            ((KeypadFragment) homeFragment).serverTypePositionDisplay();
                        }
                    }
                });
            }

            // When the app was started for a call, a calling dialog is prepared. incomingNumber is
            // stripped of separators in place first, so every branch below and the CANCEL handler
            // see the stripped form.
            if (myApp.appStartFlag) {
                myApp.incomingNumber = PhoneNumberUtils.stripSeparators(myApp.incomingNumber);

                // Outbound calls show the voice-mail label for the caption user number, the center
                // label for the center number, and otherwise a contact name with the number.
                if (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB) {
                    String strPhoneNumber = PhoneNumberUtils.stripSeparators(myApp.incomingNumber);

                    if (strPhoneNumber.equalsIgnoreCase(myApp.captionUserNumber)) {
                        String strCallerInfo = ma.getString(R.string.callname_voicemail);
                        SpannableStringBuilder numberBoldText = new SpannableStringBuilder(strCallerInfo);
                        // The size span starts at index 1, so the first character keeps its normal
                        // size. strCallerInfo needs at least one character, because setSpan throws
                        // IndexOutOfBoundsException when the end is before the start.
                        numberBoldText.setSpan(new AbsoluteSizeSpan(48), 1, strCallerInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ma.displayProgressDlgCalling(ma.getString(R.string.outgoing_call), numberBoldText.toString());
                    } else if (strPhoneNumber.equalsIgnoreCase(myApp.getTcpAppControl().sharedPref.getString("CaptionCenterNumber", myApp.InnoCapCenterPhoneNunmber))) {
                        String strCallerInfo = ma.getString(R.string.callname_selvalor);
                        SpannableStringBuilder numberBoldText = new SpannableStringBuilder(strCallerInfo);
                        numberBoldText.setSpan(new AbsoluteSizeSpan(48), 1, strCallerInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ma.displayProgressDlgCalling(ma.getString(R.string.outgoing_call), numberBoldText.toString());
                    } else {
                        String strCallerInfo;

                        // With a non-null number, the label is the display name from the activity,
                        // a newline and the number. retrieveContactName is used only when
                        // incomingNumber is null.
                        if (myApp.incomingNumber != null) {
                            strCallerInfo = ma.getContactDisplayNameByNumber(strPhoneNumber);
                            strCallerInfo += "\n" + myApp.incomingNumber;
                        } else {
                            strCallerInfo = ma.retrieveContactName(strPhoneNumber);
                        }

                        SpannableStringBuilder numberBoldText = new SpannableStringBuilder(strCallerInfo);
                        numberBoldText.setSpan(new AbsoluteSizeSpan(48), 1, strCallerInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ma.displayProgressDlgCalling(ma.getString(R.string.outgoing_call), numberBoldText.toString());
                    }

                    // Both window-feature calls act on the dialog created by
                    // displayProgressDlgCalling, adding the outgoing-call icon to its left side.
                    ma.progressDialogCalling.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                    ma.progressDialogCalling.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_outgoing_call);

                } else if (myApp.callType == ParameterID.MIPX_CALL_TYPE_IB) {
                    // For inbound calls, the label comes from getContactDisplayNameNumberByName,
                    // which returns "name\nnumber" or "-\n?" when no contact matches.
                    String strPhoneNumber = PhoneNumberUtils.stripSeparators(myApp.incomingNumber);

                    String strCallerInfo = myApp.getTcpAppControl().getContactDisplayNameNumberByName(strPhoneNumber);
                    SpannableStringBuilder numberBoldText = new SpannableStringBuilder(strCallerInfo);
                    numberBoldText.setSpan(new AbsoluteSizeSpan(48), 1, strCallerInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Log.d("SPS", "L:4394  tempStr:" + strCallerInfo + " ::::");

                    ma.displayAlertDialog(ma.getString(R.string.incoming_call), numberBoldText.toString(), R.drawable.ic_phone_incoming_black_24dp);
                } else {
                    String strCallerInfo = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.incomingNumber));
                    SpannableStringBuilder numberBoldText = new SpannableStringBuilder(strCallerInfo);
                    numberBoldText.setSpan(new AbsoluteSizeSpan(48), 1, strCallerInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ma.displayAlertDialog(ma.getString(R.string.mismatch_call_type), numberBoldText.toString(), android.R.drawable.sym_call_missed);
                }

                // The positive button, labelled CANCEL, ends the call flow: it clears
                // inCallViewDisplayFlag, terminates every call for outbound calls, dismisses the
                // dialog, and for inbound calls closes the app. For other call types it normalises
                // the number and resets the call fields.
                ma.loadingAlertDialogBuilder.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int j) {
                                MainActivity ma = MainActivity.instance();
                                if (ma == null) {
                                    return;
                                }

                                MyApplication app = (MyApplication) ma.getApplicationContext();
                                if (app == null) {
                                    return;
                                }

                                app.inCallViewDisplayFlag = 0;

                                if (app.callType == ParameterID.MIPX_CALL_TYPE_OB) {
                                    // Calls are terminated before the dialog is dismissed, and
                                    // only for outbound calls.
                                    LinphoneManager.getLc().terminateAllCalls();
                                }

                                d.dismiss();

                                if (app.callType == ParameterID.MIPX_CALL_TYPE_IB) {
                                    ma.moveTaskToBack(true);
                                    ma.finish();
                                } else {
                                    // An 11-character number starting with "1" loses that digit,
                                    // and a 12-character number starting with "+1" loses two
                                    // characters. Every other length is kept. For example,
                                    // "+12345678901" becomes "2345678901".
                                    String strPhoneNumber = PhoneNumberUtils.stripSeparators(app.incomingNumber);
                                    if (strPhoneNumber.length() == 10) {
                                        Log.d(TAG, "DB: strPhone.length:" + strPhoneNumber.length() + " strPhoneNumber:" + strPhoneNumber);
                                    } else {
                                        if (strPhoneNumber.length() == 11) {
                                            Log.d(TAG, "DB: strPhone.length:" + strPhoneNumber.length() + " strPhoneNumber:" + strPhoneNumber);
                                            if (strPhoneNumber.startsWith("1")) {
                                                strPhoneNumber = strPhoneNumber.substring(1);
                                            }
                                            Log.d(TAG, "DB: strPhone.length:" + strPhoneNumber.length() + " strPhoneNumber:" + strPhoneNumber);
                                        } else {
                                            if (strPhoneNumber.length() == 12) {
                                                Log.d(TAG, "DB: strPhone.length:" + strPhoneNumber.length() + " strPhoneNumber:" + strPhoneNumber);
                                                if (strPhoneNumber.startsWith("+1")) {
                                                    strPhoneNumber = strPhoneNumber.substring(2);
                                                }
                                                Log.d(TAG, "DB: strPhone.length:" + strPhoneNumber.length() + " strPhoneNumber:" + strPhoneNumber);

                                            } else {
                                                if (strPhoneNumber.length() >= 13) {
                                                    Log.d(TAG, "DB: strPhone.length:" + strPhoneNumber.length() + " strPhoneNumber:" + strPhoneNumber);
                                                } else {
                                                    if (strPhoneNumber.length() < 10) {
                                                        Log.d(TAG, "DB: strPhone.length:" + strPhoneNumber.length() + " strPhoneNumber:" + strPhoneNumber);
                                                    } else {
                                                        Log.d(TAG, "DB: strPhone.length:" + strPhoneNumber.length() + " strPhoneNumber:" + strPhoneNumber);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    app.name = ma.retrieveContactName(strPhoneNumber);

                                    // A null name resets every call field on myApp to its idle
                                    // value and closes the activity through
                                    // MainActivity.instance(). A name of "NONE" does the same
                                    // through ma. Any other name resets the same fields without
                                    // closing.
                                    if (app.name == null || strPhoneNumber == null) {
                                        app.appStartFlag = false;
                                        app.callType = 0;
                                        app.appendCaptionData = "";
                                        app.caption = "";
                                        app.dateTimeEnd = 0;
                                        app.dateTimeStart = 0;
                                        app.name = "NONE";
                                        app.incomingNumber = "NONE";
                                        app.incomingNumber_orig = "NONE";
                                        app.docUserNumber = "NONE";
                                        app.callEndButton = true;
                                        app.originalPhoneNumberTxFlag = 0;
                                        app.callState = 0;
                                        app.flag1 = 0;
                                        app.flag2 = 0;
                                        app.flag3 = "";

                                        try {
                                            MainActivity.instance().moveTaskToBack(true);
                                            MainActivity.instance().finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        return;
                                    }

                                    if (app.name.equalsIgnoreCase("NONE") || strPhoneNumber.equals("NONE")) {
                                        app.appStartFlag = false;
                                        app.callType = 0;
                                        app.appendCaptionData = "";
                                        app.caption = "";
                                        app.dateTimeEnd = 0;
                                        app.dateTimeStart = 0;
                                        app.name = "NONE";
                                        app.incomingNumber = "NONE";
                                        app.incomingNumber_orig = "NONE";
                                        app.docUserNumber = "NONE";
                                        app.callEndButton = true;
                                        app.originalPhoneNumberTxFlag = 0;
                                        app.callState = 0;
                                        app.flag1 = 0;
                                        app.flag2 = 0;
                                        app.flag3 = "";

                                        try {
                                            ma.moveTaskToBack(true);
                                            ma.finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        return;
                                    } else {
                                        app.dateTimeStart = new Date().getTime();
                                        app.dateTimeEnd = new Date().getTime();
                                        app.appStartFlag = false;
                                        app.callType = 0;
                                        app.appendCaptionData = "";
                                        app.caption = "";
                                        app.dateTimeEnd = 0;
                                        app.dateTimeStart = 0;
                                        app.name = "NONE";
                                        app.incomingNumber = "NONE";
                                        app.incomingNumber_orig = "NONE";
                                        app.docUserNumber = "NONE";
                                        app.callEndButton = true;
                                        app.originalPhoneNumberTxFlag = 0;
                                        app.callState = 0;
                                        app.flag1 = 0;
                                        app.flag2 = 0;
                                        app.flag3 = "";
                                    }
                                }
                            }
                        });

                try {
                    // The loading dialog, with the CANCEL button just set, is assigned to
                    // loadingAlertDialog and shown. A show failure is printed and the
                    // connection-info step still runs.
                    ma.loadingAlertDialog = ma.loadingAlertDialogBuilder;
                    ma.loadingAlertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "DB: MipxConnect REG - 1111111111111111111111111111111111");
                if (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB) {
                    // ------------------------------------------------------------------------------------
                    // in call view
                    // ------------------------------------------------------------------------------------
                    Log.d(TAG, "DB: MipxConnect ---------------------------");

                    // Both call types mark the in-call view as displayed and ask for connection
                    // info, but only if a TcpConnectionInfoGet already exists; that client is not
                    // created here.
                    myApp.inCallViewDisplayFlag = 1;

                    if (myApp.getTcpConnectionInfoGet() != null) {
                        try {
                            myApp.getTcpConnectionInfoGet().ready_TCP_CONNECTION_INFO_GET();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    myApp.inCallViewDisplayFlag = 1;
                    // For calls that are not outbound, docUserNumber is set to "1" before the
                    // connection info is requested.
                    myApp.docUserNumber = "1";

                    if (myApp.getTcpConnectionInfoGet() != null) {
                        try {
                            myApp.getTcpConnectionInfoGet().ready_TCP_CONNECTION_INFO_GET();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Each byte comes from two hex digits, upper or lower case: "0aFF" gives {0x0A, (byte) 0xFF}.
     * Null or empty input returns null. An odd length drops the last digit, so "abc" gives {0xAB}.
     * A pair that is not hex throws NumberFormatException.
     */
    public static byte[] hexToByteArray(String hexString) {
        if (hexString == null || hexString.length() == 0) {
            return null;
        }
        byte[] ba = new byte[hexString.length() / 2];
        for (int i = 0; i < ba.length; i++) {
            // Integer.parseInt with radix 16 returns 0..255 for two digits, and the cast keeps the
            // low eight bits, so "ff" becomes the byte -1.
            ba[i] = (byte) Integer.parseInt(
                    hexString.substring(2 * i, 2 * i + 2), 16);
        }

        return ba;
    }

    /*
     * Returns hex String representation of byte array.
     */
    public static String byteArrayToHex(byte[] ba, int nLength) {
        // Each byte becomes "0x", two lower-case hex digits and a space. For %x the formatter adds
        // 256 to negative byte values, so {0x0A, (byte) 0xFF} gives "0x0a 0xff ". nLength must
        // stay within ba.length, or indexing throws ArrayIndexOutOfBoundsException.
        if (ba == null || ba.length == 0) {
            return "";
        }
        // A length of 0 returns "" even when the array has data.
        if (nLength == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(nLength * 3);
        for (int x = 0, cl = 0; x < nLength; x++, cl++) {
            String str = String.format("0x%02x", ba[x]) + " ";
            sb.append(str);

            // cl counts the bytes written, so a newline follows every eighth byte. For 16 bytes,
            // the result has two lines, each ending in a newline.
            if ((cl + 1) % 8 == 0) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * The argument is appended to PhoneLookup's filter URI, which matches contacts by phone
     * number. The method returns "display name\nnumber" from the first match, "-\n?" for null,
     * empty or unmatched input, and "" when there is no current activity.
     */
    public String getContactDisplayNameNumberByName(String name) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return "";
        }

        String phoneNumber = "?";
        String strContactName = "-";

        if (name == null) {
            strContactName += "\n" + phoneNumber;
            return strContactName;
        }

        if (name.length() <= 0) {
            strContactName += "\n" + phoneNumber;
            return strContactName;
        }

        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(name));
            String[] projection = new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER};
            ContentResolver cr = ma.getContentResolver();
            // No READ_CONTACTS check is made here. The finally block closes the cursor even if the
            // query or the column lookups throw.
            cursor = cr.query(uri, projection, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                // This variable holds the contact's stored NUMBER column, which is appended after
                // the name.
                String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.NUMBER));
                String mName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));

                strContactName = mName;
                phoneNumber = contactId;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // For example, a contact named "Ann" stored with "555 0100" gives "Ann\n555 0100". The
        // number keeps the formatting it has in the contact.
        strContactName += "\n" + phoneNumber;

        return strContactName;
    }

    /**
     * Keeps one contact, named with app_name_orig, that carries the center number from
     * CaptionCenterNumber, or myApp's center number when that key is unset. Only the first phone
     * row whose display name contains that name is inspected. No match or an empty name inserts a
     * new contact, a different number updates that row in place, and an equal number changes
     * nothing.
     */
    public void addContactCenter() {
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // Without WRITE_CONTACTS, the method returns before reading the phone book.
        if (ContextCompat.checkSelfPermission(ma, android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            return;
        }

        Log.d(TAG, "DB: addContactCenter()");

        String strContactsName = ma.getString(R.string.app_name_orig);
        String strContactsPhoneNumber = this.sharedPref.getString("CaptionCenterNumber", this.myApp.InnoCapCenterPhoneNunmber);
        strContactsPhoneNumber = PhoneNumberUtils.stripSeparators(strContactsPhoneNumber);
        // FROYO is API level 8. The extra formatting applies only on exactly that level; every
        // other level stores the number stripped of separators.
        if (Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.FROYO) {
            strContactsPhoneNumber = Lf_PhoneFormat.number(strContactsPhoneNumber);
        }

        Cursor c1;
        String strlookupName = null;
        String strlookupId = null;
        String number = null;
        int updateContactIndex = 0;

        Uri phoneLookupUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String selectArgs = "display_name like ?";
        String[] selectArgsOption = {"%" + strContactsName + "%"};
        // LIKE with % on both sides matches the name anywhere in the display name, so a longer
        // name containing it also counts as the existing contact.
        c1 = ma.getApplicationContext().getContentResolver().query(phoneLookupUri, null, selectArgs, selectArgsOption, null);

        if (c1 != null) {
            if (c1.moveToFirst()) {
                number = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                strlookupName = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                strlookupId = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                // Phone._ID is the _ID of the phone data row, which is the row the update below
                // selects in ContactsContract.Data.
                updateContactIndex = Integer.parseInt(strlookupId);

                Log.tcp(TAG, "updateContactIndex: " + updateContactIndex);
            }

            c1.close();
            c1 = null;
        }

        // sameFlag is set only when a non-empty matching name was found, and it controls the
        // closing log line.
        boolean sameFlag = false;

        if (strlookupName == null) {
            ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();

            // The raw contact is inserted first with no account. The name row and the phone row
            // refer back to index 0, its position in the list, through withValueBackReference.
            // applyBatch runs the steps in order, so the raw contact ID exists before the data
            // rows need it.
            int intRawContactInsertIndex = op_list.size();
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, intRawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strContactsName)
                    .build());
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, intRawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strContactsPhoneNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                    .build());

            try {
                // Provider errors are printed and swallowed, so the caller cannot tell whether the
                // contact was written.
                ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        } else {
            // An empty display name is treated like no match: a second contact is inserted, and
            // the empty-named one stays.
            if (strlookupName.length() == 0) {
                ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();

                int intRawContactInsertIndex = op_list.size();
                op_list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());
                op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, intRawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strContactsName)
                        .build());
                op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, intRawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strContactsPhoneNumber)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                        .build());

                try {
                    ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
                } catch (RemoteException | OperationApplicationException e) {
                    e.printStackTrace();
                }
            } else {
                Log.tcp(TAG, "DB: INNOCAP-CENTER exist");
                sameFlag = true;

                // The stored number is compared ignoring case. Any formatting difference, such as
                // separators kept in the stored value, counts as a different number and leads to
                // the update.
                if (number.equalsIgnoreCase(strContactsPhoneNumber)) {
                } else {
                    Log.tcp(TAG, "contactsPhoneNumber: " + number + ", number: " + strContactsPhoneNumber);

                    ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();
                    // both values go to data1, so the stored number wins
                    op_list.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(ContactsContract.Data._ID + "=?", new String[]{String.valueOf(updateContactIndex)})
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strContactsName)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strContactsPhoneNumber)
                            .build());

                    try {
                        ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
                    } catch (RemoteException | OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // This is only a log line. The method's outcome is not reported.
        if (sameFlag == false) {
            Log.d(TAG, "DB: INNOCAP-CENTER not exist");
        }
    }

    /**
     * Adds a support contact, named by a string resource, with the number from KEY_SUPPORT_SMS.
     * Nothing happens when that number has 9 characters or fewer, including when it is unset. An
     * existing contact whose name contains the resource name is left alone even if its number
     * differs; only no match or an empty-named match leads to an insert.
     */
    public void addContactSelvaLorSupportVoice() {
        Log.d(TAG, "DB: addContactSelvaLorSupportVoice()");

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // The check here is on READ_CONTACTS. Without it, the method returns before any query.
        if (ContextCompat.checkSelfPermission(ma, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            return;
        }

        String strContactsName = ma.getString(R.string.selvalor_support);
        String strContactsPhoneNumber = this.sharedPref.getString("KEY_SUPPORT_SMS", "");
        String supportPhoneNumber = ma.getString(R.string.selvalor_support_text_number);
        if (Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.FROYO) {
            strContactsPhoneNumber = Lf_PhoneFormat.number(strContactsPhoneNumber);
            Lf_PhoneFormat.number(supportPhoneNumber);
        }

        // KEY_SUPPORT_SMS is written only from a non-empty reply field, so a device that never
        // received one stops here.
        if (strContactsPhoneNumber.length() <= 9) {
            return;
        }

        Cursor c1;
        String strlookupName = null;
        String strlookupId = null;

        Uri phoneLookupUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String selectArgs = "display_name like ?";
        String[] selectArgsOption = {"%" + strContactsName + "%"};
        // Only the name is matched. The number of the found contact is read and discarded.
        c1 = ma.getApplicationContext().getContentResolver().query(phoneLookupUri, null, selectArgs, selectArgsOption, null);

        if (c1 != null) {
            if (c1.moveToFirst()) {
                c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                strlookupName = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                strlookupId = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                int updateContactIndex = Integer.parseInt(strlookupId);

                Log.tcp(TAG, "updateContactIndex: " + updateContactIndex);
            }

            c1.close();
            c1 = null;
        }

        if (strlookupName == null) {
            ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();

            int intRawContactInsertIndex = op_list.size();
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, intRawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strContactsName)
                    .build());
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, intRawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strContactsPhoneNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                    .build());

            try {
                ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
            }
        } else {
            if (strlookupName.length() == 0) {
                ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();

                int intRawContactInsertIndex = op_list.size();
                op_list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());
                op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, intRawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strContactsName)
                        .build());
                op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, intRawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strContactsPhoneNumber)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                        .build());

                try {
                    ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
                } catch (RemoteException | OperationApplicationException e) {
                    e.printStackTrace();
                }
            } else {
                Log.tcp(TAG, "DB: SelvaLor Support exist");
            }
        }

        Log.d(TAG, "DB: addContactSelvaLorSupportVoice not exist");
    }

    /**
     * Keeps one support-text contact in step with KEY_SUPPORT_SMS. With a number of 9 characters
     * or fewer, a short "Error" toast is shown and nothing changes. Otherwise every contact named
     * exactly supportName is deleted first, and the resource-named contact is then inserted, or
     * replaced when its stored number differs.
     */
    public void addContactSelvaLorSupportText() {
        Log.d("InnoCapActivity", "DB: addContactSelvaLorSupportVoice()");

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        PreferenceManager.getDefaultSharedPreferences(ma);
        String strContactsName = ma.getString(R.string.selvalor_support_text);
        String supportPhoneNumber = ma.getString(R.string.selvalor_support_text_number);
        String strContactsPhoneNumber = this.sharedPref.getString("KEY_SUPPORT_SMS", "");
        if (Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.FROYO) {
            strContactsPhoneNumber = Lf_PhoneFormat.number(strContactsPhoneNumber);
        } else {
            int nSdkVersion = Build.VERSION.SDK_INT;
        }

        // The toast is built from the application context, so this branch works without a visible
        // activity, but it is shown from whatever thread calls the method.
        if (strContactsPhoneNumber.length() <= 9) {
            Toast.makeText(ma.getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            return;
        }

        ContentResolver contactHelper = null;
        String supportName = "SelvaLor Support";

        contactHelper = ma.getContentResolver();
        // LIKE without wildcards matches the whole display name, and SQLite LIKE ignores ASCII
        // case, so "selvalor support" also matches. The loop below then compares the names again
        // with equalsIgnoreCase.
        Cursor cursor = contactHelper.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.DISPLAY_NAME + " LIKE ?", new String[]{supportName}, null);

        String str = "";
        // remove every old contact carrying the fixed support name
        try {
            // Each match is deleted through its lookup key, which removes the whole aggregated
            // contact. Several data rows of one contact share a display name and lookup key, so
            // the same delete can run more than once; the later ones delete nothing.
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    if (name.equalsIgnoreCase(supportName)) {
                        str = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                        Uri deleteUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, str);
                        ma.getContentResolver().delete(deleteUri, null, null);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(e.getStackTrace());
        } finally {
            cursor.close();
        }

        Cursor c1;
        String strlookupName = null;
        String strlookupId = null;
        String number = null;

        Uri phoneLookupUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String selectArgs = "display_name like ?";
        String[] selectArgsOption = {"%" + strContactsName + "%"};
        // This runs after the delete loop. If the resource name equals supportName, the lookup
        // then usually finds nothing, and a fresh contact is inserted.
        c1 = ma.getApplicationContext().getContentResolver().query(phoneLookupUri, null, selectArgs, selectArgsOption, null);

        if (c1 != null) {
            if (c1.moveToFirst()) {
                number = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                strlookupName = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                strlookupId = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                int updateContactIndex = Integer.parseInt(strlookupId);

                Log.tcp(TAG, "updateContactIndex: " + updateContactIndex);
            }

            c1.close();
            c1 = null;
        }

        // Only the first matching row is inspected. A missing name leads to a three-step insert
        // with the back reference at index 0.
        if (strlookupName == null) {
            Log.cwd(TAG, "20210808 Add Contact : " + strContactsName + ", " + strContactsPhoneNumber);

            ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();

            int intRawContactInsertIndex = op_list.size();
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, intRawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strContactsName)
                    .build());
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, intRawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strContactsPhoneNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                    .build());

            try {
                ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        } else {
            if (strlookupName.length() == 0) {
                Log.cwd(TAG, "20210808 Add Contact : " + strContactsName + ", " + strContactsPhoneNumber);

                ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();

                int intRawContactInsertIndex = op_list.size();
                op_list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());
                op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, intRawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strContactsName)
                        .build());
                op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, intRawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strContactsPhoneNumber)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                        .build());

                try {
                    ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            } else {
                Log.tcp("InnoCapActivity", "DB: INNOCAP-CENTER exist");

                // When the stored number differs, the old contact is first removed and then a
                // fresh one is inserted, rather than updated in place as in addContactCenter.
                if (!number.equalsIgnoreCase(strContactsPhoneNumber)) {
                    Log.tcp(TAG, "contactsPhoneNumber: " + number + ", number: " + strContactsPhoneNumber);

                    Log.cwd(TAG, "20210808 Remove Contact : " + strContactsName + ", " + number);

                    // The old contact is found through PhoneLookup by its old number and deleted
                    // only if its name equals the resource name. The loop stops at the first such
                    // row.
                    Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                    Cursor cursor1 = ma.getContentResolver().query(lookupUri, null, null, null, null);
                    try {
                        if (cursor1.moveToFirst()) {
                            do {
                                String name = cursor1.getString(cursor1.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                                if (name.equalsIgnoreCase(strContactsName)) {
                                    str = cursor1.getString(cursor1.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                                    Uri deleteUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, str);
                                    ma.getContentResolver().delete(deleteUri, null, null);
                                    break;
                                }
                            } while (cursor1.moveToNext());
                        }
                    } catch (Exception e) {
                        System.out.println(e.getStackTrace());
                    } finally {
                        cursor1.close();
                    }

                    Log.cwd(TAG, "20210808 Add Contact : " + strContactsName + ", " + strContactsPhoneNumber);

                    ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();

                    int intRawContactInsertIndex = op_list.size();
                    op_list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                            .build());
                    op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, intRawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strContactsName)
                            .build());
                    op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, intRawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strContactsPhoneNumber)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                            .build());

                    try {
                        ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
                // Every path through this branch returns here, so the final log line runs only
                // after one of the inserts above.
                return;
            }
        }

        Log.d("InnoCapActivity", "DB: addContactSelvaLorSupportVoice not exist");
    }

    /**
     * Follows the same insert-or-update pattern as addContactCenter, for a contact named by
     * callname_voicemail that carries the caption user number. It needs the TcpAppControl held by
     * the application, whose sharedPref is read, and it does no contacts-permission check before
     * querying.
     */
    public void addContactVoiceMail() {
        Log.d(TAG, "DB: addContactVoiceMail()");

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        MyApplication app = (MyApplication) ma.getApplicationContext();
        if (app == null) {
            return;
        }

        TcpAppControl tcpAppControl = app.getTcpAppControl();
        if (tcpAppControl == null) {
            return;
        }

        String strContactsName = ma.getString(R.string.callname_voicemail);
        // The key's default is this instance's myApp.captionUserNumber. It is used only when
        // CaptionUserNumber has never been written.
        String strContactsPhoneNumber = tcpAppControl.sharedPref.getString("CaptionUserNumber", this.myApp.captionUserNumber);
        strContactsPhoneNumber = PhoneNumberUtils.stripSeparators(strContactsPhoneNumber);
        if (Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.FROYO) {
            strContactsPhoneNumber = Lf_PhoneFormat.number(strContactsPhoneNumber);
        }

        Cursor c1;
        String strlookupName = null;
        String strlookupId = null;
        String number = null;
        int updateContactIndex = 0;

        Uri phoneLookupUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String selectArgs = "display_name like ?";
        String[] selectArgsOption = {"%" + strContactsName + "%"};
        // The display name is matched anywhere in the name, and only the first matching phone row
        // is used for the comparison and the update.
        c1 = ma.getApplicationContext().getContentResolver().query(phoneLookupUri, null, selectArgs, selectArgsOption, null);

        if (c1 != null) {
            if (c1.moveToFirst()) {
                number = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                strlookupName = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                strlookupId = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                updateContactIndex = Integer.parseInt(strlookupId);

                Log.tcp(TAG, "updateContactIndex: " + updateContactIndex);
            }

            c1.close();
            c1 = null;
        }

        if (strlookupName == null) {
            ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();

            int intRawContactInsertIndex = op_list.size();
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, intRawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strContactsName)
                    .build());
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, intRawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strContactsPhoneNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                    .build());

            try {
                ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        } else {
            if (strlookupName.length() == 0) {
                ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();

                int intRawContactInsertIndex = op_list.size();
                op_list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());
                op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, intRawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strContactsName)
                        .build());
                op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, intRawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strContactsPhoneNumber)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                        .build());

                try {
                    ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
                } catch (RemoteException | OperationApplicationException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "DB: VOICE-MAIL exist");

                // A different stored number updates that phone data row in place. An equal number
                // leaves the contact as it is.
                if (!number.equalsIgnoreCase(strContactsPhoneNumber)) {
                    Log.tcp(TAG, "contactsPhoneNumber: " + number + ", number: " + strContactsPhoneNumber);
                    ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();
                    // both values go to data1, so the stored number wins
                    op_list.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(ContactsContract.Data._ID + "=?", new String[]{String.valueOf(updateContactIndex)})
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strContactsName)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strContactsPhoneNumber)
                            .build());

                    try {
                        ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
                    } catch (OperationApplicationException | RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // This branch returns before the closing log line, which therefore follows only
                // the two insert paths.
                return;
            }
        }

        Log.d(TAG, "DB: VOICE-MAIL not exist");
    }

    /**
     * Works like the support-text method, but with a fixed number from a string resource. A
     * resource number of 9 characters or fewer shows an "Error" toast and stops. Otherwise every
     * contact named exactly with the test-call resource name is deleted, and the contact is then
     * inserted, or replaced when its stored number differs.
     */
    public void addContactSelvaLorTextCall() {
        Log.d("InnoCapActivity", "DB: addContactSelvaLorSupportVoice()");

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        PreferenceManager.getDefaultSharedPreferences(ma);
        String strContactsName = ma.getString(R.string.selvalor_support_test_call);
        String supportPhoneNumber = ma.getString(R.string.selvalor_support_test_call_number);
        if (Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.FROYO) {
            supportPhoneNumber = Lf_PhoneFormat.number(supportPhoneNumber);
        } else {
            int nSdkVersion = Build.VERSION.SDK_INT;
        }

        // The resource number is checked only for length. Its content is inserted as written,
        // apart from the formatting applied on FROYO.
        if (supportPhoneNumber.length() <= 9) {
            Toast.makeText(ma.getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            return;
        }

        ContentResolver contactHelper = null;
        String supportName = ma.getString(R.string.selvalor_support_test_call);
        ma.getString(R.string.selvalor_support_test_call_number);

        Cursor cursor;

        contactHelper = ma.getContentResolver();
        // The exact-name query removes every earlier copy, so repeated successful registrations do
        // not pile up duplicate test-call contacts.
        cursor = contactHelper.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.DISPLAY_NAME + " LIKE ?", new String[]{supportName}, null);

        String str = "";
        // remove every old contact carrying the test call name
        try {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    if (name.equalsIgnoreCase(supportName)) {
                        str = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                        Uri deleteUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, str);
                        ma.getContentResolver().delete(deleteUri, null, null);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(e.getStackTrace());
        } finally {
            cursor.close();
        }

        Cursor c1;
        String strlookupName = null;
        String strlookupId = null;
        String number = null;

        Uri phoneLookupUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String selectArgs = "display_name like ?";
        String[] selectArgsOption = {"%" + strContactsName + "%"};
        // The lookup runs after the deletions, so it finds only contacts whose name contains the
        // resource name without being exactly equal to it.
        c1 = ma.getApplicationContext().getContentResolver().query(phoneLookupUri, null, selectArgs, selectArgsOption, null);

        if (c1 != null) {
            if (c1.moveToFirst()) {
                number = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                strlookupName = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                strlookupId = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                int updateContactIndex = Integer.parseInt(strlookupId);

                Log.tcp(TAG, "updateContactIndex: " + updateContactIndex);
            }

            c1.close();
            c1 = null;
        }

        if (strlookupName == null) {
            Log.cwd(TAG, "20210808 Add Contact : " + strContactsName + ", " + supportPhoneNumber);

            ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();

            int intRawContactInsertIndex = op_list.size();
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, intRawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strContactsName)
                    .build());
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, intRawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, supportPhoneNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                    .build());

            try {
                ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        } else {
            if (strlookupName.length() == 0) {
                Log.cwd(TAG, "20210808 Add Contact : " + strContactsName + ", " + supportPhoneNumber);

                ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();

                int intRawContactInsertIndex = op_list.size();
                op_list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());
                op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, intRawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strContactsName)
                        .build());
                op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, intRawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, supportPhoneNumber)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                        .build());

                try {
                    ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            } else {
                Log.tcp("InnoCapActivity", "DB: INNOCAP-CENTER exist");

                // A different stored number causes the old contact to be deleted through a
                // PhoneLookup on that number, and the resource number to be inserted fresh.
                if (!number.equalsIgnoreCase(supportPhoneNumber)) {
                    Log.tcp(TAG, "contactsPhoneNumber: " + number + ", number: " + supportPhoneNumber);

                    Log.cwd(TAG, "20210808 Remove Contact : " + strContactsName + ", " + number);

                    Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                    Cursor cursor1 = ma.getContentResolver().query(lookupUri, null, null, null, null);
                    try {
                        if (cursor1.moveToFirst()) {
                            do {
                                String name = cursor1.getString(cursor1.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                                if (name.equalsIgnoreCase(strContactsName)) {
                                    str = cursor1.getString(cursor1.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                                    Uri deleteUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, str);
                                    ma.getContentResolver().delete(deleteUri, null, null);
                                    break;
                                }
                            } while (cursor1.moveToNext());
                        }
                    } catch (Exception e) {
                        System.out.println(e.getStackTrace());
                    } finally {
                        cursor1.close();
                    }

                    Log.cwd(TAG, "20210808 Add Contact : " + strContactsName + ", " + supportPhoneNumber);

                    ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();

                    int intRawContactInsertIndex = op_list.size();
                    op_list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                            .build());
                    op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, intRawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strContactsName)
                            .build());
                    op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, intRawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, supportPhoneNumber)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                            .build());

                    try {
                        ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }

        Log.d("InnoCapActivity", "DB: addContactSelvaLorSupportVoice not exist");
    }

    /**
     * Maps a number to a display label. A number of 9 characters or fewer returns "" once the
     * special numbers have been tested, and no contacts are queried for it. Otherwise the first
     * contact whose number matches supplies the name, with the activity's own lookup as fallback.
     * "" is returned when nothing matches or there is no current activity.
     */
    public String retrieveContactName2(String number) {
        MainActivity ma = MainActivity.instance();
        String name = "";
        if (ma == null) {
            return "";
        }

        number = PhoneNumberUtils.stripSeparators(number);
        // Only one prefix is removed, and a plain leading "1" is tested first. For example,
        // "11234567890" becomes "1234567890", and "+12345678901" becomes "2345678901".
        if (number.startsWith("1")) {
            number = number.substring(1);
        } else if (number.startsWith("1 ")) {
            number = number.substring(2);
        } else if (number.startsWith("+1")) {
            number = number.substring(2);
        } else if (number.startsWith("+1 ")) {
            number = number.substring(3);
        }

        if (Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.FROYO) {
            number = Lf_PhoneFormat.number(number);
        }

        // The special numbers are compared after prefix stripping, so "+1" plus the caption user
        // number also yields the voice-mail label.
        if (number.equalsIgnoreCase(myApp.captionUserNumber)) {
            return ma.getString(R.string.callname_voicemail);
        }

        if (number.equalsIgnoreCase(sharedPref.getString("CaptionCenterNumber", myApp.InnoCapCenterPhoneNunmber))) {
            return ma.getString(R.string.callname_selvalor);
        } else if (number.equalsIgnoreCase("9999")) {
            return ma.getString(R.string.test_call_for_911);
        } else if (number.equalsIgnoreCase("0000000000")) {
            return ma.getString(R.string.callname_unknown);
        } else if (number.length() <= 9) {
            return "";
        }

        // The selection is passed with the PhoneLookup URI, and the number is matched anywhere
        // inside the stored value through the % on both sides.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String selectArgs = "number LIKE ?";
        String[] selectArgsOption = new String[]{"%" + number + "%"};
        Cursor cursor = ma.getApplicationContext().getContentResolver().query(uri, null, selectArgs, selectArgsOption, null);

        // When the first query finds nothing, the number is reformatted with
        // Lf_PhoneFormat.number() and queried again with a pattern that anchors the match at the
        // start of the stored number.
        if (cursor.moveToFirst() == false) {
            number = Lf_PhoneFormat.number(number);

            selectArgsOption = new String[]{number + "%"};
            cursor = ma.getContentResolver().query(uri, null, selectArgs, selectArgsOption, null);
        }

        // strPhoneNumber is taken after any reformatting, so the fallbacks below use the
        // reformatted number with its separators stripped again.
        String strPhoneNumber = PhoneNumberUtils.stripSeparators(number);

        String contactName = null;
        String alternativeName = "";
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // DATA1 of the matched row holds the stored number. An empty value leads only
                    // to a formatting call whose result is not kept.
                    String tempPhoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                    if (tempPhoneNumber.length() == 0) {
                        Lf_PhoneFormat.number(strPhoneNumber);
                    }

                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // 0 : display name, 1 : alternative (last name first) display name
                    int displayNameFormat = 0;
                    // A KEY_CONTACT_NAME_FORMAT equal to first_name_first gives 0, and one equal
                    // to last_name_first gives 1. Any other value is rewritten to first_name_first
                    // and gives 0. An exception leaves 0 and also rewrites the key.
                    try {
                        int format = 1;
                        if (!sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first)).equalsIgnoreCase(ma.getString(R.string.first_name_first))) {
                            if (!sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first)).equalsIgnoreCase(ma.getString(R.string.last_name_first))) {
                                SharedPreferences.Editor sharedEditor = sharedPref.edit();
                                sharedEditor.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
                                sharedEditor.apply();
                                format = 0;
                            }
                        } else {
                            format = 0;
                        }
                        displayNameFormat = format;
                    } catch (Exception e) {
                        e.printStackTrace();

                        SharedPreferences.Editor sharedEditor = sharedPref.edit();
                        sharedEditor.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
                        sharedEditor.apply();
                    }

                    // Format 0 reads DISPLAY_NAME, and format 1 reads DISPLAY_NAME_ALTERNATIVE,
                    // which is the last-name-first form.
                    if (displayNameFormat == 0) {
                        alternativeName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    } else {
                        alternativeName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE));
                    }
                }

                // The cursor is closed inside the try. A NullPointerException from a missing
                // column is printed, and the name found so far is kept.
                cursor.close();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // A null or empty name from the query falls back to the activity's own number lookup,
        // using the stripped number.
        if (contactName == null) {
            Lf_PhoneFormat.number(strPhoneNumber);
            contactName = ma.getContactDisplayNameByNumber(strPhoneNumber);
        } else if (contactName.length() <= 0) {
            Lf_PhoneFormat.number(strPhoneNumber);
            contactName = ma.getContactDisplayNameByNumber(strPhoneNumber);
        }

        // If the fallback also gives null, only the caption user number still maps to the
        // voice-mail label; any other number returns "".
        if (contactName == null) {
            if (strPhoneNumber.equalsIgnoreCase(myApp.captionUserNumber)) {
                name = ma.getString(R.string.callname_voicemail);
            }
        } else if (contactName.length() != 0) {
            name = contactName.length() > 0 ? contactName : alternativeName;
        }

        return name;
    }

    /**
     * Maps the active network to the one-byte code sent in the NW-Type field. Wi-Fi gives
     * MIPX_NW_TYPE_WIFI. A mobile network returns its subtype unchanged for subtypes 1 to 20,
     * because each case returns the platform constant's own value; for example NETWORK_TYPE_LTE is
     * 13 and returns 13. No connected network gives MIPX_NW_TYPE_NO_CONNECT.
     */
    public int getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // A null active network and a known but disconnected one both give
        // MIPX_NW_TYPE_NO_CONNECT.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

            if (isWiFi) {
                return ParameterID.MIPX_NW_TYPE_WIFI;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (activeNetwork.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return 1;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return 3;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return 5;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return 6;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return 7;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return 8;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return 9;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return 10;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 11;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return 12;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 13;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return 14;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return 15;
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return 16;
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return 17;
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        return 18;
                    // Subtypes 19 and 20 are matched by their raw values rather than by named
                    // constants, and are passed through like the others.
                    case 19:
                        return 19;
                    case 20:
                        return 20;
                    // An unrecognised mobile subtype, including 0 for an unknown one, gives
                    // MIPX_NW_TYPE_UNKNOWN.
                    default:
                        return ParameterID.MIPX_NW_TYPE_UNKNOWN;
                }
            }
        } else {
            return ParameterID.MIPX_NW_TYPE_NO_CONNECT;
        }

        // This is reached only for a connected network that is neither Wi-Fi nor mobile, such as
        // Ethernet.
        return ParameterID.MIPX_NW_TYPE_UNKNOWN;
    }
}
