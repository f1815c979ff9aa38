/*
 * Lets the user pick one of four maximum sizes for the call history list and stores the choice as
 * a string under "history_list_max_count" in the "preferences" SharedPreferences. onCreateView
 * inflates the layout, registers the fragment on the application object and wires the four option
 * rows to buttonSelect, which repaints the rows and saves the value at once. onStart hides the
 * activity's toolbar and bottom navigation and marks the option matching the stored value. The
 * done button and onStop re-run onStart on the application's settingsCallHistoryFragment, if set,
 * and remove this fragment by its tag with a slide-out animation. onStop and onDetach make both
 * bars visible again.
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

public class SettingsCallHistoryDisplayFragment extends Fragment {

    /**
     * Bundle keys used by newInstance to store the two strings and by onCreate to read them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Application object, cast from the activity's application context; other screens are reached
     * through its fields.
     */
    private MyApplication myApp;

    /**
     * The "preferences" file, opened with mode 0 (private), holding the chosen maximum under
     * "history_list_max_count".
     */
    private SharedPreferences sharedPref;

    private View rootView;

    /**
     * Each of the four options has a clickable row, an indicator image that shows a checked or
     * plain circle, and a label.
     */
    private LinearLayoutCompat button1Layout;
    private AppCompatImageView button1ImageView;
    private AppCompatTextView button1TextView;

    private LinearLayoutCompat button2Layout;
    private AppCompatImageView button2ImageView;
    private AppCompatTextView button2TextView;

    private LinearLayoutCompat button3Layout;
    private AppCompatImageView button3ImageView;
    private AppCompatTextView button3TextView;

    private LinearLayoutCompat button4Layout;
    private AppCompatImageView button4ImageView;
    private AppCompatTextView button4TextView;

    public SettingsCallHistoryDisplayFragment() {
        // Required empty public constructor
    }

    /**
     * Putting the values in the arguments bundle rather than in fields lets them survive the
     * fragment being re-created by the framework through the empty constructor.
     */
    public static SettingsCallHistoryDisplayFragment newInstance(String param1, String param2) {
        SettingsCallHistoryDisplayFragment fragment = new SettingsCallHistoryDisplayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor directly instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_settings_call_history_display, container, false);

        // Without an activity the bare view is returned and no fields or listeners are set up, so
        // buttonSelect must not run in that state.
        if (getActivity() == null) {
            return rootView;
        }

        myApp = (MyApplication) getActivity().getApplicationContext();

        sharedPref = getActivity().getApplicationContext().getSharedPreferences("preferences", 0);

        // Publishes this instance on the application object so other code can reach it.
        myApp.settingsCallHistoryDisplayFragment = this;

        button1ImageView = rootView.findViewById(R.id.button1_imageview);
        button1TextView = rootView.findViewById(R.id.button1_textview);

        button2ImageView = rootView.findViewById(R.id.button2_imageview);
        button2TextView = rootView.findViewById(R.id.button2_textview);

        button3ImageView = rootView.findViewById(R.id.button3_imageview);
        button3TextView = rootView.findViewById(R.id.button3_textview);

        button4ImageView = rootView.findViewById(R.id.button4_imageview);
        button4TextView = rootView.findViewById(R.id.button4_textview);

        button1Layout = rootView.findViewById(R.id.button1);
        button2Layout = rootView.findViewById(R.id.button2);
        button3Layout = rootView.findViewById(R.id.button3);
        button4Layout = rootView.findViewById(R.id.button4);

        // Rows map to fixed indexes 1 to 4; buttonSelect both repaints and saves, so a tap is
        // saved right away and the done button needs no save step.
        button1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(1);
            }
        });

        button2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(2);
            }
        });

        button3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(3);
            }
        });

        button4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(4);
            }
        });

        AppCompatButton doneButton = (AppCompatButton) rootView.findViewById(R.id.button_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                // Re-runs onStart on the fragment held by the application, if any, before this
                // screen is removed.
                if (myApp.settingsCallHistoryFragment != null) {
                    myApp.settingsCallHistoryFragment.onStart();
                }

                // Finds this fragment by a tag equal to the title string; if it was added under a
                // different tag, nothing is removed. commitAllowingStateLoss avoids an exception
                // when the activity state has already been saved.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_history_display));
                if (fragment != null) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(0, R.anim.anim_slide_out_bottom)
                            .remove(fragment)
                            .commitAllowingStateLoss();
                }
            }
        });

        return rootView;
    }

    public void doBackButton() {
    }

    /**
     * Forwards the Uri to the listener only when one is set.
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
     * Uses the static MainActivity.instance() accessor rather than getActivity(), which may
     * already be gone here, to make the toolbar and bottom navigation visible again after onStart
     * hid them.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        MainActivity myActivity = MainActivity.instance();
        if (myActivity == null) {
            return;
        }

        Toolbar top_toolbar = myActivity.findViewById(R.id.top_toolbar);
        top_toolbar.setVisibility(View.VISIBLE);

        BottomNavigationView bottomNavigationView = myActivity.findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs each time the screen becomes visible: hides the activity's bars and marks the saved
     * option. The cast assumes the host is MainActivity.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null) {
            return;
        }

        MainActivity myActivity = (MainActivity) getActivity();
        if (myActivity == null) {
            return;
        }

        Toolbar top_toolbar = myActivity.findViewById(R.id.top_toolbar);
        top_toolbar.setVisibility(View.GONE);

        BottomNavigationView bottomNavigationView = myActivity.findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.GONE);

        // A missing key falls back to the list_num_3000 string. Example: if the stored text equals
        // list_num_1000 ignoring case, the second branch matches and buttonSelect(2) marks row 2
        // and writes list_num_1000 back.
        String history_list_max_count = sharedPref.getString("history_list_max_count", myActivity.getString(R.string.list_num_3000));

        if (history_list_max_count.equalsIgnoreCase(myActivity.getString(R.string.list_num_300))) {
            buttonSelect(1);
        } else if (history_list_max_count.equalsIgnoreCase(myActivity.getString(R.string.list_num_1000))) {
            buttonSelect(2);
        } else if (history_list_max_count.equalsIgnoreCase(myActivity.getString(R.string.list_num_2000))) {
            buttonSelect(3);
        } else if (history_list_max_count.equalsIgnoreCase(myActivity.getString(R.string.list_num_3000))) {
            buttonSelect(4);
        } else {
            buttonSelect(4);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("history_list_max_count", history_list_max_count);
            editor.apply();
        }
    }

    /**
     * Leaving the screen by any route, not just the done button, restores the bars, re-runs
     * onStart on the fragment held by the application and removes this fragment. The bars are
     * restored before the getActivity() check, so that happens even when the fragment no longer
     * has an activity.
     */
    @Override
    public void onStop() {
        super.onStop();
        MainActivity myActivity = MainActivity.instance();
        if (myActivity == null) {
            return;
        }
        Toolbar top_toolbar = myActivity.findViewById(R.id.top_toolbar);
        top_toolbar.setVisibility(View.VISIBLE);

        BottomNavigationView bottomNavigationView = myActivity.findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.VISIBLE);

        if (getActivity() == null) {
            return;
        }
        if (myApp.settingsCallHistoryFragment != null) {
            myApp.settingsCallHistoryFragment.onStart();
        }

        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_history_display));
        if (fragment != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(0, R.anim.anim_slide_out_bottom)
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Only logs; the view is not rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("20201015", "onConfigurationChanged");
    }

    /**
     * Maps the index to a string resource: 1 gives list_num_300, 2 gives list_num_1000, 3 gives
     * list_num_2000, and 4 or any other value gives list_num_3000. Each branch sets every
     * indicator and background, so exactly one row looks selected whatever the previous state was.
     * It needs onCreateView to have run with an activity, since the views and sharedPref come from
     * there. Without an activity it returns before repainting or saving.
     */
    public void buttonSelect(int id) {
        MainActivity myActivity = (MainActivity) getActivity();
        if (myActivity == null) {
            return;
        }

        String history_list_max_count = myActivity.getString(R.string.list_num_3000);
        // Every branch makes all four indicators visible, then gives the chosen row the check icon
        // and select background and all others the plain circle and plain background.
        if (id == 1) {
            history_list_max_count = myActivity.getString(R.string.list_num_300);
            button1ImageView.setVisibility(View.VISIBLE);
            button2ImageView.setVisibility(View.VISIBLE);
            button3ImageView.setVisibility(View.VISIBLE);
            button4ImageView.setVisibility(View.VISIBLE);

            button1ImageView.setImageResource(R.drawable.ic_check_circle_black_24dp);
            button2ImageView.setImageResource(R.drawable.ic_circle_black_24dp);
            button3ImageView.setImageResource(R.drawable.ic_circle_black_24dp);
            button4ImageView.setImageResource(R.drawable.ic_circle_black_24dp);

            button1Layout.setBackgroundResource(R.drawable.settings_button_select_shape);
            button2Layout.setBackgroundResource(R.drawable.settings_button_shape);
            button3Layout.setBackgroundResource(R.drawable.settings_button_shape);
            button4Layout.setBackgroundResource(R.drawable.settings_button_shape);
        } else if (id == 2) {
            history_list_max_count = myActivity.getString(R.string.list_num_1000);
            button1ImageView.setVisibility(View.VISIBLE);
            button2ImageView.setVisibility(View.VISIBLE);
            button3ImageView.setVisibility(View.VISIBLE);
            button4ImageView.setVisibility(View.VISIBLE);

            button1ImageView.setImageResource(R.drawable.ic_circle_black_24dp);
            button2ImageView.setImageResource(R.drawable.ic_check_circle_black_24dp);
            button3ImageView.setImageResource(R.drawable.ic_circle_black_24dp);
            button4ImageView.setImageResource(R.drawable.ic_circle_black_24dp);

            button1Layout.setBackgroundResource(R.drawable.settings_button_shape);
            button2Layout.setBackgroundResource(R.drawable.settings_button_select_shape);
            button3Layout.setBackgroundResource(R.drawable.settings_button_shape);
            button4Layout.setBackgroundResource(R.drawable.settings_button_shape);
        } else if (id == 3) {
            history_list_max_count = myActivity.getString(R.string.list_num_2000);
            button1ImageView.setVisibility(View.VISIBLE);
            button2ImageView.setVisibility(View.VISIBLE);
            button3ImageView.setVisibility(View.VISIBLE);
            button4ImageView.setVisibility(View.VISIBLE);

            button1ImageView.setImageResource(R.drawable.ic_circle_black_24dp);
            button2ImageView.setImageResource(R.drawable.ic_circle_black_24dp);
            button3ImageView.setImageResource(R.drawable.ic_check_circle_black_24dp);
            button4ImageView.setImageResource(R.drawable.ic_circle_black_24dp);

            button1Layout.setBackgroundResource(R.drawable.settings_button_shape);
            button2Layout.setBackgroundResource(R.drawable.settings_button_shape);
            button3Layout.setBackgroundResource(R.drawable.settings_button_select_shape);
            button4Layout.setBackgroundResource(R.drawable.settings_button_shape);
        } else if (id == 4) {
            history_list_max_count = myActivity.getString(R.string.list_num_3000);
            button1ImageView.setVisibility(View.VISIBLE);
            button2ImageView.setVisibility(View.VISIBLE);
            button3ImageView.setVisibility(View.VISIBLE);
            button4ImageView.setVisibility(View.VISIBLE);

            button1ImageView.setImageResource(R.drawable.ic_circle_black_24dp);
            button2ImageView.setImageResource(R.drawable.ic_circle_black_24dp);
            button3ImageView.setImageResource(R.drawable.ic_circle_black_24dp);
            button4ImageView.setImageResource(R.drawable.ic_check_circle_black_24dp);

            button1Layout.setBackgroundResource(R.drawable.settings_button_shape);
            button2Layout.setBackgroundResource(R.drawable.settings_button_shape);
            button3Layout.setBackgroundResource(R.drawable.settings_button_shape);
            button4Layout.setBackgroundResource(R.drawable.settings_button_select_shape);
        } else {
            history_list_max_count = myActivity.getString(R.string.list_num_3000);
            button1ImageView.setVisibility(View.VISIBLE);
            button2ImageView.setVisibility(View.VISIBLE);
            button3ImageView.setVisibility(View.VISIBLE);
            button4ImageView.setVisibility(View.VISIBLE);

            button1ImageView.setImageResource(R.drawable.ic_circle_black_24dp);
            button2ImageView.setImageResource(R.drawable.ic_circle_black_24dp);
            button3ImageView.setImageResource(R.drawable.ic_circle_black_24dp);
            button4ImageView.setImageResource(R.drawable.ic_check_circle_black_24dp);

            button1Layout.setBackgroundResource(R.drawable.settings_button_shape);
            button2Layout.setBackgroundResource(R.drawable.settings_button_shape);
            button3Layout.setBackgroundResource(R.drawable.settings_button_shape);
            button4Layout.setBackgroundResource(R.drawable.settings_button_select_shape);
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new value. Because onStart calls this method, the
        // current value is also rewritten each time the screen starts.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("history_list_max_count", history_list_max_count);
        editor.apply();
    }

    /**
     * Callback a host can implement to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
