package com.selvalor.vpdp;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.util.TypedValue;
import android.view.View;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.BluetoothManager;
import com.selvalor.vpdp.linphone.LinphoneManager;
import com.selvalor.vpdp.linphone.LinphoneService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

/**
 * The caption screen shown during a call. onStart signals readiness to the caption server, fills
 * in contact details, applies the user's caption styling and picks the audio route.
 */
public class LiveCaptionViewFragment extends Fragment {
    static final String TAG;
    public MyApplication myApp;
    public SharedPreferences sharedPref;
    Context _context;

    private int callType;
    private String strPhoneName;
    private String strPhoneNumber;

    private long longDataTime;

    private ConstraintLayout constraintLayout;
    private ConstraintLayout constraintLayout200;
    private ConstraintLayout constraintLayout300;
    private ConstraintLayout constraintLayout500;
    private ConstraintLayout constraintLayout700;
    private AppCompatTextView textViewCallPhoneNameAbbreviation;
    private AppCompatTextView textViewDocInfo;
    private AppCompatTextView textViewCallTimeInfo;
    public AppCompatEditText editTextTTS;
    public AppCompatImageButton imageButtonTTS_Send;
    private AppCompatImageView imageviewContactPic;
    public AppCompatImageView imageViewMicrophone;
    public AppCompatImageView tbSpeaker;
    public LinearLayoutCompat linearLayoutButtonSpeaker;
    public AppCompatImageView imageViewCaptionMode;
    private AppCompatImageView imageViewVAD;
    AppCompatTextView textViewCaption;
    private AppCompatTextView textViewAltCaption;
    private AppCompatImageView imageViewMyCaptionNumber;
    private AppCompatTextView textViewNotification1;
    private AppCompatTextView textViewNotification2;

    private MediaRouter mRouter;
    private MediaRouter.Callback mCallback;
    private MediaRouteSelector mSelector;

    public Timer ratingAlertDialogDismissTimer = null;
    AudioManager am;

    /**
     * Mirrors myApp.inCallActivitySpeakerPhoneFlag at each point where onStart writes it back.
     */
    public boolean tbSpeakerFlag = false;
    /**
     * When true, onStart forces the speaker off and treats the call as using a wired headset.
     */
    public boolean headsetPluggedFlag = false;
    private boolean bFinishFlag = false;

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
            imageviewContactPic.setImageBitmap(bitmapSqureToCircle(BitmapFactory.decodeStream(input_photo)));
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

    /**
     * Registered in onStart for the finish and raw-data actions. It returns early while
     * MainActivity has no instance.
     */
    private BroadcastReceiver incallcaptionViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (MainActivity.instance() == null)
                return;

            String action = intent.getAction();
            action.equals("com.selvalor.vpdp.INCALL_CAPTION_VIEW_FINISH");
        }
    };
}
