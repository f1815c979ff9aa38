/*
 * Walks the user through four permission pages (microphone, phone state, location, contacts) using
 * the permissionIndex counter, then swaps itself for OnboardingCaptionModesFragment in
 * nav_host_fragment. onStart records each permission's current status on MyApplication as 1 (not
 * granted) or 2 (granted). The continue button reads that status: for 1 it opens the system prompt
 * through requestPermissionLauncher, whose callback advances the index; for 2 it advances straight
 * away. Each advance clears the indicator and calls loadDots, which redraws the dots and the
 * page's icon and text from permissionIndex. After a prompted contacts step, the callback also
 * chains CALL_PHONE and WRITE_CONTACTS prompts through two further launchers.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class OnboardingPermissionFragment extends Fragment {
    private static final String TAG = "OnboardingPermissionFragment";

    /**
     * Application-wide object shared with the rest of the program; onStart writes the permission
     * status fields here and the continue button reads them.
     */
    private MyApplication myApp;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;


    public int REQUEST_MICROPHONE = 1001;
    public int REQUEST_PHONE_STATE = 1002;
    public int REQUEST_CONTACT = 1003;
    public int REQUEST_LOCATION = 1004;


    private ActivityResultLauncher<String> requestLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean isGranted) {

        }
    });


    private ActivityResultLauncher<String> requestPermissionLauncher3 = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean isGranted) {

        }
    });

    /**
     * Last launcher in the chain started from requestPermissionLauncher1; it asks for
     * WRITE_CONTACTS and only logs the answer, with no navigation.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher2 = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean isGranted) {
            Log.cwd(TAG,"20210628 Manifest.permission.WRITE_CONTACTS");
            if(isGranted){

                Log.cwd(TAG,"20210628 Manifest.permission.WRITE_CONTACTS : Granted");
            }
            else{
                Log.cwd(TAG,"20210628 Manifest.permission.WRITE_CONTACTS : No Granted");
            }
        }
    });



    /**
     * Started with CALL_PHONE when the main callback reaches index 4; whatever the answer, it goes
     * on to request WRITE_CONTACTS through requestPermissionLauncher2. Like every launcher here it
     * is registered in a field initializer, because registerForActivityResult must be called
     * before the fragment is created.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher1 = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean isGranted) {

            requestPermissionLauncher2.launch(Manifest.permission.WRITE_CONTACTS);

        }
    });

    /**
     * Result handler for the four page prompts fired by the continue button; the answer only
     * decides what is logged elsewhere, the page sequence moves on either way.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean isGranted) {
            // Move on to the next permission whether or not it was granted.
            if (isGranted) {
                // Both branches increment the index, so a denial does not block onboarding.
                permissionIndex++;

            } else {
                permissionIndex++;

            }

            // The top toolbar is hidden again once the system dialog returns control to this
            // screen.
            if(getActivity() != null){
                Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                toolbar.setVisibility(View.GONE);
            }

            // Everything below touches activity views or the fragment manager, so a detached
            // fragment stops here with the index already advanced.
            if(getActivity() == null){
                return;
            }
            Log.d(TAG,"20210313 20200908 permissionIndex: "+permissionIndex);
            // Index 3 is the contacts page; loadDots also makes the Later link visible there.
            if(permissionIndex == 3){
                mDotsLayout.removeAllViews();
                loadDots(permissionIndex);
            }
            else if(permissionIndex == 4){
                // permissionIndex=0:Microphone, permissionIndex=1:Phone calls, permissionIndex=2:Location accesses, permissionIndex=3:Sync contacts.
                Fragment navHostFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                // With no fragment in nav_host_fragment nothing happens and the user stays on the
                // contacts page with the index at 4.
                if(navHostFragment != null) {
                    // Starts the CALL_PHONE then WRITE_CONTACTS chain while the runnable below
                    // switches to the caption-mode screen.
                    requestPermissionLauncher1.launch(Manifest.permission.CALL_PHONE);

                    // Implement the onboarding caption mode fragment
                    Runnable runnable = new Runnable() {
                        public void run() {
                            if(getActivity()== null){
                                return;
                            }
                            OnboardingCaptionModesFragment onboardingCaptionModesFragment = null;
                            onboardingCaptionModesFragment = new OnboardingCaptionModesFragment();

                            FragmentTransaction transaction;
                            transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // As on the skip path under the continue button, the caption-mode
                            // fragment replaces this one with no back-stack entry.
                            transaction.replace(R.id.nav_host_fragment, onboardingCaptionModesFragment, getActivity().getString(R.string.title_onboarding_caption_mode));
                            // commitAllowingStateLoss does not throw if the activity has already
                            // saved its state, which can happen around a permission dialog; the
                            // change may then be lost if the activity is restored.
                            transaction.commitAllowingStateLoss();


                            // Activation Fragment.
                            Fragment fragment1 = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_activation));
                            // Removes the activation fragment, looked up by its title tag, if it
                            // is still attached.
                            if (fragment1 != null) {
                                getActivity().getSupportFragmentManager().beginTransaction().remove(fragment1).commitAllowingStateLoss();
                            }

                            Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                            toolbar.setVisibility(View.GONE);
                            // Bottom navigation.
                            BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
                            bottomNavigationView.setVisibility(View.GONE);

                        }
                    };
                    // Activity.runOnUiThread runs the task immediately when already on the main
                    // thread, where result callbacks arrive, and posts it otherwise.
                    getActivity().runOnUiThread(runnable);
                }
            }
            else{
                // Indices 1 and 2 redraw the indicator and content for the phone and location
                // pages.
                mDotsLayout.removeAllViews();
                loadDots(permissionIndex);
            }
        }
    });

    public OnboardingPermissionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OnboardingPermissionFragment.
     */
    public static OnboardingPermissionFragment newInstance(String param1, String param2) {
        // Arguments placed in the Bundle survive fragment re-creation and are read back in
        // onCreate.
        OnboardingPermissionFragment fragment = new OnboardingPermissionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When built with the no-argument constructor there are no arguments, so both parameter
        // fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    private View viewFragment;
    private AppCompatButton buttonContinue;
    private AppCompatTextView later;

    /**
     * Indicator container; loadDots appends to it, so every caller except the first draw calls
     * removeAllViews beforehand to avoid duplicating dots.
     */
    private LinearLayoutCompat mDotsLayout;
    private TextView[] dotsTextView;
    /**
     * Set to 11 by loadDots, independent of the four permission pages.
     */
    private int dotsCount;

    /** Permission Microphone, Phone, Locations, Contacts. */
    private int permissionIndex = 0;

    /**
     * Icon, title and message are overwritten by loadDots for each page.
     */
    private AppCompatImageView permissionIcon;
    private AppCompatImageView background;
    private AppCompatTextView title;
    private AppCompatTextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_onboarding_permission, container, false);
        // Without an activity the bare layout is returned with no listeners, dots or page content.
        if(getActivity() == null){
            return viewFragment;
        }

        myApp = ((MyApplication) getActivity().getApplicationContext());

        // Publishes this instance on the application object so other code can reach it.
        myApp.onboardingPermissionFragment = this;

        mDotsLayout = (LinearLayoutCompat) viewFragment.findViewById(R.id.pageview_indicator);

        permissionIcon = viewFragment.findViewById(R.id.permission_icon);
        background = viewFragment.findViewById(R.id.background);
        // loadDots later sets the same launcher background colour as a resource on every redraw.
        background.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ic_launcher_background));

        title = viewFragment.findViewById(R.id.title);
        message = viewFragment.findViewById(R.id.message);

        // Reset on every view creation, so recreating the view restarts at the microphone page.
        permissionIndex = 0;
        buttonContinue = viewFragment.findViewById(R.id.button_continue);
        // For each page, status 1 launches the system prompt and leaves advancing to the launcher
        // callback; any other value advances at once. Example: microphone granted (2) and phone
        // not (1): the first tap moves 0 to 1 and redraws; the second tap opens the
        // READ_PHONE_STATE prompt and its callback moves to 2.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(getActivity() == null){
                    return;
                }

                if(permissionIndex == 0){
                    if(myApp.permissionMicrophoneState == 1){
                        // Request System Permission Setting.
                        requestPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
                    }
                    else{
                        permissionIndex++;

                        mDotsLayout.removeAllViews();
                        loadDots(permissionIndex);
                    }
                }
                else if(permissionIndex == 1){
                    if(myApp.permissionPhoneState == 1){
                        requestPermissionLauncher.launch(Manifest.permission.READ_PHONE_STATE);
                    }
                    else{
                        permissionIndex++;

                        mDotsLayout.removeAllViews();
                        loadDots(permissionIndex);
                    }
                }
                else if(permissionIndex == 2){
                    if(myApp.permissionLocationState == 1){
                        requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    else{
                        permissionIndex++;

                        mDotsLayout.removeAllViews();
                        loadDots(permissionIndex);
                    }
                }
                else if(permissionIndex == 3){
                    if(myApp.permissionContactState == 1){
                        // The callback takes the index from 3 to 4, which starts the CALL_PHONE
                        // chain and the caption-mode switch.
                        requestPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);

                    }
                    else{

                        // When contacts are already granted this path switches screens directly,
                        // without the CALL_PHONE and WRITE_CONTACTS prompts, the
                        // activation-fragment removal or the bar hiding done in the callback.
                        permissionIndex++;

                        if(permissionIndex == 4){
                            Fragment navHostFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                            if(navHostFragment != null) {
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        if(getActivity() == null){
                                            return;
                                        }
                                        OnboardingCaptionModesFragment onboardingCaptionModesFragment = null;
                                        onboardingCaptionModesFragment = new OnboardingCaptionModesFragment();

                                        FragmentTransaction transaction;
                                        transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.nav_host_fragment, onboardingCaptionModesFragment, getActivity().getString(R.string.title_onboarding_caption_mode));
                                        // Same state-loss-tolerant commit as the callback path.
                                        transaction.commitAllowingStateLoss();
                                    }
                                };
                                getActivity().runOnUiThread(runnable);
                            }
                        }

                    }
                }

            }
        });

        // Kept hidden until loadDots reaches the contacts page.
        later = viewFragment.findViewById(R.id.textView_later);
        later.setVisibility(View.GONE);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the contacts prompt: the index moves past the page and the caption-mode
                // screen replaces this one regardless of the contacts status.
                permissionIndex++;

                // The activity is taken from MainActivity.instance() here rather than
                // getActivity(), and the click is ignored when it returns null.
                MainActivity mainActivity = MainActivity.instance();
                if(mainActivity == null){
                    return;
                }

                // Implement the onboarding caption mode fragment
                Fragment navHostFragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if(navHostFragment != null) {

                    Runnable runnable = new Runnable() {
                        public void run() {
                            OnboardingCaptionModesFragment onboardingCaptionModesFragment = null;
                            onboardingCaptionModesFragment = new OnboardingCaptionModesFragment();

                            FragmentTransaction transaction;
                            transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.nav_host_fragment, onboardingCaptionModesFragment, getActivity().getString(R.string.title_onboarding_caption_mode));
                            transaction.commitAllowingStateLoss();
                        }
                    };
                    mainActivity.runOnUiThread(runnable);
                }
            }
        });


        setupToolbar();

        // Load Dots
        loadDots(permissionIndex);

        return viewFragment;
    }


    public void onButtonPressed(Uri uri) {
    }

    public void doBackButton() {
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs before each visible period, so permission changes made elsewhere, such as in system
     * settings, are picked up before the next continue tap.
     */
    @Override
    public void onStart(){
        super.onStart();

        if (getActivity() == null){
            return;
        }

        // Hide the keyboard.
        InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getView();
        // getView() is set here because onCreateView returns the inflated layout; its window token
        // lets the keyboard be dismissed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        setLightStatusBar(getActivity());

        Toolbar toolbar= getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);
        // The toolbar stays hidden but gets the caption background colour, matching the status bar
        // set just above.
        toolbar.setBackgroundResource(R.color.caption_view_background_color_01);

        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);

        // Check Permission.
        if(ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Status code 1 means not granted and makes the continue button prompt; 2 means
            // granted and lets the button skip the page. The CALL_PHONE status is stored too,
            // though this screen does not read it.
            myApp.permissionMicrophoneState = 1;
        } else {
            myApp.permissionMicrophoneState = 2;
        }
        if(ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            myApp.permissionPhoneState = 1;
        } else {
            myApp.permissionPhoneState = 2;
        }
        if(ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            myApp.permissionContactState = 1;
        } else {
            myApp.permissionContactState = 2;
        }
        if(ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            myApp.permissionLocationState = 1;
        } else {
            myApp.permissionLocationState = 2;
        }
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            myApp.permissionCallPhoneState = 1;
        } else {
            myApp.permissionCallPhoneState = 2;
        }
    }
    /**
     * Repeats keyboard and toolbar hiding on every resume, including when a system permission
     * dialog closes and the fragment resumes.
     */
    @Override
    public void onResume(){
        super.onResume();

        Log.cwd(TAG, "20220315 - onResume()");

        // Hide the keyboard.
        InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        Toolbar toolbar= getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);
    }
    /**
     * Leaves the toolbar and bottom navigation hidden on stop as well.
     */
    @Override
    public void onStop(){
        super.onStop();

        if (getActivity() == null){
            return;
        }

        // Hide the keyboard.
        InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);

        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);
    }


    /**
     * Clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so status-bar icons draw light over the caption
     * background colour; both that flag and setStatusBarColor need API 23 (M) or higher.
     */
    private void setLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));
        }
    }

    /**
     * Sets the light-status-bar flag for dark icons and picks black for forced night mode and
     * white otherwise. In follow-system mode it sets white and then clears the flag again, leaving
     * light icons.
     */
    private void clearLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
            } else {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));

                View view1 = activity.getWindow().getDecorView();
                view1.setSystemUiVisibility(view1.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    public void setupToolbar() {

        getActivity();

    }

    /**
     * Rebuilds the indicator by appending 11 dot views with a spacer between neighbours, 21
     * children in all, filling the dot at position. It then sets the page content from the
     * permissionIndex field, which callers pass as position. position must be 0 to 10 or the array
     * access after the loop throws.
     */
    protected void loadDots(int position) {

        MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null){
            return;
        }
        dotsCount = 11;
        dotsTextView = new TextView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dotsTextView[i] = new TextView(getContext());
            if (i == position) {
                dotsTextView[i].setText(R.string.dot_fill);
            } else {
                dotsTextView[i].setText(R.string.dot_empty);
            }
            dotsTextView[i].setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            dotsTextView[i].setTypeface(null, Typeface.BOLD);
            dotsTextView[i].setTextColor(Color.GRAY);
            mDotsLayout.addView(dotsTextView[i]);

            // Spacer between dots
            if(i != dotsCount - 1){
                // The spacer is skipped after the last dot: 11 dots give 10 spacers.
                TextView line = new TextView(getContext());
                line.setText(" ");
                mDotsLayout.addView(line);
            }

        }

        // The filled dot is white and the others stay gray.
        dotsTextView[position].setTextColor(Color.WHITE);


        // Indices outside 0 to 3 leave the current page content unchanged and only reset the
        // background.
        if(permissionIndex == 0){
            Log.cwd("20201017", "loadDots : " + position);
            Log.cwd("20201017", "permissionIndex : " + permissionIndex);

            permissionIcon.setImageResource(R.drawable.ic_keyboard_voice_black_24dp);
            permissionIcon.setPadding(0,0,0,0);
            title.setText("Microphone Access");
            message.setText(mainActivity.getString(R.string.permission_description_microphone));
        }
        else if(permissionIndex == 1){
            permissionIcon.setImageResource(R.drawable.ic_permission_call_black_24dp);
            // The three 24dp icons after the microphone page get an 11-pixel inset on each side;
            // the microphone icon has none.
            permissionIcon.setPadding(11,11,11,11);
            title.setText("Phone Calls");
            message.setText(mainActivity.getString(R.string.permission_description_phone_calls));
        }
        else if(permissionIndex == 2){
            permissionIcon.setImageResource(R.drawable.ic_location_on_black_24dp);
            permissionIcon.setPadding(11,11,11,11);
            title.setText("Allow Location Access");
            message.setText(mainActivity.getString(R.string.permission_description_locations));
        }
        else if(permissionIndex == 3){
            permissionIcon.setImageResource(R.drawable.ic_perm_contact_calendar_black_24dp);
            permissionIcon.setPadding(11,11,11,11);
            title.setText("Sync Contacts");
            message.setText(mainActivity.getString(R.string.permission_description_access_contacts));

            // Once shown, the Later link stays visible, since only onCreateView hides it.
            later.setVisibility(View.VISIBLE);
        }
        // Reapplied on each redraw, so every page shows the same background.
        background.setBackgroundResource(R.color.ic_launcher_background);
    }

}
