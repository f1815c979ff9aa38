/*
 * Supplies the base class hooks for dot 7, with a message that puts the stored caption number on
 * its own line.
 */
package com.selvalor.vpdp;

import androidx.fragment.app.Fragment;

/**
 * Getting-started page that shows the user's SelvaLor number (the caption number stored at sign-in,
 * CaptionUserNumber). Continue leads to OnboardingMyCallerIDFragment.
 */
public class OnboardingSelvaLorNumberFragment extends OnboardingGettingStartedPageFragment {

    public OnboardingSelvaLorNumberFragment() {
        // Required empty public constructor
    }

    public static OnboardingSelvaLorNumberFragment newInstance(String param1, String param2) {
        return withArguments(new OnboardingSelvaLorNumberFragment(), param1, param2);
    }

    @Override
    int layoutId() {
        return R.layout.fragment_onboarding_selvalor_number;
    }

    @Override
    int currentPage() {
        // Zero-based index: 7 fills the eighth of the 11 dots.
        return 7;
    }

    @Override
    String title() {
        return "Your SelvaLor Number";
    }

    @Override
    String message() {
        // The two newlines leave a blank line before the number; an unset CaptionUserNumber is
        // passed on as an empty string.
        return "People who call you on this number get your calls captioned:\n\n" + Lf_PhoneFormat.number(sharedPref.getString("CaptionUserNumber", ""));
    }

    @Override
    Fragment nextPage() {
        return new OnboardingMyCallerIDFragment();
    }

    @Override
    int nextPageTag() {
        return R.string.title_onboarding_my_caller_id;
    }
}
