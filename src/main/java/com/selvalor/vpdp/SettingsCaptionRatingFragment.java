/*
 * Shows a two-choice caption rating screen over the main activity and keeps the choice in the
 * boolean preference CAPTION_RATING_OPTION, where the first row means true and the second false.
 * onCreateView wires both rows to buttonSelect and registers the fragment on the application
 * object. onStart hides the toolbar and bottom navigation and redraws the stored choice. Done and
 * onStop both ask the caption mode fragment to rerun its onStart and then remove this fragment by
 * its title tag. onStop and onDetach both make the toolbar and bottom navigation visible again.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class SettingsCaptionRatingFragment extends Fragment {
    /**
     * myApp and sharedPref are assigned only when onCreateView finds both an activity and a live
     * MainActivity; otherwise they stay null.
     */
    private MyApplication myApp;
    private SharedPreferences sharedPref;
    private View viewFragment;

    /**
     * Row widgets looked up in onCreateView; buttonSelect writes to all of them, so it can only
     * run after the view has been fully built.
     */
    private AppCompatImageView imageView1;
    private AppCompatTextView textView1;
    private AppCompatImageView imageView2;
    private AppCompatTextView textView2;
    private LinearLayoutCompat linearLayoutCompat1;
    private LinearLayoutCompat linearLayoutCompat2;

    /**
     * Cleared in onDetach; onButtonPressed forwards only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public SettingsCaptionRatingFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the argument bundle, which the framework keeps if it recreates the
     * fragment.
     */
    public static SettingsCaptionRatingFragment newInstance(String param1, String param2) {
        SettingsCaptionRatingFragment fragment = new SettingsCaptionRatingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor instead of
        // newInstance, which leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_caption_rating, container, false);

        // Without an activity or a live MainActivity, the bare inflated view is returned and none
        // of the fields below are set.
        if (getActivity() == null)
            return viewFragment;

        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return viewFragment;

        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Publishes this instance on the application object so other screens can reach it.
        myApp.settingsCaptionRatingFragment = this;

        imageView1 = viewFragment.findViewById(R.id.button1_imageview);
        textView1 = viewFragment.findViewById(R.id.button1_textview);

        imageView2 = viewFragment.findViewById(R.id.button2_imageview);
        textView2 = viewFragment.findViewById(R.id.button2_textview);

        linearLayoutCompat1 = viewFragment.findViewById(R.id.button1);
        linearLayoutCompat2 = viewFragment.findViewById(R.id.button2);

        // A row click only changes the selection; buttonSelect both redraws and saves it, so there
        // is no separate save step.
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

        AppCompatButton appCompatButtonDone = viewFragment.findViewById(R.id.button_done);
        appCompatButtonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Done first asks the caption mode screen to rerun onStart so it can show the new
                // choice, then closes this screen.
                if (myApp.settingsCaptionModeFragment != null)
                    myApp.settingsCaptionModeFragment.onStart();

                // The lookup goes by the title string, so removal happens only if the fragment was
                // added with that same tag; commitAllowingStateLoss lets the removal go through
                // even after the activity has saved its state.
                Fragment fragment = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings_caption_rating));
                if (fragment != null) {
                    ma.getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    ma.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        });

        return viewFragment;
    }

    /**
     * Forwards the Uri only when a listener is set.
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
        // Clears the listener and restores the toolbar and bottom navigation that onStart hid.
        super.onDetach();
        mListener = null;

        if (getActivity() == null)
            return;

        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        ((Toolbar) ma.findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The toolbar and bottom navigation are hidden while this screen is up; onStop and
        // onDetach show them again.
        if (getActivity() == null)
            return;

        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        ((Toolbar) ma.findViewById(R.id.top_toolbar)).setVisibility(View.GONE);
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setVisibility(View.GONE);

        // The preference defaults to true when unset, so a first visit shows row 1 selected;
        // buttonSelect then writes the same value back.
        boolean isHighRate = sharedPref.getBoolean("CAPTION_RATING_OPTION", true);
        if (isHighRate)
            buttonSelect(1);
        else
            buttonSelect(2);
    }

    @Override
    public void onStop() {
        // Stopping closes the screen the same way Done does: the bars are restored, the caption
        // mode screen is refreshed, and this fragment is removed by tag.
        super.onStop();

        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        ((Toolbar) ma.findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);

        if (myApp.settingsCaptionModeFragment != null)
            myApp.settingsCaptionModeFragment.onStart();

        Fragment fragment = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings_caption_rating));
        if (fragment != null) {
            ma.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            ma.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public void doBackButton() {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("20201015", "onConfigurationChanged");
    }

    /**
     * Checks one row, unchecks the other and saves the result. Type 2 stores false, and any other
     * value, such as 1 or 3, selects row 1 and stores true.
     */
    public void buttonSelect(int type) {
        boolean isHigh = true;
        if (type == 1) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);

            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            isHigh = true;
        } else if (type == 2) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);

            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);
            isHigh = false;
        } else {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);

            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            isHigh = true;
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next onStart already reads the new value.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("CAPTION_RATING_OPTION", isHigh);
        editor.apply();
    }

    /**
     * Callback type used by onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
