/*
 * Builds a GET_WEB_INFO request frame, sends it to the proxy server over its own TCP connection,
 * and handles the matching result. ready_TCP_GET_WEB_INFO does its work on a new background
 * thread: it closes any earlier socket and connection, opens fresh ones, builds a length-prefixed,
 * checksummed frame scrambled in two stages, sends it and starts a one-shot receive timer. The
 * static DeGetWebInfoResult finds the instance held by the application, cancels that timer and
 * shows the result in a toast. The timer field is the state the two sides share, and whichever
 * runs first sets it back to null. Two static helpers convert between hex strings and byte arrays.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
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
 * Holds one request's socket, connection, listener, timer and KN value in public fields, so the
 * result handler and the timer task can reach them after the sending thread has ended.
 */
class TcpGetWebInfo  {
    private static final String TAG = "TcpGetWebInfo";

    private MainActivity mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;

    public Handler                                  handler                                        = null;

    // sub-process tcp packet feature
    // RX_GET_WEB_INFO_RESULT
    public int                                      tcpSocket_GET_WEB_INFO_rxDataLen               = 0;
    public byte[]                                   tcpSocket_GET_WEB_INFO_rxData                  = null;
    public IpAddress                                ipAddr_GET_WEB_INFO                            = null;
    public TcpSocket                                tcpSocket_GET_WEB_INFO                         = null;
    public TcpConnection                            tcpConn_GET_WEB_INFO                           = null;
    public TcpConnectionListener_GET_WEB_INFO       tcpConnLis_GET_WEB_INFO                        = null;
    public Timer                                    TCP_GET_WEB_INFO_Rx_timer                      = null;
    /**
     * KN key from the last frame sent, derived after the first scrambling pass; it is overwritten
     * on every send.
     */
    public int                                      tcp_GET_WEB_INFO_kn                            = 0;

    public TcpGetWebInfo(MainActivity m)
    {
        mainActivity = m;
        // The application context is cast to MyApplication, which supplies the proxy host, port
        // and phone number used when a request is sent.
        myApp = (MyApplication)m.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // sub-process tcp packet feature
        tcpSocket_GET_WEB_INFO_rxData = new byte[1024];			// Receive buffer
    }

