/*
 * Fixes the values for pager item 5: Previous moves to item 4 and Next to item 6, the seventh dot.
 */
package com.selvalor.vpdp;

/**
 * Page 6 of seven in the update introduction pager (UpdateIntroduction00Fragment, item 5): one new feature.
 * Previous and Next turn the pager's page.
 */
public class UpdateIntroduction06Fragment extends UpdateIntroductionPageFragment {

    public static UpdateIntroduction06Fragment newInstance(String param1, String param2) {
        // Arguments set here are kept by the fragment manager when the fragment is re-created.
        return withArguments(new UpdateIntroduction06Fragment(), param1, param2);
    }

    public UpdateIntroduction06Fragment() {
        // This page's item in the pager, its title and its message
        super(5, R.string.update_introduction_06_title, R.string.update_introduction_06_message);
    }
}
