/*
 * Builds and sends a binary request to a TCP proxy that reports this device's voicemail and
 * account state, then applies the server's reply to the app. ready_TCP_GET_VM_INFO checks several
 * stored preferences, opens a fresh connection on a background thread, encodes the request with a
 * length header, a checksum and two byte offsets, and sends it. It then starts a timer that tears
 * the connection down if no reply arrives in time. DeGetVmInfoResult is the static receiving side:
 * it cancels that timer on the instance held by MyApplication and then updates badges,
 * notifications, stored preferences and follow-up requests. Two hex helpers convert between
 * strings and bytes.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class TcpGetVmInfo
{
    private static final String TAG = "TcpGetVmInfo";

    /**
     * Set once by the constructor; the request path reads the activity through
     * MainActivity.instance() rather than this field.
     */
    private MainActivity mainActivity = null;
    /**
     * Application-wide state shared with the reply handler: the request reads the server address,
     * user and device fields from it, and DeGetVmInfoResult writes counts and flags back into it.
     */
    private MyApplication myApp = null;
    /**
     * The "preferences" file, opened once here. DeGetVmInfoResult also writes through this same
     * editor source (via myApp.getTcpGetVmInfo().sharedPref) to store the voicemail count.
     */
    private SharedPreferences sharedPref = null;

    public Handler handler = null;

    /**
     * Receive length and 1024-byte receive buffer; both are reset to zero just before each new
     * request is sent, so old bytes never carry over into a new exchange.
     */
    public int	tcpSocket_GET_VM_INFO_rxDataLen = 0;
    public byte[] tcpSocket_GET_VM_INFO_rxData = null;

    /**
     * Connection state for the single exchange this instance owns. A new request first halts the
     * previous connection and closes the previous socket, so at most one is kept per instance.
     */
    public IpAddress ipAddr_GET_VM_INFO = null;
    public TcpSocket tcpSocket_GET_VM_INFO = null;
    public TcpConnection tcpConn_GET_VM_INFO = null;
    /**
     * Created on the first request and reused for every later connection of this instance.
     */
    public TcpConnectionListener_GET_VM_INFO tcpConnLis_GET_VM_INFO = null;

    /**
     * Incremented once for each reply handled with result 0.
     */
    public int getVmInfo_Rx_Flag;
    /**
     * Non-null while a request is waiting for its reply. A new request refuses to start while it
     * is set; it is cleared either by DeGetVmInfoResult on reply or by its own task on timeout.
     */
    public Timer TCP_GET_VM_INFO_Rx_timer = null;

    /**
     * The second byte offset applied to the most recent request (see the encoding steps below),
     * kept on the instance after sending.
     */
    public int tcp_GET_VM_INFO_kn = 0;

    /**
     * Needs the calling activity to reach the application object (cast to MyApplication) and the
     * private "preferences" file; the receive buffer is allocated here once, at 1024 bytes.
     */
    public TcpGetVmInfo(final MainActivity callingMainActivity)
    {
        mainActivity = callingMainActivity;
        myApp = (MyApplication)mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        tcpSocket_GET_VM_INFO_rxData = new byte[1024];
    }

    /**
     * Sends one GET_VM_INFO request if every precondition holds, otherwise returns quietly. The
     * checks run on the calling thread in a fixed order: a live MainActivity, a completed
     * registration, no no-caption-agent dialog on screen, an unchanged app version, and all four
     * feature-query flags set. Building and sending the message then happen on a new background
     * thread, so this method returns before any network work is done. The declared IOException is
     * never thrown from this body; failures inside the thread are logged and end the attempt.
     */
    public void ready_TCP_GET_VM_INFO() throws IOException
    {
        final MainActivity ma = MainActivity.instance();
        if (ma == null)
        {
            Log.txGetVmInfo(TAG, "20210719 20210714  ready_TCP_GET_VM_INFO(): MainActivity.instance() == null");
            return;
        }

        String oldVersion1 = "0";
        String newAppVersion = "0";
        String newBuildVersion = "0";

        // Registration must already have happened (flag stored as true); with the default false
        // nothing is sent.
        boolean bAppAction = sharedPref.getBoolean("APP_ACTION_REGISTER", false);
        if (bAppAction == false)
        {
            Log.txGetVmInfo(TAG, "20210719 20210714 ready_TCP_GET_VM_INFO(): APP_ACTION_REGISTER: false");
            return;
        }

        // When the no-caption-agent dialog is showing, this call only dismisses it and clears the
        // reference, then returns without sending. A later call will proceed because the reference
        // is now null.
        if (myApp.alertDialogNoCaptionAgent != null)
        {
            if (myApp.alertDialogNoCaptionAgent.isShowing())
            {
                myApp.alertDialogNoCaptionAgent.dismiss();
                myApp.alertDialogNoCaptionAgent = null;
                Log.txGetVmInfo(TAG, "20210719 myApp.alertDialogNoCaptionAgent.isShowing() : true");
                return;
            }
        }

        // The version saved in preferences; "v0(b0)" is used when none has been stored yet.
        oldVersion1 = sharedPref.getString("Preference_version", "v0(b0)");

        try
        {
            // Each lookup is wrapped on its own so a failure leaves that part at "0" instead of
            // aborting; both parts are read from this app's own package info.
            newAppVersion = ma.getPackageManager().getPackageInfo(ma.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        try
        {
            newBuildVersion = String.valueOf(ma.getPackageManager().getPackageInfo(ma.getPackageName(),0).versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Formats the running version like the stored one, e.g. versionName "2.1" and versionCode
        // 45 give "v2.1(b45)".
        newAppVersion = "v"+newAppVersion +"(b"+newBuildVersion+")";

        Log.txGetVmInfo(TAG, "oldVersion: " + oldVersion1 + ", newVersion: " + newAppVersion);

        // The comparison ignores case. Any mismatch, such as a stored "v2.0(b40)" against a
        // running "v2.1(b45)", skips the request.
        if(!oldVersion1.equalsIgnoreCase(newAppVersion))
        {
            Log.txGetVmInfo(TAG, "20210719 !oldVersion1.equalsIgnoreCase(newAppVersion)");
            return;
        }

        // Loads the four query flags into MyApplication so that later code, including
        // DeGetVmInfoResult, can read them without going back to preferences.
        myApp.querySpamCallFilter = sharedPref.getBoolean("KEY_QUERY_SCF", false);
        myApp.queryRemoteVoicemailAccess = sharedPref.getBoolean("KEY_QUERY_RVA", false);
        myApp.queryCellularCallingMode = sharedPref.getBoolean("KEY_QUERY_CCM", false);
        myApp.queryDND = sharedPref.getBoolean("KEY_QUERY_DND", false);

        // All four flags must be true; if any one is false or missing, no request is sent.
        if (!((myApp.queryDND == true) && (myApp.queryCellularCallingMode == true) && (myApp.querySpamCallFilter == true) && (myApp.queryRemoteVoicemailAccess == true)))
        {
            return;
        }

        (new Thread()
        {
            @Override
            public void run()
            {
                // txLen is the write position and final frame length, txFl first holds the
                // checksum sum and later the length-based offset, and txkn holds the second
                // offset.
                int txLen_PROXY_GET_VM_INFO = 0;
                int txFl_PROXY_GET_VM_INFO  = 0;
                int txkn_PROXY_GET_VM_INFO  = 0;

                int i=0;
                int cIdx1 = 0;

                // The activity is looked up again because it can go away between scheduling this
                // thread and running it.
                MainActivity maH = MainActivity.instance();
                if (maH == null)
                {
                    return;
                }

                Log.txGetVmInfo(TAG, "20210719 20210714  ready_TCP_GET_VM_INFO -----");

                // The pending-request check uses the instance registered in MyApplication, because
                // that is the one DeGetVmInfoResult cancels, not necessarily this one.
                TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                if (tcpGetVmInfo == null)
                {
                    Log.cwd(TAG, "20210714 20210311 tcpGetVmInfo == null");

                    return;
                }

                // A timer that is still set means an earlier request is waiting for its reply, so
                // this one is dropped instead of being sent alongside it.
                if (tcpGetVmInfo.TCP_GET_VM_INFO_Rx_timer != null)
                {
                    Log.txGetVmInfo(TAG, "20210719 20210714  Already TCP_GET_VM_INFO_Rx_timer");

                    return;
                }

                if (TCP_GET_VM_INFO_Rx_timer != null)
                {
                    TCP_GET_VM_INFO_Rx_timer.cancel();
                    TCP_GET_VM_INFO_Rx_timer = null;
                }

                IpAddress ipAddr;

                try
                {
                    // Resolves the proxy host configured in MyApplication. If it cannot be
                    // resolved, the attempt ends before any socket or field is touched.
                    ipAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                }
                catch (UnknownHostException e)
                {
                    e.printStackTrace();

                    Log.txGetVmInfo(TAG, "20210719 IpAddress Error : GET_VM_INFO");

                    return;
                }

                // Stops the previous exchange before a new socket replaces the fields, so an old
                // connection cannot keep running after its references are lost.
                if (tcpConn_GET_VM_INFO != null)
                {
                    tcpConn_GET_VM_INFO.halt();
                }

                if (tcpSocket_GET_VM_INFO != null)
                {
                    try
                    {
                        tcpSocket_GET_VM_INFO.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                ipAddr_GET_VM_INFO = ipAddr;

                // The listener is bound to the activity that was current when it was first
                // created.
                if (tcpConnLis_GET_VM_INFO == null)
                {
                    tcpConnLis_GET_VM_INFO = new TcpConnectionListener_GET_VM_INFO(maH);
                }

                Log.txGetVmInfo(TAG, "20210719 20210714 TcpSocket - GET_VM_INFO : start");

                try
                {
                    // Opens the socket to the proxy port. If the constructor throws, nothing is
                    // assigned, so the cleanup below acts on whatever connection and socket were
                    // left from before.
                    tcpSocket_GET_VM_INFO = new TcpSocket(ipAddr_GET_VM_INFO, myApp.TCP_PROXY_SERVER_PORT, null);
                }
                catch (IOException e)
                {
                    e.printStackTrace();

                    Log.txGetVmInfo(TAG, "TcpSocket Error : GET_VM_INFO");

                    if (tcpConn_GET_VM_INFO != null)
                    {
                        tcpConn_GET_VM_INFO.halt();
                    }

                    if (tcpSocket_GET_VM_INFO != null)
                    {
                        try
                        {
                            tcpSocket_GET_VM_INFO.close();
                        }
                        catch (IOException f)
                        {
                            f.printStackTrace();
                        }
                    }

                    return;
                }

                Log.txGetVmInfo(TAG, "20210719 TcpConnection - GET_VM_INFO : start");

                // Wraps the new socket with the listener. Incoming data is handled through the
                // listener, which is not part of this class.
                tcpConn_GET_VM_INFO = new TcpConnection(tcpSocket_GET_VM_INFO, tcpConnLis_GET_VM_INFO);


                // Clears the receive state before sending, so any reply is read into an empty
                // buffer.
                tcpSocket_GET_VM_INFO_rxDataLen = 0;
                Arrays.fill(tcpSocket_GET_VM_INFO_rxData, (byte) 0);


                // Msg-Flag 생성
                byte[] proxyMsgBuf = new byte[1024];

                // Frame layout: 2 header bytes (filled in last), message ID, then length-prefixed
                // and fixed-size fields, and a final checksum byte. The buffer holds 1024 bytes.
                Arrays.fill(proxyMsgBuf, (byte) 0);

                // Both header bytes stay zero until after the checksum is computed, so they
                // contribute nothing to the sum.
                proxyMsgBuf[0] = 0x00; // Msg-Flag
                proxyMsgBuf[1] = 0x00; // Msg-Knock

                // Msg-ID
                txLen_PROXY_GET_VM_INFO = 2;

                // MyApplication records the result message ID, while the byte written to the frame
                // is the request ID.
                myApp.msgId = MsgID.MIPX_MSG_GET_VM_INFO_RESULT_V5;

                proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) MsgID.MIPX_MSG_GET_VM_INFO_V5; // Msg-ID


                Log.txGetVmInfo(TAG, "Msg-ID : " + myApp.msgId);

                // CU Number
                if (myApp.captionUserNumber == null)
                {
                    myApp.captionUserNumber = "";
                }

                // A null user number was replaced with "" above, so the field can be sent with
                // length 0 and no bytes.
                String strCUNumber = myApp.captionUserNumber;

                // Length-prefixed field: one byte of length, then the encoded bytes. Because the
                // length is cast to a byte, only the low 8 bits of a longer length are kept.
                proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) strCUNumber.getBytes().length;

                // Copies the bytes one at a time directly after the length byte; the write
                // position moves forward by the full length only after the loop.
                for (cIdx1 = 0; cIdx1 < strCUNumber.getBytes().length; cIdx1++)
                {
                    proxyMsgBuf[txLen_PROXY_GET_VM_INFO + cIdx1] = strCUNumber.getBytes()[cIdx1];
                }
                txLen_PROXY_GET_VM_INFO += strCUNumber.getBytes().length;

                Log.txGetVmInfo(TAG, "CU Number : " + myApp.captionUserNumber);

                // Network Type
                {
                    // Sends only the low 8 bits of the network type returned by the activity.
                    int networkType = maH.checkDataNetworkType();

                    proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) (networkType & 0xFF);

                    Log.txGetVmInfo(TAG, "Current Packet Network Type : " + maH.checkDataNetworkType());
                }

                // OS Type 설정
                {
                    // The OS type is always sent as 0.
                    int osType = 0;

                    proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) (osType & 0xFF);

                    Log.txGetVmInfo(TAG, "OS Type : Android " + osType);
                }

                // Hardware Version 설정
                if (myApp.hwVersion == null)
                {
                    myApp.hwVersion = "";
                }

                // Sends hardware version and network provider as one field joined by "@", e.g.
                // "X1@CarrierA". hwVersion was already defaulted to "" when null.
                String verInfo = myApp.hwVersion + "@" + myApp.nwProvider;

                proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) (verInfo.getBytes().length & 0xFF);

                for (cIdx1 = 0; cIdx1 < verInfo.getBytes().length; cIdx1++)
                {
                    proxyMsgBuf[txLen_PROXY_GET_VM_INFO + cIdx1] = verInfo.getBytes()[cIdx1];
                }
                txLen_PROXY_GET_VM_INFO += verInfo.getBytes().length;

                Log.txGetVmInfo(TAG, "Hardware Version : " + verInfo);

                // UUID 설정
                if (myApp.uuid == null)
                {
                    // A missing UUID is taken from the activity's device ID and stored in
                    // MyApplication, so later requests reuse the same value.
                    myApp.uuid = maH.getDeviceId_2();
                }

                String strUUID = myApp.uuid;

                proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) (strUUID.getBytes().length & 0xFF);

                for (cIdx1 = 0; cIdx1 < strUUID.getBytes().length; cIdx1++)
                {
                    proxyMsgBuf[txLen_PROXY_GET_VM_INFO + cIdx1] = strUUID.getBytes()[cIdx1];
                }
                txLen_PROXY_GET_VM_INFO += strUUID.getBytes().length;

                Log.txGetVmInfo(TAG, "UUID : " + myApp.uuid);

                // App Type 설정
                proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) ParameterID.MIPX_APP_TYPE_VPDP;

                // Next comes the device index, written as eight bytes, largest shift first (most
                // significant byte first).
                Log.txGetVmInfo(TAG, "APP Type : VPDP " + ParameterID.MIPX_APP_TYPE_VPDP);

                // DeviceIndex 설정
                proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) ((myApp.devIdx >> 56) & 0xFF);
                proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) ((myApp.devIdx >> 48) & 0xFF);
                proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) ((myApp.devIdx >> 40) & 0xFF);
                proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) ((myApp.devIdx >> 32) & 0xFF);
                proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) ((myApp.devIdx >> 24) & 0xFF);
                proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) ((myApp.devIdx >> 16) & 0xFF);
                proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) ((myApp.devIdx >> 8) & 0xFF);
                proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) ((myApp.devIdx) & 0xFF);
                
                // Every field is now written; txLen points one past the device index, where the
                // checksum byte goes.
                Log.cwd(TAG, "GET_VM_INFO DevIdx: " + myApp.devIdx);

                // Checksum 설정
                txFl_PROXY_GET_VM_INFO = 0;

                // The checksum adds the signed values of all bytes written so far, header zeros
                // included, and keeps only the low 8 bits when stored. Example: bytes summing to
                // 300 give a stored checksum of 44 (300 mod 256).
                for (i = 0; i < txLen_PROXY_GET_VM_INFO; i++)
                {
                    txFl_PROXY_GET_VM_INFO += proxyMsgBuf[i];
                }

                // Checksum
                proxyMsgBuf[txLen_PROXY_GET_VM_INFO++] = (byte) txFl_PROXY_GET_VM_INFO;

                // Msg-Flag 설정
                txFl_PROXY_GET_VM_INFO = (((txLen_PROXY_GET_VM_INFO-2) >> 8) & 0xFF) + ((txLen_PROXY_GET_VM_INFO-2) & 0xFF);

                // The header holds the frame length minus the two header bytes, high byte first.
                // Example: a 49-byte frame stores 47 as 0x00, 0x2F. txFl now becomes the sum of
                // those two bytes, 0 + 47 = 47; a length of 300 would give 1 + 44 = 45.
                proxyMsgBuf[0] = (byte) (((txLen_PROXY_GET_VM_INFO-2) >> 8) & 0xFF);
                proxyMsgBuf[1] = (byte) ((txLen_PROXY_GET_VM_INFO-2) & 0xFF);


                // Adds the length-based offset to every byte from the message ID up to, but not
                // including, the checksum. The compound assignment wraps each byte modulo 256. The
                // checksum was computed before this step, so it describes the unshifted bytes.
                for (i = 2; i < (txLen_PROXY_GET_VM_INFO - 1); i++)
                {
                    proxyMsgBuf[i] += txFl_PROXY_GET_VM_INFO;
                }

                // Msg-kn 설정
                tcp_GET_VM_INFO_kn = (((proxyMsgBuf[3] & 0xFF) + (proxyMsgBuf[4] & 0xFF)) & 0xFF);
                // The second offset is the sum of bytes 3 and 4 taken after the first offset was
                // applied, modulo 256. It is stored on the instance and then added to bytes 5
                // through the one before the checksum. Bytes 2 to 4 carry only the first offset,
                // so they are the values from which the second one can be recomputed.
                txkn_PROXY_GET_VM_INFO = tcp_GET_VM_INFO_kn;

                for (i = 5; i < (txLen_PROXY_GET_VM_INFO - 1); i++)
                {
                    proxyMsgBuf[i] += txkn_PROXY_GET_VM_INFO;
                }

                Log.txGetVmInfo(TAG, "GET_VM_INFO tx -> fl:" + txFl_PROXY_GET_VM_INFO + ", kn:" + txkn_PROXY_GET_VM_INFO);

                // The connection was assigned just above, so in practice this check only guards
                // the send call.
                if (tcpConn_GET_VM_INFO == null)
                {
                    return;
                }

                try
                {
                    // Sends exactly txLen bytes; the rest of the 1024-byte buffer is not
                    // transmitted.
                    tcpConn_GET_VM_INFO.send(proxyMsgBuf, 0 , txLen_PROXY_GET_VM_INFO);

                    Log.cwd(TAG, "20230207 02 20211026 20210714 020 20210714 20210311 - Tx GET_VM_INFO tx -> txLen: " + txLen_PROXY_GET_VM_INFO);
                }
                catch (IOException e)
                {
                    e.printStackTrace();

                    // A send failure closes this exchange and returns before the timer is created,
                    // so the next call is not blocked by a pending-request timer.
                    if (tcpConn_GET_VM_INFO != null)
                    {
                        tcpConn_GET_VM_INFO.halt();
                    }

                    if (tcpSocket_GET_VM_INFO != null)
                    {
                        try
                        {
                            tcpSocket_GET_VM_INFO.close();
                        }
                        catch (IOException f)
                        {
                            f.printStackTrace();
                        }
                    }

                    return;
                }

                // The timer is started only after a successful send, and only if none exists on
                // this instance.
                if (TCP_GET_VM_INFO_Rx_timer == null)
                {
                    try
                    {
                        TCP_GET_VM_INFO_Rx_timer = new Timer();

                        // One-shot timeout after ParameterID.TCP_RX_MSG_TIMER_VALUE milliseconds.
                        // If DeGetVmInfoResult cancels it first, this task never runs.
                        TCP_GET_VM_INFO_Rx_timer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                final MainActivity ma = MainActivity.instance();
                                
                                // Cleared first so that a new request is allowed as soon as the
                                // timeout fires, even while the teardown below is still running.
                                TCP_GET_VM_INFO_Rx_timer = null;

                                // On timeout the connection is halted and the socket closed,
                                // abandoning the request without any retry.
                                if (tcpConn_GET_VM_INFO != null)
                                {
                                    tcpConn_GET_VM_INFO.halt();
                                }

                                if (tcpSocket_GET_VM_INFO != null)
                                {
                                    try
                                    {
                                        tcpSocket_GET_VM_INFO.close();
                                    }
                                    catch (IOException f)
                                    {
                                        f.printStackTrace();
                                    }
                                }
                                // After teardown, the activity is asked to check the data network
                                // type again, if it still exists.
                                if (ma == null)
                                    return;
                                ma.checkDataNetworkType();
                            }
                        }, ParameterID.TCP_RX_MSG_TIMER_VALUE);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        }).start();
    }

    /**
     * Applies one decoded GET_VM_INFO reply to the app. It runs on whichever thread calls it and
     * pushes every UI change through runOnUiThread or the activity's handler. Replies whose
     * registerRequired is neither 0 nor 1 are ignored completely, and the pending timer is left
     * running. Otherwise the timer is cancelled, and only result 0 triggers any further work.
     * Among the parameters, the reserved values are not read here, and noCaptionAgentMsg is only
     * logged.
     */
    public static void DeGetVmInfoResult(final int voiceMailCnt, final int registerRequired, final int appUpdateRequired, final int curCallState, final int reserved1, final int reserved2, final int reserved3, final int reserved4, final int reserved5, final int reserved6, final int reserved7, String noCaptionAgentMsg, final int callerIdType, final int reserved8, final int newsAndUpdatesFlag, final int result)
    {
        // Acts as a sanity check on the decoded fields: any other value drops the reply before the
        // timer is cancelled, so the request will still time out.
        if(registerRequired != 0 && registerRequired != 1)
        {
            Log.cwd(TAG, "20211031 DeGetVmInfoResult : RETURN");
            return;
        }

        final MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        MyApplication myApp = null;
        if (ma != null)
            myApp = (MyApplication) ma.getApplicationContext();
        if(myApp == null)
            return;

        final SharedPreferences sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Every step below works on the instance registered in MyApplication; without one, the
        // reply is dropped with the timer untouched.
        TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();

        if(tcpGetVmInfo == null)
            return;

        // Cancelling and clearing the timer marks the request as answered, which stops the timeout
        // teardown and lets the next ready_TCP_GET_VM_INFO call send again.
        if (tcpGetVmInfo.TCP_GET_VM_INFO_Rx_timer != null)
        {
            tcpGetVmInfo.TCP_GET_VM_INFO_Rx_timer.cancel();
            tcpGetVmInfo.TCP_GET_VM_INFO_Rx_timer = null;
        }

        Log.txGetVmInfo(TAG, "- 12 noCaptionAgentMsg: " + noCaptionAgentMsg);

        // With a non-zero result, nothing is applied beyond cancelling the timer.
        if(result == 0)
        {
            Log.txGetVmInfo(TAG, "- 15 noCaptionAgentMsg: " + noCaptionAgentMsg);

            // After 500 ms on the UI thread, starts a feature query with type QUERYS and value
            // "QUERY;3;7". That value is also stored in MyApplication before TcpFeatureCtrl is
            // created or reused.
            ma.mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ma.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MainActivity maH = MainActivity.instance();
                            if (maH == null)
                            {
                                return;
                            }

                            MyApplication myApp = null;
                            if (maH != null)
                                myApp = (MyApplication)maH.getApplicationContext();
                            if(myApp == null)
                                return;

                            Log.cwd(TAG, "20211026 20210720 - ready_TCP_FEATURE_CTRL()");

                            myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_QUERYS;
                            myApp.featureValue = "QUERY;3;7";

                            TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
                            if (tcpFeatureCtrl == null)
                            {
                                tcpFeatureCtrl = new TcpFeatureCtrl(maH);

                                myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
                            }

                            if (tcpFeatureCtrl != null)
                            {
                                try
                                {
                                    // With an existing connection, the query starts only if that
                                    // connection is not running and all four query flags are set.
                                    // With no connection yet, it starts without checking the
                                    // flags.
                                    if (tcpFeatureCtrl.tcpConn_FEATURE_CTRL != null)
                                    {
                                        if (tcpFeatureCtrl.tcpConn_FEATURE_CTRL.isRunning() == false)
                                        {
                                            if ((myApp.queryDND == true) && (myApp.queryCellularCallingMode == true) && (myApp.querySpamCallFilter == true) && (myApp.queryRemoteVoicemailAccess == true))
                                            {
                                                tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_QUERYS, "QUERY;3;7");
                                            }
                                        }
                                    }
                                    else
                                    {
                                        tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_QUERYS, "QUERY;3;7");

                                        Log.cwd(TAG, "20230207 13 01 tcpFeatureCtrl.tcpConn_FEATURE_CTRL == null");
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }, 500);

            // Call state from the server is applied only while none of the four listed call types
            // (inbound, outbound, robo inbound, spam inbound) is active in MyApplication.
            if(!(myApp.callType == ParameterID.MIPX_CALL_TYPE_IB || myApp.callType == ParameterID.MIPX_CALL_TYPE_OB || myApp.callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB || myApp.callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB))
            {
                myApp.curCallState = curCallState;
                // Any server value other than BUSY is stored as IDLE. For example, a reported
                // state that is neither BUSY nor IDLE becomes IDLE, so only BUSY reaches the
                // dialog below.
                if(myApp.curCallState != ParameterID.MIPX_CUR_CALL_STATE_BUSY)
                myApp.curCallState = ParameterID.MIPX_CUR_CALL_STATE_IDLE;

                if(myApp.curCallState != ParameterID.MIPX_CUR_CALL_STATE_IDLE)
                {
                    ma.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MainActivity maH = MainActivity.instance();
                            if (maH == null)
                            {
                                return;
                            }

                            MyApplication myApp = (MyApplication)maH.getApplicationContext();
                            if(myApp == null)
                                return;

                            String dialogMessage1 = maH.getString(R.string.curcallstate_not_idle_dialog_message);

                            AlertDialog.Builder builder = null;

                            // Picks the dialog theme by API level: the platform Material alert
                            // theme on 21, the app's AlertDialogStyle1 on 22 and above, and the
                            // default theme below 21.
                            if (android.os.Build.VERSION.SDK_INT == 21)
                            {
                                builder = new AlertDialog.Builder(maH, android.R.style.Theme_Material_Dialog_Alert);
                            }
                            else if (android.os.Build.VERSION.SDK_INT >= 22)
                            {
                                builder = new AlertDialog.Builder(maH, R.style.AlertDialogStyle1);
                            }
                            else
                            {
                                builder = new AlertDialog.Builder(maH);
                            }

                            builder.setTitle(maH.getString(R.string.app_name));

                            builder.setMessage(dialogMessage1);

                            // The only button dismisses the dialog, clears the stored reference
                            // and switches the bottom navigation to the recents tab.
                            builder.setPositiveButton(maH.getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    MainActivity maH = MainActivity.instance();
                                    if (maH == null)
                                    {
                                        return;
                                    }

                                    MyApplication myApp = (MyApplication)maH.getApplicationContext();
                                    if(myApp == null)
                                        return;
                                    
                                    dialog.dismiss();
                                    myApp.alertDialogGetVmInfoResult = null;

                                    BottomNavigationView nv = (BottomNavigationView) maH.findViewById(R.id.nav_view);

                                    Log.cwd(TAG, "20220210 01 006 : nv.setSelectedItemId(R.id.navigation_recents)");

                                    nv.setSelectedItemId(R.id.navigation_recents);
                                }
                            });

                            try
                            {
                                // The dialog is kept in MyApplication so the OK handler can clear
                                // it. show() must come before the findViewById calls, because the
                                // dialog's views exist only once it is shown.
                                myApp.alertDialogGetVmInfoResult = builder.create();
                                myApp.alertDialogGetVmInfoResult.show();

                                // The title view is found through the framework's "alertTitle" ID
                                // by name. If it is not found, the null dereference is caught
                                // below, and setCancelable(false) is then skipped.
                                int textViewTitleId = maH.getApplicationContext().getResources().getIdentifier("alertTitle", "id", "android");

                                TextView dialogTitle = (TextView) myApp.alertDialogGetVmInfoResult.findViewById(textViewTitleId);
                                dialogTitle.setGravity(Gravity.CENTER);

                                TextView dialogMsgText = (TextView) myApp.alertDialogGetVmInfoResult.findViewById(android.R.id.message);
                                dialogMsgText.setGravity(Gravity.CENTER);

                                myApp.alertDialogGetVmInfoResult.setCancelable(false);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }


            Log.txGetVmInfo(TAG, "- 23 noCaptionAgentMsg: " + noCaptionAgentMsg);

            // Counts successful replies on the registered instance.
            tcpGetVmInfo.getVmInfo_Rx_Flag++;

            Log.txGetVmInfo(TAG, "Rx GET_VM_INFO_RESULT : voiceMailCount: " + voiceMailCnt);

            myApp.voiceMailCnt = voiceMailCnt;

            // Stores the count as a string under VOICE_MAIL_COUNT; "0" is written only if building
            // that string throws.
            final SharedPreferences.Editor prefEditor4 = myApp.getTcpGetVmInfo().sharedPref.edit();

            try
            {
                prefEditor4.putString("VOICE_MAIL_COUNT", String.valueOf(myApp.voiceMailCnt));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                prefEditor4.putString("VOICE_MAIL_COUNT", "0");
            }
            prefEditor4.apply();


            // Count of 1 or more: both UI tasks below set the launcher badge and replace the
            // voicemail tab badge with the count. The first task removes any old tab badge before
            // showing the new one. If showing fails, the tab badge is removed.
            if(voiceMailCnt >= 1)
            {
                myApp.voiceMailCnt = voiceMailCnt;

                ma.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MainActivity maH = MainActivity.instance();
                        if (maH == null)
                        {
                            return;
                        }

                        BottomNavigationView nv = (BottomNavigationView) maH.findViewById(R.id.nav_view);

                        if(voiceMailCnt >= 1)
                        {
                            MainActivity.removeBadge(nv, R.id.navigation_voicemail);

                            try 
                            {
                                MainActivity.showBadge(maH, nv, R.id.navigation_voicemail, String.valueOf(voiceMailCnt));
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();

                                MainActivity.removeBadge(nv, R.id.navigation_voicemail);
                            }
				        } 
                        else 
                        {
                            MainActivity.removeBadge(nv, R.id.navigation_voicemail);
                        }

                        BadgeUtils.setBadge(maH, voiceMailCnt);
                       
                    }
                });                    

                // Repeats the badge update. Its else branch is not reached here, since
                // voiceMailCnt is at least 1 on this path.
                ma.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (voiceMailCnt > 0)
                        {
                            MainActivity maH = MainActivity.instance();
                            if (maH == null)
                            {
                                return;
                            }

                            BadgeUtils.setBadge(maH, voiceMailCnt);

                            BottomNavigationView nv = (BottomNavigationView) maH.findViewById(R.id.nav_view);

                           try 
                           {
                                MainActivity.showBadge(maH, nv, R.id.navigation_voicemail, String.valueOf(voiceMailCnt));
                            } 
                            catch (Exception e) 
                            {
                                e.printStackTrace();

                                MainActivity.removeBadge(nv, R.id.navigation_voicemail);
                            }
				        } 
                        else
                        {
                            MainActivity maH = MainActivity.instance();
                            if (maH == null)
                            {
                                return;
                            }

                            BadgeUtils.clearBadge(maH);

                            BottomNavigationView nv = (BottomNavigationView) maH.findViewById(R.id.nav_view);
                            
                            MainActivity.removeBadge(nv, R.id.navigation_voicemail);                           

                        }
                    }
                });
            }
            else
            {
                // Count of 0 or less: clears the launcher badge and the voicemail tab badge.
                Log.cwd(TAG, "20210719 - badge clear 001");

                ma.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MainActivity maH = MainActivity.instance();
                        if (maH != null)
                        {
                            BadgeUtils.clearBadge(maH);

                            BottomNavigationView nv = (BottomNavigationView) maH.findViewById(R.id.nav_view);

                            MainActivity.removeBadge(nv, R.id.navigation_voicemail);
                        }
                    }

                });

                // The missed-call flag is read once here on the calling thread; when it is set,
                // the recents tab shows its red dot.
                boolean bRecentsMissedCallFlag = sharedPref.getBoolean("RECENTS_MISSED_CALL_FLAG", false);

                if (bRecentsMissedCallFlag)
                {
                    final MainActivity uiActivity = ma;
                    ma.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            uiActivity.displayRecentsTabRedDot(true);

                            Log.cwd(TAG, "20220616 099 009 - bRecentsMissedCallFlag : "+bRecentsMissedCallFlag);
                        }
                    });
                }
            }

            // The activity and preferences are captured as finals so the UI task below can use
            // them. That task reads the missed-call flag again on the UI thread, whatever the
            // voicemail count is.
            final MainActivity activity = ma;
            final SharedPreferences sp = sharedPref;

            ma.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean bRecentsMissedCallFlag = sp.getBoolean("RECENTS_MISSED_CALL_FLAG", false);

                    if (bRecentsMissedCallFlag)
                    {
                        activity.displayRecentsTabRedDot(bRecentsMissedCallFlag);

                        Log.cwd(TAG, "20220616 099 010 - bRecentsMissedCallFlag : "+bRecentsMissedCallFlag);
                    }
                }
            });                

            //5)앱의 새 버전 코드와 메시지 처리
            String oldVersion1 = "0";
            String newVersion = "0";
            String newAppVersion = "0";
            String newBuildVersion = "0";

            // The version strings are rebuilt in the same "v<name>(b<code>)" format as in
            // ready_TCP_GET_VM_INFO; here they are used only in the log line.
            oldVersion1 = sharedPref.getString("Preference_version", "v0(b0)");

            try
            {
                newAppVersion = ma.getPackageManager().getPackageInfo(ma.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            Log.txGetVmInfo(TAG, "- 24 noCaptionAgentMsg: " + noCaptionAgentMsg);

            try
            {
                newBuildVersion=String.valueOf(ma.getPackageManager().getPackageInfo(ma.getPackageName(),0).versionCode);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            newVersion = "v"+newAppVersion +"(b"+newBuildVersion+")";

            Log.txGetVmInfo(TAG, "oldVersion: " + oldVersion1 + ", newVersion: " + newVersion);

            Log.txGetVmInfo(TAG, "- 11 noCaptionAgentMsg: " + noCaptionAgentMsg);

            int appState = ma.getApplicationInfo().flags;
            Log.txGetVmInfo(TAG, "20210825 appUpdateRequired: " + appUpdateRequired);
            Log.cwd(TAG, "20210825 -  : appUpdateRequired : " + appUpdateRequired);

            // Both branches store the value as received. Only 1 asks for the update's text, which
            // its reply shows, and marks an update as available below.
            if(appUpdateRequired == 1)
            {
                myApp.appUpdateRequired = appUpdateRequired;

                // TcpGetUpdateContentInfo is created and registered in MyApplication on first use,
                // then asked for the update details. An IOException from starting it is printed,
                // and processing goes on.
                TcpGetUpdateContentInfo tcpGetUpdateContentInfo = myApp.getTcpGetUpdateContentInfo();
                if (tcpGetUpdateContentInfo == null)
                {
                    tcpGetUpdateContentInfo = new TcpGetUpdateContentInfo(ma);
                    myApp.setTcpGetUpdateContentInfo(tcpGetUpdateContentInfo);
                }

                try
                {
                    tcpGetUpdateContentInfo.ready_TCP_GET_UPDATE_CONTENT_INFO();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
                myApp.appUpdateRequired = appUpdateRequired;

            // Only a value of exactly 1 marks an update as available; any other value clears the
            // mark.
            if(appUpdateRequired == 1)
            {
                myApp.applicationUpdteAvailable = true;
            }
            else
            {
                myApp.applicationUpdteAvailable = false;
            }

            // The settings tab badge is shown if any of the three flags is set and removed only
            // when all three are false. At this point newsAndUpdatesFlag still holds its value
            // from earlier, because this reply's flag is applied further down. The second,
            // identical check below uses the updated value.
            if ((myApp.applicationUpdteAvailable == false) && (myApp.newsAndUpdatesFlag == false) && (myApp.bCallForwardingADFlag == false))
            {
                if (activity != null)
                {
                    final MainActivity uiActivity = ma;
                    ma.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BottomNavigationView nv = (BottomNavigationView) uiActivity.findViewById(R.id.nav_view);

                            if (nv != null)
                            {
                                MainActivity.removeBadgeAppUpdate(nv, R.id.navigation_settings);
                            }
                        }
                    });
                }

                Log.cwd(TAG, "20210714 - 001 - 002");
            }
            else
            {
                if (activity != null)
                {
                    final MainActivity uiActivity = ma;
                    ma.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BottomNavigationView nv = (BottomNavigationView) uiActivity.findViewById(R.id.nav_view);

                            if (nv != null)
                            {
                                MainActivity.showBadgeAppUpdate(uiActivity, nv, R.id.navigation_settings, "");
                            }
                        }
                    });
                }
            }

            // Server asks for re-registration: send APP_CONTROL
            if((registerRequired == 1))
            {
                // Runs on its own thread. It always builds a fresh TcpAppControl, whether or not
                // one already exists, registers it, and sets the action to SERVER_REQ before
                // calling ready_TCP_APP_CONTROL.
                Log.txGetVmInfo(TAG, "DeGetVmInfoResult - registerRequired: 1 - Tx APP_CONTROL ");
                (new Thread()
                {
                    @Override
                    public void run()
                    {
                        MainActivity maH = MainActivity.instance();
                        if (maH == null)
                        {
                            return;
                        }

                        MyApplication myApp = (MyApplication)maH.getApplicationContext();
                        if(myApp == null)
                            return;

                        TcpAppControl tcpAppCtrl = myApp.getTcpAppControl();
                        if (tcpAppCtrl == null)
                        {
                            tcpAppCtrl = new TcpAppControl(maH);
                            myApp.setTcpAppControl(tcpAppCtrl);
                        }
                        else
                        {
                            tcpAppCtrl = new TcpAppControl(maH);
                            myApp.setTcpAppControl(tcpAppCtrl);
                        }

                        try
                        {
                            myApp.action = ParameterID.MIPX_APP_ACTION_SERVER_REQ;

                            tcpAppCtrl.ready_TCP_APP_CONTROL();
                        }
                        catch (IOException f)
                        {
                            f.printStackTrace();
                        }
                    }
                }).start();
            }

            // The caller ID type is kept in MyApplication and saved as a display string under
            // CALLER_ID. Any type other than ORIGINAL_NUMBER or BLOCKED, including unknown values,
            // is saved as the selvalor_number string.
            myApp.callerIdType = callerIdType;

            // Caller ID SharedPreference에 저장
            SharedPreferences.Editor prefEditor1 = sharedPref.edit();

            if(callerIdType == ParameterID.MIPX_CALLER_ID_CU_NUMBER)
            {
                prefEditor1.putString("CALLER_ID", ma.getString(R.string.selvalor_number));
                prefEditor1.apply();
            }
            else if(callerIdType == ParameterID.MIPX_CALLER_ID_ORIGINAL_NUMBER)
            {
                prefEditor1.putString("CALLER_ID", ma.getString(R.string.original_number));
                prefEditor1.apply();
            }
            else if(callerIdType == ParameterID.MIPX_CALLER_ID_BLOCKED)
            {
                prefEditor1.putString("CALLER_ID", ma.getString(R.string.blocked));
                prefEditor1.apply();
            }
            else
            {
                prefEditor1.putString("CALLER_ID", ma.getString(R.string.selvalor_number));
                prefEditor1.apply();
            }

            Log.txGetVmInfo(TAG, "VOICE_MAIL_COUNT-00: " + voiceMailCnt);

            // A negative count skips this block, so VOICE_MAIL_COUNT keeps the value written above
            // and no notification changes.
            if(voiceMailCnt >= 0)
            {
                myApp.voiceMailCnt = voiceMailCnt;

                try 
                {
                    prefEditor1.putString("VOICE_MAIL_COUNT", String.valueOf(myApp.voiceMailCnt));
                } 
                catch (Exception e) 
                {
                    e.printStackTrace();

                    prefEditor1.putString("VOICE_MAIL_COUNT", "0");
                }
                // prefEditor1 is applied several times in this method; each apply() commits
                // whatever has been staged on the editor since the previous call.
                prefEditor1.apply();

                Log.txGetVmInfo(TAG, "20210714  VOICE_MAIL_COUNT-01: " + myApp.voiceMailCnt);

				// After 100 ms, three UI tasks refresh the badges from myApp.voiceMailCnt as it is
				// when they run, not from the parameter. The third task also posts or cancels the
				// unread-voicemail notification.
				ma.mHandler.postDelayed(new Runnable() 
                {
				    @Override
				    public void run()
                    {
                        final MainActivity maH = MainActivity.instance();
                        if (maH == null)
                        {
                            return;
                        }
                        final MyApplication myApp = (MyApplication)maH.getApplicationContext();
                        if(myApp == null)
                            return;

                        if (maH != null) 
                        {
                            maH.runOnUiThread(new Runnable() 
                            {

                                @Override
                                public void run() 
                                {
					                // At 1 or more, sets the launcher badge and shows the count on
					                // the voicemail tab, falling back to removing the tab badge if
					                // that fails. Otherwise both badges are cleared.
					                if(myApp.voiceMailCnt >= 1) 
                                    {
                                        BadgeUtils.setBadge(maH, myApp.voiceMailCnt);

                                        Log.txGetVmInfo(TAG, "VOICE_MAIL_COUNT-02: " + myApp.voiceMailCnt);

                                        BottomNavigationView nv = (BottomNavigationView) activity.findViewById(R.id.nav_view);

                                        try 
                                        {
                                            MainActivity.showBadge(activity, nv, R.id.navigation_voicemail, String.valueOf(myApp.voiceMailCnt));
                                        } 
                                        catch (Exception e1) 
                                        {
                                            e1.printStackTrace();

                                            MainActivity.removeBadge(nv, R.id.navigation_voicemail);
                                        }
									} 
                                    else
                                    {
                                        BadgeUtils.clearBadge(maH);

                                        BottomNavigationView nv = (BottomNavigationView) activity.findViewById(R.id.nav_view);

                                        MainActivity.removeBadge(nv, R.id.navigation_voicemail);
									}
								}
							});

                            maH.runOnUiThread(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    if(myApp.voiceMailCnt > 0)
                                    {
                                        BadgeUtils.setBadge(maH, myApp.voiceMailCnt);

                                        BottomNavigationView nv = (BottomNavigationView) activity.findViewById(R.id.nav_view);

                                        try
                                        {
                                            MainActivity.showBadge(activity, nv, R.id.navigation_voicemail, String.valueOf(myApp.voiceMailCnt));
                                        }
                                        catch (Exception e1)
                                        {
                                            e1.printStackTrace();

                                            MainActivity.removeBadge(nv, R.id.navigation_voicemail);
                                        }
                                    }
                                    else
                                    {
                                        BadgeUtils.clearBadge(maH);

                                        BottomNavigationView nv = (BottomNavigationView) activity.findViewById(R.id.nav_view);

                                        MainActivity.removeBadge(nv, R.id.navigation_voicemail);
                                    }
                                }
                            });

                            // Looks up the activity and application again, then handles the tab
                            // badge and the notification. The remove and show steps are wrapped
                            // separately, so a failure in one does not skip the other.
                            maH.runOnUiThread(new Runnable() 
                            {
                                @Override
                                public void run()
                                {
                                    MainActivity maH = MainActivity.instance();
                                    if (maH == null)
                                    {
                                        return;
                                    }
                                    MyApplication myApp = (MyApplication)maH.getApplicationContext();
                                    if(myApp == null)
                                        return;

                                    BottomNavigationView nv = (BottomNavigationView) maH.findViewById(R.id.nav_view);

                                    if(myApp.voiceMailCnt >= 1)
                                    {
                                        try 
                                        {
                                            MainActivity.removeBadge(nv, R.id.navigation_voicemail);
                                        } 
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                        try
                                        {
                                            MainActivity.showBadge(maH, nv, R.id.navigation_voicemail, String.valueOf(myApp.voiceMailCnt));
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();

                                            MainActivity.removeBadge(nv, R.id.navigation_voicemail);
                                        }

                                        // Unread voicemail notification
                                        final NotificationManager mNotificationManager;

                                        // The notification is posted only on API 26 and above,
                                        // where notification channels exist. On older versions the
                                        // badge is updated but no notification is posted.
                                        if (android.os.Build.VERSION.SDK_INT >= 26)
                                        {
                                            Intent intent1;
                                            PendingIntent contentIntent1;

                                            Bitmap icon1 = BitmapFactory.decodeResource(maH.getResources(), R.mipmap.ic_launcher);

                                            intent1 = new Intent(maH.getApplicationContext(), MainActivity.class);
                                            // From Android 12 (S) a PendingIntent must declare
                                            // whether it is mutable, so FLAG_IMMUTABLE is added
                                            // there. FLAG_ONE_SHOT makes the intent usable only
                                            // once, to open MainActivity.
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
                                            {
                                                contentIntent1 = PendingIntent.getActivity(maH.getApplicationContext(), 0, intent1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
                                            }
                                            else
                                            {
                                                contentIntent1 = PendingIntent.getActivity(maH.getApplicationContext(), 0, intent1, PendingIntent.FLAG_ONE_SHOT);
                                            }

                                            // A low-priority public notification on the vm1
                                            // channel. Its number and title carry the current
                                            // count, e.g. "Unread VoiceMail : 3".
                                            final NotificationCompat.Builder notificationBuilder1 =
                                                    new NotificationCompat.Builder(maH.getApplicationContext(), maH.getString(R.string.default_notification_channel_id_vm1))
                                                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                                            .setCategory(Notification.CATEGORY_ALARM)
                                                            .setPriority(NotificationCompat.PRIORITY_LOW)
                                                            .setLargeIcon(icon1)
                                                            .setSmallIcon(R.drawable.ic_icon_small_brand_color)
                                                            .setNumber(myApp.voiceMailCnt)
                                                            .setContentTitle("Unread VoiceMail : " + myApp.voiceMailCnt);

                                            // setDefaults(0) turns off the default sound,
                                            // vibration and lights for this notification.
                                            notificationBuilder1.setDefaults(0);
                                            notificationBuilder1.setContentIntent(contentIntent1);

                                            notificationBuilder1.setChannelId(maH.getString(R.string.default_notification_channel_id_vm1));

                                            mNotificationManager = (NotificationManager) maH.getSystemService(Context.NOTIFICATION_SERVICE);

                                            if (mNotificationManager != null)
                                            {
                                                // A fixed ID means each new count replaces the
                                                // earlier notification instead of adding another
                                                // one.
                                                int notificationId = 1226;

                                                mNotificationManager.notify(notificationId, notificationBuilder1.build());

                                                Log.linphone("20210714 20200305","notificationManager.notify(1226)1");
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // With no unread voicemail, the notification is cancelled
                                        // by the same ID used when posting it.
                                        MainActivity.removeBadge(nv, R.id.navigation_voicemail);

                                        NotificationManager mNotificationManager = (NotificationManager) maH.getSystemService(Context.NOTIFICATION_SERVICE);
                                        if (mNotificationManager != null)
                                        {
                                            mNotificationManager.cancel(1226);

                                            Log.cwd(TAG, "20210714 mNotificationManager.cancel(1226)");
                                        }

                                    }
                                    Log.cwd(TAG, "20210714 myApp.voiceMailCnt: " + myApp.voiceMailCnt);
                                }
                            });
                        }
				    }
			    }, 100);
            }

            Log.cwd(TAG, "20211123 20211021 - newsAndUpdatesFlag : "+newsAndUpdatesFlag);

            // Only 1 sets the news flag, and the value is saved as PREF_NewsAndUpdatesFlag. When
            // all four query flags are also set, a feature query is scheduled after 3000 ms.
            if(newsAndUpdatesFlag == 1)
            {
                myApp.newsAndUpdatesFlag = true;

                final SharedPreferences.Editor prefEditor = sharedPref.edit();
                prefEditor.putBoolean("PREF_NewsAndUpdatesFlag", myApp.newsAndUpdatesFlag);
                prefEditor.apply();

                if(myApp.queryRemoteVoicemailAccess && myApp.querySpamCallFilter && myApp.queryCellularCallingMode && myApp.queryDND)
                {
                    ma.mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MainActivity maH = MainActivity.instance();
                            if (maH == null)
                            {
                                return;
                            }
                            MyApplication myApp = (MyApplication)maH.getApplicationContext();
                            myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_QUERYS;
                            myApp.featureValue = "QUERY;3;7";

                            TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
                            if (tcpFeatureCtrl == null)
                            {
                                tcpFeatureCtrl = new TcpFeatureCtrl(maH);

                                myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
                            }

                            if (tcpFeatureCtrl != null)
                            {
                                try
                                {
                                    // Same rule as the earlier query: an existing connection must
                                    // be idle, while a missing one means a new query is started.
                                    // Here the four-flag check has already been done before
                                    // scheduling.
                                    if (tcpFeatureCtrl.tcpConn_FEATURE_CTRL != null)
                                    {
                                        if (tcpFeatureCtrl.tcpConn_FEATURE_CTRL.isRunning() == false)
                                        {
                                            tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_QUERYS, "QUERY;3;7");
                                        }
                                    }
                                    else
                                    {
                                        tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_QUERYS, "QUERY;3;7");
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 3000);
                }
            }
            else
            {
                // Any value other than 1 clears the news flag and saves false.
                myApp.newsAndUpdatesFlag = false;

                final SharedPreferences.Editor prefEditor = sharedPref.edit();
                prefEditor.putBoolean("PREF_NewsAndUpdatesFlag", myApp.newsAndUpdatesFlag);
                prefEditor.apply();
            }


            // The flag is written a second time through prefEditor1, with the same value saved
            // just above.
            prefEditor1.putBoolean("PREF_NewsAndUpdatesFlag", myApp.newsAndUpdatesFlag);
            prefEditor1.apply();

            // Re-evaluates the settings badge now that newsAndUpdatesFlag holds this reply's
            // value. The UI task queued here runs after the earlier one, so its result is what
            // remains on screen.
            if ((myApp.applicationUpdteAvailable == false) && (myApp.newsAndUpdatesFlag == false) && (myApp.bCallForwardingADFlag == false))
            {
                if (activity != null)
                {
                    final MainActivity uiActivity = ma;
                    ma.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BottomNavigationView nv = (BottomNavigationView) uiActivity.findViewById(R.id.nav_view);

                            if (nv != null)
                            {
                                MainActivity.removeBadgeAppUpdate(nv, R.id.navigation_settings);
                            }
                        }
                    });
                }

                Log.cwd(TAG, "20210714 - 001 - 002");
            }
            else
            {
                if (activity != null)
                {
                    final MainActivity uiActivity = ma;
                    ma.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BottomNavigationView nv = (BottomNavigationView) uiActivity.findViewById(R.id.nav_view);

                            if (nv != null)
                            {
                                MainActivity.showBadgeAppUpdate(uiActivity, nv, R.id.navigation_settings, "");
                            }
                        }
                    });
                }
            }

            Log.txGetVmInfo(TAG, "20210311 - l:1069 noCaptionAgentMsg: " + noCaptionAgentMsg);

            // Commits anything still staged on prefEditor1. The writes above were already applied,
            // so this only matters if something new was staged since.
            prefEditor1.apply();
        }

        // Runs for every reply that passed the registerRequired check, whatever the result value.
        Log.txGetVmInfo(TAG, "- 20 noCaptionAgentMsg: " + noCaptionAgentMsg);
    }

    /**
     * Parses pairs of hex digits into bytes. Null or empty input returns null, not an empty array.
     * "0A1" gives one byte, 0x0A, and "ff" gives (byte) -1. A non-hex pair makes Integer.parseInt
     * throw NumberFormatException.
     */
    public static byte[] hexToByteArray(String s)
    {
        byte[] byteArr = null;

        if ((s == null) || (s.length() == 0))
        {
            return byteArr;
        }

        // A trailing odd character is ignored
        byteArr = new byte[(s.length() / 2)];

        for (int i = 0; i < byteArr.length; i++)
        {
            int k = i * 2;

            // The parsed value is 0 to 255; the cast keeps the low 8 bits, so values above 127
            // become negative bytes.
            byteArr[i] = (byte) Integer.parseInt(s.substring(k, k + 2), 16);
        }

        return byteArr;
    }

    /**
     * Formats the first len bytes as "0x%02x " entries with a newline after every eighth one, for
     * logging. len must be between 0 and ba.length. Null or empty arrays and len 0 give "".
     */
    public static String byteArrayToHex(byte[] ba, int len)
    {
        if ((ba == null) || (ba.length == 0))
        {
            return "";
        }

        if (len == 0)
        {
            return "";
        }

        // len * 3 is only the starting capacity; each entry is actually five characters plus the
        // line breaks, and the builder grows as needed.
        StringBuilder sb = new StringBuilder(len * 3);

        for (int i = 0; i < len; i++)
        {
            // Formatter prints a negative byte as its unsigned value, so (byte) 0xAB becomes "0xab
            // ", and the input {0x01, 0xAB} gives "0x01 0xab ".
            sb.append(String.format("0x%02x", ba[i]) + " ");

            // A newline follows the 8th, 16th and later entries, so a 16-byte array prints as two
            // lines of eight.
            if (((i + 1) % 8) == 0)
            {
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
