/*
 * Screen with two choice rows for do-not-disturb: row 1 turns it on and row 2 turns it off. A
 * choice is saved at once as the boolean DO_NOT_DISTURB in the "preferences" SharedPreferences and
 * mirrored in myApp.doNotDisturbFlag as 1 or 0. onCreateView binds the views and registers the
 * fragment with the application, and onStart hides the toolbar and navigation bar and restores the
 * saved choice. The Done button prepares the shared TcpDoNotDisturbCtrl, removes this fragment by
 * its title tag and restores the bars; onStop and onDetach repeat the removal and the bar restore.
 * buttonSelect needs onCreateView to have bound the views and preferences first.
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

/**
 * Bound to the activity's toolbar, the nav_view bar and the tag
 * R.string.title_settings_do_not_disturb, which must be used when this fragment is added for the
 * removals to find it.
 */
public class SettingsDoNotDisturbFragment extends Fragment {

    /**
     * onButtonPressed forwards only while this is set; onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Set in onCreateView only when an activity is present; onStart, onStop, the Done button and
     * buttonSelect all use it.
     */
    private MyApplication myApp = null;
    /**
     * Same file and key that onStart reads and buttonSelect writes.
     */
    private SharedPreferences sharedPref = null;
    private View viewFragment = null;

    /**
     * Check icon of the "on" row (row 1); imageView2 and textView2 belong to the "off" row.
     */
    private AppCompatImageView imageView1 = null;
    private AppCompatImageView imageView2 = null;
    private AppCompatTextView textView1 = null;
    private AppCompatTextView textView2 = null;
    /**
     * Row containers; buttonSelect swaps their selected and unselected backgrounds.
     */
    private LinearLayoutCompat linearLayoutCompat1 = null;
    private LinearLayoutCompat linearLayoutCompat2 = null;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public SettingsDoNotDisturbFragment() {
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsDoNotDisturbFragment.
     */
    public static SettingsDoNotDisturbFragment newInstance(String param1, String param2) {
        // Values go into the arguments Bundle so they survive recreation; onCreate reads them
        // back.
        SettingsDoNotDisturbFragment fragment = new SettingsDoNotDisturbFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example after the plain constructor, mParam1 and mParam2 stay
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
        viewFragment = inflater.inflate(R.layout.fragment_settings_do_not_disturb, container, false);

        // Without an activity the inflated view is returned with no listeners and no preferences
        // bound.
        if( getActivity() == null ) {
            return viewFragment;
        }

        myApp = (MyApplication) getActivity().getApplicationContext();
        sharedPref = getActivity().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Registers this instance with the application so other screens can reach it.
        myApp.settingsDoNotDisturbFragment = this;

        imageView1 = (AppCompatImageView)viewFragment.findViewById(R.id.button1_imageview);
        textView1 = (AppCompatTextView)viewFragment.findViewById(R.id.button1_textview);
        imageView2 = (AppCompatImageView)viewFragment.findViewById(R.id.button2_imageview);
        textView2 = (AppCompatTextView)viewFragment.findViewById(R.id.button2_textview);

        linearLayoutCompat1 = (LinearLayoutCompat)viewFragment.findViewById(R.id.button1);
        linearLayoutCompat2 = (LinearLayoutCompat)viewFragment.findViewById(R.id.button2);
        // A row tap saves the choice immediately, not on Done.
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

        AppCompatButton appCompatButton_done = (AppCompatButton)viewFragment.findViewById( R.id.button_done );
        appCompatButton_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( getActivity() == null ) {
                    return;
                }

                MainActivity mainActivity = MainActivity.instance();
                if( mainActivity == null ) {
                    return;
                }

                // Created on first use and cached in the application, so later taps reuse one
                // controller.
                TcpDoNotDisturbCtrl tcpDoNotDisturbCtrl = myApp.getTcpDoNotDisturbCtrl();
                if( tcpDoNotDisturbCtrl == null ) {
                    tcpDoNotDisturbCtrl = new TcpDoNotDisturbCtrl(mainActivity);
                    myApp.setTcpDoNotDisturbCtrl(tcpDoNotDisturbCtrl);
                }
                // A failure here is only printed; closing the screen still goes ahead.
                try {
                    tcpDoNotDisturbCtrl.ready_TCP_DO_NOT_DISTURB_CTRL();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                if (myApp.settingsDialerSettingsFragment != null ) {
                    BottomNavigationView fragment_bottom_navigation_view = (BottomNavigationView) mainActivity.findViewById(R.id.nav_view);
                    fragment_bottom_navigation_view.getSelectedItemId();
                }
                if (myApp.keypadFragment != null ) {
                    BottomNavigationView fragment_bottom_navigation_view = (BottomNavigationView) mainActivity.findViewById(R.id.nav_view);
                    fragment_bottom_navigation_view.getSelectedItemId();
                }

                FragmentManager fm = getActivity().getSupportFragmentManager();

                // Finds this fragment by the title tag; if it was added under another tag nothing
                // is removed.
                Fragment settingsDoNotDisturbFragment = fm.findFragmentByTag(getActivity().getString(R.string.title_settings_do_not_disturb));
                if( settingsDoNotDisturbFragment != null ) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    try {
                        // commitAllowingStateLoss lets the removal go through even after the
                        // activity has saved its state.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(settingsDoNotDisturbFragment).commitAllowingStateLoss();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                // The navigation bar always comes back, but the toolbar stays hidden when the
                // keypad tab is selected.
                BottomNavigationView bottom_navigation_view = getActivity().findViewById(R.id.nav_view);
                bottom_navigation_view.setVisibility(View.VISIBLE);
                Toolbar top_toolbar = getActivity().findViewById(R.id.top_toolbar);
                if( bottom_navigation_view.getSelectedItemId() == R.id.navigation_keypad) {
                    top_toolbar.setVisibility(View.GONE);
                }
                else {
                    top_toolbar.setVisibility(View.VISIBLE);
                }

            }
        });

        return viewFragment;
    }

