/*
 * Builds a voice-path selection request, sends it to a relay server over TCP, and acts on the
 * server's reply. ready_TCP_SELECT_VOICE_PATH first checks that the app is registered and that no
 * connection is already running. On a worker thread it then resolves the host, replaces any
 * earlier socket and connection, and encodes the caller's numbers, call type, network flags and
 * device index into a length-prefixed, checksummed, byte-shifted packet. It arms a reply timeout
 * and sends the packet. DeSelectVoicePathResult is static and takes the decoded reply fields; it
 * finds the live instance through the application object, cancels the timeout and halts the
 * connection. For a valid checksum it then shows a server notice, places a cellular or VoIP call
 * and writes a recents row, or resets registration state. The connection, socket, listener, timer
 * and key fields are shared by the sender, the timeout task and the result handler. Two static
 * helpers convert between hex strings and bytes.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends the SELECT_VOICE_PATH request and handles its result.
 */

class TcpSelectVoicePath {

    /**
     * Log tag for every message this class writes, taken from the simple class name.
     */
    private final static String TAG = TcpSelectVoicePath.class.getSimpleName();
    /**
     * Activity passed to the constructor; the worker thread and callbacks instead fetch the
     * current one through MainActivity.instance(), so they keep working if the activity was
     * recreated.
     */
    private MainActivity mainActivity;
    /**
     * Application object holding the shared call state (numbers, call type, flags, device index)
     * that the request packet is built from and that the result handler updates.
     */
    private MyApplication myApp = null;
    /**
     * Private "preferences" store. It is read for the registration flag and the server address,
     * and written with results; the static result handler reaches it through the instance it looks
     * up.
     */
    private SharedPreferences sharedPref = null;
    private static final boolean V2Flag = true;

    /**
     * Needs a live MainActivity: it casts the application context to MyApplication and opens the
     * preferences, so it must be built after the application is set up.
     */
    public TcpSelectVoicePath(MainActivity mainActivity) {
        this.mainActivity = mainActivity;

        myApp = (MyApplication) mainActivity.getApplicationContext();
        sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Receive buffer of 1024 bytes, allocated once and reused; each new request zeroes it
        // rather than reallocating it.
        tcpSocket_SELECT_VOICE_PATH_rxData = new byte[1024];

    }

    //===================================================================
    //===================================================================
    // For SELECT_VOICE_PATH

    public Handler handler = null;


    /**
     * Count of received bytes in tcpSocket_SELECT_VOICE_PATH_rxData; reset to 0 together with the
     * buffer whenever a new request starts.
     */
    public int tcpSocket_SELECT_VOICE_PATH_rxDataLen = 0;
    public byte[] tcpSocket_SELECT_VOICE_PATH_rxData = null;


