/*
 * A choice page on NewOnboardingPageFragment that replaces the single button with two choices and
 * Back. Either choice goes through onChoice into chooseCaptionMode. That method writes the mode
 * and language to MyApplication and to shared preferences, makes sure a TcpAsrCtrl is kept on
 * MyApplication, and asks it to send. It then calls showNextPage.
 */
package com.selvalor.vpdp;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

/**
 * First-run page 014: the caption mode. ASR only or live stenographer first (CA priority) is stored
 * (CAPTION_ASR, caption_language) and sent with TcpAsrCtrl; then the caller ID page (015).
 */
public class NewOnboardingPage014Fragment extends NewOnboardingPageFragment {

    public NewOnboardingPage014Fragment() {
        // Required empty public constructor
    }

    public static NewOnboardingPage014Fragment newInstance(String param1, String param2) {
        return withArguments(new NewOnboardingPage014Fragment(), param1, param2);
    }

    @Override
    int layoutId() {
        return R.layout.fragment_new_onboarding_page_014;
    }

    @Override
    int imageId() {
        return R.drawable.new_onboarding_page_014;
    }

    @Override
    String titleBold() {
        return "Choose how your calls are captioned.";
    }

    @Override
    String titleRest() {
        return " ASR captions appear instantly; with a live stenographer first, a person writes the captions. You can change this at any time in Settings.";
    }

    @Override
    void registerPage() {
        myApp.newOnboardingPage014Fragment = this;
    }

    /** Two choices and Back instead of the one button. */
    @Override
    void setupButtons() {
        setupChoiceButtons(R.id.button_caption_asr, R.id.button_caption_ca);
    }

    @Override
    void onChoice(boolean first) {
        chooseCaptionMode(first);
    }

    /** ASR only (true) or CA priority (false): stored, then sent with TcpAsrCtrl. */
    private void chooseCaptionMode(boolean asrOnly) {
        MainActivity ma = MainActivity.instance();
        // Without the activity, nothing is stored or sent and the page stays where it is, since
        // the preference strings and the TcpAsrCtrl both need it.
        if (ma == null) return;

        myApp.asrControlType = asrOnly ? ParameterID.MIPX_ASR_ONLY : ParameterID.MIPX_ASR_CA_PRIORITY;
        // The language is always English here, because this page offers no language choice.
        myApp.language = ParameterID.MIPX_LANG_ENG;
        SharedPreferences.Editor editor = sharedPref.edit();
        // The stored value is the display text of the choice, for example the text of
        // R.string.asr_only for the first button.
        editor.putString("CAPTION_ASR", ma.getString(asrOnly ? R.string.asr_only : R.string.ca_priority));
        editor.putString("caption_language", ma.getString(R.string.english));
        editor.apply();

        // One TcpAsrCtrl is kept on MyApplication and created here only if none exists yet, so
        // repeated choices reuse the same instance.
        TcpAsrCtrl tcpAsrCtrl = myApp.getTcpAsrCtrl();
        if (tcpAsrCtrl == null) {
            tcpAsrCtrl = new TcpAsrCtrl(ma);
            myApp.setTcpAsrCtrl(tcpAsrCtrl);
        }
        // A failed send is only printed; the user still moves on.
        try {
            tcpAsrCtrl.ready_TCP_ASR_CTRL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showNextPage();
    }

    /** Page 015 comes next. */
    @Override
    Fragment nextPage() {
        return new NewOnboardingPage015Fragment();
    }

    @Override
    int nextPageTag() {
        return R.string.title_new_onboarding_page015;
    }
}
