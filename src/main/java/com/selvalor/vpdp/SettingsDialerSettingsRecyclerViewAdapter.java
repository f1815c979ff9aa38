/*
 * Binds a list of dialer settings rows to a RecyclerView. Tapping one of the first seven positions
 * adds that row's settings screen as a fragment over the nav host, and later rows do nothing. Row
 * text comes from the list held on MyApplication, while the adapter's own mItems copy sets the row
 * count, so drag moves and swipe dismissals are applied to both lists to keep them matched by
 * index. The activity and application are reached through MainActivity.instance() rather than a
 * passed context, and the constructor, click and dismissal paths return early when it is null.
 * Helpers for looking up a contact photo by number and cropping a bitmap to a circle are included.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsDialerSettingsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SettingsDialerSettingsItemTouchHelperAdapter {
    public OnStartDragListener mDragStartListener;
    /**
     * The caller's elements are copied into this list, and its size alone sets getItemCount; the
     * caller's list object is not kept.
     */
    public List<SettingsDialerSettingsListItems> mItems = new ArrayList<>();
    public SettingsDialerSettingsFragment.OnListFragmentInteractionListener mListener;
    /**
     * Stays null if no activity existed at construction or the application is not a MyApplication;
     * binding then throws inside its try and returns, and onItemMove reorders only mItems.
     */
    public MyApplication myApp;
    private AlphaAnimation buttonClick = new AlphaAnimation(1.0F, 0.8F);
    private static final String TAG = SettingsDialerSettingsRecyclerViewAdapter.class.getSimpleName();

    public SettingsDialerSettingsRecyclerViewAdapter(List<SettingsDialerSettingsListItems> items, SettingsDialerSettingsFragment.OnListFragmentInteractionListener listener, OnStartDragListener dragStartListener) {
        if (items != null) {
            mItems.addAll(items);
        }
        mListener = listener;
        mDragStartListener = dragStartListener;

        MainActivity tempContext = MainActivity.instance();
        if (tempContext == null) {
            return;
        } else {
            try {
                // A ClassCastException here is caught and leaves myApp null instead of failing
                // construction.
                myApp = (MyApplication) tempContext.getApplicationContext();
            } catch (Exception e) {
                e.printStackTrace();
                myApp = null;
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Every row uses the same layout, matching the single view type reported by
        // getItemViewType.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_dialer_settings_item_2, parent, false);
        return new SettingsDialerSettingsRecyclerViewAdapter.ViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates ViewHolder2.
        SettingsDialerSettingsRecyclerViewAdapter.ViewHolder2 holder2 = (SettingsDialerSettingsRecyclerViewAdapter.ViewHolder2) viewHolder;
        initLayoutViewHolder2(holder2, position);
        Log.d(TAG, "20190122 - onBindViewHolder: SettingsListItems : " + position);
    }

    private void initLayoutViewHolder2(final SettingsDialerSettingsRecyclerViewAdapter.ViewHolder2 viewHolder, final int position) {

        SettingsDialerSettingsListItems item_ori;
        try {
            // Displayed text is read from the application list, not from mItems, by the same
            // index. A null myApp or an index past that list's end throws, and the catch returns,
            // so a recycled holder keeps its previous text.
            item_ori = myApp.settingsDialerSettingsListItemsArrayList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // The mItems entry is stored on the holder, though the visible text above came from
            // the application list.
            viewHolder.mItem = (mItems.get(position));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (item_ori == null) {
            return;
        }
        viewHolder.mTitle.setText(item_ori.getStrTitle());
        viewHolder.mDetail.setText(item_ori.getStrDetail());
        // The screen opened depends on the position at bind time, not on the item. After items are
        // reordered, a rebound row opens the screen for its new position, whatever its title says.
        if (position == 0) {
            viewHolder.mIndicator.setVisibility(View.VISIBLE);
            viewHolder.mView.setClickable(true);
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The activity is fetched at click time because the one seen during binding
                    // may have been destroyed since.
                    final MainActivity tempContext = MainActivity.instance();
                    if (tempContext == null) {
                        return;
                    }
                    // Click callbacks arrive on the main thread, so runOnUiThread runs this at
                    // once rather than posting it; the activity is still checked again inside.
                    tempContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity tempContext = MainActivity.instance();
                            if (tempContext == null) return;

                            SettingsDoNotDisturbFragment settingsDoNotDisturbFragment = new SettingsDoNotDisturbFragment();
                            FragmentTransaction transaction = tempContext.getSupportFragmentManager().beginTransaction();
                            // The new screen slides up from the bottom, and the list beneath gets
                            // no exit animation.
                            transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            // add rather than replace keeps the settings list alive underneath.
                            // The tag is the localized title string, so any lookup by tag depends
                            // on that resource text.
                            transaction.add(R.id.nav_host_fragment, settingsDoNotDisturbFragment, tempContext.getString(R.string.title_settings_do_not_disturb));
                            // Putting the transaction on the back stack lets Back pop this screen
                            // and reveal the list again.
                            transaction.addToBackStack(null);
                            // commitAllowingStateLoss avoids an IllegalStateException if this runs
                            // after the activity saved its state, at the cost of the transaction
                            // possibly being lost on restore.
                            transaction.commitAllowingStateLoss();
                        }
                    });
                }
            });
        } else if (position == 1) {
            viewHolder.mIndicator.setVisibility(View.VISIBLE);
            viewHolder.mView.setClickable(true);
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MainActivity tempContext = MainActivity.instance();
                    if (tempContext == null) {
                        return;
                    }
                    tempContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity tempContext = MainActivity.instance();
                            if (tempContext == null) return;

                            SettingsEnableTouchToneFragment settingsEnableTouchToneFragment = new SettingsEnableTouchToneFragment();
                            FragmentTransaction transaction = tempContext.getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            transaction.add(R.id.nav_host_fragment, settingsEnableTouchToneFragment, tempContext.getString(R.string.title_settings_enable_touch_tone));
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                }
            });
        } else if (position == 2) {
            viewHolder.mIndicator.setVisibility(View.VISIBLE);
            viewHolder.mView.setClickable(true);
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MainActivity tempContext = MainActivity.instance();
                    if (tempContext == null) {
                        return;
                    }
                    tempContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity tempContext = MainActivity.instance();
                            if (tempContext == null) return;

                            SettingsEnableTouchVibrationFragment settingsEnableTouchVibrationFragment = new SettingsEnableTouchVibrationFragment();
                            FragmentTransaction transaction = tempContext.getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            transaction.add(R.id.nav_host_fragment, settingsEnableTouchVibrationFragment, tempContext.getString(R.string.title_settings_enable_touch_vibration));
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                }
            });

        } else if (position == 3) {
            viewHolder.mIndicator.setVisibility(View.VISIBLE);
            viewHolder.mView.setClickable(true);
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MainActivity tempContext = MainActivity.instance();
                    if (tempContext == null) {
                        return;
                    }
                    tempContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity tempContext = MainActivity.instance();
                            if (tempContext == null) return;

                            SettingsEnableSpeakerModeFragment settingsEnableSpeakerModeFragment = new SettingsEnableSpeakerModeFragment();
                            FragmentTransaction transaction = tempContext.getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            transaction.add(R.id.nav_host_fragment, settingsEnableSpeakerModeFragment, tempContext.getString(R.string.title_enable_speaker_mode));
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                }
            });

        } else if (position == 4) {
            viewHolder.mIndicator.setVisibility(View.VISIBLE);
            viewHolder.mView.setClickable(true);
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MainActivity tempContext = MainActivity.instance();
                    if (tempContext == null) {
                        return;
                    }
                    tempContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity tempContext = MainActivity.instance();
                            if (tempContext == null) return;

                            SettingsEnableLEDFlashForAlertsFragment settingsEnableLEDFlashForAlertsFragment = new SettingsEnableLEDFlashForAlertsFragment();
                            FragmentTransaction transaction = tempContext.getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.anim_slide_in_bottom, 0);
                            transaction.add(R.id.nav_host_fragment, settingsEnableLEDFlashForAlertsFragment, tempContext.getString(R.string.title_enable_led_flash_for_alerts));
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                }
            });

        } else if (position == 5) {
            viewHolder.mIndicator.setVisibility(View.VISIBLE);
            viewHolder.mView.setClickable(true);
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MainActivity tempContext = MainActivity.instance();
                    if (tempContext == null) {
                        return;
                    }
                    tempContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity tempContext = MainActivity.instance();
                            if (tempContext == null) return;

                            BlockListFragment blockListFragment = new BlockListFragment();
                            FragmentTransaction transaction = tempContext.getSupportFragmentManager().beginTransaction();
                            // The block list and speed dial screens slide in from the right and
                            // push the list out left, unlike the bottom slide used for positions 0
                            // to 4.
                            transaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            transaction.add(R.id.nav_host_fragment, blockListFragment, tempContext.getString(R.string.title_block_list));
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                }
            });

        } else if (position == 6) {
            viewHolder.mIndicator.setVisibility(View.VISIBLE);
            viewHolder.mView.setClickable(true);
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MainActivity tempContext = MainActivity.instance();
                    if (tempContext == null) {
                        return;
                    }
                    tempContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity tempContext = MainActivity.instance();
                            if (tempContext == null) return;

                            SpeedDialListFragment speedDialListFragment = new SpeedDialListFragment();
                            FragmentTransaction transaction = tempContext.getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            transaction.add(R.id.nav_host_fragment, speedDialListFragment, tempContext.getString(R.string.title_speed_dial_list));
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                }
            });

        } else {
            // Positions 7 and up get no listener set here. INVISIBLE rather than GONE keeps the
            // indicator's space so the text stays aligned with the other rows.
            viewHolder.mIndicator.setVisibility(View.INVISIBLE);
            viewHolder.mView.setClickable(false);
        }

    }

    @Override
    public int getItemCount() {
        // If the application list is shorter than mItems, the extra rows still count but return
        // early during binding.
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so any recycled holder can be reused for any row.
        return 2;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mItems, i, i + 1);
                if (myApp != null) {
                    Collections.swap(myApp.settingsDialerSettingsListItemsArrayList, i, i + 1);
                }
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mItems, i, i - 1);
                if (myApp != null) {
                    Collections.swap(myApp.settingsDialerSettingsListItemsArrayList, i, i - 1);
                }
            }
        }
        // A single move notification covers the whole chain of swaps, since only one item changed
        // place from the list's view.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // The local list shrinks and the view is notified before the activity is checked, so with
        // no activity the application list keeps its element and the two lists differ in length.
        mItems.remove(position);
        notifyItemRemoved(position);

        final MainActivity tempContext = MainActivity.instance();
        if (tempContext == null) return;

        // A fresh lookup is made here rather than using the field, and it shadows that field
        // within this method.
        MyApplication myApp = (MyApplication) tempContext.getApplicationContext();
        // The element at the same index is fetched and then removed by object, which uses equals
        // and removes the first match.
        SettingsDialerSettingsListItems item = myApp.settingsDialerSettingsListItemsArrayList.get(position);
        myApp.settingsDialerSettingsListItemsArrayList.remove(item);

        try {
            // This notifies whichever adapter is stored on the application; a null field throws
            // and is caught, so the dismissal itself is not undone.
            myApp.adapter_settingsDialerSettings.notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With at least one item left the list is shown; once the application list is empty, the
        // empty placeholder replaces it.
        if (myApp.settingsDialerSettingsListItemsArrayList.size() >= 1) {
            myApp.recyclerView_settingsDialerSettings.setVisibility(View.VISIBLE);
            myApp.emptyView_settingsDialerSettings.setVisibility(View.GONE);
        } else {
            myApp.recyclerView_settingsDialerSettings.setVisibility(View.GONE);
            myApp.emptyView_settingsDialerSettings.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An inner class, so each holder keeps a reference to this adapter. The three child views are
     * looked up once per inflated row and reused on every rebind.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        public final View mView;
        public final androidx.appcompat.widget.AppCompatTextView mTitle, mDetail;
        public final androidx.appcompat.widget.AppCompatImageView mIndicator;
        /**
         * Set on each bind from mItems; stays at its previous value when binding returns early.
         */
        public SettingsDialerSettingsListItems mItem;

        public ViewHolder2(View view) {
            super(view);
            mView = view;
            mTitle = view.findViewById(R.id.settings_title);
            mDetail = view.findViewById(R.id.settings_detail);
            mIndicator = view.findViewById(R.id.settings_indicator);
        }
    }

    /**
     * Finds the contact for a phone number and opens its photo stream; the caller must close it.
     * Returns null when there is no activity, READ_CONTACTS is not granted, nothing matches, the
     * contact has no photo, or any exception occurs.
     */
    public InputStream openPhoto(String toNumber) {

        final MainActivity tempContext = MainActivity.instance();
        if (tempContext == null) return null;

        if (ContextCompat.checkSelfPermission(tempContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return null;

        try {
            // Uri.encode escapes characters such as + or # so the number fits as a single path
            // segment of the filter URI.
            Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(toNumber));
            String projection[] = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};

            // DISPLAY_NAME is projected but only _ID is read, and only from the first matching
            // row.
            Cursor c = MainActivity.instance().getContentResolver().query(phoneUri, projection, null, null, null);
            String name = null;
            if (c != null) {
                if (c.moveToFirst()) {
                    name = c.getString(c.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                }
                // The cursor is closed before the photo is opened; the id string has already been
                // copied out.
                c.close();
                if (name != null) {
                    // The id is parsed as a long; a non-numeric value throws and falls into the
                    // silent catch, giving null.
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(name));
                    InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(tempContext.getContentResolver(), uri);
                    return photo_stream;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Static variant that takes a context and returns a decoded bitmap instead of a stream. No
     * permission check is made here, so the caller must hold READ_CONTACTS.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
        // The default icon is decoded up front and returned whenever no contact id is found or the
        // contact has no photo stream.
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_black_24dp);

        Cursor cursor = contentResolver.query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Each matching row overwrites contactId, so when several contacts share the
                // number the last row's id is used, whereas openPhoto takes the first.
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
            Uri my_contact_Uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId));
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), my_contact_Uri);
            if (inputStream != null) {
                // When the stream exists, its decoded result replaces the default; BitmapFactory
                // returns null for data it cannot decode, and that null is then returned.
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            // Only IOException is caught here, so a parse failure of the id propagates to the
            // caller.
            e.printStackTrace();
        }

        return photo;
    }

    /**
     * Crops a bitmap to a circle. It draws a filled circle on a transparent ARGB_8888 canvas of
     * the same size, then draws the source over it with SRC_IN so only pixels under the circle
     * remain. The center is (width/2, height/2) with radius width/2 in integer division. A 96x96
     * input gives an inscribed circle of radius 48, while a 100x60 input has radius 50 reaching
     * past the top and bottom, so only the left and right ends get rounded.
     */
    public Bitmap bitmapSqureToCircle(Bitmap bitmap) {
        Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final int color_temp = 0xFF424242;

        paint.setAntiAlias(true);//防止鋸齒
        canvas.drawARGB(0, 0, 0, 0);//給透明
        paint.setColor(color_temp);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);//畫園形
        // SRC_IN keeps source pixels only where the destination already has alpha, scaled by it,
        // so the anti-aliased circle edge becomes a soft border on the photo.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rectangles are identical, so the image is copied pixel for pixel
        // without scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return circleBitmap;
    }

    /**
     * Same crop for a drawable resource id, decoded through MainActivity.instance() with no null
     * check, so a live activity is required. The decoded size may be scaled for screen density,
     * which changes the circle's radius accordingly.
     */
    public Bitmap bitmapSqureToCircle(int resource) {
        Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.instance().getResources(), resource);
        Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final int color_temp = 0xFF424242;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color_temp);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return circleBitmap;
    }
}
