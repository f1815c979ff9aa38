/*
 * Shows the user's email page in a WebView and lets the app take an entered address back.
 * onCreateView inflates the layout, takes over the activity toolbar, registers the fragment in
 * MyApplication, and exposes a WebAppInterface_EmailWebView object to page scripts under the name
 * JavaInterface. onStart chooses the page URL from the registration server setting and loads it.
 * The WebViewClient keeps links to that page's host inside the view and sends other links to
 * external apps. clickCommit saves an address in preferences and in the first item of both
 * settings lists, then refreshes their adapters. onStop and the toolbar back button both remove
 * the fragment and restore the parent toolbar.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class SettingsVerifiedEmailWebviewFragment extends Fragment {

    /**
     * Keys that newInstance writes into the arguments bundle and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private View viewFragment;
    /**
     * Assigned in onCreateView and read by onStart, onStop, clickCommit and the link filter in
     * AppWebViewClients.
     */
    private MyApplication myApp;
    public WebView mWebView;
    public ProgressBar mProgressBar;

    public SettingsVerifiedEmailWebviewFragment() {
        // Required empty public constructor
    }

    /**
     * The values travel in the arguments bundle, so they survive the framework recreating the
     * fragment through the empty constructor.
     */
    public static SettingsVerifiedEmailWebviewFragment newInstance(String param1, String param2) {
        SettingsVerifiedEmailWebviewFragment fragment = new SettingsVerifiedEmailWebviewFragment();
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
        viewFragment = inflater.inflate(R.layout.fragment_settings_verified_email_webview, container, false);

        // If the fragment is detached, only the inflated view is returned; the toolbar and WebView
        // are not set up.
        if (getActivity() == null) return viewFragment;

        // Called before myApp is set; setupToolbar reads myApp only later, inside the back
        // button's listener.
        setupToolbar();

        myApp = (MyApplication) getActivity().getApplicationContext();
        myApp.settingsVerifiedEmailWebviewFragment = this;
        mProgressBar = (ProgressBar) viewFragment.findViewById(R.id.progressBar);
        mWebView = (WebView) viewFragment.findViewById(R.id.webView);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true); // JS 사용이 가능한 설정입니다.
        // The client's constructor shows the progress bar straight away.
        mWebView.setWebViewClient(new AppWebViewClients(mProgressBar));

        // Injected objects reach page scripts only from the next page load on; that load is the
        // one onStart starts, which comes after this line.
        mWebView.addJavascriptInterface(new WebAppInterface_EmailWebView(getActivity()), "JavaInterface");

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
     * Undoes onStart's hiding of the bottom navigation and drops the listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        // onStart already runs on the UI thread, so runOnUiThread runs this at once; the window
        // goes back to being laid out within the normal screen bounds.
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity == null) return;

                mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        });
        mWebView.setBackgroundColor(ContextCompat.getColor(mainActivity, android.R.color.transparent));

        BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);

        if (myApp.emailURL == null) myApp.emailURL = "";
        if (myApp.emailURL.length() <= 0) {
            myApp.emailURL = "http://mypagetb.vendor.example/myemail?m=aos&userId=" + myApp.originalMyPhoneNumber;
        }

        // The registration server decides between the test and the production page.
        if (myApp.TCP_REGISTRATION_SERVER_DNS.length() == 0) {
            myApp.emailURL = "https://mypage.vendor.example/myemail?m=aos&userId=" + myApp.originalMyPhoneNumber;
        }
        else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.vendor.example")){
            myApp.emailURL = "https://mypage.vendor.example/myemail?m=aos&userId=" + myApp.originalMyPhoneNumber;
        } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.vendor.example")) {
            myApp.emailURL = "http://mypagetb.vendor.example/myemail?m=aos&userId=" + myApp.originalMyPhoneNumber;
        } else {
            myApp.emailURL = "https://mypage.vendor.example/myemail?m=aos&userId=" + myApp.originalMyPhoneNumber; //todo Default가 Real
        }

        // The host of this URL is also what shouldOverrideUrlLoading uses to decide which links
        // stay in the view.
        mWebView.loadUrl(myApp.emailURL);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The rest matches the toolbar back handler, so leaving the screen in any way closes it
        // and restores the parent toolbar.
        if (getActivity() == null) return;

        Fragment settingsVerifiedEmailWebviewFragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_email_webview));
        if (settingsVerifiedEmailWebviewFragment != null) {
            try {
                getActivity().getSupportFragmentManager().beginTransaction().remove(settingsVerifiedEmailWebviewFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // A pop that throws while state is being saved is caught, so the parent toolbar is
            // still restored below.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) getActivity().getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (myApp.settingsVerifiedFragment != null) myApp.settingsVerifiedFragment.setupToolbar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }

    /**
     * The toolbar belongs to the activity and is shared by all fragments; this call reconfigures
     * it for the email page, and the last caller's setup stays in force.
     */
    public void setupToolbar() {
        if (getActivity() == null) return;

        LinearLayout linearLayout_toolbar_btn1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearLayout_toolbar_btn1.setVisibility(View.VISIBLE);

        LinearLayout linearLayout_toolbar_btn2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayout_toolbar_btn2.setVisibility(View.GONE);

        LinearLayout linearLayout_toolbar_btn3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearLayout_toolbar_btn3.setVisibility(View.GONE);

        LinearLayout linearLayout_toolbar_btn4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayout_toolbar_btn4.setVisibility(View.VISIBLE);

        AppCompatTextView textView_toolbar_title1 = getActivity().findViewById(R.id.toolbar_title1);
        textView_toolbar_title1.setText(R.string.title_email_webview);

        // Back button: removes this fragment and restores the parent toolbar.
        final AppCompatImageButton imageButton_toolbar_btn1 = getActivity().findViewById(R.id.toolbar_btn1);
        imageButton_toolbar_btn1.setVisibility(View.VISIBLE);
        imageButton_toolbar_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getActivity() == null) return;

                // Removal goes by the title tag, so if no fragment is registered under it only the
                // back stack is popped.
                Fragment settingsVerifiedEmailWebviewFragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_email_webview));
                if (settingsVerifiedEmailWebviewFragment != null) {
                    try {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(settingsVerifiedEmailWebviewFragment).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) getActivity().getSupportFragmentManager().popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (myApp.settingsVerifiedFragment != null) myApp.settingsVerifiedFragment.setupToolbar();
            }
        });

        // INVISIBLE keeps these buttons' space in the toolbar, unlike GONE.
        AppCompatImageButton imageButton_toolbar_btn2 = getActivity().findViewById(R.id.toolbar_btn2);
        imageButton_toolbar_btn2.setVisibility(View.INVISIBLE);

        AppCompatImageButton imageButton_toolbar_btn3 = getActivity().findViewById(R.id.toolbar_btn3);
        imageButton_toolbar_btn3.setVisibility(View.INVISIBLE);

        AppCompatButton appCompatButton_toolbar_btn4 = getActivity().findViewById(R.id.toolbar_btn4);
        appCompatButton_toolbar_btn4.setVisibility(View.INVISIBLE);
    }

    public class AppWebViewClients extends WebViewClient {
        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the WebView never loads a link on its own. A link on the
            // same host as myApp.emailURL (ignoring case) is loaded here; any other link,
            // including one with no host such as a mailto: URI, goes to an ACTION_VIEW intent.
            Uri target = Uri.parse(url);
            String allowedHost = Uri.parse(myApp.emailURL).getHost();
            if (target.getHost() != null && target.getHost().equalsIgnoreCase(allowedHost)) {
                view.loadUrl(url);
            } else {
                try {
                    // If no app can handle the intent, the exception is printed and the page stays
                    // as it is.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar one second after each page finishes; the bar appears again only when a
            // new client is constructed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    /**
     * Addresses shorter than three characters are ignored: "ab" leaves everything as it was, while
     * "a@b" is saved and copied into both lists. Passing null would throw when the length is read.
     */
    public void clickCommit(String strEmail) {

        if (getActivity() == null) return;

        // Read SharedPreferences
        SharedPreferences preferences = null;
        preferences = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        if (strEmail.length() >= 3) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("PREF_CaptionUserEmail", strEmail);
            // apply writes to disk in the background but updates the in-memory values at once, so
            // the read on the next line already sees the new address.
            editor.apply();
            Log.cwd("SettingsVerifiedEmailWebviewFragment", "20220216 01 - email: " + preferences.getString("PREF_CaptionUserEmail", "name@com"));
        }

        AppCompatImageButton imageButton_toolbar_btn1 = getActivity().findViewById(R.id.toolbar_btn1);

        if (strEmail.length() >= 3) {
            // Both lists must have an item at index 0, or get throws IndexOutOfBoundsException.
            myApp.settingsVerifiedListItemsArrayList.get(0).setStrEmail(strEmail);
            myApp.settingsListItemsArrayList.get(0).setStrEmail(strEmail);
        }

        // Adapters are refreshed even when the address was rejected, which simply redraws the
        // current data.
        if (myApp.adapter_settingsVerified != null) myApp.adapter_settingsVerified.notifyDataSetChanged();
        if (myApp.adapter_settings != null) myApp.adapter_settings.notifyDataSetChanged();
    }

    /**
     * Taps the shared toolbar button 1, which runs the back listener this fragment set in
     * setupToolbar while it is showing.
     */
    public void doBackButton() {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        final AppCompatImageButton imageButton_toolbar_btn1 = mainActivity.findViewById(R.id.toolbar_btn1);
        imageButton_toolbar_btn1.performClick();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
