/*
 * Handles the reply to an app-control request on the connection owned by the TcpAppControl that
 * MyApplication holds. onReceivedData copies incoming bytes into that owner's receive buffer. Once
 * three or more bytes are present, it halts the connection on a separate thread, clears the
 * activity's progress dialog and hands the buffer, a length byte and the saved key to the native
 * AppControlResultDe. onConnectionTerminated dismisses the dialog through runOnUiThread and drops
 * the owner's connection, listener, socket and receive timer, so a later request starts afresh.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_APP_CONTROL implements TcpConnectionListener {
	private final static String TAG = "TcpConnectionListener_APP_CONTROL";
	private MainActivity mainActivity = null;
	private MyApplication myApp = null;
	private SharedPreferences sharedPref = null;

	public Handler handler = null;

	public TcpConnectionListener_APP_CONTROL(MainActivity activity) {
		mainActivity = activity;
		myApp = ((MyApplication)mainActivity.getApplicationContext());
		sharedPref = mainActivity.getSharedPreferences("preferences",Context.MODE_PRIVATE);
	}

	public void onReceivedData(TcpConnection conn, byte data[], int len) {
		TcpSocket socket = conn.getSocket();

		///////////////////////////////////////////////////////////////////////////
		MainActivity activity = MainActivity.instance();
		// With no activity or no owner there is nowhere to deliver the reply, so the socket is
		// closed.
		if(activity == null) {
			try {
				socket.close();
			} catch (IOException e) { e.printStackTrace(); }
			return;
		}

		TcpAppControl tcpAppControlClass = myApp.getTcpAppControl();
		if(tcpAppControlClass == null) {
			try {
				socket.close();
			} catch (IOException e) { e.printStackTrace(); }
			return;
		}

		// The copy is bounded by the reported length, the incoming array and the owner's buffer; a
		// negative len copies nothing. Each call writes from index 0.
		int rxLen = Math.min(len, Math.min(data.length, tcpAppControlClass.tcpSocket_APP_CONTROL_rxData.length));
		if(rxLen < 0) rxLen = 0;
		for(int i=0;i<rxLen;i++) tcpAppControlClass.tcpSocket_APP_CONTROL_rxData[i] = data[i];
		tcpAppControlClass.tcpSocket_APP_CONTROL_rxDataLen = rxLen;
		// A reply shorter than three bytes stays in the buffer but is not decoded.
		if(tcpAppControlClass.tcpSocket_APP_CONTROL_rxDataLen >= 3) {
			byte lenH = tcpAppControlClass.tcpSocket_APP_CONTROL_rxData[0];
			byte lenL = tcpAppControlClass.tcpSocket_APP_CONTROL_rxData[1];
			// Each length byte is sign-extended, the two are summed and the result is masked,
			// giving their sum mod 256. Example: 0x01, 0x2c gives 45; 0x00, 0xc8 gives -56 & 0xff
			// = 200.
			int flen = ((byte)(tcpAppControlClass.tcpSocket_APP_CONTROL_rxData[0] & 0xff) + (byte)(tcpAppControlClass.tcpSocket_APP_CONTROL_rxData[1] & 0xff));
			flen = (flen & 0xff);

			// p is the key the owner saved when the request was sent.
			int p = (tcpAppControlClass.tcp_APP_CONTROL_kn&0xff);

			// Halt the connection on a separate thread.
			new Thread() {
				public void run() {
					if(MainActivity.instance() == null) return;
					// The owner is fetched again because the thread may run after it was replaced;
					// a missing connection surfaces as the caught NullPointerException.
					TcpAppControl tcpAppControlClass = myApp.getTcpAppControl();
					if(tcpAppControlClass == null) return;

					try {
						tcpAppControlClass.tcpConn_APP_CONTROL.halt();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				}
			} .start();

			Log.d("tcpConn_APP_CONTROL: ", byteArrayToHex(tcpAppControlClass.tcpSocket_APP_CONTROL_rxData,
					tcpAppControlClass.tcpSocket_APP_CONTROL_rxDataLen));

			activity.jochoi1234();
			activity.dismissProgressDlg();

			try {
				// Exceptions from the native decoder are caught and printed so they do not leave
				// this callback.
				myApp.getJniLoader().AppControlResultDe(tcpAppControlClass.tcpSocket_APP_CONTROL_rxData, flen, p);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void onConnectionTerminated(TcpConnection conn, Exception e) {
		final MainActivity ma = MainActivity.instance();
		if(ma == null) return;
		try {
			ma.runOnUiThread(new Runnable() {
				public void run() {
					ma.jochoi1234();
					ma.dismissProgressDlg();
				}
			});
		} catch (Exception ee) { ee.printStackTrace(); }

		/////////////////////////////////////////////////////////////////////////////////////////
		if (e != null)
			Log.d(TAG, "Login - " + "onConnectionTerminated: " + "error: " + e.toString());
		else
			Log.d(TAG, "Login - " + "onConnectionTerminated: " + "error: " + "null" );

		// Clears the owner's references and cancels its receive timer; a missing owner ends in the
		// catch.
		TcpAppControl tcpAppControlClass = myApp.getTcpAppControl();
		try {
			tcpAppControlClass.tcpConn_APP_CONTROL = null;
			tcpAppControlClass.tcpConnLis_APP_CONTROL = null;
			tcpAppControlClass.tcpSocket_APP_CONTROL = null;
			if(tcpAppControlClass.TCP_APP_CONTROL_Rx_timer != null) {
				tcpAppControlClass.TCP_APP_CONTROL_Rx_timer.cancel();
				tcpAppControlClass.TCP_APP_CONTROL_Rx_timer = null;
			}
		} catch (Exception ee) { ee.printStackTrace(); }

	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////

	// Convert a string of hex data into a byte array.
	public static byte[] hexToByteArray(String hex) {
		if (hex == null || hex.length() == 0) {
			return null;
		}

		// Two hex characters per byte; an odd trailing character is dropped.
		byte[] ba = new byte[hex.length() / 2];
		for (int i = 0; i < ba.length; i++) {
			ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return ba;
	}

	// Convert the first n bytes of a byte array to a hex string.
	public static String byteArrayToHex(byte[] ba, int n) {
		if (ba == null || ba.length == 0 ) {
			return "";
		}

		if (n == 0) {
			return "";
		}
		// Each byte prints as "0xNN " with a line break after every eighth.
		StringBuilder sb = new StringBuilder(n*3);
		for (int x = 0, i = 1; x < n; x++, i++) {
			sb.append(String.format("0x%02x", ba[x]) + " ");
			if (i % 8 == 0) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}

}
