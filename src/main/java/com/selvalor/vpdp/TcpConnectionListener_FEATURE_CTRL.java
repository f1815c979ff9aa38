/*
 * Handles the reply to a feature-control TCP request, keeping its state in the application's
 * TcpFeatureCtrl object. Once a chunk holds three or more bytes, a packet length is taken from its
 * first two bytes, the connection is halted on a separate thread, and the buffer is decoded
 * natively. The hex helpers are static and use no listener state.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

/**
 * Receives feature-control replies: each chunk is copied into the shared TcpFeatureCtrl receive
 * buffer and passed to the native decoder. On termination it resets the feature-control
 * connection state.
 */
final class TcpConnectionListener_FEATURE_CTRL implements TcpConnectionListener {
	private static final String TAG = TcpConnectionListener_FEATURE_CTRL.class.getSimpleName();

	private MainActivity mainActivity = null;
	private MyApplication myApp = null;	// application context
	private SharedPreferences sharedPref = null;
	public Handler handler = null;

	/**
	 * Callbacks reach shared state through myApp. They look up the current activity with
	 * MainActivity.instance() each time instead of using the stored one.
	 */
	public TcpConnectionListener_FEATURE_CTRL(MainActivity activity) {
		this.mainActivity =activity;
		myApp = (MyApplication) mainActivity.getApplicationContext();
		sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	@Override
	public void onReceivedData(TcpConnection tcpConnection, byte[] data, int DataLen) {
		// With no activity or no TcpFeatureCtrl, the reply has nowhere to go. The socket is closed
		// and the chunk is dropped; a failed close is only printed.
		TcpSocket socket = tcpConnection.getSocket();
		MainActivity activity = MainActivity.instance();
		if (activity == null) {
			try {
				socket.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return;
		}

		TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
		if (tcpFeatureCtrl == null) {
			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return;
		}
			
		// Copy length is the smallest of the reported length, the array size and the buffer size,
		// clamped at zero. Example: DataLen 300, a 512-byte array and a 256-byte buffer give 256,
		// and DataLen -1 gives 0. Each chunk is written from index 0, so it replaces the last one.
		int rxLen = Math.min(DataLen, Math.min(data.length, tcpFeatureCtrl.tcpSocket_FEATURE_CTRL_rxData.length));
		if (rxLen < 0)
			rxLen = 0;
		for (int i=0; i<rxLen; i++) {
			tcpFeatureCtrl.tcpSocket_FEATURE_CTRL_rxData[i] = data[i];
		}

		tcpFeatureCtrl.tcpSocket_FEATURE_CTRL_rxDataLen = rxLen;

		if (tcpFeatureCtrl.tcpSocket_FEATURE_CTRL_rxDataLen >= 3) {
			byte A = tcpFeatureCtrl.tcpSocket_FEATURE_CTRL_rxData[0];
			byte B = tcpFeatureCtrl.tcpSocket_FEATURE_CTRL_rxData[1];

			// Sum of the first two signed bytes, masked to 0..255. Example: 0x10 and 0x05 give 21,
			// while 0xF0 (-16) and 0x20 give 16.
			int PkgLen =(tcpFeatureCtrl.tcpSocket_FEATURE_CTRL_rxData[0]+tcpFeatureCtrl.tcpSocket_FEATURE_CTRL_rxData[1]) & 0xFF;
			// The stored kn byte is widened to an unsigned 0..255 int for the decoder.
			int kn =tcpFeatureCtrl.tcp_FEATURE_CTRL_kn & 0xFF;
			// A reply of three or more bytes ends the exchange. The halt runs on its own thread,
			// so decoding below does not wait for it. The thread re-checks the activity and the
			// holder before halting.
			new Thread() {
				public void run() {
					MainActivity activity = MainActivity.instance();
					if (activity == null)
						return;
						
					TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
					if (tcpFeatureCtrl == null)
						return;
						
					// The connection may already have terminated here.
					try {
						tcpConnection.halt();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}.start();

			try {
				// The decoder runs only when the derived length fits the buffer's capacity. Any
				// exception it throws is printed and swallowed.
				if (PkgLen <= tcpFeatureCtrl.tcpSocket_FEATURE_CTRL_rxData.length) {
					myApp.getJniLoader().FeatureCtrlResultDe(tcpFeatureCtrl.tcpSocket_FEATURE_CTRL_rxData, PkgLen, kn);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onConnectionTerminated(TcpConnection tcpConnection, Exception e) {
		MainActivity activity = MainActivity.instance();
		if (activity == null)
			return;

		TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
		if (tcpFeatureCtrl == null)
			return;
		// A newer request may already hold its own socket here; its state is left alone.
		if (tcpFeatureCtrl.tcpSocket_FEATURE_CTRL != tcpConnection.getSocket())
			return;
			
		// Drop the closed connection and socket, and cancel the receive timer so it cannot fire
		// on them. The listener is kept for the next request, which may already be using it.
		tcpFeatureCtrl.tcpConn_FEATURE_CTRL = null;
		tcpFeatureCtrl.tcpSocket_FEATURE_CTRL = null;
		if(tcpFeatureCtrl.TCP_FEATURE_CTRL_Rx_timer != null){	
			tcpFeatureCtrl.TCP_FEATURE_CTRL_Rx_timer.cancel();
			tcpFeatureCtrl.TCP_FEATURE_CTRL_Rx_timer = null;
		}	

		// The cause is only logged; both branches leave the same state behind.
		if (e != null) {
			Log.tcp(TAG, "onConnectionTerminated : tcpConn_FEATURE_CTRL, error: " + e.toString());
		}
		else {
			Log.tcp(TAG, "onConnectionTerminated : tcpConn_FEATURE_CTRL");
		}
	}

	/**
	 * Reads two hex digits per byte, in either case. An odd last digit is ignored, null or empty
	 * gives null, and a non-hex pair throws NumberFormatException. Example: "0aFF" gives {0x0A,
	 * -1}.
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
	 * Formats the first len bytes as "0x.. " with a line break after every eighth byte. Bytes
	 * print unsigned, so {0x01, (byte)0xAB} with len 2 gives "0x01 0xab ". A null or empty array,
	 * or len 0, gives "", and a len past the array's end throws.
	 */
	public static String byteArrayToHex(byte[] ba, int len) {  
	    if (ba == null || ba.length == 0) {  
	        return "";  
	    }  
		if (len == 0) {
			return "";
		}
			
	    StringBuilder sb = new StringBuilder(len*3);  
		for (int i=0; i<len; i++) {  
			sb.append(String.format("0x%02x",ba[i]) + " ");  
			int posNow = i+1;
			if (posNow % 8 == 0)
				sb.append("\n");
		}
	  
	    return sb.toString();  
	} 
	
}
