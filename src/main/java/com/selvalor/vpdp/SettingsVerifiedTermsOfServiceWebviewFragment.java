package com.selvalor.vpdp;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * 설정 | 서비스 이용약관웹뷰.
 * SettingsVerifiedTermsOfServiceWebviewFragment 클래스.
 */
public class SettingsVerifiedTermsOfServiceWebviewFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;
    private View viewFragment = null;
    private String mParam1;
    private String mParam2;
    private MyApplication myApp;
    public WebView mWebView;                // the WebView to display the web page
    public ProgressBar mProgressBar;        // a progress bar


    /**
     * The framework recreates fragments through this constructor, so state must come from
     * arguments, not constructor parameters.
     */
    public SettingsVerifiedTermsOfServiceWebviewFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsVerifiedTermsOfServiceWebviewFragment.
     */
    public static SettingsVerifiedTermsOfServiceWebviewFragment newInstance(String param1, String param2) {
        // Parameters go into the arguments bundle so they survive when the framework recreates the
        // fragment through the empty constructor.
        SettingsVerifiedTermsOfServiceWebviewFragment fragment = new SettingsVerifiedTermsOfServiceWebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * onCreate
     * @param savedInstanceState    if non-null is saved a previous state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    /**
     * Called when a fragment is first instantiated, fragment will inflate its layout.
     * @param inflater  used to inflate the instantiated fragment.
     * @param container if non-null, parent of instantiated fragment.
     * @param savedInstanceState    if non-null, restore this fragment from a previous saved state.
     * @return  the View for the fragment UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.viewFragment = inflater.inflate(R.layout.fragment_settings_verified_terms_of_service_webview, container, false);

        // Without an activity the view is returned unconfigured. The toolbar, WebView settings and
        // client are not set, and mWebView stays null.
        if(getActivity() == null){
            return this.viewFragment;
        }

        // call setupToolbar for toolbar
        this.setupToolbar();

        // 전역변수를 추출한다.
        myApp = (MyApplication) getActivity().getApplicationContext();
        // Publishes this instance on the application object so other screens can reach it.
        myApp.settingsVerifiedTermsOfServiceWebviewFragment = this;

        this.mProgressBar = viewFragment.findViewById(R.id.progressBar);
        this.mWebView = viewFragment.findViewById(R.id.webView);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        // Enable zooming
        webSettings.setBuiltInZoomControls(true);
        // Hide the zoom controls
        webSettings.setDisplayZoomControls(false);

        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            // setForceDark is only called when FORCE_DARK is supported, because the compat call
            // throws UnsupportedOperationException otherwise.
            if(WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_OFF);
            }
        }

        // WebView 다크모드 지원 여부 확인
        if(WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            // 시스템의 다크모드 설정 모드 체크
            int nightModeFlag = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // Force dark is turned off for every night-mode value, so the page keeps its own
            // colours whether the system is dark or light.
            switch (nightModeFlag) {
                case Configuration.UI_MODE_NIGHT_YES:
                    // 강제 다크모드 비활성화
                    WebSettingsCompat.setForceDark(mWebView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;

                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    // 강제 다크모드 비활성화
                    WebSettingsCompat.setForceDark(mWebView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
            }
        }

        // 페이지 로딩 처리용 WebViewClient 설정.
        this.mWebView.setWebViewClient(new AppWebViewClients(this.mProgressBar));

        return this.viewFragment;
    }



    /**
     * onButtonPressed
     * @param uri   for fragment parameters.
     */
    public void onButtonPressed(Uri uri) {
        if (this.mListener != null) {
            this.mListener.onFragmentInteraction(uri);
        }
    }


    /**
     * called when an activity the fragment will be attached to.
     * @param context   The Activity associated with this Fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }



    /**
     * called when the fragment is no longer attached to its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // mListener is never assigned in this class, so onButtonPressed does nothing unless it is
        // set elsewhere.
        this.mListener = null;

        final MainActivity activity = MainActivity.instance();
        if( activity == null ) { return; }

        // bottom navigation view의 가시성을 on한다.
        BottomNavigationView navigationView = (BottomNavigationView) activity.findViewById(R.id.nav_view);
        navigationView.setVisibility(View.VISIBLE);
    }


    /**
     * onStart
     */
    @Override
    public void onStart() {
        super.onStart();

        final MainActivity activity = MainActivity.instance();
        if( activity == null ) { return; }

        // 레이아웃 제한 해제 플래그를 지운다.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is fetched again inside the runnable because it may be gone by the
                // time the runnable runs. When onStart is already on the UI thread, runOnUiThread
                // runs it at once.
                MainActivity activity = MainActivity.instance();
                if( activity == null ) { return; }
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        });

        // A transparent background lets the layout behind show through until the page draws.
        mWebView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));

        // bottom navigation view의 가시성을 off한다.
        BottomNavigationView navigationView = (BottomNavigationView) activity.findViewById(R.id.nav_view);
        // Bottom navigation is hidden while this page is started. It is shown again in onStop,
        // onDetach and from the back button.
        navigationView.setVisibility(View.GONE);

        // A null URL becomes empty, and an empty one falls back to the terms page. The chain below
        // then overwrites the value in every case.
        if(myApp.termsOfServiceURL == null) { myApp.termsOfServiceURL = ""; }
        if(myApp.termsOfServiceURL.length() <= 0){ myApp.termsOfServiceURL = "https://mypage.captionapp.example/app/terms_service.html"; }

        // TCP_REGISTRATION_SERVER_DNS must be non-null here, since length() is called on it. Every
        // branch assigns the same terms page.
        if( myApp.TCP_REGISTRATION_SERVER_DNS.length() == 0){
            myApp.termsOfServiceURL = "https://mypage.captionapp.example/app/terms_service.html";
        } else if( myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.captionapp.example")){
            myApp.termsOfServiceURL = "https://mypage.captionapp.example/app/terms_service.html";
        } else if( myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.captionapp.example")){
            myApp.termsOfServiceURL = "https://mypage.captionapp.example/app/terms_service.html";
        } else {
            myApp.termsOfServiceURL = "https://mypage.captionapp.example/app/terms_service.html";
        }

        // serverURL을 이용한 web page loading.
        mWebView.loadUrl(myApp.termsOfServiceURL);
    }


    /**
     * onStop
     */
    @Override
    public void onStop() {
        super.onStop();

        MainActivity activity = MainActivity.instance();
        if( activity == null ) { return; }

        // bottom navigation view의 가시성을 on한다.
        BottomNavigationView navigationView = (BottomNavigationView) activity.findViewById(R.id.nav_view);
        navigationView.setVisibility(View.VISIBLE);

        // The navigation bar is restored before this check, so it is shown even when the fragment
        // has already lost its activity.
        if(this.getActivity() == null) { return; }

        // SettingsVerifiedTermsOfServiceWebviewFragment 인스턴스를 추출한다.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_terms_of_service_webview));

        // just remove this fragment.
        if (fragment != null) {
            try {
                // commitAllowingStateLoss is used because onStop can run after the activity has
                // saved its state, when a plain commit would throw IllegalStateException.
                // Exceptions are only printed, so the rest of onStop still runs.
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Gives the toolbar back to the settings screen underneath.
        if(myApp.settingsVerifiedFragment!= null) {
            myApp.settingsVerifiedFragment.setupToolbar();
        }

        // While the onboarding page is registered, this undoes the flag cleared in onStart and
        // calls that page's onStart directly so it can reapply its own layout.
        if(myApp.newOnboardingPage002Fragment != null) {
            // 레이아웃 제한 해제 플래그를 설정한다.
            this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            myApp.newOnboardingPage002Fragment.onStart();
        }
    }


    /**
     * onConfigurationChanged
     * @param newConfig newConfig
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }



    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Toolbar를 설정한다.
     */
    public void setupToolbar(){
        if(getActivity() == null) { return; }

        // Layouts 1 and 4 stay visible and 2 and 3 are removed. Within them, only toolbar_btn1 is
        // shown, and the others are INVISIBLE so they keep their space.
        LinearLayout linearLayoutA = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearLayoutA.setVisibility(View.VISIBLE);

        LinearLayout linearLayoutB = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayoutB.setVisibility(View.GONE);


        LinearLayout linearLayoutC = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearLayoutC.setVisibility(View.GONE);

        LinearLayout linearLayoutD = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayoutD.setVisibility(View.VISIBLE);

        // 1. toolbar title
        AppCompatTextView textView = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        textView.setText(R.string.title_terms_of_service_webview);

        // 2. toolbar menu button A
        AppCompatImageButton imageButton = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        imageButton.setVisibility(View.VISIBLE);
        // Back action: it removes this fragment by its title tag, restores the settings toolbar,
        // then shows bottom navigation. It looks the fragment up by tag, so it does nothing if the
        // fragment was added under another tag.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() == null) { return; }

                // SettingsVerifiedTermsOfServiceWebviewFragment 인스턴스를 추출한다.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_terms_of_service_webview));

                // just remove this fragment.
                if (fragment != null) {
                    try {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                if(myApp.settingsVerifiedFragment!= null) {
                    myApp.settingsVerifiedFragment.setupToolbar();
                }

                MainActivity activity = MainActivity.instance();
                if( activity == null ) { return; }

                // bottom navigation view의 가시성을 on한다.
                BottomNavigationView navigationView = (BottomNavigationView) activity.findViewById(R.id.nav_view);
                navigationView.setVisibility(View.VISIBLE);
            }
        });   // Back button.

        // 3. toolbar menu button B
        AppCompatImageButton imageButton2 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn2);
        imageButton2.setVisibility(View.INVISIBLE);

        // 4. toolbar menu button C
        imageButton2 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn3);
        imageButton2.setVisibility(View.INVISIBLE);

        // 5. Login button
        AppCompatButton button = (AppCompatButton) getActivity().findViewById(R.id.toolbar_btn4);
        button.setVisibility(View.INVISIBLE);
    }


    /**
     * doBackButton
     */
    public void doBackButton(){
        MainActivity activity = MainActivity.instance();
        if( activity == null ) { return; }

        AppCompatImageButton imageButton = (AppCompatImageButton) activity.findViewById(R.id.toolbar_btn1);
        // Reuses the toolbar back listener so hardware back and the toolbar button take the same
        // path. This needs setupToolbar to have installed that listener.
        imageButton.performClick();
    }


    /**
     * Setup a new class to handle WebView
     */
    public class AppWebViewClients extends WebViewClient {
        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar) {
            this.progressBar=progressBar;
            // The bar is shown as soon as the client is created, before any URL is loaded, and is
            // hidden only from onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
        }

        // 이 메소드를 오버라이드 한다. Automatic opening the url in user's browser app without this method.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link into the same view and returning true keeps navigation inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }
        // Hide loader after the page has loaded
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Runs 1000 ms after each page finishes loading, on the looper of the thread that
            // calls onPageFinished. Every finished load, including redirects, schedules another
            // hide.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);  // 1 sec
        }
    }
}
