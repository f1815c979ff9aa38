/*
 * Shows a splash screen that hides the host activity's top toolbar and bottom navigation, then
 * decides from saved preferences how to leave it. onCreateView sets the requested orientation from
 * the system auto-rotate setting, inflates the layout and caches the application object and the
 * "preferences" store that onStart relies on. onStart hides the bars again and shows the recents
 * red dot if a missed call is stored. If the APP_ACTION_REGISTER preference is unset, it hands off
 * to the activity's splash handler; otherwise it removes the nav host fragment itself, selects the
 * keypad tab and records the first-run test-call preference. onStop restores the status bar and
 * the bars, and the MainActivity singleton and MyApplication fields are the state shared
 * throughout.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;

public class SplashScreenFragment extends Fragment {

    /**
     * Log tag passed to every Log.cwd call in this class.
     */
    private static final String TAG = "SplashScreenFragment";
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copies of the two arguments; they stay null when the fragment was created without an
     * arguments bundle.
     */
    private String mReqParam1;
    private String mReqParam2;

    /**
     * Root of the inflated layout, returned from onCreateView whether or not the activity
     * singleton is available.
     */
    private View viewFragment;

    private OnFragmentInteractionListener mListener;

    /**
     * The "preferences" store opened in onCreateView; onStart reads the missed-call, register and
     * test-call keys from it.
     */
    private SharedPreferences sharedPref;

    /**
     * Application object whose icaSplashViewFlag is set to 1 in onCreateView, onStart and onStop.
     */
    private MyApplication myApp;

    public void doBackButton() {
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SplashScreenFragment.
     */
    public static SplashScreenFragment newInstance(String param1, String param2) {
        SplashScreenFragment fragment = new SplashScreenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set through setArguments are kept by the framework when the fragment is
        // re-created, so onCreate can read them again.
        fragment.setArguments(args);
        return fragment;
    }

    public SplashScreenFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mReqParam1 = getArguments().getString(ARG_PARAM1);
            mReqParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // auto-rotate off: lock the current orientation
        if(Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0)
        {
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            Log.cwd(TAG,"20210730 - ACCELEROMETER_ROTATION : 0 - l:126");
        }
        else  if(Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
        {
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);
            // With auto-rotate on, tablets and phones both get FULL_SENSOR, which allows all four
            // orientations. A setting value other than 0 or 1 leaves the requested orientation
            // unchanged.
            if(isTablet)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            else
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }



        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        viewFragment = view;

        MainActivity ma = MainActivity.instance();
        // Without the activity singleton the view is returned early, so the bars stay visible and
        // myApp and sharedPref are never set.
        if(ma == null) return viewFragment;

        Toolbar topToolbar = ma.findViewById(R.id.top_toolbar);
        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        // The toolbar and navigation view belong to the activity's layout, so hiding them is
        // posted to the activity's UI thread.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topToolbar.setVisibility(View.GONE);
                navView.setVisibility(View.GONE);
            }
        });

        myApp = ((MyApplication) ma.getApplicationContext());
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Sets the splash flag to 1; onStart and onStop write the same value again.
        myApp.icaSplashViewFlag = 1;

        return viewFragment;
    }


    /**
     * Forwards the URI only while a listener is held; onDetach sets it back to null.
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
        // These checks end onStart before getActivity() or the singleton is dereferenced below.
        if(getActivity() == null) return;
        MainActivity ma = MainActivity.instance();
        if(ma == null) return;

        Toolbar topToolbar = ma.findViewById(R.id.top_toolbar);
        BottomNavigationView navView = ma.findViewById(R.id.nav_view);

        // Repeats the hide from onCreateView 100 ms later on the activity's handler, so that any
        // change made to the bars within that window ends with them hidden.
        ma.mHandler.postDelayed(new Runnable() {
            public void run() {
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        topToolbar.setVisibility(View.GONE);
                        navView.setVisibility(View.GONE);
                    }
                });
            }
        }, 100);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes any soft keyboard open on this window; getView() is available here because
        // onStart runs after onCreateView has returned the view.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        myApp.icaSplashViewFlag = 1;

        // A stored missed-call flag shows the recents red dot at once; when it is false, only a
        // log line is written.
        if(sharedPref.getBoolean("RECENTS_MISSED_CALL_FLAG", false) == true)
        {
            Log.cwd(TAG,"20220616 01 201 RECENTS_MISSED_CALL_FLAG : true");
            ma.displayRecentsTabRedDot(true);
        }else{
            Log.cwd(TAG,"20220616 01 202 RECENTS_MISSED_CALL_FLAG : false");
        }

        // This flag, false by default, picks the path. False posts message 201 to the activity's
        // splash handler and leaves closing the splash to it; true closes the splash from this
        // fragment.
        boolean bAccountLoginFailed = sharedPref.getBoolean("APP_ACTION_REGISTER", false);

        if(bAccountLoginFailed  == false)
        {
            // The Handler is bound to the thread running onStart, and the getActivity check drops
            // the message if the fragment was detached during the 200 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() == null) return;
                    ma.splashHandler.sendEmptyMessage(201);
                }
            }, 200);
        }else{
            // With a live core and no calls, the splash closes after 1500 ms and the red dot is
            // retried at 2500 ms. With one or more calls, it closes at once. With no core, it
            // closes after 1500 ms through commitNow.
            if(LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                if (LinphoneManager.getLc().getCallsNb() == 0) {
                    // The flag is read once here and captured, so both delayed runnables use its
                    // value from onStart time even if the preference changes before they run.
                    boolean bRecentsMissedCallFlag = sharedPref.getBoolean("RECENTS_MISSED_CALL_FLAG", false);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //remove splash view
                            Fragment fragment = ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                            // Removes whatever fragment sits in the nav host container.
                            // commitAllowingStateLoss lets the commit proceed even if state was
                            // saved during the delay, and addToBackStack lets a back press restore
                            // the removed fragment.
                            if (fragment != null) {
                                ma.getSupportFragmentManager()
                                        .beginTransaction()
                                        .setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                                ma.getSupportFragmentManager().beginTransaction().remove(fragment).addToBackStack(null).commitAllowingStateLoss();
                            }

                            Log.cwd(TAG,"20220615 02 202 displayRecentsTabRedDot : " + bRecentsMissedCallFlag);
                            ma.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bRecentsMissedCallFlag == true) {
                                        ma.displayRecentsTabRedDot(bRecentsMissedCallFlag);
                                        Log.cwd(TAG, "20220616 099 001 - bRecentsMissedCallFlag : " + bRecentsMissedCallFlag);
                                    }
                                }
                            });

                            // Selects the keypad tab, so the delayed task in onStop keeps the top
                            // toolbar hidden.
                            navView.setSelectedItemId(R.id.navigation_keypad);
                            Log.cwd(TAG, "20210525 20210517 - 011");
                            Log.cwd(TAG, "20221121 02 01 setSelectedItemId(R.id.navigation_keypad)");


                            // When the key is missing it reads as NONE (compared
                            // case-insensitively), so it is written as YES and the application's
                            // test-call flag is set. Any other stored value leaves both unchanged,
                            // so this runs only on the first pass.
                            String strKey = "SELVALOR_TEST_CALL";
                            if (sharedPref.getString(strKey, "NONE").equalsIgnoreCase("NONE") == true) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString(strKey, "YES");
                                editor.apply();

                                myApp.bSelvaLorTestCallFlag = true;
                            }
                        }
                    }, 1500);
                    // Repeats the red-dot update 1000 ms after the 1500 ms close; it does nothing
                    // when the captured flag is false.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ma.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bRecentsMissedCallFlag == true) {
                                        ma.displayRecentsTabRedDot(bRecentsMissedCallFlag);
                                        Log.cwd(TAG, "20220615 03 202 displayRecentsTabRedDot : " + bRecentsMissedCallFlag);
                                        Log.cwd(TAG, "20220616 099 002- bRecentsMissedCallFlag : " + bRecentsMissedCallFlag);
                                    }
                                }
                            });
                        }
                    }, 2500);
                }
                else
                {

                    //remove splash view
                    Fragment fragment = ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    // Same close as the delayed path, run directly in onStart because at least one
                    // call is active.
                    if (fragment != null) {
                        ma.getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                        ma.getSupportFragmentManager().beginTransaction().remove(fragment).addToBackStack(null).commitAllowingStateLoss();
                    }

                    navView.setSelectedItemId(R.id.navigation_keypad);
                    Log.cwd(TAG, "20210525 20210517 - 012");
                    Log.cwd(TAG, "20221121 02 02 setSelectedItemId(R.id.navigation_keypad)");

                    String strKey = "SELVALOR_TEST_CALL";
                    if (sharedPref.getString(strKey, "NONE").equalsIgnoreCase("NONE") == true) {
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString(strKey, "YES");
                        editor.apply();

                        myApp.bSelvaLorTestCallFlag = true;
                    }
                }

            }else{
                // No core is available here, so no call count is checked and the red dot is not
                // redrawn on this path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //remove splash view
                        Fragment fragment = ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                        if (fragment != null) {
                            ma.getSupportFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                            // commitNowAllowingStateLoss removes the fragment synchronously within
                            // the runnable. Without addToBackStack, the removal cannot be popped
                            // back.
                            ma.getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                        }
                        navView.setSelectedItemId(R.id.navigation_keypad);
                        Log.cwd(TAG, "20210525 20210517 - 013");
                        Log.cwd(TAG, "20221121 02 03 setSelectedItemId(R.id.navigation_keypad)");

                        String strKey = "SELVALOR_TEST_CALL";
                        if (sharedPref.getString(strKey, "NONE").equalsIgnoreCase("NONE") == true) {
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString(strKey, "YES");
                            editor.apply();

                            myApp.bSelvaLorTestCallFlag = true;
                        }
                    }
                }, 1500);
            }
        }

        // Applied after the branches above have only scheduled their work, so the splash status
        // bar colour is set before any delayed close runs.
        setLightStatusBar(getActivity());

    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity ma = MainActivity.instance();
        if(ma == null) return;

        // Puts back the status bar colour and icon style used by the rest of the app before the
        // bars reappear.
        clearLightStatusBar(getActivity());

        MyApplication myApp = ((MyApplication) ma.getApplicationContext());
        myApp.icaSplashViewFlag = 1;

        // After 150 ms the bottom navigation is always shown, while the top toolbar shows only off
        // the keypad tab. For example, with the keypad selected only the navigation appears; with
        // any other tab both appear.
        ma.mHandler.postDelayed(new Runnable() {
            public void run() {
                Toolbar topToolbar = ma.findViewById(R.id.top_toolbar);
                BottomNavigationView navView = ma.findViewById(R.id.nav_view);

                navView.setVisibility(View.VISIBLE);

                if(navView.getSelectedItemId() == (R.id.navigation_keypad))
                    topToolbar.setVisibility(View.GONE);
                else
                    topToolbar.setVisibility(View.VISIBLE);

            }
        }, 150);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the URI passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so the status bar icons draw light, and paints the
     * bar with caption_view_background_color_01. Below API 23 it does nothing.
     */
    private void setLightStatusBar(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));
        }
    }

    /**
     * Sets the flag for dark icons. Forced night mode gives a black bar with the flag cleared
     * again and forced day mode a white bar keeping that flag. Any other mode follows the system's
     * night setting: a black bar with the flag cleared again at night, else a white bar.
     */
    private void clearLightStatusBar(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // Setting the flag first means MODE_NIGHT_NO keeps dark icons on white, while the
            // night branches clear it again.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO){
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
            }else{
                // Only the night bits of uiMode are compared. UI_MODE_NIGHT_YES gives a black bar
                // with the flag cleared; UI_MODE_NIGHT_NO or an undefined value gives a white bar
                // with the flag kept.
                boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, night ? R.color.black : R.color.white));
                if (night) {
                    decor = activity.getWindow().getDecorView();
                    decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }



}
