/*
 * Stores data that arrives on the connection owned by the application's TcpCallerIdCtrl and passes
 * it to native decoding, while onConnectionTerminated clears that connection's state.
 * onReceivedData copies the bytes into the holder's receive buffer. Once at least three bytes are
 * present, it halts the connection on a new thread and calls the JNI loader with the buffer, a
 * length built from its first two bytes and the masked kn value. Both callbacks fetch the holder
 * from MyApplication on each call instead of keeping it, and both do nothing when
 * MainActivity.instance() is null.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_CALLER_ID_CTRL implements TcpConnectionListener {
    private static final String TAG = TcpConnectionListener_CALLER_ID_CTRL.class.getSimpleName();

    private MainActivity myMainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;

    public Handler handler = null;

    public TcpConnectionListener_CALLER_ID_CTRL(MainActivity activity)
    {
        myMainActivity = activity;
        myApp = (MyApplication)(activity.getApplicationContext());
        sharedPref = myMainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onReceivedData(TcpConnection conn, byte[] data, int len) {
        TcpSocket socket = conn.getSocket();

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

        // The holder owns the receive buffer, its length, kn, the connection and the receive
        // timer; without it the data has nowhere to go, so the socket is closed.
        TcpCallerIdCtrl tcpCallerIdCtrl = myApp.getTcpCallerIdCtrl();
        if (tcpCallerIdCtrl == null) {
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

        // A null array, a negative length, or a length beyond data or beyond the holder's buffer
        // makes the call return quietly without closing the socket.
        if (rxData == null || rxDataLen < 0 || rxDataLen > rxData.length
                || rxDataLen > tcpCallerIdCtrl.tcpSocket_CALLER_ID_CTRL_rxData.length) {
            return;
        }

        for (int i = 0; i < rxDataLen; i++) {
            tcpCallerIdCtrl.tcpSocket_CALLER_ID_CTRL_rxData[i] = rxData[i];
        }

        tcpCallerIdCtrl.tcpSocket_CALLER_ID_CTRL_rxDataLen = rxDataLen;

        // With fewer than three bytes, the data and its length are stored but nothing is halted or
        // decoded.
        if (tcpCallerIdCtrl.tcpSocket_CALLER_ID_CTRL_rxDataLen >= 3) {
            byte ch1_u  = tcpCallerIdCtrl.tcpSocket_CALLER_ID_CTRL_rxData[0];
            byte ch2_u  = tcpCallerIdCtrl.tcpSocket_CALLER_ID_CTRL_rxData[1];
            // Sum of the first two bytes as signed values, kept to the low eight bits: 0x10 and
            // 0x05 give 21, while 0xF0 (-16) and 0x20 give 16.
            int ch2_len = ( (tcpCallerIdCtrl.tcpSocket_CALLER_ID_CTRL_rxData[0] + tcpCallerIdCtrl.tcpSocket_CALLER_ID_CTRL_rxData[1]) & 0x000000FF);
            int k  = ( tcpCallerIdCtrl.tcp_CALLER_ID_CTRL_kn & 0x000000FF);

            // Stop the connection off the receiving thread once a response has arrived
            new Thread() {
                public void run() {

                    final MainActivity mainActivity = MainActivity.instance();
                    if (mainActivity == null) {
                        return;
                    }

                    TcpCallerIdCtrl tcpCallerIdCtrl = myApp.getTcpCallerIdCtrl();
                    if (tcpCallerIdCtrl == null) {
                        return;
                    }
                    // onConnectionTerminated sets this field to null, so a halt after teardown
                    // throws NullPointerException, which is caught and printed.
                    try {
                        tcpCallerIdCtrl.tcpConn_CALLER_ID_CTRL.halt();
                    }
                    catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

            if (ch2_len <= tcpCallerIdCtrl.tcpSocket_CALLER_ID_CTRL_rxData.length) {
                try {
                    myApp.getJniLoader().CallerIdCtrlResultDe(tcpCallerIdCtrl.tcpSocket_CALLER_ID_CTRL_rxData, ch2_len, k);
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

        TcpCallerIdCtrl tcpCallerIdCtrl = myApp.getTcpCallerIdCtrl();
        if (tcpCallerIdCtrl == null) {
            return;
        }

        tcpCallerIdCtrl.tcpConn_CALLER_ID_CTRL = null;
        tcpCallerIdCtrl.tcpConnLis_CALLER_ID_CTRL = null;
        tcpCallerIdCtrl.tcpSocket_CALLER_ID_CTRL = null;
        if(tcpCallerIdCtrl.TCP_CALLER_ID_CTRL_Rx_timer != null)
        {
            tcpCallerIdCtrl.TCP_CALLER_ID_CTRL_Rx_timer.cancel();
            tcpCallerIdCtrl.TCP_CALLER_ID_CTRL_Rx_timer = null;
        }

        if (e != null) {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_CALLER_ID_CTRL, error: " + e.toString());
        }
        else {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_CALLER_ID_CTRL");
        }
    }

    /**
     * Reads two hex digits per byte, so "0aff" gives {0x0a, -1}; integer halving drops an odd last
     * digit, and a non-hex pair makes parseInt throw.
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
     * n must not exceed ba.length; each byte prints unsigned, so -1 becomes "0xff ", and a line
     * break follows every eighth byte.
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
