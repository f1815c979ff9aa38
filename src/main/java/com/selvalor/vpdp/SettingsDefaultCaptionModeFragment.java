/*
 * Shows a full-screen caption-mode picker with three selectable rows: English AI, English human,
 * and AI in a stored secondary language. It also has a switch that only matters with the human
 * row. Each choice goes through select(), which restyles the rows and records the mode both in the
 * shared MyApplication fields asrControlType/language and in the SharedPreferences keys
 * CAPTION_ASR and caption_language. onCreateView must run first because it sets myApp, sharedPref
 * and the view fields that the later callbacks use. onStart hides the top toolbar and bottom
 * navigation and restores the highlighted row from the app state; onStop removes this fragment and
 * shows the bars again. The Done button sends the ASR and language controls, refreshes the
 * caption-mode list screen and removes this fragment.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Locale;

/**
 * Holds direct references to the views found in onCreateView so that select() can restyle them on
 * each choice without looking them up again.
 */
public class SettingsDefaultCaptionModeFragment extends Fragment {
    /**
     * Log tag passed to Log.cwd by the Done handler and by select().
     */
    private static final String TAG = SettingsDefaultCaptionModeFragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Root of the inflated layout; it is returned by onCreateView and every findViewById runs on
     * it.
     */
    private View viewFragment;
    /**
     * Shared application object, set only in onCreateView when MainActivity.instance() is
     * non-null; onStart, onStop, select and Done all dereference it.
     */
    private MyApplication myApp;
    /**
     * Copied from the arguments in onCreate; it stays null when the fragment has no arguments or
     * the key is absent.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Receives onButtonPressed calls; it is reset to null in onDetach so that a detached host is
     * not called.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The private "preferences" file; this class reads SECONDARY_LANGUAGE from it and writes
     * CAPTION_ASR and caption_language to it.
     */
    private SharedPreferences sharedPref;

    /**
     * Radio-style marks: select() shows a filled check on the chosen row and an empty circle on
     * the others.
     */
    private AppCompatImageView imageView1;
    private AppCompatImageView imageView2;
    private AppCompatImageView imageView3;
    private AppCompatImageView imageView4;

    /**
     * Clickable rows whose background select() swaps between the selected shape and the plain
     * shape.
     */
    private LinearLayoutCompat linearLayoutCompat1;
    private LinearLayoutCompat linearLayoutCompat2;
    private LinearLayoutCompat linearLayoutCompat3;
    private LinearLayoutCompat linearLayoutCompat4;

    private AppCompatButton buttonDone;
    private AppCompatTextView textViewMessage;
    private AppCompatTextView textViewTitle;
    /**
     * Row labels; textView4 is set twice in onCreateView, and the second write, based on
     * SECONDARY_LANGUAGE, is the one that stays.
     */
    private AppCompatTextView textView1;
    private AppCompatTextView textView2;
    private AppCompatTextView textView3;
    private AppCompatTextView textView4;
    /**
     * Sub-option of row 2: checked stores MIPX_ASR_CA_PRIORITY, unchecked stores MIPX_ASR_CA_ONLY.
     */
    private Switch aiFallbackSwitch;
    private AppCompatTextView textViewMsg3;

    /**
     * Puts both strings in the argument Bundle, which the framework keeps when it re-creates the
     * fragment, so onCreate can read them back.
     */
    public static SettingsDefaultCaptionModeFragment newInstance(String param1, String param2) {
        SettingsDefaultCaptionModeFragment fragment = new SettingsDefaultCaptionModeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsDefaultCaptionModeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Inflates the layout without attaching it to the container, then fills the labels, works out
     * the secondary-language label and wires the row, switch and Done listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_default_caption_mode3, container, false);

        final MainActivity ma = MainActivity.instance();

        // Without MainActivity the bare layout is returned, and myApp, sharedPref and all view
        // fields stay null; onStart and onStop return early in the same case.
        if (ma == null) {
            return viewFragment;
        }

        myApp = (MyApplication) ma.getApplicationContext();
        // Registers this instance on the application object so other screens can reach the open
        // picker.
        myApp.settingsDefaultCaptionModeFragment = this;

        // Uses the application context so the preferences handle does not depend on the activity
        // instance.
        sharedPref = ma.getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        textViewTitle = viewFragment.findViewById(R.id.textview_title);
        textViewMessage = viewFragment.findViewById(R.id.textview_message);

