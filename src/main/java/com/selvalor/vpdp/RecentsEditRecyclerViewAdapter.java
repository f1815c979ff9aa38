/*
 * Binds the recent-calls list used in edit mode, where each row shows a caller label, when the
 * call was, its duration, a call-kind icon, a contact photo or initial, and a checkbox for
 * selection. Rows come from the constructor's list at first. Until a search filter has run,
 * getItemCount reloads them from the application-wide recents list; after that, mItems holds the
 * last filter result that publishResults copied in. Drag moves reorder only mItems. A swipe
 * dismissal removes the entry both here and from the application list, then updates the main
 * recents screen. Helpers open contact photos through the contacts provider, crop bitmaps to
 * circles and start an email chooser.
 */
package com.selvalor.vpdp;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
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
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Uses a single row kind, ViewHolder2. It is also the target of the drag and swipe callbacks and
 * supplies the search Filter.
 */
public class RecentsEditRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecentsEditItemTouchHelperAdapter, Filterable {
    public OnStartDragListener mDragStartListener;

    private static final String TAG = RecentsEditRecyclerViewAdapter.class.getSimpleName();
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    /**
     * Stored from the constructor; no method shown here calls it.
     */
    public RecentsEditFragment.OnListFragmentInteractionListener mListener;
    /**
     * The application object, which holds the shared recents list, the main recents adapter and
     * its views. It stays null when no MainActivity instance exists at construction or the cast
     * fails.
     */
    public MyApplication myApp;


    /**
     * The rows currently shown. Every position handed to bind, move and dismiss indexes this list,
     * so it must match what was last reported to RecyclerView.
     */
    public ArrayList<RecentsListItems> mItems=new ArrayList<>();
    /**
     * A snapshot of the application list, taken on the first filter call and reused as the search
     * source by every later query.
     */
    public ArrayList<RecentsListItems> mItemsOrig;
    /**
     * The last filter result. Once it is non-null, getItemCount stops reloading mItems from the
     * application list.
     */
    public ArrayList<RecentsListItems> mItemsFiltered;

    /**
     * Copies the given rows into the adapter's own list rather than keeping the caller's list, so
     * later clear calls on mItems do not empty the caller's list. A null list leaves the adapter
     * empty.
     */
    public RecentsEditRecyclerViewAdapter(ArrayList<RecentsListItems> items, RecentsEditFragment.OnListFragmentInteractionListener listener, OnStartDragListener dragListener) {
        super();
        if(items!=null) mItems.addAll(items);
        mListener = listener;
        mDragStartListener = dragListener;

        // Without a MainActivity instance the constructor returns before myApp is set.
        // getItemCount and the bind code read myApp later.
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        try {
            myApp = (MyApplication) ma.getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
            myApp = null;
        } // catch
    } // RecentsEditRecyclerViewAdapter constructor



