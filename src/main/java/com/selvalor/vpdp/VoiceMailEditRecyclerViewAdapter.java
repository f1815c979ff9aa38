/*
 * Adapter for an editable voicemail list. Each row is bound from the application-wide voicemail
 * list and shows a selection checkbox, a status dot, the contact name or formatted number, a
 * circular contact photo or an initial, a relative call time, a duration and a header text. Drag
 * and swipe callbacks from the item touch helper reorder or remove entries in both backing lists,
 * then notify the second voicemail adapter held on the application object. Theme values, strings
 * and contact lookups all come from the MainActivity instance, and rows are blanked whenever it is
 * missing.
 */
package com.selvalor.vpdp;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows are bound and counted from myApp.voiceMailListItemsArrayList, while mItems is a separate
 * list filled once in the constructor. Drag moves reorder both lists, and a dismiss removes the
 * item from both lists.
 */
public class VoiceMailEditRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements VoiceMailEditItemTouchHelperAdapter{
    /**
     * Log tag taken from the class's simple name, used by the checkbox listener's debug output.
     */
    private static final String TAG = VoiceMailEditRecyclerViewAdapter.class.getSimpleName();

    /**
     * Filled only from the constructor argument and then kept in step by onItemMove and
     * onItemDismiss through the same index operations.
     */
    public List<VoiceMailListItems> mItems = new ArrayList<>();
    public MyApplication myApp;
    private SharedPreferences sharedPref;

    public VoiceMailEditFragment.OnListFragmentInteractionListener mListener;

