/*
 * Shows the frequently asked questions address held in the shared application object, and falls
 * back to a fixed address when that value is null or empty. Closing the page runs
 * restoreToolbarBelow, which rebuilds the support screen's toolbar.
 */
package com.selvalor.vpdp;

/**
 * Settings | support: shows the frequently asked questions (their address comes with SUBS_INFO_GET) in a WebView. It hides the bottom navigation while started and
 * removes itself when stopped or when the toolbar back button is pressed.
 */
public class SettingsSupportFrequentlyAskedQuestionsFragment extends SettingsWebPageFragment {

    public SettingsSupportFrequentlyAskedQuestionsFragment() {
        // Required empty public constructor
    }

    @Override
    int layoutId() {
        // The layout of SettingsSupportGettingStartedUserGuideFragment holds the same progress bar and web view.
        return R.layout.fragment_settings_support_getting_started_user_guide;
    }

    @Override
    int titleId() {
        return R.string.title_settings_support_frequently_asked_questions;
    }

    @Override
    String pageUrl() {
        if (myApp.frequentlyAskedQuestionsURL == null || myApp.frequentlyAskedQuestionsURL.length() <= 0) {
            // The fallback is written back into myApp, so every later reader of
            // frequentlyAskedQuestionsURL gets it too, not only this page.
            myApp.frequentlyAskedQuestionsURL = "https://support.example/faq";
        }
        return myApp.frequentlyAskedQuestionsURL;
    }

    @Override
    void restoreToolbarBelow() {
        if (myApp != null && myApp.settingsSupportFragment != null) {
            // With no support screen, the toolbar stays as this page set it.
            myApp.settingsSupportFragment.setupToolbar();
        }
    }
}
