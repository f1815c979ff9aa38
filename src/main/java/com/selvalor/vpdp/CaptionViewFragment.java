/*
 * Shows one call caption record, myApp.captionViewItem, on a detail screen and offers actions on
 * it: load the number into the keypad tab, email the transcript, keep or unkeep it, delete it,
 * block it, and open or add the caller in contacts. onCreateView wires the views and listeners.
 * onStart fills in the name, avatar, time line and caption, and may rewrite the record's name and
 * flags in the call table. onResume adjusts the block button and the voicemail header. While
 * visible the fragment hides the activity's bottom navigation, and pinching the caption steps its
 * text size and saves it to preferences.
 */
package com.selvalor.vpdp;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link CaptionViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CaptionViewFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys under which newInstance stores its two strings and onCreate reads them back
     * into mParam1 and mParam2.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * onButtonPressed forwards a Uri to this listener only when it is non-null; onDetach sets it
     * back to null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Root view inflated in onCreateView and handed back to the framework; every view field below
     * is looked up from it.
     */
    private View viewFragment;

    /**
     * Application object shared between screens. Its captionViewItem is the record shown here, and
     * it must be set before onStart runs, since onStart and most listeners read it without a null
     * check.
     */
    private MyApplication myApp;

    /**
     * The "preferences" file. The pinch handler writes font settings to it, onStart reads the font
     * settings back, and sendEmail reads the recipient address from it.
     */
    private SharedPreferences sharedPref;

    private static final String TAG = "CaptionViewFragment";

    private ConstraintLayout constraintLayout;

    private ConstraintLayout constraintLayout100;
    /**
     * Header views: the letter badge drawn over the avatar, the avatar image, the name or number
     * line, the time and duration line, and the caption body.
     */
    private AppCompatTextView textViewCallPhoneNameAbbreviation;
    private AppCompatImageView imageViewContactPic;
    private AppCompatTextView textViewDocInfo;
    private AppCompatTextView textViewCallTime;
    private AppCompatTextView textViewCallCaption;

    private ConstraintLayout constraintLayout200;
    private LinearLayoutCompat linearLayoutButtonCall;
    private LinearLayoutCompat linearLayoutButtonEmail;

    /**
     * Each action button is a LinearLayoutCompat that receives the click, plus the
     * AppCompatImageView inside it that is tinted to show the normal, selected or disabled look.
     */
    private LinearLayoutCompat linearLayoutButtonLockUnlock;
    private AppCompatImageView imageViewButtonLockUnlock;
    private LinearLayoutCompat linearLayoutButtonTrash;
    private AppCompatImageView imageViewButtonTrash;
    private LinearLayoutCompat linearLayoutButtonBlock;
    private AppCompatImageView imageViewButtonBlock;
    private AppCompatImageView imageViewAddContact;
    private ConstraintLayout constraintLayout300;

    /**
     * Finger spacing, in pixels, at which the caption size last stepped. Zero means no baseline
     * yet, and the first ZOOM move only records the spacing. It is not reset when the fingers
     * lift, so a later pinch is measured against the spacing where the previous one last stepped.
     */
    private float fontScale = 0;
    /**
     * During a pinch, matrix is reset to savedMatrix, which was copied when the second finger went
     * down, and then scaled by newDist / oldDist about mid, the midpoint of the two fingers.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    PointF start = new PointF();
    PointF mid = new PointF();

    // The 3 states (events) which the user is trying to perform
    static final int NONE = 0;
    /**
     * DRAG is set on any first-finger down or up. ZOOM is set only when a second finger lands more
     * than 5 px from the first. NONE is set when a non-primary finger lifts.
     */
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    /**
     * Start and end of a one-finger stroke on the caption. x1 and y1 are set on ACTION_DOWN; x2
     * and y2 are set on each DRAG move and on ACTION_UP, where dx and dy become end minus start.
     * For example, down at (100,300) and up at (40,310) give dx = -60 and dy = 10.
     */
    public float x1 = 0;
    public float x2 = 0;
    public float y1 = 0;
    public float y2 = 0;
    public float dx = 0;
    public float dy = 0;

    // Remember some things for zooming
    float oldDist = 1f;

    /**
     * Caption size in sp changed by pinching. It starts at 18 and onStart sets it from the saved preference.
     * previousTextFontSize is the last size applied, used to skip redraws and writes when clamping
     * leaves the size unchanged.
     */
    public int textSize = 18;
    public int previousTextFontSize = textSize;
    /**
     * Bounds in sp for the pinch steps, 18 to 50, plus the size used when the system-font
     * preference is on. They are static, so every instance shares them.
     */
    private static int textSizeMinimum = 18;
    private static int textSizeMaximum = 50;
    private static int textSizeDefault = 18;

    /**
     * Kept public and empty because the framework re-creates fragments through the no-argument
     * constructor; arguments go through newInstance instead.
     */
    public CaptionViewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CaptionViewFragment.
     */
    public static CaptionViewFragment newInstance(String param1, String param2) {
        CaptionViewFragment fragment = new CaptionViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the plain constructor, and both
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        viewFragment = inflater.inflate(R.layout.fragment_caption_view, container, false);

        // Without a host activity or a live MainActivity, the bare layout is returned with no
        // listeners wired and myApp left null.
        if (getActivity() == null) {
            return viewFragment;
        }

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return viewFragment;
        }

        myApp = (MyApplication)getActivity().getApplicationContext();
        // Registers this fragment on the application object so other code can reach the visible
        // caption screen; onDetach clears the reference.
        myApp.captionViewFragment = this;

        sharedPref = getActivity().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        constraintLayout = (ConstraintLayout)viewFragment.findViewById(R.id.constraint01);
        // A clickable root consumes touches on empty areas, so they do not fall through to views
        // beneath the fragment.
        constraintLayout.setClickable(true);

        constraintLayout100 = (ConstraintLayout)viewFragment.findViewById(R.id.constraint100);

        // Clickability is set from whether READ_CONTACTS is granted. The click handler below
        // re-checks the grant itself and returns without querying when it is missing.
        constraintLayout100.setClickable(true);
        if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            constraintLayout100.setClickable(false);
        } else {
            constraintLayout100.setClickable(true);
        }

        // Looks up the caller's separator-stripped number in PhoneLookup and takes the first row
        // with a non-zero CONTACT_ID. A match opens that contact in an edit screen. No match, a
        // null cursor or an empty cursor opens the insert-contact screen with the number prefilled
        // as a mobile phone.
        constraintLayout100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri queryUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getPhoneNumber())));

                if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // Rows are sorted by display name, so when several contacts share the number, the
                // first one in that order with a non-zero id wins.
                Cursor cursor = ma.getContentResolver().query(queryUri, null, null, null, "display_name ASC");
                long idContact = 0;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        try {
                            do {
                                int columnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.CONTACT_ID);
                                // A missing column falls back to index 0 instead of throwing.
                                if (columnIndex < 0) {
                                    columnIndex = 0;
                                }
                                idContact = cursor.getLong(columnIndex);
                                // Rows with id 0 are skipped. idContact stays 0 only if every row
                                // has id 0, which leads to the insert screen.
                                if (idContact != 0) {
                                    break;
                                }

                            } while (cursor.moveToNext());
                        } catch (Exception e) {
                            // A read error closes the cursor here and goes straight to the insert
                            // screen. The return keeps control from reaching the second close
                            // after the loop.
                            e.printStackTrace();

                            cursor.close();

                            ma.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                                    contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                    contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getPhoneNumber()));
                                    contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                                    ma.startActivity(contactIntent);
                                }
                            });

                            return;
                        }
                    }

                    cursor.close();
                }

                // Copied into a final local because the anonymous Runnable can capture only
                // effectively final variables, and idContact is reassigned in the loop.
                final long idContact1 = idContact;
                if (idContact != 0) {
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            Uri uri  = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, idContact1);
                            intent.setData(uri);
                            ma.startActivity(intent);
                        }
                    });
                } else {
                    ma.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                            contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                            contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getPhoneNumber()));
                            contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                            ma.startActivity(contactIntent);
                        }
                    });
                }
            }
        });

        // A long press gives a 150 ms vibration, using VibrationEffect on API 26 and up and the
        // older duration call below it. It then copies the stripped number as plain text and shows
        // a centered toast. Returning true consumes the press, so the click listener does not also
        // fire.
        constraintLayout100.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final MainActivity activity = MainActivity.instance();
                if (activity == null) {
                    return false;
                }

                Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(150);
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text", PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getPhoneNumber()));
                        clipboard.setPrimaryClip(clip);

                        Toast toast = Toast.makeText(activity.getApplicationContext(), "Number copied to clipboard", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });

                return true;
            }
        });

        setupToolbar();

        textViewCallPhoneNameAbbreviation = (AppCompatTextView)viewFragment.findViewById(R.id.textviewCallPhoneNameAbbreviation);
        imageViewContactPic = (AppCompatImageView)viewFragment.findViewById(R.id.imageviewContactPic);
        textViewDocInfo = (AppCompatTextView)viewFragment.findViewById(R.id.textviewDocInfo);
        textViewCallTime = (AppCompatTextView)viewFragment.findViewById(R.id.textviewCallTimeInfo);
        textViewCallCaption = (AppCompatTextView)viewFragment.findViewById(R.id.textviewCallCaption);



        // Auto-link turns web addresses, email addresses and phone numbers in the caption into
        // ClickableSpans when text is set. The TextViewLinkHandler installed next inspects those
        // spans on each tap.
        textViewCallCaption.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        // Phone-number links are routed into onLinkClick; web and email links are left to the
        // standard LinkMovementMethod behaviour.
        textViewCallCaption.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(final String link) {
                final MainActivity activity = MainActivity.instance();
                if (activity == null) {
                    return;
                }

                Log.cwd(TAG, "20220208 - onLinkClick: " + link);

                // The name is looked up from the separator-stripped link, while the number is
                // stored in the form Lf_PhoneFormat.number returns. The keypad screen reads both
                // from the application object.
                myApp.keypadTextViewPhoneName = activity.retrieveContactName(PhoneNumberUtils.stripSeparators(link));
                myApp.keypadTextViewPhoneNumber = Lf_PhoneFormat.number(link);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity activity = MainActivity.instance();
                        if (activity == null) {
                            return;
                        }

                        // Removes whatever fragment occupies R.id.content and pops one back-stack
                        // entry before switching to the keypad tab. commitAllowingStateLoss lets
                        // the removal go through after state is saved, and the catch absorbs the
                        // IllegalStateException popBackStackImmediate throws in that state.
                        Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
                        if (currentFragment != null) {
                            activity.getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
                        }

                        try {
                            if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                activity.getSupportFragmentManager().popBackStackImmediate();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        BottomNavigationView bottomNavigationView = (BottomNavigationView)activity.findViewById(R.id.nav_view);
                        bottomNavigationView.setSelectedItemId(R.id.navigation_keypad);

                        Log.cwd(TAG, "20220208 - phoneNumber: " + myApp.keypadTextViewPhoneNumber);
                    }
                });

            }
        });





        // Tracks one-finger strokes and two-finger pinches on the caption. Every path returns
        // false, so the TextView still receives each event for scrolling and link taps.
        textViewCallCaption.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (view.getId() == R.id.textviewCallCaption) {

                    // ACTION_MASK strips the pointer-index bits, so ACTION_POINTER_DOWN and
                    // ACTION_POINTER_UP match whichever finger caused them.
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            mode = DRAG;
                            Log.d("20200903", "textviewCaption : touch : ACTION_DOWN");

                            x1 = motionEvent.getX();
                            y1 = motionEvent.getY();

                            break;

                        case MotionEvent.ACTION_UP:
                            mode = DRAG;
                            Log.d("20200903", "textviewCaption : touch : ACTION_UP");

                            x2 = motionEvent.getX();
                            y2 = motionEvent.getY();

                            dx = x2 - x1;
                            dy = y2 - y1;

                            break;

                        case MotionEvent.ACTION_POINTER_UP:
                            mode = NONE;
                            Log.d("20200903", "textviewCaption : touch : ACTION_POINTER_UP");

                            break;

                        case MotionEvent.ACTION_MOVE:
                            Log.d("20200903", "textviewCaption : touch : ACTION_MOVE");

                            if (mode == DRAG) {
                                x2 = motionEvent.getX();
                                y2 = motionEvent.getY();

                            } else if (mode == ZOOM) {
                                float newDist = spacing(motionEvent);
                                // Only spacings above 5 px rescale the matrix; the font stepping
                                // below runs either way.
                                if (newDist > 5f) {

                                    matrix.set(savedMatrix);
                                    float scale = newDist / oldDist;
                                    matrix.postScale(scale, scale, mid.x, mid.y);
                                }

                                // The first ZOOM move seen while fontScale is zero only stores the
                                // current spacing as the baseline.
                                if (fontScale == 0) {
                                    fontScale = newDist;
                                } else {

                                    // Spreading the fingers at least 60 px past the baseline
                                    // raises the size by 1 sp. With baseline 200 and newDist 265,
                                    // diff is 65, so 18 becomes 19, the caption redraws, the size
                                    // is saved and the baseline moves to 265. Smaller changes do
                                    // nothing, so one long pinch can step several times.
                                    if (fontScale < newDist) {
                                        float diff = newDist - fontScale;
                                        if (diff >= 60) {
                                            textSize++;

                                            // Clamped at 50 sp. If the clamp leaves the size where
                                            // it was (50 stays 50), the handler returns before
                                            // redrawing, saving or moving the baseline.
                                            if (textSize >= textSizeMaximum) {
                                                textSize = textSizeMaximum;
                                            }

                                            if (previousTextFontSize == textSize) {
                                                return false;
                                            }

                                            textViewCallCaption.setTextSize((float) textSize);
                                            textViewCallCaption.invalidate();

                                            Log.choi("CaptionViewActivity", "DB:      pinch zooming: Up: " + textSize);

                                            fontScale = newDist;

                                            // Saving also turns the system-font preference off, so
                                            // onStart applies this size next time instead of the
                                            // 18 sp default.
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            editor.putBoolean("PREF_USE_SYSTEM_FONT", false);
                                            editor.putInt("PREF_USER_FONT_SIZE", textSize);
                                            editor.apply();

                                            previousTextFontSize = textSize;
                                        }
                                    } else {
                                        // Pinching in mirrors the step up: at least 60 px closer
                                        // than the baseline lowers the size by 1 sp, clamped at
                                        // 18. With baseline 300 and newDist 230, diff is 70, so 25
                                        // becomes 24.
                                        float diff = fontScale - newDist;
                                        if (diff >= 60) {
                                            textSize--;

                                            if (textSize <= textSizeMinimum) {
                                                textSize = textSizeMinimum;
                                            }

                                            if (previousTextFontSize == textSize) {
                                                return false;
                                            }

                                            textViewCallCaption.setTextSize((float) textSize);
                                            textViewCallCaption.invalidate();

                                            Log.choi("CaptionViewActivity", "DB:      pinch zooming: Donw: " + textSize);

                                            fontScale = newDist;

                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            editor.putBoolean("PREF_USE_SYSTEM_FONT", false);
                                            editor.putInt("PREF_USER_FONT_SIZE", textSize);
                                            editor.apply();

                                            previousTextFontSize = textSize;
                                        }
                                    }
                                }
                            }

                            break;

                        case MotionEvent.ACTION_POINTER_DOWN:
                            Log.d("20200903", "textviewCaption : touch : ACTION_POINTER_DOWN");

                            // Records the starting spacing and the midpoint when a second finger
                            // lands. ZOOM is entered only when the fingers are more than 5 px
                            // apart; otherwise mode keeps its previous value.
                            oldDist = spacing(motionEvent);

                            if (oldDist > 5f) {
                                savedMatrix.set(matrix);
                                midPoint(mid, motionEvent);
                                mode = ZOOM;
                            }

                            break;
                    }
                }

                return false;
            }
        });





        // Loads the number into the keypad tab instead of dialing. A non-empty flag3 takes
        // priority over the record's phone number and gets its name from the contacts lookup.
        // Otherwise the record's own name is used when non-empty, with the contacts lookup as
        // fallback, including when getPhoneName throws.
        linearLayoutButtonCall = (LinearLayoutCompat)viewFragment.findViewById(R.id.linear_button_1);
        linearLayoutButtonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MainActivity activity = MainActivity.instance();
                if (activity == null) {
                    return;
                }

                String strPhoneNumber = myApp.captionViewItem.getPhoneNumber();
                String strFlag3;
                // Any exception here counts as an empty flag3, which sends control to the record's
                // phone number.
                try {
                    strFlag3 = PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getFlag3());
                } catch (Exception e) {
                    e.printStackTrace();
                    strFlag3 = "";
                }

                final String strPhoneNumber_f;
                final String strPhoneName_f;

                if (strFlag3 != null && strFlag3.length() >= 1) {
                    myApp.keypadTextViewPhoneNumber = myApp.captionViewItem.getFlag3();
                    myApp.keypadTextViewPhoneName = activity.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getFlag3()));

                    strPhoneNumber_f = myApp.keypadTextViewPhoneNumber;
                    strPhoneName_f = myApp.keypadTextViewPhoneName;

                } else {
                    myApp.keypadTextViewPhoneNumber = myApp.captionViewItem.getPhoneNumber();

                    try {
                        if (myApp.captionViewItem.getPhoneName().length() > 0) {
                            myApp.keypadTextViewPhoneName = myApp.captionViewItem.getPhoneName();
                        } else {
                            myApp.keypadTextViewPhoneName = activity.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getPhoneNumber()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApp.keypadTextViewPhoneName = activity.retrieveContactName(PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getPhoneNumber()));
                    }

                    strPhoneNumber_f = myApp.keypadTextViewPhoneNumber;
                    strPhoneName_f = myApp.keypadTextViewPhoneName;
                }

                // The tab is switched first. After 150 ms, on the activity's handler, the keypad
                // fragment is found by its title tag and filled with the formatted number and the
                // name. If it is not found then, the two myApp fields still hold the values.
                BottomNavigationView bottomNavigationView = (BottomNavigationView)activity.findViewById(R.id.nav_view);
                bottomNavigationView.setSelectedItemId(R.id.navigation_keypad);

                Log.cwd("OnBoarding", "20210517 - 027");

                activity.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeypadFragment keypadFragment1 = (KeypadFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.title_keypad));
                        if (keypadFragment1 != null) {
                            keypadFragment1.setTextView_phoneNumber(Lf_PhoneFormat.number(strPhoneNumber_f));
                            keypadFragment1.setTextView_phoneName(strPhoneName_f);
                        }
                    }
                }, 150);
            }
        });

        linearLayoutButtonEmail = (LinearLayoutCompat)viewFragment.findViewById(R.id.linear_button_2);
        // Only asks for confirmation; sendEmail runs when the first dialog row is chosen.
        linearLayoutButtonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    return;
                }

                showAlertDialogSendEmail();
            }
        });

        imageViewButtonLockUnlock = (AppCompatImageView)viewFragment.findViewById(R.id.button3);
        linearLayoutButtonLockUnlock = (LinearLayoutCompat)viewFragment.findViewById(R.id.linear_button_3);
        // Flips keepFlag between 0 and 1. A kept record gets the selected background with a
        // bgColor tint and an unclickable delete button. An unkept record gets the normal
        // background, a textColor tint and a clickable delete button. onStart applies the same two
        // looks when the screen opens.
        linearLayoutButtonLockUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MainActivity activity = MainActivity.instance();
                if (activity == null) {
                    return;
                }

                if (myApp.captionViewItem.getKeepFlag() == 0) {
                    myApp.captionViewItem.setKeepFlag(1);

                    TypedValue typedValue = new TypedValue();
                    activity.getTheme().resolveAttribute(R.attr.caption_view_button_background_select, typedValue, true);
                    imageViewButtonLockUnlock.setBackgroundResource(typedValue.resourceId);

                    TypedValue typedValue2 = new TypedValue();
                    activity.getTheme().resolveAttribute(R.attr.bgColor, typedValue2, true);
                    int color = typedValue2.data;
                    imageViewButtonLockUnlock.setColorFilter(color, PorterDuff.Mode.SRC_IN);

                    linearLayoutButtonTrash.setClickable(false);
                    imageViewButtonTrash.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);

                } else {
                    myApp.captionViewItem.setKeepFlag(0);

                    TypedValue typedValue = new TypedValue();
                    activity.getTheme().resolveAttribute(R.attr.caption_view_button_background, typedValue, true);
                    imageViewButtonLockUnlock.setBackgroundResource(typedValue.resourceId);

                    TypedValue typedValue2 = new TypedValue();
                    activity.getTheme().resolveAttribute(R.attr.textColor, typedValue2, true);
                    int color = typedValue2.data;
                    imageViewButtonLockUnlock.setColorFilter(color, PorterDuff.Mode.SRC_IN);

                    linearLayoutButtonTrash.setClickable(true);
                    imageViewButtonTrash.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }

                // The new flag is written to the call-table row whose h_index equals the record
                // id, then the recents adapter is told to redraw.
                DBAdapter dbAdapter = new DBAdapter(activity, null, "call");
                dbAdapter.open();

                ContentValues contentValues = new ContentValues();
                contentValues.put("h_keep_flag", myApp.captionViewItem.getKeepFlag());

                dbAdapter.updateTable(contentValues, "h_index", myApp.captionViewItem.getId());
                dbAdapter.close();

                Log.cwd(TAG, "20210630 - myApp.captionViewItem.getId() : " + myApp.captionViewItem.getId());
                Log.cwd(TAG, "20210630 - myApp.captionViewItem.getKeepFlag() : " + myApp.captionViewItem.getKeepFlag());

                if (myApp.adapter_recents != null) {
                    myApp.adapter_recents.notifyDataSetChanged();
                }
            }
        });

        imageViewButtonTrash = (AppCompatImageView)viewFragment.findViewById(R.id.button4);
        linearLayoutButtonTrash = (LinearLayoutCompat)viewFragment.findViewById(R.id.linear_button_4);
        // The lock toggle and onStart make this button unclickable while the record is kept; the
        // dialog itself does not check keepFlag.
        linearLayoutButtonTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialogDelete();
            }
        });

        imageViewButtonBlock = (AppCompatImageView)viewFragment.findViewById(R.id.button5);
        linearLayoutButtonBlock = (LinearLayoutCompat)viewFragment.findViewById(R.id.linear_button_5);
        // Opens the block confirmation. onResume hides this button when the number is already on
        // the block list or the record is a system voicemail.
        linearLayoutButtonBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialogAddBlockList();
            }
        });

        imageViewAddContact = (AppCompatImageView)viewFragment.findViewById(R.id.imageview_addcontact);
        return viewFragment;
    }

    /**
     * Forwards the Uri to the listener when one is set and does nothing otherwise.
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
        // Clears the listener and the application's reference to this fragment, so other code
        // stops reaching a detached screen. myApp is still null if onCreateView returned early,
        // hence the check.
        super.onDetach();
        try {
            mListener = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (myApp != null) {
            try {
                myApp.captionViewFragment = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        // Fills the whole screen from myApp.captionViewItem each time the fragment becomes
        // visible: name, number and avatar, the time line with duration, the caption, the
        // keep-button look and the caption font.
        super.onStart();

        Log.d("20200729", "onStart");

        final MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // In forced day mode the activity's clearLightStatusBar is called; in any other night-mode
        // setting, its setLightStatusBar.
        if (AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_NO) {
            ma.clearLightStatusBar(getActivity());
        } else {
            ma.setLightStatusBar(getActivity());
        }

        // Shows the activity's shared toolbar and hides the bottom navigation while this screen is
        // up; onStop reverses both.
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        BottomNavigationView bottomNavigationView = (BottomNavigationView)getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.GONE);

        String strPhoneNumber = "";

        String strCallLogDBPhoneName = "";

        try {
            strCallLogDBPhoneName = myApp.captionViewItem.getPhoneName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.cwd(TAG, "20220622 - 001 - 001 strCallLogDBPhoneName : " + strCallLogDBPhoneName);
        Log.cwd(TAG, "20220622 - 001 - 002 strCallLogDBPhoneName : " + strCallLogDBPhoneName);

        // Null and "-" both count as no stored name.
        if (strCallLogDBPhoneName == null) {
            strCallLogDBPhoneName = "";
        }

        if (strCallLogDBPhoneName.equalsIgnoreCase("-")) {
            strCallLogDBPhoneName = "";
        }

        // A stored name of Robo Call, in any case, resets flag1, flag2 and flag3 to 0, 0L and
        // empty, both in the call-table row with this h_index and in the in-memory record, and is
        // then treated as no name. Because flag3 becomes empty, the number shown below comes from
        // getPhoneNumber.
        if (strCallLogDBPhoneName.equalsIgnoreCase("Robo Call")) {
            DBAdapter dbAdapter = new DBAdapter(ma, null, "call");
            dbAdapter.open();

            ContentValues contentValues = new ContentValues();
            contentValues.put("h_flag1", 0);
            contentValues.put("h_flag2", 0L);
            contentValues.put("h_flag3", "");
            dbAdapter.updateTable(contentValues, "h_index", myApp.captionViewItem.getId());
            dbAdapter.close();

            myApp.captionViewItem.setFlag1(0);
            myApp.captionViewItem.setFlag2(0L);
            myApp.captionViewItem.setFlag3("");

            strCallLogDBPhoneName = "";
        }

        // Same reset for a stored name of Potential Spam.
        if (strCallLogDBPhoneName.equalsIgnoreCase("Potential Spam")) {
            DBAdapter dbAdapter = new DBAdapter(ma, null, "call");
            dbAdapter.open();

            ContentValues contentValues = new ContentValues();
            contentValues.put("h_flag1", 0);
            contentValues.put("h_flag2", 0L);
            contentValues.put("h_flag3", "");
            dbAdapter.updateTable(contentValues, "h_index", myApp.captionViewItem.getId());
            dbAdapter.close();

            myApp.captionViewItem.setFlag1(0);
            myApp.captionViewItem.setFlag2(0L);
            myApp.captionViewItem.setFlag3("");

            strCallLogDBPhoneName = "";
        }

        Log.cwd(TAG, "20220622 - 001 - 003 strCallLogDBPhoneName : " + strCallLogDBPhoneName);

        // This is the only null check on captionViewItem in onStart; the lines after it
        // dereference the record directly.
        try {
            if (myApp.captionViewItem != null) {
                strPhoneNumber  = myApp.captionViewItem.getPhoneNumber();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        strPhoneNumber = PhoneNumberUtils.stripSeparators(strPhoneNumber);

        // Only a fallback text for the time view; the date logic further down replaces it in most
        // cases.
        long TimeStamp = 0;

        Long startTimeInMillis = myApp.captionViewItem.getDateTimeStart();
        Long endTimeInMillis = myApp.captionViewItem.getDateTimeEnd();
        // Normalises missing times: a value of zero or less is replaced by the other one. Start 0
        // and end 1700 give start = end = 1700 and a zero duration. When both are missing, both
        // become 0, which later formats as the epoch.
        if (startTimeInMillis <= 0 && endTimeInMillis <= 0) {
            startTimeInMillis = (long) 0;
            endTimeInMillis = (long) 0;
        } else if (startTimeInMillis <= 0 && endTimeInMillis > 0) {
            startTimeInMillis = endTimeInMillis;
            TimeStamp = endTimeInMillis;
        } else if (startTimeInMillis > 0 && endTimeInMillis <= 0) {
            endTimeInMillis = startTimeInMillis;
            TimeStamp = startTimeInMillis;
        } else {
            TimeStamp = startTimeInMillis;
        }

        String strPhoneName = "";

        // A non-empty flag3 replaces the record's number as the one shown and looked up. The exact
        // value System is special: it gets the fixed name Voice Mail System and no contacts
        // lookup.
        if (myApp.captionViewItem.getFlag3().length() > 0) {
            if (myApp.captionViewItem.getFlag3().equalsIgnoreCase("System")) {
                strPhoneNumber = PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getFlag3());
                strPhoneName = "Voice Mail System";
            } else {
                strPhoneNumber = PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getFlag3());
                strPhoneName = ma.retrieveContactName(strPhoneNumber);
            }
        } else {
            strPhoneNumber = PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getPhoneNumber());
            strPhoneName = ma.retrieveContactName(strPhoneNumber);
        }

        // Applies only when the contacts lookup found a name and the record also carries one. If
        // the record's name is "-" or differs from the looked-up name ignoring case, and flag3 is
        // empty, the matching recents entry is renamed.
        if (strPhoneName.length() >= 1 && myApp.captionViewItem.getPhoneName() != null && myApp.captionViewItem.getPhoneName().length() >= 1) {
            Log.cwd(TAG, "20210812 03 l:1005 - strPhoneName : " + strPhoneName);
            Log.cwd(TAG, "20210812 03 l:1006 - myApp.captionViewItem.getPhoneName() : " + myApp.captionViewItem.getPhoneName());

            if (myApp.captionViewItem.getPhoneName().equalsIgnoreCase("-")) {
                if (myApp.captionViewItem.getFlag3().length() <= 0) {
                    // Searches recents for the entry with the same call index, ignoring case; an
                    // empty call index on the record stops the search at once. The first match is
                    // renamed in memory, the adapter is notified, the call table is updated, and
                    // the recents fragment is asked to reload one second later.
                    for (RecentsListItems item : myApp.recentsListItemsArrayList) {
                        if (myApp.captionViewItem.getCallIndex().length() == 0) {
                            break;
                        }

                        if (item.getCallIndex().equalsIgnoreCase(myApp.captionViewItem.getCallIndex())) {
                            item.setPhoneName(strPhoneName);

                            myApp.adapter_recents.notifyDataSetChanged();

                            if (ma != null) {
                                DBAdapter dbAdapter = new DBAdapter(ma, null, "call");
                                dbAdapter.open();

                                ContentValues initialValues = new ContentValues();
                                initialValues.put("h_callPhoneName", strPhoneName);
                                dbAdapter.updateTable(initialValues, "h_index", item.getId());

                                // This second update writes the name to every stored call with the
                                // same h_callPhoneNumber, not just this entry.
                                dbAdapter.updateTable(initialValues, "h_callPhoneNumber", item.getPhoneNumber());

                                dbAdapter.close();

                                Log.cwd(TAG, "20210812 03 l:1031 - updateTable");

                                ma.mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecentsFragment recentsFragment = (RecentsFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_recents));
                                        if (recentsFragment != null) {
                                            recentsFragment.refreshDataset();
                                        }
                                    }
                                }, 1000);
                            }

                            break;
                        }
                    }
                }

            } else if (!strPhoneName.equalsIgnoreCase(myApp.captionViewItem.getPhoneName())) {
                if (myApp.captionViewItem.getFlag3().length() <= 0) {
                    // Same rename as the "-" case, taken when the stored name differs from the
                    // current contact name.
                    for (RecentsListItems item : myApp.recentsListItemsArrayList) {
                        Log.cwd(TAG, "20210812 03 l:1053 - item.getCallIndex() : " + item.getCallIndex() + ", myApp.captionViewItem.getCallIndex() : " + myApp.captionViewItem.getCallIndex());

                        if (myApp.captionViewItem.getCallIndex().length() == 0) {
                            break;
                        }

                        if (item.getCallIndex().equalsIgnoreCase(myApp.captionViewItem.getCallIndex())) {
                            item.setPhoneName(strPhoneName);

                            myApp.adapter_recents.notifyDataSetChanged();

                            if (ma != null) {
                                DBAdapter dbAdapter = new DBAdapter(ma, null, "call");
                                dbAdapter.open();

                                ContentValues initialValues = new ContentValues();
                                initialValues.put("h_callPhoneName", strPhoneName);
                                dbAdapter.updateTable(initialValues, "h_index", item.getId());

                                dbAdapter.updateTable(initialValues, "h_callPhoneNumber", item.getPhoneNumber());

                                dbAdapter.close();

                                Log.cwd(TAG, "20210812 03 l:1070 - updateTable");

                                ma.mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecentsFragment recentsFragment = (RecentsFragment) ma.getSupportFragmentManager().findFragmentByTag(ma.getString(R.string.title_recents));
                                        if (recentsFragment != null) {
                                            recentsFragment.refreshDataset();
                                        }
                                    }
                                }, 1000);
                            }

                            break;
                        }
                    }
                }
            }


        } else {
            Log.cwd(TAG, "20210812 03 l:1092 - strPhoneName : " + strPhoneName);
            Log.cwd(TAG, "20210812 03 l:1093 - myApp.captionViewItem.getPhoneName() : " + myApp.captionViewItem.getPhoneName());
        }

        Log.cwd(TAG, "20210623 - strPhoneNumber : " + strPhoneNumber);
        Log.cwd(TAG, "20210623 - strPhoneName : " + strPhoneName);

        String strStartTimeInMillis = String.valueOf(startTimeInMillis);
        String strEndTimeInMillis = String.valueOf(endTimeInMillis);

        // Avatar precedence: the contact photo clipped to a circle; otherwise the name's first
        // letter over a placeholder; otherwise a red spam or yellow robo icon chosen by call
        // direction, or the plain placeholder.
        InputStream img = openPhoto(strPhoneNumber);
        // The letter badge starts hidden and is shown only in the name branch.
        textViewCallPhoneNameAbbreviation.setVisibility(View.INVISIBLE);
        if (img != null) {
            imageViewContactPic.setColorFilter(null);

            // The stream from openPhoto is owned here and closed once decoded. A stream that does
            // not decode leaves the view's current image in place.
            Bitmap bitmap = BitmapFactory.decodeStream(img);
            try {
                img.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                bitmap = bitmapSqureToCircle(bitmap);

                imageViewContactPic.setImageBitmap(bitmap);
            }
        } else {
            if (strPhoneName.length() >= 1) {
                imageViewContactPic.setColorFilter(null);
                imageViewContactPic.setImageResource(R.drawable.ic_account_gray_abbreviation);

                textViewCallPhoneNameAbbreviation.setVisibility(View.VISIBLE);
                // The badge is the name's first character in upper case. A name starting with #
                // uses its second character when there is one, so "#work" shows W.
                textViewCallPhoneNameAbbreviation.setText(strPhoneName.substring(0, 1).toUpperCase());

                if (strPhoneName.startsWith("#")) {
                    if (strPhoneName.length() >= 2) {
                        textViewCallPhoneNameAbbreviation.setText(strPhoneName.substring(1, 2).toUpperCase());
                    }
                }


            } else {
                imageViewContactPic.setImageResource(R.drawable.ic_account_gray);

                int direction = myApp.captionViewItem.getDirection();
                // Spam directions get a red tint and robo directions a yellow one. Each sets two
                // images in turn, and the second is the one that stays.
                if (direction == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED) {
                    imageViewContactPic.setImageResource(R.drawable.spam_004_1);
                    imageViewContactPic.setImageResource(R.drawable.spam_006);
                    imageViewContactPic.setColorFilter(ContextCompat.getColor(ma, R.color.Red), android.graphics.PorterDuff.Mode.SRC_IN);
                } else if (direction == ParameterID.MIPX_CALL_TYPE_SPAM_IB) {
                    imageViewContactPic.setImageResource(R.drawable.spam_004_1);
                    imageViewContactPic.setImageResource(R.drawable.spam_006);
                    imageViewContactPic.setColorFilter(ContextCompat.getColor(ma, R.color.Red), android.graphics.PorterDuff.Mode.SRC_IN);

                } else if (direction == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED) {
                    imageViewContactPic.setImageResource(R.drawable.robo_004_1);
                    imageViewContactPic.setImageResource(R.drawable.robo_006);
                    imageViewContactPic.setColorFilter(ContextCompat.getColor(ma, R.color.Yellow), android.graphics.PorterDuff.Mode.SRC_IN);

                } else if (direction == ParameterID.MIPX_CALL_TYPE_ROBO_IB) {
                    imageViewContactPic.setImageResource(R.drawable.robo_004_1);
                    imageViewContactPic.setImageResource(R.drawable.robo_006);
                    imageViewContactPic.setColorFilter(ContextCompat.getColor(ma, R.color.Yellow), android.graphics.PorterDuff.Mode.SRC_IN);

                } else {
                    imageViewContactPic.setColorFilter(null);

                }
            }
        }

        // Header text is the resolved name when there is one, otherwise the result of a second
        // contacts lookup, which hides the add-contact icon when it finds a name. Failing both,
        // the formatted number is shown and the add-contact icon is tinted to textColor and made
        // invisible without READ_CONTACTS.
        if (strPhoneName.length() > 0) {
            textViewDocInfo.setText(strPhoneName);
        } else {
            String callerName = ma.retrieveContactName(strPhoneNumber);
            if (callerName.length() > 0) {
                textViewDocInfo.setText(callerName);
                imageViewAddContact.setVisibility(View.GONE);

            } else {
                Log.cwd(TAG, "20210623 - strPhoneNumber 01 : " + strPhoneNumber);
                Log.cwd(TAG, "20210623 - strPhoneName 01 : " + callerName);

                textViewDocInfo.setText(Lf_PhoneFormat.number(strPhoneNumber));

                imageViewAddContact.setVisibility(View.VISIBLE);

                if (ContextCompat.checkSelfPermission(ma, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    imageViewAddContact.setVisibility(View.INVISIBLE);
                }

                TypedValue typedValue = new TypedValue();
                ma.getTheme().resolveAttribute(R.attr.textColor, typedValue, true);
                int color = typedValue.data;
                imageViewAddContact.setColorFilter(color, PorterDuff.Mode.SRC_IN);

                // Spam and robo directions put a label line from string resources above the
                // formatted number; other directions keep the plain number.
                int direction = myApp.captionViewItem.getDirection();
                if (direction == ParameterID.MIPX_CALL_TYPE_SPAM_MISSED) {
                    String strFullDocInfo = ma.getString(R.string.potential_spam) + "\n" + Lf_PhoneFormat.number(strPhoneNumber);
                    textViewDocInfo.setText(strFullDocInfo);
                } else if (direction == ParameterID.MIPX_CALL_TYPE_SPAM_IB) {
                    String strFullDocInfo = ma.getString(R.string.potential_spam) + "\n" + Lf_PhoneFormat.number(strPhoneNumber);
                    textViewDocInfo.setText(strFullDocInfo);

                } else if (direction == ParameterID.MIPX_CALL_TYPE_ROBO_MISSED) {
                    String strFullDocInfo = ma.getString(R.string.robo_call) + "\n" + Lf_PhoneFormat.number(strPhoneNumber);
                    textViewDocInfo.setText(strFullDocInfo);

                } else if (direction == ParameterID.MIPX_CALL_TYPE_ROBO_IB) {
                    String strFullDocInfo = ma.getString(R.string.robo_call) + "\n" + Lf_PhoneFormat.number(strPhoneNumber);
                    textViewDocInfo.setText(strFullDocInfo);

                }
            }
        }

        // The raw millisecond value is set first. The block below replaces it in every case except
        // a call in the current week on a later weekday than today.
        textViewCallTime.setText(String.valueOf(TimeStamp));
        textViewCallCaption.setText(myApp.captionViewItem.getCaption());

        // todayTime, startDate and endDate are rebuilt from string copies of the normalised start
        // and end.
        Date todayTime = new Date(Long.valueOf(strStartTimeInMillis));
        // Time of day on a 12-hour clock with the AM/PM marker, in the default locale.
        SimpleDateFormat todaySDF = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());

        Calendar calToday = Calendar.getInstance();
        Date today = new Date();
        calToday.setTime(today);
        int todayDayOfWeek = calToday.get(Calendar.DAY_OF_WEEK);
        int todayWeekOfMonth = calToday.get(Calendar.WEEK_OF_MONTH);
        int todayMonth = calToday.get(Calendar.MONTH);
        int todayYear = calToday.get(Calendar.YEAR);

        Calendar calTodayTime = Calendar.getInstance();
        calTodayTime.setTime(todayTime);
        int todayTimeDayOfWeek = calTodayTime.get(Calendar.DAY_OF_WEEK);
        int todayTimeWeekOfMonth = calTodayTime.get(Calendar.WEEK_OF_MONTH);
        int todayTimeMonth = calTodayTime.get(Calendar.MONTH);
        int todayTimeYear = calTodayTime.get(Calendar.YEAR);

        SimpleDateFormat fullSDF = new SimpleDateFormat("MM/dd/yyyy     hh:mm:ss a", Locale.getDefault());
        Date startDate = new Date(Long.valueOf(strStartTimeInMillis));
        Date endDate = new Date(Long.valueOf(strEndTimeInMillis));
        Calendar calEndDate = Calendar.getInstance();
        calEndDate.setTime(endDate);


        String durationText = null;
        // Duration is end minus start in ms. 3,725,000 gives 5 s, 2 min and 1 h, shown as "
        // 1:02:05   ". Under an hour only minutes and seconds appear, so 95,000 gives " 1:35   ".
        // Zero or negative durations show " 0:00   ". %2d pads the leading field with a space, and
        // Locale.US keeps ASCII digits.
        Long duration = Long.valueOf(strEndTimeInMillis) - Long.valueOf(strStartTimeInMillis);
        if( duration > 0 ) {
            long second      = (duration / 1000) % 60;
            long minute      = (duration / (1000 * 60)) % 60;
            long hour = (duration / (1000 * 60 * 60));

            if (hour > 0) {
                durationText = String.format(Locale.US, "%2d:%02d:%02d   ", hour, minute, second);

            } else if (hour == 0) {
                durationText = String.format(Locale.US, "%2d:%02d   ", minute, second);

            }
        } else {
            durationText = String.format(Locale.US, "%2d:%02d   ", 0, 0);
        }

        // Relative labels apply only within the same year, month and WEEK_OF_MONTH as now. The
        // same weekday gives today, the weekday just before gives yesterday, and any earlier
        // weekday gives its name by Calendar numbering, 1 for Sunday to 7 for Saturday. All other
        // calls show the full date and time.
        if (todayYear == todayTimeYear && todayMonth == todayTimeMonth) {
            if (todayWeekOfMonth == todayTimeWeekOfMonth) {
                if (todayDayOfWeek == todayTimeDayOfWeek) {
                    textViewCallTime.setText(getString(R.string.date_today) + "        " + todaySDF.format(todayTime) + "   " + durationText);
                } else if (todayDayOfWeek > todayTimeDayOfWeek) {
                    if (todayDayOfWeek - todayTimeDayOfWeek == 1) {
                        textViewCallTime.setText(getString(R.string.date_yesterday) + "    " + todaySDF.format(todayTime) + "   " + durationText);
                    } else if (todayTimeDayOfWeek == 1) {
                        textViewCallTime.setText(getString(R.string.date_sunday) + "       " + todaySDF.format(todayTime) + "   " + durationText);
                    } else if (todayTimeDayOfWeek == 2) {
                        textViewCallTime.setText(getString(R.string.date_monday) + "       " + todaySDF.format(todayTime) + "   " + durationText);
                    } else if (todayTimeDayOfWeek == 3) {
                        textViewCallTime.setText(getString(R.string.date_tuesday) + "      " + todaySDF.format(todayTime) + "   " + durationText);
                    } else if (todayTimeDayOfWeek == 4) {
                        textViewCallTime.setText(getString(R.string.date_wednesday) + "    " + todaySDF.format(todayTime) + "   " + durationText);
                    } else if (todayTimeDayOfWeek == 5) {
                        textViewCallTime.setText(getString(R.string.date_thursday) + "     " + todaySDF.format(todayTime) + "   " + durationText);
                    } else if (todayTimeDayOfWeek == 6) {
                        textViewCallTime.setText(getString(R.string.date_friday) + "       " + todaySDF.format(todayTime) + "   " + durationText);
                    } else if (todayTimeDayOfWeek == 7) {
                        textViewCallTime.setText(getString(R.string.date_saturday) + "     " + todaySDF.format(todayTime) + "   " + durationText);
                    }
                }
            } else {
                textViewCallTime.setText(fullSDF.format(startDate) + "   " + durationText);
            }
        } else {
            textViewCallTime.setText(fullSDF.format(startDate) + "   " + durationText);
        }

        // Applies the same two keep looks the lock toggle switches between, so the buttons match
        // the stored flag when the screen opens.
        if (myApp.captionViewItem.getKeepFlag() == 0) {

            TypedValue typedValue = new TypedValue();
            ma.getTheme().resolveAttribute(R.attr.caption_view_button_background, typedValue, true);
            imageViewButtonLockUnlock.setBackgroundResource(typedValue.resourceId);

            TypedValue typedValue2 = new TypedValue();
            ma.getTheme().resolveAttribute(R.attr.textColor, typedValue2, true);
            int color = typedValue2.data;
            imageViewButtonLockUnlock.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            linearLayoutButtonTrash.setClickable(true);
            imageViewButtonTrash.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        } else {
            TypedValue typedValue = new TypedValue();
            ma.getTheme().resolveAttribute(R.attr.caption_view_button_background_select, typedValue, true);
            imageViewButtonLockUnlock.setBackgroundResource(typedValue.resourceId);

            TypedValue typedValue2 = new TypedValue();
            ma.getTheme().resolveAttribute(R.attr.bgColor, typedValue2, true);
            int color = typedValue2.data;
            imageViewButtonLockUnlock.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            linearLayoutButtonTrash.setClickable(false);
            imageViewButtonTrash.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);
        }

        String strBackgroundColorPref = sharedPref.getString("PREF_CAPTION_VIEW_BACKGROUND_COLOR", "CAPTION_VIEW_BG_COLOR_1");
        // Font size defaults to 18 sp and the system-font switch defaults to on, so until the user
        // pinches, the caption uses the 18 sp default.
        int fontSize = sharedPref.getInt("PREF_USER_FONT_SIZE", 18);
        boolean useSystemFont = sharedPref.getBoolean("PREF_USE_SYSTEM_FONT", true);
        boolean useBoldText = sharedPref.getBoolean("PREF_USE_BOLD_TEXT", false);
        boolean useSerifFont = sharedPref.getBoolean("PREF_USE_SERIF_FONT", false);
        boolean useDyslexicFont = sharedPref.getBoolean("PREF_USE_DYSLEXIC_FONT", false);

        if (useSystemFont) {
            textSize = textSizeDefault;
            textViewCallCaption.setTextSize(Dimension.SP, 18);

        } else {
            textSize = fontSize;
            textViewCallCaption.setTextSize(Dimension.SP, fontSize);
        }
        // Syncs the pinch handler's last-applied size with what was just set, so its first clamp
        // comparison uses the real current size.
        previousTextFontSize = textSize;

        Typeface defaultTypeface = null;
        Typeface roboTypeface = ResourcesCompat.getFont(ma, R.font.google_inter);

            // The dyslexic font takes priority over serif, which takes priority over the default
            // family. Each is loaded in bold or regular weight according to the bold-text
            // preference.
            if (useDyslexicFont) {
                if (useBoldText) {
                    defaultTypeface = ResourcesCompat.getFont(ma, R.font.opendyslexic_bold);
                } else {
                    defaultTypeface = ResourcesCompat.getFont(ma, R.font.opendyslexic_regular);
                }
            } else if (useSerifFont) {
                if (useBoldText) {
                    defaultTypeface = ResourcesCompat.getFont(ma, R.font.notoserif_bold);
                } else {
                    defaultTypeface = ResourcesCompat.getFont(ma, R.font.notoserif_regular);
                }
            } else {
                if (useBoldText) {
                    defaultTypeface = ResourcesCompat.getFont(ma, R.font.google_inter_bold);
                } else {
                    defaultTypeface = ResourcesCompat.getFont(ma, R.font.google_inter);
                }
            }

        textViewCallCaption.setTypeface(defaultTypeface);
    }

    @Override
    public void onResume() {
        // Runs after onStart has filled the screen. It re-applies the status bar, toolbar and
        // bottom-navigation state, then adjusts the voicemail header and the block button.
        super.onResume();

        final MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_NO) {
            activity.clearLightStatusBar(getActivity());
        } else {
            activity.setLightStatusBar(getActivity());
        }

        // Only debuggable builds rewrite the toolbar title here; setupToolbar has already set the
        // same string resource.
        if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            AppCompatTextView textView = (AppCompatTextView)activity.findViewById(R.id.toolbar_title1);
            textView.setText(activity.getString(R.string.title_caption_view));
        }

        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.top_toolbar);
        toolbar.setVisibility(View.VISIBLE);

        BottomNavigationView bottomNavigationView = (BottomNavigationView)getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.GONE);

        AppCompatTextView textViewToolbar = (AppCompatTextView)getActivity().findViewById(R.id.toolbar_textview1);
        textViewToolbar.setVisibility(View.GONE);

        AppCompatImageButton appCompatImageButton = (AppCompatImageButton)getActivity().findViewById(R.id.toolbar_btn1);
        appCompatImageButton.setVisibility(View.VISIBLE);

        Log.cwd(TAG, "20220222 - onResume()");

        // When the voicemail tab is selected, the toolbar text is hidden and the back button shown
        // again one second later, repeating the state set just above.
        if (bottomNavigationView.getSelectedItemId() == R.id.navigation_voicemail) {
            activity.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }

                    AppCompatTextView textViewToolbar = (AppCompatTextView)getActivity().findViewById(R.id.toolbar_textview1);
                    textViewToolbar.setVisibility(View.GONE);

                    AppCompatImageButton appCompatImageButton = (AppCompatImageButton)getActivity().findViewById(R.id.toolbar_btn1);
                    appCompatImageButton.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }

        // Applies to outgoing records with a non-empty flag3. The two system voicemail values hide
        // and disable the block button. Any other value is a number, shown as "Voicemail from"
        // plus the formatted number, with a VM badge and that number's contact photo or the
        // placeholder. Any exception in this block is printed and skipped.
        try {
            if (myApp.captionViewItem.getDirection() == ParameterID.MIPX_CALL_TYPE_OB) {
                if (myApp.captionViewItem.getFlag3().length() > 0) {
                    if (myApp.captionViewItem.getFlag3().equalsIgnoreCase("Voicemail System")) {
                        String captionUserNumber = myApp.captionUserNumber;

                        linearLayoutButtonBlock.setClickable(false);
                        imageViewButtonBlock.setColorFilter(android.R.color.transparent, android.graphics.PorterDuff.Mode.SRC_IN);
                        linearLayoutButtonBlock.setVisibility(View.INVISIBLE);

                    } else if (myApp.captionViewItem.getFlag3().equalsIgnoreCase("System")) {
                        String captionUserNumber = myApp.captionUserNumber;

                        linearLayoutButtonBlock.setClickable(false);
                        imageViewButtonBlock.setColorFilter(android.R.color.transparent, android.graphics.PorterDuff.Mode.SRC_IN);
                        linearLayoutButtonBlock.setVisibility(View.INVISIBLE);

                    } else {
                        final String strPhoneNumber = PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getFlag3());

                        textViewCallPhoneNameAbbreviation.setText("VM");

                        String strFullDocInfo = "Voicemail from" + "\n" + Lf_PhoneFormat.number(myApp.captionViewItem.getFlag3());
                        textViewDocInfo.setText(strFullDocInfo);

                        Log.cwd(TAG, "20220907 04 - line: " + textViewDocInfo.getLineCount() + " , " + textViewDocInfo.getLineHeight() + " , " + textViewDocInfo.getMeasuredHeight());

                        InputStream img = openPhoto(strPhoneNumber);
                        imageViewContactPic.setColorFilter(null);
                        if (img != null) {
                            Bitmap bitmap = BitmapFactory.decodeStream(img);
                            img.close();
                            if (bitmap != null) {
                                bitmap = bitmapSqureToCircle(bitmap);

                                imageViewContactPic.setImageBitmap(bitmap);
                            }
                        } else {
                            imageViewContactPic.setImageResource(R.drawable.ic_account_gray_abbreviation);

                            textViewCallPhoneNameAbbreviation.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the same number choice as the block dialog: the stripped flag3 when present,
        // otherwise the stripped phone number.
        String blockNumber = "";
        if (myApp.captionViewItem.getFlag3() != null) {
            if (myApp.captionViewItem.getFlag3().length() >= 1) {
                blockNumber = PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getFlag3());
            }
        }

        if (blockNumber.length() == 0) {
            blockNumber = PhoneNumberUtils.stripSeparators(myApp.captionViewItem.getPhoneNumber());
        }

        Log.cwd(TAG, "20220909 01 - myApp.blockListListItemsArrayList : " + myApp.blockListListItemsArrayList.size());
        for (final BlockListListItems item : myApp.blockListListItemsArrayList) {
            String listedNumber = item.getStrPhoneNumber();
            if (listedNumber == null) {
                listedNumber = "";
            }

            if (blockNumber == null) {
                blockNumber = "";
            }

            // Numbers of 11 or more characters are cut to their last 10 before comparing, so
            // 15551234567 and 5551234567 compare equal. A match hides and disables the block
            // button.
            if (listedNumber.length() >= 11) {
                listedNumber = listedNumber.substring(listedNumber.length() - 10);
            }

            if (blockNumber.length() >= 11) {
                blockNumber = blockNumber.substring(blockNumber.length() - 10);
            }

            Log.cwd(TAG, "20220909 01 - blockNumber: " + listedNumber + ", Number: " + blockNumber);
            if (listedNumber.equalsIgnoreCase(blockNumber)) {
                linearLayoutButtonBlock.setClickable(false);
                imageViewButtonBlock.setColorFilter(android.R.color.transparent, PorterDuff.Mode.SRC_IN);
                linearLayoutButtonBlock.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        // Restores the bottom navigation. The toolbar is hidden when the keypad tab is selected
        // and shown for any other tab.
        super.onStop();

        if (getActivity() == null) {
            return;
        }

        BottomNavigationView bottomNavigationView = (BottomNavigationView)getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.VISIBLE);

        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.top_toolbar);
        if (bottomNavigationView.getSelectedItemId() == R.id.navigation_keypad) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Sets up the activity's shared toolbar for this screen: the caption-view title, the back
     * button, button slots 1 and 4 shown with 2 and 3 gone, the remaining image buttons and the
     * text view hidden, and the bottom navigation hidden. Called from onCreateView.
     */
    public void setupToolbar() {
        if (getActivity() == null) {
            return;
        }

        clearLightStatusBar(getActivity());

        final BottomNavigationView bottomNavigationView = (BottomNavigationView)getActivity().findViewById(R.id.nav_view);
        bottomNavigationView.setVisibility(View.GONE);

        LinearLayout linearLayout_btn1 = (LinearLayout)getActivity().findViewById(R.id.linearlayout_toolbar_btn1);
        linearLayout_btn1.setVisibility(View.VISIBLE);

        LinearLayout linearLayout_btn2 = (LinearLayout)getActivity().findViewById(R.id.linearlayout_toolbar_btn2);
        linearLayout_btn2.setVisibility(View.GONE);

        LinearLayout linearLayout_btn3 = (LinearLayout)getActivity().findViewById(R.id.linearlayout_toolbar_btn3);
        linearLayout_btn3.setVisibility(View.GONE);

        LinearLayout linearLayout_btn4 = (LinearLayout)getActivity().findViewById(R.id.linearlayout_toolbar_btn4);
        linearLayout_btn4.setVisibility(View.VISIBLE);

        AppCompatTextView textView = (AppCompatTextView)getActivity().findViewById(R.id.toolbar_title1);
        textView.setText(R.string.title_caption_view);

        AppCompatTextView textViewToolbar = (AppCompatTextView)getActivity().findViewById(R.id.toolbar_textview1);
        textViewToolbar.setVisibility(View.GONE);

        final AppCompatImageButton toolbarButton1 = (AppCompatImageButton)getActivity().findViewById(R.id.toolbar_btn1);
        toolbarButton1.setImageResource(R.drawable.ic_back_indicator_001);
        toolbarButton1.setVisibility(View.VISIBLE);
        // Leaves the screen: removes the fragment in nav_host_fragment, pops one back-stack entry,
        // lets the fragment of the selected tab (recents, voicemail or keypad) rebuild the
        // toolbar, and shows the bottom navigation. doBackButton and the delete dialog reach this
        // path through performClick.
        toolbarButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }

                MainActivity activity = MainActivity.instance();
                if (activity == null) {
                    return;
                }

                Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (currentFragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
                }

                try {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (myApp.recentsFragment != null && bottomNavigationView.getSelectedItemId() == R.id.navigation_recents) {
                    myApp.recentsFragment.setupToolbar();

                } else if (myApp.voiceMailFragment != null && bottomNavigationView.getSelectedItemId() == R.id.navigation_voicemail) {
                    myApp.voiceMailFragment.setupToolbar();

                } else if (myApp.keypadFragment != null && bottomNavigationView.getSelectedItemId() == R.id.navigation_keypad) {
                    Log.linphone("20200824", "setupToolbar(), R.id.navigation_keypad");

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (myApp.keypadFragment != null) {
                                try {
                                    myApp.keypadFragment.setupToolbar();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                bottomNavigationView.setVisibility(View.VISIBLE);
            }
        });

        AppCompatImageButton toolbarButton2 = (AppCompatImageButton)getActivity().findViewById(R.id.toolbar_btn2);
        toolbarButton2.setVisibility(View.INVISIBLE);

        AppCompatImageButton toolbarButton3 = (AppCompatImageButton)getActivity().findViewById(R.id.toolbar_btn3);
        toolbarButton3.setVisibility(View.INVISIBLE);

        AppCompatButton toolbarButton4 = (AppCompatButton)getActivity().findViewById(R.id.toolbar_btn4);
        toolbarButton4.setVisibility(View.INVISIBLE);
        // This button stays invisible here, and its listener only writes a log line.
        toolbarButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.util.Log.d("20200729", "Contacts_toolbarButton1");
            }
        });
    }

    /**
     * From API 23, sets the light-status-bar flag, which draws dark status icons. Forced night
     * mode then paints the bar black and forced day mode paints it white. Any other mode paints it
     * white and clears the flag again. Below API 23 nothing changes.
     */
    private void clearLightStatusBar(Activity current_activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = current_activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                current_activity.getWindow().setStatusBarColor(ContextCompat.getColor(current_activity, R.color.black));
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                current_activity.getWindow().setStatusBarColor(ContextCompat.getColor(current_activity, R.color.white));
            } else {
                current_activity.getWindow().setStatusBarColor(ContextCompat.getColor(current_activity, R.color.white));
                View decor2 = current_activity.getWindow().getDecorView();
                decor2.setSystemUiVisibility(decor2.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Returns the photo stream of the first PhoneLookup match for number. It returns null for a
     * null or empty number, no MainActivity, no match, no photo or any exception. The caller must
     * close a non-null stream.
     */
    public InputStream openPhoto(String number) {
        if (number == null) {
            return null;
        }

        if (!(number.length() > 0)) {
            return null;
        }

        try {
            final MainActivity activity = MainActivity.instance();
            if (activity == null) {
                return null;
            }

            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID };

            String contactId = null;
            Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                }

                cursor.close();
            }

            if (contactId == null) {
                return null;
            }

            if (contactId == null) {
                return null;
            }

            Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId));
            InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(), contactPhotoUri);
            return photoDataStream;
        }
        catch (Exception e) {
        }

        return null;
    }

    /**
     * Static variant that returns a Bitmap. It starts from the default account icon and walks all
     * lookup rows, so the last row's id is used. A photo stream, when present, is decoded in place
     * of the icon. Exceptions other than IOException propagate to the caller.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID };

        String contactId = null;
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_black_24dp);

        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    contactId  = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        if(contactId == null) {
            return photo;
        }

        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId)));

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
     * Paints an opaque circle of radius width/2, centred on the bitmap, into a transparent
     * ARGB_8888 bitmap of the same size. It then draws the source with SRC_IN, so only pixels
     * inside the circle remain. For a 200 x 300 image the radius is 100, and the top and bottom 50
     * rows stay transparent.
     */
    public Bitmap bitmapSqureToCircle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        // Integer halves, so a 101 px wide image gets centre 50 and radius 50. Only the paint's
        // alpha matters for the mask.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Same circular clipping for a drawable resource decoded at its density-scaled size; returns
     * null when there is no MainActivity.
     */
    public Bitmap bitmapSqureToCircle(int resId) {
        final MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private static long getContactIDFromNumber(ContentResolver contactHelper, String contactNumber)
    {
        // Returns the first PhoneLookup _ID for the number, or -1 when nothing matches or the
        // query fails. The finally block closes the cursor on every path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));

        String[] PROJECTION = new String[] { ContactsContract.PhoneLookup._ID };

        Cursor cursor = null;
        long ret = -1;

        try {
            cursor = contactHelper.query(uri, PROJECTION, null, null, null);
            if (cursor.moveToFirst())
            {
                int columnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
                if( columnIndex < 0 )    {
                    columnIndex = 0;
                }

                ret = cursor.getLong(columnIndex);

                System.out.println("ContactID from number : " + ret);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return ret;
    }

    public static void openContactToEditByNumber(Activity act, String strPhoneNumber) {
        // Opens the first contact whose lookup _ID is non-empty in an edit screen, through the
        // contacts/people content path. It returns silently with no MainActivity, no cursor, no
        // match or a column error. Other exceptions show a toast on act.
        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        try {
            Log.d("20200827", "openContactToEditByNumber : " + strPhoneNumber);

            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(strPhoneNumber));
            String[] projection = { ContactsContract.PhoneLookup._ID };

            String contactId = null;

            Cursor cursor = ma.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return;
            }

            if (cursor.moveToFirst()) {
                do {
                    try {
                        contactId  = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));

                        if (contactId != null) {
                            if (contactId.length() >= 1) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        cursor.close();

                        return;
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();

            if(contactId == null) {
                return;
            }

            Log.d("20200827", "contactId : " + contactId);

            ma.startActivity(new Intent(Intent.ACTION_EDIT, Uri.parse("content://contacts/people/" + contactId)));

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(act, "Oops there was a problem trying to open the contact :(", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registered in a field initialiser because activity-result launchers must be registered
     * before the fragment reaches STARTED. Whatever the result code, the keyboard is hidden when
     * the chooser returns, provided the view still has a window.
     */
    private ActivityResultLauncher<Intent> requestLauncherSendEmail = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(@NonNull ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        android.util.Log.d("20200829", "result : Activity.RESULT_OK");

                    } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                        android.util.Log.d("20200829", "result : Activity.RESULT_CANCELED");

                    } else {
                        android.util.Log.d("20200829", "result : Not Activity.RESULT_OK");
                    }

                    if (getActivity() == null) {
                        return;
                    }

                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null && getView() != null && getView().getWindowToken() != null) {
                        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                }
            });

    protected void sendEmail() {
        // Builds a plain-text email of the caption. The subject is name<number>, or the number
        // alone, followed by the start time and the duration in parentheses, for example
        // "Name<5551234567> MM/dd/yyyy HH:mm:ss (01:35)". The recipient comes from the
        // PREF_CaptionUserEmail preference, and the intent is launched through a chooser via
        // requestLauncherSendEmail.
        android.util.Log.i("Send email", "");

        MainActivity ma = MainActivity.instance();
        if (ma == null) {
            return;
        }

        String strPhoneName = "";
        String strPhoneNumber = "";
        String strCaption= "";

        try {
            strPhoneName = myApp.captionViewItem.getPhoneName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            strPhoneNumber = myApp.captionViewItem.getPhoneNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            strCaption = myApp.captionViewItem.getCaption();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Date startTime = null;
        try {
            startTime = new Date(myApp.captionViewItem.getDateTimeStart());
        } catch (Exception e) {
            e.printStackTrace();
            startTime = new Date(0);
        }

        Date endTime = null;
        try {
            endTime = new Date(myApp.captionViewItem.getDateTimeEnd());
        } catch (Exception e) {
            e.printStackTrace();
            endTime = new Date(0);
        }

        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());

        String durationText = "";
        // Same split as the time line, formatted differently: hours get an h suffix, so 3,725,000
        // ms gives " 1h 02:05"; otherwise minutes are zero-padded, so 95,000 ms gives "01:35".
        // Digits follow the default locale.
        Long duration = endTime.getTime() - startTime.getTime();
        if( duration > 0 ) {
            long second      = (duration / 1000) % 60;
            long minute      = (duration / (1000 * 60)) % 60;
            long hour = (duration / (1000 * 60 * 60));

            if (hour > 0) {
                durationText = String.format(Locale.getDefault(), "%2dh %02d:%02d", hour, minute, second);

            } else if (hour == 0) {
                durationText = String.format(Locale.getDefault(), "%02d:%02d", minute, second);

            }
        } else {
            durationText = String.format(Locale.getDefault(), "%02d:%02d", 0, 0);
        }

        String strSubject = "";
        if (strPhoneName != null && strPhoneName.length() >= 1) {
            strSubject = strPhoneName + "<" + strPhoneNumber + ">";
        } else {
            strSubject = strPhoneNumber;
        }

        strSubject = strSubject + " " + formatter.format(startTime).trim() + " (" + durationText + ")";

        String strReceiver = sharedPref.getString("PREF_CaptionUserEmail", "name@email.com");

        String[] recipients = new String[]{strReceiver,};
        String[] CC = new String[]{"cc@mail.example",};

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setDataAndType(Uri.parse("mailto:"), "text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        intent.putExtra(Intent.EXTRA_TEXT, strCaption);

        // setType clears the mailto data set above, so the intent goes out as ACTION_SEND with
        // type message/rfc822 and no data Uri.
        intent.setType("message/rfc822");

        try {
            requestLauncherSendEmail.launch(Intent.createChooser(intent, "Send mail..."));
            android.util.Log.d("20200811", "Finished sending email...");

        } catch (ActivityNotFoundException ex) {
            // If no activity can take the chooser, a toast says so instead.
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ma.getApplicationContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1: (100,100) and (160,180) give sqrt(3600 +
        // 6400) = 100. The event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
        // Average of the first two pointers: (100,100) and (160,180) give (130,140).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * LinkMovementMethod that sends taps on phone-number links to onLinkClick instead of their
     * default action. On ACTION_UP it maps the touch to a text offset by subtracting padding,
     * adding scroll, and finding the line at y and the character at x. It then reads the first
     * ClickableSpan covering that offset.
     */
    public abstract class TextViewLinkHandler extends LinkMovementMethod {
        public abstract void onLinkClick(String url);

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    String strLink = buffer.subSequence(buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0])).toString();

                    // The order matters. Text starting with http and text containing @ go to the
                    // default handler first, so an address with digits in it is not taken for a
                    // phone number. Text that Lf_PhoneFormat.number turns into a non-empty string
                    // goes to onLinkClick, and returning true consumes the tap so the span's own
                    // click does not run.
                    if (strLink.startsWith("http")) {
                        widget.setClickable(true);

                    } else if (strLink.contains("@")) {
                        widget.setClickable(true);

                    } else if (Lf_PhoneFormat.number(strLink).length() >= 1) {
                        Log.cwd(TAG, "20220208 : link : " + buffer.subSequence(buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0])).toString());

                        onLinkClick(strLink);

                        return true;

                    } else {
                        widget.setClickable(true);
                    }

                    return super.onTouchEvent(widget, buffer, event);

                } else {
                    return super.onTouchEvent(widget, buffer, event);
                }
            }

            return super.onTouchEvent(widget, buffer, event);
        }
    }

    /**
     * Two-row confirmation built from the shared alert_dialog layout: row 0 (YES) runs sendEmail,
     * and any row dismisses. Back presses and outside taps cannot cancel it, and its window
     * background is made transparent so only the inflated layout shows.
     */
    private void showAlertDialogSendEmail() {
        final MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        MyApplication myApplication = (MyApplication)activity.getApplicationContext();
        if (myApplication == null) {
            return;
        }

        int[] imageIdList = {
                R.drawable.ic_account_circle_black_24dp,
                R.drawable.ic_account_gray,
        };

        String[] textList = {
                "YES",
                "Cancel",
        };

        // The adapter binds the text key of each row map to alertDialogItemTextView, so row 0 is
        // YES and row 1 is Cancel.
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int idx = 0; idx < textList.length; idx++) {
            Map<String, Object> listitem = new HashMap<String, Object>();
            listitem.put("image", imageIdList[idx]);
            listitem.put("text", textList[idx]);
            listItems.add(listitem);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        final View dialogLayout = activity.getLayoutInflater().inflate(R.layout.alert_dialog, null);
        alertDialogBuilder.setView(dialogLayout);

        final AppCompatTextView textviewAlertDialogTitle = (AppCompatTextView)dialogLayout.findViewById(R.id.textview_alterdialog_title);
        textviewAlertDialogTitle.setText("Send call transcript via email?");

        final ListView listView = (ListView) dialogLayout.findViewById(R.id.listview_alterdialog_list);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        SimpleAdapter simpleAdapter = new SimpleAdapter(
                activity,
                listItems,
                R.layout.dialogue_list_row,
                new String[] {"text"},
                new int[] {R.id.alertDialogItemTextView});

        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View selectedItemView, int position, long id) {
                android.util.Log.d("20200815", "select index: " + position);

                if (position == 0) {
                    sendEmail();
                }

                alertDialog.dismiss();
            }
        });

        alertDialog.setCancelable(false);

        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alertDialog.show();
    }

    /**
     * Same dialog layout. YES deletes the record's row by h_index, runs VACUUM to compact the
     * database file, removes the record from the recents adapter's lists and the application list,
     * and clicks the toolbar back button to leave the screen.
     */
    private void showAlertDialogDelete() {
        final MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        final MyApplication myApplication = (MyApplication)activity.getApplicationContext();
        if (myApplication == null) {
            return;
        }

        int[] imageIdList = {
                R.drawable.ic_account_circle_black_24dp,
                R.drawable.ic_account_gray,
        };

        String[] textList = {
                "YES",
                "Cancel",
        };

        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int idx = 0; idx < textList.length; idx++) {
            Map<String, Object> listitem = new HashMap<String, Object>();
            listitem.put("image", imageIdList[idx]);
            listitem.put("text", textList[idx]);
            listItems.add(listitem);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        final View dialogLayout = activity.getLayoutInflater().inflate(R.layout.alert_dialog, null);
        alertDialogBuilder.setView(dialogLayout);

        final AppCompatTextView textviewAlertDialogTitle = (AppCompatTextView)dialogLayout.findViewById(R.id.textview_alterdialog_title);
        textviewAlertDialogTitle.setText("Permanently delete call transcript?");

        final ListView listView = (ListView) dialogLayout.findViewById(R.id.listview_alterdialog_list);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        SimpleAdapter simpleAdapter = new SimpleAdapter(
                activity,
                listItems,
                R.layout.dialogue_list_row,
                new String[] {"text"},
                new int[] {R.id.alertDialogItemTextView});

        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View selectedItemView, int position, long id) {
                android.util.Log.d("20200815", "select index: " + position);

                MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    return;
                }

                if (position == 0) {
                    DBAdapter dbAdapter = new DBAdapter(ma, null, "call");
                    dbAdapter.open();

                    dbAdapter.deleteTable("h_index", myApplication.captionViewItem.getId());

                    dbAdapter.execSQL("VACUUM");

                    dbAdapter.close();

                    if (myApplication.adapter_recents.mItemsOrig != null) {
                        // List.remove(Object) drops the first element equal to captionViewItem, so
                        // these removals depend on the lists holding that record or one equal to
                        // it.
                        myApplication.adapter_recents.mItemsOrig.remove(myApplication.captionViewItem);
                    }

                    if (myApplication.adapter_recents.mItems != null) {
                        myApplication.adapter_recents.mItems.remove(myApplication.captionViewItem);
                    }

                    if (myApplication.adapter_recents.mItemsFiltered != null) {
                        myApplication.adapter_recents.mItemsFiltered.remove(myApplication.captionViewItem);
                    }

                    myApplication.recentsListItemsArrayList.remove(myApplication.captionViewItem);

                    myApplication.adapter_recents.notifyDataSetChanged();

                    AppCompatImageButton appCompatImageButton = (AppCompatImageButton)ma.findViewById(R.id.toolbar_btn1);
                    appCompatImageButton.performClick();

                }

                alertDialog.dismiss();
            }
        });

        alertDialog.setCancelable(false);

        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alertDialog.show();
    }

    /**
     * Block confirmation with the same layout. YES picks the number to block, refuses numbers
     * already on the block list with a warning, and otherwise starts the application's
     * TcpSetNumberCtrl; any row closes the dialog.
     */
    private void showAlertDialogAddBlockList() {
        final MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        final MyApplication myApplication = (MyApplication)activity.getApplicationContext();
        if (myApplication == null) {
            return;
        }

        int[] imageIdList = {
                R.drawable.ic_account_circle_black_24dp,
                R.drawable.ic_account_gray,
        };

        String[] textList = {
                "YES",
                "Cancel",
        };

        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int idx = 0; idx < textList.length; idx++) {
            Map<String, Object> listitem = new HashMap<String, Object>();
            listitem.put("image", imageIdList[idx]);
            listitem.put("text", textList[idx]);
            listItems.add(listitem);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        final View dialogLayout = activity.getLayoutInflater().inflate(R.layout.alert_dialog, null);
        alertDialogBuilder.setView(dialogLayout);

        final AppCompatTextView textviewAlertDialogTitle = (AppCompatTextView)dialogLayout.findViewById(R.id.textview_alterdialog_title);
        textviewAlertDialogTitle.setText("Block calls from this contact?");

        final ListView listView = (ListView) dialogLayout.findViewById(R.id.listview_alterdialog_list);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        SimpleAdapter simpleAdapter = new SimpleAdapter(
                activity,
                listItems,
                R.layout.dialogue_list_row,
                new String[] {"text"},
                new int[] {R.id.alertDialogItemTextView});

        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View selectedItemView, int position, long id) {
                android.util.Log.d("20200815", "select index: " + position);

                final MainActivity ma = MainActivity.instance();
                if (ma == null) {
                    alertDialog.dismiss();

                    return;
                }

                if (position == 0) {

                    String blockNumber = "";
                    if (myApplication.captionViewItem.getFlag3() != null) {
                        if (myApplication.captionViewItem.getFlag3().length() >= 1) {
                            blockNumber = PhoneNumberUtils.stripSeparators(myApplication.captionViewItem.getFlag3());
                        }
                    }

                    if (blockNumber.length() == 0) {
                        blockNumber = PhoneNumberUtils.stripSeparators(myApplication.captionViewItem.getPhoneNumber());
                    }

                    // The chosen number and its type are left on the application object before the
                    // controller is started below.
                    myApplication.blockPhoneNumber = blockNumber;
                    myApplication.blockPhoneNumberType = ParameterID.MIPX_BLOCK_SPAM_PHONE;

                    // Duplicate check against the block list, using the same last-10-digit
                    // comparison as onResume. A match shows a centred warning on the UI thread,
                    // closes the confirmation and returns without starting the controller.
                    for (final BlockListListItems item : myApplication.blockListListItemsArrayList) {
                        String listedNumber = item.getStrPhoneNumber();
                        String blockNumber2 = myApplication.blockPhoneNumber;

                        if (listedNumber == null) {
                            listedNumber = "";
                        }

                        if (blockNumber2 == null) {
                            blockNumber2 = "";
                        }

                        if (listedNumber.length() >= 11) {
                            listedNumber = listedNumber.substring(listedNumber.length() - 10);
                        }

                        if (blockNumber2.length() >= 11) {
                            blockNumber2 = blockNumber2.substring(blockNumber2.length() - 10);
                        }

                        if (listedNumber.equalsIgnoreCase(blockNumber2)) {
                            ma.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    android.app.AlertDialog.Builder builder = null;
                                    // Dialog theme by API level: the platform material alert theme
                                    // on exactly API 21, the app's AlertDialogStyle1 from API 22,
                                    // and the default theme below 21.
                                    if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                                        builder = new android.app.AlertDialog.Builder(ma, android.R.style.Theme_Material_Dialog_Alert);
                                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                                        builder = new android.app.AlertDialog.Builder(ma, R.style.AlertDialogStyle1);
                                    } else {
                                        builder = new android.app.AlertDialog.Builder(ma);
                                    }

                                    builder.setTitle("Warning");

                                    String strWarning = ma.getString(R.string.warning);
                                    final SpannableString warningText = new SpannableString(strWarning);
                                    warningText.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, strWarning.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    builder.setTitle(warningText);
                                    builder.setMessage("\nThis number has already been added to your Block List.");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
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

                                        // The message gravity is changed after show(), once the
                                        // dialog's content views exist.
                                        TextView txt = alertDialog.findViewById(android.R.id.message);
                                        txt.setGravity(Gravity.START);

                                        alertDialog.setCancelable(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            alertDialog.dismiss();

                            return;
                        }
                    }


                    // Reuses the controller kept on the application object, creating and storing
                    // one on first use. Any exception from ready_TCP_SET_NUMBER_CTRL is printed,
                    // and the dialog still closes.
                    TcpSetNumberCtrl tcpSetNumberCtrl = myApplication.getTcpSetNumberCtrl();
                    if (tcpSetNumberCtrl == null) {
                        tcpSetNumberCtrl = new TcpSetNumberCtrl(ma);

                        myApplication.setTcpSetNumberCtrl(tcpSetNumberCtrl);
                    }

                    try {
                        tcpSetNumberCtrl.ready_TCP_SET_NUMBER_CTRL();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                alertDialog.dismiss();
            }
        });

        alertDialog.setCancelable(false);

        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        alertDialog.show();
    }

    /**
     * Leaves the screen by clicking the toolbar back button, which runs the listener set in
     * setupToolbar; does nothing without MainActivity.
     */
    public void doBackButton() {
        final MainActivity activity = MainActivity.instance();
        if (activity == null) {
            return;
        }

        AppCompatImageButton appCompatImageButton = (AppCompatImageButton)activity.findViewById(R.id.toolbar_btn1);
        appCompatImageButton.performClick();
    }
}
