/*
 * Receives replies on the TCP connection used for VM item text requests and hands them to
 * JniLoader.VmItemTextGetResultDe for decoding. Shared state lives in the TcpVmItemTextGet object
 * from MyApplication: its receive buffer and length, its tcp_VM_ITEM_TEXT_GET_kn value, its
 * connection, listener and socket fields, and its receive timer. onReceivedData fills the buffer
 * and derives the decode arguments. onConnectionTerminated clears the connection fields and stops
 * the timer. If MainActivity.instance() is null, or MyApplication has no TcpVmItemTextGet object,
 * both callbacks return early.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

public class TcpConnectionListener_VM_ITEM_TEXT_GET implements TcpConnectionListener
{
    private static final String TAG = TcpConnectionListener_VM_ITEM_TEXT_GET.class.getSimpleName();

    private MainActivity    mainActivity;
    private MyApplication   myApp   = null;
    private SharedPreferences sharedPref = null;
    /**
     * Public and never assigned in this class, so it stays null unless set from outside.
     */
    public  Handler         handler = null;

    /**
     * The application context must be a MyApplication, or the cast throws ClassCastException. The
     * preferences come from the private "preferences" file but are not read by these callbacks.
     */
    public TcpConnectionListener_VM_ITEM_TEXT_GET(MainActivity _mainActivity) {
        mainActivity = _mainActivity;
        myApp = (MyApplication)mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onReceivedData(TcpConnection connection, byte[] data, int len)
    {
        // When no activity instance exists, the incoming data is dropped and the socket is closed.
        // A failure to close is only printed.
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

        final TcpVmItemTextGet tcpVmItemTextGet;
        tcpVmItemTextGet = myApp.getTcpVmItemTextGet();
        if (tcpVmItemTextGet == null) {
            try {
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return;
        }

        // store the received data
        if (data == null || len < 0 || len > data.length
                || len > tcpVmItemTextGet.tcpSocket_VM_ITEM_TEXT_GET_rxData.length) {
            return;
        }
        for (int i=0; i<len; i++) {
            tcpVmItemTextGet.tcpSocket_VM_ITEM_TEXT_GET_rxData[i] = data[i];
        }
        tcpVmItemTextGet.tcpSocket_VM_ITEM_TEXT_GET_rxDataLen = len;

        // Decoding needs at least three bytes. Shorter data is stored with its length but never
        // reaches native code.
        if (tcpVmItemTextGet.tcpSocket_VM_ITEM_TEXT_GET_rxDataLen < 3) {
            return;
        }

        byte packetIndex = tcpVmItemTextGet.tcpSocket_VM_ITEM_TEXT_GET_rxData[0];
        byte packetTotal = tcpVmItemTextGet.tcpSocket_VM_ITEM_TEXT_GET_rxData[1];

        // sum of the first two header bytes, reduced to one byte
        int seqKey = 0;
        seqKey = (tcpVmItemTextGet.tcpSocket_VM_ITEM_TEXT_GET_rxData[0] & 0xff);
        seqKey += (tcpVmItemTextGet.tcpSocket_VM_ITEM_TEXT_GET_rxData[1] & 0xff);
        // The mask keeps the sum within 0 to 255; for example 0x80 plus 0x90 is 0x110, which
        // becomes 0x10.
        seqKey &= 0x00ff;

        int pkt_kn = 0;
        // The & 0xff turns the stored value into an unsigned int from 0 to 255, so a stored -1
        // becomes 255.
        pkt_kn = (tcpVmItemTextGet.tcp_VM_ITEM_TEXT_GET_kn & 0xff);

        // Runs in parallel with the native call and is not joined. The TcpVmItemTextGet object it
        // fetches is not used.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (MainActivity.instance() == null) {
                    return;
                }
                TcpConnectionListener_VM_ITEM_TEXT_GET.this.myApp.getTcpVmItemTextGet();
            }
        };
        thread.start();

        try {
            // The key and pkt_kn are passed along with the full receive buffer rather than just
            // len bytes. A thrown exception is printed and does not reach the connection layer.
            myApp.getJniLoader().VmItemTextGetResultDe(tcpVmItemTextGet.tcpSocket_VM_ITEM_TEXT_GET_rxData, seqKey, pkt_kn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionTerminated(TcpConnection connection, Exception error)
    {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        TcpVmItemTextGet tcpVmItemTextGet;
        tcpVmItemTextGet = myApp.getTcpVmItemTextGet();
        if (tcpVmItemTextGet == null) {
            return;
        }
        // The three fields are cleared together, so later code finds no connection, listener or
        // socket on this holder.
        tcpVmItemTextGet.tcpConn_VM_ITEM_TEXT_GET = null;
        tcpVmItemTextGet.tcpConnLis_VM_ITEM_TEXT_GET = null;
        tcpVmItemTextGet.tcpSocket_VM_ITEM_TEXT_GET = null;

        // The timer is cancelled before its field is cleared, so no timer is left running after
        // the reference is dropped.
        if (tcpVmItemTextGet.TCP_VM_ITEM_TEXT_GET_Rx_timer != null) {
            tcpVmItemTextGet.TCP_VM_ITEM_TEXT_GET_Rx_timer.cancel();
            tcpVmItemTextGet.TCP_VM_ITEM_TEXT_GET_Rx_timer = null;
        }

        if (error != null) {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_VM_ITEM_TEXT_GET, error: " + error.toString());
        } else {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_VM_ITEM_TEXT_GET");
        }
    }

    /**
     * The output length is the input length divided by two, so "abc" yields one byte, 0xab.
     * Characters that are not hex make Integer.parseInt throw.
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
        // Null or empty arrays and a len of 0 return an empty string. Otherwise each byte becomes
        // a five-character entry such as "0x1f ", and a line break follows every eighth entry.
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
