/*
 * Handles the reply to an ASR control request on the connection owned by the TcpAsrCtrl that
 * MyApplication holds, and clears that owner's state when the connection ends. onReceivedData
 * copies incoming bytes into the owner's receive buffer. With three or more bytes, it halts the
 * connection on a separate thread and passes the buffer, a length byte and the owner's saved key
 * to the native AsrCtrlResultDe. This listener touches no UI. When the activity is gone it closes
 * the socket, but when the owner is missing it only returns.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_ASR_CTRL implements TcpConnectionListener {
	private final static String TAG = "TcpConnectionListener_ASR_CTRL";
	private MainActivity mainActivity = null;
	private MyApplication myApp = null;
	private SharedPreferences sharedPref = null;

	public Handler handler = null;

	public TcpConnectionListener_ASR_CTRL(MainActivity activity) {
		mainActivity = activity;
		myApp = ((MyApplication)mainActivity.getApplicationContext());
		sharedPref = mainActivity.getSharedPreferences("preferences",Context.MODE_PRIVATE);
	}

	public void onReceivedData(TcpConnection conn, byte data[], int len) {
		TcpSocket socket = conn.getSocket();

		///////////////////////////////////////////////////////////////////////////
		MainActivity activity = MainActivity.instance();
		if(activity == null) {
			try {
				socket.close();
			} catch (IOException e) { e.printStackTrace(); }
			return;
		}

		if(myApp == null) return;

		TcpAsrCtrl tcpAsrCtrlClass = myApp.getTcpAsrCtrl();
		if(tcpAsrCtrlClass == null) return;

		// The copy is bounded by the reported length, the incoming array and the owner's buffer; a
		// negative len copies nothing.
		int rxLen = Math.min(len, Math.min(data.length, tcpAsrCtrlClass.tcpSocket_ASR_CTRL_rxData.length));
		if(rxLen < 0) rxLen = 0;
		for(int i=0;i<rxLen;i++) tcpAsrCtrlClass.tcpSocket_ASR_CTRL_rxData[i] = data[i];
		tcpAsrCtrlClass.tcpSocket_ASR_CTRL_rxDataLen = rxLen;
		// A reply shorter than three bytes is stored but not decoded.
		if(tcpAsrCtrlClass.tcpSocket_ASR_CTRL_rxDataLen >= 3) {
			byte lenH = tcpAsrCtrlClass.tcpSocket_ASR_CTRL_rxData[0];
			byte lenL = tcpAsrCtrlClass.tcpSocket_ASR_CTRL_rxData[1];
			// The two length bytes are sign-extended, summed and masked, giving their sum mod 256;
			// 0x00, 0xc8 gives 200.
			int flen = ((byte)(tcpAsrCtrlClass.tcpSocket_ASR_CTRL_rxData[0] & 0xff) + (byte)(tcpAsrCtrlClass.tcpSocket_ASR_CTRL_rxData[1] & 0xff));
			flen = (flen & 0xff);

			// The key saved when the request went out, reduced to one byte.
			int p = (tcpAsrCtrlClass.tcp_ASR_CTRL_kn&0xff);

			// Halt the connection on a separate thread.
			new Thread() {
				public void run() {
					if(MainActivity.instance() == null) return;
					if(myApp == null) return;
					// The owner is re-read inside the thread; a null connection surfaces as the
					// caught NullPointerException.
					TcpAsrCtrl tcpAsrCtrlClass = myApp.getTcpAsrCtrl();
					if(tcpAsrCtrlClass == null) return;

					try {
						tcpAsrCtrlClass.tcpConn_ASR_CTRL.halt();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			} .start();

			try {
				// Exceptions thrown by the native decoder are caught and printed.
				myApp.getJniLoader().AsrCtrlResultDe(tcpAsrCtrlClass.tcpSocket_ASR_CTRL_rxData, flen, p);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void onConnectionTerminated(TcpConnection conn, Exception e) {
		///////////////////////////////////////////////////////////////////////////
		if(MainActivity.instance() == null) return;
		if(myApp == null) return;

		TcpAsrCtrl tcpAsrCtrlClass = myApp.getTcpAsrCtrl();
		if(tcpAsrCtrlClass == null) return;

		// Drops the owner's connection, listener and socket references and cancels its pending
		// receive timer, so nothing acts on the ended connection.
		tcpAsrCtrlClass.tcpConn_ASR_CTRL = null;
		tcpAsrCtrlClass.tcpConnLis_ASR_CTRL = null;
		tcpAsrCtrlClass.tcpSocket_ASR_CTRL = null;
		if(tcpAsrCtrlClass.TCP_ASR_CTRL_Rx_timer != null) {
			tcpAsrCtrlClass.TCP_ASR_CTRL_Rx_timer.cancel();
			tcpAsrCtrlClass.TCP_ASR_CTRL_Rx_timer = null;
		}

		// Debug
		if (e != null)
			Log.tcp(TAG, "onConnectionTerminated : tcpConn_ASR_CTRL, error: " + e.toString());
		else
			Log.tcp(TAG, "onConnectionTerminated : tcpConn_ASR_CTRL");
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////

	// Convert a string of hex data into a byte array.
	public static byte[] hexToByteArray(String hex) {
		if (hex == null || hex.length() == 0) {
			return null;
		}

		// Two hex characters per byte; an odd trailing character is dropped, and a non-hex pair
		// throws NumberFormatException.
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
		// Each byte prints as "0xNN " with a line break after every eighth; negative bytes print
		// as unsigned.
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
