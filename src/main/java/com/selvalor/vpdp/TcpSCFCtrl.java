/*
 * Sends a spam-call-filtering control frame to the TCP proxy and handles the result that comes
 * back. ready_TCP_SCF_CTRL checks the activity, the network and the registration flag. It then
 * starts a new thread that replaces any earlier socket and connection, builds an offset-encoded
 * frame carrying the filtering flag and the phone number, sends it, and arms a one-shot reply
 * timer. DeSCFCtrlResult cancels that timer and, on a zero checksum result, stores the filtering
 * choice in preferences and refreshes the features fragment. If the timer fires first, the
 * connection is torn down and ready_TCP_SCF_CTRL is posted again, so attempts repeat until a
 * result is handled.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance is kept on MyApplication through getTcpSCFCtrl and setTcpSCFCtrl, and
 * DeSCFCtrlResult creates it there when it is absent.
 */
public class TcpSCFCtrl {
    private static final String TAG = TcpSCFCtrl.class.getSimpleName();

    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;


    private MainActivity mainActivity;

    public Handler handler = null;

    /**
     * Receive count and 1024-byte buffer, both cleared before every send.
     */
    public int tcpSocket_SCF_CTRL_rxDataLen = 0;
    public byte tcpSocket_SCF_CTRL_rxData[] = null;

    public IpAddress ipAddr_SCF_CTRL = null;
    public TcpSocket tcpSocket_SCF_CTRL = null;

    public TcpConnection               tcpConn_SCF_CTRL = null;

    public TcpConnectionListener_SCF_CTRL   tcpConnLis_SCF_CTRL = null;

    /**
     * Non-null only while a sent frame awaits its result; the timeout task and DeSCFCtrlResult
     * both reset it to null, and a new timer is armed only when it is null, so at most one is
     * pending.
     */
    public Timer TCP_SCF_CTRL_Rx_timer = null;

    /**
     * Low byte of the key kt1 applied to the phone-number bytes of the last frame sent, e.g. 21 in
     * the frame traced below.
     */
    public int tcp_SCF_CTRL_kn = 0;

    public TcpSCFCtrl(MainActivity activity)
    {
        mainActivity = activity;
        myApp = (MyApplication)mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        tcpSocket_SCF_CTRL_rxData = new byte[1024];
    }

    /**
     * Returns without doing anything unless the activity exists, a network is connected and
     * registration is done; otherwise the real work runs on a new thread and the method returns at
     * once.
     */
    public void ready_TCP_SCF_CTRL() throws IOException {
        MainActivity mainActivity1 = MainActivity.instance();
        if(mainActivity1 == null) { return;}


        MyApplication myApp1 = myApp;
        if(myApp1 == null) {return;}

        ConnectivityManager connectivityManager = (ConnectivityManager)mainActivity1.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // getActiveNetworkInfo returns null when there is no default network, and the
            // resulting exception is caught here and treated as not connected.
            if(!connectivityManager.getActiveNetworkInfo().isConnected()) {return;}
        }
        catch(Exception e)
        {
            return;
        }


        // The flag defaults to false, so nothing is sent before registration sets it.
        if(sharedPref.getBoolean("APP_ACTION_REGISTER", false) == false)
        {
            return;
        }



