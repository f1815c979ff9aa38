/*
 * Builds, sends and answers the framed TCP messages that open, feed and close a captioning
 * session, and turns received messages into app state, database rows and fragment changes. Each
 * ready_ method does its work on a new thread. ready_TCP_CONNECTION_OPEN replaces the old socket,
 * sends an open request and arms a timeout, ready_TCP_CAPTION_DATA sends payloads over that
 * connection, and the two close senders send close messages. The static De methods handle decoded
 * replies: the open result cancels the timeout and shows the live caption fragment, caption data
 * is dispatched by type and action, and close messages end the call. State is shared through this
 * object's public fields and MyApplication fields such as innoCapState.
 */
package com.selvalor.vpdp;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneCall;

public class TcpConnectionOpen {

    private static final String TAG = TcpConnectionOpen.class.getSimpleName();

    /**
     * Kept from the constructor only for setup; the thread bodies and static handlers fetch
     * MainActivity.instance() each time instead, so they act on whichever activity is current when
     * they run.
     */
    private MainActivity mainActivity;

    /**
     * Application object cast from the activity's context. Its fields carry the session state
     * (host, port, ids, innoCapState, call data, caption text) that every method here reads and
     * writes.
     */
    private MyApplication myApp = null;
    /**
     * The private "preferences" file. Each ready_ method returns at once unless
     * APP_ACTION_REGISTER is true in it, and the static handlers reach it through the instance
     * registered in MyApplication.
     */
    private SharedPreferences sharedPref;

    public Handler handler = null;

    /**
     * Fill count for the receive buffer below; this class only resets it, together with the
     * buffer, before an open or close request goes out.
     */
    public int tcpSocket_CONNECTION_OPEN_rxDataLen = 0;
    /**
     * Receive buffer of 2048 bytes allocated in the constructor and zero-filled before each open
     * or close request, so bytes from an earlier exchange cannot mix with a new reply.
     */
    public byte [] tcpSocket_CONNECTION_OPEN_rxData = null;
    /**
     * Resolved server address of the current connection, overwritten on every open attempt that
     * gets past name resolution.
     */
    public IpAddress ipAddr_CONNECTION_OPEN = null;
    /**
     * Socket of the current session. Every sender closes it when a write fails, and the timeouts
     * and close-result path close it when the session ends.
     */
    public TcpSocket tcpSocket_CONNECTION_OPEN = null;
    /**
     * TcpConnection wrapping the socket with the shared listener. ready_TCP_CONNECTION_OPEN halts
     * and replaces it, ready_TCP_CAPTION_DATA requires it to be alive, and the close senders only
     * require it to exist.
     */
    public TcpConnection tcpConn_CONNECTION_OPEN = null;
    /**
     * Listener created once, with the activity current at the first open, and handed to every
     * later TcpConnection.
     */
    public TcpConnectionListener_CONNECTION_OPEN tcpConnLis_CONNECTION_OPEN = null;
    /**
     * Reply timeout for the open request. Non-null means one is pending, which stops a second one
     * being armed; DeConnectionOpenResult cancels it on a good reply and the task clears the field
     * itself when it fires.
     */
    public Timer TCP_CONNECTION_OPEN_Rx_timer = null;
    /**
     * Reset to zero right before each open frame is encoded and written to the log next to fl.
     */
    public int tcp_CONNECTION_OPEN_kn = 0;
    public int tcp_CAPTION_DATA_kn = 0;

    /**
     * Reply timeout for the close request. DeConnectionCloseResult cancels and clears it; on
     * expiry the task clears it, closes the socket and calls DeConnectionCloseResult itself.
     */
    public Timer TCP_CONNECTION_CLOSE_Rx_timer = null;
    public int tcp_CONNECTION_CLOSE_kn = 0;

    /**
     * Only read here: while it is non-null ready_TCP_CONNECTION_OPEN arms no timeout of its own,
     * and DeConnectionOpenResult cancels and clears it on a good reply.
     */
    public Timer TCP_RE_CONNECTION_timer = null;
    public int tcpReConnectionNum = 0;

    /**
     * Captures the activity, the application object and the preferences file and allocates the
     * receive buffer; no network work happens until a ready_ method is called.
     */
    public TcpConnectionOpen(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        myApp = (MyApplication) (this.mainActivity.getApplicationContext());
        sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        tcpSocket_CONNECTION_OPEN_rxData = new byte[2048];
    }