    /**
     * Sends a GET_WEB_INFO request on the dedicated connection.
     */
    public void ready_TCP_GET_WEB_INFO() throws IOException
    {
        // Both checks run on the caller's thread before any thread is started, so an unregistered
        // app never opens a socket.
        if(MainActivity.instance() == null) {
            Log.cwd(TAG, "ready_TCP_GET_WEB_INFO(): MainActivity.instance() == null");
            return;
        }

        if(!sharedPref.getBoolean("APP_ACTION_REGISTER", false)){
            return;
        }

        new Thread() {
            public void run() {
                // The activity is fetched again because it may have gone away between the call and
                // the start of the thread.
                MainActivity m = MainActivity.instance();
                if(m == null) {
                    return;
                }

                IpAddress ipAddrRemote;
                try {
                    ipAddrRemote = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : GET_WEB_INFO");
                    return;
                }

                // close the open socket & connection
                if( tcpConn_GET_WEB_INFO != null ) {
                    tcpConn_GET_WEB_INFO.halt();
                }
                if( tcpSocket_GET_WEB_INFO != null ) {
                    try {
                        tcpSocket_GET_WEB_INFO.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                // Create & Open socket
                ipAddr_GET_WEB_INFO = ipAddrRemote;
                // The listener is created once and reused for every later connection.
                if(tcpConnLis_GET_WEB_INFO == null) {
                    tcpConnLis_GET_WEB_INFO = new TcpConnectionListener_GET_WEB_INFO(m);
                }

                Log.tcp(TAG, "TcpSocket - GET_WEB_INFO : start");
                try {
                    tcpSocket_GET_WEB_INFO = new TcpSocket(ipAddr_GET_WEB_INFO, myApp.TCP_PROXY_SERVER_PORT, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "TcpSocket Error : GET_WEB_INFO");
                    // close the open socket & connection
                    if( tcpConn_GET_WEB_INFO != null ) {
                        tcpConn_GET_WEB_INFO.halt();
                    }
                    if( tcpSocket_GET_WEB_INFO != null ) {
                        try {
                            tcpSocket_GET_WEB_INFO.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    return;
                }

                Log.tcp(TAG, "TcpConnection - GET_WEB_INFO : start");
                // The connection is created only after the socket opened; a failed open returns
                // above with both fields already torn down.
                tcpConn_GET_WEB_INFO = new TcpConnection(tcpSocket_GET_WEB_INFO, tcpConnLis_GET_WEB_INFO);

                // clear rx buffer
                tcpSocket_GET_WEB_INFO_rxDataLen = 0;
                // The receive length and buffer are reset on every send, so leftovers from an
                // earlier reply cannot mix with the new one.
                Arrays.fill(tcpSocket_GET_WEB_INFO_rxData, (byte)0);

                // Send Msg.
                ///////////////////////////////////////////
                // SET THE FRAME FORM

                int ix;
                byte[] b = new byte[1024];
                Arrays.fill(b, (byte)0);
                // Bytes 0 and 1 hold the frame length and are filled in after the body is built;
                // ix ends at 1, so the message ID goes at index 2.
                b[ix = 0] = b[ix = 1] = 0;

                // Message ID  : 1 byte + originating mobile phone No. : "count of No." 1 byte + "No." xx byte
                b[++ix] = (byte)MsgID.MIPX_MSG_GET_WEB_INFO;

                // Originating mobile phone Number
                if(myApp.originalMyPhoneNumber == null) {
                    myApp.originalMyPhoneNumber = "";
                }
                String strTmpOricinalPhoneNo = myApp.originalMyPhoneNumber;
                // The length byte and the digits come from getBytes(), which uses the platform
                // default charset; for an empty number the length byte is 0 and no digits follow.
                b[++ix] = (byte)strTmpOricinalPhoneNo.getBytes().length;
                for(int i=0; i<strTmpOricinalPhoneNo.getBytes().length; i++) {
                    b[++ix] = strTmpOricinalPhoneNo.getBytes()[i];
                }

                // WebPageType param
                b[++ix] = (byte) ParameterID.MIPX_WEB_PAGE_TYPE_BILL_INFO;

                // Generate Checksum value
                int chksum = 0;
                int iChkSum;
                // The sum runs from index 0 up to the parameter byte; the length bytes are still
                // zero here, so they add nothing to it.
                for (iChkSum = 0; iChkSum < (ix+1); iChkSum++) {
                    chksum += (b[iChkSum] & 0xFF);
                }
                b[++ix] = (byte) (chksum & 0xFF);

                // Generate FL value
                ix += 1;
                int fl = (ix - 2);
                b[0] = (byte) ((fl >> 8) & 0xFF);
                b[1] = (byte) (fl & 0xFF);
                // fl_value adds the two length bytes together rather than joining them into one
                // number: fl 14 gives 0+14=14, while fl 260 gives bytes 1 and 4, so fl_value is 5.
                int fl_value = ((b[0] & 0xFF) + (b[1] & 0xFF));

                // Data SCRAMBLING : TYPE 1 : MS(Message Scrambling) USING FL keyword (checksum byte excluded)
                for (iChkSum = 2; iChkSum < (ix - 1); iChkSum++) {
                    b[iChkSum] += fl_value;
                }

                // Generate KN value
                // KN is (b[3] + b[4]) & 0xFF, taken after MS scrambling
                tcp_GET_WEB_INFO_kn = ((b[3] & 0xFF) + (b[4] & 0xFF));
                tcp_GET_WEB_INFO_kn = 0xFF & tcp_GET_WEB_INFO_kn;

                // Data SCRAMBLING : TYPE 2 : DS(Data Scrambling) USING KN keyword (checksum byte excluded)
                for (iChkSum = 5; iChkSum < (ix - 1); iChkSum++) {
                    b[iChkSum] += tcp_GET_WEB_INFO_kn;
                }

                Log.tcp(TAG, "GET_WEB_INFO tx -> fl:" + fl_value + ", kn:" + tcp_GET_WEB_INFO_kn);

                try {
                    if(tcpConn_GET_WEB_INFO != null) {
                        // Exactly ix bytes are sent, not the whole 1024-byte buffer.
                        tcpConn_GET_WEB_INFO.send(b, 0, ix);
                    } else {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // close the open socket & connection
                    if( tcpConn_GET_WEB_INFO != null ) {
                        tcpConn_GET_WEB_INFO.halt();
                    }
                    if( tcpSocket_GET_WEB_INFO != null ) {
                        try {
                            tcpSocket_GET_WEB_INFO.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    return;
                }

                //
                // Rx Message of GET_WEB_INFO result must be timed out.
                //
                if(TCP_GET_WEB_INFO_Rx_timer == null) {
                    try {
                        TCP_GET_WEB_INFO_Rx_timer = new Timer();
                        TCP_GET_WEB_INFO_Rx_timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                MainActivity m = MainActivity.instance();
                                if(m == null) {
                                    return;
                                }
                                // The field is set to null before teardown, so a result that
                                // arrives later finds no timer to cancel.
                                TCP_GET_WEB_INFO_Rx_timer = null;
                                // close the open socket & connection
                                if( tcpConn_GET_WEB_INFO != null ) {
                                    tcpConn_GET_WEB_INFO.halt();
                                }
                                if( tcpSocket_GET_WEB_INFO != null ) {
                                    try {
                                        tcpSocket_GET_WEB_INFO.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // During communication with the server, we experienced timeout.
                                m.checkDataNetworkType();
                            }
                        }, ParameterID.TCP_RX_MSG_TIMER_VALUE);
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Called with the values of a decoded reply; it only cancels the pending timeout and shows
     * them, and leaves the connection open.
     */
    public static void DeGetWebInfoResult(int webPageType, int result, String webPageAddr, int checkSumResult)
    {
        Log.tcp(TAG, "DeGetWebInfoResult: webPageType: " + webPageType + "result: " + result +
                ", webPageAddr: " + webPageAddr + ", checkSumResult: " + checkSumResult);

        MainActivity m = MainActivity.instance();
        if(m == null) {
            return;
        }
        MyApplication myApp = (MyApplication)m.getApplicationContext();
        if(myApp == null){
            return;
        }

        TcpGetWebInfo tgwi = myApp.getTcpGetWebInfo();
        if(tgwi == null) {
            return;
        }
        // Cancelling here stops the timeout task from closing the connection and calling
        // checkDataNetworkType after a reply has arrived.
        if (tgwi.TCP_GET_WEB_INFO_Rx_timer != null) {
            tgwi.TCP_GET_WEB_INFO_Rx_timer.cancel();
            tgwi.TCP_GET_WEB_INFO_Rx_timer = null;
        }

        // Display a toast
        final String strTmp = "\n\nDeGetWebInfoResult\n\n" +
                " webPageType:" + webPageType + "\n" +
                " result: " + result + "\n" +
                " webPageAddr: " + webPageAddr + "\n" +
                " checkSumResult:" + checkSumResult + "\n\n";

        // Toasts must be shown on the UI thread; inside the Runnable the activity is fetched
        // again, because it may be gone by the time the Runnable runs.
        m.runOnUiThread(new Runnable(){
            public void run(){
                MainActivity m = MainActivity.instance();
                if(m != null) {
                    Toast toast = Toast.makeText(m.getApplicationContext(), strTmp, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
            }
        });
    }

    // Convert from hex to byte array
    public static byte[] hexToByteArray(String hex){
        if(hex == null || hex.length() == 0){
            return null;
        }

        // Each byte takes two characters, so an odd trailing character is dropped; for example
        // "0aff" gives {0x0a, (byte)0xff}. A pair that is not hex throws NumberFormatException.
        byte[] ba = new byte[hex.length() / 2];
        for(int i = 0; i < ba.length; i++){
            ba[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ba;
    }

    // Convert from byte array to hex
    public static String byteArrayToHex(byte[] ba, int length){
        // A null or empty array and a zero length all give an empty string; a length larger than
        // the array throws ArrayIndexOutOfBoundsException.
        if(ba == null ||ba.length == 0){
            return "";
        }

        if(length == 0){
            return "";
        }

        StringBuilder sb = new StringBuilder(length * 3);
        for(int i = 0; i < length; i++){
            // Negative bytes print as two digits because Formatter adds 256 to a negative Byte
            // under %x, so {1, -1} gives "0x01 0xff ".
            sb.append(String.format("0x%02x",ba[i]) + " ");
            // A newline follows every eighth byte, so each output line holds at most eight values.
            if((i + 1) % 8 == 0) sb.append("\n");
        }
        return sb.toString();
    }

}
