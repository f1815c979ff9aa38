/*
 * Shows the secondary-language page with the stored choice passed in its address, and writes the
 * page's answer back into shared preferences. The base class loads pageUrl when the page starts.
 * Before that, setupWebView registers a JavaScript bridge, and the page calls back through it.
 * Closing runs removeSelf, and its restoreToolbarBelow rebuilds the caption mode toolbar and list
 * so that the new choice shows.
 */
package com.selvalor.vpdp;

import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Settings | caption mode: the secondary-language page in a WebView. The page reports the chosen language through WebAppInterface_SecondaryLanguageWebView, which is stored under SECONDARY_LANGUAGE. It hides the bottom navigation while started and
 * removes itself when stopped or when the toolbar back button is pressed.
 */
public class SettingsSecondaryLanguageWebviewFragment extends SettingsWebPageFragment {

    public SettingsSecondaryLanguageWebviewFragment() {
        // Required empty public constructor
    }

    @Override
    int layoutId() {
        // The layout of SettingsTtsWebviewFragment holds the same progress bar and web view.
        return R.layout.fragment_settings_tts_webview;
    }

    @Override
    int titleId() {
        return R.string.title_settings_secondary_language_webview;
    }

    @Override
    void setupWebView(WebView webView) {
        // Registered in onCreateView, before the first load in onStart, so the page sees
        // JavaInterface from its first load. The bridge is given the activity, not this fragment.
        webView.addJavascriptInterface(new WebAppInterface_SecondaryLanguageWebView(getActivity()), "JavaInterface");
    }

    @Override
    String pageUrl() {
        // The lang parameter reads SECONDARY_LANGUAGE, the key secondaryLanguageCode writes, so
        // the page opens on the stored choice, or on es-US when nothing is stored. This needs an
        // attached activity.
        return "https://mypage.service.example/cfg_secondary_language?m=aos&userId=" + myApp.originalMyPhoneNumber
                + "&lang=" + getActivity().getSharedPreferences("preferences", android.content.Context.MODE_PRIVATE).getString("SECONDARY_LANGUAGE", "es-US");
    }

    @Override
    void restoreToolbarBelow() {
        // Both objects are checked; with no caption mode screen, the toolbar stays as this page
        // set it.
        if (myApp != null && myApp.settingsCaptionModeFragment != null) {
            myApp.settingsCaptionModeFragment.setupToolbar();
            // setupToolbar rebuilds the caption mode rows, so the list shows a newly chosen language.
            if (myApp.adapter_settingsCaptionMode != null) {
                myApp.adapter_settingsCaptionMode.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called by the page's close button through the JavaScript interface.
     */
    public void clickToolBarButton1() {
        if (getActivity() == null) return;
        AppCompatImageButton button = (AppCompatImageButton) getActivity().findViewById(R.id.toolbar_btn1);
        if (button != null) {
            // performClick runs button 1's listener, which setupToolbar set to removeSelf, so
            // closing from the page takes the same path as the toolbar back button.
            button.performClick();
        }
    }

    /**
     * Stores the locale the page chose (for example "fr-CA"). The caption mode list shows it once
     * this page is closed.
     */
    public void secondaryLanguageCode(String code) {
        // A null or empty code is ignored and the stored value stays. apply() updates the
        // in-memory preferences at once and writes to disk later, so the next pageUrl already
        // reads the new code.
        if (getActivity() == null || code == null || code.length() == 0) return;
        getActivity().getSharedPreferences("preferences", android.content.Context.MODE_PRIVATE)
                .edit().putString("SECONDARY_LANGUAGE", code).apply();
    }
}
