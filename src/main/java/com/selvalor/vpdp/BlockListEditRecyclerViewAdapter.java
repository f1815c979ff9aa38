/*
 * Binds the rows of the block-list edit screen. Each row shows a blocked number, the matching
 * contact's name and either their photo or an initial, a selection checkbox and a trash control.
 * Rows are read from mItems. A trash tap or a swipe dismissal removes the entry from the app-wide
 * block list held by MyApplication and notifies that screen's adapter, so the two lists are kept
 * aligned by index. Drag moves reorder mItems through onItemMove. Contact details come from a
 * phone-number lookup in the contacts provider, which needs READ_CONTACTS, and many steps stop or
 * blank the row when MainActivity.instance() returns null.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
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
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for the block-list edit screen. It shows the app-wide block list, which drag moves
 * reorder; a swipe dismissal removes the row and tells the block list's adapter.
 */
public class BlockListEditRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
                                               implements BlockListEditItemTouchHelperAdapter
{
    private final static String TAG = "BlockListEditRecyclerViewAdapter";

    /**
     * Backs getItemCount, binding and the drag and swipe callbacks. The constructor stores the
     * caller's list reference, so changes made through either reference are seen by both.
     */
    public List<BlockListListItems> mItems;
    public BlockListEditFragment.OnListFragmentInteractionListener mListener;
    public OnStartDragListener mDragStartListener;
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
    private SharedPreferences sharedPref;
    /**
     * Binding and trash taps reach the shared RecyclerViews, adapters and block list through this.
     */
    public MyApplication myApp;

    public BlockListEditRecyclerViewAdapter( List<BlockListListItems> items,
                                                BlockListEditFragment.OnListFragmentInteractionListener listener,
                                                OnStartDragListener dragListener) {
        // The application's block list itself, so numbers added or removed there show here.
        mItems = items;
        mListener = listener;
        mDragStartListener = dragListener;

        // Both stay null when no MainActivity exists at construction, because the method returns
        // before assigning them.
        myApp=null;
        sharedPref=null;
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }
        myApp = (MyApplication) mainActivity.getApplicationContext();
        sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.block_list_edit_item, parent, false);
        // viewType is not consulted, so every row is a ViewHolder2, including position 1, which
        // getItemViewType reports as type 1.
        return new ViewHolder2(view);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates only ViewHolder2 holders.
        initLayoutViewHolder2((ViewHolder2) holder, position);
        android.util.Log.d(TAG, "20190122 - onBindViewHolder: SettingsListItems : " + position );
    }

    private void initLayoutViewHolder2(final ViewHolder2 holder, final int position){
        BlockListListItems item = null;
        // A position outside mItems throws here. The catch blanks every view of the recycled
        // holder, so it shows nothing left over from the row it last displayed.
        try {
            item = mItems.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            holder.mAbbreviation.setText("");
            holder.mPhoneNumber.setText("");
            holder.mTrash.setBackgroundResource(0);
            holder.mTrash.setImageResource(0);
            holder.mPicture.setBackgroundResource(0);
            holder.mPicture.setImageResource(0);
            holder.mCheckbox.setVisibility(View.INVISIBLE);
            return;
        }
        if( item == null ) {
            holder.mAbbreviation.setText("");
            holder.mPhoneNumber.setText("");
            holder.mTrash.setBackgroundResource(0);
            holder.mTrash.setImageResource(0);
            holder.mPicture.setBackgroundResource(0);
            holder.mPicture.setImageResource(0);
            holder.mCheckbox.setVisibility(View.INVISIBLE);
            return;
        }
        final BlockListListItems finalItem = item;

        // Set before the contact lookup. A lookup that finds a name replaces it with the number
        // followed by the name in parentheses.
        holder.mPhoneNumber.setText(Lf_PhoneFormat.number(item.getStrPhoneNumber()));
        Log.cwd(TAG, "20210518 - pos: " + position + " , PhoneNumber: " + item.getStrPhoneNumber());
        ///////////////////////////////////////////////////////////////////////////////////////////
        //
        //      Picture
        //
        final MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            holder.mAbbreviation.setText("");
            holder.mPhoneNumber.setText("");
            holder.mTrash.setBackgroundResource(0);
            holder.mTrash.setImageResource(0);
            holder.mPicture.setBackgroundResource(0);
            holder.mPicture.setImageResource(0);
            holder.mCheckbox.setVisibility(View.INVISIBLE);
            return;
        }
        // Binding any row means the edit list has content, so the list is shown and its empty view
        // hidden on the UI thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myApp.recyclerView_blockListEdit.setVisibility(View.VISIBLE);
                myApp.emptyView_blockListEdit.setVisibility(View.GONE);
            }
        });
        // Items with no number skip the contact lookup and show only the generic account icon.
        if( item.getStrPhoneNumber() != null ) {
            holder.mPicture.setImageResource(R.drawable.ic_account_gray);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = mainActivity.getTheme();
            theme.resolveAttribute(R.attr.textColor, typedValue, true);
            @ColorInt int cell_line_color = typedValue.data;
            holder.mTrash.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);

            String phoneNumber = item.getStrPhoneNumber();
            String contactName = item.getStrName();
            //
            //  Image
            //
            InputStream mInputStream = openPhoto(phoneNumber);
            holder.mAbbreviation.setVisibility(View.INVISIBLE);
            if( mInputStream != null ) {
                Bitmap bmp = BitmapFactory.decodeStream(mInputStream);
                // The stream is closed right after decoding, and a failing close is ignored. If
                // decoding yields no bitmap, the gray icon set above stays in place.
                try {
                    mInputStream.close();
                } catch (IOException e) {
                }
                if (bmp != null) {
                    Bitmap bmp_circle = bitmapSqureToCircle(bmp);
                    holder.mPicture.setImageBitmap(bmp_circle);
                }

                // With a photo, a non-empty contact name is only appended to the number text, for
                // example the formatted number followed by " ( name )". No initial is shown.
                if (contactName.length() >= 1) {
                    holder.mPhoneNumber.setText(Lf_PhoneFormat.number(item.getStrPhoneNumber()) + " ( " + contactName + " )");
                    holder.mAbbreviation.setVisibility(View.INVISIBLE);
                }
            } else {
                // Without a photo, a named contact gets the abbreviation background and the first
                // character uppercased. A name starting with "#" uses its second character
                // instead, so "#xyz" shows "X", while a lone "#" keeps "#".
                if (contactName.length() >= 1) {
                    holder.mPhoneNumber.setText(Lf_PhoneFormat.number(item.getStrPhoneNumber()) + " ( " + contactName + " )");
                    holder.mPicture.setImageResource(R.drawable.ic_account_gray_abbreviation);
                    holder.mAbbreviation.setVisibility(View.VISIBLE);
                    holder.mAbbreviation.setText(contactName.substring(0, 1).toUpperCase());
                    if( contactName.startsWith("#") && contactName.length() >= 2 ) {
                        holder.mAbbreviation.setText(contactName.substring(1, 2).toUpperCase());
                    }
                }
                else{
                    holder.mPicture.setImageResource(R.drawable.ic_account_gray);
                    holder.mAbbreviation.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holder.mPicture.setImageResource(R.drawable.ic_account_gray);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = mainActivity.getTheme();
            theme.resolveAttribute(R.attr.textColor, typedValue, true);
            @ColorInt int cell_line_color = typedValue.data;
            holder.mTrash.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);
        }
        ///////////////////////////////////////////////////////////////////////////////////////////


        holder.mTrashLinearLayoutCompat.setClickable(false);
        // The position is read when the tap happens, not taken from the bound position, because
        // earlier removals shift rows. NO_POSITION means the holder is no longer tied to a row, so
        // the tap is ignored.
        holder.mTrashLinearLayoutCompat.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick( View v ){
                final int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // The separator-stripped number and the unblock type are placed on myApp before
                // the TCP controller is readied. One controller is created on first use and cached
                // on myApp for later taps.
                myApp.blockPhoneNumber = PhoneNumberUtils.stripSeparators(finalItem.getStrPhoneNumber());
                myApp.blockPhoneNumberType = ParameterID.MIPX_UNBLOCK_SPAM_PHONE;
                TcpSetNumberCtrl tcpSetNumberCtrl = myApp.getTcpSetNumberCtrl();
                if (tcpSetNumberCtrl == null) {
                    tcpSetNumberCtrl = new TcpSetNumberCtrl(mainActivity);
                    myApp.setTcpSetNumberCtrl(tcpSetNumberCtrl);
                }
                // A failure inside the controller is only printed, and the row is still removed
                // below.
                try {
                    tcpSetNumberCtrl.ready_TCP_SET_NUMBER_CTRL();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The row is removed from the app-wide list by index, then both adapters are
                // notified. This adapter's own item count changes only when mItems is that same
                // list.
                myApp.blockListListItemsArrayList.remove(currentPosition);
                myApp.adapter_blockList.notifyItemRemoved(currentPosition);
                notifyItemRemoved(currentPosition);
            }
        } );
        //
        //  Clickable
        //
        holder.mView.setClickable(false);

        // Reflect the stored selection state and keep it in sync with the checkbox
        holder.mCheckbox.setOnCheckedChangeListener(null);
        // The listener is detached before setChecked. Otherwise, setting a recycled holder's box
        // would fire the listener from its previous binding and overwrite that other item's flag.
        // A flag of 0 means unchecked, and any other value checks the box.
        if( item.getIsSelectedFlag() == 0 ){
            holder.mCheckbox.setChecked(false);
        } else {
            holder.mCheckbox.setChecked(true);
        }
        // Toggling writes 1 or 0 into the bound item, the same object held in mItems, so the
        // choice survives scrolling and rebinding.
        holder.mCheckbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                android.util.Log.d(TAG, "20210401 - 00 - BlockList[" + position + "] : isSelectedFlag : " + finalItem.getIsSelectedFlag());
                if (isChecked) {
                    finalItem.setIsSelectedFlag(1);
                    android.util.Log.d(TAG, "20210401 - item.setIsSelectedFlag(1)" );
                } else {
                    finalItem.setIsSelectedFlag(0);
                    android.util.Log.d(TAG, "20210401 - item.setIsSelectedFlag(0)" );
                }
                android.util.Log.d(TAG, "20210401 - 01 - BlockList[" + position + "] : isSelectedFlag : " + finalItem.getIsSelectedFlag());
            }
        });
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift the rows in between by one instead of exchanging the two ends. For
        // example, [A,B,C,D] moved from 1 to 3 swaps (1,2) then (2,3) and gives [A,C,D,B], which
        // matches the single notifyItemMoved.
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

    @Override
    public void onItemDismiss(int position) {
        // The row leaves mItems and this adapter first. The app-wide bookkeeping below runs only
        // when a MainActivity exists.
        mItems.remove(position);
        notifyItemRemoved(position);

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }
        MyApplication myApp = (MyApplication) mainActivity.getApplicationContext();

        // When the app-wide list is a separate list, the same index is removed from it, so the two
        // lists are expected to hold rows in the same order.
        if (myApp.blockListListItemsArrayList != mItems) {
            // The row at the same index is fetched and removed by object. When both references are
            // the same list, this step is skipped, so the row is not removed a second time.
            BlockListListItems row = myApp.blockListListItemsArrayList.get(position);
            myApp.blockListListItemsArrayList.remove(row);
        }
        try {
            // Any exception from notifying the block-list adapter is printed and does not stop the
            // visibility update.
            myApp.adapter_blockList.notifyItemRemoved(position);
        } catch( Exception e ){
            e.printStackTrace();
        }
        // The block-list screen's empty view follows the remaining app-wide size. For example,
        // dismissing the only row leaves size 0, which hides that list and shows its empty view.
        if (myApp.blockListListItemsArrayList.size() >= 1) {
            myApp.recyclerView_blockList.setVisibility(View.VISIBLE);
            myApp.emptyView_blockList.setVisibility( View.GONE);
        } else {
            myApp.recyclerView_blockList.setVisibility(View.GONE);
            myApp.emptyView_blockList.setVisibility( View.VISIBLE);
        }
        android.util.Log.d( "20200812", "onItemDismiss : " + position );
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final AppCompatTextView mName;
        public final AppCompatTextView mPhoneNumber;
        public final AppCompatTextView mEmail;

        public final AppCompatImageView mProfilePicture;


        public SettingsListItems mItem;

        public ViewHolder( View view) {
            super(view);
            mView = view;

            mName = view.findViewById(R.id.settings_name);
            mPhoneNumber = view.findViewById(R.id.settings_phone_number);
            mEmail = view.findViewById(R.id.settings_email);
            mProfilePicture = view.findViewById(R.id.profile_picture);
        }

    }
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        public final View mView;
        public final AppCompatTextView mTitle;
        public final AppCompatImageView mImageLight, mImageDark;

        public SettingsListItems mItem;

        public ViewHolder1( View view) {
            super(view);
            mView = view;
            mTitle = view.findViewById(R.id.settings_title);
            mImageLight = view.findViewById(R.id.imageview_light);
            mImageDark = view.findViewById(R.id.imageview_dark);
        }

    }
    /**
     * Holds the views of one block_list_edit_item row, found by id once per holder and reused on
     * every bind.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        public final View mView;
        public final AppCompatCheckBox mCheckbox;
        public final AppCompatImageView mTrash;
        public final LinearLayoutCompat mTrashLinearLayoutCompat;
        public final AppCompatImageView mPicture;
        public final AppCompatTextView mAbbreviation;
        public final AppCompatTextView mPhoneNumber;

        public BlockListListItems mItem;

        public ViewHolder2(View view) {
            super(view);
            mView = view;
            mPhoneNumber = view.findViewById(R.id.block_list_edit_phone_number);
            mPicture = view.findViewById(R.id.block_list_edit_picture);
            mTrash = view.findViewById(R.id.block_list_edit_trash);
            mTrashLinearLayoutCompat = view.findViewById(R.id.block_list_edit_trash_linearLayoutCompat);
            mAbbreviation = view.findViewById(R.id.block_list_edit_phone_name_abbreviation);
            mCheckbox = view.findViewById(R.id.checkbox_block_list_edit);
        }

    }

    /**
     * Looks up the number through the contacts provider's phone filter and opens the photo stream
     * of the first matching contact. The caller owns the returned stream and must close it. The
     * method returns null for null or empty input, a missing activity, no permission, no match, no
     * photo or any exception.
     */
    public InputStream openPhoto(String phoneNumberFromBlockList) {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return null;
        }
        if( phoneNumberFromBlockList == null ){
            return null;
        }
        if( phoneNumberFromBlockList.length() <= 0 ){
            return null;
        }
        try {
            String id = null;
            Uri lookupUri = Uri.withAppendedPath( ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumberFromBlockList));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};

            // Permission is checked before querying, so a denied READ_CONTACTS returns null
            // instead of reaching the provider.
            if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_CONTACTS) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                return null;
            }
            Cursor cursor = MainActivity.instance().getContentResolver().query(lookupUri, projection, null, null, null);
            if (cursor != null) {
                // Only the first matching row's contact id is used, and the cursor is closed
                // before the photo is opened.
                if (cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                }
                cursor.close();
                if( id == null ){
                    return null;
                }
                Uri u = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(id));
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mainActivity.getContentResolver(), u);
                return input;
            }
        } catch( Exception e ) {
        }
        return null;
    }

    /**
     * Unlike openPhoto, this starts from the default account icon and returns that icon when
     * permission is missing or no contact matches. The loop walks every match and keeps the id of
     * the last one.
     */
    public static Bitmap retrieveContactPhoto(Context context, String phoneNumber) {
        ContentResolver contentResolver = context.getContentResolver();
        String id = null;
        Cursor cursor = null;
        InputStream inputStream = null;

        Uri lookupUri = Uri.withAppendedPath( ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));

        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};

        Bitmap img = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_black_24dp);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
        } else {
            cursor = contentResolver.query(lookupUri, projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                    } while (cursor.moveToNext());

                }

                if (cursor != null) {
                    cursor.close();
                }
            }
            if (id == null) {
                return img;
            }
            try {
                // The id string from the cursor is parsed to a long to build the contact URI. Only
                // an IOException from opening or closing the stream is caught here.
                Uri u = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id));
                inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), u);
                if (inputStream != null) {
                    img = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return img;
    }

    /**
     * Crops to the largest centered circle. For a 200x120 bitmap, the center is (100,60) and the
     * radius is min(200,120)/2 = 60, so everything outside that circle ends up transparent.
     */
    public Bitmap bitmapSqureToCircle( Bitmap bitmap ) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);

        // The output starts fully transparent, so pixels outside the circle stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2,
                paint);

        // With SRC_IN, the source is kept only where the destination is already painted, so the
        // circle drawn above acts as a mask for the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Applies the same masking to a drawable resource, but the radius is half the width. For a
     * 100x60 image, the radius is 50 around (50,30), which covers the full height in the middle
     * and cuts only the areas near the four corners.
     */
    public Bitmap bitmapSqureToCircle( int resID ) {
        MainActivity mainActivity = null;
        mainActivity = MainActivity.instance();
        Bitmap bitmap = BitmapFactory.decodeResource(mainActivity.getResources(), resID);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2,
                paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory. It then inserts an external-images
     * MediaStore entry with a fixed title and description and returns the URI that insert gives
     * back.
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
     * Position 1 reports type 1 and every other position reports type 2, but onCreateViewHolder
     * builds the same holder for either.
     */
    @Override
    public int getItemViewType(int position) {
        if( position == 1 ){
            return 1;
        } else {
            return 2;
        }
    }
}
