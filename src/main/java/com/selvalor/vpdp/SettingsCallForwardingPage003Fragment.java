/*
 * Runs the final page of the call-forwarding flow, which shows a ten-second countdown and then the
 * result. It reads the "KEY_CALL_FW" preference to choose the title. On resume it starts a Timer
 * that ticks once a second on a background thread and posts each change to the UI thread. At 5 it
 * sends a call-forwarding feature request through the application-wide TcpFeatureCtrl. At 0 it
 * shows the outcome, stores a CALLER_ID preference, sends a caller-ID request through
 * TcpCallerIdCtrl and reveals the done button. While attached, the host window shows over the lock
 * screen and stays on, and the top toolbar and bottom navigation are hidden between onStart and
 * onStop.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Timer;
import java.util.TimerTask;

public class SettingsCallForwardingPage003Fragment extends Fragment {
    /**
     * Tag passed to Log.cwd for every log line written by this fragment.
     */
    private static final String TAG = "SettingsCallForwardingPage003Fragment";
    private Fragment me;

    private SharedPreferences sharedPref;

    private View viewFragment;
    private AppCompatTextView textViewTitle, textViewMessage, textViewTimer;
    private AppCompatButton buttonCancel;
    private LinearLayoutCompat linearLayoutCompatButtonCancel;
    /**
     * Shown in onStart and hidden on the UI thread when the countdown reaches 0.
     */
    public ContentLoadingProgressBar progressBar;

    private OnFragmentInteractionListener mListener;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private MyApplication myApp;

    /**
     * Seconds left in the countdown, set to 10 in onResume. The Timer thread decrements it, so the
     * UI thread only ever receives a copied snapshot of it.
     */
    private int timerValue = 0;

    /**
     * Kept so onPause can cancel the running countdown. Each onResume replaces it with a fresh
     * Timer.
     */
    private Timer timer;


    public SettingsCallForwardingPage003Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsCallForwardingPage003Fragment.
     */
    public static SettingsCallForwardingPage003Fragment newInstance(String param1, String param2) {
        SettingsCallForwardingPage003Fragment fragment = new SettingsCallForwardingPage003Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two string arguments are only copied into mParam1 and mParam2 here. Without
        // arguments both stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_call_forwarding_page_003, container, false);

        // Without a host activity or a MainActivity instance, the bare layout is returned and
        // myApp, sharedPref and the view fields are left unset.
        if (getActivity() == null) {
            return viewFragment;
        }

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return viewFragment;
        }

        myApp = ((MyApplication) ma.getApplicationContext());
        // The same private "preferences" file is read for KEY_CALL_FW and written with CALLER_ID
        // when the countdown ends.
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        me = this;


        textViewTitle = viewFragment.findViewById(R.id.title);
        textViewMessage = viewFragment.findViewById(R.id.message);
        textViewTimer = viewFragment.findViewById(R.id.textview_timer);

        // 讀取目前是否為轉撥模式
        boolean isCallForwarding = sharedPref.getBoolean("KEY_CALL_FW", false);

        // Only the title depends on the forwarding flag, because both branches set the same
        // two-step message.
        if(isCallForwarding) {
            textViewTitle.setText("Release Call Forwarding");
            textViewMessage.setText("1. Press OK when the alarm is displayed.\n\n" +
                    "2. We are currently testing your call forwarding setup with your wireless carrier.");
        } else {
            textViewTitle.setText("Setup Call Forwarding");
            textViewMessage.setText("1. Press OK when the alarm is displayed.\n\n" +
                    "2. We are currently testing your call forwarding setup with your wireless carrier.");
        }

        linearLayoutCompatButtonCancel = viewFragment.findViewById(R.id.linear_button_cancel);
        buttonCancel = viewFragment.findViewById(R.id.button_cancel);
        buttonCancel.setText(ma.getString(R.string.button_done));
        // The done button removes pages 001, 002 and 003 by their string-resource tags. Each
        // removal is committed in its own transaction with commitAllowingStateLoss, so it still
        // goes through after the activity has saved its state.
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                Fragment frag;

                frag = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings_call_forwarding_page_001));
                if (frag != null) {
                    ma.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    ma.getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
                    Log.cwd(TAG, "20220429 - fragment remove: settings_call_forwarding_page_001");
                }

                frag = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_settings_call_forwarding_page_002));
                if (frag != null) {
                    ma.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    ma.getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
                    Log.cwd(TAG, "20220429 - fragment remove: settings_call_forwarding_page_002");
                }

                frag = ma.getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_forwarding_page_003));
                if (frag != null) {
                    ma.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    ma.getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
                    Log.cwd(TAG, "20220429 - fragment remove: settings_call_forwarding_page_003");
                }

                // Refreshes the features list adapter held on the application object, if one
                // exists, so its rows are redrawn once the flow closes.
                if (myApp.adapter_settingsSelvaLorFeatures != null) {
                    myApp.adapter_settingsSelvaLorFeatures.notifyDataSetChanged();
                }
            }
        });

        textViewTitle.setVisibility(View.VISIBLE);
        textViewMessage.setVisibility(View.VISIBLE);
        // The done button and its container stay invisible, though still laid out, until the
        // countdown reaches 0.
        linearLayoutCompatButtonCancel.setVisibility(View.INVISIBLE);
        buttonCancel.setVisibility(View.INVISIBLE);

        progressBar = viewFragment.findViewById(R.id.progressBar);


        return viewFragment;
    }

    /**
     * Forwards the URI to mListener and does nothing while it is null. onDetach sets it back to
     * null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // From API 27, Activity.setShowWhenLocked and setTurnScreenOn replace the window flags.
        // Older devices get the equivalent flags, including keyguard dismissal, in a single
        // addFlags call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ma.setShowWhenLocked(true);
            ma.setTurnScreenOn(true);
            ma.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.cwd(TAG, "20220415 - onAttach() - FLAG_KEEP_SCREEN_ON");
        } else {
            ma.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
     }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped first, so onButtonPressed becomes a no-op even if the early
        // returns below are taken.
        mListener = null;

        if (getActivity() == null) {
            return;
        }

        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);

        // Undoes exactly what onAttach set, matching the same API-level split, so the screen may
        // lock and sleep normally again.
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ma.setShowWhenLocked(false);
            ma.setTurnScreenOn(false);
            ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null) {
            return;
        }

        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.GONE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.GONE);

        // ContentLoadingProgressBar may delay its appearance briefly. It is hidden again on the UI
        // thread when the countdown ends.
        progressBar.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.cwd(TAG, "20220428 - onResume()");

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // The task captures the local t rather than the field. onPause nulls the field, but the
        // task can still cancel its own Timer when it reaches 0.
        final Timer t = new Timer();
        timer = t;
        // Both branches start the countdown at 10 seconds.
        if(sharedPref.getBoolean("KEY_CALL_FW", false)) {
            timerValue = 10;
        } else {
            timerValue = 10;
        }

        textViewTimer.setVisibility(View.VISIBLE);
        // Shows the starting value before the first tick replaces it.
        textViewTimer.setText(String.valueOf(timerValue));

        // 每秒倒數一次: 剩 5 時送出轉撥設定, 剩 0 時顯示結果
        t.schedule(new TimerTask() {
            @Override
            public void run() {

                // With a delay of 0 and a period of 1000 ms, the first tick runs immediately. The
                // display goes 10 to 9 at 0 s, reaches 5 at 4 s, where the request is sent, and
                // reaches 0 at 9 s, where the result is shown.
                timerValue--;
                Log.cwd(TAG, "20220506 - timerValue: " + timerValue);
                // Copied into a final local so the posted Runnable shows this tick's value, not
                // whatever a later tick has written by the time it runs.
                final int currentValue = timerValue;
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textViewTimer.setText(String.valueOf(currentValue));
                    }
                });

                // The preference is read again on the UI thread at this moment. When forwarding is
                // currently on, the value "0" is sent. When it is off, "1" is sent.
                if(timerValue == 5) {
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // 判斷是否為轉撥模式, 是否要關閉轉撥功能
                            boolean isCallForwarding = sharedPref.getBoolean("KEY_CALL_FW", false);
                            if (isCallForwarding) {
                                TcpFeatureCtrl tcpFeatureCtrl;
                                // Reuses the controller held by the application. If none exists,
                                // it creates one bound to MainActivity and stores it, so later
                                // screens share the same instance.
                                tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
                                if (tcpFeatureCtrl == null) {
                                    tcpFeatureCtrl = new TcpFeatureCtrl(ma);
                                    myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
                                }

                                // The type and value are recorded on the application object as
                                // well as passed to the call, so they mirror the request just
                                // sent.
                                myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_SET;
                                myApp.featureValue = "0";

                                // Any exception from the request is only printed. The countdown
                                // carries on to 0 either way.
                                try {
                                    tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_SET, "0");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                TcpFeatureCtrl tcpFeatureCtrl;
                                tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
                                if (tcpFeatureCtrl == null) {
                                    tcpFeatureCtrl = new TcpFeatureCtrl(ma);
                                    myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
                                }

                                myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_SET;
                                myApp.featureValue = "1";

                                try {
                                    tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_CALL_FORWARDING_SET, "1");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
                } else if(timerValue == 9) {

                } else if(timerValue == 0) {

                    // 停止倒數計時
                    t.cancel();

                    // Result handling runs on the UI thread after t.cancel(), so no further ticks
                    // follow and this block runs once per countdown.
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.hide();

                            // 判斷是否為轉撥模式, 是否要關閉轉撥功能
                            boolean isCallForwarding = sharedPref.getBoolean("KEY_CALL_FW", false);
                            // The flag is read again here. When it is false, the "Done" text is
                            // shown and the caller ID is set to the R.string.selvalor_number text
                            // with type MIPX_CALLER_ID_CU_NUMBER.
                            if (!isCallForwarding) {
                                textViewTitle.setText("Done");
                                textViewMessage.setText("Calls to your regular cell phone number " +
                                        "will no longer be forwarded to SelvaLor for captioning. Note that we have also set your Outbound Caller ID " +
                                        "to your SelvaLor number.");

                                // 更新 Caller ID
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // apply() writes the preference asynchronously, so the UI thread
                                // is not blocked.
                                editor.putString("CALLER_ID", ma.getString(R.string.selvalor_number));
                                editor.apply();

                                // The caller-ID type is assigned on the application object before
                                // ready_TCP_CALLER_ID_CTRL(), which itself takes no arguments.
                                myApp.callerIdType = ParameterID.MIPX_CALLER_ID_CU_NUMBER;
                                TcpCallerIdCtrl tcpCallerIdCtrl;
                                tcpCallerIdCtrl = myApp.getTcpCallerIdCtrl();
                                // Same reuse-or-create pattern as the feature controller, stored
                                // back on the application object.
                                if (tcpCallerIdCtrl == null) {
                                    tcpCallerIdCtrl = new TcpCallerIdCtrl(ma);
                                    myApp.setTcpCallerIdCtrl(tcpCallerIdCtrl);
                                }

                                try {
                                    tcpCallerIdCtrl.ready_TCP_CALLER_ID_CTRL();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                myApp.getTcpFeatureCtrl();
                                if (tcpCallerIdCtrl != null) {
                                    try {
                                        // Cancels the controller's receive timer right after
                                        // sending. If that field is null, the resulting exception
                                        // is caught and printed.
                                        tcpCallerIdCtrl.TCP_CALLER_ID_CTRL_Rx_timer.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                // When forwarding is on, the success text is shown and the caller
                                // ID switches to the R.string.original_number text with type
                                // MIPX_CALLER_ID_ORIGINAL_NUMBER.
                                textViewTitle.setText("Success!");
                                textViewMessage.setText("Calls made to your regular cell phone number will be picked up through this app and captioned.");

                                // 更新 Caller ID
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("CALLER_ID", ma.getString(R.string.original_number));
                                editor.apply();

                                myApp.callerIdType = ParameterID.MIPX_CALLER_ID_ORIGINAL_NUMBER;
                                TcpCallerIdCtrl tcpCallerIdCtrl;
                                tcpCallerIdCtrl = myApp.getTcpCallerIdCtrl();
                                if (tcpCallerIdCtrl == null) {
                                    tcpCallerIdCtrl = new TcpCallerIdCtrl(ma);
                                    myApp.setTcpCallerIdCtrl(tcpCallerIdCtrl);
                                }

                                try {
                                    tcpCallerIdCtrl.ready_TCP_CALLER_ID_CTRL();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                myApp.getTcpFeatureCtrl();
                                if (tcpCallerIdCtrl != null) {
                                    try {
                                        // Same receive-timer cancellation as the other branch,
                                        // with failures caught and printed.
                                        tcpCallerIdCtrl.TCP_CALLER_ID_CTRL_Rx_timer.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Final state of the page: title, message and done button are visible,
                            // and the countdown number is hidden.
                            textViewTitle.setVisibility(View.VISIBLE);
                            textViewMessage.setVisibility(View.VISIBLE);
                            linearLayoutCompatButtonCancel.setVisibility(View.VISIBLE);
                            buttonCancel.setVisibility(View.VISIBLE);

                            textViewTimer.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.cwd(TAG, "20220428 - onPause()");

        // Leaving the page stops the countdown. The next onResume starts over from 10 with a new
        // Timer. If the pause comes after the tick at 5, the feature request has already been
        // sent.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both the activity and the MainActivity instance must exist before the views and fragment
        // manager below can be reached.
        if (getActivity() == null) {
            return;
        }

        if (MainActivity.instance() == null) {
            return;
        }

        ((Toolbar) getActivity().findViewById(R.id.top_toolbar)).setVisibility(View.VISIBLE);
        ((BottomNavigationView) getActivity().findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);

        // Calls the stored features fragment's onStart directly so that screen re-runs its
        // start-up logic when this page goes away.
        if (myApp.settingsSelvaLorFeaturesFragment != null) {
            myApp.settingsSelvaLorFeaturesFragment.onStart();
        }

        Fragment frag;

        // Removes this page from the fragment manager once it stops, so it is not shown again when
        // the activity returns.
        frag = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_forwarding_page_003));
        if (frag != null) {
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            getActivity().getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the change. The fragment keeps its views and countdown state across
        // configuration changes that the activity handles itself.
        Log.d("20201015", "onConfigurationChanged");
    }

    // converting USSD code to Uri, like #123 to %2323
    private Uri ussdToCallableUri(String ussd) {

        // Builds the URI by string concatenation, adding a "tel:" prefix unless the input already
        // has one.
        String uriString="";

        if(!ussd.startsWith("tel:"))
            uriString+="tel:";

        for(char c : ussd.toCharArray()) {

            // Only '#' is percent-encoded, because an unescaped '#' would start a URI fragment.
            // For example, "*#06#" becomes "tel:*%2306%23", and every other character is copied
            // unchanged.
            if(c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }

        return Uri.parse(uriString);
    }

    /**
     * Returns false for any activity, including null, without inspecting it.
     */
    public static boolean hasOpenedDialogs(FragmentActivity fragmentActivity) {
        return false;
    }

    public void doBackButton() {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
