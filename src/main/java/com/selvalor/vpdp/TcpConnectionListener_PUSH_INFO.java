/*
 * Handles replies on the push-info TCP connection. Each received chunk is copied into the shared
 * TcpPushInfo buffer held by MyApplication, and a length is taken from its first two bytes. The
 * connection is then halted on a worker thread, and the buffer goes to the JNI loader's
 * PushInfoResultDe. When the connection ends, the references and Rx timer in TcpPushInfo are
 * cleared. The callbacks check MainActivity.instance() each time and stop once it is null.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

public final class TcpConnectionListener_PUSH_INFO implements TcpConnectionListener {

    private static final String TAG = "TcpConnectionListener_APP_CONTROL";

    private MainActivity mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;
    public Handler handler = null;

    /**
     * The cast throws unless the application context is a MyApplication; the callbacks below read
     * the activity again through MainActivity.instance() rather than this field.
     */
    public TcpConnectionListener_PUSH_INFO(MainActivity mainActivity_) {
        this.mainActivity = mainActivity_;
        this.myApp = (MyApplication)mainActivity.getApplicationContext();
        this.sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onReceivedData(final TcpConnection conn, final byte[] data, final int rxDataLen) {
        TcpSocket sock = conn.getSocket();

        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            try{
                sock.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
            return;
        }

        final TcpPushInfo tcpPushInfo = myApp.getTcpPushInfo();

        // Drops a chunk with a negative count, or one that would read past data or overflow the
        // shared receive buffer, without closing the socket.
        if(rxDataLen < 0 || rxDataLen > data.length || rxDataLen > tcpPushInfo.tcpSocket_PUSH_INFO_rxData.length) {
            return;
        }

        // The decode below reads from the shared buffer, not from data, so the bytes must be
        // copied there first.
        for(int i = 0; i < rxDataLen; i++) {
            tcpPushInfo.tcpSocket_PUSH_INFO_rxData[i] = data[i];
        }
        tcpPushInfo.tcpSocket_PUSH_INFO_rxDataLen = rxDataLen;

        if(tcpPushInfo.tcpSocket_PUSH_INFO_rxDataLen >= 3){
            byte int_len_L = tcpPushInfo.tcpSocket_PUSH_INFO_rxData[0];
            byte int_len_H = tcpPushInfo.tcpSocket_PUSH_INFO_rxData[1];

            // Adds the first two bytes as signed values and keeps the low eight bits, giving 0 to
            // 255: 0x10 and 0x02 give 18, while 0xF0 (-16) and 0x20 give 16.
            final int int_len = ((short)((short)tcpPushInfo.tcpSocket_PUSH_INFO_rxData[0] + (short)tcpPushInfo.tcpSocket_PUSH_INFO_rxData[1])) & 0xff;
            final int tcp_kn = tcpPushInfo.tcp_PUSH_INFO_kn & 0xff;

            // The halt is started before the length check, so it runs even when the reply is not
            // decoded; a null stored connection shows up as a caught NullPointerException.
            new Thread(){
                @Override
                public void run(){

                    MainActivity mainActivity = MainActivity.instance();
                    if(mainActivity == null) {
                        return;
                    }

                    MyApplication myApp = (MyApplication)mainActivity.getApplicationContext();
                    if(myApp == null) {
                        return;
                    }


                    TcpPushInfo tcpPushInfo = myApp.getTcpPushInfo();

                    try{
                        tcpPushInfo.tcpConn_PUSH_INFO.halt();
                    } catch(NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }.start();

            // Decodes only when the declared length fits within the bytes received in this chunk.
            if(int_len > tcpPushInfo.tcpSocket_PUSH_INFO_rxDataLen) {
                return;
            }

            try {
                myApp.getJniLoader().PushInfoResultDe(tcpPushInfo.tcpSocket_PUSH_INFO_rxData, int_len, tcp_kn);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onConnectionTerminated(TcpConnection conn, Exception error) {

        final MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null) return;

        mainActivity.dismissProgressDlg();

        if(error != null)
            Log.d(TAG, "Login - onConnectionTerminated: error: " + error.toString());
        else
            Log.d(TAG, "Login - onConnectionTerminated: error: " + "null");

        TcpPushInfo tcpPushInfo = myApp.getTcpPushInfo();

        // Clears all three references and cancels the timer so nothing from this connection
        // outlives it; a null TcpPushInfo throws a NullPointerException, which is caught below.
        try {
            tcpPushInfo.tcpConn_PUSH_INFO = null;
            tcpPushInfo.tcpConnLis_PUSH_INFO = null;
            tcpPushInfo.tcpSocket_PUSH_INFO = null;

            if(tcpPushInfo.TCP_PUSH_INFO_Rx_timer != null) {
                tcpPushInfo.TCP_PUSH_INFO_Rx_timer.cancel();
                tcpPushInfo.TCP_PUSH_INFO_Rx_timer = null;
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses two hex digits per byte, so "0a1b" gives {0x0a, 0x1b}; an odd trailing digit is
     * ignored, and null or empty input returns null.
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
     * Writes each of the first length bytes as "0x%02x " with a newline after every eighth, so {1,
     * -1} gives "0x01 0xff "; length must lie between 0 and ba.length.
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
