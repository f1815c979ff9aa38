/*
 * Registers this device for push delivery with a TCP proxy server, and handles the server's
 * answer. ready_TCP_PUSH_INFO checks the stored registration flag and token, then starts a
 * background thread. That thread drops any earlier connection, opens a new socket and
 * TcpConnection, and builds a length-prefixed, checksummed packet from the phone number, token,
 * uuid and devIdx. It scrambles the packet with two additive offsets, sends it and arms a one-shot
 * reply timeout. DePushInfoResult is the static reply path: it cancels that timeout, stores the
 * outcome in preferences, and then either chains to the VM-info request or resets registration and
 * shows a dialog. The thread, timer and reply path all work on the instance returned by
 * myApp.getTcpPushInfo(), so the shared fields below live on that one object.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TcpPushInfo {

    private static final String TAG = "TcpPushInfo";

    private MainActivity mainActivity;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;

    /**
     * Never assigned in this class, but DePushInfoResult posts to it when the result code is 7, so
     * it must be set from outside before such a reply arrives.
     */
    public Handler handler = null;

    /**
     * Counts replies whose checksum status was 0. Each one adds 1, whatever its result code;
     * nothing in this class reads it.
     */
    public int pushInfo_Rx_Flag;


    // TCP for Packet Transmission/Reception
    public int tcpSocket_PUSH_INFO_rxDataLen = 0;
    /**
     * Receive buffer of 1024 bytes, allocated once in the constructor. Each send zeroes it and
     * resets tcpSocket_PUSH_INFO_rxDataLen to 0; filling it happens outside this class.
     */
    public byte[] tcpSocket_PUSH_INFO_rxData = null;
    public IpAddress ipAddr_PUSH_INFO = null;
    public TcpSocket tcpSocket_PUSH_INFO = null;
    public TcpConnection tcpConn_PUSH_INFO = null;
    public TcpConnectionListener_PUSH_INFO tcpConnLis_PUSH_INFO = null;
    /**
     * Non-null only while a reply is awaited. The timeout task and DePushInfoResult both set it
     * back to null, and a new timer is armed only when it is null.
     */
    public Timer TCP_PUSH_INFO_Rx_timer = null;
    /**
     * Second scramble offset of the most recently built packet, taken from bytes 3 and 4 after the
     * first offset was added.
     */
    public int tcp_PUSH_INFO_kn = 0;


    /**
     * Caches the application object and the private "preferences" store that both the send thread
     * and DePushInfoResult read and write.
     */
    public TcpPushInfo(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        myApp = (MyApplication) this.mainActivity.getApplicationContext();
        sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        tcpSocket_PUSH_INFO_rxData = new byte[1024];
    }


    /**
     * Returns 0 as soon as the thread starts, so 0 does not mean the packet was sent. -1 means
     * there is no MainActivity instance, -2 means APP_ACTION_REGISTER is false and -3 means
     * KEY_VOIP_TOKEN is empty; in those cases no thread is started.
     */
    public int ready_TCP_PUSH_INFO() throws IOException {

        final MainActivity activity = MainActivity.instance();
        if (activity == null) {
            Log.cwd(TAG, "ready_TCP_PUSH_INFO(): InnoCapActivity.instance() == null");
            return -1;
        }

        boolean appActionRegister = sharedPref.getBoolean("APP_ACTION_REGISTER", false);
        if (!appActionRegister) {
            return -2;
        }

        String regId = sharedPref.getString("KEY_VOIP_TOKEN", "");
        if (regId.length() < 1) {
            return -3;
        }

        // The thread reads myApp.regid later and writes it into both token fields of the packet,
        // so it is set before the thread starts.
        myApp.regid = regId;


        Thread PUSH_INFO = new Thread() {
            @Override
            public void run() {
                int tmpIdx = 0;
                int pn1Startindex = 0;

                final MainActivity activity = MainActivity.instance();
                if (activity == null) {
                    return;
                }

                // From here on the thread works on the application-held instance, which need not
                // be the object ready_TCP_PUSH_INFO was called on.
                final TcpPushInfo tcpPushInfo = myApp.getTcpPushInfo();
                if (tcpPushInfo == null) {
                    return;
                }

                IpAddress ipAddr_PUSH_INFO;
                try {
                    ipAddr_PUSH_INFO = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : PUSH_INFO");
                    return;
                }

                // An earlier connection and socket are halted and closed before new ones are made,
                // so repeated calls leave at most one live connection from this path.
                if (tcpPushInfo.tcpConn_PUSH_INFO != null) {
                    tcpPushInfo.tcpConn_PUSH_INFO.halt();
                }

                if (tcpPushInfo.tcpSocket_PUSH_INFO != null) {
                    try {
                        tcpPushInfo.tcpSocket_PUSH_INFO.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                tcpPushInfo.ipAddr_PUSH_INFO = ipAddr_PUSH_INFO;


                // The listener is created once and reused by every later connection.
                if (tcpPushInfo.tcpConnLis_PUSH_INFO == null) {
                    tcpPushInfo.tcpConnLis_PUSH_INFO = new TcpConnectionListener_PUSH_INFO(activity);
                }

                Log.tcp(TAG, "TcpSocket - PUSH_INFO : start");

                try {
                    // If the socket cannot be opened, the thread cleans up and returns: no packet
                    // is sent and no timeout is armed.
                    tcpPushInfo.tcpSocket_PUSH_INFO = new TcpSocket(TcpPushInfo.this.ipAddr_PUSH_INFO, myApp.TCP_PROXY_SERVER_PORT, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "TcpSocket Error : PUSH_INFO");
                    if (tcpPushInfo.tcpConn_PUSH_INFO != null) {
                        tcpPushInfo.tcpConn_PUSH_INFO.halt();
                    }

                    if (tcpPushInfo.tcpSocket_PUSH_INFO != null) {
                        try {
                            tcpPushInfo.tcpSocket_PUSH_INFO.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    return;
                }

                Log.tcp(TAG, "TcpConnection - PUSH_INFO : start");
                // The connection joins the new socket to the listener; received data is handled
                // through that listener, not in this method.
                tcpPushInfo.tcpConn_PUSH_INFO = new TcpConnection(tcpPushInfo.tcpSocket_PUSH_INFO, tcpPushInfo.tcpConnLis_PUSH_INFO);


                int dataLen = 0;
                int sumLen = 0;
                int kn = 0;
                tcpPushInfo.tcpSocket_PUSH_INFO_rxDataLen = 0;
                Arrays.fill(tcpPushInfo.tcpSocket_PUSH_INFO_rxData, (byte) 0);
                byte[] data = new byte[1024];
                Arrays.fill(data, (byte) 0);
                int data_idx = 0;


                // Layout: two length bytes (zero for now, filled after the checksum), then the
                // message ID. sumLen counts every byte the checksum covers and stays equal to
                // data_idx until the checksum byte is appended.
                data[data_idx++] = 0;                                                        //Fl 0 Byte
                data[data_idx++] = 0;                                                        //Fl 1 Byte
                data[data_idx++] = (byte) MsgID.MIPX_MSG_PUSH_INFO_V2;                        //MSG ID
                sumLen += 3;

                // Phone number: read from preferences, falling back to the default resource. An
                // empty value becomes "NONE", and "NONE" triggers the PN1 path below.
                myApp.originalMyPhoneNumber = sharedPref.getString("Original_PhoneNumber", activity.getString(R.string.default_original_phoneNumber));
                String myPhoneNumber = myApp.originalMyPhoneNumber;

                if (myPhoneNumber == null) {
                    myPhoneNumber = activity.getString(R.string.default_original_phoneNumber);
                }

                if (myPhoneNumber.equalsIgnoreCase("")) {
                    myPhoneNumber = "NONE";
                }

                if (myPhoneNumber.length() == 0) {
                    myPhoneNumber = activity.getString(R.string.default_original_phoneNumber);
                }

                // Every branch here gives PN1 the default_original_phoneNumber resource. The
                // tablet test and the READ_PHONE_STATE check only decide whether the
                // TelephonyManager is fetched.
                if (myPhoneNumber.equalsIgnoreCase("NONE")) {
                    String PN1 = activity.getString(R.string.default_original_phoneNumber);
                    if (activity.isTablet(activity)) {
                        PN1 = activity.getString(R.string.default_original_phoneNumber);
                    } else {
                        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            TelephonyManager telManager = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                            PN1 = activity.getString(R.string.default_original_phoneNumber);
                            if (PN1 == null) {
                                PN1 = activity.getString(R.string.default_original_phoneNumber);
                            } else if (PN1.equalsIgnoreCase("")) {
                                PN1 = activity.getString(R.string.default_original_phoneNumber);
                            } else if (PN1.equalsIgnoreCase(activity.getString(R.string.default_original_phoneNumber))) {
                                PN1 = activity.getString(R.string.default_original_phoneNumber);
                            }

                            if (PN1.equalsIgnoreCase(activity.getString(R.string.default_original_phoneNumber))) {
                                if (PN1 == null) {
                                    PN1 = activity.getString(R.string.default_original_phoneNumber);
                                } else if (PN1.equalsIgnoreCase("")) {
                                    PN1 = activity.getString(R.string.default_original_phoneNumber);
                                } else if (PN1.equalsIgnoreCase(activity.getString(R.string.default_original_phoneNumber))) {
                                    PN1 = activity.getString(R.string.default_original_phoneNumber);
                                }
                            }

                            if (PN1 == null) {
                                PN1 = activity.getString(R.string.default_original_phoneNumber);
                            } else if (PN1.equalsIgnoreCase("")) {
                                PN1 = activity.getString(R.string.default_original_phoneNumber);
                            } else if (PN1.equalsIgnoreCase(activity.getString(R.string.default_original_phoneNumber))) {
                                PN1 = activity.getString(R.string.default_original_phoneNumber);
                            }
                        }
                    }

                    int PN1Len = PN1.getBytes().length;
                    Log.d(TAG, "====== PN1.getBytes().length : " + PN1.getBytes().length);
                    // Country-prefix stripping depends on the default locale. With a locale ending
                    // in "_KR", "+821012345678" becomes "01012345678". Otherwise "+15551234567"
                    // becomes "5551234567", and a leading "1" alone is also dropped.
                    if (PN1Len > 0) {
                        String regionCountry = Locale.getDefault().toString();
                        if (regionCountry.endsWith("_KR")) {
                            if (PN1.startsWith("+82")) {
                                pn1Startindex = 3;
                                myPhoneNumber = "0" + PN1.substring(pn1Startindex);
                            } else if (PN1.startsWith("82")) {
                                pn1Startindex = 2;
                                myPhoneNumber = "0" + PN1.substring(pn1Startindex);
                            } else {
                                myPhoneNumber = PN1;
                            }

                            myApp.originalMyPhoneNumber = myPhoneNumber;
                            Log.d(TAG, "myApp.originalMyPhoneNumber: ko_KR: " + myApp.originalMyPhoneNumber);
                        } else {
                            if (PN1.startsWith("+1")) {
                                pn1Startindex = 2;
                                myPhoneNumber = PN1.substring(pn1Startindex);
                            } else if (PN1.startsWith("1")) {
                                pn1Startindex = 1;
                                myPhoneNumber = PN1.substring(pn1Startindex);
                            } else {
                                myPhoneNumber = PN1;
                            }
                            myApp.originalMyPhoneNumber = myPhoneNumber;
                        }
                    } else {
                        Log.d(TAG, "telManager.getLine1Number(): " + PN1);
                    }
                }

                if (myApp.originalMyPhoneNumber_MVNO == null) {
                    myApp.originalMyPhoneNumber_MVNO = sharedPref.getString("Original_PhoneNumber_MVNO", activity.getString(R.string.default_original_phoneNumber_mvno));
                }


                // Keeps only the last 11 characters under a "_KR" locale, or the last 10
                // otherwise. For example, "15551234567" (11 characters) becomes "5551234567". The
                // trimmed value is also written back to myApp.originalMyPhoneNumber.
                String regionCountry = Locale.getDefault().toString();
                if (regionCountry.endsWith("_KR")) {
                    if (myPhoneNumber.length() >= 12) {
                        myPhoneNumber = myPhoneNumber.substring(myPhoneNumber.length() - 11);
                        myApp.originalMyPhoneNumber = myPhoneNumber;
                    }
                } else {
                    if (myPhoneNumber.length() >= 11) {
                        myPhoneNumber = myPhoneNumber.substring(myPhoneNumber.length() - 10);
                        myApp.originalMyPhoneNumber = myPhoneNumber;
                    }
                }

                // Each string field is a one-byte length followed by the bytes of getBytes(). A
                // string over 255 bytes gets a wrapped length byte (300 becomes 44) while all of
                // its bytes are still written. A packet past 1024 bytes throws
                // ArrayIndexOutOfBoundsException inside the thread, so nothing is sent.
                data[data_idx++] = (byte) myPhoneNumber.getBytes().length;
                sumLen += 1;
                for (int i = 0; i < myPhoneNumber.getBytes().length; i++) {
                    data[data_idx++] = myPhoneNumber.getBytes()[i];
                    sumLen += 1;
                }


                // Single byte naming the push notice type, written with no length prefix.
                data[data_idx++] = (byte) ParameterID.MIPX_PUSH_NOTICE_TYPE_ANDROID_FCM;
                sumLen += 1;
                Log.tcp("PUSH_INFO", "Push Notice Type : " + ParameterID.MIPX_PUSH_NOTICE_TYPE_ANDROID_FCM);

                // The registration token goes in here, and the same myApp.regid value goes in
                // again as the VoIP token below, so both fields always carry identical bytes.
                String myRegId = myApp.regid;
                data[data_idx++] = (byte) (myRegId.getBytes().length);
                sumLen += 1;
                for (int i = 0; i < myRegId.getBytes().length; i++) {
                    data[data_idx++] = myRegId.getBytes()[i];
                    sumLen += 1;
                }
                Log.tcp(TAG, "20210812 04 PUSH_INFO myApp.regid : " + myApp.regid);

                // Fixed single-byte fields: App Type 1, then OS Type 0.
                data[data_idx++] = 1;                  // App Type
                sumLen += 1;
                Log.tcp("PUSH_INFO", "App Type : " + 1);

                data[data_idx++] = 0;                    //0x00 : ANDROID
                sumLen += 1;
                Log.tcp("PUSH_INFO", "OS Type : " + 0);


                // The uuid is fetched from getDeviceId_2 only the first time and cached on myApp
                // for later packets.
                if (myApp.uuid == null) {
                    myApp.uuid = activity.getDeviceId_2();
                }
                String uuid = myApp.uuid;
                data[data_idx++] = (byte) uuid.getBytes().length;
                sumLen += 1;
                for (int i = 0; i < uuid.getBytes().length; i++) {
                    data[data_idx++] = uuid.getBytes()[i];
                    sumLen += 1;
                }
                Log.tcp("PUSH_INFO", "UUID : " + uuid);


                String myVoipToken = myApp.regid;
                data[data_idx++] = (byte) myVoipToken.getBytes().length;
                sumLen += 1;
                for (int i = 0; i < myVoipToken.getBytes().length; i++) {
                    data[data_idx++] = myVoipToken.getBytes()[i];
                    sumLen += 1;
                }
                Log.tcp(TAG, "20210812 04 PUSH_INFO VOIP PushToken : " + myVoipToken);

                // devIdx as 8 bytes, big-endian
                tmpIdx = 56;
                // Shifts of 56, 48, down to 0 write the most significant byte first. For example,
                // a devIdx of 0x0102 yields 00 00 00 00 00 00 01 02.
                for (int i = 0; i < 8; i++) {
                    data[data_idx++] = (byte) ((myApp.devIdx >> tmpIdx) & 0xff);
                    tmpIdx -= 8;
                    sumLen += 1;
                }
                Log.cwd(TAG, "20210812 04 PUSH_INFO DevIdx: " + myApp.devIdx);


                // Sums the signed byte values of data[0..sumLen-1], before the length bytes are
                // filled (they still count as 0) and before any scrambling. Only the low 8 bits
                // are kept when the sum is stored, and the checksum byte itself is never
                // scrambled.
                int checkSum = 0;
                for (int i = 0; i < sumLen; i++) {
                    checkSum += data[i];
                }

                data[data_idx++] = (byte) checkSum;

                // The length counts everything after the two length bytes, including the checksum.
                // If data_idx is 60, dataLen is 58, giving data[0]=0 and data[1]=58.
                dataLen = data_idx - 2;

                data[0] = (byte) ((dataLen >> 8) & 0xff);
                data[1] = (byte) (dataLen & 0xff);
                // First offset, the sum of the two length bytes. A dataLen of 300 (0x012C) gives
                // fl = 1 + 44 = 45.
                int fl = (data[0] & 0xff) + (data[1] & 0xff);

                // Adds fl to bytes 2 through data_idx-2: the message ID and all fields, but not
                // the length bytes and not the final checksum byte. Byte addition wraps modulo
                // 256.
                for (int i = 2; i < data_idx - 1; i++) {
                    data[i] += fl;
                }

                // Second offset, taken from bytes 3 and 4 after fl was added; these are the
                // phone-length byte and the first phone byte. With fl 45, a length of 10 and a
                // first digit '5' (53), kn = 55 + 98 = 153.
                kn = (data[3] & 0xff) + (data[4] & 0xff);
                kn = kn & 0xff;
                tcpPushInfo.tcp_PUSH_INFO_kn = kn;

                // kn is added from byte 5 onward. Bytes 3 and 4 keep only fl, so the receiver can
                // rebuild kn from them before undoing the offset on the rest.
                for (int i = 5; i < data_idx - 1; i++) {
                    data[i] += kn;
                }

                Log.tcp(TAG, "PUSH_INFO tx -> fl:" + fl + ", kn:" + kn);

                if (tcpPushInfo.tcpConn_PUSH_INFO == null) {
                    return;
                }

                try {
                    // Sends dataLen + 2 bytes, which equals data_idx, the whole packet. On failure
                    // the connection is torn down and the thread returns before any timeout is
                    // armed.
                    tcpPushInfo.tcpConn_PUSH_INFO.send(data, 0, dataLen + 2);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (tcpPushInfo.tcpConn_PUSH_INFO != null) {
                        tcpPushInfo.tcpConn_PUSH_INFO.halt();
                    }

                    if (tcpPushInfo.tcpSocket_PUSH_INFO != null) {
                        try {
                            tcpPushInfo.tcpSocket_PUSH_INFO.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    return;
                }




                // The timer is armed only when none is pending. If an earlier timer is still
                // running, this send shares that earlier deadline instead of getting a new one.
                if (tcpPushInfo.TCP_PUSH_INFO_Rx_timer == null) {
                    try {
                        tcpPushInfo.TCP_PUSH_INFO_Rx_timer = new Timer();
                        // Fires once after TCP_RX_MSG_TIMER_VALUE milliseconds with no reply. It
                        // clears the timer field, halts and closes the connection, and asks the
                        // activity to recheck the data network type.
                        tcpPushInfo.TCP_PUSH_INFO_Rx_timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                final MainActivity activity = MainActivity.instance();
                                if (activity == null) {
                                    return;
                                }

                                final TcpPushInfo tcpPushInfo = myApp.getTcpPushInfo();

                                tcpPushInfo.TCP_PUSH_INFO_Rx_timer = null;

                                if (tcpPushInfo.tcpConn_PUSH_INFO != null) {
                                    tcpPushInfo.tcpConn_PUSH_INFO.halt();
                                }

                                if (tcpPushInfo.tcpSocket_PUSH_INFO != null) {
                                    try {
                                        tcpPushInfo.tcpSocket_PUSH_INFO.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                activity.checkDataNetworkType();
                            }
                        }, ParameterID.TCP_RX_MSG_TIMER_VALUE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        PUSH_INFO.start();

        return 0;
    }


    /**
     * Reply path, given the server's result code and a checksum status. The timer is cancelled
     * first so the timeout cannot tear down the connection after a reply. If the checksum status
     * is not 0, nothing else happens: no counter change, no preference write.
     */
    public static void DePushInfoResult(int Result, int CheckSumResult) {
        Log.cwd(TAG, "DePushInfoResult: result: " + Result + ", checkSumResult: " + CheckSumResult);

        final MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        final MyApplication myApp = (MyApplication) activity.getApplicationContext();
        if (myApp == null) {
            return;
        }

        final TcpPushInfo tcpPushInfo = myApp.getTcpPushInfo();
        if (tcpPushInfo == null) {
            return;
        }

        final SharedPreferences.Editor editor = tcpPushInfo.sharedPref.edit();

        if (tcpPushInfo.TCP_PUSH_INFO_Rx_timer != null) {
            tcpPushInfo.TCP_PUSH_INFO_Rx_timer.cancel();
            tcpPushInfo.TCP_PUSH_INFO_Rx_timer = null;
        }

        // PUSH_SERVICE_FLAG records whether the result was MIPX_RESULT_SUCCESS, and it is applied
        // before either branch below runs.
        if (CheckSumResult == 0) {
            tcpPushInfo.pushInfo_Rx_Flag += 1;
            Log.d2(TAG, "onReceivedPacket: MSG-PUSH-INFO-RESULT : " + Result);
            if (Result == ParameterID.MIPX_RESULT_SUCCESS) {
                editor.putBoolean("PUSH_SERVICE_FLAG", true);
            } else {
                editor.putBoolean("PUSH_SERVICE_FLAG", false);
            }
            editor.apply();

            // On success the VM-info request is started next, so the two requests always run in
            // that order.
            if (Result == ParameterID.MIPX_RESULT_SUCCESS) {
                final TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                if (tcpGetVmInfo != null) {
                    try {
                        Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 004");
                        tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (Result == 7) {
                editor.putString("CaptionUserNumber", "NONE");
                editor.putBoolean("APP_ACTION_REGISTER", false);
                editor.putBoolean("ONLY_OUTBOUND_CALL_MODE", true);
                editor.apply();

                // The dialog is built inside runOnUiThread because creating and showing it must
                // happen on the activity's UI thread, whatever thread the handler runs on.
                tcpPushInfo.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final MainActivity activity = MainActivity.instance();
                        if (activity == null) {
                            return;
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final MainActivity activity = MainActivity.instance();
                                if (activity == null) {
                                    return;
                                }

                                final MyApplication myApp = (MyApplication) activity.getApplicationContext();
                                if (myApp == null) {
                                    return;
                                }

                                AlertDialog.Builder builder;
                                // Dialog theme by API level: exactly 21 uses the platform Material
                                // alert theme, 22 and above use AlertDialogStyle1, and older
                                // levels use the default.
                                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle1);
                                } else {
                                    builder = new AlertDialog.Builder(activity);
                                }

                                builder.setTitle(activity.getString(R.string.registation_failure1));
                                builder.setMessage(activity.getString(R.string.selvalor_registration_url));

                                // The positive button posts two runnables with the same 250 ms
                                // delay on a Handler for the click's thread. Equal-time messages
                                // run in posting order, so the activation activity starts first
                                // and the browser view of the registration page opens after it.
                                builder.setPositiveButton(activity.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        final MainActivity activity = MainActivity.instance();
                                        if (activity == null) {
                                            return;
                                        }

                                        final MyApplication myApp = (MyApplication) activity.getApplicationContext();
                                        if (myApp == null) {
                                            return;
                                        }

                                        // The intent is stored on myApp and read back inside the
                                        // delayed runnable. CLEAR_TOP together with SINGLE_TOP
                                        // reuses an existing ActivationActivity instead of
                                        // stacking a new one.
                                        myApp.iLegalAgreementViewActivity = new Intent().setClass(activity, ActivationActivity.class);
                                        myApp.iLegalAgreementViewActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainActivity activity = MainActivity.instance();
                                                if (activity == null) {
                                                    return;
                                                }

                                                MyApplication myApp = (MyApplication) activity.getApplicationContext();
                                                if (myApp == null) {
                                                    return;
                                                }

                                                activity.startActivity(myApp.iLegalAgreementViewActivity);
                                                activity.overridePendingTransition(0, 0);
                                            }
                                        }, 250);


                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainActivity activity = MainActivity.instance();
                                                if (activity == null) {
                                                    return;
                                                }

                                                Uri uri = Uri.parse("https://www.vendor.example/register");
                                                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                            }
                                        }, 250);
                                    }
                                });

                                // The neutral button sends the task to the background and finishes
                                // MainActivity.
                                builder.setNeutralButton(activity.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        final MainActivity activity = MainActivity.instance();
                                        if (activity == null) {
                                            return;
                                        }

                                        activity.moveTaskToBack(true);
                                        activity.finish();
                                    }
                                });

                                // The catch covers failures from create or show, such as showing
                                // over an activity that is already finishing; such a dialog is
                                // simply not shown.
                                try {
                                    final AlertDialog alertDialog = builder.create();

                                    Window window = alertDialog.getWindow();
                                    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                    window.setGravity(Gravity.CENTER);

                                    alertDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                });
            }
        }
    }


    /**
     * Reads two hex characters per byte, and a trailing odd character is ignored. "0aF" gives
     * {0x0A}, and "ff" gives (byte) -1. Null or empty input returns null; a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexToByteArray(String hex) {
        byte[] bytes = null;

        if (hex == null || hex.length() == 0) {
            return null;
        }

        int byteLen = hex.length() / 2;
        bytes = new byte[byteLen];

        for (int i = 0; i < byteLen; i++) {
            int index = i * 2;
            int v = Integer.parseInt(hex.substring(index, index + 2), 16);
            bytes[i] = (byte) v;
        }

        return bytes;
    }


    /**
     * Formats the first len bytes as "0x%02x " with a newline after every 8 bytes; negative bytes
     * print unsigned, so -1 prints as "0xff". For example, {0x01, (byte) 0xAB} with len 2 gives
     * "0x01 0xab ". A len larger than the array throws ArrayIndexOutOfBoundsException.
     */
    public static String byteArrayToHex(byte[] bytes, int len) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        if (len == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(len * 3);
        for (int i = 0; i < len; i++) {
            sb.append(String.format("0x%02x", bytes[i]) + " ");
            if (((i + 1) % 8) == 0) {
                sb.append("\n");
            }
        }

        return sb.toString();
    }
}
