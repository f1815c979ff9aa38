/*
 * Handles replies on the SCF_CTRL TCP connection, buffering them in the TcpSCFCtrl state kept by
 * MyApplication. A reply of three or more bytes triggers a halt of the connection it arrived on,
 * and is passed to the JNI loader's LangCtrlResultDe once its two-byte length fits. On
 * termination, the stored connection, socket and Rx timer are released, but only when the ending
 * socket is the one currently stored. Static helpers convert between hex strings and byte arrays.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_SCF_CTRL implements TcpConnectionListener {

    private static final String TAG = TcpConnectionListener_SCF_CTRL.class.getSimpleName();

    private MainActivity mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;
    public Handler handler = null;


    public TcpConnectionListener_SCF_CTRL(MainActivity mainActivity_) {
        this.mainActivity = mainActivity_;
        this.myApp = (MyApplication)mainActivity.getApplicationContext();
        this.sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onReceivedData(final TcpConnection conn, final byte[] data, final int rxDataLen) { //Server로부터 데이터 수신
        TcpSocket sock = conn.getSocket();

        // Without a live activity or request state the reply has nowhere to go, so the socket is
        // closed and the data dropped.
        final MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null) {
            try{
                sock.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
            return;
        }

        final TcpSCFCtrl tcpSCFCtrl = myApp.getTcpSCFCtrl();
        if(tcpSCFCtrl == null) {
            try{
                sock.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
            return;
        }

        // Rejects a count that is negative or larger than either data or the shared receive
        // buffer; the socket stays open in that case.
        if(rxDataLen < 0 || rxDataLen > data.length || rxDataLen > tcpSCFCtrl.tcpSocket_SCF_CTRL_rxData.length) {
            return;
        }

        for(int i = 0; i < rxDataLen; i++) {
            tcpSCFCtrl.tcpSocket_SCF_CTRL_rxData[i] = data[i];
        }
        tcpSCFCtrl.tcpSocket_SCF_CTRL_rxDataLen = rxDataLen;



        // Shorter replies are buffered and their length recorded but never decoded.
        if(tcpSCFCtrl.tcpSocket_SCF_CTRL_rxDataLen >= 3){
            byte int_len_L = tcpSCFCtrl.tcpSocket_SCF_CTRL_rxData[0];
            byte int_len_H = tcpSCFCtrl.tcpSocket_SCF_CTRL_rxData[1];

            // The length is the low eight bits of the signed sum of bytes 0 and 1: 0x05 and 0x07
            // give 12, and 0x80 (-128) and 0x00 give 128.
            final int int_len = ((short)((short)tcpSCFCtrl.tcpSocket_SCF_CTRL_rxData[0] + (short)tcpSCFCtrl.tcpSocket_SCF_CTRL_rxData[1])) & 0xff;
            // Masking maps the stored signed byte to 0 to 255, so -1 becomes 255.
            final int tcp_kn = tcpSCFCtrl.tcp_SCF_CTRL_kn & 0xff;

            new Thread(){
                @Override
                public void run(){
                    if(MainActivity.instance() == null) return;

                    // Halts the SCF_CTRL connection this reply arrived on. A null connection is
                    // caught as an NPE.


                    try{
                        conn.halt();
                    } catch(NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }.start();

            // The decode runs only if the declared length is no greater than the bytes received,
            // so it never reads past this chunk.
            if(int_len > tcpSCFCtrl.tcpSocket_SCF_CTRL_rxDataLen) {
                return;
            }

            // Any exception from the native decode is printed and swallowed, so the callback
            // always returns normally.
            try {
                myApp.getJniLoader().LangCtrlResultDe(tcpSCFCtrl.tcpSocket_SCF_CTRL_rxData, int_len, tcp_kn);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionTerminated(TcpConnection conn, Exception error) {
        if(MainActivity.instance() == null) return;


        // Clears the connection and socket references held in TcpSCFCtrl and cancels its Rx
        // timer, before logging. The listener is kept for the next request, and a newer
        // request's socket and state are left alone.
        final TcpSCFCtrl tcpSCFCtrl = myApp.getTcpSCFCtrl();
        if(tcpSCFCtrl == null) return;
        // Compares by reference with the socket of the connection that ended.
        if(tcpSCFCtrl.tcpSocket_SCF_CTRL != conn.getSocket()) return;

        tcpSCFCtrl.tcpConn_SCF_CTRL = null;
        tcpSCFCtrl.tcpSocket_SCF_CTRL = null;

        if(tcpSCFCtrl.TCP_SCF_CTRL_Rx_timer != null) {
            tcpSCFCtrl.TCP_SCF_CTRL_Rx_timer.cancel();
            tcpSCFCtrl.TCP_SCF_CTRL_Rx_timer = null;
        }

        if(error != null)
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_SCF_CTRL, " + "error: " + error.toString());
        else
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_SCF_CTRL");
    }

    /**
     * Two hex digits make one byte, so "ff01" gives {-1, 1}; a trailing odd digit is ignored, null
     * or empty returns null, and a non-hex pair throws NumberFormatException.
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
     * Outputs five characters per byte plus a newline after each eighth, so 8 bytes give 41
     * characters; a null or empty array, or zero length, returns an empty string.
     */
    public static String byteArrayToHex(byte[] ba, int length) {
        if (ba == null || ba.length == 0) {
            return "";
        }

        if(length == 0) return "";

        StringBuilder sb = new StringBuilder(length*3);
        for (int i = 0; i < length; i++) {
            sb.append(String.format("0x%02x", ba[i])+" ");
            if((i+1)%8 == 0) {
                sb.append("\n");
            }
        }

        return  sb.toString();
    }
}
