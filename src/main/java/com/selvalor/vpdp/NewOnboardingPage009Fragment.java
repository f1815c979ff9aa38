/*
 * Shows an onboarding page with a bold-prefixed message and an image, and on a button press
 * requests a chain of runtime permissions, after which it adds NewOnboardingPage010Fragment into
 * nav_host_fragment. onCreateView sets the requested orientation from the system auto-rotate
 * setting and tablet resource flags, registers this instance on the application object and hides
 * the bottom button when hasSoftKeys finds no difference in metrics. onStart and onResume hide the
 * top toolbar and bottom navigation, and onStart also restyles the status bar. Most steps reach
 * the host through the static MainActivity.instance() and return early when it is null.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewOnboardingPage009Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewOnboardingPage009Fragment extends Fragment {
    /**
     * Log tag, taken from the class name so it follows a rename.
     */
    private static final String      TAG             = NewOnboardingPage009Fragment.class.getSimpleName();
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View     viewFragment;
    private MyApplication myApp;

    /**
     * Filled from the arguments in onCreate, and left null when the fragment has no arguments
     * bundle.
     */
    private String mParam1;
    private String mParam2;
    private AppCompatTextView                                    textViewTitle;
    private AppCompatButton                                      button;
    /**
     * Target of the Glide load in onCreateView.
     */
    private ImageScaleView imageView;

    /**
     * onButtonPressed forwards to it only when it is non-null, and onDetach resets it to null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Opened in onCreateView on the file named "preferences" with mode 0, which is
     * Context.MODE_PRIVATE.
     */
    private SharedPreferences sharedPref;

    /**
     * The framework recreates fragments through this no-argument constructor, so any parameters
     * must travel in the arguments bundle rather than in constructor fields.
     */
    public NewOnboardingPage009Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewOnboardingPage009Fragment.
     */
    public static NewOnboardingPage009Fragment newInstance(String param1, String param2) {
        // The values go into setArguments so they survive recreation and are read back in
        // onCreate.
        NewOnboardingPage009Fragment fragment = new NewOnboardingPage009Fragment();
        Bundle                        args     = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guard for instances built with the plain constructor, which have no arguments.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Second step of the permission chain, used only after READ_CONTACTS is found granted.
     * isGranted is not read, so granting or refusing both lead to page 010. It is registered in a
     * field initializer because the Activity Result API requires registration before the fragment
     * is started.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher1 = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                // Navigation happens only while a fragment sits in nav_host_fragment, so the new
                // page has a host container to go into.
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback can run after this fragment is detached, so the
                            // activity is checked again inside the runnable.
                            if (getActivity() == null) return;

                            NewOnboardingPage010Fragment newOnboardingCaptionModesFragment = new NewOnboardingPage010Fragment();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // The second argument 0 gives no exit animation, so this page stays
                            // still while page 010 slides in over it.
                            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                            // add rather than replace keeps this page alive underneath the new
                            // one.
                            fragmentTransaction.add(R.id.nav_host_fragment, newOnboardingCaptionModesFragment, getActivity().getString(R.string.title_new_onboarding_page010));
                            // Back from page 010 pops this transaction and shows this page again.
                            fragmentTransaction.addToBackStack(null);
                            // A permission result can arrive after the activity saved its state,
                            // where a plain commit would throw, so the transaction is committed
                            // even at the risk of losing it on restore.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
            });

    /**
     * First step of the chain, launched by the button. Its own isGranted value is not consulted.
     * The next step depends only on whether READ_CONTACTS is already granted.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                // Without the MainActivity singleton the permission check below has no context, so
                // the page moves straight on to page 010.
                MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;

                                NewOnboardingPage010Fragment newOnboardingCaptionModesFragment = new NewOnboardingPage010Fragment();
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                                fragmentTransaction.add(R.id.nav_host_fragment, newOnboardingCaptionModesFragment, getActivity().getString(R.string.title_new_onboarding_page010));
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commitAllowingStateLoss();
                            }
                        });
                    }
                    return;
                }

                Log.cwd(TAG, "20220908 01 - requestPermissionLauncher");
                // When READ_CONTACTS is granted, navigation is left to the second launcher's
                // result. When it is not granted, page 010 is added here directly.
                if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    Log.cwd(TAG, "20220908 01 - requestPermissionLauncher - READ_PHONE_STATE == PERMISSION_GRANTED");
                    requestPermissionLauncher1.launch(Manifest.permission.WRITE_CONTACTS);
                } else {
                    Log.cwd(TAG, "20220908 01 - requestPermissionLauncher - READ_PHONE_STATE != PERMISSION_GRANTED");
                    if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;

                                NewOnboardingPage010Fragment newOnboardingCaptionModesFragment = new NewOnboardingPage010Fragment();
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                                fragmentTransaction.add(R.id.nav_host_fragment, newOnboardingCaptionModesFragment, getActivity().getString(R.string.title_new_onboarding_page010));
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commitAllowingStateLoss();
                            }
                        });
                    }
                }
            });

    /**
     * Besides inflating the view, this registers the fragment with the application, builds the
     * title, wires the button, loads the image and may hide the bottom button.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_new_onboarding_page_009, container, false);
        // These early returns hand back the bare layout, with no text, listener or image set.
        if (getActivity() == null) return viewFragment;
        if (MainActivity.instance() == null) return viewFragment;

        // A value of 0 means auto-rotate is off, so the screen is fixed in whatever orientation it
        // has now. Values other than 0 and 1 match neither branch and leave the orientation
        // unchanged.
        if (Settings.System.getInt(MainActivity.instance().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            boolean isTablet    = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600 = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720 = getResources().getBoolean(R.bool.isTablet720dp);
            MainActivity.instance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            Log.cwd(TAG, "20210730 - ACCELEROMETER_ROTATION : 0 - l:266");
        } else if (Settings.System.getInt(MainActivity.instance().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            // With auto-rotate on: a 600dp-only tablet rotates freely. A 720dp-only tablet gets
            // FULL_SENSOR and then is immediately pinned to its current orientation, for example
            // LANDSCAPE when held sideways. Both flags, neither flag or a phone get PORTRAIT.
            boolean isTablet    = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600 = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720 = getResources().getBoolean(R.bool.isTablet720dp);
            if (isTablet) {
                if (isTablet600 && !isTablet720) {
                    // tablet 600dp
                    MainActivity.instance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                } else if (!isTablet600 && isTablet720) {
                    // tablet 720dp
                    MainActivity.instance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        MainActivity.instance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        MainActivity.instance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    MainActivity.instance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                MainActivity.instance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // The cast holds only while the application class is MyApplication.
        myApp = (MyApplication) MainActivity.instance().getApplicationContext();

        sharedPref = MainActivity.instance().getSharedPreferences("preferences",0);

        // Lets other code reach this page instance through the application object.
        myApp.newOnboardingPage009Fragment = this;

        textViewTitle = viewFragment.findViewById(R.id.title);

        // Only the first sentence is bold. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at the
        // span's edges from turning bold, and the description is appended as plain text.
        SpannableStringBuilder builder       = new SpannableStringBuilder();
        SpannableString        spannableStringTitle = new SpannableString("That's all the permissions we needed!");
        spannableStringTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStringTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString spannableStringDesc = new SpannableString(" Now we can guide you through our service and personalize your experience.");

        builder.append(spannableStringTitle);
        builder.append(spannableStringDesc);

        textViewTitle.setText(builder);

        button = (AppCompatButton) viewFragment.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ask for the call permission; the result opens page 010
                requestPermissionLauncher.launch(Manifest.permission.CALL_PHONE);
            }
        });

        // Lets the activity window lay out past the screen edges, under the system bars. The flag
        // is set on the shared activity window, not on this fragment's view.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        imageView     = (ImageScaleView) viewFragment.findViewById(R.id.imageview);

        // Disk caching is off and the memory cache is skipped, so the drawable is decoded again on
        // every load.
        Glide.with(MainActivity.instance())
                .load(R.drawable.new_onboarding_page_009)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);

        // The same check runs twice, once for the log and once for the decision.
        Log.cwd(TAG, "20220614 -- " + hasSoftKeys((WindowManager) MainActivity.instance().getSystemService(Context.WINDOW_SERVICE)));
        if (!hasSoftKeys((WindowManager) MainActivity.instance().getSystemService(Context.WINDOW_SERVICE))) {
            // Hide the bottom button on devices without soft navigation keys
            LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) viewFragment.findViewById(R.id.bottom_button);
            linearLayoutCompat.setVisibility(View.GONE);
        }

        return viewFragment;
    }

    /**
     * Relays a Uri to the host only when a listener is attached.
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
        Log.d(TAG, "20210723 20210119 OnboardingCaptionModesFragment -> onStart()");

        if (getActivity() == null            ) return;
        MainActivity ma = MainActivity.instance();
        if (ma          == null              ) return;

        // Restyles the status bar before the bars are hidden. On API 23 and above, which mode
        // applies depends on the app's default night mode.
        clearLightStatusBar(getActivity());

        // onStart runs on the main thread, and Activity.runOnUiThread runs the runnable at once
        // when called from the UI thread.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toolbar top_toolbar = getActivity().findViewById(R.id.top_toolbar);
                top_toolbar.setVisibility(View.GONE);
                Log.cwd(TAG, "20230426 03 toolbar.gone");

                BottomNavigationView bottomNavigationView = ma.findViewById(R.id.nav_view);
                bottomNavigationView.setVisibility(View.GONE);
            }
        });

        // Closes any keyboard left open by an earlier page. It uses this fragment's window token,
        // so the view must already exist.
        InputMethodManager imm = (InputMethodManager) ma.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeats the bar hiding on every resume, looking the views up through MainActivity rather
        // than getActivity.
        final MainActivity ma = MainActivity.instance();
        if (ma          == null              ) return;

        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toolbar top_toolbar = ma.findViewById(R.id.top_toolbar);
                top_toolbar.setVisibility(View.GONE);
                Log.cwd(TAG, "20230426 03 toolbar.gone");

                BottomNavigationView bottomNavigationView = ma.findViewById(R.id.nav_view);
                bottomNavigationView.setVisibility(View.GONE);
            }
        });
    }

    public void doBackButton() {
    }

    @Override
    public void onStop() {
        super.onStop();

        Activity activity = getActivity();
    }

    public static interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Removes SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives light status icons, and sets a themed
     * bar color. It does nothing below API 23.
     */
    private void setLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));
        }
    }

    /**
     * Sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for dark icons. Night mode gives a black bar and day
     * mode a white bar. Any other default mode, such as follow-system, gets a white bar and the
     * flag removed again, leaving light icons.
     */
    private void clearLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            // Dark mode: AppCompatDelegate.MODE_NIGHT_YES == 2
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.black));
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                // Light mode: AppCompatDelegate.MODE_NIGHT_NO == 1
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.white));
            } else {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.white));
                decorView = activity.getWindow().getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * On API 19 to 20 only, translucent status and navigation flags are set. From API 19 the
     * layout extends behind both bars. From API 21 the translucent flags are cleared again and
     * both bars are painted transparent instead.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void transparentStatusAndNavigation() {

        //make full transparent statusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            );
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Read-modify-write of the window flags. For example, with flags 0b0110 and bits 0b0010,
     * on=false gives 0b0100 and on=true leaves 0b0110. setAttributes is needed because changing
     * the copy alone has no effect on the window.
     */
    private void setWindowFlag(final int bits, boolean on) {
        Window          win         = getActivity().getWindow();
        WindowManager.LayoutParams winParams   = win.getAttributes();
        int                        winParamss = winParams.flags;
        if (on) {
            winParamss |= bits;
        } else {
            winParamss &= ~bits;
        }
        winParams.flags = winParamss;
        win.setAttributes(winParams);
    }

    /**
     * Compares the full physical display size from getRealMetrics with the area left to the app
     * from getMetrics. For example, a real size of 1080x2400 against an app area of 1080x2274
     * gives a 126-pixel gap and returns true. Any positive gap in either dimension counts,
     * whatever occupies it.
     */
    public static boolean hasSoftKeys(WindowManager windowManager){
        Display      d            = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int            realHeight         = realDisplayMetrics.heightPixels;
        int            realWidth          = realDisplayMetrics.widthPixels;
        DisplayMetrics  displayMetrics     = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int            displayHeight      = displayMetrics.heightPixels;
        int            displayWidth       = displayMetrics.widthPixels;
        return  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }
}
