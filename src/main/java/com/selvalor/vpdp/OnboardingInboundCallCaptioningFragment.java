/*
 * Supplies the base class hooks for dot 9; its message quotes the stored CaptionUserNumber after
 * passing it through Lf_PhoneFormat.number.
 */
package com.selvalor.vpdp;

import androidx.fragment.app.Fragment;

/**
 * Getting-started page that explains inbound call captioning: calls to the cell number are captioned once
 * they are forwarded to the SelvaLor number. Continue leads to OnboardingImportantNoticeFragment, under the tag
 * that page looks itself up by.
 */
public class OnboardingInboundCallCaptioningFragment extends OnboardingGettingStartedPageFragment {

    public OnboardingInboundCallCaptioningFragment() {
        // Required empty public constructor
    }

    public static OnboardingInboundCallCaptioningFragment newInstance(String param1, String param2) {
        return withArguments(new OnboardingInboundCallCaptioningFragment(), param1, param2);
    }

    @Override
    int layoutId() {
        return R.layout.fragment_onboarding_inbound_call_captioning;
    }

    @Override
    int currentPage() {
        // Zero-based index: 9 fills the tenth of the 11 dots that the base draws.
        return 9;
    }

    @Override
    String title() {
        return "Inbound Call Captioning";
    }

    @Override
    String message() {
        // Reads CaptionUserNumber, falling back to an empty string when it is unset; sharedPref is
        // non-null here because the base calls message only after assigning it.
        return "To get captions on calls made to your cell number, forward them to your SelvaLor number "
                + Lf_PhoneFormat.number(sharedPref.getString("CaptionUserNumber", ""))
                + ". You can turn call forwarding on later in Settings.";
    }

    @Override
    Fragment nextPage() {
        return new OnboardingImportantNoticeFragment();
    }

    @Override
    int nextPageTag() {
        // The base resolves this with getString into the tag that the next page is added under.
        return R.string.title_settings_important_notice;
    }
}
