/*
 * Provides a settings screen for choosing between English and Spanish captions. It highlights the
 * chosen button, writes myApp.language, and saves the localized language name under
 * "caption_language" in the "preferences" SharedPreferences. While started, it hides the top
 * toolbar and bottom navigation and picks its title by whether the keypad tab is selected. Done
 * and onStop both refresh the caption-mode settings screen and remove this fragment by its title
 * tag. onDetach brings the navigation back.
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
 */
public class SettingsAsrCaptionLanguageFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys written by newInstance and read in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Argument values; they stay null when the fragment is built without arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * onButtonPressed forwards only while this is non-null; onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;

    private MyApplication myApp;
    private View viewFragment;
    /**
     * Set in onCreateView. buttonSelect writes through it and through the bound views, so it needs
     * onCreateView to have passed its null checks.
     */
    private SharedPreferences sharedPref;
    private AppCompatTextView textViewTitle;
    private AppCompatTextView textViewMessage;
    private AppCompatImageView imageView1;
    private AppCompatTextView textView1;
    private AppCompatImageView imageView2;
    private AppCompatTextView textView2;
    private LinearLayoutCompat linearLayoutCompat1;
    private LinearLayoutCompat linearLayoutCompat2;

    public SettingsAsrCaptionLanguageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsAsrCaptionLanguageFragment.
     */
    public static SettingsAsrCaptionLanguageFragment newInstance(String param1, String param2) {
        SettingsAsrCaptionLanguageFragment fragment = new SettingsAsrCaptionLanguageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is created with the bare constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated first so the early returns still hand the framework a layout,
        // though the fields then stay unbound.
        viewFragment = inflater.inflate(R.layout.fragment_settings_asr_caption_language, container, false);

        if (getActivity() == null) return viewFragment;
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return viewFragment;

        myApp = (MyApplication) mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Registering here lets other code holding myApp reach this fragment.
        myApp.settingsAsrCaptionLanguageFragment = this;

        textViewTitle = viewFragment.findViewById(R.id.textview_title);
        textViewMessage = viewFragment.findViewById(R.id.textview_message);

        imageView1 = viewFragment.findViewById(R.id.button1_imageview);
        textView1 = viewFragment.findViewById(R.id.button1_textview);
        imageView2 = viewFragment.findViewById(R.id.button2_imageview);
        textView2 = viewFragment.findViewById(R.id.button2_textview);
        linearLayoutCompat1 = viewFragment.findViewById(R.id.button1);
        linearLayoutCompat2 = viewFragment.findViewById(R.id.button2);
        // A tap saves the choice at once through buttonSelect; Done only closes the screen.
        linearLayoutCompat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(ParameterID.MIPX_LANG_ENG);
            }
        });
        linearLayoutCompat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(ParameterID.MIPX_LANG_SPN);
            }
        });

        AppCompatButton button = viewFragment.findViewById(R.id.button_done);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() == null) return;
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity == null) return;

                // Refreshes the caption-mode settings screen so it shows the new language.
                if (myApp.settingsCaptionModeFragment != null) {
                    myApp.settingsCaptionModeFragment.setupToolbar();
                    myApp.adapter_settingsCaptionMode.notifyDataSetChanged();
                }
                if (myApp.keypadFragment != null) {
                    BottomNavigationView navigation = mainActivity.findViewById(R.id.nav_view);
                    int id = navigation.getSelectedItemId();
                }

                // The fragment is found by a tag equal to its title string, so it must have been
                // added under that tag.
                Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_settings_asr_caption_language));
                if (fragment != null) {
                    mainActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    // commitAllowingStateLoss lets the removal go ahead after the activity has
                    // saved its state, as can happen when this runs from onStop.
                    mainActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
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
     * Shows the bottom navigation again and hides the toolbar only when the keypad tab is
     * selected; every other tab gets the toolbar back.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        if (getActivity() == null) return;
        BottomNavigationView navigation = getActivity().findViewById(R.id.nav_view);
        navigation.setVisibility(View.VISIBLE);
        Toolbar mToolbar = getActivity().findViewById(R.id.top_toolbar);
        int id = navigation.getSelectedItemId();
        if (id == R.id.navigation_keypad) {
            mToolbar.setVisibility(View.GONE);
        }
        else {
            mToolbar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The title and message depend on the selected tab: the keypad tab asks the user to select a
     * language, and other tabs use the caption-language text.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() == null) return;
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        Toolbar mToolbar = getActivity().findViewById(R.id.top_toolbar);
        mToolbar.setVisibility(View.GONE);

        BottomNavigationView navigation = getActivity().findViewById(R.id.nav_view);
        navigation.setVisibility(View.GONE);

        int id = navigation.getSelectedItemId();
        if (id == R.id.navigation_keypad) {
            textViewTitle.setText(mainActivity.getString(R.string.title_select_language));
            textViewMessage.setText(mainActivity.getString(R.string.select_language_description));
        }
        else {
            textViewTitle.setText(mainActivity.getString(R.string.title_settings_asr_caption_language));
            textViewMessage.setText(mainActivity.getString(R.string.message_asr_caption_language));
        }

        // Re-selecting the stored language also saves it again; any value other than English or
        // Spanish falls back to English, which is then stored.
        if (myApp.language == ParameterID.MIPX_LANG_ENG) {
            buttonSelect(ParameterID.MIPX_LANG_ENG);
        }
        else if (myApp.language == ParameterID.MIPX_LANG_SPN) {
            buttonSelect(ParameterID.MIPX_LANG_SPN);
        }
        else {
            buttonSelect(ParameterID.MIPX_LANG_ENG);
        }

    }

    /**
     * Repeats the Done button's refresh and self-removal, so leaving the screen by any route
     * closes it.
     */
    @Override
    public void onStop() {
        super.onStop();
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        if (myApp.settingsCaptionModeFragment != null) {
            myApp.settingsCaptionModeFragment.setupToolbar();
            myApp.adapter_settingsCaptionMode.notifyDataSetChanged();
        }
        if (myApp.keypadFragment != null) {
            BottomNavigationView navigation = mainActivity.findViewById(R.id.nav_view);
            int id = navigation.getSelectedItemId();
        }

        Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_settings_asr_caption_language));
        if (fragment != null) {
            mainActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            mainActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015","onConfigurationChanged");
    }

    public void doBackButton() {

    }


    /**
     * Any value other than MIPX_LANG_SPN is handled as English. The stored string is the localized
     * resource text, so the saved value depends on the device language.
     */
    public void  buttonSelect(int language) {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;
        // Every branch below replaces this empty initial value.
        String caption_language = "";
        if (language == ParameterID.MIPX_LANG_ENG) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.INVISIBLE);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            myApp.language = ParameterID.MIPX_LANG_ENG;
            caption_language = mainActivity.getString(R.string.english);
        }
        else if (language == ParameterID.MIPX_LANG_SPN) {
            imageView1.setVisibility(View.INVISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);
            myApp.language = ParameterID.MIPX_LANG_SPN;
            caption_language = mainActivity.getString(R.string.spanish);
        }
        else {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.INVISIBLE);
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            myApp.language = ParameterID.MIPX_LANG_ENG;
            caption_language = mainActivity.getString(R.string.english);
        }

        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("caption_language", caption_language);
        editor.apply();

    }

}
