/*
 * A first-run page built on NewOnboardingPageFragment that supplies only its layout, picture,
 * two-part title and the page that follows. The base class does the inflating, title styling and
 * navigation. It keeps the inherited single button, so a tap goes straight to showNextPage with no
 * permission request.
 */
package com.selvalor.vpdp;

import androidx.fragment.app.Fragment;

/**
 * First-run page 004, shown by TcpAppControl once the sign-in succeeds while permissions are missing: it tells
 * what comes next and leads to the microphone page (005).
 */
public class NewOnboardingPage004Fragment extends NewOnboardingPageFragment {

    public NewOnboardingPage004Fragment() {
        // Required empty public constructor
    }

    public static NewOnboardingPage004Fragment newInstance(String param1, String param2) {
        // withArguments sets the Bundle on this new fragment and returns it. onCreate reads the
        // two strings back into private fields of the base class.
        return withArguments(new NewOnboardingPage004Fragment(), param1, param2);
    }

    @Override
    int layoutId() {
        return R.layout.fragment_new_onboarding_page_004;
    }

    @Override
    int imageId() {
        return R.drawable.new_onboarding_page_004;
    }

    @Override
    String titleBold() {
        return "You're signed in!";
    }

    @Override
    String titleRest() {
        return " Next we'll ask for a few permissions so the app can place your calls and caption them.";
    }

    @Override
    void registerPage() {
        // Called from onCreateView only after myApp has been set there. Before that, myApp is
        // still null.
        myApp.newOnboardingPage004Fragment = this;
    }

    /** Page 005 comes next. */
    @Override
    Fragment nextPage() {
        return new NewOnboardingPage005Fragment();
    }

    @Override
    int nextPageTag() {
        return R.string.title_new_onboarding_page005;
    }
}