    /**
     * Returns right away and does the network work on a new thread, so the declared IOException is
     * never thrown by the shown body. Failures are only logged, and the timeout or result handler
     * does the cleanup.
     */
    public void ready_TCP_SELECT_VOICE_PATH() throws IOException {

        Log.cwd(TAG, "20210304 - Tx ready_TCP_SELECT_VOICE_PATH");

        Log.cwd(TAG, "20210521 - 001 myApp.flag3 : " + myApp.flag3);

        // With no current activity there is nothing to report a result to, so no request is sent.
        if (MainActivity.instance() == null) {
            Log.cwd(TAG, "ready_TCP_SELECT_VOICE_PATH(): InnoCapActivity.instance() == null");
            return;
        }

        // The request is sent only after registration has set APP_ACTION_REGISTER. A result code
        // of 7 in DeSelectVoicePathResult clears this flag, which silences later calls.
        if (sharedPref.getBoolean("APP_ACTION_REGISTER", false) == false) {
            return;
        }

        // Skips the request when the previous connection still reports running, so two requests
        // never share the one socket and timer. An exception from isRunning is only printed and
        // does not block the new request.
        if (tcpConn_SELECT_VOICE_PATH != null) {
            try {
                if (tcpConn_SELECT_VOICE_PATH.isRunning() == true) {
                    Log.cwd(TAG, "ready_TCP_SELECT_VOICE_PATH(): tcpConn_SELECT_VOICE_PATH.isRunning() : true");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both branches read the same keys with the same defaults, so the server address and port
        // come from preferences, or their defaults, whatever the locale.
        if (Locale.getDefault().toString().endsWith("_US")) {
            myApp.TCP_PROXY_SERVER_IP = sharedPref.getString("WCTSS_distribution_IP", "tb.relay.example");
            myApp.TCP_PROXY_SERVER_PORT = sharedPref.getInt("WCTSS_distribution_PORT", ParameterID.SYSTEM_DEFAULT_SERVER_PORT);
        } else {
            myApp.TCP_PROXY_SERVER_IP = sharedPref.getString("WCTSS_distribution_IP", "tb.relay.example");
            myApp.TCP_PROXY_SERVER_PORT = sharedPref.getInt("WCTSS_distribution_PORT", ParameterID.SYSTEM_DEFAULT_SERVER_PORT);
        }

        Log.cwd(TAG, "20210805 - WCTSS_distribution_IP : " + myApp.TCP_PROXY_SERVER_IP);
        Log.cwd(TAG, "20210805 - WCTSS_distribution_PORT : " + myApp.TCP_PROXY_SERVER_PORT);

        // Resolving the host and opening the socket can block, so this work runs on its own thread
        // rather than the caller's.
        Thread	thread = new Thread() {
            public void run() {

                MainActivity mainActivity = MainActivity.instance();

                if (mainActivity == null) return;

                // ia stays null if resolution fails; the check below then ends the thread before
                // any socket is touched.
                IpAddress ia = null;

                try {
                    ia = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.tcp(TAG,"IpAddress Error : SELECT_VOICE_PATH");
                    ia = null;
                }

                if( ia == null ) return;

                // Halts any earlier connection and closes its socket before the fields are reused,
                // so the old listener and socket are not left open when the new ones replace them.
                if( tcpConn_SELECT_VOICE_PATH != null ){
                    tcpConn_SELECT_VOICE_PATH.halt();
                }

                if( tcpSocket_SELECT_VOICE_PATH != null ){
                    try {
                        tcpSocket_SELECT_VOICE_PATH.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                ipAddr_SELECT_VOICE_PATH = ia;

                // The listener is created only once and kept across requests; every new
                // TcpConnection gets the same listener instance.
                if( tcpConnLis_SELECT_VOICE_PATH == null ){
                    tcpConnLis_SELECT_VOICE_PATH = new TcpConnectionListener_SELECT_VOICE_PATH(mainActivity);
                }

                Log.tcp(TAG,"TcpSocket - SELECT_VOICE_PATH : start");

                // Opening the socket is the one step that can fail after the old connection was
                // cleared. On failure the same halt-and-close runs again and the thread ends
                // without arming the timer.
                try {
                    tcpSocket_SELECT_VOICE_PATH = new TcpSocket(ipAddr_SELECT_VOICE_PATH, myApp.TCP_PROXY_SERVER_PORT, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.tcp(TAG,"TcpSocket Error : SELECT_VOICE_PATH");

                    if( tcpConn_SELECT_VOICE_PATH != null ){
                        tcpConn_SELECT_VOICE_PATH.halt();
                    }
                    if( tcpSocket_SELECT_VOICE_PATH != null ){
                        try {
                            tcpSocket_SELECT_VOICE_PATH.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    return;
                }

                Log.tcp(TAG,"TcpConnection - SELECT_VOICE_PATH : start");

                // Creates the connection over the new socket with the shared listener; it is
                // created before the packet is built, so the running check in the next call sees
                // it.
                tcpConn_SELECT_VOICE_PATH = new TcpConnection(tcpSocket_SELECT_VOICE_PATH, tcpConnLis_SELECT_VOICE_PATH);

                // Clears the receive state for this request, so bytes from an earlier reply cannot
                // be mixed into the new one.
                tcpSocket_SELECT_VOICE_PATH_rxDataLen = 0;
                Arrays.fill(tcpSocket_SELECT_VOICE_PATH_rxData, (byte) 0);


                // Packet layout: bytes 0-1 length, byte 2 message ID, then length-prefixed own
                // number, call type byte, length-prefixed doc-user number, length-prefixed voice
                // number, raw network type, a network flag, eight device-index bytes and a
                // checksum byte. Each string length is written as one byte, so a field must stay
                // under 256 bytes.
                byte[] transmitPacket = new byte[1024];

                Arrays.fill(transmitPacket,(byte) 0);
                // Length bytes start at zero and are filled only after the checksum, so they count
                // as 0 in the sum.
                transmitPacket[0]	= 0x00;
                transmitPacket[1]	= 0x00;

                transmitPacket[2]	= (byte) MsgID.MIPX_MSG_SELECT_VOICE_PATH_V2;

                // A null own number is stored back as empty, giving a zero-length field: byte 3
                // becomes 0 and the call type lands at byte 4.
                if (myApp.originalMyPhoneNumber == null) {
                    myApp.originalMyPhoneNumber = "";
                }

                String phoneValue = myApp.originalMyPhoneNumber;
                // String bytes use getBytes() with the platform default charset; the length byte
                // is the byte count, not the character count.
                transmitPacket[3]	= (byte) phoneValue.getBytes().length;

                for(int idx = 0; idx < phoneValue.getBytes().length; idx++ ){
                    transmitPacket[idx + 4] = phoneValue.getBytes()[idx];
                }

                // index always points at the next free byte. With an empty own number it is 4 here
                // and 5 after the call type.
                int index = 4 + phoneValue.getBytes().length;

                Log.cwd(TAG, "Tx TCP_SELECT_VOIE_PATH : myApp.originalMyPhoneNumber: " + myApp.originalMyPhoneNumber);

                transmitPacket[index] = (byte) myApp.callType;
                index++;

                // A null doc-user number is replaced in the shared state by the placeholder
                // "NONE". The result handler later maps that placeholder back to
                // contactsPhoneNumber when it writes the recents row.
                if (myApp.docUserNumber == null) {
                    myApp.docUserNumber = "NONE";
                    Log.cwd(TAG, "SELECT_VOIE_PATH - myApp.docUserNumber is NULL");
                }

                phoneValue = myApp.docUserNumber;
                // The length byte goes at index, and the bytes start one position after it; index
                // then moves past both.
                transmitPacket[index]  = (byte) phoneValue.getBytes().length;
                index++;
                for(int idx = 0; idx < phoneValue.getBytes().length; idx++ ){
                    transmitPacket[index + idx] = phoneValue.getBytes()[idx];
                }

                index = index + phoneValue.getBytes().length;
                Log.cwd(TAG, "Tx TCP_SELECT_VOIE_PATH : myApp.docUserNumber: " + myApp.docUserNumber);

                // A missing voice number falls back to the own number, which makes the two equal.
                // The result handler tests exactly that equality to choose how an outbound call is
                // placed.
                if (myApp.voicePhoneNumber == null) {
                    myApp.voicePhoneNumber = "";
                    myApp.voicePhoneNumber = myApp.originalMyPhoneNumber;
                    Log.cwd(TAG, "SELECT_VOIE_PATH - myApp.voicePhoneNumber is NULL");
                }


                phoneValue = myApp.voicePhoneNumber;
                Log.cwd(TAG, "Tx TCP_SELECT_VOIE_PATH : myApp.voicePhoneNumber: " + myApp.voicePhoneNumber);
                transmitPacket[index]  = (byte) phoneValue.getBytes().length;
                index++;
                for(int idx = 0; idx < phoneValue.getBytes().length; idx++ ){
                    transmitPacket[index + idx] = phoneValue.getBytes()[idx];
                }

                index = index + phoneValue.getBytes().length;

                // Sends the raw network type from checkDataNetworkType, cut to its low byte.
                transmitPacket[index] = (byte) (mainActivity.checkDataNetworkType() & 0xff);
                index++;



                // Calls checkDataNetworkType again for the flag byte. Return value 1 maps to 0 and
                // then writes flag 1; 2 maps to 13 and anything else to 0xFF, and both write flag
                // 0. So the flag is 1 only when the second call returns 1.
                int netType1 = mainActivity.checkDataNetworkType();
                if( netType1 == 1 ){
                    netType1 = 0;
                }else if( netType1 == 2 ){
                    netType1 = 13;
                }else{
                    netType1 = 0xFF;
                }
                if(netType1 == 0){
                    transmitPacket[index] = (byte) 1;
                }else{
                    transmitPacket[index] = (byte) 0;
                }
                index++;

                // Writes the 64-bit device index most significant byte first. For example, a
                // devIdx of 0x0102 yields six zero bytes followed by 0x01 and 0x02.
                transmitPacket[index]  = (byte) ((myApp.devIdx >> 56) & 0xff);   index++;
                transmitPacket[index]  = (byte) ((myApp.devIdx >> 48) & 0xff);   index++;
                transmitPacket[index]  = (byte) ((myApp.devIdx >> 40) & 0xff);   index++;
                transmitPacket[index]  = (byte) ((myApp.devIdx >> 32) & 0xff);   index++;
                transmitPacket[index]  = (byte) ((myApp.devIdx >> 24) & 0xff);   index++;
                transmitPacket[index]  = (byte) ((myApp.devIdx >> 16) & 0xff);   index++;
                transmitPacket[index]  = (byte) ((myApp.devIdx >> 8) & 0xff);   index++;
                transmitPacket[index]  = (byte) (myApp.devIdx & 0xff);   index++;

                Log.cwd(TAG, "SELECT_VOICE_PATH DevIdx: " + myApp.devIdx);


                // Checksum is the low byte of the sum of all bytes written so far, each taken as
                // 0-255, including the still-zero length bytes. For example, bytes summing to 300
                // give a checksum of 44.
                int cs = 0;
                for( int i=0; i< (index); i++ ) {
                    cs=cs + ((int) transmitPacket[i] & 0xff);
                }
                transmitPacket[index] = (byte) cs; index++;

                // length
                int llInt		= (index - 2);
                transmitPacket[0]		= (byte) ((llInt >> 8) & 0xff);
                transmitPacket[1]		= (byte) (llInt & 0xff);

                //1byte addition
                int fl  = ((transmitPacket[0] & 0xff) + (transmitPacket[1] & 0xff));
                for( int i=2; i< (index-1); i++ ) {
                    transmitPacket[i] = (byte) (((int)transmitPacket[i] + fl) & 0xff);
                }

                // The second key kn is the sum of bytes 3 and 4 after the first pass, cut to 8
                // bits. It is kept in tcp_SELECT_VOICE_PATH_kn on the instance.
                tcp_SELECT_VOICE_PATH_kn  = ((transmitPacket[3] & 0xff) + (transmitPacket[4] & 0xff));
                tcp_SELECT_VOICE_PATH_kn  = (tcp_SELECT_VOICE_PATH_kn & 0xff);

                //2byte addition
                for( int i=5; i< (index-1); i++ ) {
                    transmitPacket[i] = (byte) (((int)transmitPacket[i] + tcp_SELECT_VOICE_PATH_kn) & 0xff);
                }

                Log.tcp(TAG,"SELECT_VOICE_PATH tx -> fl:" + fl + ", kn:" + tcp_SELECT_VOICE_PATH_kn );

                // A timer is armed only when none is pending, so a repeated request does not
                // replace or restart a timeout that is already running. DeSelectVoicePathResult
                // cancels it and sets it to null when a reply is handled.
                if(TCP_SELECT_VOICE_PATH_Rx_timer == null) {
                    try {
                        TCP_SELECT_VOICE_PATH_Rx_timer = new Timer();
                        // When ParameterID.TCP_RX_MSG_TIMER_VALUE passes without a handled reply,
                        // the timeout task clears the timer field and closes the connection and
                        // socket. It does nothing if no activity is current.
                        TCP_SELECT_VOICE_PATH_Rx_timer.schedule(new TimerTask() {
                            public void run() {

                                MainActivity mainActivity = MainActivity.instance();

                                if (mainActivity == null) {
                                    return;
                                }

                                // Clearing the field before closing lets the next request arm a
                                // fresh timer.
                                TCP_SELECT_VOICE_PATH_Rx_timer = null;

                                if( tcpConn_SELECT_VOICE_PATH != null ){
                                    tcpConn_SELECT_VOICE_PATH.halt();
                                }
                                if( tcpSocket_SELECT_VOICE_PATH != null ){
                                    try {
                                        tcpSocket_SELECT_VOICE_PATH.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                // Calls checkDataNetworkType on timeout and discards its result.
                                mainActivity.checkDataNetworkType();

                            }
                        }, ParameterID.TCP_RX_MSG_TIMER_VALUE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {

                    // The timer is already armed when this check runs, so a missing connection
                    // ends the thread and leaves the timeout to do the cleanup.
                    if( tcpConn_SELECT_VOICE_PATH == null )return;
                    // Sends exactly index bytes of the 1024-byte buffer: the length, the body and
                    // the checksum.
                    tcpConn_SELECT_VOICE_PATH.send(transmitPacket, 0, index);

                    // Copies flag3 as it stood at send time into tmpFlag4. The result handler uses
                    // this copy for the recents row when flag3 has since become empty.
                    myApp.tmpFlag4 = myApp.flag3;

                    Log.cwd(TAG, "20210521 - 111001 myApp.flag3 : " + myApp.flag3);


                } catch (IOException e) {
                    // A failed send closes the connection and socket and ends the thread; no
                    // result will be handled for this request.
                    e.printStackTrace();
                    if( tcpConn_SELECT_VOICE_PATH != null ){
                        tcpConn_SELECT_VOICE_PATH.halt();
                    }
                    if( tcpSocket_SELECT_VOICE_PATH != null ){
                        try {
                            tcpSocket_SELECT_VOICE_PATH.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    return;
                }
            }

        };
        thread.start();

        return;
    }
    //===================================================================
    //===================================================================

    public IpAddress ipAddr_SELECT_VOICE_PATH = null;
    /**
     * Socket for the current request, replaced on every send; the timeout task and the send
     * failure path close it.
     */
    public TcpSocket tcpSocket_SELECT_VOICE_PATH = null;
    /**
     * Current connection; ready_TCP_SELECT_VOICE_PATH checks whether it is running before sending,
     * and DeSelectVoicePathResult halts it once a reply is handled.
     */
    public TcpConnection tcpConn_SELECT_VOICE_PATH = null;
    /**
     * Listener created on the first request and reused for every later connection.
     */
    public TcpConnectionListener_SELECT_VOICE_PATH tcpConnLis_SELECT_VOICE_PATH = null;

    /**
     * Pending reply timeout, or null when none is armed. It is set by the sender and cleared by
     * the timeout task or the result handler.
     */
    public Timer 	TCP_SELECT_VOICE_PATH_Rx_timer = null;
    /**
     * Second shift key from the most recent send, 0 until the first packet is built.
     */
    public int 	tcp_SELECT_VOICE_PATH_kn = 0;

    /**
     * Count of replies handled with a valid checksum; it only ever goes up.
     */
    public int voicePath_Rx_Flag = 0;

    /**
     * Takes the decoded fields of a selection reply. Cleanup (timer cancel, connection halt)
     * happens for every reply, but a reply with a nonzero checkSumResult stops there.
     * simultaneousFlag and registerRequired are only logged.
     */
    public static void DeSelectVoicePathResult(int callType, int result, int registerRequired, int simultaneousFlag, String notice, int checkSumResult) {

        Log.null_pointer(TAG, "20180425 : DeSelectVoicePathResult:  callType: " + callType
                + ", result: " + result
                + ", registerRequired: " + registerRequired
                + ", simultaneousFlag: " + simultaneousFlag
                + ", notice: " + notice
                + ", checkSumResult: " + checkSumResult);

        int requireRegister = registerRequired;
        final String alertMessage = notice;

        Log.cwd(TAG, "20210827 01 - Rx DeSelectVoicePathResult");

        // Static, so it reaches instance state through the current activity and the
        // TcpSelectVoicePath object held by the application; if either is missing, nothing is
        // done, not even the cleanup.
        MainActivity mainActivity = MainActivity.instance();

        if (mainActivity == null) return;
        MyApplication myApp1 = (MyApplication) mainActivity.getApplicationContext();
        if (myApp1 == null) return;
        Log.cwd(TAG, "20210521 - 111003 myApp.flag3 : " + myApp1.flag3);

        TcpSelectVoicePath tcpSelectVoicePath1 = myApp1.getTcpSelectVoicePath();

        if (tcpSelectVoicePath1 == null) return;

        // Cancelling the timeout first stops the timeout task from closing a connection that the
        // reply has already finished with.
        if (tcpSelectVoicePath1.TCP_SELECT_VOICE_PATH_Rx_timer != null) {
            tcpSelectVoicePath1.TCP_SELECT_VOICE_PATH_Rx_timer.cancel();
            tcpSelectVoicePath1.TCP_SELECT_VOICE_PATH_Rx_timer = null;
        }

        // If no connection was ever made, the NullPointerException is caught and printed, and
        // handling goes on.
        try {
            tcpSelectVoicePath1.tcpConn_SELECT_VOICE_PATH.halt();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Only a packet with a valid checksum is handled
        if (checkSumResult == 0) {
            tcpSelectVoicePath1.voicePath_Rx_Flag++;

        Log.null_pointer(TAG, "20210429 - 20180425 : onReceivedPacket: MIPX_MSG_SELECT_VOICE_PATH_RESULT -> result: " + result + " callType: " + callType + " registerRequired: " + requireRegister);

        // Editor opened from the instance's preferences; only the success branch commits it,
        // storing the hotkey default number.
        SharedPreferences.Editor editor = tcpSelectVoicePath1.sharedPref.edit();

        String alertMessage1;
        // A null notice is treated as empty. Any notice of at least one character takes priority
        // over the result code, so the call-placing and reset branches run only when the notice is
        // empty.
        if (alertMessage == null) {
            alertMessage1 = "";
        } else {
            alertMessage1 = alertMessage;
        }

        if (alertMessage1.length() >= 1) {
            // Dialogs must be built on the UI thread, and this handler may run elsewhere, so the
            // notice dialog is posted to runOnUiThread.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity mainActivity = MainActivity.instance();
                    if (mainActivity == null)
                        return;

                    MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();

                    if (myApp == null)
                        return;

                    AlertDialog.Builder alertDialogBuilderGetVmInfoResult;
                    // API 21 uses the platform Material alert theme, API 22 and up use the app's
                    // AlertDialogStyle1, and older versions use the default builder theme.
                    if (Build.VERSION.SDK_INT == 21) {
                        alertDialogBuilderGetVmInfoResult = new AlertDialog.Builder(mainActivity, android.R.style.Theme_Material_Dialog_Alert);
                    } else if (Build.VERSION.SDK_INT >= 22) {
                        alertDialogBuilderGetVmInfoResult = new AlertDialog.Builder(mainActivity, R.style.AlertDialogStyle1);
                    } else {
                        alertDialogBuilderGetVmInfoResult = new AlertDialog.Builder(mainActivity);
                    }

                    alertDialogBuilderGetVmInfoResult.setTitle(mainActivity.getString(R.string.app_name));
                    alertDialogBuilderGetVmInfoResult.setMessage(alertMessage1);

                    // OK clears the keypad number and name in both the shared state and the
                    // visible keypad fragment, drops the stored dialog reference and switches the
                    // bottom navigation to recents.
                    alertDialogBuilderGetVmInfoResult.setPositiveButton(mainActivity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    MainActivity currentActivity = MainActivity.instance();
                                    if (currentActivity == null)
                                        return;

                                    MyApplication myApp = (MyApplication) currentActivity.getApplicationContext();

                                    if (myApp == null)
                                        return;

                                    dialog.dismiss();

                                    myApp.keypadTextViewPhoneNumber = "";
                                    myApp.keypadTextViewPhoneName    = "";

                                    // The keypad fragment is looked up by its title tag and may be
                                    // absent; only the shared fields are cleared then.
                                    KeypadFragment keypadFragment = ((KeypadFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_keypad)));
                                    if( keypadFragment != null ) {
                                        keypadFragment.setTextView_phoneNumber("");
                                        keypadFragment.setTextView_phoneName("");
                                        Log.cwd(TAG, "20230921 l:761 name, number is null");
                                    }

                                    myApp.alertDialogGetVmInfoResult = null;
                                    BottomNavigationView nv = (BottomNavigationView) currentActivity.findViewById (R.id.nav_view);

                                    Log.cwd(TAG, "20220210 01 007 : nv.setSelectedItemId(R.id.navigation_recents)");

                                    nv.setSelectedItemId(R.id.navigation_recents);
                                }
                            }
                    );


                    try {
                        // The dialog is kept in alertDialogGetVmInfoResult so the OK handler can
                        // drop it. Centering the title and message relies on the platform views
                        // "alertTitle" and android.R.id.message; an exception there is caught
                        // after the dialog is already shown.
                        myApp.alertDialogGetVmInfoResult = alertDialogBuilderGetVmInfoResult.create();
                        myApp.alertDialogGetVmInfoResult.show();

                        //center the textView alert msg
                        TextView alertTitle = myApp.alertDialogGetVmInfoResult.findViewById(mainActivity.getApplicationContext().getResources().getIdentifier("alertTitle", "id", "android"));
                        alertTitle.setGravity(Gravity.CENTER);

                        TextView textView = myApp.alertDialogGetVmInfoResult.findViewById(android.R.id.message);
                        textView.setGravity(Gravity.CENTER);


                        // Not cancelable, so only the OK button closes it and runs the reset
                        // above.
                        myApp.alertDialogGetVmInfoResult.setCancelable(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });



            // While a notice is shown, an open live-caption view is ended by clicking its
            // disconnect button on the UI thread.
            LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
            if (liveCaptionViewFragment != null){
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        liveCaptionViewFragment.linearLayoutButtonDisconnectCall.performClick();
                    }
                });

            }

        } else {

            Log.cwd(TAG, "20210521 - 111004 myApp.flag3 : " + myApp1.flag3);

            // Success clears the spam-filter description, type and city from the last call and
            // saves the own number as the hotkey default; a callType of 0 then does nothing more.
            if (result == ParameterID.MIPX_RESULT_SUCCESS) {

                myApp1.spamCallFiltering_desc = "";
                myApp1.spamCallFiltering_a_type = "";
                myApp1.spamCallFiltering_city = "";

                editor.putString("Select_voice_path_hotkey_default", myApp1.originalMyPhoneNumber);
                editor.apply();

                if (callType == 0) {
                    // error

                } else {

                    // For this call type the handler does nothing but ask for connection info 1500
                    // ms later; it gives up if no TcpConnectionInfoGet exists yet.
                    if (callType == ParameterID.MIPX_CALL_TYPE_IB) {

                        Log.log20170629(TAG, "start::: ready_TCP_CONNECTION_INFO_GET()");

                        mainActivity.mHandler.postDelayed(new Runnable() {
                            public void run() {

                                Log.log20170629(TAG, "delay::: ready_TCP_CONNECTION_INFO_GET()");

                                MainActivity mainActivity = MainActivity.instance();
                                if (mainActivity == null)
                                    return;

                                MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();

                                if (myApp == null)
                                    return;

                                TcpConnectionInfoGet TCPConnectionInfoGet = myApp.getTcpConnectionInfoGet();

                                if (TCPConnectionInfoGet == null)
                                    return;
                                try {
                                    TCPConnectionInfoGet.ready_TCP_CONNECTION_INFO_GET();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 1500);

                        Log.log20170629(TAG, "end::: ready_TCP_CONNECTION_INFO_GET()");

                    } else if (callType == ParameterID.MIPX_CALL_TYPE_OB) {

                        Log.cwd(TAG, "20210728 03 - 22062 - myApp.voicePhoneNumber : " + myApp1.voicePhoneNumber + ".");
                        Log.cwd(TAG, "20210728 03 - 22063 - myApp.originalMyPhoneNumber : " + myApp1.originalMyPhoneNumber + ".");
                        Log.cwd(TAG, "20210728 03 - isCallActive : 22131 --------- ");
                        Log.cwd(TAG, "20210728 03 - 20210521 - 111004 myApp.flag5 : " + myApp1.flag3);

                        // Logs the equality test only; the test is repeated below to pick the
                        // branch.
                        if (myApp1.voicePhoneNumber.equalsIgnoreCase(myApp1.originalMyPhoneNumber)) {
                            Log.cwd(TAG, "20210728 03 - myApp.voicePhoneNumber.equalsIgnoreCase(myApp.originalMyPhoneNumber) true ");
                        } else {
                            Log.cwd(TAG, "20210728 03 - myApp.voicePhoneNumber.equalsIgnoreCase(myApp.originalMyPhoneNumber) false ");
                        }

                        // The numbers match when the voice number defaulted to the own number in
                        // the request. In that case the call is placed from here, by cellular dial
                        // or through LinphoneManager; otherwise connection info is fetched
                        // instead.
                        if (myApp1.voicePhoneNumber.equalsIgnoreCase(myApp1.originalMyPhoneNumber)) {   //isCallActive
                            Log.cwd(TAG, "20210728 03 - isCallActive : true --------- ");
                            // Reads CaptionCenterNumber from preferences, falling back to the
                            // current InnoCapCenterPhoneNunmber, and stores it in both
                            // center-number fields. intentR itself is never started.
                            Intent intentR = new Intent(Intent.ACTION_CALL);
                            intentR.setData(Uri.parse("tel:" + tcpSelectVoicePath1.sharedPref.getString("CaptionCenterNumber", myApp1.InnoCapCenterPhoneNunmber)));

                            myApp1.innoCapCenterPhoneNunmber = tcpSelectVoicePath1.sharedPref.getString("CaptionCenterNumber", myApp1.InnoCapCenterPhoneNunmber);

                            myApp1.InnoCapCenterPhoneNunmber = tcpSelectVoicePath1.sharedPref.getString("CaptionCenterNumber", myApp1.InnoCapCenterPhoneNunmber);

                            intentR.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                            // type1 starts as the connection type. When CCM_WITHOUT_WIFI is set,
                            // types 1 and 2 both become 1 and other values are kept; when it is
                            // not set, type1 equals the connection type.
                            int type11 = mainActivity.getConnectionType(mainActivity);

                            int type1 = type11;

                            if (tcpSelectVoicePath1.sharedPref.getBoolean("CCM_WITHOUT_WIFI", false)) {
                                if (type11 == 1) {
                                    type1 = 1;
                                } else if (type11 == 2) {
                                    type1 = 1;
                                } else {
                                    type1 = type11;
                                }
                            }

                            Log.cwd(TAG, "20230309 07  InnoCapCenterPhoneNunmber : " + myApp1.InnoCapCenterPhoneNunmber);
                            Log.cwd(TAG, "20230309 07  myApp.cellularCallingMode : " + myApp1.cellularCallingMode);
                            Log.cwd(TAG, "20230309 07  type1 : " + type1);

                            // A cellular call is placed only when cellularCallingMode is 1 and
                            // type1 is 1; any other pair goes to the VoIP path below.
                            if (myApp1.cellularCallingMode == 1 && type1 == 1) {
                                    // Without CALL_PHONE permission nothing is dialled; only a log
                                    // line is written.
                                    if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                        Log.cwd(TAG, "20210525 - Manifest.permission.CALL_PHONE : GRANTED");

                                        // The center number's contact label is set to the callee's
                                        // contact name, or to the formatted doc-user number when
                                        // no name is found, each followed by a fixed suffix. The
                                        // dialler then shows who is being reached.
                                        String tmpPhoneName = mainActivity.retrieveContactName(myApp1.docUserNumber);

                                        if (tmpPhoneName.length() >= 1) {
                                            final String pn4 = PhoneNumberUtils.stripSeparators(myApp1.InnoCapCenterPhoneNunmber);
                                            MainActivity.updateNameAndNumber(mainActivity, pn4, tmpPhoneName + " via SelvaLor", pn4);
                                            Log.cwd(TAG, "20210703 20210525 - myApp.innoCapCenterPhoneNunmber : " + myApp1.InnoCapCenterPhoneNunmber);
                                            Log.cwd(TAG, "20210703 20210525 - myApp.innoCapCenterPhoneNunmber : " + pn4);
                                            Log.cwd(TAG, "20210703 20210525 - myApp.innoCapCenterPhoneNunmber : " + mainActivity.retrieveContactName(myApp1.InnoCapCenterPhoneNunmber));

                                        } else {
                                            final String pn4 = PhoneNumberUtils.stripSeparators(myApp1.InnoCapCenterPhoneNunmber);
                                            MainActivity.updateNameAndNumber(mainActivity, pn4, Lf_PhoneFormat.number(myApp1.docUserNumber) + " via SelvaLor", pn4);
                                        }

                                        // Dials the stripped center number 100 ms later; both
                                        // branches build the same intent.
                                        mainActivity.mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                                    intent.setData(Uri.parse("tel:" + PhoneNumberUtils.stripSeparators(myApp1.InnoCapCenterPhoneNunmber)));
                                                    mainActivity.startActivity(intent);
                                                } else {
                                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                                    intent.setData(Uri.parse("tel:" + PhoneNumberUtils.stripSeparators(myApp1.InnoCapCenterPhoneNunmber)));
                                                    mainActivity.startActivity(intent);
                                                }
                                            }
                                        }, 100);

                                        // After 6000 ms the center contact's label is reset to the
                                        // fixed app name whichever branch set it, so the temporary
                                        // callee label does not stay.
                                        mainActivity.mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (tmpPhoneName.length() >= 1) {
                                                    final String pn4 = PhoneNumberUtils.stripSeparators(myApp1.InnoCapCenterPhoneNunmber);
                                                    MainActivity.updateNameAndNumber(mainActivity, pn4, "SelvaLor", pn4);
                                                    Log.cwd(TAG, "20210703 20210525 - myApp.innoCapCenterPhoneNunmber : " + myApp1.InnoCapCenterPhoneNunmber);
                                                } else {
                                                    final String pn4 = PhoneNumberUtils.stripSeparators(myApp1.InnoCapCenterPhoneNunmber);
                                                    MainActivity.updateNameAndNumber(mainActivity, pn4, "SelvaLor", pn4);
                                                }
                                            }
                                        }, 6000);

                                    } else {
                                        Log.cwd(TAG, "20210525 - Manifest.permission.CALL_PHONE : !GRANTED");
                                    }
                                } else {
                                    Log.cwd(TAG, "20210521 - 111006 myApp.flag3 : " + myApp1.flag3);
                                    // If a Linphone core exists and already has at least one call,
                                    // the whole method returns here, and the recents row below is
                                    // not written for this reply.
                                    if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null && LinphoneManager.getLc().getCallsNb() >= 1) {
                                        return;
                                    } else {
                                        try {
                                            BottomNavigationView nv = mainActivity.findViewById(R.id.nav_view);


                                            // The number to call depends on the selected tab: the
                                            // keypad uses the entered number, and the voicemail
                                            // tab uses captionUserNumber.
                                            if (nv.getSelectedItemId() == R.id.navigation_keypad) {
                                                mainActivity.callingProgressDialogStart();
                                                final Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_keypad));
                                                if (fragment instanceof KeypadFragment) {
                                                    final KeypadFragment keypadFragment = (KeypadFragment)fragment;
                                                    // Normalises the keypad entry: a missing,
                                                    // one-character or test-call-labelled entry is
                                                    // replaced by docUserNumber. An empty name is then
                                                    // looked up from contacts.
                                                    String tmpPhoneName = keypadFragment.getTextView_phoneName();
                                                    String tmpPhoneNumber = keypadFragment.getTextView_phoneNumber();

                                                    Log.cwd(TAG, "20230308 02 - keypadFragment.getTextView_phoneNumber(): " + keypadFragment.getTextView_phoneNumber());

                                                    if (tmpPhoneNumber == null ) {
                                                        tmpPhoneNumber = myApp1.docUserNumber;
                                                    }
                                                    if (tmpPhoneNumber.length() <= 1){
                                                        tmpPhoneNumber = myApp1.docUserNumber;
                                                    }
                                                    if( tmpPhoneNumber.equalsIgnoreCase("SelvaLor Test Call")) {
                                                        tmpPhoneNumber = myApp1.docUserNumber;
                                                    }

                                                    if( tmpPhoneName.equalsIgnoreCase("SelvaLor Test Call")) {
                                                        tmpPhoneNumber = myApp1.docUserNumber;
                                                    }


                                                    if (tmpPhoneName == null){
                                                        tmpPhoneName = mainActivity.retrieveContactName(tmpPhoneNumber);
                                                    }

                                                    if (tmpPhoneName.length() == 0) {
                                                        tmpPhoneName = mainActivity.retrieveContactName(tmpPhoneNumber);
                                                    }

                                                    tmpPhoneNumber = PhoneNumberUtils.stripSeparators(tmpPhoneNumber);

                                                    // After stripping separators, a number of ten or
                                                    // more digits takes its name from contacts. A
                                                    // shorter number whose name is the test-call label
                                                    // is replaced by a fixed test number.
                                                    if( tmpPhoneNumber.length() >= 10){
                                                        tmpPhoneName = mainActivity.retrieveContactName(tmpPhoneNumber);
                                                    }else if( tmpPhoneName.equalsIgnoreCase("SelvaLor Test Call")) {
                                                        tmpPhoneNumber = "+15555550100";
                                                    }

                                                    // Stores the final number and contact name in the
                                                    // shared call state. The recents row written below
                                                    // takes its number and name from these fields.
                                                    myApp1.contactsPhoneNumber   = tmpPhoneNumber;
                                                    myApp1.docUserNumber           = tmpPhoneNumber;
                                                    myApp1.name                    = mainActivity.retrieveContactName(tmpPhoneNumber);
                                                    myApp1.contactsDisplayName   = myApp1.name;

                                                    // The call starts only when a Linphone core exists;
                                                    // otherwise only a log line is written and the
                                                    // progress dialog shown earlier stays up.
                                                    if( LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null )
                                                    {
                                                        Log.cwd(TAG, "20230526 LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null");
                                                        Log.cwd(TAG, "20230526 newOutgoingCalll");
                                                        LinphoneManager.getInstance().newOutgoingCall(tmpPhoneNumber, tmpPhoneName);
                                                    }else {
                                                        Log.cwd(TAG, "20230526 LinphoneManager.getLcIfManagerNotDestroyedOrNull() == null");
                                                    }
                                                }

                                            } else if (nv.getSelectedItemId() == R.id.navigation_voicemail) {
                                                final Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_voicemail));
                                                if (fragment instanceof VoiceMailFragment) {
                                                    ((VoiceMailFragment) fragment).showProgressBar_Calling();
                                                }
                                                // Separators are stripped from captionUserNumber
                                                // before the contact lookup and the call.
                                                String captionUserNUmber = PhoneNumberUtils.stripSeparators(myApp1.captionUserNumber);
                                                String contactName = mainActivity.retrieveContactName(captionUserNUmber);
                                                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                                    LinphoneManager.getInstance().newOutgoingCall(captionUserNUmber, contactName);
                                                }
                                            }
                                        } catch (ActivityNotFoundException e) {
                                            // ActivityNotFoundException is reported to the user
                                            // with a toast on the UI thread.
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(mainActivity.getApplicationContext(), "Can't Call", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                            }

                            Log.cwd(TAG, "20210521 - 111007 myApp.flag3 : " + myApp1.flag3);

                        } else {
                            // Here the voice number differs from the own number, so no call is
                            // placed from this method; only connection info is requested.
                            Log.cwd(TAG, "20210728 03 - isCallActive : false --------- ");
                            Log.log20170629(TAG, "start::: ready_TCP_CONNECTION_INFO_GET()");
                            mainActivity.mHandler.postDelayed(new Runnable() {
                                public void run() {

                                    Log.cwd(TAG, "20210304 - delay::: ready_TCP_CONNECTION_INFO_GET()");

                                    MainActivity mainActivity = MainActivity.instance();
                                    if (mainActivity == null)
                                        return;

                                    MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();

                                    if (myApp == null)
                                        return;

                                    // Unlike the other call-type branch, this one creates and
                                    // registers a TcpConnectionInfoGet when none exists before
                                    // calling it.
                                    TcpConnectionInfoGet TCPConnectionInfoGet = myApp.getTcpConnectionInfoGet();

                                    if (TCPConnectionInfoGet == null) {
                                        myApp.setTcpConnectionInfoGet(new TcpConnectionInfoGet(mainActivity));
                                        TCPConnectionInfoGet = myApp.getTcpConnectionInfoGet();
                                    }

                                    try {
                                        TCPConnectionInfoGet.ready_TCP_CONNECTION_INFO_GET();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 900);

                            Log.log20170629(TAG, "end::: ready_TCP_CONNECTION_INFO_GET()");
                        }

                        Log.cwd(TAG, "20210521 - 111008 myApp.flag3 : " + myApp1.flag3);

                        // Every outbound reply that gets this far records a recents row, whichever
                        // calling path was taken above.
                        if (callType == ParameterID.MIPX_CALL_TYPE_OB) {

                            Log.cwd(TAG, "20210521 - 111018 myApp.flag3 : " + myApp1.flag3);

                            Log.cwd(TAG, "20210521 - 111019 myApp.flag3 : " + myApp1.flag3);

                            if( myApp1 != null ) {

                                DBAdapter hDB = new DBAdapter(mainActivity, null, ParameterID.DB_TABLE_NAME_RECENTS);
                                hDB.open();

                                ContentValues cv = new ContentValues();
                                // The start time is also used as the end time; the row starts with
                                // zero duration.
                                long dateTime = new Date().getTime();

                                myApp1.dateTimeStart    = dateTime;

                                // Fallback order for the stored number: a null contacts number
                                // becomes empty, and a null, empty, "NONE", "NN" or "-" doc-user
                                // number is replaced by contactsPhoneNumber. For example, "NONE"
                                // with a contacts number of "5551234" stores "5551234".
                                if(myApp1.contactsPhoneNumber==null) myApp1.contactsPhoneNumber="";
                                if(myApp1.docUserNumber==null) myApp1.docUserNumber=myApp1.contactsPhoneNumber;
                                if(myApp1.docUserNumber.length()==0) myApp1.docUserNumber = myApp1.contactsPhoneNumber;

                                if( myApp1.docUserNumber==null ) myApp1.docUserNumber="";
                                if( myApp1.docUserNumber.equalsIgnoreCase("NONE") ) myApp1.docUserNumber = myApp1.contactsPhoneNumber;
                                if( myApp1.docUserNumber.equalsIgnoreCase("NN") ) myApp1.docUserNumber = myApp1.contactsPhoneNumber;
                                if( myApp1.docUserNumber.equalsIgnoreCase("-") ) myApp1.docUserNumber = myApp1.contactsPhoneNumber;

                                // The contact name is looked up from the final stored number, not
                                // from the keypad name.
                                myApp1.name = mainActivity.retrieveContactName(myApp1.docUserNumber);

                                // All three branches end with callType set to MIPX_CALL_TYPE_OB,
                                // so the row is always stored as outbound.
                                if      (myApp1.callType == ParameterID.MIPX_CALL_TYPE_IB) myApp1.callType = ParameterID.MIPX_CALL_TYPE_OB;
                                else if (myApp1.callType == ParameterID.MIPX_CALL_TYPE_OB) myApp1.callType = ParameterID.MIPX_CALL_TYPE_OB;
                                else                                           myApp1.callType = ParameterID.MIPX_CALL_TYPE_OB;

                                Log.cwd(TAG, "20210712 20210521 - myApp.docUserNumber : " + myApp1.docUserNumber );
                                Log.cwd(TAG, "20210712 20210521 - myApp.contactsPhoneNumber : " + myApp1.contactsPhoneNumber );
                                Log.cwd(TAG, "20210712 20210521 - myApp.name : " + myApp1.name );


                                Log.cwd(TAG, "20210521 - 002 myApp.flag3 : " + myApp1.flag3);

                                cv.put("h_callType", myApp1.callType);
                                cv.put("h_callPhoneNumber", myApp1.docUserNumber);
                                cv.put("h_callPhoneName", myApp1.name);
                                cv.put("h_callStartTime", myApp1.dateTimeStart);
                                cv.put("h_callEndTime", myApp1.dateTimeStart);
                                cv.put("h_caption", "");
                                cv.put("h_keep_flag", 0);
                                // callIndex is converted to a string; if that throws, "0" is
                                // stored.
                                try{
                                    cv.put("h_callIndex", String.valueOf(myApp1.callIndex));
                                }catch (Exception e){
                                    e.printStackTrace();
                                    cv.put("h_callIndex", "0");
                                }
                                cv.put("h_flag1",myApp1.flag1);
                                cv.put("h_flag2",myApp1.flag2);


                                // When the contacts number equals captionUserNumber and flag3 is
                                // empty, the copy of flag3 taken at send time is stored instead;
                                // all other cases store the current flag3.
                                if(myApp1.contactsPhoneNumber.equalsIgnoreCase(myApp1.captionUserNumber)) {
                                    if (myApp1.flag3.length() == 0) {
                                        cv.put("h_flag3", myApp1.tmpFlag4);
                                    } else {
                                        cv.put("h_flag3", myApp1.flag3);
                                    }
                                }else{
                                    cv.put("h_flag3", myApp1.flag3);
                                }

                                // The returned row index is stored in dialogueDB_index and used as
                                // the list item's ID below.
                                myApp1.dialogueDB_index = hDB.insertTable(cv);

                                Log.cwd(TAG, "20210729 20210728 03 - 20210521 - 001 myApp.dialogueDB_index : " + myApp1.dialogueDB_index);

                                // Same conversion and fallback as for h_callIndex, kept as a
                                // string for the in-memory item.
                                String callIndexStr1 = "0";
                                try{
                                    callIndexStr1 = String.valueOf(myApp1.callIndex);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // Mirrors the row just written at the front of the in-memory
                                // recents list, with the same flag3 choice, but only when the
                                // insert index is not negative. The size check is always true.
                                if (myApp1.recentsListItemsArrayList != null) {
                                    if(myApp1.contactsPhoneNumber.equalsIgnoreCase(myApp1.captionUserNumber)) {
                                        if (myApp1.flag3.length() == 0) {
                                            if(myApp1.dialogueDB_index >= 0 && myApp1.recentsListItemsArrayList.size() >= 0) {
                                                myApp1.recentsListItemsArrayList.add(0, new RecentsListItems(myApp1.dialogueDB_index, myApp1.name, myApp1.docUserNumber, myApp1.dateTimeStart, myApp1.dateTimeStart, myApp1.callType, myApp1.caption, 0, 0, callIndexStr1, myApp1.flag1, myApp1.flag2, myApp1.tmpFlag4));
                                            }
                                        } else {
                                            if(myApp1.dialogueDB_index >= 0 && myApp1.recentsListItemsArrayList.size() >= 0) {
                                                myApp1.recentsListItemsArrayList.add(0, new RecentsListItems(myApp1.dialogueDB_index, myApp1.name, myApp1.docUserNumber, myApp1.dateTimeStart, myApp1.dateTimeStart, myApp1.callType, myApp1.caption, 0, 0, callIndexStr1, myApp1.flag1, myApp1.flag2, myApp1.flag3));
                                            }
                                        }
                                    }else{
                                        if(myApp1.dialogueDB_index >= 0 && myApp1.recentsListItemsArrayList.size() >= 0) {
                                            myApp1.recentsListItemsArrayList.add(0, new RecentsListItems(myApp1.dialogueDB_index, myApp1.name, myApp1.docUserNumber, myApp1.dateTimeStart, myApp1.dateTimeStart, myApp1.callType, myApp1.caption, 0, 0, callIndexStr1, myApp1.flag1, myApp1.flag2, myApp1.flag3));
                                        }
                                    }
                                }

                                // Closed on every path after opening, since no exception between
                                // the open and this call is caught.
                                hDB.close();
                            }

                            // The list adapter is notified through the activity's handler so the
                            // change is shown on the main looper.
                            mainActivity.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //Update the recents list. This runs on the UI thread
                                    if(myApp1.adapter_recents != null) {
                                        myApp1.adapter_recents.notifyDataSetChanged();
                                    }
                                }
                            });

                        } // if (callType == ParameterID.MIPX_CALL_TYPE_OB ) {
                    }
                } // if (callType == 0 ) {    // error
            } else if (result == 7) {
                // A result of 7 resets the registration: the caption user number becomes "NONE",
                // the registration flag is cleared and outbound-only mode is set. Later calls to
                // ready_TCP_SELECT_VOICE_PATH then return early.
                SharedPreferences.Editor editor1 = tcpSelectVoicePath1.sharedPref.edit();
                editor1.putString("CaptionUserNumber", "NONE");
                editor1.putBoolean("APP_ACTION_REGISTER", false);
                editor1.putBoolean("ONLY_OUTBOUND_CALL_MODE", true);
                editor1.apply();

                // Resets the shared call state to its idle values, using "NONE" for names and
                // numbers and 0 for indices and times.
                myApp1.appStartFlag = false;
                myApp1.callType = 0;
                myApp1.appendCaptionData = "";
                myApp1.caption = "";
                myApp1.dateTimeEnd = 0;
                myApp1.dateTimeStart = 0;
                myApp1.name = "NONE";
                myApp1.incomingNumber = "NONE";
                myApp1.incomingNumber_orig = "NONE";
                myApp1.docUserNumber = "NONE";
                myApp1.recentDB_index = 0;
                myApp1.dialogueDB_index = 0;
                myApp1.callEndButton = true;
                myApp1.originalPhoneNumberTxFlag = 0;
                myApp1.callState = 0;

                // Clears the keypad only when its tab is selected and the content container holds
                // a KeypadFragment.
                BottomNavigationView nv = mainActivity.findViewById(R.id.nav_view);
                if (nv.getSelectedItemId() == R.id.navigation_keypad) {

                    final Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.content);
                    if (fragment instanceof KeypadFragment) {

                        final KeypadFragment keypadFragment = (KeypadFragment)fragment;

                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                keypadFragment.setTextView_phoneNumber("");
                                keypadFragment.setTextView_phoneName("");

                                Log.cwd(TAG, "20230921 l:1524 name, number is null");

                            }
                        });
                    }
                }

                // The registration dialog is posted through the handler and then to the UI thread,
                // and a null current activity is checked at each step.
                mainActivity.mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        MainActivity mainActivity = MainActivity.instance();
                        if (mainActivity == null)
                            return;

                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                MainActivity mainActivity = MainActivity.instance();
                                if (mainActivity == null)
                                    return;

                                // Yes opens the activation screen and a browser registration page,
                                // each after 250 ms. No sends the task to the back and finishes
                                // the activity.
                                AlertDialog.Builder callMismatchDialog = new AlertDialog.Builder(mainActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

                                callMismatchDialog.setTitle(mainActivity.getString(R.string.registation_failure1));

                                callMismatchDialog.setMessage(mainActivity.getString(R.string.selvalor_registration_url));

                                callMismatchDialog.setPositiveButton(mainActivity.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        //Show Register Menu
                                        dialog.dismiss();
                                        MainActivity mainActivity = MainActivity.instance();
                                        if (mainActivity == null)
                                            return;

                                        MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();

                                        if (myApp == null)
                                            return;

                                        // The activation intent is kept in
                                        // iLegalAgreementViewActivity so the delayed runnable can
                                        // start it from the current activity.
                                        myApp.iLegalAgreementViewActivity = new Intent().setClass(mainActivity, ActivationActivity.class);
                                        myApp.iLegalAgreementViewActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                        // A new Handler on the calling thread schedules both
                                        // launches; the two 250 ms delays run in the order they
                                        // were posted.
                                        Handler mHandler = new Handler();
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainActivity mainActivity = MainActivity.instance();
                                                if (mainActivity == null)
                                                    return;

                                                MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();

                                                if (myApp == null)
                                                    return;

                                                mainActivity.startActivity(myApp.iLegalAgreementViewActivity);
                                                mainActivity.overridePendingTransition(0, 0);
                                            }
                                        }, 250);
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainActivity mainActivity = MainActivity.instance();
                                                if (mainActivity == null)
                                                    return;

                                                String  browserUrl = "https://www.relay.example/register";
                                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
                                                mainActivity.startActivity(i);
                                            }
                                        }, 250);
                                    }
                                });

                                callMismatchDialog.setNeutralButton(mainActivity.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        //Close this app
                                        dialog.dismiss();

                                        MainActivity mainActivity = MainActivity.instance();
                                        if (mainActivity == null)
                                            return;

                                        // moveTaskToBack is called before finish, so the task
                                        // leaves the screen rather than showing an earlier
                                        // activity.
                                        mainActivity.moveTaskToBack(true);
                                        mainActivity.finish(); //Close this app
                                    }
                                });

                                AlertDialog alertDialog;
                                try {
                                    alertDialog = callMismatchDialog.create();


                                    // The window is fitted to its content and centered before
                                    // showing; a failure here is caught and no dialog appears.
                                    Window window = alertDialog.getWindow();
                                    window.setLayout((WindowManager.LayoutParams.WRAP_CONTENT), WindowManager.LayoutParams.WRAP_CONTENT);

                                    window.setGravity(Gravity.CENTER);
                                    alertDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                        });
                    }
                });
            }

            else if (result == 13) {

                // A result of 13 clears the keypad as for result 7, asks for voicemail info and
                // resets the same shared call state. It does not touch the registration
                // preferences.
                BottomNavigationView nv = mainActivity.findViewById(R.id.nav_view);
                if (nv.getSelectedItemId() == R.id.navigation_keypad) {

                    final Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.content);
                    if (fragment instanceof KeypadFragment) {

                        final KeypadFragment keypadFragment = (KeypadFragment)fragment;

                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                keypadFragment.setTextView_phoneNumber("");
                                keypadFragment.setTextView_phoneName("");

                                Log.cwd(TAG, "20230921 l:1685 name, number is null");

                            }
                        });
                    }
                }

                // The voicemail request runs only if the application already holds a TcpGetVmInfo;
                // none is created here.
                TcpGetVmInfo tcpGetVmInfo = myApp1.getTcpGetVmInfo();
                if( tcpGetVmInfo != null ){
                    try {
                        tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                        Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 009");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                myApp1.appStartFlag = false;

                myApp1.callType = 0;
                myApp1.appendCaptionData = "";
                myApp1.caption = "";
                myApp1.dateTimeEnd = 0;
                myApp1.dateTimeStart = 0;
                myApp1.name = "NONE";
                myApp1.incomingNumber = "NONE";
                myApp1.incomingNumber_orig = "NONE";
                myApp1.docUserNumber = "NONE";
                myApp1.recentDB_index = 0;
                myApp1.dialogueDB_index = 0;
                myApp1.callEndButton = true;
                myApp1.originalPhoneNumberTxFlag = 0;
                myApp1.callState = 0;
            }

        }
        }
    }

    /**
     * Reads two hex digits per byte, in either case. For example "0a1F" gives {0x0a, 0x1f}. An odd
     * last character is ignored, a non-hex pair throws NumberFormatException, and null or empty
     * input returns null.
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
     * Formats the first buffLening bytes as "0x%02x " entries with a newline after every eighth.
     * For example {0x0a, (byte) 0xff} with 2 gives "0x0a 0xff ". buffLening must not exceed
     * data.length.
     */
    public static String byteArrayToHex(byte[] dataInput, int buffLening)
    {

        byte[] data = dataInput;

        // Null or empty input returns an empty string before the length is used.
        if (data == null || data.length == 0) {
            return "";
        }

        int index = 0;
        final int length = buffLening;

        if(length == 0) return "";

        // Sized for three characters per byte; each entry takes five, so the builder grows as
        // needed.
        StringBuilder sb = new StringBuilder(length*3);

        while ( index < length ) {
            // For a Byte argument the x conversion prints negative values as unsigned, so (byte)
            // -1 gives 0xff rather than a sign.
            sb.append(String.format("0x%02x", data[index]) + " ");
            index++;
            // The newline follows every eighth byte, so a count that is a multiple of 8 ends with
            // a newline.
            if ((index % 8) == 0) {
                sb.append("\n");
            }
        }

        return sb.toString();
    }




}
