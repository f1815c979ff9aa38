/*
 * Builds and sends one framed SET_CALL_BACK_INFO request to the proxy server from a background
 * thread, then waits a limited time for the reply. ready_TCP_SET_CALL_BACK_INFO tears down any
 * previous connection, opens a new socket and TcpConnection, resolves this device's 10-digit
 * number, packs it with the caption user number and last call number, then applies a checksum and
 * two additive keys before sending. A Timer closes the connection if no reply comes;
 * DeSetCallBackInfoResult cancels that timer when the result arrives. The connection, socket,
 * timer and key fields are shared by the worker thread, the timer thread and the static result
 * handler.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance is reached by the static handler through myApp.getTcpSetCallBackInfo(), so the
 * public fields act as the state of the single request in flight.
 */
class TcpSetCallBackInfo {
    private final static String TAG = "TcpSetCallBackInfo";

    private MainActivity mainActivity;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;
    public Handler handler = null;



    /**
     * Receive length and 1024-byte receive buffer, both reset to empty at the start of every send.
     */
    public int tcpSocket_SET_CALL_BACK_INFO_rxDataLen = 0;
    public byte[] tcpSocket_SET_CALL_BACK_INFO_rxData = null;
    public IpAddress ipAddr_SET_CALL_BACK_INFO = null;
    public TcpSocket tcpSocket_SET_CALL_BACK_INFO = null;
    public TcpConnection tcpConn_SET_CALL_BACK_INFO = null;
    public TcpConnectionListener_SET_CALL_BACK_INFO tcpConnLis_SET_CALL_BACK_INFO = null;
    /**
     * Non-null only while a reply is awaited; a new timer is scheduled only when this is null.
     */
    public Timer TCP_SET_CALL_BACK_INFO_Rx_timer = null;
    /**
     * Holds the KN key used to encode the last sent message, so code handling the reply can read
     * it.
     */
    public int tcp_SET_CALL_BACK_INFO_kn = 0;

    public TcpSetCallBackInfo(MainActivity innoCapActivity) {
        mainActivity = innoCapActivity;
        myApp = (MyApplication) mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        tcpSocket_SET_CALL_BACK_INFO_rxData = new byte[1024];
    }

