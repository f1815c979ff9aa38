/*
 * Runs one onboarding step where the user picks one of three caller ID modes from three rows, then
 * continues to the inbound call captioning step. onCreateView inflates the layout, registers the
 * fragment on the application object, builds an 11-dot page indicator and wires each row to
 * buttonSelect. buttonSelect is the single place that redraws the rows, sets myApp.callerIdType
 * and saves a localized label under the "CALLER_ID" preference, so that value is shared with the
 * rest of the app. onStart hides the keyboard, toolbar and bottom navigation and restores the
 * saved choice. It relies on the views and sharedPref that onCreateView assigns, so onCreateView
 * must complete first. The continue button makes sure a TcpCallerIdCtrl exists on myApp, readies
 * it and swaps this fragment for the next onboarding fragment.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.Gravity;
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

public class OnboardingMyCallerIDFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    private OnFragmentInteractionListener mListener;
    /**
     * Application object shared across the app; it carries callerIdType and the TcpCallerIdCtrl
     * that this screen reads and writes.
     */
    private MyApplication myApp;

    private View viewFragment;
    /**
     * The "preferences" file; its "CALLER_ID" key holds the display label of the chosen mode, not
     * the numeric type.
     */
    private SharedPreferences sharedPref;
    private int permissionIndex;

    private LinearLayoutCompat mDotsLayout;
    /**
     * Filled by loadDots: dotsCount dot views, kept so the highlighted dot can be recoloured after
     * the loop.
     */
    private TextView[] dotsTextView;
    private int dotsCount;
    /**
     * Per-row indicator icons: buttonSelect shows a checked circle on the chosen row and an empty
     * circle on the others.
     */
    private AppCompatImageView imageView1;
    private AppCompatImageView imageView2;
    private AppCompatImageView imageView3;
    private AppCompatTextView textView1;
    private AppCompatTextView textView2;
    private AppCompatTextView textView3;
    /**
     * Clickable rows whose background marks the selection, in the same order as the three caller
     * ID types.
     */
    private LinearLayoutCompat linearLayoutCompat1;
    private LinearLayoutCompat linearLayoutCompat2;
    private LinearLayoutCompat linearLayoutCompat3;

    public OnboardingMyCallerIDFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OnboardingMyCallerIDFragment.
     */
    public static OnboardingMyCallerIDFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than fields so they survive the fragment being
        // recreated; onCreate copies them back.
        OnboardingMyCallerIDFragment fragment = new OnboardingMyCallerIDFragment();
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        viewFragment = inflater.inflate(R.layout.fragment_onboarding_my_caller_id, container, false);

        // Either early return hands back the bare layout with no listeners and with sharedPref and
        // the row views unassigned, while onStart and buttonSelect expect them to be set.
        if(getActivity() == null)
        { return viewFragment; }

        final MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null)
        { return viewFragment; }

        myApp = (MyApplication) mainActivity.getApplicationContext();
        // Publishes this instance on the application object so other code can reach the live
        // onboarding screen.
        myApp.onboardingMyCallerIDFragment = this;

        // Mode 0 is Context.MODE_PRIVATE; this is the same file onStart reads and buttonSelect
        // writes.
        sharedPref = mainActivity.getSharedPreferences("preferences", 0);

        mDotsLayout = (LinearLayoutCompat) viewFragment.findViewById(R.id.pageview_indicator);

        // loadDots ignores its argument and always highlights index 8, the ninth of eleven dots.
        loadDots(8);

        imageView1 = (AppCompatImageView) viewFragment.findViewById(R.id.button1_imageview);
        textView1 = (AppCompatTextView) viewFragment.findViewById(R.id.button1_textview);
        imageView2 = (AppCompatImageView) viewFragment.findViewById(R.id.button2_imageview);
        textView2 = (AppCompatTextView) viewFragment.findViewById(R.id.button2_textview);
        imageView3 = (AppCompatImageView) viewFragment.findViewById(R.id.button3_imageview);
        textView3 = (AppCompatTextView) viewFragment.findViewById(R.id.button3_textview);

        linearLayoutCompat1 = (LinearLayoutCompat) viewFragment.findViewById(R.id.button1);
        linearLayoutCompat2 = (LinearLayoutCompat) viewFragment.findViewById(R.id.button2);
        linearLayoutCompat3 = (LinearLayoutCompat) viewFragment.findViewById(R.id.button3);

        // Each row passes its matching type to buttonSelect, which both redraws the selection and
        // persists it immediately.
        linearLayoutCompat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(ParameterID.MIPX_CALLER_ID_CU_NUMBER);
            }
        });

        linearLayoutCompat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(ParameterID.MIPX_CALLER_ID_ORIGINAL_NUMBER);
            }
        });

        // Only the blocked option also shows a warning, after the selection has already been
        // saved.
        linearLayoutCompat3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSelect(ParameterID.MIPX_CALLER_ID_BLOCKED);

                //팝업창
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The activity is fetched again because the runnable runs later, when the
                        // earlier reference may no longer be current.
                        final MainActivity mainActivity = MainActivity.instance();
                        if(mainActivity == null)
                        { return; }

                        String sMessage = mainActivity.getString(R.string.my_caller_id_block_warning_msg);

                        AlertDialog.Builder dialog = null;

                        // API 21 gets the platform Material alert theme, 22 and above get the app
                        // dialog style, and older versions use the default theme.
                        if (Build.VERSION.SDK_INT == 21){
                            dialog = new AlertDialog.Builder(mainActivity, android.R.style.Theme_Material_Dialog_Alert);
                        }else if (Build.VERSION.SDK_INT >= 22){
                            dialog = new AlertDialog.Builder(mainActivity, R.style.AlertDialogStyle1);
                        }else {
                            dialog = new AlertDialog.Builder(mainActivity);
                        }

                        String sTitle = mainActivity.getString(R.string.warning);
                        SpannableString centerTitleSpannableString1 = new SpannableString(sTitle);
                        // The span covers the whole title, from 0 to its length, so the full title
                        // is centred on versions that honour spans in dialog titles.
                        centerTitleSpannableString1.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        dialog.setTitle(centerTitleSpannableString1);
                        dialog.setMessage(sMessage);
                        dialog.setPositiveButton(mainActivity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.instance();

                                dialog.dismiss();
                            }
                        });

                        // Title and message views exist only after show(), so they are looked up
                        // afterwards; any exception here, such as a null window or view, is
                        // printed and swallowed.
                        try {
                            AlertDialog alertDialog = dialog.create();

                            alertDialog.getWindow().setGravity(Gravity.CENTER);
                            alertDialog.show();

                            TextView textView = alertDialog.findViewById(android.R.id.title);
                            // Gravity and text alignment are both set so the title is centred
                            // whichever one the platform layout respects.
                            textView.setGravity(Gravity.CENTER);
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                            TextView textView0 = alertDialog.findViewById(android.R.id.message);
                            // The message stays start-aligned while the title is centred.
                            textView0.setGravity(Gravity.START);

                            // Not cancelable, so back presses and outside touches do not close it;
                            // only the OK button dismisses it.
                            alertDialog.setCancelable(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        AppCompatButton button = (AppCompatButton) viewFragment.findViewById(R.id.button_continue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity mainActivity = MainActivity.instance();
                if(mainActivity == null)
                { return; }

                // The controller is created once and stored on myApp, so later presses and other
                // screens reuse the same instance.
                TcpCallerIdCtrl tcpCallerIdCtrl = myApp.getTcpCallerIdCtrl();
                if (tcpCallerIdCtrl == null) {
                    tcpCallerIdCtrl = new TcpCallerIdCtrl(mainActivity);
                    myApp.setTcpCallerIdCtrl(tcpCallerIdCtrl);
                }

                // A failure to ready the controller is only logged; navigation to the next step
                // still goes ahead.
                try {
                    tcpCallerIdCtrl.ready_TCP_CALLER_ID_CTRL();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The screen changes only while the nav host holds a fragment; otherwise the press
                // does nothing after readying the controller.
                Fragment currentFragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (currentFragment != null) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The fragment may already be detached when the posted runnable runs,
                            // and getActivity() would then be null.
                            if(getActivity() == null)
                            { return; }

                            Log.d("20201021", "OnboardingMyCallerIDFragment - button Click");

                            OnboardingInboundCallCaptioningFragment onboardingInboundCallCaptioningFragment = new OnboardingInboundCallCaptioningFragment();
                            FragmentTransaction fragmentTransaction = getActivity().
                                    getSupportFragmentManager().
                                    beginTransaction();

                            // replace with no back stack entry, so pressing back from the next
                            // step does not return here; the new fragment is tagged "Inbound".
                            fragmentTransaction.replace(R.id.nav_host_fragment, onboardingInboundCallCaptioningFragment, "Inbound");
                            // Allowing state loss lets the swap commit even after the activity has
                            // saved its state, at the cost of the change being lost if the
                            // activity is recreated.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
            }
        });

        return viewFragment;
    }

    /**
     * Forwards the Uri only when a listener is set; onDetach clears it so no listener outlives the
     * attachment.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs every time the fragment becomes visible, so the chrome is hidden again and the
     * selection is re-read from preferences each time.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(getActivity() == null)
        { return; }

        MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null)
        { return; }

        //키보드 숨기기
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView() is the layout returned by onCreateView, so its window token is available by
        // the time onStart runs.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // Clears the light status bar flag and applies the caption background colour, to match the
        // full-screen onboarding look.
        setLightStatusBar(getActivity());

        // Toolbar and bottom navigation are hidden so the onboarding step fills the screen;
        // nothing in this fragment shows them again.
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);

        BottomNavigationView bottomNav = getActivity().findViewById(R.id.nav_view);
        bottomNav.setVisibility(View.GONE);

        // Matching is case-insensitive against the current locale's strings, so a value saved
        // under another language falls into the last branch, which keeps the in-memory type
        // (or the default when it is unknown) and saves its current-language label.
        String sCallerId = sharedPref.getString("CALLER_ID", mainActivity.getString(R.string.selvalor_number));

        // With no saved value, the default is the first row's label, so a first visit selects row
        // one and saves it back through buttonSelect.
        if (sCallerId.equalsIgnoreCase(mainActivity.getString(R.string.selvalor_number))) {
            buttonSelect(ParameterID.MIPX_CALLER_ID_CU_NUMBER);
        } else if (sCallerId.equalsIgnoreCase(mainActivity.getString(R.string.original_number))) {
            buttonSelect(ParameterID.MIPX_CALLER_ID_ORIGINAL_NUMBER);
        } else if (sCallerId.equalsIgnoreCase(mainActivity.getString(R.string.blocked))) {
            buttonSelect(ParameterID.MIPX_CALLER_ID_BLOCKED);
        } else {
            buttonSelect(myApp.callerIdType);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Activity activity = getActivity();
    }

    public void doBackButton() {
    }

    /**
     * Each branch makes all three icons visible, checks exactly one, gives its row the select
     * shape, stores the type on myApp and saves that row's label. For example,
     * MIPX_CALLER_ID_BLOCKED checks the third icon and saves getString(R.string.blocked) under
     * "CALLER_ID". Any other int takes the last branch and is treated as the first option.
     */
    public void buttonSelect (int type) {

        MainActivity mainActivity = MainActivity.instance();
        // Returns before touching any view or preference, so without a main activity nothing is
        // redrawn or saved.
        if (mainActivity == null){ return; }

        if (type == ParameterID.MIPX_CALLER_ID_CU_NUMBER) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);

            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView3.setImageResource(R.drawable.ic_circle_black_24dp);

            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);

            myApp.callerIdType = ParameterID.MIPX_CALLER_ID_CU_NUMBER;

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a following onStart already reads the new label.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("CALLER_ID", mainActivity.getString(R.string.selvalor_number));
            editor.apply();

        } else if (type == ParameterID.MIPX_CALLER_ID_ORIGINAL_NUMBER) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);

            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView3.setImageResource(R.drawable.ic_circle_black_24dp);

            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);

            myApp.callerIdType = ParameterID.MIPX_CALLER_ID_ORIGINAL_NUMBER;

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("CALLER_ID", mainActivity.getString(R.string.original_number));
            editor.apply();

        } else if (type == ParameterID.MIPX_CALLER_ID_BLOCKED) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);

            imageView1.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView3.setImageResource(R.drawable.ic_check_circle_black_24dp);

            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_select_shape);

            myApp.callerIdType = ParameterID.MIPX_CALLER_ID_BLOCKED;

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("CALLER_ID", mainActivity.getString(R.string.blocked));
            editor.apply();

        } else {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);

            imageView1.setImageResource(R.drawable.ic_check_circle_black_24dp);
            imageView2.setImageResource(R.drawable.ic_circle_black_24dp);
            imageView3.setImageResource(R.drawable.ic_circle_black_24dp);

            linearLayoutCompat1.setBackgroundResource(R.drawable.settings_button_select_shape);
            linearLayoutCompat2.setBackgroundResource(R.drawable.settings_button_shape);
            linearLayoutCompat3.setBackgroundResource(R.drawable.settings_button_shape);

            myApp.callerIdType = ParameterID.MIPX_CALLER_ID_CU_NUMBER;

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("CALLER_ID", mainActivity.getString(R.string.selvalor_number));
            editor.apply();
        }
    }

    /**
     * The light-status-bar flag exists only from API 23 (M), so older versions keep their status
     * bar unchanged. The AND with the inverted flag removes only that bit and keeps any other
     * system UI flags.
     */
    private void setLightStatusBar(Activity activity){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));
        }
    }

    /**
     * Sets the light flag with OR and then picks the bar colour from the app-wide night mode:
     * black for forced night and white for forced day. In any other mode it uses white and clears
     * the flag again, so the result matches setLightStatusBar apart from the colour.
     */
    private void clearLightStatusBar(Activity activity){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black));

            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));

            } else {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));

                View decorView0 = activity.getWindow().getDecorView();
                decorView0.setSystemUiVisibility(decorView0.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Adds 11 dot views, with a one-space spacer after every dot except the last, so the layout
     * gains 21 children in total (11 dots and 10 spacers). Index 8 gets the filled glyph and all
     * others the empty one. Views are appended without clearing, so this must run only once per
     * inflated layout.
     */
    private void loadDots (int page) {
        dotsCount = 11;
        dotsTextView = new TextView[dotsCount];

        for(int i=0; i <dotsCount; i++) {
            dotsTextView[i] = new TextView(getContext());
            if (i == 8) {
                dotsTextView[i].setText(R.string.dot_fill);
            } else {
                dotsTextView[i].setText(R.string.dot_empty);
            }
            // Every dot first gets small, bold, gray text, and the highlighted dot is recoloured
            // after the loop.
            dotsTextView[i].setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            dotsTextView[i].setTypeface(null, Typeface.BOLD);
            dotsTextView[i].setTextColor(Color.GRAY);
            mDotsLayout.addView(dotsTextView[i]);
            // The condition dotsCount-1 skips the spacer after the final dot, so nothing trails
            // the row.
            if (i != dotsCount-1) {
                TextView textView = new TextView(getContext());
                textView.setText(" ");
                mDotsLayout.addView(textView);
            }
        }

        // Applied after the loop so it overrides the gray that every dot received inside it.
        dotsTextView[8].setTextColor(Color.WHITE);
    }
}
