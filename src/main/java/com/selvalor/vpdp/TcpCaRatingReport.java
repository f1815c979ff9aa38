/*
 * Sends one rating report to the proxy server from a background thread, then arms a timeout that
 * tears the connection down if no answer arrives. ready_TCP_CA_RATING_REPORT checks for an
 * activity, a connected network and a saved registration flag. It then resolves the server,
 * replaces any earlier socket and connection, builds a 13-byte masked frame from the application's
 * call index and rating values, and sends it. The static DeCaRatingReportResult reaches the
 * instance kept by MyApplication and cancels that timeout. The public fields are shared by the
 * sending thread, the timer thread and the result path.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class TcpCaRatingReport {

    private static final String TAG = TcpCaRatingReport.class.getSimpleName();

    private MainActivity mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;

    public Handler handler = null;

    /**
     * Receive buffer and its fill count; both are reset before each send and are not read anywhere
     * in this class.
     */
    public int tcpSocket_CA_RATING_REPORT_rxDataLen = 0;
    public byte[] tcpSocket_CA_RATING_REPORT_rxData = null;
    public IpAddress ipAddr_CA_RATING_REPORT = null;
    public TcpSocket tcpSocket_CA_RATING_REPORT = null;
    public TcpConnection tcpConn_CA_RATING_REPORT = null;
    public TcpConnectionListener_CA_RATING_REPORT tcpConnLis_CA_RATING_REPORT = null;
    /**
     * The pending reply timeout; non-null means a sent report still awaits its result. The sending
     * thread sets it, and the timer itself or DeCaRatingReportResult clears it.
     */
    public Timer TCP_CA_RATING_REPORT_Rx_timer = null;

    /**
     * Second masking key of the most recently sent frame, kept after the send.
     */
    public int tcp_CA_RATING_REPORT_kn = 0;


    public TcpCaRatingReport(MainActivity activity) {
        this.mainActivity = activity;
        myApp = (MyApplication) this.mainActivity.getApplicationContext();
        sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // The receive buffer is allocated once per instance and only zero-filled on later sends.
        tcpSocket_CA_RATING_REPORT_rxData = new byte[1024];
    }


    public void
    ready_TCP_CA_RATING_REPORT() throws IOException {
        MainActivity mainactivity = MainActivity.instance();
        if (mainactivity == null)
            return;

        if (myApp == null)
            return;

        // getActiveNetworkInfo returns null when no network exists; the resulting
        // NullPointerException falls into the catch and also ends the call quietly.
        ConnectivityManager connectivityManager = (ConnectivityManager) mainactivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (connectivityManager.getActiveNetworkInfo().isConnected() == false)
                return;
        }catch (Exception e)
        {
            return;
        }

        // Nothing is sent until the registration flag has been saved as true.
        boolean isRegister_App = sharedPref.getBoolean("APP_ACTION_REGISTER", false);
        if (isRegister_App == false)
        {
            // not yet register
            return;
        }


        // launch CA_RATING_REPORT
        new Thread() {
            @Override
            public void run() {
                // The thread can run after the activity is gone, so the check is repeated here.
                MainActivity mainactivity = MainActivity.instance();
                if (mainactivity == null)
                    return;
                IpAddress ipAddr = null;
                try {
                    // If the name cannot be resolved, the attempt ends before the earlier
                    // connection is touched.
                    ipAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : CA_RATING_REPORT");

                    return;
                }

                // The earlier connection is halted and its socket closed before new ones are made,
                // so at most one report connection stays open.
                if (tcpConn_CA_RATING_REPORT != null)
                    tcpConn_CA_RATING_REPORT.halt();
                if (tcpSocket_CA_RATING_REPORT != null) {
                    try {
                        tcpSocket_CA_RATING_REPORT.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                ipAddr_CA_RATING_REPORT = ipAddr;
                // The listener is created once and reused by every later connection.
                if (tcpConnLis_CA_RATING_REPORT == null)
                    tcpConnLis_CA_RATING_REPORT = new TcpConnectionListener_CA_RATING_REPORT(mainactivity);

                Log.tcp(TAG, "TcpSocket - CA_RATING_REPORT : start");

                try {
                    // If the socket cannot be opened, the same halt-and-close cleanup runs and
                    // nothing is sent.
                    tcpSocket_CA_RATING_REPORT = new TcpSocket(ipAddr_CA_RATING_REPORT, myApp.TCP_PROXY_SERVER_PORT, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "TcpSocket Error : CA_RATING_REPORT - 1");
                    if (tcpConn_CA_RATING_REPORT != null)
                        tcpConn_CA_RATING_REPORT.halt();
                    if (tcpSocket_CA_RATING_REPORT != null) {
                        try {
                            tcpSocket_CA_RATING_REPORT.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    return;
                }

                Log.cwd(TAG, "20231016 TcpConnection - CA_RATING_REPORT : start");

                tcpConn_CA_RATING_REPORT = new TcpConnection(tcpSocket_CA_RATING_REPORT, tcpConnLis_CA_RATING_REPORT);


                // Set rx data length as zero.
                tcpSocket_CA_RATING_REPORT_rxDataLen = 0;
                Arrays.fill(tcpSocket_CA_RATING_REPORT_rxData, (byte) 0);

                // Frame layout: bytes 0-1 length, 2 message ID, 3-10 call index, 11 review and
                // score, 12 FCS.
                byte[] msgbyte = new byte[1024];
                int msgLength = 13;

                Arrays.fill(msgbyte, (byte) 0);

                msgbyte[1] = 0x00;     // Length 1
                msgbyte[0] = 0x00;     // Length 0
                msgbyte[2] = (byte) MsgID.MIPX_MSG_CA_RATING_REPORT;     // Message ID

                // The call index is written big-endian; for example, callIndex 0x0102 gives byte 9
                // = 0x01, byte 10 = 0x02 and zeros in bytes 3-8.
                msgbyte[3] = (byte) ((myApp.callIndex >> 56) & 0xFF);  // Call Index 0
                msgbyte[4] = (byte) ((myApp.callIndex >> 48) & 0xFF);  // Call Index 1
                msgbyte[5] = (byte) ((myApp.callIndex >> 40) & 0xFF);  // Call Index 2
                msgbyte[6] = (byte) ((myApp.callIndex >> 32) & 0xFF);  // Call Index 3
                msgbyte[7] = (byte) ((myApp.callIndex >> 24) & 0xFF);  // Call Index 4
                msgbyte[8] = (byte) ((myApp.callIndex >> 16) & 0xFF);  // Call Index 5
                msgbyte[9] = (byte) ((myApp.callIndex >> 8) & 0xFF);  // Call Index 6
                msgbyte[10] = (byte) (myApp.callIndex & 0xFF);  // Call Index 7

                // The review index is placed in the tens and the score in the units, so review 3
                // with score 4 gives 34; the cast keeps only the low 8 bits.
                msgbyte[11] = (byte)((myApp.caReviewIndex * 10) + myApp.caRatingScore);  // Review Index & Rating Score
                Log.cwd(TAG, "20231016 TcpConnection - CA_RATING_REPORT : myApp.caReviewIndex: " + myApp.caReviewIndex);
                Log.cwd(TAG, "20231016 TcpConnection - CA_RATING_REPORT : myApp.caRatingScore: " + myApp.caRatingScore);
                Log.cwd(TAG, "20231016 TcpConnection - CA_RATING_REPORT : Score: " + (byte)((myApp.caReviewIndex * 10) + myApp.caRatingScore));


                // Bytes 0, 1 and 12 are still zero here, so the sum covers bytes 2-11 only;
                // storing it as a byte keeps the low 8 bits, the same as an unsigned sum.
                int fcs = 0;
                for (int i = 0; i < msgLength; i++) {
                    fcs += msgbyte[i];
                }

                msgbyte[12] = (byte) (fcs);    // FCS


                /****************************************************************/
                // Add OTP (the FCS byte itself is not masked)
                msgbyte[0] = (byte) 0x00;
                // The length field is 11 and is written after the FCS, so it is not part of the
                // sum.
                msgbyte[1] = (byte) (msgLength - 2);    // msg byte count

                // fl is 11 + 0 = 11, and it is added modulo 256 to bytes 2-11; byte 12 stays as
                // computed.
                int fl = (msgbyte[1] & 0xFF) + (msgbyte[0] & 0xFF);
                for (int i = 2; i < msgLength - 1; i++) {
                    msgbyte[i] = (byte) (msgbyte[i] + fl);
                }

                // kn comes from bytes 3 and 4 after the first mask and is added only to bytes
                // 5-11. For example, zero top call index bytes become 11 and 11, giving kn = 22,
                // so byte 5 ends up with 33 added in total.
                tcp_CA_RATING_REPORT_kn = ((msgbyte[3] & 0xFF)     // Call Index 0
                        + (msgbyte[4] & 0xFF)) & 0xFF;    // Call Index 1
                int kn = tcp_CA_RATING_REPORT_kn;
                for (int i = 5; i < msgLength - 1; i++) {
                    msgbyte[i] = (byte) (msgbyte[i] + kn);
                }
                /****************************************************************/

                Log.tcp(TAG, "CA_RATING_REPORT tx -> fl:" + fl + ", kn:" + kn);


                if (tcpConn_CA_RATING_REPORT == null)
                    return;
                try {
                    // If the send fails, the connection is halted, the socket is closed and no
                    // timeout is armed.
                    tcpConn_CA_RATING_REPORT.send(msgbyte, 0, msgLength);
                } catch (IOException e) {
                    e.printStackTrace();

                    if (tcpConn_CA_RATING_REPORT != null)
                        tcpConn_CA_RATING_REPORT.halt();
                    if (tcpSocket_CA_RATING_REPORT != null) {
                        try {
                            tcpSocket_CA_RATING_REPORT.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    return;
                }


                // A timeout is armed only when none is pending; an earlier pending timer keeps its
                // own deadline.
                if (TCP_CA_RATING_REPORT_Rx_timer == null) {
                    try {
                        // start Rx Wait timer...
                        TCP_CA_RATING_REPORT_Rx_timer = new Timer();
                        TCP_CA_RATING_REPORT_Rx_timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Without an activity the task returns early, leaving the timer
                                // field and connection unchanged.
                                MainActivity mainactivity = MainActivity.instance();
                                if (mainactivity == null)
                                    return;

                                // Clearing the field first lets the next send arm a fresh timeout.
                                TCP_CA_RATING_REPORT_Rx_timer = null;
                                if (tcpConn_CA_RATING_REPORT != null)
                                    tcpConn_CA_RATING_REPORT.halt();
                                if (tcpSocket_CA_RATING_REPORT != null) {
                                    try {
                                        tcpSocket_CA_RATING_REPORT.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                mainactivity.checkDataNetworkType();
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
     * Called when a result arrives. If MyApplication holds no instance, a new one is created and
     * stored. The pending timeout is then cancelled, and the connection itself is left open.
     * checkSumResult is not used in the method body.
     */
    public static void
    DeCaRatingReportResult(int checkSumResult, final int OTP) {

        Log.tcp(TAG, "DeCaRatingReportResult: checkSumResult: " + OTP);

        MainActivity mainactivity = MainActivity.instance();
        if (mainactivity == null)
            return;

        MyApplication myApp = (MyApplication) mainactivity.getApplicationContext();
        if (myApp == null)
            return;

        TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();
        if (tcpCaRatingReport == null) {
            myApp.setTcpCaRatingReport(new TcpCaRatingReport(mainactivity));
            tcpCaRatingReport = myApp.getTcpCaRatingReport();
        }

        if (tcpCaRatingReport.TCP_CA_RATING_REPORT_Rx_timer != null) {
            tcpCaRatingReport.TCP_CA_RATING_REPORT_Rx_timer.cancel();
            tcpCaRatingReport.TCP_CA_RATING_REPORT_Rx_timer = null;
        }

    }

    /**
     * Reads two hex digits per byte; an odd trailing digit is ignored, so "0a1" yields one byte,
     * 0x0a. A non-hex pair makes Integer.parseInt throw NumberFormatException.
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
     * length must not exceed ba.length. Each byte is printed as two unsigned hex digits, so -1
     * appears as "0xff ".
     */
    public static String byteArrayToHex(byte[] ba, int length) {
        if (ba == null || ba.length == 0) {
            return "";
        }
        if (length == 0) {
            return "";
        }

        // The capacity is only an initial estimate; each entry takes five characters and the
        // buffer grows as needed.
        StringBuffer sb = new StringBuffer(length * 3);

        int i = 0;
        while (i < length) {
            sb.append(String.format("0x%02x", ba[i]) + " ");
            // ...-> 0x78 0x01
            i++;

            // A newline follows every eighth byte.
            if (i % 8 == 0) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
