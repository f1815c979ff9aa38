/*
 * Takes the reply on the set-number-control TCP connection and hands it to native decoding.
 * onReceivedData copies incoming bytes into the receive buffer of the TcpSetNumberCtrl object held
 * by MyApplication. Once at least three bytes are stored, it starts a thread that halts that
 * connection and passes the buffer with two checksum values to the JNI loader. When the connection
 * ends, onConnectionTerminated clears the controller's connection, listener and socket references
 * and cancels its receive timer. Two static helpers convert between hex strings and byte arrays.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpConnectionListener;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;

public final class TcpConnectionListener_SET_NUMBER_CTRL implements TcpConnectionListener {

	private static final String TAG = TcpConnectionListener_SET_NUMBER_CTRL.class.getSimpleName();


	private MainActivity mainActivity = null;
	private MyApplication myApp = null;
	private SharedPreferences sharedPref = null;
	public Handler handler = null;


	/**
	 * The activity's application context must be a MyApplication, or the cast throws
	 * ClassCastException; the private "preferences" store is opened from the same activity.
	 */
	public TcpConnectionListener_SET_NUMBER_CTRL(MainActivity activity) {

		mainActivity = activity;
		myApp = (MyApplication) mainActivity.getApplicationContext();
		sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

	}


	@Override
	public void onReceivedData(TcpConnection connection, byte[] buffer, int read) {

		TcpSocket socket = connection.getSocket();

		// Without a live MainActivity the reply is dropped and the socket closed, so no controller
		// state is written after the screen is gone.
		if (MainActivity.instance() == null) {

			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return;
		}

		// A missing controller also closes the socket, since there is no receive buffer to copy
		// into.
		TcpSetNumberCtrl tcpSetNumberCtrl = myApp.getTcpSetNumberCtrl();
		if (tcpSetNumberCtrl == null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return;
		}

		// The copy length is the smallest of bytes read, incoming buffer size and receive buffer
		// size; e.g. read 40 into a 32-byte receive buffer stores 32 bytes. Bytes past len keep
		// whatever an earlier reply left there.
		int len = Math.min(read, Math.min(buffer.length, tcpSetNumberCtrl.tcpSocket_SET_NUMBER_CTRL_rxData.length));
		for(int i=0; i<len; i++) {
			tcpSetNumberCtrl.tcpSocket_SET_NUMBER_CTRL_rxData[i] = buffer[i];
		}
		tcpSetNumberCtrl.tcpSocket_SET_NUMBER_CTRL_rxDataLen = len;

		// Replies shorter than three bytes are stored but neither decoded nor followed by a halt.
		if (tcpSetNumberCtrl.tcpSocket_SET_NUMBER_CTRL_rxDataLen >= 3) {

			// 첫 두 바이트의 합(하위 8비트)과 kn 값을 네이티브 함수에 넘긴다
			byte rx_chk_retval_jh = tcpSetNumberCtrl.tcpSocket_SET_NUMBER_CTRL_rxData[0];
			byte rx_chk_retval_jn = tcpSetNumberCtrl.tcpSocket_SET_NUMBER_CTRL_rxData[1];
			// Bytes are signed, so the sum is masked to its low 8 bits: 0x90 (-112) plus 0x80
			// (-128) is -240, and -240 & 0xFF is 0x10, the same as 0x110 cut to one byte.
			int rx_chk_retval_jknsum =
					0xFF & (tcpSetNumberCtrl.tcpSocket_SET_NUMBER_CTRL_rxData[0] + tcpSetNumberCtrl.tcpSocket_SET_NUMBER_CTRL_rxData[1]);
			// kn is likewise reduced to the range 0..255 before the native call.
			int rx_chk_retval_kn =  0xFF & tcpSetNumberCtrl.tcp_SET_NUMBER_CTRL_kn;


			// The halt runs on a separate thread that looks the controller up again when it runs,
			// so the null checks cover a controller cleared meanwhile; a null connection field
			// raises a NullPointerException that is only printed.
			Thread thread1 = new Thread() {
				@Override
				public void run() {
					if (MainActivity.instance() == null) {
						return;
					}

					TcpSetNumberCtrl tcpSetNumberCtrl = myApp.getTcpSetNumberCtrl();
					if (tcpSetNumberCtrl == null) {
						return;
					}

					try {
						tcpSetNumberCtrl.tcpConn_SET_NUMBER_CTRL.halt();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			};
			thread1.start();

			try {
				// The whole receive array is passed, not just len bytes, and this call may overlap
				// the halt thread. Any exception from the native side is swallowed without
				// logging.
				myApp.getJniLoader().SetNumberCtrlResultDe(tcpSetNumberCtrl.tcpSocket_SET_NUMBER_CTRL_rxData, rx_chk_retval_jknsum, rx_chk_retval_kn);
			} catch (Exception e) {
			}
		}
		
	}


	@Override
	public void onConnectionTerminated(TcpConnection connection, Exception error) {

		if (MainActivity.instance() == null) {
			return;
		}

		TcpSetNumberCtrl tcpSetNumberCtrl = myApp.getTcpSetNumberCtrl();
		if (tcpSetNumberCtrl == null) {
			return;
		}

		// Clearing these three references marks the controller as having no live connection.
		tcpSetNumberCtrl.tcpConn_SET_NUMBER_CTRL = null;
		tcpSetNumberCtrl.tcpConnLis_SET_NUMBER_CTRL = null;
		tcpSetNumberCtrl.tcpSocket_SET_NUMBER_CTRL = null;

		// The receive timer is cancelled and dropped so it cannot fire for a connection that has
		// already ended.
		if (tcpSetNumberCtrl.TCP_SET_NUMBER_CTRL_Rx_timer != null)
		{
			tcpSetNumberCtrl.TCP_SET_NUMBER_CTRL_Rx_timer.cancel();
			tcpSetNumberCtrl.TCP_SET_NUMBER_CTRL_Rx_timer = null;
		}

		if (error != null) {
			Log.tcp(TAG, "onConnectionTerminated : tcpConn_SET_NUMBER_CTRL, error: " + error.toString());
		} else {
			Log.tcp(TAG, "onConnectionTerminated : tcpConn_SET_NUMBER_CTRL");
		}
	}
	

    // 문자열(hex배열) 을 바이트 배열로 바꾸는 함수 
    public static byte[] hexToByteArray(String hex) {
        // Null or empty input yields null rather than an empty array.
        if (hex == null || hex.length() == 0)
            return null;

        // Every two hex characters make one byte and an odd trailing character is ignored; e.g.
        // "0aFF" gives {0x0a, (byte)0xFF = -1}. Non-hex characters make parseInt throw
        // NumberFormatException.
        byte[] ba = new byte[hex.length() / 2];
        for (int i = 0; i < ba.length; i++)
            ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);

        return ba;
    }


    // 바이트 배열을 hex 문자로 변경하는 함수 ( Byte를 16진수로 표기 )
    public static String byteArrayToHex(byte[] data, int size) {
        if (data == null || data.length == 0) return "";

        // size must not exceed data.length, or data[i] throws ArrayIndexOutOfBoundsException.
        if(size == 0) return "";

        StringBuilder sb = new StringBuilder(size * 3); // * 3 은 뒷 공백까지 표시할경우이다
        // Each byte prints as two lowercase hex digits, a negative byte as its unsigned value,
        // with a newline after every eighth byte; {0x0a, -1} with size 2 gives "0x0a 0xff ".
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
