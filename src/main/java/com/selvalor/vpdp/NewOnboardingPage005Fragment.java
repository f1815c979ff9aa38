/*
 * Shows an onboarding page that asks for microphone access and, on Android 12 and above, Bluetooth
 * connect access, then moves on to the next onboarding page. onCreateView inflates the layout and
 * sets the requested orientation from the auto-rotate setting and the tablet resource flags. It
 * also builds the partly bold title, wires the button to the microphone permission launcher, loads
 * the picture with Glide, and hides the bottom button row when no soft keys are detected. The two
 * permission launchers form a chain: the microphone result either starts the Bluetooth request
 * (API 31+) or adds page 006, and the Bluetooth result adds page 020 on API 33+ or page 006
 * otherwise. onStart and onResume hide the activity's toolbar and bottom navigation, and onResume
 * also readies the shared TCP feature control with the TTS feature type.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.annotation.SuppressLint;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/*
 * Onboarding page 005: microphone permission.
 */

public class NewOnboardingPage005Fragment extends Fragment {
    /**
     * Tag for this class's Log calls, taken from the class's simple name.
     */
    private static final String TAG =
        NewOnboardingPage005Fragment.class.getSimpleName();

    /**
     * Root view inflated in onCreateView; it is returned from every exit of that method and is the
     * base for all findViewById lookups here.
     */
    private View viewFragment;

    private AppCompatButton button;
    /**
     * Target of the Glide load in onCreateView, so the layout's imageview must be an
     * ImageScaleView or the cast fails.
     */
    private ImageScaleView imageView;
    private AppCompatTextView textViewTitle;

    /**
     * onButtonPressed forwards to it only when it is non-null, and onDetach sets it back to null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Opened on the "preferences" file in private mode in onCreateView.
     */
    private SharedPreferences sharedPref;
    /**
     * Assigned in onCreateView after the activity checks; onResume dereferences it without a
     * check, so onResume relies on onCreateView having reached that assignment.
     */
    private MyApplication myApp;

    public NewOnboardingPage005Fragment() {
        // Required empty public constructor
    }

