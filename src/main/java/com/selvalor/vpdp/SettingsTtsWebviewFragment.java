/*
 * Shows a settings page in a WebView with pull-to-refresh, and closes it through the main
 * activity's toolbar. onCreateView inflates the layout, takes over the shared toolbar, stores this
 * instance on MyApplication and sets up the WebView with JavaScript, DOM storage and a script
 * bridge. onStart hides the bottom navigation, builds ttsURL from the registration server name and
 * loads it. Links stay in the WebView only for https pages on two allowed hosts; every other link
 * goes to an external app. Leaving, through toolbar button 1 or onStop, removes this fragment by
 * tag, pops the back stack, shows the bottom navigation again and has
 * settingsSelvaLorFeaturesFragment set up the toolbar again.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A {@link Fragment} that shows the TTS settings page in a WebView.
 */
public class SettingsTtsWebviewFragment extends Fragment {

    private static final String TAG = "SettingsTtsWebviewFragment";

    private OnFragmentInteractionListener mListener;

    private View viewFragment;

    private MyApplication myApp;
    /**
     * These view fields are set only in onCreateView. onStart dereferences mWebView and myApp, so
     * it needs onCreateView to have got past its activity check.
     */
    public ProgressBar mProgressBar;
    public WebView mWebView;
    public SwipeRefreshLayout mySwipeRefreshLayout;

