/*
 * Hosts a seven-page horizontal introduction pager shown after an update, and takes over the
 * activity's top toolbar, bottom navigation and status bar while it is visible. onCreateView
 * publishes this fragment on the application object and attaches a ViewPager2 whose adapter builds
 * each page fresh by position. onStart and onResume hide both bars and tint the status bar, while
 * onStop shows them again, selects the keypad tab and restores the status bar for the night mode
 * in use. onStart also records that the introduction was shown and chains permission requests for
 * calling and then writing contacts. It also sends the saved secondary language through the
 * TcpFeatureCtrl kept on the application object.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

public class UpdateIntroduction00Fragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = UpdateIntroduction00Fragment.class.getSimpleName();

    /**
     * Null until onCreateView runs with an attached activity.
     */
    public ViewPager2 myViewPager2 = null;

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View viewFragment;
    private MyApplication myApp;
    private int permissionIndex;
    private SharedPreferences sharedPref;
    private ArrayList<Fragment> arrayList = new ArrayList<Fragment>();

    public UpdateIntroduction00Fragment() {
        // Required empty public constructor
    }

    public static UpdateIntroduction00Fragment newInstance(String param1, String param2) {
        UpdateIntroduction00Fragment fragment = new UpdateIntroduction00Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * FragmentStateAdapter owns its pages and may destroy and recreate them, so createFragment
     * must return a new instance on every call rather than reuse one.
     */
    public static class ViewPagerFragmentAdapter extends FragmentStateAdapter {

        private ArrayList<Fragment> arrayList = new ArrayList<Fragment>();

        public ViewPagerFragmentAdapter(FragmentManager fm, Lifecycle lc) {
            super(fm, lc);
        }

        @Override
        public Fragment createFragment(int position) {
            // Positions 0 to 6 map in order to introduction pages 01 to 07.
            switch (position) {
                case 0:
                    return new UpdateIntroduction01Fragment();
                case 1:
                    return new UpdateIntroduction02Fragment();
                case 2:
                    return new UpdateIntroduction03Fragment();
                case 3:
                    return new UpdateIntroduction04Fragment();
                case 4:
                    return new UpdateIntroduction05Fragment();
                case 5:
                    return new UpdateIntroduction06Fragment();
                case 6:
                    return new UpdateIntroduction07Fragment();
                default:
                    return null;
            }
        }

        @Override
        public int getItemCount() {
            // Must match the number of cases in createFragment. With 7 the pager only asks for
            // positions 0 to 6, so the default branch is not reached through the pager.
            return 7;
        }
    }

    public ViewPagerFragmentAdapter myAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Requests WRITE_CONTACTS; the result is ignored.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher2 =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {});

    // After the call permission request, ask for contacts write access if still missing
    private ActivityResultLauncher<String> requestPermissionLauncher1 =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // The callback can run after the fragment has left its activity.
                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) return;

                // The check runs whatever the outcome of the call permission request was, so
                // denying CALL_PHONE still leads on to the contacts request.
                if (ContextCompat.checkSelfPermission(mainActivity,
                        Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionLauncher2.launch(Manifest.permission.WRITE_CONTACTS);
                }
            });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        viewFragment = inflater.inflate(R.layout.fragment_update_introduction_00, container, false);

        FragmentActivity activity = getActivity();
        if (activity == null) return viewFragment;
        // myApp stays null when there is no activity, and so does the pager.
        myApp = ((MyApplication) activity.getApplicationContext());
        myApp.updateIntroduction00Fragment = this;


        myViewPager2 = viewFragment.findViewById(R.id.pager);

        arrayList.add(new UpdateIntroduction01Fragment());
        arrayList.add(new UpdateIntroduction02Fragment());
        arrayList.add(new UpdateIntroduction03Fragment());
        arrayList.add(new UpdateIntroduction04Fragment());
        arrayList.add(new UpdateIntroduction05Fragment());
        arrayList.add(new UpdateIntroduction06Fragment());
        arrayList.add(new UpdateIntroduction07Fragment());

        // Pages are added to this fragment's child fragment manager and follow this fragment's lifecycle.
        myAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), getLifecycle());

        myViewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        myViewPager2.setAdapter(myAdapter);
        // Adds a 1000-pixel gap between neighbouring pages while swiping.
        myViewPager2.setPageTransformer(new MarginPageTransformer(1000));

        return viewFragment;
    }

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
        // Neither lookup is null-checked, so the activity layout must contain both views.
        super.onDetach();
        mListener = null;

        if (getActivity() == null) return;

        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        // The toolbar stays hidden when the keypad tab is selected and is shown for any other tab.
        // Its background is then made transparent in both cases.
        if (bottomNavigationView.getSelectedItemId() == R.id.navigation_keypad) {

            toolbar.setVisibility(View.GONE);
            Log.cwd(TAG, "20230426 03 toolbar.gone l:175");
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }

        toolbar.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null) return;
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        // Despite its name, setLightStatusBar clears the light-status-bar flag, so the status bar
        // icons draw light on the caption background color.
        setLightStatusBar(mainActivity);

        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);
        Log.cwd(TAG, "20230426 03 toolbar.gone");



        BottomNavigationView nav_view = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
        nav_view.setVisibility(View.GONE);

        // CALL_PHONE is requested whenever it is missing, so each start asks again until it is
        // granted. The result callback then chains to the contacts request.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher1.launch(Manifest.permission.CALL_PHONE);
        }

        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Remember that the update introduction has been shown
        editor.putBoolean("UPDATE_INTRODUCTION_DISPLAY", true);
        // apply writes the flag in the background without blocking onStart.
        editor.apply();

        // Falls back to the English string when no caption language is saved. The comparison
        // ignores case.
        String captionLanguageString = sharedPref.getString("caption_language", mainActivity.getString(R.string.english));
        // Both branches perform identical steps, so the result of the language comparison does not
        // change the feature type, the value or the command sent.
        if (captionLanguageString.equalsIgnoreCase(mainActivity.getString(R.string.spanish))) {
            myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_SET_SECONDARY_LANGUAGE;
            // Uses es-US when no secondary language has been saved.
            myApp.featureValue = sharedPref.getString("SECONDARY_LANGUAGE", "es-US");

            TcpFeatureCtrl myTcpFeatureCtrl = myApp.getTcpFeatureCtrl();
            // Created lazily and stored on the application object, so later screens reuse the same
            // controller.
            if (myTcpFeatureCtrl == null) {
                myTcpFeatureCtrl = new TcpFeatureCtrl(mainActivity);
                myApp.setTcpFeatureCtrl(myTcpFeatureCtrl);
            }
            try {
                // Any exception from sending is printed and swallowed, and onStart goes on.
                myTcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_SET_SECONDARY_LANGUAGE, myApp.featureValue);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else {
            myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_SET_SECONDARY_LANGUAGE;
            myApp.featureValue = sharedPref.getString("SECONDARY_LANGUAGE", "es-US");

            TcpFeatureCtrl myTcpFeatureCtrl = myApp.getTcpFeatureCtrl();
            if (myTcpFeatureCtrl == null) {
                myTcpFeatureCtrl = new TcpFeatureCtrl(mainActivity);
                myApp.setTcpFeatureCtrl(myTcpFeatureCtrl);
            }
            try {
                myTcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_SET_SECONDARY_LANGUAGE, myApp.featureValue);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) return;
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        setLightStatusBar(mainActivity);


        setLightStatusBar(mainActivity);
        // Hiding is repeated on every resume, for example after a permission dialog closes,
        // because the bars are shared with the rest of the activity.
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);
        Log.cwd(TAG, "20230426 03 toolbar.gone");


        BottomNavigationView nav_view = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
        nav_view.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (getActivity() == null) return;


        // Undoes the status bar changes from onStart and onResume before the bars are shown again.
        clearLightStatusBar(getActivity());

        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.VISIBLE);

        // Selecting the keypad tab programmatically also notifies the bar's selection listener, as
        // if the user had tapped it.
        bottomNavigationView.setSelectedItemId(R.id.navigation_keypad);


        Log.cwd("OnBoarding", "20210517 - 036");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }

    /**
     * Clears the light status bar flag and applies the caption background color to the status bar.
     */
    private void setLightStatusBar(@NonNull Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and per-window status bar colors are used only on API 23
        // and above; older devices are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));
        }
    }

    /**
     * Restores the status bar appearance according to the night mode setting.
     */
    private void clearLightStatusBar(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // The light flag is set first, giving dark icons, and then removed again in the night
            // cases. With MODE_NIGHT_YES the bar turns black with light icons; with MODE_NIGHT_NO
            // it turns white with dark icons.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
            } else { // any other night mode, e.g. following the system
                // Masking uiMode keeps only the night bits of the current configuration, so this
                // branch follows whatever the system theme is.
                boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, night ? R.color.black : R.color.white));
                if (night) {
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    /**
     * Has no body, so calling it has no effect.
     */
    public void doBackButton() {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
