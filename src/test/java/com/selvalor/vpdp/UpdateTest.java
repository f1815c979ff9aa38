package com.selvalor.vpdp;

import static com.selvalor.vpdp.SettingsServiceTest.clickRow;
import static com.selvalor.vpdp.SignInTest.shown;
import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The what's-new pages (from the keypad's developer code) and the update screen (from the
 * device information in the settings), registered with the server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class UpdateTest {

    /**
     * Fetched from the current Robolectric application each time, so the test reads and writes the
     * same "preferences" store the app uses.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void theWhatsNewPagesPageThroughToDoneAndTheKeypad() throws Exception {
        StandInApp.registered();
        prefs().edit().putString("SECONDARY_LANGUAGE", "fr-CA").commit();  // English captions, French as the second language
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        String keypad = ma.getString(R.string.title_keypad);
        assertTrue("keypad tab", waitFor(() -> shown(keypad) != null, 5000));
        View keys = shown(keypad).getView();
        ((TextView) keys.findViewById(R.id.textview_phone_number)).setText("#9449#07#09");
        // Typing the developer code and pressing call is what opens the what's-new pages, not a
        // dialled call.
        StandInApp.click(keys.findViewById(R.id.ib_call));

        String whatsNew = ma.getString(R.string.title_update_introduction_00);
        assertTrue("what's new", waitFor(() -> shown(whatsNew) != null, 3000));
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        // The display flag is already true while the pages are up; the Done step below must clear
        // it.
        assertTrue(prefs().getBoolean("UPDATE_INTRODUCTION_DISPLAY", false));
        assertTrue("secondary language sent", waitFor(() -> StandInApp.server.features.containsKey(ParameterID.MIPX_FEATURE_TYPE_SET_SECONDARY_LANGUAGE), 3000));
        assertEquals("fr-CA", StandInApp.server.features.get(ParameterID.MIPX_FEATURE_TYPE_SET_SECONDARY_LANGUAGE));
        for (int page = 0; page < 6; page++) {
            // The condition never holds, so this just waits the full 200 ms for the previous page
            // change to take effect before reading the pager.
            waitFor(() -> false, 200);
            // Page 0 is checked before the first click and page 5 before the last, so each of the
            // six Next buttons moves exactly one page.
            assertEquals(page, myApp.updateIntroduction00Fragment.myViewPager2.getCurrentItem());
            View next = currentPage(myApp).getView().findViewById(R.id.button_next);
            StandInApp.click(next);
        }
        waitFor(() -> false, 500);
        Fragment last = currentPage(myApp);
        // After six Next clicks the pager is on item 6, which must be the page that has a Done
        // button instead of Next.
        assertTrue(last instanceof UpdateIntroduction07Fragment);
        StandInApp.click(last.getView().findViewById(R.id.button_done));

        // Done must close the what's-new screen and leave the keypad tab showing.
        assertTrue("back on the keypad", waitFor(() -> shown(whatsNew) == null && shown(keypad) != null, 3000));
        assertTrue(prefs().getBoolean("UPDATE_INTRODUCTION_DONE", false));
        assertFalse(prefs().getBoolean("UPDATE_INTRODUCTION_DISPLAY", true));
        assertEquals("fr-CA", prefs().getString("SECONDARY_LANGUAGE", ""));
    }

    /** The page the pager shows (its adapter's fragments carry the tag "f" + item id). */
    private static Fragment currentPage(MyApplication myApp) {
        // Reading the item at call time means the caller must let the pager settle first, or it
        // gets the page it left.
        int item = myApp.updateIntroduction00Fragment.myViewPager2.getCurrentItem();
        // Returns null if the pager has not yet created that page, and the caller's getView() then
        // fails.
        return myApp.updateIntroduction00Fragment.getChildFragmentManager().findFragmentByTag("f" + item);
    }

    /** From the Settings tab: Device Information, then App Version; the update screen's title, once it shows. */
    private static String openAppVersion(MainActivity ma) throws InterruptedException {
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        clickRow(myApp.recyclerView_settings, 2);                   // Device Information
        clickRow(myApp.recyclerView_settingsDeviceInformation, 0);  // App Version
        String update = ma.getString(R.string.title_update_available);
        // The title is returned so callers can look up the update fragment with shown().
        assertTrue("update screen", waitFor(() -> shown(update) != null, 3000));
        return update;
    }

    @Test
    public void theUpdateScreenShowsTheVersionFromTheDeviceInformation() throws Exception {
        StandInApp.registered();
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        assertTrue("settings tab", waitFor(() -> shown(ma.getString(R.string.title_settings)) != null, 3000));
        String update = openAppVersion(ma);
        View screen = shown(update).getView();
        // The label is built from the version held by the application, prefixed with "Current
        // Version : v".
        assertEquals("Current Version : v" + myApp.currentAppVersion,
                ((TextView) screen.findViewById(R.id.textview_current_version)).getText().toString());
        assertEquals("Your app is up to date.",
                ((TextView) screen.findViewById(R.id.textview_message)).getText().toString());
        // With nothing newer, the update button is removed from layout, not just hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.button_update).getVisibility());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAfterSignIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The server offers the installed version name with ".1" appended; for an installed 2.3 it
        // reports 2.3.1.
        StandInApp.server.latestVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName + ".1";
        StandInApp.server.updateText = "Big caption fixes";
        // Sign-in happens after the server is primed, so the version check it triggers sees the
        // newer version.
        MainActivity ma = SignInTest.signedIn();
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        // The dialog message must match exactly: the update resource, a newline, then the server's
        // update text.
        String offer = ma.getString(R.string.selvalor_app_update) + "\nBig caption fixes";
        assertTrue("update dialog", waitFor(() -> StandInApp.dialogShowing(offer) != null, 10000));
        StandInApp.click(((AlertDialog) StandInApp.dialogShowing(offer)).getButton(DialogInterface.BUTTON_POSITIVE));
        // OK on the offer starts an activity; the test waits until Robolectric has queued it.
        assertTrue("store page", waitFor(() -> shadowOf(ma).peekNextStartedActivity() != null, 3000));
        // The started intent opens the store listing for this package through a market URI.
        assertEquals("market://details?id=" + ma.getPackageName(), shadowOf(ma).getNextStartedActivity().getDataString());
        BottomNavigationView tabs = ma.findViewById(R.id.nav_view);
        // Besides the dialog, the newer version shows as a badge on the Settings tab.
        assertTrue("settings badge", waitFor(() -> tabs.getBadge(R.id.navigation_settings) != null
                && tabs.getBadge(R.id.navigation_settings).isVisible(), 10000));
        // after OK, two Voicemail visits before their replies come, each naming the update: its dialog again, one at a time
        StandInApp.click(ma.findViewById(R.id.navigation_voicemail));
        StandInApp.click(ma.findViewById(R.id.navigation_settings));
        StandInApp.click(ma.findViewById(R.id.navigation_voicemail));
        // For three seconds no more than one showing dialog may carry the offer text; the
        // assertion fails if two ever show at once.
        assertFalse("stacked", waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                .map(d -> (TextView) d.findViewById(android.R.id.message)).filter(t -> t != null && offer.contentEquals(t.getText())).count() > 1, 3000));
        // The one offer left is dismissed with OK so the Settings tab can be used.
        StandInApp.click(((AlertDialog) StandInApp.dialogShowing(offer)).getButton(DialogInterface.BUTTON_POSITIVE));
        // Runs the queued main-thread work so the dismissal and pending replies are handled before
        // the next tab click.
        shadowOf(Looper.getMainLooper()).idle();
        StandInApp.click(ma.findViewById(R.id.navigation_settings));
        shadowOf(Looper.getMainLooper()).idle();
        String update = openAppVersion(ma);
        View screen = shown(update).getView();
        // The update screen now reports a newer version and shows its button.
        assertEquals("There is a newer version of this app available",
                ((TextView) screen.findViewById(R.id.textview_message)).getText().toString());
        assertTrue(screen.findViewById(R.id.button_update).isShown());
    }

    @Test
    public void theUpdateButtonOnAPhoneWithoutAStoreAppLeavesTheAppRunning() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StandInApp.server.latestVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName + ".1";
        MainActivity ma = SignInTest.signedIn();
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        // This test sets no update text, so the dialog is found through the application's field,
        // not by its message.
        assertTrue("update dialog", waitFor(() -> myApp.alertDialogAppUpgradeRequired != null
                && myApp.alertDialogAppUpgradeRequired.isShowing(), 10000));
        StandInApp.click(myApp.alertDialogAppUpgradeRequired.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        StandInApp.click(ma.findViewById(R.id.navigation_settings));
        shadowOf(Looper.getMainLooper()).idle();
        String update = openAppVersion(ma);

        // Robolectric then throws ActivityNotFoundException for any intent that no installed
        // activity resolves, as on a phone without a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);  // no app store on this phone
        StandInApp.click(shown(update).getView().findViewById(R.id.button_update));
        // The failed store launch must leave the update screen up and the activity unfinished.
        assertTrue("still on the update screen", shown(update) != null && !ma.isFinishing());
    }
}
