/*
 * Shows whether the app is up to date, using flags kept on the shared application object, and
 * offers a button that opens the app's store listing when an update is flagged. onCreateView
 * inflates the layout, publishes this fragment on the application object, wires the update button
 * and configures the activity's shared toolbar. onResume fills in the version text and hides the
 * bottom navigation bar, and onPause shows it again. The toolbar's first button closes this screen
 * by removing the fragment in the navigation host and popping the back stack, then refreshes the
 * device information screen; doBackButton sends back presses through that same button.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class UpdateAvailableFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static int REQUEST_CONTACT = 9003;

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private MyApplication myApp;
    private SharedPreferences sharedPref;
    private View viewFragment;
    private AppCompatTextView textViewMessage;
    private AppCompatTextView textViewCurrentVersion;
    private AppCompatTextView textViewLatestVersion;
    private LinearLayoutCompat linearLayoutCompatButton;
    private AppCompatButton buttonUpdate;

    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult to run
     * before the fragment is created. When the permission is granted, the callback closes this
     * screen the same way the toolbar back button does.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // The result can arrive after the fragment has left its activity, and every later
                // step needs the activity.
                if(getActivity() == null) return;
                if (isGranted) {
                    // Close this screen once the permission has been granted
                    Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    // commitAllowingStateLoss does not throw if the activity has already saved its
                    // state, but the removal can then be lost if that state is later restored.
                    if (f != null) {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .remove(f).commitAllowingStateLoss();
                    }

                    try {
                        // popBackStackImmediate throws IllegalStateException once state is saved,
                        // so the pop runs inside a try block, and only when an entry exists.
                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        }
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

    public UpdateAvailableFragment() {
        // Required empty public constructor
    }

    /**
     * Used by triggerChooser to open the settings chooser; the returned result is only logged.
     */
    ActivityResultLauncher<Intent> mLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    android.util.Log.d("20200828", "onActivityResult");
                }
            });


    /**
     * The values go into the arguments bundle so they survive when the framework recreates the
     * fragment through the empty constructor.
     */
    public static UpdateAvailableFragment newInstance(String param1, String param2) {
        UpdateAvailableFragment fragment = new UpdateAvailableFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor directly, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_upate_available, container, false);

        MainActivity mainActivity = MainActivity.instance();
        // Without a MainActivity instance the bare layout is returned unwired, so myApp and every
        // view field stay null. onResume's try block relies on that null failing, and its catch
        // hides the views.
        if (mainActivity == null) return viewFragment;
        myApp = ((MyApplication) mainActivity.getApplicationContext());

        sharedPref = getActivity().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Publishes this instance on the application object, where other code can reach it.
        myApp.updateAvailableFragment = this;


        textViewMessage = (AppCompatTextView)viewFragment.findViewById(R.id.textview_message);
        textViewCurrentVersion = (AppCompatTextView)viewFragment.findViewById(R.id.textview_current_version);
        textViewLatestVersion = (AppCompatTextView)viewFragment.findViewById(R.id.textview_latest_version);
        linearLayoutCompatButton = (LinearLayoutCompat)viewFragment.findViewById(R.id.linearlayout_button_update);

        buttonUpdate = (AppCompatButton)viewFragment.findViewById(R.id.button_update);
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) return;

                // Open the app's store page
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme is handled by an installed store app. If none can take the
                // intent, ActivityNotFoundException is caught and the click does nothing visible.
                intent.setData(Uri.parse("market://details?id=" + mainActivity.getPackageName()));
                try {
                    mainActivity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });


        // Runs after myApp is set, because the toolbar title reads the update flag from it.
        setupToolbar();

        return viewFragment;
    }

    /**
     * Forwards to the listener when one is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onStart() {
        super.onStart();

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        // Contacts are refreshed only when READ_CONTACTS is already granted; this method never
        // asks for it.
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            mainActivity.updateContacts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        // The bottom navigation bar is hidden here and shown again in onPause, so the two calls
        // must stay paired.
        BottomNavigationView navigationView = (BottomNavigationView) mainActivity.findViewById(R.id.nav_view);

        if (navigationView != null) {
            navigationView.setVisibility(View.GONE);
        }

        // If myApp is null, reading its fields throws, and the catch hides every view and blanks
        // the message instead of crashing.
        try {
            textViewCurrentVersion.setText("Current Version : v" + myApp.currentAppVersion);

            // For example, with applicationUpdteAvailable false the message reads up to date and
            // the button row is gone. With true, the button and its row become visible.
            if (myApp.applicationUpdteAvailable == false) {
                textViewLatestVersion.setVisibility(View.GONE);
                buttonUpdate.setVisibility(View.GONE);
                linearLayoutCompatButton.setVisibility(View.GONE);
                textViewMessage.setText("Your app is up to date.");
            } else {
                textViewLatestVersion.setVisibility(View.GONE);
                buttonUpdate.setVisibility(View.VISIBLE);
                linearLayoutCompatButton.setVisibility(View.VISIBLE);
                textViewMessage.setText("There is a newer version of this app available");
            }

        } catch(Exception ex) {
            ex.printStackTrace();
            textViewCurrentVersion.setVisibility(View.GONE);
            textViewLatestVersion.setVisibility(View.GONE);
            buttonUpdate.setVisibility(View.GONE);
            linearLayoutCompatButton.setVisibility(View.GONE);
            textViewMessage.setText("");
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        BottomNavigationView navigationView = (BottomNavigationView) mainActivity.findViewById(R.id.nav_view);

        if (navigationView != null) {
            navigationView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The toolbar views belong to the activity and are shared between screens, so each screen
     * reconfigures them. Every lookup is cast and used without a null check, so the activity
     * layout must contain all of these ids.
     */
    public void setupToolbar() {
        if (getActivity() == null) return;
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        LinearLayout linearLayout1 = ((LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1));
        LinearLayout linearLayout2 = ((LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2));
        LinearLayout linearLayout3 = ((LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3));
        LinearLayout linearLayout4 = ((LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4));



        // Slots 1 and 4 stay in the layout and 2 and 3 collapse. The buttons inside slots 2 to 4
        // are then set INVISIBLE, which keeps their space without drawing them.
        linearLayout1.setVisibility(View.VISIBLE);
        linearLayout2.setVisibility(View.GONE);
        linearLayout3.setVisibility(View.GONE);
        linearLayout4.setVisibility(View.VISIBLE);

        {
            AppCompatTextView appCompatTextView1 = ((AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1));
            // The title is cleared first, so it stays blank if reading myApp throws below.
            appCompatTextView1.setText("");

            try {

                if (myApp.applicationUpdteAvailable == false) {
                    appCompatTextView1.setText(mainActivity.getString(R.string.up_to_date));
                } else {
                    appCompatTextView1.setText(mainActivity.getString(R.string.update_available));
                }

            } catch(Exception ex) {
                ex.printStackTrace();
            }

        }

        {
            AppCompatImageButton appCompatImageButton = ((AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1));
            appCompatImageButton.setVisibility(View.VISIBLE);
            // setOnClickListener replaces any earlier listener, so each call to setupToolbar
            // leaves exactly one back handler on this shared button.
            appCompatImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) return;
                    Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    if (f != null) {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .remove(f).commitAllowingStateLoss();
                    }

                    try {
                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        }
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }

                    // Restore the device information screen underneath
                    if (myApp.settingsDeviceInformationFragment != null) {
                        myApp.settingsDeviceInformationFragment.setupToolbar();
                        myApp.settingsDeviceInformationFragment.onStart();
                    }
                }
            });
        }

        {
            AppCompatImageButton appCompatImageButton = ((AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn2));
            appCompatImageButton.setVisibility(View.INVISIBLE);
        }

        {
            AppCompatImageButton appCompatImageButton = ((AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn3));
            appCompatImageButton.setVisibility(View.INVISIBLE);
        }

        {
            AppCompatButton appCompatButton = ((AppCompatButton) getActivity().findViewById(R.id.toolbar_btn4));
            appCompatButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Does nothing when READ_CONTACTS is already granted. When Android says a rationale should be
     * shown, the user is sent to the app's settings page; otherwise the system permission dialog
     * is launched.
     */
    private void requestContactPermission() {
        if (getActivity() == null) return;
        if (getContext() == null) return;
        getActivity().findViewById(R.id.main_layout);

        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_CONTACTS)) {
                triggerChooser();
            } else {
                requestPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);
            }
        }
    }

    private void triggerChooser() {
        if (getActivity() == null) return;

        // Open this app's system settings page
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package URI holding this app's package name, which tells the settings screen
        // which app's details to open.
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The settings intent is wrapped in a chooser with its own title and started through
        // mLauncher.
        Intent chooserIntent = Intent.createChooser(intent, "Open URL...");
        mLauncher.launch(chooserIntent);
    }

    /**
     * Back presses reuse the toolbar back button's click path, so setupToolbar must already have
     * installed its listener.
     */
    public void doBackButton() {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        AppCompatImageButton appCompatImageButton = mainActivity.findViewById(R.id.toolbar_btn1);
        appCompatImageButton.performClick();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
