/*
 * Shows the number that inbound calls should reach and runs the second step of call forwarding
 * setup. A test button sends a CHECK request through the shared TcpFeatureCtrl and gives up after
 * 10 s; a release button dials the stored release code through the system dialer. After dialing, a
 * delayed prompt and a blinking arrow appear, and a later resume that finds the arrow visible adds
 * SettingsCallForwardingPage003Fragment over nav_host_fragment. Views, preferences and myApp are
 * set up in onCreateView and read by the click handlers and lifecycle callbacks. While the page is
 * shown, the top toolbar and bottom navigation are hidden and the window is asked to show over the
 * lock screen and keep the screen on; onStop restores the bars, and onDetach restores them and
 * clears those window settings.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class SettingsCallForwardingPage002Fragment extends Fragment {

    private final static String TAG = SettingsCallForwardingPage002Fragment.class.getSimpleName();

    /**
     * Read only by onButtonPressed, which does nothing while it is null; onDetach sets it back to
     * null.
     */
    private OnFragmentInteractionListener mListener;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate; both stay null when the fragment has no arguments.
     */
    private String mParam1;
    private String mParam2;

    private View viewFragment;
    private SharedPreferences sharedPref;
    private MyApplication myApp;
    private Fragment me;
    private AppCompatTextView textViewTitle;
    private AppCompatTextView textViewInboundCallNumber;
    private AppCompatTextView textViewMessage01, textViewMessage02;

    private LinearLayoutCompat linearLayoutCompatButtonTestCallForwarding;
    private AppCompatButton buttonTestCallForwarding;

    private LinearLayoutCompat linearLayoutCompatButtonSetupRelease;
    private AppCompatButton buttonSetupRelease;

    private LinearLayoutCompat linearLayoutCompatButtonCancel;
    private AppCompatButton buttonCancel;

    public ContentLoadingProgressBar progressBar;

    public AppCompatImageView imageViewArrowDownward;

    /**
     * Blink state for r: true means the arrow is currently shown, so the next run hides it.
     */
    public boolean img_bool = true;

    public AppCompatTextView textViewTitleArrow;

    /**
     * Created in onCreateView and used to post r, so onStop can cancel the blink with
     * removeCallbacks(r). The one-shot delayed tasks below use their own new Handler instances,
     * which that call does not cancel.
     */
    public Handler handler;
    // Blinks the downward arrow: hidden for 0.5 s, shown for 1 s
    Runnable r = new Runnable() {
        public void run() {
            if (img_bool) {
                imageViewArrowDownward.setAlpha(0.0f);
                img_bool = false;
                // Each run posts itself again, so the blink continues until removeCallbacks(r) is
                // called.
                handler.postDelayed(r, 500);
            } else {
                imageViewArrowDownward.setAlpha(1.0f);
                img_bool = true;
                handler.postDelayed(r, 1000);
            }
        }
    };

    public SettingsCallForwardingPage002Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsCallForwardingPage002Fragment.
     */
    public static SettingsCallForwardingPage002Fragment newInstance(String param1, String param2) {
        // The parameters go into the arguments bundle rather than fields, so the framework can
        // restore them when it recreates the fragment through the empty constructor.
        SettingsCallForwardingPage002Fragment fragment = new SettingsCallForwardingPage002Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registered as a field initializer, before the fragment is created, as
     * registerForActivityResult requires. The result is only logged, so after granting CALL_PHONE
     * the user must tap the release button again to dial.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // The callback acts only while nav_host_fragment holds a fragment.
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }

                            Log.cwd(TAG, "20230414 03 Recv : Manifest.permission.CALL_PHONE : " + String.valueOf(isGranted));
                        }
                    });
                }
            }
    );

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

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        viewFragment = inflater.inflate(R.layout.fragment_settings_call_forwarding_page_002, container, false);

        // Both early returns hand back a view with no listeners, and they leave sharedPref, myApp,
        // handler and the view fields null.
        if (getActivity() == null) {
            return viewFragment;
        }

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return viewFragment;
        }

        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        myApp = (MyApplication) ma.getApplicationContext();
        me = this;
        handler = new Handler();

        textViewTitle = viewFragment.findViewById(R.id.title);
        textViewInboundCallNumber = viewFragment.findViewById(R.id.inbound_call_number);

        textViewMessage01 = viewFragment.findViewById(R.id.message01);
        textViewMessage02 = viewFragment.findViewById(R.id.message02);

        textViewTitle.setText("Inbound Call Number");

        String inboundCallNumber = "";

        // Picks the displayed number. With KEY_CALL_FW true, the stored KEY_INBOUND_CALL_NUMBER is
        // used when it has at least two characters; otherwise, including the "-" default for a
        // missing key, originalMyPhoneNumber is used. For example, a stored "5" has length 1 and
        // falls back to originalMyPhoneNumber. With KEY_CALL_FW false or missing,
        // captionUserNumber is shown.
        if (sharedPref.getBoolean("KEY_CALL_FW", false) == true) {
            String getNumber = sharedPref.getString("KEY_INBOUND_CALL_NUMBER", "-");

            if (getNumber.equalsIgnoreCase("-")) {
                inboundCallNumber = myApp.originalMyPhoneNumber;

                inboundCallNumber = Lf_PhoneFormat.number(inboundCallNumber);
            } else if (getNumber.length() >= 2 ) {
                inboundCallNumber = getNumber;

                inboundCallNumber = Lf_PhoneFormat.number(inboundCallNumber);
            } else {
                inboundCallNumber = myApp.originalMyPhoneNumber;

                inboundCallNumber = Lf_PhoneFormat.number(inboundCallNumber);
            }
        } else {
            inboundCallNumber = myApp.captionUserNumber;

            inboundCallNumber = Lf_PhoneFormat.number(inboundCallNumber);
        }

        inboundCallNumber = Lf_PhoneFormat.number(inboundCallNumber);

        textViewInboundCallNumber.setText(inboundCallNumber);

        // A long press vibrates for 150 ms and copies the displayed number to the clipboard.
        // Returning false reports the long click as not consumed.
        textViewInboundCallNumber.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    return false;
                }

                Vibrator v2 = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                if (v2 != null) {
                    // VibrationEffect exists only from API 26; older devices use vibrate(long).
                    if (Build.VERSION.SDK_INT >= 26) {
                        v2.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        v2.vibrate(150);
                    }
                }

                {
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ClipboardManager clipboard = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
                            // stripSeparators drops formatting characters but keeps digits and
                            // dialable symbols, so "(555) 555-0100" is copied as "5555550100".
                            ClipData clip = ClipData.newPlainText("text", PhoneNumberUtils.stripSeparators(textViewInboundCallNumber.getText().toString()));
                            clipboard.setPrimaryClip(clip);

                            Toast toast = Toast.makeText(ma.getApplicationContext(), "Number copied to clipboard", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                return false;
            }
        });

        linearLayoutCompatButtonTestCallForwarding = viewFragment.findViewById(R.id.linear_button_test_call_forward);
        buttonTestCallForwarding = viewFragment.findViewById(R.id.button_test_call_forward);
        buttonTestCallForwarding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    return;
                }

                // myApp holds the counter, feature type and value for this request, next to the
                // shared TcpFeatureCtrl, which is created and stored on the first tap so later
                // taps reuse it.
                myApp.txFeatureCtrlChceckNum = 0;

                TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
                if (tcpFeatureCtrl == null) {
                    tcpFeatureCtrl = new TcpFeatureCtrl(ma);
                    myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
                }

                myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_SET;
                myApp.featureValue = "CHECK";
                try {
                    // A failure here is only printed; the progress bar still shows and the 10 s
                    // timeout still runs.
                    tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_SET, "CHECK");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                progressBar.show();
                // Give up after 10 s if no answer arrived
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The timeout acts only if the bar is still visible. If anything hides it
                        // within 10 s, nothing happens; otherwise it closes the controller's
                        // socket and shows the failure toast. A null controller returns before the
                        // toast.
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.hide();

                            try {
                                TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
                                if (tcpFeatureCtrl == null) {
                                    return;
                                }
                                tcpFeatureCtrl.tcpSocket_FEATURE_CTRL.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Toast.makeText(ma.getApplicationContext(), "We were unable to confirm call forwarding setup with your wireless provider. Please wait 2 minutes and run this test again. If you continue to have problems reach out to our support team.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, 10000);


            }
        });

        linearLayoutCompatButtonSetupRelease = viewFragment.findViewById(R.id.linear_button_release_call_forward);
        buttonSetupRelease = viewFragment.findViewById(R.id.button_release_call_forward);
        buttonSetupRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and later, a missing CALL_PHONE permission triggers the request and
                // ends this tap without dialing.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                        && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionLauncher.launch(Manifest.permission.CALL_PHONE);
                    return;
                }

                Intent callIntent = new Intent(Intent.ACTION_CALL);

                // Clears the page before the dialer opens. Making buttonSetupRelease INVISIBLE is
                // what stops onStop from removing this fragment while the dialer covers it.
                textViewTitle.setText("");
                textViewInboundCallNumber.setText("");

                textViewMessage01.setText("");
                textViewMessage02.setText("");

                linearLayoutCompatButtonTestCallForwarding.setVisibility(View.INVISIBLE);
                linearLayoutCompatButtonSetupRelease.setVisibility(View.INVISIBLE);
                linearLayoutCompatButtonCancel.setVisibility(View.INVISIBLE);

                buttonTestCallForwarding.setVisibility(View.INVISIBLE);
                buttonSetupRelease.setVisibility(View.INVISIBLE);
                buttonCancel.setVisibility(View.INVISIBLE);

                // The stored release code is passed through ussdToCallableUri; a missing key
                // yields "tel:-".
                Uri calluri = ussdToCallableUri("tel:" + sharedPref.getString("KEY_CALL_FW_RELEASE", "-"));

                // Debug builds dial a test number instead of the release code
                boolean isDebuggable = (0 != (ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
                if (isDebuggable) {
                    calluri = ussdToCallableUri("tel:5555550100");
                }

                callIntent.setData(calluri);

                // Every branch starts the same ACTION_CALL intent; the SDK and permission checks
                // only change which message is logged.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                        Log.cwd(TAG, "20230414 Manifest.permission.CALL_PHONE == PackageManager.PERMISSION_GRANTED");

                        getActivity().startActivity(callIntent);
                    } else {
                        Log.cwd(TAG, "20230414 Manifest.permission.CALL_PHONE != PackageManager.PERMISSION_GRANTED");

                        getActivity().startActivity(callIntent);
                    }

                } else {
                    //OLD PHONES
                    getActivity().startActivity(callIntent);
                }


                progressBar.hide();

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textViewTitleArrow.setVisibility(View.VISIBLE);
                        textViewTitleArrow.setText("Click \"Phone calls\"");

                        imageViewArrowDownward.setVisibility(View.VISIBLE);
                    }
                }, 700);

                // The blink starts 2 s after dialing, after the arrow has appeared; the first run
                // hides it while img_bool is true.
                handler.postDelayed(r, 2000);
            }
        });

        linearLayoutCompatButtonCancel = viewFragment.findViewById(R.id.linear_button_cancel);
        buttonCancel = viewFragment.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                // Finds this page by the title string used as its tag, so removal works only when
                // it was added under that tag.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_forwarding_page_002));
                if (fragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    // commitAllowingStateLoss avoids an exception if the activity has already
                    // saved its state.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        });

        // These are looked up after the listeners are set, which works because the listeners read
        // them only when a click happens after onCreateView returns.
        progressBar = viewFragment.findViewById(R.id.progressBar);

        textViewTitleArrow = viewFragment.findViewById(R.id.titleArrow);
        // The prompt and arrow start GONE, so onResume does not move on until the release flow has
        // shown them.
        textViewTitleArrow.setVisibility(View.GONE);

        imageViewArrowDownward = (AppCompatImageView) viewFragment.findViewById(R.id.imageview_arrow_downward);
        imageViewArrowDownward.setVisibility(View.GONE);


        return viewFragment;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Acts on MainActivity.instance() rather than the context argument.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        // API 27 added the Activity methods setShowWhenLocked and setTurnScreenOn; older versions
        // get the same effect from window flags, including FLAG_DISMISS_KEYGUARD.
        if (Build.VERSION.SDK_INT >= 27) {
            ma.setShowWhenLocked(true);
            ma.setTurnScreenOn(true);

            ma.getWindow().addFlags((WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
            Log.cwd(TAG, "20220415 - onAttach() - FLAG_KEEP_SCREEN_ON");
        } else {
            ma.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        if (getActivity() == null) {
            return;
        }
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.VISIBLE);

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 27) {
            ma.setShowWhenLocked(false);
            ma.setTurnScreenOn(false);

            ma.getWindow().clearFlags((WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        } else {
            ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null) {
            return;
        }
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);

        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.GONE);

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        ma.runOnUiThread(new Runnable() {
            public void run() {
                ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.cwd(TAG, "20220428 - onResume()");

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // Returning from the dialer while the arrow shows moves on to page 003
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {

                if (Build.VERSION.SDK_INT >= 26) {
                    // Only visibility is tested, so the blink's alpha state does not matter: an
                    // arrow faded to 0 by r still counts as visible.
                    if (imageViewArrowDownward.getVisibility() == View.VISIBLE) {
                        imageViewArrowDownward.setVisibility(View.GONE);

                        progressBar.hide();

                        Fragment fragment = new SettingsCallForwardingPage003Fragment();

                        FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();

                        ft.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);

                        // Page 003 is added rather than replaced, so this page stays beneath it,
                        // and it is tagged with page 003's title string.
                        ft.add(R.id.nav_host_fragment, fragment, ma.getString(R.string.title_settings_call_forwarding_page_003));

                        ft.commitAllowingStateLoss();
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

    @Override
    public void onStop() {
        super.onStop();

        // Whenever this page stops, it restores the bars and cancels the blink chain. It removes
        // itself by its title tag unless the release dial is in progress.
        if (getActivity() == null) {
            return;
        }
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.VISIBLE);

        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_forwarding_page_002));
        // The page removes itself only while the release button is visible. Once release has been
        // tapped the button is INVISIBLE, so leaving for the dialer keeps the page for onResume to
        // continue.
        if (fragment != null && buttonSetupRelease.getVisibility() == View.VISIBLE) {
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        // Stops the blink chain; the arrow keeps its visibility, so the onResume check is
        // unaffected.
        handler.removeCallbacks(r);


    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("20201015", "onConfigurationChanged");
    }

    // Builds a tel: URI, encoding '#' so USSD codes can be dialed
    private Uri ussdToCallableUri(String ussd) {

        String uriString = "";

        // The prefix is added only when it is missing; the callers shown always pass a string
        // starting with "tel:".
        if(!ussd.startsWith("tel:"))
            uriString += "tel:";

        for(char c : ussd.toCharArray()) {

            // '#' becomes "%23" because Uri.parse would otherwise read it as the start of a
            // fragment and cut it from the number. For example, "tel:*12#" becomes "tel:*12%23".
            if(c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }

        return Uri.parse(uriString);
    }

    public void doBackButton(){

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
