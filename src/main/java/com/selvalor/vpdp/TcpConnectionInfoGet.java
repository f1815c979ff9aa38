/*
 * Builds a connection-info request for a proxy server, sends it over TCP, and handles the server's
 * reply. ready_TCP_CONNECTION_INFO_GET waits briefly, then opens a fresh socket and connection on
 * a worker thread. It packs fields held on MyApplication into a length-prefixed, checksummed,
 * byte-shifted message, sends it, updates the navigation UI and arms a one-shot response timer.
 * The static DeConnectionInfoGetResult receives the reply fields as arguments and cancels that
 * timer through the instance held by MyApplication. It then either clears registration preferences
 * and closes the app, or stores the host, port and channel data and starts the TCP open stage, or
 * sends a call-fail report. The two classes share state mostly through MyApplication fields and
 * the public fields declared here.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.linphone.LinphoneService;
import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;

/**
 * DeConnectionInfoGetResult reaches the response timer and the preferences through the object
 * returned by MyApplication.getTcpConnectionInfoGet, so the request and the reply are linked only
 * when that object is the one that sent the request; a timer armed by any other instance would not
 * be cancelled by a reply.
 */
public class TcpConnectionInfoGet {
    private static final String TAG = TcpConnectionInfoGet.class.getSimpleName();
    private MainActivity mainActivity;
    private MyApplication myApp = null;
    /**
     * Opened on the "preferences" file with mode 0 (private). The static result handler also
     * writes through this field, so both sides read and clear the same APP_ACTION_REGISTER flag.
     */
    private SharedPreferences sharedPref = null;
    public Handler handler = null;

    /**
     * Byte count held in the receive buffer. It is reset to 0 together with zero-filling the
     * buffer each time a new connection is built.
     */
    public int tcpSocket_CONNECTION_INFO_GET_rxDataLen = 0;
    /**
     * Fixed 1024-byte receive buffer allocated once in the constructor and reused, after
     * zero-filling, for every request.
     */
    public byte[] tcpSocket_CONNECTION_INFO_GET_rxData = null;
    /**
     * Address resolved for the most recent request; it is replaced before each new socket is
     * created.
     */
    public IpAddress ipAddr_CONNECTION_INFO_GET = null;
    /**
     * Current socket. Before a new one is made, the previous one is closed and the field set to
     * null, so this object keeps at most one request socket open at a time.
     */
    public TcpSocket tcpSocket_CONNECTION_INFO_GET = null;
    /**
     * Current connection wrapping the socket. It is halted before replacement, on send failure and
     * when the response timer fires.
     */
    public TcpConnection tcpConn_CONNECTION_INFO_GET = null;
    /**
     * Created on the first request with the activity current at that moment, then reused for all
     * later requests.
     */
    public TcpConnectionListener_CONNECTION_INFO_GET tcpConnLis_CONNECTION_INFO_GET = null;
    /**
     * Non-null while a response wait is armed. It is cleared either by the timer task itself or by
     * DeConnectionInfoGetResult after cancelling it, and a new timer is only created while it is
     * null, so a pending wait is never replaced.
     */
    public Timer TCP_CONNECTION_INFO_GET_Rx_timer = null;
    /**
     * Second shift key for the outgoing message, derived from encoded bytes 3 and 4 and kept in
     * 0..255.
     */
    public int tcp_CONNECTION_INFO_GET_kn = 0;

    /**
     * Casts the application context to MyApplication, so the app must use that Application
     * subclass or construction throws ClassCastException.
     */
    public TcpConnectionInfoGet(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        myApp = (MyApplication)mainActivity.getApplicationContext();
        sharedPref = this.mainActivity.getSharedPreferences("preferences", 0);

        tcpSocket_CONNECTION_INFO_GET_rxData = new byte[1024];

    }

    /**
     * Returns at once: the socket work runs later on a separate thread, so errors there are only
     * logged and never reach the caller. Nothing is sent unless a MainActivity instance exists and
     * APP_ACTION_REGISTER is true.
     */
    public void ready_TCP_CONNECTION_INFO_GET() throws IOException {

        String LOG_TAG = TAG;
        Log.cwd(LOG_TAG, "20210520 - 20210304 - Tx ready_TCP_CONNECTION_INFO_GET");

        // Checks the live activity singleton rather than the activity stored at construction,
        // because its handler is used for posting below.
        final MainActivity maH = MainActivity.instance();
        if(maH == null) {
            Log.cwd(LOG_TAG, "ready_TCP_CONNECTION_INFO_GET(): InnoCapActivity.instance() == null");
            return;
        }

        // Delay in milliseconds passed to postDelayed: 0 normally, so the request runs on the next
        // handler pass.
        int tmpNumber = 0;

        // The default of false means that a device which has never stored the registration flag
        // sends nothing.
        if (!sharedPref.getBoolean("APP_ACTION_REGISTER", false))
            return;

        // Delay the request a little when there is no internet access yet
        if (!Connectivity.hasInternetAccess(maH)) {
            // The request waits 100 ms instead of 0 but still runs even if internet access is
            // still missing then.
            tmpNumber = 100;
            Log.log20170629(LOG_TAG, "Connectivity.hasInternetAccess : false - ready_TCP_CONNECTION_INFO_GET()");
        }

        // The handler runs the Runnable on the main thread, and that Runnable starts a new Thread,
        // because Android forbids socket I/O on the main thread.
        maH.mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        // Re-reads the activity because it may have been destroyed during the
                        // delay; if it is gone, nothing is sent and no timer is armed.
                        MainActivity ma = MainActivity.instance();
                        if (ma == null)
                            return;

                        IpAddress ipAddr;
                        try {

                            // Resolves the configured proxy host; a resolution failure ends the
                            // attempt after logging, leaving any earlier connection untouched.
                            ipAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);

                        } catch (UnknownHostException e) {

                            e.printStackTrace();
                            Log.tcp(TAG, "IpAddress Error : CONNECTION_INFO_GET");
                            return;

                        }


                        // Tears down the previous connection before the socket it wraps, so the
                        // old connection stops before its socket closes.
                        if (tcpConn_CONNECTION_INFO_GET != null) {
                            tcpConn_CONNECTION_INFO_GET.halt();
                        }

                        if (tcpSocket_CONNECTION_INFO_GET != null) {

                            try {

                                tcpSocket_CONNECTION_INFO_GET.close();
                                tcpSocket_CONNECTION_INFO_GET = null;

                            } catch (IOException e1) {

                                e1.printStackTrace();

                            }

                        }

                        ipAddr_CONNECTION_INFO_GET = ipAddr;

                        // Because the listener is built only once, it keeps the activity from the
                        // first request even if MainActivity is later recreated.
                        if (tcpConnLis_CONNECTION_INFO_GET == null)
                            tcpConnLis_CONNECTION_INFO_GET = new TcpConnectionListener_CONNECTION_INFO_GET(ma);

                        Log.tcp(TAG, "TcpSocket - CONNECTION_INFO_GET : start");

