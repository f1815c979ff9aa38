/*
 * Handles the TCP connection used for VM status requests. Each received chunk is copied into the
 * TcpVmStatusGet receive buffer held by MyApplication. A one-byte key is derived from the first
 * two bytes, and the buffer, the key and the holder's kn value are passed to
 * JniLoader.VmStatusGetResultDe. When the connection ends, the holder's connection fields and
 * receive timer are cleared. If the voicemail fragment is attached, its progress bar is then
 * hidden on the UI thread. Every step is skipped when MainActivity.instance() or the
 * TcpVmStatusGet object is null.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

public class TcpConnectionListener_VM_STATUS_GET implements TcpConnectionListener
{
    private static final String TAG = TcpConnectionListener_VM_STATUS_GET.class.getSimpleName();

    private MainActivity mainActivity;
    private MyApplication myApp     = null;
    private SharedPreferences sharedPref = null;
    public  Handler         handler = null;

    /**
     * Requires MyApplication as the application context because of the cast. The activity passed
     * in is kept, but the callbacks look up MainActivity.instance() instead.
     */
    public TcpConnectionListener_VM_STATUS_GET(MainActivity _mainActivity) {
        mainActivity = _mainActivity;
        myApp = (MyApplication)mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onReceivedData(TcpConnection connection, byte[] data, int len)
    {
        // The socket is read first so it can be closed if the activity is gone or MyApplication
        // has no TcpVmStatusGet object. IOException from close is only printed.
        TcpSocket socket = connection.getSocket();
        MainActivity mainApp = MainActivity.instance();
        if (mainApp == null) {
            try {
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return;
        }

        final TcpVmStatusGet tcpVmStatusGet = myApp.getTcpVmStatusGet();
        if (tcpVmStatusGet == null) {
            try {
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return;
        }

        // store the received data
        if (data == null || len < 0 || len > data.length
                || len > tcpVmStatusGet.tcpSocket_VM_STATUS_GET_rxData.length) {
            return;
        }
        for (int i=0; i<len; i++) {
            tcpVmStatusGet.tcpSocket_VM_STATUS_GET_rxData[i] = data[i];
        }
        // The length is recorded before the three-byte minimum is checked, so short data still
        // overwrites the stored length.
        tcpVmStatusGet.tcpSocket_VM_STATUS_GET_rxDataLen = len;

        // Data shorter than three bytes is kept in the buffer but not decoded.
        if (tcpVmStatusGet.tcpSocket_VM_STATUS_GET_rxDataLen < 3) {
            return;
        }
        byte packetIndex = tcpVmStatusGet.tcpSocket_VM_STATUS_GET_rxData[0];
        byte packetTotal = tcpVmStatusGet.tcpSocket_VM_STATUS_GET_rxData[1];

        // sum of the first two header bytes, reduced to one byte
        int key = 0;
        key = (tcpVmStatusGet.tcpSocket_VM_STATUS_GET_rxData[0] & 0xff);
        key += (tcpVmStatusGet.tcpSocket_VM_STATUS_GET_rxData[1] & 0xff);
        // Example: bytes 0xFF and 0x02 give 0x101, and the mask leaves 0x01.
        key &= 0x000000ff;

        int pkt_kn = 0;
        // Masking makes the stored value an unsigned 0 to 255 int before it is handed to native
        // code.
        pkt_kn = (tcpVmStatusGet.tcp_VM_STATUS_GET_kn & 0xff);

        try {
            // Unlike the item listeners, no background thread is started before this call. The
            // full buffer goes to native code without len, and any exception is printed and
            // swallowed.
            myApp.getJniLoader().VmStatusGetResultDe(tcpVmStatusGet.tcpSocket_VM_STATUS_GET_rxData, key, pkt_kn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionTerminated(TcpConnection connection, Exception error)
    {
        // Declared final because the Runnable below reads it.
        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        TcpVmStatusGet tcpVmStatusGet = myApp.getTcpVmStatusGet();
        if (tcpVmStatusGet == null) {
            return;
        }
        // The references are cleared without closing the socket, which this callback does not own.
        tcpVmStatusGet.tcpConn_VM_STATUS_GET = null;
        tcpVmStatusGet.tcpConnLis_VM_STATUS_GET = null;
        tcpVmStatusGet.tcpSocket_VM_STATUS_GET = null;

        // The timer is cancelled first so it stops before its reference is dropped.
        if (tcpVmStatusGet.TCP_VM_STATUS_GET_Rx_timer != null) {
            tcpVmStatusGet.TCP_VM_STATUS_GET_Rx_timer.cancel();
            tcpVmStatusGet.TCP_VM_STATUS_GET_Rx_timer = null;
        }

        if (error != null) {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_VM_STATUS_GET, error: " + error.toString());
        } else {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_VM_STATUS_GET");
        }

        // The fragment is found by the tag stored in the title_voicemail string resource. If it is
        // not attached, nothing is hidden.
        final VoiceMailFragment voiceMailFragment =
                (VoiceMailFragment )mainActivity.getSupportFragmentManager().
                        findFragmentByTag(mainActivity.getString(R.string.title_voicemail));
        if (voiceMailFragment != null) {
            // hideProgressBar is posted to the UI thread because this callback may run on the
            // connection's thread.
            mainActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run()
                    {
                        voiceMailFragment.hideProgressBar();
                    }
                });

        }
    }

    /**
     * Every two hex characters form one byte; for example "7f80" gives {127, -128}. Null or empty
     * input returns null rather than an empty array.
     */
    public static byte[] hexToByteArray(String hexString) {
        if (hexString == null || hexString.length() == 0) {
            return null;
        }
        byte[] ba = new byte[hexString.length() / 2];
        for (int i = 0; i < ba.length; i++) {
            ba[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return ba;
    }

    /**
     * byte 陣列轉換成 Hex 字串
     * @param ba 傳入的 byte 陣列
     * @return  16 進位字串
     */
    public static String byteArrayToHex(byte[] ba, int len) {
        // The builder's starting capacity of len times 3 is only a size hint and grows as needed.
        // A len larger than ba.length causes an ArrayIndexOutOfBoundsException.
        if (ba == null || ba.length == 0) {
            return "";
        }
        if (len == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(len * 3);
        for (int i=0; i<len; i++) {
            sb.append(String.format("0x%02x", ba[i]) + " ");
            if ((i+1) % 8 == 0) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
