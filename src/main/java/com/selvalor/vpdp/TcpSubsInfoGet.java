/*
 * Builds and sends a SUBS_INFO_GET request to the TCP proxy server and applies the server's reply
 * to stored preferences and application fields. ready_TCP_SUBS_INFO_GET checks for a stored VoIP
 * token, then on a worker thread replaces any previous connection, encodes the caption user number
 * and device index into a length-prefixed, checksummed, byte-shifted packet, sends it and arms a
 * one-shot reply timer. DeSubsInfoGetResult takes the reply's parsed fields, cancels that timer,
 * drops replies with a bad checksum, and on success saves the subscriber details and URLs and
 * refreshes open settings screens. The connection, socket, listener and timer live on the instance
 * that MyApplication hands out, so both methods share state through that object. The two hex
 * helpers are standalone converters.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class TcpSubsInfoGet {
    private final static String TAG = "TcpSubsInfoGet";

    private MyApplication myApp = null;

    private SharedPreferences sharedPref = null;

    public Handler handler = null;

    /**
     * Counts replies that passed the checksum test, whatever their result code; incremented only
     * in DeSubsInfoGetResult.
     */
    public int subsInfoGet_Rx_Flag;

    public int tcpSocket_SUBS_INFO_GET_rxDataLen = 0;
    /**
     * Receive buffer of 1024 bytes, allocated once in the constructor and zeroed before each new
     * request rather than reallocated.
     */
    public byte[] tcpSocket_SUBS_INFO_GET_rxData = null;
    public IpAddress ipAddr_SUBS_INFO_GET = null;
    public TcpSocket tcpSocket_SUBS_INFO_GET = null;
    public TcpConnection tcpConn_SUBS_INFO_GET = null;
    public TcpConnectionListener_SUBS_INFO_GET tcpConnLis_SUBS_INFO_GET = null;
    /**
     * Non-null only while a reply is awaited: set when the request is sent, cleared by the timeout
     * task or by DeSubsInfoGetResult.
     */
    public Timer TCP_SUBS_INFO_GET_Rx_timer = null;
    /**
     * Second shift key of the last request sent, kept on the instance and logged next to the
     * length-sum key.
     */
    public int tcp_SUBS_INFO_GET_kn = 0;


    private MainActivity mainActivity = null;


    public TcpSubsInfoGet(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.myApp = (MyApplication) this.mainActivity.getApplicationContext();
        this.sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // The receive buffer exists from construction, so the worker thread can zero it without a
        // null check.
        this.tcpSocket_SUBS_INFO_GET_rxData = new byte[1024];
    }


    // Opens the subscription information TCP connection and sends the SUBS_INFO_GET request
    public int ready_TCP_SUBS_INFO_GET() throws IOException {

        // Returns -1 when there is no activity, -3 when no VoIP token is stored, and 0 once the
        // worker thread is started; 0 does not mean the send succeeded.
        Log.cwd(TAG, "20210702 - Start 000 ready_TCP_SUBS_INFO_GET()");

        if (MainActivity.instance() == null) {
            Log.cwd(TAG, "ready_TCP_SUBS_INFO_GET(): InnoCapActivity.instance() == null");
            return -1;
        }
        sharedPref.getBoolean("APP_ACTION_REGISTER", false);
        String KEY_VOIP_TOKEN = sharedPref.getString("KEY_VOIP_TOKEN", "");
        Log.cwd(TAG, "20210702 - Start 001 KEY_VOIP_TOKEN length : " + KEY_VOIP_TOKEN.length());
        if(KEY_VOIP_TOKEN.length() < 1) {
            return -3;
        }

        // The stored token becomes the application's registration id before any network work
        // starts.
        myApp.regid = KEY_VOIP_TOKEN;

        Log.cwd(TAG, "20210702 - Start 002 ready_TCP_SUBS_INFO_GET()");

        // Network work runs on a new thread; it acts on the instance from
        // myApp.getTcpSubsInfoGet() and returns quietly if the activity or that instance is gone.
        new Thread() {
            public void run() {
                MainActivity activity = MainActivity.instance();
                if (activity == null) {
                    return;
                }
                TcpSubsInfoGet tcpSubsInfoGet = myApp.getTcpSubsInfoGet();
                if (tcpSubsInfoGet == null) {
                    return;
                }

                IpAddress ipaddr = null;
                try {
                    ipaddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                } catch (UnknownHostException e2) {
                    e2.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : SUBS_INFO_GET");
                    return;
                }

                // Any earlier connection and socket are shut down first, so a repeated request
                // never leaves two open links to the proxy.
                if (tcpSubsInfoGet.tcpConn_SUBS_INFO_GET != null) {
                    tcpSubsInfoGet.tcpConn_SUBS_INFO_GET.halt();
                }
                if (tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET != null) {
                    try {
                        tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                tcpSubsInfoGet.ipAddr_SUBS_INFO_GET = ipaddr;
                // The listener is created once and reused by every later connection.
                if (tcpSubsInfoGet.tcpConnLis_SUBS_INFO_GET == null) {
                    tcpSubsInfoGet.tcpConnLis_SUBS_INFO_GET = new TcpConnectionListener_SUBS_INFO_GET(activity);
                }

                Log.tcp(TAG, "TcpSocket - SUBS_INFO_GET : start");
                try {
                    // On failure both objects are torn down and the thread ends without arming the
                    // reply timer.
                    tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET = new TcpSocket(ipAddr_SUBS_INFO_GET, myApp.TCP_PROXY_SERVER_PORT, null);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Log.tcp(TAG, "TcpSocket Error : SUBS_INFO_GET");
                    if (tcpSubsInfoGet.tcpConn_SUBS_INFO_GET != null) {
                        tcpSubsInfoGet.tcpConn_SUBS_INFO_GET.halt();
                    }
                    if (tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET != null) {
                        try {
                            tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    return;
                }
                Log.tcp(TAG, "TcpConnection - SUBS_INFO_GET : start");
                tcpSubsInfoGet.tcpConn_SUBS_INFO_GET = new TcpConnection(tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET, tcpSubsInfoGet.tcpConnLis_SUBS_INFO_GET);
                tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET_rxDataLen = 0;
                // Clearing the length and buffer before sending means no bytes from an earlier
                // reply remain when the new one arrives.
                Arrays.fill(tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET_rxData, (byte) 0);

                int i;
                byte[] reqData = new byte[1024];

                Arrays.fill(reqData, (byte) 0);


                int flByte = 0;

                // Length placeholder, filled in after the packet is built
                reqData[0] = 0x00;
                reqData[1] = 0x00;

                // Packet layout: two length bytes, message id, code length, code bytes, eight
                // device-index bytes, then one checksum byte.
                reqData[2] = (byte) MsgID.MIPX_MSG_SUBS_INFO_GET;


                // If no caption user number is held in memory it is loaded from preferences,
                // defaulting to "NONE", so the code field is never null.
                if (myApp.captionUserNumber == null) {

                    myApp.captionUserNumber = "";
                    myApp.captionUserNumber = sharedPref.getString("CaptionUserNumber", "NONE");

                }
                String registrationCode = myApp.captionUserNumber;

                // The code is measured in bytes of the platform default charset, not characters;
                // its byte count goes in one length byte.
                reqData[3] = (byte) registrationCode.getBytes().length;

                for (i = 0; i < registrationCode.getBytes().length; i++) {
                    reqData[4 + i] = registrationCode.getBytes()[i];
                }

                // For a four-byte code such as "1234", the code fills bytes 4 to 7 and the device
                // index starts at byte 8.
                int alarmIndex = registrationCode.getBytes().length + 4;

                Log.tcp("SUBS_INFO_GET", "CU Number : " + myApp.captionUserNumber);

                // Device index, big-endian
                reqData[alarmIndex] = (byte) ((myApp.devIdx >> 56) & 0xFF);
                reqData[alarmIndex + 1] = (byte) ((myApp.devIdx >> 48) & 0xFF);
                reqData[alarmIndex + 2] = (byte) ((myApp.devIdx >> 40) & 0xFF);
                reqData[alarmIndex + 3] = (byte) ((myApp.devIdx >> 32) & 0xFF);
                reqData[alarmIndex + 4] = (byte) ((myApp.devIdx >> 24) & 0xFF);
                reqData[alarmIndex + 5] = (byte) ((myApp.devIdx >> 16) & 0xFF);
                reqData[alarmIndex + 6] = (byte) ((myApp.devIdx >> 8) & 0xFF);
                reqData[alarmIndex + 7] = (byte) ((myApp.devIdx) & 0xFF);

                Log.cwd(TAG, "SUBS_INFO_GET DevIdx: " + myApp.devIdx);

                // Continuing the example, the device index fills bytes 8 to 15, so the checksum
                // goes at byte 16.
                int alarmIndex1 = alarmIndex + 8;

                // Calculate check sum
                int checkSum = 0;
                for (i = 0; i < alarmIndex1; i++) {
                    checkSum += reqData[i];
                }
                reqData[alarmIndex1] = (byte) (checkSum & 0xff);

                // The length excludes its own two bytes: for the example, 17 bytes in all gives
                // 15, written big-endian as 0x00 0x0F.
                int len = (alarmIndex1 + 1) - 2;  // +1 for check sum

                reqData[0] = (byte) ((len >> 8) & 0xFF);
                reqData[1] = (byte) (len & 0xFF);

                // The first key is the sum of the two length bytes, not the length value itself:
                // 15 gives 15, while a length of 300 (0x01 0x2C) gives 1 + 44 = 45.
                flByte = (reqData[0] & 0xFF) + (reqData[1] & 0xFF);

                // Adds the first key to bytes 2 through alarmIndex1 - 1; the checksum byte and the
                // length bytes stay unshifted.
                for (i = 0; i < (alarmIndex1 - 2); i++)
                    reqData[2 + i] = (byte) (reqData[2 + i] + flByte);

                // The second key uses bytes 3 and 4 after the first shift, so in the example it is
                // (4 + 15) + ('1' + 15) = 19 + 64 = 83, masked to eight bits.
                tcpSubsInfoGet.tcp_SUBS_INFO_GET_kn = (reqData[3] & 0xFF) + (reqData[4] & 0xFF);
                tcpSubsInfoGet.tcp_SUBS_INFO_GET_kn = tcpSubsInfoGet.tcp_SUBS_INFO_GET_kn & 0xFF;
                // Adds the second key to bytes 5 through alarmIndex1 - 1, so byte 4 carries only
                // the first shift and bytes 3 and 4 stay usable for rebuilding the key.
                for (i = 0; i < (alarmIndex1 - 5); i++) {
                    reqData[5 + i] = (byte) (reqData[5 + i] + tcpSubsInfoGet.tcp_SUBS_INFO_GET_kn);
                }

                Log.tcp(TAG, "SUBS_INFO_GET tx -> " + "fl:" + flByte + ", kn:" + tcpSubsInfoGet.tcp_SUBS_INFO_GET_kn);

                if (tcpSubsInfoGet.tcpConn_SUBS_INFO_GET == null) {
                    return;
                }
                try {
                    // Sends exactly alarmIndex1 + 1 bytes, the checksum included; a send failure
                    // tears down the link before the timer is armed.
                    tcpSubsInfoGet.tcpConn_SUBS_INFO_GET.send(reqData, 0, alarmIndex1 + 1);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    if (tcpSubsInfoGet.tcpConn_SUBS_INFO_GET != null) {
                        tcpSubsInfoGet.tcpConn_SUBS_INFO_GET.halt();
                    }
                    if (tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET != null) {
                        try {
                            tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    return;
                }
                // A timer is scheduled only when none is pending, so an earlier request's timer
                // still covers this one.
                if (tcpSubsInfoGet.TCP_SUBS_INFO_GET_Rx_timer == null) {
                    try {
                        tcpSubsInfoGet.TCP_SUBS_INFO_GET_Rx_timer = new Timer();
                        tcpSubsInfoGet.TCP_SUBS_INFO_GET_Rx_timer.schedule(new TimerTask() {
                            public void run() {
                                MainActivity activity = MainActivity.instance();
                                if (activity == null) {
                                    return;
                                }
                                TcpSubsInfoGet tcpSubsInfoGet = myApp.getTcpSubsInfoGet();
                                // Clearing the field first lets the next request arm a fresh
                                // timer; the task then closes the link and asks the activity to
                                // check the data network type.
                                tcpSubsInfoGet.TCP_SUBS_INFO_GET_Rx_timer = null;
                                if (tcpSubsInfoGet.tcpConn_SUBS_INFO_GET != null) {
                                    tcpSubsInfoGet.tcpConn_SUBS_INFO_GET.halt();
                                }
                                if (tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET != null) {
                                    try {
                                        tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                activity.checkDataNetworkType();
                            }
                        }, ParameterID.TCP_RX_MSG_TIMER_VALUE);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }.start();

        return 0;
    }

    public static void DeSubsInfoGetResult(int nResult, int authState, String subsName, String subsMbn, String subsEmail, String manualURL, String faqURL, String deskViewURL, String callFwURL, int checkSumResult) {

        Log.cwd(TAG + " 20210113",
                "DeSubsInfoGetResult: " +
                        "result: " + nResult +
                        ", authState: " + authState +
                        ", subsName: " + subsName +
                        ", mobileNumber: " + subsMbn +
                        ", emailAddr: " + subsEmail +
                        ", manualURL: " + manualURL +
                        ", faqURL: " + faqURL +
                        ", deskViewURL: " + deskViewURL +
                        ", callFwURL: " + callFwURL +
                        ", checkSumResult: " + checkSumResult);

        MainActivity activity = MainActivity.instance();

        if (activity == null)
            return;

        MyApplication myApp = (MyApplication) activity.getApplicationContext();
        if (myApp == null)
            return;

        TcpSubsInfoGet tcpSubsInfoGet = myApp.getTcpSubsInfoGet();
        if (tcpSubsInfoGet == null)
            return;

        // The timer is cancelled before the checksum test, so even a rejected reply stops the
        // timeout teardown.
        if (tcpSubsInfoGet.TCP_SUBS_INFO_GET_Rx_timer != null) {
            tcpSubsInfoGet.TCP_SUBS_INFO_GET_Rx_timer.cancel();
            tcpSubsInfoGet.TCP_SUBS_INFO_GET_Rx_timer = null;
        }

        // Any nonzero checksum result discards the reply without counting it or touching
        // preferences.
        if (checkSumResult != 0) {
            return;
        }

        tcpSubsInfoGet.subsInfoGet_Rx_Flag++;

        Log.d2(TAG, "onReceivedPacket: SUBS_INFO_GET_RESULT : " + nResult);

        // Only a success result stores data; other result codes are counted and logged but change
        // nothing.
        if (nResult == ParameterID.MIPX_RESULT_SUCCESS) {
            SharedPreferences.Editor editor = tcpSubsInfoGet.sharedPref.edit();
            editor.putInt("PREF_AUTH_STATE", authState);
            editor.putString("PREF_CaptionUserName", subsName);
            editor.putString("PREF_CaptionUserMobileNumber", subsMbn);
            editor.putString("PREF_CaptionUserEmail", subsEmail);

            // The editor has not been applied yet, so this logs the email stored before this
            // reply.
            Log.cwd(TAG, "20220216 02 - email: " + tcpSubsInfoGet.sharedPref.getString("PREF_CaptionUserEmail", "name@com"));

            // Manual and FAQ URLs are written under two keys each, and the DeskView and
            // call-forwarding URLs under two keys each, so both sets of keys stay equal.
            editor.putString("MANUAL_URL", manualURL);
            editor.putString("FAQ_URL", faqURL);
            editor.putString("USER_MANUAL", manualURL);
            editor.putString("USER_FAQS", faqURL);
            editor.putString("DESK_VIEW_URL", deskViewURL);
            editor.putString("CALL_FW_URL", callFwURL);
            editor.putString("DESKVIEW_MANUAL", deskViewURL);
            editor.putString("INBOUND_CALL_CAPTIONING_MANUAL", callFwURL);

            myApp.gettingStartedUserGuideURL = manualURL;

            myApp.howToUseUrl = manualURL;
            myApp.faqsUrl = faqURL;
            myApp.frequentlyAskedQuestionsURL = faqURL;

            myApp.selvalorDeskviewURL = deskViewURL;
            myApp.inboundCallCaptioningURL = callFwURL;
            // apply() commits all the edits together without blocking this thread.
            editor.apply();

            try {
                // Each settings screen is looked up by its title tag; refreshes are posted to the
                // UI thread so they may touch views whatever thread delivers the reply.
                final SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.title_settings));
                if (fragment != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            fragment.refreshInformation();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                final SettingsVerifiedFragment fragment = (SettingsVerifiedFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.title_settings_my_profile));
                if (fragment != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            fragment.refreshInformation();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Reads two hex digits per byte; an odd trailing digit is ignored, and a non-hex digit makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static byte[] hexToByteArray(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }

        byte[] ba = new byte[hex.length() / 2];
        for (int i = 0; i < ba.length; i++) {
            ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ba;
    }


    /**
     * Formats the first length bytes as "0x.." entries separated by spaces, starting a new line
     * after every eighth; length must not exceed a.length.
     */
    public static String byteArrayToHex(byte[] a, int length) {
        if ((a == null) || (a.length == 0)) return "";

        if (length == 0)
            return "";

        StringBuilder sb = new StringBuilder(length * 3);
        for (int x = 0; x < length; x++) {
            byte b = a[x];
            // A negative byte prints as its unsigned value, so -1 becomes 0xff.
            sb.append(String.format("0x%02x", b) + " ");
            if (((x + 1) % 8) == 0) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }


}
