/*
 * Displays the terms of service page in a WebView during onboarding and keeps the activity's
 * bottom navigation hidden while the page is up. The view is built once in onCreateView:
 * orientation comes from the auto-rotate setting and the size flags, then the WebView, toolbar and
 * a reference on MyApplication are set up. Each onStart resolves the terms address held on
 * MyApplication, filling in defaults, and loads it. The toolbar back button, also triggered by
 * doBackButton, tears this screen down and restarts the onboarding page fragment directly, and
 * onStop and onDetach put the toolbar, window flag and navigation bar of other screens back.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class NewOnboardingPage002TermsOfServiceWebviewFragment extends Fragment {
    private static final String TAG = NewOnboardingPage002TermsOfServiceWebviewFragment.class.getSimpleName();

    /**
     * Keys used by newInstance to store its two strings and by onCreate to read them.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Set in onCreateView; doBackButton depends on it to find the toolbar button.
     */
    private View viewFragment;

    /**
     * Filled in only when onCreateView gets past both early returns; the lifecycle methods and the
     * back handler use it afterwards.
     */
    private MyApplication myApp;
    private SharedPreferences sharedPref;

    public WebView mWebView;
    public ProgressBar mProgressBar;

    public NewOnboardingPage002TermsOfServiceWebviewFragment(){
        /* Required empty public constructor */
    }

    /**
     * The framework recreates fragments with the empty constructor and restores only the arguments
     * bundle, so that bundle is where the inputs are kept.
     */
    public static NewOnboardingPage002TermsOfServiceWebviewFragment newInstance(String param1, String param2) {
        NewOnboardingPage002TermsOfServiceWebviewFragment fragment = new NewOnboardingPage002TermsOfServiceWebviewFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, as when the bare constructor is used, both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_new_onboarding_terms_of_service_webview, container, false);

        // No host activity means no setup; the plain view comes back and every field below stays
        // unset.
        if(getActivity() == null){
            return viewFragment;
        }

        // A null from the static MainActivity accessor likewise ends setup with the plain view.
        MainActivity myActivity = MainActivity.instance();
        if (myActivity == null) {
            return viewFragment;
        }

        // ACCELEROMETER_ROTATION : [회전 여부] -> 0 : X, 1 : O
        if (Settings.System.getInt( myActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) { /* 회전 안함 */
            // Auto-rotate disabled, or the setting missing, since 0 is the default: the activity
            // keeps whatever orientation it has now.
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTabletSize7inches = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTabletSize10inches = getResources().getBoolean(R.bool.isTablet720dp);

            myActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            Log.cwd(TAG, "20210730 - ACCELEROMETER_ROTATION : 0 - l:266");
        } else if( Settings.System.getInt( myActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) { /* 회전 함 */
            // Auto-rotate enabled. Only the 600dp flag means a 7-inch tablet that may rotate
            // freely. Only the 720dp flag means a 10-inch tablet held in its present orientation;
            // in portrait it gets SCREEN_ORIENTATION_PORTRAIT, replacing FULL_SENSOR. A tablet
            // with both flags or neither, and any phone, is held in portrait. A setting value
            // other than 0 or 1 requests nothing.
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            boolean isTabletSize7inches = getResources().getBoolean(R.bool.isTablet600dp);
            boolean isTabletSize10inches = getResources().getBoolean(R.bool.isTablet720dp);

            if( isTablet) {
                if( isTabletSize7inches && !isTabletSize10inches) { /* tablet 7inches */
                    myActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                } else if( !isTabletSize7inches && isTabletSize10inches) { /* tablet 10inches */
                    myActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        myActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        myActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                } else { /* tablet */
                    myActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else { /* mobile */
                myActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        setupToolbar();

        myApp = (MyApplication) (myActivity.getApplicationContext());
        sharedPref = myActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Makes this instance reachable by other screens through the shared application object.
        myApp.newOnboardingPage002TermsOfServiceWebviewFragment = this;
        mProgressBar = (ProgressBar) viewFragment.findViewById(R.id.progressBar);

        // WebView
        NewOnboardingPage002TermsOfServiceWebviewFragment.this.mWebView = (WebView)viewFragment.findViewById(R.id.webView);
        // Scripts and extra windows are allowed in the page, and zoom works by gesture with the
        // on-screen buttons hidden.
        WebSettings webSettings = NewOnboardingPage002TermsOfServiceWebviewFragment.this.mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);                        // JavaScript 사용
        webSettings.setSupportMultipleWindows(true);                   // 새창 띄우기
        webSettings.setBuiltInZoomControls(true);                      // 줌 아이콘
        webSettings.setDisplayZoomControls(false);

        // setForceDark is called only after FORCE_DARK support is confirmed, since the installed
        // WebView may not provide it.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
                && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_OFF);
        }

        // Whatever the night-mode value, including undefined, force dark ends up off, so the page
        // is drawn with its own colors.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_YES:
                    WebSettingsCompat.setForceDark(NewOnboardingPage002TermsOfServiceWebviewFragment.this.mWebView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                    WebSettingsCompat.setForceDark(NewOnboardingPage002TermsOfServiceWebviewFragment.this.mWebView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    WebSettingsCompat.setForceDark(NewOnboardingPage002TermsOfServiceWebviewFragment.this.mWebView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
            }
        }

        // WebViewClient 지정
        mWebView.setWebViewClient(new AppWebViewClients(mProgressBar));

        // toolbar
        ((LinearLayout) viewFragment.findViewById(R.id.linearlayout_toolbar_btn1)).setVisibility(View.VISIBLE);
        ((LinearLayout) viewFragment.findViewById(R.id.linearlayout_toolbar_btn2)).setVisibility(View.GONE);

        AppCompatTextView tv = (AppCompatTextView) viewFragment.findViewById(R.id.toolbar_title1);
        // This string resource also serves as the fragment tag in the back handler.
        tv.setText(R.string.title_terms_of_service_webview);

        //image button
        final AppCompatImageButton imageButton = ((AppCompatImageButton) viewFragment.findViewById(R.id.toolbar_btn1));
        // Back handler: drops the fragment tagged with the terms title, pops the back stack at
        // once, then calls onStart on the onboarding page fragment so it refreshes immediately.
        // The removal here is not wrapped, so an exception from it stops the handler before the
        // pop.
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing happens if the click lands after the fragment is detached.
                if(getActivity() == null){
                    return;
                }

                /* destroy 선작업 */
                Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_terms_of_service_webview));
                if (f != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                }

                try {
                    getActivity().getSupportFragmentManager().popBackStackImmediate(); /* FragmentChange */
                } catch(Exception e) {
                    e.printStackTrace();
                }

                if (myApp.newOnboardingPage002Fragment != null) {
                    myApp.newOnboardingPage002Fragment.onStart();
                }
            }
        });

        // Found in the activity's layout rather than this fragment's view; INVISIBLE hides it but
        // keeps its room in the layout.
        final AppCompatImageButton imageButton2 = ((AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn2));
        imageButton2.setVisibility(View.INVISIBLE);

        WindowManager windowManager = (WindowManager)myActivity.getSystemService(Context.WINDOW_SERVICE);

        boolean hasSoftKeys = hasSoftKeys(windowManager);

        // hide the bottom buttons when there is no software navigation bar
        if (!hasSoftKeys) {
            LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) viewFragment.findViewById(R.id.bottom_button);
            linearLayoutCompat.setVisibility(View.GONE);
        }

        return viewFragment;
    }

    /**
     * The call is forwarded only if mListener is non-null.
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
        mListener = null;

        MainActivity myActivity = MainActivity.instance();
        if (myActivity == null) {
            return;
        }

        // Undoes onStart's hiding of the bottom navigation once the fragment has left its
        // activity.
        BottomNavigationView navView = (BottomNavigationView) myActivity.findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Because onStart runs on every start, the page is fetched anew each time the fragment
        // comes back into view.
        final MainActivity myActivity = MainActivity.instance();
        if (myActivity == null) {
            return;
        }

        // backgroundColor Transparent 하게 설정
        mWebView.setBackgroundColor(ContextCompat.getColor(myActivity,android.R.color.transparent));

        BottomNavigationView navView = (BottomNavigationView) myActivity.findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);

        // Null becomes empty so the length test is safe from a null dereference, and empty then
        // becomes the built-in default page.
        if (myApp.termsOfServiceURL == null) {
            myApp.termsOfServiceURL = "";
        }
        Log.cwd(TAG, "20220427 - termsOfServiceURL : " + myApp.termsOfServiceURL);

        if (myApp.termsOfServiceURL.length()<=0) {
            myApp.termsOfServiceURL = "https://mypage.vendor.example/app/terms_service.html";
        }

        // When no registration server name is set, the address is forced to the default page. The
        // empty name is also filled with a fixed host name, and that write to the shared
        // application object is seen by any later reader of TCP_REGISTRATION_SERVER_DNS.
        if (myApp.TCP_REGISTRATION_SERVER_DNS.length() == 0) {
            myApp.termsOfServiceURL = "https://mypage.vendor.example/app/terms_service.html";
            myApp.TCP_REGISTRATION_SERVER_DNS = "reg.vendor.example";
            if(myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.vendor.example")) {
                myApp.termsOfServiceURL = "https://mypage.vendor.example/app/terms_service.html";
            }else if(myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.vendor.example")) {
                myApp.termsOfServiceURL = "https://mypage.vendor.example/app/terms_service.html";
            }else {
                myApp.termsOfServiceURL = "https://mypage.vendor.example/app/terms_service.html";
            }
        }
        // The address is left on the application object, so the next start and other readers use
        // it.
        mWebView.loadUrl(myApp.termsOfServiceURL);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cleanup needs the host activity; without it the method stops here.
        if(getActivity() == null){
            return;
        }

        // Unlike the back handler's removal, this one also runs during normal lifecycle stops and
        // is not wrapped in a try block.
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_terms_of_service_webview));
        if (f != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }

        // When registered, the verified-settings screen rebuilds its toolbar.
        if (myApp.settingsVerifiedFragment != null) {
            myApp.settingsVerifiedFragment.setupToolbar();
        }

        if (myApp.newOnboardingPage002Fragment != null) {
            // The layout flag goes on the window first, then the onboarding page's onStart is
            // called directly.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            myApp.newOnboardingPage002Fragment.onStart();

        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the change; the view is left as it is.
        Log.d("20201015", "onConfigurationChanged");
    }

    /* setup toolbar */
    public void setupToolbar() {
        getActivity();
    }

    public void doBackButton() {
        MainActivity myActivity = MainActivity.instance();
        if (myActivity == null) {
            return;
        }

        // Goes through the toolbar button's click handler so a back request does the same teardown
        // and refresh as a tap.
        AppCompatImageButton imageButtonToolbarBtn1 = ((AppCompatImageButton) viewFragment.findViewById(R.id.toolbar_btn1));
        imageButtonToolbarBtn1.performClick();
    }

    /**
     * Interface for communicating from fragment to activity
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called with the URI handed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }

    /************************************************************************************
     * check navigationbar exists
     ************************************************************************************/
    public static boolean hasSoftKeys(WindowManager windowManager){
        // The whole display size from getRealMetrics is compared with the app area from
        // getMetrics; a gap on either axis means a navigation bar takes space. A landscape screen
        // 2400 wide with 2274 usable gives a gap of 126 and true, while no gap gives false.
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    public class AppWebViewClients extends WebViewClient {
        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar) {
            // The bar becomes visible when the client is created, ahead of the load that onStart
            // starts.
            this.progressBar = progressBar;
            this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links stay inside this WebView, and true marks the navigation as handled by the app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // new Handler() uses the looper of the calling thread, the UI thread for WebView
            // callbacks. Each page finish, redirects included, schedules its own hide of the bar.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE); // 로딩바 보이지 않게 하기
                }
            }, 1000); // 1초 정도 딜레이를 준 후 시작
        }
    }
}
