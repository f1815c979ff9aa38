/*
 * Presents a full-screen prompt asking the user to reactivate the app, with a reactivate button
 * and a cancel button. onStart hides the top toolbar and bottom navigation bar, and onDetach
 * restores both. Cancel and onStop remove the fragment by its title tag. Reactivate does the same
 * removal, then sets the splash and activation view flags in MyApplication. After 300 ms it also
 * builds a new TcpAppControl on a background thread and sends a refresh action through it.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Must be added under the title_settings_reactivate_app string tag, which every removal path uses
 * to find it.
 */
public class SettingsReactivateAppFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private SharedPreferences sharedPref = null;
    private MyApplication myApp = null;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private View viewFragment;

    public SettingsReactivateAppFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsReactivateAppFragment.
     */
    public static SettingsReactivateAppFragment newInstance(String param1, String param2) {
        SettingsReactivateAppFragment fragment = new SettingsReactivateAppFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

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
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_reactivate_app, container, false);

        // If there is no host activity, the buttons get no listeners, so the page shows but does
        // nothing.
        if (getActivity() == null) {
            return viewFragment;
        }

        // Strat : Get handler for main activity
        MainActivity activity = (MainActivity) getActivity();
        // End : Get handler for main activity
        if (activity == null) {
            return viewFragment;
        }

        // MyApplication and the preferences are only set once this point is reached; the
        // reactivate handler relies on myApp being non-null.
        myApp = ((MyApplication) activity.getApplicationContext());
        if (myApp == null) {
            return viewFragment;
        }

        sharedPref = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);


        //Strat : Reactivate button
        AppCompatButton btnReactivate = viewFragment.findViewById(R.id.button_reactiveate);
        // Reactivate closes the prompt first, then starts the refresh that restarts onboarding.
        btnReactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    return;
                }

                // Removal is by tag and committed allowing state loss, with any exception only
                // printed, so the refresh below still runs.
                Fragment fragment1 = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_reactivate_app));
                if (fragment1 != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    try {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment1).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                Log.cwd("OnBoarding", "20210517 - 025");
                // Both flags set to 1 are read elsewhere through MyApplication to decide which
                // onboarding views to show.
                myApp.icaSplashViewFlag = 1;
                myApp.icaActivationViewFlag = 1;

                // The 300 ms delay on MainActivity's handler lets the removal commit first, and
                // the thread keeps the TCP work off the UI thread.
                ma.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Thread() {
                            @Override
                            public void run() {
                                TcpAppControl tcpAppControl = null;
                                // Either branch creates a fresh TcpAppControl and stores it in
                                // MyApplication, replacing any earlier controller.
                                if (myApp.getTcpAppControl() == null) {
                                    tcpAppControl = new TcpAppControl(ma);
                                    myApp.setTcpAppControl(tcpAppControl);
                                } else {
                                    tcpAppControl = new TcpAppControl(ma);
                                    myApp.setTcpAppControl(tcpAppControl);
                                }

                                try {
                                    // The action is stored in MyApplication before the call, so it
                                    // is set by the time ready_TCP_APP_CONTROL runs.
                                    myApp.action = ParameterID.MIPX_APP_ACTION_REFRESH;
                                    tcpAppControl.ready_TCP_APP_CONTROL();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }, 300);
            }
        });
        //End : Reactivate button


        //Strat : Cancel
        AppCompatButton btnCancel = viewFragment.findViewById(R.id.button_cancel);
        // Cancel only removes the prompt; no flags or server messages are changed.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                Fragment fragment1 = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_reactivate_app));
                if (fragment1 != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment1).commitAllowingStateLoss();
                }
            }
        });
        //End : Cancel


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

    /**
     * Restores the top toolbar and bottom navigation bar hidden in onStart, unless the fragment is
     * no longer attached to an activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        if (getActivity() == null) {
            return;
        }

        // Start : Display top toolbar
        Toolbar toolbarTop = getActivity().findViewById(R.id.top_toolbar);
        toolbarTop.setVisibility(View.VISIBLE);
        // End : Display top toolbar

        // Start : Display bottom navigation bar
        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);
        // End : Display bottom navigation bar
    }

    /**
     * Both bars stay hidden while the prompt is visible, giving it the full screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null) {
            return;
        }

        // Start : Hide top toolbar
        Toolbar toolbarTop = getActivity().findViewById(R.id.top_toolbar);
        toolbarTop.setVisibility(View.GONE);
        // End : Hide top toolbar

        // Start : Hide bottom navigation bar
        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);
        // End : Hide bottom navigation bar
    }

    /**
     * Leaving the screen removes the prompt by its tag, so it does not reappear when the user
     * returns to the app.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (getActivity() == null) {
            return;
        }

        Fragment fragment1 = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_reactivate_app));
        if (fragment1 != null) {
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment1).commitAllowingStateLoss();
        }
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
