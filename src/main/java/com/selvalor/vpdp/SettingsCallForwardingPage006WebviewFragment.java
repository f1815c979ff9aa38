/*
 * Shows call-forwarding instructions in an embedded WebView and hides the host activity's top
 * toolbar and bottom navigation while it is on screen. onCreateView sets up the WebView and the
 * fragment's own title bar. onStart builds the page URL from values saved in the "preferences"
 * store, the application's network provider and its registration server name, then loads it. The
 * close button and onStop both remove the fragment by looking it up under the tag
 * title_settings_call_forwarding_page_006, so removal only finds it if it was added with that tag.
 * onStop also has fragments held in MyApplication refresh their toolbar or status.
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
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class SettingsCallForwardingPage006WebviewFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private final static String TAG = SettingsCallForwardingPage006WebviewFragment.class.getSimpleName();
    private View viewFragment = null;
    private MyApplication myApp = null;
    private SharedPreferences sharedPref = null;

    /**
     * Made visible by the AppWebViewClients constructor and hidden one second after a page
     * finishes loading.
     */
    public ProgressBar mProgressBar;  //프로그레스바

    public WebView mWebView;          //웹뷰
    private OnFragmentInteractionListener mListener;

    /**
     * The framework re-creates fragments through this no-argument constructor, so any input has to
     * travel in the arguments Bundle.
     */
    public SettingsCallForwardingPage006WebviewFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go into a Bundle rather than fields so they survive the framework re-creating the
     * fragment.
     */
    public static SettingsCallForwardingPage006WebviewFragment newInstance(String param1, String param2) {
        SettingsCallForwardingPage006WebviewFragment fragment = new SettingsCallForwardingPage006WebviewFragment();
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
        viewFragment = inflater.inflate(R.layout.fragment_settings_call_forwarding_page_006_webview, container, false);

        Log.cwd(TAG,"20230414 20220504 01- onCreateView");
        // Without an activity or a MainActivity instance, the bare inflated view is returned and
        // none of the setup below runs.
        if( getActivity() == null )  { return viewFragment; }       //Null 예외처리.
        MainActivity mainActivity = MainActivity.instance();
        if( mainActivity == null )  { return viewFragment; }       //Null 예외처리.

        // The activity toolbar is hidden because this layout supplies its own title bar.
        Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);  //top toolbar 숨김처리

        setupToolbar();

        // myApp and sharedPref are captured here and read later by onStart and onStop.
        myApp = (MyApplication)mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        mProgressBar = (ProgressBar) viewFragment.findViewById(R.id.progressBar);
        mWebView = (WebView) viewFragment.findViewById(R.id.webView);

        // Enables JavaScript and multiple windows, and allows pinch zoom while hiding the
        // on-screen zoom buttons.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);             //Web view 자바스크립트 지원 setting
        webSettings.setSupportMultipleWindows(true);        //새창 띄우기 허용여부 설정
        webSettings.setBuiltInZoomControls(true);           //안드로이드에서 제공하는 줌 기능을 사용할 수 있도록 설정하는 메소드
        webSettings.setDisplayZoomControls(false);          //줌 아이콘 숨김

        // Dark rendering is forced only when the app's default night mode is exactly
        // MODE_NIGHT_YES and this WebView supports FORCE_DARK; under MODE_NIGHT_FOLLOW_SYSTEM the
        // page keeps its own colors.
        int mode = AppCompatDelegate.getDefaultNightMode();
        if( mode == AppCompatDelegate.MODE_NIGHT_YES ) {
            if( WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_ON);
            }
        }

        // Building the client makes the progress bar visible straight away, before any URL is
        // loaded.
        mWebView.setWebViewClient(new AppWebViewClients(mProgressBar));

        // Only the first toolbar slot is used on this page; the second is hidden.
        LinearLayout linearLayout_toolbar_btn1 = viewFragment.findViewById(R.id.linearlayout_toolbar_btn1);
        linearLayout_toolbar_btn1.setVisibility(View.VISIBLE);
        LinearLayout linearLayout_toolbar_btn2 = viewFragment.findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayout_toolbar_btn2.setVisibility(View.GONE);

        AppCompatTextView toolbarTitle1 = viewFragment.findViewById(R.id.toolbar_title1);
        toolbarTitle1.setText("Call Forwarding Instructions");

        AppCompatImageButton toolbarButton1 = viewFragment.findViewById(R.id.toolbar_btn1);
        toolbarButton1.setVisibility(View.VISIBLE);
        // Close looks the fragment up by its tag and removes it; commitAllowingStateLoss keeps the
        // commit from throwing when the activity state has already been saved, and any exception
        // is only printed.
        toolbarButton1.setOnClickListener(new View.OnClickListener() {
            @Override
        public void onClick( View v ) {
            if( getActivity() == null )  { return; }       //Null 예외처리.
            Fragment currentView = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_call_forwarding_page_006));
            if( currentView != null ) {
                try {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(currentView).commitAllowingStateLoss();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    });

        // Looked up in the activity rather than in this fragment's view; INVISIBLE hides the
        // button but keeps its space in the layout.
        AppCompatImageButton toolbarButton2 = getActivity().findViewById(R.id.toolbar_btn2);
        toolbarButton2.setVisibility(View.INVISIBLE);

        return viewFragment;
    }

    /**
     * Forwards the Uri only when a listener is set; with a null listener it does nothing.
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

        MainActivity mainActivity = MainActivity.instance();
        if( mainActivity == null )  { return; }       //Null 예외처리.
        BottomNavigationView mainBottomNav = (BottomNavigationView) mainActivity.findViewById(R.id.nav_view);
        mainBottomNav.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        MainActivity mainActivity = MainActivity.instance();
        if( mainActivity == null )  { return; }       //Null 예외처리.

        mWebView.setBackgroundColor(ContextCompat.getColor(mainActivity, android.R.color.transparent) );
        BottomNavigationView mainBottomNav = (BottomNavigationView) mainActivity.findViewById(R.id.nav_view);
        mainBottomNav.setVisibility(View.GONE);

        // "-" is the default that means a key was never saved.
        String url_setup = sharedPref.getString("KEY_CALL_FW_SETUP", "-");
        String url_release = sharedPref.getString("KEY_CALL_FW_RELEASE", "-");
        String url = sharedPref.getString("KEY_CALL_FW_WEB_LINK", "-");
        // When both setup and release values are saved, the URL is set to an empty string instead
        // of a web link.
        if( !url_setup.equalsIgnoreCase("-") && !url_release.equalsIgnoreCase("-") )  {
            url = "";   //setup, release 값이 모두 있으면 빈 URL.
        }
        else    {
            // With no saved link, the built-in default link is used as it stands.
            if( url.equalsIgnoreCase("-") )   {                             //web link는 기본값으로 제공하도록 한다.
                if (url.equalsIgnoreCase("-")) url = "https://mypage.provider.example/fw?";
                String nwProvider = myApp.nwProvider.toLowerCase();
                String carrier = matchString(nwProvider);
            }
            else    {                                                       //저장된 web link가 있는 경우, os와 carrier를 붙인다.
                // Example: nwProvider "Abc-X 1" is lowercased to "abc-x 1", and matchString turns
                // that into "abcx1", giving url = link + "os=aos&carrier=abcx1".
                String nwProvider = myApp.nwProvider.toLowerCase();
                String carrier = matchString(nwProvider);
                // A provider made only of symbols, such as "--", leaves an empty string, which
                // becomes "unknown".
                if (carrier == null || carrier.length() == 0) carrier = "unknown";
                // No separator is added before "os=", so the saved link must already end in "?" or
                // "&" for the query to form.
                url = url + "os=aos" + "&carrier=" + carrier;
            }
        }

        int flags = mainActivity.getApplicationInfo().flags;

        Log.cwd(TAG,"20230414 20220504 01- url : " + url );

        // If the registration server name equals the second configured name, the host prefix is
        // switched to the alternate one. Any other name, or an exception here such as from a null
        // server name, maps the URL to the first prefix.
        try {
            if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.provider.example")) {
                url = url.replace("mypage.", "mypage.");
                url = url.replace("mypagetb.", "mypage.");
            } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.provider.example")) {
                url = url.replace("mypage.", "mypagetb.");
                url = url.replace("mypagetb.", "mypagetb.");
            } else {
                url = url.replace("mypage.", "mypage.");
                url = url.replace("mypagetb.", "mypage.");
            }
        }
        catch ( Exception e )   {
            e.printStackTrace();
            url = url.replace("mypage.", "mypage.");
            url = url.replace("mypagetb.", "mypage.");
        }

        Log.cwd(TAG,"20220504 02 - url : " + url );
        mWebView.loadUrl( url);    //최초 접속 페이지

    }

    @Override
    public void onStop()    {
        super.onStop();
        MainActivity mainActivity = MainActivity.instance();
        if( mainActivity == null )  { return; }       //Null 예외처리.
        BottomNavigationView mainBottomNav = (BottomNavigationView) mainActivity.findViewById(R.id.nav_view);
        mainBottomNav.setVisibility(View.GONE);

        Toolbar toolbar = mainActivity.findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.GONE);  //top toolbar 숨김처리

        if( getActivity() == null )  { return; }       //Null 예외처리.
        Fragment currentView = mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_settings_call_forwarding_page_006));
        if( currentView != null ) {
            mainActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
            try {
                mainActivity.getSupportFragmentManager().beginTransaction().remove(currentView).commitAllowingStateLoss();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Has the verified-settings fragment redraw its toolbar, since this page changed the
        // shared bars.
        if( myApp.settingsVerifiedFragment != null ) {
            myApp.settingsVerifiedFragment.setupToolbar();
        }
        // Puts the window back into FLAG_LAYOUT_NO_LIMITS layout and calls the onboarding
        // fragment's onStart directly so it re-reads its status.
        if( myApp.newOnboardingPage002Fragment != null )    {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            myApp.newOnboardingPage002Fragment.onStart();		//refresh status....
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015","onConfigurationChanged");
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void setupToolbar() {
        getActivity();
    }

    /**
     * Simulates a tap on the first toolbar_btn1 found in MainActivity's view hierarchy, which runs
     * that button's click handler.
     */
    public void  doBackButton() {
        MainActivity mainActivity = MainActivity.instance();
        if( mainActivity == null )  { return; }       //Null 예외처리.
        AppCompatImageButton imageButton = mainActivity.findViewById(R.id.toolbar_btn1);
        imageButton.performClick();
    }

    /**
     * Keeps only the characters a–z and 0–9, so uppercase letters are dropped and callers
     * lowercase first. Null or empty input comes back unchanged. Example: "abc-x 1" becomes
     * "abcx1".
     */
    public static String matchString(String str)
    {
        if( str != null && str.length() > 0 ) {
            String tempStr = "";
            if (!str.equals("")) {
                for (int i = 0; i < str.length(); i++) {
                    String tempPriString = String.valueOf(str.charAt(i));
                    // String.matches must match the whole string, so each character is tested as a
                    // one-character string.
                    if (tempPriString.matches("^[a-z0-9]")) {
                        tempStr = tempStr + str.charAt(i);
                    }
                }

                str = tempStr;
            }
        }
        return str;
    }


    /**
     * Keeps all navigation inside this WebView and hides the progress bar once a page loads.
     */
    public class AppWebViewClients extends WebViewClient {

        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar) {

            this.progressBar = progressBar;
            this.progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //로딩이 끝나면 프로그레스바 gone
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);

        }
    }          //웹뷰 클라이언트
}
