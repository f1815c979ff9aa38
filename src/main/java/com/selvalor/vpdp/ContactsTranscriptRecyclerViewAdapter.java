/*
 * Builds the rows of a call transcript list in a RecyclerView. Binding, the row count and drag
 * reordering all use myApp.contactsTranscriptListItemsArrayList by position; the list passed to
 * the constructor is only copied into mItems. Each bound row shows a contact name or number, a
 * relative start time, a duration, a call-type icon with its tint, a contact photo or letter badge
 * and a caption icon. Each row also gets handlers: a tap sends the number to the keypad tab, a
 * long press copies a number to the clipboard, and tapping the caption area opens a caption
 * fragment. Contact lookups and theme values come from MainActivity.instance(), and most steps
 * stop when it is null.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ContactsTranscriptListItems}.
 */
public class ContactsTranscriptRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContactsTranscriptItemTouchHelperAdapter {

    public ContactsTranscriptFragment.OnListFragmentInteractionListener mListener;
    public OnStartDragListener mDragStartListener;

    /**
     * Shared application object, taken from MainActivity's application context. It holds the list
     * the rows are read from, the keypad fields and fragment, the caption user number and the
     * caption item fields written by the handlers.
     */
    public MyApplication myApp;

    private final static String TAG =
            ContactsTranscriptRecyclerViewAdapter.class.getSimpleName();