    /**
     * Every row is inflated from the same layout, matching the constant view type returned by
     * getItemViewType.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recents_edit_item, parent, false);
        return new ViewHolder2(view);
    }


    /**
     * The cast is safe only because onCreateViewHolder never creates any other holder type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        initLayoutViewHolder2((ViewHolder2) holder, position);
        Log.d(TAG, "20190122 - onBindViewHolder: SettingsListItems : " + position);
    }


    /**
     * Fills one row in fixed stages: the label, the time text, a per-kind override of label and
     * time, the duration, the kind icon, a final icon tint, the photo or initial, the checkbox,
     * and finally the text colors. Later stages overwrite values set by earlier ones, so the order
     * matters when editing.
     */
    private void initLayoutViewHolder2(ViewHolder2 holder, int position) {
        RecentsListItems item;
        // A position outside mItems is logged and the row is left as it was, without any binding.
        try {
            item = this.mItems.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } // catch
        if (item == null) return;

        // Every later stage reads strings, colors and the theme from MainActivity. Without it, the
        // row stays unbound.
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        holder.mItem = item;

        // Separators are stripped before display, so a number such as "555-123-4567" shows as
        // "5551234567" unless a later branch formats it.
        String phoneNumber = PhoneNumberUtils.stripSeparators(item.getPhoneNumber());
        holder.recents_edit_phone_number.setText(phoneNumber);

        // A null name, an empty name and the placeholder "-" are all treated as no name, so the
        // checks below only need to test for length.
        String phoneName = item.getPhoneName();
        if (phoneName == null) phoneName = "";
        if (phoneName.length() == 0) phoneName = "";
        if (phoneName.equalsIgnoreCase("-")) phoneName = "";

        // The label is chosen in priority order. A non-empty flag3 wins: "System" shows "Voicemail
        // System", otherwise the contact name found for flag3 or else flag3 formatted. Next comes
        // the stored name, and last the formatted number.
        if (item.getFlag3().length() > 0) {
            if (item.getFlag3().equalsIgnoreCase("System")) {
                holder.recents_edit_phone_number.setText("Voicemail System");
            } else {
                final String strippedPhoneNumber = PhoneNumberUtils.stripSeparators(item.getFlag3());
                final String contactName = ma.retrieveContactName(strippedPhoneNumber);
                if (contactName.length() > 0) {
                    holder.recents_edit_phone_number.setText(contactName);
                } else {
                    holder.recents_edit_phone_number.setText(Lf_PhoneFormat.number(strippedPhoneNumber));
                } // else
            } // else
        } else if (phoneName.length() > 0) {
            holder.recents_edit_phone_number.setText(phoneName);
        } else {
            holder.recents_edit_phone_number.setText(Lf_PhoneFormat.number(phoneNumber));
        } // else

        // Start and end are epoch milliseconds, since they are passed straight to Date(long). The
        // string round trip converts them back to the same long values.
        Long time_start = item.getDateTimeStart();
        Long time_end = item.getDateTimeEnd();
        String time_start_string = String.valueOf(time_start);
        String time_end_string = String.valueOf(time_end);

        Date d1 = new Date(Long.valueOf(time_start_string));
        // Time of day with seconds and AM/PM marker, used after the relative-day words Today,
        // Yesterday and weekday names.
        SimpleDateFormat fmt_time = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
        Calendar cal_now = Calendar.getInstance();
        cal_now.setTime(new Date());

        // The relative-day check compares these four fields of the current moment with the same
        // fields of the call's start time.
        int cal_now_time_day = cal_now.get(Calendar.DAY_OF_WEEK);
        int cal_now_time_week = cal_now.get(Calendar.WEEK_OF_MONTH);
        int cal_now_time_month = cal_now.get(Calendar.MONTH);
        int cal_now_time_year = cal_now.get(Calendar.YEAR);

        Calendar cal_time = Calendar.getInstance();
        cal_time.setTime(d1);

        int cal_time_day = cal_time.get(Calendar.DAY_OF_WEEK);
        int cal_time_week = cal_time.get(Calendar.WEEK_OF_MONTH);
        int cal_time_month = cal_time.get(Calendar.MONTH);
        int cal_time_year = cal_time.get(Calendar.YEAR);

        String time_formatted = "";

        SimpleDateFormat formatter;

        // Locales whose name ends in "_KR" get year-first dates. Others get month-first, so a call
        // on 3 Feb 2021 shows as "02/03/2021" followed by five spaces and the time.
        String current_locale_string = Locale.getDefault().toString();
        if (current_locale_string.endsWith("_KR")) {
            formatter = new SimpleDateFormat("yyyy/MM/dd     hh:mm:ss a", Locale.getDefault());
        } else {
            formatter = new SimpleDateFormat("MM/dd/yyyy     hh:mm:ss a", Locale.getDefault());
        } // else

        Date d_end = new Date(Long.valueOf(time_end_string));
        Calendar cal_duration = Calendar.getInstance();
        cal_duration.setTime(d_end);
        String requiredFormat1 = "%2d:%02d";
        String requiredFormat2 = "%2d:%02d:%02d";
        String strDuration2 = null;

        // The difference is in milliseconds. For 3,725,000 ms: minutes = 62, seconds = 5000/1000 =
        // 5, hours = 1, then minutes becomes 2, giving " 1:02:05   ". Under an hour, 125,000 ms
        // gives " 2:05   ".
        Long timeDiffInSeconds = Long.valueOf(time_end_string) - Long.valueOf(time_start_string);
        if (timeDiffInSeconds > 0) {
            int minutes = (int) (timeDiffInSeconds / (60 * 1000));
            int seconds = (int) ((timeDiffInSeconds % (60 * 1000)) / 1000);
            int hours = minutes / 60;

            if (hours > 0) {
                minutes = minutes % 60;
                strDuration2 = String.format(Locale.US, requiredFormat2 + "   ", hours, minutes, seconds);
            } else if (hours == 0) {
                strDuration2 = String.format(Locale.US, requiredFormat1 + "   ", minutes, seconds);
            } // else if
        } else {
            long minutes = 0;
            long seconds = 0;
            strDuration2 = String.format(Locale.US, requiredFormat1 + "   ", minutes, seconds);
        } // else

        // Relative words are used only when the year, month and week of month all match now. Same
        // weekday gives Today, one day earlier gives Yesterday, and an earlier day in that week
        // gives its weekday name. Any other date shows the full date.
        if (cal_now_time_year == cal_time_year && cal_now_time_month == cal_time_month) {
            if (cal_now_time_week == cal_time_week) {
                if (cal_now_time_day == cal_time_day) {
                    // This wider-spaced text is replaced below, because each call-kind branch sets
                    // the call time to time_formatted, which uses three spaces.
                    holder.recents_edit_call_time.setText(ma.getString(R.string.date_today) +
                            "        " + fmt_time.format(d1));
                    time_formatted = ma.getString(R.string.date_today) +
                            "   " + fmt_time.format(d1);
                } else if (cal_now_time_day > cal_time_day) {
                    if (cal_now_time_day - cal_time_day == 1) {
                        holder.recents_edit_call_time.setText(ma.getString(R.string.date_yesterday) +
                                "    " + fmt_time.format(d1));
                        time_formatted = ma.getString(R.string.date_yesterday) +
                                "   " + fmt_time.format(d1);
                    } else {
                        // Calendar numbers weekdays from 1 for Sunday to 7 for Saturday. For
                        // example, now Thursday (5) and a call on Tuesday (3) differ by 2, so
                        // "Tuesday" is shown.
                        if (cal_time_day == 1) {
                            holder.recents_edit_call_time.setText(ma.getString(R.string.date_sunday) +
                                    "       " + fmt_time.format(d1));
                            time_formatted = ma.getString(R.string.date_sunday) +
                                    "   " + fmt_time.format(d1);
                        } else if (cal_time_day == 2) {
                            holder.recents_edit_call_time.setText(ma.getString(R.string.date_monday) +
                                    "       " + fmt_time.format(d1));
                            time_formatted = ma.getString(R.string.date_monday) +
                                    "   " + fmt_time.format(d1);
                        } else if (cal_time_day == 3) {
                            holder.recents_edit_call_time.setText(ma.getString(R.string.date_tuesday) +
                                    "      " + fmt_time.format(d1));
                            time_formatted = ma.getString(R.string.date_tuesday) +
                                    "   " + fmt_time.format(d1);
                        } else if (cal_time_day == 4) {
                            holder.recents_edit_call_time.setText(ma.getString(R.string.date_wednesday) +
                                    "    " + fmt_time.format(d1));
                            time_formatted = ma.getString(R.string.date_wednesday) +
                                    "   " + fmt_time.format(d1);
                        } else if (cal_time_day == 5) {
                            holder.recents_edit_call_time.setText(ma.getString(R.string.date_thursday) +
                                    "     " + fmt_time.format(d1));
                            time_formatted = ma.getString(R.string.date_thursday) +
                                    "   " + fmt_time.format(d1);
                        } else if (cal_time_day == 6) {
                            holder.recents_edit_call_time.setText(ma.getString(R.string.date_friday) +
                                    "       " + fmt_time.format(d1));
                            time_formatted = ma.getString(R.string.date_friday) +
                                    "   " + fmt_time.format(d1);
                        } else if (cal_time_day == 7) {
                            holder.recents_edit_call_time.setText(ma.getString(R.string.date_saturday) +
                                    "     " + fmt_time.format(d1));
                            time_formatted = ma.getString(R.string.date_saturday) +
                                    "   " + fmt_time.format(d1);
                        } // else if
                    } // else
                } // else if
            } else {
                // Same month but another week of the month, so the full date and time are used.
                holder.recents_edit_call_time.setText(formatter.format(d1));
                time_formatted = formatter.format(d1);
            } // else
        } else {
            holder.recents_edit_call_time.setText(formatter.format(d1));
            time_formatted = formatter.format(d1);
        } // else

        // For spam and robo kinds, a label equal to the localized placeholder is replaced by the
        // formatted number. A "Spam" or "Robo" prefix is added to the time when the stored name is
        // that placeholder or is empty.
        if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_IB) {
            if (holder.recents_edit_phone_number.getText().toString().equalsIgnoreCase(ma.getString(R.string.potential_spam))) {
                String phoneNumber1 = PhoneNumberUtils.stripSeparators(item.getPhoneNumber());
                holder.recents_edit_phone_number.setText(Lf_PhoneFormat.number(phoneNumber1));
            } // if

            // The prefix is added only when no real name was stored, so a named caller keeps a
            // plain time.
            if (phoneName.equalsIgnoreCase(ma.getString(R.string.potential_spam))) {
                time_formatted = "Spam" + "   " + time_formatted;
            } else if (phoneName.length() < 1) {
                time_formatted = "Spam" + "   " + time_formatted;
            } // else

            holder.recents_edit_call_time.setText(time_formatted);
            // This red is overwritten near the end of the method, where all three text views take
            // the theme text color.
            holder.recents_edit_call_time.setTextColor(ContextCompat.getColor(ma, R.color.Red));
        } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED) {
            if (holder.recents_edit_phone_number.getText().toString().equalsIgnoreCase(ma.getString(R.string.potential_spam))) {
                String phoneNumber1 = PhoneNumberUtils.stripSeparators(item.getPhoneNumber());
                holder.recents_edit_phone_number.setText(Lf_PhoneFormat.number(phoneNumber1));
            } // if

            if (phoneName.equalsIgnoreCase(ma.getString(R.string.potential_spam))) {
                time_formatted = "Spam" + "   " + time_formatted;
            } else if (phoneName.length() < 1) {
                time_formatted = "Spam" + "   " + time_formatted;
            } // else

            holder.recents_edit_call_time.setText(time_formatted);
            holder.recents_edit_call_time.setTextColor(ContextCompat.getColor(ma, R.color.Red));
        } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_IB) {
            // Same handling as the spam kinds, compared against the localized robo-call
            // placeholder instead.
            if (holder.recents_edit_phone_number.getText().toString().equalsIgnoreCase(ma.getString(R.string.robo_call))) {
                String phoneNumber1 = PhoneNumberUtils.stripSeparators(item.getPhoneNumber());
                holder.recents_edit_phone_number.setText(Lf_PhoneFormat.number(phoneNumber1));
            } // if

            if (phoneName.equalsIgnoreCase(ma.getString(R.string.robo_call))) {
                time_formatted = "Robo" + "   " + time_formatted;
            } else if (phoneName.length() < 1) {
                time_formatted = "Robo" + "   " + time_formatted;
            } // else

            holder.recents_edit_call_time.setText(time_formatted);
            holder.recents_edit_call_time.setTextColor(ContextCompat.getColor(ma, R.color.Orange));
        } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED) {
            if (holder.recents_edit_phone_number.getText().toString().equalsIgnoreCase(ma.getString(R.string.robo_call))) {
                String phoneNumber1 = PhoneNumberUtils.stripSeparators(item.getPhoneNumber());
                holder.recents_edit_phone_number.setText(Lf_PhoneFormat.number(phoneNumber1));
            } // if

            if (phoneName.equalsIgnoreCase(ma.getString(R.string.robo_call))) {
                time_formatted = "Robo" + "   " + time_formatted;
            } else if (phoneName.length() < 1) {
                time_formatted = "Robo" + "   " + time_formatted;
            } // else

            holder.recents_edit_call_time.setText(time_formatted);
            holder.recents_edit_call_time.setTextColor(ContextCompat.getColor(ma, R.color.Red));
        } else {
            // For any other kind the time text is set as is, and its color is resolved from the
            // theme's textColor attribute.
            holder.recents_edit_call_time.setText(time_formatted);

            TypedValue typedValue = new TypedValue();

            Resources.Theme theme = ma.getTheme();
            theme.resolveAttribute(R.attr.textColor, typedValue, true);
            @ColorInt int color = typedValue.data;
            holder.recents_edit_call_time.setTextColor(color);
        } // else

        // strDuration2 is set on every path above, since hours from a positive difference is never
        // negative.
        holder.recents_edit_call_duration.setText(strDuration2);

        holder.recents_edit_call_type.setVisibility(View.VISIBLE);
        holder.recents_edit_contact_pic.setVisibility(View.VISIBLE);

        // The click listener only looks up MainActivity and takes no action on a tap.
        holder.mView.setClickable(false);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity ma = MainActivity.instance();
            } // onClick
        }); // setOnCLickListener for mView


        // Chooses the icon by call kind. The tint set in each branch is replaced below, where a
        // single tint is applied by whether the kind is a missed one.
        if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_IB) {
            holder.recents_edit_call_type.setImageResource(R.drawable.ic_phone_incoming_black_24dp);
            holder.recents_edit_call_type.clearColorFilter();
        } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_OB) {
            // An outgoing call to the application's caption number, or one with a flag3 of ten or
            // more characters, gets the voicemail icon. Other outgoing calls get no image.
            if (item.getPhoneNumber().equalsIgnoreCase(myApp.captionUserNumber)) {
                holder.recents_edit_call_type.setImageResource(R.drawable.ic_tab_voicemail);
                holder.recents_edit_call_type.clearColorFilter();
            } else {
                String str = item.getFlag3();
                if (str == null) {
                    str = "";
                } // if
                final int len = str.length();
                if (len >= 10) {
                    holder.recents_edit_call_type.setImageResource(R.drawable.ic_tab_voicemail);
                    holder.recents_edit_call_type.clearColorFilter();
                } else {
                    // Resource 0 clears the image, so plain outgoing calls show no kind icon.
                    holder.recents_edit_call_type.setImageResource(0);
                    TypedValue typedValue = new TypedValue();
                    Resources.Theme theme = ma.getTheme();
                    theme.resolveAttribute(R.attr.textColor, typedValue, true);
                    @ColorInt int color = typedValue.data;
                    holder.recents_edit_call_type.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);
                    holder.recents_edit_call_type.clearColorFilter();
                } // else
            } // else
        } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_VOICE_MAIL) {
            holder.recents_edit_call_type.setImageResource(R.drawable.ic_tab_voicemail);
            holder.recents_edit_call_type.clearColorFilter();
        } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_MISSED) {
            holder.recents_edit_call_type.setImageResource(R.drawable.ic_phone_missed_black_24dp);
            holder.recents_edit_call_type.clearColorFilter();
            holder.recents_edit_call_type.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
        } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_IB) {
            holder.recents_edit_call_type.setImageResource(R.drawable.ic_phone_incoming_black_24dp);
            holder.recents_edit_call_type.clearColorFilter();
        } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED) {
            holder.recents_edit_call_type.setImageResource(R.drawable.ic_phone_missed_black_24dp);
            holder.recents_edit_call_type.clearColorFilter();
            holder.recents_edit_call_type.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
        } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_IB) {
            holder.recents_edit_call_type.setImageResource(R.drawable.ic_phone_incoming_black_24dp);
            holder.recents_edit_call_type.clearColorFilter();
        } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED) {
            holder.recents_edit_call_type.setImageResource(R.drawable.ic_phone_missed_black_24dp);
            holder.recents_edit_call_type.clearColorFilter();
            holder.recents_edit_call_type.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
        } else {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = ma.getTheme();
            theme.resolveAttribute(R.attr.textColor, typedValue, true);
            @ColorInt int color = typedValue.data;
            holder.recents_edit_call_type.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);
            holder.recents_edit_call_type.clearColorFilter();
        } // else

        // This is the final icon tint: red for the three missed kinds and the theme text color for
        // every other kind.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = ma.getTheme();
        theme.resolveAttribute(R.attr.textColor, typedValue, true);
        @ColorInt int color = typedValue.data;
        if (!(item.getDirection() == ParameterID.MIPX_CALL_TYPE_MISSED
                || item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED
                || item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED)) {
            holder.recents_edit_call_type.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            holder.recents_edit_call_type.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
        } // else

        // The photo is looked up by flag3 when it holds a number, by the call's own number when
        // flag3 is empty, and not at all when flag3 is "System".
        InputStream input = null;

        final String originalNumberString;

        if (item.getFlag3().length() > 0) {
            if (item.getFlag3().equalsIgnoreCase("System")) {
                input = null;
            } else {
                originalNumberString = item.getFlag3();
                final String strippedNumberString = PhoneNumberUtils.stripSeparators(originalNumberString);
                input = openPhoto(strippedNumberString);
            } // else
        } else {
            originalNumberString = item.getPhoneNumber();
            final String strippedNumberString = PhoneNumberUtils.stripSeparators(originalNumberString);
            input = openPhoto(strippedNumberString);
        } // else

        // The initial overlay is hidden first so that a recycled row does not keep a letter from
        // its previous item. Only the branches below show it again.
        holder.recents_edit_phone_name_abbreviation.setVisibility(View.INVISIBLE);

        // The stream is closed right after decoding. The contact picture is replaced only when
        // decoding produced a bitmap, which is then cropped to a circle.
        if (input != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            } // catch
            if (bitmap != null) {
                holder.recents_edit_contact_pic.setImageBitmap(bitmapSqureToCircle(bitmap));
            } // if
        } else { // if
            // Clears any tint left from a spam or robo row before the gray default icon is set.
            holder.recents_edit_contact_pic.setColorFilter(null);
            holder.recents_edit_contact_pic.setImageResource(R.drawable.ic_account_gray); // default

            // For calls to the caption number, the initial comes from flag3. "System" shows "V";
            // otherwise it is the first letter of the contact name found for flag3, and an empty
            // name falls back to the plain default icon.
            if (PhoneNumberUtils.stripSeparators(item.getPhoneNumber()).equalsIgnoreCase(
                    PhoneNumberUtils.stripSeparators(myApp.captionUserNumber))) {
                holder.recents_edit_contact_pic.setImageResource(R.drawable.ic_account_gray_abbreviation);
                holder.recents_edit_phone_name_abbreviation.setVisibility(View.VISIBLE);
                holder.recents_edit_phone_name_abbreviation.setText("V");
                if (item.getFlag3().equalsIgnoreCase("System")) {
                    holder.recents_edit_phone_name_abbreviation.setText("V");
                } else {
                    final String strippedNumberString = PhoneNumberUtils.stripSeparators(item.getFlag3());
                    InputStream input2 = openPhoto(strippedNumberString);
                    final String contactName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(item.getFlag3()));
                    if (contactName.length() > 0) {
                        // A leading "#" is skipped when the name has a second character, so
                        // "#team" shows "T". A name that is only "#" shows "#".
                        holder.recents_edit_phone_name_abbreviation.setText(contactName.substring(0, 1).toUpperCase());
                        if (contactName.startsWith("#") && contactName.length() >= 2) {
                            holder.recents_edit_phone_name_abbreviation.setText(contactName.substring(1, 2).toUpperCase());
                        } // if
                    } else { // contactName is empty
                        holder.recents_edit_phone_name_abbreviation.setText("");
                        holder.recents_edit_contact_pic.setImageResource(R.drawable.ic_account_gray); // default
                    } // else contactName is empty
                } // else item.getFlag3 != system
            } else if (phoneName.length() >= 1
                    && !phoneName.equalsIgnoreCase("Potential Spam")
                    && !phoneName.equalsIgnoreCase("Robo Call")) {
                // A stored name other than the two English placeholders shows its first letter in
                // upper case, with the same "#" rule as above.
                holder.recents_edit_contact_pic.setImageResource(R.drawable.ic_account_gray_abbreviation);
                holder.recents_edit_phone_name_abbreviation.setVisibility(View.VISIBLE);
                holder.recents_edit_phone_name_abbreviation.setText(phoneName.substring(0, 1).toUpperCase());
                if (phoneName.startsWith("#") && phoneName.length() >= 2) {
                    holder.recents_edit_phone_name_abbreviation.setText(phoneName.substring(1, 2).toUpperCase());
                } // if
            } else {
                // No photo and no usable name: spam and robo kinds get a tinted badge, red for
                // spam and missed robo and orange for incoming robo. Any other kind keeps the gray
                // default.
                holder.recents_edit_contact_pic.setImageResource(R.drawable.ic_account_gray); // default
                holder.recents_edit_phone_name_abbreviation.setText("");

                if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_IB) {
                    // The second resource replaces the first, so the later drawable is the one
                    // shown.
                    holder.recents_edit_contact_pic.setImageResource(R.drawable.spam_003);
                    holder.recents_edit_contact_pic.setImageResource(R.drawable.spam_006);
                    holder.recents_edit_contact_pic.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
                } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED) {
                    holder.recents_edit_contact_pic.setImageResource(R.drawable.spam_003);
                    holder.recents_edit_contact_pic.setImageResource(R.drawable.spam_006);
                    holder.recents_edit_contact_pic.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
                } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_IB) {
                    holder.recents_edit_contact_pic.setImageResource(R.drawable.robo_003);
                    holder.recents_edit_contact_pic.setImageResource(R.drawable.robo_006);
                    holder.recents_edit_contact_pic.setColorFilter(ContextCompat.getColor(ma, R.color.Orange), PorterDuff.Mode.SRC_IN);
                } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED) {
                    holder.recents_edit_contact_pic.setImageResource(R.drawable.robo_003);
                    holder.recents_edit_contact_pic.setImageResource(R.drawable.robo_006);
                    holder.recents_edit_contact_pic.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
                } // else if
            } // else
        } // else

        // The old listener is removed before setChecked. Otherwise, on a recycled holder, the
        // programmatic change would fire the previous item's listener and overwrite that item's
        // selection flag.
        holder.recents_edit_checkbox.setOnCheckedChangeListener(null);
        // Items with keepFlag 1 cannot be selected: their checkbox is unchecked, not clickable and
        // invisible. Other items show their stored selection.
        if (item.getKeepFlag() == 1) {
            holder.recents_edit_checkbox.setChecked(false);
            holder.recents_edit_checkbox.setClickable(false);
            holder.recents_edit_checkbox.setVisibility(View.INVISIBLE);
        } else {
            holder.recents_edit_checkbox.setVisibility(View.VISIBLE);
            holder.recents_edit_checkbox.setClickable(true);
            if (item.getIsSelectedFlag() == 1) {
                holder.recents_edit_checkbox.setChecked(true);
            } else {
                holder.recents_edit_checkbox.setChecked(false);
            } // else
        } // else

        // The listener captures this row's item, so a user toggle writes 1 or 0 into that item's
        // selection flag, which the edit screen can read later.
        holder.recents_edit_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    item.setIsSelectedFlag(1);
                } else {
                    item.setIsSelectedFlag(0);
                } // else
            } // onCheckedChanged
        }); // setOnCheckedChangeListener for recents_edit_checkbox

        // Resets all three text views to the theme text color, replacing the red or orange set on
        // the call time earlier. After this, only the number of a missed kind turns red.
        TypedValue typedValue2 = new TypedValue();
        Resources.Theme theme2 = ma.getTheme();
        theme2.resolveAttribute(R.attr.textColor, typedValue2, true);
        @ColorInt int color2 = typedValue.data;

        holder.recents_edit_phone_number.setTextColor(color2);
        holder.recents_edit_call_time.setTextColor(color2);
        holder.recents_edit_call_duration.setTextColor(color2);

        if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_MISSED) {
            holder.recents_edit_phone_number.setTextColor(ContextCompat.getColor(ma, R.color.Red));
        } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_IB) {
            // keeps the theme text color
        } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED) {
            holder.recents_edit_phone_number.setTextColor(ContextCompat.getColor(ma, R.color.Red));
        } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_IB) {
            // keeps the theme text color
        } else if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED) {
            holder.recents_edit_phone_number.setTextColor(ContextCompat.getColor(ma, R.color.Red));
        } // else if
    } // initLayoutViewHolder2


    /**
     * Until a filter has published results, each call discards mItems and refills it from the
     * application list, so the count always follows that list. Afterwards the filtered rows in
     * mItems are counted as they are.
     */
    @Override
    public int getItemCount() {
        if (mItemsFiltered == null) {
            mItems.clear();
            mItems = new ArrayList<>();
            if (this.myApp.recentsListItemsArrayList != null) {
                mItems.addAll(myApp.recentsListItemsArrayList);
            } // if
        } // if
        return this.mItems.size();
    } // getItemCount


    /**
     * Always returns the same type, so RecyclerView keeps one holder pool.
     */
    @Override
    public int getItemViewType(int position) {
        return 2;
    } // getItemViewtype


    /**
     * Caches the row's views once per inflated layout, so binding does not repeat findViewById.
     * mItem is the item most recently bound to it.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        public final View mView;
        public final AppCompatImageView recents_edit_contact_pic;
        public final AppCompatTextView recents_edit_phone_number;
        public final AppCompatTextView recents_edit_call_time;
        public final AppCompatTextView recents_edit_call_duration;
        public final AppCompatImageView recents_edit_call_type;
        public final AppCompatCheckBox recents_edit_checkbox;
        public final AppCompatTextView recents_edit_phone_name_abbreviation;
        public RecentsListItems mItem;

        public ViewHolder2(View view) {
            super(view);
            mView = view;
            recents_edit_checkbox = (AppCompatCheckBox) view.findViewById(R.id.recents_edit_checkbox);
            recents_edit_phone_number = view.findViewById(R.id.recents_edit_phone_number);
            recents_edit_call_time = view.findViewById(R.id.recents_edit_call_time);
            recents_edit_call_duration = view.findViewById(R.id.recents_edit_call_duration);
            recents_edit_call_type = view.findViewById(R.id.recents_edit_call_type);
            recents_edit_contact_pic = view.findViewById(R.id.recents_edit_contact_pic);
            recents_edit_phone_name_abbreviation = view.findViewById(R.id.recents_edit_phone_name_abbreviation);
        } // ViewHolder2
    } // class: ViewHolder2


    /**
     * Moves the item by adjacent swaps, which shifts the items in between by one. From 1 to 4, the
     * swaps are (1,2), (2,3) and (3,4), so the item ends at 4 and the old items 2 to 4 end at 1 to
     * 3.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.mItems, i, i+1);
            } // for
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.mItems, i, i - 1);
            } // for
        } // else
        // Only mItems is reordered. The application list keeps its order.
        notifyItemMoved(fromPosition, toPosition);
    } // onItemMove


    /**
     * Removes the row here and the same entry from the application list, wherever it sits there.
     * It then notifies the recents adapter and swaps between list
     * and empty view by the remaining count.
     */
    @Override
    public void onItemDismiss(int position) {
        // The list is changed before the notification, so RecyclerView sees a size one smaller
        // when it rebinds.
        RecentsListItems removed = mItems.remove(position);
        notifyItemRemoved(position);
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        // The entry is found in the application list by the item removed from mItems, since a
        // search leaves mItems in a different order.
        int appPosition = myApp.recentsListItemsArrayList.indexOf(removed);
        // indexOf returns -1 when the entry is not in the application list. Then nothing is
        // removed there and the main adapter is not notified.
        if (appPosition >= 0) myApp.recentsListItemsArrayList.remove(appPosition);
        try {
            if (myApp.adapter_recents != null && appPosition >= 0) {
                myApp.adapter_recents.notifyItemRemoved(appPosition);
            } // if
        } catch (Exception e) {
            e.printStackTrace();
        } // catch
        // The visibility follows the application list, not mItems, so after a search the main
        // screen reflects the true remaining count.
        if (myApp.recentsListItemsArrayList.size() >= 1) {
            myApp.recyclerView_recents.setVisibility(View.VISIBLE);
            myApp.emptyView_recents.setVisibility(View.GONE);
        } else {
            myApp.recyclerView_recents.setVisibility(View.GONE);
            myApp.emptyView_recents.setVisibility(View.VISIBLE);
        } // else
    } // onItemDismiss


    /**
     * Each call returns a new Filter, but all of them share the adapter's mItemsOrig snapshot and
     * mItemsFiltered result. performFiltering runs off the main thread and publishResults on it,
     * as usual for Filter.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The snapshot is built only when none exists yet. When the application list is
                // null, it becomes an empty list, so the loop below has something to iterate.
                if (mItemsOrig == null) {
                    mItemsOrig = myApp.recentsListItemsArrayList;
                    if (mItemsOrig == null) {
                        mItemsOrig = new ArrayList<>();
                        if (myApp.recentsListItemsArrayList != null) {
                            mItemsOrig.addAll(myApp.recentsListItemsArrayList);
                        } // if
                    } else {
                        // mItemsOrig still refers to the application's list here, so it is copied instead of cleared
                        mItemsOrig = new ArrayList<>();
                        if (myApp.recentsListItemsArrayList != null) {
                            mItemsOrig.addAll(myApp.recentsListItemsArrayList);
                        } // if
                    } // else
                } // if

                // An empty query selects every snapshot entry. Any other query keeps entries whose
                // lower-cased name, stripped number or stripped flag3 contains it.
                String phoneNumberToFind = charSequence.toString();
                if (phoneNumberToFind.isEmpty()) {
                    if (mItemsFiltered == null) {
                        mItemsFiltered = new ArrayList<>();
                        if (mItemsOrig != null) {
                            mItemsFiltered.addAll(mItemsOrig);
                        } // if
                    } else {
                        mItemsFiltered.clear();
                        mItemsFiltered = new ArrayList<>();
                        if (mItemsOrig != null) {
                            mItemsFiltered.addAll(mItemsOrig);
                        } // if
                    } // else
                } else {
                    // Each item is added at most once because the checks are chained. A query
                    // "555" matches a number "5551234567" even when the name does not contain it.
                    ArrayList<RecentsListItems> items = new ArrayList<>();
                    for (RecentsListItems item: mItemsOrig) {
                        phoneNumberToFind = phoneNumberToFind.toLowerCase();
                        final String phoneNameString = item.getPhoneName().toLowerCase();
                        final String phoneNumberString = PhoneNumberUtils.stripSeparators(item.getPhoneNumber());
                        final String actualNumberString = PhoneNumberUtils.stripSeparators(item.getFlag3());
                        if (phoneNameString.contains(phoneNumberToFind)) {
                            items.add(item);
                        } else if (phoneNumberString.contains(phoneNumberToFind)) {
                            items.add(item);
                        } else if (actualNumberString.contains(phoneNumberToFind)) {
                            items.add(item);
                        } // else if
                    } // for

                    // Creating a new list rather than reusing the old one means results handed out
                    // earlier are not changed by this call.
                    if (mItemsFiltered == null) {
                        mItemsFiltered = new ArrayList<>();
                        mItemsFiltered.addAll(items);
                    } else {
                        mItemsFiltered.clear();
                        mItemsFiltered = new ArrayList<>();
                        mItemsFiltered.addAll(items);
                    } // else
                } // else
                // The result carries a reference to mItemsFiltered, which publishResults copies
                // into a new mItems list.
                FilterResults filteredResults = new FilterResults();
                filteredResults.values = mItemsFiltered;
                return filteredResults;
            } // performFiltering

            // Asks the recents fragment, found by its title tag, to keep its search view visible.
            // It then replaces the shown rows with the filter result and redraws every row.
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                MainActivity ma = MainActivity.instance();
                if (ma != null) {
                    RecentsFragment recentsFragment = (RecentsFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_recents));
                    if (recentsFragment != null) {
                        recentsFragment.searchViewVisibility(true);
                    } // if
                } // if
                // The result is copied into a new list, so later edits to mItems, such as drag
                // moves, do not change mItemsFiltered.
                if (mItems == null) {
                    mItems = new ArrayList<>();
                    if (filterResults.values != null) {
                        mItems.addAll((ArrayList<RecentsListItems>) filterResults.values);
                    } // if
                } else {
                    mItems.clear();
                    mItems = new ArrayList<>();
                    if (filterResults.values != null) {
                        mItems.addAll((ArrayList<RecentsListItems>) filterResults.values);
                    } // if
                } // else
                notifyDataSetChanged();
            } // publishResults
        }; // Filter
    } // getFilter, Filterable


    /**
     * Looks up the contact whose phone matches the number and returns a stream of that contact's
     * photo, which the caller must close. It returns null for a missing activity, a null or empty
     * number, no match, a null cursor or any exception.
     */
    public InputStream openPhoto(String phNumber){
        MainActivity ma = MainActivity.instance();
        if (ma == null) return null;


        if (phNumber == null) return null;
        if (phNumber.length() <= 0) return null;
        try {
            // The number is URI-encoded before being appended to the phone lookup filter path, so
            // characters such as "+" or "#" reach the provider intact.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phNumber));
            String[] projection = new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID};
            String contactId = null;
            Cursor cursor =
                    ma.getContentResolver().query(
                            contactUri,
                            projection,
                            null,
                            null,
                            null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first matching contact's id is used.
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                }
                cursor.close();
                if (contactId == null) return null;
                long contactID = Long.valueOf(contactId);
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
                // This may be null when the contact has no photo, which callers treat the same as
                // no contact.
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(ma.getContentResolver(), uri);
                return input;
            } // if
        } catch (Exception e) {
            return null;
        } // catch
        return null;
    } // openPhoto


    /**
     * Returns the contact's photo, or a bundled default icon when there is no match, the contact
     * has no photo or reading fails. It needs only a Context, not MainActivity.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[]{
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts._ID
        };

        // The default is decoded first, so every early return and failed read still returns a
        // bitmap.
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_black_24dp);

        Cursor cursor =
                contentResolver.query(
                        uri,
                        projection,
                        null,
                        null,
                        null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The loop overwrites the id on each row, so with several matching contacts the
                // last row's id is used.
                do {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                } while (cursor.moveToNext());
            } // if
            cursor.close();
        } // if

        if (contactId == null) return photo;

        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));

            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } // if
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } // catch
        return photo;
    } // retrieveContactPhoto


    /**
     * Draws an opaque circle, then the bitmap with SRC_IN, which keeps bitmap pixels only where
     * the circle is opaque. For a 96×96 input the circle is centred at (48,48) with radius 48. The
     * radius uses the width, so a taller image keeps a circle of the width's size.
     */
    public Bitmap bitmapSqureToCircle(@NonNull Bitmap bitmap) {
        // create circle
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas, so everything outside the circle stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this color matters: under SRC_IN the result takes the bitmap's colors
        // wherever the circle was drawn.
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    } // bitmapSqureToCircle


    /**
     * Same circular crop as the Bitmap overload, applied to a decoded drawable resource. It
     * depends on a live MainActivity for resources.
     */
    public Bitmap bitmapSqureToCircle(int resId) {
        // create bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.instance().getResources(),
                resId);

        // create circle
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    } // bitmapSqureToCircle


    /**
     * Builds a send intent with fixed recipients, copy list, subject and body, and shows the
     * system chooser. When no app can handle it, a short toast is shown instead.
     */
    protected void sendEmail() {
        Log.i("Send email", "");

        MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        String[] TO = {"recipient@mail.example"};
        String[] CC = {"copy@mail.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setDataAndType(Uri.parse("mailto:"), "text/plain");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Your subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Email message goes here");

        // setType clears the mailto data set above, so the final intent carries only the
        // message/rfc822 type, and the chooser offers apps that accept that type.
        emailIntent.setType("message/rfc822");

        try {
            ma.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            Log.d("20200811", "Finished sending email...");
        } catch (ActivityNotFoundException ex) {
            // The toast is posted to the UI thread so it can be shown even when this method is
            // called from another thread.
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ma.getApplicationContext(),
                            "There is no email client installed.",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } // catch
    } // sendEmail
}
