/*
 * Shows one onboarding page with two title and message text pairs, an eleven-dot page indicator
 * and a Continue button that replaces this page with OnboardingSelectCaptionModeFragment in the
 * nav_host_fragment container. onCreateView inflates the layout, stores this instance on the
 * application object, builds the dots and wires the button. onStart and onResume both hide the
 * activity's top toolbar and bottom navigation so the page fills the screen. onStart also
 * recolours the status bar, hides the keyboard, gives both message texts the same size and, when
 * READ_CONTACTS is granted, asks the activity to update contacts.
 */
package com.selvalor.vpdp;

import static android.Manifest.permission.READ_CONTACTS;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class OnboardingCaptionModesFragment extends Fragment {

    private static final String TAG = OnboardingCaptionModesFragment.class.getSimpleName();

    /**
     * Keys for the arguments bundle built in newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate; they stay null when the fragment is built with the
     * no-argument constructor.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Cleared in onDetach; onButtonPressed forwards to it only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    public OnboardingCaptionModesFragment() {
        // Required empty public constructor
    }

    /**
     * Application object cast to MyApplication; onCreateView stores this fragment instance on one
     * of its fields.
     */
    private MyApplication myApp;

    private View viewFragment;

    private AppCompatButton buttonContinue;
    private AppCompatTextView textViewAsrTitle;
    private AppCompatTextView textViewAsrMessage;
    private AppCompatTextView textViewCartTitle;
    private AppCompatTextView textViewCartMessage;

    /**
     * Filled by loadDots, which sets dotsCount and creates one TextView per dot.
     */
    private int dotsCount;
    private TextView[] dotsTextView;
    private LinearLayoutCompat mDotsLayout;

    /**
     * Packs both strings into the arguments bundle, so they survive the fragment being recreated
     * by the framework.
     */
    public static OnboardingCaptionModesFragment newInstance(String param1, String param2) {
        OnboardingCaptionModesFragment fragment = new OnboardingCaptionModesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null when the fragment was created without newInstance, so the
        // parameters are left unset.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private int permissionIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_onboarding_caption_modes2, container, false);


        // Without an activity the bare view is returned, leaving myApp, the text views and the
        // button unset.
        if (getActivity() == null) return viewFragment;

        myApp = (MyApplication) getActivity().getApplicationContext();
        myApp.onboardingCaptionModesFragment = this;

        mDotsLayout = (LinearLayoutCompat) viewFragment.findViewById(R.id.pageview_indicator);

        textViewAsrTitle    = (AppCompatTextView) viewFragment.findViewById(R.id.asr_title);
        textViewAsrMessage  = (AppCompatTextView) viewFragment.findViewById(R.id.asr_message);
        textViewCartTitle   = (AppCompatTextView) viewFragment.findViewById(R.id.cart_title);
        textViewCartMessage = (AppCompatTextView) viewFragment.findViewById(R.id.cart_message);

        // The highlighted dot is fixed at index 4 inside loadDots.
        loadDots(4);

        buttonContinue = (AppCompatButton) viewFragment.findViewById(R.id.button_continue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The replacement below targets nav_host_fragment, so nothing happens if that
                // container holds no fragment.
                Fragment navHostFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (navHostFragment == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Checked again inside the Runnable because the fragment may have been
                        // detached by the time it runs.
                        if (getActivity() == null) return;

                        Fragment dest = new OnboardingSelectCaptionModeFragment();

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // The tag comes from a string resource, so other code can look this
                        // destination up with findFragmentByTag.
                        fragmentTransaction.replace(R.id.nav_host_fragment, dest, getActivity().getString(R.string.title_onboarding_select_caption_mode));
                        // commitAllowingStateLoss lets the swap go through even after the activity
                        // has saved its state; in that case the change can be lost if the activity
                        // is restored.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        });

        // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not opened explicitly by the user.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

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

        Log.d(TAG, "20210723 20210119 OnboardingCaptionModesFragment -> onStart()");

        if (getActivity() == null) return;

        MainActivity activity = MainActivity.instance();
        if (activity == null) return;

        // Clears the light-status-bar flag and applies the caption background colour; see
        // setLightStatusBar.
        setLightStatusBar(getActivity());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hidden here and again in onResume, so the bars stay hidden when the page comes
                // back from the background.
                Toolbar mTopToolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
                mTopToolbar.setVisibility(View.GONE);
                BottomNavigationView mBottomNavigation = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
                mBottomNavigation.setVisibility(View.GONE);
            }
        });

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // getView() is non-null here because onCreateView has already returned the inflated view.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // Use the smaller of the two message text sizes for both
        try {
            // getTextSize returns pixels, so the result is set back with COMPLEX_UNIT_PX; setting
            // it in the default sp unit would scale it a second time. Example: 48 px and 42 px
            // give minTextSize 42, and both texts become 42 px.
            float textViewAsrMessageTextSize = textViewAsrMessage.getTextSize();
            float textViewCartMessageTextSize = textViewCartMessage.getTextSize();

            float minTextSize = textViewAsrMessageTextSize;
            if (textViewAsrMessageTextSize > textViewCartMessageTextSize) minTextSize = textViewCartMessageTextSize;
            else if (textViewCartMessageTextSize > textViewAsrMessageTextSize) minTextSize = textViewAsrMessageTextSize;

            textViewAsrMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
            textViewCartMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The contacts update runs only when READ_CONTACTS is already granted; no permission
        // request is made here.
        if (ContextCompat.checkSelfPermission(activity, READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            activity.updateContacts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity activity = MainActivity.instance();
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toolbar mTopToolbar = (Toolbar) getActivity().findViewById(R.id.top_toolbar);
                mTopToolbar.setVisibility(View.GONE);
                BottomNavigationView mBottomNavigation = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
                mBottomNavigation.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Back presses routed here have no effect on this page.
     */
    public void doBackButton() {

    }


    @Override
    public void onStop() {
        super.onStop();

        if (getActivity() == null) return;
    }

    /**
     * On API 23 and up, clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so status bar icons draw light,
     * then fills the bar with the caption background colour.
     */
    private void setLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));
        }
    }

    /**
     * On API 23 and up, sets the light-status-bar flag and picks black for MODE_NIGHT_YES and
     * white for MODE_NIGHT_NO; any other mode uses white and clears the flag again.
     */
    private void clearLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
            } else {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
                View decor2 = activity.getWindow().getDecorView();
                decor2.setSystemUiVisibility(decor2.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    protected void loadDots(int currentPage) {

        // The count is fixed at 11 whatever the argument; with a spacer between neighbours the
        // layout gets 21 children, 11 dots plus 10 blanks.
        dotsCount = 11;

        dotsTextView = new TextView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {

            dotsTextView[i] = new TextView(getContext());
            // Only index 4, the fifth dot, uses the filled glyph.
            if (i == 4) dotsTextView[i].setText(R.string.dot_fill);
            else        dotsTextView[i].setText(R.string.dot_empty);
            dotsTextView[i].setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            dotsTextView[i].setTypeface(null, Typeface.BOLD);
            dotsTextView[i].setTextColor(Color.GRAY);

            mDotsLayout.addView(dotsTextView[i]);

            // No spacer follows the last dot, so the row ends on a dot.
            if (i != dotsCount-1) {
                TextView blankTextView = new TextView(getContext());
                blankTextView.setText(" ");
                mDotsLayout.addView(blankTextView);
            }
        }

        // White replaces the grey set in the loop, marking the current page.
        dotsTextView[4].setTextColor(Color.WHITE);

    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
