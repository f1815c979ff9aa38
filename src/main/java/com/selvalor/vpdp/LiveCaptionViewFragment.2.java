package com.selvalor.vpdp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.BluetoothManager;
import com.selvalor.vpdp.linphone.LinphoneManager;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.linphone.core.LinphoneCall;

/**
 * Live caption screen for the current call. It holds captions with pinch zoom and auto-scroll, a
 * call timer and network notices, and controls for the microphone, speaker or Bluetooth, hang-up,
 * caption play and pause, a DTMF keypad and typed text sent for TTS.
 */
public class LiveCaptionViewFragment extends Fragment {
    static final String TAG;
    public MyApplication myApp;
    public SharedPreferences sharedPref;
    private View viewFragment;
    private static int textSizeMinimum;
    private static int textSizeMaximum;
    private int callType;
    private String strPhoneNumber;
    private String strPhoneName;
    private ConstraintLayout constraintLayout;
    private ConstraintLayout constraintLayout100;
    private ConstraintLayout constraintLayout200;
    private ConstraintLayout constraintLayout300;
    private ConstraintLayout constraintLayout400;   //! : dtmf constraint layout
    private ConstraintLayout constraintLayout500;
    private ConstraintLayout constraintLayout600;
    private ConstraintLayout constraintLayout700;
    public AppCompatEditText editTextTTS;           //! : tts string input box
    public AppCompatImageButton imageButtonTTS_Send;
    private AppCompatTextView textViewDocInfo;
    private AppCompatTextView textViewCallTimeInfo; //! : call time info
    private AppCompatImageView imageViewVAD;
    private AppCompatImageView imageviewContactPic;
    private AppCompatImageView imageViewMyCaptionNumber;
    private AppCompatImageView imageViewNotificationPic;
    private AppCompatTextView textViewNotification1;        //! : caption number info
    private AppCompatTextView textViewNotification2;        //! : caption number
    private AppCompatTextView textViewNotification3;        //? : caption number info + number
    private LinearLayoutCompat linearLayoutContactInfo;     //! : for click caption number
    private AppCompatTextView textViewCallPhoneNameAbbreviation;
    private boolean bContactInfoClick = false;
    private AppCompatTextView textViewAltCaption;
    AppCompatTextView textViewCaption;                      //! : caption string display
    private ScrollView scrollView;
    private AppCompatTextView textViewDtmfDisplay;          //! : dtmf display
    private boolean LF_test = false;
    private int LF_test_num = 0;
    /**
     * When true, the next caption-mode tap sends CAPTION_PLAY.
     */
    public Boolean bInServiceCaptionModeSelection = true;   //? : in service caption mode selection
    private boolean bFinishFlag = false;
    /**
     * Finger spacing at the last pinch size change; 0 until the first pinch move.
     */
    private float fontScale = 0;
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * 0 means no gesture, 1 means one finger down, and 2 means a pinch that started with the
     * fingers more than 5 px apart.
     */
    int mode = 0;
    public float x1 = 0f;
    public float x2 = 0f;
    public float y1 = 0f;
    public float y2 = 0f;
    public float dx = 0f;
    public float dy = 0f;
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    long touchDownTime;
    long touchUpTime;
    /**
     * Replaced in onCreateView by the saved PREF_USER_FONT_SIZE.
     */
    public int textSize = textSizeDefault;
    /**
     * Last size applied and saved. A clamped size equal to it skips the redraw and the preference
     * write.
     */
    public int previousTextFontSize = textSize;
    public AppCompatImageView tbSpeaker;                    //! : speaker view
    /**
     * True while the speaker route is chosen. Every change is copied to
     * myApp.inCallActivitySpeakerPhoneFlag.
     */
    public boolean tbSpeakerFlag = false;                   //? : control speaker value
    public boolean headsetPluggedFlag = false;
    public boolean bTbSpeakerClick = false;
    public boolean bTbSpeeakerVibrateFlag = true;
    public AppCompatImageView imageViewMicrophone;
    private LinearLayoutCompat linearLayoutButtonMicrophone;    //! : microphone layout btn
    public LinearLayoutCompat linearLayoutButtonSpeaker;        //! : speaker layout btn
    public LinearLayoutCompat linearLayoutButtonDisconnectCall;//! : disconnect layout btn
    public AppCompatImageView imageViewDisconnectCall;          //? : call cancel
    public LinearLayoutCompat linearLayoutButtonCaptionMode;    //! : caption mode layout btn
    public AppCompatImageView imageViewCaptionMode;             //! : view run or pause
    private LinearLayoutCompat linearLayoutButtonDtmf;          //! : dtmf layout btn
    public AppCompatImageView imageViewDtmf;                    //! : dtmf view
    AudioManager am;
    private MediaRouter mRouter;
    private MediaRouteSelector mSelector;
    private MediaRouter.Callback mCallback;
    private Toast microphoneToast;
    private LinearLayoutCompat linearLayoutCompat_autoScroll_button;
    public CountDownTimer callDurationTimer;
    /**
     * Elapsed call seconds shown in the timer label. It is seeded from the call start times and
     * increased once per tick.
     */
    public int callDurationTimerCurrentNum = 0;
    public long callDurationTimerInterval = 0;
    public int callDurationTimerMaxNum = 0;
    private AppCompatImageButton imageButtonDtmf1;
    private AppCompatImageButton imageButtonDtmf2;
    private AppCompatImageButton imageButtonDtmf3;
    private AppCompatImageButton imageButtonDtmf4;
    private AppCompatImageButton imageButtonDtmf5;
    private AppCompatImageButton imageButtonDtmf6;
    private AppCompatImageButton imageButtonDtmf7;
    private AppCompatImageButton imageButtonDtmf8;
    private AppCompatImageButton imageButtonDtmf9;
    private AppCompatImageButton imageButtonDtmfStar;
    private AppCompatImageButton imageButtonDtmf0;
    private AppCompatImageButton imageButtonDtmfPound;
    private AppCompatImageView imageButtonDtmfDismiss;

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
                    myApp.event = 0;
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
                    myApp.event = 0;
                    myApp.event1 = 0;
                }
            }
        });

        imageViewCaptionMode = (AppCompatImageView) viewFragment.findViewById(R.id.button4);
        linearLayoutButtonCaptionMode = (LinearLayoutCompat)viewFragment.findViewById(R.id.linear_button_4);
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

}