                        try {

                            // Opens the socket to the proxy port; the third argument is passed as
                            // null.
                            tcpSocket_CONNECTION_INFO_GET = new TcpSocket(ipAddr_CONNECTION_INFO_GET, myApp.TCP_PROXY_SERVER_PORT, null);

                        } catch (IOException e) {

                            e.printStackTrace();
                            Log.tcp(TAG, "TcpSocket Error : CONNECTION_INFO_GET");

                            // After a failed connect, the cleanup runs and the method returns
                            // before the response timer is armed, so no timeout fires for this
                            // attempt.
                            if (tcpConn_CONNECTION_INFO_GET != null) {
                                tcpConn_CONNECTION_INFO_GET.halt();
                            }

                            if (tcpSocket_CONNECTION_INFO_GET != null) {

                                try {

                                    tcpSocket_CONNECTION_INFO_GET.close();
                                    tcpSocket_CONNECTION_INFO_GET = null;

                                } catch (IOException e1) {

                                    e1.printStackTrace();

                                }

                            }

                            return;
                        }

                        // Resets the reply state to 0 for every new request. The reply handler
                        // only advances to the open stage while this is at most 0x02 and then sets
                        // 0x03, so each request allows one advance.
                        myApp.innoCapState = 0x00;

                        Log.tcp(TAG, "20210520 TcpConnection - CONNECTION_INFO_GET : start");

                        // The connection is created before the message is built, so the early
                        // return for a missing user number below leaves this connection in place.
                        tcpConn_CONNECTION_INFO_GET = new TcpConnection(tcpSocket_CONNECTION_INFO_GET, tcpConnLis_CONNECTION_INFO_GET);
                        tcpSocket_CONNECTION_INFO_GET_rxDataLen = 0;
                        Arrays.fill(tcpSocket_CONNECTION_INFO_GET_rxData, (byte) 0);

                        //------------------------------------------------------------------------------------------------------------------
                        //	TCP Send > Message Make
                        //------------------------------------------------------------------------------------------------------------------
                        byte[] tmpTxData = new byte[1024];
                        // Outgoing buffer of 1024 bytes; fields are appended at cnt, and after the
                        // checksum cnt is the total message length.
                        Arrays.fill(tmpTxData, (byte) 0);

                        int cnt = 0;
                        int i = 0;
                        byte checkSum = 0;
                        int tmpChecksumIndex = 0;

                        // Two placeholder bytes at index 0 and 1 for the big-endian length, filled
                        // in after the checksum is known.
                        tmpTxData[cnt++] = (byte) (0x00);
                        tmpTxData[cnt++] = (byte) (0x00);

                        // Message ID low byte at index 2, the first byte covered by both the
                        // checksum and the first shift.
                        tmpTxData[cnt++] = (byte) (MsgID.MIPX_MSG_CONNECTION_INFO_GET & 0x00FF);

                        //	CaptionUserNumber
                        String s11 = myApp.captionUserNumber;
                        // A null caption user number is reloaded from preferences, with "NONE" as
                        // the default, and kept on MyApplication for later calls.
                        if (s11 == null) {
                            myApp.captionUserNumber = "";
                            myApp.captionUserNumber = sharedPref.getString("CaptionUserNumber", "NONE");
                        }
                        s11 = myApp.captionUserNumber;
                        // Each string field is one length byte followed by the raw bytes from
                        // getBytes() in the platform charset; for example "NONE" encodes as 0x04
                        // 'N' 'O' 'N' 'E'. The byte cast keeps only the low 8 bits of the count.
                        tmpTxData[cnt++] = (byte) (s11.getBytes().length);
                        for (i = 0; i < s11.getBytes().length; i++) tmpTxData[cnt++] = s11.getBytes()[i];

                        //	Call Type
                        tmpTxData[cnt++] = (byte) (myApp.callType & 0x00FF);

