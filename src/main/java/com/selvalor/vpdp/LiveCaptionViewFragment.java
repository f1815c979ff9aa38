package com.selvalor.vpdp;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.selvalor.vpdp.linphone.BluetoothManager;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.linphone.LinphoneService;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneNatPolicy;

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

    /**
     * Tag used for every log line in this fragment.
     */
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

    // If the caption/contact panel is being clicked (active), do not remove it.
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

	/**
	 * Must be set before showAlertDialogCaptionModeSelection runs, because it reads and writes
	 * myApp fields without a null check.
	 */
	public MyApplication myApp;

    private AppCompatImageView imageViewVAD = null;
    public AppCompatImageView imageViewMicrophone = null;

    /**
     * When true, the next caption-mode tap sends CAPTION_PLAY.
     */
    public Boolean bInServiceCaptionModeSelection = true;
    public Timer saveDialogDismissTimer = null;


    public SharedPreferences sharedPref;

    public CountDownTimer callDurationTimer;
    /**
     * Elapsed call seconds shown in the timer label. It is seeded from the call start times and
     * increased once per tick.
     */
    public int callDurationTimerCurrentNum;
    public long callDurationTimerInterval;
    public int callDurationTimerMaxNum;


    /**
     * Touch gesture modes stored in mode; it starts as NONE until a gesture begins.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * 0 means no gesture, 1 means one finger down, and 2 means a pinch that started with the
     * fingers more than 5 px apart.
     */
    int mode = NONE;
    /**
     * Finger spacing at the last pinch size change; 0 until the first pinch move.
     */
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

    /**
     * Replaced in onCreateView by the saved PREF_USER_FONT_SIZE.
     */
    public int textSize;
    /**
     * The chained assignment starts both textSize and previousTextFontSize at textSizeDefault, 18.
     */
    public int previousTextFontSize = textSize = textSizeDefault;

    private Toast microphoneToast;
    /**
     * True while the speaker route is chosen. Every change is copied to
     * myApp.inCallActivitySpeakerPhoneFlag.
     */
    public boolean tbSpeakerFlag = false;
    /**
     * When true, onStart forces the speaker off and treats the call as using a wired headset.
     */
    public boolean headsetPluggedFlag = false;
    public boolean bluetoothDeviceConnectFlag = false;
    public boolean bTbSpeakerClick = false;

    public boolean bTbSpeeakerVibrateFlag = true;


    /**
     * Used by every routing method and by the delayed posts. It must be assigned before any of
     * them runs.
     */
    AudioManager am;

    /**
     * Null when no timer is pending. asrButtonTimerClear cancels it and sets it back to null.
     */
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
    /**
     * Guards creation and release of mToneGenerator between onResume and onPause.
     */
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

    /**
     * Starts true, so stop() before any start is harmless.
     */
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

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_live_caption_view, container, false);

        // Without a host activity, the inflated layout is returned with no listeners attached. The
        // cast below requires the host to be a MainActivity.
        if (this.getActivity() == null) {
            return viewFragment;
        }
        MainActivity ma = ((MainActivity) this.getActivity());
        if(ma == null){
            return viewFragment;
        }

        // With auto-rotate off, the activity is locked to its current rotation. With auto-rotate
        // on, phones are forced to portrait. Tablets depend on the 600dp and 720dp qualifiers.
        if(Settings.System.getInt(ma.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);
            ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            Log.cwd(TAG, "20210730 - ACCELEROMETER_ROTATION : 0 - l:266");
        }
        else if(Settings.System.getInt(ma.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1){
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);
            if(isTablet){
                if(!isTablet600dp && !isTablet720dp) {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else if(isTablet600dp && !isTablet720dp){
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }else if(!isTablet600dp && isTablet720dp) {
                    // On a 720dp tablet the full-sensor request is replaced at once by whichever
                    // orientation the configuration reports now. The screen is pinned as it
                    // stands.
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    Configuration configuration = getResources().getConfiguration();
                    int orientation = configuration.orientation;
                    if(orientation == Configuration.ORIENTATION_PORTRAIT){
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }else{
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }else{
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }else{
                ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // On API levels above R, a MediaRouter callback is registered for live audio routes. Any
        // callback still held from an earlier view is removed first so callbacks do not pile up.
        // The 0 passes no flags to addCallback.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            mRouter = MediaRouter.getInstance(ma);
            if(mRouter!=null && mCallback!=null) {
                try {
                    mRouter.removeCallback(mCallback);
                    mCallback = null;
                    Log.cwd(TAG, "20220715 20210429 - onCreateView() - mRouter.removeCallback(mCallback)");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(mCallback==null) {
                mCallback = new MyCallback();
            }
            if(mSelector==null) {
                mSelector = new MediaRouteSelector.Builder()
                    .addControlCategory(MediaControlIntent.CATEGORY_LIVE_AUDIO)
                    .build();
            }
            mRouter.addCallback(mSelector, mCallback, 0);
        }

        am = ((AudioManager) ma.getSystemService(Context.AUDIO_SERVICE));

        // myApplication
        myApp = (MyApplication) ma.getApplicationContext();
        // This instance is published on the application object. Each new view replaces the
        // reference, so only the latest fragment is reachable there.
        myApp.liveCaptionViewFragment = this;
        // sharedPreferences
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        if(myApp.cellularCallingMode==1 && myApp.callType==ParameterID.MIPX_CALL_TYPE_OB) {
            int connectionType = ma.getConnectionType(ma);
            if(sharedPref.getBoolean("CCM_WITHOUT_WIFI", false) && connectionType==1) {
            }
        }

        // Every new view starts with the microphone on. Both the Linphone core and the system mute
        // are cleared, whatever the previous view had set.
        myApp.microphoneFlag = true;
        if(LinphoneManager.getLcIfManagerNotDestroyedOrNull()!=null)
            LinphoneManager.getLc().muteMic(!myApp.microphoneFlag);
        if(am!=null)
            am.setMicrophoneMute(!myApp.microphoneFlag);

        Log.cwd(TAG, "20220313 myApp.microphoneFlag : "+myApp.microphoneFlag);
        bFinishFlag = false;

        // The caption font size comes from the saved pinch setting and defaults to 18.
        textSize = sharedPref.getInt("PREF_USER_FONT_SIZE", 18);

        constraintLayout = (ConstraintLayout) viewFragment.findViewById(R.id.constraint01);
        constraintLayout.setClickable(true);

        constraintLayout100 = (ConstraintLayout) viewFragment.findViewById(R.id.constraint100);
        constraintLayout200 = (ConstraintLayout) viewFragment.findViewById(R.id.constraint200);
        constraintLayout300 = (ConstraintLayout) viewFragment.findViewById(R.id.constraint300);
        constraintLayout400 = (ConstraintLayout) viewFragment.findViewById(R.id.constraint400);
        constraintLayout500 = (ConstraintLayout) viewFragment.findViewById(R.id.constraint500);
        constraintLayout600 = (ConstraintLayout) viewFragment.findViewById(R.id.constraint600);
        constraintLayout700 = (ConstraintLayout) viewFragment.findViewById(R.id.constraint700);

        // constraintLayout500 - EditText
        editTextTTS = (AppCompatEditText) viewFragment.findViewById(R.id.editTextTTS);
        editTextTTS.setBackgroundResource(0);
        editTextTTS.setHint("Max 64 characters");
        editTextTTS.setHintTextColor(ContextCompat.getColor(ma, R.color.gray_cloud));
        imageButtonTTS_Send= (AppCompatImageButton) viewFragment.findViewById(R.id.imagebutton_tts_tx);
        // While the TTS box has focus, the bottom bar (500) is hidden, and losing focus shows it
        // again. The soft keyboard is also hidden on focus.
        editTextTTS.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    Log.cwd(TAG, "20210930 - editTextTTS focus: TRUE");
                    constraintLayout500.setVisibility(View.GONE);
                    try{
                        InputMethodManager inputMethodManager;
                        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    Log.cwd(TAG, "20210930 - editTextTTS focus: FALSE");
                    constraintLayout500.setVisibility(View.VISIBLE);
                }
            }
        });

        editTextTTS.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    String strTxEditTextInput;
                    strTxEditTextInput = editTextTTS.getText().toString();
                    // The myApp dataType, action and event fields are set before every
                    // ready_TCP_CAPTION_DATA call in this class. The send button is disabled
                    // before the network call, so a failed send still leaves it disabled.
                    if(strTxEditTextInput.length()>=1) {
                        imageButtonTTS_Send.setAlpha((float) 0.25);
                        imageButtonTTS_Send.setEnabled(false);
                        imageButtonTTS_Send.setClickable(false);
                        myApp.dataType = ParameterID.MIPX_DATA_TYPE_TEXT;
                        myApp.action = ParameterID.MIPX_ACTION_TTS_PLAY;
                        myApp.event = ParameterID.MIPX_EVENT_NONE;
                        myApp.ttsCaptionStr = strTxEditTextInput;
                        if(myApp.getTcpConnectionOpen()!=null) {
                            try {
                                myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA(strTxEditTextInput, ParameterID.MIPX_DATA_TYPE_TEXT, 0);
                                Log.d(TAG, "20211102 - Tx ready_TCP_CAPTION_DATA() : MIPX_ACTION_TTS_PLAY : "+strTxEditTextInput);
                                // After a send, the text turns grey but stays in the box.
                                editTextTTS.setTextColor(ContextCompat.getColor(ma, R.color.gray_cloud));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try{
                        InputMethodManager inputMethodManager;
                        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // DONE always clears focus and consumes the action, even when the box is empty
                    // and nothing was sent. Other IME actions return false and get their default
                    // handling.
                    editTextTTS.clearFocus();
                    constraintLayout500.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            }
        });
        editTextTTS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.cwd(TAG, "20211031 - beforeTextChanged :: s:"+s+", start:"+start+", count:"+count+", after:"+after);
                // Only single-character edits send a typing signal. Inserting one character (count
                // 0, after 1) sends "1" with TTS_INPUT_ING. Deleting one (count 1, after 0) sends
                // "0" with TTS_INPUT_CANCEL. Pastes, multi-character deletes and the setText calls
                // in this class send nothing. For example, cutting a 65-character text back to 63
                // is count 65, after 63, and sends nothing.
                if(count==0 && after==1){
                    myApp.dataType = ParameterID.MIPX_DATA_TYPE_TEXT;
                    myApp.action = ParameterID.MIPX_ACTION_TTS_INPUT_ING;
                    myApp.event = ParameterID.MIPX_EVENT_NONE;
                    if(myApp.getTcpConnectionOpen()!=null) {
                        try {
                            myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA("1", ParameterID.MIPX_DATA_TYPE_TEXT, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else if(count==1 && after==0){
                    myApp.dataType = ParameterID.MIPX_DATA_TYPE_TEXT;
                    myApp.action = ParameterID.MIPX_ACTION_TTS_INPUT_CANCEL;
                    myApp.event = ParameterID.MIPX_EVENT_NONE;
                    if(myApp.getTcpConnectionOpen()!=null) {
                        try {
                            myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA("0", ParameterID.MIPX_DATA_TYPE_TEXT, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.cwd(TAG, "20211031 - onTextChanged :: s:"+s+", start:"+start+", before:"+before+", count:"+count);

                String strTxEditTextInput;
                strTxEditTextInput = editTextTTS.getText().toString();
                // At 65 or more characters the text is cut back to its first 63. The setText below
                // re-enters this watcher. That nested pass sees 63 characters, so it does not cut
                // again.
                if (strTxEditTextInput.length() >= 65) {
                    String strTxEditTextInput_sub = "";
                    strTxEditTextInput_sub = strTxEditTextInput.substring(0, 63);
                    editTextTTS.setText(strTxEditTextInput_sub);

                    try {
                        InputMethodManager inputMethodManager;
                        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast;
                            toast = Toast.makeText(ma.getApplicationContext(), "The maximum length of a tts sentence is 50 characters.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.cwd(TAG, "20211031 - afterTextChanged :: s:"+s.toString());
            }
        });

        imageButtonTTS_Send.setImageResource(R.drawable.baseline_record_voice_over_white_24);
        imageButtonTTS_Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.cwd(TAG, "20210930 - imageButtonTTS_Send: Click");
                String strTxEditTextInput;
                // Surrounding whitespace is trimmed and the trimmed text is written back, so a
                // whitespace-only entry becomes empty and nothing is sent.
                strTxEditTextInput = editTextTTS.getText().toString().trim();
                editTextTTS.setText(strTxEditTextInput);
                if(strTxEditTextInput.length()>=1) {
                    imageButtonTTS_Send.setAlpha((float) 0.25);
                    imageButtonTTS_Send.setEnabled(false);
                    imageButtonTTS_Send.setClickable(false);
                    myApp.dataType = ParameterID.MIPX_DATA_TYPE_TEXT;
                    myApp.action = ParameterID.MIPX_ACTION_TTS_PLAY;
                    myApp.event = ParameterID.MIPX_EVENT_NONE;
                    myApp.ttsCaptionStr = strTxEditTextInput;
                    if(myApp.getTcpConnectionOpen()!=null) {
                        try {
                            myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA(strTxEditTextInput, ParameterID.MIPX_DATA_TYPE_TEXT, 0);
                            Log.d(TAG, "20211102 - Tx ready_TCP_CAPTION_DATA() : MIPX_ACTION_TTS_PLAY : "+strTxEditTextInput);
                            editTextTTS.setTextColor(ContextCompat.getColor(ma, R.color.gray_cloud));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                try{
                    InputMethodManager inputMethodManager;
                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }catch (Exception e){
                    e.printStackTrace();
                }
                editTextTTS.clearFocus();
                constraintLayout500.setVisibility(View.VISIBLE);

            }
        });

        // bottom layout
        constraintLayout500.setBackgroundColor(ContextCompat.getColor(ma,android.R.color.transparent));

        textViewCallPhoneNameAbbreviation = (AppCompatTextView) viewFragment.findViewById(R.id.textviewCallPhoneNameAbbreviation);
        imageviewContactPic = (AppCompatImageView) viewFragment.findViewById(R.id.imageviewContactPic);

        textViewDocInfo = (AppCompatTextView) viewFragment.findViewById(R.id.textviewDocInfo);
        textViewCallTimeInfo = (AppCompatTextView) viewFragment.findViewById(R.id.textviewCallTimeInfo);
        imageViewVAD = (AppCompatImageView) viewFragment.findViewById(R.id.imageviewVad);
        imageViewMyCaptionNumber = (AppCompatImageView) viewFragment.findViewById(R.id.imageviewContactInfo);

        // Notification Info
        imageViewNotificationPic = (AppCompatImageView) viewFragment.findViewById(R.id.imageviewNotiPic);
        textViewNotification1 = (AppCompatTextView) viewFragment.findViewById(R.id.textviewNotiInfo1);
        textViewNotification2 = (AppCompatTextView) viewFragment.findViewById(R.id.textviewNotiInfo2);
        textViewNotification3 = (AppCompatTextView) viewFragment.findViewById(R.id.textviewNotiInfo3);
        linearLayoutContactInfo = (LinearLayoutCompat) viewFragment.findViewById(R.id.linearlayout_imageviewContactInfo);
        linearLayoutContactInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This toggles the number panel (200). On tablets, portrait shows the two-line
                // label and landscape the one-line label; phones always use two lines.
                if(constraintLayout200.getVisibility() == View.VISIBLE){
                    bContactInfoClick = false;
                    constraintLayout200.setVisibility(View.GONE);
                }else{
                    bContactInfoClick = true;
                    imageViewNotificationPic.setImageResource(R.mipmap.ic_launcher);
                    textViewNotification1.setText("Your ExampleRelay Number:");
                    textViewNotification2.setText(Lf_PhoneFormat.number(myApp.captionUserNumber));
                    String strTmp = "Your ExampleRelay Number: "+Lf_PhoneFormat.number(myApp.captionUserNumber)+"";
                    textViewNotification3.setText(strTmp);
                    boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                    boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
                    boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);
                    if(isTablet){
                        Configuration configuration = ma.getResources().getConfiguration();
                        int orientation = configuration.orientation;
                        if(orientation == Configuration.ORIENTATION_PORTRAIT){
                            textViewNotification1.setVisibility(View.VISIBLE);
                            textViewNotification2.setVisibility(View.VISIBLE);
                            textViewNotification3.setVisibility(View.INVISIBLE);
                        }else{
                            textViewNotification1.setVisibility(View.INVISIBLE);
                            textViewNotification2.setVisibility(View.INVISIBLE);
                            textViewNotification3.setVisibility(View.VISIBLE);
                        }
                    }else{
                        textViewNotification1.setVisibility(View.VISIBLE);
                        textViewNotification2.setVisibility(View.VISIBLE);
                        textViewNotification3.setVisibility(View.INVISIBLE);
                    }
                    constraintLayout200.setVisibility(View.VISIBLE);

                    // background change
                    String strTmp_color = sharedPref.getString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");
                    // Only colours 2 and 7 change the panel background. Any other setting keeps
                    // the layout's own background.
                    if(strTmp_color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_2")){
                        constraintLayout200.setBackgroundResource(R.drawable.live_caption_view_background_shape_black);
                    }
                    if(strTmp_color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_7")){
                        constraintLayout200.setBackgroundResource(R.drawable.live_caption_view_background_shape_white);
                    }
                }
            }
        });

        textViewAltCaption = (AppCompatTextView) viewFragment.findViewById(R.id.textviewAltCaption);
        textViewAltCaption.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch hides panel 600. Returning false lets the touch continue to the view.
                constraintLayout600.setVisibility(View.GONE);
                return false;
            }
        });
        scrollView = (ScrollView) viewFragment.findViewById(R.id.scrollView);

        textViewCaption = (AppCompatTextView) viewFragment.findViewById(R.id.textviewCaption);
        // draw text init
        textViewCaption.setText("");
        // The caption is refilled from myApp.caption, so a recreated view shows the text of the
        // call in progress.
        textViewCaption.setText(myApp.caption);
        textViewCaption.setPadding(0, 0, 0, 0);
        Log.cwd(TAG, "20221130 - textViewCaption.setText(\"\")");

        textViewCaption.setMovementMethod(new ScrollingMovementMethod());
        textViewCaption.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.textviewCaption) {
                    // mode is 1 while one finger is down and 2 during a pinch. It drops to 0 when
                    // the second finger lifts.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            mode = 1;
                            Log.d("20200903", "textviewCaption : touch : ACTION_DOWN");
                            x1 = event.getX();
                            y1 = event.getY();
                            touchDownTime = new Date().getTime();
                            touchUpTime = new Date().getTime();
                            // Touching the caption while the TTS box has focus discards the typed
                            // text and closes the keyboard.
                            if(myApp.liveCaptionViewTTSVisible==1 && editTextTTS.isFocused() ) {
                                editTextTTS.setText("");
                                try{
                                    InputMethodManager inputMethodManager;
                                    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                editTextTTS.clearFocus();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            mode = 1;
                            Log.d("20200903", "textviewCaption : touch : ACTION_UP");
                            x2 = event.getX();
                            y2 = event.getY();
                            dx = (x2 - x1);
                            dy = (y2 - y1);
                            touchUpTime = new Date().getTime();
                            Log.d("20200903", "touchUpTime - touchDownTime : " + (touchUpTime - touchDownTime));
                            // A press held 100 ms or longer counts as a deliberate touch. It turns
                            // off auto-scroll and shows the button that turns it back on. Shorter
                            // taps leave auto-scroll alone.
                            if ((touchUpTime - touchDownTime) >= 100) {
                                myApp.inCallActivityAutoScrollFlag = false;
                                linearLayoutCompat_autoScroll_button.setVisibility(View.VISIBLE);
                            } else {
                                Log.d("20200903", "dx: " + dx + ", dy: " + dy);
                            }
                            dx = 0f;
                            dy = 0f;
                            x1 = 0f;
                            x2 = 0f;
                            y1 = 0f;
                            y2 = 0f;
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            Log.d("20200903", "textviewCaption : touch : ACTION_POINTER_DOWN");
                            oldDist = spacing(event);
                            if (oldDist > 5f) {
                                savedMatrix.set(matrix);
                                midPoint(mid, event);
                                mode = 2;
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            Log.d("20200903", "textviewCaption : touch : ACTION_POINTER_UP");
                            mode = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            Log.d("20200903", "textviewCaption : touch : ACTION_MOVE");
                            if (mode == 1) {
                                x2 = event.getX();
                                y2 = event.getY();
                                // Only a change of 2 px or more to the right or down, since
                                // touch-down, counts as a drag here. Such a drag turns off
                                // auto-scroll as well.
                                if((x2 - x1)>=2 || (y2 - y1)>=2){
                                    myApp.inCallActivityAutoScrollFlag = false;
                                    linearLayoutCompat_autoScroll_button.setVisibility(View.VISIBLE);
                                }
                            } else if (mode == 2) {
                                float newDist = spacing(event);
                                if (newDist > 5f) {
                                    matrix.set(savedMatrix);
                                    // Scale is the ratio of the current finger spacing to the
                                    // spacing when the second finger went down. Pinch mode only
                                    // starts above 5 px, which keeps this divisor away from zero.
                                    float scale = newDist/ oldDist;
                                    matrix.postScale(scale, scale, mid.x,mid.y);
                                }
                                // fontScale holds the finger spacing at the last font-size change;
                                // 0 means no pinch has moved yet. The size changes one step each
                                // time the spacing moves 60 px past that value. For example, from
                                // 200 px a spread to 260 px gives +1, and a pinch back to 200 px
                                // gives -1. Nothing here resets it to 0, so a later pinch measures
                                // from the previous pinch's last spacing.
                                if (fontScale == 0) {
                                    fontScale = newDist;
                                } else {
                                    if (fontScale < newDist) {
                                        float moveFontScale = newDist - fontScale;
                                        if (moveFontScale >= 60) {
                                            textSize++;
                                            // Clamping makes the size equal to the previous one
                                            // once a limit is reached. The break below then skips
                                            // the redraw and the preference write for every
                                            // further move at that limit.
                                            if (textSize >= textSizeMaximum) {
                                                textSize = textSizeMaximum;
                                            }
                                            if (previousTextFontSize == textSize) {
                                                break;
                                            } else {
                                                textViewCaption.setTextSize(textSize);
                                                textViewCaption.invalidate();
                                                Log.choi("CaptionViewActivity", "DB:      pinch zooming: Up: " + textSize);
                                                fontScale = newDist;
                                                // A pinch turns off the system font option and saves
                                                // the new size. onCreateView reads this saved size
                                                // back into textSize.
                                                SharedPreferences.Editor editor = sharedPref.edit();
                                                editor.putBoolean("PREF_USE_SYSTEM_FONT", false);
                                                editor.putInt("PREF_USER_FONT_SIZE", textSize);
                                                editor.apply();
                                                previousTextFontSize = textSize;

                                            }
                                        }
                                    } else if (fontScale > newDist) {
                                        float moveFontScale = fontScale - newDist;
                                        if (moveFontScale >= 60) {
                                            textSize--;
                                            if (textSize <= textSizeMinimum) {
                                                textSize = textSizeMinimum;
                                            }
                                            if (previousTextFontSize == textSize) {
                                                break;
                                            } else {
                                                textViewCaption.setTextSize(textSize);
                                                textViewCaption.invalidate();
                                                Log.choi("CaptionViewActivity", "DB:      pinch zooming: Donw: " + textSize);
                                                fontScale = newDist;
                                                SharedPreferences.Editor editor = sharedPref.edit();
                                                editor.putBoolean("PREF_USE_SYSTEM_FONT", false);
                                                editor.putInt("PREF_USER_FONT_SIZE", textSize);
                                                editor.apply();
                                                previousTextFontSize = textSize;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
                // Returning false leaves the event to the view's ScrollingMovementMethod, so the
                // caption still scrolls by finger.
                return false;
            }
        });
        // microphone control
        imageViewMicrophone = (AppCompatImageView) viewFragment.findViewById(R.id.button1);
        linearLayoutButtonMicrophone = (LinearLayoutCompat) viewFragment.findViewById(R.id.linear_button_1);
        linearLayoutButtonMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while innoCapState is 4 or below.
                if(myApp.innoCapState<=4)
                    return;
                if(myApp.microphoneFlag){
                    myApp.microphoneFlag = false;
                    imageViewMicrophone.setImageResource(R.drawable.ic_mic_off_white_24dp);
                    // A toggle mutes or unmutes the Linphone core when it exists and the system
                    // microphone only when it does not. Setup, by contrast, sets both.
                    if(LinphoneManager.getLcIfManagerNotDestroyedOrNull()!=null)
                        LinphoneManager.getLc().muteMic(!myApp.microphoneFlag);
                    else if(am!=null)
                        am.setMicrophoneMute(!myApp.microphoneFlag);
                    // Any toast still showing is cancelled so that rapid taps do not queue
                    // messages.
                    if(microphoneToast!=null) {
                        microphoneToast.cancel();
                        microphoneToast = null;
                    }
                    String strTmp = ma.getString(R.string.microphone_off);
                    // The toast is built on the UI thread. MainActivity.instance() is checked
                    // again there, so nothing is shown once the activity has gone.
                    new Thread() {
                        public void run() {
                            MainActivity activity = MainActivity.instance();
                            if(activity==null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                public void run()
                                {
                                    if(MainActivity.instance()==null){
                                        return;
                                    }

                                    microphoneToast = Toast.makeText(activity.getBaseContext(), strTmp, Toast.LENGTH_SHORT);
                                    microphoneToast.setGravity(Gravity.BOTTOM, 0, 0);
                                    microphoneToast.show();
                                    Log.cwd(TAG, "20220926 01 - Microphone OFF");
                                }
                            });
                        }
                    }.start();
                }else{
                    myApp.microphoneFlag = true;
                    imageViewMicrophone.setImageResource(R.drawable.ic_mic_white_24dp);
                    if(LinphoneManager.getLcIfManagerNotDestroyedOrNull()!=null)
                        LinphoneManager.getLc().muteMic(!myApp.microphoneFlag);
                    else if(am!=null)
                        am.setMicrophoneMute(!myApp.microphoneFlag);
                    if(microphoneToast!=null) {
                        microphoneToast.cancel();
                        microphoneToast = null;
                    }
                    String strTmp = ma.getString(R.string.microphone_on);
                    new Thread() {
                        public void run() {
                            MainActivity activity = MainActivity.instance();
                            if(activity==null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                public void run()
                                {
                                    if(MainActivity.instance()==null) {
                                        return;
                                    }
                                    microphoneToast = Toast.makeText(activity.getBaseContext(), strTmp, Toast.LENGTH_SHORT);
                                    microphoneToast.setGravity(Gravity.BOTTOM, 0, 0);
                                    microphoneToast.show();
                                }
                            });
                        }
                    }.start();
                }
            }
        });
        Log.cwd(TAG, "20210702 - 001 myApp.microphoneFlag : "+myApp.microphoneFlag);
        if(myApp.microphoneFlag){
            imageViewMicrophone.setImageResource(R.drawable.ic_mic_white_24dp);
            if(LinphoneManager.getLcIfManagerNotDestroyedOrNull()!=null)
                LinphoneManager.getLc().muteMic(!myApp.microphoneFlag);
            if(am!=null)
                am.setMicrophoneMute(!myApp.microphoneFlag);
        }else{
            imageViewMicrophone.setImageResource(R.drawable.ic_mic_off_white_24dp);
            if(LinphoneManager.getLcIfManagerNotDestroyedOrNull()!=null)
                LinphoneManager.getLc().muteMic(!myApp.microphoneFlag);
            if(am!=null)
                am.setMicrophoneMute(!myApp.microphoneFlag);
        }

        // speaker control
        tbSpeaker = (AppCompatImageView) viewFragment.findViewById(R.id.button2);
        linearLayoutButtonSpeaker = (LinearLayoutCompat) viewFragment.findViewById(R.id.linear_button_2);
        linearLayoutButtonSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.cwd(TAG, "20210304 - linearLayoutButtonSpeaker click");
                // Taps are ignored while innoCapState is 4 or below.
                if(myApp.innoCapState<=4)
                    return;

                // In Cellular Calling Mode on outbound calls, connection type 1, or type 2 when
                // CCM_WITHOUT_WIFI is set, refuses the speaker. A toast is shown and the audio
                // route is left unchanged.
                if(myApp.cellularCallingMode==1 && myApp.callType==ParameterID.MIPX_CALL_TYPE_OB) {
                    int connectionType = ma.getConnectionType(ma);
                    if(sharedPref.getBoolean("CCM_WITHOUT_WIFI", false) && (connectionType==1||connectionType==2)) {
                        connectionType = 1;
                    }
                    if(connectionType==1) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run()
                            {
                                Toast toast;
                                String str = "\nSpeakerphone cannot be used on Cellular Calling Mode calls.\n";
                                toast = Toast.makeText(ma.getApplicationContext(), str, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                        return;
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (LF_test) {
                        LF_test_num++;
                        Log.bt("20200224", "20190507 123 LF_test_num: " + LF_test_num);
                    }

                    if (bTbSpeeakerVibrateFlag) {
                        if (LF_test) {
                            bTbSpeeakerVibrateFlag = true;
                        } else {
                            bTbSpeeakerVibrateFlag = true;
                        }
                    } else {
                        bTbSpeeakerVibrateFlag = true;
                    }
                } else {
                    if (bTbSpeeakerVibrateFlag) {
                        bTbSpeeakerVibrateFlag = true;
                    } else {
                        bTbSpeeakerVibrateFlag = true;
                    }
                }
                bTbSpeakerClick = true;
                AudioManager audioManager;
                audioManager = (AudioManager) ma.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                Boolean headSetConnected;
                headSetConnected = false;
                // headSetConnected is only logged below. Hearing-aid and profile-22 links count
                // only when connectionService is 1. On S and later, without BLUETOOTH_CONNECT, no
                // profile is queried and the value stays false.
                if (mBluetoothAdapter == null) {
                    // no Bluetooth adapter on this device: no headset can be connected
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if(ContextCompat.checkSelfPermission(ma, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED){
                        if(mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED){
                            headSetConnected = true;
                        }else if(mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEARING_AID) == BluetoothProfile.STATE_CONNECTED){
                            if(myApp.connectionService == 1)
                                headSetConnected = true;
                        }else if(mBluetoothAdapter.getProfileConnectionState(22) == BluetoothProfile.STATE_CONNECTED){  // 22 : LE audio profile
                            if(myApp.connectionService == 1)
                                headSetConnected = true;
                        }
                    }
                } else {
                    if(mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED){
                        headSetConnected = true;
                    }else if(mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEARING_AID) == BluetoothProfile.STATE_CONNECTED){
                        if(myApp.connectionService == 1)
                            headSetConnected = true;
                    }else if(mBluetoothAdapter.getProfileConnectionState(22) == BluetoothProfile.STATE_CONNECTED){  // 22 : LE audio profile
                        if(myApp.connectionService == 1)
                            headSetConnected = true;
                    }
                }

                if(mBluetoothAdapter!=null && mBluetoothAdapter.isEnabled() && (headSetConnected)){
                    Log.bt(TAG, "20190507 : 90999: - phone : BluetoothHeadset.HEADSET.STATE_CONNECTED");
                }else{
                    Log.bt(TAG, "20190507 : 90999: - phone : BluetoothHeadset.HEADSET.STATE_DISCONNECTED");
                }

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    Log.cwd(TAG, "20220208 01 : SDK_INT: " + Build.VERSION.SDK_INT);
                    Log.cwd(TAG, "20220208 01 001 : tbSpeakerFlag: " + tbSpeakerFlag);
                    // On API levels above R the button simply flips between the earpiece and the
                    // speaker. The Bluetooth handling below is used only on R and lower.
                    if (tbSpeakerFlag) {
                        tbSpeakerFlag = false;
                        myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                        Log.cwd(TAG, "20220208 01 002 : tbSpeakerFlag: " + tbSpeakerFlag);
                        audioRouteEarSpeaker();
                    } else {
                        tbSpeakerFlag = true;
                        myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                        Log.cwd(TAG, "20220208 01 003 : tbSpeakerFlag: " + tbSpeakerFlag);
                        audioRouteSpeaker();
                    }

                    if (tbSpeakerFlag) {
                        Log.cwd(TAG, "20220208 01 20220126 01 20210204 - 01 - 20190507 tbSpeaker Click : 1244 : R.drawable.ic_speaker_on");
                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_speaker_on));
                        setSpeakerButtonClickable(true);
                        if (LinphoneManager.getInstance() != null) {
                            LinphoneManager.getInstance().routeAudioToSpeaker();
                            Log.bt(TAG, "20220208 01 20220126 01 20210204 - 01 - 20190507 tbSpeaker Click : 0244 : routeAudioToSpeaker");

                            if (am != null) {
                                am.setSpeakerphoneOn(true);
                            }
                        } else {
                            if (am != null) {
                                am.setSpeakerphoneOn(true);
                            }
                        }
                    } else {
                        Log.bt(TAG, "20220208 01 20220126 01 20210204 - 01 - 20190507 tbSpeaker Click : 1245 : R.drawable.ic_lock_silent_mode");
                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_lock_silent_mode));
                        setSpeakerButtonClickable(true);
                        if (LinphoneManager.getInstance() != null) {
                            LinphoneManager.getInstance().routeAudioToReceiver();
                            Log.bt(TAG, "20220208 01 20220126 01 20210204 - 01 - 20190507 tbSpeaker Click : 0245 : routeAudioToReceiver");
                            if (am != null) {
                                am.setSpeakerphoneOn(false);
                            }
                        } else {
                            if (am != null) {
                                am.setSpeakerphoneOn(false);
                            }
                        }
                    }

                    // The speakerphone state is applied once more after the handlers already
                    // queued on the UI thread. It uses tbSpeakerFlag as it stands when the task
                    // runs.
                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            if (am != null) {
                                am.setSpeakerphoneOn(tbSpeakerFlag);
                            }
                        }
                    });
                }else{
                    // On R and lower, tbSpeakerFlag true means the speaker is on and this tap
                    // turns it off. The audio goes to a Bluetooth headset when every check below
                    // passes, and otherwise to the earpiece.
                    if (tbSpeakerFlag) {
                        Log.bt(TAG, "20211211 20210202 - 20200223 : 20190507 : 90999: - phone : tbSpeakerFlag: true");

                        Log.bt(TAG, "20211211 20210202 - 20200223 : 20190507 : 90999: - phone : isBluetoothA2DP(ma) " + isBluetoothA2DP(ma));
                        Log.bt(TAG, "20211211 20210202 - 20200223 : 20190507 : 90999: - phone : am.isBluetoothScoAvailableOffCall() " + am.isBluetoothScoAvailableOffCall());
                        Log.bt(TAG, "20211211 20210202 - 20200223 : 20190507 : 90999: - phone : BluetoothManager.getInstance().isBluetoothHeadsetAvailable() " + BluetoothManager.getInstance().isBluetoothHeadsetAvailable());
                        BluetoothManager.getInstance().startBluetooth();
                        // All four checks must hold: isBluetoothA2DP(ma), SCO available off call,
                        // HEADSET profile connected (and, on S and later, BLUETOOTH_CONNECT
                        // granted), and a headset available to BluetoothManager.
                        if (isBluetoothA2DP(ma)
                                && ((am!=null)? (am.isBluetoothScoAvailableOffCall()) : false)
                                && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)? (ContextCompat.checkSelfPermission(ma,android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                                        mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) : (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED))
                                && BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
                            Log.bt(TAG, "20210202 - 20200223 : 20190507 : 90999: - phone : 11111-11111-11111 01");
                            Log.bt(TAG, "20210202 - 20200223 : 20190507 : 90999: - phone : isBluetoothA2DP() : " + isBluetoothA2DP(ma));

                            Log.bt(TAG, "20210202 - 20200223 : 20190507 : 90999: - phone : am.isBluetoothScoAvailableOffCall() : " + am.isBluetoothScoAvailableOffCall());
                            Log.bt(TAG, "20211211 20210202 - 20200223 : 20190507 : 90999: - phone : 11111-11111-11113");
                            if (myApp.callType == ParameterID.MIPX_CALL_TYPE_IB) {
                                Log.bt(TAG, "20211211 20210202 - 20200223 : 20190507 : 90999: - phone : 11111-11111-11113 - IncomingCall");
                                BluetoothManager.getInstance().startBluetooth();
                            } else {
                                Log.bt(TAG, "20211211 20210202 - 20200223 : 20190507 : 90999: - phone : 11111-11111-11113 - OutgoingCall");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    BluetoothAdapter mBluetoothAdapter_tmp = BluetoothAdapter.getDefaultAdapter();
                                    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter_tmp.getBondedDevices();
                                    Log.bt("20211211 20210202 - 20200223 : ", "OG - bt device size: " + pairedDevices.size());
                                    Log.bt(TAG, "20211211 20210202 - 20200223 : 20190507 : 90999: - OG - bt device size: " + pairedDevices.size());
                                }
                            }

                            Handler mHandler = ma.mHandler;
                            // The Bluetooth route is applied 2000 ms after the tap. The icon
                            // switches to Bluetooth and the button is locked right away, so the
                            // user cannot toggle again during the wait.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.bt(TAG, "20210204 - 20190531 00015");

                                    Log.bt(TAG, "20190715 - InCallCaptionView - l:3881 : routeAudioToBluetooth()");
                                    Log.bt("20210204", "tbSpeaker Click : 0010");

                                    am.setSpeakerphoneOn(false);
                                    BluetoothManager.getInstance().routeAudioToBluetooth();
                                    Log.cwd(TAG, "20211211 90 - 003 - tbSpeakerFlag = false");
                                    tbSpeakerFlag = false;
                                    myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                                    tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                                    setSpeakerButtonClickable(false);
                                }
                            }, 2000);

                            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                            setSpeakerButtonClickable(false);

                            Log.bt(TAG, "20210202 - 20200223 : 20190507 : 90999: - phone : am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL): " + am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));

                            Log.cwd(TAG, "20211211 90 - 004 - tbSpeakerFlag = false");
                            tbSpeakerFlag = false;
                            myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                        }else{
                            Log.bt(TAG, "20200223 : 20190507 : 90999: - phone : 11111-11111-11112");
                            Log.bt(TAG, "20200223 : 20190507 : 90999: - phone : isBluetoothA2DP() : " + isBluetoothA2DP(ma));

                            Log.bt(TAG, "20200223 : 20190507 : 90999: - phone : am.isBluetoothScoOn() : " + am.isBluetoothScoOn());
                            Log.bt(TAG, "20200223 : 20190507 : 90999: - phone : am.isBluetoothScoAvailableOffCall() : " + am.isBluetoothScoAvailableOffCall());
                            Log.bt(TAG, "20200223 : 20190507 : 90999: - phone : BluetoothManager.getInstance().isUsingBluetoothAudioRoute() : " + BluetoothManager.getInstance().isUsingBluetoothAudioRoute());

                            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_lock_silent_mode));
                            setSpeakerButtonClickable(true);
                            Log.cwd(TAG, "20211211 910 - 012 - R.drawable.ic_lock_silent_mode");

                            Log.bt(TAG, "20200223 : 20190507: 90999: - phone : tbSpeakerFlag: true");

                            // In the earpiece path, when a headset becomes available, audio first
                            // goes to the receiver in MODE_IN_COMMUNICATION. 200 ms later the
                            // Bluetooth icon is shown if isBluetoothA2DP(ma) now holds.
                            if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
                                if (LinphoneManager.getInstance() != null) {
                                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                    am.setSpeakerphoneOn(false);
                                    LinphoneManager.getInstance().routeAudioToReceiver();
                                    Log.bt(TAG, "20211221 100 07 ");
                                }

                                Log.cwd(TAG, "20211211 90 - 005 - tbSpeakerFlag = false");
                                tbSpeakerFlag = false;
                                myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;

                                Handler mHandler = ma.mHandler;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isBluetoothA2DP(ma)) {
                                            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                                            setSpeakerButtonClickable(false);
                                        } else {
                                            Log.cwd(TAG, "20211211 90 - 005 - tbSpeakerFlag = false : isBluetoothA2DP(ma) " + isBluetoothA2DP(ma));
                                        }
                                    }
                                }, 200);
                            }
                        }

                        // 2000 ms after the tap, the route actually in use decides the outcome. If
                        // Bluetooth carries the audio it is kept. Otherwise Bluetooth is stopped
                        // and the speaker is turned back on.
                        if (isBluetoothA2DP(ma)) {
                            Handler mHandler = ma.mHandler;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
                                        Log.cwd(TAG, "20211229 0090 001 routeAudioToBluetooth()");
                                        BluetoothManager.getInstance().routeAudioToBluetooth();
                                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                                        setSpeakerButtonClickable(false);
                                    } else {
                                        Log.cwd(TAG, "20230418 l:2269 stopBluetooth()");
                                        BluetoothManager.getInstance().stopBluetooth();
                                        Log.cwd(TAG, "20211229 002 20210607 - 011005 - ic_speaker_on");
                                        Log.cwd(TAG, "20211229 20211213 20211211 20210607 - 011005 - ic_speaker_on 20211210 01");
                                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_speaker_on));
                                        setSpeakerButtonClickable(true);
                                        Log.cwd(TAG, "20211211 90 - 051 tbSpeakerFlag = true");
                                        tbSpeakerFlag = true;
                                        myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                                        am.setSpeakerphoneOn(true);
                                        linearLayoutButtonSpeaker.setClickable(true);
                                    }
                                }
                            }, 2000);
                        } else {
                            Log.cwd(TAG, "20230418 l:2289 stopBluetooth()");
                            // Bluetooth is stopped and then started again. The earpiece is used
                            // until the checks at 1 s and 3 s find a Bluetooth route and switch
                            // the icon.
                            BluetoothManager.getInstance().stopBluetooth();
                            BluetoothManager.getInstance().startBluetooth();

                            if (LinphoneManager.getInstance() != null) {
                                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                am.setSpeakerphoneOn(false);
                                LinphoneManager.getInstance().routeAudioToReceiver();
                                Log.bt(TAG, "20211221 100 08 ");
                            }

                            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_lock_silent_mode));
                            setSpeakerButtonClickable(true);
                            Log.cwd(TAG, "20211211 910 - 013 - R.drawable.ic_lock_silent_mode");

                            Log.cwd(TAG, "20211211 90 - 0521 tbSpeakerFlag = false");
                            tbSpeakerFlag = false;
                            myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;

                            Handler mHandler = ma.mHandler;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
                                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                                        Log.cwd(TAG, "20211211 90 1sec - R.drawable.ic_bluetooth_speaker");
                                        setSpeakerButtonClickable(false);
                                    }
                                }
                            }, 1000);

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
                                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                                        Log.cwd(TAG, "20211211 90 3sec - R.drawable.ic_bluetooth_speaker");
                                        setSpeakerButtonClickable(false);
                                    }
                                }
                            }, 3000);
                        }
                    } else {
                        Log.bt(TAG, "20211211 90 - 20200223 : 20190507 : 90999: - phone : tbSpeakerFlag: false");
                        Log.bt(TAG, "20211221 100 09 ");

                        Log.bt(TAG, "20190507 00013");
                        Log.bt(TAG, "20190531 00013");

                        // Turning the speaker on uses the same headset checks. If SCO is active,
                        // Bluetooth is stopped first and the speaker is engaged 10 ms later.
                        // Otherwise the speaker is engaged right away.
                        if (isBluetoothA2DP(ma)
                                && am.isBluetoothScoAvailableOffCall()
                                && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)? (ContextCompat.checkSelfPermission(ma,android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                                mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) : (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED))) {

                            Log.bt(TAG, "20200223 : 20190507 : 90999: - phone : 11111-11111-22222");

                            Log.cwd(TAG, "20211229 003 20210607 - 011005 - ic_speaker_on");
                            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_speaker_on));
                            setSpeakerButtonClickable(true);
                            Log.cwd(TAG, "20211211 90 - 053 tbSpeakerFlag = true");
                            tbSpeakerFlag = true;
                            myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;

                            if (am.isBluetoothScoOn()) {
                                Log.bt(TAG, "20200223 : 20190507 : 90999: 20190531 - phone : am.isBluetoothScoOn() : " + am.isBluetoothScoOn());

                                Log.cwd(TAG, "20230418 l:2452 stopBluetooth()");
                                BluetoothManager.getInstance().stopBluetooth();
                                if (!BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
                                    Log.cwd(TAG, "20230418 l:2458 stopBluetooth()");
                                    BluetoothManager.getInstance().stopBluetooth();
                                }

                                Log.bt(TAG, "20200223 : 20190507 : 90999: 20190531 - phone : am.isBluetoothScoOn() : true " + am.isBluetoothScoOn());
                                Log.bt(TAG, "20210210 20190429 : l:4233 am.setSpeakerphoneOn(true)");

                                Handler mHandler = ma.mHandler;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.cwd(TAG, "20211229 004 20210607 - 011005 - ic_speaker_on");
                                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_speaker_on));
                                        setSpeakerButtonClickable(true);
                                        am.setSpeakerphoneOn(true);
                                        LinphoneManager.getInstance().routeAudioToSpeaker();
                                    }
                                }, 10);
                            } else {
                                Log.bt(TAG, "20200223 : 20190507 : 90999: 20190531 - phone : am.isBluetoothScoOn() : false " + am.isBluetoothScoOn());

                                Handler mHandler = ma.mHandler;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        am.setSpeakerphoneOn(true);
                                        LinphoneManager.getInstance().routeAudioToSpeaker();
                                        Log.bt(TAG, "20211221 100 10 am.setSpeakerphoneOn(true)");
                                    }
                                }, 10);
                            }
                        } else {
                            Log.bt(TAG, "20211211 20200223 : 20190507 : 90999: - phone : 11111-11111-22223");
                            Log.cwd(TAG, "20210607 - 011008 - ic_speaker_on");
                            Log.cwd(TAG, "20211229 005 20210607 - 011005 - ic_speaker_on");
                            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_speaker_on));
                            setSpeakerButtonClickable(true);
                            Log.cwd(TAG, "20211211 90 - 054 tbSpeakerFlag = true");
                            tbSpeakerFlag = true;
                            myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;

                            am.setSpeakerphoneOn(true);
                            if (am.isBluetoothScoOn()) {
                                Log.bt(TAG, "20210204 - 01 - 20190507 tbSpeaker Click : 0044 : am.isBluetoothScoOn() : true : 20210217");
                            } else {
                                Log.bt(TAG, "20210204 - 01 - 20190507 tbSpeaker Click : 0045 : am.isBluetoothScoOn() : false");
                                Log.bt(TAG, "20210204 - 01 - 20190507 tbSpeaker Click : 0045 : routeAudioToSpeaker");
                                if (LinphoneManager.getInstance() != null) {
                                    if (myApp.headsetPluggedFlag) {
                                        LinphoneManager.getInstance().routeAudioToSpeaker();
                                    } else {
                                        LinphoneManager.getInstance().routeAudioToSpeaker();
                                    }
                                }
                            }
                        }
                    }

                    // After rerouting, the microphone mute is applied again from microphoneFlag,
                    // so the mic is left in the state the user last chose.
                    if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                        LinphoneManager.getLc().muteMic(!myApp.microphoneFlag);
                    }
                    am.setMicrophoneMute(!myApp.microphoneFlag);

                    // This block sets the icon and route straight away from the final
                    // tbSpeakerFlag. The delayed tasks posted above (10 ms to 3 s) run later and
                    // may change the icon, the flag and the route again.
                    if (tbSpeakerFlag) {
                        Log.bt(TAG, "20220126 01 20210204 - 01 - 20190507 tbSpeaker Click : 1244 : R.drawable.ic_speaker_on");
                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_speaker_on));
                        setSpeakerButtonClickable(true);
                        if (LinphoneManager.getInstance() != null) {
                            am.setSpeakerphoneOn(true);
                            LinphoneManager.getInstance().routeAudioToSpeaker();
                            Log.bt(TAG, "20220126 01 20210204 - 01 - 20190507 tbSpeaker Click : 0244 : routeAudioToSpeaker");
                        }
                    } else {
                        Log.bt(TAG, "20220126 01 20210204 - 01 - 20190507 tbSpeaker Click : 1245 : R.drawable.ic_lock_silent_mode");
                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_lock_silent_mode));
                        setSpeakerButtonClickable(true);
                        if (LinphoneManager.getInstance() != null) {
                            am.setSpeakerphoneOn(false);
                            LinphoneManager.getInstance().routeAudioToReceiver();
                            Log.bt(TAG, "20220126 01 20210204 - 01 - 20190507 tbSpeaker Click : 0245 : routeAudioToReceiver");
                        }
                    }
                }
            }
        });
        // disconnect call
        imageViewDisconnectCall = (AppCompatImageView) viewFragment.findViewById(R.id.button3);
        linearLayoutButtonDisconnectCall = (LinearLayoutCompat) viewFragment.findViewById(R.id.linear_button_3);
        linearLayoutButtonDisconnectCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity()==null)
                    return;
                Log.cwd(TAG, "20210811 02 - myApp.innoCapState : " + myApp.innoCapState);
                // In states 0 and 1 the bottom navigation bar is shown again right away. The later
                // branches then select a tab in it.
                if (myApp.innoCapState<=1) {
                    Log.cwd(TAG, "20230920 l:2666 View.VISIBLE");
                    ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
                }
                // The duration timer is stopped on any tap, including taps that only send a close
                // request. The label stops counting even if the call lingers.
                if (callDurationTimer != null) {
                    try {
                        callDurationTimer.cancel();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    callDurationTimer = null;
                }
                Log.cwd(TAG, "20210728 03 - 20210429 - 20210312 - myApp.innoCapState : " + myApp.innoCapState + " CallType: "+myApp.callType);

                boolean bCSF = true;
                // bCSF is false for the numbers "9999" and "911" and for any number shorter than
                // 10 characters. Those calls never touch voipConnection here.
                if (myApp.docUserNumber.equalsIgnoreCase("9999") || myApp.docUserNumber.equalsIgnoreCase("911") || myApp.docUserNumber.length() < 10)
                    bCSF = false;
                Log.linphone(TAG, "20230520 20230516 03 \u3163:2683 - bCSF: " + bCSF+", docUserNumber:"+ myApp.docUserNumber);

                Log.cwd(TAG, "20230520 01 l:2686 connectionService: " + myApp.connectionService);
                if (myApp.connectionService == 1
                        && bCSF
                        && (myApp.callType == ParameterID.MIPX_CALL_TYPE_IB
                        || myApp.callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB
                        || myApp.callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB
                        || myApp.callType == ParameterID.MIPX_CALL_TYPE_OB || myApp.callType==0)
                        && myApp.voipConnection!=null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            myApp.voipConnection.getCallAudioState();
                            AudioManager audioManager = (AudioManager) ma.getSystemService(Context.AUDIO_SERVICE);
                            // A connection already marked disconnected is left as it is. Otherwise
                            // it is marked as a local disconnect, destroyed, and the reference is
                            // dropped so it is not used again.
                            if(myApp.voipConnection.getState() != Connection.STATE_DISCONNECTED) {
                                myApp.voipConnection.setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
                                myApp.voipConnection.destroy();
                                myApp.voipConnection = null;

                                Log.cwd(TAG, "20230524 l:2709 myApp.voipConnection.destroy()");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // States 4 and below tear the call down on the device itself. Any other state
                // except 0 and 9 asks the server to close the connection instead.
                if (myApp.innoCapState <= 4) {
                    // Bluetooth SCO is stopped and the audio mode goes back to MODE_NORMAL before
                    // the call is terminated. This keeps the next audio use off the headset link.
                    if(am.isBluetoothScoOn()) {
                        am.stopBluetoothSco();
                        am.setBluetoothScoOn(false);
                        am.setMode(AudioManager.MODE_NORMAL);
                    }
                    if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                        if (call != null) {
                            LinphoneManager.getLc().terminateCall(call);
                        } else {
                            // There may be no current Linphone call yet. The lookup is retried
                            // once after 10 ms, and if there is still no call nothing is
                            // terminated.
                            Handler mHandler = ma.mHandler;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                                        if (call != null) {
                                            LinphoneManager.getLc().terminateCall(call);
                                        }
                                    }
                                }
                            }, 10);
                        }
                    }

                    Fragment fragmentLiveCaptionView = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    if (fragmentLiveCaptionView != null) {
                        // commitAllowingStateLoss lets the removal go ahead even after the
                        // activity has saved its state, where commit() would throw.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(fragmentLiveCaptionView).commitAllowingStateLoss();
                    }
                    try {
                        // popBackStackImmediate can throw once state is saved. The exception is
                        // swallowed so that the call-state reset below still runs.
                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A dialogueDB_index of 0 means there is no history row to update. The index
                    // is reset to 0 further down, so a second tap never writes the row twice.
                    if (myApp.dialogueDB_index != 0) {
                        DBAdapter dbAdapter = new DBAdapter(ma, null, "call");
                        dbAdapter.open();
                        ContentValues values = new ContentValues();
                        try {
                            // A null or empty caption is saved as "Call Cancelled.". A non-empty
                            // caption is not put into the values, so the row keeps whatever
                            // caption it already holds.
                            if (myApp.caption == null) {
                                myApp.caption = "Call Cancelled.";
                                values.put("h_caption", myApp.caption);
                            } else if (myApp.caption.length() == 0) {
                                myApp.caption = "Call Cancelled.";
                                values.put("h_caption", myApp.caption);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            myApp.caption = "Call Cancelled.";
                            values.put("h_caption", myApp.caption);
                        }
                        values.put("h_callPhoneNumber", PhoneNumberUtils.stripSeparators(strPhoneNumber));
                        values.put("h_callPhoneName", strPhoneName);
                        // The start and end times both get the current time, so this row records a
                        // duration of zero.
                        values.put("h_callStartTime", (new Date().getTime()));
                        values.put("h_callEndTime", (new Date().getTime()));
                        try {
                            values.put("h_callIndex", String.valueOf(myApp.callIndex));
                        } catch (Exception e) {
                            e.printStackTrace();
                            values.put("h_callIndex", "0");
                        }
                        Log.cwd(TAG, "20210521 - 002 myApp.dialogueDB_index : " + myApp.dialogueDB_index);
                        // The row and the first recents item must be updated before myApp.caption
                        // and the call fields are cleared below, or they would pick up the blanked
                        // values.
                        dbAdapter.updateTable(values, "h_index", myApp.dialogueDB_index);
                        dbAdapter.close();

                        Log.cwd(TAG, "20210521 - LiveCaptionView - Disconnect - 00010001");
                        // Only the first recents item is updated; the code takes it to be this
                        // call. An empty or null list is skipped.
                        if ( (myApp.recentsListItemsArrayList!=null && myApp.recentsListItemsArrayList.size() >= 1) ) {
                            RecentsListItems item = myApp.recentsListItemsArrayList.get(0);
                            if(item!=null) {
                                item.setCaption(myApp.caption);
                                item.setDateTimeEnd(new Date().getTime());
                                try {
                                    item.setCallIndex(String.valueOf(myApp.callIndex));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    item.setCallIndex("0");
                                }
                                if(myApp.adapter_recents!=null)
                                    myApp.adapter_recents.notifyItemChanged(0);
                            }
                        }
                    }
                    // This resets every per-call field to its idle value ("NONE", 0 or empty). The
                    // three numbers are also written to preferences, so a restarted process does
                    // not pick up this call's numbers.
                    myApp.innoCapState = 0;
                    myApp.event = ParameterID.MIPX_EVENT_NONE;
                    myApp.event1 = 0;
                    myApp.appStartFlag = false;
                    myApp.callType = 0;
                    myApp.appendCaptionData = "";
                    myApp.caption = "";
                    myApp.dateTimeEnd = Long.parseLong("0");
                    myApp.dateTimeStart = Long.parseLong("0");
                    myApp.name = "NONE";
                    myApp.incomingNumber = "NONE";
                    myApp.incomingNumber_orig = "NONE";
                    myApp.recentDB_index = 0;
                    myApp.dialogueDB_index = 0;
                    myApp.callEndButton = true;
                    myApp.originalPhoneNumberTxFlag = 0;
                    myApp.callState = 0;
                    myApp.docUserNumber = "NONE";
                    SharedPreferences.Editor editor = sharedPref.edit();
                    myApp.incomingNumber = "NONE";
                    myApp.incomingNumber_orig = "NONE";
                    myApp.docUserNumber = "NONE";
                    myApp.flag1 = 0;
                    myApp.flag2 = 0;
                    myApp.flag3 = "";
                    editor.putString("myApp_incomingNumber", "NONE");
                    editor.putString("myApp_incomingNumber_orig", "NONE");
                    editor.putString("myApp_docUserNumber", "NONE");
                    editor.apply();
                    ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_keypad);
                } else if (myApp.innoCapState == 0) {
                    Log.cwd(TAG, "20210722 - 002 - 001");
                    Fragment fragmentLiveCaptionView = getActivity().getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_live_caption_view));
                    if(fragmentLiveCaptionView!=null)
                        getActivity().getSupportFragmentManager().beginTransaction().remove(fragmentLiveCaptionView).commitAllowingStateLoss();
                    Log.cwd(TAG, "20210722 - 002 - 003");
                    try {
                        if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0){
                            Log.cwd(TAG, "20210722 - 002 - 004");
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_recents);
                    Log.cwd(TAG, "20210722 - 002 - 005");
                } else if (myApp.innoCapState == 9) {
                    Fragment fragmentLiveCaptionView = getActivity().getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_live_caption_view));
                    if(fragmentLiveCaptionView!=null)
                        getActivity().getSupportFragmentManager().beginTransaction().remove(fragmentLiveCaptionView).commitAllowingStateLoss();
                    try {
                        if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0){
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_recents);
                    TcpConnectionOpen.DeConnectionCloseResult(0, 0);
                } else {
                    // With no TCP connection object, or with callState 0 and no open socket,
                    // nothing can carry a close request. The close result is reported locally and
                    // the state is left unchanged.
                    if(myApp.getTcpConnectionOpen()==null) {
                        TcpConnectionOpen.DeConnectionCloseResult(0, 0);
                        return;
                    }
                    if (myApp.callState == 0) {
                        if (myApp.getTcpConnectionOpen().tcpSocket_CONNECTION_OPEN == null) {
                            TcpConnectionOpen.DeConnectionCloseResult(0, 0);
                            return;
                        }
                    }
                    // The state moves to 9 before the close request goes out. A second tap then
                    // takes the state-9 branch above, which removes the view and closes locally,
                    // instead of sending another close. The state stays 9 even if the request
                    // throws.
                    myApp.innoCapState = 9;
                    myApp.connectionCloseCause = 0;
                    try {
                        myApp.getTcpConnectionOpen().ready_TCP_CONNECTION_CLOSE();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    myApp.event = ParameterID.MIPX_EVENT_NONE;
                    myApp.event1 = 0;
                }
            }
        });

        imageViewCaptionMode = (AppCompatImageView) viewFragment.findViewById(R.id.button4);
        linearLayoutButtonCaptionMode = (LinearLayoutCompat)viewFragment.findViewById(R.id.linear_button_4);
        // A long press opens the call's caption-mode menu; a tap pauses or plays the captions.
        linearLayoutButtonCaptionMode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showAlertDialogCaptionModeSelection();
                return true;
            }
        });
        linearLayoutButtonCaptionMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored while innoCapState is 4 or below.
                if(myApp.innoCapState<=4)
                    return;
                // bInServiceCaptionModeSelection true means the next tap sends CAPTION_PLAY, turns
                // auto-scroll back on and shows the pause icon. When false, the tap sends
                // CAPTION_PAUSE and shows the play icon.
                if(bInServiceCaptionModeSelection){
                    bInServiceCaptionModeSelection = false;
                    imageViewCaptionMode.setImageResource(R.drawable.ic_pause_white_24dp);
                    String keyResult1 = "";
                    keyResult1 = sharedPref.getString("key_result1", ma.getString(R.string.key_result1_default));
                    if(textViewCaption.getText().toString().equalsIgnoreCase(keyResult1)) {
                        textViewCallTimeInfo.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
                    }else {
                        textViewCallTimeInfo.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
                    }

                    myApp.inCallActivityAutoScrollFlag = true;
                    linearLayoutCompat_autoScroll_button.setVisibility(View.GONE);

                    myApp.dataType = ParameterID.MIPX_DATA_TYPE_TEXT;
                    myApp.action = ParameterID.MIPX_ACTION_CAPTION_PLAY;
                    myApp.event = ParameterID.MIPX_EVENT_NONE;
                    if(myApp.getTcpConnectionOpen()!=null) {
                        try {
                            myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA("0", ParameterID.MIPX_DATA_TYPE_TEXT, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    bInServiceCaptionModeSelection = true;
                    imageViewCaptionMode.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                    String keyResult1 = "";
                    keyResult1 = sharedPref.getString("key_result1", ma.getString(R.string.key_result1_default));
                    if(textViewCaption.getText().toString().equalsIgnoreCase(keyResult1)) {
                        textViewCallTimeInfo.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
                    }else {
                        textViewCallTimeInfo.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
                    }
                    myApp.dataType = ParameterID.MIPX_DATA_TYPE_TEXT;
                    myApp.action = ParameterID.MIPX_ACTION_CAPTION_PAUSE;
                    myApp.event = ParameterID.MIPX_EVENT_NONE;
                    if(myApp.getTcpConnectionOpen()!=null) {
                        try {
                            myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA("0", ParameterID.MIPX_DATA_TYPE_TEXT, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run()
                            {
                                if(myApp.inCallActivityAutoScrollFlag) {
                                    int scrollAmount = 0;
                                    Layout layout = textViewCaption.getLayout();
                                    if(layout!=null) {
                                        // The caption is scrolled to the bottom only when there is
                                        // overflow. For example, 40 lines of 30 px give 1200, and
                                        // in an 800 px view it scrolls by 400. Before the first
                                        // layout there is no Layout, and no scroll happens.
                                        scrollAmount = layout.getLineTop(textViewCaption.getLineCount()) - textViewCaption.getHeight();
                                        if (scrollAmount > 0) {
                                            textViewCaption.scrollTo(0, scrollAmount);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });

        // dtmf layout
        imageViewDtmf = (AppCompatImageView) viewFragment.findViewById(R.id.button5);

        String strCaptionUserNumber = myApp.captionUserNumber;
        String strDocUserNumber = myApp.docUserNumber;

        // The icon chosen here must follow the same rule as the click handler below: replay when
        // the numbers match and flag3 is not "System", the dialpad otherwise.
        if(PhoneNumberUtils.stripSeparators(strCaptionUserNumber).equalsIgnoreCase(PhoneNumberUtils.stripSeparators(strDocUserNumber))){
            if(myApp.flag3.equalsIgnoreCase("System"))
                imageViewDtmf.setImageResource(R.drawable.ic_dialpad_white_24dp);
            else
                imageViewDtmf.setImageResource(R.drawable.ic_replay_white_24dp);
        }else{
            imageViewDtmf.setImageResource(R.drawable.ic_dialpad_white_24dp);
        }

        linearLayoutButtonDtmf = (LinearLayoutCompat)viewFragment.findViewById(R.id.linear_button_5);
        linearLayoutButtonDtmf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while innoCapState is 4 or below.
                if(myApp.innoCapState<=4)
                    return;
                String strCaptionUserNumber = myApp.captionUserNumber;
                String strDocUserNumber = myApp.docUserNumber;

                // When the caption user number equals docUserNumber (separators stripped) and
                // flag3 is not "System", the button does not open the keypad. It sends DTMF code 1
                // at once, which matches the replay icon set above.
                if(PhoneNumberUtils.stripSeparators(strCaptionUserNumber).equalsIgnoreCase(PhoneNumberUtils.stripSeparators(strDocUserNumber))){
                    if(myApp.flag3.equalsIgnoreCase("System")) {
                        // While the keypad is open, the hang-up button loses its background and
                        // stops taking clicks. The dismiss handler restores both after 2000 ms.
                        linearLayoutButtonDisconnectCall.setBackgroundResource(0);
                        linearLayoutButtonDisconnectCall.setClickable(false);
                        constraintLayout400.setVisibility(View.VISIBLE);
                        constraintLayout500.setVisibility(View.GONE);
                        constraintLayout700.setVisibility(View.GONE);
                    }else {
                        TcpConnectionOpen tmpTcpConnectionOpen;
                        tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        if(tmpTcpConnectionOpen==null) {
                            myApp.setTcpConnectionOpen(new TcpConnectionOpen(ma));
                            tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        }
                        try {
                            myApp.dataType = ParameterID.MIPX_DATA_TYPE_DTMF;
                            myApp.action = ParameterID.MIPX_ACTION_NONE;
                            myApp.event = ParameterID.MIPX_EVENT_NONE;
                            tmpTcpConnectionOpen.ready_TCP_CAPTION_DATA("", ParameterID.MIPX_DATA_TYPE_DTMF, 1);
                            Log.log_ConnectionDataDtmf("20210108", "Tx DTMF(1)");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else {
                    linearLayoutButtonDisconnectCall.setBackgroundResource(0);
                    linearLayoutButtonDisconnectCall.setClickable(false);
                    constraintLayout400.setVisibility(View.VISIBLE);
                    constraintLayout500.setVisibility(View.GONE);
                    constraintLayout700.setVisibility(View.GONE);
                }
            }
        });

        // dtmf bottom layout
        textViewDtmfDisplay = (AppCompatTextView) viewFragment.findViewById(R.id.textviewDtmfDisplay);
        // One line, ellipsized at the start, keeps the newest digits visible as the string grows.
        textViewDtmfDisplay.setLines(1);
        textViewDtmfDisplay.setEllipsize(TextUtils.TruncateAt.START);

        imageButtonDtmf1 = (AppCompatImageButton) viewFragment.findViewById(R.id.dtmf_button_1);
        imageButtonDtmf1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        CharSequence tmpEditTextDisplayText = textViewDtmfDisplay.getText();
                        String strTmpEditTextDisplayText = tmpEditTextDisplayText.toString();
                        // The digit is appended before the spans are set, so the text has at least
                        // one character. The last character is white and the earlier ones black,
                        // which marks the key just pressed.
                        strTmpEditTextDisplayText = strTmpEditTextDisplayText+"1";

                        doVibrationAndTone(1);
                        Spannable span = new SpannableString(strTmpEditTextDisplayText);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.black)), 0, strTmpEditTextDisplayText.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma, R.color.white)), strTmpEditTextDisplayText.length()-1, strTmpEditTextDisplayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textViewDtmfDisplay.setText(span);

                        // DTMF goTo Server
                        TcpConnectionOpen tmpTcpConnectionOpen;
                        tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        // A TcpConnectionOpen is created when none exists, so a key press always
                        // has a sender.
                        if(tmpTcpConnectionOpen==null) {
                            myApp.setTcpConnectionOpen(new TcpConnectionOpen(ma));
                            tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        }
                        try {
                            myApp.dataType = ParameterID.MIPX_DATA_TYPE_DTMF;
                            myApp.action = ParameterID.MIPX_ACTION_NONE;
                            myApp.event = ParameterID.MIPX_EVENT_NONE;
                            tmpTcpConnectionOpen.ready_TCP_CAPTION_DATA("", ParameterID.MIPX_DATA_TYPE_DTMF, 1);
                            Log.log_ConnectionDataDtmf("20210108", "Tx DTMF(1)");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        disableDtmfButton(250);
                    }
                }
                // Returning false lets the button run its normal pressed-state handling. Only
                // ACTION_DOWN sends a tone.
                return false;
            }
        });
        imageButtonDtmf2 = (AppCompatImageButton) viewFragment.findViewById(R.id.dtmf_button_2);
        imageButtonDtmf2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        CharSequence tmpEditTextDisplayText = textViewDtmfDisplay.getText();
                        String strTmpEditTextDisplayText = tmpEditTextDisplayText.toString();
                        strTmpEditTextDisplayText = strTmpEditTextDisplayText+"2";
                        Spannable span = new SpannableString(strTmpEditTextDisplayText);
                        doVibrationAndTone(2);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.black)), 0, strTmpEditTextDisplayText.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.white)), strTmpEditTextDisplayText.length()-1, strTmpEditTextDisplayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textViewDtmfDisplay.setText(span);
                        // DTMF goTo Server
                        TcpConnectionOpen tmpTcpConnectionOpen;
                        tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        if(tmpTcpConnectionOpen==null) {
                            myApp.setTcpConnectionOpen(new TcpConnectionOpen(ma));
                            tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        }
                        try {
                            myApp.dataType = ParameterID.MIPX_DATA_TYPE_DTMF;
                            myApp.action = ParameterID.MIPX_ACTION_NONE;
                            myApp.event = ParameterID.MIPX_EVENT_NONE;
                            tmpTcpConnectionOpen.ready_TCP_CAPTION_DATA("", ParameterID.MIPX_DATA_TYPE_DTMF, 2);
                            Log.log_ConnectionDataDtmf("20210108", "Tx DTMF(2)");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        disableDtmfButton(250);
                    }
                }
                return false;
            }
        });
        imageButtonDtmf3 = (AppCompatImageButton) viewFragment.findViewById(R.id.dtmf_button_3);
        imageButtonDtmf3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        CharSequence tmpEditTextDisplayText = textViewDtmfDisplay.getText();
                        String strTmpEditTextDisplayText = tmpEditTextDisplayText.toString();
                        strTmpEditTextDisplayText = strTmpEditTextDisplayText+"3";
                        Spannable span = new SpannableString(strTmpEditTextDisplayText);
                        doVibrationAndTone(3);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.black)), 0, strTmpEditTextDisplayText.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.white)), strTmpEditTextDisplayText.length()-1, strTmpEditTextDisplayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textViewDtmfDisplay.setText(span);
                        // DTMF goTo Server
                        TcpConnectionOpen tmpTcpConnectionOpen;
                        tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        if(tmpTcpConnectionOpen==null) {
                            myApp.setTcpConnectionOpen(new TcpConnectionOpen(ma));
                            tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        }
                        try {
                            myApp.dataType = ParameterID.MIPX_DATA_TYPE_DTMF;
                            myApp.action = ParameterID.MIPX_ACTION_NONE;
                            myApp.event = ParameterID.MIPX_EVENT_NONE;
                            tmpTcpConnectionOpen.ready_TCP_CAPTION_DATA("", ParameterID.MIPX_DATA_TYPE_DTMF, 3);
                            Log.log_ConnectionDataDtmf("20210108", "Tx DTMF(3)");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        disableDtmfButton(250);
                    }
                }
                return false;
            }
        });
        imageButtonDtmf4 = (AppCompatImageButton) viewFragment.findViewById(R.id.dtmf_button_4);
        imageButtonDtmf4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        CharSequence tmpEditTextDisplayText = textViewDtmfDisplay.getText();
                        String strTmpEditTextDisplayText = tmpEditTextDisplayText.toString();
                        strTmpEditTextDisplayText = strTmpEditTextDisplayText+"4";
                        Spannable span = new SpannableString(strTmpEditTextDisplayText);
                        doVibrationAndTone(4);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.black)), 0, strTmpEditTextDisplayText.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.white)), strTmpEditTextDisplayText.length()-1, strTmpEditTextDisplayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textViewDtmfDisplay.setText(span);
                        // DTMF goTo Server
                        TcpConnectionOpen tmpTcpConnectionOpen;
                        tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        if(tmpTcpConnectionOpen==null) {
                            myApp.setTcpConnectionOpen(new TcpConnectionOpen(ma));
                            tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        }
                        try {
                            myApp.dataType = ParameterID.MIPX_DATA_TYPE_DTMF;
                            myApp.action = ParameterID.MIPX_ACTION_NONE;
                            myApp.event = ParameterID.MIPX_EVENT_NONE;
                            tmpTcpConnectionOpen.ready_TCP_CAPTION_DATA("", ParameterID.MIPX_DATA_TYPE_DTMF, 4);
                            Log.log_ConnectionDataDtmf("20210108", "Tx DTMF(4)");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        disableDtmfButton(250);
                    }
                }
                return false;
            }
        });
        imageButtonDtmf5 = (AppCompatImageButton) viewFragment.findViewById(R.id.dtmf_button_5);
        imageButtonDtmf5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        CharSequence tmpEditTextDisplayText = textViewDtmfDisplay.getText();
                        String strTmpEditTextDisplayText = tmpEditTextDisplayText.toString();
                        strTmpEditTextDisplayText = strTmpEditTextDisplayText+"5";
                        Spannable span = new SpannableString(strTmpEditTextDisplayText);
                        doVibrationAndTone(5);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.black)), 0, strTmpEditTextDisplayText.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.white)), strTmpEditTextDisplayText.length()-1, strTmpEditTextDisplayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textViewDtmfDisplay.setText(span);
                        // DTMF goTo Server
                        TcpConnectionOpen tmpTcpConnectionOpen;
                        tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        if(tmpTcpConnectionOpen==null) {
                            myApp.setTcpConnectionOpen(new TcpConnectionOpen(ma));
                            tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        }
                        try {
                            myApp.dataType = ParameterID.MIPX_DATA_TYPE_DTMF;
                            myApp.action = ParameterID.MIPX_ACTION_NONE;
                            myApp.event = ParameterID.MIPX_EVENT_NONE;
                            tmpTcpConnectionOpen.ready_TCP_CAPTION_DATA("", ParameterID.MIPX_DATA_TYPE_DTMF, 5);
                            Log.log_ConnectionDataDtmf("20210108", "Tx DTMF(5)");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        disableDtmfButton(250);
                    }
                }
                return false;
            }
        });
        imageButtonDtmf6 = (AppCompatImageButton) viewFragment.findViewById(R.id.dtmf_button_6);
        imageButtonDtmf6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        CharSequence tmpEditTextDisplayText = textViewDtmfDisplay.getText();
                        String strTmpEditTextDisplayText = tmpEditTextDisplayText.toString();
                        strTmpEditTextDisplayText = strTmpEditTextDisplayText+"6";
                        Spannable span = new SpannableString(strTmpEditTextDisplayText);
                        doVibrationAndTone(6);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.black)), 0, strTmpEditTextDisplayText.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.white)), strTmpEditTextDisplayText.length()-1, strTmpEditTextDisplayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textViewDtmfDisplay.setText(span);
                        // DTMF goTo Server
                        TcpConnectionOpen tmpTcpConnectionOpen;
                        tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        if(tmpTcpConnectionOpen==null) {
                            myApp.setTcpConnectionOpen(new TcpConnectionOpen(ma));
                            tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        }
                        try {
                            myApp.dataType = ParameterID.MIPX_DATA_TYPE_DTMF;
                            myApp.action = ParameterID.MIPX_ACTION_NONE;
                            myApp.event = ParameterID.MIPX_EVENT_NONE;
                            tmpTcpConnectionOpen.ready_TCP_CAPTION_DATA("", ParameterID.MIPX_DATA_TYPE_DTMF, 6);
                            Log.log_ConnectionDataDtmf("20210108", "Tx DTMF(6)");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        disableDtmfButton(250);
                    }
                }
                return false;
            }
        });
        imageButtonDtmf7 = (AppCompatImageButton) viewFragment.findViewById(R.id.dtmf_button_7);
        imageButtonDtmf7.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        CharSequence tmpEditTextDisplayText = textViewDtmfDisplay.getText();
                        String strTmpEditTextDisplayText = tmpEditTextDisplayText.toString();
                        strTmpEditTextDisplayText = strTmpEditTextDisplayText+"7";
                        Spannable span = new SpannableString(strTmpEditTextDisplayText);
                        doVibrationAndTone(7);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.black)), 0, strTmpEditTextDisplayText.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.white)), strTmpEditTextDisplayText.length()-1, strTmpEditTextDisplayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textViewDtmfDisplay.setText(span);
                        // DTMF goTo Server
                        TcpConnectionOpen tmpTcpConnectionOpen;
                        tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        if(tmpTcpConnectionOpen==null) {
                            myApp.setTcpConnectionOpen(new TcpConnectionOpen(ma));
                            tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        }
                        try {
                            myApp.dataType = ParameterID.MIPX_DATA_TYPE_DTMF;
                            myApp.action = ParameterID.MIPX_ACTION_NONE;
                            myApp.event = ParameterID.MIPX_EVENT_NONE;
                            tmpTcpConnectionOpen.ready_TCP_CAPTION_DATA("", ParameterID.MIPX_DATA_TYPE_DTMF, 7);
                            Log.log_ConnectionDataDtmf("20210108", "Tx DTMF(7)");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        disableDtmfButton(250);
                    }
                }
                return false;
            }
        });
        imageButtonDtmf8 = (AppCompatImageButton) viewFragment.findViewById(R.id.dtmf_button_8);
        imageButtonDtmf8.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        CharSequence tmpEditTextDisplayText = textViewDtmfDisplay.getText();
                        String strTmpEditTextDisplayText = tmpEditTextDisplayText.toString();
                        strTmpEditTextDisplayText = strTmpEditTextDisplayText+"8";
                        Spannable span = new SpannableString(strTmpEditTextDisplayText);
                        doVibrationAndTone(8);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.black)), 0, strTmpEditTextDisplayText.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.white)), strTmpEditTextDisplayText.length()-1, strTmpEditTextDisplayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textViewDtmfDisplay.setText(span);
                        // DTMF goTo Server
                        TcpConnectionOpen tmpTcpConnectionOpen;
                        tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        if(tmpTcpConnectionOpen==null) {
                            myApp.setTcpConnectionOpen(new TcpConnectionOpen(ma));
                            tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        }
                        try {
                            myApp.dataType = ParameterID.MIPX_DATA_TYPE_DTMF;
                            myApp.action = ParameterID.MIPX_ACTION_NONE;
                            myApp.event = ParameterID.MIPX_EVENT_NONE;
                            tmpTcpConnectionOpen.ready_TCP_CAPTION_DATA("", ParameterID.MIPX_DATA_TYPE_DTMF, 8);
                            Log.log_ConnectionDataDtmf("20210108", "Tx DTMF(8)");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        disableDtmfButton(250);
                    }
                }
                return false;
            }
        });
        imageButtonDtmf9 = (AppCompatImageButton) viewFragment.findViewById(R.id.dtmf_button_9);
        imageButtonDtmf9.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        CharSequence tmpEditTextDisplayText = textViewDtmfDisplay.getText();
                        String strTmpEditTextDisplayText = tmpEditTextDisplayText.toString();
                        strTmpEditTextDisplayText = strTmpEditTextDisplayText+"9";
                        Spannable span = new SpannableString(strTmpEditTextDisplayText);
                        doVibrationAndTone(9);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.black)), 0, strTmpEditTextDisplayText.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.white)), strTmpEditTextDisplayText.length()-1, strTmpEditTextDisplayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textViewDtmfDisplay.setText(span);
                        // DTMF goTo Server
                        TcpConnectionOpen tmpTcpConnectionOpen;
                        tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        if(tmpTcpConnectionOpen==null) {
                            myApp.setTcpConnectionOpen(new TcpConnectionOpen(ma));
                            tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        }
                        try {
                            myApp.dataType = ParameterID.MIPX_DATA_TYPE_DTMF;
                            myApp.action = ParameterID.MIPX_ACTION_NONE;
                            myApp.event = ParameterID.MIPX_EVENT_NONE;
                            tmpTcpConnectionOpen.ready_TCP_CAPTION_DATA("", ParameterID.MIPX_DATA_TYPE_DTMF, 9);
                            Log.log_ConnectionDataDtmf("20210108", "Tx DTMF(9)");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        disableDtmfButton(250);
                    }
                }
                return false;
            }
        });
        imageButtonDtmfStar = (AppCompatImageButton) viewFragment.findViewById(R.id.dtmf_button_star);
        imageButtonDtmfStar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        CharSequence tmpEditTextDisplayText = textViewDtmfDisplay.getText();
                        String strTmpEditTextDisplayText = tmpEditTextDisplayText.toString();
                        strTmpEditTextDisplayText = strTmpEditTextDisplayText+"*";
                        Spannable span = new SpannableString(strTmpEditTextDisplayText);
                        doVibrationAndTone(10);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.black)), 0, strTmpEditTextDisplayText.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.white)), strTmpEditTextDisplayText.length()-1, strTmpEditTextDisplayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textViewDtmfDisplay.setText(span);
                        // DTMF goTo Server
                        TcpConnectionOpen tmpTcpConnectionOpen;
                        tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        if(tmpTcpConnectionOpen==null) {
                            myApp.setTcpConnectionOpen(new TcpConnectionOpen(ma));
                            tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        }
                        try {
                            myApp.dataType = ParameterID.MIPX_DATA_TYPE_DTMF;
                            myApp.action = ParameterID.MIPX_ACTION_NONE;
                            myApp.event = ParameterID.MIPX_EVENT_NONE;
                            // Star is sent as code 10 and uses tone 10; pound below uses 11. Digit
                            // keys send their own value, including 0.
                            tmpTcpConnectionOpen.ready_TCP_CAPTION_DATA("", ParameterID.MIPX_DATA_TYPE_DTMF, 10);
                            Log.log_ConnectionDataDtmf("20210108", "Tx DTMF(*)");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        disableDtmfButton(250);
                    }
                }
                return false;
            }
        });
        imageButtonDtmf0 = (AppCompatImageButton) viewFragment.findViewById(R.id.dtmf_button_0);
        imageButtonDtmf0.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        CharSequence tmpEditTextDisplayText = textViewDtmfDisplay.getText();
                        String strTmpEditTextDisplayText = tmpEditTextDisplayText.toString();
                        strTmpEditTextDisplayText = strTmpEditTextDisplayText+"0";
                        Spannable span = new SpannableString(strTmpEditTextDisplayText);
                        doVibrationAndTone(0);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.black)), 0, strTmpEditTextDisplayText.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.white)), strTmpEditTextDisplayText.length()-1, strTmpEditTextDisplayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textViewDtmfDisplay.setText(span);
                        // DTMF goTo Server
                        TcpConnectionOpen tmpTcpConnectionOpen;
                        tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        if(tmpTcpConnectionOpen==null) {
                            myApp.setTcpConnectionOpen(new TcpConnectionOpen(ma));
                            tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        }
                        try {
                            myApp.dataType = ParameterID.MIPX_DATA_TYPE_DTMF;
                            myApp.action = ParameterID.MIPX_ACTION_NONE;
                            myApp.event = ParameterID.MIPX_EVENT_NONE;
                            tmpTcpConnectionOpen.ready_TCP_CAPTION_DATA("", ParameterID.MIPX_DATA_TYPE_DTMF, 0);
                            Log.log_ConnectionDataDtmf("20210108", "Tx DTMF(0)");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        disableDtmfButton(250);
                    }
                }
                return false;
            }
        });
        imageButtonDtmfPound = (AppCompatImageButton) viewFragment.findViewById(R.id.dtmf_button_pound);
        imageButtonDtmfPound.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        CharSequence tmpEditTextDisplayText = textViewDtmfDisplay.getText();
                        String strTmpEditTextDisplayText = tmpEditTextDisplayText.toString();
                        strTmpEditTextDisplayText = strTmpEditTextDisplayText+"#";
                        Spannable span = new SpannableString(strTmpEditTextDisplayText);
                        doVibrationAndTone(11);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.black)), 0, strTmpEditTextDisplayText.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ma,R.color.white)), strTmpEditTextDisplayText.length()-1, strTmpEditTextDisplayText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textViewDtmfDisplay.setText(span);
                        // DTMF goTo Server
                        TcpConnectionOpen tmpTcpConnectionOpen;
                        tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        if(tmpTcpConnectionOpen==null) {
                            myApp.setTcpConnectionOpen(new TcpConnectionOpen(ma));
                            tmpTcpConnectionOpen = myApp.getTcpConnectionOpen();
                        }
                        try {
                            myApp.dataType = ParameterID.MIPX_DATA_TYPE_DTMF;
                            myApp.action = ParameterID.MIPX_ACTION_NONE;
                            myApp.event = ParameterID.MIPX_EVENT_NONE;
                            tmpTcpConnectionOpen.ready_TCP_CAPTION_DATA("", ParameterID.MIPX_DATA_TYPE_DTMF, 11);
                            Log.log_ConnectionDataDtmf("20210108", "Tx DTMF(#)");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        disableDtmfButton(250);
                    }
                }
                return false;
            }
        });
        imageButtonDtmfDismiss = (AppCompatImageView) viewFragment.findViewById(R.id.dtmf_dismiss);
        imageButtonDtmfDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                constraintLayout400.setVisibility(View.GONE);
                constraintLayout500.setVisibility(View.VISIBLE);
                // On dismiss, the TTS bar (700) comes back only when liveCaptionViewTTSVisible is
                // 1.
                if(myApp.liveCaptionViewTTSVisible == 1){
                    constraintLayout700.setVisibility(View.VISIBLE);
                }else{
                    constraintLayout700.setVisibility(View.GONE);
                }
                constraintLayout500.setVisibility(View.VISIBLE);
                if(ma!=null) {
                    // The hang-up button is re-enabled 2000 ms after dismiss. Before that, a tap
                    // meant for the keypad cannot end the call.
                    ma.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                TypedValue outValue = new TypedValue();
                                if (ma.getTheme() != null && Build.VERSION.SDK_INT >= 21) {
                                    ma.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
                                    linearLayoutButtonDisconnectCall.setBackgroundResource(outValue.resourceId);
                                }
                                linearLayoutButtonDisconnectCall.setClickable(true);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                }
            }
        });

        // A timer left from an earlier view of this fragment is cancelled first. Otherwise two
        // timers would both increase the same counter and the label would run at double speed.
        if(callDurationTimer != null){
            callDurationTimer.cancel();
            callDurationTimer = null;
        }
        callDurationTimerInterval = 1*1000;
        callDurationTimerMaxNum = 9*60*60;  //9 hours
        Log.d("InCallCaptionViewActivity", "onCreate() : callDurationTimerInterval : "+ callDurationTimerInterval);
        Log.d("InCallCaptionViewActivity", "onCreate(): callDurationTimerMaxNum : "+ callDurationTimerMaxNum);
        callDurationTimerCurrentNum = 0;
        // Elapsed time counts from caConnectTimeStart when that is later than dateTimeStart, and
        // otherwise from dateTimeStart. Both are epoch milliseconds. For example, a start 125 000
        // ms ago gives a count of 125, and the next tick shows " 2:06".
        if(myApp.caConnectTimeStart>myApp.dateTimeStart){
            callDurationTimerCurrentNum = (int)((new Date().getTime() - myApp.caConnectTimeStart)/1000);
        }else{
            callDurationTimerCurrentNum = (int)((new Date().getTime() - myApp.dateTimeStart)/1000);
        }

        Log.cwd(TAG, "20230412 01 - 20210429 - 20200912 callDurationTimerCurrentNum : "+ callDurationTimerCurrentNum);
        // The timer runs for 32 400 ticks of 1000 ms (32 400 000 ms). onFinish only logs, so after
        // 9 hours the label stops changing.
        callDurationTimer = new CountDownTimer(callDurationTimerInterval*callDurationTimerMaxNum, callDurationTimerInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                callDurationTimerCurrentNum++;
                // With no preferences object the timer stops itself for good rather than tick
                // against missing state.
                if(sharedPref==null){
                    if(callDurationTimer!=null){
                        callDurationTimer.cancel();
                        callDurationTimer = null;
                    }
                    return;
                }
                if(callDurationTimerCurrentNum<callDurationTimerMaxNum) {

                    // call time --------------------------------------------------------------------------
                    int minutes = callDurationTimerCurrentNum/60;
                    // Elapsed seconds are split for display. 3725 gives minutes 62, sec 5 and
                    // hours 1, then minutes 2, shown as " 1:02:05". %2d pads a single-digit lead
                    // with a space.
                    int sec = callDurationTimerCurrentNum%60;
                    int hours = minutes/60;
                    if(hours>0){
                        minutes = minutes%60;
                        String strCallTime = "";
                        if(bInServiceCaptionModeSelection){
                            strCallTime = String.format(Locale.US, "%2d:%02d:%02d", hours,minutes,sec);
                        }else {
                            strCallTime = String.format(Locale.US, "%2d:%02d:%02d", hours,minutes,sec);
                        }
                        if(bInServiceCaptionModeSelection){
                            textViewCallTimeInfo.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        }else{
                            textViewCallTimeInfo.setGravity(Gravity.CENTER);
                        }
                        textViewCallTimeInfo.setText(strCallTime);
                    } else if(hours==0){
                        String strCallTime = "";
                        if(bInServiceCaptionModeSelection){
                            strCallTime = String.format(Locale.US, "%2d:%02d", minutes,sec);
                        }else {
                            strCallTime = String.format(Locale.US, "%2d:%02d", minutes,sec);
                        }
                        if(bInServiceCaptionModeSelection){
                            textViewCallTimeInfo.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        }else{
                            textViewCallTimeInfo.setGravity(Gravity.CENTER);
                        }
                        textViewCallTimeInfo.setText(strCallTime);
                    }
                    // ------------------------------------------------------------------------------------

                    if(LinphoneManager.getLcIfManagerNotDestroyedOrNull()==null) {
                        try {
                            // Without a Linphone core, the tick count picks the notice arguments.
                            // Counts 1, 16, 31 (n%15==1) give (0,0). Counts 11, 21, 41 (n%10==1)
                            // give (1,1). Counts 6, 26, 36 (n%5==1) give (1,0). Other counts show
                            // nothing. The order of the checks matters: 1 and 31 also match %10
                            // and %5, but the %15 test wins.
                            if(callDurationTimerCurrentNum%15 == 1){
                                Log.d("20200902", "callDurationTimerCurrentNum % 15 : "+ callDurationTimerCurrentNum%15);
                                displayWifiStatusNoti(getString(R.string.unstable_wifi_network), 0, 0);
                            }else if(callDurationTimerCurrentNum%10 == 1){
                                Log.d("20200902", "callDurationTimerCurrentNum % 10 : "+ callDurationTimerCurrentNum%10);
                                displayWifiStatusNoti(getString(R.string.unstable_wifi_network), 1, 1);
                            }else if(callDurationTimerCurrentNum%5 == 1){
                                Log.d("20200902", "callDurationTimerCurrentNum % 5 : "+ callDurationTimerCurrentNum%5);
                                displayWifiStatusNoti(getString(R.string.unstable_wifi_network), 1, 0);
                            }else{
                                Log.d("20200902", "callDurationTimerCurrentNum : "+ callDurationTimerCurrentNum);
                            }
                        } catch (Exception e) {
                            // Any failure while posting the notice stops the timer for the rest of
                            // this view. The label then freezes.
                            e.printStackTrace();
                            if(callDurationTimer!=null) {
                                callDurationTimer.cancel();
                                callDurationTimer = null;
                            }
                        }
                    } else {
                        if(myApp.cellularCallingMode==1) {
                            int connectionType = ma.getConnectionType(ma);
                            if(sharedPref.getBoolean("CCM_WITHOUT_WIFI", false) && (connectionType==1||connectionType==2)) {
                                connectionType = 1;
                            }
                            // In Cellular Calling Mode with connection type 1, or type 2 when
                            // CCM_WITHOUT_WIFI is set, the call statistics are zeroed and no
                            // quality notice is shown. Only the duration string is kept.
                            if(connectionType==1) {
                                myApp.strBandwidthRx = "0";
                                myApp.strBandwidthTx = "0";
                                myApp.strPacketRx = "0";
                                myApp.strPacketTx = "0";
                                myApp.strPacketBad = "0";
                                myApp.strPacketDiscard = "0";
                                myApp.strPacketLoss = "0";
                                myApp.strOutOfTime = "0";
                                myApp.strJitterMax = "0";
                                myApp.strJitterMin = "0";
                                myApp.strJitterBufSize = "0";
                                myApp.strRtcpRx = "0";
                                myApp.strRtcpTx = "0";
                                myApp.strCallQuality = "0";
                                myApp.strPayloadType = "0";
                                // Width-5 padding followed by trim yields the plain number. For
                                // example, 42 is formatted as "   42" and stored as "42".
                                myApp.strCallDuration = String.format(Locale.getDefault(), "%5d", (callDurationTimerCurrentNum)).trim();
                                return;
                            }
                        }
                        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull()!=null && LinphoneManager.getInstance()!=null && LinphoneManager.getLc().getCurrentCall() != null) {
                            int connectionType = ma.getConnectionType(ma);
                            try {
                                if (!sharedPref.getString("CAPTION_NETWORK_ALERT_SENSITIVITY", getString(R.string.enable)).equalsIgnoreCase(getString(R.string.enable))) {
                                    sharedPref.getString("CAPTION_NETWORK_ALERT_SENSITIVITY", getString(R.string.enable)).equalsIgnoreCase(getString(R.string.disable));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failure in reading the alert preference stops the timer for
                                // the rest of this view.
                                if(callDurationTimer!=null) {
                                    callDurationTimer.cancel();
                                    callDurationTimer = null;
                                }
                                return;
                            }
                            if (connectionType == 1) {
                                //! :: Wi - Fi
                                int call_rating = 0;
                                int call_duration = 0;
                                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull()!=null && LinphoneManager.getLc().getCurrentCall() != null) {
                                    try {
                                        // Quality is scaled by ten and rounded, so 2.4 becomes 24
                                        // and 3.2 becomes 32. At 25 or below the notice gets
                                        // (1,0), from 26 to 35 it gets (1,1), and above 35 it gets
                                        // (0,2). The two weaker levels also need the call to have
                                        // lasted at least 5 seconds. Before that, the last branch
                                        // runs.
                                        call_rating = (int) Math.round(LinphoneManager.getLc().getCurrentCall().getCurrentQuality() * 10);
                                        call_duration = LinphoneManager.getLc().getCurrentCall().getDuration();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        call_rating = 0;
                                        call_duration = 0;
                                    }
                                }
                                // A failure in reading quality or duration leaves both at 0. A
                                // zero duration never meets the 5-second test, so such a tick
                                // always takes the (0,2) branch.
                                if (call_rating <= 25 && call_duration >= 5) {
                                    displayWifiStatusNoti(getString(R.string.unstable_wifi_network), 1, 0);
                                } else if (call_rating <= 35 && call_duration >= 5) {
                                    displayWifiStatusNoti(getString(R.string.unstable_wifi_network), 1, 1);
                                } else {
                                    displayWifiStatusNoti(getString(R.string.unstable_wifi_network), 0, 2);
                                }
                            } else if (connectionType == 2) {
                                //! :: Mobile
                                int call_rating = 0;
                                int call_duration = 0;
                                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull()!=null && LinphoneManager.getLc().getCurrentCall() != null) {
                                    try {
                                        call_rating = (int) Math.round(LinphoneManager.getLc().getCurrentCall().getCurrentQuality() * 10);
                                        call_duration = LinphoneManager.getLc().getCurrentCall().getDuration();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        call_rating = 0;
                                        call_duration = 0;
                                    }
                                }
                                if (call_rating <= 25 && call_duration >= 5) {
                                    displayWifiStatusNoti(getString(R.string.unstable_data_network), 1, 0);
                                } else if (call_rating <= 35 && call_duration >= 5) {
                                    displayWifiStatusNoti(getString(R.string.unstable_data_network), 1, 1);
                                } else {
                                    displayWifiStatusNoti(getString(R.string.unstable_data_network), 0, 2);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                Log.d("InCallCaptionViewActivity", "callDurationTimer onFinish()");
            }
        };

        // autoscroll
        linearLayoutCompat_autoScroll_button = (LinearLayoutCompat)viewFragment.findViewById(R.id.linear_button_autoscroll);
        linearLayoutCompat_autoScroll_button.setVisibility(View.GONE);
        linearLayoutCompat_autoScroll_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myApp.inCallActivityAutoScrollFlag = true;
                linearLayoutCompat_autoScroll_button.setVisibility(View.GONE);
                if (!myApp.inCallActivityAutoScrollFlag) {
                } else {
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // The scroll target is the same bottom offset as in the
                                // caption-mode handler: total line height minus view height,
                                // applied only when positive.
                                int scrollAmount = textViewCaption.getLayout().getLineTop(textViewCaption.getLineCount()) - textViewCaption.getHeight();
                                if (scrollAmount > 0) {
                                    textViewCaption.scrollTo(0, scrollAmount);
                                }
                            }
                        });
                    }
                }

            }
        });

        callDurationTimer.start();

        KeyboardVisibilityEvent.setEventListener(
                ma,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        // When the keyboard closes by any means, focus is dropped and the bottom
                        // bar returns. This pairs with the focus listener, which hides the bar.
                        if(!isOpen){
                            editTextTTS.clearFocus();
                            constraintLayout500.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // Tells the activity's splashHandler that the live caption view is set up.
        ma.splashHandler.sendEmptyMessage(503);

        return viewFragment;
    }

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		_context = context;
		MainActivity myact = MainActivity.instance();
		// Without the activity instance no lock-screen or keep-screen-on setting is applied.
		if(null == myact) return;
		// From Android 8.1 the activity methods replace the window flags used in the else branch.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){ //適用於8.1以後
			myact.setShowWhenLocked(true); //在睡眠後可以跳出螢幕顯示, 達到類似fullscreen intent的功能。
			myact.setTurnScreenOn(true); //在睡眠後可以自動點亮螢幕, 達到類似fullscreen intent的功能。
			myact.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //防止螢幕在使用中自己睡眠
			Log.cwd(TAG, "20220415 - onAttach() - FLAG_KEEP_SCREEN_ON");
		} else {
			myact.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After this, onButtonPressed does nothing.
		mListener = null;
		Log.cwd(TAG,"20230517 13 - onDetach()");
		MainActivity myact = MainActivity.instance();
		if(null==myact) return;
		MyApplication app = (MyApplication) myact.getApplicationContext();
		if(null==app) return;
		Log.cwd(TAG,"20230920 l:5716 View.VISIBLE");
		// A failure here is only logged, so the rest of the teardown still runs.
		try {
			Toolbar toolbar_act= (Toolbar)myact.findViewById(R.id.top_toolbar);
			BottomNavigationView navView_act=(BottomNavigationView) myact.findViewById(R.id.nav_view);
			toolbar_act.setVisibility(View.VISIBLE);
			navView_act.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(null!=callDurationTimer){
			callDurationTimer.cancel();
			// Nulled so the check above skips it on a later detach.
			callDurationTimer = null;
		}
		// Reset only when the core exists and no call remains.
		if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null && LinphoneManager.getLc().getCallsNb() == 0) {
			try{
				app.innoCapState = 0;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(null!= BluetoothManager.getInstance()) {
			Log.cwd(TAG,"20230520 BT: destory/init/start l:5708");
			// Destroyed first, then re-initialised and started.
			BluetoothManager.getInstance().destroy();
			BluetoothManager.getInstance().initBluetooth();
			BluetoothManager.getInstance().startBluetooth();
		}

		myact.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				clearLightStatusBar(getActivity());
			}
		});
		Log.cwd(TAG, "20220708 01 - onDetach()");
		if (mRouter != null && mCallback != null) {
			try {
				mRouter.removeCallback(mCallback);
				Log.cwd(TAG, "20220715 20210429 - mRouter.removeCallback(mCallback)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			if (am != null) {
				// SCO is stopped only if it is on; the mode returns to normal either way.
				if (am.isBluetoothScoOn()){
					am.stopBluetoothSco();
					am.setBluetoothScoOn(false);
				}
				am.setMode(AudioManager.MODE_NORMAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MainActivity myact_get = MainActivity.instance();
		if (myact_get != null) {
			Toolbar toolbar = (Toolbar) myact_get.findViewById(R.id.top_toolbar);
			BottomNavigationView nav = (BottomNavigationView) myact_get.findViewById(R.id.nav_view);
		}
		Handler handler = myact.splashHandler;
		handler.sendEmptyMessage(504);
	}

    @Override
    public void onStart() {
        super.onStart();
        Log.d("20200729","onStart");
        Log.cwd(TAG, "20220715 20210429 - onStart()");
        Log.d("20210118","Call Type : "+myApp.callType);

        // The early return avoids the cast and all later getActivity() calls when the fragment is
        // detached.
        if (getActivity() == null)
            return;

        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        MainActivity ma = (MainActivity) getActivity();
        if (ma == null) {
            return;
        }

        // The service is started only when it is not ready. On API 33+ it is started only if
        // POST_NOTIFICATIONS is granted; otherwise no start is attempted at all. Below API 26 no
        // branch starts it.
        if (LinphoneService.isReady() == false) {
            Intent intent = new Intent(ma.getApplicationContext(), LinphoneService.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(ma.getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    ma.getApplicationContext().startForegroundService(intent);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Log.cwd("20200218", "20230517 099 20230414 864 startForegroundService");
                ma.getApplicationContext().startForegroundService(intent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.cwd("20200218", "20230517 20230414 864 startForegroundService");
                ma.getApplicationContext().startForegroundService(intent);
            }
        }

        // Route discovery is requested only on API 31+, which is the same cutoff used for the
        // Bluetooth restart below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            mRouter.addCallback(mSelector, mCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
            mRouter.updateSelectedRoute(mSelector);
        }

        //-------------------------------------------------------
        if (myApp.voiceMailFragment != null) {
            try {
                myApp.voiceMailFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myApp.voiceMailFragment.hideProgressBar_Calling();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // States 0 and 9 leave before CU_READY is sent, the receiver is registered, or any UI and
        // audio setup is done. Any other state continues and is overwritten with 5 below.
        if (myApp.innoCapState == 0) {
            return;
        } else if (myApp.innoCapState == 9) {
            return;
        }

        // Reset on every start that passes the state guard.
        bFinishFlag = false;

        try {
            ma.callingProgressDialogStop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        myApp.dataType = ParameterID.MIPX_DATA_TYPE_TEXT;

        myApp.action = ParameterID.MIPX_ACTION_NONE;
        myApp.event = ParameterID.MIPX_EVENT_CU_READY;
        // The state is set to 5 before CU_READY is sent, and it is set even when the send fails or
        // is deferred.
        myApp.innoCapState = 5;

        // A missing connection gets exactly one retry, after 1300 ms. If it is still null then,
        // CU_READY is never sent from here. An IOException on either attempt is only logged.
        final TcpConnectionOpen tcpConnectionOpen = myApp.getTcpConnectionOpen();
        if (tcpConnectionOpen != null) {
            try {
                tcpConnectionOpen.ready_TCP_CAPTION_DATA("A", ParameterID.MIPX_DATA_TYPE_TEXT, 0);
                Log.cwd(TAG, "20230427 03 Tx CU_READY");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // retry once the TCP connection may be available
            ma.splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TcpConnectionOpen tcpConnectionOpen2 = myApp.getTcpConnectionOpen();
                    if (tcpConnectionOpen2 != null) {
                        try {
                            tcpConnectionOpen2.ready_TCP_CAPTION_DATA("A", ParameterID.MIPX_DATA_TYPE_TEXT, 0);
                            Log.cwd(TAG, "20230427 03 Tx CU_READY delay:1300");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1300);
        }

        myApp.incomingActivityHideButtonFlag = 0;
        myApp.notificationHeadsUpButtonAnswer = false;
        myApp.notificationHeadsUpButtonDecline = false;
        myApp.incomingActivityAnswerDecline = "";

        Log.cwd(TAG, "20230427 05 -- l:5802");

        // The receiver is registered only after the state guard, so the early returns for states 0
        // and 9 leave nothing to unregister. The registration is tied to _context, so
        // unregistering must use the same context.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selvalor.vpdp.INCALL_CAPTION_VIEW_FINISH");
        intentFilter.addAction("com.selvalor.vpdp.CAPTION_DATA_VIEW_RAW_DATA");
        _context.registerReceiver(incallcaptionViewReceiver, intentFilter);

        myApp.icaSplashViewFlag = 1;

        myApp.inCallActivityAutoScrollFlag = true;
        myApp.keypadTextViewPhoneNumber = "";
        myApp.keypadTextViewPhoneName = "";

        setLightStatusBar(getActivity());

        // Both bars are hidden so the caption view fills the screen; the layout must contain these
        // ids or this line throws.
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);
        Log.cwd(TAG, "20230426 03 toolbar.gone");

        BottomNavigationView toolBottom = getActivity().findViewById(R.id.nav_view);
        toolBottom.setVisibility(View.GONE);

        VoiceMailFragment fragment = (VoiceMailFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_voicemail));
        if (fragment != null) {
            final VoiceMailFragment vf = fragment;
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vf.hideProgressBar();
                }
            });
        }

        // Start time and call type are copied once per start; later changes in myApp are not
        // reflected until the next onStart.
        longDataTime = myApp.dateTimeStart;
        callType = myApp.callType;

        MainActivity mainActivity = (MainActivity) getActivity();

        strPhoneNumber = PhoneNumberUtils.stripSeparators(myApp.docUserNumber);
        strPhoneName = mainActivity.retrieveContactName(strPhoneNumber);
        Log.cwd("20210110", "01 - strPhoneNumber : " + strPhoneNumber);
        Log.cwd("20210110", "01 - strPhoneName : " + strPhoneName);
        // flag3 is normalised from null to "" so the length and equals checks below cannot throw.
        if (myApp.flag3 == null) {
            myApp.flag3 = "";
        }
        Log.cwd("20210623", "myApp.callType : " + myApp.callType);
        Log.cwd("20210110", "myApp.flag3 : " + myApp.flag3);
        Log.cwd("20210110", "myApp.flag3 : " + myApp.flag3.length());
        // Rules for flag3: "Voicemail System" and "System" (case-insensitive) both display
        // "Voicemail System" with captionUserNumber. Any other non-empty value is treated as the
        // dialled number. An empty value falls back to docUserNumber.
        if (myApp.flag3.length() > 0) {
            if (myApp.flag3.equalsIgnoreCase("Voicemail System")) {
                strPhoneName = "Voicemail System";
                strPhoneNumber = myApp.captionUserNumber;
            } else if (myApp.flag3.equalsIgnoreCase("System")) {
                strPhoneName = "Voicemail System";
                strPhoneNumber = myApp.captionUserNumber;
            } else {
                strPhoneNumber = PhoneNumberUtils.stripSeparators(myApp.flag3);
                strPhoneName = mainActivity.retrieveContactName(strPhoneNumber);
            }
        } else {
            strPhoneNumber = PhoneNumberUtils.stripSeparators(myApp.docUserNumber);
            strPhoneName = mainActivity.retrieveContactName(strPhoneNumber);
        }
        Log.cwd("20210110", "02 - strPhoneNumber : " + strPhoneNumber);
        Log.cwd("20210110", "02 - strPhoneName : " + strPhoneName);

        // This relies on retrieveContactName returning a non-null string. An empty name shows the
        // formatted number instead. For the three inbound call types it is prefixed with a spam or
        // robocall label when spamCallFiltering_a_type is "S" or "R"; any other value keeps the
        // plain number.
        if (strPhoneName.length() == 0) {
            textViewDocInfo.setText(Lf_PhoneFormat.number(strPhoneNumber));
            Log.cwd(TAG, "20210704 - callType: " + callType);
            if ((callType == ParameterID.MIPX_CALL_TYPE_IB) || (callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB) || (callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB)) {
                // The catch also covers a null spamCallFiltering_a_type.
                try {
                    if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                        textViewDocInfo.setText(ma.getString(R.string.potential_spam) + "\n" + Lf_PhoneFormat.number(strPhoneNumber));
                    } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                        textViewDocInfo.setText(ma.getString(R.string.robo_call) + "\n" + Lf_PhoneFormat.number(strPhoneNumber));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            textViewDocInfo.setText(strPhoneName);
        }

        // Avatar priority: the contact photo cropped to a circle, then the name's first character,
        // then the generic icon. For inbound calls with no name, the generic icon becomes a red
        // spam or yellow robocall icon.
        InputStream input_photo = openPhoto(strPhoneNumber);
        // The tint is cleared first so a spam or robocall tint from an earlier start does not
        // carry over to a new contact photo or letter.
        imageviewContactPic.setColorFilter(null);
        if(input_photo != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(input_photo);
            try {
                input_photo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) imageviewContactPic.setImageBitmap(bitmapSqureToCircle(bitmap));
        } else {
            if(strPhoneName.length() >= 1) {
                imageviewContactPic.setImageResource(R.drawable.ic_account_gray_abbreviation);
                textViewCallPhoneNameAbbreviation.setVisibility(View.VISIBLE);
                // This takes the first UTF-16 unit of the name as the avatar letter.
                textViewCallPhoneNameAbbreviation.setText(strPhoneName.substring(0, 1));
            } else {
                imageviewContactPic.setImageResource(R.drawable.ic_account_gray);

                if ((callType == ParameterID.MIPX_CALL_TYPE_IB) || (callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB) || (callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB)) {
                    try {
                        if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("S")) {
                            imageviewContactPic.setImageResource(R.drawable.spam_006);
                            imageviewContactPic.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
                        } else if (myApp.spamCallFiltering_a_type.equalsIgnoreCase("R")) {
                            imageviewContactPic.setImageResource(R.drawable.robo_006);
                            imageviewContactPic.setColorFilter(ContextCompat.getColor(ma, R.color.Yellow), PorterDuff.Mode.SRC_IN);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        textViewCaption.setText(myApp.caption);

        LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        //////////////////////////////////
        // background color
        //////////////////////////////////
        String userBackgroundColor = sharedPref.getString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1"); //background color
        //////////////////////////////////
        // font size
        //////////////////////////////////
        int userFontSize = sharedPref.getInt("PREF_USER_FONT_SIZE", 18); //font size
        boolean userFontSystem = sharedPref.getBoolean("PREF_USE_SYSTEM_FONT", true);
        boolean userFontBold = sharedPref.getBoolean("PREF_USE_BOLD_TEXT", false);
        boolean userFontSerif = sharedPref.getBoolean("PREF_USE_SERIF_FONT", false);
        boolean userFontDyslexic = sharedPref.getBoolean("PREF_USE_DYSLEXIC_FONT", false);
        // With the system-font preference on, both caption views use 18 sp. Otherwise only the
        // main caption uses PREF_USER_FONT_SIZE; the alternate caption stays at 18 sp. Example: a
        // stored size of 24 with the system font off gives 24 sp and 18 sp.
        if (userFontSystem) {
            // System
            userFontSize = 18;
            textViewCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, userFontSize);
            textViewAltCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, userFontSize);
        } else {
            textViewCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, userFontSize);
            userFontSize = 18;
            textViewAltCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, userFontSize);
        }
        Typeface typefaceList = ResourcesCompat.getFont(ma, R.font.google_inter);
        // The dyslexic font takes precedence over serif, and bold selects the bold variant of
        // whichever family wins. The default Inter assignment above is always replaced.
        if (userFontDyslexic) {
            if (userFontBold) {
                typefaceList = ResourcesCompat.getFont(ma, R.font.opendyslexic_bold);
            } else {
                typefaceList = ResourcesCompat.getFont(ma, R.font.opendyslexic_regular);
            }
        } else if (userFontSerif) {
            if (userFontBold) {
                typefaceList = ResourcesCompat.getFont(ma, R.font.notoserif_bold);
            } else {
                typefaceList = ResourcesCompat.getFont(ma, R.font.notoserif_regular);
            }
        } else {
            if (userFontBold) {
                typefaceList = ResourcesCompat.getFont(ma, R.font.google_inter_bold);
            } else {
                typefaceList = ResourcesCompat.getFont(ma, R.font.google_inter);
            }
        }

        textViewCaption.setTypeface(typefaceList);
        textViewAltCaption.setTypeface(typefaceList);

        // Only COLOR_2 and COLOR_7 restyle the inner panels. COLOR_7 is the light scheme, which
        // switches text and icons to black. Any unrecognised value falls back to the COLOR_1
        // background.
        if (userBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_1")) {
            constraintLayout.setBackgroundColor(ContextCompat.getColor(ma, R.color.caption_view_background_color_01));
        } else if (userBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_2")) {
            constraintLayout.setBackgroundColor(ContextCompat.getColor(ma, R.color.caption_view_background_color_151515));
            constraintLayout200.setBackgroundResource(R.drawable.live_caption_view_background_shape_black);
            constraintLayout300.setBackgroundResource(R.drawable.live_caption_view_background_shape_black);
        } else if (userBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_3")) {
            constraintLayout.setBackgroundColor(ContextCompat.getColor(ma, R.color.caption_view_background_color_03));
        } else if (userBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_4")) {
            constraintLayout.setBackgroundColor(ContextCompat.getColor(ma, R.color.caption_view_background_color_04));
        } else if (userBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_5")) {
            constraintLayout.setBackgroundColor(ContextCompat.getColor(ma, R.color.caption_view_background_color_05));
        } else if (userBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_6")) {
            constraintLayout.setBackgroundColor(ContextCompat.getColor(ma, R.color.caption_view_background_color_06));
        } else if (userBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_7")) {
            constraintLayout.setBackgroundColor(ContextCompat.getColor(ma, R.color.caption_view_background_color_F6F6F6));
            textViewDocInfo.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            textViewCallTimeInfo.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            textViewNotification2.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            textViewNotification1.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            textViewCaption.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            editTextTTS.setHintTextColor(ContextCompat.getColor(ma, R.color.gray_cloud));
            editTextTTS.setTextColor(ContextCompat.getColor(ma, R.color.black));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                editTextTTS.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(ma, R.color.gray_cloud)));
            }

            constraintLayout200.setBackgroundResource(R.drawable.live_caption_view_background_shape_white);
            constraintLayout300.setBackgroundResource(R.drawable.live_caption_view_background_shape_white);
            constraintLayout700.setBackgroundResource(R.drawable.live_caption_view_background_shape_white_tts);

            imageButtonTTS_Send.setColorFilter(ContextCompat.getColor(ma, R.color.black), PorterDuff.Mode.SRC_IN);

            imageViewVAD.setImageResource(R.drawable.ic_graphic_eq_black_24dp);
            imageViewMyCaptionNumber.setImageResource(R.drawable.ic_contact_phone_black_24dp);
            imageViewVAD.setVisibility(View.VISIBLE);

            // This call replaces the whole system UI flag set with LIGHT_STATUS_BAR alone.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            Log.d(TAG, "20210513 - onStart() : CAPTION_VIEW_BG_COLOR_7");

        } else {
            constraintLayout.setBackgroundColor(ContextCompat.getColor(ma, R.color.caption_view_background_color_01));
        }

        // speaker phone mode - Start
        tbSpeakerFlag = myApp.inCallActivitySpeakerPhoneFlag;

        if (headsetPluggedFlag == true) {
            Log.cwd(TAG,"20211211 90 - 016 - tbSpeakerFlag = false");
            tbSpeakerFlag = false;
            myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
            Log.cwd(TAG, "20210607 001 - tbSpeakerFlag: true, headsetPluggedFlag: true");
        }

        if (tbSpeakerFlag) {
            Log.bt(TAG, "20210607 20190507 : 90999: tbSpeakerFlag:TRUE");
            if (headsetPluggedFlag) {
                // 버튼 아이콘 설정
                tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_lock_silent_mode));
                setSpeakerButtonClickable(true);
                Log.cwd(TAG,"20211211 910 - 014 - R.drawable.ic_lock_silent_mode");

            } else {
                Log.cwd(TAG,"20210607 - 011009 - ic_speaker_on");
                Log.cwd(TAG,"20211229 006 20210607 - 011005 - ic_speaker_on");
                tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_speaker_on));
                // 버튼 클릭 가능
                setSpeakerButtonClickable(true);
                // bluetooth setting
                if (am.isBluetoothScoOn()) {
                    Log.cwd(TAG,"20210607 - 011009 - ic_bluetooth_speaker");
                    tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                    // 버튼 클릭 금지
                    setSpeakerButtonClickable(false);
                } else {
                    ma.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (am.isBluetoothScoOn()) {
                                Log.cwd(TAG,"20210607 - 0110092 - ic_bluetooth_speaker");
                                tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                                // 버튼 클릭 금지
                                setSpeakerButtonClickable(false);
                            }
                        }
                    }, 1000);
                }
            }
        } else {
            Log.bt(TAG, "20210607 20190507 : 90999: tbSpeakerFlag:FALSE");
            // 버튼 아이콘 설정
            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_lock_silent_mode));
            setSpeakerButtonClickable(true);
            Log.cwd(TAG,"20211211 910 - 015 - R.drawable.ic_lock_silent_mode");
        }
        // speaker phone mode - End
        //-------------------------------------------------------------------

        Log.bt(TAG, "20190507 : 90999 11"
                + am.isBluetoothScoOn() +
                " " +
                am.isWiredHeadsetOn() +
                " " +
                myApp.headsetPlugState);
        Log.bt(TAG, "20190507 : 90999 am.isBluetoothA2dpOn : "+ am.isBluetoothA2dpOn());
        Log.bt(TAG, "20190507 : 90999 isBluetoothA2dpOn : "+ isBluetoothA2DP(ma));
        Log.bt(TAG, "20190507 : 90999 am.isBluetoothScoAvailableOffCall : " + am.isBluetoothScoAvailableOffCall());
        Log.bt(TAG, "20190507 : 90999 am.isBluetoothScoOn : " + am.isBluetoothScoOn());
        Log.bt(TAG, "20190507 : 90999 am.isMicrophoneMute : " + am.isMicrophoneMute());
        Log.bt(TAG, "20190507 : 90999 am.isMusicActive : " + am.isMusicActive());
        Log.bt(TAG, "20190507 : 90999 am.isSpeakerphoneOn : " + am.isSpeakerphoneOn());
        Log.bt(TAG, "20190507 : 90999 am.isWiredHeadsetOn : " + am.isWiredHeadsetOn());
        Log.bt(TAG, "20190507 : 90999 isBluetoothHeadsetAvailable() : " + BluetoothManager.getInstance().isBluetoothHeadsetAvailable());

        // On API 31+ the Bluetooth manager is always (re)started here. When SCO is already on it
        // is only started, because a stop would drop the live link. Otherwise it is stopped first
        // so the start begins from a clean state.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (am.isBluetoothScoOn()) {
                BluetoothManager.getInstance().startBluetooth();
            } else {
                BluetoothManager.getInstance().stopBluetooth();
                BluetoothManager.getInstance().startBluetooth();
            }
        }
        // This branch runs for a Bluetooth headset only when A2DP, off-call SCO and headset
        // availability are all true. It also runs for a wired headset, flagged either by
        // myApp.headsetPlugState == 1 or by headsetPluggedFlag. Every path through it ends with
        // the speaker flag false.
        if ((isBluetoothA2DP(ma) && am.isBluetoothScoAvailableOffCall() && BluetoothManager.getInstance().isBluetoothHeadsetAvailable())
                || myApp.headsetPlugState == 1 || headsetPluggedFlag == true) {

            Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 101");

            // bluetooth
            Log.cwd(TAG, "20220111 0110 - Bluetooth-OK");

            // 버튼 아이콘 설정
            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_lock_silent_mode));
            setSpeakerButtonClickable(true);
            Log.cwd(TAG,"20211211 910 - 016 - R.drawable.ic_lock_silent_mode");
            Log.cwd(TAG,"20211211 90 - 017 - tbSpeakerFlag = false");
            tbSpeakerFlag = false;
            myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;

            Log.bt(TAG, "20210607 20210202 - 20190507 : 90999 20190423: aaaaaaaaaaaaaaaa");

            // With a wired headset, SPEAKER_PHONE_MODE is read but both branches end the same way:
            // speakerphone off, silent-mode icon, button clickable, and the flag false in both
            // this fragment and myApp.
            if (myApp.headsetPlugState == 1 || headsetPluggedFlag == true) {

                tbSpeakerFlag = sharedPref.getBoolean("SPEAKER_PHONE_MODE", true);
                if (headsetPluggedFlag == true) {
                    Log.cwd(TAG,"20211211 90 - 018 - tbSpeakerFlag = false");
                    tbSpeakerFlag = false;
                    myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                    Log.cwd(TAG, "20210607 002 - tbSpeakerFlag: true, headsetPluggedFlag: true");
                }

                if (tbSpeakerFlag) {
                    Log.bt(TAG, "20210607 20210202 - 20190531 : 90999 20190423: bbbbbbbbbbbbbbbb");

                    tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_lock_silent_mode));
                    setSpeakerButtonClickable(true);
                    Log.cwd(TAG,"20211211 910 - 017 - R.drawable.ic_lock_silent_mode");

                    Log.cwd(TAG,"20211211 90 - 019 - tbSpeakerFlag = false");
                    tbSpeakerFlag = false;

                    if (am.isSpeakerphoneOn()) {
                        Log.bt(TAG, "20210607 20210202 - 20190531 : 90999: am.isSpeakerphoneOn() : TRUE");
                        am.setSpeakerphoneOn(false);
                    } else {
                        am.setSpeakerphoneOn(false);
                    }

                    Log.cwd(TAG,"20211211 90 - 020 - tbSpeakerFlag = false");
                    tbSpeakerFlag = false;
                    myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                } else {
                    tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_lock_silent_mode));
                    setSpeakerButtonClickable(true);
                    Log.cwd(TAG,"20211211 910 - 018 - R.drawable.ic_lock_silent_mode");
                    tbSpeakerFlag = false;
                    myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;

                    if (am.isSpeakerphoneOn()) {
                        Log.bt(TAG, "20210607 20210202 - 20190531 : 90999: am.isSpeakerphoneOn() : TRUE");
                        am.setSpeakerphoneOn(false);
                    } else {
                        am.setSpeakerphoneOn(false);
                        Log.cwd(TAG, "20210607 003 - tbSpeakerFlag: true, headsetPluggedFlag: true");
                    }

                    Log.cwd(TAG,"20211211 90 - 021 - tbSpeakerFlag = false");
                    tbSpeakerFlag = false;
                    myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                }

            } else {

                if (isBluetoothA2DP(ma.getApplicationContext()) && am.isBluetoothScoAvailableOffCall() && BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {

                    Log.bt(TAG, "20210202 - 20190507 : 90999 20190423: ccccccccccccccc");

                    if (am.isBluetoothScoOn()) {

                        Log.bt(TAG, "20210202 - 20190507 00002 : 001");

                        Log.bt(TAG, "20210204 - 01 - 20190531 00011 isTablet: false");

                        // SCO is already up, so routing waits only 700 ms. The speaker flag is
                        // cleared again inside the callback, so a change made in the meantime
                        // cannot leave it set.
                        ma.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.bt(TAG, "20210204 - 01 - 20190531 00011 - 0001");
                                Log.cwd(TAG, "20211229 0090 003 routeAudioToBluetooth()");
                                BluetoothManager.getInstance().routeAudioToBluetooth();

                                Log.cwd(TAG,"20211211 90 - 022 - tbSpeakerFlag = false");
                                tbSpeakerFlag = false;
                                myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                            }
                        }, 700);

                    } else {

                        Log.bt(TAG, "20210202 - 20190507 00002 : 002");

                        // When SCO is not yet on, the delay before routing depends on call
                        // direction: outbound calls wait 200 ms, and every other call type waits
                        // 900 ms.
                        if (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB) {

                            ma.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.bt(TAG, "20210204 - 01 - 2019053100012");
                                    Log.cwd(TAG, "20211229 0090 004 routeAudioToBluetooth()");
                                    BluetoothManager.getInstance().routeAudioToBluetooth();
                                }
                            }, 200);

                        } else {

                            ma.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.bt(TAG, "20210204 - 01 - 2019053100013");
                                    Log.cwd(TAG, "20211229 0090 005 routeAudioToBluetooth()");
                                    BluetoothManager.getInstance().routeAudioToBluetooth();
                                }
                            }, 900);
                        }

                    }

                    Log.bt(TAG, "20210202 - 20190507 00002");
                    Log.bt(TAG, "20210202 - 20190507 - InCallCaptionView - l:2863 : routeAudioToBluetooth()");

                    Log.bt(TAG, "20210202 - 20190507 : 90999 20190423: dddddddddddddddddddd");

                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                            // 버튼 클릭 금지
                            setSpeakerButtonClickable(false);
                        }
                    });

                    Log.cwd(TAG,"20211211 90 - 025 - tbSpeakerFlag = false");
                    tbSpeakerFlag = false;
                    myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;

                    // The SCO state is read now, before the 700, 200 or 900 ms routing above has
                    // run. This 3000 ms pass acts only on what was true when onStart reached this
                    // line.
                    if (am.isBluetoothScoOn()) {
                        Log.cwd(TAG,"20211211 90 - 20190507 : 90999 - 041 - am.isBluetoothScoOn() : true ");
                        ma.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
                                    Log.cwd(TAG,"20211211 90 - 042 - 20190507 : 90999 isUsingBluetoothAudioRoute() : true ");
                                    am.setBluetoothScoOn(true);
                                    am.startBluetoothSco();
                                } else {
                                    Log.cwd(TAG,"20211211 90 - 043 - 20190507 : 90999 isUsingBluetoothAudioRoute() : false ");
                                    Log.cwd(TAG, "20211229 0090 006 routeAudioToBluetooth()");
                                    BluetoothManager.getInstance().routeAudioToBluetooth();
                                }
                            }
                        }, 3000);
                    } else {
                        // With SCO off, the Bluetooth manager is torn down and rebuilt first.
                        // After 3000 ms the communication audio path is then forced, so routing
                        // starts from a fresh manager rather than one left over from an earlier
                        // call.
                        Log.cwd(TAG,"20211211 90 - 20190507 : 90999 - 044 - am.isBluetoothScoOn() : false ");
                        // bluetooth start sco
                        ///////////////////////////////////////////////////////////////////
                        Log.cwd(TAG, "20230520 BT: destory/init l:6667");
                        // destroy() must precede initBluetooth(); calling init on a live manager
                        // would not reset it.
                        BluetoothManager.getInstance().destroy();
                        BluetoothManager.getInstance().initBluetooth();
                        ma.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The order matters. Speakerphone goes off and audio goes to the
                                // receiver first, then the mode is set to MODE_IN_COMMUNICATION,
                                // and only then is SCO started. Finally audio is routed to
                                // Bluetooth.
                                am.setSpeakerphoneOn(false);
                                LinphoneManager.getInstance().routeAudioToReceiver();
                                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                am.setBluetoothScoOn(true);
                                am.startBluetoothSco();
                                BluetoothManager.getInstance().routeAudioToBluetooth();
                            }
                        }, 3000);
                        ///////////////////////////////////////////////////////////////////
                    }
                }
            }
        } else {

            Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 102");
            Log.cwd(TAG, "20220714 001 20220111 0110 - Bluetooth-NOK");

            boolean bluetoothState = false;

            // On API 31+ the headset profile is queried only when BLUETOOTH_CONNECT is granted.
            // Without it nothing is touched, bluetoothState stays false, and the speaker
            // preference below applies.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                int profile = BluetoothHeadset.HEADSET;
                if (ContextCompat.checkSelfPermission(ma, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                } else {
                    // When no headset is connected, the Bluetooth manager is still restarted and
                    // routing is attempted. bluetoothState stays false, so the speaker preference
                    // below still runs afterwards.
                    if (bluetoothAdapter.getProfileConnectionState(profile) != BluetoothHeadset.STATE_CONNECTED) {
                        Log.cwd(TAG, "20220714 001 20220111 0118 - !BluetoothHeadset.STATE_CONNECTED ");
                        Log.cwd(TAG, "20230418 l:6649 stopBluetooth()");
                        BluetoothManager.getInstance().stopBluetooth();
                        BluetoothManager.getInstance().startBluetooth();
                        BluetoothManager.getInstance().routeAudioToBluetooth();
                    } else {
                        Log.cwd(TAG, "20220111 0111 - BluetoothHeadset.STATE_CONNECTED");
                        bluetoothState = true;

                        bluetoothState = true;
                        tbSpeakerFlag = false;

                        try {
                            if (am != null) {
                                am.setSpeakerphoneOn(false);
                                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                am.setBluetoothScoOn(true);
                                am.startBluetoothSco();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        BluetoothManager.getInstance().routeAudioToBluetooth();
                    }
                }
            } else {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                int profile = BluetoothHeadset.HEADSET;
                if (bluetoothAdapter.getProfileConnectionState(profile) == BluetoothHeadset.STATE_CONNECTED) {
                    if (MainActivity.isTablet(ma)) {
                        Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 103");
                        Log.cwd(TAG, "20220111 0112 - BluetoothHeadset.STATE_CONNECTED");
                        bluetoothState = true;

                        bluetoothState = true;
                        tbSpeakerFlag = false;

                        try {
                            if (am != null) {
                                am.setSpeakerphoneOn(false);
                                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                am.setBluetoothScoOn(true);
                                am.startBluetoothSco();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        BluetoothManager.getInstance().routeAudioToBluetooth();

                    } else {
                        Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 104");
                        Log.cwd(TAG, "20220111 0113 - BluetoothHeadset.STATE_CONNECTED");
                        bluetoothState = true;

                        bluetoothState = true;
                        tbSpeakerFlag = false;

                        try {
                            if (am != null) {
                                am.setSpeakerphoneOn(false);
                                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                am.setBluetoothScoOn(true);
                                am.startBluetoothSco();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        BluetoothManager.getInstance().routeAudioToBluetooth();
                    }
                }
            }

            // bluetoothState is true only when a headset profile was reported connected. In every
            // other case the SPEAKER_PHONE_MODE preference, which defaults to true, picks the
            // route.
            if (bluetoothState) {
                Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 105");
            } else {
                Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 106");

                tbSpeakerFlag = sharedPref.getBoolean("SPEAKER_PHONE_MODE", true);
                Log.cwd(TAG, "20230919 00900 : tbSpeakerFlag : " + tbSpeakerFlag);
                if (tbSpeakerFlag) {
                    Log.cwd(TAG, "20211211 90 - 20210607 - 011001 - ic_speaker_on : " + tbSpeakerFlag);
                    ///////////////////////////////////////////////////////////////////////////////////
                    Log.cwd(TAG,"20211229 007 20210607 - 011005 - ic_speaker_on");
                    tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_speaker_on));
                    ///////////////////////////////////////////////////////////////////////////////////
                    // 버튼 클릭 가능
                    setSpeakerButtonClickable(true);
                    tbSpeakerFlag = true;
                    myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                    // On API 31+ routing goes through the helper methods. Older versions set the
                    // speakerphone and the Linphone route directly, then repeat both after a
                    // delay, so the route is reapplied if it changes while the call audio is
                    // starting.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                        audioRouteSpeaker();
                    } else {
                        am.setSpeakerphoneOn(true);
                        if (LinphoneManager.getInstance() != null) {
                            LinphoneManager.getInstance().routeAudioToSpeaker();
                        }
                        ma.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                am.setSpeakerphoneOn(true);
                                if (LinphoneManager.getInstance() != null) {
                                    LinphoneManager.getInstance().routeAudioToSpeaker();
                                }
                            }
                        }, 1000);
                    }
                } else {
                    Log.cwd(TAG,"20211211 20210607 - 011001 - ic_lock_silent_mode");
                    ///////////////////////////////////////////////////////////////////////////////////
                    Log.cwd(TAG, "20220528 MainActivity.isTablet(ma): " + MainActivity.isTablet(ma));
                    Log.cwd(TAG, "20220528 ma.detectCellularCallingMode(): " + ma.detectCellularCallingMode());
                    // On the earpiece path, a tablet not in cellular calling mode still shows the
                    // speaker-on icon. All other devices show the silent-mode icon.
                    if ((MainActivity.isTablet(ma) == true) && (ma.detectCellularCallingMode() == false)) {
                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_speaker_on));
                        Log.cwd(TAG,"20220528 20211211 910 - 019 - R.drawable.ic_speaker_on");
                    } else {
                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_lock_silent_mode));
                        Log.cwd(TAG,"20211211 910 - 019 - R.drawable.ic_lock_silent_mode");
                    }
                    ///////////////////////////////////////////////////////////////////////////////////
                    // 버튼 클릭 가능
                    setSpeakerButtonClickable(true);

                    Log.cwd(TAG,"20211211 90 - 028 - tbSpeakerFlag = false");
                    tbSpeakerFlag = false;
                    myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                        audioRouteEarSpeaker();
                    } else {
                        am.setSpeakerphoneOn(false);
                        if (LinphoneManager.getInstance() != null) {
                            LinphoneManager.getInstance().routeAudioToReceiver();
                        }
                        ma.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                am.setSpeakerphoneOn(false);
                                if (LinphoneManager.getInstance() != null) {
                                    LinphoneManager.getInstance().routeAudioToReceiver();
                                }
                            }
                        }, 900);
                    }
                }
            }

        }

        // cellularCallingMode
        if ((myApp.cellularCallingMode == 1) && (myApp.callType == ParameterID.MIPX_CALL_TYPE_OB)) {
            // bluetooth speaker phone setting Start
            int type1 = ma.getConnectionType(ma);
            Log.cwd(TAG, "20210525 - myApp.cellularCallingMode : " + myApp.cellularCallingMode);
            Log.cwd(TAG, "20210525 - myApp.callType : " + myApp.callType);
            Log.cwd(TAG, "20210525 - type1 : " + type1);

            boolean allow_speaker_without_wifi = sharedPref.getBoolean("CCM_WITHOUT_WIFI", false);
            if (allow_speaker_without_wifi) {
                if (type1 == 1 || type1 == 2) {
                    type1 = 1;
                }
            }

            // For type 1 the speaker button is disabled and tinted to match the background scheme.
            // The speakerphone then follows myApp.inCallActivitySpeakerPhoneFlag as left by the
            // routing above.
            if (type1 == 1) {
                tbSpeaker.setEnabled(false);
                if (userBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_2")) {
                    tbSpeaker.setColorFilter(ContextCompat.getColor(getContext(), R.color.caption_view_background_color_151515));
                } else if (userBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_7")) {
                    tbSpeaker.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_cloud));
                } else {
                    tbSpeaker.setColorFilter(ContextCompat.getColor(getContext(), R.color.back_b_D0));
                }
                imageViewCaptionMode.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));

                // themedValue resolves /////////////////////////////////////
                TypedValue typedValue = new TypedValue();
                ma.getTheme().resolveAttribute(R.attr.textColor, typedValue, true);
                int themeTextColor = typedValue.data;
                //////////////////////////////////////////////////////////////
                tbSpeaker.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);

                tbSpeakerFlag = myApp.inCallActivitySpeakerPhoneFlag;
                if (tbSpeakerFlag) {
                    am.setSpeakerphoneOn(true);
                } else {
                    am.setSpeakerphoneOn(false);
                }
            } else {
                imageViewMicrophone.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
                tbSpeaker.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
            }
        } else {
            imageViewMicrophone.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
            tbSpeaker.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
        }

        // Resource id 0 removes any background from the speaker button container.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.cwd(TAG, "20230925 l:7078 linearLayoutButtonSpeaker.setBackgroundResource(0)");
                linearLayoutButtonSpeaker.setBackgroundResource(0);
            }
        });
        // bluetooth speaker phone setting End

        if (myApp.liveCaptionViewTTSVisible == 1) {
            constraintLayout700.setVisibility(View.VISIBLE);
        } else {
            constraintLayout700.setVisibility(View.GONE);
        }

        constraintLayout500.setVisibility(View.VISIBLE);

        // The reference is cleared even if dismiss() throws, so a stale dialog is never dismissed
        // twice.
        if (myApp.ratingAlertDialog != null) {
            try {
                myApp.ratingAlertDialog.dismiss();
                myApp.ratingAlertDialog = null;
            } catch (Exception e) {
                myApp.ratingAlertDialog = null;
            }
        }

        // Only the application-level timer is cancelled here.
        if (myApp.ratingAlertDialogDismissTimer != null) {
            myApp.ratingAlertDialogDismissTimer.cancel();
            myApp.ratingAlertDialogDismissTimer = null;
        }

        return;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("20200729", "onResume");
        Log.cwd(TAG, "20230517 20220715 20210429 - onResume()");

        if (getActivity() == null) {
            return;
        }

        final MainActivity ma = (MainActivity) getActivity();
        if (ma == null) {
            return;
        }

        // States 0 and 9 return before the receiver and tone generator are set up, so onPause must
        // tolerate unregistering a receiver that was never registered.
        if (myApp.innoCapState == 0) {
            return;
        }

        if (myApp.innoCapState == 9) {
            return;
        }

        // The ASR button is refreshed after 1.5 s, and only when the DTMF dismiss view has been
        // bound.
        if ( myApp.connectionService == 1 ) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (imageButtonDtmfDismiss != null) {
                        asrButtonTimerClear();

                        asrButtonTitle(myApp.inCallAsrType);
                        asrButtonAvailable(myApp.inCallAsrChangingFlag);
                    }
                }
            }, 1500);
        }

        // Notification cancels run on the UI thread 500 ms after resume; a missing
        // NotificationManager skips them.
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationManager notificationManagerRemoveIncomingCall = (NotificationManager) ma.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManagerRemoveIncomingCall != null) {
                            notificationManagerRemoveIncomingCall.cancel(1225);
                            notificationManagerRemoveIncomingCall.cancel(122791);
                        }
                    }
                });
            }
        }, 500);

        /* get variable : top_toolbar  */
        final Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
        final BottomNavigationView bottomNavigationView = ma.findViewById(R.id.nav_view);

        // The 500 ms and 3000 ms re-hides act only while the Linphone core exists and has at least
        // one call; with no call the bars keep whatever visibility they have.
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() == null) {

                } else if (LinphoneManager.getLc().getCallsNb()<=0) {

                } else {
                    try {
                        toolbar.setVisibility(View.GONE);
                        bottomNavigationView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 500);

        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() == null) {

                } else if (LinphoneManager.getLc().getCallsNb()<=0) {

                } else {
                    try {
                        toolbar.setVisibility(View.GONE);
                        bottomNavigationView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 3000);

        // From API 27 the Activity methods set show-when-locked and turn-screen-on; older versions
        // use the equivalent window flags, and both keep the screen on.
        if (Build.VERSION.SDK_INT >= 27) {
            ma.setShowWhenLocked(true);
            ma.setTurnScreenOn(true);

            ma.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            Log.cwd(TAG, "20220415 - onResume() - FLAG_KEEP_SCREEN_ON");
        } else {
            ma.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }

        // A new receiver is built on every resume and registered with the activity; onPause
        // unregisters it.
        myReceiver = new MusicIntentReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        ma.registerReceiver(myReceiver, filter);

        // Creation and release share this lock, so a generator is built at most once per resume
        // and a failed build leaves the field null.
        synchronized( mToneGeneratorLock) {
            if (mToneGenerator == null) {
                try {
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                    ma.setVolumeControlStream(AudioManager.STREAM_MUSIC);

                } catch (RuntimeException e) {
                    Log.w(TAG, "Exception caught while creating local tone generator: " + e);
                    mToneGenerator = null;
                }
            }
        }

        // This hide is immediate and unconditional; the delayed runnables repeat it later only
        // while a call is active.
        toolbar.setVisibility(View.GONE);
        bottomNavigationView.setVisibility(View.GONE);

        /* application setup microphone flag */
        if ( myApp.microphoneFlag ) {
            LinphoneManager.getLc().setMicrophoneGain(6);
            am.setMicrophoneMute(false);
        }

        displayTTSUI();

        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // On tablets the speaker button is made non-clickable with no background in both
                // API branches; on phones it stays clickable and gets the themed background.
                if ( ma.getResources().getBoolean(R.bool.isTablet) ) {

                    if ( Build.VERSION.SDK_INT <= 29 ) {

                        linearLayoutButtonSpeaker.setClickable(false);
                        Log.cwd( TAG, "20230925 l:7341 linearLayoutButtonSpeaker.setBackgroundResource(0)" );
                        linearLayoutButtonSpeaker.setBackgroundResource(0);

                        tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));

                    } else {
                        linearLayoutButtonSpeaker.setClickable(false);
                        Log.cwd( TAG, "20230925 l:7347 linearLayoutButtonSpeaker.setBackgroundResource(0)" );
                        linearLayoutButtonSpeaker.setBackgroundResource(0);

                        tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));

                    }
                } else {
                    Log.cwd( TAG, "20230925 l:7352 linearLayoutButtonSpeaker.setBackgroundResource(0)" );
                    linearLayoutButtonSpeaker.setBackgroundResource(0);

                    TypedValue outValue = new TypedValue();
                    // The attribute is resolved against the current theme, so the background
                    // follows the active theme's value.
                    ma.getTheme().resolveAttribute( R.attr.live_caption_view_button_background, outValue, true);
                    linearLayoutButtonSpeaker.setBackgroundResource(outValue.resourceId);

                    tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                }
            }
        });

        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An available Bluetooth headset disables the speaker button, and this runs after
                // the tablet/phone styling, so it takes precedence.
                if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable() ) {
                    linearLayoutButtonSpeaker.setClickable(false);
                    Log.cwd( TAG, "20230925 l:7370 linearLayoutButtonSpeaker.setBackgroundResource(0)" );
                    linearLayoutButtonSpeaker.setBackgroundResource(0);

                    tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                } else {
                    Log.cwd( TAG, "20230925 l:7383 BluetoothManager.getInstance().isBluetoothHeadsetAvailable() : FALSE" );
                }
            }
        });

        /* account icon */
        try {
            if ( callType == ParameterID.MIPX_CALL_TYPE_OB ) {

                // An empty flag3 leaves the header untouched; "Voicemail System" and "System" both
                // show the name "Voicemail System" with the user's own number.
                if ( myApp.flag3.length() > 0 ) {
                    if ( myApp.flag3.equalsIgnoreCase("Voicemail System") ) {
                        strPhoneName = "Voicemail System";
                        strPhoneNumber = myApp.captionUserNumber;
                    } else if ( myApp.flag3.equalsIgnoreCase("System") ) {
                        strPhoneName = "Voicemail System";
                        strPhoneNumber = myApp.captionUserNumber;
                    } else {
                        // Any other flag3 is treated as a number: separators are stripped for the
                        // photo lookup, and the formatted original is used for the title.
                        strPhoneNumber = PhoneNumberUtils.stripSeparators(myApp.flag3);

                        textViewCallPhoneNameAbbreviation.setText("VM");

                        String strMyApp_callerIDTitle = "Voicemail from" + "\n" + Lf_PhoneFormat.number(myApp.flag3);
                        textViewDocInfo.setText(strMyApp_callerIDTitle);

                        Log.cwd( TAG, "20220907 04 - line: " + textViewDocInfo.getLineCount() + " , " + textViewDocInfo.getLineHeight() + " , " + textViewDocInfo.getMeasuredHeight() );

                        InputStream inputStream = openPhoto(strPhoneNumber);

                        // Clearing the color filter first keeps a tint from a previous state off
                        // the contact photo.
                        imageviewContactPic.setColorFilter(null);
                        if (inputStream != null) {
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            if (bitmap != null) imageviewContactPic.setImageBitmap(bitmapSqureToCircle(bitmap));
                        } else {
                            // With no photo, the gray placeholder is shown and the "VM"
                            // abbreviation is made visible on top of it.
                            imageviewContactPic.setImageResource(R.drawable.ic_account_gray_abbreviation);
                            textViewCallPhoneNameAbbreviation.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() == null) {

                } else if (LinphoneManager.getLc().getCallsNb()<=0) {

                } else {
                    toolbar.setVisibility(View.GONE);
                    bottomNavigationView.setVisibility(View.GONE);
                }
            }
        }, 500);

        if ( this.tbSpeakerFlag ) {
            boolean bCSF = false;

            // bCSF is true only for a docUserNumber of at least 10 characters that is neither
            // "9999" nor "911"; "911" gives false, "0123456789" gives true.
            if ( !myApp.docUserNumber.equalsIgnoreCase("9999") && !myApp.docUserNumber.equalsIgnoreCase("911") && myApp.docUserNumber.length() >= 10 ) {
                bCSF = true;
            }

            Log.linphone(TAG, "20230520 20230516 03 \u3163:802 - bCSF: " + bCSF + ", docUserNumber:" + myApp.docUserNumber );
            Log.cwd( TAG, "20230520 01 l:7302 connectionService: " + myApp.connectionService );

            if ( myApp.connectionService == 1 ) {

                if (bCSF ) {
                    if ( myApp.voipConnection != null ) {
                    }
                }
            }
        }

        // Both lengths fall back to 0 when reading them throws, so a failure on either side is
        // treated as an empty caption.
        int nCaptionAlreadyDisplay = 0;
        try {

            nCaptionAlreadyDisplay = textViewCaption.getText().toString().length();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int nCaptionAccumulate = 0;
        try {
            nCaptionAccumulate = myApp.caption.length();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Displayed text is replaced only when the accumulated caption is longer; with 120
        // characters on screen and 150 accumulated, the view gets all 150, while 150 on screen and
        // 120 accumulated leaves it untouched.
        if (nCaptionAccumulate > nCaptionAlreadyDisplay ) {
            textViewCaption.setText(myApp.caption);
            Log.cwd( TAG, "20230517 05 01 caption: " + myApp.caption.length() );
        } else {
            // An empty accumulated caption triggers two redisplays, with 20 and then 100; a
            // nonempty caption no longer than the displayed text triggers one redisplay with 1000.
            if (nCaptionAccumulate == 0 ) {
                Log.cwd( TAG, "20230517 05 02 caption: " + myApp.caption.length() );

                reDisplayCaption(20);
                reDisplayCaption(100);
            } else {
                Log.cwd( TAG, "20230517 05 03 caption: " + myApp.caption.length() );
                reDisplayCaption(1000);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.cwd( TAG, "20220715 20210429 - onPause()" );

        if (getActivity() == null) {
            return;
        }

        MainActivity ma = (MainActivity) getActivity();

        if (ma == null) {
            return;
        }

        try {

            // IllegalArgumentException is expected when onResume returned early, and is ignored.
            ma.unregisterReceiver(myReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            ma.unregisterReceiver(receiverCall);
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Releasing and nulling here lets the next onResume create a fresh generator.
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.cwd( TAG, "20220715 20210429 - onStop()" );

        if (getActivity() == null) {
            return;
        }

        final MainActivity mainActivityInCallCaptionView = MainActivity.instance();
        if (mainActivityInCallCaptionView == null) {
            return;
        }

        // The media router callback is added only above API 30.
        if (Build.VERSION.SDK_INT > 30) {
            mRouter.addCallback(mSelector, mCallback, 0);
        }

        mainActivityInCallCaptionView.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Leaving the view restores the normal status bar color for the current night
                // mode.
                clearLightStatusBar(getActivity());

            }
        });

        try {

            if (incallcaptionViewReceiver != null) {
                // Unregistering an unregistered receiver throws IllegalArgumentException, which is
                // ignored.
                this._context.unregisterReceiver(incallcaptionViewReceiver);
            }
        } catch (IllegalArgumentException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("20200729", "onConfigurationChanged");
        Log.d(TAG, "20210730 onConfigurationChanged");

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // After 500 ms, an existing fragment with the caption-view tag is re-attached in place;
        // otherwise a new one is added with a slide-in animation.
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                final LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_live_caption_view));

                if (liveCaptionViewFragment != null) {
                    // The start time is reset only when an existing fragment is reused, not when a
                    // new one is created.
                    myApp.dateTimeStart = new Date().getTime();
                    Log.cwd( TAG, "20210730 03 20210429 - MainActivity: onStart() : 003 : liveCaptionViewFragment != null" );

                    // The allowing-state-loss commits let this run even after the activity has
                    // saved its state.
                    ma.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, liveCaptionViewFragment, ma.getString(R.string.title_live_caption_view)).commitAllowingStateLoss();
                } else {
                    Log.cwd( TAG, "20210730 03 20210429 - MainActivity: onStart() : 003 : liveCaptionViewFragment == null" );

                    try {
                        ma.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.cwd( TAG, "20230521 20230517 05 20230517 05 20210730 20210719 - new LiveCaptionViewFragment() 004" );
                                LiveCaptionViewFragment liveCaptionViewFragment = new LiveCaptionViewFragment();

                                FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                ft.add(R.id.nav_host_fragment, liveCaptionViewFragment, ma.getString(R.string.title_live_caption_view));
                                ft.commitNowAllowingStateLoss();

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
                BottomNavigationView bottomNavigationView = ma.findViewById(R.id.nav_view);

                // Both bars are hidden after either path, whether or not a call is active.
                toolbar.setVisibility(View.GONE);
                bottomNavigationView.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * Light status bar icons are turned off, then the bar color follows the saved caption
     * background preference.
     */
    private void setLightStatusBar(final Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));

            // A missing preference or an unrecognized value falls back to color 1; matching
            // ignores case.
            String strCaptionViewBackgroundColor = sharedPref.getString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");

            if ( strCaptionViewBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_1") ) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));

            } else if ( strCaptionViewBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_2") ) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_02));

            } else if ( strCaptionViewBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_3") ) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_03));

            } else if ( strCaptionViewBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_4") ) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_04));

            } else if ( strCaptionViewBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_5") ) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_05));

            } else if ( strCaptionViewBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_6") ) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_06));

            } else if ( strCaptionViewBackgroundColor.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_7") ) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_07));

            } else {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));

            }
        }
    }

    /**
     * Night mode yes gives black; no, and every other mode, gives white, and in each case the
     * light-icon flag is cleared.
     */
    private void clearLightStatusBar(final Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {

                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
            } else {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
                decorView = activity.getWindow().getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Reports a network status change. A flag of 0 means stable and resets the unstable count; any
     * other flag adds to it. The level picks the alert colour: 0 is red, 1 is yellow, anything
     * else is the default look. Nothing runs while the fragment has no activity or
     * MainActivity.instance() is null.
     */
    public void displayWifiStatusNoti (String strMsg, int flag, int level) {
        if (getActivity() == null) {return;}

        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {return;}

        if (flag == 0) {
            myApp.unstableNetworkNum = 0;
        } else {
            myApp.unstableNetworkNum++;
        }

        if (myApp.innoCapState == 9) {
            myApp.unstableNetworkNum = 0;
        }

        if (flag == 0) {
            myApp.unstableNetworkNum = 0;
        } else {
            myApp.unstableNetworkNum++;
        }
        if (myApp.innoCapState == 9) {
            myApp.unstableNetworkNum = 0;
            flag = 0;
        }
        if (myApp.mipxEventDocDisconnected == 1) { // While the doc connection is down, do not show network congestion.
            myApp.unstableNetworkNum = 0;
            flag = 0;
        }

        // (2) Whether the network congestion options are set to display the notice value.
        // CAPTION_NETWORK_ALERT_SENSITIVITY (Enable / Disable)
        if (sharedPref.getString("CAPTION_NETWORK_ALERT_SENSITIVITY", "EMPTY").equalsIgnoreCase("EMPTY")) {
            SharedPreferences.Editor editor;
            editor = sharedPref.edit();
            editor.putString("CAPTION_NETWORK_ALERT_SENSITIVITY", mainActivity.getString(R.string.enable));
            editor.apply();
        }

        // Only an explicit disable value suppresses alerts. It also resets the count and returns
        // before the UI is touched. Any other stored value behaves like enabled.
        if (sharedPref.getString("CAPTION_NETWORK_ALERT_SENSITIVITY", getString(R.string.enable)).equalsIgnoreCase(getString(R.string.enable))) {
            // nothing
        } else if (sharedPref.getString("CAPTION_NETWORK_ALERT_SENSITIVITY", getString(R.string.enable)).equalsIgnoreCase(getString(R.string.disable))) {
            myApp.unstableNetworkNum = 0;
            return;
        }

        // The anonymous Runnable can only capture effectively final locals. The flag is reassigned
        // above, so the Runnable gets a copy instead.
        final String strMsgFinal = strMsg;

        final int viewFlagFinal = flag;

        // Display network status on the UI thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewFlagFinal == 0) { // Network is stable again.
                    // The contact information area will not be hidden in the user operation state.
                    if (bContactInfoClick == true) {return;}

                    // Hiding the panel also restores the default background and white icon tint,
                    // so the next alert starts from the plain look.
                    constraintLayout200.setVisibility(View.GONE);

                    constraintLayout200.setBackgroundResource(R.drawable.live_caption_view_background_shape_01);
                    imageViewVAD.clearColorFilter();
                    imageViewVAD.setColorFilter(ContextCompat.getColor(mainActivity, R.color.White), PorterDuff.Mode.SRC_IN);

                } else {
                    // State 9 is read again here because the Runnable runs later than the check
                    // above, and the state can differ by then.
                    if (myApp.innoCapState == 9) {
                        constraintLayout200.setVisibility(View.GONE);

                        constraintLayout200.setBackgroundResource(R.drawable.live_caption_view_background_shape_01);
                        imageViewVAD.clearColorFilter();
                        imageViewVAD.setColorFilter(ContextCompat.getColor(mainActivity, R.color.White), PorterDuff.Mode.SRC_IN);
                        return;
                    }

                    // Show congestion once the unstable count reaches 3.
                    if (myApp.unstableNetworkNum >= 3) {

                        // The core is only touched while the manager is alive. When ICE is off,
                        // the policy is switched to STUN plus ICE, with TURN and UPnP off, and
                        // written back to the core.
                        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                            LinphoneNatPolicy natPolicy = LinphoneManager.getLc().getNatPolicy();
                            if (natPolicy != null) {
                                if (natPolicy.iceEnabled() == false) {
                                    // initNatPolicy
                                    natPolicy.enableStun(true);
                                    natPolicy.enableIce(true);
                                    natPolicy.enableTurn(false);
                                    natPolicy.enableUpnp(false);

                                    // If TCP_REGISTRATION_SERVER_DNS is null, equalsIgnoreCase
                                    // throws. The catch then sets the default STUN host, so a host
                                    // is always set before the policy is reapplied.
                                    try {
                                        if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.provider.example") == true) {
                                            natPolicy.setStunServer("stun.sip.provider.example");
                                        } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.provider.example") == true) {
                                            natPolicy.setStunServer("stun-tb.sip.provider.example");
                                        } else {
                                            natPolicy.setStunServer("stun.sip.provider.example");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        natPolicy.setStunServer("stun.sip.provider.example");
                                    }

                                    LinphoneManager.getLc().setNatPolicy(natPolicy);
                                }
                            }

                            // This runs on every alert that passes the threshold, even when ICE
                            // was already on and the policy was left alone.
                            LinphoneManager.getLc().refreshRegisters();

                            Log.cwd(TAG, "20230406 7551 refreshRegisters()");
                        }

                        // The text colour is chosen for contrast with each background: white on
                        // red, black on yellow.
                        if (level == 0) {
                            constraintLayout200.setBackgroundResource(R.drawable.live_caption_view_background_shape_red);
                            textViewNotification1.setTextColor(ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.White));
                            imageViewVAD.clearColorFilter();
                            imageViewVAD.setColorFilter(ContextCompat.getColor(mainActivity, R.color.Red), PorterDuff.Mode.SRC_IN);
                        } else if (level == 1) {
                            constraintLayout200.setBackgroundResource(R.drawable.live_caption_view_background_shape_yellow);
                            textViewNotification1.setTextColor(ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.Black));
                            imageViewVAD.clearColorFilter();
                            imageViewVAD.setColorFilter(ContextCompat.getColor(mainActivity, R.color.Yellow), PorterDuff.Mode.SRC_IN);
                        } else {
                            constraintLayout200.setBackgroundResource(R.drawable.live_caption_view_background_shape_01);
                            textViewNotification1.setTextColor(ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.White));
                            imageViewVAD.clearColorFilter();
                            imageViewVAD.setColorFilter(ContextCompat.getColor(mainActivity, R.color.White), PorterDuff.Mode.SRC_IN);
                        }
                        // Only the third line carries the message. The first two are cleared so
                        // text from earlier use does not stay.
                        textViewNotification1.setText("");
                        textViewNotification2.setText("");
                        textViewNotification3.setText(strMsgFinal);
                    }
                }
            } // run() end.
        }); // runOnUiThread() end.
    }

    /**
     * Finds the first contact that matches the number and opens its photo stream. The caller owns
     * the stream and must close it. Null is returned when there is no activity, the number is null
     * or empty, there is no match or no photo, or any exception is thrown.
     */
    public InputStream openPhoto(String phoneNumber) {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) { return null; }

        if (phoneNumber == null) return null;
        if (phoneNumber.length() <= 0) return null;

        try {
            Uri photoUri;

            photoUri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
            // Encoding keeps characters such as '+' or '#' inside the single path segment.
            photoUri = Uri.withAppendedPath(photoUri, Uri.encode(phoneNumber));

            Cursor cursor;
            String id = null;
            String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};


            Context ctx = MainActivity.instance();
            ContentResolver cr = ctx.getContentResolver();
            cursor = cr.query(photoUri, projection, null, null, null);

            if (cursor != null) {
                // When several contacts share the number, only the first row is used.
                if (cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                }
                cursor.close();
            } else {
                return null;
            }

            if (id == null) return null;

            // A non-numeric id would throw NumberFormatException here, which the catch turns into
            // null.
            Uri uri = ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, Long.valueOf(id));
            return ContactsContract.Contacts.openContactPhotoInputStream(mainActivity.getContentResolver(), uri);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a bitmap the same size as the input, with the image cut to a centred circle whose
     * diameter is the shorter side. The corners are transparent. For 200x100 the circle is centred
     * at (100,50) with radius 50. Odd sizes round down by integer division: a width of 101 gives a
     * centre x of 50. bmp must not be null.
     */
    public Bitmap bitmapSqureToCircle(Bitmap bmp){
        Bitmap imageOutput = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imageOutput);

        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

        paint.setAntiAlias(true);
        // The canvas starts fully transparent, so everything outside the circle keeps alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        // The circle colour never shows. Only its coverage matters, because SRC_IN replaces it
        // with the bitmap's pixels.
        paint.setColor(color);
        canvas.drawCircle(bmp.getWidth()/2, bmp.getHeight()/2, Math.min(bmp.getWidth(), bmp.getHeight())/2, paint);

        // With SRC_IN, the bitmap is kept only where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);

        return imageOutput;
    }

    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
        // Needs at least two pointers, because getX(1) fails with one. For example, fingers at
        // (0,0) and (3,4) are 5 apart.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Writes into the caller's point. For example, fingers at (10,20) and (30,40) give
        // (20,30). Also needs two pointers.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Shows the feedback dialog. The four reasons set caReviewIndex to 1 through 4 and prepare the
     * rating report. Every button, including Cancel, then removes this view, pops the back stack
     * and sends the finish broadcast.
     */
    private void showAlertDialogResponse() {
        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) { return; }

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.live_caption_view_response_alert_dialog, null);
        builder.setView(dialogView);

        AppCompatTextView textviewAlterdialogTitle = dialogView.findViewById(R.id.textview_alterdialog_title);

        AppCompatButton buttonInaccurateCaptions = dialogView.findViewById(R.id.button_inaccurate_captions);
        AppCompatButton buttonDelayedCaptions = dialogView.findViewById(R.id.button_delayed_captions);
        AppCompatButton buttonPoorConnection = dialogView.findViewById(R.id.button_poor_connection);
        AppCompatButton buttonOther = dialogView.findViewById(R.id.button_other);
        AppCompatButton buttonCancel = dialogView.findViewById(R.id.button_cancel);

        final AlertDialog dialog = builder.create();

        // Reset so that Cancel leaves 0 and an earlier choice does not carry over.
        myApp.caReviewIndex = 0;

        // inaccurate captions.
        buttonInaccurateCaptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) {return;}

                myApp.caReviewIndex = 1;

                TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();

                // The report object is created once and stored on the application, so later
                // choices reuse it.
                if (tcpCaRatingReport == null) {
                    tcpCaRatingReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(tcpCaRatingReport);
                }

                // A failure here is only printed. Closing the view still goes ahead.
                try {
                    tcpCaRatingReport.ready_TCP_CA_RATING_REPORT();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // -----------------
                // Delete ui item.
                // -----------------
                Fragment liveCaptionViewFragment = null;
                // commitAllowingStateLoss keeps the removal from throwing after the activity has
                // saved its state, at the cost of that change possibly being lost.
                liveCaptionViewFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    mainActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(liveCaptionViewFragment)
                            .commitAllowingStateLoss();
                }

                try {
                    // Popping is skipped on an empty stack. The try catches the
                    // IllegalStateException that popBackStackImmediate throws after state is
                    // saved.
                    if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        mainActivity.getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent broadcastIntent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");
                // setPackage limits delivery to receivers in this package.
                broadcastIntent.setPackage("com.selvalor.vpdp");
                mainActivity.sendBroadcast(broadcastIntent);
            }

        });

        // delayed captions.
        buttonDelayedCaptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) {return;}

                myApp.caReviewIndex = 2;

                TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();

                if (tcpCaRatingReport == null) {
                    tcpCaRatingReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(tcpCaRatingReport);
                }

                try {
                    tcpCaRatingReport.ready_TCP_CA_RATING_REPORT();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Fragment liveCaptionViewFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    mainActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(liveCaptionViewFragment)
                            .commitAllowingStateLoss();
                }

                try {
                    if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        mainActivity.getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent broadcastIntent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");
                broadcastIntent.setPackage("com.selvalor.vpdp");
                mainActivity.sendBroadcast(broadcastIntent);
            }
        });

        // poor connection.
        buttonPoorConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) {return;}

                myApp.caReviewIndex = 3;

                TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();

                if (tcpCaRatingReport == null) {
                    tcpCaRatingReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(tcpCaRatingReport);
                }

                try {
                    tcpCaRatingReport.ready_TCP_CA_RATING_REPORT();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Fragment liveCaptionViewFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    mainActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(liveCaptionViewFragment)
                            .commitAllowingStateLoss();
                }

                try {
                    if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        mainActivity.getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Intent broadcastIntent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");
                broadcastIntent.setPackage("com.selvalor.vpdp");
                mainActivity.sendBroadcast(broadcastIntent);
            }
        });

        // other.
        buttonOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) {return;}

                myApp.caReviewIndex = 4;

                TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();

                if (tcpCaRatingReport == null) {
                    tcpCaRatingReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(tcpCaRatingReport);
                }

                try {
                    tcpCaRatingReport.ready_TCP_CA_RATING_REPORT();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Fragment liveCaptionViewFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    mainActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(liveCaptionViewFragment)
                            .commitAllowingStateLoss();
                }

                try {
                    if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        mainActivity.getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Intent broadcastIntent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");
                broadcastIntent.setPackage("com.selvalor.vpdp");
                mainActivity.sendBroadcast(broadcastIntent);
            }
        });

        // cancel.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Cancel uses the mainActivity captured when the dialog was built, and it sends no
                // report.
                Fragment liveCaptionViewFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                if (liveCaptionViewFragment != null) {
                    mainActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(liveCaptionViewFragment)
                            .commitAllowingStateLoss();
                }

                try {
                    if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        mainActivity.getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Intent broadcastIntent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");
                broadcastIntent.setPackage("com.selvalor.vpdp");
                mainActivity.sendBroadcast(broadcastIntent);
            }
        });

        dialog.setCancelable(false); // Set not to be dismissed by pressing the back button.

        // A transparent window background lets the layout's own shape show. getWindow can return
        // null, hence the check.
        Window wParamsWindow = dialog.getWindow();
        if (wParamsWindow != null) {
            wParamsWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
    }
//<editor-fold desc="AlertDialog Creator">       <!-- AlertDialog Creator -->
    private void showAlertDialogRating() {
        Log.cwd(TAG, "20230520 03 - showAlertDialogRating() l:8427");
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        View dialogView = mainActivity.getLayoutInflater().inflate(R.layout.live_caption_view_ratingbar_alert_dialog, null);
        builder.setView(dialogView);

        AppCompatTextView textView_alterdialog_title = dialogView.findViewById(R.id.textview_alterdialog_title);
        AppCompatTextView textView_alterdialog_messsage = dialogView.findViewById(R.id.textview_alterdialog_messsage);
        AppCompatButton buttonSubmit = dialogView.findViewById(R.id.button_submit);
        AppCompatButton button_cancel = dialogView.findViewById(R.id.button_cancel);
        final AlertDialog dialog = builder.create();
        // This is kept on myApp so the 10-second timer can tell whether the dialog is still open.
        // Every close path sets it back to null.
        myApp.ratingAlertDialog = dialog;

        // The single visible button is relabelled to close without rating, and the second button
        // is hidden.
        buttonSubmit.setText("Cancel");
        button_cancel.setVisibility(View.GONE);

        final SimpleRatingBar ratingBar = dialogView.findViewById(R.id.ratingBar);
        ratingBar.setStarsSeparation(15,0);
        if (MainActivity.isTablet(mainActivity)) {
            ratingBar.setStarSize(40,0);
            ratingBar.setStarsSeparation(15,0);
        }
        else {
            ratingBar.setStarSize(30,0);
            ratingBar.setStarsSeparation(13,0);
        }

        // Runs on the Timer's background thread 1.7 s after the first rating change, so every
        // fragment change below is posted to the UI thread. The score it reads is whatever the
        // listener stored last.
        timerTaskCARatingDialogue = new TimerTask() {
            @Override
            public void run() {
                // Both timers are cancelled so the 10-second auto-close does not also run and
                // remove the fragment or broadcast a second time. Cancelling a Timer from inside
                // its own task lets this run finish.
                timerCARatingDialogue.cancel();
                ratingAlertDialogDismissTimer.cancel();
                dialog.dismiss();
                myApp.ratingAlertDialog = null;

                // INSTRUCTION : TCP 레벨로 CA SCORE 내려주기..
                TcpCaRatingReport tcpCaRatingReport = myApp.getTcpCaRatingReport();
                if (tcpCaRatingReport == null) {
                    tcpCaRatingReport = new TcpCaRatingReport(mainActivity);
                    myApp.setTcpCaRatingReport(tcpCaRatingReport);
                }
                try {
                    tcpCaRatingReport.ready_TCP_CA_RATING_REPORT();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Scores 0 to 2 open the response dialog. Scores of 3 or more close the caption
                // view and may ask for a store review.
                if (myApp.caRatingScore <= 2) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showAlertDialogResponse();
                        }
                    });

                } else {
                    // SCORE 가 3 이상인 경우,
                    // LiveCaptionView 만 닫음.
                    Fragment mFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                    if (mFragment != null){
                        Log.cwd(TAG, "20221226 01 - ");
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Removal happens at once even if state was already saved. Any
                                    // exception is printed and ignored.
                                    mainActivity.getSupportFragmentManager().beginTransaction().remove(mFragment).commitNowAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        Log.cwd(TAG, "20221226 02 - ");
                    }

                    if (myApp.caRatingScore >= 3) {
                        Log.cwd(TAG, "20221122 02 - setOnRatingChangeListener : myApp.caRatingScore : " + myApp.caRatingScore);
                        String TX_SELVALOR_MOVETASKTOBACK_ACTION = "com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW";
                        Intent intentMoveTaskToBack = new Intent(TX_SELVALOR_MOVETASKTOBACK_ACTION);
                        // Limiting the intent to the app's own package keeps other apps from
                        // receiving the broadcast.
                        intentMoveTaskToBack.setPackage("com.selvalor.vpdp");
                        mainActivity.sendBroadcast(intentMoveTaskToBack);

                        SharedPreferences prefs = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                        Boolean app_review_flag = prefs.getBoolean("KEY_APP_REVIEW_FLAG", false);
                        // This counts ratings of 3 or more and is incremented before the checks
                        // below, so the first such rating sees 1. For example, a stored 4 becomes
                        // 5.
                        Long caption_score_total = prefs.getLong("KEY_CAPTION_SCORE_TOTAL12", 0) + 1;
                        SharedPreferences.Editor editor_caption_score_total = prefs.edit();
                        editor_caption_score_total.putLong("KEY_CAPTION_SCORE_TOTAL12", caption_score_total);
                        editor_caption_score_total.apply();

                        // The flag was read above before this reset. A true value therefore
                        // suppresses the review request for this one rating only.
                        SharedPreferences.Editor  preference = prefs.edit();
                        preference.putBoolean("KEY_APP_REVIEW_FLAG", false);
                        preference.apply();

                        Log.linphone("20200531", "appReviewFlag : " + app_review_flag);
                        Log.linphone("20200531", "longCaptionScoreTotal : " + caption_score_total);

                        // 디버그 빌드에서는 리뷰 플래그와 관계없이 짝수 번째마다 리뷰 요청
                        if ((0 != (mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                            if (caption_score_total % 2 == 0) {

                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {


                                        // Both branches create the same manager.
                                        ReviewManager manager = null;
                                        if ((0 != (mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                                            manager = ReviewManagerFactory.create(mainActivity);
                                        }
                                        else {
                                            manager = ReviewManagerFactory.create(mainActivity);
                                        }
                                        Task<ReviewInfo> request = manager.requestReviewFlow();
                                        MainActivity activity = mainActivity;
                                        ReviewManager managerInfo = manager;
                                        // Failures are only logged. Completion of the launched
                                        // flow does not say whether the review sheet was shown.
                                        request.addOnCompleteListener(task -> {
                                            if (task.isSuccessful()) {
                                                android.util.Log.d("20200813", "Review: Success");
                                                ReviewInfo reviewInfo = task.getResult();
                                                Task<Void> flow = managerInfo.launchReviewFlow(activity, reviewInfo);
                                                flow.addOnCompleteListener(task2 -> {

                                                });
                                            } else {
                                                android.util.Log.d("20200813", "Review: Failure");
                                                // There was some problem, continue regardless of the result.
                                            }
                                        });
                                    }
                                });
                            }
                        } else if (app_review_flag) {
                        }
                        else if (caption_score_total == 5) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    ReviewManager manager = null;
                                    if ((0 != (mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                                        manager = ReviewManagerFactory.create(mainActivity);
                                    }
                                    else {
                                        manager = ReviewManagerFactory.create(mainActivity);
                                    }
                                    Task<ReviewInfo> request = manager.requestReviewFlow();
                                    MainActivity activity = mainActivity;
                                    ReviewManager managerInfo = manager;
                                    request.addOnCompleteListener(task -> {
                                        if (task.isSuccessful()) {
                                            android.util.Log.d("20200813", "Review: Success");
                                            ReviewInfo reviewInfo = task.getResult();
                                            Task<Void> flow = managerInfo.launchReviewFlow(activity, reviewInfo);
                                            flow.addOnCompleteListener(task2 -> {

                                            });
                                        } else {
                                            android.util.Log.d("20200813", "Review: Failure");
                                            // There was some problem, continue regardless of the result.
                                        }
                                    });
                                }
                            });
                        }
                    }

                }
            }
        };

        ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged (SimpleRatingBar simpleRatingBar,float rating,boolean fromUser) {
                Log.cwd(TAG, "20221124 rating: " + rating + ", fromUser: " + fromUser);
                // The cast truncates, so 3.5 stars counts as 3.
                int score = (int) rating;
                myApp.caRatingScore = score;

                Log.cwd(TAG, "20220927 09 - score : " + score);

                // Only the first rating change starts the timer. Later changes inside the 1.7 s
                // window only overwrite caRatingScore. A TimerTask can be scheduled once only, so
                // a second schedule of the same task would throw.
                if (timerCARatingDialogue == null) {
                    timerCARatingDialogue = new Timer();
                    timerCARatingDialogue.schedule(timerTaskCARatingDialogue, 1700);
                }
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "20221124 ratingBar : " + ratingBar.getRating());

                // This cancels only the auto-close timer. A rating task that is already scheduled
                // still runs.
                ratingAlertDialogDismissTimer.cancel();
                myApp.ratingAlertDialog = null;
                dialog.dismiss();
                Log.cwd(TAG, "20230517 20230512 05 001");

                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Log.cwd(TAG, "20220528 - Tx com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");

                        Intent intent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");
                        intent.setPackage("com.selvalor.vpdp");
                        mainActivity.sendBroadcast(intent);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                            if (myApp.connectionService == 1) {

                                Log.cwd(TAG, "20230914 03 03 - exit(0)");

                                // recentsListItemsArrayList must hold at least one entry here, or
                                // get(0) throws.
                                if (myApp.recentsListItemsArrayList.get(0).getDirection() == ParameterID.MIPX_CALL_TYPE_OB) {
                                }

                                Fragment mFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                                if (mFragment != null){
                                    try {
                                        mainActivity.getSupportFragmentManager().beginTransaction().remove(mFragment).commitNowAllowingStateLoss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    };
                });
            }
        });

        // Back and outside taps cannot close the dialog. Only the button, the rating task or the
        // 10-second timer do.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            // The window is transparent so only the inflated layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
        Log.cwd(TAG, "20230520 03 dialog.show()");

        // 10초 후 평가 다이얼로그 자동 종료
        ratingAlertDialogDismissTimer = new Timer();
        // The timer is also held on myApp and cleared when it fires.
        myApp.ratingAlertDialogDismissTimer = ratingAlertDialogDismissTimer;
        ratingAlertDialogDismissTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The dismiss is skipped when another path already closed the dialog and cleared
                // the field.
                if (myApp.ratingAlertDialog != null) {
                    myApp.ratingAlertDialog.dismiss();
                    myApp.ratingAlertDialog = null;
                }
                myApp.ratingAlertDialogDismissTimer = null;

                Fragment mFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
                if (mFragment != null){
                    // This timer runs off the UI thread, so the removal uses the asynchronous
                    // commit. The state-loss variant avoids a throw after state was saved.
                    mainActivity.getSupportFragmentManager().beginTransaction().remove(mFragment).commitAllowingStateLoss();
                }

                // The null check guards getLc(). The broadcast is sent only when no call is
                // active.
                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                    if (LinphoneManager.getLc().getCallsNb() > 0) {
                    }
                    else {

                        String TX_SELVALOR_MOVETASKTOBACK_ACTION = "com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW";
                        Intent intentMoveTaskToBack = new Intent(TX_SELVALOR_MOVETASKTOBACK_ACTION);
                        intentMoveTaskToBack.setPackage("com.selvalor.vpdp");
                        mainActivity.sendBroadcast(intentMoveTaskToBack);
                    }
                }

                Log.cwd(TAG, "20230913 030309 dismiss()");

                Log.cwd(TAG, "20230512 05 002");
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // API 27 and later use the Activity methods for lock-screen and screen-on.
                        // Older versions clear the equivalent window flags.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                            mainActivity.setShowWhenLocked(false);
                            mainActivity.setTurnScreenOn(false);
                            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        else {
                            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                            if (myApp.connectionService == 1) {

                                Log.cwd(TAG, "20230914 03 02 - exit(0)");

                                if (myApp.recentsListItemsArrayList.get(0).getDirection() == ParameterID.MIPX_CALL_TYPE_OB) {
                                }
                            }
                        }
                    }
                });
            }
        }, 10000);
    }

    /**
     * Plays the tone after an optional 50 ms vibration.
     */
    private  void doVibrationAndTone(int tone) {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }
        // Haptics default to on when the preference was never set.
        if ( sharedPref.getBoolean("dial_enable_haptic", true) ) {
            if ( sharedPref.getBoolean("dial_enable_haptic", true) ) {
                AudioManager audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    int ringermode = audioManager.getRingerMode();
                    // In silent or vibrate ringer mode the method returns before vibrating and
                    // before playTone, so no tone plays either.
                    if ((ringermode == AudioManager.RINGER_MODE_SILENT || ringermode == AudioManager.RINGER_MODE_VIBRATE)) {
                        return;
                    }
                }
                audioManager.setMicrophoneMute(true);
                Vibrator vibrator = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // VibrationEffect needs API 26. Older devices use the duration-only call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE)); // only for 50 ms
                    }
                    else {
                        vibrator.vibrate(50);
                    }
                }
            }
        }
        playTone(tone);
    }
//</editor-fold>

//<editor-fold desc="메소드들!">         <!-- 메소드들 -->
    public void txSocketDisconnectDialog() {
        Log.d(TAG, "20230520 20190410 - txSocketDisconnectDialog()");

        viewFinish();
    }
//</editor-fold>

	/**
	 * Ends the call view. Everything before the bFinishFlag check runs on every call: audio reset,
	 * the restart flags, TTS and ASR reset, and the recorded caption length. Only the history save
	 * and UI work after the check run once per fragment instance.
	 */
	public void viewFinish() {
		Log.cwd(TAG, "20230520 20210202 - 20210108-01 - 20190410 - viewFinish : 00001");
		Log.cwd(TAG, "20210202 - 20210108-01 - 20190410 - viewFinish : myApp.callState : " + myApp.callState);
        Log.cwd(TAG, "20210202 - 20210108-01 - 20190410 - viewFinish : myApp.curCallState : " + myApp.curCallState);
        Log.cwd(TAG, "20210202 - 20210108-01 - 20190410 - viewFinish : myApp.innoCapState : " + myApp.innoCapState);
        Log.cwd(TAG, "20210202 - 20210108-01 - 20190410 - viewFinish : bFinishFlag : " + bFinishFlag);
		Log.cwd(TAG, "20210202 - 20210108-01 - 20190410 - viewFinish : LinphoneManager.getLc().getCallsNb() : " + LinphoneManager.getLc().getCallsNb());
        Log.cwd(TAG, "20220622 - 03 - docNumber         : " + myApp.docUserNumber);
        Log.cwd(TAG, "20220622 - 03 - captionUserNumber : " + myApp.captionUserNumber);

		// 시스템 버전이 31 이상에서는 clearCommunicationDevice 해야된다
		// reset audio management settings
		if(Build.VERSION.SDK_INT >= 31) {
			// clearCommunicationDevice exists only from API 31, so calling it on an older device
			// would fail at runtime.
			am.clearCommunicationDevice();
		}

		//Bluetooth Headset 체크
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Any exception here stores SERVICE_APP_RESTART as false. That includes a null default
		// adapter on a device without Bluetooth.
		try {
			MainActivity instance = MainActivity.instance();
			if (instance != null) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

					if (ContextCompat.checkSelfPermission(instance, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
						Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

						if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
							Log.cwd(TAG, "20211213 0230 Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q");
							if(devices.size() >= 1) {
								Log.cwd(TAG, "20211213 0230 devices.size() : " + devices.size());
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putBoolean("SERVICE_APP_RESTART", true);
								editor.apply();

							} else {
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putBoolean("SERVICE_APP_RESTART", false);
								editor.apply();
							}

							// This check runs after the bonded-device check and overwrites its
							// result, so the stored flag ends up following headset availability
							// alone.
							if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putBoolean("SERVICE_APP_RESTART", true);
								editor.apply();
							} else {
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putBoolean("SERVICE_APP_RESTART", false);
								editor.apply();
							}
						} else {
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putBoolean("SERVICE_APP_RESTART", false);
							editor.apply();

						}
					} else {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("SERVICE_APP_RESTART", false);
						editor.apply();
					}
				}

			} else {
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
					Log.cwd(TAG, "20211213 0230 Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q");
					Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
					if(devices.size() >= 1) {
						Log.cwd(TAG, "20211213 0230 devices.size() : " + devices.size());
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("SERVICE_APP_RESTART", true);
						editor.apply();

					} else {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("SERVICE_APP_RESTART", false);
						editor.apply();
					}

					// This overwrites the bonded-device result just above, so only headset
					// availability decides the stored value.
					if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("SERVICE_APP_RESTART", true);
						editor.apply();
					} else {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("SERVICE_APP_RESTART", false);
						editor.apply();
					}
				} else {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("SERVICE_APP_RESTART", false);
					editor.apply();

				}
			}
		} catch (Exception e) { e.printStackTrace();
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("SERVICE_APP_RESTART", false);
			editor.apply();

		}

		// On API 31 and above this forces the flag to true whatever the checks above stored. The
		// earlier results only matter on API 30 and below.
		if(Build.VERSION.SDK_INT > 30) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("SERVICE_APP_RESTART", true);
			editor.apply();
		}

		// apply() updates the in-memory preferences at once, so this read sees the value just
		// written even though the disk write is asynchronous.
		boolean app_restart = sharedPref.getBoolean("SERVICE_APP_RESTART", false);

		if(app_restart) {
			Log.cwd(TAG,"20230517 20220921 03 - SERVICE_APP_RESTART : " + app_restart);

			MainActivity instance = MainActivity.instance();
			if(instance != null) {

				BottomNavigationView navBottom = instance.findViewById(R.id.nav_view);
				if(navBottom != null) {
					// SERVICE_APP_RESTART_VM is only ever set to true here, never cleared, so an
					// earlier true value persists.
					if(navBottom.getSelectedItemId() == R.id.navigation_voicemail) {
						Log.cwd(TAG,"20230517 20220921 03 - SERVICE_APP_RESTART_VM : " + true);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("SERVICE_APP_RESTART_VM", true);
						editor.apply();
					} else {
						Log.cwd(TAG,"20230517 20220921 03 - SERVICE_APP_RESTART_VM : " + false);

						Log.cwd(TAG,"20230517 20220921 03 - 0.flage3 : " + myApp.flag3);
						Log.cwd(TAG,"20230517 20220921 03 - docNumber : " + myApp.docUserNumber);

						if(myApp.recentsListItemsArrayList != null && myApp.recentsListItemsArrayList.size() >= 1) {
							if(myApp.recentsListItemsArrayList.get(0).getDirection() == ParameterID.MIPX_CALL_TYPE_MISSED || myApp.recentsListItemsArrayList.get(0).getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED || myApp.recentsListItemsArrayList.get(0).getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED) {
								Log.cwd(TAG, "20230517 20220921 03 - 1.flage3 : " + myApp.recentsListItemsArrayList.get(0).getFlag3());
							}
						}

						try {
							// This comparison must run before docUserNumber is reset to "NONE"
							// further down. A null docUserNumber throws and is swallowed, leaving
							// the flag unchanged.
							if(myApp.docUserNumber.equalsIgnoreCase(myApp.captionUserNumber)) {
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putBoolean("SERVICE_APP_RESTART_VM", true);
								editor.apply();
							}
						} catch (Exception e) { e.printStackTrace(); }
					}
				}

			}
		} else {
			Log.cwd(TAG,"20230517 20220921 03 - SERVICE_APP_RESTART : " + app_restart);

		}

		if (LinphoneManager.getInstance() != null) {
			LinphoneManager.getInstance().routeAudioToReceiver();
			Log.bt(TAG, "20220208 01 20220126 01 20210204 - 01 - 20190507 tbSpeaker Click : 02457 : routeAudioToReceiver");
			am.setSpeakerphoneOn(false);
		}


		// tts 설정
		myApp.liveCaptionViewTTSVisible = 0;
		displayTTSUI();
		
		// in call asr type
		myApp.inCallAsrType = 0;
		
		// Recorded before the finish guard, so a second viewFinish call still refreshes it.
		myApp.displayCaptionLen = textViewCaption.length();
		
		
		// Guards against a second run of the save path, for example from a repeated hang-up.
		if( bFinishFlag){
			return;
		}
		bFinishFlag = true;
		final MainActivity ica = MainActivity.instance();
		if( ica == null ) {
			return;
		}

		// runOnUiThread runs at once when already on the UI thread and posts otherwise. The keypad
		// fields are cleared either way.
		ica.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String title = ica.getString(R.string.title_keypad);
					FragmentManager fm = ica.getSupportFragmentManager();
					KeypadFragment keypadFragment = (KeypadFragment) fm.findFragmentByTag(title);
					if( keypadFragment != null ) {
						keypadFragment.setTextView_phoneName("");
						keypadFragment.setContactsPhoneNumber("");
						keypadFragment.setContactsDisplayName("");
					}
				} catch (Exception ee) { ee.printStackTrace(); }
			}
		});
        Log.d(TAG,"20210108-01 - 20190410 - viewFinish : 00002");

		myApp.incomingNumber_orig = "NONE";
		myApp.incomingNumber = "NONE";
		myApp.docUserNumber = "NONE";
		myApp.keypadTextViewPhoneNumber = "";
		myApp.keypadTextViewPhoneName = "";
		
		if(myApp.vmInfo_tx_flag == 1) {
			myApp.vmInfo_tx_flag = 0;
		}
		
		// A null name or number skips history entirely and only resets call state, in the else
		// branch at the end.
		if (strPhoneName != null && strPhoneNumber != null) {
            Log.d(TAG,"20210108-01 - 20190410 - viewFinish : 00003");
			Log.d(TAG,"20210108-01 - 20190410 - viewFinish : 00003 : strPhoneName : " + strPhoneName);
			Log.d(TAG,"20210108-01 - 20190410 - viewFinish : 00003 : strPhoneNumber : " + strPhoneNumber);
			Log.d(TAG,"20210108-01 - 20190410 - viewFinish : 00003 : myApp.docUserNumber : " + myApp.docUserNumber);
			Log.d(TAG,"20210108-01 - 20190410 - viewFinish : 00003 : myApp.flag3 : " + myApp.flag3);
			
			// A missing name or empty number ends the view without saving, unless flag3 is
			// "System".
			if((strPhoneName.equalsIgnoreCase("NONE") || strPhoneNumber.length() == 0) && myApp.flag3.equalsIgnoreCase("System") == false) {
				myApp.appStartFlag = false;
				myApp.callType = 0;
				myApp.caption = "";
				myApp.dateTimeEnd = 0;
				myApp.dateTimeStart = 0;
				myApp.name = "NONE";
				myApp.incomingNumber = "NONE";
				myApp.incomingNumber_orig = "NONE";
				myApp.callEndButton = true;
				myApp.originalPhoneNumberTxFlag = 0;
				myApp.callState = 0;
				myApp.docUserNumber = "NONE";
				Log.d(TAG,"20190410 - viewFinish : 6310");

				FragmentManager fm = ica.getSupportFragmentManager();
				Fragment fragment = fm.findFragmentById(R.id.nav_host_fragment);

				if (fragment != null) {
					FragmentTransaction ft = ica.getSupportFragmentManager().beginTransaction();
					// commitAllowingStateLoss avoids an IllegalStateException when the activity
					// has already saved its state, at the cost of the removal possibly being lost
					// on restore.
					ft.remove(fragment).commitAllowingStateLoss();
				}

				return;
			}
			
			Log.d(TAG, "20210202 - 20210108-01 - 20190410 - viewFinish : 00004");
				// No caption at all means nothing is saved. The user is sent back to the keypad
				// tab. From here on caption is non-null.
				if(myApp.caption == null) {
					
					FragmentManager fm = ica.getSupportFragmentManager();
			        Fragment fragment = fm.findFragmentById(R.id.nav_host_fragment);

		            if (fragment != null) {
						FragmentTransaction ft = ica.getSupportFragmentManager().beginTransaction();
						ft.remove(fragment).commitAllowingStateLoss();
		            }

					BottomNavigationView navBottom = ica.findViewById(R.id.nav_view);
					navBottom.setSelectedItemId(R.id.navigation_keypad);
					
					Log.cwd("OnBoarding", "20210517 - 032");
					return;			
				}
			
			Log.d(TAG, "20210202 - 20210108-01 - 20190410 - viewFinish : 00005");

			// 1 marks an empty caption that was replaced by the "not connected" message, 0 a real
			// caption. It is passed through to viewFinish_next.
			int finishOption_tmp = 0;
			
			if (myApp.caption == null) {
				myApp.caption = "It was not connected to the Caption Center.\nPlease, try calling again..";
				finishOption_tmp = 1;
			}else{
				if(myApp.caption.length() == 0){
					myApp.caption = "It was not connected to the Caption Center.\nPlease, try calling again..";
					finishOption_tmp = 1;
				} else {
					finishOption_tmp = 0;
				}
			}
			
			// Maps the preference string to a count. Any unrecognised value falls back to 3000.
			if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_100))){
				myApp.historyListMaxCount = 100;
				
			} else if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_200))){
				myApp.historyListMaxCount = 200;
					
			} else if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_400))){
				myApp.historyListMaxCount = 400;
					
			} else if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_300))){
				myApp.historyListMaxCount = 300;
					
			} else if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_10))){
				myApp.historyListMaxCount = 10;
					
			} else if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_1000))){
				myApp.historyListMaxCount = 1000;
					
			} else if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_2000))){
				myApp.historyListMaxCount = 2000;
					
			} else if(sharedPref.getString("history_list_max_count", getString(R.string.pref_history_list_max_count_default)).equalsIgnoreCase(getString(R.string.list_num_3000))){
				myApp.historyListMaxCount = 3000;
					
			} else {
				myApp.historyListMaxCount = 3000;
			}
			
			myApp.historyListTimeRange = 6;
			
            // trim the history list to the max count, keeping items marked to keep
            DBAdapter adapter = new DBAdapter(ica, null, "call");
            adapter.open();

            if (myApp.recentsListItemsArrayList == null) {
                Log.cwd(TAG, "DialogueActivity.instance().m_listitems == null");

            } else if(myApp.recentsListItemsArrayList.size() >= 1) {
            	int keepFlagCount = 0;
            	for(int i = 0; i < myApp.recentsListItemsArrayList.size(); i++) {
            		if(myApp.recentsListItemsArrayList.get(i).getKeepFlag() == 1) {
            			keepFlagCount++;
            		}
            	}
            	
                // Only unkept items count toward the limit. With max 100, 105 items and 3 kept,
                // 102 unkept items shrink to 99, which leaves room below the limit.
                while ((myApp.recentsListItemsArrayList.size() - keepFlagCount) >= myApp.historyListMaxCount) {
                    Log.d1(TAG, "DialogueActivity.instance().m_listitems.size() : " + myApp.recentsListItemsArrayList.size() + " myApp.historyListMaxCount : " + myApp.historyListMaxCount);
                    
                    // Deletes from the end of the list. Index 0 holds the current call (see below)
                    // and is never deleted, because of the last_item > 0 check.
                    int last_item = myApp.recentsListItemsArrayList.size() - 1;
                    RecentsListItems hli = myApp.recentsListItemsArrayList.get(last_item);
                    
                    // Steps backwards past kept items so only an unkept row is removed.
                    // keepFlagCount therefore stays valid without being updated.
                    while(hli.getKeepFlag() == 1) {
                    	last_item -= 1;
                    	hli = myApp.recentsListItemsArrayList.get(last_item);
                    }
                    
                    if (last_item > 0) {
                        adapter.deleteTable("h_index", myApp.recentsListItemsArrayList.get(last_item).getId());
                        myApp.recentsListItemsArrayList.remove(last_item);

                        if (myApp.adapter_recents != null) {
                            myApp.adapter_recents.notifyDataSetChanged();
                        }
                    }
                }

                for (int i = myApp.recentsListItemsArrayList.size() - 1; i>0; i--) {
					int keepFlag = myApp.recentsListItemsArrayList.get(i).getKeepFlag();
                    if (keepFlag != 1) {
                        break;
                    }
                }
            }

            ContentValues values_dialogue_tmp = new ContentValues();

			// An end time already set is kept. h_callEndTime is only written when it is filled in
			// here.
			if (myApp.dateTimeEnd <= 0) {
                myApp.dateTimeEnd = new Date().getTime();
                values_dialogue_tmp.put("h_callEndTime", myApp.dateTimeEnd);
				
			}

			// This local shadows the field and reads the "preferences" file, so CAPTION_SAVE_FLAG
			// comes from there, not from sharedPref.
			SharedPreferences sharedPref = ica.getSharedPreferences("preferences", Context.MODE_PRIVATE);

            Log.d(TAG,"20210109 - 20210108-01 - 20190410 - viewFinish : 00006");

			values_dialogue_tmp.put("h_callStartTime", myApp.dateTimeStart);
			values_dialogue_tmp.put("h_callType", myApp.callType);

			if( myApp.recentsListItemsArrayList.size() >= 1 ) {
				// Index 0 is treated as the entry for the call being finished.
				RecentsListItems hli = myApp.recentsListItemsArrayList.get(0);
				hli.setDateTimeStart(myApp.dateTimeStart);
				hli.setDateTimeEnd(myApp.dateTimeEnd);
			}
			
            try {
                // The adapter was opened only for the trimming deletes and is closed before
                // viewFinish_next runs.
                adapter.close();
            } catch( Exception ee) { ee.printStackTrace(); }

            try {
                // Second argument of viewFinish_next: 1 saves, 2 does not. "Ask" shows a dialog.
                // An unknown value or an exception falls through to saving.
                if (sharedPref.getString("CAPTION_SAVE_FLAG", getString(R.string.dialog_yes_save_all)).equalsIgnoreCase(getString(R.string.dialog_yes_save_all))) {
                    values_dialogue_tmp.put("h_caption", myApp.caption);
                    viewFinish_next(values_dialogue_tmp, 1, finishOption_tmp);
                    return;

                } else if (sharedPref.getString("CAPTION_SAVE_FLAG", getString(R.string.dialog_yes_save_all)).equalsIgnoreCase(getString(R.string.dialog_no_ask_before_saving))) {

                    Log.d(TAG, "20210109 - 20190410 - viewFinish : 6550");

					values_dialogue_tmp.put("h_caption", myApp.caption);

					android.app.AlertDialog.Builder builder;

					if(Build.VERSION.SDK_INT == 21) {
						builder = new android.app.AlertDialog.Builder(ica, android.R.style.Theme_Material_Dialog_Alert);
					} else {
						if(Build.VERSION.SDK_INT >= 22) {
							builder = new android.app.AlertDialog.Builder(ica, R.style.AlertDialogStyle1);
						} else {
							builder = new android.app.AlertDialog.Builder(ica);
						}
					}

					// finishOption_tmp is reassigned above, so the anonymous listeners need this
					// final copy.
					final int finishOption_tmp2 = finishOption_tmp;

                    builder.setTitle(getString(R.string.dialog_title_caption_save_flag));
                    builder.setMessage(getString(R.string.dialog_body_caption_save_flag));

                    builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling stops the 10-second timeout from calling viewFinish_next
                            // a second time. The timer is created on the UI thread before any
                            // click can be handled.
                            saveDialogDismissTimer.cancel();
                            viewFinish_next(values_dialogue_tmp, 1, finishOption_tmp2);
                        }
                    });

                    builder.setNeutralButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveDialogDismissTimer.cancel();
                            viewFinish_next(values_dialogue_tmp, 2, finishOption_tmp2);
                        }
                    });

                    myApp.saveAlertDialog = builder.create();
                    
                    getActivity().runOnUiThread(new Runnable() {
						public void run() {
		                    try {
		                    	android.app.AlertDialog alertDialog = myApp.saveAlertDialog;
	
		             			Window window = alertDialog.getWindow();
		             			window.setGravity(Gravity.CENTER);
		             			
		                        alertDialog.show();
		                        
					        	// Styling of the background and buttons comes after show(), since
					        	// getButton returns the buttons only once the dialog is shown.
					        	window.setBackgroundDrawableResource(R.color.caption_view_background_color_01); 

								MainActivity ica = MainActivity.instance();
	
		                        final Button positiveButton = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
		                        positiveButton.setTextColor(ica.getResources().getColor(R.color.white));
		                        positiveButton.setTypeface(Typeface.DEFAULT_BOLD);
								positiveButton.invalidate();

		                        final Button neutralButton = alertDialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL);
		                        neutralButton.setTextColor(ica.getResources().getColor(R.color.white));
		                        neutralButton.setTypeface(Typeface.DEFAULT_BOLD);
								neutralButton.invalidate();

									// Looks up the framework's title TextView by name. It may not
									// exist, hence the null check.
									int dividerId = alertDialog.getContext().getResources()
											.getIdentifier("android:id/alertTitle", null, null);
									TextView divider = alertDialog.findViewById(dividerId);
									if (divider != null) {
										divider.setTextColor(ica.getResources().getColor(R.color.white));
										divider.setBackgroundColor(ica.getResources().getColor(R.color.caption_view_background_color_01));
									}

		                    } catch (Exception ee) { ee.printStackTrace(); }
		                    
		                    // dismiss the dialog and save the caption if no answer in time
		                    saveDialogDismissTimer = new Timer();

		                    // 10 * 1000 ms = 10 s. With no answer by then, the caption is saved as
		                    // if "yes" was chosen. This runs on the Timer's background thread, not
		                    // the UI thread.
		                    saveDialogDismissTimer.schedule(new TimerTask() {
								public void run() {
									
				                    try {
				                        myApp.saveAlertDialog.dismiss();

				                    } catch( Exception e) { e.printStackTrace(); }
				                    try {
				                        viewFinish_next(values_dialogue_tmp, 1, finishOption_tmp2);
				                    } catch( Exception e) { e.printStackTrace(); }

				                    Log.cwd("20210110", "saveDialogDismissTimer timeOut");
				                }
				            }, 10 * 1000);
		                    
						}
					});

					return;

                } else if (sharedPref.getString("CAPTION_SAVE_FLAG", getString(R.string.dialog_yes_save_all)).equalsIgnoreCase(getString(R.string.dialog_dont_save_any))) {
                    values_dialogue_tmp.put("h_caption", myApp.caption);
                    viewFinish_next(values_dialogue_tmp, 2, finishOption_tmp);
                    return;
                }

            } catch (Exception ee) {
                Log.d(TAG, "20190410 - viewFinish : 6282");
            }

            values_dialogue_tmp.put("h_caption", myApp.caption);
            viewFinish_next(values_dialogue_tmp, 1, finishOption_tmp);
			return;

		} else {

			myApp.appStartFlag = false;
			myApp.callType = 0;
			myApp.caption = "";
			myApp.dateTimeEnd = 0;
			myApp.dateTimeStart = 0;
			myApp.name = "NONE";
			myApp.incomingNumber = "NONE";
			myApp.incomingNumber_orig = "NONE";
			myApp.callEndButton = true;
			myApp.originalPhoneNumberTxFlag = 0;
			myApp.callState = 0;
			myApp.docUserNumber = "NONE";
			
			Log.d(TAG,"20190410 - myApp.name: " + myApp.name);
			
			Log.d(TAG,"20190410 - viewFinish : 6282");
			
		}
	}

    /**
     * Finishes a captioned call. It stores the call index on row dialogueDB_index, reports usage
     * to AppsFlyer and Firebase, and resets the per-call state. It then broadcasts the finish,
     * schedules the delayed UI and audio steps, and tears down the TCP session.
     */
    public void viewFinish_next(ContentValues contentValues, int docLogUsage, final int finish_option) {

        Log.d(TAG, "20230520 20210108-01 - 20190404 - viewFinish_next");

        final MainActivity ma = MainActivity.instance();
        if (ma != null) ma.callingProgressDialogStop();

        // Usage 2 also blanks the stored caption, both in the database row and on the first
        // recents item.
        if(docLogUsage == 2) {
            DBAdapter db = new DBAdapter(ma, null, "call");
            db.open();

            contentValues = new ContentValues();
            contentValues.put("h_caption", "");
            contentValues.put("h_callIndex", String.valueOf(myApp.callIndex));
            db.updateTable(contentValues, "h_index", myApp.dialogueDB_index);
            db.close();

            // Guards against an empty recents list.
            if(myApp.recentsListItemsArrayList.size() >= 1) {
                myApp.recentsListItemsArrayList.get(0).setCaption("");
            }
        }
        else {
            DBAdapter db = new DBAdapter(ma, null, "call");
            db.open();

            contentValues = new ContentValues();
            contentValues.put("h_callIndex", String.valueOf(myApp.callIndex));
            db.updateTable(contentValues, "h_index", myApp.dialogueDB_index);
            db.close();
        }

        if(myApp.adapter_recents != null) myApp.adapter_recents.notifyDataSetChanged();

        // Whole seconds, despite the name. Timing starts at the call start, or at the caption
        // connect time when that came later, so time before the caption connection is not counted.
        long millis = (myApp.dateTimeEnd - myApp.dateTimeStart) / 1000;

        if(myApp.caConnectTimeStart > myApp.dateTimeStart) {
            millis = (myApp.dateTimeEnd - myApp.caConnectTimeStart) / 1000;
        }

        String String_secs = String.valueOf(millis);

        String String_callIndex = String.valueOf(myApp.callIndex);

        String String_type = String.valueOf(myApp.callType);

        // Whole seconds from the duration above. A negative span from unset timestamps is clamped
        // to 0, and 0 still falls into the first branch, so every finished call reports at least
        // 0.1.
        int tempInteger = (int) millis;
        if(tempInteger < 0) tempInteger = 0;

        // duration in minutes, counted in 6-second units (rounded), at least 0.1
        int temp;

        if (tempInteger < 6) {
            temp = 1;
        } else {
            // Worked example: 47 s gives 47 / 6 = 7 with remainder 5, which is 3 or more, so temp
            // becomes 8 and usage is 0.8. A call of 44 s has remainder 2 and stays at 7, giving
            // 0.7.
            temp = tempInteger / 6;
            if(tempInteger % 6 >= 3) temp += 1;
            else temp += 0;
        }

        final float caCalculateUsage = (float) (temp) / 10;

        // Only "Demo" and "Normal" are reported as the user type. A null value or any other value
        // is stored back as "Demo".
        if(myApp.userInfoType == null) myApp.userInfoType = "Demo";
        if(!(myApp.userInfoType.equalsIgnoreCase("Demo") || myApp.userInfoType.equalsIgnoreCase("Normal"))) {
            myApp.userInfoType = "Demo";
        }

        Log.cwd(TAG, "20230412 03 - " + myApp.userInfoType + " , " + caCalculateUsage);

        Date startDate = new Date(Long.valueOf(myApp.dateTimeStart));
        Date endDate = new Date(Long.valueOf(myApp.dateTimeEnd));
        Date connectDate = new Date(Long.valueOf(myApp.caConnectTimeStart));

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy     hh:mm:ss a", Locale.getDefault());

        Log.cwd(TAG, "20230412 01 - 01 - " + sdf.format(startDate));
        Log.cwd(TAG, "20230412 01 - 02 - " + sdf.format(connectDate));
        Log.cwd(TAG, "20230412 01 - 03 - " + sdf.format(endDate));

        //AppsFlyer {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("app_id", "com.selvalor.vpdp");
        eventValue.put("device_id", ma.getAppsFlyerDeviceId());
        eventValue.put("id_type", "GAID");
        eventValue.put("user_type", myApp.userInfoType);

        // Revenue is the usage value in tenths of a minute, sent with the currency fixed to USD.
        eventValue.put(AFInAppEventParameterName.REVENUE, caCalculateUsage);
        eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
        eventValue.put(AFInAppEventParameterName.QUANTITY, 1);
        eventValue.put(AFInAppEventParameterName.PARAM_1, String_type);

        Log.cwd(TAG, "20230520 99 0 AppsFlyer - ***** REVENUE : " + caCalculateUsage);

        AppsFlyerLib.getInstance().logEvent(ma.getApplicationContext(), AFInAppEventType.PURCHASE, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.cwd(TAG, "20220727 03 - AFInAppEventType.PURCHASE Event sent successfully" + ", callDuration: " + caCalculateUsage);
            }

            @Override
            public void onError(int i, @NonNull String s) {
                Log.cwd(TAG, "20220727 03 - AFInAppEventType.PURCHASE Event failed to be sent:\n" + "20220727 03 - AFInAppEventType.PURCHASE Error code: " + i + "\n"
                        + "20220727 03 - AFInAppEventType.PURCHASE Error description: " + s);
            }
        });
        //} AppsFlyer

        //Firebase
        if(myApp.firebaseAnalytics == null) {
            myApp.firebaseAnalytics = FirebaseAnalytics.getInstance(ma);
        }

        DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String strStartDate = format.format(Long.valueOf(myApp.dateTimeStart));
        String strEndDate = format.format(Long.valueOf(myApp.dateTimeEnd));

        String String_temp;
        try{
            // Locale.US keeps '.' as the decimal separator so parseDouble below can read it back.
            // This rounds the usage to one decimal place; any failure falls back to 0.0.
            String_temp = String.format(Locale.US, "%.1f", caCalculateUsage);
        } catch (Exception e) {
            e.printStackTrace();
            String_temp = "0.0";
        }

        double eventPrice = 0.0;

        try {
            eventPrice = Double.parseDouble(String_temp);
        } catch (Exception e){
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("app_id", "com.selvalor.vpdp");
        bundle.putString("device_id", ma.getAppsFlyerDeviceId());
        bundle.putString("id_type", "GAID");
        bundle.putString("user_type", myApp.userInfoType);
        bundle.putString("start_date", strStartDate);
        bundle.putString("end_date", strEndDate);
        bundle.putDouble("price", eventPrice);
        bundle.putDouble("value", eventPrice);
        bundle.putString("currency", "USD");
        bundle.putString("quantity", "1");
        bundle.putLong("index", myApp.callIndex);
        bundle.putString("content_type", String_type);

        myApp.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);

        Log.cwd(TAG, "20230203 15 02 - Tx FirebaseAnalytics.Event.PURCHASE");
        Log.cwd(TAG, "20230520 99 0 Firebase - ***** VALUE : " + eventPrice);

        // The per-call state is reset only after the database write and both analytics events,
        // because those read dateTimeStart, dateTimeEnd, callType and callIndex above.
        myApp.appStartFlag = false;

        myApp.callType = 0;

        myApp.appendCaptionData = "";
        myApp.caption = "";
        myApp.dateTimeEnd = 0;
        myApp.dateTimeStart = 0;

        myApp.name = "NONE";
        myApp.incomingNumber = "NONE";
        myApp.incomingNumber_orig = "NONE";

        myApp.recentDB_index = 0;
        myApp.dialogueDB_index = 0;

        myApp.callEndButton = true;
        myApp.originalPhoneNumberTxFlag = 0;

        myApp.callState = 0;
        myApp.docUserNumber = "NONE";

        Log.null_pointer(TAG, "20230512 03 20210108-01 - 20181215 - DB: Tx --- " + "com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH");

        Log.null_pointer(TAG, "20210108-01 - 20181215 - finsh:6751");
        // finish_option travels with the broadcast so receivers can tell how the call ended.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH");
                intent.putExtra("FINISH_OPTION", finish_option);
                ma.sendBroadcast(intent);
            }
        });

        // The persisted copies are reset as well, so a restart does not restore the finished
        // call's numbers.
        SharedPreferences.Editor editor = sharedPref.edit();
        myApp.incomingNumber = "NONE";
        myApp.incomingNumber_orig = "NONE";
        myApp.docUserNumber = "NONE";

        myApp.flag1 = 0;
        myApp.flag2 = 0;
        myApp.flag3 = "";

        editor.putString("myApp_incomingNumber", "NONE");
        editor.putString("myApp_incomingNumber_orig", "NONE");
        editor.putString("myApp_docUserNumber", "NONE");
        editor.apply();

        Log.cwd(TAG, "20210108-01 - 4910 - Caption Disconnect");

        // The speaker button stays visible only when this device's number matches the configured
        // voice path hotkey after separators are stripped. Otherwise the speakerphone is switched
        // off and the button hidden.
        if(PhoneNumberUtils.stripSeparators(myApp.originalMyPhoneNumber.trim()).equalsIgnoreCase(PhoneNumberUtils.stripSeparators(sharedPref.getString("Select_voice_path_hotkey_default", ma.getString(R.string.default_select_voice_path_hotkey)).trim()))) {
            tbSpeaker.setVisibility(View.VISIBLE);
        } else {
            Log.cwd(TAG, "20211211 90 - 034 - tbSpeakerFlag = false");
            tbSpeakerFlag = false;
            myApp.inCallActivitySpeakerPhoneFlag = false;
            if (am.isSpeakerphoneOn()) {
                am.setSpeakerphoneOn(false);
            }

            tbSpeaker.setVisibility(View.GONE);
        }

        // IncomingCallActivity finish
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.linphone(TAG, "20210108-01 - 20170928 - finsh:IncomingCallActivity.instance().finish() Start");

                IncomingCallActivity act = IncomingCallActivity.instance();
                if (act != null) {
                    Log.linphone(TAG, "20210108-01 - 20170928 - finsh:IncomingCallActivity.instance() != null");
                    ActivityCompat.finishAfterTransition(act);
                    Log.linphone(TAG, "20210108-01 - 20170928 - finsh:IncomingCallActivity.instance().finish()");
                }
            }
        }, 300);

        // caption rating dialog or finish
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.tcp(TAG, "20210108-01 - 20170928 - finsh:myActivity.finish()");

                boolean ca_rating_option_test = sharedPref.getBoolean("CAPTION_RATING_OPTION", true);
                Log.d("20230520 20210108-01 - 20210109 - 20201021", "CAPTION_RATING_OPTION : " + ca_rating_option_test);

                if(ca_rating_option_test) {
                    try {
                        ma.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAlertDialogRating();
                            }
                        });
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");
                    // Limits delivery to receivers in this package.
                    intent.setPackage("com.selvalor.vpdp");
                    ma.sendBroadcast(intent);
                    Log.cwd(TAG, "20230520 03 - No showAlertDialogRating() l:10828");
                }

            } // end run
        }, 2000);

        // Both branches do the same thing and differ only in logging. Bluetooth is restarted only
        // when audio is not already on the Bluetooth route.
        if (Build.VERSION.SDK_INT >= 26) {

            Log.d(TAG, "20210108-01 - 20190507 - finish() l:8439");

            if(BluetoothManager.getInit() != null) {
                Log.d(TAG, "20210108-01 - 20190507 - finish() l:8442");
                if(BluetoothManager.getInstance() != null) {
                    try {
                        if (!BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
                            Log.d(TAG, "20210108-01 - 20190507 - finish() l:8445");

                            Log.d(TAG, "20210108-01 - 20190507 - finish() l:8445 - 1");

                            Log.linphone("20210108-01 - 20200221 - 20200222 004", "[Bluetooth] Receiver started");
                            BluetoothManager.getInstance().startBluetooth();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        } else {

            Log.d(TAG, "20210108-01 - 20190507 - finish() l:8450");

            if(BluetoothManager.getInit() != null) {
                Log.d(TAG, "20210108-01 - 20190507 - finish() l:8453");
                if(BluetoothManager.getInstance() != null) {
                    try {
                        if (!BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
                            Log.d(TAG, "20210108-01 - 20190507 - finish() l:8455");

                            Log.d(TAG, "20210108-01 - 20190507 - finish() l:8455 - 1");

                            BluetoothManager.getInstance().startBluetooth();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        // For LinPhone
        LinphoneManager.getLcIfManagerNotDestroyedOrNull();

        // finish
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        if(myApp == null) return;

        try {
            Log.d("20210108-01 - 20210109 - 20201021", "CAPTION_RATING_OPTION : " + sharedPref.getBoolean("CAPTION_RATING_OPTION", true));
        } catch (Exception e){
            e.printStackTrace();
        }

        ma.jochoi1234();

        ma.callingProgressDialogStop();

        //Call
        String strTemp2 = "";
        String strTemp3 = "";
        try {
            // If the recents list is empty, get(0) throws before captionUserNumber is read. Both
            // strings then stay empty and compare equal, so the VM info request is still sent.
            strTemp2 = myApp.recentsListItemsArrayList.get(0).getPhoneNumber();
            strTemp3 = myApp.captionUserNumber;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (PhoneNumberUtils.stripSeparators(strTemp2).equalsIgnoreCase(PhoneNumberUtils.stripSeparators(strTemp3)) == true) {
            TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
            if(tcpGetVmInfo == null) {
                tcpGetVmInfo = new TcpGetVmInfo(ma);
                myApp.setTcpGetVmInfo(tcpGetVmInfo);
            }

            try {
                Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 016");
                tcpGetVmInfo.ready_TCP_GET_VM_INFO();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        myApp.appendCaptionData = "";
        myApp.caption = "";

        if (callDurationTimer != null) {
            callDurationTimer.cancel();
            callDurationTimer = null;
        }

        Log.cwd(TAG, "20211211 90 - 035 - tbSpeakerFlag = false");
        tbSpeakerFlag = false;
        this.myApp.inCallActivitySpeakerPhoneFlag = false;

        headsetPluggedFlag = false;
        bluetoothDeviceConnectFlag = false;

        // State 0 means nothing further is torn down. Only the fragment reference is cleared, and
        // the TCP timers, QoS report, audio reset and receiver unregistering below are skipped.
        if(myApp.innoCapState == 0) {
            myApp.liveCaptionViewFragment = null;
            return;
        }

        // State 9 is set before the reconnect and close timers are cancelled and the connection is
        // halted.
        myApp.innoCapState = 9;

        // Both timers are cancelled and cleared so neither can fire after the connection has been
        // halted.
        if (myApp.getTcpConnectionOpen().TCP_CONNECTION_CLOSE_Rx_timer != null) {
            myApp.getTcpConnectionOpen().TCP_CONNECTION_CLOSE_Rx_timer.cancel();
            myApp.getTcpConnectionOpen().TCP_CONNECTION_CLOSE_Rx_timer = null;
        }

        if (myApp.getTcpConnectionOpen().TCP_RE_CONNECTION_timer != null) {
            myApp.getTcpConnectionOpen().TCP_RE_CONNECTION_timer.cancel();
            myApp.getTcpConnectionOpen().TCP_RE_CONNECTION_timer = null;
        }

        if(myApp.getTcpConnectionOpen().tcpConn_CONNECTION_OPEN != null) myApp.getTcpConnectionOpen().tcpConn_CONNECTION_OPEN.halt();

        TcpUserQosReport tcpUserQosReport = myApp.getTcpUserQosReport();
        if(tcpUserQosReport == null) {
            tcpUserQosReport = new TcpUserQosReport(ma);
            myApp.setTcpUserQosReport(tcpUserQosReport);
        }

        try {
            tcpUserQosReport.ready_TCP_USER_QOS_REPORT();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs 100 ms later. SCO is stopped, and the mode is stepped through the communication and
        // call modes so that it ends in MODE_NORMAL.
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    am.stopBluetoothSco();
                    am.setBluetoothScoOn(false);

                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    am.setMode(AudioManager.MODE_IN_CALL);
                    am.setMode(AudioManager.MODE_NORMAL);

                    // Bluetooth
                    Log.cwd(TAG, "20230520 BT: destory/init l:11086");

                    // Checked again after the mode changes, in case SCO is still reported as on.
                    if (am.isBluetoothScoOn()) {
                        am.setBluetoothScoOn(false);
                        am.stopBluetoothSco();
                    }

                    if(BluetoothManager.getInit() != null) {
                        Log.cwd(TAG, "20230520 BT: destory/init l:11097");
                    }

                    // Bluetooth
                    Log.cwd(TAG, "20190507 : 90999 20210603 - bluetooth clear process - 20211209");
                } catch(Exception e) {
                    e.printStackTrace();
                }

            }
        }, 100);

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so a repeated finish does not fail here.
        try {
            _context.unregisterReceiver(incallcaptionViewReceiver);
        } catch (IllegalArgumentException ae) {
            // receiver was not registered
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(LinphoneManager.getInstance() != null) LinphoneManager.getInstance().routeAudioToReceiver();

        // Cleared last, after teardown, so the fragment stays reachable while the steps above run.
        myApp.liveCaptionViewFragment = null;

        } // end func

    /**
     * The text is added to myApp.caption on the calling thread, while the view is updated on the
     * UI thread. Without a MainActivity the text is kept but not shown.
     */
    public void setStrCaption(final String strTemp) {
        myApp.caption += strTemp;

        final MainActivity ma = MainActivity.instance();
        if(ma != null) {
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scrolling to the bottom happens only while auto-scroll is enabled; the text
                    // is appended either way.
                    if(myApp.inCallActivityAutoScrollFlag) {
                        textViewCaption.append(strTemp);
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                    else {
                        textViewCaption.append(strTemp);
                    }

                }
            });
        }
    }

    // INCALL CAPTION ORIGINAL ASR CHANGING --- START ------------------------------------------------------------------------------------------
    public void asrButtonAvailable(final int number_pass_mode){
        final MainActivity ma = MainActivity.instance();
        if(ma == null) return;

        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myApp.inCallAsrChangingFlag == 0) {
                    linearLayoutButtonCaptionMode.setClickable(false);
                    imageViewCaptionMode.setBackgroundResource(android.R.color.transparent);
                } else {
                    linearLayoutButtonCaptionMode.setClickable(true);
                    TypedValue outValue = new TypedValue();
                    ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, outValue, true);
                    imageViewCaptionMode.setBackgroundResource(outValue.resourceId);
                }
            }
        });
    }
    // INCALL CAPTION ORIGINAL ASR CHANGING --- END ------------------------------------------------------------------------------------------


    ////////////////////////////////////////////////////////////////////////////////////////////
    // asr button title
    ////////////////////////////////////////////////////////////////////////////////////////////
    public void asrButtonTitle(int _inCallAsrType)
    {
        MainActivity am = MainActivity.instance();
        if (am == null)
            return;

        Log.d("2020101009","asrButtonTitle : " + _inCallAsrType);

        Log.cwd(TAG,"20230911 getPaddingBottom: " + imageViewCaptionMode.getPaddingBottom());
        Log.cwd(TAG,"20230911 getPaddingTop: " + imageViewCaptionMode.getPaddingTop());
        Log.cwd(TAG,"20230911 getPaddingStart: " + imageViewCaptionMode.getPaddingStart());
        Log.cwd(TAG,"20230911 getPaddingEnd: " + imageViewCaptionMode.getPaddingEnd());

        // Phones get a fixed padding around the caption mode icon
        if (!MainActivity.isTablet(am) && !MainActivity.isTabletDevice(am))
        {
            // setPadding takes pixels, so this is 25 px on every side whatever the screen density.
            // Tablets keep whatever padding the view already has.
            imageViewCaptionMode.setPadding(25, 25, 25, 25);
        }

        if (_inCallAsrType == 0)
        {
            // The caption off icon gets a larger padding on phones
            if (!MainActivity.isTablet(am) && !MainActivity.isTabletDevice(am))
            {
                // This runs after the 25 px padding above, so on phones the off icon ends with 35
                // px.
                imageViewCaptionMode.setPadding(35, 35, 35, 35);
            }

            imageViewCaptionMode.setImageResource(R.drawable.keypad_caption_option_caption_off_icon);
        }
        else if (_inCallAsrType == 1)
        {
            imageViewCaptionMode.setImageResource(R.drawable.keypad_caption_option_human_icon);
        }
        else if(_inCallAsrType == 2)
        {
            // captionModeSelectionLanguageStr must not be null here, since equalsIgnoreCase is
            // called on it.
            if (myApp.captionModeSelectionLanguageStr.equalsIgnoreCase("0"))
            {
                imageViewCaptionMode.setImageResource(R.drawable.keypad_caption_option_ai_icon);
            }
            else if (myApp.captionModeSelectionLanguageStr.equalsIgnoreCase("1"))
            {
                imageViewCaptionMode.setImageResource(R.drawable.keypad_caption_option_ai_icon);

                // "es-US" is used when no secondary language is stored. Codes compare
                // case-insensitively, and regional variants of one language share an icon.
                String secondSelectedLanguage = sharedPref.getString("SECONDARY_LANGUAGE", "es-US");

                if (    secondSelectedLanguage.equalsIgnoreCase("de-DE")    )
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_de);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("es-ES"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_es);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("es-US"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_es);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("fil-PH"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_fil);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("fr-CA"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_fr);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("fr-FR"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_fr);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("it-IT"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_it1);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("pl-PL"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_pl);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("pt-BR"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_pt);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("pt-PT"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_pt);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("vi-VN"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_vi);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("el-GR"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_el);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("ru-RU"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_ru);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("he-IL"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_he);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("ar-EG"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_ar);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("hi-IN"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_hi);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("zh-CN"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_zh);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("zh-HK"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_zh);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("ja-JP"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_ja);
                }
                else if (secondSelectedLanguage.equalsIgnoreCase("ko-KR"))
                {
                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_ko);
                }
                else
                {
                    // A stored secondary language outside the list above is overwritten with
                    // "es-US", the same default used when none is stored, so later reads find a
                    // known code.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("SECONDARY_LANGUAGE","es-US");
                    editor.apply();

                    imageViewCaptionMode.setImageResource(R.drawable.live_caption_view_asr_es);
                }
                imageViewCaptionMode.setImageResource(R.drawable.keypad_caption_option_ai_icon);
            }
            else
            {
                // Any selection string other than "0" or "1" is reset to "0" and shown with the AI
                // icon.
                myApp.captionModeSelectionLanguageStr = "0";
                imageViewCaptionMode.setImageResource(R.drawable.keypad_caption_option_ai_icon);
            }
        }
        else
        {
            // An unknown type is written back to myApp.inCallAsrType as 1 and shown with the human
            // icon. The parameter itself is left as passed.
            myApp.inCallAsrType = 1;
            imageViewCaptionMode.setImageResource(R.drawable.keypad_caption_option_human_icon);
        }
        // Applied for every type. The background stays transparent until asrButtonTimerClear
        // restores the themed one, and the icon is always tinted white.
        imageViewCaptionMode.setBackgroundResource(android.R.color.transparent);
        // set color for icon
        imageViewCaptionMode.setColorFilter(ContextCompat.getColor(am, R.color.white));
    }

    /**
     * Cancels any pending caption-mode timer and makes the button clickable again. With no
     * MainActivity instance it returns before touching the timer, so a pending timer stays
     * scheduled.
     */
    public void asrButtonTimerClear()
    {
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        if (asrButtonTimer != null)
        {
            asrButtonTimer.cancel();
            // Nulling the field marks that no timer is pending, so a second call skips the cancel.
            asrButtonTimer = null;
        }

        // View changes must happen on the main thread. Posting them lets this method be called
        // from other threads, such as a Timer's.
        ma.runOnUiThread(new Runnable()
        {
            public void run()
            {
                linearLayoutButtonCaptionMode.setClickable(true);

                TypedValue outValue = new TypedValue();
                // Resolves the theme attribute to a drawable resource id, replacing the
                // transparent background set in asrButtonTitle.
                ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, outValue, true);

                imageViewCaptionMode.setBackgroundResource(outValue.resourceId);
            }
        });
    }

    /**
     * _visibility must not be null, since it is unboxed. This shows or hides the whole
     * constraintLayout600 container, not only the text view. GONE, not INVISIBLE, so the hidden
     * container takes no layout space.
     */
    public void setVisibilityTextViewAltCaption(Boolean _visibility)
    {
        if (_visibility)
        {
            constraintLayout600.setVisibility(View.VISIBLE);
        }
        else
        {
            constraintLayout600.setVisibility(View.GONE);
        }
    }

    public void displayTextViewAltCaption(String _string)
    {
        // Any exception from setText is printed and swallowed, so callers never see a failure.
        try
        {
            textViewAltCaption.setText(_string);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no MainActivity instance. Below O it checks headset devices,
     * then SCO output devices, then SCO or A2DP routing. From O on it checks headset devices, or
     * profile states when there is no headset proxy, and then only SCO.
     */
    final boolean isBluetoothA2DP(Context _context)
    {
        AudioManager am = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
        if (null == am)
        {
            Log.bt(TAG, "20190429 - 90999 - isBluetoothA2DP() :: am == null");
            Log.bt(TAG, "20210210 : isBluetoothA2DP : 1001 : false");
        }

        MainActivity activity = MainActivity.instance();
        if (activity == null)
            return false;

        Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 001");
        // The device scan needs getDevices, available from M. Below M only the SCO/A2DP routing
        // check at the end is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                try
                {
                    AudioDeviceInfo[] list = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

                    boolean isValidChkCnt = false;
                    try {
                        ContextCompat.checkSelfPermission( activity, Manifest.permission.BLUETOOTH_CONNECT );

                        List<BluetoothDevice> pairedDevices =
                                BluetoothManager.getInstance()
                                        .mBluetoothHeadset
                                        .getConnectedDevices();
                        // The single-device and multi-device branches scan the same way. The first
                        // device whose lowercased name contains "watch", "gear" or "fitbit", or
                        // whose type is LE, ends the scan with false. The first CLASSIC device
                        // ends it with true. Other types, such as dual-mode, are skipped. A null
                        // name counts as empty, so only the type decides.
                        if (pairedDevices.size() == 1) {
                            for (BluetoothDevice device : pairedDevices) {
                                String deviceName = device.getName();
                                Log.cwd(TAG, "20200223 : 20190507 : 90999 - getName: " + deviceName);
                                if (deviceName == null)
                                    deviceName = "";
                                deviceName = deviceName.toLowerCase();
                                if (    deviceName.contains("watch")
                                        || deviceName.contains("gear")
                                        || deviceName.contains("fitbit")
                                        || device.getType() == BluetoothDevice.DEVICE_TYPE_LE )
                                    break;

                                if ( device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC ) {
                                    isValidChkCnt = true;
                                    break;
                                }
                            }
                        }
                        else if (pairedDevices.size() >= 2)
                        {
                            for (BluetoothDevice device : pairedDevices) {
                                String deviceName = device.getName();
                                Log.cwd(TAG, "20200223 : 20190507 : 90999 - getName: " + deviceName);
                                if (deviceName == null)
                                    deviceName = "";
                                deviceName = deviceName.toLowerCase();
                                if (    deviceName.contains("watch")
                                        || deviceName.contains("gear")
                                        || deviceName.contains("fitbit")
                                        || device.getType() == BluetoothDevice.DEVICE_TYPE_LE )
                                    break;

                                if ( device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                                    isValidChkCnt = true;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // No connected headset device: go on with the audio device check
                            isValidChkCnt = true;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Any failure reading the headset list, including a null headset proxy,
                        // returns false here instead of falling through to the routing check.
                        return false;
                    }

                    if (!isValidChkCnt)
                    {
                        return isValidChkCnt;
                    }

                    // Any SCO output device counts as connected. If none is found, the routing
                    // check below decides.
                    for(int i=0; i<list.length; i++)
                    {
                        AudioDeviceInfo device = list[i];
                        Log.bt(TAG, "20190507 : 002 device.getProductName().toString() " + device.getProductName().toString());

                        switch (device.getType())
                        {
                            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                                Log.bt(TAG, "20190507 : AudioDeviceInfo.TYPE_BLUETOOTH_SCO ");
                                Log.bt(TAG, "20210210 : isBluetoothA2DP : 102 : true");
                                return true;
                        }
                    }
                }
                catch (Exception e)
                {
                    // Errors in the device scan are swallowed and fall through to the routing
                    // check.
                    e.printStackTrace();
                }
            }

            if (am.isBluetoothScoOn() || am.isBluetoothA2dpOn()) {
                Log.bt(TAG, "20210210 : isBluetoothA2DP : 1002 : true");
            }
            else {
                Log.bt(TAG, "20210210 : isBluetoothA2DP : 1002 : false");
            }


            // These are read again after logging, so the logged result and the returned one come
            // from separate reads.
            return am.isBluetoothScoOn() || am.isBluetoothA2dpOn();
        }
        else
        {
            Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 002");

            if (BluetoothManager.getInstance() == null)
            {
                Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 032");
                return false;
            }
            // Without a headset proxy, the adapter's profile states decide. HEADSET is tried first
            // and is enough on its own. HEARING_AID and LE_AUDIO count only when
            // myApp.connectionService is 1.
            if (BluetoothManager.getInstance().mBluetoothHeadset == null)
            {
                Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 033");
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                // Bluetooth connect permission is required from SDK 31.
                int iBtConnVal;
                // From S on, the profile state query needs BLUETOOTH_CONNECT. Without it the
                // result is false and the adapter is never queried.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                {
                    //Check permission
                    if ( ContextCompat.checkSelfPermission( activity, Manifest.permission.BLUETOOTH_CONNECT ) == PackageManager.PERMISSION_GRANTED )
                    {
                        iBtConnVal = bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                        if (iBtConnVal == BluetoothHeadset.STATE_CONNECTED)
                        {
                            Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 053");
                            return true;
                        }
                        iBtConnVal = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEARING_AID);
                        if (iBtConnVal == BluetoothHeadset.STATE_CONNECTED) {
                            Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 0531");
                            if ( myApp.connectionService == 1 )
                                return true;
                            else
                                return false;


                        }
                        iBtConnVal = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.LE_AUDIO);
                        if (iBtConnVal == BluetoothHeadset.STATE_CONNECTED) {
                            Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 0532");
                            if ( myApp.connectionService == 1 )
                                return true;
                            else
                                return false;
                        }

                        Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 054");
                        return false;
                    }
                    return false;
                }


                iBtConnVal = bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                if (iBtConnVal == BluetoothHeadset.STATE_CONNECTED) {
                    Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 053");
                    return true;
                }
                iBtConnVal = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEARING_AID);
                if (iBtConnVal == BluetoothHeadset.STATE_CONNECTED) {
                    Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 0532");

                    if ( myApp.connectionService == 1 )
                        return true;
                    else
                        return false;

                }
                iBtConnVal = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.LE_AUDIO);
                if (iBtConnVal == BluetoothHeadset.STATE_CONNECTED) {
                    Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 0533");

                    if ( myApp.connectionService == 1 )
                        return true;
                    else
                        return false;
                }

                Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 054");
                return false;
            }


            try
            {
                boolean isValidChkCnt = false;

                List<BluetoothDevice> pairedDevices = BluetoothManager.getInstance().mBluetoothHeadset.getConnectedDevices();
                // This is the same first-match scan as below O, but here an empty device list
                // returns false instead of going on.
                if (pairedDevices.size() == 1)
                {
                    for (BluetoothDevice device : pairedDevices)
                    {
                        String deviceName = device.getName();
                        Log.cwd(TAG, "20200223 : 20190507 : 90999 - getName: " + deviceName);
                        if (deviceName == null)
                            deviceName = "";
                        deviceName = deviceName.toLowerCase();
                        if (    deviceName.contains("watch")
                                || deviceName.contains("gear")
                                || deviceName.contains("fitbit")
                                || device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                            break;
                        }

                        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                            isValidChkCnt = true;
                            break;
                        }
                    }
                }
                else if (pairedDevices.size() >= 2)
                {
                    for (BluetoothDevice device : pairedDevices)
                    {
                        String deviceName = device.getName();
                        Log.cwd(TAG, "20200223 : 20190507 : 90999 - getName: " + deviceName);
                        if (deviceName == null)
                            deviceName = "";
                        deviceName = deviceName.toLowerCase();
                        if (    deviceName.contains("watch")
                                || deviceName.contains("gear")
                                || deviceName.contains("fitbit")
                                || device.getType() == BluetoothDevice.DEVICE_TYPE_LE)
                        {
                            break;
                        }

                        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                            isValidChkCnt = true;
                            break;
                        }
                    }
                }
                else
                {
                    return false;
                }

                Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 003");

                if (!isValidChkCnt)
                {
                    return isValidChkCnt;
                }


            }
            catch (Exception e)
            {
                e.printStackTrace();

                Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 012");
                // If reading the headset list fails, the HEADSET profile state alone decides. SDK
                // above 30 means S and later, where BLUETOOTH_CONNECT must be granted first.
                if ( android.os.Build.VERSION.SDK_INT > 30 ) { //R
                    // Bluetooth connect permission is required from SDK 31.
                    BluetoothAdapter bluetoothAdapter = null;
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (     ContextCompat.checkSelfPermission( activity, Manifest.permission.BLUETOOTH_CONNECT ) == PackageManager.PERMISSION_GRANTED)
                    {
                        return bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    int iConnStus = bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                    return iConnStus == BluetoothHeadset.STATE_CONNECTED;
                }

            }

            Log.cwd(TAG, "20200223 : 20190507 : 90999 - isBluetoothA2DP 004");

            // In this path only SCO counts: SCO routing, then any SCO output device, then SCO
            // routing once more. isBluetoothA2dpOn is not consulted.
            if (am.isBluetoothScoOn()) {
                    Log.bt(TAG, "20210210 : isBluetoothA2DP : 1013 : true");
                    return true;
            }
            AudioDeviceInfo[] list = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

            for(int i=0; i<list.length; i++)
            {
                AudioDeviceInfo device = list[i];
                Log.bt(TAG, "20190507 : 001 device.getProductName() " + device.getProductName());

                switch (device.getType())
                {
                    case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                        Log.bt(TAG, "20190507 : AudioDeviceInfo.TYPE_BLUETOOTH_SCO ");
                        Log.bt(TAG, "20210210 : isBluetoothA2DP : 1004 : true");
                        return true;
                }
            }


            // Any exception from this last check is swallowed, so the method ends with false.
            try
            {
                if (am.isBluetoothScoOn())
                {
                    Log.bt(TAG, "20210210 : isBluetoothA2DP : 1005 : true");
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        Log.bt(TAG, "20210210 : isBluetoothA2DP : 1006 : false");
        return false;
    }

    /**
     * Maps _value linearly from 0.._steps onto _start.._end. Negative values clamp to 0, but
     * values above _steps are not clamped and go past _end. _steps must not be 0, because the
     * float division then gives infinity or NaN instead of throwing. Example: start -60, end 0,
     * steps 20, value 10 gives -60 + 10 * 3 = -30.
     */
    float getMicLevelValue(int _start, int _end, int _steps, int _value)
    {
        float db = (_value < 0) ? 0 : _value;
        db = _start + (db * ((_end - (float) _start) / _steps));

        // When tbSpeakerFlag is false the level is raised by 3, so the example above becomes -27.
        if (!tbSpeakerFlag)
        {
            db = db + 3;
            Log.null_pointer(TAG, "20181121 - SpeakPhone:ON - db: " + db);
        }
        else  Log.null_pointer(TAG, "20181121 - SpeakPhone:OFF - db: " + db);

        return db;
    }

	/**
	 * 呼叫中 Alert Dialog_caption mode_UI切換相關
	 */
	final void showAlertDialogCaptionModeSelection() {
		// Without a running MainActivity there is no context for the dialog or its handler, so the
		// menu is silently not shown.
		final MainActivity ma = MainActivity.instance();
		if (ma == null) {
			return;
		}

		// 建立 AlertDialog Builder
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ma);
		final LayoutInflater inflater = ma.getLayoutInflater();
		// Inflated with a null parent because the dialog supplies the parent through setView.
		final View dialogLayout = inflater.inflate(R.layout.alert_dialog_button_5, null);
		alertDialogBuilder.setView(dialogLayout);
		final AlertDialog dialog = alertDialogBuilder.create();
		// 指定 View init setting value
		final AppCompatTextView textViewTitle  = dialogLayout.findViewById(R.id.textview_alterdialog_title);
		textViewTitle.setText("Caption Mode Selection");

		final AppCompatButton button1 = (AppCompatButton) dialogLayout.findViewById(R.id.button1);;       //自動-英文字幕
		button1.setAllCaps(false);
		button1.setText("AI - " + getString(R.string.English));
		button1.setEnabled(true);
		button1.setClickable(true);
		button1.setBackgroundResource(R.drawable.settings_button_shape);
		button1.setTextColor(ContextCompat.getColor(ma, R.color.white));
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(); // dismiss對話盒

				// Set on the UI thread before the delayed send. Nothing in this class clears it,
				// including when the send below returns early or fails.
				myApp.inCallAsrChangingFlag = 1;

				// The 50 ms delay lets the dismiss go through before the send starts.
				ma.mHandler.postDelayed(new Runnable() {
					public void run() {
						/**
						 * 避免 UI thread blocking。
						 */
						new Thread(new Runnable() {
							@Override
							public void run() {
								if(ma != null) {
									try {
										// These fields are set before the connection check. If
										// there is no connection, the app state still reports the
										// new mode even though nothing was sent.
										myApp.dataType = ParameterID.MIPX_DATA_TYPE_TRANSCRIPT;
										myApp.action = ParameterID.MIPX_ACTION_NONE;
										myApp.event = ParameterID.MIPX_EVENT_NONE;
										myApp.inCallAsrType = 2;
										myApp.captionModeSelectionLanguageStr = "0";

										// An early return here also skips disabling the mode
										// button and starting the timer, so the button stays
										// usable.
										if(myApp.getTcpConnectionOpen() == null)
											return;
										// MIPX_DATA_TYPE_TRANSCRIPT
										// Caption Mode Selection -> 自動(AI) - 英文字幕
										myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA("210",
												ParameterID.MIPX_DATA_TYPE_TRANSCRIPT, 0);
										Log.d("20201009", "Tx ready_TCP_CAPTION_DATA() : CA");

										// Views may only be touched on the UI thread. The mode
										// button stays disabled until the timer below re-enables
										// it.
										ma.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												imageViewCaptionMode.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
												linearLayoutButtonCaptionMode.setClickable(false);
											}
										});

										// Re-enable the caption mode button after 6 seconds
										asrButtonTimer = new Timer();
										// The task cancels its own Timer first. A java.util.Timer
										// keeps its thread alive until cancelled, and cancelling
										// from inside a running task still lets that task finish.
										asrButtonTimerTask = new TimerTask() {
											@Override
											public void run() {
												if (asrButtonTimer != null) {
													asrButtonTimer.cancel();
													asrButtonTimer = null;
												}
												Log.linphone(TAG, "20190910 - asrButtonTimerTask Start");
												ma.mHandler.post(new Runnable() {
													public void run() {
														// The view changes must run on the UI thread. The
														// handler hop alone only gets there if mHandler is
														// bound to the main looper.
														ma.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																linearLayoutButtonCaptionMode.setClickable(true);
																TypedValue outValue = new TypedValue();
																// The theme attribute is resolved with resolveRefs
																// true, so resourceId names the themed background
																// and the enabled look matches the current theme.
																ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, outValue, true);
																imageViewCaptionMode.setBackgroundResource(outValue.resourceId);
															}
														});
													}
												});
											}
										};
										// Each click replaces the shared asrButtonTimer and
										// asrButtonTimerTask fields. The 6000 ms delay means the
										// mode button is blocked for 6 s after a send.
										asrButtonTimer.schedule(asrButtonTimerTask, 6000
										);
									} catch (IOException e) {
										// On IOException the UI is left as it was and no timer is
										// started.
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				}, 50);
			}
		});
		// The icon button repeats the action of the text button next to it. The same pattern is
		// used for button21, button31 and button41.
		final AppCompatImageButton button11 = (AppCompatImageButton) dialogLayout.findViewById(R.id.button11);
		button11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button1.performClick();
			}
		});

		// Codes are compared ignoring case. Any missing or unrecognised code is rewritten to
		// "es-US" and shown as Español.
		String strSecondaryLanguage = sharedPref.getString("SECONDARY_LANGUAGE", "es-US");
		Log.cwd(TAG, "20230203 05 strSecondaryLanguage: " + strSecondaryLanguage);
		// Several codes share a label, for example es-ES and es-US both map to Español. The label
		// only changes button2's text, because button2 always sends "211" whatever language is
		// stored.
		String strSecondaryLanguageKeyString = "";
		if(strSecondaryLanguage.equalsIgnoreCase("de-DE")) {
			strSecondaryLanguageKeyString = "Deutsch";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("es-ES")) {
			strSecondaryLanguageKeyString = "Español";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("es-US")) {
			strSecondaryLanguageKeyString = "Español";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("fil-PH")) {
			strSecondaryLanguageKeyString = "Filipino";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("fr-CA")) {
			strSecondaryLanguageKeyString = "Français";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("fr-FR")) {
			strSecondaryLanguageKeyString = "Français";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("it-IT")) {
			strSecondaryLanguageKeyString = "Italiano";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("pl-PL")) {
			strSecondaryLanguageKeyString = "Polski";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("pt-BR")) {
			strSecondaryLanguageKeyString = "Português";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("pt-PT")) {
			strSecondaryLanguageKeyString = "Português";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("vi-VN")) {
			strSecondaryLanguageKeyString = "Tiếng Việt";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("el-GR")) {
			strSecondaryLanguageKeyString = "Ελληνικά";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("ru-RU")) {
			strSecondaryLanguageKeyString = "Русский";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("he-IL")) {
			strSecondaryLanguageKeyString = "עברית";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("ar-EG")) {
			strSecondaryLanguageKeyString = "العربية (مصر)";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("hi-IN")) {
			strSecondaryLanguageKeyString = "हिंदी";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("zh-CN")) {
			strSecondaryLanguageKeyString = "中文";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("zh-HK")) {
			strSecondaryLanguageKeyString = "中文";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("ja-JP")) {
			strSecondaryLanguageKeyString = "日本語";
		}
		else if(strSecondaryLanguage.equalsIgnoreCase("ko-KR")) {
			strSecondaryLanguageKeyString = "한국어";
		}
		else {
			// 初始_西班牙文
			SharedPreferences.Editor preferencesEditor = sharedPref.edit();
			preferencesEditor.putString("SECONDARY_LANGUAGE", "es-US");
			// apply() saves asynchronously, so a read right after this may still see the old value
			// on disk. The in-memory value is already updated.
			preferencesEditor.apply();
			strSecondaryLanguageKeyString = "Español";
		}

		final AppCompatButton button2 = (AppCompatButton) dialogLayout.findViewById(R.id.button2);
		button2.setAllCaps(false);
		button2.setText("AI - " + strSecondaryLanguageKeyString);
		button2.setEnabled(true);
		button2.setClickable(true);
		button2.setBackgroundResource(R.drawable.settings_button_shape);
		button2.setTextColor(ContextCompat.getColor(ma, R.color.white));
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(); // dismiss對話盒

				myApp.inCallAsrChangingFlag = 1;

				ma.mHandler.postDelayed(new Runnable() {
					public void run() {
						/**
						 * 避免 UI thread blocking。
						 */
						new Thread(new Runnable() {
							@Override
							public void run() {
								if(ma != null) {
									try {
										myApp.dataType = ParameterID.MIPX_DATA_TYPE_TRANSCRIPT;
										myApp.action = ParameterID.MIPX_ACTION_NONE;
										myApp.event = ParameterID.MIPX_EVENT_NONE;
										myApp.inCallAsrType = 2;
										myApp.captionModeSelectionLanguageStr = "1";

										if(myApp.getTcpConnectionOpen() == null)
											return;
										// MIPX_DATA_TYPE_TRANSCRIPT
										// Caption Mode Selection -> 自動(AI) - 翻譯字幕
										myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA("211",
												ParameterID.MIPX_DATA_TYPE_TRANSCRIPT, 0);
										Log.d("20201009", "Tx ready_TCP_CAPTION_DATA() : CA");

										ma.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												imageViewCaptionMode.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
												linearLayoutButtonCaptionMode.setClickable(false);
											}
										});

										asrButtonTimer = new Timer();
										asrButtonTimerTask = new TimerTask() {
											@Override
											public void run() {
												if (asrButtonTimer != null) {
													asrButtonTimer.cancel();
													asrButtonTimer = null;
												}
												Log.linphone(TAG, "20190910 - asrButtonTimerTask Start");
												ma.mHandler.post(new Runnable() {
													public void run() {
														ma.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																linearLayoutButtonCaptionMode.setClickable(true);
																TypedValue outValue = new TypedValue();
																ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, outValue, true);
																imageViewCaptionMode.setBackgroundResource(outValue.resourceId);
															}
														});
													}
												});
											}
										};
										asrButtonTimer.schedule(asrButtonTimerTask, 6000
										);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				}, 50);
			}
		});
		final AppCompatImageButton button21 = (AppCompatImageButton) dialogLayout.findViewById(R.id.button21);
		button21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button2.performClick();
			}
		});

		final AppCompatButton button3 = (AppCompatButton) dialogLayout.findViewById(R.id.button3);
		button3.setAllCaps(false);
		button3.setText("Human");
		button3.setEnabled(true);
		button3.setClickable(true);
		button3.setBackgroundResource(R.drawable.settings_button_shape);
		button3.setTextColor(ContextCompat.getColor(ma, R.color.white));
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(); // dismiss對話盒

				myApp.inCallAsrChangingFlag = 1;

				ma.mHandler.postDelayed(new Runnable() {
					public void run() {
						/**
						 * 避免 UI thread blocking。
						 */
						new Thread(new Runnable() {
							@Override
							public void run() {
								if(ma != null) {
									try {
										myApp.dataType = ParameterID.MIPX_DATA_TYPE_TRANSCRIPT;
										myApp.action = ParameterID.MIPX_ACTION_NONE;
										myApp.event = ParameterID.MIPX_EVENT_NONE;
										myApp.inCallAsrType = 1;
										myApp.captionModeSelectionLanguageStr = "0";

										if(myApp.getTcpConnectionOpen() == null) {
											return;
										}
										// MIPX_DATA_TYPE_TRANSCRIPT
										// Caption Mode Selection -> 人工字幕(Interpreter/Human)
										myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA("110",
												ParameterID.MIPX_DATA_TYPE_TRANSCRIPT, 0);
										Log.d("20201009", "Tx ready_TCP_CAPTION_DATA() : CA");

										ma.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												imageViewCaptionMode.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
												linearLayoutButtonCaptionMode.setClickable(false);
											}
										});

										asrButtonTimer = new Timer();
										asrButtonTimerTask = new TimerTask() {
											@Override
											public void run() {
												if (asrButtonTimer != null) {
													asrButtonTimer.cancel();
													asrButtonTimer = null;
												}
												Log.linphone(TAG, "20190910 - asrButtonTimerTask Start");
												ma.mHandler.post(new Runnable() {
													public void run() {
														ma.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																linearLayoutButtonCaptionMode.setClickable(true);
																TypedValue outValue = new TypedValue();
																ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, outValue, true);
																imageViewCaptionMode.setBackgroundResource(outValue.resourceId);
															}
														});
													}
												});
											}
										};
										asrButtonTimer.schedule(asrButtonTimerTask, 6000
										);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				}, 50);
			}
		});
		final AppCompatImageButton button31 = (AppCompatImageButton) dialogLayout.findViewById(R.id.button31);
		button31.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button3.performClick();
			}
		});

		final AppCompatButton button4 = (AppCompatButton) dialogLayout.findViewById(R.id.button4);
		button4.setAllCaps(false);
		button4.setText("Caption Off");
		button4.setEnabled(true);
		button4.setClickable(true);
		button4.setBackgroundResource(R.drawable.settings_button_shape);
		button4.setTextColor(ContextCompat.getColor(ma, R.color.white));
		button4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(); // dismiss對話盒

				// onClick already runs on the UI thread, so runOnUiThread runs the confirmation
				// dialog at once, right after the dismiss.
				ma.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAlertDialogCaptionOffContinueCancel();
					}
				});
			}
		});
		final AppCompatImageButton button41 = (AppCompatImageButton) dialogLayout.findViewById(R.id.button41);
		button41.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button4.performClick();
			}
		});

		// button5 only closes the dialog. It is the only way out without choosing a mode, because
		// the dialog is not cancelable.
		final AppCompatButton button5 = (AppCompatButton) dialogLayout.findViewById(R.id.button5);
		button5.setEnabled(true);
		button5.setClickable(true);
		button5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(); // dismiss對話盒
			}
		});

		// The button for the mode currently in use is disabled and grayed out. Type 0 counts as
		// captions off, so Caption Off is disabled and all three modes can be chosen.
		if(myApp.inCallAsrType == 0) {
			/* Global Button Setting */
			button1.setEnabled(true);
			button1.setClickable(true);
			button1.setBackgroundResource(R.drawable.settings_button_shape);
			button1.setTextColor(ContextCompat.getColor(ma, R.color.white));
			button2.setEnabled(true);
			button2.setClickable(true);
			button2.setBackgroundResource(R.drawable.settings_button_shape);
			button2.setTextColor(ContextCompat.getColor(ma, R.color.white));
			button3.setEnabled(true);
			button3.setClickable(true);
			button3.setBackgroundResource(R.drawable.settings_button_shape);
			button3.setTextColor(ContextCompat.getColor(ma, R.color.white));
			button4.setEnabled(false);
			button4.setClickable(false);
			button4.setBackgroundResource(R.drawable.settings_button_shape_disable);
			button4.setTextColor(ContextCompat.getColor(ma, R.color.gray));
		}
		else if(myApp.inCallAsrType == 1) {
			/* Global Button Setting */
			button1.setEnabled(true);
			button1.setClickable(true);
			button1.setBackgroundResource(R.drawable.settings_button_shape);
			button1.setTextColor(ContextCompat.getColor(ma, R.color.white));
			button2.setEnabled(true);
			button2.setClickable(true);
			button2.setBackgroundResource(R.drawable.settings_button_shape);
			button2.setTextColor(ContextCompat.getColor(ma, R.color.white));
			button3.setEnabled(false);
			button3.setClickable(false);
			button3.setBackgroundResource(R.drawable.settings_button_shape_disable);
			button3.setTextColor(ContextCompat.getColor(ma, R.color.gray));
			button4.setEnabled(true);
			button4.setClickable(true);
			button4.setBackgroundResource(R.drawable.settings_button_shape);
			button4.setTextColor(ContextCompat.getColor(ma, R.color.white));
		}
		else if(myApp.inCallAsrType == 2) {
			if(myApp.captionModeSelectionLanguageStr.equalsIgnoreCase("0")) {
				/* Global Button Setting */
				button1.setEnabled(false);
				button1.setClickable(false);
				button1.setBackgroundResource(R.drawable.settings_button_shape_disable);
				button1.setTextColor(ContextCompat.getColor(ma, R.color.gray));
				button2.setEnabled(true);
				button2.setClickable(true);
				button2.setBackgroundResource(R.drawable.settings_button_shape);
				button2.setTextColor(ContextCompat.getColor(ma, R.color.white));
				button3.setEnabled(true);
				button3.setClickable(true);
				button3.setBackgroundResource(R.drawable.settings_button_shape);
				button3.setTextColor(ContextCompat.getColor(ma, R.color.white));
				button4.setEnabled(true);
				button4.setClickable(true);
				button4.setBackgroundResource(R.drawable.settings_button_shape);
				button4.setTextColor(ContextCompat.getColor(ma, R.color.white));
			}
			else if(myApp.captionModeSelectionLanguageStr.equalsIgnoreCase("1")) {
				/* Global Button Setting */
				button1.setEnabled(true);
				button1.setClickable(true);
				button1.setBackgroundResource(R.drawable.settings_button_shape);
				button1.setTextColor(ContextCompat.getColor(ma, R.color.white));
				button2.setEnabled(false);
				button2.setClickable(false);
				button2.setBackgroundResource(R.drawable.settings_button_shape_disable);
				button2.setTextColor(ContextCompat.getColor(ma, R.color.gray));
				button3.setEnabled(true);
				button3.setClickable(true);
				button3.setBackgroundResource(R.drawable.settings_button_shape);
				button3.setTextColor(ContextCompat.getColor(ma, R.color.white));
				button4.setEnabled(true);
				button4.setClickable(true);
				button4.setBackgroundResource(R.drawable.settings_button_shape);
				button4.setTextColor(ContextCompat.getColor(ma, R.color.white));
			}
			else {
				// Unknown language selection: fall back to AI English captions
				myApp.captionModeSelectionLanguageStr = "0";

				/* Global Button Setting */
				button1.setEnabled(false);
				button1.setClickable(false);
				button1.setBackgroundResource(R.drawable.settings_button_shape_disable);
				button1.setTextColor(ContextCompat.getColor(ma, R.color.gray));
				button2.setEnabled(true);
				button2.setClickable(true);
				button2.setBackgroundResource(R.drawable.settings_button_shape);
				button2.setTextColor(ContextCompat.getColor(ma, R.color.white));
				button3.setEnabled(true);
				button3.setClickable(true);
				button3.setBackgroundResource(R.drawable.settings_button_shape);
				button3.setTextColor(ContextCompat.getColor(ma, R.color.white));
				button4.setEnabled(true);
				button4.setClickable(true);
				button4.setBackgroundResource(R.drawable.settings_button_shape);
				button4.setTextColor(ContextCompat.getColor(ma, R.color.white));
			}
		}
		else {
			//參數錯誤, default 人工字幕
			myApp.inCallAsrType = 1;
			/* Global Button Setting */
			button1.setEnabled(true);
			button1.setClickable(true);
			button1.setBackgroundResource(R.drawable.settings_button_shape);
			button1.setTextColor(ContextCompat.getColor(ma, R.color.white));
			button2.setEnabled(true);
			button2.setClickable(true);
			button2.setBackgroundResource(R.drawable.settings_button_shape);
			button2.setTextColor(ContextCompat.getColor(ma, R.color.white));
			button3.setEnabled(false);
			button3.setClickable(false);
			button3.setBackgroundResource(R.drawable.settings_button_shape_disable);
			button3.setTextColor(ContextCompat.getColor(ma, R.color.gray));
			button4.setEnabled(true);
			button4.setClickable(true);
			button4.setBackgroundResource(R.drawable.settings_button_shape);
			button4.setTextColor(ContextCompat.getColor(ma, R.color.white));
		}

		// Back presses and taps outside the dialog do not close it, so it only closes through one
		// of its buttons.
		dialog.setCancelable(false);
		if (dialog.getWindow() != null) {
			// The window background is made transparent so only the layout's own shape shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog.show();
	}

    private void showAlertDialogCaptionOffContinueCancel()
    {
        int i;
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;
        // Informactions
        int[] imageID_resID ={
                R.drawable.ic_account_circle_black_24dp,
                R.drawable.ic_account_gray
        };

        // Strings
        String[] textStrings ={"Continue","Cancel"};

        List<Map<String, Object>> list = new ArrayList<>();
        //    为动态数组添加数据
        for (i=0;i<2;i++)
        {
            Map<String, Object> temp = new HashMap<String, Object>();
            temp.put("image", imageID_resID[i]);
            temp.put("text", textStrings[i]);
            list.add(temp);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(ma);
        View view = ma.getLayoutInflater().inflate(R.layout.alert_dialog, null);
        builder.setView(view);
        AppCompatTextView tvTitle_ATD = (AppCompatTextView)view.findViewById(R.id.textview_alterdialog_title);
        tvTitle_ATD.setText(ma.getString(R.string.dialogue_msg_caption_off));
        ListView listView_ATD = (ListView) view.findViewById(R.id.listview_alterdialog_list);
        final AlertDialog dialog = builder.create();
        //构造一个SimpleAdapter
        SimpleAdapter simpleAdapter = new SimpleAdapter(
                ma,
                list, //数据源
                R.layout.dialogue_list_row, //布局Layout
                //动态数组中的数据源的键对应到定义布局的View中
                new String[]{"text"},
                new int[]{R.id.alertDialogItemTextView});

        listView_ATD.setAdapter(simpleAdapter);//配置适配器

        listView_ATD.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                android.util.Log.d("20200815","select index: " + position);

                MainActivity ma = MainActivity.instance();
                if (ma == null)
                {
                    dialog.dismiss();
                    return;
                }

                switch (position)
                {
                    case 0: // Continue
                        myApp.inCallAsrChangingFlag = 1;
                        // Continue runs 50 ms later on the handler, then on a new thread, so the
                        // request does not run on the handler's thread.
                        ma.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new Thread(new Runnable() {
                                    public void run() {
                                        if (ma != null)
                                        {
                                            try {
                                                myApp.dataType = ParameterID.MIPX_DATA_TYPE_TRANSCRIPT;
                                                myApp.action = ParameterID.MIPX_ACTION_NONE;
                                                myApp.event = ParameterID.MIPX_EVENT_NONE;
                                                myApp.inCallAsrType = 0;
                                                myApp.captionModeSelectionLanguageStr = "0";

                                                // Without an open connection it returns before the
                                                // button is disabled, so no timer is started and the
                                                // button stays clickable.
                                                if (myApp.getTcpConnectionOpen() == null)
                                                    return;
                                                myApp.getTcpConnectionOpen().ready_TCP_CAPTION_DATA("010", ParameterID.MIPX_DATA_TYPE_TRANSCRIPT, 0);
                                                Log.d("20201009","Tx ready_TCP_CAPTION_DATA() : CA");

                                                ma.runOnUiThread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                imageViewCaptionMode.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                                                                linearLayoutButtonCaptionMode.setClickable(false);
                                                            }
                                                        }
                                                );

                                                // The caption mode button stays disabled for 6000 ms
                                                // after the request. The task cancels its own
                                                // one-shot timer and re-enables the button on the UI
                                                // thread.
                                                asrButtonTimer = new Timer();
                                                asrButtonTimerTask = new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        if (asrButtonTimer != null) {
                                                            asrButtonTimer.cancel();
                                                            asrButtonTimer = null;
                                                        }

                                                        Log.linphone(TAG, "20190910 - asrButtonTimerTask Start");

                                                        ma.mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ma.runOnUiThread(
                                                                        new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                linearLayoutButtonCaptionMode.setClickable(true);
                                                                                TypedValue outValue = new TypedValue();
                                                                                ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, outValue, true);
                                                                                imageViewCaptionMode.setBackgroundResource(outValue.resourceId);
                                                                            }
                                                                        }
                                                                );
                                                            }
                                                        });
                                                    }
                                                };
                                                asrButtonTimer.schedule(asrButtonTimerTask, 6000);

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }).start();
                            }
                        }, 50);
                        break;
                    case 1: // Cancel
                    default:
                        break;

                }
                // Dismisses for both choices; setCancelable(false) below means only a choice
                // closes the dialog.
                dialog.dismiss();

            }
        });
        dialog.setCancelable(false);
        // Remove the dialog's default window background
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    void playTone(int tone) {

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            Log.cwd(TAG, "20210706 - playtone : 001 : ma == null");
            return;
        }
        AudioManager audioManager = (AudioManager) ma.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int mode = audioManager.getRingerMode();
            switch (mode) {
                // In silent or vibrate mode no tone plays.
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                    audioManager.setMicrophoneMute(false);
                    Log.cwd(TAG, "20210706 - playtone : 002 : ringerMode == RINGER_MODE_SILENT , RINGER_MODE_VIBRATE");
                    return;
                case AudioManager.RINGER_MODE_NORMAL:
            }
        }

        // dial tone can be disabled in the preferences
        if(!sharedPref.getBoolean("dial_enable_dial_tone",true)){
            audioManager.setMicrophoneMute(false);
            Log.cwd(TAG, "20210706 - playtone : 003 : dial_enable_dial_tone : false");
            return;
        }

        // don't play tone 255
        if(tone == 255) {
            Log.cwd(TAG, "20210706 - playtone : 005 : tone == 255");
            return;
        }

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                Log.w(TAG, "playTone: mToneGenerator == null, tone: " + tone);
                Log.cwd(TAG, "20210706 - playtone : 004 : mToneGenerator == null");
                return;
            }

            // The microphone is muted before the 50 ms tone and unmuted 100 ms later, so it stays
            // muted for the tone plus a 50 ms margin. The earlier returns for ringer mode and the
            // disabled tone unmute it instead.
            audioManager.setMicrophoneMute(true);
            Log.cwd(TAG, "20210706 - playtone : 007 ");
            // Start the new tone (will stop any playing tone)
            mToneGenerator.startTone(tone, 50);
            ma.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioManager.setMicrophoneMute(false);
                }
            }, 100);
        }
        Log.cwd(TAG, "20210706 - playtone : 008 ");
    }


    /**
     * Cuts at the last "\n  " and drops everything after it as well, so "ab\n  cd" becomes "ab". A
     * string without it is returned unchanged.
     */
    public  String removeLastParagraph( String s )   { // delete the last "\n  "
        int lastCrLf = s.lastIndexOf("\n  ");
        if ( lastCrLf < 0 )
            return s ;
        return s.substring(0, lastCrLf ) ;
    }


    public void displayCaptionData(byte[] buffer,int rx_length) {

        String appendCaptionData;
        int byte_length_other_than_0x08;
        int backspaceCount;
        int backspace_delete_count;
        int appendCaptionData_length;

        // The trailing "\n  " added at the end of the previous call is stripped first so new text
        // lands before it; it is put back at the end.
        String a_str = textViewCaption.getText().toString();
        textViewCaption.setText(removeLastParagraph(a_str)); // delete the last "\n  "

        MainActivity ma = MainActivity.instance();
        if (ma != null) {
            Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
            BottomNavigationView navView = ma.findViewById(R.id.nav_view);
            toolbar.setVisibility(View.GONE);
            navView.setVisibility(View.GONE);
        }

        // Rejects a null, empty or length-mismatched buffer; the toolbar and navigation bar have
        // already been hidden by then.
        if (buffer == null)
            return;
        if (buffer.length <= 0) {
            return;
        }
        if (buffer.length != rx_length) {
            return;
        }

        byte[] buffer_organize = new byte[buffer.length];
        Arrays.fill(buffer_organize, (byte) 0);

        byte_length_other_than_0x08 = 0;
        // Copies every byte unchanged, so byte_length_other_than_0x08 ends equal to buffer.length.
        for (byte aBuffer : buffer) {
            {
                buffer_organize[byte_length_other_than_0x08] = aBuffer;
                byte_length_other_than_0x08++;
            }
        }
        byte[] buffer_other_than_0x08 = new byte[byte_length_other_than_0x08];
        int buffer_other_than_0x08_index;
        buffer_other_than_0x08_index = 0;
        boolean non_0x08_first;
        non_0x08_first = false;  // first non_0x08
        // After the first non-0x08 byte, a 0x08 erases the byte before it unless that byte is
        // itself 0x08. Leading 0x08 bytes are kept as backspaces for the stored caption. Example:
        // 08 08 'a' 'b' 08 'c' compacts to 08 08 'a' 'c'.
        for (int i = 0; i < byte_length_other_than_0x08; i++) {
            if (buffer_organize[i] == 0x08) {
                if (!non_0x08_first) {
                    buffer_other_than_0x08[buffer_other_than_0x08_index] = buffer_organize[i];
                    buffer_other_than_0x08_index++;
                } else {
                    // Backspaces that find nothing left to erase in this chunk are dropped, so 'a'
                    // 08 08 yields an empty result rather than erasing from the stored caption.
                    if(buffer_other_than_0x08_index<1)
                        continue;
                    // Erasure is per byte, so a 0x08 after a multi-byte UTF-8 character removes
                    // only its last byte, and the leftover bytes decode as a replacement
                    // character.
                    if (buffer_other_than_0x08[buffer_other_than_0x08_index - 1] != 0x08) {
                        buffer_other_than_0x08_index--;
                    }else {
                        buffer_other_than_0x08[buffer_other_than_0x08_index] = buffer_organize[i];
                        buffer_other_than_0x08_index++;
                    }
                }
            } else {
                buffer_other_than_0x08[buffer_other_than_0x08_index] = buffer_organize[i];
                buffer_other_than_0x08_index++;
                non_0x08_first = true;
            }
        }

        backspaceCount = 0;
        backspace_delete_count = 0;
        try
        {
            if(myApp.caption.length() <= 0)
            {
                // With an empty stored caption the leading backspaces are only counted, so they
                // are skipped when decoding but erase nothing.
                for (int i = 0; i < buffer_other_than_0x08_index; i++) {
                    if (buffer_other_than_0x08[i] == 0x08) {
                        backspaceCount++;
                    }
                }
            }
            else
            {
                // Each leading backspace removes one character from the stored caption.
                // rxCaptionLen is decremented only when the caption keeps at least one character,
                // not when it becomes empty.
                for (int i = 0; i < buffer_other_than_0x08_index; i++) {
                    if (buffer_other_than_0x08[i] == 0x08) {
                        if (myApp.caption.length() > 0) {
                            backspace_delete_count++;
                            if (myApp.caption.length() - 1 <= 0) {
                                myApp.caption = "";
                            } else {
                                myApp.caption = myApp.caption.substring(0, myApp.caption.length() - 1);
                                myApp.rxCaptionLen--;
                            }
                        }
                        backspaceCount++;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Kept 0x08 bytes always form a prefix, because one is kept only before any text or right
        // after another kept 0x08. Skipping backspaceCount bytes therefore decodes exactly the new
        // text, and this length is never negative.
        appendCaptionData_length = buffer_other_than_0x08_index - backspaceCount;
        if(appendCaptionData_length>=0)
        {
            appendCaptionData = "";
            try
            {
                appendCaptionData = new String(buffer_other_than_0x08,
                        backspaceCount,
                        appendCaptionData_length,
                        StandardCharsets.UTF_8);
            }catch (Exception e)
            {
                e.printStackTrace();
                appendCaptionData = "";
            }
        }
        else
        {
            appendCaptionData = "";
        }
        myApp.appendCaptionData = appendCaptionData;
        // After any deletion the whole view is replaced from myApp.caption. With no deletion, only
        // the new text goes through setStrCaption.
        if(backspace_delete_count>0)
        {
            if(myApp.appendCaptionData.length()>=1)
            {
                myApp.rxCaptionLen = myApp.rxCaptionLen + myApp.appendCaptionData.length();
                myApp.caption = myApp.caption + myApp.appendCaptionData;
            }
            else
            {
                myApp.rxCaptionLen = myApp.rxCaptionLen + myApp.appendCaptionData.length();
                myApp.caption = myApp.caption + myApp.appendCaptionData;
            }

            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    textViewCaption.setText(myApp.caption);
                }
            });

        }
        else
        {
            // The count cannot be negative, so this branch covers every chunk without deletions.
            if(backspace_delete_count == 0)
            {
                if(myApp.appendCaptionData!=null) {
                    if (myApp.appendCaptionData.length() >= 1) {
                    myApp.rxCaptionLen = myApp.rxCaptionLen + myApp.appendCaptionData.length();
                    setStrCaption(myApp.appendCaptionData);

                    if (textViewCaption != null && textViewCaption.length() >= 1) {
                        if (myApp.inCallActivityAutoScrollFlag)
                            scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }
                }
                else
                {
                    Log.cwd(TAG, "20210702 - myApp.appendCaptionData : " + 0);
                }

            }
        }

        // restore the caption from the newest recents item when it is nearly empty
        if (myApp.caption.length() <= 5)
        {
            Log.cwd(TAG, "20220309 090 myApp.caption(len:" + myApp.caption.length() + ") " + myApp.caption + "::" + myApp.appendCaptionData);
            if (myApp.recentsListItemsArrayList.size() >= 1)
            {
                RecentsListItems recentsListItem;
                recentsListItem = myApp.recentsListItemsArrayList.get(0);
                myApp.caption = recentsListItem.getCaption();
                myApp.caption = myApp.caption + myApp.appendCaptionData;
                Log.cwd(TAG, "20220309 091 recentsListItem.getCaption(len:" + recentsListItem.getCaption().length() + ") " + recentsListItem.getCaption());
            }
        }
        // to store the caption from MyApplication to database
        MainActivity ma2 = MainActivity.instance();
        if(ma2 != null){
            DBAdapter userdb = new DBAdapter(ma2, null, "call");

            userdb.open();
            ContentValues updateValues = new ContentValues();
            updateValues.put("h_caption", myApp.caption);
            // The call start time is set once, on the first write where dateTimeStart is not
            // positive; the end time is refreshed on every chunk.
            if(myApp.dateTimeStart>0){
                updateValues.put("h_callStartTime", myApp.dateTimeStart);
            } else{
                updateValues.put("h_callStartTime", new Date().getTime());
                myApp.dateTimeStart = new Date().getTime();
            }

            updateValues.put("h_callEndTime", new Date().getTime());
            updateValues.put("h_callIndex", String.valueOf(myApp.callIndex));
            // Rewrites the row keyed by dialogueDB_index on every received chunk, so the stored
            // caption follows myApp.caption after each chunk.
            userdb.updateTable(updateValues, "h_index", myApp.dialogueDB_index);
            userdb.close();

        }

        // to store the caption from MyApplication to recentsListItemsArrayList
        if(myApp.recentsListItemsArrayList!=null){
            // Recents entry 0 is treated as the current call; it is updated in place and only row
            // 0 is redrawn.
            if(myApp.recentsListItemsArrayList.size()>=1){
                final RecentsListItems recentsListItem = myApp.recentsListItemsArrayList.get(0);

                if(recentsListItem!=null){
                    myApp.dateTimeEnd = new Date().getTime();
                    recentsListItem.setCaption(myApp.caption);
                    recentsListItem.setDateTimeEnd(myApp.dateTimeEnd);
                    recentsListItem.setCallIndex(String.valueOf(myApp.callIndex));
                    if(myApp.adapter_recents!=null){
                        try{
                            ma2.runOnUiThread(new Runnable() {
                                public void run() {
                                    myApp.adapter_recents.notifyItemChanged(0);
                                }
                            });
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Trailing paragraph marker, stripped again at the start of the next call.
        textViewCaption.append("\n  ");

    }

    public void displayTTSUI()
    {
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        Log.cwd(TAG,"20220125 01 03 20211102 - displayTTSUI () myApp.liveCaptionViewTTSVisible: " + myApp.liveCaptionViewTTSVisible);

        // Only a value of 1 shows the TTS panel; anything else hides it. Panel visibility is set
        // on the calling thread, while hiding the bars is posted to the UI thread.
        if(myApp.liveCaptionViewTTSVisible == 1)
        {
            constraintLayout700.setVisibility(View.VISIBLE);
        }
        else
        {
            constraintLayout700.setVisibility(View.GONE);
        }

        ma.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
                        if (toolbar.getVisibility() != View.GONE)
                            toolbar.setVisibility(View.GONE);
                        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                        if (navView.getVisibility() != View.GONE)
                            navView.setVisibility(View.GONE);
                    }
                }
        );
    }

    public void displayTTSPlayTimeDuration()
    {
        int ttsTextLen;
        int add_step;
        int add_step_max;
        int ttsTextPlayEnd;

        if (MainActivity.instance() == null)
            return;

        if(myApp.ttsCaptionStr == null)
            return;
        if(myApp.ttsCaptionStr.length()==0)
            return;

        Log.cwd(TAG,"20211102 - displayTTSPlayTimeDuration : " + myApp.ttsCaptionStr);

        ttsTextLen = myApp.ttsCaptionStr.length();
        // ttsPlayTimeDuration counts seconds at two 0.5 s steps each and must be positive; zero
        // throws ArithmeticException. Example: 25 characters over 3 s gives add_step 25/6 = 4, six
        // steps reach 24, and the branch below greys the last character.
        add_step = ttsTextLen / (myApp.ttsPlayTimeDuration*2); // one step every 0.5 s
        add_step_max = myApp.ttsPlayTimeDuration * 2;
        ttsTextPlayEnd = 0;

        // Blocks the calling thread for ttsPlayTimeDuration seconds plus up to one more. Each pass
        // greys characters 0 to ttsTextPlayEnd as already spoken.
        for(int i=0;i<add_step_max;i++) // one step every 0.5 s
        {
            ttsTextPlayEnd = ttsTextPlayEnd + add_step;
            if(ttsTextPlayEnd>=ttsTextLen)
                ttsTextPlayEnd = ttsTextLen;

            String inputText = myApp.ttsCaptionStr;
            SpannableStringBuilder ssb = new SpannableStringBuilder(inputText);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#A9A9A9")); // darkgray
            ssb.setSpan(foregroundColorSpan, 0, ttsTextPlayEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editTextTTS.setText(ssb);

            try
            {
                Thread.sleep(500); // 0.5S
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Log.cwd(TAG,"20211102 - 001 ttsTextPlayEnd : " + ttsTextPlayEnd);

        }

        // Integer division can leave a remainder ungreyed. If the text is shorter than the step
        // count, add_step is 0 and everything is greyed here at once.
        if(ttsTextLen>ttsTextPlayEnd)
        {
            try
            {
                Thread.sleep(500); // 0.5S
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            ttsTextPlayEnd = ttsTextLen;
            String inputText = myApp.ttsCaptionStr;
            SpannableStringBuilder ssb = new SpannableStringBuilder(inputText);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#A9A9A9")); // darkgray
            ssb.setSpan(foregroundColorSpan, 0, ttsTextPlayEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editTextTTS.setText(ssb);
            Log.cwd(TAG,"20211102 - 002 ttsTextPlayEnd : " + ttsTextPlayEnd);
        }

        try
        {
            Thread.sleep(500); // 0.5S
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Clears the field 0.5 s after the whole text is greyed.
        editTextTTS.setText("");
    }

    public void setSpeakerButtonClickable(boolean isEnable)
    {
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        // Either tablet check forces the button disabled, whatever the caller passed.
        if(ma.getResources().getBoolean(R.bool.isTablet)) // it is Tablet , (not phone)
        {
            isEnable = false;
        }
        {
            if(MainActivity.isTablet(ma)) // it is Tablet , (not phone)
            {
                isEnable = false;
            }
        }
        if(isEnable)
        {
            ma.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            linearLayoutButtonSpeaker.setClickable(true);
                            Log.cwd(TAG, "20230925 l:16320 linearLayoutButtonSpeaker.setBackgroundResource(0)");
                            // The background is cleared first, then the theme's button background
                            // is applied.
                            linearLayoutButtonSpeaker.setBackgroundResource(0);
                            TypedValue outValue = new TypedValue();
                            ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, outValue, true);
                            linearLayoutButtonSpeaker.setBackgroundResource(outValue.resourceId);
                            tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                        }
                    }
            );

        }
        else
        {
            ma.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Disabling also clears tbSpeakerFlag, on the UI thread.
                            tbSpeakerFlag = false;
                            linearLayoutButtonSpeaker.setClickable(false);
                            Log.cwd(TAG, "20230925 l:16332 linearLayoutButtonSpeaker.setBackgroundResource(0)");
                            linearLayoutButtonSpeaker.setBackgroundResource(0);
                            tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                        }
                    }
            );

        }

    }

    /**
     * Switches the call to Bluetooth. Nothing happens if there is no MainActivity instance. The
     * icon change is delayed by 100 ms, and the SCO setup is re-applied at 700 ms and 1500 ms.
     */
    public void audioRouteBluetooth() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        Log.cwd(TAG, "20230922 20220209 01 audioRouteBluetooth");

        tbSpeakerFlag = false;
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                linearLayoutButtonSpeaker.setClickable(false);

                Log.cwd(TAG, "20230925 l:16390 linearLayoutButtonSpeaker.setBackgroundResource(0)");
                linearLayoutButtonSpeaker.setBackgroundResource(0);

                linearLayoutButtonSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
            } }, 100);

        setSpeakerButtonClickable(false);
        setSpeakerButtonClickable(false);

        if (Build.VERSION.SDK_INT >= 26) {
            AudioManager audioManager = (AudioManager) ma.getSystemService(Context.AUDIO_SERVICE);

            if (Build.VERSION.SDK_INT >= 31) {
                List<AudioDeviceInfo> audioDevice = audioManager.getAvailableCommunicationDevices();

                Log.cwd(TAG, "20230922 l:6216 20230914 01 audioDevice size: " + audioDevice.size());

                for (int i = 0; i < audioDevice.size(); i++) {
                    AudioDeviceInfo audioDeviceInfo2 = audioDevice.get(i);

                    Log.cwd(TAG, "20230922 l:6220 20230914 01 audioDevice name: " + i + " - " + audioDeviceInfo2.getProductName() + " , " + audioDeviceInfo2.getType());
                } // for i

                if (audioDevice.size() >= 3) {
                    // The third entry (index 2) is chosen by position alone, so the result depends
                    // on the order the platform lists devices. The same rule is repeated in the
                    // speaker and earpiece paths, and all three should change together.
                    AudioDeviceInfo audioDeviceInfo = audioDevice.get(2);
                    Log.cwd(TAG, "20230922 l:6226 20230914 01 audioDeviceInfo.getProductName(): " + audioDeviceInfo.getProductName().toString() + "," + audioDeviceInfo.getType());

                    // The earlier selection is cleared first. If the set call below fails, no
                    // device stays requested, and the failure is only logged.
                    audioManager.clearCommunicationDevice();

                    if ( !audioManager.setCommunicationDevice(audioDeviceInfo) ) {
                        Log.cwd(TAG, "20230922 l:6234 audioManager.setCommunicationDevice(audioDeviceInfo) is error!!!");
                    }

                    // This early return skips the SCO calls, the 700 ms and 1500 ms retries and
                    // the connection-service routing below. The 100 ms icon update was already
                    // posted, so the button still shows Bluetooth.
                    return ;
                } // if audioDevice.size() >= 3
            } // if Build.VERSION.SDK_INT >= 31
        } // if Build.VERSION.SDK_INT >= 26

        // Only API 31 and later with fewer than three communication devices reach this.
        if (Build.VERSION.SDK_INT > 30) {
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            am.setSpeakerphoneOn(false);
            LinphoneManager.getInstance().routeAudioToReceiver();

            am.setBluetoothScoOn(true);    // 블루투스 연결시
            am.startBluetoothSco();  // 블루투스 연결시
        } // if

        // Runs on every API level. Below API 31 this and the 1500 ms post are the only places that
        // start Bluetooth SCO.
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                am.setSpeakerphoneOn(false);
                am.setBluetoothScoOn(true);    // 블루투스 연결시
                am.startBluetoothSco();  // 블루투스 연결시
            } }, 700);

        // The UI is updated through runOnUiThread. On API 31 and later the routing is applied a
        // third time at 1500 ms.
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ma.runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayoutButtonSpeaker.setClickable(false);
                        Log.cwd(TAG, "20230925 l:16523 linearLayoutButtonSpeaker.setBackgroundResource(0)"); linearLayoutButtonSpeaker.setBackgroundResource(0);

                        tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                    }
                });

                if (Build.VERSION.SDK_INT > 30) {
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    am.setSpeakerphoneOn(false);

                    LinphoneManager.getInstance().routeAudioToReceiver();

                    am.setBluetoothScoOn(true);    // 블루투스 연결시
                    am.startBluetoothSco();  // 블루투스 연결시
                } // if
            } }, 1500);

        // Rule: "9999" and "911" (any case) give false, any other number of 10 or more characters
        // gives true, and anything shorter gives false. For example, "5551234567" gives true and
        // "12345" gives false. docUserNumber must be non-null here.
        boolean bCSF = false;
        if (myApp.docUserNumber.equalsIgnoreCase("9999") || myApp.docUserNumber.equalsIgnoreCase("911"))
            bCSF = false;
        else if (myApp.docUserNumber.length() >= 10)
            bCSF = true;
        else
            bCSF = false;

        Log.linphone(TAG, "20230520 20230516 03 \u3163:802 - bCSF: " + bCSF + ", docUserNumber:" + myApp.docUserNumber);

        Log.cwd(TAG, "20230520 01 l:16092 connectionService: " + myApp.connectionService);

        // The connection service is told the route only when all of these hold: service flag 1,
        // the number rule above, one of four call types, a live voipConnection, and API 26 or
        // later.
        if (myApp.connectionService == 1 && bCSF &&
                (
                        myApp.callType == ParameterID.MIPX_CALL_TYPE_IB
                                || myApp.callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB
                                || myApp.callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB
                                || myApp.callType == ParameterID.MIPX_CALL_TYPE_OB
                ) &&
                (myApp.voipConnection != null) &&
                Build.VERSION.SDK_INT >= 26) {
            try {
                if (Build.VERSION.SDK_INT >= 28) {
                    Collection<BluetoothDevice> devices = myApp.voipConnection.getCallAudioState().getSupportedBluetoothDevices();
                    BluetoothDevice [] deviceArray = devices.toArray(new BluetoothDevice[devices.size()]);
                    // If no supported Bluetooth device is listed, indexing [0] throws. The catch
                    // below then falls back to the generic Bluetooth route.
                    myApp.voipConnection.requestBluetoothAudio(deviceArray[0]);
                }
                else {
                    myApp.voipConnection.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
                }
            } catch (Exception e) {
                e.printStackTrace();
                myApp.voipConnection.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
            } // try ~ catch
        } // if
    } // public void audioRouteBluetooth()

    /**
     * Switches the call to the loudspeaker, updates the button, tells the connection service when
     * the number rule allows it, and reports "SPK" to the server.
     */
    public void audioRouteSpeaker() {
        Log.cwd(TAG, "20230922 20220209 01 audioRouteSpeaker");

        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        if (Build.VERSION.SDK_INT >= 26) {
            AudioManager audioManager = (AudioManager) ma.getSystemService(Context.AUDIO_SERVICE);

            if (Build.VERSION.SDK_INT >= 31) {
                List<AudioDeviceInfo> audioDevice = audioManager.getAvailableCommunicationDevices();

                Log.cwd(TAG, "20230922 l:6216 20230914 01 audioDevice size: " + audioDevice.size());

                for (int i = 0; i < audioDevice.size(); i++) {
                    AudioDeviceInfo audioDeviceInfo2 = audioDevice.get(i);

                    Log.cwd(TAG, "20230922 l:6220 20230914 01 audioDevice name: " + i + " - " + audioDeviceInfo2.getProductName() + " , " + audioDeviceInfo2.getType());
                } // for i

                if (audioDevice.size() >= 3) {
                    AudioDeviceInfo audioDeviceInfo = audioDevice.get(2);
                    Log.cwd(TAG, "20230922 l:6226 20230914 01 audioDeviceInfo.getProductName(): " + audioDeviceInfo.getProductName().toString() + "," + audioDeviceInfo.getType());

                    audioManager.clearCommunicationDevice();

                    if ( !audioManager.setCommunicationDevice(audioDeviceInfo) ) {
                        Log.cwd(TAG, "20230922 l:6234 audioManager.setCommunicationDevice(audioDeviceInfo) is error!!!");
                    }

                    // With three or more devices, speaker selection ends in the Bluetooth routine
                    // and returns. None of the speaker flags, icon or server notice below are
                    // applied in that case.
                    audioRouteBluetooth();

                    return ;
                } // if audioDevice.size() >= 3
            } // if Build.VERSION.SDK_INT >= 31
        } // if Build.VERSION.SDK_INT >= 26

        Log.cwd(TAG, "20220209 01 audioRouteSpeaker");

        tbSpeakerFlag = true;
        myApp.inCallActivitySpeakerPhoneFlag = true;

        linearLayoutButtonSpeaker.setClickable(true);

        TypedValue typedValue = new TypedValue();
        ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, typedValue, true);

        Log.cwd(TAG, "20230925 l:16685 linearLayoutButtonSpeaker.setBackgroundResource(0)");
        linearLayoutButtonSpeaker.setBackgroundResource(0); // Clean previous background color
        linearLayoutButtonSpeaker.setBackgroundResource(typedValue.resourceId);

        tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_speaker_on));

        setSpeakerButtonClickable(true);

        if (am.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } // if
        // Any active Bluetooth SCO link is torn down before the speaker is turned on.
        if (am.isBluetoothScoOn()) {
            am.stopBluetoothSco();
            am.setBluetoothScoOn(false);
        } // if

        // Captured by the anonymous Runnable, so it must stay effectively final.
        boolean setSpeakerOn = true;
        // The speaker and Linphone are switched only when the speaker is currently off, and both
        // happen on the UI thread.
        if (!am.isSpeakerphoneOn()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    am.setSpeakerphoneOn(setSpeakerOn);
                    LinphoneManager.getInstance().routeAudioToSpeaker();
                } // public void run()
            });
        } // if

        boolean bCSF = false;
        if (myApp.docUserNumber.equalsIgnoreCase("9999") || myApp.docUserNumber.equalsIgnoreCase("911"))
            bCSF = false;
        else if (myApp.docUserNumber.length() >= 10)
            bCSF = true;
        else
            bCSF = false;

        Log.linphone(TAG, "20230520 20230516 03 \u3163:802 - bCSF: " + bCSF + ", docUserNumber:" + myApp.docUserNumber);

        Log.cwd(TAG, "20230520 01 l:16236 connectionService: " + myApp.connectionService);

        if (myApp.connectionService == 1 && bCSF &&
                (
                        myApp.callType == ParameterID.MIPX_CALL_TYPE_IB
                                || myApp.callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB
                                || myApp.callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB
                                || myApp.callType == ParameterID.MIPX_CALL_TYPE_OB
                ) &&
                (myApp.voipConnection != null) &&
                Build.VERSION.SDK_INT >= 26) {
            myApp.voipConnection.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
        } // if

        // A null connection skips the report. An IOException is only printed, and the route change
        // above stays in place.
        TcpConnectionOpen tcpConnectionOpen = myApp.getTcpConnectionOpen();

        String str = "SPK";

        Log.cwd(TAG, "20221226 01 - str: " + str);

        if (tcpConnectionOpen != null) {
            try {
                // These shared fields are set before sending so they match the BT_INFO packet.
                myApp.dataType = com.selvalor.vpdp.ParameterID.MIPX_DATA_TYPE_BT_INFO;
                myApp.action = com.selvalor.vpdp.ParameterID.MIPX_ACTION_NONE;
                myApp.event = ParameterID.MIPX_EVENT_NONE;
                tcpConnectionOpen.ready_TCP_CAPTION_DATA(str, ParameterID.MIPX_DATA_TYPE_BT_INFO, 0);

                Log.cwd(TAG, "20230308 03 - MIPX_DATA_TYPE_BT_INFO: " + str);
            } catch (IOException e) {
                e.printStackTrace();
            } // try ~ catch
        } // if
    } // public void audioRouteSpeaker()

    /**
     * Switches the call back to the earpiece, or on tablets only resets the speaker button.
     */
    public void audioRouteEarSpeaker() {
        Log.cwd(TAG, "20230925 l:16849 20230922 20220209 01 audioRouteEarSpeaker");

        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        Log.cwd(TAG, "20220209 01 audioRouteEarSpeaker");

        if (Build.VERSION.SDK_INT >= 26) {
            AudioManager audioManager = (AudioManager) ma.getSystemService(Context.AUDIO_SERVICE);

            if (Build.VERSION.SDK_INT >= 31) {
                List<AudioDeviceInfo> audioDevice = audioManager.getAvailableCommunicationDevices();

                Log.cwd(TAG, "20230922 l:6216 20230914 01 audioDevice size: " + audioDevice.size());

                for (int i = 0; i < audioDevice.size(); i++) {
                    AudioDeviceInfo audioDeviceInfo2 = audioDevice.get(i);

                    Log.cwd(TAG, "20230922 l:6220 20230914 01 audioDevice name: " + i + " - " + audioDeviceInfo2.getProductName() + " , " + audioDeviceInfo2.getType());
                } // for i

                if (audioDevice.size() >= 3) {
                    AudioDeviceInfo audioDeviceInfo = audioDevice.get(2);
                    Log.cwd(TAG, "20230922 l:6226 20230914 01 audioDeviceInfo.getProductName(): " + audioDeviceInfo.getProductName().toString() + "," + audioDeviceInfo.getType());

                    audioManager.clearCommunicationDevice();

                    if ( !audioManager.setCommunicationDevice(audioDeviceInfo) ) {
                        Log.cwd(TAG, "20230922 l:6234 audioManager.setCommunicationDevice(audioDeviceInfo) is error!!!");
                    }

                    // With three or more devices, earpiece selection also ends in the Bluetooth
                    // routine and returns, before any tablet or earpiece handling.
                    audioRouteBluetooth();

                    return ;
                } // if audioDevice.size() >= 3
            } // if Build.VERSION.SDK_INT >= 31
        } // if Build.VERSION.SDK_INT >= 26

        final Resources resources = ma.getResources();
        final boolean isTablet = resources.getBoolean(R.bool.isTablet);
        // A device counts as a tablet if either the resource flag or MainActivity.isTablet says
        // so.
        boolean finalIsSmallTablet = isTablet;

        if (MainActivity.isTablet(ma)) {
            finalIsSmallTablet = true;
        } // if

        // On tablets only the flags and button are reset. No audio route is changed.
        if (finalIsSmallTablet) {
            tbSpeakerFlag = false;
            myApp.inCallActivitySpeakerPhoneFlag = false;

            linearLayoutButtonSpeaker.setClickable(false);

            Log.cwd(TAG, "20230925 l:16909 linearLayoutButtonSpeaker.setBackgroundResource(0)");
            linearLayoutButtonSpeaker.setBackgroundResource(0);

            tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
        } else {
            tbSpeakerFlag = false;
            myApp.inCallActivitySpeakerPhoneFlag = false;

            linearLayoutButtonSpeaker.setClickable(true);

            TypedValue typedValue = new TypedValue();
            ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, typedValue, true);

            Log.cwd(TAG, "20230925 l:16924 linearLayoutButtonSpeaker.setBackgroundResource(0)");
            linearLayoutButtonSpeaker.setBackgroundResource(0); // Clean previous background color
            linearLayoutButtonSpeaker.setBackgroundResource(typedValue.resourceId);

            tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_lock_silent_mode));
            setSpeakerButtonClickable(true);
            Log.cwd(TAG, "20220209 20211211 910 - 721 - R.drawable.ic_lock_silent_mode");

            // A call held by the connection service keeps its current route
            if (myApp.connectionService == 1 &&
                    (
                            myApp.callType == ParameterID.MIPX_CALL_TYPE_IB
                                    || myApp.callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB
                                    || myApp.callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB
                                    || myApp.callType == ParameterID.MIPX_CALL_TYPE_OB
                    ) &&
                    (myApp.voipConnection != null)) {
                return;
            } // if
            else {
                setSpeakerButtonClickable(true);

                if (am.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                } // if
                if (am.isBluetoothScoOn()) {
                    am.setBluetoothScoOn(false);
                    am.stopBluetoothSco();
                } // if
                // Turned off directly first. If it still reports on, it is turned off again on the
                // UI thread together with the Linphone receiver route.
                am.setSpeakerphoneOn(false);

                if (am.isSpeakerphoneOn()) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            am.setSpeakerphoneOn(false);
                            LinphoneManager.getInstance().routeAudioToReceiver();
                        } // public void run()
                    });
                } // if
            } // if ~ else

            boolean bCSF = false;
            if (myApp.docUserNumber.equalsIgnoreCase("9999") || myApp.docUserNumber.equalsIgnoreCase("911"))
                bCSF = false;
            else if (myApp.docUserNumber.length() >= 10)
                bCSF = true;
            else
                bCSF = false;

            Log.linphone(TAG, "20230520 20230516 03 \u3163:802 - bCSF: " + bCSF + ", docUserNumber:" + myApp.docUserNumber);

            Log.cwd(TAG, "20230520 01 l:16444 connectionService: " + myApp.connectionService);

            if (myApp.connectionService == 1 && bCSF &&
                    (
                            myApp.callType == ParameterID.MIPX_CALL_TYPE_IB
                                    || myApp.callType == ParameterID.MIPX_CALL_TYPE_ROBO_IB
                                    || myApp.callType == ParameterID.MIPX_CALL_TYPE_SPAM_IB
                                    || myApp.callType == ParameterID.MIPX_CALL_TYPE_OB
                    ) &&
                    (myApp.voipConnection != null) &&
                    Build.VERSION.SDK_INT >= 26) {
                myApp.voipConnection.setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
            } // if
        } // if ~ else
    } // public void audioRouteEarSpeaker()

    /**
     * Logs the active network and its capabilities (API 23 and later), then starts a background
     * listener that logs signal level. Nothing happens without a MainActivity instance.
     */
    public void startGatherMetrics() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        final Context context = ma.getApplicationContext();
        ConnectivityManager pm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // Without an active network, networkInfoStr keeps whatever value it already had.
        if (pm.getActiveNetworkInfo() != null) {
            networkInfoStr = pm.getActiveNetworkInfo().toString();

            if (Build.VERSION.SDK_INT >= 23 /* Android 6 */) {
                Network network = pm.getActiveNetwork();
                networkInfoStr += "; " + pm.getNetworkCapabilities(network).toString();
            } // if
        } // if
        Log.d("A_NETWORK_INFO", networkInfoStr);

        // PhoneStateListener delivers callbacks on the Looper of the thread that creates it. This
        // worker therefore prepares its own Looper before creating the listener and then blocks in
        // loop().
        new Thread(new Runnable() {
            public void run() {
                // Reset before listening so the first callback does not quit at once. After stop()
                // the loop ends only on the next signal-strength callback, so the thread runs
                // until one arrives.
                quitLooper = false;

                Looper.prepare();
                tm.listen(new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        super.onSignalStrengthsChanged(signalStrength);

                        Log.d("", "20220504 - 01 - A_NETWORK_METRICS Signal Strength (0-4 / dBm):" + getLevel(signalStrength));
                        if(quitLooper) {
                            Looper.myLooper().quit();
                        } // if
                    } // onSignalStrengthsChanged

                }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

                Looper.loop();
            } // public void run()
        }).start();
    } // public void startGatherMetrics()

    /**
     * Only sets the flag. The worker's Looper quits on its next signal callback, not at once.
     */
    public void stop() {
        quitLooper = true;
    }

    public int getLevel(SignalStrength signalStrength) {
        int level = 0;

        Log.v(TAG, "getLevel " + signalStrength);

        if (signalStrength.isGsm()) {
            level = getGSMSignalStrength(signalStrength);
        } else {
            level = getCDMASignalStrength(signalStrength);
        }
        return level;
    }

    /**
     * On GSM, LTE dBm is used unless the LTE level is 0. On CDMA, -120 marks a reading as unknown,
     * otherwise the weaker reading wins. For example, cdma -90 and evdo -100 give -100.
     */
    public int getDbm(SignalStrength signalStrength) {
        int lvl = 0;

        Log.v(TAG, "getDbm " + signalStrength);

        if (signalStrength.isGsm()) {
            if (getLteLevel(signalStrength) == 0) {
                lvl = getGsmDbm(signalStrength);
            } else {
                lvl = getLteDbm(signalStrength);
            }
        } else {
            int cdmaDbm = signalStrength.getCdmaDbm();
            int evdoDbm = signalStrength.getEvdoDbm();

            if (evdoDbm == -120) {
                lvl = cdmaDbm;
            } else if (cdmaDbm == -120) {
                lvl = evdoDbm;
            } else {
                lvl = cdmaDbm < evdoDbm ? cdmaDbm : evdoDbm;
            }
        }
        return lvl;
    }

    /**
     * A level of 0 is treated as unknown. When both are known, the weaker one wins: for example,
     * cdma 3 and evdo 2 give 2.
     */
    private int getCDMASignalStrength(SignalStrength signalStrength) {
        Log.v(TAG, "getCDMASignalStrength " + signalStrength);

        int cdmalevel = getCdmaLevel(signalStrength);
        int evdolevel = getEvdoLevel(signalStrength);
        int level = 0;

        if (evdolevel == 0) {
            /* We don't know evdo, use cdma */
            level = getCdmaLevel(signalStrength);
        } else if (cdmalevel == 0) {
            /* We don't know cdma, use evdo */
            level = getEvdoLevel(signalStrength);
        } else {
            /* We know both, use the lowest level */
            level = cdmalevel < evdolevel ? cdmalevel : evdolevel;
        }
        Log.v(TAG, "getLevel=" + level);
        return level;
    } // private int getCDMASignalStrength (SignalStrength signalStrength)

    /**
     * Get cdma as level 0..4
     */
    private int getCdmaLevel(SignalStrength signalStrength) {
        final int cdmaDbm = signalStrength.getCdmaDbm();
        final int cdmaEcio = signalStrength.getCdmaEcio();
        int levelDbm;
        int levelEcio;

        // Thresholds in dBm: -75 and above gives 4, -85 gives 3, -95 gives 2, -100 gives 1, lower
        // gives 0.
        if (cdmaDbm >= -75)
            levelDbm = 4;
        else if (cdmaDbm >= -85)
            levelDbm = 3;
        else if (cdmaDbm >= -95)
            levelDbm = 2;
        else if (cdmaDbm >= -100)
            levelDbm = 1;
        else
            levelDbm = 0;

        // Ec/Io are in dB*10
        if (cdmaEcio >= -90)
            levelEcio = 4;
        else if (cdmaEcio >= -110)
            levelEcio = 3;
        else if (cdmaEcio >= -130)
            levelEcio = 2;
        else if (cdmaEcio >= -150)
            levelEcio = 1;
        else
            levelEcio = 0;

        // The weaker of the two sub-levels. For example, -80 dBm (3) and Ec/Io -120, that is -12.0
        // dB (2), give 2.
        int level = (levelDbm < levelEcio) ? levelDbm : levelEcio;
        Log.v(TAG, "getCdmaLevel=" + level);
        return level;
    } // private int getCdmaLevel (SignalStrength signalStrength)

    /**
     * Get Evdo as level 0..4
     */
    private int getEvdoLevel(SignalStrength signalStrength) {
        int evdoDbm = signalStrength.getEvdoDbm();
        int evdoSnr = signalStrength.getEvdoSnr();
        int levelEvdoDbm;
        int levelEvdoSnr;

        // Thresholds in dBm: -65 and above gives 4, -75 gives 3, -90 gives 2, -105 gives 1, lower
        // gives 0.
        if (evdoDbm >= -65)
            levelEvdoDbm = 4;
        else if (evdoDbm >= -75)
            levelEvdoDbm = 3;
        else if (evdoDbm >= -90)
            levelEvdoDbm = 2;
        else if (evdoDbm >= -105)
            levelEvdoDbm = 1;
        else
            levelEvdoDbm = 0;

        // SNR thresholds: 7 and above gives 4, 5 gives 3, 3 gives 2, 1 gives 1, lower gives 0.
        if (evdoSnr >= 7)
            levelEvdoSnr = 4;
        else if (evdoSnr >= 5)
            levelEvdoSnr = 3;
        else if (evdoSnr >= 3)
            levelEvdoSnr = 2;
        else if (evdoSnr >= 1)
            levelEvdoSnr = 1;
        else
            levelEvdoSnr = 0;

        // The weaker of the two. For example, -70 dBm (3) and SNR 8 (4) give 3.
        int level = (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
        Log.v(TAG, "getEvdoLevel=" + level);
        return level;
    } // private int getEvdoLevel (SignalStrength signalStrength)

    private SensorEventListener getSensorListener() {
        return new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {

                Log.cwd(TAG, "20230508 09 13 01 - onSensorChanged: " + event.toString());

            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

                Log.cwd(TAG, "20230508 09 13 01 - onAccuracyChanged: " + sensor.toString() + ", accuracy: " + accuracy);

            }
        };
    }

    private int getGSMSignalStrength(SignalStrength signalStrength) {
        Log.v(TAG, "getGSMSignalStrength " + signalStrength);
        MainActivity ma = MainActivity.instance();
        // Without a MainActivity the level is reported as 0, the same value as an unknown signal.
        if (ma == null) {
            return 0;
        }

        ConnectivityManager cm = (ConnectivityManager) ma.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) ma.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        int strengthAmplitude = signalStrength.getGsmSignalStrength();

        // Raw GSM values 3-4 map to 1, 5-7 to 2, 8-11 to 3 and 12 or more to 4. Values 0 or below,
        // 1, 2 and 99 all fall through to 0. Example: 10 gives 3.
        if (strengthAmplitude > 0) {
            // 99 = Unknown
            if (strengthAmplitude > 2 && strengthAmplitude != 99) {
                // Good signal.
                if (strengthAmplitude >= 12) {

                    // full signal
                    return 4;
                } else if (strengthAmplitude >= 8) {

                    // quite good signal
                    return 3;

                } else if (strengthAmplitude >= 5) {

                    // quite poor signal
                    return 2;

                } else {
                    // poor signal
                    return 1;
                }
            } else {
                // unknown signal level
            }
        } else {
            int sdkInt = Build.VERSION.SDK_INT;
        }

        return 0;

    }

    private int getGsmDbm(SignalStrength signalStrength) {
        return 0;
    }

    private int getCdmaAsuLevel(SignalStrength signalStrength) {
        final int cdmaDbm = signalStrength.getCdmaDbm();
        final int cdmaEcio = signalStrength.getCdmaEcio();
        int levelDbm;
        int levelEcio;
        int cdmaAsuLevel;

        // Maps dBm onto 16, 8, 4, 2 or 1. Anything below -100 gives 99 rather than 0.
        if (cdmaDbm >= -75) levelDbm = 16;
        else if (cdmaDbm >= -82) levelDbm = 8;
        else if (cdmaDbm >= -90) levelDbm = 4;
        else if (cdmaDbm >= -95) levelDbm = 2;
        else if (cdmaDbm >= -100) levelDbm = 1;
        else levelDbm = 99;

        // Ec/Io are in dB*10
        if (cdmaEcio >= -90) levelEcio = 16;
        else if (cdmaEcio >= -100) levelEcio = 8;
        else if (cdmaEcio >= -115) levelEcio = 4;
        else if (cdmaEcio >= -130) levelEcio = 2;
        else if (cdmaEcio >= -150) levelEcio = 1;
        else levelEcio = 99;

        // The combined level is the smaller of the two, so the weaker measure decides. Example:
        // cdmaDbm -85 gives 4 and cdmaEcio -95 gives 8, so the result is 4. The 99 returned below
        // the lowest threshold never wins unless both readings are below their lowest thresholds,
        // in which case the result is 99.
        cdmaAsuLevel = (levelDbm < levelEcio) ? levelDbm : levelEcio;

        Log.v(TAG, "getCdmaAsuLevel=" + cdmaAsuLevel);
        return cdmaAsuLevel;
    }

    private int getEvdoAsuLevel(SignalStrength signalStrength) {
        final int evdoDbm = signalStrength.getEvdoDbm();
        final int evdoSnr = signalStrength.getEvdoSnr();
        int levelEvdoDbm;
        int levelEvdoSnr;
        int evdoAsuLevel;

        if (evdoDbm >= -65) levelEvdoDbm = 16;
        else if (evdoDbm >= -75) levelEvdoDbm = 8;
        else if (evdoDbm >= -85) levelEvdoDbm = 4;
        else if (evdoDbm >= -95) levelEvdoDbm = 2;
        else if (evdoDbm >= -105) levelEvdoDbm = 1;
        else levelEvdoDbm = 99;

        // The SNR thresholds use the same 16/8/4/2/1 scale. An SNR of 0 or less gives 99.
        if (evdoSnr >= 7) levelEvdoSnr = 16;
        else if (evdoSnr >= 6) levelEvdoSnr = 8;
        else if (evdoSnr >= 5) levelEvdoSnr = 4;
        else if (evdoSnr >= 3) levelEvdoSnr = 2;
        else if (evdoSnr >= 1) levelEvdoSnr = 1;
        else levelEvdoSnr = 99;

        // Same rule as the CDMA level. Example: evdoDbm -80 gives 4 and evdoSnr 6 gives 8, so the
        // result is 4. Both readings below their lowest thresholds give 99.
        evdoAsuLevel = (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
        Log.v(TAG, "getEvdoAsuLevel=" + evdoAsuLevel);
        return evdoAsuLevel;
    }

    public int getLteRsrq(SignalStrength signalStrength) {
        return 0;
    }

    private int getLteDbm(SignalStrength signalStrength) {

        Log.v(TAG, "getLteDbm " + signalStrength);
        return 0;
    }

    private int getLteAsuLevel(SignalStrength signalStrength) {

        int lteDbm = getLteDbm(signalStrength);
        // Converts dBm to an ASU-style value by adding 140, so -100 dBm becomes 40.
        // Integer.MAX_VALUE maps to 255 instead of overflowing.
        int lteAsuLevel = (lteDbm == Integer.MAX_VALUE ? 255 : lteDbm + 140);
        Log.v(TAG, "Lte Asu level: " + lteAsuLevel);
        return lteAsuLevel;
    }

    private int getLteLevel(SignalStrength signalStrength) {

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return 0;
        }

        ConnectivityManager cm = (ConnectivityManager) ma.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) ma.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        Log.v(TAG, "getLteLevel " + signalStrength);

        return 0;
    }

    public int getAsuLevel(SignalStrength signalStrength) {

        final int cdmaAsuLevel;
        final int evdoAsuLevel;

        final int asuLevel;
        if (signalStrength.isGsm()) {

            int lteLevel = getLteLevel(signalStrength);

            // if lteLevel = 0, use GSM instead
            if (lteLevel == 0) {
                // The raw GSM reading is returned as the ASU level. Unlike the CDMA path, it is
                // not mapped to 16/8/4/2/1.
                asuLevel = signalStrength.getGsmSignalStrength();
            } else {
                asuLevel = getLteAsuLevel(signalStrength);
            }
        } else {
            cdmaAsuLevel = getCdmaAsuLevel(signalStrength);
            evdoAsuLevel = getEvdoAsuLevel(signalStrength);

            // A zero from one side means the other side is used on its own. Only when both are
            // non-zero does the smaller, weaker one win.
            if (evdoAsuLevel == 0) {
                asuLevel = cdmaAsuLevel;
            } else {
                if (cdmaAsuLevel == 0) {
                    asuLevel = evdoAsuLevel;
                } else {
                    asuLevel = cdmaAsuLevel < evdoAsuLevel ? cdmaAsuLevel : evdoAsuLevel;
                }
            }
        }

        Log.v(TAG, "getAsuLevel=" + asuLevel);
        return asuLevel;
    }

    /**
     * Updates the speaker button and audio route when a media route is selected. Route additions
     * and changes are only logged.
     */
    private final class MyCallback extends MediaRouter.Callback {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteAdded(router, route);
            Log.cwd(TAG, "20220902 20211229 - MediaRouter.Callback - onRouteAdded : " + route.getName());
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteChanged(router, route);
            Log.cwd(TAG, "20220902 20220209 20211229 - MediaRouter.Callback - onRouteChanged : " + route.getName());
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route, int type) {
            super.onRouteSelected(router, route, type);
            MainActivity ma = MainActivity.instance();
            if (ma == null) {
                return;
            }

            Log.cwd(TAG, "20220902 20220715 20220209 20211229 - MediaRouter.Callback - onRouteSelected : " + route.getName() + " , " + type);

            // Only type 3 changes the speaker button and audio route. All other types are ignored.
            switch (type) {
                case 3:

                    // Matched case-insensitively. Any other route name is handled as the Bluetooth
                    // branch.
                    if (route.getName().equalsIgnoreCase("Phone")) {

                        Log.cwd(TAG, "20230925 l:16216 linearLayoutButtonSpeaker.setBackgroundResource(0)");
                        linearLayoutButtonSpeaker.setBackgroundResource(0);
                        TypedValue value = new TypedValue();
                        // Restores the themed button background that the Bluetooth branch cleared.
                        ma.getTheme().resolveAttribute(R.attr.live_caption_view_button_background, value, true);
                        linearLayoutButtonSpeaker.setBackgroundResource(value.resourceId);

                        // When the preference has never been saved, speaker mode counts as on.
                        tbSpeakerFlag = sharedPref.getBoolean(SettingsDefine.PREFS_SPEAKER_MODE, true);

                        if (tbSpeakerFlag) {

                            Log.cwd(TAG, "20220902 20220715 20210429 20220209 20211229 - MediaRouter.Callback - 2020 ic_speaker_on");

                            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_speaker_on));
                            setSpeakerButtonClickable(true);

                            audioRouteSpeaker();

                        } else {

                            Log.cwd(TAG, "20220902 20220715 20210429 20220209 20211229 - MediaRouter.Callback - 2020 ic_lock_silent_mode");

                            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_lock_silent_mode));
                            setSpeakerButtonClickable(true);

                            audioRouteEarSpeaker();
                        }
                    } else {

                        Log.cwd(TAG, "20220715 20210429 20220209 20211229 - MediaRouter.Callback - 2020 ic_bluetooth_speaker");
                        Log.cwd(TAG, "20230925 l:16241 linearLayoutButtonSpeaker.setBackgroundResource(0)");
                        linearLayoutButtonSpeaker.setBackgroundResource(0);

                        tbSpeaker.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));
                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(ma.getApplicationContext(), R.drawable.ic_bluetooth_speaker));

                        // The button is disabled while this route is selected. Only the Phone
                        // branch turns it back on.
                        setSpeakerButtonClickable(false);

                        audioRouteBluetooth();
                        audioRouteEarSpeaker();
                        audioRouteBluetooth();
                    }

                    break;

                default:
                    break;
            }
        }
    }

    public void routeSpeaker(int route) {
        MainActivity.instance();
    }

    public void reDisplayCaption(int VisibleFlag) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            // with a call up and no caption kept, take the current call's caption back from the newest recents item
            if (LinphoneManager.getLc().getCallsNb() > 0 && myApp.caption.length() == 0
                    && myApp.recentsListItemsArrayList != null && myApp.recentsListItemsArrayList.size() >= 1) {
                myApp.caption = myApp.recentsListItemsArrayList.get(0).getCaption();
            }
        }

        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewCaption.setText(myApp.caption);
                if (myApp.inCallActivityAutoScrollFlag)
                    scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Disables the DTMF keys for flag ms after a tone is sent, so one touch sends one tone.
     */
    public void disableDtmfButton(int flag) {
        final AppCompatImageButton[] dtmfButtons = {imageButtonDtmf1, imageButtonDtmf2, imageButtonDtmf3,
                imageButtonDtmf4, imageButtonDtmf5, imageButtonDtmf6, imageButtonDtmf7, imageButtonDtmf8,
                imageButtonDtmf9, imageButtonDtmfStar, imageButtonDtmf0, imageButtonDtmfPound};
        for (AppCompatImageButton button : dtmfButtons) {
            if (button != null)
                button.setEnabled(false);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                for (AppCompatImageButton button : dtmfButtons) {
                    if (button != null)
                        button.setEnabled(true);
                }
            }
        }, flag);
    }

    public void doBackButton() {}

    /**
     * Answers the incoming call off the main thread, then closes the incoming call screen. It
     * returns "Executed" on success and "Failure" when either activity is missing.
     */
    private class MyInComingCallAcceptTask extends AsyncTask<String, Integer, String> {

        MainActivity ma = MainActivity.instance();
        IncomingCallActivity incomingCallActivity = IncomingCallActivity.instance();

        private String strIncomingCallPhoneNumber;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The instances are read again here because the field initializers ran when the task
            // was constructed. Either activity may have appeared or gone since then.
            ma = MainActivity.instance();
            incomingCallActivity = IncomingCallActivity.instance();

            if (ma == null) {
                return;
            }

            if (incomingCallActivity == null) {
                return;
            }

            // Read in onPreExecute, which runs on the main thread, because the view must not be
            // touched from the background thread. If either activity is missing, the number stays
            // null.
            strIncomingCallPhoneNumber = incomingCallActivity.mTextView_PhoneNumber.getText().toString();
        }

        @Override
        protected String doInBackground(String... params) {

            // These checks repeat the onPreExecute conditions, because an early return there does
            // not stop doInBackground from running.
            if (ma == null) {
                return "Failure";
            }

            if (incomingCallActivity == null) {
                return "Failure";
            }

            if (incomingCallActivity != null) {

                Log.cwd(TAG, "20210222 - answer() : 1002");
                // Runs on the AsyncTask worker thread, not the main thread.
                incomingCallActivity.answer();

                // Finishing the activity is posted to its UI thread because this method runs on a
                // worker thread.
                incomingCallActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.finishAfterTransition(incomingCallActivity);
                    }
                });
            }
            return "Executed";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            org.linphone.mediastream.Log.d(TAG + " onProgressUpdate", "You are in progress update ... " + values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }


    /**
     * Reacts to headset plug and Bluetooth connection changes by switching the
     * call audio route and the speaker button image.
     */
    class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            // With no MainActivity the whole broadcast is dropped, including the flag updates. A
            // plug received then is never recorded in headsetPluggedFlag.
            final MainActivity mainActivity = MainActivity.instance();
            if (mainActivity == null)
                return;

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // Zero means unplugged and 1 means plugged. A missing extra gives -1 and reaches
                // the default branch, which only logs.
                int state = intent.getIntExtra("state", -1);

                switch (state) {
                    case 0:
                        Log.d(TAG, "20210210 20190905 : 90999 : Headset is unplugged");
                        Log.bt(TAG, "20210210 20190905 : 90999 : Headset is unplugged");

                        // Acts only after a plug has been recorded. An unplug with no plug before
                        // it, such as the sticky broadcast delivered when the receiver is
                        // registered, changes no route.
                        if (headsetPluggedFlag) {
                            Log.bt("20210203", "l:5144");
                            if (mainActivity != null)
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            Log.bt(TAG, "20210210  20210204 tbSpeakerFlag = true : 0004");
                            if (BluetoothManager.getInstance().isBluetoothConnected) {
                                {
                                    Log.cwd(TAG, "20230520 BT: destory/init l:12317");
                                    // The service's manager is destroyed before the singleton is
                                    // fetched, stored back into the service and initialised again.
                                    LinphoneService.instance().mBluetoothManager.destroy();

                                    BluetoothManager bluetoothManager = BluetoothManager.getInstance();
                                    LinphoneService.instance().mBluetoothManager = bluetoothManager;
                                    bluetoothManager.initBluetooth();

                                    // The speaker route is requested first and the Bluetooth route
                                    // at 75 right after it. Keep that order so Bluetooth is the
                                    // last route asked for.
                                    LinphoneManager.getInstance().routeAudioToSpeaker();
                                }
                                Log.cwd(TAG, "20211229 0090 009 routeAudioToBluetooth()");
                                BluetoothManager.getInstance().routeAudioToBluetooth();
                                if (mainActivity != null)
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                                            // Rule kept throughout: while the Bluetooth icon
                                            // shows, the speaker button cannot be clicked. Every
                                            // other icon makes it clickable again.
                                            setSpeakerButtonClickable(false);
                                        }
                                    });
                                // Every change to tbSpeakerFlag is copied into
                                // myApp.inCallActivitySpeakerPhoneFlag so that both hold the same
                                // value.
                                tbSpeakerFlag = false;
                                Log.cwd(TAG, "20211211 90 - 036 - tbSpeakerFlag = false");
                                myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                            }else {
                                if (mainActivity != null) {
                                    Log.bt(TAG, "20210210 20190429 : l:5434 am.setSpeakerphoneOn(true)");
                                    am.setSpeakerphoneOn(true);
                                    LinphoneManager.getInstance().routeAudioToSpeaker();
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.cwd(TAG, "20210607 - 011002 002 - ic_speaker_on");
                                            Log.cwd(TAG, "20211229 008 20210607 - 011005 - ic_speaker_on");
                                            tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(), R.drawable.ic_speaker_on));
                                            setSpeakerButtonClickable(true);
                                        }
                                    });
                                    tbSpeakerFlag = true;
                                    Log.cwd(TAG, "20211211 90 - 060 tbSpeakerFlag = true");
                                    myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                                }
                            }

                            // headsetPluggedFlag and myApp.headsetPlugState change together: false
                            // with 0 on unplug, true with 1 on plug.
                            headsetPluggedFlag = false;
                            myApp.headsetPlugState = 0;
                        }

                        break;
                    case 1:
                        Log.d(TAG, "20210210 20190905 : 90999 : Headset is plugged");
                        Log.bt(TAG, "20210210 20190905 : 90999 : 20190423: Headset is plugged");

                        if (mainActivity != null)
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(), R.drawable.ic_lock_silent_mode));
                                    setSpeakerButtonClickable(true);
                                    Log.cwd(TAG, "20211211 910 - 020 - R.drawable.ic_lock_silent_mode");
                                }
                            });
                        Log.cwd(TAG, "20211211 90 - 037 - tbSpeakerFlag = false");
                        // A wired headset takes the call audio: the speaker is turned off and
                        // audio is routed to the receiver.
                        tbSpeakerFlag = false;
                        myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                        am.setSpeakerphoneOn(tbSpeakerFlag);
                        LinphoneManager.getInstance().routeAudioToReceiver();
                        headsetPluggedFlag = true;
                        myApp.headsetPlugState = 1;
                        break;
                    default:
                        Log.bt(TAG, "20210210 20190905 : 90999 : I have no idea what the headset state is");
                        break;
                }
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Log.bt(TAG, "20210210 20190905 : 90999 : BluetoothDevice.ACTION_ACL_CONNECTED");
                Log.bt(TAG, "20210210 20190905 : 90999 : bluetoothDeviceConnectFlag = true;");
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Log.bt(TAG, "20210210 20190905 : 90999 : BluetoothDevice.ACTION_ACL_DISCONNECTED");
                Log.bt(TAG, "20210210 20190905 : 90999 : bluetoothDeviceConnectFlag : " + bluetoothDeviceConnectFlag);
                // SCO is stopped and cleared only when it is on. The same guard is used at 208.
                if (am.isBluetoothScoOn()) {
                    am.stopBluetoothSco();
                    am.setBluetoothScoOn(false);
                }
                bluetoothDeviceConnectFlag = false;
                BluetoothManager.getInstance().stopBluetooth();

                // MODE_IN_COMMUNICATION is set before any route is chosen below.
                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                Log.bt(TAG, "20210210 20190429 : l:5510 am.setSpeakerphoneOn(true)");

                // A preference that was never saved reads as true, so with no stored choice the
                // speaker route is used.
                tbSpeakerFlag = sharedPref.getBoolean("SPEAKER_PHONE_MODE", true);
                if (tbSpeakerFlag == true) {
                    LinphoneManager.getInstance().routeAudioToSpeaker();
                    Log.bt(TAG, "20210210 20210203 l:5244");
                    if (mainActivity != null) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.cwd(TAG, "20210607 - 011003 - ic_speaker_on");
                                Log.cwd(TAG, "20211229 005 20210607 - 011009 - ic_speaker_on");
                                // SCO is checked again when the runnable runs rather than when it
                                // is posted. If SCO is on by then, the Bluetooth route is used
                                // instead of the speaker.
                                if (am.isBluetoothScoOn()) {
                                    audioRouteBluetooth();
                                    Log.cwd(TAG, "20210210 20190905 : 90999 : 09091 audioRouteBluetooth()");
                                } else {
                                    audioRouteSpeaker();
                                    Log.cwd(TAG, "20210210 20190905 : 90999 : 09091 audioRouteSpeaker()");
                                }
                            }
                        });
                    }
                    Log.bt(TAG, "20210210 20190905 : 90999 : R.drawable.ic_incall_speaker_on");
                } else {
                    Log.bt(TAG, "20210603 20210210 20190905 : 90999 : R.drawable.ic_incall_speaker_off");
                    am.setSpeakerphoneOn(false);
                    if (mainActivity != null) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (am.isBluetoothScoOn()) {
                                    audioRouteBluetooth();
                                } else {
                                    audioRouteEarSpeaker();
                                }
                            }
                        });
                    }
                    getResources().getBoolean(R.bool.isTablet);
                    // This is posted after the block at 178. On a tablet the speaker route is
                    // therefore applied last and overrides the earpiece route.
                    if (MainActivity.isTablet(mainActivity)) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                audioRouteSpeaker();
                            }
                        });
                    }
                    Log.cwd(TAG, "20211211 910 - 021 - R.drawable.ic_lock_silent_mode");
                    Log.cwd(TAG, "20210210 20190905 : 90999 : android.R.drawable.ic_lock_silent_mode");
                }
            } else if (intent.getAction().equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                Log.bt(TAG, "20210210 20190905 : 90999 : BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED");
            } else if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                Log.bt(TAG, "20220108 002 20200223 : 20190507 : 90999 20210210 200190905 : 90999 : BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED");
                // Integer.MIN_VALUE is the value when the extra is missing. It matches no known
                // state, so such a broadcast lands in the reset branch at 289.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, Integer.MIN_VALUE);
                if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                    Log.bt(TAG, "20200223 : 20190507 : 90999 20210210 20190905 : 90999 : BluetoothHeadset.STATE_DISCONNECTED");
                    if (am.isBluetoothScoOn()) {
                        am.stopBluetoothSco();
                        am.setBluetoothScoOn(false);
                    }
                    BluetoothManager.getInstance().isBluetoothHeadsetAvailable();

                    // A preference that was never saved reads as true, which selects the speaker
                    // branch.
                    tbSpeakerFlag = sharedPref.getBoolean(SettingsDefine.PREFS_SPEAKER_MODE, true);
                    if (tbSpeakerFlag == true) {
                        if (mainActivity != null) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.cwd(TAG, "20210607 - 011004 - ic_speaker_on");
                                    Log.cwd(TAG, "20211229 010 20210607 - 011005 - ic_speaker_on");
                                    // The icon changes only while SCO is off, so a Bluetooth route
                                    // that is still active keeps its icon.
                                    if (!am.isBluetoothScoOn()) {
                                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(),
                                            R.drawable.ic_speaker_on));
                                        setSpeakerButtonClickable(true);
                                    }
                                }
                            });

                            // repeat once the audio route has settled
                            mainActivity.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.cwd(TAG, "20211229 011 20210607 - 011005 - ic_speaker_on");
                                    if (!am.isBluetoothScoOn()) {
                                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(),
                                        R.drawable.ic_speaker_on));
                                        setSpeakerButtonClickable(true);
                                        audioRouteSpeaker();
                                    }
                                }
                            }, 500);

                            // The mode and speakerphone setting are applied at once on this
                            // thread. The icon and route changes are posted to the UI thread and
                            // run later.
                            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            Log.bt(TAG, "20210210 20190429 : l:5567 am.setSpeakerphoneOn(false)");
                            am.setSpeakerphoneOn(false);
                            Log.cwd(TAG, "20211211 90 - 061 tbSpeakerFlag = false");
                            tbSpeakerFlag = true;
                            myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                        }
                    } else {
                        if (mainActivity != null) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.cwd(TAG, "20210607 - 011004 - ic_lock_silent_mode");
                                    if (!am.isBluetoothScoOn()) {
                                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(),
                                            R.drawable.ic_lock_silent_mode));
                                        setSpeakerButtonClickable(true);
                                    }
                                }
                            });
                            // repeat once the audio route has settled
                            mainActivity.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.cwd(TAG, "20210607 - 011004 001 - ic_lock_silent_mode");
                                    if (!am.isBluetoothScoOn()) {
                                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(),
                                            R.drawable.ic_lock_silent_mode));
                                        setSpeakerButtonClickable(true);

                                        audioRouteEarSpeaker();
                                    }
                                }
                            }, 500);

                            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            Log.bt(TAG, "20210210 20190429 : l:5567 am.setSpeakerphoneOn(true)");
                            am.setSpeakerphoneOn(true);
                            tbSpeakerFlag = true;
                            Log.cwd(TAG, "20211211 90 - 061 tbSpeakerFlag = true");
                            myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;
                        }
                    }
                } else if (state == BluetoothHeadset.STATE_CONNECTING) {
                    Log.bt(TAG, "20210210 20190905 : 90999 : BluetoothHeadset.STATE_CONNECTING");
                } else {
                    Log.bt(TAG, "20210210 0190905 : 90999 : BluetoothHeadset.STATE_??? state : " + state);
                    {
                        Log.cwd(TAG, "20230520 BT: destory/init/start l:12823");
                        BluetoothManager.getInstance().destroy();
                        BluetoothManager.getInstance().initBluetooth();
                        BluetoothManager.getInstance().startBluetooth();
                    }
                }

                // Runs after the reset above, since STATE_CONNECTED also takes the else branch at
                // 289. Counted from the broadcast, the Bluetooth icon is set at about 1500 ms and
                // again at about 1700 ms. Routing starts at about 1500 ms, is repeated at about
                // 2500 ms, and SCO is retried at about 3500 ms if still off. The later delays are
                // posted from inside the 1500 ms runnable, so they add to it.
                if (state == BluetoothHeadset.STATE_CONNECTED) {
                    Log.bt(TAG, "20210210 20190905 : 90999 : 002 - BluetoothHeadset.STATE_CONNECTED ");
                    // when BT is enabled , not connect , some spare time for connection
                    if (mainActivity != null) {
                        Log.bt(TAG, "20210210 20190905 : 90999 : 002 -    am.isBluetoothScoAvailableOffCall(): " + am.isBluetoothScoAvailableOffCall());
                        mainActivity.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.bt(TAG, "20210210 20190905 : 90999 : 002 -    11111-11111-11111 03");
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                                        setSpeakerButtonClickable(false);
                                    }
                                });
                                // The Bluetooth icon is set again 200 ms after the first time.
                                mainActivity.mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tbSpeaker.setImageDrawable(ContextCompat.getDrawable(mainActivity.getApplicationContext(), R.drawable.ic_bluetooth_speaker));
                                                setSpeakerButtonClickable(false);
                                            }
                                        });
                                    }
                                }, 200);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.cwd(TAG, "20211229 0090 013 routeAudioToBluetooth()");
                                        // SCO is started only when it is off, so a link that is
                                        // already up is not restarted. The manager is stopped
                                        // before it is started again.
                                        if (!am.isBluetoothScoOn()) {
                                            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                            am.setBluetoothScoOn(true);
                                            am.startBluetoothSco();
                                            BluetoothManager.getInstance().stopBluetooth();
                                            BluetoothManager.getInstance().startBluetooth();

                                            Log.bt(TAG, "20210210 20190905 : 90999: - tablet : 2 am.isBluetoothScoOn() : false");
                                        } else {
                                            Log.bt(TAG, "20210210 20190905 : 90999: - tablet : 2 am.isBluetoothScoOn() : true");
                                        }

                                        BluetoothManager.getInstance().routeAudioToBluetooth();
                                        Log.bt(TAG, "20210210 20190905 : 90999: - tablet : 2 am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL): " + am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
                                        tbSpeakerFlag = false;
                                        Log.cwd(TAG, "20211211 90 - 038 - tbSpeakerFlag = false");
                                        myApp.inCallActivitySpeakerPhoneFlag = tbSpeakerFlag;

                                        // The Bluetooth route is asked for again 1000 ms after the
                                        // first request at 343.
                                        mainActivity.mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.bt(TAG, "20210210 20190905 : 90999: - tablet : 2 BluetoothManager.getInstance().routeAudioToBluetooth()");
                                                BluetoothManager.getInstance().routeAudioToBluetooth();
                                            }
                                        }, 1000);
                                        // retry starting SCO if it is still off
                                        mainActivity.mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The second SCO attempt happens only if the first,
                                                // made about 2000 ms earlier, has not turned SCO on.
                                                if (!am.isBluetoothScoOn()) {
                                                    // Passing through MODE_NORMAL means the next setMode
                                                    // is a change from a different mode rather than a
                                                    // repeat of the current one.
                                                    am.setMode(AudioManager.MODE_NORMAL);
                                                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                                    am.setBluetoothScoOn(true);
                                                    am.startBluetoothSco();
                                                    BluetoothManager.getInstance().stopBluetooth();
                                                    BluetoothManager.getInstance().startBluetooth();
                                                    Log.bt(TAG, "20210210 20190905 : 90999: - tablet : 21 am.isBluetoothScoOn() : false");
                                                } else {
                                                    Log.bt(TAG, "20210210 20190905 : 90999: - tablet : 21 am.isBluetoothScoOn() : true");
                                                }
                                                BluetoothManager.getInstance().routeAudioToBluetooth();
                                                Log.bt(TAG, "20210210 20190905 : 90999: - tablet : 21 BluetoothManager.getInstance().routeAudioToBluetooth()");
                                            }
                                        }, 2000);
                                    }
                                });
                            }
                        }, 1500);
                    }
                }
            }
        }

    }

    /**
     * Callback the host activity can implement to receive a Uri from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
