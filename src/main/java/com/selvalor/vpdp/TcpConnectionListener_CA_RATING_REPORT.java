/*
 * Handles data on the connection owned by the application's TcpCaRatingReport and passes it to
 * native decoding. When the application holds no TcpCaRatingReport, each of the three lookups
 * creates one with the current MainActivity and stores it: in onReceivedData, in the halt thread
 * and in onConnectionTerminated. The holder therefore exists afterwards. Received bytes are copied
 * into the holder's buffer; with three or more bytes, the connection is halted on a new thread and
 * CaRatingReportResultDe gets the buffer, a length from its first two bytes and the masked kn.
 * Termination clears the holder's connection, listener, socket and timer.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_CA_RATING_REPORT implements TcpConnectionListener {
    private static final String TAG = TcpConnectionListener_CA_RATING_REPORT.class.getSimpleName();

    private MainActivity myMainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;

    public Handler handler = null;

    public TcpConnectionListener_CA_RATING_REPORT(MainActivity activity)
    {
        myMainActivity = activity;
        myApp = (MyApplication)(activity.getApplicationContext());
        sharedPref = myMainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onReceivedData(TcpConnection conn, byte[] data, int len) {
        TcpSocket socket = conn.getSocket();

        MainActivity.instance();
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

        // With no application object, the data is dropped, but unlike the missing-activity case
        // the socket is left open.
        if(myApp == null)
        {
            return;
        }

        TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();
        if (tcpCaRatingReport == null) {
            // The new holder is read back through the getter, so later code uses whatever object
            // the application actually stored.
            myApp.setTcpCaRatingReport(new TcpCaRatingReport(mainActivity));
            tcpCaRatingReport = myApp.getTcpCaRatingReport();
        }

        byte[] rxData = data;
        int rxDataLen = len;

        // Out-of-range lengths, including one larger than the holder's buffer, return without
        // storing anything.
        if (rxData == null || rxDataLen < 0 || rxDataLen > rxData.length
                || rxDataLen > tcpCaRatingReport.tcpSocket_CA_RATING_REPORT_rxData.length) {
            return;
        }

        for (int i = 0; i < rxDataLen; i++) {
            tcpCaRatingReport.tcpSocket_CA_RATING_REPORT_rxData[i] = rxData[i];
        }

        tcpCaRatingReport.tcpSocket_CA_RATING_REPORT_rxDataLen = rxDataLen;

        // Shorter data is stored with its length but triggers neither the halt nor the decode.
        if (tcpCaRatingReport.tcpSocket_CA_RATING_REPORT_rxDataLen >= 3) {
            byte ch1_u  = tcpCaRatingReport.tcpSocket_CA_RATING_REPORT_rxData[0];
            byte ch2_u  = tcpCaRatingReport.tcpSocket_CA_RATING_REPORT_rxData[1];
            // Worked example: bytes 0x20 and 0x01 give 33, while 0xFF (-1) and 0x01 give 0,
            // because the signed values are added before the 0xFF mask.
            int ch2_len = ( (tcpCaRatingReport.tcpSocket_CA_RATING_REPORT_rxData[0] + tcpCaRatingReport.tcpSocket_CA_RATING_REPORT_rxData[1]) & 0x000000FF);
            int k  = ( tcpCaRatingReport.tcp_CA_RATING_REPORT_kn & 0x000000FF);

            // Stop the connection off the receiving thread once a response has arrived
            new Thread() {
                public void run() {

                    MainActivity.instance();
                    final MainActivity mainActivity = MainActivity.instance();
                    if (mainActivity == null) {
                        return;
                    }

                    if(myApp == null)
                    {
                        return;
                    }

                    TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();
                    if (tcpCaRatingReport == null) {
                        myApp.setTcpCaRatingReport(new TcpCaRatingReport(mainActivity));
                        tcpCaRatingReport = myApp.getTcpCaRatingReport();
                    }

                    // If the connection field is null, as onConnectionTerminated leaves it, halt
                    // throws NullPointerException, which is caught and printed.
                    try {
                        tcpCaRatingReport.tcpConn_CA_RATING_REPORT.halt();
                    }
                    catch (NullPointerException e) {
                        e.printStackTrace();

                    }
                }
            }.start();

            // The length is checked against the buffer's capacity before native code reads the
            // buffer.
            if (ch2_len <= tcpCaRatingReport.tcpSocket_CA_RATING_REPORT_rxData.length) {
                try {
                    myApp.getJniLoader().CaRatingReportResultDe(tcpCaRatingReport.tcpSocket_CA_RATING_REPORT_rxData, ch2_len, k);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConnectionTerminated(TcpConnection conn, Exception e) {

        MainActivity.instance();
        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        if(myApp == null)
        {
            return;
        }

        TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();
        if (tcpCaRatingReport == null) {
            // A holder is created even here, only to have its connection fields cleared below.
            myApp.setTcpCaRatingReport(new TcpCaRatingReport(mainActivity));
            tcpCaRatingReport = myApp.getTcpCaRatingReport();
        }

        tcpCaRatingReport.tcpConn_CA_RATING_REPORT = null;
        tcpCaRatingReport.tcpConnLis_CA_RATING_REPORT = null;
        tcpCaRatingReport.tcpSocket_CA_RATING_REPORT = null;
        // The timer is cancelled and then nulled so that later null checks see it as stopped.
        if(tcpCaRatingReport.TCP_CA_RATING_REPORT_Rx_timer != null)
        {
            tcpCaRatingReport.TCP_CA_RATING_REPORT_Rx_timer.cancel();
            tcpCaRatingReport.TCP_CA_RATING_REPORT_Rx_timer = null;
        }

        if (e != null) {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_CA_RATING_REPORT, error: " + e.toString());
        }
        else {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_CA_RATING_REPORT");
        }
    }

    /**
     * Two hex digits become one byte, so "ff01" gives {-1, 1}; null or empty input returns null,
     * and an odd last digit is dropped.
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

    /**
     * Each of the first n bytes prints as "0x" plus two unsigned hex digits and a space, with a
     * newline after every eighth; an n above ba.length throws ArrayIndexOutOfBoundsException.
     */
    public static String byteArrayToHex(byte[] ba, int n) {
        if (ba == null || ba.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(n * 3);
        for (int i = 0; i < n; i++) {
            sb.append(String.format("0x%02x", ba[i])).append(" ");

            if (((i + 1) % 8) == 0)
                sb.append("\n");
        }
        return sb.toString();
    }
}
