/*
 * Tests the settings tab's profile and account pages under Robolectric, each test starting after
 * StandInApp.registered() against the StandInApp server. settings() builds a fresh MainActivity
 * and opens its settings tab; row() lays a list out tall enough to bind deep rows; pick() answers
 * the photo picker that the profile's camera button starts. The profile test checks the server's
 * name and email and a picked photo shown upright; deleteAccount() makes the JavaScript delete
 * call and catches the process exit it ends in, and the tests then check the wiped data and a new
 * sign-in.
 */
package com.selvalor.vpdp;

import static com.selvalor.vpdp.SettingsServiceTest.clickRow;
import static com.selvalor.vpdp.SettingsServiceTest.shown;
import static com.selvalor.vpdp.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Settings tab, profile and account, from the start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SettingsProfileTest {

    @Before
    public void registered() {
        // Runs before every test, before any activity is built.
        StandInApp.registered();
    }

    static MainActivity settings() throws InterruptedException {
        // setup() takes the new activity through create, start and resume.
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds for the work posted as the activity starts.
        waitFor(() -> false, 2000);
        ((BottomNavigationView) ma.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        assertTrue("settings tab", waitFor(() -> shown(ma, R.string.title_settings) != null, 3000));
        return ma;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        // 4000 px tall, so rows as far down as position 8, the delete account row, get bound too.
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void theProfileShowsTheSubscriberAndAPickedPhoto() throws Exception {
        // Set before the activity starts, so its profile read returns them.
        StandInApp.server.subsName = "Ada Lovelace";
        StandInApp.server.subsEmail = "ada@example.org";
        MainActivity ma = settings();
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        // Up to 10 s for the server's name to reach the header row.
        assertTrue("name from the server", waitFor(() -> ((TextView) row(myApp.recyclerView_settings, 0).itemView
                .findViewById(R.id.settings_name)).getText().toString().equals("Ada Lovelace"), 10000));
        assertEquals("ada@example.org", ((TextView) row(myApp.recyclerView_settings, 0).itemView
                .findViewById(R.id.settings_email)).getText().toString());

        clickRow(myApp.recyclerView_settings, 0);
        assertNotNull(shown(ma, R.string.title_settings_my_profile));
        RecyclerView profile = myApp.recyclerView_settings; // the profile page's list
        // 40 wide and 60 high, so a quarter turn shows as the width changing from 40 to 60.
        Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Ids 7 and later 8 give each pick its own content URI and registered stream.
        pick(ma, profile, png.toByteArray(), 7);

        // The picked photo is stored in preferences under profileImage.
        assertFalse(SettingsFeaturesTest.prefs().getString("profileImage", "").isEmpty());
        ImageView shownPhoto = row(profile, 0).itemView.findViewById(R.id.profile_picture);
        assertTrue(shownPhoto.getDrawable() instanceof BitmapDrawable);
        // The PNG carries no orientation, so it shows unturned, 40 wide.
        assertEquals(40, ((BitmapDrawable) shownPhoto.getDrawable()).getBitmap().getWidth());

        // A photo taken with the phone turned, its EXIF orientation a quarter turn: shown upright.
        File sideways = new File(ma.getCacheDir(), "sideways.jpg");
        try (FileOutputStream out = new FileOutputStream(sideways)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(sideways.getAbsolutePath());
        // Only the EXIF tag says rotate 90; the pixels stay 40 by 60.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        pick(ma, profile, Files.readAllBytes(sideways.toPath()), 8);
        shownPhoto = row(profile, 0).itemView.findViewById(R.id.profile_picture);
        // Turned upright, 40 by 60 becomes 60 by 40, width 60.
        assertEquals(60, ((BitmapDrawable) shownPhoto.getDrawable()).getBitmap().getWidth());
        // The settings tab's own list, under the profile page, must show the photo upright as
        // well.
        RecyclerView tab = shown(ma, R.string.title_settings).getView().findViewById(R.id.list); // under the profile page
        shownPhoto = row(tab, 0).itemView.findViewById(R.id.profile_picture);
        assertEquals(60, ((BitmapDrawable) shownPhoto.getDrawable()).getBitmap().getWidth());
    }

    /** The profile header's camera, Choose From Library, and the library hands back this photo. */
    private static void pick(MainActivity ma, RecyclerView profile, byte[] photo, int id) throws InterruptedException {
        // The camera button sits on the profile header, row 0.
        StandInApp.click(row(profile, 0).itemView.findViewById(R.id.camera));
        waitFor(() -> false, 300);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listview_alterdialog_list);
        shadowOf(choices).performItemClick(1); // Choose From Library
        // The picker intent must be started for a result; receiveResult below answers it.
        Intent pick = shadowOf(ma).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri uri = Uri.parse("content://media/internal/images/media/" + id);
        // The resolver hands back these bytes when the app opens the URI.
        shadowOf(ma.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        // The result arrives as the gallery's answer: RESULT_OK with the URI as data.
        shadowOf(ma).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> false, 500);
    }

    @Test
    public void reactivateSendsAppControlAgain() throws Exception {
        StandInApp.firstRunGranted();
        MainActivity ma = SettingsFeaturesTest.features();
        // Row 6 of the features list is the reactivate page.
        Fragment reactivate = SettingsFeaturesTest.open(ma, 6, R.string.title_settings_reactivate_app);
        StandInApp.click(reactivate.getView().findViewById(R.id.button_reactiveate));
        // The server's request log must show APP_CONTROL_V5 within 10 s.
        assertTrue("APP_CONTROL again", waitFor(() -> StandInApp.server.requests.contains(MsgID.MIPX_MSG_APP_CONTROL_V5), 10000));
        // The page then closes.
        assertTrue(waitFor(() -> shown(ma, R.string.title_settings_reactivate_app) == null, 2000));
    }

    /** Profile → Delete account → its page's delete button, which calls the app through its JavaScript interface; the app then exits. */
    private static void deleteAccount(MainActivity ma) throws InterruptedException {
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        clickRow(myApp.recyclerView_settings, 0);
        // Row 0 opens the profile; on it row 8 is Delete account.
        clickRow(myApp.recyclerView_settings, 8); // Delete account
        StandInApp.click(shown(ma, R.string.title_settings_verified_delete_account).getView().findViewById(R.id.button_webview));
        assertTrue(waitFor(() -> shown(ma, R.string.title_delete_your_account_webview) != null, 2000));
        // Permits every check except exit, which it turns into a SecurityException carrying the
        // status, so System.exit cannot end the test's JVM.
        SecurityManager exitRefused = new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        };
        System.setSecurityManager(exitRefused);
        try {
            // The delete page's JavaScript would call this method; here it is called directly on a
            // new interface object.
            new WebAppInterface_DeleteYourAccountWebView(ma).fnDeleteMyAccountProcess();
            // Reached only if the method returns without exiting.
            fail("the app exits");
        } catch (SecurityException exit) {
            // The app exits with status 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removed whatever happens, so later tests run with no security manager.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void deletingTheAccountWipesTheLocalDataAndEndsTheApp() throws Exception {
        // Set to "3" first, so reading "0" afterwards shows the count was reset rather than left.
        SettingsFeaturesTest.prefs().edit().putString("VOICE_MAIL_COUNT", "3").commit();
        MainActivity ma = settings();
        java.util.ArrayList<VoiceMailListItems> stored = new java.util.ArrayList<>(); // its page not opened
        // A voicemail list saved straight to storage without opening its page, so the wipe must
        // reach stored data.
        stored.add(new VoiceMailListItems(1L, "Ann", "5550001111", "", 1700000000L, 12, 0, "", 0));
        ma.SaveVoiceMailListItemsArrayList(stored);
        deleteAccount(ma);
        assertTrue(ma.isFinishing());
        // The default is true, so only a stored false passes.
        assertFalse(SettingsFeaturesTest.prefs().getBoolean("APP_ACTION_REGISTER", true));
        assertEquals("0", SettingsFeaturesTest.prefs().getString("VOICE_MAIL_COUNT", ""));
        assertTrue(ma.ReadVoiceMailListItemsArrayList().isEmpty());
    }

    @Test
    public void aSignInAfterDeletingTheAccountReachesTheTabsAgain() throws Exception {
        StandInApp.firstRunGranted();
        StandInApp.pastFirstRun();
        MainActivity ma = settings();
        deleteAccount(ma);

        // A new process, pointed at a fresh server stand-in; the permissions stay granted. Sign in again.
        RuntimeEnvironment.getApplication().onCreate();
        // A sign-in from the start with the same phone and password.
        SignInTest.signIn(SignInTest.openSignIn(), StandInApp.PHONE, StandInApp.PASSWORD);
        String keypad = ma.getString(R.string.title_keypad);
        // Both the keypad page and the bottom navigation must show.
        assertTrue("keypad with its tabs", waitFor(() -> StandInApp.shown(keypad) != null
                && MainActivity.instance().findViewById(R.id.nav_view).isShown(), 10000));
        // A second activity built anew must reach the same state without signing in again.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("and after a restart", waitFor(() -> StandInApp.shown(keypad) != null
                && restarted.findViewById(R.id.nav_view).isShown(), 5000));
    }
}
