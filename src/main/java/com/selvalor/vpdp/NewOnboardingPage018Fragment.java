/*
 * Shows one onboarding page that asks the user to turn Text-to-Speech on or off, and then opens
 * the next onboarding page. onCreateView picks the activity's requested orientation from the
 * auto-rotate setting and tablet size flags, and registers this fragment on the application
 * object. It builds the partly bold title, wires the enable, disable and back buttons, switches
 * the window to fullscreen, loads the page image and hides the bottom button pane on devices
 * without soft keys. Enable and disable both send a TTS feature value ("1" or "0") through the
 * TcpFeatureCtrl held on the application, then add page 019 on top in the same nav host container.
 * Fullscreen is set when the view is created and cleared in onStop, and the back button sets it
 * again after a delay. onStart and onResume hide the activity's toolbar and bottom navigation, and
 * onStart also restyles the status bar.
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewOnboardingPage018Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewOnboardingPage018Fragment extends Fragment {

    /**
     * Used as the log tag for the Log.d call in onStart.
     */
    private static final String TAG =
            NewOnboardingPage018Fragment.class.getSimpleName();

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * These stay null when the fragment has no arguments, for example when it is built with the
     * bare constructor.
     */
    private String mParam1;
    private String mParam2;

    private SharedPreferences sharedPref;  // application setting
    /**
     * Set in onCreateView from the activity's application context; the button handlers read and
     * write feature state on it.
     */
    private MyApplication myApp;


    /**
     * Target view for the Glide image load in onCreateView.
     */
    private ImageScaleView imageView;

    private AppCompatTextView textViewTitle;

    private AppCompatButton button_tts_enable;
    private AppCompatButton button_tts_disable;

    private AppCompatButton button_back;

    /**
     * Root view inflated in onCreateView and returned on every path through it, including the
     * early returns.
     */
    private View viewFragment;

    /**
     * Only read by onButtonPressed and set to null in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public NewOnboardingPage018Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewOnboardingPage018Fragment.
     */
    public static NewOnboardingPage018Fragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle rather than the constructor, so the fragment manager can
        // restore them when it recreates the fragment.
        NewOnboardingPage018Fragment fragment = new NewOnboardingPage018Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Copies the two optional string arguments into fields; a missing key gives null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_new_onboarding_page_018, container, false);

        // With no host activity, the bare inflated view is returned and no buttons, images or
        // orientation are set up.
        if (getActivity() == null) {
            return viewFragment;
        }

        // 找一個變數綁定MainActivity
        final MainActivity ma = MainActivity.instance();
        // Without the MainActivity instance there is nothing to set orientation on, so the view is
        // returned unwired.
        if (ma == null) {
            return viewFragment;
        }

        // Reads the system auto-rotate switch, with 0 as the default when the setting is missing;
        // 0 means auto-rotate is off and 1 means it is on.
        int ar = Settings.System.getInt(ma.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        if (ar == 0) {
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);
            // With auto-rotate off, the screen is locked to whatever orientation it is in now.
            ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            Log.cwd(TAG, "20210730 - ACCELEROMETER_ROTATION : 0 - l:266");
        } else if (ar == 1) {
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);
            // Example: auto-rotate is on, the device is a tablet, isTablet600dp is true and
            // isTablet720dp is false, so the activity gets FULL_SENSOR and follows the sensor in
            // every direction.
            if (isTablet) {
                if (isTablet600dp && !isTablet720dp) {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                } else if (!isTablet600dp && isTablet720dp) {
                    // FULL_SENSOR is overridden straight away by the next request, so this branch
                    // ends up pinned to the current orientation. A landscape 720dp tablet stays
                    // landscape and a portrait one stays portrait.
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // 1
                    } else {
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  // 0
                    }
                } else {
                    // Reached when both tablet width flags are true or both are false; such
                    // tablets are held in portrait.
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // 1
                }
            } else {
                // Phones (isTablet false) are always held in portrait while auto-rotate is on.
                ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // 1
            }
        }

        // The cast needs the application class to be MyApplication; any other class throws
        // ClassCastException here.
        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Stores this instance on the application object so other code can reach the current page
        // 018 fragment.
        myApp.newOnboardingPage018Fragment = this;

        textViewTitle = viewFragment.findViewById(R.id.title);

        SpannableStringBuilder ssb =  new SpannableStringBuilder();

        // The title is built from three spans, and only the middle one, the feature name, is bold.
        String section01StringTag = "Have you ever had trouble being understood by automated phone systems? If so, you can enable ";
        SpannableString section01 = new SpannableString(section01StringTag);

        String section02StringTag = "Text-to-Speech (TTS)";
        SpannableString section02 = new SpannableString(section02StringTag);
        // The bold span covers offsets 0 to 20, the whole 20-character "Text-to-Speech (TTS)".
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from picking up the bold.
        section02.setSpan(new StyleSpan(Typeface.BOLD), 0, section02.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String section03StringTag = ", which allows you to type short responses that are converted to a natural-sounding voice.";
        SpannableString section03 = new SpannableString(section03StringTag);

        // Appending a Spanned keeps its spans, moved by the length already in the builder, so the
        // bold lands right after section01's text.
        ssb.append(section01);
        ssb.append(section02);
        ssb.append(section03);

        textViewTitle.setText(ssb);


        button_tts_enable = viewFragment.findViewById(R.id.button_tts_enable);
        button_tts_enable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The application holds one shared controller. The first click creates it with
                // MainActivity and stores it, and later clicks on either button reuse it.
                TcpFeatureCtrl ctrl = null;
                if (myApp.getTcpFeatureCtrl() == null) {
                    ctrl = new TcpFeatureCtrl(ma);
                    myApp.setTcpFeatureCtrl(ctrl);
                }
                else {
                    ctrl = myApp.getTcpFeatureCtrl();
                }

                // Feature type and value are recorded on the application before the request is
                // sent, so they hold "1" even if the send throws.
                myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_TTS;
                myApp.featureValue = "1";

                try {
                    // A failure is only printed, and the user still moves on to the next page.
                    ctrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_TTS, "1");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Navigation is skipped when the nav host container holds no fragment.
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) == null) {
                    return;
                }

                // The click arrives on the UI thread, so runOnUiThread runs this Runnable at once.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The fragment may have been detached by the time this runs, which would
                        // leave no fragment manager to use.
                        if (getActivity() == null) {
                            return;
                        }

                        Fragment newFragment = new NewOnboardingPage019Fragment();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // Add this fragment to the nav host container,
                        // and add the transaction to the back stack so the user can navigate back
                        transaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                        // The transaction uses add rather than replace, so this fragment stays
                        // under page 019. Popping the back-stack entry named after page 019's
                        // title brings it back.
                        transaction.add(R.id.nav_host_fragment, newFragment, getActivity().getString(R.string.title_new_onboarding_page019));
                        transaction.addToBackStack(getActivity().getString(R.string.title_new_onboarding_page019));
                        // This commit does not throw if the activity has already saved its state,
                        // but the transaction can then be lost if the activity is restored.
                        transaction.commitAllowingStateLoss();
                    }
                });
            }
        });

        button_tts_disable = viewFragment.findViewById(R.id.button_tts_disable);
        button_tts_disable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same lazy shared-controller lookup as the enable button.
                TcpFeatureCtrl ctrl = null;
                if (myApp.getTcpFeatureCtrl() == null) {
                    ctrl = new TcpFeatureCtrl(ma);
                    myApp.setTcpFeatureCtrl(ctrl);
                }
                else {
                    ctrl = myApp.getTcpFeatureCtrl();
                }

                myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_TTS;
                // Same flow as the enable button, but records and sends "0", which turns the TTS
                // feature off.
                myApp.featureValue = "0";

                try {
                    ctrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_TTS, "0");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Navigation is skipped when the nav host container holds no fragment.
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (getActivity() == null) {
                            return;
                        }

                        // The disable path also goes on to page 019, so both choices lead to the
                        // same next page.
                        Fragment newFragment = new NewOnboardingPage019Fragment();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // Add this fragment to the nav host container,
                        // and add the transaction to the back stack so the user can navigate back
                        transaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                        transaction.add(R.id.nav_host_fragment, newFragment, getActivity().getString(R.string.title_new_onboarding_page019));
                        transaction.addToBackStack(getActivity().getString(R.string.title_new_onboarding_page019));
                        transaction.commitAllowingStateLoss();
                    }
                });
            }
        });

        button_back = viewFragment.findViewById(R.id.button_back);
        button_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Nothing is popped when the nav host container holds no fragment.
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (getActivity() == null) {
                            return;
                        }

                        // Pops the top back-stack entry. The pop is asynchronous and runs on the
                        // fragment manager's next pass.
                        getActivity().getSupportFragmentManager().popBackStack();

                        final MainActivity activity = MainActivity.instance();
                        if (activity == null) {
                            return;
                        }
                        // Fullscreen is set again 500 ms later, after the pop has been carried
                        // out. By then this fragment's onStop may have cleared the flag, and the
                        // page shown next would otherwise not be fullscreen.
                        activity.mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    activity.getWindow().setFlags(
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                } catch (Exception e) {
                                    // A failure to set the window flag is only printed.
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                    }
                });
            }
        });

        // 進fullscreen
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The image is loaded with Glide's disk and memory caches both bypassed, so it is decoded
        // fresh each time and not kept in those caches.
        imageView = viewFragment.findViewById(R.id.imageview);

        Glide
                .with(ma)
                .load(R.drawable.new_onboarding_page_018)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);

        // 檢查目前裝置是否有虛擬按鍵，沒有就隱藏底部按鈕區
        Log.cwd(TAG, "20220614 -- " + hasSoftKeys(((WindowManager) ma.getSystemService(Context.WINDOW_SERVICE))));
        // hasSoftKeys is called a second time here. When it returns false, the bottom button pane
        // is removed from layout with GONE, not just made invisible.
        if (!hasSoftKeys(((WindowManager) ma.getSystemService(Context.WINDOW_SERVICE)))) {
            LinearLayoutCompat bottom_button_pane = viewFragment.findViewById(R.id.bottom_button);
            bottom_button_pane.setVisibility(View.GONE);
        }

        return viewFragment;
    }

    /**
     * Forwards the Uri only when a listener is set; after onDetach nulls it, calls are dropped.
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
        // Dropped on detach so the fragment no longer refers to the old host.
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "20210723 20210119 OnboardingCaptionModesFragment -> onStart()");

        // The status bar and toolbar changes below need an attached activity.
        if (getActivity() == null) {
            return;
        }

        // 找一個變數綁定MainActivity
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // Sets the light status bar flag (dark icons) by day, with a bar colour chosen by the
        // app-wide night mode.
        clearLightStatusBar(getActivity());

        // Hides the activity's top toolbar and bottom navigation while this page is shown.
        ma.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toolbar mToolbar = ma.findViewById(R.id.top_toolbar);
                mToolbar.setVisibility(View.GONE);
                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                navView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // 找一個變數綁定MainActivity
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        // Repeats the hiding done in onStart, so the bars are hidden again on every resume.
        ma.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toolbar mToolbar = ma.findViewById(R.id.top_toolbar);
                mToolbar.setVisibility(View.GONE);
                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                navView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // 離開fullscreen
        if (getActivity() == null) {
            return;
        }
        // Clears the fullscreen flag that onCreateView set; the back button sets it again after a
        // delay.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void doBackButton() {

    }

    /**
     * Despite its name, this removes the light-status-bar flag, which gives light icons. It then
     * sets the status bar colour to caption_view_background_color_01. Below API 23 it does
     * nothing.
     */
    private void setLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));
        }
    }

    /**
     * Despite its name, this first sets the light-status-bar flag, which gives dark icons. It then
     * picks the bar colour from the app-wide default night mode. Below API 23 it does nothing.
     */
    private void clearLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flags);

            // Forced night mode gives a black bar with the light flag removed again and forced
            // day mode a white bar keeping the light flag set above.
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
                // Applies the flags read above with the light bit masked off, which undoes the set
                // just made.
                decorView.setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
            }
            else {
                // Any other night mode, such as follow-system, follows the system's night
                // setting: a black bar with the light flag removed again at night, else white.
                boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, night ? R.color.black : R.color.white));
                if (night) {
                    // Reads the current flags back from the decor view, clears the light bit and
                    // writes them again. This undoes the earlier set for the follow-system night
                    // case.
                    decorView = activity.getWindow().getDecorView();
                    flags = decorView.getSystemUiVisibility();
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    decorView.setSystemUiVisibility(flags);
                }
            }
        }
    }

    /**
     * Makes the status bar and navigation bar transparent.
     */
    private void transparentStatusAndNavigation() {
        //make fully Android Transparent Status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Only API 19 and 20 use the translucent window flags to draw behind the bars.
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and later, content is laid out behind the status and navigation bars while
            // the bars stay visible.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // On API 21 and later, both translucent flags are cleared again and the bars are painted
        // fully transparent instead. Both this block and the one above run on these versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Copies the window's layout attributes and ORs the bits in when on is true, or masks them out
     * when it is false. The copy is then written back, because editing it alone does not change
     * the window.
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
     * Returns true when the real display is larger than the area given to the app, which counts as
     * on-screen navigation keys. Example: a real height of 2340 against an app height of 2214
     * gives 126 > 0, so true. Equal sizes in both directions give false.
     */
    public static boolean hasSoftKeys(WindowManager windowManager){
        Display disp = windowManager.getDefaultDisplay();
        DisplayMetrics realSize = new DisplayMetrics();
        disp.getRealMetrics(realSize);

        int rh = realSize.heightPixels;
        int rw = realSize.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        disp.getMetrics(displayMetrics);
        int h = displayMetrics.heightPixels;
        int w = displayMetrics.widthPixels;

        // Either dimension is enough, which covers a navigation bar on the side in landscape as
        // well as at the bottom in portrait.
        return rw - w > 0 || rh - h > 0;
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri it was given.
         */
        void onFragmentInteraction(Uri uri);
    }

}
