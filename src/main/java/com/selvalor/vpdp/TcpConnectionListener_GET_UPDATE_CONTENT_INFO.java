/*
 * Handles replies on the update-content-info TCP connection, using the shared
 * TcpGetUpdateContentInfo state that myApp holds. onReceivedData stores the received bytes in that
 * state. Once three or more bytes are present, it halts the connection on a side thread and passes
 * the buffer, a length taken from its first two bytes, and the stored key number to the native
 * decoder. onConnectionTerminated later clears the state's connection references and receive
 * timer.
 */
package com.selvalor.vpdp;

import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_GET_UPDATE_CONTENT_INFO implements TcpConnectionListener {
    private static final String TAG = TcpConnectionListener_GET_UPDATE_CONTENT_INFO.class.getSimpleName();

    private MainActivity mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;
    public Handler handler = null;
    /**
     * Only myApp is read by the callbacks; the activity and the "preferences" store are cached but
     * not used below.
     */
    public TcpConnectionListener_GET_UPDATE_CONTENT_INFO(MainActivity activity) {
        mainActivity = activity;
        myApp = (MyApplication)mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", 0);
    }

    @Override
    public void onReceivedData(TcpConnection connection, byte[] buffer, int bufferLen) {
        TcpSocket tcpSocket = connection.getSocket();
        // With no live activity, or below with no request state, the socket is closed and the
        // reply dropped.
        MainActivity mainAct = MainActivity.instance();
        if (mainAct == null) {
            try {
                tcpSocket.close();
            } catch (IOException exc) {
                exc.printStackTrace();
            }
            return;
        }

        TcpGetUpdateContentInfo tcpGetUpdateContentInfo = myApp.getTcpGetUpdateContentInfo();
        if (tcpGetUpdateContentInfo == null) {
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
        int rxLen = Math.min(bufferLen, tcpGetUpdateContentInfo.tcpSocket_GET_UPDATE_CONTENT_INFO_rxData.length);
        // Copies no more than the buffer's capacity, so a 300-byte read into a 256-byte buffer
        // keeps 256, and rxDataLen records the kept count.
        for (int i=0 ; i<rxLen ; i++)
            tcpGetUpdateContentInfo.tcpSocket_GET_UPDATE_CONTENT_INFO_rxData[i] = buffer[i];
        tcpGetUpdateContentInfo.tcpSocket_GET_UPDATE_CONTENT_INFO_rxDataLen = rxLen;
        int cmd = 0;
        int contentType = 0;

        // Fewer than three kept bytes leave the data stored but skip both the halt and the decode.
        if (tcpGetUpdateContentInfo.tcpSocket_GET_UPDATE_CONTENT_INFO_rxDataLen >= 3) {
            cmd = (int)tcpGetUpdateContentInfo.tcpSocket_GET_UPDATE_CONTENT_INFO_rxData[0];
            contentType = (int)tcpGetUpdateContentInfo.tcpSocket_GET_UPDATE_CONTENT_INFO_rxData[1];
            // Each byte is sign-extended before adding, and the sum is masked to 0..255. For
            // example, 0xF0 and 0x20 give -16 + 32 = 16.
            int totalLen = ((int)(tcpGetUpdateContentInfo.tcpSocket_GET_UPDATE_CONTENT_INFO_rxData[0])) +
                    ((int)(tcpGetUpdateContentInfo.tcpSocket_GET_UPDATE_CONTENT_INFO_rxData[1]));
            totalLen = totalLen & 0xff;
            int keyNum = tcpGetUpdateContentInfo.tcp_GET_UPDATE_CONTENT_INFO_kn & 0xff;

            // The thread looks the state up again because it may have been cleared by then. A null
            // connection ends in the caught NullPointerException.
            new Thread() {
                public void run() {
                    MainActivity mainAct = MainActivity.instance();
                    if(mainAct == null)
                    {
                        return;
                    }
                    TcpGetUpdateContentInfo tcpGetUpdateContentInfo = myApp.getTcpGetUpdateContentInfo();
                    if (tcpGetUpdateContentInfo == null) {
                        return;
                    }
                    try {
                        tcpGetUpdateContentInfo.tcpConn_GET_UPDATE_CONTENT_INFO.halt();
                    }catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

            //Decrypt the result in native code
            if (totalLen <= tcpGetUpdateContentInfo.tcpSocket_GET_UPDATE_CONTENT_INFO_rxData.length) {
                // Decoding needs the derived length to fit the buffer. It runs on the callback
                // thread, possibly while the halt thread is still working.
                try {
                    myApp.getJniLoader().GetUpdateContentInfoResultDe(tcpGetUpdateContentInfo.tcpSocket_GET_UPDATE_CONTENT_INFO_rxData, totalLen, keyNum);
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

        TcpGetUpdateContentInfo tcpGetUpdateContentInfo = myApp.getTcpGetUpdateContentInfo();
        if (tcpGetUpdateContentInfo == null) {
            return ;
        }

        //
        // drop the connection references
        //
        tcpGetUpdateContentInfo.tcpConn_GET_UPDATE_CONTENT_INFO = null;
        tcpGetUpdateContentInfo.tcpConnLis_GET_UPDATE_CONTENT_INFO = null;
        tcpGetUpdateContentInfo.tcpSocket_GET_UPDATE_CONTENT_INFO = null;

        // Cancelled so the timer cannot fire for a connection that no longer exists.
        if (tcpGetUpdateContentInfo.TCP_GET_UPDATE_CONTENT_INFO_Rx_timer != null)
        {
            tcpGetUpdateContentInfo.TCP_GET_UPDATE_CONTENT_INFO_Rx_timer.cancel();
            tcpGetUpdateContentInfo.TCP_GET_UPDATE_CONTENT_INFO_Rx_timer = null;
        }

        if(exc != null) {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_GET_UPDATE_CONTENT_INFO, error: " + exc.toString());
        }else{
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_GET_UPDATE_CONTENT_INFO");
        }
    }

    /**
     * Reads two hex digits per byte, so "0a1f" gives {0x0a, 0x1f}. An odd trailing digit is
     * ignored, non-hex text throws NumberFormatException, and null or empty input returns null.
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
     * Writes each byte as "0x%02x " with a newline after every eighth, so 1 and -1 give "0x01 0xff
     * ". bufferLen must not exceed the array length, and a null or empty array or a zero length
     * returns "".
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
