/*
 * Handles the do-not-disturb control link. A received packet is bounds-checked and copied into the
 * rx buffer of MyApplication's TcpDoNotDisturbCtrl, and any packet of three or more bytes is taken
 * as the reply of the exchange. That reply starts a thread that halts the connection, while the
 * calling thread passes the buffer to DoNotDisturbCtrlResultDe with a length taken from the first
 * two bytes and the stored key number. When the link ends, its connection, listener and socket
 * references are cleared and its receive timer is cancelled.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_DO_NOT_DISTURB_CTRL implements TcpConnectionListener {
    private static final String TAG = TcpConnectionListener_DO_NOT_DISTURB_CTRL.class.getSimpleName();
    private MainActivity        mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;
    public Handler handler = null;
    public TcpConnectionListener_DO_NOT_DISTURB_CTRL(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        myApp = (MyApplication) this.mainActivity.getApplicationContext();
        sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }
    @Override
    public void onReceivedData(TcpConnection tcpConnection, byte[] data, int size) {
        int             i;
        TcpSocket obj = tcpConnection.getSocket();
        MainActivity ma = MainActivity.instance();
        // With no live MainActivity the socket is closed and the packet is dropped.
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
        TcpDoNotDisturbCtrl tcpDoNotDisturbCtrl = applicationContext.getTcpDoNotDisturbCtrl();
        if (tcpDoNotDisturbCtrl == null)        return;

        // A negative size, or one larger than either array, drops the packet so the copy stays in
        // bounds.
        if (size < 0 || size > data.length || size > tcpDoNotDisturbCtrl.tcpSocket_DO_NOT_DISTURB_CTRL_rxData.length) {
            return;
        }
        for( i=0; i<size; i++ ){
            tcpDoNotDisturbCtrl.tcpSocket_DO_NOT_DISTURB_CTRL_rxData[i] = data[i];
        }
        tcpDoNotDisturbCtrl.tcpSocket_DO_NOT_DISTURB_CTRL_rxDataLen = size;
        // Packets shorter than three bytes are stored but cause neither a halt nor a decode.
        if( tcpDoNotDisturbCtrl.tcpSocket_DO_NOT_DISTURB_CTRL_rxDataLen >= 3 ){
            int hx_keyNo        = tcpDoNotDisturbCtrl.tcpSocket_DO_NOT_DISTURB_CTRL_rxData[0];    // keyNo
            int hx_length       = tcpDoNotDisturbCtrl.tcpSocket_DO_NOT_DISTURB_CTRL_rxData[1];
            // dec_length is the low byte of byte 0 plus byte 1: 03 FE gives 0x101 & 0xff, which is
            // 1.
            int dec_length      = (((tcpDoNotDisturbCtrl.tcpSocket_DO_NOT_DISTURB_CTRL_rxData[0] & 0xFF) + (tcpDoNotDisturbCtrl.tcpSocket_DO_NOT_DISTURB_CTRL_rxData[1] & 0xFF)) & 0xff);
            // The stored key number is masked to 0..255 before the decoder gets it.
            int keyNo           = tcpDoNotDisturbCtrl.tcp_DO_NOT_DISTURB_CTRL_kn & 0xff;
            // The halt runs on its own thread and fetches everything again, since the references
            // may already be cleared; a NullPointerException from a cleared
            // tcpConn_DO_NOT_DISTURB_CTRL is caught and printed. The halt and the decode below run
            // concurrently, in no fixed order.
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
                    TcpDoNotDisturbCtrl tcpDoNotDisturbCtrl = applicationContext.getTcpDoNotDisturbCtrl();
                    if (tcpDoNotDisturbCtrl == null) {
                        return;
                    }
                    try {
                        tcpDoNotDisturbCtrl.tcpConn_DO_NOT_DISTURB_CTRL.halt();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            try {
                // Decode failures are printed and otherwise ignored.
                myApp.getJniLoader().DoNotDisturbCtrlResultDe(tcpDoNotDisturbCtrl.tcpSocket_DO_NOT_DISTURB_CTRL_rxData, dec_length, keyNo);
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
        MyApplication applicationContext = myApp;
        if (applicationContext == null)         return;

        TcpDoNotDisturbCtrl tcpDoNotDisturbCtrl = applicationContext.getTcpDoNotDisturbCtrl();
        if (tcpDoNotDisturbCtrl == null)        return;
        // Clearing the references leaves the shared TcpDoNotDisturbCtrl with no live link; the
        // halt thread above then ends in its caught NullPointerException.
        tcpDoNotDisturbCtrl.tcpConn_DO_NOT_DISTURB_CTRL = null;
        tcpDoNotDisturbCtrl.tcpConnLis_DO_NOT_DISTURB_CTRL = null;
        tcpDoNotDisturbCtrl.tcpSocket_DO_NOT_DISTURB_CTRL = null;
        // Timer.cancel discards tasks not yet run, and nulling the field leaves no timer for this
        // dead link.
        if (tcpDoNotDisturbCtrl.TCP_DO_NOT_DISTURB_CTRL_Rx_timer != null) {
            tcpDoNotDisturbCtrl.TCP_DO_NOT_DISTURB_CTRL_Rx_timer.cancel();
            tcpDoNotDisturbCtrl.TCP_DO_NOT_DISTURB_CTRL_Rx_timer = null;
        }
        if (e != null) {
            // Some error has occurred.. Log it!
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_DO_NOT_DISTURB_CTRL, error: " + e.toString());
        } else {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_DO_NOT_DISTURB_CTRL");
        }
    }

    /**
     * Same conversion as in TcpConnectionListener_CONNECTION_OPEN: "ff01" gives {(byte)0xff,
     * 0x01}, odd trailing digits are dropped, and null or empty input returns null.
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
     * Same format as in TcpConnectionListener_CONNECTION_OPEN, eight bytes per line; len must not
     * exceed ba.length.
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
