/*
 * Shows one call transcript in detail and lets the user act on it. The header shows the contact
 * photo or an initial, the name or number, a relative call time with duration and the caption
 * text, whose size a two-finger pinch steps and saves to preferences. Display values come from
 * myApp.contactsTranscriptListItems. The action buttons (call back on the keypad, email, keep,
 * delete, block) read and change myApp.contactTranscriptCaptionViewItem. onCreateView wires views
 * and listeners, onStart fills them each time the fragment becomes visible, and setupToolbar takes
 * over the activity's shared toolbar and bottom navigation, which onStop and the back button hand
 * back.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no transcript data of its own: every handler reads the current items from MyApplication
 * when it runs, so the screen follows whichever items are set on the application object before it
 * is shown.
 */
public class ContactsTranscriptCaptionViewFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Touch modes for the caption. DRAG is set when the first finger goes down or the last finger
     * lifts. ZOOM is set once a second finger lands more than 5px from the first. NONE is set when
     * a secondary finger lifts. Only ZOOM changes the text size.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    private static final String TAG = "ContactsTranscriptCaptionViewFragment";
    /**
     * Pinch bounds in sp: textSize is clamped to 18..50. Because the default equals the minimum, a
     * fresh fragment can only grow the text on its first step.
     */
    private static int textSizeDefault = 18;
    private static int textSizeMaximum = 50;
    private static int textSizeMinimum = 18;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private View viewFragment;

    private ConstraintLayout constraintLayout;
    private ConstraintLayout constraintLayout100;
    private ConstraintLayout constraintLayout200;
    private ConstraintLayout constraintLayout300;
    private AppCompatImageView imageViewContactPic;
    private AppCompatTextView textViewDocInfo;
    private AppCompatTextView textViewCallTime;
    private AppCompatTextView textViewCallCaption;
    private AppCompatTextView textViewCallPhoneNameAbbreviation;
    private LinearLayoutCompat linearLayoutButtonCall;
    private LinearLayoutCompat linearLayoutButtonEmail;
    private LinearLayoutCompat linearLayoutButtonLockUnlock;
    private LinearLayoutCompat linearLayoutButtonTrash;
    private LinearLayoutCompat linearLayoutButtonBlock;
    private AppCompatImageView imageViewButtonLockUnlock;
    private AppCompatImageView imageViewButtonTrash;
    private AppCompatImageView imageViewButtonBlock;
    private SharedPreferences sharedPref;
    private MyApplication myApp;
    /**
     * Finger distance in pixels at the last size step; 0 means no baseline yet. Only the field
     * initializer sets it to 0, so later pinches measure against the distance left by the previous
     * step.
     */
    private float fontScale = 0;
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    int mode = NONE;
    /**
     * Points of the last one-finger gesture: x1/y1 are set at ACTION_DOWN, x2/y2 while dragging
     * and at ACTION_UP, and dx/dy are their differences computed at ACTION_UP.
     */
    public float x1 = 0, x2 = 0, y1 = 0, y2 = 0, dx = 0, dy = 0;
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;

    /**
     * Pinch steps start from textSizeDefault, or from the saved PREF_USER_FONT_SIZE that onStart
     * shows once the system size is off.
     */
    public int textSize = ContactsTranscriptCaptionViewFragment.textSizeDefault;
    /**
     * Size last applied and saved. A step that clamps back to this value returns from the touch
     * handler before touching the view, fontScale or preferences.
     */
    public int previousTextFontSize = textSize;
    public ContactsTranscriptCaptionViewFragment() {
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is started. sendEmail launches the chooser through it. Whatever the result
     * code, the callback only logs it, then hides the soft keyboard when the fragment still has an
     * activity, a view and a window token.
     */
    private ActivityResultLauncher<Intent> requestLauncherSendEmail = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    android.util.Log.d(TAG + "20200829", "result : Activity.RESULT_OK");
                } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                    android.util.Log.d(TAG + "20200829", "result : Activity.RESULT_CANCELED");
                } else {
                    android.util.Log.d(TAG + "20200829", "result : Not Activity.RESULT_OK");
                }
                if (getActivity() == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null || getView() == null || getView().getWindowToken() == null) {
                    return;
                }
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            });

    /**
     * Packs the two strings into the arguments Bundle so they survive recreation; onCreate reads
     * them back into mParam1 and mParam2.
     */
    public static ContactsTranscriptCaptionViewFragment newInstance(String param1, String param2) {
        ContactsTranscriptCaptionViewFragment fragment = new ContactsTranscriptCaptionViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated before the guards, so a view is returned even without an activity or a
        // MainActivity instance. In that case none of the fields or listeners below are set up.
        viewFragment = inflater.inflate(R.layout.fragment_caption_view, container, false);
        if (getActivity() == null) {
            return viewFragment;
        }

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return viewFragment;
        }

        myApp = (MyApplication) getActivity().getApplicationContext();
        // Publishes this fragment on the application object so that other screens holding myApp
        // can reach it.
        myApp.contactsTranscriptCaptionViewFragment = this;

        // The same "preferences" file supplies the caption size and font flags read in onStart and
        // receives the size saved by the pinch handler.
        sharedPref = getActivity().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        constraintLayout = viewFragment.findViewById(R.id.constraint01);
        constraintLayout.setClickable(true);
        constraintLayout100 = viewFragment.findViewById(R.id.constraint100);
        constraintLayout100.setClickable(true);

        // The contact header is tappable only when READ_CONTACTS is already granted when the view
        // is created. The click handler checks again because the grant can change afterwards.
        if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            constraintLayout100.setClickable(false);
        } else {
            constraintLayout100.setClickable(true);
        }

        constraintLayout100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long idContact = 0;
                // The lookup uses the display item's number with separators stripped, e.g. "(123)
                // 456-7890" becomes "1234567890", appended to PhoneLookup's filter URI.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(PhoneNumberUtils.stripSeparators(myApp.contactsTranscriptListItems.getPhoneNumber())));
                if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                    return;
                } else {
                    // Only the first row, sorted by display name, supplies the contact id. If
                    // reading its CONTACT_ID column throws, the cursor is closed and the
                    // new-contact screen opens instead of the editor.
                    Cursor contactsLookup = ma.getContentResolver().query(uri, null, null, null, ContactsContract.PhoneLookup.DISPLAY_NAME + " ASC");
                    if (contactsLookup != null) {
                        if (contactsLookup.moveToFirst()) {
                            try {
                                idContact = contactsLookup.getLong(contactsLookup.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));
                            } catch (Exception e) {
                                e.printStackTrace();
                                contactsLookup.close();
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intentInsert = new Intent(Intent.ACTION_INSERT);
                                        intentInsert.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                        intentInsert.putExtra(ContactsContract.Intents.Insert.PHONE, PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getPhoneNumber()));
                                        intentInsert.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                                        ma.startActivity(intentInsert);
                                    }
                                });
                                return;
                            }
                        }
                        contactsLookup.close();
                    }
                    final long idContact1 = idContact;
                    // An id of 0 means no matching contact, so a new-contact screen opens
                    // prefilled with the number as a mobile phone. Both insert paths take that
                    // number from myApp.captionViewItem rather than from the item used for the
                    // lookup.
                    if (idContact1 != 0) {
                        ma.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intentEdit = new Intent(Intent.ACTION_EDIT);
                                intentEdit.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, idContact1));
                                ma.startActivity(intentEdit);
                            }
                        });
                    } else {
                        ma.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intentInsert = new Intent(Intent.ACTION_INSERT);
                                intentInsert.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                intentInsert.putExtra(ContactsContract.Intents.Insert.PHONE, PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getPhoneNumber()));
                                intentInsert.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                                ma.startActivity(intentInsert);
                            }
                        });
                    }
                }
            }
        });

        // Also called from onResume. Each call reinstalls the toolbar click listeners, replacing
        // the previous ones.
        setupToolbar();

        imageViewContactPic = viewFragment.findViewById(R.id.imageviewContactPic);
        textViewDocInfo = viewFragment.findViewById(R.id.textviewDocInfo);
        textViewCallTime = viewFragment.findViewById(R.id.textviewCallTimeInfo);
        textViewCallCaption = viewFragment.findViewById(R.id.textviewCallCaption);
        textViewCallPhoneNameAbbreviation = viewFragment.findViewById(R.id.textviewCallPhoneNameAbbreviation);
        // Tracks one- and two-finger gestures on the caption. Every path returns false, so the
        // event is never consumed and the TextView still runs its own touch handling.
        textViewCallCaption.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.textviewCallCaption) {
                    // Masking removes the pointer-index bits, so events for a second finger match
                    // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:

                            mode = DRAG;
                            Log.d("20200903", "textviewCaption : touch : ACTION_DOWN");

                            x1 = event.getX();
                            y1 = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            Log.d("20200903", "textviewCaption : touch : ACTION_MOVE");

                            if (mode == DRAG) {
                                x2 = event.getX();
                                y2 = event.getY();
                            }
                            else if (mode == ZOOM) {
                                float newDist = spacing(event);
                                if (newDist > 5f) {
                                    matrix.set(savedMatrix);
                                    float scale = (newDist / oldDist);
                                    matrix.postScale(scale, scale, mid.x, mid.y);
                                }

                                // Each 60px change of the finger distance steps the caption text size by one
                                if (fontScale == 0.0f) {
                                    // The first move in ZOOM only records the finger distance as a
                                    // baseline. The size stays the same until the fingers have
                                    // moved 60px further apart or closer from that distance.
                                    fontScale = newDist;
                                }
                                else if (fontScale < newDist) {
                                    // Example: with a baseline of 200px and fingers now 265px
                                    // apart, 65 ≥ 60, so textSize goes from 18 to 19 and the
                                    // baseline becomes 265. A later move to 250px changes nothing,
                                    // because neither direction has reached 60px.
                                    if ((newDist - fontScale) >= 60.0f) {
                                        textSize++;
                                        // At the upper bound the increment is undone here. The
                                        // equality check below then returns before any redraw or
                                        // save.
                                        if (textSize >= textSizeMaximum) {
                                            textSize = textSizeMaximum;
                                        }
                                        if (previousTextFontSize == textSize) {
                                            return false;
                                        }
                                        textViewCallCaption.setTextSize(textSize);
                                        textViewCallCaption.invalidate();
                                        Log.choi("CaptionViewActivity", "DB:      pinch zooming: Up: " + textSize);

                                        // The baseline moves only after a real step, so a clamped
                                        // step keeps measuring from the older distance.
                                        fontScale = newDist;

                                        SharedPreferences.Editor editor;
                                        editor = sharedPref.edit();
                                        // Saving turns the system-size flag off, so onStart shows
                                        // PREF_USER_FONT_SIZE next time instead of the fixed 21sp.
                                        // apply() writes in the background.
                                        editor.putBoolean("PREF_USE_SYSTEM_FONT", false);
                                        editor.putInt("PREF_USER_FONT_SIZE", textSize);
                                        editor.apply();

                                        previousTextFontSize = textSize;

                                    }
                                }
                                else if (fontScale > newDist) {
                                    if ((fontScale - newDist) >= 60.0f) {
                                        // Mirror of the growing branch. Example: with a baseline
                                        // of 300px and fingers at 230px, 70 ≥ 60, so textSize
                                        // drops one step. At 18 the decrement is clamped back and
                                        // nothing is saved.
                                        textSize--;
                                        if (textSize <= textSizeMinimum) {
                                            textSize = textSizeMinimum;
                                        }
                                        if (previousTextFontSize == textSize) {
                                            return false;
                                        }
                                        textViewCallCaption.setTextSize(textSize);
                                        textViewCallCaption.invalidate();
                                        Log.choi("CaptionViewActivity", "DB:      pinch zooming: Donw: " + textSize);

                                        fontScale = newDist;

                                        SharedPreferences.Editor editor;
                                        editor = sharedPref.edit();
                                        editor.putBoolean("PREF_USE_SYSTEM_FONT", false);
                                        editor.putInt("PREF_USER_FONT_SIZE", textSize);
                                        editor.apply();

                                        previousTextFontSize = textSize;
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:

                            // Lifting the last finger returns to DRAG and records the total
                            // one-finger displacement. For example, down at (10,40) and up at
                            // (70,25) gives dx 60 and dy -15.
                            mode = DRAG;
                            Log.d("20200903", "textviewCaption : touch : ACTION_UP");
                            x2 = event.getX();
                            y2 = event.getY();
                            dx = x2 - x1;
                            dy = y2 - y1;
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:

                            Log.d("20200903", "textviewCaption : touch : ACTION_POINTER_DOWN");
                            // ZOOM starts only when the two pointers are more than 5px apart.
                            // Closer fingers leave the mode unchanged.
                            oldDist = spacing(event);
                            if (oldDist > 5f) {
                                savedMatrix.set(matrix);
                                midPoint(mid, event);
                                mode = ZOOM;
                            }

                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            // Any secondary finger lifting ends the pinch. Moves after that
                            // neither drag nor zoom until the next ACTION_DOWN or a new second
                            // finger.
                            mode = NONE;

                            Log.d("20200903", "textviewCaption : touch : ACTION_POINTER_UP");
                            break;
                    }
                }

                return false;
            }
        });
        linearLayoutButtonCall = viewFragment.findViewById(R.id.linear_button_1);
        linearLayoutButtonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MainActivity activity = MainActivity.instance();
                if (activity == null) {
                    return;
                }

                // The number starts as the transcript's own. strFlag3 first holds flag3 with
                // separators stripped; after the branch below it is reused to carry the display
                // name.
                String number = myApp.contactTranscriptCaptionViewItem.getPhoneNumber();
                String strFlag3 = "";
                // If stripping flag3 throws, strFlag3 stays empty, which selects the phone-number
                // branch.
                try {
                    strFlag3 = PhoneNumberUtils.stripSeparators(myApp.contactTranscriptCaptionViewItem.getFlag3());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.cwd(TAG, "20221005 01 - number: " + number);
                Log.cwd(TAG, "20221005 01 - strFlag3: " + strFlag3);

                if (strFlag3 == null) {
                    strFlag3 = "";
                }

                // A non-empty flag3 takes priority: it becomes the keypad number, and its name
                // comes from a contact lookup. Otherwise the item's own number is used with its
                // stored name, falling back to a lookup when that name is empty or reading it
                // throws.
                if (strFlag3.length() >= 1) {
                    myApp.keypadTextViewPhoneNumber = myApp.contactTranscriptCaptionViewItem.getFlag3();
                    myApp.keypadTextViewPhoneName = activity.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.contactTranscriptCaptionViewItem.getFlag3()));
                    number = myApp.keypadTextViewPhoneNumber;
                    strFlag3 = myApp.keypadTextViewPhoneName;
                }
                else {
                    myApp.keypadTextViewPhoneNumber = myApp.contactTranscriptCaptionViewItem.getPhoneNumber();
                    try {
                        if (myApp.contactTranscriptCaptionViewItem.getPhoneName().length() > 0) {
                            myApp.keypadTextViewPhoneName = myApp.contactTranscriptCaptionViewItem.getPhoneName();
                        }
                        else {
                            myApp.keypadTextViewPhoneName = activity.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.contactTranscriptCaptionViewItem.getPhoneNumber()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApp.keypadTextViewPhoneName = activity.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.contactTranscriptCaptionViewItem.getPhoneNumber()));
                    }
                    number = myApp.keypadTextViewPhoneNumber;
                    strFlag3 = myApp.keypadTextViewPhoneName;
                }

                Log.cwd(TAG, "20221005 05 - number: " + myApp.keypadTextViewPhoneNumber);
                Log.cwd(TAG, "20221005 05 - name: " + myApp.keypadTextViewPhoneName);

                // Selecting the keypad tab switches screens. The keypad fields are filled 150ms
                // later on the activity's handler by finding the keypad fragment through its title
                // tag. If it is not found then, only logging runs, and myApp's keypad fields keep
                // the values set above.
                BottomNavigationView navView = activity.findViewById(R.id.nav_view);
                navView.setSelectedItemId(R.id.navigation_keypad);
                Log.cwd("OnBoarding", "20210517 - 027");

                final String numberF = number;
                final String strFlag3F = strFlag3;
                activity.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        KeypadFragment fragment = (KeypadFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.title_keypad));
                        if (fragment != null) {
                            // The keypad shows the number formatted through Lf_PhoneFormat, while
                            // myApp keeps the unformatted value.
                            fragment.setTextView_phoneNumber(Lf_PhoneFormat.number(numberF));
                            fragment.setTextView_phoneName(strFlag3F);

                            myApp.keypadTextViewPhoneNumber = numberF;
                            myApp.keypadTextViewPhoneName = strFlag3F;

                            Log.cwd(TAG, "20221005 02 - number: " + myApp.keypadTextViewPhoneNumber);
                            Log.cwd(TAG, "20221005 02 - name: " + myApp.keypadTextViewPhoneName);
                        }
                        else {
                            Log.cwd(TAG, "20221005 03 - number: " + myApp.keypadTextViewPhoneNumber);
                            Log.cwd(TAG, "20221005 03 - name: " + myApp.keypadTextViewPhoneName);
                        }
                    }
                }, 150);

                Log.cwd(TAG, "20221005 04 - number: " + myApp.keypadTextViewPhoneNumber);
                Log.cwd(TAG, "20221005 04 - name: " + myApp.keypadTextViewPhoneName);
            }
        });
        linearLayoutButtonEmail = viewFragment.findViewById(R.id.linear_button_2);
        linearLayoutButtonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MainActivity activity = MainActivity.instance();
                if (activity == null) {
                    return;
                }

                showAlertDialogSendEmail();
            }
        });
        imageViewButtonLockUnlock = viewFragment.findViewById(R.id.button3);
        linearLayoutButtonLockUnlock = viewFragment.findViewById(R.id.linear_button_3);
        linearLayoutButtonLockUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MainActivity activity = MainActivity.instance();
                if (activity == null) {
                    return;
                }

                // Toggles the keep flag between 0 and 1. Keeping gives the lock icon the theme's
                // selected background and the bgColor tint and makes the trash button unclickable.
                // Unkeeping restores the plain background and the textColor tint and makes trash
                // clickable again. onStart applies the same two looks from the stored flag.
                if (myApp.contactTranscriptCaptionViewItem.getKeepFlag() == 0) {
                    myApp.contactTranscriptCaptionViewItem.setKeepFlag(1);

                    TypedValue typedValueBackground = new TypedValue();
                    activity.getTheme().resolveAttribute(R.attr.caption_view_button_background_select, typedValueBackground, true);
                    imageViewButtonLockUnlock.setBackgroundResource(typedValueBackground.resourceId);

                    TypedValue typedValueColor = new TypedValue();
                    activity.getTheme().resolveAttribute(R.attr.bgColor, typedValueColor, true);
                    int bgColor = typedValueColor.data;
                    imageViewButtonLockUnlock.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
                    linearLayoutButtonTrash.setClickable(false);
                    imageViewButtonTrash.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);
                } else {
                    myApp.contactTranscriptCaptionViewItem.setKeepFlag(0);

                    TypedValue typedValueBackground = new TypedValue();
                    activity.getTheme().resolveAttribute(R.attr.caption_view_button_background, typedValueBackground, true);
                    imageViewButtonLockUnlock.setBackgroundResource(typedValueBackground.resourceId);

                    TypedValue typedValueColor = new TypedValue();
                    activity.getTheme().resolveAttribute(R.attr.textColor, typedValueColor, true);
                    int textColor = typedValueColor.data;
                    imageViewButtonLockUnlock.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    linearLayoutButtonTrash.setClickable(true);
                    imageViewButtonTrash.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                }
                // Passes only the new h_keep_flag, keyed by h_index and the item id, to
                // DBAdapter's updateTable, opening and closing the adapter around this single
                // update.
                DBAdapter dbAdapter = new DBAdapter(activity, null, "call");
                dbAdapter.open();
                ContentValues values = new ContentValues();
                values.put("h_keep_flag", myApp.contactTranscriptCaptionViewItem.getKeepFlag());
                dbAdapter.updateTable(values, "h_index", myApp.contactTranscriptCaptionViewItem.getId());
                dbAdapter.close();
                Log.cwd(TAG, "20210630 - myApp.captionViewItem.getId() : " + myApp.contactTranscriptCaptionViewItem.getId());
                Log.cwd(TAG, "20210630 - myApp.captionViewItem.getKeepFlag() : " + myApp.contactTranscriptCaptionViewItem.getKeepFlag());

                // Copies the flag to the first matching item in each list held by myApp and
                // refreshes that list's adapter. A list whose adapter is null is left untouched.
                if (myApp.adapter_recents != null) {
                    for (RecentsListItems item : myApp.recentsListItemsArrayList) {
                        if (item.getId().equals(myApp.contactTranscriptCaptionViewItem.getId())) {
                            item.setKeepFlag(myApp.contactTranscriptCaptionViewItem.getKeepFlag());
                            break;
                        }
                    }
                    myApp.adapter_recents.notifyDataSetChanged();
                }

                if (myApp.adapter_contactsTranscript != null) {
                    for (ContactsTranscriptListItems item : myApp.contactsTranscriptListItemsArrayList) {
                        if (item.getId().equals(myApp.contactTranscriptCaptionViewItem.getId())) {
                            item.setKeepFlag(myApp.contactTranscriptCaptionViewItem.getKeepFlag());
                            break;
                        }
                    }
                    myApp.adapter_contactsTranscript.notifyDataSetChanged();
                }
            }
        });
        imageViewButtonTrash = viewFragment.findViewById(R.id.button4);
        linearLayoutButtonTrash = viewFragment.findViewById(R.id.linear_button_4);
        // Taps arrive here only while the trash button is clickable, and keeping the transcript
        // turns that off.
        linearLayoutButtonTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogDelete();
            }
        });
        imageViewButtonBlock = viewFragment.findViewById(R.id.button5);
        linearLayoutButtonBlock = viewFragment.findViewById(R.id.linear_button_5);
        // Asks for confirmation before blocking. onStart hides this button when the number is
        // already on the block list or the entry is a system voicemail one.
        linearLayoutButtonBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogAddBlockList();
            }
        });

        return viewFragment;
    }

    /**
     * Forwards the Uri to mListener only while one is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        // Refills every view from the current items each time the fragment becomes visible. The
        // order is: toolbar shown and bottom navigation hidden, then photo, keep state, name,
        // times, caption text, caption font and size, abbreviation and block button.
        super.onStart();

        Log.d("20200729", "onResume");

        final MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);


        String phoneNumber = "";
        String phoneName = "";
        // If reading the number or name throws, it stays an empty string. The photo lookup then
        // returns null, and the name falls back to a contact lookup or the number.
        try {
            phoneNumber = PhoneNumberUtils.stripSeparators(myApp.contactsTranscriptListItems.getPhoneNumber());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            phoneName = myApp.contactsTranscriptListItems.getPhoneName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Long dateTimeStartLong = myApp.contactsTranscriptListItems.getDateTimeStart();
        Long dateTimeEndLong = myApp.contactsTranscriptListItems.getDateTimeEnd();
        // A missing time (≤ 0) borrows the other one. For example, start 0 and end 90,000 make
        // both 90,000, so the duration shows as 0:00. With both missing both become 0, which the
        // date code below reads as the epoch.
        if (dateTimeStartLong <= 0 && dateTimeEndLong <= 0) {
            dateTimeStartLong = (long) 0;
            dateTimeEndLong = (long) 0;
        } else if (dateTimeStartLong <= 0 && dateTimeEndLong > 0) {
            dateTimeStartLong = dateTimeEndLong;
        } else if (dateTimeStartLong > 0 && dateTimeEndLong <= 0) {
            dateTimeEndLong = dateTimeStartLong;
        }
        String dateTimeStart = String.valueOf(dateTimeStartLong);
        String dateTimeEnd = String.valueOf(dateTimeEndLong);

        // The contact's photo, if any, is shown cropped to a circle. The stream is closed right
        // after decoding. With no matching contact or photo the grey placeholder is used, which
        // the abbreviation block further down replaces again.
        InputStream inputStream = openPhoto(phoneNumber);
        if (inputStream != null) {
            Bitmap contactPhotoBitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (contactPhotoBitmap != null) {
                imageViewContactPic.setImageBitmap(bitmapSqureToCircle(contactPhotoBitmap));
            }
        } else {
            imageViewContactPic.setImageResource(R.drawable.ic_account_gray);
        }

        if (myApp.contactTranscriptCaptionViewItem.getKeepFlag() == 1) {

            TypedValue typedValueBackground = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.caption_view_button_background_select, typedValueBackground, true);
            imageViewButtonLockUnlock.setBackgroundResource(typedValueBackground.resourceId);

            TypedValue typedValueColor = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.bgColor, typedValueColor, true);
            int bgColor = typedValueColor.data;
            imageViewButtonLockUnlock.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
            linearLayoutButtonTrash.setClickable(false);
            imageViewButtonTrash.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);
        } else {

            TypedValue typedValueBackground = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.caption_view_button_background, typedValueBackground, true);
            imageViewButtonLockUnlock.setBackgroundResource(typedValueBackground.resourceId);

            TypedValue typedValueColor = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.textColor, typedValueColor, true);
            int textColor = typedValueColor.data;
            imageViewButtonLockUnlock.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            linearLayoutButtonTrash.setClickable(true);
            imageViewButtonTrash.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }

        // Name order: the item's stored name, then a contact lookup by the stripped number, then
        // the number formatted through Lf_PhoneFormat. phoneName keeps the looked-up name for the
        // initial drawn below.
        if (phoneName.length() > 0) {
            textViewDocInfo.setText(myApp.contactsTranscriptListItems.getPhoneName());
        } else {
            phoneName = activity.retrieveContactName(phoneNumber);
            if (phoneName.length() > 0) {
                textViewDocInfo.setText(phoneName);
            } else {
                textViewDocInfo.setText(Lf_PhoneFormat.number(phoneNumber));
            }
        }

        // Placeholder showing the raw start millis. The branches below overwrite it in every case
        // except one: the call falls in the current week but on a weekday after today's.
        textViewCallTime.setText(String.valueOf(dateTimeStart));

        textViewCallCaption.setText(myApp.contactsTranscriptListItems.getCaption());

        Date dateTime = new Date(Long.valueOf(dateTimeStart));
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());

        // Today and the call start are each split into year, month, week of year and day of week,
        // using the default calendar and time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int today_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        int week_of_year = calendar.get(Calendar.WEEK_OF_YEAR);
        int month_of_year = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(dateTime);
        int timestamp_of_week = calendar1.get(Calendar.DAY_OF_WEEK);
        int timestamp_week_of_year = calendar1.get(Calendar.WEEK_OF_YEAR);
        int timestamp_month_of_year = calendar1.get(Calendar.MONTH);
        int timestamp_year = calendar1.get(Calendar.YEAR);

        SimpleDateFormat sdfMonthDateTime = new SimpleDateFormat("MM/dd/yyyy     hh:mm:ss a", Locale.getDefault());
        // calendar is reused for the end time only after today's fields were read, so the
        // comparisons below still use today's values.
        Date dateTimeEndEtc = new Date(Long.valueOf(dateTimeEnd));
        calendar.setTime(dateTimeEndEtc);
        // Duration example: 3,725,000 ms gives 5 s, 2 min and 1 h, shown as " 1:02:05   ". 125,000
        // ms gives " 2:05   ". Zero or negative durations show " 0:00   ".
        Long duration_long = Long.valueOf(dateTimeEnd) - Long.valueOf(dateTimeStart);
        String duration_string = null;
        if (duration_long > 0) {
            int int_seconds = (int) (duration_long / 1000) % 60;
            int int_minutes = (int) ((duration_long / (1000 * 60)) % 60);
            int int_hours = (int) (duration_long / (1000 * 60 * 60));

            if (int_hours > 0) {
                int_minutes = (int_minutes % 60);
                duration_string = String.format(Locale.US, "%2d:%02d:%02d   ", int_hours, int_minutes, int_seconds);
            } else if (int_hours == 0) {
                duration_string = String.format(Locale.US, "%2d:%02d   ", int_minutes, int_seconds);
            }
        } else {
            duration_string = String.format(Locale.US, "%2d:%02d   ", 0, 0);
        }
        // Relative labels apply only when the call is in the current year, month and week. The
        // same weekday shows the today label, one day earlier the yesterday label, and earlier
        // days their weekday name, each followed by time and duration. Everything else, including
        // a call earlier this week but in the previous month, shows month/day/year with the time.
        if (((year == timestamp_year) && (month_of_year == timestamp_month_of_year)) && (week_of_year == timestamp_week_of_year)) {
            if (today_of_week == timestamp_of_week) {
                textViewCallTime.setText(getString(R.string.date_today) + "        " + sdf.format(dateTime) + "   " + duration_string);
            } else if (today_of_week > timestamp_of_week) {
                if ((today_of_week - timestamp_of_week) == 1) {
                    textViewCallTime.setText(getString(R.string.date_yesterday) + "    " + sdf.format(dateTime) + "   " + duration_string);
                } else {

                    if (timestamp_of_week == Calendar.SUNDAY) {
                        textViewCallTime.setText(getString(R.string.date_sunday) + "       " + sdf.format(dateTime) + "   " + duration_string);
                    } else if (timestamp_of_week == Calendar.MONDAY) {
                        textViewCallTime.setText(getString(R.string.date_monday) + "       " + sdf.format(dateTime) + "   " + duration_string);
                    } else if (timestamp_of_week == Calendar.TUESDAY) {
                        textViewCallTime.setText(getString(R.string.date_tuesday) + "      " + sdf.format(dateTime) + "   " + duration_string);
                    } else if (timestamp_of_week == Calendar.WEDNESDAY) {
                        textViewCallTime.setText(getString(R.string.date_wednesday) + "    " + sdf.format(dateTime) + "   " + duration_string);
                    } else if (timestamp_of_week == Calendar.THURSDAY) {
                        textViewCallTime.setText(getString(R.string.date_thursday) + "     " + sdf.format(dateTime) + "   " + duration_string);
                    } else if (timestamp_of_week == Calendar.FRIDAY) {
                        textViewCallTime.setText(getString(R.string.date_friday) + "       " + sdf.format(dateTime) + "   " + duration_string);
                    } else if (timestamp_of_week == Calendar.SATURDAY) {
                        textViewCallTime.setText(getString(R.string.date_saturday) + "     " + sdf.format(dateTime) + "   " + duration_string);
                    }
                }
            }
        } else {
            textViewCallTime.setText(sdfMonthDateTime.format(dateTime) + "   " + duration_string);
        }

        String selectedCaptionBackgroundColor = sharedPref.getString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");
        // With PREF_USE_SYSTEM_FONT on (its default), the caption is a fixed 21sp and textSize
        // keeps its old value, so the first pinch step moves from that value, e.g. 18 to 19, not
        // from the 21 on screen.
        int selectedCaptionFontSize = sharedPref.getInt("PREF_USER_FONT_SIZE", 18);
        Boolean selectedCaptionFontType = sharedPref.getBoolean("PREF_USE_SYSTEM_FONT", true);
        Boolean selectedCaptionBoldType = sharedPref.getBoolean("PREF_USE_BOLD_TEXT", false);
        Boolean selectedCaptionSerifType = sharedPref.getBoolean("PREF_USE_SERIF_FONT", false);
        Boolean selectedCaptionDyslexicType = sharedPref.getBoolean("PREF_USE_DYSLEXIC_FONT", false);

        if (selectedCaptionFontType) {
            textViewCallCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        } else {
            textSize = selectedCaptionFontSize;
            textViewCallCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedCaptionFontSize);
        }
        // Syncing previousTextFontSize with the shown size lets the pinch code tell a real step
        // from a clamped one.
        previousTextFontSize = textSize;
        Typeface systemFont = ResourcesCompat.getFont(activity, R.font.google_inter);
        Typeface typeface = null;
        // Font choice: dyslexic wins over serif, which wins over the Inter family. The bold flag
        // picks the bold face within the chosen family.
        if (selectedCaptionDyslexicType) {
            if (selectedCaptionBoldType) {
                typeface = ResourcesCompat.getFont(activity, R.font.opendyslexic_bold);
            }
            else {
                typeface = ResourcesCompat.getFont(activity, R.font.opendyslexic_regular);
            }
        }
        else if (selectedCaptionSerifType) {
            if (selectedCaptionBoldType) {
                typeface = ResourcesCompat.getFont(activity, R.font.notoserif_bold);
            }
            else {
                typeface = ResourcesCompat.getFont(activity, R.font.notoserif_regular);
            }
        }
        else {
            if (selectedCaptionBoldType) {
                typeface = ResourcesCompat.getFont(activity, R.font.google_inter_bold);
            }
            else {
                typeface = ResourcesCompat.getFont(activity, R.font.google_inter);
            }
        }
        textViewCallCaption.setTypeface(typeface);


        // Without a photo stream, the avatar becomes the abbreviation background with the name's
        // first character uppercased on top. A leading "#" is skipped, e.g. "#ab" shows "A". An
        // empty name leaves the letter text as it was.
        if (inputStream == null) {
            imageViewContactPic.setImageResource(R.drawable.ic_account_gray);
            imageViewContactPic.setColorFilter(null);
            imageViewContactPic.setImageResource(R.drawable.ic_account_gray_abbreviation);
            textViewCallPhoneNameAbbreviation.setVisibility(View.VISIBLE);
            if (phoneName.length() > 0) {
                textViewCallPhoneNameAbbreviation.setText(phoneName.substring(0, 1).toUpperCase());
            }
            if (phoneName.startsWith("#")) {
                if (phoneName.length() >= 2) {
                    textViewCallPhoneNameAbbreviation.setText(phoneName.substring(1, 2).toUpperCase());
                }
            }
        }

        // This applies only to outbound calls with a non-empty flag3. "Voicemail System" and
        // "System" (any case) disable and hide the block button. Any other flag3 is treated as a
        // number: the heading becomes "Voicemail from" plus the formatted number, and the
        // abbreviation ends as "VM". An exception here is logged and leaves the views as set so
        // far.
        try {
            if (myApp.contactsTranscriptListItems.getDirection() == ParameterID.MIPX_CALL_TYPE_OB) {
                if (myApp.contactsTranscriptListItems.getFlag3().length() > 0) {
                    if (myApp.contactsTranscriptListItems.getFlag3().equalsIgnoreCase("Voicemail System")) {
                        String flag3Tmep = myApp.captionUserNumber;
                        linearLayoutButtonBlock.setClickable(false);
                        imageViewButtonBlock.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);
                        linearLayoutButtonBlock.setVisibility(View.INVISIBLE);
                    } else if (myApp.contactsTranscriptListItems.getFlag3().equalsIgnoreCase("System")) {
                        String flag3Tmep = myApp.captionUserNumber;
                        linearLayoutButtonBlock.setClickable(false);
                        imageViewButtonBlock.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);
                        linearLayoutButtonBlock.setVisibility(View.INVISIBLE);
                    } else {
                        String strFlag3TempValue = PhoneNumberUtils.stripSeparators(myApp.contactsTranscriptListItems.getFlag3());
                        String strFlag3Temp = "Voicemail from\n" + Lf_PhoneFormat.number(myApp.contactsTranscriptListItems.getFlag3());
                        textViewDocInfo.setText(strFlag3Temp);
                        String name = activity.retrieveContactName(strFlag3TempValue);
                        imageViewContactPic.setColorFilter(null);
                        imageViewContactPic.setImageResource(R.drawable.ic_account_gray_abbreviation);
                        textViewCallPhoneNameAbbreviation.setVisibility(View.VISIBLE);
                        textViewCallPhoneNameAbbreviation.setText(name.substring(0, 1).toUpperCase());
                        if (name.startsWith("#")) {
                            if (name.length() >= 2) {
                                textViewCallPhoneNameAbbreviation.setText(name.substring(1, 2).toUpperCase());
                            }
                        }
                        textViewCallPhoneNameAbbreviation.setText("VM");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The number checked against the block list is flag3 when non-empty, else the item's phone
        // number, both with separators stripped. The block dialog picks it the same way.
        String blockNumber = "";
        if (myApp.contactTranscriptCaptionViewItem.getFlag3() != null) {
            if (myApp.contactTranscriptCaptionViewItem.getFlag3().length() >= 1) {
                blockNumber = PhoneNumberUtils.stripSeparators(myApp.contactTranscriptCaptionViewItem.getFlag3());
            }
        }
        if (blockNumber.length() == 0) {
            blockNumber = PhoneNumberUtils.stripSeparators(myApp.contactTranscriptCaptionViewItem.getPhoneNumber());
        }

        Log.cwd(TAG, "20220909 01 - myApp.blockListListItemsArrayList : " + myApp.blockListListItemsArrayList.size());
        // Numbers of 11 or more characters are cut to their last 10 before comparing, so
        // "12345678901" matches "2345678901". On any match the block button is made unclickable
        // and invisible.
        for (BlockListListItems item : myApp.blockListListItemsArrayList) {
            String strNumber = item.getStrPhoneNumber();
            String number = blockNumber;
            if (strNumber == null) {
                strNumber = "";
            }
            if (number == null) {
                number = "";
            }
            if (strNumber.length() >= 11) {
                int index = strNumber.length() - 10;
                strNumber = strNumber.substring(index);
            }
            if (number.length() >= 11) {
                int index = number.length() - 10;
                number = number.substring(index);
            }
            Log.cwd(TAG, "20220909 01 - blockNumber: " + strNumber + ", Number: " + number);
            if (strNumber.equalsIgnoreCase(number)) {
                linearLayoutButtonBlock.setClickable(false);
                imageViewButtonBlock.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);
                linearLayoutButtonBlock.setVisibility(View.INVISIBLE);

            }
        }
    }
    @Override
    public void onResume() {
        // Re-applies the toolbar each time the fragment resumes, including after returning from
        // the email chooser or the contact editor.
        super.onResume();
        setupToolbar();
    }
    @Override
    public void onStop() {
        // Hands the activity's chrome back. The bottom navigation becomes visible. The toolbar is
        // hidden when the keypad tab is selected, as after the call button, and shown otherwise.
        super.onStop();

        if (getActivity() == null) {
            return;
        }
        BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.VISIBLE);
        Toolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
        if (navView.getSelectedItemId() == R.id.navigation_keypad) {
            toolbar.setVisibility(View.GONE);
            Log.cwd(TAG, "20230426 03 toolbar.gone");
        }
        else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Sets up the activity's shared toolbar for this screen: back button and title only, bottom
     * navigation hidden, status bar coloured for the current night mode. Because the buttons are
     * shared, each call replaces the click listeners that other screens installed.
     */
    public void setupToolbar() {

        if (getActivity() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {

            clearLightStatusBar(getActivity());
        }

        final BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
        navView.setVisibility(View.GONE);


        LinearLayout linearlayout_toolbar_btn1 = getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearlayout_toolbar_btn1.setVisibility(View.VISIBLE);
        LinearLayout linearlayout_toolbar_btn2 = getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearlayout_toolbar_btn2.setVisibility(View.GONE);
        LinearLayout linearlayout_toolbar_btn3 = getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearlayout_toolbar_btn3.setVisibility(View.GONE);
        LinearLayout linearlayout_toolbar_btn4 = getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearlayout_toolbar_btn4.setVisibility(View.VISIBLE);

        AppCompatTextView toolbar_title1= getActivity().findViewById(R.id.toolbar_title1);
        toolbar_title1.setText(R.string.title_caption_view);

        AppCompatImageButton toolbar_btn1 = getActivity().findViewById(R.id.toolbar_btn1);
        toolbar_btn1.setVisibility(View.VISIBLE);
        toolbar_btn1.setImageResource(R.drawable.ic_back_indicator_001);
        // Back removes whatever fragment sits in nav_host_fragment, pops one back-stack entry if
        // there is one, lets the transcript list restore its own toolbar, and shows the bottom
        // navigation again. Deleting a transcript and doBackButton reuse this path through
        // performClick.
        toolbar_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                Fragment oldFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (oldFragment != null) {
                    // commitAllowingStateLoss lets the removal go through even after the
                    // activity's state has been saved.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(oldFragment).commitAllowingStateLoss();
                }
                try {
                    int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                    if (count > 0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                if (myApp.contactsTranscriptFragment != null) {
                    myApp.contactsTranscriptFragment.setupToolbar();
                }

                navView.setVisibility(View.VISIBLE);
            }
        });

        AppCompatImageButton toolbar_btn2 = getActivity().findViewById(R.id.toolbar_btn2);
        toolbar_btn2.setVisibility(View.INVISIBLE);

        AppCompatImageButton toolbar_btn3 = getActivity().findViewById(R.id.toolbar_btn3);
        toolbar_btn3.setVisibility(View.INVISIBLE);

        // Button 4 stays invisible; its listener only logs.
        AppCompatButton toolbar_btn4 = getActivity().findViewById(R.id.toolbar_btn4);
        toolbar_btn4.setVisibility(View.INVISIBLE);
        final AppCompatButton finalToolbar_btn1 = toolbar_btn4;
        finalToolbar_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.util.Log.d("20200729", "Contacts_toolbarButton1");
            }
        });
    }

    /**
     * On API 23 and later, explicit night mode gives a black bar with
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR cleared again and explicit day mode a white bar with it set.
     * Any other mode follows the system's night setting: black with that flag cleared again at
     * night, else white.
     */
    private void clearLightStatusBar(Activity activity) {
        final int bgColor;
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                bgColor = ContextCompat.getColor(activity, R.color.black);
                activity.getWindow().setStatusBarColor(bgColor);
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                bgColor = ContextCompat.getColor(activity, R.color.white);
                activity.getWindow().setStatusBarColor(bgColor);
            } else {
                // The night bits of uiMode come from the current configuration, so follow-system
                // and other modes track the device's dark theme.
                boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                bgColor = ContextCompat.getColor(activity, night ? R.color.black : R.color.white);
                activity.getWindow().setStatusBarColor(bgColor);
                if (night) {
                    View decorView1 = activity.getWindow().getDecorView();
                    decorView1.setSystemUiVisibility(decorView1.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                }
            }
        }
    }




    /**
     * Returns the photo stream of the first contact whose number matches. It returns null when the
     * number is null or empty, there is no MainActivity instance, READ_CONTACTS is missing, the
     * query gives no cursor or row, or anything throws. The contacts provider also gives null for
     * a contact without a photo. The caller must close the stream.
     */
    public InputStream openPhoto(String phoneNumber) {

        if (phoneNumber == null) {
            return null;
        }

        if (phoneNumber.length() <= 0) {
            return null;
        }

        try {
            final MainActivity activity = MainActivity.instance();
            if (activity == null) {
                return null;
            }

            Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] projection = new String[]{
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup._ID
            };
            String author = null;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            Cursor contacts = activity.getContentResolver().query(phoneUri, projection, null, null, null);
            if (contacts != null) {
                if (contacts.moveToFirst()) {
                    author = contacts.getString(contacts.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                }
                contacts.close();
            }
            else {
                return null;
            }

            if (author == null) {
                return null;
            } else {
                if (author != null) {
                    Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(author));
                    return ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(), person);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Starts from the default account drawable and returns it unless READ_CONTACTS is granted and
     * a contact matches with a readable photo. The loop walks every row, so the last matching
     * contact's id wins. Only IOException is caught.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};

        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_black_24dp);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return photo;
        }
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do{
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                }while(cursor.moveToNext());
            }cursor.close();
        }

        if(contactId == null){
            return photo;

        } else {
            try {
                Uri person = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));
                InputStream inputStream = ContactsContract.Contacts
                        .openContactPhotoInputStream(context.getContentResolver(), person);
                if (inputStream != null) {
                    photo = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return photo;
    }

    /**
     * Crops to a circle. An opaque circle of radius width/2 is drawn at the centre of a
     * transparent canvas, then SRC_IN keeps the source only where that circle is; only the
     * circle's opacity matters, not its colour. For a 200×100 bitmap the circle is 200px across,
     * so only the corners are trimmed.
     */
    public Bitmap bitmapSqureToCircle(Bitmap bitmap){
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Applies the same circular crop to a drawable resource decoded through the MainActivity
     * instance; returns null when there is no such instance.
     */
    public Bitmap bitmapSqureToCircle(int res){

        final MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return null;
        }

        Bitmap bitmapright = BitmapFactory.decodeResource(activity.getResources(), res);
        Bitmap output = Bitmap.createBitmap(bitmapright.getWidth(), bitmapright.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmapright.getWidth(), bitmapright.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmapright.getWidth() / 2, bitmapright.getHeight() / 2, bitmapright.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmapright, rect, rect, paint);
        return output;
    }

    /**
     * Returns the _ID of the first contact matching the number, or -1 when no row matches or the
     * query throws. The cursor is closed in finally on every path.
     */
    private static long getContactIDFromNumber(ContentResolver contentResolver, String phone) {

        Uri uri =
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));

        String[] projection = new String[] {ContactsContract.PhoneLookup._ID};

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor.moveToFirst()) {
                System.out.println("ContactID from number : " + cursor.getLong(
                        cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID)));
                return cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }


    public static void openContactToEditByNumber(Activity activity, String number) {

        final MainActivity activity1 = MainActivity.instance();
        if (activity1 == null) {
            return;
        }

        Log.d("20200827", "openContactToEditByNumber : " + number);

        try
        {
            Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = new String[]{
                    ContactsContract.PhoneLookup._ID
            };
            String author = null;

            if (ContextCompat.checkSelfPermission(activity1, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Cursor contacts = activity1.getContentResolver().query(phoneUri, projection, null, null, null);
            if (contacts != null) {
                contacts.moveToFirst();
                do {
                    author = contacts.getString(contacts.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                } while ((author == null || author.length() < 1) && contacts.moveToNext());
                contacts.close();
            }
            else {
                return;
            }

            if (author == null) {
                return;
            } else {
                if (author != null) {
                    String quickViewId = String.valueOf(author);
                    Log.d("20200827", "contactId : " + quickViewId);
                    Intent myIntent = new Intent(Intent.ACTION_EDIT, Uri.parse("content://contacts/people/" + quickViewId));
                    activity1.startActivity(myIntent);
                } else {
                    return;
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Oops there was a problem trying to open the contact :(", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds an email of the transcript: recipient from PREF_CaptionUserEmail, subject from name,
     * number, start time and duration, body from the caption text. Each field that throws on read
     * falls back to an empty string or the epoch, so the email is still built.
     */
    private void sendEmail() {
        Log.cwd("20211125", "Send email");

        final MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        String strSubject = "";
        String strCaptionLog = "";
        String contactName2 = "";
        String strUserEmail = "";
        String strCallerNumber = "";
        Date dateStart = new Date();
        Date dateEnd = new Date();

        try {
            contactName2 = myApp.contactTranscriptCaptionViewItem.getPhoneName();
        } catch (Exception e) {
            e.printStackTrace();
            contactName2 = "";
        }

        try {
            strCallerNumber = myApp.contactTranscriptCaptionViewItem.getPhoneNumber();
        } catch (Exception e) {
            e.printStackTrace();
            strCallerNumber = "";
        }

        try {
            strCaptionLog = myApp.contactTranscriptCaptionViewItem.getCaption();
        } catch (Exception e) {
            e.printStackTrace();
            strCaptionLog = "";
        }

        try {
            dateStart = new Date(myApp.contactTranscriptCaptionViewItem.getDateTimeStart());
        } catch (Exception e) {
            e.printStackTrace();
            dateStart = new Date(0);
        }
        try {
            dateEnd = new Date(myApp.contactTranscriptCaptionViewItem.getDateTimeEnd());
        } catch (Exception e) {
            e.printStackTrace();
            dateEnd = new Date(0);
        }

        SimpleDateFormat sdfDateTimeStart = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());

        // Example: a 65,000 ms call gives "01:05", and 3,725,000 ms gives " 1h 02:05".
        // Non-positive durations give "00:00".
        Long duration_long = dateEnd.getTime() - dateStart.getTime();
        String duration_string = "";
        if (duration_long > 0) {
            int int_seconds = (int) (duration_long / 1000) % 60;
            int int_minutes = (int) ((duration_long / (1000 * 60)) % 60);
            int int_hours = (int) (duration_long / (1000 * 60 * 60));

            if (int_hours > 0) {
                int_minutes = (int_minutes % 60);
                duration_string = String.format(Locale.getDefault(),"%2dh %02d:%02d", int_hours, int_minutes, int_seconds);
            } else if (int_hours == 0) {
                duration_string = String.format(Locale.getDefault(), "%02d:%02d", int_minutes, int_seconds);
            }
        } else {
            duration_string = String.format(Locale.getDefault(), "%02d:%02d", 0, 0);
        }

        // Subject example: name "Ann" and number "100" give "Ann<100>" followed by the start time
        // and "(01:05)". Without a name the subject starts with the number alone.
        if (contactName2.length() >= 1) {
            strSubject = contactName2 + "<" + strCallerNumber + ">";
        }
        else {
            strSubject = strCallerNumber;
        }
        strSubject += " " + sdfDateTimeStart.format(dateStart).trim() + " " + "(" + duration_string + ")";

        strUserEmail = sharedPref.getString("PREF_CaptionUserEmail", "name@email.com");

        String[] address = new String[]{strUserEmail};

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setDataAndType(Uri.parse("mailto:"), "text/plain");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, address);

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject);

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, strCaptionLog);
        emailIntent.setType("message/rfc822");

        // The chooser goes through requestLauncherSendEmail so that the result callback can hide
        // the keyboard. If launching throws ActivityNotFoundException, a toast is shown on the UI
        // thread.
        try {
            requestLauncherSendEmail.launch(Intent.createChooser(emailIntent, "Send mail..."));
            android.util.Log.d("20200811", "Finished sending email...");
        } catch (ActivityNotFoundException ex) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Euclidean distance between the first two pointers, e.g. (0,0) and (30,40) give 50. The event
     * must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the midpoint of the first two pointers in point, e.g. (0,0) and (30,40) give (15,20).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Asks before emailing, using a two-row list (YES, Cancel) in the shared alert_dialog layout.
     * Row 0 calls sendEmail, and either row dismisses the dialog. Back and outside taps cannot
     * cancel it, and its window background is made transparent.
     */
    private void showAlertDialogSendEmail() {
        final MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }
        MyApplication myApp = (MyApplication) activity.getApplicationContext();
        if (myApp == null) {
            return;
        }

        final int[] images = new int[]{
                R.drawable.ic_account_circle_black_24dp,
                R.drawable.ic_account_gray
        };
        final String[] text = new String[]{
                "YES",
                "Cancel"
        };

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 2; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", images[i]);
            listItem.put("text", text[i]);

            list.add(listItem);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View customLayout = activity.getLayoutInflater().inflate(R.layout.alert_dialog, null);
        builder.setView(customLayout);

        AppCompatTextView textView_alert_dialog = customLayout.findViewById(R.id.textview_alterdialog_title);
        textView_alert_dialog.setText("Send call transcript via email?");

        ListView listView = customLayout.findViewById(R.id.listview_alterdialog_list);

        final AlertDialog dialog = builder.create();

        SimpleAdapter adapter = new SimpleAdapter(activity, list, R.layout.dialogue_list_row, new String[]{"text"}, new int[]{R.id.alertDialogItemTextView});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                android.util.Log.d("20200815", "select index: " + position);
                switch (position) {
                    case 0:
                        sendEmail();
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Confirms permanent deletion. Row 0 deletes the database row, removes the transcript from the
     * list data and from recents, then leaves the screen by clicking the toolbar back button. Row
     * 1 only dismisses.
     */
    private void showAlertDialogDelete() {
        final MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }
        final MyApplication myApp = (MyApplication) activity.getApplicationContext();
        if (myApp == null) {
            return;
        }

        final int[] images = new int[]{
                R.drawable.ic_account_circle_black_24dp,
                R.drawable.ic_account_gray
        };
        final String[] text = new String[]{
                "YES",
                "Cancel"
        };

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 2; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", images[i]);
            listItem.put("text", text[i]);

            list.add(listItem);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View customLayout = activity.getLayoutInflater().inflate(R.layout.alert_dialog, null);
        builder.setView(customLayout);

        AppCompatTextView textView_alert_dialog = customLayout.findViewById(R.id.textview_alterdialog_title);
        textView_alert_dialog.setText("Permanently delete call transcript?");

        ListView listView = customLayout.findViewById(R.id.listview_alterdialog_list);

        final AlertDialog dialog = builder.create();

        SimpleAdapter adapter = new SimpleAdapter(activity, list, R.layout.dialogue_list_row, new String[]{"text"}, new int[]{R.id.alertDialogItemTextView});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                android.util.Log.d("20200815", "select index: " + position);

                final MainActivity activity = MainActivity.instance();
                if (activity == null) {
                    return;
                }

                switch (position) {
                    case 0:
                        DBAdapter dbAdapter = new DBAdapter(activity, null, "call");
                        dbAdapter.open();
                        dbAdapter.deleteTable("h_index", myApp.contactTranscriptCaptionViewItem.getId());
                        // VACUUM runs right after the delete, before the adapter is closed.
                        dbAdapter.execSQL("VACUUM");
                        dbAdapter.close();

                        // Only the first transcript with the same id is removed, and its former
                        // index is passed to notifyItemRemoved. When nothing matches, the adapter
                        // is left alone.
                        int index = -1;

                        for (int i=0; i < myApp.contactsTranscriptListItemsArrayList.size(); i++) {
                            if (myApp.contactsTranscriptListItemsArrayList.get(i).getId().equals(myApp.contactTranscriptCaptionViewItem.getId())) {
                                index = i;
                                myApp.contactsTranscriptListItemsArrayList.remove(i);
                                break;
                            }
                        }

                        Log.cwd(TAG, "20230531 01 - index123: " + index);
                        if (index != -1) {
                            myApp.adapter_contactsTranscript.notifyItemRemoved(index);
                        }

                        // Recents entries must match the stripped phone number. When the
                        // transcript's call index is non-empty they must also match that index.
                        // The first such entry is removed, and setting i to the size ends the
                        // loop; with an empty call index nothing is removed.
                        for (int i=0; i < myApp.recentsListItemsArrayList.size(); i++) {
                            RecentsListItems item = myApp.recentsListItemsArrayList.get(i);
                            if (item.getPhoneNumber().equalsIgnoreCase(PhoneNumberUtils.stripSeparators(myApp.contactTranscriptCaptionViewItem.getPhoneNumber()))) {
                                if (myApp.contactTranscriptCaptionViewItem.getCallIndex().length() != 0) {
                                    if (item.getCallIndex().equalsIgnoreCase(myApp.contactTranscriptCaptionViewItem.getCallIndex())) {
                                        myApp.recentsListItemsArrayList.remove(i);
                                        i = myApp.recentsListItemsArrayList.size();
                                    }
                                }
                            }
                        }


                        ((AppCompatImageButton)activity.findViewById(R.id.toolbar_btn1)).performClick();
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Confirms blocking. Row 0 chooses the number as onStart does and stores it on myApp with the
     * spam block type. It then calls ready_TCP_SET_NUMBER_CTRL on the shared TcpSetNumberCtrl,
     * unless the number is already on the block list.
     */
    private void showAlertDialogAddBlockList() {
        final MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }
        final MyApplication myApp = (MyApplication) activity.getApplicationContext();
        if (myApp == null) {
            return;
        }

        final int[] images = new int[]{
                R.drawable.ic_account_circle_black_24dp,
                R.drawable.ic_account_gray
        };
        final String[] text = new String[]{
                "YES",
                "Cancel"
        };

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 2; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", images[i]);
            listItem.put("text", text[i]);

            list.add(listItem);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View customLayout = activity.getLayoutInflater().inflate(R.layout.alert_dialog, null);
        builder.setView(customLayout);

        AppCompatTextView textView_alert_dialog = customLayout.findViewById(R.id.textview_alterdialog_title);
        textView_alert_dialog.setText("Block calls from this contact?");

        ListView listView = customLayout.findViewById(R.id.listview_alterdialog_list);

        final AlertDialog dialog = builder.create();

        SimpleAdapter adapter = new SimpleAdapter(activity, list, R.layout.dialogue_list_row, new String[]{"text"}, new int[]{R.id.alertDialogItemTextView});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                android.util.Log.d("20200815", "select index: " + position);

                final MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    return;
                }

                switch (position) {
                    case 0:

                        String blockNumber = "";

                        if (myApp.contactTranscriptCaptionViewItem.getFlag3() != null) {
                            if (myApp.contactTranscriptCaptionViewItem.getFlag3().length() >= 1) {
                                blockNumber = PhoneNumberUtils.stripSeparators(myApp.contactTranscriptCaptionViewItem.getFlag3());
                            }
                        }
                        if (blockNumber.length() == 0) {
                            blockNumber = PhoneNumberUtils.stripSeparators(myApp.contactTranscriptCaptionViewItem.getPhoneNumber());
                        }

                        myApp.blockPhoneNumber = blockNumber;
                        myApp.blockPhoneNumberType = ParameterID.MIPX_BLOCK_SPAM_PHONE;
                        // Uses the same last-10-character comparison as onStart. A match shows a
                        // warning dialog, dismisses the confirmation and returns before any
                        // request is made.
                        for (BlockListListItems blItem : myApp.blockListListItemsArrayList) {
                            String strNumber = blItem.getStrPhoneNumber();
                            String number = myApp.blockPhoneNumber;

                            if (strNumber == null) {
                                strNumber = "";
                            }
                            if (number == null) {
                                number = "";
                            }

                            if (strNumber.length() >= 11) {
                                int index = strNumber.length() - 10;
                                strNumber = strNumber.substring(index);
                            }
                            if (number.length() >= 11) {
                                int index = number.length() - 10;
                                number = number.substring(index);
                            }

                            if (strNumber.equalsIgnoreCase(number)) {
                                ma.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        android.app.AlertDialog.Builder builder;
                                        // The dialog theme depends on the API level: the Material
                                        // alert theme on API 21, the app's AlertDialogStyle1 from
                                        // 22 on, and the default below 21.
                                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                                            builder = new android.app.AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                        }
                                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                            builder = new android.app.AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                        }
                                        else {
                                            builder = new android.app.AlertDialog.Builder(ma);
                                        }

                                        builder.setTitle("Warning");

                                        String subjectString = ma.getString(R.string.warning);
                                        SpannableString stringCentered = new SpannableString(subjectString);
                                        stringCentered.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, subjectString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        // The centred spannable title replaces the plain "Warning"
                                        // title set just before it.
                                        builder.setTitle(stringCentered);

                                        builder.setMessage("\nThis number has already been added to your Block List.");

                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                        try {
                                            android.app.AlertDialog alertDialog = builder.create();
                                            Window window = alertDialog.getWindow();
                                            if (window != null) {
                                                window.setGravity(Gravity.CENTER);
                                            }

                                            alertDialog.show();
                                            // The message view can only be found after show(), so
                                            // its gravity is set afterwards. Any failure while
                                            // building or showing is logged.
                                            TextView textView = (TextView)alertDialog.findViewById(android.R.id.message);
                                            textView.setGravity(Gravity.START);
                                            alertDialog.setCancelable(false);
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                dialog.dismiss();
                                return;
                            }
                        }

                        // The TcpSetNumberCtrl is created on first use and stored on myApp so
                        // later blocks reuse it. An exception from it is logged, and the dialog
                        // still closes.
                        TcpSetNumberCtrl tcp_set_number_ctrl = myApp.getTcpSetNumberCtrl();
                        if (tcp_set_number_ctrl == null) {
                            tcp_set_number_ctrl = new TcpSetNumberCtrl(ma);
                            myApp.setTcpSetNumberCtrl(tcp_set_number_ctrl);
                        }
                        try {
                            tcp_set_number_ctrl.ready_TCP_SET_NUMBER_CTRL();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Receiver for the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Leaves the screen by clicking the toolbar back button, so fragment removal, back-stack pop
     * and navigation restore all happen in one place.
     */
    public void doBackButton() {
        final MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }
        ((AppCompatImageButton)activity.findViewById(R.id.toolbar_btn1)).performClick();
    }

}
