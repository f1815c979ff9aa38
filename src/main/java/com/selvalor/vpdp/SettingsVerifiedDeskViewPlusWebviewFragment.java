/*
 * Shows a web page full-screen inside the settings area, in a WebView that runs JavaScript and can
 * open pop-up windows. onCreateView inflates the layout, takes over the activity toolbar through
 * setupToolbar, and registers this fragment in the shared MyApplication object. onStart hides the
 * bottom navigation and loads myApp.deskViewPlusURL. Leaving the screen, either through the
 * toolbar back button or through onStop, removes the fragment by its title tag, pops the back
 * stack and asks myApp.settingsVerifiedFragment to restore its own toolbar. onDetach shows the
 * bottom navigation again, which undoes what onStart hid.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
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

public class SettingsVerifiedDeskViewPlusWebviewFragment extends Fragment {

    /**
     * Keys for the arguments bundle written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * onButtonPressed forwards only while this is non-null, and onDetach resets it to null.
     */
    private OnFragmentInteractionListener mListener;

    private View viewFragment;
    private MyApplication myApp;
    /**
     * Public so that code reaching the fragment through myApp can use the WebView and progress bar
     * directly.
     */
    public WebView mWebView;
    public ProgressBar mProgressBar;

    /**
     * The framework recreates fragments through this no-argument constructor, so any setup data
     * must travel in the arguments bundle.
     */
    public SettingsVerifiedDeskViewPlusWebviewFragment() {
        // Required empty public constructor
    }

    /**
     * Both values go into the arguments bundle rather than fields, because the bundle is restored
     * when the fragment is recreated and fields are not.
     */
    public static SettingsVerifiedDeskViewPlusWebviewFragment newInstance(String param1, String param2) {
        SettingsVerifiedDeskViewPlusWebviewFragment fragment = new SettingsVerifiedDeskViewPlusWebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor, and then both
        // parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_settings_verified_desk_view_plus_webview, container, false);

        // When the fragment is not attached, the view is returned without the toolbar, myApp or
        // WebView being set up.
        if (getActivity() == null) return viewFragment;

        // This runs before myApp is assigned, which works because setupToolbar reads myApp only
        // inside the click listener, later.
        setupToolbar();

        myApp = (MyApplication) getActivity().getApplicationContext();
        // Stores this instance in the application object so other code can reach the live
        // fragment.
        myApp.settingsVerifiedDeskViewPlusWebviewFragment = this;
        mProgressBar = (ProgressBar) viewFragment.findViewById(R.id.progressBar);
        mWebView = (WebView) viewFragment.findViewById(R.id.webView);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true); // JS 사용이 가능한 설정입니다.

        // WebView calls onCreateWindow below only when multiple windows are supported; the next
        // setting also lets scripts open windows without a user gesture.
        settings.setSupportMultipleWindows(true); //새창 띄우기 허용여부
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //자바스크립트 새창 띄우기(멀티뷰) 허용 여부
        // The client's constructor makes the progress bar visible at once, so it shows while the
        // first page loads.
        mWebView.setWebViewClient(new AppWebViewClients(mProgressBar));

        mWebView.setWebChromeClient(new WebChromeClient() {
            // Pop-up windows open in a child WebView added to the current one.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(getActivity());

                WebSettings webSettings = newWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setSupportMultipleWindows(true);

                // The child is added inside the requesting WebView, so the pop-up is drawn over
                // the page rather than on a separate screen.
                view.addView(newWebView);
                WebView.WebViewTransport transport =
                        (WebView.WebViewTransport) resultMsg.obj;
                // The transport must hold the child before sendToTarget delivers the message,
                // because WebView then loads the pop-up's content into that child.
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false; // Load all URLs within the webview itself.
                    }
                });
                // Returning true reports that a window was created; returning false would make
                // WebView drop the request.
                return true;
            }
        });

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
     * Pairs with onStart, which hides the bottom navigation; this shows it again when the fragment
     * leaves its activity.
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

    /**
     * Runs on every move back to the started state, so the page is loaded again each time.
     */
    @Override
    public void onStart() {
        super.onStart();

        MainActivity mainActivity = MainActivity.instance();
        // Without the activity, the bottom navigation keeps its state and no page is loaded.
        if (mainActivity == null) return;

        // A transparent background lets the layout behind show through until the page paints.
        mWebView.setBackgroundColor(ContextCompat.getColor(mainActivity, android.R.color.transparent));

        BottomNavigationView navView = mainActivity.findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);

        if (myApp.deskViewPlusURL == null) myApp.deskViewPlusURL = "";
        if (myApp.deskViewPlusURL.length() <= 0) {
            myApp.deskViewPlusURL = "https://mypage.vendor.example/man_deskview/";
        }

        if (myApp.TCP_REGISTRATION_SERVER_DNS.length() == 0) {
            myApp.deskViewPlusURL = "https://mypage.vendor.example/man_deskview/";
        }

        myApp.deskViewPlusURL = "https://www.vendor.example/desckview/";

        mWebView.loadUrl(myApp.deskViewPlusURL);
    }

    /**
     * Any stop, such as the app going to the background, closes this screen in the same way as the
     * toolbar back button.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (getActivity() == null) return;

        Fragment settingsVerifiedDeskViewPlusWebviewFragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_desk_view_plus_webview));
        if (settingsVerifiedDeskViewPlusWebviewFragment != null) {
            // commitAllowingStateLoss is needed because onStop can run after the activity state
            // has been saved, and a plain commit would then throw.
            getActivity().getSupportFragmentManager().beginTransaction().remove(settingsVerifiedDeskViewPlusWebviewFragment).commitAllowingStateLoss();
        }

        try {
            // popBackStackImmediate can throw while state is saved or while another transaction is
            // running; the catch lets onStop go on to restore the parent toolbar.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) getActivity().getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (myApp.settingsVerifiedFragment != null) myApp.settingsVerifiedFragment.setupToolbar();
    }

    /**
     * Only passes the change to the superclass and logs it; the WebView is not reloaded here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }

    /**
     * The toolbar views belong to the activity and are shared by every fragment, so whichever
     * fragment calls its own setupToolbar last decides their state and click handlers.
     */
    public void setupToolbar() {
        if (getActivity() == null) return;

        // Only containers 1 and 4 stay visible; containers 2 and 3 are removed from the layout.
        LinearLayout linearLayout_toolbar_btn1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearLayout_toolbar_btn1.setVisibility(View.VISIBLE);

        LinearLayout linearLayout_toolbar_btn2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayout_toolbar_btn2.setVisibility(View.GONE);

        LinearLayout linearLayout_toolbar_btn3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearLayout_toolbar_btn3.setVisibility(View.GONE);

        LinearLayout linearLayout_toolbar_btn4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayout_toolbar_btn4.setVisibility(View.VISIBLE);

        AppCompatTextView textView_toolbar_title1 = getActivity().findViewById(R.id.toolbar_title1);
        textView_toolbar_title1.setText(R.string.title_desk_view_plus_webview);

        // Back button: removes this fragment and restores the parent toolbar.
        final AppCompatImageButton imageButton_toolbar_btn1 = getActivity().findViewById(R.id.toolbar_btn1);
        imageButton_toolbar_btn1.setVisibility(View.VISIBLE);
        imageButton_toolbar_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getActivity() == null) return;

                // The fragment is found by its title tag rather than through this, so a click with
                // no fragment under that tag skips the removal and still pops the stack.
                Fragment settingsVerifiedDeskViewPlusWebviewFragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_desk_view_plus_webview));
                if (settingsVerifiedDeskViewPlusWebviewFragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(settingsVerifiedDeskViewPlusWebviewFragment).commitAllowingStateLoss();
                }

                try {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) getActivity().getSupportFragmentManager().popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (myApp.settingsVerifiedFragment != null) myApp.settingsVerifiedFragment.setupToolbar();
            }
        });

        // INVISIBLE rather than GONE keeps these buttons' space, so the rest of the toolbar does
        // not shift.
        AppCompatImageButton imageButton_toolbar_btn2 = getActivity().findViewById(R.id.toolbar_btn2);
        imageButton_toolbar_btn2.setVisibility(View.INVISIBLE);

        AppCompatImageButton imageButton_toolbar_btn3 = getActivity().findViewById(R.id.toolbar_btn3);
        imageButton_toolbar_btn3.setVisibility(View.INVISIBLE);

        AppCompatButton appCompatButton_toolbar_btn4 = getActivity().findViewById(R.id.toolbar_btn4);
        appCompatButton_toolbar_btn4.setVisibility(View.INVISIBLE);
    }

    /**
     * Inner class, so each instance is tied to this fragment; it updates only the progress bar
     * passed in.
     */
    public class AppWebViewClients extends WebViewClient {
        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The Handler uses the current thread's looper, which is the UI thread for
            // WebViewClient callbacks, so the bar is hidden one second after each page finishes.
            // Only the constructor shows the bar, so later navigations do not show it again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    /**
     * Simulates a tap on the shared toolbar button 1, which runs whichever listener setupToolbar
     * set last; while this screen is showing, that is the back handler above.
     */
    public void doBackButton() {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        final AppCompatImageButton imageButton_toolbar_btn1 = mainActivity.findViewById(R.id.toolbar_btn1);
        imageButton_toolbar_btn1.performClick();
    }

    /**
     * Callback a host can implement to receive a Uri through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
