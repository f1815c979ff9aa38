/*
 * Handles the error-report link. Each received packet is bounds-checked and copied into the rx
 * buffer of MyApplication's TcpErrorReport, and any packet of three or more bytes ends the
 * exchange by halting the connection on a separate thread. When the link ends, its connection,
 * listener and socket references are cleared and its receive timer is cancelled.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_ERROR_REPORT implements TcpConnectionListener {
    /**
     * Log lines from this class carry this literal tag rather than the class name.
     */
    private static final String TAG = "TcpConnectionListener_APP_CONTROL";
    private MainActivity        mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;
    public Handler handler = null;
    public TcpConnectionListener_ERROR_REPORT(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        myApp = (MyApplication) this.mainActivity.getApplicationContext();
        sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }
    @Override
    public void onReceivedData(TcpConnection tcpConnection, byte[] data, int size) {
        int i;
        TcpSocket obj = tcpConnection.getSocket();
        // With no live MainActivity the socket is closed and the packet is dropped.
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            try {
                obj.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        MyApplication applicationContext = myApp;
        if (applicationContext == null)         return;
        TcpErrorReport tcpErrorReport = applicationContext.getTcpErrorReport();
        if (tcpErrorReport == null)        return;
        // A negative size, or one larger than either array, drops the packet so the copy stays in
        // bounds.
        if (size < 0 || size > data.length || size > tcpErrorReport.tcpSocket_ERROR_REPORT_rxData.length) {
            return;
        }
        for (i=0; i<size; i++) {
            tcpErrorReport.tcpSocket_ERROR_REPORT_rxData[i] = data[i];
        }
        tcpErrorReport.tcpSocket_ERROR_REPORT_rxDataLen = size;
        // Shorter packets are only stored; three or more bytes end the connection.
        if (tcpErrorReport.tcpSocket_ERROR_REPORT_rxDataLen >= 3) {
            int hx_keyNo        = tcpErrorReport.tcpSocket_ERROR_REPORT_rxData[0] & 0xFF;    // keyNo
            int hx_length       = tcpErrorReport.tcpSocket_ERROR_REPORT_rxData[1] & 0xFF;
            int dec_keyNo       = tcpErrorReport.tcpSocket_ERROR_REPORT_rxData[0] & 0xFF;
            int dec_length      = tcpErrorReport.tcpSocket_ERROR_REPORT_rxData[1] & 0xFF;
            int keyNo           = tcpErrorReport.tcp_ERROR_REPORT_kn;
            // The halt runs on its own thread and fetches the application and TcpErrorReport
            // again; a NullPointerException from an already cleared tcpConn_ERROR_REPORT is caught
            // and printed.
            new Thread() {
                @Override
                public void run() {
                    MainActivity ma = MainActivity.instance();
                    if (ma == null) {
                        return;
                    }
                    MyApplication applicationContext = myApp;
                    if (applicationContext == null) {
                        return;
                    }
                    TcpErrorReport tcpErrorReport = applicationContext.getTcpErrorReport();
                    if (tcpErrorReport == null) {
                        return;
                    }
                    try {
                        tcpErrorReport.tcpConn_ERROR_REPORT.halt();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            try {
                myApp.getJniLoader();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onConnectionTerminated(TcpConnection tcpConnection, Exception e) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        // Here the application is taken from the live MainActivity's context rather than from the
        // myApp field.
        MyApplication applicationContext = (MyApplication)ma.getApplicationContext();
        if (applicationContext == null)         return;
        TcpErrorReport tcpErrorReport = applicationContext.getTcpErrorReport();
        if (tcpErrorReport == null)        return;
        // Clearing the references leaves TcpErrorReport with no live link, so a halt thread that
        // runs afterwards ends in its caught NullPointerException.
        tcpErrorReport.tcpConn_ERROR_REPORT = null;
        tcpErrorReport.tcpConnLis_ERROR_REPORT = null;
        tcpErrorReport.tcpSocket_ERROR_REPORT = null;
        // Timer.cancel discards tasks not yet run, and the field is nulled along with the link.
        if (tcpErrorReport.TCP_ERROR_REPORT_Rx_timer != null) {
            tcpErrorReport.TCP_ERROR_REPORT_Rx_timer.cancel();
            tcpErrorReport.TCP_ERROR_REPORT_Rx_timer = null;
        }
        if (e != null) {
            // Some error has occurred.. Log it!
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_ERROR_REPORT, error: " + e.toString());
        } else {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_ERROR_REPORT");
        }
    }

    /**
     * Two hex digits per byte, so "0aff" gives {0x0a, (byte)0xff}; an odd trailing digit is
     * dropped, null or empty input returns null, and a pair that isn't hex throws
     * NumberFormatException.
     */
    public static byte[] hexToByteArray(String hex) {
        if(hex == null || hex.length() == 0){
            return null;
        }

        byte[] ba = new byte[hex.length() / 2];
        for(int i = 0; i < ba.length; i++){
            ba[i] = (byte)Integer.parseInt(hex.substring( 2*i, 2*i+2 ), 16);
        }
        return ba;
    }

    /**
     * Writes the first len bytes as "0x%02x ", shown unsigned, with a newline after every eighth;
     * len must not exceed ba.length, and null or empty input returns "".
     */
    public static String byteArrayToHex(byte[] ba, int len) {
        if(ba == null || ba.length == 0){
            return "";
        }

        String type = "x";
        StringBuilder sb = new StringBuilder(len * 3);
        for(int i = 0; i < len; i++){
            sb.append(String.format("0x%02"+type, ba[i])+" ");
            if ((i+1)%8 == 0) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
