/*
 * Handles traffic on the connection-open TCP link. Each received packet is copied into the rx
 * buffer of the TcpConnectionOpen held by MyApplication. A three-byte packet ending in 0xff is
 * answered directly; longer packets are routed by a message id taken from their first three bytes
 * to a matching JNI decoder, and close messages are decoded one second later on MainActivity's
 * handler. When the link ends, the shared connection, listener and socket references are cleared;
 * if innoCapState is 5, a reopen is tried after one second and an eight-second timer then halts
 * whatever connection exists and reports a close result. Every callback, including deferred ones,
 * fetches MainActivity and TcpConnectionOpen again and stops if either is null.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Per-packet and per-connection state is not kept here; it lives in the TcpConnectionOpen returned
 * by MyApplication, and the MainActivity passed in is used only to reach the application and the
 * preferences.
 */
final class TcpConnectionListener_CONNECTION_OPEN implements TcpConnectionListener {
    final private static String       TAG = TcpConnectionListener_CONNECTION_OPEN.class.getSimpleName();
    private MainActivity        mainActivity      = null;
    private MyApplication       myApp                                  = null;
    private SharedPreferences   sharedPref                             = null;
    private SharedPreferences.Editor sharedEditor                      = null;
    public Handler              handler                                = null;
    public TcpConnectionListener_CONNECTION_OPEN(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        myApp = (MyApplication) this.mainActivity.getApplicationContext();
        sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }
    @Override
    public void onReceivedData(TcpConnection tcpConnection, byte[] data, int size) {
        int             i;
        TcpSocket       obj;

        obj             = tcpConnection.getSocket();
        // With no live MainActivity the socket is closed and the packet is dropped; a failure to
        // close is only printed.
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            try {
                obj.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        TcpConnectionOpen tcpConnectionOpen     = myApp.getTcpConnectionOpen();
        if (tcpConnectionOpen == null) {
            try {
                obj.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        // Rejects a negative size, or one larger than either the source array or the shared rx
        // buffer, so the copy below stays in bounds; such packets are dropped without closing the
        // socket.
        if (size < 0 || size > data.length || size > tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxData.length) {
            return;
        }
        // The deferred close decoders read this shared buffer later; rxDataLen records how much of
        // it is current, and bytes past size keep whatever an earlier packet left there.
        for (i=0; i<size; i++) {
            tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxData[i] = data[i];
        }
        tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxDataLen = size;
        // Exactly three bytes take this branch and never reach the message-id dispatch below, so a
        // three-byte packet whose last byte isn't 0xff is stored but otherwise ignored.
        if (tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxDataLen == 3) {
            if (tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxData[2] == (byte)0xff) {
                // A three-byte packet ending in 0xff gets a fixed three-byte reply.
                byte[]  txData = new byte[3];
                Arrays.fill(txData, (byte) 0);
                txData[0] = (byte)0;
                txData[1] = (byte)1;
                txData[2] = (byte)0xff;
                try {
                    // A send failure is printed and not retried.
                    tcpConnectionOpen.tcpConn_CONNECTION_OPEN.send(txData, 0, 3);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxDataLen >= 3) {
            byte    hx_keyNo        = tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxData[0];
            byte    hx_length       = tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxData[1];
            // The message id is byte 2 minus byte 0, then minus byte 1, each step wrapped to
            // 0..255: bytes 05 10 20 give (0x20-0x05)&0xff = 0x1B, then (0x1B-0x10)&0xff = 0x0B,
            // so msgId is 11.
            int     msgId      = ((tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxData[2] & 0xFF) - (tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxData[0] & 0xFF)) & 0xff;
            msgId              = (msgId - (tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxData[1] & 0xFF)) & 0xff;

            // totLen is the low byte of byte 0 plus byte 1, and the sign of Java bytes doesn't
            // change it: (-16 + 32) & 0xff and (240 + 32) & 0xff are both 16. It is the length
            // handed to every decoder.
            int     totLen          = (tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxData[0] + tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxData[1]) & 0xff;
            // Open and re-open results both go to ConnectionOpenResultDe with the stored key
            // number masked to 0..255; caption and close messages pass 0 instead. An id that
            // matches no branch leaves only the copied buffer behind.
            if (msgId == MsgID.MIPX_MSG_CONNECTION_OPEN_RESULT) {
                int kn = tcpConnectionOpen.tcp_CONNECTION_OPEN_kn & 0xff;
                try {
                    myApp.getJniLoader().ConnectionOpenResultDe(tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxData, totLen, kn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (msgId == MsgID.MIPX_MSG_RE_CONNECTION_OPEN_RESULT) {
                int kn = tcpConnectionOpen.tcp_CONNECTION_OPEN_kn & 0xff;
                try {
                    myApp.getJniLoader().ConnectionOpenResultDe(tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxData, totLen, kn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (msgId == MsgID.MIPX_MSG_CAPTION_DATA) {
                int kn = 0;
                try {
                    myApp.getJniLoader().CaptionDataDe(tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxData, totLen, kn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (msgId == MsgID.MIPX_MSG_CONNECTION_CLOSE_RESULT) {
                // innoCapState becomes 9 before any decoding; onConnectionTerminated reconnects
                // only when it is 5, so a close message that arrives first stops that reconnect.
                myApp.innoCapState = 9;
                int delay = 1000;
                // Only the length is captured now. The runnable reads
                // tcpSocket_CONNECTION_OPEN_rxData as it stands when it runs a second later, from
                // whatever TcpConnectionOpen MyApplication holds at that moment.
                final int     finalTotLen     = totLen;
                ma.mHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        // MainActivity and TcpConnectionOpen are fetched again because either may
                        // be gone by the time the delay ends.
                        MainActivity ma = MainActivity.instance();
                        if (ma == null) {
                            return;
                        }
                        TcpConnectionOpen tcpConnectionOpen     = myApp.getTcpConnectionOpen();
                        if (tcpConnectionOpen == null) {
                            return;
                        }
                        int kn = 0;
                        try {
                            myApp.getJniLoader().ConnectionCloseResultDe(tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxData, finalTotLen, kn);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, delay);

                return;
            } else if (msgId == MsgID.MIPX_MSG_CONNECTION_CLOSE) {
                // Handled like the close result above but decoded by ConnectionCloseDe; the
                // Log.cwd calls mark entry, a missing TcpConnectionOpen and a finished decode.
                myApp.innoCapState = 9;
                int delay = 1000;
                final int     finalTotLen     = totLen;
                Log.cwd(TAG, "20220526 - 0080 - 001");
                ma.mHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        MainActivity ma = MainActivity.instance();
                        if (ma == null) {
                            return;
                        }
                        TcpConnectionOpen tcpConnectionOpen     = myApp.getTcpConnectionOpen();
                        if (tcpConnectionOpen == null) {
                            Log.cwd(TAG, "20220526 - 0080 - 002");
                            return;
                        }
                        int kn = 0;
                        try {
                            myApp.getJniLoader().ConnectionCloseDe(tcpConnectionOpen.tcpSocket_CONNECTION_OPEN_rxData, finalTotLen, kn);
                            Log.cwd(TAG, "20220526 - 0080 - 003");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, delay);

                return;
            }
        }
    }
    @Override
    public void onConnectionTerminated(TcpConnection tcpConnection, Exception e) {
        // Runs whether the link failed or closed normally; nothing happens if MainActivity or
        // TcpConnectionOpen is already gone.
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        TcpConnectionOpen tcpConnectionOpen     = myApp.getTcpConnectionOpen();
        if (tcpConnectionOpen == null) {
            return;
        }
        // Drops the dead link from the shared TcpConnectionOpen; the timer below halts
        // tcpConn_CONNECTION_OPEN only if it has been set again within eight seconds.
        tcpConnectionOpen.tcpConn_CONNECTION_OPEN = null;
        tcpConnectionOpen.tcpConnLis_CONNECTION_OPEN = null;
        tcpConnectionOpen.tcpSocket_CONNECTION_OPEN = null;
        if (e != null) {
            // Some error has occurred.. Log it!
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_CONNECTION_OPEN, error: " + e.toString());
        } else {
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_CONNECTION_OPEN");
        }
        //Re-Connection Start
        Log.d(TAG, "20190403 -  Re-Connection Start 01 : myApp.innoCapState:" + myApp.innoCapState);
        // Reconnection is tried only while innoCapState is 5; any other state is just logged.
        if (myApp.innoCapState == 5) {
            Log.d(TAG, "20190403 -  Re-Connection Start 02 : myApp.innoCapState: " + myApp.innoCapState);
            // The timer is created only while the field is null, and nothing in this class clears
            // it, so repeated terminations schedule at most one eight-second task.
            if (tcpConnectionOpen.TCP_RE_CONNECTION_timer == null) {
                tcpConnectionOpen.TCP_RE_CONNECTION_timer = new Timer();
                tcpConnectionOpen.TCP_RE_CONNECTION_timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MainActivity ma = MainActivity.instance();
                        if (ma == null) {
                            return;
                        }
                        TcpConnectionOpen tcpConnectionOpen     = myApp.getTcpConnectionOpen();
                        if (tcpConnectionOpen == null) {
                            return;
                        }
                        // When the eight seconds are up, any connection present is halted,
                        // DeConnectionCloseResult(0, 0) is reported and MainActivity checks the
                        // data network type again, whatever the one-second retry below did.
                        if (tcpConnectionOpen.tcpConn_CONNECTION_OPEN != null) {
                            tcpConnectionOpen.tcpConn_CONNECTION_OPEN.halt();
                        }
                        TcpConnectionOpen.DeConnectionCloseResult(0, 0);
                        ma.checkDataNetworkType();
                    }
                }, 8000);
            }
            Log.linphone(TAG, "20170905 - CONNECTION_OPEN onConnectionTerminated()");
            // One second after termination, ready_TCP_CONNECTION_OPEN is called on MainActivity's
            // handler; its exceptions are printed, not rethrown.
            ma.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity ma = MainActivity.instance();
                    if (ma == null) {
                        return;
                    }
                    TcpConnectionOpen tcpConnectionOpen     = myApp.getTcpConnectionOpen();
                    if (tcpConnectionOpen == null) {
                        return;
                    }
                    try {
                        tcpConnectionOpen.ready_TCP_CONNECTION_OPEN();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } else {
            Log.d(TAG, "20190403 -  Re-Connection Start 03 : myApp.innoCapState: " + myApp.innoCapState);
        }
    }
    /**
     * Reads two hex digits per byte, so "0aff" gives {0x0a, (byte)0xff}; an odd trailing digit is
     * dropped, null or empty input returns null, and a pair that isn't hex throws
     * NumberFormatException.
     */
    public static byte[] hexToByteArray(String hex) {
        if(hex == null || hex.length() == 0){
            return null;
        }

        byte[] ba = new byte[hex.length() / 2];
        for(int i = 0; i < ba.length; i++){
            ba[i] = (byte)Integer.parseInt(hex.substring( 2*i, 2*i+2 ), 16);
        }
        return ba;
    }

    /**
     * Writes the first len bytes as "0x%02x " with a newline after every eighth; Formatter shows a
     * negative byte as unsigned, so {1, -1} gives "0x01 0xff ". len must not exceed ba.length, and
     * null or empty input returns "".
     */
    public static String byteArrayToHex(byte[] ba, int len) {
        if(ba == null || ba.length == 0){
            return "";
        }

        String type = "x";
        StringBuilder sb = new StringBuilder(len * 3);
        for(int i = 0; i < len; i++){
            sb.append(String.format("0x%02"+type, ba[i])+" ");
            if ((i+1)%8 == 0) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Changes data in place. The header needs at least eight bytes: byte 2 is the id, bytes 3 to 5
     * are three args and bytes 6 and 7 are a big-endian text length, followed by the text and a
     * tail byte; size sets the length of the text buffer.
     */
    public void decodeCaptionData(byte[] data, int size, int key1, int key2) {
        if (data == null || data.length < 8 || size < 0) {
            return;
        }
        byte[]  dataByte    = new byte[size];
        byte[]  argByte     = new byte[10];
        char[]  argChar     = new char[2+1];
        Arrays.fill(dataByte, (byte)(0));
        Arrays.fill(argByte,  (byte)(0));
        Arrays.fill(argChar,  (char)(0));
        argChar[0] = '0';
        argChar[1] = '1';
        argChar[2] = '\000';

        int dataLength;
        // dataLength is bytes 0 and 1 read as a big-endian count, plus 2: 00 0A gives 12, so
        // dec_stop is min(11, data.length) and the loops adjust indexes 3..10 and then 2..10.
        dataLength = (((int)data[0] << 8) & 0xFF00) + ((int)data[1] & 0xFF) + 2;

        int dec_start;
        int dec_stop = Math.min(dataLength - 1, data.length);
        // key2 is removed from byte 3 on, then key1 from byte 2 on
        for (dec_start=3; dec_start<dec_stop; dec_start++) {
            // Each subtraction wraps modulo 256: a byte of 0x02 minus a key2 of 5 becomes 0xFD.
            data[dec_start] = (byte)(((int)data[dec_start] - key2) & 0xFF);
        }
        // Byte 2 has only key1 removed, while bytes 3 onward have both keys removed.
        for (dec_start=2; dec_start<dec_stop; dec_start++) {
            data[dec_start] = (byte)(((int)data[dec_start] - key1) & 0xFF);
        }
        for (dec_start=2; dec_start<dec_stop; dec_start++) {
            byte b = data[dec_start];
        }
        byte    hx_keyNo    = data[0];
        byte    hx_length   = data[1];
        byte    hx_msgId    = data[2];
        int     arg1        = data[3] & 0xFF;
        int     arg2        = data[4] & 0xFF;
        int     arg3        = data[5] & 0xFF;
        // txtLength is bytes 6 and 7 read big-endian: 00 04 gives 4.
        int     txtLength   = ((data[6] << 8) & 0xFF00) + (data[7] & 0xFF);
        // The text must fit in the size-long buffer, and 8 + txtLength must be a valid index
        // because the tail byte is read there; otherwise nothing is reported.
        if (txtLength > dataByte.length || 8 + txtLength >= data.length) {
            return;
        }
        for (int i = 0; i < txtLength; i++) {
            dataByte[i] = data[8 + i];
        }
        byte    tail        = data[8 + txtLength];
        if (myApp.getTcpConnectionOpen() != null) {
            // Runs only while MyApplication holds a TcpConnectionOpen. DeCaptionData gets the
            // three args, argChar as a three-character string ending in '\0', and the whole
            // dataByte, of which only the first txtLength bytes were filled and the rest are zero;
            // the log line decodes just those bytes as UTF-8.
            TcpConnectionOpen.DeCaptionData(arg1, arg2, arg3, String.valueOf(argChar), dataByte, 0);
            String captionDataStr = new String(dataByte, 0, txtLength, StandardCharsets.UTF_8);
            Log.cwd(TAG, "20230203 09 01 captionData: " + captionDataStr);
        }
    }
}
