/*
 * Builds, scrambles and sends a voicemail-list request to a TCP proxy, then applies the server's
 * reply to the voicemail list, its saved count, the badges and the screens. ready_TCP_VM_ITEM_GET
 * checks the network, registration and call state. It then, on a worker thread, replaces any
 * earlier socket and connection, frames the request, and arms a receive timer that runs the
 * request again unless a reply cancels it. DeVmItemGetResult takes the reply's fields, cancels
 * that timer, appends parsed records to vmItems_VM_ITEM_GET and posts list and badge refreshes to
 * the UI thread. The public fields are shared by the worker, timer and result paths; two static
 * helpers convert hex text.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the socket, connection, receive buffer and timer of one voicemail-list exchange. A new
 * call to ready_TCP_VM_ITEM_GET stops and closes the previous connection and socket before opening
 * new ones, so at most one exchange is live per instance.
 */
public class TcpVmItemGet {
    private static final String TAG = "TcpVmItemGet";
    private MyApplication myApp = null;
    /**
     * Opened on the "preferences" file. The send path reads APP_ACTION_REGISTER and
     * CaptionUserNumber from it, and DeVmItemGetResult writes VOICE_MAIL_COUNT through it.
     */
    private SharedPreferences sharedPref = null;
    private MainActivity mainActivity = null;

    public Handler handler = null;

    /**
     * Count of valid bytes in tcpSocket_VM_ITEM_GET_rxData. Both are reset, with the buffer
     * zero-filled, just before each request is sent.
     */
    public int tcpSocket_VM_ITEM_GET_rxDataLen = 0;
    public byte[] tcpSocket_VM_ITEM_GET_rxData = null;
    public IpAddress ipAddr_VM_ITEM_GET = null;
    public TcpSocket tcpSocket_VM_ITEM_GET = null;
    public TcpConnection tcpConn_VM_ITEM_GET = null;
    public TcpConnectionListener_VM_ITEM_GET tcpConnLis_VM_ITEM_GET = null;
    /**
     * Pending receive timeout; it is non-null while one is armed. It is cleared by the task itself
     * when it fires, or cancelled and nulled by DeVmItemGetResult when a reply arrives.
     */
    public java.util.Timer TCP_VM_ITEM_GET_Rx_timer = null;
    /**
     * Second scrambling key of the last request built, derived from request bytes 3 and 4 after
     * the first pass.
     */
    public int tcp_VM_ITEM_GET_kn = 0;
    // The records of the current exchange, gathered off the UI thread; the adapter's list takes
    // them on the UI thread.
    public ArrayList<VoiceMailListItems> vmItems_VM_ITEM_GET = null;

    /**
     * The 10240-byte receive buffer is allocated once here and reused, zero-filled, for every
     * request instead of being reallocated.
     */
    public TcpVmItemGet(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        myApp = (MyApplication) mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        tcpSocket_VM_ITEM_GET_rxData = new byte[10240];
    }

