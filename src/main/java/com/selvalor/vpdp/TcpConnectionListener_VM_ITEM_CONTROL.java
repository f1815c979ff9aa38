/*
 * Takes the reply on the VM item control TCP connection and hands it to native decoding.
 * onReceivedData copies the received bytes into the receive buffer of the TcpVmItemControl object
 * stored in MyApplication. If at least three bytes arrived, it starts a thread that halts the
 * connection and calls VmItemControlResultDe with the buffer, the masked sum of its first two
 * bytes and kn. onConnectionTerminated dismisses the progress dialog, logs, clears the
 * controller's connection, listener and socket fields and cancels its receive timer. Static
 * helpers convert between hex strings and byte arrays.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

public class TcpConnectionListener_VM_ITEM_CONTROL implements TcpConnectionListener {

    private static final String TAG = TcpConnectionListener_VM_ITEM_CONTROL.class.getSimpleName();

    private MainActivity mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;
    public Handler handler = null;


    /**
     * The application context must be a MyApplication for the cast to succeed; the shared
     * preferences come from the activity's private "preferences" file.
     */
    public TcpConnectionListener_VM_ITEM_CONTROL(MainActivity activity) {

        mainActivity = activity;
        myApp = (MyApplication)mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

    }

    @Override
    public void onReceivedData(TcpConnection connection, byte[] buffer, int read) {

        TcpSocket socket = connection.getSocket();

        // Data arriving after the activity is gone is discarded and the socket closed, so the
        // shared receive buffer stays untouched.
        if(MainActivity.instance() == null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        // The controller object returned by MyApplication owns the receive buffer, its length
        // field, kn and the connection this method later halts.
        TcpVmItemControl tcpVmItemControl = myApp.getTcpVmItemControl();
        // The copy is bounded by bytes read, incoming array size and receive buffer size, so it
        // never overruns; read 12 into a 256-byte buffer copies 12 bytes and records 12. Earlier
        // bytes beyond position 12 are left unchanged.
        int len = Math.min(read, Math.min(buffer.length, tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL_rxData.length));
        for(int i=0; i<len; i++) {
            tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL_rxData[i] = buffer[i];
        }
        tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL_rxDataLen = len;
        // Below three bytes the reply is only stored; the halt and native decode happen only from
        // three bytes up.
        if(tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL_rxDataLen >= 3) {
            // 첫 두 바이트의 합(하위 8비트)과 kn 값을 네이티브 함수에 넘긴다
            byte rx_chk_retval_jh = tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL_rxData[0];
            byte rx_chk_retval_jn = tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL_rxData[1];
            // Adding two signed bytes can go negative, so the result is masked to one unsigned
            // byte: 0xF0 (-16) plus 0x20 (32) is 16, i.e. 0x110 cut to 0x10.
            int rx_chk_retval_jknsum = 0xFF & (tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL_rxData[0] + tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL_rxData[1]);
            // kn is masked into 0..255 as well, so a byte value of -2 would be passed as 254.
            int rx_chk_retval_kn = 0xFF & tcpVmItemControl.tcp_VM_ITEM_CONTROL_kn;


            // The halt thread fetches the activity, application and controller again when it runs,
            // so it works on the current connection; if that field is null the
            // NullPointerException is printed and nothing else happens.
            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    MainActivity activity = MainActivity.instance();

                    if (activity != null) {
                        MyApplication myApp = (MyApplication) activity.getApplicationContext();

                        if (myApp != null) {
                            TcpVmItemControl tcpVmItemControl = myApp.getTcpVmItemControl();

                            try {
                                tcpVmItemControl.tcpConn_VM_ITEM_CONTROL.halt();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            thread1.start();

            // Native decoding gets the full receive array, not just len bytes, and runs on the
            // calling thread while the halt thread may still be working; exceptions are printed
            // and otherwise ignored.
            try {
                //@@ 그리고 이곳에 수행되는 함수를 호출해 줍니다.(NATIVE JNI로 호출됨...) //
                myApp.getJniLoader().VmItemControlResultDe(tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL_rxData, rx_chk_retval_jknsum, rx_chk_retval_kn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void onConnectionTerminated(TcpConnection connection, Exception error) {

        // When no activity exists the method returns before touching the controller, so its fields
        // and timer remain set.
        MainActivity activity = MainActivity.instance();
        if (activity == null)
            return;
        else
            activity.dismissProgressDlg();

        // Both log lines carry the "Login" prefix used by the other listeners; only the error text
        // differs.
        if (error != null) {
            Log.d(TAG, "Login - onConnectionTerminated: error: " + error.toString());
        } else {
            Log.d(TAG, "Login - onConnectionTerminated: error: null");
        }

        // Nulling the three references marks the controller as disconnected; any exception raised
        // here is printed.
        TcpVmItemControl tcpVmItemControl = myApp.getTcpVmItemControl();

        try {

            tcpVmItemControl.tcpConn_VM_ITEM_CONTROL = null;
            tcpVmItemControl.tcpConnLis_VM_ITEM_CONTROL = null;
            tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL = null;


            // The timer is cancelled before being cleared so no receive callback runs for a
            // connection that has ended.
            if(tcpVmItemControl.TCP_VM_ITEM_CONTROL_Rx_timer != null)
            {
                tcpVmItemControl.TCP_VM_ITEM_CONTROL_Rx_timer.cancel();
                tcpVmItemControl.TCP_VM_ITEM_CONTROL_Rx_timer = null;
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    // 문자열(hex배열) 을 바이트 배열로 바꾸는 함수
    public static byte[] hexToByteArray(String hex) {
        // A null or empty string returns null instead of an empty array.
        if (hex == null || hex.length() == 0)
            return null;

        // Pairs of hex digits become bytes and an odd final digit is ignored; "7f80" gives {127,
        // -128}. A character outside 0-9, a-f, A-F throws NumberFormatException.
        byte[] ba = new byte[hex.length() / 2];
        for (int i = 0; i < ba.length; i++)
            ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);

        return ba;
    }


    // 바이트 배열을 hex 문자로 변경하는 함수 ( Byte를 16진수로 표기 )
    public static String byteArrayToHex(byte[] data, int size) {
        if (data == null || data.length == 0) return "";

        // A size above data.length makes data[i] throw ArrayIndexOutOfBoundsException.
        if(size == 0) return "";

        StringBuilder sb = new StringBuilder(size * 3); // * 3 은 뒷 공백까지 표시할경우이다
        // Bytes print as "0x" plus two lowercase digits and a space, negatives as unsigned values,
        // with a newline after every eighth; sixteen bytes give two lines each ending in a
        // newline.
        for (int i = 0; i < size; ) {
            // Byte를 16진수로 표기하는 0x%02x 를 사용한다. 그리고 공백 한칸을 넣는다.
            sb.append(String.format("0x%02x", data[i]) + " ");
            // 가로로 8개 출력시 16진수가 밑으로 내려가게된다.
            if (++i % 8 == 0) {
                sb.append("\n");
            }
        }

        return sb.toString();
    }

}
