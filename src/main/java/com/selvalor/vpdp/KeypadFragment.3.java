package com.selvalor.vpdp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.Connection;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;
import org.linphone.core.LinphoneNatPolicy;

public class KeypadFragment extends Fragment {
    private static final String TAG = KeypadFragment.class.getSimpleName();

    private SharedPreferences sharedPref;
    private MyApplication myApp;

    private AppCompatTextView textViewPhoneName;
    private AppCompatEditText textViewPhoneNumber;
    private String contactsPhoneNumber = "";

    private Boolean isVisible = false;

    @Override
    public void onPause() {
        super.onPause();
        Log.cwd(TAG, "20210602 LifeCycle : onPause() ");

        isVisible = false;

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

    }

    /**
     * Clearing the app-level keypad text here means the next onResume shows an empty number and
     * name, unless the call branch or the fixed-number rule fills them.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.cwd(TAG, "20210602 LifeCycle : onStop() ");

        // Reset the keypad number and name
        myApp.keypadTextViewPhoneNumber = "";
        myApp.keypadTextViewPhoneName = "";

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.cwd(TAG, "20210602 onDestory()");

        MainActivity mainActivity = MainActivity.instance();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        if ((LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) &&
                LinphoneManager.getLc().getCurrentCall() == null) {
            BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.cwd(TAG, "20230921 20210602 LifeCycle : onResume() ");
        Log.d("20200729", "onResume()");

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        Log.cwd(TAG, "20230921 myApp.connectionService : " + myApp.connectionService);

        // Call details are shown only when connectionService is 1, a connection exists, the API
        // level is 23 or higher, and innoCapState is neither 0 nor 9. Any connection state other
        // than dialing, ringing or active leaves the fields as they were.
        if (myApp.connectionService == 1) {
            if (myApp.voipConnection != null) {
                if (android.os.Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                    Log.cwd(TAG, "20230921 myApp.voipConnection.getState() : " + myApp.voipConnection.getState());
                    Log.cwd(TAG, "20230921 myApp.docUserNumber : " + myApp.docUserNumber);
                    Log.cwd(TAG, "20230921 myApp.innoCapState : " + myApp.innoCapState);

                    if ((myApp.innoCapState != 0) &&
                            (myApp.innoCapState != 9)) {
                        if (myApp.voipConnection.getState() == Connection.STATE_DIALING) {
                            // The number is formatted for display but stripped of separators
                            // before the contact lookup, so the lookup gets digits only.
                            setTextView_phoneNumber(Lf_PhoneFormat.number(myApp.docUserNumber));
                            setTextView_phoneName(mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.docUserNumber)));

                            displayProgressBar(true);
                        } else if (myApp.voipConnection.getState() == Connection.STATE_RINGING) {
                            setTextView_phoneNumber(Lf_PhoneFormat.number(myApp.docUserNumber));
                            setTextView_phoneName(mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.docUserNumber)));

                            displayProgressBar(true);
                        } else if (myApp.voipConnection.getState() == Connection.STATE_ACTIVE) {
                            setTextView_phoneNumber(Lf_PhoneFormat.number(myApp.docUserNumber));
                            setTextView_phoneName(mainActivity.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.docUserNumber)));

                            displayProgressBar(true);
                        }

                    }

                }
            }
        }

        // Remove the live caption view when no call is in progress
        if ( (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) ) {
            // The live caption screen is removed only when the core exists and has zero calls.
            // commitAllowingStateLoss lets the removal commit even after the activity state is
            // saved, at the cost of that change not being restored.
            LiveCaptionViewFragment liveCaptionViewFragment = (LiveCaptionViewFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_live_caption_view));
            if (liveCaptionViewFragment != null) {
                if (LinphoneManager.getLc().getCallsNb() == 0) {
                    FragmentTransaction ft_destroy = mainActivity.getSupportFragmentManager().beginTransaction();
                    ft_destroy.remove(liveCaptionViewFragment);
                    ft_destroy.commitAllowingStateLoss();

                }
            }

        }

        // TO DO : DARK MODE will work?
        boolean bAutoDarkMode = sharedPref.getBoolean("PREF_AUTO_DARK_MODE", false);
        String selectedColorTheme = sharedPref.getString("PREF_COLOR_THEME", "LIGHT");

        // Recents Tab Missed Call Display
        if (sharedPref.getBoolean("RECENTS_MISSED_CALL_FLAG", false)) {
            // This only turns the red dot on. Nothing in this method clears it.
            mainActivity.displayRecentsTabRedDot(true);
        }

        // Permission check : Notification, BT, Microphone & Location
        if (sharedPref.getBoolean("ON_BOARDING_DONE", false)) {
            Log.cwd(TAG, "20220711 03 - ON_BOARDING_DONE : true");

            if (sharedPref.getBoolean("APP_ACTION_REGISTER", false)) {
                Log.cwd(TAG, "20220711 03 - APP_ACTION_REGISTER : true");

                // Permission prompts run only while the keypad item is selected in the bottom
                // navigation.
                BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
                if (navView.getSelectedItemId() == R.id.navigation_keypad) {
                    Log.cwd(TAG, "20220711 03 - BottomNavigationView : navigation_keypad");

                    // The microphone result is read here but decides only the later branch, which
                    // prompts either for location or for the microphone, never both in one resume.
                    int nMic = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.RECORD_AUDIO);

                    // Check the Posting Notification Permission
                    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mainActivity.getApplicationContext());
                    // On API 32 and lower there is no runtime notification permission, so the
                    // enabled-state check is used instead. On these versions both the notification
                    // dialog and the Bluetooth dialog can be queued in the same resume.
                    if (( ! notificationManagerCompat.areNotificationsEnabled()) && (android.os.Build.VERSION.SDK_INT <=  Build.VERSION_CODES.S_V2) ) {
                        postNotificationEnableDialogueV2();
                    }

                    // On API 33 and higher, the Bluetooth prompt waits until notifications are
                    // granted. Until then only the notification prompt is shown.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        int nPostNotification = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.POST_NOTIFICATIONS);
                        int nBluetoothConnect = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.BLUETOOTH_CONNECT);

                        if (nPostNotification == PackageManager.PERMISSION_GRANTED) {
                            if (nBluetoothConnect != PackageManager.PERMISSION_GRANTED) {
                                // The dialog is posted once for every visible KeypadFragment in
                                // the manager. The log line repeats for each fragment.
                                for (Fragment fragment : mainActivity.getSupportFragmentManager().getFragments()) {
                                    Log.cwd(TAG, "20220711 03 - ma.getSupportFragmentManager().getFragments() : " + mainActivity.getSupportFragmentManager().getFragments().size());

                                    if ((fragment != null) && fragment.isVisible()) {
                                        Log.cwd(TAG, "20220711 03 - fragment.isVisible()");

                                        if (fragment instanceof KeypadFragment) {
                                            Log.cwd(TAG, "20220711 03 - fragment : KeypadFragment");

                                            Log.cwd(TAG, "20221210 - BLUETOOTH_CONNECT: !GRANTED");
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    bluetoothConnectEnableDialogueV2();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } else {
                            postNotificationEnableDialogueV2();
                        }

                    } else {
                        // BLUETOOTH_CONNECT is a runtime permission only from API 31, so nothing
                        // is checked below that.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            int nBluetoothConnect = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.BLUETOOTH_CONNECT);
                            if (nBluetoothConnect != PackageManager.PERMISSION_GRANTED) {
                                for (Fragment fragment : mainActivity.getSupportFragmentManager().getFragments()) {
                                    Log.cwd(TAG, "20220711 03 - ma.getSupportFragmentManager().getFragments() : " + mainActivity.getSupportFragmentManager().getFragments().size());

                                    if ((fragment != null) && fragment.isVisible()) {
                                        Log.cwd(TAG, "20220711 03 - fragment.isVisible()");

                                        if (fragment instanceof KeypadFragment) {
                                            Log.cwd(TAG, "20220711 03 - fragment : KeypadFragment");

                                            Log.cwd(TAG, "20221210 - BLUETOOTH_CONNECT: !GRANTED");
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    bluetoothConnectEnableDialogueV2();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Location is requested only after the microphone is granted. Without the
                    // microphone, the microphone prompt is shown instead.
                    if (nMic == PackageManager.PERMISSION_GRANTED) {
                        int locationFlag = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION);

                        Log.cwd(TAG, "20220711 03 - ACCESS_FINE_LOCATION : " + locationFlag);
                        if (locationFlag != PackageManager.PERMISSION_GRANTED) {

                            if (mainActivity != null) {
                                for (Fragment fragment : mainActivity.getSupportFragmentManager().getFragments()) {
                                    Log.cwd(TAG, "20220711 03 - ma.getSupportFragmentManager().getFragments() : " + mainActivity.getSupportFragmentManager().getFragments().size());

                                    if ((fragment != null) && fragment.isVisible()) {
                                        Log.cwd(TAG, "20220711 03 - fragment.isVisible()");

                                        if (fragment instanceof KeypadFragment) {
                                            Log.cwd(TAG, "20220711 03 - fragment : KeypadFragment");

                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    gpsServiceEnableDialogueV2();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } else {
                            Log.cwd(TAG, "20220711 03 - ACCESS_FINE_LOCATION : ALLOWED");
                            // The stored notice time is reset to 0 on every resume while location
                            // is granted.
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putLong("KEY_GPS_ENABLE_NOTI_TIME", 0);
                            editor.apply();
                        }

                    } else {
                        for (Fragment fragment : mainActivity.getSupportFragmentManager().getFragments()) {
                            if (fragment != null) {
                                Log.cwd(TAG, "20220711 03 - ma.getSupportFragmentManager().getFragments() : " + mainActivity.getSupportFragmentManager().getFragments().size());

                                if (fragment.isVisible()) {
                                    Log.cwd(TAG, "20220711 03 - fragment.isVisible()");

                                    if (fragment instanceof KeypadFragment) {
                                        Log.cwd(TAG, "20220711 03 - fragment : KeypadFragment");

                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                recordAudioEnableDialogueV2();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        // Any connection type other than 1 or 2 shows this dialog and returns. Everything later in
        // onResume is then skipped: the NAT policy change, the keypad text, the navigation and
        // toolbar visibility, the window flags and setting isVisible back to true.
        int connType = mainActivity.getConnectionType(mainActivity);
        if (connType != 1 && connType != 2) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(mainActivity, android.R.style.Theme_Material_Dialog_Alert);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                builder = new AlertDialog.Builder(mainActivity, R.style.AlertDialogStyle1);
            } else {
                builder = new AlertDialog.Builder(mainActivity);
            }

            builder.setMessage(getString(R.string.dialog_unsupported_data_network) + "\n" +
                    getString(R.string.dialog_please_turn_on_wifi) + "\n");
            builder.setTitle(getString(R.string.app_name));
            // Pressing OK clears the shared reference, so the next resume on an unsupported
            // network can build and show a fresh dialog.
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    myApp.trunOnWiFiDialog101 = null;
                }
            });

            // Only one of these dialogs is kept in myApp. If it is still showing, onResume returns
            // here without building a second one, and the rest of onResume is skipped as well.
            if (myApp.trunOnWiFiDialog101 != null) {
                if (myApp.trunOnWiFiDialog101.isShowing()) return;
            }

            AlertDialog trunOnWiFiDialog101;
            // An exception from create or show is only printed. onResume still returns below.
            try {
                trunOnWiFiDialog101 = builder.create();
                myApp.trunOnWiFiDialog101 = trunOnWiFiDialog101;
                Window window = myApp.trunOnWiFiDialog101.getWindow();
                if (window != null) {
                    window.setGravity(Gravity.CENTER);
                }

                myApp.trunOnWiFiDialog101.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        // Use STUN instead of ICE while no call is in progress
        if ((connType == 1) ||
                (connType == 2)) {
            // The policy is changed only while the core exists with no call in progress, and only
            // if ICE is currently enabled. After one pass ICE is off, so later resumes leave the
            // policy as it is.
            if ((LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) &&
                    (LinphoneManager.getLc().getCallsNb() == 0)) {
                LinphoneNatPolicy policy = LinphoneManager.getLc().getNatPolicy();
                if (policy != null) {
                    if (policy.iceEnabled()) {
                        policy.enableStun(true);
                        policy.enableIce(false);
                        policy.enableTurn(false);
                        policy.enableUpnp(false);

                        // Set STUN server depending on the registration server
                        try {
                            if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.provider.example")) {
                                policy.setStunServer("stun.sip.provider.example");
                            } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.provider.example")) {
                                policy.setStunServer("stun-tb.sip.provider.example");
                            } else {
                                policy.setStunServer("stun.sip.provider.example");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            policy.setStunServer("stun.sip.provider.example");
                        }

                        // The edited policy is handed back to the core here, after STUN, ICE, TURN
                        // and UPnP have all been set.
                        LinphoneManager.getLc().setNatPolicy(policy);
                    }
                }
            }
        }

        AudioManager audioManager = (AudioManager)mainActivity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMicrophoneMute(false);
        }

        LinphoneManager.getLcIfManagerNotDestroyedOrNull();

        // This is set to true only when onResume gets this far. An early return for a missing
        // activity or the network dialog leaves it false from onPause.
        isVisible = true;

        String strStripSeparators = PhoneNumberUtils.stripSeparators(myApp.keypadTextViewPhoneNumber);

        String strFromNumber = "";
        // If the stored keypad number is null, strFromNumber stays empty and the field is cleared.
        if (myApp.keypadTextViewPhoneNumber != null) {
            // With an empty keypad number and a contacts number ending in this suffix, the fixed
            // international number is shown instead of the stored text.
            if((myApp.keypadTextViewPhoneNumber.equalsIgnoreCase(""))
                    && (contactsPhoneNumber.endsWith("5555550100"))) {
                strFromNumber = Lf_PhoneFormat.number("+15555550100");

            } else {
                strFromNumber = Lf_PhoneFormat.number(strStripSeparators);
            }
        }

        textViewPhoneNumber.setText(strFromNumber);
        textViewPhoneName.setText(myApp.keypadTextViewPhoneName);

        // The bottom navigation is shown only after both registration and onboarding are done, and
        // never while onboarding page 003 is visible.
        boolean onboardingpage003_visibility_flag = sharedPref.getBoolean("APP_ACTION_REGISTER", false) &&
                                                    sharedPref.getBoolean("ON_BOARDING_DONE", false) ? true :false;
        NewOnboardingPage003Fragment newOnboardingPage003Fragment = (NewOnboardingPage003Fragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_new_onboarding_page003));
        if (newOnboardingPage003Fragment != null && newOnboardingPage003Fragment.isVisible()) {
            onboardingpage003_visibility_flag = false;
        }

        if (onboardingpage003_visibility_flag) {
            // onResume already runs on the main thread, so runOnUiThread runs this immediately
            // instead of queueing it.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
                    navView.setVisibility(View.VISIBLE);
                    // The toolbar stays visible only while an activation fragment is present.
                    // Otherwise it is hidden.
                    ActivationFragment activationFragment = (ActivationFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_activation));
                    if (activationFragment != null) {
                        Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar);
                        toolbar.setVisibility(View.VISIBLE);
                    } else {
                        Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar);
                        toolbar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar);
            toolbar.setVisibility(View.GONE);
            BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
            navView.setVisibility(View.GONE);
        }

        displayEnableDisableAddContact();

        if (sharedPref.getBoolean("APP_ACTION_REGISTER", false) &&
                sharedPref.getBoolean("ON_BOARDING_DONE", false)) {
            if (( ! sharedPref.getBoolean("IMPORTANT_NOTICE_DONE", false) ) &&
                    (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) &&
                    (LinphoneManager.getLc().getCallsNb() == 0)) {

                // After 1000 ms the notice screen is added, but only if no fragment with its tag
                // exists yet. The try also covers getString throwing if this fragment is no longer
                // attached when the runnable runs.
                mainActivity.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Fragment fragment_dialog = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_new_onboarding_page019));
                            if (fragment_dialog == null) {
                                NewOnboardingPage019Fragment newOnboardingPage019Fragment = new NewOnboardingPage019Fragment();
                                FragmentTransaction ft_dialog = mainActivity.getSupportFragmentManager().beginTransaction();
                                ft_dialog.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                ft_dialog.add(R.id.nav_host_fragment, newOnboardingPage019Fragment, getString(R.string.title_new_onboarding_page019));
                                ft_dialog.addToBackStack(null);
                                ft_dialog.commitAllowingStateLoss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }

            Log.cwd(TAG, "20220503 - SELVALOR_TEST_CALL : " + sharedPref.getString("SELVALOR_TEST_CALL", "NONE"));
            // The stored flag is set to NO in both branches before the screen is added, so the
            // test call screen is shown at most once. If a fragment with that tag already exists,
            // only the flag is reset.
            if (sharedPref.getString("SELVALOR_TEST_CALL", "NONE").equalsIgnoreCase("YES") &&
                    (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) &&
                    (LinphoneManager.getLc().getCallsNb() == 0)) {
                // Show the Test Call TRY screen once

                mainActivity.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Fragment fragment_dialog = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_new_test_call_try));
                            if (fragment_dialog != null) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("SELVALOR_TEST_CALL", "NO");
                                editor.apply();
                                myApp.bSelvaLorTestCallFlag = false;
                            } else {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("SELVALOR_TEST_CALL", "NO");
                                editor.apply();
                                myApp.bSelvaLorTestCallFlag = false;

                                NewTestCallTryFragment newTestCallTryFragment = new NewTestCallTryFragment();
                                FragmentTransaction ft_dialog = mainActivity.getSupportFragmentManager().beginTransaction();
                                ft_dialog.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                ft_dialog.add(R.id.nav_host_fragment, newTestCallTryFragment, getString(R.string.title_new_test_call_try));
                                ft_dialog.addToBackStack(null);
                                ft_dialog.commitAllowingStateLoss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        }

        // While at least one call exists, the activity shows over the lock screen, turns the
        // screen on and keeps it on. With no calls, all of these are cleared.
        boolean bCallFlag = ((LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) &&
                (LinphoneManager.getLc().getCallsNb() >= 1)) ? true : false;
        if (bCallFlag) {
            if ( ( LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) &&
                    (LinphoneManager.getLc().getCallsNb() >= 1) ) {
                // API 27 and higher use the activity methods. Older versions need the equivalent
                // window flags, and the else branch below clears the same set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    mainActivity.setShowWhenLocked(true);
                    mainActivity.setTurnScreenOn(true);
                    // Keep the screen on during the call
                    mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Log.cwd(TAG, "20221226 20220415 - onAttach() - FLAG_KEEP_SCREEN_ON");
                } else {
                    mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    );
                }
            }

            // The bottom navigation is hidden for the whole call, overriding the visibility set
            // earlier in this method.
            BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
            navView.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                Log.cwd(TAG, "20230512 05 011");
                mainActivity.setShowWhenLocked(false);
                mainActivity.setTurnScreenOn(false);
                mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                );
            }
        }

        // Any contacts sync screen is removed whenever the keypad resumes.
        Fragment fragment = (Fragment) getActivity().getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_contacts_sync));
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        Log.cwd(TAG, "20220711 02 - onResume()");



    }

    /**
     * Returns without effect when the fragment is not attached. Unlike onResume, this always shows
     * the bottom navigation and hides the toolbar.
     */
    public void setupToolbar() {
        if (getActivity() == null) {
            return;
        }

        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);
        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);

        LinearLayout toolbarBtnLayout1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        toolbarBtnLayout1.setVisibility(View.GONE);
        LinearLayout toolbarBtnLayout2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        toolbarBtnLayout2.setVisibility(View.GONE);
        LinearLayout toolbarBtnLayout3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        toolbarBtnLayout3.setVisibility(View.GONE);
        LinearLayout toolbarBtnLayout4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        toolbarBtnLayout4.setVisibility(View.GONE);

        AppCompatTextView toolbarTitle1 = getActivity().findViewById(R.id.toolbar_title1);
        toolbarTitle1.setText("");

        AppCompatImageButton toolbarBtn1 = getActivity().findViewById(R.id.toolbar_btn1);
        // INVISIBLE keeps these buttons' space in the toolbar layout, whereas the button layouts
        // above are GONE and take no space.
        toolbarBtn1.setVisibility(View.INVISIBLE);
        AppCompatImageButton toolbarBtn2 = getActivity().findViewById(R.id.toolbar_btn2);
        toolbarBtn2.setVisibility(View.INVISIBLE);
        AppCompatImageButton toolbarBtn3 = getActivity().findViewById(R.id.toolbar_btn3);
        toolbarBtn3.setVisibility(View.INVISIBLE);

        AppCompatButton toolbarBtn4 = getActivity().findViewById(R.id.toolbar_btn4);
        // This button only logs when clicked.
        toolbarBtn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("20200729", "Contacts_toolbarButton1");
            }
        });
    }

}
