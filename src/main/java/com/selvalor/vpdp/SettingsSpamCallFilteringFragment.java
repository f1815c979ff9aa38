/*
 * A settings screen that lets the user turn spam call filtering on or off with two selectable
 * rows. The choice lives in two places: an int on the shared application object (1 for on, 0 for
 * off) and a localized yes/no string stored under "SPAM_CALL_FILTERING" in the "preferences"
 * SharedPreferences. onCreateView must run first, since it fills the application, preference and
 * view fields that onStart and buttonSelect use. onStart reads the stored string into the int and
 * redraws the rows, and each tap rewrites both values. The Done button sends the value through
 * TcpFeatureCtrl, refreshes the parent features screen and removes this fragment.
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A fragment that hides the main toolbar and bottom navigation while it is shown and restores them
 * when it detaches.
 */
public class SettingsSpamCallFilteringFragment extends Fragment {

    private static final boolean TxMipxMsgFlag = true;
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;

    private AppCompatTextView textViewTitle;
    private AppCompatTextView textViewMessage;

    private AppCompatImageView imageView1;
    private AppCompatTextView textView1;

    private AppCompatImageView imageView2;
    private AppCompatTextView textView2;

    private LinearLayoutCompat linearLayoutCompat1;
    private LinearLayoutCompat linearLayoutCompat2;

    private String mParam1;
    private String mParam2;

    /**
     * Root view inflated in onCreateView and returned on every path through it.
     */
    private View viewFragment;
    /**
     * myApp and sharedPref are assigned only when both a host activity and MainActivity.instance()
     * exist; onStart, buttonSelect and the Done handler dereference them without a check.
     */
    private MyApplication myApp;
    private SharedPreferences sharedPref;

    public SettingsSpamCallFilteringFragment() {

    }

