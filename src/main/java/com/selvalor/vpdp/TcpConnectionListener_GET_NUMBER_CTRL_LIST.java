/*
 * Receives replies to a number-control-list TCP request through the TcpGetNumberCtrlList holder.
 * No halt is issued here, so the connection stays open and each chunk goes through the same path.
 * The chunk is copied into the holder's buffer and, when it holds three or more bytes, decoded by
 * GetNumberCtrlListResultDe. Termination clears the holder's connection, listener, socket and
 * receive timer, then logs the cause.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

final class TcpConnectionListener_GET_NUMBER_CTRL_LIST implements TcpConnectionListener {
	private static final String TAG = TcpConnectionListener_GET_NUMBER_CTRL_LIST.class.getSimpleName();

	private MainActivity mainActivity = null;
	private MyApplication myApp = null;	// application context
	private SharedPreferences sharedPref = null;
	public Handler handler = null;

	/**
	 * Stores the application object for the callbacks. The live activity is looked up through
	 * MainActivity.instance() on each event.
	 */
	public TcpConnectionListener_GET_NUMBER_CTRL_LIST(MainActivity activity) {
		this.mainActivity =activity;
		myApp = (MyApplication) mainActivity.getApplicationContext();
		sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	@Override
	public void onReceivedData(TcpConnection tcpConnection, byte[] data, int DataLen) {
		// The socket is closed only when there is no activity. A missing myApp or holder returns
		// quietly.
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

		TcpGetNumberCtrlList tcpGetNumberCtrlList = myApp.getTcpGetNumberCtrlList();
		if (tcpGetNumberCtrlList == null)
			return;
			
		// Bounded by the reported length, the array and the buffer, with a floor of zero. Example:
		// DataLen 600, a 600-byte array and a 512-byte buffer copy 512 bytes. Each chunk
		// overwrites the buffer from index 0.
		int rxLen = Math.min(DataLen, Math.min(data.length, tcpGetNumberCtrlList.tcpSocket_GET_NUMBER_CTRL_LIST_rxData.length));
		if (rxLen < 0)
			rxLen = 0;
		for (int i=0; i<rxLen; i++) {
			tcpGetNumberCtrlList.tcpSocket_GET_NUMBER_CTRL_LIST_rxData[i] = data[i];
		}

		tcpGetNumberCtrlList.tcpSocket_GET_NUMBER_CTRL_LIST_rxDataLen = rxLen;

		// Nothing halts the connection after decoding, so later chunks keep arriving. Each one is
		// decoded independently of the previous one.
		if (tcpGetNumberCtrlList.tcpSocket_GET_NUMBER_CTRL_LIST_rxDataLen >= 3) {
			byte A = tcpGetNumberCtrlList.tcpSocket_GET_NUMBER_CTRL_LIST_rxData[0];
			byte B = tcpGetNumberCtrlList.tcpSocket_GET_NUMBER_CTRL_LIST_rxData[1];

			// Example: first bytes 0x20 and 0x10 give 48. Because both bytes are added signed
			// before masking, 0xFF plus 0x02 gives 1.
			int PkgLen =(tcpGetNumberCtrlList.tcpSocket_GET_NUMBER_CTRL_LIST_rxData[0] + tcpGetNumberCtrlList.tcpSocket_GET_NUMBER_CTRL_LIST_rxData[1]) & 0xFF;
			int kn =tcpGetNumberCtrlList.tcp_GET_NUMBER_CTRL_LIST_kn & 0xFF;

			try {
				// The decoder is called only when the derived length fits the buffer's capacity.
				// Its exceptions are printed and ignored.
				if (PkgLen <= tcpGetNumberCtrlList.tcpSocket_GET_NUMBER_CTRL_LIST_rxData.length) {
					myApp.getJniLoader().GetNumberCtrlListResultDe(tcpGetNumberCtrlList.tcpSocket_GET_NUMBER_CTRL_LIST_rxData, PkgLen, kn);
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

		BlockListFragment fragment = null;
		// A failed lookup or cast is caught and leaves fragment null. Termination handling
		// continues either way.
		try {
			fragment = (BlockListFragment)activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.title_block_list));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
			
		TcpGetNumberCtrlList tcpGetNumberCtrlList = myApp.getTcpGetNumberCtrlList();
		if (tcpGetNumberCtrlList == null)
			return;

		// The holder's fields are cleared whichever socket ended. The pending receive timer is
		// cancelled first so it cannot run on the dropped connection.
		tcpGetNumberCtrlList.tcpConn_GET_NUMBER_CTRL_LIST = null;
		tcpGetNumberCtrlList.tcpConnLis_GET_NUMBER_CTRL_LIST = null;
		tcpGetNumberCtrlList.tcpSocket_GET_NUMBER_CTRL_LIST = null;
		if(tcpGetNumberCtrlList.TCP_GET_NUMBER_CTRL_LIST_Rx_timer != null) {
			tcpGetNumberCtrlList.TCP_GET_NUMBER_CTRL_LIST_Rx_timer.cancel();
			tcpGetNumberCtrlList.TCP_GET_NUMBER_CTRL_LIST_Rx_timer = null;
		}

		// The outcome is logged and no reconnect is attempted.
		if (e != null) {
			Log.tcp(TAG, "onConnectionTerminated : tcpConn_GET_NUMBER_CTRL_LIST, error: " + e.toString());
		}
		else {
			Log.tcp(TAG, "onConnectionTerminated : tcpConn_GET_NUMBER_CTRL_LIST");
		}
	}

	/**
	 * Decodes two characters per byte in base 16, so "10Ab" gives {16, -85}. Null or empty gives
	 * null, an odd last character is skipped, and invalid digits throw NumberFormatException.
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
	 * Produces a space-separated "0x.." dump of len bytes, eight per line, printing each byte
	 * unsigned. Null, empty or len 0 yield "", and a len larger than the array throws.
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
