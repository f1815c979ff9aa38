/*
 * Drives a fixed ten-row speed dial screen. Row 0 shows a notice, and rows 1 to 9 each show one
 * stored number read from the application-wide list myApp.speedDialListListItemsArrayList rather
 * than from the adapter's own mItems copy. Binding picks, per row, between an add prompt and a
 * contact look with a photo or initial letter, formatted number and label. It also wires two taps:
 * the trash control blanks the slot's preference keys and shared item, and the row tap either
 * dials through the keypad tab or opens a dialog to fill an empty slot. The tapped row is passed
 * through myApp.speedDialListSelectIndex, which the number-entry dialog later reads to pick which
 * Speed_dial_hotkey keys to write. Contact photo helpers query the contacts provider by phone
 * number and crop the result to a circle.
 */
package com.selvalor.vpdp;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the speed dial RecyclerView that also receives drag and swipe callbacks through
 * SpeedDialListItemTouchHelperAdapter; mItems is the list those callbacks rearrange, while rows
 * are drawn from the application's list.
 */
public class SpeedDialListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SpeedDialListItemTouchHelperAdapter {

    private static final String TAG = SpeedDialListRecyclerViewAdapter.class.getSimpleName();
    public SpeedDialListFragment.OnListFragmentInteractionListener mListener;
    /**
     * Copy made in the constructor; onItemMove swaps elements within it and onItemDismiss removes
     * from it.
     */
    public List<SpeedDialListListItems> mItems;
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
    public OnStartDragListener mDragStartListener;

    /**
     * Application object taken from MainActivity's application context. It stays null when no
     * activity existed at construction, and the bind path then stops inside its try block when it
     * reads the shared list.
     */
    public MyApplication myApp = null;

    /**
     * Private "preferences" file holding the Speed_dial_hotkey number, name and label strings for
     * slots 01 to 09; null under the same condition as myApp.
     */
    private SharedPreferences sharedPref;

    /**
     * Copies the given items into a fresh ArrayList, so later adds or removes on the caller's list
     * do not change mItems, though both lists hold the same element objects. A null list leaves
     * mItems empty. myApp and sharedPref are set to null first and filled only if
     * MainActivity.instance() returns an activity.
     */
    public SpeedDialListRecyclerViewAdapter(List<SpeedDialListListItems> items, SpeedDialListFragment.OnListFragmentInteractionListener listener, OnStartDragListener dragListener) {
        mItems = new ArrayList<>();
        if (items != null) mItems.addAll(items);
        mListener = listener;
        mDragStartListener = dragListener;

        myApp = null;
        sharedPref = null;

        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; every row
        // uses this one layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speed_dial_list_item, parent, false);
        return new ViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates a ViewHolder2 for every view type.
        initLayoutViewHolder2((ViewHolder2) holder, position);
        android.util.Log.d(TAG, "20190122 - onBindViewHolder: SettingsListItems : " + position);
    }

    /**
     * Fills one row from the shared list entry at pos and sets its two click listeners; pos is
     * final because the anonymous listeners capture it, so each listener acts on the slot it was
     * bound for.
     */
    private void initLayoutViewHolder2(ViewHolder2 holder, final int pos) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        SpeedDialListListItems items;
        try {
            // The index text is set inside the same try as the lookup. If the shared list is
            // shorter than the ten rows getItemCount reports, the get throws, the stack trace is
            // printed and the method returns, leaving the other views as the holder last had them.
            holder.mIndex.setText(String.valueOf(pos));
            items = myApp.speedDialListListItemsArrayList.get(pos);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String strPhoneNumber = items.getStrPhoneNumber();
        if (strPhoneNumber == null) strPhoneNumber = "";
        // The contact book name for the number wins over the stored name. The lookup uses the
        // number with separators removed, for example "555-0100" becomes "5550100". The stored
        // name is used only when the lookup gives null or an empty string.
        String strTmp = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(strPhoneNumber));
        if (strTmp == null) strTmp = "";
        String strName = strTmp;
        if (strName.length() == 0)
            strName = items.getStrName();
        String strLabel = items.getStrLabel();
        if (strLabel == null) strLabel = "";

