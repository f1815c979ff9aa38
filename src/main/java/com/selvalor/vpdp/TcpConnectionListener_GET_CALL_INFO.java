/*
 * Handles replies to a call-information TCP request and retries the request after a failed
 * connection. Each chunk is copied into the TcpGetCallInfo receive buffer. A chunk of three or
 * more bytes starts a background halt of the stored connection and is passed to the native
 * GetCallInfoResultDe decoder. When the connection ends, the holder's connection, listener, socket
 * and receive timer are cleared. If it ended with an error, ready_TCP_GET_CALL_INFO is scheduled
 * 100 ms later on the activity's handler.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_GET_CALL_INFO implements TcpConnectionListener {
	private static final String TAG = TcpConnectionListener_GET_CALL_INFO.class.getSimpleName();

	private MainActivity mainActivity = null;
	private MyApplication myApp = null;	// application context
	private SharedPreferences sharedPref = null;
	public Handler handler = null;

	/**
	 * The activity is only used here to reach the application and preferences. Callbacks fetch the
	 * live activity through MainActivity.instance().
	 */
	public TcpConnectionListener_GET_CALL_INFO(MainActivity activity) {
		this.mainActivity =activity;
		myApp = (MyApplication) mainActivity.getApplicationContext();
		sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	@Override
	public void onReceivedData(TcpConnection tcpConnection, byte[] data, int DataLen) {
		// Only a missing activity closes the socket. A missing myApp or holder returns and leaves
		// the socket open.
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

		if (myApp == null) {
			return;
		}

		TcpGetCallInfo tcpGetCallInfo = myApp.getTcpGetCallInfo();
		if (tcpGetCallInfo == null)
			return;
			
		// Clamped to the reported length, the array and the buffer, and never negative. Example:
		// DataLen 2 with a 1024-byte array and a 512-byte buffer copies 2 bytes from index 0.
		int rxLen = Math.min(DataLen, Math.min(data.length, tcpGetCallInfo.tcpSocket_GET_CALL_INFO_rxData.length));
		if (rxLen < 0)
			rxLen = 0;
		for (int i=0; i<rxLen; i++) {
			tcpGetCallInfo.tcpSocket_GET_CALL_INFO_rxData[i] = data[i];
		}

		tcpGetCallInfo.tcpSocket_GET_CALL_INFO_rxDataLen = rxLen;

		// Chunks shorter than three bytes are stored with their length but never decoded.
		if (tcpGetCallInfo.tcpSocket_GET_CALL_INFO_rxDataLen >= 3) {
			byte A = tcpGetCallInfo.tcpSocket_GET_CALL_INFO_rxData[0];
			byte B = tcpGetCallInfo.tcpSocket_GET_CALL_INFO_rxData[1];

			// Packet length comes from the first two bytes, added as signed values and masked to
			// 0..255. Example: 0x7F plus 0x7F gives 254.
			int PkgLen =(tcpGetCallInfo.tcpSocket_GET_CALL_INFO_rxData[0]+tcpGetCallInfo.tcpSocket_GET_CALL_INFO_rxData[1]) & 0xFF;
			int kn =tcpGetCallInfo.tcp_GET_CALL_INFO_kn & 0xFF;
			// This halts the connection stored in the holder, not the tcpConnection argument. If
			// termination has already nulled it, the NullPointerException is caught and printed.
			new Thread() {
				public void run() {
					MainActivity activity = MainActivity.instance();
					if (activity == null)
						return;
						
					if (myApp == null)
						return;
						
					TcpGetCallInfo tcpGetCallInfo = myApp.getTcpGetCallInfo();
					if (tcpGetCallInfo == null)
						return;
						
					try {
						tcpGetCallInfo.tcpConn_GET_CALL_INFO.halt();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}.start();

			try {
				// Decoding is skipped when the derived length exceeds the buffer's capacity.
				// Decoder exceptions are printed, not rethrown.
				if (PkgLen <= tcpGetCallInfo.tcpSocket_GET_CALL_INFO_rxData.length) {
					myApp.getJniLoader().GetCallInfoResultDe(tcpGetCallInfo.tcpSocket_GET_CALL_INFO_rxData, PkgLen, kn);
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

		if (myApp == null) {
			return;
		}

		TcpGetCallInfo tcpGetCallInfo = myApp.getTcpGetCallInfo();
		if (tcpGetCallInfo == null)
			return;

		// Every per-request field is cleared, listener included. The receive timer is cancelled so
		// it cannot fire after the connection is gone.
		tcpGetCallInfo.tcpConn_GET_CALL_INFO = null;
		tcpGetCallInfo.tcpConnLis_GET_CALL_INFO = null;
		tcpGetCallInfo.tcpSocket_GET_CALL_INFO = null;
		if(tcpGetCallInfo.TCP_GET_CALL_INFO_Rx_timer != null) {
			tcpGetCallInfo.TCP_GET_CALL_INFO_Rx_timer.cancel();
			tcpGetCallInfo.TCP_GET_CALL_INFO_Rx_timer = null;
		}

		// reconnect shortly after an error
		boolean bReConnectByTimer = false;
		// Only termination with an error leads to a retry. A clean close (e null) leaves the
		// request stopped.
		if (e != null) {
			Log.tcp(TAG, "onConnectionTerminated : tcpConn_GET_CALL_INFO, error: " + e.toString());
			bReConnectByTimer = true;
		}
		else {
			Log.tcp(TAG, "onConnectionTerminated : tcpConn_GET_CALL_INFO");
		}

		if (bReConnectByTimer == true) {
			// The retry runs on the activity's mHandler after 100 ms. It re-reads the activity,
			// myApp and holder at that moment. An IOException from ready_TCP_GET_CALL_INFO is
			// printed, and no further retry is scheduled from here.
			activity.mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					MainActivity activity = MainActivity.instance();
					if (activity == null)
						return;

					if (myApp == null) {
						return;
					}
					
					TcpGetCallInfo tcpGetCallInfo = myApp.getTcpGetCallInfo();
					if (tcpGetCallInfo == null)
						return;

					try {
						tcpGetCallInfo.ready_TCP_GET_CALL_INFO();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}, 100);
		}
		
	}

	/**
	 * Each output byte comes from two hex characters. Example: "7f00" gives {127, 0}. Null or
	 * empty input gives null, a trailing odd character is dropped, and bad digits throw
	 * NumberFormatException.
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
	 * Writes len bytes as lowercase unsigned "0x.." tokens, each followed by a space, and starts a
	 * new line after every eighth. Null, empty or len 0 give "", and a len past the array's end
	 * throws.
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
