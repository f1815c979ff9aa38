/*
 * Asks a proxy server over TCP for call information and handles the answer.
 * ready_TCP_GET_CALL_INFO checks the activity, a registration flag and the call type. It then
 * posts work to the main handler, which starts a worker thread. That thread opens a fresh socket
 * and connection, builds a length-prefixed, checksummed and byte-shifted request frame, sends it
 * and arms a timeout timer that starts a new attempt when it expires. DeGetCallInfoResult gets the
 * outcome as a call type, a result code and a checksum result, and cancels that timer. It then
 * starts ready_TCP_CONNECTION_INFO_GET, schedules another request, or resets the call fields in
 * MyApplication and returns the screen to the keypad. The socket, connection, timer and try
 * counter are fields shared by the handler, the worker thread, the timer thread and the static
 * result method. Two static helpers convert between hex text and bytes.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The result handler and its retries always work on the object returned by
 * myApp.getTcpGetCallInfo(), so every attempt reuses the same socket, timer and counter fields.
 */
public class TcpGetCallInfo {
    private static final String TAG = "TcpGetCallInfo";
    private MainActivity mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;

    public Handler handler = null;

    /**
     * Caches the application object and the private "preferences" store that every request reads.
     * It allocates the 1024-byte receive buffer once, and the shown code only zeroes that buffer
     * afterwards.
     */
    public TcpGetCallInfo(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.myApp = (MyApplication)(this.mainActivity.getApplicationContext());
        this.sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        this.tcpSocket_GET_CALL_INFO_rxData = new byte[1024];
    }

    /**
     * Count of received reply bytes, set back to 0 together with the buffer before each request is
     * sent.
     */
    public int tcpSocket_GET_CALL_INFO_rxDataLen=0;
    public byte[] tcpSocket_GET_CALL_INFO_rxData=null;
    /**
     * Resolved server address of the latest attempt, set only after the name lookup succeeds.
     */
    public IpAddress ipAddr_GET_CALL_INFO = null;

    /**
     * Socket and connection of the latest attempt. Each new attempt halts and closes the earlier
     * pair before replacing these references.
     */
    public TcpSocket tcpSocket_GET_CALL_INFO = null;
    public TcpConnection tcpConn_GET_CALL_INFO = null;
    /**
     * Created on first use and then reused by every later attempt.
     */
    public TcpConnectionListener_GET_CALL_INFO tcpConnLis_GET_CALL_INFO = null;

    /**
     * Non-null while a reply timeout is pending. Its own task clears it on expiry, and
     * DeGetCallInfoResult cancels and clears it when a reply arrives. A new timer is scheduled
     * only while this is null.
     */
    public Timer TCP_GET_CALL_INFO_Rx_timer = null;
    /**
     * Second shift value of the last sent frame: the low 8 bits of the sum of frame bytes 3 and 4
     * after the first shift. It is added to every byte from index 5 up to the byte before the
     * checksum.
     */
    public int tcp_GET_CALL_INFO_kn = 0;

