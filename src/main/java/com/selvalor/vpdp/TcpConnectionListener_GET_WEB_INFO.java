/*
 * Handles replies on the web-info TCP connection, using the TcpGetWebInfo state that myApp holds.
 * A reply is copied into that state. Once three or more bytes are stored, the connection is halted
 * on a side thread and the native decoder gets the buffer, a length from its first two bytes, and
 * the stored key number. onConnectionTerminated clears the state's connection, listener and socket
 * references and cancels its receive timer.
 */
package com.selvalor.vpdp;

import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_GET_WEB_INFO implements TcpConnectionListener {
    private static final String TAG = TcpConnectionListener_GET_WEB_INFO.class.getSimpleName();

    private MainActivity mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;

    public Handler handler = null;

    /**
     * The callbacks use only myApp from what is cached here.
     */
    public TcpConnectionListener_GET_WEB_INFO(MainActivity activity) {
        mainActivity = activity;
        myApp = (MyApplication)mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", 0);
    }

    @Override
    public void onReceivedData(TcpConnection connection, byte[] buffer, int bufferLen) {
        // The reply is dropped and the socket closed if there is no activity or no web-info state.
        TcpSocket tcpSocket = connection.getSocket();
        MainActivity mainAct = MainActivity.instance();
        if (mainAct == null) {
            try {
                tcpSocket.close();
            } catch (IOException exc) {
                exc.printStackTrace();
            }
            return;
        }

        TcpGetWebInfo tcpGetWebInfo = myApp.getTcpGetWebInfo();
        if (tcpGetWebInfo == null) {
            try {
                tcpSocket.close();
            } catch (IOException exc) {
                exc.printStackTrace();
            }
            return;
        }

        //
        // save the target data and data length
        //
        int rxLen = Math.min(bufferLen, tcpGetWebInfo.tcpSocket_GET_WEB_INFO_rxData.length);
        // Bytes beyond the buffer's capacity are discarded, and rxDataLen is set to what was kept.
        for (int i=0 ; i<rxLen ; i++)
            tcpGetWebInfo.tcpSocket_GET_WEB_INFO_rxData[i] = buffer[i];
        tcpGetWebInfo.tcpSocket_GET_WEB_INFO_rxDataLen = rxLen;
        int cmd = 0;
        int contentType = 0;

        if (tcpGetWebInfo.tcpSocket_GET_WEB_INFO_rxDataLen >= 3) {
            cmd = (int)tcpGetWebInfo.tcpSocket_GET_WEB_INFO_rxData[0];
            contentType = (int)tcpGetWebInfo.tcpSocket_GET_WEB_INFO_rxData[1];
            // The sign-extended bytes 0 and 1 are summed and masked to one byte. For example, 0x80
            // (-128) and 0x90 (-112) give -240, which masks to 16.
            int totalLen = ((int)(tcpGetWebInfo.tcpSocket_GET_WEB_INFO_rxData[0])) +
                    ((int)(tcpGetWebInfo.tcpSocket_GET_WEB_INFO_rxData[1]));
            totalLen = totalLen & 0xff;
            int keyNum = tcpGetWebInfo.tcp_GET_WEB_INFO_kn & 0xff;

            // Unlike the activity check in the other handlers, this thread checks only that the
            // state still exists. A null connection surfaces as the caught NullPointerException.
            new Thread() {
                public void run() {
                    TcpGetWebInfo tcpGetWebInfo = myApp.getTcpGetWebInfo();
                    if (tcpGetWebInfo == null) {
                        return;
                    }
                    try {
                        tcpGetWebInfo.tcpConn_GET_WEB_INFO.halt();
                    }catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

            //Decrypt the result in native code
            if (totalLen <= tcpGetWebInfo.tcpSocket_GET_WEB_INFO_rxData.length) {
                // Only lengths that fit the buffer are decoded; native exceptions are printed, not
                // rethrown.
                try {
                    myApp.getJniLoader().GetWebInfoResultDe(tcpGetWebInfo.tcpSocket_GET_WEB_INFO_rxData, totalLen, keyNum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConnectionTerminated(TcpConnection connection, Exception exc) {
        MainActivity mainAct = MainActivity.instance();
        if(mainAct == null)
        {
            return;
        }

        TcpGetWebInfo tcpGetWebInfo = myApp.getTcpGetWebInfo();
        if (tcpGetWebInfo == null) {
            return ;
        }

        //
        // drop the connection references
        //
        tcpGetWebInfo.tcpConn_GET_WEB_INFO = null;
        tcpGetWebInfo.tcpConnLis_GET_WEB_INFO = null;
        tcpGetWebInfo.tcpSocket_GET_WEB_INFO = null;

        // Clearing the timer field after cancel lets the next request install a new one.
        if (tcpGetWebInfo.TCP_GET_WEB_INFO_Rx_timer != null)
        {
            tcpGetWebInfo.TCP_GET_WEB_INFO_Rx_timer.cancel();
            tcpGetWebInfo.TCP_GET_WEB_INFO_Rx_timer = null;
        }

        if(exc != null) {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_GET_WEB_INFO, error: " + exc.toString());
        }else{
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_GET_WEB_INFO");
        }
    }

    /**
     * Converts each two-character hex pair into a byte. For example, "7f" gives {127}. Null or
     * empty input yields null.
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
     * Returns "" for a null or empty array or a zero length; otherwise it prints bufferLen bytes,
     * eight per line.
     */
    public static String byteArrayToHex(byte[] byteArray, int bufferLen) {
        String strHex = "";

        if (byteArray == null || byteArray.length == 0) {
            return strHex;
        }

        if (bufferLen == 0) {
            return strHex;
        }

        StringBuilder sb = new StringBuilder(bufferLen*3);
        for (int i = 0; i < bufferLen; i++) {
            sb.append(String.format("0x%02x", byteArray[i]) + " ");
            if ((i+1) % 8 == 0)
                sb.append("\n");
        }
        strHex = sb.toString();
        return strHex;
    }
}
