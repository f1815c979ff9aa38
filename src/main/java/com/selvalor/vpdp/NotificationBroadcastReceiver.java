/*
 * Handles the answer and decline buttons of the incoming-call notifications by dispatching on four
 * intent actions. The answer actions bring MainActivity to the front, passing the caller number
 * and spam-filter details as extras. The first answer action also accepts the ringing call through
 * the Linphone core 100 ms later. The decline actions cancel the two incoming-call notifications,
 * look up the caller in the contacts provider and store a declined-call row through DBAdapter.
 * They then prepend a matching RecentsListItems entry to the application's shared recents list,
 * reset the MyApplication button flags and end the active call or calls. Three of the four actions
 * do nothing beyond logging when MainActivity.instance() returns null.
 */
package com.selvalor.vpdp;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;

import java.util.Date;

import org.linphone.core.LinphoneCall;

/**
 * Receiver for the notification action buttons. Its state lives in MyApplication and the Linphone
 * core, so each onReceive call decides everything from the intent plus that shared state.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationBroadcastReceiver";
    /**
     * Current Linphone call, captured at the start of every handled action. It is set to null when
     * the manager has been destroyed or the core is unavailable.
     */
    private LinphoneCall mCall;
    /**
     * Application object, taken from MainActivity's application context. Its flags and recents
     * list are shared with the activity and the incoming-call screen.
     */
    private MyApplication myApp;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Defaults to 0 when the sender omitted the extra.
        int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
        // Raw caller number as the notification supplied it. The decline paths strip separators
        // from it before the contact lookup and before storing it.
        String strPhoneNumber = intent.getStringExtra("CALLER_ID");

        Log.cwd(TAG,"20230427 07 20210110 NotificationBroadcastReceiver");

        // Spam-filter description, city and type letter from the notification. The type letter is
        // compared below against "S", "R" and "N" and may be absent (null), a case each branch
        // handles.
        String str_temp_desc = intent.getStringExtra("SpamCallFilteringDesc");
        String spamCallFiltering_city = intent.getStringExtra("SpamCallFilteringCity");
        String str_temp_a_type = intent.getStringExtra("SpamCallFilteringAType");

        // Stays -1 unless a decline path reaches db.insertTable. That returned index then becomes
        // the id of the in-memory recents entry.
        long db_dialogue_index = -1;

        // The two families of actions share the current-call capture below. The suffixed "1"
        // variants take their own, separate branches further down.
        if (intent.getAction().equals("com.selvalor.vpdp.ANSWER_CALL_ACTION") ||
                intent.getAction().equals("com.selvalor.vpdp.HANGUP_CALL_ACTION") ||
                intent.getAction().equals("com.selvalor.vpdp.ANSWER_CALL_ACTION1") ||
                intent.getAction().equals("com.selvalor.vpdp.HANGUP_CALL_ACTION1")) {

            // Both the manager check and the core check must pass before getCurrentCall is asked.
            // Otherwise mCall is cleared, so a call from an earlier broadcast is not reused.
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                if (LinphoneManager.getLc() != null) {
                    mCall = LinphoneManager.getLc().getCurrentCall();
                }
                else {
                    mCall = null;
                }
            }
            else {
                mCall = null;

            }

            // Plain answer action: launch the activity first, then accept the call after a short
            // delay.
            if (intent.getAction().equals("com.selvalor.vpdp.ANSWER_CALL_ACTION")) {

                Log.cwd(TAG,"20230427 07 20220902 20210110 - 20191101 - Rx INTENT_ANSWER_CALL_NOTIF_ACTION");

                // The static instance is null when no MainActivity exists. In that case this
                // action does nothing beyond the log line.
                MainActivity mainActivity = MainActivity.instance();
                if (mainActivity != null) {

                    // Both incoming-call notifications are removed before the activity opens, so
                    // the answer and decline buttons cannot be pressed a second time.
                    NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                    {
                        if (notificationManager != null) {
                            notificationManager.cancel(1225);
                            notificationManager.cancel(122791);
                        }

                    }

                    // These flags are set immediately, before the posted runnable runs, so code
                    // reading MyApplication in between already sees an inbound call with the
                    // incoming-screen buttons hidden.
                    myApp = (MyApplication) mainActivity.getApplicationContext();
                    if (myApp != null) {
                        myApp.incomingActivityHideButtonFlag = 1;
                        myApp.callType =  ParameterID.MIPX_CALL_TYPE_IB;
                    }

                    // Runs on MainActivity's handler, so the activity start happens on that
                    // handler's thread, ahead of the delayed accept posted next.
                    mainActivity.mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            Intent vpdp_intent = new Intent();
                            vpdp_intent.setAction(Intent.ACTION_MAIN);
                            // The activity reads CALL_ACTION "Answer34" together with CALL_TYPE to
                            // treat this launch as an answered inbound call for CALL_NUMBER.
                            vpdp_intent.putExtra("CALL_TYPE", ParameterID.MIPX_CALL_TYPE_IB);
                            vpdp_intent.putExtra("CALL_ACTION", "Answer34");
                            vpdp_intent.putExtra("CALL_NUMBER", strPhoneNumber);

                            Log.cwd(TAG,"20230427 05 l:124 Answer34");

                            // The spam details are taken from the MyApplication fields, not from
                            // the intent extras read at the top of onReceive.
                            vpdp_intent.putExtra("SPAM_DESC", myApp.spamCallFiltering_desc);
                            vpdp_intent.putExtra("SPAM_CITY", myApp.spamCallFiltering_city);
                            vpdp_intent.putExtra("SPAM_A_TYPE", myApp.spamCallFiltering_a_type);

                            // Records that the heads-up Answer button, not Decline, was used. The
                            // incoming screen can read these fields instead of the intent.
                            myApp.incomingActivityHideButtonFlag = 1;
                            myApp.notificationHeadsUpButtonAnswer = true;
                            myApp.notificationHeadsUpButtonDecline = false;
                            myApp.incomingActivityAnswerDecline = "Answer34";
                            Log.cwd(TAG,"20230427 05 Answer34 l:134");

                            vpdp_intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            // SINGLE_TOP delivers the intent to an existing MainActivity on top
                            // through onNewIntent instead of stacking a new one. NEW_TASK is
                            // required to start from a non-activity call site.
                            vpdp_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            // Explicit component, so only MainActivity in this package can receive
                            // the launch.
                            vpdp_intent.setComponent(new ComponentName("com.selvalor.vpdp", "com.selvalor.vpdp.MainActivity"));
                            mainActivity.startActivity(vpdp_intent);

                        }
                    });

                    // Posted to the same handler with a 100 ms delay, so it runs after the
                    // activity-start runnable above.
                    mainActivity.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                // The call is accepted only while it is still IncomingReceived. A
                                // call that was already answered or has ended by the time the
                                // delay expires is left alone.
                                if (LinphoneManager.getLc().getCurrentCall() != null && LinphoneManager.getLc().getCurrentCall().getState() == LinphoneCall.State.IncomingReceived) {
                                    Log.cwd(TAG,"20220902 20201128 - 20200218 - LinphoneCall.State.IncomingReceived , acceptCall()");
                                    try {
                                        LinphoneManager.getLc().acceptCall(LinphoneManager.getLc().getCurrentCall());
                                        // The remote SIP user name becomes the stored number after
                                        // separators are stripped; for example "555-123 4567"
                                        // becomes "5551234567". The same value is written to both
                                        // the incoming and document-user fields.
                                        String docnumber = PhoneNumberUtils.stripSeparators(LinphoneManager.getLc().getCurrentCall().getRemoteAddress().getUserName());
                                        myApp.incomingNumber = docnumber;
                                        myApp.docUserNumber = docnumber;

                                        // The nav view is present only while MainActivity's main
                                        // layout is inflated. The keypad number, the contact name
                                        // resolved by MainActivity and the keypad fragment's text
                                        // views are updated only in that case.
                                        BottomNavigationView bottomNavigationView = (BottomNavigationView)mainActivity.findViewById(R.id.nav_view);
                                        if(bottomNavigationView != null) {
                                            myApp.keypadTextViewPhoneNumber = PhoneNumberUtils.stripSeparators(docnumber);
                                            myApp.keypadTextViewPhoneName = mainActivity.retrieveContactName(myApp.keypadTextViewPhoneNumber);
                                            // The keypad fragment may not have been created yet.
                                            // The MyApplication fields still hold the values for
                                            // when it is shown.
                                            if(myApp.keypadFragment != null) {
                                                myApp.keypadFragment.setTextView_phoneNumber(myApp.keypadTextViewPhoneNumber);
                                                myApp.keypadFragment.setTextView_phoneName(myApp.keypadTextViewPhoneName);
                                            }
                                        }

                                    }
                                    catch (Exception e) {
                                        // Any failure while accepting or updating the keypad is
                                        // only printed. The activity launched above stays open.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }, 100);
                }

            }
            else if(intent.getAction().equals("com.selvalor.vpdp.HANGUP_CALL_ACTION")) {

                Log.cwd(TAG,"20230427 07 20220902 20201128 - 20200218 - Rx INTENT_HANGUP_CALL_NOTIF_ACTION : " + strPhoneNumber);

                MainActivity mainActivity = MainActivity.instance();

                if (mainActivity != null) {

                    myApp = (MyApplication) mainActivity.getApplicationContext();

                    // Both incoming-call notifications are cancelled first, so they disappear even
                    // if the lookup or insert below fails.
                    NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);

                    {
                        {
                            if (notificationManager != null) {
                                notificationManager.cancel(1225);
                                notificationManager.cancel(122791);
                            }

                        }
                    }

                    {

                        // Opens the recents table. Every path through this block closes it: the
                        // early-return branch closes it before returning, and the normal branch
                        // closes it after the insert.
                        DBAdapter db = new DBAdapter(mainActivity, null, ParameterID.DB_TABLE_NAME_RECENTS);
                        db.open();
                        // Starts empty. It stays empty when no contact matches the number or the
                        // lookup throws.
                        String strPhoneName = "";
                        String strPhoneNumber2 = PhoneNumberUtils.stripSeparators(strPhoneNumber);

                        try {

                            String sPhone = strPhoneNumber2;

                            // PhoneLookup matches the encoded number against contact phone
                            // numbers, tolerating formatting differences.
                            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(sPhone));

                            String[] projection = new String[]{
                                    ContactsContract.Contacts.DISPLAY_NAME,
                                    ContactsContract.Contacts._ID,
                            };

                            // Only the display name and id are requested. A null cursor skips
                            // straight to the normalisation below, leaving the name empty.
                            Cursor cursor = mainActivity.getContentResolver().query(contactUri, projection, null, null, null);

                            if (cursor != null) {

                                // Mode 0 opens the "preferences" file privately. It holds the
                                // user's contact-name order setting read inside the loop.
                                SharedPreferences sharedPreferences_ex = mainActivity.getSharedPreferences("preferences", 0);
                                String docID = null;

                                // Rows are walked until one yields a non-empty name. A contact
                                // with a blank name therefore falls through to the next match.
                                if (cursor.moveToFirst()){

                                    do {

                                        // getColumnIndexOrThrow raises an IllegalArgumentException
                                        // if the column is missing. That exception lands in the
                                        // outer catch, leaving the name as it was.
                                        docID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                                        String docName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                                        // on failure the plain display name is kept and the lookup ends
                                        try {
                                            int defaultFormatStrOrder;
                                            try {
                                                // Result 0 means the stored value equals the
                                                // first-name-first string, ignoring case. If it does
                                                // not, it is checked against last-name-first, which
                                                // gives 1.
                                                boolean defaultFormatStrOrderBool = sharedPreferences_ex.getString("KEY_CONTACT_NAME_FORMAT", mainActivity.getString(R.string.first_name_first)).equalsIgnoreCase(mainActivity.getString(R.string.first_name_first));
                                                if (!defaultFormatStrOrderBool) {
                                                    defaultFormatStrOrderBool = sharedPreferences_ex.getString("KEY_CONTACT_NAME_FORMAT", mainActivity.getString(R.string.first_name_first)).equalsIgnoreCase(mainActivity.getString(R.string.last_name_first));
                                                    // A stored value that matches neither option is
                                                    // overwritten with first-name-first. The next
                                                    // broadcast then takes the direct branch.
                                                    if (!defaultFormatStrOrderBool) {
                                                        // initialization to first name first
                                                        SharedPreferences.Editor editor = sharedPreferences_ex.edit();
                                                        editor.putString("KEY_CONTACT_NAME_FORMAT", mainActivity.getString(R.string.first_name_first));
                                                        editor.apply();
                                                        defaultFormatStrOrder = 0;
                                                    }
                                                    else {
                                                        // last name first
                                                        defaultFormatStrOrder = 1;
                                                    }
                                                }
                                                else {
                                                    // first name first
                                                    defaultFormatStrOrder = 0;
                                                }
                                            }
                                            catch (Exception e){

                                                e.printStackTrace();

                                                // exception, initialization
                                                SharedPreferences.Editor editor = sharedPreferences_ex.edit();
                                                editor.putString("KEY_CONTACT_NAME_FORMAT", mainActivity.getString(R.string.first_name_first));
                                                editor.apply();
                                                defaultFormatStrOrder = 0;
                                            }

                                            int displayNameColumn;
                                            // Order 0 reads DISPLAY_NAME, and order 1 reads
                                            // DISPLAY_NAME_ALTERNATIVE, the family-name-first
                                            // form.
                                            if (defaultFormatStrOrder == 0){
                                                // first name first
                                                displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                                                // getColumnIndex returns -1 for a column absent from
                                                // the cursor. The DISPLAY_NAME value read above is
                                                // used instead.
                                                if (0 <= displayNameColumn) {
                                                    strPhoneName = cursor.getString(displayNameColumn);
                                                }
                                                else {
                                                    strPhoneName = docName;
                                                }
                                            }
                                            else {
                                                // last name first
                                                displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE);
                                                if (0 <= displayNameColumn) {
                                                    strPhoneName = cursor.getString(displayNameColumn);
                                                }
                                                else {
                                                    strPhoneName = docName;
                                                }
                                            }
                                        }
                                        catch (Exception e) {
                                            strPhoneName = docName;
                                            throw e;
                                        }

                                        // The first row with at least one character wins. For
                                        // example, a first row with "" and a second with "Ana"
                                        // ends with "Ana".
                                        if ((strPhoneName != null) && (strPhoneName.length() >= 1)){
                                            break;
                                        }
                                    } while (cursor.moveToNext());
                                }

                                // The cursor is closed only on the normal path; a throw inside the
                                // loop skips this line.
                                cursor.close();
                                if (docID != null) {
                                    Long.valueOf(docID);
                                }
                            }

                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                        // An absent or empty contact name becomes "". The spam-type logic below
                        // tests only for length 0.
                        if ((strPhoneName == null) || (strPhoneName.length() < 1)) {
                            strPhoneName = "";
                        }

                        // A missing number is stored as "" rather than null.
                        if ((strPhoneNumber2 == null) || (strPhoneNumber2.length() == 0) ){
                            strPhoneNumber2 = "";
                        }
                        if ((strPhoneName == null) || (strPhoneName.length() == 0) ){
                            strPhoneName = "";
                        }

                        Log.cwd(TAG,"20201128 - 20200218 - decline: strPhoneNumber: " + strPhoneNumber2);
                        Log.cwd(TAG,"20201128 - 20200218 - decline: strPhoneName: " + strPhoneName);
                        ContentValues values = new ContentValues();
                        // Start and end are both "now", so the declined call is recorded with zero
                        // duration.
                        Long callStartTime = new Date().getTime();
                        Long callEndTime = new Date().getTime();

                        {

                            // a decline recorded less than 2 seconds ago: only end the call
                            boolean blnLastItemHangup = false;
                            try {
                                // Index 0 is the newest entry, because entries are always
                                // prepended. An empty list throws here, and the catch lets the
                                // insert proceed.
                                RecentsListItems recentsListItems = myApp.recentsListItemsArrayList.get(0);
                                // The match needs the exact caption this path writes, compared
                                // ignoring case, and a start under 2000 ms ago. For example, an
                                // entry started at 10,000 with now at 11,500 gives 1,500, so the
                                // duplicate is skipped.
                                if(recentsListItems.getCaption().equalsIgnoreCase("[Call declined by user......]") &&
                                        ((callStartTime - recentsListItems.getDateTimeStart()) < 2000)){
                                    blnLastItemHangup = true;
                                }

                                // The duplicate path closes the database without inserting, resets
                                // the shared flags and still ends the call before returning.
                                if(blnLastItemHangup){

                                    db.close();

                                    myApp.incomingActivityHideButtonFlag = 0;
                                    myApp.notificationHeadsUpButtonAnswer = false;
                                    myApp.notificationHeadsUpButtonDecline = false;
                                    myApp.incomingActivityAnswerDecline = "";

                                    Log.cwd(TAG,"20230427 05 -- l:423");

                                    if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                                        // One call is ended individually, and two or more are all
                                        // ended. Zero calls leaves nothing to do.
                                        if (LinphoneManager.getLc().getCallsNb() == 1) {
                                            LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                                            LinphoneManager.getLc().terminateCall(call);
                                        } else if (LinphoneManager.getLc().getCallsNb() >= 2) {
                                            LinphoneManager.getLc().terminateAllCalls();
                                        }
                                    }

                                    // Returning here skips the insert, the recents-list update and
                                    // the second reset below.
                                    return;

                                }
                            }
                            catch (Exception ex){
                                // A failed duplicate check is printed and treated as "not a
                                // duplicate".
                                ex.printStackTrace();
                            }

                            // The spam type letter matters only when no contact name was found. A
                            // known contact is always stored as a plain declined call.
                            if (strPhoneName.length() == 0) {

                                if (str_temp_a_type != null){
                                    // "S" stores a spam call type and "R" a robocall type. Both
                                    // also use the spam description as the stored name.
                                    if(str_temp_a_type.equalsIgnoreCase("S")){
                                        values.put("h_callType", ParameterID.MIPX_CALL_TYPE_SPAM_IB);
                                        strPhoneName = str_temp_desc;
                                    }
                                    else if(str_temp_a_type.equalsIgnoreCase("R")){
                                        values.put("h_callType", ParameterID.MIPX_CALL_TYPE_ROBO_IB);
                                        strPhoneName = str_temp_desc;
                                    }
                                    else if (!str_temp_a_type.equalsIgnoreCase("N")) {
                                        values.put("h_callType", ParameterID.MIPX_CALL_TYPE_DECLINE_IB);
                                    }
                                    else {
                                        values.put("h_callType", ParameterID.MIPX_CALL_TYPE_DECLINE_IB);
                                        strPhoneName = str_temp_desc;
                                    }
                                }
                                else {
                                    values.put("h_callType", ParameterID.MIPX_CALL_TYPE_DECLINE_IB);
                                }
                            }
                            else {
                                values.put("h_callType", ParameterID.MIPX_CALL_TYPE_DECLINE_IB);
                            }
                            // The stored number is separator-stripped again, although
                            // strPhoneNumber2 was already stripped above.
                            values.put("h_callPhoneName", strPhoneName);
                            values.put("h_callPhoneNumber", PhoneNumberUtils.stripSeparators(strPhoneNumber2));
                            values.put("h_callStartTime", callStartTime);
                            values.put("h_callEndTime", callEndTime);
                            // The database caption, the duplicate check above and the in-memory
                            // entries all use this exact string.
                            values.put("h_caption", "[Call declined by user......]");
                            // Keep flag, call index and the three generic flags start cleared for
                            // a new row.
                            values.put("h_keep_flag", 0);
                            values.put("h_callIndex", "");
                            values.put("h_flag1", 0);
                            values.put("h_flag2", 0);
                            values.put("h_flag3", "");

                            // The returned index links this row to the in-memory entry created
                            // below.
                            db_dialogue_index = db.insertTable(values);
                            db.close();

                            Log.cwd(TAG,"20201128 - 20200218 - db_dialogue_index : " + db_dialogue_index);

                        }

                        // The in-memory list is updated so the Recents screen reflects the decline
                        // without re-reading the database.
                        if(myApp != null) {

                            // A null name is possible here when the spam description extra was
                            // absent.
                            if(strPhoneName == null){
                                strPhoneName = "";
                            }
                            Log.cwd(TAG,"20201128 - 20200218 - strPhoneName : " + strPhoneName);
                            Log.cwd(TAG,"20201128 - 20200218 - strPhoneName.length() : " + strPhoneName.length());

                            // Potential Spam
                            if (strPhoneName.equalsIgnoreCase(context.getString(R.string.potential_spam))) {

                                Log.linphone(TAG,"20201128 - 20200218 - strPhoneName.length() == 0 ");

                                if (str_temp_a_type != null){
                                    // Inside the potential-spam case, "S" gives the spam type, "R"
                                    // the robocall type, and "N", any other letter or no letter
                                    // gives the plain decline type.
                                    if(str_temp_a_type.equalsIgnoreCase("S")){
                                        Log.linphone(TAG,"20201128 - 20200218 - spamCallFiltering_a_type : S ");
                                        // Each entry is inserted at index 0, keeping the list
                                        // newest-first. The duplicate check above depends on that
                                        // order.
                                        myApp.recentsListItemsArrayList.add(0,
                                                new RecentsListItems(db_dialogue_index, strPhoneName, PhoneNumberUtils.stripSeparators(strPhoneNumber2), callStartTime, callEndTime,
                                                        ParameterID.MIPX_CALL_TYPE_SPAM_IB, "[Call declined by user......]",
                                                        0,
                                                        0,
                                                        "",
                                                        0,
                                                        0L, PhoneNumberUtils.stripSeparators(strPhoneNumber2)));
                                    }
                                    else if(str_temp_a_type.equalsIgnoreCase("R")) {
                                        Log.linphone(TAG,"20201128 - 20200218 - spamCallFiltering_a_type : R ");
                                        myApp.recentsListItemsArrayList.add(0,
                                                new RecentsListItems(db_dialogue_index, strPhoneName, PhoneNumberUtils.stripSeparators(strPhoneNumber2), callStartTime, callEndTime,
                                                        ParameterID.MIPX_CALL_TYPE_ROBO_IB, "[Call declined by user......]",
                                                        0,
                                                        0,
                                                        "",
                                                        0,
                                                        0L, PhoneNumberUtils.stripSeparators(strPhoneNumber2)));
                                    }
                                    else if(str_temp_a_type.equalsIgnoreCase("N")) {
                                        myApp.recentsListItemsArrayList.add(0,
                                                new RecentsListItems(db_dialogue_index, strPhoneName, PhoneNumberUtils.stripSeparators(strPhoneNumber2), callStartTime, callEndTime,
                                                        ParameterID.MIPX_CALL_TYPE_DECLINE_IB, "[Call declined by user......]",
                                                        0,
                                                        0,
                                                        "",
                                                        0,
                                                        0L, PhoneNumberUtils.stripSeparators(strPhoneNumber2)));
                                    }
                                    else {
                                        myApp.recentsListItemsArrayList.add(0,
                                                new RecentsListItems(db_dialogue_index, strPhoneName, PhoneNumberUtils.stripSeparators(strPhoneNumber2), callStartTime, callEndTime,
                                                        ParameterID.MIPX_CALL_TYPE_DECLINE_IB, "[Call declined by user......]",
                                                        0,
                                                        0,
                                                        "",
                                                        0,
                                                        0L, PhoneNumberUtils.stripSeparators(strPhoneNumber2)));
                                    }
                                }
                                else {
                                    myApp.recentsListItemsArrayList.add(0,
                                            new RecentsListItems(db_dialogue_index, strPhoneName, PhoneNumberUtils.stripSeparators(strPhoneNumber2), callStartTime, callEndTime,
                                                    ParameterID.MIPX_CALL_TYPE_DECLINE_IB, "[Call declined by user......]",
                                                    0,
                                                    0,
                                                    "",
                                                    0,
                                                    0L, PhoneNumberUtils.stripSeparators(strPhoneNumber2)));
                                }
                            }
                            else {
                                myApp.recentsListItemsArrayList.add(0,
                                        new RecentsListItems(db_dialogue_index, strPhoneName, PhoneNumberUtils.stripSeparators(strPhoneNumber2), callStartTime, callEndTime,
                                                ParameterID.MIPX_CALL_TYPE_DECLINE_IB, "[Call declined by user......]",
                                                0,
                                                0,
                                                "",
                                                0,
                                                0L, PhoneNumberUtils.stripSeparators(strPhoneNumber2)));
                            }

                            // The adapter is notified only when the Recents fragment is attached
                            // under its title tag. Otherwise the list is read on its next display.
                            RecentsFragment rf = (RecentsFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_recents));
                            if (rf != null) {
                                if (myApp.adapter_recents != null)
                                    myApp.adapter_recents.notifyDataSetChanged();
                            }

                        }
                        else {
                            Log.cwd(TAG,"20201128 - 20200218 - myApp == null");
                        }

                        // Clears the answer/decline state, so a later incoming call starts from
                        // neutral flags.
                        myApp.incomingActivityHideButtonFlag = 0;
                        myApp.notificationHeadsUpButtonAnswer = false;
                        myApp.notificationHeadsUpButtonDecline = false;
                        myApp.incomingActivityAnswerDecline = "";
                        Log.cwd(TAG,"20230427 05 -- l:565");
                        // The call is ended last, after the decline has been recorded.
                        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                            if (LinphoneManager.getLc().getCallsNb() == 1) {
                                LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                                LinphoneManager.getLc().terminateCall(call);
                                Log.linphone(TAG,"LinphoneManager.getInstance().terminateCall()");
                            } else if (LinphoneManager.getLc().getCallsNb() >= 2) {
                                LinphoneManager.getLc().terminateAllCalls();
                            }
                        }

                    }

                }

            }
            else if(intent.getAction().equals("com.selvalor.vpdp.ANSWER_CALL_ACTION1")){

                Log.cwd(TAG,"20220902 20201128 - 20200218 - Rx INTENT_ANSWER_CALL_NOTIF_ACTION1 : " + strPhoneNumber);

                {

                    MainActivity mainActivity = MainActivity.instance();
                    if (mainActivity != null) {
                        myApp = (MyApplication) mainActivity.getApplicationContext();
                        // Runs on MainActivity's UI thread. The start goes through the receiver's
                        // context rather than the activity.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Intent vpdp_intent = new Intent();
                                vpdp_intent.setAction(Intent.ACTION_MAIN);
                                // Same extras and launch flags as the plain answer path. The
                                // MyApplication button flags are not set on this path.
                                vpdp_intent.putExtra("CALL_TYPE", ParameterID.MIPX_CALL_TYPE_IB);
                                vpdp_intent.putExtra("CALL_ACTION", "Answer34");
                                vpdp_intent.putExtra("CALL_NUMBER", strPhoneNumber);

                                Log.cwd(TAG,"20230427 05 l:596 Answer34");

                                vpdp_intent.putExtra("SPAM_DESC", myApp.spamCallFiltering_desc);
                                vpdp_intent.putExtra("SPAM_CITY", myApp.spamCallFiltering_city);
                                vpdp_intent.putExtra("SPAM_A_TYPE", myApp.spamCallFiltering_a_type);

                                vpdp_intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                vpdp_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                vpdp_intent.setComponent(new ComponentName("com.selvalor.vpdp", "com.selvalor.vpdp.MainActivity"));
                                context.startActivity(vpdp_intent);

                            }
                        });
                    }

                    // Logged whether or not MainActivity existed.
                    Log.cwd("20200218","20220902 INTENT_ANSWER_CALL_NOTIF_ACTION1");

                }
            }
            else if(intent.getAction().equals("com.selvalor.vpdp.HANGUP_CALL_ACTION1")) {

                {

                    MainActivity mainActivity = MainActivity.instance();

                    // myApp is refreshed only when MainActivity exists. The null checks further
                    // down guard the parts that need it.
                    if (mainActivity != null) {
                        myApp = (MyApplication) mainActivity.getApplicationContext();
                    }

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    if (notificationManager != null) {
                        notificationManager.cancel(1225);
                        notificationManager.cancel(122791);
                    }

                    {

                        // Opens the adapter on the table named "call" instead of the recents table
                        // constant used by the plain decline path.
                        DBAdapter db = new DBAdapter(context, null, "call");
                        db.open();
                        String strPhoneName = "";
                        String strPhoneNumber2 = PhoneNumberUtils.stripSeparators(strPhoneNumber);

                        try {

                            String sPhone = strPhoneNumber2;

                            Uri contactUri = Uri.withAppendedPath(
                                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                    Uri.encode(sPhone));

                            String[] projection1 = new String[]{
                                    ContactsContract.Contacts.DISPLAY_NAME,
                                    ContactsContract.Contacts._ID,
                            };

                            // The lookup is the same as the plain decline path, but it takes
                            // DISPLAY_NAME directly without consulting the name-order preference.
                            Cursor cursor = context.getContentResolver().query(contactUri, projection1, null, null, null);

                            if (cursor != null) {

                                String docID = null;

                                if (cursor.moveToFirst()){

                                    // The loop stops at the first row with a non-empty display
                                    // name, as in the plain path.
                                    do {
                                        docID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                                        strPhoneName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                                        if ((strPhoneName != null) && (strPhoneName.length() >= 1)){
                                            break;
                                        }
                                    } while (cursor.moveToNext());

                                }

                                cursor.close();
                                if (docID != null) {
                                    Long.valueOf(docID);
                                }
                            }

                        }catch (Exception ex){
                            // A lookup failure is printed and leaves whatever name was read so
                            // far.
                            ex.printStackTrace();
                        }

                        // Normalises an absent name and number to "" before they are stored.
                        if ((strPhoneName == null) || (strPhoneName.length() < 1)) {
                            strPhoneName = "";
                        }

                        if ((strPhoneNumber2 == null) || (strPhoneNumber2.length() == 0) ){
                            strPhoneNumber2 = "";
                        }
                        if ((strPhoneName == null) || (strPhoneName.length() == 0) ){
                            strPhoneName = "";
                        }

                        Log.linphone(TAG,"decline: strPhoneNumber: " + strPhoneNumber2);
                        Log.linphone(TAG,"decline: strPhoneName: " + strPhoneName);
                        ContentValues values = new ContentValues();
                        // Both timestamps are "now", giving a zero-length declined call.
                        Long callStartTime = new Date().getTime();
                        Long callEndTime = new Date().getTime();

                        {

                            {
                                // The two notifications are cancelled a second time, here after
                                // the lookup, through a fresh manager lookup.
                                NotificationManager notificationManagerFull = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                                if (notificationManagerFull != null) {
                                    // cancel incoming notification
                                    notificationManagerFull.cancel(1225);
                                    notificationManagerFull.cancel(122791);

                                }

                            }

                            // This path has no recent-duplicate check, so every press inserts a
                            // row. The type choice is otherwise the same as the plain decline
                            // path.
                            if (strPhoneName.length() == 0) {

                                if (str_temp_a_type != null){
                                    if(str_temp_a_type.equalsIgnoreCase("S")){
                                        values.put("h_callType", ParameterID.MIPX_CALL_TYPE_SPAM_IB);
                                        strPhoneName = str_temp_desc;
                                    }
                                    else if(str_temp_a_type.equalsIgnoreCase("R")){
                                        values.put("h_callType", ParameterID.MIPX_CALL_TYPE_ROBO_IB);
                                        strPhoneName = str_temp_desc;
                                    }
                                    else if (!str_temp_a_type.equalsIgnoreCase("N")) {
                                        values.put("h_callType", ParameterID.MIPX_CALL_TYPE_DECLINE_IB);
                                    }
                                    else {
                                        values.put("h_callType", ParameterID.MIPX_CALL_TYPE_DECLINE_IB);
                                        strPhoneName = str_temp_desc;
                                    }
                                }
                                else {
                                    values.put("h_callType", ParameterID.MIPX_CALL_TYPE_DECLINE_IB);
                                }
                            }
                            else {
                                values.put("h_callType", ParameterID.MIPX_CALL_TYPE_DECLINE_IB);
                            }
                            values.put("h_callPhoneName", strPhoneName);
                            values.put("h_callPhoneNumber", PhoneNumberUtils.stripSeparators(strPhoneNumber2));
                            values.put("h_callStartTime", callStartTime);
                            values.put("h_callEndTime", callEndTime);
                            // This caption has three dots, unlike the six-dot caption matched by
                            // the plain path's duplicate check.
                            values.put("h_caption", "[Call declined by user...]");
                            values.put("h_keep_flag", 0);
                            values.put("h_callIndex", "");
                            values.put("h_flag1", 0);
                            values.put("h_flag2", 0);
                            values.put("h_flag3", "");

                            // The database is closed right after the insert, before the in-memory
                            // list is touched.
                            db_dialogue_index = db.insertTable(values);
                            db.close();

                            // The in-memory list and adapter are updated only when MainActivity
                            // supplied the application object.
                            if(myApp != null) {

                                if(strPhoneName == null){
                                    strPhoneName = "";
                                }

                                // Potential Spam
                                if (strPhoneName.equalsIgnoreCase(context.getString(R.string.potential_spam))) {

                                    Log.linphone(TAG,"20201128 - 20200218 - strPhoneName.length() == 0 ");

                                    if (str_temp_a_type != null){
                                        if(str_temp_a_type.equalsIgnoreCase("S")){
                                            Log.linphone(TAG,"20201128 - 20200218 - spamCallFiltering_a_type : S ");
                                            // Newest-first insertion at index 0, matching the
                                            // other paths.
                                            myApp.recentsListItemsArrayList.add(0,
                                                    new RecentsListItems(db_dialogue_index, strPhoneName, PhoneNumberUtils.stripSeparators(strPhoneNumber2), callStartTime, callEndTime,
                                                            ParameterID.MIPX_CALL_TYPE_SPAM_IB, "[Call declined by user...]",
                                                            0,
                                                            0,
                                                            "",
                                                            0,
                                                            0L, PhoneNumberUtils.stripSeparators(strPhoneNumber2)));
                                        }
                                        else if(str_temp_a_type.equalsIgnoreCase("R")) {
                                            Log.linphone(TAG,"20201128 - 20200218 - spamCallFiltering_a_type : R ");
                                            myApp.recentsListItemsArrayList.add(0,
                                                    new RecentsListItems(db_dialogue_index, strPhoneName, PhoneNumberUtils.stripSeparators(strPhoneNumber2), callStartTime, callEndTime,
                                                            ParameterID.MIPX_CALL_TYPE_ROBO_IB, "[Call declined by user...]",
                                                            0,
                                                            0,
                                                            "",
                                                            0,
                                                            0L, PhoneNumberUtils.stripSeparators(strPhoneNumber2)));
                                        }
                                        else if(str_temp_a_type.equalsIgnoreCase("N")) {
                                            myApp.recentsListItemsArrayList.add(0,
                                                    new RecentsListItems(db_dialogue_index, strPhoneName, PhoneNumberUtils.stripSeparators(strPhoneNumber2), callStartTime, callEndTime,
                                                            ParameterID.MIPX_CALL_TYPE_DECLINE_IB, "[Call declined by user...]",
                                                            0,
                                                            0,
                                                            "",
                                                            0,
                                                            0L, PhoneNumberUtils.stripSeparators(strPhoneNumber2)));
                                        }
                                        else {
                                            myApp.recentsListItemsArrayList.add(0,
                                                    new RecentsListItems(db_dialogue_index, strPhoneName, PhoneNumberUtils.stripSeparators(strPhoneNumber2), callStartTime, callEndTime,
                                                            ParameterID.MIPX_CALL_TYPE_DECLINE_IB, "[Call declined by user...]",
                                                            0,
                                                            0,
                                                            "",
                                                            0,
                                                            0L, PhoneNumberUtils.stripSeparators(strPhoneNumber2)));
                                        }
                                    }
                                    else {
                                        myApp.recentsListItemsArrayList.add(0,
                                                new RecentsListItems(db_dialogue_index, strPhoneName, PhoneNumberUtils.stripSeparators(strPhoneNumber2), callStartTime, callEndTime,
                                                        ParameterID.MIPX_CALL_TYPE_DECLINE_IB, "[Call declined by user...]",
                                                        0,
                                                        0,
                                                        "",
                                                        0,
                                                        0L, PhoneNumberUtils.stripSeparators(strPhoneNumber2)));
                                    }
                                }
                                else {
                                    myApp.recentsListItemsArrayList.add(0,
                                            new RecentsListItems(db_dialogue_index, strPhoneName, PhoneNumberUtils.stripSeparators(strPhoneNumber2), callStartTime, callEndTime,
                                                    ParameterID.MIPX_CALL_TYPE_DECLINE_IB, "[Call declined by user...]",
                                                    0,
                                                    0,
                                                    "",
                                                    0,
                                                    0L, PhoneNumberUtils.stripSeparators(strPhoneNumber2)));
                                }

                                // The Recents adapter is refreshed only when that fragment is
                                // attached.
                                RecentsFragment rf = (RecentsFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(mainActivity.getString(R.string.title_recents));
                                if (rf != null) {
                                    if (myApp.adapter_recents != null)
                                        myApp.adapter_recents.notifyDataSetChanged();
                                }

                            }

                        }

                        // The flags are reset only when the application object is known. The call
                        // is still ended below either way.
                        if (myApp != null) {
                            myApp.incomingActivityHideButtonFlag = 0;
                            myApp.notificationHeadsUpButtonAnswer = false;
                            myApp.notificationHeadsUpButtonDecline = false;
                            myApp.incomingActivityAnswerDecline = "";
                        }
                        Log.cwd(TAG,"20230427 05 -- l:837");
                        // One call is ended individually and two or more together; with no active
                        // call nothing is terminated.
                        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                            if (LinphoneManager.getLc().getCallsNb() == 1) {
                                LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
                                LinphoneManager.getLc().terminateCall(call);
                                Log.linphone(TAG,"LinphoneManager.getInstance().terminateCall()");
                            } else if (LinphoneManager.getLc().getCallsNb() >= 2) {
                                LinphoneManager.getLc().terminateAllCalls();
                            }
                        }

                    }

                }
            }
        }

    }

}
