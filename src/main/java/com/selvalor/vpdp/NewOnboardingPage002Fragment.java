/*
 * Second onboarding screen, shown in the main activity's nav_host_fragment. onCreateView picks a
 * screen orientation from the auto-rotate setting and device size, wires a button that stacks the
 * third onboarding page on top, and loads the page image. onStart hides the toolbar and bottom
 * navigation and builds consent text whose Terms of Service and Privacy Policy links open webview
 * fragments. It also shows a dialog whose OK closes the app when the connection type is not 1 or
 * 2. Most steps go through MainActivity.instance() and stop when it returns null.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewOnboardingPage002Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewOnboardingPage002Fragment extends Fragment {

    private static final String TAG = NewOnboardingPage002Fragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Root view from onCreateView; it is returned to the framework and also used to look up the
     * child views.
     */
    private View viewFragment;
    /**
     * Set in onCreateView only after its activity checks pass; sharedPref reads the app-private
     * file named preferences.
     */
    private MyApplication myApp;
    private SharedPreferences sharedPref;
    private AppCompatTextView textViewTitle;
    private AppCompatTextView textViewMessage01;
    /**
     * Receives the clickable consent text built in onStart.
     */
    private AppCompatTextView textViewMessage02;
    private AppCompatButton button;

    /**
     * Copies of the factory arguments read in onCreate; they stay null when the fragment was built
     * without arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Called by onButtonPressed when set; onDetach resets it to null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Target that Glide loads the page image into in onCreateView.
     */
    private ImageScaleView imageView;

    public NewOnboardingPage002Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewOnboardingPage002Fragment.
     */
    public static NewOnboardingPage002Fragment newInstance(String param1, String param2) {
        // The parameters travel in the arguments bundle, which the framework keeps when it
        // recreates the fragment, unlike plain fields.
        NewOnboardingPage002Fragment fragment = new NewOnboardingPage002Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as with the bare public constructor, both parameter fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.viewFragment = inflater.inflate(R.layout.fragment_new_onboarding_page_002, container, false);
        // Returning early skips all the wiring below, so the view fields keep their null values.
        if (getActivity() == null) return viewFragment;
        MainActivity ma = MainActivity.instance();
        if (ma == null) return viewFragment;
        // With auto-rotate off (setting value 0), the activity is locked to the orientation it
        // currently has.
        if (Settings.System.getInt(ma.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            boolean is_tablet = getResources().getBoolean(R.bool.isTablet);
            boolean is_tablet_600_dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean is_tablet_720_dp = getResources().getBoolean(R.bool.isTablet720dp);
            ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            Log.cwd(TAG, "20210730 - ACCELEROMETER_ROTATION : 0 - " + "l:266");
        } else if (Settings.System.getInt(ma.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            boolean is_tablet = getResources().getBoolean(R.bool.isTablet);
            boolean is_tablet_600_dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean is_tablet_720_dp = getResources().getBoolean(R.bool.isTablet720dp);
            if (is_tablet) {
                if (is_tablet_600_dp && !is_tablet_720_dp) {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                } else if (!is_tablet_600_dp && is_tablet_720_dp) {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    // FULL_SENSOR is replaced at once by a fixed value matching the current
                    // configuration, so the last request wins.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Storing this fragment on the application object lets code that holds the application
        // reach it.
        this.myApp = (MyApplication) ma.getApplicationContext();
        this.sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        this.myApp.newOnboardingPage002Fragment = NewOnboardingPage002Fragment.this;

        this.textViewTitle = (AppCompatTextView) viewFragment.findViewById(R.id.title);

        this.textViewMessage01 = (AppCompatTextView) viewFragment.findViewById(R.id.message01);

        this.textViewMessage02 = (AppCompatTextView) viewFragment.findViewById(R.id.message02);

        this.button = (AppCompatButton) viewFragment.findViewById(R.id.button);

        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = ma.getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(R.id.nav_host_fragment);
                // The click does nothing when nav_host_fragment holds no fragment.
                if (fragment == null) return;
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ma == null) return;
                        NewOnboardingPage003Fragment f = new NewOnboardingPage003Fragment();
                        FragmentManager fm = ma.getSupportFragmentManager();
                        // Page three is added over this page rather than replacing it, and the
                        // back stack entry named by its title lets Back pop it and show this page
                        // again. commitAllowingStateLoss still commits after the activity has
                        // saved its state, at the cost of the change not being restored.
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                        ft.add(R.id.nav_host_fragment, f, ma.getString(R.string.title_new_onboarding_page003));
                        ft.addToBackStack(ma.getString(R.string.title_new_onboarding_page003));
                        ft.commitAllowingStateLoss();
                    }
                });
            }
        });

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations so the layout
        // can draw under the system bars; onStart sets it again.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        this.imageView = (ImageScaleView) this.viewFragment.findViewById(R.id.imageview);
        // Skipping both the disk and memory caches means the drawable is decoded again on every
        // load, and Glide keeps no copy of it.
        Glide.with(this)
                .load(R.drawable.new_onboarding_page_002)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);

        WindowManager windowManager = (WindowManager) ma.getSystemService(Context.WINDOW_SERVICE);
        Log.cwd(TAG, "20220614 -- " + hasSoftKeys(windowManager));

        // When hasSoftKeys finds no screen area taken by system bars, the bottom_button layout is
        // set to GONE and takes no space.
        if (!hasSoftKeys(windowManager)) {
            LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) viewFragment.findViewById(R.id.bottom_button);
            linearLayoutCompat.setVisibility(View.GONE);
        }

        // Return the View for the fragment's UI
        return this.viewFragment;
    }

    /**
     * Forwards uri to the listener and does nothing while mListener is null.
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
        // Clears the listener so nothing is called on it after the fragment has left its activity.
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "20220427 20210723 20210119 NewOnboardingPage002Fragment -> onStart()");
        // onStart runs each time the fragment becomes visible, so everything below repeats on
        // every return to this page, including the network check and its dialog.
        if (getActivity() == null) return;
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        this.clearLightStatusBar(getActivity());
        // The toolbar and bottom navigation belong to the activity; they are hidden here and again
        // in onResume.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ma.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                Toolbar toolbar = (Toolbar) ma.findViewById(R.id.top_toolbar);
                toolbar.setVisibility(View.GONE);
                Log.cwd(TAG, "20230426 03 toolbar.gone");
                BottomNavigationView bottomNavigationView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                bottomNavigationView.setVisibility(View.GONE);
            }
        });
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard if one is showing for this window, using the token of the view
        // returned from onCreateView.
        imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
        // The assembled text reads "By clicking Get Started you agree to our latest", then a line
        // break, then "Terms of Service and Privacy Policy.", with the two names bold and
        // clickable.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString("By clicking Get Started you agree to our latest\n");
        SpannableString sp1 = new SpannableString("Terms of Service");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Log.cwd(TAG, "Terms of Service clicked");
                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) return;
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NewOnboardingPage002TermsOfServiceWebviewFragment f = new NewOnboardingPage002TermsOfServiceWebviewFragment();
                        FragmentManager fm = mainActivity.getSupportFragmentManager();
                        // The webview slides in from the bottom and out the same way, and
                        // addToBackStack(null) lets Back remove it without naming the entry.
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
                        ft.add(R.id.nav_host_fragment, f, mainActivity.getString(R.string.title_new_onboarding_page002_terms_of_service));
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Because super is not called, the span keeps the TextView's normal text color
                // instead of the link color, and the underline is turned off.
                ds.setUnderlineText(false);
            }
        }; // new ClickableSpan()
        // Each span covers its whole piece from 0 to its length; EXCLUSIVE_EXCLUSIVE keeps text
        // appended at either edge outside the span, so " and " and "." stay plain.
        sp1.setSpan(clickableSpan, 0, sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp1.setSpan(new StyleSpan(Typeface.BOLD), 0, sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString sp2 = new SpannableString(" and ");
        SpannableString sp3 = new SpannableString("Privacy Policy");
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Log.cwd(TAG, "Privacy Policy clicked");
                // Unlike the Terms span, this span uses the activity captured in onStart and
                // commits directly, since click handling already runs on the UI thread.
                NewOnboardingPage002PrivacyPolicyWebviewFragment f = new NewOnboardingPage002PrivacyPolicyWebviewFragment();
                FragmentManager fm = ma.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
                ft.add(R.id.nav_host_fragment, f, ma.getString(R.string.title_new_onboarding_page002_privacy_policy));
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }; // new ClickableSpan()
        sp3.setSpan(clickableSpan2, 0, sp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp3.setSpan(new StyleSpan(Typeface.BOLD), 0, sp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString sp4 = new SpannableString(".");

        spannableStringBuilder.append(spannableString);
        spannableStringBuilder.append(sp1);
        spannableStringBuilder.append(sp2);
        spannableStringBuilder.append(sp3);
        spannableStringBuilder.append(sp4);
        textViewMessage02.setText(spannableStringBuilder);
        // LinkMovementMethod routes touches on the text to the ClickableSpans; without it, taps
        // would not reach them.
        textViewMessage02.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colored background that is otherwise drawn over a span
        // while it is pressed.
        textViewMessage02.setHighlightColor(getResources().getColor(android.R.color.transparent));
        int type = ma.getConnectionType(ma);
        // any connection type other than 1 and 2 is not supported
        if (type != 1 && type != 2) {
            AlertDialog.Builder alertDialogBuilder = null;
            // The dialog theme depends on API level: exactly API 21 uses the platform Material
            // alert theme, 22 and above use AlertDialogStyle1, and older versions use the default.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                alertDialogBuilder = new AlertDialog.Builder(ma,
                        android.R.style.Theme_Material_Dialog_Alert);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                alertDialogBuilder =
                        new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
            } else {
                alertDialogBuilder = new AlertDialog.Builder(ma);
            }
            // The message is the unsupported-network text, a newline, the turn-on-Wi-Fi text, and
            // a trailing newline.
            String message = getString(R.string.dialog_unsupported_data_network);
            message = message + "\n" + getString(R.string.dialog_please_turn_on_wifi) + "\n";
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setTitle(getString(R.string.app_name));
            alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            MainActivity mainActivity = MainActivity.instance();
                            if (mainActivity == null) return;
                            // After 100 ms the activity is fetched again. If it still exists,
                            // finishAffinity finishes it together with the activities below it in
                            // the task that share its affinity.
                            mainActivity.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity mainActivity = MainActivity.instance();
                                    if (mainActivity == null) return;
                                    ActivityCompat.finishAffinity(mainActivity);
                                }
                            }, 100);
                        }
                    });
            AlertDialog alertDlg1 = null;
            // If creating or showing the dialog throws, the stack trace is printed, no dialog
            // appears, and onStart ends normally.
            try {
                alertDlg1 = alertDialogBuilder.create();
                Window window = alertDlg1.getWindow();
                if (window != null) {
                    window.setGravity(Gravity.CENTER);
                }
                alertDlg1.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } // public void onStart()

    @Override
    public void onResume() {
        super.onResume();
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Repeats onStart's hiding, so the bars also stay hidden when the fragment resumes
                // without a new start.
                Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                toolbar.setVisibility(View.GONE);
                BottomNavigationView bottomNavigationView = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
                bottomNavigationView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() == null) return;
        // Applies the same status bar styling as onStart when the fragment stops.
        this.clearLightStatusBar(getActivity());
    }

    /**
     * Clears the light-status-bar flag, which gives the status bar light icons, and paints the bar
     * caption_view_background_color_01; below API 23 it does nothing.
     */
    private void setLightStatusBar(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));
        }
    }

    /**
     * Sets the light-status-bar flag. In forced day mode the bar becomes white and the flag stays
     * set; in forced night mode it becomes black and the flag is cleared again. In any other mode
     * the bar follows the system's night setting: black with the flag cleared again at night, else
     * white.
     */
    private void clearLightStatusBar(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flags);
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits from the other ui
                // mode bits.
                boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, night ? R.color.black : R.color.white));
                if (night) {
                    View decorView1 = activity.getWindow().getDecorView();
                    int flags1 = decorView1.getSystemUiVisibility();
                    flags1 &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    decorView1.setSystemUiVisibility(flags1);
                }
            }
        }
    }

    /**
     * Makes the status and navigation bars see-through. On API 19 and 20 it uses the translucent
     * window flags, and from API 19 it lets the layout extend under both bars. From API 21 it
     * clears those flags again and paints both bars transparent instead.
     */
    private void transparentStatusAndNavigation() {
        //make full transparent statusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setSystemUiVisibility replaces all system UI flags with these three, so a
            // light-status-bar flag set earlier is dropped.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Read-modify-write of the window attributes: bits are ORed in when on is true and masked out
     * otherwise, and setAttributes applies the change.
     */
    private void setWindowFlag(final int bits, boolean on) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (on) {
            layoutParams.flags |= bits;
        } else {
            layoutParams.flags &= ~bits;
        }
        window.setAttributes(layoutParams);
    }

    /**
     * Compares the full screen size with the size left to the app, and any difference means system
     * bars take space. For example, a real size of 1080x2400 and a usable size of 1080x2274 give a
     * height difference of 126 px, so it returns true; equal sizes return false.
     */
    public static boolean hasSoftKeys(WindowManager windowManager){
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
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
