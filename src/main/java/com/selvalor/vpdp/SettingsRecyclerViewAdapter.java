/*
 * Shows the app's settings screen as a RecyclerView list. Row 0 is a profile card with name, phone
 * number, e-mail and a circular photo decoded from preferences. Rows 1 to 8 are menu entries that
 * each open a settings fragment over the navigation host when tapped. Row content is read by
 * position from the list kept on the application object, while the row count, drag moves and swipe
 * dismissals use the adapter's own copy, so both lists must keep the same order. Each menu-row
 * bind also shows or clears a badge on the settings tab from three application flags.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the drag and swipe callbacks of SettingsItemTouchHelperAdapter through onItemMove and
 * onItemDismiss. Two view types come from getItemViewType: 1 for the profile row at position 0 and
 * 2 for every other row.
 */
public class SettingsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SettingsItemTouchHelperAdapter {

    private static final String TAG = "SettingsRecyclerViewAdapter";

    public OnStartDragListener mDragStartListener;
    public SettingsFragment.OnListFragmentInteractionListener mListener; //라스트 리스너

    /**
     * A new ArrayList that holds the same item references as the constructor list. It sets
     * getItemCount and is the list reordered and shrunk by drag and swipe, while text and icons
     * are bound from myApp.settingsListItemsArrayList at the same index.
     */
    public List<SettingsListItems> mItems = new ArrayList<>(); //어뎁터에내에서 사용할 리스트

    /**
     * Application object reached through MainActivity. It stays null when no activity instance
     * exists at construction; every bind then fails at its list lookup and returns early, leaving
     * rows empty.
     */
    public MyApplication myApp;

    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
    /**
     * Private "preferences" file, read for the call-forwarding flag, the inbound number and the
     * Base64 profile picture.
     */
    private SharedPreferences sharedPref;

    public SettingsRecyclerViewAdapter(List<SettingsListItems> items, SettingsFragment.OnListFragmentInteractionListener listener, OnStartDragListener dragStartListener) {
        if (items != null) {
            mItems.addAll(items);
        }
        mListener = listener;
        mDragStartListener = dragStartListener;

        // Both fields start null, so a missing MainActivity still yields a constructed adapter,
        // just without application state or preferences.
        myApp = null;
        sharedPref = null;
        MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null)
            return;
        this.myApp = (MyApplication) mainActivity.getApplicationContext();
        this.sharedPref = mainActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // Type 1 inflates the profile layout into ViewHolder1, and any other type inflates the
        // menu layout into ViewHolder2; the casts in onBindViewHolder depend on this pairing.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_1, parent, false);
            vh = new ViewHolder1(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_2, parent, false);
            vh = new ViewHolder2(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Dispatch uses the holder's own type, which getItemViewType set from the position and
        // onCreateViewHolder matched with a holder class, so each cast gets the holder created for
        // that type.
        if(holder.getItemViewType() == 1) {
            initLayoutViewHolder1((ViewHolder1)holder, position);
        } else {
            initLayoutViewHolder2((ViewHolder2)holder, position);
        }
        android.util.Log.d(TAG, (new StringBuilder()).append("20190122 - onBindViewHolder: SettingsListItems : ").append(position).toString());
    }

