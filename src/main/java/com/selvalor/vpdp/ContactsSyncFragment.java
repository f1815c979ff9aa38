/*
 * Fragment shown under the contacts tab that asks for read access to the device contacts. When its
 * view is created it shows the bottom navigation and toolbar, builds the prompt text and wires the
 * Allow button. A click on Allow runs requestContactPermission, which either shows the system
 * permission dialog through requestPermissionLauncher or opens this app's settings page through
 * triggerChooser and mLauncher. The three result launchers are field initializers, so they are
 * registered while the fragment is constructed, before it is created. The fragment removes itself
 * from the activity's fragment manager whenever it stops, and also when it starts while another
 * bottom tab is selected.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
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
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ContactsSyncFragment extends Fragment {
    private static final String TAG = ContactsSyncFragment.class.getName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static int REQUEST_CONTACT = 9003;

    private OnFragmentInteractionListener mListener;
    private SharedPreferences sharedPref;

    private MyApplication myApp;

    private String mParam1;
    private String mParam2;

    private View viewFragment;

    private AppCompatButton buttonAllow;
    private AppCompatTextView textViewServerTitle;
    private AppCompatTextView textViewServerMessage;

    public void doBackButton() {
        return;
    }

    public ContactsSyncFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ContactsSyncFragment.
     */
    public static ContactsSyncFragment newInstance(String param1, String param2) {
        ContactsSyncFragment fragment = new ContactsSyncFragment();
        // Parameters go into the arguments bundle rather than fields, so the fragment manager
        // keeps them when it recreates the fragment; onCreate reads them back.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        viewFragment = inflater.inflate(R.layout.fragment_contacts_sync, container, false);

        MainActivity mainActivity = MainActivity.instance();
        // Without a main activity the bare layout is returned, with no message text, no click
        // listener and no toolbar setup, and myApp and sharedPref stay null.
        if (mainActivity == null ) return viewFragment;
        myApp = (MyApplication)mainActivity.getApplicationContext();
        sharedPref = getActivity().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);

        Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        // The flag is a one-shot: it is cleared with apply before the recents tab is selected, so
        // a later view creation does not repeat the switch.
        if (sharedPref.getBoolean("CALL_END_ACITIVITY_RESTART", false) == true) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("CALL_END_ACITIVITY_RESTART", false);
            editor.apply();

            navView.setSelectedItemId(R.id.navigation_recents);
            // Reads the first recents entry; its number and flag are only written to the log.
            RecentsListItems tempRecentsListItems = myApp.recentsListItemsArrayList.get(0);
            String str1 = tempRecentsListItems.getPhoneNumber();
            String str2 = tempRecentsListItems.getFlag3();

            Log.cwd(TAG, "20230517 - str1: "+ str1);
            Log.cwd(TAG, "20230517 - str2: "+ str2);
        }

        // Publishes this instance on the application object; each new view creation overwrites the
        // previous reference.
        myApp.contactsSyncFragment = this;

        textViewServerTitle = viewFragment.findViewById(R.id.title);

        textViewServerMessage = viewFragment.findViewById(R.id.message);
        textViewServerMessage.setText(mainActivity.getString(R.string.sync_contact_msg_1));

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        SpannableString spannableStringBoldBefore = new SpannableString("Allow contact list access");

        // The bold span covers the whole first string, 0 to 25 for the 25 characters of "Allow
        // contact list access". Appending copies the span, so in the builder characters 0 to 24
        // are bold and the appended sentence from 25 on stays normal.
        spannableStringBoldBefore.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStringBoldBefore.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        SpannableString spannableStringNormal = new SpannableString(" to sync your existing contacts with our app for easier dialing. Your contact list is never sent to SelvaLor servers.");

        spannableStringBuilder.append(spannableStringBoldBefore);
        spannableStringBuilder.append(spannableStringNormal);
        // This styled text replaces the resource string set a few lines above.
        textViewServerMessage.setText(spannableStringBuilder);

        buttonAllow = viewFragment.findViewById(R.id.button_allow);

        buttonAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main activity is looked up again at click time instead of reusing the one
                // captured when the view was built.
                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) return;

                // Only a denied permission triggers a request; when access is already granted the
                // click does nothing.
                if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
                    requestContactPermission();
                }
            }
        });

        setupToolbar();

        return viewFragment;
    }

    public void onButtonPressed(Uri uri) {
        // Forwards the uri only while a listener is set; onDetach clears it.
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
        Log.cwd(TAG, "20230512 20230420 20230406 101 - onStart()");
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null ) return;

        BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
        if (navView == null) return;

        Log.cwd(TAG, "20230512 20230406 03 getSelectedItemId : "+ navView.getSelectedItemId());

        // When the contacts tab is still selected, nothing is removed and the screen stays.
        if (navView.getSelectedItemId() == R.id.navigation_contacts) {
            Log.cwd(TAG, "20230512 20230406 03 navigation_contacts ");
        } else {
            Log.cwd(TAG, "20230512 20230406 03 navigation else ");

            // Looks up whichever fragment is registered under the contacts-sync title tag; that
            // may be this instance or nothing, and when nothing is found no transaction is made.
            Fragment tempFragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_contacts_sync));
            // Another tab is selected, so drop this screen
            if (tempFragment != null) {
                if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    // commitAllowingStateLoss is used because onStart can run while the activity's
                    // state is already saved, where a plain commit throws IllegalStateException.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(tempFragment).commitAllowingStateLoss();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(tempFragment).commitAllowingStateLoss();
                }
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        Log.cwd(TAG, "20230420 20230406 101 - onStop()");

        // Removing on every stop means the screen never survives leaving it, so returning needs a
        // freshly added instance; commitAllowingStateLoss avoids the exception a plain commit
        // raises after onStop's state save.
        Fragment contactsSyncFragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_contacts_sync));
        if (contactsSyncFragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(contactsSyncFragment).commitAllowingStateLoss();
        }
    }

    public void setupToolbar() {
        // Does nothing when detached, since every view below is looked up on the activity.
        if (getActivity() == null) return;
        LinearLayout linearLayout = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        // Containers 1 and 4 are shown and 2 and 3 are GONE, so the hidden ones take no space; the
        // four buttons inside are later made INVISIBLE, which keeps their space but draws nothing.
        linearLayout.setVisibility(View.VISIBLE);

        linearLayout = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayout.setVisibility(View.GONE);

        linearLayout = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearLayout.setVisibility(View.GONE);

        linearLayout = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayout.setVisibility(View.VISIBLE);

        AppCompatTextView appCompatTextView = getActivity().findViewById(R.id.toolbar_title1);
        appCompatTextView.setText(R.string.title_contacts);

        AppCompatImageButton appCompatImageButton = getActivity().findViewById(R.id.toolbar_btn1);
        appCompatImageButton.setVisibility(View.INVISIBLE);

        appCompatImageButton = getActivity().findViewById(R.id.toolbar_btn2);
        appCompatImageButton.setVisibility(View.INVISIBLE);

        appCompatImageButton = getActivity().findViewById(R.id.toolbar_btn3);
        appCompatImageButton.setVisibility(View.INVISIBLE);

        AppCompatButton appCompatButton = getActivity().findViewById(R.id.toolbar_btn4);
        appCompatButton.setVisibility(View.INVISIBLE);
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

    private void requestContactPermission() {
        if (getActivity() == null) return;
        if (getContext() == null) return;
        View layout = getActivity().findViewById(R.id.main_layout);

        // Checks the permission again, since the method can be reached without the caller's check.
        if (ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.READ_CONTACTS) !=  PackageManager.PERMISSION_GRANTED) {

            // The rationale flag is true after an earlier denial that still allows asking again;
            // in that case the app settings page is opened instead of the system dialog.
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
                triggerChooser();

            } else {
                requestPermissionLauncher.launch(android.Manifest.permission.READ_CONTACTS);
            }
        }
    }

    /**
     * Registered at construction like the other launchers. Whatever isGranted holds, the callback
     * puts a new TcpAppControl bound to the main activity on the application, sets the refresh
     * action and starts it, then removes the fragment in the navigation host and pops one
     * back-stack entry.
     */
    public ActivityResultLauncher<String> requestPermissionLauncher_B= registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    Log.cwd(TAG, "20230420 01 - ContactSyncFragment : requestPermissionLauncher_B");

                    MainActivity mainActivity = MainActivity.instance();
                    if (mainActivity != null) {
                        Log.cwd(TAG, "20230420 01 - ContactSyncFragment : WRITE_CONTACTS : ALLOW : ready_TCP_APP_CONTROL()");
                        TcpAppControl tcpAppControl = null;
                        if (myApp.getTcpAppControl() == null) {
                            tcpAppControl = new TcpAppControl(mainActivity);
                            myApp.setTcpAppControl(tcpAppControl);
                        } else {
                            tcpAppControl = new TcpAppControl(mainActivity);
                            myApp.setTcpAppControl(tcpAppControl);
                        }

                        try {
                            // The action is set first, so it already holds the refresh value when
                            // ready_TCP_APP_CONTROL runs; any exception from that call is only
                            // printed.
                            myApp.action = ParameterID.MIPX_APP_ACTION_REFRESH;
                            tcpAppControl.ready_TCP_APP_CONTROL();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Looked up by container id, so this removes whichever fragment currently
                    // fills the navigation host, not necessarily this one.
                    Fragment contactsSyncFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    if (contactsSyncFragment != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(contactsSyncFragment).commitAllowingStateLoss();
                    }
                    try {
                        // The pop is guarded by the entry count and a catch, because
                        // popBackStackImmediate throws IllegalStateException once the activity's
                        // state has been saved.
                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
        });

    /**
     * Also registered at construction time. A grant posts a message to the main activity's
     * splash handler. A denial that the system will no longer ask about opens the app's settings.
     */
    public ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                Log.cwd(TAG, "20230420 01 - ContactSyncFragment : requestPermissionLauncher");
                MainActivity mainActivity = MainActivity.instance();
                // If the main activity is gone, the result is dropped and nothing else happens.
                if (mainActivity == null) return;

                if (isGranted) {
                    // A grant is handed to the main activity as an empty message; this fragment
                    // does no further work itself.
                    mainActivity.splashHandler.sendEmptyMessage(501);
                } else if (!shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
                    triggerChooser();
                }
            });

    private void triggerChooser() {
        if (getActivity() == null) return;
        // Open this app's details page in the system settings
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // fromParts yields a URI of the form package:<this app's package name>, which the
        // details-settings action uses to pick the app whose page opens.
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        // NEW_TASK starts the settings screen in its own task rather than on top of this app's
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // It will create chooser of apps which can open app settings
        Intent i = Intent.createChooser(intent, "Open URL...");
        mLauncher.launch(i);
    }

    /**
     * The launcher must be a field so it is registered before the fragment is created; its
     * callback only logs and reads nothing from the result.
     */
    ActivityResultLauncher<Intent> mLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                android.util.Log.d("20200828", "onActivityResult");
            }
        });
}
