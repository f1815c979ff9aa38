/*
 * Fixes the values for pager item 3: Previous moves to item 2 and Next to item 4.
 */
package com.selvalor.vpdp;

/**
 * Page 4 of seven in the update introduction pager (UpdateIntroduction00Fragment, item 3): one new feature.
 * Previous and Next turn the pager's page.
 */
public class UpdateIntroduction04Fragment extends UpdateIntroductionPageFragment {

    public static UpdateIntroduction04Fragment newInstance(String param1, String param2) {
        // Arguments set here are kept by the fragment manager when the fragment is re-created.
        return withArguments(new UpdateIntroduction04Fragment(), param1, param2);
    }

    public UpdateIntroduction04Fragment() {
        // This page's item in the pager, its title and its message
        super(3, R.string.update_introduction_04_title, R.string.update_introduction_04_message);
    }
}
