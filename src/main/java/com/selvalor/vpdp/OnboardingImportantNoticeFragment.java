/*
 * Shows the important-notice page, with three bold ranges in the notice text, an eleven-dot
 * indicator whose last dot is highlighted, and a Continue button. Continue writes four onboarding
 * flags to the "preferences" SharedPreferences, removes the fragment stored under the
 * important-notice tag, and shows or hides the top toolbar according to the selected bottom tab.
 * While the page is started, the toolbar and bottom navigation are hidden; onStop shows them
 * again. When ON_BOARDING_DONE was false at view creation, onStop also selects the keypad tab,
 * resets the Bluetooth manager of LinphoneService and recreates the activity.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneService;

public class OnboardingImportantNoticeFragment extends Fragment {

    private static final String TAG = OnboardingImportantNoticeFragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public OnboardingImportantNoticeFragment() {
        // Required empty public constructor
    }

    /**
     * Snapshot of ON_BOARDING_DONE taken in onCreateView, before Continue writes true. onStop
     * relies on it, so a first run still takes the keypad-and-recreate path after Continue has set
     * the preference.
     */
    private boolean bImportantNoticeFlag = false;

    private MyApplication myApp;
    private View viewFragment;

    private AppCompatTextView textViewTitle;
    private AppCompatTextView textViewMessage;

    /**
     * Set in onCreateView from the "preferences" file; Continue writes through it and onStart
     * reads it.
     */
    private SharedPreferences sharedPref;

    private LinearLayoutCompat mDotsLayout;
    private TextView[] dotsTextView;
    private int dotsCount;

    public static OnboardingImportantNoticeFragment newInstance(String param1, String param2) {
        OnboardingImportantNoticeFragment fragment = new OnboardingImportantNoticeFragment();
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
        viewFragment = inflater.inflate(R.layout.fragment_onboarding_important_notice, container, false);

        // Both early returns give back the bare view, so sharedPref, mDotsLayout and the text
        // views stay unset.
        if (getActivity() == null) return viewFragment;

        MainActivity activity = MainActivity.instance();
        if (activity == null) return viewFragment;

        myApp = (MyApplication) activity.getApplicationContext();
        myApp.onboardingImportantNoticeFragment = this;

        sharedPref = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        mDotsLayout = (LinearLayoutCompat) viewFragment.findViewById(R.id.pageview_indicator);

        // The highlighted dot is fixed at index 10, the last one, inside loadDots.
        loadDots(10);

        bImportantNoticeFlag = sharedPref.getBoolean("ON_BOARDING_DONE", false);

        textViewTitle = (AppCompatTextView) viewFragment.findViewById(R.id.title);
        textViewMessage = (AppCompatTextView) viewFragment.findViewById(R.id.message);

        AppCompatButton button = (AppCompatButton) viewFragment.findViewById(R.id.button_continue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity activity = MainActivity.instance();
                if (activity == null) return;

                // The click only acts when a fragment is registered under this tag; otherwise no
                // flags are written and nothing is removed.
                Fragment dest = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.title_settings_important_notice));
                if (dest == null) return;

                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("ON_BOARDING_DONE", true);
                editor.putBoolean("UPDATE_INTRODUCTION_DONE", true);
                editor.putBoolean("UPDATE_INTRODUCTION_DISPLAY", false);
                editor.putBoolean("IMPORTANT_NOTICE_DONE", true);
                editor.apply();

                activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                // commitAllowingStateLoss lets the removal run even after the activity has saved
                // its state.
                activity.getSupportFragmentManager().beginTransaction().remove(dest).commitAllowingStateLoss();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toolbar mTopToolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
                        BottomNavigationView bottomNavigationView = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
                        // With the keypad tab selected the toolbar stays hidden; any other tab
                        // shows it. In both cases its background is set to transparent.
                        if (bottomNavigationView.getSelectedItemId() == R.id.navigation_keypad) {
                            Log.cwd(TAG, "20220316 - R.id.navigation_keypad");
                            mTopToolbar.setVisibility(View.GONE);
                        } else {
                            Log.cwd(TAG, "20220316 - bottomNavigationView.getSelectedItemId() : " + bottomNavigationView.getSelectedItemId());
                            mTopToolbar.setVisibility(View.VISIBLE);
                        }
                        mTopToolbar.setBackgroundResource(android.R.color.transparent);
                    }
                });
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
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null) return;

        MainActivity activity = MainActivity.instance();
        if (activity == null) return;

        // getView() is non-null because onCreateView returned the inflated view before onStart.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        Toolbar mTopToolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
        mTopToolbar.setVisibility(View.GONE);

        BottomNavigationView mBottomNavigation = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
        mBottomNavigation.setVisibility(View.GONE);

        // Bold fixed ranges of the notice text
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // The span offsets are character indices into this string resource, so rewording the
        // resource changes which characters are bold. setSpan throws IndexOutOfBoundsException if
        // the text is shorter than 469 characters. EXCLUSIVE_EXCLUSIVE keeps text inserted at a
        // span's edges from turning bold.
        String messageImportantNotice = activity.getString(R.string.message_important_notice);
        SpannableString ss;
        ss = new SpannableString(messageImportantNotice);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 285, 310, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 391, 455, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 458, 469, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);

        textViewMessage.setText(ssb);

        // Once onboarding is recorded as done, the page indicator is hidden.
        if (sharedPref.getBoolean("ON_BOARDING_DONE", false)) mDotsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs before the toolbar and bottom navigation are shown again, restoring the status bar
        // colour for the rest of the app.
        clearLightStatusBar(getActivity());

        Toolbar mTopToolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
        mTopToolbar.setVisibility(View.VISIBLE);

        BottomNavigationView bottomNavigationView = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.VISIBLE);

        // For a returning user, only the toolbar visibility is adjusted: it stays hidden while the
        // keypad tab is selected.
        if (bImportantNoticeFlag) {
            if (bottomNavigationView.getSelectedItemId() == R.id.navigation_keypad) {
                mTopToolbar.setVisibility(View.GONE);
            }
        } else {
            // First-run path: switch to the keypad tab before the activity is recreated below.
            bottomNavigationView.setSelectedItemId(R.id.navigation_keypad);

            Log.cwd("OnBoarding", "20210517 - 021");
            // The Bluetooth manager is destroyed, initialised and then stopped, only when
            // LinphoneService reports ready. Any exception is printed so the recreate below still
            // runs.
            try {
                if (LinphoneService.isReady()) {
                    LinphoneService.instance().mBluetoothManager.destroy();
                    LinphoneService.instance().mBluetoothManager.initBluetooth();
                    Log.cwd(TAG, "20230418 l:466 stopBluetooth()");
                    LinphoneService.instance().mBluetoothManager.stopBluetooth();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Recreating the activity tears down and rebuilds its fragments and views.
            getActivity().recreate();
        }
    }

    /**
     * On API 23 and up, clears the light-status-bar flag so icons draw light, and fills the bar
     * with the caption background colour.
     */
    private void setLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));
        }
    }

    /**
     * Forced night mode gives a black bar with light icons, and forced day mode a white bar with
     * dark icons. Any other mode reads the current configuration: when uiMode has
     * UI_MODE_NIGHT_YES the bar is black and the light flag is cleared; otherwise it is white and
     * the flag stays set.
     */
    private void clearLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
            } else {
                boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, night ? R.color.black : R.color.white));
                if (night) {
                    View decor2 = activity.getWindow().getDecorView();
                    decor2.setSystemUiVisibility(decor2.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    private void loadDots(int currentPage) {

        // Fixed at 11 whatever the argument; with spacers between neighbours the layout receives
        // 21 children.
        dotsCount = 11;

        dotsTextView = new TextView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {

            dotsTextView[i] = new TextView(getContext());
            // Index 10, the last of the 11 dots, is the only one drawn filled.
            if (i == 10) dotsTextView[i].setText(R.string.dot_fill);
            else        dotsTextView[i].setText(R.string.dot_empty);
            dotsTextView[i].setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            dotsTextView[i].setTypeface(null, Typeface.BOLD);
            dotsTextView[i].setTextColor(Color.GRAY);

            mDotsLayout.addView(dotsTextView[i]);

            // A blank TextView between dots gives the spacing; none is added after the last dot.
            if (i != dotsCount-1) {
                TextView blankTextView = new TextView(getContext());
                blankTextView.setText(" ");
                mDotsLayout.addView(blankTextView);
            }
        }

        // White replaces the grey from the loop to mark the current page.
        dotsTextView[10].setTextColor(Color.WHITE);
    }

    /**
     * Back presses routed here have no effect on this page.
     */
    public void doBackButton() {

    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives a Uri from onButtonPressed when a listener has been set.
         */
        void onFragmentInteraction(Uri uri);
    }

}
