/*
 * Builds one binary quality-of-service report for the current call, sends it over a new TCP
 * connection to the proxy server, and waits a limited time for the reply.
 * ready_TCP_USER_QOS_REPORT checks that the app is registered, then starts a worker thread that
 * replaces the old connection, fills a 1024-byte frame from values on MyApplication, adds a
 * checksum, masks the frame, sends it and arms a one-shot timer. DeUserQosReportResult cancels
 * that timer when a result arrives; if the timer fires first, it tears the connection down and
 * asks the activity to check the data network. The connection, socket, key and timer live in
 * public fields on the instance returned by myApp.getTcpUserQosReport().
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class TcpUserQosReport {
    private static final String TAG = "TcpUserQosReport";

    private MainActivity mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;

    public Handler        handler = null;

    public int            tcpSocket_USER_QOS_REPORT_rxDataLen = 0;
    /**
     * Receive buffer of 1024 bytes, paired with the length in the field above; each new report
     * zero-fills it and resets the length to 0.
     */
    public byte[]         tcpSocket_USER_QOS_REPORT_rxData = null;
    public IpAddress      ipAddr_USER_QOS_REPORT = null;
    public TcpSocket      tcpSocket_USER_QOS_REPORT = null;
    public TcpConnection  tcpConn_USER_QOS_REPORT = null;
    public TcpConnectionListener_USER_QOS_REPORT tcpConnLis_USER_QOS_REPORT = null;
    /**
     * Counts reports whose result came back with a checksum result of 0; it is only ever
     * incremented.
     */
    public int userQosReport_Rx_Flag;

    /**
     * One-shot reply timeout; non-null only while a report waits for its result. Both the timer
     * task and DeUserQosReportResult set it back to null, which lets the next report arm a fresh
     * timer.
     */
    public Timer TCP_USER_QOS_REPORT_Rx_timer = null;
    /**
     * Masking key used for the last frame sent: the low 8 bits of the sum of masked frame bytes 3
     * and 4.
     */
    public int tcp_USER_QOS_REPORT_kn = 0;

    public TcpUserQosReport(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.myApp = (MyApplication) mainActivity.getApplicationContext();
        // The same private "preferences" store is read by ready_TCP_USER_QOS_REPORT for the
        // registration flag and the token.
        this.sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        tcpSocket_USER_QOS_REPORT_rxData = new byte[1024];
    }

    /**
     * Returns -1 with no live MainActivity, -2 when not registered, -3 when the stored token is
     * empty, otherwise 0. A result of 0 only means the worker thread started, not that the report
     * was sent.
     */
    public int ready_TCP_USER_QOS_REPORT() throws IOException
    {
        // check activity
        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            Log.cwd(TAG, "ready_TCP_USER_QOS_REPORT(): InnoCapActivity.instance() == null");
            return -1;
        }

        SharedPreferences sp = sharedPref;
        boolean bInit = sp.getBoolean("APP_ACTION_REGISTER", false);
        if(bInit == false)
            return -2;

        // get regid
        String regid = sp.getString("KEY_VOIP_TOKEN", "");
        if (regid.length() < 1) {
            return -3;
        }
        // Copies the token onto the shared application object before the worker starts.
        myApp.regid = regid;

        // All network work runs on this new thread, so the caller is never blocked by DNS, connect
        // or send.
        new Thread() { public void run()
        {
            // declare
            int kn;
            int tx_len;

            // check activity
            MainActivity activity = MainActivity.instance();
            if (activity == null)
                return;

            // get TcpUserQosReport
            TcpUserQosReport tcpUserQosReport = myApp.getTcpUserQosReport();
            if(tcpUserQosReport == null)
                return;

            // IpAddress
            IpAddress ipAddr = null;
            try {
                ipAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                Log.tcp(TAG, "IpAddress Error : USER_QOS_REPORT");
                return;
            }


            // close socket
            if (tcpUserQosReport.tcpConn_USER_QOS_REPORT != null) {
                tcpUserQosReport.tcpConn_USER_QOS_REPORT.halt();
            }
            if (tcpUserQosReport.tcpSocket_USER_QOS_REPORT != null) {
                try { tcpUserQosReport.tcpSocket_USER_QOS_REPORT.close(); }
                catch (IOException e) { e.printStackTrace(); }
            }

            tcpUserQosReport.ipAddr_USER_QOS_REPORT = ipAddr;
            // The listener is created once and then reused by every later connection.
            if (tcpUserQosReport.tcpConnLis_USER_QOS_REPORT == null) {
                tcpUserQosReport.tcpConnLis_USER_QOS_REPORT = new TcpConnectionListener_USER_QOS_REPORT(activity);
            }

            Log.tcp(TAG, "TcpSocket - USER_QOS_REPORT : start");
            // create socket
            try {
                // If the socket cannot be created, the old connection and socket the fields still
                // point to are halted and closed again, and the thread ends without sending or
                // arming the timer.
                tcpUserQosReport.tcpSocket_USER_QOS_REPORT =
                        new TcpSocket(
                                ipAddr_USER_QOS_REPORT, myApp.TCP_PROXY_SERVER_PORT, null);
            } catch (IOException e) {
                e.printStackTrace();
                Log.tcp(TAG, "TcpSocket Error : USER_QOS_REPORT");
                // close socket
                if (tcpUserQosReport.tcpConn_USER_QOS_REPORT != null) {
                    tcpUserQosReport.tcpConn_USER_QOS_REPORT.halt();
                }
                if (tcpUserQosReport.tcpSocket_USER_QOS_REPORT != null) {
                    try { tcpUserQosReport.tcpSocket_USER_QOS_REPORT.close(); }
                    catch (IOException e_) { e_.printStackTrace(); }
                }
                return;
            }
            Log.tcp(TAG, "TcpConnection - USER_QOS_REPORT : start");
            tcpUserQosReport.tcpConn_USER_QOS_REPORT =
                    new TcpConnection(tcpUserQosReport.tcpSocket_USER_QOS_REPORT, tcpUserQosReport.tcpConnLis_USER_QOS_REPORT);

            // Clears the receive state before sending, so data from an earlier report cannot mix
            // with the reply to this one.
            tcpUserQosReport.tcpSocket_USER_QOS_REPORT_rxDataLen = 0;
            Arrays.fill(tcpUserQosReport.tcpSocket_USER_QOS_REPORT_rxData, (byte) 0);

            // Frame layout: 2-byte length, 1-byte message ID, 8-byte call index, sixteen
            // length-prefixed strings, 8-byte device index, three 4-byte counters, then a 1-byte
            // checksum. Bytes 0 and 1 stay zero until the length is known.
            byte[] txBuf = new byte[1024];
            Arrays.fill(txBuf, (byte) 0);
            txBuf[0] = (byte) 0x00;
            txBuf[1] = (byte) 0x00;
            txBuf[2] = (byte) MsgID.MIPX_MSG_USER_QOS_REPORT;

            // The call index is written as eight bytes, most significant first.
            txBuf[3] = (byte) ((myApp.callIndex >> 56) & 0xFF);
            txBuf[4] = (byte) ((myApp.callIndex >> 48) & 0xFF);
            txBuf[5] = (byte) ((myApp.callIndex >> 40) & 0xFF);
            txBuf[6] = (byte) ((myApp.callIndex >> 32) & 0xFF);
            txBuf[7] = (byte) ((myApp.callIndex >> 24) & 0xFF);
            txBuf[8] = (byte) ((myApp.callIndex >> 16) & 0xFF);
            txBuf[9] = (byte) ((myApp.callIndex >> 8) & 0xFF);
            txBuf[10] = (byte) ((myApp.callIndex >> 0) & 0xFF);
            Log.cwd(TAG, "USER_QOS_REPORT myApp.callIndex: " +myApp.callIndex);

            int buf_index;
            byte temp_legth;
            // Each string field is replaced by "0" when null, and the replacement is written back
            // to myApp. It is then sent as one length byte followed by its bytes in the platform
            // default charset.
            if(myApp.strBandwidthRx == null)
                myApp.strBandwidthRx = "0";
            temp_legth = (byte)myApp.strBandwidthRx.getBytes().length;
            txBuf[11] = temp_legth;
            for(int i=0; i<myApp.strBandwidthRx.getBytes().length; i++){txBuf[12+i] = myApp.strBandwidthRx.getBytes()[i];}
            // buf_index now points just past the first string; each following block writes its
            // length byte at buf_index, copies the bytes and moves buf_index past them.
            buf_index = 12 + myApp.strBandwidthRx.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strBandwidthRx: " +myApp.strBandwidthRx);

            if(myApp.strBandwidthTx == null)
                myApp.strBandwidthTx = "0";
            temp_legth = (byte)myApp.strBandwidthTx.getBytes().length;
            txBuf[buf_index] = temp_legth; buf_index++;
            for(int i=0; i<myApp.strBandwidthTx.getBytes().length; i++){txBuf[buf_index+i] = myApp.strBandwidthTx.getBytes()[i];}
            buf_index = buf_index + myApp.strBandwidthTx.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strBandwidthTx: " +myApp.strBandwidthTx);

            if(myApp.strPacketRx == null)
                myApp.strPacketRx = "0";
            temp_legth = (byte)myApp.strPacketRx.getBytes().length;
            txBuf[buf_index] = temp_legth; buf_index++;
            for(int i=0; i<myApp.strPacketRx.getBytes().length; i++){txBuf[buf_index+i] = myApp.strPacketRx.getBytes()[i];}
            buf_index = buf_index + myApp.strPacketRx.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strPacketRx: " +myApp.strPacketRx);

            if(myApp.strPacketTx == null)
                myApp.strPacketTx = "0";
            temp_legth = (byte)myApp.strPacketTx.getBytes().length;
            txBuf[buf_index] = temp_legth; buf_index++;
            for(int i=0; i<myApp.strPacketTx.getBytes().length; i++){txBuf[buf_index+i] = myApp.strPacketTx.getBytes()[i];}
            buf_index = buf_index + myApp.strPacketTx.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strPacketTx: " +myApp.strPacketTx);

            if(myApp.strPacketBad == null)
                myApp.strPacketBad = "0";
            temp_legth = (byte)myApp.strPacketBad.getBytes().length;
            txBuf[buf_index] = temp_legth; buf_index++;
            for(int i=0; i<myApp.strPacketBad.getBytes().length; i++){txBuf[buf_index+i] = myApp.strPacketBad.getBytes()[i];}
            buf_index = buf_index + myApp.strPacketBad.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strPacketBad: " +myApp.strPacketBad);

            if(myApp.strPacketDiscard == null)
                myApp.strPacketDiscard = "0";
            temp_legth = (byte)myApp.strPacketDiscard.getBytes().length;
            txBuf[buf_index] = temp_legth; buf_index++;
            for(int i=0; i<myApp.strPacketDiscard.getBytes().length; i++){txBuf[buf_index+i] = myApp.strPacketDiscard.getBytes()[i];}
            buf_index = buf_index + myApp.strPacketDiscard.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strPacketDiscard: " +myApp.strPacketDiscard);

            if(myApp.strPacketLoss == null)
                myApp.strPacketLoss = "0";
            temp_legth = (byte)myApp.strPacketLoss.getBytes().length;
            txBuf[buf_index] = temp_legth; buf_index++;
            for(int i=0; i<myApp.strPacketLoss.getBytes().length; i++){txBuf[buf_index+i] = myApp.strPacketLoss.getBytes()[i];}
            buf_index = buf_index + myApp.strPacketLoss.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strPacketLoss: " +myApp.strPacketLoss);

            if(myApp.strOutOfTime == null)
                myApp.strOutOfTime = "0";
            temp_legth = (byte)myApp.strOutOfTime.getBytes().length;
            txBuf[buf_index] = temp_legth; buf_index++;
            for(int i=0; i<myApp.strOutOfTime.getBytes().length; i++){txBuf[buf_index+i] = myApp.strOutOfTime.getBytes()[i];}
            buf_index = buf_index + myApp.strOutOfTime.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strOutOfTime: " +myApp.strOutOfTime);

            if(myApp.strJitterMax == null)
                myApp.strJitterMax = "0";
            temp_legth = (byte)myApp.strJitterMax.getBytes().length;
            txBuf[buf_index] = temp_legth; buf_index++;
            for(int i=0; i<myApp.strJitterMax.getBytes().length; i++){txBuf[buf_index+i] = myApp.strJitterMax.getBytes()[i];}
            buf_index = buf_index + myApp.strJitterMax.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strJitterMax: " +myApp.strJitterMax);

            if(myApp.strJitterMin == null)
                myApp.strJitterMin = "0";
            temp_legth = (byte)myApp.strJitterMin.getBytes().length;
            txBuf[buf_index] = temp_legth; buf_index++;
            for(int i=0; i<myApp.strJitterMin.getBytes().length; i++){txBuf[buf_index+i] = myApp.strJitterMin.getBytes()[i];}
            buf_index = buf_index + myApp.strJitterMin.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strJitterMin: " +myApp.strJitterMin);

            if(myApp.strJitterBufSize == null)
                myApp.strJitterBufSize = "0";
            temp_legth = (byte)myApp.strJitterBufSize.getBytes().length;
            txBuf[buf_index] = temp_legth; buf_index++;
            for(int i=0; i<myApp.strJitterBufSize.getBytes().length; i++){txBuf[buf_index+i] = myApp.strJitterBufSize.getBytes()[i];}
            buf_index = buf_index + myApp.strJitterBufSize.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strJitterBufSize: " +myApp.strJitterBufSize);

            if(myApp.strRtcpRx == null)
                myApp.strRtcpRx = "0";
            temp_legth = (byte)myApp.strRtcpRx.getBytes().length;
            txBuf[buf_index] = temp_legth; buf_index++;
            for(int i=0; i<myApp.strRtcpRx.getBytes().length; i++){txBuf[buf_index+i] = myApp.strRtcpRx.getBytes()[i];}
            buf_index = buf_index + myApp.strRtcpRx.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strRtcpRx: " +myApp.strRtcpRx);

            if(myApp.strRtcpTx == null)
                myApp.strRtcpTx = "0";
            temp_legth = (byte)myApp.strRtcpTx.getBytes().length;
            txBuf[buf_index] = temp_legth; buf_index++;
            for(int i=0; i<myApp.strRtcpTx.getBytes().length; i++){txBuf[buf_index+i] = myApp.strRtcpTx.getBytes()[i];}
            buf_index = buf_index + myApp.strRtcpTx.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strRtcpTx: " +myApp.strRtcpTx);

            if(myApp.strCallQuality == null)
                myApp.strCallQuality = "0";
            temp_legth = (byte)myApp.strCallQuality.getBytes().length;
            txBuf[buf_index] = temp_legth; buf_index++;
            for(int i=0; i<myApp.strCallQuality.getBytes().length; i++){txBuf[buf_index+i] = myApp.strCallQuality.getBytes()[i];}
            buf_index = buf_index + myApp.strCallQuality.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strCallQuality: " +myApp.strCallQuality);

            if(myApp.strPayloadType == null)
                myApp.strPayloadType = "0";
            temp_legth = (byte)myApp.strPayloadType.getBytes().length;
            txBuf[buf_index] = temp_legth; buf_index++;
            for(int i=0; i<myApp.strPayloadType.getBytes().length; i++){txBuf[buf_index+i] = myApp.strPayloadType.getBytes()[i];}
            buf_index = buf_index + myApp.strPayloadType.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strPayloadType: " +myApp.strPayloadType);

            if(myApp.strCallDuration == null)
                myApp.strCallDuration = "0";
            temp_legth = (byte)myApp.strCallDuration.getBytes().length;
            txBuf[buf_index] = temp_legth; buf_index++;
            for(int i=0; i<myApp.strCallDuration.getBytes().length; i++){txBuf[buf_index+i] = myApp.strCallDuration.getBytes()[i];}
            buf_index = buf_index + myApp.strCallDuration.getBytes().length;
            Log.cwd(TAG, "USER_QOS_REPORT myApp.strCallDuration: " +myApp.strCallDuration);

            // The device index is written as eight bytes, most significant first, right after the
            // last string.
            txBuf[buf_index] = (byte) ((myApp.devIdx >> 56) & 0xFF);
            txBuf[buf_index+1] = (byte) ((myApp.devIdx >> 48) & 0xFF);
            txBuf[buf_index+2] = (byte) ((myApp.devIdx >> 40) & 0xFF);
            txBuf[buf_index+3] = (byte) ((myApp.devIdx >> 32) & 0xFF);
            txBuf[buf_index+4] = (byte) ((myApp.devIdx >> 24) & 0xFF);
            txBuf[buf_index+5] = (byte) ((myApp.devIdx >> 16) & 0xFF);
            txBuf[buf_index+6] = (byte) ((myApp.devIdx >> 8) & 0xFF);
            txBuf[buf_index+7] = (byte) ((myApp.devIdx >> 0) & 0xFF);
            buf_index = buf_index + 8;
            Log.cwd(TAG, "USER_QOS_REPORT DevIdx: " +myApp.devIdx);

            // The three caption counters follow as four bytes each, most significant first.
            txBuf[buf_index] = (byte) ((myApp.rxCaptionOrigLen >> 24) & 0xFF);
            txBuf[buf_index+1] = (byte) ((myApp.rxCaptionOrigLen >> 16) & 0xFF);
            txBuf[buf_index+2] = (byte) ((myApp.rxCaptionOrigLen >> 8) & 0xFF);
            txBuf[buf_index+3] = (byte) ((myApp.rxCaptionOrigLen >> 0) & 0xFF);
            buf_index = buf_index + 4;
            Log.cwd(TAG, "USER_QOS_REPORT rxCaptionOrigLen: " +myApp.rxCaptionOrigLen);

            txBuf[buf_index] = (byte) ((myApp.rxCaptionLen >> 24) & 0xFF);
            txBuf[buf_index+1] = (byte) ((myApp.rxCaptionLen >> 16) & 0xFF);
            txBuf[buf_index+2] = (byte) ((myApp.rxCaptionLen >> 8) & 0xFF);
            txBuf[buf_index+3] = (byte) ((myApp.rxCaptionLen >> 0) & 0xFF);
            buf_index = buf_index + 4;
            Log.cwd(TAG, "USER_QOS_REPORT rxCaptionLen: " +myApp.rxCaptionLen);

            txBuf[buf_index] = (byte) ((myApp.displayCaptionLen >> 24) & 0xFF);
            txBuf[buf_index+1] = (byte) ((myApp.displayCaptionLen >> 16) & 0xFF);
            txBuf[buf_index+2] = (byte) ((myApp.displayCaptionLen >> 8) & 0xFF);
            txBuf[buf_index+3] = (byte) ((myApp.displayCaptionLen >> 0) & 0xFF);
            buf_index = buf_index + 4;
            Log.cwd(TAG, "USER_QOS_REPORT displayCaptionLen : " +myApp.displayCaptionLen);


            // process CheckSum
            int index;
            int sum = 0;

            // The checksum adds the signed values of every byte before it. Bytes 0 and 1 are still
            // zero here, so the sum covers only the message ID onward, before any masking.
            for(index=0; index<buf_index; index++) {
                sum += txBuf[index];
            }

            // Only the low 8 bits of the sum are kept, as the last byte of the frame.
            txBuf[buf_index] = (byte)sum;

            // The length field counts every byte after itself, checksum included. With all sixteen
            // strings "0": the strings end at 43, the device index and counters end at 63, the
            // checksum sits at 63, tx_len is 64, and the length field is 62.
            tx_len = buf_index +1;
            buf_index = tx_len-2;

            txBuf[0] = (byte) ((buf_index >> 8) & 0xFF);
            txBuf[1] = (byte) (buf_index & 0xFF);


            // First mask: the sum of the two length bytes (0 + 62 = 62 in the example) is added to
            // every byte from the message ID up to, but not including, the checksum.
            int fl = ((txBuf[0] & 0xFF) + (txBuf[1] & 0xFF));
            for(index=2; index<tx_len-1; index++) {
                txBuf[index] += fl;
            }


            // The key is taken from bytes 3 and 4 after the first mask and before the second.
            // Because the second mask starts at byte 5, those two bytes are left as they are, so
            // the key can be worked out again from the frame.
            int n1 = (txBuf[3] & 0xFF);
            int n2 = (txBuf[4] & 0xFF);
            int n3 = (n1 + n2) & 0xFF;
            tcpUserQosReport.tcp_USER_QOS_REPORT_kn = n3;
            kn = tcpUserQosReport.tcp_USER_QOS_REPORT_kn;

            // Second mask: the key is added to bytes 5 up to, but not including, the checksum.
            // Each addition wraps modulo 256 when stored in the byte.
            for(index=5; index<tx_len-1; index++) {
                txBuf[index] += kn;
            }
            Log.tcp(TAG, "USER_QOS_REPORT tx -> fl:"+fl+", kn:"+kn);

            // If no connection was created, the frame is dropped without arming the timer.
            if (tcpUserQosReport.tcpConn_USER_QOS_REPORT == null) {
                return;
            }
            // send
            try {
                // On a send error the connection is halted, the socket closed, and no timer is
                // armed.
                tcpUserQosReport.tcpConn_USER_QOS_REPORT.send(
                        txBuf, 0, tx_len);
            } catch (IOException e) {
                e.printStackTrace();
                // close socket
                if (tcpUserQosReport.tcpConn_USER_QOS_REPORT != null) {
                    tcpUserQosReport.tcpConn_USER_QOS_REPORT.halt();
                }
                if (tcpUserQosReport.tcpSocket_USER_QOS_REPORT != null) {
                    try { tcpUserQosReport.tcpSocket_USER_QOS_REPORT.close(); }
                    catch (IOException e_) { e_.printStackTrace(); }
                }
                return;
            }
            // A new timer is armed only if none is pending, so a report sent while an earlier one
            // still waits shares that earlier timeout.
            if(tcpUserQosReport.TCP_USER_QOS_REPORT_Rx_timer == null) {
                try {
                    tcpUserQosReport.TCP_USER_QOS_REPORT_Rx_timer = new Timer();
                    // The timeout passes ParameterID.TCP_RX_MSG_TIMER_VALUE to Timer.schedule,
                    // which treats it as a delay in milliseconds. The task runs on the timer's own
                    // thread, separate from the sending thread.
                    tcpUserQosReport.TCP_USER_QOS_REPORT_Rx_timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // check activity
                            MainActivity activity = MainActivity.instance();
                            if (activity == null)
                                return;
                            // get TcpUserQosReport
                            TcpUserQosReport tcpUserQosReport = myApp.getTcpUserQosReport();
                            // Clears the field first, so a later report can arm a new timer even
                            // though this one has already fired.
                            tcpUserQosReport.TCP_USER_QOS_REPORT_Rx_timer = null;

                            if (tcpUserQosReport.tcpConn_USER_QOS_REPORT != null) {
                                tcpUserQosReport.tcpConn_USER_QOS_REPORT.halt();
                            }
                            if (tcpUserQosReport.tcpSocket_USER_QOS_REPORT != null) {
                                try {
                                    tcpUserQosReport.tcpSocket_USER_QOS_REPORT.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            final MainActivity finalActivity = activity;
                            // After tearing down the connection on timeout, hands control to the
                            // activity's network-type check.
                            finalActivity.checkDataNetworkType();
                        }
                    }, ParameterID.TCP_RX_MSG_TIMER_VALUE);
                } catch (Exception Ex) {
                    Ex.printStackTrace();
                }
            }
        }}.start();

        return 0;
    }
    /**
     * Handles a report result. Cancelling the timer here stops the timeout teardown for the
     * pending report. The counter is incremented only when checkSumResult is 0; a non-zero value
     * still cancels the timer but is otherwise only logged.
     */
    public static void DeUserQosReportResult(int result, int checkSumResult){
        Log.cwd(TAG, "DeUserQosReportResult: result: " +result +", checkSumResult: " +checkSumResult);

        MainActivity activity = MainActivity.instance();
        if(activity == null)
            return;
        MyApplication myApp = (MyApplication) activity.getApplicationContext();
        if (myApp == null) {
            return;
        }
        TcpUserQosReport tcpUserQosReport = myApp.getTcpUserQosReport();
        if(tcpUserQosReport == null)
            return;

        tcpUserQosReport.sharedPref.edit();

        // Cancel and clear happen together, so the null test in the sending thread sees that no
        // timeout is pending.
        if(tcpUserQosReport.TCP_USER_QOS_REPORT_Rx_timer != null) {
            tcpUserQosReport.TCP_USER_QOS_REPORT_Rx_timer.cancel();
            tcpUserQosReport.TCP_USER_QOS_REPORT_Rx_timer = null;
        }

        if(checkSumResult == 0) {
            tcpUserQosReport.userQosReport_Rx_Flag++;
            Log.d2(TAG, "onReceivedPacket: MSG-USER-QOS-REPORT-RESULT : " + result);
        }
    }


    /**
     * Turns each pair of hex digits into one byte, e.g. "0aff" gives {0x0a, (byte)0xff}. Null or
     * empty input returns null, a trailing odd digit is dropped by the integer division, and a
     * non-hex pair makes Integer.parseInt throw NumberFormatException.
     */
    public static  byte[] hexToByteArray(String hex) {
        if (hex == null || hex.length() == 0)
            return null;

        byte[] ba = new byte[hex.length() / 2];
        for (int i = 0; i < ba.length; i++) {
            ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ba;
    }
    /**
     * Formats the first len bytes as "0x%02x " entries with a newline after every eighth, e.g.
     * {0x0a, -1} with len 2 gives "0x0a 0xff ". A null or empty array, or len 0, returns an empty
     * string; len must not exceed the array length.
     */
    public static String byteArrayToHex(byte[] ba, int len) {
        if (ba == null || ba.length == 0)
            return "";

        if (len == 0)
            return "";
        StringBuilder sb = new StringBuilder(len * 3);
        for (int i = 0; i < len;i++) {
            // Formatting a negative byte with %x prints its two's-complement value within 8 bits,
            // so -1 prints as ff rather than a wider value.
            sb.append(String.format("0x%02x", ba[i]) + " ");
            if(((i+1)%8) == 0)
                sb.append("\n");
        }
        return sb.toString();
    }
}
