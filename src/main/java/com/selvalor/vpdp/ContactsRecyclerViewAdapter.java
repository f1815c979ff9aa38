/*
 * Adapts a list of ContactsListItems to a RecyclerView of contact rows, choosing a favorites,
 * section-header or plain contact layout from each item's favorites flag and section type. Binding
 * shows the name, number and a circle-cropped contact photo or initial letter, and wires clicks
 * that either hand the contact to the keypad through MyApplication fields or open a
 * ContactsDetailFragment. Drag moves reorder mItems; dismissals remove a row there, from the
 * shared MyApplication list and from the favorites table. getSections indexes rows by first
 * letter, and the filter queries the contacts provider by number and name before publishResults
 * swaps the result into mItems, which every bind reads.
 */
package com.selvalor.vpdp;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves three roles at once: the row source for the RecyclerView, the move and dismiss target for
 * ContactsItemTouchHelperAdapter, and the section index and filter for the list. mItems is the
 * only list the binding and count methods read. getItemCount, getSections and publishResults can
 * each assign a new list to it, so a reference taken from outside can stop matching what is on
 * screen.
 */
public class ContactsRecyclerViewAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ContactsItemTouchHelperAdapter, SectionIndexer, Filterable {

    /**
     * Tag passed to Log.cwd by most log calls in this class.
     */
    static final String TAG = "ContactsRecyclerViewAdapter";

    /**
     * Taken from MainActivity's "preferences" file in the constructor and read by the filter for
     * the sort and name-format keys. It stays null when no MainActivity instance existed at the
     * time the adapter was built.
     */
    private SharedPreferences sharedPref = null;
    /**
     * Rebuilt by every getSections call in step with the letters it returns: entry i holds the
     * mItems position of the first row under letter i. It is null until getSections first runs, so
     * getPositionForSection depends on that call having come first.
     */
    private ArrayList<Integer> mSectionPositions;
    /**
     * Fade from full opacity down to 80% alpha, created once with the adapter.
     */
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    /**
     * Rows currently on screen, in display order; adapter positions index straight into it, and
     * each element's flags choose its view type.
     */
    public ArrayList<ContactsListItems> mItems;
    /**
     * A snapshot of the full mItems, taken by the first filter pass when none is held. getSections
     * rebuilds it when mItems is null.
     */
    public ArrayList<ContactsListItems> mItemsOrig;
    /**
     * Result of the latest filter pass. publishResults copies it into a fresh mItems, so a later
     * pass that clears this list leaves the rows on screen untouched.
     */
    public ArrayList<ContactsListItems> mItemsFiltered;

    public ContactsFragment.OnListFragmentInteractionListener mListener;

    /**
     * Told to start a drag by a long press on a normal contact row, before that row's long-click
     * handler runs.
     */
    public OnStartDragListener mDragStartListener;

    /**
     * The caller's items are copied into a new list, so swaps and removals on mItems never reorder
     * or shrink the caller's list; a null list gives an empty adapter.
     */
    public ContactsRecyclerViewAdapter(ArrayList<ContactsListItems> items,
                                       ContactsFragment.OnListFragmentInteractionListener listener,
                                       OnStartDragListener dragStartListener) {
        mItems = new ArrayList<>();
        if (items != null) {
            mItems.addAll(items);
        }
        mListener = listener;
        mDragStartListener = dragStartListener;

        MainActivity ma = MainActivity.instance();
        if (ma != null) {
            sharedPref = ma
                    .getSharedPreferences("preferences",
                            Context.MODE_PRIVATE);
        }

    } // public ContactsRecyclerViewAdapter(ArrayList<ContactsListItems> items,

    /**
     * The favorites flag wins over the section type: any nonzero flag gives 2, otherwise section
     * type 0 gives 0 and any other section type gives 1. For example, an item with favorites flag
     * 1 and section type 1 is still drawn as a favorites row.
     */
    @Override
    public int getItemViewType(int position) {
        if (mItems.get(position).getFavoritesFlag() == 0) {
            if (mItems.get(position).getItemSectionType() == 0) {
                // Normal contact item
                return 0;
            } else {
                // Section header item
                return 1;
            } // if (mItems.get(position).getItemSectionType() == 0) {
        } else {
            // Favorites item
            return 2;
        }
    } // public int getItemViewType(int position) {

