/*
 * Binds nine speed dial slots for edit mode from a list whose index 0 is never shown, so row n
 * shows slot n + 1 with its number, name, label, selection checkbox and contact photo or initial.
 * A drag moves an entry through that list step by step and refreshes both this adapter and the
 * plain speed dial adapter held by the application. It then rewrites all nine slots to the
 * "preferences" SharedPreferences. A swipe clears one slot in memory and in preferences, then
 * rebinds both lists. MainActivity.instance() supplies strings, the content resolver and
 * preferences; while it is null, binding, saving and clearing stop early.
 */
package com.selvalor.vpdp;

import android.content.ContentResolver;
import android.content.ContentUris;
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
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Edit-mode adapter for the speed dial list. It shows the list it is given, 9 rows, and supports
 * drag reordering and swipe clearing through the touch-helper callbacks.
 */
public class SpeedDialListEditModeRecyclerViewAdapter extends RecyclerView.Adapter<SpeedDialListEditModeRecyclerViewAdapter.ViewHolder> implements SpeedDialListEditModeItemTouchHelperAdapter{
    private static final String TAG = "SpeedDialListEditModeRecyclerViewAdapter";
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    /**
     * Indexed by slot number: onBindViewHolder reads indexes 1 to 9, so the list must hold at
     * least 10 entries, and index 0 is never shown here.
     */
    public List<SpeedDialListListItems> mItems;
    public SpeedDialListEditModeFragment.OnListFragmentInteractionListener mListener;
    public OnStartDragListener mDragStartListener;

