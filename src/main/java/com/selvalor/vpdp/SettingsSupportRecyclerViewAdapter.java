/*
 * Drives the support section of settings: a RecyclerView adapter binds each row's title and detail
 * and gives positions 0 to 5 their own tap action, which opens a guide, FAQ, onboarding or
 * test-call fragment, or an email or SMS confirmation dialog. Row text is read from the list held
 * by MyApplication, while the holder's item comes from the adapter's own copy, so drag moves and
 * swipe dismissals must update both lists in step. Tap handlers, dialogs and the email and SMS
 * senders look up MainActivity.instance() at the moment they run and return early when it is null.
 * Helpers that look up contact photos by phone number and crop bitmaps to a circle sit alongside.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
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
import android.provider.ContactsContract;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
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
 * Implements the drag and swipe callbacks from SettingsSupportItemTouchHelperAdapter; within this
 * class those two callbacks are the only code that changes the order or length of the lists after
 * construction.
 */
public class SettingsSupportRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SettingsSupportItemTouchHelperAdapter {
    private static final String TAG = "SettingsRecyclerViewAdapter";

    /**
     * The adapter's own copy of the rows, and getItemCount reads its size. It must stay the same
     * length and order as the MyApplication list that supplies row text, or binding a position
     * past the shorter list fails and that row is left unbound.
     */
    public List<SettingsSupportListItems> mItems;

    public SettingsSupportFragment.OnListFragmentInteractionListener mListener;

    public OnStartDragListener mDragStartListener;

    /**
     * Cast from the activity's application context. It stays null when no activity existed at
     * construction or the cast threw; binding lookups then throw and are caught, and moves reorder
     * only mItems.
     */
    public MyApplication myApp;

