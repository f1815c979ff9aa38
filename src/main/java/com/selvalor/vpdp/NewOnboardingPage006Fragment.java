/*
 * A permission page built on NewOnboardingPageFragment. The inherited single button is rerouted
 * from showNextPage to a system request for READ_PHONE_STATE. The result callback logs the answer
 * and then calls showNextPage, so navigation always waits for the dialog's answer, and a denial
 * does not stop the flow. Layout, picture, title and the following page are plain values handed to
 * the base class.
 */
package com.selvalor.vpdp;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

/**
 * First-run page 006: asks for READ_PHONE_STATE, then leads to the location page (007) whether or not it
 * was granted.
 */
public class NewOnboardingPage006Fragment extends NewOnboardingPageFragment {

    private static final String TAG = NewOnboardingPage006Fragment.class.getSimpleName();

    /**
     * Registered as a field initializer, since registerForActivityResult must run before the
     * fragment is created. The next page follows whether or not the permission was granted.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                Log.cwd(TAG, "READ_PHONE_STATE granted: " + isGranted);
                // showNextPage returns early if the activity or the nav_host_fragment content is
                // gone, so a result that arrives after the page is detached adds nothing.
                showNextPage();
            });

    public NewOnboardingPage006Fragment() {
        // Required empty public constructor
    }

    public static NewOnboardingPage006Fragment newInstance(String param1, String param2) {
        return withArguments(new NewOnboardingPage006Fragment(), param1, param2);
    }

    @Override
    int layoutId() {
        return R.layout.fragment_new_onboarding_page_006;
    }

    @Override
    int imageId() {
        return R.drawable.new_onboarding_page_006;
    }

    @Override
    String titleBold() {
        return "Allow phone access";
    }

    @Override
    String titleRest() {
        return " so the app can tell when you are on a call and place your captioned calls.";
    }

    @Override
    void registerPage() {
        myApp.newOnboardingPage006Fragment = this;
    }

    @Override
    void onButtonClick() {
        // If the permission is already granted, the RequestPermission contract answers true
        // without a dialog, and the callback still leads on.
        requestPermissionLauncher.launch(android.Manifest.permission.READ_PHONE_STATE);
    }

    /** Page 007 comes next. */
    @Override
    Fragment nextPage() {
        return new NewOnboardingPage007Fragment();
    }

    @Override
    int nextPageTag() {
        return R.string.title_new_onboarding_page007;
    }
}
