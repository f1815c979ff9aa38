/*
 * Sends the app's block-list change to the proxy server over a fresh TCP connection, then applies
 * the server's reply to the shared block list and its views. ready_TCP_SET_NUMBER_CTRL does its
 * work on a worker thread. It tears down any earlier connection and opens a new socket. It builds
 * a length-prefixed frame from MyApplication state, adds a checksum, offsets the payload by fl and
 * kn, sends it and arms a reply timer. The static DeSetNumberCtrlResult cancels that timer and,
 * when the checksum is good, either removes list entries on the UI thread or shows a toast. The
 * connection, socket, timer and kn fields are shared by the worker thread, the timer thread and
 * the result handler, and two hex helpers convert between strings and byte arrays.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds a single connection slot: each call to ready_TCP_SET_NUMBER_CTRL replaces the socket and
 * connection stored in these fields, so only the latest request has a live connection.
 */
class TcpSetNumberCtrl {
    private static final String TAG = TcpSetNumberCtrl.class.getSimpleName();

    public Handler handler = null;

    // for SET_NUMBER_CTRL Rx Socket
    public int tcpSocket_SET_NUMBER_CTRL_rxDataLen = 0;
    /**
     * Receive buffer of 1024 bytes, allocated once in the constructor and zero-filled before each
     * send, with its length counter reset to 0, so no bytes from an earlier exchange remain.
     */
    public byte[] tcpSocket_SET_NUMBER_CTRL_rxData = null;

    private MyApplication myApp = null;
    private MainActivity mainActivity;
    /**
     * Opened on the "preferences" file; this class reads only the APP_ACTION_REGISTER flag from
     * it.
     */
    private SharedPreferences sharedPref = null;

    /**
     * Assigned only after a lookup succeeds, so a failed lookup leaves the previous address in
     * place.
     */
    public IpAddress ipAddr_SET_NUMBER_CTRL = null;
    public TcpSocket tcpSocket_SET_NUMBER_CTRL = null;
    /**
     * Halted before a new connection is built, when a send fails, and when the reply timer fires.
     */
    public TcpConnection tcpConn_SET_NUMBER_CTRL = null;
    /**
     * Created on the first send and reused for every later connection.
     */
    public TcpConnectionListener_SET_NUMBER_CTRL tcpConnLis_SET_NUMBER_CTRL = null;
    /**
     * Non-null while a reply deadline is pending. It is cleared by its own task when it fires and
     * by DeSetNumberCtrlResult when a reply arrives, and only a null field lets the next send arm
     * a new timer.
     */
    public Timer TCP_SET_NUMBER_CTRL_Rx_timer = null;
    /**
     * kn of the last frame built, always kept in 0..255 by the mask applied when it is computed.
     */
    public int tcp_SET_NUMBER_CTRL_kn = 0;

    /**
     * The application context must be a MyApplication, because the cast below throws
     * ClassCastException otherwise.
     */
    public TcpSetNumberCtrl(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        myApp = (MyApplication) mainActivity.getApplicationContext();
        sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // for SET_NUMBER_CTRL Rx Socket
        tcpSocket_SET_NUMBER_CTRL_rxData = new byte[1024];
    }

