package com.selvalor.vpdp;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.BluetoothManager;
import com.selvalor.vpdp.linphone.LinphoneManager;
import java.io.InputStream;
import java.util.Date;

public class LiveCaptionViewFragment extends Fragment {

    /**
     * Tag used for every log line in this fragment.
     */
    static final String TAG;

    Context _context;
    public MyApplication myApp;
    public SharedPreferences sharedPref;
    private int callType;
    private MusicIntentReceiver myReceiver;
    AudioManager am;

    private ToneGenerator mToneGenerator = null;
    /**
     * Guards creation and release of mToneGenerator between onResume and onPause.
     */
    private Object mToneGeneratorLock = new Object();

    AppCompatTextView textViewCaption;

    private AppCompatTextView textViewCallPhoneNameAbbreviation;
    private AppCompatImageView imageviewContactPic;

    private AppCompatTextView textViewDocInfo;
    private AppCompatImageView imageButtonDtmfDismiss;
    private String strPhoneName;
    private String strPhoneNumber;

    public LinearLayoutCompat linearLayoutButtonSpeaker;
    public AppCompatImageView tbSpeaker;
    public boolean tbSpeakerFlag = false;

    private BroadcastReceiver incallcaptionViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts are ignored while no MainActivity instance exists; the finish action
            // currently triggers nothing.
            MainActivity mainActivityInCallCaptionView = MainActivity.instance();
            if (mainActivityInCallCaptionView == null) {
                return;
            }

            if (intent.getAction().equals("com.selvalor.vpdp.INCALL_CAPTION_VIEW_FINISH")) {
            }
        }
    };

    private MediaRouter mRouter;
    private MediaRouteSelector mSelector;
    private MediaRouter.Callback mCallback;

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
                            imageviewContactPic.setImageBitmap(bitmapSqureToCircle(bitmap));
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
}
