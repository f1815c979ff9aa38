/*
 * Sends the caption/ASR control setting to a proxy server over TCP and applies the server's reply.
 * ready_TCP_ASR_CTRL checks the activity, the network and the registration flag. Then, on a
 * background thread, it reopens the shared socket and connection, builds one framed request and
 * starts a reply timer. If the timer fires first, the connection is torn down and the request is
 * retried on the activity handler. DeAsrCtrlResult is the reply path: it cancels that timer,
 * stores the accepted mode in the application and preferences, and refreshes the keypad and
 * caption-mode screens.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The static reply handler reaches one instance through myApp.getTcpAsrCtrl(). So the socket,
 * connection, timer and key fields are shared by the sender thread, the timer thread and the reply
 * path.
 */
public class TcpAsrCtrl {
private static final String TAG = "TcpAsrCtrl";

private MainActivity mainActivity = null;
private MyApplication myApp = null;
private SharedPreferences sharedPref = null;

public Handler handler = null;

public int      tcpSocket_ASR_CTRL_rxDataLen = 0;
/**
 * Receive buffer of 1024 bytes, allocated once; it and its length are zeroed before every request.
 */
public byte[]	tcpSocket_ASR_CTRL_rxData = null;

public IpAddress		ipAddr_ASR_CTRL = null;
public TcpSocket		tcpSocket_ASR_CTRL = null;
public TcpConnection	tcpConn_ASR_CTRL = null;
public TcpConnectionListener_ASR_CTRL  tcpConnLis_ASR_CTRL = null;

/**
 * Non-null while a request awaits its reply. The timer task and DeAsrCtrlResult both clear it, and
 * a send arms a new timer only when it is null.
 */
public Timer TCP_ASR_CTRL_Rx_timer = null;

/**
 * Key of the last request: the two shifted bytes at offsets 3 and 4, summed and masked to 0..255.
 */
public int tcp_ASR_CTRL_kn = 0;

public TcpAsrCtrl(MainActivity mainAct) {
	mainActivity = mainAct;

	myApp = (MyApplication) mainActivity.getApplicationContext();
	sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

	tcpSocket_ASR_CTRL_rxData = new byte [1024];
}

/**
 * Returns at once, without sending, when there is no activity, no application, no connected
 * network or no stored registration. Otherwise all socket work runs on a new thread, so the caller
 * never blocks on the network.
 */
public void ready_TCP_ASR_CTRL() throws IOException {
	MainActivity innoCapActivity = MainActivity.instance();
	if(innoCapActivity == null) {
		Log.cwd(TAG, "ready_TCP_ASR_CTRL(): InnoCapActivity.instance() == null");
		return;
	}

	if(myApp == null) {
		return;
	}

	// check network
	ConnectivityManager connectivityManager = (ConnectivityManager) innoCapActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	try {
		// getActiveNetworkInfo can return null when no network is up; the resulting exception is
		// caught below and treated as being offline.
		if (!connectivityManager.getActiveNetworkInfo().isConnected())
			return;
	}
	catch (Exception e) {
		return;
	}

	// Check - Server Register
	boolean register = sharedPref.getBoolean("APP_ACTION_REGISTER", false);
	if(register == false)
		return;

	Thread thread_main = new Thread() {
		@Override
		public void run() {
			MainActivity innoCapActivity = MainActivity.instance();
			if(innoCapActivity == null) {
				return;
			}

			MyApplication myApp = (MyApplication) innoCapActivity.getApplicationContext();
			if(myApp == null) {
				return;
			}

			// ipAddr
			IpAddress ipAddr = null;
			try {
				ipAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				Log.tcp(TAG, "IpAddress Error : ASR_CTRL - 0");
				return;
			}

			// close
			if(tcpConn_ASR_CTRL != null) {
				// Any earlier connection and socket are stopped before a new one is opened. If
				// closing fails, the socket field is dropped and this attempt ends with no retry.
				tcpConn_ASR_CTRL.halt();
			}
			if(tcpSocket_ASR_CTRL != null) {
				try {
					tcpSocket_ASR_CTRL.close();
				} catch (IOException e) {
					e.printStackTrace();
					tcpSocket_ASR_CTRL = null;
					return;
				}
			}

			ipAddr_ASR_CTRL = ipAddr;

			// The listener is created once and reused by every new connection.
			if(tcpConnLis_ASR_CTRL == null)
				tcpConnLis_ASR_CTRL = new TcpConnectionListener_ASR_CTRL(innoCapActivity);

			// New TCP Connect
			Log.tcp(TAG, "TcpSocket - ASR_CTRL : start");
			try {
				tcpSocket_ASR_CTRL = new TcpSocket(ipAddr_ASR_CTRL, myApp.TCP_PROXY_SERVER_PORT, null);
			} catch (IOException e) {
				e.printStackTrace();
				Log.tcp(TAG, "TcpSocket Error : ASR_CTRL - 1");
				if(tcpConn_ASR_CTRL != null)
					tcpConn_ASR_CTRL.halt();

				if(tcpSocket_ASR_CTRL != null) {
					try {
						tcpSocket_ASR_CTRL.close();
						tcpSocket_ASR_CTRL = null;
					} catch (IOException ie) {
						ie.printStackTrace();
						tcpSocket_ASR_CTRL = null;
					}
				}
				return;
			}

			// TCP Connection
			Log.tcp(TAG, "TcpConnection - ASR_CTRL : start");
			tcpConn_ASR_CTRL = new TcpConnection(tcpSocket_ASR_CTRL, tcpConnLis_ASR_CTRL);

			byte[] data = null;

			// init
			tcpSocket_ASR_CTRL_rxDataLen = 0;
			Arrays.fill(tcpSocket_ASR_CTRL_rxData, (byte) 0);

			data = new byte[1024];
			Arrays.fill(data, (byte) 0);

			// Layout before framing: two length bytes, the message id, the control type, the
			// number length, the number bytes, then one checksum byte.
			data[0] = 0x00;
			data[1] = 0x00;
			data[2] = (byte) MsgID.MIPX_MSG_ASR_CTRL;
			data[3] = (byte) myApp.asrControlType;
			// - number
			if(myApp.originalMyPhoneNumber == null) {
				myApp.originalMyPhoneNumber = "NONE";
				Log.cwd(TAG, "CALLER_ID_CTRL - myApp.originalMyPhoneNumber is NULL");
			}
			data[4] = (byte) (myApp.originalMyPhoneNumber.getBytes().length);
			for(int i = 0; i < myApp.originalMyPhoneNumber.getBytes().length; i ++)
				data[5 + i] = myApp.originalMyPhoneNumber.getBytes()[i];


			int dataIndex = 0;
			dataIndex = 5 + myApp.originalMyPhoneNumber.getBytes().length;

			// -- - -- checkSum
			int checkSum = 0;
			// The checksum is the plain byte sum of everything before it. It is taken before the
			// length is filled in and before the body shifts below, so bytes 0 and 1 add nothing.
			for(int j = 0; j < dataIndex; j ++)
				checkSum += data[j];
			data[dataIndex] = (byte) checkSum;
			dataIndex += 1;

			// set the message length  (-2 : TCP/IP length bytes : size )
			int fl = dataIndex - 2;

			data[0]=(byte)((fl>>8)&0xff);
			data[1]=(byte)(fl&0xff);
			int data0 = data[0];
			data0 = data0 & 0x000000ff;
			int data1 = data[1];
			data1 = data1 & 0x000000ff;
			// fl is rebuilt as the sum of the two header bytes, which equals the length for values
			// under 256.
			fl = data0 + data1;

			// -- - -- set the message body checkField (+2 : TCP/IP length bytes : size )
			for(int j = 2; j < dataIndex - 1; j ++)
				data[j] = (byte)(data[j] + fl);

			// The key reads offsets 3 and 4 after that shift. With NONE and fl 8 it is
			// asrControlType plus 8, plus 4 plus 8, masked to a byte.
			tcp_ASR_CTRL_kn = (byte) ((data[3] & 0xff) + (data[4] & 0xff)) & 0xff;
			int checkByte = tcp_ASR_CTRL_kn;
			// scramble the number bytes with the key
			for (int j = 5; j < dataIndex - 1; j ++)
				data[j] = (byte) (data[j] + checkByte);

			Log.tcp(TAG, "ASR_CTRL tx -> fl:" + fl + ", kn:" + checkByte);

			// send
			if(tcpConn_ASR_CTRL == null)
				return;

			try {
				// Only the dataIndex framed bytes are sent, not the whole 1024-byte buffer. On
				// failure the connection and socket are shut and no timer is armed, so nothing
				// retries.
				tcpConn_ASR_CTRL.send(data, 0, dataIndex);
			} catch (IOException e) {
				e.printStackTrace();

				if(tcpConn_ASR_CTRL != null)
					tcpConn_ASR_CTRL.halt();

				if(tcpSocket_ASR_CTRL != null) {
					try {
						tcpSocket_ASR_CTRL.close();
					} catch (IOException ie) {
						ie.printStackTrace();
						tcpSocket_ASR_CTRL = null;
					}
				}
				return;
			}

			if(TCP_ASR_CTRL_Rx_timer == null) {
				try {
					// make and schedule of a timer
					TCP_ASR_CTRL_Rx_timer = new Timer();
					TCP_ASR_CTRL_Rx_timer.schedule(new TimerTask() {
						@Override
						public void run() {
							MainActivity innoCapActivity = MainActivity.instance();
							if (innoCapActivity == null) {
								Log.null_pointer(TAG, "InnoCapActivity.instance() is NULL");
								return;
							}

							// Cleared first so that the retried call can arm a fresh timer.
							TCP_ASR_CTRL_Rx_timer = null;


							if (tcpConn_ASR_CTRL != null)
								tcpConn_ASR_CTRL.halt();

							if (tcpSocket_ASR_CTRL != null) {
								try {
									tcpSocket_ASR_CTRL.close();
								} catch (IOException e) {
									e.printStackTrace();
									tcpSocket_ASR_CTRL = null;
								}
							}

							int networkType = innoCapActivity.checkDataNetworkType();
							if (networkType == 0) {
							}

							// no reply in time: retry
							innoCapActivity.mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										ready_TCP_ASR_CTRL();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}, ParameterID.TCP_RX_MSG_TIMER_VALUE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}		// run
	};
	thread_main.start();
}

/**
 * Handles a decoded reply: the mode value, a length, and a checksum result where 0 means it
 * passed. Any reply stops the pending timer so no retry follows, but only a passing reply changes
 * settings.
 */
public static void DeAsrCtrlResult(int mipx_msg_asr_ctrl_msg, int textLen, int checkSum_Result) {
	MainActivity innoCapActivity = MainActivity.instance();
	if(innoCapActivity == null)
		return;

	MyApplication myApp = (MyApplication) innoCapActivity.getApplicationContext();
	if(myApp == null)
		return;

	TcpAsrCtrl tcpAsrCtrl = myApp.getTcpAsrCtrl();
	if(tcpAsrCtrl == null)
		return;

	// - TCP_ASR_CTRL
	if(tcpAsrCtrl.TCP_ASR_CTRL_Rx_timer != null) {
		tcpAsrCtrl.TCP_ASR_CTRL_Rx_timer.cancel();
		tcpAsrCtrl.TCP_ASR_CTRL_Rx_timer = null;
	}

	if(checkSum_Result == 0) {
		// set New ASR CTRL
		myApp.asrControlType = mipx_msg_asr_ctrl_msg;
		if(mipx_msg_asr_ctrl_msg == ParameterID.MIPX_ASR_ONLY) {
			// caption ASR
			SharedPreferences.Editor editor = tcpAsrCtrl.sharedPref.edit();
			editor.putString("CAPTION_ASR", innoCapActivity.getString(R.string.asr_only));
			editor.apply();
		}
		else if(mipx_msg_asr_ctrl_msg == ParameterID.MIPX_ASR_CA_PRIORITY) {
			SharedPreferences.Editor editor = tcpAsrCtrl.sharedPref.edit();
			editor.putString("CAPTION_ASR", innoCapActivity.getString(R.string.ca_priority));
			editor.apply();

		}
		else if(mipx_msg_asr_ctrl_msg == ParameterID.MIPX_ASR_CA_ONLY) {
			SharedPreferences.Editor editor = tcpAsrCtrl.sharedPref.edit();
			editor.putString("CAPTION_ASR", innoCapActivity.getString(R.string.ca_only));
			editor.apply();
		}
		else {
			// Unknown mode values fall back to ASR only, both in the application and in the stored
			// preference.
			tcpAsrCtrl.myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
			SharedPreferences.Editor editor = tcpAsrCtrl.sharedPref.edit();
			editor.putString("CAPTION_ASR", innoCapActivity.getString(R.string.asr_only));
			editor.apply();
		}

		// update the keypad caption mode title and hide the toolbar
		innoCapActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainActivity innoCapActivity = MainActivity.instance();
				if(innoCapActivity == null)
					return;

				Log.cwd(TAG, "20210312 - ON_BOARDING_DONE : true");

				// View work is posted to the UI thread and done only while the keypad tab is
				// selected.
				if(myApp.keypadFragment != null) {
					BottomNavigationView navView = innoCapActivity.findViewById(R.id.nav_view);
					if(navView.getSelectedItemId() == R.id.navigation_keypad) {
						try {
							if(myApp.keypadFragment != null)
								myApp.keypadFragment.setButtonCaptionModeTitle();
							else {
								KeypadFragment keypadFragment = (KeypadFragment) innoCapActivity.getSupportFragmentManager().findFragmentByTag(innoCapActivity.getString(R.string.title_keypad));
								if(keypadFragment != null)
									keypadFragment.setButtonCaptionModeTitle();
							}

							innoCapActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.cwd(TAG, "20230830 - Rx ASR_CTRL , Toolbar(GONE)");
									Toolbar toolbar = innoCapActivity.findViewById(R.id.top_toolbar);
									toolbar.setVisibility(View.GONE);
								}
							});

							// Hides the toolbar a second time 500 ms later if the keypad tab is
							// still selected. This undoes a visibility change made after the first
							// hide.
							innoCapActivity.mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(navView.getSelectedItemId() == R.id.navigation_keypad) {
										Log.cwd(TAG, "20230830 - Rx ASR_CTRL , Delay(500ms) Toolbar(GONE)");
										Toolbar toolbar = innoCapActivity.findViewById(R.id.top_toolbar);
										toolbar.setVisibility(View.GONE);
									}
								}
							}, 500);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		// refresh the Caption Mode Fragment
		innoCapActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(myApp.settingsCaptionModeFragment != null) {
						// Re-runs the fragment's own start and resume code so it can pick up the
						// newly stored mode.
						myApp.settingsCaptionModeFragment.onStart();
						myApp.settingsCaptionModeFragment.onResume();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	else {
		Log.d(TAG, "DeAsrCtrlResult : checkSum Failure");
	}
}

/**
 * Parses each pair of hex digits into one byte; for example, 0a1F gives 0x0a and 0x1f. An odd
 * trailing digit is ignored, a non-hex pair throws NumberFormatException, and null or empty input
 * returns null.
 */
public static byte[] hexToByteArray(String hex) {
	if (hex == null || (hex.length() == 0))
		return null;

	byte[] bArray = new byte[hex.length() / 2];
	for(int i = 0; i < bArray.length; i ++)
		bArray[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);

	return bArray;
}

/**
 * Formats the first dataCount bytes as 0x-prefixed lowercase pairs, each followed by a space,
 * starting a new line after every eighth. A Byte formats as unsigned, so -1 prints 0xff. Null,
 * empty or a zero count returns an empty string, and a count past the array end throws.
 */
public static String byteArrayToHex(byte[] byteArray, int dataCount) {
	String output = "";

	if ((byteArray == null) || (byteArray.length == 0))
		return output;
	if (dataCount == 0)
		return output;

	StringBuffer stringBuffer = new StringBuffer(dataCount*3);
	int i = 0;
	while (i < dataCount) {
		String digit = String.format("0x%02x", byteArray[i]);
		i ++;
		stringBuffer.append(digit + " ");
		if (i%8 == 0) stringBuffer.append("\n");
	}
	return stringBuffer.toString();
}

}		// class TcpAsrCtrl