    /**
     * Returns without sending when there is no MainActivity, no connected active network, or the
     * APP_ACTION_REGISTER preference is false (its default when unset). Otherwise the connect,
     * build and send steps run on a new thread, and this method returns at once.
     */
    public void ready_TCP_VM_ITEM_GET() throws IOException {
        final MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        if (myApp == null)
            return;

        ConnectivityManager cm;
        cm = (ConnectivityManager) ma.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo() returns null when there is no default network; the resulting
        // exception is caught and treated the same as being offline.
        try {
            if (!cm.getActiveNetworkInfo().isConnected())
                return;
        } catch (Exception e) {
            return;
        }

        if (!sharedPref.getBoolean("APP_ACTION_REGISTER", false))
            return;

        // Socket I/O runs on this worker thread because Android does not allow network operations
        // on the main thread.
        new Thread() {
            public void run() {
                int idx = 0, jdx = 0, kdx = 0;
                MainActivity ma = MainActivity.instance();
                if (ma == null)
                    return;

                IpAddress ipAddr = null;
                try {
                    ipAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : VM_ITEM_GET - 0");
                    return;
                }

                // The earlier connection and socket are torn down before the call check, so even a
                // request skipped because of an active call still ends the previous exchange.
                if (tcpConn_VM_ITEM_GET != null) {
                    tcpConn_VM_ITEM_GET.halt();
                }
                if (tcpSocket_VM_ITEM_GET != null) {
                    try {
                        tcpSocket_VM_ITEM_GET.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // getLc() is only reached once the null-or-destroyed check passes; a destroyed
                // manager skips the call check and the request goes ahead.
                if ((LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) && (LinphoneManager.getLc().getCallsNb() >= 1)) {
                    // In Call.
                    return;
                }

                ipAddr_VM_ITEM_GET = ipAddr;

                // The listener is created once and then reused for every later connection; it is
                // bound to the MainActivity present at the first request.
                if (tcpConnLis_VM_ITEM_GET == null)
                    tcpConnLis_VM_ITEM_GET = new TcpConnectionListener_VM_ITEM_GET(ma);

                Log.tcp(TAG, "TcpSocket - VM_ITEM_GET : start");
                try {
                    // If the socket cannot be opened, the catch closes whatever socket the field
                    // still holds and returns before any timer is armed. Nothing retries until
                    // ready_TCP_VM_ITEM_GET is called again.
                    tcpSocket_VM_ITEM_GET = new TcpSocket(ipAddr_VM_ITEM_GET, myApp.TCP_PROXY_SERVER_PORT, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "TcpSocket Error : VM_ITEM_GET - 1");

                    if (tcpConn_VM_ITEM_GET != null)
                        tcpConn_VM_ITEM_GET.halt();
                    if (tcpSocket_VM_ITEM_GET != null) {
                        try {
                            tcpSocket_VM_ITEM_GET.close();
                            tcpSocket_VM_ITEM_GET = null;
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    return;
                }

                Log.tcp(TAG, "TcpConnection - VM_ITEM_GET : start");
                tcpConn_VM_ITEM_GET = new TcpConnection(tcpSocket_VM_ITEM_GET, tcpConnLis_VM_ITEM_GET);

                // The shared receive buffer and its length are reset for each new request, and
                // the exchange's records start empty before the send, as the reply can come first.
                tcpSocket_VM_ITEM_GET_rxDataLen = 0;
                Arrays.fill(tcpSocket_VM_ITEM_GET_rxData, (byte) 0);
                vmItems_VM_ITEM_GET = new ArrayList<VoiceMailListItems>();

                // Request frame in this zero-filled buffer: 2-byte big-endian length, 1-byte
                // message id, 1-byte number length, the number's bytes, 1-byte list count, 1-byte
                // page number and 1-byte checksum.
                final byte[] tmpTxData = new byte[1024];
                Arrays.fill(tmpTxData, (byte) 0);

                int dataLen = 0, txLen = 0, fl = 0, kn = 0;
                // The length is written as zero here and patched once the checksum position, and
                // so the total size, is known.
                tmpTxData[kdx++] = (byte) ((dataLen >> 8) & 0xFF);
                tmpTxData[kdx++] = (byte) (dataLen & 0xFF);       // 2 Bytes, 패킷 길이.
                tmpTxData[kdx++] = (byte) MsgID.MIPX_MSG_VM_ITEM_GET;                             // 1 Byte, 패킷 구분자.
                String tmpStr;
                {
                    // A null cached number is loaded from CaptionUserNumber, or "NONE" when that
                    // preference is absent. It is stored on myApp, so later requests reuse it
                    // without reading preferences.
                    if (myApp.captionUserNumber == null) {
                        myApp.captionUserNumber = "";
                        myApp.captionUserNumber = sharedPref.getString("CaptionUserNumber", "NONE");
                    }
                    tmpStr = myApp.captionUserNumber;

                    // The length byte is the byte count of getBytes() in the platform's default
                    // charset, the same call used for the copy below, stored as its low 8 bits.
                    byte tLen = (byte) tmpStr.getBytes().length;      // 전화번호 길이.
                    tmpTxData[kdx++] = tLen;

                    for (int i = 0; i < tmpStr.getBytes().length; i++) {
                        tmpTxData[kdx++] = tmpStr.getBytes()[i];
                    }

                    Log.d("20200913", "VM_ITEM_GET - cuNumber: " + myApp.captionUserNumber);
                }
                // vmListNum and vmPageNum are each cut to one byte, so a value above 255 wraps;
                // for example, 300 is sent as 44.
                tmpTxData[kdx++] = (byte) (myApp.vmListNum);          // 목록 개수.
                Log.d("20200913", "VM_ITEM_GET - vmListNum: " + myApp.vmListNum);

                tmpTxData[kdx++] = (byte) (myApp.vmPageNum);          // 이 번호에 해담하는 페이지.
                Log.d("20200913", "VM_ITEM_GET - vmPageNum: " + myApp.vmPageNum);
                {
                    // The checksum is the sum of the signed bytes written so far, including the
                    // still-zero length bytes, and only its low 8 bits are stored. Example: number
                    // "12", count 20, page 1 gives id + 2 + 49 + 50 + 20 + 1, that is id + 122.
                    for (idx = 0; idx < kdx; idx++)
                        fl += (int) tmpTxData[idx];
                }
                tmpTxData[kdx++] = (byte) fl;
                txLen = kdx;

                // The length counts everything after the two length bytes, checksum included. With
                // number "12", txLen is 2+1+1+2+1+1+1 = 9, so dataLen is 7 and is written as 0x00
                // 0x07.
                dataLen = (txLen - 2);
                tmpTxData[0] = (byte) ((dataLen >> 8) & 0xFF);
                tmpTxData[1] = (byte) (dataLen & 0xFF);

                // The first pass adds the sum of the two length bytes to every byte from the
                // message id up to, but not including, the checksum, wrapping within a byte. The
                // length bytes and the checksum stay plain. With dataLen 7, fl is 7, so each of
                // those bytes grows by 7.
                fl = 0;
                {
                    fl = ((int) tmpTxData[0] & 0xff) + ((int) tmpTxData[1] & 0xff);
                    for (idx = 2; idx < (txLen - 1); idx++)
                        tmpTxData[idx] += fl;
                }

                // kn is taken from bytes 3 and 4 after the first pass and is added only to bytes 5
                // up to the checksum, so bytes 3 and 4 carry just the first pass. With "12": 2+7 =
                // 9 and 0x31+7 = 56, so kn = 65. With an empty number, byte 4 is the list count.
                kn = (((int) tmpTxData[3] & 0xff) + ((int) tmpTxData[4] & 0xff)) & 0xff;
                tcp_VM_ITEM_GET_kn = kn;

                for (jdx = 5; jdx < (txLen - 1); jdx++)
                    tmpTxData[jdx] += kn;

                Log.tcp(TAG, "VM_ITEM_GET tx" + " " + "->" + " " + "fl:" + fl + ", " + "kn:" + kn);

                if (tcpConn_VM_ITEM_GET == null)
                    return;

                try {
                    // Only the txLen bytes of the frame are sent, not the whole 1024-byte buffer.
                    tcpConn_VM_ITEM_GET.send(tmpTxData, 0, txLen);
                    {
                        Log.cwd(TAG, "20210730 01 20210723 02 - 20210521 - Tx MIPX_MSG_VM_ITEM_GET");

                        // The list shown so far is kept until a result brings records; if the
                        // send fails, it stays.
                        myApp.voicMailList_clear = 0;
                    }
                } catch (IOException e) {
                    // A failed send stops the connection and closes the socket, then returns
                    // before the timer is armed, so no automatic retry follows.
                    e.printStackTrace();

                    if (tcpConn_VM_ITEM_GET != null)
                        tcpConn_VM_ITEM_GET.halt();
                    if (tcpSocket_VM_ITEM_GET != null) {
                        try {
                            tcpSocket_VM_ITEM_GET.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    return;
                }

                // A timer is armed only when none is pending. A request sent while another is
                // still waiting therefore shares the first one's deadline instead of getting its
                // own.
                if (TCP_VM_ITEM_GET_Rx_timer == null) {
                    try {
                        // java.util.Timer runs its task on the timer's own background thread, not
                        // on the UI thread or this worker.
                        TCP_VM_ITEM_GET_Rx_timer = new java.util.Timer();
                        TCP_VM_ITEM_GET_Rx_timer.schedule(new TimerTask() {
                            public void run() {
                                MainActivity ma = MainActivity.instance();
                                if (ma == null)
                                    return;

                                // Clearing the field before re-sending lets the retried request
                                // arm a fresh timer at the null check above.
                                TCP_VM_ITEM_GET_Rx_timer = null;
                                if (tcpConn_VM_ITEM_GET != null) {
                                    tcpConn_VM_ITEM_GET.halt();
                                }
                                if (tcpSocket_VM_ITEM_GET != null) {
                                    try {
                                        tcpSocket_VM_ITEM_GET.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                int networkType = ma.checkDataNetworkType();
                                switch (networkType) {
                                    case 0:
                                        break;
                                    default:
                                        break;
                                }

                                // The retry goes through the activity's handler, and
                                // ready_TCP_VM_ITEM_GET starts again from its network,
                                // registration and call checks. As long as each retry reaches its
                                // send, a missing reply causes a new send every
                                // ParameterID.TCP_RX_MSG_TIMER_VALUE milliseconds.
                                ma.mHandler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            Log.cwd(TAG, "20210521 - ready_TCP_VM_ITEM_GET() 008");
                                            ready_TCP_VM_ITEM_GET();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }) ;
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
     * Applies one reply to the voicemail list. Once MainActivity exists, it halts the connection
     * when restotalcnt is 2 and cancels any pending timer. It parses reslist only when CheckSumRes
     * is 0 and result is 0; result 255 or any other value is only logged. reslist holds records
     * separated by backticks, and each record's fields are separated by "!@": number, timestamp,
     * duration, state and an optional fifth headerStr field.
     */
    public static void DeVmItemGetResult(
            int result,
            int restotalcnt,
            int reslistsize,
            String reslist,
            int CheckSumRes
    ) {
        int idx = 0;

        Log.cwd(TAG, "20220222 03 20210730 01 20210730 01 20210723 02 - 20210714 DeVmItemGetResult: result: " + result +
                ", infoFlag: " + restotalcnt +
                ", infoNum: " + reslistsize +
                ", str: " + reslist +
                ", checkSumResult: " + CheckSumRes);

        final MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        if (myApp == null)
            return;

        TcpVmItemGet tcpVmItemGet = myApp.getTcpVmItemGet();

        // Only restotalcnt 2 halts the connection; other values leave it running for further
        // results of the same exchange.
        if (restotalcnt == 2) {
            if (tcpVmItemGet.tcpConn_VM_ITEM_GET.isRunning() == true)
                tcpVmItemGet.tcpConn_VM_ITEM_GET.halt();
        }

        // The timer is cancelled before the checksum and result checks, so any reply, even a bad
        // one, stops the retry.
        if (tcpVmItemGet.TCP_VM_ITEM_GET_Rx_timer != null) {
            tcpVmItemGet.TCP_VM_ITEM_GET_Rx_timer.cancel();
            tcpVmItemGet.TCP_VM_ITEM_GET_Rx_timer = null;
        }

        if (CheckSumRes == 0) {
            if (result == 255) {    // no changed.
                Log.d("DeVmItemGetResult: ", "Result : 255 : No changed.");
            } else {
                if (result == 0) {    // changed.
                    Log.d("DeVmItemGetResult: ", "Result : " + 0 + " : Changed.");

                    String tmpStr = null;
                    // An empty reslist splits into one empty piece, which fails the four-field
                    // test below and adds nothing; trailing empty pieces are dropped by split.
                    String[] tmpStr1 = reslist.split("`");
                    String[] tmpStr2 = null;
                    int infoNum = 0;
                    int newVmCnt = 0;

                    // Counts state-0 items already in the list from earlier results of this
                    // exchange. Together with the state-0 records added below, newVmCnt covers the
                    // whole list. The records go into a copy, which no other thread changes.
                    final ArrayList<VoiceMailListItems> items = new ArrayList<VoiceMailListItems>(tcpVmItemGet.vmItems_VM_ITEM_GET);
                    for (idx = 0; idx < items.size(); idx++) {
                        VoiceMailListItems voiceMailListItems = null;
                        try {
                            voiceMailListItems = items.get(idx);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }

                        if (voiceMailListItems == null) {
                            continue;
                        }

                        int vmState = voiceMailListItems.getState();
                        if (vmState == 0) {
                            newVmCnt++;
                        }
                    }      // for..

                    try {
                        // infoNum is the number of backtick pieces and replaces reslistsize when
                        // they differ, so the refresh branches below follow the parsed count. For
                        // example, "a`b" with reslistsize 5 makes it 2.
                        infoNum = tmpStr1.length;
                    } catch (Exception e) {
                        e.printStackTrace();
                        infoNum = 0;
                    }

                    if (infoNum != reslistsize) {
                        reslistsize = infoNum;
                    }

                    for (idx = 0; idx < infoNum; idx++) {
                        Log.cwd(TAG, "20220308 001 infoNum: " + idx);
                        Log.cwd(TAG, "20220308 001 tmpStr1: " + tmpStr1[idx]);

                        tmpStr = tmpStr1[idx];
                        // Neither "!" nor "@" is a regex metacharacter, so split treats "!@" as a
                        // literal separator.
                        tmpStr2 = tmpStr.split("!@");
                        Log.cwd(TAG, "20220308 001 tmpStr2: " + tmpStr2.length);

                        String docNumber = "";
                        String name = "";
                        long timeStamp = 0;
                        int duration = 0;
                        int state = 0;
                        String headerStr = "";

                        {
                            // Records with fewer than four fields are dropped. A numeric field
                            // that fails to parse stays 0, but the record is still added.
                            // headerStr is read only when there are exactly five fields, so six or
                            // more leave it empty.
                            if (tmpStr2.length >= 4) {
                                try {
                                    docNumber = tmpStr2[0];
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // The timestamp is scaled by 1000 as a long; for example,
                                    // "120" becomes 120000.
                                    timeStamp = Long.valueOf(tmpStr2[1]) * 1000;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    duration = Integer.valueOf(tmpStr2[2]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    state = Integer.valueOf(tmpStr2[3]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (tmpStr2.length == 5) {
                                    try {
                                        headerStr = tmpStr2[4];
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A headerStr of "_" is stored the same way as a missing or empty
                                // one, as "".
                                if ((headerStr == null) || (headerStr.length() == 0) || (headerStr.equalsIgnoreCase("_"))) {
                                    headerStr = "";
                                }

                                Log.cwd("20200914", "docNumber: " + docNumber);
                                Log.cwd("20200914", "name: " + name);
                                Log.cwd("20200914", "timeStamp: " + timeStamp);
                                Log.cwd("20200914", "durationSec: " + duration);
                                Log.cwd("20200914", "state: " + state);
                                Log.cwd("20200914", "20220222 03 headerStr: " + headerStr);

                                // The id is the record's index within this reply, restarting at 0
                                // for each reply. name stays empty because no field fills it.
                                VoiceMailListItems voiceMailListitem =
                                        new VoiceMailListItems((long) idx, "", docNumber, name, timeStamp, duration, state, headerStr, 0);

                                // newVmCnt now counts state-0 items from earlier replies of the
                                // exchange plus the ones added here.
                                if (state == 0)
                                    newVmCnt++;
                                items.add(voiceMailListitem);

                            }
                        }
                    }      // for..
                    // Stored before the UI posts below, so the next reply of the same exchange
                    // counts and extends this list.
                    tcpVmItemGet.vmItems_VM_ITEM_GET = items;


                    // The adapter's list takes the records here, on the UI thread, before the
                    // runnables below tell the adapters. The count label is changed only when the
                    // voicemail tab is selected, no call is active and the toolbar shows the
                    // voicemail title.
                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            if (myApp.voiceMailListItemsArrayList == null) myApp.voiceMailListItemsArrayList = new ArrayList<>();
                            myApp.voiceMailListItemsArrayList.clear();
                            myApp.voiceMailListItemsArrayList.addAll(items);
                            BottomNavigationView navigation = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                            // The shared list is replaced even when another tab is selected; only
                            // the count label update is skipped.
                            if (navigation.getSelectedItemId() != R.id.navigation_voicemail)
                                return;

                            AppCompatTextView ft_title = (AppCompatTextView) ma.findViewById(R.id.toolbar_title1);

                            Log.d(TAG, "20220222 05 Fragment Title: " + " " + ft_title.getText().toString());
                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                if ((LinphoneManager.getLc().getCallsNb() == 0) && (ft_title.getText().toString().equalsIgnoreCase(ma.getString(R.string.title_voicemail)))) {
                                    AppCompatImageButton toolBarBtn1 = (AppCompatImageButton) ma.findViewById(R.id.toolbar_btn1);
                                    toolBarBtn1.setVisibility(View.GONE);
                                    AppCompatTextView toolBarTextView1 = (AppCompatTextView) ma.findViewById(R.id.toolbar_textview1);
                                    toolBarTextView1.setVisibility(View.VISIBLE);
                                    // Shows the shared list's size over 200; for example, 37
                                    // records display "37/200".
                                    toolBarTextView1.setText(myApp.voiceMailListItemsArrayList.size() + "/200");
                                    Log.cwd(TAG, "20220222 05 003 - toolBarTextView1: " + toolBarTextView1.getText().toString());
                                }
                            }
                        }
                    });


                    // Saved from the worker thread using the local copy, so the save does not wait
                    // on the UI runnable above.
                    ma.SaveVoiceMailListItemsArrayList(items);
                    // voiceMailCnt is set to the state-0 count even when it is 0, and that value
                    // is persisted as text under VOICE_MAIL_COUNT.
                    myApp.voiceMailCnt = newVmCnt;

                    SharedPreferences.Editor prefsEditor = myApp.getTcpVmItemGet().sharedPref.edit();
                    try {
                        prefsEditor.putString("VOICE_MAIL_COUNT", String.valueOf(myApp.voiceMailCnt));
                    } catch (Exception e) {
                        e.printStackTrace();
                        prefsEditor.putString("VOICE_MAIL_COUNT", "0");
                    }
                    // apply() commits the preference change in memory at once and writes it to
                    // disk in the background.
                    prefsEditor.apply();

                    // 음성메일 - 뱃지 업뎃..
                    {
                        // Both runnables read myApp.voiceMailCnt when they run, not newVmCnt, so a
                        // later reply that changes the count wins. The first removes and re-shows
                        // the tab badge and then sets the app badge. The second shows both again,
                        // or clears both if the count has meanwhile dropped to 0.
                        if (newVmCnt >= 1) {
                            myApp.voiceMailCnt = newVmCnt;
                            ma.runOnUiThread(new Runnable() {
                                public void run() {
                                    MainActivity ma = MainActivity.instance();
                                    if (ma == null) {
                                        return;
                                    }
                                    BottomNavigationView navigation = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                                    if (myApp.voiceMailCnt >= 1) {
                                        try {
                                            MainActivity.removeBadge(navigation, R.id.navigation_voicemail);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            MainActivity.showBadge(ma, navigation, R.id.navigation_voicemail, String.valueOf(myApp.voiceMailCnt));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            MainActivity.removeBadge(navigation, R.id.navigation_voicemail);
                                        }
                                    } else {
                                        MainActivity.removeBadge(navigation, R.id.navigation_voicemail);
                                    }
                                    BadgeUtils.setBadge(ma, myApp.voiceMailCnt);
                                }
                            });

                            ma.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (myApp.voiceMailCnt > 0) {
                                        BadgeUtils.setBadge(ma, myApp.voiceMailCnt);

                                        BottomNavigationView navigation = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                                        try {
                                            MainActivity.showBadge(ma, navigation, R.id.navigation_voicemail, String.valueOf(myApp.voiceMailCnt));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            MainActivity.removeBadge(navigation, R.id.navigation_voicemail);
                                        }
                                    } else {
                                        BadgeUtils.clearBadge(ma);

                                        BottomNavigationView bnv = ma.findViewById(R.id.nav_view);
                                        MainActivity.removeBadge(bnv, R.id.navigation_voicemail);
                                    }
                                }
                            });
                        } else {
                            // With no state-0 items, the app badge and the tab badge are both
                            // cleared; exceptions are caught so a missing view does not stop the
                            // UI thread.
                            ma.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        BadgeUtils.clearBadge(ma);

                                        BottomNavigationView bnv = ma.findViewById(R.id.nav_view);
                                        MainActivity.removeBadge(bnv, R.id.navigation_voicemail);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    AppCompatTextView ft_title = (AppCompatTextView) ma.findViewById(R.id.toolbar_title1);
                    Log.cwd(TAG, "20220222 05 090 - 0000 : " + ft_title.getText().toString());

                    // Each fragment is looked up by its title string used as a tag, and gets its
                    // own refresh only if it is attached. The shared list was already updated
                    // without either fragment.
                    VoiceMailFragment voiceMailFragment =
                            (VoiceMailFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_voicemail));
                    // 음성메일.
                    if (voiceMailFragment != null) {
                        Log.d(TAG, "20210730 01 20210521 - 20201221 100 - 100 - 100 - 1");
                        // When the reply had records, the adapter is notified 100 ms after the UI
                        // runnable runs, by which time the earlier runnable has replaced the list,
                        // and the swipe spinner is then stopped. If the shared list is empty
                        // instead, the empty view shows at once.
                        if (reslistsize > 0) {
                            Log.d(TAG, "20210730 01 20210521 - 20201221 100 - 100 - 101 - 2");
                            ma.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (myApp.recyclerView_voiceMail != null) {
                                        Log.d(TAG, "20210521 - 20201221 100 - 100 - 101 - 2 myApp.recyclerView_voiceMail != null");
                                        Log.d(TAG, "20210521 - 20201221 100 - 100 - 101 - 2" + " " + "::" + " " + myApp.voiceMailListItemsArrayList.size());
                                        {
                                            if (myApp.voiceMailListItemsArrayList.size() >= 1) {
                                                ma.mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Log.d(TAG, "20210521 - 20201221 100 - 100 - 101 - 12" + " " + "::" + " " + myApp.voiceMailListItemsArrayList.size());

                                                        myApp.recyclerView_voiceMail.setVisibility(View.VISIBLE);
                                                        myApp.emptyView_voiceMail.setVisibility(View.GONE);

                                                        try {
                                                            myApp.adapter_voiceMail.notifyDataSetChanged();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            if (myApp.voiceMailFragment != null) {
                                                                myApp.voiceMailFragment.swipeContainer.setRefreshing(false);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, 100);

                                            } else {
                                                myApp.recyclerView_voiceMail.setVisibility(View.GONE);
                                                myApp.emptyView_voiceMail.setVisibility(View.VISIBLE);
                                                myApp.adapter_voiceMail.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            // A reply with no records keeps what is shown: the recycler stays
                            // visible if the shared list still has items; otherwise only the
                            // adapter is notified.
                            ma.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (myApp.recyclerView_voiceMail != null) {
                                        {
                                            if (myApp.voiceMailListItemsArrayList.size() >= 1) {
                                                myApp.recyclerView_voiceMail.setVisibility(View.VISIBLE);
                                                myApp.emptyView_voiceMail.setVisibility(View.GONE);
                                            } else {
                                                myApp.adapter_voiceMail.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }

                    Log.cwd(TAG, "20220222 05 090 - 0001");

                    VoiceMailEditFragment voiceMailEditFragment =
                            (VoiceMailEditFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_voicemail_edit));
                    // 음성메일 - 편집.
                    if (voiceMailEditFragment != null) {
                        Log.cwd(TAG, "20220222 05 090 - 0002");
                        Log.d(TAG, "20210521 - 20201221 100 - 100 - 100 3");
                        // The edit screen is made visible and notified whenever this reply had
                        // records, without the delay or the empty-list check used for the main
                        // screen.
                        if (reslistsize > 0) {
                            Log.d(TAG, "20210521 20201221 100 - 100 - 101 4");
                            ma.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    myApp.recyclerView_voiceMailEdit.setVisibility(View.VISIBLE);
                                    myApp.emptyView_voiceMailEdit.setVisibility(View.GONE);
                                    myApp.adapter_voiceMailEdit.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // Same keep-what-is-shown handling as the main screen's no-records
                            // branch, applied to the edit views.
                            ma.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (myApp.recyclerView_voiceMailEdit != null) {
                                        {
                                            if (myApp.voiceMailListItemsArrayList.size() >= 1) {
                                                myApp.recyclerView_voiceMailEdit.setVisibility(View.VISIBLE);
                                                myApp.emptyView_voiceMailEdit.setVisibility(View.GONE);
                                            } else {
                                                myApp.adapter_voiceMailEdit.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }


                    // restotalcnt 2 saves the list again, hides the progress bar only when the
                    // toolbar shows the voicemail title, and starts a voicemail info request.
                    if (restotalcnt == 2) {
                        Log.d("20210730 01 20201221", "100 - 100 - 102");
                        ma.SaveVoiceMailListItemsArrayList(items);

                        if (ft_title.getText().toString().equalsIgnoreCase(ma.getString(R.string.title_voicemail))) {
                            if (voiceMailFragment != null) {
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            voiceMailFragment.hideProgressBar();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                        // The thread only posts to the handler with a 500 ms delay. A TcpGetVmInfo
                        // is created and stored on myApp when none exists, so later replies reuse
                        // it.
                        Thread thread = new Thread() {
                            public void run() {
                                MainActivity ma = MainActivity.instance();
                                if (ma == null)
                                    return;

                                Log.d("20210714 20201221", "100 - 100 - 103");
                                ma.mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        {
                                            TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                            if (tcpGetVmInfo == null) {
                                                tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                            }
                                            try {
                                                tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }, 500) ;
                            }
                        };
                        thread.start();
                    } else {
                        Log.d("20201221", "100 - 100 - 103");
                    }
                } else {
                    Log.d("DeVmItemGetResult: ", "Result : Error : " + result);
                }
            }         // if.. result
        }
    }      // DeVmItemGetResult ..

    /**
     * Reads two hex digits per byte, so an odd-length string loses its last digit; for example,
     * "0aff" gives {10, -1}. A null or empty string returns null, and a pair that is not hex
     * throws NumberFormatException.
     */
    public static byte[] hexToByteArray(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }
        byte[] ba = new byte[hex.length() / 2];
        for (int i = 0; i < ba.length; i++)
        {
            ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ba;
    }

    /**
     * Formats the first len bytes as "0x%02x " entries, starting a new line after every eighth,
     * with negative bytes shown as two digits. For example, {0x0a, (byte) 0xff} with len 2 gives
     * "0x0a 0xff ". A null or empty array, or a len of 0, returns "".
     */
    public static String byteArrayToHex(byte[] ba, int len) {
        if (ba == null || ba.length == 0) {
            return "";
        }

        if (len == 0) { return ""; }

        // len * 3 is only the starting capacity; each entry takes five characters, so the buffer
        // grows as needed.
        StringBuffer sb = new StringBuffer(len * 3);
        for(int x = 0; x < len;) {
            sb.append(String.format("0x%02x", ba[x]) + " ");
            if ((++x % 8) == 0) { sb.append("\n"); }
        }

        return sb.toString();
    }


}
