/*
 * Shows an address web page inside a WebView and hides the main bottom navigation while it is on
 * screen. onCreateView inflates the layout, takes over the activity's shared toolbar and registers
 * the fragment on the MyApplication object. onStart builds the page URL from the stored phone
 * number and the registration server host, then loads it. The toolbar back button, doBackButton
 * and onStop all remove the fragment found under the address-webview title tag and hand the
 * toolbar back to the settings fragment held by MyApplication. onDetach shows the bottom
 * navigation again.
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

public class SettingsVerifiedAddressWebviewFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private MyApplication myApp;
    private String mParam1;
    private String mParam2;
    private View viewFragment;
    public WebView mWebView;
    public ProgressBar mProgressBar;
    public SettingsVerifiedAddressWebviewFragment() {
    }
    /**
     * Stores both strings in the arguments Bundle, which the framework keeps across fragment
     * recreation. onCreate reads them back into mParam1 and mParam2.
     */
    public static SettingsVerifiedAddressWebviewFragment newInstance(String param1, String param2) {
        SettingsVerifiedAddressWebviewFragment fragment = new SettingsVerifiedAddressWebviewFragment();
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
        // With no activity attached, the bare inflated view is returned at once, and the toolbar,
        // WebView and progress bar are left unwired.
        viewFragment = inflater.inflate(R.layout.fragment_settings_verified_address_webview, container, false);
        if (getActivity() == null) {
            return viewFragment;
        }
        setupToolbar();
        myApp = (MyApplication) getActivity().getApplicationContext();
        // Publishes this instance on the application object so that code holding that object can
        // reach this fragment.
        myApp.settingsVerifiedAddressWebviewFragment = this;

        mProgressBar = (ProgressBar) viewFragment.findViewById(R.id.progressBar);
        mWebView = (WebView) viewFragment.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The client makes the progress bar visible as soon as it is built, before onStart loads
        // any URL.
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
        // Reverses the hiding of the bottom navigation done in onStart. This step is skipped when
        // MainActivity.instance() returns null.
        mListener = null;
        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }
        BottomNavigationView bottomNavigationView = (BottomNavigationView) activity.findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }
        // The window flag change is posted to the UI thread and checks the activity again, because
        // the activity may be gone by the time the Runnable runs.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                MainActivity activity = MainActivity.instance();
                if (activity == null) {
                    return;
                }
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        });

        // The transparent background keeps the WebView's own background from covering what lies
        // behind it before the page paints.
        mWebView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));

        BottomNavigationView bottomNavigationView = (BottomNavigationView) activity.findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.GONE);

        // A null URL becomes an empty string first, so the length check below cannot throw.
        if (myApp.addressURL == null) {
            myApp.addressURL = "";
        }
        if (myApp.addressURL.length() <= 0) {
            myApp.addressURL = "https://mypage.vendor.example/address?t=N&m=aos&userId=" + myApp.originalMyPhoneNumber;
        }
        // Pick the production or test page depending on the registration server in use
        if (myApp.TCP_REGISTRATION_SERVER_DNS.length()==0) {
            myApp.addressURL = "https://mypage.vendor.example/address?t=N&m=aos&userId=" + myApp.originalMyPhoneNumber;
        } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.vendor.example")) {
            myApp.addressURL = "https://mypage.vendor.example/address?t=N&m=aos&userId=" + myApp.originalMyPhoneNumber;
        } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.vendor.example")) {
            // Only this host, compared case-insensitively, selects the second page host. An empty
            // host, the first named host and any other host all produce the first page URL. In
            // every branch the phone number is appended as userId.
            myApp.addressURL = "https://mypagetb.vendor.example/address?t=N&m=aos&userId=" + myApp.originalMyPhoneNumber;
        } else {
            myApp.addressURL = "https://mypage.vendor.example/address?t=N&m=aos&userId=" + myApp.originalMyPhoneNumber;
        }
        Log.cwd("20210623", "myApp.addressURL : " + myApp.addressURL);

        // onStart runs on every return to the fragment, so the page is reloaded each time.
        mWebView.loadUrl(myApp.addressURL);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (getActivity() == null) {
            return;
        }

        // The lookup uses the title string as the tag, so removal happens only if the fragment was
        // added under that same tag. commitAllowingStateLoss lets the removal go through even
        // though onStop can run after the activity has saved its state. Any exception is only
        // printed.
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_address_webview));
        if (f != null) {
            try {
                getActivity().getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Gives the shared toolbar back to the settings fragment, if MyApplication still holds
        // one.
        if (myApp.settingsVerifiedFragment != null) {
            myApp.settingsVerifiedFragment.setupToolbar();
        }

    }

    /**
     * The toolbar views belong to the activity, so this method must overwrite whatever the
     * previous screen set. It sets the title, shows the first and fourth button groups and hides
     * the second and third. Within them only the first image button stays visible, and INVISIBLE
     * keeps the space of the other buttons in the layout.
     */
    public void setupToolbar() {

        if (getActivity() == null) {
            return;
        }
        AppCompatTextView textview_toolbar_title1 = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        textview_toolbar_title1.setText(R.string.title_address_webview);
        LinearLayout ll_toolbar_btn1 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        ll_toolbar_btn1.setVisibility(View.VISIBLE);
        LinearLayout ll_toolbar_btn2 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        ll_toolbar_btn2.setVisibility(View.GONE);
        LinearLayout ll_toolbar_btn3 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        ll_toolbar_btn3.setVisibility(View.GONE);
        LinearLayout ll_toolbar_btn4 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        ll_toolbar_btn4.setVisibility(View.VISIBLE);

        AppCompatImageButton imageButton_toolbar_btn1 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        imageButton_toolbar_btn1.setVisibility(View.VISIBLE);
        // The back tap repeats the onStop cleanup right away, so the fragment is removed and the
        // toolbar restored at the moment of the tap.
        imageButton_toolbar_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_address_webview));
                if (f != null) {
                    try {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (myApp.settingsVerifiedFragment != null) {
                    myApp.settingsVerifiedFragment.setupToolbar();
                }

            }
        });
        AppCompatImageButton imageButton_toolbar_btn2 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn2);
        imageButton_toolbar_btn2.setVisibility(View.INVISIBLE);
        AppCompatImageButton imageButton_toolbar_btn3 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn3);
        imageButton_toolbar_btn3.setVisibility(View.INVISIBLE);
        AppCompatButton Button_toolbar_btn4 = (AppCompatButton) getActivity().findViewById(R.id.toolbar_btn4);
        Button_toolbar_btn4.setVisibility(View.INVISIBLE);

    }

    /**
     * Routes a back press through the toolbar back button by simulating a click on it.
     * performClick runs whatever listener the button holds, which is this fragment's listener once
     * setupToolbar has run.
     */
    public void doBackButton() {
        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }
        AppCompatImageButton imageButton_toolbar_btn1 = (AppCompatImageButton) activity.findViewById(R.id.toolbar_btn1);
        imageButton_toolbar_btn1.performClick();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Keeps navigation inside the WebView and hides the given progress bar once a page has loaded.
     */
    public class AppWebViewClients extends WebViewClient {

        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar) {
            this.progressBar = progressBar;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String requestedUrl) {
            // Loading the URL here and returning true keeps every followed link inside this
            // WebView instead of passing it to another app.
            view.loadUrl(requestedUrl);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

}