    /**
     * Filled only by the constructor, as a new list holding the caller's items. Later changes to
     * the caller's list object do not reach it, but the items are the same objects.
     */
    public ArrayList<ContactsTranscriptListItems> mItems;
    public ArrayList<ContactsTranscriptListItems> mItemsOrig;
    public ArrayList<ContactsTranscriptListItems> mItemsFiltered;

    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    /**
     * Listeners are stored before the activity check, so they are set even when myApp is not. If
     * MainActivity.instance() is null, or the cast to MyApplication fails, myApp stays null.
     * getItemCount and binding read myApp without a check, so the activity must exist when the
     * adapter is built.
     */
    public ContactsTranscriptRecyclerViewAdapter(ArrayList<ContactsTranscriptListItems> items,
                                     ContactsTranscriptFragment.OnListFragmentInteractionListener listener,
                                     OnStartDragListener dragListener) {
        mItems = new ArrayList<ContactsTranscriptListItems>();
        if(items != null) {
            mItems.addAll(items);
        }
        mListener = listener;
        mDragStartListener = dragListener;
        MainActivity ma = MainActivity.instance();
        if(ma == null) return;
        try {
            myApp = (MyApplication) ma.getApplicationContext();
        } catch(Exception ex) {
            ex.printStackTrace();
            myApp = null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, and attach is false because
        // RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contacts_transcript_item, parent, false);
        return new ViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates ViewHolder2, and getItemViewType
        // returns one constant type.
        this.initLayoutViewHolder2((ViewHolder2)holder, position);
        android.util.Log.d(TAG, "20190122 - onBindViewHolder: ContactsTranscriptListItems : " + position);
    }

    /**
     * Looks up the row's views once per holder so that rebinding a recycled row skips
     * findViewById. mItem is set on each bind and is read later by the caption click and the keep
     * and caption checks.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder
    {
        public ContactsTranscriptListItems mItem;
        public final View mView;
        public final AppCompatTextView contactsTranscript_phone_number;
        public final AppCompatTextView contactsTranscript_call_time;
        public final AppCompatTextView contactsTranscript_call_duration;
        public final AppCompatImageView contactsTranscript_call_type;
        public final AppCompatImageView contactsTranscript_contact_pic;
        public final AppCompatImageView contactsTranscript_caption_view;
        public final LinearLayoutCompat linearlayout_contactsTranscript_caption_view;
        public final AppCompatTextView contactsTranscript_phone_name_abbreviation;

        public ViewHolder2(View view)
        {
            super(view);
            mView = view;
            contactsTranscript_phone_number = (AppCompatTextView)view.findViewById(R.id.contacts_transcript_phone_number);
            contactsTranscript_call_time = (AppCompatTextView)view.findViewById(R.id.contacts_transcript_call_time);
            contactsTranscript_call_duration = (AppCompatTextView)view.findViewById(R.id.contacts_transcript_call_duration);
            contactsTranscript_call_type = (AppCompatImageView)view.findViewById(R.id.contacts_transcript_call_type);
            contactsTranscript_contact_pic = (AppCompatImageView)view.findViewById(R.id.contacts_transcript_contact_pic);
            contactsTranscript_caption_view = (AppCompatImageView)view.findViewById(R.id.contacts_transcript_caption_view);
            linearlayout_contactsTranscript_caption_view = (LinearLayoutCompat)view.findViewById(R.id.linearlayout_contacts_transcript_caption_view);
            contactsTranscript_phone_name_abbreviation = (AppCompatTextView)view.findViewById(R.id.contacts_transcripts_phone_name_abbreviation);
        }
    }

    /**
     * id is the adapter position and indexes the shared myApp list, not mItems. Each call resets
     * or overwrites most views, because recycled holders still carry the last row's content.
     */
    private void initLayoutViewHolder2(final ViewHolder2 holder, int id)
    {
        ContactsTranscriptListItems item = null;
        try {
            // An out-of-range position or a null myApp throws here and is caught. The method then
            // returns, and the holder keeps whatever a previous bind put in it.
            item = myApp.contactsTranscriptListItemsArrayList.get(id);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        if(item == null) {
            return;
        }
        // Effectively-final copy so the click and long-click listeners below can capture the bound
        // item.
        final ContactsTranscriptListItems finalItem = item;

        MainActivity ma = MainActivity.instance();
        if(ma == null) return;

        // The row text is first set to the formatted number, then replaced below by a name, a
        // label or the number again.
        holder.mItem = item;
        holder.contactsTranscript_phone_number.setText(Lf_PhoneFormat.number(item.getPhoneNumber()));
        // This formatted number is used for the name lookup. The photo lookup further down uses
        // the phoneNumber variable, which holds this value unless flag3 replaces it.
        final String phoneNumber0 = Lf_PhoneFormat.number(item.getPhoneNumber());
        String name = ma.retrieveContactName(phoneNumber0);

        String phoneNumber = phoneNumber0;
        // A non-empty flag3 takes the place of the phone number for the name lookup, the displayed
        // text and the photo lookup. getFlag3 must not return null here. The value "System", in
        // any case, shows a fixed label instead of a name or number.
        if(item.getFlag3().length() > 0) {
            phoneNumber = Lf_PhoneFormat.number(item.getFlag3());

            name = ma.retrieveContactName(phoneNumber);

            if(item.getFlag3().equalsIgnoreCase("System")) {
                holder.contactsTranscript_phone_number.setText("Voicemail System");
            } else {
                // name.length() needs retrieveContactName to return a non-null string. An empty
                // name falls back to the formatted number.
                if(name.length() > 0) {
                    holder.contactsTranscript_phone_number.setText(name);
                } else {
                    holder.contactsTranscript_phone_number.setText(Lf_PhoneFormat.number(phoneNumber));
                }
            }
        } else {
            if (name.length() > 0) {
                holder.contactsTranscript_phone_number.setText(name);
            } else {
                holder.contactsTranscript_phone_number.setText(Lf_PhoneFormat.number(phoneNumber));
            }
        }

        Long startDate = item.getDateTimeStart();
        Long endDate = item.getDateTimeEnd();

        String startDateS = String.valueOf(startDate);
        String endDateS = String.valueOf(endDate);

        // The start and end values go from Long to String and back to Long. A null start or end
        // turns into the text "null", and Long.valueOf then throws.
        Date startDate2 = new Date(Long.valueOf(startDateS));
        SimpleDateFormat sdf2ME = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());

        // Calendar fields for the current moment. These are compared with the call's start below
        // to pick Today, Yesterday, a weekday name or a full date.
        Calendar signInCal = Calendar.getInstance();
        Date signInDt = new Date();
        signInCal.setTime(signInDt);
        int A_signInDayOfWeek = signInCal.get(Calendar.DAY_OF_WEEK);
        // Holds the week of the month, despite the variable name. Both sides use WEEK_OF_MONTH, so
        // the comparison at the relative-label step is consistent.
        int A_signInWeekOfYear = signInCal.get(Calendar.WEEK_OF_MONTH);
        int A_signInMonth = signInCal.get(Calendar.MONTH);
        int A_signInYear = signInCal.get(Calendar.YEAR);

        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(startDate2);

        int dayOfWeek = dateCal.get(Calendar.DAY_OF_WEEK);
        int weekOfYear = dateCal.get(Calendar.WEEK_OF_MONTH);
        int month = dateCal.get(Calendar.MONTH);
        int year = dateCal.get(Calendar.YEAR);

        // Used for calls outside the current week. The wide gap separates the date from the time.
        SimpleDateFormat sdfME = new SimpleDateFormat("MM/dd/yyyy     hh:mm:ss a", Locale.getDefault());
        Date endDate2 = new Date(Long.valueOf(endDateS));
        Calendar endDateA = Calendar.getInstance();
        endDateA.setTime(endDate2);

        // Milliseconds between end and start. Zero or a negative value falls into the 0:00 branch
        // below.
        Long durationTemp = Long.valueOf(endDateS) - Long.valueOf(startDateS);

        // Call duration in milliseconds, shown as [h:]mm:ss
        String duration = null;
        // Worked example: 3,725,000 ms gives hours 1, minutes 2 and seconds 5, so the text is "
        // 1:02:05   ". A 65,000 ms call gives " 1:05   ". %2d pads a one-digit leading value with
        // a space, and the trailing spaces are part of the shown text.
        if(durationTemp > 0) {
            int seconds = (int) (durationTemp / 1000) % 60;
            int minutes = (int) ((durationTemp / (1000 * 60)) % 60);
            int hours = (int) (durationTemp / (1000 * 60 * 60));

            if(hours > 0) {
                duration = String.format(Locale.US, "%2d:%02d:%02d   ", hours, minutes, seconds);
            } else if (hours == 0) {
                duration = String.format(Locale.US, "%2d:%02d   ", minutes, seconds);
            }
        } else {
            duration = String.format(Locale.US, "%2d:%02d   ", 0, 0);
        }

        // Relative labels are used only when year, month and week of month all match the current
        // date. Any other start date shows the full date and time. A call from the last day of the
        // previous month, for example, gets the full date rather than "Yesterday".
        if(A_signInYear == year && A_signInMonth == month) {
            if(A_signInWeekOfYear == weekOfYear) {
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). If the call's day is later in
                // the same week than today, no branch here sets the text.
                if(A_signInDayOfWeek == dayOfWeek) {
                    //Today
                    holder.contactsTranscript_call_time.setText(ma.
                            getString(R.string.date_today) + "        " + sdf2ME.format(startDate2));
                } else if (A_signInDayOfWeek > dayOfWeek) {
                    // Example: today Wednesday (4) and the call Tuesday (3) gives a difference of
                    // 1, so "Yesterday". A call on Monday (2) gives a difference of 2 and takes
                    // the weekday-name branch, showing Monday.
                    if((A_signInDayOfWeek - dayOfWeek) == 1) {
                        //Yesterday
                        holder.contactsTranscript_call_time.setText(ma.
                                getString(R.string.date_yesterday) + "    " + sdf2ME.format(startDate2));
                    } else {
                        // The padding after each label differs so that the times line up under
                        // labels of different lengths.
                        if(dayOfWeek == 1) {
                            holder.contactsTranscript_call_time.setText(ma.
                                    getString(R.string.date_sunday) + "       " + sdf2ME.format(startDate2));
                        } else if(dayOfWeek == 2) {
                            holder.contactsTranscript_call_time.setText(ma.
                                    getString(R.string.date_monday) + "       " + sdf2ME.format(startDate2));
                        } else if(dayOfWeek == 3) {
                            holder.contactsTranscript_call_time.setText(ma.
                                    getString(R.string.date_tuesday) + "      " + sdf2ME.format(startDate2));
                        } else if(dayOfWeek == 4) {
                            holder.contactsTranscript_call_time.setText(ma.
                                    getString(R.string.date_wednesday) + "    " + sdf2ME.format(startDate2));
                        } else if(dayOfWeek == 5) {
                            holder.contactsTranscript_call_time.setText(ma.
                                    getString(R.string.date_thursday) + "     " + sdf2ME.format(startDate2));
                        } else if(dayOfWeek == 6) {
                            holder.contactsTranscript_call_time.setText(ma.
                                    getString(R.string.date_friday) + "       " + sdf2ME.format(startDate2));
                        } else if(dayOfWeek == 7) {
                            holder.contactsTranscript_call_time.setText(ma.
                                    getString(R.string.date_saturday) + "     " + sdf2ME.format(startDate2));
                        }
                    }
                }
            } else {
                // Same month, but a different week of the month, so the full date format is used.
                holder.contactsTranscript_call_time.setText(sdfME.format(startDate2));
            }
        } else {
            holder.contactsTranscript_call_time.setText(sdfME.format(startDate2));
        }

        // duration is never null at this point. Every path through the branches above assigns it.
        holder.contactsTranscript_call_duration.setText(duration);


        /*
         * Item Clickable
         */
        holder.contactsTranscript_call_type.setVisibility(View.VISIBLE);
        // Visibility is reset because a recycled holder may have had these views hidden by an
        // earlier bind.
        holder.contactsTranscript_contact_pic.setVisibility(View.VISIBLE);
        holder.contactsTranscript_caption_view.setVisibility(View.VISIBLE);

        holder.mView.setClickable(true);
        // A tap stores the formatted number and its contact name in myApp, then selects the keypad
        // tab. After 150 ms it writes the same values into myApp.keypadFragment, which must be
        // non-null by then. The name here is looked up from the phone number even when flag3
        // changed the row's shown name.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MainActivity ma = MainActivity.instance();
                if(ma == null) return;

                myApp.keypadTextViewPhoneNumber = Lf_PhoneFormat.number(finalItem.getPhoneNumber());
                myApp.keypadTextViewPhoneName = ma.retrieveContactName(finalItem.getPhoneNumber());
                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                navView.setSelectedItemId(R.id.navigation_keypad);

                Log.cwd(TAG, "20210517 - 004");
                Log.cwd(TAG, "20210517 - 004 myApp.keypadTextViewPhoneNumber : " + myApp.keypadTextViewPhoneNumber);
                Log.cwd(TAG, "20210517 - 004 myApp.keypadTextViewPhoneName : " + myApp.keypadTextViewPhoneName);
                // The write to the keypad fragment is posted 150 ms after the tab switch rather
                // than done at once, so it runs after the switch has been handled.
                ma.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myApp.keypadFragment.setTextView_phoneNumber(
                                Lf_PhoneFormat.number(finalItem.getPhoneNumber()));
                        myApp.keypadFragment.setTextView_phoneName(
                                ma.retrieveContactName(finalItem.getPhoneNumber()));
                    }
                },150);
            }
        });

        // Each long press vibrates for 150 ms and copies one number. "System" in flag3 copies
        // myApp.captionUserNumber. Any other non-empty flag3 copies the formatted flag3. Otherwise
        // the row's formatted phone number is copied.
        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final MainActivity ma = MainActivity.instance();
                if(ma == null) return false;

                // phoneName is null-guarded, but the "System" test on the next line calls
                // getFlag3() again directly.
                String phoneName = finalItem.getFlag3();
                if(phoneName == null) phoneName = "";

                if(finalItem.getFlag3().equalsIgnoreCase("System")) {
                    Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                    if(vibrator != null) {
                        // VibrationEffect exists from API 26. Older versions use the millisecond
                        // vibrate overload with the same 150 ms length.
                        if (Build.VERSION.SDK_INT >= 26) {
                            vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(150);
                        }
                    }
                    // Listeners already run on the UI thread, so runOnUiThread runs this block at
                    // once instead of posting it.
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ClipboardManager clipboard = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text", myApp.captionUserNumber);
                            clipboard.setPrimaryClip(clip);
                            Toast toast = Toast.makeText(ma.getApplicationContext(), "Number copied to clipboard", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                } else if(phoneName.length() >= 1) {
                    Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                    if(vibrator != null) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(150);
                        }
                    }
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ClipboardManager clipboard = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text", Lf_PhoneFormat.number(
                                    finalItem.getFlag3()));
                            clipboard.setPrimaryClip(clip);
                            Toast toast = Toast.makeText(ma.getApplicationContext(), "Number copied to clipboard", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                } else {
                    Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                    if(vibrator != null) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(150);
                        }
                    }
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ClipboardManager clipboard = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text", Lf_PhoneFormat.number(
                                    finalItem.getPhoneNumber()));
                            clipboard.setPrimaryClip(clip);
                            Toast toast = Toast.makeText(ma.getApplicationContext(), "Number copied to clipboard", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }

                // Returning true marks the long press as handled, so the view's click listener
                // does not also run.
                return true;
            }
        });

        holder.linearlayout_contactsTranscript_caption_view.setClickable(true);
        holder.linearlayout_contactsTranscript_caption_view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity ma = MainActivity.instance();
                        if(ma == null) return;

                        // The bound item is stored in two myApp fields before the fragment is
                        // created, for the caption fragment to read.
                        myApp.contactsTranscriptListItems = holder.mItem;
                        myApp.contactTranscriptCaptionViewItem = holder.mItem;
                        ContactsTranscriptCaptionViewFragment captionViewFragment =
                                new ContactsTranscriptCaptionViewFragment();
                        final FragmentTransaction fragmentTransaction =
                                ma.getSupportFragmentManager().beginTransaction();
                        // The fragment is added on top of nav_host_fragment with a slide-in and no
                        // exit animation. Putting it on the back stack lets Back remove it.
                        // commitAllowingStateLoss commits even after the activity has saved its
                        // state, in which case the add is not restored.
                        fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                        fragmentTransaction.add(R.id.nav_host_fragment,
                                captionViewFragment,
                                ma.getString(R.string.title_contacts_transcript_caption_view));
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
        );
        // First pass: chooses the call-type image. Every path of the second pass below sets a
        // color filter, so only the images set here remain in effect. Incoming, voicemail and
        // outgoing calls with a flag3 get an image. Missed calls get their own image. Outgoing
        // calls without a flag3, and all other types, get no image in this pass.
        if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_IB)
        {
            holder.contactsTranscript_call_type.setImageResource(R.drawable.ic_phone_incoming_black_24dp);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = ma.getTheme();
            theme.resolveAttribute(R.attr.textColor, typedValue, true);
            @ColorInt int color = typedValue.data;
            holder.contactsTranscript_call_type.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_OB) {
            Log.cwd(TAG, "20211201 02 - item.getDirection() : ParameterID.MIPX_CALL_TYPE_OB");
            Log.cwd(TAG, "20211201 02 - item.getFlag3() : " + item.getFlag3());

            // An outgoing call with a non-empty flag3 shows the voicemail icon, matching the
            // voicemail label or flag3 text set for the row above.
            if(item.getFlag3().length() > 0) {
                holder.contactsTranscript_call_type.setImageResource(R.drawable.ic_tab_voicemail);
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = ma.getTheme();
                theme.resolveAttribute(R.attr.textColor, typedValue, true);
                @ColorInt int color = typedValue.data;
                holder.contactsTranscript_call_type.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = ma.getTheme();
                theme.resolveAttribute(R.attr.textColor, typedValue, true);
                @ColorInt int color = typedValue.data;

                holder.contactsTranscript_call_type.setColorFilter(android.R.color.transparent,
                        PorterDuff.Mode.SRC_IN);
            }
        } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_VOICE_MAIL) {
            Log.cwd(TAG, "20211201 02 - item.getDirection() : ParameterID.MIPX_CALL_TYPE_VOICE_MAIL");
            holder.contactsTranscript_call_type.setImageResource(R.drawable.ic_tab_voicemail);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = ma.getTheme();
            theme.resolveAttribute(R.attr.textColor, typedValue, true);
            @ColorInt int color = typedValue.data;
            holder.contactsTranscript_call_type.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_MISSED) {
            holder.contactsTranscript_call_type.setImageResource(R.drawable.ic_phone_missed_black_24dp);
            // The filter is cleared and then set again to red, so the missed icon ends up tinted
            // red.
            holder.contactsTranscript_call_type.clearColorFilter();
            holder.contactsTranscript_call_type.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
        } else {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = ma.getTheme();
            theme.resolveAttribute(R.attr.textColor, typedValue, true);
            @ColorInt int color = typedValue.data;
            holder.contactsTranscript_call_type.setColorFilter(android.R.color.transparent,
                    PorterDuff.Mode.SRC_IN);
        }

        // The letter badge is hidden and emptied on each bind. It becomes visible again only in
        // the no-photo branches below.
        holder.contactsTranscript_phone_name_abbreviation.setVisibility(View.INVISIBLE);
        holder.contactsTranscript_phone_name_abbreviation.setText("");
        // Looks up by phoneNumber, which is the formatted flag3 when one is present, otherwise the
        // row's own number. A null result covers no permission, no matching contact, no photo and
        // lookup errors.
        InputStream inputStream = openPhoto(phoneNumber);
        if(inputStream != null)
        {
            Bitmap bitmap = null;
            // The stream is decoded here on the binding call and then closed. If decoding yields
            // null, the picture view is left as it was.
            bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                // Cropped to a circle before display. The input must be roughly square for the
                // circle to fill it.
                bitmap = bitmapSqureToCircle(bitmap);
                holder.contactsTranscript_contact_pic.setImageBitmap(bitmap);
            }
        }
        else
        {
            holder.contactsTranscript_contact_pic.setImageResource(R.drawable.ic_account_gray);
            // With a name, the gray badge background shows the name's first character in upper
            // case. A name starting with "#" and at least two characters long uses the second
            // character instead, so "#alex" shows "A".
            if(name.length() >= 1) {
                holder.contactsTranscript_contact_pic.setImageResource(
                        R.drawable.ic_account_gray_abbreviation);
                holder.contactsTranscript_phone_name_abbreviation.setVisibility(View.VISIBLE);
                holder.contactsTranscript_phone_name_abbreviation.setText(name.substring(0,1)
                        .toUpperCase());

                if(name.startsWith("#") && name.length() >= 2){
                    holder.contactsTranscript_phone_name_abbreviation.setText(name.substring(1,2)
                            .toUpperCase());
                }
            }
            else if(PhoneNumberUtils.stripSeparators(
                    item.getPhoneNumber()).equalsIgnoreCase(
                            PhoneNumberUtils.stripSeparators(myApp.captionUserNumber)))
            {
                // Reached when no name was found and the row's number equals
                // myApp.captionUserNumber once separators are stripped from both. The badge then
                // shows "VM".
                holder.contactsTranscript_contact_pic.setImageResource(
                        R.drawable.ic_account_gray_abbreviation);
                holder.contactsTranscript_phone_name_abbreviation.setVisibility(View.VISIBLE);
                holder.contactsTranscript_phone_name_abbreviation.setText("VM");
            }
        }

        // The caption icon is taken from a theme attribute, so each theme can give its own
        // drawable. A keep flag of exactly 1 picks the lock variant.
        if(holder.mItem.getKeepFlag() == 1) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = ma.getTheme();
            theme.resolveAttribute(R.attr.recent_caption_view_lock, typedValue, true);
            holder.contactsTranscript_caption_view.setImageResource(typedValue.resourceId);
        } else {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = ma.getTheme();
            theme.resolveAttribute(R.attr.recent_caption_view, typedValue, true);
            holder.contactsTranscript_caption_view.setImageResource(typedValue.resourceId);
        }

        // An empty caption hides the icon but keeps its space (INVISIBLE). It also makes the
        // caption area not clickable. This must come after setOnClickListener above, because
        // setting a listener makes the view clickable again. getCaption must not return null.
        if(holder.mItem.getCaption().length() == 0)
        {
            holder.contactsTranscript_caption_view.setVisibility(View.INVISIBLE);
            holder.linearlayout_contactsTranscript_caption_view.setClickable(false);
        }
        else
        {
            holder.contactsTranscript_caption_view.setVisibility(View.VISIBLE);
            holder.linearlayout_contactsTranscript_caption_view.setClickable(true);
        }

        // TEXT COLOR
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's textColor attribute with references followed, so typedValue.data
        // holds the color int. This color is used for the tints and text colors below.
        Resources.Theme theme = ma.getTheme();
        theme.resolveAttribute(R.attr.textColor, typedValue, true);
        @ColorInt int color = typedValue.data;

        // Second pass, which sets the final tint. All three missed kinds, including robo and spam,
        // are red, even though only plain missed calls got the missed image above.
        if(holder.mItem.getDirection() == ParameterID.MIPX_CALL_TYPE_MISSED
                || holder.mItem.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED
                || holder.mItem.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED)
        {
            holder.contactsTranscript_call_type.setColorFilter(
                    ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
        }
        else if(holder.mItem.getDirection() == ParameterID.MIPX_CALL_TYPE_OB)
        {
            // An outgoing row with a flag3 sets the voicemail image again and tints it with the
            // theme color.
            if(item.getFlag3().length() > 0) {
                holder.contactsTranscript_call_type.setImageResource(R.drawable.ic_tab_voicemail);
                holder.contactsTranscript_call_type.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                holder.contactsTranscript_call_type.setColorFilter(
                        ContextCompat.getColor(ma, android.R.color.transparent), PorterDuff.Mode.SRC_IN);
            }
        }
        else if(holder.mItem.getDirection() == ParameterID.MIPX_CALL_TYPE_VOICE_MAIL)
        {
            holder.contactsTranscript_call_type.setImageResource(R.drawable.ic_tab_voicemail);
            holder.contactsTranscript_call_type.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        else
        {
            // Incoming calls, incoming spam or robo calls and any other type get the theme text
            // color as their tint.
            holder.contactsTranscript_call_type.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }


        //Set TextColor
        holder.contactsTranscript_phone_number.setTextColor(color);
        // All three texts start in the theme color. Only the number or name line is recolored
        // below by call type.
        holder.contactsTranscript_call_time.setTextColor(color);
        holder.contactsTranscript_call_duration.setTextColor(color);

        // Missed, spam incoming, spam missed and robo missed rows show the number or name in red.
        // Robo incoming rows keep the theme color, and every other type is set to it again.
        if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_MISSED)
        {
            holder.contactsTranscript_phone_number.setTextColor(ContextCompat.getColor(ma, R.color.Red));
        }
        else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_IB)
        {
            holder.contactsTranscript_phone_number.setTextColor(ContextCompat.getColor(ma, R.color.Red));
        }
        else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED)
        {
            holder.contactsTranscript_phone_number.setTextColor(ContextCompat.getColor(ma, R.color.Red));
        }
        else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_IB)
        {
            // Keeps the text color set above
        }
        else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED)
        {
            holder.contactsTranscript_phone_number.setTextColor(ContextCompat.getColor(ma, R.color.Red));
        }
        else
        {
            holder.contactsTranscript_phone_number.setTextColor(color);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A single constant view type, which the cast in onBindViewHolder relies on.
        return 2;
    }

    @Override
    public int getItemCount() {
        Log.d("20200830", "getItemCount() : " + mItems.size());
        // Row count comes from myApp.contactsTranscriptListItemsArrayList, the same list
        // initLayoutViewHolder2 reads by position. myApp must be set before the list is laid out,
        // and that list must change together with its notify calls. mItems is only logged here.
        return myApp.contactsTranscriptListItemsArrayList.size();
    }

    /**
     * Adjacent swaps shift every item in between by one. Moving from 1 to 4 swaps (1,2), (2,3) and
     * (3,4): the item ends at 4 and those at 2 to 4 move up to 1 to 3. The list binding reads is
     * reordered; mItems is not.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(myApp.contactsTranscriptListItemsArrayList, i, i + 1);
            }
        } else {
            // Moving from 4 to 1 swaps (4,3), (3,2) and then (2,1). The item ends at 1, and the
            // ones that were at 1 to 3 move down to 2 to 4.
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(myApp.contactsTranscriptListItemsArrayList, i, i - 1);
            }
        }
        // One notifyItemMoved with the original positions matches the net effect of the chain of
        // swaps, so the list animates a single move.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Returns Input stream so we can decode it to bitmap
     */
    public InputStream openPhoto(String phoneNumber) {
        MainActivity ma = MainActivity.instance();
        if(ma == null) return null;

        // Null or empty numbers return null before any query is made.
        if(phoneNumber == null) return null;
        if(phoneNumber.length() <= 0) return null;
        Uri contactUri = null;
        try {
            // PhoneLookup's filter URI matches contacts by phone number, with the number
            // URI-encoded into the path. Only the contact _ID from the first matching row is used.
            contactUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            String[] projection = {
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup._ID};
            String contactId = null;
            // Without contacts permission there is no photo
            if ((ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS)) != PackageManager.PERMISSION_GRANTED) {
                return null;
            } else {
                // A null cursor skips to the final return null. With no row, the cursor is closed
                // and null is returned.
                Cursor cursor = MainActivity.instance().getContentResolver().query(contactUri, projection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                    } else {
                        contactId = null;
                    }
                    cursor.close();
                    if (contactId == null) {
                        return null;
                    }
                    // Builds the contact's URI from its ID and opens its photo stream, which may
                    // be null when the contact has no photo. The caller must close a non-null
                    // stream. Any exception in these steps is swallowed, and null is returned.
                    Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));
                    return ContactsContract.Contacts.openContactPhotoInputStream(ma.getContentResolver(), photoUri);
                }
            }
        } catch(Exception ex) {
        }

        return null;
    }

    /**
     * Retrieve Contact Photo from Contacts using Content Resolver
     */
    public static Bitmap retrieveContactPhoto(Context context, String phoneNumber) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_account_circle_black_24dp);
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)) != PackageManager
                .PERMISSION_GRANTED) {
            return photo;
        }
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract
                            .PhoneLookup._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        if (contactId == null) {
            return photo;
        }
        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context
                            .getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long
                            (contactId)));
            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photo;
    }

    // Crops the bitmap to a circle of the same size
    public Bitmap bitmapSqureToCircle(Bitmap orgBmp) {
        // The output has the source's size and ARGB_8888, so its transparent corners can be
        // stored.
        Bitmap newBmp = Bitmap.createBitmap(orgBmp.getWidth(), orgBmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBmp);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, orgBmp.getWidth(), orgBmp.getHeight());
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent, so everything outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this paint matters. With SRC_IN, the bitmap drawn next is kept only
        // where this opaque circle was drawn.
        paint.setColor(0xFF424242);