    /**
     * Starts a worker thread that connects to the server and sends a connection-open request, or a
     * re-connection request when innoCapState is 5. The caller returns at once; the outcome
     * arrives later through DeConnectionOpenResult, or through DeConnectionCloseResult when the
     * reply timeout fires first. Nothing is sent when there is no MainActivity instance or
     * APP_ACTION_REGISTER is not true.
     */
    public void ready_TCP_CONNECTION_OPEN() throws IOException {

        Log.cwd(TAG, "20210304 - Tx ready_TCP_CONNECTION_OPEN");
        Log.cwd(TAG, "20190331 - ready_TCP_CONNECTION_OPEN");

        // Checked before the thread starts and again inside it, because the activity can be
        // destroyed between the call and the thread running.
        if (MainActivity.instance() == null) {
            Log.cwd(TAG, "ready_TCP_CONNECTION_OPEN(): InnoCapActivity.instance() == null");
            return;
        }

        // Preference gate shared by all four ready_ methods: without a true APP_ACTION_REGISTER
        // the request is dropped without any callback.
        if (sharedPref.getBoolean("APP_ACTION_REGISTER", false) != true)
            return;

        // Name resolution, connecting and writing all happen on this thread, so the caller, often
        // the UI thread, is never blocked by the network.
        Thread th = new Thread() {
            @Override
            public void run() {

                final MainActivity icaH_thread = MainActivity.instance();
                if (icaH_thread == null) {
                    return; // # Null reference
                }

                // Falls back to the fixed proxy address when no host is set and to the fixed port
                // when the port is zero or negative. The defaults are written back into myApp, so
                // later attempts reuse them.
                if (myApp.tcpHostAddress == null) {
                    myApp.tcpHostAddress = myApp.TCP_PROXY_SERVER_IP;
                }

                if (myApp.tcpHostPort <= 0) {
                    myApp.tcpHostPort = myApp.TCP_PROXY_SERVER_PORT;
                }

                IpAddress ipAddr;
                try {
                    // Resolution failure ends the attempt: failureCause becomes 27, a call-fail
                    // report is sent when one is registered, and the registered TcpConnectionOpen
                    // (normally this object) is asked to send a close, which only proceeds if a
                    // connection object already exists.
                    ipAddr = IpAddress.getByName(myApp.tcpHostAddress);
                } catch (UnknownHostException e) {

                    e.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : CONNECTION_OPEN");
                    myApp.failureCause = 27; // # IP Address Error
                    TcpCallFailReport tcpCallFailReport = myApp.getTcpCallFailReport();
                    if (tcpCallFailReport != null) {
                        try {
                            tcpCallFailReport.ready_TCP_CALL_FAIL_REPORT();
                        } catch (Exception ex46) {
                            ex46.printStackTrace();
                        }
                    }

                    // The close request here goes over the previous connection, if any; the old
                    // socket and connection fields are left as they were because the return below
                    // comes before they are replaced.
                    TcpConnectionOpen tcpConnectionOpen = myApp.getTcpConnectionOpen();
                    if (tcpConnectionOpen != null) {
                        try {
                            tcpConnectionOpen.ready_TCP_CONNECTION_CLOSE();
                        } catch (Exception ex46) {
                            ex46.printStackTrace();
                        }
                    }
                    return;
                }

                // ********************************************
                // # 1. MIPX_MSG_CONNECTION_OPEN
                // ********************************************
                if (tcpConn_CONNECTION_OPEN != null) {
                    // The previous connection is halted and its socket closed before the fields
                    // are overwritten, so the old connection stops instead of being left running
                    // unreferenced.
                    tcpConn_CONNECTION_OPEN.halt();
                }

                if (tcpSocket_CONNECTION_OPEN != null) {
                    try {
                        tcpSocket_CONNECTION_OPEN.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                ipAddr_CONNECTION_OPEN = ipAddr;

                // The listener is made only once; later opens reuse it with the new socket.
                if (tcpConnLis_CONNECTION_OPEN == null) {
                    tcpConnLis_CONNECTION_OPEN = new TcpConnectionListener_CONNECTION_OPEN(icaH_thread);
                }

                Log.tcp(TAG, "TcpSocket - CONNECTION_OPEN : start");
                try {
                    // Opening the socket can fail. Then the half-made state is torn down and, only
                    // while innoCapState is 5, the whole method is run again after 500 ms on the
                    // activity's mHandler. Each retry repeats every check, so retries continue
                    // every 500 ms until a socket opens or the state leaves 5.
                    tcpSocket_CONNECTION_OPEN = new TcpSocket(ipAddr_CONNECTION_OPEN, myApp.tcpHostPort, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "TcpSocket Error : CONNECTION_OPEN");
                    // -------------------------------------------------------------
                    // # for reconnection
                    // -------------------------------------------------------------
                    if (tcpConn_CONNECTION_OPEN != null) {
                        tcpConn_CONNECTION_OPEN.halt();
                    }

                    if (tcpSocket_CONNECTION_OPEN != null) {
                        try {
                            tcpSocket_CONNECTION_OPEN.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // In any other state a failed connect ends here with no retry, no report and
                    // no timeout.
                    if (myApp.innoCapState == 5) {

                        icaH_thread.mHandler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    ready_TCP_CONNECTION_OPEN();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                    }
                    return;
                }

                Log.tcp(TAG, "20190331 - TcpConnection - CONNECTION_OPEN : start");
                // Wraps the new socket with the shared listener, which receives what the server
                // sends back on this connection.
                tcpConn_CONNECTION_OPEN = new TcpConnection(tcpSocket_CONNECTION_OPEN, tcpConnLis_CONNECTION_OPEN);
                // # 1) reset
                tcpSocket_CONNECTION_OPEN_rxDataLen = 0;
                // Clears the receive buffer before the request, so the reply is read into an empty
                // buffer.
                Arrays.fill(tcpSocket_CONNECTION_OPEN_rxData, (byte) 0);
                // # 2) make encoded message
                byte [] msgBody = new byte[1024];
                // Frame layout: bytes 0-1 length (filled in last), 2 message ID, 3-4 channelId,
                // 5-6 sockId, 7 low byte of nodeId, 8-15 callIndex, 16 number length, then the
                // number bytes, protocol version, language and checksum. The buffer is zero-filled
                // so unused bytes never hold old data.
                Arrays.fill(msgBody, (byte) 0);
                msgBody[0] = (byte) 0x00;
                msgBody[1] = (byte) 0x00;

                Log.tcp(TAG, "20190331 - TcpConnection - CONNECTION_OPEN - start - myApp.innoCapState : " + myApp.innoCapState);
                // State 5 selects the re-connection message ID; every other state sends the plain
                // open ID.
                if (myApp.innoCapState == 5) {
                    msgBody[2] = (byte) MsgID.MIPX_MSG_RE_CONNECTION_OPEN;
                } else {
                    msgBody[2] = (byte) MsgID.MIPX_MSG_CONNECTION_OPEN;
                }

                Log.tcp(TAG, "20190331 - TcpConnection - CONNECTION_OPEN - start - myApp.channelId : " + myApp.channelId);
                // Two-byte fields go high byte first: channelId 0x0123 gives byte 3 = 0x01 and
                // byte 4 = 0x23. sockId is packed the same way into bytes 5 and 6.
                msgBody[3] = (byte) ((myApp.channelId >> 8) & 0xFF);
                msgBody[4] = (byte) ((myApp.channelId) & 0xFF);

                Log.tcp(TAG, "20190331 - TcpConnection - CONNECTION_OPEN - start - myApp.sockId : " + myApp.sockId);
                msgBody[5] = (byte) ((myApp.sockId >> 8) & 0xFF);
                msgBody[6] = (byte) ((myApp.sockId) & 0xFF);

                Log.tcp(TAG, "20190331 - TcpConnection - CONNECTION_OPEN - start - myApp.nodeId : " + myApp.nodeId);
                // Only the low eight bits of nodeId are sent; 0x1FF would go out as 0xFF.
                msgBody[7] = (byte) ((myApp.nodeId) & 0xFF);

                Log.tcp(TAG, "20190331 - TcpConnection - CONNECTION_OPEN - start - myApp.callIndex : " + myApp.callIndex);
                // callIndex is written most significant byte first across bytes 8 to 15, shifting
                // right by 56 down to 0 in steps of 8 and masking each step to one byte.
                msgBody[8] = (byte) ((myApp.callIndex >> 56) & 0xFF);
                msgBody[9] = (byte) ((myApp.callIndex >> 48) & 0xFF);
                msgBody[10] = (byte) ((myApp.callIndex >> 40) & 0xFF);
                msgBody[11] = (byte) ((myApp.callIndex >> 32) & 0xFF);

                msgBody[12] = (byte) ((myApp.callIndex >> 24) & 0xFF);
                msgBody[13] = (byte) ((myApp.callIndex >> 16) & 0xFF);
                msgBody[14] = (byte) ((myApp.callIndex >> 8) & 0xFF);
                msgBody[15] = (byte) ((myApp.callIndex >> 0) & 0xFF);

                // A null number becomes empty, so the frame still builds: length byte 0 and the
                // version byte at index 17.
                if (myApp.captionUserNumber == null)
                    myApp.captionUserNumber = "";

                Log.tcp(TAG, "20190331 - TcpConnection - CONNECTION_OPEN - start - myApp.captionUserNumber : " + myApp.captionUserNumber);
                // The length byte holds the low eight bits of the byte count from getBytes() in
                // the platform default charset, and the bytes follow from index 17. Every later
                // offset is computed from that same count.
                msgBody[16] = (byte) myApp.captionUserNumber.getBytes().length;
                for (int i1 = 0; i1 < myApp.captionUserNumber.getBytes().length; i1++) {
                    msgBody[17 + i1] = myApp.captionUserNumber.getBytes()[i1];
                }

                // The version byte follows the number; with a ten-byte number it lands at index 27
                // and the language byte at 28.
                msgBody[17 + myApp.captionUserNumber.getBytes().length] = (byte)(ParameterID.MIPX_PROTOCOL_VER_TCP & 0x00ff);

                // The caption_language preference, defaulting to the English string, picks the
                // language byte: a case-insensitive match with English gives MIPX_LANG_ENG and any
                // other value gives MIPX_LANG_SPN. The choice is also kept in myApp.language.
                String captionLanguageString = sharedPref.getString("caption_language", icaH_thread.getString(R.string.english));
                if (captionLanguageString.equalsIgnoreCase(icaH_thread.getString(R.string.english))) {
                    myApp.language = ParameterID.MIPX_LANG_ENG;
                } else {
                    myApp.language = ParameterID.MIPX_LANG_SPN;
                }

                Log.tcp(TAG, "20190331 - TcpConnection - CONNECTION_OPEN - start - myApp.language : " + myApp.language);
                msgBody[17 + myApp.captionUserNumber.getBytes().length + 1] = (byte) (myApp.language & 0x00ff);

                // The checksum covers index 0 through the language byte, taken while the length
                // bytes are still zero and before the offset below is added. Bytes are summed as
                // signed values, but the cast keeps the low eight bits, which equals the unsigned
                // sum mod 256: bytes 0xFF and 0x02 sum to 1 either way, and a sum of 300 is sent
                // as 44.
                int checkSum = 0;
                for (int i1 = 0; i1 < (17 + myApp.captionUserNumber.getBytes().length + 1 + 1); i1++) {
                    checkSum += msgBody[i1];
                }

                msgBody[17 + myApp.captionUserNumber.getBytes().length + 1 + 1] = (byte) checkSum;

                // Frame length is 17 + number length + 3: an empty number gives 20 bytes, a
                // ten-byte number gives 30 with the checksum at index 29.
                int len = 17 + myApp.captionUserNumber.getBytes().length + 1 + 1 + 1;

                // # 2)  Protocol encording
                msgBody[0] = (byte) (((len - 2) >> 8) & 0xFF);
                // The length field counts the bytes after itself, len - 2, high byte first; for
                // len 30 it is 0x00 0x1C.
                msgBody[1] = (byte) (((len - 2)) & 0xFF);

                // fl is the sum of the two length bytes, not the length itself: len - 2 = 300
                // gives 0x01 and 0x2C, so fl = 1 + 44 = 45. It is added, wrapping at 256, to every
                // byte from index 2 up to but not including the checksum, which keeps the value
                // computed above. For a 30-byte frame, fl = 28 and bytes 2 to 28 are shifted.
                int fl = (msgBody[0] & 0xFF) + (msgBody[1] & 0xFF);
                for (int i1 = 2; i1 < len - 1; i1++) {
                    msgBody[i1] += fl;
                }
                tcp_CONNECTION_OPEN_kn = 0;
                int kn = (tcp_CONNECTION_OPEN_kn);
                // ---------------------------------------------------
                for (int i1 = 5; i1 < len - 1; i1++) {
                    msgBody[i1] += kn;
                }

                Log.tcp(TAG, "CONNECTION_OPEN tx -> fl:" + fl + ", kn:" + kn);

                // # 3) send message
                if (tcpConn_CONNECTION_OPEN == null)
                    return;

                try {
                    // After the frame is written, a voicemail fragment registered under the
                    // voicemail title tag, if there is one, is told to show its calling progress
                    // bar.
                    tcpConn_CONNECTION_OPEN.send(msgBody, 0, len);
                    FragmentManager fm4 = icaH_thread.getSupportFragmentManager();
                    VoiceMailFragment vmfragment = (VoiceMailFragment)fm4.findFragmentByTag(icaH_thread.getString(R.string.title_voicemail));
                    if (vmfragment != null) {
                        vmfragment.showProgressBar_Calling();
                    }

                } catch (IOException e) {
                    // A failed write closes the socket and returns before any timeout is armed, so
                    // no DeConnectionCloseResult follows from this path.
                    e.printStackTrace();
                    if (tcpSocket_CONNECTION_OPEN != null) {
                        try {
                            tcpSocket_CONNECTION_OPEN.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    return;
                }

                // A reply timeout is armed only when neither an open timeout nor a re-connection
                // timer exists, so repeated opens share the first timer. The task runs on the
                // Timer's own thread after ParameterID.TCP_RX_MSG_TIMER_VALUE milliseconds.
                if (TCP_CONNECTION_OPEN_Rx_timer != null) {

                } else if (TCP_RE_CONNECTION_timer != null) {

                } else {

                    TCP_CONNECTION_OPEN_Rx_timer = new Timer();
                    TCP_CONNECTION_OPEN_Rx_timer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            final MainActivity actv = MainActivity.instance();
                            if (actv == null) {
                                return;
                            }

                            // On expiry the field is cleared first so a later open can arm a new
                            // timeout. Then the connection is halted, the socket closed and
                            // DeConnectionCloseResult(0, 0) run with a good-checksum flag, and
                            // finally the activity runs checkDataNetworkType.
                            TCP_CONNECTION_OPEN_Rx_timer = null;
                            // # Destroy currently connection
                            if (tcpConn_CONNECTION_OPEN != null) {
                                Log.tcp(TAG, "tcpConn_CONNECTION_OPEN halt start");
                                tcpConn_CONNECTION_OPEN.halt();
                            }

                            if (tcpSocket_CONNECTION_OPEN != null) {
                                try {
                                    tcpSocket_CONNECTION_OPEN.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // # high-level responder
                            DeConnectionCloseResult(0, 0);
                            actv.checkDataNetworkType();
                        }
                    }, ParameterID.TCP_RX_MSG_TIMER_VALUE);
                }
            }
        };
        th.start();
    }

    /**
     * Sends one caption-data message over the connection made by ready_TCP_CONNECTION_OPEN, on a
     * new thread. The dataType argument picks the payload layout, but header bytes 3 to 5 come
     * from myApp.dataType, myApp.action and myApp.event, so callers set those fields first, as
     * DeConnectionOpenResult and DeCaptionData do. Unlike the close senders, this one drops the
     * message when the connection is missing or not alive.
     */
    public void ready_TCP_CAPTION_DATA(String captionData, int dataType, int dtmfValue) throws IOException {

        Log.log_ConnectionDataDtmf(TAG, "20190331 - ready_TCP_CAPTION_DATA");
        if (MainActivity.instance() == null) {
            Log.log_ConnectionDataDtmf(TAG, "InnoCapActivity.instance() == null");
            return;
        }

        if (sharedPref.getBoolean("APP_ACTION_REGISTER", false) != true) {
            Log.log_ConnectionDataDtmf(TAG, "sharedPref.getBoolean(\"APP_ACTION_REGISTER\", false) == false");
            return;
        }

        Thread th = new Thread() {
            @Override
            public void run() {

                if (MainActivity.instance() == null) {
                    return; // # Null reference
                }

                if (tcpConn_CONNECTION_OPEN == null) {
                    Log.log_ConnectionDataDtmf(TAG, "tcpConn_CONNECTION_OPEN = NULL");
                    return;
                }

                // A halted or broken connection drops the message quietly; nothing is retried or
                // reported.
                if (!tcpConn_CONNECTION_OPEN.isAlive()) {
                    Log.log_ConnectionDataDtmf(TAG, "tcpConn_CONNECTION_OPEN.isAlive() = false");
                    return;
                }

                // # 1) make encoded message
                byte [] msgBody = new byte[1024];
                Arrays.fill(msgBody, (byte) 0);
                msgBody[0] = (byte) 0x00;
                msgBody[1] = (byte) 0x00;

                // The message ID is also left in myApp.msgId.
                myApp.msgId = MsgID.MIPX_MSG_CAPTION_DATA;
                msgBody[2] = (byte) myApp.msgId;
                Log.log_ConnectionDataDtmf(TAG, "msgID: " + myApp.msgId);

                // Header bytes 3 to 5 carry the low byte of myApp.dataType, myApp.action and
                // myApp.event, not the dataType argument.
                msgBody[3] = (byte) (myApp.dataType & 0xFF);
                Log.log_ConnectionDataDtmf(TAG, "dataType: " + myApp.dataType);

                msgBody[4] = (byte) (myApp.action & 0xFF);
                Log.log_ConnectionDataDtmf(TAG, "action: " + myApp.action);

                msgBody[5] = (byte) (myApp.event & 0xFF);
                Log.log_ConnectionDataDtmf(TAG, "event: " + myApp.event);

                // # index of the checksum byte
                int checkSumIndex = 9;
                // DTMF: a two-byte payload length of 1, then the low byte of dtmfValue. The
                // checksum goes at index 9, so len is 10, the length field 0x00 0x08 and fl 8.
                if (dataType == ParameterID.MIPX_DATA_TYPE_DTMF) {
                    msgBody[6] = (byte) 0x00;
                    msgBody[7] = (byte) 0x01;
                    msgBody[8] = (byte) (dtmfValue & 0xFF);

                } else if (dataType == ParameterID.MIPX_DATA_TYPE_TEXT) {
                    // Text: null becomes empty, and the payload is the UTF-8 bytes behind a
                    // two-byte, high-byte-first length. The buffer grows when 8 + n + 1 exceeds
                    // 1024, so a 2000-byte text gets a 2009-byte array with its checksum at index
                    // 2008; an empty text gives length 0 and the checksum at 8.
                    String strText = "";
                    if (captionData != null) {
                        strText = captionData;
                    }
                    byte [] textBytes = strText.getBytes(StandardCharsets.UTF_8);
                    if (8 + textBytes.length + 1 > msgBody.length) {
                        msgBody = Arrays.copyOf(msgBody, 8 + textBytes.length + 1);
                    }
                    msgBody[6] = (byte) ((textBytes.length >> 8) & 0xFF);
                    msgBody[7] = (byte) (textBytes.length & 0xFF);
                    for (int i1 = 0; i1 < textBytes.length; i1++) {
                        msgBody[8 + i1] = textBytes[i1];
                    }
                    checkSumIndex = 8 + textBytes.length;

                } else if (dataType == ParameterID.MIPX_DATA_TYPE_TRANSCRIPT) {
                    // Transcript: a fixed payload of the first three bytes of captionData (length
                    // 0x0003) with the checksum at 11; captionData must be non-null and at least
                    // three bytes long here.
                    msgBody[6] = (byte) 0x00;
                    msgBody[7] = (byte) 0x03;
                    Log.cwd(TAG, "20210331 - captionData : " + captionData);
                    Log.cwd(TAG, "20210331 - captionData byte len : " + captionData.getBytes().length);
                    msgBody[8] = captionData.getBytes()[0];
                    msgBody[9] = captionData.getBytes()[1];
                    msgBody[10] = captionData.getBytes()[2];
                    checkSumIndex = 11;
                    Log.d("20201009", "TcpConnectionOpen - ready_TCP_CAPTION_DATA()");

                } else if (dataType == ParameterID.MIPX_DATA_TYPE_BT_INFO) {
                    // MIPX_DATA_TYPE_BT_INFO uses the same UTF-8, length-prefixed layout and
                    // buffer growth as text.
                    String strText = "";
                    if (captionData != null) {
                        strText = captionData;
                    }
                    byte [] textBytes = strText.getBytes(StandardCharsets.UTF_8);
                    if (8 + textBytes.length + 1 > msgBody.length) {
                        msgBody = Arrays.copyOf(msgBody, 8 + textBytes.length + 1);
                    }
                    msgBody[6] = (byte) ((textBytes.length >> 8) & 0xFF);
                    msgBody[7] = (byte) (textBytes.length & 0xFF);
                    for (int i1 = 0; i1 < textBytes.length; i1++) {
                        msgBody[8 + i1] = textBytes[i1];
                    }
                    checkSumIndex = 8 + textBytes.length;
                    Log.cwd(TAG, "20221226 07 20220324 001 - MIPX_DATA_TYPE_BT_INFO : " + strText + " , len: " + textBytes.length);

                } else {
                    // Any other type sends only the six header bytes and a checksum at index 6, so
                    // len is 7.
                    checkSumIndex = 6;
                }

                // Same checksum and offset scheme as the open request: the low eight bits of the
                // sum of every byte before checkSumIndex, computed while the length bytes are
                // zero, placed at checkSumIndex, so len is checkSumIndex + 1.
                int checkSum = 0;
                for (int i1 = 0; i1 < checkSumIndex; i1++) {
                    checkSum += msgBody[i1];
                }
                msgBody[checkSumIndex] = (byte) checkSum;

                int len = checkSumIndex + 1;

                // # 2)  Protocol encording
                msgBody[0] = (byte) (((len - 2) >> 8) & 0xFF);
                // Length field as in the open request: a 2009-byte text frame gives len - 2 =
                // 2007, bytes 0x07 0xD7, and fl = 7 + 215 = 222, added to bytes 2 through len - 2.
                msgBody[1] = (byte) (((len - 2)) & 0xFF);

                int fl = (msgBody[0] & 0xFF) + (msgBody[1] & 0xFF);
                // The hex dumps before and after fl is added show the raw and the encoded frame
                // side by side in the log.
                Log.log_ConnectionDataDtmf(TAG, "20221226 08 Original Raw-Data: " + byteArrayToHex(msgBody, len));
                for (int i1 = 2; i1 < len - 1; i1++) {
                    msgBody[i1] += fl;
                }
                Log.log_ConnectionDataDtmf(TAG, "Encription Raw-Data: " + byteArrayToHex(msgBody, len));

                tcp_CAPTION_DATA_kn = 0;
                int kn = (tcp_CAPTION_DATA_kn);
                Log.log_ConnectionDataDtmf(TAG, "fl:" + fl + ", kn:" + kn);

                // # 3) send message
                if (tcpConn_CONNECTION_OPEN == null)
                    return;

                try {
                    tcpConn_CONNECTION_OPEN.send(msgBody, 0, len);
                    Log.d("20201009", "tcpConn_CONNECTION_OPEN.send()");
                } catch (IOException e) {
                    // A failed write closes the socket but leaves tcpConn_CONNECTION_OPEN in place
                    // and calls no result handler.
                    e.printStackTrace();
                    if (tcpSocket_CONNECTION_OPEN != null) {
                        try {
                            tcpSocket_CONNECTION_OPEN.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        };
        th.start();
    }

    /**
     * Sends a five-byte connection-close request carrying myApp.connectionCloseCause on a new
     * thread, then waits for DeConnectionCloseResult. A dead connection is only logged and the
     * write is still tried; a failed write runs DeConnectionCloseResult(0, 0) at once, so the
     * session still ends locally.
     */
    public void ready_TCP_CONNECTION_CLOSE() throws IOException {

        Log.cwd(TAG, "20190401 - ready_TCP_CONNECTION_CLOSE()");
        if (MainActivity.instance() == null) {
            Log.cwd(TAG, "20190401 - ready_TCP_CONNECTION_CLOSE(): InnoCapActivity.instance() == null");
            return;
        }

        if (sharedPref.getBoolean("APP_ACTION_REGISTER", false) != true)
            return;

        Thread th = new Thread() {
            @Override
            public void run() {

                if (MainActivity.instance() == null) {
                    return; // # Null reference
                }

                // Without a connection object nothing is sent and no result handler runs.
                if (tcpConn_CONNECTION_OPEN == null) {
                    Log.tcp(TAG, "tcpConn_CONNECTION_OPEN = NULL");
                    return;
                }

                // Only logged: the write below still runs, and its failure path finishes the
                // session.
                if (!tcpConn_CONNECTION_OPEN.isAlive()) {
                    Log.tcp(TAG, "tcpConn_CONNECTION_OPEN.isAlive() = false");
                }

                // # 1) reset
                tcpSocket_CONNECTION_OPEN_rxDataLen = 0;
                // The receive buffer is cleared before the close request, as before an open
                // request.
                Arrays.fill(tcpSocket_CONNECTION_OPEN_rxData, (byte) 0);

                // # 2) make encoded message
                byte [] msgBody = new byte[1024];
                // Frame: length, message ID, cause (low eight bits) and checksum. len is fixed at
                // 5, so the length field is 0x00 0x03 and fl is 3.
                Arrays.fill(msgBody, (byte) 0);
                msgBody[0] = (byte) 0x00;
                msgBody[1] = (byte) 0x00;
                msgBody[2] = (byte) MsgID.MIPX_MSG_CONNECTION_CLOSE;
                msgBody[3] = (byte) (myApp.connectionCloseCause & 0xFF);

                // Worked example with ID byte x and cause 2: the checksum is x + 2 (low eight
                // bits); after encoding, bytes 2 and 3 become x + 3 and 5 while byte 4 keeps the
                // checksum.
                int checkSum = 0;
                for (int i1 = 0; i1 < 4; i1++) {
                    checkSum += msgBody[i1];
                }
                msgBody[4] = (byte) checkSum;

                // # Protocol encording
                msgBody[0] = (byte) 0x00;
                msgBody[1] = (byte) 0x03;

                int fl = (msgBody[0] & 0xFF) + (msgBody[1] & 0xFF);
                for (int i1 = 2; i1 < 4; i1++) {
                    msgBody[i1] += fl;
                }
                tcp_CONNECTION_CLOSE_kn = 0;
                int kn = (tcp_CONNECTION_CLOSE_kn);
                Log.tcp(TAG, "20190401 - CONNECTION_CLOSE tx -> fl:" + fl + ", kn:" + kn);

                // # 3) send message
                if (tcpConn_CONNECTION_OPEN == null)
                    return;

                try {
                    tcpConn_CONNECTION_OPEN.send(msgBody, 0, 5);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (tcpSocket_CONNECTION_OPEN != null) {
                        try {
                            tcpSocket_CONNECTION_OPEN.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // No close result can arrive over a failed socket, so the session is finished
                    // right away.
                    DeConnectionCloseResult(0, 0);
                    return;
                }

                // Only one close timeout runs at a time; DeConnectionCloseResult cancels it when
                // the answer arrives. On expiry the task clears the field, closes the socket, asks
                // the activity to check the network and runs DeConnectionCloseResult(0, 0) itself.
                if (TCP_CONNECTION_CLOSE_Rx_timer == null) {
                    try {
                        TCP_CONNECTION_CLOSE_Rx_timer = new Timer();
                        TCP_CONNECTION_CLOSE_Rx_timer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                final MainActivity actv = MainActivity.instance();
                                if (actv == null) {
                                    return;
                                }

                                // The task does not halt the connection itself;
                                // DeConnectionCloseResult(0, 0) below does that through the
                                // registered instance.
                                TCP_CONNECTION_CLOSE_Rx_timer = null;
                                if (tcpSocket_CONNECTION_OPEN != null) {
                                    try {
                                        tcpSocket_CONNECTION_OPEN.close();
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                actv.checkDataNetworkType();
                                // # high-level responder
                                DeConnectionCloseResult(0, 0);
                            }
                        }, ParameterID.TCP_RX_MSG_TIMER_VALUE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        th.start();
    }

    /**
     * Sends a five-byte close-result message with a zero status byte, then closes the socket and
     * runs DeConnectionCloseResult(0, 0) whether the write succeeded or failed. DeConnectionClose
     * calls it when the server asks to close; no timer is armed because no answer is awaited.
     */
    public void ready_TCP_CONNECTION_CLOSE_RESULT() throws IOException {

        if (MainActivity.instance() == null) {
            Log.cwd(TAG, "ready_TCP_CONNECTION_CLOSE_RESULT(): InnoCapActivity.instance() == null");
            return;
        }

        if (sharedPref.getBoolean("APP_ACTION_REGISTER", false) != true)
            return;

        Thread th = new Thread() {
            @Override
            public void run() {

                if (MainActivity.instance() == null) {
                    return; // # Null reference
                }

                if (tcpConn_CONNECTION_OPEN == null) {
                    Log.tcp(TAG, "tcpConn_CONNECTION_OPEN = NULL");
                    return;
                }

                // A dead connection is only logged here too; the write is still tried.
                if (!tcpConn_CONNECTION_OPEN.isAlive()) {
                    Log.tcp(TAG, "tcpConn_CONNECTION_OPEN.isAlive() = false");
                }

                // # 1) make encoded message
                byte [] msgBody = new byte[1024];
                Arrays.fill(msgBody, (byte) 0);
                msgBody[0] = (byte) 0x00;
                msgBody[1] = (byte) 0x00;
                // The status byte is always 0 here; with fl 3 it goes out as 3.
                msgBody[2] = (byte) MsgID.MIPX_MSG_CONNECTION_CLOSE_RESULT;
                msgBody[3] = (byte) 0x00;

                int checkSum = 0;
                for (int i1 = 0; i1 < 4; i1++) {
                    checkSum += msgBody[i1];
                }
                msgBody[4] = (byte) checkSum;

                // # 2)  Protocol encording
                msgBody[0] = (byte) 0x00;
                msgBody[1] = (byte) 0x03;

                // fl is 3, so bytes 2 and 3 each go out 3 higher and the checksum byte stays as
                // computed.
                int fl = (msgBody[0] & 0xFF) + (msgBody[1] & 0xFF);
                for (int i1 = 2; i1 < 4; i1++) {
                    msgBody[i1] += fl;
                }
                tcp_CONNECTION_CLOSE_kn = 0;
                int kn = (tcp_CONNECTION_CLOSE_kn);
                Log.tcp(TAG, "CONNECTION_CLOSE tx -> fl:" + fl + ", kn:" + kn);

                // # 3) send message
                if (tcpConn_CONNECTION_OPEN == null) {
                    // If the connection disappeared between the checks, the session is still
                    // finished locally.
                    DeConnectionCloseResult(0, 0);
                    return;
                }

                try {
                    tcpConn_CONNECTION_OPEN.send(msgBody, 0, 5);
                    // The socket is closed right after the write and before
                    // DeConnectionCloseResult, so that handler always sees a finished socket.
                    if (tcpSocket_CONNECTION_OPEN != null) {
                        try {
                            tcpSocket_CONNECTION_OPEN.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    DeConnectionCloseResult(0, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (tcpSocket_CONNECTION_OPEN != null) {
                        try {
                            tcpSocket_CONNECTION_OPEN.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    DeConnectionCloseResult(0, 0);
                }
            }
        };
        th.start();
    }

    /**
     * Handles a decoded connection-open reply. FLAG_CheckSumCheck 0 means the checksum matched;
     * ConnectionOpenResult 0 means success. Success cancels the open timeout and any re-connection
     * timer and, if the call is still live, moves innoCapState on and puts the live caption
     * fragment on screen. A bad result sends error report 7 and ends outbound VoIP calls or resets
     * an inbound session; a bad checksum only sends the report.
     */
    public static void DeConnectionOpenResult(int ConnectionOpenResult, int FLAG_CheckSumCheck)  {

        Log.d(TAG, "DeConnectionOpenResult: result: " + ConnectionOpenResult + ", checkSumResult: " + FLAG_CheckSumCheck);
        Log.cwd(TAG, "20230308 01 - 20210827 01 - Rx DeConnectionOpenResult");
        // Each lookup that returns null ends handling silently, so a reply arriving after the
        // activity is gone changes nothing.
        MainActivity cia = MainActivity.instance();
        if (cia == null) {
            return;
        }

        MyApplication myApp = ((MyApplication) (cia.getApplicationContext()));
        if (myApp == null) {
            return;
        }

        TcpConnectionOpen tcpConnectionOpen = myApp.getTcpConnectionOpen();
        if (tcpConnectionOpen == null) {
            return;
        }

        // The calling progress dialog is stopped for every reply that gets this far, good or bad.
        cia.callingProgressDialogStop();

        if (FLAG_CheckSumCheck == 0) {

            if (ConnectionOpenResult == 0) {

                // Cancelling here stops the timeout task in ready_TCP_CONNECTION_OPEN from tearing
                // the new connection down after a good reply.
                if (tcpConnectionOpen.TCP_CONNECTION_OPEN_Rx_timer != null) {
                    Log.cwd(TAG, "TCP_CONNECTION_OPEN_Rx_timer -----> cancel()");
                    tcpConnectionOpen.TCP_CONNECTION_OPEN_Rx_timer.cancel();
                    tcpConnectionOpen.TCP_CONNECTION_OPEN_Rx_timer = null;
                }

                if (tcpConnectionOpen.TCP_RE_CONNECTION_timer != null) {
                    tcpConnectionOpen.TCP_RE_CONNECTION_timer.cancel();
                    tcpConnectionOpen.TCP_RE_CONNECTION_timer = null;
                }
                Log.cwd(TAG, "20210806 001 : DeConnectionOpenResult() : myApp.innoCapState : " + myApp.innoCapState);
                // In states 0 and 9 a good reply only cancels the timers; no state change or
                // fragment follows. DeConnectionClose sets 9 before it answers, so a late open
                // reply after a close lands here.
                if (myApp.innoCapState == 0) {
                    return;
                }

                if (myApp.innoCapState == 9) {
                    return;
                }

                // With a Linphone core present, the reply is dropped when the VoIP side has ended.
                // Outside cellularCallingMode 1: no calls and originalMyPhoneNumber equal to
                // voicePhoneNumber, ignoring case, or a current call in CallReleased, CallEnd or
                // Error. In mode 1 the same call-state test applies unless the network type is 1,
                // and no calls at all also drops it.
                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                    if (myApp.cellularCallingMode != 1) {
                        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() == null)
                            return;

                        if (LinphoneManager.getLc().getCallsNb() == 0) {
                            Log.cwd(TAG, "20210806 001 : DeConnectionOpenResult() : LinphoneManager.getLc().getCallsNb() == 0");
                            Log.cwd(TAG, "20210827 01 - myApp.docUserNumber: " + myApp.docUserNumber);
                            Log.cwd(TAG, "20210827 01 - myApp.voicePhoneNumber: " + myApp.voicePhoneNumber);
                            Log.cwd(TAG, "20210827 01 - myApp.originalMyPhoneNumber: " + myApp.originalMyPhoneNumber);
                            try {
                                // A null originalMyPhoneNumber throws here, is caught, and
                                // processing continues.
                                if (myApp.originalMyPhoneNumber.equalsIgnoreCase(myApp.voicePhoneNumber)) {
                                    return;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                            Log.cwd(TAG, "20210806 001 : DeConnectionOpenResult() : LinphoneManager.getLc().getCurrentCall()");
                            if (call.getState() == LinphoneCall.State.CallReleased) {
                                Log.cwd(TAG, "20210806 001 : DeConnectionOpenResult() : LinphoneCall.State.CallReleased");
                                return;
                            } else if (call.getState() == LinphoneCall.State.CallEnd) {
                                Log.cwd(TAG, "20210806 001 : DeConnectionOpenResult() : LinphoneCall.State.CallEnd");
                                return;
                            } else if (call.getState() == LinphoneCall.State.Error) {
                                Log.cwd(TAG, "20210806 001 : DeConnectionOpenResult() : LinphoneCall.State.Error");
                                return;
                            }
                        }
                    } else {
                        // With CCM_WITHOUT_WIFI set, network type 2 is treated like type 1.
                        int network_type = cia.getConnectionType(cia);
                        if (tcpConnectionOpen.sharedPref.getBoolean("CCM_WITHOUT_WIFI", false) == true) {
                            if (network_type == 1 || network_type == 2) {
                                network_type = 1;
                            }
                        }

                        // Network type 1 skips the call checks entirely.
                        if (network_type == 1) {

                        } else {
                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() == null)
                                return;

                            if (LinphoneManager.getLc().getCallsNb() == 0) {
                                Log.cwd(TAG, "20210806 001 : DeConnectionOpenResult() : LinphoneManager.getLc().getCallsNb() == 0");
                                return;

                            } else {
                                LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                                Log.cwd(TAG, "20210806 001 : DeConnectionOpenResult() : LinphoneManager.getLc().getCurrentCall()");
                                if (call.getState() == LinphoneCall.State.CallReleased) {
                                    Log.cwd(TAG, "20210806 001 : DeConnectionOpenResult() : LinphoneCall.State.CallReleased");
                                    return;
                                } else if (call.getState() == LinphoneCall.State.CallEnd) {
                                    Log.cwd(TAG, "20210806 001 : DeConnectionOpenResult() : LinphoneCall.State.CallEnd");
                                    return;
                                } else if (call.getState() == LinphoneCall.State.Error) {
                                    Log.cwd(TAG, "20210806 001 : DeConnectionOpenResult() : LinphoneCall.State.Error");
                                    return;
                                }
                            }
                        }
                    }
                }

                Log.cwd(TAG, "20210806 002 : DeConnectionOpenResult() : myApp.innoCapState : " + myApp.innoCapState);
                // State 3 advances to 4; other states keep their value for the branches below.
                if (myApp.innoCapState == 3) {
                    myApp.innoCapState = 4;
                }

                Log.cwd(TAG, "20210729 001 20210304 - 20190331 : DeConnectionOpenResult() : myApp.innoCapState : " + myApp.innoCapState);

                Log.cwd(TAG, "20230516 l:1645 - DeConnectionOpenResult ");

                // # Test Number
                boolean changeCallingModeFlag = true;
                // The numbers "9999" and "911" and anything shorter than 10 characters never take
                // the connectionService path below; docUserNumber must be non-null here.
                if (myApp.docUserNumber.equalsIgnoreCase("9999")) {
                    changeCallingModeFlag = false;
                }
                if (myApp.docUserNumber.equalsIgnoreCase("911")) {
                    changeCallingModeFlag = false;
                }
                if (myApp.docUserNumber.length() < 10) {
                    changeCallingModeFlag = false;
                }

                Log.cwd(TAG, "20230520 01 l:1659 connectionService: " + myApp.connectionService);
                // With connectionService 1, a qualifying number and a voipConnection, the session
                // goes to state 5, a CU_READY text message "A" is sent, and the live caption
                // fragment is shown 200 ms later; call types other than outbound get a second
                // attempt at 700 ms. The method then returns, skipping the in-call handling below.
                if (myApp.connectionService == 1 && changeCallingModeFlag == true && myApp.voipConnection != null) {

                    if (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB) {
                        int myApiLevel = Build.VERSION.SDK_INT;

                        // The myApp fields are set before ready_TCP_CAPTION_DATA because that
                        // method copies them into header bytes 3 to 5.
                        myApp.dataType = ParameterID.MIPX_DATA_TYPE_TEXT;
                        myApp.action = ParameterID.MIPX_ACTION_NONE;
                        myApp.event = ParameterID.MIPX_EVENT_CU_READY;
                        myApp.innoCapState = 5;

                        try {
                            tcpConnectionOpen.ready_TCP_CAPTION_DATA("A", ParameterID.MIPX_DATA_TYPE_TEXT, 0);
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }

                        // Show pattern used throughout: a live caption fragment already registered
                        // under its title tag is put back into nav_host_fragment with replace;
                        // otherwise a new one is added on the UI thread with a slide-in animation.
                        // The lookup is repeated right before adding, so a fragment added in the
                        // meantime is not added twice. dateTimeStart is set to now in both cases.
                        cia.mHandler.postDelayed(new Runnable() {
                            public void run() {
                                LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                                if (liveCaptionViewFragment != null) {
                                    myApp.dateTimeStart = new Date().getTime();
                                    Log.cwd(TAG, "20230920 20230527 l:1693 : 003 : liveCaptionViewFragment != null");
                                    cia.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, liveCaptionViewFragment, cia.getString(R.string.title_live_caption_view)).commitNowAllowingStateLoss();
                                } else {
                                    Log.cwd(TAG, "20230527 l:1697 : liveCaptionViewFragment == null");
                                    try {
                                        myApp.dateTimeStart = new Date().getTime();
                                        cia.runOnUiThread(new Runnable() {
                                            public void run() {

                                                Log.cwd(TAG, "20230920 20230919 20230527 l:1708 - new LiveCaptionViewFragment() 00411");

                                                LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                                                if (liveCaptionViewFragment == null) {
                                                    liveCaptionViewFragment = new LiveCaptionViewFragment();

                                                    FragmentTransaction transaction = cia.getSupportFragmentManager().beginTransaction();
                                                    transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                                    transaction.add(R.id.nav_host_fragment, liveCaptionViewFragment, cia.getString(R.string.title_live_caption_view));
                                                    transaction.commitNowAllowingStateLoss();
                                                }

                                            }
                                        });
                                    } catch (Exception e6) {
                                        e6.printStackTrace();
                                    }
                                }
                            }
                        }, 200);


                    } else {
                        // Call types other than outbound get the same state, message and 200 ms
                        // show.
                        myApp.dataType = ParameterID.MIPX_DATA_TYPE_TEXT;
                        myApp.action = ParameterID.MIPX_ACTION_NONE;
                        myApp.event = ParameterID.MIPX_EVENT_CU_READY;
                        myApp.innoCapState = 5;

                        try {
                            tcpConnectionOpen.ready_TCP_CAPTION_DATA("A", ParameterID.MIPX_DATA_TYPE_TEXT, 0);
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }

                        cia.mHandler.postDelayed(new Runnable() {
                            public void run() {
                                LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                                if (liveCaptionViewFragment != null) {
                                    myApp.dateTimeStart = new Date().getTime();
                                    Log.cwd(TAG, "20230920 20230527 l:1799 : 003 : liveCaptionViewFragment != null");
                                    cia.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, liveCaptionViewFragment, cia.getString(R.string.title_live_caption_view)).commitNowAllowingStateLoss();
                                } else {
                                    Log.cwd(TAG, "20230920 20230527 l:1803 : liveCaptionViewFragment == null");
                                    try {
                                        myApp.dateTimeStart = new Date().getTime();
                                        cia.runOnUiThread(new Runnable() {
                                            public void run() {

                                                Log.cwd(TAG, "20230920 20230929 20230527 l:1813 - new LiveCaptionViewFragment() 00412");

                                                LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                                                if (liveCaptionViewFragment == null) {
                                                    liveCaptionViewFragment = new LiveCaptionViewFragment();

                                                    FragmentTransaction transaction = cia.getSupportFragmentManager().beginTransaction();
                                                    transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                                    transaction.add(R.id.nav_host_fragment, liveCaptionViewFragment, cia.getString(R.string.title_live_caption_view));
                                                    transaction.commitNowAllowingStateLoss();
                                                }

                                            }
                                        });
                                    } catch (Exception e6) {
                                        e6.printStackTrace();
                                    }
                                }
                            }
                        }, 200);

                        // Later attempt that only adds the fragment when it is still missing; a
                        // present fragment is neither replaced nor touched.
                        cia.mHandler.postDelayed(new Runnable() {
                            public void run() {
                                FragmentManager fragmentManager = cia.getSupportFragmentManager();
                                LiveCaptionViewFragment inCallFragment = (LiveCaptionViewFragment)fragmentManager.findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                                if (inCallFragment == null) {
                                    Log.cwd(TAG, "20230920 20230527 l:1803 : liveCaptionViewFragment == null");
                                    try {
                                        myApp.dateTimeStart = new Date().getTime();
                                        cia.runOnUiThread(new Runnable() {
                                            public void run() {

                                                Log.cwd(TAG, "20230923 l:1873 20230920 20230929 20230527 l:1813 - new LiveCaptionViewFragment() 00412");

                                                LiveCaptionViewFragment inCallFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                                                if (inCallFragment == null) {
                                                    inCallFragment = new LiveCaptionViewFragment();

                                                    FragmentTransaction transaction = cia.getSupportFragmentManager().beginTransaction();
                                                    transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                                    transaction.add(R.id.nav_host_fragment, inCallFragment, cia.getString(R.string.title_live_caption_view));
                                                    transaction.commitNowAllowingStateLoss();
                                                }

                                            }
                                        });
                                    } catch (Exception e6) {
                                        e6.printStackTrace();
                                    }
                                }
                            }
                        }, 700);
                    }
                    return;
                }

                // delayValue is how long the later fragment posts wait: 100 ms normally, 200 ms
                // for the "9999" and "911" numbers in state 4.
                int delayValue = 100;
                if (myApp.innoCapState == 4) {

                    if (myApp.docUserNumber.equalsIgnoreCase("9999") || myApp.docUserNumber.equalsIgnoreCase("911")) {
                        delayValue = 200;
                    }
                } else if (myApp.innoCapState == 5) {

                    // In state 5, the state that selects the re-connection message ID, the reply
                    // only re-sends CU_READY and restores the live caption fragment after 100 ms,
                    // then returns.
                    myApp.dataType = ParameterID.MIPX_DATA_TYPE_TEXT;
                    myApp.action = ParameterID.MIPX_ACTION_NONE;
                    myApp.event = ParameterID.MIPX_EVENT_CU_READY;
                    myApp.innoCapState = 5;

                    try {
                        tcpConnectionOpen.ready_TCP_CAPTION_DATA("A", ParameterID.MIPX_DATA_TYPE_TEXT, 0);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }

                    Log.activityOpen(TAG, "20210613 001 Re-Connection : CU_READY");

                    cia.mHandler.postDelayed(new Runnable() {
                        public void run() {
                            LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                            if (liveCaptionViewFragment != null) {
                                myApp.dateTimeStart = new Date().getTime();
                                Log.cwd(TAG, "20230920 20230919 009 20230527 20220708 01 20210728 03 20210429 - MainActivity: onStart() : 003 : liveCaptionViewFragment != null");
                                cia.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, liveCaptionViewFragment, cia.getString(R.string.title_live_caption_view)).commitNowAllowingStateLoss();
                            } else {
                                Log.cwd(TAG, "20230920 20230919 009 20220708 01 20210728 03 20210429 - MainActivity: onStart() : 003 : liveCaptionViewFragment == null");
                                try {
                                    myApp.dateTimeStart = new Date().getTime();
                                    cia.runOnUiThread(new Runnable() {
                                        public void run() {

                                            Log.cwd(TAG, "20230920 20230919 009 20230527 20230521 20230517 05 20220708 01 20210719 - new LiveCaptionViewFragment() 0041-009");

                                            LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                                            if (liveCaptionViewFragment == null) {
                                                liveCaptionViewFragment = new LiveCaptionViewFragment();

                                                FragmentTransaction transaction = cia.getSupportFragmentManager().beginTransaction();
                                                transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                                transaction.add(R.id.nav_host_fragment, liveCaptionViewFragment, cia.getString(R.string.title_live_caption_view));
                                                transaction.commitNowAllowingStateLoss();
                                            }

                                        }
                                    });
                                } catch (Exception e6) {
                                    e6.printStackTrace();
                                }
                            }

                        }
                    }, 100);
                    return;
                }

                // An open incoming-call screen is told that the open result has arrived.
                IncomingCallActivity incomingCallActivity = IncomingCallActivity.instance();
                if (incomingCallActivity != null) {
                    incomingCallActivity.setTextCaptionCallProgress(incomingCallActivity.getString(R.string.caption_call_rx_connection_open_result));
                }
                // inCallViewDisplayFlag picks the follow-up: 1 prepares the number, caption
                // buffers and voicemail request before showing the fragment, 0 only shows the
                // fragment, and any other value ends the attempt.
                if (myApp.inCallViewDisplayFlag == 1) {

                    // A start time set earlier is kept.
                    if (myApp.dateTimeStart <= 0) {
                        myApp.dateTimeStart = new Date().getTime();
                    }

                    // Brings the number to ten digits: separators are stripped, then an
                    // 11-character number starting "1" loses one character, a 12-character one
                    // starting "+1" or "11" loses two, and a 13-character one starting "+11" or
                    // "111" loses three. "+1 (555) 010-0199" strips to "+15550100199" (12
                    // characters) and becomes "5550100199"; any other length is kept unchanged.
                    myApp.incomingNumber_orig = PhoneNumberUtils.stripSeparators(myApp.docUserNumber.trim());
                    if (myApp.incomingNumber_orig.length() == 10) {

                    } else {
                        if (myApp.incomingNumber_orig.length() == 11) {
                            if (myApp.incomingNumber_orig.startsWith("1"))
                                myApp.incomingNumber_orig = myApp.incomingNumber_orig.substring(1);

                        } else if (myApp.incomingNumber_orig.length() == 12) {
                            if (myApp.incomingNumber_orig.startsWith("+1")) {
                                myApp.incomingNumber_orig = myApp.incomingNumber_orig.substring(2);

                            } else if (myApp.incomingNumber_orig.startsWith("11")) {
                                myApp.incomingNumber_orig = myApp.incomingNumber_orig.substring(2);
                            }
                        } else if (myApp.incomingNumber_orig.length() == 13) {
                            if (myApp.incomingNumber_orig.startsWith("+11")) {
                                myApp.incomingNumber_orig = myApp.incomingNumber_orig.substring(3);

                            } else if (myApp.incomingNumber_orig.startsWith("111")) {
                                myApp.incomingNumber_orig = myApp.incomingNumber_orig.substring(3);
                            }
                        }
                    }

                    // The formatted form from Lf_PhoneFormat.number is stored separately, so both
                    // formatted and bare numbers stay available.
                    myApp.incomingNumber = Lf_PhoneFormat.number(myApp.incomingNumber_orig);

                    if (myApp.caption == null)
                        myApp.caption = "";

                    // Leftover caption text from an earlier call is replaced by "." and leftover
                    // appended data is emptied; null values become empty first, so the length
                    // checks cannot fail.
                    if (myApp.caption.length() > 0) {
                        Log.d("InnoCapActivity", "20230517 Error!!! InnoCapActivity.instance().myApp.caption: " + myApp.caption.length() + " : " + myApp.caption);
                        myApp.caption = ".";
                        Log.cwd(TAG, "20230521 l:1964 myApp.caption is clear");
                    }

                    if (myApp.appendCaptionData == null)
                        myApp.appendCaptionData = "";

                    if (myApp.appendCaptionData.length() > 0) {
                        Log.d("InnoCapActivity", "Error!!! InnoCapActivity.instance().myApp.appendCaptionData: " + myApp.appendCaptionData.length() + " : " + myApp.appendCaptionData);
                        myApp.appendCaptionData = ""; // # reset
                    }

                    if (tcpConnectionOpen != null) {
                        // The first vmInfoNumTimeStamp slot takes vmTimeStamp, and only a non-zero
                        // timestamp sends a voicemail item-control request, creating and
                        // registering the TcpVmItemControl on first use.
                        myApp.vmControl = 1;
                        myApp.vmInfoNum = 1;
                        myApp.vmInfoNumTimeStamp[0] = myApp.vmTimeStamp;
                        Log.cwd(TAG, "20210811 01 003 - myApp.vmTimeStamp : " + myApp.vmTimeStamp);
                        if (myApp.vmTimeStamp != 0) {
                            TcpVmItemControl tcpVmItemControl_ConnectionOpenResult = myApp.getTcpVmItemControl();
                            if (tcpVmItemControl_ConnectionOpenResult == null) {
                                tcpVmItemControl_ConnectionOpenResult = new TcpVmItemControl(cia);
                                myApp.setTcpVmItemControl(tcpVmItemControl_ConnectionOpenResult);
                            }
                            try {
                                Log.cwd(TAG, "20210811 01 003 - ready_TCP_VM_ITEM_CONTROL ");
                                tcpVmItemControl_ConnectionOpenResult.ready_TCP_VM_ITEM_CONTROL();
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }

                        Log.cwd(TAG, "20210429 - MainActivity: onStart() : 001");
                        // For outbound calls in cellularCallingMode 1 the network type (2 counts
                        // as 1 with CCM_WITHOUT_WIFI) chooses between two posts, both running the
                        // show pattern after delayValue.
                        if (myApp.cellularCallingMode == 1 && myApp.callType == ParameterID.MIPX_CALL_TYPE_OB) {
                            int network_type = cia.getConnectionType(cia);
                            if (tcpConnectionOpen.sharedPref.getBoolean("CCM_WITHOUT_WIFI", false) == true) {
                                if (network_type == 1 || network_type == 2) {
                                    network_type = 1;
                                }
                            }

                            if (network_type == 1) {
                                Log.cwd(TAG, "20210429 - MainActivity: onStart() : 002 : myApp.cellularCallingMode == 1");
                                cia.mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                                        if (liveCaptionViewFragment != null) {
                                            myApp.dateTimeStart = new Date().getTime();
                                            Log.cwd(TAG, "20230920 20210728 03 20210429 - MainActivity: onStart() : 003 : LiveCaptionViewFragment != null");
                                            cia.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, liveCaptionViewFragment, cia.getString(R.string.title_live_caption_view)).commitNowAllowingStateLoss();
                                        } else {
                                            Log.cwd(TAG, "20230920 20210728 03 20210429 - MainActivity: onStart() : 003 : LiveCaptionViewFragment == null");
                                            try {
                                                myApp.dateTimeStart = new Date().getTime();
                                                cia.runOnUiThread(new Runnable() {
                                                    public void run() {

                                                        Log.cwd(TAG, "20230920 20230919 0091 20230521 20230517 05 20220708 01 20210719 - new LiveCaptionViewFragment() 0042");

                                                        LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                                                        if (liveCaptionViewFragment == null) {
                                                            liveCaptionViewFragment = new LiveCaptionViewFragment();

                                                            FragmentTransaction transaction = cia.getSupportFragmentManager().beginTransaction();
                                                            transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                                            transaction.add(R.id.nav_host_fragment, liveCaptionViewFragment, cia.getString(R.string.title_live_caption_view));
                                                            transaction.commitNowAllowingStateLoss();
                                                        }

                                                    }
                                                });
                                            } catch (Exception e6) {
                                                e6.printStackTrace();
                                            }
                                        }
                                    }
                                }, delayValue);
                            } else {
                                cia.mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                                        if (liveCaptionViewFragment != null) {
                                            myApp.dateTimeStart = new Date().getTime();
                                            Log.cwd(TAG, "20230920 20220708 01 20210728 03 20210429 - MainActivity: onStart() : 003 : LiveCaptionViewFragment != null");
                                            cia.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, liveCaptionViewFragment, cia.getString(R.string.title_live_caption_view)).commitNowAllowingStateLoss();
                                        } else {
                                            Log.cwd(TAG, "20230920 20220708 01 20210728 03 20210429 - MainActivity: onStart() : 003 : LiveCaptionViewFragment == null");
                                            try {
                                                myApp.dateTimeStart = new Date().getTime();
                                                cia.runOnUiThread(new Runnable() {
                                                    public void run() {

                                                        Log.cwd(TAG, "20230920 20230919 0092 20230521 20230517 05 20220708 01 20210719 - new LiveCaptionViewFragment() 0043");

                                                        LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                                                        if (liveCaptionViewFragment == null) {
                                                            liveCaptionViewFragment = new LiveCaptionViewFragment();

                                                            FragmentTransaction transaction = cia.getSupportFragmentManager().beginTransaction();
                                                            transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                                            transaction.add(R.id.nav_host_fragment, liveCaptionViewFragment, cia.getString(R.string.title_live_caption_view));
                                                            transaction.commitNowAllowingStateLoss();
                                                        }

                                                    }
                                                });
                                            } catch (Exception e6) {
                                                e6.printStackTrace();
                                            }
                                        }
                                    }
                                }, delayValue);
                            }

                        } else {
                            // All other cases use a guarded show: when the fragment is missing,
                            // dateTimeStart is only set if still unset, and bFlagView decides
                            // whether a new fragment is added at all.
                            Log.cwd(TAG, "20210811 02 20210429 - MainActivity: onStart() : 002 : myApp.cellularCallingMode == 1");

                            cia.mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                                    if (liveCaptionViewFragment != null) {
                                        myApp.dateTimeStart = new Date().getTime();
                                        Log.cwd(TAG, "20230920 20230517 20210811 02 20210728 03 20210429 - MainActivity: onStart() : 003 : LiveCaptionViewFragment != null");
                                        cia.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, liveCaptionViewFragment, cia.getString(R.string.title_live_caption_view)).commitNowAllowingStateLoss();
                                    } else {
                                        Log.cwd(TAG, "20230920 20230517 20210811 02 20210728 03 20210429 - MainActivity: onStart() : 003 : LiveCaptionViewFragment == null");
                                        try {
                                            if (myApp.dateTimeStart <= 0) {
                                                myApp.dateTimeStart = new Date().getTime();
                                            }

                                            // bFlagView stays true unless connectionService is 1
                                            // and docUserNumber has more than 9 characters; then
                                            // it takes bFlagViewVoip, which is forced false for 10
                                            // or more characters. So with connectionService 1 a
                                            // 10-digit number adds no fragment here, while a
                                            // 4-digit number does.
                                            boolean bFlagView = true;
                                            Log.cwd(TAG, "20230520 01 20230517 l:2359 connectionService: " + myApp.connectionService);
                                            if (myApp.connectionService == 1) {
                                                boolean bFlagViewVoip = (myApp.voipConnection == null);
                                                Log.cwd(TAG, "20230517 myApp.docUserNumber: " + myApp.docUserNumber);
                                                if (myApp.docUserNumber.length() >= 10) {
                                                    Log.cwd(TAG, "20230517 20230517 20230517 20230517 20230517 20230517 bFlagView = false");
                                                    bFlagViewVoip = false;
                                                }
                                                if (myApp.docUserNumber.length() > 9) {
                                                    bFlagView = bFlagViewVoip;
                                                }
                                            }

                                            Log.cwd(TAG, "20230517 bFlagView : " + bFlagView);

                                            // A fragment found at this point is replaced without a
                                            // tag, and the add runs directly on the handler's
                                            // thread rather than through runOnUiThread.
                                            if (bFlagView == true) {

                                                Log.cwd(TAG, "20230920 20230919 0093 20230521 20230517 05 20220708 01 20210811 02 20210719 - new LiveCaptionViewFragment() 004");
                                                LiveCaptionViewFragment liveCaptionViewFragment1 = (LiveCaptionViewFragment) cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                                                if (liveCaptionViewFragment1 == null) {
                                                    Log.cwd(TAG, "20230920 20230517 liveCaptionViewFragment1 == null");
                                                    liveCaptionViewFragment1 = new LiveCaptionViewFragment();

                                                    FragmentTransaction transaction = cia.getSupportFragmentManager().beginTransaction();
                                                    transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                                    transaction.add(R.id.nav_host_fragment, liveCaptionViewFragment1, cia.getString(R.string.title_live_caption_view));
                                                    transaction.commitNowAllowingStateLoss();
                                                } else {
                                                    Log.cwd(TAG, "20230920 20230517 liveCaptionViewFragment1 != null");
                                                    cia.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, liveCaptionViewFragment1).commitNowAllowingStateLoss();
                                                }

                                            }
                                        } catch (Exception e6) {
                                            e6.printStackTrace();
                                        }
                                    }
                                }
                            }, delayValue);

                        }
                    }
                } else if (myApp.inCallViewDisplayFlag == 0) {

                    // Flag 0 only shows the fragment, after delayValue.
                    cia.mHandler.postDelayed(new Runnable() {
                        public void run() {
                            LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment) cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                            if (liveCaptionViewFragment != null) {
                                myApp.dateTimeStart = new Date().getTime();
                                Log.cwd(TAG, "20230920 20220708 01 20210728 03 20210429 - MainActivity: onStart() : 003 : liveCaptionViewFragment != null");
                                cia.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, liveCaptionViewFragment, cia.getString(R.string.title_live_caption_view)).commitNowAllowingStateLoss();
                            } else {
                                Log.cwd(TAG, "20230920 20220708 01 20210728 03 20210429 - MainActivity: onStart() : 003 : liveCaptionViewFragment == null");
                                try {
                                    myApp.dateTimeStart = new Date().getTime();
                                    cia.runOnUiThread(new Runnable() {
                                        public void run() {

                                            Log.cwd(TAG, "20230920 20230919 0094  20230521 20230517 05 20220708 01 20210719 - new LiveCaptionViewFragment() 0044");

                                            LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                                            if (liveCaptionViewFragment == null) {
                                                liveCaptionViewFragment = new LiveCaptionViewFragment();

                                                FragmentTransaction transaction = cia.getSupportFragmentManager().beginTransaction();
                                                transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                                transaction.add(R.id.nav_host_fragment, liveCaptionViewFragment, cia.getString(R.string.title_live_caption_view));
                                                transaction.commitNowAllowingStateLoss();
                                            }

                                        }
                                    });
                                } catch (Exception e6) {
                                    e6.printStackTrace();
                                }
                            }

                        }
                    }, delayValue);


                } else {
                    // Any other flag value ends the attempt: outbound calls have all Linphone
                    // calls terminated, the loading dialog is dismissed, and inbound calls reset
                    // the session and finish the activity.
                    Log.activityOpen("InnoCapActivity", "Error!!! inCallViewDisplayFlag: " + myApp.inCallViewDisplayFlag);
                    if (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB) {
                        // # terminate VoIP call
                        Log.linphone(TAG, "terminateAllCalls()");
                        LinphoneManager.getLc().terminateAllCalls();
                    }

                    if (cia.loadingAlertDialogBuilder != null) {
                        cia.loadingAlertDialogBuilder.dismiss();
                        cia.loadingAlertDialogBuilder = null;
                        cia.loadingAlertDialog = null;
                    }

                    // Session reset repeated in several places: call type, caption buffers, times,
                    // names and numbers ("NONE"), database indexes and flags are cleared, then the
                    // task goes to the back and MainActivity finishes.
                    if (myApp.callType == ParameterID.MIPX_CALL_TYPE_IB) {
                        myApp.appStartFlag = false;
                        myApp.callType = 0;
                        myApp.appendCaptionData = "";
                        myApp.caption = "";
                        myApp.dateTimeEnd = 0;
                        myApp.dateTimeStart = 0;
                        myApp.name = "NONE";
                        myApp.incomingNumber = "NONE";
                        myApp.incomingNumber_orig = "NONE";
                        myApp.docUserNumber = "NONE";
                        myApp.recentDB_index = 0;
                        myApp.dialogueDB_index = 0;

                        myApp.callEndButton = true;
                        myApp.originalPhoneNumberTxFlag = 0;
                        myApp.callState = 0;
                        myApp.flag1 = 0;
                        myApp.flag2 = 0;
                        myApp.flag3 = "";

                        cia.moveTaskToBack(true);
                        cia.finish();
                        return;
                    }
                }

            } else {
                //////////////////////////////////////////////////////////////////////////////
                // # failure on DeConnectionOpenResult()
                //////////////////////////////////////////////////////////////////////////////
                myApp.errorReportBlock = 7; // # DeConnectionOpenResult(), error report id = 7
                // A non-zero result with a good checksum is sent as error block 7, with the call
                // type as code and the result and state in the message; the TcpErrorReport is
                // created and registered on first use.
                myApp.errorReportCode = myApp.callType;
                myApp.errorReportErrorMessage = "ConnectionOpenResult:" + ConnectionOpenResult + ", myApp.innoCapState:" + myApp.innoCapState;
                TcpErrorReport tcpErrorReport = myApp.getTcpErrorReport();
                if (tcpErrorReport == null) {
                    tcpErrorReport = new TcpErrorReport(cia);
                    myApp.setTcpErrorReport(tcpErrorReport);
                }

                try {
                    tcpErrorReport.ready_TCP_ERROR_REPORT();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                /////////////////////////////////////////////////////////////////////////////

                if (cia.loadingAlertDialogBuilder != null) {
                    cia.loadingAlertDialogBuilder.dismiss();
                    cia.loadingAlertDialogBuilder = null;
                    cia.loadingAlertDialog = null;
                }

                if (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB || myApp.callType == ParameterID.MIPX_CALL_TYPE_IB) {

                }

                // Outbound calls end their Linphone calls; inbound calls additionally reset the
                // session and finish the activity.
                if (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB) {
                    // # terminate VoIP call
                    Log.linphone(TAG, "terminateAllCalls()");
                    LinphoneManager.getLc().terminateAllCalls();
                }

                if (myApp.callType == ParameterID.MIPX_CALL_TYPE_IB) {
                    myApp.appStartFlag = false;
                    myApp.callType = 0;
                    myApp.appendCaptionData = "";
                    myApp.caption = "";
                    myApp.dateTimeEnd = 0;
                    myApp.dateTimeStart = 0;
                    myApp.name = "NONE";
                    myApp.incomingNumber = "NONE";
                    myApp.incomingNumber_orig = "NONE";
                    myApp.docUserNumber = "NONE";
                    myApp.recentDB_index = 0;
                    myApp.dialogueDB_index = 0;

                    myApp.callEndButton = true;
                    myApp.originalPhoneNumberTxFlag = 0;
                    myApp.callState = 0;
                    myApp.flag1 = 0;
                    myApp.flag2 = 0;
                    myApp.flag3 = "";

                    cia.moveTaskToBack(true);
                    cia.finish();
                    return;
                }
            }
        } else {
            //////////////////////////////////////////////////////////////////////////////
            // # failure on DeConnectionOpenResult()
            //////////////////////////////////////////////////////////////////////////////
            myApp.errorReportBlock = 7; // # DeConnectionOpenResult(), error report id = 7
            // A bad checksum only sends error report 7 marked CheckSum Fail; timers, dialogs and
            // calls are left alone, so the open timeout can still fire.
            myApp.errorReportCode = myApp.callType;
            myApp.errorReportErrorMessage = "ConnectionOpenResult:" + ConnectionOpenResult + ", myApp.innoCapState:" + myApp.innoCapState + ", CheckSum Fail";
            TcpErrorReport tcpErrorReport = myApp.getTcpErrorReport();
            if (tcpErrorReport == null) {
                tcpErrorReport = new TcpErrorReport(cia);
                myApp.setTcpErrorReport(tcpErrorReport);
            }

            try {
                tcpErrorReport.ready_TCP_ERROR_REPORT();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Handles a decoded caption-data message. With a good checksum it stores dataType, action and
     * event, reacts to events (DTMF replay on DOC_CONNECTED, flags on DOC_DISCONNECTED and
     * CA_CONNECTED), then to actions, and finally dispatches the payload by data type. Messages
     * with a bad checksum are ignored entirely, and some actions return before the data-type
     * dispatch.
     */
    public static void DeCaptionData(int dataType, int action, int event, String strMessage, byte [] rxMessage_captionData, int FLAG_CheckSumCheck) {

        String tmpStr = "none----";
        // The payload is decoded once as UTF-8 for the closing-phrase check; rxMessage_captionData
        // must be non-null, since its length is read right after.
        try {
            tmpStr = new String(rxMessage_captionData, 0, rxMessage_captionData.length, StandardCharsets.UTF_8);
        } catch (Exception ex30) {
            ex30.printStackTrace();
        }

        int bodyLen = rxMessage_captionData.length;
        MainActivity cia = MainActivity.instance();
        if (cia == null) {
            return; // # Null reference
        }

        MyApplication myApp = ((MyApplication) (cia.getApplicationContext()));
        if (myApp == null) {
            return; // # Null reference
        }

        if (FLAG_CheckSumCheck == 0) {
            // Stored first, so ready_TCP_CAPTION_DATA and later handlers see the last received
            // header values.
            myApp.dataType = dataType;
            myApp.action = action;
            myApp.event = event;
            // A payload containing the fixed closing phrase is dropped unless more than 10
            // characters of caption have already arrived; a null caption throws, is caught, and
            // also drops the message.
            if (tmpStr.contains("Thank you for using SelvaLor")) {
                try {
                    if (myApp.caption.length() > 10) {
                        Log.d(TAG, "20190707 DeCaptionData: tmpStr.contains(\"Thank you for using SelvaLor\")");
                    } else {
                        return;
                    }
                } catch (Exception ex7) {
                    ex7.printStackTrace();
                    return;
                }
            }

            // On DOC_CONNECTED the digits in keypadExtendNumber are replayed as DTMF on a separate
            // thread, so the pauses do not block the caller. Commas split groups: "123,45" sends
            // 1, 2 and 3 300 ms apart, waits 2000 ms, then sends 4 and 5. An empty group adds
            // another 2000 ms wait, so "1,,2" leaves 4000 ms between 1 and 2.
            if (event == ParameterID.MIPX_EVENT_DOC_CONNECTED) {
                Log.cwd(TAG, "20220223 01 myApp.keypadExtendNumber : " + myApp.keypadExtendNumber);
                // String.split drops trailing empty strings, so "12," yields one group and no
                // final wait.
                String strNum001[] = myApp.keypadExtendNumber.split(",");
                Thread th8 = new Thread() {
                    public void run() {
                        for (int i001 = 0; i001 < strNum001.length; i001++) {
                            String strNum002 = strNum001[i001];
                            Log.cwd(TAG, "20220223 01 strNum002 : " + strNum002);
                            if (strNum002.length() >= 1) {
                                for (int i002 = 0; i002 < strNum002.length(); i002++) {

                                    String strNum003 = "";
                                    try {
                                        strNum003 = strNum002.substring(i002, i002 + 1);
                                    } catch (Exception ex16) {
                                        ex16.printStackTrace();
                                        i002 = strNum002.length();
                                        continue;
                                    }
                                    Log.cwd(TAG, "20220223 01 strNum002 : " + strNum002);
                                    Log.cwd(TAG, "20220223 01 strNum003 : " + strNum003 + " , i002: " + i002);

                                    // Each character maps to a DTMF index: digits to their own
                                    // value, "*" to 10, "#" to 11; any other character is sent as
                                    // 0.
                                    int dtmfIndex = 0;
                                    if (strNum003.equalsIgnoreCase("1")) {
                                        dtmfIndex = 1;
                                    } else if (strNum003.equalsIgnoreCase("2")) {
                                        dtmfIndex = 2;
                                    } else if (strNum003.equalsIgnoreCase("3")) {
                                        dtmfIndex = 3;
                                    } else if (strNum003.equalsIgnoreCase("4")) {
                                        dtmfIndex = 4;
                                    } else if (strNum003.equalsIgnoreCase("5")) {
                                        dtmfIndex = 5;
                                    } else if (strNum003.equalsIgnoreCase("6")) {
                                        dtmfIndex = 6;
                                    } else if (strNum003.equalsIgnoreCase("7")) {
                                        dtmfIndex = 7;
                                    } else if (strNum003.equalsIgnoreCase("8")) {
                                        dtmfIndex = 8;
                                    } else if (strNum003.equalsIgnoreCase("9")) {
                                        dtmfIndex = 9;
                                    } else if (strNum003.equalsIgnoreCase("0")) {
                                        dtmfIndex = 0;
                                    } else if (strNum003.equalsIgnoreCase("*")) {
                                        dtmfIndex = 10;
                                    } else if (strNum003.equalsIgnoreCase("#")) {
                                        dtmfIndex = 11;
                                    } else {
                                        dtmfIndex = 0;
                                    }

                                    final int dtmfIndex2 = dtmfIndex;
                                    // The registered TcpConnectionOpen is used, or a new one is
                                    // created and registered; a new one has no connection yet, so
                                    // its ready_TCP_CAPTION_DATA returns without sending.
                                    TcpConnectionOpen tcpConnectionOpen = myApp.getTcpConnectionOpen();
                                    if (tcpConnectionOpen == null) {
                                        tcpConnectionOpen = new TcpConnectionOpen(cia);
                                        myApp.setTcpConnectionOpen(tcpConnectionOpen);
                                    }

                                    // With dial_enable_dial_tone on (the default), a local tone
                                    // plays for each digit, with the same tone and duration for
                                    // every index. If creating or starting the ToneGenerator
                                    // throws, the preference is switched off so later digits skip
                                    // the tone.
                                    if (tcpConnectionOpen.sharedPref.getBoolean("dial_enable_dial_tone", true)) {
                                        AudioManager audioManager = ((AudioManager)cia.getSystemService(Context.AUDIO_SERVICE));
                                        if (audioManager != null) {
                                            double volume = 0.0;
                                            double maxVolume = 0.0;

                                            // Notification volume and its maximum are read only
                                            // for the log lines; they do not affect the tone.
                                            volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                                            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

                                            Log.cwd(TAG, "20210314 - 20200903 volume : " + volume);
                                            Log.cwd(TAG, "20210314 - 20200903 maxVolume : " + maxVolume);
                                            Log.cwd(TAG, "20210314 - 20200903 volume_level : " + (volume/maxVolume*100.0));

                                            try {

                                                ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);

                                                if (dtmfIndex2 == 0) {
                                                    toneGenerator.startTone(44, 150);

                                                } else if (dtmfIndex2 == 1) {
                                                    toneGenerator.startTone(44, 150);

                                                } else if (dtmfIndex2 == 2) {
                                                    toneGenerator.startTone(44, 150);

                                                } else if (dtmfIndex2 == 3) {
                                                    toneGenerator.startTone(44, 150);

                                                } else if (dtmfIndex2 == 4) {
                                                    toneGenerator.startTone(44, 150);

                                                } else if (dtmfIndex2 == 5) {
                                                    toneGenerator.startTone(44, 150);
                                                }
                                                else if (dtmfIndex2 == 6) {
                                                    toneGenerator.startTone(44, 150);

                                                } else if (dtmfIndex2 == 7) {
                                                    toneGenerator.startTone(44, 150);
                                                }
                                                else if (dtmfIndex2 == 8) {
                                                    toneGenerator.startTone(44, 150);

                                                } else if (dtmfIndex2 == 9) {
                                                    toneGenerator.startTone(44, 150);
                                                }
                                                else if (dtmfIndex2 == 10) {
                                                    toneGenerator.startTone(44, 150);

                                                } else if (dtmfIndex2 == 11) {
                                                    toneGenerator.startTone(44, 150);

                                                }
                                            } catch (Exception ex9) {
                                                ex9.printStackTrace();
                                                SharedPreferences.Editor editor = tcpConnectionOpen.sharedPref.edit();
                                                editor.putBoolean("dial_enable_dial_tone", false);
                                                editor.apply();
                                            }
                                        }
                                    }

                                    try {
                                        // Header fields are set to DTMF, NONE, NONE first because
                                        // ready_TCP_CAPTION_DATA copies them into the frame; the
                                        // digit travels as the one-byte DTMF payload.
                                        myApp.dataType = ParameterID.MIPX_DATA_TYPE_DTMF;
                                        myApp.action = ParameterID.MIPX_ACTION_NONE;
                                        myApp.event = ParameterID.MIPX_EVENT_NONE;
                                        tcpConnectionOpen.ready_TCP_CAPTION_DATA("", ParameterID.MIPX_DATA_TYPE_DTMF, dtmfIndex2);
                                    } catch (Exception ex12) {
                                        ex12.printStackTrace();
                                    }

                                    // Pauses 300 ms between digits of a group, not after the last
                                    // one.
                                    if ((i002 < strNum002.length()) && ((i002 + 1) < strNum002.length())) {
                                        try {
                                            Log.cwd(TAG, "20220223 01 dtmfValue : " + dtmfIndex2);
                                            Log.cwd(TAG, "20220301 01 002 20220223 01 delay : 300msec");
                                            Thread.sleep(300);
                                        } catch (Exception ex13) {
                                            ex13.printStackTrace();
                                        }
                                    }
                                }
                                // ---------------------------------------------------
                                if ((i001 < strNum001.length) && ((i001 + 1) < strNum001.length)) {
                                    // A 2000 ms pause separates groups; none follows the last
                                    // group.
                                    try {
                                        Log.cwd(TAG, "20220301 01 003 20220223 01 delay : 2000msec");
                                        Thread.sleep(2000);
                                    } catch (Exception ex15) {
                                        ex15.printStackTrace();
                                    }
                                }
                            } else {
                                // # empty entry: only wait before the next one
                                if ((i001 < strNum001.length) && ((i001 + 1) < strNum001.length)) {
                                    // An empty group sends nothing but still waits 2000 ms unless
                                    // it is the last group.
                                    try {
                                        Log.cwd(TAG, "20220301 01 001 20220223 01 delay : 2000msec");
                                        Thread.sleep(2000);
                                    } catch (Exception ex14) {
                                        ex14.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                };

                // The thread only starts when keypadExtendNumber is non-empty.
                if (myApp.keypadExtendNumber.length() >= 1) {
                    th8.start();
                }

            } else if (event == ParameterID.MIPX_EVENT_DOC_DISCONNECTED) {
                // DOC_DISCONNECTED only sets mipxEventDocDisconnected to 1; CA_CONNECTED only
                // records caConnectTimeStart.
                myApp.mipxEventDocDisconnected = 1;

                Log.cwd(TAG, "20220526 - 02 - Rx MIPX_EVENT_DOC_DISCONNECTED");
            } else if (event == ParameterID.MIPX_EVENT_CA_CONNECTED) {
                Log.cwd(TAG, "20230913 03 00 20230412 - 02 - Rx MIPX_EVENT_CA_CONNECTED");
                myApp.caConnectTimeStart = new Date().getTime();

                LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            }

            // CALL_BACK and VOTE_INFO increment callBackDialogueViewFlag and
            // caRatingDialogueViewFlag; ALT_TEXT_VIEWER_ON and OFF toggle the alternate caption
            // view on the UI thread when the live caption fragment exists.
            if (action == ParameterID.MIPX_ACTION_CALL_BACK) {
                myApp.callBackDialogueViewFlag++;
            } else if (action == ParameterID.MIPX_ACTION_VOTE_INFO) {
                myApp.caRatingDialogueViewFlag++;
            } else if (action == ParameterID.MIPX_ACTION_ALT_TEXT_VIEWER_ON) {
                Log.cwd("20201230", "MIPX_ACTION_ALT_TEXT_VIEWER_ON");
                LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    final LiveCaptionViewFragment liveCaptionViewFragment1 = liveCaptionViewFragment;
                    cia.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            liveCaptionViewFragment1.setVisibilityTextViewAltCaption(true);
                        }
                    });
                }
            } else if (action == ParameterID.MIPX_ACTION_ALT_TEXT_VIEWER_OFF) {

                Log.cwd("20201230", "MIPX_ACTION_ALT_TEXT_VIEWER_OFF");
                LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    final LiveCaptionViewFragment liveCaptionViewFragment1 = liveCaptionViewFragment;
                    cia.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            liveCaptionViewFragment1.setVisibilityTextViewAltCaption(false);
                        }
                    });
                }
            } else if (action == ParameterID.MIPX_ACTION_TTS_EDITOR_OPEN) {

                Log.cwd(TAG, "20220125 01 01 20211102 - Action: MIPX_ACTION_TTS_EDITOR_OPEN");
                // TTS_EDITOR_OPEN and TTS_EDITOR_CLOSE set liveCaptionViewTTSVisible to 1 or 0 and
                // both call displayTTSUI on the UI thread, so the flag is the only difference
                // between them. Both return, skipping the data-type dispatch.
                myApp.liveCaptionViewTTSVisible = 1;

                LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    final LiveCaptionViewFragment liveCaptionViewFragment1 = liveCaptionViewFragment;
                    cia.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.cwd(TAG, "20220125 01 021 20211102 - Action: MIPX_ACTION_TTS_EDITOR_OPEN");
                            liveCaptionViewFragment1.displayTTSUI();
                        }
                    });
                }

                return;
            } else if (action == ParameterID.MIPX_ACTION_TTS_EDITOR_CLOSE) {
                Log.cwd(TAG, "20211102 - Action: MIPX_ACTION_TTS_EDITOR_CLOSE");
                myApp.liveCaptionViewTTSVisible = 0;

                LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    final LiveCaptionViewFragment liveCaptionViewFragment1 = liveCaptionViewFragment;
                    cia.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.cwd(TAG, "20220125 01 022 20211102 - Action: MIPX_ACTION_TTS_EDITOR_OPEN");
                            liveCaptionViewFragment1.displayTTSUI();
                        }
                    });
                }

                return;
            } else if (action == ParameterID.MIPX_ACTION_TTS_PLAY_START) {
                // TTS_PLAY_START reads the payload as a decimal duration, 0 when it does not
                // parse, then runs displayTTSPlayTimeDuration, which sleeps between steps and
                // holds the calling thread for the whole animation. The return means this action
                // never reaches the data-type dispatch.
                Log.cwd(TAG, "20211102 - Action: MIPX_ACTION_TTS_PLAY_START");

                String strDuration = "0";
                try {
                    strDuration = new String(rxMessage_captionData, 0, bodyLen, "UTF-8");

                } catch (UnsupportedEncodingException ex4) {
                    ex4.printStackTrace();
                }

                try {
                    myApp.ttsPlayTimeDuration = Integer.parseInt(strDuration);
                } catch (NumberFormatException ex5) {
                    ex5.printStackTrace();
                    myApp.ttsPlayTimeDuration = 0;
                }
                displayTTSPlayTimeDuration();

                return;

            }

            // Empty text payloads are dropped before the dispatch; empty payloads of other types
            // still go through it.
            if (bodyLen <= 0 && dataType == ParameterID.MIPX_DATA_TYPE_TEXT) {
                return;
            }

            if (rxMessage_captionData.length <= 0 && dataType == ParameterID.MIPX_DATA_TYPE_TEXT) {
                return;
            }

            // HTML and DTMF payloads are only logged.
            if (dataType == ParameterID.MIPX_DATA_TYPE_HTML) {

                Log.d("InnoCapActivity", "DB: TcpConnection dataType: MIPX_DATA_TYPE_HTML");

            } else if (dataType == ParameterID.MIPX_DATA_TYPE_TEXT) {
                // rxCaptionOrigLen adds up the received caption bytes across the call.
                if (bodyLen >= 1) {

                    myApp.rxCaptionOrigLen += bodyLen; // # Rx caption received byte counter

                    MainActivity icaHandler_TextCaption = cia;
                    FragmentManager fm = icaHandler_TextCaption.getSupportFragmentManager();
                    final Fragment fragment_in_call = fm.findFragmentByTag(icaHandler_TextCaption.getString(R.string.title_live_caption_view));
                    // With the live caption fragment present, the raw bytes go straight to
                    // displayCaptionData on the UI thread and nothing is added to myApp.caption
                    // here.
                    if (fragment_in_call != null) {
                        if (fragment_in_call instanceof LiveCaptionViewFragment) {
                            String strMsg3 = "";
                            try {
                                strMsg3 = new String(rxMessage_captionData, 0, rxMessage_captionData.length, StandardCharsets.UTF_8);
                            } catch (Exception ex5) {
                                ex5.printStackTrace();
                            }
                            icaHandler_TextCaption.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ((LiveCaptionViewFragment) fragment_in_call).displayCaptionData(rxMessage_captionData, bodyLen);
                                    } catch (Exception ex5) {
                                        ex5.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // ---------------------------------------------------
                        // # There is no Fragment - In Call
                        // ---------------------------------------------------
                        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
                        // Without the fragment: if the process is foreground or visible, a
                        // Linphone call exists and innoCapState is neither 0 nor 9, the fragment
                        // is brought back and given the text, or added after 100 ms with the text
                        // appended to myApp.caption, and the method returns.
                        try {
                            ActivityManager.getMyMemoryState(myProcess);
                            if ((myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
                                Log.cwd(TAG, "20221203 - application - foreground()");

                                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                    Log.cwd(TAG, "20211210 - 009 - 001");
                                    if (LinphoneManager.getLc().getCallsNb() >= 1) {
                                        Log.cwd(TAG, "20211210 - 009 - 002");

                                        // States 0 and 9 fall out of this block to the background
                                        // path below.
                                        if (myApp.innoCapState == 0 || myApp.innoCapState == 9) {

                                        } else {
                                            Log.cwd(TAG, "20211210 - 009 - 003");

                                            LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment) icaHandler_TextCaption.getSupportFragmentManager().findFragmentByTag(icaHandler_TextCaption.getString(R.string.title_live_caption_view));
                                            if (liveCaptionViewFragment != null) {
                                                Log.cwd(TAG, "20211210 - 009 - 004");
                                                Log.cwd(TAG, "20210429 - MainActivity: onStart() : 003 : liveCaptionViewFragment != null");
                                                // A fragment found by the second lookup is replaced
                                                // back into the container, then given the bytes on
                                                // the UI thread.
                                                icaHandler_TextCaption.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, liveCaptionViewFragment, icaHandler_TextCaption.getString(R.string.title_live_caption_view)).commitNowAllowingStateLoss();

                                                icaHandler_TextCaption.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            liveCaptionViewFragment.displayCaptionData(rxMessage_captionData, bodyLen);
                                                        } catch (Exception ex5) {
                                                            ex5.printStackTrace();
                                                        }
                                                    }
                                                });

                                            } else {
                                                Log.cwd(TAG, "20230521 20230517 05 20211210 - 009 - 005");
                                                // Added through splashHandler after 100 ms; the text
                                                // is appended to myApp.caption rather than displayed
                                                // directly.
                                                icaHandler_TextCaption.splashHandler.postDelayed(new Runnable() {
                                                    public void run() {
                                                        icaHandler_TextCaption.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment) icaHandler_TextCaption.getSupportFragmentManager().findFragmentByTag(icaHandler_TextCaption.getString(R.string.title_live_caption_view));
                                                                if (liveCaptionViewFragment == null) {
                                                                    Log.cwd(TAG, "20230919 0095 20230521 20230517 l:3370 - new LiveCaptionViewFragment()");
                                                                    liveCaptionViewFragment = new LiveCaptionViewFragment();

                                                                    FragmentTransaction transaction = icaHandler_TextCaption.getSupportFragmentManager().beginTransaction();
                                                                    transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                                                    transaction.add(R.id.nav_host_fragment, liveCaptionViewFragment, icaHandler_TextCaption.getString(R.string.title_live_caption_view));
                                                                    transaction.commitNowAllowingStateLoss();

                                                                } else {
                                                                    icaHandler_TextCaption.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, liveCaptionViewFragment, icaHandler_TextCaption.getString(R.string.title_live_caption_view)).commitNowAllowingStateLoss();
                                                                }

                                                                try {
                                                                    myApp.caption = myApp.caption + new String(rxMessage_captionData, 0, bodyLen, "UTF-8");
                                                                } catch (UnsupportedEncodingException ex3) {
                                                                    ex3.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }, 100);

                                            }
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex10) {
                            ex10.printStackTrace();
                        }

                        // Reached when any test above fails or an exception was caught, so the
                        // text is still kept.
                        Log.cwd(TAG, "20221203 - application - not foreground()");

                        try {
                            // Appends the decoded UTF-8 text; UTF-8 is a charset every Java
                            // runtime supports, but the constructor taking a charset name still
                            // declares UnsupportedEncodingException.
                            myApp.caption = myApp.caption + new String(rxMessage_captionData, 0, bodyLen, "UTF-8");
                        } catch (UnsupportedEncodingException ex3) {
                            ex3.printStackTrace();
                        }

                        // ------------------------------------------------------------------------
                        // # 2. update DB (Caption)
                        // ------------------------------------------------------------------------
                        DBAdapter dba = new DBAdapter(icaHandler_TextCaption, null, "call");
                        // Writes the running caption, the current time as end time and the call
                        // index into row dialogueDB_index of the "call" table, so text received in
                        // the background is saved.
                        dba.open();
                        ContentValues cv1 = new ContentValues();
                        cv1.put("h_caption", myApp.caption);
                        cv1.put("h_callEndTime", new Date().getTime());
                        cv1.put("h_callIndex", String.valueOf(myApp.callIndex));
                        dba.updateTable(cv1, "h_index", myApp.dialogueDB_index);
                        dba.close();

                        // ------------------------------------------------------------------------
                        if (myApp.recentsListItemsArrayList != null) {
                            // The first recents entry mirrors the same three values and adapter
                            // row 0 is refreshed.
                            if (myApp.recentsListItemsArrayList.size() >= 1) {
                                RecentsListItems recentsListItems = myApp.recentsListItemsArrayList.get(0);
                                if (recentsListItems != null) {
                                    recentsListItems.setCaption(myApp.caption);
                                    recentsListItems.setDateTimeEnd(new Date().getTime());
                                    recentsListItems.setCallIndex(String.valueOf(myApp.callIndex));

                                    try {
                                        if (myApp.adapter_recents != null) {
                                            myApp.adapter_recents.notifyItemChanged(0);
                                        }
                                    } catch (Exception ex11) {
                                        ex11.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            } else if (dataType == ParameterID.MIPX_DATA_TYPE_DTMF) {
                Log.d("InnoCapActivity", "DB: TcpConnection dataType: MIPX_DATA_TYPE_DTMF");

            } else if (dataType == ParameterID.MIPX_DATA_TYPE_CWNT) {

                // A waiting-call number arrives as UTF-8 text; the contact name is looked up, a
                // missed-call toast shown, and a MIPX_CALL_TYPE_MISSED row inserted into the
                // recents table and list.
                try {
                    myApp.cwntPhoneNumber = new String(rxMessage_captionData, 0, bodyLen, "UTF-8");

                } catch (UnsupportedEncodingException ex4) {
                    ex4.printStackTrace();
                }

                myApp.cwntPhoneName = cia.retrieveContactName(myApp.cwntPhoneNumber);
                Log.d("InnoCapActivity", "20210623 - Waiting Call: " + myApp.cwntPhoneName + " " + myApp.cwntPhoneNumber);

                cia.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final MainActivity tmpMainActivity = MainActivity.instance();
                        if (tmpMainActivity == null)
                            return; // # Null reference

                        MyApplication myApp = (MyApplication) (tmpMainActivity.getApplicationContext());
                        if (myApp == null) {
                            return; // # Null
                        }

                        Log.cwd(TAG, "20220329 001 Missed Call: 001");

                        int systemVersion = Build.VERSION.SDK_INT;
                        // API 30 and later show a short title that prefers the contact name over
                        // the formatted number; older versions show both with padding lines.
                        if (systemVersion >= 30) {
                            String messageText = "";
                            String phoneNumber = myApp.cwntPhoneNumber;
                            phoneNumber = Lf_PhoneFormat.number(phoneNumber);
                            messageText = myApp.cwntPhoneName;
                            if (messageText.length() >= 1) {
                                phoneNumber = messageText;
                            }

                            String title = "Missed Call: " + phoneNumber;
                            Toast toast = Toast.makeText(tmpMainActivity.getApplicationContext(), title, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            String title = "\n\nMissed Call from " + Lf_PhoneFormat.number(myApp.cwntPhoneNumber) + " " + myApp.cwntPhoneName + "\n\n";
                            Toast toast = Toast.makeText(tmpMainActivity.getApplicationContext(), title, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                    }
                });


                // -----------------------------------------------------------
                // # display 1 line on List UI
                // -----------------------------------------------------------
                Log.cwd(TAG, "20210623 - 0001");
                // Start and end time are both now, so the missed-call row has zero duration.
                long callStartTime = new Date().getTime();
                long callEndTime = new Date().getTime();

                DBAdapter dba00 = new DBAdapter(cia, null, ParameterID.DB_TABLE_NAME_RECENTS);
                dba00.open();
                ContentValues cv00 = new ContentValues();
                String missedCallMessage = "";
                if (myApp.cwntPhoneName == null)
                    myApp.cwntPhoneName = "";

                // The stored caption names the contact with the formatted number in brackets when
                // a name exists, otherwise only the formatted number.
                if (myApp.cwntPhoneName.length() >= 1) {
                    missedCallMessage = "Missed Call from " + myApp.cwntPhoneName + " ("+ Lf_PhoneFormat.number(myApp.cwntPhoneNumber) +")";
                } else {
                    missedCallMessage = "Missed Call from  " + Lf_PhoneFormat.number(myApp.cwntPhoneNumber);
                }

                cv00.put("h_callType", ParameterID.MIPX_CALL_TYPE_MISSED);
                cv00.put("h_callPhoneNumber", myApp.cwntPhoneNumber);
                cv00.put("h_callPhoneName", myApp.cwntPhoneName);

                if (myApp.strCallIndex == null) {
                    myApp.strCallIndex = "";
                }
                if (myApp.strRecvTimeStamp == null) {
                    myApp.strRecvTimeStamp = "0";
                }

                cv00.put("h_callStartTime", callStartTime);
                cv00.put("h_callEndTime", callEndTime);
                cv00.put("h_caption", missedCallMessage);
                cv00.put("h_keep_flag", 0);
                cv00.put("h_flag1", 0);
                cv00.put("h_flag2", 0);
                cv00.put("h_flag3", "");

                Log.cwd(TAG, "20220329 001 Missed Call: 003");
                Log.cwd(TAG, "20210623 - 0002");

                // insertTable returns the new row ID, which becomes the list item's index; the
                // recents tab then gets its red dot.
                Long dialogueDB_index = dba00.insertTable(cv00);
                Log.cwd(TAG, "20210729 20210728 03 - 20210623 - dialogueDB_index : " + dialogueDB_index);

                // ---------------------------------------------------------------------------
                // # red point on Recents Tab
                // ---------------------------------------------------------------------------
                cia.displayRecentsTabRedDot(true);

                Log.cwd(TAG, "20220210 01 0102 displayRecentsTabRedDot(true)");

                Log.cwd(TAG, "20220616 099 013 - bRecentsMissedCallFlag : true");

                if (myApp.recentsListItemsArrayList != null) {

                    if (myApp.strCallIndex == null) {
                        myApp.strCallIndex = "";
                    }

                    if (myApp.strRecvTimeStamp == null) {
                        myApp.strRecvTimeStamp = "0";
                    }

                    // Inserted at position 1, below the current first entry.
                    myApp.recentsListItemsArrayList.add(1, new RecentsListItems(dialogueDB_index, myApp.cwntPhoneName, myApp.cwntPhoneNumber, callStartTime, callEndTime, ParameterID.MIPX_CALL_TYPE_MISSED, missedCallMessage, 0, 0, "", 0, 0L, ""));
                    Log.cwd(TAG, "20220329 001 Missed Call: 004");

                }

                // The database is closed only after the list has been updated.
                dba00.close();

            } else if (dataType == ParameterID.MIPX_DATA_TYPE_NOTY) {
                // Notification text: "Playing End" clears the TTS box and "Start Playing" is
                // ignored, both matched ignoring case; any other text appears as a short centred
                // toast.
                myApp.notiString = "";
                try {
                    myApp.notiString = new String(rxMessage_captionData, 0, bodyLen, "UTF-8");
                } catch (UnsupportedEncodingException ex3) {
                    ex3.printStackTrace();
                    myApp.notiString = "";
                }

                Log.cwd(TAG, "20210623 : Rx MIPX_DATA_TYPE_NOTY : " + myApp.notiString);

                // ------------------------------------------------------------------
                // # 2. Start Playing, Playing End
                // ------------------------------------------------------------------
                if (myApp.notiString.equalsIgnoreCase("Playing End")) {
                    clearTTS();
                    return;
                } else if (myApp.notiString.equalsIgnoreCase("Start Playing")) {
                    return;
                }

                cia.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final MainActivity tmpMainActivity = MainActivity.instance();
                        if (tmpMainActivity == null)
                            return; // # Null reference

                        MyApplication myApp = (MyApplication) (tmpMainActivity.getApplicationContext());
                        if (myApp == null) {
                            return; // # Null
                        }

                        String title = myApp.notiString;
                        Toast toast = Toast.makeText(tmpMainActivity.getApplicationContext(), title, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });

            } else if (dataType == ParameterID.MIPX_DATA_TYPE_DIALOGUE) {

                // The DIALOGUE payload is kept in callBackDialogueBodyText.
                try {
                    myApp.callBackDialogueBodyText = new String(rxMessage_captionData, 0, bodyLen, "UTF-8");
                } catch (UnsupportedEncodingException ex3) {
                    ex3.printStackTrace();
                }

            } else if (dataType == ParameterID.MIPX_DATA_TYPE_TRANSCRIPT) {
                // The transcript payload is read as three one-byte characters: ASR type, changing
                // flag and language; it must hold at least two bytes, and a missing third byte is
                // caught and leaves Msg4 as "0".
                Log.cwd(TAG, "20201009 : Rx MIPX_DATA_TYPE_TRANSCRIPT");

                String strMsg1 = new String(rxMessage_captionData, 0, bodyLen, StandardCharsets.UTF_8);
                Log.cwd(TAG, "20210524 20201009 : Rx strMsg1 : " + strMsg1);

                String Msg2 = new String(rxMessage_captionData, 0, 1, StandardCharsets.UTF_8);
                String Msg3 = new String(rxMessage_captionData, 1, 1, StandardCharsets.UTF_8);
                String Msg4 = "0";
                try {
                    Msg4 = new String(rxMessage_captionData, 2, 1, StandardCharsets.UTF_8);
                } catch (Exception ex4) {

                }

                // A changing flag of "0" returns at once, so the stored values below change only
                // for other values.
                if (Msg3.equalsIgnoreCase("0")) {
                    return;
                }

                Log.cwd(TAG, "20201009 : Rx Msg2 : " + Msg2);
                // "0", "1" or "2" set inCallAsrType to that value; anything else gives 1.
                if (Msg2.equalsIgnoreCase("0")) {
                    myApp.inCallAsrType = 0;
                } else if (Msg2.equalsIgnoreCase("1")) {
                    myApp.inCallAsrType = 1;
                } else if (Msg2.equalsIgnoreCase("2")) {
                    myApp.inCallAsrType = 2;
                } else {
                    myApp.inCallAsrType = 1;
                }
                Log.cwd(TAG, "20201009 : Rx myApp.inCallAsrType : " + myApp.inCallAsrType);

                Log.cwd(TAG, "20201009 : Rx Msg3 : " + Msg3);
                if (Msg3.equalsIgnoreCase("0")) {
                    myApp.inCallAsrChangingFlag = 0;
                } else if (Msg3.equalsIgnoreCase("1")) {
                    myApp.inCallAsrChangingFlag = 1;
                } else {
                    myApp.inCallAsrChangingFlag = 1;
                }

                // Language: "0" or an empty third character gives "0", any other character gives
                // "1".
                if (Msg4.length() == 0)
                    Msg4 = "0";
                String strLanguage = "0";
                if (!Msg4.equalsIgnoreCase("0")) {
                    strLanguage = "1";
                }
                myApp.captionModeSelectionLanguageStr = strLanguage;
                Log.cwd(TAG, "20201009 : Rx Msg4 : " + strLanguage);

                Log.cwd(TAG, "20201009 : Rx myApp.captionModeSelectionLanguageStr : " + myApp.captionModeSelectionLanguageStr);

                FragmentManager fm = cia.getSupportFragmentManager();
                final LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)fm.findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                // ASR buttons are updated only while the fragment's bInServiceCaptionModeSelection
                // is set; the same update runs again 300 ms later after a fresh lookup.
                if (liveCaptionViewFragment != null) {
                    Log.cwd(TAG, "20230823 01 20220708 01 20201009 : liveCaptionViewFragment : " + myApp.inCallAsrType);
                    if (liveCaptionViewFragment.bInServiceCaptionModeSelection) {
                        cia.runOnUiThread(new Runnable() {
                            public void run() {
                                liveCaptionViewFragment.asrButtonTimerClear();

                                liveCaptionViewFragment.asrButtonTitle(myApp.inCallAsrType);
                                liveCaptionViewFragment.asrButtonAvailable(myApp.inCallAsrChangingFlag);
                            }
                        });
                    }

                    // The delayed repeat finds the fragment again, so it works on whatever
                    // fragment is registered at that time.
                    cia.mHandler.postDelayed(new Runnable() {
                        public void run() {

                            FragmentManager fm = cia.getSupportFragmentManager();
                            final LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)fm.findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                            if (liveCaptionViewFragment != null) {
                                Log.cwd(TAG, "20230823 02 20220708 01 20201009 : liveCaptionViewFragment : " + myApp.inCallAsrType);
                                if (liveCaptionViewFragment.bInServiceCaptionModeSelection) {
                                    cia.runOnUiThread(new Runnable() {
                                        public void run() {
                                            liveCaptionViewFragment.asrButtonTimerClear();

                                            liveCaptionViewFragment.asrButtonTitle(myApp.inCallAsrType);
                                            liveCaptionViewFragment.asrButtonAvailable(myApp.inCallAsrChangingFlag);
                                        }
                                    });
                                }
                            }
                        }
                    }, 300);
                } else {
                    Log.cwd(TAG, "20220708 01 20201009 : liveCaptionViewFragment == null");
                }

            } else if (dataType == ParameterID.MIPX_DATA_TYPE_TRANSCRIPT_AVABILABLE) {
                // The first character "0" or "1" sets inCallAsrChangingFlag; any other character
                // leaves it unchanged, but the button is still refreshed from it.
                String Msg2 = new String(rxMessage_captionData, 0, 1, StandardCharsets.UTF_8);

                Log.cwd(TAG, "20201009 : Rx Msg : " + Msg2);

                if (Msg2.equalsIgnoreCase("0")) {
                    myApp.inCallAsrChangingFlag = 0;
                } else if (Msg2.equalsIgnoreCase("1")) {
                    myApp.inCallAsrChangingFlag = 1;
                }

                Log.cwd(TAG, "20201009 : Rx - 1 - myApp.inCallAsrChangingFlag : " + myApp.inCallAsrChangingFlag);

                FragmentManager fm = cia.getSupportFragmentManager();
                final LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)fm.findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    if (liveCaptionViewFragment.bInServiceCaptionModeSelection) {

                        cia.runOnUiThread(new Runnable() {
                            public void run() {
                                liveCaptionViewFragment.asrButtonAvailable(myApp.inCallAsrChangingFlag);
                            }
                        });
                    }
                }

            } else if (dataType == ParameterID.MIPX_DATA_TYPE_ALTERNATIVE_TEXT) {
                // Alternative text is decoded and shown on the UI thread only when the fragment
                // exists; otherwise it is dropped.
                Log.cwd("20201230", "MIPX_DATA_TYPE_ALTERNATIVE_TEXT");

                FragmentManager fm = cia.getSupportFragmentManager();
                final LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)fm.findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {

                    cia.runOnUiThread(new Runnable() {
                        public void run() {
                            String tmpStr = "";
                            try {
                                tmpStr = new String(rxMessage_captionData, 0, bodyLen, "UTF-8");

                                Log.cwd("20201230", "MIPX_DATA_TYPE_ALTERNATIVE_TEXT : " + tmpStr);

                            } catch (UnsupportedEncodingException ex4) {
                                ex4.printStackTrace();
                            }
                            liveCaptionViewFragment.displayTextViewAltCaption(tmpStr);
                        }
                    });
                }

            } else if (dataType == ParameterID.MIPX_DATA_TYPE_CONTROL) {

                if (action == ParameterID.MIPX_ACTION_TTS_PLAY_START) {
                    // # Ready TTS Time count
                    Log.cwd(TAG, "20211102 - TcpConnection MIPX_DATA_TYPE_TEXT, MIPX_ACTION_TTS_PLAY_START, MIPX_DATA_TYPE_CONTROL");

                    String strDuration = "0";
                    try {
                        strDuration = new String(rxMessage_captionData, 0, bodyLen, "UTF-8");

                    } catch (UnsupportedEncodingException ex4) {
                        ex4.printStackTrace();
                    }

                    try {
                        myApp.ttsPlayTimeDuration = Integer.parseInt(strDuration);
                    } catch (NumberFormatException ex5) {
                        ex5.printStackTrace();
                        myApp.ttsPlayTimeDuration = 0;
                    }
                    Log.cwd(TAG, "20211102 - TcpConnection myApp.ttsPlayTimeDuration : " + myApp.ttsPlayTimeDuration);

                    displayTTSPlayTimeDuration();
                }

            } else if (dataType == ParameterID.MIPX_DATA_TYPE_USER_INFO) {
                // "demo" in any case sets userInfoType to "Demo"; everything else, including
                // "normal", gives "Normal".
                String Msg2 = new String(rxMessage_captionData, 0, bodyLen, StandardCharsets.UTF_8);

                Log.cwd(TAG, "20230412 01 - 20230309 02 : MIPX_DATA_TYPE_USER_INFO - Rx Msg : " + Msg2);

                if (Msg2.equalsIgnoreCase("demo")) {
                    myApp.userInfoType = "Demo";
                } else if (Msg2.equalsIgnoreCase("normal")) {
                    myApp.userInfoType = "Normal";
                } else {
                    myApp.userInfoType = "Normal";
                }
            }

            // Second action pass after the data-type dispatch. CALL_RELEASE_CNF sets callEndButton
            // and switches the bottom navigation to voicemail when flag3 is non-empty, otherwise
            // to recents; flag3 must be non-null.
            if (action == ParameterID.MIPX_ACTION_NONE) {
                // #
            } else if (action == ParameterID.MIPX_ACTION_CALL_RELEASE) {
                // #
            } else if (action == ParameterID.MIPX_ACTION_CALL_RELEASE_CNF) {
                myApp.callEndButton = true;
                final BottomNavigationView nv = (BottomNavigationView) cia.findViewById(R.id.nav_view);

                if (myApp.flag3.length() > 0) {
                    Log.d("20200914", "2300");
                    nv.setSelectedItemId(R.id.navigation_voicemail);
                } else {
                    Log.cwd(TAG, "20220210 01 011 : nv.setSelectedItemId(R.id.navigation_recents)");
                    nv.setSelectedItemId(R.id.navigation_recents);
                }
            } else if (action == ParameterID.MIPX_ACTION_TTS_EDITOR_OPEN) {

                Log.cwd(TAG, "20220125 02 20211102 - Action: MIPX_ACTION_TTS_EDITOR_OPEN");
                myApp.liveCaptionViewTTSVisible = 1;

                LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    final LiveCaptionViewFragment fragment1 = liveCaptionViewFragment;
                    fragment1.displayTTSUI();
                }

                return;
            } else if (action == ParameterID.MIPX_ACTION_TTS_EDITOR_CLOSE) {
                Log.cwd(TAG, "20211102 - Action: MIPX_ACTION_TTS_EDITOR_CLOSE");
                myApp.liveCaptionViewTTSVisible = 0;

                LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    final LiveCaptionViewFragment fragment1 = liveCaptionViewFragment;
                    fragment1.displayTTSUI();
                }

                return;
            }
        }
    }

    /**
     * Handles a close requested by the server: records the cause, sets innoCapState to 9 and
     * answers with ready_TCP_CONNECTION_CLOSE_RESULT, which then closes the socket and runs
     * DeConnectionCloseResult. With a good checksum the answer waits 700 ms; with a bad one it
     * goes at once, or after 3000 ms for the "9999" number.
     */
    public static void DeConnectionClose(int ConnectionCloseCause, int FLAG_CheckSumCheck) {

        Log.log_deConnectionClose(TAG, "20190403 - DeConnectionClose: checkSumResult: " + FLAG_CheckSumCheck);
        MainActivity cia = MainActivity.instance();
        if (cia == null) {
            return;
        }
        MyApplication myApp = ((MyApplication) (cia.getApplicationContext()));
        if (myApp == null) {
            return;
        }
        TcpConnectionOpen tcpConnectionOpen = myApp.getTcpConnectionOpen();
        if (tcpConnectionOpen == null) {
            return;
        }

        if (FLAG_CheckSumCheck == 0) {
            // State 9 is set before answering, so a late open reply is ignored by
            // DeConnectionOpenResult.
            myApp.innoCapState = 9;
            myApp.connectionCloseCause = ConnectionCloseCause;

            Log.cwd(TAG, "20230520 01 l:4109 connectionService: " + myApp.connectionService);

            cia.splashHandler.postDelayed(new Runnable() {
                public void run() {
                    Log.cwd(TAG, "20230520 delay:700msec ");
                    // After 700 ms the answer is sent only if the registered instance still has a
                    // socket; otherwise the live caption fragment, if present, is told to show its
                    // disconnect dialog and nothing is sent.
                    if (myApp.getTcpConnectionOpen() != null) {
                        if (myApp.getTcpConnectionOpen().tcpSocket_CONNECTION_OPEN != null) {
                            Log.cwd(TAG, "20230520 delay:700msec Tx ready_TCP_CONNECTION_CLOSE_RESULT");
                            try {
                                tcpConnectionOpen.ready_TCP_CONNECTION_CLOSE_RESULT();
                            } catch (IOException ex18) {
                                ex18.printStackTrace();
                            }

                        } else {
                            LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment) cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                            if (liveCaptionViewFragment != null) {
                                Log.cwd(TAG, "20230520 delay:700msec liveCaptionViewFragment.txSocketDisconnectDialog() 1");
                                liveCaptionViewFragment.txSocketDisconnectDialog();
                            }
                        }
                    } else {
                        LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment)cia.getSupportFragmentManager().findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                        if (liveCaptionViewFragment != null) {
                            Log.cwd(TAG, "20230520 delay:700msec liveCaptionViewFragment.txSocketDisconnectDialog() 2 ");
                            liveCaptionViewFragment.txSocketDisconnectDialog();
                        }
                    }

                }
            }, 700);

        } else {
            myApp.innoCapState = 9;
            myApp.connectionCloseCause = ConnectionCloseCause;

            // docUserNumber must be non-null here.
            if (myApp.docUserNumber.equalsIgnoreCase("9999")) {
                cia.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            tcpConnectionOpen.ready_TCP_CONNECTION_CLOSE_RESULT();
                        } catch (IOException ex18) {
                            ex18.printStackTrace();
                        }
                    }
                }, 3000);
            } else {

                try {
                    tcpConnectionOpen.ready_TCP_CONNECTION_CLOSE_RESULT();
                } catch (IOException ex18) {
                    ex18.printStackTrace();
                }
            }
        }
    }

    /**
     * Finishes a session after a close result or a timeout. The current Linphone call is
     * terminated with the speaker off before anything else, even when the activity is gone. The
     * close timeout is then cancelled, and with a good checksum the connection is halted and the
     * live caption fragment asked to show its disconnect dialog.
     */
    public static void DeConnectionCloseResult(int ConnectionCloseResult, int FLAG_CheckSumCheck) {

        Log.log_deConnectionCloseResult(TAG, "20230520 20190403 - DeConnectionCloseResult: result: " + ConnectionCloseResult + ", checkSumResult: " + FLAG_CheckSumCheck);

        // The Linphone check runs before the activity lookup, so the voice call ends even when no
        // activity exists.
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            if (LinphoneManager.getLc() != null) {
                LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                LinphoneManager.getLc().enableSpeaker(false);
                LinphoneManager.getLc().terminateCall(call);
            }
        }

        MainActivity cia = MainActivity.instance();
        if (cia == null) {
            return;
        }

        MyApplication myApp = ((MyApplication) (cia.getApplicationContext()));
        if (myApp == null) {
            return;
        }

        Log.cwd(TAG, "20230520 01 l:4248 connectionService: " + myApp.connectionService);

        TcpConnectionOpen tcpConnectionOpen = myApp.getTcpConnectionOpen();
        if (tcpConnectionOpen == null) {
            return;
        }

        // Cancelling first stops the close timeout in ready_TCP_CONNECTION_CLOSE from running this
        // method a second time.
        if (tcpConnectionOpen.TCP_CONNECTION_CLOSE_Rx_timer != null) {
            tcpConnectionOpen.TCP_CONNECTION_CLOSE_Rx_timer.cancel();
            tcpConnectionOpen.TCP_CONNECTION_CLOSE_Rx_timer = null;
        }

        if (FLAG_CheckSumCheck == 0) {
            // Only halts the connection; each caller in this class closes the socket itself.
            if (tcpConnectionOpen.tcpConn_CONNECTION_OPEN != null) {
                tcpConnectionOpen.tcpConn_CONNECTION_OPEN.halt();
            }

            cia.loadingAlertDialog = null;

            if (cia.loadingAlertDialog != null) {
                Log.d(TAG, "20210728 03 - DB: onMipxSocketError ------ loadingAlertDialog != null");

                cia.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final MainActivity tmpMainActivity = MainActivity.instance();
                        if (tmpMainActivity == null)
                            return; // # Null reference

                        Toast.makeText(tmpMainActivity.getApplicationContext(), tmpMainActivity.getString(R.string.no_data_connection_available), Toast.LENGTH_LONG).show();
                    }
                });

                if (cia.loadingAlertDialogBuilder != null) {
                    cia.loadingAlertDialogBuilder.dismiss();
                    cia.loadingAlertDialogBuilder = null;
                    cia.loadingAlertDialog = null;
                }

                if (myApp.callType == ParameterID.MIPX_CALL_TYPE_IB) {
                    myApp.appStartFlag = false;
                    myApp.callType = 0;
                    myApp.appendCaptionData = "";
                    myApp.caption = "";
                    myApp.dateTimeEnd = 0;
                    myApp.dateTimeStart = 0;
                    myApp.name = "NONE";
                    myApp.incomingNumber = "NONE";
                    myApp.incomingNumber_orig = "NONE";
                    myApp.docUserNumber = "NONE";
                    myApp.recentDB_index = 0;
                    myApp.dialogueDB_index = 0;

                    myApp.callEndButton = true;
                    myApp.originalPhoneNumberTxFlag = 0;
                    myApp.callState = 0;
                    myApp.flag1 = 0;
                    myApp.flag2 = 0;
                    myApp.flag3 = "";

                    cia.moveTaskToBack(true);
                    cia.finish();
                    return;

                } else if (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB) {

                } else {
                    Log.d("InnoCapActivity", "DB: onMipxSocketError ------ loadingAlertDialog != null, callType mismatch!!!");
                    cia.moveTaskToBack(true);
                    cia.finish();
                    return;
                }

                if (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB) {

                    myApp.inCallViewDisplayFlag = 0;
                    String strippedNumber = PhoneNumberUtils.stripSeparators(myApp.incomingNumber);

                    myApp.name = cia.retrieveContactName(strippedNumber);

                    if (myApp.name == null || strippedNumber == null) {

                        myApp.appStartFlag = false;
                        myApp.callType = 0;
                        myApp.appendCaptionData = "";
                        myApp.caption = "";
                        myApp.dateTimeEnd = 0;
                        myApp.dateTimeStart = 0;
                        myApp.name = "NONE";
                        myApp.incomingNumber = "NONE";
                        myApp.incomingNumber_orig = "NONE";
                        myApp.docUserNumber = "NONE";
                        myApp.recentDB_index = 0;
                        myApp.dialogueDB_index = 0;

                        myApp.callEndButton = true;
                        myApp.originalPhoneNumberTxFlag = 0;
                        myApp.callState = 0;
                        myApp.flag1 = 0;
                        myApp.flag2 = 0;
                        myApp.flag3 = "";

                        cia.moveTaskToBack(true);
                        cia.finish();
                        return;
                    }

                    if (myApp.name.equalsIgnoreCase("NONE") || strippedNumber.equals("NONE")) {
                        myApp.appStartFlag = false;
                        myApp.callType = 0;
                        myApp.appendCaptionData = "";
                        myApp.caption = "";
                        myApp.dateTimeEnd = 0;
                        myApp.dateTimeStart = 0;
                        myApp.name = "NONE";
                        myApp.incomingNumber = "NONE";
                        myApp.incomingNumber_orig = "NONE";
                        myApp.docUserNumber = "NONE";
                        myApp.recentDB_index = 0;
                        myApp.dialogueDB_index = 0;

                        myApp.callEndButton = true;
                        myApp.originalPhoneNumberTxFlag = 0;
                        myApp.callState = 0;
                        myApp.flag1 = 0;
                        myApp.flag2 = 0;
                        myApp.flag3 = "";

                        cia.moveTaskToBack(true);
                        cia.finish();
                        return;
                    }

                    // ------------------------------------
                    // # time.. check
                    // ------------------------------------
                    myApp.dateTimeStart = new Date().getTime();
                    myApp.dateTimeEnd = new Date().getTime();

                    DBAdapter dba100 = new DBAdapter(cia, null, ParameterID.DB_TABLE_NAME_RECENTS);
                    dba100.open();
                    // ------------------------------------------------------------------------
                    // # 2. update DB (Caption)
                    // ------------------------------------------------------------------------
                    ContentValues cv100 = new ContentValues();
                    cv100.put("h_callType", myApp.callType);
                    cv100.put("h_callPhoneNumber", myApp.incomingNumber);
                    cv100.put("h_callPhoneName", myApp.name);
                    cv100.put("h_callStartTime", myApp.dateTimeStart);

                    cv100.put("h_callEndTime", myApp.dateTimeEnd);
                    cv100.put("h_caption", "NONE");
                    cv100.put("h_keep_flag", 0);
                    cv100.put("h_callIndex", String.valueOf(myApp.callIndex));
                    cv100.put("h_flag1", myApp.flag1);
                    cv100.put("h_flag2", myApp.flag2);
                    cv100.put("h_flag3", myApp.flag3);

                    dba100.updateTable(cv100, "h_index", myApp.dialogueDB_index);

                    try {
                        myApp.recentsListItemsArrayList.remove(0);
                        myApp.recentsListItemsArrayList.add(0, new RecentsListItems(myApp.dialogueDB_index, myApp.name, myApp.incomingNumber, myApp.dateTimeStart, myApp.dateTimeEnd, myApp.callType, "NONE", 0, 0, String.valueOf(myApp.callIndex), myApp.flag1, myApp.flag2, myApp.flag3));
                    } catch (Exception ex101) {
                        ex101.printStackTrace();
                    }

                    dba100.close();
                    try {
                        if (myApp.adapter_recents != null) {
                            myApp.adapter_recents.notifyDataSetChanged();
                        }
                    } catch (Exception ex102) {
                        ex102.printStackTrace();
                    }

                    // # initialize
                    myApp.appStartFlag = false;
                    myApp.callType = 0;
                    myApp.appendCaptionData = "";
                    myApp.caption = "";
                    myApp.dateTimeEnd = 0;
                    myApp.dateTimeStart = 0;
                    myApp.name = "NONE";
                    myApp.incomingNumber = "NONE";
                    myApp.incomingNumber_orig = "NONE";
                    myApp.docUserNumber = "NONE";
                    myApp.recentDB_index = 0;
                    myApp.dialogueDB_index = 0;

                    myApp.callEndButton = true;
                    myApp.originalPhoneNumberTxFlag = 0;
                    myApp.callState = 0;
                    myApp.flag1 = 0;
                    myApp.flag2 = 0;
                    myApp.flag3 = "";

                    SharedPreferences.Editor editor = tcpConnectionOpen.sharedPref.edit();
                    myApp.incomingNumber = "NONE";
                    myApp.incomingNumber_orig = "NONE";
                    myApp.docUserNumber = "NONE";
                    editor.putString("myApp_incomingNumber", "NONE");
                    editor.putString("myApp_incomingNumber_orig", "NONE");
                    editor.putString("myApp_docUserNumber", "NONE");
                    editor.apply();

                }
            } else {
                Log.cwd(TAG, "20210728 03 - DB: onMipxSocketError ------ loadingAlertDialog == null");

                // For MIPX_CALL_TYPE_OB, IB, ROBO_IB and SPAM_IB, captionCallDisconnect_flag
                // becomes 1 and the fragment's disconnect dialog is requested through
                // cia.mHandler; other call types get neither.
                if (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB || myApp.callType == ParameterID.MIPX_CALL_TYPE_IB || myApp.callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB || myApp.callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB) {
                    myApp.captionCallDisconnect_flag = 1;
                    cia.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final MainActivity tmpMainActivity = MainActivity.instance();
                            if (tmpMainActivity == null)
                                return; // # Null reference

                            MyApplication myApp = (MyApplication) (tmpMainActivity.getApplicationContext());
                            if (myApp == null) {
                                return; // # Null
                            }

                            // # always true: the call log save block below is never entered
                            Boolean bFlag911 = true;

                            // ---------------------------------------------------
                            // # check visibility fragment_in_call.caRatingDialogue
                            // ---------------------------------------------------
                            FragmentManager fm = cia.getSupportFragmentManager();
                            // The fragment is looked up when the posted task runs, not when it is
                            // posted.
                            final Fragment fragment_in_call = fm.findFragmentByTag(cia.getString(R.string.title_live_caption_view));
                            if (fragment_in_call != null) {
                                if (fragment_in_call instanceof LiveCaptionViewFragment) {

                                    Log.d(TAG, "20230520 20190707 - DeConnectionCloseResult() - fragment_in_call instanceof  InCallFragment");
                                    ((LiveCaptionViewFragment) fragment_in_call).txSocketDisconnectDialog();
                                    bFlag911 = true;
                                }
                            }

                            Log.cwd(TAG, "20210728 03 - prefs_call_log_save : " + tcpConnectionOpen.sharedPref.getString("prefs_call_log_save", "Save All"));
                            if (bFlag911 == true) {

                            } else {
                                Log.d("InnoCapActivity", "20210728 03 - DB: onMipxSocketError ------ icaH.myApp.name: " + myApp.name);
                                Log.d("InnoCapActivity", "20210728 03 - DB: onMipxSocketError ------ icaH.myApp.incomingNumber: " + myApp.incomingNumber);

                                if (myApp.vmInfo_tx_flag == 1) {
                                    Log.d("InnoCapActivity", "20210728 03 - DB: onMipxSocketError ------ myApp.vmInfo_tx_flag == 1");

                                    myApp.vmInfo_tx_flag = 0;

                                    TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                    if (tcpGetVmInfo != null) {
                                        try {
                                            Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 017");
                                            tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }

                                if (myApp.name != null && myApp.incomingNumber != null) {
                                    if (myApp.name.equalsIgnoreCase("NONE") || myApp.incomingNumber.equals("NONE")) {
                                        myApp.appStartFlag = false;
                                        myApp.callType = 0;
                                        myApp.appendCaptionData = "";
                                        myApp.caption = "";
                                        myApp.dateTimeEnd = 0;
                                        myApp.dateTimeStart = 0;
                                        myApp.name = "NONE";
                                        myApp.incomingNumber = "NONE";
                                        myApp.incomingNumber_orig = "NONE";
                                        myApp.docUserNumber = "NONE";
                                        myApp.recentDB_index = 0;
                                        myApp.dialogueDB_index = 0;

                                        myApp.callEndButton = true;
                                        myApp.originalPhoneNumberTxFlag = 0;
                                        myApp.callState = 0;
                                        myApp.flag1 = 0;
                                        myApp.flag2 = 0;
                                        myApp.flag3 = "";

                                        Log.cwd("InnoCapActivity", "20230920 20230512 03 20210728 03 - 20181215 - DB: Tx\t0 --- com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH");

                                        Intent serviceIntent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH");
                                        tmpMainActivity.sendBroadcast(serviceIntent);

                                        FragmentManager fm1 = cia.getSupportFragmentManager();
                                        Fragment inCallFragment = fm1.findFragmentByTag(cia.getString(R.string.title_live_caption_view));

                                        if (inCallFragment != null) {
                                            cia.getSupportFragmentManager().beginTransaction().remove(inCallFragment).commitNowAllowingStateLoss();
                                        }

                                        try {
                                            if (cia.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                                cia.getSupportFragmentManager().popBackStackImmediate();
                                            }
                                        } catch (Exception ex2) {
                                            ex2.printStackTrace();
                                        }

                                        return;
                                    }

                                    DBAdapter dba = new DBAdapter(tmpMainActivity.getApplicationContext(), null, ParameterID.DB_TABLE_NAME_RECENTS);
                                    dba.open();
                                    // ------------------------------------------------------------------------
                                    // # 1. insert DB (Call Log)
                                    // ------------------------------------------------------------------------
                                    ContentValues cv = new ContentValues();
                                    if (myApp.dateTimeEnd == 0) {
                                        myApp.dateTimeEnd = new Date().getTime();
                                    } else {
                                        myApp.dateTimeEnd = new Date().getTime(); // # Re-assign
                                    }

                                    Log.cwd(TAG, "20210728 03 - prefs_call_log_save : " + tcpConnectionOpen.sharedPref.getString("prefs_call_log_save", "Save All"));
                                    if (tcpConnectionOpen.sharedPref.getString("prefs_call_log_save", tmpMainActivity.getString(R.string.prefs_call_log_save_default)).equalsIgnoreCase(tmpMainActivity.getString(R.string.save_all))) {

                                        cv.put("h_callType", myApp.callType);
                                        cv.put("h_callPhoneNumber", myApp.incomingNumber);
                                        cv.put("h_callPhoneName", myApp.name);
                                        cv.put("h_callStartTime", myApp.dateTimeStart);

                                        cv.put("h_callEndTime", myApp.dateTimeEnd);
                                        cv.put("h_caption", myApp.caption);
                                        cv.put("h_keep_flag", 0);
                                        cv.put("h_callIndex", String.valueOf(myApp.callIndex));
                                        cv.put("h_flag1", myApp.flag1);

                                        cv.put("h_flag2", myApp.flag2);
                                        cv.put("h_flag3", myApp.flag3);

                                        Long dialogueDB_index2 = dba.insertTable(cv);
                                        myApp.dialogueDB_index = dialogueDB_index2;

                                        Log.cwd(TAG, "20210729 20210728 03 insertTable : Rx ConnectionCloseResult()");

                                        try {
                                            if (myApp.recentsListItemsArrayList != null) {
                                                if (myApp.dialogueDB_index >= 0) {
                                                    if (myApp.recentsListItemsArrayList.size() >= 0) {

                                                        myApp.recentsListItemsArrayList.add(0, new RecentsListItems(dialogueDB_index2, myApp.name, myApp.incomingNumber, myApp.dateTimeStart, myApp.dateTimeEnd, myApp.callType, myApp.caption, 0, 0, String.valueOf(myApp.callIndex), myApp.flag1, myApp.flag2, myApp.flag3));
                                                    }
                                                }
                                            }
                                        } catch (Exception ex4) {
                                            ex4.printStackTrace();
                                        }

                                        dba.close();
                                        try {
                                            if (myApp.adapter_recents != null) {
                                                myApp.adapter_recents.notifyDataSetChanged();
                                            }
                                        } catch (Exception ex5) {
                                            ex5.printStackTrace();
                                        }

                                        Log.d(TAG, "DB ADD - 21503");
                                    }

                                    myApp.appStartFlag = false;
                                    myApp.callType = 0;
                                    myApp.appendCaptionData = "";
                                    myApp.caption = "";
                                    myApp.dateTimeEnd = 0;
                                    myApp.dateTimeStart = 0;
                                    myApp.name = "NONE";
                                    myApp.incomingNumber = "NONE";
                                    myApp.incomingNumber_orig = "NONE";
                                    myApp.docUserNumber = "NONE";
                                    myApp.recentDB_index = 0;
                                    myApp.dialogueDB_index = 0;

                                    myApp.callEndButton = true;
                                    myApp.originalPhoneNumberTxFlag = 0;
                                    myApp.callState = 0;
                                    myApp.flag1 = 0;
                                    myApp.flag2 = 0;
                                    myApp.flag3 = "";

                                    SharedPreferences.Editor editor4 = tcpConnectionOpen.sharedPref.edit();
                                    myApp.incomingNumber = "NONE";
                                    myApp.incomingNumber_orig = "NONE";
                                    myApp.docUserNumber = "NONE";
                                    editor4.putString("myApp_incomingNumber", "NONE");
                                    editor4.putString("myApp_incomingNumber_orig", "NONE");
                                    editor4.putString("myApp_docUserNumber", "NONE");
                                    editor4.apply();

                                    Log.cwd("InnoCapActivity", "20230920 0012 20230512 03 20210728 03 - 20181215 - DB: Tx\t2 --- com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH");
                                    Intent serviceIntent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH");
                                    tmpMainActivity.sendBroadcast(serviceIntent);

                                    FragmentManager fm1 = cia.getSupportFragmentManager();
                                    Fragment inCallFragment = fm1.findFragmentByTag(cia.getString(R.string.title_live_caption_view));

                                    if (inCallFragment != null) {
                                        cia.getSupportFragmentManager().beginTransaction().remove(inCallFragment).commitNowAllowingStateLoss();
                                    }

                                    try {
                                        if (cia.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                            cia.getSupportFragmentManager().popBackStackImmediate();
                                        }
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();
                                    }

                                } else {
                                    // # process abnormal
                                    myApp.appStartFlag = false;
                                    myApp.callType = 0;
                                    myApp.appendCaptionData = "";
                                    myApp.caption = "";
                                    myApp.dateTimeEnd = 0;
                                    myApp.dateTimeStart = 0;
                                    myApp.name = "NONE";
                                    myApp.incomingNumber = "NONE";
                                    myApp.incomingNumber_orig = "NONE";
                                    myApp.docUserNumber = "NONE";
                                    myApp.recentDB_index = 0;
                                    myApp.dialogueDB_index = 0;

                                    myApp.callEndButton = true;
                                    myApp.originalPhoneNumberTxFlag = 0;
                                    myApp.callState = 0;
                                    myApp.flag1 = 0;
                                    myApp.flag2 = 0;
                                    myApp.flag3 = "";

                                    Log.d("InnoCapActivity", "DB: onMipxSocketError ------ myApp.name == null || myApp.incomingNumber == nul1");
                                }
                            }
                        }
                    });
                }
            }

            myApp.callBackDialogueViewFlag = 0;
            if (myApp.callBackDialogueViewFlag > 0) {

                myApp.callBackDialogueViewFlag = 0;
                myApp.caRatingDialogueViewFlag = 0;

                cia.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final MainActivity tmpMainActivity = MainActivity.instance();
                        if (tmpMainActivity == null)
                            return; // # Null reference

                        MyApplication myApp = (MyApplication) (tmpMainActivity.getApplicationContext());
                        if (myApp == null) {
                            return; // # Null
                        }

                        myApp.callBackDialogueViewFlag = 0;
                        myApp.caRatingDialogueViewFlag = 0;

                        AlertDialog.Builder builder = null;
                        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(tmpMainActivity, android.R.style.Theme_Material_Dialog_Alert);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            builder = new AlertDialog.Builder(tmpMainActivity, R.style.AlertDialogStyle1);

                        } else {
                            builder = new AlertDialog.Builder(tmpMainActivity);
                        }

                        builder.setTitle(tmpMainActivity.getString(R.string.app_name));
                        builder.setMessage(myApp.callBackDialogueBodyText);
                        builder.setCancelable(false);
                        builder.setPositiveButton(tmpMainActivity.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                final MainActivity tmpMainActivity = MainActivity.instance();
                                if (tmpMainActivity == null)
                                    return; // # Null reference

                                MyApplication myApp = (MyApplication) (tmpMainActivity.getApplicationContext());
                                if (myApp == null) {
                                    return; // # Null
                                }

                                TcpSetCallBackInfo tcpSetCallBackInfo = myApp.getTcpSetCallBackInfo();
                                if (tcpSetCallBackInfo == null) {
                                    return; // # Null reference
                                }

                                try {
                                    tcpSetCallBackInfo.ready_TCP_SET_CALL_BACK_INFO();
                                } catch (IOException ex11) {
                                    ex11.printStackTrace();
                                }

                            }
                        });

                        builder.setNeutralButton(tmpMainActivity.getString(android.R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                }
                        );

                        try {
                            AlertDialog alert11 = builder.create();

                            Window window = alert11.getWindow();
                            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            window.setGravity(Gravity.CENTER);
                            alert11.show();

                            Timer tmpTimer = new Timer();
                            final AlertDialog finalAlert = alert11;
                            tmpTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    finalAlert.dismiss();
                                }
                            }, 10000);

                            Log.tcp(TAG, "CallBackDialogue End");

                        } catch (Exception ex22) {
                            ex22.printStackTrace();
                        }

                    }
                });
            }
        }
    }




    /**
     * Turns a hex string into bytes, two characters per byte: "0a1B" gives {0x0a, 0x1b} and "ff"
     * gives (byte) -1. Null or empty input returns null, an odd trailing character is ignored, and
     * a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToByteArray(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }

        int len = s.length() / 2;
        byte [] buf = new byte[len];
        for (int i = 0; i < len; i++) {
            buf[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return buf;
    }

    /**
     * Formats the first length bytes as "0x%02x " tokens with a newline after every eighth, for
     * the log; {0x00, 0x1C} gives "0x00 0x1c ". A Byte is formatted as eight bits, so -1 prints as
     * 0xff. Null, empty or zero length returns an empty string; length must not exceed the array
     * length.
     */
    public static String byteArrayToHex(byte [] hexArray, int length) {

        int i = 0;

        if (hexArray == null || hexArray.length == 0) {
            return "";
        }

        if(length == 0) {
            return "";
        }

        final StringBuilder stringBuilder = new StringBuilder(length*3);

        for(i = 0; i < length; i++){
            stringBuilder.append(String.format("0x%02x", hexArray[i]) + " " );
            if((i + 1) % 8 == 0) {
                stringBuilder.append("\n");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Animates TTS playback by colouring a growing prefix of ttsCaptionStr in the fragment's
     * editTextTTS, then clears the text and re-enables the send button. It sleeps between steps,
     * so it blocks its caller for about ttsPlayTimeDuration × 400 ms plus up to 800 ms; only the
     * view updates run on the UI thread. It returns early without the fragment, the registered
     * instance or a non-empty ttsCaptionStr.
     */
    public static void displayTTSPlayTimeDuration() {

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        MyApplication myApp = ((MyApplication) (mainActivity.getApplicationContext()));
        if (myApp == null) {
            return;
        }

        if (myApp == null || myApp.ttsCaptionStr == null) {
            return;
        }

        if (myApp.ttsCaptionStr.length() == 0) {
            return;
        }

        FragmentManager fm = mainActivity.getSupportFragmentManager();
        final Fragment fragment_in_call = fm.findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
        if (fragment_in_call == null) {
            return;
        }

        TcpConnectionOpen tcpConnectionOpen = myApp.getTcpConnectionOpen();
        if (tcpConnectionOpen == null)
            return;

        if (!(tcpConnectionOpen.sharedPref != null))
            return;

        // Text colour follows the caption background setting: CAPTION_VIEW_BG_COLOR_7 gets black,
        // every other setting white.
        String colorValue = tcpConnectionOpen.sharedPref.getString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");

        Log.cwd(TAG, "20211102 - displayTTSPlayTimeDuration : " + myApp.ttsCaptionStr);
        int len = myApp.ttsCaptionStr.length();
        // div is the characters revealed per step over ttsPlayTimeDuration × 2 steps: 30
        // characters and duration 3 give 6 steps of 5 (5, 10 … 30). A duration of 0 or less gives
        // div 0 and no steps; text shorter than the step count also gives div 0, so each step
        // colours nothing and the tail block below colours it all.
        int div = (myApp.ttsPlayTimeDuration > 0) ? len / (myApp.ttsPlayTimeDuration * 2) : 0;

        int i = 0;
        int k = 0;
        int ttsTextPlayEnd = 0;
        for (k = 0; k < myApp.ttsPlayTimeDuration*2; k++) {
            i = k+1;
            ttsTextPlayEnd = i*div;

            // Clamped so the span never runs past the text.
            if (ttsTextPlayEnd >= len) {
                ttsTextPlayEnd = len;
            }

            String strTTS = myApp.ttsCaptionStr;
            SpannableStringBuilder spn = new SpannableStringBuilder(strTTS);
            if (colorValue.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_7")) {
                spn.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainActivity, R.color.black)), 0, ttsTextPlayEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spn.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainActivity, R.color.white)), 0, ttsTextPlayEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            final SpannableStringBuilder finalSpn = spn;
            // Each step builds a new span over the full text and hands it to the UI thread, then
            // waits 200 ms.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((LiveCaptionViewFragment) fragment_in_call).editTextTTS.setText(finalSpn);
                }
            });

            try {
                Thread.sleep(200);
            } catch (Exception ex4) {
                ex4.printStackTrace();
            }

            Log.cwd(TAG, "20211102 - 001 ttsTextPlayEnd : " + ttsTextPlayEnd);
        }

        // Integer division can leave a tail: 31 characters over 6 steps reach only 30, so after
        // 300 ms the whole text is coloured.
        if (len > ttsTextPlayEnd) {
            // # remaining text
            try {
                Thread.sleep(300);
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }

            String strTTS = myApp.ttsCaptionStr;
            SpannableStringBuilder spn = new SpannableStringBuilder(strTTS);
            if (colorValue.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_7")) {
                spn.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainActivity, R.color.black)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spn.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainActivity, R.color.white)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            final SpannableStringBuilder finalSpn = spn;
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((LiveCaptionViewFragment) fragment_in_call).editTextTTS.setText(finalSpn);
                }
            });

            Log.cwd(TAG, "20211102 - 002 ttsTextPlayEnd : " + len);
        }

        // A final 500 ms pause keeps the full text visible before the box is emptied and the send
        // button gets full opacity and is enabled and clickable again.
        try {
            Thread.sleep(500);
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((LiveCaptionViewFragment) fragment_in_call).editTextTTS.setText("");
                ((LiveCaptionViewFragment) fragment_in_call).imageButtonTTS_Send.setAlpha(1.0f);
                ((LiveCaptionViewFragment) fragment_in_call).imageButtonTTS_Send.setEnabled(true);
                ((LiveCaptionViewFragment) fragment_in_call).imageButtonTTS_Send.setClickable(true);
            }
        });
    }

    /**
     * Empties the fragment's TTS text box when there is TTS caption text and the live caption
     * fragment exists; DeCaptionData calls it for the "Playing End" notification. The setText call
     * runs on the calling thread, not through runOnUiThread.
     */
    public static void clearTTS() {

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        MyApplication myApp = ((MyApplication) (mainActivity.getApplicationContext()));
        if (myApp == null) {
            return;
        }

        if (myApp == null || myApp.ttsCaptionStr == null) {
            return;
        }

        if (myApp.ttsCaptionStr.length() == 0) {
            return;
        }

        FragmentManager fm = mainActivity.getSupportFragmentManager();
        final Fragment fragment_in_call = fm.findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
        if (fragment_in_call == null) {
            return;
        }

        ((LiveCaptionViewFragment) fragment_in_call).editTextTTS.setText("");
    }
}
