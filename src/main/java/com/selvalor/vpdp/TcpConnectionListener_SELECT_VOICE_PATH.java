/*
 * Handles replies on the select-voice-path TCP connection. Data is copied into the
 * TcpSelectVoicePath state held by MyApplication and decoded by the JNI loader's
 * SelectVoicePathResultDe when its two-byte length fits. Unlike the other reply handlers, this one
 * does not halt the connection after a reply. On termination, the connection, listener and socket
 * references are cleared. If the Rx timer was still pending at that point, the user is shown a
 * server error and the live caption view is removed.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_SELECT_VOICE_PATH implements TcpConnectionListener {

    private static final String TAG = TcpConnectionListener_SELECT_VOICE_PATH.class.getSimpleName();

    private MainActivity mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;
    public Handler handler = null;


    public TcpConnectionListener_SELECT_VOICE_PATH(MainActivity mainActivity_) {
        this.mainActivity = mainActivity_;
        this.myApp = (MyApplication)mainActivity.getApplicationContext();
        this.sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }


    @Override
    public void onReceivedData(final TcpConnection conn, final byte[] data, final int rxDataLen) {
        TcpSocket sock = conn.getSocket();

        final MainActivity mainActivity = MainActivity.instance();
        // With no live activity the socket is closed; a missing TcpSelectVoicePath below only
        // returns and leaves the socket open.
        if(mainActivity == null) {
            try{
                sock.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
            return;
        }

        final TcpSelectVoicePath tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
        if(tcpSelectVoicePath == null) {
            return;
        }

        // Guards the copy: the count must be non-negative and fit in both data and the shared
        // receive buffer.
        if(rxDataLen < 0 || rxDataLen > data.length || rxDataLen > tcpSelectVoicePath.tcpSocket_SELECT_VOICE_PATH_rxData.length) {
            return;
        }

        for(int i = 0; i < rxDataLen; i++) {
            tcpSelectVoicePath.tcpSocket_SELECT_VOICE_PATH_rxData[i] = data[i];
        }
        tcpSelectVoicePath.tcpSocket_SELECT_VOICE_PATH_rxDataLen = rxDataLen;


        // Three bytes is the minimum reply that is decoded; anything shorter is only stored.
        if(tcpSelectVoicePath.tcpSocket_SELECT_VOICE_PATH_rxDataLen >= 3){
            byte int_len_L = tcpSelectVoicePath.tcpSocket_SELECT_VOICE_PATH_rxData[0];
            byte int_len_H = tcpSelectVoicePath.tcpSocket_SELECT_VOICE_PATH_rxData[1];

            // The signed sum of the first two bytes is reduced to its low eight bits, so 0x20 and
            // 0x01 give 33, and 0xFF (-1) and 0x03 give 2.
            final int int_len = ((short)((short)tcpSelectVoicePath.tcpSocket_SELECT_VOICE_PATH_rxData[0] + (short)tcpSelectVoicePath.tcpSocket_SELECT_VOICE_PATH_rxData[1])) & 0xff;
            // Masks the stored tcp_SELECT_VOICE_PATH_kn byte to 0 to 255 before passing it to the
            // decoder.
            final int tcp_kn = tcpSelectVoicePath.tcp_SELECT_VOICE_PATH_kn & 0xff;

            Log.cwd(TAG, "20210521 - 111002 myApp.flag3 : " + myApp.flag3);
            // Skips the decode when the declared length exceeds the bytes actually received.
            if(int_len > tcpSelectVoicePath.tcpSocket_SELECT_VOICE_PATH_rxDataLen) {
                return;
            }
            try {
                JNILoader jniLoader = myApp.getJniLoader();
                // A null JNI loader skips the decode instead of throwing.
                if(jniLoader == null) return;
                jniLoader.SelectVoicePathResultDe(tcpSelectVoicePath.tcpSocket_SELECT_VOICE_PATH_rxData, int_len, tcp_kn);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onConnectionTerminated(TcpConnection conn, Exception error) {
        final MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null) return;

        final TcpSelectVoicePath tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
        if(tcpSelectVoicePath == null) return;

        // Clears all three references unconditionally, whichever connection ended, so the next
        // request must set them up again.
        tcpSelectVoicePath.tcpConn_SELECT_VOICE_PATH = null;
        tcpSelectVoicePath.tcpConnLis_SELECT_VOICE_PATH = null;
        tcpSelectVoicePath.tcpSocket_SELECT_VOICE_PATH = null;

        // The error toast and fragment removal happen only when the timer was still set; when it
        // is already null, the termination is just logged.
        if(tcpSelectVoicePath.TCP_SELECT_VOICE_PATH_Rx_timer != null) {
            tcpSelectVoicePath.TCP_SELECT_VOICE_PATH_Rx_timer.cancel();
            tcpSelectVoicePath.TCP_SELECT_VOICE_PATH_Rx_timer = null;

            // Toasts and fragment transactions touch the UI, so they are posted to the main
            // thread.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity is read again because it may have gone away between posting and
                    // running.
                    MainActivity mainActivity = MainActivity.instance();
                    if(mainActivity == null) return;

                    Toast.makeText(mainActivity.getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();

                    // Looks up the live caption fragment by the tag built from the title string
                    // resource; when it is absent nothing is removed.
                    LiveCaptionViewFragment fragment = (LiveCaptionViewFragment)
                            mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                    if (fragment != null) {
                        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                        transaction.remove(fragment);
                        // Runs the removal immediately and permits it even after the activity has
                        // saved its state, which a plain commit would reject.
                        transaction.commitNowAllowingStateLoss();
                    }
                }
            });
        }

        if(error != null)
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_SELECT_VOICE_PATH, " + "error: " + error.toString());
        else
            Log.tcp(TAG, "onConnectionTerminated : tcpConn_SELECT_VOICE_PATH");
    }

    /**
     * Turns each hex pair into a byte, so "7f80" gives {127, -128}; a trailing odd digit is
     * ignored, and null or empty returns null.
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
     * Prints "0x%02x " per byte and breaks the line after every eighth; length must not exceed
     * ba.length or indexing throws.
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