        // Name lookup and the socket connect can block, so they run off the caller's thread.
        new Thread()
        {
            @Override
            public void run() {

                MainActivity mainActivity1s = MainActivity.instance();
                if (mainActivity1s == null) {
                    return;
                }



                IpAddress proxy = null;

                try {
                    proxy = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : SCF_CTRL - 0");
                    return;
                }


                // Shutting down the previous connection and socket first means repeated calls,
                // including timeout retries, never leave two open.
                if (tcpConn_SCF_CTRL != null) {
                    tcpConn_SCF_CTRL.halt();
                }
                if (tcpSocket_SCF_CTRL != null) {
                    try {
                        tcpSocket_SCF_CTRL.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }


                ipAddr_SCF_CTRL = proxy;


                // Created once and reused by every later connection.
                if (tcpConnLis_SCF_CTRL == null) {
                    tcpConnLis_SCF_CTRL = new TcpConnectionListener_SCF_CTRL(mainActivity1s);
                }

                Log.tcp(TAG, "TcpSocket - SCF_CTRL : start");

                try {
                    // If the connect fails, the exchange is abandoned without arming the timer, so
                    // no automatic retry follows.
                    tcpSocket_SCF_CTRL = new TcpSocket(ipAddr_SCF_CTRL, myApp.TCP_PROXY_SERVER_PORT, null);
                } catch (IOException e4) {
                    e4.printStackTrace();
                    Log.tcp(TAG, "TcpSocket Error : SCF_CTRL - 1");

                    if (tcpConn_SCF_CTRL != null) {
                        tcpConn_SCF_CTRL.halt();
                    }
                    if (tcpSocket_SCF_CTRL != null) {
                        try {
                            tcpSocket_SCF_CTRL.close();
                            tcpSocket_SCF_CTRL = null;
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                    }

                    return;
                }

                Log.tcp(TAG, "TcpConnection - SCF_CTRL : start");

                tcpConn_SCF_CTRL = new TcpConnection(tcpSocket_SCF_CTRL, tcpConnLis_SCF_CTRL);

                tcpSocket_SCF_CTRL_rxDataLen = 0;
                Arrays.fill(tcpSocket_SCF_CTRL_rxData, (byte) 0);

                {
                    int i = 0;
                    int sum = 0;
                    byte data[] = new byte[1024];

                    Arrays.fill(data, (byte) 0);


                    // bytes 0-1: length, filled in below
                    data[0] = (byte) 0;
                    data[1] = (byte) 0;

                    data[2] = (byte) 0;
                    // Byte 2 stays zero and byte 3 carries the filtering flag; the cast keeps only
                    // its low 8 bits.
                    data[3] = (byte) myApp.spamCallFiltering;


                    // A missing number is replaced by NONE and written back to myApp, so later
                    // frames also send NONE.
                    if (myApp.originalMyPhoneNumber == null) {
                        myApp.originalMyPhoneNumber = "NONE";
                        Log.cwd(TAG, "SCF_CTRL - myApp.originalMyPhoneNumber is NULL");
                    }

                    String phoneNumStr = myApp.originalMyPhoneNumber;
                    // Byte 4 holds the byte length of the number, whose bytes follow from offset
                    // 5.
                    data[4] = (byte) phoneNumStr.getBytes().length;

                    for (i = 0; i < phoneNumStr.getBytes().length; i++) {
                        data[5 + i] = phoneNumStr.getBytes()[i];
                    }


                    //checksum

                    int k = 5 + phoneNumStr.getBytes().length;
                    sum = 0;

                    // The checksum sums bytes 0 to k-1 as signed values while the length bytes are
                    // still zero, and only its low 8 bits are stored.
                    for (i = 0; i < k; i++) {
                        sum = sum + data[i];
                    }

                    data[k] = (byte) sum;
                    k = k + 1;

                    // The length excludes the two length bytes but includes the checksum. Example
                    // with flag 1 and number 1234: k is 9, the sum is 207, the checksum sits at
                    // index 9, k becomes 10 and dataLen is 8.
                    int dataLen = k - 2;

                    data[0] = (byte) (dataLen >> 8 & 0xff);
                    data[1] = (byte) (dataLen & 0xff);

                    // frameLen adds the two length bytes as plain values instead of joining them,
                    // so it equals dataLen only while dataLen is below 256.
                    int frameLen = (data[0] & 0xff) + (data[1] & 0xff);

                    // offset the body by the frame length, then the phone number by the key
                    for (i = 2; i < k - 1; i++) {
                        // Only bytes 2 to k-2 are offset; the checksum at k-1 keeps the value
                        // computed on the plain bytes. In the example, bytes 2, 3 and 4 become 8,
                        // 9 and 12.
                        data[i] += frameLen;
                    }

                    // The key is read after the first offset, so it depends on the frame length as
                    // well: in the example it is 9 plus 12, giving 21.
                    int kt1 = (data[3] & 0xff) + (data[4] & 0xff);

                    tcp_SCF_CTRL_kn = kt1 & 0xff;

                    // In the example, the phone bytes 49 to 52 become 57 to 60 after the first
                    // offset and 78 to 81 after this one.
                    for (i = 5; i < k - 1; i++) {
                        data[i] += kt1;
                    }


                    Log.tcp(TAG, "SCF_CTRL tx -> fl:" + frameLen + ", kn:" + tcp_SCF_CTRL_kn);


                    if (tcpConn_SCF_CTRL == null) {
                        return;
                    }

                    try {
                        // Only the k used bytes go out: 10 in the example, not the whole 1024-byte
                        // buffer.
                        tcpConn_SCF_CTRL.send(data, 0, k);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                            if (tcpConn_SCF_CTRL != null) {
                                tcpConn_SCF_CTRL.halt();
                            }
                            if (tcpSocket_SCF_CTRL != null) {
                                try {
                                    tcpSocket_SCF_CTRL.close();
                                } catch (IOException e3) {
                                    e3.printStackTrace();
                                }
                            }

                        return;
                    }


                    // No new timer is armed while one is pending; the earlier one keeps its
                    // original deadline.
                    if (TCP_SCF_CTRL_Rx_timer == null) {
                        try {

                            // no reply in time: drop the connection and try again
                            TCP_SCF_CTRL_Rx_timer = new Timer();
                            // Fires once after ParameterID.TCP_RX_MSG_TIMER_VALUE milliseconds
                            // unless DeSCFCtrlResult cancels it first.
                            TCP_SCF_CTRL_Rx_timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    MainActivity mainActivity2 = MainActivity.instance();
                                    if(mainActivity2 == null) { return;}

                                    // Cleared before the retry so that the next ready_TCP_SCF_CTRL
                                    // can arm a fresh timer.
                                    TCP_SCF_CTRL_Rx_timer = null;

                                    if (tcpConn_SCF_CTRL != null) {
                                        tcpConn_SCF_CTRL.halt();
                                    }
                                    if (tcpSocket_SCF_CTRL != null) {
                                        try {
                                            tcpSocket_SCF_CTRL.close();
                                        } catch (IOException e3) {
                                            e3.printStackTrace();
                                        }
                                    }
                                    if (mainActivity2.checkDataNetworkType() == 0) {
                                    }

                                    // The retry goes through mHandler and repeats every
                                    // precondition check, so retries stop once the network is down
                                    // or registration is cleared.
                                    mainActivity2.mHandler.post(new Runnable() {
                                        public void run() {
                                            try {
                                                ready_TCP_SCF_CTRL();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }, ParameterID.TCP_RX_MSG_TIMER_VALUE);
                        } catch (Exception e) {
                            e.printStackTrace();

                            return;
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Handles a control result: the pending timeout is always cancelled, and preferences change
     * only when checkSumResult is zero.
     */
    public static void DeSCFCtrlResult(int featureType, int result, int checkSumResult) {
        MainActivity mainActivity = MainActivity.instance();

        Log.tcp(TAG, "DeSCFCtrlResult: featureType: " + featureType
                + ", result: " + result
                + ", checkSumResult: " + checkSumResult);


        if(mainActivity == null) {
            return;
        }
        mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        MyApplication myApp = (MyApplication)mainActivity.getApplicationContext();

        if (myApp==null) {
            return;
        }

        TcpSCFCtrl tcpSCFCtrl = myApp.getTcpSCFCtrl();
        if(tcpSCFCtrl == null)
        {
            // Creates and stores the shared instance when none exists, so the timer and preference
            // steps below have an object to work with.
            myApp.setTcpSCFCtrl(new TcpSCFCtrl(mainActivity));;
            tcpSCFCtrl = myApp.getTcpSCFCtrl();
        }



        // Cancelling here stops the timeout task from tearing down the connection and posting
        // another attempt.
        if(tcpSCFCtrl.TCP_SCF_CTRL_Rx_timer != null) {
            tcpSCFCtrl.TCP_SCF_CTRL_Rx_timer.cancel();
            tcpSCFCtrl.TCP_SCF_CTRL_Rx_timer = null;
        }



        // Any nonzero checksum result ends the method here, with the timer already cancelled, so
        // nothing is stored and no retry follows.
        if(checkSumResult == 0)
        {


            myApp.featureType=featureType;

            // The spam-filter type stores the yes string and the retrieve-voicemail type stores
            // the no string; neither branch changes spamCallFiltering.
            if(myApp.featureType == ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER)
            {
                SharedPreferences.Editor editor = tcpSCFCtrl.sharedPref.edit();
                editor.putString("SPAM_CALL_FILTERING", mainActivity.getResources().getString(R.string.spam_call_filtering_yes));
                editor.apply();
            }
            else if(myApp.featureType == ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE)
            {
                SharedPreferences.Editor editor = tcpSCFCtrl.sharedPref.edit();
                editor.putString("SPAM_CALL_FILTERING", mainActivity.getResources().getString(R.string.spam_call_filtering_no));
                editor.apply();
            }
            else
            {
                // Any other feature type also sets spamCallFiltering to 1, which the next frame
                // sends in byte 3.
                myApp.spamCallFiltering=1;
                SharedPreferences.Editor editor = tcpSCFCtrl.sharedPref.edit();

                editor.putString("SPAM_CALL_FILTERING", mainActivity.getString(R.string.spam_call_filtering_yes));

                editor.apply();
            }

            BottomNavigationView navBar = mainActivity.findViewById(R.id.nav_view);
            if (navBar!=null) {
                // The features screen is refreshed only when the keypad tab is not selected.
                if(navBar.getSelectedItemId() != R.id.navigation_keypad) {


                    LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                    // The fragment's onStart runs on the UI thread, and any exception it throws is
                    // caught so the result handling still completes.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (myApp.settingsSelvaLorFeaturesFragment != null ) {
                                    myApp.settingsSelvaLorFeaturesFragment.onStart();
                                }

                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }

        }

    }

    /**
     * Each pair of hex characters becomes one byte, so "0aff" gives 0x0a and (byte)0xff. An odd
     * final character is ignored, null or empty input returns null, and a non-hex pair throws
     * NumberFormatException.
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
     * Writes the first len bytes as "0x%02x " with a newline after every eighth, so [1, -1] with
     * len 2 gives "0x01 0xff ". len must not exceed ba.length.
     */
    public static String byteArrayToHex(byte[] ba, int len) {
        if (ba == null || ba.length == 0) {
            return "";
        }

        if (len == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer(len*3);
        for(int x = 0; x < len; x=x+1) {
            // %x on a Byte prints negative values as their unsigned 8-bit form, so -1 appears as
            // ff.
            sb.append(String.format("0x%02x",ba[x])+" ");
            if( ((x+1) % 8) == 0 ) {
                sb.append("\n");
            }
        }
        return sb.toString();

    }

}