    /**
     * Returns at once without doing anything if no MainActivity instance exists or the user is not
     * registered. Otherwise it starts a thread and returns before any network work is done, so
     * results reach the rest of the app only through logs, the timer and DeSetNumberCtrlResult.
     */
    public void ready_TCP_SET_NUMBER_CTRL() throws IOException {

        if (MainActivity.instance() == null) {
            Log.cwd(TAG, "ready_TCP_SET_NUMBER_CTRL(): InnoCapActivity.instance() == null");
            return;
        }

        // Only registered users send the block list
        if (sharedPref.getBoolean("APP_ACTION_REGISTER", false) != true) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                // Checked again because the activity can be gone by the time the thread runs.
                final MainActivity INSTANCE = MainActivity.instance();
                if (INSTANCE == null) return;

                IpAddress byName;
                try {
                    // The lookup runs before the old connection is torn down, so when it fails the
                    // previous connection stays as it was.
                    byName = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : SET_NUMBER_CTRL");
                    return;
                }

                // Close any previous connection
                if (tcpConn_SET_NUMBER_CTRL != null) {
                    // The connection is halted before its socket is closed.
                    tcpConn_SET_NUMBER_CTRL.halt();
                }

                if (tcpSocket_SET_NUMBER_CTRL != null) {
                    try {
                        tcpSocket_SET_NUMBER_CTRL.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                ipAddr_SET_NUMBER_CTRL = byName;

                if (tcpConnLis_SET_NUMBER_CTRL == null) {
                    tcpConnLis_SET_NUMBER_CTRL = new TcpConnectionListener_SET_NUMBER_CTRL(INSTANCE);
                }

                Log.tcp(TAG, "TcpSocket - SET_NUMBER_CTRL : start");

                try {
                    tcpSocket_SET_NUMBER_CTRL = new TcpSocket(ipAddr_SET_NUMBER_CTRL, myApp.TCP_PROXY_SERVER_PORT, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "TcpSocket Error : SET_NUMBER_CTRL - 1");

                    // The socket field still holds the earlier socket here, because the failed
                    // constructor never assigned it, so these lines halt and close the previous
                    // objects again before the thread returns with nothing sent.
                    if (tcpConn_SET_NUMBER_CTRL != null) {
                        tcpConn_SET_NUMBER_CTRL.halt();
                    }

                    if (tcpSocket_SET_NUMBER_CTRL != null) {
                        try {
                            tcpSocket_SET_NUMBER_CTRL.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }

                    return;
                }

                Log.tcp(TAG, "TcpConnection - SET_NUMBER_CTRL : start");
                // A connection is built only after the socket opened, and always with the shared
                // listener.
                tcpConn_SET_NUMBER_CTRL = new TcpConnection(tcpSocket_SET_NUMBER_CTRL, tcpConnLis_SET_NUMBER_CTRL);

                tcpSocket_SET_NUMBER_CTRL_rxDataLen = 0;
                Arrays.fill(tcpSocket_SET_NUMBER_CTRL_rxData, (byte) 0);

                /**********************************************************************
                 * Tx message layout (FROM App TO Server)
                 *      Msg Length          : 2 Bytes
                 *      Msg ID              : 1 Bytes
                 *      Caption User Number : length byte + number
                 *      Block Phone Number  : length byte + number
                 *      Number Type         : 1 Bytes
                 *      Selected item count : 1 Bytes
                 *      Selected items      : length byte + number, each
                 *      CheckSum            : 1 Bytes
                 *
                 * Bytes from Msg ID up to the checksum are offset by fl,
                 * bytes from index 5 up to the checksum also by kn.
                 ********************************************************************/

                /******************************************************************
                 * Fill Tx Data Byte Array
                 ******************************************************************/
                byte[] txData = new byte[1024];
                int pos;
                // The frame is built in a fixed 1024-byte array, and only the first pos bytes are
                // sent.
                Arrays.fill(txData, (byte) 0x00);
                pos = 0;
                // The two length bytes are zero placeholders that are filled in after the size is
                // known. They are still zero when the checksum is summed.
                txData[pos] = 0x00; // Data Len Field MSB
                pos++;
                txData[pos] = 0x00; // Data Len Field LSB
                pos++;
                txData[pos] = (byte) MsgID.MIPX_MSG_SET_NUMBER_CTRL;
                pos++;


                // A null caption number is replaced by "" in MyApplication itself, which sends one
                // length byte of 0 and no data.
                if(myApp.captionUserNumber == null){
                    myApp.captionUserNumber = "";
                }

                String CaptionUserNumber = myApp.captionUserNumber;

                /***********************************************************
                 *  Caption User Number
                 ***********************************************************/
                txData[pos] = (byte) CaptionUserNumber.getBytes().length;
                pos++;

                // Each number field is a one-byte length followed by the bytes from getBytes(),
                // which uses the platform default charset; for plain digits that is one byte per
                // character.
                for (int i = 0; i < CaptionUserNumber.getBytes().length; i++) {
                    txData[pos + i] = CaptionUserNumber.getBytes()[i];
                }
                pos += CaptionUserNumber.getBytes().length;


                /***********************************************************
                 *  Block Phone Number
                 ***********************************************************/
                String RemoteUserNumberStr = PhoneNumberUtils.stripSeparators(myApp.blockPhoneNumber);

                // The block number is sent after stripSeparators, so "555-1234" goes out as the 7
                // bytes of "5551234".
                txData[pos] = (byte) RemoteUserNumberStr.getBytes().length;
                pos++;

                for (int i = 0; i < RemoteUserNumberStr.getBytes().length; i++) {
                    txData[pos + i] = RemoteUserNumberStr.getBytes()[i];
                }
                pos += RemoteUserNumberStr.getBytes().length;


                /***********************************************************
                 *  Phone Number Type
                 ***********************************************************/
                txData[pos] = (byte) myApp.blockPhoneNumberType;
                // The cast keeps only the low 8 bits of blockPhoneNumberType.
                pos++;


                /***********************************************************
                 *  計算有幾筆被勾選
                 ***********************************************************/
                int infoNum = 0;
                // The first pass counts entries whose selected flag is 1. The count precedes the
                // items so the receiver knows how many length-prefixed numbers follow, and it must
                // equal what the second pass writes, so the list must not change between the two
                // loops.
                BlockListListItems blockListListItem = null ;
                for(int i =0 ; i < myApp.blockListListItemsArrayList.size(); i++){

                    try {
                        blockListListItem = myApp.blockListListItemsArrayList.get(i);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        continue;
                    }

                    if(blockListListItem.getIsSelectedFlag() == 1){
                        infoNum++;
                    }
                }
                txData[pos] = (byte) infoNum;
                pos++;
                Log.cwd(TAG,"20210401 - Tx SetNumberCtrl : infoNum : "+infoNum);
                /***********************************************************
                 *  Update Block List
                 ***********************************************************/


                for(int g = 0; g < myApp.blockListListItemsArrayList.size(); g++){
                    // The second pass writes each selected entry in list order, skipping null
                    // entries and any index whose get throws.
                    BlockListListItems blockList =  null ;
                    try{
                        blockList = myApp.blockListListItemsArrayList.get(g);
                        if(blockList == null){
                            continue;
                        }

                    }catch ( Exception e){
                        e.printStackTrace();
                        continue;
                    }


                    Log.cwd(TAG,"20210401 - Tx SetNumberCtrl : blockListListItem["+g+"] : isSelectedFlag : "+blockList.getIsSelectedFlag());

                    if(blockList.getIsSelectedFlag() == 1){

                        // Item numbers are stripped of separators in the same way as the block
                        // number.
                        RemoteUserNumberStr =  blockList.getStrPhoneNumber();
                        RemoteUserNumberStr = PhoneNumberUtils.stripSeparators(RemoteUserNumberStr);

                        Log.cwd(TAG,"20210401 - Tx SetNumberCtrl : blockListListItem["+g+"] : phoneNumber : "+blockList.getStrPhoneNumber());
                        txData[pos] = (byte) RemoteUserNumberStr.getBytes().length;
                        pos++;

                        for (int i = 0; i < RemoteUserNumberStr.getBytes().length; i++) {
                            txData[pos + i] = RemoteUserNumberStr.getBytes()[i];
                        }
                        pos += RemoteUserNumberStr.getBytes().length;

                    }
                }


                /***********************************************************
                 *  CheckSum Info
                 ***********************************************************/
                byte checkSumResult = 0;
                // The checksum is the byte sum of everything written so far, wrapping modulo 256.
                // Since the length bytes are still zero, it effectively covers Msg ID through the
                // last item; for example, 0x20 plus 0xF0 gives 0x10.
                for (int i = 0; i < pos; i++) {
                    checkSumResult += txData[i];
                }
                txData[pos] = checkSumResult;
                // The checksum is now at pos - 1, which the offset loops below stop short of, so
                // it is sent unchanged.
                pos += 1;

                /***********************************************************
                 * Refill MSG Length
                 ***********************************************************/
                txData[0] = (byte) (((pos - 2) >> 8) & 0xFF);
                txData[1] = (byte) (((pos - 2) >> 0) & 0xFF);


                /***********************************************************
                 * Get FL value
                 ***********************************************************/
                int fl = (txData[0] & 0xFF) + (txData[1] & 0xFF);


                /***********************************************************
                 * Get KN Value
                 ***********************************************************/
                tcp_SET_NUMBER_CTRL_kn = (txData[3] & 0xFF) + (txData[4] & 0xFF);
                // fl is the sum of the two length bytes (10 in the example). kn is the sum of
                // bytes 3 and 4, which are the caption length byte and the first caption byte (2 +
                // 0x31 = 51 for "12"), or the block-number length byte when the caption is empty.
                // Both are taken from the plain bytes before any offset is added.
                tcp_SET_NUMBER_CTRL_kn &= 0x000000FF;


                /***********************************************************
                 * Encrypt Payload
                 ***********************************************************/
                for (int i = 2; i < (pos - 1); i++) {
                    // Every byte from Msg ID to the last item gets fl added, wrapping modulo 256.
                    // The length bytes stay plain, so the receiver can read fl straight from the
                    // header.
                    txData[i] += fl;
                }
                // Bytes from index 5 also get kn, while indexes 3 and 4 get only fl. A receiver
                // can therefore subtract fl from those two bytes, rebuild kn, and then undo the
                // rest. With fl 10 and kn 51, a '3' (0x33) at index 7 is sent as 0x33 + 10 + 51 =
                // 0x70.
                for (int i = 5; i < (pos - 1); i++) {
                    txData[i] += tcp_SET_NUMBER_CTRL_kn;
                }


                Log.tcp(TAG, "SET_NUMBER_CTRL tx -> fl:" + fl + ", kn:" + tcp_SET_NUMBER_CTRL_kn);


                /***********************************************************
                 * Socket Tx
                 ***********************************************************/
                if (tcpConn_SET_NUMBER_CTRL != null) {
                    try {
                        // On an IOException the connection is halted, the socket closed and the
                        // thread returns before any timer is armed.
                        tcpConn_SET_NUMBER_CTRL.send(txData, 0, pos);
                    } catch (IOException e) {
                        e.printStackTrace();

                        if (tcpConn_SET_NUMBER_CTRL != null) {
                            tcpConn_SET_NUMBER_CTRL.halt();
                        }

                        if (tcpSocket_SET_NUMBER_CTRL != null) {
                            try {
                                tcpSocket_SET_NUMBER_CTRL.close();
                            } catch (IOException e22) {
                                e22.printStackTrace();
                            }
                        }

                        return;

                    }

                    /*********************************************************************************
                     * 開始timer, 等待收到Server回應
                     *********************************************************************************/
                    if (TCP_SET_NUMBER_CTRL_Rx_timer == null) {
                        // A timer is armed only if none is pending. A send made while an earlier
                        // deadline is still running shares that deadline instead of getting its
                        // own.
                        try {
                            TCP_SET_NUMBER_CTRL_Rx_timer = new Timer();
                            // When the delay ParameterID.TCP_RX_MSG_TIMER_VALUE (milliseconds, as
                            // Timer.schedule takes) passes with no reply, the task halts the
                            // connection, closes the socket and asks the activity to check the
                            // data network.
                            TCP_SET_NUMBER_CTRL_Rx_timer.schedule(new TimerTask() {

                                @Override
                                public void run() {

                                    final MainActivity INSTANCE = MainActivity.instance();
                                    if (null == INSTANCE) return;

                                    // The field is cleared before the teardown, which lets the
                                    // next send arm a fresh timer.
                                    TCP_SET_NUMBER_CTRL_Rx_timer = null;

                                    if (tcpConn_SET_NUMBER_CTRL != null) {
                                        tcpConn_SET_NUMBER_CTRL.halt();
                                    }

                                    if (tcpSocket_SET_NUMBER_CTRL != null) {
                                        try {
                                            tcpSocket_SET_NUMBER_CTRL.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    INSTANCE.checkDataNetworkType();
                                }

                            }, ParameterID.TCP_RX_MSG_TIMER_VALUE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }

            }
        }.start();
    }


    /**
     * Handles a parsed reply. A checkSumResult other than 0 only cancels the timer. With a good
     * checksum: when result is non-zero and type is 0, entries matching blockPhoneNumber are
     * removed; when result is non-zero and type is not 0, nothing happens; when result is 0 and
     * type is 0, a success toast is shown; when result is 0 and type is not 0, every selected
     * entry is removed.
     */
    public static void DeSetNumberCtrlResult(final int type, final int result, final int checkSumResult) {

        Log.tcp(TAG, "DeSetNumberCtrlResult: type: "+ type +"result: "+result +"checkSumResult: " +checkSumResult);


        final MainActivity INSTANCE = MainActivity.instance();
        if (INSTANCE == null) return;
        final MyApplication myApp = (MyApplication) INSTANCE.getApplicationContext();
        if (myApp == null) return;
        // The sending instance is found through MyApplication, since this method is static.
        TcpSetNumberCtrl tcpSetNumberCtrl = myApp.getTcpSetNumberCtrl();
        if (tcpSetNumberCtrl == null) return;


        // The timer is cancelled before the checksum is checked, so any reply, even one with a bad
        // checksum, stops the timeout. The connection is not closed here.
        if (tcpSetNumberCtrl.TCP_SET_NUMBER_CTRL_Rx_timer != null) {
            tcpSetNumberCtrl.TCP_SET_NUMBER_CTRL_Rx_timer.cancel();
            tcpSetNumberCtrl.TCP_SET_NUMBER_CTRL_Rx_timer = null;
        }
        /*****************************************************************************
         * End Send data flow
         *****************************************************************************/


        /****************************************************************************************
         * Handle RECV_NUMBER_CTRL
         ****************************************************************************************/
        if (checkSumResult == 0) { //CheckSum is OK.

            if (result != 0) {

                if(type == 0){
                    // UI Thread
                    INSTANCE.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            BlockListListItems blockListListItem = null;
                            // The loop walks backward so that removing index i - 1 does not shift
                            // the entries still to be visited. Each removal notifies both adapters
                            // at the same position.
                            for(int i = myApp.blockListListItemsArrayList.size(); i > 0 ;i--){

                                try {
                                    blockListListItem = myApp.blockListListItemsArrayList.get(i - 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                // The comparison uses the raw myApp.blockPhoneNumber with
                                // equalsIgnoreCase, not the stripped form that was sent. A stored
                                // number must therefore match it exactly, apart from letter case.
                                if(blockListListItem != null && blockListListItem.getStrPhoneNumber().equalsIgnoreCase(myApp.blockPhoneNumber)){
                                    try{
                                        myApp.blockListListItemsArrayList.remove(i - 1);
                                        myApp.adapter_blockList.notifyItemRemoved(i - 1);
                                        myApp.adapter_blockListEdit.notifyItemRemoved(i - 1);
                                    }catch ( Exception e2){

                                        e2.printStackTrace();
                                    }

                                }

                                // The list can only become empty on the loop's last step, so this
                                // full refresh of each non-null adapter runs at most once.
                                if(myApp.blockListListItemsArrayList.size() == 0){
                                    if (myApp.adapter_blockList != null) {
                                        myApp.adapter_blockList.notifyDataSetChanged();

                                    }
                                    if (myApp.adapter_blockListEdit != null) {
                                        myApp.adapter_blockListEdit.notifyDataSetChanged();
                                    }
                                }
                            }
                            try {


                                // The list view is shown when at least one entry remains, and the
                                // empty view otherwise. Exceptions are caught here so that a
                                // failure does not stop the edit-screen update below.
                                if (myApp.recyclerView_blockList != null) {
                                    if (myApp.blockListListItemsArrayList.size() >= 1) {
                                        myApp.recyclerView_blockList.setVisibility(View.VISIBLE);
                                        myApp.emptyView_blockList.setVisibility(View.GONE);
                                    } else {
                                        myApp.recyclerView_blockList.setVisibility(View.GONE);
                                        myApp.emptyView_blockList.setVisibility(View.VISIBLE);
                                    }
                                    Log.log_20190321(TAG, "20190402 - myApp.adapter_blockList.notifyDataSetChanged()");

                                }
                                else {
                                    Log.log_20190321(TAG, "20190402 - myApp.adapter_blockList != null");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Applies the same visibility rule to the edit screen's list and
                                // empty view.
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
                    // .UI Thread
                }
            } else {

                if(type == 0){


                    // The message is resolved on the calling thread, before any thread switch.
                    final String strTmp = INSTANCE.getString(R.string.toast_success_set_number_ctrl_block);
                    // UI Thread
                    new Thread() {
                        @Override
                        public void run() {
                            final MainActivity INSTANCE = MainActivity.instance();
                            if (INSTANCE == null) return;

                            // UI Thread
                            INSTANCE.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final MainActivity INSTANCE = MainActivity.instance();
                                    if (INSTANCE == null) return;

                                    Toast toast = Toast.makeText(INSTANCE.getApplicationContext(), strTmp, Toast.LENGTH_LONG);
                                    // The toast is long and centered on screen.
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                            // .UI Thread

                        }
                    }.start();
                    // .UI Thread
                }
                else{
                    // UI Thread
                    INSTANCE.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            BlockListListItems blockListListItem = null;
                            // Removes every selected entry, walking backward as in the branch
                            // above. These are the same entries the frame carried, as long as the
                            // selection has not changed since the send.
                            for(int i = myApp.blockListListItemsArrayList.size(); i > 0 ;i--){

                                blockListListItem = myApp.blockListListItemsArrayList.get(i - 1);
                                android.util.Log.d(TAG, "20210401 - myApp.blockListListItemsArrayList[" + (i - 1) + "] : isSelectedFlag : " + blockListListItem.getIsSelectedFlag());

                                if(blockListListItem.getIsSelectedFlag() == 1){
                                    myApp.blockListListItemsArrayList.remove(i - 1);
                                    myApp.adapter_blockList.notifyItemRemoved(i - 1);
                                    myApp.adapter_blockListEdit.notifyItemRemoved(i - 1);
                                }

                                if(myApp.blockListListItemsArrayList.size() == 0){
                                    if (myApp.adapter_blockList != null) {
                                        myApp.adapter_blockList.notifyDataSetChanged();

                                    }
                                    if (myApp.adapter_blockListEdit != null) {
                                        myApp.adapter_blockListEdit.notifyDataSetChanged();
                                    }
                                }
                            }


                            // Applies the same visibility rules to both screens after the
                            // removals.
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

                                }
                                else {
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
                    // .UI Thread
                }
            }

        }

    }


    /**
     * Returns null for a null or empty string. Otherwise every two characters are parsed as one
     * base-16 byte, so "0aFF" gives {0x0a, (byte) 0xFF}. Integer.parseInt throws
     * NumberFormatException on a non-hex pair.
     */
    public static byte[] hexToByteArray(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }
        else {
            // Integer division drops a trailing character when the length is odd, so "abc" yields
            // one byte.
            byte[] ba = new byte[hex.length() / 2];
            for (int k = 0; k < ba.length; k++) {
                ba[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
            }
            return ba;
        }
    }

    /**
     * Formats the first length bytes as "0x.." entries separated by spaces, and returns "" when
     * the array is null, empty or length is 0.
     */
    public static String byteArrayToHex(byte[] ba, int length) {
        if (ba == null || ba.length == 0) {
            return "";
        }
        else if (length==0) {
            return "";
        }
        else {
            StringBuilder sb = new StringBuilder(length * 3);
            for (int x = 0; x < length; x++){
                // Formatter prints a negative Byte as its unsigned value, so -1 becomes "0xff".
                // Each entry, including its trailing space, is five characters, so the builder's
                // initial capacity of length * 3 only sets where it starts growing.
                sb.append(String.format("0x%02x", ba[x]) + " ");
                // A newline follows every eighth entry, so {0x0a, -1} gives "0x0a 0xff " and nine
                // bytes span two lines.
                if(((x+1)%8) == 0){
                    sb.append("\n");
                }
            }

            return sb.toString();
        }
    }

}
