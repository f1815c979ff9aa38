/*
 * Fixes the values for pager item 0, where the base class hides Previous and Next moves to item 1.
 */
package com.selvalor.vpdp;

/**
 * Page 1 of seven in the update introduction pager (UpdateIntroduction00Fragment, item 0): one new feature.
 * Previous and Next turn the pager's page.
 */
public class UpdateIntroduction01Fragment extends UpdateIntroductionPageFragment {

    public static UpdateIntroduction01Fragment newInstance(String param1, String param2) {
        // Arguments set here are kept by the fragment manager when the fragment is re-created.
        return withArguments(new UpdateIntroduction01Fragment(), param1, param2);
    }

    public UpdateIntroduction01Fragment() {
        // This page's item in the pager, its title and its message
        super(0, R.string.update_introduction_01_title, R.string.update_introduction_01_message);
    }
}
