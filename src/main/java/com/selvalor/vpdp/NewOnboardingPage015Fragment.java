/*
 * Shows an onboarding page that asks which number outbound calls should show as caller ID, with
 * one button for the number in captionUserNumber and one for originalMyPhoneNumber. Tapping either
 * button stores a caller ID type on the application object, gets or creates the shared
 * TcpCallerIdCtrl and readies it, then adds the next onboarding page on top through a back-stack
 * transaction. The back button pops that stack instead. View creation also sets the requested
 * orientation from the auto-rotate setting and the tablet resource flags, and loads the page image
 * without caching. onStart and onResume hide the activity's toolbar and bottom navigation, and
 * hasSoftKeys decides whether the page's own bottom button bar stays visible.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class NewOnboardingPage015Fragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Log tag, equal to the simple class name.
     */
    private static final String TAG = NewOnboardingPage015Fragment.class.getSimpleName();

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * onButtonPressed forwards only while this is non-null, and onDetach clears it so a detached
     * fragment forwards nothing.
     */
    private OnFragmentInteractionListener mListener;

    private View viewFragment;

    /**
     * Target view for the Glide image load at the end of onCreateView.
     */
    private ImageScaleView imageView;

    /**
     * Both are assigned in onCreateView and stay null when that method returns early.
     */
    private MyApplication myApp;
    private SharedPreferences sharedPref;

    /**
     * The framework recreates fragments through this no-argument constructor, so values must
     * travel in the arguments Bundle rather than in constructor parameters.
     */
    public NewOnboardingPage015Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewOnboardingPage015Fragment.
     */
    // TODO: Rename and change types and number of parameters
    public static NewOnboardingPage015Fragment newInstance(String param1, String param2) {
        // Values go into the arguments Bundle so that they survive recreation; onCreate reads them
        // back into mParam1 and mParam2.
        NewOnboardingPage015Fragment fragment = new NewOnboardingPage015Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, both parameter fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private AppCompatTextView textViewTitle;
    private AppCompatTextView textViewTitle01;
    private AppCompatTextView textViewTitle02;

    private AppCompatButton button_cell_number;
    private AppCompatButton button_ic_number;

    private AppCompatButton button_back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_new_onboarding_page_015, container, false);

        // Without an activity, the inflated view comes back with no listeners, text or image set.
        if (getActivity() == null) return viewFragment;

        MainActivity ma = MainActivity.instance();
        if (ma == null) return viewFragment;

        // A value of 0 means auto-rotate is off, and a missing setting also reads as 0, so the
        // screen is locked to its current orientation. Only 1 takes the tablet branch, and any
        // other value leaves the orientation untouched.
        if (Settings.System.getInt(ma.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            getResources().getBoolean(R.bool.isTablet);
            getResources().getBoolean(R.bool.isTablet600dp);
            getResources().getBoolean(R.bool.isTablet720dp);
            ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            Log.cwd(TAG, "20210730 - ACCELEROMETER_ROTATION : 0 - l:266");
        } else if (Settings.System.getInt(ma.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);
            // Traced cases: a tablet with only the 600dp flag gets full sensor rotation; a tablet
            // with only the 720dp flag is pinned to its current orientation, because the full
            // sensor request is overwritten at once; a tablet with both or neither flag, and any
            // phone, get portrait.
            if (isTablet) {
                if (isTablet600dp && !isTablet720dp) {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                } else if (!isTablet600dp && isTablet720dp) {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else { // config.orientation == Configuration.ORIENTATION_LANDSCAPE
                        ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // The cast throws ClassCastException unless the application object is a MyApplication.
        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Stores this instance in a field of the application object.
        myApp.newOnboardingPage015Fragment = NewOnboardingPage015Fragment.this;

        button_ic_number = (AppCompatButton) viewFragment.findViewById(R.id.button_ic_number);
        button_cell_number = (AppCompatButton) viewFragment.findViewById(R.id.button_cell_number);

        textViewTitle = (AppCompatTextView) viewFragment.findViewById(R.id.title);
        // Only "outbound calls" is bold; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge of that span from turning bold.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString str1 = new SpannableString("When you make ");
        SpannableString str2 = new SpannableString("outbound calls");
        str2.setSpan(new StyleSpan(Typeface.BOLD), 0, str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString str3 = new SpannableString(", which number would you like the other party to see in the caller ID? If you are unsure, we recommend choosing your existing cell phone number.");
        builder.append(str1);
        builder.append(str2);
        builder.append(str3);
        textViewTitle.setText(builder);

        textViewTitle01 = (AppCompatTextView) viewFragment.findViewById(R.id.title01);
        textViewTitle01 = (AppCompatTextView) viewFragment.findViewById(R.id.title02);

        // stripSeparators keeps only dialable characters, so "(555) 123-4567" becomes "5551234567"
        // before Lf_PhoneFormat.number formats it for the label.
        button_ic_number.setText(Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(myApp.captionUserNumber)));
        button_ic_number = (AppCompatButton) viewFragment.findViewById(R.id.button_ic_number);
        button_ic_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen type stays on the application object, so later pages read the choice
                // from there.
                myApp.callerIdType = ParameterID.MIPX_CALLER_ID_CU_NUMBER;
                // The controller is created lazily and kept on the application object, so both
                // buttons and any later caller share one instance.
                TcpCallerIdCtrl tcpCallerIdCtrl = myApp.getTcpCallerIdCtrl();
                if (tcpCallerIdCtrl == null) {
                    tcpCallerIdCtrl = new TcpCallerIdCtrl(ma);
                    myApp.setTcpCallerIdCtrl(tcpCallerIdCtrl);
                }
                // A failure while readying is only printed, so navigation to the next page still
                // happens.
                try {
                    tcpCallerIdCtrl.ready_TCP_CALLER_ID_CTRL();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a nav host fragment, nothing is navigated, but the caller ID type has
                // already been stored and the controller readied.
                Fragment hostFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (hostFragment == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // The activity can be gone by the time the posted runnable runs, so it is
                        // checked again here.
                        if (getActivity() == null) return;

                        Fragment f = new NewOnboardingPage016Fragment();
                        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        // The new page slides in from the right, and 0 means this page gets no
                        // exit animation. add rather than replace keeps this page underneath, so a
                        // back pop returns here.
                        ft.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                        ft.add(R.id.nav_host_fragment, f, getActivity().getString(R.string.title_new_onboarding_page016));
                        ft.addToBackStack(null);
                        // Commits even after the activity has saved its state, at the cost that
                        // the transaction may be lost if that state is restored.
                        ft.commitAllowingStateLoss();
                    }
                });
            }
        });
        // Same flow as the other button, but it shows originalMyPhoneNumber and stores
        // MIPX_CALLER_ID_ORIGINAL_NUMBER.
        button_cell_number.setText(Lf_PhoneFormat.number(PhoneNumberUtils.stripSeparators(myApp.originalMyPhoneNumber)));
        button_cell_number = (AppCompatButton) viewFragment.findViewById(R.id.button_cell_number);
        button_cell_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myApp.callerIdType = ParameterID.MIPX_CALLER_ID_ORIGINAL_NUMBER;
                TcpCallerIdCtrl tcpCallerIdCtrl = myApp.getTcpCallerIdCtrl();
                if (tcpCallerIdCtrl == null) {
                    tcpCallerIdCtrl = new TcpCallerIdCtrl(ma);
                    myApp.setTcpCallerIdCtrl(tcpCallerIdCtrl);
                }
                try {
                    tcpCallerIdCtrl.ready_TCP_CALLER_ID_CTRL();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Fragment hostFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (hostFragment == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (getActivity() == null) return;

                        Fragment f = new NewOnboardingPage016Fragment();
                        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                        ft.add(R.id.nav_host_fragment, f, getActivity().getString(R.string.title_new_onboarding_page016));
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    }
                });
            }
        });

        button_back = (AppCompatButton) viewFragment.findViewById(R.id.button_back);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment hostFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (hostFragment == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (getActivity() == null) return;

                        // Reverses the most recent back-stack transaction, which removes the page
                        // added on top and shows the one below.
                        getActivity().getSupportFragmentManager().popBackStack();

                        // Half a second after the pop, FLAG_LAYOUT_NO_LIMITS is set again on the
                        // activity window; any exception is printed and ignored.
                        ma.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ma.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                    }
                });

            }
        });

        // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen decorations, so the page
        // draws behind the system bars.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        imageView = (ImageScaleView) viewFragment.findViewById(R.id.imageview);

        // Skipping both the disk and the memory cache means the drawable is decoded on every load
        // and never kept in Glide's memory cache.
        Glide.with(ma)
                .load(R.drawable.new_onboarding_page_015)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);

        Log.cwd(TAG, "20220614 -- " + hasSoftKeys((WindowManager) ma.getSystemService(Context.WINDOW_SERVICE)));

        // When no soft keys are detected, the bottom_button layout is removed from the layout
        // entirely (GONE), so it takes no space.
        if (!hasSoftKeys((WindowManager) ma.getSystemService(Context.WINDOW_SERVICE))) {
            LinearLayoutCompat bottomNavigationView = (LinearLayoutCompat) viewFragment.findViewById(R.id.bottom_button);
            bottomNavigationView.setVisibility(View.GONE);
        }

        return viewFragment;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Without a listener, the call is ignored.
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

        // Returns before the status bar or keyboard are touched when there is no activity or no
        // MainActivity instance.
        if (getActivity() == null) return;

        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        // Sets the status bar color and icon style to match the current night mode.
        clearLightStatusBar(getActivity());

        ma.runOnUiThread(new Runnable() {
            public void run() {

                // Neither view is null-checked, so the activity layout must contain top_toolbar
                // and nav_view.
                final Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
                toolbar.setVisibility(View.GONE);
                final BottomNavigationView bottomNavigationView = ma.findViewById(R.id.nav_view);
                bottomNavigationView.setVisibility(View.GONE);
            }
        });

        // Hides the keyboard using the token of this fragment's window; getView is non-null here
        // because onStart runs after the view exists.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the bars again on every resume, so they stay hidden after returning from another
        // screen.
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        ma.runOnUiThread(new Runnable() {
            public void run() {

                final Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
                toolbar.setVisibility(View.GONE);
                final BottomNavigationView bottomNavigationView = ma.findViewById(R.id.nav_view);
                bottomNavigationView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        if (getActivity() == null) return;
    }

    /**
     * Clears the light flag so the status bar icons draw light, and sets the bar color; below API
     * 23 it does nothing.
     */
    private void setLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int res = decor.getSystemUiVisibility();
            res = res & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // remove light the status bar
            decor.setSystemUiVisibility(res);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));
        }
    }

    private void clearLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int res = decor.getSystemUiVisibility();
            res = res | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // add light the status bar
            decor.setSystemUiVisibility(res);
            // Night mode gets a black bar with the light flag removed again and day mode a white
            // one. Any other mode, such as following the system, follows the system's night
            // setting: a black bar with the light flag removed again at night, else a white bar.
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
                decor.setSystemUiVisibility(res & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // remove light the status bar
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
            } else {
                // UI_MODE_NIGHT_MASK isolates the night bits of uiMode, so other mode bits such as
                // the UI type do not affect the comparison.
                boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, night ? R.color.black : R.color.white));
                if (night) {
                    View decor01 = activity.getWindow().getDecorView();
                    int res01 = decor01.getSystemUiVisibility();
                    res01 = res01 & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // remove light the status bar
                    decor01.setSystemUiVisibility(res01);
                }
            }
        }
    }

    /**
     * On API 19 and 20 the bars become translucent. From 19 up, content is laid out behind the
     * status and navigation bars. From 21 up, the translucent flags are cleared again and both
     * bars are colored transparent, so on API 28 only the last two steps apply.
     */
    private void transparentStatusAndNavigation() {
        //make full transparent statusBar
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
        if (Build.VERSION.SDK_INT >= 21) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            getActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * With on true the bits are ORed into the window flags, otherwise they are masked out; the
     * attributes must be set back for the change to take effect.
     */
    private void setWindowFlag(final int bits, boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Callbacks receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void doBackButton() {

    }

    /**
     * Returns true when the full physical display is larger than the area reported to the app,
     * which is the case when bars such as an on-screen navigation bar take space.
     */
    public static boolean hasSoftKeys(WindowManager windowManager) {
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // Example: a real size of 1080x2400 with a reported size of 1080x2280 gives a height
        // difference of 120, so the result is true; equal sizes in both dimensions give false.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

}
