/*
 * Builds a language-control request, sends it to the TCP proxy server, and applies the server's
 * language reply to the app's preferences and screens. ready_TCP_LANG_CTRL checks the activity,
 * connectivity and the registration flag. On a worker thread it then replaces any earlier
 * connection, encodes the language and phone number into a length-prefixed, checksummed and
 * shifted frame, sends it, and arms a one-shot reply timer. If DeLangCtrlResult runs first, it
 * cancels that timer; otherwise the timer tears the connection down and reposts
 * ready_TCP_LANG_CTRL, so the request repeats until a reply arrives. The connection, buffer, timer
 * and key live in public fields of the instance that MyApplication holds.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class TcpLangCtrl {
    private static final String TAG = "TcpAsrCtrl";

    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;

    public Handler handler = null;

    /**
     * The receive buffer is allocated once in the constructor at 1024 bytes, and it and its fill
     * count are zeroed whenever a new connection is opened.
     */
    public int tcpSocket_LANG_CTRL_rxDataLen = 0;
    public byte[] tcpSocket_LANG_CTRL_rxData = null;

    public IpAddress ipAddr_LANG_CTRL = null;
    public TcpSocket tcpSocket_LANG_CTRL = null;
    public TcpConnection tcpConn_LANG_CTRL = null;
    public TcpConnectionListener_LANG_CTRL tcpConnLis_LANG_CTRL = null;

    /**
     * A non-null timer means a reply is pending; it is cleared either by its own timeout task or
     * by DeLangCtrlResult cancelling it.
     */
    public Timer TCP_LANG_CTRL_Rx_timer = null;

    /**
     * Second shift key, taken from frame bytes 3 and 4 after the first shift and masked to 0..255;
     * kept in a field after each send.
     */
    public int tcp_LANG_CTRL_kn = 0;

    private MainActivity mainActivity;

    /**
     * DeLangCtrlResult also uses the cached "preferences" store through the instance held by
     * MyApplication.
     */
    public TcpLangCtrl(MainActivity activity){
        mainActivity = activity;
        myApp = (MyApplication)mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", 0);

        tcpSocket_LANG_CTRL_rxData = new byte[1024];
    }

    /**
     * Every precondition failure returns silently; the network work runs on a separate thread, so
     * socket and send errors never reach the caller.
     */
    public void ready_TCP_LANG_CTRL() throws IOException {
        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        if (myApp == null){
            return;
        }

        // getActiveNetworkInfo returns null when there is no active network, and the catch turns
        // the resulting exception into a quiet return.
        ConnectivityManager connMgr = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo.isConnected() == false) {
                return;
            }
        }catch(Exception e){
            return;
        }

        // Nothing is sent until the app has been flagged as registered in preferences.
        boolean actionRegister = sharedPref.getBoolean("APP_ACTION_REGISTER", false);
        if(actionRegister == false)
            return;

        Thread thread = new Thread() {
            public void run() {
                final MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) {
                    return;
                }

                IpAddress ipAddr;
                try {
                    ipAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : LANG_CTRL - 0");
                    return;
                }

                // The previous connection is halted and its socket closed before the fields are
                // replaced, so each reconnect leaves only one connection for this instance.
                if (tcpConn_LANG_CTRL != null){
                    tcpConn_LANG_CTRL.halt();
                }
                if (tcpSocket_LANG_CTRL != null){
                    try {
                        tcpSocket_LANG_CTRL.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                ipAddr_LANG_CTRL = ipAddr;

                // The listener is created once and reused across every reconnect.
                if(tcpConnLis_LANG_CTRL == null) {
                    tcpConnLis_LANG_CTRL = new TcpConnectionListener_LANG_CTRL(mainActivity);
                }

                Log.tcp(TAG, "TcpSocket - LANG_CTRL : start");
                try{
                    tcpSocket_LANG_CTRL = new TcpSocket(ipAddr_LANG_CTRL, myApp.TCP_PROXY_SERVER_PORT, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Error
                    Log.tcp(TAG, "TcpSocket Error : LANG_CTRL - 1");
                    if (tcpConn_LANG_CTRL != null){
                        tcpConn_LANG_CTRL.halt();
                    }

                    if (tcpSocket_LANG_CTRL != null){
                        try {
                            tcpSocket_LANG_CTRL.close();
                            tcpSocket_LANG_CTRL = null;
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    return;
                }

                Log.tcp(TAG, "TcpConnection - LANG_CTRL : start");
                // The receive state is reset only after a socket is obtained, so a failed connect
                // leaves the old buffer contents in place.
                tcpConn_LANG_CTRL = new TcpConnection(tcpSocket_LANG_CTRL, tcpConnLis_LANG_CTRL);
                tcpSocket_LANG_CTRL_rxDataLen = 0;
                Arrays.fill(tcpSocket_LANG_CTRL_rxData, (byte) 0);

                // The phone number's byte length plus 6 must fit in this 1024-byte frame.
                byte[] OutMessage = new byte[1024];

                Arrays.fill(OutMessage, (byte) 0);

                int fl = 0;
                int i = 0;

                // Layout: [0..1] body length, [2] type, [3] language, [4] number length, [5..] number, then checksum
                OutMessage[0] = (byte) 0;
                OutMessage[1] = (byte) 0;
                OutMessage[2] = (byte) MsgID.MIPX_MSG_LANG_CTRL;
                OutMessage[3] = (byte) myApp.language;

                Log.tcp(TAG, " LANG_CTRL : " + myApp.language);

                // A null number is replaced with "NONE" and written back to the application, so
                // later sends reuse it.
                if (myApp.originalMyPhoneNumber == null){
                    myApp.originalMyPhoneNumber = "NONE";
                    Log.cwd(TAG, "LANG_CTRL - myApp.originalMyPhoneNumber is NULL");
                }
                String phoneNumber = myApp.originalMyPhoneNumber;
                // The length byte holds only the low 8 bits of the number's byte count, and
                // getBytes uses the platform default charset.
                OutMessage[4] = (byte) phoneNumber.getBytes().length;

                for (i = 0; i < phoneNumber.getBytes().length; i++) {
                    OutMessage[5 + i] = phoneNumber.getBytes()[i];
                }

                // Checksum over all preceding bytes
                int checkSumPos = phoneNumber.getBytes().length + 5;
                // Sums signed byte values over the unscrambled frame while bytes 0 and 1 are still
                // zero; the loop leaves i at checkSumPos, so the checksum lands just after the
                // number. For "NONE", checkSumPos is 9, the checksum sits at index 9, and msgLen
                // is 10.
                for(i = 0, fl = 0; i < checkSumPos; i++){
                    fl = fl + OutMessage[i];
                }
                OutMessage[i] = (byte) (fl & 0xff);

                int msgLen = checkSumPos + 1;
                // The length field counts everything after itself, checksum included; for "NONE"
                // this is 8, written big-endian as 0x00 0x08.
                OutMessage[0] = (byte) (((msgLen - 2) >> 8) & 0xff);
                OutMessage[1] = (byte) ((msgLen - 2) & 0xff);

                // Scramble everything after the length bytes except the checksum
                fl = (OutMessage[0] & 0xff) + (OutMessage[1] & 0xff);
                for (i = 2; i < msgLen - 1; i++) {
                    OutMessage[i] = (byte) (OutMessage[i] + fl);
                }

                // The key comes from the already-shifted language and length bytes; with language
                // 0 and "NONE" it is (0+8) + (4+8) = 20.
                tcp_LANG_CTRL_kn = (OutMessage[3] & 0xff) + (OutMessage[4] & 0xff);
                tcp_LANG_CTRL_kn = tcp_LANG_CTRL_kn & 0xff;

                // Only the number bytes get this second shift, so they carry both offsets while
                // the type, language and length bytes carry only the first.
                for (i = 5; i < msgLen - 1; i++) {
                    OutMessage[i] = (byte) (OutMessage[i] + tcp_LANG_CTRL_kn);
                }

                Log.tcp(TAG, "LANG_CTRL tx -> fl:" + fl + ", kn:" + tcp_LANG_CTRL_kn);

                if (tcpConn_LANG_CTRL == null)
                    return;

                try {
                    // On a send failure the connection is torn down and no timer is armed, so this
                    // call makes no retry.
                    tcpConn_LANG_CTRL.send(OutMessage, 0, msgLen);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Error
                    if (tcpConn_LANG_CTRL != null){
                        tcpConn_LANG_CTRL.halt();
                    }
                    if (tcpSocket_LANG_CTRL != null){
                        try {
                            tcpSocket_LANG_CTRL.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    return;
                }

                // A timer that is already pending is left running and no second one is armed, so
                // repeated calls share one timeout.
                if (TCP_LANG_CTRL_Rx_timer == null) {
                    try {
                        TCP_LANG_CTRL_Rx_timer = new Timer();
                        TCP_LANG_CTRL_Rx_timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                final MainActivity mainActivity = MainActivity.instance();
                                if (mainActivity == null) {
                                    return;
                                }

                                // The field is cleared first so that the reposted
                                // ready_TCP_LANG_CTRL can arm a fresh timer.
                                TCP_LANG_CTRL_Rx_timer = null;

                                if (tcpConn_LANG_CTRL != null) {
                                    tcpConn_LANG_CTRL.halt();
                                }

                                if (tcpSocket_LANG_CTRL != null) {
                                    try {
                                        tcpSocket_LANG_CTRL.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                int dataNetworkType = mainActivity.checkDataNetworkType();
                                if(dataNetworkType == 0){
                                }

                                // The retry runs through the main handler and repeats all of the
                                // connectivity and registration checks, so retries stop once
                                // either check fails.
                                mainActivity.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ready_TCP_LANG_CTRL();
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
        };

        thread.start();
    }

    /**
     * Cancels any pending reply timer, then acts only when checkSumResult is 0; any other value
     * just stops the timeout retry. If no instance exists, one is created and stored, and its
     * timer is null.
     */
    public static void DeLangCtrlResult(int langType, int result, int checkSumResult){
        Log.tcp(TAG, "DeCallerIdCtrlResult: LangType: " + langType + ", result: " + result + ", checkSumResult: " + checkSumResult);

        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null){
            return;
        }

        SharedPreferences sharedPref = mainActivity.getSharedPreferences("preferences", 0);
        final MyApplication myApp = (MyApplication)mainActivity.getApplicationContext();
        if(myApp == null)
            return;

        TcpLangCtrl tcpLC = myApp.getTcpLangCtrl();
        if(tcpLC == null){
            myApp.setTcpLangCtrl(new TcpLangCtrl(mainActivity));
            tcpLC = myApp.getTcpLangCtrl();
        }

        if(tcpLC.TCP_LANG_CTRL_Rx_timer != null){
            tcpLC.TCP_LANG_CTRL_Rx_timer.cancel();
            tcpLC.TCP_LANG_CTRL_Rx_timer = null;
        }

        if(checkSumResult == 0){
            // Only the English and Spanish codes are kept; any other code is stored as English,
            // and the caption_language preference is written to match.
            myApp.language = langType;

            if(langType == ParameterID.MIPX_LANG_ENG){
                SharedPreferences.Editor prefEditor = tcpLC.sharedPref.edit();
                prefEditor.putString("caption_language", mainActivity.getString(R.string.english));
                prefEditor.apply();

                Log.cwd(TAG,  "20210313 langType: ENG");
            }else if(langType == ParameterID.MIPX_LANG_SPN){
                SharedPreferences.Editor prefEditor = tcpLC.sharedPref.edit();
                prefEditor.putString("caption_language", mainActivity.getString(R.string.spanish));
                prefEditor.apply();

                Log.cwd(TAG,  "20210313 langType: ESP");
            }else{
                myApp.language = ParameterID.MIPX_LANG_ENG;

                SharedPreferences.Editor prefEditor = tcpLC.sharedPref.edit();
                prefEditor.putString("caption_language", mainActivity.getString(R.string.english));
                prefEditor.apply();

                Log.cwd(TAG,  "20210313 langType: ENG");
            }

            // Any language other than English forces ASR-only mode. The mode is saved, the
            // application field is updated, and an ASR control request is sent on the UI thread.
            // The editor here comes from the local store, which is the same "preferences" file.
            if(myApp.language != ParameterID.MIPX_LANG_ENG && myApp.asrControlType != ParameterID.MIPX_ASR_ONLY){
                SharedPreferences.Editor prefEditor = sharedPref.edit();
                prefEditor.putString("CAPTION_ASR", mainActivity.getString(R.string.asr_only));
                prefEditor.apply();
                myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.cwd(TAG,  "20210313 Rx LangCtrl -> Tx AsrCtrl : myApp.asrControlType: ASR_ONLY");
                        TcpAsrCtrl tcpAC = myApp.getTcpAsrCtrl();
                        // The ASR controller is created and stored on demand, in the same way this
                        // class is created above.
                        if(tcpAC == null) {
                            tcpAC = new TcpAsrCtrl(mainActivity);
                            myApp.setTcpAsrCtrl(tcpAC);
                        }
                        try {
                            tcpAC.ready_TCP_ASR_CTRL();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(myApp.keypadFragment != null){
                        // Keypad button titles are refreshed only while the keypad tab is the
                        // selected navigation item.
                        int selectedItemId = ((BottomNavigationView)mainActivity.findViewById(R.id.nav_view)).getSelectedItemId();
                        if(selectedItemId == R.id.navigation_keypad){
                            try {
                                myApp.keypadFragment.setButtonLanguageTitle();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // onStart is called directly on the held fragment, and any exception it
                        // throws is swallowed.
                        if(myApp.settingsCaptionModeFragment != null) {
                            myApp.settingsCaptionModeFragment.onStart();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Each pair of characters becomes one byte, so a trailing odd character is dropped and a
     * non-hex pair throws NumberFormatException; for example "0aff" gives {0x0a, (byte)0xff}. A
     * null or empty input returns null.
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
     * len must not exceed ba.length. Each byte is written as "0x" and two hex digits followed by a
     * space, with negative bytes shown as 80 to ff, and a newline follows every eighth byte. The
     * len * 3 capacity is only an initial size, since each entry takes five characters.
     */
    public static String byteArrayToHex(byte[] ba, int len) {
        if (ba == null || ba.length == 0) {
            return "";
        }

        if(len == 0)
            return "";

        StringBuffer sb = new StringBuffer(len * 3);
        int i;
        for (i = 0; i < len; i++) {
            sb.append(String.format("0x%02x", ba[i]) + " ");
            if((i + 1) % 8 == 0){
                sb.append("\n");
            }
        }

        return sb.toString();
    }
}
