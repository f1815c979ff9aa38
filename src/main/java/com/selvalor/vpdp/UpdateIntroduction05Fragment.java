/*
 * Fixes the values for pager item 4: Previous moves to item 3 and Next to item 5.
 */
package com.selvalor.vpdp;

/**
 * Page 5 of seven in the update introduction pager (UpdateIntroduction00Fragment, item 4): one new feature.
 * Previous and Next turn the pager's page.
 */
public class UpdateIntroduction05Fragment extends UpdateIntroductionPageFragment {

    public static UpdateIntroduction05Fragment newInstance(String param1, String param2) {
        // Arguments set here are kept by the fragment manager when the fragment is re-created.
        return withArguments(new UpdateIntroduction05Fragment(), param1, param2);
    }

    public UpdateIntroduction05Fragment() {
        // This page's item in the pager, its title and its message
        super(4, R.string.update_introduction_05_title, R.string.update_introduction_05_message);
    }
}
