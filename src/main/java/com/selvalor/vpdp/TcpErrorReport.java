/*
 * Builds one error-report message from application state, encodes it and sends it to the proxy
 * server over a fresh TCP connection on a worker thread. The message carries a timestamp, the app
 * type, a phone number, the error block, code and message held on MyApplication, and a 64-bit
 * device index. ready_TCP_ERROR_REPORT checks connectivity and a registration preference, and its
 * thread then replaces any earlier socket and connection, sends, and starts a one-shot receive
 * timer. If DeErrorReportResult runs first it cancels the timer; otherwise the timer closes the
 * connection and posts ready_TCP_ERROR_REPORT again, so the report repeats until a result arrives.
 * The socket, connection, listener, timer and key number are public fields shared by the worker
 * thread, the timer thread and the static result handler, which reaches the instance through
 * MyApplication.getTcpErrorReport.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TcpErrorReport {

    // debugging
    private static final String TAG = "TcpErrorReport";

    /**
     * Set once in the constructor from the activity's application context, then read by the worker
     * thread for the proxy address, phone numbers, error fields and device index.
     */
    private MyApplication myApp = null;
    /**
     * The private "preferences" store; it supplies the registration flag and the stored phone
     * numbers each time a report is built.
     */
    private SharedPreferences sharedPref = null;

    public Handler handler = null;

    // Rx

    // Rx Data Len
    public int tcpSocket_ERROR_REPORT_rxDataLen = 0;
    // Rx Data
    public byte[] tcpSocket_ERROR_REPORT_rxData = null; // [1024];

    // TcpSocket for ERROR_REPORT
    public IpAddress ipAddr_ERROR_REPORT = null;
    /**
     * Replaced on every report. It is closed before replacement, after a failed send and when the
     * receive timer fires; the 1024-byte receive buffer above is zeroed, with its length reset,
     * just before each send.
     */
    public TcpSocket tcpSocket_ERROR_REPORT = null;
    // TcpConnection
    public TcpConnection tcpConn_ERROR_REPORT = null;
    // TcpConnectionListener
    public TcpConnectionListener_ERROR_REPORT tcpConnLis_ERROR_REPORT = null;
    // Rx timeout timer
    public Timer TCP_ERROR_REPORT_Rx_timer = null;

    // key number used to encode the message
    public int tcp_ERROR_REPORT_kn = 0;

    private MainActivity mainActivity;

    /**
     * Caches the application, cast to MyApplication, and the private preferences, then allocates
     * the receive buffer once so later reports only clear it.
     */
    public TcpErrorReport(MainActivity _mainActivity) {
        mainActivity = _mainActivity;
        myApp = (MyApplication) mainActivity.getApplicationContext();

        SharedPreferences sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        this.sharedPref = sharedPref;

        // Rx Data
        tcpSocket_ERROR_REPORT_rxData = new byte[1024];
    }

    /**
     * Only the activity, network and registration checks run on the caller's thread; the message
     * is built and sent on a new thread, so this returns before anything goes out. It returns
     * silently with no send when there is no MainActivity instance, no connected network or the
     * registration flag is false.
     */
    public void ready_TCP_ERROR_REPORT()  throws IOException {
        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        ConnectivityManager systemService = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        // getActiveNetworkInfo gives null when there is no default network; isConnected then
        // throws, and the catch turns that into the same silent return as a disconnected network.
        try {
            activeNetworkInfo = systemService.getActiveNetworkInfo();
            boolean connected = activeNetworkInfo.isConnected();
            if (!connected) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Defaults to false, so no report is sent until this preference has been set to true.
        boolean APP_ACTION_REGISTER = sharedPref.getBoolean("APP_ACTION_REGISTER", false);
        if (!APP_ACTION_REGISTER) {
            return;
        }

        // build and send the report on a worker thread
        new Thread(){
            @Override
            public void run() {
                // Looked up again because the activity may be gone by the time the thread runs.
                final MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) {
                    return;
                }

                IpAddress ipAddr = null;
                try {
                    // Resolves the proxy host; on failure the report is abandoned before any
                    // existing connection or socket is touched.
                    ipAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);

                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : ERROR_REPORT - 0");
                    return;
                }

                // TcpConnection
                if (TcpErrorReport.this.tcpConn_ERROR_REPORT != null) {
                    TcpErrorReport.this.tcpConn_ERROR_REPORT.halt();
                }
                // TcpSocket
                if (TcpErrorReport.this.tcpSocket_ERROR_REPORT != null) {
                    try {
                        TcpErrorReport.this.tcpSocket_ERROR_REPORT.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // IpAddress
                TcpErrorReport.this.ipAddr_ERROR_REPORT = ipAddr;

                // TcpConnectionListener_ERROR_REPORT
                if (TcpErrorReport.this.tcpConnLis_ERROR_REPORT == null) {
                    TcpErrorReport.this.tcpConnLis_ERROR_REPORT = new TcpConnectionListener_ERROR_REPORT(mainActivity);
                }

                // Creating a TCP Socket ...
                // ERROR_REPORT
                Log.tcp(TAG, "TcpSocket - ERROR_REPORT : start");

                try {
                    // If construction fails the field still refers to the previous, already closed
                    // socket; the cleanup below closes it and clears the field, so the next report
                    // starts with no socket.
                    TcpErrorReport.this.tcpSocket_ERROR_REPORT = new TcpSocket(TcpErrorReport.this.ipAddr_ERROR_REPORT, myApp.TCP_PROXY_SERVER_PORT, null);

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "TcpSocket Error : ERROR_REPORT - 1");

                    // TcpConnection
                    if (TcpErrorReport.this.tcpConn_ERROR_REPORT != null) {
                        TcpErrorReport.this.tcpConn_ERROR_REPORT.halt();
                    }
                    // TcpSocket
                    if (TcpErrorReport.this.tcpSocket_ERROR_REPORT != null) {
                        try {
                            TcpErrorReport.this.tcpSocket_ERROR_REPORT.close();
                            TcpErrorReport.this.tcpSocket_ERROR_REPORT = null;
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    return;
                }

                // Creating a TCP Cpnnection ...
                // ERROR_REPORT
                Log.tcp(TAG, "TcpConnection - ERROR_REPORT : start");
                // Binds the new socket to the shared listener; this must follow the socket
                // creation because the connection is built on the field just assigned.
                TcpErrorReport.this.tcpConn_ERROR_REPORT = new TcpConnection(TcpErrorReport.this.tcpSocket_ERROR_REPORT, TcpErrorReport.this.tcpConnLis_ERROR_REPORT);

                // Clears the length and buffer so bytes left from an earlier exchange cannot mix
                // with this one's reply.
                TcpErrorReport.this.tcpSocket_ERROR_REPORT_rxDataLen = 0;
                Arrays.fill(TcpErrorReport.this.tcpSocket_ERROR_REPORT_rxData, (byte) 0);


                // Fixed fields take 47 bytes with a 19-byte timestamp and a 10-byte phone number,
                // leaving the rest for the error message; a longer message runs past the array end
                // and the resulting exception ends the worker thread before sending. Bytes 0 and 1
                // stay zero until the length is filled in at the end.
                final int MESSAGE_LENGTH = 1024;
                byte[] message = new byte[MESSAGE_LENGTH];
                Arrays.fill(message, (byte) 0);

                // Starting point of message transmission
                int messageIndex = 0;

                // fl
                message[messageIndex] = 0;
                messageIndex++;
                // fl
                message[messageIndex] = 0;
                messageIndex++;

                // Message ID : k
                message[messageIndex] = (byte) MsgID.MIPX_MSG_ERROR_REPORT;
                messageIndex++;

                // This is the part where you add the date and time.
                String timeStamp =  (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())).format(new Date());
                message[messageIndex] = (byte) timeStamp.getBytes().length;
                messageIndex++;
                // This section adds time and date. yyyy/MM/dd HH:mm:ss (19)
                for (int i = 0; i < timeStamp.getBytes().length; i++) {
                    message[messageIndex] = timeStamp.getBytes()[i];
                    messageIndex++;
                }

                // APP type (V.PDP)
                message[messageIndex] = (byte) ParameterID.MIPX_APP_TYPE_VPDP;
                messageIndex++;

                // Phone number lenght (1)
                int phoneNumberLength = 0;

                // The phone number
                myApp.originalMyPhoneNumber = sharedPref.getString("Original_PhoneNumber", mainActivity.getString(R.string.default_original_phoneNumber));
                String phoneNumber = myApp.originalMyPhoneNumber;
                if (phoneNumber == null) {
                    phoneNumber = mainActivity.getString(R.string.default_original_phoneNumber);
                }
                if (phoneNumber.equalsIgnoreCase("")) {
                    phoneNumber = mainActivity.getString(R.string.default_original_phoneNumber);
                }
                if (phoneNumber.length() == 0) {
                    phoneNumber = mainActivity.getString(R.string.default_original_phoneNumber);
                }
                // The literal "NONE", in any letter case, asks for the number to be read from the
                // SIM instead. Tablets always use the default.
                if (phoneNumber.equalsIgnoreCase("NONE")) {
                    String simPhoneNumber;
                    // receive a phone number from the SIM
                    if (MainActivity.isTablet(mainActivity)) {
                        simPhoneNumber = mainActivity.getString(R.string.default_original_phoneNumber);
                    } else {
                        TelephonyManager finalTelManager = (TelephonyManager) mainActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                        simPhoneNumber = mainActivity.getString(R.string.default_original_phoneNumber);
                        // receive a phone number from the SIM
                        if (simPhoneNumber == null) {
                            simPhoneNumber = mainActivity.getString(R.string.default_original_phoneNumber);
                        } else if (simPhoneNumber.equalsIgnoreCase("")) {
                            simPhoneNumber = mainActivity.getString(R.string.default_original_phoneNumber);
                        } else if (simPhoneNumber.equalsIgnoreCase(mainActivity.getString(R.string.default_original_phoneNumber))) {
                            simPhoneNumber = mainActivity.getString(R.string.default_original_phoneNumber);
                        }
                        if (simPhoneNumber.equalsIgnoreCase(mainActivity.getString(R.string.default_original_phoneNumber))) {
                            try {
                                // The SIM number is only queried on API 22 and above; on lower
                                // levels it stays at the default. Both permission branches read
                                // the same subscription list, and because each pass overwrites
                                // simPhoneNumber, the last active subscription's number wins.
                                if (Build.VERSION.SDK_INT >= 22) {
                                    if (ContextCompat.checkSelfPermission(mainActivity, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                        SubscriptionManager subscriptionManager = SubscriptionManager.from(mainActivity.getApplicationContext());
                                        List<SubscriptionInfo> subscriptionInfoList = null;
                                        subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                                        for (int j = 0; j < subscriptionInfoList.size(); j++) {
                                            SubscriptionInfo subscriptionInfo = subscriptionInfoList.get(j);
                                            Log.null_pointer(TAG, "number " + subscriptionInfo.getNumber());
                                            Log.null_pointer(TAG, "network name : " + subscriptionInfo.getCarrierName());
                                            Log.null_pointer(TAG, "country iso " + subscriptionInfo.getCountryIso());
                                            simPhoneNumber = subscriptionInfo.getNumber();
                                        }
                                    } else {
                                        SubscriptionManager subscriptionManager = SubscriptionManager.from(mainActivity.getApplicationContext());
                                        List<SubscriptionInfo> subscriptionInfoList = null;

                                        subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

                                        for (int j = 0; j < subscriptionInfoList.size(); j++) {
                                            SubscriptionInfo subscriptionInfo = subscriptionInfoList.get(j);
                                            Log.null_pointer(TAG, "number " + subscriptionInfo.getNumber());
                                            Log.null_pointer(TAG, "network name : " + subscriptionInfo.getCarrierName());
                                            Log.null_pointer(TAG, "country iso " + subscriptionInfo.getCountryIso());
                                            simPhoneNumber = subscriptionInfo.getNumber();
                                        }
                                    }
                                }
                            } catch (NullPointerException | SecurityException npe) {
                                simPhoneNumber = mainActivity.getString(R.string.default_original_phoneNumber);
                            }
                        }

                        // receive a phone number from the SIM
                        if (simPhoneNumber == null) {
                            simPhoneNumber = mainActivity.getString(R.string.default_original_phoneNumber);
                        } else if (simPhoneNumber.equalsIgnoreCase("")) {
                            simPhoneNumber = mainActivity.getString(R.string.default_original_phoneNumber);
                        } else if (simPhoneNumber.equalsIgnoreCase(mainActivity.getString(R.string.default_original_phoneNumber))) {
                            simPhoneNumber = mainActivity.getString(R.string.default_original_phoneNumber);
                        }

                    }
                    Log.d(TAG, "====== PN1.getBytes().length : " + simPhoneNumber.getBytes().length);
                    // Set phone numbers
                    int PN1Len = simPhoneNumber.getBytes().length;
                    // Drops a leading country code of one: "+12223334444" and "12223334444" both
                    // become "2223334444". The result is also stored on the application.
                    if (PN1Len > 0) {
                        if (simPhoneNumber.startsWith("+1")) {
                            phoneNumber = simPhoneNumber.substring(2);
                        } else if (simPhoneNumber.startsWith("1")) {
                            phoneNumber = simPhoneNumber.substring(1);
                        } else {
                            phoneNumber = simPhoneNumber;
                        }
                        myApp.originalMyPhoneNumber = phoneNumber;
                    } else {
                        Log.d(TAG, "telManager.getLine1Number(): " + simPhoneNumber);
                    }
                }


                // The MVNO number is loaded from preferences only when not yet cached; this
                // message does not use it.
                if (myApp.originalMyPhoneNumber_MVNO == null) {
                    myApp.originalMyPhoneNumber_MVNO = sharedPref.getString("Original_PhoneNumber_MVNO", mainActivity.getString(R.string.default_original_phoneNumber_mvno));
                }

                // keep only the last 10 digits
                if (phoneNumber.length() >= 11) {
                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                    myApp.originalMyPhoneNumber = phoneNumber;
                }

                phoneNumberLength = phoneNumber.getBytes().length;
                // PN1 lenght
                message[messageIndex] = (byte) phoneNumberLength;
                messageIndex++;
                // The phone number
                for (int i = 0; i < phoneNumber.getBytes().length; i++) {
                    message[messageIndex] = phoneNumber.getBytes()[i];
                    messageIndex++;
                }

                /************************************
                 * ErrorReportBlock set             *
                 ************************************/
                // Error report block
                message[messageIndex] = (byte)myApp.errorReportBlock;
                messageIndex++;

                // Error report code
                message[messageIndex] = (byte)myApp.errorReportCode;
                messageIndex++;

                // Error Message
                String errorMessage = myApp.errorReportErrorMessage;
                // Error Message Length
                message[messageIndex] = (byte)errorMessage.getBytes().length;
                messageIndex++;

                for (int i = 0; i < errorMessage.getBytes().length; i++) {
                    message[messageIndex] = errorMessage.getBytes()[i];
                    messageIndex++;
                }

                // DEVIDX (64 bit, big endian)
                message[messageIndex] = (byte) ((myApp.devIdx >> 56) & 0xFF);
                messageIndex++;
                message[messageIndex] = (byte) ((myApp.devIdx >> 48) & 0xFF);
                messageIndex++;
                message[messageIndex] = (byte) ((myApp.devIdx >> 40) & 0xFF);
                messageIndex++;
                message[messageIndex] = (byte) ((myApp.devIdx >> 32) & 0xFF);
                messageIndex++;
                message[messageIndex] = (byte) ((myApp.devIdx >> 24) & 0xFF);
                messageIndex++;
                message[messageIndex] = (byte) ((myApp.devIdx >> 16) & 0xFF);
                messageIndex++;
                message[messageIndex] = (byte) ((myApp.devIdx >> 8) & 0xFF);
                messageIndex++;
                message[messageIndex] = (byte) (myApp.devIdx & 0xFF);
                messageIndex++;
                Log.cwd(TAG, "ERROR_REPORT DevIdx: " + myApp.devIdx);

                // CheckSum
                int checkSum = 0;
                for (int i = 0; i < messageIndex; i++) {
                    checkSum += message[i];
                }
                message[messageIndex] = (byte) checkSum;
                messageIndex++;

                // fllength
                int fl_length = messageIndex - 2;
                message[0] = (byte) ((fl_length >> 8) & 0xFF);
                message[1] = (byte) (fl_length & 0xFF);


                // fl
                int fl = (message[0] & 0xFF) + (message[1] & 0xFF);

                // Message ID ~ before Check Sum
                for (int i = 2; i < messageIndex - 1; i++) {
                    message[i] += fl;
                }

                // Key number for encoding, taken from the two bytes after the message id
                int kn = (message[3] & 0xFF) + (message[4] & 0xFF);
                kn = (kn & 0xFF);
                TcpErrorReport.this.tcp_ERROR_REPORT_kn = kn;

                // Encode the fields after the timestamp length (check sum excluded) with kn
                for (int i = 5; i < messageIndex - 1; i++) {
                    message[i] += kn;
                }

                Log.tcp(TAG, "ERROR_REPORT tx -> fl:" + fl + ", kn:" + kn);

                if (TcpErrorReport.this.tcpConn_ERROR_REPORT == null) {
                    return;
                }
                // A failed send halts the connection and closes the socket but schedules no timer,
                // so this report is dropped with no retry.
                try {
                    TcpErrorReport.this.tcpConn_ERROR_REPORT.send(message, 0, messageIndex);
                } catch (IOException e) {
                    e.printStackTrace();
                    // TcpConnection
                    if (TcpErrorReport.this.tcpConn_ERROR_REPORT != null) {
                        TcpErrorReport.this.tcpConn_ERROR_REPORT.halt();
                    }
                    // TcpSocket
                    if (TcpErrorReport.this.tcpSocket_ERROR_REPORT != null) {
                        try {
                            TcpErrorReport.this.tcpSocket_ERROR_REPORT.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    return;
                }

                // read
                if (TcpErrorReport.this.TCP_ERROR_REPORT_Rx_timer == null) {
                    try {
                        TcpErrorReport.this.TCP_ERROR_REPORT_Rx_timer = new Timer();
                        TcpErrorReport.this.TCP_ERROR_REPORT_Rx_timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's own thread and reaches the instance through
                                // MyApplication, so it tears down whichever TcpErrorReport the
                                // application currently holds.
                                MainActivity mainActivity = MainActivity.instance();
                                if (mainActivity == null) {
                                    return;
                                }
                                MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();
                                if (myApp == null) {
                                    return;
                                }
                                TcpErrorReport tcpErrorReport = myApp.getTcpErrorReport();
                                if (tcpErrorReport == null) {
                                    return;
                                }

                                // Cleared before the retry is posted so the retried report can
                                // schedule a fresh timer.
                                tcpErrorReport.TCP_ERROR_REPORT_Rx_timer = null;

                                // TcpConnection
                                if (tcpErrorReport.tcpConn_ERROR_REPORT != null) {
                                    tcpErrorReport.tcpConn_ERROR_REPORT.halt();
                                }
                                // TcpSocket
                                if (tcpErrorReport.tcpSocket_ERROR_REPORT != null) {
                                    try {
                                        tcpErrorReport.tcpSocket_ERROR_REPORT.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                int dataNetworkType = mainActivity.checkDataNetworkType();
                                switch (dataNetworkType) {
                                    case 0:
                                    default:
                                        break;
                                    case 1:
                                        break;
                                    case 2:
                                        break;
                                }
                                // retry the report
                                mainActivity.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ready_TCP_ERROR_REPORT();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }, ParameterID.TCP_RX_MSG_TIMER_VALUE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Called with a server result and a checksum outcome. Any result stops the retries by
     * cancelling the pending timer; the result itself is only logged, and a nonzero checkSumResult
     * adds a log line.
     */
    public static void DeErrorReportResult ( final int result, final int checkSumResult) {
        Log.tcp(TAG, "DeErrorReportResult: result: " + result + ", checkSumResult: " + checkSumResult);

        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }
        MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();
        if (myApp == null) {
            return;
        }
        TcpErrorReport tcpErrorReport = myApp.getTcpErrorReport();
        if (tcpErrorReport == null) {
            return;
        }

        // Stop receiving timer
        if (tcpErrorReport.TCP_ERROR_REPORT_Rx_timer != null) {
            tcpErrorReport.TCP_ERROR_REPORT_Rx_timer.cancel();
            tcpErrorReport.TCP_ERROR_REPORT_Rx_timer = null;
        }
        if (checkSumResult != 0) {
            Log.d(TAG, "DeDoNotDisturbCtrlResult : checkSum Failure");
        }
    }

    /**
     * Reads two hex characters per byte: "0aff" gives {0x0a, (byte) 0xff}. With an odd length the
     * last character is ignored, and a non-hex pair throws NumberFormatException. Null or empty
     * input gives null.
     */
    public static byte[] hexToByteArray(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }

        byte[] ba = new byte[s.length() / 2];
        for (int i = 0; i < ba.length; i++) {
            ba[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }

        return ba;
    }

    /**
     * Formats the first length bytes as "0x.. " with a line break after every 8. A negative byte
     * prints unsigned, so (byte) -1 gives "0xff". A length beyond the array throws an index
     * exception, and the builder grows past its initial capacity because each byte takes 5
     * characters.
     */
    public static String byteArrayToHex(byte[] ba, int length) {
        if (ba == null || ba.length == 0) {
            return "";
        }

        if (length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(length * 3);
        for (int i = 0; i < length; i++) {
            sb.append(String.format("0x%02x", ba[i]) + " ");
            if ((i + 1) % 8 == 0) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

}
