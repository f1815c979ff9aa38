/*
 * Sends the app's do-not-disturb setting to a TCP proxy server and handles the reply.
 * ready_TCP_DO_NOT_DISTURB_CTRL checks connectivity and registration. It then works on a
 * background thread: it replaces any earlier socket and connection, builds a framed message, sends
 * it and arms a one-shot timer. If that timer fires first, it tears the connection down and posts
 * a new attempt to the activity handler, so sending repeats until DeDoNotDisturbCtrlResult cancels
 * the timer on a reply. The reply handler stores the confirmed flag in the application object and
 * refreshes the keypad button.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

class TcpDoNotDisturbCtrl {

    private static final String TAG = "TcpDoNotDisturbCtrl";

    private MainActivity mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;

    public Handler handler = null;


    public int tcpSocket_DO_NOT_DISTURB_CTRL_rxDataLen = 0;
    /**
     * Fixed 1024-byte receive buffer, zeroed together with its length counter before each send so
     * bytes from an earlier attempt are not left in it.
     */
    public byte[] tcpSocket_DO_NOT_DISTURB_CTRL_rxData = null;
    public IpAddress ipAddr_DO_NOT_DISTURB_CTRL = null;
    public TcpSocket tcpSocket_DO_NOT_DISTURB_CTRL = null;
    public TcpConnection tcpConn_DO_NOT_DISTURB_CTRL = null;
    public TcpConnectionListener_DO_NOT_DISTURB_CTRL
        tcpConnLis_DO_NOT_DISTURB_CTRL = null;

    /**
     * Pending reply timeout: non-null means a sent request is still waiting. It is cleared by the
     * timeout itself or by DeDoNotDisturbCtrlResult, and a new one is scheduled only while it is
     * null.
     */
    public Timer TCP_DO_NOT_DISTURB_CTRL_Rx_timer = null;


    /**
     * Second offset added to the message body, kept on the instance after the send thread ends.
     */
    public int tcp_DO_NOT_DISTURB_CTRL_kn = 0;


    public TcpDoNotDisturbCtrl(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        myApp = (MyApplication) mainActivity.getApplicationContext(); // MyApplication 가져오기
        sharedPref = mainActivity.getSharedPreferences("preferences", mainActivity.MODE_PRIVATE);

        tcpSocket_DO_NOT_DISTURB_CTRL_rxData = new byte[1024];
    }


    public void ready_TCP_DO_NOT_DISTURB_CTRL() throws IOException {
        // Looks up the current activity instance rather than the field, so a call made after the
        // activity is gone stops here.
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            Log.cwd(TAG, "ready_TCP_DO_NOT_DISTURB_CTRL(): InnoCapActivity.instance() == null");
            return;
        }

        ConnectivityManager manager = (ConnectivityManager) mainActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active; the resulting exception is
        // caught, so no network and a disconnected network both end the attempt without arming a
        // retry.
        try {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (!networkInfo.isConnected()) {
                return;
            }
        } catch (Exception e) {
            return;
        }


        // Only a registered app sends; the preference reads as false when it was never written.
        if (sharedPref.getBoolean("APP_ACTION_REGISTER", false) == false) {
            return;
        }


        // Socket work runs off the calling thread, because Android rejects network I/O on the main
        // thread.
        new Thread() {
            public void run() {
                final MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) return;

                IpAddress ipAddr;
                try {
                    ipAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : DO_NOT_DISTURB_CTRL - 0");
                    return;
                }

                // Halts and closes the connection from any previous attempt before opening a new
                // one, so retries do not leave old sockets open.
                if (tcpConn_DO_NOT_DISTURB_CTRL != null)
                    tcpConn_DO_NOT_DISTURB_CTRL.halt();
                if (tcpSocket_DO_NOT_DISTURB_CTRL != null)
                    try {
                        tcpSocket_DO_NOT_DISTURB_CTRL.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                ipAddr_DO_NOT_DISTURB_CTRL = ipAddr;

                // The listener is created once and reused across attempts.
                if (tcpConnLis_DO_NOT_DISTURB_CTRL == null)
                    tcpConnLis_DO_NOT_DISTURB_CTRL =
                        new TcpConnectionListener_DO_NOT_DISTURB_CTRL(mainActivity);

                Log.tcp(TAG, "TcpSocket - DO_NOT_DISTURB_CTRL : start");
                try {
                    tcpSocket_DO_NOT_DISTURB_CTRL = new TcpSocket(ipAddr_DO_NOT_DISTURB_CTRL, myApp.TCP_PROXY_SERVER_PORT, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "TcpSocket Error : DO_NOT_DISTURB_CTRL - 1");
                    if (tcpConn_DO_NOT_DISTURB_CTRL != null)
                        tcpConn_DO_NOT_DISTURB_CTRL.halt();
                    if (tcpSocket_DO_NOT_DISTURB_CTRL != null)
                        try {
                            tcpSocket_DO_NOT_DISTURB_CTRL.close();
                            tcpSocket_DO_NOT_DISTURB_CTRL = null;
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                    return;
                }

                Log.tcp(TAG, "TcpConnection - DO_NOT_DISTURB_CTRL : start");
                tcpConn_DO_NOT_DISTURB_CTRL =
                    new TcpConnection(tcpSocket_DO_NOT_DISTURB_CTRL,
                        tcpConnLis_DO_NOT_DISTURB_CTRL);


                tcpSocket_DO_NOT_DISTURB_CTRL_rxDataLen = 0;
                Arrays.fill(tcpSocket_DO_NOT_DISTURB_CTRL_rxData, (byte) 0);

                // Layout: bytes 0-1 length, 2 message ID, 3 flag, 4 UUID byte count, then the UUID
                // bytes, one app-type byte, eight devIdx bytes and a trailing checksum byte.
                byte[] txData = new byte[1024];
                int txDataLen = 0;
                int flenPos = 2;

                Arrays.fill(txData, (byte) 0);
                txData[0] = (byte) 0;
                txData[1] = (byte) 0;
                txData[2] = (byte) MsgID.MIPX_MSG_DO_NOT_DISTURB_CTRL;
                txData[3] = (byte) myApp.doNotDisturbFlag;

                if (myApp.uuid == null)
                    myApp.uuid = mainActivity.getDeviceId_2();
                String uuid = myApp.uuid;
                // The UUID byte count is written as a single byte; getBytes uses the platform
                // default charset.
                txData[4] = (byte) (uuid.getBytes().length);


                int p = 5;
                for (int i = 0; i < uuid.getBytes().length; i++) {
                    txData[p + i] = uuid.getBytes()[i];
                }

                p += uuid.getBytes().length;
                // With a 16-byte UUID, p is 21 here, so the app type goes to index 21 and devIdx
                // to 22-29.
                txData[p] = (byte) ParameterID.MIPX_APP_TYPE_VPDP;
                // devIdx is written from the highest shift down, most significant byte first.
                txData[p + 1] = (byte) ((myApp.devIdx >> 56) & 0xFF);
                txData[p + 2] = (byte) ((myApp.devIdx >> 48) & 0xFF);
                txData[p + 3] = (byte) ((myApp.devIdx >> 40) & 0xFF);
                txData[p + 4] = (byte) ((myApp.devIdx >> 32) & 0xFF);
                txData[p + 5] = (byte) ((myApp.devIdx >> 24) & 0xFF);
                txData[p + 6] = (byte) ((myApp.devIdx >> 16) & 0xFF);
                txData[p + 7] = (byte) ((myApp.devIdx >> 8) & 0xFF);
                txData[p + 8] = (byte) ((myApp.devIdx >> 0) & 0xFF);

                p += 9;
                Log.cwd(TAG,"DO_NOT_DISTURB_CONTROL DevIdx: "+myApp.devIdx);


                // Sums every byte before p while both length bytes are still zero and before
                // either offset is added; only the low eight bits are stored. With p at 30 the
                // checksum goes to index 30 and txDataLen becomes 31.
                int checkSum = 0;
                for (int i = 0; i < p; i++) {
                    checkSum += txData[i];
                }
                txData[p] = (byte) checkSum;
                txDataLen = p + 1;


                int startIndex, endIndex1, endIndex2;
                // The length excludes its own two bytes: a txDataLen of 31 gives p5 29, so
                // txData[0] is 0 and txData[1] is 29.
                int p5 = txDataLen - 2;  //reserve two byte for flen
                txData[0] = (byte) ((p5 >> 8) & 0xFF);
                txData[1] = (byte) ((p5 >> 0) & 0xFF);
                // fl is the sum of the two length bytes, not the 16-bit value; for 29 both give
                // 29, but for 300 (bytes 1 and 44) fl is 45.
                int fl = ((txData[0] & 0xFF) + (txData[1] & 0xFF));

                startIndex = flenPos;
                endIndex1 = txDataLen - 1; //reserve one byte for checkSum
                // Adds fl to each byte from the message ID up to but not including the checksum,
                // each wrapping to eight bits; the length bytes and checksum keep their values.
                for (int i = startIndex; i < endIndex1; i++) {
                    txData[i] += fl;
                }
                // kn comes from the flag and UUID-count bytes after fl was added; for example,
                // flag 1 and count 16 with fl 29 give 30 + 45 = 75.
                int kn = ((txData[3] & 0xFF) + (txData[4] & 0xFF)) & 0xFF;


                tcp_DO_NOT_DISTURB_CTRL_kn = kn;

                // This second pass starts at the UUID, so bytes 2-4, from which kn was derived,
                // carry only the fl offset.
                startIndex = 5;
                endIndex2 = txDataLen - 1; //reserve one byte for checkSum
                for (int i = startIndex; i < endIndex2; i++) {
                    txData[i] += kn;
                }

                Log.tcp(TAG, "DO_NOT_DISTURB_CTRL tx -> fl:" + fl + ", kn:" + kn);
                if (tcpConn_DO_NOT_DISTURB_CTRL == null)
                    return;
                try {
                    tcpConn_DO_NOT_DISTURB_CTRL.send(txData, 0, txDataLen);
                } catch (IOException e) {
                    e.printStackTrace();

                    if (tcpConn_DO_NOT_DISTURB_CTRL != null)
                        tcpConn_DO_NOT_DISTURB_CTRL.halt();
                    if (tcpSocket_DO_NOT_DISTURB_CTRL != null)
                        try {
                            tcpSocket_DO_NOT_DISTURB_CTRL.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                    return;
                }

                // The timer is armed only after a successful send, and only when none is already
                // pending.
                if (TCP_DO_NOT_DISTURB_CTRL_Rx_timer == null) {
                    try {
                        TCP_DO_NOT_DISTURB_CTRL_Rx_timer = new Timer();
                        TCP_DO_NOT_DISTURB_CTRL_Rx_timer.schedule(new TimerTask() {
                            public void run() {
                                MainActivity mainActivity = MainActivity.instance();
                                if (mainActivity == null)
                                    return;

                                // Clearing the field first lets the next attempt arm a fresh
                                // timer.
                                TCP_DO_NOT_DISTURB_CTRL_Rx_timer = null;

                                if (tcpConn_DO_NOT_DISTURB_CTRL != null)
                                    tcpConn_DO_NOT_DISTURB_CTRL.halt();
                                if (tcpSocket_DO_NOT_DISTURB_CTRL != null)
                                    try {
                                        tcpSocket_DO_NOT_DISTURB_CTRL.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                if (mainActivity.checkDataNetworkType() == 0) {
                                }


                                // The retry is posted to the activity's handler. It starts a new
                                // send thread after rechecking connectivity and registration, so
                                // the retries stop once either check fails.
                                mainActivity.mHandler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            ready_TCP_DO_NOT_DISTURB_CTRL();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }, ParameterID.TCP_RX_MSG_TIMER_VALUE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        }.start();
    }

    /**
     * Handles a decoded reply. result is only logged; checkSumResult alone decides whether the
     * flag is applied. The timer is cancelled in either case, which stops the retry loop even when
     * the checksum fails.
     */
    public static void DeDoNotDisturbCtrlResult(int DoNotDisturbFlag, int result, int checkSumResult) {
        Log.tcp(TAG, "DeDoNotDisturbCtrlResult: DoNotDisturbFlag: "+DoNotDisturbFlag+", result: "+result+", checkSumResult: "+checkSumResult);
        final MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null) return;

        final MyApplication myApp = (MyApplication)mainActivity.getApplicationContext();
        if(myApp == null) return;

        TcpDoNotDisturbCtrl tcpDoNotDisturbCtrl = myApp.getTcpDoNotDisturbCtrl();
        // Creates and registers a controller when the application has none, so the timer check
        // below always has an instance to read.
        if(tcpDoNotDisturbCtrl==null) {
            myApp.setTcpDoNotDisturbCtrl(new TcpDoNotDisturbCtrl(mainActivity));
            tcpDoNotDisturbCtrl = myApp.getTcpDoNotDisturbCtrl();
        }
        if(tcpDoNotDisturbCtrl.TCP_DO_NOT_DISTURB_CTRL_Rx_timer != null) {
            tcpDoNotDisturbCtrl.TCP_DO_NOT_DISTURB_CTRL_Rx_timer.cancel();
            tcpDoNotDisturbCtrl.TCP_DO_NOT_DISTURB_CTRL_Rx_timer = null;
        }

        // Zero means the checksum passed.
        if(checkSumResult == 0) {
            myApp.doNotDisturbFlag = DoNotDisturbFlag;
            if (myApp.keypadFragment != null) {
                BottomNavigationView navigation = mainActivity.findViewById(R.id.nav_view);
                // The button is refreshed only while the keypad tab is selected, and through
                // runOnUiThread because view updates must run on the UI thread.
                if(navigation.getSelectedItemId() == R.id.navigation_keypad) {
                    try {
                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                myApp.keypadFragment.setDoNotDisturbButtonEnable();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.d(TAG,"DeDoNotDisturbCtrlResult : checkSum Failure");
        }
    }



    /**
     * Parses two hex digits per byte, so a trailing odd digit is ignored, and a non-hex pair
     * throws NumberFormatException. A null or empty string yields null.
     */
    public static byte[] hexToByteArray(String hex) {
        byte[] bytes = null;
        if (hex == null || hex.length() == 0) {
            return null;
        } else {
            int byteArrayLength = hex.length() / 2;
            bytes = new byte[byteArrayLength];
            for (int i = 0; i < byteArrayLength; i++) {
                int index = i * 2;
                String s1 = hex.substring(index, index + 2);
                int s1i = Integer.parseInt(s1, 16);
                bytes[i] = (byte) s1i;
            }
        }
        return bytes;
    }

    /**
     * Formats the first length bytes as 0x-prefixed two-digit lowercase hex, each followed by a
     * space, with a newline after every eighth byte. A null or empty array, or a zero length,
     * yields an empty string.
     */
    public static String byteArrayToHex(byte[] ba, int length) {
        if (ba == null || ba.length == 0) {
            return "";
        }

        if (length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(length * 3);
        int p = 0;
        for (int i = 0; i < length; i++) {
            sb.append(String.format("0x%02x", ba[i])).append(" ");
            p += 1;
            if ((p % 8) == 0) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

}
