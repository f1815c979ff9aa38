/*
 * Shows a yes/no screen for cellular calling mode, stored as a string in the CELLULAR_CALLING_MODE
 * preference and mirrored as 0 or 1 in myApp.cellularCallingMode. onStart hides the toolbar and
 * bottom navigation and sets the description text. It then maps the stored string to a mode, which
 * buttonSelect draws and saves again. The row clicks call buttonSelect directly, and choosing yes
 * on API 29 or later also opens the dialing instructions screen after a short delay. Done sends
 * the mode as a feature value through the shared TcpFeatureCtrl, refreshes the advanced features
 * screen and removes this fragment by tag.
 */
package com.selvalor.vpdp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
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

public class SettingsCellularCallingModeFragment extends Fragment {
    /**
     * Tag for the Log.cwd traces in the Done handler and buttonSelect.
     */
    private static final String TAG = "SettingsCellularCallingModeFragment";
    private static final boolean TxMipxMsgFlag = true;
    /**
     * myApp and sharedPref are assigned only when onCreateView gets past its activity checks.
     */
    private MyApplication myApp;
    private SharedPreferences sharedPref;
    private View viewFragment;

    /**
     * View references filled in onCreateView; onStart and buttonSelect write to them, so both
     * depend on the view having been built.
     */
    private AppCompatTextView textViewTitle;
    private AppCompatTextView textViewMessage;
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
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public SettingsCellularCallingModeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings as arguments, which the framework keeps if it recreates the fragment.
     */
    public static SettingsCellularCallingModeFragment newInstance(String param1, String param2) {
        SettingsCellularCallingModeFragment fragment = new SettingsCellularCallingModeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the empty constructor is used instead of newInstance, which
        // leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_cellular_calling_mode, container, false);

        // Without an activity or a live MainActivity, only the inflated view is returned and no
        // field or listener below is set.
        if (getActivity() == null)
            return viewFragment;

        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return viewFragment;

        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Publishes this instance on the application object so other screens can reach it.
        myApp.settingsCellularCallingModeFragment = this;

        textViewTitle = viewFragment.findViewById(R.id.textview_title);
        textViewMessage = viewFragment.findViewById(R.id.textview_message);

        imageView1 = viewFragment.findViewById(R.id.button1_imageview);
        textView1 = viewFragment.findViewById(R.id.button1_textview);

        imageView2 = viewFragment.findViewById(R.id.button2_imageview);
        textView2 = viewFragment.findViewById(R.id.button2_textview);

        linearLayoutCompat1 = viewFragment.findViewById(R.id.button1);
        linearLayoutCompat2 = viewFragment.findViewById(R.id.button2);

        // Row 1 is the yes choice: it saves mode 1 at once and, on API 29 or later, also opens the
        // dialing instructions screen.
        linearLayoutCompat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(1);

                MainActivity ma = MainActivity.instance();
                if (ma == null)
                    return;

                // MainActivity.instance() is read again after the delay and once more on the UI
                // thread, because the activity may be gone by then; each stage stops quietly if it
                // is.
                if (Build.VERSION.SDK_INT >= 29/*Build.VERSION_CODES.Q*/) {
                    // The Handler is created inside the click callback, so it posts to the main
                    // thread's queue, and the new screen is added 150 ms after the click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if (ma == null)
                                return;

                            ma.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    MainActivity ma = MainActivity.instance();
                                    if (ma == null)
                                        return;

                                    // The instructions screen is added on top of this one in
                                    // nav_host_fragment, under its own title tag, and the
                                    // transaction goes on the back stack so Back can pop it.
                                    SettingsDailingInstructionsFragment fragment = new SettingsDailingInstructionsFragment();

                                    FragmentTransaction transaction = ma.getSupportFragmentManager().beginTransaction();
                                    transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                    transaction.add(R.id.nav_host_fragment, fragment, ma.getString(R.string.title_settings_dialing_instructions));
                                    transaction.addToBackStack(null);
                                    transaction.commitAllowingStateLoss();
                                }
                            });
                        }
                    }, 150);
                }
            }
        });

        // Row 2 is the no choice; it saves mode 0 and opens nothing further.
        linearLayoutCompat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(0);
            }
        });

        AppCompatButton appCompatButtonDone = viewFragment.findViewById(R.id.button_done);
        appCompatButtonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() == null)
                    return;

                MainActivity ma = (MainActivity) getActivity();
                if (ma == null)
                    return;

                // Reuses the application's TcpFeatureCtrl, creating and storing one on first use
                // so later callers share the same instance.
                TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
                if (tcpFeatureCtrl == null) {
                    tcpFeatureCtrl = new TcpFeatureCtrl(ma);
                    myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
                }

                // featureType and featureValue are set on the application object before the send.
                // Mode 0 maps to "0" and any other mode maps to "1"; for example, mode 1 gives
                // "1".
                myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_CELLULAR_CALLING_MODE;
                if (myApp.cellularCallingMode == 0) {
                    myApp.featureValue = "0";
                } else {
                    myApp.featureValue = (myApp.cellularCallingMode == 1 ? "1" : "1");
                }

                // A failed send is printed and swallowed, so the caller is still refreshed and
                // this screen still closes.
                try {
                    tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_CELLULAR_CALLING_MODE, myApp.featureValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.cwd(TAG, "20220308 - 003 - CCM: " + sharedPref.getString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no)));
                // Refreshes the advanced features screen by redoing its toolbar and rerunning its
                // onStart before this screen is removed.
                if (myApp.settingsAdvancedFeaturesFragment != null) {
                    myApp.settingsAdvancedFeaturesFragment.setupToolbar();
                    myApp.settingsAdvancedFeaturesFragment.onStart();
                }

                // Removal happens only if the fragment was added under this title tag;
                // commitAllowingStateLoss lets it go through after the activity has saved its
                // state.
                Fragment fragment = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_cellular_calling_mode));
                if (fragment != null) {
                    ma.getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    ma.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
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

    @Override
    public void onDetach() {
        // Shows the bottom navigation again; the toolbar comes back too unless the keypad tab is
        // selected, in which case it stays hidden.
        super.onDetach();
        mListener = null;

        if (getActivity() == null)
            return;

        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.VISIBLE);

        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        if (bottomNavigationView.getSelectedItemId() == R.id.navigation_keypad) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint({"LongLogTag", "SetTextI18n"})
    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null)
            return;

        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        // Both bars are hidden while this screen is up; onDetach brings them back.
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);

        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.GONE);

        if (bottomNavigationView.getSelectedItemId() == R.id.navigation_keypad) {
            textViewTitle.setText(ma.getString(R.string.title_cellular_calling_mode));
            textViewMessage.setText(ma.getString(R.string.cellular_calling_mode_description));
        } else {
            textViewTitle.setText(ma.getString(R.string.title_cellular_calling_mode));
            textViewMessage.setText(ma.getString(R.string.cellular_calling_mode_description));
        }

        // The message text set just above is replaced by this styled text.
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        SpannableString firstTwoStringSS = new SpannableString("This feature should only be used if you experience unstable WiFi network issues. You can still make calls using cellular data with this mode disabled.\n\n");
        // Bolds characters 0 to 80 (the end index is exclusive), which covers the first sentence,
        // ending in "issues.", plus the space after it.
        firstTwoStringSS.setSpan(new StyleSpan(Typeface.BOLD), 0, 81, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString secondTwoStringSS = new SpannableString("Note: ");
        secondTwoStringSS.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString tempS1 = new SpannableString("This feature will not work if your ");

        SpannableString tempS2 = new SpannableString("iOS ");
        tempS2.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString tempS3 = new SpannableString("is set to ");

        SpannableString tempS4 = new SpannableString("Do Not Disturb ");
        tempS4.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString tempS5 = new SpannableString("and under ");

        SpannableString tempS6 = new SpannableString("Settings ");
        tempS6.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString tempS7 = new SpannableString("you have selected ");

        SpannableString tempS8 = new SpannableString("Silence -> Always.");
        tempS8.setSpan(new StyleSpan(Typeface.BOLD), 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only the first paragraph is shown
        ssb.append(firstTwoStringSS);

        textViewMessage.setText(ssb);

        // The stored string is matched by substring, with yes tested first. A value containing the
        // yes text gives mode 1, one containing the no text gives mode 0, and anything else is
        // reset to the no text with mode 0.
        if (sharedPref.getString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no)).contains(getString(R.string.cellular_calling_mode_yes))) {
            myApp.cellularCallingMode = 1;
        } else if (sharedPref.getString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no)).contains(getString(R.string.cellular_calling_mode_no))) {
            myApp.cellularCallingMode = 0;
        } else {
            myApp.cellularCallingMode = 0;

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no));
            editor.apply();
        }

        // Redraws the rows and saves the normalised string again through buttonSelect.
        buttonSelect(myApp.cellularCallingMode);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping also closes the screen. The SelvaLor features screen is refreshed, whereas
        // Done refreshes the advanced features screen, and then this fragment is removed by tag.
        MainActivity ma = (MainActivity) getActivity();
        // getActivity() returns null once the fragment is detached, and then nothing is refreshed
        // or removed.
        if (ma == null)
            return;

        if (myApp.settingsSelvaLorFeaturesFragment != null) {
            myApp.settingsSelvaLorFeaturesFragment.setupToolbar();
            myApp.settingsSelvaLorFeaturesFragment.onStart();
        }

        Fragment fragment = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_cellular_calling_mode));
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

    @SuppressLint("LongLogTag")
    public void buttonSelect(int type) {

        // Without a live MainActivity nothing is drawn or saved, because the saved strings come
        // from it.
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        Log.cwd(TAG, "20220308 - 002 - CCM: type: " + type);

        String strCellularCallingMode;
        // Type 1 checks row 1 and saves the yes string with mode 1; 0 and every other value, such
        // as 2, check row 2 and save the no string with mode 0.
        if (type == 1) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);

            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);

            myApp.cellularCallingMode = 1;
            strCellularCallingMode = ma.getString(R.string.cellular_calling_mode_yes);
        } else if (type == 0) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);

            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);

            myApp.cellularCallingMode = 0;
            strCellularCallingMode = ma.getString(R.string.cellular_calling_mode_no);
        } else {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);

            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);

            myApp.cellularCallingMode = 0;
            strCellularCallingMode = ma.getString(R.string.cellular_calling_mode_no);
        }

        Log.cwd(TAG, "20220308 - 002 - CCM: strCellularCallingMode: " + strCellularCallingMode);

        // apply updates the in-memory map at once, so the getString trace below already reads the
        // new value while the disk write finishes later.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("CELLULAR_CALLING_MODE", strCellularCallingMode);
        editor.apply();

        Log.cwd(TAG, "20220308 - 002 - CCM: " + sharedPref.getString("CELLULAR_CALLING_MODE", getString(R.string.cellular_calling_mode_no)));
    }

    /**
     * Callback type used by onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
