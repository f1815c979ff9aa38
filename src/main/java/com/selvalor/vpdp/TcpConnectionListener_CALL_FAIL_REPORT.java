/*
 * Handles data on the connection owned by the application's TcpCallFailReport. Received bytes go
 * into that object's receive buffer, and data of three or more bytes triggers a halt of the
 * connection on a new thread plus a native CallFailReportResultDe call. When the connection ends,
 * onConnectionTerminated drops the holder's connection, listener and socket references and cancels
 * its receive timer, which is the same state the halt thread reads. Helpers for converting between
 * hex strings and byte arrays sit alongside.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_CALL_FAIL_REPORT implements TcpConnectionListener {
    private static final String TAG = TcpConnectionListener_CALL_FAIL_REPORT.class.getSimpleName();

    private MainActivity myMainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;

    public Handler handler = null;

    /**
     * The activity's application context must be a MyApplication, since otherwise the cast throws
     * ClassCastException.
     */
    public TcpConnectionListener_CALL_FAIL_REPORT(MainActivity activity)
    {
        myMainActivity = activity;
        myApp = (MyApplication)(activity.getApplicationContext());
        sharedPref = myMainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onReceivedData(TcpConnection conn, byte[] data, int len) {
        TcpSocket socket = conn.getSocket();

        // Without a live MainActivity, the data is dropped and the socket is closed instead of the
        // data being stored.
        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            try {
                socket.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        TcpCallFailReport tcpCallFailReport = myApp.getTcpCallFailReport();
        if (tcpCallFailReport == null) {
            try {
                socket.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        byte[] rxData = data;
        int rxDataLen = len;

        if (rxData == null || rxDataLen < 0 || rxDataLen > rxData.length
                || rxDataLen > tcpCallFailReport.tcpSocket_CALL_FAIL_REPORT_rxData.length) {
            return;
        }

        // Only the first rxDataLen bytes are overwritten; later positions in the holder's buffer
        // keep bytes from earlier receives.
        for (int i = 0; i < rxDataLen; i++) {
            tcpCallFailReport.tcpSocket_CALL_FAIL_REPORT_rxData[i] = rxData[i];
        }

        tcpCallFailReport.tcpSocket_CALL_FAIL_REPORT_rxDataLen = rxDataLen;

        if (tcpCallFailReport.tcpSocket_CALL_FAIL_REPORT_rxDataLen >= 3) {
            byte ch1_u  = tcpCallFailReport.tcpSocket_CALL_FAIL_REPORT_rxData[0];
            byte ch2_u  = tcpCallFailReport.tcpSocket_CALL_FAIL_REPORT_rxData[1];
            // Example: first bytes 0x03 and 0x04 make ch2_len 7; because of the 0xFF mask, the
            // result is always 0 to 255.
            int ch2_len = ( (tcpCallFailReport.tcpSocket_CALL_FAIL_REPORT_rxData[0] + tcpCallFailReport.tcpSocket_CALL_FAIL_REPORT_rxData[1]) & 0x000000FF);
            // kn is cut to its low eight bits, so the native call gets a value from 0 to 255.
            int k  = ( tcpCallFailReport.tcp_CALL_FAIL_REPORT_kn & 0x000000FF);

            // Stop the connection off the receiving thread once a response has arrived
            new Thread() {
                public void run() {

                    // MainActivity and the holder are read again when the thread runs, because
                    // either can vanish between the receive and the run.
                    final MainActivity mainActivity = MainActivity.instance();
                    if (mainActivity == null) {
                        return;
                    }

                    TcpCallFailReport tcpCallFailReport = myApp.getTcpCallFailReport();
                    if (tcpCallFailReport == null) {
                        return;
                    }
                    try {
                        tcpCallFailReport.tcpConn_CALL_FAIL_REPORT.halt();
                    }
                    catch (NullPointerException e) {
                        e.printStackTrace();

                    }
                }
            }.start();

            // ch2_len is checked against the buffer's capacity before native code reads the
            // buffer, and this call runs alongside the halt thread just started.
            if (ch2_len <= tcpCallFailReport.tcpSocket_CALL_FAIL_REPORT_rxData.length) {
                try {
                    myApp.getJniLoader().CallFailReportResultDe(tcpCallFailReport.tcpSocket_CALL_FAIL_REPORT_rxData, ch2_len, k);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConnectionTerminated(TcpConnection conn, Exception e) {

        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        TcpCallFailReport tcpCallFailReport = myApp.getTcpCallFailReport();
        if (tcpCallFailReport == null) {
            return;
        }

        tcpCallFailReport.tcpConn_CALL_FAIL_REPORT = null;
        tcpCallFailReport.tcpConnLis_CALL_FAIL_REPORT = null;
        tcpCallFailReport.tcpSocket_CALL_FAIL_REPORT = null;
        // Cancelling and then nulling the timer lets later null checks treat it as stopped.
        if(tcpCallFailReport.TCP_CALL_FAIL_REPORT_Rx_timer != null)
        {
            tcpCallFailReport.TCP_CALL_FAIL_REPORT_Rx_timer.cancel();
            tcpCallFailReport.TCP_CALL_FAIL_REPORT_Rx_timer = null;
        }

        if (e != null) {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_CALL_FAIL_REPORT, error: " + e.toString());
        }
        else {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_CALL_FAIL_REPORT");
        }
    }

    /**
     * Null or empty input returns null; "7f80" gives {127, -128}, and an odd trailing digit is
     * ignored because the length is halved with integer division.
     */
    public static byte[] hexToByteArray(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }

        byte[] ba = new byte[hex.length() / 2];
        for (int i = 0; i < ba.length; i++)
        {
            ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ba;
    }

    public static String byteArrayToHex(byte[] ba, int n) {
        if (ba == null || ba.length == 0) {
            return "";
        }

        // n * 3 is only a starting capacity; each byte appends five characters, plus a newline
        // after every eighth byte, and the builder grows as needed.
        StringBuilder sb = new StringBuilder(n * 3);
        for (int i = 0; i < n; i++) {
            sb.append(String.format("0x%02x", ba[i])).append(" ");

            if (((i + 1) % 8) == 0)
                sb.append("\n");
        }
        return sb.toString();
    }
}
