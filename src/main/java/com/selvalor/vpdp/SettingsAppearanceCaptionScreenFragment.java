/*
 * Runs a settings screen that previews caption appearance and saves each choice to the app's
 * private "preferences" SharedPreferences the moment it is made. onCreateView binds a preview
 * panel, seven pairs of background swatches, four switches and a twelve-step size slider, then
 * attaches listeners that write one preference and restyle the preview at once. It then restores
 * the switches, typeface and text size. onStart re-reads all six preference keys to resync
 * switches, slider, size and background, and hides the activity's bottom navigation; onDetach
 * shows it again. The toolbar's first button, also reached through doBackButton, removes the
 * hosted fragment and hands the toolbar back to the fragment held in the application object, which
 * onStop also refreshes before removing this one by its title tag.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * View references and sharedPref are fields assigned only in onCreateView. onStart, onStop and the
 * listeners all read them, so those methods assume onCreateView got past its three early returns
 * and bound everything.
 */
public class SettingsAppearanceCaptionScreenFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back. Both sides must use the same
     * strings, or the parameters arrive as null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Simple class name. It is passed as the first argument of the log call at the end of
     * onProgressChanged.
     */
    private static final String TAG = SettingsAppearanceCaptionScreenFragment.class.getSimpleName();

    /**
     * Receiver for onButtonPressed. onDetach clears it, and calls are skipped while it is null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Application object, cast from the activity's application context in onCreateView. It holds a
     * reference to this fragment and to settingsAppearanceFragment, which onStop and the toolbar
     * button both call into.
     */
    private MyApplication myApp;
    /**
     * Handle to the private "preferences" file. Every swatch, switch and slider change writes to
     * it, and onStart reads from it. It is assigned only in onCreateView, so it stays null if that
     * method returned early.
     */
    private SharedPreferences sharedPref;
    /**
     * Root of the inflated layout, returned from onCreateView. Every child view below is looked up
     * inside it.
     */
    private View viewFragment;
    /**
     * Outer preview container. The swatch handlers and onStart set it to the chosen solid
     * background colour.
     */
    private LinearLayoutCompat linearLayoutCompat001;
    /**
     * Inner preview container. It takes a drawable shape rather than a colour: the black shape for
     * option 2, the white one for option 7 and the plain shape for the rest.
     */
    private LinearLayoutCompat linearLayoutCompat001_01;
    /**
     * Sample caption text. Its typeface, size and colour follow every setting on this screen.
     */
    private AppCompatTextView textView001;
    /**
     * Swatch views come in seven pairs, 00N and 00N1 for N from 1 to 7. The selected pair shows
     * its 00N view and hides its 00N1 view, and every other pair does the reverse. Both views of a
     * pair have the same click handler, so tapping either one selects that option.
     */
    private AppCompatImageView imageView001;
    private AppCompatImageView imageView002;
    private AppCompatImageView imageView003;
    private AppCompatImageView imageView004;
    private AppCompatImageView imageView005;
    private AppCompatImageView imageView006;
    private AppCompatImageView imageView007;
    /**
     * Second view of each pair. It is visible while its option is not selected, so it is the view
     * the user normally taps to pick that option.
     */
    private AppCompatImageView imageView0011;
    private AppCompatImageView imageView0021;
    private AppCompatImageView imageView0031;
    private AppCompatImageView imageView0041;
    private AppCompatImageView imageView0051;
    private AppCompatImageView imageView0061;
    private AppCompatImageView imageView0071;
    /**
     * Typeface inputs. Dyslexic outranks serif, serif outranks the default sans face, and bold
     * picks the bold variant of whichever family wins. Turning dyslexic on hides the serif switch
     * but does not clear it.
     */
    private SwitchCompat switchDyslexicFont;
    private SwitchCompat switchSerifFont;
    private SwitchCompat switchBoldText;
    /**
     * When on, the preview is fixed at 18 sp and the slider and its labels are hidden and
     * touch-blocked. When off, the slider step sets the size.
     */
    private SwitchCompat switchSystemTextSize;
    /**
     * Size control with steps 0 to 11 after setMax. Each step maps to a size in sp through the
     * table in onProgressChanged.
     */
    private SeekBar seekBar;
    /**
     * Labels at the two ends of the slider. They are hidden and shown together with it.
     */
    private AppCompatTextView textView_small_a;
    private AppCompatTextView textView_large_a;

    /**
     * Copied from the arguments in onCreate. They are null when no arguments were set or a key is
     * absent.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Return value of the slider's touch listener, where true consumes the touch. The system-size
     * listener and the restore block in onCreateView keep it in step with switchSystemTextSize. It
     * does not stop setProgress calls made in code.
     */
    private boolean blockSeekBar = false;

    /**
     * Public no-argument constructor, which the fragment framework uses when it recreates this
     * fragment. Parameters travel in the arguments Bundle instead.
     */
    public SettingsAppearanceCaptionScreenFragment() {
    }

    /**
     * Stores both strings in the arguments Bundle, which the framework keeps across recreation,
     * unlike plain fields. Null values are stored as they are, and onCreate reads them back as
     * null.
     */
    public static SettingsAppearanceCaptionScreenFragment newInstance(String param1, String param2) {
        SettingsAppearanceCaptionScreenFragment fragment = new SettingsAppearanceCaptionScreenFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the two argument strings into fields. The step is skipped entirely when
     * getArguments() is null, which leaves both fields null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Builds the screen. It inflates and binds the views, wires every listener, then restores the
     * switches, typeface and size. Listeners are attached before the switches are restored on
     * purpose. Restoring a switch whose saved state differs from the layout's initial state fires
     * its listener, which writes the same value back and restyles the preview. Without an
     * activity, context or MainActivity instance, it returns the bare inflated view with nothing
     * bound or wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        viewFragment = inflater.inflate(R.layout.fragment_settings_appearance_caption_screen, container, false);

        // Each early return leaves sharedPref, myApp and the view fields unset. onStart and onStop
        // read those fields later.
        if (getActivity() == null) return viewFragment;
        if (getContext() == null) return viewFragment;

        // The switch listeners below capture mainActivity to load fonts, so it has to be non-null
        // before they are created.
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return viewFragment;

        linearLayoutCompat001 = (LinearLayoutCompat) viewFragment.findViewById(R.id.linearlayout_detail);
        linearLayoutCompat001_01 = (LinearLayoutCompat) viewFragment.findViewById(R.id.linearlayout_detail_01);
        textView001 = (AppCompatTextView) viewFragment.findViewById(R.id.textview_0001);
        // The preview is display-only. It does not react to taps or show a selected state.
        textView001.setClickable(false);
        textView001.setSelected(false);
        // Fixed sample paragraph. Only its styling changes on this screen, never its content.
        textView001.setText("Brightline empowers you to call anyone, day or night, with fast and accurate real-time captioning of phone calls. By allowing you to choose between captions generated by highly trained stenographers or best-in-class automated speech recognition software, we put you in control of your accessibility needs. Thank you for using Brightline!");
        // Both views of each option pair are bound here. The visibility block below decides which
        // one of each pair is shown.
        imageView001 = (AppCompatImageView) viewFragment.findViewById(R.id.imageview_01);
        imageView0011 = (AppCompatImageView) viewFragment.findViewById(R.id.imageview_011);
        imageView002 = (AppCompatImageView) viewFragment.findViewById(R.id.imageview_02);
        imageView0021 = (AppCompatImageView) viewFragment.findViewById(R.id.imageview_021);
        imageView003 = (AppCompatImageView) viewFragment.findViewById(R.id.imageview_03);
        imageView0031 = (AppCompatImageView) viewFragment.findViewById(R.id.imageview_031);
        imageView004 = (AppCompatImageView) viewFragment.findViewById(R.id.imageview_04);
        imageView0041 = (AppCompatImageView) viewFragment.findViewById(R.id.imageview_041);
        imageView005 = (AppCompatImageView) viewFragment.findViewById(R.id.imageview_05);
        imageView0051 = (AppCompatImageView) viewFragment.findViewById(R.id.imageview_051);
        imageView006 = (AppCompatImageView) viewFragment.findViewById(R.id.imageview_06);
        imageView0061 = (AppCompatImageView) viewFragment.findViewById(R.id.imageview_061);
        imageView007 = (AppCompatImageView) viewFragment.findViewById(R.id.imageview_07);
        imageView0071 = (AppCompatImageView) viewFragment.findViewById(R.id.imageview_071);

        // Starting state marks option 1 as selected. onStart replaces it with the saved choice
        // before the screen is used.
        imageView001.setVisibility(View.VISIBLE);
        imageView0011.setVisibility(View.INVISIBLE);
        imageView002.setVisibility(View.INVISIBLE);
        imageView0021.setVisibility(View.VISIBLE);
        imageView003.setVisibility(View.INVISIBLE);
        imageView0031.setVisibility(View.VISIBLE);
        imageView004.setVisibility(View.INVISIBLE);
        imageView0041.setVisibility(View.VISIBLE);
        imageView005.setVisibility(View.INVISIBLE);
        imageView0051.setVisibility(View.VISIBLE);
        imageView006.setVisibility(View.INVISIBLE);
        imageView0061.setVisibility(View.VISIBLE);
        imageView007.setVisibility(View.INVISIBLE);
        imageView0071.setVisibility(View.VISIBLE);

        switchDyslexicFont = (SwitchCompat) viewFragment.findViewById(R.id.switchDyslexicFont);
        switchSerifFont = (SwitchCompat) viewFragment.findViewById(R.id.switchSerifFont);
        switchBoldText = (SwitchCompat) viewFragment.findViewById(R.id.switchBoldText);
        switchSystemTextSize = (SwitchCompat) viewFragment.findViewById(R.id.switchSystemTextSize);
        seekBar = (SeekBar) viewFragment.findViewById(R.id.seekBar);
        textView_small_a = (AppCompatTextView) viewFragment.findViewById(R.id.textview_small_a);
        textView_large_a = (AppCompatTextView) viewFragment.findViewById(R.id.textview_large_a);

        // setupToolbar looks up views in the activity's layout rather than in viewFragment, so it
        // works before this view is attached.
        setupToolbar();

        // Registers this fragment in the application object so that other code can reach it while
        // it exists.
        myApp = (MyApplication) mainActivity.getApplicationContext();
        myApp.settingsAppearanceCaptionScreenFragment = this;
        // MODE_PRIVATE makes the file readable only by this app. Anything else that reads these
        // PREF_ keys must open the same file name.
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Option 1 handler. It saves CAPTION_VIEW_BG_COLOR_1, marks pair 1 as selected, then gives
        // the preview background colour 01, the plain shape and white text. The stored string must
        // match one of the cases in onStart, or the next onStart falls back to option 1 and
        // overwrites it.
        imageView001.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a read straight afterwards already sees the new value.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");
                editor.apply();

                // Selection pattern: pair 1 shows 001 and hides 0011, and every other pair shows
                // 00N1 and hides 00N. The same fourteen assignments recur in each handler with
                // only the selected pair swapped.
                imageView001.setVisibility(View.VISIBLE);
                imageView0011.setVisibility(View.INVISIBLE);
                imageView002.setVisibility(View.INVISIBLE);
                imageView0021.setVisibility(View.VISIBLE);
                imageView003.setVisibility(View.INVISIBLE);
                imageView0031.setVisibility(View.VISIBLE);
                imageView004.setVisibility(View.INVISIBLE);
                imageView0041.setVisibility(View.VISIBLE);
                imageView005.setVisibility(View.INVISIBLE);
                imageView0051.setVisibility(View.VISIBLE);
                imageView006.setVisibility(View.INVISIBLE);
                imageView0061.setVisibility(View.VISIBLE);
                imageView007.setVisibility(View.INVISIBLE);
                imageView0071.setVisibility(View.VISIBLE);

                // The preference and swatches are updated even when the fragment is detached. Only
                // the colour lookups, which need a context, are skipped.
                if (getActivity() == null) return;

                linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_01));
                linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
                textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        });

        // Same effect as tapping imageView001. If either handler for pair 1 changes, the other
        // must change with it.
        imageView0011.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");
                editor.apply();

                imageView001.setVisibility(View.VISIBLE);
                imageView0011.setVisibility(View.INVISIBLE);
                imageView002.setVisibility(View.INVISIBLE);
                imageView0021.setVisibility(View.VISIBLE);
                imageView003.setVisibility(View.INVISIBLE);
                imageView0031.setVisibility(View.VISIBLE);
                imageView004.setVisibility(View.INVISIBLE);
                imageView0041.setVisibility(View.VISIBLE);
                imageView005.setVisibility(View.INVISIBLE);
                imageView0051.setVisibility(View.VISIBLE);
                imageView006.setVisibility(View.INVISIBLE);
                imageView0061.setVisibility(View.VISIBLE);
                imageView007.setVisibility(View.INVISIBLE);
                imageView0071.setVisibility(View.VISIBLE);

                if (getActivity() == null) return;

                linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_01));
                linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
                textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        });

        // Option 2 handler. It works like option 1 but uses colour 151515 for the outer panel and
        // the black shape drawable for the inner one, keeping white text.
        imageView002.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_2");
                editor.apply();

                imageView001.setVisibility(View.INVISIBLE);
                imageView0011.setVisibility(View.VISIBLE);
                imageView002.setVisibility(View.VISIBLE);
                imageView0021.setVisibility(View.INVISIBLE);
                imageView003.setVisibility(View.INVISIBLE);
                imageView0031.setVisibility(View.VISIBLE);
                imageView004.setVisibility(View.INVISIBLE);
                imageView0041.setVisibility(View.VISIBLE);
                imageView005.setVisibility(View.INVISIBLE);
                imageView0051.setVisibility(View.VISIBLE);
                imageView006.setVisibility(View.INVISIBLE);
                imageView0061.setVisibility(View.VISIBLE);
                imageView007.setVisibility(View.INVISIBLE);
                imageView0071.setVisibility(View.VISIBLE);

                if (getActivity() == null) return;

                linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_151515));
                linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape_black);
                textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        });

        // Other view of pair 2, with the same preference value, swatch pattern and styling as the
        // imageView002 handler.
        imageView0021.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_2");
                editor.apply();

                imageView001.setVisibility(View.INVISIBLE);
                imageView0011.setVisibility(View.VISIBLE);
                imageView002.setVisibility(View.VISIBLE);
                imageView0021.setVisibility(View.INVISIBLE);
                imageView003.setVisibility(View.INVISIBLE);
                imageView0031.setVisibility(View.VISIBLE);
                imageView004.setVisibility(View.INVISIBLE);
                imageView0041.setVisibility(View.VISIBLE);
                imageView005.setVisibility(View.INVISIBLE);
                imageView0051.setVisibility(View.VISIBLE);
                imageView006.setVisibility(View.INVISIBLE);
                imageView0061.setVisibility(View.VISIBLE);
                imageView007.setVisibility(View.INVISIBLE);
                imageView0071.setVisibility(View.VISIBLE);

                if (getActivity() == null) return;

                linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_151515));
                linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape_black);
                textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        });

        // Option 3 handler. It saves CAPTION_VIEW_BG_COLOR_3, selects pair 3, and uses colour 03
        // with the plain shape and white text.
        imageView003.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_3");
                editor.apply();

                imageView001.setVisibility(View.INVISIBLE);
                imageView0011.setVisibility(View.VISIBLE);
                imageView002.setVisibility(View.INVISIBLE);
                imageView0021.setVisibility(View.VISIBLE);
                imageView003.setVisibility(View.VISIBLE);
                imageView0031.setVisibility(View.INVISIBLE);
                imageView004.setVisibility(View.INVISIBLE);
                imageView0041.setVisibility(View.VISIBLE);
                imageView005.setVisibility(View.INVISIBLE);
                imageView0051.setVisibility(View.VISIBLE);
                imageView006.setVisibility(View.INVISIBLE);
                imageView0061.setVisibility(View.VISIBLE);
                imageView007.setVisibility(View.INVISIBLE);
                imageView0071.setVisibility(View.VISIBLE);

                if (getActivity() == null) return;

                linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_03));
                linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
                textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        });

        // Other view of pair 3, kept identical to the imageView003 handler.
        imageView0031.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_3");
                editor.apply();

                imageView001.setVisibility(View.INVISIBLE);
                imageView0011.setVisibility(View.VISIBLE);
                imageView002.setVisibility(View.INVISIBLE);
                imageView0021.setVisibility(View.VISIBLE);
                imageView003.setVisibility(View.VISIBLE);
                imageView0031.setVisibility(View.INVISIBLE);
                imageView004.setVisibility(View.INVISIBLE);
                imageView0041.setVisibility(View.VISIBLE);
                imageView005.setVisibility(View.INVISIBLE);
                imageView0051.setVisibility(View.VISIBLE);
                imageView006.setVisibility(View.INVISIBLE);
                imageView0061.setVisibility(View.VISIBLE);
                imageView007.setVisibility(View.INVISIBLE);
                imageView0071.setVisibility(View.VISIBLE);

                if (getActivity() == null) return;

                linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_03));
                linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
                textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        });

        // Option 4 handler. It saves CAPTION_VIEW_BG_COLOR_4, selects pair 4, and uses colour 04
        // with the plain shape and white text.
        imageView004.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_4");
                editor.apply();

                imageView001.setVisibility(View.INVISIBLE);
                imageView0011.setVisibility(View.VISIBLE);
                imageView002.setVisibility(View.INVISIBLE);
                imageView0021.setVisibility(View.VISIBLE);
                imageView003.setVisibility(View.INVISIBLE);
                imageView0031.setVisibility(View.VISIBLE);
                imageView004.setVisibility(View.VISIBLE);
                imageView0041.setVisibility(View.INVISIBLE);
                imageView005.setVisibility(View.INVISIBLE);
                imageView0051.setVisibility(View.VISIBLE);
                imageView006.setVisibility(View.INVISIBLE);
                imageView0061.setVisibility(View.VISIBLE);
                imageView007.setVisibility(View.INVISIBLE);
                imageView0071.setVisibility(View.VISIBLE);

                if (getActivity() == null) return;

                linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_04));
                linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
                textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        });

        // Other view of pair 4, kept identical to the imageView004 handler.
        imageView0041.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_4");
                editor.apply();

                imageView001.setVisibility(View.INVISIBLE);
                imageView0011.setVisibility(View.VISIBLE);
                imageView002.setVisibility(View.INVISIBLE);
                imageView0021.setVisibility(View.VISIBLE);
                imageView003.setVisibility(View.INVISIBLE);
                imageView0031.setVisibility(View.VISIBLE);
                imageView004.setVisibility(View.VISIBLE);
                imageView0041.setVisibility(View.INVISIBLE);
                imageView005.setVisibility(View.INVISIBLE);
                imageView0051.setVisibility(View.VISIBLE);
                imageView006.setVisibility(View.INVISIBLE);
                imageView0061.setVisibility(View.VISIBLE);
                imageView007.setVisibility(View.INVISIBLE);
                imageView0071.setVisibility(View.VISIBLE);

                if (getActivity() == null) return;

                linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_04));
                linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
                textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        });

        // Option 5 handler. It saves CAPTION_VIEW_BG_COLOR_5, selects pair 5, and uses colour 05
        // with the plain shape and white text.
        imageView005.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_5");
                editor.apply();

                imageView001.setVisibility(View.INVISIBLE);
                imageView0011.setVisibility(View.VISIBLE);
                imageView002.setVisibility(View.INVISIBLE);
                imageView0021.setVisibility(View.VISIBLE);
                imageView003.setVisibility(View.INVISIBLE);
                imageView0031.setVisibility(View.VISIBLE);
                imageView004.setVisibility(View.INVISIBLE);
                imageView0041.setVisibility(View.VISIBLE);
                imageView005.setVisibility(View.VISIBLE);
                imageView0051.setVisibility(View.INVISIBLE);
                imageView006.setVisibility(View.INVISIBLE);
                imageView0061.setVisibility(View.VISIBLE);
                imageView007.setVisibility(View.INVISIBLE);
                imageView0071.setVisibility(View.VISIBLE);

                if (getActivity() == null) return;

                linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_05));
                linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
                textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        });

        // Other view of pair 5, kept identical to the imageView005 handler.
        imageView0051.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_5");
                editor.apply();

                imageView001.setVisibility(View.INVISIBLE);
                imageView0011.setVisibility(View.VISIBLE);
                imageView002.setVisibility(View.INVISIBLE);
                imageView0021.setVisibility(View.VISIBLE);
                imageView003.setVisibility(View.INVISIBLE);
                imageView0031.setVisibility(View.VISIBLE);
                imageView004.setVisibility(View.INVISIBLE);
                imageView0041.setVisibility(View.VISIBLE);
                imageView005.setVisibility(View.VISIBLE);
                imageView0051.setVisibility(View.INVISIBLE);
                imageView006.setVisibility(View.INVISIBLE);
                imageView0061.setVisibility(View.VISIBLE);
                imageView007.setVisibility(View.INVISIBLE);
                imageView0071.setVisibility(View.VISIBLE);

                if (getActivity() == null) return;

                linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_05));
                linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
                textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        });

        // Option 6 handler. It saves CAPTION_VIEW_BG_COLOR_6, selects pair 6, and uses colour 06
        // with the plain shape and white text.
        imageView006.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_6");
                editor.apply();

                imageView001.setVisibility(View.INVISIBLE);
                imageView0011.setVisibility(View.VISIBLE);
                imageView002.setVisibility(View.INVISIBLE);
                imageView0021.setVisibility(View.VISIBLE);
                imageView003.setVisibility(View.INVISIBLE);
                imageView0031.setVisibility(View.VISIBLE);
                imageView004.setVisibility(View.INVISIBLE);
                imageView0041.setVisibility(View.VISIBLE);
                imageView005.setVisibility(View.INVISIBLE);
                imageView0051.setVisibility(View.VISIBLE);
                imageView006.setVisibility(View.VISIBLE);
                imageView0061.setVisibility(View.INVISIBLE);
                imageView007.setVisibility(View.INVISIBLE);
                imageView0071.setVisibility(View.VISIBLE);

                if (getActivity() == null) return;

                linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_06));
                linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
                textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        });

        // Other view of pair 6, kept identical to the imageView006 handler.
        imageView0061.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_6");
                editor.apply();

                imageView001.setVisibility(View.INVISIBLE);
                imageView0011.setVisibility(View.VISIBLE);
                imageView002.setVisibility(View.INVISIBLE);
                imageView0021.setVisibility(View.VISIBLE);
                imageView003.setVisibility(View.INVISIBLE);
                imageView0031.setVisibility(View.VISIBLE);
                imageView004.setVisibility(View.INVISIBLE);
                imageView0041.setVisibility(View.VISIBLE);
                imageView005.setVisibility(View.INVISIBLE);
                imageView0051.setVisibility(View.VISIBLE);
                imageView006.setVisibility(View.VISIBLE);
                imageView0061.setVisibility(View.INVISIBLE);
                imageView007.setVisibility(View.INVISIBLE);
                imageView0071.setVisibility(View.VISIBLE);

                if (getActivity() == null) return;

                linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_06));
                linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
                textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        });

        // Option 7 is the one light choice. It uses colour F6F6F6, the white shape drawable and
        // black text instead of white, so any new light option needs the text colour switched as
        // well.
        imageView007.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_7");
                editor.apply();

                imageView001.setVisibility(View.INVISIBLE);
                imageView0011.setVisibility(View.VISIBLE);
                imageView002.setVisibility(View.INVISIBLE);
                imageView0021.setVisibility(View.VISIBLE);
                imageView003.setVisibility(View.INVISIBLE);
                imageView0031.setVisibility(View.VISIBLE);
                imageView004.setVisibility(View.INVISIBLE);
                imageView0041.setVisibility(View.VISIBLE);
                imageView005.setVisibility(View.INVISIBLE);
                imageView0051.setVisibility(View.VISIBLE);
                imageView006.setVisibility(View.INVISIBLE);
                imageView0061.setVisibility(View.VISIBLE);
                imageView007.setVisibility(View.VISIBLE);
                imageView0071.setVisibility(View.INVISIBLE);

                if (getActivity() == null) return;

                linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_F6F6F6));
                linearLayoutCompat001_01.setBackgroundResource(R.drawable.live_caption_view_background_shape_white);
                textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            }
        });

        // Other view of pair 7, kept identical to the imageView007 handler, black text included.
        imageView0071.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_7");
                editor.apply();

                imageView001.setVisibility(View.INVISIBLE);
                imageView0011.setVisibility(View.VISIBLE);
                imageView002.setVisibility(View.INVISIBLE);
                imageView0021.setVisibility(View.VISIBLE);
                imageView003.setVisibility(View.INVISIBLE);
                imageView0031.setVisibility(View.VISIBLE);
                imageView004.setVisibility(View.INVISIBLE);
                imageView0041.setVisibility(View.VISIBLE);
                imageView005.setVisibility(View.INVISIBLE);
                imageView0051.setVisibility(View.VISIBLE);
                imageView006.setVisibility(View.INVISIBLE);
                imageView0061.setVisibility(View.VISIBLE);
                imageView007.setVisibility(View.VISIBLE);
                imageView0071.setVisibility(View.INVISIBLE);

                if (getActivity() == null) return;

                linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_F6F6F6));
                linearLayoutCompat001_01.setBackgroundResource(R.drawable.live_caption_view_background_shape_white);
                textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            }
        });

        // Saves the dyslexic flag and restyles the preview. When on, it hides the serif switch and
        // picks the bold or regular dyslexic face from switchBoldText. When off, it shows the
        // serif switch again and picks one of four faces from the bold and serif switches. For
        // example, bold on with serif on gives notoserif_bold, and both off gives google_inter.
        switchDyslexicFont.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("PREF_USE_DYSLEXIC_FONT", true);
                    editor.apply();
                    // INVISIBLE keeps the switch's space in the layout and leaves its checked
                    // state and saved preference as they were. When dyslexic is turned off, the
                    // earlier serif choice is still in place and the else branch uses it.
                    switchSerifFont.setVisibility(View.INVISIBLE);
                    if (switchBoldText.isChecked() == false) {
                        // ResourcesCompat.getFont loads the bundled font resource through
                        // mainActivity, which onCreateView checked for null before creating this
                        // listener.
                        Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.opendyslexic_regular);
                        textView001.setTypeface(tf);
                    } else {
                        Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.opendyslexic_bold);
                        textView001.setTypeface(tf);
                    }
                } else {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("PREF_USE_DYSLEXIC_FONT", false);
                    editor.apply();
                    switchSerifFont.setVisibility(View.VISIBLE);
                    if (switchBoldText.isChecked() == false) {
                        if (switchSerifFont.isChecked() == false) {
                            Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.google_inter);
                            textView001.setTypeface(tf);
                        } else {
                            Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.notoserif_regular);
                            textView001.setTypeface(tf);
                        }
                    } else {
                        if (switchSerifFont.isChecked() == false) {
                            Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.google_inter_bold);
                            textView001.setTypeface(tf);
                        } else {
                            Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.notoserif_bold);
                            textView001.setTypeface(tf);
                        }
                    }
                }
            }
        });

        // Saves the serif flag and sets the preview to the serif or the sans family, in the weight
        // that switchBoldText selects. It also fires when onCreateView or onStart call setChecked
        // with a value that differs from the switch's current one.
        switchSerifFont.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("PREF_USE_SERIF_FONT", true);
                    editor.apply();
                    if (switchBoldText.isChecked() == false) {
                        Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.notoserif_regular);
                        textView001.setTypeface(tf);
                    } else {
                        Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.notoserif_bold);
                        textView001.setTypeface(tf);
                    }
                } else {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("PREF_USE_SERIF_FONT", false);
                    editor.apply();
                    if (switchBoldText.isChecked() == false) {
                        Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.google_inter);
                        textView001.setTypeface(tf);
                    } else {
                        Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.google_inter_bold);
                        textView001.setTypeface(tf);
                    }
                }
            }
        });

        // Saves the bold flag and changes the weight while keeping the family: dyslexic first,
        // then serif, otherwise the sans face. For example, bold on with dyslexic off and serif on
        // gives notoserif_bold. Turning bold off with dyslexic on gives opendyslexic_regular.
        switchBoldText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("PREF_USE_BOLD_TEXT", true);
                    editor.apply();
                    if (switchDyslexicFont.isChecked() == true) {
                        Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.opendyslexic_bold);
                        textView001.setTypeface(tf);
                    } else {
                        if (switchSerifFont.isChecked() == false) {
                            Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.google_inter_bold);
                            textView001.setTypeface(tf);
                        } else {
                            Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.notoserif_bold);
                            textView001.setTypeface(tf);
                        }
                    }
                } else {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("PREF_USE_BOLD_TEXT", false);
                    editor.apply();
                    if (switchDyslexicFont.isChecked() == true) {
                        Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.opendyslexic_regular);
                        textView001.setTypeface(tf);
                    } else {
                        if (switchSerifFont.isChecked() == false) {
                            Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.google_inter);
                            textView001.setTypeface(tf);
                        } else {
                            Typeface tf = ResourcesCompat.getFont(mainActivity, R.font.notoserif_regular);
                            textView001.setTypeface(tf);
                        }
                    }
                }
            }
        });

        // Saves whether the system text size is used. When on, the preview is fixed at 18 sp and
        // the slider and its labels are hidden and blocked. When off, they return and the size
        // comes from the current slider step.
        switchSystemTextSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("PREF_USE_SYSTEM_FONT", true);
                    editor.apply();

                    // Set together with hiding the slider. The touch listener reads this field on
                    // every touch.
                    blockSeekBar = true;

                    // The system-size mode always previews at 18 sp. This branch leaves the saved
                    // PREF_USER_FONT_SIZE unchanged.
                    textView001.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                    textView_small_a.setVisibility(View.INVISIBLE);
                    textView_large_a.setVisibility(View.INVISIBLE);
                    seekBar.setVisibility(View.INVISIBLE);
                } else {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("PREF_USE_SYSTEM_FONT", false);
                    editor.apply();

                    blockSeekBar = false;

                    // Turning system size off does not write PREF_USER_FONT_SIZE. It only
                    // recomputes the preview from the current step through the same table as
                    // onProgressChanged. For example, step 4 gives 19 sp and step 9 gives 26 sp.
                    int font_size = 15 + seekBar.getProgress();
                    if (seekBar.getProgress() <= 7) {
                        font_size = 15 + seekBar.getProgress();
                    } else if (seekBar.getProgress() == 8) {
                        font_size = 24;
                    } else if (seekBar.getProgress() == 9) {
                        font_size = 26;
                    } else if (seekBar.getProgress() == 10) {
                        font_size = 30;
                    } else if (seekBar.getProgress() == 11) {
                        font_size = 50;
                    }
                    // Sizes are in sp, so the device's font-scale setting still applies on top of
                    // these numbers.
                    textView001.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);

                    textView_small_a.setVisibility(View.VISIBLE);
                    textView_large_a.setVisibility(View.VISIBLE);
                    seekBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // The maximum must stay at 11 to match the step table. A higher step would miss every
        // branch and fall back to 15 plus the step; step 12, for example, would give 27.
        seekBar.setMax(11);

        // Swallow touches while the system text size is in use
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks the touch as consumed, so the slider never sees it.
                // Returning false lets SeekBar handle the drag normally.
                return blockSeekBar;
            }
        });

        // Runs both for user drags and for setProgress calls from onStart (fromUser false), and
        // saves the mapped size in both cases. It does not check blockSeekBar or the system-size
        // switch.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("20200806", "20220823 01 - progess: " + progress + " , fromUser : " + fromUser);

                // The editor is opened first and committed with apply once the size has been
                // computed.
                SharedPreferences.Editor editor = sharedPref.edit();

                // Steps 0..7 map linearly to 15..22 sp, the last steps jump to larger sizes
                int font_size = 15 + progress;
                // Worked cases: step 5 passes the first test and gives 20 sp. Step 11 fails the
                // first four tests and lands on 50 sp.
                if (progress <= 7) {
                    font_size = 15 + progress;
                } else if (progress == 8) {
                    font_size = 24;
                } else if (progress == 9) {
                    font_size = 26;
                } else if (progress == 10) {
                    font_size = 30;
                } else if (progress == 11) {
                    font_size = 50;
                }
                textView001.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
                // A size saved from here is always a table value: 15 to 22, 24, 26, 30 or 50.
                // onStart relies on this when it maps the size back to a step.
                editor.putInt("PREF_USER_FONT_SIZE", font_size);
                editor.apply();

                Log.cwd(TAG, "20220712 05 - font size: " + font_size + " , progress: " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Restores the four switches from preferences. The defaults are dyslexic, serif and bold
        // off and system size on. setChecked fires a listener only when the state actually
        // changes, so a switch already in its saved state triggers no listener.
        if (sharedPref.getBoolean("PREF_USE_DYSLEXIC_FONT", false) == false) {
            switchDyslexicFont.setChecked(false);
        } else {
            switchDyslexicFont.setChecked(true);
        }

        if (sharedPref.getBoolean("PREF_USE_SERIF_FONT", false) == false) {
            switchSerifFont.setChecked(false);
        } else {
            switchSerifFont.setChecked(true);
        }

        if (sharedPref.getBoolean("PREF_USE_BOLD_TEXT", false) == false) {
            switchBoldText.setChecked(false);
        } else {
            switchBoldText.setChecked(true);
        }

        // blockSeekBar is also set directly here, because the system-size listener does not run
        // when the switch already holds the saved state.
        if (sharedPref.getBoolean("PREF_USE_SYSTEM_FONT", true) == false) {
            switchSystemTextSize.setChecked(false);

            blockSeekBar = false;
        } else {
            switchSystemTextSize.setChecked(true);

            blockSeekBar = true;
        }

        // Provisional size from the layout's initial slider step. The block after the typeface
        // replaces it with 18 sp or with the saved size.
        int font_size = 15 + seekBar.getProgress();
        if (seekBar.getProgress() <= 7) {
            font_size = 15 + seekBar.getProgress();
        } else if (seekBar.getProgress() == 8) {
            font_size = 24;
        } else if (seekBar.getProgress() == 9) {
            font_size = 26;
        } else if (seekBar.getProgress() == 10) {
            font_size = 30;
        } else if (seekBar.getProgress() == 11) {
            font_size = 50;
        }
        textView001.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_size);
        // This sets the preview font from the switches restored above, replacing any typeface
        // their listeners applied.
        boolean bold = switchBoldText.isChecked();
        // Same precedence as the listeners. Dyslexic wins over serif, serif wins over the sans
        // face, and bold chooses the weight within the winning family.
        int fontRes = switchDyslexicFont.isChecked()
                ? (bold ? R.font.opendyslexic_bold : R.font.opendyslexic_regular)
                : switchSerifFont.isChecked()
                ? (bold ? R.font.notoserif_bold : R.font.notoserif_regular)
                : (bold ? R.font.google_inter_bold : R.font.google_inter);
        // getContext() was checked for null at the top of this method, so the font lookup has a
        // context.
        Typeface tf = ResourcesCompat.getFont(getContext(), fontRes);
        textView001.setTypeface(tf);

        // Unlike the slider path, this uses the saved size directly. A value such as 25, which no
        // step produces, is still shown at 25 sp here.
        if (switchSystemTextSize.isChecked() == true) {
            textView001.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            int fontSize = sharedPref.getInt("PREF_USER_FONT_SIZE", 18);
            textView001.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }

        return viewFragment;
    }

    /**
     * Forwards the Uri to mListener and does nothing while it is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Delegates to Fragment.onAttach and does nothing else.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Clears the listener and makes the activity's bottom navigation visible again, undoing the
     * GONE set in onStart. The navigation step is skipped when there is no MainActivity instance.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);
    }

    /**
     * Resyncs the whole screen from preferences each time it runs: switches, slider visibility and
     * step, preview size and background. It hides the bottom navigation first. It reads sharedPref
     * and the bound views, so it needs onCreateView to have finished its setup.
     */
    @Override
    public void onStart() {
        super.onStart();

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);

        // These defaults match onCreateView: 18 sp, system size on, and the other three flags off.
        int font_size = sharedPref.getInt("PREF_USER_FONT_SIZE", 18);
        boolean use_system_font = sharedPref.getBoolean("PREF_USE_SYSTEM_FONT", true);
        boolean use_bold_text = sharedPref.getBoolean("PREF_USE_BOLD_TEXT", false);
        boolean use_serif_font = sharedPref.getBoolean("PREF_USE_SERIF_FONT", false);
        boolean use_dyslexic_font = sharedPref.getBoolean("PREF_USE_DYSLEXIC_FONT", false);

        // Each setChecked that changes a state fires its listener, which restyles the preview from
        // whatever the other switches hold at that moment. The dyslexic switch is applied last.
        switchSystemTextSize.setChecked(use_system_font);
        switchBoldText.setChecked(use_bold_text);
        switchSerifFont.setChecked(use_serif_font);
        switchDyslexicFont.setChecked(use_dyslexic_font);

        // Visibility is set directly here as well, because the system-size listener runs only when
        // the switch state changes.
        if (use_system_font) {
            textView_small_a.setVisibility(View.INVISIBLE);
            textView_large_a.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
        } else {
            textView_small_a.setVisibility(View.VISIBLE);
            textView_large_a.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
        }

        // Map the stored font size back to a seek bar step
        if (use_system_font) {
            // Inverse of the step table, rounding up between steps. 18 gives step 3, 23 gives step
            // 8 (24 sp), 25 gives step 9 (26 sp), 27 to 30 give step 10, and 31 to 50 give step
            // 11. Below 15 the step is negative, and SeekBar clamps it to 0. Above 50 no branch
            // matches and the step is left unchanged. A changed step fires onProgressChanged,
            // which saves the table size, for example 26 for a stored 25.
            if (font_size - 15 <= 7) {
                seekBar.setProgress(font_size - 15);
            } else if (font_size - 15 <= 9) {
                seekBar.setProgress(8);
            } else if (font_size - 15 <= 11) {
                seekBar.setProgress(9);
            } else if (font_size - 15 <= 15) {
                seekBar.setProgress(10);
            } else if (font_size - 15 <= 35) {
                seekBar.setProgress(11);
            }
        } else {
            // Same mapping as the branch above, applied when system size is off.
            if (font_size - 15 <= 7) {
                seekBar.setProgress(font_size - 15);
            } else if (font_size - 15 <= 9) {
                seekBar.setProgress(8);
            } else if (font_size - 15 <= 11) {
                seekBar.setProgress(9);
            } else if (font_size - 15 <= 15) {
                seekBar.setProgress(10);
            } else if (font_size - 15 <= 35) {
                seekBar.setProgress(11);
            }
        }

        // This runs after setProgress, so the preview shows 18 sp with system size on, and
        // otherwise the size read from preferences at the top of onStart, not the snapped size
        // the step change just applied.
        textView001.setTextSize(TypedValue.COMPLEX_UNIT_SP, use_system_font ? 18 : font_size);

        // Falls back to option 1 when no background has been saved yet.
        String CaptionView_BG_Color = sharedPref.getString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");

        // Compared case-insensitively. Any stored string outside the seven known values reaches
        // the final else branch.
        if (CaptionView_BG_Color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_1")) {
            imageView001.setVisibility(View.VISIBLE);
            imageView0011.setVisibility(View.INVISIBLE);
            imageView002.setVisibility(View.INVISIBLE);
            imageView0021.setVisibility(View.VISIBLE);
            imageView003.setVisibility(View.INVISIBLE);
            imageView0031.setVisibility(View.VISIBLE);
            imageView004.setVisibility(View.INVISIBLE);
            imageView0041.setVisibility(View.VISIBLE);
            imageView005.setVisibility(View.INVISIBLE);
            imageView0051.setVisibility(View.VISIBLE);
            imageView006.setVisibility(View.INVISIBLE);
            imageView0061.setVisibility(View.VISIBLE);
            imageView007.setVisibility(View.INVISIBLE);
            imageView0071.setVisibility(View.VISIBLE);

            linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_01));
            linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
            textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else if (CaptionView_BG_Color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_2")) {
            imageView001.setVisibility(View.INVISIBLE);
            imageView0011.setVisibility(View.VISIBLE);
            imageView002.setVisibility(View.VISIBLE);
            imageView0021.setVisibility(View.INVISIBLE);
            imageView003.setVisibility(View.INVISIBLE);
            imageView0031.setVisibility(View.VISIBLE);
            imageView004.setVisibility(View.INVISIBLE);
            imageView0041.setVisibility(View.VISIBLE);
            imageView005.setVisibility(View.INVISIBLE);
            imageView0051.setVisibility(View.VISIBLE);
            imageView006.setVisibility(View.INVISIBLE);
            imageView0061.setVisibility(View.VISIBLE);
            imageView007.setVisibility(View.INVISIBLE);
            imageView0071.setVisibility(View.VISIBLE);

            linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_151515));
            linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape_black);
            textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else if (CaptionView_BG_Color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_3")) {
            imageView001.setVisibility(View.INVISIBLE);
            imageView0011.setVisibility(View.VISIBLE);
            imageView002.setVisibility(View.INVISIBLE);
            imageView0021.setVisibility(View.VISIBLE);
            imageView003.setVisibility(View.VISIBLE);
            imageView0031.setVisibility(View.INVISIBLE);
            imageView004.setVisibility(View.INVISIBLE);
            imageView0041.setVisibility(View.VISIBLE);
            imageView005.setVisibility(View.INVISIBLE);
            imageView0051.setVisibility(View.VISIBLE);
            imageView006.setVisibility(View.INVISIBLE);
            imageView0061.setVisibility(View.VISIBLE);
            imageView007.setVisibility(View.INVISIBLE);
            imageView0071.setVisibility(View.VISIBLE);

            linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_03));
            linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
            textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else if (CaptionView_BG_Color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_4")) {
            imageView001.setVisibility(View.INVISIBLE);
            imageView0011.setVisibility(View.VISIBLE);
            imageView002.setVisibility(View.INVISIBLE);
            imageView0021.setVisibility(View.VISIBLE);
            imageView003.setVisibility(View.INVISIBLE);
            imageView0031.setVisibility(View.VISIBLE);
            imageView004.setVisibility(View.VISIBLE);
            imageView0041.setVisibility(View.INVISIBLE);
            imageView005.setVisibility(View.INVISIBLE);
            imageView0051.setVisibility(View.VISIBLE);
            imageView006.setVisibility(View.INVISIBLE);
            imageView0061.setVisibility(View.VISIBLE);
            imageView007.setVisibility(View.INVISIBLE);
            imageView0071.setVisibility(View.VISIBLE);

            linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_04));
            linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
            textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else if (CaptionView_BG_Color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_5")) {
            imageView001.setVisibility(View.INVISIBLE);
            imageView0011.setVisibility(View.VISIBLE);
            imageView002.setVisibility(View.INVISIBLE);
            imageView0021.setVisibility(View.VISIBLE);
            imageView003.setVisibility(View.INVISIBLE);
            imageView0031.setVisibility(View.VISIBLE);
            imageView004.setVisibility(View.INVISIBLE);
            imageView0041.setVisibility(View.VISIBLE);
            imageView005.setVisibility(View.VISIBLE);
            imageView0051.setVisibility(View.INVISIBLE);
            imageView006.setVisibility(View.INVISIBLE);
            imageView0061.setVisibility(View.VISIBLE);
            imageView007.setVisibility(View.INVISIBLE);
            imageView0071.setVisibility(View.VISIBLE);

            linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_05));
            linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
            textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else if (CaptionView_BG_Color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_6")) {
            imageView001.setVisibility(View.INVISIBLE);
            imageView0011.setVisibility(View.VISIBLE);
            imageView002.setVisibility(View.INVISIBLE);
            imageView0021.setVisibility(View.VISIBLE);
            imageView003.setVisibility(View.INVISIBLE);
            imageView0031.setVisibility(View.VISIBLE);
            imageView004.setVisibility(View.INVISIBLE);
            imageView0041.setVisibility(View.VISIBLE);
            imageView005.setVisibility(View.INVISIBLE);
            imageView0051.setVisibility(View.VISIBLE);
            imageView006.setVisibility(View.VISIBLE);
            imageView0061.setVisibility(View.INVISIBLE);
            imageView007.setVisibility(View.INVISIBLE);
            imageView0071.setVisibility(View.VISIBLE);

            linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_06));
            linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
            textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else if (CaptionView_BG_Color.equalsIgnoreCase("CAPTION_VIEW_BG_COLOR_7")) {
            imageView001.setVisibility(View.INVISIBLE);
            imageView0011.setVisibility(View.VISIBLE);
            imageView002.setVisibility(View.INVISIBLE);
            imageView0021.setVisibility(View.VISIBLE);
            imageView003.setVisibility(View.INVISIBLE);
            imageView0031.setVisibility(View.VISIBLE);
            imageView004.setVisibility(View.INVISIBLE);
            imageView0041.setVisibility(View.VISIBLE);
            imageView005.setVisibility(View.INVISIBLE);
            imageView0051.setVisibility(View.VISIBLE);
            imageView006.setVisibility(View.INVISIBLE);
            imageView0061.setVisibility(View.VISIBLE);
            imageView007.setVisibility(View.VISIBLE);
            imageView0071.setVisibility(View.INVISIBLE);

            linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_F6F6F6));
            linearLayoutCompat001_01.setBackgroundResource(R.drawable.live_caption_view_background_shape_white);
            textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        } else {
            // Unknown value: shows option 1 and saves CAPTION_VIEW_BG_COLOR_1, so later reads
            // agree with what is displayed.
            imageView001.setVisibility(View.VISIBLE);
            imageView0011.setVisibility(View.INVISIBLE);
            imageView002.setVisibility(View.INVISIBLE);
            imageView0021.setVisibility(View.VISIBLE);
            imageView003.setVisibility(View.INVISIBLE);
            imageView0031.setVisibility(View.VISIBLE);
            imageView004.setVisibility(View.INVISIBLE);
            imageView0041.setVisibility(View.VISIBLE);
            imageView005.setVisibility(View.INVISIBLE);
            imageView0051.setVisibility(View.VISIBLE);
            imageView006.setVisibility(View.INVISIBLE);
            imageView0061.setVisibility(View.VISIBLE);
            imageView007.setVisibility(View.INVISIBLE);
            imageView0071.setVisibility(View.VISIBLE);

            linearLayoutCompat001.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.caption_view_background_color_01));
            linearLayoutCompat001_01.setBackgroundResource(R.drawable.caption_view_shape);
            textView001.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");
            editor.apply();
        }
    }

    /**
     * Hands control back. If the application object holds settingsAppearanceFragment, its onStart
     * is called so it re-reads settings. This fragment is then removed by its title tag using
     * commitAllowingStateLoss, which is accepted even after the activity has saved its state.
     * myApp must already be set by onCreateView.
     */
    @Override
    public void onStop() {
        super.onStop();

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        if (myApp.settingsAppearanceFragment != null) {
            myApp.settingsAppearanceFragment.onStart();
        }

        // Removal happens only if a fragment carries exactly this title string as its tag.
        // Otherwise findFragmentByTag returns null and the step is skipped.
        Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_settings_appearance_caption_screen));
        if (fragment != null) {
            mainActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            mainActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Only logs the change. The view is not rebuilt or restyled here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }

    /**
     * Sets up the activity's shared toolbar for this screen. Groups 1 and 4 are visible and 2 and
     * 3 are gone, the title is this screen's title, button 1 is shown as back, and buttons 2 to 4
     * are hidden. It returns silently when detached. Each findViewById result is used without a
     * null check, so these ids must exist in the activity layout.
     */
    public void setupToolbar() {
        if (getActivity() == null) return;

        LinearLayout group1 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        group1.setVisibility(View.VISIBLE);
        LinearLayout group2 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        group2.setVisibility(View.GONE);
        LinearLayout group3 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        group3.setVisibility(View.GONE);
        LinearLayout group4 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        group4.setVisibility(View.VISIBLE);

        AppCompatTextView textView = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        textView.setText(R.string.title_settings_appearance_caption_screen);

        AppCompatImageButton btnOne = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        btnOne.setVisibility(View.VISIBLE);
        // Back action. It removes whatever fragment occupies nav_host_fragment, pops one
        // back-stack entry if any exist, then lets settingsAppearanceFragment take the toolbar
        // back and refresh. This listener replaces any earlier one on the shared button.
        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;

                // The lookup is by container id, so this removes the fragment currently shown in
                // nav_host_fragment, which is not necessarily this one.
                Fragment fragment1 = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (fragment1 != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment1).commitAllowingStateLoss();
                }

                // popBackStackImmediate can throw IllegalStateException once the activity has
                // saved its state. The exception is printed and the toolbar handover below still
                // runs.
                try {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // setupToolbar runs first so the other screen's toolbar setup replaces this one's,
                // then onStart refreshes that screen's contents.
                if (myApp.settingsAppearanceFragment != null) {
                    myApp.settingsAppearanceFragment.setupToolbar();
                    myApp.settingsAppearanceFragment.onStart();
                }
            }
        });

        AppCompatImageButton btnTwo = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn2);
        btnTwo.setVisibility(View.INVISIBLE);

        AppCompatImageButton btnThree = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn3);
        btnThree.setVisibility(View.INVISIBLE);

        AppCompatButton btnFour = (AppCompatButton) getActivity().findViewById(R.id.toolbar_btn4);
        btnFour.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends a back request through toolbar button 1, so it runs whatever click listener that
     * button holds, which setupToolbar set for this screen. It does nothing when there is no
     * MainActivity instance.
     */
    public void doBackButton() {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        AppCompatImageButton btnOne = (AppCompatImageButton) mainActivity.findViewById(R.id.toolbar_btn1);
        btnOne.performClick();
    }

    /**
     * Contract for a host that wants to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