    /**
     * Packs both strings into the arguments bundle so they survive recreation; onCreate copies
     * them into mParam1 and mParam2.
     */
    public static SettingsSpamCallFilteringFragment newInstance(String param1, String param2) {
        SettingsSpamCallFilteringFragment fragment = new SettingsSpamCallFilteringFragment();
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
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        // The view is not attached here (attachToRoot false), because the fragment manager adds it
        // to the container itself.
        viewFragment = inflater.inflate(R.layout.fragment_settings_spam_call_filtering, container, false);
        // Without a host activity or MainActivity instance, the bare layout is returned with no
        // fields or listeners set up.
        if( getActivity() == null )
            return viewFragment;

        MainActivity mainActivity = MainActivity.instance();
        if( mainActivity == null )
            return viewFragment;

        myApp = ( MyApplication ) mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences( "preferences", Context.MODE_PRIVATE);
        // Registers this fragment on the application object so other code can reach the live
        // instance.
        myApp.settingsSpamCallFilteringFragment = this;

        textViewTitle = viewFragment.findViewById( R.id.textview_title );
        textViewMessage = viewFragment.findViewById( R.id.textview_message );

        imageView1 = viewFragment.findViewById( R.id.button1_imageview );
        textView1 = viewFragment.findViewById( R.id.button1_textview );

        imageView2 = viewFragment.findViewById( R.id.button2_imageview );
        textView2 = viewFragment.findViewById( R.id.button2_textview );

        linearLayoutCompat1 = viewFragment.findViewById( R.id.button1 );
        linearLayoutCompat2 = viewFragment.findViewById( R.id.button2 );

        // The first row selects 1 (filtering on) and the second selects 0 (off); buttonSelect
        // draws the selection and saves it.
        linearLayoutCompat1.setOnClickListener(v -> buttonSelect( 1 ) );
        linearLayoutCompat2.setOnClickListener(v -> buttonSelect( 0 ) );

        AppCompatButton button = viewFragment.findViewById( R.id.button_done );
        button.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            String strExceptionMessage1;
            MainActivity activity = (MainActivity) getActivity();
            if (activity == null) {
                return;
            }

            // The feature controller is created lazily and stored on the application object, so
            // later screens reuse the same instance.
            TcpFeatureCtrl mTCPFeatureCtrl = myApp.getTcpFeatureCtrl();

            if( mTCPFeatureCtrl == null ) {
                mTCPFeatureCtrl = new TcpFeatureCtrl(activity);
                myApp.setTcpFeatureCtrl( mTCPFeatureCtrl );
            }

            // featureType and featureValue are left on the application object as the last feature
            // request sent.
            myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER;

            // Only the exact value 0 sends "0"; any other value sends "1", so a stray 2 is sent as
            // on.
            strExceptionMessage1 = "0";
            if (myApp.spamCallFiltering == 0) {
                myApp.featureValue = "0";
            } else if (myApp.spamCallFiltering == 1) {
                myApp.featureValue = "1";
                strExceptionMessage1 = "1";
            } else {
                myApp.featureValue = "1";
                strExceptionMessage1 = "1";
            }

            // A failed send is only logged, so the screen still closes and the parent is still
            // refreshed.
            try {
                mTCPFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER, strExceptionMessage1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The parent features screen is redrawn so it shows the new setting straight away.
            if (myApp.settingsSelvaLorFeaturesFragment != null) {
                myApp.settingsSelvaLorFeaturesFragment.setupToolbar();
                myApp.settingsSelvaLorFeaturesFragment.onStart();
            }

            // Removes whatever fragment currently sits in the nav host container.
            // commitAllowingStateLoss keeps the removal from throwing if the activity state has
            // already been saved.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            if (fragment != null) {
                FragmentTransaction fragmentTransaction6 = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction6.setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                try {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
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
    /**
     * Shows the bottom navigation again, and shows the toolbar again except when the keypad tab is
     * selected, where it stays hidden.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if( getActivity() == null )
            return;

        MainActivity mainActivity = MainActivity.instance();
        if( mainActivity == null )
            return;

        BottomNavigationView bottomNavigationView = mainActivity.findViewById( R.id.nav_view );
        bottomNavigationView.setVisibility( View.VISIBLE );

        Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar );
        if( bottomNavigationView.getSelectedItemId() == R.id.navigation_keypad ) {
            toolbar.setVisibility( View.GONE );
        }
        else {
            toolbar.setVisibility( View.VISIBLE );
        }
    }
    /**
     * Hides both the toolbar and the bottom navigation, then loads the saved choice and redraws
     * the rows to match it.
     */
    @Override
    public void onStart() {

        super.onStart();
        if( getActivity() == null )
            return;

        MainActivity mainActivity = MainActivity.instance();
        if( mainActivity == null )
            return;

        Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar );
        toolbar.setVisibility( View.GONE );

        BottomNavigationView bottomNavigationView = mainActivity.findViewById( R.id.nav_view );
        bottomNavigationView.setVisibility( View.GONE );

        // The title and description are set only when the keypad tab is not selected; otherwise
        // the layout's own text is kept.
        if( bottomNavigationView.getSelectedItemId() != R.id.navigation_keypad ) {
            textViewTitle.setText( mainActivity.getString(R.string.title_spam_call_filtering) );
            textViewMessage.setText( mainActivity.getString(R.string.spam_call_filtering_description) );
        }

        // The match uses contains on localized strings, and "yes" is tested first. A missing key
        // falls back to the "no" string and gives 0. Any other stored text gives 1, and "yes" is
        // written back in its place.
        if( sharedPref.getString("SPAM_CALL_FILTERING", getString( R.string.spam_call_filtering_no ) ).contains( getString( R.string.spam_call_filtering_yes ) ) ) {
            myApp.spamCallFiltering = 1;
        }
        else
        if( sharedPref.getString("SPAM_CALL_FILTERING", getString( R.string.spam_call_filtering_no ) ).contains( getString( R.string.spam_call_filtering_no ) ) ) {
            myApp.spamCallFiltering = 0;
        }
        else {
            myApp.spamCallFiltering = 1;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString( "SPAM_CALL_FILTERING", getString( R.string.spam_call_filtering_yes ) );
            editor.apply();
        }

        // buttonSelect writes the preference again, so a value read here is always stored back in
        // its normalized yes/no form.
        buttonSelect( myApp.spamCallFiltering );
    }
    /**
     * Runs the same parent refresh as the Done button, then removes the fragment tagged with the
     * localized spam-filtering title.
     */
    @Override
    public void onStop() {

        super.onStop();
        MainActivity mainActivity = (MainActivity)getActivity();
        if( mainActivity == null )
            return;

        if( myApp.settingsSelvaLorFeaturesFragment != null ) {
            myApp.settingsSelvaLorFeaturesFragment.setupToolbar();
            myApp.settingsSelvaLorFeaturesFragment.onStart();
        }

        // This lookup finds the fragment only if it was added with that exact localized title as
        // its tag.
        Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_spam_call_filtering));
        if( fragment != null ) {
            FragmentTransaction fragmentTransaction1 = mainActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction1.setCustomAnimations( 0, R.anim.anim_slide_out_bottom );
            try {
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onConfigurationChanged( @NonNull Configuration newConfig ) {

        super.onConfigurationChanged( newConfig );
        String TAG = "20201015";
        Log.d( TAG, "onConfigurationChanged" );
    }
    /**
     * Maps 1 to on and 0 to off; any other number is treated as on. For example, buttonSelect(5)
     * checks the first row, sets spamCallFiltering to 1 and stores the "yes" string. Nothing
     * changes when no MainActivity instance exists.
     */
    public void buttonSelect( int whichButton ) {

        String str = "";
        MainActivity mainActivity = MainActivity.instance();
        if( mainActivity == null )
            return;

        // The two rows swap the check icon and the selected background, so exactly one row appears
        // chosen.
        if( whichButton == 1 ) {
            imageView1.setVisibility( View.VISIBLE );
            imageView2.setVisibility( View.VISIBLE );

            imageView1.setImageResource( R.drawable.ic_check_circle_black_24dp );
            imageView2.setImageResource( R.drawable.ic_circle_black_24dp );

            linearLayoutCompat1.setBackgroundResource( R.drawable.settings_button_select_shape );
            linearLayoutCompat2.setBackgroundResource( R.drawable.settings_button_shape );

            myApp.spamCallFiltering = 1;
            str = mainActivity.getString( R.string.spam_call_filtering_yes );
        }
        else
            if( whichButton == 0) {
                imageView1.setVisibility( View.VISIBLE );
                imageView2.setVisibility( View.VISIBLE );

                imageView1.setImageResource( R.drawable.ic_circle_black_24dp );
                imageView2.setImageResource( R.drawable.ic_check_circle_black_24dp );

                linearLayoutCompat1.setBackgroundResource( R.drawable.settings_button_shape );
                linearLayoutCompat2.setBackgroundResource( R.drawable.settings_button_select_shape );

                myApp.spamCallFiltering = 0;
                str = mainActivity.getString( R.string.spam_call_filtering_no );
        }
        else {
            imageView1.setVisibility( View.VISIBLE );
            imageView2.setVisibility( View.VISIBLE );

            imageView1.setImageResource( R.drawable.ic_check_circle_black_24dp );
            imageView2.setImageResource( R.drawable.ic_circle_black_24dp );

            linearLayoutCompat1.setBackgroundResource( R.drawable.settings_button_select_shape );
            linearLayoutCompat2.setBackgroundResource( R.drawable.settings_button_shape );

            myApp.spamCallFiltering = 1;
            str = mainActivity.getString( R.string.spam_call_filtering_yes );
        }
        // apply() writes the preference asynchronously, so this call does not block the UI thread.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString( "SPAM_CALL_FILTERING", str );
        editor.apply();
    }
    /**
     * A callback a host can implement to receive a Uri through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Does nothing, so a back press handled through this method leaves the screen as it is.
     */
    public void doBackButton() {
        return;
    }
}
