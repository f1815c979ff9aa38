/*
 * Settings screen that lets the user choose between two lab-mode options and keeps that choice in
 * three places: the "preferences" file under KEY_LAB_MODE1, and the labMode and legacyMode fields
 * on MyApplication. onCreateView binds the views, wires the clicks and registers this fragment on
 * myApp. onStart hides the toolbar and bottom navigation, reads the saved string and calls
 * buttonSelect to draw the current choice. Each option tap also goes through buttonSelect. The
 * done button sends labMode as "0" or "1" through TcpFeatureCtrl and removes the fragment; onStop
 * and onDetach show the navigation again.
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
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsLabModeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsLabModeFragment extends Fragment {

    /*****************************************************************/
    /******************* Local Variable define ***********************/
    // -----------------------------------------------------------------------//
    // for Caption function Set
    private static final boolean TxMipxMsgFlag = true;
    // -----------------------------------------------------------------------//

    /*****************************************************************/
    /*******************        View define       *******************/
    private View viewFragment = null;
    /**
     * These view references are filled only in onCreateView; onStart and buttonSelect use them
     * directly, so they need onCreateView to have run past its early returns. Option 1 (button1)
     * stands for labMode 0 and option 2 (button2) for labMode 1.
     */
    private AppCompatTextView textViewTitle = null;
    private AppCompatTextView textViewMessage = null;
    private LinearLayoutCompat linearLayoutCompat1 = null;
    private AppCompatImageView imageView1 = null;
    private AppCompatTextView textView1 = null;
    private LinearLayoutCompat linearLayoutCompat2 = null;
    private AppCompatImageView imageView2 = null;
    private AppCompatTextView textView2 = null;


    /*****************************************************************/
    /*************** Variable define for Application *****************/
    private MyApplication myApp;
    /**
     * The "preferences" file holds KEY_LAB_MODE1 and both socket SSL flags. It stays null until
     * onCreateView reaches its getSharedPreferences call, and onStart and buttonSelect read it
     * with no null check.
     */
    private SharedPreferences sharedPref;



    /**
     * onButtonPressed forwards to this listener only when it is non-null, and onDetach sets it
     * back to null.
     */
    private OnFragmentInteractionListener mListener;

    public SettingsLabModeFragment() {
        // Required empty public constructor
    }

    /**
     * Bundle keys that newInstance writes and onCreate reads back, so the two parameters survive
     * the fragment being re-created.
     */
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
     * @return A new instance of fragment SettingsLabModeFragment.
     */
    public static SettingsLabModeFragment newInstance(String param1, String param2) {
        SettingsLabModeFragment fragment = new SettingsLabModeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are null when the fragment is built with the public constructor instead of
        // newInstance, and then both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_lab_mode, container, false);
        // Each early return hands back the inflated layout without listeners, myApp or sharedPref.
        // Later callbacks such as onStart then find those fields unset.
        if(getActivity() == null)
        {
            return viewFragment;
        }

        // The activity comes from the static MainActivity.instance() here, not from getActivity().
        // Both must be non-null before setup goes on.
        MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null)
        {
            return viewFragment;
        }
        // The cast holds only if the application context is a MyApplication. That object is the
        // shared store that all the mode fields below are written to.
        myApp = (MyApplication) mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Storing this fragment on myApp lets other code reach it for as long as it stays
        // registered.
        myApp.settingsLabModeFragment = this;

        textViewTitle = (AppCompatTextView) viewFragment.findViewById(R.id.textview_title);
        textViewMessage = (AppCompatTextView) viewFragment.findViewById(R.id.textview_message);
        imageView1 = (AppCompatImageView) viewFragment.findViewById(R.id.button1_imageview);
        textView1 = (AppCompatTextView) viewFragment.findViewById(R.id.button1_textview);
        imageView2 = (AppCompatImageView) viewFragment.findViewById(R.id.button2_imageview);
        textView2 = (AppCompatTextView) viewFragment.findViewById(R.id.button2_textview);
        linearLayoutCompat1 = (LinearLayoutCompat) viewFragment.findViewById(R.id.button1);
        linearLayoutCompat2 = (LinearLayoutCompat) viewFragment.findViewById(R.id.button2);
        // Option 1 maps to index 0 and option 2 to index 1. buttonSelect turns each index into
        // labMode, the checkmarks and the saved preference.
        linearLayoutCompat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(0);
            }
        });
        linearLayoutCompat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(1);
            }
        });
        final AppCompatButton button = (AppCompatButton) viewFragment.findViewById(R.id.button_done);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click can arrive after the fragment has left its activity, so both checks
                // come before any state is changed.
                if(getActivity() == null)
                {
                    return ;
                }
                final MainActivity mainActivity = (MainActivity) getActivity();
                if(mainActivity == null)
                {
                    return ;
                }
                /*****************************************************************/
                /******************* Variable define for TcpFeatureCtrl **********/
                if(TxMipxMsgFlag == true)
                {
                    // An existing TcpFeatureCtrl on myApp is reused. Only when there is none is
                    // one built and stored, so later callers share the same instance.
                    TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
                    if(tcpFeatureCtrl == null)
                    {
                        tcpFeatureCtrl = new TcpFeatureCtrl(mainActivity);
                        myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
                    }
                    myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_LAB_MODE;
                    // Any labMode other than 1 is sent as "0". For example, labMode 2 ends with
                    // featureValue "0", the same as labMode 0.
                    if(myApp.labMode == 0)
                    {
                        myApp.featureValue = "0";
                    }
                    else if(myApp.labMode == 1)
                    {
                        myApp.featureValue = "1";
                    }
                    else
                    {
                        myApp.featureValue = "0";
                    }
                    String strTempEncode = myApp.featureValue;
                    // If the send throws, only the stack trace is printed. The screen is still
                    // closed below, so a failed send does not keep the user here.
                    try
                    {
                        tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_LAB_MODE, strTempEncode);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    // This removes whatever fragment the nav_host_fragment container holds.
                    // commitAllowingStateLoss lets the removal commit even after the activity has
                    // saved its state.
                    Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    if (fragment != null) {
                        mainActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                        try {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        return viewFragment;
    }

    /**
     * Passes the uri to the listener, and does nothing when none is attached.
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

        // The bottom navigation always comes back here. The toolbar stays hidden only while the
        // keypad tab is selected, which matches how that tab shows it.
        mListener = null;
        if(getActivity() == null)
        {
            return ;
        }
        // This assumes the activity layout has both nav_view and top_toolbar. findViewById returns
        // null if either is missing.
        final BottomNavigationView navigation = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
        navigation.setVisibility(View.VISIBLE);
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
        if(navigation.getSelectedItemId() == R.id.navigation_keypad)
        {
            toolbar.setVisibility(View.GONE);
        }
        else
        {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if(getActivity() == null)
        {
            return ;
        }

        // As in onCreateView, the static MainActivity.instance() must also be available before the
        // screen is set up.
        final MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null)
        {
            return ;
        }
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);
        BottomNavigationView navigation = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
        navigation.setVisibility(View.GONE);
        // On the keypad tab the title and message keep the text from the layout. On every other
        // tab they are replaced with the lab-mode strings.
        if(navigation.getSelectedItemId() == R.id.navigation_keypad)
        {
        }
        else {
            textViewTitle.setText(mainActivity.getString(R.string.title_lab_mode));
            textViewMessage.setText(mainActivity.getString(R.string.lab_mode_description));
        }
        // A missing key falls back to the lab_mode_yes string, so a first run gives labMode 1 and
        // legacyMode 0. The yes test runs before the no test, and both use contains, not equals. A
        // stored value that matches neither string is reset to yes and written back.
        if(sharedPref.getString("KEY_LAB_MODE1", SettingsLabModeFragment.this.getString(R.string.lab_mode_yes)).contains(SettingsLabModeFragment.this.getString(R.string.lab_mode_yes)) == true)
        {
            myApp.labMode = 1;
            myApp.legacyMode = 0;
        }
        else if(sharedPref.getString("KEY_LAB_MODE1", SettingsLabModeFragment.this.getString(R.string.lab_mode_yes)).contains(SettingsLabModeFragment.this.getString(R.string.lab_mode_no)) == true)
        {
            myApp.labMode = 0;
            myApp.legacyMode = 1;
        }
        else
        {
            myApp.labMode = 1;
            myApp.legacyMode = 0;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("KEY_LAB_MODE1", SettingsLabModeFragment.this.getString(R.string.lab_mode_yes));
            editor.apply();
        }
        // Redrawing through buttonSelect also rewrites KEY_LAB_MODE1 and both SSL flags from the
        // mode that was just read.
        buttonSelect(myApp.labMode);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Here the activity comes from getActivity(), not from MainActivity.instance() as in
        // onStart.
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity == null)
        {
            return ;
        }
        BottomNavigationView navigation = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
        navigation.setVisibility(View.VISIBLE);
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        // The device information screen below this one is refreshed, so that its toolbar setup
        // runs again once this screen goes away.
        if(myApp.settingsDeviceInformationFragment != null)
        {
            myApp.settingsDeviceInformationFragment.setupToolbar();
            myApp.settingsDeviceInformationFragment.onStart();
        }
        // The fragment is looked up by a tag equal to the title_lab_mode string, not by container
        // id as the done button does. Nothing is removed if no fragment has that tag.
        Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_lab_mode));
        if (fragment != null) {
            mainActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            try {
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

    public void doBackButton()
    {
    }
    /**
     * Applies one choice to the checkmarks, the two option backgrounds, the myApp mode fields and
     * the preferences. Index 0 gives labMode 0, legacyMode 1 and the lab_mode_no string. Index 1
     * gives labMode 1, legacyMode 0 and lab_mode_yes. Nothing changes if MainActivity.instance()
     * is null.
     */
    public void buttonSelect(int index)
    {
        final MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null)
        {
            return ;
        }
        String strLabMode = "";

        if(index == 0)
        {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            myApp.labMode = 0;
            myApp.legacyMode = 1;
            strLabMode = mainActivity.getString(R.string.lab_mode_no);
            // Every branch sets both csSocketSslUseFlag and tbSocketSslUseFlag to true and saves
            // them, whichever option is chosen.
            myApp.csSocketSslUseFlag = true;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("KEY_CS_SOCKET_SSL_USE_FLAG", myApp.csSocketSslUseFlag);
            editor.apply();
            myApp.tbSocketSslUseFlag = true;
            editor = sharedPref.edit();
            editor.putBoolean("KEY_TB_SOCKET_SSL_USE_FLAG", myApp.tbSocketSslUseFlag);
            editor.apply();
        }
        else if(index == 1)
        {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);
            myApp.labMode = 1;
            myApp.legacyMode = 0;
            strLabMode = mainActivity.getString(R.string.lab_mode_yes);
            myApp.csSocketSslUseFlag = true;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("KEY_CS_SOCKET_SSL_USE_FLAG", myApp.csSocketSslUseFlag);
            editor.apply();
            myApp.tbSocketSslUseFlag = true;
            editor = sharedPref.edit();
            editor.putBoolean("KEY_TB_SOCKET_SSL_USE_FLAG", myApp.tbSocketSslUseFlag);
            editor.apply();
        }
        else
        {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);
            myApp.labMode = 1;
            myApp.legacyMode = 0;
            strLabMode = mainActivity.getString(R.string.lab_mode_yes);
            myApp.csSocketSslUseFlag = true;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("KEY_CS_SOCKET_SSL_USE_FLAG", myApp.csSocketSslUseFlag);
            editor.apply();
            myApp.tbSocketSslUseFlag = true;
            editor = sharedPref.edit();
            editor.putBoolean("KEY_TB_SOCKET_SSL_USE_FLAG", myApp.tbSocketSslUseFlag);
            editor.apply();
        }
        // The chosen string is what onStart reads back through its contains tests the next time
        // the screen opens.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("KEY_LAB_MODE1", strLabMode);
        editor.apply();
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