    public OnStartDragListener mDragStartListener;


    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    /**
     * Copies the given items into mItems (a null list leaves it empty) and keeps both listeners.
     * myApp and sharedPref are resolved through MainActivity.instance() and stay null when no
     * activity instance exists at construction time.
     */
    public VoiceMailEditRecyclerViewAdapter(List<VoiceMailListItems> items,
                                            VoiceMailEditFragment.OnListFragmentInteractionListener listener,
                                            OnStartDragListener dragListener) {

        if (items != null) mItems.addAll(items);

        mListener = listener;
        mDragStartListener = dragListener;

        myApp = null;
        sharedPref = null;

        MainActivity ma = MainActivity.instance();
        if (ma == null) { return; }

        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE );

    }

    /**
     * The viewType argument is ignored: every row inflates voicemail_edit_item without attaching
     * it to the parent, so RecyclerView can apply its own layout params.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.voicemail_edit_item, parent, false);
        return new ViewHolder2(v);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because onCreateViewHolder only ever creates ViewHolder2.
        initLayoutViewHolder2((ViewHolder2) holder, position);
    }


    /**
     * Fills one row from the item at position in myApp.voiceMailListItemsArrayList. Three early
     * exits (index past the end, a failing get, no MainActivity) clear every text, set image
     * resources to 0 to drop any picture left by a recycled row, and hide the checkbox.
     */
    private void initLayoutViewHolder2(final ViewHolder2 holder2, final int position) {

        if (position >= myApp.voiceMailListItemsArrayList.size()) {
            holder2.mHeaderStr.setText("");
            holder2.mDocInfo.setText("");
            holder2.mCallTime.setText("");
            holder2.mCallDuration.setText("");
            holder2.mAbbreviation.setText("");
            holder2.mStatus.setImageResource(0);
            holder2.mStatus.setBackgroundResource(0);
            holder2.mContactPic.setImageResource(0);
            holder2.mContactPic.setBackgroundResource(0);
            holder2.mCheckbox.setVisibility(View.INVISIBLE);

            return;
        }

        VoiceMailListItems itemF;

        // The get is wrapped separately so a list that shrinks between the size check and this
        // read still ends in a blank row rather than an exception.
        try {
            itemF = myApp.voiceMailListItemsArrayList.get(position);
        } catch (Exception e) {
            e.printStackTrace();

            holder2.mHeaderStr.setText("");
            holder2.mDocInfo.setText("");
            holder2.mCallTime.setText("");
            holder2.mCallDuration.setText("");
            holder2.mAbbreviation.setText("");
            holder2.mStatus.setImageResource(0);
            holder2.mStatus.setBackgroundResource(0);
            holder2.mContactPic.setImageResource(0);
            holder2.mContactPic.setBackgroundResource(0);
            holder2.mCheckbox.setVisibility(View.INVISIBLE);

            return;
        }

        // Records which item this holder now shows; the checkbox listener below captures itemF
        // directly.
        holder2.mItem = itemF;

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            holder2.mHeaderStr.setText("");
            holder2.mDocInfo.setText("");
            holder2.mCallTime.setText("");
            holder2.mCallDuration.setText("");
            holder2.mAbbreviation.setText("");
            holder2.mStatus.setImageResource(0);
            holder2.mStatus.setBackgroundResource(0);
            holder2.mContactPic.setImageResource(0);
            holder2.mContactPic.setBackgroundResource(0);
            holder2.mCheckbox.setVisibility(View.INVISIBLE);

            return;
        }

        // The row view is made non-clickable, so taps on its body are not handled as clicks;
        // selection is driven by the checkbox.
        holder2.mView.setClickable(false);

        // The listener is installed before setChecked below on purpose. A recycled holder still
        // carries the previous row's listener, and replacing it first means the setChecked call
        // updates this item's flag and background, not the old item's.
        holder2.mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    Log.d(TAG, "20210324 - isChecked: TRUE");

                    itemF.setIsSelectedFlag(1);

                    TypedValue typedValue = new TypedValue();
                    Resources.Theme theme = ma.getTheme();
                    // resolveAttribute with resolveRefs true follows the theme attribute to the
                    // drawable or color resource used as the selected card background.
                    theme.resolveAttribute(R.attr.bgColorCardView, typedValue, true);
                    holder2.mView.setBackgroundResource(typedValue.resourceId);
                } else {
                    Log.d(TAG, "20210324 - isChecked: FALSE");

                    itemF.setIsSelectedFlag(0);

                    holder2.mView.setBackgroundResource(android.R.color.transparent);
                }
            }
        });

        // Any non-zero flag counts as selected. Because the listener fires on setChecked, it also
        // rewrites the flag as 0 or 1 and sets the matching background.
        if (itemF.getIsSelectedFlag() == 0) {
            holder2.mCheckbox.setChecked(false);
        } else {
            holder2.mCheckbox.setChecked(true);
        }

        // State 0 draws the record dot tinted with the theme's textColor. SRC_IN keeps the icon's
        // shape and replaces its color with that tint.
        if (itemF.getState() == 0) {
            holder2.mStatus.setImageResource(R.drawable.ic_fiber_manual_record_black_24dp);

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = ma.getTheme();
            theme.resolveAttribute(R.attr.textColor, typedValue, true);
            int color = typedValue.data;

            holder2.mStatus.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            holder2.mStatus.setImageResource(R.drawable.ic_fiber_manual_record_black_24dp);

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = ma.getTheme();
            theme.resolveAttribute(R.attr.textColor, typedValue, true);
            int color = typedValue.data;

            holder2.mStatus.setColorFilter(android.R.color.transparent,PorterDuff.Mode.SRC_IN);
        }

        // contact name is an empty string when no contact is found
        String strNoDash = PhoneNumberUtils.stripSeparators(itemF.getStrPhoneNumber());

        // Without a contact name the number is shown through Lf_PhoneFormat.number. Otherwise the
        // name is shown, and the name's length later picks the avatar fallback.
        String strRawContactName = ma.retrieveContactName(strNoDash);
        if (strRawContactName.length() == 0) {
            String strPhNumFormat = Lf_PhoneFormat.number(strNoDash);

            holder2.mDocInfo.setText(strPhNumFormat);
        } else {
            holder2.mDocInfo.setText(strRawContactName);
        }

        // show circle shape for contact pic
        Bitmap dummy = null;
        try {
            InputStream inputStream = null;

            inputStream = openPhoto(strNoDash);
            // The initial is hidden first and shown again only in the fallback paths, so a
            // recycled row does not keep a stale letter over a real photo.
            holder2.mAbbreviation.setVisibility(View.INVISIBLE);

            if (inputStream != null) {
                // The stream is closed after decoding. If decoding yields null,
                // bitmapSqureToCircle throws on it and the catch below applies the same fallback
                // as a missing photo.
                dummy = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                holder2.mContactPic.setImageBitmap(bitmapSqureToCircle(dummy));
            } else {
                // Fallback picks the avatar from the name: for example "bob" gives "B", "#Alice"
                // gives "A", a bare "#" stays "#", and an empty name shows the plain gray icon
                // with no letter.
                if (strRawContactName.length() >= 1) {
                    holder2.mContactPic.setImageResource(R.drawable.ic_account_gray_abbreviation);

                    holder2.mAbbreviation.setVisibility(View.VISIBLE);


                    // show the first character of the contact name when no contact picture is found
                    String strAbbre = strRawContactName.substring(0,1);
                    holder2.mAbbreviation.setText(strAbbre.toUpperCase());
                    if (strRawContactName.startsWith("#")) { // skip a leading '#'
                        if (strRawContactName.length() >= 2) {
                            strAbbre = strRawContactName.substring(1,2);
                            holder2.mAbbreviation.setText(strAbbre.toUpperCase());
                        }
                    }
                } else {
                    holder2.mContactPic.setImageResource(R.drawable.ic_account_gray);
                }
            }
        } catch (Exception e) {
            // Mirrors the no-photo branch so a failed lookup, decode or close still ends with an
            // avatar or initial.
            e.printStackTrace();

            if (strRawContactName.length() >= 1) {
                holder2.mContactPic.setImageResource(R.drawable.ic_account_gray_abbreviation);

                holder2.mAbbreviation.setVisibility(View.VISIBLE);


                // show the first character of the contact name when no contact picture is found
                String strAbbre = strRawContactName.substring(0,1);
                holder2.mAbbreviation.setText(strAbbre.toUpperCase());
                if (strRawContactName.startsWith("#")) { // skip a leading '#'
                    if (strRawContactName.length() >= 2) {
                        strAbbre = strRawContactName.substring(1,2);
                        holder2.mAbbreviation.setText(strAbbre.toUpperCase());
                    }
                }
            } else {
                holder2.mContactPic.setImageResource(R.drawable.ic_account_gray);
            }
        }

        Long aa = itemF.getTimeStamp();
        Long bb = itemF.getTimeStamp() + itemF.getTimeDuration();
        String dd = String.valueOf(aa);
        String dd2 = String.valueOf(bb);


        // The call's start time comes from its timestamp, taken as epoch milliseconds by Date. It
        // is compared field by field with the current time below.
        Date creationMillis = new Date(itemF.getTimeStamp());

        // hh = 1-12, a = AM/PM
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat("YYYY/MM/dd hh:mm:ss", Locale.getDefault());

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Calendar DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which is why the branches
        // below test the values 1 to 7.
        int currentDayOfWeek = c.get(Calendar.DAY_OF_WEEK); //day of week
        int currentWeekOfMonth = c.get(Calendar.WEEK_OF_MONTH); //week of month
        int currentMonth = c.get(Calendar.MONTH);
        int currentYear = c.get(Calendar.YEAR);

        Calendar c2 = Calendar.getInstance();

        c2.setTime(creationMillis);
        int callDayOfWeek = c2.get(Calendar.DAY_OF_WEEK); //day of week
        int callWeekOfMonth = c2.get(Calendar.WEEK_OF_MONTH); //week of month
        int callMonth = c2.get(Calendar.MONTH);
        int callYear = c2.get(Calendar.YEAR);

        SimpleDateFormat sdfYesterdayYeah = new SimpleDateFormat("MM/dd   hh:mm:ss a", Locale.getDefault());

        // phone call end time
        Date creationMillis2 = new Date(Long.valueOf(dd2));
        Calendar c3 = Calendar.getInstance();
        c3.setTime(creationMillis2);

        String strCallDurationTimeFormat = "";

        // Duration is split into hours, minutes and seconds. For example 3725 gives hours 1,
        // minutes 125/60 = 2 and seconds 5, shown as " 1:02:05". 65 gives " 1:05", and zero or a
        // negative value gives " 0:00". %2d pads single digits with a space.
        long total_secs = (long) itemF.getTimeDuration();
        if (total_secs > 0) {
            int hours = (int) total_secs/3600; //3600 = 60*60
            if (hours > 0) {
                int minutes = (int)((total_secs%3600)/60);
                int seconds = (int)(total_secs%60);
                strCallDurationTimeFormat = String.format(Locale.US, "%2d:%02d:%02d", hours, minutes, seconds);
            } else { //hours == 0
                int minutes = (int)((total_secs%3600)/60);
                int seconds = (int)(total_secs%60);
                strCallDurationTimeFormat = String.format(Locale.US, "%2d:%02d", minutes, seconds);
            }
        } else {
            strCallDurationTimeFormat = String.format(Locale.US, "%2d:%02d", 0, 0);
        }

        // A call in the same year, month and week-of-month is labelled relative to today. For
        // example, with today a Wednesday (4) and the call on Monday (2), the difference of 2
        // picks the Monday label, while a difference of 1 shows the yesterday label. A call in any
        // other week, month or year shows the full month, day and time instead. The padding spaces
        // after each label differ by label.
        if (callYear == currentYear && callMonth == currentMonth) {
            if (callWeekOfMonth == currentWeekOfMonth) {
                if (currentDayOfWeek == callDayOfWeek) {
                    holder2.mCallTime.setText(ma.getString(R.string.date_today) + "        " + sdf.format(creationMillis));
                } else if ((currentDayOfWeek - callDayOfWeek) >= 1) {
                    if ((currentDayOfWeek -callDayOfWeek) == 1) {
                        holder2.mCallTime.setText(ma.getString(R.string.date_yesterday) + "    " + sdf.format(creationMillis));
                    } else if (callDayOfWeek == 1) {
                        holder2.mCallTime.setText(ma.getString(R.string.date_sunday) + "       " + sdf.format(creationMillis));
                    } else if (callDayOfWeek == 2) {
                        holder2.mCallTime.setText(ma.getString(R.string.date_monday) + "       " + sdf.format(creationMillis));
                    } else if (callDayOfWeek == 3) {
                        holder2.mCallTime.setText(ma.getString(R.string.date_tuesday) + "      " + sdf.format(creationMillis));
                    } else if (callDayOfWeek == 4) {
                        holder2.mCallTime.setText(ma.getString(R.string.date_wednesday) + "    " + sdf.format(creationMillis));
                    } else if (callDayOfWeek == 5) {
                        holder2.mCallTime.setText(ma.getString(R.string.date_thursday) + "     " + sdf.format(creationMillis));
                    } else if (callDayOfWeek == 6) {
                        holder2.mCallTime.setText(ma.getString(R.string.date_friday) + "       " + sdf.format(creationMillis));
                    } else if (callDayOfWeek == 7) {
                        holder2.mCallTime.setText(ma.getString(R.string.date_saturday) + "     " + sdf.format(creationMillis));
                    }
                }
            } else { // different week of the month
                holder2.mCallTime.setText(sdfYesterdayYeah.format(creationMillis));
            }
        } else { // different month or year
            holder2.mCallTime.setText(sdfYesterdayYeah.format(creationMillis));
        }

        holder2.mCallDuration.setText(strCallDurationTimeFormat);


        // Reads the FLAG_DEBUGGABLE bit from the running application's info, so the branch depends
        // on how the build was packaged, not on a runtime setting.
        boolean debuggable = ( 0 != ( ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) ) ;

        if (debuggable) {
            if (itemF.getStrHeaderString().length() >= 1) {
                holder2.mHeaderStr.setText(itemF.getStrHeaderString());
            } else {
                // placeholder header text in debug builds, alternating by position
                if (position % 2 == 0) {
                    holder2.mHeaderStr.setText("Welcome and thank you for calling Los Angeles. ...");
                } else {
                    holder2.mHeaderStr.setText("Welcome and thank you for calling Los Angeles. International Airport for further information. You may also log into our website www.lax.com ...");
                }
            }

        } else {
            // Release builds show the stored header as is, including an empty string.
            holder2.mHeaderStr.setText(itemF.getStrHeaderString());
        }



    }


    /**
     * The count comes from the application list, not mItems, so onItemMove and onItemDismiss must
     * change that list for the displayed rows to change.
     */
    @Override
    public int getItemCount() {
        return myApp.voiceMailListItemsArrayList.size();
    }

    /**
     * A drag from fromPosition to toPosition is done as a run of adjacent swaps on both lists. For
     * example, moving 1 to 3 swaps (1,2) then (2,3), so the dragged item lands at 3 and the items
     * formerly at 2 and 3 shift up to 1 and 2.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mItems, i, i + 1);
                Collections.swap(myApp.voiceMailListItemsArrayList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mItems, i, i - 1);
                Collections.swap(myApp.voiceMailListItemsArrayList, i, i - 1);
            }
        }
        // This adapter animates the single move. The second adapter held on the application object
        // is then fully refreshed on the UI thread, and any exception there, for instance when it
        // is not set, is printed and ignored.
        notifyItemMoved(fromPosition, toPosition);

        MainActivity ma = MainActivity.instance();
        if (ma == null) { return; }

        final MyApplication myApp = (MyApplication) ma.getApplicationContext();

        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    myApp.adapter_voiceMail.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Swipe removal: mItems loses the entry by index, while the application list is resolved to
     * the item at the same index and then removed by object, so remove(Object) drops the first
     * element equal to it.
     */
    @Override
    public void onItemDismiss(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);

        MainActivity ma = MainActivity.instance();
        if (ma == null) { return; }

        MyApplication myApp = (MyApplication) ma.getApplicationContext();

        VoiceMailListItems dismissedItem = myApp.voiceMailListItemsArrayList.get(position);

        // remove item in myApp list as well
        myApp.voiceMailListItemsArrayList.remove(dismissedItem);
        try {
            myApp.adapter_voiceMail.notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With at least one entry left, the main voicemail list is shown and its empty placeholder
        // hidden; nothing is changed here when the list becomes empty.
        if (myApp.voiceMailListItemsArrayList.size() >= 1) {
            myApp.recyclerView_voiceMail.setVisibility(View.VISIBLE);
            myApp.emptyView_voiceMail.setVisibility(View.GONE);
        }

        Log.d("20200812", "onItemDismiss : " + position);
    }




    /**
     * Looks up each row's views once at creation so binding only sets values. mItem is assigned on
     * every bind.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {

        public final View mView;

        public final AppCompatCheckBox mCheckbox;
        public final AppCompatImageView mStatus;
        public final AppCompatImageView mContactPic;
        public final AppCompatTextView mDocInfo;
        public final AppCompatTextView mCallTime;
        public final AppCompatTextView mCallDuration;

        public final AppCompatTextView mAbbreviation;
        public final AppCompatTextView mHeaderStr;

        public VoiceMailListItems mItem;

        public ViewHolder2(View view) {
            super(view);
            mView = view;

            mCheckbox = (AppCompatCheckBox) mView.findViewById(R.id.checkbox_voicemail_edit);
            mStatus = (AppCompatImageView) view.findViewById(R.id.imageview_voicemail_edit_status);
            mContactPic = (AppCompatImageView) mView.findViewById(R.id.imageview_voicemail_edit_contact_pic);
            mDocInfo = (AppCompatTextView) mView.findViewById(R.id.textview_voicemail_edit_doc_info);
            mCallTime = (AppCompatTextView) mView.findViewById(R.id.textview_voicemail_edit_call_time);
            mCallDuration = (AppCompatTextView) mView.findViewById(R.id.textview_voicemail_edit_call_duration);


            mAbbreviation = (AppCompatTextView) view.findViewById(R.id.voicemail_edit_phone_name_abbreviation);
            mHeaderStr = (AppCompatTextView) view.findViewById(R.id.textview_voicemail_edit_header_str);

        }

    }



    /**
     * Position 1 reports type 1 and every other position type 2. onCreateViewHolder ignores the
     * type, so it only decides which recycling pool a holder goes back to.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Looks up the number in the contacts phone lookup table, takes the first matching contact id
     * and opens that contact's photo stream. It returns null when there is no MainActivity, the
     * number is null or empty, no contact matches, there is no photo, or anything throws. A
     * non-null stream must be closed by the caller.
     */
    public InputStream openPhoto(String contactNumber) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) { return null; }

        if (contactNumber == null) {
            return null;
        }

        if (contactNumber.length() <= 0 ) {
            return null;
        }

        try {
            Uri lookupUri= Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
            String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
            Cursor cursor = null;
            cursor = MainActivity.instance().getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
            try {
                String contactId = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                    }
                    // The cursor is set to null after closing so the finally block does not close
                    // it a second time.
                    cursor.close();
                    cursor = null;
                }
                if (contactId == null) {
                    return null;
                }
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(ma.getContentResolver(), uri);
                return input;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Static variant of the lookup that returns a decoded Bitmap. It starts from the bundled
     * account-circle drawable and keeps it when no contact matches or the contact has no photo
     * stream. Unlike openPhoto, the loop keeps the id of the last matching row.
     */
    public static Bitmap retrieveContactPhoto(Context context, String strNumber) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri lookupUri= Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(strNumber));
        String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_account_circle_black_24dp);

        Cursor cursor= contentResolver.query(lookupUri,mPhoneNumberProjection, null, null, null);
        String contactId = null;
        if(cursor !=null) {
            if (cursor.moveToFirst()) {
                do{
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                } while(cursor.moveToNext());
            }

            cursor.close();
        }
        if (contactId == null) {
            return photo;
        }

        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));
            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Masks the bitmap to a circle of diameter min(width, height), centered, in a same-size
     * ARGB_8888 output. For example, for 200x100 the circle is centered at (100,50) with radius
     * 50. The opaque circle is drawn first, and SRC_IN then keeps source pixels only where it
     * covers, so the corners stay transparent and only the paint's alpha matters.
     */
    public Bitmap bitmapSqureToCircle(Bitmap bitmap) {
        Bitmap output;
        output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Same masking for a drawable resource decoded through MainActivity's resources, except the
     * radius is width/2, so a tall image gives a circle that spans the full width.
     */
    public Bitmap bitmapSqureToCircle(int drawable) {
        Bitmap circularBitmap = BitmapFactory.decodeResource(MainActivity.instance().getResources(), drawable);
        Bitmap output;
        output = Bitmap.createBitmap(circularBitmap.getWidth(), circularBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, circularBitmap.getWidth(), circularBitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(circularBitmap.getWidth() / 2, circularBitmap.getHeight() / 2,
                circularBitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(circularBitmap, rect, rect, paint);
        return output;
    }

    /**
     * Inserts a new row into the external images table with a fixed title and description, and
     * returns the Uri that the insert gives back.
     */
    private Uri getImageUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Title");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return uri;
    }

}
