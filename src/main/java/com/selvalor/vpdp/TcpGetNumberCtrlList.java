/*
 * Sends one request to a TCP proxy server asking for the block list of the user's caption number,
 * and applies the server's reply to the shared block list and its two screens.
 * ready_TCP_GET_NUMBER_CTRL_LIST checks for a connected network. It then, on a new thread,
 * replaces any previous socket and connection, builds and scrambles a request frame, sends it and
 * arms a one-shot timeout timer. The static DeGetNumberCtrlListResult takes an already decoded
 * reply and cancels that timer on the instance held by MyApplication. It then merges new numbers
 * into myApp.blockListListItemsArrayList on the UI thread and refreshes the lists' adapters and
 * empty views. The socket, connection, timer and key fields are public and are read and written by
 * the sending thread, the timer thread and the reply path, while hexToByteArray and byteArrayToHex
 * are standalone hex helpers.
 */
package com.selvalor.vpdp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;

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
 * Each instance keeps the state of its latest request; MyApplication hands out a shared instance
 * through getTcpGetNumberCtrlList, and the reply path creates one on demand if none is stored.
 */
class TcpGetNumberCtrlList {

    static {
        // Set in the static initializer because the field is declared final without a value; it is
        // the log tag for both the instance and the static methods.
        TAG = "TcpGetNumberCtrlList";
    }

    ////////////////////////////////////////
    // Static
    private static final String TAG;

    ////////////////////////////
    // Instance
    private MyApplication myApp;
    private SharedPreferences sharedPref;
	private MainActivity mainActivity;

    ////////////////////////////
    // Instance-Field
    public Handler handler;

    /**
     * Receive length and receive buffer; both are reset before every send, the length to zero and
     * the buffer zero-filled, so a reply is gathered into an empty buffer.
     */
    public int tcpSocket_GET_NUMBER_CTRL_LIST_rxDataLen;
    public byte[] tcpSocket_GET_NUMBER_CTRL_LIST_rxData;
    /**
     * Address of the latest request, resolved again from myApp.TCP_PROXY_SERVER_IP each time a
     * request starts.
     */
    public IpAddress ipAddr_GET_NUMBER_CTRL_LIST;
    /**
     * Socket and connection of the current request; a new request halts and closes these before
     * opening fresh ones, and the socket-failure, send-failure and timeout paths close them as
     * well.
     */
    public TcpSocket tcpSocket_GET_NUMBER_CTRL_LIST;
    public TcpConnection tcpConn_GET_NUMBER_CTRL_LIST;
    /**
     * Created once, on the first request, and reused for every later connection.
     */
    public TcpConnectionListener_GET_NUMBER_CTRL_LIST tcpConnLis_GET_NUMBER_CTRL_LIST;

    /**
     * One-shot reply timeout; non-null only while a reply is awaited, and cleared either by its
     * own task or by DeGetNumberCtrlListResult when a reply arrives.
     */
    public Timer TCP_GET_NUMBER_CTRL_LIST_Rx_timer;

    /**
     * Second scrambling key of the last request frame, kept after sending; see the kn step in
     * ready_TCP_GET_NUMBER_CTRL_LIST.
     */
    public int tcp_GET_NUMBER_CTRL_LIST_kn;


    /**
     * Needs an activity whose application context is a MyApplication, or the cast below fails; no
     * connection is opened here.
     */
    public TcpGetNumberCtrlList(MainActivity mainActivity) {
        this.handler = null;

        this.tcpSocket_GET_NUMBER_CTRL_LIST_rxDataLen = 0;
        this.tcpSocket_GET_NUMBER_CTRL_LIST_rxData = null;
        this.ipAddr_GET_NUMBER_CTRL_LIST = null;
        this.tcpSocket_GET_NUMBER_CTRL_LIST = null;
        this.tcpConn_GET_NUMBER_CTRL_LIST = null;
        this.tcpConnLis_GET_NUMBER_CTRL_LIST = null;

        this.TCP_GET_NUMBER_CTRL_LIST_Rx_timer = null;

        this.tcp_GET_NUMBER_CTRL_LIST_kn = 0;

        this.mainActivity = mainActivity;
        this.myApp = null;
        this.myApp = (MyApplication) this.mainActivity.getApplicationContext();
        this.sharedPref = null;
        this.sharedPref = this.mainActivity.getSharedPreferences(
                "preferences", Context.MODE_PRIVATE
        );
        // Allocated once for the life of the instance; each request clears it rather than
        // allocating a new one.
        this.tcpSocket_GET_NUMBER_CTRL_LIST_rxData = new byte[2048];

    }


