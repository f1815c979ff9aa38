/*
 * Shows a web page for inbound call captioning settings in a WebView, while this fragment is
 * started. onCreateView sets up the shared toolbar, registers this instance on MyApplication and
 * prepares the WebView with a client that drives a progress bar. onStart hides the bottom
 * navigation and loads the application's stored URL, or a default page if none is stored. onStop
 * and the toolbar back button remove a related fragment found by tag, and onDetach shows the
 * bottom navigation again. onStart reads mWebView and myApp, so it relies on onCreateView having
 * run with a host activity.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class SettingsInboundCallCaptioningWebviewFragment extends Fragment {

    /**
     * onButtonPressed forwards to this listener only when it is non-null, and onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;
    public WebView mWebView;
    public ProgressBar mProgressBar;

    private View viewFragment;

    /**
     * Set in onCreateView and read later by onStart and the toolbar click handler.
     */
    private MyApplication myApp;

    private SharedPreferences sharedPref;
    private SharedPreferences sharedPrefOthers;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public SettingsInboundCallCaptioningWebviewFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the argument bundle, so the framework can restore them when it
     * re-creates the fragment; onCreate reads them back.
     */
    public static SettingsInboundCallCaptioningWebviewFragment newInstance(String param1, String param2) {
        SettingsInboundCallCaptioningWebviewFragment fragment = new SettingsInboundCallCaptioningWebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the bare constructor has no arguments, so both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_inbound_call_captioning_webview, container, false);

        // Without a host activity the inflated view is returned as is: the toolbar, myApp and the
        // WebView are not set up.
        if (getActivity() == null)
            return viewFragment;

        setupToolbar();

        myApp = (MyApplication) getActivity().getApplicationContext();
        // Registers this instance on the application object so that other code holding it can
        // reach this fragment.
        myApp.settingsInboundCallCaptioningWebviewFragment = this;

        mProgressBar = viewFragment.findViewById(R.id.progressBar);

        mWebView = viewFragment.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The client shows the progress bar as soon as it is constructed, before any page starts
        // loading.
        mWebView.setWebViewClient(new AppWebViewClients(mProgressBar));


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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null)
            return;

        // Shows the bottom navigation that onStart hid.
        BottomNavigationView bottomNavigationView = mainActivity.findViewById(R.id.nav_view);

        bottomNavigationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null)
            return;

        // The related fragment is found by a tag taken from a string resource.
        // commitAllowingStateLoss is used because onStop can run after the activity has saved its
        // state, where a plain commit would throw IllegalStateException.
        Fragment f = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_settings_inbound_call_number_web));

        if (f != null) {
            mainActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            mainActivity.getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null)
            return;

        BottomNavigationView bottomNavigationView = mainActivity.findViewById(R.id.nav_view);

        // GONE hides the navigation bar and frees its layout space for the page.
        bottomNavigationView.setVisibility(View.GONE);

        mWebView.setBackgroundColor(ContextCompat.getColor(mainActivity, android.R.color.transparent));

        // A null URL becomes empty so that the length check below cannot throw. For example, null
        // turns into an empty string and then into the default page.
        if(myApp.inboundCallCaptioningURL == null)
            myApp.inboundCallCaptioningURL = "";

        // Fall back to the default call-forwarding page when no URL is set
        if(myApp.inboundCallCaptioningURL.length() <= 0)
            myApp.inboundCallCaptioningURL = "https://mypage.provider.example/man_callforward";

        // The default is written back to myApp, so later readers see the same URL.
        Log.cwd("20210113", "myApp.inboundCallCaptioningURL : " + myApp.inboundCallCaptioningURL);

        // The page is loaded on every start, so returning to this fragment reloads it.
        mWebView.loadUrl(myApp.inboundCallCaptioningURL);
    }


    public static interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void setupToolbar() {
        if (getActivity() == null)
            return;

        AppCompatTextView toolbarTitle = getActivity().findViewById(R.id.toolbar_title1);
        toolbarTitle.setText(R.string.title_settings_inbound_call_number);

        AppCompatImageButton toolbarButton1 = getActivity().findViewById(R.id.toolbar_btn1);
        toolbarButton1.setVisibility(View.VISIBLE);
        // Back handling removes the tagged fragment, pops the back stack if it has entries, and
        // then asks the features fragment to rebuild the toolbar, because this fragment has
        // rewritten the shared toolbar views.
        toolbarButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;

                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null)
                    return;

                Fragment f = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_settings_inbound_call_number_web));
                if (f != null)
                    getActivity().getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();

                try {
                    // popBackStackImmediate can throw IllegalStateException once state is saved.
                    // The catch only prints the exception, so the toolbar restore below still
                    // runs.
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (myApp.settingsSelvaLorFeaturesFragment != null)
                    myApp.settingsSelvaLorFeaturesFragment.setupToolbar();

            }
        });


        AppCompatImageButton toolbarButton2 = getActivity().findViewById(R.id.toolbar_btn2);
        // INVISIBLE rather than GONE, so the unused buttons keep their space in the toolbar
        // layout.
        toolbarButton2.setVisibility(View.INVISIBLE);

        AppCompatImageButton toolbarButton3 = getActivity().findViewById(R.id.toolbar_btn3);
        toolbarButton3.setVisibility(View.INVISIBLE);

        AppCompatButton toolbarButton4 = getActivity().findViewById(R.id.toolbar_btn4);
        toolbarButton4.setVisibility(View.INVISIBLE);

    }

    /**
     * Routes back presses through the first toolbar button, so they take the same path as the
     * toolbar. This works only after setupToolbar has attached the click listener.
     */
    public void doBackButton() {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null)
            return;

        AppCompatImageButton toolbarButton1 = mainActivity.findViewById(R.id.toolbar_btn1);
        toolbarButton1.performClick();
    }


    /**
     * Inner class, so it can be created only through an instance of this fragment.
     */
    public class AppWebViewClients extends WebViewClient {
        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Loading the URL in the same view and returning true keeps link navigation inside this
         * WebView.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The Handler uses the looper of the current thread. onPageFinished runs on the UI
            // thread, so the progress bar is hidden on that thread about 1000 ms after the page
            // finishes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);

        }


    }
}
