/*
 * Builds, masks and sends one feature-control request frame to the TCP proxy server on a
 * background thread, and applies the server's decoded reply to application fields, the private
 * "preferences" store and the visible screens. ready_TCP_FEATURE_CTRL replaces any socket and
 * connection held in the instance fields, sends the frame, then arms a timer that tears the
 * connection down and resends once unless something cancels the timer first. The static
 * DeFeatureCtrlResult cancels that timer on the instance kept by MyApplication and stores each
 * feature's value under its preference key. After a handled success it sends the next outstanding
 * QUERY request, so the spam filter, remote voicemail, cellular calling mode and do-not-disturb
 * settings are fetched one per reply. The static helpers convert between hex text and bytes, check
 * the network's country code, and strip a provider name to letters and digits.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
 * One instance is normally held by MyApplication and shared, because the socket, connection,
 * listener and reply timer live in its public fields and DeFeatureCtrlResult reaches them through
 * myApp.getTcpFeatureCtrl(). A new request always discards whatever connection the fields hold.
 */
public class TcpFeatureCtrl {
	private final static String	TAG	= TcpFeatureCtrl.class.getSimpleName();
	private MainActivity mainActivity = null;
	private MyApplication		myApp = null;
	private SharedPreferences	sharedPref = null;
	public Handler handler = null;
	/**
	 * Count of valid bytes in the receive buffer; it is reset to 0 together with the buffer just
	 * before each new request is framed.
	 */
	public int		tcpSocket_FEATURE_CTRL_rxDataLen = 0;
	/**
	 * Receive buffer of 1024 bytes, allocated once in the constructor and zero-filled before each
	 * request instead of being reallocated.
	 */
	public byte[]	tcpSocket_FEATURE_CTRL_rxData = null;
	public IpAddress	ipAddr_FEATURE_CTRL = null;
	public TcpSocket	tcpSocket_FEATURE_CTRL = null;
	public TcpConnection tcpConn_FEATURE_CTRL = null;
	public TcpConnectionListener_FEATURE_CTRL tcpConnLis_FEATURE_CTRL = null;
	/**
	 * Reply timeout timer; non-null means a request is still waiting for its answer. A new send
	 * does not arm a second timer while this is set, DeFeatureCtrlResult cancels and clears it,
	 * and the timeout task clears it itself before resending.
	 */
	public Timer TCP_FEATURE_CTRL_Rx_timer = null;
	/**
	 * Second masking key of the last frame sent, taken from two header bytes after the first
	 * masking pass and kept on the instance after the send.
	 */
	public int tcp_FEATURE_CTRL_kn = 0;

	/**
	 * Caches the application object and the private "preferences" store from the given activity
	 * and allocates the receive buffer; no network work happens until ready_TCP_FEATURE_CTRL is
	 * called.
	 */
	public TcpFeatureCtrl (MainActivity mActivity) {
		this.mainActivity = mActivity;
		myApp = (MyApplication)mainActivity.getApplicationContext();
		sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		tcpSocket_FEATURE_CTRL_rxData =  new byte[1024];
	}