                        //	User Number
                        if(myApp.docUserNumber == null){
                            // This check only runs when the field was null. If the stored value is
                            // "NONE" or empty, the socket is closed, a toast is shown and nothing
                            // is sent. A field already holding any value, including "NONE", goes
                            // straight to encoding.
                            myApp.docUserNumber = sharedPref.getString("myApp_docUserNumber", "NONE");
                            if (myApp.docUserNumber.equalsIgnoreCase("NONE") || myApp.docUserNumber.length() <= 0) {
                                if (tcpSocket_CONNECTION_INFO_GET != null) {
                                    try {
                                        tcpSocket_CONNECTION_INFO_GET.close();
                                        tcpSocket_CONNECTION_INFO_GET = null;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Toasts must be shown on the UI thread, and this code runs on the
                                // worker thread.
                                maH.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ma.getApplicationContext(), "Wrong Number, Please Again", Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                        }
                        // From here on docUserNumber is non-null, which the emergency-number
                        // comparisons below depend on.
                        s11 = myApp.docUserNumber;

                        tmpTxData[cnt++] = (byte) (s11.getBytes().length);
                        for (i = 0; i < s11.getBytes().length; i++) {
                            tmpTxData[cnt++] = s11.getBytes()[i];
                        }

                        //	NetworkClass
                        ma.checkDataNetworkType();

                        // One byte for the network class: the Wi-Fi constant, a mobile subtype 1
                        // to 20, or the unknown or no-connection constants from getNetworkClass1.
                        tmpTxData[cnt++] = (byte) (getNetworkClass1(ma) & 0x00FF);

                        //	Protocol Version
                        tmpTxData[cnt++] = (byte) (ParameterID.MIPX_PPROTOCOL_VPDP_TCP & 0x00FF);
                        //	Language
                        tmpTxData[cnt++] = (byte) (myApp.language & 0x00FF);

                        //	UserPhoneNumber
                        if (myApp.originalMyPhoneNumber == null) {
                            // A missing phone number is stored as "NONE" on MyApplication, so it
                            // is sent as the four bytes of that word, not as an empty field.
                            myApp.originalMyPhoneNumber = "NONE";
                            Log.cwd(TAG, "myApp.originalMyPhoneNumber is NULL");
                        }
                        s11 = myApp.originalMyPhoneNumber;
                        tmpTxData[cnt++] = (byte) (s11.getBytes().length);
                        for (i = 0; i < s11.getBytes().length; i++) {
                            tmpTxData[cnt++] = s11.getBytes()[i];
                        }

                        //	Application Major/Minor/Patch Version
                        tmpTxData[cnt++] = (byte) (myApp.appVersionCodeMajor & 0x00FF);
                        // Major, minor and patch are sent as one byte each, keeping only the low 8
                        // bits of each value.
                        tmpTxData[cnt++] = (byte) (myApp.appVersionCodeMinor & 0x00FF);
                        tmpTxData[cnt++] = (byte) (myApp.appVersionCodePatch & 0x00FF);

                        //	GPS (sent only for emergency numbers)
                        //	adminArea
                        if(myApp.adminArea == null){
                            // Each location field is normalised from null to "" before use, so the
                            // later equalsIgnoreCase calls cannot throw.
                            myApp.adminArea = "";
                        }
                        // The location text is sent only when docUserNumber is exactly one of the
                        // four listed numbers, compared case-insensitively. For any other number
                        // an empty field, a single 0x00 length byte, is sent.
                        s11 = "";
                        if ( myApp.docUserNumber.equalsIgnoreCase("9999")  ||
                                myApp.docUserNumber.equalsIgnoreCase("933")   ||
                                myApp.docUserNumber.equalsIgnoreCase("119")   ||
                                myApp.docUserNumber.equalsIgnoreCase("911")   ) {
                            s11 = myApp.adminArea;
                            // A stored literal "NONE" is sent as an empty field rather than as the
                            // word.
                            if (s11.equalsIgnoreCase("NONE")) {
                                s11 = "";
                            }
                        }
                        tmpTxData[cnt++] = (byte) (s11.getBytes().length);
                        for (i = 0; i < s11.getBytes().length; i++) {
                            tmpTxData[cnt++] = s11.getBytes()[i];
                        }

                        Log.log20170831GpsInfo(TAG, "Admin-Area: " + s11);

                        //	PostalCode
                        if(myApp.postalCode == null){
                            myApp.postalCode = "";
                        }
                        // Postal code follows the same rule as the admin area: real text only for
                        // the four listed numbers, otherwise an empty field.
                        s11 = "";
                        if ( myApp.docUserNumber.equalsIgnoreCase("9999")  ||
                                myApp.docUserNumber.equalsIgnoreCase("933")   ||
                                myApp.docUserNumber.equalsIgnoreCase("119")   ||
                                myApp.docUserNumber.equalsIgnoreCase("911")   ) {
                            s11 = myApp.postalCode;
                            if (s11.equalsIgnoreCase("NONE")) {
                                s11 = "";
                            }
                        }
                        tmpTxData[cnt++] = (byte) (s11.getBytes().length);
                        for (i = 0; i < s11.getBytes().length; i++) {
                            tmpTxData[cnt++] = s11.getBytes()[i];
                        }

                        Log.log20170831GpsInfo(TAG, "PostalCode: " + s11);

                        //	Locality
                        if(myApp.locality == null){
                            myApp.locality = "";
                        }
                        // Locality follows the same rule: sent only for the four listed numbers,
                        // and "NONE" becomes empty.
                        s11 = "";
                        if ( myApp.docUserNumber.equalsIgnoreCase("9999")  ||
                                myApp.docUserNumber.equalsIgnoreCase("933")   ||
                                myApp.docUserNumber.equalsIgnoreCase("119")   ||
                                myApp.docUserNumber.equalsIgnoreCase("911")   ) {
                            s11 = myApp.locality;
                            if (s11.equalsIgnoreCase("NONE")) {
                                s11 = "";
                            }
                        }
                        tmpTxData[cnt++] = (byte) (s11.getBytes().length);
                        for (i = 0; i < s11.getBytes().length; i++) {
                            tmpTxData[cnt++] = s11.getBytes()[i];
                        }

                        Log.log20170831GpsInfo(TAG, "Locality: " + s11);

                        //	Longitude
                        if(myApp.longitude == null){
                            myApp.longitude = "";
                        }
                        // Longitude follows the same rule: sent only for the four listed numbers,
                        // and "NONE" becomes empty.
                        s11 = "";
                        if ( myApp.docUserNumber.equalsIgnoreCase("9999")  ||
                                myApp.docUserNumber.equalsIgnoreCase("933")   ||
                                myApp.docUserNumber.equalsIgnoreCase("119")   ||
                                myApp.docUserNumber.equalsIgnoreCase("911")   ) {
                            s11 = myApp.longitude;
                            if (s11.equalsIgnoreCase("NONE")) {
                                s11 = "";
                            }
                        }
                        tmpTxData[cnt++] = (byte) (s11.getBytes().length);
                        for (i = 0; i < s11.getBytes().length; i++) {
                            tmpTxData[cnt++] = s11.getBytes()[i];
                        }

                        Log.log20170831GpsInfo(TAG, "Longitude: " + s11);

                        //	Latitude (time zone name key for non-emergency numbers)
                        if(myApp.latitude == null){
                            myApp.latitude = "";
                        }
                        // Unlike the other location fields, this slot always carries text: the
                        // latitude for the four listed numbers, otherwise a time zone name.
                        if ( myApp.docUserNumber.equalsIgnoreCase("9999")  ||
                                myApp.docUserNumber.equalsIgnoreCase("933")   ||
                                myApp.docUserNumber.equalsIgnoreCase("119")   ||
                                myApp.docUserNumber.equalsIgnoreCase("911")   ) {
                            s11 = myApp.latitude;
                            if (s11.equalsIgnoreCase("NONE")) {
                                s11 = "";
                            }
                        } else {
                            // Joda-Time's short name key for the device's default zone at this
                            // instant, so it follows daylight saving; America/Los_Angeles yields
                            // "PST" in winter and "PDT" in summer. forID throws
                            // IllegalArgumentException for a zone ID Joda does not know, and that
                            // exception would end this thread.
                            s11 = DateTimeZone.forID(TimeZone.getDefault().getID()).getNameKey(DateTimeUtils.currentTimeMillis());
                        }

                        tmpTxData[cnt++] = (byte) (s11.getBytes().length);
                        for (i = 0; i < s11.getBytes().length; i++) {
                            tmpTxData[cnt++] = s11.getBytes()[i];
                        }

                        Log.log20170831GpsInfo(TAG, "Latitude: " + s11);

                        //	POI (contact name for non-emergency numbers)
                        if(myApp.poi == null){
                            myApp.poi = "";
                        }
                        // For the four listed numbers this slot carries the stored point of
                        // interest; for any other number it carries the contact name of the
                        // caller.
                        if ( myApp.docUserNumber.equalsIgnoreCase("9999")  ||
                                myApp.docUserNumber.equalsIgnoreCase("933")   ||
                                myApp.docUserNumber.equalsIgnoreCase("119")   ||
                                myApp.docUserNumber.equalsIgnoreCase("911")   ) {
                            s11 = myApp.poi;
                            if (s11.equalsIgnoreCase("NONE")) {
                                s11 = "";
                            }
                        } else {
                            // A null or empty incoming number falls back to docUserNumber, and
                            // that fallback is written back to MyApplication.
                            if (myApp.incomingNumber == null) {
                                myApp.incomingNumber = myApp.docUserNumber;
                            }
                            else if (myApp.incomingNumber.length() == 0) {
                                myApp.incomingNumber = myApp.docUserNumber;
                            }
                            try {
                                // stripSeparators keeps only dialable characters, so "(555)
                                // 123-4567" becomes "5551234567" before the contact lookup. Any
                                // exception from the lookup sends an empty name.
                                s11 = maH.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.incomingNumber));
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                s11 = "";
                            }
                        }
                        tmpTxData[cnt++] = (byte) (s11.getBytes().length);
                        for (i = 0; i < s11.getBytes().length; i++) {
                            tmpTxData[cnt++] = s11.getBytes()[i];
                        }

                        Log.log20170831GpsInfo(TAG, "POI: " + s11);

                        //	Device Index
                        tmpTxData[cnt++] = (byte) (((myApp.devIdx >> 56) & 0x00FF));
                        tmpTxData[cnt++] = (byte) (((myApp.devIdx >> 48) & 0x00FF));
                        tmpTxData[cnt++] = (byte) (((myApp.devIdx >> 40) & 0x00FF));
                        tmpTxData[cnt++] = (byte) (((myApp.devIdx >> 32) & 0x00FF));
                        tmpTxData[cnt++] = (byte) (((myApp.devIdx >> 24) & 0x00FF));
                        tmpTxData[cnt++] = (byte) (((myApp.devIdx >> 16) & 0x00FF));
                        tmpTxData[cnt++] = (byte) (((myApp.devIdx >> 8) & 0x00FF));
                        tmpTxData[cnt++] = (byte) ((myApp.devIdx & 0x00FF));
                        //	Voicemail Index
                        tmpTxData[cnt++] = (byte) (((myApp.vmIdx >> 24) & 0x00FF));
                        tmpTxData[cnt++] = (byte) (((myApp.vmIdx >> 16) & 0x00FF));
                        tmpTxData[cnt++] = (byte) (((myApp.vmIdx >> 8) & 0x00FF));
                        tmpTxData[cnt++] = (byte) ((myApp.vmIdx & 0x00FF));

                        // The checksum starts at the message ID, so it excludes the two length
                        // bytes.
                        tmpChecksumIndex = 2;
                        //	TCP Send > CheckSum
                        checkSum = 0;
                        // Byte addition wraps modulo 256; for example 0x90 + 0x80 leaves 0x10.
                        for (i = tmpChecksumIndex; i < cnt; i++) {
                            checkSum += tmpTxData[i];
                        }
                        // The checksum is stored unshifted as the last byte, because both shift
                        // loops below stop one byte before cnt.
                        tmpTxData[cnt++] = checkSum;

                        //	TCP Send > Len
                        tmpTxData[0] = (byte) (((cnt - 2) >> 8) & 0xFF);
                        tmpTxData[1] = (byte) (((cnt - 2) >> 0) & 0xFF);

                        //	TCP Send > Add N
                        int n = (tmpTxData[0] & 0x00FF) + (tmpTxData[1] & 0x00FF);
                        for (i = 2; i < cnt - 1; i++) {
                            tmpTxData[i] = (byte) (tmpTxData[i] + n);
                        }

                        // Computed from bytes 3 and 4 after the first shift, then masked to
                        // 0..255; for example 0x34 and 0x80 give kn = 0xB4. The second loop starts
                        // at index 5, so those two bytes stay unchanged by kn and the receiver can
                        // derive kn the same way.
                        tcp_CONNECTION_INFO_GET_kn = (tmpTxData[3] & 0x00FF) + (tmpTxData[4] & 0x00FF);
                        tcp_CONNECTION_INFO_GET_kn &= 0x00FF;

                        // Second shift over index 5 up to the byte before the checksum, applied on
                        // top of the first.
                        for (i = 5; i < cnt - 1; i++) {
                            tmpTxData[i] = (byte) (tmpTxData[i] + tcp_CONNECTION_INFO_GET_kn);
                        }

                        if(tcpConn_CONNECTION_INFO_GET == null) {
                            return;
                        }
                        try {
                            // Sends exactly cnt bytes: length, shifted body and checksum.
                            tcpConn_CONNECTION_INFO_GET.send(tmpTxData, 0, cnt);

                            // After a successful send, resets per-call flags; the speakerphone
                            // mode comes from preferences and defaults to true.
                            myApp.microphoneFlag = true;
                            myApp.inCallActivitySpeakerPhoneFlag = sharedPref.getBoolean("SPEAKER_PHONE_MODE", true);
                            myApp.inCallActivityAutoScrollFlag = true;
                            myApp.bluetoothDeviceConnectFlag = false;
                            myApp.headsetPluggedFlag = false;
                            Log.cwd(TAG, "20230921 l:867 20210811 02 - Tx ConnectionInfoGet() ");

                            BottomNavigationView navView = (BottomNavigationView) maH.findViewById(R.id.nav_view);

                            // On the voicemail tab, an outbound call type leaves the UI alone. Any
                            // other type switches to the keypad tab and starts the calling dialog
                            // on the UI thread.
                            if (navView.getSelectedItemId() == R.id.navigation_voicemail) {
                                if (myApp.callType != ParameterID.MIPX_CALL_TYPE_OB) {
                                    maH.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            navView.setSelectedItemId(R.id.navigation_keypad);
                                            maH.callingProgressDialogStart();
                                        }
                                    });
                                }

                            } else if (navView.getSelectedItemId() == R.id.navigation_keypad) {
                                Log.cwd(TAG, "20230921 l:884 20210811 02 - Tx ConnectionInfoGet() : ma.callingProgressDialogStart");
                                // On the keypad tab, the calling dialog is started directly, and
                                // the number shown on the keypad is refreshed through the main
                                // handler.
                                maH.callingProgressDialogStart();

                                maH.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        KeypadFragment keypadFragment =
                                                (KeypadFragment) maH.getSupportFragmentManager()
                                                        .findFragmentByTag(maH.getString(R.string.title_keypad));
                                        if (keypadFragment != null) {
                                            String s = PhoneNumberUtils.stripSeparators(myApp.docUserNumber);
                                            // Keeps only the last 10 digits of an 11-digit or
                                            // longer number; "15551234567" becomes "5551234567"
                                            // before Lf_PhoneFormat.number formats it. The contact
                                            // name is then looked up with the formatted string.
                                            if(s.length() >= 11){
                                                s = s.substring(s.length()-10);
                                            }
                                            s = Lf_PhoneFormat.number(s);
                                            keypadFragment.setTextView_phoneNumber(s);
                                            keypadFragment.setTextView_phoneName(maH.retrieveContactName(s));
                                        }
                                    }
                                });

                            } else {
                                // On any other tab, switches to the keypad tab and starts the
                                // calling dialog on the UI thread.
                                maH.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        navView.setSelectedItemId(R.id.navigation_keypad);
                                        maH.callingProgressDialogStart();
                                    }
                                });
                            }

                            // A separate thread asks the voicemail fragment to show its calling
                            // progress; a missing fragment is skipped and any exception is only
                            // logged.
                            Thread thread1 = new Thread(){
                                public void run() {
                                    try {
                                        VoiceMailFragment voiceMailFragment =
                                                (VoiceMailFragment) maH.getSupportFragmentManager().findFragmentByTag(maH.getString(R.string.title_voicemail));
                                        if (voiceMailFragment != null) {
                                            voiceMailFragment.showProgressBar_Calling();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            thread1.start();

                        } catch (IOException e1) {
                            // A send failure halts and closes but leaves the socket field set, and
                            // returns before the response timer is armed. The next request's
                            // teardown closes that socket again.
                            e1.printStackTrace();
                            if (tcpConn_CONNECTION_INFO_GET != null) {
                                tcpConn_CONNECTION_INFO_GET.halt();
                            }

                            if (tcpSocket_CONNECTION_INFO_GET != null) {
                                try {
                                    tcpSocket_CONNECTION_INFO_GET.close();
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                            }
                            return;
                        }

                        // Response timeout: drop the connection and close the incoming call screen
                        if( TCP_CONNECTION_INFO_GET_Rx_timer == null){
                            // Arms a one-shot timeout of ParameterID.TCP_RX_MSG_TIMER_VALUE
                            // milliseconds, but only if no wait is already pending.
                            try{
                                TCP_CONNECTION_INFO_GET_Rx_timer = new Timer();
                                TCP_CONNECTION_INFO_GET_Rx_timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Runs on the Timer's own background thread, so ending the
                                        // incoming call screen is posted to the UI thread below.
                                        MainActivity ma = MainActivity.instance();
                                        if (ma == null)
                                            return;

                                        // The field is cleared first so that a later request can
                                        // arm a fresh timer even if the cleanup below throws.
                                        TCP_CONNECTION_INFO_GET_Rx_timer = null;

                                        if (tcpConn_CONNECTION_INFO_GET != null) {
                                            tcpConn_CONNECTION_INFO_GET.halt();
                                        }

                                        if (tcpSocket_CONNECTION_INFO_GET != null) {

                                            try {

                                                tcpSocket_CONNECTION_INFO_GET.close();

                                            } catch (IOException e) {

                                                e.printStackTrace();

                                            }

                                        }
                                        if(ma.checkDataNetworkType() == 0) {

                                        }
                                        // When no reply arrived in time, closes the incoming call
                                        // screen if it is showing.
                                        ma.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                IncomingCallActivity incomingCallActivity = IncomingCallActivity.instance();
                                                if (incomingCallActivity != null) {
                                                    incomingCallActivity.finish();
                                                }
                                            }
                                        });

                                    }

                                }, ParameterID.TCP_RX_MSG_TIMER_VALUE);

                            }catch(Exception e3) {
                                e3.printStackTrace();
                            }
                        }

                    }
                }.start();
            }
        }, tmpNumber);
    }

    // VPDP Server -> VPDP Client : connection info result (host, port, SockId, etc.)
    public static void DeConnectionInfoGetResult(
            final int callType, final String hostAddress, final int hostPort,
            final long callIndex, final String callIndexStr,
            final int nodeId, final int sockId, final int trafficChannelId,
            final String docNumber, final int result, final int registerRequired,
            final int checkSumResult) {

        // Works through the reply in a fixed order: clear the caption counters, cancel the pending
        // response timer, check the port, dismiss the calling dialog, then branch on
        // checkSumResult, registerRequired and result.
        String LOG_TAG = TAG;

        Log.d(LOG_TAG, "20230526 20210429 - 20210430 : DeConnectionInfoGetResult: " +
                "callType: " + callType +
                ", hostAddress: " + hostAddress +
                ", hostPort: " + hostPort +
                ", trafficChannelId: " + trafficChannelId +
                ", docNumber: " + docNumber +
                ", result: " + result +
                ", registerRequired: " + registerRequired +
                ", callIndex: " + callIndex +
                ", callIndexStr: " + callIndexStr +
                ", checkSumResult: " + checkSumResult
        );

        Log.cwd(LOG_TAG, "20230308 01 - 20210827 01 - Rx DeConnectionInfoGetResult");

        final MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        // Everything below reads and writes per-call state on this shared MyApplication object.
        final MyApplication myApp = (MyApplication) ma.getApplicationContext();
        if (myApp == null)
            return;

        // The keypad text is read only for the log line; the two bare getter calls have no other
        // effect here.
        Fragment keypadFragment = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_keypad));
        if(keypadFragment instanceof KeypadFragment) {
            ((KeypadFragment) keypadFragment).getTextView_phoneName();
            ((KeypadFragment) keypadFragment).getTextView_phoneNumber();
            Log.cwd(LOG_TAG, "20230308 03 - keypadFragment.getTextView_phoneNumber(): " + ((KeypadFragment) keypadFragment).getTextView_phoneNumber());
        }
        VoiceMailFragment vmFragment =
                (VoiceMailFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_voicemail));
        if (vmFragment != null) {
            vmFragment.showProgressBar_Calling();
        }

        // Caption counters and text are cleared for the new call before any branch, so even failed
        // replies reset them.
        myApp.rxCaptionOrigLen = 0;
        myApp.rxCaptionLen = 0;
        myApp.displayCaptionLen = 0;
        myApp.caption = "";
        myApp.caption = "";
        Log.cwd(LOG_TAG, "20230521 l:1121 myApp.caption is clear");

        // Without this instance, the handler stops before cancelling the timer, so the pending
        // timeout would still fire and close the incoming call screen.
        TcpConnectionInfoGet tcpConnectionInfoGet = myApp.getTcpConnectionInfoGet();
        if (tcpConnectionInfoGet == null) {
            return;
        }
        // Cancelling stops the timeout from halting the connection and finishing the incoming call
        // screen after a reply has arrived. Clearing the field lets the next request arm a new
        // timer.
        Timer tcpResponseTimer = tcpConnectionInfoGet.TCP_CONNECTION_INFO_GET_Rx_timer;
        if (tcpResponseTimer != null) {
            tcpResponseTimer.cancel();
            tcpConnectionInfoGet.TCP_CONNECTION_INFO_GET_Rx_timer = null;
        }

        // A zero port ends handling here, before the calling dialog is dismissed, so that dialog
        // stays shown.
        if (hostPort == 0) {
            Log.cwd(LOG_TAG, "MSG_CONNECTION_INFO_GET Server-Port Error!!!");
            return;
        }

        // This range check only logs; a port outside it continues through the handler unchanged.
        if((hostPort > 0) && (hostPort < 65535)) {
            Log.cwd(LOG_TAG, "hostPort : " + hostPort);
            //	Have Already Tracking NW Connection Call
            if(myApp.tcpHostPort > 0){
                Log.cwd(LOG_TAG, "myApp.tcpHostPort : " + myApp.tcpHostPort);
                TcpConnectionOpen tcpConnectionOpen = myApp.getTcpConnectionOpen();
                if (tcpConnectionOpen != null) {
                    Log.cwd(LOG_TAG, "tcpConnectionOpen != null");
                }
            }

        }

        // Dismisses and drops the calling dialog if it is showing, so a later check does not see a
        // stale dialog.
        if (ma.progressDialogCalling != null && ma.progressDialogCalling.isShowing()) {
            ma.progressDialogCalling.dismiss();
            ma.progressDialogCalling = null;
        }

        Log.cwd(LOG_TAG, "20210728 03 - 0004 00001");

        // Only a checkSumResult of 0 is acted on; any other value goes straight to the call-fail
        // report at the end.
        if (checkSumResult == 0x00) {
            Log.cwd(LOG_TAG, "checkSumResult == 0");

            // Registration required: deactivate the app
            if (registerRequired == 0x01) {

                // With registration required and result 0, an outbound call has its Linphone calls
                // terminated, open dialogs are stopped, and an inbound call has its per-call state
                // reset to "NONE" or zero values.
                if (result == 0x00) {

                    if (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB) {
                        Log.linphone(LOG_TAG, "terminateAllCalls()");
                        LinphoneManager.getLc().terminateAllCalls();
                    }

                    if (ma.loadingAlertDialogBuilder != null) {
                        ma.loadingAlertDialogBuilder.dismiss();
                        ma.loadingAlertDialogBuilder = null;
                        ma.loadingAlertDialog = null;
                    }

                    ma.callingProgressDialogStop();

                    // Resetting docUserNumber to "NONE" here means the next request's null check
                    // does not reload it from preferences.
                    if (myApp.callType == ParameterID.MIPX_CALL_TYPE_IB) {
                        myApp.appStartFlag = false;
                        myApp.callType = 0;
                        myApp.appendCaptionData = "";
                        myApp.caption = "";
                        myApp.caption = "";
                        Log.cwd(LOG_TAG, "20230521 l:1214 myApp.caption is clear");
                        myApp.dateTimeEnd = 0L;
                        myApp.dateTimeStart = 0L;
                        myApp.name = "NONE";
                        myApp.incomingNumber = "NONE";
                        myApp.incomingNumber_orig = "NONE";
                        myApp.docUserNumber = "NONE";
                        myApp.recentDB_index = 0L;
                        myApp.dialogueDB_index = 0L;
                        myApp.callEndButton = true;
                        myApp.originalPhoneNumberTxFlag = 0;
                        myApp.callState = 0; 
                        myApp.flag1 = 0;
                        myApp.flag2 = 0L;
                        myApp.flag3 = "";

                    }

                }
                // Whatever the result value, a registration-required reply always shows this
                // toast, clears the flags below and closes the activity.
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity ma = MainActivity.instance();
                        if (ma == null)
                            return;

                        Toast.makeText(ma.getApplicationContext(), "Need to activate", Toast.LENGTH_LONG).show();

                    }

                });
                // Clearing APP_ACTION_REGISTER makes every later ready_TCP_CONNECTION_INFO_GET
                // call return early until the flag is set true again.
                SharedPreferences.Editor sharedPrefEdit = tcpConnectionInfoGet.sharedPref.edit();
                sharedPrefEdit.putBoolean("APP_ACTION_REGISTER", false);
                sharedPrefEdit.putBoolean("LEGAL_AGREEMENT", false);
                sharedPrefEdit.putBoolean("APP_JNI_LOAD", false);
                sharedPrefEdit.putBoolean("APP_FIRST_START_FLAG", false);
                sharedPrefEdit.putBoolean("JNI_INITIAL_OK_FLAG", false);
                sharedPrefEdit.putBoolean("ONLY_OUTBOUND_CALL_MODE", true);
                sharedPrefEdit.apply(); // asynchronous version

                // After 200 ms, moves the task to the back and finishes the activity. The instance
                // is re-read, so nothing happens if it is already gone.
                ma.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity ma = MainActivity.instance();
                        if (ma == null)
                            return;
                        ma.moveTaskToBack(true);
                        ma.finish();
                    }
                }, 200);

            } else {
                // Any registerRequired value other than 0x01 takes this path.
                Log.cwd(LOG_TAG, "20210728 03 - 0004 00003");

                Log.cwd(LOG_TAG, "registerRequired : " + registerRequired);

                if (ma.loadingAlertDialogBuilder != null) {
                    ma.loadingAlertDialogBuilder.dismiss();
                    ma.loadingAlertDialogBuilder = null;
                    ma.loadingAlertDialog = null;
                }

                // Result 0 is the success path: the reply values are stored and the open stage is
                // started.
                if (result == 0x00) {
                    Log.cwd(LOG_TAG, "20210728 03 - 0004 00004");

                    IncomingCallActivity incomingCallActivity =
                            IncomingCallActivity.instance();
                    if (incomingCallActivity != null) {
                        incomingCallActivity.setTextCaptionCallProgress(
                                incomingCallActivity.getString(R.string.caption_call_rx_connection_info_get_result));
                    }

                    // Stores the reply's call type, channel, number, call index, host, port,
                    // socket and node IDs. The same host and port are also copied into the
                    // TCP_WCTSS_SERVER fields.
                    myApp.callType = callType;

                    myApp.channelId = trafficChannelId;
                    myApp.trafficChannelId = trafficChannelId;
                    myApp.docUserNumber = docNumber;
                    myApp.callIndex = callIndex;

                    myApp.tcpHostAddress = hostAddress;
                    myApp.tcpHostPort = hostPort;
                    myApp.sockId = sockId;
                    myApp.nodeId = nodeId;

                    myApp.TCP_WCTSS_SERVER_IP = hostAddress;
                    myApp.TCP_WCTSS_SERVER_PORT = hostPort;

                    // Sets playback and microphone gain to 0.0f and unmutes the system microphone,
                    // but only while the Linphone manager exists.
                    if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                        LinphoneManager.getLc().setPlaybackGain(0.0f);
                        LinphoneManager.getLc().setMicrophoneGain(0.0f);
                        AudioManager audioManager = (AudioManager) ma.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            audioManager.setMicrophoneMute(false);
                        }
                    }

                    myApp.inCallViewDisplayFlag = 0x01;


                    // Guards against a repeated reply: the request sets the state to 0, the first
                    // reply sets it to 3, and a later reply sees 3 and returns. That return also
                    // skips the service start, the recents row and the open stage.
                    if (myApp.innoCapState > 0x02) {
                        Log.cwd(LOG_TAG, "20230909 012 - innoCapState: " + myApp.innoCapState);
                        return;
                    }

                    Log.cwd(LOG_TAG, "20230905 20230911 011 innoCapState: " + myApp.innoCapState);

                    myApp.innoCapState = 0x03;

                    Log.cwd(LOG_TAG, "20230905 20230911 012 innoCapState: 0x03");

                    // Starts the Linphone service if it is not ready, chosen by SDK level. On 33
                    // and up it starts a foreground service only when notification permission is
                    // granted, so without it nothing starts. On 31 and 32 it enqueues BackupWorker
                    // instead. On 26 to 30 it starts a foreground service, and below 26 a plain
                    // service.
                    if (!LinphoneService.isReady()) {

                        MainActivity activity2 = MainActivity.instance();
                        if (activity2 != null) {
                            final Intent linphoneService = new Intent(activity2, LinphoneService.class);

                            linphoneService.setFlags(0x00200000);
                            linphoneService.setAction(Intent.ACTION_MAIN);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if (ContextCompat.checkSelfPermission(activity2 , Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                    activity2.getApplicationContext().startForegroundService(linphoneService);
                                }
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                OneTimeWorkRequest backupWorkRequest =
                                        new OneTimeWorkRequest.Builder(BackupWorker.class)
                                                .addTag("BACKUP_WORKER_TAG")
                                                .build();
                                WorkManager
                                        .getInstance(activity2)
                                        .enqueue(backupWorkRequest);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                activity2.getApplicationContext().startForegroundService(linphoneService);
                            } else {
                                activity2.startService(linphoneService);
                            }
                        }

                    }

                    // Refreshes SIP registration only when the manager exists and no call is in
                    // progress.
                    if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                        if (LinphoneManager.getLc().getCurrentCall() == null) {

                            LinphoneManager.getLc().refreshRegisters();
                            Log.cwd(LOG_TAG, "20230905 20230911 013 refreshRegisters");

                        }
                    }

                    // The Runnables below are posted in order from a non-UI caller, so the calling
                    // dialog, the recents row and the open stage run in that order on the UI
                    // thread.
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ma.callingProgressDialogStart();
                        }
                    });

                    Log.cwd(LOG_TAG, "20210729 001 20210728 03 - 0004 00005 : callType : " + callType);

                    // Only the three inbound call types add a recents row; other types go straight
                    // to the open stage.
                    if ((callType == ParameterID.MIPX_CALL_TYPE_IB) ||
                            (callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB) ||
                            (callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB)) {

                        Log.cwd(LOG_TAG, "20220622 - 04 - 001 : IB, SPAM_IB, ROBO_IB , insertTable");

                        myApp.flag1 = 0;
                        myApp.flag2 = 0L;
                        myApp.flag3 = "";
                        myApp.callType = callType;

                        // recents DB insert
                        ma.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The activity and application are re-read on the UI thread
                                // because they may have changed since the reply arrived.
                                MainActivity ma = MainActivity.instance();
                                if (ma == null)
                                    return;

                                MyApplication myApp = (MyApplication) ma.getApplicationContext();
                                if (myApp == null)
                                    return;

                                if (myApp != null) {

                                    // This local string shadows the method parameter of the same
                                    // name and is rebuilt from myApp.callIndex below.
                                    String callIndexStr = "0";
                                    // The recents table is opened and closed within this Runnable,
                                    // so every reply uses its own database handle.
                                    DBAdapter db = new DBAdapter(ma, null, ParameterID.DB_TABLE_NAME_RECENTS);
                                    db.open();

                                    ContentValues contentValues = new ContentValues();

                                    myApp.dateTimeStart = (new Date()).getTime();

                                    // A null number falls back to the number taken from contacts.
                                    if(myApp.docUserNumber == null){
                                        myApp.docUserNumber = myApp.contactsPhoneNumber;
                                    }

                                    // A null name or a stored "NONE" is replaced with the contact
                                    // lookup for the number.
                                    if (myApp.name == null) {
                                        myApp.name = ma.retrieveContactName(myApp.docUserNumber);
                                    } else {
                                        if (myApp.name.equalsIgnoreCase("NONE")) {
                                            myApp.name = ma.retrieveContactName(myApp.docUserNumber);
                                        }
                                    }

                                    if(myApp.spamCallFiltering_a_type == null) {
                                        myApp.spamCallFiltering_a_type = "";
                                    }

                                    // Picks the stored call type. Outbound is kept as is.
                                    // Otherwise a caller with no contact name is stored as SPAM_IB
                                    // for filter type "S", ROBO_IB for "R" and IB for anything
                                    // else, so an unknown number flagged "R" is stored as ROBO_IB.
                                    // A caller with a contact name is always stored as IB.
                                    if (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB) {

                                        contentValues.put("h_callType", myApp.callType);

                                        myApp.spamCallFiltering_a_type = "";

                                    } else {
                                        if (myApp.name.length() == 0) {
                                            try {
                                                if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                                                    contentValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_SPAM_IB);
                                                } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                                                    contentValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_ROBO_IB);
                                                } else {
                                                    contentValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_IB);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                myApp.spamCallFiltering_a_type = "";
                                                contentValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_IB);
                                            }
                                        } else {
                                            contentValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_IB);
                                        }
                                    }

                                    contentValues.put("h_callPhoneNumber", myApp.docUserNumber);

                                    // The name column gets the contact name if there is one.
                                    // Otherwise it gets the filter description for types "S", "R"
                                    // or "N", and for any other type the column is left out.
                                    if (myApp.name.length() == 0) {
                                        if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                                            contentValues.put("h_callPhoneName", myApp.spamCallFiltering_desc);
                                        } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                                            contentValues.put("h_callPhoneName", myApp.spamCallFiltering_desc);
                                        } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("N")) {
                                            contentValues.put("h_callPhoneName", myApp.spamCallFiltering_desc);
                                        }
                                    } else {
                                        contentValues.put("h_callPhoneName", myApp.name);
                                    }

                                    if (myApp.dateTimeStart == 0L) {
                                        myApp.dateTimeStart = (new Date()).getTime();
                                    }

                                    // Start and end time are both set to the call start here.
                                    contentValues.put("h_callStartTime", myApp.dateTimeStart);
                                    contentValues.put("h_callEndTime", myApp.dateTimeStart);
                                    contentValues.put("h_caption", "");
                                    contentValues.put("h_keep_flag", 0);

                                    try {
                                        contentValues.put("h_callIndex", String.valueOf(myApp.callIndex));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        contentValues.put("h_callIndex", "0");
                                    }

                                    contentValues.put("h_flag1", myApp.flag1);
                                    contentValues.put("h_flag2", myApp.flag2);
                                    contentValues.put("h_flag3", myApp.flag3);

                                    // The returned row ID becomes dialogueDB_index and is also
                                    // used as the ID of the new list item.
                                    myApp.dialogueDB_index = db.insertTable(contentValues);

                                    Log.cwd(TAG, "20210728 03 - 0004 : myApp.innoCapState : " + myApp.innoCapState);

                                    Log.cwd(TAG, "20210728 03 - 0004 00101");

                                    try {
                                        callIndexStr = String.valueOf(myApp.callIndex);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The in-memory list is only updated when it exists and the
                                    // insert returned an ID of 0 or more.
                                    if ((myApp.recentsListItemsArrayList != null) &&
                                            (myApp.dialogueDB_index >= 0) &&
                                            (myApp.recentsListItemsArrayList.size() >= 0)) {

                                        // Items are inserted at index 0, so the newest call shows
                                        // first. For a caller with no contact name, the item type
                                        // follows the same S/R rule used for the database row.
                                        if(myApp.name.length() == 0) {
                                            if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                                                myApp.recentsListItemsArrayList.add(0, new RecentsListItems(
                                                        myApp.dialogueDB_index,
                                                        myApp.name,
                                                        myApp.docUserNumber,
                                                        myApp.dateTimeStart,
                                                        myApp.dateTimeStart,
                                                        ParameterID.MIPX_CALL_TYPE_SPAM_IB,
                                                        myApp.caption,
                                                        0,
                                                        0,
                                                        callIndexStr,
                                                        myApp.flag1,
                                                        myApp.flag2,
                                                        myApp.flag3));
                                            } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                                                myApp.recentsListItemsArrayList.add(0, new RecentsListItems(
                                                        myApp.dialogueDB_index,
                                                        myApp.name,
                                                        myApp.docUserNumber,
                                                        myApp.dateTimeStart,
                                                        myApp.dateTimeStart,
                                                        ParameterID.MIPX_CALL_TYPE_ROBO_IB,
                                                        myApp.caption,
                                                        0,
                                                        0,
                                                        callIndexStr,
                                                        myApp.flag1,
                                                        myApp.flag2,
                                                        myApp.flag3));
                                            } else {
                                                myApp.recentsListItemsArrayList.add(0, new RecentsListItems(
                                                        myApp.dialogueDB_index,
                                                        myApp.name,
                                                        myApp.docUserNumber,
                                                        myApp.dateTimeStart,
                                                        myApp.dateTimeStart,
                                                        myApp.callType,
                                                        myApp.caption,
                                                        0,
                                                        0,
                                                        callIndexStr,
                                                        myApp.flag1,
                                                        myApp.flag2,
                                                        myApp.flag3));
                                            }
                                        } else {
                                            myApp.recentsListItemsArrayList.add(0, new RecentsListItems(
                                                    myApp.dialogueDB_index,
                                                    myApp.name,
                                                    myApp.docUserNumber,
                                                    myApp.dateTimeStart,
                                                    myApp.dateTimeStart,
                                                    myApp.callType,
                                                    myApp.caption,
                                                    0,
                                                    0,
                                                    callIndexStr,
                                                    myApp.flag1,
                                                    myApp.flag2,
                                                    myApp.flag3));
                                        }


                                    }
                                    db.close();

                                    // Notifies the recents adapter on this UI thread so the new
                                    // item shows.
                                    if (myApp.adapter_recents != null) {
                                        myApp.adapter_recents.notifyDataSetChanged();
                                    }
                                }
                            }
                        });

                    }

                    // Runs for every successful reply that passed the state guard, inbound or not.
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.cwd(TAG, "20230905 20210827 01 - Tx ready_TCP_CONNECTION_OPEN");

                            Fragment liveCaptionFragment =
                                    ma.getSupportFragmentManager()
                                            .findFragmentByTag(ma.getString(R.string.title_live_caption_view));

                            // Removes any Live Caption fragment synchronously; the state-loss
                            // variant lets this run even after the activity has saved its state.
                            if (liveCaptionFragment != null) {
                                Log.cwd(TAG, "20230920 003 01 " +
                                        "20230905 20210827 01 - remove(mFragment) : Live Caption View");
                                ma.getSupportFragmentManager().beginTransaction()
                                        .remove(liveCaptionFragment).commitNowAllowingStateLoss();
                            }

                            // The open-stage object is created lazily on MyApplication and then
                            // reused, and its request is started here.
                            TcpConnectionOpen tcpConnectionOpen = myApp.getTcpConnectionOpen();
                            if (tcpConnectionOpen == null) {
                                myApp.setTcpConnectionOpen(new TcpConnectionOpen(ma));
                                tcpConnectionOpen = myApp.getTcpConnectionOpen();
                            }

                            try {

                                tcpConnectionOpen.ready_TCP_CONNECTION_OPEN();

                            } catch (IOException e2) {

                                e2.printStackTrace();

                            }

                        }
                    });

                } else {

                    // On a nonzero result, ends the current Linphone call and clears the call
                    // index. The failure cause is set to 27 and a fail report is sent if that
                    // object exists.
                    LinphoneManager.getLc().terminateCall(LinphoneManager.getLc().getCurrentCall());
                    myApp.callIndex = 0;
                    myApp.failureCause = 27;
                    TcpCallFailReport tcpCallFailReport2 = myApp.getTcpCallFailReport();
                    if (tcpCallFailReport2 != null) {
                        try {
                            tcpCallFailReport2.ready_TCP_CALL_FAIL_REPORT();
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                    }
                }

            }
        } else {
            // A nonzero checksum result sets the same failure cause and sends the fail report, but
            // leaves any current call running.
            myApp.failureCause = 27;
            TcpCallFailReport tcpCallFailReport = myApp.getTcpCallFailReport();
            if (tcpCallFailReport != null) {
                try {
                    tcpCallFailReport.ready_TCP_CALL_FAIL_REPORT();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        }
    }


    /**
     * Parses two hex digits per byte; "0aFF" gives {0x0A, (byte) 0xFF}, that is {10, -1}. A null
     * or empty string returns null, an odd final character is ignored, and non-hex text throws
     * NumberFormatException.
     */
    public static byte[] hexToByteArray(String s) {
        byte[] ba;
        if (s == null || s.length() == 0) {
            return null;
        }
        ba = new byte[s.length() / 2];
        for (int i = 0; i < ba.length; i++) {
            ba[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return ba;
    }

    /**
     * Formats the first length bytes as "0x%02x " with a newline after every eighth byte; {10, -1}
     * with length 2 gives "0x0a 0xff ". A negative byte prints as its unsigned value, and a length
     * beyond the array throws ArrayIndexOutOfBoundsException.
     */
    public static String byteArrayToHex(byte[] ba, int length) {
        StringBuilder sb;
        if (ba == null || ba.length == 0) {
            return "";
        }

        if (length == 0) {
            return "";
        }

        sb = new StringBuilder(length * 3);
        for (int i = 0; i < length; i++) {
            sb.append(String.format("0x%02x", ba[i]) + " ");
            if (((i + 1) % 8) == 0) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Returns a text label for the active network: "-" when none is connected, "WIFI", a
     * 2G/3G/4G/5G label for mobile subtypes, or "?" for any other transport.
     */
    public String getNetworkClass(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if ((networkInfo != null) && networkInfo.isConnected()) {
            if (networkInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }else if (networkInfo.getType() == android.net.ConnectivityManager.TYPE_MOBILE) {
                int networkType = networkInfo.getSubtype();
                switch (networkType) {
                    case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_GSM:
                        return "2G";
                    case android.telephony.TelephonyManager.NETWORK_TYPE_UMTS:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_HSPA:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return "3G";
                    case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
                    case 18: // NETWORK_TYPE_IWLAN
                    case 19: // NETWORK_TYPE_LTE_CA
                        return "4G";
                    case 20: // NETWORK_TYPE_NR
                        return "5G";
                    default:
                        // Any mobile subtype not listed above, including subtype 0, is labelled
                        // "5G+".
                        return "5G+";
                }
            }else{
                return "?";
            }
        }else{
            return "-";
        }
    }

    /**
     * Returns the numeric network code packed into the request. Mobile subtypes 1 to 20 pass
     * through unchanged, so LTE (13) is sent as 13.
     */
    public int getNetworkClass1(Context context){
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if ((networkInfo != null) && networkInfo.isConnected()) {
            if (networkInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
                return ParameterID.MIPX_NW_TYPE_WIFI;
            }else if (networkInfo.getType() == android.net.ConnectivityManager.TYPE_MOBILE) {
                int networkType = networkInfo.getSubtype();
                switch (networkType) {
                    case 1:
                        return 1;   // NETWORK_TYPE_GPRS
                    case 2:
                        return 2;   // NETWORK_TYPE_EDGE
                    case 3:
                        return 3;   // NETWORK_TYPE_UMTS
                    case 4:
                        return 4;   // NETWORK_TYPE_CDMA
                    case 5:
                        return 5;   // NETWORK_TYPE_EVDO_0
                    case 6:
                        return 6;   // NETWORK_TYPE_EVDO_A
                    case 7:
                        return 7;   // NETWORK_TYPE_1xRTT
                    case 8:
                        return 8;   // NETWORK_TYPE_HSDPA
                    case 9:
                        return 9;   // NETWORK_TYPE_HSPA
                    case 10:
                        return 10;  // NETWORK_TYPE_HSUPA
                    case 11:
                        return 11;  // NETWORK_TYPE_IDEN
                    case 12:
                        return 12;  // NETWORK_TYPE_EVDO_B
                    case 13:
                        return 13;  // NETWORK_TYPE_LTE
                    case 14:
                        return 14;  // NETWORK_TYPE_EHRPD
                    case 15:
                        return 15;  // NETWORK_TYPE_HSPAP
                    case 16:
                        return 16;  // NETWORK_TYPE_GSM
                    case 17:
                        return 17;  // NETWORK_TYPE_TD_SCDMA
                    case 18:
                        return 18;  // NETWORK_TYPE_IWLAN
                    case 19:
                        return 19;  // NETWORK_TYPE_LTE_CA
                    case 20:
                        return 20;  // NETWORK_TYPE_NR
                    default:
                        // Mobile subtype 0 or anything above 20 maps to the unknown code, as does
                        // any transport other than Wi-Fi or mobile.
                        return ParameterID.MIPX_NW_TYPE_UNKNOWN;
                }
            }else{
                return ParameterID.MIPX_NW_TYPE_UNKNOWN;
            }
        }else{
            // No active or connected network gives the no-connection code.
            return ParameterID.MIPX_NW_TYPE_NO_CONNECT;
        }
    }

}