    /**
     * Forwards the URI only when a listener is set.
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

        if( getActivity() == null ) {
            return;
        }

        BottomNavigationView bottom_navigation_view = getActivity().findViewById(R.id.nav_view);
        bottom_navigation_view.setVisibility(View.VISIBLE);
        Toolbar top_toolbar = getActivity().findViewById(R.id.top_toolbar);
        if( bottom_navigation_view.getSelectedItemId() == R.id.navigation_keypad) {
            top_toolbar.setVisibility(View.GONE);
        }
        else {
            top_toolbar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if( getActivity() == null ) {
            return;
        }
        getActivity().findViewById(R.id.top_toolbar).setVisibility(View.GONE);
        getActivity().findViewById(R.id.nav_view).setVisibility(View.GONE);

        boolean isDoNotDisturb = sharedPref.getBoolean("DO_NOT_DISTURB", false);
        if( isDoNotDisturb ) {
            buttonSelect(1);
        }
        else {
            buttonSelect(2);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        MainActivity mainActivity = MainActivity.instance();
        if( mainActivity == null ) {
            return;
        }

        if (myApp.settingsDialerSettingsFragment != null ) {
            myApp.settingsDialerSettingsFragment.onStart();
        }
        if (myApp.keypadFragment != null ) {
            BottomNavigationView fragment_bottom_navigation_view = (BottomNavigationView) mainActivity.findViewById(R.id.nav_view);
            fragment_bottom_navigation_view.getSelectedItemId();
        }

        // Same tag lookup and loss-tolerant removal as the Done button.
        Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_do_not_disturb));
        if(fragment != null) {
            FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            try {
                mainActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d( "20201015" , "onConfigurationChanged" );
    }

    public void doBackButton() {
    }

    /**
     * 1 marks row 1 and stores true with doNotDisturbFlag 1, and 2 marks row 2 and stores false
     * with flag 0. Any other number marks row 1 but stores false with flag 0. Both check icons are
     * always made visible.
     */
    public void buttonSelect( int selected_number ) {
        boolean buttonSelectFlag = false;
        if( selected_number == 1 ) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);

            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);

            buttonSelectFlag = true;
            myApp.doNotDisturbFlag = 1;
        }
        else if( selected_number == 2 ) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);

            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);

            buttonSelectFlag = false;
            myApp.doNotDisturbFlag = 0;
        }
        else {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);

            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);

            buttonSelectFlag = false;
            myApp.doNotDisturbFlag = 0;
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // every call saves, including the restore in onStart.
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putBoolean( "DO_NOT_DISTURB", buttonSelectFlag );
        sharedPrefEditor.apply();
    }

    /**
     * Interface for passing interactions in this fragment to the
     * containing activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
