/*
 * Shows a two-row on/off choice for speaker mode and stores it as the boolean SPEAKER_PHONE_MODE
 * in the app's private "preferences" file. onCreateView inflates the layout, registers this
 * fragment on the MyApplication object and connects both rows to buttonSelect, which redraws the
 * rows and saves the choice. onStart hides the activity's toolbar and bottom navigation and
 * re-applies the stored value to the rows. Leaving, through the Done button or onStop, re-runs the
 * dialer settings fragment's onStart and removes this fragment by its title tag; onStop and
 * onDetach make the two bars visible again.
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
 * A simple {@link Fragment} subclass for turning speaker mode on or off.
 * Use the {@link SettingsEnableSpeakerModeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsEnableSpeakerModeFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Inflated root view, returned from onCreateView; all child lookups go through it.
     */
    private View viewFragment;

    /**
     * Application object taken from the activity's application context; it carries the references
     * to this fragment and to the dialer settings fragment.
     */
    private MyApplication myApp;
    /**
     * Stays null when onCreateView runs without an activity; onStart reads it and buttonSelect
     * writes it.
     */
    private SharedPreferences sharedPref;

    private AppCompatImageView imageView1;
    private AppCompatTextView textView1;
    private AppCompatImageView imageView2;
    private AppCompatTextView textView2;
    /**
     * Row containers whose backgrounds show the selection and whose clicks call buttonSelect with
     * 1 or 2.
     */
    private LinearLayoutCompat linearLayoutCompat1;
    private LinearLayoutCompat linearLayoutCompat2;

    private OnFragmentInteractionListener mListener;

    public SettingsEnableSpeakerModeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsEnableSpeakerModeFragment.
     */
    public static SettingsEnableSpeakerModeFragment newInstance(String param1, String param2) {
        SettingsEnableSpeakerModeFragment fragment = new SettingsEnableSpeakerModeFragment();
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
        viewFragment = inflater.inflate(R.layout.fragment_settings_enable_speaker_mode, container, false);

        // With no activity attached, nothing is looked up or wired and the fields below remain
        // null.
        if (getActivity() == null)
            return viewFragment;

        // Throws ClassCastException unless the app's Application class is MyApplication.
        myApp = (MyApplication) getActivity().getApplicationContext();
        sharedPref = getActivity().getApplicationContext().getSharedPreferences(
                "preferences", Context.MODE_PRIVATE);

        // Makes this instance reachable from elsewhere in the app through the application object.
        myApp.settingsEnableSpeakerModeFragment = this;

        imageView1 = viewFragment.findViewById(R.id.button1_imageview);
        textView1 = viewFragment.findViewById(R.id.button1_textview);
        imageView2 = viewFragment.findViewById(R.id.button2_imageview);
        textView2 = viewFragment.findViewById(R.id.button2_textview);
        linearLayoutCompat1 = viewFragment.findViewById(R.id.button1);
        linearLayoutCompat2 = viewFragment.findViewById(R.id.button2);
        
        // Row 1 means speaker mode on and row 2 off; the value is saved on every tap.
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
                // getActivity returns null once the fragment has left its activity, so the click
                // does nothing then.
                if (getActivity() == null)
                    return;

                // Runs the registered dialer settings fragment's onStart again so its start logic
                // sees the possibly changed setting.
                if (myApp.settingsDialerSettingsFragment != null)
                    myApp.settingsDialerSettingsFragment.onStart();

                // Only a fragment added under the title_enable_speaker_mode string as tag is
                // found; if none is, nothing is removed.
                Fragment fragment = getActivity().getSupportFragmentManager()
                        .findFragmentByTag(getActivity().getString(R.string.title_enable_speaker_mode));
                if (fragment != null) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(
                                    0,
                                    R.anim.anim_slide_out_bottom);
                    try {
                        // commitAllowingStateLoss avoids the IllegalStateException that commit
                        // throws after the activity has saved its state; other exceptions are
                        // printed and ignored.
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

        // The toolbar and bottom navigation hidden in onStart are made visible again on detach.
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

        // With no stored key the default true applies, so a first visit selects row 1 and
        // buttonSelect saves true; each start writes back the value it read.
        if (sharedPref.getBoolean("SPEAKER_PHONE_MODE", true)) {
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

        // Repeats the Done button's work, so stopping the screen, for example when the app goes to
        // the background, also removes it when found by tag.
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);

        if (myApp.settingsDialerSettingsFragment != null)
            myApp.settingsDialerSettingsFragment.onStart();

        Fragment fragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag(getActivity().getString(R.string.title_enable_speaker_mode));
        if (fragment != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            0,
                            R.anim.anim_slide_out_bottom);
            try {
                // Needed here because onStop may run after the activity has saved its state.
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

    // Button 2 turns speaker mode off; any other number turns it on. The choice is saved.
    public void buttonSelect(int number) {
        // Example: a stored false makes onStart call buttonSelect(2), which checks imageView2,
        // selects row 2's background and saves false again.
        boolean active;

        if (number == 1) {
            // Both icons are set visible on each call, so both rows show a circle whatever their
            // earlier visibility.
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

        // apply changes the in-memory value immediately and persists it in the background, so the
        // next onStart reads the new value.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("SPEAKER_PHONE_MODE", active);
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
