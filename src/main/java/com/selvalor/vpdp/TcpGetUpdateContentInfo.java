/*
 * Sends a request to the TCP proxy server asking for update content information, and shows a
 * non-cancelable update dialog that leads to the store page when a good reply comes back.
 * ready_TCP_GET_UPDATE_CONTENT_INFO works on a new thread: it resolves the proxy address, halts
 * and closes any earlier connection and socket, then opens a new socket and TcpConnection with a
 * listener. It then builds and encodes the message, sends it, and arms a one-shot timer. The
 * static DeGetUpdateContentInfoResult handles the reply: it cancels that shared timer and, if the
 * checksum result is 0, posts the dialog to the UI thread. If no reply cancels the timer first,
 * the timer tears down the connection and calls checkDataNetworkType.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

class TcpGetUpdateContentInfo {

	private static final String TAG = "TcpGetUpdateContentInfo";

	
	private MainActivity mainActivity = null;
	private MyApplication myApp = null;
	private SharedPreferences sharedPref = null;

	public Handler handler = null;
	
	/**
	 * Receive length and buffer; the constructor sizes the buffer at 1024 bytes, and each request
	 * resets the length to 0 and zeroes the buffer before sending.
	 */
	public int tcpSocket_GET_UPDATE_CONTENT_INFO_rxDataLen = 0;
	public byte[] tcpSocket_GET_UPDATE_CONTENT_INFO_rxData = null;	
	public IpAddress ipAddr_GET_UPDATE_CONTENT_INFO = null;
	public TcpSocket tcpSocket_GET_UPDATE_CONTENT_INFO = null;
	public TcpConnection tcpConn_GET_UPDATE_CONTENT_INFO = null;
	public TcpConnectionListener_GET_UPDATE_CONTENT_INFO tcpConnLis_GET_UPDATE_CONTENT_INFO = null;
	/**
	 * Non-null only while a request waits for its reply; both the send thread and the result
	 * handler read and clear it.
	 */
	public Timer TCP_GET_UPDATE_CONTENT_INFO_Rx_timer = null;
	/**
	 * Holds the second additive key used when encoding the most recent request, so other code
	 * holding this object can read it.
	 */
	public int tcp_GET_UPDATE_CONTENT_INFO_kn = 0;	
	
	
	
	public TcpGetUpdateContentInfo( MainActivity mainActivity ) {
		this.mainActivity = mainActivity;
		myApp = ((MyApplication)(mainActivity.getApplicationContext()));
		
		sharedPref = this.mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		
		tcpSocket_GET_UPDATE_CONTENT_INFO_rxData = new byte[1024];

	}
	
	
	
    /**
     * Does nothing unless a MainActivity instance exists and the APP_ACTION_REGISTER preference is
     * true (default false). The IOException in the signature never escapes, because every I/O
     * failure inside the thread is caught and ends the thread.
     */
    public void ready_TCP_GET_UPDATE_CONTENT_INFO() throws IOException {
    	final MainActivity mySelvaLor = MainActivity.instance();
    	if( mySelvaLor == null ) {
    		Log.cwd(TAG, "ready_TCP_GET_UPDATE_CONTENT_INFO(): InnoCapActivity.instance() == null");
    		return;
    	}        	
    	if( sharedPref.getBoolean("APP_ACTION_REGISTER", false) == false ) {
    		return;
    	}

        
        // start thread
    	new Thread() { public void run() {

    		final MainActivity mySelvaLor = MainActivity.instance();
    		if( mySelvaLor == null ) {
    			return;
    		}

    		
            // TCP_PROXY_SERVER
            try {
    			// A failed lookup ends the thread before any connection state is touched.
    			ipAddr_GET_UPDATE_CONTENT_INFO = IpAddress.getByName( myApp.TCP_PROXY_SERVER_IP );
    		} catch(UnknownHostException e) {
    			e.printStackTrace(); 
    			
   	            Log.tcp( TAG, "IpAddress Error : GET_WEB_INFO" );
   	            return;
    		}
            
            
            // disconnect old 
            if( tcpConn_GET_UPDATE_CONTENT_INFO != null ) tcpConn_GET_UPDATE_CONTENT_INFO.halt();
            // The previous connection is halted and its socket closed before a new one is opened,
            // so at most one request connection is live at a time.
            if( tcpSocket_GET_UPDATE_CONTENT_INFO != null ) {
				try {
					tcpSocket_GET_UPDATE_CONTENT_INFO.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            	
            }

            // The listener is made once and reused for every later connection.
            if( tcpConnLis_GET_UPDATE_CONTENT_INFO == null ) tcpConnLis_GET_UPDATE_CONTENT_INFO = new TcpConnectionListener_GET_UPDATE_CONTENT_INFO( mySelvaLor );
            
            
            // start TCP connection
    		Log.tcp( TAG, "TcpSocket - GET_WEB_INFO : start" );
            try {
				// If construction fails the field keeps the previous, already closed socket, so
				// the cleanup below only repeats the halt and close.
				tcpSocket_GET_UPDATE_CONTENT_INFO = new TcpSocket( ipAddr_GET_UPDATE_CONTENT_INFO, myApp.TCP_PROXY_SERVER_PORT, null );
			} catch (IOException e) {
				e.printStackTrace();
				
	            Log.tcp( TAG, "TcpSocket Error : GET_WEB_INFO" );

                if( tcpConn_GET_UPDATE_CONTENT_INFO != null ) {
                	tcpConn_GET_UPDATE_CONTENT_INFO.halt();					
                }
                if( tcpSocket_GET_UPDATE_CONTENT_INFO != null ) {
                	try {
						tcpSocket_GET_UPDATE_CONTENT_INFO.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}	
                }
                return;
			}
            
    		Log.tcp( TAG, "TcpConnection - GET_WEB_INFO : start" );
    		tcpConn_GET_UPDATE_CONTENT_INFO = new TcpConnection( tcpSocket_GET_UPDATE_CONTENT_INFO, tcpConnLis_GET_UPDATE_CONTENT_INFO );

            
        	// initial 
            tcpSocket_GET_UPDATE_CONTENT_INFO_rxDataLen = 0;
        	Arrays.fill( tcpSocket_GET_UPDATE_CONTENT_INFO_rxData, (byte)0);
        	
            // prepare data
            byte []data = new byte[ 1024 ];
            // Write cursor into data; after the DevID it is the index where the checksum byte
            // goes, so the full message is dt+1 bytes.
            int dt = 0;

            
            // initial            
        	Arrays.fill( data, (byte)0);
        	
        	
            // 0. Byte Size : 2 Bytes
        	data[dt++] = 0;   // calculated after the message is finished
        	// The two length bytes stay 0 until the end, so they count as 0 in the checksum.
        	data[dt++] = 0;    
        	
        	// 1. Message ID (MIPX_MSG_GET_UPDATE_CONTENT_INFO_V2)
        	data[dt++] = (byte)( MsgID.MIPX_MSG_GET_UPDATE_CONTENT_INFO_V2 );
        	
        
        	// 2. OS : 1 byte
        	data[dt++] = (byte)(  ParameterID.MIPX_OS_TYPE_ANDROID );


        	// 3. CaptionUserNumber
        	if( myApp.captionUserNumber == null ) myApp.captionUserNumber = "";
        	
        	// 3.1 CaptionUserNumber - Byte Array Size
        	data[dt++] = (byte)( myApp.captionUserNumber.getBytes().length );
        	
        	// 3.2 CaptionUserNumber - Byte Array
        	for(int i = 0; i< myApp.captionUserNumber.getBytes().length; i++ ) {
        		// The number is written with the platform default charset, preceded by a one-byte
        		// count of its bytes.
        		data[dt++] = myApp.captionUserNumber.getBytes()[i];
        	}        	
        	
        	
        	// 4. DevID
        	// 4.1 DevID - Type
        	data[dt++] = (byte)( 1 );
        	
        	// 4.2 DevID - Value
        	data[dt++] = (byte)( (myApp.devIdx >> 56) & 0xff );
        	// DevID value bytes go out with the largest shift first, from 56 down to 0, so the
        	// most significant byte leads.
        	data[dt++] = (byte)( (myApp.devIdx >> 48) & 0xff );
        	data[dt++] = (byte)( (myApp.devIdx >> 40) & 0xff );
        	data[dt++] = (byte)( (myApp.devIdx >> 32) & 0xff );
        	data[dt++] = (byte)( (myApp.devIdx >> 24) & 0xff );
        	data[dt++] = (byte)( (myApp.devIdx >> 16) & 0xff );
        	data[dt++] = (byte)( (myApp.devIdx >> 8) & 0xff );
        	data[dt++] = (byte)( (myApp.devIdx >> 0) & 0xff );
        	
        	Log.cwd(TAG, "GET_UPDATE_CONTENT_INFO DevIdx: "+ myApp.devIdx );


            //5. check sum (taken before the byte size is filled in)
        	int checksum = 0;
        	// The checksum is a sum of signed bytes from index 0 up to dt-1, and its low 8 bits
        	// are stored at data[dt]. For example, bytes 0,0,5,2 give 7, while a byte 0xF0 adds
        	// -16.
        	for(int i=0; i<dt; i++ ) checksum+=(int)(data[i]);
        	data[dt] = (byte)(checksum);
        	
        	
        	//6. calculate the Byte Size                                    
        	data[0] = (byte)( ((dt+1)-2) >> 8 & 0xff );   
        	// The length field counts every byte after itself, checksum included: dt+1-2. With dt
        	// = 20 the message is 21 bytes, data[0] = 0 and data[1] = 19.
        	data[1] = (byte)( ((dt+1)-2) & 0xff );  

        	
            //7. encrypt
        	int fl = (data[0]&0xff)+(data[1]&0xff);
        	
        	// fl, the sum of the two length bytes, is added with byte wraparound to every byte
        	// from index 2 through dt-1. The length bytes and the checksum byte at dt are left
        	// unchanged. With length 19, each of those bytes grows by 19 mod 256.
        	for(int i=2; i<(dt+1)-1; i++ ) data[i]+=(data[0]&0xff)+(data[1]&0xff);
        	
        	
        	// kn is taken from bytes 3 and 4 after the fl shift and masked into 0..255. Because
        	// the next loop starts at index 5, bytes 3 and 4 go out exactly as used here, so kn
        	// can be recomputed from the bytes as sent.
        	int kn = ( ((data[3]&0xff) + (data[4]&0xff)) & 0xff );

        	tcp_GET_UPDATE_CONTENT_INFO_kn = kn;
        	
        	
        	for(int i=5; i<(dt+1)-1; i++ ) data[i]+=kn;

        	Log.tcp(TAG, "GET_UPDATE_CONTENT_INFO tx -> fl:"+fl+", kn:"+kn);

        	////////////////////////////////////////////////////////////////
            // Send Data to Server - GET_UPDATE_CONTENT_INFO
        	if( tcpConn_GET_UPDATE_CONTENT_INFO == null ) return;
        	try {
				// Sends dt+1 bytes, from the length field through the checksum.
				tcpConn_GET_UPDATE_CONTENT_INFO.send(data, 0, dt+1);
			} catch (IOException e) {
				e.printStackTrace();

                if( tcpConn_GET_UPDATE_CONTENT_INFO != null ) {
                	tcpConn_GET_UPDATE_CONTENT_INFO.halt();					
                }
                if( tcpSocket_GET_UPDATE_CONTENT_INFO != null ) {
                	try {
						tcpSocket_GET_UPDATE_CONTENT_INFO.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}	
                }
                return;
			}

            
            
        
            // set Timer
            if( TCP_GET_UPDATE_CONTENT_INFO_Rx_timer == null ) {
	              // A new timer is armed only when none is pending. If a timer from an earlier
	              // request is still pending it is kept, and the timeout keeps counting from that
	              // earlier send.
	              try {

	            	  TCP_GET_UPDATE_CONTENT_INFO_Rx_timer = new Timer();
	            	  // One-shot TimerTask that runs after ParameterID.TCP_RX_MSG_TIMER_VALUE
	            	  // milliseconds unless DeGetUpdateContentInfoResult cancels it first.
	            	  TCP_GET_UPDATE_CONTENT_INFO_Rx_timer.schedule(new TimerTask() {
	            		  @Override
	            		  public void run() {

	            			  final MainActivity mySelvaLor = MainActivity.instance();
	            			  if( mySelvaLor == null ) return;
	            				 
	            			  // Clearing the field lets the next request arm a fresh timer. The
	            			  // connection is then dropped and the data network type rechecked.
	            			  TCP_GET_UPDATE_CONTENT_INFO_Rx_timer = null;
	            			  
	            			  // disconnect 
	            			  if( tcpConn_GET_UPDATE_CONTENT_INFO!= null ) {
	            		    	  tcpConn_GET_UPDATE_CONTENT_INFO.halt();					
	            			  }
	            			  if( tcpSocket_GET_UPDATE_CONTENT_INFO != null ) {
	            		    	  try {
	            					tcpSocket_GET_UPDATE_CONTENT_INFO.close();
	            				} catch (IOException e) {
	            					e.printStackTrace();
	            				}	
	            			  }
	            			  
							// to check the data network 
	            			  mySelvaLor.checkDataNetworkType();	              			  
	              			  
	            		  }
	            	  }, ParameterID.TCP_RX_MSG_TIMER_VALUE);	
	            	  
	            	  
	              } catch(Exception e) {
	            	  e.printStackTrace();
	              }

        	  }		
              
    		
    		
    		}}.start();
	}
	
    /**
     * Static entry point for the reply. It reaches the live instance through MyApplication, and
     * without an activity, an application or an instance it returns without doing anything.
     */
    public static void DeGetUpdateContentInfoResult( final String strUpdateContent, int checkSumResult ) {
        Log.tcp( TAG, "DeGetUpdateContentInfoResult: Content: "+strUpdateContent+", checkSumResult: "+checkSumResult );
    	
    		
    		final MainActivity mySelvaLor = MainActivity.instance();
    		if( mySelvaLor == null ) {
    			return;
    		}
            final MyApplication myApp = ((MyApplication)(mySelvaLor.getApplicationContext()));
            if( myApp == null ) {
            	return;
            }  
        	
	        TcpGetUpdateContentInfo tcpGetUpdateContentInfo = myApp.getTcpGetUpdateContentInfo();
	        if( tcpGetUpdateContentInfo == null ) {
        		return;
        	}
	        
	        // stop the timer
        	if( tcpGetUpdateContentInfo.TCP_GET_UPDATE_CONTENT_INFO_Rx_timer != null ) {
        		// The timer is cancelled before anything else, so a late timeout cannot drop the
        		// connection or trigger the network check after a reply has arrived.
        		tcpGetUpdateContentInfo.TCP_GET_UPDATE_CONTENT_INFO_Rx_timer.cancel();
        		tcpGetUpdateContentInfo.TCP_GET_UPDATE_CONTENT_INFO_Rx_timer=null;
        	}

        	// Only a result of 0 shows the dialog; any other value is only logged.
        	if( checkSumResult == 0 ) {        		
    			
        		// The dialog must be built on the UI thread, and the activity and application are
        		// fetched again because they may have changed by the time this runs.
        		mySelvaLor.runOnUiThread(new Runnable() {
        			public void run() {

            			final MainActivity mySelvaLor = MainActivity.instance();
            			if( mySelvaLor == null ) {
                			return;
                		}
                        final MyApplication myApp = ((MyApplication)(mySelvaLor.getApplicationContext()));
                        // A non-null alertDialogAppUpgradeRequired acts as a guard against
                        // stacking a second dialog; only the OK button clears it.
                        if( myApp == null || myApp.alertDialogAppUpgradeRequired != null ) {   // its dialog is up already
                        	return;
                        }  
        				
        				AlertDialog.Builder alertDialogBuilder;
        				// Dialog theme depends on the SDK level: exactly 21 uses the platform
        				// Material alert theme, 22 and above the app style, and older levels the
        				// default.
        				if( Build.VERSION.SDK_INT == 21) {         // Android 5.0 - 5.0.2
        					alertDialogBuilder = new AlertDialog.Builder(mySelvaLor, android.R.style.Theme_Material_Dialog_Alert);
        				}
        				else if( Build.VERSION.SDK_INT >=22) {    //  Android 5.1 -
        					alertDialogBuilder = new AlertDialog.Builder(mySelvaLor, R.style.AlertDialogStyle1);
        				}
        				else {   // older versions
        					alertDialogBuilder = new AlertDialog.Builder(mySelvaLor);
        				}
        				alertDialogBuilder.setTitle( "Update "+mySelvaLor.getString(R.string.app_name) );
        				alertDialogBuilder.setMessage( mySelvaLor.getString(R.string.selvalor_app_update) +"\n"+ strUpdateContent );
        				alertDialogBuilder
        				.setPositiveButton(mySelvaLor.getString(R.string.dialog_ok),
        					      new DialogInterface.OnClickListener() {
        				
        					@Override
        					public void onClick(DialogInterface dialog,int which) {

        		    			final MainActivity mySelvaLor = MainActivity.instance();
        		    			if( mySelvaLor == null ) {
        		        			return;
        		        		}
        		                final MyApplication myApp = ((MyApplication)(mySelvaLor.getApplicationContext()));
        		                if( myApp == null ) {
        		                	return;
        		                }  
                				
        						// Clearing the guard lets a later result show the dialog again.
        						myApp.alertDialogAppUpgradeRequired = null;

        						Log.cwd( TAG, "LegalAgreement : line:18042" );
        						// This Handler is created inside onClick on the UI thread, so the
        						// store launch runs after the click handling returns and the
        						// dialog is dismissed.
        						Handler handler = new Handler();
        						handler.post(new Runnable() {

        							@Override
        							public void run() {

        				    			final MainActivity mySelvaLor = MainActivity.instance();
        				    			if( mySelvaLor == null ) {
        				        			return;
        				        		}
        				                
        								Intent intent = new Intent(Intent.ACTION_VIEW);
        								// The market: scheme opens this package's store page. If
        								// no activity handles it, the exception is only printed.
        								intent.setData(Uri.parse("market://details?id="+mySelvaLor.getPackageName()));   // find the app by package name
        								try {
        									mySelvaLor.startActivity(intent);
        								} catch (ActivityNotFoundException ex) {
        									ex.printStackTrace();
        								}
        							}
        						});
        					
        					    dialog.dismiss();
        					
        					}
        				});
        				
    					try {
    					    myApp.alertDialogAppUpgradeRequired = alertDialogBuilder.create();
    					    myApp.alertDialogAppUpgradeRequired.show();
    					    // The title view is looked up through the platform "alertTitle"
    					    // identifier. If it is not found, setGravity throws, the catch below
    					    // takes it, and the dialog stays shown but still cancelable.
    					    TextView textView = (TextView) myApp.alertDialogAppUpgradeRequired.findViewById(mySelvaLor.getApplicationContext()
                                    .getResources().getIdentifier("alertTitle", "id", "android"));
    					    textView.setGravity(Gravity.CENTER);
    					    textView = (TextView) myApp.alertDialogAppUpgradeRequired.findViewById(android.R.id.message);
    					    textView.setGravity(Gravity.START);
    					    
    				        // Made non-cancelable after show, so the OK button is the only way to
    				        // close the dialog.
    				        myApp.alertDialogAppUpgradeRequired.setCancelable(false);
   					    } catch( Exception e) {
    					    e.printStackTrace();
        				}
        			}
    			});


        	} else {
        		Log.d( TAG, "DeGetUpdateContentInfoResult : checkSum Failure");
        	}    		
        
	}
	
	
	/**
	 * Two hex characters make each byte, and a trailing odd character is ignored. For example,
	 * "0aff" gives {10, -1}. Null or empty input returns null, and non-hex characters throw
	 * NumberFormatException.
	 */
	public static byte[] hexToByteArray(String hexStr)
	{
		if (hexStr == null || hexStr.length() == 0) {
			return null;
		}
		int len = hexStr.length() / 2;
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
		    int ibegin = i * 2;
		    bytes[i] = (byte) Integer.parseInt(hexStr.substring(ibegin, ibegin + 2), 16);
		}
		return bytes;
	}	

	/**
	 * Formats the first size bytes, so size must not exceed array.length. Each byte becomes
	 * "0x%02x " with a line break after every eighth. For example, {1, -1} with size 2 gives "0x01
	 * 0xff ".
	 */
	public static String byteArrayToHex(byte[] array, int size) {

		if (array == null || array.length == 0) return "";
		if( size == 0 ) return "";

		int numBytesToShow = size;

		int fieldSize = 3;

		// size the buffer appropriately.
		StringBuilder sb = new StringBuilder(numBytesToShow * fieldSize);

		for (int i = 0; i < numBytesToShow; i++) {
			sb.append( String.format("0x%02x", array[i]) + " " );

			if( (i+1) % 8 == 0 ) sb.append("\n");      // display 8 bytes per row
		}

		return sb.toString();
	}	

}
