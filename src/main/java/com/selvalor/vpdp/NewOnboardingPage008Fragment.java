/*
 * Shows an onboarding screen that asks for permission to read contacts, and moves on to the next
 * onboarding page whichever button is pressed and whatever the user answers. onCreateView sets the
 * requested screen orientation from the system auto-rotate setting and the tablet resource flags.
 * It also builds a bold-then-normal title, loads a picture with Glide with caching off, and hides
 * a bottom button bar when hasSoftKeys finds no on-screen navigation keys. Continue goes through a
 * permission launcher registered when the fragment is constructed, and both its callback and the
 * Later button add the next page over the nav host container. A grant also reloads contacts when
 * the application's list is empty, while onStart and onResume hide the activity's toolbar and
 * bottom navigation.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Onboarding page asking for access to the contact list.
 * Use the {@link NewOnboardingPage008Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class NewOnboardingPage008Fragment extends Fragment {
    /**
     * Log tag used by every logging call in this class.
     */
    private static final String TAG = "NewOnboardingPage008Fragment";

    /**
     * Set in onCreateView, which runs before either button can be pressed; the permission callback
     * depends on this because it reads contactsListItemsArrayList and contactsFragment from it.
     */
    private MyApplication myApp;
    private SharedPreferences sharedPref;
    private View viewFragment;
    private AppCompatTextView textViewTitle;

    private AppCompatButton button_continue;
    private AppCompatButton button_later;

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * onButtonPressed forwards only while this is non-null, and onDetach sets it back to null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through a public no-argument constructor, so any values
     * must travel in the arguments Bundle rather than through constructor parameters.
     */
    public NewOnboardingPage008Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewOnboardingPage008Fragment.
     */
    public static NewOnboardingPage008Fragment newInstance(String param1, String param2) {
        // Storing the parameters in the arguments Bundle lets them survive recreation, because the
        // framework restores the arguments but not plain fields.
        NewOnboardingPage008Fragment fragment = new NewOnboardingPage008Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor, and mParam1
        // and mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    private ImageScaleView imageView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment= inflater.inflate(R.layout.fragment_new_onboarding_page_008, container, false);
        // Returning early here gives back the inflated view with no listeners attached, so its
        // buttons do nothing.
        if(getActivity() == null) return viewFragment;
        MainActivity ma = MainActivity.instance();
        if(ma == null)  return viewFragment;
        // A value of 0 means auto-rotate is off, and 0 is also the default when the setting cannot
        // be read; SCREEN_ORIENTATION_LOCKED then keeps whatever orientation is current.
        if(android.provider.Settings.System.getInt(ma.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            getResources().getBoolean(R.bool.isTablet);
            getResources().getBoolean(R.bool.isTablet600dp);
            getResources().getBoolean(R.bool.isTablet720dp);
            ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            Log.cwd(TAG, "20210730 - ACCELEROMETER_ROTATION : 0 - l:266");
        } else if(android.provider.Settings.System.getInt(ma.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            // With auto-rotate on: a tablet with only isTablet600dp gets full sensor rotation, and
            // a tablet with only isTablet720dp is fixed to its current orientation. A tablet with
            // both flags or neither is forced to portrait, as is every non-tablet; for example,
            // isTablet true with both size flags true ends in the inner else and gets portrait.
            if (getResources().getBoolean(R.bool.isTablet)) {
                if (getResources().getBoolean(R.bool.isTablet600dp) && !getResources().getBoolean(R.bool.isTablet720dp)) {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                } else if(!getResources().getBoolean(R.bool.isTablet600dp) && getResources().getBoolean(R.bool.isTablet720dp)) {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    // 1 is Configuration.ORIENTATION_PORTRAIT; any other value, including
                    // undefined (0), selects landscape.
                    if(getResources().getConfiguration().orientation == 1) // Portrait
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    else
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // The cast requires the application class to be MyApplication.
        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Registers this instance on the shared application object so other code can reach the
        // page.
        myApp.newOnboardingPage008Fragment = this;

        textViewTitle = (AppCompatTextView) viewFragment.findViewById(R.id.title);

        // Title: bold lead-in followed by normal text
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The bold span covers only the first string; str2 carries no span, so the appended
        // sentence stays at normal weight.
        SpannableString str1 = new SpannableString("Allow contact list access");
        str1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString str2 = new SpannableString(" to sync your existing contacts with our app for easier dialing.");
        ssb.append(str1);
        ssb.append(str2);
        textViewTitle.setText(ssb);

        button_continue = (AppCompatButton) viewFragment.findViewById(R.id.button_continue);
        button_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer arrives in requestPermissionLauncher's callback; if the permission is
                // already held, the contract returns true without showing a dialog.
                requestPermissionLauncher.launch(
                        Manifest.permission.READ_CONTACTS);
            }
        });
        button_later = (AppCompatButton) viewFragment.findViewById(R.id.button_later);
        button_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the nav host container holds no fragment. Otherwise it follows
                // the same navigation as the permission callback but never touches contacts.
                if(getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) == null)  return;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if(getActivity() == null) return;
                        NewOnboardingPage011Fragment newOnboardingPage011Fragment = new NewOnboardingPage011Fragment();
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right,0);
                        // add, rather than replace, keeps this page underneath the new one. The
                        // back-stack entry lets Back reveal this page again.
                        fragmentTransaction.add(R.id.nav_host_fragment, newOnboardingPage011Fragment, getActivity().getString(R.string.title_new_onboarding_page011));
                        fragmentTransaction.addToBackStack(null);
                        // commitAllowingStateLoss commits even after the activity has saved its
                        // state, but that transaction is then not restored if the activity is
                        // recreated.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        });
        // Let the layout extend beyond the screen bounds
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        imageView = viewFragment.findViewById(R.id.imageview);

        // Both the disk cache and the memory cache are bypassed, so the drawable is decoded again
        // each time the view is created.
        Glide.with(ma)
                .load(R.drawable.new_onboarding_page_008)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
        Log.cwd(TAG, "20220614 -- " + hasSoftKeys((WindowManager) ma.getSystemService(Context.WINDOW_SERVICE)));
        // hasSoftKeys is evaluated once for the log and again here. The bottom button bar is
        // removed from the layout only when no navigation bar area is detected.
        if (!hasSoftKeys((WindowManager) ma.getSystemService(Context.WINDOW_SERVICE))) {
            LinearLayoutCompat bottom_button = (LinearLayoutCompat) viewFragment.findViewById(R.id.bottom_button);
            bottom_button.setVisibility(View.GONE);
        }
        return viewFragment;
    }

    /**
     * Forwards the URI to the listener, and silently does nothing when no listener is set.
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
    public void onStart() { // called when fragment becomes visible
        super.onStart();
        Log.d(TAG, "20210723 20210119 OnboardingCaptionModesFragment -> onStart()");
        if(getActivity() == null) return;
        MainActivity ma = MainActivity.instance();
        if(ma == null) return;
        // Sets the status bar colour and icon style before the toolbar and navigation are hidden.
        clearLightStatusBar(getActivity());
        // onStart already runs on the main thread, so runOnUiThread executes the runnable
        // immediately instead of queueing it.
        ma.runOnUiThread(new Runnable() {
            public void run() {
                Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
                toolbar.setVisibility(View.GONE);
                Log.cwd(TAG, "20230426 03 toolbar.gone");
                BottomNavigationView bottomNavigationView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                bottomNavigationView.setVisibility(View.GONE);
            }
        });
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView() is non-null at this point because onCreateView returned a view. The view's
        // window token tells the input method which window's keyboard to close.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
    @Override
    public void onResume() { // called when fragment is (re-)visible
        super.onResume();
        // Repeats the hiding done in onStart on every resume, so the bars are hidden again
        // whenever this page returns to the foreground.
        MainActivity ma = MainActivity.instance();
        if(ma == null)  return;
        ma.runOnUiThread(new Runnable() {
            public void run() {
                Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
                toolbar.setVisibility(View.GONE);
                Log.cwd(TAG, "20230426 03 toolbar.gone");
                BottomNavigationView bottomNavigationView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                bottomNavigationView.setVisibility(View.GONE);
            }
        });
    }
    @Override
    public void onStop() {
        super.onStop();
        getActivity();
    }

    /**
     * Clearing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives light icons, which suit the colored bar set
     * on the next line; the flag only exists from API 23 (M).
     */
    private void setLightStatusBar(Activity mActivity){ // set status bar icons light
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = mActivity.getWindow().getDecorView();
            view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.caption_view_background_color_01));
        }
    }

    /**
     * Forced night mode gives a black bar and forced light mode a white bar, both keeping the
     * light-bar flag and so dark icons. Any other mode, such as MODE_NIGHT_FOLLOW_SYSTEM, gives a
     * white bar with the flag cleared again, which leaves light icons.
     */
    private void clearLightStatusBar(Activity mActivity){ // set status bar icons dark, depending on night mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = mActivity.getWindow().getDecorView();
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) { // Dark Mode
                mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.black));
            } else if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) { // Light Mode
                mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.white));
            } else { // Default Mode
                mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.white));
                View mView = mActivity.getWindow().getDecorView();
                mView.setSystemUiVisibility(mView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * On API 19–20 the translucent flags are switched on. From API 19 the layout is drawn behind
     * the status and navigation bars. From API 21 the translucent flags are cleared again so that
     * the transparent bar colours set below take effect.
     */
    private void transparentStatusAndNavigation() {
        //make full transparent statusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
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
     * Callback through which onButtonPressed reports a URI to a host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Register the permissions callback, which handles the user's response to the
     * system permissions dialog.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        // Same navigation as the Later button, so the user moves on whether or not
                        // permission was granted.
                        if(getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) == null)  return;
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if(getActivity() == null) return;
                                NewOnboardingPage011Fragment newOnboardingPage011Fragment = new NewOnboardingPage011Fragment();
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right,0);
                                fragmentTransaction.add(R.id.nav_host_fragment, newOnboardingPage011Fragment, getActivity().getString(R.string.title_new_onboarding_page011));
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commitAllowingStateLoss();
                                // The grant result only decides whether contacts are loaded; the
                                // navigation above runs first in either case.
                                if (isGranted) {
                                    // Load contacts if none are loaded yet
                                    if(myApp.contactsListItemsArrayList.size() == 0) {
                                        android.util.Log.d(TAG, "20210723 02 -  20210519 20210418 - 20200921 0003 - myApp.contactsListItemsArrayList.size: " + myApp.contactsListItemsArrayList.size());
                                        // Skips the reload when MainActivity no longer has a live
                                        // instance.
                                        if (MainActivity.instance() == null) return;
                                        myApp.contactsFragment.updateContacts();
                                    }
                                }
                            }
                        });
                    });

    public void doBackButton(){

    }

    /**
     * getRealMetrics reports the full screen, while getMetrics excludes the area taken by system
     * bars such as the navigation bar. Any positive difference therefore counts as soft keys: a
     * real height of 2400 against a display height of 2274 gives 126 > 0, so the result is true.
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
}
