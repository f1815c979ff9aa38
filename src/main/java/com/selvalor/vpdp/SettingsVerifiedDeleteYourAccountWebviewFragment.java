/*
 * Shows an account-deletion web page in a WebView and ties it to the activity's shared toolbar and
 * bottom navigation. The page URL is built from the registration host and the phone number kept on
 * the application object, and links on that page's https host stay in the view while other links
 * open in an outside viewer. While the page is visible the bottom navigation is hidden. Back,
 * cancel and onStop remove the fragment by its title tag and restore the navigation. The reset
 * path clears stored account data, unregisters the SIP proxies and ends the process.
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;

import org.linphone.core.LinphoneProxyConfig;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsVerifiedDeleteYourAccountWebviewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsVerifiedDeleteYourAccountWebviewFragment extends Fragment {
    private static final String TAG = SettingsVerifiedDeleteYourAccountWebviewFragment.class.getSimpleName();

    /**
     * Set in onCreateView, which also stores this fragment on it; clickToolBarButtonSuccess and
     * the click handlers read it, so they assume onCreateView ran while attached to an activity.
     */
    private MyApplication myApp;
    public WebView mWebView;
    public ProgressBar mProgressBar;

    /**
     * Bundle keys newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate; no other code here reads them.
     */
    private String mParam1;
    private String mParam2;
    private View viewFragment;


    /**
     * onButtonPressed forwards only while this is non-null, and onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;

    public SettingsVerifiedDeleteYourAccountWebviewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsVerifiedDeleteYourAccountWebviewFragment.
     */
    public static SettingsVerifiedDeleteYourAccountWebviewFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle so the framework can restore them when it recreates the
        // fragment with the empty constructor.
        SettingsVerifiedDeleteYourAccountWebviewFragment fragment = new SettingsVerifiedDeleteYourAccountWebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was built with the constructor instead of newInstance; the fields
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_settings_verified_delete_your_account_webview, container, false);

        // Without an activity the bare view is returned: no toolbar, WebView setup or page load,
        // and mWebView stays null.
        if (getActivity() == null) return viewFragment;

        setupToolbar();

        myApp = (MyApplication) getActivity().getApplicationContext();
        myApp.settingsVerifiedDeleteYourAccountWebviewFragment = this;

        mProgressBar = viewFragment.findViewById(R.id.progressBar);

        mWebView = viewFragment.findViewById(R.id.webView);

        WebSettings webSettings = mWebView.getSettings();
        // The deletion page needs scripts, and the object added below is reachable only from
        // JavaScript.
        webSettings.setJavaScriptEnabled(true);
        // The client shows the progress bar as soon as it is built and hides it one second after a
        // page finishes.
        mWebView.setWebViewClient(new AppWebViewClients(mProgressBar));

        mProgressBar = (ProgressBar) viewFragment.findViewById(R.id.progressBar);

        mWebView = (WebView) viewFragment.findViewById(R.id.webView);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setNetworkAvailable(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        // Wide viewport plus overview mode scales the page to fit the screen width; pinch zoom
        // stays on with the on-screen buttons hidden.
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Page scripts reach this object under the global name JavaInterface.
        mWebView.addJavascriptInterface(new WebAppInterface_DeleteYourAccountWebView(getActivity()), "JavaInterface");



        // A null URL becomes empty so the length check below can run.
        if (myApp.deleteYourAccountURL == null) {
            myApp.deleteYourAccountURL = "";
        }

        if (myApp.deleteYourAccountURL.length() <= 0) {
            myApp.deleteYourAccountURL = "http://mypage.service.example/deletemyaccount?m=aos&userId="+myApp.originalMyPhoneNumber;
        }

        // The account page host follows the registration server in use
        if (myApp.TCP_REGISTRATION_SERVER_DNS.length() == 0) {
            // Every branch of this chain assigns the URL, so the result depends only on the
            // registration host and the phone number.
            myApp.deleteYourAccountURL = "https://mypage.service.example/deletemyaccount?m=aos&userId="+myApp.originalMyPhoneNumber;
        }else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.service.example")) {
            myApp.deleteYourAccountURL = "https://mypage.service.example/deletemyaccount?m=aos&userId="+myApp.originalMyPhoneNumber;
        }else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.service.example")) {
            myApp.deleteYourAccountURL = "https://mypagetb.service.example/deletemyaccount?m=aos&userId="+myApp.originalMyPhoneNumber;
        }else {
            myApp.deleteYourAccountURL = "https://mypage.service.example/deletemyaccount?m=aos&userId="+myApp.originalMyPhoneNumber;
        }

        // The host of this stored URL is what isAccountPageUrl later compares links against.
        mWebView.loadUrl(myApp.deleteYourAccountURL);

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

        // instance() can be null once the activity is gone; the view change is then skipped.
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                navView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.cwd(TAG,"20230420 onStart()");
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity ma = MainActivity.instance();
                if (ma == null) return;
                // Clearing FLAG_LAYOUT_NO_LIMITS keeps the window layout inside the screen while
                // the page is shown.
                ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        });
        // Relies on mWebView from onCreateView.
        mWebView.setBackgroundColor(ContextCompat.getColor(ma, android.R.color.transparent));

        Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);
        // Shows the toolbar again after one second, undoing any hide made in that interval.
        ma.mHandler.postDelayed(new Runnable() {
            @Override public void run() {
                toolbar.setVisibility(View.VISIBLE);
            }
        }, 1000);

        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
        // Hidden while the page is open; onDetach, onStop and the back button show it again.
        navView.setVisibility(View.GONE);

        Log.cwd(TAG,"20221120 onStart()");
    }

    public void onResume() {
        super.onResume();
        // The toolbar views belong to the activity and other screens change them, so they are set
        // up again on every resume.
        setupToolbar();

    }

    @Override
    public void onStop() {
        super.onStop();

        if (getActivity() == null) return;
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        // Read inside the delayed task to decide whether the fragment should be closed.
        final SharedPreferences sharedPref = getActivity().getSharedPreferences(
                "preferences", Context.MODE_PRIVATE);

        // Runs one second after the stop. If APP_ACTION_REGISTER is true it does nothing;
        // otherwise it removes this fragment, restores the toolbar and navigation, selects the
        // keypad tab and sends message 201 to splashHandler.
        ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean status = false;
                status = sharedPref.getBoolean("APP_ACTION_REGISTER", status);
                if (status) return;

                try {
                    // The tag is the localized title string, so the fragment must have been added
                    // under that same string or nothing is found and removed.
                    Fragment wrapperFragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_delete_your_account_webview));
                    if (wrapperFragment != null) {
                        try {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(wrapperFragment).commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    // If the fragment has lost its activity by now, getActivity() is null and the
                    // lookup throws; returning here skips every later step.
                    e.printStackTrace();
                    return;
                }

                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                        toolbar.setVisibility(View.VISIBLE);

                        BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                        navView.setVisibility(View.VISIBLE);
                    }
                });

                if (myApp.settingsVerifiedFragment != null) {
                    // That fragment sets up the shared toolbar views again, since this screen
                    // changed them.
                    myApp.settingsVerifiedFragment.setupToolbar();
                }

                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                navView.setSelectedItemId(R.id.navigation_keypad);
                ma.splashHandler.sendEmptyMessage(201);
            }
        }, 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("20201015", "onConfigurationChanged");
    }



    /**
     * Shows the first and fourth button containers and hides the second and third, then sets the
     * title, hides buttons 2 to 4 and gives button 1 a new back handler on each call.
     */
    public void setupToolbar() {
        if (getActivity() == null) return;

        LinearLayout linearlayout_toolbar_btn1 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        LinearLayout linearlayout_toolbar_btn2 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        LinearLayout linearlayout_toolbar_btn3 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        LinearLayout linearlayout_toolbar_btn4 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearlayout_toolbar_btn1.setVisibility(View.VISIBLE);
        linearlayout_toolbar_btn2.setVisibility(View.GONE);
        linearlayout_toolbar_btn3.setVisibility(View.GONE);
        linearlayout_toolbar_btn4.setVisibility(View.VISIBLE);

        AppCompatTextView tvTopToolbarTitle = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        tvTopToolbarTitle.setText(R.string.title_delete_your_account_webview);

        AppCompatImageButton buttonCommMethodBack = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        buttonCommMethodBack.setVisibility(View.VISIBLE);
        buttonCommMethodBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getActivity() == null) return;

                // Back removes the fragment by the same tag used in onStop, hands the toolbar back
                // to the settings fragment and shows the bottom navigation.
                Fragment wrapperFragment = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_delete_your_account_webview));
                if (wrapperFragment != null) {
                    try {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(wrapperFragment).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (myApp.settingsVerifiedFragment != null) {
                    myApp.settingsVerifiedFragment.setupToolbar();
                }

                BottomNavigationView navView = (BottomNavigationView) getActivity().findViewById(R.id.nav_view);
                navView.setVisibility(View.VISIBLE);

            }
        });
        AppCompatImageButton buttonCommMethodBack2 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn2);
        buttonCommMethodBack2.setVisibility(View.INVISIBLE);
        AppCompatImageButton buttonCommMethodBack3 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn3);
        buttonCommMethodBack3.setVisibility(View.INVISIBLE);
        AppCompatButton buttonCommMethodBack4 = (AppCompatButton) getActivity().findViewById(R.id.toolbar_btn4);
        buttonCommMethodBack4.setVisibility(View.INVISIBLE);
    }

    /**
     * Pressing the first toolbar button makes back behave exactly like its handler, which
     * setupToolbar must have installed.
     */
    public void doBackButton() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        AppCompatImageButton buttonCommMethodBack1 = (AppCompatImageButton) ma.findViewById(R.id.toolbar_btn1);
        buttonCommMethodBack1.performClick();
    }

    public void clickToolBarButton1() {
        if (getActivity() == null) return;
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        // Runs the full reset, which ends with finishAffinity and System.exit(0).
        clickToolBarButtonSuccess();
        AppCompatImageButton buttonCommMethodBack1 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        if (buttonCommMethodBack1 != null) {
            buttonCommMethodBack1.performClick();
        }
        BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
        navView.setSelectedItemId(R.id.navigation_keypad);
    }

    /**
     * Closes the page through the back handler without touching stored data, and shows the bottom
     * navigation.
     */
    public void clickToolBarButtonCancel() {
        if (getActivity() == null) return;
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        int appFlags = ma.getApplicationInfo().flags;

        AppCompatImageButton buttonCommMethodBack1 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        if (buttonCommMethodBack1 != null) {
            buttonCommMethodBack1.performClick();
        }

        BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);
    }

    // Resets the local account state, unregisters from SIP and exits the app
    public void clickToolBarButtonSuccess() {
        if (getActivity() == null) return;
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        // The default host is written to memory here and to preferences below, so it is used on
        // the next start.
        myApp.TCP_REGISTRATION_SERVER_DNS = "reg.service.example";
        myApp.TCP_PROXY_SERVER_IP = "reg.service.example";
        myApp.TCP_WCTSS_SERVER_IP = myApp.TCP_PROXY_SERVER_IP;

        SharedPreferences sharedPref = ma.getSharedPreferences(
                "preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // APP_ACTION_REGISTER false means a pending onStop task will go on to close this fragment.
        // The user number becomes "NONE", and the password and host fields are emptied.
        editor.putBoolean("APP_ACTION_REGISTER", false);
        editor.putString("CaptionUserNumber", "NONE");
        editor.putBoolean("LEGAL_AGREEMENT", true);
        editor.putString("KEY_USER_PASSWORD", "");
        editor.putBoolean("ON_BOARDING_DONE", false);

        editor.putBoolean("UPDATE_INTRODUCTION_DONE", true);
        editor.putBoolean("UPDATE_INTRODUCTION_DISPLAY", false);
        editor.putBoolean("IMPORTANT_NOTICE_DONE", false);

        editor.putString("KEY_REGISTRATION_SERVER_DNS", myApp.TCP_REGISTRATION_SERVER_DNS);
        editor.putString("KEY_PSWS_HOST_ADDR", "");
        editor.putString("KEY_PSWS_HOST_PORT", "5060");
        editor.putString("KEY_PSWS_HOST_PASSWORD", "");

        // apply() writes in the background; a second apply below stores the voice mail count.
        editor.apply();
        myApp.recentsListItemsArrayList.clear();

        DBAdapter dbAdapter = new DBAdapter(ma, null, "call");
        dbAdapter.open();
        dbAdapter.execSQL("delete from call");
        // After the bulk delete, VACUUM rebuilds the SQLite file so the freed pages are released.
        dbAdapter.execSQL("VACUUM");
        dbAdapter.close();

        // The list exists only once its page has been opened; an empty one still clears what
        // is stored.
        if (myApp.voiceMailListItemsArrayList == null) myApp.voiceMailListItemsArrayList = new ArrayList<>();
        myApp.voiceMailListItemsArrayList.clear();
        ma.SaveVoiceMailListItemsArrayList(myApp.voiceMailListItemsArrayList);

        // Each list is emptied in memory and then saved through the activity, so the stored copy
        // is emptied too.
        myApp.blockListListItemsArrayList.clear();
        ma.SaveBlockListListItemsArrayList(myApp.blockListListItemsArrayList);

        if (myApp.forwardCallAudioListItemsArrayList == null) myApp.forwardCallAudioListItemsArrayList = new ArrayList<>();
        myApp.forwardCallAudioListItemsArrayList.clear();
        ma.SaveForwardCallAudioListItemsArrayList(myApp.forwardCallAudioListItemsArrayList);

        if (myApp.speedDialListListItemsArrayList == null) myApp.speedDialListListItemsArrayList = new ArrayList<>();
        myApp.speedDialListListItemsArrayList.clear();
        ma.SaveSpeedDialListListItemsArrayList(myApp.speedDialListListItemsArrayList);

        myApp.voiceMailCnt = 0;
        // The count is kept as a string in preferences, hence "0" rather than an int.
        editor.putString("VOICE_MAIL_COUNT", "0");
        editor.apply();

        // Badge and navigation changes touch views, so they are posted to the UI thread.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity ma = MainActivity.instance();
                if (ma == null) return;
                BadgeUtils.clearBadge(ma);
                BottomNavigationView navViewM = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                MainActivity.removeBadge(navViewM, R.id.navigation_voicemail);
            }
        });

        // This runs only when the core exists and has at least one proxy configuration.
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null
                && LinphoneManager.getLc().getProxyConfigList().length >= 1) {
            LinphoneProxyConfig prxCfg = LinphoneManager.getLc().getDefaultProxyConfig();
            // Registration is turned off between edit() and done() so the change is applied, and
            // the config is then removed along with all other configs and stored credentials.
            prxCfg.edit();
            prxCfg.enableRegister(false);
            prxCfg.done();

            LinphoneManager.getLc().removeProxyConfig(prxCfg);
            LinphoneManager.getLc().clearProxyConfigs();
            LinphoneManager.getLc().clearAuthInfos();
        }

        // finishAffinity closes this task's activities, and System.exit(0) then ends the whole
        // process.
        ma.finishAffinity();
        System.runFinalization();
        System.exit(0);
    }



    /**
     * Shows the progress bar only once, when it is built, and hides it one second after each page
     * finishes; later loads do not show it again.
     */
    public class AppWebViewClients extends WebViewClient {
        private ProgressBar progressBar;

        public AppWebViewClients(ProgressBar progressBar) {
            this.progressBar = progressBar;

            this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading on its own. Account-page links are
            // loaded here, and others go to an ACTION_VIEW intent whose failure, such as no app to
            // handle it, is only logged.
            if (isAccountPageUrl(url)) {
                view.loadUrl(url);
            } else {
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        private boolean isAccountPageUrl(String url) {
            if (url == null || myApp == null || myApp.deleteYourAccountURL == null) return false;
            Uri target = Uri.parse(url);
            String pageHost = Uri.parse(myApp.deleteYourAccountURL).getHost();
            return "https".equalsIgnoreCase(target.getScheme())
                    && pageHost != null
                    && pageHost.equalsIgnoreCase(target.getHost());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);


            // onPageFinished runs on the UI thread, so this Handler posts to that thread's looper
            // and can change the bar.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);

        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
