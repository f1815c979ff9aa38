/*
 * Shows the account registration web page in a full-screen WebView during onboarding, hiding the
 * host activity's top toolbar and bottom navigation while it is visible. onCreateView chooses a
 * screen orientation from the auto-rotate setting and the tablet size flags, stores this instance
 * on the application object, and gives the WebView a JavaScript bridge plus a client that confines
 * navigation to the registration host. It then derives the page address from the registration
 * server name and loads it. onStart hides the bars, the back button removes this fragment by tag
 * and revives the earlier screen registered on the application object, and onDetach re-shows the
 * bottom navigation.
 */
package com.selvalor.vpdp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.bottomnavigation.BottomNavigationView;

@SuppressWarnings("unused")
public class NewOnboardingPage003RegisterWebviewFragment extends Fragment {
    private static final String TAG = NewOnboardingPage003RegisterWebviewFragment.class.getSimpleName();

    /**
     * Keys written by newInstance and read by onCreate; the two must agree, or the values come
     * back null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Inflated layout kept so doBackButton can find the back button later; that call therefore
     * depends on onCreateView having run.
     */
    private View viewFragment;
    /**
     * Cast application object holding the shared fragment references and the registerURL field
     * used by both the loader and the link filter.
     */
    private MyApplication myApp;
    public WebView mWebView;

    private OnFragmentInteractionListener mListener;

    public ProgressBar mProgressBar;

    private SharedPreferences sharedPref;

    public NewOnboardingPage003RegisterWebviewFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments travel in a Bundle so they are restored when the framework rebuilds the fragment
     * with the empty constructor.
     */
    public static NewOnboardingPage003RegisterWebviewFragment newInstance(String param1, String param2) {
        NewOnboardingPage003RegisterWebviewFragment fragment = new NewOnboardingPage003RegisterWebviewFragment();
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
        viewFragment = inflater.inflate(R.layout.fragment_new_onboarding_register_webview, container, false);

        // Returning early skips all setup, so myApp, mWebView and mProgressBar stay null.
        if (getActivity() == null) {
            return viewFragment;
        }

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return viewFragment;
        }

