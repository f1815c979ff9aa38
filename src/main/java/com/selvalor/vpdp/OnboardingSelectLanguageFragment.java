/*
 * Shows an onboarding step where the user picks one of two languages from two tappable rows. The
 * chosen row gets a selected background and a check icon, and a language code is stored on the
 * shared MyApplication object. onCreateView wires the rows and the Continue button, and onStart
 * resets the choice to the first row and repaints the status bar. select and the status bar
 * helpers use myApp, the views and the activity, which onCreateView sets only when an activity is
 * attached.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Onboarding screen offering two language choices. Each tap writes the choice straight to
 * myApp.language, and Continue moves on to OnboardingSelvaLorNumberFragment.
 */
public class OnboardingSelectLanguageFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    private static final String TAG = OnboardingSelectLanguageFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private int permissionIndex;
    private View viewFragment;
    private MyApplication myApp;
    private LinearLayoutCompat mDotsLayout;
    private int dotsCount;
    /**
     * Filled by loadDots with one TextView per indicator dot, in order; the spacer views between
     * dots are not kept here.
     */
    private TextView[] dotsTextView;
    private LinearLayoutCompat linearLayoutCompat1;
    private LinearLayoutCompat linearLayoutCompat2;
    private AppCompatImageView imageView1;
    private AppCompatImageView imageView2;
    private AppCompatButton buttonContinue;
    private String mParam1;
    private String mParam2;

    public OnboardingSelectLanguageFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the arguments Bundle instead of fields, because the framework recreates
     * fragments through the empty constructor and only the Bundle survives; onCreate reads them
     * back.
     */
    public static OnboardingSelectLanguageFragment newInstance(String param1, String param2) {
        OnboardingSelectLanguageFragment fragment = new OnboardingSelectLanguageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, which leaves
        // both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        viewFragment = inflater.inflate(R.layout.fragment_onboarding_select_language, container, false);

        // Without an activity the bare layout is returned: no listeners are wired and myApp stays
        // null.
        if (getActivity() == null) {
            return viewFragment;
        }

        // The application context is cast to MyApplication, which holds the state shared across
        // onboarding screens; storing this fragment there lets other code reach the live instance.
        myApp = (MyApplication) getActivity().getApplicationContext();
        myApp.onboardingSelectLanguageFragment = this;

        mDotsLayout = viewFragment.findViewById(R.id.pageview_indicator);
        // Builds the page indicator; loadDots itself decides which dot is highlighted.
        loadDots(6);

        linearLayoutCompat1 = viewFragment.findViewById(R.id.linearlayout_1);
        linearLayoutCompat2 = viewFragment.findViewById(R.id.linearlayout_2);

        imageView1 = viewFragment.findViewById(R.id.button1_imageview);
        imageView2 = viewFragment.findViewById(R.id.button2_imageview);

        // Row 1 maps to select(1) and row 2 to select(2), the two cases select handles explicitly.
        linearLayoutCompat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(1);
            }
        });
        linearLayoutCompat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(2);
            }
        });

        buttonContinue = viewFragment.findViewById(R.id.button_continue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time because the fragment may have been detached since
                // the listener was set; a missing MainActivity instance also makes the tap do
                // nothing.
                if (getActivity() == null) {
                    return;
                }
                MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    return;
                }

                // The swap only happens when something already occupies nav_host_fragment;
                // otherwise the tap does nothing.
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null) {
                    // Posted to the UI thread; the activity is checked again inside because it can
                    // go away before the runnable runs.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            OnboardingSelvaLorNumberFragment fragment = new OnboardingSelvaLorNumberFragment();
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // The new fragment is tagged with the onboarding number title string,
                            // so it can be found by that tag.
                            fragmentTransaction.replace(R.id.nav_host_fragment, fragment, getActivity().getString(R.string.title_onboarding_selvalor_number));
                            // commitAllowingStateLoss lets the transaction run even after the
                            // activity has saved its state, at the cost of the change not being
                            // restored if the activity is recreated.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
            }
        });

        return viewFragment;
    }

    /**
     * Forwards the uri only when a listener is set; onDetach clears it.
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
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null) {
            return;
        }

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            Log.d(TAG, "ma == null");
            return;
        }

        // Each start re-selects row 1, so coming back to this screen resets myApp.language to the
        // English code even if row 2 was picked before.
        select(1);

        // runOnUiThread runs the runnable at once when called on the UI thread, as onStart is.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLightStatusBar(getActivity());
            }
        });
        // The no-argument Handler binds to the calling thread's looper, the main one here. About
        // 100 ms later the bar goes through clearLightStatusBar and then setLightStatusBar, so it
        // ends in setLightStatusBar's look; the activity is rechecked because the fragment may
        // have stopped in between.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                clearLightStatusBar(activity);
                setLightStatusBar(activity);
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so the bar keeps this screen's colour.
        setLightStatusBar(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void doBackButton() {
    }

    // Light Status Bar
    private void setLightStatusBar(Activity mActivity) {
        // Below API 23 nothing happens. The light-status-bar flag is removed, not added, so the
        // system draws light icons, over a bar painted caption_view_background_color_01.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = mActivity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.caption_view_background_color_01));
        }
    }

    private void clearLightStatusBar(Activity mActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = mActivity.getWindow().getDecorView();
            // Adds the flag so icons draw dark, then picks the bar colour from the app-wide
            // default night mode: black for MODE_NIGHT_YES, white for MODE_NIGHT_NO.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.black));
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO){
                mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.white));
            } else {
                // Any other mode, such as follow-system, paints white but removes the flag again,
                // undoing the step above so icons stay light.
                mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.white));
                decor = mActivity.getWindow().getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    protected void loadDots(int currentPage) {
        // Eleven dots are built; index 6 gets the filled glyph and, after the loop, white text,
        // while the others stay gray.
        dotsCount = 11;
        dotsTextView = new TextView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dotsTextView[i] = new TextView(getContext());
            if (i == 6) {
                dotsTextView[i].setText(R.string.dot_fill);
            } else {
                dotsTextView[i].setText(R.string.dot_empty);
            }
            dotsTextView[i].setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            dotsTextView[i].setTypeface(null, Typeface.BOLD);
            dotsTextView[i].setTextColor(Color.GRAY);
            mDotsLayout.addView(dotsTextView[i]);
            // A one-space TextView spacer follows each dot except the last, so 11 dots add 21
            // children to mDotsLayout. Views are only appended, so the layout is expected to start
            // empty, as a freshly inflated one does.
            if (i == dotsCount - 1) {
                continue;
            }
            TextView text = new TextView(getContext());
            text.setText(" ");
            mDotsLayout.addView(text);
        }

        dotsTextView[6].setTextColor(Color.WHITE);
    }

    private void select(int num) {
        // Any num other than 2 takes the row-1 look and the English code, because the final else
        // mirrors this branch; for example select(5) behaves like select(1).
        if (num == 1) {
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            // Both icons are made visible on every call; only the drawable tells checked from
            // unchecked.
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            // Written to the shared application object immediately, so the choice is in effect
            // before Continue is tapped.
            myApp.language = ParameterID.MIPX_LANG_ENG;
        } else if (num == 2) {
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);
            myApp.language = ParameterID.MIPX_LANG_SPN;
        } else {
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            myApp.language = ParameterID.MIPX_LANG_ENG;
        }

        // The status bar is repainted after every selection change.
        setLightStatusBar(getActivity());
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
