/*
 * Shows an onboarding step where the user turns spam call filtering on with row 1 or off with row
 * 2, storing 1 or 0 in myApp.spamCallFiltering as rows are tapped. On Continue the stored value
 * becomes a "0" or "1" string, which is recorded on myApp with the feature type. That string goes
 * to a TcpFeatureCtrl, created and cached on myApp if absent, before
 * OnboardingSelvaLorNumberFragment replaces this screen in nav_host_fragment. onStart hides the
 * keyboard, the activity's top toolbar and bottom navigation, sets the choice back to on and
 * repaints the status bar.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class OnboardingSpamCallFilteringFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    private static final String TAG = OnboardingSpamCallFilteringFragment.class.getSimpleName();
    private static final boolean TxMipxMsgFlag = true;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private int permissionIndex;
    private View viewFragment;
    private MyApplication myApp;
    private LinearLayoutCompat mDotsLayout;
    private int dotsCount;
    private TextView[] dotsTextView;
    private LinearLayoutCompat linearLayoutCompat1;
    private LinearLayoutCompat linearLayoutCompat2;
    private AppCompatImageView imageView1;
    private AppCompatImageView imageView2;
    private AppCompatButton buttonContinue;
    private String mParam1;
    private String mParam2;

    public OnboardingSpamCallFilteringFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments Bundle, which survives recreation through the empty
     * constructor; onCreate reads them back.
     */
    public static OnboardingSpamCallFilteringFragment newInstance(String param1, String param2) {
        OnboardingSpamCallFilteringFragment fragment = new OnboardingSpamCallFilteringFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, as after plain construction, both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager attaches the view to container.
        viewFragment = inflater.inflate(R.layout.fragment_onboarding_spam_call_filtering, container, false);

        // Without an activity the layout comes back unwired and myApp stays null, which select and
        // the Continue handler rely on.
        if (getActivity() == null) {
            return viewFragment;
        }

        // Registers this instance on the shared application object so other code can reach it.
        myApp = (MyApplication) getActivity().getApplicationContext();
        myApp.onboardingSpamCallFilteringFragment = this;

        mDotsLayout = viewFragment.findViewById(R.id.pageview_indicator);
        // The highlighted dot is chosen inside loadDots, at index 6.
        loadDots(8);

        linearLayoutCompat1 = viewFragment.findViewById(R.id.linearlayout_1);
        linearLayoutCompat2 = viewFragment.findViewById(R.id.linearlayout_2);

        imageView1 = viewFragment.findViewById(R.id.button1_imageview);
        imageView2 = viewFragment.findViewById(R.id.button2_imageview);

        linearLayoutCompat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(1);
            }
        });
        // Row 2 calls select(0), not select(2): select's numbers here are the stored filter
        // values, 1 for on and 0 for off.
        linearLayoutCompat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(0);
            }
        });

        buttonContinue = viewFragment.findViewById(R.id.button_continue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time because the fragment may have been detached since the
                // listener was set; a missing MainActivity also makes the tap do nothing.
                if (getActivity() == null) {
                    return;
                }
                MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    return;
                }

                // The controller is created lazily with MainActivity and cached on myApp, so later
                // taps and screens reuse the same instance.
                TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
                if (tcpFeatureCtrl == null) {
                    tcpFeatureCtrl = new TcpFeatureCtrl(ma);
                    myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
                }

                // featureType and featureValue are written before the send, so they hold these
                // values even if the call below throws.
                myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER;
                String currentSettingValue = "0";
                // Only 0 means off; any other value is sent as on, so spamCallFiltering == 2
                // yields "1".
                if (myApp.spamCallFiltering == 0) {
                    myApp.featureValue = "0";
                    currentSettingValue = "0";
                } else if (myApp.spamCallFiltering == 1) {
                    myApp.featureValue = "1";
                    currentSettingValue = "1";
                } else {
                    myApp.featureValue = "1";
                    currentSettingValue = "1";
                }
                // A failure here is only printed, and the screen change below still happens.
                try {
                    tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER, currentSettingValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The swap happens only when nav_host_fragment already holds a fragment.
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null) {
                    // Runs on the UI thread, with the activity checked again in case it went away
                    // before the runnable ran.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            OnboardingSelvaLorNumberFragment fragment = new OnboardingSelvaLorNumberFragment();
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.nav_host_fragment, fragment, getActivity().getString(R.string.title_onboarding_selvalor_number));
                            // commitAllowingStateLoss lets the swap go through after the state is
                            // saved, but the change is not restored if the activity is recreated.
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

        // Closes any keyboard left open by the previous screen; getView() returns the view built
        // in onCreateView, which runs before onStart.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        setLightStatusBar(getActivity());
        // The toolbar and bottom navigation belong to the activity, so they stay hidden after this
        // fragment leaves unless other code shows them again.
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);
        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);
        // Every start selects row 1, so returning here resets myApp.spamCallFiltering to 1 even if
        // the user had picked off.
        select(1);

        // Runs at once, since onStart is already on the UI thread.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLightStatusBar(getActivity());
            }
        });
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
        // Skipped below API 23. Removing the light-status-bar flag makes the system draw light
        // icons, over a bar coloured caption_view_background_color_01.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = mActivity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.caption_view_background_color_01));
        }
    }

    private void clearLightStatusBar(Activity mActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = mActivity.getWindow().getDecorView();
            // Adds the flag for dark icons, then colours the bar from the default night mode:
            // black for MODE_NIGHT_YES, white for MODE_NIGHT_NO.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.black));
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO){
                mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.white));
            } else {
                // In any other mode the bar is white and the flag is removed again, so icons end
                // up light.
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
            // Each dot except the last is followed by a one-space spacer, 21 children in all;
            // nothing is removed first, so the layout must start empty.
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
        // Any num other than 0 takes the on look and stores 1, because the final else copies this
        // branch; select(2) behaves like select(1).
        if (num == 1) {
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            // Both icons are made visible each time; only their drawables show which row is
            // checked.
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            myApp.spamCallFiltering = 1;
        } else if (num == 0) {
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);
            // Stored at once on the shared object, and read by the Continue handler to build the
            // value it sends.
            myApp.spamCallFiltering = 0;
        } else {
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            myApp.spamCallFiltering = 1;
        }

        // The status bar is repainted after each selection change.
        setLightStatusBar(getActivity());
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
