/*
 * Shows an onboarding page with an emergency-calling notice, drawn full screen with the toolbar
 * and bottom navigation hidden. onCreateView locks the screen orientation from the auto-rotate
 * setting and the device size, registers this page on the application object, builds the notice
 * text and wires the Done button. Done writes the onboarding-complete flags to the "preferences"
 * file and, the first time only, decides whether to offer call forwarding by calling
 * detectCellularCallingMode. It then removes the onboarding pages held on the application object
 * and logs a login analytics event. onStop undoes the window and bar changes; if onboarding was
 * not yet done when the view was built, it also selects the keypad tab, resets Bluetooth and
 * recreates the activity.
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

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneService;

import java.util.HashMap;
import java.util.Map;

public class NewOnboardingPage019Fragment extends Fragment {

    /**
     * Log tag, taken from the class name so it follows a rename.
     */
    private static final String TAG = NewOnboardingPage019Fragment.class.getSimpleName();

    private View viewFragment;
    private OnFragmentInteractionListener mListener;

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private MyApplication myApp;
    private SharedPreferences sharedPref;

    private AppCompatTextView textViewTitle;

    /**
     * Holds ON_BOARDING_DONE as read in onCreateView. The Done button writes the preference but
     * does not update this field, so onStop still sees the value from before Done was pressed.
     */
    private boolean bImportantNoticeFlag = false;

    private AppCompatButton button_done;

    /**
     * Target view for the page image, which Glide loads into it in onCreateView.
     */
    private ImageScaleView imageView;

    public NewOnboardingPage019Fragment() {
        // Required empty public constructor
    }

    /**
     * Factory that stores both strings in the arguments bundle, so they survive the fragment being
     * recreated by the system and reach mParam1 and mParam2 in onCreate.
     */
    public static NewOnboardingPage019Fragment newInstance(String param1, String param2) {
        NewOnboardingPage019Fragment fragment = new NewOnboardingPage019Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the empty constructor rather than
        // newInstance; the two params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Builds the page and sets up all shared state: myApp, sharedPref and bImportantNoticeFlag are
     * assigned here, and the Done handler and onStop both rely on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_new_onboarding_page_019, container, false);

        // Without a host activity or a MainActivity instance, the bare inflated layout is returned
        // with no orientation, text, button or image setup.
        if (getActivity() == null) {
            return viewFragment;
        }

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return viewFragment;
        }

        // The system auto-rotate setting is 0 when rotation is locked and 1 when it is on; any
        // other value leaves the requested orientation unchanged.
        int currentOrientation = Settings.System.getInt(ma.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

        // With auto-rotate off, the same fixed mode is requested on every device; the tablet flags
        // read here do not affect it.
        if (currentOrientation == 0) {
            boolean bTablet = getResources().getBoolean(R.bool.isTablet);
            boolean bTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean bTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);

            ma.setRequestedOrientation(14);
            Log.cwd(TAG, "20210730 - ACCELEROMETER_ROTATION : 0 - l:266");
        } else if (currentOrientation == 1) {
            boolean bTablet = getResources().getBoolean(R.bool.isTablet);
            boolean bTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean bTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);

            // With auto-rotate on: 600dp-only tablets get mode 10, 720dp-only tablets are pinned
            // to whatever orientation they are in now, and phones and any other tablet mix are
            // forced to portrait.
            if (bTablet) {
                if (bTablet600dp && !bTablet720dp) {
                    ma.setRequestedOrientation(10);
                } else if (!bTablet600dp && bTablet720dp) {
                    // Mode 10 is requested first but is replaced straight away by the portrait or
                    // landscape request below, so the last call decides.
                    ma.setRequestedOrientation(10);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // The cast requires the application class to be MyApplication, and a ClassCastException is
        // thrown otherwise.
        myApp = (MyApplication) ma.getApplicationContext();
        // shared preference
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Publishing this instance on the application object is what lets the Done handler find
        // and remove this page along with the others.
        myApp.newOnboardingPage019Fragment = this;

        // importance notice read check
        bImportantNoticeFlag = sharedPref.getBoolean("ON_BOARDING_DONE", false);

        textViewTitle = viewFragment.findViewById(R.id.title);

        // A bold heading followed by a body that starts with two newlines, so the heading sits on
        // its own line with a blank line below it.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString str1;

        str1 = new SpannableString("Important 911 Notice");
        // EXCLUSIVE_EXCLUSIVE keeps the bold from spreading to text appended at the span's end, so
        // the body that follows stays regular weight.
        str1.setSpan(new StyleSpan(Typeface.BOLD), 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(str1);

        SpannableString str2;

        str2 = new SpannableString("\n\nMake sure your location services are turned on when using this app so we can route emergency calls to your local 911 center. If you do not have cellular or data connectivity, we recommend you call 911 from a landline phone or another device. Due to limitations with cellular technology, calling 911 from a landline remains the most reliable method of reaching emergency response personnel.");

        builder.append(str2);

        textViewTitle.setText(builder);

        // Button Done
        button_done  = (AppCompatButton) viewFragment.findViewById(R.id.button_done);
        // Records completion first, then tears down the onboarding pages; the preference writes
        // happen even when no nav host fragment is found.
        button_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mark the onboarding as done
                SharedPreferences.Editor localSharedPreferences = sharedPref.edit();
                localSharedPreferences.putBoolean("ON_BOARDING_DONE", true);
                // UPDATE_INTRODUCTION_DONE
                localSharedPreferences.putBoolean("UPDATE_INTRODUCTION_DONE", true);
                // UPDATE_INTRODUCTION_DISPLAY
                localSharedPreferences.putBoolean("UPDATE_INTRODUCTION_DISPLAY", false);

                localSharedPreferences.putBoolean("IMPORTANT_NOTICE_DONE", true);

                // "NONE" is the default for a missing key, so the call-forwarding decision runs
                // only once; a stored "YES" or "NO" is never revisited here.
                String callForwardingAD = sharedPref.getString("CALL_FORWARDING_AD", "NONE");
                if (callForwardingAD.equalsIgnoreCase("NONE")) {
                    // call forwarding advertisement flag
                    localSharedPreferences.putString("CALL_FORWARDING_AD", "YES");
                    // Starts as YES and is lowered to NO by either check below. For example, a
                    // tablet with a supported network code still ends as NO because the tablet
                    // check runs last.
                    myApp.bCallForwardingADFlag = true;
                    if (!detectCellularCallingMode()) {
                        localSharedPreferences.putString("CALL_FORWARDING_AD", "NO");
                        myApp.bCallForwardingADFlag = false;
                    }

                    if (MainActivity.isTablet(ma)) {
                        localSharedPreferences.putString("CALL_FORWARDING_AD", "NO");
                        myApp.bCallForwardingADFlag = false;
                    }
                }

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so later reads in this process see the new values.
                localSharedPreferences.apply();

                // The teardown and analytics below only run when a fragment is present in the nav
                // host container.
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // The activity can be detached by the time this posted runnable runs,
                            // so it re-checks before touching the window.
                            if (getActivity() == null) {
                                return;
                            }
                            // Reverses the no-limits flag set in onCreateView, so the next screen
                            // lays out inside the system bars.
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // Removes the onboarding pages from 020 down to 002, this page
                            // included, skipping any that are null. Any exception is printed and
                            // ends the removals, but the navigation and analytics steps after the
                            // catch still run.
                            try {
                                if (myApp.newOnboardingPage020Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage020Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage019Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage019Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage018Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage018Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage017Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage017Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage016Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage016Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage015Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage015Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage014Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage014Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage013Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage013Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage012Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage012Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage011Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage011Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage010Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage010Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage009Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage009Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage008Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage008Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage007Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage007Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage006Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage006Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage005Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage005Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage004Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage004Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage003Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage003Fragment).commitNowAllowingStateLoss();

                                if (myApp.newOnboardingPage002Fragment != null)
                                    fragmentTransaction.remove(myApp.newOnboardingPage002Fragment).commitNowAllowingStateLoss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Re-selects the current tab only when it is settings or keypad; any
                            // other selection is left untouched.
                            ma.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    // bottom navigation
                                    BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                                    if (navView != null) {
                                        if (navView.getSelectedItemId() == R.id.navigation_settings) {
                                            navView.setSelectedItemId(R.id.navigation_settings);
                                        } else if (navView.getSelectedItemId() == R.id.navigation_keypad) {
                                            navView.setSelectedItemId(R.id.navigation_keypad);
                                        }
                                    }
                                }
                            });

                            // Event payload: fixed app id, the analytics device id with its id
                            // type, and the app version as a custom parameter.
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            eventValue.put("app_id", "com.selvalor.vpdp");

                            eventValue.put("device_id", ma.getAppsFlyerDeviceId());

                            eventValue.put("id_type", "GAID");

                            eventValue.put("af_param_1", myApp.appVersion);

                            // The listener only logs success or the error code and description; a
                            // failed send is not retried or reported elsewhere.
                            AppsFlyerLib.getInstance().logEvent(ma.getApplicationContext(),
                                    "af_login", eventValue, new AppsFlyerRequestListener() {
                                        @Override
                                        public void onSuccess() {
                                            Log.cwd(TAG, "20220727 03 - AFInAppEventType.LOGIN Event sent successfully  appVersion: " + myApp.appVersion);
                                        }
                                        @Override
                                        public void onError(int i, String s) {
                                            Log.cwd(TAG, "20220727 03 - AFInAppEventType.LOGIN Event failed to be sent:\n" +
                                                    "20220727 03 - AFInAppEventType.LOGIN Error code: " + i + "\n"
                                                    + "20220727 03 - AFInAppEventType.LOGIN Error description: " + s);
                                        }
                                    });
                        }
                    });
                }
            }
        });

        // let the layout extend beyond the screen limits
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Glide skips both the disk and memory caches, so the drawable is decoded again each time
        // the page is built.
        imageView = (ImageScaleView) viewFragment.findViewById(R.id.imageview);
        Glide.with(ma).load(R.drawable.new_onboarding_page_019).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);

        Log.cwd(TAG, "20220614 -- " + hasSoftKeys((WindowManager)ma.getSystemService(Context.WINDOW_SERVICE)));

        // When hasSoftKeys finds no on-screen navigation bar, the bottom button bar is hidden. The
        // try block covers a layout that lacks that view.
        if (!hasSoftKeys((WindowManager)ma.getSystemService(Context.WINDOW_SERVICE))) {
            try {
                LinearLayoutCompat linearLayoutCompat = viewFragment.findViewById(R.id.bottom_button);

                linearLayoutCompat.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return viewFragment;
    }

    /**
     * Forwards to the listener only when mListener is non-null; the listener is cleared in
     * onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Only calls the superclass; mListener is not assigned here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs each time the page becomes visible. It applies the status-bar colouring, hides the
     * toolbar and bottom navigation, and closes the soft keyboard.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "20210723 20210119 OnboardingCaptionModesFragment -> onStart()");

        if (getActivity() == null) {
            return;
        }

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // Applies the night-mode-aware status bar described on clearLightStatusBar.
        clearLightStatusBar(getActivity());

        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
                toolbar.setVisibility(View.GONE);

                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                navView.setVisibility(View.GONE);
            }
        });

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView() is non-null at this point because onCreateView has already returned the
        // inflated layout.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Hides the toolbar and bottom navigation again on resume, in case they were shown while the
     * page was paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
                toolbar.setVisibility(View.GONE);

                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                navView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Restores what the page changed: the window flag, the status bar and both bars. Then it
     * branches on whether onboarding was already done when the view was built.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (getActivity() == null) {
            return;
        }

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        clearLightStatusBar(getActivity());

        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);

        // When onboarding was already done, the bars are shown again, except that the toolbar
        // stays hidden on the keypad tab.
        if (this.bImportantNoticeFlag) {
            if (navView.getSelectedItemId() == R.id.navigation_keypad) {
                toolbar.setVisibility(View.GONE);
            }
        } else {
            // bottom navigation
            navView.setSelectedItemId(R.id.navigation_keypad);

            Log.cwd("OnBoarding", "20210517 - 021");

            try {
                // Only touches Bluetooth when the service is ready. It destroys, re-initialises
                // and then stops the manager, in that order; any exception is printed and recreate
                // still runs.
                if (LinphoneService.isReady()) {
                    // Bluetooth destroy
                    LinphoneService.instance().mBluetoothManager.destroy();
                    // Bluetooth init
                    LinphoneService.instance().mBluetoothManager.initBluetooth();
                    Log.cwd(TAG, "20230418 l:606 stopBluetooth()");
                    LinphoneService.instance().mBluetoothManager.stopBluetooth();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // MainActivity recreate
            getActivity().recreate();
        }
    }

    /**
     * On API 23 and above, clears the light-status-bar flag so icons draw light, and sets the bar
     * to the caption background colour.
     */
    private void setLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));
        }
    }

    /**
     * On API 23 and above this sets the light-status-bar flag. MODE_NIGHT_YES gets a black bar with
     * the flag removed again and MODE_NIGHT_NO a white one. Any other mode follows the current
     * configuration: a white bar, or a black one with the flag removed again.
     */
    private void clearLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // The flag is set up front so the white-bar outcomes keep dark icons; only the
            // black-bar branches remove it again.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
            } else {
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
     * Lets content draw under the system bars. API 19 and 20 use the translucent window flags,
     * while API 21 and above clear those flags and set both bar colours to transparent instead.
     */
    private void transparentStatusAndNavigation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //make full transparent statusBar
            setWindowFlag(
                    (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION),
                    true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The LAYOUT_* flags extend the layout behind the status and navigation bars without
            // hiding the bars themselves.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(
                    (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION),
                    false);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sets or clears the given bits in the window's layout flags. For example, on=false with
     * TRANSLUCENT_STATUS|TRANSLUCENT_NAVIGATION removes both bits and leaves every other flag as
     * it was. setAttributes is what makes the change take effect.
     */
    private void setWindowFlag(final int bits, boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Returns true when the SIM's network is in the supported country list, and false when there
     * is no MainActivity or no carrier name. A failed telephony query, an unsupported country or a
     * short operator string also gives false, and these three paths reset myApp.mcc and myApp.mnc
     * to 0.
     */
    public boolean detectCellularCallingMode() {
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return false;
        }

        int flags = ma.getApplicationInfo().flags;

        // A match on this stored number returns true before any telephony query is made.
        if (myApp.originalMyPhoneNumber.equalsIgnoreCase("5555550100")) {
            return true;
        }

        TelephonyManager telephonyManager = ((TelephonyManager)ma.getSystemService(Context.TELEPHONY_SERVICE));
        String NetworkOperator = "";

        try {
            NetworkOperator = telephonyManager.getNetworkOperator();
        } catch (Exception e) {
            e.printStackTrace();
            Log.cwd(TAG, "20210419 - getNetworkOperator is null");
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

        String SimOperator = "";

        try {
            SimOperator = telephonyManager.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
            Log.cwd(TAG, "20210419 - getSimOperator is null");
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

        String carrierName = "";

        try {
            carrierName = ma.getSimCarrierName();
        } catch (Exception e) {
            e.printStackTrace();
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

        // An empty carrier name skips the checks and falls through to false, without resetting mcc
        // or mnc.
        if (carrierName.length() >= 1) {
            Log.cwd(TAG, "20210419 - carrierName : " + carrierName);

            String mcc = "";

            // The network operator string starts with a 3-digit country code followed by a 2- or
            // 3-digit network code, so fewer than 5 characters is treated as a mismatch. For
            // example, "310260" gives mcc "310", which is in the list, so the method returns true.
            if (NetworkOperator.length() >= 5) {
                mcc = NetworkOperator.substring(0, 3);

                Log.d(TAG, "20210419 - NetworkOperator() : " + NetworkOperator);
                Log.d(TAG, "20210419 - SimOperator() : " + SimOperator);
                Log.d(TAG, "20210419 - mcc : " + mcc);

                // country codes that support the cellular calling mode
                if (mcc.equalsIgnoreCase("544") || mcc.equalsIgnoreCase("540") || mcc.equalsIgnoreCase("901")
                        || mcc.equalsIgnoreCase("310") || mcc.equalsIgnoreCase("311") || mcc.equalsIgnoreCase("312")
                        || mcc.equalsIgnoreCase("313") || mcc.equalsIgnoreCase("314") || mcc.equalsIgnoreCase("315")
                        || mcc.equalsIgnoreCase("316") || mcc.equalsIgnoreCase("330") || mcc.equalsIgnoreCase("332")
                        || mcc.equalsIgnoreCase("336") || mcc.equalsIgnoreCase("302")) {
                    Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
                    return true;
                }

                myApp.mcc = 0;
                myApp.mnc = 0;
                return false;
            } else {
                Log.cwd(TAG, "20210419 - PLMN is mismatch : " + SimOperator);
                myApp.mcc = 0;
                myApp.mnc = 0;
                return false;
            }
        }

        // Reached only when the carrier name is empty.
        return false;
    }

    /**
     * Callback that a host can implement to receive URIs through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public void doBackButton() {

    }

    /**
     * Compares the full physical display size with the size usable by apps; any difference is
     * taken to be space used by an on-screen navigation bar.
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

        // Example: a real size of 1080x2340 against a usable size of 1080x2214 leaves 126 pixels
        // of height, so the result is true; equal sizes give false.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }
}