    /**
     * Fills the profile row with name and e-mail from the shared list item, a phone number chosen
     * from preferences and application fields, and a circular photo. At position 0 it also
     * attaches a click that opens the verified-profile screen and a long press that copies the
     * number.
     */
    private void initLayoutViewHolder1( final ViewHolder1 vh1, int position) {
        SettingsListItems itemF;
        // An index past the end of the shared list, or a null myApp, throws here, and the row is
        // left unbound.
        try {
            itemF = myApp.settingsListItemsArrayList.get(position);
        } catch (Exception e){
            e.printStackTrace();
            return;
        }
        MainActivity ma = MainActivity.instance();
        if(ma == null)
            return;
        if(itemF == null)
            return;
        Log.cwd(TAG, "20210914 - number: "+itemF.getStrPhoneNumber());
        String phone_format = "";
        // With call forwarding on, the row shows the stored inbound number when it has at least
        // two characters; a missing, empty or "-" value, or a single character, shows the original
        // own number instead. Example: a stored "5" has length 1 and falls to the last branch.
        // With forwarding off, the caption user number is shown.
        if(sharedPref.getBoolean("KEY_CALL_FW", false) == true) {
            String inboundCallNumber = sharedPref.getString("KEY_INBOUND_CALL_NUMBER", "-");
            if(inboundCallNumber == null || inboundCallNumber.length() == 0)
                inboundCallNumber = "-";
            if(inboundCallNumber.equalsIgnoreCase("-") == true) {
                phone_format = Lf_PhoneFormat.number(myApp.originalMyPhoneNumber);
            } else if(inboundCallNumber.length() >= 2){
                phone_format = Lf_PhoneFormat.number(inboundCallNumber);
            } else { // a single character is not a usable number, fall back to the own number
                phone_format = Lf_PhoneFormat.number(myApp.originalMyPhoneNumber);
            }
        } else{
            phone_format = Lf_PhoneFormat.number(myApp.captionUserNumber);
        }
        // The number shown comes from preferences or application fields, not from the list item's
        // own phone number.
        vh1.mName.setText(itemF.getStrName());
        vh1.mPhoneNumber.setText(phone_format);
        vh1.mEmail.setText(itemF.getStrEmail());
        // The picture is kept as a Base64 string. An empty string means no picture and leaves the
        // image view as it was.
        String strProfileImage = sharedPref.getString("profileImage", "");
        if(strProfileImage.length() > 0) {
            Bitmap bitmapTemp = MainActivity.decodeBase64(strProfileImage);
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap scaledBitmap;
            try {
                // If bitmapTemp is null or cannot be scaled, this call throws. The stored string
                // is then cleared from preferences and the method returns before any click
                // listener is attached on this bind.
                scaledBitmap = Bitmap.createScaledBitmap(bitmapTemp, bitmapTemp.getWidth(), bitmapTemp.getHeight(), true);
            } catch (Exception e){
                e.printStackTrace();
                SharedPreferences.Editor editor_IMAGE = sharedPref.edit();
                editor_IMAGE.putString("profileImage", "");
                editor_IMAGE.apply();
                return;
            }
            // Tablets always rotate by the EXIF orientation found in the stored bytes; a failure
            // there keeps the unrotated copy.
            if(MainActivity.isTablet(ma) == true){
                try{
                    scaledBitmap = rotateImageIfRequired(ma, scaledBitmap, Base64.decode(strProfileImage, Base64.DEFAULT));
                } catch (Exception e){
                    e.printStackTrace();
                }
                // The circle crop uses half the shorter side as its radius, so non-square photos
                // keep only their centred circle.
                vh1.mProfilePicture.setImageBitmap(bitmapSqureToCircle(scaledBitmap));
            } else{
                // On other devices, a picture at least as wide as tall is turned 90 degrees
                // without consulting EXIF; for example, 640x480 becomes 480x640. A taller picture
                // goes through the EXIF check like the tablet path.
                if(bitmapTemp.getWidth() >= bitmapTemp.getHeight()){
                    // rotateImage recycles bitmapTemp, so bitmapTemp must not be drawn or reused
                    // after this call.
                    Bitmap bitmapTemp2 = rotateImage(bitmapTemp, 90);
                    vh1.mProfilePicture.setImageBitmap(bitmapSqureToCircle(bitmapTemp2));
                } else {
                    try{
                        scaledBitmap = rotateImageIfRequired(ma, scaledBitmap, Base64.decode(strProfileImage, Base64.DEFAULT));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    vh1.mProfilePicture.setImageBitmap(bitmapSqureToCircle(scaledBitmap));
                }
            }
        }
        // Only position 0 gets handlers, and a type-1 holder is only ever bound there, since
        // getItemViewType returns 1 for that position alone.
        if(position != 0){
            ;
        } else {
            vh1.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null)
                        return;
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null)
                                return;
                            Fragment fragment = new SettingsVerifiedFragment();
                            // The fragment is added over the navigation host rather than replacing
                            // it, and the back stack entry lets Back remove it.
                            // commitAllowingStateLoss avoids the exception a plain commit throws
                            // after the activity state is saved, at the cost of dropping this
                            // transaction if state is restored.
                            FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            ft.add(R.id.nav_host_fragment, fragment, ma.getString(R.string.title_settings_my_profile));
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    });
                }
            });
            vh1.mView.setClickable(true);
            vh1.mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null)
                        return false;
                    // Feedback is a 150 ms vibration, using VibrationEffect from API 26 and the
                    // older millisecond call before it. Without a vibrator service there is no
                    // vibration, but the copy still happens.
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
                            // The list item's raw number is copied with separators stripped, not
                            // the formatted number shown in the row; for example, "(555) 123-4567"
                            // becomes "5551234567".
                            String strNumber = PhoneNumberUtils.stripSeparators(itemF.getStrPhoneNumber());
                            ClipboardManager clipboard = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text", strNumber);
                            clipboard.setPrimaryClip(clip);
                            Toast toast = Toast.makeText(ma.getApplicationContext(), "Number copied to clipboard", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
        }
    }

    /**
     * Fills a menu row: title and detail come from the shared list item and the holder's mItem
     * from the adapter list. The icon and click target are chosen by position, and the
     * settings-tab badge is updated.
     */
    private void initLayoutViewHolder2( final ViewHolder2 vh2, final int position) {
        SettingsListItems itemF;
        try {
            itemF = myApp.settingsListItemsArrayList.get(position);
        } catch (Exception e){
            e.printStackTrace();
            return;
        }
        // mItem comes from mItems while the text comes from the shared list, so the two lists must
        // line up by index; a miss in either leaves the row unbound.
        try {
            vh2.mItem = mItems.get(position);
        } catch (Exception e){
            e.printStackTrace();
            return;
        }
        vh2.mTitle.setText(itemF.getStrTitle());
        vh2.mDetail.setText(itemF.getStrDetail());
        // Rows 1 and 2 carry the dot indicators, so their binds also set the badge. Every menu row
        // sets the badge again at the end of this method.
        if (position == 1 || position == 2) {
            // The badge is shown when any of applicationUpdteAvailable, newsAndUpdatesFlag or
            // bCallForwardingADFlag is set, and removed otherwise.
            if(myApp.applicationUpdteAvailable == true || myApp.newsAndUpdatesFlag == true || myApp.bCallForwardingADFlag == true)
            {
                MainActivity ma = MainActivity.instance();
                if(ma != null)
                {
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BottomNavigationView navigation;
                            navigation = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                            if(navigation != null)
                            {
                                // An empty string is passed as the badge text.
                                String str = "";
                                ma.showBadgeAppUpdate(ma, navigation, R.id.navigation_settings, str);
                            }
                        }
                    });
                }
            }
            else {
                MainActivity ma = MainActivity.instance();
                if (ma != null) {
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BottomNavigationView navigation;
                            navigation = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                            if (navigation != null) {
                                ma.removeBadgeAppUpdate(navigation, R.id.navigation_settings);
                            }
                        }
                    });
                }
            }
        }
        if(position == 1){//SelvaLor Features
            vh2.mImage.setImageResource(R.drawable.ic_settings_selvalor_features_black);
            // A red dot follows the title only when newsAndUpdatesFlag or bCallForwardingADFlag is
            // set; otherwise the plain title from the list item stays.
            if(position == 1 && (myApp.newsAndUpdatesFlag == true || myApp.bCallForwardingADFlag == true)){
                SpannableStringBuilder spanString;
                String strTitle;
                strTitle = "SelvaLor Features \u25CF";
                // Each span covers only the dot, found in the title itself.
                int imgIndexNumber = strTitle.indexOf('\u25CF'); // index of the ● marker
                spanString = new SpannableStringBuilder(strTitle);
                // Superscript, 35 percent size and opaque red (ARGB 0xFFFF0000) together draw the
                // dot as a small raised red mark. Exclusive bounds keep any text inserted beside
                // it unstyled.
                spanString.setSpan(new SuperscriptSpan(), imgIndexNumber, imgIndexNumber+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new RelativeSizeSpan(0.35f), imgIndexNumber, imgIndexNumber+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new ForegroundColorSpan(0xFFFF0000), imgIndexNumber, imgIndexNumber+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                vh2.mTitle.setText(spanString);
            }
            // Each menu row follows the same pattern: look up the activity again, then add its
            // fragment over the navigation host with a slide animation. The fragment is tagged
            // with its title string, so findFragmentByTag can find it, and is pushed on the back
            // stack.
            vh2.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null)
                        return;
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null)
                                return;
                            Fragment fragment = new SettingsSelvaLorFeaturesFragment();
                            FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            ft.add(R.id.nav_host_fragment, fragment, ma.getString(R.string.title_settings_selvalor_features));
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    });
                }
            });
            vh2.mView.setClickable(true);
        } else if(position == 2){
            vh2.mImage.setImageResource(R.drawable.ic_settings_device_information_black);
            try {//Device Information
                // This dot depends only on applicationUpdteAvailable, unlike row 1, which uses the
                // other two flags.
                if (myApp.applicationUpdteAvailable == true) {
                    SpannableStringBuilder spanString;
                    String strTitle;
                    strTitle = "Device Information \u25CF";
                    // 19 is the length of "Device Information " including its trailing space, so
                    // this value must change whenever the title text changes.
                    int imgIndexNumber = 19; // index of the ● marker
                    spanString = new SpannableStringBuilder(strTitle);
                    spanString.setSpan(new SuperscriptSpan(), imgIndexNumber, imgIndexNumber + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new RelativeSizeSpan(0.35f), imgIndexNumber, imgIndexNumber + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new ForegroundColorSpan(0xFFFF0000), imgIndexNumber, imgIndexNumber + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    vh2.mTitle.setText(spanString);
                }
            } catch (Exception e){
                // If building the title throws, the indicator is hidden and the settings-tab badge
                // is removed.
                vh2.mIndicator.setVisibility(View.INVISIBLE);
                vh2.mView.setClickable(false);
                MainActivity ma = MainActivity.instance();
                if(ma != null) {
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BottomNavigationView navigation;
                            navigation = (BottomNavigationView ) ma.findViewById(R.id.nav_view);
                            if(navigation != null) {
                                ma.removeBadgeAppUpdate(navigation, R.id.navigation_settings);
                            }
                        }
                    });
                }
            }
            vh2.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null)
                        return;
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null)
                                return;
                            Fragment fragment = new SettingsDeviceInformationFragment();
                            FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            ft.add(R.id.nav_host_fragment, fragment, ma.getString(R.string.title_settings_device_information));
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    });
                }
            });
            vh2.mView.setClickable(true);
        } else if(position == 3){//Appearance
            vh2.mImage.setImageResource(R.drawable.ic_settings_appearance_black);
            vh2.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null)
                        return;
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null)
                                return;
                            Fragment fragment = new SettingsAppearanceFragment();
                            FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            ft.add(R.id.nav_host_fragment, fragment, ma.getString(R.string.title_settings_appearance));
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    });
                }
            });
            vh2.mView.setClickable(true);
        } else if(position == 4){//Caption Mode
            vh2.mImage.setImageResource(R.drawable.ic_settings_caption_mode_black);
            vh2.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null)
                        return;
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null)
                                return;

                            Fragment fragment = new SettingsCaptionModeFragment();
                            FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            ft.add(R.id.nav_host_fragment, fragment, ma.getString(R.string.title_settings_caption_mode));
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    });
                }
            });
            vh2.mView.setClickable(true);
        } else if(position == 5){//Dialer Settings
            vh2.mImage.setImageResource(R.drawable.ic_settings_dialer_settings_black);
            vh2.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null)
                        return;
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null)
                                return;
                            Fragment fragment = new SettingsDialerSettingsFragment();
                            FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            ft.add(R.id.nav_host_fragment, fragment, ma.getString(R.string.title_settings_dialer_settings));
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    });
                }
            });
            vh2.mView.setClickable(true);
        } else if(position == 6){//Call History
            vh2.mImage.setImageResource(R.drawable.ic_settings_call_history_black);
            vh2.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null)
                        return;
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null)
                                return;
                            Fragment fragment = new SettingsCallHistoryFragment();
                            FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            ft.add(R.id.nav_host_fragment, fragment, ma.getString(R.string.title_settings_call_history));
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    });

                }
            });
            vh2.mView.setClickable(true);
        } else if(position == 7){//Support
            vh2.mImage.setImageResource(R.drawable.ic_settings_support_black);
            vh2.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null)
                        return;
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null)
                                return;
                            Fragment fragment = new SettingsSupportFragment();
                            FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            ft.add(R.id.nav_host_fragment, fragment, ma.getString(R.string.title_settings_support));
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    });
                }
            });
            vh2.mView.setClickable(true);
        } else if(position == 8){//Feedback
            vh2.mImage.setImageResource(R.drawable.ic_settings_feedback_black_1);
            vh2.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity ma = MainActivity.instance();
                    if(ma == null)
                        return;
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity ma = MainActivity.instance();
                            if(ma == null)
                                return;
                            Fragment fragment = new SettingsFeedbackFragment();
                            FragmentTransaction ft = ma.getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                            ft.add(R.id.nav_host_fragment, fragment, ma.getString(R.string.title_settings_feedback));
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    });
                }
            });
            vh2.mView.setClickable(true);
        } else{
            // Positions past 8 get no icon, and no click handler is set for them in this method.
            vh2.mImage.setImageBitmap(null);
        }
        // This runs for every menu row, so the badge follows the three flags as they stand at the
        // most recent bind.
        MainActivity ma = MainActivity.instance();
        if(myApp.applicationUpdteAvailable == true || myApp.newsAndUpdatesFlag == true || myApp.bCallForwardingADFlag == true)
        {
            if(ma != null)
            {
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BottomNavigationView navigation;
                        navigation = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                        if(navigation != null)
                        {
                            String str = "";
                            ma.showBadgeAppUpdate(ma, navigation, R.id.navigation_settings, str);
                        }
                    }
                });
            }
        } else{
            if(ma != null)
            {
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BottomNavigationView navigation;
                        navigation = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                        if(navigation != null)
                        {
                            ma.removeBadgeAppUpdate(navigation, R.id.navigation_settings);
                        }
                    }
                });
            }
            Log.cwd(TAG, "20210714 - 001 - 002");
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from mItems, so if the shared list is shorter, the extra rows fail their
        // lookup and stay blank.
        return mItems.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps carry the moved item one slot at a time and shift the others by one.
        // Moving from 1 to 3 on [a,b,c,d] swaps (1,2) then (2,3), giving [a,c,d,b].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mItems, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mItems, i, i - 1);
            }
        }
        // Only mItems is reordered here; the shared list that rows are bound from keeps its order.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // The row leaves mItems first; the item at the same index is then removed from the shared
        // list so both stay aligned by position.
        mItems.remove(position);
        notifyItemRemoved(position);
        MainActivity ma = MainActivity.instance();
        if(ma == null)
            return;
        MyApplication myApp1 = (MyApplication) ma.getApplicationContext();
        if(position < 0)
            return;
        SettingsListItems item;
        item = myApp1.settingsListItemsArrayList.get(position);
        // remove(Object) drops the first element equal to item, which is the one at position
        // unless an equal element comes earlier.
        myApp1.settingsListItemsArrayList.remove(item);
        try {
            myApp1.adapter_settings.notifyItemRemoved(position);
        } catch (Exception e){
            e.printStackTrace();
        }
        // An empty shared list hides the list and shows the empty view; any remaining item does
        // the reverse.
        if (myApp1.settingsListItemsArrayList.size() < 1) { //일정개수 만큼은 다지웠을때...
            myApp1.recyclerView_settings.setVisibility(View.GONE);
            myApp1.emptyView_settings.setVisibility(View.VISIBLE);
        } else {
            myApp1.recyclerView_settings.setVisibility(View.VISIBLE);
            myApp1.emptyView_settings.setVisibility(View.GONE);
        }
    }

    /**
     * Holder with the profile fields, looking up the same view ids as ViewHolder1.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final AppCompatTextView mName;
        public final AppCompatTextView mPhoneNumber;
        public final AppCompatTextView mEmail;

        public final AppCompatImageView mProfilePicture;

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
     * Holder for the profile row (type 1). Its views are found once here, so later binds don't
     * search the layout again.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        public final View mView;

        public final AppCompatTextView mName;
        public final AppCompatTextView mPhoneNumber;
        public final AppCompatTextView mEmail;

        public final AppCompatImageView mProfilePicture;

        public SettingsListItems mItem;

        public ViewHolder1(View view) {
            super(view);
            mView = view;
            mName = (AppCompatTextView) view.findViewById(R.id.settings_name);
            mPhoneNumber = (AppCompatTextView) view.findViewById(R.id.settings_phone_number);
            mEmail = (AppCompatTextView) view.findViewById(R.id.settings_email);
            mProfilePicture = (AppCompatImageView) view.findViewById(R.id.profile_picture);
        }
    }

    /**
     * Holder for menu rows (type 2). mIndicator is hidden when the Device Information title fails
     * to build.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        public final View mView;

        public final AppCompatTextView mTitle;
        public final AppCompatTextView mDetail;

        public final AppCompatImageView mIndicator;
        public final AppCompatImageView mImage;

        public SettingsListItems mItem;

        public ViewHolder2(View view) {
            super(view);
            mView = view;
            mTitle = (AppCompatTextView) view.findViewById(R.id.settings_title);
            mDetail = (AppCompatTextView) view.findViewById(R.id.settings_detail);
            mImage = (AppCompatImageView) view.findViewById(R.id.settings_image);
            mIndicator = (AppCompatImageView) view.findViewById(R.id.settings_indicator);
        }
    }

    /**
     * Returns the photo stream of the contact whose number matches num. It returns null when there
     * is no activity, no number, no READ_CONTACTS permission, no match, an unparsable id, or any
     * exception. A non-null stream belongs to the caller, who must close it.
     */
    public InputStream openPhoto(String num) {
        MainActivity ma = MainActivity.instance();
        if(ma == null)
            return null;
        if(num == null)
            return null;
        if(num.length() <= 0)
            return null;
        int permissionCheckPhone = ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS);
        if (permissionCheckPhone != PackageManager.PERMISSION_GRANTED){
            return null;
        }
        try {
            // PhoneLookup filters contacts by phone number. Uri.encode escapes characters such as
            // # that would otherwise end the path segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(num));
            String[] projection = {
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup._ID
            };
            Cursor cursor = MainActivity.instance().getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null)
                return null;
            String contactId = null;
            // Only the first matching row's id is used.
            if (cursor.moveToFirst()) {
                int idx = cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID);
                contactId = cursor.getString(idx);
            }
            cursor.close();
            if (contactId == null)
                return null;
            Uri uri1 = null;
            try {
                uri1 = ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));
            } catch (Exception e){
                e.printStackTrace();
                return null;
            }
            // openContactPhotoInputStream returns null when the contact has no photo.
            return ContactsContract.Contacts.openContactPhotoInputStream(ma.getContentResolver(), uri1);
        } catch(Exception e){
        }
        return null;
    }

    /**
     * Like openPhoto, but returns a decoded bitmap. The default account icon is decoded first, so
     * the no-permission, no-cursor and no-match paths all return that icon.
     */
    public static Bitmap  retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] projection = {
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID
        };
        String contactId = null;
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_account_circle_black_24dp);
        int permissionCheckPhone = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        if (permissionCheckPhone != PackageManager.PERMISSION_GRANTED){
            return photo;
        }
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The loop walks every match and keeps the id of the last one.
                do {
                    int idx = cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID);
                    contactId = cursor.getString(idx);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
        // no matching contact: keep the default picture
        if (contactId == null)
            return photo;
        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));
            if (inputStream != null) {
                // decodeStream returns null for data it cannot decode, and in that case this
                // method returns null rather than the default icon.
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Crops to a circle: a filled circle is drawn on a transparent canvas of the same size, then
     * the bitmap is drawn with SRC_IN so only pixels under the circle remain. The radius is half
     * the shorter side; for example, 200x100 gives radius 50 centred at (100,50) with transparent
     * sides, and the output stays 200x100.
     */
    public Bitmap bitmapSqureToCircle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The circle's colour does not show in the result, because SRC_IN keeps only the circle's
        // alpha.
        paint.setColor(0xff424242);
        // 이미지 모양 원형화
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Same crop for a drawable resource, decoded through MainActivity's resources, so an activity
     * instance must exist. Here the radius is half the width, so a tall image is clipped at its
     * full width rather than its height.
     */
    public Bitmap bitmapSqureToCircle(int resImg) {
        Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.instance().getResources(), resImg);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // 이미지 모양 원형화
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private Uri getImageUri(Context inContext, Bitmap inImage) { // Bitmap => Uri
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        ContentValues values = new ContentValues();
        // Only title and description are set. insert returns the Uri of the new row, or null if
        // the resolver refuses the insert.
        values.put("title", "Title");
        values.put("description", "From Camera");
        return inContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Reads the EXIF orientation tag from operBitmap, the stored picture's own bytes.
     * Orientations 90, 180 and 270 rotate originBitmap through rotateImage, which recycles it. Any
     * other tag, or a failure reading EXIF, returns originBitmap unchanged.
     */
    private static Bitmap rotateImageIfRequired(Context context, Bitmap originBitmap, byte[] operBitmap) throws IOException {

        // EXIF is read from the stored encoded bytes because a decoded Bitmap carries no EXIF
        // data.
        InputStream in = new ByteArrayInputStream(operBitmap);
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(in);
        } catch (Exception e){
            e.printStackTrace();
            return originBitmap;
        }
        // A missing tag reads as ORIENTATION_NORMAL and falls to the default case.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        android.util.Log.d("20201013","rotateImageIfRequired : "+orientation);
        switch(orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(originBitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(originBitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(originBitmap, 270);
            default:
                return originBitmap;
        }
    };

    /**
     * Builds a new bitmap turned by angle, sized to fit the result; 90 degrees on 300x200 yields
     * 200x300. The source is recycled, so callers must drop their reference to it.
     */
    private static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // filter=true smooths the pixels resampled by the rotation.
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),matrix, true);
        source.recycle();
        return rotatedBitmap;
    };

    @Override
    public int getItemViewType(int position) {
        // Position 0 uses the profile layout, and all other positions use the menu layout.
        if (position == 0)
        {
            return 1;
        } else {
            return 2;
        }
    }
}