    /**
     * Starts one request attempt and returns at once. It does nothing when there is no activity,
     * when the APP_ACTION_REGISTER flag is off, or when the call type is neither IB nor OB. All
     * network work happens later on a new thread.
     */
    public void ready_TCP_GET_CALL_INFO() throws IOException {
        MainActivity instance = MainActivity.instance();

        if (instance == null) {
            Log.cwd(TAG, "ready_TCP_GET_CALL_INFO(): InnoCapActivity.instance() == null");
            return;
        }

        //------------------------------------------------------------------------------------------------------------------------
        // 1. sharedPref 에서 APP_ACTION_REGISTER CHECK
        //------------------------------------------------------------------------------------------------------------------------
        if (!sharedPref.getBoolean("APP_ACTION_REGISTER", false)) { return; }

        //------------------------------------------------------------------------------------------------------------------------
        // 3. TCP Socket 송신 시작
        //------------------------------------------------------------------------------------------------------------------------

        if (myApp.callType == ParameterID.MIPX_CALL_TYPE_IB || myApp.callType == ParameterID.MIPX_CALL_TYPE_OB) {

            // The server host and port come from preferences, with a fixed host name and
            // ParameterID.SYSTEM_DEFAULT_SERVER_PORT when unset. They are written into myApp, and
            // the worker thread reads them from there later.
            if(Locale.getDefault().toString().endsWith("_US")){
                myApp.TCP_PROXY_SERVER_IP = sharedPref.getString("WCTSS_distribution_IP", "tb.server.example");
                myApp.TCP_PROXY_SERVER_PORT = sharedPref.getInt("WCTSS_distribution_PORT", ParameterID.SYSTEM_DEFAULT_SERVER_PORT);
            } else{
                myApp.TCP_PROXY_SERVER_IP = sharedPref.getString("WCTSS_distribution_IP", "tb.server.example");
                myApp.TCP_PROXY_SERVER_PORT = sharedPref.getInt("WCTSS_distribution_PORT", ParameterID.SYSTEM_DEFAULT_SERVER_PORT);
            }
            // Delay in milliseconds before the attempt runs: 0 normally, 10 when Connectivity
            // reports no internet access.
            int delayTimeValue = 0;
            if (Connectivity.hasInternetAccess(instance.getApplicationContext()) == false){
                delayTimeValue = 10;
                Log.log20170629(TAG, "Connectivity.hasInternetAccess : false  - ready_TCP_GET_CALL_INFO()");
            }

            // The delayed runnable runs on the activity's handler but hands off to a new thread at
            // once. This keeps the name lookup, socket creation and sending off the handler's
            // thread.
            instance.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread() {
                        public void run() {

                            // Looked up again because the activity may have gone away during the
                            // delay.
                            final MainActivity instance = MainActivity.instance();
                        if (instance == null) {
                            return;
                        }

                        IpAddress ipAddress = null;
                        //------------------------------------------------------------------------------------------------------------------------
                        // 1. TCP 접속을 위한 IP Address 변환
                        //------------------------------------------------------------------------------------------------------------------------
                        try { ipAddress = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP); }
                        catch (UnknownHostException e) {
                            // A failed lookup ends this attempt here. No retry is scheduled, no
                            // timer is armed and the loading dialog is left as it is.
                            e.printStackTrace(); Log.tcp(TAG, "IpAddress Error : GET_CALL_INFO - 0");

                            return;
                        }

                        // Shuts down the connection and socket left from an earlier attempt before
                        // new ones are made. Closing errors are only printed, so they never stop
                        // the new attempt.
                        if (tcpConn_GET_CALL_INFO != null) { tcpConn_GET_CALL_INFO.halt(); }
                        if (tcpSocket_GET_CALL_INFO != null) {
                            try { tcpSocket_GET_CALL_INFO.close(); }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        ipAddr_GET_CALL_INFO = ipAddress;

                        if (tcpConnLis_GET_CALL_INFO == null) { tcpConnLis_GET_CALL_INFO = new TcpConnectionListener_GET_CALL_INFO(instance); }

                        // 접속을 위한 Socket 정의
                        Log.tcp(TAG, "TcpSocket - GET_CALL_INFO : start");

                        try { tcpSocket_GET_CALL_INFO = new TcpSocket(ipAddr_GET_CALL_INFO, myApp.TCP_PROXY_SERVER_PORT, null); }
                        catch (IOException e) {
                            // If the socket cannot be opened, the old pair is shut and the socket
                            // field is nulled. retryOrCloseLoading then chooses between a 500 ms
                            // retry and giving up.
                            e.printStackTrace(); Log.tcp(TAG, "TcpSocket Error : GET_CALL_INFO - 1");

                            // TCP Connection 중지
                            if (tcpConn_GET_CALL_INFO != null) { tcpConn_GET_CALL_INFO.halt(); }

                            // Socket Close
                            if (tcpSocket_GET_CALL_INFO != null) {
                                try {
                                    tcpSocket_GET_CALL_INFO.close();
                                    tcpSocket_GET_CALL_INFO = null;
                                }
                                catch (IOException e1) {
                                    e1.printStackTrace(); tcpSocket_GET_CALL_INFO = null;
                                }
                            }

                            //------------------------------------------------------------------------------------------------------------------------
                            retryOrCloseLoading(instance);
                            //------------------------------------------------------------------------------------------------------------------------

                            return;
                        }

                        //------------------------------------------------------------------------------------------------------------------------
                        // 3. TCP 접속
                        //------------------------------------------------------------------------------------------------------------------------
                        Log.tcp(TAG, "TcpConnection - GET_CALL_INFO : start");

                        // The connection wraps the new socket and reports through the shared
                        // listener.
                        tcpConn_GET_CALL_INFO = new TcpConnection(tcpSocket_GET_CALL_INFO, tcpConnLis_GET_CALL_INFO);

                        //------------------------------------------------------------------------------------------------------------------------
                        // 4. TcpSocket Rx Buffer 관련 Parameter
                        //------------------------------------------------------------------------------------------------------------------------
                        tcpSocket_GET_CALL_INFO_rxDataLen = 0; // TCP Client 로부터의 수신데이터 Length
                        // Clears the receive buffer and its count so bytes from an earlier reply
                        // do not mix into this one.
                        Arrays.fill(tcpSocket_GET_CALL_INFO_rxData, (byte) 0);

                        int txDataLen=0;
                        // Frame layout: two length bytes, message id, phone length and bytes, call
                        // type, caption number length and bytes, then the checksum. The whole
                        // frame must fit in these 1024 bytes.
                        byte[] txData = new byte[1024];
                        Arrays.fill(txData, (byte)0);

                        //------------------------------------------------------------------------------------------------------------------------
                        // 3. 데이터 조립
                        //------------------------------------------------------------------------------------------------------------------------
                        txDataLen=0;
                        // The two length bytes stay zero until the checksum has been added, which
                        // also keeps them from changing the checksum sum.
                        txData[txDataLen++] = 0x00;
                        txData[txDataLen++] = 0x00;
                        txData[txDataLen++] = (byte)MsgID.MIPX_MSG_GET_CALL_INFO;

                        // A missing phone number becomes "NONE" and is stored back in myApp, so
                        // later attempts send the same value.
                        if (myApp.originalMyPhoneNumber == null) {
                            myApp.originalMyPhoneNumber = "NONE";
                            Log.cwd(TAG, "GET_CALL_INFO - myApp.originalMyPhoneNumber is NULL");
                        }

                        // MyPhoneNumber
                        String myPhoneNumber = myApp.originalMyPhoneNumber;
                        // The length field keeps only the low 8 bits of the count. getBytes uses
                        // the platform default charset, so the count is in bytes, not characters.
                        txData[txDataLen++] = (byte)myPhoneNumber.getBytes().length;
                        for (int i=0; i<myPhoneNumber.getBytes().length; i++) { txData[txDataLen++] = myPhoneNumber.getBytes()[i]; }

                        // CallType
                        txData[txDataLen++] = (byte) (myApp.callType & 0xFF);

                        // A missing caption user number is read from preferences, "NONE" when
                        // unset, and kept in myApp for later attempts.
                        if(myApp.captionUserNumber == null){
                            myApp.captionUserNumber = "";
                            myApp.captionUserNumber = sharedPref.getString("CaptionUserNumber", "NONE");
                        }

                        // CaptionUserNumber
                        String captionUserNumber = myApp.captionUserNumber;
                        txData[txDataLen++] = (byte) captionUserNumber.getBytes().length;

                        for (int i = 0; i < captionUserNumber.getBytes().length; i++) {
                            txData[txDataLen++] = captionUserNumber.getBytes()[i];
                        }

                        // Checksum: the sum of every byte so far, cut to 8 bits by byte
                        // arithmetic. It is computed before the shifts below, so it covers the
                        // unshifted bytes.
                        txData[txDataLen] = 0;
                        for (int i=0; i<txDataLen; i++) { txData[txDataLen] += txData[i]; }
                        // CheckSum //

                        txDataLen++;

                        // The length counts everything after the two length bytes, checksum
                        // included. Example: with both numbers "NONE" there are 14 bytes before
                        // the checksum, txDataLen becomes 15, the length is 13, and bytes 0 and 1
                        // become 0 and 13.
                        txData[0] = (byte)(((txDataLen-2) >> 8) & 0xFF);
                        txData[1] = (byte)((txDataLen-2) & 0xFF);

                        // First shift: fl, the sum of the two length bytes, is added to every byte
                        // from the message id up to the byte before the checksum, wrapping at 256.
                        // The length bytes and the checksum stay as they are. In the example fl is
                        // 13, so the phone length 4 is sent as 17.
                        int fl = (txData[0]&0xFF)+(txData[1]&0xFF);
                        for (int i=2; i<(txDataLen-1); i++) { txData[i] += fl; }

                        // Second shift: kn comes from bytes 3 and 4 after the first shift and is
                        // added only from byte 5 on, so bytes 3 and 4 carry fl alone. With an
                        // empty phone number, byte 4 is the call type. In the example kn is 17
                        // plus 'N' (78) plus 13, which gives 108.
                        tcp_GET_CALL_INFO_kn = (txData[3]&0xFF)+(txData[4]&0xFF);
                        tcp_GET_CALL_INFO_kn = tcp_GET_CALL_INFO_kn&0xFF;
                        for (int i=5; i<(txDataLen-1); i++) { txData[i] += tcp_GET_CALL_INFO_kn; }

                        Log.tcp(TAG, "GET_CALL_INFO tx -> fl:"+fl+", kn:"+tcp_GET_CALL_INFO_kn);

                        //------------------------------------------------------------------------------------------------------------------------
                        // 5. 전달 명령
                        //------------------------------------------------------------------------------------------------------------------------
                        if (tcpConn_GET_CALL_INFO == null) { return; }

                        // A send failure shuts the connection and socket and hands over to
                        // retryOrCloseLoading. No timeout timer is armed in that case.
                        try { tcpConn_GET_CALL_INFO.send(txData, 0, txDataLen); }
                        catch (IOException e) {
                            e.printStackTrace();

                            // TCP Connection 중지
                            if (tcpConn_GET_CALL_INFO != null) { tcpConn_GET_CALL_INFO.halt(); }

                            // Socket Close
                            if (tcpSocket_GET_CALL_INFO != null) {
                                try { tcpSocket_GET_CALL_INFO.close(); }
                                catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            retryOrCloseLoading(instance);

                            return;
                        }

                        //------------------------------------------------------------------------------------------------------------------------
                        // 6. Timeout TIMER 제작
                        //------------------------------------------------------------------------------------------------------------------------
                        if (TCP_GET_CALL_INFO_Rx_timer == null) {
                            try {
                                // Only one timeout is pending at a time; if a timer already
                                // exists, this attempt relies on it. On expiry the task clears the
                                // field, shuts the connection and socket, and posts a fresh
                                // attempt. An unanswered request is therefore repeated every
                                // ParameterID.TCP_RX_MSG_TIMER_VALUE milliseconds as long as
                                // ready_TCP_GET_CALL_INFO gets past its checks.
                                TCP_GET_CALL_INFO_Rx_timer = new Timer();
                                TCP_GET_CALL_INFO_Rx_timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Runs on the Timer's own thread, so the activity is
                                        // looked up again here.
                                        final MainActivity instance = MainActivity.instance();
                                        if (instance == null) {
                                            return;
                                        }

                                        // Timer 삭제
                                        TCP_GET_CALL_INFO_Rx_timer = null;

                                        // TCP Connection 중지
                                        if (tcpConn_GET_CALL_INFO != null) { tcpConn_GET_CALL_INFO.halt(); }

                                        // Socket Close
                                        if (tcpSocket_GET_CALL_INFO != null) {
                                            try { tcpSocket_GET_CALL_INFO.close(); }
                                            catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        int rt = instance.checkDataNetworkType();
                                        if (rt == 0) {
                                        }

                                        // The new attempt goes back through the main handler so it
                                        // takes the same path as a first attempt, with its delay
                                        // and a new worker thread.
                                        instance.mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try { ready_TCP_GET_CALL_INFO(); }
                                                catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }, ParameterID.TCP_RX_MSG_TIMER_VALUE);
                            }
                            catch (Exception e) { e.printStackTrace(); }
                        }

                    }

                }.start();
                }
            }, delayTimeValue);
        }

        // end of if
    }

    /**
     * Counts replies that passed the checksum since the last reset. It is reset on success, when
     * DeGetCallInfoResult gives up and when retryOrCloseLoading gives up, and DeGetCallInfoResult
     * stops retrying once it reaches 15.
     */
    public int txTcpGetCallInfoNum = 0;

    /**
     * After a failed try: while the call is being set up (call state 2) the request is sent again
     * half a second later; otherwise the try count resets and the loading dialog closes.
     */
    private void retryOrCloseLoading(MainActivity instance) {
        if (myApp.callState == 2) {
            instance.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ready_TCP_GET_CALL_INFO();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
        else {
            // Giving up resets the counter so the next request starts a fresh series. The loading
            // dialog is dismissed only when one is shown.
            txTcpGetCallInfoNum=0;
            if (instance.loadingAlertDialogBuilder != null) {
                instance.loadingAlertDialogBuilder.dismiss();
                instance.loadingAlertDialogBuilder = null;
                instance.loadingAlertDialog = null;
            }
        }
    }

    /**
     * Handles the outcome of a request. MipxCallType is stored on success, result is compared with
     * ParameterID.MIPX_RESULT_SUCCESS, and a CheckSumResult of 0 means the reply's checksum
     * matched. It returns silently when the activity, the application or the shared TcpGetCallInfo
     * is missing.
     */
    public static void DeGetCallInfoResult(int MipxCallType, int result, int CheckSumResult) {

        //------------------------------------------------------------------------------------------------------------------------
        // 1. 기본 인스턴스 확인
        //------------------------------------------------------------------------------------------------------------------------
        Log.log20170629(TAG, "DeGetCallInfoResult: callType: " + MipxCallType + "result: " + result + ", checkSumResult: " + CheckSumResult);

        final MainActivity instance = MainActivity.instance(); if (instance == null) { return; }
        final MyApplication myApp = (MyApplication)(instance.getApplicationContext());
        if (myApp == null) { return; }

        final TcpGetCallInfo thisTcpGetCallInfo = myApp.getTcpGetCallInfo();
        // Past this check the pending timeout is cancelled. A reply of any kind therefore stops
        // the timer-driven repeat, and every later retry comes from this method.
        if (thisTcpGetCallInfo == null) { return; }

        // 02. Timer 정리
        if (thisTcpGetCallInfo.TCP_GET_CALL_INFO_Rx_timer != null) { thisTcpGetCallInfo.TCP_GET_CALL_INFO_Rx_timer.cancel(); thisTcpGetCallInfo.TCP_GET_CALL_INFO_Rx_timer = null; }

        //------------------------------------------------------------------------------------------------------------------------
        // 2. Check Sum Process
        //------------------------------------------------------------------------------------------------------------------------
        if (CheckSumResult == 0) {

            //------------------------------------------------------------------------------------------------------------------------
            // 1. 정상처리
            //------------------------------------------------------------------------------------------------------------------------
            thisTcpGetCallInfo.txTcpGetCallInfoNum++;
            // The counter has just gone up for a reply whose checksum passed. Replies that fail
            // the checksum never change it, so they do not count toward the limit of 15.
            Log.cwd(TAG, "txTcpGetCallInfoNum: " + thisTcpGetCallInfo.txTcpGetCallInfoNum);

            // On success the counter resets, the call type from the reply replaces myApp.callType,
            // and the next request step, ready_TCP_CONNECTION_INFO_GET, starts if that object
            // exists.
            if (result == ParameterID.MIPX_RESULT_SUCCESS) {
                thisTcpGetCallInfo.txTcpGetCallInfoNum = 0;
                myApp.callType = MipxCallType;
                TcpConnectionInfoGet thisTcpConnectionInfoGet = myApp.getTcpConnectionInfoGet();
                if (thisTcpConnectionInfoGet != null) {
                    try { thisTcpConnectionInfoGet.ready_TCP_CONNECTION_INFO_GET(); }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                //------------------------------------------------------------------------------------------------------------------------
                // 2. 에러처리 : 1. 처리로그
                //------------------------------------------------------------------------------------------------------------------------
            } else {
                Log.log20170629(TAG, "DeGetCallInfoResult : checkSum(true) result(false)");

                TelephonyManager tm = (TelephonyManager)instance.getSystemService(Context.TELEPHONY_SERVICE);
                // Unless docUserNumber is "9999", an idle phone ends the call setup at once
                // instead of retrying. With the phone ringing or off-hook, or with that number,
                // the code falls through to the retry count below.
                if (!myApp.docUserNumber.equalsIgnoreCase("9999")) {
                    Log.cwd("PHONE", "getCallState :"+ tm.getCallState());
                    if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                        // Resets the counter, closes the loading dialog and clears the call fields
                        // in myApp. This includes callState 0, so retryOrCloseLoading will no
                        // longer choose a retry.
                        thisTcpGetCallInfo.txTcpGetCallInfoNum=0;
                        if (instance.loadingAlertDialogBuilder != null) {
                            instance.loadingAlertDialogBuilder.dismiss();
                            instance.loadingAlertDialogBuilder = null;
                            instance.loadingAlertDialog = null;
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


                        // The toast runs later on the UI thread and looks the activity up again at
                        // that time.
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                final MainActivity instance = MainActivity.instance();
                                if(instance == null)return;

                                Toast.makeText(instance.getApplicationContext(), "Temporary Error.\nTry Again.", Toast.LENGTH_LONG).show();
                            }
                        });
                        //---------------------------------------------------------------------------------------
                        BottomNavigationView bottomNavigationView = (BottomNavigationView)instance.findViewById(R.id.nav_view);
                        // Switches the bottom navigation to the keypad. The fragment is updated
                        // only if the keypad is selected afterwards and the content fragment is a
                        // KeypadFragment. It then shows no name and the formatted last call
                        // number.
                        bottomNavigationView.setSelectedItemId(R.id.navigation_keypad);

                        Log.cwd(TAG, "20210517 - 001");

                        if (bottomNavigationView.getSelectedItemId() == R.id.navigation_keypad) {
                            Fragment f = instance.getSupportFragmentManager().findFragmentById(R.id.content);
                            if (f instanceof KeypadFragment) { // Keypad Fragment
                                KeypadFragment fragment = ((KeypadFragment) f);
                                fragment.setTextView_phoneName("");
                                fragment.setTextView_phoneNumber(Lf_PhoneFormat.number(myApp.lastCallNumber));
                            }
                        }
                        //---------------------------------------------------------------------------------------
                        return;

                    }
                }

                // Below the limit, another request is sent 1200 ms later. Example: the first
                // failed reply makes the count 1 and retries. The fifteenth failed reply without a
                // success in between makes it 15 and gives up.
                if (thisTcpGetCallInfo.txTcpGetCallInfoNum < 15) {

                    instance.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Looked up again when the delay ends, so the retry uses whatever
                            // instance myApp holds then.
                            final TcpGetCallInfo thisTcpGetCallInfo = myApp.getTcpGetCallInfo();
                            if (thisTcpGetCallInfo == null) { return; }

                            try {
                                thisTcpGetCallInfo.ready_TCP_GET_CALL_INFO();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1200);
                } else {
                    // Giving up after 15 failed replies does the same reset, toast and keypad
                    // switch as the idle-phone case above.
                    thisTcpGetCallInfo.txTcpGetCallInfoNum = 0;
                    if (instance.loadingAlertDialogBuilder != null) {
                        instance.loadingAlertDialogBuilder.dismiss();
                        instance.loadingAlertDialogBuilder = null;
                        instance.loadingAlertDialog = null;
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


                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            final MainActivity instance = MainActivity.instance();
                            if(instance == null)return;

                            Toast.makeText(instance.getApplicationContext(), "Temporary Error.\nTry Again.", Toast.LENGTH_LONG).show();
                        }
                    });
                    //---------------------------------------------------------------------------------------
                    BottomNavigationView bottomNavigationView = (BottomNavigationView)instance.findViewById(R.id.nav_view);
                    bottomNavigationView.setSelectedItemId(R.id.navigation_keypad);

                    Log.cwd(TAG, "20210517 - 002");

                    if (bottomNavigationView.getSelectedItemId() == R.id.navigation_keypad) {
                        Fragment f = instance.getSupportFragmentManager().findFragmentById(R.id.content);
                        if (f instanceof KeypadFragment) { // Keypad Fragment
                            KeypadFragment fragment = ((KeypadFragment) f);
                            fragment.setTextView_phoneName("");
                            fragment.setTextView_phoneNumber(Lf_PhoneFormat.number(myApp.lastCallNumber));
                        }
                    }
                    //---------------------------------------------------------------------------------------
                }
            }
        } else {
            // A reply that fails the checksum is asked for again, as after a timeout.
            instance.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        thisTcpGetCallInfo.ready_TCP_GET_CALL_INFO();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        } // end of if
    }

    /**
     * Parses two hex digits per byte. Null or empty input gives null, an odd trailing digit is
     * ignored, and pairs above 7f wrap to negative bytes ("ff" gives -1). A non-hex pair throws
     * NumberFormatException. Example: "0a1" gives one byte with the value 10.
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
     * Formats the first baLen_size bytes, each as "0x", two lowercase hex digits and a space.
     * Negative bytes print as their unsigned value, so -1 gives 0xff. baLen_size must not exceed
     * ba.length, and a null or empty array gives an empty string whatever baLen_size is.
     */
    public static String byteArrayToHex(byte[] ba, int baLen_size) {
        if (ba == null || ba.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(baLen_size * 3);
        for (int x = 0; x < baLen_size; x++) {
            sb.append(String.format("0x%02x", ba[x]) + " ");
            // (x+1)%8 adds a line break after the 8th, 16th and later entries, so a 10-byte input
            // gives one line of 8 entries and one of 2.
            if(((x+1)%8) == 0){
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
