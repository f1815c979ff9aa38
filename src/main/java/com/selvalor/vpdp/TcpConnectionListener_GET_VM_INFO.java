/*
 * Handles replies on the VM-info TCP connection, storing them in the TcpGetVmInfo state that myApp
 * holds. A reply of at least three bytes causes three steps: a side thread halts the connection,
 * the receive timer is cancelled, and the native decoder gets the buffer with a length from its
 * first two bytes and the stored key number. On termination the state is detached from myApp and
 * its connection references and timer are cleared.
 */
package com.selvalor.vpdp;

import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_GET_VM_INFO implements TcpConnectionListener {
    private static final String TAG = TcpConnectionListener_GET_VM_INFO.class.getSimpleName();

    private MainActivity mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;
    private Handler handler = null;
    /**
     * Of the values cached here, only myApp is used by the callbacks.
     */
    public TcpConnectionListener_GET_VM_INFO(MainActivity activity) {
        mainActivity = activity;
        myApp = (MyApplication)mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", 0);
    }

    @Override
    public void onReceivedData(TcpConnection connection, byte[] buffer, int bufferLen) {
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
        // Unlike a missing activity, missing state is only logged; the socket is left open.
        TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
        if (tcpGetVmInfo == null) {
            Log.cwd(TAG, "20210714 20210311 tcpGetVmInfo == null");
            return ;
        }

        //
        // save the target data and data length
        //
        int rxLen = Math.min(bufferLen, tcpGetVmInfo.tcpSocket_GET_VM_INFO_rxData.length);
        // The copy is capped at the buffer size, and rxDataLen holds the number of bytes actually
        // kept.
        for (int i=0 ; i<rxLen ; i++)
            tcpGetVmInfo.tcpSocket_GET_VM_INFO_rxData[i] = buffer[i];
        tcpGetVmInfo.tcpSocket_GET_VM_INFO_rxDataLen = rxLen;
        int cmd = 0;
        int contentType = 0;

        if (tcpGetVmInfo.tcpSocket_GET_VM_INFO_rxDataLen >= 3) {
            cmd = (int)tcpGetVmInfo.tcpSocket_GET_VM_INFO_rxData[0];
            contentType = (int)tcpGetVmInfo.tcpSocket_GET_VM_INFO_rxData[1];
            // The length is the sign-extended sum of bytes 0 and 1 masked to 0..255. For example,
            // 0x05 and 0x10 give 21.
            int totalLen = ((int)(tcpGetVmInfo.tcpSocket_GET_VM_INFO_rxData[0])) +
                    ((int)(tcpGetVmInfo.tcpSocket_GET_VM_INFO_rxData[1]));
            totalLen = totalLen & 0xff;
            int keyNum = tcpGetVmInfo.tcp_GET_VM_INFO_kn & 0xff;

            // The connection is checked for null before halt because the halt happens later on
            // this thread, after the state may have changed.
            new Thread() {
                public void run() {
                    TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                    if (tcpGetVmInfo == null) return ;

                    if( tcpGetVmInfo.tcpConn_GET_VM_INFO != null) {
                        try {
                            tcpGetVmInfo.tcpConn_GET_VM_INFO.halt();
                        }catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();

            // The timer is stopped as soon as a usable reply arrives, not only on termination.
            if (tcpGetVmInfo.TCP_GET_VM_INFO_Rx_timer != null)
            {
                tcpGetVmInfo.TCP_GET_VM_INFO_Rx_timer.cancel();
                tcpGetVmInfo.TCP_GET_VM_INFO_Rx_timer = null;
            }

            // Skipped when the derived length exceeds the buffer; any exception from the native
            // call is printed and ignored.
            if (totalLen <= tcpGetVmInfo.tcpSocket_GET_VM_INFO_rxData.length) {
                try {
                    myApp.getJniLoader().GetVmInfoResultDe(tcpGetVmInfo.tcpSocket_GET_VM_INFO_rxData, totalLen, keyNum);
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

        TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
        if (tcpGetVmInfo == null) {
            return ;
        }

        //
        // drop the connection references
        //
        myApp.setTcpGetVmInfo(null);
        tcpGetVmInfo.tcpConn_GET_VM_INFO = null;
        tcpGetVmInfo.tcpConnLis_GET_VM_INFO = null;
        tcpGetVmInfo.tcpSocket_GET_VM_INFO = null;

        // Any exception from cancel is caught, so the field is still cleared and the log line
        // still runs.
        if (tcpGetVmInfo.TCP_GET_VM_INFO_Rx_timer != null)
        {
            try {
                tcpGetVmInfo.TCP_GET_VM_INFO_Rx_timer.cancel();
            }catch (Exception e) {
                e.printStackTrace();
            }
            tcpGetVmInfo.TCP_GET_VM_INFO_Rx_timer = null;
        }

        if(exc != null) {
            Log.txGetVmInfo(TAG, "onConnectionTerminated : tcpConn_GET_VM_INFO, error: " + exc.toString());
        }else{
            Log.txGetVmInfo(TAG, "onConnectionTerminated : tcpConn_GET_VM_INFO");
        }
    }

    /**
     * Parses pairs of hex digits: "ff00" gives {-1, 0}. Null or empty input returns null, and an
     * odd final digit is dropped.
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
     * Writes bufferLen bytes as "0x%02x " entries, eight per line, so nine bytes end with one
     * entry on a second line. bufferLen must be no larger than the array.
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