	/**
	 * Sends one feature request: featureType goes out as a single byte and featureValue as a
	 * length-prefixed byte string. The caller returns at once; socket setup, framing and sending
	 * run on a new thread, and every failure there is caught and logged, so the outcome shows up
	 * only through a later reply or the timeout retry. Nothing in the body actually throws the
	 * declared IOException.
	 */
	public void ready_TCP_FEATURE_CTRL(final int featureType, final String featureValue) throws IOException {
		Log.cwd(TAG, "20210702 - start : ready_TCP_FEATURE_CTRL()");
		MainActivity mainActivity = MainActivity.instance();
		if (mainActivity == null) {
			Log.cwd(TAG, "20211026 - 1010111");
			return;
		}

		if (myApp == null) {
			Log.cwd(TAG, "20211026 - 1010112");
			return;
		}
		// The activity is read from MainActivity.instance() rather than the cached field, and the
		// method gives up early, sending nothing and arming no timer, when there is no activity,
		// no application object or no connected network.
		ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When there is no active network getActiveNetworkInfo returns null, so isConnected throws
		// and the catch returns silently, which has the same effect as a disconnected network.
		try {
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			boolean isConnected = activeNetwork.isConnected();
			if (!isConnected) {
				Log.cwd(TAG, "20211026 - 1010113");
				return;
			}
		} catch (Exception e) {
			return;
		}

		sharedPref.getBoolean("APP_ACTION_REGISTER", false);

		// Everything from here runs off the caller's thread because it resolves a host and opens a
		// socket; the activity is looked up again since it may be gone by the time the thread
		// runs.
		new Thread() {
			public void run() {
				MainActivity mainActivity = MainActivity.instance();
				if (mainActivity == null) {
					Log.cwd(TAG, "20211026 - 1010114");
					return;
				}

				IpAddress ipAddr = null;

				try {
					// The proxy host is resolved on every call; an unresolvable name ends the
					// attempt before the old connection is touched.
					ipAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
					Log.tcp(TAG, "IpAddress Error : SCF_CTRL - 0");
					Log.cwd(TAG, "20211026 - 1010115");
					return;
				}

				// Any earlier connection is halted and its socket closed before the fields are
				// reassigned, so only one feature-control socket is held at a time; a close
				// failure is logged and a new socket is opened anyway.
				if (tcpConn_FEATURE_CTRL != null) {
					tcpConn_FEATURE_CTRL.halt();
				}
				if (tcpSocket_FEATURE_CTRL != null) {
					try {
						tcpSocket_FEATURE_CTRL.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				ipAddr_FEATURE_CTRL = ipAddr;
				// The listener is created on the first request and reused by every later
				// connection.
				if (tcpConnLis_FEATURE_CTRL == null) {
					tcpConnLis_FEATURE_CTRL = new TcpConnectionListener_FEATURE_CTRL(mainActivity);
				}

				Log.tcp(TAG, "20210702 TcpSocket - FEATURE_CTRL : start");


				try {
					// Connects to the proxy port with null as the third argument. On failure the
					// halt and close run on whatever the fields still hold, the socket field is
					// nulled, and the thread returns before the timer is armed, so that attempt
					// gets no retry.
					tcpSocket_FEATURE_CTRL = new TcpSocket(ipAddr_FEATURE_CTRL, myApp.TCP_PROXY_SERVER_PORT, null);
				} catch (IOException e1) {
					e1.printStackTrace();
					Log.tcp(TAG, "TcpSocket Error : FEATURE_CTRL - 1");
					if (tcpConn_FEATURE_CTRL != null) {
						tcpConn_FEATURE_CTRL.halt();
					}
					if (tcpSocket_FEATURE_CTRL != null) {
						try {
							tcpSocket_FEATURE_CTRL.close();
							tcpSocket_FEATURE_CTRL = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					return;
				}

				Log.tcp(TAG, "TcpConnection - FEATURE_CTRL : start");

				// The new connection binds the fresh socket to the shared listener.
				tcpConn_FEATURE_CTRL = new TcpConnection(tcpSocket_FEATURE_CTRL, tcpConnLis_FEATURE_CTRL);

				// The receive buffer and its length are cleared before the request goes out, so
				// bytes left from the previous exchange are not carried into this one.
				Arrays.fill(tcpSocket_FEATURE_CTRL_rxData, (byte)0);
				tcpSocket_FEATURE_CTRL_rxDataLen = 0;

				byte[] s = new byte[1024];
				Arrays.fill(s, (byte)0);

				// Frame layout: two length bytes, message id, phone length and phone bytes,
				// feature type, value length and value bytes, eight device-index bytes, then one
				// checksum byte. The length bytes are written as zero now and filled in only after
				// the checksum, so the checksum always sums them as 0.
				int tcpMsgLen = 0;
				s[0] = (byte) (tcpMsgLen >> 8 & 0xFF);
				s[1] = (byte) (tcpMsgLen & 0xFF);
				s[2] = (byte) MsgID.MIPX_MSG_FEATURE_CTRL;

				// A missing own number is replaced with "NONE" in the shared application field
				// itself, so later requests and other readers of that field see "NONE" too.
				if (myApp.originalMyPhoneNumber == null) {
					myApp.originalMyPhoneNumber = "NONE";
					Log.cwd(TAG, "FEATURE_CTRL - myApp.originalMyPhoneNumber is NULL");
				}
				String myPhoneNumber = myApp.originalMyPhoneNumber;
				// The phone length is the byte count in the platform default encoding, not the
				// character count, and it sits in s[3]; the bytes follow from s[4], so len ends at
				// 4 plus that count. Example: "NONE" gives s[3]=4, s[4..7] the letters and len=8.
				s[3] = (byte) myPhoneNumber.getBytes().length;
				for (int k = 0; k < myPhoneNumber.getBytes().length; k++) {
					s[4 + k] = myPhoneNumber.getBytes()[k];
				}
				int len = 0;
				len =  4 + myPhoneNumber.getBytes().length;

				// featureType is cast to one byte, so only its low 8 bits go on the wire.
				s[len++] = (byte) featureType;
				Log.tcp(TAG, "20220331 002 FEATURE_CTRL : featureType : " + featureType);

				// Value length byte, then the value bytes. Continuing the "NONE" example with
				// value "QUERY": s[8] holds the type, s[9]=5, s[10..14] hold the letters, and len
				// reaches 15.
				s[len++] = (byte) featureValue.getBytes().length;
				for (int k = 0; k < featureValue.getBytes().length; k++) {
					s[len++] = featureValue.getBytes()[k];
				}
				Log.tcp(TAG, "20220331 002 FEATURE_CTRL : featureValue : " + featureValue);

				// device index, big-endian
				s[len] = (byte)((myApp.devIdx >> 56) & 0xFFL);
				s[len+1] = (byte)((myApp.devIdx >> 48) & 0xFFL);
				s[len+2] = (byte)((myApp.devIdx >> 40) & 0xFFL);
				s[len+3] = (byte)((myApp.devIdx >> 32) & 0xFFL);
				s[len+4] = (byte)((myApp.devIdx >> 24) & 0xFFL);
				s[len+5] = (byte)((myApp.devIdx >> 16) & 0xFFL);
				s[len+6] = (byte)((myApp.devIdx >> 8) & 0xFFL);
				s[len+7] = (byte)((myApp.devIdx >> 0) & 0xFFL);

				// In the example the device index fills s[15..22], so len becomes 23, the index
				// where the checksum goes.
				len = len + 8;

				Log.cwd(TAG, "FEATURE_CTRL DevIdx: " + myApp.devIdx);

				// The checksum is the sum of every byte before it, with the length bytes still
				// zero and before any masking. Bytes are signed, but the cast when storing keeps
				// only the low 8 bits, and those equal the low 8 bits of the unsigned sum.
				int cs = 0;
				for (int i = 0; i < len; i++) {
					cs += s[i];
				}

				// Storing the checksum makes len the total frame size, 24 in the example.
				s[len++] = (byte)cs;

				int totalLen = len;
				// The body length leaves out the two length bytes themselves: 24 - 2 = 22, so
				// s[0]=0 and s[1]=22, high byte first.
				int mbLen = totalLen - 2;
				s[0] = (byte) (mbLen >> 8 & 0xFF);		// message body length
				s[1] = (byte) (mbLen & 0xFF);

				// the trailing checksum byte is left unmasked
				int fl = (s[0] & 0xff) + (s[1] & 0xff);	// frame length
				// First masking pass: fl is the sum of the two length bytes, not their 16-bit
				// value, and it is added to every byte from the message id up to, but not
				// including, the checksum. Byte addition wraps modulo 256. In the example
				// fl=0+22=22, so s[3] goes from 4 to 26.
				for (int i = 2; i < totalLen - 1; i++) {
					s[i] += fl;
				}

				// Second key: the two masked bytes after the message id, summed and reduced to
				// 0..255. In the example s[3]=26 and s[4]='N' (78) plus 22 = 100, so kn = 126.
				tcp_FEATURE_CTRL_kn = (s[3] & 0xff) + (s[4] & 0xff);
				tcp_FEATURE_CTRL_kn &= 0xff;

				// The second pass adds kn from s[5] onward only; s[3] and s[4] keep just the first
				// mask, so they still hold the values kn was computed from, and the checksum byte
				// is again left as it was.
				for (int i = 5; i < totalLen - 1; i++) {
					s[i] += tcp_FEATURE_CTRL_kn;
				}

				Log.tcp(TAG, "FEATURE_CTRL tx -> fl:" + fl + ", kn:" + tcp_FEATURE_CTRL_kn);

				if (tcpConn_FEATURE_CTRL == null) {
					return;
				}

				// Only totalLen bytes from offset 0 are written; the rest of the 1024-byte buffer
				// is not sent.
				try {
					tcpConn_FEATURE_CTRL.send(s, 0, totalLen);
					Log.cwd(TAG, "20211026 - tcpConn_FEATURE_CTRL.send");
				} catch (IOException e) {
					// On a send failure the connection and socket are torn down and the thread
					// returns before the timer is armed, so this path gets no timeout retry
					// either.
					e.printStackTrace();
					if (tcpConn_FEATURE_CTRL != null) {
						tcpConn_FEATURE_CTRL.halt();
					}
					if (tcpSocket_FEATURE_CTRL != null) {
						try {
							tcpSocket_FEATURE_CTRL.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					return;
				}

				// Only one reply timer exists at a time; if one is still pending from an earlier
				// request, no new one is armed and this request is covered only by that older
				// timer.
				if (TCP_FEATURE_CTRL_Rx_timer == null) {
					try {
						// The timeout is four times longer when the application's current
						// featureValue field, not this call's featureValue argument, equals
						// "CHECK" ignoring case.
						int mTiming = ParameterID.TCP_RX_MSG_TIMER_VALUE;
						if (myApp.featureValue.equalsIgnoreCase("CHECK")) {
							mTiming = ParameterID.TCP_RX_MSG_TIMER_VALUE * 4;
						}

						TCP_FEATURE_CTRL_Rx_timer = new Timer();
						// The task runs on the Timer's own thread once mTiming milliseconds pass
						// without the timer being cancelled.
						TCP_FEATURE_CTRL_Rx_timer.schedule(new TimerTask() {
															   @Override
															   public void run() {
																   // A missing activity ends the task before anything
																   // else, leaving the timer field set, so later
																   // requests arm no new timer.
																   MainActivity mainActivity = MainActivity.instance();
																   if (mainActivity == null) {
																	   return;
																   }

																   // Clearing the field first lets the resend below arm
																   // a fresh timer.
																   TCP_FEATURE_CTRL_Rx_timer = null;

																   // The unanswered connection is torn down so the
																   // resend starts from a new socket.
																   if (tcpConn_FEATURE_CTRL != null) {
																	   tcpConn_FEATURE_CTRL.halt();
																   }
																   if (tcpSocket_FEATURE_CTRL != null) {
																	   try {
																		   tcpSocket_FEATURE_CTRL.close();
																	   } catch (IOException e) {
																		   e.printStackTrace();
																	   }
																   }

																   mainActivity.checkDataNetworkType();

																   // Retry once on the main UI thread when no reply arrived in time
																   mainActivity.mHandler.post(
																		   new Runnable() {
																			   @Override
																			   public void run() {
																				   // The resend is capped by
																				   // myApp.txFeatureCtrlChceckNum: while it is below 1
																				   // it is bumped and the same featureType and
																				   // featureValue are sent again through this method;
																				   // once it equals 1, a later timeout only tears the
																				   // connection down and sends nothing.
																				   if(myApp.txFeatureCtrlChceckNum == 1) return;
																				   myApp.txFeatureCtrlChceckNum++;
																				   try {
																					   Log.cwd(TAG, "20220509 - 02 - ready_TCP_FEATURE_CTRL()");
																					   ready_TCP_FEATURE_CTRL(featureType, featureValue);
																				   } catch (IOException e) {
																					   e.printStackTrace();
																				   }
																			   }
																		   });
															   }
														   },
								mTiming
						);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}


	/**
	 * Applies a decoded feature-control reply: s1_ft is the feature type, s2_ft the value string,
	 * s3_ls the result code where 0 means success, and checkSumResult must be 0 for a success to
	 * be used. It cancels the pending reply timer, updates MyApplication fields and the
	 * "preferences" store, refreshes visible screens, and for handled successes may send the next
	 * QUERY request. It runs on the calling thread; many UI changes are posted through
	 * runOnUiThread, while some fragment transactions and toolbar changes are made directly.
	 */
	public static void DeFeatureCtrlResult(int s1_ft, String s2_ft, int s3_ls, int checkSumResult) {
		Log.cwd(TAG, "20230613 20230207 01 20220823 20220512 20220506 20220331 001 - DeFeatureCtrlResult: featureType: " + s1_ft + " , featureValue: " + s2_ft + " , result: " + s3_ls + " , checkSumResult: " + checkSumResult);
		if (s1_ft == ParameterID.MIPX_FEATURE_TYPE_GAID) {
			Log.cwd(TAG, "20230613 l:1889 -  Rx DeFeatureCtrlResult (MIPX_FEATURE_TYPE_GAID)");
		}
		int featureType = s1_ft;
		final String featureValue = s2_ft;
		int result = s3_ls;

		// With no live activity the reply is dropped entirely, so the reply timer is not cancelled
		// either and the timeout retry can still fire.
		final MainActivity ma = MainActivity.instance();
		final SharedPreferences sharedPref;

		if (ma == null) {
			return;
		}
		else {
			sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		}
		final MyApplication myApp = (MyApplication)ma.getApplicationContext();
		if (myApp == null) {
			return;
		}
		// An instance is created and stored if none exists, so the timer cancel and the follow-up
		// requests below always have an object to work on.
		TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
		if (tcpFeatureCtrl == null) {
			myApp.setTcpFeatureCtrl(new TcpFeatureCtrl(ma));
			tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
		}
		// Cancelling here is what stops the timeout retry in ready_TCP_FEATURE_CTRL; any reply
		// that gets this far cancels it, success or failure, of any feature type.
		if (tcpFeatureCtrl.TCP_FEATURE_CTRL_Rx_timer != null) {
			tcpFeatureCtrl.TCP_FEATURE_CTRL_Rx_timer.cancel();
			tcpFeatureCtrl.TCP_FEATURE_CTRL_Rx_timer = null;
		}

		// While the speed dial list is showing, the top toolbar is made visible for every reply.
		final Toolbar toolbar = (Toolbar) ma.findViewById(R.id.top_toolbar);
		SpeedDialListFragment speedDialListFragment = (SpeedDialListFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_speed_dial_list));
		if ((speedDialListFragment != null) && (speedDialListFragment.isVisible())) {
			ma.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					toolbar.setVisibility(View.VISIBLE);
				}
			});
		}


		// A failed result has an effect only for the call forwarding set request; other feature
		// types fail silently, and the query chain at the end is not run.
		if (result != 0) {	// result is failed.

			if (s1_ft == ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_SET) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("KEY_CALL_FW", false);
				editor.apply();

				// CF Setting Error Alert Dialog
				SettingsCallForwardingPage004Fragment settingsCallForwardingPage004Fragment = null;
				// The forwarding flag has just been cleared; page 004 is slid in from the bottom
				// over the current page with a back stack entry, so Back removes it, and
				// commitAllowingStateLoss lets the transaction go through even after the activity
				// has saved its state.
				settingsCallForwardingPage004Fragment = new SettingsCallForwardingPage004Fragment();

				FragmentTransaction transaction = ma.getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
				transaction.add(R.id.nav_host_fragment, settingsCallForwardingPage004Fragment, ma.getString(R.string.title_settings_call_forwarding_page_004));
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();

			}
		}
		else if (result == 0) {		// result is success.
			// A success whose checksum check failed is ignored completely, including the query
			// chain.
			if (checkSumResult != 0) {
				return;
			}

			// The reply's type is recorded in the application before the type-specific handling.
			myApp.featureType = featureType;

			// Spam filter: "0" turns it off, while "1" and any other value turn it on; the choice
			// is stored as 1 or 0 in the application and as the yes or no display string in
			// preferences.
			if (s1_ft == ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER) {
				if (featureValue.equalsIgnoreCase("1")) {
					myApp.spamCallFiltering = 1;
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("SPAM_CALL_FILTERING", ma.getString(R.string.spam_call_filtering_yes));
					editor.apply();
				}
				else if (featureValue.equalsIgnoreCase("0")) {
					myApp.spamCallFiltering = 0;
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("SPAM_CALL_FILTERING", ma.getString(R.string.spam_call_filtering_no));
					editor.apply();
				}
				else {
					myApp.spamCallFiltering = 1;
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("SPAM_CALL_FILTERING", ma.getString(R.string.spam_call_filtering_yes));
					editor.apply();
				}
			}
			else if (s1_ft == ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE) {
				// The value is stored verbatim as the voicemail PIN, both in memory and in
				// preferences.
				myApp.vM_PinCode = featureValue;
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("VM_PinCode", featureValue);
				editor.apply();
			}
			else if (s1_ft == ParameterID.MIPX_FEATURE_TYPE_SET_SECONDARY_LANGUAGE) {
				// The secondary language string is stored as received; the keypad captions are
				// refreshed only when the keypad tab is selected.
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("SECONDARY_LANGUAGE", featureValue);
				editor.apply();
				Log.cwd(TAG, "20230203 01 - Rx SecondaryLanguage: " + featureValue);

				BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
				if (navView != null) {
					if (
							(navView.getSelectedItemId() == R.id.navigation_keypad)
					) {
						// The toolbar is hidden on the keypad and shown again if the speed dial
						// list is visible on top; the caption refresh uses the cached keypad
						// fragment first and falls back to a tag lookup. These view calls run on
						// the calling thread.
						final Toolbar toolbar2 = (Toolbar) ma.findViewById(R.id.top_toolbar);
						toolbar2.setVisibility(View.GONE);
						Log.cwd(TAG, "20230207 01 Rx MIPX_FEATURE_TYPE_SET_SECONDARY_LANGUAGE > toolbar.setVisibility(View.GONE)");

						try {
							if (myApp.keypadFragment != null) {
								myApp.keypadFragment.setButtonCaptionModeTitle();
							} else {
								KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_keypad));
								if (keypadFragment != null) {
									keypadFragment.setButtonCaptionModeTitle();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						SpeedDialListFragment speedDialListFragment2 = (SpeedDialListFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_speed_dial_list));
						if ((speedDialListFragment2 != null) && (speedDialListFragment2.isVisible())) {
							toolbar2.setVisibility(View.VISIBLE);
						}
					}
				}

			}
			else if (s1_ft == ParameterID.MIPX_FEATURE_TYPE_CELLULAR_CALLING_MODE) {
				// Cellular calling mode: only "1" enables it; "0" and any other value disable it.
				if (featureValue.equalsIgnoreCase("1")) {
					myApp.cellularCallingMode = 1;
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("CELLULAR_CALLING_MODE", ma.getString(R.string.cellular_calling_mode_yes));
					editor.apply();
				}
				else if (featureValue.equalsIgnoreCase("0")) {
					myApp.cellularCallingMode = 0;
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("CELLULAR_CALLING_MODE", ma.getString(R.string.cellular_calling_mode_no));
					editor.apply();
				}
				else {
					myApp.cellularCallingMode = 0;
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("CELLULAR_CALLING_MODE", ma.getString(R.string.cellular_calling_mode_no));
					editor.apply();
				}

				// Even an enabled value from the server is forced off when
				// detectCellularCallingMode says this device does not qualify, so the stored mode
				// is on only when the server and the device check both agree.
				if (detectCellularCallingMode() != true) {
					myApp.cellularCallingMode = 0;
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("CELLULAR_CALLING_MODE", ma.getString(R.string.cellular_calling_mode_no));
					editor.apply();
				}
				Log.cwd(TAG, "20220331 002 20220308 - 004 - CCM: " + sharedPref.getString("CELLULAR_CALLING_MODE", ma.getString(R.string.cellular_calling_mode_no)));
			}
			else if (s1_ft == ParameterID.MIPX_FEATURE_TYPE_NEWS_AND_UPDATE_FLAG) {
				// Only "1" sets the news flag; every other value stores false.
				if (featureValue.equalsIgnoreCase("1")) {
					myApp.newsAndUpdatesFlag = true;
				}
				else if (featureValue.equalsIgnoreCase("0")) {
					myApp.newsAndUpdatesFlag = false;
				}
				else {
					myApp.newsAndUpdatesFlag = false;
				}
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("PREF_NewsAndUpdatesFlag", myApp.newsAndUpdatesFlag);
				editor.apply();
			}
			else if (s1_ft == ParameterID.MIPX_FEATURE_TYPE_NEWS_AND_UPDATE_URL) {
				// The whole value is stored as the URL; a colon inside it survives because this
				// branch does not split the value.
				myApp.newsAndUpdatesURL = featureValue;
				Log.cwd(TAG, "20211123 20211021 - DeFeatureCtrlResult: myApp.newsAndUpdatesURL : " + myApp.newsAndUpdatesURL);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("PREF_NewsAndUpdates_URL", myApp.newsAndUpdatesURL);
				editor.apply();
				Log.cwd(TAG, "20211123 20211021 - DeFeatureCtrlResult: myApp.newsAndUpdatesURL1 : " + sharedPref.getString("PREF_NewsAndUpdates_URL", "NONE"));
			}
			else if (s1_ft == ParameterID.MIPX_FEATURE_TYPE_CAPTION_MODE) {
				// Caption mode: only a value of exactly two characters is read, and its first
				// character chooses the mode; any other length falls back to "0". Example: "21"
				// gives ASR only, while a one-character "1" gives CA priority, not CA only.
				String FeatureValue2 = "0";
				if (featureValue.length() == 2) {
					FeatureValue2 = featureValue.substring(0, 1);
					String FeatureValue3 = featureValue.substring(1, 2);
				}
				Log.cwd(TAG, "20211026 20210720 - DeFeatureCtrlResult: ParameterID.MIPX_FEATURE_TYPE_CAPTION_MODE");
				// initialize caption mode setting display value
				SharedPreferences.Editor editor = sharedPref.edit();
				// Modes 0 and 1 also reset the caption language to English, mode 2 keeps the
				// stored language, and any other first character is treated as ASR only with the
				// language reset to English.
				if (FeatureValue2.equalsIgnoreCase("0")) {
					myApp.asrControlType = ParameterID.MIPX_ASR_CA_PRIORITY;
					editor.putString("CAPTION_ASR", ma.getString(R.string.ca_priority));
					editor.putString("caption_language", ma.getString(R.string.english));
					editor.apply();
				}
				else if (FeatureValue2.equalsIgnoreCase("1")) {
					myApp.asrControlType = ParameterID.MIPX_ASR_CA_ONLY;
					editor.putString("CAPTION_ASR", ma.getString(R.string.ca_only));
					editor.putString("caption_language", ma.getString(R.string.english));
					editor.apply();
				}
				else if (FeatureValue2.equalsIgnoreCase("2")) {
					myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
					editor.putString("CAPTION_ASR", ma.getString(R.string.asr_only));
					editor.apply();
				}
				else {
					myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
					editor.putString("CAPTION_ASR", ma.getString(R.string.asr_only));
					editor.putString("caption_language", ma.getString(R.string.english));
					editor.apply();
				}

				// The language code follows the stored caption_language preference, compared
				// case-insensitively with five display strings. Every mode except 2 has just
				// written English, so Spanish can result only when mode 2 keeps an earlier Spanish
				// setting; an unknown string falls back to English.
				if (sharedPref.getString("caption_language", ma.getString(R.string.english)).equalsIgnoreCase(ma.getString(R.string.english))) {
					myApp.language = ParameterID.MIPX_LANG_ENG;
				}
				else if (sharedPref.getString("caption_language", ma.getString(R.string.english)).equalsIgnoreCase(ma.getString(R.string.English))) {
					myApp.language = ParameterID.MIPX_LANG_ENG;
				}
				else if (sharedPref.getString("caption_language", ma.getString(R.string.english)).equalsIgnoreCase(ma.getString(R.string.spanish))) {
					myApp.language = ParameterID.MIPX_LANG_SPN;
				}
				else if (sharedPref.getString("caption_language", ma.getString(R.string.english)).equalsIgnoreCase(ma.getString(R.string.Espanol))) {
					myApp.language = ParameterID.MIPX_LANG_SPN;
				}
				else if (sharedPref.getString("caption_language", ma.getString(R.string.english)).equalsIgnoreCase(ma.getString(R.string.esp))) {
					myApp.language = ParameterID.MIPX_LANG_SPN;
				}
				else {
					myApp.language = ParameterID.MIPX_LANG_ENG;
				}

				// On the keypad tab only the toolbar is adjusted; on any other tab the cached
				// caption mode settings fragment, if any, is refreshed on the UI thread by calling
				// its onStart and onResume directly.
				BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
				if (navView != null) {
					if (
							(navView.getSelectedItemId() == R.id.navigation_keypad)
					) {
						final Toolbar toolbar2 = (Toolbar) ma.findViewById(R.id.top_toolbar);
						toolbar2.setVisibility(View.GONE);
						Log.cwd(TAG, "20230207 01 toolbar.setVisibility(View.GONE)");

						SpeedDialListFragment speedDialListFragment2 = (SpeedDialListFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_speed_dial_list));
						if ((speedDialListFragment2 != null) && (speedDialListFragment2.isVisible())) {
							toolbar2.setVisibility(View.VISIBLE);
						}
					}
					else{
						ma.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if ((myApp.settingsCaptionModeFragment != null)) {
										myApp.settingsCaptionModeFragment.onStart();            // if the Caption Mode Fragment is visible, refresh the UI
										myApp.settingsCaptionModeFragment.onResume();            // if the Caption Mode Fragment is visible, refresh the UI
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
			else if (s1_ft == ParameterID.MIPX_FEATURE_TYPE_DND) {
				// Do not disturb: only "1" turns it on; null, empty, "0" and any other value turn
				// it off.
				if (featureValue == null) {
					myApp.doNotDisturbFlag = 0;
				}
				else if (featureValue.length() == 0) {
					myApp.doNotDisturbFlag = 0;
				}
				else if (featureValue.equalsIgnoreCase("0")) {
					myApp.doNotDisturbFlag = 0;
				}
				else if (featureValue.equalsIgnoreCase("1")) {
					myApp.doNotDisturbFlag = 1;
				}
				else {
					myApp.doNotDisturbFlag = 0;
				}

				boolean dndEnable = false;
				if (myApp.doNotDisturbFlag == 1) {
					dndEnable = true;
				}
				else {
					dndEnable = false;
				}

				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("DO_NOT_DISTURB", dndEnable);
				editor.apply();

				if (myApp.keypadFragment != null) {
					BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
					int selectedItemId = navView.getSelectedItemId();
				}

				final TcpFeatureCtrl finalTcpFeatureCtrl = tcpFeatureCtrl;
				// After a DND reply the call-forwarding details are requested next, from the UI
				// thread. The value is "A", the caption user number, "@", and the lower-cased
				// provider name reduced by matchString: "My-Net 5G" becomes "mynet5g", and a name
				// with no letters or digits becomes "unknown". A null provider throws inside the
				// try, so no request is sent.
				ma.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							String nwProvider = myApp.nwProvider.toLowerCase();
							String prvName = "";
							nwProvider = matchString(nwProvider);
							if (nwProvider == null) {
								prvName = "unknown";
							} else if (nwProvider.length() == 0) {
								prvName = "unknown";
							} else {
								prvName = nwProvider;
							}
							Log.cwd(TAG, "20220427 - MIPX_FEATURE_TYPE_CALL_FORWARDING_DIGIT_GET : " + prvName);
							try {
								finalTcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_DIGIT_GET, "A" + myApp.captionUserNumber + "@" + prvName);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			else if (s1_ft == ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_SET) {
				Log.cwd(TAG, "20220427 - 002 myApp.featureValue : " + featureValue);
				String[] separated = featureValue.split(":");
				// A value without exactly two colon-separated parts is treated as a bare state,
				// handled, and returned from, which skips the query chain. "1" marks forwarding on
				// with this phone's own number as the inbound number; anything else marks it off
				// with the caption user number. split drops trailing empty strings, so "1:" also
				// lands here and, not equalling "1", is stored as off.
				if (separated.length != 2) {
					if (featureValue.equalsIgnoreCase("0")) {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("KEY_CALL_FW", false);
						editor.putString("KEY_INBOUND_CALL_NUMBER", myApp.captionUserNumber);
						editor.apply();
					}
					else if (featureValue.equalsIgnoreCase("1")) {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("KEY_CALL_FW", true);
						editor.putString("KEY_INBOUND_CALL_NUMBER", myApp.originalMyPhoneNumber);
						editor.apply();
					}
					else {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("KEY_CALL_FW", false);
						editor.putString("KEY_INBOUND_CALL_NUMBER", myApp.captionUserNumber);
						editor.apply();
					}
					return;
				}
				// Two parts are read as "state:number"; states 0 and 1 store the received number,
				// while any other state stores forwarding off with the caption user number.
				String fw_state = separated[0];
				String fw_number = separated[1];

				if (fw_state.equalsIgnoreCase("0")) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("KEY_CALL_FW", false);
					editor.putString("KEY_INBOUND_CALL_NUMBER", fw_number);
					editor.apply();
				}
				else if (fw_state.equalsIgnoreCase("1")) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("KEY_CALL_FW", true);
					editor.putString("KEY_INBOUND_CALL_NUMBER", fw_number);
					editor.apply();
				}
				else {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("KEY_CALL_FW", false);
					editor.putString("KEY_INBOUND_CALL_NUMBER", myApp.captionUserNumber);
					editor.apply();
				}

				// The flag is written a second time by state. "FAIL" shows a toast on the UI
				// thread, hides the progress bar of a visible forwarding page 002 or 005, and
				// returns, skipping everything below including the query chain.
				if (fw_state.equalsIgnoreCase("1")) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("KEY_CALL_FW", true);
					editor.apply();
				}
				else if (fw_state.equalsIgnoreCase("0")) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("KEY_CALL_FW", false);
					editor.apply();
				}
				else if (fw_state.equalsIgnoreCase("FAIL")) {
					ma.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ma.getApplicationContext(), "The test procedure failed. Please try again later.", Toast.LENGTH_LONG).show();
						}
					});
					// The first visible matching page ends the loop: page 002 returns at once,
					// page 005 breaks to the same return below.
					for (Fragment fragment : ma.getSupportFragmentManager().getFragments()) {
						if (fragment == null || !fragment.isVisible()) {
							continue;
						}
						if (fragment.getTag().equalsIgnoreCase(ma.getString(R.string.title_settings_call_forwarding_page_002))) {
							((SettingsCallForwardingPage002Fragment) fragment).progressBar.hide();
							return;
						}
						if (fragment.getTag().equalsIgnoreCase(ma.getString(R.string.title_settings_call_forwarding_page_005))) {
							((SettingsCallForwardingPage005Fragment) fragment).progressBar.hide();
							break;
						}
					}
					return;
				}
				else {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("KEY_CALL_FW", false);
					editor.apply();
				}

				// A "-" number means none was supplied: state 1 stores the own number instead,
				// state 0 the caption user number. Example: "1:-" ends with forwarding on and
				// KEY_INBOUND_CALL_NUMBER set to originalMyPhoneNumber.
				if (fw_number.equalsIgnoreCase("-")) {
					if (fw_state.equalsIgnoreCase("1")) {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("KEY_CALL_FW", true);
						editor.putString("KEY_INBOUND_CALL_NUMBER", myApp.originalMyPhoneNumber);
						editor.apply();
					}
					else if (fw_state.equalsIgnoreCase("0")) {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("KEY_CALL_FW", false);
						editor.putString("KEY_INBOUND_CALL_NUMBER", myApp.captionUserNumber);
						editor.apply();
					}
				}
				Log.cwd(TAG, "DeFeatureCtrlResult myApp.featueValue: " + featureValue);
				// When the application's current featureValue is "CHECK", result page 004 is added
				// over a visible page 002 or 005, this time with no back stack entry, and the
				// method returns before the query chain; otherwise control falls through to the
				// chain.
				if (myApp.featureValue.equalsIgnoreCase("CHECK")) {
					for (Fragment fragment : ma.getSupportFragmentManager().getFragments()) {
						if (fragment != null && fragment.isVisible()) {
							if (fragment.getTag().equalsIgnoreCase(ma.getString(R.string.title_settings_call_forwarding_page_002))) {
								SettingsCallForwardingPage004Fragment settingsCallForwardingPage004Fragment = new SettingsCallForwardingPage004Fragment();

								FragmentTransaction transaction = ma.getSupportFragmentManager().beginTransaction();
								transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
								transaction.add(R.id.nav_host_fragment, settingsCallForwardingPage004Fragment, ma.getString(R.string.title_settings_call_forwarding_page_004));
								transaction.commitAllowingStateLoss();
								return;
							}
							if (fragment.getTag().equalsIgnoreCase(ma.getString(R.string.title_settings_call_forwarding_page_005))) {
								SettingsCallForwardingPage004Fragment settingsCallForwardingPage004Fragment = new SettingsCallForwardingPage004Fragment();

								FragmentTransaction transaction = ma.getSupportFragmentManager().beginTransaction();
								transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
								transaction.add(R.id.nav_host_fragment, settingsCallForwardingPage004Fragment, ma.getString(R.string.title_settings_call_forwarding_page_004));
								transaction.commitAllowingStateLoss();
								return;
							}
						}
					}
				}
			}
			else if (s1_ft == ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_DIGIT_GET) {
				Log.cwd(TAG, "20220823 20220823 20220427 - 002 myApp.featureValue : " + featureValue);
				// Debuggable builds show the raw type and value as a toast on the UI thread.
				boolean debuggable = (0 != (ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
				if (debuggable) {
					ma.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ma.getApplicationContext(), s1_ft + " : " + s2_ft, Toast.LENGTH_LONG).show();
						}
					});
				}
				String value = featureValue;
				// Call-forwarding details arrive colon-separated. Three parts are state, setup
				// code and release code, with link and inbound number reset to "-". Six parts add
				// the number and a link that itself held one colon, so its two halves are joined
				// back with ":". Any other count clears every field to "-" and turns forwarding
				// off.
				String[] separated = value.split(":");
				if (separated.length == 3) {

					String fw_state = separated[0];
					String fw_setup = separated[1];
					String fw_release = separated[2];
					Log.cwd(TAG, "20220427 - 002 fw_state : " + fw_state);
					Log.cwd(TAG, "20220427 - 002 fw setup USSD : " + fw_setup);
					Log.cwd(TAG, "20220427 - 002 fw release USSD : " + fw_release);
					if (fw_state.equalsIgnoreCase("0")) {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("KEY_CALL_FW", false);
						editor.apply();
					}
					else if (fw_state.equalsIgnoreCase("1")) {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("KEY_CALL_FW", true);
						editor.apply();
					}
					else {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("KEY_CALL_FW", false);
						editor.apply();
					}

					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("KEY_CALL_FW_SETUP", fw_setup);
					editor.putString("KEY_CALL_FW_RELEASE", fw_release);
					editor.putString("KEY_CALL_FW_WEB_LINK", "-");
					editor.putString("KEY_INBOUND_CALL_NUMBER", "-");
					editor.apply();
				}
				else if (separated.length == 6) {
					String fw_state = separated[0];
					String fw_setup = separated[1];
					String fw_release = separated[2];
					String fw_number = separated[3];
					String fw_link1 = separated[4];
					String fw_link2 = separated[5];

					if (fw_state.equalsIgnoreCase("0")) {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("KEY_CALL_FW", false);
						editor.apply();
					}
					else if (fw_state.equalsIgnoreCase("1")) {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("KEY_CALL_FW", true);
						editor.apply();
					}
					else {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("KEY_CALL_FW", false);
						editor.apply();
					}

					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("KEY_CALL_FW_SETUP", fw_setup);
					editor.putString("KEY_CALL_FW_RELEASE", fw_release);
					editor.putString("KEY_INBOUND_CALL_NUMBER", fw_number);
					// Example: "1:S:R:-:p1:p2" stores setup S, release R, link "p1:p2" and number
					// "-", which the block below then replaces with the own number because the
					// state is 1.
					editor.putString("KEY_CALL_FW_WEB_LINK", fw_link1 + ":" + fw_link2);
					editor.apply();

					if (fw_number.equalsIgnoreCase("-")) {
						if (fw_state.equalsIgnoreCase("1")) {
							SharedPreferences.Editor editor2 = sharedPref.edit();
							editor2.putBoolean("KEY_CALL_FW", true);
							editor2.putString("KEY_INBOUND_CALL_NUMBER", myApp.originalMyPhoneNumber);
							editor2.apply();
						}
						else if (fw_state.equalsIgnoreCase("0")) {
							SharedPreferences.Editor editor2 = sharedPref.edit();
							editor2.putBoolean("KEY_CALL_FW", false);
							editor2.putString("KEY_INBOUND_CALL_NUMBER", myApp.captionUserNumber);
							editor2.apply();
						}
					}

					// The visible settings page, or else the visible features page, is refreshed
					// on the UI thread and the method returns, so in those cases the query chain
					// is skipped; with neither page visible the chain runs.
					Fragment currentSettingsPage = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings));
					if (currentSettingsPage != null && currentSettingsPage.isVisible()) {
						final SettingsFragment finalSettingsFragment = (SettingsFragment) currentSettingsPage;
						ma.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finalSettingsFragment.refreshInformation();
							}
						});
						return;
					}

					Fragment currentSettingsSelvaLorFeaturesPage = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings_selvalor_features));
					if (currentSettingsSelvaLorFeaturesPage != null && currentSettingsSelvaLorFeaturesPage.isVisible()) {
						final SettingsSelvaLorFeaturesFragment finalSettingsSelvaLorFeaturesFragment = (SettingsSelvaLorFeaturesFragment) currentSettingsSelvaLorFeaturesPage;
						ma.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finalSettingsSelvaLorFeaturesFragment.refreshInformation();
							}
						});
						return;
					}
				}
				else {
					Log.cwd(TAG, "20220503 - l:965");
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("KEY_CALL_FW", false);
					editor.putString("KEY_CALL_FW_SETUP", "-");
					editor.putString("KEY_CALL_FW_RELEASE", "-");
					editor.putString("KEY_CALL_FW_WEB_LINK", "-");
					editor.putString("KEY_INBOUND_CALL_NUMBER", "-");
					editor.apply();

				}
			}
			else if (s1_ft == ParameterID.MIPX_FEATURE_TYPE_USER_AGE) {
				// User age arrives as "enable:age"; anything other than exactly two parts does
				// nothing here, including "1:", because split drops the trailing empty part.
				String[] separated = featureValue.split(":");
				if (separated.length == 2) {
					String ageEnable = separated[0];
					String age = separated[1];
					// An empty age is read as 0, and an unparsable one also ends as 0 through the
					// catch.
					if (age == null || age.length() == 0) {
						age = "0";
					}
					try {
						myApp.userAge = Integer.parseInt(age);
					} catch (Exception e) {
						e.printStackTrace();
						myApp.userAge = 0;
					}
					if (ageEnable == null || ageEnable.length() == 0) {
						ageEnable = "1";
					}
					String ageEnableValue = "0";
					// An empty enable field defaults to on, and every value except "0" is stored
					// as "1". Example: "0:34" stores disabled with age 34.
					if (!ageEnable.equalsIgnoreCase("0")) {
						ageEnableValue = "1";
					}

					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(SettingsDefine.PREFS_USER_AGE_ENABLE, ageEnableValue);
					editor.putInt(SettingsDefine.PREFS_USER_AGE, myApp.userAge);
					editor.apply();

					// send the GAID once the age settings are stored
					ma.splashHandler.postDelayed(new Runnable() {
						// Runs 1900 ms later on the splash handler: it makes sure an instance
						// exists, records GAID as the current feature type and sends the string
						// from getGaId() as the value of a GAID request.
						public void run() {
							TcpFeatureCtrl tcpFeatureCtrl2 = myApp.getTcpFeatureCtrl();
							if (tcpFeatureCtrl2 == null) {
								tcpFeatureCtrl2 = new TcpFeatureCtrl(ma);
								myApp.setTcpFeatureCtrl(tcpFeatureCtrl2);
							}
							myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_GAID;
							String gaId = ma.getGaId();

							try {
								tcpFeatureCtrl2.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_GAID, gaId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 1900);
				}
			}
			else if (s1_ft == ParameterID.MIPX_FEATURE_TYPE_QUERYS) {

				Log.cwd(TAG, "20230613 20220512 - 001 myApp.featureValue : " + featureValue);

				String value = featureValue;
				// Batch reply: items are separated by ";" and each item is "type:value", where the
				// type is decimal and some values carry further colons. A value with fewer than
				// two items is skipped, though the query chain below still runs.
				String[] separated = value.split(";");
				if (separated.length >= 2) {
					int s2_fvLen = separated.length;
					for (int i = 0; i < s2_fvLen; i++) {

						String s2_fvValues = separated[i];

						String[] separated2 = s2_fvValues.split( ":");

						Log.cwd(TAG, "20230613 20220512 -  separated1 : " + separated[i]);
						Log.cwd(TAG, "20230613 20220512 -  separated2.length : " + separated2.length);

						if (separated2.length >= 1) {
							int itemType = 0;
							String    s2_fv = "0";
							try {
								// An unparsable type leaves itemType at 0, and the item is then
								// compared against the feature types like any other.
								itemType = Integer.valueOf(separated2[0]);
							} catch (Exception e) {
								e.printStackTrace();
							}


							// Spam filter item: needs exactly "type:value", and the value rules
							// match the single reply.
							if (itemType == ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER) {
								if (separated2.length == 2) {
									s2_fv = separated2[1];
									if (s2_fv.equalsIgnoreCase("1")) {
										myApp.spamCallFiltering = 1;
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putString("SPAM_CALL_FILTERING", ma.getString(R.string.spam_call_filtering_yes));
										editor.apply();
									}
									else if (s2_fv.equalsIgnoreCase("0")) {
										myApp.spamCallFiltering = 0;
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putString("SPAM_CALL_FILTERING", ma.getString(R.string.spam_call_filtering_no));
										editor.apply();
									}
									else {
										myApp.spamCallFiltering = 1;
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putString("SPAM_CALL_FILTERING", ma.getString(R.string.spam_call_filtering_yes));
										editor.apply();
									}
									Log.cwd(TAG, "20220512 -  myApp.spamCallFiltering : " + myApp.spamCallFiltering);
								}
							}
							else if (itemType == ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE) {
								Log.cwd(TAG, "20220512 -  myApp.vM_PinCode :  separated2.length : " + separated2.length);
								// A bare "type" item, or "type:", which splits to one part, clears
								// the voicemail PIN to an empty string; "type:pin" stores the PIN.
								if (separated2.length == 1) {
									myApp.vM_PinCode = "";
									SharedPreferences.Editor editor = sharedPref.edit();
									editor.putString("VM_PinCode", myApp.vM_PinCode);
									editor.apply();

									Log.cwd(TAG, "20220512 -  myApp.vM_PinCode : " + myApp.vM_PinCode);
								}
								else if (separated2.length == 2) {
									myApp.vM_PinCode = separated2[1];
									SharedPreferences.Editor editor = sharedPref.edit();
									editor.putString("VM_PinCode", myApp.vM_PinCode);
									editor.apply();
									Log.cwd(TAG, "20220512 -  myApp.vM_PinCode : " + myApp.vM_PinCode);
								}

							}
							else if (itemType == ParameterID.MIPX_FEATURE_TYPE_SET_SECONDARY_LANGUAGE) {
								if (separated2.length == 2) {
									s2_fv = separated2[1];
									SharedPreferences.Editor editor = sharedPref.edit();
									editor.putString("SECONDARY_LANGUAGE", s2_fv);
									editor.apply();
									Log.cwd(TAG, "20230203 02 - Rx SecondaryLanguage: " + s2_fv);

									// Keypad captions and the toolbar are refreshed on the UI
									// thread only when a keypad fragment is cached and the keypad
									// tab is selected.
									if (myApp.keypadFragment != null) {
										BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
										if (
												(navView.getSelectedItemId() == R.id.navigation_keypad)
										) {
											try {
												final MyApplication finalMyApp = myApp;
												final MainActivity finalMa = ma;
												ma.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														try {
															if (finalMyApp.keypadFragment != null) {
																finalMyApp.keypadFragment.setButtonCaptionModeTitle();
															} else {
																KeypadFragment keypadFragment = (KeypadFragment) finalMa.getSupportFragmentManager().findFragmentByTag(finalMa.getString(R.string.title_keypad));
																if (keypadFragment != null) {
																	keypadFragment.setButtonCaptionModeTitle();
																}
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
														Toolbar toolbar1 = (Toolbar) finalMa.findViewById(R.id.top_toolbar);
														toolbar1.setVisibility(View.GONE);
														Log.cwd(TAG, "20230426 03 toolbar.gone l:1331");
														SpeedDialListFragment speedDialListFragment2 = (SpeedDialListFragment) finalMa.getSupportFragmentManager().findFragmentByTag(finalMa.getString(R.string.title_speed_dial_list));
														if ((speedDialListFragment2 != null) && (speedDialListFragment2.isVisible())) {
															toolbar1.setVisibility(View.VISIBLE);
															Log.cwd(TAG, "20230426 03 toolbar.visible l:1338");
														}
													}
												});
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}

								}

							}
							else if (itemType == ParameterID.MIPX_FEATURE_TYPE_CELLULAR_CALLING_MODE) {
								// Same cellular calling mode rules as the single reply, including
								// the device check that can force the mode off.
								if (separated2.length == 2) {
									s2_fv = separated2[1];
									if (s2_fv.equalsIgnoreCase("1")) {
										myApp.cellularCallingMode = 1;
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putString("CELLULAR_CALLING_MODE", ma.getString(R.string.cellular_calling_mode_yes));
										editor.apply();
									}
									else if (s2_fv.equalsIgnoreCase("0")) {
										myApp.cellularCallingMode = 0;
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putString("CELLULAR_CALLING_MODE", ma.getString(R.string.cellular_calling_mode_no));
										editor.apply();
									}
									else {
										myApp.cellularCallingMode = 0;
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putString("CELLULAR_CALLING_MODE", ma.getString(R.string.cellular_calling_mode_no));
										editor.apply();
									}

									if (detectCellularCallingMode() != true) {
										myApp.cellularCallingMode = 0;
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putString("CELLULAR_CALLING_MODE", ma.getString(R.string.cellular_calling_mode_no));
										editor.apply();
									}
									Log.cwd(TAG, "20220512 -  myApp.cellularCallingMode : " + myApp.cellularCallingMode);
								}
							}
							else if (itemType == ParameterID.MIPX_FEATURE_TYPE_NEWS_AND_UPDATE_FLAG) {
								if (separated2.length == 2) {
									s2_fv = separated2[1];
									if (s2_fv.equalsIgnoreCase("1")) {
										myApp.newsAndUpdatesFlag = true;
									}
									else if (s2_fv.equalsIgnoreCase("0")) {
										myApp.newsAndUpdatesFlag = false;
									}
									else {
										myApp.newsAndUpdatesFlag = false;
									}

									SharedPreferences.Editor editor = sharedPref.edit();
									editor.putBoolean("PREF_NewsAndUpdatesFlag", myApp.newsAndUpdatesFlag);
									editor.apply();
									Log.cwd(TAG, "20220512 -  myApp.newsAndUpdatesFlag : " + myApp.newsAndUpdatesFlag);
								}

							}
							else if (itemType == ParameterID.MIPX_FEATURE_TYPE_NEWS_AND_UPDATE_URL) {
								// The URL holds one colon, so the item splits into three parts and
								// the last two are joined back with ":"; any other count skips the
								// item.
								if (separated2.length == 3) {
									String s2_fv1 = separated2[1];
									String s2_fv2 = separated2[2];
									myApp.newsAndUpdatesURL = s2_fv1 + ":" + s2_fv2;
									Log.cwd(TAG, "20211123 20211021 - DeFeatureCtrlResult: myApp.newsAndUpdatesURL : " + myApp.newsAndUpdatesURL);
									SharedPreferences.Editor editor = sharedPref.edit();
									editor.putString("PREF_NewsAndUpdates_URL", myApp.newsAndUpdatesURL);
									editor.apply();
									Log.cwd(TAG, "20220512 -  myApp.newsAndUpdatesURL : " + myApp.newsAndUpdatesURL);
								}
							}

							else if (itemType == ParameterID.MIPX_FEATURE_TYPE_CAPTION_MODE) {
								// Same caption mode rules as the single reply; the caption
								// settings fragment is refreshed only when the keypad tab is not
								// selected, and the keypad toolbar is not touched here.
								if (separated2.length == 2) {
									s2_fv = separated2[1];
									String FeatureValue2 = "0";
									if (s2_fv.length() == 2) {
										FeatureValue2 = s2_fv.substring(0, 1);
										String FeatureValue3 = s2_fv.substring(1, 2);
									}
									Log.cwd(TAG, "20220512 -  CaptionMode : " + s2_fv);
									Log.cwd(TAG, "20211026 20210720 - DeFeatureCtrlResult: ParameterID.MIPX_FEATURE_TYPE_CAPTION_MODE");
									// initialize caption mode setting display value
									SharedPreferences.Editor editor = sharedPref.edit();
									if (FeatureValue2.equalsIgnoreCase("0")) {
										myApp.asrControlType = ParameterID.MIPX_ASR_CA_PRIORITY;
										editor.putString("CAPTION_ASR", ma.getString(R.string.ca_priority));
										editor.putString("caption_language", ma.getString(R.string.english));
										editor.apply();
									}
									else if (FeatureValue2.equalsIgnoreCase("1")) {
										myApp.asrControlType = ParameterID.MIPX_ASR_CA_ONLY;
										editor.putString("CAPTION_ASR", ma.getString(R.string.ca_only));
										editor.putString("caption_language", ma.getString(R.string.english));
										editor.apply();
									}
									else if (FeatureValue2.equalsIgnoreCase("2")) {
										myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
										editor.putString("CAPTION_ASR", ma.getString(R.string.asr_only));
										editor.apply();
									}
									else {
										myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
										editor.putString("CAPTION_ASR", ma.getString(R.string.asr_only));
										editor.putString("caption_language", ma.getString(R.string.english));
										editor.apply();
									}

									if (sharedPref.getString("caption_language", ma.getString(R.string.english)).equalsIgnoreCase(ma.getString(R.string.english))) {
										myApp.language = ParameterID.MIPX_LANG_ENG;
									}
									else if (sharedPref.getString("caption_language", ma.getString(R.string.english)).equalsIgnoreCase(ma.getString(R.string.English))) {
										myApp.language = ParameterID.MIPX_LANG_ENG;
									}
									else if (sharedPref.getString("caption_language", ma.getString(R.string.english)).equalsIgnoreCase(ma.getString(R.string.spanish))) {
										myApp.language = ParameterID.MIPX_LANG_SPN;
									}
									else if (sharedPref.getString("caption_language", ma.getString(R.string.english)).equalsIgnoreCase(ma.getString(R.string.Espanol))) {
										myApp.language = ParameterID.MIPX_LANG_SPN;
									}
									else if (sharedPref.getString("caption_language", ma.getString(R.string.english)).equalsIgnoreCase(ma.getString(R.string.esp))) {
										myApp.language = ParameterID.MIPX_LANG_SPN;
									}
									else {
										myApp.language = ParameterID.MIPX_LANG_ENG;
									}

									BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
									if (navView != null && navView.getSelectedItemId() != R.id.navigation_keypad) {
										final MyApplication finalMyApp = myApp;
										ma.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													if ((finalMyApp.settingsCaptionModeFragment != null)) {
														finalMyApp.settingsCaptionModeFragment.onStart();            // if the Caption Mode Fragment is visible, refresh the UI
														finalMyApp.settingsCaptionModeFragment.onResume();            // if the Caption Mode Fragment is visible, refresh the UI
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									}
								}
							}
							else if (itemType == ParameterID.MIPX_FEATURE_TYPE_DND) {
								// Same DND rules as the single reply.
								if (separated2.length == 2) {
									s2_fv = separated2[1];
									if (s2_fv == null) {
										myApp.doNotDisturbFlag = 0;
									}
									else if (s2_fv.length() == 0) {
										myApp.doNotDisturbFlag = 0;
									}
									else if (s2_fv.equalsIgnoreCase("0")) {
										myApp.doNotDisturbFlag = 0;
									}
									else if (s2_fv.equalsIgnoreCase("1")) {
										myApp.doNotDisturbFlag = 1;
									}
									else {
										myApp.doNotDisturbFlag = 0;
									}

									boolean dndEnable = false;
									if (myApp.doNotDisturbFlag == 1) {
										dndEnable = true;
									}
									else {
										dndEnable = false;
									}

									Log.cwd(TAG, "20220512 -  myApp.doNotDisturbFlag : " + myApp.doNotDisturbFlag);
									SharedPreferences.Editor editor = sharedPref.edit();
									editor.putBoolean("DO_NOT_DISTURB", dndEnable);
									editor.apply();

									if (myApp.keypadFragment != null) {
										BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
										int selectedItemId = navView.getSelectedItemId();
									}

									// Unlike the single reply, the follow-up call-forwarding
									// request is sent directly from this thread instead of being
									// posted to the UI thread.
									try {
										String nwProvider = myApp.nwProvider.toLowerCase();
										String prvName = "";
										nwProvider = matchString(nwProvider);
										if (nwProvider == null) {
											prvName = "unknown";
										} else if (nwProvider.length() == 0) {
											prvName = "unknown";
										} else {
											prvName = nwProvider;
										}
										Log.cwd(TAG, "20220427 - MIPX_FEATURE_TYPE_CALL_FORWARDING_DIGIT_GET : " + prvName);
										try {
											tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_DIGIT_GET, "A" + myApp.captionUserNumber + "@" + prvName);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
							else if (itemType == ParameterID.MIPX_FEATURE_TYPE_LAB_MODE) {
								// nothing to apply for lab mode
							}
							else if (itemType == ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_SET) {
								// Forwarding item is "type:state:number"; flag and number follow
								// the single-reply rules, but no "FAIL" handling exists here and
								// unknown states are simply stored as off.
								if (separated2.length == 3) {
									String s2_fv1 = separated2[1];
									String s2_fv2 = separated2[2];
									Log.cwd(TAG, "20220512 -  CALL_FORWARDING_SET : " + s2_fv1 + " " + s2_fv2);

									if (s2_fv1.equalsIgnoreCase("0")) {
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putBoolean("KEY_CALL_FW", false);
										editor.putString("KEY_INBOUND_CALL_NUMBER", s2_fv2);
										editor.apply();
									}
									else if (s2_fv1.equalsIgnoreCase("1")) {
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putBoolean("KEY_CALL_FW", true);
										editor.putString("KEY_INBOUND_CALL_NUMBER", s2_fv2);
										editor.apply();
									}
									else {
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putBoolean("KEY_CALL_FW", false);
										editor.putString("KEY_INBOUND_CALL_NUMBER", myApp.captionUserNumber);
										editor.apply();
									}

									if (s2_fv1.equalsIgnoreCase("1")) {
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putBoolean("KEY_CALL_FW", true);
										editor.apply();
									}
									else if (s2_fv1.equalsIgnoreCase("0")) {
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putBoolean("KEY_CALL_FW", false);
										editor.apply();
									}
									else {
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putBoolean("KEY_CALL_FW", false);
										editor.apply();
									}
									if (s2_fv2.equalsIgnoreCase("-")) {
										if (s2_fv1.equalsIgnoreCase("1")) {
											SharedPreferences.Editor editor = sharedPref.edit();
											editor.putBoolean("KEY_CALL_FW", true);
											editor.putString("KEY_INBOUND_CALL_NUMBER", myApp.originalMyPhoneNumber);
											editor.apply();
										}
										else if (s2_fv1.equalsIgnoreCase("0")) {
											SharedPreferences.Editor editor = sharedPref.edit();
											editor.putBoolean("KEY_CALL_FW", false);
											editor.putString("KEY_INBOUND_CALL_NUMBER", myApp.captionUserNumber);
											editor.apply();
										}
									}
									Log.cwd(TAG, "DeFeatureCtrlResult myApp.featueValue: " + featureValue);
									// A matching visible page ends the whole method, so later
									// items in the batch and the query chain are skipped.
									if (myApp.featureValue.equalsIgnoreCase("CHECK")) {
										for (Fragment fragment : ma.getSupportFragmentManager().getFragments()) {
											if (fragment != null && fragment.isVisible()) {
												if (fragment.getTag().equalsIgnoreCase(ma.getString(R.string.title_settings_call_forwarding_page_002))) {
													SettingsCallForwardingPage004Fragment settingsCallForwardingPage004Fragment = null;
													settingsCallForwardingPage004Fragment = new SettingsCallForwardingPage004Fragment();

													FragmentTransaction transaction = ma.getSupportFragmentManager().beginTransaction();
													transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
													transaction.add(R.id.nav_host_fragment, settingsCallForwardingPage004Fragment, ma.getString(R.string.title_settings_call_forwarding_page_004));
													transaction.commitAllowingStateLoss();
													return;
												}
												else if (fragment.getTag().equalsIgnoreCase(ma.getString(R.string.title_settings_call_forwarding_page_005))) {
													SettingsCallForwardingPage004Fragment settingsCallForwardingPage004Fragment = null;
													settingsCallForwardingPage004Fragment = new SettingsCallForwardingPage004Fragment();

													FragmentTransaction transaction = ma.getSupportFragmentManager().beginTransaction();
													transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
													transaction.add(R.id.nav_host_fragment, settingsCallForwardingPage004Fragment, ma.getString(R.string.title_settings_call_forwarding_page_004));
													transaction.commitAllowingStateLoss();
													return;
												}
											}
										}
									}
								}

							}
							else if (itemType == ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_DIGIT_GET) {
								// Details item: the type plus the six fields of the single reply,
								// so exactly seven parts are required.
								if (separated2.length == 7) {
									String fw_state = separated2[1];
									String fw_setup = separated2[2];
									String fw_release = separated2[3];
									String fw_number = separated2[4];
									String fw_link1 = separated2[5];
									String fw_link2 = separated2[6];
									Log.cwd(TAG, "20220512 -  CALL_FORWARDING_DIGIT_GET : " + fw_state + " " + fw_setup + " " + fw_release + " " + fw_number + " " + fw_link1 + " " + fw_link2);

									if (fw_state.equalsIgnoreCase("0")) {
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putBoolean("KEY_CALL_FW", false);
										editor.apply();
									}
									else if (fw_state.equalsIgnoreCase("1")) {
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putBoolean("KEY_CALL_FW", true);
										editor.apply();
									}
									else {
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putBoolean("KEY_CALL_FW", false);
										editor.apply();
									}

									SharedPreferences.Editor editor = sharedPref.edit();
									editor.putString("KEY_CALL_FW_SETUP", fw_setup);
									editor.putString("KEY_CALL_FW_RELEASE", fw_release);
									editor.putString("KEY_INBOUND_CALL_NUMBER", fw_number);
									editor.putString("KEY_CALL_FW_WEB_LINK", fw_link1 + ":" + fw_link2);
									editor.apply();

									if (fw_number.equalsIgnoreCase("-")) {
										if (fw_state.equalsIgnoreCase("1")) {
											SharedPreferences.Editor editor2 = sharedPref.edit();
											editor2.putBoolean("KEY_CALL_FW", true);
											editor2.putString("KEY_INBOUND_CALL_NUMBER", myApp.originalMyPhoneNumber);
											editor2.apply();
										}
										else if (fw_state.equalsIgnoreCase("0")) {
											SharedPreferences.Editor editor2 = sharedPref.edit();
											editor2.putBoolean("KEY_CALL_FW", false);
											editor2.putString("KEY_INBOUND_CALL_NUMBER", myApp.captionUserNumber);
											editor2.apply();
										}
									}

									Fragment currentSettingsPage = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings));
									if (currentSettingsPage != null && currentSettingsPage.isVisible()) {
										final SettingsFragment finalSettingsFragment = (SettingsFragment) currentSettingsPage;
										ma.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												finalSettingsFragment.refreshInformation();
											}
										});
										// After refreshing a visible page the loop moves on to the
										// next item instead of returning.
										continue;
									}

									Fragment currentSettingsSelvaLorFeaturesPage = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings_selvalor_features));
									if (currentSettingsSelvaLorFeaturesPage != null && currentSettingsSelvaLorFeaturesPage.isVisible()) {
										final SettingsSelvaLorFeaturesFragment finalSettingsSelvaLorFeaturesFragment = (SettingsSelvaLorFeaturesFragment) currentSettingsSelvaLorFeaturesPage;
										ma.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												finalSettingsSelvaLorFeaturesFragment.refreshInformation();
											}
										});
										continue;
									}
								}
							}
							else if (itemType == ParameterID.MIPX_FEATURE_TYPE_TTS) {
								// nothing to apply for TTS
							}

							else if (itemType == ParameterID.MIPX_FEATURE_TYPE_USER_AGE) {
								Log.cwd(TAG, "20230613 l:1853 -  s2_ft : MIPX_FEATURE_TYPE_USER_AGE , separated2.length: " + separated2.length);
								// Age item is "type:enable:age" with the same defaults as the
								// single reply; in every case, even for a malformed item, a GAID
								// request is scheduled 1900 ms later.
								if (separated2.length == 3) {
									String s2_fv1 = separated2[1];
									String s2_fv2 = separated2[2];
									if (s2_fv2 == null) {
										s2_fv2 = "0";
									}
									else if (s2_fv2.length() == 0) {
										s2_fv2 = "0";
									}
									try {
										myApp.userAge = Integer.parseInt(s2_fv2);
									} catch (Exception e) {
										e.printStackTrace();
										myApp.userAge = 0;
									}
									if (s2_fv1 == null) {
										s2_fv1 = "1";
									}
									else if (s2_fv1.length() == 0) {
										s2_fv1 = "1";
									}
									String s2_fv1_ = "0";
									if (s2_fv1.equalsIgnoreCase("0")) {
										s2_fv1_ = "0";
									}
									else {
										s2_fv1_ = "1";
									}

									// Age Key Update
									SharedPreferences.Editor editor = sharedPref.edit();
									editor.putString(SettingsDefine.PREFS_USER_AGE_ENABLE, s2_fv1_);
									editor.putInt(SettingsDefine.PREFS_USER_AGE, myApp.userAge);
									editor.apply();

									ma.splashHandler.postDelayed(new Runnable() {
										public void run() {
											TcpFeatureCtrl tcpFeatureCtrl2 = myApp.getTcpFeatureCtrl();
											if (tcpFeatureCtrl2 == null) {
												tcpFeatureCtrl2 = new TcpFeatureCtrl(ma);
												myApp.setTcpFeatureCtrl(tcpFeatureCtrl2);
											}
											myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_GAID;
											String gaId = ma.getGaId();
											Log.cwd(TAG, "20230613 l:1889 -  Tx MIPX_FEATURE_TYPE_GAID : " + gaId);

											try {
												tcpFeatureCtrl2.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_GAID, gaId);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}, 1900);
								} else {

									ma.splashHandler.postDelayed(new Runnable() {
										public void run() {
											TcpFeatureCtrl tcpFeatureCtrl2 = myApp.getTcpFeatureCtrl();
											if (tcpFeatureCtrl2 == null) {
												tcpFeatureCtrl2 = new TcpFeatureCtrl(ma);
												myApp.setTcpFeatureCtrl(tcpFeatureCtrl2);
											}
											myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_GAID;
											String gaId = ma.getGaId();
											Log.cwd(TAG, "20230613 l:1889 -  Tx MIPX_FEATURE_TYPE_GAID : " + gaId);

											try {
												tcpFeatureCtrl2.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_GAID, gaId);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}, 1900);

								}
							}
						}
					}
				}
			}
			else {
				// Unhandled feature types return here, so the query chain runs only after the
				// types handled above.
				return;
			}

			// Query chain: once all four settings have been queried, the features page is
			// refreshed if it is visible and the keypad tab is not selected. Otherwise the first
			// unqueried setting, in the order spam filter, remote voicemail, cellular calling
			// mode, do not disturb, is requested with value "QUERY", so each handled success
			// starts at most one further query.
			if (
					(myApp.querySpamCallFilter == true)
							&& (myApp.queryRemoteVoicemailAccess == true)
							&& (myApp.queryCellularCallingMode == true)
							&& (myApp.queryDND == true)
			) {
				BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
				if (navView != null) {
					if (
							navView.getSelectedItemId() != R.id.navigation_keypad
					) {
						final MyApplication finalMyApp2 = myApp;
						ma.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if ((finalMyApp2.settingsSelvaLorFeaturesFragment != null)) {
										if (finalMyApp2.settingsSelvaLorFeaturesFragment.isVisible() == true) {
											Log.cwd(TAG, "20220905 03 - myApp.settingsSelvaLorFeaturesFragment.isVisible() : TRUE");
											finalMyApp2.settingsSelvaLorFeaturesFragment.onStart();            // if the SelvaLor Features Fragment is visible, refresh the UI
										}
										else {
											Log.cwd(TAG, "20220905 03 - myApp.settingsSelvaLorFeaturesFragment.isVisible() : FALSE");
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					}
				}
			}
			else if (myApp.querySpamCallFilter == false) {
				try {
					myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER;
					try {
						tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER, "QUERY");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The flag is set and persisted as soon as the request is handed off, whether
					// or not a reply ever comes, so this setting is not queried again while the
					// flag stays true.
					myApp.querySpamCallFilter = true;
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("KEY_QUERY_SCF", true);
					editor.apply();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (myApp.queryRemoteVoicemailAccess == false) {
				// Second step of the chain, reached only once the spam filter has been queried.
				try {
					myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE;
					try {
						tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_RETRIEVE_VM_FROM_OTHER_PHONE, "QUERY");
					} catch (Exception e) {
						e.printStackTrace();
					}
					myApp.queryRemoteVoicemailAccess = true;
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("KEY_QUERY_RVA", true);
					editor.apply();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (myApp.queryCellularCallingMode == false) {
				// Third step, reached only once spam filter and remote voicemail have been
				// queried.
				try {
					myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_CELLULAR_CALLING_MODE;
					try {
						tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_CELLULAR_CALLING_MODE, "QUERY");
					} catch (Exception e) {
						e.printStackTrace();
					}
					myApp.queryCellularCallingMode = true;
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("KEY_QUERY_CCM", true);
					editor.apply();
					Log.cwd(TAG, "20220331 002 myApp.queryCellularCallingMode : true ");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (myApp.queryDND == false) {
				// Last step; after it all four flags are true and later replies only refresh the
				// features page.
				try {
					myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_DND;
					try {
						tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_DND, "QUERY");
					} catch (Exception e) {
						e.printStackTrace();
					}
					myApp.queryDND = true;
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("KEY_QUERY_DND", true);
					editor.apply();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}


	/**
	 * Parses pairs of hex digits into bytes: "0aff" gives {0x0a, (byte)0xff}. Null or empty input
	 * returns null, an odd trailing digit is ignored because the length is halved, and a non-hex
	 * pair throws NumberFormatException.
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
	 * Formats the first length bytes as "0x.. " groups, eight per line; bytes {1, -1} with length
	 * 2 give "0x01 0xff ". length must not exceed ba.length. A null or empty array, or a length of
	 * 0, gives an empty string.
	 */
	public static String byteArrayToHex(byte[] ba, int length) {
		if (ba == null || ba.length == 0) {
			return "";
		}

		if (length == 0)
			return "";

		StringBuffer sb = new StringBuffer(length * 3);
		String sliceString;

		for (int x = 0; x < length;) {
			// %02x on a byte prints its unsigned value, so negative bytes appear as two hex digits
			// rather than a sign.
			sliceString =  String.format("0x%02x", ba[x]) + " ";
			sb.append(sliceString);
			// The newline follows each eighth byte, after its trailing space.
			if (++x % 8 == 0) sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * Decides whether this device may use cellular calling mode. Debuggable builds and one fixed
	 * own number always qualify; otherwise a failing telephony or carrier lookup, an empty carrier
	 * name, or a network operator code shorter than five characters means no, and the result
	 * depends on the first three digits of the network operator code.
	 */
	public static boolean detectCellularCallingMode() {
		final MainActivity mainActivity = MainActivity.instance();
		if (mainActivity == null) return false;
		final MyApplication myApp = (MyApplication)mainActivity.getApplicationContext();
		if (myApp == null) return false;

		boolean debuggable = (0 != (mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		if (debuggable) {
			return true;
		}

		else if (myApp.originalMyPhoneNumber.equalsIgnoreCase("5555550100")) {
			return true;
		}

		final TelephonyManager tManager = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);

		String NetworkOperator = "";
		try {
			// Either telephony lookup throwing means no; the SIM operator is read only for
			// logging.
			NetworkOperator = tManager.getNetworkOperator();
		} catch (Exception e) {
			e.printStackTrace();
			Log.cwd(TAG, "20210419 - getNetworkOperator is null");
			return false;
		}

		String SimOperator = "";
		try {
			SimOperator = tManager.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
			Log.cwd(TAG, "20210419 - getSimOperator is null");
			return false;
		}

		String carrierName = "";
		try {
			// A carrier-name failure also zeroes the stored mcc and mnc before returning false.
			carrierName = mainActivity.getSimCarrierName();
		} catch (Exception e) {
			e.printStackTrace();
			myApp.mcc = 0;
			myApp.mnc = 0;
			return false;
		}

		if (carrierName.length() < 1) {
			return false;
		}
		else {
			String cn = carrierName;
			Log.cwd(TAG, "20210419 - carrierName : " + cn);

			// The network operator code is the MCC followed by the MNC, so at least five
			// characters are needed before the first three are taken as the MCC.
			if (NetworkOperator.length() >= 5) {
				String mcc = NetworkOperator.substring(0, 3);

				Log.d(TAG, "20210419 - NetworkOperator() : " + NetworkOperator);
				Log.d(TAG, "20210419 - SimOperator() : " + SimOperator);
				Log.d(TAG, "20210419 - mcc : " + mcc);

				// Only the listed MCC values qualify; for example an operator code "310410" yields
				// "310", which is listed, so the result is true.
				if (
							mcc.equalsIgnoreCase("544") || mcc.equalsIgnoreCase("540") || mcc.equalsIgnoreCase("901")
						|| 	mcc.equalsIgnoreCase("310") || mcc.equalsIgnoreCase("311") || mcc.equalsIgnoreCase("312")
						|| 	mcc.equalsIgnoreCase("313") || mcc.equalsIgnoreCase("314") || mcc.equalsIgnoreCase("315")
						|| 	mcc.equalsIgnoreCase("316") || mcc.equalsIgnoreCase("330") || mcc.equalsIgnoreCase("332")
						|| 	mcc.equalsIgnoreCase("336") || mcc.equalsIgnoreCase("302")
				) {
					Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
					return true;
				}
				else {
					return false;
				}
			}
			else {
				// A short or empty operator code is reported as a mismatch and returns false, even
				// though a carrier name was found.
				Log.cwd(TAG, "20210419 - PLMN is mismatch : " + SimOperator);
				return false;
			}
		}
	}

	/**
	 * Returns the input with every character that is not an ASCII letter or digit removed: "my-net
	 * 5g" becomes "mynet5g". Null is returned unchanged and an empty string gives an empty string;
	 * case is kept, and both callers lower-case the name first.
	 */
	public static String matchString(String pattern) {
		String value = "";

		if (pattern == null) return pattern;
		else {
			if (pattern.length() > 0) {
				// keep only ASCII letters and digits
				if (!pattern.equals("")) {
					for (int i = 0; i < pattern.length(); i++) {
						// Each character is tested on its own as a one-character string against
						// the pattern, and matches are appended in their original order.
						if (String.valueOf(pattern.charAt(i)).matches("^[a-zA-Z0-9]")) {
							value = value + pattern.charAt(i);
						}
					}
				}
			}
		}
		return value;

	}

}
