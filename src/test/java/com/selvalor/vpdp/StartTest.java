/*
 * Checks the launch of an app with no stored registration. The splash must be on top with the tab
 * bar gone, and within 3 s of looper time the first-run welcome page must be visible.
 */
package com.selvalor.vpdp;

import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: the launcher shows the splash, and with no registration stored the app goes on to
 * the first-run pages, which lead to sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class StartTest {

    @Test
    public void theSplashLeadsAnUnregisteredUserToTheFirstRunPages() throws Exception {
        // StandInApp.registered is not called, so nothing of a sign-in is stored.
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment top = ma.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertTrue(top instanceof SplashScreenFragment);
        // The bottom tab bar stays GONE while the splash shows.
        assertEquals(View.GONE, ma.findViewById(R.id.nav_view).getVisibility());

        String welcome = ma.getString(R.string.title_new_onboarding_page002);
        // The page is found by its title tag and must be the expected class and visible.
        assertTrue("first-run page", waitFor(() -> {
            Fragment f = ma.getSupportFragmentManager().findFragmentByTag(welcome);
            return f instanceof NewOnboardingPage002Fragment && f.isVisible();
        }, 3000));
    }
}
