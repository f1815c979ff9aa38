/*
 * Takes the reply on the subscriber-info TCP connection and hands it to native decoding.
 * onReceivedData copies the received bytes into the TcpSubsInfoGet receive buffer kept by
 * MyApplication. With three or more bytes it halts the connection on a background thread and calls
 * SubsInfoGetResultDe with the buffer, a two-byte checksum and kn. onConnectionTerminated
 * dismisses the activity's progress dialog, logs the outcome, clears the connection, listener and
 * socket fields and stops the receive timer. Static helpers convert hex strings and byte arrays.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

public class TcpConnectionListener_SUBS_INFO_GET implements TcpConnectionListener {

	private static final String TAG = TcpConnectionListener_SUBS_INFO_GET.class.getSimpleName();

	private MainActivity mainActivity = null;
	private MyApplication myApp = null;
	private SharedPreferences sharedPref = null;
	public Handler handler = null;


	/**
	 * The cast requires the application context to be a MyApplication; otherwise construction
	 * fails with ClassCastException.
	 */
	public TcpConnectionListener_SUBS_INFO_GET(MainActivity activity) {

		mainActivity = activity;
		myApp = (MyApplication)mainActivity.getApplicationContext();
		sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

	}

	@Override
	public void onReceivedData(TcpConnection connection, byte[] buffer, int read) {

		TcpSocket socket = connection.getSocket();

		// If the activity is gone, the socket is closed and the reply is discarded before any
		// shared buffer is touched.
		if(MainActivity.instance() == null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}

		TcpSubsInfoGet tcpSubsInfoGet = myApp.getTcpSubsInfoGet();
		// At most the receive buffer's capacity is copied; read 10 into a 64-byte buffer stores 10
		// bytes and sets the length to 10. Older bytes beyond that length stay in place.
		int len = Math.min(read, Math.min(buffer.length, tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET_rxData.length));
		for(int i=0; i<len; i++) {
            tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET_rxData[i] = buffer[i];
		}
		tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET_rxDataLen = len;
        // Fewer than three bytes are kept in the buffer but trigger neither the halt nor decoding.
        if(tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET_rxDataLen >= 3) {
			// 첫 두 바이트의 합(하위 8비트)과 kn 값을 네이티브 함수에 넘긴다
			byte rx_chk_retval_jh = tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET_rxData[0];
			byte rx_chk_retval_jn = tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET_rxData[1];
			// The signed sum is masked to one byte: 0x7F (127) plus 0x05 (5) is 132, which stays
			// 0x84; 0xFF (-1) plus 0x02 (2) is 1, i.e. 0x101 cut to 0x01.
			int rx_chk_retval_jknsum =
					0xFF & (tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET_rxData[0] + tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET_rxData[1]);
			// kn is masked to 0..255 so a negative byte value arrives as its unsigned form, e.g.
			// -1 becomes 255.
			int rx_chk_retval_kn =  0xFF & tcpSubsInfoGet.tcp_SUBS_INFO_GET_kn;


			// The thread re-reads the activity, application and controller when it runs, so it
			// halts whichever connection is current then; a null connection field only prints a
			// NullPointerException.
			Thread thread1 = new Thread() {
				@Override
				public void run() {

					MainActivity activity = MainActivity.instance();

					if (activity != null) {

						MyApplication myApp = (MyApplication) activity.getApplicationContext();

						if (myApp != null) {
                            TcpSubsInfoGet tcpSubsInfoGet = myApp.getTcpSubsInfoGet();

							try {
                                tcpSubsInfoGet.tcpConn_SUBS_INFO_GET.halt();
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			thread1.start();

			// The native call gets the full receive array rather than only the copied bytes and
			// runs on the calling thread, possibly while the halt is in progress; its exceptions
			// are printed.
			try {
				//@@ 그리고 이곳에 수행되는 함수를 호출해 줍니다.(NATIVE JNI로 호출됨...) //
				myApp.getJniLoader().SubsInfoGetResultDe(tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET_rxData, rx_chk_retval_jknsum, rx_chk_retval_kn);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}



	@Override
	public void onConnectionTerminated(TcpConnection connection, Exception error) {

		// Without an activity the method returns before the controller's references are cleared or
		// its timer cancelled.
		MainActivity activity = MainActivity.instance();
		if (activity == null)
			return;
		else
			activity.dismissProgressDlg();

		if (error != null) {
			Log.d(TAG, "Login - onConnectionTerminated: error: " + error.toString());
		} else {
			Log.d(TAG, "Login - onConnectionTerminated: error: null");
		}

        // Clearing the three fields tells later code no connection is live; any exception here is
        // caught and printed.
        TcpSubsInfoGet tcpSubsInfoGet = myApp.getTcpSubsInfoGet();

		try {

            tcpSubsInfoGet.tcpConn_SUBS_INFO_GET = null;
            tcpSubsInfoGet.tcpConnLis_SUBS_INFO_GET = null;
            tcpSubsInfoGet.tcpSocket_SUBS_INFO_GET = null;


            // The receive timer is cancelled before being dropped so it cannot fire after the
            // connection has ended.
            if(tcpSubsInfoGet.TCP_SUBS_INFO_GET_Rx_timer != null)
            {
                tcpSubsInfoGet.TCP_SUBS_INFO_GET_Rx_timer.cancel();
                tcpSubsInfoGet.TCP_SUBS_INFO_GET_Rx_timer = null;
            }

		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	// 문자열(hex배열) 을 바이트 배열로 바꾸는 함수
    public static byte[] hexToByteArray(String hex) {
        // Null or empty input returns null, not an empty array.
        if (hex == null || hex.length() == 0)
            return null;

        // Two characters become one byte and a lone last character is skipped; "1a2" yields the
        // single byte 0x1a. Invalid hex throws NumberFormatException.
        byte[] ba = new byte[hex.length() / 2];
        for (int i = 0; i < ba.length; i++)
            ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);

        return ba;
    }


    // 바이트 배열을 hex 문자로 변경하는 함수 ( Byte를 16진수로 표기 )
	public static String byteArrayToHex(byte[] data, int size) {
        if (data == null || data.length == 0) return "";

        // size is trusted as a count of valid bytes; a size larger than data.length throws
        // ArrayIndexOutOfBoundsException.
        if(size == 0) return "";

        StringBuilder sb = new StringBuilder(size * 3); // * 3 은 뒷 공백까지 표시할경우이다
        // Output is "0x" plus two lowercase hex digits and a space for each byte, with a line
        // break after every eighth; nine bytes give eight entries, a newline, then the ninth.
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
