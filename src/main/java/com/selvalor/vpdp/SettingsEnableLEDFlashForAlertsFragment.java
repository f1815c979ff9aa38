/*
 * Shows a two-row on/off choice for LED flash on alerts and stores it as the boolean
 * KEY_FLASH_LIGHT in the app's private "preferences" file. onCreateView inflates the layout,
 * registers this fragment on the MyApplication object and wires both rows to buttonSelect, which
 * redraws the rows and saves the choice. onStart hides the activity's toolbar and bottom
 * navigation and re-applies the stored value, so the screen opens showing what is saved. Leaving,
 * through the Done button or onStop, re-runs the dialer settings fragment's onStart and removes
 * this fragment by its title tag; onStop and onDetach also show the two bars again.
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
 * A simple {@link Fragment} subclass for turning the LED flash for alerts on or off.
 * Use the {@link SettingsEnableLEDFlashForAlertsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsEnableLEDFlashForAlertsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Root view inflated in onCreateView and returned from it; every child view below is looked up
     * inside it.
     */
    private View viewFragment;

    /**
     * Application object cast from the activity's application context; it holds the
     * back-references to this fragment and to the dialer settings fragment.
     */
    private MyApplication myApp;
    /**
     * Null until onCreateView runs with an attached activity; read in onStart and written in
     * buttonSelect.
     */
    private SharedPreferences sharedPref;

    /**
     * Icon of row 1, the "on" row; buttonSelect always gives it the opposite circle to imageView2,
     * checked or empty.
     */
    private AppCompatImageView imageView1;
    private AppCompatTextView textView1;
    private AppCompatImageView imageView2;
    private AppCompatTextView textView2;
    private LinearLayoutCompat linearLayoutCompat1;
    private LinearLayoutCompat linearLayoutCompat2;

    private OnFragmentInteractionListener mListener;

    public SettingsEnableLEDFlashForAlertsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsEnableLEDFlashForAlertsFragment.
     */
    public static SettingsEnableLEDFlashForAlertsFragment newInstance(String param1, String param2) {
        SettingsEnableLEDFlashForAlertsFragment fragment = new SettingsEnableLEDFlashForAlertsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_enable_led_flash_for_alerts, container, false);

        // Without an activity there is no application context or preferences file, so the view is
        // returned unwired and the fields below stay null.
        if (getActivity() == null)
            return viewFragment;

        // The cast needs the app's Application class to be MyApplication, or it throws
        // ClassCastException.
        myApp = (MyApplication) getActivity().getApplicationContext();
        sharedPref = getActivity().getApplicationContext().getSharedPreferences(
                "preferences", Context.MODE_PRIVATE);

        // Publishes this instance on the application object so other screens can reach it through
        // myApp.
        myApp.settingsEnableLEDFlashForAlertsFragment = this;

        imageView1 = viewFragment.findViewById(R.id.button1_imageview);
        textView1 = viewFragment.findViewById(R.id.button1_textview);
        imageView2 = viewFragment.findViewById(R.id.button2_imageview);
        textView2 = viewFragment.findViewById(R.id.button2_textview);
        linearLayoutCompat1 = viewFragment.findViewById(R.id.button1);
        linearLayoutCompat2 = viewFragment.findViewById(R.id.button2);

        // Row 1 saves true and row 2 saves false; each tap is stored at once, with no separate
        // confirm step.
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

        AppCompatButton appCompatButton = viewFragment.findViewById(R.id.button_done);
        appCompatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment has left its activity, when getActivity
                // returns null.
                if (getActivity() == null)
                    return;

                // Calls the registered dialer settings fragment's onStart directly, so its start
                // logic runs again after this choice may have changed.
                if (myApp.settingsDialerSettingsFragment != null)
                    myApp.settingsDialerSettingsFragment.onStart();

                // The tag is the title string resource, so removal only happens if this fragment
                // was added under that tag; otherwise fragment is null and nothing is removed.
                Fragment fragment = getActivity().getSupportFragmentManager()
                        .findFragmentByTag(getActivity().getString(R.string.title_enable_led_flash_for_alerts));
                if (fragment != null) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(
                                    0,
                                    R.anim.anim_slide_out_bottom);
                    try {
                        // commitAllowingStateLoss lets the removal go through even after the
                        // activity has saved its state, where commit would throw
                        // IllegalStateException; any other exception is only printed.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return viewFragment;
    }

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

        // Restores the bars that onStart hid, once the fragment leaves its activity.
        if (getActivity() == null)
            return;

        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null)
            return;

        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);

        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);

        // A missing key reads as true, so a first visit selects row 1 and, through buttonSelect,
        // writes true back; each start rewrites the stored value with what was just read.
        if (sharedPref.getBoolean("KEY_FLASH_LIGHT", true)) {
            buttonSelect(1);
        } else {
            buttonSelect(2);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (getActivity() == null)
            return;

        // Mirrors the Done button, so a screen that only stops, for example when the app goes to
        // the background, is also removed if found by tag.
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);

        if (myApp.settingsDialerSettingsFragment != null)
            myApp.settingsDialerSettingsFragment.onStart();

        Fragment fragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag(getActivity().getString(R.string.title_enable_led_flash_for_alerts));
        if (fragment != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            0,
                            R.anim.anim_slide_out_bottom);
            try {
                // Allowing state loss matters most here, because onStop can run after the
                // activity's state has been saved.
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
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

    // Button 2 turns the flash off; any other number turns it on. The choice is saved.
    public void buttonSelect(int number) {
        // Example: buttonSelect(2) checks imageView2, empties imageView1, gives row 2 the selected
        // background and stores false; buttonSelect(1) does the reverse and stores true.
        boolean active;

        if (number == 1) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);

            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);

            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);

            active = true;
        } else if (number == 2) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);

            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);

            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);

            active = false;
        } else {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);

            active = true;
        }

        // apply updates the in-memory value at once and writes to disk in the background, so the
        // next onStart reads the new choice.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("KEY_FLASH_LIGHT", active);
        editor.apply();
    }

    public void doBackButton() {

    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
