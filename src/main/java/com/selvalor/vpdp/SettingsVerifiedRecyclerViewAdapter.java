/*
 * Drives a RecyclerView for the verified-account settings screen. Position 0 is a header with
 * name, phone, email and a round profile photo, and every other position is a row that shows a
 * number, copies it to the clipboard, or opens a fragment. Row count and reordering use the
 * adapter's own list `mItems`, while binding reads the same index from
 * `settingsVerifiedListItemsArrayList` on the application object, so moves and dismissals change
 * both lists. The header photo is a Base64 string from shared preferences: it is decoded, turned
 * by EXIF data or by its shape, and masked to a circle. The header's camera button opens a dialog
 * that starts the camera or the gallery through launchers held by the settings fragment.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter with two view types chosen by `getItemViewType`, and drag and swipe callbacks from the
 * touch-helper interface. Most actions look up `MainActivity.instance()` again when they run, and
 * return early when it is null.
 */
public class SettingsVerifiedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SettingsVerifiedItemTouchHelperAdapter {

    private static final String TAG = SettingsVerifiedRecyclerViewAdapter.class.getSimpleName();

    /**
     * Application object taken from MainActivity in the constructor. It stays null if no activity
     * existed then, and in that case `onItemMove` skips the app list and the bind methods return
     * without binding.
     */
    public MyApplication myApp;
    /**
     * The adapter's own copy of the rows. It decides `getItemCount` and is reordered or shrunk by
     * drag and swipe, so it must keep the same length as the app list that binding reads.
     */
    public List<SettingsVerifiedListItems> mItems;
    /**
     * The private "preferences" file. The header reads its "profileImage" entry, a Base64-encoded
     * picture.
     */
    private SharedPreferences sharedPref;
    public SettingsVerifiedFragment.OnListFragmentInteractionListener mListener;

    public OnStartDragListener mDragStartListener;
    private AlphaAnimation buttonClick = new AlphaAnimation(1.0F, 0.8F);

