/*
 * Shows the DeskView address held in the shared application object, and falls back to a fixed
 * address when that value is null or empty. Closing the page runs restoreToolbarBelow, which
 * rebuilds the features screen's toolbar.
 */
package com.selvalor.vpdp;

/**
 * Settings | service features: shows the DeskView page (its address comes with SUBS_INFO_GET) in a WebView. It hides the bottom navigation while started and
 * removes itself when stopped or when the toolbar back button is pressed.
 */
public class SettingsSelvalorDeskviewFragment extends SettingsWebPageFragment {

    public SettingsSelvalorDeskviewFragment() {
        // Required empty public constructor
    }

    @Override
    int layoutId() {
        // The layout of SettingsVerifiedDeskViewPlusWebviewFragment holds the same progress bar and web view.
        return R.layout.fragment_settings_verified_desk_view_plus_webview;
    }

    @Override
    int titleId() {
        return R.string.title_settings_selvalor_deskview;
    }

    @Override
    String pageUrl() {
        // Without an address from SUBS_INFO_GET, the DeskView page of the account screen is shown.
        if (myApp.selvalorDeskviewURL == null || myApp.selvalorDeskviewURL.length() <= 0) {
            // The fallback is written back into myApp, so every later reader of
            // selvalorDeskviewURL gets it too, not only this page.
            myApp.selvalorDeskviewURL = "https://www.vendor.example/desckview/";
        }
        return myApp.selvalorDeskviewURL;
    }

    @Override
    void restoreToolbarBelow() {
        // With no features screen, the toolbar stays as this page set it.
        if (myApp != null && myApp.settingsSelvaLorFeaturesFragment != null) {
            myApp.settingsSelvaLorFeaturesFragment.setupToolbar();
        }
    }
}
