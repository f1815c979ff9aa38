/*
 * Sends a GET_PING_INFO request to the TCP proxy server and handles its reply. The request is sent
 * only when the app is registered, no call type is set and the call state is idle.
 * ready_TCP_GET_PING_INFO opens a socket and connection on a new thread, builds and encodes the
 * packet, sends it and arms a one-shot timeout timer. The static DeGetPingInfoResult finds the
 * live instance through the application, cancels that timer and, on a failure result, shows a
 * dialog that resets call data and closes the activity. The public socket, connection, timer and
 * key fields are shared by the sending thread, the timer thread and the reply handler. Two hex
 * helpers convert between strings and bytes.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

class TcpGetPingInfo {

	private static final String TAG = "TcpGetPingInfo";

	public Handler handler = null;

	private MyApplication myApp = null;
	private SharedPreferences sharedPref = null;

	private MainActivity mainActivity = null;

	///////////////////////
	// GET_PING_INFO 메시지 처리를 위한 데이터 그리고 sequence handling
	///////////////////////
	public int 				tcpSocket_GET_PING_INFO_rxDataLen = 0;
	/**
	 * Receive buffer allocated once in the constructor; the sender zeroes it and resets rxDataLen
	 * before each new request.
	 */
	public byte[] 			tcpSocket_GET_PING_INFO_rxData = null;
	public IpAddress			ipAddr_GET_PING_INFO = null;
	public TcpSocket 		tcpSocket_GET_PING_INFO = null;
	public TcpConnection		tcpConn_GET_PING_INFO = null;
	public TcpConnectionListener_GET_PING_INFO tcpConnLis_GET_PING_INFO = null;

	/**
	 * Non-null while a request is outstanding; the idle path returns early when it is set, so only
	 * one request is in flight at a time.
	 */
	public Timer TCP_GET_PING_INFO_Rx_timer = null;

	/**
	 * Key from the second encoding pass, kept after each send.
	 */
	public int  tcp_GET_PING_INFO_kn = 0;

	/**
	 * Set to 1 by DeGetPingInfoResult when a reply arrives with a zero checksum result.
	 */
	public int  pingInfo_Tx_Flag = 0; 	// 0 : tx 안함, 	1 : tx 완료


	public TcpGetPingInfo(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		myApp = (MyApplication) mainActivity.getApplicationContext();
		sharedPref = this.mainActivity.getSharedPreferences("preferences", 0);
		tcpSocket_GET_PING_INFO_rxData = new byte[1024];
	}

	/**
	 * Does nothing unless MainActivity.instance() is non-null and APP_ACTION_REGISTER is true.
	 * During an outbound or inbound call it only cancels any pending timeout.
	 */
	public void ready_TCP_GET_PING_INFO() throws IOException {

		Log.cwd(TAG, "ready_TCP_GET_PING_INFO()");

		if (MainActivity.instance() == null) {
			Log.cwd(TAG, "ready_TCP_GET_PING_INFO(): InnoCapActivity.instance() == null");
			return;
		}

		if (sharedPref.getBoolean("APP_ACTION_REGISTER", false) == false) {
			return ;
		}

		if (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB) {
			if (TCP_GET_PING_INFO_Rx_timer != null) {
				TCP_GET_PING_INFO_Rx_timer.cancel();
				TCP_GET_PING_INFO_Rx_timer = null;
			}
		} else if (myApp.callType == ParameterID.MIPX_CALL_TYPE_IB) {
			if (TCP_GET_PING_INFO_Rx_timer != null) {
				TCP_GET_PING_INFO_Rx_timer.cancel();
				TCP_GET_PING_INFO_Rx_timer = null;
			}
		} else {
			// The idle path needs a non-empty proxy IP and a positive port before any network work
			// starts.
			if ( myApp.callState == 0 ) {
				if ( myApp.TCP_PROXY_SERVER_IP == null ) {
					return;
				} else {
					if ( myApp.TCP_PROXY_SERVER_IP.length() <= 0 ) {
						return;
					}
				}

				if ( myApp.TCP_PROXY_SERVER_PORT <= 0 ) {
					return;
				}

				if (TCP_GET_PING_INFO_Rx_timer != null) {
					return;
				}

				// Host lookup, connect and send run off the caller's thread. Only the fields are
				// shared with later calls.
				new Thread() {
					public void run() {

						final MainActivity activity = MainActivity.instance();

						if (activity == null) {
							return;
						}

						IpAddress ipAddr = null;

						try {
							ipAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);

						} catch (UnknownHostException e) {
							e.printStackTrace();

							Log.tcp(TAG, "IpAddress Error : GET_PING_INFO");

							return;
						}

						// Any earlier connection and socket are torn down before the fields are
						// replaced, so a retry does not leave a previous link open.
						if (tcpConn_GET_PING_INFO != null) {
							tcpConn_GET_PING_INFO.halt();
						}

						if (tcpSocket_GET_PING_INFO != null) {
							try {
								tcpSocket_GET_PING_INFO.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}

						ipAddr_GET_PING_INFO = ipAddr;

						// The listener is created on the first request and reused by every later
						// connection.
						if (tcpConnLis_GET_PING_INFO == null) {
							tcpConnLis_GET_PING_INFO = new TcpConnectionListener_GET_PING_INFO(activity);
						}

						try {
							Log.tcp(TAG, "TcpSocket - GET_PING_INFO : start");
							tcpSocket_GET_PING_INFO = new TcpSocket(ipAddr_GET_PING_INFO, myApp.TCP_PROXY_SERVER_PORT, null);
						} catch (IOException e) {
							e.printStackTrace();

							Log.tcp(TAG, "TcpSocket Error : GET_PING_INFO - 1");

							if (tcpConn_GET_PING_INFO != null) {
								tcpConn_GET_PING_INFO.halt();
							}

							if (tcpSocket_GET_PING_INFO != null) {
								try {
									tcpSocket_GET_PING_INFO.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}

							return;
						}

						Log.tcp(TAG, "TcpConnection - GET_PING_INFO : start");
						tcpConn_GET_PING_INFO = new TcpConnection( tcpSocket_GET_PING_INFO, tcpConnLis_GET_PING_INFO);

						tcpSocket_GET_PING_INFO_rxDataLen = 0;
						Arrays.fill(tcpSocket_GET_PING_INFO_rxData, (byte) 0);

						int txLength = 0;
						int i = 0;

						byte[] buffer;
						buffer = new byte[1024];

						Arrays.fill(buffer, (byte) 0);

						// Layout: 2 length bytes, message ID, phone length and bytes, network
						// type, reserve byte, config length and bytes, 8 devIdx bytes, checksum.
						// The length is filled in after the body is known.
						buffer[txLength++] = (byte) 0x00;		// Packet Length High byte ( reserved )
						buffer[txLength++] = (byte) 0x00;		// Packet Length Low  byte ( reserved )
						buffer[txLength++] = (byte) MsgID.MIPX_MSG_GET_PING_INFO;								// Message ID

						int myPhoneNumberLength = 0;

						if (myApp.captionUserNumber == null) {
							myApp.captionUserNumber = "";
						}

						String myPhoneNumber = myApp.captionUserNumber;
						myPhoneNumberLength = myPhoneNumber.getBytes().length;
						// Only the low 8 bits of the byte count are sent. getBytes() uses the
						// platform default charset, so the count is in bytes, not characters.
						buffer[txLength++] = (byte) (myPhoneNumberLength & 0xFF);				// caption Phone Length
						for (i = 0; i < myPhoneNumber.getBytes().length; i++)
							buffer[txLength++] = myPhoneNumber.getBytes()[i];	// caption Phone Number

						buffer[txLength++] = (byte) (activity.checkDataNetworkType() & 0xFF);	// Network Type
						buffer[txLength++] = (byte) 0x00;										// Reserve

						String sysVer = null;

						if (myApp.hwVersion == null) {
							myApp.hwVersion = "";
						}

						sysVer = myApp.hwVersion;
						sysVer += "@";
						// The config string is hwVersion, "@", then nwProvider. A null hwVersion
						// is first replaced by "".
						sysVer += myApp.nwProvider;		// 단말 configuration 정보
						buffer[txLength++] = (byte) (sysVer.getBytes().length & 0xFF);			// 단말 configuration 정보 Length
						for (i = 0; i < sysVer.getBytes().length; i++) {
							buffer[txLength++] = sysVer.getBytes()[i];	// 단말 configuration 정보
						}

						// devIdx is written most significant byte first.
						buffer[txLength++] = (byte) ((myApp.devIdx >> 56) & 0xFF);		// DevIdx
						buffer[txLength++] = (byte) ((myApp.devIdx >> 48) & 0xFF);
						buffer[txLength++] = (byte) ((myApp.devIdx >> 40) & 0xFF);
						buffer[txLength++] = (byte) ((myApp.devIdx >> 32) & 0xFF);
						buffer[txLength++] = (byte) ((myApp.devIdx >> 24) & 0xFF);
						buffer[txLength++] = (byte) ((myApp.devIdx >> 16) & 0xFF);
						buffer[txLength++] = (byte) ((myApp.devIdx >> 8) & 0xFF);
						buffer[txLength++] = (byte) ((myApp.devIdx) & 0xFF);
						Log.cwd(TAG, "GET_PING_INFO DevIdx: " + myApp.devIdx);

						// Sums the signed bytes written so far and keeps the low 8 bits, which
						// equals the unsigned sum mod 256. Example: bytes 0x00, 0x00, 0x05 give
						// 0x05. The checksum covers the bytes before encoding.
						int sum = 0;

						for (i = 0; i < txLength; i++) {
							sum += buffer[i];
						}

						buffer[txLength++] = (byte) (sum & 0xFF);	// Check Sum

						// The length excludes the two length bytes. Example: txLength 30 writes 28
						// as 0x00, 0x1C.
						buffer[0] = (byte) ((txLength - 2 >> 8) & 0xFF);
						buffer[1] = (byte) ((txLength - 2) & 0xFF);

						// First pass: the sum of the two length bytes is added, mod 256, to every
						// byte from the message ID up to, but not including, the checksum.
						// Example: length 28 adds 28 to each.
						sum = (buffer[0] & 0xFF);
						sum += (buffer[1] & 0xFF);

						for (i = 2; i < (txLength - 1); i++) {
							buffer[i] += sum;
						}

						int kn = 0;

						// Second pass: kn is the sum of the already-shifted bytes 3 and 4, mod
						// 256. It is added to bytes 5 up to, but not including, the checksum, so
						// bytes 2 to 4 get only the first shift. Example: 0x10 + 0x30 gives kn
						// 0x40.
						kn = (buffer[3] & 0xFF) + (buffer[4] & 0xFF);
						kn = (kn & 0xFF);
						tcp_GET_PING_INFO_kn = kn;

						for (i = 5; i < txLength - 1; i++) {
							buffer[i] += (byte) kn;
						}

						// "fl" is the length-byte sum from the first pass.
						Log.tcp(TAG, "GET_PING_INFO tx -> fl:" + sum + ", kn:" + kn);

						// If the send fails, the link is torn down and no timer is armed, so the
						// next idle call can try again.
						if (tcpConn_GET_PING_INFO != null) {
							try {
								tcpConn_GET_PING_INFO.send(buffer, 0, txLength);
							} catch (IOException e) {
								e.printStackTrace();

								if (tcpConn_GET_PING_INFO != null) {
									tcpConn_GET_PING_INFO.halt();
								}

								if (tcpSocket_GET_PING_INFO != null) {
									try {
										tcpSocket_GET_PING_INFO.close();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								}

								return;
							}
						} else {
							return;
						}

						// The task runs once after TCP_RX_MSG_TIMER_VALUE ms. If a call has
						// started by then, it returns without clearing the field, and idle calls
						// keep returning early until a call path cancels and clears it.
						if (TCP_GET_PING_INFO_Rx_timer == null) {
							try {
								TCP_GET_PING_INFO_Rx_timer = new Timer();
								TCP_GET_PING_INFO_Rx_timer.schedule ( new TimerTask() {
									@Override
									public void run() {

										final MainActivity activity = MainActivity.instance();

										if (activity == null) {
											return;
										}


										// a call is in progress: keep waiting
										if ( myApp.callState != 0 ) {
											return;
										}

										if ( myApp.callType != 0 ) {
											return;
										}

										// Clearing the field before teardown lets the next idle
										// call send a new request.
										TCP_GET_PING_INFO_Rx_timer = null;

										if (tcpConn_GET_PING_INFO != null) {
											tcpConn_GET_PING_INFO.halt();
										}

										if (tcpSocket_GET_PING_INFO != null) {
											try {
												tcpSocket_GET_PING_INFO.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}

										// The return value is ignored here.
										activity.checkDataNetworkType();

									} //end run
								}, ParameterID.TCP_RX_MSG_TIMER_VALUE );
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
			} else if (myApp.callState != 0 ) {
				// Any call state other than idle drops the pending timeout.
				if ( TCP_GET_PING_INFO_Rx_timer != null ) {

					TCP_GET_PING_INFO_Rx_timer.cancel();
					TCP_GET_PING_INFO_Rx_timer = null;

				}

			}

		}

		}

		///////////////////////
		// GET_PING_INFO 메시지 수신 처리
		///////////////////////
		static public void DeGetPingInfoResult ( 	int result,
													int next_ping_time,
													int reserved1,
													int reserved2,
													int foreground_color_red,
													int foreground_color_green,
													int foreground_color_blue,
													int background_color_red,
													int background_color_green,
													int background_color_blue,
													int checkSumResult)
		{
			// Reached with already-decoded fields. It returns early if the activity, application
			// or TcpGetPingInfo instance is missing.
			Log.tcp(TAG, "DeGetPingInfoResult: result: " + result +
					", nextPingTimeSec: " + next_ping_time +
					", reserved1: " + reserved1 +
					", reserved2: " + reserved2 +
					", foreground_color_red: " + foreground_color_red +
					", foreground_color_green: " + foreground_color_green +
					", foreground_color_blue: " + foreground_color_blue +
					", background_color_red: " + background_color_red +
					", background_color_green: " + background_color_green +
					", background_color_blue: " + background_color_blue +
					", checkSumResult: " + checkSumResult);

			final MainActivity activity = MainActivity.instance();

			if (activity == null) {
				Log.null_pointer(TAG, "InnoCapActivity.myActivity is NULL");
				return;
			}

			MyApplication myApp = (MyApplication) activity.getApplicationContext();

			if (myApp == null) {
				return;
			}

			TcpGetPingInfo tcpGetPingInfo = myApp.getTcpGetPingInfo();

			if (tcpGetPingInfo == null) {
				return;
			}

			// Any reply cancels the timeout, even one with a bad checksum, so the connection is
			// not torn down by the timer for that request.
			if (tcpGetPingInfo.TCP_GET_PING_INFO_Rx_timer != null) {
				tcpGetPingInfo.TCP_GET_PING_INFO_Rx_timer.cancel();
				tcpGetPingInfo.TCP_GET_PING_INFO_Rx_timer = null;
			}

			// A non-zero checksum result drops the reply without setting pingInfo_Tx_Flag.
			if (checkSumResult != 0) {
				return;
			} else {
				Log.d2(TAG, "MIPX_MSG_PING_INFO_RESULT : " + result);

				tcpGetPingInfo.pingInfo_Tx_Flag = 1;

				// A non-success result is shown on the UI thread, because dialogs must be built
				// there.
				if( result != ParameterID.MIPX_RESULT_SUCCESS ) {

					activity.runOnUiThread(new Runnable () {
						@Override
						public void run() {

							MainActivity activity = MainActivity.instance();

							if (activity == null) {
								return;
							}

							if (activity != null) {

								String message = "\n" +
										activity.getString(R.string.ping_info_msg_failure) +
										"4" +
										"\n";

								final SpannableStringBuilder builder = new SpannableStringBuilder(message);
								final AbsoluteSizeSpan fontSizeSpan = new AbsoluteSizeSpan(48);
								// 48 is an absolute size in pixels. 33 is
								// Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, applied over the whole
								// message.
								builder.setSpan(fontSizeSpan, 0, message.length(), 33);

								try {
									AlertDialog.Builder dlg = null;

									// API 21 uses the platform Material alert theme, API 22 and
									// later use the app style, and older versions use the default.
									if(Build.VERSION.SDK_INT == 21 ) {
										dlg = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert );
									} else if(Build.VERSION.SDK_INT >= 22) {
										dlg = new AlertDialog.Builder(activity, R.style.AlertDialogStyle1 );
									} else {
										dlg = new AlertDialog.Builder(activity);
									}

									dlg.setMessage(builder);

									dlg.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

											MainActivity activity = MainActivity.instance();

											if (activity != null) {
												// After 50 ms the call-related fields go back to
												// idle values (callType 0, callState 0, "NONE"
												// numbers). The task is then moved to the back and
												// the activity finished.
												activity.mHandler.postDelayed(new Runnable() {
													@Override
													public void run() {

														MainActivity activity = MainActivity.instance();

														if (activity == null) {
															return;
														}

														MyApplication myApp = (MyApplication) activity.getApplicationContext();

														if (myApp == null) {
															return;
														}

														if (activity != null) {
															myApp.inCallViewDisplayFlag = 0;

															myApp.appStartFlag = false;

															myApp.callType = 0;
															myApp.appendCaptionData = "";
															myApp.caption = "";
															myApp.dateTimeEnd = 0;
															myApp.dateTimeStart = 0;
															myApp.name = "NONE";
															myApp.incomingNumber = "NONE";
															myApp.incomingNumber_orig = "NONE";
															myApp.docUserNumber = "NONE";

															myApp.recentDB_index = 0;
															myApp.dialogueDB_index = 0;

															myApp.callEndButton = true;

															myApp.originalPhoneNumberTxFlag = 0;
															myApp.callState = 0;

															activity.moveTaskToBack(true);
															activity.finish();
														}
													}
												}, 50);
											}

											dialog.dismiss();
										}
									});

									// The window exists only after create(), so layout and gravity
									// are set between create() and show().
									AlertDialog alertDlg = dlg.create();

									// size and position the dialog window
									Window window = alertDlg.getWindow();
									window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
									window.setGravity(Gravity.CENTER);

									alertDlg.show();

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}

				int call_type = myApp.callType;
			}
		}

		/**
		 * Two characters make one byte, and an odd trailing character is ignored. Example: "0A1"
		 * gives {0x0A}. Null or empty input returns null, and a non-hex pair throws
		 * NumberFormatException.
		 */
		public static byte []hexToByteArray(String data)
		{
			byte          []byData = null;
			int     intCnt = 0;

			if ((data == null) || (data.length() == 0))
			{
				return null;
			}

			intCnt = data.length() / 2;
			byData = new byte [intCnt];

			for (int i = 0; i < intCnt; i++)
			{
				byData [i] = (byte) Integer.parseInt (data.substring (2*i, 2*i+2), 16);
			}

			return byData;
		}

		/**
		 * Formats the first size bytes of data, so a size greater than data.length throws.
		 */
		public static String byteArrayToHex (byte data[], int size)
		{
			if ((data == null) || (data.length == 0))
				return "";

			if (size==0)
				return "";

			StringBuilder sb = new StringBuilder(size * 3);

			for (int i = 0; i < size; i++) {
				// For a byte argument, %02x prints the value as a two-digit unsigned byte.
				// Example: -1 prints as "0xff ". A newline follows every eighth entry.
				sb.append(String.format("0x%02x", data[i])+" ");
				if ((i+1)%8==0) {
					sb.append("\n");
				}
			}

			return sb.toString();
		}
	}
