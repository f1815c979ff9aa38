/*
 * Shows the 911 address page in a WebView and closes it through the main activity's toolbar.
 * onCreateView inflates the layout, takes over the shared toolbar, stores this instance on
 * MyApplication and turns on JavaScript. onStart hides the bottom navigation, builds address911URL
 * from the registration server name and loads it. Every link opens inside the same WebView.
 * Leaving, through toolbar button 1 or onStop, removes this fragment by its title tag and hands
 * the toolbar back to settingsVerifiedFragment.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A {@link Fragment} that shows the 911 address page in a WebView.
 */
public class SettingsVerifiedAddress911WebviewFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    private View viewFragment;

    private MyApplication myApp;
    public ProgressBar mProgressBar;
    public WebView mWebView;

    public SettingsVerifiedAddress911WebviewFragment() {

        // Required empty public constructor
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsVerifiedAddress911WebviewFragment.
     */
    public static SettingsVerifiedAddress911WebviewFragment newInstance(String param1, String param2) {
        // Arguments stored in the Bundle survive recreation through the empty constructor.
        SettingsVerifiedAddress911WebviewFragment fragment = new SettingsVerifiedAddress911WebviewFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_verified_address911_webview, container, false);

        // Without an activity the fragment returns the bare view, so myApp and mWebView stay null,
        // and onStart depends on both.
        if (getActivity() == null)
            return viewFragment;

        setupToolbar();

        myApp = (MyApplication)getActivity().getApplicationContext();
        // Publishes this instance on the application object so other code can reach it.
        myApp.settingsVerifiedAddress911WebviewFragment = this;

        mProgressBar = (ProgressBar)viewFragment.findViewById(R.id.progressBar);
        mWebView = (WebView)viewFragment.findViewById(R.id.webView);

        // Only JavaScript is turned on; zoom, viewport and storage keep the WebView defaults.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The client's constructor shows the progress bar right away.
        mWebView.setWebViewClient(new AppWebViewClients(mProgressBar));
        return viewFragment;
    }


    public class AppWebViewClients extends WebViewClient {
        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Every URL loads inside this WebView, whatever its scheme or host. Returning true after
         * loadUrl stops the WebView from also handling the load itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String request) {
            view.loadUrl(request);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is hidden 1000 ms after each finished page, on the UI thread's looper. Only
            // the constructor shows it, so later loads don't show it again.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);
        }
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
     * Shows the bottom navigation again when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null)
            return;

        BottomNavigationView navigationView2 = mainActivity.findViewById(R.id.nav_view);
        navigationView2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null)
            return;

        // The runnable looks up the activity again because the activity may be gone by the time
        // the posted code runs.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null)
                    return;

                mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        });

        mWebView.setBackgroundColor(ContextCompat. getColor(mainActivity, android.R.color.transparent));

        BottomNavigationView navigationView2 = mainActivity.findViewById(R.id.nav_view);
        // Hidden while this page is shown; onStop, onDetach and doBackButton's path lead to it
        // being shown again.
        navigationView2.setVisibility(View.GONE);

        // The chain that follows always reassigns address911URL, so only
        // TCP_REGISTRATION_SERVER_DNS and originalMyPhoneNumber decide the page. Example: the test
        // registration name selects the test page host; an empty or any other name selects the
        // main host. t=N and m=aos are fixed; userId is appended without encoding.
        if (myApp.address911URL == null) myApp.address911URL = "";
        if (myApp.address911URL.length() <= 0) {
            myApp.address911URL = "https://mypage.service.example/emaddress?t=N&m=aos&userId=" + myApp.originalMyPhoneNumber;
        }

        // Pick the page host that matches the registration server
        if (myApp.TCP_REGISTRATION_SERVER_DNS.length() == 0)
            myApp.address911URL = "https://mypage.service.example/emaddress?t=N&m=aos&userId=" + myApp.originalMyPhoneNumber;
        else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.service.example"))
            myApp.address911URL = "https://mypage.service.example/emaddress?t=N&m=aos&userId=" + myApp.originalMyPhoneNumber;
        else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.service.example"))
            myApp.address911URL = "https://mypagetb.service.example/emaddress?t=N&m=aos&userId=" + myApp.originalMyPhoneNumber;
        else
            myApp.address911URL = "https://mypage.service.example/emaddress?t=N&m=aos&userId=" + myApp.originalMyPhoneNumber;

        Log.cwd("20210623", "myApp.address911URL : " + myApp.address911URL);

        mWebView.loadUrl(myApp.address911URL);
    }

    /**
     * Shows the bottom navigation before the activity check, so it comes back even when
     * getActivity is null. Unlike the TTS page, this does not pop the back stack. It runs only
     * setupToolbar, not onStart, on settingsVerifiedFragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null)
            return;

        BottomNavigationView navigationView2 = mainActivity.findViewById(R.id.nav_view);
        navigationView2.setVisibility(View.VISIBLE);

        if(getActivity() == null)
            return;
        Fragment frg = null;
        // The fragment is found only if it was added with the title string as its tag.
        // commitAllowingStateLoss lets the removal run after state has been saved.
        frg = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_address911_webview));
        if(frg != null){
            try{
                if(getActivity() != null)
                    getActivity().getSupportFragmentManager().beginTransaction().remove(frg).commitAllowingStateLoss();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if ( myApp.settingsVerifiedFragment != null ) {
            myApp.settingsVerifiedFragment.setupToolbar();
        }
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Unlike the TTS page, this does not check MainActivity.instance(). Containers 1 and 4 are
     * shown, 2 and 3 are GONE, and buttons 2 to 4 are INVISIBLE, which keeps their space.
     */
    public void setupToolbar() {
        if (getActivity() == null)
            return;

        AppCompatTextView toolbarTitle1 = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        toolbarTitle1.setText(R.string.title_address911_webview);

        LinearLayout linearlayoutToolbarBtn1 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearlayoutToolbarBtn1.setVisibility(View.VISIBLE);

        LinearLayout linearlayoutToolbarBtn2 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearlayoutToolbarBtn2.setVisibility(View.GONE);

        LinearLayout linearlayoutToolbarBtn3 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearlayoutToolbarBtn3.setVisibility(View.GONE);

        LinearLayout linearlayoutToolbarBtn4 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearlayoutToolbarBtn4.setVisibility(View.VISIBLE);

        AppCompatImageButton toolbarBtn1 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        toolbarBtn1.setVisibility(View.VISIBLE);
        // Removes this fragment and restores the verified screen's toolbar. The listener does not
        // touch the bottom navigation itself; the removal's onStop and onDetach show it.
        toolbarBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null)
                    return;

                Fragment frg = null;
                frg = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_address911_webview));
                if(frg != null){
                    try{
                        if(getActivity() != null)
                            getActivity().getSupportFragmentManager().beginTransaction().remove(frg).commitAllowingStateLoss();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                if ( myApp.settingsVerifiedFragment != null ) {
                    myApp.settingsVerifiedFragment.setupToolbar();
                }
            }
        });

        AppCompatImageButton toolbarBtn2 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn2);
        toolbarBtn2.setVisibility(View.INVISIBLE);

        AppCompatImageButton toolbarBtn3 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn3);
        toolbarBtn3.setVisibility(View.INVISIBLE);

        AppCompatButton toolbarBtn4 = (AppCompatButton) getActivity().findViewById(R.id.toolbar_btn4);
        toolbarBtn4.setVisibility(View.INVISIBLE);
    }

    /**
     * Clicks toolbar button 1, so the result is whichever listener the last setupToolbar call
     * installed.
     */
    public void doBackButton() {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null)
            return;

        AppCompatImageButton button = (AppCompatImageButton)mainActivity.findViewById(R.id.toolbar_btn1);
        button.performClick();
    }
}
