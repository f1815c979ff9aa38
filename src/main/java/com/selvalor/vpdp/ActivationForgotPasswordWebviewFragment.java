/*
 * Shows the account recovery web page in a JavaScript-enabled WebView, inside MainActivity's
 * shared toolbar and navigation host. onCreateView inflates the view, takes over the toolbar and
 * registers the fragment on the application object. onStart tints the back button white, hides
 * bottom navigation, and picks and loads the page from the registration server host name. onStop
 * restores the theme tint. The back button, also reached by doBackButton, removes the hosted
 * fragment, pops one back-stack entry and lets the activation fragment rebuild its toolbar.
 */
package com.selvalor.vpdp;

import android.content.Context;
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

public class ActivationForgotPasswordWebviewFragment extends Fragment {
    // Objects
    private View viewFragment;
    /**
     * Set only in onCreateView when an activity is present; onStart and the back-button handler
     * both read it.
     */
    private MyApplication myApp;
    // Parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    // Widgets
    public WebView mWebView;
    public ProgressBar mProgressBar;

    public ActivationForgotPasswordWebviewFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the argument bundle so they come back when the system re-creates the
     * fragment; onCreate reads them out again.
     */
    public static ActivationForgotPasswordWebviewFragment newInstance(String param1, String param2) {
        ActivationForgotPasswordWebviewFragment fragment = new ActivationForgotPasswordWebviewFragment();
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

        // With no activity, the toolbar and application object can't be reached, so the bare view
        // is returned and myApp and the widgets stay unset.
        if (getActivity() == null) {
            return viewFragment;
        }

        setupToolbar();

        // Objects
        myApp = (MyApplication) getActivity().getApplicationContext();
        // Lets other code reach this fragment through the application object while it exists;
        // onDetach sets the field back to null.
        myApp.activationForgotPasswordWebviewFragment = this;

        // Widgets
        mProgressBar = viewFragment.findViewById(R.id.progressBar);
        mWebView = (WebView) viewFragment.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The client makes the progress bar visible as soon as it is built, before any page is
        // requested.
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

        // Objects
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        MyApplication app = (MyApplication) ma.getApplicationContext();
        if (app == null) {
            return;
        }

        app.activationForgotPasswordWebviewFragment = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        mWebView.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));

        // Set button color to white
        AppCompatImageButton btn = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        // The white tint lasts only while this screen is started; onStop puts the theme colour
        // back.
        btn.setColorFilter(ContextCompat.getColor(ma, R.color.white), PorterDuff.Mode.SRC_IN);

        BottomNavigationView bnv = ma.findViewById(R.id.nav_view);
        bnv.setVisibility(View.GONE);

        // Null becomes empty and empty becomes the default page, so the URL is never null below;
        // the host-name chain then assigns it in every branch.
        if (myApp.forgotPasswordURL == null) {
            myApp.forgotPasswordURL = "";
        }
        if (myApp.forgotPasswordURL.length() <= 0) {
            myApp.forgotPasswordURL = "https://mypage.captions.example/account_recover.php?m=aos&v=2";
        }

        // TCP_REGISTRATION_SERVER_DNS must be non-null here. Only the second compared host,
        // matched ignoring case, selects the alternate recovery page; an empty name or any other
        // name loads the default page.
        if (myApp.TCP_REGISTRATION_SERVER_DNS.length() == 0) {
            myApp.forgotPasswordURL = "https://mypage.captions.example/account_recover.php?m=aos&v=2";
        } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.captions.example")) {
            myApp.forgotPasswordURL = "https://mypage.captions.example/account_recover.php?m=aos&v=2";
        } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.captions.example")) {
            myApp.forgotPasswordURL = "https://mypagetb.captions.example/account_recover.php?m=aos&v=2";
        } else {
            myApp.forgotPasswordURL = "https://mypage.captions.example/account_recover.php?m=aos&v=2";
        }

        // Runs on every start, so returning to this screen reloads the page from its beginning.
        mWebView.loadUrl(myApp.forgotPasswordURL);
    }

    @Override
    public void onStop() {
        super.onStop();

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // Set button color to night color attrs
        AppCompatImageButton btn = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = ma.getTheme();
        // Resolves the theme's textColor attribute, following references, and uses its data as the
        // tint so the shared button gets its normal colour back on other screens.
        theme.resolveAttribute(R.attr.textColor, typedValue, true);
        btn.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN);
    }


    public class AppWebViewClients extends WebViewClient {
        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar) {
            this.progressBar = progressBar;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded into this same WebView, and returning true keeps an outside
            // browser from handling it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the constructor shows the bar, so once the first page has finished, later
            // navigations run without it.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title and shows the first and fourth button containers. Makes the first button the
     * back button and hides the rest with INVISIBLE, so they keep their space.
     */
    public void setupToolbar() {
        if (getActivity() == null) {
            return;
        }

        AppCompatTextView tv = getActivity().findViewById(R.id.toolbar_title1);
        tv.setText(R.string.title_forgot_password);

        LinearLayout layout = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        layout.setVisibility(View.VISIBLE);

        layout = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        layout.setVisibility(View.VISIBLE);

        AppCompatImageButton btn = getActivity().findViewById(R.id.toolbar_btn1);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                // Removes whatever fragment sits in the navigation host; commitAllowingStateLoss
                // avoids an exception if the activity state has already been saved.
                Fragment activeFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (activeFragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(activeFragment)
                            .commitAllowingStateLoss();
                }

                // Pops one back-stack entry if there is one; any exception is printed and ignored
                // so the toolbar update below still runs.
                try {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                // Update ActivationFragment toolbar text title
                if (myApp.activationFragment != null) {
                    myApp.activationFragment.setupToolbar();
                }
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
     * Clicks the toolbar back button so an outside back request follows the same path; it has an
     * effect only after setupToolbar has attached the listener.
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
