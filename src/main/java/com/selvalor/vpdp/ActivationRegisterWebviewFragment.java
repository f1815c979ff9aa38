/*
 * Hosts the registration web page in a JavaScript-enabled WebView, with MainActivity's shared
 * toolbar and bottom navigation adjusted for it. onCreateView inflates the view, configures the
 * toolbar and records itself on the application object. onStart hides bottom navigation, whitens
 * the back button and loads the page chosen from the registration server host name; onStop returns
 * the button to the theme colour. The back button removes the hosted fragment, pops one back-stack
 * entry, refreshes the activation fragment's toolbar and keeps bottom navigation hidden.
 * doBackButton reaches the same path by clicking it.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ActivationRegisterWebviewFragment extends Fragment {
    // Objects
    private View viewFragment;
    /**
     * Assigned only in onCreateView when an activity is present; onStart and the back-button
     * handler rely on it.
     */
    private MyApplication myApp;
    // Parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    // Widgets
    public WebView mWebView;
    public ProgressBar mProgressBar;
    /**
     * Cleared on detach; onButtonPressed forwards a URI only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    public ActivationRegisterWebviewFragment() {
        // Required empty public constructor
    }


    /**
     * Both strings go into the argument bundle so they survive the system re-creating the
     * fragment; onCreate restores them.
     */
    public static ActivationRegisterWebviewFragment newInstance(String param1, String param2) {
        ActivationRegisterWebviewFragment fragment = new ActivationRegisterWebviewFragment();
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

        viewFragment = inflater.inflate(R.layout.fragment_activation_register_webview, container, false);

        // Without an activity, the bare view is returned with the widgets, myApp and the toolbar
        // left untouched.
        if (getActivity() == null) {
            return viewFragment;
        }

        setupToolbar();

        // Objects
        myApp = (MyApplication) getActivity().getApplicationContext();
        // Makes this fragment reachable through the application object until onDetach clears the
        // field.
        myApp.activationRegisterWebviewFragment = this;

        // Widgets
        mProgressBar = viewFragment.findViewById(R.id.progressBar);
        mWebView = (WebView) viewFragment.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The client shows the progress bar right away and hides it when a page finishes loading.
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
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // Reaches the application through MainActivity.instance(); without an instance, the stored
        // reference stays set.
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        MyApplication app = (MyApplication) ma.getApplicationContext();
        if (app == null) {
            return;
        }

        app.activationRegisterWebviewFragment = null;

    }

    @Override
    public void onStart() {
        super.onStart();

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // A transparent background lets the layout behind show until the page draws.
        mWebView.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));

        // Set button color to white
        AppCompatImageButton btn = getActivity().findViewById(R.id.toolbar_btn1);
        btn.setColorFilter(ContextCompat.getColor(ma, R.color.white), PorterDuff.Mode.SRC_IN);

        BottomNavigationView bnv = ma.findViewById(R.id.nav_view);
        // Bottom navigation stays hidden while this page is shown; the back handler hides it again
        // after its transaction.
        bnv.setVisibility(View.GONE);

        // After these two checks the URL is non-null and non-empty; the chain below then
        // overwrites it in every branch.
        if (myApp.registerURL == null) {
            myApp.registerURL = "";
        }

        if (myApp.registerURL.length() <= 0) {
            myApp.registerURL = "https://mypage.captions.example/register.php?m=aos";
        }

        // TCP_REGISTRATION_SERVER_DNS must be non-null. Only the second compared host, ignoring
        // case, selects the alternate registration page; an empty name, the first host or an
        // unknown host all load the default page.
        if (myApp.TCP_REGISTRATION_SERVER_DNS.length() == 0) {
            myApp.registerURL = "https://mypage.captions.example/register.php?m=aos";
        } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.captions.example")) {
            myApp.registerURL = "https://mypage.captions.example/register.php?m=aos";
        } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.captions.example")) {
            myApp.registerURL = "https://mypagetb.captions.example/register.php?m=aos";
        } else {
            myApp.registerURL = "https://mypage.captions.example/register.php?m=aos";
        }


        // Called on each start, so coming back to this screen reloads the registration page from
        // the beginning.
        mWebView.loadUrl(myApp.registerURL);

    }

    @Override
    public void onStop() {
        super.onStop();

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // Set button color to night color attrs
        AppCompatImageButton btn = getActivity().findViewById(R.id.toolbar_btn1);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = ma.getTheme();
        // The textColor attribute is resolved through references and its data is used as the tint,
        // undoing the white set in onStart.
        theme.resolveAttribute(R.attr.textColor, typedValue, true);
        btn.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("20201015", "onConfigurationChanged");
    }

    public class AppWebViewClients extends WebViewClient {
        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar) {
            this.progressBar = progressBar;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links open inside this WebView; returning true stops the system from passing them to
            // another app.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is made visible only in the constructor, so it is hidden for good after the
            // first page finishes.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the shared toolbar for registration: title, a visible back button with its handler,
     * and the second through fourth buttons set INVISIBLE so the layout keeps their space.
     */
    public void setupToolbar() {

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        AppCompatTextView tv = ma.findViewById(R.id.toolbar_title1);
        tv.setText(R.string.title_register);

        LinearLayout layout = ma.findViewById(R.id.linearlayout_toolbar_btn1);
        layout.setVisibility(View.VISIBLE);

        layout = ma.findViewById(R.id.linearlayout_toolbar_btn4);
        layout.setVisibility(View.VISIBLE);

        AppCompatImageButton btn = ma.findViewById(R.id.toolbar_btn1);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ma == null) {
                    return;
                }

                // Removes the fragment currently in the navigation host; commitAllowingStateLoss
                // keeps this from throwing after the state is saved.
                Fragment activeFragment = ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);

                if (activeFragment != null) {
                    ma.getSupportFragmentManager().beginTransaction().remove(activeFragment)
                            .commitAllowingStateLoss();
                }

                // One back-stack entry is popped if present; exceptions are printed and swallowed
                // so the later steps still run.
                try {
                    if (ma.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        ma.getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }


                // Update ActivationFragment toolbar text title
                if (myApp.activationFragment != null) {
                    myApp.activationFragment.setupToolbar();
                }

                BottomNavigationView bnv = ma.findViewById(R.id.nav_view);
                bnv.setVisibility(View.GONE);
            }
        });

        btn = getActivity().findViewById(R.id.toolbar_btn2);
        btn.setVisibility(View.INVISIBLE);

        btn = getActivity().findViewById(R.id.toolbar_btn3);
        btn.setVisibility(View.INVISIBLE);

        AppCompatButton button = getActivity().findViewById(R.id.toolbar_btn4);
        button.setVisibility(View.INVISIBLE);
    }

    /**
     * Simulates a tap on the toolbar back button so an outside back request takes the same path;
     * it does nothing until setupToolbar has set the listener.
     */
    public void doBackButton() {
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        AppCompatImageButton btn = ma.findViewById(R.id.toolbar_btn1);
        btn.performClick();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