    /**
     * View type 2 inflates the favorites layout into a ViewHolder; types 0 and 1 share the normal
     * layout in a ViewHolder1, and initLayoutViewHolder1 hides the parts a header does not use.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d("20200828", "viewType: " + viewType);

        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contacts_item_favorites, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contacts_item_normal, parent, false);
            return new ViewHolder1(view);
        } // if (viewType == 2) {
    } // public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    /**
     * The casts rely on onCreateViewHolder pairing type 2 with ViewHolder and every other type
     * with ViewHolder1, so a new view type has to be added to both methods together.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 2) {
            // Favorites item
            initLayoutViewHolder((ViewHolder) holder, position);
        } else {
            initLayoutViewHolder1((ViewHolder1) holder, position);
        } // if (holder.getItemViewType() == 2) {
    } // public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

    /**
     * Binds a favorites row: name, type and formatted number, a photo or initial letter, and two
     * click targets. With no MainActivity instance it returns before touching the holder, so the
     * recycled row keeps whatever it last showed.
     */
    private void initLayoutViewHolder(final ViewHolder holder, final int position) {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        // The application object obtained here is captured by the row click listener below, which
        // writes the keypad name and number into it.
        final MyApplication myApp = ((MyApplication) ma.getApplicationContext());
        if (myApp == null) {
            return;
        }

        // An index outside mItems throws inside this try, which leaves the row unbound instead of
        // failing the whole bind.
        try {
            holder.mItem = mItems.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        mItems.get(position).getIndex();
        final String itemName = mItems.get(position).getName();
        final String itemPhoneNumber = mItems.get(position).getPhoneNumber();
        final String itemPhoneType = mItems.get(position).getPhoneType();
        mItems.get(position).getIsSelectedFlag();

        // Initial star icon - empty star
        holder.mContactStar.setImageResource(R.drawable.ic_star_border_black_24dp);

        holder.mItem = mItems.get(position);
        holder.mPhoneName.setText(itemName);

        Lf_PhoneFormat.number(itemPhoneNumber);

        // The second text line is the phone type, two tab characters, then the number as returned
        // by Lf_PhoneFormat.number; for type "Mobile" it reads "Mobile" followed by two tabs and
        // the formatted number.
        String itemPhoneNumberTmp = itemPhoneType + "\t\t" + Lf_PhoneFormat.number(itemPhoneNumber);

        holder.mPhoneTypeNumber.setText(itemPhoneNumberTmp);

        // Show the contact photo, or the first letter of the name when there is none
        holder.mContactPicture.setImageResource(R.drawable.ic_account_gray);
        // openPhoto handles its own errors and returns null, so this catch covers decoding,
        // closing and cropping. A stream BitmapFactory cannot decode gives a null bitmap,
        // bitmapSqureToCircle then throws on it, and the catch falls back to the initial letter.
        try {
            InputStream data = openPhoto(itemPhoneNumber);
            // Hidden before either branch, so a recycled row that last showed a letter does not
            // keep it on top of a photo.
            holder.mPhoneNameAbbreviation.setVisibility(View.INVISIBLE);

            if (data != null) {
                Log.cwd(TAG, "20210513 - data != null");
                Bitmap bitmap = BitmapFactory.decodeStream(data);
                data.close();
                holder.mContactPicture.setImageBitmap(bitmapSqureToCircle(bitmap));
                holder.mPhoneNameAbbreviation.setVisibility(View.INVISIBLE);
            } else {
                try {
                    // The letter is the name's first character in upper case, or the second when
                    // the name starts with "#" and has one: "anna" shows "A", "#bob" shows "B",
                    // and "#" alone shows "#". An empty name keeps the plain gray icon with no
                    // letter.
                    if (itemName.length() >= 1) {
                        holder.mContactPicture.setImageResource(R.drawable.ic_account_gray_abbreviation);
                        holder.mPhoneNameAbbreviation.setVisibility(View.VISIBLE);
                        holder.mPhoneNameAbbreviation.setText(itemName.substring(0, 1).toUpperCase());

                        if (itemName.startsWith("#") && itemName.length() >= 2) {
                            holder.mPhoneNameAbbreviation.setText(itemName.substring(1, 2).toUpperCase());
                        }
                    } else {
                        Log.cwd(TAG, "20210513 - strName.length() == 0");
                        holder.mPhoneNameAbbreviation.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } // if (data != null) {
        } catch (Exception e) {
            e.printStackTrace();

            if (itemName.length() >= 1) {
                Log.cwd(TAG, "20210513 - strName.length() >= 1");
                holder.mContactPicture.setImageResource(R.drawable.ic_account_gray_abbreviation);
                holder.mPhoneNameAbbreviation.setVisibility(View.VISIBLE);
                holder.mPhoneNameAbbreviation.setText(itemName.substring(0, 1).toUpperCase());

                if (itemName.startsWith("#") && itemName.length() >= 2) {
                    holder.mPhoneNameAbbreviation.setText(itemName.substring(1, 2).toUpperCase());
                }
            } else {
                Log.cwd(TAG, "20210513 - strName.length() == 0");
                holder.mPhoneNameAbbreviation.setVisibility(View.INVISIBLE);
            }

        } // try {

        // Click events - open the keypad with this contact's name and number
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    return;
                }

                // Run on ui Thread
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final MainActivity ma = MainActivity.instance();
                        if (ma == null) {
                            return;
                        }

                        myApp.keypadTextViewPhoneName = holder.mItem.getName();
                        myApp.keypadTextViewPhoneNumber = holder.mItem.getPhoneNumber();

                        BottomNavigationView bottomNavigationView;
                        bottomNavigationView = ma.findViewById(R.id.nav_view);
                        bottomNavigationView.setSelectedItemId(R.id.navigation_keypad);

                        Log.cwd("favoeires - star", "20210517 - 029");

                        ma.mHandler.postDelayed(new Runnable() {
                            public void run() {
                                KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_keypad));

                                if (keypadFragment != null) {
                                    keypadFragment.setTextView_phoneNumber(Lf_PhoneFormat.number(holder.mItem.getPhoneNumber()));
                                    keypadFragment.setTextView_phoneName(holder.mItem.getName());
                                }
                            } // public void run() {
                        }, 200);

                    } // public void run() {
                });

            } // public void onClick(final View v) {
        }); // holder.mView.setOnClickListener(new View.OnClickListener() {

        // Click events - click contact detail to display contacts detail fragment
        holder.mLinearLayoutCompat_ContactDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    return;
                }
                final MyApplication myApp = ((MyApplication) ma.getApplicationContext());
                if (myApp == null) {
                    return;
                }

                // Run on ui Thread
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final MainActivity ma = MainActivity.instance();
                        if (ma == null) {
                            return;
                        }

                        myApp.contactSelectContactId = holder.mItem.getContactId();

                        ContactsDetailFragment contactsDetailFragment;
                        contactsDetailFragment = new ContactsDetailFragment();

                        FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                        ft.add(R.id.nav_host_fragment,
                                contactsDetailFragment,
                                ma.getString(R.string.title_contacts_detail));
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    }
                });
            }
        }); // holder.mLinearLayoutCompat_ContactDetail.setOnClickListener(new View.OnClickListener() {

        // textColor is resolved against the activity's current theme with references followed, so
        // data holds the final color value. It is set on every bind because a recycled holder
        // keeps whatever text color it had before.
        TypedValue typedValueTextColor = new TypedValue();
        Resources.Theme theme0 = ma.getTheme();
        theme0.resolveAttribute(R.attr.textColor, typedValueTextColor, true);
        @ColorInt int textColor = typedValueTextColor.data;
        // Text color from the current theme
        holder.mPhoneName.setTextColor(textColor);
    } // private void initLayoutViewHolder(final ViewHolder holder, final int position) {

    /**
     * Binds rows from the shared normal layout: a type-1 item becomes a header that shows only its
     * section text, and any other item becomes a clickable contact row with a photo or initial
     * letter.
     */
    private void initLayoutViewHolder1(final ViewHolder1 holder, final int position) {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        final MyApplication myApp = ((MyApplication) ma.getApplicationContext());
        if (myApp == null) {
            return;
        }

        // Header rows show only mSection; the picture and detail containers and the name, picture,
        // detail and letter views are set to GONE, and the row stops being clickable. Any night
        // mode other than MODE_NIGHT_NO, including following the system, gives the header a black
        // background.
        if (getItemViewType(position) == 1) {
            // Section header item
            String itemName = mItems.get(position).getName();

            holder.mItem = mItems.get(position);

            holder.mSection.setVisibility(View.VISIBLE);
            holder.mSection.setText(itemName);

            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
                holder.mSection.setBackgroundResource(R.color.black);
            }
            holder.mPhoneName.setBackgroundResource(R.color.green_50);

            holder.linearLayoutCompatContactPic.setVisibility(View.GONE);
            holder.linearLayoutCompatDetail.setVisibility(View.GONE);

            holder.mPhoneName.setVisibility(View.GONE);
            holder.mContactPicture.setVisibility(View.GONE);
            holder.mContactDetail.setVisibility(View.GONE);
            holder.mPhoneNameAbbreviation.setVisibility(View.GONE);

            holder.mView.setClickable(false);
        } else {
            // Normal contact item

            mItems.get(position).getIndex();
            final String itemName = mItems.get(position).getName();
            final String itemPhoneNumber = mItems.get(position).getPhoneNumber();
            mItems.get(position).getPhoneType();
            mItems.get(position).getIsSelectedFlag();

            holder.mItem = mItems.get(position);
            holder.mPhoneName.setText(itemName);

            Lf_PhoneFormat.number(itemPhoneNumber);

            // openPhoto catches its own failures and returns null, so the call needs no try here.
            // decodeStream returns null for data it cannot decode; the null check then keeps the
            // gray icon set just above instead of cropping.
            holder.mContactPicture.setImageResource(R.drawable.ic_account_gray);
            InputStream data = openPhoto(itemPhoneNumber);
            holder.mPhoneNameAbbreviation.setVisibility(View.INVISIBLE);

            if (data != null) {
                Log.cwd(TAG, "20210513 - data != null");
                Bitmap bitmap = BitmapFactory.decodeStream(data);
                try {
                    data.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) holder.mContactPicture.setImageBitmap(bitmapSqureToCircle(bitmap));
                holder.mPhoneNameAbbreviation.setVisibility(View.INVISIBLE);
            } else {

                Log.cwd(TAG, "20210513 - data == null");

                try {
                    // Same initial-letter rule as on favorites rows, so "#bob" shows "B" and an
                    // empty name shows no letter.
                    if (itemName.length() >= 1) {
                        Log.cwd(TAG, "20210513 - strName.length() >= 1");
                        holder.mContactPicture.setImageResource(R.drawable.ic_account_gray_abbreviation);
                        holder.mPhoneNameAbbreviation.setVisibility(View.VISIBLE);
                        holder.mPhoneNameAbbreviation.setText(itemName.substring(0, 1).toUpperCase());

                        if (itemName.startsWith("#") && itemName.length() >= 2) {
                            holder.mPhoneNameAbbreviation.setText(itemName.substring(1, 2).toUpperCase());
                        }
                    } else {
                        Log.cwd(TAG, "20210513 - strName.length() == 0");
                        holder.mPhoneNameAbbreviation.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } // if (data != null) {

            // Click events - open the contacts detail fragment

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    final MainActivity ma = MainActivity.instance();
                    if (ma == null) {
                        return;
                    }
                    final MyApplication myApp = ((MyApplication) ma.getApplicationContext());
                    if (myApp == null) {
                        return;
                    }

                    // Hide the soft keyboard
                    InputMethodManager imm = null;
                    View view = null;
                    view = ma.getCurrentFocus();
                    if (view != null) {
                        imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    if (myApp.contactsFragment != null) {
                        try {
                            myApp.contactsFragment.searchView.clearFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // getContact123 reads the first phone row without checking that one exists, so
                    // a contact whose phone rows are gone makes it throw rather than return an
                    // empty list; that case reaches the catch below and triggers the same reload
                    // as an empty result.
                    try {
                        ArrayList<ContactModel> contactModels = null;
                        contactModels = getContact123(ma, holder.mItem.getContactId());

                        if (contactModels == null) {

                            myApp.contactsFragment.fetchTimelineAsync(0);

                            return;
                        }

                        if (contactModels.size() == 0) {

                            myApp.contactsFragment.fetchTimelineAsync(0);

                            return;
                        }

                        Log.cwd(TAG,
                                "20210812 03 20210808 003" +
                                        " - " + "click" +
                                        " : " + "list.size()" +
                                        " : " + contactModels.size());

                    } catch (Exception e) {
                        e.printStackTrace();

                        myApp.contactsFragment.fetchTimelineAsync(0);
                        return;
                    } // try {

                    myApp.contactSelectContactId = holder.mItem.getContactId();

                    Log.cwd(TAG,
                            "20210812 03 20210808 003" +
                                    " - " + "click" +
                                    " : " + "holder.mItem.getContactId()" +
                                    " : " + holder.mItem.getContactId());

                    // Check whether a contacts detail fragment is already shown
                    ContactsDetailFragment contactsDetailFragment = null;
                    contactsDetailFragment = (ContactsDetailFragment)
                            ma.getSupportFragmentManager()
                                    .findFragmentByTag(
                                            ma.getString(R.string.title_contacts_detail));

                    if (contactsDetailFragment == null) {

                        contactsDetailFragment = new ContactsDetailFragment();

                        FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                        ft.add(R.id.nav_host_fragment,
                                contactsDetailFragment,
                                ma.getString(R.string.title_contacts_detail));
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();

                        Log.cwd(TAG,
                                "20210812 03 20210808 003" +
                                        " - " + "click " + " : " +
                                        "Display new ContactsDetailFragment()");

                    } else {

                        ma.getSupportFragmentManager().beginTransaction().remove(contactsDetailFragment).commitAllowingStateLoss();

                        contactsDetailFragment = new ContactsDetailFragment();

                        FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.anim_slide_in_right, 0);
                        ft.add(R.id.nav_host_fragment,
                                contactsDetailFragment,
                                ma.getString(R.string.title_contacts_detail));
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();

                    }
                } // public void onClick(final View v) {
            }); // holder.mView.setOnClickListener(new View.OnClickListener() {

            // A long press on a normal row starts a drag through mDragStartListener, then opens
            // the row's options menu.
            holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                // Called if the view is selected for drag-n-drop
                @Override
                public boolean onLongClick(View v) {
                    // The drag starts first, then the event goes to a new
                    // ContactsRecyclerViewAdapterLongClickListener for this holder and the
                    // position captured at bind time; its return value tells the view whether the
                    // long press was consumed.
                    mDragStartListener.onStartDrag(holder);
                    return new ContactsRecyclerViewAdapterLongClickListener(ContactsRecyclerViewAdapter.this, holder, position).onLongClick(v);
                }
            });
        } // if (getItemViewType(position) == 1) {

        // Set after both branches, so header rows get the theme color too, even though their name
        // view is hidden.
        TypedValue typedValueTextColor = new TypedValue();
        Resources.Theme theme0 = ma.getTheme();
        theme0.resolveAttribute(R.attr.textColor, typedValueTextColor, true);
        @ColorInt int textColor = typedValueTextColor.data;
        // Text color from the current theme
        holder.mPhoneName.setTextColor(textColor);

    } // private void initLayoutViewHolder1(final ViewHolder1 holder, int position) {

    /**
     * Normally the size of mItems. If reading it throws, as when mItems is null, mItems is rebuilt
     * from myApp.contactsListItemsArrayList and that size is returned; with no activity or
     * application the count is 0.
     */
    @Override
    public int getItemCount() {
        try {
            return mItems.size();
        } catch (Exception e) {
            e.printStackTrace();

            final MainActivity ma = MainActivity.instance();
            if (ma == null) {
                return 0;
            }
            final MyApplication myApp = (MyApplication) ma.getApplicationContext();
            if (myApp == null) {
                return 0;
            }

            mItems = new ArrayList<ContactsListItems>();
            if (myApp.contactsListItemsArrayList != null) {
                mItems.addAll(myApp.contactsListItemsArrayList);
            }

            try {
                return mItems.size();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return 0;
        } // try {
    } // public int getItemCount() {

    /**
     * Moves a single element by adjacent swaps, shifting everything in between by one place. From
     * 1 to 4 on [A, B, C, D, E], the swaps (1,2), (2,3), (3,4) give [A, C, D, E, B], and one
     * notifyItemMoved describes that whole shift. Only mItems is reordered; the MyApplication list
     * and the favorites table keep their order.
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
    } // public void onItemMove(int fromPosition, int toPosition) {

    /**
     * Deletes a swiped favorite from the favorites table, keyed by the item's index in the h_index
     * column, then removes the first element equal to that item from
     * myApp.contactsListItemsArrayList and from mItems. The item is fetched by position before any
     * removal, so the position still points at it.
     */
    @Override
    public void onItemDismiss(int position) {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        final MyApplication myApp = ((MyApplication) ma.getApplicationContext());
        if (myApp == null) {
            return;
        }

        DBAdapter dbAdapter = new DBAdapter(ma,
                null,
                ParameterID.DB_TABLE_NAME_FAVORITES);
        dbAdapter.open();

        // Delete the item's row from the favorites table.
        ContactsListItems contactsListItemsTmp = mItems.get(position);
        dbAdapter.deleteTable("h_index", contactsListItemsTmp.getIndex());

        // VACUUM makes SQLite rebuild the database file so space freed by the delete is released;
        // it runs before close because it needs the open connection.
        dbAdapter.execSQL("VACUUM");
        dbAdapter.close();

        myApp.contactsListItemsArrayList.remove(contactsListItemsTmp);
        mItems.remove(contactsListItemsTmp);
        myApp.adapter_contacts.notifyItemRemoved(position);

        // Shows the RecyclerView while the shared list still has at least one row, and the empty
        // view once it has none.
        if (myApp.contactsListItemsArrayList.size() >= 1) {
            myApp.recyclerView_contacts.setVisibility(View.VISIBLE);
            myApp.emptyView_contacts.setVisibility(View.GONE);
        } else {
            myApp.recyclerView_contacts.setVisibility(View.GONE);
            myApp.emptyView_contacts.setVisibility(View.VISIBLE);
        }

    } // public void onItemDismiss(int position) {

    /**
     * Every position maps to section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Collects the distinct uppercase first letters of plain contact rows in list order, recording
     * in mSectionPositions where each letter first appears. Rows with an empty name, the name
     * "Contacts" in any case, favorites flag 1 or 2, or section type 1 are skipped. For rows
     * "alice", "Bob", "amy", "3Com" at positions 0 to 3, the result is ["A", "B"] with positions
     * [0, 1]: "amy" repeats A and "3" fails the pattern.
     */
    @Override
    public Object[] getSections() {

        List<String> sections = new ArrayList<>(26);
        // Reset before the activity checks, so an early return leaves it empty rather than holding
        // positions for the previous letters.
        mSectionPositions = new ArrayList<>(26);

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return sections.toArray(new String[0]);
        }

        final MyApplication myApp = ((MyApplication) ma.getApplicationContext());
        if (myApp == null) {
            return sections.toArray(new String[0]);
        }

        // A null mItems is rebuilt from the shared MyApplication list, and mItemsOrig is reset to
        // a copy of the same list so the filter's snapshot matches it; the catch repeats the same
        // rebuild.
        try {
            if (mItems == null) {
                mItems = new ArrayList<ContactsListItems>();
                if (myApp.contactsListItemsArrayList != null) {
                    mItems.addAll(myApp.contactsListItemsArrayList);
                }
                mItemsOrig = new ArrayList<ContactsListItems>();
                if (myApp.contactsListItemsArrayList != null) {
                    mItemsOrig.addAll(myApp.contactsListItemsArrayList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            mItems = new ArrayList<ContactsListItems>();
            if (myApp.contactsListItemsArrayList != null) {
                mItems.addAll(myApp.contactsListItemsArrayList);
            }
            mItemsOrig = new ArrayList<ContactsListItems>();
            if (myApp.contactsListItemsArrayList != null) {
                mItemsOrig.addAll(myApp.contactsListItemsArrayList);
            }
        }

        for (int i = 0, size = mItems.size(); i < size; i++) {
            if (mItems.get(i).getName().isEmpty() || mItems.get(i).getName().equalsIgnoreCase("Contacts")) {
                continue;
            }

            if (mItems.get(i).getFavoritesFlag() == 1) {
                continue;
            }

            if (mItems.get(i).getFavoritesFlag() == 2) {
                continue;
            }

            if (mItems.get(i).getItemSectionType() == 1) {
                continue;
            }

            String section = String.valueOf(mItems.get(i).getName().charAt(0)).toUpperCase();
            // The pattern allows only A to Z, so a first character that upper-cases to a letter
            // outside that range, such as an accented one, adds no section.
            if (section.matches("^[A-Z]*$")) {
                if (!sections.contains(section)) {
                    sections.add(section);
                    mSectionPositions.add(i);
                }
            }
        }

        return sections.toArray(new String[0]);
    } // public Object[] getSections() {

    /**
     * sectionIndex must be below the number of letters returned by the latest getSections call,
     * since it indexes the positions list that call filled; an index outside it throws
     * IndexOutOfBoundsException.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        return mSectionPositions.get(sectionIndex);
    } // public int getPositionForSection(int sectionIndex) {

    /**
     * Each call returns a new Filter. Android's Filter runs performFiltering on a worker thread
     * and publishResults on the UI thread, and this one reads and writes the adapter's mItemsOrig
     * and mItemsFiltered from that worker thread.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {

            // An empty query returns a copy of the full snapshot. Otherwise a number search runs
            // when the query, stripped of separators, has at least three characters, and then a
            // name search runs for every non-empty query. Both add into the same filteredList and
            // each that completes replaces mItemsFiltered with it, so the result is the number
            // matches followed by name matches whose names are not already listed.
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                final MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    // With no activity the snapshot is returned as is, and it may still be null;
                    // publishResults then leaves mItems empty.
                    FilterResults filteredResults = new FilterResults();
                    filteredResults.values = mItemsOrig;
                    return filteredResults;
                }

                // null mItemsOrig: the full list is taken once, before any pass narrows mItems
                if (mItemsOrig == null) {
                    mItemsOrig = new ArrayList<ContactsListItems>();
                    if (mItems != null) {
                        mItemsOrig.addAll(mItems);
                    }
                }

                Log.cwd(TAG, "20211012 003 - getFilter() ");

                String strCharSequence = null;
                strCharSequence = charSequence.toString();

                if (strCharSequence.isEmpty()) {
                    // The result is always a new list holding the snapshot, so publishResults
                    // clearing mItems and a later pass clearing mItemsFiltered never touch
                    // mItemsOrig.
                    mItemsFiltered = new ArrayList<ContactsListItems>(mItemsOrig);

                    // null mItemsFiltered
                    if (mItemsFiltered == null) {
                        mItemsFiltered = new ArrayList<ContactsListItems>();
                        if (mItemsOrig != null) {
                            mItemsFiltered.addAll(mItemsOrig);
                        }
                    } else {
                        mItemsFiltered.clear();
                        mItemsFiltered = new ArrayList<ContactsListItems>();
                        if (mItemsOrig != null) {
                            mItemsFiltered.addAll(mItemsOrig);
                        }
                    }

                    FilterResults filteredResults = new FilterResults();
                    filteredResults.values = mItemsFiltered;
                    return filteredResults;
                } // if (strCharSequence.isEmpty()) {

                // Shared by the number and the name search
                ArrayList<ContactsListItems> filteredList = new ArrayList<ContactsListItems>();

                // stripSeparators keeps digits and dial symbols such as '+', '*' and '#' and drops
                // the rest, so "555 12" becomes "55512" and triggers the number search, while a
                // query of letters mostly strips to something too short for it.
                String number = PhoneNumberUtils.stripSeparators(strCharSequence);

                Log.cwd(TAG, "20211012 003 - getFilter() : number : " + number);

                // Filter by number
                if (number != null && number.length() >= 3) {
                    String[] PROJECTION_CONTACTS = {
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone._ID,
                            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                    };

                    Uri baseUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    // Matches the digits anywhere inside NORMALIZED_NUMBER through LIKE with '%'
                    // on both sides; rows whose normalized number is null never match.
                    String selection = ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " like ?";
                    String[] selectionArgs = {'%' + number + '%'};

                    int CONTACT_SORT = 0;
                    // A stored KEY_CONTACT_SORT_BY equal to the localized first-name string sorts
                    // by the primary sort key, and one equal to the last-name string by the
                    // alternative key; any other value sorts by the primary key and is overwritten
                    // with the first-name string.
                    if (sharedPref.getString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name))
                            .equalsIgnoreCase(ma.getString(R.string.first_name))) {
                        CONTACT_SORT = 0;
                    } else if (sharedPref.getString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name))
                            .equalsIgnoreCase(ma.getString(R.string.last_name))) {
                        CONTACT_SORT = 1;
                    } else {
                        CONTACT_SORT = 0;
                        SharedPreferences.Editor sEditor = sharedPref.edit();
                        sEditor.putString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name));
                        sEditor.apply();
                    }

                    // Order by the primary or the alternative sort key
                    String ORDER = "";
                    if (CONTACT_SORT == 0) {
                        ORDER = ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC";
                    } else {
                        ORDER = ContactsContract.Contacts.SORT_KEY_ALTERNATIVE + " COLLATE LOCALIZED ASC";
                    }

                    Cursor cursor = null;

                    int CONTACT_NAME_FORMAT = 0;
                    try {
                        // KEY_CONTACT_NAME_FORMAT set to first-name-first shows DISPLAY_NAME and
                        // last-name-first shows DISPLAY_NAME_ALTERNATIVE; any other value, or a
                        // failure while reading, resets the stored value to first-name-first.
                        if (sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first))
                                .equalsIgnoreCase(ma.getString(R.string.first_name_first))) {
                            CONTACT_NAME_FORMAT = 0;
                        } else if (sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first))
                                .equalsIgnoreCase(ma.getString(R.string.last_name_first))) {
                            CONTACT_NAME_FORMAT = 1;
                        } else {
                            CONTACT_NAME_FORMAT = 0;
                            SharedPreferences.Editor sEditor = sharedPref.edit();
                            sEditor.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
                            sEditor.apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SharedPreferences.Editor sEditor = sharedPref.edit();
                        sEditor.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
                        sEditor.apply();
                    }

                    try {
                        // The projection is null, so every phone-data column read below, such as
                        // TYPE, LABEL, the alternative name and the sort keys, is in the cursor.
                        // COLLATE LOCALIZED asks the contacts provider for locale-aware ordering.
                        cursor = ma.getContentResolver().query(baseUri, null, selection, selectionArgs, ORDER);

                        Log.cwd(TAG, "20211012 003 001 - getFilter() : cursor.getCount() : " + cursor.getCount());

                        if (cursor != null) {
                            Log.cwd(TAG, "20211012 003 20210809 20210808 003 - getFilter() : cursor.getCount() : " + cursor.getCount());

                            if (cursor.moveToFirst()) {

                                Log.cwd(TAG, "20211012 003 20210809 20210808 004 - getFilter() : cursor.getCount() : " + cursor.getCount());

                                // One matching row replaces the whole of filteredList with that
                                // row alone.
                                if (cursor.getCount() == 1) {
                                    // 只有一个联系人
                                    String id = "";
                                    // If CONTACT_ID cannot be read, id stays empty and
                                    // Long.valueOf throws when the item is built; the outer catch
                                    // then leaves mItemsFiltered as the previous pass left it.
                                    try {
                                        id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        id = "";
                                    }

                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));

                                    ContactModel model = new ContactModel();

                                    int typeId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                                    // The label first comes from TYPE alone; the retry also passes
                                    // LABEL, which getTypeLabel uses for a custom type, and falls
                                    // back to the TYPE-only label if reading LABEL fails.
                                    String type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ma.getResources(),
                                            typeId, "");

                                    try {
                                        type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ma.getResources(),
                                                cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE)),
                                                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ma.getResources(),
                                                typeId, "");
                                    }

                                    model.id = id;

                                    if (CONTACT_NAME_FORMAT == 0) {
                                        model.name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    } else {
                                        model.name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE));
                                    }

                                    model.mobileNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    model.type = type;

                                    model.sortByPrimary = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
                                    model.sortByAlternative = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE));

                                    Log.cwd(TAG, "20210809 20211012 - getFilter() : NUMBER : " + cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                    Log.cwd(TAG, "20210809 20211012 - getFilter() : NORMALIZED_NUMBER : " + cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)));

                                    ContactsListItems item = new ContactsListItems(Long.valueOf(model.id),
                                            model.id,
                                            model.name,
                                            model.mobileNumber,
                                            model.type,
                                            0,
                                            model.sortByPrimary,
                                            model.sortByAlternative);

                                    filteredList.clear();
                                    filteredList.add(item);

                                } else if (cursor.getCount() >= 2) {
                                    // Several matches: loop over all of them
                                    Log.cwd(TAG, "20211012 003 20210809 20210808 005 - getFilter() : cursor.getCount() : " + cursor.getCount());

                                    // With several rows, filteredList is cleared once and the rows
                                    // are then added in cursor order.
                                    filteredList.clear();

                                    do {
                                        Log.cwd(TAG, "20211012 003 20210809 20210808 006 - getFilter() : cursor.getCount() : " + cursor.getCount());

                                        String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                        cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                        cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));

                                        Log.cwd(TAG, "20211012 003 20210809 20210808 007 - getFilter() : cursor.getCount() : " + cursor.getCount());

                                        ContactModel model = new ContactModel();

                                        int typeId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                                        String type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ma.getResources(),
                                                typeId, "");

                                        try {
                                            type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ma.getResources(),
                                                    cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL)));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ma.getResources(),
                                                    typeId, "");
                                        }

                                        Log.cwd(TAG, "20211012 003 20210809 20210808 008 - getFilter() : cursor.getCount() : " + cursor.getCount());

                                        model.id = id;

                                        if (CONTACT_NAME_FORMAT == 0) {
                                            model.name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                        } else {
                                            model.name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE));
                                        }

                                        model.mobileNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        model.type = type;

                                        Log.cwd(TAG, "20211012 003 20210809 20210808 009 - getFilter() : cursor.getCount() : " + cursor.getCount());

                                        model.sortByPrimary = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
                                        model.sortByAlternative = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE));

                                        Log.cwd(TAG, "20211012 003 20210809 20210808 010 - getFilter() : cursor.getCount() : " + cursor.getCount());

                                        ContactsListItems item = new ContactsListItems(Long.valueOf(model.id),
                                                model.id,
                                                model.name,
                                                model.mobileNumber,
                                                model.type,
                                                0,
                                                model.sortByPrimary,
                                                model.sortByAlternative);

                                        // 相同姓名有相同電話號碼只顯示一筆
                                        boolean existModel = false;
                                        // A row is skipped only when an earlier entry has the same
                                        // name ignoring case and the same number after separators
                                        // are stripped: "Ann" with "555-1234" and "Ann" with
                                        // "5551234" give one entry, while "Ann" with two different
                                        // numbers gives two.
                                        for (ContactsListItems item_tmp : filteredList) {
                                            if (item_tmp.getName().equalsIgnoreCase(model.name)) {
                                                String number_tmp = PhoneNumberUtils.stripSeparators(item_tmp.getPhoneNumber());
                                                String number_tmp1 = PhoneNumberUtils.stripSeparators(model.mobileNumber);

                                                if (number_tmp.equalsIgnoreCase(number_tmp1)) {
                                                    existModel = true;
                                                    break;
                                                }
                                            } // if (item_tmp.getName().equalsIgnoreCase(model.name))
                                        } // for (ContactsListItems item_tmp : filteredList)
                                        if (!existModel) {
                                            Log.cwd(TAG, "20211012 003 20210809 20210808 011 - getFilter() : filteredList.add(item)");

                                            filteredList.add(item);
                                        }

                                        Log.cwd(TAG, "20210808 003 - getFilter() : cursor : id : " + model.id);
                                        Log.cwd(TAG, "20210808 003 - getFilter() : cursor : name : " + model.name);
                                        Log.cwd(TAG, "20210808 003 - getFilter() : cursor : mobileNumber : " + model.mobileNumber);

                                    } while (cursor.moveToNext());
                                } // if (cursor.getCount() == 1) {
                            }

                            cursor.close();

                        } // if (cursor != null) {

                        // null mItemsFiltered
                        if (mItemsFiltered == null) {
                            mItemsFiltered = new ArrayList<ContactsListItems>();
                            mItemsFiltered.addAll(filteredList);
                        } else {
                            mItemsFiltered.clear();
                            mItemsFiltered = new ArrayList<ContactsListItems>();
                            mItemsFiltered.addAll(filteredList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } // try {

                } // if (number != null && number.length() >= 3) {

                // Filter by contact name
                if (strCharSequence != null && strCharSequence.length() >= 1) {

                    // The name search appends to filteredList without clearing it, so number
                    // matches found above stay first. It matches DISPLAY_NAME anywhere through
                    // LIKE, even when rows show DISPLAY_NAME_ALTERNATIVE, and a '%' or '_' typed
                    // in the query acts as a LIKE wildcard.
                    Uri baseUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ?";
                    String[] selectionArgs = {'%' + strCharSequence + '%'};

                    int CONTACT_SORT = 0;
                    if (sharedPref.getString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name))
                            .equalsIgnoreCase(ma.getString(R.string.first_name))) {
                        CONTACT_SORT = 0;
                    } else if (sharedPref.getString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name))
                            .equalsIgnoreCase(ma.getString(R.string.last_name))) {
                        CONTACT_SORT = 1;
                    } else {
                        CONTACT_SORT = 0;
                        SharedPreferences.Editor sEditor = sharedPref.edit();
                        sEditor.putString("KEY_CONTACT_SORT_BY", ma.getString(R.string.first_name));
                        sEditor.apply();
                    }

                    // Order by the primary or the alternative sort key
                    String ORDER = "";
                    if (CONTACT_SORT == 0) {
                        ORDER = ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC";
                    } else {
                        ORDER = ContactsContract.Contacts.SORT_KEY_ALTERNATIVE + " COLLATE LOCALIZED ASC";
                    }

                    Cursor cursor = null;

                    int CONTACT_NAME_FORMAT = 0;
                    try {
                        if (sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first))
                                .equalsIgnoreCase(ma.getString(R.string.first_name_first))) {
                            CONTACT_NAME_FORMAT = 0;
                        } else if (sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first))
                                .equalsIgnoreCase(ma.getString(R.string.last_name_first))) {
                            CONTACT_NAME_FORMAT = 1;
                        } else {
                            CONTACT_NAME_FORMAT = 0;
                            SharedPreferences.Editor sEditor = sharedPref.edit();
                            sEditor.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
                            sEditor.apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SharedPreferences.Editor sEditor = sharedPref.edit();
                        sEditor.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
                        sEditor.apply();
                    }

                    try {
                        // Same provider query as in the number search, with only the selection and
                        // its argument changed.
                        cursor = ma.getContentResolver().query(baseUri, null, selection, selectionArgs, ORDER);

                        Log.cwd(TAG, "20211210 - 0030 20210809 002 - getFilter() : cursor.getCount() : " + cursor.getCount());

                        if (cursor != null) {
                            Log.cwd(TAG, "20211012 20210809 002 - getFilter() : cursor.getCount() : " + cursor.getCount());

                            if (cursor.moveToFirst()) {

                                Log.cwd(TAG, "20210809 20210808 003 02 - getFilter() : cursor.getCount() : " + cursor.getCount());

                                // A single match does not clear filteredList, so it is added after
                                // any number matches unless its name is already listed.
                                if (cursor.getCount() == 1) {
                                    // 只有一个联系人
                                    String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));

                                    ContactModel model = new ContactModel();

                                    int typeId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                                    String type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ma.getResources(),
                                            typeId, "");

                                    try {
                                        type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ma.getResources(),
                                                cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE)),
                                                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ma.getResources(),
                                                typeId, "");
                                    }

                                    model.id = id;

                                    if (CONTACT_NAME_FORMAT == 0) {
                                        model.name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    } else {
                                        model.name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE));
                                    }

                                    model.mobileNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    model.type = type;

                                    model.sortByPrimary = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
                                    model.sortByAlternative = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE));

                                    ContactsListItems item = new ContactsListItems(Long.valueOf(model.id),
                                            model.id,
                                            model.name,
                                            model.mobileNumber,
                                            model.type,
                                            0,
                                            model.sortByPrimary,
                                            model.sortByAlternative);

                                    // 相同姓名只顯示一筆
                                    boolean existModel = false;
                                    // Because of the trailing alternative, the condition holds
                                    // whenever the names match ignoring case, so a listed name,
                                    // including one from the number search, blocks this row
                                    // whatever its number.
                                    for (ContactsListItems item_tmp : filteredList) {
                                        if (item_tmp.getName().equalsIgnoreCase(model.name)
                                                && PhoneNumberUtils.stripSeparators(item_tmp.getPhoneNumber())
                                                .equalsIgnoreCase(PhoneNumberUtils.stripSeparators(model.mobileNumber))
                                                || item_tmp.getName().equalsIgnoreCase(model.name)) {
                                            existModel = true;
                                            break;
                                        }
                                    } // for (ContactsListItems item_tmp : filteredList)
                                    if (!existModel) {

                                        if (filteredList.size() == 0) {
                                            filteredList.add(item);
                                        } else {
                                            // same name can't add to filteredList
                                            boolean bExist = false;
                                            // Repeats the name-only check; the row is added only
                                            // when no listed entry shares its name ignoring case.
                                            for (ContactsListItems data : filteredList) {
                                                if (data.getName().equalsIgnoreCase(item.getName())) {
                                                    bExist = true;

                                                    Log.cwd(TAG,
                                                            "20211210 - 0030" +
                                                                    "" + " - " + "01" + "  name:" + item.getName() + ", number:" + item.getPhoneNumber() + "");

                                                    break;
                                                }

                                                Log.cwd(TAG,
                                                        "20211210 - 0030" +
                                                                "" + " - " + "02" + "  name:" + item.getName() + ", number:" + item.getPhoneNumber() + "");
                                            }
                                            if (!bExist) {
                                                filteredList.add(item);
                                            }
                                        } // if (filteredList.size() == 0) {
                                    } // if (!existModel) {
                                } else if (cursor.getCount() >= 2) {
                                    // Several matches: loop over all of them
                                    do {
                                        String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                        cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                        cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));

                                        ContactModel model = new ContactModel();

                                        int typeId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                                        String type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ma.getResources(),
                                                typeId, "");

                                        try {
                                            type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ma.getResources(),
                                                    cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE)),
                                                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL)));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ma.getResources(),
                                                    typeId, "");
                                        }

                                        model.id = id;

                                        if (CONTACT_NAME_FORMAT == 0) {
                                            model.name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                        } else {
                                            model.name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE));
                                        }

                                        model.mobileNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        model.type = type;

                                        model.sortByPrimary = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
                                        model.sortByAlternative = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE));

                                        ContactsListItems item = new ContactsListItems(Long.valueOf(model.id),
                                                model.id,
                                                model.name,
                                                model.mobileNumber,
                                                model.type,
                                                0,
                                                model.sortByPrimary,
                                                model.sortByAlternative);

                                        // 相同姓名只顯示一筆
                                        boolean existModel = false;
                                        // In this loop existModel only decides whether the log
                                        // line below is written; whether the row is added is
                                        // decided by the name loop after it.
                                        for (ContactsListItems filteredList_tmp : filteredList) {
                                            if (filteredList_tmp.getName().equalsIgnoreCase(model.name)
                                                    && PhoneNumberUtils.stripSeparators(filteredList_tmp.getPhoneNumber())
                                                    .equalsIgnoreCase(PhoneNumberUtils.stripSeparators(model.mobileNumber))
                                                    || filteredList_tmp.getName().equalsIgnoreCase(model.name)) {
                                                existModel = true;
                                                break;
                                            }
                                        } // for (ContactsListItems filteredList_tmp : filteredList)
                                        if (!existModel) {
                                            Log.cwd(TAG, "20211210 - 0030 - 20210808 003 02 - getFilter() : cursor : filteredList.add(item);");
                                        }

                                        Log.cwd(TAG, "20211210 - 0030 - 20210808 003 02 - getFilter() : cursor : filteredList : " + filteredList.size());

                                        // same name can't add to filteredList
                                        if (filteredList.size() == 0) {
                                            filteredList.add(item);
                                        } else {
                                            // Rows are added only when no listed entry shares the
                                            // name ignoring case: rows "Ann 555", "ann 777", "Bob
                                            // 555" add "Ann 555" and "Bob 555". As rows arrive in
                                            // sort order, a contact with several numbers keeps
                                            // only the first one.
                                            boolean bFind = false;
                                            for (ContactsListItems data : filteredList) {
                                                if (data.getName().equalsIgnoreCase(item.getName())) {
                                                    bFind = true;

                                                    Log.cwd(TAG,
                                                            "20211210 - 0030" +
                                                                    "" + " - " + "05" + "  name:" + item.getName() + ", number:" + item.getPhoneNumber() + "");

                                                    break;
                                                }

                                                Log.cwd(TAG,
                                                        "20211210 - 0030" +
                                                                "" + " - " + "06" + "  name:" + item.getName() + ", number:" + item.getPhoneNumber() + "");
                                            }
                                            if (!bFind) {
                                                filteredList.add(item);
                                            }
                                        } // if (filteredList.size() == 0) {

                                    } while (cursor.moveToNext());
                                } // if (cursor.getCount() == 1) {
                            }

                            cursor.close();

                        } // if (cursor != null) {

                        // null mItemsFiltered
                        if (mItemsFiltered == null) {
                            mItemsFiltered = new ArrayList<ContactsListItems>();
                            mItemsFiltered.addAll(filteredList);
                        } else {
                            mItemsFiltered.clear();
                            mItemsFiltered = new ArrayList<ContactsListItems>();
                            mItemsFiltered.addAll(filteredList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } // if (strCharSequence != null && strCharSequence.length() >= 1) {

                Log.cwd(TAG, "20210809 20211012 - getFilter() - name : " + ma.getContactNameForPartialNumber(strCharSequence));

                // mItemsFiltered holds the last search that completed; when both searches threw,
                // it still holds the previous pass's list, or null before any pass has set it.
                FilterResults filteredResults = new FilterResults();
                filteredResults.values = mItemsFiltered;
                return filteredResults;
            } // protected FilterResults performFiltering(CharSequence charSequence) {

            // Runs on the UI thread: shows the contacts fragment's search view, copies the results
            // into a new mItems, redraws every row and hides the fragment's progress bar. The copy
            // keeps mItems a separate object from mItemsFiltered, which the next performFiltering
            // clears before replacing it. Null results leave mItems empty.
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                final MainActivity ma = MainActivity.instance();
                if (ma != null) {
                    final ContactsFragment contactsFragment = (ContactsFragment)
                            ma.getSupportFragmentManager()
                                    .findFragmentByTag(
                                            ma.getString(R.string.title_contacts));
                    if (contactsFragment != null) {
                        contactsFragment.searchViewVisibility(true);
                    }
                }

                // performFiltering only ever puts an ArrayList of ContactsListItems, or null, into
                // values, so the unchecked cast holds.
                mItemsFiltered = (ArrayList<ContactsListItems>) filterResults.values;
                mItems.clear();
                mItems = new ArrayList<ContactsListItems>();
                if (mItemsFiltered != null) {
                    mItems.addAll(mItemsFiltered);
                }

                // The new list may share nothing with the old one, so a full data-set change is
                // reported instead of per-item events.
                notifyDataSetChanged();

                Log.cwd(TAG, "20210624 004" +
                        " : " + "size" + " : " + mItems.size());

                if (ma != null) {
                    final ContactsFragment contactsFragment = (ContactsFragment)
                            ma.getSupportFragmentManager()
                                    .findFragmentByTag(
                                            ma.getString(R.string.title_contacts));
                    if (contactsFragment != null) {
                        if (contactsFragment.progressBar != null) {
                            contactsFragment.progressBar.hide();
                        }
                    }
                }

            } // protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        };
    } // public Filter getFilter() {

    /**
     * Holder for favorites rows; its views are looked up once when it is created, and mItem is set
     * at bind time and read by the click listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final AppCompatTextView mPhoneNameAbbreviation;
        public final AppCompatTextView mPhoneName;
        public final AppCompatTextView mPhoneTypeNumber;

        public final AppCompatImageView mContactPicture;
        public final AppCompatImageView mContactStar;
        public final AppCompatImageView mContactDetail;
        public final AppCompatTextView mSection;

        public final LinearLayoutCompat mLinearLayoutCompat_ContactDetail;

        public ContactsListItems mItem;

        public ViewHolder(View view) {
            super(view);

            mView = view;

            mPhoneNameAbbreviation = (AppCompatTextView) view.findViewById(R.id.contacts_phone_name_abbreviation);
            mPhoneName = (AppCompatTextView) view.findViewById(R.id.contacts_phone_name);
            mPhoneTypeNumber = (AppCompatTextView) view.findViewById(R.id.contacts_phone_type_number);

            mContactPicture = (AppCompatImageView) view.findViewById(R.id.contacts_contact_picture);
            mContactStar = (AppCompatImageView) view.findViewById(R.id.contacts_contact_star);
            mContactDetail = (AppCompatImageView) view.findViewById(R.id.contacts_contact_detail);
            mSection = (AppCompatTextView) view.findViewById(R.id.contacts_index);

            mLinearLayoutCompat_ContactDetail = (LinearLayoutCompat) view.findViewById(R.id.linearlayout_contacts_contact_detail);
        } // public ViewHolder(View view) {
    } // public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Holder for the normal layout shared by headers and contact rows; the two container fields
     * are the picture and detail areas hidden on headers.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        public final View mView;

        public final AppCompatTextView mPhoneNameAbbreviation;
        public final AppCompatTextView mPhoneName;

        public final AppCompatImageView mContactPicture;
        public final AppCompatImageView mContactDetail;
        public final AppCompatTextView mSection;

        public final LinearLayoutCompat linearLayoutCompatContactPic;
        public final LinearLayoutCompat linearLayoutCompatDetail;

        public ContactsListItems mItem;

        public ViewHolder1(View view) {
            super(view);

            mView = view;

            mPhoneNameAbbreviation = (AppCompatTextView) view.findViewById(R.id.contacts_phone_name_abbreviation);
            mPhoneName = (AppCompatTextView) view.findViewById(R.id.contacts_phone_name);

            mContactPicture = (AppCompatImageView) view.findViewById(R.id.contacts_contact_picture);
            mContactDetail = (AppCompatImageView) view.findViewById(R.id.contacts_contact_detail);
            mSection = (AppCompatTextView) view.findViewById(R.id.contacts_index);

            linearLayoutCompatContactPic = (LinearLayoutCompat) view.findViewById(R.id.linearlayout_contact_pic);
            linearLayoutCompatDetail = (LinearLayoutCompat) view.findViewById(R.id.linearlayout_contact_detail);
        } // public ViewHolder1(View view) {
    } // public class ViewHolder1 extends RecyclerView.ViewHolder {

    /**
     * Holder exposing only the contacts_phone_name view of the layout it wraps.
     */
    public class ViewHolder_Section extends RecyclerView.ViewHolder {
        public final View mView;

        public final AppCompatTextView mPhoneName;

        public ContactsListItems mItem;

        public ViewHolder_Section(View view) {
            super(view);
            mView = view;

            mPhoneName = (AppCompatTextView) view.findViewById(R.id.contacts_phone_name);

        } // public ViewHolder_Section(View view) {
    } // public class ViewHolder_Section extends RecyclerView.ViewHolder {

    /**
     * Field bag filled by the filter and by getContact123. The filter stores NUMBER as written,
     * while getContact123 strips separators first; only getContact123 sets photo.
     */
    public class ContactModel {
        public String name;
        public String type;
        public String id;

        public String mobileNumber;

        public Bitmap photo;
        public Uri photoURI;

        public String sortByPrimary;
        public String sortByAlternative;
    } // public class ContactModel {

    /**
     * Finds a contact by phone number through PhoneLookup and opens its photo. Uri.encode keeps
     * characters such as '+' or spaces inside one path segment, and the first match's _ID is the
     * contact id given to openContactPhotoInputStream. Null means no activity, no match, no photo,
     * or an exception, which is swallowed. The caller must close a returned stream.
     */
    public InputStream openPhoto(String number) {
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return null;
        }

        try {
            // Look up the contact by phone number and open its photo
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = {
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup._ID
            };
            Cursor cursor = MainActivity.instance().getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }

            String contactId = null;
            if (cursor.moveToFirst()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            // Closed before the photo is opened, since only the contact id is needed from here on.
            cursor.close();

            if (contactId == null) {
                return null;
            }

            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));

            return ContactsContract.Contacts.openContactPhotoInputStream(ma.getContentResolver(), contactUri);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Static counterpart of openPhoto that returns a decoded Bitmap, starting from the gray
     * account icon. Without READ_CONTACTS it returns the icon without querying, since the provider
     * would refuse the query. With several matches the loop keeps the last row's id, not the
     * first. A stream that cannot be decoded makes decodeStream return null, and that null is
     * returned in place of the icon.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        String[] projection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};

        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_gray);

        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            return photo;
        }

        Cursor cursor =
                contentResolver.query(
                        uri,
                        projection,
                        null,
                        null,
                        null);

        if (cursor != null) {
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
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId));
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    contactUri);
            if (input != null) {
                photo = BitmapFactory.decodeStream(input);
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return photo;
    }

    /**
     * Returns a copy of the bitmap clipped to a circle with transparent corners. A circle is drawn
     * opaque at the center with radius half the width, then SRC_IN draws the source only where the
     * circle has pixels, keeping source colors scaled by the circle's alpha, so the fill color
     * matters only through its full alpha. For 96 by 96 the circle at (48, 48) with radius 48
     * touches all four edges; for 120 by 80 the radius 60 overruns the height, so only the left
     * and right ends are rounded.
     */
    public Bitmap bitmapSqureToCircle(Bitmap targetBitmap) {

        Bitmap outputBitmap = Bitmap.createBitmap(targetBitmap.getWidth(),
                targetBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outputBitmap);
        final int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, targetBitmap.getWidth(),
                targetBitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(targetBitmap.getWidth() / 2,
                targetBitmap.getHeight() / 2, targetBitmap.getWidth() / 2,
                paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(targetBitmap, rect, rect, paint);

        return outputBitmap;

    }

    /**
     * Applies the same crop to a drawable resource decoded with MainActivity's resources. resId
     * must name something BitmapFactory can decode; otherwise decodeResource returns null and the
     * first getWidth call throws.
     */
    public Bitmap bitmapSqureToCircle(int resId) {

        Bitmap targetBitmap = BitmapFactory.decodeResource(MainActivity.instance().getResources(), resId);

        Bitmap outputBitmap = Bitmap.createBitmap(targetBitmap.getWidth(),
                targetBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outputBitmap);
        final int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, targetBitmap.getWidth(),
                targetBitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(targetBitmap.getWidth() / 2,
                targetBitmap.getHeight() / 2, targetBitmap.getWidth() / 2,
                paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(targetBitmap, rect, rect, paint);

        return outputBitmap;

    }

    /**
     * Returns one ContactModel per phone row of the contact with this id, each with the name
     * chosen by KEY_CONTACT_NAME_FORMAT, the number with separators stripped, the type label, and
     * the contact photo or the gray icon. No activity, or a null cursor, gives an empty list. The
     * row click uses the result only to check that the contact still has phone rows.
     */
    public ArrayList<ContactModel> getContact123(Context context, String id) {
        ArrayList<ContactModel> list = new ArrayList<>();

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return list;
        }

        int CONTACT_NAME_FORMAT = 0;

        // Read from the given context rather than the sharedPref field, so this method does not
        // depend on the field having been set in the constructor.
        SharedPreferences sharedPref = context
                .getSharedPreferences("preferences",
                        Context.MODE_PRIVATE);

        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{id},
                null);

        try {
            if (sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first))
                    .equalsIgnoreCase(ma.getString(R.string.first_name_first))) {
                CONTACT_NAME_FORMAT = 0;
            } else if (sharedPref.getString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first))
                    .equalsIgnoreCase(ma.getString(R.string.last_name_first))) {
                CONTACT_NAME_FORMAT = 1;
            } else {
                CONTACT_NAME_FORMAT = 0;
                SharedPreferences.Editor sEditor = sharedPref.edit();
                sEditor.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
                sEditor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SharedPreferences.Editor sEditor = sharedPref.edit();
            sEditor.putString("KEY_CONTACT_NAME_FORMAT", ma.getString(R.string.first_name_first));
            sEditor.apply();
        }

        if (cursor != null) {

            // With zero rows, the first read below throws CursorIndexOutOfBoundsException out of
            // this method; the row-click handler catches that and reloads the list.
            cursor.moveToFirst();

            do {
                ContactModel model = new ContactModel();

                Bitmap photo = null;
                // The photo depends only on id, so the same photo is decoded again for each phone
                // row of the contact.
                photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_gray);

                if (id != null) {
                    try {
                        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(id));
                        InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
                        if (photo_stream != null) {
                            photo = BitmapFactory.decodeStream(photo_stream);
                            photo_stream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                int idType = 0;
                String type = "";

                idType = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                // The label first comes from TYPE alone; the retry also passes LABEL, which
                // getTypeLabel uses for a custom type, and falls back to the TYPE-only label on
                // failure.
                type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), idType, "");

                try {
                    type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ma.getResources(),
                            cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
                            cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL)));
                } catch (Exception e) {
                    e.printStackTrace();

                    type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(ma.getResources(),
                            idType, "");
                }

                String number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

                String name1 = "";
                if (CONTACT_NAME_FORMAT == 0) {
                    name1 = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                } else {
                    name1 = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE));
                }

                // Separators are removed before storing, so "(555) 123-4567" is stored as
                // "5551234567".
                number = PhoneNumberUtils.stripSeparators(number);

                model.id = id;
                model.name = name1;
                model.sortByPrimary = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
                model.sortByAlternative = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE));
                model.mobileNumber = number;
                model.type = type;
                model.photo = photo;

                list.add(model);

            } while (cursor.moveToNext());

            cursor.close();
        } // if (cursor != null) {

        return list;
    } // public ArrayList<ContactModel> getContact123(Context context, String id) {
} // public class ContactsRecyclerViewAdapter
