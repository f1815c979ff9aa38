/*
 * Requests the voicemail item text from the proxy server over TCP and collects the reply segments.
 * ready_TCP_VM_ITEM_TEXT_GET checks the activity, the network and the registration flag, then on a
 * background thread replaces any earlier socket and connection, builds and scrambles one request
 * frame, sends it, shows a progress bar and arms a one-shot receive timer that tears down and
 * retries. DeVmItemTextGetResult is static and reaches this object through MyApplication; it
 * appends each caption segment to the server view header, cancels the timer, closes the connection
 * on the last segment and opens the caption view when the server reports a change. The socket,
 * connection, listener and timer fields are shared by the sending thread, the timer thread and the
 * result handler.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import androidx.fragment.app.FragmentTransaction;

import com.selvalor.vpdp.net.IpAddress;
import com.selvalor.vpdp.net.TcpConnection;
import com.selvalor.vpdp.net.TcpSocket;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class TcpVmItemTextGet
{
    private static final String TAG = "TcpVmItemTextGet";

    /**
     * Set once in the constructor; the sender thread uses myApp for server address, port, user
     * number and timestamp, and sharedPref for the registration flag and the stored user number.
     */
    private MainActivity mainActivity = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;

    public Handler handler = null;

    /**
     * Receive length and buffer, cleared just before each request is sent.
     */
    public int tcpSocket_VM_ITEM_TEXT_GET_rxDataLen = 0;
    public byte[] tcpSocket_VM_ITEM_TEXT_GET_rxData = null;
    public IpAddress ipAddr_VM_ITEM_TEXT_GET = null;
    public TcpSocket tcpSocket_VM_ITEM_TEXT_GET = null;
    public TcpConnection tcpConn_VM_ITEM_TEXT_GET = null;
    public TcpConnectionListener_VM_ITEM_TEXT_GET tcpConnLis_VM_ITEM_TEXT_GET = null;

    public Timer TCP_VM_ITEM_TEXT_GET_Rx_timer = null;

    /**
     * Second scrambling key of the last request, kept as a field so it stays readable after
     * sending.
     */
    public int tcp_VM_ITEM_TEXT_GET_kn = 0;

    /**
     * Allocates the 1024-byte receive buffer once; ready_TCP_VM_ITEM_TEXT_GET clears it per
     * request rather than reallocating.
     */
    public TcpVmItemTextGet(MainActivity mPA)
    {
        mainActivity = mPA;

        myApp = (MyApplication)mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        tcpSocket_VM_ITEM_TEXT_GET_rxData = new byte[1024];
    }

    /**
     * Returns silently when there is no activity or application, no connected network, or the
     * APP_ACTION_REGISTER preference is not set; all socket work then runs on a new thread, so the
     * caller never blocks on I/O.
     */
    public void ready_TCP_VM_ITEM_TEXT_GET()
            throws IOException
    {
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        if (myApp == null) {
            return;
        }
        ConnectivityManager connManager = (ConnectivityManager)ma.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when no network exists; the resulting exception is
        // caught and treated as "not connected".
        try {
            NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
            if (activeNetworkInfo.isConnected() == false) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        if (sharedPref.getBoolean("APP_ACTION_REGISTER", false) == false) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                final MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    return;
                }
                IpAddress ipAddr = null;
                try {
                    ipAddr = IpAddress.getByName(myApp.TCP_PROXY_SERVER_IP);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "IpAddress Error : VM_ITEM_TEXT_GET - 0");
                    return;
                }

                // Any earlier request is torn down first, so only one connection and socket are
                // ever held in these fields.
                if (tcpConn_VM_ITEM_TEXT_GET != null) {
                    tcpConn_VM_ITEM_TEXT_GET.halt();
                }
                if(tcpSocket_VM_ITEM_TEXT_GET != null) {
                    try {
                        tcpSocket_VM_ITEM_TEXT_GET.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                ipAddr_VM_ITEM_TEXT_GET = ipAddr;
                // The listener is created once and reused across requests.
                if (tcpConnLis_VM_ITEM_TEXT_GET == null) {
                    tcpConnLis_VM_ITEM_TEXT_GET = new TcpConnectionListener_VM_ITEM_TEXT_GET(ma);
                }

                Log.tcp(TAG, "20220222 TcpSocket - VM_ITEM_TEXT_GET : start");
                try {
                    tcpSocket_VM_ITEM_TEXT_GET = new TcpSocket(ipAddr_VM_ITEM_TEXT_GET, myApp.TCP_PROXY_SERVER_PORT, null);
                } catch(IOException e) {
                    e.printStackTrace();
                    Log.tcp(TAG, "TcpSocket Error : VM_ITEM_TEXT_GET - 1");
                    if (tcpConn_VM_ITEM_TEXT_GET != null) {
                        tcpConn_VM_ITEM_TEXT_GET.halt();
                    }
                    if(tcpSocket_VM_ITEM_TEXT_GET != null) {
                        try {
                            tcpSocket_VM_ITEM_TEXT_GET.close();
                            tcpSocket_VM_ITEM_TEXT_GET = null;
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                    }
                    return;
                }

                Log.tcp(TAG, "20220222 TcpConnection - VM_ITEM_TEXT_GET : start");

                tcpConn_VM_ITEM_TEXT_GET = new TcpConnection(tcpSocket_VM_ITEM_TEXT_GET, tcpConnLis_VM_ITEM_TEXT_GET);

                // Reset here, before send, so bytes left from a previous reply cannot be mixed
                // into the new one.
                tcpSocket_VM_ITEM_TEXT_GET_rxDataLen = 0;
                Arrays.fill(tcpSocket_VM_ITEM_TEXT_GET_rxData, (byte)0);

                byte[] vmItemTextGet_tx_buf = new byte[1024];
                Arrays.fill(vmItemTextGet_tx_buf, (byte)0);

                // Frame layout: two size bytes, message ID, one-byte user-number length,
                // user-number bytes, four timestamp bytes and one checksum byte; the size bytes
                // stay zero until the body is complete.
                vmItemTextGet_tx_buf[0] = 0x00;                         // BodySize h
                vmItemTextGet_tx_buf[1] = 0x00;                         // BodySize l
                vmItemTextGet_tx_buf[2] = (byte)MsgID.MIPX_MSG_VM_ITEM_TEXT_GET; // MsgID

                // The user number is loaded from preferences only on first use, falling back to
                // "NONE", and then kept on MyApplication.
                if (myApp.captionUserNumber == null) {
                    myApp.captionUserNumber = "";
                    myApp.captionUserNumber = sharedPref.getString("CaptionUserNumber", "NONE");
                }
                String cuNumber = myApp.captionUserNumber;
                int BodyNext = 3;

                // The length goes in one byte, so the server reads the user-number bytes that
                // follow by this count.
                vmItemTextGet_tx_buf[BodyNext++] = (byte)cuNumber.getBytes().length;
                for (int i = 0; i < cuNumber.getBytes().length; i++) {
                    vmItemTextGet_tx_buf[BodyNext+i] = cuNumber.getBytes()[i];
                }
                BodyNext += cuNumber.getBytes().length;

                Log.d(TAG, "20220222 VM_ITEM_TEXT_GET - cuNumber: " + cuNumber);

                // vmTimeStamp is divided by 1000, narrowed to int and written most significant
                // byte first.
                int timeStamp_int = (int)(myApp.vmTimeStamp / 1000L);
                vmItemTextGet_tx_buf[BodyNext++] = ((byte)(timeStamp_int >> 24 & 0xff));
                vmItemTextGet_tx_buf[BodyNext++] = ((byte)(timeStamp_int >> 16 & 0xff));
                vmItemTextGet_tx_buf[BodyNext++] = ((byte)(timeStamp_int >> 8 & 0xff));
                vmItemTextGet_tx_buf[BodyNext++] = ((byte)(timeStamp_int & 0xff));

                Log.tcp(TAG, "20220222 VM_ITEM_TEXT_GET myApp.vmTimeStamp : " + timeStamp_int);

                // Checksum over header and body
                int fl = 0;
                // The checksum is the low byte of the signed sum of every byte so far, taken while
                // both size bytes are still zero, so it covers only the unscrambled message ID,
                // user number and timestamp.
                for(int idx = 0; idx < BodyNext; idx++) {
                    fl += (int)vmItemTextGet_tx_buf[idx];
                }
                vmItemTextGet_tx_buf[BodyNext++] = (byte)(fl);

                // The size leaves out the two size bytes but includes the checksum; for an 11-byte
                // user number BodyNext ends at 20, so the size is 18, written as 0x00 0x12.
                int sizeWithoutCheckSum = BodyNext - 2;
                vmItemTextGet_tx_buf[0] = (byte)((sizeWithoutCheckSum >> 8) & 0xff);
                vmItemTextGet_tx_buf[1] = (byte)(sizeWithoutCheckSum & 0xff);

                // Scramble the payload with the size bytes, then with the key
                fl = (vmItemTextGet_tx_buf[0] & 0xff) + (vmItemTextGet_tx_buf[1] & 0xff);

                // The first pass adds the sum of the size bytes to every byte from the message ID
                // up to, but not including, the checksum; with size 18, bytes 2 to 18 each get 18
                // added, wrapping modulo 256, while the size bytes and the checksum stay plain.
                for(int idx = 2; idx < BodyNext - 1; idx++) {
                    vmItemTextGet_tx_buf[idx] += (byte)fl;
                }

                tcp_VM_ITEM_TEXT_GET_kn = 0;
                // The second key is the low byte of the sum of bytes 3 and 4 after the first pass,
                // the length byte and the first user-number byte; for 0x2b and 0x35 it is 0x60.
                tcp_VM_ITEM_TEXT_GET_kn = (vmItemTextGet_tx_buf[3] & 0xff) + (vmItemTextGet_tx_buf[4] & 0xff);
                tcp_VM_ITEM_TEXT_GET_kn = (tcp_VM_ITEM_TEXT_GET_kn & 0xff);

                // Bytes 3 and 4 are skipped here, so they keep the values the key was taken from;
                // the checksum byte is again left out.
                for(int idx = 5; idx < BodyNext - 1; idx++) {
                    vmItemTextGet_tx_buf[idx] += (byte)tcp_VM_ITEM_TEXT_GET_kn;
                }

                Log.tcp(TAG, "20220222 VM_ITEM_TEXT_GET tx -> fl:" + fl + ", kn:" + tcp_VM_ITEM_TEXT_GET_kn);

                if (tcpConn_VM_ITEM_TEXT_GET == null) {
                    return;
                }

                try {
                    // Only the BodyNext bytes of the frame are sent, not the whole 1024-byte
                    // buffer.
                    tcpConn_VM_ITEM_TEXT_GET.send(vmItemTextGet_tx_buf, 0, BodyNext);

                    Log.cwd(TAG, "20210730 01 20210723 02 - 20210521 - Tx MIPX_MSG_VM_ITEM_TEXT_GET");
                    // The header string is cleared on each send because DeVmItemTextGetResult
                    // appends every segment to it.
                    myApp.voiceMailListItemServerView.setStrHeaderString("");

                    // Fragment lookups and the progress bar must run on the UI thread, not on this
                    // sender thread.
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VoiceMailFragment vmf = (VoiceMailFragment)ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_voicemail));
                                if (vmf != null) {
                                    vmf.showProgressBar_Calling();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    if (tcpConn_VM_ITEM_TEXT_GET != null) {
                        tcpConn_VM_ITEM_TEXT_GET.halt();
                    }
                    if (tcpSocket_VM_ITEM_TEXT_GET != null) {
                        try {
                            tcpSocket_VM_ITEM_TEXT_GET.close();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                    }
                    return;
                }


                // A timer is armed only when none is pending, so repeated requests share one
                // timeout; DeVmItemTextGetResult cancels it when any reply segment arrives.
                if (TCP_VM_ITEM_TEXT_GET_Rx_timer == null) {
                    try {
                        TCP_VM_ITEM_TEXT_GET_Rx_timer = new Timer();
                        TCP_VM_ITEM_TEXT_GET_Rx_timer.schedule(new TimerTask() {
                                                                   @Override
                                                                   public void run() {
                                                                       MainActivity activity = MainActivity.instance();
                                                                       if (activity == null) {
                                                                           return;
                                                                       }
                                                                       // Cleared first so the retry below can arm a fresh
                                                                       // timer.
                                                                       TCP_VM_ITEM_TEXT_GET_Rx_timer = null;

                                                                       if (tcpConn_VM_ITEM_TEXT_GET != null) {
                                                                           tcpConn_VM_ITEM_TEXT_GET.halt();
                                                                       }
                                                                       if (tcpSocket_VM_ITEM_TEXT_GET != null) {
                                                                           try {
                                                                               tcpSocket_VM_ITEM_TEXT_GET.close();
                                                                           } catch (IOException e) {
                                                                               e.printStackTrace();
                                                                           }
                                                                       }

                                                                       ma.runOnUiThread(new Runnable() {
                                                                           @Override
                                                                           public void run() {
                                                                               try {
                                                                                   VoiceMailFragment vmf = (VoiceMailFragment)ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_voicemail));
                                                                                   if (vmf != null) {
                                                                                       vmf.hideProgressBar_Calling();
                                                                                   }
                                                                               } catch (Exception e) {
                                                                                   e.printStackTrace();
                                                                               }
                                                                           }
                                                                       });

                                                                       if (activity.checkDataNetworkType() == 0) {
                                                                       }

                                                                       // The retry goes through the activity's handler, so
                                                                       // ready_TCP_VM_ITEM_TEXT_GET runs all its checks
                                                                       // again and starts a new sender thread.
                                                                       activity.mHandler.post(new Runnable() {
                                                                           @Override
                                                                           public void run() {
                                                                               try { // Retry when the Rx timer expires.
                                                                                   Log.cwd(TAG, "20210521 - ready_TCP_VM_ITEM_TEXT_GET() 008");
                                                                                   ready_TCP_VM_ITEM_TEXT_GET();
                                                                               } catch (IOException e) {
                                                                                   e.printStackTrace();
                                                                               }
                                                                           }
                                                                       });

                                                                   }
                                                               },
                                ParameterID.TCP_RX_MSG_TIMER_VALUE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Called once per reply segment; SegmentEnd 1 marks the last one, result 0 or 255 is the
     * server's answer, and checkSumResult 0 means the segment's checksum matched.
     */
    public static void DeVmItemTextGetResult(int result, int SegmentEnd, String captionString , int checkSumResult) {

        Log.cwd(TAG, "20220222 02 - 20210714 DeVmItemTextGetResult: result: " + result + ", segEnd: " + SegmentEnd + ", captionString: " + captionString + ", checkSumResult: " + checkSumResult );

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        if (myApp == null) {
            return;
        }

        // Segments are concatenated in arrival order onto the header string that was cleared when
        // the request was sent.
        String prevCaption = myApp.voiceMailListItemServerView.getStrHeaderString();
        String pushCaption = prevCaption + captionString;
        myApp.voiceMailListItemServerView.setStrHeaderString(pushCaption);

        // The instance held by MyApplication is the one whose connection and timer fields are
        // closed and cancelled here.
        TcpVmItemTextGet tcpVmItemTextGet = myApp.getTcpVmItemTextGet();


        // Only the final segment closes the connection and hides the progress bar; earlier
        // segments just add to the caption.
        if (SegmentEnd == 1) {
            if (tcpVmItemTextGet.tcpConn_VM_ITEM_TEXT_GET.isRunning()) {
                tcpVmItemTextGet.tcpConn_VM_ITEM_TEXT_GET.halt();
            }

            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        VoiceMailFragment vmf = (VoiceMailFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_voicemail));
                        if (vmf != null) {
                            vmf.hideProgressBar_Calling();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // TCP_VM_ITEM_TEXT_GET_Rx_timer 취소.
        if (tcpVmItemTextGet.TCP_VM_ITEM_TEXT_GET_Rx_timer != null) {
            tcpVmItemTextGet.TCP_VM_ITEM_TEXT_GET_Rx_timer.cancel();
            // Nulling lets the next request arm a new timer, since a timer is only scheduled when
            // this field is null.
            tcpVmItemTextGet.TCP_VM_ITEM_TEXT_GET_Rx_timer = null;
        }


        // Only when the checksum matched
        if (checkSumResult == 0) {
            // 255 means the text is unchanged and nothing is shown; 0 means it changed and the
            // caption view is opened; any other value is only logged.
            if (result == 255) {
                Log.d("DeVmItemTextGetResult: ", "Result : 255 : No changed.");

                int flags = ma.getApplicationInfo().flags;
            } else if (result == 0) {
                Log.d("DeVmItemTextGetResult: ", "Result : 0 : Changed.");

                // The caption view is added over the navigation host with a back-stack entry, so
                // Back returns to the previous screen.
                final ServerCaptionViewFragment scvf = new ServerCaptionViewFragment();
                FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                fragmentTransaction.add(R.id.nav_host_fragment, scvf, ma.getString(R.string.title_server_caption_view));
                fragmentTransaction.addToBackStack(null);
                // Allowing state loss keeps the commit from throwing when the activity has already
                // saved its state.
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                Log.d("DeVmItemTextGetResult: ", "Result : Error : " + result);
            }
        }

    }

    /**
     * Reads two hex digits per byte, in either case; "0a1F" gives {0x0a, 0x1f}. An odd trailing
     * digit is ignored, null or empty input returns null, and a non-hex digit throws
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
     * Formats the first len bytes as "0x" plus two lowercase hex digits and a space, starting a
     * new line after every eighth byte; a byte of -1 prints as "0xff". len must not exceed
     * ba.length, and a null or empty array or len 0 gives "".
     */
    public static String byteArrayToHex(byte[] ba, int len) {
        if (ba == null || ba.length == 0) {
            return "";
        }
        if (len == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer(len * 3);
        int i = 0;
        while (i < len) {
            sb.append(String.format("0x%02x", ba[i]) + " ");

            if ((++i % 8) == 0) {
                sb.append("\n");
            }
        }

        return sb.toString();
    }

}
