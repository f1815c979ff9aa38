/*
 * A plain informational first-run page on NewOnboardingPageFragment that gives the base class its
 * layout, picture, a title introducing the two caption methods, and the next page. It overrides
 * neither setupButtons nor onButtonClick, so its single button leads directly to the following
 * page through showNextPage.
 */
package com.selvalor.vpdp;

import androidx.fragment.app.Fragment;

/**
 * First-run page 010, after the last permission page (009): how calls are captioned. Leads to page 011.
 */
public class NewOnboardingPage010Fragment extends NewOnboardingPageFragment {

    public NewOnboardingPage010Fragment() {
        // Required empty public constructor
    }

    public static NewOnboardingPage010Fragment newInstance(String param1, String param2) {
        return withArguments(new NewOnboardingPage010Fragment(), param1, param2);
    }

    @Override
    int layoutId() {
        return R.layout.fragment_new_onboarding_page_010;
    }

    @Override
    int imageId() {
        return R.drawable.new_onboarding_page_010;
    }

    @Override
    String titleBold() {
        return "Two ways to caption your calls.";
    }

    @Override
    String titleRest() {
        return " Automatic speech recognition (ASR) writes captions at once, and a live stenographer can take over whenever you ask.";
    }

    @Override
    void registerPage() {
        // Runs in onCreateView once myApp is set. If MainActivity has no instance, this is never
        // called.
        myApp.newOnboardingPage010Fragment = this;
    }

    /** Page 011 comes next. */
    @Override
    Fragment nextPage() {
        return new NewOnboardingPage011Fragment();
    }

    @Override
    int nextPageTag() {
        return R.string.title_new_onboarding_page011;
    }
}