// 비트맵 모양대로 그리기
        canvas.drawCircle(orgBmp.getWidth() / 2, orgBmp.getHeight() / 2, orgBmp
                .getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The circle is centered with radius width/2 using integer division. A 100x150 source gets
        // a circle of radius 50 centered at (50,75). A 150x100 source gets radius 75, cut off at
        // its top and bottom edges.
        canvas.drawBitmap(orgBmp, rect, rect, paint);
        return newBmp;
    }

    public Bitmap bitmapSqureToCircle(int id) {
        // Same crop as the Bitmap overload, but for a drawable resource id. It needs
        // MainActivity.instance() to be non-null and the resource to decode to a bitmap, since a
        // null orgBmp fails on getWidth.
        Bitmap orgBmp = BitmapFactory.decodeResource(MainActivity.instance().getResources(), id);
        Bitmap newBmp = Bitmap.createBitmap(orgBmp.getWidth(), orgBmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBmp);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, orgBmp.getWidth(), orgBmp.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
// 비트맵 모양대로 그리기
        canvas.drawCircle(orgBmp.getWidth() / 2, orgBmp.getHeight() / 2, orgBmp
                .getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(orgBmp, rect, rect, paint);
        return newBmp;
    }

    protected void sendEmail() {
        android.util.Log.i("Send email", "");
        String[] TO = {"recipient@mail.example"};
        String[] CC = {"copy@mail.example"};
        // Builds a send intent with fixed recipients, copy list, subject and body. setType below
        // replaces the type and clears the mailto data set here, so apps are matched on the
        // message/rfc822 type.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setDataAndType(Uri.parse("mailto:"), "text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Your subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Email message goes here");
        emailIntent.setType("message/rfc822");
        MainActivity ma = MainActivity.instance();
        if(ma == null) return;
        try {
            // The chooser lets the user pick an app. With none to handle it,
            // ActivityNotFoundException shows a short toast instead.
            ma.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            android.util.Log.d("20200811", "Finished sending email...");
        } catch (ActivityNotFoundException ex) {
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ma.getApplicationContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