    /**
     * Preferences file read for the support email address and SMS number; null when no activity
     * existed at construction.
     */
    public SharedPreferences sharedPref;

    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    public SettingsSupportRecyclerViewAdapter(List<SettingsSupportListItems> items, SettingsSupportFragment.OnListFragmentInteractionListener listener, OnStartDragListener dragStartListener) {
        // A new list, so later moves and removals never reorder the caller's list; a null argument
        // gives an empty adapter.
        mItems = new ArrayList<>();
        if (items != null) {
            mItems.addAll(items);
        }

        mListener = listener;
        mDragStartListener = dragStartListener;

        // Without an activity the constructor stops here, leaving myApp and sharedPref null.
        MainActivity currentActivity = MainActivity.instance();
        if (currentActivity == null) {
            return;
        }

        try {
            myApp = (MyApplication) currentActivity.getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
            myApp = null;
        }

        sharedPref = currentActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemViewType(int position) {
        // Only one row layout exists, so every position reports the same view type;
        // onCreateViewHolder ignores the value.
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // attachToRoot is false because RecyclerView adds the view itself; passing parent still
        // supplies the layout params.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_support_item, parent, false);
        viewHolder = new ViewHolder2(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates ViewHolder2.
        initLayoutViewHolder2((ViewHolder2)holder, position);
        android.util.Log.d(TAG, "20190122 - onBindViewHolder: SettingsListItems : " + position);
    }

    private void initLayoutViewHolder2(final ViewHolder2 holder, final int position) {
        SettingsSupportListItems items;
        try {
            // Text comes from the shared MyApplication list, not mItems. If myApp is null or the
            // position is past that list, the exception is caught and the row keeps whatever a
            // recycled view last showed.
            items = myApp.settingsSupportListItemsArrayList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // The holder's item comes from mItems at the same position, which relies on onItemMove
            // having swapped both lists identically.
            holder.mItem = mItems.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        holder.mTitle.setText(items.getStrTitle());
        holder.mDetail.setText(items.getStrDetail());

        // The action depends on the position, not the item: 0 guide, 1 FAQ, 2 onboarding page, 3
        // test call, 4 email, 5 SMS. A dragged row takes the action of its new position once it is
        // rebound.
        if (position == 0) {
            holder.mIndicator.setVisibility(View.VISIBLE);

            holder.mView.setClickable(true);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at tap time because the activity may have been destroyed since the
                    // row was bound.
                    final MainActivity currentActivity = MainActivity.instance();
                    if (currentActivity == null) {
                        return;
                    }
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the posted runnable, since the activity can go
                            // away between posting and running.
                            MainActivity currentActivity = MainActivity.instance();
                            if (currentActivity == null) {
                                return;
                            }
                            Fragment fragment = new SettingsSupportGettingStartedUserGuideFragment();
                            FragmentTransaction fragmentTransaction = currentActivity.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            // add rather than replace keeps the settings screen underneath; the
                            // title string becomes the fragment tag, so lookups by tag must use
                            // the same string.
                            fragmentTransaction.add(R.id.nav_host_fragment, fragment, currentActivity.getString(R.string.title_settings_support_getting_started_user_guide));
                            fragmentTransaction.addToBackStack(null); //Add to backstack.
                            // commitAllowingStateLoss commits even after the activity has saved
                            // its state, accepting that the transaction may be lost if the
                            // activity is recreated.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
            });
        } else if (position == 1) {
            holder.mIndicator.setVisibility(View.VISIBLE);

            holder.mView.setClickable(true);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MainActivity currentActivity = MainActivity.instance();
                    if (currentActivity == null) {
                        return;
                    }
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity currentActivity = MainActivity.instance();
                            if (currentActivity == null) {
                                return;
                            }
                            Fragment fragment = new SettingsSupportFrequentlyAskedQuestionsFragment();
                            FragmentTransaction fragmentTransaction = currentActivity.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            fragmentTransaction.add(R.id.nav_host_fragment, fragment, currentActivity.getString(R.string.title_settings_support_frequently_asked_questions));
                            fragmentTransaction.addToBackStack(null); //Add to backstack.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
            });
        } else if (position == 2) {
            holder.mIndicator.setVisibility(View.VISIBLE);

            holder.mView.setClickable(true);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MainActivity currentActivity = MainActivity.instance();
                    if (currentActivity == null) {
                        return;
                    }
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity currentActivity = MainActivity.instance();
                            if (currentActivity == null) {
                                return;
                            }
                            Fragment fragment = new NewOnboardingPage011Fragment();
                            FragmentTransaction fragmentTransaction = currentActivity.getSupportFragmentManager().beginTransaction();
                            // Slides the page up from the bottom, with no exit animation.
                            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            fragmentTransaction.add(R.id.nav_host_fragment, fragment, currentActivity.getString(R.string.title_new_onboarding_page011));
                            fragmentTransaction.addToBackStack(null); //Add to backstack.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
            });
        } else if (position == 3) {
            holder.mIndicator.setVisibility(View.VISIBLE);

            holder.mView.setClickable(true);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MainActivity currentActivity = MainActivity.instance();
                    if (currentActivity == null) {
                        return;
                    }
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity currentActivity = MainActivity.instance();
                            if (currentActivity == null) {
                                return;
                            }
                            Fragment fragment = new NewTestCallTryFragment();
                            FragmentTransaction fragmentTransaction = currentActivity.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            fragmentTransaction.add(R.id.nav_host_fragment, fragment, currentActivity.getString(R.string.title_new_test_call_try));
                            // Unlike positions 0 to 2, this transaction is not added to the back
                            // stack, so Back does not pop it through the fragment manager.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
            });
        } else if (position == 4) {
            holder.mIndicator.setVisibility(View.VISIBLE);

            holder.mView.setClickable(true);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MainActivity currentActivity = MainActivity.instance();
                    if (currentActivity == null) {
                        return;
                    }
                    // Email goes through a confirmation dialog; only its first row actually starts
                    // sending.
                    showAlertDialogEmailCustomerSupport();
                }
            });
        } else if (position == 5) {
            holder.mIndicator.setVisibility(View.VISIBLE);

            holder.mView.setClickable(true);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MainActivity currentActivity = MainActivity.instance();
                    if (currentActivity == null) {
                        return;
                    }
                    showAlertDialogSmsCustomerSupport();
                }
            });
        } else {
            // Rows beyond position 5 show the indicator but get no click listener here.
            holder.mIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from mItems, not from the shared MyApplication list.
        return mItems.size();
    }

    /**
     * Holds the row's views, looked up once per inflation so binding does not repeat findViewById.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        public final View mView;
        public final AppCompatTextView mTitle;
        public final AppCompatTextView mDetail;
        public final AppCompatImageView mIndicator;

        /**
         * Set during binding; remains null until a bind reaches that step.
         */
        public SettingsSupportListItems mItem;

        public ViewHolder2(View view) {
            super(view);
            mView = view;
            mTitle = (AppCompatTextView) view.findViewById(R.id.settings_title);
            mDetail = (AppCompatTextView) view.findViewById(R.id.settings_detail);
            mIndicator = (AppCompatImageView) view.findViewById(R.id.settings_indicator);
        }
    }

    // Swap the item position onMove...
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves the item one slot at a time so every row in between shifts by one. Moving from 1
        // to 4 swaps (1,2), (2,3), (3,4), leaving the item at 4 and the former rows 2 to 4 at 1 to
        // 3.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mItems, i, i + 1);
                // The shared list is swapped the same way so text lookup by position keeps
                // matching mItems.
                if (myApp != null) Collections.swap(myApp.settingsSupportListItemsArrayList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mItems, i, i - 1);
                if (myApp != null) Collections.swap(myApp.settingsSupportListItemsArrayList, i, i - 1);
            }
        }

        // A single move notification matches the net effect of all the swaps.
        notifyItemMoved(fromPosition, toPosition);
    }

    // Delete the dismissed list item.
    @Override
    public void onItemDismiss(int position) {
        // mItems is updated and the RecyclerView notified first, so the row disappears even when
        // no activity exists; the shared list is only updated when an activity instance is found.
        mItems.remove(position);
        notifyItemRemoved(position);

        MainActivity currentActivity = MainActivity.instance();
        if (currentActivity == null) {
            return;
        }

        // Fetches the application again from the activity rather than using the field.
        MyApplication myApp = (MyApplication) currentActivity.getApplicationContext();

        // Removes the item at the same position from the shared list, keeping both lists the same
        // length.
        SettingsSupportListItems strItems = myApp.settingsSupportListItemsArrayList.get(position);
        myApp.settingsSupportListItemsArrayList.remove(strItems);
        try {
            // Any exception from notifying the adapter held by MyApplication, for example when it
            // is null, is caught and logged.
            myApp.adapter_settingsSupport.notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One or more remaining rows keep the list visible; at zero the empty view replaces it.
        if (myApp.settingsSupportListItemsArrayList.size() >= 1) {
            myApp.recyclerView_settingsSupport.setVisibility(View.VISIBLE);
            myApp.emptyView_settingsSupport.setVisibility(View.GONE);
        } else {
            myApp.recyclerView_settingsSupport.setVisibility(View.GONE);
            myApp.emptyView_settingsSupport.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the photo stream of the first contact whose number matches, or null. The caller owns
     * the stream and must close it.
     */
    public InputStream openPhoto(String contactNumber) {

        MainActivity currentActivity = MainActivity.instance();
        if (currentActivity == null) {
            return null;
        }

        // The contacts provider throws SecurityException without READ_CONTACTS, so this returns
        // null up front instead.
        if (ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        try {
            String contactId = null;

            Uri contactPhotoUri = null;

            // Uri.encode escapes characters such as '+' and spaces so the whole number stays a
            // single path segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
            String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID };

            Cursor cursor = MainActivity.instance().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first matching row's id is used.
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                }
                cursor.close();
            }

            if (null == contactId) return null;

            try {
                // Long.valueOf throws on a non-numeric id, which turns that case into null.
                contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // openContactPhotoInputStream returns null when the contact has no photo; the outer
            // catch turns any other exception into null.
            return ContactsContract.Contacts.openContactPhotoInputStream(currentActivity.getContentResolver(), contactPhotoUri);
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Returns a bitmap for the contact matching the number, falling back to the default account
     * icon.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};

        // Decoded first so that no match and no photo stream both return the default icon.
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_black_24dp);

        Cursor cursor =
                contentResolver.query(
                        uri,
                        projection,
                        null,
                        null,
                        null);

        if (cursor != null) {
            // The last matching contact wins.
            if (cursor.moveToFirst()) {
                do {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        if (contactId == null) {
            return photo;
        }

        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));

            if(inputStream != null) {
                // decodeStream returns null when the data cannot be decoded, and that null is then
                // returned in place of the default.
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return photo;
    }

    /**
     * Returns a same-sized copy with everything outside a centred circle made transparent.
     */
    public Bitmap bitmapSqureToCircle(Bitmap srs) {

        Bitmap output = Bitmap.createBitmap(srs.getWidth(), srs.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;

        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, srs.getWidth(), srs.getHeight());

        paint.setAntiAlias(true);

        // Clears the output to fully transparent so pixels outside the circle stay empty.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);

        // The radius is half the width, using integer division: a 101x101 bitmap gets centre
        // (50,50) and radius 50. A 100x60 bitmap gets radius 50, which overflows the height, so
        // the shape is cut flat at the top and bottom.
        canvas.drawCircle(srs.getWidth() / 2, srs.getHeight()  / 2, srs.getWidth() / 2, paint);

        // SRC_IN keeps source pixels only where the circle already drew, scaled by its alpha; the
        // circle's grey colour itself never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The same rect serves as source and destination, so the image is copied without scaling.
        canvas.drawBitmap(srs, rect, rect, paint);

        return output;


    }

    /**
     * Same cropping, applied to a drawable resource. It needs a live MainActivity and a resource
     * that BitmapFactory can decode into a bitmap.
     */
    public Bitmap bitmapSqureToCircle(int resource) {

        Bitmap srs = BitmapFactory.decodeResource(MainActivity.instance().getResources(), resource);

        Bitmap output = Bitmap.createBitmap(srs.getWidth(), srs.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;

        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, srs.getWidth(), srs.getHeight());

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);

        canvas.drawCircle(srs.getWidth() / 2, srs.getHeight()  / 2, srs.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(srs, rect, rect, paint);

        return output;


    }

    protected void sendEmail() {
        android.util.Log.i("Send email", "");

        final MainActivity currentActivity = MainActivity.instance();
        if (currentActivity == null) {
            return;
        }

        // Needs myApp and sharedPref to be non-null; the constructor sets them only when it found
        // an activity.
        String subject = "Support Request from: " + myApp.originalMyPhoneNumber;
        // The support address comes from a preference, with a built-in default when it is unset.
        String[] TO = {sharedPref.getString("KEY_SUPPORT_EMAIL", "support@vendor.example")};
        String[] CC = {"cc@mail.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setDataAndType(Uri.parse("mailto:"), "text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        // The chooser lists apps that handle the message/rfc822 type.
        emailIntent.setType("message/rfc822");

        try {
            // createChooser shows the picker every time, even when a default email app exists.
            currentActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            android.util.Log.d("20200811", "Finished sending email...");
        } catch (android.content.ActivityNotFoundException ex) {
            // With no app able to handle the intent, a toast is posted on the UI thread.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(currentActivity.getApplicationContext(),
                            "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            });
        }


    }

    private void sendSMS() {
        String smsPhoneNumber = "";
        Log.cwd(TAG, "20211006 Send SMS");
        MainActivity currentActivity = MainActivity.instance();
        if (currentActivity == null) {
            return;
        }

        // All three host branches read the same preference, so the branches differ only in the
        // debuggable check.
        smsPhoneNumber = sharedPref.getString("KEY_SUPPORT_SMS", "");
        if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg-test.vendor.example") || myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("203_0_113_10.vendor.example")) {
            smsPhoneNumber = sharedPref.getString("KEY_SUPPORT_SMS", "");
            Log.cwd(TAG, "20211006 00101");
            // The test server is only usable from debuggable builds.
            final boolean isDebug = (0 != ( currentActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ));
            if (!isDebug) {
                return;
            }
        } else if (myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("reg.vendor.example") || myApp.TCP_REGISTRATION_SERVER_DNS.equalsIgnoreCase("203_0_113_11.vendor.example")) {
            smsPhoneNumber = sharedPref.getString("KEY_SUPPORT_SMS", "");
            Log.cwd(TAG, "20211006 00102");
        } else {
            smsPhoneNumber = sharedPref.getString("KEY_SUPPORT_SMS", "");
            Log.cwd(TAG, "20211006 00103");
        }

        // Ten or more characters are required. The empty default (length 0) or a nine-character
        // value shows the error toast and sends nothing.
        if (smsPhoneNumber.length() <= 9) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(currentActivity.getApplicationContext(),
                            "Error", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // ACTION_VIEW on an sms: URI opens a messaging app addressed to the number. sms_body and
        // exit_on_sent are extras that the messaging app may read, and the body starts empty.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + smsPhoneNumber));
        smsIntent.putExtra("sms_body", "");
        smsIntent.putExtra("exit_on_sent", true);
        currentActivity.startActivity(smsIntent);
    }

    /**
     * Shows a two-row dialog whose first row sends the support email and whose second row only
     * closes it.
     */
    private void showAlertDialogEmailCustomerSupport() {
        MainActivity currentActivity = MainActivity.instance();
        if (null == currentActivity) {
            return;
        }

        // Data for dialogue
        int[] dialogueList_listImage = {R.drawable.ic_account_circle_black_24dp, R.drawable.ic_account_gray};
        String[] dialogueList_listText = {"Send an Email", "Cancel"};
        List<Map<String, Object>> dialogueList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < dialogueList_listImage.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            // The image entries are never displayed, because the adapter below maps only the
            // "text" key to a view.
            map.put("image", dialogueList_listImage[i]);
            map.put("text", dialogueList_listText[i]);
            dialogueList.add(map);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

        LayoutInflater inflater = currentActivity.getLayoutInflater();
        // Inflated with a null root because the dialog supplies the parent when it is shown.
        View view = inflater.inflate(R.layout.alert_dialog, null);

        builder.setView(view);

        AppCompatTextView alertDialogTitle = (AppCompatTextView) view.findViewById(R.id.textview_alterdialog_title);
        alertDialogTitle.setText(currentActivity.getString(R.string.dialogue_title_email_customer_support));

        ListView dialogueListView = (ListView) view.findViewById(R.id.listview_alterdialog_list);
        // Created before the item listener is set so the listener can capture it and dismiss it.
        final AlertDialog dialog = builder.create();

        SimpleAdapter adapter = new SimpleAdapter(currentActivity, dialogueList, R.layout.dialogue_list_row,
                new String[]{"text"},
                new int[]{R.id.alertDialogItemTextView});
        dialogueListView.setAdapter(adapter);

        dialogueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which,long id) {
                android.util.Log.d("20200815", "select index: " + which);
                final MainActivity currentActivity = MainActivity.instance();
                if (currentActivity == null) {
                    dialog.dismiss();
                    return;
                }

                // Row 0 is "Send an Email"; any other row only dismisses.
                if (which == 0) {
                    sendEmail();
                }
                dialog.dismiss();
            }
        });

        // Back presses and outside touches do not close it, so tapping a list row is the only way
        // out.
        dialog.setCancelable(false);

        // getWindow can be null before the dialog is attached; the transparent background replaces
        // the default window frame behind the custom layout.
        if (null != dialog.getWindow()) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Same dialog structure as the email version, with its first row sending an SMS to the support
     * number.
     */
    private void showAlertDialogSmsCustomerSupport() {
        MainActivity currentActivity = MainActivity.instance();
        if (null == currentActivity) {
            return;
        }

        // Data for dialogue
        int[] dialogueList_listImage = {R.drawable.ic_account_circle_black_24dp, R.drawable.ic_account_gray};
        String[] dialogueList_listText = {"Send a text", "Cancel"};
        List<Map<String, Object>> dialogueList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < dialogueList_listImage.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", dialogueList_listImage[i]);
            map.put("text", dialogueList_listText[i]);
            dialogueList.add(map);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

        LayoutInflater inflater = currentActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_dialog, null);

        builder.setView(view);

        AppCompatTextView alertDialogTitle = (AppCompatTextView) view.findViewById(R.id.textview_alterdialog_title);
        alertDialogTitle.setText(currentActivity.getString(R.string.dialogue_title_sms_customer_support));

        ListView dialogueListView = (ListView) view.findViewById(R.id.listview_alterdialog_list);
        final AlertDialog dialog = builder.create();

        SimpleAdapter adapter = new SimpleAdapter(currentActivity, dialogueList, R.layout.dialogue_list_row,
                new String[]{"text"},
                new int[]{R.id.alertDialogItemTextView});
        dialogueListView.setAdapter(adapter);

        dialogueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which,long id) {
                android.util.Log.d("20200815", "select index: " + which);
                final MainActivity currentActivity = MainActivity.instance();
                if (currentActivity == null) {
                    dialog.dismiss();
                    return;
                }

                // Row 0 is "Send a text"; sendSMS may still return without action, depending on
                // the stored number and the build type.
                if (which == 0) {
                    sendSMS();
                }

                dialog.dismiss();
            }
        });

        // Not cancelable, so the dialog closes only through a row tap.
        dialog.setCancelable(false);

        if (null != dialog.getWindow()) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

}
