/*
 * Handles replies on the set-callback-info TCP connection, keeping its buffer, connection and
 * timer in the TcpSetCallBackInfo state owned by MyApplication. Each reply is copied into the
 * shared buffer. Once it reaches three bytes, the stored connection is halted on a worker thread,
 * and the buffer is passed to the JNI loader's SetCallBackInfoResultDe if its two-byte length
 * fits. Termination clears the stored connection, listener and socket and cancels the Rx timer.
 * Static helpers convert between hex strings and byte arrays.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_SET_CALL_BACK_INFO implements TcpConnectionListener {

    private static final String TAG = TcpConnectionListener_SET_CALL_BACK_INFO.class.getSimpleName();

    private MainActivity mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;
    public Handler handler = null;


    public TcpConnectionListener_SET_CALL_BACK_INFO(MainActivity mainActivity_) {
        this.mainActivity = mainActivity_;
        this.myApp = (MyApplication)mainActivity.getApplicationContext();
        this.sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onReceivedData(final TcpConnection conn, final byte[] data, final int rxDataLen) {
        TcpSocket sock = conn.getSocket();

        // Closes the socket and drops the reply when the activity or the request state is gone,
        // since neither can receive a result.
        final MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null) {
            try{
                sock.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
            return;
        }

        final TcpSetCallBackInfo tcpSetCallBackInfo = myApp.getTcpSetCallBackInfo();
        if(tcpSetCallBackInfo == null) {
            try{
                sock.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
            return;
        }

        // Discards, without closing, a chunk whose count is negative or larger than data or the
        // shared buffer.
        if(rxDataLen < 0 || rxDataLen > data.length || rxDataLen > tcpSetCallBackInfo.tcpSocket_SET_CALL_BACK_INFO_rxData.length) {
            return;
        }

        for(int i = 0; i < rxDataLen; i++) {
            tcpSetCallBackInfo.tcpSocket_SET_CALL_BACK_INFO_rxData[i] = data[i];
        }
        tcpSetCallBackInfo.tcpSocket_SET_CALL_BACK_INFO_rxDataLen = rxDataLen;



        // Replies under three bytes stay in the buffer undecoded.
        if(tcpSetCallBackInfo.tcpSocket_SET_CALL_BACK_INFO_rxDataLen >= 3){
            byte int_len_L = tcpSetCallBackInfo.tcpSocket_SET_CALL_BACK_INFO_rxData[0];
            byte int_len_H = tcpSetCallBackInfo.tcpSocket_SET_CALL_BACK_INFO_rxData[1];

            // Reads the length as the low byte of the signed sum of bytes 0 and 1, so 0x0A and
            // 0x0B give 21, and 0xFE (-2) and 0x05 give 3.
            final int int_len = ((short)((short)tcpSetCallBackInfo.tcpSocket_SET_CALL_BACK_INFO_rxData[0] + (short)tcpSetCallBackInfo.tcpSocket_SET_CALL_BACK_INFO_rxData[1])) & 0xff;
            // The signed stored byte is masked to 0 to 255, so 0x80 becomes 128.
            final int tcp_kn = tcpSetCallBackInfo.tcp_SET_CALL_BACK_INFO_kn & 0xff;

            // The worker thread fetches the state again and halts whatever connection is stored at
            // that moment; a null one is caught as a NullPointerException.
            new Thread(){
                @Override
                public void run(){
                    if(MainActivity.instance() == null) return;

                    final TcpSetCallBackInfo tcpSetCallBackInfo = myApp.getTcpSetCallBackInfo();
                    if(tcpSetCallBackInfo == null) return;

                    try{
                        tcpSetCallBackInfo.tcpConn_SET_CALL_BACK_INFO.halt();
                    } catch(NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }.start();

            // The halt has already been started, so a reply whose declared length exceeds the
            // received bytes is dropped without a decode.
            if(int_len > tcpSetCallBackInfo.tcpSocket_SET_CALL_BACK_INFO_rxDataLen) {
                return;
            }

            try {
                myApp.getJniLoader().SetCallBackInfoResultDe(tcpSetCallBackInfo.tcpSocket_SET_CALL_BACK_INFO_rxData, int_len, tcp_kn);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionTerminated(TcpConnection conn, Exception error) {
        if(MainActivity.instance() == null) return;

        final TcpSetCallBackInfo tcpSetCallBackInfo = myApp.getTcpSetCallBackInfo();
        if(tcpSetCallBackInfo == null) return;

        // Clears the references without checking which connection ended, so a newer request's
        // references would also be cleared.
        tcpSetCallBackInfo.tcpConn_SET_CALL_BACK_INFO = null;
        tcpSetCallBackInfo.tcpConnLis_SET_CALL_BACK_INFO = null;
        tcpSetCallBackInfo.tcpSocket_SET_CALL_BACK_INFO = null;

        // Cancelling the timer stops it from firing for a connection that has already ended.
        if(tcpSetCallBackInfo.TCP_SET_CALL_BACK_INFO_Rx_timer != null) {
            tcpSetCallBackInfo.TCP_SET_CALL_BACK_INFO_Rx_timer.cancel();
            tcpSetCallBackInfo.TCP_SET_CALL_BACK_INFO_Rx_timer = null;
        }

        if(error != null)
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_SET_CALL_BACK_INFO, " + "error: " + error.toString());
        else
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_SET_CALL_BACK_INFO");
    }

    /**
     * Decodes two hex digits per byte, so "00ff" gives {0, -1}; an odd final digit is ignored,
     * null or empty gives null, and non-hex input throws NumberFormatException.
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
     * Formats the first length bytes as "0x%02x " each, inserting a newline after every eighth, so
     * {16} gives "0x10 "; a null or empty array, or zero length, returns an empty string.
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
