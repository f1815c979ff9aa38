/*
 * Builds one caller-ID control request, sends it to the TCP proxy server and waits for the reply.
 * ready_TCP_CALLER_ID_CTRL does its work on a new thread. It resolves the proxy address, drops any
 * earlier connection, opens a socket and encodes the request. It then sends the request through a
 * TcpConnection whose callbacks go to TcpConnectionListener_CALLER_ID_CTRL, and arms a one-shot
 * receive timer. If that timer fires, it tears the connection down and posts the whole request
 * again on the activity's handler. DeCallerIdCtrlResult is the reply path: it cancels the timer
 * and, when the checksum result is 0, stores the returned caller-ID type in MyApplication.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class TcpCallerIdCtrl {
	private final static String TAG = "TcpAsrCtrl";

	private MyApplication myApp = null;
	private SharedPreferences sharedPref = null;
	private MainActivity mainActivity = null;

	public Handler handler = null;

	/**
	 * Receive buffer of 1024 bytes and its filled length; both are reset before every send.
	 */
	public int tcpSocket_CALLER_ID_CTRL_rxDataLen = 0;
	public byte tcpSocket_CALLER_ID_CTRL_rxData[] = null;

	public IpAddress ipAddr_CALLER_ID_CTRL = null;
	public TcpSocket tcpSocket_CALLER_ID_CTRL = null;
	public TcpConnection tcpConn_CALLER_ID_CTRL = null;
	public TcpConnectionListener_CALLER_ID_CTRL tcpConnLis_CALLER_ID_CTRL = null;

	public Timer TCP_CALLER_ID_CTRL_Rx_timer = null;

	/**
	 * Key byte derived from the last sent packet (see KN below), kept after the send.
	 */
	public int tcp_CALLER_ID_CTRL_kn = 0;

	public TcpCallerIdCtrl(MainActivity activity1) {
		mainActivity = activity1;
		myApp = ((MyApplication)mainActivity.getApplicationContext());
		sharedPref = mainActivity.getSharedPreferences("preferences",Context.MODE_PRIVATE);

		tcpSocket_CALLER_ID_CTRL_rxData = new byte[1024];
	}

	/**
	 * Returns quietly if there is no activity, if the active network is not connected (a null
	 * network info also lands in the catch), or if APP_ACTION_REGISTER is false. The network I/O
	 * then runs on its own thread, away from the Android main thread.
	 */
	public void ready_TCP_CALLER_ID_CTRL() throws IOException {
		final MainActivity ma = MainActivity.instance();
		if(ma == null) return;
		if(myApp == null) return;

		// Network Check
		ConnectivityManager cManager = (ConnectivityManager)ma.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			if (cManager.getActiveNetworkInfo().isConnected() == false) {
				return;
			}
		} catch(Exception e) { return; }

		boolean APP_ACTION_REGISTER = sharedPref.getBoolean("APP_ACTION_REGISTER",false);
		if(APP_ACTION_REGISTER == false) return;

		new Thread() {
			public void run() {
				IpAddress MyIpAddr = null;

				final MainActivity activity1 = MainActivity.instance();
				if(activity1 == null) return;
				try {
					MyIpAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					Log.tcp(TAG, "IpAddress Error : CALLER_ID_CTRL - 0");
					return;
				}

				// Halts and closes the earlier connection so its socket is released before the
				// fields are overwritten.
				if(tcpConn_CALLER_ID_CTRL != null) {
					tcpConn_CALLER_ID_CTRL.halt();
				}
				if(tcpSocket_CALLER_ID_CTRL != null) {
					try {
						tcpSocket_CALLER_ID_CTRL.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

				ipAddr_CALLER_ID_CTRL = MyIpAddr;
				// The listener is created once and reused by every later attempt, including timer
				// retries.
				if(tcpConnLis_CALLER_ID_CTRL == null) {
					tcpConnLis_CALLER_ID_CTRL = new TcpConnectionListener_CALLER_ID_CTRL(activity1);
				}

				Log.tcp(TAG,"TcpSocket - CALLER_ID_CTRL : start");
				try {
					tcpSocket_CALLER_ID_CTRL = new TcpSocket(ipAddr_CALLER_ID_CTRL,
							myApp.TCP_PROXY_SERVER_PORT,null);
				} catch (IOException e1) {
					e1.printStackTrace();
					Log.tcp(TAG, "TcpSocket Error : CALLER_ID_CTRL - 1");

					// Failure to open the socket cleans up and returns before the receive timer is
					// armed, so no automatic retry follows.
					if(tcpConn_CALLER_ID_CTRL != null) {
						tcpConn_CALLER_ID_CTRL.halt();
					}
					if(tcpSocket_CALLER_ID_CTRL != null) {
						try {
							tcpSocket_CALLER_ID_CTRL.close();
							tcpSocket_CALLER_ID_CTRL = null;
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					return;
				}

				Log.tcp(TAG,"TcpConnection - CALLER_ID_CTRL : start");
				tcpConn_CALLER_ID_CTRL = new TcpConnection(tcpSocket_CALLER_ID_CTRL, tcpConnLis_CALLER_ID_CTRL);

				// Clears the receive buffer so bytes from an earlier reply cannot be read as this
				// one.
				tcpSocket_CALLER_ID_CTRL_rxDataLen = 0;
				Arrays.fill(tcpSocket_CALLER_ID_CTRL_rxData, (byte)0);

				byte[] data;
				int fl = 0;

				data = new byte[1024];
				Arrays.fill(data, (byte)0);
				int cnt = 0;
				// Frame layout: two length bytes, MSG_ID, AM (callerIdType), number length, number
				// bytes, checksum; the length bytes stay zero until FLEN fills them.
				data[cnt++] = 0x00;														// LEN(H)
				data[cnt++] = 0x00;														// LEN(L)
				data[cnt++] = (byte)(MsgID.MIPX_MSG_CALLER_ID_CTRL & 0xff);				// MSG_ID

				// AM
				data[cnt++] = (byte)(myApp.callerIdType & 0xff);

				// NUMBER
				if(myApp.originalMyPhoneNumber == null) {
					// A null number is replaced by "NONE" and stored back in myApp, so later sends
					// reuse it.
					myApp.originalMyPhoneNumber = "NONE";
					Log.cwd(TAG, "CALLER_ID_CTRL - myApp.originalMyPhoneNumber is NULL");
				}
				String phonenumber = myApp.originalMyPhoneNumber;
				// The number length goes out in a single byte, and getBytes uses the platform
				// default charset.
				data[cnt++] = (byte)(phonenumber.getBytes().length & 0xff);

				for(int i = 0; i < phonenumber.getBytes().length; i++) {
					data[cnt++] = (byte)(phonenumber.getBytes()[i] & 0xff);
				}

				// MIPX_PK_CHKSUM
				int chk = 0;
				// The checksum is the low byte of the plain sum of every byte so far, taken before
				// the key offsets, so it covers the unencoded values.
				for (int k = 0; k < cnt; k++)
					chk += (data[k] & 0xff);
				chk &= 0xff;
				data[cnt++] = (byte)(chk & 0xff);

				// FLEN
				fl = cnt - 2;
				// FLEN counts everything after the two length bytes, checksum included; a 4-byte
				// number gives cnt 10 and fl 8.
				data[0] = (byte)(fl >> 8);
				data[1] = (byte)(fl & 0xff);
				// fl becomes the sum of the two length bytes, which equals fl below 256; fl 300
				// gives bytes 1 and 44 and so 45.
				fl = (data[0] & 0xff) + (data[1] & 0xff);

				// DATA_KN
				for (int k = 2; k < cnt-1; k++)
					data[k] += fl;

				// KN
				int kn1 = 0;
				// DATA_KN has already added fl to bytes 2 up to the checksum, wrapping mod 256.
				// Example: AM 1, number "NONE", fl 8 gives data[3]=9, data[4]=12 and kn1=21. Each
				// number byte then gets 29 added in total, while the checksum gets neither offset.
				kn1 = (data[3]&0xff) + (data[4]&0xff);
				kn1 = kn1 & 0xff;
				tcp_CALLER_ID_CTRL_kn = kn1;

				// PK_KN
				for (int k = 5; k < cnt-1; k++)
					data[k] += (byte)(kn1 & 0xff);

				Log.tcp(TAG, "CALLER_ID_CTRL tx -> fl:" + fl + ", kn:" + kn1);

				if (tcpConn_CALLER_ID_CTRL == null) return;
				try {
					tcpConn_CALLER_ID_CTRL.send(data, 0, cnt);
				} catch (IOException e1) {
					e1.printStackTrace();

					// Send failure gets the same cleanup as socket failure, again without arming
					// the timer.
					if(tcpConn_CALLER_ID_CTRL != null) {
						tcpConn_CALLER_ID_CTRL.halt();
					}
					if(tcpSocket_CALLER_ID_CTRL != null) {
						try {
							tcpSocket_CALLER_ID_CTRL.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					return;
				}

				// A timer is armed only when none is pending; DeCallerIdCtrlResult cancels it and
				// clears the field when a reply arrives.
				if(TCP_CALLER_ID_CTRL_Rx_timer == null) {
					// Timer Task
					try {
						TCP_CALLER_ID_CTRL_Rx_timer = new Timer();
						TCP_CALLER_ID_CTRL_Rx_timer.schedule(new TimerTask() {
							public void run() {
								MainActivity activity = MainActivity.instance();
								if(activity == null) return;

								// Clearing the field first lets the re-entered
								// ready_TCP_CALLER_ID_CTRL arm a fresh timer.
								TCP_CALLER_ID_CTRL_Rx_timer = null;

								if(tcpConn_CALLER_ID_CTRL != null) {
									tcpConn_CALLER_ID_CTRL.halt();
								}
								if(tcpSocket_CALLER_ID_CTRL != null) {
									try {
										tcpSocket_CALLER_ID_CTRL.close();
									} catch (IOException e1) { e1.printStackTrace(); }
								}

								if(activity.checkDataNetworkType() == 0) {

								}
								// The retry is posted to the activity's handler, and the new
								// attempt repeats all the precondition checks.
								activity.mHandler.post( new Runnable() {
									public void run() {
										try {
											ready_TCP_CALLER_ID_CTRL();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								} );
							}
						}, ParameterID.TCP_RX_MSG_TIMER_VALUE);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}.start();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////

	public static void DeCallerIdCtrlResult(int callerIdType, int result, int checkSum_result) {
		
		// Takes the already decoded reply. If MyApplication holds no instance, one is created and
		// registered so the timer check has an object to use.
		Log.tcp(TAG, "DeCallerIdCtrlResult: CallerIdType: " + callerIdType
				+ ", result: " + result + ", checkSumResult: " + checkSum_result);

		MainActivity activity = MainActivity.instance();
		if(activity == null) return;
		MyApplication myApp = ((MyApplication)activity.getApplicationContext());
		if(myApp == null) return;

		TcpCallerIdCtrl tcpCallerIdCtrlClass = myApp.getTcpCallerIdCtrl();
		if(tcpCallerIdCtrlClass == null){
			tcpCallerIdCtrlClass = new TcpCallerIdCtrl(activity);
			myApp.setTcpCallerIdCtrl(tcpCallerIdCtrlClass);

			tcpCallerIdCtrlClass = myApp.getTcpCallerIdCtrl();
		}

		// Timer Cancel
		if(tcpCallerIdCtrlClass.TCP_CALLER_ID_CTRL_Rx_timer != null) {
			tcpCallerIdCtrlClass.TCP_CALLER_ID_CTRL_Rx_timer.cancel();
			tcpCallerIdCtrlClass.TCP_CALLER_ID_CTRL_Rx_timer = null;
		}

		// Only a checksum result of 0 applies the returned type; any other value leaves
		// callerIdType unchanged.
		if (checkSum_result == 0) {
			tcpCallerIdCtrlClass.myApp.callerIdType = callerIdType;
		}

	}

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
		if (ba == null || ba.length == 0) {
			return "";
		}

		if (n == 0) {
			return "";
		}
		// Each byte prints as "0xNN " with a line break after every eighth; negative bytes print
		// as unsigned, so -1 becomes 0xff.
		StringBuffer sb = new StringBuffer(n * 3);
		for (int x = 0, i = 1; x < n; x++, i++) {
			sb.append(String.format("0x%02x", ba[x]) + " ");
			if (i % 8 == 0) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}

}