    /**
     * Puts the parameters into the arguments Bundle rather than into fields, so the framework
     * restores them when it recreates the fragment through the empty constructor.
     */
    public static NewOnboardingPage005Fragment newInstance(String param1, String param2) {
        NewOnboardingPage005Fragment fragment = new NewOnboardingPage005Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor; mParam1 and
        // mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        viewFragment =
            inflater.inflate(
                R.layout.fragment_new_onboarding_page_005,
                container,
                false);

        // Early exits return the bare layout: no title text, no button listener and no image are
        // set.
        if (getActivity() == null)
            return viewFragment;

        // Orientation, preferences, the application object and Glide all go through this activity,
        // so a null result also leaves the view unconfigured.
        final MainActivity ma = MainActivity.instance();
        if (ma == null)
            return viewFragment;

        /****************************************************
         * setRequestedOrientation
         *
         * Auto-rotate off: lock the current orientation.
         * Auto-rotate on: phones are portrait, tablets depend on size.
         */
        if (Settings.System.getInt(
            ma.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            // AutoRotate is Off
            final boolean isTablet =
                getResources().getBoolean(R.bool.isTablet);
            final boolean isTablet600dp =
                getResources().getBoolean(R.bool.isTablet600dp);
            final boolean isTablet720dp =
                getResources().getBoolean(R.bool.isTablet720dp);

            // With auto-rotate off, SCREEN_ORIENTATION_LOCKED keeps whatever rotation the screen
            // has now.
            ma.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            Log.cwd(TAG, "20210730 - ACCELEROMETER_ROTATION : 0 - l:266");
        }
        else if (Settings.System.getInt(
            ma.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            // AutoRotate is On
            final boolean isTablet =
                getResources().getBoolean(R.bool.isTablet);
            final boolean isTablet600dp =
                getResources().getBoolean(R.bool.isTablet600dp);
            final boolean isTablet720dp =
                getResources().getBoolean(R.bool.isTablet720dp);

            // Decision by resource flags. For example, isTablet true, isTablet600dp true and
            // isTablet720dp false gives full sensor. If both size flags are true, or both are
            // false, the final else gives portrait. A non-tablet is portrait.
            if (isTablet) {
                if (isTablet600dp && !isTablet720dp) {
                    // Tablet 7" -> follow the sensor
                    ma.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

                }
                else if (!isTablet600dp && isTablet720dp) {
                    // Tablet 10" && landscape -> landscape
                    // Tablet 10" && portrait -> portrait
                    ma.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

                    // FULL_SENSOR is immediately replaced by a fixed orientation that matches the
                    // current configuration, so a 720dp tablet stays in the orientation it had on
                    // entry.
                    if (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT) {
                        ma.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    else {
                        ma.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
                else {
                    // default
                    ma.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            else {
                // Phone
                ma.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // The cast requires the app's Application class to be MyApplication.
        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences(
            "preferences", Context.MODE_PRIVATE);

        // Publishes this instance on the application object so other code can reach the current
        // page.
        myApp.newOnboardingPage005Fragment = this;

        textViewTitle = (AppCompatTextView)
            viewFragment.findViewById(R.id.title);

        // Microphone and, on Android 12+, BLUETOOTH_CONNECT permission.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            /*
             * Android 12 and above
             */
            SpannableStringBuilder ssb =
                new SpannableStringBuilder();

            // The bold span runs from 0 to the piece's length, and it moves with the text when
            // appended. "Allow microphone access" is 23 characters, so characters 0 to 23 of the
            // final title are bold.
            SpannableString ssb_title_01 =
                new SpannableString("Allow microphone access");
            ssb_title_01.setSpan(new StyleSpan(Typeface.BOLD),
                0, ssb_title_01.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString ssb_title_02 =
                new SpannableString(" so people can hear you when you make phone calls and");

            SpannableString ssb_title_03 =
                new SpannableString("  bluetooth access");
            ssb_title_03.setSpan(new StyleSpan(Typeface.BOLD),
                0, ssb_title_03.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString ssb_title_04 =
                new SpannableString("  in case you need to connect a device for calls.");

            // Append order builds the sentence: bold phrase, plain text, bold phrase, plain text.
            ssb.append(ssb_title_01);
            ssb.append(ssb_title_02);
            ssb.append(ssb_title_03);
            ssb.append(ssb_title_04);

            textViewTitle.setText(ssb);

        }
        else {
            /*
             * Android 11 and below
             */
            SpannableStringBuilder ssb =
                new SpannableStringBuilder();

            SpannableString ssb_title_01 =
                new SpannableString("Allow microphone access");
            ssb_title_01.setSpan(new StyleSpan(Typeface.BOLD),
                0, ssb_title_01.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString ssb_title_02 =
                new SpannableString(" so people can hear you when you make phone calls.");

            ssb.append(ssb_title_01);
            ssb.append(ssb_title_02);
            textViewTitle.setText(ssb);
        }

        button = (AppCompatButton)
            viewFragment.findViewById(R.id.button);

        // The click only starts the microphone request; every later step, including navigation,
        // happens in the launcher callbacks once the system returns a result.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ask for the microphone first; Bluetooth follows on Android 12+.
                requestPermissionLauncher.launch(
                    Manifest.permission.RECORD_AUDIO);

            }
        });

        // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen bounds, so the page can
        // draw behind the system bars.
        getActivity().getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        imageView = (ImageScaleView)
            viewFragment.findViewById(R.id.imageview);

        /**
         * Load the image without disk or memory cache.
         */
        Glide.with(ma)
            .load(R.drawable.new_onboarding_page_005)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(imageView);

        /****************************************************
         * Check OS: Does your phone have softkeys ?
         */
        Log.cwd(TAG, "20220614 -- "
            + hasSoftKeys(((WindowManager)
                ma.getSystemService(Context.WINDOW_SERVICE))));

        // When the real and usable display sizes are equal, hasSoftKeys returns false and the
        // bottom_button row is removed from layout with GONE.
        if (!hasSoftKeys(((WindowManager)
            ma.getSystemService(Context.WINDOW_SERVICE)))) {
            LinearLayoutCompat bottomButton = (LinearLayoutCompat)
                viewFragment.findViewById(R.id.bottom_button);

            bottomButton.setVisibility(View.GONE);
        }

        return viewFragment;
    }

    /**
     * Forwards the URI to the listener and does nothing while no listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback contract through which onButtonPressed passes a URI to its listener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "20210723 20210119 OnboardingCaptionModesFragment -> onStart()");

        // onStart needs both the fragment's activity and the MainActivity instance; without either
        // it returns before changing any bars.
        if (getActivity() == null)
            return;

        final MainActivity ma =
            MainActivity.instance();
        if (ma == null)
            return;

        // The status bar colour and icon shade are set here and again in onStop.
        clearLightStatusBar(getActivity());

        // onStart already runs on the main thread, so runOnUiThread runs this at once. The
        // activity layout must contain top_toolbar and nav_view, or the setVisibility calls fail
        // on null.
        ma.runOnUiThread(new Runnable() {
            public void run() {
                Toolbar toolbar = (Toolbar)
                    getActivity().findViewById(R.id.top_toolbar);
                toolbar.setVisibility(View.GONE);

                BottomNavigationView navView = (BottomNavigationView)
                    getActivity().findViewById(R.id.nav_view);
                navView.setVisibility(View.GONE);
            }
        });

        /**
         * Hide the soft keyboard.
         */
        InputMethodManager imm = (InputMethodManager)
            getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // getView is non-null here because onCreateView has returned the view; its window token
        // identifies the window whose keyboard is hidden.
        imm.hideSoftInputFromWindow(
            getView().getWindowToken(),
            0);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Unlike onStart, onResume does not check getActivity before the runnable calls it.
        final MainActivity ma =
            MainActivity.instance();
        if (ma == null)
            return;

        /**
         * Keep the toolbar and bottom navigation hidden so they
         * do not overlap the fragment.
         */
        ma.runOnUiThread(new Runnable() {
            public void run() {
                Toolbar toolbar = (Toolbar)
                    getActivity().findViewById(R.id.top_toolbar);
                toolbar.setVisibility(View.GONE);

                BottomNavigationView navView = (BottomNavigationView)
                    getActivity().findViewById(R.id.nav_view);
                navView.setVisibility(View.GONE);
            }
        });

        // Creates the TcpFeatureCtrl lazily and stores it on the application object, so later
        // calls reuse the same instance.
        TcpFeatureCtrl tcpFeatureCtrl_l =
            myApp.getTcpFeatureCtrl();
        if (tcpFeatureCtrl_l == null) {
            tcpFeatureCtrl_l = new TcpFeatureCtrl(ma);
            myApp.setTcpFeatureCtrl(tcpFeatureCtrl_l);
        }

        if (tcpFeatureCtrl_l == null) {
            tcpFeatureCtrl_l = new TcpFeatureCtrl(ma);
            myApp.setTcpFeatureCtrl(tcpFeatureCtrl_l);
        }

        // Writes the TTS feature type and value "0" to the application object before the ready
        // call, and the value passed to that call is read back from there.
        myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_TTS;
        myApp.featureValue = "0";

        String featureValue = myApp.featureValue;

        // Any exception from the ready call is printed and swallowed, so onResume still completes.
        try {
            tcpFeatureCtrl_l.ready_TCP_FEATURE_CTRL(
                ParameterID.MIPX_FEATURE_TYPE_TTS,
                featureValue);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() == null)
            return;

        // Applies the same status bar treatment as onStart when the page stops, provided the
        // activity is still attached.
        clearLightStatusBar(getActivity());
    }

    @SuppressLint("NewApi")
    private void setLightStatusBar(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View decor = activity.getWindow().getDecorView();
            // Clear the light flag: status bar icons become light.
            decor.setSystemUiVisibility(
                decor.getSystemUiVisibility() &
                    ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            activity.getWindow().setStatusBarColor(
                ContextCompat.getColor(activity,
                    R.color.caption_view_background_color_01));
        }
    }

    @SuppressLint("NewApi")
    private void clearLightStatusBar(@NonNull Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older versions leave the status
        // bar unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When this flag is enabled, the status bar icons will be dark.
            final View decor = activity.getWindow().getDecorView();
            // Sets the light flag with OR so other visibility bits are kept. The night branches
            // below clear it again.
            decor.setSystemUiVisibility(
                decor.getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            // MODE_NIGHT_YES gets a black bar with the light flag cleared again, which leaves
            // light icons, and MODE_NIGHT_NO a white one. Any other mode, such as following the
            // system, follows the system's night setting: black with the light flag cleared again
            // at night, else white.
            if (AppCompatDelegate.getDefaultNightMode() ==
                AppCompatDelegate.MODE_NIGHT_YES) {

                activity.getWindow().setStatusBarColor(
                    ContextCompat.getColor(activity,
                        R.color.black));

                decor.setSystemUiVisibility(
                    decor.getSystemUiVisibility() &
                        ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            else if (AppCompatDelegate.getDefaultNightMode() ==
                AppCompatDelegate.MODE_NIGHT_NO) {

                activity.getWindow().setStatusBarColor(
                    ContextCompat.getColor(activity,
                        R.color.white));
            }
            else {
                /*
                 * Default >> display mode
                 */
                boolean night = (activity.getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                activity.getWindow().setStatusBarColor(
                    ContextCompat.getColor(activity,
                        night ? R.color.black : R.color.white)); // default

                // At night, clear the light flag: status bar icons become light.
                if (night) {
                    // Same decor view as decor, fetched again; the bit is cleared with AND of the
                    // complement so the other flags survive.
                    final View decor2 = activity.getWindow().getDecorView();
                    decor2.setSystemUiVisibility(
                        decor2.getSystemUiVisibility() &
                            ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    /**
     * API 19–20 gets translucent status and navigation flags. API 19 and above set the layout
     * flags, replacing all earlier visibility flags rather than adding to them. API 21 and above
     * clear the translucent flags, because setStatusBarColor and setNavigationBarColor do not take
     * effect while those flags are set, and then paint both bars transparent.
     */
    private void transparentStatusAndNavigation() {
        //make full transparent statusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                false);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Read-modify-write of the window attributes. For example, on=true ORs bits into flags and
     * on=false ANDs with ~bits, clearing only those bits, before writing the attributes back.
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

    /*
     * Check OS: Does your phone have softkeys ?
     */
    public static boolean hasSoftKeys(WindowManager windowManager) {
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // getRealMetrics gives the full display size, while getMetrics gives the size available to
        // the app, which excludes space taken by system decorations such as an on-screen
        // navigation bar.
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // True when either dimension shrinks. For example, a real height of 2400 and a display
        // height of 2274 give 126 > 0, so the result is true. Equal sizes in both dimensions give
        // false.
        return ((realWidth - displayWidth) > 0) || ((realHeight - displayHeight) > 0);
    }

    /**
     * Body is empty, so calling it has no effect on this page.
     */
    public void doBackButton() {
        /**
         * Do nothing.
         */
    }

    // Permission

    // This is for android.permission.BLUETOOTH_CONNECT
    public ActivityResultLauncher<String> requestPermissionLauncher_B =
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), b -> {
            // Field initialisers register both launchers, which puts registration before the
            // fragment is created, as registerForActivityResult requires. The granted flag b is
            // not read, so the same navigation runs whether the permission was granted or denied,
            // provided the nav host holds a fragment.
            if (getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment) != null) {

                final MainActivity ma =
                    MainActivity.instance();
                if (ma == null)
                    return;

                // Android 13 and above go to page 020, older versions to page 006.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On API 33 and above the flow goes to page 020; the return stops the callback
                    // from also reaching the page 006 branch.
                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            NewOnboardingPage020Fragment newOnboardingPage020Fragment =
                                new NewOnboardingPage020Fragment();

                            androidx.fragment.app.FragmentTransaction fragmentTransaction
                                = ma.getSupportFragmentManager().beginTransaction();
                            // Slides the new page in from the right; 0 means the page underneath
                            // gets no exit animation.
                            fragmentTransaction.setCustomAnimations(
                                R.anim.anim_slide_in_right, 0);

                            // add, not replace, keeps this page under page 020. The back-stack
                            // entry uses the same title string as the tag, so popping it returns
                            // here.
                            fragmentTransaction.add(R.id.nav_host_fragment,
                                newOnboardingPage020Fragment,
                                getActivity()
                                    .getString(R.string.title_new_onboarding_page020));
                            fragmentTransaction.addToBackStack(
                                getActivity()
                                    .getString(R.string.title_new_onboarding_page020));
                            // commitAllowingStateLoss lets the commit go through even after the
                            // activity saved its state, at the cost that the transaction may not
                            // be restored.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });

                    return;
                }
                else {

                    // Below API 33 the Bluetooth result leads to page 006, added over this page
                    // with the same slide-in animation and back-stack entry.
                    ma.runOnUiThread(new Runnable() {
                        public void run() {
                            NewOnboardingPage006Fragment newOnboardingPage006Fragment =
                                new NewOnboardingPage006Fragment();

                            androidx.fragment.app.FragmentTransaction fragmentTransaction
                                = ma.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(
                                R.anim.anim_slide_in_right, 0);

                            fragmentTransaction.add(R.id.nav_host_fragment,
                                newOnboardingPage006Fragment,
                                getActivity()
                                    .getString(R.string.title_new_onboarding_page006));
                            fragmentTransaction.addToBackStack(
                                getActivity()
                                    .getString(R.string.title_new_onboarding_page006));
                            // The commit also succeeds after the activity has saved its state,
                            // though the transaction may then not be restored.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });

                    return;
                }
            }
        });

    // android.permission.RECORD_AUDIO
    public ActivityResultLauncher<String> requestPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), b -> {
            // The RECORD_AUDIO result is handled the same way whatever the answer, and only while
            // the nav host holds a fragment.
            if (getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment) != null) {

                final MainActivity ma =
                    MainActivity.instance();
                if (ma == null)
                    return;

                // Android 12 and above request BLUETOOTH_CONNECT permission too.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // On API 31 and above, navigation is handed to the Bluetooth launcher, whose
                    // callback picks page 020 or page 006.
                    requestPermissionLauncher_B.launch(
                        Manifest.permission.BLUETOOTH_CONNECT);
                    return;
                }

                // Below API 31 no Bluetooth request is made, so page 006 is added straight after
                // the microphone answer.
                ma.runOnUiThread(new Runnable() {
                    public void run() {
                        NewOnboardingPage006Fragment newOnboardingPage006Fragment =
                            new NewOnboardingPage006Fragment();

                        androidx.fragment.app.FragmentTransaction fragmentTransaction
                            = ma.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(
                            R.anim.anim_slide_in_right, 0);

                        fragmentTransaction.add(R.id.nav_host_fragment,
                            newOnboardingPage006Fragment,
                            getActivity()
                                .getString(R.string.title_new_onboarding_page006));
                        fragmentTransaction.addToBackStack(
                            getActivity()
                                .getString(R.string.title_new_onboarding_page006));
                        // Same commit as in the Bluetooth callback: allowed after state save, but
                        // the added page may not survive a restore.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        });

}
