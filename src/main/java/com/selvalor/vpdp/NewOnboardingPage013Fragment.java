/*
 * Shows the final onboarding page: a caption notice whose first clause is bold, an image, and a
 * Done button. onCreateView fixes the screen orientation from the auto-rotate setting and the
 * device-size resources. It also registers this fragment on the shared MyApplication object and
 * wires the buttons. Done writes the default caption, spam-filter and caller-ID settings to
 * MyApplication and the "preferences" store, marks onboarding finished, removes the onboarding
 * page fragments and logs an AppsFlyer login event. While the page is shown, the top toolbar and
 * bottom navigation are hidden and the window is laid out without limits; onStop restores them,
 * resets the LinphoneService Bluetooth manager and recreates the activity.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneService;

import java.util.HashMap;
import java.util.Map;

public class NewOnboardingPage013Fragment extends Fragment {

    /**
     * Log tag for every log call in this class that passes TAG, taken from the simple class name.
     */
    private static final String TAG = NewOnboardingPage013Fragment.class.getSimpleName();

    /**
     * Bundle keys written by newInstance and read back in onCreate, so both sides must use these
     * same constants.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Receiver for onButtonPressed; onDetach sets it to null, so a detached fragment makes no
     * callback.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Assigned in onCreateView only after the activity checks pass; the click handlers below read
     * myApp and sharedPref, so they hold real values only when the view was fully wired.
     */
    private MyApplication myApp;
    private SharedPreferences sharedPref;
    private View viewFragment;

    public NewOnboardingPage013Fragment() {
        // Required empty public constructor
    }

    /**
     * Factory that puts both strings in the arguments bundle. The framework restores that bundle
     * when it recreates the fragment through the empty constructor, and onCreate reads it back.
     */
    public static NewOnboardingPage013Fragment newInstance(String param1, String param2) {
        NewOnboardingPage013Fragment fragment = new NewOnboardingPage013Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor, and then both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private ImageScaleView imageView;
    private AppCompatButton button_back;
    private AppCompatButton button_continue;
    private AppCompatTextView textViewTitle;

    /**
     * Loaded from ON_BOARDING_DONE when the view is built and reset to false in onStop.
     */
    private boolean bImportantNoticeFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        viewFragment = inflater.inflate(R.layout.fragment_new_onboarding_page_013, container, false);

        // On either early return the view comes back unwired: no title text, no click listeners,
        // no image, and myApp stays null.
        if(getActivity()==null) return viewFragment;
        MainActivity ma = MainActivity.instance();
        if(ma==null) return viewFragment;

        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        bImportantNoticeFlag = sharedPref.getBoolean("ON_BOARDING_DONE",false);

        // ACCELEROMETER_ROTATION 0 means the user turned auto-rotate off; the default of 0 treats
        // a missing setting the same way, and LOCKED keeps whatever orientation the screen has
        // now.
        if (android.provider.Settings.System.getInt(ma.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {

            //ask device type ( smart phone vs tablet )
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600 = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720 = getResources().getBoolean(R.bool.isTablet720dp);

            // auto-rotation is off: keep the current orientation
            ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            Log.cwd(TAG, "20210730 - ACCELEROMETER_ROTATION : 0 - l:266");
        } else if (android.provider.Settings.System.getInt(ma.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {

            // With auto-rotate on, the boolean size resources pick the rule: only isTablet600 set
            // gives full sensor rotation, only isTablet720 set keeps the current orientation, any
            // other tablet combination and every phone are held in portrait.
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600 = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720 = getResources().getBoolean(R.bool.isTablet720dp);

            //do not change screen direction for smart phone
            if( isTablet ) {
                if( isTablet600 && !isTablet720 ) {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
                else if( !isTablet600 && isTablet720 ) {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    // The full-sensor request is followed at once by a fixed request that matches
                    // the current configuration, so a large tablet stays in the orientation it had
                    // when this page was built.
                    if (getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
                else {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            } else {
                // smartphone
                ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The Done handler removes the onboarding pages through these MyApplication references, so
        // this page must register itself here to be removed with its siblings.
        myApp.newOnboardingPage013Fragment = this;

        textViewTitle = viewFragment.findViewById(R.id.title);
        // The title is built from two spans: title_01 carries a bold StyleSpan over its whole
        // length. SPAN_EXCLUSIVE_EXCLUSIVE keeps that bold from spreading to text appended at its
        // end, so title_02 stays regular.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        SpannableString title_01 = new SpannableString("Your initial caption mode is set to ASR mode");
        title_01.setSpan(new StyleSpan(Typeface.BOLD), 0,title_01.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString title_02 = new SpannableString(", but you can request a live stenographer at the start of a call or even during a call by pressing the caption mode button.");

        spannableStringBuilder.append(title_01);
        spannableStringBuilder.append(title_02);
        textViewTitle.setText(spannableStringBuilder);

        button_continue = viewFragment.findViewById(R.id.button_continue);
        button_continue.setText(ma.getString(R.string.done));
        button_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*
                * This is asr mode setup and asr_only. caption on mode
                * */
                TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
                // The feature controller is created lazily and stored on MyApplication, so later
                // screens reuse this same instance instead of making another.
                if (tcpFeatureCtrl == null) {
                    tcpFeatureCtrl = new TcpFeatureCtrl(ma);
                    myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
                }
                // featureType and spamCallFiltering are set on MyApplication before
                // ready_TCP_FEATURE_CTRL is called with "1". Any exception from that call is only
                // printed, so the caption and onboarding settings below are still saved.
                myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER;
                myApp.spamCallFiltering = 1;
                try {
                    tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER,"1");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Caption mode becomes ASR-only in English. The stored preference values are the
                // app's localized asr_only and english strings, so code reading CAPTION_ASR or
                // caption_language must compare against the same resources.
                myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
                myApp.language = ParameterID.MIPX_LANG_ENG;
                // One editor is used for the whole handler: this apply writes the caption values,
                // and the puts that follow are written by the second apply further down.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("CAPTION_ASR", ma.getString(R.string.asr_only));
                editor.putString("caption_language", ma.getString(R.string.english));
                editor.apply();

                /*
                 * Mark the onboarding and introduction pages as finished.
                 * */
                editor.putBoolean("ON_BOARDING_DONE", true);
                editor.putBoolean("UPDATE_INTRODUCTION_DONE", true);
                editor.putBoolean("UPDATE_INTRODUCTION_DISPLAY", false);
                editor.putBoolean("IMPORTANT_NOTICE_DONE", true);

                /*
                * One time setup of the CALL_FORWARD_AD() information
                * */
                if (sharedPref.getString("CALL_FORWARDING_AD", "NONE").equalsIgnoreCase("NONE")) {
                    // CALL_FORWARDING_AD is decided only while it still holds its default NONE. It
                    // starts at YES and becomes NO when detectCellularCallingMode returns false or
                    // the device is a tablet; bCallForwardingADFlag mirrors the stored value.
                    // Example: a phone on a network whose MCC is 302 with a carrier name keeps
                    // YES, while the same SIM in a tablet ends at NO.
                    editor.putString("CALL_FORWARDING_AD", "YES");
                    myApp.bCallForwardingADFlag = true;
                    if (!detectCellularCallingMode()) {
                        editor.putString("CALL_FORWARDING_AD", "NO");
                        myApp.bCallForwardingADFlag = false;
                    }
                    if (MainActivity.isTablet(ma)) {
                        editor.putString("CALL_FORWARDING_AD", "NO");
                        myApp.bCallForwardingADFlag = false;
                    }
                }

                /*
                * One time setup of the Caller_Id_ctrl to set out_going phone number id for a call.
                * */
                myApp.callerIdType = ParameterID.MIPX_CALLER_ID_ORIGINAL_NUMBER;
                // callerIdType is set to the original-number type before the lazily created
                // caller-ID controller is readied; as with the feature controller, a failure is
                // printed and the flow continues.
                TcpCallerIdCtrl tcpCallerIdCtrl = myApp.getTcpCallerIdCtrl();
                if (tcpCallerIdCtrl == null) {
                    tcpCallerIdCtrl = new TcpCallerIdCtrl(ma);
                    myApp.setTcpCallerIdCtrl(tcpCallerIdCtrl);
                }
                try {
                    tcpCallerIdCtrl.ready_TCP_CALLER_ID_CTRL();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Writes the onboarding-done flags and any CALL_FORWARDING_AD value put since the
                // first apply.
                editor.apply();

                // The pages are torn down only when the nav host fragment exists; otherwise the
                // settings are still saved but this page stays on screen.
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable may run after the fragment has left its activity, so a
                            // null activity ends it before any window or fragment manager call.
                            if (getActivity() == null) return;
                            // Undoes the no-limits layout flag this page set when its view was
                            // built.
                            getActivity().getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            try {
                                // Pages are removed newest first, from 020 down to 002, each only
                                // when its MyApplication reference is set. Any exception is
                                // printed and stops the remaining removals, but the navigation
                                // refresh and the analytics event below still run.
                                if (myApp.newOnboardingPage020Fragment != null) ft.remove(myApp.newOnboardingPage020Fragment).commitNowAllowingStateLoss();
                                if (myApp.newOnboardingPage013Fragment != null) ft.remove(myApp.newOnboardingPage013Fragment).commitNowAllowingStateLoss();
                                if (myApp.newOnboardingPage012Fragment != null) ft.remove(myApp.newOnboardingPage012Fragment).commitNowAllowingStateLoss();
                                if (myApp.newOnboardingPage011Fragment != null) ft.remove(myApp.newOnboardingPage011Fragment).commitNowAllowingStateLoss();
                                if (myApp.newOnboardingPage010Fragment != null) ft.remove(myApp.newOnboardingPage010Fragment).commitNowAllowingStateLoss();
                                if (myApp.newOnboardingPage009Fragment != null) ft.remove(myApp.newOnboardingPage009Fragment).commitNowAllowingStateLoss();
                                if (myApp.newOnboardingPage008Fragment != null) ft.remove(myApp.newOnboardingPage008Fragment).commitNowAllowingStateLoss();
                                if (myApp.newOnboardingPage007Fragment != null) ft.remove(myApp.newOnboardingPage007Fragment).commitNowAllowingStateLoss();
                                if (myApp.newOnboardingPage006Fragment != null) ft.remove(myApp.newOnboardingPage006Fragment).commitNowAllowingStateLoss();
                                if (myApp.newOnboardingPage005Fragment != null) ft.remove(myApp.newOnboardingPage005Fragment).commitNowAllowingStateLoss();
                                if (myApp.newOnboardingPage004Fragment != null) ft.remove(myApp.newOnboardingPage004Fragment).commitNowAllowingStateLoss();
                                if (myApp.newOnboardingPage003Fragment != null) ft.remove(myApp.newOnboardingPage003Fragment).commitNowAllowingStateLoss();
                                if (myApp.newOnboardingPage002Fragment != null) ft.remove(myApp.newOnboardingPage002Fragment).commitNowAllowingStateLoss();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }

                            ma.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Re-applies the current bottom navigation selection only when
                                    // it is settings or keypad; any other selected item is left
                                    // alone.
                                    BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                                    if( navView != null ) {
                                        if (navView.getSelectedItemId() == R.id.navigation_settings) navView.setSelectedItemId(R.id.navigation_settings);
                                        else if (navView.getSelectedItemId() == R.id.navigation_keypad) navView.setSelectedItemId(R.id.navigation_keypad);
                                    }
                                }
                            });

                            // Payload of the login event: app id, the AppsFlyer device id, the id
                            // type, and the app version under PARAM_1. The listener only writes to
                            // the log, so a failed send changes nothing in the app.
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            eventValue.put("app_id", "com.selvalor.vpdp");
                            eventValue.put("device_id", ma.getAppsFlyerDeviceId());
                            eventValue.put("id_type", "GAID");
                            eventValue.put(AFInAppEventParameterName.PARAM_1, myApp.appVersion);
                            AppsFlyerLib.getInstance().logEvent(ma.getApplicationContext(), AFInAppEventType.LOGIN, eventValue, new AppsFlyerRequestListener() {
                                @Override
                                public void onSuccess() {
                                    String appVersion = "20220727 03 - AFInAppEventType.LOGIN Event sent successfully";
                                    appVersion += "  appVersion: " + myApp.appVersion;
                                    Log.cwd(TAG, appVersion);
                                }
                                @Override
                                public void onError(int errorCode, @NonNull String errorDesc) {
                                    String appVersion = "20220727 03 - AFInAppEventType.LOGIN Event failed to be sent:";
                                    appVersion += "\n" + "20220727 03 - AFInAppEventType.LOGIN Error code: " + errorCode;
                                    appVersion += "\n" + "20220727 03 - AFInAppEventType.LOGIN Error description: " + errorDesc;
                                    Log.cwd(TAG, appVersion);
                                }
                            });
                        }
                    });
                }
            }
        });

        button_back = viewFragment.findViewById(R.id.button_back);
        // The back button is hidden, so its listener cannot be reached from a tap while it stays
        // GONE.
        button_back.setVisibility(View.GONE);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*
                * Go back to the previous onboarding page
                * */
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) return;
                            // Pops back to the previous page, then re-applies the no-limits flag
                            // 500 ms later through the activity handler so the earlier page is
                            // laid out edge to edge; a failure there is only printed.
                            getActivity().getSupportFragmentManager().popBackStack();
                            final MainActivity activity = MainActivity.instance();
                            if(activity==null) return;
                            activity.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 500);
                        }
                    });
                }
            }
        });
        // The no-limits layout stays on while this page is shown; Done and onStop clear it.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        imageView = viewFragment.findViewById(R.id.imageview);
        // Caching is turned off on disk and in memory, so the drawable is decoded on each load and
        // no cached copy is kept after the page goes away.
        Glide.with(ma).load(R.drawable.new_onboarding_page_013)
                .diskCacheStrategy( DiskCacheStrategy.NONE )
                .skipMemoryCache( true )
                .into(imageView);

        /*
         * Hide the bottom button area when the device has no soft navigation keys
         * */
        boolean isSoftKeysEnable = hasSoftKeys((WindowManager) ma.getSystemService(Context.WINDOW_SERVICE));
        Log.cwd(TAG, "20220614 -- " + isSoftKeysEnable);
        // Without soft navigation keys the bottom button row is hidden; hasSoftKeys is evaluated
        // again here rather than reusing the logged value.
        if( !hasSoftKeys((WindowManager) ma.getSystemService(Context.WINDOW_SERVICE)) ) {
            LinearLayoutCompat bottom_button = viewFragment.findViewById(R.id.bottom_button);
            bottom_button.setVisibility(View.GONE);
        }

        return viewFragment;
    }

    public void doBackButton(){
    }

    /**
     * Forwards the uri to the listener only when one is set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,"20210723 20210119 OnboardingCaptionModesFragment -> onStart()");

        if(getActivity()==null) return;
        MainActivity ma = MainActivity.instance();
        if(ma==null) return;

        // Resets the status bar look for the current night mode, then hides the toolbar and bottom
        // navigation on the UI thread.
        clearLightStatusBar(getActivity());
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toolbar topToolbar = (Toolbar) ma.findViewById(R.id.top_toolbar);
                topToolbar.setVisibility(View.GONE);
                BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                navView.setVisibility(View.GONE);
            }
        });

        InputMethodManager imm = (InputMethodManager)ma.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes any open keyboard. The fragment view exists by onStart because onCreateView
        // always returns one, so its window token can be used here.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        // Hides the bars again on resume, so they stay hidden when the user comes back to this
        // page without a full restart.
        super.onResume();
        MainActivity ma = MainActivity.instance();
        if(ma==null) return;
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toolbar topToolbar = (Toolbar) ma.findViewById(R.id.top_toolbar);
                topToolbar.setVisibility(View.GONE);
                BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                navView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if(getActivity()==null) return;
        // onStop undoes what onStart and onCreateView set: it clears the layout flag, shows the
        // toolbar and bottom navigation again, and selects the keypad tab.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        clearLightStatusBar(getActivity());

        Toolbar topToolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
        topToolbar.setVisibility(View.VISIBLE);
        BottomNavigationView navView = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);
        bImportantNoticeFlag = false;
        navView.setSelectedItemId(R.id.navigation_keypad);

        Log.cwd("OnBoarding", "20210517 - 021");
        try {
            // Only while LinphoneService is ready, its Bluetooth manager is destroyed, initialized
            // again and then stopped, in that order; any exception is printed and does not block
            // the recreate below.
            if (LinphoneService.isReady()) {
                LinphoneService.instance().mBluetoothManager.destroy();
                LinphoneService.instance().mBluetoothManager.initBluetooth();
                Log.cwd(TAG, "20230418 l:756 stopBluetooth()");
                LinphoneService.instance().mBluetoothManager.stopBluetooth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The activity and its fragments are rebuilt on every stop of this page, including a stop
        // caused by leaving the app.
        getActivity().recreate();
    }

    /**
     * Light changes to notification bar icons
     */
    private void setLightStatusBar(Activity activity) {
        // The light status bar flag exists only from API 23, so older versions are left untouched.
        // Clearing the flag gives light icons on the caption background color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));
        }
    }

    /**
     * Restore default
     */
    private void clearLightStatusBar(Activity activity) {
        // First sets the light flag, which gives dark icons. An explicit night mode then uses a
        // black bar and clears the flag again; explicit day mode uses a white bar with dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
            }
            else {
                // For follow-system mode the night bits of uiMode decide. Example: when the masked
                // uiMode equals UI_MODE_NIGHT_YES, the bar turns black and the icons light;
                // otherwise it is white with dark icons.
                boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, night ? R.color.black : R.color.white));
                if (night) {
                    View decor2 = activity.getWindow().getDecorView();
                    decor2.setSystemUiVisibility(decor2.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    /**
     * Make transparent notification bar icons and navbar view on Android
     */
    private void transparentStatusAndNavigation() {
        // make status and navigation bars translucent (fully transparent in api 21+ because we set their colors later)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // On API 19 and 20 only, the translucent flags make the system bars see-through.
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        }

        // make full transparent statusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 the content is laid out behind the status and navigation bars, with
            // stable insets.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the translucent flags are removed and both bars are given a transparent
            // color, so the content behind them shows through.
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sets the Android window.
     */
    private void setWindowFlag(final int bits, boolean on) {
        // Read-modify-write of the window layout params. on ORs the bits in and off masks them
        // out. Example: flags 0b0110 with bits 0b0010 and on false gives 0b0100; the result takes
        // effect only through setAttributes.
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Compares the full physical display size with the size the app may use. A gap in either
     * dimension counts as system keys taking space. Example: real height 2400 against usable 2274
     * gives 126 > 0, so true; equal sizes both ways give false.
     */
    public static boolean hasSoftKeys(WindowManager windowManager){
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * Returns false when MainActivity is not available. Otherwise a fixed value of
     * originalMyPhoneNumber returns true before any telephony lookup is made.
     */
    public boolean detectCellularCallingMode() {
        MainActivity ma = MainActivity.instance();
        if(ma==null) return false;
        int appFlags = ma.getApplicationInfo().flags;
        if( myApp.originalMyPhoneNumber.equalsIgnoreCase("5555550100")) {
            return true;
        }

        TelephonyManager telephonyManager = (TelephonyManager)ma.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = "";
        String simOperator = ""; //MCC+MNC of primary IMSI (reported by modem)
        String carrierName = "";

        try {
            // A failure reading the network operator, the SIM operator or the carrier name zeroes
            // mcc and mnc on MyApplication and returns false.
            networkOperator = telephonyManager.getNetworkOperator();
        }
        catch(Exception e) {
            e.printStackTrace();
            Log.cwd(TAG,"20210419 - getNetworkOperator is null");
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }
        try {
            simOperator = telephonyManager.getSimOperator();
        }
        catch(Exception e) {
            e.printStackTrace();
            Log.cwd(TAG,"20210419 - getSimOperator is null");
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }
        try {
            carrierName = ma.getSimCarrierName();
        }
        catch(Exception e) {
            e.printStackTrace();
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

        // An empty carrier name returns false without touching mcc or mnc.
        if( carrierName.length() >= 1 ) {
            Log.cwd(TAG, "20210419 - carrierName : " + carrierName);
            if( networkOperator.length() >= 5 ) {
                // The first three characters of the network operator are the mobile country code.
                // Example: "310260" gives "310" and returns true; "23415" gives "234", which
                // matches none of the codes below, so mcc and mnc are zeroed and the result is
                // false.
                String mcc = networkOperator.substring(0, 3);
                Log.d(TAG, "20210419 - NetworkOperator() : " + networkOperator);
                Log.d(TAG, "20210419 - SimOperator() : " + simOperator);
                Log.d(TAG, "20210419 - mcc : " + mcc);
                if (mcc.equalsIgnoreCase("544")) { // American Samoa
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                }
                if (mcc.equalsIgnoreCase("540")) { // Solomon Islands
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                }
                if (mcc.equalsIgnoreCase("901")) { // International Networks
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                }
                if (mcc.equalsIgnoreCase("310")) { // United States of America
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                }
                if (mcc.equalsIgnoreCase("311")) { // United States of America
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                }
                if (mcc.equalsIgnoreCase("312")) { // United States of America
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                }
                if (mcc.equalsIgnoreCase("313")) { // United States of America
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                }
                if (mcc.equalsIgnoreCase("314")) { // United States of America
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                }
                if (mcc.equalsIgnoreCase("315")) { // United States of America
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                }
                if (mcc.equalsIgnoreCase("316")) { // United States of America
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                }
                if (mcc.equalsIgnoreCase("330")) { // Puerto Rico
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                }
                if (mcc.equalsIgnoreCase("332")) {
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                }
                if (mcc.equalsIgnoreCase("336")) {
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                }
                if (mcc.equalsIgnoreCase("302")) { // Canada
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                }
                myApp.mcc = 0;
                myApp.mnc = 0;
                return false;
            }
            else {
                // An operator string shorter than five characters cannot hold a country and
                // network code, so mcc and mnc are zeroed and the method falls through to false.
                Log.cwd(TAG, "20210419 - PLMN is mismatch : " + simOperator);
                myApp.mcc = 0;
                myApp.mnc = 0;
            }
        }
        return false;
    }
}
