/*
 * Drives the device-information settings list in a RecyclerView and also carries contact-photo,
 * bitmap and dialog helpers. Row count, drag reordering and swipe removal work on the adapter's
 * own copy of the items, while the title and detail drawn in each row are read by position from
 * the list held in MyApplication, so the two lists must stay in step. Binding styles each row by
 * its position: rows 0 and 4 normally show the indicator and open a fragment when tapped, and the
 * other rows hide it and are made unclickable. Row 0 also sets or clears the app-update badge on
 * the bottom navigation bar from three flags on MyApplication.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsDeviceInformationRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SettingsDeviceInformationItemTouchHelperAdapter {
    private static final String TAG = "SettingsRecyclerViewAdapter";
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
    public SettingsDeviceInformationFragment.OnListFragmentInteractionListener mListener;
    /**
     * The adapter's own list. Row count, moves and dismissals change only this list, and binding
     * reads it for holder.mItem.
     */
    public List<SettingsDeviceInformationListItems> mItems = new ArrayList<>();
    public MyApplication myApp;
    public OnStartDragListener mDragStartListener;

    /**
     * Copies the given items into mItems, so later changes to the caller's list do not reach the
     * adapter; a null list leaves the adapter empty.
     */
    public SettingsDeviceInformationRecyclerViewAdapter(List<SettingsDeviceInformationListItems> items, SettingsDeviceInformationFragment.OnListFragmentInteractionListener listener, OnStartDragListener dragStartListener)
    {
        if(items!=null) {
            mItems.addAll(items);
        }

        mListener = listener;
        mDragStartListener = dragStartListener;

        // If MainActivity.instance() is null or the cast fails, the exception is caught and myApp
        // stays null, and later binding then falls into its catch branches.
        try {
            MainActivity ma = MainActivity.instance();
            myApp= (MyApplication) ma.getApplicationContext();
        }catch(Exception e){
            e.printStackTrace();
            myApp = null;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Returns the same number for every position, so all rows share one view type;
        // onCreateViewHolder ignores viewType and always builds a ViewHolder2.
        return myApp.settingsDeviceInformationListItemsArrayList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view to the parent itself; the
        // parent is still passed so the layout params from the XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_device_information_item, parent, false);
        return new ViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        initLayoutViewHolder2((ViewHolder2)holder, position);
        android.util.Log.d(TAG, "20190122 - onBindViewHolder: SettingsListItems : " + position);
    }

    /**
     * Styles one row by its position. Title and detail come from MyApplication's list,
     * holder.mItem comes from mItems, and rows 0 and 4 later overwrite the detail from
     * holder.mItem.
     */
    private void initLayoutViewHolder2(final ViewHolder2 holder, final int pos) {

        final SettingsDeviceInformationListItems item;

        // If pos is past the end of MyApplication's list, or myApp is null, binding stops here and
        // the recycled holder keeps whatever the previous row left in it.
        try {
            item = myApp.settingsDeviceInformationListItemsArrayList.get(pos);
        }catch(Exception e){
            e.printStackTrace();
            return;
        }

        // Same early return when mItems is shorter than pos, which can happen after a drag or
        // dismissal changes only one of the two lists.
        try {
            holder.mItem = mItems.get(pos);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        holder.mTitle.setText(item.getStrTitle());
        holder.mDetail.setText(item.getStrDetail());

        // pos is captured at bind time, so a click reports the position the row had when it was
        // last bound, not its current adapter position.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainActivity ma = MainActivity.instance();

                if(ma == null){
                    return;
                }

                switch (pos){
                    case 0: // App update
                        UpdateAvailableFragment fragent = new UpdateAvailableFragment();
                        FragmentManager fragmentManager = ma.getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        // Enter animation only; 0 means the fragment underneath gets no exit
                        // animation.
                        fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, 0);

                        // add rather than replace keeps the current fragment under the new one,
                        // and addToBackStack lets Back remove it again.
                        fragmentTransaction.add(R.id.nav_host_fragment, fragent, ma.getString(R.string.title_update_available));
                        fragmentTransaction.addToBackStack(null);
                        // commitAllowingStateLoss does not throw if the activity has already saved
                        // its state, but the transaction may then be lost if that state is
                        // restored.
                        fragmentTransaction.commitAllowingStateLoss();

                        break;
                    case 4: // Lab mode
                        SettingsLabModeFragment labmodeFragent = new SettingsLabModeFragment();
                        FragmentManager labmodeFragmentManager = ma.getSupportFragmentManager();
                        FragmentTransaction labmodeFragmentTransaction = labmodeFragmentManager.beginTransaction();

                        labmodeFragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);

                        labmodeFragmentTransaction.add(R.id.nav_host_fragment, labmodeFragent, ma.getString(R.string.title_lab_mode));
                        labmodeFragmentTransaction.addToBackStack(null);
                        labmodeFragmentTransaction.commitAllowingStateLoss();

                        break;

                    default:
                        break;
                }

            }
        });

        // Row 0 reflects update state: with none of the three flags set it shows the plain text
        // and clears the badge, otherwise it shows the badge and, for an available app update, a
        // red dot in the title.
        if (pos == 0) {
            try {
                if (!myApp.applicationUpdteAvailable && !myApp.newsAndUpdatesFlag && !myApp.bCallForwardingADFlag) {
                    holder.linearLayoutCompatInddicator.setVisibility(View.VISIBLE);
                    holder.mIndicator.setVisibility(View.VISIBLE);

                    try {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        MainActivity.instance().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        final int height = displayMetrics.heightPixels;
                        final int width = displayMetrics.widthPixels;
                        int iDps = 0;

                        final float scale = MainActivity.instance().getResources().getDisplayMetrics().density;
                        // Converts dp to pixels rounded to nearest; with 0 dp the result is always
                        // 0, matching the fixed zero padding below.
                        iDps = (int) (0 * scale + 0.5f);

                        holder.mDetail.setPadding(0, 0, 0, 0);

                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.mDetail.setPadding(0, 0, 0, 0);
                    }
                    // Re-enabled because the same holder may earlier have been bound to a row that
                    // set it unclickable.
                    holder.mView.setClickable(true);

                    final MainActivity activity = MainActivity.instance();
                    if(activity != null) {
                        // On the UI thread runOnUiThread runs the block straight away; the null
                        // check on navView avoids a crash when the layout has no bottom navigation
                        // bar.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BottomNavigationView navView = activity.findViewById(R.id.nav_view);
                                if(navView != null) {
                                    MainActivity.removeBadgeAppUpdate(navView, R.id.navigation_settings);
                                }
                            }
                        });
                    }

                    // Detail comes from the adapter's copy at this position, with two trailing
                    // spaces, replacing the text set from MyApplication's list.
                    holder.mDetail.setText(holder.mItem.getStrDetail() + "  ");

                } else {
                    holder.linearLayoutCompatInddicator.setVisibility(View.VISIBLE);
                    holder.mIndicator.setVisibility(View.VISIBLE);

                    try {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        MainActivity.instance().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        final int height = displayMetrics.heightPixels;
                        final int width = displayMetrics.widthPixels;
                        int iDps = 0;

                        final float scale = MainActivity.instance().getResources().getDisplayMetrics().density;
                        iDps = (int) (0 * scale + 0.5f);

                        holder.mDetail.setPadding(0, 0, 0, 0);

                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.mDetail.setPadding(0, 0, 0, 0);
                    }
                    holder.mView.setClickable(true);

                    holder.mDetail.setText(holder.mItem.getStrDetail() + "  ");

                    if (myApp.applicationUpdteAvailable == true) {
                        // "App Version " is 12 characters, so range 12 to 13 covers only the dot.
                        SpannableStringBuilder applicationNewVersionBlePower = new SpannableStringBuilder("App Version ●");
                        // The three spans raise the dot, shrink it to 35% of the text size and
                        // colour it red, leaving the rest of the title unchanged.
                        applicationNewVersionBlePower.setSpan(new SuperscriptSpan(), 12, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        applicationNewVersionBlePower.setSpan(new RelativeSizeSpan((float) 0.35), 12, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        applicationNewVersionBlePower.setSpan(new ForegroundColorSpan(Color.RED), 12, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.mTitle.setText(applicationNewVersionBlePower);
                    }

                    final MainActivity activity = MainActivity.instance();
                    if(activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BottomNavigationView navView = activity.findViewById(R.id.nav_view);
                                if(navView != null) {
                                    // The empty string is passed as the badge's text argument.
                                    MainActivity.showBadgeAppUpdate(activity, navView, R.id.navigation_settings, "");
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Reached when reading the flags or styling the row throws, for example with myApp
                // null: the row loses its indicator, gets right padding and stops taking taps.
                holder.linearLayoutCompatInddicator.setVisibility(View.GONE);
                holder.mIndicator.setVisibility(View.INVISIBLE);
                try {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    MainActivity.instance().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    final int height = displayMetrics.heightPixels;
                    final int width = displayMetrics.widthPixels;
                    int iDps = 0;

                    final float scale = MainActivity.instance().getResources().getDisplayMetrics().density;
                    // 25 dp to pixels rounded to nearest: density 2.0 gives 50.5 truncated to 50,
                    // density 2.625 gives 66.125 truncated to 66.
                    iDps = (int) (25 * scale + 0.5f);

                    holder.mDetail.setPadding(0, 0, iDps, 0);

                } catch (Exception e1) {
                    e1.printStackTrace();
                    // If the display metrics cannot be read, 25 raw pixels are used instead of 25
                    // dp.
                    holder.mDetail.setPadding(0, 0, 25, 0);
                }
                holder.mView.setClickable(false);

                MainActivity activity = MainActivity.instance();
                if(activity != null) {
                    // Called directly here, without runOnUiThread, unlike the branches above.
                    BottomNavigationView navView = activity.findViewById(R.id.nav_view);
                    if(navView != null) {
                        MainActivity.removeBadgeAppUpdate(navView, R.id.navigation_settings);
                    }
                }
            }
        } else if (pos == 2) {
            // Row 2 hides the indicator and takes no taps; its click handler case would do nothing
            // anyway.
            holder.linearLayoutCompatInddicator.setVisibility(View.GONE);
            holder.mIndicator.setVisibility(View.INVISIBLE);
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                MainActivity.instance().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                final int height = displayMetrics.heightPixels;
                final int width = displayMetrics.widthPixels;
                int iDps = 0;

                final float scale = MainActivity.instance().getResources().getDisplayMetrics().density;
                iDps = (int) (25 * scale + 0.5f);

                holder.mDetail.setPadding(0, 0, iDps, 0);

            } catch (Exception e) {
                e.printStackTrace();
                holder.mDetail.setPadding(0, 0, 25, 0);
            }
            holder.mView.setClickable(false);
        } else if (pos == 4) {
            // Row 4 shows the indicator, takes taps and opens the lab-mode fragment from the click
            // handler.
            holder.linearLayoutCompatInddicator.setVisibility(View.VISIBLE);
            holder.mIndicator.setVisibility(View.VISIBLE);

            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                MainActivity.instance().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                final int height = displayMetrics.heightPixels;
                final int width = displayMetrics.widthPixels;
                int iDps = 0;

                final float scale = MainActivity.instance().getResources().getDisplayMetrics().density;
                iDps = (int) (0 * scale + 0.5f);

                holder.mDetail.setPadding(0, 0, 0, 0);

            } catch (Exception e) {
                e.printStackTrace();
                holder.mDetail.setPadding(0, 0, 0, 0);
            }
            holder.mView.setClickable(true);

            // Unlike row 0, no trailing spaces are added here.
            holder.mDetail.setText(holder.mItem.getStrDetail());
        } else {
            // Every remaining position is styled like row 2: no indicator, 25 dp right padding,
            // not clickable.
            holder.linearLayoutCompatInddicator.setVisibility(View.GONE);
            holder.mIndicator.setVisibility(View.INVISIBLE);
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                MainActivity.instance().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                final int height = displayMetrics.heightPixels;
                final int width = displayMetrics.widthPixels;
                int iDps = 0;

                final float scale = MainActivity.instance().getResources().getDisplayMetrics().density;
                iDps = (int) (25 * scale + 0.5f);

                holder.mDetail.setPadding(0, 0, iDps, 0);

            } catch (Exception e) {
                e.printStackTrace();
                holder.mDetail.setPadding(0, 0, 25, 0);
            }
            holder.mView.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the adapter's copy, not MyApplication's list; rows beyond the shorter list are
        // left unbound by the early returns above.
        return mItems.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift the moved item one step at a time: moving 1 to 3 swaps (1,2) then
        // (2,3), so the item lands at 3 and the items that were at 2 and 3 each move up one. Only
        // mItems is reordered.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mItems, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mItems, i, i - 1);
            }
        }
        // One move notification for the whole shift, matching the single item the swaps carried
        // from fromPosition to toPosition.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from the adapter's copy first; if no MainActivity exists the method stops after
        // this and MyApplication's list keeps the entry.
        mItems.remove(position);
        notifyItemRemoved(position);

        MainActivity ma = MainActivity.instance();
        if(ma == null){
            return;
        }

        MyApplication myApp = (MyApplication) ma.getApplicationContext();

        // Takes the entry at the same position in MyApplication's list and removes it by object;
        // get throws, uncaught, if that list has no such position.
        SettingsDeviceInformationListItems item = myApp.settingsDeviceInformationListItemsArrayList.get(position);

        myApp.settingsDeviceInformationListItemsArrayList.remove(item);
        try {
            // Notifies the adapter stored in MyApplication, which may be this one; a failure there
            // is only logged so the visibility update below still runs.
            myApp.adapter_settingsDeviceInformation.notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shows the list while at least one entry remains and swaps in the empty view when the
        // last one is removed.
        if(myApp.settingsDeviceInformationListItemsArrayList.size() >= 1) {
            myApp.recyclerView_settingsDeviceInformation.setVisibility(View.VISIBLE);
            myApp.emptyView_settingsDeviceInformation.setVisibility(View.GONE);
        } else {
            myApp.recyclerView_settingsDeviceInformation.setVisibility(View.GONE);
            myApp.emptyView_settingsDeviceInformation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row holder that looks up the title, detail, indicator image and indicator container once, so
     * binding does not search the view tree again.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        public final View mView;
        public final AppCompatTextView mTitle;
        public final AppCompatTextView mDetail;
        public final AppCompatImageView mIndicator;
        public final LinearLayoutCompat linearLayoutCompatInddicator;
        /**
         * The adapter-copy item last bound to this row; set in initLayoutViewHolder2 and read for
         * the detail text of rows 0 and 4.
         */
        public SettingsDeviceInformationListItems mItem;

        public ViewHolder2(View view) {
            super(view);
            mView = view;
            mTitle = view.findViewById(R.id.settings_title);
            mDetail = view.findViewById(R.id.settings_detail);
            mIndicator = view.findViewById(R.id.settings_indicator);
            linearLayoutCompatInddicator = view.findViewById(R.id.linearlayout_settings_indicator);
        }
    }

    /**
     * Looks up contactId as a phone-lookup filter string and opens the photo stream of the first
     * matching contact. Returns null with no MainActivity, a null or empty string, no
     * READ_CONTACTS permission, no match, no photo, or any exception; the caller closes a returned
     * stream.
     */
    public InputStream openPhoto(String contactId) {
        MainActivity ma = MainActivity.instance();
        if(ma == null) {
            return null;
        }

        if(contactId == null) {
            return null;
        }

        if(contactId.length() <= 0) {
            return null;
        }

        int hasPermission = (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS));
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        try {
            // The string is URL-encoded before being appended, so characters like spaces or plus
            // signs reach the filter intact.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactId));
            String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};

            ContentResolver contentResolver =  MainActivity.instance().getContentResolver();
            Cursor cursor =
                    contentResolver.query(contactUri, projection, null, null, null);

            if (cursor != null) {
                String conId = null;
                // Only the first matching row is used, and the cursor is closed before the photo
                // stream is opened.
                if (cursor.moveToFirst()) {
                    conId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                }
                cursor.close();

                if(conId == null) {
                    return null;
                }

                // Turns the looked-up numeric id into a Contacts content URI; a non-numeric id
                // would throw and end in the empty catch, returning null.
                Uri contactUriNewApi = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(conId));
                return ContactsContract.Contacts.openContactPhotoInputStream(ma.getContentResolver(), contactUriNewApi);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns a bitmap for the contact matching this number, falling back to the default account
     * icon when permission is missing, nothing matches or there is no photo stream.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,  Uri.encode(number));

        String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};

        // Decoded before the permission check so every early return has a picture to hand back.
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_black_24dp);

        int hasPermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS));
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            return photo;
        }

        Cursor cursor =
                contentResolver.query(uri, projection, null, null, null);

        if (cursor != null) {
            // Walks every matching row, so with several matches the last contact's id wins, unlike
            // openPhoto, which takes the first.
            if (cursor.moveToFirst()) {
                do {
                    contactId =
                            cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Number not in contacts: keep the default picture
        if (contactId == null) {
            return photo;
        }

        try {
            // Only IOException is caught here; the stream is closed after decoding, but not if
            // decodeStream throws.
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));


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
     * Crops a bitmap to a circle: an opaque disc is drawn on a transparent canvas, then the source
     * is drawn with SRC_IN so it shows only where the disc is. The radius is width / 2, so for a
     * 100x60 bitmap the disc centred at (50,30) extends past the top and bottom and only the left
     * and right sides are rounded.
     */
    public Bitmap bitmapSqureToCircle(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so the corners outside the disc stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the colour's full alpha matters: SRC_IN keeps the source's own colours wherever the
        // destination is opaque.
        paint.setColor(color);
        canvas.drawCircle(width / 2, height / 2, width / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return outBitmap;
    }

    /**
     * Same circular crop for a drawable resource, decoded through MainActivity's resources, so it
     * requires a live MainActivity.
     */
    public Bitmap bitmapSqureToCircle(int id) {
        Bitmap originPhoto = BitmapFactory.decodeResource(MainActivity.instance().getResources(), id);

        int width = originPhoto.getWidth();
        int height = originPhoto.getHeight();

        Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(width / 2, height / 2, width / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originPhoto, rect, rect, paint);

        return outBitmap;
    }

    /**
     * Shows a non-cancelable dialog asking whether to update the app; choosing the first row opens
     * this package's store page, and any row closes the dialog.
     */
    private void showAlertPlayStore() {
        MainActivity ma = MainActivity.instance();
        if( ma == null) {
            return;
        }

        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        if (myApp == null){
            return;
        }

        // icon and text are paired by index, giving one map per dialog row.
        int icon[] = {R.drawable.ic_account_circle_black_24dp, R.drawable.ic_account_gray};
        String text[] = {"YES", "Cancel"};
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < text.length; i++)
        {
            Map<String, Object> item = new HashMap<>();
            item.put("image", icon[i]);
            item.put("text", text[i]);
            items.add(item);
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ma);
        LayoutInflater inflater = ma.getLayoutInflater();
        final View alert_dialog_layout = inflater.inflate(R.layout.alert_dialog, null);
        builder.setView(alert_dialog_layout);

        AppCompatTextView title = (AppCompatTextView) alert_dialog_layout.findViewById(R.id.textview_alterdialog_title);
        title.setText("Do you want to update Acme Phone app?");
        ListView listview = (ListView) alert_dialog_layout.findViewById(R.id.listview_alterdialog_list);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        // Only the "text" key is mapped to a view, so the "image" entries are not shown in the
        // rows.
        SimpleAdapter adapter = new SimpleAdapter(
                ma,
                items,
                R.layout.dialogue_list_row,
                new String[] { "text" },
                new int[] { R.id.alertDialogItemTextView }
        );
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                android.util.Log.d("20200815", "select index: " + position);
                // Only position 0 acts; the Cancel row falls through to the dismiss below.
                switch (position) {
                    case 0: {
                        MainActivity ma = MainActivity.instance();

                        if(ma != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The market scheme asks an installed store app to show this package;
                            // without one, startActivity throws ActivityNotFoundException, which
                            // is caught and logged.
                            intent.setData(Uri.parse("market://details?id=" + ma.getPackageName()));
                            try {
                                ma.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    }
                }

                dialog.dismiss();
            }
        });


        // Back and outside taps do not close it, so a list row is the only way out.
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            // A transparent window background lets the custom layout's own background show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
    }
}