    public SpeedDialListEditModeRecyclerViewAdapter(List<SpeedDialListListItems> items, SpeedDialListEditModeFragment.OnListFragmentInteractionListener listener, OnStartDragListener dragStartListener) {
        // The application's list itself, so a drag reorders what the speed dial list shows and
        // saves.
        mItems = items;
        mListener = listener;
        mDragStartListener = dragStartListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout parameters from the XML are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speed_dial_list_edit_mode_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Integer     mIndex;
        String      mName;
        String      mPhoneNumber;
        String      mLabel;
        Integer     mIsSelectedFlag;

        // Slot 0 is not shown; row n displays speed dial slot n + 1
        mIndex = mItems.get(position + 1).getIndex();
        mName = mItems.get(position + 1).getStrName();
        mPhoneNumber = mItems.get(position + 1).getStrPhoneNumber();
        mLabel = mItems.get(position + 1).getStrLabel();
        mIsSelectedFlag = mItems.get(position + 1).getIsSelectedFlag();

        // Set before setChecked further down. On a recycled holder, the listener left by the
        // previous bind still fires then, and because it reads holder.mItem it only rewrites the
        // new item's flag with the value the item already has.
        holder.mItem = mItems.get(position + 1);
        // Shows the slot number 1 to 9, not the adapter position 0 to 8.
        holder.mIndex.setText(String.valueOf(position + 1));

        // Without a live MainActivity the row keeps only its slot number and item; texts, checkbox
        // and picture stay as the recycled view left them.
        MainActivity OpenMainActivity = MainActivity.instance();
        if (OpenMainActivity == null) {
            return ;
        }

        // A null label shows as nothing after the number.
        if (mLabel == null) {
            mLabel = "";
        }
        // "-" and "NONE", in any letter case, count as no value just like null, so every later
        // check only has to test for an empty string.
        if (mName == null) {
            mName = "";
        } else if (mName.equalsIgnoreCase("-") || mName.equalsIgnoreCase("NONE")) {
            mName = "";
        }
        if (mPhoneNumber == null) {
            mPhoneNumber = "";
        } else if (mPhoneNumber.equalsIgnoreCase("-") || mPhoneNumber.equalsIgnoreCase("NONE")) {
            mPhoneNumber = "";
        }

        // A slot counts as empty when it has no number or its number equals the default hotkey
        // text (ignoring case); the row then shows only centred text and hides the checkbox,
        // number and name lines.
        if (mPhoneNumber.length() == 0 || mPhoneNumber.equalsIgnoreCase(OpenMainActivity.getString(R.string.default_speed_dial_hotkey))) {
            holder.mCheck.setVisibility(View.INVISIBLE);

            holder.mPhoneNumber.setVisibility(View.INVISIBLE);
            holder.mNameLabel.setVisibility(View.INVISIBLE);
            holder.mEmptyCenter.setVisibility(View.VISIBLE);

            // The centred text is the same default hotkey string tested above, so a slot that
            // stores that text looks exactly like one with no number.
            holder.mEmptyCenter.setText(OpenMainActivity.getString(R.string.default_speed_dial_hotkey));

        } else {
            holder.mCheck.setVisibility(View.VISIBLE);

            holder.mPhoneNumber.setVisibility(View.VISIBLE);
            holder.mNameLabel.setVisibility(View.VISIBLE);
            holder.mEmptyCenter.setVisibility(View.INVISIBLE);

            // With a name, the name goes on top and the second line reads formatted number, three
            // spaces, label. Without a name, the formatted number moves to the top and the second
            // line gets the empty name.
            if (mName.length() > 0) {
                holder.mPhoneNumber.setText(mName);

                String strNameLabel = Lf_PhoneFormat.number(mPhoneNumber) + "   " + mLabel;
                holder.mNameLabel.setText(strNameLabel);
            } else {
                holder.mPhoneNumber.setText(Lf_PhoneFormat.number(mPhoneNumber));
                holder.mNameLabel.setText(mName);
            }

            holder.mCheck.setVisibility(View.VISIBLE);
        }

        // Any non-zero flag, not only 1, shows as checked.
        if (mIsSelectedFlag == 0) {
            holder.mCheck.setChecked(false);
        } else {
            holder.mCheck.setChecked(true);
        }

        holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // Reset to the plain picture with no initial first, because a recycled row may still show
        // the previous slot's photo or letter; the branches below only override this when they
        // find something.
        holder.mContactPicture.setImageResource(R.drawable.ic_account_gray);
        holder.mAbbreviation.setVisibility(View.INVISIBLE);

        // The lookup runs for any non-empty number, including the default hotkey text of an empty
        // slot; openPhoto gives null when nothing matches, which leads to the initial or the plain
        // picture.
        if (mPhoneNumber.length() > 0) {
            InputStream is = openPhoto(mPhoneNumber);
            if (is != null) {
                // decodeStream returns null for data it cannot decode; the reset plain picture
                // then stays and no initial is shown.
                Bitmap contactPicture = BitmapFactory.decodeStream(is);
                try {
                    // openPhoto hands the stream to the caller, so it is closed here. A failure to
                    // close is ignored because the bitmap is already decoded.
                    is.close();
                } catch (IOException e) {
                }
                if (contactPicture != null) {
                    contactPicture = bitmapSqureToCircle(contactPicture);

                    holder.mContactPicture.setImageBitmap(contactPicture);
                }
            } else {
                // No photo: the first letter of the name, upper-cased, is shown over the
                // abbreviation background. A leading "#" is skipped when a second character
                // exists, so "#ab" shows "A" while "#" alone shows "#".
                if (mName.length() >= 1) {
                    holder.mContactPicture.setImageResource(R.drawable.ic_account_gray_abbreviation);
                    holder.mAbbreviation.setVisibility(View.VISIBLE);

                    holder.mAbbreviation.setText(mName.substring(0, 1).toUpperCase());

                    if (mName.startsWith("#")) {
                        if (mName.length() >= 2) {
                            holder.mAbbreviation.setText(mName.substring(1, 2).toUpperCase());
                        }
                    }

                } else {
                    holder.mContactPicture.setImageResource(R.drawable.ic_account_gray);
                }
            }
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                }
            }
        });
        // setOnClickListener marks the view clickable, so clickability is turned off again
        // afterwards and the row itself does not react to taps.
        holder.mView.setClickable(false);

        // Replaces the listener set above. It writes 1 or 0 into holder.mItem at tap time, so it
        // follows whichever slot the holder is bound to then. The flag lives only in the item: the
        // preference writes in this class never store it.
        holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    holder.mItem.setIsSelectedFlag(1);
                } else {
                    holder.mItem.setIsSelectedFlag(0);
                }
            }
        });
    }

    /**
     * Moves the entry at fromPosition to toPosition by swapping neighbours one step at a time, so
     * the entries in between shift one place toward fromPosition. Moving from 2 to 5 swaps (2,3),
     * (3,4), (4,5): the old slot 2 entry lands at 5 and the old entries 3 to 5 end up at 2 to 4.
     * Swapping only the two ends would leave the middle entries in place.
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

        // The positions are slot numbers: rows of this list are one less, rows of the speed dial
        // list are the same. notifyItemMoved animates the move. The notifyItemChanged calls below
        // make the rows at both positions in both adapters re-bind so their slot numbers refresh.
        notifyItemMoved(fromPosition - 1, toPosition - 1);

        // The swaps above have already changed the list. If there is no MainActivity or
        // application, the refresh of both adapters and the save are skipped, and preferences keep
        // the old order.
        MainActivity OpenMainActivity = MainActivity.instance();
        if (OpenMainActivity == null) {
            return ;
        }
        final MyApplication wd_Application = (MyApplication)OpenMainActivity.getApplicationContext();
        if (wd_Application == null) {
            return ;
        }
        wd_Application.adapter_speedDialListEditMode.notifyItemChanged(fromPosition - 1);
        wd_Application.adapter_speedDialListEditMode.notifyItemChanged(toPosition - 1);
        wd_Application.adapter_speedDialList.notifyItemChanged(fromPosition);
        wd_Application.adapter_speedDialList.notifyItemChanged(toPosition);

        String strIndex = "";
        String strName = "";
        String strPhone = "";
        String strLabel = "";

        // Mode 0 is Context.MODE_PRIVATE. All nine slots are rewritten, not just the two ends,
        // because a move of several steps shifts every slot between them.
        SharedPreferences.Editor editor = OpenMainActivity.getSharedPreferences("preferences", 0).edit();

        // Persist the current order of slots 1..9 as hotkeys 01..09
        strIndex = "Speed_dial_hotkey_01";
        // Saved values are read from the application-wide list, which index 0 (the notice) leads.
        // Each hotkey key stores the number, the key plus "_name" the name and the key plus
        // "_label" the label.
        SpeedDialListListItems speed_dial_hotkey_01_item = wd_Application.speedDialListListItemsArrayList.get(1);
        strPhone = speed_dial_hotkey_01_item.getStrPhoneNumber();
        strName = speed_dial_hotkey_01_item.getStrName();
        strLabel = speed_dial_hotkey_01_item.getStrLabel();
        // SharedPreferences treats a null value in putString as a removal, so a slot whose number,
        // name or label is null has that key deleted rather than stored.
        editor.putString(strIndex, strPhone);
        editor.putString(strIndex + "_name", strName);
        editor.putString(strIndex + "_label", strLabel);

        strIndex = "Speed_dial_hotkey_02";
        SpeedDialListListItems speed_dial_hotkey_02_item = wd_Application.speedDialListListItemsArrayList.get(2);
        strPhone = speed_dial_hotkey_02_item.getStrPhoneNumber();
        strName = speed_dial_hotkey_02_item.getStrName();
        strLabel = speed_dial_hotkey_02_item.getStrLabel();
        editor.putString(strIndex, strPhone);
        editor.putString(strIndex + "_name", strName);
        editor.putString(strIndex + "_label", strLabel);

        strIndex = "Speed_dial_hotkey_03";
        SpeedDialListListItems speed_dial_hotkey_03_item = wd_Application.speedDialListListItemsArrayList.get(3);
        strPhone = speed_dial_hotkey_03_item.getStrPhoneNumber();
        strName = speed_dial_hotkey_03_item.getStrName();
        strLabel = speed_dial_hotkey_03_item.getStrLabel();
        editor.putString(strIndex, strPhone);
        editor.putString(strIndex + "_name", strName);
        editor.putString(strIndex + "_label", strLabel);

        strIndex = "Speed_dial_hotkey_04";
        SpeedDialListListItems speed_dial_hotkey_04_item = wd_Application.speedDialListListItemsArrayList.get(4);
        strPhone = speed_dial_hotkey_04_item.getStrPhoneNumber();
        strName = speed_dial_hotkey_04_item.getStrName();
        strLabel = speed_dial_hotkey_04_item.getStrLabel();
        editor.putString(strIndex, strPhone);
        editor.putString(strIndex + "_name", strName);
        editor.putString(strIndex + "_label", strLabel);

        strIndex = "Speed_dial_hotkey_05";
        SpeedDialListListItems speed_dial_hotkey_05_item = wd_Application.speedDialListListItemsArrayList.get(5);
        strPhone = speed_dial_hotkey_05_item.getStrPhoneNumber();
        strName = speed_dial_hotkey_05_item.getStrName();
        strLabel = speed_dial_hotkey_05_item.getStrLabel();
        editor.putString(strIndex, strPhone);
        editor.putString(strIndex + "_name", strName);
        editor.putString(strIndex + "_label", strLabel);

        strIndex = "Speed_dial_hotkey_06";
        SpeedDialListListItems speed_dial_hotkey_06_item = wd_Application.speedDialListListItemsArrayList.get(6);
        strPhone = speed_dial_hotkey_06_item.getStrPhoneNumber();
        strName = speed_dial_hotkey_06_item.getStrName();
        strLabel = speed_dial_hotkey_06_item.getStrLabel();
        editor.putString(strIndex, strPhone);
        editor.putString(strIndex + "_name", strName);
        editor.putString(strIndex + "_label", strLabel);

        strIndex = "Speed_dial_hotkey_07";
        SpeedDialListListItems speed_dial_hotkey_07_item = wd_Application.speedDialListListItemsArrayList.get(7);
        strPhone = speed_dial_hotkey_07_item.getStrPhoneNumber();
        strName = speed_dial_hotkey_07_item.getStrName();
        strLabel = speed_dial_hotkey_07_item.getStrLabel();
        editor.putString(strIndex, strPhone);
        editor.putString(strIndex + "_name", strName);
        editor.putString(strIndex + "_label", strLabel);

        strIndex = "Speed_dial_hotkey_08";
        SpeedDialListListItems speed_dial_hotkey_08_item = wd_Application.speedDialListListItemsArrayList.get(8);
        strPhone = speed_dial_hotkey_08_item.getStrPhoneNumber();
        strName = speed_dial_hotkey_08_item.getStrName();
        strLabel = speed_dial_hotkey_08_item.getStrLabel();
        editor.putString(strIndex, strPhone);
        editor.putString(strIndex + "_name", strName);
        editor.putString(strIndex + "_label", strLabel);

        strIndex = "Speed_dial_hotkey_09";
        // Slot 9 is the last read, matching the nine rows from getItemCount; the list must reach
        // index 9.
        SpeedDialListListItems speed_dial_hotkey_09_item = wd_Application.speedDialListListItemsArrayList.get(9);
        strPhone = speed_dial_hotkey_09_item.getStrPhoneNumber();
        strName = speed_dial_hotkey_09_item.getStrName();
        strLabel = speed_dial_hotkey_09_item.getStrLabel();
        editor.putString(strIndex, strPhone);
        editor.putString(strIndex + "_name", strName);
        editor.putString(strIndex + "_label", strLabel);

        // apply() returns at once and writes in the background; all 27 keys, three for each of the
        // nine slots, are committed together in this one batch.
        editor.apply();
    }

    /**
     * position is taken as a slot number 1 to 9, the same as onItemMove's positions. The matching
     * item gets an empty name, label and number and a selection flag of 0. The slot's number key
     * and its "_label" key are stored as empty strings. Any other position clears nothing, yet
     * both lists are still rebound.
     */
    @Override
    public void onItemDismiss(int position) {
        MainActivity OpenMainActivity = MainActivity.instance();
        if (OpenMainActivity == null) {
            return ;
        }
        final MyApplication wd_Application = (MyApplication)OpenMainActivity.getApplicationContext();
        if (wd_Application == null) {
            return ;
        }

        String strName = "";
        String strPhone = "";
        String strLabel = "";
        SharedPreferences.Editor editor = OpenMainActivity.getSharedPreferences("preferences", 0).edit();

        // Each branch calls apply() itself, so preferences are only written when the position
        // matched a slot.
        if (position == 1) {
            SpeedDialListListItems speed_dial_hotkey_01_item = wd_Application.speedDialListListItemsArrayList.get(1);
            strPhone = "";
            strLabel = "";
            strName = "";
            editor.putString("Speed_dial_hotkey_01", strPhone);
            editor.putString("Speed_dial_hotkey_01_label", strLabel);

            speed_dial_hotkey_01_item.setStrName(strPhone);
            speed_dial_hotkey_01_item.setStrLabel(strLabel);
            speed_dial_hotkey_01_item.setStrPhoneNumber(strName);
            // With its number now empty, the row takes the empty-slot layout on rebind, and
            // clearing the flag leaves no selection on the cleared slot.
            speed_dial_hotkey_01_item.setIsSelectedFlag(0);
            editor.apply();
        }  else if (position == 2) {
            SpeedDialListListItems speed_dial_hotkey_02_item = wd_Application.speedDialListListItemsArrayList.get(2);
            strPhone = "";
            strLabel = "";
            strName = "";
            editor.putString("Speed_dial_hotkey_02", strPhone);
            editor.putString("Speed_dial_hotkey_02_label", strLabel);
            speed_dial_hotkey_02_item.setStrName(strPhone);
            speed_dial_hotkey_02_item.setStrLabel(strLabel);
            speed_dial_hotkey_02_item.setStrPhoneNumber(strName);
            speed_dial_hotkey_02_item.setIsSelectedFlag(0);
            editor.apply();
        } else if (position == 3) {
            SpeedDialListListItems speed_dial_hotkey_03_item = wd_Application.speedDialListListItemsArrayList.get(3);
            strPhone = "";
            strLabel = "";
            strName = "";
            editor.putString("Speed_dial_hotkey_03", strPhone);
            editor.putString("Speed_dial_hotkey_03_label", strLabel);
            speed_dial_hotkey_03_item.setStrName(strPhone);
            speed_dial_hotkey_03_item.setStrLabel(strLabel);
            speed_dial_hotkey_03_item.setStrPhoneNumber(strName);
            speed_dial_hotkey_03_item.setIsSelectedFlag(0);
            editor.apply();
        } else if (position == 4) {
            SpeedDialListListItems speed_dial_hotkey_04_item = wd_Application.speedDialListListItemsArrayList.get(4);
            strPhone = "";
            strLabel = "";
            strName = "";
            editor.putString("Speed_dial_hotkey_04", strPhone);
            editor.putString("Speed_dial_hotkey_04_label", strLabel);
            speed_dial_hotkey_04_item.setStrName(strPhone);
            speed_dial_hotkey_04_item.setStrLabel(strLabel);
            speed_dial_hotkey_04_item.setStrPhoneNumber(strName);
            speed_dial_hotkey_04_item.setIsSelectedFlag(0);
            editor.apply();
        } else if (position == 5) {
            SpeedDialListListItems speed_dial_hotkey_05_item = wd_Application.speedDialListListItemsArrayList.get(5);
            strPhone = "";
            strLabel = "";
            strName = "";
            editor.putString("Speed_dial_hotkey_05", strPhone);
            editor.putString("Speed_dial_hotkey_05_label", strLabel);
            speed_dial_hotkey_05_item.setStrName(strPhone);
            speed_dial_hotkey_05_item.setStrLabel(strLabel);
            speed_dial_hotkey_05_item.setStrPhoneNumber(strName);
            speed_dial_hotkey_05_item.setIsSelectedFlag(0);
            editor.apply();
        } else if (position == 6) {
            SpeedDialListListItems speed_dial_hotkey_06_item = wd_Application.speedDialListListItemsArrayList.get(6);
            strPhone = "";
            strLabel = "";
            strName = "";
            editor.putString("Speed_dial_hotkey_06", strPhone);
            editor.putString("Speed_dial_hotkey_06_label", strLabel);
            speed_dial_hotkey_06_item.setStrName(strPhone);
            speed_dial_hotkey_06_item.setStrLabel(strLabel);
            speed_dial_hotkey_06_item.setStrPhoneNumber(strName);
            speed_dial_hotkey_06_item.setIsSelectedFlag(0);
            editor.apply();
        } else if (position == 7) {
            SpeedDialListListItems speed_dial_hotkey_07_item = wd_Application.speedDialListListItemsArrayList.get(7);
            strPhone = "";
            strLabel = "";
            strName = "";
            editor.putString("Speed_dial_hotkey_07", strPhone);
            editor.putString("Speed_dial_hotkey_07_label", strLabel);
            speed_dial_hotkey_07_item.setStrName(strPhone);
            speed_dial_hotkey_07_item.setStrLabel(strLabel);
            speed_dial_hotkey_07_item.setStrPhoneNumber(strName);
            speed_dial_hotkey_07_item.setIsSelectedFlag(0);
            editor.apply();
        } else if (position == 8) {
            SpeedDialListListItems speed_dial_hotkey_08_item = wd_Application.speedDialListListItemsArrayList.get(8);
            strPhone = "";
            strLabel = "";
            strName = "";
            editor.putString("Speed_dial_hotkey_08", strPhone);
            editor.putString("Speed_dial_hotkey_08_label", strLabel);
            speed_dial_hotkey_08_item.setStrName(strPhone);
            speed_dial_hotkey_08_item.setStrLabel(strLabel);
            speed_dial_hotkey_08_item.setStrPhoneNumber(strName);
            speed_dial_hotkey_08_item.setIsSelectedFlag(0);
            editor.apply();
        } else if (position == 9) {
            SpeedDialListListItems speed_dial_hotkey_09_item = wd_Application.speedDialListListItemsArrayList.get(9);
            strPhone = "";
            strLabel = "";
            strName = "";
            editor.putString("Speed_dial_hotkey_09", strPhone);
            editor.putString("Speed_dial_hotkey_09_label", strLabel);
            speed_dial_hotkey_09_item.setStrName(strPhone);
            speed_dial_hotkey_09_item.setStrLabel(strLabel);
            speed_dial_hotkey_09_item.setStrPhoneNumber(strName);
            speed_dial_hotkey_09_item.setIsSelectedFlag(0);
            editor.apply();
        }
        // mItems is the application list, so the cleared fields show in both lists, and both are
        // fully rebound.
        wd_Application.adapter_speedDialList.notifyDataSetChanged();
        wd_Application.adapter_speedDialListEditMode.notifyDataSetChanged();
    }

    /**
     * Fixed at nine rows whatever the list size; rows 0 to 8 map to slots 1 to 9.
     */
    @Override
    public int getItemCount() {
        return 9;
    }

    /**
     * Finds the number in the contacts through PhoneLookup, takes the _ID of the first matching
     * contact and opens that contact's photo stream. It returns null when there is no
     * MainActivity, the number is null or empty, READ_CONTACTS is not granted, no contact matches,
     * the contact has no photo, or any exception is thrown. The caller owns the returned stream
     * and must close it.
     */
    public InputStream openPhoto(String strHexNumber) {
        MainActivity OpenMainActivity = MainActivity.instance();
        if (OpenMainActivity == null) {
            return null;
        }

        if (strHexNumber == null) {
            return null;
        }
        if (strHexNumber.length() <= 0) {
            return null;
        }

        if (ContextCompat.checkSelfPermission(OpenMainActivity, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        try {
            Uri CONTENT_URI = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
            // Uri.encode escapes characters such as "#", "+" or spaces, so the whole number stays
            // one path segment of the filter URI.
            Uri contactUri = Uri.withAppendedPath(CONTENT_URI, Uri.encode(strHexNumber));

            String[] columnsToSelect = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};

            if (ContextCompat.checkSelfPermission(OpenMainActivity, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            Cursor c = MainActivity.instance().getContentResolver().query(contactUri, columnsToSelect, null, null, null);

            if (c == null) {
                // カーソルがnullの場合のエラー処理
                return null;
            }

            String contactId = null;

            // Only the first row is used; when several contacts share the number, whichever one
            // the provider returns first supplies the photo.
            if (c.moveToFirst()) {
                int idIndex = c.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID);
                contactId = c.getString(idIndex);
            }

            // Closed before the photo is opened, since only the ID is needed from the cursor.
            c.close();

            if (contactId != null) {
                InputStream photoStream;

                // Long.valueOf throws NumberFormatException for a non-numeric ID; the catch below
                // turns that into a null result.
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));

                ContentResolver contentResolver = OpenMainActivity.getContentResolver();

                photoStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);

                return photoStream;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Returns a decoded Bitmap instead of a stream. It starts from the plain account picture and
     * returns that when READ_CONTACTS is missing, the query gives no cursor, or no row matches.
     * Unlike openPhoto, it walks every matching row, so the ID of the last match is the one used.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;

        Uri CONTENT_URI = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
        Uri contactUri = Uri.withAppendedPath(CONTENT_URI, Uri.encode(number));

        String[] columnsToSelect = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};

        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_gray);

        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return photo;
        }

        Cursor c = contentResolver.query(contactUri, columnsToSelect, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                } while (c.moveToNext());
            }
            c.close();
        }

        if (contactId == null) {
            return photo;
        }

        try {
            InputStream isPhoto = ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));

            // A contact without a photo keeps the plain picture. If the photo cannot be decoded,
            // decodeStream returns null and so does this method.
            if (isPhoto != null) {
                photo = BitmapFactory.decodeStream(isPhoto);
                isPhoto.close();
            }

        } catch (IOException e) {
            // Only IOException is caught here. An error while closing the stream still returns the
            // photo already decoded, because the assignment happens before close.
            e.printStackTrace();
        }

        return photo;
    }

    /**
     * Crops a bitmap to a circle. The output has the source's size and is transparent, with an
     * opaque disc of radius width / 2 at its centre. The source is drawn through SRC_IN, which
     * keeps source pixels only where the disc is, so the disc colour never shows and only its
     * alpha counts. For a 100x60 source the centre is (50,30) with radius 50, so the disc is cut
     * off at the top and bottom.
     */
    public Bitmap bitmapSqureToCircle(Bitmap bitmapSqure) {
        Bitmap output = Bitmap.createBitmap(bitmapSqure.getWidth(), bitmapSqure.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmapSqure.getWidth(), bitmapSqure.getHeight());

        paint.setAntiAlias(true);
        // Every pixel starts fully transparent, so after SRC_IN everything outside the disc stays
        // invisible.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Integer division: a 101-pixel-wide source uses centre 50 and radius 50. Anti-aliasing
        // softens the disc edge, and that soft alpha carries into the cropped image.
        canvas.drawCircle(bitmapSqure.getWidth() / 2, bitmapSqure.getHeight() / 2, bitmapSqure.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rectangle is used as source and destination, so the bitmap is copied pixel for
        // pixel without scaling.
        canvas.drawBitmap(bitmapSqure, rect, rect, paint);
        return output;
    }

    /**
     * Applies the same crop to a drawable resource. It decodes through MainActivity.instance(), so
     * it needs a live MainActivity and a resource that BitmapFactory decodes into a non-null
     * bitmap.
     */
    public Bitmap bitmapSqureToCircle(int resourcesID) {
        Bitmap bitmapSqure = BitmapFactory.decodeResource(MainActivity.instance().getResources(), resourcesID);
        Bitmap output = Bitmap.createBitmap(bitmapSqure.getWidth(), bitmapSqure.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmapSqure.getWidth(), bitmapSqure.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(bitmapSqure.getWidth() / 2, bitmapSqure.getHeight() / 2, bitmapSqure.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmapSqure, rect, rect, paint);
        return output;
    }

    /**
     * Holds one row's views, looked up once when the row is inflated so binding does not search
     * the layout again, plus the slot item the row currently shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final CheckBox mCheck;
        public final ImageView mContactPicture;
        public final AppCompatTextView mNameLabel;
        public final AppCompatTextView mPhoneNumber;
        public final AppCompatTextView mEmptyCenter;
        public final AppCompatTextView mIndex;
        public final ImageView mReorder;

        public final AppCompatTextView mAbbreviation;

        /**
         * Not final: it is reassigned on every bind, and the checkbox listener reads it at tap
         * time.
         */
        public SpeedDialListListItems mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mCheck = (CheckBox) view.findViewById(R.id.speed_dial_list_edit_mode_checkbox);
            mContactPicture = (ImageView) view.findViewById(R.id.speed_dial_list_edit_mode_picture);
            mNameLabel = (AppCompatTextView) view.findViewById(R.id.speed_dial_list_edit_mode_phone_name_label);
            mPhoneNumber = (AppCompatTextView) view.findViewById(R.id.speed_dial_list_edit_mode_phone_number);
            mEmptyCenter = (AppCompatTextView) view.findViewById(R.id.speed_dial_list_edit_mode_empty_center);
            mIndex = (AppCompatTextView) view.findViewById(R.id.speed_dial_list_edit_mode_index);
            mReorder = (ImageView) view.findViewById(R.id.speed_dial_list_edit_mode_reorder);

            mAbbreviation = (AppCompatTextView) view.findViewById(R.id.speed_dial_list_edit_mode_phone_name_abbreviation);
        }
    }
}
