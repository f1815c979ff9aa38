package com.selvalor.vpdp;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Random;

/**
 * This is the dial pad screen. It handles digit entry, the Add Contact button, the call button
 * state, and tasks that add or delete test contacts in bulk.
 */
public class KeypadFragment extends Fragment {

    private AppCompatButton buttonDnd;
    private ProgressBar progressBar;
    private AppCompatTextView textViewPhoneName;
    private AppCompatEditText textViewPhoneNumber;

    private ImageButton imageButtonDel;
    private ImageButton imageButtonCall;

    private ImageButton imageButton0;
    private ImageButton imageButton1;
    private ImageButton imageButton2;
    private ImageButton imageButton3;
    private ImageButton imageButton4;
    private ImageButton imageButton5;
    private ImageButton imageButton6;
    private ImageButton imageButton7;
    private ImageButton imageButton8;
    private ImageButton imageButton9;
    private ImageButton imageButtonStar;
    private ImageButton imageButtonPound;

    private ImageButton imageButtonAddContact;
    private String contactsPhoneNumber = "";
    private String contactsDisplayName = "";

    /**
     * This sets the Add Contact button from the typed number and the shown name. It returns
     * without change if there is no activity or the button has not been set.
     */
    void displayEnableDisableAddContact() {
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;
        if (imageButtonAddContact == null)
            return;

        int permissionStatus = ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS);
        // Without the READ_CONTACTS permission the button is always hidden, whatever has been
        // typed.
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            imageButtonAddContact.setVisibility(View.INVISIBLE);
            return;
        }

        String edittext = textViewPhoneNumber.getText().toString();
        String strDTMF_Digit = "";
        if (edittext != null)
            strDTMF_Digit = edittext;
        strDTMF_Digit = PhoneNumberUtils.stripSeparators(strDTMF_Digit);

        String phoneName = textViewPhoneName.getText().toString();

        // The Add Contact button is shown only when the number has at least 10 digits after
        // separators are stripped and no contact name is shown for it. For example, "(555)
        // 123-4567" strips to "5551234567", which is 10 digits.
        if (strDTMF_Digit.length() >= 10) {
            if (phoneName.length() >= 1)
                imageButtonAddContact.setVisibility(View.INVISIBLE);
            else
                imageButtonAddContact.setVisibility(View.VISIBLE);
        }
        else {
            imageButtonAddContact.setVisibility(View.INVISIBLE);
            // Special Handling:
            if (strDTMF_Digit.length() == 4) {
                if (strDTMF_Digit.equalsIgnoreCase("9999")) {
                    textViewPhoneNumber.setText(strDTMF_Digit);
                }
            }
        }

        // setText moves the cursor to the start, so the cursor is put back after the last
        // character to keep typing in order.
        textViewPhoneNumber.setSelection(textViewPhoneNumber.getText().length());
    }

    public static float convertSpToPixels(float sp, Context context) {
        // This uses scaled density, so the result follows the user's font scale. For example, 14
        // sp at a scaled density of 3.0 gives 42 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public void doBackButton() {
        MainActivity ma = MainActivity.instance();
        // This finishes the activity together with every activity below it in the task that shares
        // its affinity.
        if (ma != null)
            ActivityCompat.finishAffinity(ma);
    }

    private MyApplication myApp;

    public void displayProgressBar(boolean bFlag) {
        MainActivity ma = MainActivity.instance();
        if (ma == null)
            return;

        final boolean bFinalFlag = bFlag;
        // The views are changed inside runOnUiThread so this method can be called from any thread.
        // If there is no activity, the method does nothing.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bFinalFlag == true) {
                        // The tag is "StartCall" while the progress bar is shown and "" once it is
                        // hidden.
                        imageButtonCall.setTag("StartCall");
                        if (progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);

                        // This animates the bar's progress from 0 to 1 over 7000 ms.
                        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 0, 1);
                        anim.setDuration(7000);
                        anim.start();

                        // Each key is made both non-clickable and disabled, so no input gets
                        // through while the bar is up. The second branch reverses both.
                        imageButtonStar.setClickable(false);
                        imageButtonPound.setClickable(false);

                        imageButton0.setClickable(false);
                        imageButton1.setClickable(false);
                        imageButton2.setClickable(false);
                        imageButton3.setClickable(false);
                        imageButton4.setClickable(false);
                        imageButton5.setClickable(false);
                        imageButton6.setClickable(false);
                        imageButton7.setClickable(false);
                        imageButton8.setClickable(false);
                        imageButton9.setClickable(false);

                        imageButtonAddContact.setClickable(false);
                        imageButtonDel.setClickable(false);

                        // Only MODE_NIGHT_YES picks the dark icon. Every other default night mode,
                        // including follow-system, gets the light one.
                        int nightMode = AppCompatDelegate.getDefaultNightMode();
                        if(nightMode == AppCompatDelegate.MODE_NIGHT_YES){
                            imageButtonCall.setImageResource(R.drawable.ic_keypad_call_disconnect_dark_003);
                        } else{
                            imageButtonCall.setImageResource(R.drawable.ic_keypad_call_disconnect_light_003);
                        }

                        imageButtonStar.setEnabled(false);
                        imageButtonPound.setEnabled(false);

                        imageButton0.setEnabled(false);
                        imageButton1.setEnabled(false);
                        imageButton2.setEnabled(false);
                        imageButton3.setEnabled(false);
                        imageButton4.setEnabled(false);
                        imageButton5.setEnabled(false);
                        imageButton6.setEnabled(false);
                        imageButton7.setEnabled(false);
                        imageButton8.setEnabled(false);
                        imageButton9.setEnabled(false);

                        imageButtonAddContact.setEnabled(false);
                        imageButtonDel.setEnabled(false);

                    } else {
                        if (imageButtonCall != null)
                            imageButtonCall.setTag("");
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);

                        imageButtonStar.setClickable(true);
                        imageButtonPound.setClickable(true);

                        imageButtonStar.setClickable(true);
                        imageButtonPound.setClickable(true);

                        imageButton0.setClickable(true);
                        imageButton1.setClickable(true);
                        imageButton2.setClickable(true);
                        imageButton3.setClickable(true);
                        imageButton4.setClickable(true);
                        imageButton5.setClickable(true);
                        imageButton6.setClickable(true);
                        imageButton7.setClickable(true);
                        imageButton8.setClickable(true);
                        imageButton9.setClickable(true);

                        imageButtonAddContact.setClickable(true);
                        imageButtonDel.setClickable(true);

                        int nightMode = AppCompatDelegate.getDefaultNightMode();
                        if(nightMode == AppCompatDelegate.MODE_NIGHT_YES){
                            imageButtonCall.setImageResource(R.drawable.ic_keypad_call_dark_002);
                        } else{
                            imageButtonCall.setImageResource(R.drawable.ic_keypad_call_light_002);
                        }

                        imageButtonStar.setEnabled(true);
                        imageButtonPound.setEnabled(true);

                        imageButton0.setEnabled(true);
                        imageButton1.setEnabled(true);
                        imageButton2.setEnabled(true);
                        imageButton3.setEnabled(true);
                        imageButton4.setEnabled(true);
                        imageButton5.setEnabled(true);
                        imageButton6.setEnabled(true);
                        imageButton7.setEnabled(true);
                        imageButton8.setEnabled(true);
                        imageButton9.setEnabled(true);

                        imageButtonAddContact.setEnabled(true);
                        imageButtonDel.setEnabled(true);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setDoNotDisturbButtonEnable() {
        if (buttonDnd == null)
            return;
        // A value of 0 hides the button and any other value shows it. INVISIBLE keeps the button's
        // layout space.
        if (myApp.doNotDisturbFlag == 0)
            buttonDnd.setVisibility(View.INVISIBLE);
        else
            buttonDnd.setVisibility(View.VISIBLE);
    }

    public void setContactsPhoneNumber(String phoneNumber) {
        contactsPhoneNumber = phoneNumber;
    }

    public void setContactsDisplayName(String displayName) {
        contactsDisplayName = displayName;
    }

    public void insertDB_CallLog(String strDisplayNumber, String strCallName)
    {
    }

    /**
     * This inserts 1000 contacts with random 10-digit numbers. The progress bar is shown while it
     * runs and hidden when it ends or is cancelled.
     */
    public class MyAddContactAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        public MainActivity ma;

        public MyAddContactAsyncTask() {
            MainActivity.instance();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return false;

            // This builds contacts named Inno_0000 through Inno_0999, padded to four digits.
            // MyDeleteContactAsyncTask removes names built with the same pattern.
            for (int i=0; i<1000; i++) {
                String displayName = "Inno_" + String.format("%04d", i);
                String phoneNumber = "";

                Random random = new Random();

                int nRand = 0;
                // The first digit is nextInt(8) + 2, so it ranges from 2 to 9 and never 0 or 1.
                // For example, 5 becomes 7. Nine more digits from 0 to 9 follow, giving 10 digits
                // in all.
                nRand = random.nextInt(8);
                nRand = nRand + 2;
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                nRand = random.nextInt(10);
                phoneNumber += String.format("%d", nRand);

                // Create a new contact
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                // This is read before the first add, so it is 0. The back references below point
                // at the result of operation 0, which is the RawContacts insert. That insert must
                // stay first in the list.
                int rawContactID = operations.size();
                operations.add(ContentProviderOperation
                        .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());
                //Display name
                operations.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactID)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                        .build());
                //Number
                operations.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactID)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                        .build());

                try {
                    // Each contact is applied in its own batch. A failed batch is only printed and
                    // the loop goes on to the next name, so doInBackground returns true even if
                    // some inserts failed.
                    ma.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return;

            // Show progress bar of Keypad Fragment
            KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_keypad));
            if (keypadFragment != null) {
                keypadFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keypadFragment.progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return;

            // Hide progress bar of Keypad Fragment
            KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_keypad));
            if (keypadFragment != null) {
                keypadFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keypadFragment.progressBar.setVisibility(View.GONE);
                    }
                });
            }

            // The flag is reset to 0 both here and in onCancelled, so it is cleared whether the
            // task finishes or is cancelled.
            myApp.testAddRemoveContact = 0;

            // Update Contacts List
            ContactsFragment contactsFragment = (ContactsFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_contacts));
            if (contactsFragment != null) {
                contactsFragment.updateContacts();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * This does the same cleanup as onPostExecute: it hides the bar, resets the flag and
         * refreshes the contacts list.
         */
        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);

            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return;

            // Hide progress bar of Keypad Fragment
            KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_keypad));
            if (keypadFragment != null) {
                keypadFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keypadFragment.progressBar.setVisibility(View.GONE);
                    }
                });
            }

            myApp.testAddRemoveContact = 0;

            // Update Contacts List
            ContactsFragment contactsFragment = (ContactsFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_contacts));
            if (contactsFragment != null) {
                contactsFragment.updateContacts();
            }
        }
    }

    /**
     * This deletes every contact whose display name exactly matches one of Inno_0000 to Inno_0999,
     * ignoring case.
     */
    public class MyDeleteContactAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        public MainActivity ma;

        public MyDeleteContactAsyncTask() {
            MainActivity.instance();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return false;

            // These names must match the pattern used by MyAddContactAsyncTask, "Inno_" plus four
            // padded digits, or the matching contacts will not be found.
            for (int i=0; i<1000; i++) {
                String displayName = "Inno_" + String.format("%04d", i);

                String lookupKey;
                Uri uri;

                ContentResolver cResolver = ma.getContentResolver();
                // In LIKE, "_" matches any single character. So "Inno_0001" also matches names
                // such as "InnoX0001". The equalsIgnoreCase check below keeps only exact matches,
                // ignoring case.
                String where = ContactsContract.Data.DISPLAY_NAME + " LIKE ?";
                String[] params = new String[] {displayName};
                Cursor cursor = cResolver.query(
                        ContactsContract.Data.CONTENT_URI,
                        null,
                        where,
                        params,
                        null
                );
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Every data row of a matching contact carries its display name, so
                            // the same lookup key may come up more than once. A repeat delete then
                            // removes nothing.
                            if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)).equalsIgnoreCase(displayName) == true) {
                                lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                                uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                                // Deleting through the lookup URI removes the whole aggregated
                                // contact, with all of its raw contacts and data rows.
                                ma.getContentResolver().delete(uri, null, null);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    System.out.println(e.getStackTrace());
                } finally {
                    cursor.close();
                }
            }

            return true;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return;

            // Show progress bar of Keypad Fragment
            KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_keypad));
            if (keypadFragment != null) {
                keypadFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keypadFragment.progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return;

            // Hide progress bar of Keypad Fragment
            KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_keypad));
            if (keypadFragment != null) {
                keypadFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keypadFragment.progressBar.setVisibility(View.GONE);
                    }
                });
            }

            myApp.testAddRemoveContact = 0;

            // Update Contacts List
            ContactsFragment contactsFragment = (ContactsFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_contacts));
            if (contactsFragment != null) {
                contactsFragment.updateContacts();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);

            MainActivity ma = MainActivity.instance();
            if (ma == null)
                return;

            // Hide progress bar of Keypad Fragment
            KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_keypad));
            if (keypadFragment != null) {
                keypadFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keypadFragment.progressBar.setVisibility(View.GONE);
                    }
                });
            }

            myApp.testAddRemoveContact = 0;

            // Update Contacts List
            ContactsFragment contactsFragment = (ContactsFragment) ma.getSupportFragmentManager().findFragmentByTag(getString(R.string.title_contacts));
            if (contactsFragment != null) {
                contactsFragment.updateContacts();
            }
        }
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
