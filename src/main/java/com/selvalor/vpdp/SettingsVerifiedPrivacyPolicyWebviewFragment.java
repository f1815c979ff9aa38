/*
 * Shows the privacy policy address held in the shared application object, and falls back to a
 * fixed address when that value is null or empty. Closing the page runs restoreToolbarBelow, which
 * rebuilds the Verified screen's toolbar.
 */
package com.selvalor.vpdp;

/**
 * Settings | account: shows the privacy policy in a WebView. It hides the bottom navigation while started and
 * removes itself when stopped or when the toolbar back button is pressed.
 */
public class SettingsVerifiedPrivacyPolicyWebviewFragment extends SettingsWebPageFragment {

    public SettingsVerifiedPrivacyPolicyWebviewFragment() {
        // Required empty public constructor
    }

    @Override
    int layoutId() {
        // The layout of SettingsVerifiedTermsOfServiceWebviewFragment holds the same progress bar and web view.
        return R.layout.fragment_settings_verified_terms_of_service_webview;
    }

    @Override
    int titleId() {
        return R.string.title_privacy_policy_webview;
    }

    @Override
    String pageUrl() {
        // The same page the onboarding privacy policy shows.
        if (myApp.privavyPolicyURL == null || myApp.privavyPolicyURL.length() <= 0) {
            // The fallback is written back into myApp, so every later reader of privavyPolicyURL
            // gets it too.
            myApp.privavyPolicyURL = "https://mypage.vendor.example/app/privacy_policy.html";
        }
        return myApp.privavyPolicyURL;
    }

    @Override
    void restoreToolbarBelow() {
        // With no Verified screen, the toolbar stays as this page set it.
        if (myApp != null && myApp.settingsVerifiedFragment != null) {
            myApp.settingsVerifiedFragment.setupToolbar();
        }
    }
}
