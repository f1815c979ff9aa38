/*
 * Shows the voicemail list and turns taps on its rows into calls. Rows are bound from the shared
 * list myApp.voiceMailListItemsArrayList. Each row gets a contact name or formatted number, a
 * round photo or initial, a day or date label, a duration and a header text. A tap sets up call
 * state in MyApplication and in the "preferences" SharedPreferences file, then starts a voice-path
 * request through TcpSelectVoicePath. It may first ask in dialogs which configured hotkey number
 * should carry the voice. A long press opens a contact menu (call, block, add or edit contact,
 * copy, transcripts), and drag and swipe callbacks reorder or remove entries.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvalor.vpdp.linphone.LinphoneManager;

import java.io.ByteArrayOutputStream;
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
 * Adapter for the voicemail RecyclerView. It implements VoiceMailItemTouchHelperAdapter so the
 * touch helper can call onItemMove and onItemDismiss. Most methods look up MainActivity.instance()
 * each time and stop early when it is null.
 */
public class VoiceMailRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements VoiceMailItemTouchHelperAdapter{

    private static final String TAG = "VoiceMailRecyclerViewAdapter";

    public VoiceMailFragment.OnListFragmentInteractionListener mListener;
    public OnStartDragListener mDragStartListener;
    public MyApplication myApp;
    /**
     * Adapter-owned list filled from the constructor argument. Only onItemMove and onItemDismiss
     * change it; binding and the item count read myApp.voiceMailListItemsArrayList instead.
     */
    public List<VoiceMailListItems> mItems = new ArrayList<>();
    /**
     * Holds the "preferences" file; it stays null when no MainActivity instance existed at
     * construction. The tap handler reads it directly, without a null check.
     */
    private SharedPreferences sharedPref;

    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    /**
     * Copies the given items into mItems, so later adds to or removes from the caller's list do
     * not change this adapter's list. It then resolves the application object and preferences
     * through the MainActivity singleton. When there is no activity, both stay null and
     * getItemCount reports 0.
     */
    public VoiceMailRecyclerViewAdapter(
            List<VoiceMailListItems> items,
            VoiceMailFragment.OnListFragmentInteractionListener listener,
            OnStartDragListener mDragStartListener
    ) {

        // A null list is accepted and leaves mItems empty.
        if (items != null) {
            mItems.addAll(items);
        }

        mListener = listener;
        this.mDragStartListener = mDragStartListener;

        myApp = null;
        sharedPref = null;

        // Both myApp and sharedPref come from the same activity, so they are set together or left
        // null together.
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }
        myApp = ((MyApplication) ma.getApplicationContext());
        sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return;
    }


    /**
     * Every view type inflates the same voicemail_item layout. The value from getItemViewType
     * therefore has no effect on the row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.voicemail_item, parent, false);
            return new ViewHolder2(view);
    }


    /**
     * Delegates all row setup to initLayoutViewHolder2. Any exception thrown while binding is
     * printed and swallowed, so a failing row keeps whatever content its recycled views already
     * held instead of crashing the list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder    , int position) {

        // A position past the end of the shared list is bound to entry 0. For example, with 3
        // entries and position 3 the row shows the first voicemail.
        if (myApp.voiceMailListItemsArrayList.size() <= position) {
            android.util.Log.d(TAG, "20190122 - onBindViewHolder: position : " + position);
            android.util.Log.d(TAG, "20190122 - onBindViewHolder: myApp.voiceMailListItemsArrayList.size() : " + myApp.voiceMailListItemsArrayList.size()   );

            try {
                initLayoutViewHolder2((ViewHolder2) viewHolder, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return;
        }

        try {
            initLayoutViewHolder2((ViewHolder2) viewHolder, position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        android.util.Log.d(TAG, "20190122 - onBindViewHolder: SettingsListItems : " + position);

    }

    /**
     * Binds one row from the shared list entry at pos and installs its click and long-click
     * listeners. Each guard below returns before any view is touched, so a recycled holder keeps
     * the previous row's text and image when the app, list, entry or activity is missing.
     */
    private void initLayoutViewHolder2(final ViewHolder2 holder, final int pos) {

        int position = pos;

        Log.cwd(TAG, "20220222 03 - pos:" + position);

        // The chain of guards makes the later get(position) call succeed for any non-negative
        // position.
        if (myApp == null) {
            return;
        }

        if (myApp.voiceMailListItemsArrayList == null) {
            return;
        }

        if (myApp.voiceMailListItemsArrayList.size() == 0) {
            return;
        }

        if (position >= myApp.voiceMailListItemsArrayList.size()) {
            return;
        }

        // The try/catch also covers a negative position, which get would reject.
        final VoiceMailListItems item;
        try {
            item = myApp.voiceMailListItemsArrayList.get(position);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        if (item == null) {
            return;
        }

        // The activity reference is captured as final so the listeners and threads created below
        // can use it.
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        // True for debuggable builds. It only decides the header text fallback near the end of
        // this method.
        boolean isDebug = true;
        if ((0 != (ma.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            isDebug = true;
        } else {
            isDebug = false;
        }


        // Tap handler: runs a series of guards, stores the tapped voicemail and the caption user
        // number into shared fields, counts the configured hotkeys, and then either starts the
        // voice path at once or asks through dialogs. This runs on the UI thread because it is a
        // View click listener.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.cwd(TAG, "20210818 - onClick()");

                // This reset happens before every guard, so even an ignored tap clears the field.
                myApp.mipxEventDocDisconnected = 0;

                // When the "APP_ACTION_REGISTER" preference is false or absent, the tap does
                // nothing else.
                final boolean cellularCallingMode = sharedPref.getBoolean("APP_ACTION_REGISTER", false);

                if (!cellularCallingMode) {
                    return;
                }

                // While the Linphone core exists and holds one or more calls, taps are ignored so
                // a second call cannot be set up.
                if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null && LinphoneManager.getLc().getCallsNb() >= 1) {
                    Log.cwd(TAG, "20210818 - LinphoneManager.getLc().getCallsNb() >= 1");
                    return;
                }

                // The worker thread only looks up the fragment and posts showProgressBar back to
                // the UI thread. Because this handler already runs on that thread, the posted work
                // can run only after the handler returns, so the isShowingProgressBar check below
                // sees the state left by earlier taps.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            final VoiceMailFragment voiceMailFragment = (VoiceMailFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_voicemail));
                            if (voiceMailFragment != null) {

                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        voiceMailFragment.showProgressBar();
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }.start();

                // This fragment lookup is separate from the one in the thread. The three busy
                // checks inside it apply only when the voicemail fragment is found by its title
                // tag.
                final VoiceMailFragment voiceMailFragment = (VoiceMailFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_voicemail));
                if (voiceMailFragment != null) {

                    // A progress bar that is still visible means an earlier tap is in progress, so
                    // this tap is dropped.
                    if (voiceMailFragment.isShowingProgressBar()) {
                        Log.cwd(TAG, "20210818 - isShowingProgressBar() : true ");
                        return;
                    }

                    // Drops the tap while a select-voice-path exchange is running. If the running
                    // check itself throws, the exception is printed and the tap carries on as if
                    // the exchange were idle.
                    if (myApp.getTcpSelectVoicePath() != null) {
                        try {
                            if (myApp.getTcpSelectVoicePath().tcpConn_SELECT_VOICE_PATH.isRunning()) {
                                Log.cwd(TAG, "20210818 - tcpConn_SELECT_VOICE_PATH.isRunning() : true ");
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Same busy check for the connection-info exchange, with the same treatment of
                    // exceptions.
                    if (myApp.getTcpConnectionInfoGet() != null) {
                        try {
                            if (myApp.getTcpConnectionInfoGet().tcpConn_CONNECTION_INFO_GET.isRunning()) {
                                Log.cwd(TAG, "20210818 - tcpConn_CONNECTION_INFO_GET.isRunning() : true ");
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }



                // stripSeparators removes formatting and keeps digits and dialable characters, so
                // "(555) 123-4567" becomes "5551234567". That form is used for the contact-name
                // lookup.
                String phoneNumber = PhoneNumberUtils.stripSeparators(item.getStrPhoneNumber());
                String phoneName   = ma.retrieveContactName(phoneNumber);

                final KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_keypad));

                // Pre-fills the keypad fields with the voicemail sender's number and name.
                myApp.keypadTextViewPhoneNumber = phoneNumber;
                myApp.keypadTextViewPhoneName   = phoneName;

                // flag2 and vmIdx hold the voicemail timestamp divided by 1000. A timestamp of
                // 1234567 gives 1234. The transcript search in the long-press menu matches recents
                // entries against flag2 using this same division.
                myApp.flag1 = 0;
                try {
                    // getTimeStamp returns a Long. A null value would throw when unboxed, and the
                    // catch then stores 0 instead.
                    myApp.flag2 = item.getTimeStamp() / 1000;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    myApp.flag2 = (long) 0;
                }
                myApp.flag3 = item.getStrPhoneNumber();

                try {
                    myApp.vmIdx = item.getTimeStamp() / 1000;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    myApp.vmIdx = (long) 0;
                }

                try {
                    // vmTimeStamp keeps the full, undivided timestamp.
                    myApp.vmTimeStamp = item.getTimeStamp();;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    myApp.vmTimeStamp = (long) 0;
                }

                try {
                    myApp.tmpFlag4 = item.getStrPhoneNumber();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    myApp.tmpFlag4 = "";
                }

                // From here on, the caller-related fields are overwritten with the user's own
                // caption number from preferences, or "NONE" when it is not stored. They are not
                // set from the voicemail sender.
                myApp.captionUserNumber = sharedPref.getString("CaptionUserNumber", "NONE");

                // The same value is copied along a chain: contactsPhoneNumber, incomingNumber,
                // lastCallNumber, then a separator-free copy in incomingNumber_orig and
                // docUserNumber.
                myApp.contactsPhoneNumber = myApp.captionUserNumber;
                myApp.incomingNumber = myApp.captionUserNumber;
                myApp.lastCallNumber = myApp.incomingNumber;

                myApp.incomingNumber_orig = PhoneNumberUtils.stripSeparators(myApp.incomingNumber);
                myApp.docUserNumber = myApp.incomingNumber_orig;

                Log.cwd(TAG, "myApp.lastCallNumber : " + myApp.lastCallNumber);
                Log.cwd(TAG, "myApp.incomingNumber_orig : " + myApp.incomingNumber_orig);
                Log.cwd(TAG, "myApp.incomingNumber : " + myApp.incomingNumber);
                Log.cwd(TAG, "myApp.docUserNumber : " + myApp.docUserNumber);

                // Only non-empty values are persisted, so an empty field never overwrites a value
                // saved earlier. apply() writes in the background.
                SharedPreferences.Editor editor = sharedPref.edit();
                if (myApp.incomingNumber == null) {
                    myApp.incomingNumber = "";
                }
                if (myApp.incomingNumber.length() >= 1) {
                    editor.putString("myApp_incomingNumber", myApp.incomingNumber);
                }
                if (myApp.incomingNumber_orig.length() >= 1) {
                    editor.putString("myApp_incomingNumber_orig", myApp.incomingNumber_orig);
                }
                if (myApp.docUserNumber.length() >= 1) {
                    editor.putString("myApp_docUserNumber", myApp.docUserNumber);
                }
                editor.apply();




            // Declares a local variable that hides the field of the same name. It reads the same
            // "preferences" file again, and the dialog listeners below capture this local
            // variable.
            final SharedPreferences sharedPref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            // Each hotkey slot falls back to the default_select_voice_path_hotkey string when
            // unset.
            String select_voice_path_hotkey_01 = sharedPref.getString("Select_voice_path_hotkey_01", ma.getString(R.string.default_select_voice_path_hotkey));

            String select_voice_path_hotkey_02 = sharedPref.getString("Select_voice_path_hotkey_02", ma.getString(R.string.default_select_voice_path_hotkey));
            String select_voice_path_hotkey_03 = sharedPref.getString("Select_voice_path_hotkey_03", ma.getString(R.string.default_select_voice_path_hotkey));
            String select_voice_path_hotkey_04 = sharedPref.getString("Select_voice_path_hotkey_04", ma.getString(R.string.default_select_voice_path_hotkey));

            // A slot that still equals the default string, compared without regard to case, is
            // treated as empty, which keeps it out of the count below.
            if (select_voice_path_hotkey_01.equalsIgnoreCase(ma.getString(R.string.default_select_voice_path_hotkey))) {
                select_voice_path_hotkey_01 = "";
            }

            if (select_voice_path_hotkey_02.equalsIgnoreCase(ma.getString(R.string.default_select_voice_path_hotkey))) {
                select_voice_path_hotkey_02 = "";
            }

            if (select_voice_path_hotkey_03.equalsIgnoreCase(ma.getString(R.string.default_select_voice_path_hotkey))) {
                select_voice_path_hotkey_03 = "";
            }

            if (select_voice_path_hotkey_04.equalsIgnoreCase(ma.getString(R.string.default_select_voice_path_hotkey))) {
                select_voice_path_hotkey_04 = "";
            }

            String hotkey_01 = select_voice_path_hotkey_01;
            String hotkey_02 = select_voice_path_hotkey_02;
            String hotkey_03 = select_voice_path_hotkey_03;
            String hotkey_04 = select_voice_path_hotkey_04;

            // Slot 1 is always labelled "My Phone", so only slots 2 to 4 look up contact names.
            String hotkey_name01 = "";
            String hotkey_name02 = ma.retrieveContactName(hotkey_02);
            String hotkey_name03 = ma.retrieveContactName(hotkey_03);
            String hotkey_name04 = ma.retrieveContactName(hotkey_04);

            // Contact names of 10 or more characters are cut to their first 7 characters plus
            // "...". For example, "Reception Desk" (14 characters) becomes "Recepti...".
            if (hotkey_name02.length() >= 10) {
                hotkey_name02 = hotkey_name02.substring(0, 7) + "...";
            }

            if (hotkey_name03.length() >= 10) {
                hotkey_name03 = hotkey_name03.substring(0, 7) + "...";
            }

            if (hotkey_name04.length() >= 10) {
                hotkey_name04 = hotkey_name04.substring(0, 7) + "...";
            }

            // These strings are placeholders. For each slot that the nested checks below count,
            // the string is rebuilt as "name : formatted number".
            String hotkey_str01 = "My Phone" + "  -  " + hotkey_01;
            String hotkey_str02 = hotkey_name02 + "  -  " + hotkey_02;
            String hotkey_str03 = hotkey_name03 + "  -  " + hotkey_03;
            String hotkey_str04 = hotkey_name04 + "  -  " + hotkey_04;

            // num counts consecutive configured slots starting at slot 1, where configured means
            // at least 3 characters. The chain stops at the first short slot. For example, slots
            // "5551234", "", "5559876" give num 1, and slot 3 is never offered. With slot 1 short,
            // num stays 0.
            int num = 0;
            if (hotkey_01.length() >= 3) {
                hotkey_name01 = "My Phone";
                hotkey_str01 = String.format(Locale.getDefault(), "%s : %s", hotkey_name01, Lf_PhoneFormat.number(hotkey_01));
                num++;

                if (hotkey_02.length() >= 3) {
                    hotkey_str02 = String.format(Locale.getDefault(), "%s : %s", hotkey_name02, Lf_PhoneFormat.number(hotkey_02));
                    num++;

                    if (hotkey_03.length() >= 3) {
                        hotkey_str03 = String.format(Locale.getDefault(), "%s : %s", hotkey_name03, Lf_PhoneFormat.number(hotkey_03));
                        num++;

                        if (hotkey_04.length() >= 3) {
                            hotkey_str04 = String.format(Locale.getDefault(), "%s : %s", hotkey_name04, Lf_PhoneFormat.number(hotkey_04));
                            num++;
                        }
                    }
                }
            }

            // When selection is turned off (the preference defaults to enabled), num is forced to
            // 1, so the call starts at once on the original number.
            if (!sharedPref.getBoolean("Select_voice_path_enable", true)) {
                num = 1;
            }

            // cellularCallingMode 1 also forces the direct path and skips every dialog.
            if (myApp.cellularCallingMode == 1) {
                num = 1;
            }


            Log.null_pointer(TAG, "20210521 20180425 : num: " + num);
            Log.null_pointer(TAG, "20210521 20180425 : myApp.originalMyPhoneNumber:" + myApp.originalMyPhoneNumber);
            Log.null_pointer(TAG, "20210521 20180425 : myApp.voicePhoneNumber:" + myApp.voicePhoneNumber);
            Log.null_pointer(TAG, "20210521 20180425 : myApp.docUserNumber:" + myApp.docUserNumber);
            Log.null_pointer(TAG, "20210521 20180425 : myApp.incomingNumber_orig:" + myApp.incomingNumber_orig);
            Log.null_pointer(TAG, "20210521 20180425 : myApp.incomingNumber:" + myApp.incomingNumber);


            // Resets the dialogue index and caption state before any branch runs, including the
            // case where num is 0.
            myApp.dialogueDB_index = 0;
            myApp.innoCapState = 0;

            // showProgressBar_Calling is called on a new thread. Any exception, including one from
            // a null voiceMailFragment, is printed and ignored.
            new Thread() {
                @Override
                public void run() {

                    try {

                        myApp.voiceMailFragment.showProgressBar_Calling();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.start();


            // Direct path: outbound call type, voice number taken from originalMyPhoneNumber, and
            // DOC user fields refilled from the caption number. The select-voice-path exchange is
            // then started without any dialog.
            if (num == 1) {

                Log.null_pointer(TAG, "20180425 : num:1, ");

                myApp.callType = ParameterID.MIPX_CALL_TYPE_OB; // CALL_TYPE_OB
                myApp.voicePhoneNumber = myApp.originalMyPhoneNumber; // PhoneNumberForward

                // DOC User Info
                myApp.incomingNumber_orig = myApp.captionUserNumber;
                myApp.docUserNumber = myApp.incomingNumber_orig;
                myApp.contactsPhoneNumber = myApp.docUserNumber;
                myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                Log.cwd(TAG, "20210521 - l:359 flag3: " + myApp.flag3);

                // A TcpSelectVoicePath is created and cached in MyApplication only on first use;
                // later taps reuse the same instance.
                TcpSelectVoicePath tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
                if (tcpSelectVoicePath == null) {
                    tcpSelectVoicePath = new TcpSelectVoicePath(ma);
                    myApp.setTcpSelectVoicePath(tcpSelectVoicePath);
                }

                try {
                    tcpSelectVoicePath.ready_TCP_SELECT_VOICE_PATH();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.cwd(TAG, "20210520 - liveCaptionViewController : 001");

                // The byte cast gives 1, so the start time is set only outside cellular calling
                // mode 1.
                if (myApp.cellularCallingMode != (byte)0x01) {
                    // Dialogue ONAIR Start Date/Time
                    myApp.dateTimeStart = new Date().getTime();
                }

            } else if (num == 2) {
                // items holds the labels shown in the list, and items2 holds the raw numbers at
                // the same indexes. The dialog's which index picks the number to use.
                final CharSequence[] items = {hotkey_str01, hotkey_str02};
                final CharSequence[] items2 = {hotkey_01, hotkey_02};
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.null_pointer(TAG, "20180425 : num:2, cancel");

                        AlertDialog.Builder alertDialog;
                        // Dialog theme depends on the API level: the platform Material alert theme
                        // on 21, the app's AlertDialogStyle1 on 22 and above, and the default
                        // theme below 21.
                        if (Build.VERSION.SDK_INT == 21) {
                            alertDialog = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                        } else if (Build.VERSION.SDK_INT >= 22) {
                            alertDialog = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                        } else {
                            alertDialog = new AlertDialog.Builder(ma);
                        }

                        alertDialog.setTitle(ma.getString(R.string.alter_voice_list_confirm_dialogue_title));
                        alertDialog.setMessage(ma.getString(R.string.alter_voice_list_confirm_dialogue_message));

                        // 外部タッチと戻るボタンでalertが閉じないようする.
                        alertDialog.setCancelable(false);

                        // "Yes" closes this prompt and opens a second, cancelable dialog listing
                        // the configured hotkeys.
                        alertDialog.setPositiveButton(ma.getString(android.R.string.yes),
                                new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        final AlertDialog.Builder alertDialog;
                                        if (Build.VERSION.SDK_INT == 21) {
                                            alertDialog = new AlertDialog.Builder(ma);
                                        } else if (Build.VERSION.SDK_INT >= 22) {
                                            alertDialog = new AlertDialog.Builder(ma);
                                        } else {
                                            alertDialog = new AlertDialog.Builder(ma);
                                        }

                                        alertDialog.setTitle(ma.getString(R.string.dialog_title_select_voice_path));
                                        alertDialog.setCancelable(true);
                                        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();

                                                Log.log20160715test(TAG, "select_voice_path: " + items2[which]
                                                        + "docUserNumber: " + myApp.docUserNumber);


                                                // Picking the same number as the DOC user (stripped
                                                // caption number, compared without regard to case)
                                                // resets the call fields to idle values, requests
                                                // voicemail info again, shows an error dialog and
                                                // returns without starting a voice path.
                                                if (items2[which].toString().equalsIgnoreCase(myApp.docUserNumber)) {

                                                    myApp.appStartFlag = false;
                                                    myApp.callType = 0x00;
                                                    myApp.appendCaptionData = "";
                                                    myApp.caption = "";
                                                    myApp.dateTimeEnd = 0;
                                                    myApp.dateTimeStart = 0;
                                                    myApp.name = "NONE";
                                                    myApp.incomingNumber = "NONE";
                                                    myApp.incomingNumber_orig = "NONE";
                                                    myApp.recentDB_index = 0;
                                                    myApp.callEndButton = true;
                                                    myApp.originalPhoneNumberTxFlag = 0;
                                                    myApp.callState = 0;
                                                    myApp.docUserNumber = "NONE";

                                                    // The TcpGetVmInfo instance is created lazily and
                                                    // cached, following the same pattern as
                                                    // TcpSelectVoicePath.
                                                    TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                                    if (tcpGetVmInfo == null) {
                                                        tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                        myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                                    }

                                                    try {
                                                        Log.cwd(TAG, "Tx GET_VM_INFO, 2311");
                                                        Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 029");
                                                        tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }


                                                    // 選択した番号がDOCユーザー番号と同じ場合のエラー表示
                                                    AlertDialog.Builder alertDialog2;
                                                    // The error dialog follows the same theme rule by
                                                    // API level as the first prompt.
                                                    if (Build.VERSION.SDK_INT == 21) {
                                                        alertDialog2 = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                                    } else if (Build.VERSION.SDK_INT >= 22) {
                                                        alertDialog2 = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                                    } else {
                                                        alertDialog2 = new AlertDialog.Builder(ma);
                                                    }
                                                    alertDialog2.setTitle(ma.getString(R.string.dialog_title_voice_path_select_error));
                                                    alertDialog2.setMessage(ma.getString(R.string.dialog_body_voice_path_select_error));
                                                    // setPositiveButton　ボタンの設定
                                                    alertDialog2.setPositiveButton(ma.getString(R.string.dialog_yes),
                                                            new DialogInterface.OnClickListener(){
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                    // Creating or showing the dialog may throw; any
                                                    // exception is printed and the dialog is simply not
                                                    // shown.
                                                    try {
                                                        AlertDialog alert = alertDialog2.create();
                                                        final Window window = alert.getWindow();
                                                        if (window != null) {
                                                            window.setGravity(Gravity.CENTER);
                                                        }
                                                        alert.show();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }

                                                    return;
                                                }

                                                // Saves the chosen number as the preferred hotkey
                                                // under "Select_voice_path_hotkey_default".
                                                SharedPreferences.Editor editor = sharedPref.edit();
                                                editor.putString("Select_voice_path_hotkey_default", items2[which].toString());
                                                editor.apply();

                                                // Starts the outbound voice path using the chosen
                                                // hotkey number instead of originalMyPhoneNumber.
                                                myApp.callType = ParameterID.MIPX_CALL_TYPE_OB; // CALL_TYPE_OB
                                                myApp.voicePhoneNumber = items2[which].toString(); // PhoneNumberForward

                                                // DOC User Info
                                                myApp.incomingNumber_orig = myApp.captionUserNumber;
                                                myApp.docUserNumber = myApp.incomingNumber_orig;
                                                myApp.contactsPhoneNumber = myApp.docUserNumber;
                                                myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                                                Log.d(TAG, myApp.voicePhoneNumber + " : " + which);
                                                Log.d(TAG, myApp.docUserNumber    + " : " + which);

                                                TcpSelectVoicePath tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
                                                if (tcpSelectVoicePath == null) {
                                                    tcpSelectVoicePath = new TcpSelectVoicePath(ma);
                                                    myApp.setTcpSelectVoicePath(tcpSelectVoicePath);
                                                }

                                                try {
                                                    tcpSelectVoicePath.ready_TCP_SELECT_VOICE_PATH();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                                Log.cwd(TAG, "20210520 - liveCaptionViewController : 002");

                                                // Dialogue ONAIR Start Date/Time
                                                myApp.dateTimeStart = new Date().getTime();
                                            }
                                        });

                                        // Cancel in the list dialog applies the same idle reset as
                                        // the error case and requests voicemail info, without
                                        // starting any voice path.
                                        alertDialog.setNeutralButton(android.R.string.cancel,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                        myApp.appStartFlag = false;
                                                        myApp.callType = 0x00;
                                                        myApp.appendCaptionData = "";
                                                        myApp.caption = "";
                                                        myApp.dateTimeEnd = 0;
                                                        myApp.dateTimeStart = 0;
                                                        myApp.name = "NONE";
                                                        myApp.incomingNumber = "NONE";
                                                        myApp.incomingNumber_orig = "NONE";
                                                        myApp.recentDB_index = 0;
                                                        myApp.callEndButton = true;
                                                        myApp.originalPhoneNumberTxFlag = 0;
                                                        myApp.callState = 0;
                                                        myApp.docUserNumber = "NONE";

                                                        TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                                        if (tcpGetVmInfo == null) {
                                                            tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                            myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                                        }

                                                        try {
                                                            Log.cwd(TAG, "Tx GET_VM_INFO, 2393");
                                                            Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 028");
                                                            tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }


                                                    }
                                                });

                                        // The list dialog is created explicitly so its window can
                                        // be centred before it is shown.
                                        try {
                                            AlertDialog alert = alertDialog.create();
                                            final Window alertWindow = alert.getWindow();
                                            if (alertWindow != null) {
                                                alertWindow.setGravity(Gravity.CENTER);
                                            }
                                            alert.show();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }


                                    }
                                });

                        // "No" skips the hotkey list and starts the voice path on
                        // originalMyPhoneNumber.
                        alertDialog.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // In this two-slot branch docUserNumber takes incomingNumber_orig
                                // as already set from the stripped caption number during the tap,
                                // while the three- and four-slot branches copy captionUserNumber
                                // again first.
                                myApp.callType = ParameterID.MIPX_CALL_TYPE_OB; // CALL_TYPE_OB
                                myApp.voicePhoneNumber = myApp.originalMyPhoneNumber; // PhoneNumberForward

                                // DOC User Info
                                myApp.docUserNumber = myApp.incomingNumber_orig;
                                myApp.contactsPhoneNumber = myApp.docUserNumber;
                                myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                                TcpSelectVoicePath tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
                                if (tcpSelectVoicePath == null) {
                                    tcpSelectVoicePath = new TcpSelectVoicePath(ma);
                                    myApp.setTcpSelectVoicePath(tcpSelectVoicePath);
                                }

                                try {
                                    tcpSelectVoicePath.ready_TCP_SELECT_VOICE_PATH();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                Log.cwd(TAG, "20210520 - liveCaptionViewController : 003");

                                // Dialogue ONAIR Start Date/Time
                                myApp.dateTimeStart = new Date().getTime();
                            }
                        });

                        // The first prompt is shown straight from the builder, so it is not
                        // centred the way the later dialogs are.
                        alertDialog.show();

                    }
                });
            } else if (num == 3) {
                // Three-slot variant of the same two-step flow: a confirm prompt, then a hotkey
                // list, with error, cancel and direct outcomes matching the two-slot branch.
                final CharSequence[] items = {hotkey_str01, hotkey_str02, hotkey_str03};
                final CharSequence[] items2 = {hotkey_01, hotkey_02, hotkey_03};
                ma.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.null_pointer(TAG, "20180425 : num:3,");

                        AlertDialog.Builder alertDialog;
                        if (Build.VERSION.SDK_INT == 21) {
                            alertDialog = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                        } else if (Build.VERSION.SDK_INT >= 22) {
                            alertDialog = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                        } else {
                            alertDialog = new AlertDialog.Builder(ma);
                        }

                        alertDialog.setTitle(ma.getString(R.string.alter_voice_list_confirm_dialogue_title));
                        alertDialog.setMessage(ma.getString(R.string.alter_voice_list_confirm_dialogue_message));

                        // 外部タッチと戻るボタンでalertが閉じないようする.
                        alertDialog.setCancelable(false);

                        alertDialog.setPositiveButton(ma.getString(android.R.string.yes),
                                new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        final AlertDialog.Builder alertDialog;
                                        if (Build.VERSION.SDK_INT == 21) {
                                            alertDialog = new AlertDialog.Builder(ma);
                                        } else if (Build.VERSION.SDK_INT >= 22) {
                                            alertDialog = new AlertDialog.Builder(ma);
                                        } else {
                                            alertDialog = new AlertDialog.Builder(ma);
                                        }

                                        alertDialog.setTitle(ma.getString(R.string.dialog_title_select_voice_path));
                                        alertDialog.setCancelable(true);
                                        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();

                                                // Same same-number rejection as the two-slot list,
                                                // including the idle reset and the error dialog.
                                                if (items2[which].toString().equalsIgnoreCase(myApp.docUserNumber)) {

                                                    myApp.appStartFlag = false;
                                                    myApp.callType = 0x00;
                                                    myApp.appendCaptionData = "";
                                                    myApp.caption = "";
                                                    myApp.dateTimeEnd = 0;
                                                    myApp.dateTimeStart = 0;
                                                    myApp.name = "NONE";
                                                    myApp.incomingNumber = "NONE";
                                                    myApp.incomingNumber_orig = "NONE";
                                                    myApp.recentDB_index = 0;
                                                    myApp.callEndButton = true;
                                                    myApp.originalPhoneNumberTxFlag = 0;
                                                    myApp.callState = 0;
                                                    myApp.docUserNumber = "NONE";

                                                    TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                                    if (tcpGetVmInfo == null) {
                                                        tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                        myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                                    }

                                                    try {
                                                        Log.cwd(TAG, "Tx GET_VM_INFO, 2393");
                                                        Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 027");
                                                        tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }


                                                    // 選択した番号がDOCユーザー番号と同じ場合のエラー表示
                                                    AlertDialog.Builder alertDialog2;
                                                    if (Build.VERSION.SDK_INT == 21) {
                                                        alertDialog2 = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                                    } else if (Build.VERSION.SDK_INT >= 22) {
                                                        alertDialog2 = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                                    } else {
                                                        alertDialog2 = new AlertDialog.Builder(ma);
                                                    }
                                                    alertDialog2.setTitle(ma.getString(R.string.dialog_title_voice_path_select_error));
                                                    alertDialog2.setMessage(ma.getString(R.string.dialog_body_voice_path_select_error));
                                                    // setPositiveButton　ボタンの設定
                                                    alertDialog2.setPositiveButton(ma.getString(R.string.dialog_yes),
                                                            new DialogInterface.OnClickListener(){
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                    try {
                                                        AlertDialog alert = alertDialog2.create();
                                                        alert.getWindow().setGravity(Gravity.CENTER);
                                                        alert.show();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }

                                                    return;
                                                }

                                                // Same remembered default, outbound setup and
                                                // TcpSelectVoicePath start as the two-slot
                                                // selection.
                                                SharedPreferences.Editor editor = sharedPref.edit();
                                                editor.putString("Select_voice_path_hotkey_default", items2[which].toString());
                                                editor.apply();

                                                myApp.callType = ParameterID.MIPX_CALL_TYPE_OB; // CALL_TYPE_OB
                                                myApp.voicePhoneNumber = items2[which].toString(); // PhoneNumberForward

                                                // DOC User Info
                                                myApp.incomingNumber_orig = myApp.captionUserNumber;
                                                myApp.docUserNumber = myApp.incomingNumber_orig;
                                                myApp.contactsPhoneNumber = myApp.docUserNumber;
                                                myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                                                Log.d(TAG, "myApp.voicePhoneNumber: " + myApp.voicePhoneNumber + " : " + which);
                                                Log.d(TAG, "myApp.docUserNumber: " + myApp.docUserNumber    + " : " + which);

                                                TcpSelectVoicePath tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
                                                if (tcpSelectVoicePath == null) {
                                                    tcpSelectVoicePath = new TcpSelectVoicePath(ma);
                                                    myApp.setTcpSelectVoicePath(tcpSelectVoicePath);
                                                }

                                                try {
                                                    tcpSelectVoicePath.ready_TCP_SELECT_VOICE_PATH();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                                Log.cwd(TAG, "20210520 - liveCaptionViewController : 004");

                                                // Dialogue ONAIR Start Date/Time
                                                myApp.dateTimeStart = new Date().getTime();
                                            }
                                        });

                                        // Cancel restores the idle values and asks for voicemail
                                        // info again.
                                        alertDialog.setNeutralButton(ma.getString(android.R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                        myApp.appStartFlag = false;
                                                        myApp.callType = 0x00;
                                                        myApp.appendCaptionData = "";
                                                        myApp.caption = "";
                                                        myApp.dateTimeEnd = 0;
                                                        myApp.dateTimeStart = 0;
                                                        myApp.name = "NONE";
                                                        myApp.incomingNumber = "NONE";
                                                        myApp.incomingNumber_orig = "NONE";
                                                        myApp.recentDB_index = 0;
                                                        myApp.callEndButton = true;
                                                        myApp.originalPhoneNumberTxFlag = 0;
                                                        myApp.callState = 0;
                                                        myApp.docUserNumber = "NONE";

                                                        TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                                        if (tcpGetVmInfo == null) {
                                                            tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                            myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                                        }

                                                        try {
                                                            Log.cwd(TAG, "Tx GET_VM_INFO, 2393");
                                                            Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 026");
                                                            tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                });

                                        try {
                                            AlertDialog alert = alertDialog.create();
                                            alert.getWindow().setGravity(Gravity.CENTER);
                                            alert.show();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }
                                });

                        // "No" starts the voice path directly on originalMyPhoneNumber, after
                        // copying captionUserNumber into the DOC user fields.
                        alertDialog.setNeutralButton(ma.getString(android.R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        Log.null_pointer(TAG, "20180425 : num:3, setPositiveButton");

                                        myApp.callType = ParameterID.MIPX_CALL_TYPE_OB; // CALL_TYPE_OB
                                        myApp.voicePhoneNumber = myApp.originalMyPhoneNumber; // PhoneNumberForward

                                        // DOC User Info
                                        myApp.incomingNumber_orig = myApp.captionUserNumber;
                                        myApp.docUserNumber = myApp.incomingNumber_orig;
                                        myApp.contactsPhoneNumber = myApp.docUserNumber;
                                        myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                                        Log.null_pointer(TAG, "20180425 : num:3, myApp.voicePhoneNumber:" + myApp.voicePhoneNumber);
                                        Log.null_pointer(TAG, "20180425 : num:3, myApp.docUserNumber:" + myApp.docUserNumber);
                                        Log.null_pointer(TAG, "20180425 : num:3, myApp.incomingNumber_orig:" + myApp.incomingNumber_orig);
                                        Log.null_pointer(TAG, "20180425 : num:3, myApp.incomingNumber:" + myApp.incomingNumber);

                                        TcpSelectVoicePath tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
                                        if (tcpSelectVoicePath == null) {
                                            tcpSelectVoicePath = new TcpSelectVoicePath(ma);
                                            myApp.setTcpSelectVoicePath(tcpSelectVoicePath);
                                        }

                                        try {
                                            tcpSelectVoicePath.ready_TCP_SELECT_VOICE_PATH();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        Log.cwd(TAG, "20210520 - liveCaptionViewController : 005");

                                        // Dialogue ONAIR Start Date/Time
                                        myApp.dateTimeStart = new Date().getTime();
                                    }
                                });

                        // A failure while creating or centring the prompt is printed, and no
                        // dialog appears.
                        try {
                            AlertDialog alert = alertDialog.create();
                            alert.getWindow().setGravity(Gravity.CENTER);
                            alert.show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
            } else if (num == 4) {
                // Four-slot variant. It is reached only when all four slots hold at least 3
                // characters and selection is enabled.
                final CharSequence[] items = {hotkey_str01, hotkey_str02, hotkey_str03, hotkey_str04};
                final CharSequence[] items2 = {hotkey_01, hotkey_02, hotkey_03, hotkey_04};
                ma.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        AlertDialog.Builder alertDialog;
                        if (Build.VERSION.SDK_INT == 21) {
                            alertDialog = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                        } else if (Build.VERSION.SDK_INT >= 22) {
                            alertDialog = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                        } else {
                            alertDialog = new AlertDialog.Builder(ma);
                        }
                        // These builder calls take resource ids directly instead of resolved
                        // strings; the displayed text is the same either way.
                        alertDialog.setTitle(R.string.alter_voice_list_confirm_dialogue_title);
                        alertDialog.setMessage(R.string.alter_voice_list_confirm_dialogue_message);

                        // 外部タッチと戻るボタンでalertが閉じないようする.
                        alertDialog.setCancelable(false);

                        alertDialog.setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        final AlertDialog.Builder alertDialog;
                                        if (Build.VERSION.SDK_INT == 21) {
                                            alertDialog = new AlertDialog.Builder(ma);
                                        } else if (Build.VERSION.SDK_INT >= 22) {
                                            alertDialog = new AlertDialog.Builder(ma);
                                        } else {
                                            alertDialog = new AlertDialog.Builder(ma);
                                        }
                                        alertDialog.setTitle(R.string.dialog_title_select_voice_path);
                                        alertDialog.setCancelable(true);
                                        // The which index of the list maps to items2, as in the
                                        // other branches.
                                        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();

                                                // The same-number rule applies here too, whichever
                                                // of the four slots was picked.
                                                if (items2[which].toString().equalsIgnoreCase(myApp.docUserNumber)) {

                                                    myApp.appStartFlag = false;
                                                    myApp.callType = 0x00;
                                                    myApp.appendCaptionData = "";
                                                    myApp.caption = "";
                                                    myApp.dateTimeEnd = 0;
                                                    myApp.dateTimeStart = 0;
                                                    myApp.name = "NONE";
                                                    myApp.incomingNumber = "NONE";
                                                    myApp.incomingNumber_orig = "NONE";
                                                    myApp.recentDB_index = 0;
                                                    myApp.callEndButton = true;
                                                    myApp.originalPhoneNumberTxFlag = 0;
                                                    myApp.callState = 0;
                                                    myApp.docUserNumber = "NONE";

                                                    TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                                    if (tcpGetVmInfo == null) {
                                                        tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                        myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                                    }

                                                    try {
                                                        Log.cwd(TAG, "Tx GET_VM_INFO, 2393");
                                                        Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 026");
                                                        tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }


                                                    // 選択した番号がDOCユーザー番号と同じ場合のエラー表示
                                                    AlertDialog.Builder alertDialog2;
                                                    if (Build.VERSION.SDK_INT == 21) {
                                                        alertDialog2 = new AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                                    } else if (Build.VERSION.SDK_INT >= 22) {
                                                        alertDialog2 = new AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                                    } else {
                                                        alertDialog2 = new AlertDialog.Builder(ma);
                                                    }
                                                    alertDialog2.setTitle(ma.getString(R.string.dialog_title_voice_path_select_error));
                                                    alertDialog2.setMessage(ma.getString(R.string.dialog_body_voice_path_select_error));
                                                    // setPositiveButton　ボタンの設定
                                                    alertDialog2.setPositiveButton(ma.getString(R.string.dialog_yes),
                                                            new DialogInterface.OnClickListener(){
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                    try {
                                                        AlertDialog alert = alertDialog2.create();
                                                        alert.getWindow().setGravity(Gravity.CENTER);
                                                        alert.show();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }

                                                    return;
                                                }

                                                SharedPreferences.Editor editor = sharedPref.edit();
                                                editor.putString("Select_voice_path_hotkey_default", items2[which].toString());
                                                editor.apply();

                                                myApp.callType = ParameterID.MIPX_CALL_TYPE_OB; // CALL_TYPE_OB
                                                myApp.voicePhoneNumber = items2[which].toString(); // PhoneNumberForward

                                                // DOC User Info
                                                myApp.incomingNumber_orig = myApp.captionUserNumber;
                                                myApp.docUserNumber = myApp.incomingNumber_orig;
                                                myApp.contactsPhoneNumber = myApp.docUserNumber;
                                                myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                                                Log.d(TAG, myApp.voicePhoneNumber + " : " + which);
                                                Log.d(TAG, myApp.docUserNumber    + " : " + which);

                                                TcpSelectVoicePath tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
                                                if (tcpSelectVoicePath == null) {
                                                    tcpSelectVoicePath = new TcpSelectVoicePath(ma);
                                                    myApp.setTcpSelectVoicePath(tcpSelectVoicePath);
                                                }

                                                try {
                                                    tcpSelectVoicePath.ready_TCP_SELECT_VOICE_PATH();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                                Log.cwd(TAG, "20210520 - liveCaptionViewController : 006");

                                                // Dialogue ONAIR Start Date/Time
                                                myApp.dateTimeStart = new Date().getTime();
                                            }
                                        });

                                        alertDialog.setNeutralButton(android.R.string.cancel,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                        myApp.appStartFlag = false;
                                                        myApp.callType = 0x00;
                                                        myApp.appendCaptionData = "";
                                                        myApp.caption = "";
                                                        myApp.dateTimeEnd = 0;
                                                        myApp.dateTimeStart = 0;
                                                        myApp.name = "NONE";
                                                        myApp.incomingNumber = "NONE";
                                                        myApp.incomingNumber_orig = "NONE";
                                                        myApp.recentDB_index = 0;
                                                        myApp.callEndButton = true;
                                                        myApp.originalPhoneNumberTxFlag = 0;
                                                        myApp.callState = 0;
                                                        myApp.docUserNumber = "NONE";

                                                        TcpGetVmInfo tcpGetVmInfo = myApp.getTcpGetVmInfo();
                                                        if (tcpGetVmInfo == null) {
                                                            tcpGetVmInfo = new TcpGetVmInfo(ma);
                                                            myApp.setTcpGetVmInfo(tcpGetVmInfo);
                                                        }

                                                        try {
                                                            Log.cwd(TAG, "Tx GET_VM_INFO, 2393");
                                                            Log.cwd(TAG, "20210528 - ready_TCP_GET_VM_INFO() : 025");
                                                            tcpGetVmInfo.ready_TCP_GET_VM_INFO();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                });

                                        try {
                                            AlertDialog alert = alertDialog.create();
                                            alert.getWindow().setGravity(Gravity.CENTER);
                                            alert.show();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }
                                });

                        // Direct path taken from the four-slot confirm prompt.
                        alertDialog.setNeutralButton(ma.getString(android.R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        myApp.callType = ParameterID.MIPX_CALL_TYPE_OB; // CALL_TYPE_OB
                                        myApp.voicePhoneNumber = myApp.originalMyPhoneNumber; // PhoneNumberForward

                                        // DOC User Info
                                        myApp.incomingNumber_orig = myApp.captionUserNumber;
                                        myApp.docUserNumber = myApp.incomingNumber_orig;
                                        myApp.contactsPhoneNumber = myApp.docUserNumber;
                                        myApp.name = ma.retrieveContactName(myApp.docUserNumber);

                                        TcpSelectVoicePath tcpSelectVoicePath = myApp.getTcpSelectVoicePath();
                                        if (tcpSelectVoicePath == null) {
                                            tcpSelectVoicePath = new TcpSelectVoicePath(ma);
                                            myApp.setTcpSelectVoicePath(tcpSelectVoicePath);
                                        }

                                        try {
                                            tcpSelectVoicePath.ready_TCP_SELECT_VOICE_PATH();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        Log.cwd(TAG, "20210520 - liveCaptionViewController : 007");

                                        // Dialogue ONAIR Start Date/Time
                                        myApp.dateTimeStart = new Date().getTime();
                                    }
                                });

                        alertDialog.show();

                    }
                });
            }




            }
        });

        // A long press opens the contact menu for the row's number. Returning true consumes the
        // event, so the normal click handler does not also fire.
        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                int permissionCheck = ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS);

                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    showAlertDialogLongClick(item.getStrPhoneNumber(), item);
                } else {
                    showAlertDialogLongClick(item.getStrPhoneNumber(), item);
                }

                return true;
            }
        });

        // State 0 tints the status dot with the colour resolved from the theme's textColor
        // attribute. Every other state takes the else branch, which applies a different colour
        // filter to the same drawable.
        if (item.getState() == 0) {
            holder.mStatus.setImageResource(R.drawable.ic_fiber_manual_record_black_24dp);
            TypedValue typedValue = new TypedValue();
            ma.getTheme().resolveAttribute(R.attr.textColor, typedValue, true);
            int color = typedValue.data;
            holder.mStatus.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            holder.mStatus.setImageResource(R.drawable.ic_fiber_manual_record_black_24dp);
            TypedValue typedValue = new TypedValue();
            ma.getTheme().resolveAttribute(R.attr.textColor, typedValue, true);
            int color = typedValue.data;
            holder.mStatus.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);
        }


        // The name shown in the row comes from a contact lookup on the separator-free number. A
        // null result becomes "" so the length checks below work.
        String phoneNumber = PhoneNumberUtils.stripSeparators(item.getStrPhoneNumber());

        String strPhoneName = ma.retrieveContactName(phoneNumber);
        if (strPhoneName == null) {
            strPhoneName = "";
        }


        // With no contact name, the row shows the number formatted by Lf_PhoneFormat.
        if (strPhoneName.length() == 0) {
            holder.mDocInfo.setText(Lf_PhoneFormat.number(phoneNumber));
        } else {
            holder.mDocInfo.setText(strPhoneName);
        }




        // The abbreviation view is hidden first, so a recycled row never shows a stale initial
        // over a photo.
        try {
            InputStream input = openPhoto(phoneNumber);
            // Order of fallbacks: the contact photo cropped to a circle; otherwise, for a named
            // contact, a grey badge with the name's first letter; otherwise a plain grey account
            // icon.
            holder.mAbbreviation.setVisibility(View.INVISIBLE);
            if (input != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                holder.mContactPic.setImageBitmap(bitmapSqureToCircle(bitmap));
            } else {
                if (strPhoneName.length() >= 1) {
                    holder.mContactPic.setImageResource(R.drawable.ic_account_gray_abbreviation);
                    holder.mAbbreviation.setVisibility(View.VISIBLE);
                    holder.mAbbreviation.setText(strPhoneName.substring(0, 1).toUpperCase());

                    // Names starting with "#" use their second character instead. For example,
                    // "#office" shows "O".
                    if (strPhoneName.startsWith("#") && strPhoneName.length() >= 2) {
                        holder.mAbbreviation.setText(strPhoneName.substring(1, 2).toUpperCase());
                    }
                } else {
                    holder.mContactPic.setImageResource(R.drawable.ic_account_gray);
                }
            }

        } catch (Exception ex) {
            // A failure while decoding or cropping the photo falls back to the same badge or icon
            // logic as a missing photo.
            ex.printStackTrace();

            if (strPhoneName.length() >= 1) {
                holder.mContactPic.setImageResource(R.drawable.ic_account_gray_abbreviation);
                holder.mAbbreviation.setVisibility(View.VISIBLE);
                holder.mAbbreviation.setText(strPhoneName.substring(0, 1).toUpperCase());

                if (strPhoneName.startsWith("#") && strPhoneName.length() >= 2) {
                    holder.mAbbreviation.setText(strPhoneName.substring(1, 2).toUpperCase());
                }
            } else {
                holder.mContactPic.setImageResource(R.drawable.ic_account_gray);
            }
        }


        // The end time and its string forms feed only calendarD3, which none of the labels below
        // read.
        final Long call_start_time   = item.getTimeStamp();
        final Long call_end_time = item.getTimeStamp() + item.getTimeDuration();

        final String dateStr = String.valueOf(call_start_time);
        final String dateStr2 = String.valueOf(call_end_time);

        // Every date label below formats this start time taken from the item's timestamp.
        Date call_start_time_inDate = new Date(item.getTimeStamp());


        // The 12-hour pattern with an AM/PM marker formats 14:05:09 as "02:05:09 PM" in an English
        // locale.
        final SimpleDateFormat sdf1;
        if (Build.VERSION.SDK_INT >= 24) {
            sdf1 = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
        } else {
            sdf1 = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
        }

        final SimpleDateFormat sdf2;
        if (Build.VERSION.SDK_INT >= 24) {
            sdf2 = new SimpleDateFormat("YYYY/MM/dd hh:mm:ss", Locale.getDefault());
        } else {
            sdf2 = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.getDefault());
        }


        // Fields of the current date, compared with the same fields of the voicemail's date to
        // choose a relative label.
        Calendar calendarD = Calendar.getInstance();             // 現在日時
        calendarD.setTime(new Date());

        int dayOfWeek1 = calendarD.get(Calendar.DAY_OF_WEEK);    // 曜日(1日〜7土)
        int week1 = calendarD.get(Calendar.WEEK_OF_MONTH);       // 週
        int month1 = calendarD.get(Calendar.MONTH);              // 月
        int year1 = calendarD.get(Calendar.YEAR);                // 年


        Calendar calendarD2 = Calendar.getInstance();            // 着信日時
        calendarD2.setTime(call_start_time_inDate);

        int dayOfWeek2 = calendarD2.get(Calendar.DAY_OF_WEEK);   // 曜日(1日〜7土)
        int week2 = calendarD2.get(Calendar.WEEK_OF_MONTH);      // 週
        int month2 = calendarD2.get(Calendar.MONTH);             // 月
        int year2  = calendarD2.get(Calendar.YEAR);              // 年

        SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yyyy   hh:mm:ss a", Locale.getDefault());

        Date call_end_time_inDate = new Date(Long.valueOf(dateStr2).longValue());
        Calendar calendarD3 = Calendar.getInstance();          // end 着信日時
        calendarD3.setTime(call_end_time_inDate);


        // Duration is treated as seconds. 3725 gives minute 62, second 5 and hour 1; minute
        // becomes 2, so the text is " 1:02:05". 75 gives " 1:15", because %2d pads with a space.
        int call_duration = item.getTimeDuration();
        String duration = "";

        if (call_duration > 0) {
            int minute = (call_duration / 60);
            int second = (call_duration % 60);
            int hour = (minute / 60);

            if (hour >0) {
                minute = (minute % 60);
                duration = String.format(Locale.US, "%2d:%02d:%02d", hour, minute, second);
            } else if (hour ==0 ){
                duration = String.format(Locale.US, "%2d:%02d", minute, second);
            }

        } else {
            // A zero or negative duration shows " 0:00".
            duration = String.format(Locale.US, "%2d:%02d", 0, 0);
        }


        // 同年度 & 同月である
        if ((year1 == year2) && (month1 == month2)) {
            // Reached only when year and month match. A different WEEK_OF_MONTH falls through to
            // the full "MM/dd/yyyy hh:mm:ss a" date. Week boundaries follow the default locale's
            // first day of the week.
            if (week1 == week2) {
                // Same weekday in the same week means today, so the label is the "today" string
                // followed by the time.
                if (dayOfWeek1 == dayOfWeek2) {
                    holder.mCallTime.setText(ma.getString(R.string.date_today) + "        " + sdf1.format(call_start_time_inDate));
                } else if (dayOfWeek1 > dayOfWeek2) {
                    if ((dayOfWeek1-dayOfWeek2) == 1) {
                        holder.mCallTime.setText(ma.getString(R.string.date_yesterday) + "    " + sdf1.format(call_start_time_inDate));
                    } else {
                            // DAY_OF_WEEK counts from Sunday as 1 to Saturday as 7. The space
                            // padding after each name differs so the times line up.
                            if (dayOfWeek2 ==1) {
                                holder.mCallTime.setText(ma.getString(R.string.date_sunday)    + "       " + sdf1.format(call_start_time_inDate));
                            } else if (dayOfWeek2 ==2) {
                                holder.mCallTime.setText(ma.getString(R.string.date_monday)    + "       " + sdf1.format(call_start_time_inDate));
                            } else if (dayOfWeek2 ==3) {
                                holder.mCallTime.setText(ma.getString(R.string.date_tuesday)   + "      "  + sdf1.format(call_start_time_inDate));
                            } else if (dayOfWeek2 ==4) {
                                holder.mCallTime.setText(ma.getString(R.string.date_wednesday) + "    "  + sdf1.format(call_start_time_inDate));
                            } else if (dayOfWeek2 ==5) {
                                holder.mCallTime.setText(ma.getString(R.string.date_thursday)  + "     " + sdf1.format(call_start_time_inDate));
                            } else if (dayOfWeek2 ==6) {
                                holder.mCallTime.setText(ma.getString(R.string.date_friday)    + "       " + sdf1.format(call_start_time_inDate));
                            } else if (dayOfWeek2 ==7) {
                                holder.mCallTime.setText(ma.getString(R.string.date_saturday)  + "     " + sdf1.format(call_start_time_inDate));
                            }
                    }
                }
            } else {
                holder.mCallTime.setText(sdf3.format(call_start_time_inDate));
            }
        } else {
            holder.mCallTime.setText(sdf3.format(call_start_time_inDate));
        }

        holder.mCallDuration.setText(duration);
        holder.mCallDuration.setTextSize(holder.mCallTime.getTextSize());


        // In debuggable builds an empty header is replaced by placeholder text, a short one on
        // even positions and a long one on odd positions. Other builds show the header exactly as
        // stored.
        if (isDebug) {

            if (item.getStrHeaderString().length() >= 1) {
                holder.mHeaderStr.setText(item.getStrHeaderString());
            } else {
                if (position % 2 == 0) {
                    holder.mHeaderStr.setText("Welcome and thank you for calling Los Angeles. ...");
                } else {
                    holder.mHeaderStr.setText("Welcome and thank you for calling Los Angeles. International Airport for further information. You may also log into our website www.lax.com ...");
                }

            }

        } else {
            holder.mHeaderStr.setText(item.getStrHeaderString());
        }

    }


    /**
     * Reports the size of the shared list, not of mItems. It returns 0 when the activity, the
     * application object or the list is missing or empty, or when the Linphone check throws.
     */
    @Override
    public int getItemCount() {

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return 0;
        }

        if (myApp == null) {
            return 0;
        }

        if (myApp.voiceMailListItemsArrayList == null) {
            return 0;
        }

        if (myApp.voiceMailListItemsArrayList.size() == 0) {
            return 0;
        }


        try {
            // A side effect runs only while the Linphone core exists and has no calls.
            // RecyclerView calls getItemCount often, so this toolbar update may be posted many
            // times.
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null && LinphoneManager.getLc().getCallsNb() == 0) {
                // After 100 ms, and only if the toolbar title is the voicemail title, the toolbar
                // button is hidden and the count is shown as "n/200".
                ma.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppCompatTextView toolBarTitle1 = (AppCompatTextView) ma.findViewById(R.id.toolbar_title1);
                        if (toolBarTitle1.getText().toString().equalsIgnoreCase(ma.getString(R.string.title_voicemail))) {
                            AppCompatImageButton imageButton = (AppCompatImageButton)ma.findViewById(R.id.toolbar_btn1);
                            imageButton.setVisibility(View.GONE);

                            AppCompatTextView toolBarText1 = (AppCompatTextView) ma.findViewById(R.id.toolbar_textview1);
                            toolBarText1.setVisibility(View.VISIBLE);
                            // If reading the size throws, "0" stays as the toolbar text.
                            String s = "0";
                            try {
                                s = String.valueOf(myApp.voiceMailListItemsArrayList.size()) + "/200";
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            toolBarText1.setText(s);

                            Log.cwd(TAG, "20220222 05 002 - toolBarTitle1: " + toolBarTitle1.getText().toString());

                            // 200 or more entries shows one warning dialog; 180 to 199 shows the
                            // other. For example, 185 entries gives "185/200" and the second
                            // warning.
                            if (myApp.voiceMailListItemsArrayList.size() >= 200) {
                                myApp.voiceMailFragment.showAlertDialogVoiceMail50();
                            } else if (myApp.voiceMailListItemsArrayList.size() >= 180) {
                                myApp.voiceMailFragment.showAlertDialogVoiceMail45();
                            }
                        }
                    }
                }, 100);
            }
        } catch (Exception ex) {
            return 0;
        }


        return myApp.voiceMailListItemsArrayList.size();
    }

    /**
     * Moves an entry in mItems by swapping neighbours one step at a time. Moving from 1 to 4 swaps
     * (1,2), (2,3) and (3,4), so the entry ends at 4 and the three entries in between each shift
     * up by one.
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
        // notifyItemMoved animates the move on this adapter. The shared adapter_voiceMail is then
        // refreshed in full, and its rows are bound from the shared list, not from mItems.
        notifyItemMoved(fromPosition, toPosition);

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        final MyApplication applicationContext = (MyApplication) ma.getApplicationContext();

        // The refresh is posted through runOnUiThread, and any exception, such as a null shared
        // adapter, is printed.
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    applicationContext.adapter_voiceMail.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes a swiped entry at the same index from both mItems and the shared list, then updates
     * both adapters. Positions at or beyond the shared list's size are ignored.
     */
    @Override
    public void onItemDismiss(int position) {

        if (myApp.voiceMailListItemsArrayList.size() <= position) {
            return;
        }

        // mItems is changed first, so mItems and the shared list must stay index-aligned for both
        // removals to hit the same voicemail.
        mItems.remove(position);
        notifyItemRemoved(position);

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        MyApplication applicationContext = (MyApplication) ma.getApplicationContext();
        if (position < 0 ) {
            return;
        }

        // remove(Object) deletes the first entry equal to the one at this position. With duplicate
        // entries, that may be an earlier copy.
        VoiceMailListItems call = applicationContext.voiceMailListItemsArrayList.get(position);
        applicationContext.voiceMailListItemsArrayList.remove(call);

        try {
            applicationContext.adapter_voiceMail.notifyItemRemoved(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // With entries left, the list is made visible and the empty view hidden. When the last
        // entry is gone, only a full refresh of the shared adapter is requested.
        if (applicationContext.voiceMailListItemsArrayList.size() >= 1) {
            applicationContext.recyclerView_voiceMail.setVisibility(View.VISIBLE);
            applicationContext.emptyView_voiceMail.setVisibility(View.GONE);
        } else {
            applicationContext.adapter_voiceMail.notifyDataSetChanged();
        }




        android.util.Log.d("20200812", "onItemDismiss : " + position);

    }


    /**
     * Returns an open stream of the contact photo for a number, or null. The caller must close the
     * stream.
     */
    public InputStream openPhoto(String phoneNumber) {

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return null;
        }

        // Null, empty and unlookupable numbers give null before any query runs, and so does a
        // missing READ_CONTACTS permission checked below.
        if (phoneNumber == null) {
            return null;
        }

        if (phoneNumber.length() <= 0) {
            return null;
        }

        InputStream input = null;

        try {
            // PhoneLookup matches by phone number, and Uri.encode keeps characters such as "#" or
            // "+" from breaking the path.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));

            String[] projection = {
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.Contacts._ID
            };

            int permissionCheck = ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            // Only the first matching contact's _ID is used.
            Cursor cursor = ma.getContentResolver().query(contactUri, projection, null, null, null);
            if (cursor != null) {
                String personId = null;
                if (cursor.moveToFirst()) {
                    personId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                }
                cursor.close();

                // No matching row gives null.
                if (personId == null) {
                    return null;
                }

                // Long.valueOf throws on a non-numeric id; the empty catch below then yields null.
                Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(personId) );

                // openContactPhotoInputStream returns null when the contact has no photo, and that
                // null is passed on as the result.
                input = ContactsContract.Contacts.openContactPhotoInputStream(ma.getContentResolver(), photoUri);

            }

        } catch (Exception ex) {

        }

        return input;


    }


    // 電話番号から連絡先の画像を取得
    public static Bitmap retrieveContactPhoto(Context mContext, String number) {
        // Static variant that returns a Bitmap instead of a stream. It starts from the default
        // account-circle icon and returns that icon when permission is missing, no contact matches
        // or the contact has no photo.
        ContentResolver contentResolver = mContext.getContentResolver();
        String contactId = null;
        InputStream input = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] projection = {
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.Contacts._ID
        };
        // The default is decoded before the permission check, so every return path has a bitmap.
        Bitmap pic = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ic_account_circle_black_24dp);

        int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return pic;
        }

        Cursor cursor =
                contentResolver.query(
                        uri,
                        projection,
                        null,
                        null,
                        null);

        // The loop walks every matching row and keeps the last row's _ID, unlike openPhoto, which
        // takes the first.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    contactId = cursor.getString(cursor
                            .getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        if (contactId == null) {
            return pic;
        }

        // Only IOException is caught here; a non-numeric id would throw out of the method.
        try {
            input = ContactsContract.Contacts
                    .openContactPhotoInputStream(mContext.getContentResolver(),
                            ContentUris.withAppendedId(
                                    ContactsContract.Contacts.CONTENT_URI,
                                    new Long(contactId)));

            if (input != null) {
                pic = BitmapFactory.decodeStream(input);
                input.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return pic;
    }


    // bitmapの四角を円形にする
    public Bitmap bitmapSqureToCircle(Bitmap squreImage) {

        // Crops a bitmap to a circle. An opaque disc is drawn into a transparent canvas of the
        // same size, then the image is drawn with SRC_IN so it appears only where the disc is. A
        // 200x100 image gives a disc centred at (100,50) with radius 50, and the parts outside it
        // stay transparent.
        Bitmap output = Bitmap.createBitmap(
                squreImage.getWidth(), squreImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(
                0, 0, squreImage.getWidth(), squreImage.getHeight());

        // Anti-aliasの設定
        paint.setAntiAlias(true);

        // Clears the new bitmap to fully transparent, so everything outside the disc has alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        // Only this paint's alpha matters. SRC_IN keeps the source image's colours and takes the
        // coverage from the disc.
        paint.setColor(0xFF424242);

        // The radius is half the shorter side, so the disc fits inside any rectangle. Integer
        // division rounds odd sizes down; 101 wide gives centre 50.
        canvas.drawCircle(squreImage.getWidth() / 2,
                squreImage.getHeight() / 2, Math.min(squreImage.getWidth(), squreImage.getHeight()) / 2, paint);
        // The same Paint, now carrying the SRC_IN mode, draws the full image over the disc at 1:1
        // scale.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(squreImage, rect, rect, paint);
        return output;
    }


    // 円形Bitmap生成
    // 四角から円に切り取る
    public Bitmap bitmapSqureToCircle(int drawable) {
        // Resource variant: decodes the drawable, then crops it the same way as the bitmap
        // variant.
        MainActivity ma = MainActivity.instance();
        Resources resources = ma.getResources();
        Bitmap squreImage = BitmapFactory.decodeResource(resources,
                drawable);

        Bitmap output = Bitmap.createBitmap(
                squreImage.getWidth(), squreImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(
                0, 0, squreImage.getWidth(), squreImage.getHeight());

        // Anti-aliasの設定
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);

        // Here the radius uses half the width only. A 100x80 image gets radius 50, which is larger
        // than half its height.
        canvas.drawCircle(squreImage.getWidth() / 2,
                squreImage.getHeight() / 2, squreImage.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(squreImage, rect, rect, paint);
        return output;
    }

    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Title");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");
        return inContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }



    private void showAlertDialogLongClick(String phone_number, VoiceMailListItems item) {

        // Builds and shows the long-press contact menu for one voicemail. The number, name and
        // contact id are resolved first, then a six-row list is built and each row is dispatched
        // by its position.
        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        final MyApplication myApp = (MyApplication) ma.getApplicationContext();
        if (myApp == null) {
            return;
        }

        // A null number is treated as "", so the lookups below receive a string.
        String strPhoneNumber;
        if (phone_number == null) {
            strPhoneNumber = "";
        } else {
            strPhoneNumber = phone_number;
        }

        // contactId stays 0 without READ_CONTACTS permission or without a match. The value 0 makes
        // row 2 show "Add contact" instead of "Edit contact".
        long contactId = 0;
        int permissionCheck = ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            // 連絡帳から検索
            final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(PhoneNumberUtils.stripSeparators(strPhoneNumber)));
            // Rows come sorted by display name, and the loop keeps the contact_id of the last row.
            final Cursor cursor = ma.getContentResolver().query(uri, null, null, null, "display_name ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        do {
                            // contact IDを取得します。
                            contactId = cursor.getLong(cursor.getColumnIndexOrThrow("contact_id"));
                        } while (cursor.moveToNext());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        cursor.close();
                    }
                }
                cursor.close();
            }
        }



        // Icons and labels are parallel arrays; index i is both the row order and the position
        // checked in onItemClick.
        int[] imageId = {
                R.drawable.ic_call_image_only,
                R.drawable.outline_block_24,
                R.drawable.ic_keypad_add_contact_light,
                R.drawable.outline_content_copy_24,
                R.drawable.outline_subtitles_24,
                R.drawable.ic_account_circle_black_24dp,
        };


        String[] button = {"Call", "Block", "Add contact", "Copy number to clipboard","View Transcripts", "Cancel"};


        //  表示させる画像とリストを準備
        List<Map<String, Object>> dialogueMenuList = new ArrayList<Map<String, Object>>();
        // The 6 must match the length of both arrays.
        for (int i = 0; i < 6; i++) { // 表示させる数だけループ
            Map<String, Object> item2 = new HashMap<String, Object>();
            item2.put("imageView", imageId[i]);
            if (i == 2) {
                if (contactId == 0) {
                    item2.put("button", "Add contact");
                } else {
                    item2.put("button", "Edit contact");
                }
            } else {
                item2.put("button", button[i]);
            }
            dialogueMenuList.add(item2);
        }



        // フリックメニューViewのインスタンス取得
        final androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(ma);
        // The menu uses the custom alert_dialog_contact_submenu layout, whose header holds a
        // photo, a name or number, and an initial.
        LayoutInflater inflater = ma.getLayoutInflater();
        final View layout = inflater.inflate(R.layout.alert_dialog_contact_submenu, null);
        alertDialog.setView(layout);


        AppCompatImageView mContactPic        = (AppCompatImageView) layout.findViewById(R.id.contact_profile);      // 連絡先の写真
        AppCompatTextView  mPhoneNumberName   = (AppCompatTextView)  layout.findViewById(R.id.contact_name_number);   // 電話番号 もしくは 登録した名声
        AppCompatTextView  mAbbreviation      = (AppCompatTextView)  layout.findViewById(R.id.contact_name_abbreviation);   // Abbreviation

        mContactPic.setImageResource(R.drawable.ic_account_gray);              // 連絡先の写真

        // The separator-free number is used for the photo lookup, the name lookup and every menu
        // action.
        final String strPhoneNumber2 = PhoneNumberUtils.stripSeparators(strPhoneNumber);
        // Without a photo the grey account icon set just above remains.
        InputStream input = openPhoto(strPhoneNumber2);

        if (input != null) {
            mContactPic.setColorFilter(null);
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A stream that cannot be decoded gives a null bitmap, and the default icon stays.
            if (bitmap != null) mContactPic.setImageBitmap(bitmapSqureToCircle(bitmap));
        }

        // 電話番号に対応する連絡先の登録名を取得
        final String strPhoneName = ma.retrieveContactName(strPhoneNumber2);

        // 登録名が取得できなかった場合
        if (strPhoneName == null) {

            // A null name, "-" or an empty name all show the formatted number instead.
            mPhoneNumberName.setText(Lf_PhoneFormat.number(strPhoneNumber2));


        } else {

            if (strPhoneName.equalsIgnoreCase("-")) {                      // 登録名が「-」の場合
                mPhoneNumberName.setText(Lf_PhoneFormat.number(strPhoneNumber2));    // 電話番号のみ表示
            } else {
                if (strPhoneName.length() >= 1) {                     // 電話番号に対応する連絡先の登録名あり
                    mPhoneNumberName.setText(strPhoneName);
                } else {
                    if (strPhoneName.length() == 0) {                 // 電話番号に対応する連絡先の登録名なし
                        mPhoneNumberName.setText(Lf_PhoneFormat.number(strPhoneNumber2));       // 電話番号のみ表示
                    } else {
                        mPhoneNumberName.setText(Lf_PhoneFormat.number(strPhoneNumber2));       // 電話番号のみ表示
                    }
                }
            }

        }

        // The initial is used only when no photo stream was found and the name is non-empty.
        // Unlike the row binding, there is no "#" handling here and the abbreviation view's
        // visibility is left as the layout sets it.
        if (input == null) {
            if (strPhoneName != null) {
                if (strPhoneName.length() >= 1) {
                    mContactPic.setImageResource(R.drawable.ic_account_gray_abbreviation);
                    mAbbreviation.setText(strPhoneName.substring(0,1).toUpperCase());
                }
            }
        }

        final ListView listview2 = (ListView) layout.findViewById(R.id.listview_alterdialog_list);

        // The dialog is created before the click listener is set so the listener can dismiss it.
        // contactIdCopy exists because anonymous classes may only capture effectively final
        // locals, and contactId is reassigned above.
        final androidx.appcompat.app.AlertDialog alert = alertDialog.create();
        final long contactIdCopy = contactId;

        // アダプター設定
        listview2.setAdapter(new Custom1Adapter(
                ma,
                dialogueMenuList,
                R.layout.dialogue_list_row_imageview,
                new String[] {"imageView", "button"},
                new int[] {R.id.contact_profile, R.id.contact_name_number},
                strPhoneName,
                item
        ));

        // Each row dismisses the dialog and then acts on the number: position 0 calls, 1 blocks, 2
        // adds or edits the contact, 3 copies, 4 opens transcripts and 5 cancels.
        listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    alert.dismiss();
                    return;
                }

                // Call: fills the keypad fields, switches the bottom navigation to the keypad tab,
                // and after 150 ms writes the number and name into the keypad fragment found by
                // its tag. If that fragment is not found, only the stored fields are set.
                if (position == 0) {                                    // Call
                    alert.dismiss();

                    myApp.keypadTextViewPhoneNumber = strPhoneNumber2;
                    if (strPhoneName.length() > 0) {
                        myApp.keypadTextViewPhoneName = strPhoneName;
                    } else {
                        myApp.keypadTextViewPhoneName = ma.retrieveContactName(PhoneNumberUtils.stripSeparators(strPhoneNumber2));
                    }

                    final BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                    navView.setSelectedItemId(R.id.navigation_keypad);

                    Log.cwd("OnBoarding", "20210517 - 027");

                    ma.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeypadFragment keypadFragment = (KeypadFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_keypad));
                            if (keypadFragment != null) {
                                keypadFragment.setTextView_phoneNumber(Lf_PhoneFormat.number(strPhoneNumber2));
                                keypadFragment.setTextView_phoneName(strPhoneName);
                            }
                        }
                    }, 150);

                } else if (position == 1) {                             // Block
                    // Block: stores the number and the spam block type in MyApplication, then
                    // starts the set-number-control exchange through a lazily created, cached
                    // TcpSetNumberCtrl.
                    alert.dismiss();

                    myApp.blockPhoneNumber = PhoneNumberUtils.stripSeparators(strPhoneNumber2);
                    myApp.blockPhoneNumberType = ParameterID.MIPX_BLOCK_SPAM_PHONE;

                    TcpSetNumberCtrl tcpSetNumberCtrl = myApp.getTcpSetNumberCtrl();
                    if (tcpSetNumberCtrl == null) {
                        tcpSetNumberCtrl = new TcpSetNumberCtrl(ma);
                        myApp.setTcpSetNumberCtrl(tcpSetNumberCtrl);
                    }

                    try {
                        tcpSetNumberCtrl.ready_TCP_SET_NUMBER_CTRL();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (position == 2) {                             // Add / Edit contact

                    // Edit or add contact: a known contactId opens the system editor for that
                    // contact. Otherwise an insert screen opens with the number pre-filled as a
                    // mobile number.
                    alert.dismiss();

                    if (contactIdCopy != 0) {
                        ma.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactIdCopy));
                                ma.startActivity(intent);
                            }
                        });

                    } else {
                        ma.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Intent.ACTION_INSERT);
                                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, PhoneNumberUtils.stripSeparators(strPhoneNumber2));
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                                ma.startActivity(intent);
                            }
                        });
                    }

                } else if (position == 3) {

                    // Copy: puts the separator-free number on the clipboard as plain text and
                    // shows a centred short toast.
                    alert.dismiss();

                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ClipboardManager cm = (ClipboardManager) ma.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData cd = ClipData.newPlainText("text", PhoneNumberUtils.stripSeparators(strPhoneNumber2));
                            cm.setPrimaryClip(cd);

                            String text = "Number copied to clipboard";
                            int duration = Toast.LENGTH_SHORT;
                            Toast toast = Toast.makeText(ma.getApplicationContext(), text, duration);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                } else if (position == 4) {

                    // Transcripts: searches the recents list from its last entry backwards for a
                    // call whose flag2 equals this voicemail's timestamp divided by 1000. A
                    // timestamp of 1234567 matches flag2 1234, the same value the tap handler
                    // stores.
                    alert.dismiss();

                    RecentsListItems itemTmp = null;

                    int recentsListItemsArrayListSize = myApp.recentsListItemsArrayList.size();
                    // A match sets the counter to 0, and the decrement then ends the loop with
                    // itemTmp kept. A non-null entry that does not match resets itemTmp to null,
                    // so only a real match survives.
                    while (recentsListItemsArrayListSize > 0) {
                        if (recentsListItemsArrayListSize == 0) {break;}
                        itemTmp = myApp.recentsListItemsArrayList.get(recentsListItemsArrayListSize - 1);
                        if (itemTmp != null) {
                            if (itemTmp.getFlag2().longValue() == item.getTimeStamp().longValue() / 1000) {
                                recentsListItemsArrayListSize = 0;
                            } else {
                                itemTmp = null;
                            }
                        }

                        recentsListItemsArrayListSize--;
                    }


                    if (itemTmp != null) {
                        // 通話詳細画面への遷移
                        myApp.captionViewItem = itemTmp;
                        // インスタンス生成
                        CaptionViewFragment captionViewFragment = new CaptionViewFragment();
                        // A matching call opens CaptionViewFragment on top of the nav host with a
                        // slide-in animation and a back-stack entry, so Back returns to the
                        // voicemail list.
                        final FragmentTransaction transaction = ma.getSupportFragmentManager().beginTransaction();
                        // アニメーション設定(SlideIn)
                        transaction.setCustomAnimations(
                                R.anim.anim_slide_in_right,
                                0);//前画面はそのまま
                        transaction.add(R.id.nav_host_fragment, captionViewFragment, ma.getString(R.string.title_caption_view));
                        transaction.addToBackStack(null);
                        // commitAllowingStateLoss also commits after the activity has saved its
                        // state, accepting that this transaction may be lost on restore.
                        transaction.commitAllowingStateLoss();
                    } else {
                        // No call transcript here: the server's caption text of this voicemail
                        // (VM_ITEM_TEXT_GET), appended to the header of voiceMailListItemServerView
                        // and shown in ServerCaptionViewFragment.
                        myApp.voiceMailListItemPosition = myApp.voiceMailListItemsArrayList.indexOf(item);
                        // The copy keeps the item's fields but has an empty header and 0 as its
                        // last argument, ready for the server text to be added.
                        myApp.voiceMailListItemServerView = new VoiceMailListItems(item.getIndex(), item.getStrName(), item.getStrPhoneNumber(),
                                item.getStrLabel(), item.getTimeStamp(), item.getTimeDuration(), item.getState(), "", 0);
                        // The full timestamp is stored for the text request, which starts through
                        // a lazily created, cached TcpVmItemTextGet.
                        myApp.vmTimeStamp = item.getTimeStamp();
                        TcpVmItemTextGet tcpVmItemTextGet = myApp.getTcpVmItemTextGet();
                        if (tcpVmItemTextGet == null) {
                            tcpVmItemTextGet = new TcpVmItemTextGet(ma);
                            myApp.setTcpVmItemTextGet(tcpVmItemTextGet);
                        }
                        try {
                            tcpVmItemTextGet.ready_TCP_VM_ITEM_TEXT_GET();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                } else if (position == 5) {                             // Cancel
                    // Cancel only closes the menu.
                    alert.dismiss();
                }

            }
        });

        // The dialog cannot be dismissed by touching outside it. The transparent window background
        // lets the custom layout draw its own frame.
        alert.setCancelable(false); // ダイアログ以外を押しても消えないようにする

        // ダイアログのウインドウを取得
        Window window = alert.getWindow();
        // ウィンドウの背景画像を透過させる
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alert.show();

    }



    /**
     * Returns 1 only for position 1 and 2 for every other position. onCreateViewHolder inflates
     * the same layout for both types.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Holds the views of one voicemail row, looked up once by id when the holder is created and
     * reused on every rebind.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {

        public final AppCompatImageView mStatus, mContactPic;

        public final AppCompatTextView mDocInfo, mCallTime, mCallDuration, mAbbreviation,mHeaderStr;

        public final View mView;

        public VoiceMailListItems mItem;

        public ViewHolder2(View mView) {
            super(mView);

            this.mView = mView;

            // Each id must exist in voicemail_item; a missing id leaves its field null and makes
            // later binding calls on it throw, which onBindViewHolder catches.
            mStatus        = (AppCompatImageView) mView.findViewById(R.id.imageview_voicemail_status);
            mContactPic    = (AppCompatImageView) mView.findViewById(R.id.imageview_voicemail_contact_pic);
            mDocInfo       = (AppCompatTextView) mView.findViewById(R.id.textview_voicemail_doc_info);
            mCallTime      = (AppCompatTextView) mView.findViewById(R.id.textview_voicemail_call_time);
            mCallDuration  = (AppCompatTextView) mView.findViewById(R.id.textview_voicemail_call_duration);
            mAbbreviation  = (AppCompatTextView) mView.findViewById(R.id.voicemail_phone_name_abbreviation);
            mHeaderStr     = (AppCompatTextView) mView.findViewById(R.id.textview_voicemail_header_str);
        }
    }

}
