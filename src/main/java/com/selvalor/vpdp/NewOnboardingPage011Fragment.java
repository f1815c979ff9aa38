/*
 * A plain first-run page on NewOnboardingPageFragment that supplies its layout, picture, two-part
 * title and the page after it. It overrides neither setupButtons nor onButtonClick, so its single
 * button leads on at once through showNextPage, without storing or sending anything.
 */
package com.selvalor.vpdp;

import androidx.fragment.app.Fragment;

/**
 * First-run page 011, where the personal choices start (also opened by Settings > Support > Restart
 * Onboarding Process). Leads to the caption mode page (014).
 */
public class NewOnboardingPage011Fragment extends NewOnboardingPageFragment {

    public NewOnboardingPage011Fragment() {
        // Required empty public constructor
    }

    public static NewOnboardingPage011Fragment newInstance(String param1, String param2) {
        return withArguments(new NewOnboardingPage011Fragment(), param1, param2);
    }

    @Override
    int layoutId() {
        return R.layout.fragment_new_onboarding_page_011;
    }

    @Override
    int imageId() {
        return R.drawable.new_onboarding_page_011;
    }

    @Override
    String titleBold() {
        return "Let's personalize your experience.";
    }

    @Override
    String titleRest() {
        return " A few quick choices set up your captions, caller ID, spam filtering and Text-to-Speech.";
    }

    @Override
    void registerPage() {
        myApp.newOnboardingPage011Fragment = this;
    }

    /** Page 014 comes next. */
    @Override
    Fragment nextPage() {
        // showNextPage adds this on top of the current page, so Back from the caption mode page
        // returns here.
        return new NewOnboardingPage014Fragment();
    }

    @Override
    int nextPageTag() {
        return R.string.title_new_onboarding_page014;
    }
}