    /**
     * Returns at once, without starting a thread, when the activity is gone or the
     * APP_ACTION_REGISTER preference is false; network work never runs on the caller's thread.
     */
    public void ready_TCP_SET_CALL_BACK_INFO() throws IOException {
        MainActivity innoCapActivity = MainActivity.instance();
        if(innoCapActivity == null) {
            Log.cwd(TAG, "ready_TCP_SET_CALL_BACK_INFO(): InnoCapActivity.instance() == null");
            return;
        }

        if (!sharedPref.getBoolean("APP_ACTION_REGISTER", false))
            return;

        new Thread() {
            public void run() {
                MainActivity innoCapActivity = MainActivity.instance();
                if(innoCapActivity == null)
                    return;

                IpAddress ipAddress;

                try {
                    ipAddress = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : SET_CALL_BACK_INFO");
                    return;
                }

                // Any earlier connection and socket are stopped before being replaced, so repeated
                // calls never leave two connections open on these fields.
                if (tcpConn_SET_CALL_BACK_INFO != null)
                    tcpConn_SET_CALL_BACK_INFO.halt();

                if (tcpSocket_SET_CALL_BACK_INFO != null) {
                    try {
                        tcpSocket_SET_CALL_BACK_INFO.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                ipAddr_SET_CALL_BACK_INFO = ipAddress;

                // The listener is created once and reused by every later connection.
                if(tcpConnLis_SET_CALL_BACK_INFO == null)
                    tcpConnLis_SET_CALL_BACK_INFO = new TcpConnectionListener_SET_CALL_BACK_INFO(innoCapActivity);

                Log.tcp(TAG, "TcpSocket - SET_CALL_BACK_INFO : start");
                try {
                    // On failure the old halted objects are halted or closed again and the thread
                    // ends without sending or starting the timer.
                    tcpSocket_SET_CALL_BACK_INFO = new TcpSocket(ipAddr_SET_CALL_BACK_INFO, myApp.TCP_PROXY_SERVER_PORT, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "TcpSocket Error : SET_CALL_BACK_INFO - 1");

                    if (tcpConn_SET_CALL_BACK_INFO != null)
                        tcpConn_SET_CALL_BACK_INFO.halt();

                    if (tcpSocket_SET_CALL_BACK_INFO != null) {
                        try {
                            tcpSocket_SET_CALL_BACK_INFO.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    return;
                }

                Log.tcp(TAG, "TcpConnection - SET_CALL_BACK_INFO : start");
                tcpConn_SET_CALL_BACK_INFO = new TcpConnection(tcpSocket_SET_CALL_BACK_INFO, tcpConnLis_SET_CALL_BACK_INFO);

                //Initialize Data
                tcpSocket_SET_CALL_BACK_INFO_rxDataLen = 0;
                Arrays.fill(tcpSocket_SET_CALL_BACK_INFO_rxData, (byte)0);

                //Send Data
                int pos = 0, length = 0, fl = 0, kn = 0;
                byte msg[] = new byte[1024];
                Arrays.fill(msg, (byte)0);

                //Set Length Header
                msg[pos++] = (byte)((length >> 8) & 0xFF);
                msg[pos++] = (byte)(length & 0xFF);

                //Set Message ID
                msg[pos++] = (byte) MsgID.MIPX_MSG_SET_CALL_BACK_INFO;

                String strNumber = "";

                // The stored number is read fresh each time and written back to myApp, so later
                // steps see the same value.
                myApp.originalMyPhoneNumber = sharedPref.getString("Original_PhoneNumber", innoCapActivity.getString(R.string.default_original_phoneNumber));
                strNumber = myApp.originalMyPhoneNumber;
                if (strNumber == null)
                    strNumber = innoCapActivity.getString(R.string.default_original_phoneNumber);

                //Set Phone Number to NONE
                if(strNumber.equalsIgnoreCase(""))
                    strNumber = "NONE";
                // An empty stored number was already turned into "NONE" above, so only "NONE"
                // leads on to number lookup.
                if (strNumber.length() == 0)
                    strNumber = innoCapActivity.getString(R.string.default_original_phoneNumber);

                String PN1 = "";
                // Lookup runs only for "NONE"; tablets, or phones without READ_PHONE_STATE, keep
                // the default string resource.
                if (strNumber.equalsIgnoreCase("NONE")) {
                    PN1 = innoCapActivity.getString(R.string.default_original_phoneNumber);
                    if (MainActivity.isTablet(innoCapActivity)) {
                        PN1 = innoCapActivity.getString(R.string.default_original_phoneNumber);
                    }
                    else if (ContextCompat.checkSelfPermission(mainActivity, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                        TelephonyManager telManager = (TelephonyManager) innoCapActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                        PN1 = innoCapActivity.getString(R.string.default_original_phoneNumber);
                        if (PN1 == null){
                            PN1 = innoCapActivity.getString(R.string.default_original_phoneNumber);
                        } else if (PN1.equalsIgnoreCase("")) {
                            PN1 = innoCapActivity.getString(R.string.default_original_phoneNumber);
                        } else if (PN1.equalsIgnoreCase(innoCapActivity.getString(R.string.default_original_phoneNumber))) {
                            PN1 = innoCapActivity.getString(R.string.default_original_phoneNumber);
                        }
                        // The subscription list is consulted only while PN1 still equals the
                        // default string.
                        if (PN1.equalsIgnoreCase(innoCapActivity.getString(R.string.default_original_phoneNumber))) {
                            //////////////////////////////MVNO-Start///////////////////////////////
                            try{
                                if(Build.VERSION.SDK_INT >= 22){
                                    List<SubscriptionInfo> subList = null;
                                    if (ContextCompat.checkSelfPermission(innoCapActivity, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                                        subList = SubscriptionManager.from(innoCapActivity.getApplicationContext()).getActiveSubscriptionInfoList();

                                        // With several active subscriptions the last one's number
                                        // wins, since PN1 is overwritten on each pass.
                                        for (int subIdx = 0; subIdx < subList.size(); subIdx++) {
                                            SubscriptionInfo subInfo = subList.get(subIdx);
                                            Log.null_pointer(TAG, "number "+ subInfo.getNumber());
                                            Log.null_pointer(TAG, "network name : "+ subInfo.getCarrierName());
                                            Log.null_pointer(TAG, "country iso "+ subInfo.getCountryIso());
                                            PN1 = subInfo.getNumber();
                                        }
                                    }else{
                                        subList = SubscriptionManager.from(innoCapActivity.getApplicationContext()).getActiveSubscriptionInfoList();

                                        for (int subIdx = 0; subIdx < subList.size(); subIdx++) {
                                            SubscriptionInfo subInfo = subList.get(subIdx);
                                            Log.null_pointer(TAG, "number "+ subInfo.getNumber());
                                            Log.null_pointer(TAG, "network name : "+ subInfo.getCarrierName());
                                            Log.null_pointer(TAG, "country iso "+ subInfo.getCountryIso());
                                            PN1 = subInfo.getNumber();
                                        }
                                    }

                                }
                            }catch (NullPointerException e){
                                // A null list or null number ends up here and falls back to the
                                // default string.
                                PN1 = innoCapActivity.getString(R.string.default_original_phoneNumber);
                            }
                            //////////////////////////////MVNO-End///////////////////////////////
                        }
                        if (PN1 == null){
                            PN1 = innoCapActivity.getString(R.string.default_original_phoneNumber);
                        } else if (PN1.equalsIgnoreCase("")) {
                            PN1 = innoCapActivity.getString(R.string.default_original_phoneNumber);
                        } else if (PN1.equalsIgnoreCase(innoCapActivity.getString(R.string.default_original_phoneNumber))) {
                            PN1 = innoCapActivity.getString(R.string.default_original_phoneNumber);
                        }

                    }


                    Log.d(TAG, "====== PN1.getBytes().length : "+PN1.getBytes().length);
                    // A leading country code is dropped: "+15551234567" becomes "5551234567",
                    // "15551234567" becomes "5551234567", other numbers are kept as is.
                    if (PN1.getBytes().length > 0){
                        if(PN1.startsWith("+1")){
                            strNumber = PN1.substring(2);
                        }else if(PN1.startsWith("1")){
                            strNumber = PN1.substring(1);
                        }else{
                            strNumber = PN1;
                        }
                        myApp.originalMyPhoneNumber = strNumber;
                    }
                    else{
                        Log.d(TAG, "telManager.getLine1Number(): "+PN1);
                    }
                }

                if(myApp.originalMyPhoneNumber_MVNO == null){
                    myApp.originalMyPhoneNumber_MVNO = sharedPref.getString("Original_PhoneNumber_MVNO", innoCapActivity.getString(R.string.default_original_phoneNumber_mvno));
                }

                // Keeps only the last 10 characters, e.g. an 11-character "15551234567" stored
                // earlier becomes "5551234567".
                if (strNumber.length() >= 11){
                    strNumber = strNumber.substring(strNumber.length() - 10);
                    myApp.originalMyPhoneNumber = strNumber;
                }
                //Set Phone Number
                msg[pos++] = (byte)(strNumber.getBytes().length);
                // Each field is a one-byte length followed by its bytes; the cast keeps only the
                // low 8 bits of lengths over 255.
                for (int i = 0; i < strNumber.getBytes().length; i++)
                    msg[pos++] = strNumber.getBytes()[i];

                Log.tcp(TAG, "strMobileNumber: "+strNumber);

                //Set Caption User Phone Number
                if(myApp.captionUserNumber == null)
                    myApp.captionUserNumber = "";
                msg[pos++] = (byte)(myApp.captionUserNumber.getBytes().length);
                for (int i = 0; i < myApp.captionUserNumber.getBytes().length; i++)
                    msg[pos++] = myApp.captionUserNumber.getBytes()[i];

                //Set Last Call Phone Number
                if(myApp.lastCallNumber == null)
                    myApp.lastCallNumber = "";
                // Separators such as spaces and dashes are removed before the last call number is
                // packed.
                String strLastCallNumber = PhoneNumberUtils.stripSeparators(myApp.lastCallNumber);
                msg[pos++] = (byte)(strLastCallNumber.getBytes().length);
                for (int i = 0; i < strLastCallNumber.getBytes().length; i++)
                    msg[pos++] = strLastCallNumber.getBytes()[i];

                //Trailing zero byte
                msg[pos++] = 0;

                //Check Sum
                int sum = 0;
                // The checksum is the low byte of the sum of signed bytes from index 0 up to the
                // trailing zero, taken while both length bytes are still 0.
                for (int i = 0; i < pos; i++)
                    sum = (sum + msg[i]);
                msg[pos++] = (byte)sum;

                //Set Length
                length = pos - 2;
                // Length counts everything after the two length bytes, checksum included. With a
                // 10-digit number and two empty fields: msg ID at 2, count at 3, digits at 4 to
                // 13, counts at 14 and 15, zero at 16, checksum at 17, so pos is 18 and length 16.
                msg[0] = (byte) ((length >> 8) & 0xFF);
                msg[1] = (byte)(length & 0xFF);

                //FL
                fl = ((msg[0] & 0xFF) + (msg[1] & 0xFF));
                // FL is added to every byte from the message ID up to the trailing zero, leaving
                // the length bytes and checksum unchanged; in the example above FL is 0 + 16 = 16.
                for(int i = 2; i < (pos - 1); i++)
                    msg[i] += fl;

                //KN
                kn = ((msg[3] & 0xFF) + (msg[4] & 0xFF)) & 0xFF;
                // KN is taken from bytes 3 and 4 after FL was added, i.e. the number length byte
                // and first number byte, so the reader must subtract KN before FL.
                tcp_SET_CALL_BACK_INFO_kn = kn;
                // KN is added from index 5 on, so bytes 3 and 4 stay recoverable to rebuild KN on
                // the receiving side.
                for(int i = 5; i < (pos - 1); i++)
                    msg[i] += kn;

                Log.tcp(TAG, "SET_CALL_BACK_INFO tx -> fl:" + fl + ", kn:" + kn);

                if(tcpConn_SET_CALL_BACK_INFO == null)
                    return;

                try {
                    // Only pos bytes of the 1024-byte buffer are sent; on a send error the
                    // connection is closed and no timer is started.
                    tcpConn_SET_CALL_BACK_INFO.send(msg, 0, pos);
                } catch (IOException e) {
                    e.printStackTrace();

                    if (tcpConn_SET_CALL_BACK_INFO != null)
                        tcpConn_SET_CALL_BACK_INFO.halt();

                    if (tcpSocket_SET_CALL_BACK_INFO != null) {
                        try {
                            tcpSocket_SET_CALL_BACK_INFO.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    return;
                }

                //Close the connection if no response arrives in time
                if(TCP_SET_CALL_BACK_INFO_Rx_timer == null) {
                    try {
                        // The delay is ParameterID.TCP_RX_MSG_TIMER_VALUE, assuming Timer's
                        // millisecond unit.
                        TCP_SET_CALL_BACK_INFO_Rx_timer = new Timer();
                        TCP_SET_CALL_BACK_INFO_Rx_timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                MainActivity innoCapActivity = MainActivity.instance();
                                if(innoCapActivity == null)
                                    return;

                                // Clearing the field first lets the next request schedule a fresh
                                // timer.
                                TCP_SET_CALL_BACK_INFO_Rx_timer = null;

                                if (tcpConn_SET_CALL_BACK_INFO != null)
                                    tcpConn_SET_CALL_BACK_INFO.halt();

                                if (tcpSocket_SET_CALL_BACK_INFO != null) {
                                    try {
                                        tcpSocket_SET_CALL_BACK_INFO.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Runs only after a timeout, once the connection and socket are
                                // closed.
                                innoCapActivity.checkDataNetworkType();
                            }
                        }, ParameterID.TCP_RX_MSG_TIMER_VALUE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    //========================================= SET_CALL_BACK_INFO ========================================
    //region
    public static void DeSetCallBackInfoResult(int result, int checkSumResult){
        // The result and checksum values are only logged; the handler's effect is to stop the
        // timeout so the connection is not closed by it.
        Log.tcp(TAG, "DeSetCallBackInfoResult: result: "+result+"checkSumResult: "+checkSumResult);
        MainActivity innoCapActivity = MainActivity.instance();
        if(innoCapActivity == null)
            return;
        MyApplication myApp = (MyApplication) innoCapActivity.getApplicationContext();
        if(myApp == null)
            return;

        TcpSetCallBackInfo tcpSetCallBackInfo = myApp.getTcpSetCallBackInfo();
        if(tcpSetCallBackInfo == null)
            return;

        // Cancelling and clearing here keeps the timeout from firing after a reply and lets the
        // next send start a new timer.
        if(tcpSetCallBackInfo.TCP_SET_CALL_BACK_INFO_Rx_timer != null){
            tcpSetCallBackInfo.TCP_SET_CALL_BACK_INFO_Rx_timer.cancel();
            tcpSetCallBackInfo.TCP_SET_CALL_BACK_INFO_Rx_timer = null;
        }
    }
    //endregion

    /*
    ========================================================================================================
                                        byteArrayToHex
    ========================================================================================================
    */
    public static String byteArrayToHex(byte[] a, int bufferSize){
        // Formats the first bufferSize bytes of a as "0xNN " entries with a line break after every
        // 8, e.g. {1, -1} with size 2 gives "0x01 0xff ".
        StringBuilder sb;

        // Null, empty input or a zero size gives an empty string; bufferSize must not exceed
        // a.length, since a[bufferSize-1] is read.
        if(a == null || a.length == 0)
            return "";

        if(bufferSize == 0)
            return "";

        // Capacity is only a hint; each entry actually takes five characters plus line breaks.
        sb = new StringBuilder(bufferSize * 3);

        final int iMax = bufferSize - 1;
        for (int i = 0; i <= iMax; ) {
            // A negative byte prints as its unsigned value, so -1 prints as ff.
            sb.append(String.format("0x%02x", a[i]) + " ");
            if((++i % 8) == 0)
                sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Parses pairs of hex digits into bytes, e.g. "0aff" gives {10, -1}; null or empty input
     * returns null rather than an empty array.
     */
    public static byte[] hexToByteArray(String hexString){
        int len;
        byte[] tempByte;

        if(hexString == null || hexString.length() == 0)
            return null;

        // Integer division drops an odd trailing character: "abc" yields one byte from "ab".
        len = hexString.length() / 2;
        tempByte = new byte[len];

        // Any non-hex pair makes Integer.parseInt throw NumberFormatException, so nothing partial
        // is returned.
        for (int i = 0; i < len; i++)
            tempByte[i] = (byte) Integer.parseInt(hexString.substring(i * 2, (i * 2) + 2), 16);

        return tempByte;
    }

}