    /**
     * Copies the given rows into a new list, so later changes to the caller's list do not change
     * the row count; a null list gives an adapter with no rows.
     */
    public SettingsVerifiedRecyclerViewAdapter(List<SettingsVerifiedListItems> items, SettingsVerifiedFragment.OnListFragmentInteractionListener listener, OnStartDragListener dragListener) {
        mItems = new ArrayList<>();
        if (items != null) {
            mItems.addAll(items);
        }
        mListener = listener;
        mDragStartListener = dragListener;

        myApp = null;
        sharedPref = null;

        // With no activity, `myApp` and `sharedPref` stay null and only the list and listeners are
        // set.
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        myApp = (MyApplication) ma.getApplicationContext();
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);

    }

    /**
     * View type 1 inflates the header layout into a ViewHolder1. Any other type inflates the plain
     * row layout into a ViewHolder2; this pairing is what lets `onBindViewHolder` cast safely.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_verified_item_1, parent, false);
            return new ViewHolder1(view);
        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_verified_item_2, parent, false);
            return new ViewHolder2(view);
        }
    }

    /**
     * Sends each holder to its own bind method by view type; the casts rely on
     * `onCreateViewHolder` having built the matching holder class for that type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder.getItemViewType() == 1) {
            initLayoutViewHolder1(((ViewHolder1) holder),position);
        }else {
            initLayoutViewHolder2(((ViewHolder2) holder),position);
        }

        android.util.Log.d(TAG, "20190122 - onBindViewHolder: SettingsListItems : " + position);
    }

    /**
     * Queries every image in external media, newest first by DATE_ADDED, and returns the
     * ORIENTATION of the first row only (the loop breaks after one read). If there are no rows, it
     * returns 0.
     */
    private static int getRotation(Context context, Uri imageUri) {
        int rotation = 0;
        ContentResolver content = context.getContentResolver();

        Cursor mediaCursor = content.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATE_ADDED}, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
        if (mediaCursor != null && (mediaCursor.getCount() != 0)) {
            while (mediaCursor.moveToNext()) {
                rotation = mediaCursor.getInt(0);
                break;
            }
        }
        mediaCursor.close();
        return rotation;
    }
    /**
     * Binds the header from the app list at this position rather than from `mItems`. Any failure
     * to fetch it (an index out of range, or `myApp` being null) is logged and leaves the holder
     * as it was.
     */
    private void initLayoutViewHolder1(final ViewHolder1 holder1 , final int position) {

        SettingsVerifiedListItems item = null;
        try {
            item = myApp.settingsVerifiedListItemsArrayList.get(position);
        }catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (item == null) {
            return;
        }

        holder1.mItem = item;
        holder1.mName.setText(item.getStrName());
        holder1.mPhoneNumber.setText(Lf_PhoneFormat.number(item.getStrPhoneNumber()));
        holder1.mEmail.setText(item.getStrEmail());

        // An empty string means no photo has been stored; the profile image view is then not
        // changed by this method.
        String strProfileImage = sharedPref.getString("profileImage",""); // 預設值
        if (strProfileImage.length() > 0) {
            final MainActivity ma = MainActivity.instance();
            if (ma != null) {

                // The bitmap is decoded from the Base64 string by MainActivity. The same string is
                // decoded again to raw bytes below, because only the original bytes carry the EXIF
                // orientation tag.
                Bitmap bmpPhoto = ma.decodeBase64(strProfileImage);
                Log.cwd(TAG,"20210915 - bitmap H: " + bmpPhoto.getHeight() + ", W: " + bmpPhoto.getWidth() );

                Matrix matrix = new Matrix();
                matrix.postRotate(90);

                // Same width and height as the source, so this gives an image of the same size for
                // the rotation steps below to work on.
                Bitmap scaled = Bitmap.createScaledBitmap(bmpPhoto, bmpPhoto.getWidth(),bmpPhoto.getHeight(), true);

                // Tablets always follow the EXIF orientation. Phones choose between EXIF data and
                // a fixed quarter turn, depending on the picture's shape.
                boolean is_tablet = ma.isTablet(ma);
                if (is_tablet) {

                    Log.cwd(TAG,"20210915 - isTable:true" );

                    try {
                        // If this throws, `scaled` keeps its unrotated pixels and is still shown.
                        scaled =  rotateImageIfRequired(ma,scaled, Base64.decode(strProfileImage, Base64.DEFAULT));
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    holder1.mProfilePicture.setImageBitmap(bitmapSqureToCircle(scaled));
                } else {

                    Log.cwd(TAG,"20210915 - isTable:false" );

                    // On a phone, a landscape or square picture is always turned 90 degrees
                    // clockwise, whatever its EXIF data says; for example, 640x480 becomes
                    // 480x640. `rotateImage` recycles its input, so `bmpPhoto` must be replaced
                    // with the result.
                    if (bmpPhoto.getWidth() >= bmpPhoto.getHeight()){

                        bmpPhoto = rotateImage(bmpPhoto,90);
                        holder1.mProfilePicture.setImageBitmap(bitmapSqureToCircle(bmpPhoto));

                    }else{

                        try {
                            scaled =  rotateImageIfRequired(ma,scaled, Base64.decode(strProfileImage, Base64.DEFAULT));
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                        holder1.mProfilePicture.setImageBitmap(bitmapSqureToCircle(scaled));
                    }

                }

            }
        }

        // Opens the Take Photo / Choose From Library / Cancel dialog. The activity is looked up
        // again inside the posted Runnable because it may be gone by the time that runs.
        holder1.mCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final MainActivity ma = MainActivity.instance();
                if (ma == null) {return;}

                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final MainActivity ma = MainActivity.instance();
                        if (ma == null) {return;}
                        MyApplication myApp = (MyApplication)ma.getApplicationContext();
                        if (myApp == null) {return;}
                        showAlertDialogProfilePic();
                    }
                });

            }
        });

        holder1.mCamera.setClickable(true);

        // If there is no activity, the return here comes before the row is made unclickable; only
        // the camera button takes taps in either case.
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {return;}

        holder1.mView.setClickable(false);

    }

    /**
     * Compresses the bitmap to a full-quality JPEG, then inserts a row with a title and
     * description into the external images table and returns that row's URI. The resolver returns
     * null if the insert fails.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Title");
        values.put(MediaStore.Images.Media.DESCRIPTION,"From Camera");
        Uri uri = inContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return uri;
    }

    /**
     * Binds the plain rows by fixed position. Position 1 shows a number, 2 shows a number and
     * copies it on tap, 3 to 8 each open a fragment, and any other position is blanked. Data again
     * comes from the app list at the same index.
     */
    private void initLayoutViewHolder2(final ViewHolder2 holder2 , final int position) {

        final SettingsVerifiedListItems itemF;
        try {
            itemF = myApp.settingsVerifiedListItemsArrayList.get(position);
        }catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (itemF == null) {
            return;
        }

        holder2.mItem = itemF;

        // Display-only row: it shows the formatted number, takes no taps, and shows no arrow.
        if (position == 1) {
            holder2.mTitle.setText(itemF.getStrTitle());
            holder2.mDetail.setText(Lf_PhoneFormat.number(itemF.getStrDetail()));
            holder2.mView.setClickable(false);
            holder2.mIndicator.setVisibility(AppCompatImageView.INVISIBLE);
        } else if (position == 2) {
            holder2.mTitle.setText(itemF.getStrTitle());
            holder2.mDetail.setText(Lf_PhoneFormat.number(itemF.getStrDetail()));

            holder2.mView.setClickable(true);
            holder2.mIndicator.setVisibility(AppCompatImageView.INVISIBLE);

            // Without an activity, no listeners are attached to this row.
            final MainActivity ma = MainActivity.instance();
            if (ma == null) {return;}

            holder2.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MainActivity ma = MainActivity.instance();
                    if (ma == null) {return;}

                    //震動
                    Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                    // 150 ms buzz. API 26 and above need a VibrationEffect; older versions use the
                    // duration-only call.
                    if (vibrator != null) {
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
                            // Copies the raw detail string, not the formatted text shown in the
                            // row.
                            ClipData clip = ClipData.newPlainText("text", itemF.getStrDetail());
                            clipboard.setPrimaryClip(clip);
                            Toast toast = Toast.makeText(ma.getApplicationContext(),"Number copied to clipboard", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }
                    });
                }
            });

            // Does the same as a tap. It returns true so the press is consumed and the click
            // listener does not also fire when the finger lifts.
            holder2.mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final MainActivity ma = MainActivity.instance();
                    if (ma == null) {return false;}


                    //震動
                    Vibrator vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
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
                            ClipData clip = ClipData.newPlainText("text", itemF.getStrDetail());
                            clipboard.setPrimaryClip(clip);
                            Toast toast = Toast.makeText(ma.getApplicationContext(),"Number copied to clipboard", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }
                    });

                    // Consumes the long press so the click listener is not also run.
                    return true;
                }
            });

        } else if (position == 3) {
            holder2.mTitle.setText(itemF.getStrTitle());
            holder2.mDetail.setText("");
            holder2.mView.setClickable(true);
            holder2.mIndicator.setVisibility(AppCompatImageView.VISIBLE);

            holder2.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MainActivity ma = MainActivity.instance();
                    if (ma == null) {return;}

                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Fragment fragment = new SettingsVerifiedEmailWebviewFragment();
                            // The fragment is added over `nav_host_fragment` rather than replacing
                            // its content, and is tagged with a string resource. `addToBackStack`
                            // lets Back pop it, and `commitAllowingStateLoss` avoids an exception
                            // if the activity state is already saved.
                            FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            fragmentTransaction.add(R.id.nav_host_fragment, fragment, ma.getString((R.string.title_email_webview)));
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });


                }
            });

        } else if (position == 4) {
            holder2.mTitle.setText(itemF.getStrTitle());
            holder2.mDetail.setText("");
            holder2.mView.setClickable(true);
            holder2.mIndicator.setVisibility(AppCompatImageView.VISIBLE);

            holder2.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MainActivity ma = MainActivity.instance();
                    if (ma == null) {return;}

                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Fragment fragment = new SettingsVerifiedAddressWebviewFragment();
                            FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            fragmentTransaction.add(R.id.nav_host_fragment, fragment, ma.getString((R.string.title_address_webview)));
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });

                }
            });


        } else if (position == 5) {

            holder2.mTitle.setText(itemF.getStrTitle());
            holder2.mDetail.setText("");
            holder2.mView.setClickable(true);
            holder2.mIndicator.setVisibility(AppCompatImageView.VISIBLE);

            holder2.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MainActivity ma = MainActivity.instance();
                    if (ma == null) {return;}

                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Fragment fragment = new SettingsVerifiedAddress911WebviewFragment();
                            FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            fragmentTransaction.add(R.id.nav_host_fragment, fragment, ma.getString((R.string.title_address911_webview)));
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });

                }
            });


        } else if (position == 6) {

            holder2.mTitle.setText(itemF.getStrTitle());
            holder2.mDetail.setText("");
            holder2.mView.setClickable(true);
            holder2.mIndicator.setVisibility(AppCompatImageView.VISIBLE);

            holder2.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MainActivity ma = MainActivity.instance();
                    if (ma == null) {return;}

                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Fragment fragment = new SettingsVerifiedTermsOfServiceWebviewFragment();
                            FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            fragmentTransaction.add(R.id.nav_host_fragment, fragment, ma.getString((R.string.title_terms_of_service_webview)));
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });


                }
            });

        } else if (position == 7) {

            holder2.mTitle.setText(itemF.getStrTitle());
            holder2.mDetail.setText("");
            holder2.mView.setClickable(true);
            holder2.mIndicator.setVisibility(AppCompatImageView.VISIBLE);

            holder2.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MainActivity ma = MainActivity.instance();
                    if (ma == null) {return;}

                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Fragment fragment = new SettingsVerifiedPrivacyPolicyWebviewFragment();
                            FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            fragmentTransaction.add(R.id.nav_host_fragment, fragment, ma.getString((R.string.title_privacy_policy_webview)));
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });
                }
            });

        } else if (position == 8) {

            holder2.mTitle.setText(itemF.getStrTitle());
            holder2.mDetail.setText("");
            holder2.mView.setClickable(true);
            holder2.mIndicator.setVisibility(AppCompatImageView.VISIBLE);

            holder2.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MainActivity ma = MainActivity.instance();
                    if (ma == null) {return;}

                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Delete account slides in from the bottom, unlike the other screens,
                            // which slide in from the right.
                            Fragment fragment = new SettingsVerifiedDeleteAccountFragment();
                            FragmentTransaction fragmentTransaction = ma.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
                            fragmentTransaction.add(R.id.nav_host_fragment, fragment, ma.getString((R.string.title_settings_verified_delete_account)));
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });



                }
            });

        } else {
            // Clears the text, click state and arrow so a reused holder shows nothing for
            // positions outside 1 to 8.
            holder2.mTitle.setText("");
            holder2.mDetail.setText("");
            holder2.mView.setClickable(false);
            holder2.mIndicator.setVisibility(AppCompatImageView.INVISIBLE);
        }
    }

    /**
     * Counts `mItems`, not the app list that binding reads, so the two must hold the same number
     * of rows.
     */
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Moves the row by swapping it with each neighbour in turn, shifting the rows in between by
     * one place. For example, moving 1 to 4 swaps (1,2), (2,3) and (3,4), so the row ends at 4 and
     * the old rows 2 to 4 move to 1 to 3. The remove-and-insert on the app list gives the same
     * order there.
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
        if (myApp != null) {
            myApp.settingsVerifiedListItemsArrayList.add(toPosition, myApp.settingsVerifiedListItemsArrayList.remove(fromPosition));
        }
        // Tells the RecyclerView to animate the move instead of rebinding every row.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removes the row here and at the same index in the app-wide verified list that binding reads.
     * If MainActivity is gone, only this adapter's list changes.
     */
    @Override
    public void onItemDismiss(int position) {
        // The adapter list shrinks and is notified first, so the removal animates even when there
        // is no activity.
        mItems.remove(position);
        notifyItemRemoved(position);

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {return;}

        // This local `myApp` hides the field, so the app list is reached through the activity
        // found just above.
        MyApplication myApp = (MyApplication)ma.getApplicationContext();
        myApp.settingsVerifiedListItemsArrayList.remove(position);

        // The list is shown only while it still has at least one entry. Otherwise the empty view
        // replaces it.
        if (myApp.settingsVerifiedListItemsArrayList.size() >= 1) {
            myApp.recyclerView_settings.setVisibility(View.VISIBLE);
            myApp.emptyView_settings.setVisibility(View.GONE);
        } else {
            myApp.recyclerView_settings.setVisibility(View.GONE);
            myApp.emptyView_settings.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Looks up the contact whose number matches `number` and returns a stream of its photo. It
     * returns null when there is no activity, no READ_CONTACTS permission, no matching contact, or
     * any exception. Only the first matching contact is used, and the caller must close the
     * stream.
     */
    public InputStream openPhoto(String number) {

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {return null;}

        if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        try {
            Uri contactUri = null;
            // PhoneLookup matches phone numbers in the contacts database and returns contact rows;
            // the number is URI-encoded so characters such as '+' or '#' survive in the path.
            Uri photoUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};

            final MainActivity mainActivity = MainActivity.instance();
            if (mainActivity == null) {return null;}

            Cursor cursor = mainActivity.getContentResolver().query(photoUri, projection,null, null, null);
            if (cursor != null) {
                String contactId = null;
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID);
                    contactId = cursor.getString(idIndex);
                }
                cursor.close();
                if (contactId != null) {
                    // The ID column is read as a string and parsed to a long. A parse failure is
                    // absorbed by the catch below, and the method returns null.
                    contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));
                    return ContactsContract.Contacts.openContactPhotoInputStream(ma.getContentResolver(), contactUri);
                }
            }
        } catch (Exception e) {
            // nothing to do
        }

        return null;
    }

    /**
     * Same phone lookup as `openPhoto`, but it returns a decoded Bitmap, with no permission check.
     * It starts from a default account icon and replaces it only when a contact photo stream
     * exists.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
        Cursor cursor =
                contentResolver.query(uri, projection, null, null, null);
        InputStream input;

        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_black_24dp);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Walks every matching row, so if several contacts share the number, the last
                // one's ID is used.
                do {
                    int idIndex = cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID);
                    contactId = cursor.getString(idIndex);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        if (contactId == null) {
            return photo;
        }

        try {
            input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));


            if (input != null) {
                // The stream is closed only after a successful decode; an IOException is logged,
                // and whatever `photo` holds by then is returned.
                photo = BitmapFactory.decodeStream(input);
                input.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return photo;
    }

    /**
     * Makes a round image of the same size. It fills an opaque circle, then draws the bitmap with
     * SRC_IN, which keeps the bitmap's colours only where the circle's pixels are opaque and
     * leaves the rest transparent. The grey fill never shows; only its alpha matters.
     */
    public Bitmap bitmapSqureToCircle(Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        // circle
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Same circle mask for a drawable resource. It decodes through MainActivity's resources, so it
     * needs a live activity.
     */
    public Bitmap bitmapSqureToCircle(int drawableId) {

        Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.instance().getResources(), drawableId);


        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        // circle
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, Math.min(bitmap.getHeight(), bitmap.getWidth()) / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Builds a three-row dialog from a custom layout. Only the "text" key is mapped into the rows,
     * and the dialog cannot be cancelled, so it closes only when a row is tapped.
     */
    private void showAlertDialogProfilePic() {

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {return;}

        List<Map<String,Object>> listItems = new ArrayList<Map<String, Object>>();
        int[] imageList = {R.drawable.ic_account_gray,R.drawable.ic_account_gray,R.drawable.ic_account_gray};
        String[] textList = {"Take Photo","Choose From Library","Cancel"};

        // The icon and text arrays are paired by index, so they must stay the same length.
        for (int i=0; i<imageList.length; i++) {
            Map<String,Object> listItem = new HashMap<String, Object>();
            listItem.put("image",imageList[i]);
            listItem.put("text",textList[i]);
            listItems.add(listItem);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ma);

        LayoutInflater inflater = ma.getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_dialog, null);

        builder.setView(view);

        AppCompatTextView textView_title = (AppCompatTextView) view.findViewById(R.id.textview_alterdialog_title);
        textView_title.setText("Profile");

        ListView listView = (ListView) view.findViewById(R.id.listview_alterdialog_list);

        final AlertDialog dialog = builder.create();

        String[] from = {"text"};
        int[] to = {R.id.alertDialogItemTextView};
        SimpleAdapter simpleAdapter = new SimpleAdapter(ma,listItems,R.layout.dialogue_list_row,from,to);

        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                android.util.Log.d("20200815", "select index: " + which);

                final MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    dialog.dismiss();
                    return;
                }

                if (which == 0) {

                    final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The camera app is given a content URI for `default_image.png` in the app's
                    // private files folder, exposed through this FileProvider authority. With
                    // EXTRA_OUTPUT set, the camera writes the full picture there instead of
                    // returning a thumbnail.
                    File path = new File(ma.getFilesDir(), "");
                    File file = new File(path, "default_image.png");
                    final Uri contentUri = FileProvider.getUriForFile(ma, "com.selvalor.vpdp.provider", file);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                    android.util.Log.d("20201014","contentUri: " + contentUri.getPath());

                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(ma.getPackageManager()) != null) {
                        ma.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The launcher is registered on the settings fragment held by the
                                // application, so the capture result goes back to that fragment.
                                myApp.settingsVerifiedFragment.requestLauncherCameraRequest.launch(takePictureIntent);
                            }
                        });
                    }

                }else if (which == 1) {

                    // Asks for one image from the shared external images collection; the result
                    // goes to the fragment's pick launcher.
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    myApp.settingsVerifiedFragment.requestLauncherImagePick.launch(pickPhoto);
                }

                // Runs for every row, including Cancel, and is the only way the dialog closes.
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            // Clears the window's default background so only the custom layout's own shape is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Reads the EXIF orientation from src, the stored picture's own bytes, and rotates
     * selectedImage by 90, 180 or 270 degrees to match. Undefined, normal and mirrored orientations
     * return the image unchanged. Below API 24 the image is returned as is.
     */
    private static Bitmap rotateImageIfRequired(Context context, Bitmap selectedImage, byte[] src) throws IOException {

        Bitmap img = selectedImage;
        ByteArrayInputStream inputStr = new ByteArrayInputStream(src);

        ExifInterface ei;
        try {
            // ExifInterface needs API 24 to read from an InputStream, so older devices skip
            // rotation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return img;
            }
            ei = new ExifInterface(inputStr);
        } catch (Exception e) {
            e.printStackTrace();
            return img;
        }

        // A missing tag reads as UNDEFINED, which leaves the image unchanged.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        android.util.Log.d("20201013", "001 - rotateImageIfRequired : " + orientation);

        Log.cwd(TAG,"20210915 - rotateImageIfRequired : " + orientation );

        Log.cwd(TAG,"20210915 - ExifInterface.ORIENTATION_UNDEFINED : " + ExifInterface.ORIENTATION_UNDEFINED );
        Log.cwd(TAG,"20210915 - ExifInterface.ORIENTATION_ROTATE_90 : " + ExifInterface.ORIENTATION_ROTATE_90 );
        Log.cwd(TAG,"20210915 - ExifInterface.ORIENTATION_ROTATE_180 : " + ExifInterface.ORIENTATION_ROTATE_180 );
        Log.cwd(TAG,"20210915 - ExifInterface.ORIENTATION_ROTATE_270 : " + ExifInterface.ORIENTATION_ROTATE_270 );

        // Each case hands `img` to `rotateImage`, which recycles it, so only the returned bitmap
        // may be used afterwards.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                img = rotateImage(img, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                img = rotateImage(img, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                img = rotateImage(img, 270);
                break;
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                break;
        }

        return img;
    }

    /**
     * Returns a new bitmap turned clockwise by `degree`, filtered, and recycles the input, so
     * callers must not touch the passed bitmap afterwards. A quarter turn swaps the sides: 640x480
     * at 90 degrees gives 480x640.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }

    /**
     * Only the first row is the header (type 1); every other position is a plain row (type 2).
     * `onCreateViewHolder` and `onBindViewHolder` depend on these two values.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return 1;
        }

        return 2;
    }

    /**
     * Header holder. `mCamera` takes taps that open the photo dialog, and `mItem` keeps the row
     * bound last.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        public final View mView;
        public final AppCompatTextView mName;
        public final AppCompatTextView mPhoneNumber;
        public final AppCompatTextView mEmail;
        public final AppCompatImageView mProfilePicture;
        public final AppCompatImageView mCamera;

        public SettingsVerifiedListItems mItem;

        public ViewHolder1(View view) {
            super(view);
            mView = view;
            mName = view.findViewById(R.id.settings_name);
            mPhoneNumber = view.findViewById(R.id.settings_phone_number);
            mEmail = view.findViewById(R.id.settings_email);
            mProfilePicture = view.findViewById(R.id.profile_picture);
            mCamera = view.findViewById(R.id.camera);
        }
    }

    /**
     * Plain row holder. `mIndicator` is the arrow shown on rows that open a screen, and `mItem`
     * keeps the row bound last.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        public final View mView;
        public final AppCompatTextView mTitle;
        public final AppCompatTextView mDetail;
        public final AppCompatImageView mImage;
        public final AppCompatImageView mIndicator;

        public SettingsVerifiedListItems mItem;

        public ViewHolder2(View view) {
            super(view);
            mView = view;
            mTitle = view.findViewById(R.id.settings_title);
            mDetail = view.findViewById(R.id.settings_detail);
            mImage = view.findViewById(R.id.settings_image);
            mIndicator = view.findViewById(R.id.settings_indicator);
        }
    }

    /**
     * Holds the same header views as ViewHolder1 except the camera button.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final AppCompatTextView mName;
        public final AppCompatTextView mPhoneNumber;
        public final AppCompatTextView mEmail;
        public final AppCompatImageView mProfilePicture;

        public SettingsVerifiedListItems mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = view.findViewById(R.id.settings_name);
            mPhoneNumber = view.findViewById(R.id.settings_phone_number);
            mEmail = view.findViewById(R.id.settings_email);
            mProfilePicture = view.findViewById(R.id.profile_picture);
        }
    }
}
