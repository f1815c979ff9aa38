/*
 * Shows a two-choice screen that records whether haptic feedback on the dial pad is on, stored as
 * the boolean "dial_enable_haptic" in the shared "preferences" file. Setup in onCreateView caches
 * the views, registers the instance on the application object and routes taps on either row to
 * buttonSelect. buttonSelect marks the chosen row and saves the boolean at once. onStart hides the
 * toolbar and bottom navigation and reselects the saved option; onStop and onDetach bring them
 * back. Closing through Done or onStop refreshes the dialer settings fragment and removes this
 * screen by its title tag.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Settings screen for turning haptic feedback on the dial pad on or off.
 * Use the {@link SettingsEnableTouchVibrationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsEnableTouchVibrationFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance when saving and onCreate when loading the two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Application object holding references between settings fragments; it is assigned in
     * onCreateView.
     */
    private MyApplication myApp;
    /**
     * Preferences file read by onStart and written by buttonSelect; both depend on onCreateView
     * having assigned it.
     */
    private SharedPreferences sharedPref;
    private View viewFragment;
    private AppCompatImageView imageView1;
    private AppCompatTextView textView1;
    private AppCompatImageView imageView2;
    private AppCompatTextView textView2;
    /**
     * Row views for "on" (1) and "off" (2); the selected row gets the highlighted background
     * shape.
     */
    private LinearLayoutCompat linearLayoutCompat1;
    private LinearLayoutCompat linearLayoutCompat2;

    /**
     * Arguments go into a Bundle so that they come back through getArguments when the system
     * re-creates the fragment.
     */
    public static SettingsEnableTouchVibrationFragment newInstance(String param1, String param2) {
        SettingsEnableTouchVibrationFragment fragment = new SettingsEnableTouchVibrationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsEnableTouchVibrationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments Bundle, both strings keep their default null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_enable_touch_vibration, container, false);

        // No activity means no context for preferences, so the bare view is returned and the other
        // fields stay unset.
        if(getActivity()==null) return viewFragment;

        myApp = (MyApplication) getActivity().getApplicationContext();
        sharedPref = getActivity().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Makes this instance reachable from the application object while the screen exists.
        myApp.settingsEnableTouchVibrationFragment = this;

        imageView1 = viewFragment.findViewById(R.id.button1_imageview);
        textView1 = viewFragment.findViewById(R.id.button1_textview);
        imageView2 = viewFragment.findViewById(R.id.button2_imageview);
        textView2 = viewFragment.findViewById(R.id.button2_textview);
        linearLayoutCompat1 = viewFragment.findViewById(R.id.button1);
        linearLayoutCompat2 = viewFragment.findViewById(R.id.button2);

        // A tap stores the choice immediately through buttonSelect.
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
                if(getActivity()==null) return;
                // Calls the parent dialer settings screen's onStart directly, presumably to
                // refresh it from the preference just saved.
                if(myApp.settingsDialerSettingsFragment != null) myApp.settingsDialerSettingsFragment.onStart();
                Fragment frg = null;
                // Looks the fragment up by the haptic feedback title string, so the removal only
                // works if it was added under that tag.
                frg = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_enable_haptic_feedback));
                if (frg != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    try {
                        // Allowing state loss keeps the removal from throwing when the activity
                        // state has already been saved.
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
     * Passes the Uri on only when a listener is set.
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
     * Shows the toolbar and bottom navigation again once the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if(getActivity()==null) return;
        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
    }

    /**
     * Each time the screen starts, the host chrome is hidden and the saved choice is shown again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(getActivity()==null) return;
        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.GONE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.GONE);
        // An unset key counts as true. The restore goes through buttonSelect and rewrites the same
        // value; for example, a stored true leads to buttonSelect(1), which checks row one and
        // saves true.
        if(sharedPref.getBoolean("dial_enable_haptic", true)) {
            buttonSelect(1);
        } else {
            buttonSelect(2);
        }
    }

    /**
     * Any way of leaving the screen reaches this point, so it repeats what the Done button does:
     * refresh the parent screen and remove this one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(getActivity()==null) return;
        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
        if(myApp.settingsDialerSettingsFragment != null) myApp.settingsDialerSettingsFragment.onStart();
        Fragment frg = null;
        frg = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_enable_haptic_feedback));
        if (frg != null) {
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            try {
                getActivity().getSupportFragmentManager().beginTransaction().remove(frg).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 1 = haptic feedback on, 2 = off; any other value is treated as on
    public void buttonSelect(int n) {
        // Only n == 2 yields false; 1 or any other number, such as 0, checks the first row and
        // saves true.
        boolean b = true;
        if(n == 1) {
            b = true;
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
        // apply commits in the background; a read through sharedPref sees the new value at once.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("dial_enable_haptic", b);
        editor.apply();
    }

    /**
     * Handles back by clicking the main activity's toolbar_btn1, so back acts the same as that
     * toolbar button.
     */
    public void doBackButton() {
        MainActivity mainActivity = MainActivity.instance();
        // Returns without doing anything when no MainActivity instance is available.
        if(mainActivity==null) return;
        AppCompatImageButton appCompatImageButton = mainActivity.findViewById(R.id.toolbar_btn1);
        appCompatImageButton.performClick();
    }

    /**
     * Listener type that onButtonPressed sends the Uri to.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
