/*
 * Sends a VM item control request to the proxy server over TCP and handles its result.
 * ready_TCP_VM_ITEM_CONTROL checks stored state, then on a worker thread replaces any earlier
 * socket and connection, builds a length-prefixed, checksummed packet whose body bytes are shifted
 * by two offsets, sends it and arms a timeout timer. The socket, connection, listener, timer and
 * receive buffer are public fields, so the worker thread, the timer task and the static
 * DeVmItemControlResult reach the same state through myApp.getTcpVmItemControl().
 * DeVmItemControlResult cancels the timer and, when checkSum_OK is 0, schedules a VM info request.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class TcpVmItemControl {
	private static final String TAG = "TcpVmItemControl";

	private MainActivity mainActivity			= null;
	private MyApplication myApp					= null;

	private SharedPreferences sharedPref		= null;

	///////////////////////////////////////////////////////////////////////////
	/*-- 
	[LEN][MSG ID][CU NUMBER LEN][CU NUMBER][CONTROL][VM INFO NUMBER][VM INFO NUMBER 별 TIMESTAMP][CHECKSUM]
		ITEM			Length				Desc
		LEN				2bytes				MSG ID 부터 CHECKSUM 까지의 길이

		MSG ID			1byte

		CU NUMBER LEN	1byte

		CU NUMBER		CU NUMBER LEN bytes

		CONTROL			1byte

		VM INFO NUMBER	1byte				VM INFO list의 개수

		VM INFO NUMBER 별 TIMESTAMP				
						4 * VM INFO NUMBER 타임스템프 리스트(long time 초단위) 		

		CHECKSUM		1byte
	*/
	public int vmItemControl_Rx_Flag =0;
	/**
	 * Returns 0 once the thread starts, not once the packet is sent, and thread failures are only
	 * logged. It returns -1 with no MainActivity instance, -2 if APP_ACTION_REGISTER is false, -3
	 * for an empty VoIP token, and -4 if any of the first vmInfoNum millisecond timestamps is zero
	 * or negative.
	 */
	public int ready_TCP_VM_ITEM_CONTROL() throws IOException {
		String strLog = "ready_TCP_VM_ITEM_CONTROL()";

		MainActivity ma = MainActivity.instance();
		if(ma == null){
			Log.cwd(TAG, strLog + ": InnoCapActivity.instance() == null");
			return -1;
		}

		boolean actionRegister = sharedPref.getBoolean("APP_ACTION_REGISTER", false);
		if(actionRegister == false){
			return -2;
		}

		String VoIPToken = sharedPref.getString("KEY_VOIP_TOKEN", "");
		if(VoIPToken.length() < 1){
			return -3;
		}
		myApp.regid = VoIPToken;

		for(int i=0; i<myApp.vmInfoNum; i++){
			if(myApp.vmInfoNumTimeStamp[i] <= 0){
				return -4;
			}
		}
		//---
		Thread thread = new Thread() {
			@Override
			public void run() {
				MainActivity ma = MainActivity.instance();
				if(ma == null){
					return;
				}
				// The thread uses the instance registered in the application object, which need
				// not be this one, and stops silently if none is registered.
				TcpVmItemControl tcpVmItemControl = myApp.getTcpVmItemControl();
				if(tcpVmItemControl == null){
					return;
				}
				byte[] pkt = null;
				IpAddress ipAddr = null;
				try {
					ipAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					Log.tcp(TAG, "IpAddress Error : VM_ITEM_CONTROL");
					return;
				}

				// An earlier connection is halted and its socket closed before a new one opens, so
				// each instance keeps one request socket live.
				if(tcpVmItemControl.tcpConn_VM_ITEM_CONTROL != null){
					tcpVmItemControl.tcpConn_VM_ITEM_CONTROL.halt();
				}
				if(tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL != null){
					try{
						tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
				
				tcpVmItemControl.ipAddr_VM_ITEM_CONTROL = ipAddr;
				
				if(tcpVmItemControl.tcpConnLis_VM_ITEM_CONTROL	== null){
					tcpVmItemControl.tcpConnLis_VM_ITEM_CONTROL = new TcpConnectionListener_VM_ITEM_CONTROL(ma);
				}
				Log.tcp(TAG, "TcpSocket - VM_ITEM_CONTROL : start");
				try {
					tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL	= new TcpSocket(ipAddr_VM_ITEM_CONTROL, myApp.TCP_PROXY_SERVER_PORT, null);
				} catch (IOException e) {
					e.printStackTrace();
					Log.tcp(TAG, "TcpSocket Error : VM_ITEM_CONTROL");
					if(tcpVmItemControl.tcpConn_VM_ITEM_CONTROL != null){
						tcpVmItemControl.tcpConn_VM_ITEM_CONTROL.halt();
					}
					if(tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL != null){
						try{
							tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL.close();
						}catch(IOException ee){
							ee.printStackTrace();
						}
					}
					return;
				}

				Log.tcp(TAG, "20210714 020 TcpConnection - VM_ITEM_CONTROL : start");
				tcpVmItemControl.tcpConn_VM_ITEM_CONTROL		= new TcpConnection(tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL, tcpVmItemControl.tcpConnLis_VM_ITEM_CONTROL);

				// Clears the receive length and buffer before sending, so bytes from an earlier
				// reply are not mixed with the new one.
				tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL_rxDataLen = 0;
				java.util.Arrays.fill(tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL_rxData, (byte) 0);


				pkt = new byte[1024];
				Arrays.fill( pkt, (byte) 0 );

				int dl = 0;

				pkt[0] = 0;	// len
				pkt[1] = 0; // len -> checksum 이후 지정
				dl = 2;

				pkt[dl++] = (byte)MsgID.MIPX_MSG_VM_ITEM_CONTROL;

				// With no cached number, it is read from preferences with "NONE" as default and
				// cached on myApp.
				if(myApp.captionUserNumber == null){
					myApp.captionUserNumber = "";
					myApp.captionUserNumber = sharedPref.getString("CaptionUserNumber", "NONE");
				}

				String CaptionUserNumber = myApp.captionUserNumber;
				int CaptionUserNumberSize = CaptionUserNumber.getBytes().length;
				pkt[dl++] = (byte) CaptionUserNumberSize;

				for(int i=0; i<CaptionUserNumber.getBytes().length; i++){
					pkt[dl+i] = CaptionUserNumber.getBytes()[i];
				}
				dl += CaptionUserNumber.getBytes().length;
				Log.tcp("VM_ITEM_CONTROL", "CU Number : " + CaptionUserNumber);

				pkt[dl] = (byte) myApp.vmControl;
				dl++;
				Log.tcp("VM_ITEM_CONTROL", "Control : " + myApp.vmControl);

				pkt[dl] = (byte) myApp.vmInfoNum;
				dl++;
				Log.tcp("VM_ITEM_CONTROL", "InfoNum : " + myApp.vmInfoNum);

				// Milliseconds become whole seconds written big-endian, e.g. 1,000,000,000,000 ms
				// gives 1,000,000,000 = 0x3B9ACA00, written 3B 9A CA 00.
				for(int i=0; i<myApp.vmInfoNum; i++){
					int timeStamp = (int)(myApp.vmInfoNumTimeStamp[i] / 1000);
					pkt[dl] 	= (byte)((timeStamp>>24) & 255);		// time 	(ms -> sec)
					pkt[dl + 1] = (byte)((timeStamp>>16) & 255);		// time	
					pkt[dl + 2] = (byte)((timeStamp>>8) & 255);		// time	
					pkt[dl + 3] = (byte)(timeStamp & 255);		// time

					dl = dl + 4;
					Log.tcp("VM_ITEM_CONTROL", "vmInfoNumTimeStamp["+i+"] : " + timeStamp);
				}

				// Checksum
				int checksum = 0;
				// Sums the signed bytes before the checksum and keeps the low 8 bits; the length
				// bytes are still 0 here.
				for (int i=0; i<dl; i++) {
					checksum += pkt[i];
				}
				pkt[dl] = (byte)checksum;
				dl++;

				// Length covers MSG ID through checksum. With CU number "123" and one timestamp:
				// 1+1+3+1+1+4+1 = 12, so dl is 14 and the header is 00 0C.
				pkt[0] = (byte) ((((dl - 2))>>8) & 255);
				pkt[1] = (byte) (((dl - 2)) & 255);

				// fl is the unsigned sum of the two length bytes (12 above), added with 8-bit wrap
				// to each byte from MSG ID up to, not including, the checksum.
				int fl = (0x00FF & (pkt[0])) +(0x00FF & (pkt[1]));
				for(int i=2; i<dl-1; i++){
					pkt[i] += fl;
				}

				// kn comes from the already shifted CU NUMBER LEN byte and the byte after it
				// (first CU number byte, or CONTROL for an empty number), masked to 8 bits, and is
				// added from index 5 up to the checksum. Example: pkt[3]=3+12=15,
				// pkt[4]=0x31+12=61, kn=76.
				tcpVmItemControl.tcp_VM_ITEM_CONTROL_kn = (0x00FF & (pkt[3])) + (0x00FF & (pkt[4]));
				tcpVmItemControl.tcp_VM_ITEM_CONTROL_kn = 0xFF & (tcpVmItemControl.tcp_VM_ITEM_CONTROL_kn);

				int kn = tcpVmItemControl.tcp_VM_ITEM_CONTROL_kn;
				for(int i=5; i<dl-1; i++){
					pkt[i] += kn;
				}

				Log.tcp(TAG, "VM_ITEM_CONTROL tx -> fl:" + fl + ", kn:" + kn);

				if(tcpVmItemControl.tcpConn_VM_ITEM_CONTROL == null){
					return;
				}

				try{
					// On a send failure the connection is halted, the socket closed, and no timer
					// is armed.
					tcpVmItemControl.tcpConn_VM_ITEM_CONTROL.send(pkt, 0, dl);
				}catch(IOException e){
					e.printStackTrace();
					if(tcpVmItemControl.tcpConn_VM_ITEM_CONTROL != null){
						tcpVmItemControl.tcpConn_VM_ITEM_CONTROL.halt();
					}
					if(tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL != null){
						try{
							tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL.close();
						}catch(IOException ee){
							ee.printStackTrace();
						}
					}
					return;
				}
	
				// 리턴 대기 타이머
				if(tcpVmItemControl.TCP_VM_ITEM_CONTROL_Rx_timer == null){
					try{
						tcpVmItemControl.TCP_VM_ITEM_CONTROL_Rx_timer = new Timer();
						tcpVmItemControl.TCP_VM_ITEM_CONTROL_Rx_timer.schedule(new TimerTask() {
							@Override
							public void run() {
								MainActivity ma = MainActivity.instance();
								if(ma == null){
									return;
								}
								TcpVmItemControl tcpVmItemControl = myApp.getTcpVmItemControl();

								tcpVmItemControl.TCP_VM_ITEM_CONTROL_Rx_timer = null;

								if(tcpVmItemControl.tcpConn_VM_ITEM_CONTROL != null){
									tcpVmItemControl.tcpConn_VM_ITEM_CONTROL.halt();
								}
								if(tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL != null){
									try{
										tcpVmItemControl.tcpSocket_VM_ITEM_CONTROL.close();
									}catch(IOException e){
										e.printStackTrace();
									}
								}
								ma.checkDataNetworkType();
							}
						}, ParameterID.TCP_RX_MSG_TIMER_VALUE /*ms*/);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		};
	
		thread.start();
		return 0;
	}
	public Handler handler = null;

	public int tcpSocket_VM_ITEM_CONTROL_rxDataLen = 0;
	public byte[] tcpSocket_VM_ITEM_CONTROL_rxData  = null;

	public IpAddress ipAddr_VM_ITEM_CONTROL = null;
	public TcpSocket tcpSocket_VM_ITEM_CONTROL = null;
	public TcpConnection tcpConn_VM_ITEM_CONTROL = null;
	public TcpConnectionListener_VM_ITEM_CONTROL tcpConnLis_VM_ITEM_CONTROL = null;

	public Timer TCP_VM_ITEM_CONTROL_Rx_timer = null;

	public int tcp_VM_ITEM_CONTROL_kn = 0;
	///////////////////////////////////////////////////////////////////////////

	public static byte[] hexToByteArray(String hex) {
		// Two hex characters per byte, e.g. "0aFF" gives {0x0A, (byte)0xFF}; an odd last character
		// is dropped, null or empty returns null, a non-hex pair throws NumberFormatException.
		if ( hex == null || hex.length() == 0 ) {
			return null;
		}
		byte[] ba = new byte[hex.length() / 2];
		for (int i = 0; i < ba.length; i++) {
			ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return ba;
	}

	/**
	 * Formatter prints negative bytes as unsigned, so {0x0A, -1} with length 2 gives "0x0a 0xff ";
	 * a newline follows every eighth entry.
	 */
	public static String byteArrayToHex(final byte[] buf, int length) {
		if ( buf == null || buf.length == 0 ) {
			return "";
		}
		if ( length == 0 ) {
			return "";
		} 

		StringBuilder sb = new StringBuilder(length * 3);
		for( int i = 0; i < length; i++ ) {
			sb.append(String.format("0x%02x", buf[i]) + " ");
			if( (i+1) % 8 == 0 ) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Must run before ready_TCP_VM_ITEM_CONTROL, which reads sharedPref and myApp.
	 */
	public TcpVmItemControl(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		myApp = (MyApplication) mainActivity.getApplicationContext();
		sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		tcpSocket_VM_ITEM_CONTROL_rxData = new byte[1024];
	}

	//////////////////////////////////////////////////////////////////////////////
	public static void DeVmItemControlResult(String outCaptionUserNumber, int outControl, int checkSum_OK)
	{
		// Looks up the registered instance and returns silently if the activity, application or
		// instance is missing.
		Log.cwd(TAG, "20210714 020 20210324 - DeVmItemControlResult: cuNumber: " + outCaptionUserNumber + ", control: " + outControl + ", checkSumResult: " + checkSum_OK);
		MainActivity ma = MainActivity.instance();	if(ma == null){ return; }
		MyApplication myApp = (MyApplication)ma.getApplicationContext();	if(myApp == null){ return; }
		TcpVmItemControl tcpVmItemControl = myApp.getTcpVmItemControl();	if(tcpVmItemControl == null){ return; }

		// Cancelling here stops the timer task from tearing down the connection after a reply.
		if(tcpVmItemControl.TCP_VM_ITEM_CONTROL_Rx_timer != null) {
			tcpVmItemControl.TCP_VM_ITEM_CONTROL_Rx_timer.cancel();
			tcpVmItemControl.TCP_VM_ITEM_CONTROL_Rx_timer = null;
		}

		// Only 0 continues: a new thread posts to mHandler with a 100 ms delay, creating and
		// registering a TcpGetVmInfo if none exists. Exceptions from that request are only
		// printed.
		if(checkSum_OK == 0) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					MainActivity ma = MainActivity.instance();
					if (ma == null) {
						return;
					}

					Log.cwd(TAG, "20210714 020 20210714 - 003 ready_TCP_GET_VM_INFO()");

					Handler mHandler = ma.mHandler;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
							if (tcpGetVmInfo == null) {
								tcpGetVmInfo = new TcpGetVmInfo(ma);
								myApp.setTcpGetVmInfo(tcpGetVmInfo);
							}
							try {
								tcpGetVmInfo.ready_TCP_GET_VM_INFO();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 100);
				}
			};
			thread.start();
		}
	}
	//////////////////////////////////////////////////////////////////////////////
}