    ////////////////////////////////////////
    public void ready_TCP_GET_NUMBER_CTRL_LIST() throws IOException {
        // Returns before any network work when there is no live MainActivity, no active network or
        // the network is not connected; otherwise the request runs on its own thread and this call
        // returns at once, before anything is sent.
        MainActivity activity = MainActivity.instance();

        if (activity == null) {
            Log.cwd(TAG, "ready_TCP_GET_NUMBER_CTRL_LIST(): InnoCapActivity.instance() == null");

            return;
        }

        boolean networkIsConnected;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network; the resulting
            // NullPointerException is caught below and ends the call the same way.
            networkIsConnected = activeNetwork.isConnected();

            if (!networkIsConnected) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Android does not allow network I/O on the main thread, so resolving, connecting and
        // sending all happen on this thread.
        new Thread() {
            public void run() {
                // Checked again because the activity may be gone by the time the thread runs.
                MainActivity activity = MainActivity.instance();

                if (activity == null) {
                    return;
                }

                IpAddress ipAddr_GET_NUMBER_CTRL_LIST;
                try {
                    // Name resolution can block; an unknown host ends the request before the
                    // earlier socket and connection are touched.
                    ipAddr_GET_NUMBER_CTRL_LIST = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : GET_NUMBER_CTRL_LIST");

                    return;
                }

                // Tears down the earlier request's connection and socket first, so one instance
                // uses one channel at a time.
                if (tcpConn_GET_NUMBER_CTRL_LIST != null) {
                    tcpConn_GET_NUMBER_CTRL_LIST.halt();
                }

                if (tcpSocket_GET_NUMBER_CTRL_LIST != null) {
                    try {
                        tcpSocket_GET_NUMBER_CTRL_LIST.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                TcpGetNumberCtrlList.this.ipAddr_GET_NUMBER_CTRL_LIST = ipAddr_GET_NUMBER_CTRL_LIST;

                if (tcpConnLis_GET_NUMBER_CTRL_LIST == null) {
                    tcpConnLis_GET_NUMBER_CTRL_LIST = new TcpConnectionListener_GET_NUMBER_CTRL_LIST(activity);
                }
                /////////////////////////////
                Log.tcp(TAG, "TcpSocket - GET_NUMBER_CTRL_LIST : start");

                try {
                    // If construction fails the field still refers to the previous socket, already
                    // closed above, so the teardown below repeats that cleanup before giving up.
                    tcpSocket_GET_NUMBER_CTRL_LIST = new TcpSocket(
                            ipAddr_GET_NUMBER_CTRL_LIST,
                            myApp.TCP_PROXY_SERVER_PORT,
                            null
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "TcpSocket Error : GET_NUMBER_CTRL_LIST - 1");

                    if (tcpConn_GET_NUMBER_CTRL_LIST != null) {
                        tcpConn_GET_NUMBER_CTRL_LIST.halt();
                    }

                    if (tcpSocket_GET_NUMBER_CTRL_LIST != null) {
                        try {
                            tcpSocket_GET_NUMBER_CTRL_LIST.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    return;
                }
                Log.tcp(TAG, "20230531 TcpConnection - GET_NUMBER_CTRL_LIST : start");

                // The connection is bound to the shared listener, which handles what the server
                // sends back.
                tcpConn_GET_NUMBER_CTRL_LIST = new TcpConnection(
                        tcpSocket_GET_NUMBER_CTRL_LIST,
                        tcpConnLis_GET_NUMBER_CTRL_LIST
                );

                // Receive state is reset before the send so the reply starts from an empty buffer.
                tcpSocket_GET_NUMBER_CTRL_LIST_rxDataLen = 0;
                Arrays.fill(tcpSocket_GET_NUMBER_CTRL_LIST_rxData, (byte) 0);

                //////////////
                int txLen, bufLen;
                // Layout before scrambling: two length bytes, message ID, number length, number
                // bytes, block type, checksum; 1024 bytes leaves room for any number up to 255
                // bytes.
                byte[] tcpTxBuffer = new byte[1024];
                int aSum, fl, kn;

                Arrays.fill(tcpTxBuffer, (byte) 0);

                // 길이.
                tcpTxBuffer[0] = (byte) 0x00;
                // Both length bytes stay zero until the frame is complete, so the checksum below
                // is taken with them as zero.
                tcpTxBuffer[1] = (byte) 0x00;

                // 메시지 ID
                tcpTxBuffer[2] = (byte) MsgID.MIPX_MSG_GET_NUMBER_CTRL_LIST;

                // A missing user number is stored back as an empty string; the frame then carries
                // a zero length and no number bytes.
                if (myApp.captionUserNumber == null) {
                    myApp.captionUserNumber = "";
                }

                // 자가번호 길이 및 번호.
                String strText = myApp.captionUserNumber;
                // The length is the byte count in the platform default charset, kept in one byte,
                // so it is exact only up to 255 bytes.
                tcpTxBuffer[3] = (byte) strText.getBytes().length;

                Log.tcp(TAG, "GET_NUMBER_CTRL_LIST : myApp.captionUserNumber : " + myApp.captionUserNumber);

                for (int i = 0; i < strText.getBytes().length; i++) {
                    tcpTxBuffer[4 + i] = strText.getBytes()[i];
                }

                // 차단 번호 유형.
                txLen = strText.getBytes().length + 4;

                // Every request asks for the spam block type, and the same value is recorded on
                // the application.
                myApp.blockPhoneNumberType = ParameterID.MIPX_BLOCK_SPAM_PHONE;
                tcpTxBuffer[txLen] = (byte) myApp.blockPhoneNumberType;

                Log.tcp(TAG, "GET_NUMBER_CTRL_LIST : myApp.blockPhoneNumberType : " + myApp.blockPhoneNumberType);

                // 데이터 체크 합.
                aSum = 0;
                // bufLen counts bytes 0 through the block type; the checksum is written right
                // after them.
                bufLen = (txLen + 1);

                for (int i = 0; i < bufLen; i++) {
                    // Java bytes are signed, but only the low 8 bits of the sum survive the cast
                    // below, and those match what unsigned addition would give.
                    aSum += (int) tcpTxBuffer[i];
                }

                tcpTxBuffer[bufLen] = (byte) aSum;

                // 전체 송신 길이 표시.
                txLen = bufLen + 1;
                // kn is the frame length minus the two length bytes. With an empty number, the
                // block type sits at index 4 and the checksum at 5, so txLen is 6, kn is 4, and
                // the length bytes become 0x00 0x04.
                kn = (txLen -2);
                // fl is the sum of the two length bytes; for kn 4 that is 0 + 4 = 4.
                fl = ((kn >> 8) & 0xFF);
                fl += (kn & 0xFF);

                tcpTxBuffer[0] = (byte) ((kn >> 8) & 0xFF);
                tcpTxBuffer[1] = (byte) (kn & 0xFF);

                // 메시지 ID부터 체크 합 앞까지 길이 값(fl)을 더함.
                for (int i = 2; i < txLen - 1; i++) {
                    // Compound addition on a byte wraps modulo 256; the range runs from the
                    // message ID to the block type and leaves the checksum unchanged.
                    tcpTxBuffer[i] += fl;
                }


                // 3, 4번째 바이트로 만든 kn 값을 5번째 바이트부터 더함.
                kn = (tcpTxBuffer[3] & 0xFF);
                kn += (tcpTxBuffer[4] & 0xFF);
                kn = kn & 0xFF;

                // Only indexes 5 up to the block type receive the second key; with an empty number
                // txLen - 1 is 5, so nothing changes.
                for (int i = 5; i < txLen - 1; i++) {
                    tcpTxBuffer[i] += kn;
                }

                tcp_GET_NUMBER_CTRL_LIST_kn = kn;

                Log.tcp(TAG, "GET_NUMBER_CTRL_LIST tx -> fl:" + fl + ", kn:" + kn);

                //////////////

                if (tcpConn_GET_NUMBER_CTRL_LIST == null) {
                    return;
                }

                try {
                    // Sends exactly txLen bytes, not the whole 1024-byte buffer.
                    tcpConn_GET_NUMBER_CTRL_LIST.send(tcpTxBuffer, 0, txLen);

                    ArrayList<BlockListListItems> blockListListItemsArrayList = myApp.blockListListItemsArrayList;
                    Log.tcp(TAG, "20230531 GET_NUMBER_CTRL_LIST Send compelte");
                } catch (IOException e) {
                    // On a send failure the connection and socket are closed and the thread
                    // returns before the timeout is armed, so no timeout runs for this request.
                    e.printStackTrace();

                    BlockListFragment blockListFragment = null;

                    try {
                        blockListFragment = (BlockListFragment) activity.getSupportFragmentManager()
                                .findFragmentByTag(activity.getString(R.string.title_block_list));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    if (tcpConn_GET_NUMBER_CTRL_LIST != null) {
                        tcpConn_GET_NUMBER_CTRL_LIST.halt();
                    }

                    if (tcpSocket_GET_NUMBER_CTRL_LIST != null) {
                        try {
                            tcpSocket_GET_NUMBER_CTRL_LIST.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    return;
                }

                /////////////

                if (TCP_GET_NUMBER_CTRL_LIST_Rx_timer == null) {
                    try {
                        TCP_GET_NUMBER_CTRL_LIST_Rx_timer = new Timer();

                        // Runs once on the Timer's own thread after
                        // ParameterID.TCP_RX_MSG_TIMER_VALUE milliseconds, unless
                        // DeGetNumberCtrlListResult cancels it first.
                        TCP_GET_NUMBER_CTRL_LIST_Rx_timer.schedule(new TimerTask() {

                            @Override

                            public void run() {

                                MainActivity activity = MainActivity.instance();

                                if (activity == null) {
                                    return;
                                }


                                BlockListFragment blockListFragment = null;

                                try {
                                    blockListFragment = (BlockListFragment) activity.getSupportFragmentManager()
                                            .findFragmentByTag(activity.getString(R.string.title_block_list));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Cleared before the teardown so the next request can arm a new
                                // timeout.
                                TCP_GET_NUMBER_CTRL_LIST_Rx_timer = null;

                                // No reply arrived in time, so the connection and socket are
                                // closed and then the activity's checkDataNetworkType is called.
                                if (tcpConn_GET_NUMBER_CTRL_LIST != null) {
                                    tcpConn_GET_NUMBER_CTRL_LIST.halt();
                                }

                                if (tcpSocket_GET_NUMBER_CTRL_LIST != null) {
                                    try {
                                        tcpSocket_GET_NUMBER_CTRL_LIST.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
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
        }.start();
    }


    /**
     * Applies one decoded reply. A checkSumResult of 0 means the reply is used; any other value
     * only cancels the timeout. phoneNumber holds the numbers separated by colons and must have at
     * least infoNumber entries, or indexing throws. cuNumber, type and endOfInformation are only
     * logged.
     */
    public static void DeGetNumberCtrlListResult(String cuNumber, int type, int infoNumber, int endOfInformation, String phoneNumber, int checkSumResult) {
        Log.tcp(TAG, "20230531 DeGetNumberCtrlListResult: " +
                ", cuNumber: " + cuNumber +
                ", type: " + type +
                ", infoNumber: " + infoNumber +
                ", endOfInformation: " + endOfInformation +
                ", phoneNumber: " + phoneNumber +
                ", checkSumResult: " + checkSumResult
        );

        // Without a live activity the reply is dropped and the timeout stays armed.
        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        MyApplication myApp = null;
        myApp = (MyApplication)activity.getApplicationContext();

        if (myApp == null) {
            return;
        }

        // Uses the instance stored on MyApplication, creating and storing one first if none exists
        // yet.
        TcpGetNumberCtrlList tcpGetNumberCtrlList = myApp.getTcpGetNumberCtrlList();
        if (tcpGetNumberCtrlList == null) {
            myApp.setTcpGetNumberCtrlList(new TcpGetNumberCtrlList(activity));
            tcpGetNumberCtrlList = myApp.getTcpGetNumberCtrlList();
        }

        // A reply has arrived, so the pending timeout is cancelled and cleared; Timer.cancel also
        // ends the timer's thread.
        if (tcpGetNumberCtrlList.TCP_GET_NUMBER_CTRL_LIST_Rx_timer != null) {
            tcpGetNumberCtrlList.TCP_GET_NUMBER_CTRL_LIST_Rx_timer.cancel();
            tcpGetNumberCtrlList.TCP_GET_NUMBER_CTRL_LIST_Rx_timer = null;
        }

        if (checkSumResult == 0) {
            // 데이터 받은 후 처리 부분.
            final BlockListFragment blockListFragment;
            try {
                blockListFragment = (BlockListFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(activity.getString(R.string.title_block_list));

                // The fragment is looked up on the calling thread, but its progress bar is hidden
                // on the UI thread; a missing fragment is skipped.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (blockListFragment != null) {
                            blockListFragment.hideProgressBar();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            final BlockListEditFragment blockListEditFragment;
            try {
                blockListEditFragment = (BlockListEditFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(activity.getString(R.string.title_block_list_edit));

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (blockListEditFragment != null) {
                            blockListEditFragment.hideProgressBar();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (infoNumber >= 1) {
                // split drops trailing empty strings, so a trailing colon does not add an extra
                // entry.
                final String[] phoneNumbers = phoneNumber.split(":");

                final MyApplication finalMyApp = myApp;
                final MainActivity finalActivity = activity;
                final int finalInfoNumber = infoNumber;
                // The list backs the adapters, so it is only changed on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                ContentValues blockListContentValues;
                String strPhoneNumber;
                String strStartPhoneNumber;

                // Each of the first finalInfoNumber numbers is added unless the list already holds
                // it.
                for (int i = 0; i < finalInfoNumber; i++) {
                    blockListContentValues = new ContentValues();

                    strPhoneNumber = phoneNumbers[i];
                    strStartPhoneNumber = "";

                    // The display text is whatever retrieveContactName returns for the number; the
                    // raw number is stored next to it in the item.
                    strPhoneNumber = finalActivity.retrieveContactName(strPhoneNumber);

                    if (finalMyApp.blockListListItemsArrayList != null) {
                        boolean isExist = false;

                        for (int j = 0; j < finalMyApp.blockListListItemsArrayList.size(); j++) {
                            // Compares each stored item's getStrPhoneNumber() with the raw number,
                            // ignoring case; setting j to the list size ends the scan at the first
                            // match.
                            if (finalMyApp.blockListListItemsArrayList.get(j).getStrPhoneNumber().equalsIgnoreCase(phoneNumbers[i])) {
                                isExist = true;
                                j = finalMyApp.blockListListItemsArrayList.size();
                            }
                        }

                        if (!isExist) {
                            Log.cwd(TAG, "20230531 03 - l:616 i:" + i);
                            // The item ID is vmPageNum * vmListNum + i, so page 2 with 20 items
                            // per page and i = 3 gives 43.
                            finalMyApp.blockListListItemsArrayList.add(
                                    new BlockListListItems(
                                            (long) ((finalMyApp.vmPageNum * finalMyApp.vmListNum) + i),
                                            strPhoneNumber,
                                            phoneNumbers[i],
                                            strStartPhoneNumber,
                                            0
                                    )
                            );
                        }
                    } else {
                        Log.cwd(TAG, "20230531 03 - l:621 i:" + i);
                        finalMyApp.blockListListItemsArrayList.add(
                                new BlockListListItems(
                                        (long) ((finalMyApp.vmPageNum * finalMyApp.vmListNum) + i),
                                        strPhoneNumber,
                                        phoneNumbers[i],
                                        strStartPhoneNumber,
                                        0
                                )
                        );
                    }
                }
                Log.cwd(TAG, "20230531 20210518 - 003 myApp.blockListListItemsArrayList : " + finalMyApp.blockListListItemsArrayList.size());
                    }
                });

                // Posted after the merge, so it sees the updated list; runOnUiThread keeps that
                // order whether it is called from the UI thread or from another thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Activity and application are fetched again because this runs later, on
                        // the UI thread.
                        MainActivity activity = MainActivity.instance();
                        if (activity == null) {
                            return;
                        }

                        MyApplication myApp = (MyApplication) activity.getApplicationContext();
                        if (myApp == null) {
                            return;
                        }

                        try {
                            // Shows either the list or its empty view based on the item count,
                            // then notifies the adapter of the whole data set.
                            if (myApp.recyclerView_blockList != null) {
                                if (myApp.blockListListItemsArrayList.size() >= 1) {
                                    myApp.recyclerView_blockList.setVisibility(View.VISIBLE);
                                    myApp.emptyView_blockList.setVisibility(View.GONE);

                                } else {
                                    myApp.recyclerView_blockList.setVisibility(View.GONE);
                                    myApp.emptyView_blockList.setVisibility(View.VISIBLE);
                                }

                                // One second later, every row is marked changed and the list is
                                // forced visible; with an empty list the loop body never runs, so
                                // the empty view stays.
                                activity.splashHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        for (int i = 0; i < myApp.blockListListItemsArrayList.size(); i++) {
                                            myApp.adapter_blockList.notifyItemChanged(i);
                                            myApp.emptyView_blockList.setVisibility(View.GONE);
                                            myApp.recyclerView_blockList.setVisibility(View.VISIBLE);
                                        }
                                        Log.cwd(TAG, "20230531 20210518 20190402 - myApp.adapter_blockList.notifyDataSetChanged()");
                                    }
                                }, 1000);

                                myApp.adapter_blockList.notifyDataSetChanged();
                            } else {
                                Log.cwd(TAG, "20230531 20210518 20190402 - myApp.adapter_blockList == null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (myApp.recyclerView_blockListEdit != null) {
                                // The edit screen follows the same visibility rule, and its
                                // progress bar is hidden here through myApp.blockListEditFragment
                                // as well.
                                myApp.blockListEditFragment.hideProgressBar();
                                Log.cwd(TAG, "20210518 20190402 - myApp.blockListListItemsArrayList.size() : " + myApp.blockListListItemsArrayList.size());
                                Log.cwd(TAG, "20210518 20190402 - myApp.adapter_blockListEdit.getItemCount() : " + myApp.adapter_blockListEdit.getItemCount());
                                if (myApp.blockListListItemsArrayList.size() >= 1) {
                                    myApp.recyclerView_blockListEdit.setVisibility(View.VISIBLE);
                                    myApp.emptyView_blockListEdit.setVisibility(View.GONE);

                                } else {
                                    myApp.recyclerView_blockListEdit.setVisibility(View.GONE);
                                    myApp.emptyView_blockListEdit.setVisibility(View.VISIBLE);
                                }
                                myApp.adapter_blockListEdit.notifyDataSetChanged();
                                Log.cwd(TAG, "20210518 20190402 - myApp.adapter_blockListEdit.notifyDataSetChanged()");
                            } else {
                                Log.cwd(TAG, "20210518 20190402 - myApp.adapter_blockListEdit == null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

            } else {

                // The reply carries no numbers, so only the visibility of both lists is updated
                // from the current item count; the adapters are not notified.
                activity.runOnUiThread(new Runnable() {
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

                        try {
                            if (myApp.recyclerView_blockList != null) {
                                if (myApp.blockListListItemsArrayList.size() >= 1) {
                                    myApp.recyclerView_blockList.setVisibility(View.VISIBLE);
                                    myApp.emptyView_blockList.setVisibility(View.GONE);

                                } else {
                                    myApp.recyclerView_blockList.setVisibility(View.GONE);
                                    myApp.emptyView_blockList.setVisibility(View.VISIBLE);
                                }
                                Log.log_20190321(TAG, "20190402 - myApp.adapter_blockList.notifyDataSetChanged()");
                            } else {
                                Log.log_20190321(TAG, "20190402 - myApp.adapter_blockList != null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (myApp.recyclerView_blockListEdit != null) {
                                if (myApp.blockListListItemsArrayList.size() >= 1) {
                                    myApp.recyclerView_blockListEdit.setVisibility(View.VISIBLE);
                                    myApp.emptyView_blockListEdit.setVisibility(View.GONE);

                                } else {
                                    myApp.recyclerView_blockListEdit.setVisibility(View.GONE);
                                    myApp.emptyView_blockListEdit.setVisibility(View.VISIBLE);
                                }
                                Log.log_20190321(TAG, "20190402 - myApp.adapter_blockListEdit.notifyDataSetChanged()");
                            } else {
                                Log.log_20190321(TAG, "20190402 - myApp.adapter_blockListEdit != null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });


            }
        } else {
            BlockListFragment blockListFragment = null;

            try {
                blockListFragment = (BlockListFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(activity.getString(R.string.title_block_list));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Parses two hex digits per byte, in either case; an odd final digit is ignored, null or empty
     * input gives null, and a non-hex pair throws NumberFormatException. For example, "0a1F" gives
     * {0x0A, 0x1F}, and "ff" gives the byte -1.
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
     * Writes the first txLen bytes as "0x.. " entries with a line break after every eighth; txLen
     * must not exceed ba.length. For example, 9 bytes give eight entries, a newline and one more
     * entry.
     */
    public static String byteArrayToHex(byte[] ba, int txLen) {
        if (ba == null || ba.length == 0) {
            return "";
        }

        if (txLen == 0) {
            return "";
        }

        // The capacity is only a starting size; each entry takes five characters, and the builder
        // grows as needed.
        StringBuilder sb = new StringBuilder(txLen * 3);
        for (int i = 0; i < txLen; i++) {
            // For a byte argument, %02x prints the unsigned value, so -1 appears as 0xff.
            sb.append(String.format("0x%02x", ba[i]) + " ");
            if (((i + 1) % 8 == 0)) {
                sb.append("\n");
            }
        }

        return sb.toString();
    }

}
