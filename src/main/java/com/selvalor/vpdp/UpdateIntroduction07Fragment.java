/*
 * Final page of a multi-page update introduction shown in a view pager, drawing seven progress
 * dots with the last one highlighted. On view creation it registers itself on the application
 * object and opens the "preferences" store through MainActivity. While visible it hides the top
 * toolbar and bottom navigation and recolours the status bar. Previous moves the pager back to
 * index 5. Done records completion in preferences, removes the fragment hosted in
 * nav_host_fragment, resets Bluetooth through LinphoneService when it is ready, and recreates
 * MainActivity. onStop can restore the bars and status bar only after Done has set bDone.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneService;

public class UpdateIntroduction07Fragment extends Fragment {
    private final static String TAG = UpdateIntroduction07Fragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * myApp and sharedPref are assigned in onCreateView only after both activity checks pass; the
     * button listeners are attached later on that same path, so they only ever run with both set.
     */
    private MyApplication myApp;
    private SharedPreferences sharedPref;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private AppCompatButton buttonPrevious;
    private AppCompatButton buttonDone;

    private int dotsCount;
    private TextView[] dotsTextView;
    private LinearLayoutCompat mDotsLayout;
    private View viewFragment;
    /**
     * Set true by Done and false by Previous; onStop reads it to decide whether to restore the
     * bars.
     */
    private boolean bDone = false;

    // permission
    private int permissionIndex = 0;

    /**
     * Packs both strings into the argument bundle so onCreate can read them back into mParam1 and
     * mParam2, including when the system recreates the fragment.
     */
    public static UpdateIntroduction07Fragment newInstance(String param1, String param2) {
        UpdateIntroduction07Fragment fragment = new UpdateIntroduction07Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public UpdateIntroduction07Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        viewFragment = inflater.inflate(R.layout.fragment_update_introduction_07, container, false);

        // Without an activity or a MainActivity instance, the bare layout is returned with no dots
        // and no button listeners, so both buttons do nothing.
        if ( getActivity() == null ) return viewFragment;

        MainActivity ma = MainActivity.instance();
        if ( ma == null ) return viewFragment;

        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        myApp = (MyApplication)getActivity().getApplicationContext();
        // Publishes this instance on the application object, where other code can reach it.
        myApp.updateIntroduction07Fragment = this;

        mDotsLayout = viewFragment.findViewById(R.id.pageview_indicator);
        loadDots(4);

        buttonPrevious = viewFragment.findViewById(R.id.button_previous);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bDone = false;
                // Moves the shared pager to zero-based index 5, the page before this one, whose
                // highlighted dot is index 6 of seven.
                myApp.updateIntroduction00Fragment.myViewPager2.setCurrentItem(5);
            }
        });

        buttonDone = viewFragment.findViewById(R.id.button_done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done proceeds only when a fragment is hosted in nav_host_fragment, because that
                // fragment is removed below.
                Fragment mFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (mFragment == null) {
                    return ;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ( getActivity() == null ) return ;

                        bDone = true;

                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Marks the introduction done and stops it being displayed; apply writes
                        // asynchronously, and it is issued before the recreate at the end.
                        editor.putBoolean("UPDATE_INTRODUCTION_DONE", true);
                        editor.putBoolean("UPDATE_INTRODUCTION_DISPLAY", false);
                        editor.apply();

                        ma.getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(
                                        0,
                                        R.anim.anim_slide_out_bottom
                                );
                        try {
                            // commitAllowingStateLoss lets the removal go through even after the
                            // activity's state has been saved; any exception is printed and the
                            // remaining steps still run.
                            ma.getSupportFragmentManager().beginTransaction().remove(mFragment).commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
                        BottomNavigationView view = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
                        // The toolbar stays hidden when the keypad tab is selected and is shown
                        // for any other tab, with a transparent background either way.
                        if ( view.getSelectedItemId() == R.id.navigation_keypad) {
                            toolbar.setVisibility(View.GONE);
                        } else {
                            toolbar.setVisibility(View.VISIBLE);
                        }
                        toolbar.setBackgroundResource(android.R.color.transparent);

                        try {
                            // Bluetooth is reset in the order destroy, re-initialise, stop, and
                            // only when the service reports ready; exceptions are swallowed so the
                            // recreate below still happens.
                            if (LinphoneService.isReady() ) {
                                LinphoneService.instance().mBluetoothManager.destroy();
                                LinphoneService.instance().mBluetoothManager.initBluetooth();
                                Log.cwd(TAG, "20230418 l:255 stopBluetooth()");
                                LinphoneService.instance().mBluetoothManager.stopBluetooth();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs last, so the preference writes, bar changes and Bluetooth reset
                        // above have all been issued before MainActivity is rebuilt.
                        ma.recreate();
                    }
                });

            }
        });

        return viewFragment;
    }

    /**
     * Forwards the URI to mListener only if one is set; onDetach sets it back to null.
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
        if ( getActivity() == null ) return ;
        // While this page is shown, the status bar takes the caption background colour with light
        // icons, and both the toolbar and the bottom navigation are hidden.
        setLightStatusBar(getActivity());
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);
        BottomNavigationView view = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
        view.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();

        if ( getActivity() == null ) return ;

        MainActivity ma = MainActivity.instance();
        // Returns whenever MainActivity.instance() is non-null, so the restore below runs only
        // when there is no MainActivity instance and bDone is set.
        if ( ma != null ) return;

        if ( bDone ) {
            clearLightStatusBar(getActivity());

            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
            toolbar.setVisibility(View.VISIBLE);
            BottomNavigationView view = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
            view.setVisibility(View.VISIBLE);
            // Brings back both bars and selects the keypad tab once Done has been pressed.
            view.setSelectedItemId(R.id.navigation_keypad);
            Log.cwd("OnBoarding", "20210517 - 035");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives light status icons, and sets the caption
     * background colour; it does nothing below API 23 (M).
     */
    private void setLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.caption_view_background_color_01));
        }
    }

    /**
     * Gives the status bar a day or night look matching the app's night-mode setting; it does
     * nothing below API 23.
     */
    private void clearLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // Sets the light flag (dark icons). Night mode gets a black bar with the flag cleared
            // again, day mode a white one; any other mode follows the system's night setting,
            // black with the flag cleared again at night, else white.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);        if ( AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.black));
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()&~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if ( AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.white));
            } else {
                // Follow-system case: night is read from the uiMode night bits of the current
                // configuration.
                boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,night ? R.color.black : R.color.white));
                if (night) {
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()&~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    /**
     * Always builds seven dots whatever index is passed, with only index 6 filled and white and
     * the rest empty and gray. A one-space TextView follows every dot except the last, so 7 dots
     * plus 6 spacers make 13 views. They are appended without clearing mDotsLayout, so a second
     * call adds a second row of 13.
     */
    protected void loadDots(int index) {

        dotsCount = 7;
        dotsTextView = new TextView[dotsCount];

        for (int i=0; i<dotsCount; i++) {
            dotsTextView[i] = new TextView(getContext());
            if ( i == 6 ) dotsTextView[i].setText(R.string.dot_fill);
            else dotsTextView[i].setText(R.string.dot_empty);
            dotsTextView[i].setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            dotsTextView[i].setTypeface(null, Typeface.BOLD);
            dotsTextView[i].setTextColor(Color.GRAY);
            mDotsLayout.addView(dotsTextView[i]);

            if ( i != dotsCount-1) {
                TextView tvEmpty = new TextView(this.getContext());
                tvEmpty.setText(" ");
                mDotsLayout.addView(tvEmpty);
            }
        }

        dotsTextView[6].setTextColor(Color.WHITE);
    }

    /**
     * Has an empty body, so calling it has no effect on this page.
     */
    public void doBackButton() {

    }

}
