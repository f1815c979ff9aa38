/*
 * Builds a call-failure report and sends it once over a fresh TCP connection to the proxy server
 * set in MyApplication, then waits a fixed time for a reply. ready_TCP_CALL_FAIL_REPORT checks the
 * active network and the stored registration flag, then hands the work to a background thread.
 * That thread closes any earlier connection, packs the call, failure and device fields into a
 * length-prefixed, checksummed and masked frame, and sends it. A one-shot Timer tears the
 * connection down on timeout, and DeCallFailReportResult cancels that timer when a reply arrives.
 * The two static helpers convert between hex text and bytes.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

class TcpCallFailReport {
    private static final String TAG = TcpCallFailReport.class.getSimpleName();
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;
    private MainActivity mainActivity = null;
    public Handler handler = null;

    public int tcpSocket_CALL_FAIL_REPORT_rxDataLen = 0;
    /**
     * Receive buffer of 1024 bytes, allocated once in the constructor and zeroed, with its length
     * reset to 0, before each new send.
     */
    public byte[] tcpSocket_CALL_FAIL_REPORT_rxData = null;

    public IpAddress ipAddr_CALL_FAIL_REPORT = null;

    public TcpSocket tcpSocket_CALL_FAIL_REPORT = null;
    public TcpConnection tcpConn_CALL_FAIL_REPORT = null;
    public TcpConnectionListener_CALL_FAIL_REPORT tcpConnLis_CALL_FAIL_REPORT = null;

    /**
     * Reply timeout; non-null while a reply is awaited, and while it is set a later send schedules
     * no new timer.
     */
    public Timer TCP_CALL_FAIL_REPORT_Rx_timer = null;

    /**
     * Second masking key, taken from frame bytes 3 and 4 after the first masking pass; ranges from
     * 0 to 255.
     */
    public int tcp_CALL_FAIL_REPORT_kn = 0;

    /**
     * The cast assumes the activity's application context is a MyApplication; any other type
     * throws ClassCastException.
     */
    public TcpCallFailReport(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        myApp = (MyApplication) this.mainActivity.getApplicationContext();
        sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        tcpSocket_CALL_FAIL_REPORT_rxData = new byte[1024];
    }

    /**
     * Returns without sending when there is no activity, no app object, no connected network, or
     * the APP_ACTION_REGISTER preference is false or absent.
     */
    public void ready_TCP_CALL_FAIL_REPORT() throws IOException {
        final MainActivity innoCapActivity = MainActivity.instance();
        if (innoCapActivity == null) return;
        if (myApp == null) return;

        ConnectivityManager conMan = (ConnectivityManager) innoCapActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // getActiveNetworkInfo returns null when no network is active; the resulting
            // NullPointerException is caught below and treated as "not connected".
            NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            if (netInfo.isConnected() == false) return;
        } catch (Exception e) {
            return;
        }

        if (sharedPref.getBoolean("APP_ACTION_REGISTER", false) == false) {
            return;
        }

        // Socket work runs off the calling thread, so the public fields below are also touched by
        // the timer thread and by DeCallFailReportResult.
        Thread thread_CALL_FAIL_REPORT = new Thread() {
            public void run() {
                int i;
                byte[] buf = new byte[1024];
                byte[] msgBody;
                int fl;
                int checksum;
                IpAddress ipAddr;
                final MainActivity innoCapActivity = MainActivity.instance();
                if (innoCapActivity == null) {
                    Log.cwd(TAG, "ready_TCP_CALL_FAIL_REPORT(): InnoCapActivity.instance() == null");
                    return;
                }
                try {
                    ipAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : CALL_FAIL_REPORT");
                    return;
                }
                /* conn close */
                if (tcpConn_CALL_FAIL_REPORT != null) {
                    tcpConn_CALL_FAIL_REPORT.halt();
                }
                /* socket close */
                if (tcpSocket_CALL_FAIL_REPORT != null)
                    try {
                        tcpSocket_CALL_FAIL_REPORT.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                ipAddr_CALL_FAIL_REPORT = ipAddr;

                /* createListener_CALL_FAIL_REPORT */
                if (tcpConnLis_CALL_FAIL_REPORT == null) {
                    tcpConnLis_CALL_FAIL_REPORT = new TcpConnectionListener_CALL_FAIL_REPORT(innoCapActivity);
                }

                Log.tcp(TAG, "TcpSocket - CALL_FAIL_REPORT : start");
                try {
                    tcpSocket_CALL_FAIL_REPORT = new TcpSocket(ipAddr_CALL_FAIL_REPORT, myApp.TCP_PROXY_SERVER_PORT, null);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Log.tcp(TAG, "TcpSocket Error : CALL_FAIL_REPORT");
                    /* conn close */
                    if (tcpConn_CALL_FAIL_REPORT != null)
                        tcpConn_CALL_FAIL_REPORT.halt();

                    /* socket close */
                    if (tcpSocket_CALL_FAIL_REPORT != null)
                        try {
                            tcpSocket_CALL_FAIL_REPORT.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    return;
                }
                Log.tcp(TAG,"TcpConnection - CALL_FAIL_REPORT : start");
                tcpConn_CALL_FAIL_REPORT = new TcpConnection(tcpSocket_CALL_FAIL_REPORT, tcpConnLis_CALL_FAIL_REPORT);
                /* rxData Init */
                tcpSocket_CALL_FAIL_REPORT_rxDataLen = 0;
                Arrays.fill(tcpSocket_CALL_FAIL_REPORT_rxData, (byte) 0x00);

                Arrays.fill(buf, (byte) 0x00);
                buf[0] = 0;
                buf[1] = 0;
                buf[2] = (byte) MsgID.MIPX_MSG_CALL_FAIL_REPORT;

                // callIndex is written as 8 bytes, most significant first, into bytes 3 to 10.
                buf[3] = (byte) ((myApp.callIndex >> 56) & 0xFF);
                buf[4] = (byte) ((myApp.callIndex >> 48) & 0xFF);
                buf[5] = (byte) ((myApp.callIndex >> 40) & 0xFF);
                buf[6] = (byte) ((myApp.callIndex >> 32) & 0xFF);
                buf[7] = (byte) ((myApp.callIndex >> 24) & 0xFF);
                buf[8] = (byte) ((myApp.callIndex >> 16) & 0xFF);
                buf[9] = (byte) ((myApp.callIndex >> 8) & 0xFF);
                buf[10] = (byte) ((myApp.callIndex >> 0) & 0xFF);

                buf[11] = (byte) (innoCapActivity.checkDataNetworkType() & 0xff);
                buf[12] = (byte) (myApp.failureCause & 0xff);
                buf[13] = (byte) myApp.callType;

                // A missing number is replaced with "NONE" and written back into myApp, so later
                // reports send "NONE" as well.
                if (myApp.originalMyPhoneNumber == null){
                    myApp.originalMyPhoneNumber = "NONE";
                    Log.cwd(TAG, "myApp.originalMyPhoneNumber is NULL");
                }
                String subscriberID = myApp.originalMyPhoneNumber;
                // The length byte keeps only the low 8 bits, and getBytes() uses the platform
                // default charset; the whole frame must fit in the 1024-byte buf or the copy loops
                // throw.
                buf[14] = (byte) (subscriberID.getBytes().length);

                for (i = 0; i < subscriberID.getBytes().length; i++) {
                    buf[15 + i] = subscriberID.getBytes()[i];
                }
                // fl is the index of the next free byte; with "NONE" it is 15 + 4 = 19.
                fl = 15 + subscriberID.getBytes().length;

                // A null user number becomes "", which is sent as a zero length byte followed by
                // no bytes.
                if (myApp.docUserNumber == null) {
                    myApp.docUserNumber = "";
                }
                String docUserNumber = myApp.docUserNumber;
                buf[fl] = (byte) (docUserNumber.getBytes().length);
                fl += 1;
                for (i = 0; i < docUserNumber.getBytes().length; i++) {
                    buf[fl + i] = docUserNumber.getBytes()[i];
                }
                fl += docUserNumber.getBytes().length;

                buf[fl] = (byte) ((myApp.devIdx >> 56) & 0xFF);
                buf[fl + 1] = (byte) ((myApp.devIdx >> 48) & 0xFF);
                buf[fl + 2] = (byte) ((myApp.devIdx >> 40) & 0xFF);
                buf[fl + 3] = (byte) ((myApp.devIdx >> 32) & 0xFF);
                buf[fl + 4] = (byte) ((myApp.devIdx >> 24) & 0xFF);
                buf[fl + 5] = (byte) ((myApp.devIdx >> 16) & 0xFF);
                buf[fl + 6] = (byte) ((myApp.devIdx >> 8) & 0xFF);
                buf[fl + 7] = (byte) (myApp.devIdx & 0xFF);
                Log.cwd(TAG, "CALL_FAIL_REPORT DevIdx: " + myApp.devIdx);
                fl += 8;

                // Sums the signed bytes 0 to fl-1 while the two length bytes are still 0, and
                // keeps the low 8 bits.
                checksum = 0;
                for (i = 0; i < fl; i++) {
                    checksum += buf[i];
                }
                buf[fl] = (byte) checksum;
                fl += 1;

                // The length field counts every byte after itself. With "NONE" and an empty user
                // number, fl reaches 29 after the checksum, so the length is 27 and bytes 0 and 1
                // are 0x00 and 0x1B.
                fl -= 2;
                buf[0] = (byte) ((fl >> 8) & 0xFF);
                buf[1] = (byte) (fl & 0xFF);

                /* mask the body with the length bytes, then with the key from bytes 3-4 */
                int fl_val = (buf[0] & 0xFF) + (buf[1] & 0xFF);
                // fl_val adds the two length bytes rather than combining them into one value: a
                // length of 300 (0x01, 0x2C) gives 1 + 44 = 45. Bytes 2 to fl are shifted by it,
                // wrapping at 8 bits, and the checksum byte at fl+1 is left as computed.
                for (i = 2; i < fl + 1; i++) {
                    buf[i] += fl_val;
                }
                fl += 2;

                // The key is taken from bytes 3 and 4 after the first pass, so a receiver must
                // undo this second pass before it can undo the first.
                tcp_CALL_FAIL_REPORT_kn = (((buf[3] & 0xFF) + (buf[4] & 0xFF)) & 0xFF);
                checksum = tcp_CALL_FAIL_REPORT_kn;
                // Covers bytes 5 to fl-2, which leaves the checksum byte at fl-1 unchanged again;
                // in the 29-byte example these are bytes 5 to 27.
                for (i = 5; i < fl - 1; i++) {
                    buf[i] += checksum;
                }

                Log.tcp(TAG, "CALL_FAIL_REPORT tx -> fl:" + fl_val + ", kn:" + checksum);
                msgBody = buf;
                // The null check comes after masking, so buf is already built even when the send
                // is skipped.
                if (tcpConn_CALL_FAIL_REPORT == null) return;

                try {
                    // A failed send tears the connection down and returns before any timer is
                    // started, so no reply is awaited.
                    tcpConn_CALL_FAIL_REPORT.send(msgBody, 0, fl);
                } catch (IOException e) {
                    e.printStackTrace();
                    /* conn close */
                    if (tcpConn_CALL_FAIL_REPORT != null)
                        tcpConn_CALL_FAIL_REPORT.halt();

                    /* socket close */
                    if (tcpSocket_CALL_FAIL_REPORT != null)
                        try {
                            tcpSocket_CALL_FAIL_REPORT.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    return;
                }

                // The delay is ParameterID.TCP_RX_MSG_TIMER_VALUE milliseconds, and the Timer runs
                // its task once.
                if (TCP_CALL_FAIL_REPORT_Rx_timer == null) {
                    try {
                        TCP_CALL_FAIL_REPORT_Rx_timer = new Timer();
                        TCP_CALL_FAIL_REPORT_Rx_timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                final MainActivity innoCapActivity = MainActivity.instance();
                                if (innoCapActivity == null) {
                                    return;
                                }
                                // The field is cleared before teardown so the next report can
                                // schedule its own timer. If the activity is gone, the method
                                // returns before this line and the field stays set.
                                TCP_CALL_FAIL_REPORT_Rx_timer = null;
                                /* conn close */
                                if (tcpConn_CALL_FAIL_REPORT != null)
                                    tcpConn_CALL_FAIL_REPORT.halt();

                                /* socket close */
                                if (tcpSocket_CALL_FAIL_REPORT != null)
                                    try {
                                        tcpSocket_CALL_FAIL_REPORT.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                // Called for its side effects only; the returned network type is
                                // discarded.
                                innoCapActivity.checkDataNetworkType();
                            }
                        }, ParameterID.TCP_RX_MSG_TIMER_VALUE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread_CALL_FAIL_REPORT.start();
    }

    /**
     * Runs when a reply is handled. Cancelling and clearing the timer stops the timeout teardown;
     * checkSumResult is only logged, and the connection is left open.
     */
    public static void DeCallFailReportResult(int dlen, int checkSumResult) {
        Log.tcp(TAG,"DeCallFailReportResult: checkSumResult: " + checkSumResult);
        MainActivity innoCapActivity = MainActivity.instance();
        if (innoCapActivity == null) return;
        MyApplication myApp = (MyApplication) innoCapActivity.getApplicationContext();
        if (myApp == null) return;
        TcpCallFailReport tcpCallFailReport = myApp.getTcpCallFailReport();
        if (tcpCallFailReport == null) return;
        if (tcpCallFailReport.TCP_CALL_FAIL_REPORT_Rx_timer != null) {
            tcpCallFailReport.TCP_CALL_FAIL_REPORT_Rx_timer.cancel();
            tcpCallFailReport.TCP_CALL_FAIL_REPORT_Rx_timer = null;

        }

    }

    /**
     * Returns null for null or empty input. Each pair of hex digits becomes one byte, so "0A1f"
     * gives {0x0A, 0x1F}.
     */
    public static byte[] hexToByteArray(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }

        // With an odd length the last character is dropped; a non-hex pair throws
        // NumberFormatException.
        byte[] ba = new byte[hex.length() / 2];
        for (int i = 0; i < ba.length; i++) {
            ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }

        return ba;

    }

    /**
     * Returns "" for a null or empty array or for len 0; len must not exceed ba.length, or ba[i]
     * throws.
     */
    public static String byteArrayToHex(byte[] ba, int len) {
        if (ba == null || ba.length == 0) {
            return "";
        }
        if (len == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(len * 3);
        for (int i = 0; i < len; i++) {
            // Each byte is printed as "0x" plus two lowercase digits and a space, with negative
            // bytes shown as 80 to ff, and a newline follows every 8th byte. {0x01, (byte) 0xAB}
            // with len 2 gives "0x01 0xab ".
            sb.append(String.format("0x%02x", ba[i]) + " ");
            if ((i + 1) % 8 == 0)
                sb.append("\n");
        }
        return sb.toString();
    }
}
