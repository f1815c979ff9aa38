/*
 * A permission page on NewOnboardingPageFragment for POST_NOTIFICATIONS. Its single button starts
 * a system permission request instead of advancing. The result callback logs the answer and calls
 * showNextPage, so the user moves on to page 006 after either granting or denying.
 */
package com.selvalor.vpdp;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

/**
 * First-run page 020 (Android 13 and up, after the microphone page): asks for POST_NOTIFICATIONS, then
 * leads to page 006 whether or not it was granted.
 */
public class NewOnboardingPage020Fragment extends NewOnboardingPageFragment {

    private static final String TAG = NewOnboardingPage020Fragment.class.getSimpleName();

    /**
     * Registered as a field initializer, since registerForActivityResult must run before the
     * fragment is created. The next page follows whether or not the permission was granted.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                Log.cwd(TAG, "POST_NOTIFICATIONS granted: " + isGranted);
                // A denial is not retried or remembered here; the answer is only logged before the
                // next page is added.
                showNextPage();
            });

    public NewOnboardingPage020Fragment() {
        // Required empty public constructor
    }

    public static NewOnboardingPage020Fragment newInstance(String param1, String param2) {
        return withArguments(new NewOnboardingPage020Fragment(), param1, param2);
    }

    @Override
    int layoutId() {
        return R.layout.fragment_new_onboarding_page_020;
    }

    @Override
    int imageId() {
        return R.drawable.new_onboarding_page_020;
    }

    @Override
    String titleBold() {
        return "Allow notifications";
    }

    @Override
    String titleRest() {
        return " so you know about incoming calls, missed calls and new voicemail.";
    }

    @Override
    void registerPage() {
        myApp.newOnboardingPage020Fragment = this;
    }

    @Override
    void onButtonClick() {
        // If the permission is already granted, the RequestPermission contract answers true at
        // once without a dialog, and the callback still leads on.
        requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Page 006 comes next. */
    @Override
    Fragment nextPage() {
        // Leads on to the phone access page, which itself goes on to the location page.
        return new NewOnboardingPage006Fragment();
    }

    @Override
    int nextPageTag() {
        return R.string.title_new_onboarding_page006;
    }
}
