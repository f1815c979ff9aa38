/*
 * Sends a voicemail status request to the TCP proxy and acts on the reply. ready_TCP_VM_STATUS_GET
 * works on its own thread: it halts any earlier connection, opens a socket and connection with one
 * reused listener, encodes the frame and arms a reply timer before sending. The static
 * DeVmStatusGetResult finds the instance through MyApplication, cancels the timer, halts the
 * connection and, only for a zero checksum result, starts the list request. The sender thread, the
 * timer thread and the callback share the instance fields, so the reply stops this timer only when
 * MyApplication returns the sending instance.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Asks the TCP proxy for the voicemail status of the caption user number. A good reply starts a
 * voicemail list request (TcpVmItemGet), which refills the list the voicemail screen cleared
 * before asking. The connection ending hides the voicemail progress bar (see the listener).
 */
public class TcpVmStatusGet {
    private static final String TAG = "TcpVmStatusGet";
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;
    private MainActivity mainActivity = null;

    public Handler handler = null;

    /**
     * Reply buffer and its fill count; each request resets the count to 0 and zero-fills the 1024
     * bytes allocated once by the constructor.
     */
    public int tcpSocket_VM_STATUS_GET_rxDataLen = 0;
    public byte[] tcpSocket_VM_STATUS_GET_rxData = null;
    public IpAddress ipAddr_VM_STATUS_GET = null;
    public TcpSocket tcpSocket_VM_STATUS_GET = null;
    public TcpConnection tcpConn_VM_STATUS_GET = null;
    public TcpConnectionListener_VM_STATUS_GET tcpConnLis_VM_STATUS_GET = null;
    /**
     * Non-null while a request waits for its reply; the timer task or DeVmStatusGetResult sets it
     * back to null.
     */
    public Timer TCP_VM_STATUS_GET_Rx_timer = null;
    public int tcp_VM_STATUS_GET_kn = 0;

    public TcpVmStatusGet(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        myApp = (MyApplication) mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        tcpSocket_VM_STATUS_GET_rxData = new byte[1024];
    }

