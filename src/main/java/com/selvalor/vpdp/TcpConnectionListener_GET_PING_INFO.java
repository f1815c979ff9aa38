/*
 * Handles the reply to a ping-information TCP request through the TcpGetPingInfo holder. Once a
 * chunk holds three or more bytes, the stored connection is halted on a separate thread. At the
 * same time, GetPingInfoResultDe decodes the buffer using a length taken from its first two bytes.
 * When the connection ends, the holder's connection, listener, socket and receive timer are
 * cleared, the cause is logged, and no retry follows.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_GET_PING_INFO implements TcpConnectionListener {
	private static final String TAG = TcpConnectionListener_GET_PING_INFO.class.getSimpleName();

	private MainActivity mainActivity = null;
	private MyApplication myApp = null;	// application context
	private SharedPreferences sharedPref = null;
	private Handler handler = null;

	/**
	 * Keeps the application object for the callbacks. The current activity is read from
	 * MainActivity.instance() on each event.
	 */
	public TcpConnectionListener_GET_PING_INFO(MainActivity activity) {
		this.mainActivity =activity;
		myApp = (MyApplication) mainActivity.getApplicationContext();
		sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	@Override
	public void onReceivedData(TcpConnection tcpConnection, byte[] data, int DataLen) {
		// The socket is closed when either the activity or the holder is missing, so an
		// undeliverable reply does not keep it open.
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

		TcpGetPingInfo tcpGetPingInfo = myApp.getTcpGetPingInfo();
		if (tcpGetPingInfo == null) {
			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return;
		}
			
		// Bounded by DataLen, the array and the buffer, never below zero. Example: DataLen 40 with
		// a 2048-byte array and a 256-byte buffer copies 40 bytes from index 0.
		int rxLen = Math.min(DataLen, Math.min(data.length, tcpGetPingInfo.tcpSocket_GET_PING_INFO_rxData.length));
		if (rxLen < 0)
			rxLen = 0;
		for (int i=0; i<rxLen; i++) {
			tcpGetPingInfo.tcpSocket_GET_PING_INFO_rxData[i] = data[i];
		}

		tcpGetPingInfo.tcpSocket_GET_PING_INFO_rxDataLen = rxLen;

		// Fewer than three bytes are recorded but neither decoded nor followed by a halt.
		if (tcpGetPingInfo.tcpSocket_GET_PING_INFO_rxDataLen >= 3) {
			byte A = tcpGetPingInfo.tcpSocket_GET_PING_INFO_rxData[0];
			byte B = tcpGetPingInfo.tcpSocket_GET_PING_INFO_rxData[1];

			// Adds the first two bytes as signed values and masks to 0..255. Example: 0x01 and
			// 0x0C give 13.
			int PkgLen =(tcpGetPingInfo.tcpSocket_GET_PING_INFO_rxData[0]+tcpGetPingInfo.tcpSocket_GET_PING_INFO_rxData[1]) & 0xFF;
			int kn =tcpGetPingInfo.tcp_GET_PING_INFO_kn & 0xFF;
			// Halts the connection held in the holder on a separate thread while decoding
			// continues here. If that field is already null, the NullPointerException is caught
			// and printed.
			new Thread() {
				public void run() {
					MainActivity activity = MainActivity.instance();
					if (activity == null)
						return;
						
					TcpGetPingInfo tcpGetPingInfo = myApp.getTcpGetPingInfo();
					if (tcpGetPingInfo == null)
						return;
						
					try {
						tcpGetPingInfo.tcpConn_GET_PING_INFO.halt();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}.start();

			try {
				// The decoder is gated on the derived length fitting the buffer's capacity. Any
				// exception is printed and dropped.
				if (PkgLen <= tcpGetPingInfo.tcpSocket_GET_PING_INFO_rxData.length) {
					myApp.getJniLoader().GetPingInfoResultDe(tcpGetPingInfo.tcpSocket_GET_PING_INFO_rxData, PkgLen, kn);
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

		TcpGetPingInfo tcpGetPingInfo = myApp.getTcpGetPingInfo();
		if (tcpGetPingInfo == null)
			return;
			
		// The holder's fields are cleared whichever socket ended. The receive timer is cancelled
		// and dropped so it cannot fire afterwards.
		tcpGetPingInfo.tcpConn_GET_PING_INFO = null;
		tcpGetPingInfo.tcpConnLis_GET_PING_INFO = null;
		tcpGetPingInfo.tcpSocket_GET_PING_INFO = null;
		if(tcpGetPingInfo.TCP_GET_PING_INFO_Rx_timer != null){	
			tcpGetPingInfo.TCP_GET_PING_INFO_Rx_timer.cancel();
			tcpGetPingInfo.TCP_GET_PING_INFO_Rx_timer = null;
		}	

		if (e != null) {
			Log.tcp(TAG, "onConnectionTerminated : tcpConn_GET_PING_INFO, error: " + e.toString());
		}
		else {
			Log.tcp(TAG, "onConnectionTerminated : tcpConn_GET_PING_INFO");
		}
	}

	/**
	 * Converts pairs of hex digits to bytes. Example: "ff01" gives {-1, 1}. Null or empty gives
	 * null, a lone trailing digit is ignored, and a non-hex pair throws NumberFormatException.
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
	 * Lists the first len bytes as unsigned "0x.." values, each followed by a space, with a
	 * newline after each group of eight. It returns "" for null, empty or len 0, and throws if len
	 * exceeds the array.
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
