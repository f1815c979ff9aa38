/*
 * Receives replies on the TCP connection used for VM item requests and passes them to native code
 * for decoding. The connection layer calls onReceivedData for each chunk. It copies the bytes into
 * the receive buffer held by the TcpVmItemGet object that MyApplication owns, derives a one-byte
 * key from the first two bytes, and calls JniLoader.VmItemGetResultDe. onConnectionTerminated
 * clears that object's connection, listener and socket fields and cancels its receive timer. Both
 * callbacks stop early when MainActivity.instance() or the TcpVmItemGet object is null.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

public class TcpConnectionListener_VM_ITEM_GET implements TcpConnectionListener
{
    private static final String TAG = TcpConnectionListener_VM_ITEM_GET.class.getSimpleName();

    private MainActivity    mainActivity;
    private MyApplication   myApp   = null;
    private SharedPreferences sharedPref = null;
    public  Handler         handler = null;

    /**
     * Casts the application context to MyApplication, so the app must run with that Application
     * class. The callbacks below fetch the activity again through MainActivity.instance() and do
     * not use the stored one.
     */
    public TcpConnectionListener_VM_ITEM_GET(MainActivity _mainActivity) {
        mainActivity = _mainActivity;
        myApp = (MyApplication)mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onReceivedData(TcpConnection connection, byte[] data, int len)
    {
        // The socket is taken first so it can be closed when there is no activity or no
        // TcpVmItemGet object to receive the data.
        final TcpSocket socket = connection.getSocket();
        MainActivity mainApp = MainActivity.instance();
        if (mainApp == null) {
            try {
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return;
        }

        final TcpVmItemGet tcpVmItemGet;
        tcpVmItemGet = myApp.getTcpVmItemGet();
        if (tcpVmItemGet == null) {
            try {
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return;
        }

        // store the received data
        if (data == null || len < 0 || len > data.length
                || len > tcpVmItemGet.tcpSocket_VM_ITEM_GET_rxData.length) {
            return;
        }
        // The bounds check above ensures len fits both data and the receive buffer. A len of 0
        // copies nothing but still records a length of 0.
        for (int i=0; i<len; i++) {
            tcpVmItemGet.tcpSocket_VM_ITEM_GET_rxData[i] = data[i];
        }
        tcpVmItemGet.tcpSocket_VM_ITEM_GET_rxDataLen = len;

        // With fewer than three bytes the length stays recorded, but decoding is skipped.
        if (tcpVmItemGet.tcpSocket_VM_ITEM_GET_rxDataLen < 3) {
            return;
        }
        byte packetIndex = tcpVmItemGet.tcpSocket_VM_ITEM_GET_rxData[0];
        byte packetTotal = tcpVmItemGet.tcpSocket_VM_ITEM_GET_rxData[1];

        // sum of the first two header bytes, reduced to one byte
        int seqKey = 0;
        seqKey = (tcpVmItemGet.tcpSocket_VM_ITEM_GET_rxData[0] & 0xff);
        seqKey += (tcpVmItemGet.tcpSocket_VM_ITEM_GET_rxData[1] & 0xff);
        // Example: header bytes 0xF0 and 0x20 sum to 0x110, and the mask keeps 0x10.
        seqKey &= 0x00ff;

        int pkt_kn = 0;
        pkt_kn = (tcpVmItemGet.tcp_VM_ITEM_GET_kn & 0xff);

        // This thread runs alongside the native call below and is never joined. It only fetches
        // the TcpVmItemGet object again and discards it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (MainActivity.instance() == null) {
                    return;
                }
                TcpConnectionListener_VM_ITEM_GET.this.myApp.getTcpVmItemGet();
            }
        };
        thread.start();

        try {
            // The whole receive buffer is passed without len, so the received length is available
            // only in tcpSocket_VM_ITEM_GET_rxDataLen. Any exception is printed and the callback
            // returns normally.
            myApp.getJniLoader().VmItemGetResultDe(tcpVmItemGet.tcpSocket_VM_ITEM_GET_rxData, seqKey, pkt_kn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionTerminated(TcpConnection connection, Exception error) {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        TcpVmItemGet tcpVmItemGet;
        tcpVmItemGet = myApp.getTcpVmItemGet();
        if (tcpVmItemGet == null) {
            return;
        }
        // Only the references are dropped; the socket itself is not closed here.
        tcpVmItemGet.tcpConn_VM_ITEM_GET = null;
        tcpVmItemGet.tcpConnLis_VM_ITEM_GET = null;
        tcpVmItemGet.tcpSocket_VM_ITEM_GET = null;

        if (tcpVmItemGet.TCP_VM_ITEM_GET_Rx_timer != null) {
            tcpVmItemGet.TCP_VM_ITEM_GET_Rx_timer.cancel();
            tcpVmItemGet.TCP_VM_ITEM_GET_Rx_timer = null;
        }

        if (error != null) {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_VM_ITEM_GET, error: " + error.toString());
        } else {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_VM_ITEM_GET");
        }
    }

    /**
     * Each pair of hex digits becomes one byte; for example "0aff" gives {0x0a, -1}. An odd
     * trailing digit is ignored, a non-hex pair throws NumberFormatException, and null or empty
     * input returns null.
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
        // Each of the first len bytes is written as "0x%02x " with a newline after every eighth;
        // negative bytes print unsigned, so -1 becomes 0xff. A len larger than ba.length throws
        // once the index passes the array end.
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
