/*
 * Shows a four-option picker for the call-history time range and keeps the choice under
 * "history_list_time_range" in the app's "preferences" SharedPreferences. onCreateView inflates
 * the layout, registers this fragment on the application object and wires each option row to
 * buttonSelect, which redraws the icons and row backgrounds and saves the matching range string.
 * onStart hides the activity's toolbar and bottom navigation, turns the stored value into one of
 * the four fixed range strings and highlights that option; onDetach shows the bars again. Leaving
 * through the Done button or onStop calls onStart on the sibling settings fragment held by the
 * application and removes this fragment, looked up by its title tag.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class SettingsCallHistoryPeriodFragment extends Fragment {
    /**
     * Assigned only in onCreateView, and only when an activity is attached; onStart and
     * buttonSelect read it with no null check, so both depend on onCreateView having run with an
     * activity.
     */
    private SharedPreferences sharedPref;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * For each N from 1 to 4, imageViewN is the round marker, textViewN the label and
     * linearLayoutCompatN the clickable row of option N, which buttonSelect maps in order to "Last
     * 2 Weeks", "Last 1 Month", "Last 3 Months" and "Last 6 Months".
     */
    private AppCompatImageView imageView1 = null;
    private AppCompatTextView textView1 = null;
    private AppCompatImageView imageView2 = null;
    private AppCompatTextView textView2 = null;
    private AppCompatImageView imageView3 = null;
    private AppCompatTextView textView3 = null;
    private AppCompatImageView imageView4 = null;
    private AppCompatTextView textView4 = null;
    private LinearLayoutCompat linearLayoutCompat1 = null;
    private LinearLayoutCompat linearLayoutCompat2 = null;
    private LinearLayoutCompat linearLayoutCompat3 = null;
    private LinearLayoutCompat linearLayoutCompat4 = null;
    /**
     * Application object shared across screens; this fragment publishes itself on it and reads the
     * sibling settingsCallHistoryFragment from it when it closes.
     */
    private MyApplication myApp = null;

    private View viewFragment = null;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public SettingsCallHistoryPeriodFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings into the arguments Bundle, which the framework keeps when it recreates the
     * fragment; onCreate reads them back into mParam1 and mParam2.
     */
    public static SettingsCallHistoryPeriodFragment newInstance(String param1, String param2) {
        SettingsCallHistoryPeriodFragment fragment = new SettingsCallHistoryPeriodFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor rather than
        // newInstance, and the two params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_settings_call_history_period, container, false);
        // With no activity the bare view is returned, so the preferences, view fields and click
        // listeners set up below are never assigned.
        if (getActivity() == null) return viewFragment;
        myApp = (MyApplication) getActivity().getApplicationContext();
        sharedPref =  getActivity().getApplicationContext().getSharedPreferences(
                "preferences",
                Context.MODE_PRIVATE
        );
        // Makes this instance reachable through the application object from code outside this
        // fragment.
        myApp.settingsCallHistoryPeriodFragment = this;
        imageView1 = viewFragment.findViewById(R.id.button1_imageview);
        textView1 = viewFragment.findViewById(R.id.button1_textview);
        imageView2 = viewFragment.findViewById(R.id.button2_imageview);
        textView2 = viewFragment.findViewById(R.id.button2_textview);
        imageView3 = viewFragment.findViewById(R.id.button3_imageview);
        textView3 = viewFragment.findViewById(R.id.button3_textview);
        imageView4 = viewFragment.findViewById(R.id.button4_imageview);
        textView4 = viewFragment.findViewById(R.id.button4_textview);
        linearLayoutCompat1 = viewFragment.findViewById(R.id.button1);
        linearLayoutCompat2 = viewFragment.findViewById(R.id.button2);
        linearLayoutCompat3 = viewFragment.findViewById(R.id.button3);
        linearLayoutCompat4 = viewFragment.findViewById(R.id.button4);

        // Each row passes its 1-based position to buttonSelect, which redraws and also saves, so a
        // tap persists the range at once without needing Done.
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

        linearLayoutCompat3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(3);
            }
        });

        linearLayoutCompat4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(4);
            }
        });

        // Done closes the picker; the same teardown also runs in onStop.
        AppCompatButton buttonDone = viewFragment.findViewById(R.id.button_done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                // Calls onStart on the sibling fragment so that its start logic runs again after
                // the range may have changed.
                if (myApp.settingsCallHistoryFragment != null) {
                    myApp.settingsCallHistoryFragment.onStart();
                }
                // The tag is the localized title string, so removal works only if the fragment was
                // added under that same tag; otherwise the lookup returns null and nothing is
                // removed.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_history_period));
                if (fragment != null) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    try {
                        // commitAllowingStateLoss lets the removal go through even after the
                        // activity has saved its state; any exception is printed and swallowed, so
                        // a failed removal does not end the click handler with a crash.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return viewFragment;
    }

    /**
     * Forwards the Uri to mListener when one is set and does nothing otherwise.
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

        // Clears the listener and makes the toolbar and bottom navigation visible again, undoing
        // what onStart hid.
        mListener = null;
        if (getActivity() == null) return;
        Toolbar viewTop = getActivity().findViewById(R.id.top_toolbar);
        viewTop.setVisibility(View.VISIBLE);
        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Returns early when there is no activity or no MainActivity instance; in that case the
        // bars stay visible and no option is highlighted.
        if (getActivity() == null) return;
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;
        Toolbar viewTop = getActivity().findViewById(R.id.top_toolbar);
        viewTop.setVisibility(View.GONE);
        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.GONE);
        // A missing key reads as "Last 6 Months".
        String historyListTimeRange = sharedPref.getString("history_list_time_range", "Last 6 Months");
        // The first chain matches the stored value, ignoring case, against localized label
        // strings, writes the corresponding fixed English string back and selects its row; because
        // historyListTimeRange is updated too, the second chain then matches again and repeats the
        // same buttonSelect, which gives the same result. Example: a value equal to the
        // last_1_month label becomes "Last 1 Month", and row 2 is selected twice.
        if (historyListTimeRange.equalsIgnoreCase(mainActivity.getString(R.string.last_2_weeks))) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_time_range", "Last 2 Weeks");
            editor.apply();
            historyListTimeRange = "Last 2 Weeks";
            buttonSelect(1);
        }
        else if (historyListTimeRange.equalsIgnoreCase(mainActivity.getString(R.string.last_1_month))) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_time_range", "Last 1 Month");
            editor.apply();
            historyListTimeRange = "Last 1 Month";
            buttonSelect(2);
        }
        else if (historyListTimeRange.equalsIgnoreCase(mainActivity.getString(R.string.last_2_months))) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_time_range", "Last 3 Months");
            editor.apply();
            historyListTimeRange = "Last 3 Months";
            buttonSelect(3);
        }
        else if (historyListTimeRange.equalsIgnoreCase(mainActivity.getString(R.string.last_4_months))) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_time_range", "Last 6 Months");
            editor.apply();
            historyListTimeRange = "Last 6 Months";
            buttonSelect(4);
        }
        // Maps the fixed strings to rows ignoring case, so a stored "last 3 months" selects row 3,
        // and buttonSelect then rewrites it in its exact-case form.
        if (historyListTimeRange.equalsIgnoreCase("Last 2 Weeks")) {
            buttonSelect(1);
        }
        else if (historyListTimeRange.equalsIgnoreCase("Last 1 Month")) {
            buttonSelect(2);
        }
        else if (historyListTimeRange.equalsIgnoreCase("Last 3 Months")) {
            buttonSelect(3);
        }
        else if (historyListTimeRange.equalsIgnoreCase("Last 6 Months")) {
            buttonSelect(4);
        }
        else {
            // Any unrecognised value, for example "Last Year", is replaced by "Last 6 Months" and
            // row 4 is selected; buttonSelect(4) then writes the same value again.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_time_range", "Last 6 Months");
            editor.apply();
            buttonSelect(4);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() == null) return;
        // Runs the same teardown as the Done button whenever the fragment stops, so leaving the
        // screen or sending the app to the background also restarts the sibling and removes this
        // fragment; no exception is caught here.
        if (myApp.settingsCallHistoryFragment != null) {
            myApp.settingsCallHistoryFragment.onStart();
        }
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_history_period));
        if (fragment != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs; views and selection are not rebuilt on a configuration change.
        Log.d("20201015", "onConfigurationChanged");
    }

    /**
     * Takes a 1-based option index, shows all four markers, gives each row the plain or selected
     * marker and background, and saves the matching range string; an index outside 1 to 4 saves
     * "Last 6 Months". Needs onCreateView to have set every view field and sharedPref, or it
     * throws a NullPointerException.
     */
    public void buttonSelect(int what) {

        String priorHistoryListTimeRange = sharedPref.getString("history_list_time_range", "Last 6 Months");

        // Fallback when no branch below assigns a value.
        String currentHistoryListTimeRange = "Last 6 Months";

        if (what == 1) {
            currentHistoryListTimeRange = "Last 2 Weeks";
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);
            imageView4.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView3.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView4.setImageResource(R.drawable.ic_circle_black_24dp);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat4.setBackgroundResource(R.drawable.settings_button_shape);
        }
        else if (what == 2) {
            currentHistoryListTimeRange = "Last 1 Month";
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);
            imageView4.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView3.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView4.setImageResource(R.drawable.ic_circle_black_24dp);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat4.setBackgroundResource(R.drawable.settings_button_shape);
        }
        else if (what == 3) {
            currentHistoryListTimeRange = "Last 3 Months";
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);
            imageView4.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView3.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView4.setImageResource(R.drawable.ic_circle_black_24dp);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat4.setBackgroundResource(R.drawable.settings_button_shape);
        }
        else if (what == 4) {
            currentHistoryListTimeRange = "Last 6 Months";
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);
            imageView4.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView3.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView4.setImageResource(R.drawable.ic_check_circle_black_24dp);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat4.setBackgroundResource(R.drawable.settings_button_select_shape);
        }
        else {
            currentHistoryListTimeRange = "Last 6 Months";
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);
            imageView4.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView3.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView4.setImageResource(R.drawable.ic_check_circle_black_24dp);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat4.setBackgroundResource(R.drawable.settings_button_shape);
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getString that follows, as in onStart or the sibling fragment, already sees the new
        // value.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("history_list_time_range", currentHistoryListTimeRange);
        editor.apply();

    }

    /**
     * Callback for interactions coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives a Uri from onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
