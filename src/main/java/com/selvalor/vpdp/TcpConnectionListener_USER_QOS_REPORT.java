/*
 * Takes the reply on the user QoS report TCP connection and hands it to native decoding.
 * onReceivedData fills the receive buffer of the TcpUserQosReport object kept by MyApplication.
 * When three or more bytes are stored it halts the connection on a separate thread and calls
 * UserQosReportResultDe with the buffer, a masked sum of its first two bytes and kn.
 * onConnectionTerminated dismisses the progress dialog, logs the result and resets the
 * controller's connection fields and receive timer. Hex conversion helpers are included.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

public final class TcpConnectionListener_USER_QOS_REPORT implements TcpConnectionListener {

	private static final String TAG = TcpConnectionListener_USER_QOS_REPORT.class.getSimpleName();


	private MainActivity mainActivity = null;
	private MyApplication myApp = null;
	private SharedPreferences sharedPref = null;
	public Handler handler = null;


	/**
	 * The application context is cast to MyApplication, so any other application class throws
	 * ClassCastException here.
	 */
	public TcpConnectionListener_USER_QOS_REPORT(MainActivity activity) {

		mainActivity = activity;
		myApp = (MyApplication) mainActivity.getApplicationContext();
		sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

	}


	@Override
	public void onReceivedData(TcpConnection connection, byte[] buffer, int read) {

		TcpSocket socket = connection.getSocket();

		// A vanished activity means the socket is closed and the bytes are thrown away.
		if (MainActivity.instance() == null) {

			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return;
		}

		TcpUserQosReport tcpUserQosReport = myApp.getTcpUserQosReport();

		// len is capped by all three sizes, so a reply larger than the receive buffer is cut; read
		// 100 into a 50-byte buffer keeps 50. Stale bytes past len remain.
		int len = Math.min(read, Math.min(buffer.length, tcpUserQosReport.tcpSocket_USER_QOS_REPORT_rxData.length));
		for(int i=0; i<len; i++) {
			tcpUserQosReport.tcpSocket_USER_QOS_REPORT_rxData[i] = buffer[i];
		}
		tcpUserQosReport.tcpSocket_USER_QOS_REPORT_rxDataLen = len;

		// Short replies of one or two bytes are stored only, with no halt and no decode.
		if (tcpUserQosReport.tcpSocket_USER_QOS_REPORT_rxDataLen >= 3) {

			// 첫 두 바이트의 합(하위 8비트)과 kn 값을 네이티브 함수에 넘긴다
			byte rx_chk_retval_jh = tcpUserQosReport.tcpSocket_USER_QOS_REPORT_rxData[0];
			byte rx_chk_retval_jn = tcpUserQosReport.tcpSocket_USER_QOS_REPORT_rxData[1];
			// The two signed bytes are added as ints and masked: 0x80 (-128) plus 0x01 (1) is
			// -127, and -127 & 0xFF is 0x81.
			int rx_chk_retval_jknsum = 0xFF & (tcpUserQosReport.tcpSocket_USER_QOS_REPORT_rxData[0] + tcpUserQosReport.tcpSocket_USER_QOS_REPORT_rxData[1]);
			// kn is brought into 0..255 the same way before the native call.
			int rx_chk_retval_kn = 0xFF & tcpUserQosReport.tcp_USER_QOS_REPORT_kn;



			// Halting happens off the calling thread, using the controller current when the thread
			// runs; a null connection field produces a printed NullPointerException.
			Thread thread1 = new Thread() {
				@Override
				public void run() {
					MainActivity activity = MainActivity.instance();

					if (activity != null) {
						MyApplication myApp = (MyApplication) activity.getApplicationContext();

						if (myApp != null) {
							TcpUserQosReport tcpUserQosReport = myApp.getTcpUserQosReport();

							try {
								tcpUserQosReport.tcpConn_USER_QOS_REPORT.halt();
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			thread1.start();

			// The entire receive array goes to native code together with the masked sum and kn,
			// possibly while the halt thread is still running; failures are printed.
			try {
				myApp.getJniLoader().UserQosReportResultDe(tcpUserQosReport.tcpSocket_USER_QOS_REPORT_rxData, rx_chk_retval_jknsum, rx_chk_retval_kn);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}


	@Override
	public void onConnectionTerminated(TcpConnection connection, Exception error) {

		// With no activity nothing else happens, so the connection fields and timer stay as they
		// were.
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

		TcpUserQosReport tcpUserQosReport = myApp.getTcpUserQosReport();

		try {
			// Nulling the connection, listener and socket fields leaves the controller with no
			// live connection; exceptions are printed.
			tcpUserQosReport.tcpConn_USER_QOS_REPORT = null;
			tcpUserQosReport.tcpConnLis_USER_QOS_REPORT = null;
			tcpUserQosReport.tcpSocket_USER_QOS_REPORT = null;


			// Cancelling the receive timer stops it from firing once the connection has ended.
			if (tcpUserQosReport.TCP_USER_QOS_REPORT_Rx_timer != null) {
				tcpUserQosReport.TCP_USER_QOS_REPORT_Rx_timer.cancel();
				tcpUserQosReport.TCP_USER_QOS_REPORT_Rx_timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// 문자열(hex배열) 을 바이트 배열로 바꾸는 함수
	public static byte[] hexToByteArray(String hex) {
		// Null or empty strings return null.
		if (hex == null || hex.length() == 0)
			return null;

		// Hex digits are read in pairs and an odd last digit is dropped; "ff00" gives {-1, 0}.
		// Anything not hex throws NumberFormatException.
		byte[] ba = new byte[hex.length() / 2];
		for (int i = 0; i < ba.length; i++)
			ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);

		return ba;
	}


	// 바이트 배열을 hex 문자로 변경하는 함수 ( Byte를 16진수로 표기 )
	public static String byteArrayToHex(byte[] data, int size) {
		if (data == null || data.length == 0) return "";

		// size must not exceed data.length; a larger value makes data[i] throw
		// ArrayIndexOutOfBoundsException.
		if(size == 0) return "";

		StringBuilder sb = new StringBuilder(size * 3); // * 3 은 뒷 공백까지 표시할경우이다
		// Each entry is "0x", two lowercase digits and a space, with a newline after each group of
		// eight; {-1} with size 1 gives "0xff ".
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
