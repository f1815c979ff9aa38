/*
 * Binds the advanced-features settings rows and gives each of the first four fixed positions its
 * own click action: opening a settings fragment, showing a cellular-calling warning, or
 * registering this app's Telecom phone account and opening the system account settings. Row text
 * is read from the list held on MyApplication, while the row count and mItem come from the
 * adapter's own copy. Drag moves and swipe dismisses change both lists in step so the same index
 * means the same row in each. Almost every step looks up MainActivity.instance() at the moment of
 * use and returns early when it is null. Contact-photo lookup, circular bitmap masking, email and
 * SMS support dialogs, and carrier-based detection of cellular calling mode are also provided.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the touch-helper callbacks so drag and swipe gestures reach onItemMove and
 * onItemDismiss; every row uses the single ViewHolder2 type.
 */
public class SettingsAdvancedFeaturesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SettingsAdvancedFeaturesItemTouchHelperAdapter {
    private static final String TAG = "SettingsRecyclerViewAdapter";

    /**
     * Adapter-owned copy of the rows; its size drives getItemCount, while the text shown for a row
     * comes from the application-wide list at the same index, so both lists must keep the same
     * length and order.
     */
    public List<SettingsAdvancedFeaturesListItems> mItems = new ArrayList<>();
    public SettingsAdvancedFeaturesFragment.OnListFragmentInteractionListener mListener;
    public OnStartDragListener mDragStartListener;

    /**
     * Holds the shared list, views and telephony fields used below; stays null when no
     * MainActivity exists at construction or the cast fails, and then every row bind returns
     * before setting any text.
     */
    public MyApplication myApp;

    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    public SettingsAdvancedFeaturesRecyclerViewAdapter(List<SettingsAdvancedFeaturesListItems> items, SettingsAdvancedFeaturesFragment.OnListFragmentInteractionListener listener, OnStartDragListener dragStartListener) {
        // Copies the caller's elements into a fresh list, so later adds or removals on the
        // caller's list don't change this adapter; a null argument gives an empty adapter.
        mItems = new ArrayList<>();
        if (items != null) {
            mItems.addAll(items);
        }

        mListener = listener;
        mDragStartListener = dragStartListener;

        // The application object is reached through the running activity; without one,
        // construction ends here and myApp stays null.
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        try{
            // A failed cast or any other exception is caught and leaves myApp null rather than
            // failing construction.
            myApp = (MyApplication)ma.getApplicationContext();
        } catch (Exception e){
            e.printStackTrace();
            myApp = null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout, so viewType is not consulted; attachToRoot is false because
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_advanced_features_item, parent, false);
        return new SettingsAdvancedFeaturesRecyclerViewAdapter.ViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ViewHolder2.
        initLayoutViewHolder2((ViewHolder2)holder,position);
        android.util.Log.d(TAG, "20190122 - onBindViewHolder: SettingsListItems : "+position);
    }

