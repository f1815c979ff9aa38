/*
 * Onboarding step with four selectable tiles: ASR English, CART Priority English, CART Only
 * English and ASR with the Spanish label, plus a row of page-indicator dots. A tile tap calls
 * select, which highlights that tile and stores the choice as mode and language fields on the
 * shared application object and as strings in the "preferences" file. select also refreshes the
 * keypad and caption-mode settings screens that the application object references. onStart hides
 * the keyboard and navigation chrome, seeds a default mode once per instance and re-selects the
 * tile that matches the stored state. Continue prepares the ASR and feature controllers, sends a
 * secondary-language setting and swaps in the spam-call-filtering step.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Onboarding step that lets the user pick the caption mode and language.
 */
public class OnboardingSelectCaptionModeFragment extends Fragment {
    /**
     * Log tag used when select refreshes the keypad screen.
     */
    private static final String TAG = OnboardingSelectCaptionModeFragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Application-wide "preferences" file, assigned in onCreateView; select writes CAPTION_ASR and
     * caption_language to it and the Continue handler reads caption_language back. It stays null
     * if onCreateView returns early.
     */
    private SharedPreferences sharedPref = null;
    private String mParam1;
    private String mParam2;

    /**
     * Tile containers, numbered as select's argument: 1 is ASR English, 2 CART Priority English, 3
     * CART Only English, 4 ASR with the Spanish label.
     */
    private LinearLayoutCompat linearLayoutCompat1;
    private LinearLayoutCompat linearLayoutCompat2;
    private LinearLayoutCompat linearLayoutCompat3;
    private LinearLayoutCompat linearLayoutCompat4;

    /**
     * Per-tile status icons; select shows the check icon on the chosen tile and a plain circle on
     * the other three.
     */
    private AppCompatImageView imageView1;
    private AppCompatImageView imageView4;
    private AppCompatImageView imageView2;
    private AppCompatImageView imageView3;

    /**
     * Tile titles, filled in code in onCreateView rather than from the layout.
     */
    private AppCompatTextView textView1;
    private AppCompatTextView textView4;
    private AppCompatTextView textView2;
    private AppCompatTextView textView3;

    /**
     * Descriptions under tiles 1 to 3; onStart shrinks all three to the smallest of their sizes so
     * the text matches.
     */
    private AppCompatTextView textViewMsg1;
    private AppCompatTextView textViewMsg2;
    private AppCompatTextView textViewMsg3;

    private LinearLayoutCompat mDotsLayout;

    /**
     * Dot views built by loadDots; dotsCount is the array length, 11.
     */
    private TextView[] dotsTextView;
    private int dotsCount;

    /**
     * onButtonPressed forwards only while this is non-null, and onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;

    private AppCompatButton buttonContinue;

    private int permissionIndex = 0;

    private View viewFragment;

    /**
     * Application object holding state shared across screens: mode, language, feature type and
     * value, the TCP controllers and references to other fragments.
     */
    private MyApplication myApp;

    /**
     * Limits the default seeding in onStart to the first start of this instance, so a later
     * onStart (for example after returning from the background) keeps the tile the user picked. A
     * new instance seeds again.
     */
    private boolean defaultModeApplied = false;

    public OnboardingSelectCaptionModeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OnboardingSelectCaptionModeFragment.
     */
    public static OnboardingSelectCaptionModeFragment newInstance(String param1, String param2) {
        // Storing the parameters in the arguments bundle lets the fragment manager restore them
        // when it re-creates the fragment through the empty constructor.
        OnboardingSelectCaptionModeFragment fragment = new OnboardingSelectCaptionModeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are null when the fragment was built with the constructor directly instead
        // of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_onboarding_select_caption_mode2, container, false);

        // Without a host activity the layout is returned unwired, with no listeners, preferences
        // or application reference set up.
        if (getActivity() == null)
            return viewFragment;

        myApp = (MyApplication) getActivity().getApplicationContext();
        // Registers this instance on the application object so other code can reach the current
        // onboarding step.
        myApp.onboardingSelectCaptionModeFragment = this;
        sharedPref = getActivity().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        mDotsLayout = viewFragment.findViewById(R.id.pageview_indicator);
        // Builds the 11-dot indicator with the sixth dot highlighted; see loadDots.
        loadDots(5);

        linearLayoutCompat1 = viewFragment.findViewById(R.id.linearlayout_100);
        linearLayoutCompat4 = viewFragment.findViewById(R.id.linearlayout_400);
        linearLayoutCompat2 = viewFragment.findViewById(R.id.linearlayout_200);
        linearLayoutCompat3 = viewFragment.findViewById(R.id.linearlayout_300);

        imageView1 = (AppCompatImageView) viewFragment.findViewById(R.id.button1_imageview);
        imageView4 = (AppCompatImageView) viewFragment.findViewById(R.id.button4_imageview);
        imageView2 = (AppCompatImageView) viewFragment.findViewById(R.id.button2_imageview);
        imageView3 = (AppCompatImageView) viewFragment.findViewById(R.id.button3_imageview);

        textView1 = (AppCompatTextView) viewFragment.findViewById(R.id.title101);
        textView4 = (AppCompatTextView) viewFragment.findViewById(R.id.title401);
        textView2 = (AppCompatTextView) viewFragment.findViewById(R.id.title201);
        textView3 = (AppCompatTextView) viewFragment.findViewById(R.id.title301);

        // Tile 4's title joins "ASR - " with the Espanol string resource, while the other three
        // are literal English text.
        textView1.setText("ASR - English");
        textView2.setText("CART Priority - English");
        textView3.setText("CART Only - English");

        textView4.setText("ASR - " + getActivity().getString(R.string.Espanol));

        textViewMsg1 = (AppCompatTextView) viewFragment.findViewById(R.id.message101);
        textViewMsg2 = (AppCompatTextView) viewFragment.findViewById(R.id.message201);
        textViewMsg3 = (AppCompatTextView) viewFragment.findViewById(R.id.message301);

        // Each tile passes its own number to select, so a new tile needs a matching branch there;
        // an unmatched number falls into select's ASR English branch.
        linearLayoutCompat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(1);
            }
        });

        linearLayoutCompat4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(4);
            }
        });

        linearLayoutCompat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(2);
            }
        });

        linearLayoutCompat3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(3);
            }
        });


        buttonContinue = (AppCompatButton) viewFragment.findViewById(R.id.button_continue);

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click handlers run on the UI thread, so the Runnable posted below runs at once
                // instead of being queued.
                if (getActivity() == null)
                    return;

                // Continue does nothing unless the nav host container holds a fragment, because
                // the transaction below replaces that container's content.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if(fragment == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (getActivity() == null)
                            return;

                        // The activity instance is the context for both controllers; if it is
                        // null, the handler stops without sending anything or navigating.
                        MainActivity ma = MainActivity.instance();
                        if(ma == null)
                            return;

                        // Reuses the ASR controller kept on the application object, or creates one
                        // and stores it there so later screens share it. A failure in
                        // ready_TCP_ASR_CTRL is only printed, and the flow still continues to the
                        // feature step and navigation.
                        TcpAsrCtrl tcpAsrCtrl = myApp.getTcpAsrCtrl();
                        if(tcpAsrCtrl == null) {
                            tcpAsrCtrl = new TcpAsrCtrl(ma);
                            myApp.setTcpAsrCtrl(tcpAsrCtrl);
                        }

                        try {
                            tcpAsrCtrl.ready_TCP_ASR_CTRL();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }



                        // Both branches send the same feature type and differ only in the value.
                        // When caption_language matches the spanish string case-insensitively
                        // (tile 4 writes it), the value comes from the SECONDARY_LANGUAGE
                        // preference, or "es-US" if that is missing. Any other language, or no
                        // stored value (read as english), sends "es-US".
                        if(sharedPref.getString("caption_language", ma.getString(R.string.english)).equalsIgnoreCase(ma.getString(R.string.spanish))) {
                            // The type and value are kept on the application object before the
                            // call, so other code can read the last feature request.
                            myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_SET_SECONDARY_LANGUAGE;
                            myApp.featureValue = sharedPref.getString("SECONDARY_LANGUAGE", "es-US");

                            TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
                            if(tcpFeatureCtrl == null) {
                                tcpFeatureCtrl = new TcpFeatureCtrl(ma);
                                myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
                            }

                            try {
                                tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(myApp.featureType, myApp.featureValue);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Same controller reuse and error handling as the Spanish branch, with
                            // the value fixed at "es-US".
                            myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_SET_SECONDARY_LANGUAGE;
                            myApp.featureValue = "es-US";

                            TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
                            if(tcpFeatureCtrl == null) {
                                tcpFeatureCtrl = new TcpFeatureCtrl(ma);
                                myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
                            }

                            try {
                                tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(myApp.featureType, myApp.featureValue);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The next onboarding step replaces this one in the nav host container,
                        // tagged with the spam call filtering title string.
                        // commitAllowingStateLoss lets the commit go through even after the
                        // activity has saved its state, at the cost of the change being lost if
                        // that state is restored.
                        Fragment fragment = new OnboardingSpamCallFilteringFragment();

                        FragmentTransaction fragmentTransaction =
                                getActivity().getSupportFragmentManager().beginTransaction();

                        fragmentTransaction.replace(R.id.nav_host_fragment, fragment, getActivity().getString(R.string.title_spam_call_filtering));
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });

            }
        });

        return viewFragment;
    }

    /**
     * Forwards a Uri to the listener when one is set; the host implements
     * OnFragmentInteractionListener to receive it.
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

        if (getActivity() == null)
            return;
    }

    @Override
    public void onStart()  {
        super.onStart();

        if (getActivity() == null)
            return;

        // Hides any open soft keyboard using the window token of the view returned by
        // onCreateView.
        InputMethodManager imm;
        imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(),0);

        // setLightStatusBar clears the light-status-bar flag and paints the status bar with the
        // caption background colour on API 23 and above.
        setLightStatusBar(getActivity());

        // The top toolbar and bottom navigation stay hidden while this onboarding step is showing.
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);

        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);

        // First start of this instance: CART Priority English becomes the default before the tile
        // is chosen below.
        if(!defaultModeApplied) {
            defaultModeApplied = true;
            myApp.asrControlType = ParameterID.MIPX_ASR_CA_PRIORITY;
            myApp.language = ParameterID.MIPX_LANG_ENG;
        }

        // On the first start the two assignments above lead into the CART priority branch. The branch
        // structure still maps each stored mode and language to a tile, with ASR English as the
        // fallback.
        if(myApp.asrControlType == ParameterID.MIPX_ASR_ONLY) {
            // In ASR-only mode the language picks tile 1 (English) or tile 4 (Spanish). Any other
            // language resets the state to ASR English.
            if(myApp.language == ParameterID.MIPX_LANG_ENG) {
                select(1);
            } else if(myApp.language == ParameterID.MIPX_LANG_SPN) {
                select(4);
            } else {
                // default setup
                myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
                myApp.language = ParameterID.MIPX_LANG_ENG;

                select(1);
            }
        } else if(myApp.asrControlType == ParameterID.MIPX_ASR_CA_PRIORITY) {
            // select is first called with the mode constant, which picks whichever branch of
            // select that value matches, then with the tile number. Each call rewrites every
            // background, icon, application field and preference, so the last call decides the
            // final state, here tile 2. Both calls also post refreshes of the keypad and settings
            // screens.
            select(ParameterID.MIPX_ASR_CA_PRIORITY);
            select(2);
        } else if(myApp.asrControlType == ParameterID.MIPX_ASR_CA_ONLY) {
            // Same two-step pattern as above; the final select(3) leaves the CART Only tile
            // selected.
            select(ParameterID.MIPX_ASR_CA_ONLY);
            select(3);
        } else {
            // default setup
            myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
            myApp.language = ParameterID.MIPX_LANG_ENG;

            select(1);
        }

        // use the smallest message text size for all three messages
        float size1 = textViewMsg1.getTextSize();
        float size2 = textViewMsg2.getTextSize();
        float size3 = textViewMsg3.getTextSize();

        // getTextSize returns pixels, and the nested comparisons pick the smallest. Example: 42,
        // 36 and 39 give 36. With a tie such as 36, 36 and 40, size1 < size2 fails, so the else
        // branch compares size2 with size3 and still returns 36.
        float minSize = 0;
        if(size1 < size2) {
            if(size1 < size3) {
                minSize = size1;
            } else {
                minSize = size3;
            }
        } else {
            if(size2 < size3) {
                minSize = size2;
            } else {
                minSize = size3;
            }
        }

        // The pixel unit is given explicitly because the value came from getTextSize in pixels;
        // the one-argument setTextSize would read it as sp and scale it again.
        textViewMsg1.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
        textViewMsg2.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
        textViewMsg3.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (getActivity() == null)
            return;
    }

    public void doBackButton() {

    }

    /**
     * On API 23 and above, removes SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so the system draws light
     * status-bar icons, and sets the status bar to the caption view background colour. Older
     * versions are left unchanged.
     */
    private void setLightStatusBar(Activity activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.caption_view_background_color_01));
        }
    }

    /**
     * On API 23 and above, sets the light-status-bar flag, then picks the colour from the default
     * night mode: black when forced on and white when forced off. Any other mode also gets white,
     * but the flag is removed again so the icons are drawn light.
     */
    private void clearLightStatusBar(Activity activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.black));
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.white));
            } else {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,R.color.white));
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Adds 11 dot TextViews to mDotsLayout with a one-space spacer between neighbours, giving 21
     * children in all. The dot at position 5, the sixth of eleven, uses the filled glyph and ends
     * up white; the rest use the empty glyph in gray.
     */
    private void loadDots(int index) {
        dotsCount = 11;
        dotsTextView = new TextView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {

            dotsTextView[i] = new TextView(getContext());

            if(i == 5) {
                dotsTextView[i].setText(R.string.dot_fill);
            } else {
                dotsTextView[i].setText(R.string.dot_empty);
            }

            dotsTextView[i].setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            dotsTextView[i].setTypeface(null, Typeface.BOLD);
            dotsTextView[i].setTextColor(Color.GRAY);

            mDotsLayout.addView(dotsTextView[i]);

            // No spacer follows the last dot, so 10 spacers separate the 11 dots.
            if(i != dotsCount - 1) {
                TextView textView = new TextView(getContext());
                textView.setText(" ");
                mDotsLayout.addView(textView);
            }
        }

        // Applied after the loop so the highlighted dot overrides the gray set for every dot
        // inside it.
        dotsTextView[5].setTextColor(Color.WHITE);
    }

    /**
     * Applies a tile choice. Each branch sets all four backgrounds and icons, so exactly one tile
     * is highlighted, and then stores the mode and language on the application object and in
     * preferences. A missing activity instance makes the call a no-op, leaving the view and stored
     * state unchanged.
     */
    private void select(int n) {
        MainActivity ma = MainActivity.instance();
        if(ma == null)
            return;

        String select = ma.getString(R.string.asr_only);

        if(n == 1) {
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat4.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);

            imageView1.setVisibility(View.VISIBLE);
            imageView4.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);

            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView4.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView3.setImageResource(R.drawable.ic_circle_black_24dp);

            select = ma.getString(R.string.asr_only);

            // Tile 1 example: the mode becomes ASR only and the language English, CAPTION_ASR gets
            // the asr_only string and caption_language the english string.
            myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
            myApp.language = ParameterID.MIPX_LANG_ENG;

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString("CAPTION_ASR", ma.getString(R.string.asr_only));
            editor.putString("caption_language", ma.getString(R.string.english));
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the Continue handler sees the new caption_language immediately.
            editor.apply();
        } else if(n == 4) {
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat4.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);

            imageView1.setVisibility(View.VISIBLE);
            imageView4.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);

            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView4.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView3.setImageResource(R.drawable.ic_circle_black_24dp);

            select = ma.getString(R.string.asr_only);

            myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
            // Tile 4 keeps ASR-only mode but stores Spanish, both as the language field and as the
            // spanish string that the Continue handler checks.
            myApp.language = ParameterID.MIPX_LANG_SPN;

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString("CAPTION_ASR", ma.getString(R.string.asr_only));
            editor.putString("caption_language", ma.getString(R.string.spanish));
            editor.apply();
        } else if(n == 2) {
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat4.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);

            imageView1.setVisibility(View.VISIBLE);
            imageView4.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);

            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView4.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView3.setImageResource(R.drawable.ic_circle_black_24dp);

            select = ma.getString(R.string.ca_priority);

            // Tile 2 stores CART priority mode with English, the same state that onStart seeds on
            // first start.
            myApp.asrControlType = ParameterID.MIPX_ASR_CA_PRIORITY;
            myApp.language = ParameterID.MIPX_LANG_ENG;

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString("CAPTION_ASR", ma.getString(R.string.ca_priority));
            editor.putString("caption_language", ma.getString(R.string.english));
            editor.apply();
        } else if(n == 3) {
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat4.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_select_shape);

            imageView1.setVisibility(View.VISIBLE);
            imageView4.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);

            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView4.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView3.setImageResource(R.drawable.ic_check_circle_black_24dp);

            select = ma.getString(R.string.ca_only);

            // Tile 3 stores CART-only mode with English; CAPTION_ASR gets the ca_only string.
            myApp.asrControlType = ParameterID.MIPX_ASR_CA_ONLY;
            myApp.language = ParameterID.MIPX_LANG_ENG;

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString("CAPTION_ASR", ma.getString(R.string.ca_only));
            editor.putString("caption_language", ma.getString(R.string.english));
            editor.apply();
        } else {
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat4.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);

            imageView1.setVisibility(View.VISIBLE);
            imageView4.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);

            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView4.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView3.setImageResource(R.drawable.ic_circle_black_24dp);

            select = ma.getString(R.string.asr_only);

            myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
            myApp.language = ParameterID.MIPX_LANG_ENG;

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString("CAPTION_ASR", ma.getString(R.string.asr_only));
            editor.putString("caption_language", ma.getString(R.string.english));
            editor.apply();
        }

        // update toolbutton title
        ma.runOnUiThread(new Runnable() {
            public void run() {
                if(myApp.keypadFragment != null) {
                    BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                    if(navView.getSelectedItemId() == R.id.navigation_keypad) {
                        try {
                            Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
                            toolbar.setVisibility(View.GONE);

                            myApp.keypadFragment.setButtonLanguageTitle();
                            Log.cwd(TAG, "20230207 03 Done()");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // refresh the caption mode settings screen
        ma.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if(myApp.settingsCaptionModeFragment == null)
                        return;

                    myApp.settingsCaptionModeFragment.onStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Callback contract for a host that wants the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
