/*
 * A choice page on NewOnboardingPageFragment whose two buttons and Back come from
 * setupChoiceButtons; the first button turns spam call filtering on. chooseSpamCallFiltering makes
 * sure a TcpFeatureCtrl is kept on MyApplication and records the choice there as an int flag plus
 * a feature type and string value. It then sends the choice and calls showNextPage. Unlike the
 * caption page, nothing is written to shared preferences.
 */
package com.selvalor.vpdp;

import androidx.fragment.app.Fragment;

/**
 * First-run page 016: spam call filtering on or off, sent with TcpFeatureCtrl
 * (MIPX_FEATURE_TYPE_SPAM_CALL_FILTER); then the Text-to-Speech page (018).
 */
public class NewOnboardingPage016Fragment extends NewOnboardingPageFragment {

    public NewOnboardingPage016Fragment() {
        // Required empty public constructor
    }

    public static NewOnboardingPage016Fragment newInstance(String param1, String param2) {
        return withArguments(new NewOnboardingPage016Fragment(), param1, param2);
    }

    @Override
    int layoutId() {
        return R.layout.fragment_new_onboarding_page_016;
    }

    @Override
    int imageId() {
        return R.drawable.new_onboarding_page_016;
    }

    @Override
    String titleBold() {
        return "Filter spam calls?";
    }

    @Override
    String titleRest() {
        return " Calls from numbers reported as spam can be held back before they ring your phone.";
    }

    @Override
    void registerPage() {
        myApp.newOnboardingPage016Fragment = this;
    }

    /** Two choices and Back instead of the one button. */
    @Override
    void setupButtons() {
        setupChoiceButtons(R.id.button_spam_filter_on, R.id.button_spam_filter_off);
    }

    @Override
    void onChoice(boolean first) {
        chooseSpamCallFiltering(first);
    }

    /** Filtering on (true) or off (false), sent with TcpFeatureCtrl. */
    private void chooseSpamCallFiltering(boolean on) {
        MainActivity ma = MainActivity.instance();
        // Without the activity, nothing is recorded or sent and the page does not advance.
        if (ma == null) return;

        TcpFeatureCtrl tcpFeatureCtrl = myApp.getTcpFeatureCtrl();
        if (tcpFeatureCtrl == null) {
            tcpFeatureCtrl = new TcpFeatureCtrl(ma);
            myApp.setTcpFeatureCtrl(tcpFeatureCtrl);
        }
        // The choice is kept in two forms: on gives spamCallFiltering 1 and featureValue "1", and
        // off gives 0 and "0".
        myApp.spamCallFiltering = on ? 1 : 0;
        myApp.featureType = ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER;
        myApp.featureValue = on ? "1" : "0";
        // A failed send is only printed; the user still moves on.
        try {
            // The feature type and value are also passed directly, matching what was just stored
            // on MyApplication.
            tcpFeatureCtrl.ready_TCP_FEATURE_CTRL(ParameterID.MIPX_FEATURE_TYPE_SPAM_CALL_FILTER, myApp.featureValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showNextPage();
    }

    /** Page 018 comes next. */
    @Override
    Fragment nextPage() {
        // Added over this page, so Back from the Text-to-Speech page returns here.
        return new NewOnboardingPage018Fragment();
    }

    @Override
    int nextPageTag() {
        return R.string.title_new_onboarding_page018;
    }
}