        linearLayoutCompat1 = viewFragment.findViewById(R.id.linearlayout_100);
        linearLayoutCompat2 = viewFragment.findViewById(R.id.linearlayout_200);
        linearLayoutCompat3 = viewFragment.findViewById(R.id.linearlayout_300);
        linearLayoutCompat4 = viewFragment.findViewById(R.id.linearlayout_400);

        imageView1 = viewFragment.findViewById(R.id.button1_imageview);
        imageView2 = viewFragment.findViewById(R.id.button2_imageview);
        imageView4 = viewFragment.findViewById(R.id.button4_imageview);

        textView1 = viewFragment.findViewById(R.id.title101);
        textView2 = viewFragment.findViewById(R.id.title201);
        textView4 = viewFragment.findViewById(R.id.title401);

        aiFallbackSwitch = viewFragment.findViewById(R.id.switch302);

        textViewMsg3 = viewFragment.findViewById(R.id.message301);

        BottomNavigationView navigation = ma.findViewById(R.id.nav_view);
        // All three tab branches write the same labels, so the selected tab does not change them
        // here; the textView4 text is replaced further down.
        if (navigation.getSelectedItemId() == R.id.navigation_settings) {
            textView1.setText("AI - English");
            textView2.setText("Human - English");
            textView4.setText("AI - " + ma.getString(R.string.Espanol));
        } else if (navigation.getSelectedItemId() == R.id.navigation_keypad) {
            textView1.setText("AI - English");
            textView2.setText("Human - English");
            textView4.setText("AI - " + ma.getString(R.string.Espanol));
        } else {
            textView1.setText("AI - English");
            textView2.setText("Human - English");
            textView4.setText("AI - " + ma.getString(R.string.Espanol));
        }