    /**
     * Sends one status request on a background thread: s8 caption user number. Nothing is sent
     * before registration has been recorded in preferences.
     */
    public void ready_TCP_VM_STATUS_GET() throws IOException {
        // These checks and the registration check run on the calling thread, so a request without
        // an activity or registration never starts a thread.
        if (MainActivity.instance() == null || myApp == null)
            return;

        if (!sharedPref.getBoolean("APP_ACTION_REGISTER", false))
            return;

        // The method returns at once; failures inside the thread are logged and end it without
        // reaching the caller.
        new Thread() {
            public void run() {
                int idx = 0, kdx = 0;
                MainActivity ma = MainActivity.instance();
                if (ma == null)
                    return;

                IpAddress ipAddr = null;
                try {
                    ipAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : VM_STATUS_GET - 0");
                    return;
                }

                // An earlier exchange is stopped before a new one is opened.
                if (tcpConn_VM_STATUS_GET != null) {
                    tcpConn_VM_STATUS_GET.halt();
                }
                if (tcpSocket_VM_STATUS_GET != null) {
                    try {
                        tcpSocket_VM_STATUS_GET.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                ipAddr_VM_STATUS_GET = ipAddr;

                if (tcpConnLis_VM_STATUS_GET == null)
                    tcpConnLis_VM_STATUS_GET = new TcpConnectionListener_VM_STATUS_GET(ma);

                Log.tcp(TAG, "TcpSocket - VM_STATUS_GET : start");
                try {
                    tcpSocket_VM_STATUS_GET = new TcpSocket(ipAddr_VM_STATUS_GET, myApp.TCP_PROXY_SERVER_PORT, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "TcpSocket Error : VM_STATUS_GET - 1");
                    // A failed connect leaves the field null, so the next request has no socket to
                    // close.
                    tcpSocket_VM_STATUS_GET = null;
                    return;
                }

                Log.tcp(TAG, "TcpConnection - VM_STATUS_GET : start");
                tcpConn_VM_STATUS_GET = new TcpConnection(tcpSocket_VM_STATUS_GET, tcpConnLis_VM_STATUS_GET);

                tcpSocket_VM_STATUS_GET_rxDataLen = 0;
                Arrays.fill(tcpSocket_VM_STATUS_GET_rxData, (byte) 0);

                // Frame: two length bytes, message ID, number length, the number bytes, then one
                // checksum byte; the length bytes are filled in after the checksum.
                final byte[] tmpTxData = new byte[1024];
                int dataLen = 0, txLen = 0, fl = 0, kn = 0;
                tmpTxData[kdx++] = 0;                                      // 2 Bytes, 패킷 길이.
                tmpTxData[kdx++] = 0;
                tmpTxData[kdx++] = (byte) MsgID.MIPX_MSG_VM_STATUS_GET;   // 1 Byte, 패킷 구분자.

                if (myApp.captionUserNumber == null) {
                    // The cached number is used when present; otherwise the saved one, or the
                    // literal NONE if nothing is saved, is sent and kept in MyApplication.
                    myApp.captionUserNumber = sharedPref.getString("CaptionUserNumber", "NONE");
                }
                byte[] cuNumber = myApp.captionUserNumber.getBytes();
                tmpTxData[kdx++] = (byte) cuNumber.length;                // 전화번호 길이.
                for (idx = 0; idx < cuNumber.length; idx++)
                    tmpTxData[kdx++] = cuNumber[idx];

                // Checksum over the plain bytes, the length bytes still 0.
                for (idx = 0; idx < kdx; idx++)
                    fl += (int) tmpTxData[idx];
                // The cast keeps the low 8 bits of the signed sum; a sum of 300 goes out as 44.
                tmpTxData[kdx++] = (byte) fl;
                txLen = kdx;

                // Counts every byte after the length field: for a 10-digit number txLen is 2 + 1 +
                // 1 + 10 + 1 = 15, so dataLen is 13, sent as 0x00 0x0D.
                dataLen = (txLen - 2);
                tmpTxData[0] = (byte) ((dataLen >> 8) & 0xFF);
                tmpTxData[1] = (byte) (dataLen & 0xFF);

                // fl is added to the message ID and body, then kn (taken after that pass) to bytes 5
                // and later; the checksum is sent as is.
                fl = ((int) tmpTxData[0] & 0xff) + ((int) tmpTxData[1] & 0xff);
                // Stops before the last byte, leaving the checksum as computed; with dataLen 13,
                // fl is 13 and bytes 2 to 13 each gain 13, wrapping within a byte.
                for (idx = 2; idx < (txLen - 1); idx++)
                    tmpTxData[idx] += fl;

                // Read after the fl pass, so kn sums the shifted length byte and first number
                // byte, masked to 0 to 255; bytes 3 and 4 are not shifted by kn themselves.
                kn = (((int) tmpTxData[3] & 0xff) + ((int) tmpTxData[4] & 0xff)) & 0xff;
                tcp_VM_STATUS_GET_kn = kn;
                for (idx = 5; idx < (txLen - 1); idx++)
                    tmpTxData[idx] += kn;

                Log.tcp(TAG, "VM_STATUS_GET tx -> fl:" + fl + ", kn:" + kn);

                // Without a reply in TCP_RX_MSG_TIMER_VALUE ms the connection is closed, which
                // hides the progress bar; no retry follows.
                if (TCP_VM_STATUS_GET_Rx_timer == null) {
                    // Armed only when none is pending, so a request sent while another waits keeps
                    // the earlier deadline.
                    TCP_VM_STATUS_GET_Rx_timer = new Timer();
                    TCP_VM_STATUS_GET_Rx_timer.schedule(new TimerTask() {
                        public void run() {
                            TCP_VM_STATUS_GET_Rx_timer = null;
                            if (tcpConn_VM_STATUS_GET != null) {
                                tcpConn_VM_STATUS_GET.halt();
                            }
                        }
                    }, ParameterID.TCP_RX_MSG_TIMER_VALUE);
                }

                try {
                    tcpConn_VM_STATUS_GET.send(tmpTxData, 0, txLen);
                } catch (IOException e) {
                    e.printStackTrace();
                    tcpConn_VM_STATUS_GET.halt();
                    return;
                }
            }
        }.start();
    }

    /**
     * Called by the native decoder with the reply (voiceMailCnt u8, the unread count). The
     * exchange ends here; a good reply starts the voicemail list request, which refills the list.
     */
    public static void DeVmStatusGetResult(int voiceMailCnt, int checkSumResult) {
        Log.tcp(TAG, "DeVmStatusGetResult: voiceMailCnt: " + voiceMailCnt + ", checkSumResult: " + checkSumResult);

        final MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        TcpVmStatusGet tcpVmStatusGet = myApp.getTcpVmStatusGet();
        if (tcpVmStatusGet == null)
            return;

        // The timer and the connection stop before the checksum test, so a bad reply also ends the
        // exchange, with no retry.
        if (tcpVmStatusGet.TCP_VM_STATUS_GET_Rx_timer != null) {
            tcpVmStatusGet.TCP_VM_STATUS_GET_Rx_timer.cancel();
            tcpVmStatusGet.TCP_VM_STATUS_GET_Rx_timer = null;
        }
        if (tcpVmStatusGet.tcpConn_VM_STATUS_GET != null)
            tcpVmStatusGet.tcpConn_VM_STATUS_GET.halt();

        // Only a zero result goes on; voiceMailCnt itself is only logged here.
        if (checkSumResult != 0)
            return;

        TcpVmItemGet tcpVmItemGet = myApp.getTcpVmItemGet();
        if (tcpVmItemGet == null) {
            tcpVmItemGet = new TcpVmItemGet(ma);
            myApp.setTcpVmItemGet(tcpVmItemGet);
        }
        try {
            tcpVmItemGet.ready_TCP_VM_ITEM_GET();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