        // A missing setting also reads as 0, so an unreadable auto-rotate setting locks the
        // orientation as though rotation were off.
        if (android.provider.Settings.System.getInt(ma.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);

            // Auto-rotate is off: keep the current orientation
            ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            Log.cwd(TAG, "20210730 - ACCELEROMETER_ROTATION : 0 - l:266");
        }
        else if (android.provider.Settings.System.getInt(ma.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {

        // With auto-rotate on: a tablet matching only the 600dp flag may turn freely; one matching
        // only the 720dp flag is pinned to its present orientation; every other tablet combination
        // and every phone is kept in portrait.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        boolean isTablet600dp = getResources().getBoolean(R.bool.isTablet600dp);
        boolean isTablet720dp = getResources().getBoolean(R.bool.isTablet720dp);

        if (isTablet) {
            if (isTablet600dp && !isTablet720dp) {
                ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
            else if (!isTablet600dp && isTablet720dp) {
                // Immediately overridden below by the current orientation; for example, a 720dp
                // tablet held upright ends with PORTRAIT.
                ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else {
                    ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            else {
                ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        else {
            ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        }

        setupToolbar();

        // ClassCastException here if the application class is not MyApplication.
        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Activity.MODE_PRIVATE);

        // Stores this instance where other classes can reach it through the application object;
        // recreating the view replaces the stored reference.
        myApp.newOnboardingPage003RegisterWebviewFragment = this;

        //Progress Bar
        mProgressBar = viewFragment.findViewById(R.id.progressBar);

        //WebView
        mWebView = viewFragment.findViewById(R.id.webView);
        // JavaScript is needed for page scripts to reach the bridge below; zoom gestures work
        // without showing zoom buttons.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // WebAppInterface_RegisterWebView is exposed to page scripts as JavaInterface and is built
        // with the current activity.
        mWebView.addJavascriptInterface(new WebAppInterface_RegisterWebView(getActivity()), "JavaInterface");

        // Overridden by the switch below whenever the same feature check passes, so FORCE_DARK_ON
        // never remains in effect.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            // Notify the WebView runtime of the WebView's dark theme preference.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_ON);
            }
        }
        // Force dark is turned off again for every UI mode
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_UNDEFINED:     // undefined
                case Configuration.UI_MODE_NIGHT_NO:            // day
                    WebSettingsCompat.setForceDark(mWebView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    WebSettingsCompat.setForceDark(mWebView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
            }
        }

        // The progress bar becomes visible as soon as the client is built and disappears a second
        // after the page finishes.
        AppWebViewClients appWebViewClients = new AppWebViewClients(mProgressBar);
        mWebView.setWebViewClient(appWebViewClients);

        // Show Back button
        LinearLayout navigationBtn1 = viewFragment.findViewById(R.id.linearlayout_toolbar_btn1);
        navigationBtn1.setVisibility(View.VISIBLE);

        LinearLayout navigationBtn2 = viewFragment.findViewById(R.id.linearlayout_toolbar_btn2);
        // Hiding the second slot leaves only the back button and the title in the fragment's
        // toolbar.
        navigationBtn2.setVisibility(View.GONE);

        AppCompatTextView tvTitle1 = viewFragment.findViewById(R.id.toolbar_title1);
        tvTitle1.setText(R.string.title_register);

        AppCompatImageButton ibtnBack = viewFragment.findViewById(R.id.toolbar_btn1);
        ibtnBack.setVisibility(View.VISIBLE);

        // The fragment is found by a title string used as its tag, which must match the tag used
        // when it was added. The handler then invokes onStart by hand on each earlier screen still
        // registered on the application object, so that screen re-applies its bar setup; when both
        // are registered, both run.
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_new_onboarding_page003_register));
                if (fragment != null) {
                    // commitAllowingStateLoss permits the removal even after state has been saved,
                    // but such a change can be lost if the activity is recreated.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }

                if (myApp.newOnboardingPage003Fragment != null) {
                    myApp.newOnboardingPage003Fragment.onStart();
                    myApp.newOnboardingPage003Fragment.getActivity();
                }

                if (myApp.settingsSelvaLorFeaturesFragment != null) {

                    myApp.settingsSelvaLorFeaturesFragment.onStart();

                    // Uses the MainActivity reference taken during onCreateView.
                    Toolbar toolbarH = ma.findViewById(R.id.top_toolbar);
                    toolbarH.setVisibility(View.VISIBLE);

                    BottomNavigationView bottomNavigationView;
                    bottomNavigationView = ma.findViewById(R.id.nav_view);
                    bottomNavigationView.setVisibility(View.VISIBLE);
                }

            }
        });

        // Looked up in the activity rather than in this layout, so it hides the activity's own
        // second toolbar button; an activity layout without that id throws NullPointerException.
        AppCompatImageButton btn_toolbar_btn2 = getActivity().findViewById(R.id.toolbar_btn2);
        btn_toolbar_btn2.setVisibility(View.INVISIBLE);

        // An empty or null value is first replaced by the default page, yet the chain below
        // assigns registerURL on every path. TCP_REGISTRATION_SERVER_DNS must not be null.
        if (myApp.registerURL == null) {
            myApp.registerURL = "";
        }
        if (myApp.registerURL.length() <= 0) {
            myApp.registerURL = "https://mypage.vendor.example/register.php?m=aos&v=2";
        }

        // Server names compare ignoring case: the second named server selects its own page host,
        // while an empty name, the first named server, or any unknown name loads the default page.
        if (myApp.TCP_REGISTRATION_SERVER_DNS.length() == 0) {
            myApp.registerURL = "https://mypage.vendor.example/register.php?m=aos&v=2";
        }
        else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.vendor.example")) {
            myApp.registerURL = "https://mypage.vendor.example/register.php?m=aos&v=2";
        }
        else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.vendor.example")) {
            myApp.registerURL = "https://mypagetb.vendor.example/register.php?m=aos&v=2";
        }
        else {
            // Any other registration server falls back to the main page
            myApp.registerURL = "https://mypage.vendor.example/register.php?m=aos&v=2";
        }

        // The link filter reads its allowed host from registerURL, so this field controls both
        // what loads here and which later links stay inside the WebView.
        mWebView.loadUrl(myApp.registerURL);

        return viewFragment;
    }

    /**
     * Nothing happens unless mListener has been set.
     */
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
        super.onDetach();
        // Restores the bottom navigation hidden in onStart; the top toolbar is restored only
        // through the back handler.
        mListener = null;

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // Show bottom Navigation bar
        BottomNavigationView bottomNavigationView;
        bottomNavigationView = ma.findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.VISIBLE);
    }

    /**
     * Each time the fragment becomes visible the bars are hidden again. mWebView must already
     * exist, so onCreateView must have completed setup. Clearing FLAG_LAYOUT_NO_LIMITS keeps
     * content inside the system bars, and a transparent background shows the layout behind until
     * the page draws.
     */
    @Override
    public void onStart() {
        super.onStart();

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        if(getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        mWebView.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));

        // Hide top bar
        Toolbar toolbarH = ma.findViewById(R.id.top_toolbar);
        toolbarH.setVisibility(View.GONE);
        Log.cwd(TAG, "20230426 03 toolbar.gone");

        // Hide bottom Navigation bar
        BottomNavigationView bottomNavigationView;
        bottomNavigationView = ma.findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.cwd(TAG, "20220524 - onStop()");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged" );
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Does nothing beyond checking for an activity.
     */
    public void setupToolbar() {
        if (getActivity() == null) {
            return;
        }
    }

    /**
     * Triggers the back button's own click handler, so outside callers get the same removal and
     * restore steps as a user tap.
     */
    public void doBackButton() {
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        AppCompatImageButton ibtnBack = viewFragment.findViewById(R.id.toolbar_btn1);
        ibtnBack.performClick();
    }

    ///////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////
    public class AppWebViewClients extends WebViewClient {
        /**
         * Shown once in the constructor and never re-shown, so only the first page load displays
         * progress.
         */
        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * The host check is null-safe: if registerURL has no parseable host, every link leaves the
         * WebView. Otherwise a link stays only when its host matches ignoring case and its scheme
         * is https; for example, an http link to the same host opens outside. Returning true every
         * time stops the WebView from following links on its own.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri target = Uri.parse(url);
            String allowedHost = Uri.parse(myApp.registerURL).getHost();
            if (allowedHost != null && allowedHost.equalsIgnoreCase(target.getHost())
                    && "https".equalsIgnoreCase(target.getScheme())) {
                view.loadUrl(url);
                return true;
            }
            try {
                // Passes the link to any app that can view it; if none can, the link is dropped
                // after logging.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, target));
            } catch (ActivityNotFoundException e) {
                Log.cwd(TAG, "No activity to open external link");
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The Handler takes the UI thread's looper because onPageFinished is called there, so
            // the bar is hidden on that thread one second after each finished page.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);


        }

    }
}