        // The value must have at least two characters for substring(0, 2); when the key is
        // missing, "es-US" is used, which gives languageCode "ES".
        String secondaryLanguage = sharedPref.getString("SECONDARY_LANGUAGE", "es-US");
        String language = "";
        String languageCode = secondaryLanguage.substring(0, 2).toUpperCase(Locale.ROOT);
        // Matching ignores case, so "ES-us" takes the same branch as "es-US"; each known tag maps
        // to a fixed native-language display name.
        if (secondaryLanguage.equalsIgnoreCase("de-DE")) {
            language = "Deutsch (Deutschland)";
        } else if (secondaryLanguage.equalsIgnoreCase("es-ES")) {
            language = "Español (España)";
        } else if (secondaryLanguage.equalsIgnoreCase("es-US")) {
            language = "Español (Estados Unidos)";
        } else if (secondaryLanguage.equalsIgnoreCase("fil-PH")) {
            // The only three-letter prefix: "fil-PH" gives "FIL" instead of the two-letter "FI".
            languageCode = secondaryLanguage.substring(0, 3).toUpperCase(Locale.ROOT);
            language = "Filipino";
        } else if (secondaryLanguage.equalsIgnoreCase("fr-CA")) {
            language = "Français (Canada)";
        } else if (secondaryLanguage.equalsIgnoreCase("fr-FR")) {
            language = "Français (France)";
        } else if (secondaryLanguage.equalsIgnoreCase("it-IT")) {
            language = "Italiano (Italia)";
        } else if (secondaryLanguage.equalsIgnoreCase("pl-PL")) {
            language = "Polski";
        } else if (secondaryLanguage.equalsIgnoreCase("pt-BR")) {
            language = "Português (Brasil)";
        } else if (secondaryLanguage.equalsIgnoreCase("pt-PT")) {
            language = "Português (Portugal)";
        } else if (secondaryLanguage.equalsIgnoreCase("vi-VN")) {
            language = "Tiếng Việt";
        } else if (secondaryLanguage.equalsIgnoreCase("el-GR")) { // Greek
            language = "Ελληνικά";
        } else if (secondaryLanguage.equalsIgnoreCase("ru-RU")) { // Russian
            language = "Русский";
        } else if (secondaryLanguage.equalsIgnoreCase("he-IL")) { // Hebrew
            language = "עברית";
        } else if (secondaryLanguage.equalsIgnoreCase("ar-EG")) { // Arabic
            language = "العربية (مصر)";
        } else if (secondaryLanguage.equalsIgnoreCase("hi-IN")) { // India, Hindi
            language = "हिंदी";
        } else if (secondaryLanguage.equalsIgnoreCase("zh-CN")) { // Chinese
            language = "中文 (普通话、简体)";
        } else if (secondaryLanguage.equalsIgnoreCase("zh-HK")) { // Chinese, Hong Kong
            language = "中文 (粵語、繁體)";
        } else if (secondaryLanguage.equalsIgnoreCase("ja-JP")) { // Japanese
            language = "日本語";
        } else if (secondaryLanguage.equalsIgnoreCase("ko-KR")) { // Korean
            language = "한국어";
        } else {
            // Any unlisted tag, for example "nl-NL", is shown as the es-US name and written back
            // to SECONDARY_LANGUAGE, so the next read finds a known value.
            language = "Español (Estados Unidos)";

            // Unknown secondary language, reset to the default
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("SECONDARY_LANGUAGE", "es-US");
            // apply() changes the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }

        BottomNavigationView navigationView = ma.findViewById(R.id.nav_view);
        // On the settings or keypad tab the label gets an "AI - " prefix, for example "AI -
        // Español (Estados Unidos)"; on any other tab only the bare name is shown.
        if (navigationView.getSelectedItemId() == R.id.navigation_settings) {
            language = "AI - " + language;
        } else if (navigationView.getSelectedItemId() == R.id.navigation_keypad) {
            language = "AI - " + language;
        }

        textView4.setText(language);

        // Both branches call select(2), which reads isChecked itself, so a toggle selects row 2
        // and records CA priority or CA only from the new switch state.
        aiFallbackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    select(2);
                } else {
                    select(2);
                }
            }
        });

        // Row 1 maps to mode 1 (English AI), row 4 to mode 4 (Spanish AI) and row 2 to mode 2.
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

        buttonDone = viewFragment.findViewById(R.id.button_done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection was already saved by select(); Done sends the ASR control and the
                // language control, and closes this screen.
                if (getActivity() == null) return;
                // MainActivity is looked up again at click time rather than reusing the instance
                // from onCreateView.
                final MainActivity ma = MainActivity.instance();
                if (ma == null) return;

                // An existing controller is reused; otherwise one is created and stored on the
                // application object so later clicks share it.
                TcpAsrCtrl tcpAsrCtrl = myApp.getTcpAsrCtrl();
                if (tcpAsrCtrl == null) {
                    tcpAsrCtrl = new TcpAsrCtrl(ma);
                    myApp.setTcpAsrCtrl(tcpAsrCtrl);
                }

                // A failure is printed and swallowed so the language control and the screen close
                // still run.
                try {
                    tcpAsrCtrl.ready_TCP_ASR_CTRL();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same create-or-reuse step as for the ASR controller.
                TcpLangCtrl tcpLangCtrl = myApp.getTcpLangCtrl();
                if (tcpLangCtrl == null) {
                    tcpLangCtrl = new TcpLangCtrl(ma);
                    myApp.setTcpLangCtrl(tcpLangCtrl);
                }
                try {
                    tcpLangCtrl.ready_TCP_LANG_CTRL();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Update Toolbar here
                if (myApp.settingsCaptionModeFragment != null) {
                    BottomNavigationView navigationView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                    if (navigationView.getSelectedItemId() != R.id.navigation_keypad) {
                        myApp.settingsCaptionModeFragment.setupToolbar();
                        myApp.adapter_settingsCaptionMode.notifyDataSetChanged();
                    }
                }

                // On the keypad tab the top toolbar stays hidden after Done.
                if (myApp.keypadFragment != null) {
                    BottomNavigationView navigationView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                    if (navigationView.getSelectedItemId() == R.id.navigation_keypad) {
                        try {
                            Toolbar toolbar = (Toolbar) ma.findViewById(R.id.top_toolbar);
                            toolbar.setVisibility(View.GONE);
                            Log.cwd(TAG, "20230207 03 Click Done()");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                // This screen is found by its title string used as the fragment tag;
                // commitAllowingStateLoss lets the removal go ahead even after the activity state
                // has been saved.
                Fragment fragment = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings_default_caption_mode));
                if (fragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    try {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return viewFragment;
    }

    /**
     * Forwards the Uri to the listener only when one is set.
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
        // Drops the listener so that no reference to the detached host remains.
        mListener = null;
    }

    /**
     * Hides both bars so the picker fills the screen, picks the title by tab, and then restores
     * the highlighted row from myApp.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null) return;
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        Toolbar toolbar = (Toolbar) ma.findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);

        BottomNavigationView navigationView = ma.findViewById(R.id.nav_view);
        navigationView.setVisibility(View.GONE);

        // The keypad tab gets the "select caption mode" title, and every other tab gets the
        // settings default title.
        if (navigationView.getSelectedItemId() == R.id.navigation_keypad) {
            textViewTitle.setText(getActivity().getString(R.string.title_select_caption_mode));
        } else {
            textViewTitle.setText(getActivity().getString(R.string.title_settings_default_caption_mode));
        }

        // Mapping: ASR_ONLY with ENG selects row 1; ASR_ONLY with SPN selects row 4; ASR_ONLY with
        // any other language is reset to ENG on row 1. CA_PRIORITY and CA_ONLY select row 2. Any
        // other type selects nothing and leaves the layout's default look.
        if (myApp.asrControlType == ParameterID.MIPX_ASR_ONLY) {
            if (myApp.language == ParameterID.MIPX_LANG_ENG) {
                select(1);
            } else if (myApp.language == ParameterID.MIPX_LANG_SPN) {
                select(4);
            } else {
                myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
                myApp.language = ParameterID.MIPX_LANG_ENG;
                select(1);
            }
        } else if (myApp.asrControlType == ParameterID.MIPX_ASR_CA_PRIORITY) {
            // If the switch is still unchecked here, select(2) first stores CA_ONLY;
            // setChecked(true) then changes the state, the listener runs select(2) again and
            // CA_PRIORITY is stored.
            select(2);
            aiFallbackSwitch.setChecked(true);
        } else if (myApp.asrControlType == ParameterID.MIPX_ASR_CA_ONLY) {
            select(2);
            // setChecked(false) fires the listener only when the switch was checked; otherwise the
            // select(2) above has already stored CA_ONLY.
            aiFallbackSwitch.setChecked(false);
        }

        // The two-argument setTypeface keeps the current font family and only adds the bold style.
        textView1.setTypeface(textView1.getTypeface(), Typeface.BOLD);
        textView2.setTypeface(textView2.getTypeface(), Typeface.BOLD);
        textView4.setTypeface(textView4.getTypeface(), Typeface.BOLD);
    }

    /**
     * Removes the picker and restores the bars whenever it stops, so leaving the screen by any
     * route closes it, not only by Done.
     */
    @Override
    public void onStop() {
        super.onStop();

        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        if (myApp.keypadFragment != null) {
            BottomNavigationView navigationView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
            navigationView.getSelectedItemId();
        }

        // Same tag lookup and loss-tolerant removal as in the Done handler.
        Fragment fragment = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings_default_caption_mode));
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            try {
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // onStop runs on the main thread, so runOnUiThread runs this block at once rather than
        // queueing it.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BottomNavigationView navigationView = ma.findViewById(R.id.nav_view);
                navigationView.setVisibility(View.VISIBLE);

                Toolbar toolbar = (Toolbar) ma.findViewById(R.id.top_toolbar);
                // The keypad tab keeps the toolbar hidden, and every other tab shows it again.
                if (navigationView.getSelectedItemId() == R.id.navigation_keypad) {
                    toolbar.setVisibility(View.GONE);
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Mode 1 is English AI, 4 is Spanish AI, 2 is the human row (sub-mode from the switch) and 3
     * stores CA only with no row highlighted. Any other value falls back to English AI and hides
     * the switch. Each branch updates the UI, myApp and the preferences together; nothing changes
     * when MainActivity is absent.
     */
    private void select(final int mode) {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        String result = ma.getString(R.string.asr_keypad_asr_only);

        if (mode == 1) {
            // ASR Only
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat4.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);

            imageView1.setVisibility(View.VISIBLE);
            imageView4.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);

            // The switch can only be tapped while row 2 is selected.
            aiFallbackSwitch.setClickable(false);

            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView4.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);

            result = ma.getString(R.string.asr_only);

            // These values are what onStart reads to restore the selection the next time the
            // screen opens.
            myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
            myApp.language = ParameterID.MIPX_LANG_ENG;

            // Writes the localized string resources, not the ParameterID constants, so the stored
            // text follows the app language.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("CAPTION_ASR", ma.getString(R.string.asr_only));
            editor.putString("caption_language", ma.getString(R.string.english));
            editor.apply();
        } else if (mode == 4) {
            // ASR Only, Spanish
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            // Same as mode 1 except that row 4 is highlighted and the language stored is
            // MIPX_LANG_SPN with the spanish string.
            linearLayoutCompat4.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);

            imageView1.setVisibility(View.VISIBLE);
            imageView4.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);

            aiFallbackSwitch.setClickable(false);

            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView4.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);

            result = ma.getString(R.string.asr_only);

            // The language code is MIPX_LANG_SPN whatever SECONDARY_LANGUAGE the row label shows.
            myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
            myApp.language = ParameterID.MIPX_LANG_SPN;

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("CAPTION_ASR", ma.getString(R.string.asr_only));
            editor.putString("caption_language", ma.getString(R.string.spanish));
            editor.apply();
        } else if (mode == 2) {
            // CA & ASR
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat4.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);

            imageView1.setVisibility(View.VISIBLE);
            imageView4.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            // Row 2 is the only mode that makes the switch visible; the fallback branch hides it.
            aiFallbackSwitch.setVisibility(View.VISIBLE);

            aiFallbackSwitch.setClickable(true);

            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView4.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);

            // The current switch state decides the sub-mode: checked stores CA_PRIORITY with the
            // ca_priority string, and unchecked stores CA_ONLY with the ca_only string. In both
            // cases the language is English.
            if (aiFallbackSwitch.isChecked()) {
                // MIPX_ASR_CA_PRIORITY
                myApp.asrControlType = ParameterID.MIPX_ASR_CA_PRIORITY;
                myApp.language = ParameterID.MIPX_LANG_ENG;

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("CAPTION_ASR", ma.getString(R.string.ca_priority));
                editor.putString("caption_language", ma.getString(R.string.english));
                editor.apply();

                Log.cwd(TAG, "20230830 CA-Priority");
            } else {
                result = ma.getString(R.string.ca_priority);

                // MIPX_ASR_CA_ONLY
                myApp.asrControlType = ParameterID.MIPX_ASR_CA_ONLY;
                myApp.language = ParameterID.MIPX_LANG_ENG;

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("CAPTION_ASR", ma.getString(R.string.ca_only));
                editor.putString("caption_language", ma.getString(R.string.english));
                editor.apply();

                Log.cwd(TAG, "20230830 CA-Only");
            }
        } else if (mode == 3) {
            // CA Only
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            // Every row gets the plain background and every mark an empty circle, so no row
            // appears chosen.
            linearLayoutCompat4.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);

            imageView1.setVisibility(View.VISIBLE);
            imageView4.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);

            aiFallbackSwitch.setClickable(false);

            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView4.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);

            result = ma.getString(R.string.ca_only);

            // Stores the same values as mode 2 with the switch off.
            myApp.asrControlType = ParameterID.MIPX_ASR_CA_ONLY;
            myApp.language = ParameterID.MIPX_LANG_ENG;

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("CAPTION_ASR", ma.getString(R.string.ca_only));
            editor.putString("caption_language", ma.getString(R.string.english));
            editor.apply();
        } else {
            // Default
            myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;

            // Looks like mode 1, but the switch is set INVISIBLE, which keeps its layout space
            // while hiding it.
            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat4.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);

            imageView1.setVisibility(View.VISIBLE);
            imageView4.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);

            aiFallbackSwitch.setVisibility(View.INVISIBLE);

            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView4.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);

            result = ma.getString(R.string.asr_only);

            // Resets the stored mode to English AI so that an unknown mode value never leaves
            // stale settings.
            myApp.asrControlType = ParameterID.MIPX_ASR_ONLY;
            myApp.language = ParameterID.MIPX_LANG_ENG;

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("CAPTION_ASR", ma.getString(R.string.asr_only));
            editor.putString("caption_language", ma.getString(R.string.english));
            editor.apply();
        }
    }

    public void doBackButton() {
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
