/*
 * Shows a news-and-updates web page inside a WebView as a full-screen settings page, and handles
 * the user's return from it. onCreateView wires up the toolbar and the WebView and registers the
 * fragment in the shared MyApplication object. onStart then hides the bottom navigation bar and
 * clears the news flag, both in preferences and by a TCP message. It also refreshes the
 * settings-tab badge and loads the stored or default URL. onStop and the toolbar back button both
 * remove the fragment by its title tag, pop the back stack and hand control back to the features
 * fragment held in MyApplication.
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

/**
 * Must be added to the fragment manager with the title_settings_news_and_updates string as its
 * tag, since onStop and the back button look it up by that tag to remove it.
 */
public class SettingsNewsAndUpdatesWebviewFragment extends Fragment {

    private static final String TAG = SettingsNewsAndUpdatesWebviewFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private View viewFragment;

    private SharedPreferences sharedPref = null;
    /**
     * Application-wide object shared with other screens; set in onCreateView and read again in
     * onStart and onStop, so those depend on onCreateView having got past its early returns.
     */
    private MyApplication myApp = null;
    private SharedPreferences sharedPrefOthers = null;
    public ProgressBar mProgressBar;
    public WebView mWebView;


    public SettingsNewsAndUpdatesWebviewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsNewsAndUpdatesWebviewFragment.
     */
    public static SettingsNewsAndUpdatesWebviewFragment newInstance(String param1, String param2) {
        // Parameters go into the arguments bundle rather than fields so they are restored when the
        // system recreates the fragment.
        SettingsNewsAndUpdatesWebviewFragment fragment = new SettingsNewsAndUpdatesWebviewFragment();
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
        viewFragment = inflater.inflate(R.layout.fragment_settings_news_and_updates_webview,
                container, false);

        // Without a host activity or a live MainActivity, the bare layout is returned and none of
        // the fields below are assigned.
        if (getActivity() == null) {
            return viewFragment;
        }

        // Strat : Get handler for main activity
        MainActivity activity = MainActivity.instance();
        // End : Get handler for main activity
        if (activity == null) {
            return viewFragment;
        }

        setupToolbar();

        sharedPref = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        myApp = (MyApplication) getActivity().getApplicationContext();

        // Publishes this instance so other code holding MyApplication can reach the open page.
        myApp.settingsNewsAndUpdateWebviewFragment = this;

        mProgressBar = (ProgressBar) viewFragment.findViewById(R.id.progressBar);
        mWebView = (WebView) viewFragment.findViewById(R.id.webView);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // The client shows the progress bar as soon as it is built, and onPageFinished hides it
        // again.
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


        // Detaching always brings the bottom navigation bar back, which onStart hides while this
        // page is visible.
        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        // Start : Display bottom navigation bar
        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);
        // End : Display bottom navigation bar
    }

    @Override
    public void onStop() {
        super.onStop();

        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // Leaving the screen in any way removes the fragment by its tag, and
        // commitAllowingStateLoss keeps this from throwing when the activity has already saved its
        // state.
        Fragment fragment1 = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_news_and_updates));
        if (fragment1 != null) {
            try {
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragment1).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Pops only when there is an entry, so an empty back stack is left alone.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Start : Display bottom navigation bar
        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);
        // End : Display bottom navigation bar

        if (myApp.settingsSelvaLorFeaturesFragment != null) {
            myApp.settingsSelvaLorFeaturesFragment.setupToolbar();
            myApp.settingsSelvaLorFeaturesFragment.onStart();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // Start : Hide bottom navigation bar
        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        // Hidden for as long as the page is shown; onStop and onDetach make it visible again.
        navView.setVisibility(View.GONE);
        // End : Hide bottom navigation bar

        mWebView.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));

        // Start : Clean news and udpate flag when enter NewsAndUpdateWebviewFragment
        myApp.newsAndUpdatesFlag = false;
        // The flag is set false on the line just above, so this block runs on every start: it
        // persists false, records the feature type and value "0", and tells the server the flag is
        // cleared.
        if (!myApp.newsAndUpdatesFlag) {
            SharedPreferences.Editor setPref = sharedPref.edit();
            setPref.putBoolean("PREF_NewsAndUpdatesFlag", myApp.newsAndUpdatesFlag);
            setPref.apply();

            myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_NEWS_AND_UPDATE_FLAG;
            myApp.featureValue = "0";
            // Strat : Send news and updates flag cleared message to server via TCP connection
            TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
            // Reuses the TCP controller kept in MyApplication, creating and storing one on first
            // use so later screens share it.
            if (tcpFeatureCtrl == null) {
                tcpFeatureCtrl = new TcpFeatureCtrl(ma);
                myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
            }
            TcpFeatureCtrl finalTcpFeatureCtrl = tcpFeatureCtrl;
            // The send is queued on the UI thread, and any exception from it is only printed so it
            // cannot stop the page from loading.
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        finalTcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_NEWS_AND_UPDATE_FLAG, "0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // End : Send news and updates flag cleared message to server via TCP connection
        }
        // End : Clean news and udpate flag when enter NewsAndUpdateWebviewFragment


        // Start : Show updates dot
        if (myApp.applicationUpdteAvailable || myApp.newsAndUpdatesFlag) {
            // Because the news flag is already false here, the badge on the settings tab depends
            // only on applicationUpdteAvailable: true shows it, false removes it.
            if (ma != null) {
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BottomNavigationView bottomNavigationView = ma.findViewById(R.id.nav_view);
                        if (bottomNavigationView != null) {
                            MainActivity.showBadgeAppUpdate(ma, bottomNavigationView, R.id.navigation_settings, "");
                        }
                    }
                });
            }
        } else {
            if (ma != null) {
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BottomNavigationView bottomNavigationView = ma.findViewById(R.id.nav_view);
                        if (bottomNavigationView != null) {
                            MainActivity.removeBadgeAppUpdate(bottomNavigationView, R.id.navigation_settings);
                        }
                    }
                });
            }
        }
        // End : Show updates dot


        // Start : Load news and udpates web page
        BottomNavigationView nav_view_tmp = ma.findViewById(R.id.nav_view);
        // A missing key yields "NONE"; for example a first run reads "NONE", stores the default
        // URL and loads it.
        myApp.newsAndUpdatesURL = sharedPref.getString("PREF_NewsAndUpdates_URL", "NONE");
        Log.cwd(TAG, "20211021 myApp.newsAndUpdatesURL : " + myApp.newsAndUpdatesURL);
        // The comparison ignores case, so a stored "none" is also replaced by the default.
        if (myApp.newsAndUpdatesURL.equalsIgnoreCase("NONE")) {
            myApp.newsAndUpdatesURL = "https://news.example/blog";
            SharedPreferences.Editor setPref = sharedPref.edit();
            setPref.putString("PREF_NewsAndUpdates_URL", myApp.newsAndUpdatesURL);
            setPref.apply();
        }
        // Covers a stored empty string, which is replaced and written back the same way.
        if (myApp.newsAndUpdatesURL.length() <= 0){
            myApp.newsAndUpdatesURL = "https://news.example/blog";
            SharedPreferences.Editor setPref = sharedPref.edit();
            setPref.putString("PREF_NewsAndUpdates_URL", myApp.newsAndUpdatesURL);
            setPref.apply();
        }
        Log.cwd(TAG, "20211021 20210113 myApp.newsAndUpdatesURL : " + myApp.newsAndUpdatesURL);

        mWebView.loadUrl(myApp.newsAndUpdatesURL);
        // End : Load news and udpates web page
    }

    /**
     * Takes over the activity's shared toolbar: sets the title, shows only the first button as
     * back, and hides the other three.
     */
    public void setupToolbar() {
        if (getActivity() == null) {
            return;
        }
        AppCompatTextView tvToolbarTitle1 = getActivity().findViewById(R.id.toolbar_title1);
        tvToolbarTitle1.setText(R.string.title_settings_news_and_updates);

        final AppCompatImageButton btnToolbarBtn1 = getActivity().findViewById(R.id.toolbar_btn1);
        btnToolbarBtn1.setVisibility(View.VISIBLE);
        // Back does the same removal, pop and hand-back as onStop, for the case where the user
        // leaves through the toolbar.
        btnToolbarBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                Fragment fragment1 = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_news_and_updates));
                if (fragment1 != null) {
                    try {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment1).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (myApp.settingsSelvaLorFeaturesFragment != null) {
                    myApp.settingsSelvaLorFeaturesFragment.setupToolbar();
                    myApp.settingsSelvaLorFeaturesFragment.onStart();
                }
            }
        });

        final AppCompatImageButton btnToolbarBtn2 = getActivity().findViewById(R.id.toolbar_btn2);
        btnToolbarBtn2.setVisibility(View.INVISIBLE);

        final AppCompatImageButton btnToolbarBtn3 = getActivity().findViewById(R.id.toolbar_btn3);
        btnToolbarBtn3.setVisibility(View.INVISIBLE);

        final AppCompatButton btnToolbarBtn4 = getActivity().findViewById(R.id.toolbar_btn4);
        btnToolbarBtn4.setVisibility(View.INVISIBLE);
    }

    /**
     * Routes a hardware back press through the toolbar button so both paths run the same click
     * handler.
     */
    public void doBackButton() {
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // Start : Simulate clicking on back button
        AppCompatImageButton btnToolbarBtn1 = ma.findViewById(R.id.toolbar_btn1);
        btnToolbarBtn1.performClick();
        // End : Simulate clicking on back button
    }


    //Strat : AppWebViewClients
    public class AppWebViewClients extends WebViewClient {
        private ProgressBar progressBar;


        /**
         * The bar is shown once here, so later link navigations within the page do not show it
         * again.
         */
        public AppWebViewClients(ProgressBar progressBar) {

            this.progressBar=progressBar;
            // starting the progress bar
            progressBar.setVisibility(View.VISIBLE);
            progressBar.animate();
        }
        /**
         * Returning true after loading the URL here keeps every link inside this WebView instead
         * of opening another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // load the url of the webpage here
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The bar is hidden one second after the page finishes, and the new Handler posts on
            // the thread's looper, which is the UI thread for WebView callbacks.
            super.onPageFinished(view, url);
            // disable the progressbar after delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            },1000);
        }
    }
    //End : AppWebViewClients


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