    public SettingsTtsWebviewFragment() {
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
     * @return A new instance of fragment SettingsTtsWebviewFragment.
     */
    public static SettingsTtsWebviewFragment newInstance(String param1, String param2) {
        // Storing the values as arguments lets them survive recreation, because the framework
        // rebuilds fragments through the empty constructor and restores the argument Bundle.
        SettingsTtsWebviewFragment fragment = new SettingsTtsWebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor instead of
        // newInstance, and then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_tts_webview, container, false);

        // Without an activity the fragment returns the bare view, so myApp, mWebView and the
        // toolbar are never set up.
        if (getActivity() == null)
            return viewFragment;

        // setupToolbar runs before myApp is assigned. This is fine because its click listener
        // reads myApp only when clicked.
        setupToolbar();

        myApp = (MyApplication)getActivity().getApplicationContext();
        // Publishes this instance on the application object so code outside the fragment can reach
        // it.
        myApp.settingsTtsWebviewFragment = this;

        mProgressBar = (ProgressBar)viewFragment.findViewById(R.id.progressBar);

        mWebView = (WebView)viewFragment.findViewById(R.id.webView);
        mySwipeRefreshLayout = (SwipeRefreshLayout)viewFragment.findViewById(R.id.swipeContainer);

        // A pull clears back history and the cache, including disk files (true), then reloads.
        // onPageFinished stops the spinner again.
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mWebView.clearHistory();
                        mWebView.clearCache(true);
                        mWebView.reload();
                    }
                }
        );

        // The client's constructor makes the progress bar visible right away, before any page
        // starts loading.
        mWebView.setWebViewClient(new AppWebViewClients(mProgressBar));
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setNetworkAvailable(true);

        // JavaScript must be on for the page to call the bridge added below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Built-in zoom with its on-screen controls hidden gives pinch zoom without zoom buttons.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);//FAR,MEDIUM,CLOSE
        // Wide viewport together with overview mode lays the page out at its own width and scales
        // it to fit the screen.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Page scripts see a WebAppInterface_TtsWebView object as the global "JavaInterface".
        mWebView.addJavascriptInterface(new WebAppInterface_TtsWebView(getActivity()), "JavaInterface");
        return viewFragment;
    }


    /**
     * An inner class, so onPageFinished can reach the outer fragment's mySwipeRefreshLayout.
     */
    public class AppWebViewClients extends WebViewClient {
        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String request) {
            // Example: an https URL on either allowed host loads here. An http URL to the same
            // host fails the scheme test, and a tel: URL has a null host; both go to an external
            // activity. Returning true in every case means the WebView never navigates by itself.
            Uri uri = Uri.parse(request);
            String host = uri.getHost();
            if ("https".equalsIgnoreCase(uri.getScheme()) && host != null
                    && (host.equalsIgnoreCase("mypage.service.example") || host.equalsIgnoreCase("mypagetb.service.example"))) {
                view.loadUrl(request);
            } else {
                try {
                    // If no app handles the URI, the exception is printed and the tap does
                    // nothing.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the pull-to-refresh animation once any page load completes.
            mySwipeRefreshLayout.setRefreshing(false);
            super.onPageFinished(view, url);
            // The no-argument Handler uses the looper of the current thread, the UI thread here.
            // The bar is hidden 1000 ms after each finished page. Only the constructor makes it
            // visible, so later loads don't show it again.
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
     * Shows the bottom navigation again that onStart hid, unless the main activity instance is
     * gone.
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

        // The runnable looks up the activity again because it may be gone by the time the posted
        // code runs.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null)
                    return;

                mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        });

        // A transparent background lets the layout behind the WebView show through until the page
        // paints.
        mWebView.setBackgroundColor(ContextCompat. getColor(mainActivity, android.R.color.transparent));

        BottomNavigationView navigationView2 = mainActivity.findViewById(R.id.nav_view);
        // The bottom navigation stays hidden while this page is shown. onStop, onDetach and the
        // toolbar back button show it again.
        navigationView2.setVisibility(View.GONE);

        // The chain that follows always reassigns ttsURL, so the loaded URL depends only on
        // TCP_REGISTRATION_SERVER_DNS and originalMyPhoneNumber. Example: the test registration
        // name selects the second allowed host; an empty or any other value selects the first.
        if (myApp.ttsURL == null) myApp.ttsURL = "";
        if (myApp.ttsURL.length() <= 0) {
            myApp.ttsURL = "https://mypage.service.example/cfg_tts?m=aos&userId=" + myApp.originalMyPhoneNumber;
        }

        // Pick the page host that matches the registration server
        if (myApp.TCP_REGISTRATION_SERVER_DNS.length() == 0)
            myApp.ttsURL = "https://mypage.service.example/cfg_tts?m=aos&userId=" + myApp.originalMyPhoneNumber;
        else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.service.example"))
            myApp.ttsURL = "https://mypage.service.example/cfg_tts?m=aos&userId=" + myApp.originalMyPhoneNumber;
        else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.service.example"))
            myApp.ttsURL = "https://mypagetb.service.example/cfg_tts?m=aos&userId=" + myApp.originalMyPhoneNumber;
        else
            myApp.ttsURL = "https://mypage.service.example/cfg_tts?m=aos&userId=" + myApp.originalMyPhoneNumber;

        int flags = mainActivity.getApplicationInfo().flags;

        // userId is appended as given, without URL encoding.
        mWebView.loadUrl(myApp.ttsURL);
    }

    /**
     * This runs on every stop, including when the app goes to the background, so stopping always
     * closes this page. commitAllowingStateLoss lets the removal go through after the activity has
     * saved its state.
     */
    @Override
    public void onStop() {
        super.onStop();
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null)
            return;

        if(getActivity() == null)
            return;

        Fragment frg = null;
        // The lookup finds the fragment only if it was added with the title string as its tag. If
        // not, the removal is skipped.
        frg = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_tts_webview));
        if(frg != null){
            if(getActivity() != null)
                getActivity().getSupportFragmentManager().beginTransaction().remove(frg).commitAllowingStateLoss();
        }

        try{
            if(getActivity() != null) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    // popBackStackImmediate runs synchronously, and any exception from running it
                    // inside a lifecycle callback is caught and printed.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        BottomNavigationView navigationView2 = mainActivity.findViewById(R.id.nav_view);
        navigationView2.setVisibility(View.VISIBLE);

        // Runs setupToolbar and then onStart again on the features fragment, so that screen takes
        // back the shared toolbar.
        if ( myApp.settingsSelvaLorFeaturesFragment != null ) {
            myApp.settingsSelvaLorFeaturesFragment.setupToolbar();
            myApp.settingsSelvaLorFeaturesFragment.onStart();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Shows toolbar containers 1 and 4 and hides 2 and 3 with GONE, which frees their space.
     * Buttons 2 to 4 become INVISIBLE, which keeps their space. Button 1 becomes this page's back
     * button.
     */
    public void setupToolbar() {
        final MainActivity maintAct = MainActivity.instance();
        if (maintAct == null)
            return;

        if (getActivity() == null)
            return;

        LinearLayout linearlayoutToolbarBtn1 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearlayoutToolbarBtn1.setVisibility(View.VISIBLE);

        LinearLayout linearlayoutToolbarBtn2 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearlayoutToolbarBtn2.setVisibility(View.GONE);

        LinearLayout linearlayoutToolbarBtn3 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearlayoutToolbarBtn3.setVisibility(View.GONE);

        LinearLayout linearlayoutToolbarBtn4 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearlayoutToolbarBtn4.setVisibility(View.VISIBLE);

        AppCompatTextView toolbarTitle1 = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        toolbarTitle1.setText(R.string.title_settings_tts_webview);

        AppCompatImageButton toolbarBtn1 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        toolbarBtn1.setVisibility(View.VISIBLE);
        // The click repeats onStop's teardown: remove by tag, pop the back stack, show the bottom
        // navigation and hand the toolbar back.
        toolbarBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null)
                    return;

                Fragment frg = null;
                frg = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_tts_webview));
                if(frg != null){
                    if(getActivity() != null)
                        getActivity().getSupportFragmentManager().beginTransaction().remove(frg).commitAllowingStateLoss();
                }

                try {
                    if(getActivity() != null) {
                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BottomNavigationView navigationView2 = maintAct.findViewById(R.id.nav_view);
                navigationView2.setVisibility(View.VISIBLE);
                if ( myApp.settingsSelvaLorFeaturesFragment != null ) {
                    myApp.settingsSelvaLorFeaturesFragment.setupToolbar();
                    myApp.settingsSelvaLorFeaturesFragment.onStart();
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
     * Runs whichever listener was set last on toolbar button 1, so its effect depends on which
     * fragment last called setupToolbar.
     */
    public void doBackButton() {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null)
            return;

        AppCompatImageButton button = (AppCompatImageButton)mainActivity.findViewById(R.id.toolbar_btn1);
        button.performClick();
    }

    /**
     * Deletes files depth-first, starting from the app cache directory when dir is null.
     * Directories are emptied but not removed. Any exception stops the walk silently and leaves
     * the remaining files.
     */
    public void clearApplicationCache(Context context, java.io.File dir){
        if(dir == null)
            dir = context.getCacheDir();
        if(dir== null)
            return;

        java.io.File[] children = dir.listFiles();
        try{
            for(int i=0;i<children.length;i++) {
                if(children[i].isDirectory()) {
                    clearApplicationCache(context, children[i]);
                }
                else children[i].delete();
            }
        }
        catch(Exception e){
        }
    }

    /**
     * Same effect as doBackButton but found through getActivity, and it does nothing if the button
     * is missing.
     */
    public void clickToolBarButton1() {
        if ( getActivity() == null ) return;
        AppCompatImageButton button = (AppCompatImageButton)getActivity().findViewById(R.id.toolbar_btn1);
        if (button != null) {
            button.performClick();
        }
    }
}
