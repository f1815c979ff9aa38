package com.selvalor.vpdp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import com.selvalor.vpdp.linphone.BluetoothManager;
import com.selvalor.vpdp.linphone.LinphoneManager;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneCall;

// Fragment showing the live caption call screen.
public class LiveCaptionViewFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Stream type 3 is AudioManager.STREAM_MUSIC.
     */
    private static final int DIAL_TONE_STREAM_TYPE = 3;

    private static final int GSM_SIGNAL_STRENGTH_GOOD = 8;
    private static final int GSM_SIGNAL_STRENGTH_GREAT = 12;
    private static final int GSM_SIGNAL_STRENGTH_MODERATE = 5;

    /**
     * INVALID and UNKNOWN share Integer.MAX_VALUE, so code comparing against either cannot tell
     * them apart.
     */
    private static final int INVALID = Integer.MAX_VALUE;
    public static final int UNKNOWN = Integer.MAX_VALUE;

    /**
     * Signal levels are ordered from 0 (none or unknown) up to 4 (great).
     */
    public static final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;
    private static final int SIGNAL_STRENGTH_POOR = 1;
    private static final int SIGNAL_STRENGTH_MODERATE = 2;
    private static final int SIGNAL_STRENGTH_GOOD = 3;
    private static final int SIGNAL_STRENGTH_GREAT = 4;

    private static final int TONE_LENGTH_MS = 50;

    static final String TAG = "LiveCaptionViewFragment";

    public AppCompatImageView imageViewCaptionMode = null;

    public AppCompatImageView imageViewDtmf = null;

    public AppCompatImageView imageViewDisconnectCall = null;


    private static int textSizeDefault = 18;

    private static int textSizeMaximum = 50;

    /**
     * The minimum equals the default, so the caption text can be enlarged from its starting size
     * but never shrunk below it.
     */
    private static int textSizeMinimum = 18;

    private int callType = 0;

    private boolean bContactInfoClick = false;

    Context _context = null;

    private ConstraintLayout constraintLayout = null;

    public AppCompatEditText editTextTTS = null;

    public AppCompatImageButton imageButtonTTS_Send = null;

    private String mParam1;
    private String mParam2;

    private String strPhoneName;
    private String strPhoneNumber;

    private LinearLayoutCompat linearLayoutContactInfo = null;

    private LinearLayoutCompat linearLayoutCompat_autoScroll_button = null;

    private AppCompatImageView imageViewNotificationPic = null;

    private AppCompatImageView imageviewContactPic = null;

    private AppCompatTextView textViewCallPhoneNameAbbreviation = null;

    private AppCompatImageView imageViewMyCaptionNumber = null;

    private AppCompatTextView textViewNotification1 = null;

    private AppCompatTextView textViewNotification2 = null;

    private AppCompatTextView textViewNotification3 = null;
    private AppCompatTextView textViewAltCaption = null;
    AppCompatTextView textViewCaption = null;
    private AppCompatTextView textViewCallTimeInfo = null;
    private LinearLayoutCompat linearLayoutButtonDtmf;
    public LinearLayoutCompat linearLayoutButtonCaptionMode;
    public LinearLayoutCompat linearLayoutButtonDisconnectCall;
    private LinearLayoutCompat linearLayoutButtonMicrophone;
    public LinearLayoutCompat linearLayoutButtonSpeaker;
    private AppCompatTextView textViewDocInfo = null;

    private ScrollView scrollView;

    public AppCompatImageView tbSpeaker;
    private AppCompatImageButton imageButtonDtmf1 = null;
    private AppCompatImageButton imageButtonDtmf2 = null;
    private AppCompatImageButton imageButtonDtmf3 = null;

    private AppCompatImageButton imageButtonDtmf4 = null;
    private AppCompatImageButton imageButtonDtmf5 = null;
    private AppCompatImageButton imageButtonDtmf6 = null;

    private AppCompatImageButton imageButtonDtmf7 = null;
    private AppCompatImageButton imageButtonDtmf8 = null;
    private AppCompatImageButton imageButtonDtmf9 = null;

    private AppCompatImageButton imageButtonDtmfStar = null;
    private AppCompatImageButton imageButtonDtmf0 = null;
    private AppCompatImageButton imageButtonDtmfPound = null;
    private AppCompatImageView imageButtonDtmfDismiss = null;

    private AppCompatTextView textViewDtmfDisplay = null;

    private ConstraintLayout constraintLayout100 = null;
    private ConstraintLayout constraintLayout200 = null;
    private ConstraintLayout constraintLayout300 = null;
    private ConstraintLayout constraintLayout400 = null;
    private ConstraintLayout constraintLayout500 = null;
    private ConstraintLayout constraintLayout600 = null;
    private ConstraintLayout constraintLayout700 = null;


    private OnFragmentInteractionListener mListener;
    private View viewFragment = null;

    public MyApplication myApp;

    private AppCompatImageView imageViewVAD = null;
    public AppCompatImageView imageViewMicrophone = null;

    public Boolean bInServiceCaptionModeSelection = true;
    public Timer saveDialogDismissTimer = null;


    public SharedPreferences sharedPref;

    public CountDownTimer callDurationTimer;
    public int callDurationTimerCurrentNum;
    public long callDurationTimerInterval;
    public int callDurationTimerMaxNum;


    /**
     * Touch gesture modes stored in mode; it starts as NONE until a gesture begins.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
    private float fontScale = 0.0f;

    private String networkInfoStr;

    private long longDataTime = 0;
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    public Timer ratingAlertDialogDismissTimer = null;

    public float x1 = 0.0f;
    public float x2 = 0.0f;
    public float y1 = 0.0f;
    public float y2 = 0.0f;
    public float dx = 0.0f;
    public float dy = 0.0f;

    // Remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Starts at 1.0 rather than 0 so that a ratio taken against it before the first pinch does not
     * divide by zero.
     */
    float oldDist = 1.0f;
    long touchDownTime, touchUpTime;

    public int textSize;
    /**
     * The chained assignment starts both textSize and previousTextFontSize at textSizeDefault, 18.
     */
    public int previousTextFontSize = textSize = textSizeDefault;

    private Toast microphoneToast;
    public boolean tbSpeakerFlag = false;
    public boolean headsetPluggedFlag = false;
    public boolean bluetoothDeviceConnectFlag = false;
    public boolean bTbSpeakerClick = false;

    public boolean bTbSpeeakerVibrateFlag = true;


    AudioManager am;

    Timer asrButtonTimer = null;
    TimerTask asrButtonTimerTask = null;

    private MediaRouter mRouter;
    private MediaRouter.Callback mCallback;
    private MediaRouteSelector mSelector;

    private MusicIntentReceiver myReceiver;

    private boolean LF_test = false;
    private int LF_test_num = 0;

    public int voiceVolume = 0;
    public float playbackGain = 0f;

    private static final int TONE_RELATIVE_VOLUME = 80;

    private ToneGenerator toneGenerator;

    private ToneGenerator mToneGenerator = null;
    private Object mToneGeneratorLock = new Object();

    private PowerManager powerManager;

    private boolean bFinishFlag = false;

    private boolean bTtsFeatureFlag = true;

    private Timer timerCARatingDialogue = null;
    private TimerTask timerTaskCARatingDialogue = null;

    public static final int MSG_SPEAKER_BUTTON_CLICK = 1012;
    public static final int MSG_SPEAKER_BUTTON_CLICK1 = 1013;
    public static final int MSG_DISCONNECT_BTUTTON_CLICK = 1014;
    public static final int MSG_TTS_PLAY_ANIMATION = 1015;


    private PowerManager.WakeLock lock;

    /**
     * The Handler is built with the Looper of the thread that constructs the fragment. Messages
     * return false when no MainActivity instance exists, so they go unhandled.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MainActivity currentActivity = MainActivity.instance();

            if (currentActivity == null) {
                return false;
            }
            switch (msg.what) {
                case MSG_SPEAKER_BUTTON_CLICK: {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tbSpeaker != null) {
                                // Both flags are cleared before the programmatic click, so the
                                // click listener sees them false and can tell this click from a
                                // user tap.
                                bTbSpeeakerVibrateFlag = false;
                                bTbSpeakerClick = false;
                                tbSpeaker.performClick();
                            }
                        }
                    });

                    break;
                }
                case MSG_SPEAKER_BUTTON_CLICK1: {
                    Log.d(TAG, "20190715 - isBluetoothA2DP(myActivity) : " + isBluetoothA2DP(currentActivity));
                    Log.d(TAG, "20190715 - am.isBluetoothScoAvailableOffCall() : " + am.isBluetoothScoAvailableOffCall());
                    Log.d(TAG, "20190715 - am.isBluetoothScoOn() : " + am.isBluetoothScoOn());

                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This case also checks am, while the plain speaker case checks only
                            // tbSpeaker.
                            if (tbSpeaker != null && am != null) {
                                bTbSpeeakerVibrateFlag = false;
                                bTbSpeakerClick = false;
                                tbSpeaker.performClick();
                            }
                        }
                    });
                    break;
                }
                case MSG_DISCONNECT_BTUTTON_CLICK: {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (linearLayoutButtonDisconnectCall != null) {
                                linearLayoutButtonDisconnectCall.performClick();
                            }
                        }
                    });
                    break;
                }
                case MSG_TTS_PLAY_ANIMATION: {
                    // Unlike the other cases this does not post to the UI thread; it runs on the
                    // Looper thread of the handler.
                    displayTTSPlayTimeDuration();
                    break;
                }
                default: {
                    return false;
                }
            }

            return true;
        }
    });

    private boolean quitLooper = true;

    /**
     * Receives the finish broadcast but takes no action, and ignores it while no MainActivity
     * instance exists.
     */
    private BroadcastReceiver incallcaptionViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity currentActivity = MainActivity.instance();

            if (currentActivity == null) {
                return;
            }

            if (intent.getAction().equals("com.selvalor.vpdp.INCALL_CAPTION_VIEW_FINISH")) {
                // No action is taken for this broadcast.
            }
        }
    };

    /**
     * state and stateOld belong to the receiver instance and persist between broadcasts, so each
     * phone state change can be compared with the one before it.
     */
    private BroadcastReceiver receiverCall = new BroadcastReceiver() {
        int state = 0;
        int stateOld = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity currentActivity = MainActivity.instance();

            if (currentActivity == null) {
                return;
            }

            Bundle bundle = intent.getExtras();

            String phoneState = bundle.getString(TelephonyManager.EXTRA_STATE);
            Log.d(TAG, "received : " + phoneState);

            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (mTelephonyManager != null) {
                // The call state is read from TelephonyManager rather than from the broadcast
                // extra; phoneState is used only in the log.
                state = mTelephonyManager.getCallState();

                switch (mTelephonyManager.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING: {
                        Log.d(TAG, "received : TelephonyManager.CALL_STATE_RINGING");
                        if (BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
                            Log.d(TAG, "received : BluetoothManager.getInstance().isUsingBluetoothAudioRoute() : true");
                        } else {
                            Log.d(TAG, "received : BluetoothManager.getInstance().isUsingBluetoothAudioRoute() : false");
                        }
                        stateOld = state;
                        break;
                    }
                    case TelephonyManager.CALL_STATE_OFFHOOK: {
                        Log.d(TAG, "received : TelephonyManager.CALL_STATE_OFFHOOK");
                        stateOld = state;
                        break;
                    }
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.d(TAG, "received : TelephonyManager.CALL_STATE_IDLE");
                        Log.d(TAG, "received : TelephonyManager.CALL_STATE_IDLE stateOld: " + stateOld);
                        Log.d(TAG, "received : TelephonyManager.CALL_STATE_IDLE tbSpeaker.getId(): " + tbSpeaker.getId());

                        // A GSM call that rang and ended while a SIP call is up: toggle the speaker twice
                        if (stateOld == TelephonyManager.CALL_STATE_RINGING) {
                            // The clicks are sent only while a Linphone core exists and has a
                            // current call; with no SIP call up, the speaker is left alone.
                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                if (LinphoneManager.getLc().getCurrentCall() != null) {
                                    messageHandler.sendEmptyMessage(MSG_SPEAKER_BUTTON_CLICK);
                                    // The second click is queued 500 ms after the first so the two
                                    // are handled as separate clicks on the UI thread.
                                    messageHandler.sendEmptyMessageDelayed(MSG_SPEAKER_BUTTON_CLICK, 500);
                                }
                            }
                        }

                        // This runs for every handled state, so stateOld always holds the state
                        // from the last broadcast.
                        stateOld = state;
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LiveCaptionViewFragment.
     */
    public static LiveCaptionViewFragment newInstance(String param1, String param2) {
        LiveCaptionViewFragment fragment = new LiveCaptionViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read before the activity check, so mParam1 and mParam2 are set even
        // when onCreate returns early.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        if (getActivity() == null) return;

        // The host activity must be a MainActivity; any other host fails on this cast.
        MainActivity ma = (MainActivity) getActivity();
        if (ma == null) return;

        toneGenerator = null;

        // MediaSession exists only from API 21, so on older devices no media button callback is
        // set up here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaSession.Callback mediaSessionCallback = new MediaSession.Callback() {
                @Override
                public void onPlay() {
                    Log.bt(TAG, "20190507 - MediaSession.Callback() ");
                }

                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                    KeyEvent keyEvent = (KeyEvent) mediaButtonIntent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                    final String action = mediaButtonIntent.getAction();

                    Log.bt(TAG, "20190507 - onMediaButtonEvent : " + action.toString());
                    Log.bt(TAG, "20190507 - keyEvent : " + keyEvent.toString());

                    if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY)
                            || (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE)
                            || (keyEvent.getAction() == KeyEvent.KEYCODE_CALL)) {
                        // The lookup uses the title string as the fragment tag, so it finds the
                        // caption view only if the fragment was added under that same tag;
                        // otherwise the key is taken as answering an incoming call.
                        LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_live_caption_view));
                        if (liveCaptionViewFragment != null) {
                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                                if (call != null) {
                                    if (call.getState() == LinphoneCall.State.StreamsRunning) {
                                        // Nothing is done for a running call here.
                                    }
                                }
                            }
                            return true;
                        } else {
                            // bluetooth headset call accept
                            if (IncomingCallActivity.instance() != null) {
                                Log.d(TAG, "20190715 - InCallCaptionView - MyInComingCallAcceptTask");
                                return true;
                            }
                        }
                    } else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                        if (am != null) {
                            // stream 6 is the Bluetooth SCO stream
                            am.adjustStreamVolume(6,
                                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        }
                    } else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        if (am != null) {
                            am.adjustStreamVolume(6,
                                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                        }
                    }
                    return true;
                }
            };

            MediaSession mediaSession = new MediaSession(ma.getApplicationContext(), TAG);
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setCallback(mediaSessionCallback);
            mediaSession.setPlaybackState(new PlaybackState.Builder()
                    .setActions(PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY)
                    .setState(PlaybackState.STATE_PLAYING, 0,0, 0)
                    .build());
            mediaSession.setActive(true);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
