package com.selvalor.vpdp;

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

/**
 * Settings | caption mode: the secondary-language page in a WebView. The page reports the chosen language through WebAppInterface_SecondaryLanguageWebView, which is stored under SECONDARY_LANGUAGE. It hides the bottom navigation while started and
 * removes itself when stopped or when the toolbar back button is pressed.
 */
public class SettingsSecondaryLanguageWebviewFragment extends Fragment {
    private static final String TAG = "SettingsSecondaryLanguageWebviewFragment";

    private MyApplication myApp;
    private View viewFragment;
    public ProgressBar mProgressBar;
    public WebView mWebView;

    public SettingsSecondaryLanguageWebviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout of SettingsTtsWebviewFragment holds the same progress bar and web view.
        this.viewFragment = inflater.inflate(R.layout.fragment_settings_tts_webview, container, false);

        if (getActivity() == null) {
            return this.viewFragment;
        }

        setupToolbar();

        this.myApp = (MyApplication) getActivity().getApplicationContext();

        mProgressBar = (ProgressBar) this.viewFragment.findViewById(R.id.progressBar);
        mWebView = (WebView) this.viewFragment.findViewById(R.id.webView);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(new WebAppInterface_SecondaryLanguageWebView(getActivity()), "JavaInterface");

        mWebView.setWebViewClient(new AppWebViewClients(mProgressBar));

        return this.viewFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setVisibility(View.GONE);

        this.mWebView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));

        String url = "https://mypage.service.example/cfg_secondary_language?m=aos&userId=" + myApp.originalMyPhoneNumber
                + "&lang=" + getActivity().getSharedPreferences("preferences", android.content.Context.MODE_PRIVATE).getString("SECONDARY_LANGUAGE", "es-US");

        Log.cwd(TAG, "url : " + url);
        this.mWebView.loadUrl(url);
    }

    @Override
    public void onStop() {
        super.onStop();
        removeSelf();
    }

    /**
     * Removes this page by its tag, pops the back stack and gives the toolbar back to the screen
     * underneath, as the sibling web pages do.
     */
    private void removeSelf() {
        if (getActivity() == null) return;

        Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getString(R.string.title_settings_secondary_language_webview));
        if (frag != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
        }
        try {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MainActivity activity = MainActivity.instance();
        if (activity != null) {
            ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setVisibility(View.VISIBLE);
        }

        if (myApp != null && myApp.settingsCaptionModeFragment != null) {
            myApp.settingsCaptionModeFragment.setupToolbar();
            // setupToolbar rebuilds the caption mode rows, so the list shows a newly chosen language.
            if (myApp.adapter_settingsCaptionMode != null) {
                myApp.adapter_settingsCaptionMode.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the progress bar as soon as it is constructed and hides it after a page finishes.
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
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    public void setupToolbar() {
        if (getActivity() == null) return;

        AppCompatTextView textViewTitle = (AppCompatTextView) getActivity().findViewById(R.id.toolbar_title1);
        textViewTitle.setText(R.string.title_settings_secondary_language_webview);

        LinearLayout linearLayoutToolbarBtn1 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearLayoutToolbarBtn1.setVisibility(View.VISIBLE);
        LinearLayout linearLayoutToolbarBtn2 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayoutToolbarBtn2.setVisibility(View.GONE);
        LinearLayout linearLayoutToolbarBtn3 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearLayoutToolbarBtn3.setVisibility(View.GONE);
        LinearLayout linearLayoutToolbarBtn4 = (LinearLayout) getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayoutToolbarBtn4.setVisibility(View.VISIBLE);

        AppCompatImageButton imageBtn1 = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        imageBtn1.setVisibility(View.VISIBLE);
        imageBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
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
     * Fires the toolbar back button's current listener, so a hardware back shares its path.
     */
    public void doBackButton() {
        MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }
        AppCompatImageButton imageBtn1 = (AppCompatImageButton) activity.findViewById(R.id.toolbar_btn1);
        imageBtn1.performClick();
    }

    /**
     * Called by the page's close button through the JavaScript interface.
     */
    public void clickToolBarButton1() {
        if (getActivity() == null) return;
        AppCompatImageButton button = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        if (button != null) {
            button.performClick();
        }
    }

    /**
     * Stores the locale the page chose (for example "fr-CA"). The caption mode list shows it once
     * this page is closed.
     */
    public void secondaryLanguageCode(String code) {
        if (getActivity() == null || code == null || code.length() == 0) return;
        getActivity().getSharedPreferences("preferences", android.content.Context.MODE_PRIVATE)
                .edit().putString("SECONDARY_LANGUAGE", code).apply();
    }
}
