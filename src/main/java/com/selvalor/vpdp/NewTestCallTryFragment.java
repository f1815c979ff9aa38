/*
 * Shows a full-screen prompt that offers a test call and then hands the user to the keypad or back
 * to settings. onCreateView picks a screen orientation from the auto-rotate setting and the tablet
 * resource flags. It also resets the stored test-call preference and the application's flag, and
 * registers this instance on the shared MyApplication object, which the button handlers later
 * read. The test-call button removes this screen, fills MyApplication with a fixed test number and
 * name, switches the bottom navigation to the keypad, and after a delay makes the keypad place the
 * call. onStart and onResume hide the toolbar and bottom navigation and set the prompt text.
 * onStart and onStop restyle the status bar for the current night mode.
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
import android.view.inputmethod.InputMethodManager;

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

public class NewTestCallTryFragment extends Fragment {
    private static final String TAG = "NewTestCallTryFragment";

    /**
     * Target view for the Glide image load at the end of onCreateView.
     */
    private ImageScaleView imageView = null;
    private AppCompatTextView textViewTitle = null;
    private AppCompatButton buttonTestCallTry = null;
    private AppCompatButton button = null;
    private AppCompatButton buttonDismiss = null;

    /**
     * Shared application object, set in onCreateView; the click handlers read and write its public
     * fields, so it must be set before any button is pressed.
     */
    private MyApplication myApp = null;

    private View viewFragment = null;

    /**
     * Handle to the private "preferences" file, opened in onCreateView and used there to reset the
     * test-call entry.
     */
    private SharedPreferences sharedPref;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * onButtonPressed forwards only while this is non-null, and onDetach resets it to null.
     */
    private OnFragmentInteractionListener mListener;

    public NewTestCallTryFragment() {
    }

    /**
     * Puts both strings in the arguments bundle so the framework keeps them when it recreates the
     * fragment; onCreate reads them back under the same keys.
     */
    public static NewTestCallTryFragment newInstance(String param1, String param2) {
        NewTestCallTryFragment fragment = new NewTestCallTryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the no-argument constructor has no bundle, so both fields stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_new_test_call_try, container, false);

        // With no activity, the inflated layout is returned without any listeners, text or image,
        // so neither button does anything.
        if (getActivity() == null) {
            return viewFragment;
        }

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return viewFragment;
        }

        // Reads the system auto-rotate setting, defaulting to 0 when it is absent. The value 0
        // locks the current orientation, 1 chooses by device class, and any other value leaves the
        // requested orientation unchanged.
        if (Settings.System.getInt(ma.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            // auto rotate is OFF
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);


            // LOCKED keeps whatever orientation the screen has at this moment rather than forcing
            // one.
            ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            Log.cwd(TAG, "20210730 - ACCELEROMETER_ROTATION : 0 - l:266");

        } else if (Settings.System.getInt(ma.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {

            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);

            Log.cwd(TAG, "20220615 02 isTablet: " + isTablet);
            Log.cwd(TAG, "20220615 02 isTablet600dp: " + isTablet600dp);
            Log.cwd(TAG, "20220615 02 isTablet720dp: " + isTablet720dp);

            // auto rotate is ON
            if (isTablet == true) {
                // Example: a device whose resources give isTablet600dp true and isTablet720dp
                // false may rotate freely. A device with only the 720dp flag keeps its current
                // orientation. Both flags true or both false fall to portrait.
                if (isTablet600dp == true && isTablet720dp == false) {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                } else if (isTablet600dp == false && isTablet720dp == true) {
                    // FULL_SENSOR is replaced at once by a fixed orientation that matches the
                    // current configuration, so a 720dp tablet stays in the orientation it was in
                    // when the view was built.
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                // Devices whose resources do not mark them as tablets are held in portrait.
                ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // The cast requires the manifest's application class to be MyApplication; any other class
        // throws ClassCastException here.
        myApp = (MyApplication) ma.getApplicationContext();

        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        sharedPref = ma.getSharedPreferences("preferences", 0);

        // Publishes this instance so the test-call handler can remove it through the application
        // object.
        myApp.newTestCallTryFragment = this;

        // Each time the view is built, the stored test-call entry is reset to "NO" and the
        // in-memory flag to false. apply writes to disk asynchronously.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("SELVALOR_TEST_CALL", "NO");
        editor.apply();

        myApp.bSelvaLorTestCallFlag = false;

        textViewTitle = viewFragment.findViewById(R.id.title);
        buttonTestCallTry = viewFragment.findViewById(R.id.button_test_call);
        // The dismiss button is found under the id "button".
        buttonDismiss = viewFragment.findViewById(R.id.button);

        // Test-call flow: remove this screen, load the test contact into MyApplication, switch to
        // the keypad tab, then press call on the keypad after a delay.
        buttonTestCallTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainActivity ma = MainActivity.instance();

                if (ma == null) {
                    return;
                }

                // Acts only while a fragment tagged with this screen's title is still added;
                // otherwise the click is ignored.
                if (ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_new_test_call_try)) != null) {
                    // The click already runs on the main thread, so runOnUiThread runs this block
                    // at once instead of queuing it.
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Guards against the fragment being detached between the click and
                            // this block.
                            if (getActivity() == null) {
                                return;
                            }

                            MainActivity ma = MainActivity.instance();

                            if (ma == null) {
                                return;
                            }

                            // Clears the fullscreen flag so the status bar shows again once this
                            // screen is gone.
                            ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                            FragmentManager fm = ma.getSupportFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();

                            // Removes the instance stored on MyApplication rather than this. The
                            // catch lets the commit still run if the removal throws.
                            try {
                                transaction.remove(myApp.newTestCallTryFragment);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // commitAllowingStateLoss lets the removal go through even after the
                            // activity has saved its state; the change is then lost if that state
                            // is restored.
                            transaction.commitAllowingStateLoss();

                            // Default wait, in milliseconds, before the keypad is asked to call,
                            // used when the keypad tab is already selected.
                            int delay = 300;

                            // The test contact is written before the tab switch and written again
                            // in the delayed task, so the keypad sees it whenever it reads these
                            // fields.
                            myApp.docUserNumber = "+15555550100";
                            myApp.keypadTextViewPhoneNumber = "+15555550100";
                            myApp.keypadTextViewPhoneName = "SelvaLor Test Call";

                            BottomNavigationView navView = ma.findViewById(R.id.nav_view);

                            if (navView != null) {
                                navView.setVisibility(View.VISIBLE);

                                // Example: with the settings tab selected, the tab switches to the
                                // keypad and the wait becomes 500 ms, giving the keypad fragment
                                // time to be added. With the keypad already selected, the wait
                                // stays at 300 ms.
                                if (navView.getSelectedItemId() == R.id.navigation_settings) {
                                    navView.setSelectedItemId(R.id.navigation_keypad);
                                    delay = 500;
                                } else if (navView.getSelectedItemId() == R.id.navigation_keypad) {
                                    delay = 300;
                                } else {
                                    navView.setSelectedItemId(R.id.navigation_keypad);
                                    delay = 500;
                                }

                                Log.cwd("OnBoarding", "20210517 - 027");

                            }

                            // Runs on the activity's handler after the chosen delay. If the keypad
                            // fragment is not found by then, nothing happens and no retry is made.
                            ma.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Looks the keypad up by its title tag; the cast throws if
                                    // another fragment type holds that tag.
                                    KeypadFragment fragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_keypad));
                                    if (fragment != null) {
                                        myApp.keypadTextViewPhoneNumber = "+15555550100";
                                        myApp.keypadTextViewPhoneName = "SelvaLor Test Call";
                                        myApp.docUserNumber = "+15555550100";
                                        myApp.incomingNumber = "+15555550100";
                                        fragment.setTextView_phoneNumber("SelvaLor Test Call");
                                        fragment.setTextView_phoneName(myApp.keypadTextViewPhoneName);
                                        // Asks the keypad to press its call button with the number
                                        // and name set just above.
                                        fragment.clickCallButton();
                                    }
                                }
                            }, delay);
                        }
                    });

                }

            }
        });

        // Dismiss flow: remove this screen, then restore the tab that was selected before.
        buttonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Proceeds only when the navigation host fragment exists in the activity.
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (getActivity() == null) {
                                return;
                            }

                            // Looks the screen up by its title tag rather than using this, and
                            // removes whatever fragment holds that tag.
                            Fragment mFragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_new_test_call_try));


                            if (mFragment != null) {

                                // Each nested runOnUiThread is already on the main thread, so the
                                // blocks run one after another, inline.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (getActivity() == null) {
                                            return;
                                        }

                                        MainActivity ma = MainActivity.instance();

                                        if (ma == null) {
                                            return;
                                        }

                                        // Shows the status bar again before the screen is removed.
                                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                                        FragmentManager fm = getActivity().getSupportFragmentManager();
                                        FragmentTransaction transaction = fm.beginTransaction();

                                        try {
                                            transaction.remove(mFragment);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        // Same state-loss trade-off as the test-call removal
                                        // above.
                                        transaction.commitAllowingStateLoss();

                                        ma.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                                                if (navView != null) {
                                                    // If the settings tab is selected, a new
                                                    // SettingsSupportFragment is added over the
                                                    // navigation host. It slides in from the bottom with
                                                    // no exit animation.
                                                    if (navView.getSelectedItemId() == R.id.navigation_settings) {
                                                        navView.setSelectedItemId(R.id.navigation_settings);

                                                        SettingsSupportFragment fragment = new SettingsSupportFragment();

                                                        FragmentManager fm = ma.getSupportFragmentManager();
                                                        FragmentTransaction transaction = fm.beginTransaction();

                                                        transaction.setCustomAnimations(
                                                                R.anim.anim_slide_in_bottom,  // enter
                                                                0  // exit
                                                        );

                                                        String tag = ma.getString(R.string.title_settings_support);

                                                        transaction.add(R.id.nav_host_fragment, fragment, tag);
                                                        // A back-stack entry with no name, so the back key
                                                        // pops the settings support screen.
                                                        transaction.addToBackStack(null);
                                                        transaction.commitAllowingStateLoss();

                                                    } else {
                                                        // With the keypad tab selected, reselecting it
                                                        // brings the keypad back. Any other tab gets no
                                                        // action.
                                                        if (navView.getSelectedItemId() == R.id.navigation_keypad) {
                                                            navView.setSelectedItemId(R.id.navigation_keypad);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });

                }
            }
        });

        imageView = viewFragment.findViewById(R.id.imageview);

        // Caching is turned off on disk and in memory, so the drawable is decoded again on every
        // view creation.
        Glide.with(ma).load(R.drawable.new_onboarding_page_004).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);

        boolean result1 = hasSoftKeys((WindowManager) ma.getSystemService(Context.WINDOW_SERVICE));

        Log.cwd(TAG, "20220614 -- " + result1);

        // Without on-screen navigation keys, the bottom button row is hidden. The catch covers a
        // layout that lacks that row, where findViewById returns null.
        if (result1 == false) {
            try {
                LinearLayoutCompat linear = viewFragment.findViewById(R.id.bottom_button);
                linear.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return viewFragment;
    }

    /**
     * Forwards the URI to the listener when one is set; otherwise the call does nothing.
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

    /**
     * Clears the listener and makes sure the activity's window is no longer fullscreen once this
     * fragment leaves.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "20220427 20210723 20210119 NewTestCallTryFragment -> onStart()");

        if (getActivity() == null) {
            return;
        }

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // Colours the status bar for the current night mode as the screen becomes visible.
        clearLightStatusBar(getActivity());

        // Hides the top toolbar and the bottom navigation so this prompt fills the screen.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                Toolbar top_toolbar = ma.findViewById(R.id.top_toolbar);
                top_toolbar.setVisibility(View.GONE);
                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                navView.setVisibility(View.GONE);
            }
        });

        // Dismisses any open keyboard; getView is non-null here because onCreateView has already
        // returned the view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        BottomNavigationView navView = ma.findViewById(R.id.nav_view);

        // Picks the prompt text. Without a bottom navigation view, or with a tab other than
        // settings selected, the text includes the setup-complete sentence. With the settings tab
        // selected, it starts at "Make a test call".
        if (navView == null) {

            SpannableStringBuilder mTotalSpannableString = new SpannableStringBuilder();

            SpannableString mLabelSpannableString1 = new SpannableString("Your SelvaLor app setup is complete! ");

            SpannableString mLabelSpannableString2 = new SpannableString("Make a test call");
            // The bold span covers the whole phrase, from 0 to its length. EXCLUSIVE_EXCLUSIVE
            // keeps text inserted at either edge from becoming bold.
            mLabelSpannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0, mLabelSpannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString mLabelSpannableString3 = new SpannableString(" to our automated system to see how captioned calls work on the app.");

            mTotalSpannableString.append(mLabelSpannableString1);
            mTotalSpannableString.append(mLabelSpannableString2);
            mTotalSpannableString.append(mLabelSpannableString3);

            textViewTitle.setText(mTotalSpannableString);

        } else {

            if (navView.getSelectedItemId() == R.id.navigation_settings) {

                SpannableStringBuilder mTotalSpannableString = new SpannableStringBuilder();

                SpannableString mLabelSpannableString1 = new SpannableString("Make a test call");
                mLabelSpannableString1.setSpan(new StyleSpan(Typeface.BOLD), 0, mLabelSpannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString mLabelSpannableString2 = new SpannableString(" to our automated system to see how captioned calls work on the app.");

                mTotalSpannableString.append(mLabelSpannableString1);
                mTotalSpannableString.append(mLabelSpannableString2);

                textViewTitle.setText(mTotalSpannableString);

            } else {
                SpannableStringBuilder mTotalSpannableString = new SpannableStringBuilder();

                SpannableString mLabelSpannableString1 = new SpannableString("Your SelvaLor app setup is complete! ");

                SpannableString mLabelSpannableString2 = new SpannableString("Make a test call");
                mLabelSpannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0, mLabelSpannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString mLabelSpannableString3 = new SpannableString(" to our automated system to see how captioned calls work on the app.");

                mTotalSpannableString.append(mLabelSpannableString1);
                mTotalSpannableString.append(mLabelSpannableString2);
                mTotalSpannableString.append(mLabelSpannableString3);

                textViewTitle.setText(mTotalSpannableString);
            }

        }

    }

    /**
     * Hides the toolbar and bottom navigation again on every resume.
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
                Toolbar top_toolbar = getActivity().findViewById(R.id.top_toolbar);
                top_toolbar.setVisibility(View.GONE);

                BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
                navView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Restyles the status bar for the night mode as the screen stops.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (getActivity() == null) {
            return;
        }

        clearLightStatusBar(getActivity());

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
    }

    /**
     * On API 23 and above, removes the light-status-bar flag so the icons are drawn light, and
     * colours the bar with the caption background colour. The flag only exists from API 23.
     */
    private void setLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));
        }
    }

    /**
     * On API 23 and above, first sets the light-status-bar flag so the icons are drawn dark, then
     * picks the bar colour from the night mode below.
     */
    private void clearLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flags);

            // Night mode yes gives a black bar with the flag removed again and no gives a white
            // bar. Any other mode (for example follow-system) follows the system's night setting:
            // black with the flag removed again at night, else white.
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
            } else {
                // Masks uiMode down to its night bits. Example: a system in dark theme gives
                // UI_MODE_NIGHT_YES, so the bar turns black and the flag is removed.
                boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, night ? R.color.black : R.color.white));
                if (night) {
                    View decorView1 = activity.getWindow().getDecorView();
                    int flags1 = decorView1.getSystemUiVisibility();
                    flags1 &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    decorView1.setSystemUiVisibility(flags1);
                }
            }
        }
    }

    public void doBackButton() {
    }

    /**
     * Callback a host can supply to receive URIs from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Makes the status and navigation bars transparent and lets the content draw behind them. On
     * API 19 and 20 this uses translucent window flags. On API 21 and above those flags are
     * cleared and both bar colours are set to transparent.
     */
    private void transparentStatusAndNavigation() {
        //make full transparent statusBar
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // The layout flags keep the content size stable while it extends under both system
            // bars.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            );
        }
        if (Build.VERSION.SDK_INT >= 21) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Example: bits 0x4 with on true ORs 0x4 into the window flags, and with on false masks it
     * out. setAttributes applies the edited parameters back to the window.
     */
    private void setWindowFlag(final int bits, boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        if (on) {
            layoutParams.flags |= bits;
        } else {
            layoutParams.flags &= ~bits;
        }
        win.setAttributes(layoutParams);
    }

    /**
     * Compares the full physical display size with the size available to apps. Example: a real
     * height of 2340 px and a usable height of 2214 px differ by 126, so the method returns true.
     * Equal sizes return false.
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