    /**
     * Sets title and detail, then attaches a click action chosen by position: 0 opens the
     * forward-call-audio screen, 1 the voicemail PIN screen, 2 the cellular-mode warning or
     * phone-account settings, 3 reloads the connection-service setting and opens phone-account
     * settings. Higher positions only hide the indicator. Because the action is keyed on position
     * and not on the item, a dragged row's text and its action are bound independently.
     */
    private void initLayoutViewHolder2(ViewHolder2 holder, final int position) {
        final SettingsAdvancedFeaturesListItems settingsListItems;
        try{
            // An out-of-range index or a null myApp throws here; the exception is caught and the
            // holder keeps whatever it last displayed.
            settingsListItems = myApp.settingsAdvancedFeaturesListItemsArrayList.get(position);
        } catch (Exception e){
            e.printStackTrace();
            return;
        }
        try{
            // mItem comes from the adapter's own list; binding stops if that list has no element
            // at this position.
            holder.mItem = mItems.get(position);
        } catch (Exception e){
            e.printStackTrace();
            return;
        }

        holder.mTitle.setText(settingsListItems.getStrTitle());
        holder.mDetail.setText(settingsListItems.getStrDetail());

        // For example the third row, position 2, always gets the cellular-calling handler whatever
        // its title says.
        if (position == 0) {
            holder.linearLayoutCompatInddicator.setVisibility(View.VISIBLE);
            holder.mIndicator.setVisibility(View.VISIBLE);
            holder.mView.setClickable(true);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click already arrives on the main thread, where runOnUiThread runs the
                    // Runnable at once; the activity is looked up again inside it and the step is
                    // skipped if it is gone.
                    final MainActivity ma = MainActivity.instance();
                    if (ma == null) {
                        return;
                    }
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final MainActivity ma = MainActivity.instance();
                            if (ma == null) {
                                return;
                            }
                            // A new fragment instance is built on every click, so repeated taps
                            // stack repeated screens.
                            Fragment fragment = new ForwardCallAudioFragment();
                            FragmentManager fm = ma.getSupportFragmentManager();
                            FragmentTransaction ftAbout = fm.beginTransaction();
                            // Slides the new screen in from the right; 0 means no exit animation
                            // for the screen beneath.
                            ftAbout.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                            // add keeps the settings screen underneath instead of replacing it;
                            // the string resource is used as the fragment tag.
                            ftAbout.add(R.id.nav_host_fragment, fragment, ma.getString(R.string.title_forward_call_audio));
                            // Only this branch pushes onto the back stack, so Back pops this
                            // screen; positions 1 and 2 add their fragments without it.
                            ftAbout.addToBackStack(null);
                            // Lets the transaction run even after the activity has saved its
                            // state, accepting that it can be lost if that state is later
                            // restored.
                            ftAbout.commitAllowingStateLoss();
                            return;
                        }
                    });
                }
            });
            holder.mView.setClickable(true);
        } else if (position == 1) {
            holder.linearLayoutCompatInddicator.setVisibility(View.VISIBLE);
            holder.mIndicator.setVisibility(View.VISIBLE);
            holder.mView.setClickable(true);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MainActivity ma = MainActivity.instance();
                    if (ma == null) {
                        return;
                    }
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final MainActivity ma = MainActivity.instance();
                            if (ma == null) {
                                return;
                            }
                            Fragment fragment = new SettingsVoiceMailPinCodeFragment();
                            FragmentManager fm = ma.getSupportFragmentManager();
                            FragmentTransaction ftAbout = fm.beginTransaction();
                            // Slides up from the bottom, unlike the position 0 screen.
                            ftAbout.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            ftAbout.add(R.id.nav_host_fragment, fragment, ma.getString(R.string.title_vm_pin_code));
                            ftAbout.commitAllowingStateLoss();
                            return;
                        }
                    });
                }
            });
        } else if (position == 2) {
            holder.linearLayoutCompatInddicator.setVisibility(View.VISIBLE);
            holder.mIndicator.setVisibility(View.VISIBLE);
            holder.mView.setClickable(true);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MainActivity ma = MainActivity.instance();
                    if (ma == null) {
                        return;
                    }

                    // When detectCellularCallingMode returns true the user must confirm a warning
                    // before the cellular calling mode screen opens; otherwise, on Android O and
                    // later, the app registers its phone account and opens the system account
                    // settings, and on older versions the click does nothing.
                    if (detectCellularCallingMode() == true) {
                        AlertDialog.Builder m = new AlertDialog.Builder(ma);

                        final AlertDialog.Builder dlg;
                        // A styled dialog theme is used from API 22 upward; older versions get the
                        // default theme.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            dlg = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                        } else {
                            dlg = new AlertDialog.Builder(ma);
                        }

                        dlg.setTitle("Warning");
                        dlg.setMessage("\nCellular Calling Mode requires additional steps for making captioned calls. Be sure to read the instructions carefully when enabling this feature.\n");

                        // OK opens SettingsCellularCallingModeFragment, re-reading the activity
                        // and skipping the step if none is running.
                        dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final MainActivity ma = MainActivity.instance();
                                        if (ma == null) {
                                            return;
                                        }

                                        // Like position 1, this fragment is added without a
                                        // back-stack entry.
                                        Fragment fragment = new SettingsCellularCallingModeFragment();

                                        FragmentManager fm = ma.getSupportFragmentManager();
                                        FragmentTransaction ftAbout = fm.beginTransaction();
                                        ftAbout.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                                        ftAbout.add(R.id.nav_host_fragment, fragment, ma.getString(R.string.title_cellular_calling_mode));
                                        ftAbout.commitAllowingStateLoss();
                                    }
                                });
                            }
                        });

                        // cancel() dismisses the dialog; no cancel listener is set, so nothing
                        // else runs.
                        dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = dlg.create();
                        alertDialog.show();

                        // Dialog buttons exist only after show(), so getButton has to come after
                        // it; called earlier it returns null.
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE); // Colour for Positive Button
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE); // Colour for Negative Button

                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Registration is repeated on every click; Telecom identifies an
                            // account by component plus id, so registering the same handle again
                            // replaces the earlier entry instead of adding another.
                            try {
                                TelecomManager telecomManager = (TelecomManager) ma.getSystemService(Context.TELECOM_SERVICE);
                                PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(ma.getApplicationContext(),
                                        MyConnectionService.class), "SelvaLor");
                                // CALL_PROVIDER lets the account place calls and
                                // CONNECTION_MANAGER lets it manage calls of other accounts; any
                                // failure during registration is swallowed and the flow still goes
                                // on to the settings screen.
                                PhoneAccount phoneAccount = PhoneAccount.builder(handle, "SelvaLor")
                                        .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER | PhoneAccount.CAPABILITY_CONNECTION_MANAGER)
                                        .build();
                                telecomManager.registerPhoneAccount(phoneAccount);
                            } catch (Exception ignored) {
                            }

                            // The check result is only logged; the settings screen opens either
                            // way.
                            if (checkAccountConnection(ma)) {
                                Log.cwd(TAG, "20230210 03 - checkAccountConnection: true");
                            } else {
                                Log.cwd(TAG, "20230210 03 - checkAccountConnection: false");
                            }

                            // For one manufacturer string the Telecom account-enabling activity is
                            // started by explicit component; every other device uses the standard
                            // change-phone-accounts action.
                            if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.android.server.telecom", "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));
                                ma.startActivity(intent);
                            } else {
                                ma.startActivity(new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS));
                            }
                        }
                    }
                }
            });
        } else if (position == 3) {
            // Position 3 needs the activity at bind time for its preferences; without one, binding
            // stops after title and detail are set and the row gets no click handler.
            final MainActivity ma = MainActivity.instance();
            if (ma == null) {
                return;
            }

            // The preferences object is captured once at bind time and read again on each click.
            final SharedPreferences sharedPref = ma.getSharedPreferences("preferences",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            holder.linearLayoutCompatInddicator.setVisibility(View.VISIBLE);
            holder.mIndicator.setVisibility(View.VISIBLE);
            holder.mView.setClickable(true);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Refreshes the cached connection-service value, 0 when the key is unset, then
                    // asks the settings fragment, if one is attached to myApp, to rebuild its
                    // dataset.
                    myApp.connectionService = sharedPref.getInt("PREF_CONNECTION_SERVICE", 0);

                    if (myApp.settingsAdvancedFeaturesFragment != null) {
                        myApp.settingsAdvancedFeaturesFragment.initDataset();
                    }

                    // Same registration and settings flow as position 2's non-cellular path;
                    // before Android O only the refresh above happens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            TelecomManager telecomManager = (TelecomManager) ma.getSystemService(Context.TELECOM_SERVICE);
                            PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(ma.getApplicationContext(),
                                    MyConnectionService.class), "SelvaLor");
                            PhoneAccount phoneAccount = PhoneAccount.builder(handle, "SelvaLor")
                                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER | PhoneAccount.CAPABILITY_CONNECTION_MANAGER)
                                    .build();
                            telecomManager.registerPhoneAccount(phoneAccount);
                        } catch (Exception ignored) {
                        }

                        if (checkAccountConnection(ma)) {
                            Log.cwd(TAG, "20230210 03 - checkAccountConnection: true");
                        } else {
                            Log.cwd(TAG, "20230210 03 - checkAccountConnection: false");
                        }

                        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.android.server.telecom", "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));
                            ma.startActivity(intent);
                        } else {
                            ma.startActivity(new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS));
                        }
                    }
                }
            });
        } else {
            // GONE removes the indicator container and its space from the row, while INVISIBLE
            // keeps the icon's space but hides it.
            holder.linearLayoutCompatInddicator.setVisibility(View.GONE);
            holder.mIndicator.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * A single constant type for every row, matching the single holder class.
     */
    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    @Override
    public int getItemCount() {
        // Count follows mItems, not the shared list; binding indexes both, so they must match in
        // size.
        return mItems.size();
    }

    /**
     * Moves one row by adjacent swaps so every row between the two positions shifts by one; for
     * example moving 1 to 3 swaps (1,2) then (2,3), leaving the old rows 2 and 3 at 1 and 2. The
     * shared list is swapped in step when myApp exists, keeping text lookups by position aligned.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mItems, i, i + 1);
                if (myApp != null) {
                    Collections.swap(myApp.settingsAdvancedFeaturesListItemsArrayList, i, i + 1);
                }
            }
        }
        else {
            // Moving upward, e.g. 3 to 1 swaps (3,2) then (2,1); when both positions are equal
            // neither loop runs.
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mItems, i, i - 1);
                if (myApp != null) {
                    Collections.swap(myApp.settingsAdvancedFeaturesListItemsArrayList, i, i - 1);
                }
            }
        }
        // One notification for the whole move lets RecyclerView animate a single row travelling
        // from start to end.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removes the swiped row from both lists at the same index; the adapter list is changed and
     * notified first, the shared list only if an activity is still running.
     */
    @Override
    public void onItemDismiss(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // A local variable shadows the field and is fetched fresh from the current activity.
        MyApplication myApp = (MyApplication) ma.getApplicationContext();

        SettingsAdvancedFeaturesListItems listValue;
        // The element is found by index but removed by equality, so with duplicate entries the
        // first equal element in the list is the one removed.
        listValue = myApp.settingsAdvancedFeaturesListItemsArrayList.get(position);
        myApp.settingsAdvancedFeaturesListItemsArrayList.remove(listValue);
        try{
            // Also notifies the adapter stored on the application; any failure, such as that
            // reference being null, is caught and only printed.
            myApp.adapter_settingsAdvancedFeatures.notifyItemRemoved(position);
        } catch (Exception e){
            e.printStackTrace();
        }

        // Switches between the list and its empty view held on myApp; for example removing the
        // last row leaves size 0, hiding the list and showing the empty view.
        if (myApp.settingsAdvancedFeaturesListItemsArrayList.size() >= 1) {
            myApp.recyclerView_settingsAdvancedFeatures.setVisibility(View.VISIBLE);
            myApp.emptyView_settingsAdvancedFeatures.setVisibility(View.GONE);
        } else {
            myApp.recyclerView_settingsAdvancedFeatures.setVisibility(View.GONE);
            myApp.emptyView_settingsAdvancedFeatures.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the row's views once when the holder is created so binding avoids repeated
     * searches; mItem is the only field reassigned on each bind.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        public final View mView;
        public final AppCompatTextView mTitle;
        public final AppCompatTextView mDetail;
        public final AppCompatImageView mIndicator;
        public final LinearLayoutCompat linearLayoutCompatInddicator;
        public SettingsAdvancedFeaturesListItems mItem;

        public ViewHolder2(View view) {
            super(view);
            mView = view;
            mTitle = (AppCompatTextView) view.findViewById(R.id.settings_title);
            mDetail = (AppCompatTextView) view.findViewById(R.id.settings_detail);
            mIndicator = (AppCompatImageView) view.findViewById(R.id.settings_indicator);
            linearLayoutCompatInddicator = (LinearLayoutCompat) view.findViewById(R.id.linearlayout_settings_indicator);
        }
    }

    /**
     * Returns a stream for the photo of the first contact matching the number, or null when there
     * is no activity, READ_CONTACTS is not granted, nothing matches, the contact has no photo, or
     * the lookup throws. A non-null stream belongs to the caller, who must close it.
     */
    public InputStream openPhoto(String phoneNumber) {

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return null;
        }

        InputStream photoInputStream = null;

        // Checked before any query, so without the permission no content provider is touched.
        if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        try {
            // PhoneLookup matches by phone number; encoding keeps characters such as plus or hash
            // intact inside the URI path.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
            String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup._ID};
            Cursor cursor = MainActivity.instance().getContentResolver().query(contactUri, projection, null, null, null);
            if (cursor != null) {
                String contactId = null;
                // Only the first matching row is used, and the cursor is closed before the photo
                // is opened.
                if (cursor.moveToFirst()) {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                }
                cursor.close();

                // The contact ID string is parsed into the long that the contact URI needs.
                if (contactId != null) {
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));
                    photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(ma.getContentResolver(), uri);
                }
            }
        }
        catch (Exception e) {
            // Do Nothing
        }

        return photoInputStream;
    }

    /**
     * Static variant that returns a decoded Bitmap rather than a stream: it starts from the
     * bundled account icon and replaces it only when a contact photo is found and decoded.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};

        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_black_24dp);

        // Without READ_CONTACTS the default icon is returned before any query.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return photo;
        }

        Cursor cursor =
                contentResolver.query(
                        uri,
                        projection,
                        null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Walks every matching row and keeps the last ID, whereas openPhoto keeps the
                // first.
                do {
                    contactId =
                            cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // With no match contactId is still null and new Long(null) throws NumberFormatException,
        // which is caught so the default icon is returned.
        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));
            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }

        return photo;
    }

    /**
     * Masks a bitmap to a circle: a filled circle is drawn on a transparent canvas of the same
     * size, then SRC_IN keeps source pixels only where the circle is opaque. The radius is half
     * the width, so a 100 by 60 bitmap gets centre (50, 30) and radius 50; the circle overruns the
     * height, leaving only the left and right sides rounded. Integer division gives a 101-wide
     * bitmap centre 50 and radius 50.
     */
    public Bitmap bitmapSqureToCircle(Bitmap bitmap) {
        //Create a new image bitmap and attach a brand new canvas to it
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so everything outside the circle stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this colour matters, because SRC_IN uses the destination's alpha to
        // mask the source.
        paint.setColor(0xFF424242);

        // Draw a circle
        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2, paint);

        // From here on, drawing with this paint keeps source pixels only where the circle already
        // has alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Make sure that the original bitmap is the same size and positioned in the same location as above
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Return the masked bitmap
        return output;
    }

    /**
     * Same masking for a drawable resource id decoded through the running activity; it requires
     * MainActivity.instance() to be non-null and the resource to decode to a bitmap.
     */
    public Bitmap bitmapSqureToCircle(int picture) {
        Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.instance().getResources(), picture);

        //Create a new image bitmap and attach a brand new canvas to it
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);

        // Draw a circle
        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Make sure that the original bitmap is the same size and positioned in the same location as above
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Return the masked bitmap
        return output;
    }

    /**
     * Opens a chooser for an email whose subject carries the user's own number; when no app can
     * handle it, a toast is shown instead.
     */
    protected void sendEmail() {
        android.util.Log.i("Send email", "");
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        // Reads myApp directly, so the adapter must have been built while an activity existed.
        String subject = "AdvancedFeatures Request from: " + myApp.originalMyPhoneNumber;

        String[] emailAddresses = {"advancedFeatures@company.example"};
        String[] CC = {"xyz@mail.example"};

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setDataAndType(Uri.parse("mailto:"), "text/plain");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        // setType clears the data set earlier, so the chooser is driven only by the message/rfc822
        // type and the recipients come from EXTRA_EMAIL.
        emailIntent.setType("message/rfc822");

        try {
            ma.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            android.util.Log.d("20200811", "Finished sending email...");
        }
        catch (ActivityNotFoundException ex) {
            // Toast posted through runOnUiThread; when already on the main thread it runs at once.
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ma.getApplicationContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Opens the SMS app addressed to a number chosen from the registration server name, with an
     * empty body.
     */
    private void sendSMS() {
        Log.cwd(TAG, "20211006 Send SMS");
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        String SMSNumber = "";
        String SMSBody = "";

        // For the first pair of server names the message goes to the user's own number, and only
        // in debuggable builds; release builds return without opening anything. Every other server
        // name, known or not, uses the support-number resource.
        if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("regtb.vendor.example") ||
                myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("203_0_113_10.vendor.example")) {
            SMSNumber = myApp.originalMyPhoneNumber;
            Log.cwd(TAG, "20211006 00101");
            if ((ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                // Running in debug mode.
            } else {
                // the debuggable flag is false
                return;
            }
        } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.vendor.example") ||
                myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("203_0_113_20.vendor.example")) {
            SMSNumber = ma.getString(R.string.selvalor_support_text_number);
            Log.cwd(TAG, "20211006 00102");
        } else {
            SMSNumber = ma.getString(R.string.selvalor_support_text_number);
            Log.cwd(TAG, "20211006 00103");
        }

        SMSBody = "";

        // The sms: URI carries the recipient, and sms_body pre-fills the text.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + SMSNumber));
        smsIntent.putExtra("sms_body", SMSBody);
        smsIntent.putExtra("exit_on_sent", true);
        ma.startActivity(smsIntent);
    }

    /**
     * Shows a non-cancelable list dialog with two entries; choosing the first calls sendEmail, the
     * second only closes the dialog.
     */
    private void showAlertDialogEmailCustomerAdvancedFeatures() {
        List items = new ArrayList<Map<String, Object>>();

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        final int[] imageResources = new int[] {
                R.drawable.ic_account_circle_black_24dp,
                R.drawable.ic_account_gray
        };
        final String[] action = new String[] {
                "Send an Email",
                "Cancel" };

        // One map per entry; both arrays have length 2, so index i pairs an icon with a label. The
        // adapter below binds only the text key, so the image values are never displayed.
        for (int i = 0; i < imageResources.length; i++) {
            Map map = new HashMap();
            map.put("image", imageResources[i]);
            map.put("text", action[i]);
            items.add(map);
        }

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ma);
        LayoutInflater layoutInflater = ma.getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.alert_dialog,null);
        dlgAlert.setView(view);
        AppCompatTextView textViewAlertDialogTitle = (AppCompatTextView) view.findViewById(R.id.textview_alterdialog_title);
        textViewAlertDialogTitle.setText(ma.getString(R.string.dialogue_title_email_customer_support));
        ListView listViewAlertDialog = (ListView) view.findViewById(R.id.listview_alterdialog_list);

        // Created before the click listener is set so the listener can capture and dismiss it.
        final AlertDialog dialog = dlgAlert.create();

        SimpleAdapter simpleAdapter = new SimpleAdapter(ma, items,
                R.layout.dialogue_list_row, new String[]{"text"}, new int[]{R.id.alertDialogItemTextView});
        listViewAlertDialog.setAdapter(simpleAdapter);
        listViewAlertDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                android.util.Log.d("20200815", "select index: " + position);
                if (MainActivity.instance() == null) {
                    dialog.dismiss();
                    return;
                }

                // Only index 0 acts; any other position, including Cancel at 1, falls through to
                // the dismiss.
                switch (position) {
                    case 0:
                        sendEmail();
                        break;
                }
                dialog.dismiss();
            }
        });

        // Back presses and outside taps don't close it; the user has to pick an entry.
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            // Colour 0 is fully transparent, so only the inflated layout shows instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        dialog.show();
    }

    /**
     * Same dialog as the email one, with the SMS support title and sendSMS behind the first entry.
     */
    private void showAlertDialogSmsCustomerAdvancedFeatures() {
        List items = new ArrayList<Map<String, Object>>();

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        final int[] imageResources = new int[] {
                R.drawable.ic_account_circle_black_24dp,
                R.drawable.ic_account_gray
        };
        final String[] action = new String[] {
                "Send a text",
                "Cancel" };

        for (int i = 0; i < imageResources.length; i++) {
            Map map = new HashMap();
            map.put("image", imageResources[i]);
            map.put("text", action[i]);
            items.add(map);
        }

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ma);
        LayoutInflater layoutInflater = ma.getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.alert_dialog,null);
        dlgAlert.setView(view);
        AppCompatTextView textViewAlertDialogTitle = (AppCompatTextView) view.findViewById(R.id.textview_alterdialog_title);
        textViewAlertDialogTitle.setText(ma.getString(R.string.dialogue_title_sms_customer_support));
        ListView listViewAlertDialog = (ListView) view.findViewById(R.id.listview_alterdialog_list);

        final AlertDialog dialog = dlgAlert.create();

        SimpleAdapter simpleAdapter = new SimpleAdapter(ma, items,
                R.layout.dialogue_list_row, new String[]{"text"}, new int[]{R.id.alertDialogItemTextView});
        listViewAlertDialog.setAdapter(simpleAdapter);
        listViewAlertDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                android.util.Log.d("20200815", "select index: " + position);
                if (MainActivity.instance() == null) {
                    dialog.dismiss();
                    return;
                }

                switch (position) {
                    case 0:
                        sendSMS();
                        break;
                }
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        dialog.show();
    }

    /**
     * Decides whether the cellular calling warning applies. Debuggable builds and one fixed stored
     * number always return true. Otherwise it needs readable network and SIM operators, a
     * non-empty SIM carrier name, and a network operator of at least five characters whose first
     * three are in the accepted list. After the activity check, each false result resets myApp.mcc
     * and myApp.mnc to 0; a true result leaves them untouched.
     */
    public boolean detectCellularCallingMode() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return false;
        }

        if ((ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Running in debug mode.
            return true;
        }
        // A match on this stored number, ignoring case, skips every carrier check.
        if (myApp.originalMyPhoneNumber.equalsIgnoreCase("5555550100")) {
            return true;
        }

        // Each telephony read below is wrapped on its own, and any exception means false with the
        // cached codes reset.
        TelephonyManager telephonyManager = (TelephonyManager) ma.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator;
        try {
            networkOperator = telephonyManager.getNetworkOperator();
        } catch (Exception e) {
            e.printStackTrace();
            Log.cwd(TAG, "20210419 - getNetworkOperator is null");
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

        String simOperator;
        try {
            simOperator = telephonyManager.getSimOperator(); // home network operator
        } catch (Exception e) {
            e.printStackTrace();
            Log.cwd(TAG, "20210419 - getSimOperator is null");
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

        String carrierName;
        try {
            carrierName = ma.getSimCarrierName();
        } catch (Exception e) {
            e.printStackTrace();
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

        // If no sim card is inserted
        if (carrierName.length() >= 1) {
            // An empty carrier name is treated as no SIM present and returns false.
            Log.cwd(TAG, "20210419 - carrierName : " + carrierName);
        } else {
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

        String mcc;
        // The network operator string is the country code followed by the network code; '12345'
        // gives mcc '123', while an empty or shorter string takes the else branch and returns
        // false.
        if (networkOperator.length() >= 5) {
            /* Get mcc */
            mcc = networkOperator.substring(0, 3);

            Log.d(TAG, "20210419 - NetworkOperator() : " + networkOperator);
            Log.d(TAG, "20210419 - SimOperator() : " + simOperator);
            Log.d(TAG, "20210419 - mcc : " + mcc);
        } else {
            Log.cwd(TAG, "20210419 - PLMN is mismatch : " + simOperator);
            myApp.mcc = 0;
            myApp.mnc = 0;
            return false;
        }

        // Exact three-character comparison against the accepted list; for example mcc '123'
        // matches none, resets the cached codes and returns false.
        if (mcc.equalsIgnoreCase("544") ||
                mcc.equalsIgnoreCase("540") ||
                mcc.equalsIgnoreCase("901") ||
                mcc.equalsIgnoreCase("310") ||
                mcc.equalsIgnoreCase("311") ||
                mcc.equalsIgnoreCase("312") ||
                mcc.equalsIgnoreCase("313") ||
                mcc.equalsIgnoreCase("314") ||
                mcc.equalsIgnoreCase("315") ||
                mcc.equalsIgnoreCase("316") ||
                mcc.equalsIgnoreCase("330") ||
                mcc.equalsIgnoreCase("332") ||
                mcc.equalsIgnoreCase("336") ||
                mcc.equalsIgnoreCase("302")
        ) {
            Log.d(TAG, "20220628 09 - 20210419 - detectCellularCallingMode() : true");
            return true;
        } else {
            myApp.mcc = 0;
            myApp.mnc = 0;
        }

        return false;
    }

    /**
     * True when a call-capable phone account is backed by MyConnectionService. Requires Android O
     * or later and READ_PHONE_STATE granted to the passed context; otherwise it returns false
     * without querying Telecom.
     */
    private boolean checkAccountConnection(Context context) {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return false;
        }

        boolean hasConnection = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager telecomManager = (TelecomManager)ma.getSystemService(Context.TELECOM_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // Only accounts the user has enabled are returned, so a registered but disabled
                // account counts as absent.
                List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
                for (PhoneAccountHandle handle : phoneAccountHandleList) {
                    ComponentName componentName = handle.getComponentName();
                    // Compares class names only; the package inside the handle is not checked.
                    if (componentName.getClassName().equals(MyConnectionService.class.getCanonicalName())) {
                        hasConnection = true;
                        break;
                    }
                }
            }
        }

        Log.cwd(TAG, "20230508 05 05 - checkAccountConnection: " + hasConnection);
        return hasConnection;
    }
}
