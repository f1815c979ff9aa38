/*
 * Fixes the values for pager item 2: Previous moves to item 1 and Next to item 3.
 */
package com.selvalor.vpdp;

/**
 * Page 3 of seven in the update introduction pager (UpdateIntroduction00Fragment, item 2): one new feature.
 * Previous and Next turn the pager's page.
 */
public class UpdateIntroduction03Fragment extends UpdateIntroductionPageFragment {

    public static UpdateIntroduction03Fragment newInstance(String param1, String param2) {
        // Arguments set here are kept by the fragment manager when the fragment is re-created.
        return withArguments(new UpdateIntroduction03Fragment(), param1, param2);
    }

    public UpdateIntroduction03Fragment() {
        // This page's item in the pager, its title and its message
        super(2, R.string.update_introduction_03_title, R.string.update_introduction_03_message);
    }
}
