/*
 * Shows the number that receives inbound calls and lets the user test, set up or release call
 * forwarding, or close the page. The displayed number and the setup/release labels depend on the
 * KEY_CALL_FW preference. The test button sends a check request through the TcpFeatureCtrl kept on
 * the application object, then shows the progress bar. The bar's visibility acts as the "check
 * pending" flag: a 10-second timeout, onStop and a one-second check in onResume all read or clear
 * it. onAttach/onStart and onStop/onDetach are paired, so the toolbar, bottom navigation and
 * lock-screen window settings are hidden or set while the page is up and restored when it goes
 * away.
 */
package com.selvalor.vpdp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen page stacked over nav_host_fragment; other code finds it by the
 * title_settings_call_forwarding_page_005 tag, which its own cancel and onStop paths also use to
 * remove it.
 */
public class SettingsCallForwardingPage005Fragment extends Fragment {

    private static final String TAG = SettingsCallForwardingPage005Fragment.class.getSimpleName();

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Callback for onButtonPressed; set to null in onDetach so a detached page does not call its
     * host.
     */
    private OnFragmentInteractionListener mListener;
    private View viewFragment;
    private Fragment me;
    /**
     * Public and shared with the delayed runnables: visible or animating means a call forwarding
     * check is still waiting for a result.
     */
    public ContentLoadingProgressBar progressBar;
    private SharedPreferences sharedPref;
    private AppCompatTextView textViewTitle;
    private AppCompatTextView textViewInboundCallNumber;
    private AppCompatTextView textViewMessage01;
    private AppCompatTextView textViewMessage02;
    private AppCompatButton buttonTestCallForwarding;
    private AppCompatButton buttonSetupRelease;
    private AppCompatButton buttonCancel;

    /**
     * Application object that holds state shared across screens (TCP controller, feature request
     * fields, other fragments' references).
     */
    private MyApplication myApp;

