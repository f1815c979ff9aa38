/*
 * Shows the result page of a call-forwarding test. When the view is created, it reads the boolean
 * "KEY_CALL_FW" from the "preferences" shared preferences and picks a success or an incomplete
 * title and message. While the page is attached, it makes the hosting MainActivity show over the
 * lock screen, turn the screen on and keep it on, and onDetach undoes those settings. onStart
 * hides the activity's top toolbar and bottom navigation. The dismiss button stops the progress
 * bars of the page 002 and page 005 fragments, removes this page by its tag and refreshes the
 * features adapter held by the application object. onStop also removes the page and re-runs
 * onStart on the features fragment.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class SettingsCallForwardingPage004Fragment extends Fragment {

    /**
     * Tag passed to Log.cwd so this page's log lines can be told apart.
     */
    private static final String TAG = SettingsCallForwardingPage004Fragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View viewFragment;

    private OnFragmentInteractionListener mListener;

    private AppCompatTextView textViewTitle;
    private AppCompatTextView textViewMessage;

    /**
     * Public so other pages can reach it, the way this page reaches the progressBar of pages 002
     * and 005. It stays null if onCreateView returns early.
     */
    public ContentLoadingProgressBar progressBar;

    private MyApplication myApp;

    private LinearLayoutCompat linearLayoutCompatButtonCancel;
    private AppCompatButton buttonCancel;

    private SharedPreferences sharedPref;

    private Fragment me;

    public SettingsCallForwardingPage004Fragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings into the argument bundle so they survive the fragment being recreated.
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static SettingsCallForwardingPage004Fragment newInstance(String param1, String param2) {
        SettingsCallForwardingPage004Fragment fragment = new SettingsCallForwardingPage004Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the empty constructor instead of
        // newInstance. The two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_settings_call_forwarding_page_004, container, false);

        // Returning early leaves the inflated layout showing its defaults. The text is not set,
        // the button has no listener, and myApp, sharedPref and progressBar stay null.
        if (getActivity() == null) return viewFragment;

        final MainActivity ma = MainActivity.instance();
        if (ma == null) return viewFragment;

        // The cast holds only if the application class is MyApplication; otherwise it throws
        // ClassCastException.
        myApp = (MyApplication) ma.getApplicationContext();

        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        me = this;

        textViewTitle = viewFragment.findViewById(R.id.title);
        textViewMessage = viewFragment.findViewById(R.id.message);

        // Defaults to false when the key was never written. A missing value is therefore reported
        // as an incomplete setup, not as a success.
        boolean keyCallFw = sharedPref.getBoolean("KEY_CALL_FW", false);

        if (keyCallFw) {
            textViewTitle.setText("Test Successful!");
            textViewMessage.setText("Calls made to your regular cell phone number will be picked up through this app and captioned.");
        }
        else {
            textViewTitle.setText("Call Forwarding Setup Incomplete");
            textViewMessage.setText("We were unable to confirm call forwarding setup with your wireless provider. Please wait 2 minutes and run this test again. If you continue to have problems reach out to our support team.");
        }

        linearLayoutCompatButtonCancel = viewFragment.findViewById(R.id.linear_button_cancel);

        buttonCancel = viewFragment.findViewById(R.id.button_cancel);
        buttonCancel.setText(ma.getString(R.string.button_title_dismiss));
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment has left its activity, and getActivity()
                // is needed below to resolve the tag strings.
                if (getActivity() == null) return;

                Fragment fragment;

                // Each sibling page is looked up by a tag taken from a string resource. The cast
                // and hide() sit inside try, so a fragment of another type or a null progressBar
                // prints a stack trace instead of crashing the click.
                fragment = ma.getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_forwarding_page_002));
                if (fragment != null) {
                    try { ((SettingsCallForwardingPage002Fragment) fragment).progressBar.hide(); }
                    catch (Exception e) { e.printStackTrace(); }
                }

                fragment = ma.getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_forwarding_page_005));
                if (fragment != null) {
                    try { ((SettingsCallForwardingPage005Fragment) fragment).progressBar.hide(); }
                    catch (Exception e) { e.printStackTrace(); }
                }

                fragment = ma.getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_forwarding_page_004));
                if (fragment != null) {
                    ma.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    // commitAllowingStateLoss lets the removal go ahead even if the activity has
                    // already saved its state, where a plain commit would throw.
                    ma.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    Log.cwd(TAG, "20220509 20220429 - fragment remove: settings_call_forwarding_page_004");
                }

                // The adapter held by the application object may not exist yet. When it does, it
                // is refreshed so the features list shows the new forwarding state.
                if(myApp.adapter_settingsSelvaLorFeatures != null)
                    myApp.adapter_settingsSelvaLorFeatures.notifyDataSetChanged();
            }
        });

        // Makes all four views visible whatever visibility the layout gives them.
        textViewTitle.setVisibility(View.VISIBLE);
        textViewMessage.setVisibility(View.VISIBLE);
        linearLayoutCompatButtonCancel.setVisibility(View.VISIBLE);
        buttonCancel.setVisibility(View.VISIBLE);

        progressBar = viewFragment.findViewById(R.id.progressBar);

        return viewFragment;
    }

    /**
     * Passes the Uri on only when a listener is set. With mListener null, nothing happens.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        MainActivity ma = MainActivity.instance();
        if(ma == null) return;

        // setShowWhenLocked and setTurnScreenOn are Activity methods from API 27 on. Older
        // versions get the same effect through window flags, which also dismiss the keyguard.
        if (Build.VERSION.SDK_INT >= 27) {
            ma.setShowWhenLocked(true);
            ma.setTurnScreenOn(true);
            ma.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.cwd(TAG, "20220415 - onAttach() - FLAG_KEEP_SCREEN_ON");
        }
        else {
            ma.getWindow().addFlags(
                     WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference before any early return, so it is cleared even when no
        // activity is found.
        mListener = null;

        if(getActivity() == null) return;

        MainActivity ma = MainActivity.instance();
        if(ma == null) return;

        // Mirrors onAttach. It reverses whichever variant was applied for the running API level.
        if (Build.VERSION.SDK_INT >= 27) {
            ma.setShowWhenLocked(false);
            ma.setTurnScreenOn(false);
            ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            ma.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                           | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                           | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                           | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both views are looked up on the activity and cast directly. A layout without these ids
        // would throw NullPointerException here.
        if(getActivity() == null) return;

        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.GONE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.cwd(TAG, "20220428 - onResume()");

        MainActivity ma = MainActivity.instance();

        if(ma == null) return;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.cwd(TAG, "20220428 - onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();

        if(getActivity() == null) return;

        MainActivity ma = MainActivity.instance();
        if(ma == null) return;

        // Calls the features fragment's onStart directly so that its start-up work runs again when
        // this page stops.
        if(myApp.settingsSelvaLorFeaturesFragment != null)
            myApp.settingsSelvaLorFeaturesFragment.onStart();

        // Removing the page on stop means that leaving the app closes this result screen, in the
        // same way the dismiss button does.
        Fragment fragmentSettingsCallForwarding004 = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_forwarding_page_004));
        if(fragmentSettingsCallForwarding004 != null) {
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragmentSettingsCallForwarding004).commitAllowingStateLoss();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");

    }

    /**
     * Builds a tel: Uri from a dial string. "tel:" is prefixed unless already present, and each
     * '#' is replaced by Uri.encode("#"), i.e. "%23", because a bare '#' would begin a URI
     * fragment. For example, "*21#" becomes "tel:*21%23".
     */
    private Uri ussdToCallableUri(String ussd) {

        String uriString="";

        if(!ussd.startsWith("tel:"))
            uriString += "tel:";

        for(char c : ussd.toCharArray()) {

            if(c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }

        return Uri.parse(uriString);
    }

    public static boolean hasOpenedDialogs(FragmentActivity activity){
        return false;
    }

    public void doBackButton() {

    }

    /**
     * Callback type for hosts that receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
