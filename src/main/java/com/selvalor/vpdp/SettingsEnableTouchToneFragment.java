/*
 * Shows a two-choice screen that records whether the dial pad touch tone is on, stored as the
 * boolean "dial_enable_dial_tone" in the app-wide "preferences" SharedPreferences. onCreateView
 * inflates the layout, caches the views and registers this instance on the application object. It
 * wires both option rows to buttonSelect, which redraws the check marks and row backgrounds and
 * writes the boolean. onStart hides the toolbar and bottom navigation and restores the saved
 * choice; onStop and onDetach show them again. The Done button and onStop both refresh the dialer
 * settings fragment and remove this fragment by its title-string tag.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Settings screen for turning the dial pad touch tone on or off.
 * Use the {@link SettingsEnableTouchToneFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsEnableTouchToneFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Application object, set in onCreateView; it holds cross-references between the settings
     * fragments.
     */
    private MyApplication myApp;
    private View viewFragment;
    /**
     * Same preferences file, "preferences", that onStart reads and buttonSelect writes; it is
     * assigned in onCreateView, so both need that method to have run first.
     */
    private SharedPreferences sharedPref;
    private AppCompatImageView imageView1;
    private AppCompatTextView textView1;
    private AppCompatImageView imageView2;
    private AppCompatTextView textView2;
    /**
     * Clickable rows for option 1 (on) and option 2 (off); buttonSelect swaps their backgrounds to
     * mark the selected one.
     */
    private LinearLayoutCompat linearLayoutCompat1;
    private LinearLayoutCompat linearLayoutCompat2;

    /**
     * Packs both strings into the argument Bundle rather than into fields, so the framework hands
     * them back through getArguments when it re-creates the fragment.
     */
    public static SettingsEnableTouchToneFragment newInstance(String param1, String param2) {
        SettingsEnableTouchToneFragment fragment = new SettingsEnableTouchToneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsEnableTouchToneFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the bare constructor, so both
        // strings stay null in that case.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_enable_touch_tone, container, false);

        // Without an activity there is no application context or preferences, so the view is
        // returned with no views cached and no listeners attached.
        if (getActivity() == null) return viewFragment;

        myApp = (MyApplication) getActivity().getApplicationContext();
        sharedPref = getActivity().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Publishes this instance on the application object so other code can reach the open touch
        // tone screen.
        myApp.settingsEnableTouchToneFragment = this;

        imageView1 = viewFragment.findViewById(R.id.button1_imageview);
        textView1 = viewFragment.findViewById(R.id.button1_textview);
        imageView2 = viewFragment.findViewById(R.id.button2_imageview);
        textView2 = viewFragment.findViewById(R.id.button2_textview);
        linearLayoutCompat1 = viewFragment.findViewById(R.id.button1);
        linearLayoutCompat2 = viewFragment.findViewById(R.id.button2);

        // Each tap saves at once through buttonSelect; there is no separate save step.
        linearLayoutCompat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(1);
            }
        });
        linearLayoutCompat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(2);
            }
        });

        AppCompatButton buttonDone = viewFragment.findViewById(R.id.button_done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                // Calls the dialer settings fragment's onStart directly, presumably so it can
                // refresh its display from the newly saved preference before this screen goes
                // away.
                if (myApp.settingsDialerSettingsFragment != null) myApp.settingsDialerSettingsFragment.onStart();
                Fragment frg = null;
                // Finds this screen by the tag equal to the touch tone title string; if it was
                // added under another tag, nothing is removed.
                frg = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_enable_touch_tone));
                if (frg != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    try {
                        // commitAllowingStateLoss lets the removal go through even after the
                        // activity has saved its state, where a plain commit would throw.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(frg).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return viewFragment;
    }

    /**
     * Forwards a Uri to the listener when one is set, and does nothing otherwise.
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
     * Restores the toolbar and bottom navigation that onStart hid, so the host screen has them
     * back once this fragment leaves.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (getActivity() == null) return;
        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
    }

    /**
     * Runs each time the screen becomes visible; it hides the host chrome so the settings page
     * fills the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() == null) return;
        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.GONE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.GONE);
        // A missing key defaults to true, so on first use the "on" row is checked. Restoring goes
        // through buttonSelect, which also writes the same value back: a stored false leads to
        // buttonSelect(2), the second row is checked, and false is saved again.
        if(sharedPref.getBoolean("dial_enable_dial_tone", true)) {
            buttonSelect(1);
        } else {
            buttonSelect(2);
        }
    }

    /**
     * Leaving the screen by any route (back, home, another app) ends up here, so it repeats the
     * Done button's refresh and removal.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() == null) return;
        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
        if (myApp.settingsDialerSettingsFragment != null) myApp.settingsDialerSettingsFragment.onStart();
        Fragment frg = null;
        frg = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_enable_touch_tone));
        if (frg != null) {
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            try {
                getActivity().getSupportFragmentManager().beginTransaction().remove(frg).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }

    // 1 = touch tone on, 2 = off; any other value is treated as on
    public void buttonSelect(int n) {
        // Ends up true for 1 or any value other than 2, and false only for 2. For example, 3
        // checks the first row and saves true.
        boolean b = true;
        if(n == 1) {
            b = true;
            // Both images are made visible every time, so the markers show even if the layout
            // starts them hidden.
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
        } else
        if(n == 2) {
            b = false;
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);
        } else {
            b = true;
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
        }
        // apply writes asynchronously, so the method returns before the value reaches disk; reads
        // through sharedPref see the new value at once.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("dial_enable_dial_tone", b);
        editor.apply();
    }

    public void doBackButton() {
    }

    /**
     * Callback type for onButtonPressed; a host that wants the Uri must implement it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