    public SettingsCallForwardingPage005Fragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments Bundle so they survive fragment recreation; onCreate
     * copies them into mParam1 and mParam2.
     */
    public static SettingsCallForwardingPage005Fragment newInstance(String param1, String param2) {
        SettingsCallForwardingPage005Fragment fragment = new SettingsCallForwardingPage005Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        viewFragment = inflater.inflate(R.layout.fragment_settings_call_forwarding_page_005, container, false);

        // Without an activity or the MainActivity singleton, the bare layout is returned with no
        // text, listeners or progressBar set.
        if (getActivity() == null) return viewFragment;
        MainActivity ma = MainActivity.instance();
        if (ma == null) return viewFragment;

        sharedPref = ma.getSharedPreferences("preferences",Context.MODE_PRIVATE);
        myApp = (MyApplication) ma.getApplicationContext();
        me = this;

        // Clears the application's reference to the onboarding page 002 fragment while this page
        // is shown.
        myApp.newOnboardingPage002Fragment = null;

        textViewTitle = viewFragment.findViewById(R.id.title);
        textViewInboundCallNumber = viewFragment.findViewById(R.id.inbound_call_number);
        textViewMessage01 = viewFragment.findViewById(R.id.message01);
        textViewMessage02 = viewFragment.findViewById(R.id.message02);

        textViewTitle.setText("Receiving Inbound Calls");


        //
        // Original Phone Number
        //
        String tempNumber = "";

        // With forwarding on, the stored inbound number is used only if it is at least two
        // characters; the "-" default (key absent) and one-character values fall back to
        // originalMyPhoneNumber. Example: stored "5" has length 1, so the original number is shown
        // instead.
        if (sharedPref.getBoolean("KEY_CALL_FW", false) == true) {
            tempNumber = sharedPref.getString("KEY_INBOUND_CALL_NUMBER", "-");

            if (tempNumber.equalsIgnoreCase("-")) {
                tempNumber = Lf_PhoneFormat.number(myApp.originalMyPhoneNumber);

            } else if (tempNumber.length() >= 2) {
                tempNumber = Lf_PhoneFormat.number(tempNumber);

            } else {
                tempNumber = Lf_PhoneFormat.number(myApp.originalMyPhoneNumber);
            }
        }

        // With forwarding off, the caption user number is shown; this and the branch above are
        // exclusive, so exactly one of them sets tempNumber.
        if (sharedPref.getBoolean("KEY_CALL_FW", false) == false) {
            tempNumber = Lf_PhoneFormat.number(myApp.captionUserNumber);
        }

        textViewInboundCallNumber.setText(Lf_PhoneFormat.number(tempNumber));

        // A long press vibrates for 150 ms and copies the shown number as plain digits. Returning
        // false leaves the event unconsumed.
        textViewInboundCallNumber.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MainActivity ma = MainActivity.instance();
                if (ma == null) return false;

                Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // VibrationEffect needs API 26; older releases use the plain duration
                    // overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(150);
                    }
                }

                // The listener already runs on the UI thread, so runOnUiThread executes this block
                // at once.
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //
                        // Gets a handle to the clipboard service.
                        //
                        ClipboardManager clipboard = (ClipboardManager)ma.getSystemService(Context.CLIPBOARD_SERVICE);
                        //
                        // Creates a new text clip to put on the clipboard
                        //
                        ClipData clip = ClipData.newPlainText("text", PhoneNumberUtils.stripSeparators(textViewInboundCallNumber.getText().toString()));
                        //
                        // Set the clipboard's primary clip.
                        //
                        clipboard.setPrimaryClip(clip);

                        Toast toast = Toast.makeText(ma.getApplicationContext(), "Number copied to clipboard", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });

                return false;
            }
        });

        buttonTestCallForwarding = viewFragment.findViewById(R.id.button_test_call_forward);
        buttonTestCallForwarding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity ma = MainActivity.instance();
                if (ma == null) return;

                // Resets the application's check counter before a new check starts.
                myApp.txFeatureCtrlChceckNum = 0;

                TcpFeatureCtrl tcpFeatureCtrl = null;

                // Reuses the controller stored on the application, or creates and stores one, so
                // the timeout below fetches the same instance through getTcpFeatureCtrl.
                tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
                if (tcpFeatureCtrl == null) {
                    tcpFeatureCtrl = new TcpFeatureCtrl(ma);
                    myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
                }

                // Records the pending request on the application object as well as passing it to
                // the controller.
                myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_SET;
                myApp.featureValue = "CHECK";

                // A failure to send is only printed; the progress bar is still shown, so the
                // timeout path reports the failure to the user.
                try {
                    Log.cwd(TAG, "20220509 - 001 - ready_TCP_FEATURE_CTRL(CALL_FORWARDING_SET)");
                    tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_SET, "CHECK");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Marks the check as pending; whatever hides the bar before the timeout cancels
                // the failure message.
                progressBar.show();

                // Give up on the check after a timeout and close the socket
                Handler handler = new Handler();
                // The no-argument Handler posts to the main looper. After 10 * 1000 = 10,000 ms, a
                // still-visible bar means no result arrived, so the bar is hidden, the socket is
                // closed and a long toast is shown. If the bar was already hidden, nothing
                // happens.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.hide();

                            try {
                                TcpFeatureCtrl tcpFeatureCtrlCheck = myApp.getTcpFeatureCtrl();
                                // Returning here skips the toast when no controller is stored on
                                // the application.
                                if (tcpFeatureCtrlCheck == null) return;
                                tcpFeatureCtrlCheck.tcpSocket_FEATURE_CTRL.close();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Toast.makeText(
                                    ma.getApplicationContext(),
                                    "We were unable to confirm call forwarding setup with your wireless provider. Please wait 2 minutes and run this test again. If you continue to have problems reach out to our support team.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, 10 * 1000);
            }
        });

        buttonSetupRelease = viewFragment.findViewById(R.id.button_setup_release);
        // The label and explanation follow the current KEY_CALL_FW state. Both labels open the
        // same webview page.
        if (sharedPref.getBoolean("KEY_CALL_FW", false) == true) {
            buttonSetupRelease.setText("Release Call Forwarding");
            textViewMessage01.setText(getActivity().getString(R.string.call_forwarding_option2_release));
        } else {
            buttonSetupRelease.setText("Setup Call Forwarding");
            textViewMessage01.setText(getActivity().getString(R.string.call_forwarding_option2_setup));
        }

        // Adds page 006 on top instead of replacing, so this page stays beneath it. addToBackStack
        // lets Back return here. commitAllowingStateLoss avoids an exception if the activity state
        // was already saved.
        buttonSetupRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity ma = MainActivity.instance();
                if (ma == null) return;

                Log.cwd(TAG, "20230414 SettingsCallForwardingPage006WebviewFragment");
                Fragment settingsCallForwardingPage006WebviewFragment = new SettingsCallForwardingPage006WebviewFragment();
                FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
                fragmentTransaction.add(R.id.nav_host_fragment, settingsCallForwardingPage006WebviewFragment, ma.getString(R.string.title_settings_call_forwarding_page_006));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });


        buttonCancel = viewFragment.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal finds this page through its tag, so it only works when the page was
                // added with the page_005 title as tag.
                if (getActivity() == null) return;

                Fragment f = getActivity().getSupportFragmentManager()
                        .findFragmentByTag(getActivity().getString(R.string.title_settings_call_forwarding_page_005));
                if(f != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations( 0, R.anim.anim_slide_out_bottom );
                    getActivity().getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                }

                // Calls the features fragment's onStart directly so that screen refreshes its
                // contents when this page closes.
                if(myApp.settingsSelvaLorFeaturesFragment != null) {
                    myApp.settingsSelvaLorFeaturesFragment.onStart();
                }
            }
        });

        // Assigned after the listeners are set up; they only read progressBar later, when they
        // run.
        progressBar = viewFragment.findViewById(R.id.progressBar);

        // Inflate the layout for this fragment
        return viewFragment;
    }

    /**
     * Forwards the URI to the host listener if one is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Keeps the screen on and lets the page show over the lock screen. API 27+ uses the activity
     * methods; older releases use the matching window flags. onDetach clears the same settings.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ma.setShowWhenLocked(true);
            ma.setTurnScreenOn(true);
            ma.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.cwd(TAG, "20220415 - onAttach() - FLAG_KEEP_SCREEN_ON");
        } else {
            ma.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Restores the toolbar and bottom navigation before the MainActivity check, so they come back
     * even when the singleton is gone. The lock-screen and keep-screen-on settings from onAttach
     * are then undone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        if (getActivity() == null) return;
        //
        // MainActivity View Show/Hide routines >>
        //
        //
        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
        //
        // << MainActivity
        //

        MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ma.setShowWhenLocked(false);
            ma.setTurnScreenOn(false);
            ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            ma.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Hides the toolbar and bottom navigation so the page fills the screen; onStop and onDetach
     * make them visible again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() == null) return;

        //
        // MainActivity View Show/Hide routines >>
        //
        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.GONE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.GONE);
        //
        // << MainActivity
        //

        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears FLAG_LAYOUT_NO_LIMITS so the window lays out within the system bars
                // again.
                ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        });
    }

    /**
     * Logs which apps resolve the stored setup code, then checks one second later whether a check
     * is still running.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.cwd(TAG, "20220428 - onResume()");

        MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        Log.cwd(TAG, "20220527 - getList: " + getPackagesOfDialerApps(ma.getApplicationContext()));

        // delay
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Still animating after one second on API 26+ means a check is in progress, so
                    // page 003 is added on top with its own tag and a back stack entry.
                    if (progressBar.isAnimating()) {
                        Fragment settingsCallForwardingPage003Fragment = new SettingsCallForwardingPage003Fragment();
                        FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
                        fragmentTransaction.add(R.id.nav_host_fragment, settingsCallForwardingPage003Fragment, ma.getString(R.string.title_settings_call_forwarding_page_003));
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        Log.cwd(TAG, "20220428 - onResume() 002 ");
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.cwd(TAG, "20220428 - onPause()");
    }

    /**
     * Leaving the screen closes this page: hiding the bar means a pending timeout later finds it
     * not visible and shows no message. The bars are restored and the page removes itself by its
     * tag.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() == null) return;
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        progressBar.hide();

        //
        // MainActivity View Show/Hide routines >>
        //
        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
        //
        // << MainActivity
        //

        Fragment f = ma.getSupportFragmentManager()
                .findFragmentByTag(ma.getString(R.string.title_settings_call_forwarding_page_005));
        if(f != null) {
            ma.getSupportFragmentManager().beginTransaction().setCustomAnimations( 0, R.anim.anim_slide_out_bottom );
            ma.getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    /**
     * Configuration changes are only logged; views are not rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }

    public void doBackButton() {
    }

    /**
     * Builds a dialable URI from a code. It prefixes "tel:" if it is missing and encodes every '#'
     * so Uri.parse does not treat it as the start of a fragment. Example: "*21*5551234#" becomes
     * "tel:*21*5551234%23". All other characters pass through unchanged.
     */
    private Uri ussdToCallableUri(String ussd) {

        String uriString = "";

        if(!ussd.startsWith("tel:"))
            uriString += "tel:";

        for(char c : ussd.toCharArray()) {

            if(c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }

        return Uri.parse(uriString);
    }

    /**
     * Lists the packages that resolve a data-only intent for the stored KEY_CALL_FW_SETUP code,
     * followed by a "###" marker and the match count. Example: two matches give [pkgA, pkgB,
     * "###", "2"]. Because "tel:" is already prepended, ussdToCallableUri adds no second prefix.
     * It relies on sharedPref having been set in onCreateView.
     */
    public List<String> getPackagesOfDialerApps(Context context){
        List<String> packageNames = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager();
        Intent dialerIntent = new Intent();
        dialerIntent.setData(ussdToCallableUri("tel:" + sharedPref.getString("KEY_CALL_FW_SETUP", "-")));
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(dialerIntent, 0);
        for (ResolveInfo ri : resolveInfos) {
            packageNames.add(ri.activityInfo.applicationInfo.packageName);
        }
        packageNames.add("###");
        packageNames.add(String.valueOf(resolveInfos.size()));

        return packageNames;
    }

    /**
     * Host-side callback that onButtonPressed invokes with a URI.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
