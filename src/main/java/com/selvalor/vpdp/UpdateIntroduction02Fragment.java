/*
 * Fixes the values for pager item 1: Previous moves to item 0 and Next to item 2.
 */
package com.selvalor.vpdp;

/**
 * Page 2 of seven in the update introduction pager (UpdateIntroduction00Fragment, item 1): one new feature.
 * Previous and Next turn the pager's page.
 */
public class UpdateIntroduction02Fragment extends UpdateIntroductionPageFragment {

    public static UpdateIntroduction02Fragment newInstance(String param1, String param2) {
        // Arguments set here are kept by the fragment manager when the fragment is re-created.
        return withArguments(new UpdateIntroduction02Fragment(), param1, param2);
    }

    public UpdateIntroduction02Fragment() {
        // This page's item in the pager, its title and its message
        super(1, R.string.update_introduction_02_title, R.string.update_introduction_02_message);
    }
}
