/*
 * Handles replies on the language-control TCP connection, storing them in the TcpLangCtrl state
 * that myApp holds. A reply of three or more bytes makes a side thread halt the very connection
 * that delivered it. The native decoder then gets the buffer, a length from its first two bytes,
 * and the stored key number. On termination, only the connection that still owns the state's
 * socket clears the connection and socket references and the receive timer.
 */
package com.selvalor.vpdp;

import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_LANG_CTRL implements TcpConnectionListener {
    private static final String TAG = TcpConnectionListener_LANG_CTRL.class.getSimpleName();
    private MainActivity mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;
    public Handler handler = null;

    /**
     * myApp is the only cached value the callbacks use.
     */
    public TcpConnectionListener_LANG_CTRL(MainActivity activity) {
        mainActivity = activity;
        myApp = (MyApplication)mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", 0);
    }

    @Override
    public void onReceivedData(TcpConnection connection, byte[] buffer, int bufferLen) {
        // The reply is dropped and its socket closed when the activity or the language-control
        // state is gone.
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

        TcpLangCtrl tcpLangCtrl = myApp.getTcpLangCtrl();
        if (tcpLangCtrl == null) {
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
        int rxLen = Math.min(bufferLen, tcpLangCtrl.tcpSocket_LANG_CTRL_rxData.length);
        // The copy stops at the buffer size; rxDataLen keeps the stored count for later readers.
        for (int i=0 ; i<rxLen ; i++)
            tcpLangCtrl.tcpSocket_LANG_CTRL_rxData[i] = buffer[i];
        tcpLangCtrl.tcpSocket_LANG_CTRL_rxDataLen = rxLen;

        if (tcpLangCtrl.tcpSocket_LANG_CTRL_rxDataLen >= 3) {

            // The length is (byte0 + byte1) & 0xff after sign extension. For example, 0x01 and
            // 0x02 give 3, and 0xFF and 0x01 give 0.
            int totalLen = ((int)(tcpLangCtrl.tcpSocket_LANG_CTRL_rxData[0])) +
                    ((int)(tcpLangCtrl.tcpSocket_LANG_CTRL_rxData[1]));
            totalLen = totalLen & 0xff;
            int keyNum = tcpLangCtrl.tcp_LANG_CTRL_kn & 0xff;

            // halt the connection
            new Thread() {
                // The connection passed to this call is halted, not the one stored in state, so an
                // unrelated newer request is not stopped. The thread skips the halt if the
                // activity is gone.
                public void run() {
                    MainActivity mainAct = MainActivity.instance();
                    if(mainAct == null)
                    {
                        return;
                    }
                    try {
                        connection.halt();
                    } catch (NullPointerException exc) {
                        exc.printStackTrace();
                    }
                }
            }.start();

            // Decrypt the result in native code
            if (totalLen <= tcpLangCtrl.tcpSocket_LANG_CTRL_rxData.length) {
                // Runs only when the derived length fits the buffer, on the callback thread,
                // alongside the halt thread.
                try {
                    myApp.getJniLoader().LangCtrlResultDe(tcpLangCtrl.tcpSocket_LANG_CTRL_rxData, totalLen, keyNum);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onConnectionTerminated(TcpConnection connection, Exception exc) {
        MainActivity mainAct = MainActivity.instance();
        if(mainAct == null) {
            return;
        }

        TcpLangCtrl tcpLangCtrl = myApp.getTcpLangCtrl();
        if (tcpLangCtrl == null) {
            return ;
        }
        // A newer request may already hold its own socket here; its state is left alone.
        if (tcpLangCtrl.tcpSocket_LANG_CTRL != connection.getSocket()) {
            return ;
        }

        //
        // drop the connection references; the listener is kept for the next request
        //
        tcpLangCtrl.tcpConn_LANG_CTRL = null;
        tcpLangCtrl.tcpSocket_LANG_CTRL = null;

        // The timer is cancelled and cleared only for the connection that matched the socket check
        // above.
        if (tcpLangCtrl.TCP_LANG_CTRL_Rx_timer != null) {
            tcpLangCtrl.TCP_LANG_CTRL_Rx_timer.cancel();
            tcpLangCtrl.TCP_LANG_CTRL_Rx_timer = null;
        }

        if(exc != null) {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_LANG_CTRL, error: " + exc.toString());
        } else {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_LANG_CTRL");
        }
    }

    /**
     * Turns "0a0b" into {10, 11}, two digits per byte. Null or empty input returns null, and an
     * odd last digit is skipped.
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
     * Formats bufferLen bytes as "0x%02x " entries with a newline after every eighth. bufferLen
     * must not exceed the array length.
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