        // Row 0 only shows the notice text
        if (pos == 0) {
            holder.mView.setClickable(false);

            // Everything but the notice is hidden with INVISIBLE, not GONE, so the row keeps the
            // space those views take in the layout.
            holder.mIndex.setVisibility(View.INVISIBLE);
            holder.mPicture.setVisibility(View.INVISIBLE);

            holder.mTrashLinearLayoutCompat.setVisibility(View.INVISIBLE);
            holder.mTrash.setVisibility(View.INVISIBLE);

            holder.mNameLabel.setVisibility(View.INVISIBLE);
            holder.mPhoneNumber.setVisibility(View.INVISIBLE);
            holder.mEmptyCenter.setVisibility(View.INVISIBLE);

            holder.mEmptyNotice.setVisibility(View.VISIBLE);
            holder.mEmptyNotice.setMaxLines(2);
            holder.mEmptyNotice.setText(ma.getString(R.string.speed_dial_notice));
            holder.mEmptyNotice.requestLayout();

            ViewGroup.LayoutParams params = holder.mEmptyNotice.getLayoutParams();
            // The height wraps the text, up to the two lines allowed above, so every rebind
            // gives the same height.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Rows 1 to 9 start from the full filled look; the branch below hides parts of it
            // again for an empty slot.
            holder.mIndex.setVisibility(View.VISIBLE);
            holder.mPicture.setVisibility(View.VISIBLE);

            holder.mTrashLinearLayoutCompat.setVisibility(View.VISIBLE);
            holder.mTrash.setVisibility(View.VISIBLE);

            holder.mNameLabel.setVisibility(View.VISIBLE);
            holder.mPhoneNumber.setVisibility(View.VISIBLE);
            holder.mEmptyCenter.setVisibility(View.INVISIBLE);

            holder.mEmptyNotice.setVisibility(View.INVISIBLE);

            android.util.Log.d(TAG, "20210401 - 20200916 speeddial : " + pos + " , " + strPhoneNumber + " , " + strName + " , " + strLabel);

            // A slot counts as empty when its number is blank or equals, ignoring case, the
            // default hotkey string resource; the row tap handler uses the same test to choose
            // between dialing and the add dialog.
            if ((strPhoneNumber.length() == 0) || (strPhoneNumber.equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)))) {
                // Empty look: gray avatar, a pencil icon in the trash slot, and the centre prompt
                // in place of the name and number lines.
                holder.mPicture.setImageResource(R.drawable.ic_account_gray);
                holder.mTrash.setImageResource(R.drawable.ic_create_black_24dp);
                TypedValue typedValue = new TypedValue();
                ma.getTheme().resolveAttribute(R.attr.textColor, typedValue, true);
                int color = typedValue.data;
                holder.mTrash.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);

                holder.mPhoneNumber.setVisibility(View.INVISIBLE);
                holder.mNameLabel.setVisibility(View.INVISIBLE);
                holder.mEmptyCenter.setVisibility(View.VISIBLE);
                holder.mEmptyCenter.setText("+ Add Phone Number");
            } else {
                // The photo stream is decoded and then closed here; a failure while closing is
                // ignored because the bitmap has already been read. A stream that cannot be
                // decoded gives a null bitmap and falls back to the gray avatar.
                InputStream inputStream = openPhoto(strPhoneNumber);
                // The initial letter is hidden first so a recycled holder that showed one does not
                // keep it over a photo.
                holder.mAbbreviation.setVisibility(View.INVISIBLE);
                if (inputStream != null) {
                    Bitmap dph = BitmapFactory.decodeStream(inputStream);
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                    if (dph != null) {
                        holder.mPicture.setImageBitmap(bitmapSqureToCircle(dph)); // 大頭照
                    } else {
                        holder.mPicture.setImageResource(R.drawable.ic_account_gray);
                    }
                } else {
                    // Without a photo, the avatar shows the first letter of the name in upper
                    // case. A name starting with "#" uses its second letter instead, so "#work"
                    // shows "W", while a lone "#" still shows "#".
                    if (strName.length() >= 1) {
                        holder.mPicture.setImageResource(R.drawable.ic_account_gray_abbreviation); // 預設大頭照
                        holder.mAbbreviation.setVisibility(View.VISIBLE);
                        holder.mAbbreviation.setText(strName.substring(0, 1).toUpperCase());
                        if ((strName.startsWith("#")) && (strName.length() >= 2))
                            holder.mAbbreviation.setText(strName.substring(1, 2).toUpperCase());
                    } else {
                        holder.mPicture.setImageResource(R.drawable.ic_account_gray); // 預設大頭照
                    }
                }
                // The trash icon is tinted with the theme's textColor attribute; resolveAttribute
                // fills typedValue.data with the resolved colour.
                TypedValue typedValue = new TypedValue();
                ma.getTheme().resolveAttribute(R.attr.textColor, typedValue, true);
                int color = typedValue.data;
                holder.mTrash.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                holder.mTrash.setImageResource(R.drawable.ic_toolbar_trash);
                holder.mPhoneNumber.setVisibility(View.VISIBLE);
                holder.mNameLabel.setVisibility(View.VISIBLE);
                holder.mEmptyCenter.setVisibility(View.INVISIBLE);

                // The view called mPhoneNumber is the upper line and mNameLabel the lower one.
                // With a name, the upper line is the name and the lower the formatted number,
                // followed by two spaces and the label when one exists. Without a name, the upper
                // line holds the number and label and the lower line gets the empty name. For
                // label "Home" the text is the formatted number, then "  Home".
                if (strName.length() >= 1) {
                    holder.mPhoneNumber.setText(strName);
                    holder.mNameLabel.setText(Lf_PhoneFormat.number(strPhoneNumber));
                    if (strLabel.length() >= 1) {
                        strTmp = Lf_PhoneFormat.number(strPhoneNumber) + "  " + strLabel;
                        holder.mNameLabel.setText(strTmp);
                    }
                } else {
                    holder.mPhoneNumber.setText(Lf_PhoneFormat.number(strPhoneNumber));
                    holder.mNameLabel.setText(strName);
                    if (strLabel.length() >= 1) {
                        strTmp = Lf_PhoneFormat.number(strPhoneNumber) + "  " + strLabel;
                        holder.mPhoneNumber.setText(strTmp);
                    }
                }
            }

            // The trash control is wired for every row from 1 to 9, including empty ones where it
            // shows the pencil icon, so tapping it there blanks a slot that is already blank.
            holder.mTrashLinearLayoutCompat.setClickable(true);
            holder.mTrashLinearLayoutCompat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number, name and label keys are blanked here. Row 0 and any position
                    // above 9 write no keys at all.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The slot position maps to two-digit keys, so pos 3 writes
                    // Speed_dial_hotkey_03, Speed_dial_hotkey_03_name and
                    // Speed_dial_hotkey_03_label.
                    if (pos == 1) {
                        editor.putString("Speed_dial_hotkey_01", "");
                        editor.putString("Speed_dial_hotkey_01_name", "");
                        editor.putString("Speed_dial_hotkey_01_label", "");
                    } else if (pos == 2) {
                        editor.putString("Speed_dial_hotkey_02", "");
                        editor.putString("Speed_dial_hotkey_02_name", "");
                        editor.putString("Speed_dial_hotkey_02_label", "");
                    } else if (pos == 3) {
                        editor.putString("Speed_dial_hotkey_03", "");
                        editor.putString("Speed_dial_hotkey_03_name", "");
                        editor.putString("Speed_dial_hotkey_03_label", "");
                    } else if (pos == 4) {
                        editor.putString("Speed_dial_hotkey_04", "");
                        editor.putString("Speed_dial_hotkey_04_name", "");
                        editor.putString("Speed_dial_hotkey_04_label", "");
                    } else if (pos == 5) {
                        editor.putString("Speed_dial_hotkey_05", "");
                        editor.putString("Speed_dial_hotkey_05_name", "");
                        editor.putString("Speed_dial_hotkey_05_label", "");
                    } else if (pos == 6) {
                        editor.putString("Speed_dial_hotkey_06", "");
                        editor.putString("Speed_dial_hotkey_06_name", "");
                        editor.putString("Speed_dial_hotkey_06_label", "");
                    } else if (pos == 7) {
                        editor.putString("Speed_dial_hotkey_07", "");
                        editor.putString("Speed_dial_hotkey_07_name", "");
                        editor.putString("Speed_dial_hotkey_07_label", "");
                    } else if (pos == 8) {
                        editor.putString("Speed_dial_hotkey_08", "");
                        editor.putString("Speed_dial_hotkey_08_name", "");
                        editor.putString("Speed_dial_hotkey_08_label", "");
                    } else if (pos == 9) {
                        editor.putString("Speed_dial_hotkey_09", "");
                        editor.putString("Speed_dial_hotkey_09_name", "");
                        editor.putString("Speed_dial_hotkey_09_label", "");
                    }
                    // apply updates the in-memory preferences at once and writes the file in the
                    // background, so later reads in this process already see the blanks.
                    editor.apply();

                    // The shared item is blanked as well, so the rebind below shows the add prompt
                    // without reloading preferences. If the item cannot be fetched, the handler
                    // returns before asking for a refresh.
                    if (pos >= 0) {
                        try {
                            SpeedDialListListItems items = myApp.speedDialListListItemsArrayList.get(pos);
                            items.setStrPhoneNumber("");
                            items.setStrName("");
                            items.setStrLabel("");
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    // The refresh goes to the adapter stored in myApp and is skipped when none is
                    // stored; it rebinds all ten rows from the shared list.
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (myApp.adapter_speedDialList != null) {
                                myApp.adapter_speedDialList.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });

            // The row tap listener is set again on each bind, replacing whatever the recycled
            // holder carried from its previous position.
            holder.mView.setClickable(true);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before anything else, so the add-number dialog, which runs later,
                    // knows which slot to save into.
                    myApp.speedDialListSelectIndex = pos;

                    if (pos >= 0) {
                        SpeedDialListListItems items = myApp.speedDialListListItemsArrayList.get(pos);
                        if ((items.getStrPhoneNumber().length() == 0) || (items.getStrPhoneNumber().equalsIgnoreCase(ma.getString(R.string.default_speed_dial_hotkey)))) {
                            ma.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAlertDialogEdit();
                                }
                            });
                        } else {
                            // The number is handed to the keypad without separators. The name
                            // comes from the stored item or, if that is empty, from a contact
                            // lookup on the stripped number.
                            myApp.keypadTextViewPhoneNumber = PhoneNumberUtils.stripSeparators(items.getStrPhoneNumber());
                            if (items.getStrName().length() > 0) myApp.keypadTextViewPhoneName = items.getStrName();
                            else myApp.keypadTextViewPhoneName = ma.retrieveContactName(myApp.keypadTextViewPhoneNumber);

                            // switch to the keypad tab first
                            ma.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                                    // The tab is changed only when another tab is currently
                                    // selected.
                                    if (navView.getSelectedItemId() != R.id.navigation_keypad) {
                                        navView.setSelectedItemId(R.id.navigation_keypad);
                                        Log.cwd("OnBoarding", "20210517 - 026");
                                    }
                                }
                            }, 50);
                            // then fill in the number and dial
                            ma.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The keypad fragment is looked up by the keypad title tag
                                    // about 500 ms after the tab switch was posted; if no fragment
                                    // with that tag exists yet, nothing is filled in and no call
                                    // is placed.
                                    KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_keypad));
                                    if (keypadFragment != null) {
                                        keypadFragment.setTextView_phoneNumber(Lf_PhoneFormat.number(myApp.keypadTextViewPhoneNumber));
                                        keypadFragment.setTextView_phoneName(myApp.keypadTextViewPhoneName);
                                        keypadFragment.clickCallButton();
                                    }
                                }
                            }, 550);
                        }
                    }
                }
            });
        }
    }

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

        MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        final MyApplication myApp = (MyApplication) ma.getApplicationContext();
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myApp.adapter_speedDialList.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemDismiss(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);

        MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        SpeedDialListListItems items = myApp.speedDialListListItemsArrayList.get(position);
        myApp.speedDialListListItemsArrayList.remove(items);
        try {
            // A failing notify on the stored adapter is printed and ignored, so the visibility
            // update below still runs.
            myApp.adapter_speedDialList.notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (myApp.speedDialListListItemsArrayList.size() >= 1) {
            myApp.recyclerView_speedDialList.setVisibility(View.VISIBLE);
            myApp.emptyView_speedDialList.setVisibility(View.GONE);
        } else {
            myApp.recyclerView_speedDialList.setVisibility(View.GONE);
            myApp.emptyView_speedDialList.setVisibility(View.VISIBLE);
        }
        android.util.Log.d("20200812", "onItemDismiss : " + position);
    }

    @Override
    public int getItemCount() {
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Holder for a settings row with name, number, email and picture views; onCreateViewHolder in
     * this class builds only ViewHolder2.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final AppCompatTextView mName;
        public final AppCompatImageView mProfilePicture;
        public final AppCompatTextView mPhoneNumber;
        public final AppCompatTextView mEmail;
        public SettingsListItems mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mName = (AppCompatTextView) view.findViewById(R.id.settings_name);
            mPhoneNumber = (AppCompatTextView) view.findViewById(R.id.settings_phone_number);
            mEmail = (AppCompatTextView) view.findViewById(R.id.settings_email);
            mProfilePicture = (AppCompatImageView) view.findViewById(R.id.profile_picture);
        }
    }

    /**
     * Holder for a settings row with a title and light and dark images; it is not built by
     * onCreateViewHolder in this class.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        public final View mView;
        public final AppCompatTextView mTitle;
        public final AppCompatImageView mImageLight;
        public final AppCompatImageView mImageDark;
        public SettingsListItems mItem;

        public ViewHolder1(View view) {
            super(view);
            mView = view;

            mTitle = (AppCompatTextView) view.findViewById(R.id.settings_title);
            mImageLight = (AppCompatImageView) view.findViewById(R.id.imageview_light);
            mImageDark = (AppCompatImageView) view.findViewById(R.id.imageview_dark);
        }
    }

    /**
     * Holder for the row inflated from speed_dial_list_item; it finds each child once, so binding
     * does not search the view tree again.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        public final View mView;
        public final AppCompatTextView mIndex;
        public final AppCompatTextView mNameLabel;
        public final AppCompatImageView mPicture;
        public final AppCompatImageView mTrash;
        public final LinearLayoutCompat mTrashLinearLayoutCompat;
        public final AppCompatTextView mAbbreviation;
        public final AppCompatTextView mPhoneNumber;
        public final AppCompatTextView mEmptyCenter;
        public final AppCompatTextView mEmptyNotice;
        public SpeedDialListListItems mItem;

        public ViewHolder2(View view) {
            super(view);
            mView = view;

            mIndex = view.findViewById(R.id.speed_dial_list_index);
            mPhoneNumber = view.findViewById(R.id.speed_dial_list_phone_number);
            mNameLabel = view.findViewById(R.id.speed_dial_list_phone_name_label);
            mEmptyCenter = view.findViewById(R.id.speed_dial_list_empty_center);
            mEmptyNotice = view.findViewById(R.id.speed_dial_list_empty_notice);
            mPicture = view.findViewById(R.id.speed_dial_list_picture);
            mTrash = view.findViewById(R.id.speed_dial_list_trash);
            mAbbreviation = view.findViewById(R.id.speed_dial_list_phone_name_abbreviation);
            mTrashLinearLayoutCompat = view.findViewById(R.id.speed_dial_list_trash_linearLayoutCompat);
        }
    }

    /**
     * Looks the number up in the contacts provider's phone lookup table, takes the first matching
     * contact id and opens that contact's photo stream. It returns null when no activity exists,
     * READ_CONTACTS is not granted, the query gives no cursor or no row, the contact has no photo,
     * or any exception is thrown. The caller owns the returned stream and must close it.
     */
    public InputStream openPhoto(String number)
    {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return null;

        Uri contactUri = null;
        String contactId = null;
        try {
            // Uri.encode escapes characters such as "+" and spaces, so the number is appended as a
            // single path segment.
            contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            // 指定來源表格, 於此為顯示名稱及ID , 不需要其他資訊
            String[] queryFields = new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID};
            // 如果沒有取得通訊錄權限
            if (ContextCompat.checkSelfPermission(ma, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            Cursor cursor = MainActivity.instance().getContentResolver().query(contactUri, queryFields, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if _ID is missing from the cursor; the outer
                    // catch turns that into a null result.
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                }
                cursor.close();

                if (contactId == null) return null;

                // Long.valueOf parses the id string; an id that is not numeric throws and also
                // ends in null.
                Uri uri2 = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));
                return ContactsContract.Contacts.openContactPhotoInputStream(ma.getContentResolver(), uri2);
            }
        }
        catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Static variant that returns a Bitmap instead of a stream. It starts from a decoded default
     * drawable and returns that when permission is missing, no cursor comes back, or no contact
     * matches. Unlike openPhoto, the loop reads every matching row, so the id of the last match is
     * used. An IOException while opening or closing the stream is printed, and the current bitmap
     * is returned.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID };

        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_black_24dp);

        // 如果沒有取得通訊錄權限
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return photo;
        }

        Cursor cursor = contentResolver.query(contactUri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        if (contactId == null) return photo;

        try {
            // put the uri for photo in a inputStream
            Uri u = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId));
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), u);
            // build our bitmap to put in all the image stuff
            // if there is no photo, default to the portrait size image

            if (input != null) {
                photo = BitmapFactory.decodeStream(input);
                input.close();
            }
        } catch (IOException e) {
            // default portrait image
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Crops a bitmap to a circle. It paints an opaque disc on a fully transparent ARGB_8888 canvas
     * of the same size, then draws the source with SRC_IN, which keeps source pixels only where
     * the disc is opaque. The radius is half the shorter side: a 100 x 80 bitmap gives centre (50,
     * 40) and radius 40, with integer division on odd sizes. The input bitmap is left unchanged.
     */
    public Bitmap bitmapSqureToCircle(Bitmap bitMap) {
        Bitmap defaultImg;
        defaultImg = Bitmap.createBitmap(bitMap.getWidth(), bitMap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(defaultImg);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitMap.getWidth(), bitMap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The disc's colour never shows; SRC_IN uses only its alpha.
        paint.setColor(0xff424242);
        canvas.drawCircle(bitMap.getWidth() / 2, bitMap.getHeight() / 2,
                Math.min(bitMap.getWidth(), bitMap.getHeight()) / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitMap, rect, rect, paint);
        return defaultImg;
    }

    /**
     * Same crop for a drawable resource decoded through MainActivity.instance(), which must not be
     * null here. The radius is half the width, so only square images become exact circles. A 100 x
     * 80 image gets radius 50 and keeps the middle of its top and bottom edges uncut.
     */
    public Bitmap bitmapSqureToCircle(int resourceId) {
        Bitmap bitMap = BitmapFactory.decodeResource(MainActivity.instance().getResources(), resourceId);
        Bitmap defaultImg;
        defaultImg = Bitmap.createBitmap(bitMap.getWidth(), bitMap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(defaultImg);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitMap.getWidth(), bitMap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitMap.getWidth() / 2, bitMap.getHeight() / 2, bitMap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitMap, rect, rect, paint);
        return defaultImg;
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 into a memory buffer, then inserts a new row
     * with a fixed title and description into the external images table. It returns the uri the
     * resolver gives back for that row.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Title");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");
        return inContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Shows the three-choice dialog for an empty slot: from contacts, make a new contact, or
     * cancel. The rows are built as maps with "image" and "text" keys, but SimpleAdapter here
     * binds only "text" to the row's text view. The slot has already been stored in
     * myApp.speedDialListSelectIndex by the row tap, and the choices are handed to the fragment
     * reached through myApp.speedDialListFragment.
     */
    private void showAlertDialogEdit() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        int[] imageList = { R.drawable.ic_account_circle_black_24dp, R.drawable.ic_account_gray, R.drawable.ic_account_gray };
        String[] itemList = { "From Contacts", "Make New Contact", "Cancel" };

        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 3; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", imageList[i]);
            listItem.put("text", itemList[i]);
            listItems.add(listItem);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ma);
        LayoutInflater inflater = ma.getLayoutInflater();
        final View v = inflater.inflate(R.layout.alert_dialog, null);
        builder.setView(v);

        AppCompatTextView alerterTextViewTitle = v.findViewById(R.id.textview_alterdialog_title);
        alerterTextViewTitle.setText("Add to Speed Dial");
        ListView listView = v.findViewById(R.id.listview_alterdialog_list);

        // The dialog is created before the list listener is set so the listener can capture it and
        // dismiss it on its exit paths.
        final AlertDialog dialog = builder.create();

        SimpleAdapter simpleAdapter = new SimpleAdapter(ma, listItems, R.layout.dialogue_list_row, new String[]{"text"}, new int[]{R.id.alertDialogItemTextView});
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                android.util.Log.d("20200815", "select index: " + position);

                // The activity is fetched again when the choice is made; if there is none, the
                // dialog just closes.
                final MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    dialog.dismiss();
                    return;
                }

                // Without READ_CONTACTS, "Cancel" (position 2) only closes the dialog. Either
                // other choice removes the speed dial fragment, if it is attached, then selects
                // the contacts tab and shows the bottom navigation instead of starting either
                // flow.
                if (ContextCompat.checkSelfPermission(ma, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    dialog.dismiss();
                    if (position == 2) return;
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Fragment speedDialListFragment = ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_speed_dial_list));
                            if (speedDialListFragment != null) {
                                ma.getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.anim_slide_out_bottom);
                                try {
                                    // commitAllowingStateLoss does not throw when the activity
                                    // state has already been saved; the try still catches other
                                    // failures, so the tab switch below runs.
                                    ma.getSupportFragmentManager().beginTransaction().remove(speedDialListFragment).commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                BottomNavigationView navView = ma.findViewById(R.id.nav_view);
                                navView.setSelectedItemId(R.id.navigation_contacts);
                                Log.cwd(TAG, "20230512 01 20230510 08 navigation_contacts");
                                navView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    return;
                }

                // Position 0 calls the fragment's fromContacts and position 1 its addContact;
                // position 2 matches neither. All three then re-show the top toolbar after 100 ms
                // and close the dialog.
                if (position == 0) {
                    if (myApp.speedDialListFragment != null) {
                        try {
                            ma.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    myApp.speedDialListFragment.fromContacts();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else if (position == 1) {
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myApp.speedDialListFragment.addContact();
                        }
                    });
                }

                ma.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toolbar toolbar = ma.findViewById(R.id.top_toolbar);
                        toolbar.setVisibility(View.VISIBLE);
                    }
                }, 100);
                
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false); // 使用此方法就可避免點擊AlertDialog邊框範圍也可Dismiss
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog background.
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.show();
    }

    /**
     * Dialog for typing a number and a name by hand. It saves them into slot
     * myApp.speedDialListSelectIndex, both in preferences and in the shared list entry, then
     * refreshes the list.
     */
    private void showAlertDialogAddPhoneNumberName() {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(ma);
        LayoutInflater inflater = ma.getLayoutInflater();
        final View v = inflater.inflate(R.layout.alert_dialog_add_phone, null);
        builder.setView(v);

        AppCompatTextView alertTextViewTitle = v.findViewById(R.id.textview_alterdialog_title);
        alertTextViewTitle.setText("Please do not input your cell number or Acme Relay number.");

        final AlertDialog dialog = builder.create();
        final AppCompatEditText editTextPhoneNumber = v.findViewById(R.id.edittext_phone_number);
        final AppCompatEditText editTextPhoneName = v.findViewById(R.id.edittext_phone_name);
        final AppCompatButton buttonAdd = v.findViewById(R.id.button_add);
        final AppCompatButton buttonCancel = v.findViewById(R.id.button_cancel);

        // The formatting watcher is added first, so the second watcher sees the formatted text and
        // strips separators before counting.
        editTextPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // move focus to the name field once a full number has been typed
        editTextPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // stripSeparators keeps digits and "+", so "+1 (555) 010-0100" becomes
                // "+15550100100". A number starting with "1" is complete at 11 characters, one
                // starting with "+1" at 12, and any other at 10; the focus moves only at that
                // exact length.
                String strNumber = PhoneNumberUtils.stripSeparators(s.toString());
                if (strNumber.startsWith("1")) {
                    if (strNumber.length() == 11) {
                        editTextPhoneName.requestFocus();
                        InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) imm.showSoftInput(editTextPhoneName, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                else if (strNumber.startsWith("+1")) {
                    if (strNumber.length() == 12) {
                        editTextPhoneName.requestFocus();
                        InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) imm.showSoftInput(editTextPhoneName, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                else {
                    if (strNumber.length() == 10) {
                        editTextPhoneName.requestFocus();
                        InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) imm.showSoftInput(editTextPhoneName, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first; its views still hold the typed text, which is
                // read right after.
                dialog.dismiss();
                String number = editTextPhoneNumber.getText().toString();
                String name = editTextPhoneName.getText().toString();
                android.util.Log.d("20200916", "number : " + number);
                android.util.Log.d("20200916", "name : " + name);
                // The label is saved blank. Separators are stripped from the number before it is
                // stored, while the name is kept as typed.
                String phoneLabel = "";
                android.util.Log.d("20200916", "phoneLabel : " + phoneLabel);

                // Each branch writes a number, a name and a label key and updates the shared list
                // entry at the same index. An index outside 1 to 9 writes nothing, but the list is
                // still refreshed below.
                if (myApp.speedDialListSelectIndex == 1) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Speed_dial_hotkey_01", PhoneNumberUtils.stripSeparators(number));
                    editor.putString("Speed_dial_hotkey_01_name", name);
                    editor.putString("Speed_dial_hotkey_01_label", "");

                    SpeedDialListListItems items = myApp.speedDialListListItemsArrayList.get(1);
                    items.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                    items.setStrName(name);
                    items.setStrLabel("");

                    editor.apply();
                }
                else if (myApp.speedDialListSelectIndex == 2) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Speed_dial_hotkey_02", PhoneNumberUtils.stripSeparators(number));
                    editor.putString("Speed_dial_hotkey_021_name", name);
                    editor.putString("Speed_dial_hotkey_02_label", "");

                    SpeedDialListListItems items = myApp.speedDialListListItemsArrayList.get(2);
                    items.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                    items.setStrName(name);
                    items.setStrLabel("");

                    editor.apply();
                }
                else if (myApp.speedDialListSelectIndex == 3) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Speed_dial_hotkey_03", PhoneNumberUtils.stripSeparators(number));
                    editor.putString("Speed_dial_hotkey_03_name", name);
                    editor.putString("Speed_dial_hotkey_03_label", "");

                    SpeedDialListListItems items = myApp.speedDialListListItemsArrayList.get(3);
                    items.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                    items.setStrName(name);
                    items.setStrLabel("");

                    editor.apply();
                }
                else if (myApp.speedDialListSelectIndex == 4) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Speed_dial_hotkey_04", PhoneNumberUtils.stripSeparators(number));
                    editor.putString("Speed_dial_hotkey_04_name", name);
                    editor.putString("Speed_dial_hotkey_04_label", "");

                    SpeedDialListListItems items = myApp.speedDialListListItemsArrayList.get(4);
                    items.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                    items.setStrName(name);
                    items.setStrLabel("");

                    editor.apply();
                }
                else if (myApp.speedDialListSelectIndex == 5) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Speed_dial_hotkey_05", PhoneNumberUtils.stripSeparators(number));
                    editor.putString("Speed_dial_hotkey_05_name", name);
                    editor.putString("Speed_dial_hotkey_05_label", "");

                    SpeedDialListListItems items = myApp.speedDialListListItemsArrayList.get(5);
                    items.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                    items.setStrName(name);
                    items.setStrLabel("");

                    editor.apply();
                }
                else if (myApp.speedDialListSelectIndex == 6) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Speed_dial_hotkey_06", PhoneNumberUtils.stripSeparators(number));
                    editor.putString("Speed_dial_hotkey_06_name", name);
                    editor.putString("Speed_dial_hotkey_06_label", "");

                    SpeedDialListListItems items = myApp.speedDialListListItemsArrayList.get(6);
                    items.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                    items.setStrName(name);
                    items.setStrLabel("");

                    editor.apply();
                }
                else if (myApp.speedDialListSelectIndex == 7) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Speed_dial_hotkey_07", PhoneNumberUtils.stripSeparators(number));
                    editor.putString("Speed_dial_hotkey_07_name", name);
                    editor.putString("Speed_dial_hotkey_07_label", "");

                    SpeedDialListListItems items = myApp.speedDialListListItemsArrayList.get(7);
                    items.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                    items.setStrName(name);
                    items.setStrLabel("");

                    editor.apply();
                }
                else if (myApp.speedDialListSelectIndex == 8) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Speed_dial_hotkey_08", PhoneNumberUtils.stripSeparators(number));
                    editor.putString("Speed_dial_hotkey_08_name", name);
                    editor.putString("Speed_dial_hotkey_08_label", "");

                    SpeedDialListListItems items = myApp.speedDialListListItemsArrayList.get(8);
                    items.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                    items.setStrName(name);
                    items.setStrLabel("");

                    editor.apply();
                }
                else if (myApp.speedDialListSelectIndex == 9) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Speed_dial_hotkey_09", PhoneNumberUtils.stripSeparators(number));
                    editor.putString("Speed_dial_hotkey_09_name", name);
                    editor.putString("Speed_dial_hotkey_09_label", "");

                    SpeedDialListListItems items = myApp.speedDialListListItemsArrayList.get(9);
                    items.setStrPhoneNumber(PhoneNumberUtils.stripSeparators(number));
                    items.setStrName(name);
                    items.setStrLabel("");

                    editor.apply();
                }

                if (ma == null) return;
                // The refresh goes to the adapter stored in myApp, which rebinds all ten rows from
                // the shared list.
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myApp.adapter_speedDialList.notifyDataSetChanged();
                    }
                });
            }
        });

        // Cancel closes the dialog without writing any preference or list entry.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) dialog.dismiss();
            }
        });

        // Asking for a visible soft input state opens the keyboard with the dialog, and focusing
        // the number field after show makes typing start there.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCancelable(false); // 使用此方法就可避免點擊AlertDialog邊框範圍也可Dismiss
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.show();
        editTextPhoneNumber.requestFocus();
    }
}
