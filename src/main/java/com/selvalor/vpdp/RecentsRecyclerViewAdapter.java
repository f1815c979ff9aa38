/*
 * Shows the recent-calls list, lets the user search it, and supports dragging rows to new
 * positions and swiping rows away. Binding a row works out a display name from the stored row or
 * from MainActivity's contact lookup, and writes any corrected name or flags back to the "call"
 * table through DBAdapter. It then formats the call time and duration and picks the icons, colors,
 * and either a contact photo or an initial. Three lists are shared between methods: mItems holds
 * the rows on screen, mItemsOrig is a fresh copy of myApp.recentsListItemsArrayList taken on every
 * filter pass, and mItemsFiltered holds the last filter result, which publishResults copies into
 * mItems. Most methods reach the activity through MainActivity.instance() and return early when it
 * is null.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import android.telephony.PhoneNumberUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * onItemMove and onItemDismiss implement RecentsItemTouchHelperAdapter, and getFilter implements
 * Filterable, which lets the search box narrow mItems.
 */
public class RecentsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
                                                                            RecentsItemTouchHelperAdapter,
                                                                            Filterable {
  private static final String TAG = RecentsRecyclerViewAdapter.class.getSimpleName();
  /**
   * Rows on screen right now. Binding indexes into this list and getItemCount returns its size, so
   * its length must match what the RecyclerView was last told about.
   */
  public ArrayList<RecentsListItems>    mItems;
  /**
   * Result of the most recent filter pass. It stays null until the first search. While it is null,
   * every getItemCount call rebuilds mItems from the application list.
   */
  public ArrayList<RecentsListItems>    mItemsFiltered;
  /**
   * Rebuilt at the start of each performFiltering from myApp.recentsListItemsArrayList, so a query
   * always searches the full list and never the already narrowed mItems.
   */
  public ArrayList<RecentsListItems>    mItemsOrig;
  public RecentsFragment.OnListFragmentInteractionListener mListener;
  public OnStartDragListener            mDragStartListener;
  /**
   * Set only when MainActivity existed at construction. The click handlers, getItemCount and the
   * filter all read fields through it.
   */
  public MyApplication                                            myApp;
  private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
  private ViewGroup.LayoutParams      paramsPhoneNumber      = null;
  /**
   * The only view type. getItemViewType always returns it, so every bind goes through
   * initLayoutViewHolder2.
   */
  private static final int TYPE_ITEM = 2;

  /**
   * Copies the given rows into a list owned by the adapter. Removing, reordering or replacing
   * entries in mItems therefore leaves the caller's list unchanged. A null list gives an empty
   * adapter.
   */
  public RecentsRecyclerViewAdapter(ArrayList<RecentsListItems> items,
                                    RecentsFragment.OnListFragmentInteractionListener listener,
                                    OnStartDragListener dragStartListener) {
    mItems = new ArrayList<RecentsListItems>();
    if(items != null) {
      mItems.addAll(items);
    }
    mListener          = listener;
    mDragStartListener = dragStartListener;
    MainActivity ma = MainActivity.instance();
    // With no activity, myApp stays null.
    if(ma == null) {
      return;
    }
    try {
      myApp = (MyApplication)ma.getApplicationContext();
    } catch (Exception e) {
      e.printStackTrace();
      myApp = null;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recents_item, parent, false);
    return new ViewHolder2(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // Always true, because getItemViewType returns TYPE_ITEM for every position.
    if ((getItemViewType(position)) == TYPE_ITEM) {
      initLayoutViewHolder2((ViewHolder2)holder, position);
    }
  }

  /**
   * Fills one recycled row in a fixed order. It settles the name (correcting stored data as it
   * goes), sets the top line and the time and duration strings, and applies the spam or robo
   * labels. It then attaches the tap, long-press and caption listeners, picks the call-type icon,
   * chooses a photo or initial, and sets the caption icon and text colors. Because holders are
   * reused, each path writes every view it owns; the three early exits blank all of them.
   */
  private void initLayoutViewHolder2(ViewHolder2 holder, final int position) {
    // A position past the end of mItems blanks the row, so a reused holder never shows another
    // call's data.
    if(position >= mItems.size()) {
      holder.recents_phone_number.setText("");
      holder.recents_call_time.setText("");
      holder.recents_call_duration.setText("");
      holder.recents_call_type.setImageResource(0);
      holder.recents_phone_name_abbreviation.setText("");
      holder.recents_contact_pic.setImageResource(0);
      holder.recents_caption_view.setImageResource(0);
      holder.recents_caption_view.setBackgroundResource(0);
      return;
    }
    RecentsListItems item;
    try {
      // Any failure reading the entry is handled like a missing row.
      item = mItems.get(position);
    } catch (Exception e) {
      e.printStackTrace();
      holder.recents_phone_number.setText("");
      holder.recents_call_time.setText("");
      holder.recents_call_duration.setText("");
      holder.recents_call_type.setImageResource(0);
      holder.recents_phone_name_abbreviation.setText("");
      holder.recents_contact_pic.setImageResource(0);
      holder.recents_caption_view.setImageResource(0);
      holder.recents_caption_view.setBackgroundResource(0);
      return;
    }
    if(item == null) {
      holder.recents_phone_number.setText("");
      holder.recents_call_time.setText("");
      holder.recents_call_duration.setText("");
      holder.recents_call_type.setImageResource(0);
      holder.recents_phone_name_abbreviation.setText("");
      holder.recents_contact_pic.setImageResource(0);
      holder.recents_caption_view.setImageResource(0);
      holder.recents_caption_view.setBackgroundResource(0);
      return;
    }
    // Without an activity the method stops here, leaving the holder's views as they already were.
    MainActivity ma = MainActivity.instance();
    if(ma == null) {
      return;
    }
    // Set before any database write, because those writes use holder.mItem.getId() as the h_index
    // key.
    holder.mItem = item;
    String strPhoneNumber;
    try {
      // Strips formatting characters, for example "(555) 010-0199" becomes "5550100199". The
      // stripped form is used for contact lookups and display.
      strPhoneNumber = PhoneNumberUtils.stripSeparators(item.getPhoneNumber());
    } catch (Exception e) {
      e.printStackTrace();
      strPhoneNumber = "";
    }
    holder.recents_phone_number.setText(strPhoneNumber);
    String strPhoneName;
    try {
      strPhoneName = item.getPhoneName();
    } catch (Exception e) {
      e.printStackTrace();
      strPhoneName = "";
    }
    if(strPhoneName == null) {
      strPhoneName = "";
    }
    // A stored "-" means no name and is treated the same as an empty name.
    if(strPhoneName.equalsIgnoreCase("-")) {
      strPhoneName = "";
    }
    // Clear the spam/robo flags stored for this entry
    if(strPhoneName.equalsIgnoreCase("Robo Call")) {
      // The update is keyed by h_index, so only this call's record changes. The in-memory item is
      // cleared too, so it agrees with the table on the next bind.
      DBAdapter dba = new DBAdapter(ma, null, "call");
      dba.open();
      ContentValues newValues = new ContentValues();
      newValues.put("h_flag1", 0);
      newValues.put("h_flag2", 0L);
      newValues.put("h_flag3", "");
      dba.updateTable(newValues, "h_index", holder.mItem.getId());
      dba.close();
      item.setFlag1(0);
      item.setFlag2(0L);
      item.setFlag3("");
    }
    // Same clearing as above for rows whose stored name is the literal "Potential Spam", compared
    // ignoring case.
    if(strPhoneName.equalsIgnoreCase("Potential Spam")) {
      DBAdapter dba = new DBAdapter(ma, null, "call");
      dba.open();
      ContentValues newValues = new ContentValues();
      newValues.put("h_flag1", 0);
      newValues.put("h_flag2", 0L);
      newValues.put("h_flag3", "");
      dba.updateTable(newValues, "h_index", holder.mItem.getId());
      dba.close();
      item.setFlag1(0);
      item.setFlag2(0L);
      item.setFlag3("");
    }
    // Spam and robo rows must not carry forward flags. Any non-zero flag is cleared in the "call"
    // table and in memory, so the flag3 display and click paths below never apply to them. A null
    // flag3 counts as empty here; the null guard comes later.
    if( (item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_IB) ||
        (item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED) ||
        (item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_IB) ||
        (item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED) ) {
      // Checking first skips the database write on every later bind, once the flags are already
      // zero and empty.
      if ((item.getFlag1() != 0) || (item.getFlag2() != 0) || ((item.getFlag3() != null) && (item.getFlag3().length() != 0))) {
        DBAdapter dba = new DBAdapter(ma, null, "call");
        dba.open();
        ContentValues newValues = new ContentValues();
        newValues.put("h_flag1", 0);
        newValues.put("h_flag2", 0L);
        newValues.put("h_flag3", "");
        dba.updateTable(newValues, "h_index", holder.mItem.getId());
        dba.close();
        item.setFlag1(0);
        item.setFlag2(0L);
        item.setFlag3("");
      }
    }
    if(strPhoneName == null) {
      strPhoneName = ma.retrieveContactName(strPhoneNumber);
      if(strPhoneName.length() >= 1) {
        DBAdapter dba = new DBAdapter(ma, null, "call");
        dba.open();
        ContentValues newValues = new ContentValues();
        newValues.put("h_callPhoneName", strPhoneName);
        dba.updateTable(newValues, "h_index", holder.mItem.getId());
        dba.close();
        item.setPhoneName(strPhoneName);
      }
    } else if(strPhoneName.length() == 0) {
      // An empty stored name triggers a contact lookup by the stripped number. A found name is
      // written twice, once keyed by h_index and once by h_callPhoneNumber using the unstripped
      // stored number, and is also set on the item.
      strPhoneName = ma.retrieveContactName(strPhoneNumber);
      if(strPhoneName == null) {
        strPhoneName = "";
      }
      if(strPhoneName.equalsIgnoreCase("-")) {
        strPhoneName = "";
      }
      if(strPhoneName.length() >= 1) {
        DBAdapter dba = new DBAdapter(ma, null, "call");
        dba.open();
        ContentValues newValues = new ContentValues();
        newValues.put("h_callPhoneName", strPhoneName);
        dba.updateTable(newValues, "h_index", holder.mItem.getId());
        dba.updateTable(newValues, "h_callPhoneNumber", holder.mItem.getPhoneNumber());
        dba.close();
        item.setPhoneName(strPhoneName);
      }
    }
    // A name equal to the robo_call string is replaced by the contact name when the lookup finds
    // one. For a plain inbound call, the stored h_callType also becomes robo missed when the
    // caption starts with "[Missed", or robo inbound otherwise. Only the table's type changes; the
    // item's direction in memory stays as it was.
    if(strPhoneName.equalsIgnoreCase(ma.getString(R.string.robo_call))) {
      strPhoneName = ma.retrieveContactName(strPhoneNumber);
      if(strPhoneName.length() >= 1) {
        DBAdapter dba = new DBAdapter(ma, null, "call");
        dba.open();
        ContentValues newValues = new ContentValues();
        newValues.put("h_callPhoneName", strPhoneName);
        if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_IB) {
          if(item.getCaption().startsWith("[Missed")) {
            newValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_ROBO_MISSED);
          } else {
            newValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_ROBO_IB);
          }
        }
        dba.updateTable(newValues, "h_index", holder.mItem.getId());
        dba.close();
        item.setPhoneName(strPhoneName);
      }
    } else if(strPhoneName.equalsIgnoreCase(ma.getString(R.string.potential_spam))) {
      strPhoneName = ma.retrieveContactName(strPhoneNumber);
      if(strPhoneName.length() >= 1) {
        DBAdapter dba = new DBAdapter(ma, null, "call");
        dba.open();
        ContentValues newValues = new ContentValues();
        newValues.put("h_callPhoneName", strPhoneName);
        if (item.getDirection() == ParameterID.MIPX_CALL_TYPE_IB) {
          if(item.getCaption().startsWith("[Missed")) {
            newValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_SPAM_MISSED);
          } else {
            newValues.put("h_callType", ParameterID.MIPX_CALL_TYPE_SPAM_IB);
          }
        }
        dba.updateTable(newValues, "h_index", holder.mItem.getId());
        dba.close();
        item.setPhoneName(strPhoneName);
      }
    }
    if(strPhoneName == null || strPhoneName.length() == 0 || strPhoneName.equalsIgnoreCase("-")) {
      strPhoneName = "";
    }
    // If the lookups above left no name, the stored name is read again. A row whose stored name is
    // a robo or spam label therefore keeps that label in strPhoneName.
    if(strPhoneName.length() == 0) {
      try {
        strPhoneName = item.getPhoneName();
      } catch (Exception e) {
        e.printStackTrace();
        strPhoneName = "";
      }
    }
    if(strPhoneName == null || strPhoneName.length() == 0 || strPhoneName.equalsIgnoreCase("-")) {
      strPhoneName = "";
    }
    // Setting an empty flag3 on the item itself lets the rest of this method call length() and
    // equalsIgnoreCase on it without a null check.
    if(item.getFlag3() == null) {
      item.setFlag3("");
    }
    // A non-empty flag3 takes over the top line. The word "System" shows "Voicemail System". Any
    // other value is treated as a number and shown as its contact name, or as the formatted number
    // when no contact matches.
    if(item.getFlag3().length() > 0) {
      if(item.getFlag3().equalsIgnoreCase("System")) {
        holder.recents_phone_number.setText("Voicemail System");
      } else {
        strPhoneNumber = PhoneNumberUtils.stripSeparators(item.getFlag3());
        String strContactName = ma.retrieveContactName(strPhoneNumber);
        if(strContactName.length() > 0) {
          holder.recents_phone_number.setText(strContactName);
        } else {
          holder.recents_phone_number.setText(Lf_PhoneFormat.number(strPhoneNumber));
        }
      }
    } else {
      // With no flag3, the top line shows the resolved name, or the formatted row number when the
      // name is empty.
      if(strPhoneName != null) {
        if(strPhoneName.length() > 0) {
          holder.recents_phone_number.setText(strPhoneName);
        } else {
          holder.recents_phone_number.setText(Lf_PhoneFormat.number(strPhoneNumber));
        }
      } else {
        holder.recents_phone_number.setText(Lf_PhoneFormat.number(strPhoneNumber));
      }
    }
    Long dateTimeStart = item.getDateTimeStart();
    Long dateTimeEnd   = item.getDateTimeEnd();
    // A zero or negative timestamp borrows the other end. A call with only an end time is shown at
    // that time with zero duration; with neither, both become epoch 0.
    if( (dateTimeStart <= 0) && (dateTimeEnd <= 0) ) {
      dateTimeStart = 0L;
      dateTimeEnd   = 0L;
    } else {
      if( (dateTimeStart <= 0) && (dateTimeEnd > 0) ) {
        dateTimeStart = dateTimeEnd;
      } else if( (dateTimeStart > 0) && (dateTimeEnd <= 0) ) {
        dateTimeEnd   = dateTimeStart;
      }
    }
    String strCallTime       = String.valueOf(dateTimeStart);
    String strCallTimeEnd    = String.valueOf(dateTimeEnd);
    String strCallDurationTmp = "";
    java.util.Date dateCall               = new java.util.Date(Long.valueOf(strCallTime));
    // Time-only format, used for calls in the current week.
    SimpleDateFormat dateFormatTodayYesterday = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
    Calendar today = Calendar.getInstance();
    today.setTime(new java.util.Date());
    // Today's year, month, week-of-month and day-of-week are compared with the call's below. All
    // come from the default Calendar, so "this week" follows the locale's first day of the week.
    int iDayofWeekToday   = today.get(Calendar.DAY_OF_WEEK);
    int iWeekOfMonthToday = today.get(Calendar.WEEK_OF_MONTH);
    int iMonthToday       = today.get(Calendar.MONTH);
    int iYearToday        = today.get(Calendar.YEAR);
    Calendar calCall = Calendar.getInstance();
    calCall.setTime(dateCall);
    int iDayofWeekCall   = calCall.get(Calendar.DAY_OF_WEEK);
    int iWeekOfMonthCall = calCall.get(Calendar.WEEK_OF_MONTH);
    int iMonthCall       = calCall.get(Calendar.MONTH);
    int iYearCall        = calCall.get(Calendar.YEAR);
    String strDate = Locale.getDefault().toString();
    SimpleDateFormat sdf;
    // Every locale gets the same numeric pattern for older calls. Only the AM/PM marker depends on
    // Locale.getDefault().
    String dateTypeFormat = "MM/dd/yyyy     hh:mm:ss a";
    if (strDate.endsWith("_KR")) {
      dateTypeFormat = "MM/dd/yyyy     hh:mm:ss a";
      sdf = new SimpleDateFormat(dateTypeFormat, Locale.getDefault());
    } else {
      sdf = new SimpleDateFormat(dateTypeFormat, Locale.getDefault());
    }
    java.util.Date dateCallEnd = new java.util.Date(Long.valueOf(strCallTimeEnd));
    Calendar calCallEd = Calendar.getInstance();
    calCallEd.setTime(dateCallEnd);
    // Duration is end minus start in milliseconds. For example 3,725,000 ms gives iTmp0 = 62 whole
    // minutes and iTmp1 = 5 seconds, split into 1 hour and 2 minutes, shown as " 1:02:05   ".
    // 95,000 ms gives " 1:35   ". Zero or negative durations show " 0:00   ".
    Long lTmp = (Long.valueOf(strCallTimeEnd) - Long.valueOf(strCallTime));
    String strCallDuration="";
    if(lTmp  > 0) {
      // Minutes are cast to int, which holds durations up to about 4,000 years.
      int iTmp0 = (int) (lTmp / (60000));
      int iTmp1 = (int) (lTmp % (60000) / 1000);
      long ltmpHours   = iTmp0 / 60;
      long ltmpMinutes = iTmp0 % 60;
      if(ltmpHours > 0) {
        strCallDuration = String.format(Locale.US, "%2d:%02d:%02d   ", ltmpHours, ltmpMinutes, iTmp1);
      } else {
        if(ltmpHours == 0) {
          strCallDuration = String.format(Locale.US, "%2d:%02d   ", iTmp0, iTmp1);
        }
      }
    } else {
      strCallDuration = String.format(Locale.US, "%2d:%02d   ", 0, 0);
    }
    // Calls within the current week show a day name, older ones the full date
    if( (iYearToday == iYearCall) && (iMonthToday  == iMonthCall) ) {
      // Same year, month and week: today shows the today label; one day earlier shows yesterday;
      // other earlier days show a weekday name. Suppose today is Thursday (5): a Wednesday (4)
      // call shows yesterday and a Tuesday (3) call shows Tuesday. A call dated later this week
      // leaves strCallDurationTmp empty. The setText calls here are replaced further down, where
      // every direction branch writes strCallDurationTmp, with its three-space padding, into the
      // time view.
      if(iWeekOfMonthToday == iWeekOfMonthCall) {
        if (iDayofWeekToday == iDayofWeekCall) {
          holder.recents_call_time.setText(ma.getString(R.string.date_today) + "        " + dateFormatTodayYesterday.format(dateCall));
          strCallDurationTmp =     ma.getString(R.string.date_today) + "   " + dateFormatTodayYesterday.format(dateCall);
        } else if(iDayofWeekToday > iDayofWeekCall) {
          if(iDayofWeekToday-iDayofWeekCall == 1) {
            holder.recents_call_time.setText(ma.getString(R.string.date_yesterday) + "    " + dateFormatTodayYesterday.format(dateCall));
            strCallDurationTmp =     ma.getString(R.string.date_yesterday) + "   " + dateFormatTodayYesterday.format(dateCall);
          } else if(iDayofWeekCall == 1) {
            holder.recents_call_time.setText(ma.getString(R.string.date_sunday) + "       " + dateFormatTodayYesterday.format(dateCall));
            strCallDurationTmp =     ma.getString(R.string.date_sunday) + "   " + dateFormatTodayYesterday.format(dateCall);
          } else if(iDayofWeekCall == 2) {
            holder.recents_call_time.setText(ma.getString(R.string.date_monday) + "       " + dateFormatTodayYesterday.format(dateCall));
            strCallDurationTmp =     ma.getString(R.string.date_monday) + "   " + dateFormatTodayYesterday.format(dateCall);
          } else if(iDayofWeekCall == 3) {
            holder.recents_call_time.setText(ma.getString(R.string.date_tuesday) + "      " + dateFormatTodayYesterday.format(dateCall));
            strCallDurationTmp =     ma.getString(R.string.date_tuesday) + "   " + dateFormatTodayYesterday.format(dateCall);
          } else if(iDayofWeekCall == 4) {
            holder.recents_call_time.setText(ma.getString(R.string.date_wednesday) + "    " + dateFormatTodayYesterday.format(dateCall));
            strCallDurationTmp =     ma.getString(R.string.date_wednesday) + "   " + dateFormatTodayYesterday.format(dateCall);
          } else if(iDayofWeekCall == 5) {
            holder.recents_call_time.setText(ma.getString(R.string.date_thursday) + "     " + dateFormatTodayYesterday.format(dateCall));
            strCallDurationTmp =     ma.getString(R.string.date_thursday) + "   " + dateFormatTodayYesterday.format(dateCall);
          } else if(iDayofWeekCall == 6) {
            holder.recents_call_time.setText(ma.getString(R.string.date_friday) + "       " + dateFormatTodayYesterday.format(dateCall));
            strCallDurationTmp =     ma.getString(R.string.date_friday) + "   " + dateFormatTodayYesterday.format(dateCall);
          } else if(iDayofWeekCall == 7) {
            holder.recents_call_time.setText(ma.getString(R.string.date_saturday) + "     " + dateFormatTodayYesterday.format(dateCall));
            strCallDurationTmp =     ma.getString(R.string.date_saturday) + "   " + dateFormatTodayYesterday.format(dateCall);
          } else {
            strCallDurationTmp = "";
          }
        } else {
          strCallDurationTmp = "";
        }
      } else {
        // Earlier weeks of the same month, and every other month or year, show the full date and
        // time.
        holder.recents_call_time.setText(sdf.format(dateCall));
        strCallDurationTmp =     sdf.format(dateCall);
      }
    } else {
      holder.recents_call_time.setText(sdf.format(dateCall));
      strCallDurationTmp =     sdf.format(dateCall);
    }
    // For spam and robo rows, a top line that still reads the label text is replaced by the
    // formatted number. The time gets a "Spam" or "Robo" prefix when the name is the label or
    // empty. Spam rows and missed robo rows use red time text, and inbound robo rows use orange.
    if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_IB) {
      if(   holder.recents_phone_number.getText().toString().equalsIgnoreCase(ma.getString(R.string.potential_spam))
         == true) {
        String strPhoneNumberTemp = PhoneNumberUtils.stripSeparators(item.getPhoneNumber());
        holder.recents_phone_number.setText(Lf_PhoneFormat.number(strPhoneNumberTemp));
      }
      if(strPhoneName.equalsIgnoreCase(ma.getString(R.string.potential_spam))) {
        strCallDurationTmp = "Spam   " + strCallDurationTmp;
      } else if(strPhoneName.length() < 1) {
        strCallDurationTmp = "Spam   " + strCallDurationTmp;
      }
      holder.recents_call_time.setText(strCallDurationTmp);
      holder.recents_call_time.setTextColor(ContextCompat.getColor(ma, R.color.Red));
    } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED) {
      if(   holder.recents_phone_number.getText().toString().equalsIgnoreCase(ma.getString(R.string.potential_spam))
         == true) {
        String strPhoneNumberTemp = PhoneNumberUtils.stripSeparators(item.getPhoneNumber());
        holder.recents_phone_number.setText(Lf_PhoneFormat.number(strPhoneNumberTemp));
      }
      if(strPhoneName.equalsIgnoreCase(ma.getString(R.string.potential_spam))) {
        strCallDurationTmp = "Spam   " + strCallDurationTmp;
      } else if(strPhoneName.length() < 1) {
        strCallDurationTmp = "Spam   " + strCallDurationTmp;
      }
      holder.recents_call_time.setText(strCallDurationTmp);
      holder.recents_call_time.setTextColor(ContextCompat.getColor(ma, R.color.Red));
    } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_IB) {
      if(   holder.recents_phone_number.getText().toString().equalsIgnoreCase(ma.getString(R.string.robo_call))
         == true) {
        String strPhoneNumberTemp = PhoneNumberUtils.stripSeparators(item.getPhoneNumber());
        holder.recents_phone_number.setText(Lf_PhoneFormat.number(strPhoneNumberTemp));
      }
      if(strPhoneName.equalsIgnoreCase(ma.getString(R.string.robo_call))) {
        strCallDurationTmp = "Robo   " + strCallDurationTmp;
      } else if(strPhoneName.length() < 1) {
        strCallDurationTmp = "Robo   " + strCallDurationTmp;
      }
      holder.recents_call_time.setText(strCallDurationTmp);
      holder.recents_call_time.setTextColor(ContextCompat.getColor(ma, R.color.Orange));
    } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED) {
      if(   holder.recents_phone_number.getText().toString().equalsIgnoreCase(ma.getString(R.string.robo_call))
         == true) {
        String strPhoneNumberTemp = PhoneNumberUtils.stripSeparators(item.getPhoneNumber());
        holder.recents_phone_number.setText(Lf_PhoneFormat.number(strPhoneNumberTemp));
      }
      Log.cwd(TAG, "20220328 001 strPhoneName: "+strPhoneName+", pos: "+position);
      if(strPhoneName.equalsIgnoreCase(ma.getString(R.string.robo_call))) {
        strCallDurationTmp = "Robo   " + strCallDurationTmp;
      } else if(strPhoneName.length() < 1) {
        strCallDurationTmp = "Robo   " + strCallDurationTmp;
      }
      holder.recents_call_time.setText(strCallDurationTmp);
      holder.recents_call_time.setTextColor(ContextCompat.getColor(ma, R.color.Red));
    } else {
      // Other directions take the theme's textColor attribute, so a reused holder loses any red or
      // orange from an earlier spam or robo row.
      holder.recents_call_time.setText(strCallDurationTmp);
      TypedValue typedValue = new TypedValue();
      Resources.Theme theme = ma.getTheme();
      theme.resolveAttribute(R.attr.textColor, typedValue, true);
      @ColorInt int color = typedValue.data;
      holder.recents_call_time.setTextColor(color);
    }
    holder.recents_call_duration.setText(strCallDuration);
    holder.recents_call_type.setVisibility(View.VISIBLE);
    holder.recents_contact_pic.setVisibility(View.VISIBLE);
    holder.recents_caption_view.setVisibility(View.VISIBLE);
    holder.mView.setClickable(true);
    // A fresh listener on every bind replaces the last one, so a reused holder always acts on the
    // item bound here. flag3 "System" opens the voicemail tab. Any other flag3 puts that number
    // and its contact name into myApp's keypad fields and opens the keypad tab. Otherwise the
    // row's own number is used.
    holder.mView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MainActivity ma = MainActivity.instance();
        if(ma == null) {
          return;
        }
        String strNumberTemp = item.getFlag3();
        if(strNumberTemp == null) {
          strNumberTemp = "";
        }
        if(item.getFlag3().equalsIgnoreCase("System")) {
          BottomNavigationView navView = ma.findViewById(R.id.nav_view);
          navView.setSelectedItemId(R.id.navigation_voicemail);
        } else if(strNumberTemp.length() >= 1) {
          myApp.keypadTextViewPhoneNumber = Lf_PhoneFormat.number(item.getFlag3());
          String strPhoneName = ma.retrieveContactName(
              PhoneNumberUtils.stripSeparators(item.getFlag3()));
          myApp.keypadTextViewPhoneName=strPhoneName;
          BottomNavigationView navView = ma.findViewById(R.id.nav_view);
          navView.setSelectedItemId(R.id.navigation_keypad);
          Log.cwd(TAG,"20210517 - 005");
        } else {
          myApp.keypadTextViewPhoneNumber = Lf_PhoneFormat.number(item.getPhoneNumber());
          String strPhoneName = ma.retrieveContactName(
              PhoneNumberUtils.stripSeparators(item.getPhoneNumber()));
          myApp.keypadTextViewPhoneName=strPhoneName;
          BottomNavigationView navView = ma.findViewById(R.id.nav_view);
          navView.setSelectedItemId(R.id.navigation_keypad);
          Log.cwd(TAG,"20210517 - 005");
        }
      }
    });
    // Chooses the number the same way as a tap, except that "System" uses myApp.captionUserNumber,
    // then opens the action dialog. Returning true consumes the long press, so no tap follows it.
    holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View arg0) {
        MainActivity ma = MainActivity.instance();
        if(ma == null) {
          return false;
        }
        String strNumberTemp = item.getFlag3();
        String strPhoneNumber;
        if(strNumberTemp == null) {
          strNumberTemp = "";
        }
        if(item.getFlag3().equalsIgnoreCase("System")) {
          strPhoneNumber           = myApp.captionUserNumber;
        } else if(strNumberTemp.length() >= 1) {
          strPhoneNumber           = Lf_PhoneFormat.number(item.getFlag3());
        } else {
          strPhoneNumber           = Lf_PhoneFormat.number(item.getPhoneNumber());
        }
        showAlertDialogLongClick(strPhoneNumber, item);
        return true;
      }
    });
    holder.linearlayout_recents_caption_view.setClickable(true);
    // Hides the soft keyboard and clears the search focus. It then stores holder.mItem in
    // myApp.captionViewItem before adding CaptionViewFragment over nav_host_fragment, sliding in
    // from the right, on the back stack. It reads holder.mItem at tap time, not the item captured
    // at bind.
    holder.linearlayout_recents_caption_view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MainActivity ma = MainActivity.instance();
        if(ma == null) {
          return;
        }
        View view = ma.getCurrentFocus();
        if (view != null) {
          InputMethodManager imm = (InputMethodManager)ma.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if(myApp.recentsFragment != null) {
          try {
            myApp.recentsFragment.searchView.clearFocus();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        Log.cwd(TAG, "20220913 01 - holder.linearlayout_recents_caption_view.setOnClickListener()");
        myApp.captionViewItem = holder.mItem;
        CaptionViewFragment post = new CaptionViewFragment();
        FragmentTransaction trans = ma.getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(
            R.anim.anim_slide_in_right,  // enter
            0                            // exit
        );
        trans.add(R.id.nav_host_fragment, post, ma.getString(R.string.title_caption_view));
        trans.addToBackStack(null);
        // commitAllowingStateLoss does not throw when the activity has already saved its state;
        // the transaction may instead be lost if that state is restored.
        trans.commitAllowingStateLoss();
      }
    });
    // Picks the call-type icon. Where two resources are set one after another, the second one is
    // shown.
    if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_IB) {
      holder.recents_call_type.setImageResource(R.drawable.ic_incoming_call);
      holder.recents_call_type.setImageResource(R.drawable.ic_phone_incoming_black_24dp);
      holder.recents_call_type.clearColorFilter();
    } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_DECLINE_IB) {
      holder.recents_call_type.setImageResource(R.drawable.ic_incoming_call);
      holder.recents_call_type.setImageResource(R.drawable.ic_phone_incoming_black_24dp);
      holder.recents_call_type.clearColorFilter();
    } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_OB) {
      // An outgoing call to the user's caption number, or one whose flag3 holds at least 10
      // characters, gets the voicemail icon. Other outgoing calls show no image (resource 0).
      if(item.getPhoneNumber().equalsIgnoreCase(myApp.captionUserNumber) ) {
        holder.recents_call_type.setImageResource(R.drawable.ic_tab_voicemail);
        holder.recents_call_type.clearColorFilter();
      } else {
        String strNumberTemp = item.getFlag3();
        if(strNumberTemp == null) {
          strNumberTemp = "";
        }
        if(strNumberTemp.length() >= 10) {
          holder.recents_call_type.setImageResource(R.drawable.ic_tab_voicemail);
          holder.recents_call_type.clearColorFilter();
        } else {
          holder.recents_call_type.setImageResource(R.drawable.ic_outgoing_call);
          holder.recents_call_type.setImageResource(0);
          TypedValue typedValue = new TypedValue();
          Resources.Theme theme = ma.getTheme();
          theme.resolveAttribute(R.attr.textColor, typedValue, true);
          @ColorInt int color = typedValue.data;
          holder.recents_call_type.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);
          holder.recents_call_type.clearColorFilter();
        }
      }
    } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_VOICE_MAIL) {
      holder.recents_call_type.setImageResource(R.drawable.ic_tab_voicemail);
      holder.recents_call_type.clearColorFilter();
    } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_MISSED) {
      holder.recents_call_type.setImageResource(R.drawable.ic_phone_missed_black_24dp);
      holder.recents_call_type.clearColorFilter();
      holder.recents_call_type.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
    } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_IB) {
      holder.recents_call_type.setImageResource(R.drawable.ic_phone_incoming_black_24dp);
      holder.recents_call_type.clearColorFilter();
    } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED) {
      holder.recents_call_type.setImageResource(R.drawable.ic_phone_missed_black_24dp);
      holder.recents_call_type.clearColorFilter();
      holder.recents_call_type.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
    } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_IB) {
      holder.recents_call_type.setImageResource(R.drawable.ic_phone_incoming_black_24dp);
      holder.recents_call_type.clearColorFilter();
    } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED) {
      holder.recents_call_type.setImageResource(R.drawable.ic_phone_missed_black_24dp);
      holder.recents_call_type.clearColorFilter();
      holder.recents_call_type.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
    } else {
      TypedValue typedValue = new TypedValue();
      Resources.Theme theme = ma.getTheme();
      theme.resolveAttribute(R.attr.textColor, typedValue, true);
      @ColorInt int color = typedValue.data;
      holder.recents_call_type.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);
      holder.recents_call_type.clearColorFilter();
    }
    // A final tint is applied in every case: red for the three missed directions, the theme
    // textColor otherwise. It replaces any color filter set in the branches above.
    TypedValue typedValue = new TypedValue();
    Resources.Theme theme = ma.getTheme();
    theme.resolveAttribute(R.attr.textColor, typedValue, true);
    @ColorInt int color = typedValue.data;
    if( (item.getDirection() == ParameterID.MIPX_CALL_TYPE_MISSED)||
        (item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED)||
        (item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED) ) {
      holder.recents_call_type.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
    } else {
      holder.recents_call_type.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
    // The photo comes from the flag3 number when flag3 is set, from no number for "System", and
    // from the row number otherwise. strPhoneNumber is reassigned here and is still used below.
    InputStream inputStream = null;
    if(item.getFlag3().length() > 0) {
      if(item.getFlag3().equalsIgnoreCase("System")) {
        inputStream = null;
      } else {
        strPhoneNumber = PhoneNumberUtils.stripSeparators(item.getFlag3());
        inputStream = openPhoto(strPhoneNumber);
      }
    } else {
      strPhoneNumber = PhoneNumberUtils.stripSeparators(item.getPhoneNumber());
      inputStream = openPhoto(strPhoneNumber);
    }
    // The initial is hidden by default and shown only in the branches that write one.
    holder.recents_phone_name_abbreviation.setVisibility(View.INVISIBLE);
    if (inputStream != null) {
      holder.recents_contact_pic.setColorFilter(null);
      Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
      try {
        // The stream is closed as soon as it has been decoded.
        inputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      // The square photo is cropped to a circle before display.
      if (bitmap != null) holder.recents_contact_pic.setImageBitmap(bitmapSqureToCircle(bitmap));
    } else {
      holder.recents_contact_pic.setColorFilter(null);
      holder.recents_contact_pic.setImageResource(R.drawable.ic_account_gray);
      if(item.getPhoneNumber() == null) {
        item.setPhoneNumber("");
      }
      // Calls to the user's own caption number are voicemail entries
      if(PhoneNumberUtils.stripSeparators(item.getPhoneNumber()).equalsIgnoreCase(
          PhoneNumberUtils.stripSeparators(myApp.captionUserNumber)) ) {
        holder.recents_contact_pic.setImageResource(R.drawable.ic_account_gray_abbreviation);
        holder.recents_phone_name_abbreviation.setVisibility(View.VISIBLE);
        // Voicemail rows show "V" by default. When flag3 holds a number, its contact's first
        // letter is used instead; "#work" gives "W". With no contact name, the plain gray avatar
        // is shown.
        holder.recents_phone_name_abbreviation.setText("V");
        if(item.getFlag3().equalsIgnoreCase("System")) {
          holder.recents_phone_name_abbreviation.setText("V");
        } else {
          inputStream = openPhoto(strPhoneNumber);
          String strContactName = ma.retrieveContactName(
              PhoneNumberUtils.stripSeparators(item.getFlag3()));
          if(strContactName.length() > 0) {
            holder.recents_phone_name_abbreviation.setText(strContactName.substring(0, 1).toUpperCase());
            if(strContactName.startsWith("#")) {
              if(strContactName.length() >= 2) {
                holder.recents_phone_name_abbreviation.setText(strContactName.substring(1, 2).toUpperCase());
              }
            }
          } else {
            holder.recents_phone_name_abbreviation.setText("");
            holder.recents_contact_pic.setImageResource(R.drawable.ic_account_gray);
          }
        }
      } else if( (strPhoneName.length() >= 1) &&
                 (  !(strPhoneName.equalsIgnoreCase("Potential Spam")) )  &&
          (  !(strPhoneName.equalsIgnoreCase("Robo Call")) )  ) {
        holder.recents_contact_pic.setImageResource(R.drawable.ic_account_gray_abbreviation);
        holder.recents_phone_name_abbreviation.setVisibility(View.VISIBLE);
        holder.recents_phone_name_abbreviation.setText(strPhoneName.substring(0, 1).toUpperCase());
        if(strPhoneName.startsWith("#")) {
          if(strPhoneName.length() >= 2) {
            holder.recents_phone_name_abbreviation.setText(strPhoneName.substring(1, 2).toUpperCase());
          }
        }
      } else {
        holder.recents_contact_pic.setImageResource(R.drawable.ic_account_gray);
        holder.recents_phone_name_abbreviation.setText("");
        if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_IB) {
          holder.recents_contact_pic.setImageResource(R.drawable.spam_003);
          holder.recents_contact_pic.setImageResource(R.drawable.spam_006);
          holder.recents_contact_pic.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
        } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED) {
          holder.recents_contact_pic.setImageResource(R.drawable.spam_003);
          holder.recents_contact_pic.setImageResource(R.drawable.spam_006);
          holder.recents_contact_pic.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
        } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_IB) {
          holder.recents_contact_pic.setImageResource(R.drawable.robo_003);
          holder.recents_contact_pic.setImageResource(R.drawable.robo_006);
          holder.recents_contact_pic.setColorFilter(ContextCompat.getColor(ma, R.color.Orange), PorterDuff.Mode.SRC_IN);
        } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED) {
          holder.recents_contact_pic.setImageResource(R.drawable.robo_003);
          holder.recents_contact_pic.setImageResource(R.drawable.robo_006);
          holder.recents_contact_pic.setColorFilter(ContextCompat.getColor(ma, R.color.Red), PorterDuff.Mode.SRC_IN);
        }
      }
    }

    // A keep flag of 1 switches the caption icon background to the theme's lock variant. The
    // drawable is resolved from theme attributes, so it follows the current theme.
    if(holder.mItem.getKeepFlag() == 1) {
      TypedValue typedValueLock = new TypedValue();
      Resources.Theme themeLock = ma.getTheme();
      themeLock.resolveAttribute(R.attr.recent_caption_view_lock, typedValueLock, true);
      holder.recents_caption_view.setBackgroundResource(typedValueLock.resourceId);
    } else {
      TypedValue typedValueLock = new TypedValue();
      Resources.Theme themeLock = ma.getTheme();
      themeLock.resolveAttribute(R.attr.recent_caption_view, typedValueLock, true);
      holder.recents_caption_view.setBackgroundResource(typedValueLock.resourceId);
    }
    // An absent or empty caption hides the caption icon and disables its tap area. Any error
    // reading the caption does the same.
    try {
      if(holder.mItem.getCaption() != null) {
        if(holder.mItem.getCaption().length() == 0) {
          holder.recents_caption_view.setVisibility(View.GONE);
          holder.linearlayout_recents_caption_view.setClickable(false);
        } else {
          holder.recents_caption_view.setVisibility(View.VISIBLE);
          holder.linearlayout_recents_caption_view.setClickable(true);
        }
      } else {
        holder.recents_caption_view.setVisibility(View.GONE);
        holder.linearlayout_recents_caption_view.setClickable(false);
      }
    } catch (Exception e) {
      holder.recents_caption_view.setVisibility(View.GONE);
      holder.linearlayout_recents_caption_view.setClickable(false);
    }
    // Resets all three text colors to the theme color, then colors the number red for missed,
    // spam-missed and robo-missed calls. Inbound spam and inbound robo rows keep the theme color.
    typedValue = new TypedValue();
    theme=ma.getTheme();
    theme.resolveAttribute(R.attr.textColor, typedValue, true);
    color = typedValue.data;
    holder.recents_phone_number.setTextColor(color);
    holder.recents_call_time.setTextColor(color);
    holder.recents_call_duration.setTextColor(color);
    if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_MISSED) {
      holder.recents_phone_number.setTextColor(ContextCompat.getColor(ma, R.color.Red));
    } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_IB) {
    } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED) {
      holder.recents_phone_number.setTextColor(ContextCompat.getColor(ma, R.color.Red));
    } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_IB) {
    } else if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED) {
      holder.recents_phone_number.setTextColor(ContextCompat.getColor(ma, R.color.Red));
    } else {
      if(item.getDirection() == ParameterID.MIPX_CALL_TYPE_DECLINE_IB) {
        holder.recents_phone_number.setTextColor(color);
        Log.cwd(TAG, "20220328 001 - MIPX_CALL_TYPE_DECLINE_IB : "
            +holder.recents_phone_number.getText()+", "+position);
      } else {
        holder.recents_phone_number.setTextColor(color);
      }
    }
  }

  /**
   * While no filter has run, each call replaces mItems with a fresh copy of
   * myApp.recentsListItemsArrayList, so the adapter follows the application list. After the first
   * filter pass mItemsFiltered is set and mItems is left alone. Returns 0 when there is no
   * activity.
   */
  @Override
  public int getItemCount() {
    MainActivity ma = MainActivity.instance();
    if(ma == null) {
      return 0;
    }
    if(mItemsFiltered == null) {
      if(mItems==null) {
        mItems=new ArrayList<RecentsListItems>();
        if(myApp.recentsListItemsArrayList!=null) {
          mItems.addAll(myApp.recentsListItemsArrayList);
        }
      } else {
        mItems.clear();
        mItems=new ArrayList<RecentsListItems>();
        if(myApp.recentsListItemsArrayList!=null) {
          mItems.addAll(myApp.recentsListItemsArrayList);
        }
      }
    }
    BottomNavigationView bottomNavigationView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
    // With the recents tab selected and the search box focused, the toolbar title shows the count,
    // as the recents title with an empty query or the result title with a query. runOnUiThread
    // runs the update at once when already on the UI thread.
    if(bottomNavigationView.getSelectedItemId() == R.id.navigation_recents) {
      ma.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if ((myApp.recentsFragment != null) && (myApp.recentsFragment.searchView.isFocused() == true)) {
          String strSearchQuery = myApp.recentsFragment.searchView.getQuery().toString();
            if (strSearchQuery.length() == 0) {
            androidx.appcompat.widget.AppCompatTextView atv = (androidx.appcompat.widget.AppCompatTextView)
                ma.findViewById(R.id.toolbar_title1);
            String strMessage = ma.getString(R.string.title_recents)+"(" + mItems.size() + ")";
            atv.setText(strMessage);
          } else {
            androidx.appcompat.widget.AppCompatTextView atv = (androidx.appcompat.widget.AppCompatTextView)
                ma.findViewById(R.id.toolbar_title1);
            String strMessage = ma.getString(R.string.title_result)+"(" + mItems.size() + ")";
            atv.setText(strMessage);
          }
        }
      }
    });
    }
    return mItems.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Every row uses the same layout, so the position is ignored.
    return TYPE_ITEM;
  }

  /**
   * Moves one row by repeated adjacent swaps, shifting the rows in between by one place. From 1 to
   * 3 on [A,B,C,D]: swap(1,2) gives [A,C,B,D], then swap(2,3) gives [A,C,D,B]. Only mItems is
   * reordered; the application list keeps its order.
   */
  @Override
  public void onItemMove(int fromPosition, int toPosition) {
    if (fromPosition < toPosition) {
      for (int i = fromPosition; i < toPosition; i++) {
        Collections.swap(mItems, i, i + 1);
      }
    } else {
      for (int i = fromPosition; i > toPosition; i--) {
        Collections.swap(mItems, i, i - 1);
      }
    }
    notifyItemMoved(fromPosition, toPosition);
  }

  /**
   * Removes the row at the given position from both mItems and myApp.recentsListItemsArrayList.
   * The call is taken from mItems and removed from the application list as that same object, so
   * the right call goes even while a filter has narrowed mItems.
   */
  @Override
  public void onItemDismiss(int position) {
    // The row is removed before notifyItemRemoved so the adapter's count already agrees with the
    // notice.
    RecentsListItems dismissedItem = mItems.remove(position);
    notifyItemRemoved(position);
    MainActivity ma = MainActivity.instance();
    if(ma == null) {
      return;
    }
    // Fetched fresh from the activity instead of using the field.
    MyApplication myApp = (MyApplication)ma.getApplicationContext();
    RecentsListItems recentsListItems = dismissedItem;
    // Removes the first element equal to the dismissed row.
    myApp.recentsListItemsArrayList.remove(recentsListItems);
    try {
      // The adapter stored in myApp is notified separately; a failure there is only logged.
      if(myApp.adapter_recents != null) {
        myApp.adapter_recents.notifyItemRemoved(position);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Shows the list or the empty view depending on whether any calls remain in the application
    // list.
    if(myApp.recentsListItemsArrayList.size() >= 1) {
      myApp.recyclerView_recents.setVisibility(View.VISIBLE);
      myApp.emptyView_recents.setVisibility(View.GONE);
    } else {
      myApp.recyclerView_recents.setVisibility(View.GONE);
      myApp.emptyView_recents.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public Filter getFilter() {
    // Each call returns a new Filter. Android runs performFiltering on a worker thread and
    // publishResults on the UI thread.
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence charSequence) {
        Log.d("20200513", "performFiltering");
        MainActivity ma = MainActivity.instance();
        // The snapshot is taken on every pass, so each query matches against the current full
        // list.
        if(mItemsOrig == null) {
          mItemsOrig=new ArrayList<RecentsListItems>();
          if(myApp.recentsListItemsArrayList!=null) {
            mItemsOrig.addAll(myApp.recentsListItemsArrayList);
          }
        } else {
          mItemsOrig.clear();
          mItemsOrig=new ArrayList<RecentsListItems>();
          if(myApp.recentsListItemsArrayList!=null) {
            mItemsOrig.addAll(myApp.recentsListItemsArrayList);
          }
        }
        String charString = charSequence.toString();
        // An empty query restores the whole snapshot as the result.
        if (charString.isEmpty()) {
          Log.d("20200513", "charString.isEmpty()");
          if(mItemsFiltered == null) {
            mItemsFiltered = new ArrayList<RecentsListItems>();
            if(mItemsOrig != null) {
              mItemsFiltered.addAll(mItemsOrig);
            }
          } else {
            mItemsFiltered.clear();
            mItemsFiltered = new ArrayList<RecentsListItems>();
            if(mItemsOrig != null) {
              mItemsFiltered.addAll(mItemsOrig);
            }
          }
        } else {
          // A row matches when the lowercased query appears in the lowercased name, the stripped
          // number, or the stripped flag3, checked in that order. The first hit adds the row, so
          // each row appears at most once. For example, "0100" matches number "5550100199".
          ArrayList<RecentsListItems> filteredList = new ArrayList<>();
          Log.d("20200513", "mItems.size() : " + mItems.size());
          Log.d("20200513", "mItemsOrig.size() : " + mItemsOrig.size());
          for(RecentsListItems row : mItemsOrig) {
            Log.d("20200513", "mItems.name : " + row.getPhoneName());
            Log.d("20200513", "row.getPhoneName() : " + row.getPhoneName());
            Log.d("20200513", "row.getPhoneNumber() : " + row.getPhoneNumber());
            Log.d("20200513", "row.getFlag3() : " + row.getFlag3());
            Log.d("20200513", "charString.toLowerCase() : " + charString.toLowerCase());
            String strTmp = charString.toLowerCase();
            String strPhoneName   = row.getPhoneName().toLowerCase();
            String strPhoneNumber = PhoneNumberUtils.stripSeparators(row.getPhoneNumber());
            String strFlag3       = PhoneNumberUtils.stripSeparators(row.getFlag3() == null ? "" : row.getFlag3());
            if(strPhoneName.contains(strTmp)) {
              filteredList.add(row);
              Log.d("20200513", "strPhoneName.contains(strTmp)");
            } else if(strPhoneNumber.contains(strTmp)) {
              filteredList.add(row);
              Log.d("20200513", "strPhoneNumber.contains(strTmp)");
            } else if(strFlag3.contains(strTmp)) {
              filteredList.add(row);
              Log.d("20200513", "strFlag3.contains(strTmp)");
            } else {
              Log.d("20200513", "Unknown");
              // Also match against the contact name of the forwarded number
              String strFlag3Name                           = "";
              // The contact-name lookup for flag3 runs only when flag3 has at least 10 characters,
              // so short values such as "System" skip it.
              if(strFlag3.length()>=10) {
                strFlag3Name = ma.retrieveContactName(strFlag3).toLowerCase();
                Log.d("20220106 20200513", "strFlag3Name : "+strFlag3Name);
                if(strFlag3Name.contains(strTmp)) {
                  filteredList.add(row);
                  Log.d("20200513", "strFlag3Name.contains(strTmp)");
                } else {
                  Log.d("20220106 20200513", "Mismatch strFlag3Name : "+strFlag3Name);
                }
              }
            }
          }

          // A new list is made each pass, so an earlier result list handed out is never changed
          // afterward.
          if(mItemsFiltered == null) {
            mItemsFiltered = new ArrayList<RecentsListItems>();
            mItemsFiltered.addAll(filteredList);
          } else {
            mItemsFiltered.clear();
            mItemsFiltered = new ArrayList<RecentsListItems>();
            mItemsFiltered.addAll(filteredList);
          }
        }
        FilterResults filterResults = new FilterResults();
        // Only values is set; publishResults reads nothing else.
        filterResults.values = mItemsFiltered;
        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        {
          MainActivity ma = MainActivity.instance();
          if(ma != null) {
            RecentsFragment recentsFragment = (RecentsFragment)ma.getSupportFragmentManager()
                .findFragmentByTag(ma.getString(R.string.title_recents));
            if(recentsFragment != null) {
              recentsFragment.searchViewVisibility(true);
              Log.cwd(TAG, "20211213 500 - recentsFragment.searchViewVisibility(true)");
            }
          }
        }
        if(mItems == null) {
          mItems = new ArrayList<RecentsListItems>();
          if(filterResults.values != null) {
            mItems.addAll((ArrayList<RecentsListItems>) filterResults.values);
          }
        } else {
          mItems.clear();
          mItems = new ArrayList<RecentsListItems>();
          if(filterResults.values != null) {
            mItems.addAll((ArrayList<RecentsListItems>) filterResults.values);
          }
        }
        notifyDataSetChanged();
        MainActivity ma = MainActivity.instance();
        ma.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Only debuggable builds show the post-filter count in the toolbar title.
            final int iApplicationFlagsTmp =  ma.getApplicationInfo().flags;
            final int iDebuggable = (0 != (iApplicationFlagsTmp & ApplicationInfo.FLAG_DEBUGGABLE))  ? 1 : 0;
            if(iDebuggable == 1) {
              androidx.appcompat.widget.AppCompatTextView atv = (androidx.appcompat.widget.AppCompatTextView) ma.findViewById(R.id.toolbar_title1);
              String strMessage = ma.getString(R.string.title_recents)+"(" + mItems.size() + ")";
              atv.setText(strMessage);
            }
          }
        });
      }
    };
  }

  /**
   * Looks up each child view once per holder. mItem is the row bound most recently, which the
   * caption tap handler reads.
   */
  public  class ViewHolder2 extends RecyclerView.ViewHolder {
    public final                View                              mView;
    public final AppCompatTextView                              recents_phone_number;
    public final AppCompatTextView                              recents_call_time;
    public final AppCompatTextView                              recents_call_duration;
    public final AppCompatImageView                             recents_call_type;
    public final AppCompatImageView                             recents_contact_pic;
    public final AppCompatImageView                              recents_caption_view;
    public final LinearLayoutCompat                              linearlayout_recents_caption_view;
    public       RecentsListItems                    mItem;
    public final AppCompatTextView                              recents_phone_name_abbreviation;

    public ViewHolder2(View view) {
      super(view);
      mView                = view;
      recents_phone_number = (AppCompatTextView) view.findViewById(R.id.recents_phone_number);
      recents_call_time    = (AppCompatTextView) view.findViewById(R.id.recents_call_time);
      recents_call_duration= (AppCompatTextView) view.findViewById(R.id.recents_call_duration);
      recents_call_type    = (AppCompatImageView) view.findViewById(R.id.recents_call_type);
      recents_contact_pic  = (AppCompatImageView) view.findViewById(R.id.recents_contact_pic);
      recents_caption_view = (AppCompatImageView) view.findViewById(R.id.recents_caption_view);
      linearlayout_recents_caption_view = (LinearLayoutCompat) view.findViewById(R.id.linearlayout_recents_caption_view);
      recents_phone_name_abbreviation = (AppCompatTextView) view.findViewById(R.id.recents_phone_name_abbreviation);
    }
  }

   /**
    * Finds the contact for a number through the phone lookup URI, using the first match, and opens
    * that contact's thumbnail photo stream. Returns null when there is no activity, no match, no
    * photo, or any exception. The caller must close a non-null stream.
    */
   public InputStream openPhoto(String strPhoneNumber) {
    MainActivity ma = MainActivity.instance();
    if(ma == null) {
      return null;
    }
    InputStream inputStream = null;
    final String _ID = ContactsContract.Contacts._ID;
    final String DISPLAY_NAME_PRIMARY = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY;
    try {
      Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
          Uri.encode(strPhoneNumber));
      final String[] PROJECTION = new String[]{
          DISPLAY_NAME_PRIMARY,
          _ID
      };
      Cursor cursor = MainActivity.instance().getContentResolver().query(uri,
          PROJECTION,
          null,
          null,
          null);
      String contactId = null;
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          contactId = cursor.getString(cursor.getColumnIndexOrThrow(_ID));
        }
        cursor.close();
      }
      if(contactId == null) {
        return null;
      }
      Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
          Long.valueOf(contactId));
      inputStream = ContactsContract.Contacts.openContactPhotoInputStream(ma.getContentResolver(),
          person);
    } catch (Exception e) {
    }
    return inputStream;
  }

  /**
   * Returns the photo of the contact matching the number, or a default account bitmap when no
   * contact matches or the contact has no photo. When several contacts match, the loop keeps the
   * last one's id.
   */
  public static Bitmap retrieveContactPhoto(Context context, String number) {
    ContentResolver contentResolver = context.getContentResolver();
    String contactId = null;
    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
        Uri.encode(number));
    final String _ID = ContactsContract.Contacts._ID;
    final String DISPLAY_NAME_PRIMARY = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY;
    String[] PROJECTION = new String[]{
        DISPLAY_NAME_PRIMARY,
        _ID
    };

    Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_black_24dp);

    Cursor cursor = contentResolver.query(uri, PROJECTION, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          contactId = cursor.getString(cursor.getColumnIndexOrThrow(_ID));
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    if (contactId == null) {
      return photo;
    }

    try {
      InputStream inputStream =
          ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
              ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                  new Long(contactId)));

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
   * Draws an opaque circle centered in a transparent bitmap of the same size, then draws the
   * source with SRC_IN so only pixels inside the circle survive. For a 96x96 photo the circle is
   * centered at (48,48) with radius 48 and the corners turn transparent. The radius comes from the
   * width, so taller-than-wide images lose their top and bottom.
   */
  public Bitmap bitmapSqureToCircle(Bitmap bmp) {
    Bitmap output = Bitmap.createBitmap(bmp.getWidth(),
        bmp.getHeight(),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    // Only this color's full alpha matters: SRC_IN keeps the source's own colors wherever the
    // circle was drawn.
    final int color = 0xff424242;
    final Paint paint = new Paint();
    final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(color);
    canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2,
        bmp.getWidth() / 2, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bmp, rect, rect, paint);

    return output;
  }

  /**
   * Same circle crop for a drawable resource id. It needs MainActivity to exist in order to decode
   * the resource.
   */
  public Bitmap bitmapSqureToCircle(int id) {
    MainActivity ma = MainActivity.instance();
    Bitmap bmp0= BitmapFactory.decodeResource(ma.getResources(), id);

    Bitmap bmp = bmp0;
    Bitmap output = Bitmap.createBitmap(bmp.getWidth(),
        bmp.getHeight(),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    final int color = 0xff424242;
    final Paint paint = new Paint();
    final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(color);
    canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2,
        bmp.getWidth() / 2, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bmp, rect, rect, paint);
    return output;
  }

  /**
   * Opens a chooser for an email with fixed recipients, subject and body. Intent.setType clears
   * the mailto data set just before, leaving only the message/rfc822 type for matching. When no
   * app can handle it, a toast says so instead.
   */
  protected void sendEmail() {
    android.util.Log.i("Send email", "");
    MainActivity ma = MainActivity.instance();
    if(ma == null) {
      return;
    }
    String[] TO = {"someone@mail.example"};
    String[] CC = {"copy@mail.example"};

    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setDataAndType(Uri.parse("mailto:"), "text/plain");

    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
    emailIntent.putExtra(Intent.EXTRA_CC, CC);
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Your subject");
    emailIntent.putExtra(Intent.EXTRA_TEXT, "Email message goes here");

    emailIntent.setType("message/rfc822");
    try {
      ma.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
      android.util.Log.d("20200811", "Finished sending email...");
    } catch (ActivityNotFoundException ex) {
      ma.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(ma.getApplicationContext(),
              "There is no email client installed.",
              Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  /**
   * Opens the long-press menu for a number: Call, Block, Add or Edit contact, Copy, and Cancel.
   * Its header shows the contact photo or initial and the name or formatted number. Each choice
   * acts through MainActivity and myApp, and the dialog cannot be dismissed except from its rows.
   */
  private void showAlertDialogLongClick(final String phoneNumber, RecentsListItems RecentsListItems) {
    MainActivity ma = MainActivity.instance();
    if(ma == null) {
      return;
    }
    MyApplication myApp = (MyApplication)ma.getApplicationContext();
    if(myApp == null) {
      return;
    }
    String strPhoneNmberTmp = phoneNumber;
    if(strPhoneNmberTmp == null) {
      strPhoneNmberTmp = "";
    }
    final String _ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    // Zero means no contact was found, either because none matched or READ_CONTACTS is not
    // granted.
    long contactIdLong = 0L;
    if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS) ==
        PackageManager.PERMISSION_GRANTED) {
      Uri uriPhoneNumber = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
          Uri.encode(PhoneNumberUtils.stripSeparators(strPhoneNmberTmp)));
      Cursor contactCursor = ma.getContentResolver().
          query(uriPhoneNumber, null, null,
              null, "display_name ASC");
      if (contactCursor != null) {
        // When several contacts share the number, the last row's contact id is kept.
        if (contactCursor.moveToFirst()) {
          try {
            do {
              int idColumn = contactCursor.getColumnIndex(_ID);
              if (idColumn >= 0) {
                contactIdLong = contactCursor.getLong(idColumn);
              }
            } while (contactCursor.moveToNext());
          } catch (Exception e) {
            e.printStackTrace();
            contactCursor.close();
          }
        }
        contactCursor.close();
      }
    }
    // Icons and labels are parallel arrays indexed by menu position. Index 2's label is replaced
    // below by Edit or Add, depending on whether a contact was found.
    int[]    imageid = {R.drawable.ic_call_image_only,
                        R.drawable.outline_block_24,
                        R.drawable.ic_keypad_add_contact_light,
                        R.drawable.outline_content_copy_24,
                        R.drawable.ic_account_circle_black_24dp
                       };
    String[] country = {"Call", "Block",
                        "Add contact",
                        "Copy number to clipboard",
                        "Cancel"};
    String contactId;
    if(contactIdLong != 0) {
      contactId = "Edit contact";
    } else {
      contactId = "Add contact";
    }
    List<Map<String, Object>> listItems = new ArrayList<>();
    for (int i = 0; i < 5; i++) {
      Map<String, Object> listItem = new HashMap<>();
      listItem.put("imageView", imageid[i]);
      if(i == 2) {
        listItem.put("button", contactId);
      } else {
        listItem.put("button", country[i]);
      }
      listItems.add(listItem);
    }

    AlertDialog.Builder builder= new AlertDialog.Builder(ma);
    LayoutInflater inflater = ma.getLayoutInflater();
    View v=inflater.inflate(R.layout.alert_dialog_contact_submenu, null);
    builder.setView(v);
    androidx.appcompat.widget.AppCompatImageView contact_profile = (androidx.appcompat.widget.AppCompatImageView) v.findViewById(R.id.contact_profile);
    androidx.appcompat.widget.AppCompatTextView contactNameNumber = (androidx.appcompat.widget.AppCompatTextView) v.findViewById(R.id.contact_name_number);

    androidx.appcompat.widget.AppCompatTextView contactNameAbbreviation = (androidx.appcompat.widget.AppCompatTextView) v.findViewById(R.id.contact_name_abbreviation);
    contact_profile.setImageResource(R.drawable.ic_account_gray);
    // The incoming number is usually formatted by Lf_PhoneFormat; it is stripped here for lookups,
    // the clipboard and the keypad.
    final String strPhoneNumber = PhoneNumberUtils.stripSeparators(strPhoneNmberTmp);
    InputStream inputStream = openPhoto(strPhoneNumber);
    if (inputStream != null) {
      contact_profile.setColorFilter(null);
      Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
      try {
        inputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (bitmap != null) contact_profile.setImageBitmap(bitmapSqureToCircle(bitmap));
    }
    String strContactName = ma.retrieveContactName(strPhoneNumber);
    if(strContactName != null) {
      if(strContactName.equalsIgnoreCase("-")) {
        contactNameNumber.setText(Lf_PhoneFormat.number(strPhoneNumber));
      } else {
        if(strContactName.length() >= 1) {
          contactNameNumber.setText(strContactName);
        } else {
          contactNameNumber.setText(Lf_PhoneFormat.number(strPhoneNumber));
        }
      }
    } else {
      contactNameNumber.setText(Lf_PhoneFormat.number(strPhoneNumber));
    }
    // The voicemail contact name is shown as "Voice Mail System" when the row's flag3 is "System".
    // The position 2 handler checks for that text.
    if(contactNameNumber.getText().toString().equalsIgnoreCase("Voice Mail") == true) {
      if( (RecentsListItems.getFlag3() != null) &&
          (RecentsListItems.getFlag3().length() >= 1) ) {
        if (RecentsListItems.getFlag3().equalsIgnoreCase("System") == true) {
          contactNameNumber.setText("Voice Mail System");
        }
      }
    }
    // With no photo, a found name shows its first letter over the abbreviation background.
    if(inputStream == null) {
      if( (strContactName != null) && (strContactName.length() >= 1) ) {
        contact_profile.setImageResource(R.drawable.ic_account_gray_abbreviation);
        contactNameAbbreviation.setText(strContactName.substring(0, 1).toUpperCase());
      }
    }
    ListView listView1 = (ListView) v.findViewById(R.id.listview_alterdialog_list);

    AlertDialog dialog = builder.create();

    // Maps the imageView and button keys of each row to the row layout's views. The header text is
    // passed along as well.
    Custom2Adapter custom2Adapter = new Custom2Adapter(ma,
        listItems,
        R.layout.dialogue_list_row_imageview,
        new String[]{"imageView", "button"},
        new int[]{R.id.contact_profile,
                  R.id.contact_name_number
        },
        contactNameNumber.getText().toString());
    listView1.setAdapter(custom2Adapter);
    // A final copy, so the listener below can read the contact id.
    final long cIDlong = contactIdLong;
    listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
          AdapterView<?> parent,
          View view,
          int position,
          long id
      ) {
        MainActivity ma = MainActivity.instance();
        if(ma == null) {
          dialog.dismiss();
          return;
        }
        Log.cwd(TAG,"20230426 - onItemClick : position : "+position);
        // The voicemail system entry cannot be added as a contact
        if(position == 2) {
          if(contactNameNumber.getText().toString().equalsIgnoreCase("Voice Mail System") == true) {
            return;
          }
        }
        // Call: puts the number and name into myApp's keypad fields and switches to the keypad
        // tab. After 150 ms, it also writes them into the keypad fragment found by its title tag,
        // if that fragment exists.
        if(position == 0) {
          dialog.dismiss();
          myApp.keypadTextViewPhoneNumber = strPhoneNumber;
          if(strContactName.length() > 0) {
            myApp.keypadTextViewPhoneName = strContactName;
          } else {
            myApp.keypadTextViewPhoneName = ma.retrieveContactName(
                PhoneNumberUtils.stripSeparators(strPhoneNumber));
          }
          BottomNavigationView navView = ma.findViewById(R.id.nav_view);
          navView.setSelectedItemId(R.id.navigation_keypad);
          Log.cwd("OnBoarding","20210517 - 027");
          ma.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              KeypadFragment kf =
                  (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_keypad));
              if(kf != null) {
                kf.setTextView_phoneNumber(
                    Lf_PhoneFormat.number(strPhoneNumber));
                kf.setTextView_phoneName(strContactName);
              }
            }
          }, 150);
        } else if(position == 1) {
          // Block: stores the stripped number and the spam-block type in myApp, then starts the
          // controller held in myApp, creating and storing it on first use. Errors while starting
          // are only logged.
          dialog.dismiss();
          myApp.blockPhoneNumber=PhoneNumberUtils.stripSeparators(strPhoneNumber);
          myApp.blockPhoneNumberType = ParameterID.MIPX_BLOCK_SPAM_PHONE;
          TcpSetNumberCtrl tcpSetNumberCtrl=myApp.getTcpSetNumberCtrl();
          if(tcpSetNumberCtrl == null) {
            tcpSetNumberCtrl=new TcpSetNumberCtrl(ma);
            myApp.setTcpSetNumberCtrl(tcpSetNumberCtrl);
          }
          try {
            tcpSetNumberCtrl.ready_TCP_SET_NUMBER_CTRL();
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else if(position == 2) {
          // Add or edit: without READ_CONTACTS the dialog just closes. A known contact id opens
          // the system edit screen for that contact. Otherwise an insert screen opens, prefilled
          // with the stripped number as a mobile phone.
          dialog.dismiss();
          if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS) !=
              PackageManager.PERMISSION_GRANTED) {
            return;
          }
          if(cIDlong != 0) {
            ma.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    cIDlong);
                intent.setData(uri);
                ma.startActivity(intent);
              }
            });
          } else {
            ma.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType("vnd.android.cursor.dir/raw_contact");
                intent.putExtra("phone", PhoneNumberUtils.stripSeparators(strPhoneNumber));
                // 2 = mobile phone type
                intent.putExtra("phone_type", 2);
                ma.startActivity(intent);
              }
            });
          }
        } else if(position == 3) {
          // Copy: puts the digits-only number on the clipboard and shows a centered toast.
          dialog.dismiss();
          ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              ClipboardManager clipboard =
                  (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
              ClipData clip;
              clip = ClipData.newPlainText("text", PhoneNumberUtils.stripSeparators(strPhoneNumber));
              clipboard.setPrimaryClip(clip);
              String strMessage = "Number copied to clipboard";
              Toast toast =
                  Toast.makeText(ma.getApplicationContext(), strMessage, Toast.LENGTH_SHORT);
              toast.setGravity(Gravity.CENTER, 0, 0);
              toast.show();
            }
          });
        } else if(position == 4) {
          dialog.dismiss();
        }
      }
    });
    // The back key and outside taps do not close the dialog, so it ends only through a menu row.
    dialog.setCancelable(false);
    if (dialog.getWindow() != null) {
      // A transparent window background lets the custom layout's own background define the
      // dialog's shape.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    try {
      dialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return;
  }

}
