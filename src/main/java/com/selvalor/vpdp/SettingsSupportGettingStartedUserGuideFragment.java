/*
 * Shows the getting-started guide in an in-app WebView, loading a URL kept on the application
 * object or a fixed default when that value is empty. onCreateView sets up the shared toolbar,
 * enables JavaScript and attaches AppWebViewClients, which keeps link navigation inside the view
 * and hides the progress bar after a page loads. onStart hides the bottom navigation and loads the
 * page, and onDetach shows the navigation again. The toolbar back button and onStop both remove
 * this fragment by its title tag, pop the back stack and hand the toolbar back to the support list
 * screen.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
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

public class SettingsSupportGettingStartedUserGuideFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private MyApplication myApp;
    private View viewFragment;

    /**
     * Assigned in onCreateView; onStart uses mWebView, so the view must already exist when the
     * fragment starts.
     */
    public ProgressBar mProgressBar;
    public WebView mWebView;

    public SettingsSupportGettingStartedUserGuideFragment() {
        // Required empty public constructor
    }

    public static SettingsSupportGettingStartedUserGuideFragment newInstance(String param1, String param2) {
        SettingsSupportGettingStartedUserGuideFragment fragment = new SettingsSupportGettingStartedUserGuideFragment();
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
        this.viewFragment = inflater.inflate(R.layout.fragment_settings_support_getting_started_user_guide, container, false);

        if (getActivity() == null) {
            return this.viewFragment;
        }

        // setupToolbar runs before myApp is assigned, but its back listener reads myApp only when
        // clicked, by which time the assignment below has happened.
        setupToolbar();

        this.myApp = (MyApplication) getActivity().getApplicationContext();
        this.myApp.settingsSupportGettingStartedUserGuideFragment = this;

        mProgressBar = (ProgressBar) this.viewFragment.findViewById(R.id.progressBar);
        mWebView = (WebView) this.viewFragment.findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Creating the client also makes the progress bar visible.
        mWebView.setWebViewClient(new AppWebViewClients(mProgressBar));


        return this.viewFragment;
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
        // Restores the bottom navigation that onStart hides.
        super.onDetach();

        this.mListener = null;

        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
    }

    /**
     * Leaving the screen before the fragment manager has saved its state removes this fragment,
     * pops the back stack and restores the support screen toolbar. Once the state is saved, as
     * when the app goes to the background, the screen stays in place. These are the same
     * steps the back button takes.
     */
    @Override
    public void onStop() {

        super.onStop();

        if(getActivity()==null) return;

        // popBackStackImmediate throws once state is saved, which is why this check comes before
        // any fragment transaction.
        if (getActivity().getSupportFragmentManager().isStateSaved()) return;

        // The lookup is by a tag equal to the guide's title string, so it finds the fragment only
        // if it was added with that tag.
        Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_support_getting_started_user_guide));
        if(frag != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
        }

        try {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount()>0) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (myApp.settingsSupportFragment != null) {

            myApp.settingsSupportFragment.setupToolbar();
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        //
        // Hide footer navigation menu
        //
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setVisibility(View.GONE);

        // A transparent background lets the layout behind the web view show wherever the page
        // draws nothing.
        this.mWebView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));

        // Null and empty both fall back to the default: null is first turned into an empty string
        // so length() can be called, and a length of 0 or less then takes the default URL; a
        // non-empty value is loaded as given.
        if (this.myApp.gettingStartedUserGuideURL == null) {
            this.myApp.gettingStartedUserGuideURL = "";
        }

        if (this.myApp.gettingStartedUserGuideURL.length() <= 0) {
            this.myApp.gettingStartedUserGuideURL = "https://support.example/manual";
        }

        Log.cwd("20210113", "myApp.gettingStartedUserGuideURL : " + this.myApp.gettingStartedUserGuideURL);

        // Runs on every start, so coming back to this fragment reloads the page from the URL.
        this.mWebView.loadUrl(this.myApp.gettingStartedUserGuideURL);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public class AppWebViewClients extends WebViewClient {

        private ProgressBar progressBar;

        /**
         * Shows the bar when the client is created; nothing in this class makes it visible again
         * for later pages.
         */
        public AppWebViewClients(ProgressBar progressBar) {

            this.progressBar = progressBar;
            this.progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Every link, whatever its host, is loaded in this same WebView; returning true tells
         * WebView that the URL was handled here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // Hides the bar one second after each page finishes; new Handler() posts to the looper
            // of the calling thread, which is the UI thread for WebViewClient callbacks.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    progressBar.setVisibility(View.GONE);
                }

            }, 1000);
        }
    }

    /**
     * Unlike the support list's version, this leaves slots 2 and 3 and button 1's image as they
     * were, and sets only the title, slots 1 and 4, the button visibility and the back listener.
     */
    public void setupToolbar() {

        //
        // Title of toolbar
        //
        if (getActivity() == null) return;

        AppCompatTextView textViewTitle = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        textViewTitle.setText(R.string.title_settings_support_getting_started_user_guide);

        LinearLayout linearLayoutToolbarBtn1 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearLayoutToolbarBtn1.setVisibility(View.VISIBLE);

        LinearLayout linearLayoutToolbarBtn4 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayoutToolbarBtn4.setVisibility(View.VISIBLE);

        AppCompatImageButton imageBtn1 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        imageBtn1.setVisibility(View.VISIBLE);
        // Same sequence as onStop: remove by title tag, pop one entry if present, then rerun the
        // support list's setupToolbar so its title and back listener return.
        imageBtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getActivity() == null) return;

                Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_support_getting_started_user_guide));
                if(frag != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
                }

                try {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount()>0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (myApp.settingsSupportFragment != null) {

                    myApp.settingsSupportFragment.setupToolbar();
                }
            }
        });

        AppCompatImageButton imageBtn2 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn2);
        imageBtn2.setVisibility(View.INVISIBLE);

        AppCompatImageButton imageBtn3 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn3);
        imageBtn3.setVisibility(View.INVISIBLE);

        AppCompatButton textBtn4 = (AppCompatButton) getActivity().findViewById(R.id.toolbar_btn4);
        textBtn4.setVisibility(View.INVISIBLE);
    }

    /**
     * Clicks toolbar button 1 in code, running the listener most recently installed on it.
     */
    public void doBackButton() {

        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        //
        // Imitate back button to fire click event
        //
        AppCompatImageButton imageBtn1 = (AppCompatImageButton) activity.findViewById(R.id.toolbar_btn1);
        imageBtn1.performClick();
    }
}
