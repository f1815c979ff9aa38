/*
 * Holds a static mainActivity reference, set in onCreate and cleared in onDestroy only if it still
 * points to this instance. onCreate rebuilds the call history list from the database, loads the
 * block list and starts the SIP service for a registered install. It then wires the tabs to
 * showTab, adds the splash fragment on a fresh start, schedules the network job, handles any call
 * intent and registers the receiver that closes the call screen. The remaining methods are helpers
 * for other classes: dialogs, network and device queries, contact lookups and edits, badges,
 * status bar colours, image encoding and the lists kept as JSON.
 */
package com.selvalor.vpdp;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The app's only main screen: the top toolbar, the fragment host (nav_host_fragment) and the
 * bottom tabs. Every fragment finds it through instance().
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * instance() returns it. It is null before the first onCreate and after the live instance's
     * onDestroy.
     */
    public static MainActivity mainActivity;

    public static MainActivity instance() {
        return mainActivity;
    }

    /**
     * Bound to the main looper, so posts from any thread run on the UI thread;
     * CaptionModeOffClickListener uses it to delay the caption off send.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    // Push token, also kept in myApp.regid
    public String regid;

    // The UUID from the registration reply replaces the stored one
    public boolean devIdxUseFlag = true;

    public AlertDialog loadingAlertDialog;
    public AlertDialog loadingAlertDialogBuilder;
    public AlertDialog progressDialogCalling;
    /**
     * Built by the first jochoi123 and reused afterwards; dismissProgressDlg hides it.
     */
    private ProgressDialog progressDlg;

    // Read by the keypad for the location sent with 911/933 calls
    public LocationManager locationManager;

    /**
     * Messages from the fragments and services:
     * 201 not registered: the sign-in and first-run pages; 501 contacts permission granted;
     * 503/504 the live caption view is set up / gone; 505 a call was declined or ended on the lock
     * screen; 909010 the keypad is shown with no call in progress.
     */
    public Handler splashHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            Log.cwd(TAG, "splashHandler : " + msg.what);
            switch (msg.what) {
                case 201:
                    showOnboarding();
                    break;
                case 501:
                    showTab(R.id.navigation_contacts);
                    break;
                case 505:
                    // With true, the task goes to the back whether or not this activity is its
                    // root.
                    moveTaskToBack(true);
                    break;
                case 909010:
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // 1225 is also the default notification id that handleCallIntent cancels.
                    if (nm != null) nm.cancel(1225);
                    break;
                // Other codes, 503 and 504 among them, are taken without any action.
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any fragment is added, so fragments that call instance() find this activity.
        mainActivity = this;
        setContentView(R.layout.activity_main);
        // Runs on the main thread during onCreate, so the time of the history query adds to
        // start-up.
        reloadBackupSqlite();
        MyApplication myApp = (MyApplication) getApplicationContext();
        // Read from preferences only when the application holds no list yet, so a recreated
        // activity keeps the list already in memory.
        if (myApp.blockListListItemsArrayList == null) {
            myApp.blockListListItemsArrayList = readList("BlockListListItemsArrayList", new com.google.gson.reflect.TypeToken<ArrayList<BlockListListItems>>() {});
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A registered install: the number its registration saved and the SIP service, as
        // TcpAppControl sets them up at sign-in.
        android.content.SharedPreferences registration = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        if (registration.getBoolean("APP_ACTION_REGISTER", false)) {
            myApp.originalMyPhoneNumber = registration.getString("Original_PhoneNumber", getString(R.string.default_original_phoneNumber));
            // Do-not-disturb as last stored, which the keypad's DND button shows.
            myApp.doNotDisturbFlag = registration.getBoolean("DO_NOT_DISTURB", false) ? 1 : 0;
            // Started only when not ready, so a running, ready service gets no extra start
            // command.
            if (!com.selvalor.vpdp.linphone.LinphoneService.isReady()) {
                startService(new android.content.Intent(this, com.selvalor.vpdp.linphone.LinphoneService.class));
            }
        }

        BottomNavigationView navView = findViewById(R.id.nav_view);
        // showTab's boolean becomes the listener's result, and false for an unknown item leaves
        // the selection unchanged.
        navView.setOnNavigationItemSelectedListener(item -> showTab(item.getItemId()));

        // Only on a fresh start. After recreation the fragment manager restores its fragments, and
        // adding here again would stack a second splash.
        if (savedInstanceState == null) {
            // commitNow performs the add at once, before the call intent handling below.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.nav_host_fragment, new SplashScreenFragment(), "splash_screen")
                    .commitNow();
        }
        scheduleNetworkJob();
        // Handles the intent that launched the activity; later intents arrive through onNewIntent.
        handleCallIntent(getIntent());
        android.content.IntentFilter callScreenDone = new android.content.IntentFilter("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH");
        callScreenDone.addAction("com.selvalor.vpdp.SELVALOR_MOVETASKTOBACK_FINISH_NEW");
        // The export flag exists from TIRAMISU on, and NOT_EXPORTED keeps broadcasts from other
        // apps out.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(callScreenDoneReceiver, callScreenDone, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(callScreenDoneReceiver, callScreenDone);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(callScreenDoneReceiver);
        // Cleared only when it still points here, so a newer instance created before this one is
        // destroyed keeps its reference.
        if (mainActivity == this) mainActivity = null;
    }

    /**
     * A call has ended (LiveCaptionViewFragment, TcpConnectionOpen): its screen closes, back to the keypad and the tabs.
     * One call end sends both actions; the one that finds the screen closed already leaves the tab the user chose since.
     */
    private final android.content.BroadcastReceiver callScreenDoneReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            Fragment callScreen = getSupportFragmentManager().findFragmentByTag(getString(R.string.title_live_caption_view));
            if (callScreen == null) return;
            // commitAllowingStateLoss because the broadcast can arrive after the state is saved,
            // when commit would throw.
            getSupportFragmentManager().beginTransaction().remove(callScreen).commitAllowingStateLoss();
            BottomNavigationView navView = findViewById(R.id.nav_view);
            navView.setVisibility(View.VISIBLE);
            // Selecting the tab runs the tab listener, so showTab replaces the fragment and hides
            // the top toolbar.
            navView.setSelectedItemId(R.id.navigation_keypad);
        }
    };

    /** Shows the tab's fragment under its title tag. */
    boolean showTab(int itemId) {
        Fragment fragment;
        int title;
        if (itemId == R.id.navigation_keypad) {
            fragment = new KeypadFragment();
            title = R.string.title_keypad;
        } else if (itemId == R.id.navigation_settings) {
            fragment = new SettingsFragment();
            title = R.string.title_settings;
        } else if (itemId == R.id.navigation_recents) {
            fragment = new RecentsFragment();
            title = R.string.title_recents;
        } else if (itemId == R.id.navigation_voicemail) {
            fragment = new VoiceMailFragment();
            title = R.string.title_voicemail;
        } else if (itemId == R.id.navigation_contacts) {
            fragment = new ContactsFragment();
            title = R.string.title_contacts;
        } else {
            // Unknown ids change nothing and return false.
            return false;
        }
        // replace removes every fragment in nav_host_fragment, splash and onboarding included. A
        // new fragment is built on every call, even for the tab already shown. The title tag is
        // what findFragmentByTag looks up.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_host_fragment, fragment, getString(title))
                .commitAllowingStateLoss();
        // The top toolbar is hidden only while the keypad tab is selected.
        findViewById(R.id.top_toolbar).setVisibility(itemId == R.id.navigation_keypad ? View.GONE : View.VISIBLE);
        return true;
    }

    /** An unregistered start: the first-run pages, which lead to sign-in, over the splash. */
    void showOnboarding() {
        // add, not replace: the splash stays under the onboarding page until a later replace
        // clears the container.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.nav_host_fragment, new NewOnboardingPage002Fragment(), getString(R.string.title_new_onboarding_page002))
                .commitAllowingStateLoss();
    }

    // ---------------------------------------------------------------------------------------
    // Progress dialogs
    // ---------------------------------------------------------------------------------------

    public void callingProgressDialogStart() {
        // Both methods post to the UI thread, so they can be called from any thread, and a stop
        // posted after a start runs after it.
        runOnUiThread(new CallingProgressRunnable(this, this));
    }

    public void callingProgressDialogStop() {
        runOnUiThread(new CallingProgressDismissTask(this));
    }

    /** The wait while the registration request is out. */
    public void jochoi123() {
        // Built once; later calls reuse the same dialog.
        if (progressDlg == null) {
            progressDlg = new ProgressDialog(this);
            progressDlg.setMessage(getString(R.string.please_wait));
            progressDlg.setCancelable(false);
        }
        // Not posted to the UI thread, unlike the dismiss, so it has to be called there. It shows
        // nothing on an activity that is finishing.
        if (!isFinishing()) progressDlg.show();
    }

    public void jochoi1234() {
        dismissProgressDlg();
    }

    /** Also called from the reply's thread: queued behind the show, which the request queues before it is sent. */
    public void dismissProgressDlg() {
        runOnUiThread(() -> {
            // The isShowing check makes a second dismiss, or one before any show, do nothing.
            if (progressDlg != null && progressDlg.isShowing()) {
                progressDlg.dismiss();
            }
        });
    }

    public void displayProgressDlgCalling(String title, String message) {
        // Each call builds a new dialog into the field and sets its title and message, but this
        // method never shows it.
        progressDialogCalling = new ProgressDialog(this);
        progressDialogCalling.setTitle(title);
        progressDialogCalling.setMessage(message);
    }

    public void displayAlertDialog(String title, String message, int iconId) {
        // Built only; this method does not show it.
        loadingAlertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle1)
                .setTitle(title).setMessage(message).setIcon(iconId).create();
    }

    /** The codes that the keypad takes in place of a number ("*0000*"). */
    public void displayAlertUserFeatureCodes() {
        displayFeatureCodes(R.string.user_feature_codes, R.array.user_feature_codes);
    }

    /** The developer codes that the keypad takes ("00#00"). */
    public void displayAlertDeveloperFeatureCodes() {
        displayFeatureCodes(R.string.developer_feature_codes, R.array.developer_feature_codes);
    }

    private void displayFeatureCodes(int title, int codes) {
        // setItems with a null listener lists the array's strings, and tapping one closes the
        // dialog without any other action.
        new AlertDialog.Builder(this, R.style.AlertDialogStyle1)
                .setTitle(title)
                .setItems(codes, null)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    // ---------------------------------------------------------------------------------------
    // Network
    // ---------------------------------------------------------------------------------------

    /** 0 no connection, 1 cellular, 2 Wi-Fi, 3 VPN. */
    public int getConnectionType(Context context) {
        // Transports are checked in order, cellular before Wi-Fi before VPN, so 3 comes only for a
        // network that has neither of the other two. Ethernet and other transports give 0, the
        // same as no connection.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return 0;
        NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (nc == null) return 0;
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return 1;
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return 2;
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return 3;
        return 0;
    }

    public boolean checkDataNetworkAvailable() {
        // So an active Ethernet network counts as unavailable.
        return getConnectionType(this) != 0;
    }

    /** The network type as the server counts it (ParameterID.MIPX_NW_TYPE_*). */
    public int checkDataNetworkType() {
        // Wi-Fi and VPN both map to the Wi-Fi type. For cellular, the radio type from
        // TelephonyManager is returned unchanged.
        int type = getConnectionType(this);
        if (type == 0) return ParameterID.MIPX_NW_TYPE_NO_CONNECT;
        if (type != 1) return ParameterID.MIPX_NW_TYPE_WIFI;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getDataNetworkType needs phone state permission on newer Android and throws
            // SecurityException without it, which maps to UNKNOWN.
            return tm.getDataNetworkType();
        } catch (SecurityException e) {
            return ParameterID.MIPX_NW_TYPE_UNKNOWN;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Device
    // ---------------------------------------------------------------------------------------

    public String getDeviceId_2() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id gives a fresh random UUID, so in that case every call returns a different
        // value.
        return id != null ? id : UUID.randomUUID().toString();
    }

    /** No advertising service here: the id of a device that limits ad tracking. */
    public String getGaId() {
        return "00000000-0000-0000-0000-000000000000";
    }

    public String getAppsFlyerDeviceId() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(this);
    }

    public void getMccMnc() {
        MyApplication myApp = (MyApplication) getApplicationContext();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm != null ? tm.getNetworkOperator() : null;
        // The operator string is the 3-digit MCC followed by the MNC; "310260" gives mcc 310 and
        // mnc 260. A shorter string leaves myApp unchanged.
        if (op != null && op.length() >= 4) {
            myApp.mcc = Integer.parseInt(op.substring(0, 3));
            myApp.mnc = Integer.parseInt(op.substring(3));
        }
    }

    public String getSimCarrierName() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm != null ? tm.getSimOperatorName() : null;
        // Never null: a missing service or a missing name gives "".
        return name != null ? name : "";
    }

    /** True when the phone can place a cellular call itself (voice capable, SIM ready). */
    public boolean detectCellularCallingMode() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing or locked SIM returns false even on a voice capable phone.
        return tm != null && tm.isVoiceCapable() && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isTablet(MainActivity ma) {
        // Read from a resource boolean, so it follows resource qualifiers, not the telephony check
        // used by isTabletDevice.
        return ma.getResources().getBoolean(R.bool.isTablet);
    }

    /** A tablet without voice telephony. */
    public static boolean isTabletDevice(MainActivity ma) {
        TelephonyManager tm = (TelephonyManager) ma.getSystemService(Context.TELEPHONY_SERVICE);
        // True for any device that cannot make voice calls, whatever its screen size.
        return tm == null || !tm.isVoiceCapable();
    }

    // ---------------------------------------------------------------------------------------
    // Contacts
    // ---------------------------------------------------------------------------------------

    /** The contact's name for a number, or "" when there is none (or no permission). */
    public String retrieveContactName(String number) {
        // Empty input skips the query.
        if (number == null || number.length() == 0) return "";
        // PhoneLookup matches numbers the way the contacts provider compares them, not by exact
        // string, and the first row returned wins.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // The cursor is closed by try-with-resources. A missing contacts permission throws
        // SecurityException, which the catch turns into "".
        try (Cursor c = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                String name = c.getString(0);
                return name != null ? name : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getContactDisplayNameByNumber(String number) {
        return retrieveContactName(number);
    }

    public String getContactNameForNumber(String number) {
        return retrieveContactName(number);
    }

    /** The first contact whose number holds the given digits, or "". */
    public String getContactNameForPartialNumber(String digits) {
        if (digits == null || digits.length() == 0) return "";
        // Scans every phone row in provider order, so the cost grows with the number of contacts
        // and the first hit wins.
        try (Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null)) {
            while (c != null && c.moveToNext()) {
                String n = c.getString(1);
                // Separators are stripped from the stored number but not from digits, so "1234"
                // matches a stored "(555) 123-4567", which strips to "5551234567".
                if (n != null && PhoneNumberUtils.stripSeparators(n).contains(digits)) return c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Reloads the contacts tab's list once the contacts permission is granted. */
    public void updateContacts() {
        MyApplication myApp = (MyApplication) getApplicationContext();
        // Does nothing while myApp holds no contacts fragment.
        if (myApp.contactsFragment != null) myApp.contactsFragment.updateContacts();
    }

    /**
     * Gives the contact holding number the name and the new number, so that the phone's own
     * call screen shows who is called through the caption number; a new contact if none holds it.
     */
    public static void updateNameAndNumber(Context context, String number, String newName, String newNumber) {
        if (context == null || number == null) return;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // -1 means not found, and rawId decides between the update path and the insert path.
        long rawId = -1;
        long dataId = -1;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // The lookup row gives the contact id in column 0 and, in column 1, the data row of the
        // matched number.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DATA_ID}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                dataId = c.getLong(1);
                // The contact's first raw contact is used; when there are several, the provider
                // decides which one comes first.
                try (Cursor r = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                        new String[]{ContactsContract.RawContacts._ID}, ContactsContract.RawContacts.CONTACT_ID + "=?",
                        new String[]{String.valueOf(c.getLong(0))}, null)) {
                    if (r != null && r.moveToFirst()) rawId = r.getLong(0);
                }
            }
            String where = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
            // Update path: the raw contact's name row gets newName and the matched number row gets
            // newNumber. A raw contact with no name row leaves the first update matching nothing.
            if (rawId >= 0) {
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(where, new String[]{String.valueOf(rawId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, newName).build());
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(ContactsContract.Data._ID + "=?", new String[]{String.valueOf(dataId)})
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, newNumber).build());
            } else {
                // Insert path: a raw contact with no account, then a name row and a phone row that
                // point back to it by operation index 0.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, newName).build());
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, newNumber).build());
            }
            // Back reference 0 resolves to the id returned by the batch's first operation, the
            // inserted raw contact.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            // Any failure, a missing permission included, is only logged.
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Tabs: badges and the status bar
    // ---------------------------------------------------------------------------------------

    /** A badge on the tab: the count, or a dot when value is empty. */
    public static void showBadge(Context context, BottomNavigationView navView, int itemId, String value) {
        if (navView == null) return;
        BadgeDrawable badge = navView.getOrCreateBadge(itemId);
        badge.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
        if (value == null || value.length() == 0) {
            badge.clearNumber();
        } else {
            try {
                badge.setNumber(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                // Text that is not a number also falls back to the dot instead of throwing.
                badge.clearNumber();
            }
        }
        // Made visible on every call, which shows again a badge that was hidden earlier.
        badge.setVisible(true);
    }

    public static void removeBadge(BottomNavigationView navView, int itemId) {
        if (navView != null) navView.removeBadge(itemId);
    }

    public static void showBadgeAppUpdate(Context context, BottomNavigationView navView, int itemId, String value) {
        showBadge(context, navView, itemId, value);
    }

    public static void removeBadgeAppUpdate(BottomNavigationView navView, int itemId) {
        removeBadge(navView, itemId);
    }

    /** The red dot of a missed call on the Recents tab; kept until Recents is seen. */
    public void displayRecentsTabRedDot(boolean show) {
        // Stored before the badge changes, so the flag outlives this view. apply writes in the
        // background.
        getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("RECENTS_MISSED_CALL_FLAG", show).apply();
        BottomNavigationView navView = findViewById(R.id.nav_view);
        if (show) {
            showBadge(this, navView, R.id.navigation_recents, "");
        } else {
            removeBadge(navView, R.id.navigation_recents);
        }
    }

    /** Light status bar icons on the brand colour. */
    public void setLightStatusBar(Activity activity) {
        if (activity == null) return;
        View decor = activity.getWindow().getDecorView();
        // Masking out only this flag gives light icons and keeps the other UI flags.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.caption_view_background_color_01));
    }

    /** Dark status bar icons on the theme's background (black in night mode). */
    public void clearLightStatusBar(Activity activity) {
        if (activity == null) return;
        View decor = activity.getWindow().getDecorView();
        // Follows only the app's default night mode, not the system setting, so
        // MODE_NIGHT_FOLLOW_SYSTEM takes the light branch even under a dark system theme.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
        } else {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
        }
    }

    // ---------------------------------------------------------------------------------------
    // The profile image
    // ---------------------------------------------------------------------------------------

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value 100.
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Base64.DEFAULT breaks lines every 76 characters, and decodeBase64 decodes with the same
        // flag.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap decodeBase64(String input) {
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        // Returns null when the bytes are not a decodable image; malformed Base64 makes decode
        // throw IllegalArgumentException.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Reads to the end of the stream, and the stream is not closed here.
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // Recents: the call history database
    // ---------------------------------------------------------------------------------------

    /**
     * The tables of vpdpv2_history.db with the columns the code reads and writes. Every table has
     * h_keep_flag, which DBAdapter.deleteTable always tests.
     */
    private static final String[] HISTORY_TABLES = {
            "CREATE TABLE IF NOT EXISTS call (h_index INTEGER PRIMARY KEY AUTOINCREMENT, h_callIndex TEXT DEFAULT '',"
                    + " h_callType INTEGER DEFAULT 0, h_callPhoneName TEXT DEFAULT '', h_callPhoneNumber TEXT DEFAULT '',"
                    + " h_callStartTime INTEGER DEFAULT 0, h_callEndTime INTEGER DEFAULT 0, h_caption TEXT DEFAULT '',"
                    + " h_keep_flag INTEGER DEFAULT 0, h_flag1 INTEGER DEFAULT 0, h_flag2 INTEGER DEFAULT 0, h_flag3 TEXT DEFAULT '')",
            "CREATE TABLE IF NOT EXISTS favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, h_index INTEGER, h_callPhoneName TEXT,"
                    + " phoneNumber TEXT, phoneType TEXT, isSelectedFlag INTEGER DEFAULT 0, h_keep_flag INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS speed_dial (h_index INTEGER PRIMARY KEY AUTOINCREMENT, phoneName TEXT, phoneNumber TEXT,"
                    + " label TEXT, h_keep_flag INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS voice_mail (h_index INTEGER PRIMARY KEY AUTOINCREMENT, phoneName TEXT, phoneNumber TEXT,"
                    + " label TEXT, timeStamp INTEGER DEFAULT 0, timeDuration INTEGER DEFAULT 0, state INTEGER DEFAULT 0, h_keep_flag INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS block (h_index INTEGER PRIMARY KEY AUTOINCREMENT, phoneName TEXT, phoneNumber TEXT,"
                    + " h_keep_flag INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS forward_call_audio (h_index INTEGER PRIMARY KEY AUTOINCREMENT, phoneName TEXT, phoneNumber TEXT,"
                    + " label TEXT, h_keep_flag INTEGER DEFAULT 0)"
    };

    /**
     * Run at the start and whenever Recents reloads. Creates vpdpv2_history.db and its tables when
     * missing (the first time bringing over the calls of an old innocap_db.sqlite), then refills myApp.recentsListItemsArrayList in place
     * from the call table, newest first: every kept call and, of the others, those within the
     * history period ("history_list_time_range"), at most the display count
     * ("history_list_max_count").
     */
    public void reloadBackupSqlite() {
        MyApplication myApp = (MyApplication) getApplicationContext();
        java.io.File dbFile = getDatabasePath(ParameterID.DB_FILE_NAME);
        // Recorded before opening, because openOrCreateDatabase makes the file and a later check
        // would always find it.
        boolean created = !dbFile.exists();
        // Makes the databases folder, which can be missing on a fresh install.
        dbFile.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        // IF NOT EXISTS lets this run on every reload without touching existing tables or rows. A
        // changed column list is not applied to a table that already exists.
        for (String sql : HISTORY_TABLES) db.execSQL(sql);
        db.close();
        // Opening and then closing DBAdapterV1 is the whole step here. Any failure is logged, and
        // the new empty database stays.
        if (created && getDatabasePath(ParameterID.DB_V1_FILE_NAME).exists()) {
            try {
                DBAdapterV1 v1 = new DBAdapterV1(this, null, ParameterID.DB_BACKUP_V1_TABLE_NAME);
                if (v1.open() != null) v1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        android.content.SharedPreferences pref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Stays 3000 when the stored value is not a number; the string resource default is parsed
        // the same way.
        int maxCount = 3000;
        try {
            maxCount = Integer.parseInt(pref.getString("history_list_max_count", getString(R.string.list_num_3000)).trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String range = pref.getString("history_list_time_range", "Last 6 Months");
        java.util.Calendar from = java.util.Calendar.getInstance();
        // Names are matched ignoring case. "Last 2 Weeks" moves the cutoff 14 days back from now,
        // and any other text, the default included, gives six months.
        if (range.equalsIgnoreCase("Last 2 Weeks")) from.add(java.util.Calendar.DAY_OF_YEAR, -14);
        else if (range.equalsIgnoreCase("Last 1 Month")) from.add(java.util.Calendar.MONTH, -1);
        else if (range.equalsIgnoreCase("Last 3 Months")) from.add(java.util.Calendar.MONTH, -3);
        else from.add(java.util.Calendar.MONTH, -6);

        if (myApp.recentsListItemsArrayList == null) myApp.recentsListItemsArrayList = new ArrayList<>();
        // Cleared in place, so anything holding this same list sees the new contents. If the
        // database cannot be opened, the list stays empty.
        myApp.recentsListItemsArrayList.clear();
        DBAdapter dba = new DBAdapter(this, null, ParameterID.DB_TABLE_NAME_RECENTS);
        if (dba.open() == null) return;
        // A row is fetched when it is kept or when either of its times falls within the period.
        // Rows are sorted by the later of start and end time, newest first, with ties going to the
        // higher h_index.
        Cursor c = dba.selectTable(new String[]{"h_index", "h_callPhoneName", "h_callPhoneNumber", "h_callStartTime", "h_callEndTime",
                        "h_callType", "h_caption", "h_keep_flag", "h_callIndex", "h_flag1", "h_flag2", "h_flag3"},
                "h_keep_flag=? or h_callStartTime>=? or h_callEndTime>=?", new String[]{"1", String.valueOf(from.getTimeInMillis()), String.valueOf(from.getTimeInMillis())},
                null, null, "max(h_callStartTime, h_callEndTime) desc, h_index desc");
        int shown = 0;
        while (c.moveToNext()) {
            int keep = c.getInt(7);
            if (keep != 1) {
                // Kept rows always enter and are not counted, while other rows stop entering once
                // maxCount have been shown. With maxCount 2 and rows unkept, kept, unkept, unkept,
                // the first three are listed. continue, not break, so kept rows further down are
                // still added.
                if (shown >= maxCount) continue;
                shown++;
            }
            // Text columns go through historyText, so NULL becomes "". h_flag2 is read as a long.
            myApp.recentsListItemsArrayList.add(new RecentsListItems(c.getLong(0), historyText(c, 1), historyText(c, 2),
                    c.getLong(3), c.getLong(4), c.getInt(5), historyText(c, 6), keep, 0, historyText(c, 8),
                    c.getInt(9), c.getLong(10), historyText(c, 11)));
        }
        c.close();
        dba.close();
    }

    private static String historyText(Cursor c, int column) {
        String s = c.getString(column);
        return s != null ? s : "";
    }

    // ---------------------------------------------------------------------------------------
    // Voicemail: the list kept as JSON in the "preferences" file, like the contacts lists
    // ---------------------------------------------------------------------------------------

    public ArrayList<VoiceMailListItems> ReadVoiceMailListItemsArrayList() {
        return readList("VoiceMailListItemsArrayList", new com.google.gson.reflect.TypeToken<ArrayList<VoiceMailListItems>>() {});
    }

    /**
     * The TypeToken subclass keeps the element type that erasure drops, which Gson needs to build
     * the right item class.
     */
    private <T> ArrayList<T> readList(String key, com.google.gson.reflect.TypeToken<ArrayList<T>> type) {
        String json = getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(key, null);
        // A missing key and the JSON "null" both give a new empty list; malformed JSON makes Gson
        // throw.
        ArrayList<T> list = json != null ? new com.google.gson.Gson().fromJson(json, type.getType()) : null;
        return list != null ? list : new ArrayList<>();
    }

    public void SaveVoiceMailListItemsArrayList(ArrayList<VoiceMailListItems> list) {
        saveList("VoiceMailListItemsArrayList", list);
    }

    // The other lists that the settings and contacts screens keep the same way
    public void SaveBlockListListItemsArrayList(ArrayList<BlockListListItems> list) {
        saveList("BlockListListItemsArrayList", list);
    }

    public void SaveForwardCallAudioListItemsArrayList(ArrayList<ForwardCallAudioListItems> list) {
        saveList("ForwardCallAudioListItemsArrayList", list);
    }

    public void SaveContactsListItemsStarArrayList(ArrayList<ContactsListItems> list) {
        saveList("ContactsListItemsStarArrayList", list);
    }

    public void SaveSpeedDialListListItemsArrayList(ArrayList<SpeedDialListListItems> list) {
        saveList("SpeedDialListListItemsArrayList", list);
    }

    private void saveList(String key, ArrayList<?> list) {
        // The whole list is serialised on each save. apply writes in the background, but a read
        // straight afterwards already sees the new value in memory.
        getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString(key, new com.google.gson.Gson().toJson(list)).apply();
    }

    // ---------------------------------------------------------------------------------------
    // Incoming calls (the intents of the call notifications and of the Telecom connection) and
    // the network job
    // ---------------------------------------------------------------------------------------

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launch intent.
        setIntent(intent);
        handleCallIntent(intent);
    }

    /** NetworkSchedulerService: while a network is up it refreshes the SIP core on each change. */
    void scheduleNetworkJob() {
        android.app.job.JobScheduler js = (android.app.job.JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js == null) return;
        // Job id 1: scheduling again replaces a pending job with that id instead of adding a
        // second one.
        js.schedule(new android.app.job.JobInfo.Builder(1, new android.content.ComponentName(this, NetworkSchedulerService.class))
                .setRequiredNetworkType(android.app.job.JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    /**
     * CALL_ACTION from the incoming-call notification (MyFirebaseMessagingService): "Answer34" /
     * "Answer34123" its Answer button, "Decline12" its Decline button, "Unknown" its full-screen
     * intent. The choice goes to the ring screen (IncomingCallActivity), which answers or declines
     * at once when showing, else in its onStart; with no call ringing yet the choice waits in
     * incomingActivityAnswerDecline for the ring screen the SIP call brings up.
     * CONNECT_SERVICE "IB": MyConnectionService raised the call in Telecom, which answers it
     * through MyConnection.onAnswer.
     */
    void handleCallIntent(android.content.Intent intent) {
        if (intent == null) return;
        MyApplication myApp = (MyApplication) getApplicationContext();
        // Checked before CALL_ACTION, so an "IB" intent without an action still sets the call
        // type.
        if ("IB".equals(intent.getStringExtra("CONNECT_SERVICE"))) {
            myApp.callType = ParameterID.MIPX_CALL_TYPE_IB;
        }
        String action = intent.getStringExtra("CALL_ACTION");
        // Without CALL_ACTION nothing else runs, the ringing check below included.
        if (action == null) return;
        intent.removeExtra("CALL_ACTION"); // acted on once
        // Overwrites the IB set above, and defaults to IB when CALL_TYPE is absent.
        myApp.callType = intent.getIntExtra("CALL_TYPE", ParameterID.MIPX_CALL_TYPE_IB);
        // The spam fields change only when SPAM_A_TYPE is present; otherwise the values from an
        // earlier call stay.
        if (intent.hasExtra("SPAM_A_TYPE")) {
            myApp.spamCallFiltering_desc = intent.getStringExtra("SPAM_DESC");
            myApp.spamCallFiltering_city = intent.getStringExtra("SPAM_CITY");
            myApp.spamCallFiltering_a_type = intent.getStringExtra("SPAM_A_TYPE");
        }

        // Matched ignoring case. Any other action, "Unknown" included, skips straight to the
        // ringing check.
        boolean answer = action.equalsIgnoreCase("Answer34") || action.equalsIgnoreCase("Answer34123");
        boolean decline = action.equalsIgnoreCase("Decline12");
        if (answer || decline) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // Cancels the intent's own notification id, or 1225 when it has none, and also
                // 122791.
                nm.cancel(intent.getIntExtra("NOTIFICATION_ID", 1225));
                nm.cancel(122791);
            }
            IncomingCallActivity ringScreen = IncomingCallActivity.instance();
            if (ringScreen != null) {
                // A ring screen that is showing acts at once, and nothing is stored or started.
                if (answer) ringScreen.answer(); else ringScreen.decline();
                return;
            }
            myApp.incomingActivityHideButtonFlag = 1;
            // The choice is normalised, so "Answer34123" is stored as "Answer34".
            myApp.incomingActivityAnswerDecline = answer ? "Answer34" : "Decline12";
        }

        // The ring screen is shown for a call still ringing.
        boolean ringing = false;
        // Queried only while the SIP manager exists; otherwise ringing stays false and no ring
        // screen starts.
        if (com.selvalor.vpdp.linphone.LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            for (org.linphone.core.LinphoneCall call : com.selvalor.vpdp.linphone.LinphoneManager.getLc().getCalls()) {
                // |= lets any single call in the IncomingReceived state count.
                ringing |= call.getState() == org.linphone.core.LinphoneCall.State.IncomingReceived;
            }
        }
        // Not started when a ring screen is already up, so a repeated intent does not stack a
        // second one.
        if (ringing && IncomingCallActivity.instance() == null) {
            startActivity(new android.content.Intent(this, IncomingCallActivity.class));
        }
    }
}
